package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.peldavo.nplayer.media.nPlayerSDK;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.popup.PopupVideoView;
import kr.co.soldera.soldera.popup.PopupVideoWindow;
import stubs.content.ContentServer;
import stubs.lms.LmsServer;

/** A stream playing in the player goes on in the popup from the player's popup button. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPopupTest {
    private LmsServer lms;
    private ContentServer cdn;

    @Before
    public void setUp() throws Exception {
        lms = new LmsServer();
        cdn = new ContentServer();
        cdn.put("/media/clip.mp4", minute());
    }

    @After
    public void tearDown() {
        cdn.stop();
        lms.stop();
        nPlayerSDK.initialized = false;
    }

    /** clip.mp4 with a minute in its movie header's duration (timescale 1000), so the stream outlasts the player's start */
    public static byte[] minute() throws Exception {
        byte[] media = Files.readAllBytes(new File("src/test/resources/media/clip.mp4").toPath());
        ByteBuffer.wrap(media).putInt(new String(media, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 20, 60000);
        return media;
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    @Test
    public void popupContinuesTheStreamAtItsPosition() throws Exception {
        AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
        String query = "MasterKey=YOUR_MASTER_KEY&userid=u1&serverip=127.0.0.1&AquaAuth=1&timeout=60"
                + "&url=" + URLEncoder.encode(cdn.url("/media/clip.mp4"), "EUC-KR")
                + "&bookmark_url=" + URLEncoder.encode(lms.baseUrl() + "/lms?userid=u1", "EUC-KR");
        Intent intent = new Intent(app, AquaWebPlayer.class);
        intent.putExtra("url", "cdnmp://cddr_dnp/webstream?param=" + app.getSystemManager().getKeyFor(query));
        AquaWebPlayer player = PlayerHost.start(AquaWebPlayer.class, intent).get();
        final PlayerFragment fragment = player.playerFragment;
        waitFor("playing", () -> fragment.playerBase.getVideoView().isPlaying()
                && fragment.playerBase.getVideoView().getCurrentPosition() > 500);

        shadowOf(app).clearStartedServices();
        int from = (int) fragment.playerBase.getVideoView().getCurrentPosition();
        player.findViewById(R.id.CDN_TAG_BTN_POPUP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.playerBase.getVideoView().isPlaying());

        ServiceController<PopupVideoWindow> service = Robolectric.buildService(PopupVideoWindow.class).create();
        try {
            PopupVideoWindow popup = service.get();
            popup.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
            popup.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            final PopupVideoView video = (PopupVideoView) popup.Q(0).findViewById(R.id.video_view);
            waitFor("popup playing", () -> video.isPlaying());
            assertTrue(video.getCurrentPosition() >= from);
            // the popup's engine shows the video on the popup's surface
            Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mMediaPlayer"), "player");
            assertTrue(ReflectionHelpers.<Boolean>getField(engine, "surfaceReady"));
            assertNotNull(shadowOf(popup).getLastForegroundNotification());
        } finally {
            service.destroy();
        }
    }
}
