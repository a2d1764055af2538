/*
 * Hosts video playback in a FrameLayout that owns the SDK MediaPlayer, a SurfaceView inside an
 * inner video layout, a subtitle view and an optional AquaNMediaController overlay. setVideoPath,
 * setVideoURI and addSubtitleSource create the player lazily through initMediaPlayer. That method
 * builds a fresh SurfaceView, configures the player from PlayerSettings and routes its callbacks
 * to this view's listener interfaces and the controller. stopPlayback releases the player, so
 * every new item gets a new player and surface. Playlist navigation stops playback, queues the
 * item's subtitle attributes and then opens the item. recalcLayout sizes the controller around
 * bars and cutouts, and setScalingMode sizes the video layout; a single main-thread Handler drives
 * auto-hide of the controls.
 */
package com.ixlefen.media.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixlefen.media.utils.PlayerSettings;
import com.ixlefen.media.utils.PlayerUtils;
import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.utils.Util;

import app.fullscreen.FullScreenHelper;
import app.selriza.Logger;
import app.navigation.Category;
import app.navigation.KeyValue;
import app.navigation.LocaleInfo;
import app.navigation.Playlist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class AquaNVideoView extends FrameLayout implements AquaNMediaController.MediaPlayerControl, AquaNMediaController.ABRepeatControl, MediaPlayer.OnABRepeatListener {

    /**
     * Parent of the SurfaceView (kept at index 0) and, in video-fit mode, of the subtitle view.
     * setResizeVideo changes its size and margins, so the video and a video-fit subtitle view move
     * and scale together.
     */
    protected FrameLayout mVideoLayout;
    protected SurfaceView mSurfaceView = null;
    /**
     * Taken from the holder in CreateSurfaceView right after the new SurfaceView is made.
     * setRenderDisplay passes it to the player only in NPLAYER mode.
     */
    protected Surface mSurface = null;

    /**
     * Compared in getCaptureFrame against the id of the first LocaleInfo, which getTrackInfos
     * fills from TrackInfo.getTrackType().
     */
    public static final int MEDIA_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;

    /**
     * Info codes reach the controller's onMediaInfo and the InfoListener unchanged. The onInfo
     * switch below only logs some of them.
     */
    public static final int MEDIA_INFO_SUBTITLE_DOWNLOAD_COMPLETE = 0x20000000;
    public static final int MEDIA_INFO_SUBTITLE_DELAYTIME_CHANGED = 0x20000001;

    public static final int MEDIA_INFO_OPENSTATE_OPENING = 0x10000001;
    public static final int MEDIA_INFO_OPENSTATE_OPENED = 0x10000002;
    public static final int MEDIA_INFO_OPENSTATE_CLOSED = 0x10000003;
    public static final int MEDIA_INFO_OPENSTATE_AUTHORIZING = 0x10000004;
    public static final int MEDIA_INFO_OPENSTATE_AUTHORIZED = 0x10000005;

    public static final int MEDIA_INFO_PLAYSTATE_PLAYING = 0x10000011;
    public static final int MEDIA_INFO_PLAYSTATE_PAUSED = 0x10000012;
    public static final int MEDIA_INFO_PLAYSTATE_STOPPED = 0x10000013;

    public static final int MEDIA_INFO_PLAYBACK_RATE_UPDATE = 0x10000020;
    public static final int MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE = 0x10000021;
    public static final int MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE = 0x10000022;

    public static final String MEDIA_MIMETYPE_TEXT_SUBRIP = "application/x-subrip";    // SubRip
    public static final String MEDIA_MIMETYPE_TEXT_SSA = "application/x-ssa";            // SubStation Alpha
    public static final String MEDIA_MIMETYPE_TEXT_SAMI = "application/smil";            // SAMI
    public static final String MEDIA_MIMETYPE_TEXT_SUB = "application/x-sub";            // MicroDVD
    public static final String MEDIA_MIMETYPE_TEXT_LRC = "application/x-lrc";            // LRC
    public static final String MEDIA_MIMETYPE_TEXT_IDXSUB = "application/x-idxsub";    // DVD VobSub

    /**
     * Sent to the controller's onMediaInfo by play, playNext, playPrevious and playMediaPlayItem
     * just before a playlist item is opened.
     */
    public static final int MEDIA_INFO_PLAYLIST_ITEM_START = 901;

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Chosen in createSubtitleView from PlayerSettings. SCREEN_FIT attaches the subtitle view to
     * this view; VIDEO_FIT attaches it to mVideoLayout, so it follows the video's size.
     */
    public static final int SUBTITLE_SCREEN_FIT = 0;
    public static final int SUBTITLE_VIDEO_FIT = 1;

    /**
     * toggleScreen cycles SCALE_TO_FIT, then SCALE_TO_FILL, then SCALE_TO_FIT_WITH_CROPPING, then
     * back to SCALE_TO_FIT. setScalingMode turns each mode into a size for mVideoLayout.
     */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FILL = 3;

    /**
     * Null before the first open and after stopPlayback, so every delegating method below checks
     * it and falls back to a default value.
     */
    private MediaPlayer mMediaPlayer;
    private android.media.MediaPlayer mAndroidMediaPlayer;

    /**
     * View-level callbacks. The SDK callbacks installed in initMediaPlayer forward to these and
     * pass this view, not the player, as the source.
     */
    private CompletionListener mCompletionListener;
    private ErrorListener mOnErrorListener;
    private InfoListener mOnInfoListener;
    private PrepareListener mOnPrepareListener;
    private PreparedListener mOnPreparedListener;
    private ABRepeatListener mOnABRepeatListener;
    private TimedTextListener mOnTimedTextListener;
    private SubtitleDownloadListener mOnSubtitleDownloadListener;
    private VideoDecoderChangedListener mOnVideoDecoderChangedListener;
    private VideoSizeChangedListener mOnVideoSizeChangedListener;
    private ShowUIListener mOnShowUIListener;
    private ScalingModeListener mOnScalingModeChangedListener;

    /**
     * Auto-hide delay in seconds, loaded from PlayerSettings in init. updateHideUITime multiplies
     * it by 1000, and a value of 0 turns the timer off.
     */
    private int controllerHideTime= 5;
    private AquaNMediaController mMediaController;
    /**
     * Carries looping across player instances. initMediaPlayer copies it into each new player, and
     * stopPlayback refreshes it from the player before releasing it.
     */
    private boolean mIsLooping = false;
    /**
     * The decoder type, NPLAYER or ANDROID, set through setNativePlayer() (false gives NPLAYER,
     * true gives ANDROID) and forced to ANDROID by an embedded-only SDK. The value is passed to the
     * MediaPlayer constructor. With ANDROID, playback rate needs newer APIs, and position and
     * duration read 0 until prepared. Only NPLAYER gets an explicit Surface, and only NPLAYER
     * supports track lists and frame capture.
     */
    private int mIsNativePlayer = MediaPlayer.DecoderType.NPLAYER;
    /**
     * Checked by both seekTo overloads. canSeekBackward and canSeekForward ignore it and return
     * true.
     */
    private boolean mIsSeekable = true;
    /**
     * Tracks whether showUI or hideUI ran last. setMediaController uses it to start a newly
     * attached controller in the same state.
     */
    private boolean mIsShowUI = true;
    private int mSubtitlePos = SUBTITLE_VIDEO_FIT;
    private boolean mIsEmbededSubTitle = true;
    private boolean mIsExternalSubTitle = true;


    /**
     * When null, play, playNext and playPrevious return without doing anything. playMediaPlayItem
     * needs it whenever a PrepareListener is set, because it calls setCurrent on it.
     */
    private Playlist mMediaPlayerPlayList;
    /**
     * One of the SCREEN_ORIENTATION_* codes below. It is loaded from settings in init and applied
     * by setScreenOrientation, which runs in init and onResume.
     */
    private int videoOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * Only updated by setPlaybackRate while a player exists. onPrepared reapplies it to each new
     * player, because a new player does not keep the previous player's rate.
     */
    private double mPlaybackRate = 1.0;
    private boolean isBackgroundRunning=false;
    private boolean mRepeat = false;
    private int mQualitySelected = -1;
    public final String TAG = "AquaNVideoView";
    /**
     * Registered on each new SurfaceView's holder in CreateSurfaceView and removed in
     * removeSurfaceView. Setting it after a surface exists has no effect until the next open.
     */
    private SurfaceHolder.Callback surfaceCallBackListener;


    /**
     * stopPlayback sends REPEAT_MODE_CLOSE to the controller on every stop.
     */
    public static final int REPEAT_MODE_OPEN = 1;
    public static final int REPEAT_MODE_CLOSE = 2;

    /**
     * Created in init only for an Activity context outside fragment mode. Otherwise it stays null
     * and showUI and hideUI skip the system bars.
     */
    private FullScreenHelper mSystemUiHelper;
    /**
     * View-local codes that setScreenOrientation maps to the matching ActivityInfo sensor
     * orientations.
     */
    public static final int SCREEN_ORIENTATION_SENSOR	= 0;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE	= 1;
    public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT	= 2;
    /**
     * Subtitle offset in dp from PlayerSettings. createSubtitleView converts it to pixels, and it
     * applies only in SUBTITLE_SCREEN_FIT mode.
     */
    private int SubtitleBottomMargin = 0;

    /**
     * Last mode that setScalingMode applied while a player existed. recalcLayout and
     * onVideoSizeChanged reapply it whenever the view or the video changes size.
     */
    private int mScalingMode = VIDEO_SCALING_MODE_SCALE_TO_FIT;

    /**
     * Uses the default decoder type NPLAYER, unless an embedded-only SDK forces ANDROID later in
     * initMediaPlayer.
     */
    public AquaNVideoView(Context context) {
        super(context);
        init();
    }

    /**
     * true selects the ANDROID decoder and false selects NPLAYER. The choice is made before init,
     * and the player is built later on the first open.
     */
    public AquaNVideoView(Context context, boolean isNativePlaer) {
        super(context);
        setNativePlayer(isNativePlaer);
        init();
    }

    /**
     * Set before init() in the three-argument constructor, because init reads it to decide whether
     * to create the FullScreenHelper. Changing it later through setViewMode does not create or
     * remove that helper.
     */
    protected boolean isFragmentMode =false;
    public AquaNVideoView(Context context, boolean isNativePlaer, boolean fragemtMode) {
        super(context);
        isFragmentMode=fragemtMode;
        setNativePlayer(isNativePlaer);
        init();
    }

    public AquaNVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void clearSurface(final Surface surface) {
        if (surface != null) {
            final boolean valid = surface.isValid();
        }
    }

    /**
     * Display.getSize reports the area the app may use, which excludes the navigation bar.
     * getNavigationBarSize compares it with the real size to find the bar.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    private MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Builds the decoder config from native hardware-codec probes, one query per codec name, and
     * logs a subset of the results. All constructor arguments are booleans, so their order must
     * match MediaPlayerConfig's constructor exactly, since a swap still compiles. The first
     * argument is a literal true. Because initMediaPlayer calls this, the probes run again each
     * time a new player is built.
     */
    private MediaPlayerConfig getMediaPlayerConfig() {
        boolean availableHEVC = false;
        boolean availableH264 = false;
        boolean availableH264Hi10p = false;
        boolean availableMPEG4 = false;
        boolean availableMPEG2 = false;
        boolean availableMPEG1 = false;
        boolean availableMPEG4V2 = false;
        boolean availableMPEG4V1 = false;
        boolean availableDivx4 = false;
        boolean availableH263 = false;
        boolean availableVP9 = false;
        boolean availableVP8 = false;
        boolean availableVC1 = false;
        boolean availableWMV = false;

        boolean availableWMV2 = false;
        boolean availableWMV1 = false;
        boolean availableMJpegA = false;
        boolean availableFlv1 = false;

        availableHEVC = MediaPlayer.isHardwareCodecAvailableNative("hevc");
        availableH264 = MediaPlayer.isHardwareCodecAvailableNative("h.264");
        availableH264Hi10p = MediaPlayer.isHardwareCodecAvailableNative("h.264(hi10p)");

        availableH263 = MediaPlayer.isHardwareCodecAvailableNative("h.263");
        availableMPEG4 = MediaPlayer.isHardwareCodecAvailableNative("mpeg4");
        availableMPEG2 = MediaPlayer.isHardwareCodecAvailableNative("mpeg2");
        availableMPEG1 = MediaPlayer.isHardwareCodecAvailableNative("mpeg1");
        availableMPEG4V2 = MediaPlayer.isHardwareCodecAvailableNative("mp43");
        availableMPEG4V1 = MediaPlayer.isHardwareCodecAvailableNative("mp42");
        availableDivx4 = MediaPlayer.isHardwareCodecAvailableNative("mpg4");

        availableVP9 = MediaPlayer.isHardwareCodecAvailableNative("vp9");
        availableVP8 = MediaPlayer.isHardwareCodecAvailableNative("vp8");
        availableVC1 = MediaPlayer.isHardwareCodecAvailableNative("vc1");
        availableWMV = MediaPlayer.isHardwareCodecAvailableNative("wmv");
        MediaPlayer.isHardwareCodecAvailableNative("wmv");
        availableWMV2 = MediaPlayer.isHardwareCodecAvailableNative("wmv2");
        availableWMV1 = MediaPlayer.isHardwareCodecAvailableNative("wmv1");
        availableMJpegA = MediaPlayer.isHardwareCodecAvailableNative("mjpeg");
        availableFlv1 = MediaPlayer.isHardwareCodecAvailableNative("flv1");

        Log.i(TAG, "availableH263 : " + availableH263);
        Log.i(TAG, "availableH264 : " + availableH264);
        Log.i(TAG, "availableH264Hi10p : " + availableH264Hi10p);
        Log.i(TAG, "availableHEVC : " + availableHEVC);
        Log.i(TAG, "availableMPEG2 : " + availableMPEG2);
        Log.i(TAG, "availableMPEG4 : " + availableMPEG4);
        Log.i(TAG, "availableVP8 : " + availableVP8);
        Log.i(TAG, "availableWMV : " + availableWMV);
        Log.i(TAG, "availableVC1 : " + availableVC1);

        return new MediaPlayerConfig(true, availableHEVC, availableH264, availableH264Hi10p,
                availableH263, availableMPEG4, availableMPEG2, availableMPEG1, availableMPEG4V2, availableMPEG4V1,
                availableDivx4, availableVP9, availableVP8, availableVC1,
                false, false, false, availableMJpegA, availableFlv1);

    }

    /**
     * Checks for a right-side bar first, then a bottom one. For a landscape 2340x1080 real size
     * with a usable 2210x1080, it returns (130,1080). For portrait 1080x2340 with a usable
     * 1080x2210, it returns (1080,130). With no difference it returns (0,0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar at the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Uses getRealSize from API 17. On API 14 to 16 it calls the hidden getRawWidth and
     * getRawHeight by reflection, and any reflection failure is swallowed, leaving that dimension
     * at 0. Below API 14 it returns (0,0).
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {} catch (InvocationTargetException e) {} catch (NoSuchMethodException e) {}
        }

        return size;
    }
    /**
     * The order of children matters. mVideoLayout is added first so later children draw over the
     * video. createSubtitleView needs mVideoLayout to exist already, because video-fit mode adds
     * the subtitle view to it. A full-size empty RelativeLayout goes on top. Orientation, hide
     * time and subtitle offset come from PlayerSettings before the views are built.
     */
    private void init() {
        setBackgroundColor (Color.BLACK );
        videoOrientation =PlayerSettings.getScreenRotation(getContext());
        setScreenOrientation();
        mVideoLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mVideoLayout.setLayoutParams(frameLayoutParams);
        addView(mVideoLayout);
        controllerHideTime = PlayerSettings.getHideTime(getContext());
        Log.i(TAG , "MC controllerHideTime="+controllerHideTime);
        SubtitleBottomMargin =PlayerSettings.getSubtitleViewPos(getContext());
        createSubtitleView();
        addView(new RelativeLayout(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if(getContext() instanceof Activity&&!isFragmentMode){
            // Any change in system-bar visibility reported by the helper posts recalcLayout, so
            // the controller and video are sized again for the new bar state.
            mSystemUiHelper = new FullScreenHelper(((Activity)getContext()), 3, 2,
                    new FullScreenHelper.VisibilityListener() {

                        @Override
                        public void onVisibilityChanged(boolean visible) {
                            if(visible){
                                Log.i(TAG,"onSystemUiVisibilityChange111="+visible );
                            }
                            else{
                                Log.i(TAG,"onSystemUiVisibilityChange222="+visible );
                            }
                            // Posted rather than called directly, so recalcLayout reads sizes
                            // after the visibility change has been handled. A later
                            // updateHideUITime or hideUI clears this runnable if it is still
                            // queued.
                            mUIHandler.post(new Runnable() {
                                public void run(){
                                    recalcLayout();
                                }
                            });

                        }
                    });
            if(mSystemUiHelper!=null)
                mSystemUiHelper.show();


        }
        // let the video draw into the display cutout area
        if(getContext() instanceof Activity){
            // From API 28, the short-edges cutout mode lets the window draw into the notch area.
            // recalcLayout then reads the cutout's safe insets to widen the controller in
            // landscape.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                ((Activity)getContext()).getWindow().setAttributes(lp);
            }
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }



    private void showSubtitle() {
    }

    /**
     * Main-thread Handler used both for posted runnables and for the delayed hide message.
     * handleMessage ignores msg.what: while a controller popup is open it only restarts the timer,
     * so controls stay up; otherwise it hides the UI. Because updateHideUITime and hideUI call
     * removeCallbacksAndMessages(null), they also drop any queued recalcLayout or resize runnable.
     */
    private Handler mUIHandler =new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if(mMediaController!=null&&!mMediaController.isPopupHidden()) {
                Logger.info("updateHideUI time3333");
                updateHideUITime();
            }
            else {
                Logger.info("updateHideUI time4444");
                hideUI();
            }

        }
    };

    /**
     * The callback is removed from the current holder before the view is dropped, because
     * getHolder() reads mSurfaceView and returns null once it is cleared.
     */
    void removeSurfaceView(){
        Log.i(TAG,"==========removeSurfaceView==========");
        if(mSurfaceView!=null){
            if(surfaceCallBackListener!=null)
                getHolder().removeCallback(surfaceCallBackListener);
            mVideoLayout.removeView(mSurfaceView);
            mSurfaceView=null;
        }
    }

    /**
     * true from onPrepared until stopPlayback. In ANDROID mode, getCurrentPosition, getDuration
     * and getPlaybackRate return placeholders while it is false.
     */
    private boolean isPrepareMediaState=false;
    /**
     * Always discards the previous SurfaceView first, so at most one sits in mVideoLayout.
     * mSurfaceView must be assigned before getHolder() is used, since getHolder reads it. The
     * Surface is taken from the holder immediately, before surfaceCreated has run. Index 0 keeps
     * it beneath a video-fit subtitle view.
     */
    void CreateSurfaceView(){

        removeSurfaceView();
        Log.i(TAG,"==========CreateSurfaceView==========");
        mSurfaceView =new SurfaceView(getContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        if(surfaceCallBackListener!=null)
            getHolder().addCallback(surfaceCallBackListener);
        mSurface = getHolder().getSurface();
        Log.i(TAG,"==========SetSecure Set==1111========");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Log.i(TAG,"==========SetSecure Set==========");
            // A secure surface is not captured in screenshots and is not shown on non-secure
            // displays. It is set on every new surface from API 19, so setSecure(false) lasts only
            // until the next open.
            mSurfaceView.setSecure(true);
        }

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        mSurfaceView.setLayoutParams(frameLayoutParams);
        mVideoLayout.addView(mSurfaceView,0);
    }

    /**
     * Runs CreateSurfaceView, builds the player, then wires callbacks. Any exception in the try
     * block is printed and the method returns early. If the constructor had already succeeded,
     * mMediaPlayer stays set but receives none of the listeners below; otherwise it stays null and
     * the open methods skip opening.
     */
    private void initMediaPlayer() {
        try {
            CreateSurfaceView();
            // An embedded-only SDK forces ANDROID here even if setNativePlayer chose NPLAYER, and
            // the forced value stays in mIsNativePlayer for later calls.
            if( nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                mIsNativePlayer = MediaPlayer.DecoderType.ANDROID;
            Log.i(TAG, "mIsNativePlayer : " + mIsNativePlayer);
            Log.i(TAG, "initMediaPlayer buffer_time: " + PlayerSettings.getBufferSize(getContext()));
            mMediaPlayer = new MediaPlayer(getContext(), mIsNativePlayer, getMediaPlayerConfig());
            mMediaPlayer.setNetworkBufferTime(PlayerSettings.getBufferSize(getContext()));
            mMediaPlayer.setTimedTextCharset("Auto");
            MediaPlayer.setDefaultAudioRenderer("AudioTrack");


            HttpServer.sharedServer().stop();
            HttpServer.sharedServer().release();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mMediaPlayer.onPause();
        // The external-subtitle switch comes from PlayerSettings, not from mIsExternalSubTitle,
        // which setExternalSubTitle changes.
        mMediaPlayer.setExternalSubtitleEnabled(PlayerSettings.isExternalSubtitle(getContext()));
        mMediaPlayer.setLooping(mIsLooping);
        // After notifying the controller and the CompletionListener, it advances the playlist only
        // when the player is not looping and a playlist exists. It moves on when there is a next
        // item or the list repeats, and passes true so a PrepareListener can tell an automatic
        // advance from a user action. Otherwise playback simply ends.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG , "onCompletion");
                if(mMediaController!=null&&mMediaController.getMediaPlayListView()!=null) {
                    mMediaController.hidePopups();
                }
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion2(AquaNVideoView.this);
                }

                if (!mMediaPlayer.isLooping()&&mMediaPlayerPlayList != null) {
                    // Ask playerList object if there is next track
                    if (mMediaPlayerPlayList.hasNext()) {
                        Log.i(TAG , "onCompletion hasNext playNext");
                        playNext(true);
                    }
                    else if(mMediaPlayerPlayList.isRepeating()){
                        Log.i(TAG , "onCompletion isMediaListRepeat playNext");
                        playNext(true);
                    }
                }
            }
        });

        // Clears the player's completion callback and this view's CompletionListener, so an
        // errored item cannot trigger auto-advance. The caller must install the CompletionListener
        // again. The ErrorListener's answer is returned to the player; without one, the error
        // counts as handled (true).
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.setOnCompletionListener(null);
                Log.i(TAG , "onError="+what+ "    extra="+extra);
                setOnCompletionListener(null);
                if (mOnErrorListener != null) {
                    return mOnErrorListener.onError2(AquaNVideoView.this, what, extra);
                }
                return true;
            }
        });

        // The switch only logs. Every code, including codes not listed, goes to the controller
        // first and then to the InfoListener, whose return value becomes the result; with no
        // listener, false is returned.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                switch(what) {
                    case MEDIA_INFO_PLAYSTATE_PLAYING:
                        break;
                    case MEDIA_INFO_PLAYSTATE_PAUSED:
                        break;
                    case MEDIA_INFO_PLAYSTATE_STOPPED:
                        break;
                    case MEDIA_INFO_OPENSTATE_CLOSED:
                        break;
                    case MEDIA_INFO_OPENSTATE_OPENING:
                        Log.i(TAG , "onInfo MEDIA_INFO_OPENSTATE_OPENING");
                        break;
                    case MEDIA_INFO_OPENSTATE_OPENED:
                        Log.i(TAG , "onInfo MEDIA_INFO_OPENSTATE_OPENED");
                        break;
                    case MEDIA_INFO_OPENSTATE_AUTHORIZING:
                        Log.i(TAG , "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZING");
                        break;
                    case MEDIA_INFO_OPENSTATE_AUTHORIZED:
                        Log.i(TAG , "onInfo MEDIA_INFO_OPENSTATE_AUTHORIZED");
                        break;
                    case MEDIA_INFO_BUFFERING_START:
                        Log.i(TAG , "onInfo MEDIA_INFO_BUFFERING_START");
                        break;

                    case MEDIA_INFO_BUFFERING_END:
                        Log.i(TAG , "onInfo MEDIA_INFO_BUFFERING_END");
                        break;
                }

                if (mMediaController != null) {
                    mMediaController.onMediaInfo(AquaNVideoView.this, what, extra);
                }

                if (mOnInfoListener != null) {
                    return mOnInfoListener.onInfo2(AquaNVideoView.this, what, extra);
                }
                return false;
            }
        });

        // Marks the item prepared, which unlocks position, duration and rate reads in ANDROID
        // mode. It lays out the surface again and reapplies the stored rate: for NPLAYER every
        // time, for ANDROID only from API 24. A negative brightness setting leaves screen
        // brightness unchanged. The PreparedListener is called last.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG , "onPrepared");
                isPrepareMediaState=true;




                mSurfaceView.requestLayout();
                mSurfaceView.invalidate();
                if(mIsNativePlayer == MediaPlayer.DecoderType.NPLAYER )
                {
                    Log.i(TAG , "onPrepared NPLAYER Speed Set="+mPlaybackRate);
                    mp.setPlaybackRate(mPlaybackRate);
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Log.i(TAG , "onPrepared Native Speed Set="+mPlaybackRate);
                        mp.setPlaybackRate(mPlaybackRate);
                    }
                }
                int brightness = PlayerSettings.getPlayerBrightness(getContext());
                if(brightness>=0){

                    Log.i(TAG , "onPrepared=brightness="+brightness);
                    PlayerUtils.setScreenBrightness(getContext(),brightness);
                }

                Log.i(TAG,"Park mOnPreparedListener Pos [" +mMediaPlayer.getDuration()+ "]");
                if (mOnPreparedListener != null) {
                    Log.i(TAG,"Park mOnPreparedListener 1");
                    mOnPreparedListener.onPrepared2(AquaNVideoView.this);
                }
            }
        });

        // A TimedTextListener that returns true consumes the text. Returning false, or having no
        // listener, puts the text into the subtitle view.
        mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, String text) {
                Log.i(TAG , "onTimedText subtitle="+text);

                if (mOnTimedTextListener != null) {
                    if (!mOnTimedTextListener.onTimedText2(AquaNVideoView.this, text)) {
                        if (mSubtitleView != null) {
                            mSubtitleView.setText(text);
                        }
                    }
                } else {
                    if (mSubtitleView != null) {
                        mSubtitleView.setText(text);
                    }
                }
            }
        });

        // Reapplies the current scaling mode, because setScalingMode reads the player's video
        // width and height, and these have just changed.
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                Log.i(TAG , "onVideoSizeChanged width="+width + "   height="+height);
                setScalingMode(mScalingMode, false);

                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged2(AquaNVideoView.this, width, height);
                }
            }
        });

        // The controller refreshes its subtitle data before the external SubtitleDownloadListener
        // is told.
        mMediaPlayer.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {
            @Override
            public void onSubtitleDownloadComplete() {
                Log.i(TAG , "onSubtitleDownloadComplete");
                if (mMediaController != null) {
                    mMediaController.setSubtitleData(AquaNVideoView.this);
                }

                if (mOnSubtitleDownloadListener != null) {
                    mOnSubtitleDownloadListener.onSubtitleDownloadComplete2(AquaNVideoView.this);
                }
            }
        });

        // The listener is notified before the controller, the reverse of the subtitle-download
        // order above.
        mMediaPlayer.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {

            @Override
            public void onVideoDecoderChanged(MediaPlayer mp, boolean bSWDecoder) {

                Log.i(TAG , "onVideoDecoderChanged");
                if (mOnVideoDecoderChangedListener != null) {
                    mOnVideoDecoderChangedListener.onVideoDecoderChanged2(AquaNVideoView.this, bSWDecoder);
                }

                if (mMediaController != null) {
                    mMediaController.onVideoDecoderChanged(AquaNVideoView.this, bSWDecoder);
                }
            }
        });

        // Clears any subtitle text left over from the previous item.
        if (mSubtitleView != null) {
            mSubtitleView.setText("");
        }

    }

    /**
     * true on any API level above 16. recalcLayout uses it to decide whether the Activity's
     * computed size applies to the controller.
     */
    private boolean isAvailableNavigationBar( )
    {
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true when the display width in pixels equals the bottom edge of the window's visible
     * frame.
     */
    private boolean isNavigationBarRightOfContent(){
        Rect vv2=new Rect();
        View mDecorView=((ViewGroup) ((Activity)getContext()).getWindow().getDecorView());
        mDecorView.getWindowVisibleDisplayFrame(vv2);

        Logger.info("recalcLayout getWindowVisibleDisplayFrame  vv2=" + "bottom="+vv2.bottom+"  left="+vv2.left+"   right="+vv2.right+"   top="+vv2.top);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels == vv2.bottom;
    }
    /**
     * Computes a target size from the navigation bar state, reads cutout insets, then sets the
     * controller's size and horizontal margins for the current rotation. It finishes with
     * setScalingMode so the video is sized again and the controller's toggle stays in sync. When
     * no controller is attached, only the scaling step has an effect.
     */
    public void recalcLayout()
    {
        Logger.info("recalcLayout");
        Logger.info("recalcLayoutSystemUI");
        Point navi_info = getNavigationBarSize(getContext());
        Logger.info("recalcLayoutSystemUI" + " x=" + navi_info.x+"   y="+navi_info.y);
        Display display = null;
        boolean isEnableNavi = false;
        DisplayMetrics metrics =null;
        if(getContext() instanceof Activity)
        {
            display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
            metrics = new DisplayMetrics();
            display.getMetrics(metrics);
        }
        else {
            display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            metrics = new DisplayMetrics();
            display.getMetrics(metrics);
        }

        Point navi_size2 = new Point();
        int index=0;

        // check if there is a navigation bar
        int navigationBarLeft=0;
        Logger.info("recalcLayout getSystemUiVisibility="+ getSystemUiVisibility());
        // In a full Activity, it looks for the decor's navigationBarBackground view. If there is
        // none, index becomes 1. Otherwise the bar counts as shown when its visible rect has
        // non-zero width and height. navigationBarLeft is the bar's global x position, so a value
        // above 0 means the bar sits on the right.
        if(getContext() instanceof Activity&&!isFragmentMode) {

            Rect rectangle = new Rect();
            View view = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
            if(view == null) {
                Logger.info("recalcLayout navigationBarBackground null");
                index++;
            }
            else {

                Logger.info("recalcLayout getSystemUiVisibility  vv2="+view.getVisibility());

                Point location = new Point();
                view.getGlobalVisibleRect(rectangle,location);
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
                Logger.info("recalcLayout getSystemUiVisibility  vv2="+"bottom="+rectangle.bottom+"  left="+rectangle.left+"   right="+rectangle.right+"   top="+rectangle.top);
                Logger.info("recalcLayout getSystemUiVisibility  vv2="+"x="+location.x+"  y="+location.y);
                Logger.info("recalcLayout getSystemUiVisibility  getLocationInWindow="+"x="+loc[0]+"  y="+loc[1]);

                navigationBarLeft = location.x;
                int navi_width = rectangle.right - rectangle.left;
                int navi_height = rectangle.top - rectangle.bottom;
                Logger.info("recalcLayout getSystemUiVisibility  getLocationInWindow="+ "navi_width="+navi_width+" navi_height="+navi_height);
                if ( navi_height != 0 && navi_width != 0  ) {
                    isEnableNavi = true;
                    Logger.info("recalcLayout getSystemUiVisibility isEnableNavi="+isEnableNavi);
                }

            }

            // When this view hides navigation or no bar is visible: with no bar view, it uses the
            // window metrics; otherwise it uses the real display size, which includes the bar
            // area. With a visible bar, it uses the metrics, which exclude the bar. For example, a
            // 2340x1080 landscape screen with a 130px bar gives 2340x1080 in the first case and
            // 2210x1080 in the last.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == SYSTEM_UI_FLAG_HIDE_NAVIGATION) || !isEnableNavi)
            {
                if(index==1){
                    Logger.info("recalcLayout ####2222");
                    navi_size2.x = metrics.widthPixels;
                    navi_size2.y = metrics.heightPixels;
                }
                else {
                    Logger.info("recalcLayout ####333");
                    display.getRealSize(navi_size2);
                }
            }
            else {
                Logger.info("recalcLayout ####1111");
                navi_size2.x = metrics.widthPixels;
                navi_size2.y = metrics.heightPixels;
            }
        }
        else {
            navi_size2.x = getWidth();
            navi_size2.y = getHeight();
            Logger.info("recalcLayout no Activity widthPixels=" + navi_size2.x);
            Logger.info("recalcLayout no Activity heightPixels=" + navi_size2.y);
        }
        int widthPixels = navi_size2.x;
        int heightPixels = navi_size2.y;

        Logger.info("recalcLayout widthPixels="+ metrics.widthPixels);
        Logger.info("recalcLayout heightPixels="+ metrics.heightPixels);

        Logger.info("recalcLayout 222 widthPixels="+ widthPixels);
        Logger.info("recalcLayout 22 heightPixels="+heightPixels);
        int cutout_top=0;
        int cutout_bottom =0;
        int cutout_left =0;
        int cutout_right=0;
        // Safe insets from API 28. Without a cutout, getDisplayCutout() returns null; the insets
        // can also be missing before the view is attached. The catch then leaves all four values
        // at 0.
        if(getContext() instanceof Activity&&!isFragmentMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                try {


                DisplayCutout displayCutout = ((Activity) getContext()).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

                    cutout_left = displayCutout.getSafeInsetLeft();
                    cutout_right = displayCutout.getSafeInsetRight();
                    cutout_top = displayCutout.getSafeInsetTop();
                    cutout_bottom = displayCutout.getSafeInsetBottom();


                    Log.i(TAG, String.format("recalcLayout ####: cutout_left: %d ", cutout_left));
                    Log.i(TAG, String.format("recalcLayout #### : cutout_right: %d ", cutout_right));
                    Log.i(TAG, String.format("recalcLayout #### : bottom: %d ", cutout_top));
                    Log.i(TAG, String.format("recalcLayout #### : top: %d ", cutout_bottom));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (mMediaController != null) {
            FrameLayout.LayoutParams frameLayoutParams= (FrameLayout.LayoutParams)mMediaController.getLayoutParams();

            // The hide-navigation flag is read from this view's own system UI visibility, the same
            // flag enableFullScreen sets. Below API 17, and in fragment or non-Activity cases, the
            // controller takes this view's size.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {

                Logger.info("recalcLayout SYSTEM_UI_FLAG_HIDE_NAVIGATION=");
                if(getContext() instanceof Activity&&!isFragmentMode) {
                    frameLayoutParams.width = widthPixels;
                    frameLayoutParams.height = heightPixels;
                    Logger.info("recalcLayout width=" + frameLayoutParams.width);
                    Logger.info("recalcLayout height=" + frameLayoutParams.height);
                }
                else
                {
                    frameLayoutParams.width=getWidth();
                    frameLayoutParams.height=getHeight();
                }
            }
            else {
                if(isAvailableNavigationBar()) {

                    if(getContext() instanceof Activity) {
                        frameLayoutParams.width = widthPixels;
                        frameLayoutParams.height = heightPixels;

                        Logger.info("recalcLayout 222width=" + frameLayoutParams.width);
                        Logger.info("recalcLayout 222height=" + frameLayoutParams.height);
                    }
                    else
                    {
                        frameLayoutParams.width=getWidth();
                        frameLayoutParams.height=getHeight();
                        Logger.info("recalcLayout 333width=" + frameLayoutParams.width);
                        Logger.info("recalcLayout 333height=" + frameLayoutParams.height);
                    }

                } else {
                    frameLayoutParams.width = getWidth();
                    frameLayoutParams.height = getHeight();

                    Logger.info("recalcLayout 444width=" + frameLayoutParams.width);
                    Logger.info("recalcLayout 444height=" + frameLayoutParams.height);
                }
            }

            Log.i(TAG, "recalcLayout7777 : width: " + getWidth());
            Log.i(TAG, "recalcLayout7777 : height: " + getHeight());
            // Only the landscape rotations change margins; ROTATION_0 and ROTATION_180 reset only
            // leftMargin. In ROTATION_90, a left inset of 80 and a right inset of 0 widen a 2210px
            // controller to 2290.
            int rotation= PlayerUtils.getDisplayRotation(getContext());
            switch (rotation) {

                case Surface.ROTATION_0:
                    Log.i(TAG, "Surface.ROTATION_0");
                    frameLayoutParams.leftMargin = 0;
                    break;
                case Surface.ROTATION_90:

                    Log.i(TAG, "Surface.ROTATION_90");
                    //Notch safe space
                    if(cutout_left-cutout_right>0){
                        Log.i(TAG, "recalcLayout7777 : cutout_left-cutout_right: "+(cutout_left-cutout_right));
                        frameLayoutParams.width+=(cutout_left-cutout_right);
                    }

                    // With the bar on the right, the controller is anchored left. For a view 2340
                    // wide and a controller 2210 wide, rightMargin is 130. With the bar on the
                    // left, leftMargin is 130 instead.
                    if(navigationBarLeft>0){
                        frameLayoutParams.leftMargin = 0;
                        frameLayoutParams.rightMargin = getWidth() - frameLayoutParams.width;
                    }
                    else {
                        frameLayoutParams.leftMargin = getWidth() - frameLayoutParams.width;
                        frameLayoutParams.rightMargin = 0;
                    }
                    break;
                case Surface.ROTATION_180:
                    Log.i(TAG, "Surface.ROTATION_180");

                    frameLayoutParams.leftMargin = 0;


                    break;
                case Surface.ROTATION_270:
                    Log.i(TAG, "Surface.ROTATION_270");
                    //Notch safe space

                    if(cutout_right-cutout_left>0){
                        Log.i(TAG, "recalcLayout7777 : cutout_right-cutout_left: "+(cutout_right-cutout_left));
                        frameLayoutParams.width+=(cutout_right-cutout_left);
                    }
                    if(navigationBarLeft>0){
                        frameLayoutParams.leftMargin = 0;
                        frameLayoutParams.rightMargin = getWidth() - frameLayoutParams.width;
                    }
                    else {
                        frameLayoutParams.leftMargin = getWidth() - frameLayoutParams.width;
                        frameLayoutParams.rightMargin = 0;
                    }


                    break;
                default:
                    Log.i(TAG, "Unknown screen orientation. Defaulting to portrait.");


                    break;
            }
            Log.i(TAG, String.format("recalcLayout1 : left: %d ", frameLayoutParams.leftMargin));
            Log.i(TAG, String.format("recalcLayout1 : right: %d ", frameLayoutParams.rightMargin));
            Log.i(TAG, String.format("recalcLayout1 : bottom: %d ", frameLayoutParams.bottomMargin));
            Log.i(TAG, String.format("recalcLayout1 : top: %d ", frameLayoutParams.topMargin));
            mMediaController.setLayoutParams(frameLayoutParams);
            Log.i(TAG, String.format("recalcLayout1 : %d %d",frameLayoutParams.width, frameLayoutParams.height));
            Log.i(TAG, String.format("recalcLayout2 : %d %d", getWidth(), getHeight()));
        }

        // Goes through the one-argument overload, which also pushes the mode to the controller's
        // toggle. With no player the resize is skipped.
        setScalingMode(getScalingMode());

    }
    /**
     * Does nothing outside an Activity. A code not in the switch leaves the requested orientation
     * unchanged.
     */
    private void setScreenOrientation(){


        if(!(getContext() instanceof  Activity))
            return;
        switch (videoOrientation){
            case SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case SCREEN_ORIENTATION_SENSOR:
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
    }

    /**
     * Used when no PrepareListener is set. An item found in the playlist becomes current;
     * otherwise the list's next() item is played instead, and nothing happens if that is null.
     * stopPlayback must run before the subtitle attributes are added. addSubtitleSource creates
     * the new player when none exists, so the sources attach to the player that setVideoPath then
     * opens. The attribute key is used as the file path and the value as the MIME type.
     */
    private void play(Category mediaPlayListItem) {

        Log.i(TAG, "play");

        if(mMediaPlayerPlayList !=null) {
            if (mMediaPlayerPlayList.indexOf(mediaPlayListItem) != -1) {
                mMediaPlayerPlayList.setCurrent(mediaPlayListItem);
            } else {
                mediaPlayListItem = mMediaPlayerPlayList.next();
            }

            if (mediaPlayListItem != null) {
                Log.i(TAG, "play=" + mediaPlayListItem.getSubtitle());
                stopPlayback();
                ArrayList<KeyValue> infoList = mediaPlayListItem.getAttributes();
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        KeyValue kv = infoList.get(i);
                        addSubtitleSource(kv.getKey(), kv.getValue());
                    }
                }
                if (mMediaController != null) {
                    mMediaController.onMediaInfo(AquaNVideoView.this, AquaNVideoView.MEDIA_INFO_PLAYLIST_ITEM_START, 0);
                    // For an enabled item, the quality spinner is shown. When list repeat is on
                    // and the list has fewer than 2 items, it uses the controller's remembered
                    // quality index; otherwise it uses the item's own selected index.
                    if(mediaPlayListItem.isEnabled()) {
                        Logger.debug("Park ShowQualityPlay UI 2");
                        if (mMediaController.mediaListRepeatOn && mMediaPlayerPlayList.size()<2) {
                            Logger.debug("Park mRepeat "+ mMediaController.selectedQualityIndex);
                            mMediaController.setQualitySpinnerVisibility(View.VISIBLE,mediaPlayListItem, mMediaController.selectedQualityIndex);
                        } else {
                            Logger.debug("Park not mRepeat "+ mediaPlayListItem.isEnabled());
                            mMediaController.setQualitySpinnerVisibility(View.VISIBLE,mediaPlayListItem, mediaPlayListItem.indexOfSelected());
                        }
                    }
                }
                try {
                    // The item's getTitle() value is used as the media path. All exceptions are
                    // logged and swallowed, so a failed open still updates the title and buttons.
                    setVideoPath(mediaPlayListItem.getTitle(),true);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The item's getSubtitle() value becomes the controller title, while getTitle()
                // was the path opened.
                Log.i(TAG, "setVideoPath URL=" + mediaPlayListItem.getSubtitle());
                if (mMediaController != null) {
                    mMediaController.setTitle(mediaPlayListItem.getSubtitle());
                }
                updateMediaControllerButton();
            }
        }
    }

    /**
     * The three layout flags are always set, so the content lays out behind the bars. true also
     * hides the navigation and status bars. recalcLayout reads the hide-navigation flag back from
     * this view.
     */
    protected void enableFullScreen(boolean to) {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if(to){
            visibility|= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            visibility|= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        setSystemUiVisibility (visibility);
    }

    /**
     * Posted so it uses the view's width and height after the current layout pass. It centers
     * mVideoLayout: in a 1920x1080 view, a 1440x1080 video gives left and right margins of 240. A
     * cropped 1920x1440 video gives top and bottom margins of -180, so the overflow is clipped
     * equally on both sides.
     */
    protected void setResizeVideo(final int toWidth, final int toHeight, final boolean mShowSystemChanged){
        Log.i(TAG ,"setResizeVideo==toWidth=" +toWidth+"  toHeight="+toHeight);
        mUIHandler.post(new Runnable() {
            public void run(){
                FrameLayout.LayoutParams mLayoutParams=(FrameLayout.LayoutParams)mVideoLayout.getLayoutParams();
                mLayoutParams.height = toHeight;
                mLayoutParams.width = toWidth;

                //Center Align
                mLayoutParams.leftMargin = (getWidth() - mLayoutParams.width)/2;
                mLayoutParams.topMargin= (getHeight()- mLayoutParams.height)/2;

                mLayoutParams.rightMargin= getWidth()-(mLayoutParams.width+mLayoutParams.leftMargin);
                mLayoutParams.bottomMargin= getHeight()-(mLayoutParams.height+mLayoutParams.topMargin);

                Log.i(TAG, "Layout==h=" +mLayoutParams.height+"  w="+mLayoutParams.width+"  leftMargin="+ mLayoutParams.leftMargin+" topMargin="+ mLayoutParams.topMargin+"   rightMargin="+ mLayoutParams.rightMargin+"    bottomMargin="+mLayoutParams.bottomMargin);

                mVideoLayout.setLayoutParams(mLayoutParams);
                mVideoLayout.requestLayout();

            }
        });

    }


    private boolean showuiSystemChanged=false;


    /**
     * Works in two steps. If a controller popup is open, the first call only closes popups and
     * restarts the timer, so the next call hides the controls. In that second step it cancels
     * pending messages (unless hide time is 0), hides the system bars and controller, clears
     * mIsShowUI and tells the ShowUIListener.
     */
    public void hideUI() {
        Log.i(TAG, "hideUI");
        if(mMediaController!=null&&mMediaController.isPopupShowing())
        {
            mMediaController.hidePopups();

            Log.i(TAG, "hideUI222");
            updateHideUITime();
        }
        else {
            if(mUIHandler!=null&&getControllerHideTime()!=0){
                mUIHandler.removeCallbacksAndMessages(null);
                Log.i(TAG, "hideUI111");
            }
            if(mSystemUiHelper!=null)
                mSystemUiHelper.hide();
            Log.i(TAG, "hideUI555555555");
            if (mMediaController != null) {
                Log.i(TAG, "hideUI777777777777");
                mMediaController.hideController();
            }
            mIsShowUI = false;
            Log.i(TAG, "hideUI666666666");
            if (getContext() instanceof Activity)
                isNavigationBarRightOfContent();
            if (mOnShowUIListener != null) {
                mOnShowUIListener.onHideUI();
            }
        }
    }
    /**
     * When a ShowUIListener is set, it is notified and the auto-hide timer is not started here.
     * Without one, updateHideUITime starts the countdown.
     */
    public void showUI() {
        Log.i(TAG, "showUI");
        if(mSystemUiHelper!=null)
            mSystemUiHelper.show();

        showuiSystemChanged=true;

        if (mMediaController != null) {
            mMediaController.show();
        }

        mIsShowUI = true;

        if (mOnShowUIListener != null) {
            mOnShowUIListener.onShowUI();
        } else {
            updateHideUITime();
        }


    }

    /**
     * Restarts the countdown: with a hide time of 5, message 1 arrives after 5000 ms and
     * mUIHandler decides whether to hide. A hide time of 0 leaves any pending message in place.
     * removeCallbacksAndMessages(null) also drops queued layout runnables.
     */
    @Override
    public void updateHideUITime() {
        Logger.info("updateHideUI time");
        if (mUIHandler != null && getControllerHideTime() != 0) {
            Logger.info("updateHideUI time2222");
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler.sendEmptyMessageDelayed(1, getControllerHideTime() * 1000);
            Logger.info("updateHideUI time555");
        }
    }

    /**
     * recalcLayout is posted so its changes to child layout params happen after the layout pass
     * that reported the new size, not inside it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mUIHandler.post(new Runnable() {
            public void run(){
                recalcLayout();
            }
        });
        Log.i(TAG, "onSizeChanged w=" + w + "  h=" + h + "   oldw=" + oldw + "   oldh=" + oldh);
    }

    public boolean getMediaControllerVisible() {
        return mIsShowUI;
    }

    public AquaNMediaController getMediaController() {
        return mMediaController;
    }

    /**
     * Affects later recalcLayout calls only. Whether a FullScreenHelper exists was settled in
     * init.
     */
    public void setViewMode(boolean mode) {
            isFragmentMode = mode;
    }


    public void setSurfaceCallBackListener(SurfaceHolder.Callback callBackListener) {
        this.surfaceCallBackListener=callBackListener;
    }

    /**
     * Returns null before the first open, and from API 21 on after stopPlayback has removed the
     * surface view.
     */
    public SurfaceHolder getHolder() {
        if (mSurfaceView == null) {
            return null;
        }
        return mSurfaceView.getHolder();
    }

    @Override
    public Playlist getMediaPlayerPlayList() {
        return mMediaPlayerPlayList;
    }
    public void setMediaPlayerList(Playlist list) {

        Logger.debug("Park setMediaPlayerList 1");
        setMediaPlayerList(list, null);
    }
    /**
     * Replaces the playlist and starts playback at once: with the given item, or otherwise with
     * the list's next() item.
     */
    public void setMediaPlayerList(Playlist list, Category autoPlayItem) {

        mMediaPlayerPlayList = list;

        if(autoPlayItem != null) {
            Logger.debug("Park setMediaPlayerList 2");
            playMediaPlayItem(autoPlayItem);
        }
        else {
            Logger.debug("Park setMediaPlayerList 3");
            playNext(false);
        }
    }

    @Override
    public void playNextFile() {
        playNext(false);
    }

    /**
     * next() advances the list, and a null result stops here. With a PrepareListener, each
     * candidate path is offered to it along with isRepeat. On refusal, the list advances while
     * there are more items or it repeats, and getCurrent() becomes the new candidate. When the
     * list is exhausted, playback is paused, stopped and the buttons updated. An accepted item is
     * opened in the same order as play(): stop, subtitle sources, path, title, buttons.
     */
    public void playNext(boolean isRepeat) {
        if (mMediaPlayerPlayList == null) {
            return;
        }

        Category nextItem = mMediaPlayerPlayList.next();
        if (null == nextItem) {
            return;
        }

        if (mOnPrepareListener == null) {
            play(nextItem);
        }
        else {
            while (!mOnPrepareListener.onMediaPrepare(this, nextItem.getTitle(),isRepeat)) {
                if (mMediaPlayerPlayList.hasNext()) {
                    mMediaPlayerPlayList.next();
                }
                else if(mMediaPlayerPlayList.isRepeating()) {
                    mMediaPlayerPlayList.next();
                }
                else {
                    // Do Stop Player
                    pause();
                    stopPlayback();

                    // Do Update MediaController Button if possible.
                    updateMediaControllerButton();

                    return;
                }
                nextItem = mMediaPlayerPlayList.getCurrent();
            }

            if (mMediaController != null) {
                mMediaController.onMediaInfo(this, MEDIA_INFO_PLAYLIST_ITEM_START, 0);
                if(nextItem.isEnabled()) {
                    Logger.debug("Park ShowQualityPlay UI 3 pos "+ nextItem.isEnabled());
                    if (mMediaController.mediaListRepeatOn && mMediaPlayerPlayList.size()<2 ) {
                        Logger.debug("Park mRepeat "+ mMediaController.selectedQualityIndex);
                        mMediaController.setQualitySpinnerVisibility(View.VISIBLE, nextItem, mMediaController.selectedQualityIndex);
                    } else {
                        Logger.debug("Park not mRepeat "+ nextItem.isEnabled());
                        mMediaController.setQualitySpinnerVisibility(View.VISIBLE, nextItem, nextItem.indexOfSelected());
                    }
                }
            }

            stopPlayback();
            ArrayList<KeyValue> infoList = nextItem.getAttributes();
            if (infoList != null) {
                for (int i=0; i<infoList.size(); i++) {
                    KeyValue kv = infoList.get(i);
                    addSubtitleSource(kv.getKey(), kv.getValue());
                }
            }
            try {
                setVideoPath(nextItem.getTitle(),true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "setVideoPath URL=" + nextItem.getSubtitle());

            if (mMediaController != null) {
                mMediaController.setTitle(nextItem.getSubtitle());
            }

            // Do Update MediaController Button if possible.
            updateMediaControllerButton();
        }
    }

    /**
     * Mirrors playNext, moving backward with previous() and hasPrevious(). It always passes false
     * as the repeat flag and does not update the quality spinner.
     */
    public void playPrevious() {
        if (mMediaPlayerPlayList == null) {
            return;
        }

        Category previousItem = mMediaPlayerPlayList.previous();
        if (null == previousItem) {
            return;
        }

        if (mOnPrepareListener == null) {
            play(previousItem);
        }
        else {
            while (!mOnPrepareListener.onMediaPrepare(this, previousItem.getTitle(),false)) {
                if (mMediaPlayerPlayList.hasPrevious()) {
                    mMediaPlayerPlayList.previous();
                }
                else if(mMediaPlayerPlayList.isRepeating()) {
                    mMediaPlayerPlayList.previous();
                }
                else {
                    // Do Stop Player
                    pause();
                    stopPlayback();

                    // Do Update MediaController Button if possible.
                    updateMediaControllerButton();

                    return;
                }
                previousItem = mMediaPlayerPlayList.getCurrent();
            }

            if (mMediaController != null) {
                mMediaController.onMediaInfo(this, MEDIA_INFO_PLAYLIST_ITEM_START, 0);
            }

            stopPlayback();
            ArrayList<KeyValue> infoList = previousItem.getAttributes();
            if (infoList != null) {
                for (int i=0; i<infoList.size(); i++) {
                    KeyValue kv = infoList.get(i);
                    addSubtitleSource(kv.getKey(), kv.getValue());
                }
            }
            try {
                setVideoPath(previousItem.getTitle(),true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "setVideoPath URL=" + previousItem.getSubtitle());

            if (mMediaController != null) {
                mMediaController.setTitle(previousItem.getSubtitle());
            }

            // Do Update MediaController Button if possible.
            updateMediaControllerButton();
        }
    }

    @Override
    public void playPrevFile() {
        playPrevious();
    }

    /**
     * Without a PrepareListener it goes through play(). With one, the playlist must be set,
     * because setCurrent is called on it. Refused items advance forward as in playNext. When the
     * list is exhausted, playback is only stopped: there is no pause and no button update here.
     */
    @Override
    public void playMediaPlayItem(Category mediaPlayListItem) {
        Log.i(TAG, "playMediaPlayItem");

        boolean isRepeat =false;
        if (mOnPrepareListener == null) {
            play(mediaPlayListItem);
        }
        else
        {
            Logger.debug("Park playMediaPlayItem 1");
            mMediaPlayerPlayList.setCurrent(mediaPlayListItem);
            while (!mOnPrepareListener.onMediaPrepare(this, mediaPlayListItem.getTitle(),isRepeat)) {
                if (mMediaPlayerPlayList.hasNext()) {
                    mMediaPlayerPlayList.next();
                }
                else if(mMediaPlayerPlayList.isRepeating()) {
                    mMediaPlayerPlayList.next();
                }
                else {
                    // Do Stop Player
                    stopPlayback();
                    return;
                }
                mediaPlayListItem = mMediaPlayerPlayList.getCurrent();
            }

            Log.i(TAG, "playMediaPlayItem=" + mediaPlayListItem.getSubtitle());

            if (mMediaController != null) {
                mMediaController.onMediaInfo(this, MEDIA_INFO_PLAYLIST_ITEM_START, 0);
                if(mediaPlayListItem.isEnabled()) {
                    Logger.debug("Park ShowQualityPlay UI 1");
                    if (mMediaController.mediaListRepeatOn && mMediaPlayerPlayList.size()<2) {
                        Logger.debug("Park mRepeat "+ mMediaController.selectedQualityIndex);
                        mMediaController.setQualitySpinnerVisibility(View.VISIBLE,mediaPlayListItem, mMediaController.selectedQualityIndex);
                    } else {
                        Logger.debug("Park not mRepeat "+ mediaPlayListItem.isEnabled());
                        mMediaController.setQualitySpinnerVisibility(View.VISIBLE,mediaPlayListItem, mediaPlayListItem.indexOfSelected());
                    }
                }
            }

            stopPlayback();
            ArrayList<KeyValue> infoList = mediaPlayListItem.getAttributes();
            if (infoList != null) {
                for (int i=0; i<infoList.size(); i++) {
                    KeyValue kv = infoList.get(i);
                    addSubtitleSource(kv.getKey(), kv.getValue());
                }
            }
            try {
                setVideoPath(mediaPlayListItem.getTitle(),true);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "setVideoPath URL=" + mediaPlayListItem.getSubtitle());

            if (mMediaController != null) {
                mMediaController.setTitle(mediaPlayListItem.getSubtitle());
            }

            // Do Update MediaController Button if possible.
            updateMediaControllerButton();
        }
    }

    /**
     * Each view-level interface receives this view instead of the SDK player. Return values matter
     * in four of them: ErrorListener and InfoListener results go back to the player.
     * PrepareListener returns true to accept a path, and TimedTextListener returns true to keep
     * the text out of the subtitle view.
     */
    public interface CompletionListener {
        public void onCompletion2(AquaNVideoView nplayer);
    }

    public interface ErrorListener {
        boolean onError2(AquaNVideoView nplayer, int what, int extra);
    }

    public interface PrepareListener {
        boolean onMediaPrepare(AquaNVideoView nplayer, String SourcePath, boolean isAutoRepeate);
    }

    public interface PreparedListener {
        void onPrepared2(AquaNVideoView nplayer);
    }

    public interface TimedTextListener {
        public boolean onTimedText2(AquaNVideoView nplayer, String text);
    }

    public interface SubtitleDownloadListener {
        public void onSubtitleDownloadComplete2(AquaNVideoView nplayer);
    }

    public interface VideoDecoderChangedListener {
        public void onVideoDecoderChanged2(AquaNVideoView nplayer, boolean bSWDecoder);
    }

    public interface VideoSizeChangedListener {
        public void onVideoSizeChanged2(AquaNVideoView nplayer, int width, int height);
    }

    public interface InfoListener {
        public boolean onInfo2(AquaNVideoView nplayer, int what, int extra);
    }

    public interface ShowUIListener {
        public void onHideUI();
        public void onShowUI();
    }

    /**
     * Called from this view's MediaPlayer.OnABRepeatListener methods near the end of the class.
     */
    public interface ABRepeatListener {
        void onABRepeatStart2();
        void onSetABRepeatEnd2();
        void onABRepeatEnd2();
        void onSetABRepeatStart2();
    }

    public interface ScalingModeListener {
        public void onScalingModeChanged(int mode);
    }

    public void setOnCompletionListener(CompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnErrorListener(ErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnPrepareListener(PrepareListener l) {
        mOnPrepareListener = l;
    }

    public void setOnPreparedListener(PreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnSubtitleDownloadListener(SubtitleDownloadListener l) {
        mOnSubtitleDownloadListener = l;
    }

    /**
     * Only the player present at call time is registered. initMediaPlayer does not register this
     * view, so a player created later reports no A-B events until this is called again.
     */
    @Override
    public void setOnABRepeatListener(ABRepeatListener l) {
        mOnABRepeatListener = l;

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnABRepeatListener(this);
        }
    }


    public void setOnShowUIListener(ShowUIListener l) {
        mOnShowUIListener = l;
    }

    public void setOnScalingModeChangedListener(ScalingModeListener l) {
        mOnScalingModeChangedListener = l;
    }

    public void setSubtitleFontSize(int size) {
        if (mSubtitleView != null) {
            mSubtitleView.setSubtitleFontSize(size);
        }
    }

    public int getSubtitleFontSize() {
        if (mSubtitleView != null) {
            return mSubtitleView.getSubtitleFontSize();
        } else {
            return 0;
        }
    }

    public SubtitleView getSubtitleView() {
        return mSubtitleView;
    }

    /**
     * NPLAYER takes any rate at once; ANDROID needs API 23 or later, and below that the call is
     * ignored. With no player, the rate is not stored either, so a rate set before the first open
     * is lost. The stored value is what onPrepared reapplies to the next player.
     */
    @Override
    public void setPlaybackRate(double speed) {
        if( mMediaPlayer != null && mIsNativePlayer == MediaPlayer.DecoderType.NPLAYER ) {
            mPlaybackRate = speed;
            Log.i(TAG , "=====setPlaybackRate==" + speed);
            mMediaPlayer.setPlaybackRate(speed);
        } else {
            if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                mPlaybackRate = speed;

                Log.i(TAG, "setPlaybackRate Native Speed=" + mPlaybackRate);

                mMediaPlayer.setPlaybackRate(mPlaybackRate);

            }
            else {
                Log.i(TAG , "=====setPlaybackRate==" + "Skip");
            }
        }
    }

    /**
     * Returns 0.0 with no player. In ANDROID mode it returns 1.0 until the item is prepared or
     * when below API 24; otherwise it returns the player's own rate.
     */
    @Override
    public double getPlaybackRate() {
        if (mMediaPlayer != null) {
            if (mIsNativePlayer == MediaPlayer.DecoderType.ANDROID) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isPrepareMediaState) {
                    Log.i(TAG, "==getPlaybackRate=isPrepareMediaState=" + isPrepareMediaState);
                    Log.i(TAG, "==getPlaybackRate=getPlaybackRate=" + mMediaPlayer.getPlaybackRate());
                    return mMediaPlayer.getPlaybackRate();
                }
                return 1.0;
            }
            return mMediaPlayer.getPlaybackRate();
        }
        return 0.0;
    }


    /**
     * Only stored and returned here. The player's external-subtitle setting comes from
     * PlayerSettings in initMediaPlayer.
     */
    public void setExternalSubTitle(boolean isExternalSubTitle) {
        mIsExternalSubTitle = isExternalSubTitle;
    }

    public void setEmbededSubTitle(boolean iEmbededSubTitle) {
        mIsEmbededSubTitle = iEmbededSubTitle;
    }

    public boolean isEmbededSubTitle() {
        return mIsEmbededSubTitle;
    }

    public boolean isExternalSubTitle() {
        return mIsExternalSubTitle;
    }

    public void setOnInfoListener(InfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnVideoDecoderChangedListener(VideoDecoderChangedListener l) {
        mOnVideoDecoderChangedListener = l;
    }

    public void setOnVideoSizeChanged(VideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    /**
     * Forwards the host's pause to the player and controller. onResume also reapplies the
     * requested orientation and posts recalcLayout, because bars and orientation may have changed
     * while paused.
     */
    public void onPause() {
        isBackgroundRunning= true;
        if(mMediaPlayer!=null)
            mMediaPlayer.onPause();
        if(mMediaController!=null)
            mMediaController.onControllerHidden();

    }
    public void onResume() {
        setScreenOrientation();
        isBackgroundRunning= false;
        if(mMediaPlayer!=null)
            mMediaPlayer.onResume();
        if(mMediaController!=null)
            mMediaController.onControllerShown();
        mUIHandler.post(new Runnable() {
            public void run(){
                recalcLayout();
            }
        });
    }

    /**
     * controller must be non-null. It receives mIsNativePlayer != NPLAYER as its native flag and the
     * current shown/hidden state.
     */
    public void setMediaController(AquaNMediaController controller) {
        mMediaController = controller;

        // This view becomes the controller's playback control, A-B repeat control and anchor. Seek
        // steps, navigation and rotation come from PlayerSettings at attach time, so later changes
        // to the settings do not reach an attached controller.
        mMediaController.setMediaPlayer(this);
        mMediaController.setABRepeatControl(this);
        mMediaController.setAnchorView(this);
        mMediaController.setFastFoward(PlayerSettings.getFastForward(getContext()));
        mMediaController.setBackFoward(PlayerSettings.getFastBackward(getContext()));
        mMediaController.setNavigationValue(PlayerSettings.getNavigation(getContext()));
        mMediaController.setScreenRotation(PlayerSettings.getScreenRotation(getContext()));
        mMediaController.setNativePlayer(mIsNativePlayer != MediaPlayer.DecoderType.NPLAYER?true:false);



        // Starts the new controller in the view's current shown or hidden state, so a controller
        // attached after hideUI stays hidden.
        if (mIsShowUI) {
            mMediaController.show();
        }
        else {
            mMediaController.hideController();
        }

        if(mMediaController != null) {
            mMediaController.setToggleMode(getScalingMode());
        }
    }

    /**
     * The controller's playback layout is hidden only for the ANDROID decoder below API 24, the
     * same level from which onPrepared reapplies the rate for that decoder.
     */
    protected void updateMediaControllerButton() {
        if (mMediaController == null) {
            return;
        }

        if ( mIsNativePlayer == MediaPlayer.DecoderType.ANDROID ) {
            if ( mMediaController != null &&  mMediaController.getPlaybackLayout()!=null ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mMediaController.getPlaybackLayout().setVisibility(View.VISIBLE);
                }
                else {
                    mMediaController.getPlaybackLayout().setVisibility(View.GONE);
                }
            }
        }
        else {
            if ( mMediaController!=null &&  mMediaController.getPlaybackLayout()!=null ) {
                mMediaController.getPlaybackLayout().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stored so the setting survives player re-creation and is applied to the next player in
     * initMediaPlayer.
     */
    @Override
    public void setLooping(boolean looping) {
        mIsLooping = looping;

        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(mIsLooping);
        }
    }

    /**
     * Returns false whenever there is no player, even if mIsLooping is true.
     */
    public boolean isLooping() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isLooping();
        } else {
            return false;
        }
    }

    /**
     * With no player, setScalingMode returns without storing the mode, so the listener receives
     * the unchanged current mode.
     */
    public void toggleScreen() {
        Log.i(TAG, "toggleScreen");

        if (getScalingMode() == VIDEO_SCALING_MODE_SCALE_TO_FIT) {
            setScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FILL);
        } else if (getScalingMode() == VIDEO_SCALING_MODE_SCALE_TO_FILL) {
            setScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        } else if (getScalingMode() == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING) {
            setScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
        SubtitleView subview = getSubtitleView();
        if (mOnScalingModeChangedListener != null) {
            mOnScalingModeChangedListener.onScalingModeChanged(mScalingMode);
        }
    }

    public int getScalingMode() {
        return mScalingMode;
    }

    /**
     * Also sets the controller's toggle to the mode now stored, which stays the old mode when no
     * player exists.
     */
    public void setScalingMode(int scalingMode) {
        setScalingMode(scalingMode, false);
        if(mMediaController != null) {
            mMediaController.setToggleMode(getScalingMode());
        }

    }
    /**
     * Needs a player, because it reads the video size; otherwise mScalingMode is left unchanged.
     * Zero sizes become 1 to keep the ratios finite. FIT fits one side and caps by the other: a
     * 1080x1920 video in a 1920x1080 view gives fitHeight 3413, above 1080, so the result is
     * 607x1080. A 1920x800 video in a 1080x1920 view gives 1080x450.
     */
    public void setScalingMode(int scalingMode, boolean mShowSystemChanged) {

        if (mMediaPlayer == null) {
            return;
        }

        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();

        int screenWidth = getWidth();
        int screenHeight = getHeight();

        int resultWidth = 0;
        int resultHeight = 0;

        videoWidth = (videoWidth == 0) ? 1 : videoWidth;
        videoHeight = (videoHeight == 0) ? 1 : videoHeight;

        screenWidth = (screenWidth == 0) ? 1 : screenWidth;
        screenHeight = (screenHeight == 0) ? 1 : screenHeight;

        Log.i(TAG, String.format("setScalingMode : %d,%d,%d,%d", videoWidth, videoHeight, screenWidth, screenHeight));

        int tmpHeight = screenHeight;
        int tmpWidth = screenWidth;

        switch (scalingMode) {
            case VIDEO_SCALING_MODE_SCALE_TO_FIT: { //Fit center
                if (videoHeight > videoWidth) {
                    // fit to the screen width, limit with the screen height
                    double fitHeight = (double) screenWidth / (double) videoWidth * (double) videoHeight;

                    if (fitHeight > (double) screenHeight) {
                        resultWidth = (int) ((double) screenHeight / (double) videoHeight * (double) videoWidth);
                        resultHeight = screenHeight;
                    }
                    else {
                        resultWidth = screenWidth;
                        resultHeight = (int) fitHeight;
                    }
                }
                else {
                    // fit to the screen height, limit with the screen width
                    double fitWidth = (double) screenHeight / (double) videoHeight * (double) videoWidth;

                    if (fitWidth > (double) screenWidth) {
                        resultHeight = (int) ((double) screenWidth / (double) videoWidth * (double) videoHeight);
                        resultWidth = screenWidth;
                    }
                    else {
                        resultHeight = screenHeight;
                        resultWidth = (int) fitWidth;
                    }
                }
                Log.i(TAG, String.format( "VIDEO_SCALING_MODE_SCALE_TO_FIT : result width=" +  resultWidth+ "      height=" + resultHeight));
                break;
            }
            // Fits the view's longer side and lets the other overflow. A 640x480 video in a
            // 1920x1080 view gives 1920x1440, and setResizeVideo's centering crops 180 pixels at
            // the top and bottom.
            case VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING: {
                if ( (screenHeight > screenWidth) ) {
                    // screen is taller - fit the height
                    tmpWidth = (int) ((double) screenHeight / (double) videoHeight * (double) videoWidth);
                    resultWidth = tmpWidth;
                    resultHeight = screenHeight;
                }
                else {
                    // screen is wider - fit the width
                    tmpHeight = (int) ((double) screenWidth / (double) videoWidth * (double) videoHeight);
                    resultWidth = screenWidth;
                    resultHeight = tmpHeight;
                }
                Log.i(TAG, String.format( "VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING result width=" + resultWidth+ "      height=" + resultHeight));
                break;
            }
            case VIDEO_SCALING_MODE_SCALE_TO_FILL: {
                // stretch to the whole view
                resultWidth = screenWidth;
                resultHeight = screenHeight;

                Log.i(TAG, "VIDEO_SCALING" + "VIDEO_SCALING_MODE_SCALE_TO_FILL result width=" + resultWidth+ "      height=" + resultHeight);
                break;
            }
            // An unknown mode yields a 0x0 video layout, and that mode is still stored as current.
            default: {
                resultWidth = 0;
                resultHeight = 0;
                break;
            }
        }

        // The resize is posted while the mode is stored at once, so getScalingMode reports the new
        // mode before the layout changes.
        setResizeVideo(resultWidth, resultHeight, mShowSystemChanged);
        mScalingMode = scalingMode;

    }

    /**
     * Returns null for the ANDROID decoder and when the player reports no tracks, never an empty
     * list. The first LocaleInfo field holds the track type, which getCaptureFrame reads back
     * through getId().
     */
    public ArrayList<LocaleInfo> getTrackInfos() {
        ArrayList<LocaleInfo> localeInfoList = null;

        if (mMediaPlayer != null) {
            if ( mIsNativePlayer != MediaPlayer.DecoderType.ANDROID ) {
                ArrayList<TrackInfo> trackInfo = mMediaPlayer.getTrackInfo();
                if ((trackInfo != null) && (trackInfo.size() > 0)) {
                    localeInfoList = new ArrayList<LocaleInfo>();
                    TrackInfo ti;
                    int count = trackInfo.size();

                    for (int i=0; i<count; i++) {
                        ti = trackInfo.get(i);
                        localeInfoList.add(new LocaleInfo(ti.getTrackType(), ti.getName(), ti.getLanguage(), ti.isEnabled()));
                    }
                }
            }
        }
        return localeInfoList;
    }

    /**
     * Unlike getTrackInfos, this asks the player for subtitle tracks for either decoder type; it
     * is also null rather than empty when there are none.
     */
    public ArrayList<LocaleInfo> getSubtitleTracks() {
        ArrayList<LocaleInfo> localeInfoList = null;

        if (mMediaPlayer != null) {
            ArrayList<TrackInfo> subtitleTrackInfo = mMediaPlayer.getSubtitleTrackInfos();
            if ((subtitleTrackInfo != null) && (subtitleTrackInfo.size() > 0)) {
                localeInfoList = new ArrayList<LocaleInfo>();
                TrackInfo ti;
                int count = subtitleTrackInfo.size();

                for (int i=0; i<count; i++) {
                    ti = subtitleTrackInfo.get(i);
                    localeInfoList.add(new LocaleInfo(ti.getTrackType(), ti.getName(), ti.getLanguage(), ti.isEnabled()));
                }
            }
        }
        return localeInfoList;
    }

    public List<Subtitle> getSubtitleList() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSubtitleList();
        } else {
            return null;
        }
    }

    public void showSubtitleView(boolean show) {
        if (mSubtitleView != null) {
            if (show) {
                mSubtitleView.setVisibility(View.VISIBLE);
            }
            else {
                mSubtitleView.setVisibility(View.GONE);
            }
        }
    }


    public void selectTrack(int index) {
        if (getMediaPlayer() != null) {
            getMediaPlayer().selectTrack(index);
        }
    }

    public void deselectTrack(int index) {
        if (getMediaPlayer() != null) {
            getMediaPlayer().deselectTrack(index);
        }
    }

    public ArrayList<TrackInfo> getSubtitleTrackInfos() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSubtitleTrackInfos();
        } else {
            return null;
        }
    }

    public void selectSubtitleTrack(int index, boolean selected) {
        if (mMediaPlayer != null) {
            mMediaPlayer.selectSubtitleTrack(index, selected);
        }
    }

    public void setSubtitleDelay(double delaytime) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSubtitleDelay(delaytime);
        }
    }

    public double getSubtitleDelay() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getSubtitleDelay();
        }
        return 0;
    }

    public void setAudioBoost(double boost) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setAudioBoost(boost);
        }
    }

    /**
     * With no player, it returns 100 for boost and 0 for audio delay as neutral defaults.
     */
    public double getAudioBoost() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getAudioBoost();
        }

        return 100;
    }

    public void setAudioDelayTime(double audioDelayTime) {
        if (mMediaPlayer != null) {

            mMediaPlayer.setAudioDelayTime(audioDelayTime);
        }

    }

    public double getAudioDelayTime() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getAudioDelayTime();
        }

        return 0;
    }


    public void setHardwareVideoDecodingEnabled(boolean enabled) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setHardwareVideoDecodingEnabled(enabled);
        }
    }

    public boolean getHardwareCodecEnabled(String mimetype) {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getHardwareCodecEnabled(mimetype);
        }
        return false;
    }

    public boolean isHardwareVideoDecodingAvailable() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isHardwareVideoDecodingAvailable();
        }
        return false;
    }

    public boolean isHardwareVideoDecodingEnabled() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isHardwareVideoDecodingEnabled();
        }
        return false;
    }

    /**
     * Marks the item unprepared, resets the controller's repeat mode and clears subtitle text,
     * then saves looping before the release. The prepared, completion and error handlers are
     * detached before stop() so none of them remains connected to the discarded player. From API
     * 21 the surface view is removed too; below that it stays until CreateSurfaceView replaces it
     * on the next open.
     */
    public void stopPlayback() {
        Log.i(TAG, "stopPlayback");
        isPrepareMediaState =false;
        if(mMediaController!=null)
            mMediaController.setRepeatMode(REPEAT_MODE_CLOSE);
        if (mSubtitleView != null) {
            mSubtitleView.setText("");
        }

        if (mMediaPlayer != null) {
            mIsLooping = mMediaPlayer.isLooping();

            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                removeSurfaceView();
            }
            else
                Log.i(TAG,"Skip Surface");

        }
    }

    /**
     * Same sequence as setVideoPath, with the URI's string form as the source.
     */
    public void setVideoURI(Uri urivalue,boolean isEmbededplayer) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, Exception {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }

        updateMediaControllerButton();
        // Setting the holder's format to transparent and then to opaque gives the surface a format
        // change before the new source is attached.
        if(getHolder()!=null) {
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            getHolder().setFormat(PixelFormat.OPAQUE);
        }
        if (mMediaPlayer != null) {

            // An Activity host always gets the display attached. Other hosts attach it only when
            // the flag is true.
            if ((getContext() instanceof Activity)) {
                setRenderDisplay();
            }
            else {
                if(isEmbededplayer)
                    setRenderDisplay();
            }

            // An authorization failure is rethrown as a plain Exception carrying the original's
            // toString(). prepareAsync returns at once, and readiness arrives later through
            // onPrepared. If initMediaPlayer failed and left no player, the method returns without
            // opening and without throwing.
            try {
                mMediaPlayer.setDataSource(urivalue.toString());
            } catch (MediaPlayer.NewinAuthException e) {
                e.printStackTrace();
                throw new Exception(e.toString());
            }
            mMediaPlayer.prepareAsync();
        }

    }
    /**
     * Opening sequence shared by the playlist methods: create the player if needed, update
     * buttons, refresh the surface format, attach the display, set the source and prepare
     * asynchronously. Callers in this class catch and print every exception it throws.
     */
    public void setVideoPath(String path,boolean isRenderDisplay) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException, Exception {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }

        updateMediaControllerButton();
        if(getHolder()!=null) {
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            getHolder().setFormat(PixelFormat.OPAQUE);
        }
        if (mMediaPlayer != null) {
            Log.i(TAG,"setVideoPath="+path);

            if ((getContext() instanceof Activity)) {
                setRenderDisplay();
            }
            else {
                if(isRenderDisplay)
                    setRenderDisplay();
            }

            try {
                mMediaPlayer.setDataSource(path);
            } catch (MediaPlayer.NewinAuthException e) {
                e.printStackTrace();
                throw new Exception(e.toString());
            }
            mMediaPlayer.prepareAsync();
        }
    }
    /**
     * Requires a non-null player. The holder is read from the current SurfaceView, and the NPLAYER
     * decoder also receives the Surface captured when that view was created.
     */
    void setRenderDisplay(){
        mMediaPlayer.setDisplay(getHolder());
        if( mIsNativePlayer == MediaPlayer.DecoderType.NPLAYER )
            mMediaPlayer.setSurface(mSurface);
    }

    private SubtitleView mSubtitleView;

    /**
     * Called from init after mVideoLayout exists. For screen fit, the dp offset becomes pixels: 48
     * dp at density 3.0 gives 144 px. A setting matching neither constant creates the view without
     * attaching it. The initial visibility comes from the hide-subtitle setting.
     */
    void createSubtitleView() {
        mSubtitlePos = PlayerSettings.getOutputSubtitle(getContext());
        mSubtitleView = new SubtitleView(getContext());

        if (mSubtitlePos == SUBTITLE_SCREEN_FIT) {
            Log.i(TAG , "add Sub main");
            float bottomPadding  = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, SubtitleBottomMargin , getResources().getDisplayMetrics());
            mSubtitleView.setSubtitleinitPosition(bottomPadding);
            addView(mSubtitleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else if (mSubtitlePos == SUBTITLE_VIDEO_FIT) {
            mVideoLayout.addView(mSubtitleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Log.i(TAG , "Sub mVideoLayout");

        }
        showSubtitleView(!PlayerSettings.isSubtitleHide(getContext()));
    }

    /**
     * Creates the player when none exists, so sources added right after stopPlayback attach to the
     * player that the next setVideoPath opens. If the file name cannot be extracted, the name
     * falls back to an empty string.
     */
    public void addSubtitleSource(String filepath, String mimeType) {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }

        if (mMediaPlayer != null) {
            Log.i(TAG,"addSubtitleSource=" +filepath);
            String name = "";
            try {
                name = Util.getFileOnlyName(filepath);
            } catch (Exception e) {
                name = "";
            }
            mMediaPlayer.addTimedTextSource(name, filepath, mimeType);
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Does the same as start(): both call the player's start().
     */
    public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * true only while the player reports it is playing.
     */
    public boolean canPause() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /**
     * In ANDROID mode it returns 0 until onPrepared has run, without asking the player.
     */
    @Override
    public double getCurrentPosition() {
        if( mIsNativePlayer == MediaPlayer.DecoderType.ANDROID &&  !isPrepareMediaState )
        {
            Log.i(TAG, "==getCurrentPosition=isPrepareMediaState="+isPrepareMediaState);
            return 0;
        }

        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public double getDuration() {
        if( mIsNativePlayer == MediaPlayer.DecoderType.ANDROID && !isPrepareMediaState )
        {
            Log.i(TAG, "==getDuration=isPrepareMediaState="+isPrepareMediaState);
            return 0;
        }
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public boolean isSeekable() {
        return mIsSeekable;
    }

    public void setSeekable(boolean seekable) {
        mIsSeekable = seekable;
        if (mMediaController != null)
            mMediaController.setSeekable(seekable);
    }

    /**
     * Rejects a negative target or one past getDuration(). In ANDROID mode before prepare the
     * duration reads 0, so any positive position is rejected: seekTo(5000) returns without
     * seeking.
     */
    @Override
    public void seekTo(double pos) {
        // Check if it can seek
        if (mIsSeekable == false || mMediaPlayer == null) {
            return;
        }
        if(pos>getDuration()||pos<0){
            Log.i(TAG , "2222SeekTo Cancle="+pos);
            return;
        }
        Log.i(TAG , "2222SeekTo="+pos);
        mMediaPlayer.seekTo(pos);
    }

    /**
     * Same checks as the one-argument overload; the two move positions are passed through
     * unchecked.
     */
    @Override
    public void seekTo(double pos, double moveStartPos, double moveEndPos) {
        // Check if it can seek
        if (mIsSeekable == false || mMediaPlayer == null) {
            return;
        }
        if(pos>getDuration()||pos<0){
            Log.i(TAG , "1111SeekTo Cancle="+pos);
            return;
        }
        Log.i(TAG , "1111SeekTo="+pos);
        mMediaPlayer.seekTo(pos, moveStartPos, moveEndPos);
    }

    /**
     * The new value takes effect at the next updateHideUITime; a message already scheduled keeps
     * its old delay.
     */
    @Override
    public void setControllerHideTime(int time){
        controllerHideTime=time;
    }
    public int getControllerHideTime(){
        return controllerHideTime;
    }
    public int getVideoOrientation(){
        return videoOrientation;
    }
    /**
     * Only stores the value; setScreenOrientation applies it at the next onResume.
     */
    public void setVideoOrientation(int orientation){
        videoOrientation=orientation;
    }
    /**
     * -1 signals that no player exists, both here and in getABRepeatEndPosition.
     */
    @Override
    public double getABRepeatStartPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getABRepeatStartPosition();
        }
        return -1;
    }

    @Override
    public double getABRepeatEndPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getABRepeatEndPosition();
        }
        return -1;
    }

    @Override
    public void setABRepeatStartPosition(double pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setABRepeatStartPosition(pos);
        }
    }

    @Override
    public void setABRepeatEndPostion(double pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setABRepeatEndPosition(pos);
        }
    }

    @Override
    public void setABRepeatMode(int mode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setABRepeatMode(mode);
        }
    }

    @Override
    public boolean isABRepeatMode() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isABRepeatMode();
        }
        return false;
    }

    // MediaPlayer.OnABRepeatListener

    @Override
    public void onABRepeatEnd(MediaPlayer mp) {
        if (mOnABRepeatListener != null) {
            mOnABRepeatListener.onABRepeatEnd2();
        }
    }

    @Override
    public void onABRepeatStart(MediaPlayer mp) {
        if (mOnABRepeatListener != null) {
            mOnABRepeatListener.onABRepeatStart2();
        }
    }

    @Override
    public void onSetABRepeatEnd(MediaPlayer mp) {
        if (mOnABRepeatListener != null) {
            mOnABRepeatListener.onSetABRepeatEnd2();
        }
    }

    @Override
    public void onSetABRepeatStart(MediaPlayer mp) {
        if (mOnABRepeatListener != null) {
            mOnABRepeatListener.onSetABRepeatStart2();
        }
    }

    public void setRepeatQualitySelected(boolean repeat, int index) {
        mRepeat = repeat;
        mQualitySelected = index;
    }
    /**
     * A non-empty playlist is set to loop as a list; otherwise the single item loops through
     * setLooping. The completion handler advances the list only when the player itself is not
     * looping.
     */
    @Override
    public void setMediaListRepeat(boolean repeat) {
        if(mMediaController != null) {
            mMediaController.setMediaListRepeat(repeat);
        }
        if(mMediaPlayerPlayList != null && mMediaPlayerPlayList.size() > 0) {
            mMediaPlayerPlayList.setLooping(repeat);
        }
        else {
            setLooping(repeat);
        }
        updateMediaControllerButton();
    }

    /**
     * -1 when no player exists.
     */
    public int getOpenState() {
        return (mMediaPlayer != null) ? mMediaPlayer.getOpenState() : -1;
    }

    /**
     * Applies to the current SurfaceView only, and does nothing when none exists.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setSecure(boolean isEnable) {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 )
            return;

        if( mSurfaceView != null )
            mSurfaceView.setSecure(isEnable);
    }

    /**
     * true maps to ANDROID and false maps to NPLAYER. The embedded-only check here is overwritten
     * whenever the mapped value differs. initMediaPlayer() checks it again before building the
     * player, so an embedded-only SDK always gets ANDROID there.
     */
    public void setNativePlayer(boolean isNativePlayer) {

        if ( nPlayerSDK.isOnlyEmbeddedPlayerSupported() )
            mIsNativePlayer = MediaPlayer.DecoderType.ANDROID;

        int mediaPlayer =  isNativePlayer ? MediaPlayer.DecoderType.ANDROID : MediaPlayer.DecoderType.NPLAYER;
        if ( mIsNativePlayer == mediaPlayer )
            return;

        mIsNativePlayer = mediaPlayer;
    }

    /**
     * -1 signals no player, unlike setScalingMode, which treats a 0 dimension as 1.
     */
    public int getVideoWidth() {
        if ( mMediaPlayer != null ) {
            return mMediaPlayer.getVideoWidth();
        }
        else {
            return -1;
        }
    }

    public int getVideoHeight() {
        if ( mMediaPlayer != null ) {
            return mMediaPlayer.getVideoHeight();
        }
        else {
            return -1;
        }
    }

    /**
     * NPLAYER only. It needs at least two tracks with the first of video type, plus a non-null
     * snapshot. An existing file at the path is deleted and replaced by a JPEG at quality 100. The
     * stream is closed in finally even if compress throws. Any exception while writing returns
     * false, and so does every unmet precondition.
     */
    public boolean getCaptureFrame(String filepath){
        if((mIsNativePlayer == MediaPlayer.DecoderType.NPLAYER)&&(mMediaPlayer != null)){
            ArrayList<LocaleInfo> list_TrackInfo = getTrackInfos();
            if(list_TrackInfo == null)
                return false;
            else if (list_TrackInfo.size() < 2)
                return false;

            if (list_TrackInfo.get(0).getId() != MEDIA_TYPE_VIDEO)
                return false;

            boolean res = true;

            Bitmap img = mMediaPlayer.getSnapshot();
            Log.i(TAG , "getCaptureFrame111111=");
            if (null != img) {
                try {
                    Log.i(TAG , "getCaptureFrame="+img.toString());
                    File file = new File(filepath);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    FileOutputStream fos = new FileOutputStream(file, false);
                    try {
                        img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } finally {
                        fos.close();
                    }
                    Log.i(TAG , "getCaptureFrame end=");
                } catch (Exception e) {
                    e.printStackTrace();
                    res = false;
                }
                return res;
            }
        }

        return false;
    }
}
