package com.peldavo.nplayer.media.widget;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The popup controller placed on the example's view plays, cycles the repeat mode and shows the remaining time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopupMediaControllerTest {
    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void popupControllerPlaysAndCyclesRepeat() throws Exception {
        final NPlayerVideoView view = start(clip()).videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0));
        final PopupMediaController popup = new PopupMediaController(view.getContext());
        view.setMediaController(popup);

        popup.findViewById(R.id.btn_play).performClick();
        assertTrue(waitFor(() -> view.isPlaying()));
        assertTrue(waitFor(() -> popup.durationText.getText().toString().startsWith("-")));

        popup.findViewById(R.id.btn_repeat_mode).performClick();
        assertEquals(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL, view.getMediaPlayerPlayList().getRepeatMode());
        popup.findViewById(R.id.btn_repeat_mode).performClick();
        assertEquals(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE, view.getMediaPlayerPlayList().getRepeatMode());

        // after the fade-out, an unanimated show gives an opaque controller
        popup.hide(true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(android.view.View.GONE, popup.getVisibility());
        popup.show(false);
        assertEquals(1.0f, popup.getAlpha(), 0.0f);
    }
}
