package com.peldavo.nplayer.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldavo.nplayer.example.PlayerExampleActivity;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.utils.NotificationCenter;

import app.settings.PlayerSettings;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The example host: NPlayerVideoView + MediaController play a local file; the controller plays, pauses, seeks, hides and shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerExampleTest {

    /** Process-wide state the library keeps in statics: each test starts and ends without it. */
    public static void isolate() {
        nPlayerSDK.initialized = false;
        PlayerSettings.ourInstance = null;
        NotificationCenter.sharedInstance = null;
    }

    @Before
    @After
    public void reset() {
        isolate();
    }

    public static boolean waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The licensed init is refused; the run then begins behind the licence check. */
    public static void beginBehindLicence() {
        try {
            nPlayerSDK.init(RuntimeEnvironment.getApplication(), "KEY", "nPlayerSDK.lic");
            fail("the licence must be refused");
        } catch (Exception expected) {
        }
        nPlayerSDK.initialized = true;
    }

    public static PlayerExampleActivity start(Intent intent) {
        beginBehindLicence();
        return Robolectric.buildActivity(PlayerExampleActivity.class, intent).setup().get();
    }

    public static Intent clip() {
        return new Intent().putExtra("path", new File("src/test/resources/media/clip.mp4").getAbsolutePath());
    }

    @Test
    public void controllerPlaysPausesAndSeeks() throws Exception {
        PlayerExampleActivity activity = start(clip());
        final NPlayerVideoView view = activity.videoView;
        final MediaController controller = activity.controller;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        assertEquals(2000.0, view.getDuration(), 1);

        controller.findViewWithTag(MediaController.TAG_BTN_PLAY).performClick();
        assertTrue(waitFor(() -> view.isPlaying()));
        controller.findViewWithTag(MediaController.TAG_BTN_PLAY).performClick();
        assertTrue(waitFor(() -> !view.isPlaying()));

        // A touch at three quarters of the seek bar seeks to three quarters of the clip.
        View bar = controller.findViewWithTag(MediaController.TAG_SEEK_BAR);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertTrue(waitFor(() -> Math.abs(view.getCurrentPosition() - 1500) < 60));
        assertFalse(view.isPlaying());

        view.hideUI();
        assertEquals(View.GONE, controller.getVisibility());
        view.showUI();
        assertEquals(View.VISIBLE, controller.getVisibility());

        View listRepeat = controller.findViewWithTag(MediaController.TAG_BTN_MEDIA_LIST_REPEAT);
        listRepeat.performClick();
        assertTrue(listRepeat.isSelected());
        listRepeat.performClick();
        assertFalse(listRepeat.isSelected());
    }
}
