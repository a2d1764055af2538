package com.ixlefen.movieplayer;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.peldavo.nplayer.media.nPlayerSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CDNPlayTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private CDNPlay newPlayer() {
        return new CDNPlay(ctx) {
            @Override
            public void updateTracks(int code, int[] tracks) { }
        };
    }

    private static String get(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null)
            c.setRequestProperty("Range", range);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        return out.toString("UTF-8");
    }

    @Test
    public void downloadedFileIsServedThroughTheCoreAndPlayStopsAtTheLicence() throws Exception {
        File root = new File(ctx.getExternalFilesDir(null), ".CDN");
        new File(root, "lec").mkdirs();
        try (FileOutputStream f = new FileOutputStream(new File(root, "lec/a b.mp4"))) {
            f.write("0123456789".getBytes(StandardCharsets.UTF_8));
        }
        new CDNDRM(ctx).initialize(ctx, "device-1", root.getAbsolutePath());

        CDNPlay player = newPlayer();
        player.prepareUrl("/cddr_dnp/lec/a b.mp4", true, null);
        String url = player.getContentUrl();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/cddr_dnp/lec/a b\\.mp4"));
        assertEquals("3456", get(CDNPlay.encodeUrlPath(url), "bytes=3-6"));

        // the player is built only behind the nPlayer licence, which the stand-in refuses
        try {
            player.initPlayer();
        } catch (RuntimeException stoppedBehindLicence) {
        }
        assertFalse(nPlayerSDK.isLibInitSuccessed());
        assertNull(player.getVideoView());
    }

    @Test
    public void streamIsPassedOnWithItsAuthQuery() throws Exception {
        final AtomicReference<String> seen = new AtomicReference<String>();
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/media/", ex -> {
            seen.set(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
            byte[] body = "stream".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        });
        cdn.start();
        try {
            CDNPlay player = newPlayer();
            player.setBookmarkParam("pos");
            String host = "127.0.0.1:" + cdn.getAddress().getPort();
            player.prepareUrl("http://" + host + "/media/b.mp4?token=abc&pos=5000", false, "");
            assertEquals(5000, player.getSeekPosition());
            assertEquals("http://127.0.0.1:" + CDNPlay.GetPort() + "/" + host + "/media/b.mp4", player.getContentUrl());
            assertEquals("stream", get(player.getContentUrl(), null));
            assertEquals("/media/b.mp4?token=abc&pos=5000", seen.get());
            assertEquals("http://" + host + "/media/b.mp4", player.convertToOrigin(player.getContentUrl()));

            // the popup player's form of the same request
            assertEquals("stream", get(CDNPlay.getPlayUrl("http://" + host + "/media/b.mp4?token=xyz"), null));
            assertEquals("/media/b.mp4?token=xyz", seen.get());
        } finally {
            cdn.stop(0);
        }
    }
}
