package kr.co.soldera.soldera.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.player.DownloadEntry;
import app.player.PlayContent;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import stubs.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AquaPlaylistTest {
    private ContentDb db;
    private ContentDownloader contents;

    @Before
    public void setUp() throws Exception {
        AquaGlobal global = (AquaGlobal) RuntimeEnvironment.getApplication();
        global.initialize();
        db = global.getContentManager();
        contents = global.getSystemManager();
    }

    /** A DRM download finished through the DRM core, then added to project 1 as AquaSetting adds it. */
    private void addDownloaded(String name) throws Exception {
        String path = contents.getBasePath() + "/cust1/math/" + name;
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), ContentServer.packageOf(new byte[0]));
        contents.saveSession(path, contents.requestDownloadSession(name, "http://127.0.0.1/" + name), false);
        PlayContent info = contents.getContentInfo(path);
        String[] url = info.getContentPath().split("/");
        DownloadEntry entry = new DownloadEntry();
        entry.setContent(info);
        entry.setTitle(url[url.length - 1]);
        entry.setFilePath(path);
        entry.setUrl(url[2]);
        entry.setSavePath(url[1]);
        entry.setMimeType(info.getContentId());
        entry.setThumbnail(info.getUserId());
        entry.setLastModified(info.getCustomerId());
        db.insertPlaylistItem(entry, 0, 1);
    }

    private AquaPlaylist open() {
        return Robolectric.buildActivity(AquaPlaylist.class).setup().get();
    }

    private View row(AquaPlaylist activity, int position) {
        ListView list = activity.findViewById(R.id.content_list);
        return list.getAdapter().getView(position, null, list);
    }

    private int count(AquaPlaylist activity) {
        return ((ListView) activity.findViewById(R.id.content_list)).getAdapter().getCount();
    }

    private String label(View row) {
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString();
    }

    private void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    private ArrayList<HashMap<String, Object>> rows() throws Exception {
        return db.findPlaylistByProject(1, true);
    }

    @Test
    public void projectIsListedWithItsItems() throws Exception {
        addDownloaded("lec01.mp4");
        addDownloaded("lec02.mp4");
        AquaPlaylist activity = open();

        assertEquals(1, count(activity));
        View project = row(activity, 0);
        assertEquals(activity.getString(R.string.playlist_project_def), label(project));
        assertNotNull(project.findViewById(R.id.content_btn).getTag());
    }

    @Test
    public void openedProjectShowsItsItems() throws Exception {
        addDownloaded("lec01.mp4");
        addDownloaded("lec02.mp4");
        AquaPlaylist activity = open();

        row(activity, 0).performClick();

        assertEquals(2, count(activity));
        assertEquals("math > lec01.mp4", label(row(activity, 0)));
        assertEquals("math > lec02.mp4", label(row(activity, 1)));
    }

    @Test
    public void backReturnsToTheProjects() throws Exception {
        addDownloaded("lec01.mp4");
        AquaPlaylist activity = open();
        row(activity, 0).performClick();

        activity.onBackPressed();

        assertEquals(1, count(activity));
        assertEquals(activity.getString(R.string.playlist_project_def), label(row(activity, 0)));
        assertEquals(activity.getString(R.string.playlist_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void itemInfoOpensAndBackReturnsToTheItems() throws Exception {
        addDownloaded("lec01.mp4");
        AquaPlaylist activity = open();
        row(activity, 0).performClick();
        ListView list = activity.findViewById(R.id.content_list);

        row(activity, 0).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_view).getVisibility());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, count(activity));
        assertEquals("math > lec01.mp4", label(row(activity, 0)));
    }

    @Test
    public void emptyProjectShowsNoItems() throws Exception {
        AquaPlaylist activity = open();
        assertNull(row(activity, 0).findViewById(R.id.content_btn).getTag());

        row(activity, 0).performClick();

        assertEquals(0, count(activity));
    }

    @Test
    public void orderIsSavedWhenEditingEnds() throws Exception {
        addDownloaded("lec01.mp4");
        addDownloaded("lec02.mp4");
        AquaPlaylist activity = open();
        row(activity, 0).performClick();

        View edit = activity.findViewById(R.id.edit);
        edit.performClick();
        edit.performClick();

        assertEquals("0", rows().get(0).get("position"));
        assertEquals("1", rows().get(1).get("position"));
        assertEquals("lec02.mp4", rows().get(1).get("content"));
    }

    @Test
    public void deletedItemLeavesTheProject() throws Exception {
        addDownloaded("lec01.mp4");
        addDownloaded("lec02.mp4");
        AquaPlaylist activity = open();
        row(activity, 0).performClick();
        activity.findViewById(R.id.edit).performClick();

        row(activity, 0).findViewById(R.id.delete_btn).performClick();
        pressOk();

        assertEquals(1, count(activity));
        assertEquals(1, rows().size());
        assertEquals("lec02.mp4", rows().get(0).get("content"));
        assertEquals("0", rows().get(0).get("position"));
    }

    @Test
    public void renewalIsRefused() throws Exception {
        addDownloaded("lec01.mp4");
        AquaPlaylist activity = open();
        row(activity, 0).performClick();

        row(activity, 0).findViewById(R.id.content_btn).performClick();
        assertEquals(activity.getString(R.string.content_renewer), dialogText());
        pressOk();

        assertEquals(activity.getString(R.string.CDDR_DL_ISSUE_RIGHT_FAIL), dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void projectWithoutRightsDoesNotPlay() throws Exception {
        addDownloaded("lec01.mp4");
        AquaPlaylist activity = open();

        row(activity, 0).findViewById(R.id.content_btn).performClick();

        assertEquals(activity.getString(R.string.playlist_nocontent_notify), dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
