package com.peldavo.nplayer.media.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The LRC lyrics embedded in an audio file (MP4 ©lyr) show line by line in the subtitle text layout as it plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LyricsTest {

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void lrcLyricsOfAnAudioFileShowInTime() throws Exception {
        final NPlayerVideoView view = start(new Intent().putExtra("path",
                new File("src/test/resources/media/song.m4a").getAbsolutePath())).videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        view.setSubtitleLayoutType(VideoView.SUBTITLE_LAYER_TYPE_TEXTVIEW);
        final SubtitleTextLayout text = (SubtitleTextLayout) view.getSubtitleView();
        view.start();
        assertTrue(waitFor(() -> shown(text, "First line")));
        assertTrue(waitFor(() -> shown(text, "Second line") && !shown(text, "First line")));
    }

    private static boolean shown(SubtitleTextLayout text, String s) {
        return text.subtitleTextViewA.getText().toString().contains(s)
                || text.subtitleTextViewB.getText().toString().contains(s);
    }
}
