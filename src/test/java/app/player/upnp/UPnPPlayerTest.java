package app.player.upnp;

import static com.peldavo.nplayer.net.UPnPScannerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.media.widget.PlayerExampleTest;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.utils.NotificationCenter;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.upnp.MediaRenderer;

/**
 * Casts the test MP4 with its SRT to the stand-in renderer through UPnPPlayer, the engine of MediaPlayer(DeviceInfo);
 * a file the renderer can't fetch reaches MediaPlayer's error listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UPnPPlayerTest {
    @Rule
    public TemporaryFolder docRoot = new TemporaryFolder();

    @Test
    public void castsLocalFileWithSubtitle() throws Exception {
        try {
            nPlayerSDK.init(RuntimeEnvironment.getApplication(), "KEY", "nPlayerSDK.lic");
        } catch (Exception refused) {   // runs begin behind the licence check
        }
        HttpServer.sharedServer().setDocumentRoot(docRoot.getRoot().getAbsolutePath());
        MediaRenderer renderer = new MediaRenderer("Loopback TV").start();
        final UPnPDevice device = new UPnPDevice(renderer.location(), null);
        waitFor(() -> device.getUdn() != null);

        // MediaPlayer(context, device) would pick this engine, but it refuses to be built while the
        // licence check refuses (nPlayerSDK.isLibInitSuccessed): the test does MediaPlayer's part,
        // loading the downloaded subtitle into the player and telling it the downloads are done.
        final ArrayList<String> events = new ArrayList<String>();
        final UPnPPlayer mp = new UPnPPlayer(device, null);
        mp.setOnPreparedListener(p -> events.add("prepared"));
        mp.setOnCompletionListener(p -> events.add("completed"));
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) events.add("playing");
            if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED) events.add("paused");
            return true;
        });
        mp.setDataSource(new File("src/test/resources/media/clip.mp4").getAbsolutePath());
        mp.prepareAsync();
        Subtitle subtitle = new Subtitle(null, 0, 0);
        assertTrue(subtitle.load(new File("src/test/resources/media/clip.srt").getAbsolutePath()));
        mp.addSubtitle(subtitle);
        NotificationCenter.defaultCenter().postNotification(MediaPlayer.ON_SUBTITLE_DOWNLOAD_COMPLETE, null);
        waitFor(() -> events.contains("prepared"));
        assertEquals(2000, mp.getDuration(), 1);
        assertTrue(renderer.uri.startsWith("http://127.0.0.1:"));
        assertTrue(renderer.subtitleText.contains("First line"));
        assertEquals(1, mp.getTrackCount());

        mp.start();
        waitFor(() -> events.contains("playing"));
        Thread.sleep(300);
        mp.pause();
        waitFor(() -> events.contains("paused"));
        double paused = mp.getCurrentPosition();
        assertTrue(paused >= 250 && paused < 1000);
        mp.seekTo(1500);
        assertEquals(1500, mp.getCurrentPosition(), 1);

        // deselecting the shown subtitle loads the media again without it
        mp.deselectSubtitle(0, true);
        waitFor(() -> renderer.subtitleText == null && mp.getDuration() > 0);
        assertEquals(2000, mp.getDuration(), 1);

        mp.start();
        waitFor(() -> events.contains("completed"));
        assertEquals(2000, mp.getCurrentPosition(), 1);
        assertEquals("[prepared, playing, paused, playing, completed]", events.toString());
        mp.release();
        renderer.stop();
    }

    @After
    public void tearDown() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void castingAFileTheRendererCannotFetchReportsAnError() throws Exception {
        PlayerExampleTest.beginBehindLicence();
        MediaRenderer renderer = new MediaRenderer("Loopback TV").start();
        final UPnPDevice device = new UPnPDevice(renderer.location(), null);
        waitFor(() -> device.getUdn() != null);
        final ArrayList<String> events = new ArrayList<String>();
        MediaPlayer mp = new MediaPlayer(RuntimeEnvironment.getApplication(), device);
        mp.setOnPreparedListener(p -> events.add("prepared"));
        mp.setOnErrorListener((p, what, extra) -> { events.add("error " + what + " " + extra); return true; });
        mp.setDataSource(new File("src/test/resources/media/missing.mp4").getAbsolutePath());
        mp.prepareAsync();
        waitFor(() -> !events.isEmpty());
        assertEquals("[error 0 0]", events.toString());
        assertEquals("ERROR_OCCURRED", renderer.status);
        mp.release();
        renderer.stop();
    }
}
