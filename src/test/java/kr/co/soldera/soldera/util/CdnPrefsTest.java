package kr.co.soldera.soldera.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.ixlefen.media.utils.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CdnPrefsTest {
    @Test
    public void defaultsAreWrittenOnceAndKeepLaterChoices() {
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(CdnPrefs.initDefaults(c));
        assertFalse(CdnPrefs.isNativeMedia(c));
        assertFalse(PlayerSettings.isSubtitleHide(c));
        CdnPrefs.setNativeMedia(c, true);
        assertFalse(CdnPrefs.initDefaults(c));
        assertTrue(CdnPrefs.isNativeMedia(c));
    }

    @Test
    public void storageOptionCountsOnceARootIsSavedEvenEmpty() {
        Context c = RuntimeEnvironment.getApplication();
        assertFalse(CdnPrefs.isStorageOption(c));
        assertEquals("", CdnPrefs.getStorageRootPath(c));
        CdnPrefs.setStorageRootPath(c, "");
        assertTrue(CdnPrefs.isStorageOption(c));
    }
}
