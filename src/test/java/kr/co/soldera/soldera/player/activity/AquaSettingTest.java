package kr.co.soldera.soldera.player.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.ixlefen.movieplayer.CDNPlay;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquaplayer.player.AquaWebPlayer;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.popup.PopupVideoWindow;
import kr.co.soldera.soldera.util.CdnPrefs;
import stubs.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AquaSettingTest {
    private ContentServer server;
    private static final String FOLDER = "http://127.0.0.1:9/sample/";

    @Before
    public void setUp() { System.setProperty("soldera.sample.url", FOLDER); }
    @After
    public void tearDown() {
        System.clearProperty("soldera.sample.url");
        if (server != null) server.stop();
    }

    private AquaSetting open() {
        return Robolectric.buildActivity(AquaSetting.class).setup().get();
    }

    @Test
    public void downloadSampleQueuesTheDownload() {
        AquaSetting setting = open();
        setting.findViewById(R.id.sample_download).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AquaDownload.class.getName(), next.getComponent().getClassName());
        assertEquals(FOLDER + "sample_drm.mp4", next.getStringExtra("downloadurl"));
        assertTrue(setting.isFinishing());

        Robolectric.buildActivity(AquaDownload.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AquaGlobal global = (AquaGlobal) setting.getApplicationContext();
        assertEquals(1, global.getDownloadQueue().size());
        assertEquals("sdktest", global.getDownloadQueue().get(0).getName());
    }

    @Test
    public void streamingSampleStartsThePlayerWithItsParameter() throws Exception {
        AquaSetting setting = open();
        setting.findViewById(R.id.sample_streaming).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(AquaWebPlayer.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        String url = started.intent.getStringExtra("url");
        assertTrue(url, url.startsWith("cdnmp://cddr_dnp/webstream?param="));
        String query = CDNPlay.decryptString(url.substring(url.indexOf("param=") + 6));
        assertTrue(query, query.startsWith("MasterKey=YOUR_MASTER_KEY&userid=test_rum_user"));
        assertTrue(query, URLDecoder.decode(query, "EUC-KR").contains("&url=" + FOLDER + "sample_drm.mp4"));
    }

    @Test
    public void playlistSampleStartsThePlayerWithTheAssetPlaylist() {
        AquaSetting setting = open();
        setting.findViewById(R.id.sample_PlayListstreaming).performClick();
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(AquaWebPlayer.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getStringExtra("url").startsWith("cdnmp://cddr_dnp/playlist?param="));
        ArrayList<?> playlist = started.intent.getParcelableArrayListExtra("playlist");
        assertEquals(3, playlist.size());
    }

    /** Mounts n storage volumes; the DRM core lists the 2nd and 3rd as SD cards. Returns those. */
    static ArrayList<File> mountVolumes(Context context, int n) {
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        ArrayList<File> sd = new ArrayList<File>();
        for (int i = 0; i < n; i++) {
            File dir = new File(context.getCacheDir(), "volume" + i);
            dir.mkdirs();
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("v" + i, dir, "v" + i, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
            if (i > 0) sd.add(dir);
        }
        return sd;
    }

    @Test
    public void storageChoiceIsSavedAndSigned() throws Exception {
        AquaSetting setting = open();
        File sd = mountVolumes(setting, 3).get(1);
        setting.findViewById(R.id.sample_select_storage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.storage_listview);
        assertEquals(3, list.getAdapter().getCount());
        String internal = (String) list.getAdapter().getItem(0);
        String external = (String) list.getAdapter().getItem(2);
        assertTrue(internal, internal.startsWith(setting.getString(R.string.Storage_inter) + " " + setting.getString(R.string.Storage_total) + ":"));
        assertTrue(external, external.matches(setting.getString(R.string.Storage_exter) + " .*:\\d+MB/.*:\\d+MB"));

        list.performItemClick(null, 2, 2);
        String root = CdnPrefs.getStorageRootPath(setting);
        assertTrue(root, root.startsWith(sd.getAbsolutePath()) && root.endsWith("/.CDN"));
        assertEquals("SDCHECK", new String(Files.readAllBytes(new File(root, "sdSig.txt").toPath())));
        assertFalse(dialog.isShowing());
    }

    /** Downloads the sample from the content server stand-in as a user would, and opens settings again from the tab. */
    private AquaSetting downloadTheSample() throws Exception {
        server = new ContentServer();
        System.setProperty("soldera.sample.url", server.url("/sample/"));
        server.putPackage("/sample/sample_drm.mp4", DownloadScreenTest.bytes(20000, 1));
        DownloadScreenTest.network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        AquaSetting setting = open();
        assertFalse(setting.findViewById(R.id.btnViewDownload1).isEnabled());
        setting.findViewById(R.id.sample_download).performClick();
        AquaDownload download = Robolectric.buildActivity(AquaDownload.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        DownloadScreenTest.tap(download, 0, R.id.download_btn);
        DownloadScreenTest.waitFor(() -> CdnPrefs.getContent1(download) != null);
        download.findViewById(R.id.config).performClick();
        return Robolectric.buildActivity(AquaSetting.class, shadowOf(download).getNextStartedActivity()).setup().get();
    }

    @Test
    public void viewAndDeleteActOnTheDownloadedItem() throws Exception {
        AquaSetting setting = downloadTheSample();
        String path = CdnPrefs.getContent1(setting);
        assertTrue(path, new File(path).exists());
        Button view = setting.findViewById(R.id.btnViewDownload1);
        assertTrue(view.isEnabled());

        view.performClick();
        assertEquals(AquaContent.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.btnDeleteDownload1).performClick();
        assertFalse(new File(path).exists());
        assertNull(CdnPrefs.getContent1(setting));
        assertFalse(view.isEnabled());
    }

    @Test
    public void playlistButtonsAddAndRemoveTheDownloadedItem() throws Exception {
        AquaSetting setting = downloadTheSample();
        setting.findViewById(R.id.btnAddPlayListDownload1).performClick();
        assertEquals(1, setting.getDbManager().countPlaylistByProject(1));
        setting.findViewById(R.id.btnDelPlayListDownload1).performClick();
        assertEquals(0, setting.getDbManager().countPlaylistByProject(1));
    }

    @Test
    public void simplePopupOpensThePopupWindowWithTheSample() {
        AquaSetting setting = open();
        setting.findViewById(R.id.btnSimplePopup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent show = shadowOf(setting).getNextStartedService();
        Intent send = shadowOf(setting).getNextStartedService();
        assertEquals(PopupVideoWindow.class.getName(), show.getComponent().getClassName());
        Bundle data = send.getBundleExtra("wei.data");
        assertEquals(1234, send.getIntExtra("requestCode", 0));
        assertEquals(FOLDER + "sample_drm.mp4", data.getString("url"));
    }
}
