package kr.co.soldera.soldera.aquaplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.DownloadErrorMessages;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.player.activity.AquaContent;
import kr.co.soldera.soldera.util.CdnPrefs;
import stubs.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AquaPlayerFragmentActivityTest {
    private final AquaGlobal app = (AquaGlobal) RuntimeEnvironment.getApplication();
    private final ContentDownloader drm = app.getSystemManager();
    private final ContentDb db = app.getContentManager();

    @After
    public void tearDown() {
        nPlayerSDK.initialized = false;
    }

    private File download() throws Exception {
        return download(new byte[64]);
    }

    private File download(byte[] data) throws Exception {
        File file = new File(drm.getBasePath(), "cp1/lec 1.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(data);
        }
        return file;
    }

    /** Starts the player as AquaActivity.playFileWithOptions does, and taps start: it runs to the licence refusal. */
    private AquaPlayerFragmentActivity play(File file, boolean continuePlay) {
        Intent intent = intent(file, continuePlay);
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

    /** the player's intent as AquaActivity.playFileWithOptions builds it */
    private Intent intent(File file, boolean continuePlay) {
        Intent intent = new Intent(app, AquaPlayerFragmentActivity.class);
        intent.putExtra("file", true);
        intent.putExtra("filepath", file.getAbsolutePath());
        intent.putExtra("url", drm.getCddrPath(file.getAbsolutePath()));
        intent.putExtra("userId", "u1");
        intent.putExtra("customerid", "cp1");
        intent.putExtra("cid", "c1");
        intent.putExtra("lmsoption", false);
        intent.putExtra("continueplay", continuePlay);
        return intent;
    }

    @Test
    public void plainDownloadPlaysAndThePositionItsTimerSavesIsOfferedOnTheNextPlay() throws Exception {
        File file = download(PlayerHost.clip(60));
        drm.saveSession(file.getAbsolutePath(), drm.requestDownloadSession("c1", "http://127.0.0.1/lec1.mp4"), false);
        CdnPrefs.setContent1(app, file.getAbsolutePath());
        // the downloaded content's screen: a plain download is not expired, so Play starts the player
        AquaContent screen = Robolectric.buildActivity(AquaContent.class).setup().get();
        screen.findViewById(R.id.content_play2).performClick();
        ActivityController<AquaPlayerFragmentActivity> c = PlayerHost.startByButton(shadowOf(screen).getNextStartedActivity());
        CDNPlay player = c.get().playerFragment.playerBase;
        assertFalse(player.isStreaming);
        // the play right of a plain download passes; the download-mode timer saves the position every 3 s
        assertTrue(PlayerHost.waitFor(800, () -> db.getPlayingTime(file.getAbsolutePath()) > 1000));
        assertTrue(player.isPlaying());
        assertFalse(c.get().isFinishing());
        c.pause();
        long saved = db.getPlayingTime(file.getAbsolutePath());

        nPlayerSDK.initialized = false;
        assertEquals(saved, play(file, true).playerFragment.playerBase.getSeekPosition());
    }

    @Test
    public void drmDownloadStopsAtThePlayRightRefusalWithItsMessage() throws Exception {
        File file = download(ContentServer.packageOf(PlayerHost.clip(60)));
        AquaPlayerFragmentActivity activity = PlayerHost.startByButton(intent(file, false)).get();
        // the core serves the content after the package header, so it opens; its play right is refused
        assertTrue(PlayerHost.waitFor(800, activity::isFinishing));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(DownloadErrorMessages.CONTENT_LICENSE_FAIL, result.getIntExtra("error", 0));

        // the screen that started the play shows the core's message for the refusal
        AquaContent screen = Robolectric.buildActivity(AquaContent.class).setup().get();
        ReflectionHelpers.callInstanceMethod(screen, "onActivityResult", from(int.class, ReflectionHelpers.getField(screen, "requestCodePlayer")),
                from(int.class, Activity.RESULT_OK), from(Intent.class, result));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_message);
        assertEquals(drm.getLibraryErrorMessage(DownloadErrorMessages.CONTENT_LICENSE_FAIL).replaceAll("<so>CDN</so>", ""),
                message.getText().toString());
    }

    @Test
    public void savedPositionOfASecondOrLessIsNotOffered() throws Exception {
        File file = download();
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
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_dialog_listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        row.findViewById(R.id.ib_bookmark1).performClick();
        assertEquals(Arrays.asList(65000), db.findBookmarkPositions(file.getAbsolutePath()));
    }
}
