package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDownloader;

@RunWith(RobolectricTestRunner.class)
public class AquaPlayerFragmentActivityTest {

    @Test
    public void downloadedFileIsHandedToTheCoreAndPlayStopsAtTheLicence() throws Exception {
        AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
        ContentDownloader drm = app.getSystemManager();
        File file = new File(drm.getBasePath(), "cp1/lec 1.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(new byte[64]);
        }
        // the extras AquaActivity.playFileWithOptions gives
        Intent intent = new Intent(app, AquaPlayerFragmentActivity.class);
        intent.putExtra("file", true);
        intent.putExtra("filepath", file.getAbsolutePath());
        intent.putExtra("url", drm.getCddrPath(file.getAbsolutePath()));
        intent.putExtra("userId", "u1");
        intent.putExtra("customerid", "cp1");
        intent.putExtra("cid", "c1");
        intent.putExtra("lmsoption", false);

        ActivityController<AquaPlayerFragmentActivity> c = Robolectric.buildActivity(AquaPlayerFragmentActivity.class, intent);
        AquaPlayerFragmentActivity activity = c.setup().get();
        activity.findViewById(R.id.player_start).performClick();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the player was built without an nPlayer licence");
        } catch (RuntimeException refused) {
            // CDNPlay.initPlayer: the SDK refuses the licence and no video view is made
        }
        assertSame(intent, activity.playerFragment.launchIntent);
        assertFalse(activity.playerFragment.playerBase.isStreaming);
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        assertNull(activity.playerFragment.playerBase.getVideoView());
    }
}
