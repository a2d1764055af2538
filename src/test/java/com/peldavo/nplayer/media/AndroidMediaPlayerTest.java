package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays the test MP4 through the platform engine (Robolectric's media player as the device). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidMediaPlayerTest {
    @Test
    public void playsLocalMp4() throws Exception {
        try {
            nPlayerSDK.init(RuntimeEnvironment.getApplication(), "KEY", "nPlayerSDK.lic");
        } catch (Exception refused) {   // runs begin behind the licence check
        }
        String path = new File("src/test/resources/media/clip.mp4").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 100));
        final List<String> events = new ArrayList<String>();
        AndroidMediaPlayer mp = new AndroidMediaPlayer();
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
        mp.setDataSource("file://" + path);
        mp.prepareAsync();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(events.contains("prepared"));
        assertEquals(2000.0, mp.getDuration(), 1);

        mp.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.contains("playing"));
        assertEquals(500.0, mp.getCurrentPosition(), 50);
        // A subtitle added to the player is listed among its tracks.
        Subtitle subtitle = new Subtitle(null, 0, 0);
        assertTrue(subtitle.loadFromString("1\n00:00:00,100 --> 00:00:00,900\nHi\n", "srt"));
        mp.addSubtitle(subtitle);
        ArrayList<TrackInfo> tracks = mp.getTrackInfo();
        assertEquals(TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, tracks.get(tracks.size() - 1).getTrackType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("completed", events.get(events.size() - 1));
        mp.release();
    }
}
