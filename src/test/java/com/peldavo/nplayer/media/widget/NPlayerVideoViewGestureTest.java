package com.peldavo.nplayer.media.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.peldavo.nplayer.utils.Util;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tap, double-tap, long-press and drags on the example's NPlayerVideoView do what SettingManager's modes say. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NPlayerVideoViewGestureTest {
    NPlayerVideoView view;

    void touch(int action, float x, float y, long down) {
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
    }

    void drag(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0, down);
        for (int i = 1; i <= 4; i++)
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, down);
        touch(MotionEvent.ACTION_UP, x1, y1, down);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void gesturesFollowTheSettingModes() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Util.setIntegerForKey(ctx, "single_tap", 2);   // play / pause
        Util.setIntegerForKey(ctx, "double_tap", 6);   // backward / forward by side
        Util.setIntegerForKey(ctx, "long_press", 4);   // lock the UI
        view = start(clip()).videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        float w = view.getWidth(), h = view.getHeight();
        assertTrue(w > 0 && h > 0);

        tap(w / 2, h / 2);
        idle(400);
        assertTrue(waitFor(() -> view.isPlaying()));
        tap(w / 2, h / 2);
        idle(400);
        assertTrue(waitFor(() -> !view.isPlaying()));

        view.seekTo(1500);
        assertTrue(waitFor(() -> view.getCurrentPosition() > 1400));
        tap(w / 4, h / 2);
        idle(50);
        tap(w / 4, h / 2);
        idle(400);
        assertTrue(waitFor(() -> view.getCurrentPosition() < 100));

        // Horizontal drag seeks (mode 3): the width spans the 2 s clip, so half the width is 1 s.
        drag(w / 4, h / 2, w * 3 / 4, h / 2);
        assertTrue(waitFor(() -> Math.abs(view.getCurrentPosition() - 1000) < 100));

        // Left vertical drag sets brightness (mode 1), right vertical drag sets volume (mode 2).
        int brightness = Util.getScreenBrightness(ctx);
        drag(w / 4, h * 3 / 4, w / 4, h / 4);
        assertTrue(Util.getScreenBrightness(view.getContext()) > brightness);
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        assertFalse(view.getMediaController().isLockUI());
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2, down);
        idle(1000);
        touch(MotionEvent.ACTION_UP, w / 2, h / 2, down);
        assertTrue(view.getMediaController().isLockUI());
    }
}
