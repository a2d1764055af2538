/*
 * Shows playback controls over a video and keeps them in step with the player through the media
 * control returned by getMediaPlayerControl(). initViews inflates the layout, finds each child by
 * tag, and wires the click, seek and repeat-touch handlers, which call back into the media and A-B
 * repeat controls. While playback runs, a 100 ms timer posts progressRunnable through
 * progressHandler to refresh the time labels, seek bars and playlist buttons. onInfo starts and
 * stops that timer and enables or disables the controls as the player opens, plays, pauses and
 * closes. A battery receiver registered in onResume, together with a clock timer, fills the status
 * views; close() must run to detach the notification observers and stop both timers.
 */
package com.peldavo.nplayer.media.widget;

import app.player.upnp.timer.ClockTimerTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.settings.PlayerSettings;
import app.util.NotchUtil;
import app.util.RepeatTouchListener;

import com.peldavo.common.widget.IconTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A view containing controls for a MediaPlayer. Typically contains
 * the buttons like "Play/Pause", "Rewind", "Fast Forward" and a
 * progress slider. It takes care of synchronizing the controls
 * with the state of the MediaPlayer.
 * <p>
 * In addition to displaying the current status and allowing interaction,
 * the time of day and the battery status are displayed.
 * </p>
 */
@SuppressLint("NewApi")
public class MediaController extends IMediaController {

    public static final String ON_LOCK_MODE_CHANGED = "onLockModeChanged";

    /**
     * Views found by tag in initViews. Any of them may be null when the inflated layout lacks that
     * tag, so most code checks for null before using one.
     */
    public View lockUiLayout;
    public View unlockUiLayout;
    public View btnPlay;
    public View btnForward;
    public View btnBackward;
    public View btnPrevFile;
    public View btnNextFile;
    public View btnMediaListRepeat;
    public View btnToggleScreen;
    public View btnOrientation;
    public View btnPlayList;
    public View btnLockUi;
    public View btnUnlock;
    public View btnMenuAbRepeat;
    public View btnRepeatStart;
    public View btnRepeatEnd;
    public View btnPlaybackRatePlus;
    public View btnPlaybackRateMinus;
    public View btnShuffle;
    public View btnClose;
    public View btnOpenMenu;
    public View menuLayout;
    public View btnMenuSetting;
    public View btnMenuClose;
    public SeekBar seekBar;
    public SeekBar lockSeekBar; // Just For Disable Seekbar.
    public View repeatLayout;
    public View playbackRateLayout;
    public View decoderTypeLayout;
    public View topBarLayout;
    public MediaPlayerListView mediaPlayerListView;

    public CheckBox checkBoxAbRepeat;
    public TextView textTotalTime;
    public TextView textPlayTime;
    public TextView textCurTime;
    public TextView textPlaybackRate;
    public TextView btnMenuDecoderType;
    public TextView textFileName;
    public TextView textBatteryStatus;
    public TextView textTime;

    public ImageView imageBatteryLevel;
    public ImageView imageBatteryPlug;

    /**
     * Both handlers are created in initViews with the no-argument Handler constructor, so they
     * post to the looper of the constructing thread. The timer threads post through them so that
     * views are only touched on that thread.
     */
    public Handler progressHandler;
    public Handler clockHandler;

    /**
     * These are null while stopped. The start methods always stop the old timer before making a
     * new one, and the stop methods cancel the timer and set the field back to null.
     */
    public Timer progressTimer;
    public Timer clockTimer;

    /**
     * These are optional callbacks. Every call site checks for null, so leaving one unset just
     * skips that notification.
     */
    public OnShowSettingListener showSettingListener;
    public OnSeekingListener seekingListener;

    public NotificationObserver notificationObserver;
    public OnClickListener menuClickListener;

    /**
     * This is true from onStartTrackingTouch to onStopTrackingTouch, and setSeeking can also set
     * it. isPossibleHideUI returns false while it is set, so the controls stay on screen during a
     * drag.
     */
    public boolean seeking = false;
    /**
     * The battery receiver returns at once while this is false. setInfoVisible is the only shown
     * method that changes it.
     */
    public boolean batteryMonitoring = false;

    /**
     * These are tag values passed to findViewWithTag in initViews. The layout must set the same
     * tag strings on its views, or the matching field stays null.
     */
    public static final String TAG_BTN_PLAY = "TAG_BTN_PLAY";
    public static final String TAG_TEXT_CUR_TIME = "TAG_TEXT_CUR_TIME";
    public static final String TAG_TEXT_TOTAL_TIME = "TAG_TEXT_TOTAL_TIME";
    public static final String TAG_BTN_FORWARD = "TAG_BTN_FORWARD";
    public static final String TAG_BTN_BACKWARD = "TAG_BTN_BACKWARD";
    public static final String TAG_BTN_NEXT_FILE = "TAG_BTN_NEXT_FILE";
    public static final String TAG_BTN_PREV_FILE = "TAG_BTN_PREV_FILE";
    public static final String TAG_BTN_LOCK_UI = "TAG_BTN_LOCK_UI";
    public static final String TAG_BTN_MENU_AB_REPEAT = "TAG_BTN_MENU_AB_REPEAT";
    public static final String TAG_CHECKBOX_MENU_AB_REPEAT = "TAG_CHECKBOX_MENU_AB_REPEAT";
    public static final String TAG_BTN_REPEAT_START = "TAG_BTN_REPEAT_START";
    public static final String TAG_BTN_REPEAT_END = "TAG_BTN_REPEAT_END";
    public static final String TAG_BTN_PLAYBACKRATE_PLUS = "TAG_BTN_PLAYBACKRATE_PLUS";
    public static final String TAG_BTN_PLAYBACKRATE_MINUS = "TAG_BTN_PLAYBACKRATE_MINUS";
    public static final String TAG_TEXT_PLAYBACKRATE = "TAG_TEXT_PLAYBACKRATE";
    public static final String TAG_BTN_MEDIA_LIST_REPEAT = "TAG_BTN_MEDIA_LIST_REPEAT";
    public static final String TAG_BTN_SHUFFLE = "TAG_BTN_SHUFFLE";
    public static final String TAG_BTN_PLAY_LIST = "TAG_BTN_PLAY_LIST";
    public static final String TAG_BTN_OPEN_MENU = "TAG_BTN_OPEN_MENU";
    public static final String TAG_MENU_LAYOUT = "TAG_MENU_LAYOUT";
    public static final String TAG_BTN_MENU_SETTING = "TAG_BTN_MENU_SETTING";
    public static final String TAG_BTN_MENU_CLOSE = "TAG_BTN_MENU_CLOSE";
    public static final String TAG_BTN_UNLOCK = "TAG_BTN_UNLOCK";
    public static final String TAG_SEEK_BAR = "TAG_SEEK_BAR";
    public static final String TAG_LOCK_UI_SEEK_BAR = "TAG_LOCK_UI_SEEK_BAR";
    public static final String TAG_TEXT_BATTERY_STATUS = "TAG_TEXT_BATTERY_STATUS";
    public static final String TAG_TEXT_TIME = "TAG_TEXT_TIME";
    public static final String TAG_IMAGE_BATTERY_STATUS = "TAG_IMAGE_BATTERY_STATUS";
    public static final String TAG_IMAGE_BATTERY_USB = "TAG_IMAGE_BATTERY_USB";
    public static final String TAG_TEXT_PLAY_TIME = "TAG_TEXT_PLAY_TIME";
    public static final String TAG_BTN_CLOSE = "TAG_BTN_CLOSE";
    public static final String TAG_TEXT_FILE_NAME = "TAG_TEXT_FILE_NAME";
    public static final String TAG_BTN_TOGGLE = "TAG_BTN_TOGGLE";
    public static final String TAG_LINEAR_LAYOUT1 = "2000";
    public static final String TAG_BTN_LOCK_ORIENTATION = "3007";
    public static final String TAG_REPEAT_LAYOUT = "TAG_REPEAT_LAYOUT";
    public static final String TAG_PLAYBACKRATE_LAYOUT = "TAG_PLAYBACKRATE_LAYOUT";
    public static final String TAG_LOCK_UI_LAYOUT = "TAG_LOCK_UI_LAYOUT";
    public static final String TAG_UNLOCK_UI_LAYOUT = "TAG_UNLOCK_UI_LAYOUT";
    public static final String TAG_TOP_BAR_LAYOUT = "TAG_TOP_BAR_LAYOUT";
    public static final String TAG_MEDIA_PLAYER_PLAY_LIST = "TAG_MEDIA_PLAYER_PLAY_LIST";
    public static final String TAG_BTN_MENU_DECODER_TYPE = "TAG_BTN_MENU_DECODER_TYPE";
    public static final String TAG_BTN_MENU_PLAY = "TAG_BTN_MENU_PLAY";
    public static final String TAG_BTN_MENU_SCREEN = "TAG_BTN_MENU_SCREEN";

    public static final String TAG_BTN_MENU_DRILL_MODE = "TAG_BTN_MENU_DRILL_MODE";

    public static final String TAG_DECODER_TYPE_LAYOUT = "TAG_DECODER_TYPE_LAYOUT";
    public static final String TAG_DECODER_TYPE_SW = "TAG_DECODER_TYPE_SW";
    public static final String TAG_DECODER_TYPE_HW = "TAG_DECODER_TYPE_HW";
    public static final String TAG_DECODER_TYPE_ANDROID = "TAG_DECODER_TYPE_ANDROID";

    /**
     * -1 means initViews inflates R.layout.media_controller. The int constructor stores a custom
     * layout here before initViews reads it.
     */
    public int layoutResId = -1;

    /**
     * Runs on progressHandler's thread every time the progress timer fires. It first syncs the
     * playlist buttons, then updates the labels and bars from the current position. It calls
     * getMediaPlayerControl() without a null check, so the progress timer must only run while a
     * media control is set.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlaybackControls(MediaController.this);
            setCurrentTime(getMediaPlayerControl().getCurrentPosition());
        }
    };
    /**
     * Writes the wall-clock time as 24-hour HH:mm into textTime, and does nothing when the layout
     * has no time view. stopClockUpdates removes any copy of it still queued on clockHandler.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            if (textTime != null) {
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                Date curDate = new Date();
                String strCurTime = df.format(curDate);
                textTime.setText(strCurTime);
            }
        }
    };

    /**
     * Handles ACTION_BATTERY_CHANGED broadcasts between onResume and onPause. Only the plug icon
     * and the level icon are changed on screen. The level is read with a default of 0 and the
     * scale with a default of 100.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Drop out immediately if we are not monitoring.
            if (!batteryMonitoring)
                return;

            if ((Intent.ACTION_BATTERY_CHANGED.equals(action))) {
                // ------------ GET STATS ------------
                // 현재 충전 상태 불러오기
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // 현재 남은 건전지 용량(%) 정보 가져오기
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // 최대 용량
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // EXTRA_TEMPERATURE is given in tenths of a degree Celsius. For example, 312 gives
                // temp 31, and the remainder 312 - 310 = 2 gives "31.2".
                temp = temp / 10;
                String strtemp = Integer.toString(temp) + "."
                        + (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) - temp * 10);
                String strtechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                        BatteryManager.BATTERY_HEALTH_UNKNOWN);
                String infoString = "";

                infoString += "Battery Voltage : " + voltage + " mV\n";
                infoString += "Battery Level : " + level + "\n";
                infoString += "Battery Scale : " + scale + "\n";
                infoString += String.format("Battery Charge Status: %d%% ", level * 100 / scale);

                // ------------ CHK CHARGE STS ------------
                // 현재 충전 상태 불러오기
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                // 상태 판별
                String strStatus;
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    strStatus = "Charging";
                    if (plugged > 0) {
                        strStatus += " " + ((plugged == BatteryManager.BATTERY_PLUGGED_AC) ? "(AC)" : "(USB)");
                    }
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    strStatus = "Discharging";
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    strStatus = "Not charging";
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    strStatus = "Full";
                } else {
                    strStatus = "Unknown";
                }
                infoString += strStatus + "\n";
                infoString += "Battery Temperature : " + strtemp + "\ufffd\ufffdC \n";
                infoString += "Battery technology : " + strtechnology + "\n";

                // ------------ CHK USB ------------
                String acOrUsb;
                // A plug value of 0 hides the plug icon. AC, USB or both combined show it. Any
                // other value leaves the icon's visibility as it was.
                switch (plugged) {
                    case 0:
                        acOrUsb = "Unplugged";
                        if (imageBatteryPlug != null)
                            imageBatteryPlug.setVisibility(View.GONE);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        acOrUsb = "AC";
                        if (imageBatteryPlug != null)
                            imageBatteryPlug.setVisibility(View.VISIBLE);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        acOrUsb = "USB";
                        if (imageBatteryPlug != null)
                            imageBatteryPlug.setVisibility(View.VISIBLE);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB:
                        acOrUsb = "AC and USB";
                        if (imageBatteryPlug != null)
                            imageBatteryPlug.setVisibility(View.VISIBLE);
                        break;
                    default:
                        acOrUsb = "Unknown";
                }
                infoString += "Battery PlugType : " + acOrUsb + "\n";

                /** Battery health */
                String strHealth;
                if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                    strHealth = "Good";
                } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    strHealth = "OverHeat";
                } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                    strHealth = "Dead";
                } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    strHealth = "Over voltage";
                } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                    strHealth = "Unknown error";
                } else {
                    strHealth = "Unknown";
                }
                infoString += "Battery Health : " + strHealth + "\n";
                // 화면에 표시
                if (level > 90) {
                    // The raw level picks the icon: above 90 gives icon_battery04, above 65
                    // icon_battery03, above 40 icon_battery02, above 10 icon_battery01, and
                    // anything lower the empty icon. For example, level 50 gives icon_battery02.
                    if (imageBatteryLevel != null)
                        imageBatteryLevel.setImageResource(R.drawable.icon_battery04);
                } else if (level > 65) {
                    if (imageBatteryLevel != null)
                        imageBatteryLevel.setImageResource(R.drawable.icon_battery03);
                } else if (level > 40) {
                    if (imageBatteryLevel != null)
                        imageBatteryLevel.setImageResource(R.drawable.icon_battery02);
                } else if (level > 10) {
                    if (imageBatteryLevel != null)
                        imageBatteryLevel.setImageResource(R.drawable.icon_battery01);
                } else {
                    if (imageBatteryLevel != null)
                        imageBatteryLevel.setImageResource(R.drawable.icon_battery);
                }
            }
        }
    };

    /**
     * Uses the default layout, because layoutResId keeps its initial value of -1.
     */
    public MediaController(Context context) {
        super(context);
        initViews();
    }

    /**
     * Field initializers have already run after super(), so this assignment replaces the -1 before
     * initViews chooses the layout.
     */
    public MediaController(Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        initViews();
    }

    /**
     * Constructor used for XML inflation. The default layout is used.
     */
    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Builds the whole view in one fixed order. It inflates the layout, subscribes to
     * notifications, loads the seek step sizes, finds the views, sets their initial state, and
     * attaches listeners. It ends by disabling the controls, which onInfo enables again once media
     * opens or plays. The layout must contain both seek bars, because their thumbs are set without
     * a null check.
     */
    public final void initViews() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates into this view itself, so every findViewWithTag below searches the inflated
        // children.
        inflater.inflate(layoutResId == -1 ? R.layout.media_controller : layoutResId, this);

        // One observer handles all four notification names. close() removes the same four names,
        // so both lists must be kept in step.
        notificationObserver = new NotificationObserver();
        NotificationCenter.defaultCenter().addObserver("onABRepeatModeChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onShuffleChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onRepeatChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onScreenRotationChanged", notificationObserver);

        // The forward and backward step settings are multiplied by 1000 to match the millisecond
        // positions used for seeking and by formatTime. For example, a setting of 10 gives a step
        // of 10000.
        defaultEndPosition = PlayerSettings.getInstance(getContext()).getFastForward() * 1000.0F;
        defaultStartPosition = PlayerSettings.getInstance(getContext()).getFastBackward() * 1000.0F;

        // These are created before any timer can start, because the timer tasks post through them.
        progressHandler = new Handler();
        clockHandler = new Handler();

        btnPlay = findViewWithTag(TAG_BTN_PLAY);
        textCurTime = (TextView) findViewWithTag(TAG_TEXT_CUR_TIME);
        textTotalTime = (TextView) findViewWithTag(TAG_TEXT_TOTAL_TIME);

        seekBar = (SeekBar) findViewWithTag(TAG_SEEK_BAR);
        lockSeekBar = (SeekBar) findViewWithTag(TAG_LOCK_UI_SEEK_BAR);

        textBatteryStatus = (TextView) findViewWithTag(TAG_TEXT_BATTERY_STATUS);
        textTime = (TextView) findViewWithTag(TAG_TEXT_TIME);
        btnForward = findViewWithTag(TAG_BTN_FORWARD);
        btnBackward = findViewWithTag(TAG_BTN_BACKWARD);
        btnToggleScreen = findViewWithTag(TAG_BTN_TOGGLE);
        imageBatteryLevel = (ImageView) findViewWithTag(TAG_IMAGE_BATTERY_STATUS);
        imageBatteryPlug = (ImageView) findViewWithTag(TAG_IMAGE_BATTERY_USB);
        btnOrientation = findViewWithTag(TAG_BTN_LOCK_ORIENTATION);
        // A stored rotation of 0 hides the orientation button, and any other value shows it. The
        // onScreenRotationChanged notification applies the same rule again later.
        if (btnOrientation != null) {
            if (PlayerSettings.getInstance(getContext()).getScreenRotation() == 0)
                btnOrientation.setVisibility(View.GONE);
            else
                btnOrientation.setVisibility(View.VISIBLE);
        }
        btnPlayList = findViewWithTag(TAG_BTN_PLAY_LIST);
        btnPrevFile = findViewWithTag(TAG_BTN_PREV_FILE);
        btnNextFile = findViewWithTag(TAG_BTN_NEXT_FILE);

        btnLockUi = findViewWithTag(TAG_BTN_LOCK_UI);
        btnMenuAbRepeat = findViewWithTag(TAG_BTN_MENU_AB_REPEAT);
        checkBoxAbRepeat = (CheckBox) findViewWithTag(TAG_CHECKBOX_MENU_AB_REPEAT);
        btnRepeatStart = findViewWithTag(TAG_BTN_REPEAT_START);
        btnRepeatEnd = findViewWithTag(TAG_BTN_REPEAT_END);
        btnShuffle = findViewWithTag(TAG_BTN_SHUFFLE);
        // Clears the selected state and sets the grey text color before any playlist state is
        // known. refreshPlaybackControls later copies the playlist's real shuffle and repeat
        // flags.
        setShuffle(false);
        btnMediaListRepeat = findViewWithTag(TAG_BTN_MEDIA_LIST_REPEAT);
        setMediaListRepeat(false);
        repeatLayout = findViewWithTag(TAG_REPEAT_LAYOUT);
        btnPlaybackRatePlus = findViewWithTag(TAG_BTN_PLAYBACKRATE_PLUS);
        btnPlaybackRateMinus = findViewWithTag(TAG_BTN_PLAYBACKRATE_MINUS);
        textPlaybackRate = (TextView) findViewWithTag(TAG_TEXT_PLAYBACKRATE);
        playbackRateLayout = findViewWithTag(TAG_PLAYBACKRATE_LAYOUT);
        lockUiLayout = findViewWithTag(TAG_LOCK_UI_LAYOUT);
        unlockUiLayout = findViewWithTag(TAG_UNLOCK_UI_LAYOUT);

        // isLockUI reads this layout's visibility, so hiding it here means the controller starts
        // unlocked.
        if (lockUiLayout != null)
            lockUiLayout.setVisibility(View.GONE);

        btnUnlock = findViewWithTag(TAG_BTN_UNLOCK);

        topBarLayout = findViewWithTag(TAG_TOP_BAR_LAYOUT);

        mediaPlayerListView = (MediaPlayerListView) findViewWithTag(TAG_MEDIA_PLAYER_PLAY_LIST);
        btnClose = (TextView) findViewWithTag(TAG_BTN_CLOSE);
        textFileName = (TextView) findViewWithTag(TAG_TEXT_FILE_NAME);
        btnOpenMenu = findViewWithTag(TAG_BTN_OPEN_MENU);
        decoderTypeLayout = findViewWithTag(TAG_DECODER_TYPE_LAYOUT);
        menuLayout = findViewWithTag(TAG_MENU_LAYOUT);
        btnMenuSetting = findViewWithTag(TAG_BTN_MENU_SETTING);
        btnMenuClose = findViewWithTag(TAG_BTN_MENU_CLOSE);
        textPlayTime = (TextView) findViewWithTag(TAG_TEXT_PLAY_TIME);
        // The time-played label is shown only when the setting for it is on.
        if (textPlayTime != null) {
            if (!SettingManager.getShowTimePlayed(getContext())) {
                textPlayTime.setVisibility(View.GONE);
            } else {
                textPlayTime.setVisibility(View.VISIBLE);
            }
        }

        View btnMenuPlay = findViewWithTag(TAG_BTN_MENU_PLAY);
        View btnMenuScreen = findViewWithTag(TAG_BTN_MENU_SCREEN);

        // The menu and the decoder type panel start hidden. Clicks and the back key toggle them
        // after that.
        if (menuLayout != null)
            menuLayout.setVisibility(View.GONE);

        if (decoderTypeLayout != null)
            decoderTypeLayout.setVisibility(View.GONE);

        // 구현부
        if (mediaPlayerListView != null) {
            // Closing the playlist view only hides it. It is refilled from the player's playlist
            // the next time it is opened.
            mediaPlayerListView.setOnCloseListener(new MediaPlayerListView.OnCloseListener() {
                @Override
                public void onClose() {
                    mediaPlayerListView.setVisibility(View.GONE);
                }
            });
            // Turns off A-B repeat before switching items, so the old repeat points are not
            // applied to the new media.
            mediaPlayerListView.setOnMediaItemChangeListener(new MediaPlayerListView.OnMediaItemChangeListener() {
                @Override
                public void onItemChange(MediaPlayerItem item) {
                    setRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    getMediaPlayerControl().playMediaPlayItem(item);
                }
            });
        }

        btnMenuDecoderType = (TextView) findViewWithTag(TAG_BTN_MENU_DECODER_TYPE);

        // A transparent drawable as the thumb makes both bars show only the progress track.
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        lockSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        // The playback rate panel is shown unless the "show_rate_setting_view" preference is
        // false. The preference defaults to true.
        if (Util.getBoolForKey(PlayerSettings.getInstance(getContext()).context, "show_rate_setting_view", true)) {
            setShowPlaybackRateSettingView(true);
        } else {
            setShowPlaybackRateSettingView(false);
        }


        // One shared handler for most buttons. It tells them apart by comparing v with each view
        // field. The A-B repeat buttons and the rate buttons have their own listeners.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read once per click, before any branch runs. This requires a
                // media control to be set for every button wired to this handler.
                double pos = getMediaPlayerControl().getCurrentPosition();
                if (v == btnPrevFile) {
                    getMediaPlayerControl().playPrevFile();
                } else if (v == btnNextFile) {
                    getMediaPlayerControl().playNextFile();
                } else if (v == btnForward) {
                    // 설정된 시간만큼 앞으로 이동 (끝을 넘으면 종료 5초 전으로)
                    double desPos = 0;
                    // A step past the end lands 5 seconds before the end. For example, at pos
                    // 60000 with a step of 10000 and a duration of 65000, 70000 is past the end,
                    // so desPos is 60000.
                    if (pos + defaultEndPosition > getMediaPlayerControl().getDuration()) {
                        desPos = getMediaPlayerControl().getDuration() - 5000;
                    } else
                        desPos = pos + defaultEndPosition;
                    // A clip shorter than 5 seconds would give a negative target. For example, a
                    // duration of 3000 gives -2000, which is clamped to 0 here.
                    if (desPos < 0)
                        desPos = 0;
                    if (seekingListener != null)
                        seekingListener.onForward(pos, desPos);

                    String.format("forward %.1f -> %.1f (%.1f)", pos, desPos, defaultEndPosition);
                    seekToTime(MediaController.this, (int) (desPos));

                } else if (v == btnBackward) {
                    // 설정된 시간만큼 뒤로 이동
                    double desPos = (pos - defaultStartPosition) < 0 ? 0 : pos - defaultStartPosition;
                    if (seekingListener != null)
                        seekingListener.onBackward(pos, desPos);
                    String.format("backward %.1f -> %.1f (%.1f)", pos, desPos, defaultStartPosition);
                    // The target was clamped at 0 above. For example, pos 4000 with a step of
                    // 10000 seeks to 0.
                    seekToTime(MediaController.this, (int) (desPos));
                } else if (v == btnMediaListRepeat) {
                    // Flips the button's selected state first, then sends that new state to the
                    // player. setMediaListRepeat sets the selected state for any view type.
                    if (btnMediaListRepeat.isSelected()) {
                        setMediaListRepeat(false);
                    } else {
                        setMediaListRepeat(true);
                    }
                    getMediaPlayerControl().setMediaListRepeat(btnMediaListRepeat.isSelected());
                } else if (v == btnShuffle) {
                    // setShuffle only changes the selected state of an IconTextView. The button
                    // must be one for the value sent to the player to change.
                    if (btnShuffle.isSelected()) {
                        applyShuffle(MediaController.this, false);
                    } else {
                        applyShuffle(MediaController.this, true);
                    }
                    getMediaPlayerControl().setShuffle(btnShuffle.isSelected());
                } else if (v == btnClose) {
                    if (onCloseListener != null)
                        onCloseListener.onClose();
                } else if (v == btnOpenMenu) {
                    // The decoder entry is updated only when a hardware decoder control is set.
                    // Its label shows the software decoder string when hardware decoding is off,
                    // and the hardware one otherwise.
                    if (hardwareDecoderControl != null) {
                        if (!hardwareDecoderControl.isHardwareVideoDecodingAvailable()) {
                            // 지원하지 않음.
                            btnMenuDecoderType.setVisibility(View.GONE);
                        } else {
                            // 지원함.
                            btnMenuDecoderType.setVisibility(View.VISIBLE);
                        }
                        // This runs after the availability check, so a decoder type of ANDROID hides the
                        // entry even when hardware decoding is available.
                        if (getMediaPlayerControl().getDecoderType() == MediaPlayer.DecoderType.ANDROID)
                            btnMenuDecoderType.setVisibility(View.GONE);
                        String strDecoder;
                        strDecoder = (!hardwareDecoderControl.isHardwareVideoDecodingEnabled())
                                ? getContext().getString(R.string.software_decoder) :
                                getContext().getString(R.string.hardware_decoder);

                        btnMenuDecoderType.setText(String.format("%s %s", getContext().getString(R.string.decoder), strDecoder));
                        String result = String.format("%s %s", getContext().getString(R.string.decoder), strDecoder);
                        String.format("openMenu : %s", result);
                    }

                    // This toggles the menu. menuLayout is used without a null check here, so any
                    // layout that has an open-menu button must also have the menu layout.
                    if (menuLayout.getVisibility() != GONE) {
                        menuLayout.setVisibility(View.GONE);
                    } else {
                        menuLayout.setVisibility(View.VISIBLE);
                    }
                } else if (v == btnMenuSetting) {
                    // The menu is hidden first, then the settings listener runs, and then the raw
                    // click is forwarded to menuClickListener.
                    if (menuLayout != null)
                        menuLayout.setVisibility(View.GONE);
                    if (showSettingListener != null)
                        showSettingListener.onShow();
                    if (menuClickListener != null)
                        menuClickListener.onClick(v);
                } else if (v == btnMenuClose) {
                    if (menuLayout != null)
                        menuLayout.setVisibility(View.GONE);
                    if (onCloseListener != null)
                        onCloseListener.onClose();
                    if (menuClickListener != null)
                        menuClickListener.onClick(v);
                } else if (v == btnPlayList) {
                    if (mediaPlayerListView != null) {
                        // The list is refilled each time it opens, so it shows the playlist as it
                        // stands at that moment.
                        if (mediaPlayerListView.getVisibility() == GONE) {
                            mediaPlayerListView.setVisibility(VISIBLE);
                            mediaPlayerListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());
                        } else {
                            mediaPlayerListView.setVisibility(GONE);
                        }
                    }
                } else if (v == btnLockUi) {
                    // The choice between lock and unlock is made from btnLockUi's selected state,
                    // not from isLockUI.
                    if (!btnLockUi.isSelected()) {
                        lockUI();
                    } else {
                        unlockUI();
                    }
                } else if (v == btnMenuDecoderType) {
                    // The click is forwarded before the menu visibility is toggled.
                    if (menuClickListener != null)
                        menuClickListener.onClick(v);

                    if (menuLayout.getVisibility() == GONE) {
                        menuLayout.setVisibility(VISIBLE);
                    } else {
                        menuLayout.setVisibility(GONE);
                    }
                } else if (v == btnPlay) {
                    // Play toggles on the player's current state. The button glyph changes later,
                    // when onInfo reports the new play state.
                    if (getMediaPlayerControl().isPlaying()) {
                        getMediaPlayerControl().pause();
                    } else {
                        getMediaPlayerControl().start();
                    }
                } else if (v == textPlaybackRate) {
                    // Tapping the rate label resets the speed to 1.0x. With no media control it
                    // returns early and skips the hide-timer notification at the end.
                    if (getMediaPlayerControl() == null)
                        return;
                    getMediaPlayerControl().setPlaybackRate(1.0);
                    textPlaybackRate.setText(String.format("%.1fx", 1.0));
                } else if (v == btnOrientation) {
                    // 현재 활성화 되어 있는 방향 취득 하며 반대 방향으로 전환
                    int currentOrientation = Util.getScreenOrientation(getContext());
                    // Switches to the opposite orientation family and requests the sensor variant,
                    // so either side of that family can be used. It stores a matching rotation
                    // setting. Other orientations, such as unspecified, do nothing. The context
                    // must be an Activity, because of the cast.
                    switch (currentOrientation) {
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                            //가로 -> 세로
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            PlayerSettings.getInstance(getContext()).setScreenRotation(2);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                            //세로 -> 가로
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            PlayerSettings.getInstance(getContext()).setScreenRotation(1);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                            //가로(-) -> 세로
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            PlayerSettings.getInstance(getContext()).setScreenRotation(2);
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                            //세로(-) -> 가로
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            PlayerSettings.getInstance(getContext()).setScreenRotation(1);
                            break;
                        default:
                            break;
                    }
                } else if (v == btnToggleScreen) {
                    // Only acts when a videoView is set.
                    if (videoView != null)
                        videoView.toggleScreen();
                } else if (v == btnMenuPlay) {
                    if (menuLayout != null)
                        menuLayout.setVisibility(View.GONE);
                    if (menuClickListener != null)
                        menuClickListener.onClick(v);
                } else if (v == btnMenuScreen) {
                    if (menuLayout != null)
                        menuLayout.setVisibility(View.GONE);
                    if (menuClickListener != null)
                        menuClickListener.onClick(v);
                }
                // Sent after every click this handler processes, except the early return in the
                // rate-label branch.
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        // Each view gets the shared handler only if the layout has it, so a missing tag just
        // leaves that button absent.
        if (btnPlay != null)
            btnPlay.setOnClickListener(onClickListener);

        if (btnLockUi != null)
            btnLockUi.setOnClickListener(onClickListener);

        if (btnPlayList != null)
            btnPlayList.setOnClickListener(onClickListener);

        if (btnMenuSetting != null)
            btnMenuSetting.setOnClickListener(onClickListener);

        if (btnMenuClose != null)
            btnMenuClose.setOnClickListener(onClickListener);

        if (btnMenuPlay != null)
            btnMenuPlay.setOnClickListener(onClickListener);

        if (btnMenuScreen != null)
            btnMenuScreen.setOnClickListener(onClickListener);

        if (btnOpenMenu != null)
            btnOpenMenu.setOnClickListener(onClickListener);

        if (btnClose != null)
            btnClose.setOnClickListener(onClickListener);

        if (btnMediaListRepeat != null)
            btnMediaListRepeat.setOnClickListener(onClickListener);

        if (btnShuffle != null)
            btnShuffle.setOnClickListener(onClickListener);

        if (btnForward != null)
            btnForward.setOnClickListener(onClickListener);

        if (btnBackward != null)
            btnBackward.setOnClickListener(onClickListener);

        if (btnNextFile != null)
            btnNextFile.setOnClickListener(onClickListener);

        if (btnPrevFile != null)
            btnPrevFile.setOnClickListener(onClickListener);

        if (btnMenuDecoderType != null)
            btnMenuDecoderType.setOnClickListener(onClickListener);

        if (textPlaybackRate != null)
            textPlaybackRate.setOnClickListener(onClickListener);

        if (btnOrientation != null)
            btnOrientation.setOnClickListener(onClickListener);

        if (btnToggleScreen != null)
            btnToggleScreen.setOnClickListener(onClickListener);

        // A max of 1000 gives the bar a resolution of one thousandth of the duration.
        // onProgressChanged, onStopTrackingTouch and setCurrentTime all scale by getMax(), so they
        // stay consistent.
        if (seekBar != null) {
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                boolean resumeAfterSeek = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for both user drags and updates made by the code. During a drag the
                    // label follows the thumb. For example, a duration of 120000 at progress 250
                    // shows "00:30".
                    textCurTime.setText(formatTime((int) ((getMediaPlayerControl().getDuration()) * progress / seekBar.getMax())));

                    if (onSeekBarChangeListener != null)
                        onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Releasing the thumb at the very end seeks 5 seconds before the end instead.
                    // For example, with a duration of 120000, progress 1000 seeks to 115000 and
                    // progress 500 seeks to 60000.
                    if (seekBar.getMax() == seekBar.getProgress()) {
                        seekToTime(MediaController.this, (int) (getMediaPlayerControl().getDuration() - 5000));
                    } else {
                        seekToTime(MediaController.this, (int) (getMediaPlayerControl().getDuration() * seekBar.getProgress() / seekBar.getMax()));
                    }

                    // Playback resumes only if it was playing when the drag began. Progress
                    // updates restart either way, and the flags are then cleared for the next
                    // drag.
                    if (resumeAfterSeek) {
                        getMediaPlayerControl().start();
                    }
                    startProgressUpdates();
                    resumeAfterSeek = false;
                    seeking = false;
                    if (onSeekBarChangeListener != null)
                        onSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The assignment inside the condition records whether playback was running and
                    // pauses it if so. Progress updates stop so the timer cannot move the thumb
                    // away from the finger during the drag.
                    if (resumeAfterSeek = getMediaPlayerControl().isPlaying()) {
                        getMediaPlayerControl().pause();
                    }
                    seeking = true;
                    stopProgressUpdates();

                    if (onSeekBarChangeListener != null)
                        onSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            });
        }

        // The lock bar uses the same 1000 scale as the main bar. Its touch listener consumes every
        // touch, so it only displays progress.
        if (lockSeekBar != null) {
            lockSeekBar.setMax(1000);
            lockSeekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        //재생속도 증가 및 감소
        if (btnPlaybackRatePlus != null) {
            // Each onRepeat adds 0.1 to the current rate. Comparing rate × 10 rounded to an int
            // avoids trouble from float steps. For example, 2.0 + 0.1 gives 21, which is above 20,
            // so the rate is clamped to 2.0.
            btnPlaybackRatePlus.setOnTouchListener(new RepeatTouchListener() {
                @Override
                public void onRepeat() {
                    if (getMediaPlayerControl() == null)
                        return;
                    double rate = getMediaPlayerControl().getPlaybackRate();
                    rate += 0.1f;
                    if ((int) Math.round(rate * 10) > Math.round(20.0f)) {
                        rate = 2.0;
                    }
                    getMediaPlayerControl().setPlaybackRate(rate);
                    textPlaybackRate.setText(String.format("%.1fx", rate));
                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                }
            });
        }

        if (btnPlaybackRateMinus != null) {
            // This mirrors the plus button with a floor instead of a ceiling. For example, 0.5 -
            // 0.1 gives 4 after rounding rate × 10, which is below 5, so the rate stays at 0.5.
            btnPlaybackRateMinus.setOnTouchListener(new RepeatTouchListener() {
                @Override
                public void onRepeat() {
                    if (getMediaPlayerControl() == null)
                        return;
                    double rate = getMediaPlayerControl().getPlaybackRate();
                    rate -= 0.1f;
                    String result = String.format("rate : %f %d", rate, (int) Math.round(rate * 10));
                    if ((int) Math.round(rate * 10) < Math.round(5.0f)) {
                        rate = 0.5;
                    }
                    getMediaPlayerControl().setPlaybackRate(rate);
                    textPlaybackRate.setText(String.format("%.1fx", rate));
                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                }
            });
        }

        // Toggles A-B repeat from the repeat control's own mode. Nothing happens when no A-B
        // repeat control is set.
        if (btnMenuAbRepeat != null) {
            btnMenuAbRepeat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getABRepeatControl() == null)
                        return;

                    if (!getABRepeatControl().isABRepeatMode()) {
                        setRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
                    } else {
                        setRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    }
                }
            });
        }

        // The first press marks the current position as the start point and selects the button. A
        // second press clears the start point to 0. The button text shows the chosen time, so the
        // view must be a Button.
        if (btnRepeatStart != null) {
            btnRepeatStart.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    double start;
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        start = getMediaPlayerControl().getCurrentPosition();
                    } else {
                        v.setSelected(false);
                        start = 0;
                    }
                    ((Button) v).setText(Util.timeToString(start));
                    applyRepeatStart(MediaController.this, start);
                }
            });
        }

        // The first press marks the current position as the end point. A second press moves it
        // back to the full duration. For example, with a duration of 90000, pressing twice leaves
        // the end point at 90000.
        if (btnRepeatEnd != null) {
            btnRepeatEnd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    double end = getMediaPlayerControl().getCurrentPosition();
                    if (!v.isSelected()) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                        end = getMediaPlayerControl().getDuration();
                    }
                    ((Button) v).setText(Util.timeToString(end));

                    applyRepeatEnd(MediaController.this, end);
                }
            });
        }

        // On devices with a notch, the rate panel is moved in by the second value from
        // getNotchSize. This cast requires the panel's parent to be a RelativeLayout.
        // onSizeChanged recomputes this margin for each orientation.
        if (NotchUtil.hasNotch(getContext())) {
            int[] notchSize = NotchUtil.getNotchSize(getContext());
            if (playbackRateLayout != null) {
                ((RelativeLayout.LayoutParams) playbackRateLayout.getLayoutParams()).rightMargin = notchSize[1];
                playbackRateLayout.requestLayout();
            }
            String.format("notchSize : %s", notchSize);
        }

        // The controls start disabled. MEDIA_INFO_OPENSTATE_OPENED, OPENSTATE_AUTHORIZED or
        // PLAYSTATE_PLAYING in onInfo enables them again.
        setEnabled(false);
    }

    public final void makeVisible() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the subscriptions made in initViews and stops both timers. The battery receiver is
     * handled separately by onPause.
     */
    @Override
    public void close() {
        NotificationCenter.defaultCenter().removeObserver("onABRepeatModeChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onScreenRotationChanged", notificationObserver);

        stopClockUpdates();
        stopProgressUpdates();
    }

    /**
     * Private accessors that the static refreshPlaybackControls uses to reach the buttons.
     */
    private View getBtnMediaListRepeat() {
        return btnMediaListRepeat;
    }

    private View getBtnNextFile() {
        return btnNextFile;
    }

    private View getBtnPrevFile() {
        return btnPrevFile;
    }

    private View getBtnShuffle() {
        return btnShuffle;
    }

    /**
     * Back closes the playlist first, then the menu, and consumes the key when it hides either
     * one. Otherwise the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayerListView != null && mediaPlayerListView.getVisibility() == VISIBLE) {
                mediaPlayerListView.setVisibility(GONE);
                return true;
            } else if (menuLayout != null && menuLayout.getVisibility() == VISIBLE) {
                menuLayout.setVisibility(GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        makeVisible();
    }

    @SuppressLint("NewApi")
    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void beginPreview() {

    }

    @Override
    public void endPreview() {

    }

    /**
     * Called on every progress tick. Without a media control or a playlist, it clears shuffle and
     * list repeat and hides the playlist-related buttons. With a playlist, it shows them and
     * copies the playlist's shuffle and repeat flags onto the buttons.
     */
    public static void refreshPlaybackControls(MediaController mediaController) {
        if (mediaController.getMediaPlayerControl() == null || mediaController.getMediaPlayerControl().getMediaPlayerPlayList() == null) {
            mediaController.setShuffle(false);
            mediaController.setMediaListRepeat(false);
            if (mediaController.getBtnMediaListRepeat() != null)
                mediaController.getBtnMediaListRepeat().setVisibility(View.GONE);
            if (mediaController.getBtnShuffle() != null)
                mediaController.getBtnShuffle().setVisibility(View.GONE);
            if (mediaController.getBtnPrevFile() != null)
                mediaController.getBtnPrevFile().setVisibility(View.GONE);
            if (mediaController.getBtnNextFile() != null)
                mediaController.getBtnNextFile().setVisibility(View.GONE);
            if (mediaController.getBtnMediaPlayList() != null)
                mediaController.getBtnMediaPlayList().setVisibility(View.GONE);
            if (mediaController.getBtnMediaPlayList() != null)
                mediaController.getBtnMediaPlayList().setVisibility(View.GONE);
        } else {
            // Shuffle and repeat are read from the playlist on every tick, so any selected state
            // set by a click is overwritten within 100 ms if the playlist disagrees.
            mediaController.setShuffle(mediaController.getMediaPlayerControl().getMediaPlayerPlayList().isShuffle());
            if (mediaController.getBtnMediaListRepeat() != null)
                mediaController.getBtnMediaListRepeat().setVisibility(View.VISIBLE);
            if (mediaController.getBtnShuffle() != null)
                mediaController.getBtnShuffle().setVisibility(View.VISIBLE);
            if (mediaController.getBtnPrevFile() != null)
                mediaController.getBtnPrevFile().setVisibility(View.VISIBLE);
            if (mediaController.getBtnNextFile() != null)
                mediaController.getBtnNextFile().setVisibility(View.VISIBLE);
            if (mediaController.getBtnMediaPlayList() != null)
                mediaController.getBtnMediaPlayList().setVisibility(View.VISIBLE);
            if (mediaController.getBtnMediaPlayList() != null)
                mediaController.getBtnMediaPlayList().setVisibility(View.VISIBLE);

            mediaController.setMediaListRepeat(mediaController.getMediaPlayerControl().getMediaPlayerPlayList().isMediaListRepeat());
        }
    }

    /**
     * Replaces any running progress timer with one that fires at once and then every 100 ms. The
     * timer thread itself never touches views.
     */
    public void startProgressUpdates() {
        // 0.1초 마다 업데이트
        stopProgressUpdates();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            public void run() {
                // Removing before posting keeps at most one progressRunnable waiting, so a slow UI
                // thread does not build up a backlog of refreshes.
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.post(progressRunnable);
            }
        }, 0, 100);
    }

    /**
     * Safe to call when no clock timer runs, because the null check makes it do nothing. A pending
     * clockRunnable is dropped along with the timer.
     */
    public final void stopClockUpdates() {
        if (clockTimer != null) {
            clockTimer.purge();
            clockTimer.cancel();
            clockTimer = null;
            clockHandler.removeCallbacks(clockRunnable);
        }
    }

    /**
     * Can be called repeatedly. startProgressUpdates calls it first, so there is never more than
     * one progress timer.
     */
    public void stopProgressUpdates() {
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Static entry point used by the click handler and the shuffle notification. It only changes
     * the button's look, not the player's shuffle setting.
     */
    public static void applyShuffle(MediaController mediaController, boolean shuffle) {
        mediaController.setShuffle(shuffle);
    }

    /**
     * Changes nothing unless the button is an IconTextView. Selected uses the menu text color, and
     * unselected uses dark grey.
     */
    private void setShuffle(boolean shuffle) {
        if (shuffle) {
            if (btnShuffle != null && btnShuffle instanceof IconTextView) {
                btnShuffle.setSelected(true);
                ((IconTextView) btnShuffle).setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
            }
        } else {
            if (btnShuffle != null && btnShuffle instanceof IconTextView) {
                btnShuffle.setSelected(false);
                ((IconTextView) btnShuffle).setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
            }
        }
    }

    /**
     * Sets the selected state for any view type, but only an IconTextView also gets the text color
     * change.
     */
    public void setMediaListRepeat(boolean bln) {
        if (btnMediaListRepeat == null)
            return;
        if (bln) {
            btnMediaListRepeat.setSelected(true);
            if (!(btnMediaListRepeat instanceof IconTextView)) {
                return;
            }
            ((IconTextView) btnMediaListRepeat).setTextColor(this.getContext().getResources().getColor(R.color.menu_text_color));
        } else {
            btnMediaListRepeat.setSelected(false);
            if (!(btnMediaListRepeat instanceof IconTextView)) {
                return;
            }
            ((IconTextView) btnMediaListRepeat).setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Refreshes every position display from one position in milliseconds. A value of -1 is shown
     * as 0. For example, position 30000 with a duration of 90000 sets the bars to 333 of 1000 and
     * the remaining label to "-01:00".
     */
    @Override
    public void setCurrentTime(double position) {
        if (position == -1) position = 0;
        //현재 재생 시간 표시
        if (textCurTime != null) {
            textCurTime.setText(this.formatTime(position));
        }

        //총재생 시간 표시
        if (textPlayTime != null) {
            textPlayTime.setText(String.format("%s/%s", formatTime(position), formatTime(getMediaPlayerControl().getDuration())));
        }

        //seekbar 내 위치 표시
        if (seekBar != null) {
            // The double division follows IEEE rules. A duration of 0 at position 0 gives NaN,
            // which the int cast turns into 0.
            seekBar.setProgress((int) ((position / (double) getMediaPlayerControl().getDuration()) * seekBar.getMax()));
        }

        if (lockSeekBar != null) {
            lockSeekBar.setProgress((int) ((position / (double) getMediaPlayerControl().getDuration()) * lockSeekBar.getMax()));
        }

        // The total-time label shows the time remaining as a negative value, since position minus
        // duration is at most 0 within the media.
        if (textTotalTime != null)
            textTotalTime.setText(formatTime(position - getMediaPlayerControl().getDuration()));
    }

    private void setTotalTime(double duration) {
        if (textTotalTime != null) {
            textTotalTime.setText(formatTime(duration));
        }
    }

    /**
     * Formats milliseconds as mm:ss, or HH:mm:ss once there is at least one hour, with a leading
     * "-" for negative input. Fractions of a second are truncated. For example, 3723500 gives
     * "01:02:03", and -65000 gives "-01:05".
     */
    public final String formatTime(double doubleTime) {
        double seconds = Math.abs(doubleTime) / 1000;
        int minutes = (int) (seconds / 60);
        // Keeping the total minute count before applying the remainder lets the hours be taken
        // from it. For example, 3723.5 seconds gives 62 minutes, which becomes 1 hour and 2
        // minutes.
        seconds %= 60;
        int hours = minutes / 60;
        int secondsTmp = (int) (seconds % 60);
        minutes %= 60;
        return hours > 0 ? String.format("%s%02d:%02d:%02d", (doubleTime < 0) ? "-" : "", hours, minutes, secondsTmp)
                : String.format("%s%02d:%02d", (doubleTime < 0) ? "-" : "", minutes, secondsTmp);
    }

    /**
     * Shows the playback rate layout for decoder type NPLAYER or on API 24 and above, hides it otherwise.
     */
    @Override
    public void updateControlls() {
        // getMediaPlayerControl() must be non-null here. A missing rate panel just returns in
        // every branch.
        if (getMediaPlayerControl().getDecoderType() == MediaPlayer.DecoderType.NPLAYER) {
            if (getPlaybackLayout() == null)
                return;
            getPlaybackLayout().setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (getPlaybackLayout() == null)
                    return;
                getPlaybackLayout().setVisibility(View.GONE);
            } else {
                if (getPlaybackLayout() == null)
                    return;
                getPlaybackLayout().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps the full control layout for the lock layout and reports true to the lock listener.
     * isLockUI then returns true, because it reads lockUiLayout's visibility.
     */
    @Override
    public void lockUI() {
        if (unlockUiLayout != null)
            unlockUiLayout.setVisibility(View.GONE);
        if (lockUiLayout != null)
            lockUiLayout.setVisibility(View.VISIBLE);
        if (onLockListener != null)
            onLockListener.onLock(true);
    }

    @Override
    public void unlockUI() {
        if (unlockUiLayout != null)
            unlockUiLayout.setVisibility(View.VISIBLE);
        if (lockUiLayout != null)
            lockUiLayout.setVisibility(View.GONE);
        if (onLockListener != null)
            onLockListener.onLock(false);
    }

    /**
     * A layout without a lock view always reports unlocked.
     */
    @Override
    public boolean isLockUI() {
        if (lockUiLayout == null)
            return false;
        return lockUiLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the menu counts as a popup here. The playlist and repeat panels are not included.
     */
    public boolean isShowPopupView() {
        return menuLayout != null && menuLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only hides the menu. The playlist view is left alone.
     */
    @Override
    public void hideChildeView() {
        hidePopupView();
    }

    @Override
    public boolean isShowChildeView() {
        return isShowPopupView();
    }

    /**
     * 메뉴 시트를 닫는 메소드
     */
    public void hidePopupView() {
        if (menuLayout != null)
            menuLayout.setVisibility(View.GONE);
    }

    /**
     * Must be paired with onPause. Android throws when unregistering a receiver that is not
     * registered, and the battery broadcast is sticky, so the current state arrives right after
     * registering.
     */
    @Override
    public void onResume() {
        Context context = getContext();
        context.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onPause() {
        Context context = getContext();
        context.unregisterReceiver(batteryReceiver);
    }

    @Override
    public void setTitle(String title) {
        if (textFileName != null)
            textFileName.setText(title);
    }

    /**
     * While hidden, the controller takes every touch so its children get none. While visible, it
     * intercepts nothing.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getVisibility() != View.VISIBLE;
    }

    /**
     * Enables or disables most of the interactive children together. The play button and lock
     * button are not included. onInfo enables the play button on its own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (btnBackward != null)
            btnBackward.setEnabled(enabled);
        if (btnForward != null)
            btnForward.setEnabled(enabled);
        if (btnNextFile != null)
            btnNextFile.setEnabled(enabled);
        if (btnMenuAbRepeat != null)
            btnMenuAbRepeat.setEnabled(enabled);
        if (btnPrevFile != null)
            btnPrevFile.setEnabled(enabled);
        if (btnToggleScreen != null)
            btnToggleScreen.setEnabled(enabled);
        if (btnOrientation != null)
            btnOrientation.setEnabled(enabled);
        if (seekBar != null)
            seekBar.setEnabled(enabled);
        if (topBarLayout != null)
            topBarLayout.setEnabled(enabled);
        if (btnClose != null)
            btnClose.setEnabled(enabled);
        if (btnPlaybackRatePlus != null)
            btnPlaybackRatePlus.setEnabled(enabled);
        if (btnPlaybackRateMinus != null)
            btnPlaybackRateMinus.setEnabled(enabled);
        if (btnShuffle != null)
            btnShuffle.setEnabled(enabled);
        if (btnPlayList != null)
            btnPlayList.setEnabled(enabled);
        if (btnMenuSetting != null)
            btnMenuSetting.setEnabled(enabled);
        if (btnOpenMenu != null)
            btnOpenMenu.setEnabled(enabled);

        String result = String.format("setEnabled : %s", enabled);
    }

    /**
     * Receives raw clicks from the settings, close, play, screen and decoder menu entries after
     * the handler has done its own work.
     */
    @Override
    public void setOnMenuClickListener(OnClickListener onMenuClickListener) {
        this.menuClickListener = onMenuClickListener;
    }

    public void setOnShowSettingListener(MediaController.OnShowSettingListener listener) {
        showSettingListener = listener;
    }

    public void setOnSeekingListener(OnSeekingListener seekingListener) {
        this.seekingListener = seekingListener;
    }

    @Override
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public View getBtnMenuSetting() {
        return btnMenuSetting;
    }

    public View getMediaPlayListView() {
        return mediaPlayerListView;
    }

    private View getBtnMediaPlayList() {
        return btnPlayList;
    }

    /**
     * Returns null when the layout has no rate panel. updateControlls relies on this to return
     * early.
     */
    public View getPlaybackLayout() {
        return playbackRateLayout;
    }

    @Override
    public View getBtnUnlock() {
        return btnUnlock;
    }

    /**
     * In landscape (w > h) the rate panel gets the notch margin, and in portrait the margin is
     * reset to 0. For example, a 2340 × 1080 size uses the margin.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        String result = String.format("onSizeChanged : %d %d", w, h);
        if (NotchUtil.hasNotch(getContext())) {
            int[] notchSize = NotchUtil.getNotchSize(getContext());
            if (playbackRateLayout != null) {
                ((RelativeLayout.LayoutParams) playbackRateLayout.getLayoutParams()).rightMargin = w > h ? notchSize[1] : 0;
                playbackRateLayout.requestLayout();
            }
            result = String.format("notchSize : %s", notchSize);
        }
    }

    /**
     * Does nothing when the layout has no rate panel.
     */
    private void setShowPlaybackRateSettingView(boolean bln) {
        if (playbackRateLayout == null)
            return;
        playbackRateLayout.setVisibility((bln) ? VISIBLE : GONE);
    }

    /**
     * The displays are updated before the seek, so the bar and labels jump at once instead of
     * waiting for the next timer tick. A navigation setting of 0 uses the one-argument seekTo, and
     * any other value uses the three-argument one.
     */
    public static void seekToTime(final MediaController mediaController, int time) {

        mediaController.setCurrentTime(time);

        if (PlayerSettings.getInstance(mediaController.getContext()).getNavigation() == 0) {
            mediaController.getMediaPlayerControl().seekTo(time);
        } else {
            mediaController.getMediaPlayerControl().seekTo(time, 0, 0);
        }
    }

    /**
     * Stores the start point in the A-B repeat control when one exists. The repeat listener is
     * notified either way.
     */
    public static void applyRepeatStart(MediaController mediaController, double start) {
        if (mediaController.getABRepeatControl() != null)
            mediaController.getABRepeatControl().setABRepeatStartPosition(start);
        if (mediaController.onRepeatListener != null) {
            mediaController.onRepeatListener.onSetRepeatStart();
        }
    }

    /**
     * Static wrapper so anonymous listeners can set the end point through this instance.
     */
    public static void applyRepeatEnd(MediaController mediaController, double end) {
        mediaController.setEndRepeatPosition(end);
    }

    /**
     * Returns the value it set, so callers can use the call inline.
     */
    public static boolean setSeeking(MediaController mediaController, boolean seeking) {
        mediaController.seeking = seeking;
        return seeking;
    }

    /**
     * Resets the A-B panel and its indicators. onRepeatModeRelease fires only if the panel was
     * visible, so clearing an already-cleared state sends no second release.
     */
    public final void clearRepeatState() {
        if (repeatLayout != null) {
            if (repeatLayout.getVisibility() != View.GONE) {
                if (onRepeatListener != null)
                    onRepeatListener.onRepeatModeRelease();
            }
            repeatLayout.setVisibility(View.GONE);
        }
        if (btnRepeatStart != null)
            btnRepeatStart.setSelected(false);
        if (btnRepeatEnd != null)
            btnRepeatEnd.setSelected(false);
        if (seekBar != null)
            seekBar.setSecondaryProgress(0);
        if (checkBoxAbRepeat != null) {
            checkBoxAbRepeat.setChecked(false);
        }
    }

    /**
     * Static wrapper used by the onABRepeatModeChanged notification.
     */
    public static void resetRepeatFor(MediaController mediaController) {
        mediaController.clearRepeatState();
    }

    public static void showRepeatPanelFor(MediaController mediaController) {
        mediaController.showRepeatPanel();
    }

    /**
     * Shows the panel, notifies the listener, fills the buttons with the stored start and end
     * times, and fills the secondary progress to show the repeat range. The button texts are set
     * only when the views are Buttons.
     */
    public final void showRepeatPanel() {
        if (repeatLayout != null)
            repeatLayout.setVisibility(VISIBLE);
        if (onRepeatListener != null) {
            onRepeatListener.onRepeatModeInit();
        }

        if (getABRepeatControl() != null) {
            String startTime = Util.timeToString(getABRepeatControl().getABRepeatStartPosition());
            String endTime = Util.timeToString(getABRepeatControl().getABRepeatEndPosition());
            if (btnRepeatStart != null && btnRepeatStart instanceof Button)
                ((Button) btnRepeatStart).setText(startTime);
            if (btnRepeatEnd != null && btnRepeatEnd instanceof Button)
                ((Button) btnRepeatEnd).setText(endTime);
        }
        if (seekBar != null) {
            seekBar.setSecondaryProgress(seekBar.getMax());
        }

        if (checkBoxAbRepeat != null) {
            checkBoxAbRepeat.setChecked(true);
        }
    }

    /**
     * Stores the end point and marks it on the seek bar as secondary progress. For example, an end
     * of 45000 with a duration of 90000 gives 500 of 1000.
     */
    private void setEndRepeatPosition(double end) {
        if (getABRepeatControl() != null)
            getABRepeatControl().setABRepeatEndPostion(end);
        if (seekBar != null)
            seekBar.setSecondaryProgress((int) (
                    (end / (double) getMediaPlayerControl().getDuration())
                            * seekBar.getMax()));
        if (onRepeatListener != null) {
            onRepeatListener.onSetRepeatEnd();
        }
    }

    /**
     * Each scaling mode puts its own glyph on the toggle button. Any other mode, a missing button,
     * or a view that is not an IconTextView leaves the button unchanged.
     */
    @Override
    public void onScalingModeChanged(int scalingMode) {
        switch (scalingMode) {
            case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
                if (btnToggleScreen == null)
                    return;
                if (!(btnToggleScreen instanceof IconTextView))
                    return;
                ((IconTextView) btnToggleScreen).setText("\ue113");
                break;
            case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT:
                if (btnToggleScreen == null)
                    return;
                if (!(btnToggleScreen instanceof IconTextView))
                    return;
                ((IconTextView) btnToggleScreen).setText("\ue118");
                break;
            case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL:
                if (btnToggleScreen == null)
                    return;
                if (!(btnToggleScreen instanceof IconTextView))
                    return;
                ((IconTextView) btnToggleScreen).setText("\ue112");
                break;
            default:
                break;
        }
    }

    /**
     * Turns player events into control state. Open and play events start progress updates and
     * enable the controls. Pause and stop events stop the updates. Close and authorizing events
     * disable the controls.
     */
    @Override
    public void onInfo(MediaPlayerControl mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // When the timer is running it already updates the label, so only the
                // stopped-timer case needs a manual refresh after buffering.
                if (progressTimer == null)
                    if (textCurTime != null)
                        textCurTime.setText(this.formatTime(getMediaPlayerControl().getCurrentPosition()));
                break;
            case MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
                if (textPlaybackRate != null)
                    textPlaybackRate.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
                break;
            // The playing state gets its own glyph on the play button. The opened, paused and
            // stopped states share a different one.
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                startProgressUpdates();
                if (textPlaybackRate != null)
                    textPlaybackRate.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
                if (btnPlay != null && btnPlay instanceof IconTextView) {
                    btnPlay.setEnabled(true);
                    ((IconTextView) btnPlay).setText("\ue045");
                }
                setEnabled(true);
                break;
            // Progress updates start on open, even before play, so the position and duration
            // appear right away.
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                startProgressUpdates();
                setEnabled(true);
                if (btnPlay != null && btnPlay instanceof IconTextView) {
                    btnPlay.setEnabled(true);
                    ((IconTextView) btnPlay).setText("\ue046");
                }
                break;
            // Authorization only enables the controls. It does not start progress updates.
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                setEnabled(true);
                break;
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
                stopProgressUpdates();
                if (btnPlay != null && btnPlay instanceof IconTextView) {
                    btnPlay.setEnabled(true);
                    ((IconTextView) btnPlay).setText("\ue046");
                }
                break;
            // Stopping also hides the playlist and turns off A-B repeat and looping.
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
                stopProgressUpdates();
                if (btnPlay != null && btnPlay instanceof IconTextView) {
                    btnPlay.setEnabled(true);
                    ((IconTextView) btnPlay).setText("\ue046");
                }
                if (getMediaPlayListView() != null) {
                    getMediaPlayListView().setVisibility(View.GONE);
                }
                setRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                break;
            // Disabling on close matches the state set at the end of initViews.
            case MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED:
                stopProgressUpdates();
                setEnabled(false);
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * REPEAT_MODE_OPEN turns A-B repeat and looping on, and REPEAT_MODE_CLOSE clears them. Other values do nothing.
     * With no media control, the panel still changes but looping is left as it was.
     */
    public void setRepeatMode(int mode) {
        switch (mode) {
            case MediaPlayer.REPEAT_MODE_OPEN:
                if (getABRepeatControl() != null) {
                    getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
                    // The stored start position is written back unchanged, and then
                    // onSetRepeatStart fires. This runs only when an A-B repeat control exists, so
                    // the panel below is shown even without one.
                    double start = getABRepeatControl().getABRepeatStartPosition();
                    if (getABRepeatControl() != null)
                        getABRepeatControl().setABRepeatStartPosition(start);
                    if (onRepeatListener != null) {
                        onRepeatListener.onSetRepeatStart();
                    }
                }
                showRepeatPanel();

                if (getMediaPlayerControl() == null)
                    return;
                getMediaPlayerControl().setLooping(true);
                break;
            case MediaPlayer.REPEAT_MODE_CLOSE:
                // The panel is cleared before the mode changes, so the release callback sees the
                // panel as it was.
                clearRepeatState();
                if (getABRepeatControl() != null)
                    getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                if (getMediaPlayerControl() == null)
                    return;
                getMediaPlayerControl().setLooping(false);
                break;
            default:
                break;
        }
    }

    // 커스텀 리스너
    public interface OnShowSettingListener {
        /**
         * Called when the settings menu entry is clicked, after the menu is hidden.
         */
        void onShow();
    }

    /**
     * Receives the current and target positions in milliseconds for each step button press, before
     * the seek happens.
     */
    public interface OnSeekingListener {
        void onForward(double pos, double desPos);

        void onBackward(double pos, double desPos);
    }

    /**
     * Receives NotificationCenter updates whose argument is a map holding "notificationName" and
     * "userInfo". Names are compared without regard to case. Shuffle and repeat changes are
     * ignored when there is no playlist.
     */
    public class NotificationObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            // The cast assumes every notification this observer is registered for carries such a
            // map.
            HashMap<String, Object> info = (HashMap<String, Object>) arg;
            String notificationName = (String) info.get("notificationName");
            String result = String.format("update : %s", notificationName);
            if (notificationName.equalsIgnoreCase("onShuffleChanged")) {
                result = String.format("update : %s", notificationName);
                if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) {
                    return;
                }
                Boolean bln = (Boolean) info.get("userInfo");
                applyShuffle(MediaController.this, bln);
            } else if (notificationName.equalsIgnoreCase("onRepeatChanged")) {
                if (getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null) {
                    return;
                }
                Boolean bln = (Boolean) info.get("userInfo");
                result = String.format("update : %s %s", notificationName, bln);
                setMediaListRepeat(bln);
            } else if (notificationName.equalsIgnoreCase("onABRepeatModeChanged")) {
                result = String.format("update : %s", notificationName);
                // userInfo must be a non-null Integer, since intValue is called on it below.
                Integer bln = (Integer) info.get("userInfo");
                // REPEAT_MODE_CLOSE clears the A-B state and turns looping off, and REPEAT_MODE_OPEN shows the panel
                // and turns looping on. Any other value is ignored.
                if (bln.intValue() == MediaPlayer.REPEAT_MODE_CLOSE) {
                    resetRepeatFor(MediaController.this);
                    if (getMediaPlayerControl() != null)
                        getMediaPlayerControl().setLooping(false);
                } else if (bln.intValue() == MediaPlayer.REPEAT_MODE_OPEN) {
                    showRepeatPanelFor(MediaController.this);
                    if (getMediaPlayerControl() != null)
                        getMediaPlayerControl().setLooping(true);
                }
            } else if (notificationName.equalsIgnoreCase("onScreenRotationChanged")) {
                // Applies the same rule as initViews, so the button follows changes to the
                // rotation setting.
                if (btnOrientation != null) {
                    if (PlayerSettings.getInstance(getContext()).getScreenRotation() == 0)
                        btnOrientation.setVisibility(View.GONE);
                    else
                        btnOrientation.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    // 배터리 관련

    public void setInfoVisible(boolean bln) {
        // Shows or hides the time and battery views together and turns battery handling on or off
        // to match. Only the true case touches the clock timer; close() is what stops it.
        if (textBatteryStatus != null)
            textBatteryStatus.setVisibility(bln ? VISIBLE : GONE);
        if (textTime != null)
            textTime.setVisibility(bln ? VISIBLE : GONE);
        if (imageBatteryLevel != null)
            imageBatteryLevel.setVisibility(bln ? VISIBLE : GONE);
        if (imageBatteryPlug != null)
            imageBatteryPlug.setVisibility(bln ? VISIBLE : GONE);

        batteryMonitoring = bln;

        if (bln) {
            // 1초마다 시계 업데이트
            stopClockUpdates();
            clockTimer = new Timer();
            // The clock timer fires at once and then every second. Any earlier clock timer was
            // stopped first, so only one runs.
            clockTimer.schedule(new ClockTimerTask(this), 0, 1000);
        }
    }

    /**
     * Passes the lock flag to Util with this view's context.
     */
    public void setLockScreenOrientation(boolean isScreenLock) {
        Util.setLockScreenOrientation(getContext(), isScreenLock);
    }

    @Override
    public void setStatusBarMode(int bln) {
        // Only STATUS_BAR_MODE_GONE shows the time and battery info. Any other value hides it.
        setInfoVisible(bln == VideoView.STATUS_BAR_MODE_GONE);
    }

    /**
     * The forwarding listener is installed only if onRepeatListener is already set when this runs.
     * Set the repeat listener first, or A-B events from the player will not reach it.
     */
    @Override
    public void setABRepeatControl(ABRepeatControl abRepeatControl) {
        super.setABRepeatControl(abRepeatControl);
        if (onRepeatListener != null) {
            abRepeatControl.setOnABRepeatListener(new MediaPlayer.OnABRepeatListener() {
                @Override
                public void onSetABRepeatStart(MediaPlayer mp) {
                    if (onRepeatListener != null) {
                        onRepeatListener.onSetRepeatStart();
                    }
                }

                @Override
                public void onSetABRepeatEnd(MediaPlayer mp) {
                    if (onRepeatListener != null) {
                        onRepeatListener.onSetRepeatEnd();
                    }
                }

                @Override
                public void onABRepeatStart(MediaPlayer mp) {
                    if (onRepeatListener != null) {
                        onRepeatListener.onRepeatStart();
                    }
                }

                @Override
                public void onABRepeatEnd(MediaPlayer mp) {
                    if (onRepeatListener != null) {
                        onRepeatListener.onRepeatEnd();
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        String result = String.format("dispatchKeyEvent : %d", event.getAction());
        return super.dispatchKeyEvent(event);
    }

    /**
     * The controls may auto-hide only when no menu, repeat panel or playlist is showing and no
     * seek drag is in progress.
     */
    @Override
    public boolean isPossibleHideUI() {
        if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (repeatLayout != null && repeatLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (mediaPlayerListView != null && mediaPlayerListView.getVisibility() == View.VISIBLE) {
            return false;
        }

        return !seeking;
    }
}
