package kr.co.soldera.soldera.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import stubs.lms.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class LmsSenderTest {
    private LmsServer server;
    private AquaGlobal app;
    private LmsSender lms;

    @Before
    public void setUp() throws Exception {
        server = new LmsServer();
        app = (AquaGlobal) RuntimeEnvironment.getApplication();
        lms = app.getLmsManager();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the queued AsyncTasks run and hand on to the next request (their results come back on the main thread). */
    private List<LmsServer.Request> await(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (server.requests().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return server.requests();
    }

    @Test
    public void streamingProgressAndDoneGoToTheBookmarkUrl() throws Exception {
        // streaming marks the sender offline: its requests go out as plain GET/POST streams
        lms.setOffline(true);
        String url = server.baseUrl() + "/lms?userid=u1";
        lms.sendStreamProgress(url, "", 5300, 10, 20, 30, "c1", 60000);
        lms.sendStreamDone(url, "", 0, 9000, 11, 21, 31, "c1", 60000);

        List<LmsServer.Request> got = await(2);
        assertEquals(2, got.size());
        assertEquals("progress", got.get(0).field("pos_type"));
        assertEquals("5300", got.get(0).field("pos"));
        assertEquals("u1", got.get(0).field("userid"));
        assertEquals("c1", got.get(0).field("cid"));
        // bpos 0 reports the end position as 0
        assertEquals("done", got.get(1).field("pos_type"));
        assertEquals("0", got.get(1).field("pos"));
        assertEquals("21", got.get(1).field("TM"));
    }

    @Test
    public void bookmarksAreRegisteredAndDeletedWithTheBookmarkData() throws Exception {
        lms.setOffline(true);
        lms.sendBookmarkReg(server.baseUrl() + "/bm", "userid=u1&cid=c1", 42000);
        lms.sendBookmarkDel(server.baseUrl() + "/bm", "userid=u1&cid=c1", 42000);

        List<LmsServer.Request> got = await(2);
        assertEquals(2, got.size());
        assertEquals("POST", got.get(0).method);
        assertEquals("userid=u1&cid=c1&pos=42000&pos_type=reg", got.get(0).body);
        assertEquals("userid=u1&cid=c1&pos=42000&pos_type=del", got.get(1).body);
    }

    @Test
    public void downloadRowsAreUploadedToTheLmsUrlOfTheirCp() throws Exception {
        ContentDownloader drm = app.getSystemManager();
        // the CP's settings come with the download context
        drm.getDrmContext(app, drm.getKeyFor("customer_id=cp1&user_id=u1&lms_option=100"
                + "&lms_url=" + URLEncoder.encode(server.baseUrl() + "/cp1lms?x=1", "utf-8")
                + "&mega_lms=" + URLEncoder.encode(server.baseUrl() + "/cp1mega", "utf-8")));
        lms.setOffline(false);
        // the player's order: customer, user, cid
        lms.sendStart("cp1", "u1", "c9", 0, 0, 0, "20261216120000");
        lms.updatePosition(75);
        lms.addTime(1000);
        // a mega-LMS record as the player keeps it: TM, PT, ET, B1..B10, T1..T10, ST1..ST8
        StringBuilder sms = new StringBuilder("&TM=7&PT=8&ET=9");
        for (int i = 1; i <= 10; i++) sms.append("&B").append(i).append('=').append(i);
        for (int i = 1; i <= 10; i++) sms.append("&T").append(i).append('=').append(10 + i);
        for (int i = 1; i <= 8; i++) sms.append("&ST").append(i).append('=').append(20 + i);
        app.getContentManager().upsertMegalms("u1", "c9", "cp1", sms.toString());

        lms.sendTransInfo();

        List<LmsServer.Request> got = await(2);
        assertEquals(2, got.size());
        assertEquals("/cp1lms", got.get(0).path);
        assertNull(got.get(0).query);
        String body = got.get(0).body;
        assertTrue(body, body.endsWith("<CR><LF>"));
        assertEquals("u1", got.get(0).field("userid"));
        assertTrue(body, body.contains("&cid=c9<CR><LF>"));
        assertEquals("75", got.get(0).field("pos"));
        assertEquals("1000", got.get(0).field("tm"));
        LmsServer.Request mega = got.get(1);
        assertEquals("/cp1mega", mega.path);
        assertEquals("u1", mega.field("userid"));
        assertEquals("cp1", mega.field("customerid"));
        assertEquals("7", mega.field("TM"));
        assertEquals("10", mega.field("B10"));
        assertEquals("28", mega.field("ST8"));
        // the play rows are removed once queued
        assertNull(app.getContentManager().findPlayRecordsByCustomer("cp1"));
        // the mega-LMS row goes once the server took it
        for (int i = 0; i < 250 && app.getContentManager().findMegalmsByCustomer("cp1") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(app.getContentManager().findMegalmsByCustomer("cp1"));
    }

    @Test
    public void rumJsonIsRefusedByTheHostCheckForAnAddressOutsideIt() throws Exception {
        // a certificate this run trusts, naming no host: the connection then rests on the task's host check
        File store = new File(app.getCacheDir(), "lms.p12");
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "lms", "-keyalg", "RSA", "-dname", "CN=rum stand-in",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        LmsServer rum = new LmsServer(tls);
        try {
            lms.setOffline(true);
            lms.sendRumData(rum.baseUrl() + "/topics/rum", "{\"records\":[{\"value\":{\"event\":\"play\"}}]}");
            lms.sendStreamProgress(server.baseUrl() + "/lms?userid=u1", "", 1000, 1, 1, 1, "", 0);
            // the refused RUM post does not hold up the queue
            assertEquals("progress", await(1).get(0).field("pos_type"));
            assertTrue(rum.requests().isEmpty());

            // the same address with a host check that lets it pass is reached
            HttpsURLConnection direct = (HttpsURLConnection) new URL(rum.baseUrl() + "/topics/rum").openConnection();
            direct.setHostnameVerifier((host, session) -> true);
            assertEquals(200, direct.getResponseCode());
            assertEquals(1, rum.requests().size());
        } finally {
            rum.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }
}
