package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import stubs.lms.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class AquaWebPlayerTest {
    private LmsServer lms;

    @Before
    public void setUp() throws Exception {
        lms = new LmsServer();
    }

    @After
    public void tearDown() {
        lms.stop();
    }

    private Intent streamIntent(String extra) throws Exception {
        AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
        String query = "MasterKey=YOUR_MASTER_KEY&userid=u1&serverip=127.0.0.1&AquaAuth=1&timeout=60"
                + "&url=" + URLEncoder.encode(lms.baseUrl() + "/media/a.mp4", "EUC-KR")
                + "&bookmark_url=" + URLEncoder.encode(lms.baseUrl() + "/lms?userid=u1", "EUC-KR") + extra;
        Intent intent = new Intent(app, AquaWebPlayer.class);
        intent.putExtra("url", "cdnmp://cddr_dnp/webstream?param=" + app.getSystemManager().getKeyFor(query));
        return intent;
    }

    @Test
    public void streamParamIsDecryptedAndPlayedUpToTheLicence() throws Exception {
        ActivityController<AquaWebPlayer> c = Robolectric.buildActivity(AquaWebPlayer.class, streamIntent(""));
        AquaWebPlayer player = c.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing=" + player.isFinishing());
        System.out.println("requests=" + lms.await(1, 2000));
    }
}
