package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.URLConnection;
import com.peldavo.nplayer.net.URLResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * External subtitles as the player loads them: downloaded by URLConnection (an http URL served on
 * loopback by the SDK's HttpServer, and a local path), parsed by Subtitle, captions in time order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubtitleTest {
    private Context ctx;
    private final File media = new File("src/test/resources/media").getAbsoluteFile();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        try {
            nPlayerSDK.init(ctx, "KEY", "nPlayerSDK.lic");
            fail("licence accepted");
        } catch (Exception expected) {
        }
    }

    /** Downloads url into the cache folder under the name the connection reports. */
    private File download(String url) throws Exception {
        final File[] file = new File[1];
        final boolean[] done = new boolean[1];
        new URLConnection(url, new URLConnection.OnURLConnectionListener() {
            FileOutputStream out;
            public void onConnect(URLConnection c, URLResponse r) {
                try {
                    file[0] = new File(ctx.getCacheDir(), r.getFilename());
                    out = new FileOutputStream(file[0]);
                } catch (IOException e) { throw new RuntimeException(e); }
            }
            public void onRecevieData(URLConnection c, byte[] data) {
                try { out.write(data); } catch (IOException e) { throw new RuntimeException(e); }
            }
            public void onRecevieData(URLConnection c, ByteBuffer b) {}
            public void onComplete(URLConnection c) {
                try { out.close(); } catch (IOException e) { throw new RuntimeException(e); }
            }
            public void onError(URLConnection c, String u, int code, String d) {}
            public void onSetup(URLConnection c) {}
            public void onTearDown(URLConnection c) { synchronized (done) { done[0] = true; done.notifyAll(); } }
        });
        synchronized (done) { if (!done[0]) done.wait(5000); }
        assertTrue(done[0]);
        return file[0];
    }

    private List<String> captions(Subtitle subtitle) {
        final List<String> texts = new ArrayList<String>();
        subtitle.setOnSubtitleListener(new Subtitle.OnSubtitleListener() {
            public void onSubtitleText(Subtitle s, String text) { if (text.length() > 0) texts.add(text); }
            public void onSubtitleBitmap(Subtitle s, Bitmap image) {}
        });
        for (int ms = 0; ms <= 1500; ms += 66)
            subtitle.sync(ms);
        return texts;
    }

    @Test
    public void loadsSrtOverHttpAndSmiFromFile() throws Exception {
        HttpServer server = HttpServer.sharedServer();
        server.setDocumentRoot(media.getPath());
        String url = "http://127.0.0.1:" + server.getPort() + "/clip.srt";
        Subtitle srt = new Subtitle(url, 0, 0);
        assertTrue(srt.load(download(url).getPath(), "clip.srt"));
        assertEquals(Arrays.asList("First line", "Second <i>line</i><br/>two rows"), captions(srt));

        File smiFile = download(new File(media, "clip.smi").getPath());
        Subtitle smi = new Subtitle(smiFile.getPath(), 0, 0);
        assertTrue(smi.load(smiFile.getPath(), "clip.smi"));
        assertTrue(smi.getTrack(0).contains("\"language\":\"en-US\""));
        assertEquals(Arrays.asList("Hello<br/>there", "Goodbye"), captions(smi));

        File out = new File(ctx.getCacheDir(), "export.srt");
        assertTrue(smi.exportSRT(0, out.getPath()));
        String exported = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(exported, exported.startsWith("1\n00:00:00,300 --> 00:00:00,700\nHello\nthere\n"));
        srt.release();
        smi.release();
    }
}
