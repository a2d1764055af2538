package kr.co.soldera.soldera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download2.ContentRights;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    @Test
    public void queuedItemIsStoredAsTheRestartRestoresIt() throws Exception {
        AquaGlobal global = (AquaGlobal) RuntimeEnvironment.getApplication();
        ContentRights item = new ContentRights();
        item.setName("lec1");
        item.setUserId("u1");
        item.setCustomerId("c1");
        item.setDownloadListUrl("http://127.0.0.1:8080/media/lec1.mp4");
        item.setDescription("math/lec1");
        item.setCoverUrl("ctx");
        item.setDirectory(global.getSystemManager().getBasePath());
        item.setUpdateRight(true);

        global.getDownloadQueue().add(item);

        ArrayList<HashMap<String, Object>> rows = global.getContentManager().findAllDownloads();
        assertEquals(1, rows.size());
        ContentRights restored = new ContentRights(rows.get(0));
        assertEquals(item.toString(), restored.getDirectory());
        assertEquals("lec1", restored.getName());
        assertEquals("http://127.0.0.1:8080/media/lec1.mp4", restored.getDownloadListUrl());
        assertEquals("math/lec1", restored.getDescription());
        assertTrue(restored.isUpdateRight());
    }
}
