package app.selriza;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ixlefen.movieplayer.CDNDRM;
import com.ixlefen.movieplayer.TrackSelection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.auth.AuthServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagersTest {
    private AuthServer server;
    private CDNDRM drm;
    private final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();

    private final TrackSelection player = new TrackSelection() {
        public void updateTracks(int code, int[] tracks) { codes.add(code); }
        public int[] getSelectedTracks() { return new int[5]; }
        public void resetTracks() { }
    };

    @Before
    public void setUp() throws Exception {
        server = new AuthServer("YOUR_BLOWFISH_KEY");
        Context ctx = RuntimeEnvironment.getApplication();
        drm = new CDNDRM(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String playUrl(String param) {
        return "cdnmp://lecture/a.mp4?param=" + drm.encryptString(param);
    }

    @Test
    public void secondSessionOfTheSameUserEndsPlaybackWithCode7() throws Exception {
        String param = "url=" + server.baseUrl() + "/dumy/dumyspec.mp4&dup_scope=1&dup_cycle=1&dup_custom_key=ck&userid=u1&dup_user=1";
        DupSessionManager first = new DupSessionManager(null, player, playUrl(param), "device-A");
        first.startSession();
        Thread.sleep(1500);
        assertNull("a single session is allowed", codes.poll());

        DupSessionManager second = new DupSessionManager(null, player, playUrl(param), "device-B");
        second.startSession();
        assertEquals(Integer.valueOf(7), codes.poll(5, TimeUnit.SECONDS));
        // the clear sent before the start is not read as the start's answer
        assertNull("the refused session runs no checks", field(second, "timer"));
        first.endSession();
        second.endSession();
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = DupSessionManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void sessionWithoutACycleChecksOnTheDefaultCycle() throws Exception {
        String param = "url=" + server.baseUrl() + "/dumy/dumyspec.mp4&dup_scope=1&dup_custom_key=ck&userid=u3&dup_user=1";
        DupSessionManager session = new DupSessionManager(null, player, playUrl(param), "device-A");
        session.startSession();
        for (int i = 0; i < 250 && field(session, "timer") == null; i++)
            Thread.sleep(20);
        Thread handlerThread = (Thread) field(session, "handlerThread");
        handlerThread.join(1000);
        assertTrue("the session's thread keeps running", handlerThread.isAlive());
        session.endSession();
    }

    @Test
    public void blockedLectureEndsPlaybackWithCode18() throws Exception {
        server.block("u2");
        String param = "PlayTimeCheckUrl=" + server.baseUrl() + "/check%3Fuserid%3Du2&PlayTimeCheckPeriod=1";
        SelriZaManager manager = new SelriZaManager(null, player, playUrl(param));
        manager.startSession();
        Integer code = null;
        for (int i = 0; i < 50 && code == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            code = codes.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Integer.valueOf(18), code);
    }
}
