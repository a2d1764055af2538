package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;

import java.net.URLEncoder;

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
        cdn.put("/media/clip.mp4", PlayerHost.clip(60));
    }

    @After
    public void tearDown() {
        cdn.stop();
        lms.stop();
        nPlayerSDK.initialized = false;
    }

    AquaWebPlayer startStream() throws Exception {
        AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
        String query = "MasterKey=YOUR_MASTER_KEY&userid=u1&serverip=127.0.0.1&AquaAuth=1&timeout=60"
                + "&url=" + URLEncoder.encode(cdn.url("/media/clip.mp4"), "EUC-KR")
                + "&bookmark_url=" + URLEncoder.encode(lms.baseUrl() + "/lms?userid=u1", "EUC-KR");
        Intent intent = new Intent(app, AquaWebPlayer.class);
        intent.putExtra("url", "cdnmp://cddr_dnp/webstream?param=" + app.getSystemManager().getKeyFor(query));
        return PlayerHost.start(AquaWebPlayer.class, intent).get();
    }

    @Test
    public void controllerPlayListButtonClosesTheListAndRateStepsDownToHalf() throws Exception {
        AquaWebPlayer player = startStream();
        View button = player.findViewById(R.id.CDN_TAG_BTN_PLAY_LIST), list = player.findViewById(R.id.CDN_TAG_MEDIA_PLAYER_PLAY_LIST);
        button.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        button.performClick();
        assertEquals(View.GONE, list.getVisibility());

        View minus = player.findViewById(R.id.CDN_TAG_BTN_PLAYBACKRATE_MINUS);
        for (int i = 0; i < 6; i++)
            minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.5, player.playerFragment.playerBase.getVideoView().getPlaybackRate(), 0.001);
    }

    @Test
    public void popupContinuesTheStreamAtItsPosition() throws Exception {
        AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
        AquaWebPlayer player = startStream();
        final PlayerFragment fragment = player.playerFragment;
        assertTrue("playing", PlayerHost.waitFor(500, () -> fragment.playerBase.getVideoView().isPlaying()
                && fragment.playerBase.getVideoView().getCurrentPosition() > 500));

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
            final PopupVideoView video = (PopupVideoView) popup.getWindow(0).findViewById(R.id.video_view);
            assertTrue("popup playing", PlayerHost.waitFor(500, () -> video.isPlaying()));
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
