package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.peldavo.nplayer.media.nPlayerSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDownloader;

@RunWith(RobolectricTestRunner.class)
public class AquaWebPlayerTest {

    @Test
    public void playerActivityHandsItsIntentToTheFragmentAndPlayStopsAtTheLicence() {
        AquaGlobal global = (AquaGlobal) RuntimeEnvironment.getApplication();
        ContentDownloader drm = global.getSystemManager();
        String param = drm.getKeyFor("MasterKey=KEY&userid=u1&url=" + System.getProperty("soldera.media.url") + "a.mp4");
        Intent intent = new Intent(global, AquaWebPlayer.class).putExtra("url", "cdnmp://cddr_dnp/webstream?param=" + param);

        ActivityController<AquaWebPlayer> controller = Robolectric.buildActivity(AquaWebPlayer.class, intent).create();
        try {
            // the fragment's view builds the player only behind the nPlayer licence, which refuses
            controller.start();
        } catch (RuntimeException stoppedBehindLicence) {
        }
        AquaWebPlayer player = controller.get();

        assertSame(intent, player.playerFragment.launchIntent);
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        assertSame(global.getLmsManager(), player.getLmsManager());
    }
}
