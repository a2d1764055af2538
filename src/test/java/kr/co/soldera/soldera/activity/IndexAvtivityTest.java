package kr.co.soldera.soldera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import com.ixlefen.movieplayer.CDNPlay;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquaplayer.player.AquaWebPlayer;
import kr.co.soldera.soldera.bridge.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class IndexAvtivityTest {

    @After
    public void clearConfig() {
        System.clearProperty("soldera.remoteconfig");
    }

    private IndexAvtivity start() {
        IndexAvtivity activity = Robolectric.buildActivity(IndexAvtivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.wv_main_usage);
    }

    private static JsBridge bridge(Activity activity) {
        return (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("SoldeRa");
    }

    @Test
    public void startShowsTheHomePageWithTheBridge() {
        IndexAvtivity activity = start();

        assertEquals(System.getProperty("soldera.home.url"), shadowOf(webView(activity)).getLastLoadedUrl());
        assertNotNull(bridge(activity));
    }

    @Test
    public void qrScanResultIsHandedToThePage() throws Exception {
        IndexAvtivity activity = start();
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(scan, scanner);

        bridge(activity).QRLib();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PM-7"));
        assertEquals("javascript:doOpenPaperMark('PM\\u002d7')", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void qrCallFromThePageThreadWithNoScannerOffersTheInstall() throws Exception {
        IndexAvtivity activity = start();
        Thread page = new Thread(() -> bridge(activity).QRLib());   // the page calls the bridge off the UI thread
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(install);
        assertTrue(install.isShowing());
    }

    @Test
    public void alwaysOnHoldsTheScreenAndAlwaysOffLetsItGo() {
        IndexAvtivity activity = start();

        bridge(activity).alwaysOn();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        bridge(activity).alwaysOff();
        assertFalse(lock.isHeld());
    }

    @Test
    public void appVodPlayStartsThePlayerWithTheEncryptedParameter() throws Exception {
        IndexAvtivity activity = start();

        bridge(activity).appVodPlay("lecture1.mp4");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AquaWebPlayer.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("url");
        assertTrue(url.startsWith("cdnmp://cddr_dnp/webstream?param="));
        String query = CDNPlay.decryptString(url.substring(url.indexOf("param=") + 6));
        assertTrue(query.contains("&url=" + URLEncoder.encode(System.getProperty("soldera.media.url") + "lecture1.mp4", "EUC-KR")));
    }

    @Test
    public void testInterfaceStartsNothing() {
        IndexAvtivity activity = start();

        bridge(activity).TestInterface("hello");

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageDownloadGoesToTheDownloadManager() {
        IndexAvtivity activity = start();

        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("http://127.0.0.1:8080/files/notes.pdf",
                "agent", "attachment;filename=notes.pdf", "application/pdf", 100);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse("http://127.0.0.1:8080/files/notes.pdf"), shadowOf(request).getUri());
        assertEquals("notes.pdf", shadowOf(request).getTitle().toString());
    }

    private AlertDialog versionDialogFor(String latest) throws Exception {
        File config = File.createTempFile("remoteconfig", ".properties");
        try (FileWriter w = new FileWriter(config)) {
            w.write("latest_version=" + latest + "\n");
        }
        System.setProperty("soldera.remoteconfig", config.getPath());
        ShadowAlertDialog.reset();
        start();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                break;
            }
            Thread.sleep(20);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerConfiguredVersionShowsTheUpdateDialog() throws Exception {
        AlertDialog dialog = versionDialogFor("1.0.1");

        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.versionUpdate), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void equalConfiguredVersionShowsNoDialog() throws Exception {
        assertNull(versionDialogFor("1.0.0"));
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        IndexAvtivity activity = start();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.closeApp), ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackPressWithHistoryGoesBackOnePage() {
        IndexAvtivity activity = start();
        shadowOf(webView(activity)).pushEntryToHistory(System.getProperty("soldera.home.url"));
        for (String page : new String[] { "notice", "notice/1" }) {
            webView(activity).loadUrl("http://127.0.0.1:8080/center/" + page);
            shadowOf(webView(activity)).pushEntryToHistory("http://127.0.0.1:8080/center/" + page);
        }

        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
