package remote.render.device.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.cast.MediaTrack;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.widget.PlayerExampleTest;
import com.peldavo.nplayer.net.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Without Google's cast services (no CastContext) the engine reports the missing session as an error.
 * With the Cast stand-in (ShadowCast, set in robolectric.properties) as the current session, MediaPlayer's
 * Chromecast engine plays on its receiver, with the subtitle added to MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookMarkTest {
    @Test
    public void withoutCastSessionPreparingFails() throws Exception {
        final ArrayList<String> events = new ArrayList<String>();
        BookMark player = new BookMark();
        player.setOnPreparedListener(p -> events.add("prepared"));
        player.setOnErrorListener((p, what, extra) -> { events.add("error " + what + " " + extra); return true; });
        player.setDataSource("/sdcard/clip.mp4");
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error 1 -1]", events.toString());
        assertEquals(0, player.getDuration(), 0);
        player.release();
    }

    @After
    public void tearDown() {
        ShadowCast.disconnect();
        PlayerExampleTest.isolate();
    }

    @Rule
    public TemporaryFolder docRoot = new TemporaryFolder();

    @Test
    public void playsOnTheCurrentCastSessionWithTheAddedSubtitle() throws Exception {
        PlayerExampleTest.beginBehindLicence();
        HttpServer.sharedServer().setDocumentRoot(docRoot.getRoot().getAbsolutePath());
        ShadowCast.Receiver receiver = ShadowCast.connect();
        final ArrayList<String> events = new ArrayList<String>();
        MediaPlayer player = new MediaPlayer(RuntimeEnvironment.getApplication(), MediaPlayer.DecoderType.CHROMECAST);
        player.setOnPreparedListener(p -> events.add("prepared"));
        player.setOnCompletionListener(p -> events.add("completed"));
        player.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) events.add("playing");
            if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED) events.add("paused");
            return true;
        });
        String clip = new File("src/test/resources/media/clip.mp4").getAbsolutePath();
        player.setDataSource(clip);
        player.addTimedTextSource("clip.srt", new File("src/test/resources/media/clip.srt").getAbsolutePath(), null);
        player.prepareAsync();
        assertTrue(PlayerExampleTest.waitFor(() -> events.contains("prepared")));

        // The subtitle MediaPlayer downloaded goes to the receiver as a WebVTT track, selected.
        assertEquals(HttpServer.sharedServer().getProxyUrl(clip), receiver.media.getContentId());
        MediaTrack track = receiver.media.getMediaTracks().get(0);
        assertEquals("text/vtt", track.getContentType());
        assertTrue(track.getContentId().endsWith(":" + HttpServer.sharedServer().getPort() + "/0.vtt"));
        assertTrue(new File(docRoot.getRoot(), "0.vtt").length() > 0);
        assertArrayEquals(new long[] { track.getId() }, receiver.activeTrackIds);
        assertEquals(2000, player.getDuration(), 0);

        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        player.pause();
        assertEquals(300, player.getCurrentPosition(), 0);
        player.seekTo(1500);
        assertEquals(1500, player.getCurrentPosition(), 0);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2000, player.getCurrentPosition(), 0);
        assertEquals("[prepared, paused, playing, paused, playing, completed]", events.toString());
        player.release();
    }
}
