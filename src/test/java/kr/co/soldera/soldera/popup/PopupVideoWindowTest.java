package kr.co.soldera.soldera.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.ixlefen.media.utils.PlayerUtils;
import java.util.ArrayList;
import java.util.List;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import com.sun.net.httpserver.HttpServer;
import stubs.lms.LmsServer;
import kr.co.soldera.soldera.aquaplayer.player.PlayerHost;
import stubs.auth.AuthServer;
import stubs.content.ContentServer;
import app.selriza.DupSessionManager;
import com.ixlefen.movieplayer.TrackSelection;
import java.net.URLEncoder;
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

import cdn.duks.standout.StandOutWindow;
import cdn.duks.standout.ui.Window;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;

/** The floating player: opened with the player's bundle (request 1234), it plays on from the given position. */
@RunWith(RobolectricTestRunner.class)
public class PopupVideoWindowTest {

    static final String CLIP = new File("src/test/resources/media/clip.mp4").getAbsolutePath();   // 2000 ms

    Application app;
    ServiceController<PopupVideoWindow> controller;
    PopupVideoWindow popup;
    AuthServer auth;
    ContentServer cdn;
    final List<Integer> events = new ArrayList<Integer>();
    final PopupEventDispatcher.PopupEventListener listener = new PopupEventDispatcher.PopupEventListener() {
        public void onEvent(Object sender, int id, PopupEventDispatcher.PopupEvent e) { events.add(id); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(PopupVideoWindow.class).create();
        popup = controller.get();
        PopupEventDispatcher.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        PopupEventDispatcher.getInstance().removeListener(listener);
        controller.destroy();
        if (auth != null) auth.stop();
        if (cdn != null) cdn.stop();
        nPlayerSDK.initialized = false;   // the next run meets the licence refusal again
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** hands the intent a StandOutWindow static sent on to the service */
    void deliver() {
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        popup.onStartCommand(sent, 0, 1);
    }

    Bundle bundle(int position, boolean render) {
        Bundle data = new Bundle();
        data.putInt("position", position);
        data.putString("url", CLIP);
        data.putString("fileName", "clip.mp4");
        data.putInt("width", 320);
        data.putInt("height", 240);
        data.putString("content_title", "clip");
        data.putBoolean("isFile", true);
        data.putString("DL_PATH", CLIP);
        data.putString("DL_CUSTOMER", "cp1");
        data.putString("DL_USERID", "user1");
        data.putString("DL_CID", "clip.mp4");
        data.putBoolean("pause", false);
        data.putBoolean("video_render", render);
        return data;
    }

    /** shows the window (the SDK init meets the licence refusal), then sends the data behind it */
    void open(int position, boolean render) throws Exception {
        open(bundle(position, render));
    }

    void open(Bundle data) throws Exception {
        StandOutWindow.show(app, PopupVideoWindow.class, 0);
        deliver();
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        nPlayerSDK.initialized = true;
        StandOutWindow.sendData(app, PopupVideoWindow.class, 0, 1234, data, null, 0);
        deliver();
    }

    @Test
    public void opensWindowAndPlaysOnFromPosition() throws Exception {
        open(800, true);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        assertTrue(video.getCurrentPosition() >= 800);
        Window window = popup.getWindow(0);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, window.getParams().width);
        assertEquals((int) Math.ceil(width * 240.0 / 320), window.getParams().height);
        Notification n = shadowOf(popup).getLastForegroundNotification();
        assertNotNull(n);
    }

    View notificationButton(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        return n.contentView.apply(app, new FrameLayout(app)).findViewById(id);
    }

    @Test
    public void notificationPausesAndReturnsToAppAtPosition() throws Exception {
        open(500, false);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        notificationButton(R.id.noti_playstop).performClick();
        waitFor("paused", () -> !video.isPlaying());
        int at = (int) video.getCurrentPosition();
        notificationButton(R.id.noti_title).performClick();
        waitFor("returned", () -> events.contains(1000));
        assertEquals(at, PlayerUtils.getIntPref(app, "position", -1));
        assertTrue(PlayerUtils.getBooleanPref(app, "pause", false));
        assertEquals(View.GONE, popup.getWindow(0).getVisibility());
    }

    @Test
    public void notificationCloseEndsPopup() throws Exception {
        open(0, false);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        notificationButton(R.id.noti_close).performClick();
        waitFor("closed", () -> events.contains(3000));
        assertFalse(video.isPlaying());
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    @Test
    public void streamingProgressDoneAndMegaLmsGoToLms() throws Exception {
        LmsServer lms = new LmsServer();
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/media/", ex -> {
            byte[] body = Files.readAllBytes(new File(CLIP).toPath());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        cdn.start();
        try {
            Bundle data = bundle(0, true);
            data.putBoolean("isFile", false);
            data.putString("url", "http://127.0.0.1:" + cdn.getAddress().getPort() + "/media/clip.mp4");
            data.putString("nLMSURL", lms.baseUrl() + "/lms?cid=c1");
            data.putString("nLMSDATA", "");
            data.putInt("nLMSInterval", 300);
            data.putString("nMegaLMSURL", lms.baseUrl() + "/mega?cid=c1");
            // the player's streaming setup has already marked the app's shared sender (PlayerFragment.setupStreamingParams)
            ((AquaGlobal) app).getLmsManager().setOffline(true);
            open(data);
            final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
            waitFor("playing", () -> video.isPlaying());
            waitFor("progress", () -> !lms.requests().isEmpty());
            assertEquals("progress", lms.requests().get(0).field("pos_type"));
            assertEquals("c1", lms.requests().get(0).field("cid"));
            waitFor("a second in", () -> video.getCurrentPosition() > 1200);
            app.sendBroadcast(new Intent("com.ixlefen.popup.close"));
            waitFor("done and mega-LMS", () -> find(lms, "/mega") != null && "done".equals(last(lms).field("pos_type")));
            // the mega-LMS query of the playing blocks and rate times: 1.0x time is ST3
            LmsServer.Request mega = find(lms, "/mega");
            assertNotNull(mega.field("B10"));
            assertTrue(Integer.parseInt(mega.field("ST3")) >= 1);
        } finally {
            cdn.stop(0);
            lms.stop();
        }
    }

    static LmsServer.Request find(LmsServer lms, String path) {
        for (LmsServer.Request r : lms.requests()) {
            if (r.path.equals(path)) return r;
        }
        return null;
    }

    static LmsServer.Request last(LmsServer lms) {
        List<LmsServer.Request> all = lms.requests();
        return all.get(all.size() - 1);
    }

    @Test
    public void headsetUnplugPauses() throws Exception {
        open(0, true);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor("paused", () -> !video.isPlaying());
    }

    @Test
    public void refusedPlayRightEndsPlaylistWithLectureBlock() throws Exception {
        // a downloaded DRM package (a plain download has no play right to refuse)
        File file = new File(((AquaGlobal) app).getSystemManager().getBasePath(), "cp1/clip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ContentServer.packageOf(Files.readAllBytes(new File(CLIP).toPath())));
        VideoInfo item = new VideoInfo();
        item.setFilePath(file.getAbsolutePath());
        item.setCustomerId("cp1");
        item.setUserId("user1");
        item.setCid("clip.mp4");
        item.setFileName(CLIP);
        ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
        list.add(item);
        Bundle data = bundle(0, true);
        data.putParcelableArrayList("playlist", list);
        open(data);
        // the DRM core refuses the play right and there is no next file
        waitFor("lecture block", () -> events.contains(5000));
    }

    /** a device holding the user's session on the auth server (as PlayerFragment or another phone would) */
    static DupSessionManager device(String sid, String schemeUrl, final List<Integer> codes) {
        DupSessionManager session = new DupSessionManager(null, new TrackSelection() {
            public void updateTracks(int code, int[] tracks) { codes.add(code); }
            public int[] getSelectedTracks() { return new int[5]; }
            public void resetTracks() { }
        }, schemeUrl, sid);
        session.startSession();
        return session;
    }

    /** the stream's cdnmp:// URL, whose param names the auth server (the stream's host) and its play-time check */
    String streamUrl() throws Exception {
        auth = new AuthServer("YOUR_BLOWFISH_KEY");
        String query = "MasterKey=YOUR_MASTER_KEY&userid=u1&serverip=127.0.0.1&AquaAuth=1&timeout=60"
                + "&url=" + URLEncoder.encode(auth.baseUrl() + "/media/clip.mp4", "EUC-KR")
                + "&dup_scope=1&dup_cycle=1&dup_custom_key=ck&dup_user=1"
                + "&PlayTimeCheckUrl=" + URLEncoder.encode(auth.baseUrl() + "/check?userid=u1", "EUC-KR") + "&PlayTimeCheckPeriod=1";
        return "cdnmp://cddr_dnp/webstream?param=" + ((AquaGlobal) app).getSystemManager().getKeyFor(query);
    }

    /** opens the popup with the bundle PlayerFragment sends for a stream (SCHEME_URL: the stream's URL) */
    void openStream(String scheme) throws Exception {
        cdn = new ContentServer();
        cdn.put("/media/clip.mp4", PlayerHost.clip(60));
        Bundle data = bundle(0, true);
        data.putBoolean("isFile", false);
        data.putString("url", cdn.url("/media/clip.mp4"));
        data.putString("SCHEME_URL", scheme);
        open(data);
    }

    @Test
    public void streamWithSessionChecksPlaysOnWhileAllowed() throws Exception {
        String scheme = streamUrl();
        openStream(scheme);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        waitFor("the popup's session", () -> {   // its checks run once it holds it
            Object session = ReflectionHelpers.getField(popup, "lmsSession");
            return session != null && ReflectionHelpers.getField(session, "timer") != null;
        });
        // the popup holds the user's one session: another device is refused
        final List<Integer> other = new ArrayList<Integer>();
        DupSessionManager phone = device("other-device", scheme, other);
        waitFor("the other device refused", () -> other.contains(7));
        phone.endSession();
        waitFor("two checks later", () -> video.getCurrentPosition() > 2500);
        assertTrue(video.isPlaying());
        assertFalse(events.contains(4000) || events.contains(5000));
        app.sendBroadcast(new Intent("com.ixlefen.popup.close"));
        waitFor("closed", () -> events.contains(3000));
    }

    @Test
    public void streamStopsWhenAnotherDeviceHoldsTheSession() throws Exception {
        String scheme = streamUrl();
        DupSessionManager phone = device("other-device", scheme, new ArrayList<Integer>());
        waitFor("the other device's session", () -> ReflectionHelpers.getField(phone, "timer") != null);   // its checks run once it holds it
        openStream(scheme);
        waitFor("duplicate session", () -> events.contains(4000));
        phone.endSession();
    }

    @Test
    public void streamStopsWhenTheUserIsBlocked() throws Exception {
        String scheme = streamUrl();
        auth.block("u1");
        openStream(scheme);
        waitFor("lecture block", () -> events.contains(5000));
    }

    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesAndPinchResizesWindow() throws Exception {
        open(0, true);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        Window window = popup.getWindow(0);
        int y = window.getParams().y;
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 60));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 60));
        assertEquals(y + 50, window.getParams().y);

        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 10, 300, 10));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 10, 250, 10));
        assertEquals(160, window.getParams().width);
        assertEquals(120, window.getParams().height);
        assertEquals(View.GONE, window.findViewById(R.id.popup_expand_layout).getVisibility());
    }

    @Test
    public void doubleTapReturnsToApp() throws Exception {
        open(300, true);
        final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
        waitFor("playing", () -> video.isPlaying());
        Window window = popup.getWindow(0);
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, actions[i], 100, 10, 0));
        }
        waitFor("returned", () -> events.contains(1000));
        assertTrue(PlayerUtils.getIntPref(app, "position", -1) >= 300);
    }
}
