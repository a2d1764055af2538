package com.ixlefen.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lib.player.core.IdRes;
import lib.player.core.StringRes;

/** The video view plays the test clip through the engine, driven by its media controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AquaNVideoViewTest {

    static final String CLIP = new File("src/test/resources/media/clip.mp4").getAbsolutePath();   // 2000 ms

    Activity activity;
    AquaNVideoView view;
    AquaNMediaController controller;
    final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs begin behind the licence check: the SDK loads the engine, then refuses the licence.
        try {
            nPlayerSDK.init(activity, "KEY", "nPlayerSDK.lic");
            fail("licence accepted");
        } catch (Exception expected) {
        }
        nPlayerSDK.initialized = true;

        view = new AquaNVideoView(activity);
        activity.setContentView(view);
        controller = new AquaNMediaController(activity);
        view.setMediaController(controller);
        view.setOnPreparedListener(new AquaNVideoView.PreparedListener() {
            public void onPrepared2(AquaNVideoView v) { events.add("prepared"); }
        });
        view.setOnCompletionListener(new AquaNVideoView.CompletionListener() {
            public void onCompletion2(AquaNVideoView v) { events.add("completed"); }
        });
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    void open() throws Exception {
        view.setVideoPath(CLIP, true);
        waitFor("prepared", () -> events.contains("prepared"));
        waitFor("opened", () -> view.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED);
    }

    View find(int id) {
        return controller.findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void playsLocalFileThroughController() throws Exception {
        open();
        assertEquals(2000.0, view.getDuration(), 1);
        assertEquals("00:02", text(IdRes.AQUAN_TAG_TEXT_TOTAL_TIME));
        assertTrue(find(IdRes.AQUAN_TAG_BTN_PLAY).isEnabled());

        // play / pause
        find(IdRes.AQUAN_TAG_BTN_PLAY).performClick();
        waitFor("playing", () -> view.isPlaying() && find(IdRes.AQUAN_TAG_BTN_PLAY).isSelected());
        find(IdRes.AQUAN_TAG_BTN_PLAY).performClick();
        waitFor("paused", () -> !view.isPlaying() && !find(IdRes.AQUAN_TAG_BTN_PLAY).isSelected());

        // seek by the bar: progress is per-mille of the duration
        SeekBar bar = (SeekBar) find(IdRes.AQUAN_TAG_SEEK_BAR);
        controller.onStartTrackingTouch(bar);
        bar.setProgress(600);
        controller.onStopTrackingTouch(bar);
        waitFor("seek to 1200", () -> Math.abs(view.getCurrentPosition() - 1200) < 50);

        // forward / backward steps of one second
        controller.setFastFoward(1);
        controller.setBackFoward(1);
        assertEquals("1", text(IdRes.AQUAN_SEEK_FF_TERM));
        find(IdRes.AQUAN_TAG_BTN_BACKWARD).performClick();
        waitFor("back to 200", () -> Math.abs(view.getCurrentPosition() - 200) < 50);
        assertEquals(View.VISIBLE, find(IdRes.AQUAN_SEEK_REV_EFFECT).getVisibility());
        find(IdRes.AQUAN_TAG_BTN_FORWARD).performClick();
        waitFor("forward to 1200", () -> Math.abs(view.getCurrentPosition() - 1200) < 50);

        // speed panel: up, down, reset by the rate text
        find(IdRes.AQUAN_TAG_BTN_SPEED).performClick();
        assertEquals(View.VISIBLE, find(IdRes.AQUA_TAG_SPEEDVIEW).getVisibility());
        find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS).performClick();
        find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS).performClick();
        assertEquals(1.2, view.getPlaybackRate(), 0.01);
        assertEquals("1.2x", text(IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE));
        find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS).performClick();
        assertEquals(1.1, view.getPlaybackRate(), 0.01);
        find(IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE).performClick();
        assertEquals(1.0, view.getPlaybackRate(), 0.01);

        // lock / unlock
        find(IdRes.AQUAN_TAG_BTN_LOCK_UI).performClick();
        assertTrue(controller.isLockUiShown());
        assertEquals(View.GONE, find(IdRes.AQUAN_TAG_UNLOCK_UI_LAYOUT).getVisibility());
        View lockInfo = find(IdRes.AQUA_TAG_INFOVIEW_LOCK);
        assertEquals(View.VISIBLE, lockInfo.getVisibility());
        assertEquals(activity.getString(StringRes.aquan_media_lock_on),
                ((TextView) lockInfo.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL)).getText().toString());
        find(IdRes.AQUAN_TAG_BTN_UNLOCK).performClick();
        assertFalse(controller.isLockUiShown());
        assertEquals(View.VISIBLE, find(IdRes.AQUAN_TAG_UNLOCK_UI_LAYOUT).getVisibility());

        // play to the end
        view.start();
        waitFor("completed", () -> events.contains("completed"));
    }
}
