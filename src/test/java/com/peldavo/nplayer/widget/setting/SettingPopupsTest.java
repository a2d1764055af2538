package com.peldavo.nplayer.widget.setting;

import static com.peldavo.nplayer.media.widget.PlayerExampleTest.clip;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.start;
import static com.peldavo.nplayer.media.widget.PlayerExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.widget.MediaController;
import com.peldavo.nplayer.media.widget.NPlayerVideoView;
import com.peldavo.nplayer.media.widget.VideoView;

import java.io.File;

import com.peldavo.nplayer.media.widget.PlayerExampleTest;

import com.peldavo.nplayer.utils.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each setting popup opens from the example's view and changes its setting on the view or player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingPopupsTest {

    static void keyRight(SeekBar bar, int times) {
        for (int i = 0; i < times; i++)
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    static NPlayerVideoView playing() throws Exception {
        final NPlayerVideoView view = start(clip().putExtra("subtitle",
                new File("src/test/resources/media/clip.smi").getAbsolutePath())).videoView;
        assertTrue(waitFor(() -> view.getDuration() > 0 && view.getMediaPlayer().getSubtitleList().size() > 0));
        return view;
    }

    @Before
    @After
    public void reset() {
        PlayerExampleTest.isolate();
    }

    @Test
    public void playerSettingTabsSwitchAndPagesChangeThePlayer() throws Exception {
        NPlayerVideoView view = playing();
        view.setSubtitleLayoutType(VideoView.SUBTITLE_LAYER_TYPE_TEXTVIEW);
        view.showSettingView(null, null);
        final PlayerSettingView settings = view.playerSettingView;
        assertTrue(settings.popupWindow.isShowing());
        assertEquals(3, settings.pager.getAdapter().getCount());
        settings.tab3Button.performClick();
        assertEquals(2, settings.pager.getCurrentItem());
        settings.tab2Button.performClick();
        assertEquals(1, settings.pager.getCurrentItem());
        assertTrue(waitFor(() -> settings.audioView != null && settings.subtitleView != null && settings.videoView != null));

        settings.audioView.findViewById(R.id.btn_audio_delay_time_plus).performClick();
        assertEquals(0.05, view.getAudioDelayTime(), 0.001);

        SeekBar boost = (SeekBar) settings.audioView.findViewById(R.id.seekbar_audio_boost);
        int progress = boost.getProgress();
        keyRight(boost, 2);   // 5 points a key: (progress + 10 + 50) %
        assertEquals((progress + 60) / 100.0, view.getAudioBoost(), 0.001);

        keyRight((SeekBar) settings.subtitleView.findViewById(R.id.seekbar_bottom_margin), 10);
        assertEquals(0.1f, view.getSubtitleFontPosition(), 0.001);
        double size = view.getSubtitleFontSize();
        keyRight((SeekBar) settings.subtitleView.findViewById(R.id.seekbar_subtitle_scale), 3);
        assertTrue(view.getSubtitleFontSize() != size);

        settings.videoView.findViewById(R.id.horizontal_mirror_layout).performClick();
        int audioObservers = NotificationCenter.defaultCenter().observers.get("onAudioStreamChanged").countObservers();
        settings.closeButton.performClick();
        assertFalse(settings.popupWindow != null && settings.popupWindow.isShowing());
        // the closed page's audio view is no longer told of stream changes
        assertEquals(audioObservers - 1, NotificationCenter.defaultCenter().observers.get("onAudioStreamChanged").countObservers());
    }

    @Test
    public void smallPopupsChangeRepeatDecoderScalingAbRepeatAndSubtitleDelay() throws Exception {
        final NPlayerVideoView view = playing();

        view.showRepeatSettingView();
        view.repeatSettingView.findViewById(R.id.btn_one_repeat).performClick();
        assertEquals(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE, view.getMediaPlayerPlayList().getRepeatMode());

        view.setHardwareVideoDecodingEnabled(true);
        view.showDecoderSettingView();
        view.decoderSettingView.findViewById(R.id.btn_software_decoder).performClick();
        assertFalse(view.isHardwareVideoDecodingEnabled());

        view.showScreenSettingView();
        ScreenSettingView screen = view.screenSettingView;
        screen.navigationLayout.pageStack.peek().getPageView().findViewById(R.id.btn_video_zoom).performClick();
        assertEquals(2, screen.navigationLayout.pageStack.size());
        assertEquals(View.VISIBLE, screen.backButton.getVisibility());
        screen.navigationLayout.pageStack.peek().getPageView().findViewById(R.id.btn_scale_to_fill).performClick();
        assertEquals(3, view.getScalingMode());
        screen.backButton.performClick();
        assertTrue(waitFor(() -> screen.navigationLayout.pageStack.size() == 1));

        view.showPlaySettingView();
        view.playSettingView.findViewById(R.id.btn_ab_repeat).performClick();
        assertTrue(view.isABRepeatMode());
        view.seekTo(500);
        assertTrue(waitFor(() -> Math.abs(view.getCurrentPosition() - 500) < 60));
        view.getMediaController().findViewWithTag(MediaController.TAG_BTN_REPEAT_START).performClick();
        view.seekTo(1200);
        assertTrue(waitFor(() -> Math.abs(view.getCurrentPosition() - 1200) < 60));
        view.getMediaController().findViewWithTag(MediaController.TAG_BTN_REPEAT_END).performClick();
        assertEquals(500, view.getABRepeatStartPosition(), 60);
        assertEquals(1200, view.getABRepeatEndPosition(), 60);

        view.showRateSettingView();
        View plus = view.rateSettingView.findViewById(R.id.btn_rate_plus);
        long down = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(500);   // the repeat timer steps every 200 ms; its steps are posted to the main looper
        shadowOf(Looper.getMainLooper()).idle();
        plus.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(view.getSubtitleDelay() > 0);
        view.rateSettingView.dismiss();
    }
}
