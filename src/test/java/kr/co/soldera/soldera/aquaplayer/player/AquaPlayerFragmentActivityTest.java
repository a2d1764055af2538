package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;

@RunWith(RobolectricTestRunner.class)
public class AquaPlayerFragmentActivityTest {
    private final AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
    private final ContentDownloader drm = app.getSystemManager();
    private final ContentDb db = app.getContentManager();

    private File download() throws Exception {
        File file = new File(drm.getBasePath(), "cp1/lec 1.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(new byte[64]);
        }
        return file;
    }

    /** Starts the player as AquaActivity.playFileWithOptions does, and taps start: it runs to the licence refusal. */
    private AquaPlayerFragmentActivity play(File file, boolean continuePlay) {
        Intent intent = new Intent(app, AquaPlayerFragmentActivity.class);
        intent.putExtra("file", true);
        intent.putExtra("filepath", file.getAbsolutePath());
        intent.putExtra("url", drm.getCddrPath(file.getAbsolutePath()));
        intent.putExtra("userId", "u1");
        intent.putExtra("customerid", "cp1");
        intent.putExtra("cid", "c1");
        intent.putExtra("lmsoption", false);
        intent.putExtra("continueplay", continuePlay);

        AquaPlayerFragmentActivity activity = Robolectric.buildActivity(AquaPlayerFragmentActivity.class, intent).setup().get();
        activity.findViewById(R.id.player_start).performClick();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the player was built without an nPlayer licence");
        } catch (RuntimeException refused) {
            // CDNPlay.initPlayer: the SDK refuses the licence and no video view is made
        }
        assertSame(intent, activity.playerFragment.launchIntent);
        return activity;
    }

    @Test
    public void downloadedFileIsHandedToTheCoreAndPlayStopsAtTheLicence() throws Exception {
        AquaPlayerFragmentActivity activity = play(download(), false);
        assertFalse(activity.playerFragment.playerBase.isStreaming);
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        assertNull(activity.playerFragment.playerBase.getVideoView());
    }

    @Test
    public void savedPositionIsOfferedOnTheNextPlay() throws Exception {
        File file = download();
        db.updatePlayingTime(file.getAbsolutePath(), 61000);
        assertEquals(61000, play(file, true).playerFragment.playerBase.getSeekPosition());
        // a position of a second or less is not offered
        db.updatePlayingTime(file.getAbsolutePath(), 900);
        assertEquals(0, play(file, true).playerFragment.playerBase.getSeekPosition());
    }

    @Test
    public void downloadBookmarksAreAddedListedAndDeletedInTheDb() throws Exception {
        File file = download();
        PlayerFragment player = play(file, false).playerFragment;

        player.addBookmarkPosition(65000);
        player.addBookmarkPosition(12400);
        player.addBookmarkPosition(12900); // the same second: not added again
        assertEquals(new HashSet<Integer>(Arrays.asList(12400, 65000)), new HashSet<Integer>(db.findBookmarkPositions(file.getAbsolutePath())));

        player.initBookmarkDialog();
        player.showBookmarkDialog();
        ListView list = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_dialog_listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        row.findViewById(R.id.ib_bookmark1).performClick();
        assertEquals(Arrays.asList(65000), db.findBookmarkPositions(file.getAbsolutePath()));
    }
}
