package kr.co.soldera.soldera.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download2.ContentRights;
import stubs.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AquaDownloadTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    private Intent extras(String cid) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AquaDownload.class);
        in.putExtra("download", true);
        in.putExtra("customer_id", "cust1");
        in.putExtra("user_id", "user1");
        in.putExtra("masterkey", "mk");
        in.putExtra("wm_text", "user1");
        in.putExtra("wm_size", "12");
        in.putExtra("wm_color", "#ffffff");
        in.putExtra("wm_shade_color", "#000000");
        in.putExtra("wm_image", "");
        in.putExtra("wm_pos", "2");
        in.putExtra("wm_padding", "0,0");
        in.putExtra("megaLMS", "");
        in.putExtra("cid", cid);
        in.putExtra("contentpath", "/math/grade1/" + cid + ".mp4");
        in.putExtra("downloadurl", server.url("/content/" + cid + ".mp4"));
        in.putExtra("subtitle", "");
        return in;
    }

    private static void waitFor(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    @Test
    public void downloadsTheIntentsItemToTheStorage() throws Exception {
        byte[] data = bytes(300000, 1);
        server.put("/content/lec01.mp4", data);
        AquaDownload act = Robolectric.buildActivity(AquaDownload.class, extras("lec01")).setup().get();
        AquaGlobal g = (AquaGlobal) act.getApplication();
        ContentRights item = g.getDownloadQueue().get(0);
        ListView list = (ListView) act.findViewById(R.id.content_list);
        System.out.println("ITEM " + item + " state " + item.getState() + " rows " + list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.download_btn).performClick();
        waitFor(() -> item.getState() == 2 || item.getState() < 0);
        System.out.println("STATE " + item.getState() + " " + item.getStreamUrl() + " " + server.requests());
        assertArrayEquals(data, Files.readAllBytes(new File(item.toString()).toPath()));
    }
}
