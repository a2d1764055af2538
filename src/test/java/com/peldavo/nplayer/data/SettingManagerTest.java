package com.peldavo.nplayer.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.PlayerSettings;

/** Integer settings written as strings (list preferences, setScreenRotation) read back as numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingManagerTest {
    @Test
    public void stringStoredIntegersFallBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("status_bar_mode", "2").commit();
        assertEquals(2, SettingManager.getStatusBarMode(ctx));

        PlayerSettings.getInstance(ctx).setScreenRotation(3);
        assertEquals(3, PlayerSettings.getInstance(ctx).getScreenRotation());
    }
}
