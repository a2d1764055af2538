package com.peldavo.nplayer.widget.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;

import com.peldavo.nplayer.media.widget.MediaController;

import app.settings.PlayerSettings;

import com.peldavo.nplayer.media.widget.PlayerExampleTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SettingActivity lists R.xml.settings, saves a choice with its summary, and the controller reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingActivityTest {

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void listsSavesAndTheControllerReadsIt() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListPreference forward = (ListPreference) activity.preferenceManager.findPreference("fast_foward");
        assertNotNull(activity.preferenceManager.findPreference("status_bar_mode"));
        assertEquals("10s", forward.getSummary().toString());

        forward.setValue("30");
        assertEquals("30s", forward.getSummary().toString());
        assertEquals(30, PlayerSettings.getInstance(activity).getFastForward());
        ListPreference statusBar = (ListPreference) activity.preferenceManager.findPreference("status_bar_mode");
        statusBar.setValue("2");
        assertEquals("Show the status bar", statusBar.getSummary().toString());

        MediaController controller = new MediaController(activity);
        assertEquals(30000.0, controller.defaultEndPosition, 0);
    }
}
