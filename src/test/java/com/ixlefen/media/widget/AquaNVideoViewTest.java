package com.ixlefen.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.navigation.Category;
import app.navigation.Playlist;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.peldavo.nplayer.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import java.util.Map;
import lib.player.core.IdRes;
import lib.player.core.StringRes;
import media.controller.R;

/** The video view plays the test clip through the engine, driven by its media controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AquaNVideoViewTest {

    static final String CLIP = new File("src/test/resources/media/clip.mp4").getAbsolutePath();   // 2000 ms

    Activity activity;
    AquaNVideoView view;
    AquaNMediaController controller;
    final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs begin behind the licence check: the SDK loads the engine, then refuses the licence.
        try {
            nPlayerSDK.init(activity, "KEY", "nPlayerSDK.lic");
            fail("licence accepted");
        } catch (Exception expected) {
        }
        nPlayerSDK.initialized = true;

        view = new AquaNVideoExtView(activity);
        activity.setContentView(view);
        controller = new AquaNMediaController(activity);
        view.setMediaController(controller);
        view.setOnPreparedListener(new AquaNVideoView.PreparedListener() {
            public void onPrepared2(AquaNVideoView v) { events.add("prepared"); }
        });
        view.setOnCompletionListener(new AquaNVideoView.CompletionListener() {
            public void onCompletion2(AquaNVideoView v) { events.add("completed"); }
        });
    }

    @After
    public void tearDown() {
        view.stopPlayback();
        controller.stopProgressTimer();
        nPlayerSDK.initialized = false;   // the next run meets the licence refusal again
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    void open() throws Exception {
        view.setVideoPath(CLIP, true);
        waitFor("prepared", () -> events.contains("prepared"));
        waitFor("opened", () -> view.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED);
    }

    static View subtitleView(View v) {
        if (v instanceof SubtitleView) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = subtitleView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    View find(int id) {
        return controller.findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void playsLocalFileThroughController() throws Exception {
        open();
        assertEquals(2000.0, view.getDuration(), 1);
        assertEquals("00:02", text(IdRes.AQUAN_TAG_TEXT_TOTAL_TIME));
        assertTrue(find(IdRes.AQUAN_TAG_BTN_PLAY).isEnabled());

        // play / pause
        find(IdRes.AQUAN_TAG_BTN_PLAY).performClick();
        waitFor("playing", () -> view.isPlaying() && find(IdRes.AQUAN_TAG_BTN_PLAY).isSelected());
        find(IdRes.AQUAN_TAG_BTN_PLAY).performClick();
        waitFor("paused", () -> !view.isPlaying() && !find(IdRes.AQUAN_TAG_BTN_PLAY).isSelected());

        // seek by the bar: progress is per-mille of the duration
        SeekBar bar = (SeekBar) find(IdRes.AQUAN_TAG_SEEK_BAR);
        controller.onStartTrackingTouch(bar);
        bar.setProgress(600);
        controller.onStopTrackingTouch(bar);
        waitFor("seek to 1200", () -> Math.abs(view.getCurrentPosition() - 1200) < 50);

        // forward / backward steps of one second
        controller.setFastFoward(1);
        controller.setBackFoward(1);
        assertEquals("1", text(IdRes.AQUAN_SEEK_FF_TERM));
        find(IdRes.AQUAN_TAG_BTN_BACKWARD).performClick();
        waitFor("back to 200", () -> Math.abs(view.getCurrentPosition() - 200) < 50);
        assertEquals(View.VISIBLE, find(IdRes.AQUAN_SEEK_REV_EFFECT).getVisibility());
        find(IdRes.AQUAN_TAG_BTN_FORWARD).performClick();
        waitFor("forward to 1200", () -> Math.abs(view.getCurrentPosition() - 1200) < 50);

        // speed panel: up, down, reset by the rate text
        find(IdRes.AQUAN_TAG_BTN_SPEED).performClick();
        assertEquals(View.VISIBLE, find(IdRes.AQUA_TAG_SPEEDVIEW).getVisibility());
        find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS).performClick();
        find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS).performClick();
        assertEquals(1.2, view.getPlaybackRate(), 0.01);
        assertEquals("1.2x", text(IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE));
        find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS).performClick();
        assertEquals(1.1, view.getPlaybackRate(), 0.01);
        find(IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE).performClick();
        assertEquals(1.0, view.getPlaybackRate(), 0.01);

        // lock / unlock
        find(IdRes.AQUAN_TAG_BTN_LOCK_UI).performClick();
        assertTrue(controller.isLockUiShown());
        assertEquals(View.GONE, find(IdRes.AQUAN_TAG_UNLOCK_UI_LAYOUT).getVisibility());
        View lockInfo = find(IdRes.AQUA_TAG_INFOVIEW_LOCK);
        assertEquals(View.VISIBLE, lockInfo.getVisibility());
        assertEquals(activity.getString(StringRes.aquan_media_lock_on),
                ((TextView) lockInfo.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL)).getText().toString());
        find(IdRes.AQUAN_TAG_BTN_UNLOCK).performClick();
        assertFalse(controller.isLockUiShown());
        assertEquals(View.VISIBLE, find(IdRes.AQUAN_TAG_UNLOCK_UI_LAYOUT).getVisibility());

        // play to the end
        view.start();
        waitFor("completed", () -> events.contains("completed"));
    }

    @Test
    public void bookmarksAddedListedSoughtAndRemoved() throws Exception {
        final List<Integer> sizes = new ArrayList<Integer>();
        controller.setOnBookMarkListener(new AquaNMediaController.BookMarkListener() {
            public void onBookMarkClick(String url, Double time, boolean success, boolean full) { }
            public void onBookMarkSeek(Double time, boolean removed) { }
            public void onBookMarksChanged(Map<Double, SubtitleEntry> map, ArrayList<Double> times) { sizes.add(times.size()); }
        });
        open();
        view.seekTo(1200);
        waitFor("at 1200", () -> Math.abs(view.getCurrentPosition() - 1200) < 50);

        find(IdRes.AQUAN_TAG_BTN_BOOKMARK).performClick();
        assertEquals(View.VISIBLE, find(IdRes.AQUA_TAG_BOOKMARKVIEW).getVisibility());
        find(IdRes.AQUA_TAG_BTN_ADD_BOOKMARK).performClick();
        find(IdRes.AQUA_TAG_BTN_ADD_BOOKMARK).performClick();   // same second: not added twice
        assertEquals(1, ((AquaNBookMarkListView) find(IdRes.AQUA_TAG_BOOKMARK_LIST_VIEW)).getCount());

        ListView list = (ListView) find(R.id.AQUA_TAG_BOOKMARKLIST);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("00:01", ((TextView) row.findViewById(R.id.bookmark_value)).getText().toString());

        view.seekTo(300);
        waitFor("at 300", () -> Math.abs(view.getCurrentPosition() - 300) < 50);
        row.findViewById(R.id.bookmark_value).performClick();
        waitFor("back at the bookmark", () -> Math.abs(view.getCurrentPosition() - 1200) < 50);

        row.findViewById(R.id.bookmark_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(java.util.Arrays.asList(1, 0), sizes);
    }

    @Test
    public void subtitleListSelectsTrack() throws Exception {
        view.addSubtitleSource(new File("src/test/resources/media/clip.smi").getAbsolutePath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SAMI);
        open();
        waitFor("subtitle track", () -> view.getSubtitleTrackInfos() != null && view.getSubtitleTrackInfos().size() == 1);
        // the default setting shows subtitles
        assertEquals(View.VISIBLE, subtitleView(view).getVisibility());
        boolean before = view.getSubtitleTrackInfos().get(0).isEnabled();

        find(IdRes.AQUAN_TAG_BTN_SUBTITLE).performClick();
        assertEquals(View.VISIBLE, find(IdRes.AQUA_TAG_SUBTITLESETTINGVIEW).getVisibility());
        ListView list = (ListView) find(IdRes.AQUA_TAG_SUBTITLESETTING_LIST).findViewById(media.player.core.IdRes.AQUAN_TAG_SUBTITLE_LIST);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(before, ((android.widget.CheckBox) row.findViewById(media.player.core.IdRes.subtitle_check_box)).isChecked());

        list.performItemClick(row, 0, 0);
        assertEquals(!before, view.getSubtitleTrackInfos().get(0).isEnabled());
        String language = view.getSubtitleTrackInfos().get(0).getLanguage().toLowerCase();
        assertEquals(!before, android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("subtile_user_trackinfo_" + language, before));
    }

    @Test
    public void playlistPanelSwitchesItems() throws Exception {
        final int[] prepared = {0};
        view.setOnPreparedListener(new AquaNVideoView.PreparedListener() {
            public void onPrepared2(AquaNVideoView v) { prepared[0]++; }
        });
        Playlist playlist = new Playlist();
        Category first = new Category(CLIP, "First lecture");
        Category second = new Category(CLIP, "Second lecture");
        playlist.add(first);
        playlist.add(second);
        view.setMediaPlayerList(playlist);
        waitFor("first prepared", () -> prepared[0] == 1);
        assertEquals("First lecture", text(IdRes.AQUAN_TAG_TEXT_FILE_NAME));
        assertTrue(playlist.getCurrent() == first);

        find(IdRes.AQUAN_TAG_BTN_PLAY_LIST).performClick();
        assertEquals(View.VISIBLE, find(IdRes.AQUAN_TAG_MEDIA_PLAYER_PLAY_LIST).getVisibility());
        ListView list = (ListView) find(R.id.aquan_media_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Second lecture", ((TextView) row.findViewById(media.player.core.IdRes.aquan_media_title)).getText().toString());

        list.performItemClick(row, 1, 0);
        waitFor("second prepared", () -> prepared[0] == 2);
        assertTrue(playlist.getCurrent() == second);
        assertEquals("Second lecture", text(IdRes.AQUAN_TAG_TEXT_FILE_NAME));
        assertEquals(View.GONE, find(IdRes.AQUAN_TAG_MEDIA_PLAYER_PLAY_LIST).getVisibility());
    }

    void drag(CrystalRangeSeekbar bar, float fromValue, float toValue) {
        float thumb = 12 * activity.getResources().getDisplayMetrics().density;   // thumb drawables are 12dp wide
        float left = thumb, right = bar.getWidth() - thumb;
        float x0 = left + fromValue / 1000f * (right - left), x1 = left + toValue / 1000f * (right - left);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, bar.getHeight() / 2f, 0));
    }

    @Test
    public void abRepeatLoopsBetweenTwoPoints() throws Exception {
        open();
        view.seekTo(1500);
        waitFor("at 1500", () -> Math.abs(view.getCurrentPosition() - 1500) < 50);
        controller.setCurrentTime(view.getCurrentPosition());   // as the progress timer does while playing

        find(IdRes.AQUAN_TAG_BTN_ABREPEAT).performClick();
        assertTrue(view.isABRepeatMode());
        assertEquals(View.VISIBLE, find(IdRes.AQUAN_BOTTOM_REPEATE_PROGRESS_BAND).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        CrystalRangeSeekbar bar = (CrystalRangeSeekbar) find(IdRes.rangeSeekbar8);
        assertTrue(bar.getWidth() > 0);

        drag(bar, 0, 100);      // A to 200 ms
        drag(bar, 1000, 500);   // B to 1000 ms
        assertEquals(200, view.getABRepeatStartPosition(), 5);
        assertEquals(1000, view.getABRepeatEndPosition(), 5);

        view.setPlaybackRate(0.5);
        view.start();
        waitFor("wrapped back to A", () -> view.getCurrentPosition() < 1000);
        final double[] max = {0};
        waitFor("loops between A and B", () -> {
            max[0] = Math.max(max[0], view.getCurrentPosition());
            return view.getCurrentPosition() > 800 && view.getCurrentPosition() < 1000;
        });
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("stays in A-B: " + view.getCurrentPosition(), view.getCurrentPosition() < 1200);

        find(IdRes.AQUAN_TAG_BTN_ABREPEAT).performClick();
        assertFalse(view.isABRepeatMode());
        assertEquals(View.GONE, find(IdRes.AQUAN_BOTTOM_REPEATE_PROGRESS_BAND).getVisibility());
    }

    @Test
    public void seekBlockedByScreenModeShowsMessage() throws Exception {
        open();
        // what CdnPlayerBase.applySeekable does for a screen mode that forbids seeking
        view.setSeekable(false);
        controller.setDisablePopup(true);

        SeekBar bar = (SeekBar) find(IdRes.AQUAN_TAG_SEEK_BAR);
        controller.onStartTrackingTouch(bar);
        bar.setProgress(800);
        controller.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getCurrentPosition() < 100);
        View info = find(IdRes.AQUA_TAG_INFOVIEW);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(StringRes.aquan_media_disable_seek_msg),
                ((TextView) info.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL)).getText().toString());

        // a swipe seek on the video is refused with the same message
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(View.GONE, info.getVisibility());
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        for (int x = 60; x <= 280; x += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 280, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getCurrentPosition() < 100);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(StringRes.aquan_media_disable_seek_msg),
                ((TextView) info.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL)).getText().toString());

        find(IdRes.AQUAN_TAG_BTN_ABREPEAT).performClick();
        assertFalse(view.isABRepeatMode());
        assertEquals(activity.getString(StringRes.aquan_media_disable_msg),
                ((TextView) info.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL)).getText().toString());
    }

    /** The speed steps stay within 0.5x and 2.0x. */
    @Test
    public void speedStepsStayInRange() throws Exception {
        open();
        find(IdRes.AQUAN_TAG_BTN_SPEED).performClick();
        for (int i = 0; i < 15; i++)
            find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS).performClick();
        assertEquals(2.0, view.getPlaybackRate(), 0.01);
        assertEquals("2.0x", text(IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE));
        for (int i = 0; i < 20; i++)
            find(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS).performClick();
        assertEquals(0.5, view.getPlaybackRate(), 0.01);
    }

    /** Hiding the UI hides the controller and the system bars; showing brings both back, then they hide on their own. */
    @Test
    public void showsAndHidesUiWithSystemBars() throws Exception {
        open();
        View decor = activity.getWindow().getDecorView();
        view.hideUI();
        assertEquals(View.GONE, controller.getVisibility());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        view.showUI();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(view.getControllerHideTime() + 1));
        assertEquals(View.GONE, controller.getVisibility());
        assertFalse(view.getMediaControllerVisible());
    }
}
