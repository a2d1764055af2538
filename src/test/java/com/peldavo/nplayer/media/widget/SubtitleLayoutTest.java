package com.peldavo.nplayer.media.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An SMI subtitle of the played item, or one added by path and description, shows in the text layout and in the web layout; size and position change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubtitleLayoutTest {

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void smiCueShowsInTextAndWebLayouts() throws Exception {
        final NPlayerVideoView view = start(clip().putExtra("subtitle",
                new File("src/test/resources/media/clip.smi").getAbsolutePath())).videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        view.setSubtitleLayoutType(VideoView.SUBTITLE_LAYER_TYPE_TEXTVIEW);
        final SubtitleTextLayout text = (SubtitleTextLayout) view.getSubtitleView();
        view.start();
        assertTrue(waitFor(() -> text.subtitleTextViewA.getText().toString().contains("Hello")
                || text.subtitleTextViewB.getText().toString().contains("Hello")));

        view.setSubtitleFontSize(0.5);
        assertEquals(0.5, view.getSubtitleFontSize(), 0.001);
        view.setSubtitleFontPosition(0.25f);
        assertEquals(0.25f, view.getSubtitleFontPosition(), 0.001);

        view.setSubtitleLayoutType(VideoView.SUBTITLE_LAYER_TYPE_WEBVIEW);
        final SubtitleWebViewLayout web = (SubtitleWebViewLayout) view.getSubtitleView();
        assertTrue(waitFor(() -> web.activeView.text != null && web.activeView.text.contains("Goodbye")));
        web.setTextSize(20);
        assertEquals(20, web.getTextSize(), 0.001);
    }

    @Test
    public void subtitleSourceAddedByPathAndDescriptionShows() throws Exception {
        final NPlayerVideoView view = start(clip()).videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        view.addSubtitleSource(new File("src/test/resources/media/clip.smi").getAbsolutePath(), "clip.smi", null);
        view.setSubtitleLayoutType(VideoView.SUBTITLE_LAYER_TYPE_TEXTVIEW);
        final SubtitleTextLayout text = (SubtitleTextLayout) view.getSubtitleView();
        view.start();
        assertTrue(waitFor(() -> text.subtitleTextViewA.getText().toString().contains("Hello")
                || text.subtitleTextViewB.getText().toString().contains("Hello")));
    }
}
