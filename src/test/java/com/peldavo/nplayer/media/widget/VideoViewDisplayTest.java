package com.peldavo.nplayer.media.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The example's view: play-time overlay, watermark drawn over the video, aspect ratio and mirror. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoViewDisplayTest {

    static boolean hasRed(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        for (int y = 0; y < bmp.getHeight(); y++)
            for (int x = 0; x < bmp.getWidth(); x++) {
                int c = bmp.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) return true;
            }
        return false;
    }

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void overlaysAspectRatioAndMirror() throws Exception {
        final NPlayerVideoView view = start(clip().putExtra("texture", true)).videoView;
        // Robolectric has no compositor: the texture's surface arrives as the platform would send it.
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        assertTrue(waitFor(() -> view.getDuration() > 0));

        view.showPlayTime(true);
        view.hideUI();
        view.start();
        assertEquals(View.VISIBLE, view.playTimeView.getVisibility());
        assertTrue(waitFor(() -> view.playTimeView.getText().toString().matches(".*[1-9].*/.*2.*")));

        WaterMarkView mark = new WaterMarkView(view.getContext());
        mark.setProperty(0, "WATERMARK", "#FF0000", 1.0, 40, 0, 5);
        mark.setText("WATERMARK");
        mark.setVideoSize(240, 320);
        view.setWaterMarkView(mark);
        assertTrue(waitFor(() -> mark.visible && mark.getWidth() > 0));
        assertTrue(hasRed(mark));

        view.setAspectRatio(1, 1);
        assertTrue(waitFor(() -> {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.surfaceContainer.getLayoutParams();
            return lp.width > 0 && lp.width == lp.height;
        }));
        view.setHorizontalMirror(true, true);
        assertTrue(view.isHorizontalMirror());
        assertEquals(-1f, view.textureView.getScaleX(), 0);
        view.setVerticalMirror(true, true);
        assertTrue(view.isVerticalMirror());
    }
}
