package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.peldavo.nplayer.net.UPnPScannerTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaInfoFetcherTest {
    @Test
    public void infoOfLocalMp4() throws Exception {
        UPnPScannerTest.loadLibraries();
        String path = new File("src/test/resources/media/clip.mp4").getAbsolutePath();
        JSONObject info = new JSONObject(MediaInfoFetcher.extractMediaFileInfo(path));
        assertEquals("mp4", info.getString("container"));
        assertEquals(2.0, info.getDouble("duration"), 0.001);
        JSONArray tracks = info.getJSONArray("tracks");
        assertEquals("Video", tracks.getJSONObject(0).getString("type"));
        assertEquals("avc1", tracks.getJSONObject(0).getString("codec"));
        assertEquals("Audio", tracks.getJSONObject(1).getString("type"));
        assertEquals("mp4a", tracks.getJSONObject(1).getString("codec"));
    }
}
