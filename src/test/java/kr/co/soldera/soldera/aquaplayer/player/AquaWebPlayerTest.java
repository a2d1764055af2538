package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import stubs.content.ContentServer;
import stubs.lms.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class AquaWebPlayerTest {
    private LmsServer lms;
    private String media;

    @Before
    public void setUp() throws Exception {
        lms = new LmsServer();
        media = lms.baseUrl() + "/media/a.mp4";
    }

    @After
    public void tearDown() {
        lms.stop();
        nPlayerSDK.initialized = false;
    }

    private Intent streamIntent(String extra) throws Exception {
        AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
        String query = "MasterKey=YOUR_MASTER_KEY&userid=u1&serverip=127.0.0.1&AquaAuth=1&timeout=60"
                + "&url=" + URLEncoder.encode(media, "EUC-KR")
                + "&bookmark_url=" + URLEncoder.encode(lms.baseUrl() + "/lms?userid=u1", "EUC-KR") + extra;
        Intent intent = new Intent(app, AquaWebPlayer.class);
        intent.putExtra("url", "cdnmp://cddr_dnp/webstream?param=" + app.getSystemManager().getKeyFor(query));
        return intent;
    }

    @Test
    public void streamParamIsDecryptedAndTheDeviceRegisteredBeforeTheLicenceRefusal() throws Exception {
        // two devices allowed, none registered yet: this one registers with the bookmark url of the param
        ActivityController<AquaWebPlayer> c = Robolectric.buildActivity(AquaWebPlayer.class, streamIntent("&d_count=2"));
        try {
            c.setup();
            fail("the player was built without an nPlayer licence");
        } catch (RuntimeException refused) {
            // CDNPlay.initPlayer: the SDK refuses the licence and no video view is made
        }
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        assertNull(c.get().playerFragment.playerBase.getVideoView());

        List<LmsServer.Request> got = lms.await(1, 5000);
        assertEquals(1, got.size());
        assertEquals("/lms", got.get(0).path);
        assertEquals("u1", got.get(0).field("userid"));
        assertEquals("mid", got.get(0).field("pos_type"));
        assertEquals(Build.MODEL.toUpperCase(), got.get(0).field("devicemodel"));
        assertEquals(c.get().playerFragment.playerBase.getDeviceId(), got.get(0).field("pos"));
    }

    @Test
    public void wifiDirectStateReachesThePlayerThroughItsReceiver() throws Exception {
        ActivityController<AquaWebPlayer> c = Robolectric.buildActivity(AquaWebPlayer.class, streamIntent(""));
        try {
            c.setup();
        } catch (RuntimeException refused) {
        }
        AquaWebPlayer player = c.get();
        Intent state = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        state.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        player.sendBroadcast(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.popupReturn);
        state.putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        player.sendBroadcast(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.popupReturn);
    }

    @Test
    public void completionSendsOneDoneRecordToTheBookmarkUrl() throws Exception {
        ActivityController<AquaWebPlayer> c = Robolectric.buildActivity(AquaWebPlayer.class, streamIntent(""));
        try {
            c.setup();
        } catch (RuntimeException refused) {
        }
        // behind the licence: the end of play as CDNPlay reports it (current, PT, TM, RT, duration)
        PlayerFragment fragment = c.get().playerFragment;
        fragment.handlePlaybackEnd(0, new int[] { 598000, 590, 600, 610, 600000 });
        fragment.handlePlaybackEnd(2, new int[] { 598000, 590, 600, 610, 600000 });

        long end = System.currentTimeMillis() + 5000;
        while (lms.requests().size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<LmsServer.Request> got = lms.requests();
        assertEquals(1, got.size());
        assertEquals("done", got.get(0).field("pos_type"));
        assertEquals("u1", got.get(0).field("userid"));
        assertEquals("0", got.get(0).field("pos"));
        assertEquals("590", got.get(0).field("PT"));
        assertEquals("600", got.get(0).field("TM"));
        assertEquals("610", got.get(0).field("RT"));
        assertEquals("600000", got.get(0).field("cl"));
    }

    @Test
    public void streamBookmarksAreListedFromTheParamAndRegisteredAndDeletedOnTheLmsServer() throws Exception {
        ActivityController<AquaWebPlayer> c = Robolectric.buildActivity(AquaWebPlayer.class, streamIntent("&bookmarkpos=30000|0|45000|"));
        try {
            c.setup();
        } catch (RuntimeException refused) {
        }
        PlayerFragment fragment = c.get().playerFragment;
        fragment.initBookmarkDialog();
        fragment.addBookmarkPosition(12000);
        fragment.showBookmarkDialog();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_dialog_listview);
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(12000, list.getAdapter().getItem(0));
        list.getChildAt(0).findViewById(R.id.ib_bookmark1).performClick();
        assertEquals(2, list.getAdapter().getCount());

        long end = System.currentTimeMillis() + 5000;
        while (lms.requests().size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<LmsServer.Request> got = lms.requests();
        assertEquals(2, got.size());
        assertEquals("reg", got.get(0).field("pos_type"));
        assertEquals("12000", got.get(0).field("pos"));
        assertEquals("del", got.get(1).field("pos_type"));
        assertEquals("12000", got.get(1).field("pos"));
    }

    @Test
    public void streamPlaysToItsEndWithProgressOnTheIntervalAndOneDoneRecord() throws Exception {
        ContentServer cdn = new ContentServer();
        cdn.put("/static/clip.mp4", Files.readAllBytes(Paths.get("src/test/resources/media/clip.mp4"))); // 2000 ms
        media = cdn.url("/static/clip.mp4");
        try {
            AquaWebPlayer player = PlayerHost.start(AquaWebPlayer.class, streamIntent("&progress=1")).get();
            PlayerHost.waitFor(800, () -> player.isFinishing() && lms.requests().toString().contains("pos_type=done"));
            assertTrue(player.isFinishing());
            Thread.sleep(500); // a second done record would be in by now
        } finally {
            cdn.stop();
        }
        // progress records every second of the 2 s stream (the first after a second's play), and one done record
        List<LmsServer.Request> got = lms.requests();
        LmsServer.Request done = null;
        for (LmsServer.Request r : got) {
            if (r.field("pos_type").equals("done")) {
                assertNull(got.toString(), done);
                done = r;
            } else {
                assertEquals("progress", r.field("pos_type"));
            }
        }
        assertEquals("progress", got.get(0).field("pos_type"));
        assertEquals("1000", got.get(0).field("TM"));
        assertEquals("u1", done.field("userid"));
        assertEquals("2000", done.field("cl"));
    }
}
