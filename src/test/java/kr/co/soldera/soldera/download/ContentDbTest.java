package kr.co.soldera.soldera.download;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.soldera.soldera.download2.ContentRights;

@RunWith(RobolectricTestRunner.class)
public class ContentDbTest {

    @Test
    public void downloadRowRestoresAsContentRights() throws Exception {
        ContentDb db = new ContentDb(RuntimeEnvironment.getApplication());
        db.insertDownload("lec01", "user1", "cust1", "http://127.0.0.1/list", "math/grade1",
                "ctx", "/data/x/.CDN/a", 2, true, false, 0);

        ArrayList<HashMap<String, Object>> rows = db.findAllDownloads();
        ContentRights rights = new ContentRights(rows.get(0));

        assertEquals("/data/x/.CDN/a/cust1/lec01.mp4", rights.toString());
        assertEquals(2, rights.getResolution());
        assertEquals("math/grade1", rights.getDescription());
    }

    @Test
    public void playingTimeIsKeptForAFileWithNoRowYet() {
        ContentDb db = new ContentDb(RuntimeEnvironment.getApplication());
        assertEquals(-1, db.getPlayingTime("/data/x/.CDN/cust1/lec01.mp4"));

        db.updatePlayingTime("/data/x/.CDN/cust1/lec01.mp4", 42000);
        db.updatePlayingTime("/data/x/.CDN/cust1/lec01.mp4", 43000);

        assertEquals(43000, db.getPlayingTime("/data/x/.CDN/cust1/lec01.mp4"));
    }
}
