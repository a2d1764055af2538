package kr.co.soldera.soldera.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download2.ContentRights;
import stubs.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AquaDownloadTest extends DownloadScreenTest {

    @Test
    public void downloadsTheSampleAndAnotherItemGivenByExtrasToTheStorage() throws Exception {
        byte[] one = bytes(300000, 1), two = bytes(120000, 2);
        System.setProperty("soldera.sample.url", server.url("/sample/"));
        server.putContent("/sample/sample_drm.mp4", one);
        server.put("/sample/tsb0002.smi", "<SAMI><BODY><SYNC Start=0><P>hi</SAMI>".getBytes("UTF-8"));
        server.putContent("/content/lec02.mp4", two);
        AquaSetting setting = Robolectric.buildActivity(AquaSetting.class).setup().get();
        setting.findViewById(R.id.sample_download).performClick();
        ActivityController<AquaDownload> c = Robolectric.buildActivity(AquaDownload.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        c.newIntent(extras("lec02"));
        AquaDownload act = c.get();
        assertEquals(2, ((ListView) act.findViewById(R.id.content_list)).getAdapter().getCount());
        assertEquals(2, global().getContentManager().findAllDownloads().size());
        assertEquals("user1", global().getContentManager().findMarksByCustomer("cust1").get(0).get("wmText"));

        tap(act, 0, R.id.download_btn);
        ContentRights a = global().getDownloadQueue().get(0), b = global().getDownloadQueue().get(1);
        waitFor(() -> a.getState() == 2 && b.getState() == 2);

        assertArrayEquals(one, Files.readAllBytes(new File(a.toString()).toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(b.toString()).toPath()));
        assertTrue(a.toString().endsWith("/.CDN/YOUR_CUSTOMER_ID/sdktest.mp4"));
        assertTrue(new File(a.toString().replace("mp4", "smi")).exists());
        assertEquals(2, ((ListView) act.findViewById(R.id.content_list)).getAdapter().getCount());
    }

    @Test
    public void downloadsTheItemsOfTheListTheUrlParamNames() throws Exception {
        server.put("/static/wm.png", bytes(500, 3));
        server.put("/static/lec11.smi", "<SAMI><BODY><SYNC Start=0><P>hi</SAMI>".getBytes("UTF-8"));
        String[][] items = new String[3][];
        for (int i = 0; i < 3; i++) {
            String cid = "lec1" + i;
            server.putContent("/content/" + cid + ".mp4", bytes(50000 + i * 1000, i));
            items[i] = new String[] {"/eng/unit1/" + cid + ".mp4", server.url("/content/" + cid + ".mp4"), cid,
                    i == 1 ? server.url("/static/lec11.smi") : ""};
        }
        server.putList("/list/cust2", items);
        String query = "customer_id=cust2&user_id=user2&download_list_url="
                + URLEncoder.encode(server.url("/list/cust2"), "UTF-8") + "&wm_image=" + server.url("/static/wm.png");
        String param = global().getSystemManager().getKeyFor(query);

        Intent in = new Intent(RuntimeEnvironment.getApplication(), AquaDownload.class);
        in.putExtra("url", "cdnmp://cddr_dnp/download?param=" + param);
        Robolectric.buildActivity(AquaDownload.class, in).setup();

        waitFor(() -> global().getDownloadQueue().size() == 3
                && global().getDownloadQueue().stream().allMatch(r -> r.getState() == 2));
        for (int i = 0; i < 3; i++) {
            ContentRights r = global().getDownloadQueue().get(i);
            assertArrayEquals(bytes(50000 + i * 1000, i), Files.readAllBytes(new File(r.toString()).toPath()));
        }
        String smi = global().getDownloadQueue().get(1).toString().replace("mp4", "smi");
        assertTrue(new String(Files.readAllBytes(new File(smi).toPath()), "UTF-8").contains("hi"));
        String wm = (String) global().getContentManager().findMarksByCustomer("cust2").get(0).get("wmImage");
        assertEquals(500, new File(wm).length());
    }

    @Test
    public void aFileLastPlayedDropsOnlyItsOwnItem() throws Exception {
        File played = new File(global().getDownloadQueue().getStoragePath() + "/cust1/other.mp4");
        played.getParentFile().mkdirs();
        played.createNewFile();
        // the player keeps the path of the file it plays
        kr.co.soldera.soldera.util.CdnPrefs.saveUserInfo(global(), played.getPath(), "cust1", "other", "user1");
        Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup();
        assertEquals(1, global().getDownloadQueue().size());
    }

    @Test
    public void aPausedDownloadResumesFromTheByteItStoppedAt() throws Exception {
        byte[] data = bytes(300000, 5);
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        server.putContent("/content/lec01.mp4", data);
        ContentRights item = pauseMidway(act);

        tap(act, 0, R.id.download_btn);
        waitFor(() -> item.getState() == 2);

        assertArrayEquals(data, Files.readAllBytes(new File(item.toString()).toPath()));
        assertEquals("/content/lec01.mp4 bytes=100000-", server.requests().get(server.requests().size() - 1));
    }

    @Test
    public void aPausedDrmDownloadContinuesAfterItsLocalHeader() throws Exception {
        byte[] pkg = server.putPackage("/content/lec01.mp4", bytes(300000, 10));
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        ContentRights item = pauseMidway(act);

        tap(act, 0, R.id.download_btn);
        waitFor(() -> item.getState() == 2);

        assertArrayEquals(pkg, Files.readAllBytes(new File(item.toString()).toPath()));
        assertEquals("/content/lec01.mp4 bytes=100000-304109", server.requests().get(server.requests().size() - 1));
    }

    @Test
    public void aContentChangedWhilePausedIsNotAppendedToAndItsRetryStartsOver() throws Exception {
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        server.putContent("/content/lec01.mp4", bytes(300000, 11));
        ContentRights item = pauseMidway(act);
        byte[] changed = bytes(250000, 12);
        server.changeContent("/content/lec01.mp4", changed);

        tap(act, 0, R.id.download_btn);
        waitFor(() -> item.getState() == -1);
        tap(act, 0, R.id.download_btn);
        assertEquals(act.getString(R.string.content_modify), dialogMessage());

        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> item.getState() == 2);
        assertArrayEquals(changed, Files.readAllBytes(new File(item.toString()).toPath()));
    }

    @Test
    public void deletingAnUnfinishedDownloadRemovesItsFileAndRow() throws Exception {
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        server.putContent("/content/lec01.mp4", bytes(300000, 6));
        ContentRights item = pauseMidway(act);

        act.onClick(act.findViewById(R.id.edit));
        tap(act, 0, R.id.delete_btn);

        assertFalse(new File(item.toString()).exists());
        assertEquals(null, global().getContentManager().findAllDownloads());
        assertEquals(0, ((ListView) act.findViewById(R.id.content_list)).getAdapter().getCount());
    }

    @Test
    public void anUnfinishedDownloadIsQueuedAgainAtTheNextStart() throws Exception {
        byte[] data = bytes(300000, 7);
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        server.putContent("/content/lec01.mp4", data);
        pauseMidway(act);

        global().initializeWithContext(global());
        AquaDownload next = Robolectric.buildActivity(AquaDownload.class).setup().get();
        ContentRights restored = global().getDownloadQueue().get(0);
        assertEquals("lec01", restored.getName());

        tap(next, 0, R.id.download_btn);
        waitFor(() -> restored.getState() == 2);
        assertArrayEquals(data, Files.readAllBytes(new File(restored.toString()).toPath()));
        assertEquals("/content/lec01.mp4 bytes=100000-", server.requests().get(server.requests().size() - 1));
    }

    @Test
    public void aServerErrorIsShownWithItsCodeOnTheRow() throws Exception {
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("gone")).setup().get();
        tap(act, 0, R.id.download_btn);
        ContentRights item = global().getDownloadQueue().get(0);
        waitFor(() -> item.getState() == -1);

        tap(act, 0, R.id.download_btn);
        assertTrue(dialogMessage(), dialogMessage().endsWith("[404]"));
    }

    @Test
    public void aDownloadWaitsForAnAllowedNetworkAndThenRuns() throws Exception {
        byte[] data = bytes(80000, 8);
        server.putContent("/content/lec01.mp4", data);
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        ContentRights item = global().getDownloadQueue().get(0);

        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, item.getState());
        tap(act, 0, R.id.download_btn);
        assertEquals(act.getString(R.string.connet_network), dialogMessage());

        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> item.getState() == 2);
        assertArrayEquals(data, Files.readAllBytes(new File(item.toString()).toPath()));
    }
}
