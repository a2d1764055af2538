package com.peldavo.common.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.peldavo.nplayer.example.PlayerExampleActivity;
import com.peldavo.nplayer.media.widget.NPlayerVideoView;
import com.peldavo.nplayer.media.widget.PlayerExampleTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The example host's CircleProgress draws the share played: none at the start, three quarters at 1.5 s of 2 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircleProgressTest {

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    /** The share of the circle's area the view paints, drawn on a 100 x 100 bitmap. */
    static double drawnShare(CircleProgress circle) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        circle.onDraw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 127) drawn++;
        return drawn / (Math.PI * 50 * 50);
    }

    @Test
    public void drawnShareGrowsWithTheSharePlayed() throws Exception {
        PlayerExampleActivity activity = start(clip().putExtra("widgets", true));
        final NPlayerVideoView view = activity.videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, drawnShare(activity.progress), 0.06);

        view.seekTo(1500);
        assertTrue(waitFor(() -> Math.abs(view.getCurrentPosition() - 1500) < 60));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.75, drawnShare(activity.progress), 0.06);
    }
}
