/*
 * A playback control overlay that inflates a given layout, binds its buttons, seek bars and menus
 * to the player control supplied through setMediaPlayer, and keeps them in step with that player.
 * Player state arrives through onInfo and setMediaPlayer, which enable or disable the controls and
 * run a ProgressUpdateTask every 100 ms while playing. User actions go back as calls on the
 * player, A-B repeat, hardware decoder and UPnP controls held by the superclass. A-B repeat,
 * shuffle, repeat and rotation changes come back through NotificationCenter into
 * NotificationObserver, which is registered in initViews and must be removed by close. The menu,
 * play list and UPnP list share one dimmed background, block hiding of the UI while open, and
 * close in a fixed order on back.
 */
package com.peldavo.nplayer.media.widget;

import base.media.ui.controller.task.ProgressUpdateTask;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import app.settings.PlayerSettings;
import app.upnp.DeviceInfo;
import app.util.NotchUtil;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

/**
 * Most paths call getMediaPlayerControl and dereference it without a null check, so a player must
 * be set through setMediaPlayer before the user can touch the controls. The A-B repeat, decoder
 * and UPnP controls are set the same way.
 */
public class MediaControllerV2 extends IMediaController {

    /**
     * Handles the six notification names registered in initViews; the same instance is passed to
     * removeObserver in close, so replacing it between those calls would leave the old one
     * registered.
     */
    public NotificationObserver notificationObserver;

    /**
     * Both bars run on a 0 to 1000 scale set in initViews, and a time maps to it as progress =
     * 1000 × time / duration.
     */
    public SeekBar seekBar;
    /**
     * Copy of the main bar shown in the locked layout; initViews disables it, so it only moves
     * through setCurrentTime and resetProgressViews.
     */
    public SeekBar lockModeSeekBar;
    public TextView currentTimeText;
    public TextView durationText;
    public View playButton;
    public View forwardButton;
    public View backwardButton;
    public View prevFileButton;
    public View nextFileButton;

    public TextView titleText;

    public View closeButton;
    public View menuButton;

    public View abRepeatButton;
    public LinearLayout abRepeatButtonLayout;
    public Button abStartButton;
    public Button abEndButton;
    public ImageButton abAddButton;

    public View settingButton;

    public View playbackRatePlusButton;
    public View playbackRateMinusButton;
    public TextView playbackRateText;

    public View scaleModeButton;

    public View rotateButton;

    public View playbackLayout;
    public View leftSettingLayout;

    public View screenLockButton;
    public View unlockButton;
    public View lockUiLayout;
    public View unlockUiLayout;

    /**
     * Layout resource inflated into this view by the constructor; it holds -1 only until the
     * constructor assigns it.
     */
    public int controllerLayoutId = -1;
    /**
     * Created on MEDIA_INFO_PLAYSTATE_PLAYING, and in setMediaPlayer for a player already playing,
     * after any previous timer is stopped, so at most one progress timer runs; null when stopped.
     */
    public Timer progressTimer;
    /**
     * Built at construction, so it posts to the looper of the thread that created the controller;
     * stopProgressTimer removes queued updateRunnable posts from it.
     */
    public Handler handler = new Handler();
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setCurrentTime ignores
     * position updates and isPossibleHideUI returns false.
     */
    public boolean seeking = false;

    public View menuLayout;
    public View menuBackground;
    public View menuCloseButton;
    public View decoderTypeButton;
    public TextView decoderTypeStatusText;
    public View repeatButton;
    public TextView repeatStatusText;
    public View playListButton;
    public ImageView networkStatusImage;
    public ImageView wifiStatusImage;
    public MediaPlayerListView playListView;
    public View upnpButton;
    public ListView upnpListView;
    public ViewGroup upnpListLayout;
    public View lyricsButton;
    public Switch lyricsSwitch;
    public View popupPlayButton;
    public View randomPlayButton;
    public CompoundButton randomPlaySwitch;
    public View drillModeButton;
    public TextView drillModeStatusText;
    public View dtsLogo;
    public View headphoneXButton;
    /**
     * Last descendant that gained focus, recorded by the listener installed through
     * setFocusListenerRecursive and given focus again by show.
     */
    public View lastFocusChildView = null;
    public View closeLayout = null;
    public View menuButtonLayout = null;

    /**
     * Shared by the forward and backward buttons, so only one direction repeats at a time and
     * either end method stops whichever is running.
     */
    public Timer seekTimer;
    /**
     * Separate from seekTimer, so a rate repeat and a seek repeat can run at the same time.
     */
    public Timer playbackRateTimer;
    /**
     * Records whether playback was running when a drag began, so endPreview resumes only what
     * beginPreview paused.
     */
    public boolean wasPlaying;
    public DeviceAdapter deviceAdapter;
    public OnUPnPListener upnpListener;
    /**
     * Device source for DeviceAdapter and updateUPnPButton, read only when getUPnPControl returns
     * null.
     */
    public List<DeviceInfo> upnpDevices = new ArrayList<DeviceInfo>();

    /**
     * Colour for the highlighted UPnP row and for each new A-B repeat row; it starts from a colour
     * resource in initViews and setThemeColor replaces it.
     */
    public int themeColor;

    /**
     * Receives the row picked in the UPnP list; onSelectDevice gets null for the first row, which
     * lists this device by Build.MODEL.
     */
    public interface OnUPnPListener {
        void onSelectDevice(DeviceInfo deviceInfo);
        void onDisconnect();
    }


    /**
     * Refreshes button states and moves the bars to the player's current position; it touches
     * views, so it must run on the thread that owns them, and stopProgressTimer drops any queued
     * copy from handler.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateControlls();
            setCurrentTime(getMediaPlayerControl().getCurrentPosition());
        }
    };

    /**
     * The layout is inflated straight into this view group before initViews, because initViews
     * finds its children by id and dereferences most of them unchecked, so the layout must define
     * those ids.
     */
    public MediaControllerV2(Context context, int layoutId) {
        super(context);

        this.controllerLayoutId = layoutId;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(controllerLayoutId, this);

        initViews();
    }

    // Steps the playback rate up by 0.1, capped at 4x.
    public static double increasePlaybackRate(MediaControllerV2 controller) {
        double playbackRate = controller.getMediaPlayerControl().getPlaybackRate();
        // Adding 0.05 before truncating rounds to the nearest tenth: at 1.0 the sum is 1.15, times
        // 10 is 11.5, truncated to 11, giving 1.1. At 3.96 the result is 4.1, which the cap below
        // cuts back to 4.
        double value = (int)((playbackRate + 0.1 + 0.05) * 10);
        double rate = value / 10;
        if(rate > 4)
            rate = 4;

        controller.getMediaPlayerControl().setPlaybackRate(rate);
        // Each control action in this class posts onUpdateHideUITime with no payload after it
        // changes something, so any new action should post it too.
        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
        return rate;
    }

    // Steps the playback rate down by 0.1, not below 0.1x.
    public static double decreasePlaybackRate(MediaControllerV2 controller) {
        double playbackRate = controller.getMediaPlayerControl().getPlaybackRate();
        // At 1.0 this is 0.95 × 10 = 9.5, truncated to 9, giving 0.9. At 0.1 it is 0.5, truncated
        // to 0, so the floor below applies and the rate stays at 0.1.
        double value = (int)((playbackRate - 0.1 + 0.05) * 10);
        double rate = value / 10;
        if(rate < 0.1f)
            rate = 0.1f;

        controller.getMediaPlayerControl().setPlaybackRate(rate);
        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
        return rate;
    }

    /**
     * Forwards the A point to the A-B repeat control when one is set, then calls
     * onRepeatListener.onSetRepeatStart when a listener is registered; either may be null. The end
     * point has its own instance method that also marks the bar.
     */
    public static void setStartABRepeatPosition(MediaControllerV2 controller, double startPosition) {
        if(controller.getABRepeatControl() != null)
            controller.getABRepeatControl().setABRepeatStartPosition(startPosition);

        if(controller.onRepeatListener != null)
            controller.onRepeatListener.onSetRepeatStart();
    }

    public void initViews() {
        // Looks up every child view, wires all listeners and registers the notification observer;
        // the constructor calls it once, and running it again would register the observer a second
        // time.
        themeColor = ResourcesCompat.getColor(getResources(), R.color.media_controller_icon_color, null);

        long initStartTime = System.currentTimeMillis();
        String initLog1 = "init - 1 : "  +(System.currentTimeMillis() - initStartTime);

        // The controller takes focus itself so that key events, back included, pass through its
        // dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // Both settings are multiplied by 1000, so a setting of 10 becomes 10000.0; the two fields
        // are inherited from the superclass.
        defaultEndPosition = PlayerSettings.getInstance(getContext()).getFastForward() * 1000.0F;
        defaultStartPosition = PlayerSettings.getInstance(getContext()).getFastBackward() * 1000.0F;

        lockUiLayout = findViewById(R.id.lock_ui_layout);
        unlockUiLayout = findViewById(R.id.unlock_ui_layout);

        lockModeSeekBar = (SeekBar)findViewById(R.id.lock_mode_seek_bar);
        // Disabled so the locked layout's bar cannot be dragged; only code moves it.
        lockModeSeekBar.setEnabled(false);

        String initLog2 = "init - 2 : "  +(System.currentTimeMillis() - initStartTime);

        closeButton = findViewById(R.id.btn_close);
        closeLayout = findViewById(R.id.btn_close_layout);
        menuButton = findViewById(R.id.btn_menu);
        menuButtonLayout = findViewById(R.id.btn_menu_layout);

        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        currentTimeText = (TextView)findViewById(R.id.text_cur_time);
        durationText = (TextView)findViewById(R.id.text_duration);
        titleText = (TextView)findViewById(R.id.text_title);
        leftSettingLayout = findViewById(R.id.left_setting_layout);
        playbackLayout = findViewById(R.id.playback_layout);
        playbackRateText = (TextView)findViewById(R.id.text_playback_rate);
        playbackRatePlusButton = findViewById(R.id.btn_playback_rate_plus);
        playbackRateMinusButton = findViewById(R.id.btn_playback_rate_minus);
        rotateButton = findViewById(R.id.btn_rotate);
        abRepeatButton = findViewById(R.id.btn_ab_repeat);
        settingButton = findViewById(R.id.btn_setting);
        abRepeatButtonLayout = (LinearLayout)findViewById(R.id.ab_repeat_btn_layout);

        screenLockButton = findViewById(R.id.btn_screen_lock);
        prevFileButton = findViewById(R.id.btn_prev_file);
        backwardButton = findViewById(R.id.btn_backward);
        playButton = findViewById(R.id.btn_play);
        forwardButton = findViewById(R.id.btn_forward);
        nextFileButton = findViewById(R.id.btn_next_file);
        scaleModeButton = findViewById(R.id.btn_change_scale_mode);
        unlockButton = findViewById(R.id.btn_unlock);

        menuLayout = findViewById(R.id.v2_menu_layout);
        menuBackground = findViewById(R.id.v2_menu_underground);
        menuCloseButton = findViewById(R.id.btn_menu_close);
        decoderTypeButton = findViewById(R.id.btn_menu_decoder_type);
        decoderTypeStatusText = (TextView) findViewById(R.id.text_menu_decoder_type_status);
        repeatButton = findViewById(R.id.btn_menu_repeat);
        repeatStatusText = (TextView) findViewById(R.id.text_menu_repeat);
        playListButton = findViewById(R.id.btn_menu_play_list);
        networkStatusImage = (ImageView) findViewById(R.id.image_network_status);
        wifiStatusImage = (ImageView) findViewById(R.id.image_wifi_status);
        playListView = (MediaPlayerListView) findViewById(R.id.media_play_list_view);
        upnpButton = findViewById(R.id.btn_upnp);
        upnpListLayout = (ViewGroup) findViewById(R.id.upnp_list_layout);
        upnpListView = (ListView) findViewById(R.id.upnp_list_view);

        lyricsButton = findViewById(R.id.btn_menu_lyrics);
        lyricsSwitch = (Switch) findViewById(R.id.switch_lyrics);
        randomPlayButton = findViewById(R.id.btn_menu_random_play);
        randomPlaySwitch = (CompoundButton) findViewById(R.id.switch_random_play);

        drillModeButton = findViewById(R.id.btn_menu_drill_mode);
        drillModeStatusText = (TextView) findViewById(R.id.text_menu_drill_mode_status);
        headphoneXButton = findViewById(R.id.btn_dts_headphone_x);
        // Both start hidden; showHeadphoneXButton and showDTSLogo are the only paths here that
        // make them visible.
        headphoneXButton.setVisibility(View.GONE);
        dtsLogo = findViewById(R.id.image_dts);
        dtsLogo.setVisibility(View.GONE);

        String initLog3 = "init - 3 : "  +(System.currentTimeMillis() - initStartTime);

        // Dims five top-row buttons with a black filter at alpha 178 of 255, about 70 percent; the
        // instanceof tests skip any of them that the layout declares as a plain View.
        if(playbackRatePlusButton != null && playbackRatePlusButton instanceof ImageButton)
            ((ImageButton)playbackRatePlusButton).setColorFilter(Color.argb(178, 0, 0, 0));

        if(playbackRateMinusButton != null && playbackRateMinusButton instanceof ImageButton)
            ((ImageButton)playbackRateMinusButton).setColorFilter(Color.argb(178, 0, 0, 0));

        if(rotateButton != null && rotateButton instanceof ImageButton)
            ((ImageButton)rotateButton).setColorFilter(Color.argb(178, 0, 0, 0));

        if(abRepeatButton != null && abRepeatButton instanceof ImageButton)
            ((ImageButton)abRepeatButton).setColorFilter(Color.argb(178, 0, 0, 0));

        if(settingButton != null && settingButton instanceof ImageButton)
            ((ImageButton)settingButton).setColorFilter(Color.argb(178, 0, 0, 0));



        String initLog4 = "init - 4 : "  +(System.currentTimeMillis() - initStartTime);

        // The background sits behind both the menu and the UPnP list, and one tap closes whichever
        // of the two is open.
        menuBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
                hideUPnPList();
            }
        });

        upnpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On open, updateUPnPButton sizes the list and refreshes the adapter before it
                // fades in over 200 ms and the shared background appears; a tap while visible
                // closes it.
                if(upnpListLayout.getVisibility() == View.GONE) {
                    updateUPnPButton();
                    upnpListLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(200);
                    upnpListLayout.startAnimation(animation);
                    menuBackground.setVisibility(View.VISIBLE);
                } else {
                    hideUPnPList();
                }

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        });

        upnpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(upnpListLayout != null)
                    hideUPnPList();

                // Row 0 is this device and reports null; row n maps to adapter item n - 1, which
                // DeviceAdapter.getItem reads straight from the device list.
                if(position == 0) {
                    if(upnpListener != null)
                        upnpListener.onSelectDevice(null);
                } else {
                    DeviceInfo deviceInfo = deviceAdapter.getItem(position - 1);
                    if(upnpListener != null)
                        upnpListener.onSelectDevice(deviceInfo);
                }
            }
        });

        // The close button and the menu's own close button both forward only to onCloseListener,
        // which may be null.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCloseListener != null)
                    onCloseListener.onClose();
            }
        });

        menuCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCloseListener != null)
                    onCloseListener.onClose();
            }
        });

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An open menu hands focus to menuButton and closes. Otherwise every row's
                // visibility and status text is rebuilt from the player each time the menu opens,
                // so the rows match the player at that moment.
                if(menuLayout.getVisibility() == View.VISIBLE) {

                    if(menuButton != null) {
                        menuButton.requestFocus();
                    }

                    hideMenu();
                } else {
                    getHardwareDecoderControl().isHardwareVideoDecodingAvailable();
                    decoderTypeButton.setVisibility(View.VISIBLE);

                    // Decoder type ANDROID hides the decoder row.
                    if (getMediaPlayerControl().getDecoderType() == MediaPlayer.DecoderType.ANDROID) {
                        decoderTypeButton.setVisibility(View.GONE);
                    }

                    // Video and audio both show the popup-play row unless
                    // Util.is_gtv_device_type_tv returns true. Lyrics are offered only for audio
                    // that has them, and any other media type hides popup play.
                    if (getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
                        if (!Util.is_gtv_device_type_tv(getContext()))
                            popupPlayButton.setVisibility(View.VISIBLE);

                        lyricsButton.setVisibility(View.GONE);
                    } else if (getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
                        if (!Util.is_gtv_device_type_tv(getContext()))
                            popupPlayButton.setVisibility(View.VISIBLE);

                        if (getMediaPlayerControl().isAvaiableLyrics()) {
                            lyricsButton.setVisibility(View.VISIBLE);
                            lyricsSwitch.setChecked(getMediaPlayerControl().isShowLyrics());
                        } else {
                            lyricsButton.setVisibility(View.GONE);
                        }
                    } else {
                        popupPlayButton.setVisibility(View.GONE);
                    }

                    // The label depends only on whether hardware decoding is enabled, not on the
                    // decoder type checked above.
                    String decoderName = null;
                    if (!getHardwareDecoderControl().isHardwareVideoDecodingEnabled())
                        decoderName = getContext().getString(R.string.software_decoder);
                    else
                        decoderName = getContext().getString(R.string.hardware_decoder);

                    // REPEAT_MODE_ALL and REPEAT_MODE_ONE get their own labels; any other value,
                    // null included, reads as off.
                    MediaPlayerPlayList.REPEAT_MODE mode = getMediaPlayerControl().getMediaPlayerPlayList().getRepeatMode();
                    if (mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
                        repeatStatusText.setText(getContext().getString(R.string.all_repeat));
                    } else if (mode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
                        repeatStatusText.setText(getContext().getString(R.string.one_repeat));
                    } else {
                        repeatStatusText.setText(getContext().getString(R.string.off_repeat));
                    }

                    decoderTypeStatusText.setText(decoderName);

                    // videoViewV2 is inherited; the drill-mode row exists only while it is set,
                    // the same rule updateControlls applies.
                    if (videoViewV2 != null) {
                        drillModeButton.setVisibility(View.VISIBLE);
                        if (getMediaPlayerControl().isDrillMode()) {
                            drillModeStatusText.setText(getContext().getString(R.string.on));
                        } else {
                            drillModeStatusText.setText(getContext().getString(R.string.off));
                        }
                    } else {
                        drillModeButton.setVisibility(View.GONE);
                    }

                    // While the menu is open, down from menuButton goes to the decoder row and up
                    // from that row returns; hideMenu points down back at the rate plus button.
                    menuButton.setNextFocusDownId(R.id.btn_menu_decoder_type);
                    decoderTypeButton.setNextFocusUpId(R.id.btn_menu);

                    // Visibility is set before the 200 ms fade-in starts, so the menu is counted
                    // as open at once by isShowChildeView and isPossibleHideUI.
                    menuLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(200);
                    menuLayout.startAnimation(animation);
                    menuButton.requestFocus();
                    menuBackground.setVisibility(View.VISIBLE);
                }
            }
        });

        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Configuration orientation 1 is portrait and 2 is landscape. A selected button
                // releases the lock by saving setting 0 and asking for SCREEN_ORIENTATION_SENSOR.
                // The button's selected state is not changed here; initViews and the
                // onScreenRotationChanged handler derive it from the saved setting.
                if(rotateButton.isSelected()) {
                    PlayerSettings.getInstance(getContext()).setScreenRotation(0);
                    ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    int settingRotation = PlayerSettings.getInstance(getContext()).getScreenRotation();
                    int currentRotation = ((Activity) getContext()).getResources().getConfiguration().orientation;

                    // With setting 3 a tap only flips to the opposite orientation and saves
                    // nothing.
                    if (settingRotation == 3) {
                        if (currentRotation == 1)
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        else if(currentRotation == 2)
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        // With any other setting the current orientation is locked: portrait saves
                        // 2 and asks for SENSOR_PORTRAIT, landscape saves 1 and asks for
                        // SENSOR_LANDSCAPE.
                        if (currentRotation == 1) {
                            PlayerSettings.getInstance(getContext()).setScreenRotation(2);
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        } else if(currentRotation == 2) {
                            PlayerSettings.getInstance(getContext()).setScreenRotation(1);
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    }
                }

                String rotateLog = "rotate : " + rotateButton.isSelected();
            }
        });

        // A CompoundButton calls this whenever its checked state changes, so the setChecked calls
        // in onInfo and setMediaPlayer also reach setShuffle when they flip the switch.
        randomPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getMediaPlayerControl().setShuffle(isChecked);
            }
        });

        String initLog5 = "init - 5 : "  +(System.currentTimeMillis() - initStartTime);

        // Settings 0 and 3 leave the rotate button unselected and any other value selects it; the
        // observer applies the same rule on onScreenRotationChanged.
        int rotationSettings = PlayerSettings.getInstance(getContext()).getScreenRotation();

        if(rotationSettings == 0 || rotationSettings == 3) {
            rotateButton.setSelected(false);
        } else
            rotateButton.setSelected(true);

        String initLog6 = "init - 6 : "  +(System.currentTimeMillis() - initStartTime);

        // A transparent thumb and zero padding draw both bars as bare tracks edge to edge. With
        // max 1000, one step is a thousandth of the duration, for example 180 ms of a three-minute
        // file.
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        seekBar.setProgress(0);
        seekBar.setMax(1000);

        lockModeSeekBar.setThumb(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        lockModeSeekBar.setMax(1000);

        seekBar.setPadding(0,0,0,0);
        lockModeSeekBar.setPadding(0,0,0,0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The time labels preview the dragged position only when the open state is
                // MEDIA_INFO_OPENSTATE_OPENED, the same value updateTimeTexts requires.
                if(getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                    getMediaPlayerControl().getDuration();
                    seekBar.getMax();
                    // Maps bar position to time: with duration 200000 and progress 250 of 1000,
                    // the previewed time is 50000.
                    double duration = getMediaPlayerControl().getDuration();
                    double maxTime = seekBar.getMax();
                    double currentTime = (duration * progress / maxTime);
                    updateTimeTexts((int) currentTime);
                }

                if(fromUser) {
                    // On TV devices, dragging seeks immediately on every change unless the decoder
                    // type is UPNP or CHROMECAST. Everywhere else the seek is left to the preview and to
                    // onSeekBarChangeListener.
                    if(Util.is_gtv_device_type_tv(getContext()) && getMediaPlayerControl().getDecoderType() != MediaPlayer.DecoderType.UPNP && getMediaPlayerControl().getDecoderType() != MediaPlayer.DecoderType.CHROMECAST) {
                        double duration = getMediaPlayerControl().getDuration();
                        double max = seekBar.getMax();
                        getMediaPlayerControl().seekTo((int)(duration * progress / max));
                    }

                }

                // The external listener sees every change after this class has done its own
                // handling.
                if(onSeekBarChangeListener != null)
                    onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set before beginPreview, so progress updates that arrive during the drag are
                // ignored by setCurrentTime.
                seeking = true;

                if(onSeekBarChangeListener != null)
                    onSeekBarChangeListener.onStartTrackingTouch(seekBar);

                beginPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // endPreview runs while seeking is still true, so the bar is not moved by position
                // updates until the preview has ended.
                endPreview();
                seeking = false;

                if(onSeekBarChangeListener != null)
                    onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        });

        // Returning true for down, up and cancel consumes the touch, so a touch press drives the
        // repeating seek timer and never reaches the click listener set later; that listener fires
        // only from other click paths such as key presses.
        forwardButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginForward();
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endForward();
                    return true;
                }

                return false;
            }
        });

        // Same pattern as the forward button, with the shared seek timer stepping backwards.
        backwardButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginBackward();
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endBackward();
                    return true;
                }

                return false;
            }
        });

        // setOnClickListener keeps one listener per view, so the clickListener assigned further
        // down replaces this one on both rate buttons; both paths call the same rate method.
        playbackRatePlusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increasePlaybackRate(MediaControllerV2.this);
            }
        });


        playbackRateMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decreasePlaybackRate(MediaControllerV2.this);
            }
        });

        playbackRatePlusButton.setOnTouchListener(new FastForwardTouchListener(this));
        playbackRateMinusButton.setOnTouchListener(new RewindTouchListener(this));

        // Tapping the rate label sets the rate back to exactly 1.0.
        playbackRateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMediaPlayerControl().setPlaybackRate((double)(1.0f));
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        });

        if(abRepeatButton != null) {
            abRepeatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hidden A-B row asks for REPEAT_MODE_OPEN (set up). A visible row asks for REPEAT_MODE_CLOSE
                    // (tear down). The row itself changes in NotificationObserver.
                    if (abRepeatButtonLayout.getVisibility() == View.GONE)
                        getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
                    else
                        getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);

                    NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
                }
            });
        }

        // Hides the add button and disables both existing buttons before entering REPEAT_MODE_ADD, which
        // appends a new row through the notification observer.
        abAddClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is rebuilt by setupABRepeatView once the mode change arrives through the
                // observer.
                abAddButton.setVisibility(View.GONE);
                abStartButton.setEnabled(false);
                abEndButton.setEnabled(false);

                getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_ADD);
            }
        };

        abStartClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                double startPos = 0;

                // An unselected button takes the current position as A and a selected one clears A
                // to 0. The selected state is not changed here; the observer's
                // onABRepeatStartPositionChanged branch sets it from the stored start.
                if(!v.isSelected()) {
                    startPos = getMediaPlayerControl().getCurrentPosition();
                }

                ((Button)v).setText(Util.timeToString(startPos));
                setStartABRepeatPosition(MediaControllerV2.this, startPos);

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if(abStartButton != null)
            abStartButton.setOnClickListener(abStartClickListener);

        abEndClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected button takes the current position as B; a selected one moves B to
                // the full duration and hides the add button.
                double endPos = getMediaPlayerControl().getCurrentPosition();

                if (v.isSelected()) {
                    endPos = getMediaPlayerControl().getDuration();
                    if (abAddButton != null)
                        abAddButton.setVisibility(View.GONE);
                }

                ((Button)v).setText(Util.timeToString(endPos));
                // Unlike the start path, this also moves the bar's secondary progress to mark B.
                setEndABRepeatPosition(endPos);

                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if(abEndButton != null)
            abEndButton.setOnClickListener(abEndClickListener);

        if(playListView != null) {
            playListView.setOnCloseListener(new MediaPlayerListView.OnCloseListener() {
                @Override
                public void onClose() {
                    hidePlayList();
                }
            });

            playListView.setOnMediaItemChangeListener(new MediaPlayerListView.OnMediaItemChangeListener() {
                @Override
                public void onItemChange(MediaPlayerItem mediaPlayerItem) {
                    // REPEAT_MODE_CLOSE is requested before the new item starts, so the A-B row is
                    // torn down by the observer and the new item plays without those points.
                    getABRepeatControl().setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    getMediaPlayerControl().playMediaPlayItem(mediaPlayerItem);
                }

            });
        }

        String initLog7 = "init - 6 : "  +(System.currentTimeMillis() - initStartTime);


        // Below API 24 the playback-rate controls start hidden; updateControlls may show them
        // again for decoder type NPLAYER.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            playbackLayout.setVisibility(View.GONE);
        else
            playbackLayout.setVisibility(View.VISIBLE);

        // Each of these six names must have a matching removeObserver in close.
        notificationObserver = new NotificationObserver();
        NotificationCenter.defaultCenter().addObserver("onABRepeatModeChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onABRepeatStartPositionChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onABRepeatEndPositionChanged", notificationObserver);

        NotificationCenter.defaultCenter().addObserver("onShuffleChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onRepeatChanged", notificationObserver);
        NotificationCenter.defaultCenter().addObserver("onScreenRotationChanged", notificationObserver);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without onMenuClickListener the click does nothing at all, not even toggle the
                // play list or close the menu.
                if(onMenuClickListener == null)
                    return;

                // These rows are handed to the outside listener, which decides what they do.
                if(view.getId() == R.id.btn_setting || view.getId() == R.id.btn_menu_decoder_type ||
                        view.getId() == R.id.btn_menu_repeat || view.getId() == R.id.btn_dts_headphone_x
                        || view.getId() == R.id.btn_menu_popup_play || view.getId() == R.id.btn_menu_drill_mode) {
                    onMenuClickListener.onClick(view);
                } else if(view.getId() == R.id.btn_menu_play_list) {

                    // The play-list row toggles the list, passing it the current playlist each
                    // time it opens; every handled click then closes the menu.
                    if(playListView != null) {
                        if(playListView.getVisibility() == View.GONE) {
                            playListView.setVisibility(View.VISIBLE);
                            playListView.setMediaPlayerPlayList(getMediaPlayerControl().getMediaPlayerPlayList());

                        }
                        else
                            hidePlayList();
                    }
                }

                hideMenu();
            }
        };

        lyricsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getMediaPlayerControl().setShowLyrics(isChecked);
            }
        });

        // Looked up only here, after the menu button's listener that uses it was set; that
        // listener cannot run before initViews returns, so the field is assigned by then.
        popupPlayButton = findViewById(R.id.btn_menu_popup_play);
        if(popupPlayButton != null)
            popupPlayButton.setOnClickListener(onClickListener);

        if(settingButton != null)
            settingButton.setOnClickListener(onClickListener);

        decoderTypeButton.setOnClickListener(onClickListener);
        repeatButton.setOnClickListener(onClickListener);
        playListButton.setOnClickListener(onClickListener);
        headphoneXButton.setOnClickListener(onClickListener);
        drillModeButton.setOnClickListener(onClickListener);

        View.OnClickListener clickListener =new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves the transport row; the view id selects the action.
                if(v.getId() == R.id.btn_screen_lock) {
                    if(!isLockUI())
                        lockUI();
                    else
                        unlockUI();
                } else if(v.getId() == R.id.btn_prev_file) {
                    String prevFileLog = "btn_prev_file : " + getMediaPlayerControl().getCurrentPosition();
                    // Under 5000 ms into a file the button goes to the previous file; later it
                    // restarts the current one at 0 and moves the bar at once, for example at 4200
                    // it skips back and at 12000 it rewinds.
                    if(getMediaPlayerControl().getCurrentPosition() < 5000) {
                        getMediaPlayerControl().playPrevFile();
                    } else {
                        getMediaPlayerControl().seekTo((int) 0);
                        setCurrentTime((int) 0);
                    }
                } else if(v.getId() == R.id.btn_backward) {
                    getMediaPlayerControl().doBackward();
                } else if(v.getId() == R.id.btn_play) {
                    // Toggles on the player's own state rather than the button's selected state.
                    if(!getMediaPlayerControl().isPlaying())
                        getMediaPlayerControl().start();
                    else
                        getMediaPlayerControl().pause();
                } else if(v.getId() == R.id.btn_forward) {
                    getMediaPlayerControl().doForward();
                } else if(v.getId() == R.id.btn_next_file) {
                    getMediaPlayerControl().playNextFile();
                } else if(v.getId() == R.id.btn_change_scale_mode) {
                    getMediaPlayerControl().toggleScreen();
                } else if(v.getId() == R.id.btn_unlock) {
                    unlockUI();
                } else if(v.getId() == R.id.btn_playback_rate_minus) {
                    decreasePlaybackRate(MediaControllerV2.this);
                } else if(v.getId() == R.id.btn_playback_rate_plus) {
                    increasePlaybackRate(MediaControllerV2.this);
                }

                // Posted for every click through this listener, including ids that match no
                // branch.
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            }
        };

        if(screenLockButton != null)
            screenLockButton.setOnClickListener(clickListener);

        prevFileButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        backwardButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        playbackRateMinusButton.setOnClickListener(clickListener);
        playbackRatePlusButton.setOnClickListener(clickListener);
        nextFileButton.setOnClickListener(clickListener);
        scaleModeButton.setOnClickListener(clickListener);
        unlockButton.setOnClickListener(clickListener);

        // The adapter reads from getUPnPControl or upnpDevices each time it is asked, so it needs
        // no data when created.
        deviceAdapter = new DeviceAdapter(getContext());
        upnpListView.setAdapter(deviceAdapter);

        // Controls start disabled; onInfo or setMediaPlayer enables them once the player reports a
        // state that allows it.
        setEnabled(false);

        // When Util.is_gtv_device_type_tv returns true, the play button gets first focus and popup
        // play is hidden.
        if(Util.is_gtv_device_type_tv(getContext())) {
            playButton.requestFocus();
            popupPlayButton.setVisibility(View.GONE);
        }

        // Installed on every descendant, view groups included, so whichever view last held focus
        // is remembered for show.
        setFocusListenerRecursive(this, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    lastFocusChildView = v;
            }
        });

        // Shifts the left settings column and the rate controls inward by the second value from
        // NotchUtil.getNotchSize; onSizeChanged later applies that margin only when wider than
        // tall.
        if(NotchUtil.hasNotch(getContext())) {
            int notches[] = NotchUtil.getNotchSize(getContext());

            ((RelativeLayout.LayoutParams)leftSettingLayout.getLayoutParams()).leftMargin = notches[1];
            leftSettingLayout.requestLayout();

            ((RelativeLayout.LayoutParams)playbackLayout.getLayoutParams()).rightMargin = notches[1];
            playbackLayout.requestLayout();

            String notchLog = "notchSize : " + notches;
        }
    }

    /**
     * Walks the tree depth first, setting the listener on each child after its own children; views
     * not yet added when this runs, such as A-B repeat rows, do not get it.
     */
    public final void setFocusListenerRecursive(ViewGroup vg, View.OnFocusChangeListener onFocusChange) {
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFocusListenerRecursive((ViewGroup) child, onFocusChange);
            }

            child.setOnFocusChangeListener(onFocusChange);
        }
    }

    public void beginForward() {
        startSeekTimer(true);
    }

    /**
     * Purges, cancels and clears the field, so the next begin call can create a new timer; with no
     * timer running it does nothing.
     */
    public void endForward() {
        if(seekTimer != null) {
            seekTimer.purge();
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    public void beginBackward() {
        startSeekTimer(false);
    }

    public void endBackward() {
        if(seekTimer != null) {
            seekTimer.purge();
            seekTimer.cancel();
            seekTimer = null;
        }
    }

    /**
     * Returns at once while a timer exists, so repeated down events do not stack timers. It also
     * needs a positive duration and an enabled controller; the task runs immediately and then
     * every 200 ms on the timer's own thread.
     */
    public final void startSeekTimer(boolean isForward) {
        if(seekTimer != null)
            return;

        if(getMediaPlayerControl().getDuration() > 0 && isEnabled() ) {
            seekTimer = new Timer();
            seekTimer.schedule( new SeekStepTask(this, isForward), 0, 200);
        }
    }

    /**
     * Same rules as startSeekTimer but with its own timer and a SeekRepeatTask.
     */
    public void beginPlaybackRate(boolean isForward) {
        if(playbackRateTimer != null)
            return;

        if(getMediaPlayerControl().getDuration() > 0 && isEnabled() ) {
            playbackRateTimer = new Timer();
            playbackRateTimer.schedule(new SeekRepeatTask(this, isForward), 0, 200);
        }
    }

    public void endPlaybackRate() {
        if(playbackRateTimer != null) {
            playbackRateTimer.purge();
            playbackRateTimer.cancel();
            playbackRateTimer = null;
        }
    }

    @Override
    public void beginPreview() {
        // Pauses through suspendPause only when playing and records that in wasPlaying, then
        // enters the player's preview mode.
        wasPlaying = getMediaPlayerControl().isPlaying();

        if(wasPlaying) {
            getMediaPlayerControl().suspendPause();
        }

        getMediaPlayerControl().beginPreview();
    }

    @Override
    public void endPreview() {
        // Resumes only what beginPreview paused and clears the flag, so a second call does not
        // resume again; preview ends in every case.
        if(wasPlaying) {
            getMediaPlayerControl().suspendResume();
            wasPlaying = false;
        }

        getMediaPlayerControl().endPreview();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Reacts to the player's info codes. MEDIA_INFO_OPENSTATE_OPENED refreshes the menu state and
     * enables the controls. MEDIA_INFO_PLAYSTATE_PLAYING starts the 100 ms progress timer and
     * selects the play button. MEDIA_INFO_PLAYSTATE_PAUSED and MEDIA_INFO_PLAYSTATE_STOPPED stop
     * the timer, and MEDIA_INFO_PLAYSTATE_STOPPED also closes the menu.
     */
    @Override
    public void onInfo(MediaPlayerControl mediaPlayer, int infoType, int errorType) {
        switch(infoType) {
            case MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
                // Formats with one decimal in the default locale, for example 1.5 becomes "1.5x";
                // some locales print a comma instead of a point.
                if(playbackRateText != null) {
                    playbackRateText.setText(String.format("%.1fx", mediaPlayer.getPlaybackRate()));
                }
                break;

            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
                // Clears the previous file's times and bar before disabling, so nothing stale
                // shows while opening.
                resetProgressViews();
                setEnabled(false);
                break;

            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                // setCurrentTime returns early unless the duration is already positive at this
                // point.
                setCurrentTime(0);
                getHardwareDecoderControl().isHardwareVideoDecodingAvailable();
                decoderTypeButton.setVisibility(View.VISIBLE);

                if(getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
                    if(getMediaPlayerControl().isAvaiableLyrics()) {
                        lyricsButton.setVisibility(View.VISIBLE);
                        lyricsSwitch.setChecked(getMediaPlayerControl().isShowLyrics());
                    } else {
                        lyricsButton.setVisibility(View.GONE);
                    }
                } else if(getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
                    lyricsButton.setVisibility(View.GONE);
                }

                // Changing the switch here also calls setShuffle through its listener with the
                // playlist's own value.
                if(getMediaPlayerControl().getMediaPlayerPlayList().isShuffle())
                    randomPlaySwitch.setChecked(true);
                else
                    randomPlaySwitch.setChecked(false);

                setEnabled(true);
                break;

            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                setEnabled(false);
                break;

            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                setEnabled(true);
                break;

            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                setEnabled(true);
                // Stops any previous timer first, so only one ProgressUpdateTask runs; it starts
                // immediately and repeats every 100 ms on the timer's own thread.
                stopProgressTimer();
                progressTimer = new Timer();
                progressTimer.schedule( new ProgressUpdateTask(this), 0, 100);

                if(playButton != null)
                    playButton.setSelected(true);

                break;

            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
                stopProgressTimer();
                if(playButton != null)
                    playButton.setSelected(false);
                break;

            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
                // Stopping closes the menu but leaves the play button's selected state as it was.
                stopProgressTimer();
                if(menuLayout != null)
                    hideMenu();
                break;
        }
    }

    public final String formatTime(double time) {
        // Works on the magnitude and adds the sign at the end: 3725000 gives 3725 s, 62 total
        // minutes, hence 1 h, 2 min, 5 s and "01:02:05".
        double totalSeconds = Math.abs(time) / 1000.0;
        int totalMinutes = (int)(totalSeconds / 60.0);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        int seconds = (int)(totalSeconds % 60.0);
        // A negative time such as -65000 gives "-01:05"; the hour field appears only from 3600000
        // on.
        String sign = time < 0 ? "-" : "";

        if(hours > 0) {
            return String.format("%s%02d:%02d:%02d", sign, hours, minutes, seconds);
        }

        return String.format("%s%02d:%02d", sign, minutes, seconds);
    }



    @Override
    public void finalize() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        String enabledLog = "setEnabled : " + enabled;

        super.setEnabled(enabled);

        // isOpened uses a positive duration, not the open state. The seek bar and the forward and
        // backward buttons need both it and enabled, so with duration 0 they stay disabled even
        // when enabled is true.
        boolean isOpened = getMediaPlayerControl() != null && getMediaPlayerControl().getDuration() > 0;

        if(menuButton != null)
            menuButton.setEnabled(enabled);
        if(seekBar != null)
            seekBar.setEnabled(enabled && isOpened);

        if(playbackRateText != null)
            playbackRateText.setEnabled(enabled);
        if(playbackRatePlusButton != null)
            playbackRatePlusButton.setEnabled(enabled);
        if(playbackRateMinusButton != null)
            playbackRateMinusButton.setEnabled(enabled);
        if(abRepeatButton != null)
            abRepeatButton.setEnabled(enabled);
        if(settingButton != null)
            settingButton.setEnabled(enabled);

        // The next and previous file buttons are enabled whatever value is passed.
        if(nextFileButton != null)
            nextFileButton.setEnabled(true);
        if(backwardButton != null)
            backwardButton.setEnabled(enabled && isOpened);
        if(playButton != null)
            playButton.setEnabled(enabled);
        if(forwardButton != null)
            forwardButton.setEnabled(enabled && isOpened);
        if(prevFileButton != null)
            prevFileButton.setEnabled(true);
        if(scaleModeButton != null)
            scaleModeButton.setEnabled(enabled);

        if(upnpButton != null) {
            upnpButton.setEnabled(enabled);
        }
    }

    public final void resetProgressViews() {
        // Hides the logo and puts "--:--" in both labels, so the next file starts blank until
        // setCurrentTime runs with a positive duration.
        if(dtsLogo != null) {
            dtsLogo.setVisibility(View.GONE);
        }

        if(seekBar != null)
            seekBar.setProgress(0);

        if(lockModeSeekBar != null) {
            lockModeSeekBar.setProgress(0);
        }

        if(currentTimeText != null)
            currentTimeText.setText("--:--");

        if(durationText != null)
            durationText.setText("--:--");
    }


    @Override
    public boolean isShowChildeView() {
        // Returns true while the play list, menu or UPnP list is visible.
        if(playListView != null && playListView.getVisibility() == View.VISIBLE)
            return true;
        if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE)
            return true;
        if(upnpListLayout != null && upnpListLayout.getVisibility() == View.VISIBLE)
            return true;

        return false;
    }

    @Override
    public void hideChildeView() {
        // Closes only the first visible panel, checked in the order play list, menu, UPnP list, so
        // closing everything needs one call per open panel.
        if(playListView != null && playListView.getVisibility() == View.VISIBLE) {
            hidePlayList();
        } else if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else if(upnpListLayout != null && upnpListLayout.getVisibility() == View.VISIBLE) {
            hideUPnPList();
        }
    }

    @Override
    public void close() {
        // Removes each name registered in initViews with the same observer, then stops the
        // progress timer; the views and their listeners stay as they are.
        NotificationCenter.defaultCenter().removeObserver("onABRepeatModeChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onABRepeatStartPositionChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onABRepeatEndPositionChanged", notificationObserver);

        NotificationCenter.defaultCenter().removeObserver("onShuffleChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onRepeatChanged", notificationObserver);
        NotificationCenter.defaultCenter().removeObserver("onScreenRotationChanged", notificationObserver);

        stopProgressTimer();
    }


    public void stopProgressTimer() {
        // Does nothing without a timer. Otherwise it purges, cancels and clears the timer, then
        // drops any updateRunnable still queued on handler; that removal happens only when a timer
        // existed.
        if(progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;

            handler.removeCallbacks(updateRunnable);
        }
    }


    @Override
    public void updateControlls() {
        // Decoder type NPLAYER shows the rate controls on any API level. Otherwise they appear only on
        // API 24 and above, as in initViews.
        if(getMediaPlayerControl().getDecoderType() == MediaPlayer.DecoderType.NPLAYER && playbackLayout != null) {
            playbackLayout.setVisibility(View.VISIBLE);
        } else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (playbackLayout != null)
                    playbackLayout.setVisibility(View.GONE);
            } else {
                if (playbackLayout != null)
                    playbackLayout.setVisibility(View.VISIBLE);
            }
        }

        // The rate label shows the live rate only for an opened player; otherwise it reads a fixed
        // 1.0x.
        if(getMediaPlayerControl() != null) {
            if(getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                if(getMediaPlayerControl().isPlaying()) {
                    if(playButton != null)
                        playButton.setSelected(true);
                } else {
                    if(playButton != null)
                        playButton.setSelected(false);
                }

                if(playbackRateText != null) {
                    playbackRateText.setText(String.format("%.1fx", getMediaPlayerControl().getPlaybackRate()));
                }
            } else {
                if(playbackRateText != null) {
                    playbackRateText.setText(String.format("1.0x"));
                }
            }
        }

        // The drill-mode row follows videoViewV2 exactly as in the menu.
        if(videoViewV2 != null) {
            drillModeButton.setVisibility(View.VISIBLE);
            getMediaPlayerControl().isDrillMode();
        } else {
            drillModeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();

        // Restores focus to the last focused child after the superclass has shown the controls.
        if(lastFocusChildView != null) {
            lastFocusChildView.requestFocus();
            String focusLog = "lastFocusChildView requestFocus : " + lastFocusChildView.getId();
        }
    }

    @Override
    public boolean isPossibleHideUI() {
        // The UI may hide only while no panel is visible and no drag is in progress.
        if(playListView != null && playListView.getVisibility() == View.VISIBLE) {
            return false;
        }

        if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        if(upnpListLayout != null && upnpListLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        if(seeking) {
            return false;
        }

        return true;
    }

    public final void hidePlayList() {

        // playListView must be non-null here; the back key and hideChildeView check it first. On
        // Util.is_gtv_device_type_tv devices focus returns to menuButton.
        playListView.setVisibility(View.GONE);

        if(Util.is_gtv_device_type_tv(getContext())) {
            menuButton.requestFocus();
        }
    }

    @Override
    public void setCurrentTime(double currentTime) {

        // Nothing moves until the duration is positive. For example, 30000 of 120000 sets both
        // bars to 250 of 1000.
        double duration = getMediaPlayerControl().getDuration();
        if(duration <= 0)
            return;

        if (seeking) {
            return;
            // If the user is changing the slider, cancel any position updates.
        }

        if(seekBar != null) {
            double max = seekBar.getMax();
            seekBar.setProgress((int)(max * (currentTime / duration)));
        }

        if(lockModeSeekBar != null) {
            double max = lockModeSeekBar.getMax();
            lockModeSeekBar.setProgress((int)(max * (currentTime / duration)));
        }

        updateTimeTexts(currentTime);
    }

    public final void updateTimeTexts(double currentTime) {
        // Scrubbing is forwarded before the open-state test, so it happens even when the player is
        // not opened.
        if(getMediaPlayerControl().isScrubbing()) {
            getMediaPlayerControl().scrubToTime(currentTime);
        }

        // Labels change only for an opened player with a positive duration; otherwise they keep
        // their last text.
        if(getMediaPlayerControl().getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
            double playbackRate = getMediaPlayerControl().getPlaybackRate();

            double duration = getMediaPlayerControl().getDuration();
            if (duration <= 0)
                return;

            // A time past the end, such as 130000 with duration 120000, shows placeholders in both
            // labels.
            if (duration - currentTime < 0) {
                if (currentTimeText != null)
                    currentTimeText.setText("--:--");
                if (durationText != null)
                    durationText.setText("--:--");
            } else {
                // At rate 1 each label has one line. At another rate a second line shows the time
                // scaled by the rate: at 2.0 with 60000 elapsed of 180000 the labels read
                // "01:00\n00:30" and "-02:00\n-01:00".
                if (currentTimeText != null)
                    currentTimeText.setText(playbackRate == 1 ? formatTime(currentTime) : (formatTime(currentTime) + '\n' + formatTime(currentTime / playbackRate)));

                if (durationText != null) {
                    double t = currentTime - getMediaPlayerControl().getDuration();
                    durationText.setText(playbackRate == 1 ? formatTime(t) : (formatTime(t) + '\n' + formatTime(t / playbackRate)));
                }
            }
        }
    }

    public boolean isMenuOpened() {
        // Any state other than GONE counts as open, INVISIBLE included, while hideMenu checks only
        // for GONE.
        return menuLayout.getVisibility() != View.GONE;
    }

    public View getLastFocusChildView() {
        return lastFocusChildView;
    }

    @Override
    public View getBtnUnlock() {
        return unlockButton;
    }

    public final void hideUPnPList() {
        // Returns early when already gone, so the 200 ms fade-out is not replayed; hiding also
        // drops the background shared with the menu.
        if(upnpListLayout.getVisibility() == View.GONE)
            return;

        upnpListLayout.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        upnpListLayout.startAnimation(animation);
        menuBackground.setVisibility(View.GONE);
    }


    public final void hideMenu() {
        // Returns early when already gone, so the fade-out and the focus move run only once per
        // close.
        if(menuLayout.getVisibility() == GONE)
            return;

        menuLayout.setVisibility(View.GONE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        menuLayout.startAnimation(animation);
        menuBackground.setVisibility(GONE);

        // Restores the down-focus target that the menu's opening pointed at the decoder row.
        menuButton.setNextFocusDownId(R.id.btn_playback_rate_plus);

        if(Util.is_gtv_device_type_tv(getContext()))
            menuButton.requestFocus();
    }

    private void setEndABRepeatPosition(double endPosition) {
        // Stores B when an A-B repeat control exists, marks it on the bar, then calls
        // onRepeatListener.onSetRepeatEnd when one is registered.
        if(getABRepeatControl() != null)
            getABRepeatControl().setABRepeatEndPostion(endPosition);

        // Example: B at 90000 of 180000 gives secondary progress 500 of 1000.
        if(seekBar != null)
            seekBar.setSecondaryProgress((int)((endPosition / getMediaPlayerControl().getDuration()) * seekBar.getMax()));

        if(onRepeatListener != null)
            onRepeatListener.onSetRepeatEnd();
    }

    public final void setupABRepeatView() {

        if (abRepeatButtonLayout != null)
            abRepeatButtonLayout.setVisibility(View.VISIBLE);

        // Each call adds a fresh RepeatBtnLayout and points the three button fields at it, so
        // earlier rows keep their listeners but are no longer reachable through the fields.
        RepeatBtnLayout layout = new RepeatBtnLayout(getContext(), themeColor);
        abStartButton = layout.getBtnStart();
        abEndButton = layout.getBtnEnd();
        abAddButton = layout.getBtnAdd();
        abRepeatButtonLayout.addView(layout);

        abStartButton.setOnClickListener(abStartClickListener);
        abEndButton.setOnClickListener(abEndClickListener);
        abAddButton.setOnClickListener(abAddClickListener);

        // The listener hears that the row is set up before the stored points are shown on the
        // buttons.
        if(onRepeatListener != null)
            onRepeatListener.onRepeatModeInit();

        if(getABRepeatControl() != null) {
            String sTime = Util.timeToString(getABRepeatControl().getABRepeatStartPosition());
            String eTime = Util.timeToString(getABRepeatControl().getABRepeatEndPosition());

            if(abStartButton != null) {
                abStartButton.setText(sTime);
                // A is shown selected unless it is at 0.
                if(getABRepeatControl().getABRepeatStartPosition() == 0) {
                    abStartButton.setSelected(false);
                } else {
                    abStartButton.setSelected(true);
                }
            }

            if(abEndButton != null) {
                abEndButton.setText(eTime);
                // B is shown selected unless it is exactly the duration; only then is the bar
                // marked at B.
                if(getABRepeatControl().getABRepeatEndPosition() == getMediaPlayerControl().getDuration()) {
                    abEndButton.setSelected(false);
                } else {
                    abEndButton.setSelected(true);

                    seekBar.setSecondaryProgress((int)((getABRepeatControl().getABRepeatEndPosition() / getMediaPlayerControl().getDuration()) * seekBar.getMax()));
                }
            }
        }

        // With no selected end button the secondary track covers the whole bar, so no B mark
        // shows.
        if(seekBar != null && (abEndButton == null || !abEndButton.isSelected())) {
            seekBar.setSecondaryProgress(seekBar.getMax());
        }
    }

    @Override
    public void setTitle(String title) {
        // Resets times and bars before showing the new title, so the previous file's values do not
        // remain.
        resetProgressViews();
        titleText.setText(title);
    }

    public View.OnClickListener abStartClickListener, abEndClickListener, abAddClickListener;

    @Override
    public void setABRepeatControl(IMediaController.ABRepeatControl abRepeatControl) {
        super.setABRepeatControl(abRepeatControl);

        // Builds the A-B row at once when the new control is already in A-B repeat mode.
        if(abRepeatControl != null && abRepeatControl.isABRepeatMode()) {
            setupABRepeatView();
        }
    }

    @Override
    public void setHardwareDecoderControl(IMediaController.HardwareDecoderControl hardwareDecoderControl) {
        super.setHardwareDecoderControl(hardwareDecoderControl);

        // hardwareDecoderControl is dereferenced here, so passing null throws; the decoder row is
        // shown whenever a control is set.
        hardwareDecoderControl.isHardwareVideoDecodingAvailable();
        decoderTypeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScalingModeChanged(int scalingMode) {
        if(scaleModeButton == null)
            return;

        // Each of the three scaling modes maps to its own icon; any other mode leaves the icon as
        // it was.
        if(scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {

            if(scaleModeButton instanceof ImageButton)
                ((ImageButton)scaleModeButton).setImageResource(R.drawable.selector_resize_ratio);
        } else if(scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT) {
            if(scaleModeButton instanceof ImageButton)
                ((ImageButton)scaleModeButton).setImageResource(R.drawable.selector_resize_full);
        } else if(scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL) {
            if(scaleModeButton instanceof  ImageButton)
                ((ImageButton)scaleModeButton).setImageResource(R.drawable.selector_resize_ratio_full);
        }
    }

    @Override
    public void lockUI() {
        // Locking swaps the normal layout for the locked one and tells onLockListener; on
        // Util.is_gtv_device_type_tv devices focus moves to the unlock button.
        screenLockButton.setSelected(true);
        unlockUiLayout.setVisibility(View.GONE);
        lockUiLayout.setVisibility(View.VISIBLE);

        if(onLockListener != null)
            onLockListener.onLock(true);

        if(Util.is_gtv_device_type_tv(getContext())) {
            unlockButton.requestFocus();
        }
    }

    @Override
    public void unlockUI() {
        screenLockButton.setSelected(false);

        unlockUiLayout.setVisibility(View.VISIBLE);
        lockUiLayout.setVisibility(View.GONE);

        if(onLockListener != null)
            onLockListener.onLock(false);

        if(Util.is_gtv_device_type_tv(getContext())) {
            screenLockButton.requestFocus();
        }
    }

    @Override
    public boolean isLockUI() {
        // The lock state is read from the locked layout's visibility rather than from the button's
        // selected state.
        return lockUiLayout.getVisibility() == View.VISIBLE;
    }

    public void setHeadphoneXButtonEnabled(boolean enable) {
        if(headphoneXButton != null) {
            headphoneXButton.setSelected(enable);
        }
    }

    public void showHeadphoneXButton(boolean show) {
        if(headphoneXButton != null) {
            headphoneXButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showDTSLogo() {
        if(dtsLogo != null) {
            dtsLogo.setVisibility(View.VISIBLE);
        }
    }

    public void hideDTSLogo() {
        if(dtsLogo != null) {
            dtsLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the controls in line with a player that may already be open or playing. Anything not
     * in open state MEDIA_INFO_OPENSTATE_OPENED is reset and disabled.
     */
    @Override
    public void setMediaPlayer(IMediaController.MediaPlayerControl mediaPlayer) {
        super.setMediaPlayer(mediaPlayer);

        if(mediaPlayer != null) {
            // A player not yet opened gets cleared and disabled controls, the same result as
            // MEDIA_INFO_OPENSTATE_OPENING.
            if(mediaPlayer.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                resetProgressViews();
                setEnabled(false);
            } else {
                setEnabled(true);
                setCurrentTime(0);

                // Video hides lyrics; audio shows them only when available; any other type leaves
                // the lyrics row as it was.
                if(mediaPlayer.getMediaType() != MediaPlayer.MEDIA_TYPE_VIDEO) {
                    if(getMediaPlayerControl().getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
                        if(mediaPlayer.isAvaiableLyrics()) {
                            lyricsButton.setVisibility(View.VISIBLE);
                            lyricsSwitch.setChecked(getMediaPlayerControl().isShowLyrics());
                        } else {
                            lyricsButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    lyricsButton.setVisibility(View.GONE);
                }

                // A null playlist is treated as not shuffled.
                if (mediaPlayer.getMediaPlayerPlayList() != null && mediaPlayer.getMediaPlayerPlayList().isShuffle())
                    randomPlaySwitch.setChecked(true);
                else
                    randomPlaySwitch.setChecked(false);

                // A player already in playback state MEDIA_INFO_PLAYSTATE_PLAYING gets a running progress timer.
                // Otherwise the controls and position are refreshed once.
                if (mediaPlayer.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) {
                    stopProgressTimer();
                    progressTimer = new Timer();
                    progressTimer.schedule(new ProgressUpdateTask(this), 0, 100);
                } else {
                    updateControlls();
                    setCurrentTime(getMediaPlayerControl().getCurrentPosition());
                }
            }
        }
    }

    public void setThemeColor(int color) {
        themeColor = color;

        // Backgrounds and status texts use the colour at alpha 204 of 255, which is 80 percent.
        menuButtonLayout.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));
        closeLayout.setBackgroundColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        decoderTypeStatusText.setTextColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));
        drillModeStatusText.setTextColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        playListView.setThemeColor(Color.argb(204, Color.red(color), Color.green(color), Color.blue(color)));

        // A Switch has its track and thumb tinted with SRC_IN; a CheckBox gets a freshly loaded
        // drawable tinted with MULTIPLY and themeColor, which already equals color.
        if(randomPlaySwitch instanceof Switch) {
            ((Switch)randomPlaySwitch).getTrackDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((Switch)randomPlaySwitch).getThumbDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if(randomPlaySwitch instanceof CheckBox) {
            PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
            Drawable checkBoxDrawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
            checkBoxDrawable.setColorFilter(themeColor, mode);

            ((CheckBox)randomPlaySwitch).setButtonDrawable(checkBoxDrawable);
        }

        // lyricsSwitch is a Switch, so it is always tinted the first way.
        lyricsSwitch.getTrackDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        lyricsSwitch.getThumbDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // Darkens the colour by scaling its HSL lightness to 80 percent, for example 0.5 becomes
        // 0.4.
        float hsl[] = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = hsl[2] * 0.8f;
        int primaryDarkColor = ColorUtils.HSLToColor(hsl);

        // color1 tints the main bar's progress layer.
        int color1 = Color.argb(204, Color.red(primaryDarkColor), Color.green(primaryDarkColor), Color.blue(primaryDarkColor));

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        // The casts require the bar's progress drawable to be a LayerDrawable whose progress and
        // secondary layers are ClipDrawables; another drawable type throws ClassCastException.
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();

        ClipDrawable progress = (ClipDrawable) progressDrawable
                .findDrawableByLayerId(android.R.id.progress);
        ClipDrawable secondaryProgress = (ClipDrawable) progressDrawable
                .findDrawableByLayerId(android.R.id.secondaryProgress);

        // Two further shades of color1 at 70 and 40 percent lightness, for example 0.4 becomes
        // 0.28 and 0.16.
        float hsl1[] = new float[3];
        ColorUtils.colorToHSL(color1, hsl1);
        hsl1[2] = hsl1[2] * 0.7f;
        float hsl2[] = new float[3];
        ColorUtils.colorToHSL(color1, hsl2);
        hsl2[2] = (float) (hsl2[2] * 0.4);

        int clr1 = ColorUtils.HSLToColor(hsl1);
        int clr2 = ColorUtils.HSLToColor(hsl2);

        // The lighter shade becomes a faint background at alpha 0x44, 68 of 255; the darker one
        // becomes the secondary track at alpha 0xE6, 230 of 255, which marks B.
        int focusColor = Color.argb(0x44, Color.red(clr1), Color.green(clr1), Color.blue(clr1));
        int clr3 = Color.argb(0xE6, Color.red(clr2), Color.green(clr2), Color.blue(clr2));
        PaintDrawable focusDrawable = new PaintDrawable(focusColor);

        progress.setColorFilter(color1, mode);
        secondaryProgress.setColorFilter(clr3, mode);
        focusDrawable.setColorFilter(focusColor, mode);

        // The background layer is replaced with a new PaintDrawable, while the progress layers are
        // tinted in place and set back.
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
        progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
        progressDrawable.setDrawableByLayerId(android.R.id.background, focusDrawable);

        // The locked bar repeats the same steps from clr3 darkened to 80 percent lightness, so it
        // is a darker version of the main bar.
        float hsl3[] = new float[3];
        ColorUtils.colorToHSL(clr3, hsl3);
        hsl3[2] = hsl3[2] * 0.8f;
        int primaryDarkColor2 = ColorUtils.HSLToColor(hsl3);
        int colorA = Color.argb(204, Color.red(primaryDarkColor2), Color.green(primaryDarkColor2), Color.blue(primaryDarkColor2));
        PorterDuff.Mode mode1 = PorterDuff.Mode.SRC_ATOP;
        LayerDrawable progressDrawable2 = (LayerDrawable) lockModeSeekBar.getProgressDrawable();

        ClipDrawable progress2 = (ClipDrawable) progressDrawable2
                .findDrawableByLayerId(android.R.id.progress);
        ClipDrawable secondaryProgress2 = (ClipDrawable) progressDrawable2
                .findDrawableByLayerId(android.R.id.secondaryProgress);

        float hsl4[] = new float[3];
        ColorUtils.colorToHSL(colorA, hsl4);
        hsl4[2] = hsl4[2] * 0.7f;
        float hsl5[] = new float[3];
        ColorUtils.colorToHSL(colorA, hsl5);
        hsl5[2] = (float) (hsl5[2] * 0.4);

        int clr4 = ColorUtils.HSLToColor(hsl4);
        int clr5 = ColorUtils.HSLToColor(hsl5);

        int focusColor1 = Color.argb(0x44, Color.red(clr4), Color.green(clr4), Color.blue(clr4));
        int clr6 = Color.argb(0xE6, Color.red(clr5), Color.green(clr5), Color.blue(clr5));
        PaintDrawable focusDrawable2 = new PaintDrawable(focusColor1);

        progress2.setColorFilter(colorA, mode1);
        secondaryProgress2.setColorFilter(clr6, mode1);
        focusDrawable2.setColorFilter(focusColor1, mode1);

        progressDrawable2.setDrawableByLayerId(android.R.id.progress, progress2);
        progressDrawable2.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress2);
        progressDrawable2.setDrawableByLayerId(android.R.id.background, focusDrawable2);
    }



    @Override
    public void setStatusBarMode(int mode) {

    }

    public class DeviceAdapter extends ArrayAdapter<DeviceInfo> {

        public DeviceAdapter(Context context) {
            // Rows are plain TextViews; getView builds them itself, so the layout passed here is
            // not what each row shows.
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public DeviceInfo getItem(int position) {
            // Indexes the device list directly; getView and the item click handler subtract 1
            // first because row 0 is this device.
            if(getUPnPControl() != null) {
                return (DeviceInfo) getUPnPControl().getDeviceList().get(position);
            } else {
                return upnpDevices.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v;

            // Reuses a recycled row when given, otherwise builds one that fills the width.
            if(convertView != null)
                v = (TextView)convertView;
            else {
                v = new TextView(getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }

            // 7 dp of padding on each side, converted to pixels for the screen.
            int paddingV = Util.dpToPixel(getContext(), 7);
            int paddingH = Util.dpToPixel(getContext(), 7);
            v.setPadding(paddingH, paddingV, paddingH, paddingV);

            int textColor;
            // Row 0 shows Build.MODEL. A row is drawn in themeColor when its name equals the
            // player's decoder name ignoring case, and in gray otherwise.
            if(position == 0) {
                String decoderName = Build.MODEL;
                v.setText(decoderName);
                if(!decoderName.equalsIgnoreCase(getMediaPlayerControl().getDecoderName()))
                    textColor = getContext().getResources().getColor(android.R.color.darker_gray);
                else
                    textColor = themeColor;
            } else {
                DeviceInfo deviceInfo = getItem(position - 1);
                String friendlyName = deviceInfo.getFriendlyName();
                String decoderName = getMediaPlayerControl().getDecoderName();
                v.setText(deviceInfo.getFriendlyName());

                // getDecoderName is dereferenced, so it must not return null for device rows.
                if(!decoderName.equalsIgnoreCase(friendlyName))
                    textColor = getContext().getResources().getColor(android.R.color.darker_gray);
                else
                    textColor = themeColor;
            }

            v.setTextColor(textColor);

            return v;
        }

        @Override
        public int getCount() {
            // One extra row for this device, so the count is never below 1.
            if(getUPnPControl() != null)
                return getUPnPControl().getDeviceList().size() + 1;
            else {
                return upnpDevices.size() + 1;
            }
        }
    }

    @Override
    public void setUPnPControl(IMediaController.UPnPControl upnpControl) {
        super.setUPnPControl(upnpControl);

        // A new control refreshes and shows the button; null hides both the list and the button.
        if(upnpControl != null) {
            updateUPnPButton();
        } else {
            hideUPnPList();
            if (upnpButton != null)
                upnpButton.setVisibility(View.GONE);
        }
    }

    public void setOnUPnPListener(OnUPnPListener listener) {
        upnpListener = listener;
    }

    public final void updateUPnPButton() {
        if(getUPnPControl() != null) {
            String deviceCountLog = "updateUPnPButton : " + getUPnPControl().getDeviceList().size();

            // With a control but no devices, the list and button are hidden and nothing is
            // measured.
            if(getUPnPControl().getDeviceList().size() == 0) {
                hideUPnPList();
                if (upnpButton != null)
                    upnpButton.setVisibility(View.GONE);

                return;
            }
        } else {
            // Without a control the fallback list is used; an empty list hides everything, and a
            // missing player stops before sizing because rows read the decoder name.
            if(upnpDevices.size() == 0) {
                if(upnpButton != null)
                    upnpButton.setVisibility(View.GONE);

                hideUPnPList();
                return;
            }

            if(getMediaPlayerControl() == null)
                return;
        }

        int maxWidth = 0;
        int maxHeight = 0;
        // Rows are measured unconstrained to find their natural size.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) ;
        int count = deviceAdapter.getCount();
        // The width follows the widest row; the height is the sum of the first five rows, for
        // example eight rows of 40 px give 200 px and the rest scroll.
        for(int i=0; i<count; i++) {
            View v = deviceAdapter.getView(i, null, upnpListLayout);
            v.measure(widthMeasureSpec, heightMeasureSpec);
            int w = v.getMeasuredWidth();
            if(w > maxWidth)
                maxWidth = w;

            int h = v.getMeasuredHeight();
            // Only the first five rows count toward the list height.
            if(i < 5)
                maxHeight += h;
        }

        // Adds 20 percent to the widest row, so 200 px becomes 240 px.
        upnpListView.getLayoutParams().width = (int)(maxWidth * 1.2);

        // getMinimumWidth exists only from API 16, so older devices skip the minimum-width floor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (upnpListView.getMinimumWidth() > upnpListView.getLayoutParams().width) {
                upnpListView.getLayoutParams().width = upnpListView.getMinimumWidth();
            }
        }

        upnpListView.getLayoutParams().height = maxHeight;

        // The list and the button become visible only after the sizes are set and the adapter is
        // refreshed.
        deviceAdapter.notifyDataSetChanged();
        deviceAdapter.notifyDataSetInvalidated();

        if (upnpButton != null)
            upnpButton.setVisibility(View.VISIBLE);

        if(upnpListView != null)
            upnpListView.setVisibility(View.VISIBLE);

        deviceAdapter.notifyDataSetChanged();
    }

    public class NotificationObserver implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            // arg must be a HashMap with a notificationName entry; a missing name makes
            // equalsIgnoreCase throw NullPointerException.
            HashMap<String, Object> map = (HashMap<String, Object>)arg;

            String notificationName = (String)map.get("notificationName");
            String updateLog = "update : " + notificationName;

            // Names are compared ignoring case.
            if(notificationName.equalsIgnoreCase("onShuffleChanged")) {
                String shuffleLog = "update : " + notificationName;
                if(getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null)
                    return;

                Boolean shuffle = (Boolean)map.get("userInfo");

            } else if(notificationName.equalsIgnoreCase("onRepeatChanged")) {

                String repeatLog = "update : " + notificationName;
                if(getMediaPlayerControl() == null || getMediaPlayerControl().getMediaPlayerPlayList() == null)
                    return;

                Boolean repeat = (Boolean)map.get("userInfo");

            } else if(notificationName.equalsIgnoreCase("onABRepeatModeChanged")) {
                String modeLog = "update : " + notificationName;

                // userInfo must be a non-null Integer, since it is unboxed.
                final int repeatMode = (Integer) map.get("userInfo");
                // REPEAT_MODE_CLOSE tears down the A-B row. The release callback fires only if the row was
                // visible. The row's views are removed so the next setup adds a fresh row. Looping
                // is then turned off.
                if(repeatMode == MediaPlayer.REPEAT_MODE_CLOSE) {

                    // The release callback fires only when the row was visible, so a repeated
                    // close does not report a second release.
                    if(abRepeatButtonLayout != null) {
                        if(abRepeatButtonLayout.getVisibility() != View.GONE && onRepeatListener != null)
                            onRepeatListener.onRepeatModeRelease();

                        abRepeatButtonLayout.setVisibility(View.GONE);
                        // Removing the rows lets the next REPEAT_MODE_OPEN start with one fresh
                        // row.
                        abRepeatButtonLayout.removeAllViews();
                    }

                    if(abStartButton != null)
                        abStartButton.setSelected(false);

                    if(abEndButton != null)
                        abEndButton.setSelected(false);

                    if(seekBar != null)
                        seekBar.setSecondaryProgress(0);

                    abRepeatButtonLayout.setVisibility(View.GONE);

                    if(getMediaPlayerControl() != null)
                        getMediaPlayerControl().setLooping(false);

                } else if(repeatMode == MediaPlayer.REPEAT_MODE_OPEN) {

                    // REPEAT_MODE_OPEN builds the A-B row and turns looping on.
                    setupABRepeatView();

                    abRepeatButtonLayout.setVisibility(View.VISIBLE);

                    if(getMediaPlayerControl() != null)
                        getMediaPlayerControl().setLooping(true);

                } else if(repeatMode == MediaPlayer.REPEAT_MODE_ADD) {

                    // REPEAT_MODE_ADD calls setupABRepeatView again without removing the existing row. The
                    // new row is appended, and the abStart, abEnd and abAdd fields then point at
                    // its buttons.
                    setupABRepeatView();
                }
            } else if(notificationName.equalsIgnoreCase("onABRepeatStartPositionChanged")) {

                // Assumes the A-B control and the start button exist; A shows selected unless it
                // is 0.
                if(getABRepeatControl().getABRepeatStartPosition() == 0)
                    abStartButton.setSelected(false);
                else
                    abStartButton.setSelected(true);

                abStartButton.setText(Util.timeToString(getABRepeatControl().getABRepeatStartPosition()));
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);

            } else if(notificationName.equalsIgnoreCase("onABRepeatEndPositionChanged")) {
                // B shows selected unless it equals the full duration, the same rule as
                // setupABRepeatView.
                if(getABRepeatControl().getABRepeatEndPosition() == getMediaPlayerControl().getDuration())
                    abEndButton.setSelected(false);
                else
                    abEndButton.setSelected(true);

                abEndButton.setText(Util.timeToString(getABRepeatControl().getABRepeatEndPosition()));
                NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
            } else if(notificationName.equalsIgnoreCase("onScreenRotationChanged")) {
                if (rotateButton != null) {
                    // Settings 0 and 3 unselect the rotate button and any other value selects it.
                    if(PlayerSettings.getInstance(getContext()).getScreenRotation() == 0 ||
                            PlayerSettings.getInstance(getContext()).getScreenRotation() == 3)
                        rotateButton.setSelected(false);
                    else
                        rotateButton.setSelected(true);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String sizeLog = "onSizeChanged : " + w + " " + h + " " + NotchUtil.hasNotch(getContext());
        // Posting to the current thread's looper applies the new margins after the current layout
        // pass returns, rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(NotchUtil.hasNotch(getContext())) {
                    int notches[] = NotchUtil.getNotchSize(getContext());
                    String notchLog = "onSizeChanged notchSize : " + notches[0] + " " + notches[1];

                    RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)leftSettingLayout.getLayoutParams();
                    // Wider than tall applies the notch margin; otherwise the margin is 0.
                    leftParams.leftMargin = (w > h ? notches[1] : 0);
                    leftSettingLayout.setLayoutParams(leftParams);
                    leftSettingLayout.requestLayout();

                    RelativeLayout.LayoutParams playbackParams = (RelativeLayout.LayoutParams)playbackLayout.getLayoutParams();
                    playbackParams.rightMargin = (w > h ? notches[1] : 0);
                    playbackLayout.setLayoutParams(playbackParams);
                    playbackLayout.requestLayout();

                    RelativeLayout.LayoutParams upnpParams = (RelativeLayout.LayoutParams)upnpListLayout.getLayoutParams();
                    // The UPnP list keeps a 5 dp base margin, with the notch value added when
                    // wider than tall.
                    upnpParams.leftMargin = (w > h ? (notches[1] + Util.dpToPixel(getContext(), 5)) : Util.dpToPixel(getContext(), 5));
                    upnpListLayout.setLayoutParams(upnpParams);
                    upnpListLayout.requestLayout();

                    requestLayout();
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        String keyLog = "dispatchKeyEvent " + event.getKeyCode();
        // The key action is not checked, so the down and the up event of one press are each
        // handled; with two panels open, one press can close both. Each branch closes one panel,
        // moves focus to menuButton and consumes the event.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(playListView != null && playListView.getVisibility() == View.VISIBLE) {
                hidePlayList();

                if(menuButton != null)
                    menuButton.requestFocus();

                return true;
            } else if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
                hideMenu();

                if(menuButton != null)
                    menuButton.requestFocus();

                return true;
            } else if(upnpListLayout != null && upnpListLayout.getVisibility() == View.VISIBLE) {
                hideUPnPList();

                if(menuButton != null)
                    menuButton.requestFocus();

                return true;
            }

        }
        // A back press with no panel open, and every other key, goes to the default dispatch.
        return super.dispatchKeyEvent(event);
    }
}
