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
import android.os.Environment;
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
import org.robolectric.shadows.ShadowStatFs;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download2.ContentRights;
import stubs.content.ContentServer;

/** The download screens run against the content server stand-in, through the DRM core stand-in, on Wi-Fi. */
public abstract class DownloadScreenTest {
    ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        System.clearProperty("soldera.sample.url");
        server.stop();
    }

    static void network(int type) {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    /** The extras AquaSetting's download sample passes, naming a file on the stand-in server. */
    Intent extras(String cid) {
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

    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    static View row(AquaDownload act, int position) {
        ListView list = (ListView) act.findViewById(R.id.content_list);
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(AquaDownload act, int position, int id) {
        row(act, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.txt_message)).getText().toString();
    }

    static AquaGlobal global() {
        return (AquaGlobal) RuntimeEnvironment.getApplication();
    }


    /** Pauses a download mid-way (the server holds after 100000 bytes), tapping its row. */
    ContentRights pauseMidway(AquaDownload act) {
        server.holdAfter(100000);
        tap(act, 0, R.id.download_btn);
        ContentRights item = global().getDownloadQueue().get(0);
        File file = new File(item.toString());
        waitFor(() -> file.length() >= 100000);
        tap(act, 0, R.id.download_btn);
        server.release();
        waitFor(() -> item.getState() == 0 && !global().getDownloadQueue().isRunning());
        assertEquals(100000, file.length());
        return item;
    }

}
