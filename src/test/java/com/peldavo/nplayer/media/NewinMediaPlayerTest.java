package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plays the test MP4 through the native engine: prepared, playing, position, tracks, completion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewinMediaPlayerTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Runs begin behind the licence check: init loads the engine, then the licence is refused.
        try {
            nPlayerSDK.init(ctx, "KEY", "nPlayerSDK.lic");
            fail("licence accepted");
        } catch (Exception expected) {
        }
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void playsLocalMp4() throws Exception {
        final List<String> events = new ArrayList<String>();
        final NewinMediaPlayer mp = new NewinMediaPlayer(ctx);
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer p) { events.add("prepared"); }
        });
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            public boolean onInfo(IMediaPlayer p, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) events.add("playing");
                return true;
            }
        });
        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            public void onCompletion(IMediaPlayer p) { events.add("completed"); }
        });
        mp.setDataSource(new File("src/test/resources/media/clip.mp4").getAbsolutePath());
        mp.prepareAsync();
        assertTrue(waitFor(() -> events.contains("prepared")));
        assertEquals(2000.0, mp.getDuration(), 1);
        assertEquals(320, mp.getVideoWidth());
        ArrayList<TrackInfo> tracks = mp.getTrackInfo();
        assertEquals(2, tracks.size());
        assertEquals("240", tracks.get(0).getMediaFormat().get("height"));
        assertEquals("44100", tracks.get(1).getMediaFormat().get("sampleRate"));

        mp.start();
        assertTrue(waitFor(() -> events.contains("playing")));
        Thread.sleep(200);
        double pos = mp.getCurrentPosition();
        assertTrue("position " + pos, pos > 100 && pos < 1000);
        mp.setPlaybackRate(4.0);
        assertTrue(waitFor(() -> events.contains("completed")));
        assertEquals(2000.0, mp.getCurrentPosition(), 1);
        mp.release();
    }
}
