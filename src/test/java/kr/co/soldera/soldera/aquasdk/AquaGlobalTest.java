package kr.co.soldera.soldera.aquasdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.soldera.soldera.util.CdnPrefs;

@RunWith(RobolectricTestRunner.class)
public class AquaGlobalTest {

    @Test
    public void startBuildsTheManagersAndTheStorageRoot() {
        AquaGlobal global = (AquaGlobal) RuntimeEnvironment.getApplication();

        assertNotNull(global.getContentManager());
        assertNotNull(global.getSystemManager());
        assertNotNull(global.getLmsManager());
        assertNotNull(global.getDownloadQueue());
        assertTrue(CdnPrefs.getStorageRootPath(global).endsWith(global.cacheDirName));
    }
}
