package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.peldavo.nplayer.media.nPlayerSDK;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.model.PlaybackSession;
import kr.co.soldera.soldera.player.activity.AquaSetting;

/** The settings screen's playlist-streaming sample plays the asset playlist's items in order, from its start item. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSampleTest {
    @Test
    public void playlistSamplePlaysItsItemsInOrder() throws Exception {
        // the asset's items are on this machine (127.0.0.1:8080/playlist/), each the 2-second clip
        final byte[] clip = Files.readAllBytes(new File("src/test/resources/media/clip.mp4").toPath());
        HttpServer items = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        items.createContext("/playlist/", ex -> {
            boolean media = ex.getRequestURI().getPath().endsWith(".mp4");   // the subtitles are not there
            ex.sendResponseHeaders(media ? 200 : 404, media ? clip.length : -1);
            if (media) ex.getResponseBody().write(clip);
            ex.close();
        });
        items.start();
        try {
            AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
            setting.findViewById(R.id.sample_PlayListstreaming).performClick();
            AquaWebPlayer player = PlayerHost.start(AquaWebPlayer.class, shadowOf(setting).getNextStartedActivityForResult().intent).get();
            PlaybackSession session = ReflectionHelpers.getField(player.playerFragment, "playbackSession");
            List<String> played = new ArrayList<String>();
            for (int i = 0; i < 1000 && !player.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
                String cid = session.getCurrentItem().getCid();
                if (player.playerFragment.playerBase.getVideoView().isPlaying() && !played.contains(cid)) played.add(cid);
            }
            // from the start item (index 2) to the end of the list, then the player finishes
            assertEquals("[lecture02, lecture03]", played.toString());
            assertTrue(player.isFinishing());
        } finally {
            items.stop(0);
            nPlayerSDK.initialized = false;
        }
    }
}
