/*
 * Builds and drives an on-screen video controller overlay. It inflates a landscape or portrait
 * layout into itself, binds the buttons, seek bars, side panels and an A-B repeat range bar, and
 * passes user actions to a MediaPlayerControl and, when present, to an AquaNVideoView and an
 * ABRepeatControl. Player state arrives through onMediaInfo, which starts or stops a 100 ms timer
 * that copies the playback position into the time label and bars on the main thread. Seek bars and
 * the range bar work on a 0 to 1000 scale, converted to milliseconds by multiplying by the
 * duration and dividing by 1000. An orientation change removes every child view and runs initViews
 * again; fields such as repeat mode, bookmarks and toggle mode survive and restoreState reapplies
 * them. A player must be set with setMediaPlayer before buttons are used, because onClick reads
 * its position first.
 */
package com.ixlefen.media.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.media.utils.CustomFontTextView;
import com.ixlefen.media.utils.PlayerUtils;
import com.ixlefen.movieplayer.Playable;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.peldavo.nplayer.media.TrackInfo;

import lib.player.core.ColorRes;
import lib.player.core.DimenRes;
import lib.player.core.DrawableRes;
import lib.player.core.IdRes;
import lib.player.core.LayoutRes;
import lib.player.core.StringRes;
import app.selriza.Logger;
import app.navigation.Category;
import app.navigation.Option;
import app.navigation.Playlist;

import lib.widget.rangebar.listener.RangeChangeListener;
import lib.widget.rangebar.listener.RangeFinalValueListener;
import lib.widget.rangebar.listener.RangeProgressListener;
import lib.widget.rangebar.listener.RangeThumbTouchListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons and as the change listener for the main seek bar;
 * initViews registers it on each newly inflated view.
 */
public class AquaNMediaController extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Simple listener interface for event when user closes the media controller with the close button.
     */
    public interface CloseListener {
        public void onClose();
    }

    /**
     * Simple listener interface for event when the controller UI gets locked or unlocked.
     */
    public interface LockListener {
        public void onLock(boolean locked);
    }

    /**
     * Simple listener interface for event when user clicks the popup button.
     */
    public interface PopupListener {
        public void onPopupRequested();
    }

    /**
     * Receives calls from setRepeatMode, from setMediaListRepeat and from the ABRepeatListener
     * bridge that setABRepeatControl installs. onRepeatModeInit and onRepeatModeRelease fire only
     * when there is no playlist or a playlist of one item.
     */
    public interface RepeatListener {

        public void onRepeatStart();

        void onRepeatEnd();

        void onSetRepeatStart();

        void onSetRepeatEnd();

        public void onRepeatModeInit();

        public void onRepeatModeRelease();
    }

    /**
     * Called from the quality spinner in setQualityItems, and only when the chosen index differs
     * from selectedQualityIndex.
     */
    public interface QualityListener {
        public void onQualitySelected(Category category, int pos);

    }

    /**
     * onBookMarksChanged runs from the bookmark list view's change callback, after the controller
     * has cached the new map and time list for later re-inflations.
     */
    public interface BookMarkListener {

        void onBookMarkClick(final String media_url, final Double time, boolean success, boolean isRTSPAnd);

        void onBookMarkSeek(final Double time, boolean isRTSPAnd);

        void onBookMarksChanged(Map<Double, SubtitleEntry> bookmarkMap, ArrayList<Double> bookmarkTimes);
    }

    /**
     * Positions and durations are handled as milliseconds here. formatTime divides by 1000, and
     * the skip buttons add 10000 for a step labelled 10.
     */
    public interface MediaPlayerControl {

        public void start();

        public void pause();

        public double getDuration();

        public double getCurrentPosition();

        public void seekTo(double t);

        public void seekTo(double t, double endPosition, double startPosition);

        public boolean isPlaying();

        public void playNextFile();

        public void playPrevFile();

        public void playMediaPlayItem(Category onMediaPlayItem);

        //@return playList
        public Playlist getMediaPlayerPlayList();

        public void setLooping(boolean looping);

        public void setMediaListRepeat(boolean looping);

        public void setControllerHideTime(int _time);

        public void setPlaybackRate(double playbackRate);

        public double getPlaybackRate();

        public void updateHideUITime();

    }

    /**
     * Positions are in milliseconds. setABRepeatMode receives REPEAT_MODE_OPEN to enter and
     * REPEAT_MODE_CLOSE to leave, as setRepeatMode passes.
     */
    public interface ABRepeatControl {
        boolean isABRepeatMode();

        void setABRepeatMode(int mode);

        void setABRepeatStartPosition(double mABStartTime);

        double getABRepeatStartPosition();

        void setABRepeatEndPostion(double mABEndTime);

        double getABRepeatEndPosition();

        void setOnABRepeatListener(AquaNVideoView.ABRepeatListener onABRepeatListener);
    }


    /**
     * Stored on each inflated row through setTag, so a recycled row can skip findViewById.
     */
    class RowHolder {

        public TextView label = null;
    }

    /**
     * Shows the labels of a Category's options. The label list is copied once in the constructor,
     * so setQualityItems builds a new adapter whenever the category changes.
     */
    class QualityAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private ArrayList<Option> qualities;
        private ArrayList<String> labels = new ArrayList<String>();
        private RowHolder holder = null;

        public QualityAdapter(Context context, ArrayList<Option> qualities) {
            inflater = LayoutInflater.from(context);
            this.qualities = qualities;
            buildLabels();
        }

        private void buildLabels() {
            for (Option q : qualities) {
                labels.add(q.getLabel());
            }
        }

        public int getCount() {
            return labels.size();
        }

        /**
         * Returns no item and id 0. The selection callback in setQualityItems works from the
         * position alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return bindRow(position, convertView, parent);
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindRow(position, convertView, parent);
        }

        /**
         * Reuses a passed row and reads its holder from the tag; otherwise it inflates the row
         * layout and stores a new holder on it. The holder field only refers to the row bound most
         * recently.
         */
        public View bindRow(int position, View row, ViewGroup parent) {
            if (row == null) {
                holder = new RowHolder();
                row = inflater.inflate(LayoutRes.aquan_quality_list_row, null);
                holder.label = (TextView) row.findViewById(IdRes.quality_value);
                row.setTag(holder);
            } else {
                holder = (RowHolder) row.getTag();
            }
            holder.label.setText(labels.get(position));
            return row;
        }
    }

    /**
     * Created in initViews on the thread that runs it. The progress TimerTask posts through it, so
     * view updates run off the Timer thread.
     */
    private Handler mainHandler;
    public final String tag = "AquaNMediaController";
    /**
     * Skip steps in milliseconds. The setters take seconds, and the term labels show the value
     * divided by 1000, so the default of 10000 shows 10.
     */
    private int fastForwardMs = 10000, backwardMs = 10000;
    private TextView speedText;
    private AquaNBookMarkListView bookMarkListView;
    private View btnPlay, btnUnlock, btnToggle, btnSpeed, btnSubtitle, btnPlayList, btnRatePlus, btnRateMinus;
    private View lockUiButton;
    private AquaNMediaPlayerListView playListView;
    private View bookMarkView, speedView;
    private View subtitleSettingView;
    private AquaNSubtitleListView subtitleListView = null;
    private View seekForwardEffect, seekReverseEffect;
    private TextView fileNameText, totalTimeText, currentTimeText, playbackRateText;
    /**
     * When zero, the rotation button does nothing. Any other value lets the button flip the
     * orientation.
     */
    private int screenRotation = 2;
    private View backwardButton, forwardButton;
    private View popupButton, bookMarkButton;
    private View closeButton, mediaListRepeatButton;
    private View topBarLayout, lockLayout, unlockLayout, btnAddBookmark;
    private View playbackRateLayout;
    private View infoView, infoViewLock;
    private SeekBar seekBar;
    private SeekBar lockSeekBar;
    /**
     * Read by initViews to show or hide the playback rate panel; setShowRateSettingView only
     * changes it for the next inflation.
     */
    private boolean showRateSetting = true;
    /**
     * Player driven by this controller.
     */
    private MediaPlayerControl mediaPlayer;
    private QualityListener qualityListener;
    private PopupListener popupListener;
    private LockListener lockListener;
    private BookMarkListener bookMarkListener;
    private CloseListener closeListener;
    /**
     * Outside listener. It receives copies of main seek bar events and of the range bar's
     * progress-thumb start, move and stop events.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private AquaNVideoView videoView;
    private View screenRotationButton;
    protected ABRepeatControl abRepeatControl;
    /**
     * Chooses the seek form in seekTo2: 1 calls seekTo(time), and any other value calls
     * seekTo(time, 0, 0).
     */
    private int navigationValue = 1;
    /**
     * True while the user drags the main seek bar. isPopupShowing counts this as an open popup, so
     * BACK and showPopupMessage treat a drag as a panel.
     */
    private boolean tracking = false;
    /**
     * Minus one means the layout is picked from the current screen orientation.
     * setViewLandscapeMode and setViewPortraitMode set a fixed layout here before re-inflating.
     */
    private int layoutId = -1;
    private int layoutIdAlt = -1;
    /**
     * Non-null only while position polling runs. BUFFERING_END uses a null value to refresh the
     * time label once.
     */
    private Timer progressTimer;
    private View abRepeatButton;
    /**
     * Records whether playback should resume when the current seek-bar drag ends.
     */
    private boolean wasPlayingBeforeSeek = false;
    /**
     * Values for thumbIndex, which records the range-bar thumb the user last touched: start, end,
     * or the moving progress thumb.
     */
    private static final int REPEATE_THUMB_MIN = 0;
    private static final int REPEATE_THUMB_MAX = 1;
    private static final int REPEATE_THUMB_PROGRESS = 2;

    /**
     * The button to deselect when hideHandler's delayed message fires. showInfoOverlay and
     * showLockOverlay set it together with shownInfoView, the overlay that gets hidden.
     */
    private View pendingHideView = null;
    private int pendingState = 1;
    private View shownInfoView = null;
    private Handler hideHandler = null;

    /**
     * Cached bookmark data. It is kept across re-inflation so initViews can hand it to the new
     * list view; it stays null until the list view reports a change.
     */
    private ArrayList<Double> bookMarkTimes = null;
    private Map<Double, SubtitleEntry> bookMarkMap = null;

    /**
     * The last scaling mode passed to setToggleMode. When it is -1, restoreState leaves the toggle
     * icon alone.
     */
    private int toggleMode = -1;

    boolean mediaListRepeatOn = false;
    /**
     * Whether A-B repeat is on. It survives re-inflation and controls restoreState and the thumb
     * restore in setupRepeatSeekBar.
     */
    boolean repeatMode = false;
    CrystalRangeSeekbar repeatRangeSeekBar = null;
    View repeatSeekView = null;

    TextView repeatStartText = null;
    TextView repeatMoveText = null;
    /**
     * Range-bar value of the touched thumb when the touch began, on the 0 to 1000 scale. The live
     * labels measure their offset from it.
     */
    Number startProgress;
    int thumbIndex;
    double pendingStart = 0;
    double pendingEnd = 0;
    /**
     * When true, the speed button does nothing below Android 7.0.
     */
    boolean nativePlayer = true;
    private boolean bookMarkDisabled = false;
    private boolean popupDisabled = false;
    private boolean speedDisabled = false;


    /**
     * Checked after a seek-bar release; when false, the seek-disabled notice is shown.
     */
    private boolean seekable = true;
    private String playerTitle ="";
    private double videoWidth = 0;
    private double videoHeight = 0;
    /**
     * When set, the play button starts playback only if isReady returns true.
     */
    private Playable onlineChecker= null;
    /**
     * Orientation constant of the layout chosen last. setLayoutChange(-1) reuses it.
     */
    private int lastLayoutMode = -1;

    /**
     * Swapped by showRepeatUi and resetRepeatUi: while repeat is on, the repeat band replaces the
     * normal progress band.
     */
    private View bottomRepeatBand, bottomProgressBand;

    /**
     * Takes focus so key events such as BACK reach onKeyDown. Because layoutId stays -1, the
     * layout is picked from the orientation.
     */
    public AquaNMediaController(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initViews(false);
        Logger.debug("AquaNMediaController 1");
    }


    /**
     * A layoutId other than -1 makes initViews inflate that layout whatever the orientation.
     */
    public AquaNMediaController(Context context, int layoutId, int layoutIdAlt) {
        super(context);
        this.layoutId = layoutId;
        this.layoutIdAlt = layoutIdAlt;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initViews(false);
        Logger.debug("AquaNMediaController 2");
    }

    protected RepeatListener repeatListener;
    /**
     * Reverses showRepeatUi. It restores the normal band, clears the end mark on the lock bar, and
     * detaches the final-value listener so releasing a thumb no longer changes the repeat span.
     */
    private void resetRepeatUi(){
        if (bottomRepeatBand != null) {
            bottomRepeatBand.setVisibility(GONE);
        }
        if (bottomProgressBand != null) {
            bottomProgressBand.setVisibility(VISIBLE);
        }
        if (lockSeekBar != null) {
            lockSeekBar.setSecondaryProgress(0);
        }
        if (repeatRangeSeekBar != null) {
            repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener(null);
        }
    }

    /**
     * Inflates into this view and looks up each child by id. A lookup can return null because the
     * layouts differ, which is why most uses are guarded. viewChanged is true after removeAllViews
     * for a new orientation: the media list repeat state is kept instead of reset, and
     * restoreState reapplies cached state to the new views.
     */
    private void initViews(boolean viewChanged) {

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Orientation values other than the four landscape and portrait constants fall back to the
        // landscape layout.
        if(layoutId == -1) {
            int orien = PlayerUtils.getScreenOrientation(getContext());

            if (orien == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orien == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

                inflater.inflate(LayoutRes.aquan_media_controller, this);
                lastLayoutMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (orien == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orien == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {

                inflater.inflate(LayoutRes.aquan_media_controller_port, this);
                lastLayoutMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {

                inflater.inflate(LayoutRes.aquan_media_controller, this);
                lastLayoutMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }else{
            inflater.inflate(layoutId, this);
        }
        mainHandler = new Handler();
        lockSeekBar =  findViewById(IdRes.AQUAN_TAG_LOCK_UI_SEEK_BAR);
        btnUnlock = findViewById(IdRes.AQUAN_TAG_BTN_UNLOCK);
        topBarLayout = findViewById(IdRes.AQUAN_TAG_TOP_BAR_LAYOUT);
        closeButton = findViewById(IdRes.AQUAN_TAG_BTN_CLOSE);
        fileNameText = findViewById(IdRes.AQUAN_TAG_TEXT_FILE_NAME);
        screenRotationButton = findViewById(IdRes.AQUAN_TAG_SCREEN_ROTATION);
        backwardButton = findViewById(IdRes.AQUAN_TAG_BTN_BACKWARD);
        btnPlay = findViewById(IdRes.AQUAN_TAG_BTN_PLAY);
        forwardButton = findViewById(IdRes.AQUAN_TAG_BTN_FORWARD);
        currentTimeText = findViewById(IdRes.AQUAN_TAG_TEXT_CUR_TIME);
        totalTimeText = findViewById(IdRes.AQUAN_TAG_TEXT_TOTAL_TIME);
        seekBar = findViewById(IdRes.AQUAN_TAG_SEEK_BAR);
        bookMarkButton = findViewById(IdRes.AQUAN_TAG_BTN_BOOKMARK);
        btnPlayList = findViewById(IdRes.AQUAN_TAG_BTN_PLAY_LIST);
        mediaListRepeatButton = findViewById(IdRes.AQUAN_TAG_BTN_MEDIA_LIST_REPEAT);
        abRepeatButton = findViewById(IdRes.AQUAN_TAG_BTN_ABREPEAT);
        btnToggle = findViewById(IdRes.AQUAN_TAG_BTN_TOGGLE);
        btnSpeed = findViewById(IdRes.AQUAN_TAG_BTN_SPEED);
        speedText = findViewById(IdRes.AQUAN_TAG_TXT_SPEED);
        btnSubtitle = findViewById(IdRes.AQUAN_TAG_BTN_SUBTITLE);
        popupButton = findViewById(IdRes.AQUAN_TAG_BTN_POPUP);
        lockUiButton = findViewById(IdRes.AQUAN_TAG_BTN_LOCK_UI);
        // Runs only on the first build. After re-inflation, restoreState reapplies the stored
        // mediaListRepeatOn instead.
        if (!viewChanged) setMediaListRepeat(false);

        speedView = findViewById(IdRes.AQUA_TAG_SPEEDVIEW);
        infoView = findViewById(IdRes.AQUA_TAG_INFOVIEW);
        infoViewLock = findViewById(IdRes.AQUA_TAG_INFOVIEW_LOCK);
        bookMarkView = findViewById(IdRes.AQUA_TAG_BOOKMARKVIEW);

        subtitleSettingView = findViewById(IdRes.AQUA_TAG_SUBTITLESETTINGVIEW);
        if (subtitleSettingView != null) {
            subtitleListView = (AquaNSubtitleListView) findViewById(IdRes.AQUA_TAG_SUBTITLESETTING_LIST);
        }

        btnRatePlus = findViewById(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS);
        btnRateMinus = findViewById(IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS);
        playbackRateText = findViewById(IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE);
        playbackRateLayout = findViewById(IdRes.AQUAN_TAG_PLAYBACKRATE_LAYOUT);
        lockLayout = findViewById(IdRes.AQUAN_TAG_LOCK_UI_LAYOUT);
        unlockLayout = findViewById(IdRes.AQUAN_TAG_UNLOCK_UI_LAYOUT);
        btnAddBookmark = findViewById(IdRes.AQUA_TAG_BTN_ADD_BOOKMARK);
        seekForwardEffect = findViewById(IdRes.AQUAN_SEEK_FF_EFFECT);
        if(seekForwardEffect != null)
            seekForwardEffect.setVisibility(View.INVISIBLE);

        seekReverseEffect = findViewById(IdRes.AQUAN_SEEK_REV_EFFECT);
        if(seekReverseEffect != null)
            seekReverseEffect.setVisibility(View.INVISIBLE);

        if (lockLayout != null) {
            lockLayout.setVisibility(GONE);
        }

        playListView = (AquaNMediaPlayerListView) findViewById(IdRes.AQUAN_TAG_MEDIA_PLAYER_PLAY_LIST);

        bookMarkListView = (AquaNBookMarkListView) findViewById(IdRes.AQUA_TAG_BOOKMARK_LIST_VIEW);

        // Starts with the speed, info, bookmark and subtitle panels closed.
        resetPanels(null);

        if (playListView != null) {
            playListView.setOnMediaItemChangeListener(new AquaNMediaPlayerListView.OnPlayItemSelectedListener() {

                @Override
                public void onPlayItemSelected(Category category) {
                    // Leaves A-B repeat before switching items, then starts the chosen item and
                    // closes the playlist panel.
                    setRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);
                    getMediaPlayerControl().playMediaPlayItem(category);
                    hidePopups();
                }
            });
        }

        if (bookMarkListView != null) {
            // Restores bookmarks cached from an earlier layout. On the first build the cache is
            // still null and this is skipped.
            if (bookMarkTimes != null) {
                bookMarkListView.setBookmarks(bookMarkMap, bookMarkTimes);
            }
            bookMarkListView.setOnMediaItemChangeListener(new AquaNBookMarkListView.OnMediaItemChangeListener() {

                @Override
                public void onMediaItemChanged(String name, Double time) {

                    if (mediaPlayer != null) {
                        seekTo2(time);
                    }
                }
            });

            bookMarkListView.setOnBookMarkArrayChangeListener(new AquaNBookMarkListView.OnBookMarkArrayChangeListener() {
                @Override
                public void onBookMarkArrayChanged(Map<Double, SubtitleEntry> bookmarkMap, ArrayList<Double> bookmarkTimes) {
                    // Caches the new bookmark set so a later re-inflation can restore it, then
                    // passes it on to the outside listener.
                    bookMarkTimes = bookmarkTimes;
                    bookMarkMap = bookmarkMap;
                    if (bookMarkListener != null) {
                        bookMarkListener.onBookMarksChanged(bookMarkMap, bookMarkTimes);
                    }

                }
            });

        }

        // Shows the playback rate panel according to showRateSetting, which defaults to true.
        if (isRateSettingShown()) {
            setShowPlaybackRateSettingView(true);
        } else {
            setShowPlaybackRateSettingView(false);
        }

        if (btnSubtitle != null) {
            if (subtitleListView != null) {
                // videoView may still be null on the first build; setSubtitleData then returns at
                // once, and the track count check below decides whether the button shows.
                setSubtitleData(videoView);
                // hide subtitle button if no subtitle exist
                if (subtitleListView.getSubtitleCount() > 0) {
                    btnSubtitle.setVisibility(View.VISIBLE);
                } else {
                    btnSubtitle.setVisibility(View.INVISIBLE);
                }
            }
            btnSubtitle.setOnClickListener(this);
        }

        if (popupButton != null) {
            popupButton.setOnClickListener(this);
        }

        if (btnSpeed != null) {
            btnSpeed.setOnClickListener(this);
        }


        if (abRepeatButton != null) {
            abRepeatButton.setOnClickListener(this);
        }

        if (bookMarkButton != null) {
            bookMarkButton.setOnClickListener(this);
        }

        View playButton2 = findViewById(IdRes.AQUAN_TAG_BTN_PLAY2);
        if (playButton2 != null) {
            playButton2.setOnClickListener(this);
        }
        if (btnPlay != null) {
            btnPlay.setOnClickListener(this);
        }

        if (lockUiButton != null) {
            lockUiButton.setOnClickListener(this);
        }

        if (btnPlayList != null) {
            btnPlayList.setOnClickListener(this);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (mediaListRepeatButton != null) {
            mediaListRepeatButton.setOnClickListener(this);
        }

        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
        }

        if (backwardButton != null) {
            backwardButton.setOnClickListener(this);
        }

        if (screenRotationButton != null) {
            screenRotationButton.setOnClickListener(this);
        }

        if (btnToggle != null) {
            btnToggle.setOnClickListener(this);
        }

        if (btnUnlock != null) {
            btnUnlock.setOnClickListener(this);
        }

        if (seekBar != null) {
            // Both bars use 0 to 1000, and progress equals position / duration * 1000.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(this);
        }

        if (lockSeekBar != null) {

            lockSeekBar.setMax(1000);
            // the lock bar only displays progress and swallows all touches
            lockSeekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }

        if (btnAddBookmark != null) {
            btnAddBookmark.setOnClickListener(this);
        }

        if (playbackRateText != null) {
            playbackRateText.setOnClickListener(this);
        }

        if (btnRatePlus != null) {
            btnRatePlus.setOnClickListener(this);
        }

        if (btnRateMinus != null) {
            btnRateMinus.setOnClickListener(this);
        }

        // The labels show the skip length in seconds, for example 10000 ms shows 10. Tapping a
        // label skips the same way as the matching button.
        TextView ReverseTerm = (TextView) findViewById(IdRes.AQUAN_SEEK_REV_TERM);
        if(ReverseTerm != null){

            ReverseTerm.setText(Integer.toString(getBackFoward() / 1000));
            ReverseTerm.setClickable(true);
            ReverseTerm.setOnClickListener(this);
        }

        TextView FastForwardTerm = (TextView) findViewById(IdRes.AQUAN_SEEK_FF_TERM);
        if(FastForwardTerm != null){
            FastForwardTerm.setText(Integer.toString(getFastFoward() / 1000));
            FastForwardTerm.setClickable(true);
            FastForwardTerm.setOnClickListener(this);
        }

        // Controls start disabled until onMediaInfo reports an authorized, opened or playing
        // state.
        setEnabled(false);
        pendingHideView = null;
        pendingState = 1;
        shownInfoView = null;
        // Runs one second after showInfoOverlay or showLockOverlay. It deselects the button, hides
        // the overlay and brings back the play buttons. The same handler also carries the
        // seek-effect runnables from onClick and the delayed repeat rebuild from restoreState.
        hideHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Log.i("AquaNMediaController", "mViewHideHandler handleMessage");

                // switch action menu to gone
                if (pendingHideView != null) {
                    pendingHideView.setSelected(false);
                    pendingHideView = null;
                }

                // switch actionoverlay to gone
                if (shownInfoView != null) {
                    shownInfoView.setVisibility(View.GONE);
                    shownInfoView = null;
                }
                setPlayButtonsVisible(true);
                // Returning false lets the Handler's own handleMessage run as well, and that
                // method does nothing by default.
                return false;
            }
        });

        repeatSeekView = findViewById(IdRes.AQUAN_REPEATE_SEEK);
        if(repeatSeekView != null)
            repeatSeekView.setVisibility(View.GONE);
        bottomProgressBand = findViewById(IdRes.AQUAN_BOTTOM_PROGRESS_BAND);
        bottomRepeatBand = findViewById(IdRes.AQUAN_BOTTOM_REPEATE_PROGRESS_BAND);
        if(bottomRepeatBand != null)
            bottomRepeatBand.setVisibility(GONE);
        repeatStartText = findViewById(IdRes.AQUAN_REPEATE_SEEK_PROGRESS);
        repeatMoveText = findViewById(IdRes.AQUAN_REPEATE_SEEK_MOVE);
        repeatRangeSeekBar = findViewById(IdRes.rangeSeekbar8);

        setupRepeatSeekBar();

        if(viewChanged){
            restoreState();
        }
        // Connects the bookmark listener to a newly inflated list view, because
        // setOnBookMarkListener only reached the old one.
        if (bookMarkListView != null && bookMarkListener != null) {
            bookMarkListView.setOnBookMarkListener(bookMarkListener);
        }

        // Shows the current rate only once the player is fully opened.
        if (videoView != null && mediaPlayer != null && videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
            if (speedText != null) {
                speedText.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
            }
        }

        // After re-inflation the spinner fields still point at the removed views.
        // updateQualitySpinner looks them up again and shows or hides them according to the
        // current quality.
        updateQualitySpinner();
    }

    private  boolean isBookMarkShowing() {
        return  (bookMarkView != null && bookMarkView.getVisibility() == View.VISIBLE);
    }
    private  boolean isPlayListShowing() {
        return  (playListView != null && playListView.getVisibility() == View.VISIBLE);
    }
    private  boolean isSpeedShowing() {
        return  (speedView != null && speedView.getVisibility() == View.VISIBLE);
    }
    private  boolean isSubtitleShowing() {
        return  (subtitleSettingView != null && subtitleSettingView.getVisibility() == View.VISIBLE);
    }
    private void hideBookMarkView() {
        if (bookMarkView != null) {
            bookMarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Does the hide handler's work at once, except restoring the play buttons, so a new overlay
     * can replace the old one straight away.
     */
    private void clearPendingHide() {

        // switch action menu to gone
        if (pendingHideView != null) {
            pendingHideView.setSelected(false);
            pendingHideView = null;
        }

        // switch actionoverlay to gone
        if (shownInfoView != null) {
            shownInfoView.setVisibility(View.GONE);
            shownInfoView = null;
        }

    }
    /**
     * The top bar is hidden while the playlist panel is open, so it is shown again here.
     */
    private void hidePlayList() {

        if (playListView != null) {
            topBarLayout.setVisibility(View.VISIBLE);
            playListView.setVisibility(View.GONE);
        }
    }
    private void hideSpeedView() {
        if (speedView != null) {
            speedView.setVisibility(View.GONE);
        }
    }
    private void hideSubtitleView() {
        if (subtitleSettingView != null) {
            subtitleSettingView.setVisibility(View.GONE);
        }
    }

    private View getBtnMediaListRepeat() {
        return mediaListRepeatButton;
    }

    private View getBtnMediaPlayList() {
        return btnPlayList;
    }

    private String getPlayerTitle() {
        return playerTitle;
    }

    private void showBookMarkView() {
        if (bookMarkView != null) {
            bookMarkView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Clears both the enabled state and clickability. Null views, from layouts that lack the
     * button, are skipped.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setClickable(enabled);
        }
    }
    /**
     * Reloads the list from the player each time the panel opens, so it reflects the current
     * playlist.
     */
    private void showPlayList() {
        if (playListView != null) {
            topBarLayout.setVisibility(View.INVISIBLE);
            playListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
            playListView.setVisibility(View.VISIBLE);
        }

    }
    private void showSpeedView() {
        if (speedView != null) {
            speedView.setVisibility(View.VISIBLE);
        }
    }
    private void showSubtitleView() {
        if (subtitleSettingView != null) {
            subtitleSettingView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Marks the repeat end on the lock bar as secondary progress; for example, 60000 of 120000 ms
     * gives 500, and passing 0 clears the mark. It reads the player's duration and the main
     * seekBar's max.
     */
    private void setEndRepeatPosition(double endTime) {
        if (repeatListener != null) {
            repeatListener.onSetRepeatEnd();
        }
        if (lockSeekBar != null) {
            lockSeekBar.setSecondaryProgress((int) (endTime / mediaPlayer.getDuration() * seekBar.getMax()));
        }
    }

    private void setTotalTime(double time) {
        if (totalTimeText == null) {
            return;
        }

        totalTimeText.setText(formatTime(time));
    }

    /**
     * Closes the speed, info, bookmark and subtitle panels and leaves the playlist panel as it is.
     */
    private void resetPanels(String button) {

        speedView = findViewById(IdRes.AQUA_TAG_SPEEDVIEW);
        if (speedView != null) {
            speedView.setVisibility(View.GONE);
        }

        if (infoView != null) {
            infoView.setVisibility(View.GONE);
        }

        if (bookMarkView != null) {
            bookMarkView.setVisibility(View.GONE);
        }

        if (subtitleSettingView != null) {
            subtitleSettingView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the repeat band, attaches the final-value listener, and copies the range bar's
     * current span into the ABRepeatControl in milliseconds. With thumbs at 0 and 1000 and a 90000
     * ms duration, the start is 0 and the end equals the duration, so the end is stored as 89000
     * and the lock bar keeps the full 1000 mark set above. Any other end moves the mark to end /
     * duration * 1000.
     */
    private void showRepeatUi(boolean repeatOn) {
        Log.i("AquaNMediaController", "showRepeatUI==" + repeatOn);
        if(bottomRepeatBand != null)
            bottomRepeatBand.setVisibility(VISIBLE);
        if(bottomProgressBand != null)
            bottomProgressBand.setVisibility(GONE);
        if(lockSeekBar != null)
            lockSeekBar.setSecondaryProgress(1000);
        Log.i("AquaNMediaController", "showRepeatUI=222222222=" + repeatOn);
        if (mediaPlayer == null) {
            return;
        }
        if(repeatRangeSeekBar == null)
            return;

        repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener(rangeFinalListener);
        double right = repeatRangeSeekBar.getSelectedMaxValue().doubleValue();
        double left = repeatRangeSeekBar.getSelectedMinValue().doubleValue();
        double minTime = (left * mediaPlayer.getDuration()) / 1000;
        double maxTime = (right * mediaPlayer.getDuration()) / 1000;

        String Stringmin = formatTime(minTime);
        String Stringmax = formatTime(maxTime);


        Log.i("AquaNMediaController", "valueChanged getDuration=" + mediaPlayer.getDuration());
        Log.i("AquaNMediaController", "valueChanged maxTime=" + maxTime);
        Log.i("AquaNMediaController", "AB  to Stringe min=" + Stringmin);
        Log.i("AquaNMediaController", "AB to Stringe max=" + Stringmax);

        if (abRepeatControl != null) {
            abRepeatControl.setABRepeatStartPosition(minTime);

            // When the end equals the duration exactly, it is stored one second earlier instead.
            if (mediaPlayer.getDuration() == maxTime) {
                abRepeatControl.setABRepeatEndPostion(maxTime - 1000.0);
            } else {
                abRepeatControl.setABRepeatEndPostion(maxTime);

                if (lockSeekBar != null) {
                    lockSeekBar.setSecondaryProgress((int) (maxTime / mediaPlayer.getDuration() * seekBar.getMax()));
                }
            }
        }

    }

    /**
     * Stores the start in the repeat control and then notifies the repeat listener.
     */
    private void setRepeatStart(double val) {

        if (abRepeatControl != null) {
            abRepeatControl.setABRepeatStartPosition(val);
        }

        if (repeatListener != null) {
            repeatListener.onSetRepeatStart();
        }
    }


    /**
     * Truncates to whole seconds and leaves out the hour field under one hour. For example, 65000
     * ms gives 01:05; 3725000 ms is 3725 s, or 62 minutes, and gives 01:02:05.
     */
    private String formatTime(double timeMs) {
        double seconds = timeMs / 1000.0;
        int totalMinutes = (int) (seconds / 60.0);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        int secs = (int) (seconds % 60.0);
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    /**
     * Runs when the user releases a range thumb while it is attached, which is only between
     * showRepeatUi and resetRepeatUi. It closes the live label overlay and, in repeat mode,
     * converts both thumb values to milliseconds and stores them. For example, 250 and 500 over
     * 120000 ms give 30000 and 60000.
     */
    RangeFinalValueListener rangeFinalListener = new RangeFinalValueListener() {
        @Override
        public void onFinalValue(final Number minValue, final Number maxValue) {
            Log.i("AquaNMediaController", "valueChanged minValue=" + minValue);
            Log.i("AquaNMediaController", "valueChanged maxValue=" + maxValue);

            repeatSeekView.setVisibility(View.GONE);

            setPlayButtonsVisible(true);
            Log.i("AquaNMediaController", "OnRangeSeekbarFinalValueListener getRepeatMode=" + getRepeatMode());
            if (getRepeatMode()) {
                if (mediaPlayer == null) {
                    return;
                }
                Log.i("AquaNMediaController", "OnRangeSeekbarFinalValueListener getDuration called");
                double minTime = (minValue.doubleValue() * mediaPlayer.getDuration()) / 1000;
                double maxTime = (maxValue.doubleValue() * mediaPlayer.getDuration()) / 1000;

                Log.i("AquaNMediaController", "valueChanged getDuration=" + mediaPlayer.getDuration());
                Log.i("AquaNMediaController", "valueChanged maxTime=" + maxTime);

                String Stringmin = formatTime(minTime);
                String Stringmax = formatTime(maxTime);
                Log.i("AquaNMediaController", "AB  to Stringe min=" + Stringmin);
                Log.i("AquaNMediaController", "AB to Stringe max=" + Stringmax);

                if (abRepeatControl != null) {

                    // If the new start is at or after the playhead, playback jumps to the start. A
                    // start behind the playhead leaves the position unchanged.
                    if (minTime >= mediaPlayer.getCurrentPosition()) {
                        seekTo2(minTime);
                    }
                    abRepeatControl.setABRepeatStartPosition(minTime);

                    if (mediaPlayer.getDuration() == maxTime) {
                        abRepeatControl.setABRepeatEndPostion(maxTime - 1000.0);
                    } else {
                        abRepeatControl.setABRepeatEndPostion(maxTime);

                        if (lockSeekBar != null) {
                            lockSeekBar.setSecondaryProgress((int) (maxTime / mediaPlayer.getDuration() * seekBar.getMax()));
                        }
                    }
                }
            }
        }
    };

    // info codes are the player's MEDIA_INFO_* values
    public void onMediaInfo(MediaPlayerControl mediaPlayer, final int info, final int extra) {
        Log.i("AquaNMediaController", "onInfo info=" + info + "         extra=" + extra);
        // Maps player state codes to UI state and ignores unknown codes. Some branches read the
        // parameter and others the mediaPlayer field, so both must be usable.
        switch (info) {
            // Starts polling, enables controls, and shows the duration and rate. It picks the
            // list-repeat icon for a playlist of more than one item and the single-item icon
            // otherwise.
            case AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED: {
                startProgressTimer();
                setEnabled(true);
                setTotalTime(mediaPlayer.getDuration());

                if (playbackRateText != null && playbackRateText instanceof TextView) {
                    playbackRateText.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
                }
                btnPlay.setSelected(true);
                if (mediaListRepeatButton != null && this.mediaPlayer.getMediaPlayerPlayList() != null && this.mediaPlayer.getMediaPlayerPlayList().size() > 1) {
                    ((ImageButton) mediaListRepeatButton).setImageResource(DrawableRes.aquan_selector_media_button_repeate);
                } else if (mediaListRepeatButton != null) {
                    ((ImageButton) mediaListRepeatButton).setImageResource(DrawableRes.aquan_selector_media_button_repeate_one);
                }
            }
            break;
            // A rate change updates the speed label only once the player is opened.
            case AquaNVideoView.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
                if (videoView != null && this.mediaPlayer != null && videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
                    if (speedText != null) {
                        speedText.setText(String.format("%.1fx", this.mediaPlayer.getPlaybackRate()));
                    }
                }
                break;
            case AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED:
            {
                // On close, polling stops and most controls are disabled, but play and the skip
                // buttons stay usable; onClick's play branch also accepts the closed state.
                stopProgressTimer();

                setEnabled(false);

                setViewEnabled(btnPlay, true);
                setViewEnabled(forwardButton, true);
                setViewEnabled(backwardButton, true);

                btnPlay.setSelected(false);

                Log.i("AquaNMediaController", "MEDIA_INFO_OPENSTATE_CLOSED");

            }
            break;
            case AquaNVideoView.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                setEnabled(false);
                break;
            case AquaNVideoView.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                setEnabled(true);
                break;
            // Without a running timer, for example while paused, the label would show an old time,
            // so it is refreshed once.
            case AquaNVideoView.MEDIA_INFO_BUFFERING_END:
                if (progressTimer == null) {
                    if (currentTimeText != null) {
                        currentTimeText.setText(formatTime(this.mediaPlayer.getCurrentPosition()));
                    }
                }
                break;
            case AquaNVideoView.MEDIA_INFO_PLAYLIST_ITEM_START:
                Log.i("AquaNMediaController", "MEDIA_INFO_PLAYLIST_ITEM_START");
                // A new playlist item ends A-B repeat and hides the subtitle button until PLAYING
                // reloads the subtitle data.
                setRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);
                if (btnSubtitle != null) {
                    btnSubtitle.setVisibility(View.INVISIBLE);
                }
                hidePopups();
                break;
            // Also reloads the subtitle tracks, which decides whether the subtitle button is
            // shown.
            case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PLAYING:
                setTotalTime(mediaPlayer.getDuration());
                startProgressTimer();
                if (playbackRateText != null && playbackRateText instanceof TextView) {
                    playbackRateText.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
                }
                setEnabled(true);
                btnPlay.setSelected(true);

                setSubtitleData(videoView);

                break;
            case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PAUSED:
            case AquaNVideoView.MEDIA_INFO_PLAYSTATE_STOPPED:
                stopProgressTimer();
                Log.i("AquaNMediaController", "MEDIA_INFO_PLAYSTATE_PAUSED or MEDIA_INFO_PLAYSTATE_STOPPED");
                btnPlay.setSelected(false);
                break;
            default:
                break;
        }
    }

    public boolean isBookMarkDisabled() {
        return bookMarkDisabled;
    }

    public boolean isPopupDisabled() {
        return popupDisabled;
    }

    public boolean isSpeedDisabled() {
        return speedDisabled;
    }

    public boolean isLockUiShown() {
        return lockLayout != null && lockLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPopupHidden() {

        return !isPopupShowing();
    }

    public boolean isSeekable() {
        return seekable;
    }

    /**
     * True when any side panel or the info overlay is visible, or while the seek bar is being
     * dragged. The lock overlay is not counted.
     */
    public boolean isPopupShowing() {
        boolean ret = false;

        if (speedView != null && speedView.getVisibility() == View.VISIBLE) {
            ret = true;
        } else if (infoView != null && infoView.getVisibility() == View.VISIBLE) {
            ret = true;
        } else if (bookMarkView != null && bookMarkView.getVisibility() == View.VISIBLE) {
            ret = true;
        } else if (subtitleSettingView != null && subtitleSettingView.getVisibility() == View.VISIBLE) {
            ret = true;
        } else if (playListView != null && playListView.getVisibility() == View.VISIBLE) {
            ret = true;
        }else if(tracking) {
            ret = true;
        }
        Log.i("AquaNMediaController", "isShowPopupView " + ret + " ret");
        return ret;
    }

    public boolean isRateSettingShown() {
        return showRateSetting;
    }

    /**
     * Only tests whether the spinner field has been set, not whether that view is still in the
     * current layout.
     */
    public boolean hasQualitySpinner() {
        Logger.debug("Park isSpinner 1");
        if (qualitySpinner == null) {
            Logger.debug("Park isSpinner 2");
            return false;

        } else {
            Logger.debug("Park isSpinner 3");
            return true;
        }
    }

    /**
     * Swaps to the lock layout, whose seek bar ignores touches, and reports the lock to
     * lockListener.
     */
    public void showLockUi() {
        Log.i("AquaNMediaController", "####lockUI call");
        if (unlockLayout != null) {
            unlockLayout.setVisibility(View.GONE);
        }
        if (lockLayout != null) {
            lockLayout.setVisibility(View.VISIBLE);
        }
        if (lockListener != null) {
            lockListener.onLock(true);
        }

    }


    public void hideController() {
        Logger.info("MediaController hide called");
        setVisibility(View.GONE);
    }

    /**
     * For each open panel, closes it, deselects its button and restores the play buttons. When
     * nothing is open, nothing changes. The info overlay is hidden directly, and its pending hide
     * message stays queued.
     */
    public void hidePopups() {
        if (playListView != null && playListView.getVisibility() == View.VISIBLE) {
            playListView.setVisibility(View.GONE);
            topBarLayout.setVisibility(View.VISIBLE);
            setPlayButtonsVisible(true);
            setViewSelected(btnPlayList, false);
        }
        if (isBookMarkShowing()) {
            hideBookMarkView();
            setPlayButtonsVisible(true);
            setViewSelected(bookMarkButton, false);
        }
        if (isSubtitleShowing()) {
            hideSubtitleView();
            setPlayButtonsVisible(true);
            setViewSelected(btnSubtitle, false);
        }
        if (isSpeedShowing()) {
            hideSpeedView();
            setPlayButtonsVisible(true);
            setViewSelected(btnSpeed, false);
        }

        if (speedView != null && speedView.getVisibility() == View.VISIBLE) {
            speedView.setVisibility(GONE);
        }

        if (infoView != null && infoView.getVisibility() == View.VISIBLE) {
            infoView.setVisibility(GONE);
        }
        if (bookMarkView != null && bookMarkView.getVisibility() == View.VISIBLE) {
            bookMarkView.setVisibility(GONE);
        }
    }

    /**
     * Resets the range bar to 0..1000 with the thumbs at min and max and a 40 dp bar;
     * setRepeatMode passes 0 and 1000 to select the whole media. The range bar must exist.
     */
    void initRepeatSeekBar(float min, float max) {
        Log.i("AquaNMediaController", "initRepeateProgress min=" + min + "     max=" + max);

        repeatRangeSeekBar.setBarColor(getResources().getColor(ColorRes.tealish_20))
                .setBarHighlightColor(getResources().getColor(ColorRes.repeate_seek_hightcolor)).setMinValue(0).setMaxValue(1000).setMinStartValue(min).setMaxStartValue(max)
                .setBarHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f,
                        getResources().getDisplayMetrics())).setLeftThumbDrawable(DrawableRes.start_progress_bar_off).setLeftThumbHighlightDrawable(DrawableRes.start_progress_bar_on)
                .setRightThumbDrawable(DrawableRes.end_progress_bar_off).setRightThumbHighlightDrawable(DrawableRes.end_progress_bar_on)
                .setProgressThumbColor(getResources().getColor(ColorRes.repeate_seek_thumb)).setDataType(CrystalRangeSeekbar.DATA_TYPE_INTEGER).apply();
    }

    /**
     * The playlist selection callback reaches the player through this getter.
     */
    protected MediaPlayerControl getMediaPlayerControl() {
        return mediaPlayer;
    }


    public ABRepeatControl getABRepeatControl() {
        return abRepeatControl;
    }

    /**
     * Returns milliseconds, while setBackFoward takes seconds.
     */
    public int getBackFoward() {
        return this.backwardMs;
    }

    public View getBtnUnlock() {
        return this.btnUnlock;
    }

    public int getFastFoward() {
        return this.fastForwardMs;
    }

    /**
     * Return loop state
     *
     * @return MediaController's loop state in true/false
     */
    public boolean getMediaListRepeat() {

        // Reads the playlist's own looping flag rather than mediaListRepeatOn, and reports false
        // when there is one item or no playlist.
        if (mediaPlayer != null && mediaPlayer.getMediaPlayerPlayList() != null && mediaPlayer.getMediaPlayerPlayList().size() > 1) {
            return mediaPlayer.getMediaPlayerPlayList().isLooping();
        }
        return false;
    }

    public View getMediaPlayListView() {
        return playListView;
    }

    public int getNavigationValue() {
        return this.navigationValue;
    }

    public RepeatListener getOnRepeatListener() {
        return this.repeatListener;
    }

    public View getPlaybackLayout() {
        return playbackRateLayout;
    }

    public boolean getRepeatMode() {
        return repeatMode;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public String getTitle() {
        if (fileNameText != null) {
            return fileNameText.getText().toString();
        }
        return "";
    }


    public void onControllerHidden() {
    }

    public void onControllerShown() {
    }


    public void onVideoDecoderChanged(AquaNVideoView videoView, boolean softwareDecoder) {
        Log.i("AquaNMediaController", "onVideoDecoderChanged=" + softwareDecoder);


    }

    private void refreshProgress() {

    }

    /**
     * Restores button states after the layout was re-inflated.
     */
    public void restoreState() {

        // Reapplies the state kept in fields to the views of a fresh inflation.
        if (toggleMode != -1) {
            setToggleImageButtonSet(toggleMode);
        }
        if (mediaListRepeatOn) {
            if (mediaListRepeatButton != null) {
                mediaListRepeatButton.setSelected(true);
            }
        }
        if (repeatMode) {
            if (abRepeatButton != null) {
                if (!abRepeatButton.isSelected()) {
                    abRepeatButton.setSelected(true);
                }
                // The repeat band is rebuilt after 200 ms on hideHandler. By then
                // setupRepeatSeekBar has cleared the range bar's final listener, and showRepeatUi
                // attaches it again.
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRepeatUi(true);
                    }
                }, 200);
            }
        }

        // Uses mediaPlayer without a null check, so restoreState needs a player to be set.
        if (mediaListRepeatButton != null && mediaPlayer.getMediaPlayerPlayList() != null && mediaPlayer.getMediaPlayerPlayList().size() > 1) {
            ((ImageButton) mediaListRepeatButton).setImageResource(DrawableRes.aquan_selector_media_button_repeate);
        } else if (mediaListRepeatButton != null) {
            ((ImageButton) mediaListRepeatButton).setImageResource(DrawableRes.aquan_selector_media_button_repeate_one);
        }
        // Puts the stored title into the new title view.
        setTitle(getPlayerTitle());
    }

    /**
     * Every seek made by this controller goes through here, so navigationValue controls all of
     * them.
     */
    public void seekTo2(double time) {
        if (getNavigationValue() == 1) {
            mediaPlayer.seekTo(time);
        } else {
            mediaPlayer.seekTo(time, 0, 0);
        }
    }

    /**
     * Passes the data to the list view without caching it here. The cache is filled only by the
     * list view's change callback.
     */
    public void setBookMarks(Map<Double, SubtitleEntry> bookmarkMap, ArrayList<Double> bookmarkTimes) {
        if (bookMarkListView != null) {
            bookMarkListView.setBookmarks(bookmarkMap, bookmarkTimes);
        }
    }

    /**
     * Bridges the control's repeat events to repeatListener only when a listener is already set,
     * so setOnRepeatListener must be called first. The bridge reads the field on each event, so a
     * listener set later still receives the calls.
     */
    public void setABRepeatControl(final ABRepeatControl _abRepeatControl) {
        abRepeatControl = _abRepeatControl;

        if (repeatListener != null) {

            abRepeatControl.setOnABRepeatListener(new AquaNVideoView.ABRepeatListener() {
                @Override
                public void onABRepeatStart2() {
                    if (repeatListener != null) {
                        repeatListener.onRepeatStart();
                    }
                }

                @Override
                public void onSetABRepeatEnd2() {
                    if (repeatListener != null) {
                        repeatListener.onSetRepeatEnd();
                    }
                }

                @Override
                public void onABRepeatEnd2() {
                    if (repeatListener != null) {
                        repeatListener.onRepeatEnd();
                    }
                }

                @Override
                public void onSetABRepeatStart2() {
                    if (repeatListener != null) {
                        repeatListener.onSetRepeatStart();
                    }
                }
            });
        }

    }

    /**
     * Adds this controller at full size to the view if it is a ViewGroup, or otherwise to its
     * parent. An AquaNVideoView anchor is also kept as videoView.
     */
    public final void setAnchorView(View view) {
        final ViewGroup parentVg;
        if(view instanceof ViewGroup)
            parentVg = (ViewGroup)view;
        else
            parentVg = (ViewGroup)view.getParent();


        if(view instanceof  AquaNVideoView)
            videoView = ((AquaNVideoView)view);

        parentVg.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Takes seconds: 15 stores 15000 ms and relabels the reverse term as 15.
     */
    public void setBackFoward(int backFoward) {
        backwardMs = backFoward;
        this.backwardMs = backFoward * 1000;

        TextView ReverseTerm = (TextView) findViewById(IdRes.AQUAN_SEEK_REV_TERM);
        if(ReverseTerm != null){
            ReverseTerm.setText(Integer.toString(backwardMs / 1000));
        }
    }

    /**
     * Moves the label and every bar to the given position in ms; for example, 30000 of 120000
     * gives 250 on the 1000 scale. The range bar copies the main bar's progress, so seekBar must
     * exist whenever the range bar does.
     */
    public void setCurrentTime(double time) {
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(time));
        }

        if (seekBar != null) {
            seekBar.setProgress((int) (time / mediaPlayer.getDuration() * seekBar.getMax()));
        }

        if (lockSeekBar != null) {
            lockSeekBar.setProgress((int) (time / mediaPlayer.getDuration() * lockSeekBar.getMax()));
        }
        if (repeatRangeSeekBar != null) {
            repeatRangeSeekBar.setProgress(seekBar.getProgress());
        }
    }

    public void setDisableBookMark(boolean disable) {
        if (disable) {
            bookMarkDisabled = false;
        }else{
            bookMarkDisabled = true;
        }
    }

    public void setDisablePopup(boolean disable) {
      popupDisabled = disable;
    }

    public void setDisableSpeed(boolean disable) {
        speedDisabled = disable;
    }

    /**
     * Also switches each control button, because disabling a parent view does not disable clicks
     * on its children.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        Log.i("AquaNMediaController", "setEnabled  : " + enable);

        setViewEnabled(backwardButton, enable);
        setViewEnabled(btnPlay, enable);
        setViewEnabled(forwardButton, enable);
        setViewEnabled(bookMarkButton, enable);
        setViewEnabled(btnPlayList, enable);
        setViewEnabled(mediaListRepeatButton, enable);
        setViewEnabled(abRepeatButton, enable);
        setViewEnabled(btnToggle, enable);
        setViewEnabled(btnSpeed, enable);
        setViewEnabled(popupButton, enable);
        setViewEnabled(lockUiButton, enable);
        setViewEnabled(btnUnlock, enable);


    }

    /**
     * Takes seconds: 30 stores 30000 ms and relabels the forward term as 30.
     */
    public void setFastFoward(int fastFoward) {
        fastForwardMs = fastFoward;
        this.fastForwardMs = fastFoward * 1000;

        TextView FastForwardTerm = (TextView) findViewById(IdRes.AQUAN_SEEK_FF_TERM);
        if(FastForwardTerm != null){
            FastForwardTerm.setText(Integer.toString(fastForwardMs / 1000));
        }
    }

    /**
     * -1 reapplies the last layout, and any other value is also remembered for later. The method
     * re-inflates, resyncs the bars and asks the video view to recalculate its layout, so
     * mediaPlayer and videoView must both be set.
     */
    public void setLayoutChange(int orientation) {
        Log.i("AquaNMediaController", "setLayoutChange=" + orientation);
        if(orientation == -1)
            orientation = lastLayoutMode;
        else
            lastLayoutMode = orientation;
        switch(orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                Log.i("AquaNMediaController", "setLayoutChange setViewLandscapeMode ");
                setViewLandscapeMode();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                Log.i("AquaNMediaController", "setLayoutChange setViewPortraitMode ");
                setViewPortraitMode();
                break;
            default:
                Log.i("AquaNMediaController", "setLayoutChange setViewLandscapeMode ");
                setViewLandscapeMode();
        }
        setCurrentTime(mediaPlayer.getCurrentPosition());
        videoView.recalcLayout();

    }
    public void setLockScreenOrientation(boolean lock){
        PlayerUtils.lockOrientation(getContext(), lock);
    }

    /**
     * Without a repeat button, nothing is stored. With no playlist or only one item,
     * repeatListener receives onRepeatModeInit or onRepeatModeRelease; larger playlists get no
     * callback here, and onClick passes the state to the player itself.
     */
    public void setMediaListRepeat(boolean on) {
        if (mediaListRepeatButton == null) {
            return;
        }
        mediaListRepeatOn = on;
        if (on) {
            mediaListRepeatButton.setSelected(true);

        } else {
            mediaListRepeatButton.setSelected(false);
        }
        if(mediaPlayer != null){
            if(mediaPlayer.getMediaPlayerPlayList() == null ||
                    (mediaPlayer.getMediaPlayerPlayList() != null && mediaPlayer.getMediaPlayerPlayList().size() <= 1)){
                if(repeatListener != null) {
                    if (on) {
                        Logger.debug("Park setMediaListRepeat true");
                        repeatListener.onRepeatModeInit();
                    } else {
                        Logger.debug("Park setMediaListRepeat false");
                        repeatListener.onRepeatModeRelease();
                    }
                }
            }
        }
    }

    /**
     * An AquaNVideoView player also becomes videoView and loads its subtitle tracks right away.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        if(mediaPlayer instanceof  AquaNVideoView)
           videoView = ((AquaNVideoView)mediaPlayer);
        if (mediaPlayer instanceof AquaNVideoView) {
            setSubtitleData((AquaNVideoView) mediaPlayer);
        }
    }

    public void setNativePlayer(boolean isNative) {
        this.nativePlayer = isNative;
    }

    public void setNavigationValue(int value) {
        this.navigationValue = value;
    }

    public void setOnBookMarkListener(BookMarkListener bookMarkListener) {
        this.bookMarkListener = bookMarkListener;
        if (bookMarkListView != null && bookMarkListener != null) {
            bookMarkListView.setOnBookMarkListener(bookMarkListener);
        }
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    void setOnLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    public void setOnPopupStartListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    public void setOnQualityListener(QualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    public void setOnRepeatListener(RepeatListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    public void setOnlineCheckListner(Playable onlineChecker) {
        this.onlineChecker = onlineChecker;
    }

    public void setRepeatMode(int mode) {

        // REPEAT_MODE_OPEN enters A-B repeat with both thumbs at the full 0 to 1000 span.
        // REPEAT_MODE_CLOSE leaves it.
        // Any other value changes nothing.
        if (mode == AquaNVideoView.REPEAT_MODE_OPEN) {

            // The thumbs span everything at first, so showRepeatUi reports 0 as the start and,
            // through the one-second pull-back, the duration minus 1000 as the end.
            initRepeatSeekBar(0,1000);
            if(abRepeatControl != null) {
                abRepeatControl.setABRepeatMode(AquaNVideoView.REPEAT_MODE_OPEN);
                setRepeatStart(abRepeatControl.getABRepeatStartPosition());
            }

            // Uses abRepeatButton without a check, so the current layout must contain it.
            if (!abRepeatButton.isSelected()) {
                abRepeatButton.setSelected(true);
            }
            showRepeatUi(false);
            repeatMode = true;
        } else if (mode == AquaNVideoView.REPEAT_MODE_CLOSE) {

            if (abRepeatButton.isSelected()) {
                abRepeatButton.setSelected(false);
            }
            resetRepeatUi();

            if(abRepeatControl != null)
                abRepeatControl.setABRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);
            // Clears the lock bar's end mark and fires onSetRepeatEnd; it needs a player for the
            // duration.
            setEndRepeatPosition(0);
            repeatMode = false;

        }

    }

    public void setScreenRotation(int rotation) {
        this.screenRotation = rotation;
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public void setShowPlaybackRateSettingView(boolean showPlaybackSetting) {
        if (playbackRateLayout == null) {
            return;
        }

        if (showPlaybackSetting) {
            playbackRateLayout.setVisibility(View.VISIBLE);
        } else {
            playbackRateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag; it takes effect at the next initViews.
     */
    public void setShowRateSettingView(boolean show) {
        showRateSetting = show;

    }

    CustomFontTextView customTitleText = null;
    boolean qualityLoaded = false;
    /**
     * Index of the quality shown in the spinner. It is kept across re-inflation so
     * updateQualitySpinner can select it again.
     */
    int selectedQualityIndex = 0;
    ArrayList<String> qualityNames = null;
    PopupWindow popupWindow = null;
    ListView qualityListView = null;
    QualityAdapter qualityAdapter = null;
    View qualityHolderView = null;
    Spinner qualitySpinner = null;

    /**
     * Category whose options fill the spinner. updateQualitySpinner shows the spinner only while
     * this category is enabled.
     */
    Category currentQuality = null;

    /**
     * Does nothing until updateQualitySpinner has found both views. It builds a new adapter on
     * each call, then selects pos.
     */
    public void setQualityItems(Category category, final int pos) {

        Logger.debug("Park setQualitySpinnerItems 1" + "  pos  " + pos);
        if (qualitySelectorView == null || qualitySpinner == null) {
            return;
        }
        this.currentQuality = category;
        this.selectedQualityIndex = pos;
        qualityAdapter = new QualityAdapter(getContext(), this.currentQuality.getOptions());

        qualitySpinner.setAdapter(qualityAdapter);

        qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Logger.info("setQualityPlay onItemSelected pos=" + pos + "   selected");
                // The equality test stops the setSelection call below, and the spinner's initial
                // selection callback, from reporting the current index again.
                if (selectedQualityIndex != pos) {
                    selectedQualityIndex = pos;

                    if (qualityListener != null && currentQuality != null) {
                        qualityListener.onQualitySelected(currentQuality, selectedQualityIndex);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        qualitySpinner.setSelection(selectedQualityIndex);

    }
    /**
     * Hides the central play row while a panel or overlay covers it. The layout must contain that
     * row.
     */
    void setPlayButtonsVisible(boolean en) {
        View vg = findViewById(IdRes.AQUAN_PLAY_BUTTON_LAYOUT);
        if (en) {
            vg.setVisibility(View.VISIBLE);
        } else {
            vg.setVisibility(View.GONE);
        }
    }

    View qualitySelectorView;

    /**
     * Refreshes the view references first so the current layout is used. A category is loaded only
     * when the spinner is made visible.
     */
    public void setQualitySpinnerVisibility(int visibility, Category category, int pos) {
        Logger.debug("Park setQualitySpinnerVisibility 1");
        updateQualitySpinner();
        if (qualitySelectorView == null || qualitySpinner == null) {
            return;

        }

        Logger.debug("Park setQualitySpinnerVisibility 2");
        qualitySelectorView.setVisibility(visibility);
        qualitySpinner.setVisibility(visibility);
        if(visibility == VISIBLE && category != null) {
            Logger.debug("Park setQualitySpinnerVisibility 3");
            setQualityItems(category, pos);
        }
    }

    /**
     * Looks the views up again on every path. With no earlier spinner they start invisible.
     * Otherwise they are shown and filled while currentQuality is enabled, and set to GONE when it
     * is not.
     */
    public void updateQualitySpinner(){

        Logger.debug("Park setQualityspinner 1");
         if(!hasQualitySpinner()) {
             Logger.debug("Park setQualityspinner 2");
             qualitySelectorView = findViewById(IdRes.AQUAN_QUALITY_SELECTOR);
             qualitySpinner = (Spinner) findViewById(IdRes.AQUAN_QUALITY_SPINNER);
             if (qualitySelectorView != null && qualitySpinner != null) {
                 qualitySelectorView.setVisibility(View.INVISIBLE);
                 qualitySpinner.setVisibility(View.INVISIBLE);

             }

         }
         else{
             if(currentQuality != null && currentQuality.isEnabled()) {
                 Logger.debug("Park setQualityspinner 3");
                 qualitySelectorView = findViewById(IdRes.AQUAN_QUALITY_SELECTOR);
                 qualitySpinner = (Spinner) findViewById(IdRes.AQUAN_QUALITY_SPINNER);
                 if (qualitySelectorView != null && qualitySpinner != null) {
                     qualitySelectorView.setVisibility(View.VISIBLE);
                     qualitySpinner.setVisibility(View.VISIBLE);
                 }
                 setQualityItems(currentQuality, selectedQualityIndex);
             }
             else{

                 Logger.debug("Park setQualityspinner 4");
                 qualitySelectorView = findViewById(IdRes.AQUAN_QUALITY_SELECTOR);
                 qualitySpinner = (Spinner) findViewById(IdRes.AQUAN_QUALITY_SPINNER);
                 if (qualitySelectorView != null && qualitySpinner != null) {
                     qualitySelectorView.setVisibility(View.INVISIBLE);
                     qualitySpinner.setVisibility(View.INVISIBLE);
                     qualitySelectorView.setVisibility(View.GONE);
                     qualitySpinner.setVisibility(View.GONE);
                 }


             }
         }

    }



    /**
     * A null player returns at once and leaves the button as it is. Otherwise the button is
     * visible only when the player lists at least one subtitle track.
     */
    public void setSubtitleData(AquaNVideoView player) {
        if (player == null) {
            return;
        }
        if (subtitleListView != null) {
            subtitleListView.setVideoview(player);
        }

        if (btnSubtitle != null) {
            ArrayList<TrackInfo> subtitleTrackArray = player.getSubtitleTrackInfos();
            if (subtitleTrackArray != null) {
                if (subtitleTrackArray.size() > 0) {   // if file include subtitle
                    btnSubtitle.setVisibility(View.VISIBLE);
                } else {
                    btnSubtitle.setVisibility(View.INVISIBLE);
                }
            }else{
                btnSubtitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        playerTitle = title;
        if (fileNameText != null) {
            fileNameText.setText(title);
        }
    }

    /**
     * Picks the icon from the toggleMode field, not from the argument, so toggleMode must be set
     * first, as setToggleMode does. Other modes keep the current icon.
     */
    void setToggleImageButtonSet(int mode) {
        if (btnToggle != null) {
            if (toggleMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FIT) {
                ((ImageButton) btnToggle).setImageResource(DrawableRes.icon_screen_mode_fit_off);
            } else if (toggleMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FILL) {
                ((ImageButton) btnToggle).setImageResource(DrawableRes.icon_screen_mode_vertical_off);
            } else if (toggleMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
                ((ImageButton) btnToggle).setImageResource(DrawableRes.icon_screen_mode_horizontal_off);
            }

        }
    }

    public void setToggleMode(int mode) {
        toggleMode = mode;
        setToggleImageButtonSet(mode);
    }

    /**
     * Does the same as tapping the lock button.
     */
    public void lockWithHint() {
        showLockUi();
        showLockOverlay(lockUiButton, getResources().getString(StringRes.aquan_media_lock_title),
                getResources().getString(StringRes.aquan_media_lock_on));
    }

    /**
     * Sets up the range bar on a 0 to 1000 scale and installs its touch, change and progress
     * listeners. In repeat mode after re-inflation it moves the thumbs to the control's positions;
     * for example, start 30000 and end 60000 of 120000 ms give 250 and 500.
     */
    public void setupRepeatSeekBar() {
        Log.i("AquaNMediaController", "setRepeateProgressBar height=" + getResources().getDimensionPixelSize(DimenRes.aquan_media_cotroller_repeat_seekbar_height));
        if (repeatRangeSeekBar == null)
            return;
        repeatRangeSeekBar.setBarColor(getResources().getColor(ColorRes.tealish_20))
                .setBarHighlightColor(getResources().getColor(ColorRes.repeate_seek_hightcolor)).setMinValue(0).setMaxValue(1000).setMinStartValue(0.0f).setMaxStartValue(1000.0f).setBarHeight(getResources()
                .getDimensionPixelSize(DimenRes.aquan_media_cotroller_repeat_seekbar_height))
                .setLeftThumbDrawable(DrawableRes.start_progress_bar_off).setLeftThumbHighlightDrawable(DrawableRes.start_progress_bar_on)
                .setRightThumbDrawable(DrawableRes.end_progress_bar_off).setRightThumbHighlightDrawable(DrawableRes.end_progress_bar_on)
                .setProgressThumbColor(getResources().getColor(ColorRes.repeate_seek_thumb)).setDataType(CrystalRangeSeekbar.DATA_TYPE_INTEGER).apply();

        if (getRepeatMode()) {
            // Runs only when the control and player are set and no final listener is attached yet.
            if (abRepeatControl != null && mediaPlayer != null && repeatRangeSeekBar.getOnRangeSeekbarFinalValueListener() == null) {
                repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener(rangeFinalListener);

                double startPosition = abRepeatControl.getABRepeatStartPosition();
                double endPosition = abRepeatControl.getABRepeatEndPosition();
                repeatRangeSeekBar.setMaxStartValue((float) (endPosition / mediaPlayer.getDuration()) * 1000.0f);
                repeatRangeSeekBar.setMinStartValue((float) (startPosition / mediaPlayer.getDuration()) * 1000.0f);
            }
            repeatRangeSeekBar.apply();
        }

        repeatRangeSeekBar.setOnProgressChanged(new RangeProgressListener() {

            // Drag of the progress thumb: shows the position under the thumb and the distance from
            // where the drag began, both from ms. For example, 250 to 300 over 120000 ms shows
            // 36000 and a 6000 ms offset. The outer listener receives onProgressChanged with the
            // main bar's progress.
            @Override
            public void onProgress(double current) {
                Log.i("AquaNMediaController", "onProgress progress=" + current);
                Log.i("AquaNMediaController", "onProgress start progress=" + startProgress);
                double minTime = ((startProgress.doubleValue() * mediaPlayer.getDuration()) / 1000);
                double maxTime = (current * mediaPlayer.getDuration()) / 1000;
                double seekTime = (current * mediaPlayer.getDuration()) / 1000;
                PlayerUtils.formatDuration(minTime);
                String progressTime = PlayerUtils.formatTimeWithSign(maxTime - minTime);
                String endTime = PlayerUtils.formatDuration(seekTime);
                hidePopups();
                repeatStartText.setText(endTime);
                repeatMoveText.setText(progressTime);
                repeatRangeSeekBar.setProgressInternal(current);
                if(seekBarListener != null){
                    seekBarListener.onProgressChanged(seekBar,seekBar.getProgress(),false);
                }
            }

            // Seeks to the release point (for example, 500 over 120000 ms seeks to 60000), closes
            // the overlay, and ends the outer tracking that began at the touch.
            @Override
            public void onProgressStop(double current) {
                Log.i("AquaNMediaController", "onProgress onProgressStop=" + current);
                double seekTime = (current * mediaPlayer.getDuration()) / 1000;
                seekTo2(seekTime);
                repeatSeekView.setVisibility(View.GONE);
                setPlayButtonsVisible(true);

                if(seekBarListener != null){
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        repeatRangeSeekBar.setOnRangeSeekbarChangeListener(new RangeChangeListener() {

            // Drag of an edge thumb: while the overlay is shown, it displays the dragged thumb's
            // time and its offset from the value at touch. It uses the same conversion as the
            // progress labels.
            @Override
            public void onRangeChanged(final Number minValue, final Number maxValue) {
                Log.i("AquaNMediaController", "valueChanged minValue=" + minValue);
                Log.i("AquaNMediaController", "valueChanged maxValue=" + maxValue);
                Log.i("AquaNMediaController", "RepeatSeek getVisibility111=" + repeatSeekView.getVisibility());
                if (repeatSeekView.getVisibility() == View.VISIBLE) {

                    double minTime = startProgress.doubleValue();
                    Log.i("AquaNMediaController", "TouchThumb start=" + minTime);
                    double maxTime = 0.0;

                    if (thumbIndex == REPEATE_THUMB_MIN) {
                        maxTime = minValue.doubleValue();
                        Log.i("AquaNMediaController", "TouchThumb thumbValue=" + minValue + "       REPEATE_THUMB_MIN");
                    } else if (thumbIndex == REPEATE_THUMB_MAX) {
                        maxTime = maxValue.doubleValue();
                        Log.i("AquaNMediaController", "TouchThumb thumbValue=" + maxValue + "       REPEATE_THUMB_MAX");
                    }

                    Log.i("AquaNMediaController", "OnRangeSeekbarChangeListener getDuration called");
                    double mStartTimeMS = (minTime * mediaPlayer.getDuration()) / 1000;
                    double mEndTimeMS = (maxTime * mediaPlayer.getDuration()) / 1000;

                    String curTime = PlayerUtils.formatDuration(mEndTimeMS);
                    String totTime = PlayerUtils.formatTimeWithSign(mEndTimeMS - mStartTimeMS);
                    hidePopups();
                    repeatStartText.setText(curTime);
                    repeatMoveText.setText(totTime);

                }

            }
        });

        // Clears the final-value listener. In repeat mode, restoreState reattaches it through
        // showRepeatUi after 200 ms.
        repeatRangeSeekBar.setOnRangeSeekbarFinalValueListener(null);

        repeatRangeSeekBar.setOnSeekBarThumbTouchListener(new RangeThumbTouchListener() {

            // Index 0 is the start thumb, 1 the end thumb, and 2 the progress thumb; only the
            // progress thumb starts outer seek tracking. Any touch records the start value and
            // opens the live overlay in place of the play buttons.
            @Override
            public void onThumbTouch(int index, Number thumbValue) {
                if (index == 0) {
                    thumbIndex = REPEATE_THUMB_MIN;
                    Log.i("AquaNMediaController", "TouchThumb thumbValue=" + thumbValue + "       REPEATE_THUMB_MIN");
                } else if (index == 1) {
                    thumbIndex = REPEATE_THUMB_MAX;
                    Log.i("AquaNMediaController", "TouchThumb thumbValue=" + thumbValue + "       REPEATE_THUMB_MAX");
                }
                if (index == 2) {
                    Log.i("AquaNMediaController", "TouchThumb thumbValue=" + thumbValue + "       REPEATE_THUMB_PROGRESS");
                    thumbIndex = REPEATE_THUMB_PROGRESS;
                    if(seekBarListener != null){
                        seekBarListener.onStartTrackingTouch(seekBar);
                    }
                }

                startProgress = thumbValue;
                repeatSeekView.setVisibility(View.VISIBLE);
                setPlayButtonsVisible(false);
            }
        });

    }

    /**
     * Closes any open panels first so the message is not shown on top of them, then resolves the
     * resource ids to strings.
     */
    public void showPopupMessage(View button, int title, int detail) {
        if (isPopupShowing()) {
            hidePopups();
        }

        showInfoOverlay(button, getResources().getString(title), getResources().getString(detail));
    }

    public void setViewSelected(View v, boolean en) {
        if (v == null)
            return;
        if (en) {
            v.setSelected(true);
        } else {
            v.setSelected(false);
        }
    }

    /**
     * Replaces any overlay still showing and cancels its timer, fills the title and detail, and
     * schedules the hide for one second later. A null or empty title hides the title line.
     * removeCallbacksAndMessages also drops any seek-effect or repeat runnables still waiting on
     * hideHandler.
     */
    public void showInfoOverlay(View button, String title, String info) {
        if (infoView != null) {
            if (shownInfoView != null) {
                clearPendingHide();
                hideHandler.removeCallbacksAndMessages(null);
            }

            setPlayButtonsVisible(false);

            TextView infoTitle = (TextView) infoView.findViewById(IdRes.AQUAN_TAG_INFO_TITLE);
            TextView infoDetail = (TextView) infoView.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL);

            if (infoTitle != null) {
                if (title == null || title.length() == 0) {

                    infoTitle.setVisibility(View.GONE);

                } else {
                    infoTitle.setVisibility(View.VISIBLE);
                    infoTitle.setText(title);

                }
            }

            infoDetail.setText(info);

            infoView.setVisibility(View.VISIBLE);
            shownInfoView = infoView;
            pendingHideView = button;
            hideHandler.sendEmptyMessageDelayed(0, 1000);

        }
    }

    /**
     * Same flow on the lock layout's overlay. An empty title hides the title line, but a non-empty
     * title does not make it visible again.
     */
    public void showLockOverlay(View button, String title, String info) {
        if (infoViewLock != null) {
            if (shownInfoView != null) {
                clearPendingHide();
                hideHandler.removeCallbacksAndMessages(null);
            }

            setPlayButtonsVisible(false);

            TextView infoTitle = (TextView) infoViewLock.findViewById(IdRes.AQUAN_TAG_INFO_TITLE);
            TextView infoDetail = (TextView) infoViewLock.findViewById(IdRes.AQUAN_TAG_INFO_DETAIL);

            if (infoTitle != null) {
                if (title == null || title.length() == 0) {

                    infoTitle.setVisibility(View.GONE);

                } else {
                    infoTitle.setText(title);

                }
            }

            infoDetail.setText(info);

            infoViewLock.setVisibility(View.VISIBLE);
            shownInfoView = infoViewLock;
            pendingHideView = button;
            hideHandler.sendEmptyMessageDelayed(0, 1000);

        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any running timer, then posts a position refresh to the main handler every 100 ms
     * starting now. The TimerTask runs on the Timer's own thread, which is why it posts instead of
     * touching views. Without a main seek bar, no timer starts.
     */
    public void startProgressTimer() {

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (seekBar == null){
            return;
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshProgress();
                        setCurrentTime(mediaPlayer.getCurrentPosition());
                    }
                });
            }
        }, 0, 100);
    }

    public void stopProgressTimer() {

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Does the same as tapping the unlock button.
     */
    public void unlockAndShow() {
        showUnlockUi();
        show();
        showPopupMessage(btnUnlock, StringRes.aquan_media_lock_title, StringRes.aquan_media_lock_off);
    }

    public void showUnlockUi() {
        Log.i("AquaNMediaController", "####unlockUI call");
        if (unlockLayout != null)
            unlockLayout.setVisibility(View.VISIBLE);
        if (lockLayout != null)
            lockLayout.setVisibility(View.GONE);
        if (lockListener != null) {
            lockListener.onLock(false);
        }
    }

    /**
     * Only logs; dispatch is unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("AquaNMediaController", "dispatchKeyEvent : " + event);

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.i("AquaNMediaController", "dispatchKeyEvent : keycodeback");
        }

        Log.i("AquaNMediaController", "dispatchKeyEvent : " + event.getAction());

        return super.dispatchKeyEvent(event);
    }

    /**
     * BACK closes one panel per press, checking the playlist first, then bookmarks, then speed,
     * then anything else open, and consumes the key. With nothing open, and for other keys, the
     * default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("AquaNMediaController","Controller onKeyDown==>"+event);
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (playListView != null && playListView.getVisibility() == View.VISIBLE) {
                    playListView.setVisibility(View.GONE);
                    topBarLayout.setVisibility(View.VISIBLE);

                    setPlayButtonsVisible(true);
                    setViewSelected(btnPlayList,false);
                    return true;
                }
                if(isBookMarkShowing()){
                    hideBookMarkView();
                    setPlayButtonsVisible(true);
                    setViewSelected(bookMarkButton,false);
                    return true;
                }
                if(isSpeedShowing()){
                    hideSpeedView();
                    setPlayButtonsVisible(true);
                    setViewSelected(btnSpeed,false);
                    return true;
                }
                if(isPopupShowing()){
                    hidePopups();
                    return true;
                }
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Dispatches by view id. Every branch runs after the player's position is read, so a player
     * must be set before any click.
     */
    @Override
    public void onClick(View v) {
        Log.i("AquaNMediaController", "onClick====" + v.toString());
        double position = mediaPlayer.getCurrentPosition();
        if ((v.getId() == IdRes.AQUAN_TAG_BTN_UNLOCK)) {
            showUnlockUi();
            show();
            showPopupMessage(btnUnlock, StringRes.aquan_media_lock_title, StringRes.aquan_media_lock_off);
        } else if ((v.getId() == IdRes.AQUAN_TAG_BTN_LOCK_UI)) {

            showLockUi();
            showLockOverlay(lockUiButton, getResources().getString(StringRes.aquan_media_lock_title),
                    getResources().getString(StringRes.aquan_media_lock_on));
        } else if ((v.getId() == IdRes.AQUAN_TAG_BTN_BACKWARD) || (v.getId() == IdRes.AQUAN_SEEK_REV_TERM)) {

            seekReverseEffect.setVisibility(View.VISIBLE);
            seekForwardEffect.setVisibility(View.INVISIBLE);
            // Clamps at 0: at 4000 ms with a 10000 ms step, it seeks to 0.
            if (position - backwardMs >= 0)
                seekTo2(mediaPlayer.getCurrentPosition() - backwardMs);
            else
                seekTo2(0.0);
            // The skip effect stays visible for one second.
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekReverseEffect.setVisibility(View.INVISIBLE);

                }
            }, 1000);

            if(videoView != null){
                videoView.updateHideUITime();
            }
        } else if ((v.getId() == IdRes.AQUAN_TAG_BTN_FORWARD) || (v.getId() == IdRes.AQUAN_SEEK_FF_TERM)) {

            seekForwardEffect.setVisibility(View.VISIBLE);
            seekReverseEffect.setVisibility(View.INVISIBLE);
            // Clamps at the end: at 115000 of 120000 ms, a 10000 ms step seeks to 120000.
            if (position + fastForwardMs > mediaPlayer.getDuration()) {
                seekTo2(mediaPlayer.getDuration());
            } else {
                seekTo2(mediaPlayer.getCurrentPosition() + fastForwardMs);
            }

            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekForwardEffect.setVisibility(View.INVISIBLE);


                }
            }, 1000);
            if(videoView != null){
                videoView.updateHideUITime();
            }

        } else if ((v.getId() == IdRes.AQUAN_TAG_BTN_PLAY) || (v.getId() == IdRes.AQUAN_TAG_BTN_PLAY2)) {

            Logger.debug("Park On Play BTN");
            // Pause and start act only when the open state is OPENED or CLOSED. Without a
            // videoView, a playing player is not paused.
            if (mediaPlayer.isPlaying()) {
                Logger.debug("Park On Play BTN  1");

                if (videoView != null) {
                    Logger.debug("Park On Play BTN  1-1");
                    Logger.debug("Park OpenState what : " + videoView.getOpenState());
                    if (videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED
                            || videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED) {
                        Logger.debug("Park On Play BTN  1-2");
                        mediaPlayer.pause();
                    }
                    Logger.debug("Park On Play BTN  1-3");
                }
            } else {
                Logger.debug("Park On Play BTN 2");
                if (videoView != null && (videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED || videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED)) {

                    // An online checker that is not ready blocks the start.
                    if (onlineChecker != null) {
                        Log.i("AquaNMediaController", "onClick====onlinechecker not null");
                        if (!onlineChecker.isReady()) {
                            return;
                        }
                        mediaPlayer.start();

                    } else {
                        Log.i("AquaNMediaController", "onClick====onlinechecker null");
                        mediaPlayer.start();
                    }
                }
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_BOOKMARK) {
            if (isBookMarkDisabled()) {
                //popup disable msg
                showPopupMessage(bookMarkButton, StringRes.aquan_media_bookmark_title, StringRes.aquan_media_disable_msg);
            } else {
                if (!isBookMarkShowing()) {
                    if (isPopupShowing()) {
                        hidePopups();
                    }

                    setPlayButtonsVisible(false);

                    setViewSelected(bookMarkButton, true);

                    showBookMarkView();
                } else {
                    setPlayButtonsVisible(true);

                    setViewSelected(bookMarkButton, false);
                    hideBookMarkView();
                }
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_PLAY_LIST) {
            Log.i("AquaNMediaController", "PlayList Count=" + playListView.getCount());
            // The playlist panel opens only for more than one item.
            if (mediaPlayer != null && mediaPlayer.getMediaPlayerPlayList() != null && mediaPlayer.getMediaPlayerPlayList().size() > 1) {
                if (!isPlayListShowing()) {
                    if (isPopupShowing()) {
                        hidePopups();
                    }

                    setPlayButtonsVisible(false);

                    setViewSelected(btnPlayList, true);

                    showPlayList();
                    Log.i("AquaNMediaController", "ShowPlayListView End");

                } else {
                    setPlayButtonsVisible(true);

                    setViewSelected(btnPlayList, false);
                    hidePlayList();
                }
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_MEDIA_LIST_REPEAT) {
            // Flips the state, shows a one-second notice, and passes the new state to the player.
            if (mediaListRepeatButton.isSelected()) {
                setMediaListRepeat(false);
                showPopupMessage(null, StringRes.aquan_media_repeat_title, StringRes.aquan_media_repeat_off);
            } else {
                showPopupMessage(null, StringRes.aquan_media_repeat_title, StringRes.aquan_media_repeat_on);
                setMediaListRepeat(true);
            }
            mediaPlayer.setMediaListRepeat(mediaListRepeatButton.isSelected());
        }else if ((v.getId() == IdRes.AQUAN_TAG_BTN_ABREPEAT)) {
            // Without a repeat control the button does nothing, and it is governed by the popup
            // disable switch.
            if (abRepeatControl == null) {
                return;
            }
            if (isPopupDisabled()) {
                showPopupMessage(abRepeatButton, StringRes.aquan_media_ABRepeate_title, StringRes.aquan_media_disable_msg);
            } else {

                if (abRepeatControl.isABRepeatMode() == false) {
                    setRepeatMode(AquaNVideoView.REPEAT_MODE_OPEN);

                } else {
                    setRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);
                }

            }
        }else if ((v.getId() == IdRes.AQUAN_TAG_BTN_TOGGLE)) {

            // Cycles the scaling mode, calls RestoreScale on an AquaNVideoExtView, then announces
            // the new mode.
            if (videoView != null) {
                videoView.toggleScreen();
                if (videoView instanceof AquaNVideoExtView) {
                    ((AquaNVideoExtView) videoView).RestoreScale();
                }

                showAspectMode();
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_SUBTITLE) {
            // With no subtitle tracks, the button does nothing.
            ArrayList<TrackInfo> subtitleTrackArray = videoView.getSubtitleTrackInfos();
            if (subtitleTrackArray == null || subtitleTrackArray.size() == 0) {

                return;
            }

            if (!isSubtitleShowing()) {
                if (isPopupShowing()) {
                    hidePopups();
                }
                setSubtitleData(videoView);
                setPlayButtonsVisible(false);

                setViewSelected(btnSubtitle, true);

                showSubtitleView();
            } else {
                setPlayButtonsVisible(true);

                setViewSelected(btnSubtitle, false);
                hideSubtitleView();
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_SPEED) {

            // With native playback below Android 7.0 (API 24), the speed button is ignored.
            if (nativePlayer && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }

            if (isSpeedDisabled()) {
                //popup disable msg
                showPopupMessage(btnSpeed, StringRes.aquan_media_speed_title, StringRes.aquan_media_disable_msg);
            } else {
                if (!isSpeedShowing()) {
                    if (isPopupShowing()) {
                        hidePopups();
                    }

                    setPlayButtonsVisible(false);

                    setViewSelected(btnSpeed, true);
                    playbackRateText.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
                    showSpeedView();
                } else {
                    setPlayButtonsVisible(true);

                    setViewSelected(btnSpeed, false);
                    hideSpeedView();
                }
            }

        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_POPUP) {

            if (isPopupDisabled()) {
                //popup disable msg
                showPopupMessage(popupButton, StringRes.aquan_media_popup_title, StringRes.aquan_media_disable_msg);
            } else if (!isPopupDisabled() && popupListener != null) {
                popupListener.onPopupRequested();
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_CLOSE) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS) {
            if (mediaPlayer != null) {
                // Rounds to one decimal through a US-locale string so a comma decimal separator
                // cannot break parseFloat, then steps by 0.1 and applies the new rate only within
                // 0.5 to 2.0. For example, 1.04 becomes 1.0 and then 1.1.
                float rate = Float.parseFloat(String.format(Locale.US, "%.1f", mediaPlayer.getPlaybackRate()));
                rate += 0.1f;
                if (rate <= 2f) {
                    mediaPlayer.setPlaybackRate(rate);
                    playbackRateText.setText(String.format("%.1fx", rate));
                }
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS) {
            if (mediaPlayer != null) {
                float rate = Float.parseFloat(String.format(Locale.US, "%.1f", mediaPlayer.getPlaybackRate()));
                rate -= 0.1f;
                if (rate >= 0.5f) {
                    mediaPlayer.setPlaybackRate(rate);
                    playbackRateText.setText(String.format("%.1fx", rate));
                }
            }
        } else if (v.getId() == IdRes.AQUA_TAG_BTN_ADD_BOOKMARK) {
            if (mediaPlayer != null) {
                bookMarkListView.addBookmark(mediaPlayer.getCurrentPosition());
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_TEXT_PLAYBACKRATE) {
            // Tapping the rate label resets the rate to normal speed.
            if (mediaPlayer != null) {
                mediaPlayer.setPlaybackRate(1.0);
                playbackRateText.setText(String.format("%.1fx", 1.0));
            }
        } else if (v.getId() == IdRes.AQUAN_TAG_SCREEN_ROTATION) {

            // When screenRotation is 0, the button is disabled.
            if (getScreenRotation() == 0)
                return;
            int orien = PlayerUtils.getScreenOrientation(getContext());

            // Requests the opposite sensor orientation and rebuilds the controller for it right
            // away. Other orientations are ignored.
            switch (orien) {
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    Log.i("AquaNMediaController", "onClick setViewPortraitMode ");
                    setViewPortraitMode();
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    ((Activity) (getContext())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    Log.i("AquaNMediaController", "onClick setViewLandscapeMode ");
                    setViewLandscapeMode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fires for user drags and timer updates alike, and shows the time for the bar value: 250 of
     * 1000 over 120000 ms shows 00:30.
     */
    @Override
    public void onProgressChanged(SeekBar controlSeekBar, int progress, boolean fromUser) {
        currentTimeText.setText(formatTime((int) (mediaPlayer.getDuration() * progress / seekBar.getMax())));

        if (seekBarListener != null) {
            seekBarListener.onProgressChanged(controlSeekBar, progress, fromUser);
        }
    }


    /**
     * Pauses a playing player and stops polling, so the timer cannot move the thumb while the user
     * holds it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar controlSeekBar) {
        wasPlayingBeforeSeek = mediaPlayer.isPlaying();
        if (wasPlayingBeforeSeek) {
            mediaPlayer.pause();
        }
        tracking = true;
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(controlSeekBar);
        }
        stopProgressTimer();

    }

    /**
     * Releasing at the very end seeks 5 seconds before the duration. Otherwise it seeks to
     * duration * progress / 1000; for example, 500 over 200000 ms seeks to 100000. Playback then
     * resumes if it was playing, and polling restarts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar controlSeekBar) {
        if (controlSeekBar.getMax() == controlSeekBar.getProgress()) {
            Log.i("AquaNMediaController", "onStopTrackingTouch MAX");
            seekTo2(mediaPlayer.getDuration() - 5000);
        } else {
            seekTo2(mediaPlayer.getDuration() * controlSeekBar.getProgress() / seekBar.getMax());
        }

        if (wasPlayingBeforeSeek) {
            mediaPlayer.start();
        }

        startProgressTimer();

        wasPlayingBeforeSeek = false;
        tracking = false;

        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(controlSeekBar);
        }
        // When seeking is marked off, a notice follows the release.
        if (!isSeekable()) {
            showInfoOverlay(null, "", getResources().getString(StringRes.aquan_media_disable_seek_msg));
        }

    }

    /**
     * Announces scaling modes 1, 2 and 3; other values show nothing. It needs videoView to be set.
     */
    public void showAspectMode() {
        int aspectMode = videoView.getScalingMode();

        if (aspectMode == 1) {
            showPopupMessage(btnToggle, StringRes.aquan_media_aspect_title, StringRes.aquan_media_aspect_fit);
        } else if (aspectMode == 2) {
            showPopupMessage(btnToggle, StringRes.aquan_media_aspect_title, StringRes.aquan_media_aspect_crop_fit);
        } else if (aspectMode == 3) {
            showPopupMessage(btnToggle, StringRes.aquan_media_aspect_title, StringRes.aquan_media_aspect_fil);
        }
    }

    /**
     * Only stores the size.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;

    }

    /**
     * Stops polling and closes panels, then removes every child and inflates the landscape layout
     * with viewChanged true, so listeners bind to the new views and cached state is restored. It
     * then resyncs with videoView: controller visibility, duration, enabled state, rate and play
     * state. Polling restarts only while the video is playing.
     */
    void setViewLandscapeMode() {
        Log.i("AquaNMediaController", "setViewLandscapeMode");
        stopProgressTimer();
        hidePopups();
        removeAllViews();
        layoutId = LayoutRes.aquan_media_controller;
        initViews(true);
        Logger.debug("AquaNMediaController 5");

        if(videoView.getMediaControllerVisible()){
            videoView.showUI();
        }
        else{
            videoView.hideUI();
        }

        Log.i("AquaNMediaController", "setViewLandscapeMode mVideoView.getOpenState()=" + videoView.getOpenState());
        if (videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
            setTotalTime(videoView.getDuration());
        }
        setEnabled(true);

        if (playbackRateText != null) {
            playbackRateText.setText(String.format("%.1fx", videoView.getPlaybackRate()));
        }
        if (videoView.isPlaying()) {
            btnPlay.setSelected(true);
            startProgressTimer();
        } else {
            btnPlay.setSelected(false);
        }


    }

    /**
     * Does the same as setViewLandscapeMode, but with the portrait layout.
     */
    void setViewPortraitMode() {
        Log.i("AquaNMediaController", "setViewPortraitMode");
        stopProgressTimer();
        hidePopups();
        removeAllViews();
        layoutId = LayoutRes.aquan_media_controller_port;
        initViews(true);
        Logger.debug("AquaNMediaController 4");

        if(videoView.getMediaControllerVisible()){
            videoView.showUI();
        }
        else{
            videoView.hideUI();
        }

        Log.i("AquaNMediaController", "setViewPortraitMode mVideoView.getOpenState()=" + videoView.getOpenState());
        if (videoView.getOpenState() == AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED) {
            setTotalTime(videoView.getDuration());
        }
        setEnabled(true);
        if (playbackRateText != null) {
            playbackRateText.setText(String.format("%.1fx", videoView.getPlaybackRate()));
        }

        if (videoView.isPlaying()) {
            btnPlay.setSelected(true);
            startProgressTimer();
        } else {
            btnPlay.setSelected(false);
        }


    }


}
