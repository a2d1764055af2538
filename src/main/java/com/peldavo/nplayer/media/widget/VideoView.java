/*
 * Hosts one media player in a FrameLayout and stacks its video surface, subtitles, album art,
 * lyrics, play time, spinner and transient text around it. Playlist calls pass a prepare-listener
 * gate into play(), which releases the old player through stopPlayback, adds the item's subtitle
 * sources and opens its path with setVideoPath. initPlayer wires the player's callbacks back into
 * these views, the IMediaController and the user listeners. player is null between stopPlayback
 * and the next initPlayer, so most delegates return a fixed default then. showUI and hideUI toggle
 * bar flags and the controller, with an auto-hide that updateHideUITime re-arms.
 */
package com.peldavo.nplayer.media.widget;

import media.ui.video.view.tasks.HideUiTask;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.settings.PlayerSettings;
import app.upnp.DeviceInfo;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.peldavo.common.widget.NTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

/**
 * Acts as the playback, A-B repeat and hardware-decoder control for an IMediaController:
 * setMediaController passes this view for all three roles, and the controller's commands mostly
 * reach player through null-checked delegates below.
 */
public class VideoView extends FrameLayout implements IMediaController.MediaPlayerControl,
        IMediaController.ABRepeatControl, IMediaController.HardwareDecoderControl, IVideoViewControl {

    public String audioRenderer = "AudioTrack";

    public interface OnStopCompleteListener {
        void onStopComplete();
    }

    /**
     * onShowUI fires from showUI and from the system UI listener when the bars reappear; onHideUI
     * fires at the end of hideUI, after uiVisible has been cleared.
     */
    public interface OnShowUIListener {
        public void onShowUI();
        public void onHideUI();
    }

    public interface OnResizeVideoListener {
        void onResizeVideo(View v, int width, int height);
    }

    /**
     * setDecoderType calls onDecoderTypeChangeStart only while a player exists; the matching
     * onDecoderTypeChangeEnd comes from the next onPrepared, which also hides the loading
     * indicator.
     */
    public interface OnDecoderTypeChangeListener {
        public void onDecoderTypeChangeStart();
        public void onDecoderTypeChangeEnd();
    }

    /**
     * Called by toggleScreen after cycling, with the mode that scalingMode then holds.
     */
    public interface OnScalingModeChangedListener {
        void onScalingModeChanged(int scalingMode);
    }

    /**
     * Relays the player's subtitle track callback, passing this view in place of the player.
     */
    public interface OnSubtitleTrackSelectedListener {
        void onTrackSelected(VideoView videoView, int trackIndex, boolean selected);
    }

    public interface OnShowLyricsListener {
        void onShowLyrics(boolean show);
    }

    public interface OnSubtitleFontSizeChangedListener {
        void onFontChanged(double size);
    }

    public interface OnSubtitlePositionChangedListener {
        void onPositionChanged(float position);
    }

    public interface OnSubtitleShowChangedListener {
        void onShowSubtitle(boolean showSubtitle, boolean userAction);
    }

    /**
     * Fired on a long press of the subtitle layout; the MotionEvent is not passed on.
     */
    public interface OnSubtitleLongPressedListener {
        void onLongPressed();
    }

    /**
     * The two-argument setAspectRatio always notifies; the three-argument one only when notify is
     * true.
     */
    public interface OnAspectRatioChagnedListener {
        void onAspectRatioChanged(VideoView videoView, double ratioWidth, double ratioHeight);
    }

    /**
     * Mirroring works only on the TextureView, so neither method fires while video is on a
     * SurfaceView.
     */
    public interface OnVideoMirrorChangedListener {
        void onHorizontalMirrorChanged(VideoView videoView, boolean horizontal, boolean userAction);
        void onVerticalMirrorChanged(VideoView videoView, boolean vertical, boolean userAction);
    }

    /**
     * Returning false refuses the item. playMediaPlayItem, playNext, playPrevious and
     * setMediaPlayerList each decide what a refusal does, from stopping playback to skipping ahead
     * in the list.
     */
    public interface OnPrepareListener {
        boolean onPrepare(VideoView videoView, MediaPlayerItem mediaPlayerItem);
    }

    public static final float MAX_PLAYBACK_RATE = 2.0F;
    public static final float MIN_PLAYBACK_RATE = 0.5F;
    /**
     * Notification names for NotificationCenter. initViews registers hideTimeObserver for
     * ON_UPATE_HIDE_UI_TIME, and the stream-change callbacks post the two stream names with the
     * stream number as an Integer.
     */
    public static final String ON_UPATE_HIDE_UI_TIME = "onUpdateHideUITime";
    public static final String ON_SHOW_LYRICS = "onShowLyrics";
    public static final String ON_AUDIO_STREAM_CHANGED = "onAudioStreamChanged";
    public static final String ON_VIDEO_STREAM_CHANGED = "onVideoStreamChanged";
    /**
     * GONE hides the bars on hideUI and keeps layout-fullscreen flags on showUI; OVERLAY also
     * clears FLAG_FULLSCREEN on showUI and fits the controller to the visible frame; SHOW clears
     * FLAG_FULLSCREEN in setStatusBarMode, and hideUI then leaves the bars alone.
     */
    public static final int STATUS_BAR_MODE_GONE = 0;
    public static final int STATUS_BAR_MODE_OVERLAY = 1;
    public static final int STATUS_BAR_MODE_SHOW = 2;
    /**
     * Starts as GONE, but initViews ends with setStatusBarMode using the stored setting, so a
     * constructed view already carries that mode.
     */
    public int statusBarMode = STATUS_BAR_MODE_GONE;
    /**
     * Forced display ratio; setScalingMode uses it only when both parts are above 0, and
     * initPlayer resets both to 0 so each new player starts from the video's own ratio.
     */
    public double aspectWidth = 0.0, aspectHeight = 0.0;
    /**
     * Read by applyLayoutParams in OVERLAY mode to give the controller the whole view instead of
     * the window's visible display frame.
     */
    public boolean multiWindowMode = false;

    public static final int SUBTITLE_LAYER_TYPE_WEBVIEW = 0;
    public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW = 1;
    /**
     * initViews overrides this default with TEXTVIEW before building the first subtitle view.
     */
    public int subtitleLayoutType = SUBTITLE_LAYER_TYPE_WEBVIEW;

    /**
     * One playback uses one of surfaceView and textureView; setVideoPath creates it and
     * stopPlayback removes it, choosing by the same test.
     */
    public SurfaceView surfaceView;
    public TextureView textureView;
    /**
     * Holds the video view at index 0 beneath the bitmap subtitle view and album art, plus the
     * subtitle layout or a watermark when those are placed here.
     */
    public FrameLayout surfaceContainer;
    /**
     * Created on demand by setText and removed by MSG_CLEAR_TEXT_OVERLAY two seconds after the
     * last setText.
     */
    public TextView overlayText;
    public BitmapSubtitleView bitmapSubtitleView;
    public ImageView albumArtView;
    public NTextView lyricsView;
    public ProgressBar loadingIndicator;
    public TextView playTimeView;
    /**
     * Text subtitle layer, rebuilt by setSubtitleLayoutType; its parent is VideoView or
     * surfaceContainer depending on the output-subtitle setting.
     */
    public ISubtitleLayout subtitleView;
    public OnPrepareListener prepareListener;
    public OnShowUIListener userShowUIListener;
    public OnDecoderTypeChangeListener decoderTypeListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnInfoListener infoListener;
    public MediaPlayer.OnPreparedListener userPreparedListener;
    public MediaPlayer.OnVideoSizeChangedListener userVideoSizeListener;
    public MediaPlayer.OnSubtitleDownloadListener userSubtitleDownloadListener;
    public MediaPlayer.OnVideoDecoderChangedListener userDecoderChangedListener;
    public MediaPlayer.OnAudioStreamChangedListener userAudioStreamListener;
    public MediaPlayer.OnVideoStreamChangedListener userVideoStreamListener;
    public OnScalingModeChangedListener userScalingModeListener;
    public OnSubtitleTrackSelectedListener userSubtitleTrackListener;
    public OnShowLyricsListener userShowLyricsListener;
    public OnSubtitleFontSizeChangedListener userSubtitleFontSizeListener;
    public OnSubtitlePositionChangedListener userSubtitlePositionListener;
    public OnSubtitleShowChangedListener userSubtitleShowListener;
    public OnSubtitleLongPressedListener userSubtitleLongPressListener;
    public OnAspectRatioChagnedListener userAspectRatioListener;
    public OnVideoMirrorChangedListener userVideoMirrorListener;
    /**
     * Non-null while an error dialog is being built or shown; the error runnables return early
     * while it is set, so one dialog shows at a time, and its OK button resets it.
     */
    public AlertDialog.Builder dialogBuilder;
    public String subtitleCharset;
    public String videoPath;
    /**
     * volatile so the spinning loop in capture sees the worker thread's write.
     */
    public volatile boolean captureDone = false;
    public Bitmap captureBitmap = null;
    public MediaPlayer player;
    public boolean playTimeVisible = false;
    /**
     * Runs HideUiTask every 100 ms while playing; stopPlayTimeUpdates cancels it and sets it to
     * null.
     */
    public Timer playTimeTimer;
    public IMediaController mediaController;
    public int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    public boolean seekable;
    /**
     * Rate applied to each player in onPrepared. setPlaybackRate only forwards to the player; this
     * field follows when the player reports MEDIA_INFO_PLAYBACK_RATE_UPDATE.
     */
    public double playbackRate;
    /**
     * Survives player changes: stopPlayback copies the player's looping here before release, and
     * initPlayer applies it to the next player.
     */
    public boolean looping = false;
    /**
     * Initially MEDIA_INFO_PLAYSTATE_STOPPED; the info listener only ever writes PLAYING or PAUSED
     * here, so STOPPED is seen only before the first state event.
     */
    public int playbackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED;
    public MediaPlayerPlayList playList;
    public boolean uiVisible;
    /**
     * Chosen player backend; initPlayer reads it to build the player, and setDecoderType changes
     * it without rebuilding.
     */
    public int decoderType = MediaPlayer.DecoderType.NPLAYER;
    /**
     * Set by setDecoderType while a player exists and cleared by the next onPrepared, which then
     * fires onDecoderTypeChangeEnd.
     */
    public boolean decoderChanging = false;
    /**
     * Item most recently passed to play(); setVideoPath reads its file type to decide whether to
     * wait for a TextureView surface.
     */
    public MediaPlayerItem currentItem;
    public DeviceInfo upnpDevice = null;
    public boolean lyricsVisible = true;
    /**
     * Set true by the lyrics dispatch listener whenever it takes a touch while the UI is hidden;
     * that listener returns it as its result.
     */
    public boolean touchConsumed = false;
    /**
     * Plain ScrollingMovementMethod saved during setup; the lyrics dispatch listener swaps it back
     * in when the lyrics are taller than the view.
     */
    public MovementMethod defaultMovementMethod = null;
    /**
     * Posts to the thread that built the view; stopPlayTimeUpdates removes pending timeTextUpdater
     * runs from it.
     */
    public Handler mainHandler = new Handler();
    /**
     * true selects a SurfaceView for video, false a TextureView from API 14; the constructors set
     * it before initViews runs.
     */
    public boolean surfaceViewMode = true;
    public boolean subtitleVisible = true;

    private static final int MSG_CLEAR_TEXT_OVERLAY = 0x1000;

    /**
     * Queue on the constructing thread for overlay clearing, resizes, deferred controller layout,
     * device reloads and error dialogs; stopPlayback removes everything queued here at once.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_CLEAR_TEXT_OVERLAY:
                if (overlayText != null) {
                    removeView(overlayText);
                    overlayText = null;
                }
                break;
            }
        }
    };

    /**
     * Receives NotificationCenter updates whose data is a HashMap carrying notificationName; an
     * ON_UPATE_HIDE_UI_TIME notification restarts the auto-hide delay through updateHideUITime.
     */
    public class HideTimeObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            String name = (String)((HashMap)data).get("notificationName");
            String message;
            message = "update : " + name;
            if (name.equalsIgnoreCase(ON_UPATE_HIDE_UI_TIME)) {
                updateHideUITime();
            }
            else if (name.equalsIgnoreCase(ON_SHOW_LYRICS)) {
            }
        }
    }
    /**
     * Registered in initViews, then unregistered and set to null in close.
     */
    public HideTimeObserver hideTimeObserver;

    /**
     * Removes a subtitle source from the player, then, if subtitles are shown, resyncs the
     * remaining ones to the current position; with none left it blanks both the text and bitmap
     * subtitle layers. Nothing is cleared while subtitles are hidden or there is no player.
     */
    @Override
    public void removeTimedTextSource(String path)
    {
        if (player != null)
            player.removeTimedTextSource(path);

        if (subtitleVisible) {
            if (player != null) {
                List<Subtitle> subtitleList = player.getSubtitleList();
                if (subtitleList != null && subtitleList.size() > 0) {
                    for (Subtitle subtitle : subtitleList) {
                        subtitle.sync(getCurrentPosition());
                    }
                } else {
                    if (subtitleView != null)
                        subtitleView.setText("");
                    if (bitmapSubtitleView != null) {
                        bitmapSubtitleView.bitmap = null;
                        bitmapSubtitleView.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Switches the render target: the old player is released first, a Cast session is ended when
     * the previous device has type 2, and initPlayer builds a new player. initPlayer only uses
     * upnpDevice when decoderType is UPNP or CHROMECAST, so the decoder type has to be set for the
     * device to be used.
     */
    public void setUPnPDevice(DeviceInfo device) {
        stopPlayback();
        if (upnpDevice != null && upnpDevice.getDeviceType() == 2) {
            // endCurrentSession(true) also stops the receiver application, not just the local
            // session.
            SessionManager sessionManager = CastContext.getSharedInstance(null).getSessionManager();
            if (sessionManager != null)
                sessionManager.endCurrentSession(true);
        }
        upnpDevice = device;
        initPlayer();
        refreshControls();
        synchronized (VideoView.class) {
            if (uiHandler != null)
            {
                // The reload of the current item is posted, so it runs after refreshControls
                // returns; a stopPlayback before then removes it with the other uiHandler
                // messages.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayerItem mi = getMediaPlayerPlayList().getCurrentItem();
                        if (mi != null)
                            setMediaPlayerList(getMediaPlayerPlayList(), mi);
                    }
                });
            }
        }
    }

    /**
     * Releases the video view and the player; setVideoPath and initPlayer rebuild them later.
     * Prepared, completion and error listeners are detached before stop so that stopping cannot
     * reach the playlist advance in onCompletion or the error dialog; the info listener stays
     * attached.
     */
    public void stopPlayback() {
        // This drops every pending uiHandler message. That includes queued resizes, deferred
        // layout updates and a pending device reload; a shown overlay text gets its clear again.
        uiHandler.removeCallbacksAndMessages(null);
        if (overlayText != null)
            uiHandler.sendEmptyMessageDelayed(MSG_CLEAR_TEXT_OVERLAY, 2000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") && !surfaceViewMode) {
            if (textureView != null) {
                surfaceContainer.removeView(textureView);
                textureView = null;
            }
            // Nulling surface makes the next setVideoPath create a fresh TextureView and wait for
            // its surface rather than reuse a Surface tied to the removed view.
            surface = null;
        }
        else {
            if (surfaceView != null) {
                surfaceContainer.removeView(surfaceView);
                surfaceView = null;
            }
        }
        // Both subtitle layers are blanked so text or a bitmap from the old item does not stay on
        // screen during the next open.
        if (subtitleView != null)
            subtitleView.setText("");

        if (bitmapSubtitleView != null) {
            bitmapSubtitleView.bitmap = null;
            bitmapSubtitleView.invalidate();
        }

        if (player != null) {
            // Read before release so initPlayer can give the next player the same looping.
            looping = player.isLooping();
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Wraps the current TextureView's SurfaceTexture; null when no TextureView surface exists. In
     * setVideoPath a non-null value is reused directly.
     */
    public Surface surface;

    /**
     * Permanent listener that the one-shot listener in setVideoPath installs after its first open;
     * later surfaces are only handed to the player, without setDataSource or prepareAsync.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            VideoView.this.surface = new Surface(surface);
            if (player != null) {
                player.setSurface(VideoView.this.surface);
            }
            new Rect(0, 0, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (player != null) {
                // Passes the new size along with the current Surface.
                player.setSurfaceChanged(VideoView.this.surface, width, height);
            }

        }

        // The Surface wrapper is released here, and returning true lets the TextureView release
        // the SurfaceTexture itself.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (VideoView.this.surface != null) {
                VideoView.this.surface.release();
                VideoView.this.surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Called by every constructor. VideoView children are added bottom to top as surfaceContainer,
     * play time, lyrics, subtitle layout when output-subtitle is 0, and the loading indicator;
     * setStatusBarMode at the end runs recalcLayout and showUI, so construction leaves the UI
     * visible with auto-hide scheduled when enabled.
     */
    public final void initViews() {
        // OpenSLES below API 17, AudioTrack from API 17; initPlayer passes the value to
        // MediaPlayer.setDefaultAudioRenderer.
        audioRenderer = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? "OpenSLES" : "AudioTrack";
        if (Util.isTabletDevice(getContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && getContext() instanceof Activity) {
            Rect rect = new Rect();
            ((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }

        // While the controller exists and the UI is visible, its margins follow the system window
        // insets so the controls stay clear of the bars; the insets are returned unconsumed for
        // other views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        int top = insets.getSystemWindowInsetTop();
                        int left = insets.getSystemWindowInsetLeft();
                        int right = insets.getSystemWindowInsetRight();
                        int bottom = insets.getSystemWindowInsetBottom();
                        String message = "onApplyWindowInsets : " + top + " " + left + " " + right + " " + bottom;
                        if (mediaController != null && uiVisible) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mediaController.getLayoutParams();
                            lp.topMargin = top;
                            lp.leftMargin = left;
                            lp.rightMargin = right;
                            lp.bottomMargin = bottom;
                            mediaController.setLayoutParams(lp);
                        }
                    }
                    return insets;
                }
            });
        }

        // The black background shows around the video wherever the scaled size leaves space.
        setBackgroundColor(Color.BLACK);

        // Set before the subtitle view is built; every branch below builds a SubtitleTextLayout,
        // and setSubtitleLayoutType can swap it later.
        subtitleLayoutType = SUBTITLE_LAYER_TYPE_TEXTVIEW;
        hideTimeObserver = new HideTimeObserver();
        NotificationCenter.defaultCenter().addObserver(ON_UPATE_HIDE_UI_TIME, hideTimeObserver);
        // Starting state: UI shown, seeking allowed, normal rate.
        uiVisible = true;
        seekable = true;
        playbackRate = 1.0;

        surfaceContainer = new FrameLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // The later assignment wins, so the container is anchored top-left.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        surfaceContainer.setLayoutParams(lp);
        addView(surfaceContainer);

        playTimeView = new TextView(getContext());
        playTimeView.setTextColor(Color.WHITE);
        playTimeView.setTextSize(Util.spToPixel(getContext(), 7));
        playTimeView.setShadowLayer(0.01f, -2, 2, Color.BLACK);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = Util.dpToPixel(getContext(), 5);
        lp.rightMargin = Util.dpToPixel(getContext(), 5);
        playTimeView.setText("00:00/00:00:00");
        playTimeView.setLayoutParams(lp);
        addView(playTimeView);
        // Starts hidden; hideUI shows it when playTimeVisible is set, and showUI hides it again.
        playTimeView.setVisibility(View.GONE);

        // Stretches its bitmap over the whole container; it shows bitmap subtitles and, for audio
        // items, the attached picture.
        bitmapSubtitleView = new BitmapSubtitleView(getContext());
        bitmapSubtitleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceContainer.addView(bitmapSubtitleView);

        // Shows a fixed drawable for remote playback or audio without an attached picture;
        // onPrepared toggles it.
        albumArtView = new ImageView(getContext());
        albumArtView.setScaleType(ImageView.ScaleType.CENTER);
        albumArtView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceContainer.addView(albumArtView);

        // Any exception in the lyrics setup is printed and initViews carries on with the subtitle
        // layout and indicator.
        try {
            lyricsView = new NTextView(getContext());
            lyricsView.setGravity(Gravity.CENTER);
            lyricsView.setTextColor(Color.WHITE);
            lyricsView.setBackgroundColor(Color.argb(125, 0, 0, 0));
            lyricsView.setMovementMethod(new ScrollingMovementMethod());
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            lyricsView.setLayoutParams(lp);
            addView(lyricsView);
            defaultMovementMethod = lyricsView.getMovementMethod();
            // A single confirmed tap toggles the UI; the dispatch listener feeds it only when the
            // lyrics are taller than the view.
            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (uiVisible)
                        hideUI();
                    else
                        showUI();

                    return true;
                }
            });

            // Arms a pinch when a pointer goes down with exactly two pointers and disarms it when
            // any pointer lifts. Every arming resets initialPinchDistance, so the next
            // scaleTextByPinch takes that move's distance as its base. Every branch returns false,
            // so it never consumes an event.
            final OnTouchListener pinchListener = new OnTouchListener() {

                boolean pinchActive = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    int actionCode = action & MotionEvent.ACTION_MASK;
                    switch (actionCode) {
                    // ACTION_DOWN carries the first pointer alone, so in practice arming happens
                    // on ACTION_POINTER_DOWN.
                    case MotionEvent.ACTION_DOWN:
                        pinchActive = false;
                        initialPinchDistance = 0;
                        if (event.getPointerCount() == 2)
                            pinchActive = true;
                        return false;
                    // A third finger gives a count of 3 and disarms the pinch until a later
                    // POINTER_DOWN with two pointers.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        pinchActive = false;
                        initialPinchDistance = 0;
                        if (event.getPointerCount() == 2)
                            pinchActive = true;
                        return false;
                    }
                    // Scales only while armed and exactly two pointers are down.
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2 && pinchActive)
                            scaleTextByPinch(VideoView.this, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        return false;
                    case MotionEvent.ACTION_POINTER_UP: {
                        pinchActive = false;
                        return false;
                    }
                    case MotionEvent.ACTION_UP:
                        pinchActive = false;
                        return false;
                    }

                    return false;
                }
            };
            // While the UI is visible it returns false so the event takes the normal path. When
            // hidden, every event first reaches the pinch handler, and both branches below set
            // touchConsumed and return true.
            lyricsView.setOnDispathTouchEventListener(new NTextView.OnDispatchTouchEventListener() {

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (uiVisible)
                        return false;

                    pinchListener.onTouch(lyricsView, event);
                    if (lyricsView.getHeight() < getHeight()) { // if lyrics view size is smaller than video view size
                        lyricsView.setMovementMethod(null); // clean movement method
                        onTouchEvent(event); // call video view's onTouchEvent() directly
                        touchConsumed = true;
                    }
                    else { // else if lyrics view size is bigger than video view size (lyrics view scrollable)
                        gestureDetector.onTouchEvent(event); // send touch event to gesture detector
                        lyricsView.setMovementMethod(defaultMovementMethod); // set default movement method
                        touchConsumed = true;
                    }
                    return touchConsumed;
                }
            });
            // Scrolls only while the UI is hidden. It is installed last, so it stays the lyrics
            // view's method until the dispatch listener first swaps in null or the saved plain
            // method.
            class LyricsMovementMethod extends ScrollingMovementMethod {

                @Override
                public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                    if (uiVisible)
                        return false;

                    return super.onTouchEvent(widget, buffer, event);
                }
            }
            lyricsView.setMovementMethod(new LyricsMovementMethod());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && subtitleLayoutType != SUBTITLE_LAYER_TYPE_TEXTVIEW) {
            if (Build.MODEL.equalsIgnoreCase("LG-SU640") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                subtitleView = new SubtitleTextLayout(getContext());
            else
                subtitleView = new SubtitleTextLayout(getContext());
        }
        else {
            subtitleView = new SubtitleTextLayout(getContext());
        }
        // Setting 0 places the subtitle layout directly in VideoView above the video container;
        // any other value puts it inside surfaceContainer. setSubtitleLayoutType reads the same
        // setting to choose which parent to remove the old layout from.
        if (PlayerSettings.getInstance(getContext()).getOutputSubtitle() == 0)
            addView(subtitleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        else
            surfaceContainer.addView(subtitleView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Kept hidden until the first timed text arrives.
        subtitleView.setVisibility(GONE);
        // Listeners live on the layout instance, so they are attached after each layout is
        // created.
        attachSubtitleListeners();

        // Added last among the initial children so it draws above them.
        loadingIndicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        loadingIndicator.setLayoutParams(lp);
        loadingIndicator.setVisibility(View.GONE);
        addView(loadingIndicator);

        // Registered from API 17; keeps uiVisible and the controller in step with system bar
        // visibility changes.
        if (isApi17OrLater())
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (!(getContext() instanceof Activity))
                    return;
                View decorView = ((Activity)getContext()).getWindow().getDecorView();
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                String message = "onSystemUiVisibilityChange1 Handler (" + visibility + ") : "
                        + rect + " " + getNavigationBarHeight(getContext());
                // SYSTEM_UI_FLAG_VISIBLE is 0, so the first test always holds; the branch is taken
                // whenever the fullscreen flag is clear, meaning the status bar is showing.
                if ((visibility & View.SYSTEM_UI_FLAG_VISIBLE) == 0 &&
                    (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    if (statusBarMode == STATUS_BAR_MODE_OVERLAY || statusBarMode == STATUS_BAR_MODE_SHOW) {
                        if (getContext() instanceof Activity) {
                        }
                    }

                    // Bars showing is handled as a show of the UI: the controller is refit and
                    // shown, the listener told, auto-hide restarted and uiVisible set.
                    applyLayoutParams(false);
                    if (mediaController != null)
                        mediaController.show();

                    if (userShowUIListener != null)
                        userShowUIListener.onShowUI();

                    updateHideUITime();

                    uiVisible = true;
                }
                else {
                    // Below KitKat hidden bars are detected by the fullscreen flag, from KitKat by
                    // the hide-navigation flag. With the controller locked, only the layout is
                    // recomputed, posted through uiHandler.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN : (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                        if (statusBarMode == STATUS_BAR_MODE_OVERLAY || statusBarMode == STATUS_BAR_MODE_SHOW) {
                            if (getContext() instanceof Activity) {
                            }
                        }
                        if (getMediaController() != null && getMediaController().isLockUI()) {
                            recalcLayout(true);
                        }
                    }
                }
            }
        });

        // Applies the stored mode; this also runs recalcLayout(false) and showUI.
        setStatusBarMode(SettingManager.getStatusBarMode(getContext()));
    }

    /**
     * Wires the current subtitleView's callbacks to this view's playback and user listeners; it
     * runs for each new layout, since the old layout's listeners do not carry over.
     */
    private void attachSubtitleListeners() {
        subtitleView.setOnSubtitleClickListener(new ISubtitleLayout.OnSubtitleClickListener() {

            @Override
            public void onClick() {
                // Tapping a subtitle toggles the UI, as taps elsewhere do.
                if (isShowUI())
                    hideUI();
                else
                    showUI();
            }
        });
        subtitleView.setOnSeekToSubtitlePosListener(new ISubtitleLayout.OnSeekToSubtitlePosListener() {

            // Jumps to the next subtitle cue unless seeking is disabled; a result of -1 leaves the
            // controller time alone.
            @Override
            public void onWillSeekToNextSubtitlePos() {
                String message = "onWillSeekToNextSubtitlePos " + seekable;
                if (!seekable)
                    return;

                if (player != null) {
                    double seekTimeMsec = player.seekToNextSubtitlePos();
                    if (mediaController != null && seekTimeMsec != -1)
                        mediaController.setCurrentTime(seekTimeMsec);
                }
            }

            @Override
            public void onWillSeekToPreviousSubtitlePos() {
                String message = "onWillSeekToPreviousSubtitlePos " + seekable;
                if (!seekable)
                    return;

                if (player != null) {
                    double seekTimeMsec = player.seekToPreviousSubtitlePos();
                    if (mediaController != null && seekTimeMsec != -1)
                        mediaController.setCurrentTime(seekTimeMsec);
                }
            }
        });
        subtitleView.setOnSubtitleViewModifyListener(new ISubtitleLayout.OnSubtitleViewModifyListener() {

            // onStart records whether playback was running and pauses it; onEnd resumes only in
            // that case, so a paused video stays paused after the subtitle edit. The assignment
            // sits inside the condition, so a not-playing state is recorded as false too.
            private boolean wasPlaying;

            @Override
            public void onEnd() {
                if (player != null && wasPlaying) {
                    player.start();
                }
            }

            @Override
            public void onStart() {
                if (player != null && (wasPlaying = player.isPlaying())) {
                    player.pause();
                }
            }
        });
        // The size, position and long-press callbacks only relay to the user listeners; they
        // change nothing in this view.
        subtitleView.setOnSubtitleSizeChangedListener(new ISubtitleLayout.OnSubtitleSizeChangedListener() {

            @Override
            public void onSizeChanged(double size) {
                if (userSubtitleFontSizeListener != null)
                    userSubtitleFontSizeListener.onFontChanged(size);
            }
        });
        subtitleView.setOnSubtitlePositionChangedListener(new ISubtitleLayout.OnSubtitlePositionChangedListener() {

            @Override
            public void onPostionChanged(float position) {
                if (userSubtitlePositionListener != null)
                    userSubtitlePositionListener.onPositionChanged(position);
            }
        });
        subtitleView.setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {

            @Override
            public void onLongPress(MotionEvent event) {
                if (userSubtitleLongPressListener != null)
                    userSubtitleLongPressListener.onLongPressed();
            }
        });
    }

    /**
     * SDK above 16, i.e. API 17 and later.
     */
    public boolean isApi17OrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Looks up the framework dimension by name; getIdentifier returns 0 when it is absent, and
     * this then returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Compares the real display size with the app's display metrics, which leave out system
     * decorations. A 1080x1920 screen reported as 1080x1794 gives sums 2874 and 3000, so it
     * returns true; equal sums return false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean hasNavBar(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (metrics.heightPixels + metrics.widthPixels != size.y + size.x)
            return true;

        return false;
    }

    /**
     * Returns false in multi-window mode from API 25 and for a non-square screen narrower than
     * 600dp in landscape; everything else counts as bottom. A phone with smallest width 360dp at
     * 1794x1080 returns false, a 1920x1200 tablet at 800dp returns true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isSystemBarOnBottom(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && context instanceof Activity)
            if (((Activity)context).isInMultiWindowMode())
                return false;

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Configuration configuration = context.getResources().getConfiguration();

        boolean hasNavBar = metrics.widthPixels != metrics.heightPixels && configuration.smallestScreenWidthDp < 600;
        if (hasNavBar && metrics.widthPixels >= metrics.heightPixels)
            return false;

        return true;
    }

    @Override
    public void beginPreview() {

    }

    /**
     * Final teardown: releases the player, unregisters the observer, closes the controller and
     * drops handlers, views and listeners. Afterwards hideUIHandler is null, so updateHideUITime
     * does nothing, and mediaController is null, so refreshControls returns at once.
     */
    public void close() {
        stopPlayback();
        NotificationCenter.defaultCenter().removeObserver(ON_UPATE_HIDE_UI_TIME, hideTimeObserver);
        hideTimeObserver = null;
        if (mediaController != null) {
            mediaController.close();
            mediaController = null;
        }

        if (playList != null) {
            playList = null;
        }

        // Both the queued runnable and any queued message are removed before the handler is
        // dropped, so no auto-hide fires after close.
        if (hideUIHandler != null) {
            hideUIHandler.removeCallbacks(hideUIRunnable);
            hideUIHandler.removeMessages(1);
            hideUIHandler = null;
        }

        if (textureView != null) {
            textureView = null;
        }

        if (surfaceView != null) {
            surfaceView = null;
        }
        userAudioStreamListener = null;
        userVideoStreamListener = null;
        userDecoderChangedListener = null;
        errorListener = null;
        infoListener = null;
        userPreparedListener = null;
        prepareListener = null;
        userScalingModeListener = null;
        userShowLyricsListener = null;
        userShowUIListener = null;
        userSubtitleDownloadListener = null;
        userSubtitleFontSizeListener = null;
        userVideoSizeListener = null;
    }

    @Override
    public void endPreview() {
    }

    /**
     * Cancels the timer so no further HideUiTask runs start, and removes any queued
     * timeTextUpdater from mainHandler. Each new timer is preceded by this call, so at most one
     * timer runs.
     */
    public void stopPlayTimeUpdates() {
        if (playTimeTimer != null) {
            playTimeTimer.purge();
            playTimeTimer.cancel();
            playTimeTimer = null;
            mainHandler.removeCallbacks(timeTextUpdater);
        }
    }

    @Override
    public boolean isBuffering() {
        return true;
    }

    @Override
    public void setBuffering(boolean flag, boolean toast) {

    }

    /**
     * Only forwards to the player; playbackState changes when the player reports its state.
     */
    @Override
    public void pause() {
        if (player != null)
            player.pause();
    }

    public void resume() {

    }

    /**
     * Ensures a player, refreshes the controls, then creates the render view and opens videoPath.
     * The SurfaceView and ready-surface paths rethrow setDataSource failures and otherwise prepare
     * at the end; the deferred TextureView path returns at once and opens from its surface
     * listener. Without a player (initPlayer failed) it returns after creating the view.
     */
    public void setVideoPath(final String videoPath) throws MediaPlayer.NewinAuthException, IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        if (player == null)
            initPlayer();

        refreshControls();

        this.videoPath = videoPath;
        // Surface choice: SurfaceView before API 14, for the com.peldavo.newcam package, or in
        // surfaceViewMode; TextureView otherwise. stopPlayback tests the exact negation, so the
        // view added here is the one it removes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") || surfaceViewMode) {
            surfaceView = new SurfaceView(getContext());
            // Before API 11 a SurfaceView fed by a media player needs push buffers; later releases
            // set this type on their own.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Index 0 keeps the video beneath the bitmap subtitle view and album art in the
            // container.
            surfaceContainer.addView(surfaceView, 0, params);
            // The display is attached before setDataSource, so the player has its target when it
            // opens.
            if (player != null)
                player.setDisplay(surfaceView.getHolder());

            if (player == null)
                return;

            player.setDataSource(videoPath);
        }
        else {
            // A Surface left from an earlier TextureView is reused without adding another view.
            if (surface != null) {
                if (player == null)
                    return;

                player.setSurface(surface);
                try {
                    player.setDataSource(videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

            } else {
                // With no current item, or for these file types, opening waits until the
                // TextureView has a surface. For any other type, the player gets the current null
                // surface and opens immediately.
                if (currentItem == null || currentItem.getFileType() == 5 ||
                        currentItem.getFileType() == 1 ||
                        currentItem.getFileType() == 11 ||
                        currentItem.getFileType() == 196608) {
                    // Added at index 0, under the subtitle and art layers, as the SurfaceView is.
                    textureView = new TextureView(getContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    textureView.setLayoutParams(params);
                    surfaceContainer.addView(textureView, 0);
                    // One-shot listener: the first available surface goes to the player, the path
                    // is set and preparing starts, and the permanent surfaceTextureListener takes
                    // over so later surfaces do not reopen the file.
                    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                            VideoView.this.surface = new Surface(surface);
                            new Rect(0, 0, width, height);
                            if (player != null) {
                                player.setSurface(VideoView.this.surface);
                                try {
                                    player.setDataSource(videoPath);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (MediaPlayer.NewinAuthException e) {
                                    e.printStackTrace();
                                }
                                player.prepareAsync();
                                textureView.setSurfaceTextureListener(surfaceTextureListener);
                            }
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                            String message = "onSurfaceTextureSizeChanged " + width + " " + height;
                            if (player != null)
                                player.setSurfaceChanged(VideoView.this.surface, width, height);
                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            return false;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                        }
                    });
                    // Skips the prepareAsync below; preparing starts from the listener once the
                    // surface exists.
                    return;
                } else {
                    if (player == null)
                        return;

                    player.setSurface(surface);
                    try {
                        player.setDataSource(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
        }
        // Opening completes asynchronously in the onPrepared listener wired by initPlayer.
        player.prepareAsync();
    }

    /**
     * Takes the URI's string form, so the same path rules apply.
     */
    public void setVideoURI(Uri videoUri) throws MediaPlayer.NewinAuthException, IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        setVideoPath(videoUri.toString());
    }

    /**
     * Formats position and duration as current/total with Util.timeToPlayerString and sets
     * playTimeView; it touches a view, so it has to run on the UI thread, for example through
     * mainHandler.
     */
    public Runnable timeTextUpdater = new Runnable() {

        public void run() {
            String curTime = Util.timeToPlayerString(getCurrentPosition());
            String totalTime = Util.timeToPlayerString(getDuration());
            String s = String.format("%s/%s", curTime, totalTime);
            playTimeView.setText(s);
        }
    };

    /**
     * Forwards the rate unchanged; playbackRate follows when the player reports
     * MEDIA_INFO_PLAYBACK_RATE_UPDATE and is applied again to the next player in onPrepared.
     */
    @Override
    public void setPlaybackRate(double playbackRate) {
        if (player != null)
            player.setPlaybackRate(playbackRate);
    }

    /**
     * 1.0 without a player.
     */
    @Override
    public double getPlaybackRate() {
        if (player != null)
            return player.getPlaybackRate();
        else
            return 1.0;
    }

    /**
     * Unless the controller is locked, restores layout flags so content keeps its size while the
     * bars return; GONE and OVERLAY set these, SHOW sets none here. Then it shows the controller,
     * marks the UI visible, tells the listener and restarts the auto-hide delay.
     */
    public void showUI() {
        playTimeView.setVisibility(View.GONE);
        if (getMediaController() == null || getMediaController().isLockUI() == false) {
            if (statusBarMode == STATUS_BAR_MODE_GONE) {
                // API 17 and 18 tablets leave out LAYOUT_HIDE_NAVIGATION; other devices from API
                // 17 include it.
                if (isApi17OrLater() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Util.isTabletDevice(getContext()))
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                else if (isApi17OrLater())
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            else if (statusBarMode == STATUS_BAR_MODE_OVERLAY) {
                // OVERLAY clears FLAG_FULLSCREEN so the status bar reappears over the content.
                if (getContext() instanceof Activity)
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (isApi17OrLater() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Util.isTabletDevice(getContext()))
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                else if (isApi17OrLater())
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        if (mediaController != null)
            mediaController.show();

        uiVisible = true;

        if (userShowUIListener != null)
            userShowUIListener.onShowUI();

        updateHideUITime();
    }

    /**
     * Restarts the auto-hide delay: any pending hide is removed and hideUIRunnable posted after
     * mc_ui_hide_time ms. Does nothing after close, with the auto-hide setting off or when that
     * resource is 0. Each call restarts the full delay, so with a delay of d ms, calls at 0 and
     * 2000 hide the UI at 2000 + d.
     */
    public void updateHideUITime() {
        if (hideUIHandler != null) {
            if (SettingManager.getAutoHideMenu(getContext()) == false)
                return;
            int hideUITime = getContext().getResources().getInteger(R.integer.mc_ui_hide_time);
            if (hideUITime != 0) {
                hideUIHandler.removeCallbacks(hideUIRunnable);
                hideUIHandler.postDelayed(hideUIRunnable, hideUITime);
            }
        }
    }

    /**
     * Hides the controls and system bars. An open controller child view is closed first and the
     * method returns, so a second call is needed to hide the UI. SHOW mode leaves the bars and
     * window flags untouched.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideUI () {
        if (mediaController != null && mediaController.isShowChildeView()) {
            mediaController.hideChildeView();
            return;
        }
        // The controller's focused child is saved before it hides so getLastFocusChildView can
        // return it later.
        lastFocusedChild = mediaController != null ? mediaController.getFocusedChild() : null;
        // A pending auto-hide is cancelled, since hiding is happening now.
        if (hideUIHandler != null && getContext().getResources().getInteger(R.integer.mc_ui_hide_time) != 0)
            hideUIHandler.removeCallbacks(hideUIRunnable);

        if (playTimeVisible)
            playTimeView.setVisibility(View.VISIBLE);
        else
            playTimeView.setVisibility(View.GONE);

        if (statusBarMode == STATUS_BAR_MODE_GONE || statusBarMode == STATUS_BAR_MODE_OVERLAY) {
            if (getContext() instanceof Activity)
                ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (isApi17OrLater()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Base flags hide both bars in immersive mode. API 17 and 18 tablets keep the
                    // navigation bar with a smaller set, and above KitKat IMMERSIVE_STICKY is
                    // added so bars swiped in hide again by themselves.
                    int flags = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Util.isTabletDevice(getContext()))
                        flags = SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        flags |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    setSystemUiVisibility(flags);
                }
            }
        }

        if (mediaController != null)
            mediaController.hide();

        uiVisible = false;

        if (userShowUIListener != null)
            userShowUIListener.onHideUI();
    }

    /**
     * A scale of -1 flips the TextureView about its pivot, which defaults to its center; with a
     * SurfaceView nothing changes and the listener is not called. isHorizontalMirror reads the
     * scale back.
     */
    @Override
    public void setHorizontalMirror(boolean isMirror, boolean byUser) {
        if (textureView != null) {
            textureView.setScaleX(isMirror ? -1 : 1);
            if (userVideoMirrorListener != null)
                userVideoMirrorListener.onHorizontalMirrorChanged(this, isMirror, byUser);
        }
    }

    @Override
    public boolean isHorizontalMirror() {
        return textureView != null && textureView.getScaleX() == -1;
    }

    /**
     * Same as the horizontal case, on the Y scale.
     */
    @Override
    public void setVerticalMirror(boolean isMirror, boolean byUser) {
        if (textureView != null) {
            textureView.setScaleY(isMirror ? -1 : 1);
            if (userVideoMirrorListener != null)
                userVideoMirrorListener.onVerticalMirrorChanged(this, isMirror, byUser);
        }
    }

    @Override
    public boolean isVerticalMirror() {
        return textureView != null && textureView.getScaleY() == -1;
    }

    /**
     * Enabling while the UI is hidden shows the time at once; while the UI is visible it appears
     * at the next hideUI. Disabling does not hide it now; the next showUI or hideUI does.
     */
    public void showPlayTime(boolean show) {
        playTimeVisible = show;
        if (uiVisible == false && playTimeVisible)
            playTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the video for the mode, then tells the controller the stored mode; without a player
     * the sizing step returns early and the controller hears the previous mode.
     */
    @Override
    public void setScalingMode(int newMode) {
        setScalingMode(newMode, false);
        if (mediaController != null)
            mediaController.onScalingModeChanged(getScalingMode());
    }

    /**
     * Computes the display size from the video size, the forced aspect ratio and this view's size,
     * posts it through postVideoSize and stores the mode. isResetSize true computes but posts
     * nothing. Without a player nothing changes, not even scalingMode.
     */
    @SuppressLint("NewApi")
    public void setScalingMode(int newMode, boolean isResetSize) {
        if (player == null)
            return;

        double videoWidth, videoHeight;

        // The player's size is reshaped by any forced ratio before the modes run, keeping the
        // longer side: 1920x1080 at 4:3 gives height 3 * 1920 / 4 = 1440, and portrait 1080x1920
        // gives width 4 * 1920 / 3 = 2560.
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        String message = "video: " + videoWidth + ", " + videoHeight;
        // resize by aspect ratio;
        if (aspectWidth > 0 && aspectHeight > 0)
            if (videoWidth >= videoHeight)
                videoHeight = aspectHeight * videoWidth / aspectWidth;
            else
                videoWidth = aspectWidth * videoHeight / aspectHeight;

        // A zero dimension, as before the size is known, becomes 1 so the divisions below stay
        // finite; a 0x0 video is treated as 1x1.
        if (videoWidth == 0)
            videoWidth = 1;
        if (videoHeight == 0)
            videoHeight = 1;

        double containerHeight;
        double containerWidth;

        // The view's current size; before the first layout both are 0, and every mode then yields
        // 0x0.
        containerHeight = getHeight();
        containerWidth = getWidth();
        int width;
        int height;
        switch (newMode) {
        // MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT fits the whole video inside the view. In a 1920x1080 view, a 1280x720 video gives
        // fitHeight 1920 / 1280 * 720 = 1080, which fits, so it becomes 1920x1080. A 1440x1080
        // video gives fitHeight 1440, which is too tall, so it becomes 1440x1080 with side bars. A
        // 720x1280 portrait video becomes 607x1080.
        case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT: {
            if (videoHeight < videoWidth) {
                double fitHeight = containerWidth / videoWidth * videoHeight;
                if (fitHeight > containerHeight) {
                    width = (int)(videoWidth * (containerHeight / videoHeight));
                    height = (int)containerHeight;
                }
                else {
                    height = (int)fitHeight;
                    width = (int)containerWidth;
                }
            }
            else {
                double fitWidth = containerHeight / videoHeight * videoWidth;
                if (!(fitWidth > containerWidth)) {
                    height = (int)containerHeight;
                    width = (int)fitWidth;
                }
                else {
                    height = (int)(videoHeight * (containerWidth / videoWidth));
                    width = (int)containerWidth;
                }
            }
            break;
        }
        // MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING compares leftover space rather than ratios. It fills whichever side leaves more
        // room and may overflow the other. In a 1920x1080 view, a 1440x1080 video has 480 spare in
        // width and 0 in height, so it becomes 1920x1440 and is cropped vertically. A 3840x2160
        // video compares -1920 against -1080 and becomes 1920x1080.
        case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING: {
            if (!(containerWidth - videoWidth > containerHeight - videoHeight)) {
                height = (int)containerHeight;
                width = (int)(videoWidth * (containerHeight / videoHeight));
            }
            else {
                height = (int)(videoHeight * (containerWidth / videoWidth));
                width = (int)containerWidth;
            }
            break;
        }
        // MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL stretches to the view size and ignores the aspect ratio.
        case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL: {
            height = (int)containerHeight;
            width = (int)containerWidth;
            break;
        }
        // Any other mode posts 0x0.
        default:
            height = 0;
            width = 0;
            break;
        }

        postVideoSize(width, height, isResetSize);
        // Stored after posting, and only when a player exists.
        scalingMode = newMode;
    }

    @Override
    public void toggleScreen() {
        // Cycles fit with cropping -> fit -> fill -> fit with cropping. Any other mode is left as is, but the listener is still called.
        if (getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        else if (getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);
        else if (getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL)
            setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        getSubtitleView();

        if (userScalingModeListener != null)
            userScalingModeListener.onScalingModeChanged(scalingMode);
    }

    /**
     * VideoViewResizer takes height before width. The resize is posted to uiHandler, so it runs on
     * a later message and is lost if stopPlayback clears the queue first; with isResetSize true
     * nothing is posted.
     */
    public void postVideoSize(final int width, final int height, boolean isResetSize) {
        if (isResetSize == false) {
            uiHandler.post(new VideoViewResizer(this, height, width));
        }
    }

    /**
     * The time getters return 0 without a player; values are in ms, as seekTo and doForward treat
     * them.
     */
    @Override
    public double getDuration() {
        if (player != null)
            return player.getDuration();
        else
            return 0;
    }

    @Override
    public double getCurrentPosition() {
        if (player != null)
            return player.getCurrentPosition();
        else
            return 0;
    }

    /**
     * Goes through _seekTo so the navigation setting picks the seek window and subtitles resync.
     */
    @Override
    public void seekTo(double msec) {
        _seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        if (player != null)
            return player.isPlaying();
        else
            return false;
    }

    /**
     * Reports whether playback is running now; false without a player.
     */
    @Override
    public boolean canPause() {
        if (player != null)
            return player.isPlaying();
        else
            return false;
    }

    /**
     * Both seek directions are always reported as possible; the seekable flag is enforced in
     * _seekTo and the three-argument seekTo instead.
     */
    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    public void suspend() {

    }

    /**
     * Refits the controller and rescales the video. With anim, the controller params and the
     * rescale are both posted to uiHandler, so they use the size in effect once the current
     * message finishes; without it both apply at once.
     */
    public void recalcLayout(boolean anim) {
        applyLayoutParams(anim);

        if (anim)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setScalingMode(getScalingMode());
                }
            });
        else
            setScalingMode(getScalingMode());
    }

    /**
     * Sizes the controller to this view. In OVERLAY mode from API 17 it takes the window's visible
     * display frame instead, or the whole view in multi-window mode, and below API 17 it drops
     * below the status bar. It edits the controller's existing LayoutParams object, and with anim
     * only the setLayoutParams call is posted.
     */
    public final void applyLayoutParams(final boolean anim) {
        if (mediaController != null) {
            final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mediaController.getLayoutParams();
            layout.width = getWidth();
            layout.height = getHeight();
            if (statusBarMode == STATUS_BAR_MODE_OVERLAY) {
                if (getContext() instanceof Activity) {
                    if (isApi17OrLater()) {
                        View decorView = ((Activity)getContext()).getWindow().getDecorView();
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        layout.width = rect.width();
                        layout.height = rect.height();
                        layout.leftMargin = rect.left;
                        layout.topMargin = rect.top;
                        if (multiWindowMode) {
                            layout.topMargin = 0;
                            layout.leftMargin = 0;
                            layout.width = getWidth();
                            layout.height = getHeight();
                        }
                    }
                    else {
                        layout.topMargin = getStatusBarHeight(getContext());
                        // With a 1080 px view and a 63 px status bar the controller gets top
                        // margin 63 and height 1017.
                        layout.height = layout.height - getStatusBarHeight(getContext());
                    }
                }
                // In system multi-window mode from API 25 the left margin is forced to 0.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N &&
                        getContext() instanceof Activity &&
                        ((Activity)getContext()).isInMultiWindowMode()) {
                    layout.leftMargin = 0;
                }
            }


            if (anim) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        if (mediaController != null)
                            mediaController.setLayoutParams(layout);
                    }
                });
            } else {
                mediaController.setLayoutParams(layout);
            }
        }
    }

    /**
     * Set by hideUI from the controller's focused child; null without a controller.
     */
    public View lastFocusedChild = null;

    /**
     * Forwards resume and refits, since the view size may have changed while paused.
     */
    public void onResume() {
        if (player != null)
            player.onResume();

        if (mediaController != null)
            mediaController.onResume();

        recalcLayout(false);
    }

    /**
     * Forwards to the player and the controller only; the layout is refit in onResume.
     */
    public void onPause() {
        if (player != null)
            player.onPause();

        if (mediaController != null)
            mediaController.onPause();
    }

    /**
     * Starts a worker thread that draws the SurfaceView into a new view-sized bitmap, then spins
     * until it sets captureDone. The result is whatever captureBitmap holds then, so without a
     * SurfaceView it is the previous capture or null.
     */
    public Bitmap capture() {
        captureDone = false;
        new Thread() {
            @Override
            public void run() {
                if (surfaceView != null) {
                    captureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(captureBitmap);
                    Canvas c = surfaceView.getHolder().lockCanvas();
                    surfaceView.draw(bitmapCanvas);
                    if (c != null)
                        surfaceView.getHolder().unlockCanvasAndPost(c);

                }
                captureDone = true;
            }
        }.start();
        while (!captureDone);
        return captureBitmap;
    }

    public IMediaController getMediaController() {
        return mediaController;
    }

    /**
     * Closes any previous controller, hands this view to the new one for playback, A-B repeat and
     * hardware decoding, anchors it here and syncs scaling and status bar mode. The argument must
     * be non-null.
     */
    public void setMediaController(IMediaController mediaController) {
        if (this.mediaController != null) {
            this.mediaController.close();
            this.mediaController = null;
        }

        this.mediaController =  mediaController;
        this.mediaController.setMediaPlayer(this);
        this.mediaController.setABRepeatControl(this);
        this.mediaController.setHardwareDecoderControl(this);
        this.mediaController.setAnchorView(this);

        // The new controller starts in the view's current visibility state.
        if (uiVisible)
            this.mediaController.show();
        else
            this.mediaController.hide();

        if (this.mediaController != null) {
            this.mediaController.onScalingModeChanged(getScalingMode());
            this.mediaController.setStatusBarMode(statusBarMode);
        }
    }

    /**
     * The scrubbing calls, isLooping, showSubtitle, isAvaiableLyrics and the TTS calls need a
     * player: unlike the other delegates they have no null check.
     */
    @Override
    public boolean isScrubbing() {
        return player.isScrubbing();
    }

    @Override
    public void startScrubbing(boolean seek) {
        player.startScrubbing(seek);
    }

    @Override
    public void stopScrubbing() {
        player.stopScrubbing();
    }

    @Override
    public void scrubToTime(double scrubTime) {
        player.scrubToTime(scrubTime);
    }

    /**
     * Stored as well, so the next player from initPlayer gets the same setting.
     */
    @Override
    public void setLooping(boolean repeat) {
        looping = repeat;
        if (player != null)
            player.setLooping(repeat);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    /**
     * With no player, for example after stopPlayback, this reloads the playlist's current item
     * through setMediaPlayerList, including the prepare-listener check; with neither a player nor
     * a playlist, nothing happens.
     */
    @Override
    public void start() {
        if (player != null)
            player.start();
        else {
            if (playList != null)
                setMediaPlayerList(playList, playList.getCurrentItem());
        }
    }

    /**
     * Does nothing when not seekable. With navigation setting 0, seeking back passes beforeTime
     * MAX_VALUE and afterTime 0, seeking forward the reverse, and a seek to the current position
     * MAX_VALUE for both; any other setting passes 0 for both. From 60000 to 30000 ms that is
     * MAX_VALUE and 0.
     */
    public void _seekTo(double msec) {
        if (!seekable)
            return;
        double beforeTime;
        double afterTime;
        if (PlayerSettings.getInstance(getContext()).getNavigation() == 0) {
            if (getCurrentPosition() > msec) {
                beforeTime = Double.MAX_VALUE;
                afterTime = 0.0;
            } else if (getCurrentPosition() < msec) {
                afterTime = Double.MAX_VALUE;
                beforeTime = 0.0;
            } else {
                afterTime = Double.MAX_VALUE;
                beforeTime = Double.MAX_VALUE;
            }
        } else {
            beforeTime = 0.0;
            afterTime = 0.0;
        }
        seekTo(msec, beforeTime, afterTime);

        if (player != null) {
            List<Subtitle> subtitleList = player.getSubtitleList();
            if (subtitleList != null) {
                for (Subtitle subtitle : subtitleList) {
                    subtitle.sync(msec);
                }
            }
        }
    }

    /**
     * Steps back by the fast-backward setting in seconds, clamped at 0 and truncated to whole ms:
     * with 10 s at 5000 ms, the target -5000 becomes 0.
     */
    @Override
    public void doBackward() {
        double interval = PlayerSettings.getInstance(getContext()).getFastBackward() * 1000.0F;
        double position = getCurrentPosition() - interval;
        seekTo((int) (position < 0.0 ? 0.0 : position));
    }

    /**
     * Steps forward by the fast-forward setting; a target past the end lands 5000 ms before the
     * end, and never below 0. With duration 100000, position 98000 and 10 s the target 108000
     * becomes 95000; with duration 3000 it becomes 0.
     */
    @Override
    public void doForward() {
        double interval = PlayerSettings.getInstance(getContext()).getFastForward() * 1000.0F;
        double position = getCurrentPosition() + interval;
        seekTo((int) Math.max(0, position > getDuration() ? getDuration() - 5000.0 : position));
    }

    @Override
    public void doVolumeDown() {
    }

    @Override
    public void doVolumeUp() {
    }

    /**
     * Track calls forward only when a player exists; the list getters below return null without
     * one.
     */
    @Override
    public void selectTrack(int track) {
        if (getMediaPlayer() != null)
            getMediaPlayer().selectTrack(track);
    }

    @Override
    public void deselectTrack(int track) {
        if (getMediaPlayer() != null)
            getMediaPlayer().deselectTrack(track);
    }

    @Override
    public ArrayList<TrackInfo> getTrackInfos() {
        if (getMediaPlayer() != null)
            return getMediaPlayer().getTrackInfo();
        else
            return null;
    }

    @Override
    public void selectVideoTrack(int track) {
        if (getMediaPlayer() != null)
            getMediaPlayer().selectVideoTrack(track);
    }

    @Override
    public void selectSubtitleTrack(int track, boolean byUser) {
        if (getMediaPlayer() != null)
            getMediaPlayer().selectSubtitleTrack(track, byUser);
    }

    @Override
    public ArrayList<TrackInfo> getSubtitleTrackInfos() {
        if (getMediaPlayer() != null)
            return getMediaPlayer().getSubtitleTrackInfos();
        else
            return null;
    }

    @Override
    public void selectAudioTrack(int track) {
        if (getMediaPlayer() != null)
            getMediaPlayer().selectAudioTrack(track);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Draws its bitmap scaled over the whole view; drawRect is set in onSizeChanged, and a
     * RuntimeException while drawing, such as one for a recycled bitmap, is swallowed so the frame
     * still draws.
     */
    public class BitmapSubtitleView extends View {

        public Bitmap bitmap;
        public Rect drawRect;

        public BitmapSubtitleView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (bitmap != null)
                try {
                    canvas.drawBitmap(bitmap, null, drawRect, null);
                } catch (RuntimeException e) {

                }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            drawRect = new Rect(0, 0, w, h);
            if (bitmap != null)
                String.format("bitmap subtitle : %d %d %d %d", w, h, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * Builds a player for decoderType and copies this view's settings into it: audio renderer,
     * external subtitles (default true), looping and subtitle charset, then wires every callback.
     * It assigns player without releasing an earlier one, so callers run it only when player is
     * null or after stopPlayback.
     */
    public final void initPlayer() {

        try {
            // Decoder types ANDROID and NPLAYER build a local player; UPNP and CHROMECAST build one for upnpDevice. On a
            // constructor exception, the method returns before any listener is wired.
            if (decoderType == MediaPlayer.DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                decoderType = MediaPlayer.DecoderType.ANDROID;

            if (decoderType == MediaPlayer.DecoderType.ANDROID || decoderType == MediaPlayer.DecoderType.NPLAYER) {
                player = new MediaPlayer(getContext(), decoderType);
            }
            else if (decoderType == MediaPlayer.DecoderType.UPNP || decoderType == MediaPlayer.DecoderType.CHROMECAST) {
                player = new MediaPlayer(getContext(), upnpDevice);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        MediaPlayer.setDefaultAudioRenderer(audioRenderer);
        player.onPause();
        player.setExternalSubtitleEnabled(Util.getBoolForKey(PlayerSettings.getInstance(getContext()).context,
                "external_subtitle", true));
        player.setLooping(looping);
        if (subtitleCharset != null)
            player.setTimedTextCharset(subtitleCharset);

        // The user listener runs first. Then, unless looping, the playlist repeat mode decides:
        // NONE moves on only while a next item exists, ONE seeks to 0 and restarts, ALL always
        // moves on through playNext, any other mode stops. Without a playlist nothing follows.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }

                if (!mp.isLooping()) {
                    if (playList != null) {
                        MediaPlayerPlayList.REPEAT_MODE repeatMode = playList.getRepeatMode();
                        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE) {
                            if (!playList.hasNext())
                                return;
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
                            // The restart goes through _seekTo, so it obeys the seekable flag.
                            seekTo(0.0);
                            start();
                            return;
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
                        } else
                            return;

                        playNext();
                    }
                } else {
                    String message = "onCompletion looping " +  mp.isLooping();
                }
            }
        });
        // Detaches completion handling on both the player and this view, so an errored item does
        // not advance the playlist; completionListener stays null until set again. The dialog work
        // is posted to uiHandler, and true is returned to the player.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                mp.setOnCompletionListener(null);
                setOnCompletionListener(null);

                String message = "onError : " + what + " " + extra;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The UI is hidden even when a dialog is already up.
                        hideUI();
                        if (dialogBuilder != null)
                            return;

                        boolean isProcessed = false;

                        if (errorListener != null)
                            isProcessed = errorListener.onError(mp, what, extra);

                        // With decoder type ANDROID, the listener's return value decides whether the
                        // generic dialog appears. MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED have their own text. Any other
                        // code shows the unknown text with the code appended, such as "(42)". A
                        // known extra code adds " : " and its reason.
                        if (decoderType == MediaPlayer.DecoderType.ANDROID) {
                            if (!isProcessed) {
                                dialogBuilder = new AlertDialog.Builder(getContext());
                                dialogBuilder.setCancelable(false);

                                String UnkownReason;
                                switch (what) {
                                    case android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                        UnkownReason = getContext().getString(R.string.media_error_unknown);
                                        break;
                                    case android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                        UnkownReason = getContext().getString(R.string.media_error_server_died);
                                        break;
                                    default:
                                        UnkownReason = getContext().getString(R.string.media_error_unknown) + "(" + what + ")";
                                }

                                String ExtraReason = "";
                                switch (extra) {
                                    case android.media.MediaPlayer.MEDIA_ERROR_IO:
                                        ExtraReason = getContext().getString(R.string.media_error_io);
                                        break;
                                    case android.media.MediaPlayer.MEDIA_ERROR_MALFORMED:
                                        ExtraReason = getContext().getString(R.string.media_error_malformed);
                                        break;
                                    case android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                        ExtraReason = getContext().getString(R.string.media_error_unsupported);
                                        break;
                                    case android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                        ExtraReason = getContext().getString(R.string.media_error_timed_out);
                                        break;
                                }

                                if (ExtraReason.length() > 0)
                                    dialogBuilder.setMessage(UnkownReason + " : " + ExtraReason);
                                else
                                    dialogBuilder.setMessage(UnkownReason);

                                // OK clears dialogBuilder so a later error can show a dialog, and
                                // in an Activity finishes it on the next message.
                                dialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialogBuilder = null;
                                        dialog.dismiss();
                                        if (getContext() instanceof Activity) //in case exit button is pressed due to fatal error. finish current activity.
                                            uiHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ((Activity) getContext()).finish();
                                                }
                                            });
                                    }
                                });
                                dialogBuilder.show();
                            }
                        } else if (decoderType != MediaPlayer.DecoderType.ANDROID && !isProcessed) {
                            // For other decoder types, no dialog is shown for what == -38. This
                            // branch posts a second time, so the dialog opens one message later
                            // than in the ANDROID branch.
                            if (what != -38) {
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (dialogBuilder != null)
                                            return;
                                        dialogBuilder = new AlertDialog.Builder(getContext());
                                        dialogBuilder.setCancelable(false);

                                        // Codes -10003 and -10002 show fixed text, 1 to 11 and 13
                                        // show their string resources, and any other code shows
                                        // fixed text with the code appended.
                                        switch (what) {
                                            case -10003:
                                                dialogBuilder.setMessage("사용자 아이디가 다른 장치에서 사용 중 입니다.");
                                                break;
                                            case -10002:
                                                dialogBuilder.setMessage("인증 요청을 실패 하였습니다. 관리자에게 문의 하거나 다시 시도하여 주십시오.");
                                                break;
                                            case -38:
                                                break;
                                            case 13:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_13));
                                                break;
                                            case 1:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_1));
                                                break;
                                            case 2:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_2));
                                                break;
                                            case 3:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_3));
                                                break;
                                            case 4:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_4));
                                                break;
                                            case 5:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_5));
                                                break;
                                            case 6:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_6));
                                                break;
                                            case 7:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_7));
                                                break;
                                            case 8:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_8));
                                                break;
                                            case 9:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_9));
                                                break;
                                            case 10:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_10));
                                                break;
                                            case 11:
                                                dialogBuilder.setMessage(getContext().getString(R.string.media_error_11));
                                                break;
                                            default:
                                                dialogBuilder.setMessage("알수 없는 에러 " + what);
                                                break;
                                        }
                                        dialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialogBuilder = null;
                                                dialog.dismiss();
                                                if (getContext() instanceof Activity) {//in case exit button is pressed due to fatal error. finish current activity.
                                                    uiHandler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            ((Activity) getContext()).finish();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        dialogBuilder.show();
                                    }
                                });
                            }
                        }
                    }
                });
                return true;
            }

        });
        // Drives the loading indicator: shown for buffering start, opening and authorizing, hidden
        // for buffering end, opened and authorized. Then playback state, rate and the controller
        // are updated, and the user listener's result is returned, false without one.
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch(what){
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    loadingIndicator.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                    loadingIndicator.setVisibility(View.GONE);
                    break;
                case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
                    loadingIndicator.setVisibility(View.VISIBLE);
                    // Opening a new item clears the bitmap layer and hides lyrics until onPrepared
                    // decides again.
                    bitmapSubtitleView.bitmap = null;
                    bitmapSubtitleView.invalidate();
                    lyricsView.setVisibility(View.GONE);
                    break;
                case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                    loadingIndicator.setVisibility(View.VISIBLE);
                    // Authorizing resets the indicator to a centered wrap-content layout.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    loadingIndicator.setLayoutParams(lp);
                    break;
                // MEDIA_INFO_PLAYSTATE_PLAYING stores that state and replaces any running timer.
                // HideUiTask then runs every 100 ms on the Timer's thread, starting immediately.
                case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
                    playbackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING;
                    stopPlayTimeUpdates();
                    playTimeTimer = new Timer();
                    playTimeTimer.schedule(new HideUiTask(VideoView.this), 0, 100);
                    break;
                // MEDIA_INFO_PLAYSTATE_PAUSED and MEDIA_INFO_PLAYSTATE_STOPPED are both stored as
                // MEDIA_INFO_PLAYSTATE_PAUSED, and the timer is stopped.
                case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
                case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
                    playbackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED;
                    stopPlayTimeUpdates();
                    break;
                default:
                    break;
                }

                handlePlayerInfo(mp, what, extra);

                if (mediaController != null)
                    mediaController.onInfo(VideoView.this, what, extra);
                if (VideoView.this.infoListener != null) {
                    return VideoView.this.infoListener.onInfo(mp, what, extra);
                }
                return false;
            }
        });

        // After the branch below, the remembered rate is reapplied, a pending decoder change is
        // finished, the user listener runs and the controller gets the start position.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                String message = "getAttachedPicture : " + mp.getAttachedPicture();
                // With decoder types UPNP and CHROMECAST nothing is rendered locally, so the connected artwork
                // is shown instead of video.
                if (mp.getDecoderType() == MediaPlayer.DecoderType.UPNP || mp.getDecoderType() == MediaPlayer.DecoderType.CHROMECAST) {
                    albumArtView.setVisibility(View.VISIBLE);
                    albumArtView.setImageResource(R.drawable.connected_normal);
                }
                else {
                    bitmapSubtitleView.bitmap = null;
                    bitmapSubtitleView.invalidate();
                    albumArtView.setVisibility(View.GONE);
                    lyricsView.setVisibility(GONE);
                    // MEDIA_TYPE_AUDIO takes the artwork and lyrics path; anything else shows the
                    // SurfaceView.
                    if (mp.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO) {
                        if (surfaceView != null) {
                            // The SurfaceView stays attached but shrinks to 1x1 pixel; the next
                            // item gets a new full-size one, since stopPlayback removes this view.
                            surfaceView.getLayoutParams().height = 1;
                            surfaceView.getLayoutParams().width = 1;
                            surfaceView.requestLayout();
                        }

                        if (mp.getAttachedPicture() != null) {
                            // The attached picture is drawn through the bitmap subtitle layer,
                            // then the scaling is reapplied.
                            bitmapSubtitleView.bitmap = mp.getAttachedPicture();
                            bitmapSubtitleView.invalidate();
                            setScalingMode(scalingMode, false);
                        }
                        else {
                            albumArtView.setVisibility(View.VISIBLE);
                            albumArtView.setImageResource(R.drawable.musicplay_normal);
                        }
                        if (lyricsVisible) {
                            String lyrics = mp.getLyrics();
                            if (lyrics != null && lyrics.length() > 0) {
                                // CRLF is replaced before lone CR, so a\r\nb becomes a\nb; the
                                // reverse order would give a\n\nb.
                                lyrics = lyrics.replaceAll("\r\n", "\n");
                                lyrics = lyrics.replaceAll("\r", "\n");
                                lyricsView.setText(lyrics);
                                lyricsView.setVisibility(View.VISIBLE);
                            }
                            else {
                                lyricsView.setText("");
                                lyricsView.setVisibility(GONE);
                            }
                        }
                        else
                            lyricsView.setVisibility(GONE);
                    }
                    else {
                        String prepareMessage = "onPrepared 4 : " + surfaceView;
                        if (surfaceView != null) {
                            // Video items only make the SurfaceView visible; a TextureView is left
                            // as it is.
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // playbackRate is the last rate a player reported, 1.0 until then, so a rate
                // change carries over to the next item.
                mp.setPlaybackRate(playbackRate);

                // Ends a change started by setDecoderType: the indicator is hidden and
                // onDecoderTypeChangeEnd fires once.
                if (decoderChanging) {
                    decoderChanging = false;
                    loadingIndicator.setVisibility(View.GONE);
                    if (decoderTypeListener != null)
                        decoderTypeListener.onDecoderTypeChangeEnd();
                }

                if (userPreparedListener != null)
                    userPreparedListener.onPrepared(mp);

                if (mediaController != null)
                    mediaController.setCurrentTime(mp.getCurrentPosition());
            }
        });
        // Shows each cue while subtitles are on; while off, the layout is hidden and the text
        // dropped.
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

            @Override
            public void onTimedText(MediaPlayer mp, final String text) {
                if (subtitleVisible) {
                    subtitleView.setText(text);
                    subtitleView.setVisibility(VISIBLE);
                } else {
                    subtitleView.setVisibility(GONE);
                }
            }
        });
        // While subtitles are off, an incoming bitmap is ignored and the previous one stays in the
        // layer.
        player.setOnTimedBitmapListener(new MediaPlayer.OnTimedBitmapListener() {

            @Override
            public void onTimedBitmap(MediaPlayer mp, final Bitmap timedBitmap) {
                if (subtitleVisible) {
                    bitmapSubtitleView.bitmap = timedBitmap;
                    bitmapSubtitleView.invalidate();
                    bringChildToFront(bitmapSubtitleView);
                }
            }
        });
        // A new video size re-runs the current scaling mode before the user listener hears of it.
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                String message = "onVideoSizeChanged : " + width + " " + height;
                setScalingMode(scalingMode, false);

                if (userVideoSizeListener != null)
                    userVideoSizeListener.onVideoSizeChanged(mp, width, height);
            }
        });
        player.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {

            @Override
            public void onSubtitleDownloadComplete() {
                if (userSubtitleDownloadListener != null)
                    userSubtitleDownloadListener.onSubtitleDownloadComplete();
            }
        });
        player.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener() {

            @Override
            public void onVideoDecoderChanged(MediaPlayer mp, boolean hwUsed) {
                if (userDecoderChangedListener != null)
                    userDecoderChangedListener.onVideoDecoderChanged(mp, hwUsed);

            }
        });
        // Broadcast through NotificationCenter with the stream as an Integer, then relayed to the
        // user listener; the video stream callback below does the same.
        player.setOnAudioStreamChangedListener(new MediaPlayer.OnAudioStreamChangedListener() {

            @Override
            public void onAudioStreamChanged(MediaPlayer mp, int stream) {
                NotificationCenter.defaultCenter().postNotification(ON_AUDIO_STREAM_CHANGED, Integer.valueOf(stream));
                if (userAudioStreamListener != null)
                    userAudioStreamListener.onAudioStreamChanged(mp, stream);
            }
        });
        player.setOnVideoStreamChangedListener(new MediaPlayer.OnVideoStreamChangedListener() {

            @Override
            public void onVideoStreamChanged(MediaPlayer mediaPlayer, int stream) {
                NotificationCenter.defaultCenter().postNotification(ON_VIDEO_STREAM_CHANGED, Integer.valueOf(stream));
                if (userVideoStreamListener != null)
                    userVideoStreamListener.onVideoStreamChanged(mediaPlayer, stream);
            }
        });
        player.setOnSubtitleTrackSelectedListener(new MediaPlayer.OnSubtitleTrackSelectedListener() {

            @Override
            public void onTrackSelected(MediaPlayer mp, int trackIndex, boolean byUser) {
                if (userSubtitleTrackListener != null)
                    userSubtitleTrackListener.onTrackSelected(VideoView.this, trackIndex, byUser);
            }
        });

        // The text layer is blanked for the new player.
        if (subtitleView != null)
            subtitleView.setText("");

        aspectWidth = 0;
        aspectHeight = 0;
    }

    /**
     * Only takes effect with a player; without one the type is not stored, and initPlayer keeps
     * applying the previous audioRenderer.
     */
    public void setDefaultAudioRenderer(String type) {
        if (player != null) {
            audioRenderer = type;
            MediaPlayer.setDefaultAudioRenderer(type);
        }
    }

    /**
     * Static on MediaPlayer, but applied only while this view has a player.
     */
    public void setAudioOutputStereoDownmix(boolean downmix) {
        if (player != null)
            MediaPlayer.setAudioOutputStereoDownmix(downmix);
    }

    @Override
    public double getVolume() {
        return 1.0;
    }

    @Override
    public void setVolume(double volume) {

    }

    public float getStreamVolume() {
        return 1;
    }

    @Override
    public void setStreamVolume(double volume) {
        if (player != null)
            player.setStreamVolume(volume);
    }

    /**
     * -1 without a player, here and in getPlayTime.
     */
    @Override
    public double getRealPlayTime() {
        if (player != null)
            return player.getRealPlayTime();
        else
            return -1;
    }

    @Override
    public double getPlayTime() {
        if (player != null)
            return player.getPlayTime();
        else
            return -1;
    }

    @Override
    public void showSubtitle(boolean show) {
        player.showSubtitle(show);
    }

    public double getNetworkBufferTime() {
        if (player != null)
            return player.getNetworkBufferTime();
        else
            return 0;
    }

    public void setNetworkBufferTime(double bufferTimeSec) {
        if (player != null)
            player.setNetworkBufferTime(bufferTimeSec);
    }

    @Override
    public double getSubtitleDelay() {
        if (player != null)
            return player.getSubtitleDelay();
        else
            return 0;
    }

    @Override
    public void setSubtitleDelay(double time) {
        if (player != null)
            player.setSubtitleDelay(time);
    }

    @Override
    public double seekToNextSubtitlePos() {
        if (player != null)
            return player.seekToNextSubtitlePos();
        else
            return 0;
    }

    @Override
    public double seekToPreviousSubtitlePos() {
        if (player != null)
            return player.seekToPreviousSubtitlePos();
        else
            return 0;
    }

    /**
     * Creates a player if needed so sources can be added before a path is opened. The player takes
     * the description before the path, so the arguments are reordered; if initPlayer fails, the
     * source is dropped.
     */
    public void addSubtitleSource(String filePath, String description, String mimeType) {
        if (player == null)
            initPlayer();

        if (player != null)
            player.addTimedTextSource(description, filePath, mimeType);
    }

    /**
     * Same as addSubtitleSource; play() uses it for each item's subtitles, which is where each
     * item's new player is first created.
     */
    @Override
    public void addTimedTextSource(String path, String description, String mimeType) {
        if (player == null)
            initPlayer();

        if (player != null)
            player.addTimedTextSource(description, path, mimeType);
    }

    /**
     * The charset is stored so initPlayer applies it to every later player.
     */
    public void setSubtitleCharset(String charset) {
        if (player == null)
            initPlayer();

        subtitleCharset = charset;
        if (player != null)
            player.setTimedTextCharset(charset);
    }

    /**
     * The listener receives the size the layout reports after applying, not the argument.
     */
    @Override
    public void setSubtitleFontSize(double size) {
        subtitleView.setTextSize(size);
        if (userSubtitleFontSizeListener != null)
            userSubtitleFontSizeListener.onFontChanged(subtitleView.getTextSize());
    }

    @Override
    public double getSubtitleFontSize() {
        return subtitleView.getTextSize();
    }

    /**
     * As with font size, the listener gets the position read back from the layout.
     */
    @Override
    public void setSubtitleFontPosition(float pos) {
        subtitleView.setPosition(pos);
        if (userSubtitlePositionListener != null)
            userSubtitlePositionListener.onPositionChanged(subtitleView.getPosition());
    }

    @Override
    public float getSubtitleFontPosition() {
        return subtitleView.getPosition();
    }

    /**
     * Replaces the subtitle layout; the same type returns at once. The old layout leaves the
     * parent chosen by the output-subtitle setting, and the new one is added there hidden with
     * fresh listeners. An unknown type keeps the old layout and re-adds it. A new layout starts
     * without the old one's text or typeface.
     */
    public void setSubtitleLayoutType(int layoutType) {
        if (layoutType == subtitleLayoutType)
            return;

        subtitleLayoutType = layoutType;
        if (PlayerSettings.getInstance(getContext()).getOutputSubtitle() == 0) {
            if (subtitleView.getParent() != null)
                this.removeView(subtitleView);
        }
        else {
            if (subtitleView.getParent() != null)
                surfaceContainer.removeView(subtitleView);
        }

        if (subtitleLayoutType == SUBTITLE_LAYER_TYPE_WEBVIEW) {
            subtitleView = new SubtitleWebViewLayout(getContext());
        }
        else if (subtitleLayoutType == SUBTITLE_LAYER_TYPE_TEXTVIEW) {
            subtitleView = new SubtitleTextLayout(getContext());
        }

        subtitleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (PlayerSettings.getInstance(getContext()).getOutputSubtitle() == 0)
            addView(subtitleView);
        else
            surfaceContainer.addView(subtitleView);
        subtitleView.setVisibility(GONE);
        attachSubtitleListeners();
    }

    @Override
    public int getSubtitleLayoutType() {
        return subtitleLayoutType;
    }

    /**
     * The controls are refreshed even without a playlist.
     */
    @Override
    public void setMediaListRepeat(boolean flag) {
        if (playList != null)
            playList.setMediaListRepeat(flag);

        refreshControls();
    }

    @Override
    public void setShuffle(boolean flag) {
        if (playList != null)
            playList.setShuffle(flag, playList.getCurrentItem());

        refreshControls();
    }

    /**
     * Reuses one centered text view; each call removes the pending clear and schedules a new one
     * in 2000 ms, so calls at 0 and 1500 ms clear it at 3500 ms.
     */
    public void setText(String text) {
        if (overlayText == null) {
            overlayText = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            overlayText.setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
            overlayText.setBackgroundColor(Color.argb(100, 30, 30, 30));
            overlayText.setPadding(20, 10, 20, 10);
            overlayText.setGravity(Gravity.CENTER);
            addView(overlayText);
            overlayText.setLayoutParams(lp);
        }

        uiHandler.removeMessages(MSG_CLEAR_TEXT_OVERLAY);
        overlayText.setText(text);
        uiHandler.sendEmptyMessageDelayed(MSG_CLEAR_TEXT_OVERLAY, 2000);
    }

    public boolean isSeekable() {
        return seekable;
    }

    /**
     * Also passed to the subtitle layout; the subtitle seek callbacks and both seekTo paths check
     * this flag.
     */
    public void setSeekable(boolean on) {
        this.seekable = on;
        if (subtitleView != null)
            subtitleView.setSeekable(on);
    }

    /**
     * Both overloads store the ratio and re-run the current scaling mode so it applies at once
     * when a player exists; this one notifies only if asked. (16, 9) on a 1440x1080 video is sized
     * as 1440x810.
     */
    public void setAspectRatio(double aspectWidth, double aspectHeight, boolean notify) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        if (notify) {
            if (userAspectRatioListener != null)
                userAspectRatioListener.onAspectRatioChanged(this, aspectWidth, aspectHeight);
        }
        setScalingMode(getScalingMode());
    }

    @Override
    public void setAspectRatio(double aspectWidth, double aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        if (userAspectRatioListener != null)
            userAspectRatioListener.onAspectRatioChanged(this, aspectWidth, aspectHeight);
        setScalingMode(getScalingMode());
    }

    @Override
    public double getAspectRatioWidth() {
        return aspectWidth;
    }

    @Override
    public double getAspectRatioHeight() {
        return aspectHeight;
    }

    @Override
    public double getVideoWidth() {
        if (player != null)
            return player.getVideoWidth();
        else
            return 0;
    }

    @Override
    public double getVideoHeight() {
        if (player != null)
            return player.getVideoHeight();
        else
            return 0;
    }

    @Override
    public Bitmap getAttachedPicture() {
        if (player != null)
            return player.getAttachedPicture();
        else
            return null;
    }

    @Override
    public void setAudioBoost(double percent) {
        if (player != null)
            player.setAudioBoost(percent);
    }

    /**
     * 100 without a player.
     */
    @Override
    public double getAudioBoost() {
        if (player != null)
            return player.getAudioBoost();
        else
            return 100;
    }

    @Override
    public String getLyrics() {
        if (player != null)
            return player.getLyrics();
        else
            return null;
    }

    @Override
    public void setAudioDelayTime(double time) {
        if (player != null)
            player.setAudioDelayTime(time);
    }

    @Override
    public double getAudioDelayTime() {
        if (player != null)
            return player.getAudioDelayTime();
        else
            return 0;
    }

    @Override
    public boolean isAvaiableLyrics() {
        if (player.getLyrics() == null)
            return false;
        else
            return (player.getLyrics().length() > 0);
    }

    @Override
    public void setSPDIFOutput(boolean enable) {
        if (player != null)
            player.setSPDIFOutput(enable);
    }

    @Override
    public boolean isSPDIFOutput() {
        if (player != null)
            return player.isSPDIFOutput();
        else
            return false;
    }

    @Override
    public boolean getTTSEnabled() {
        return player.getTTSEnabled();
    }

    @Override
    public void setTTSEnabled(boolean enabled) {
        player.setTTSEnabled(enabled);
    }

    @Override
    public double getABRepeatStartPosition() {
        if (player != null)
            return player.getABRepeatStartPosition();
        else
            return -1;
    }

    @Override
    public void setABRepeatStartPosition(double pos) {
        if (player != null)
            player.setABRepeatStartPosition(pos);
    }

    @Override
    public double getABRepeatEndPosition() {
        if (player != null)
            return player.getABRepeatEndPosition();
        else
            return -1;
    }

    @Override
    public void setABRepeatEndPostion(double pos) {
        if (player != null)
            player.setABRepeatEndPosition(pos);
    }

    @Override
    public void setABRepeatMode(int repeatType) {
        if (player != null)
            player.setABRepeatMode(repeatType);
    }

    /**
     * Attached only to the current player; initPlayer does not reapply it, so it has to be set
     * again for each new player.
     */
    @Override
    public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener onABRepeatListener) {
        if (player != null)
            player.setOnABRepeatListener(onABRepeatListener);
    }

    @Override
    public boolean isABRepeatMode() {
        if (player != null)
            return player.isABRepeatMode();
        else
            return false;
    }

    @Override
    public MediaPlayer.ABRepeatInfo getCurABRepeatInfo() {
        if (player != null)
            return player.getCurABRepeatInfo();
        else
            return null;
    }

    @Override
    public void playNextFile() {
        playNext();
    }

    @Override
    public void playPrevFile() {
        playPrevious();
    }

    /**
     * Exposes the live player, which stopPlayback releases and nulls, so a reference is only good
     * until the next item change.
     */
    public MediaPlayer getMediaPlayer() {
        return player;
    }

    @Override
    public String getDecoderName() {
        if (player != null)
            return player.getDecoderName();
        else
            return "";
    }

    /**
     * 0 without a player.
     */
    @Override
    public int getOpenState() {
        if (player != null)
            return player.getOpenState();
        else
            return 0;
    }

    @Override
    public boolean isShowSubtitle() {
        return subtitleVisible;
    }

    @Override
    public boolean isShowLyrics() {
        return lyricsVisible;
    }

    /**
     * Mirrors uiVisible, which showUI, hideUI and the system UI listener keep up to date.
     */
    public boolean isShowUI() {
        return uiVisible;
    }

    @Override
    public boolean getHardwareCodecEnabled(String codecName) {
        if (player != null)
            return player.getHardwareCodecEnabled(codecName);
        return false;
    }

    @Override
    public void setHardwareCodecEnabled(String codecName, boolean enabled) {
        if (player != null)
            player.setHardwareCodecEnabled(codecName, enabled);
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable() {
        if (player != null)
            return player.isHardwareVideoDecodingAvailable();
        else
            return false;
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        if (player != null)
            return player.isHardwareVideoDecodingEnabled();
        else
            return false;
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled) {
        if (player != null)
            player.setHardwareVideoDecodingEnabled(enabled);
    }

    /**
     * Plays an item of the current playlist; an item not in it is replaced by playList.next(), and
     * a null result or missing playlist does nothing. stopPlayback releases the old player first,
     * so the first addTimedTextSource, or setVideoPath when there are no subtitles, builds the
     * next player. Exceptions from setVideoPath are only printed.
     */
    public void play(MediaPlayerItem mediaPlayItem) {
        if (playList != null) {
            if (playList.indexOfItem(mediaPlayItem) != -1)
                playList.setCurrentItem(mediaPlayItem);
            else
                mediaPlayItem = playList.next();

            if (mediaPlayItem != null) {
                stopPlayback();
                currentItem = mediaPlayItem;
                // Embedded and external subtitle lists are both attached before the path is
                // opened.
                List subtitleList = mediaPlayItem.getSubtitles();
                if (subtitleList != null) {
                    for (int i = 0, e = subtitleList.size(); i < e; i++) {
                        SubtitleInfo subtitleInfo = (SubtitleInfo) subtitleList.get(i);
                        addTimedTextSource(subtitleInfo.getUrl(), subtitleInfo.getName(), subtitleInfo.getMimeType());
                    }
                }
                List<SubtitleInfo> extSubtitleInfo = mediaPlayItem.getExtSubtitles();
                if (extSubtitleInfo != null) {
                    for (int i = 0, e = extSubtitleInfo.size(); i < e; i++) {
                        SubtitleInfo subtitleInfo = extSubtitleInfo.get(i);
                        addTimedTextSource(subtitleInfo.getUrl(), subtitleInfo.getName(), subtitleInfo.getMimeType());
                    }
                }

                try {
                    setVideoPath(mediaPlayItem.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = "setVideoPath(mIsTryDecoderChange=" + decoderChanging + ") : ";
            }
        }
    }

    /**
     * Without a prepare listener the item plays directly. With one, playList must be set, since
     * the item becomes its current item before the check.
     */
    @Override
    public void playMediaPlayItem(MediaPlayerItem mediaPlayItem) {
        if (prepareListener != null) {
            playList.setCurrentItem(mediaPlayItem);
            // In the pro package, a single refusal stops playback. Otherwise refused items are
            // skipped until one is accepted, every item has been refused, or the list ends
            // without repeat.
            if (getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro")) {
                if (!prepareListener.onPrepare(this, mediaPlayItem)) {
                    if (player != null)
                        stopPlayback();
                    return;
                }
            } else {
                // Refused items are remembered so a repeating list stops after a full lap: with A,
                // B and C all refused, A comes round again, add fails and playback stops.
                HashSet<MediaPlayerItem> refusedItems = new HashSet<MediaPlayerItem>();
                while (!prepareListener.onPrepare(this, mediaPlayItem)) {
                    if (!refusedItems.add(mediaPlayItem) || (!playList.hasNext() && !playList.isMediaListRepeat())) {
                        stopPlayback();
                        return;
                    }
                    playList.next();
                    mediaPlayItem = playList.getCurrentItem();
                }

                // The list may have no current item after next().
                if (mediaPlayItem == null)
                    return;
            }
        }

        play(mediaPlayItem);
    }

    /**
     * Advances the playlist first; a null next item does nothing. In the pro package a refusal
     * returns and leaves current playback as it is, unlike playMediaPlayItem. Elsewhere refused
     * items are skipped, and running out pauses, stops and refreshes the controls.
     */
    public void playNext() {
        if (playList != null) {
            MediaPlayerItem mediaPlayItem = playList.next();
            if (mediaPlayItem != null) {
                if (prepareListener != null) {
                    if (getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro")) {
                        if (!prepareListener.onPrepare(this, mediaPlayItem)) {
                            return;
                        }
                    } else {
                        HashSet<MediaPlayerItem> refusedItems = new HashSet<MediaPlayerItem>();
                        while (!prepareListener.onPrepare(this, mediaPlayItem)) {
                            if (!refusedItems.add(mediaPlayItem) || (playList.hasNext() == false && playList.isMediaListRepeat() == false)) {
                                pause();
                                stopPlayback();
                                refreshControls();
                                return;
                            }
                            playList.next();
                            mediaPlayItem = playList.getCurrentItem();
                        }
                        if (mediaPlayItem == null)
                            return;
                    }
                }
                play(mediaPlayItem);
            }
        }
    }

    /**
     * Same walk backwards with hasPrevious and no pro-package case: refused items are skipped
     * until one is accepted, an item repeats, or the start is reached without list repeat.
     */
    public void playPrevious() {
        if (playList != null) {
            MediaPlayerItem mediaPlayItem = playList.previous();
            if (mediaPlayItem != null) {
                if (prepareListener != null) {
                    HashSet<MediaPlayerItem> refusedItems = new HashSet<MediaPlayerItem>();
                    while (!prepareListener.onPrepare(this, mediaPlayItem)) {
                        if (!refusedItems.add(mediaPlayItem) || (playList.hasPrevious() == false && playList.isMediaListRepeat() == false)) {
                            pause();
                            stopPlayback();
                            refreshControls();
                            return;
                        }
                        playList.previous();
                        mediaPlayItem = playList.getCurrentItem();
                    }
                    if (mediaPlayItem == null)
                        return;
                }

                play(mediaPlayItem);
            }
        }
    }

    /**
     * Records the new type without touching the player; it takes effect the next time initPlayer
     * runs, for example when play() reopens an item. The equality check uses the requested type
     * before the downgrade below, so requesting NPLAYER while ANDROID is forced still marks a
     * change.
     */
    public void setDecoderType(int newDecoderType) {
        if (decoderType == newDecoderType)
            return;

        if (newDecoderType == MediaPlayer.DecoderType.UPNP || newDecoderType == MediaPlayer.DecoderType.CHROMECAST) {
            albumArtView.setVisibility(View.VISIBLE);
            albumArtView.setImageResource(R.drawable.connected_normal);
        }
        else {
            // NPLAYER is downgraded to ANDROID when only the embedded player is supported. initPlayer
            // applies the same rule.
            if (newDecoderType == MediaPlayer.DecoderType.NPLAYER && nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                newDecoderType = MediaPlayer.DecoderType.ANDROID;

            albumArtView.setVisibility(View.GONE);
        }
        // With a player present, Start fires and decoderChanging waits for the next onPrepared to
        // fire End.
        if (player != null) {
            if (decoderTypeListener != null)
                decoderTypeListener.onDecoderTypeChangeStart();
            decoderChanging = true;
        }

        decoderType = newDecoderType;

    }

    @Override
    public int getDecoderType() {
        return decoderType;
    }

    public void setMediaPlayerList(MediaPlayerPlayList playList) {
        setMediaPlayerList(playList, null);
    }

    /**
     * Stores the list and plays from it. With a prepare listener, a null item means
     * playList.next(); the pro package stops on a refusal, and other packages skip refused items
     * with the same full-lap rule as playMediaPlayItem. Without a listener the item goes straight
     * to play().
     */
    public void setMediaPlayerList(MediaPlayerPlayList playList, MediaPlayerItem mediaPlayItem) {
        this.playList = playList;
        if (prepareListener != null) {
            if (mediaPlayItem == null)
                mediaPlayItem = playList.next();
            else
                playList.setCurrentItem(mediaPlayItem);

            if (mediaPlayItem == null)
                return;

            if (getContext().getPackageName().equalsIgnoreCase("com.peldavo.nplayer.pro")) {
                if (!prepareListener.onPrepare(this, mediaPlayItem)) {
                    if (player != null)
                        stopPlayback();
                    return;
                }
            } else {
                HashSet<MediaPlayerItem> refusedItems = new HashSet<MediaPlayerItem>();
                while (!prepareListener.onPrepare(this, mediaPlayItem)) {
                    if (!refusedItems.add(mediaPlayItem) || (!this.playList.hasNext() && !this.playList.isMediaListRepeat())) {
                        stopPlayback();
                        return;
                    }
                    this.playList.next();
                    mediaPlayItem = this.playList.getCurrentItem();
                }

                if (mediaPlayItem == null)
                    return;
            }
        }

        play(mediaPlayItem);
    }

    @Override
    public MediaPlayerPlayList getMediaPlayerPlayList() {
        return playList;
    }

    /**
     * No-op without a controller.
     */
    public void refreshControls() {
        if (mediaController == null)
            return;

        mediaController.updateControlls();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * MEDIA_TYPE_UNKNOWN without a player.
     */
    @Override
    public int getMediaType() {
        if (player != null)
            return player.getMediaType();
        else
            return MediaPlayer.MEDIA_TYPE_UNKNOWN;
    }

    @Override
    public int getScalingMode() {
        return scalingMode;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        userPreparedListener = listener;
    }

    public void setOnPrepareListener(OnPrepareListener listener) {
        prepareListener = listener;
    }

    public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener l) {
        userVideoSizeListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnDecoderChangeListener(OnDecoderTypeChangeListener listener) {
        decoderTypeListener = listener;
    }

    public void setOnAudioStreamChangedListener(MediaPlayer.OnAudioStreamChangedListener listener) {
        userAudioStreamListener = listener;
    }

    public void setOnVideoStreamChangedListener(MediaPlayer.OnVideoStreamChangedListener listener) {
        userVideoStreamListener = listener;
    }

    public void setOnSubtitleDownloadListener(MediaPlayer.OnSubtitleDownloadListener listener) {
        userSubtitleDownloadListener = listener;
    }

    public void setOnVideoDecoderChangedListener(MediaPlayer.OnVideoDecoderChangedListener listener) {
        userDecoderChangedListener = listener;
    }

    public void setOnShowUIListener(OnShowUIListener listener) {
        userShowUIListener = listener;
    }

    /**
     * Does nothing when not seekable; otherwise seeks and resyncs every subtitle to the requested
     * msec.
     */
    @Override
    public void seekTo(double msec, double beforeTime, double afterTime) {
        if (!seekable)
            return;

        if (player != null)
            player.seekTo(msec, beforeTime, afterTime);

        if (player != null) {
            List<Subtitle> subtitleList = player.getSubtitleList();
            if (subtitleList != null) {
                for (Subtitle subtitle : subtitleList) {
                    subtitle.sync(msec);
                }
            }
        }
    }

    @Override
    public List<Subtitle> getSubtitleList() {
        if (player != null)
            return player.getSubtitleList();
        else
            return null;
    }

    /**
     * anim=true posts the controller layout and rescale to uiHandler, so they run after this size
     * change has been handled.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        recalcLayout(true);

    }

    public ISubtitleLayout getSubtitleView() {
        return subtitleView;
    }

    /**
     * null in TextureView mode or between stopPlayback and the next setVideoPath.
     */
    public SurfaceHolder getHolder() {
        if (surfaceView == null)
            return null;

        return surfaceView.getHolder();
    }

    public View getLastFocusChildView() {
        return lastFocusedChild;
    }

    public int getStatusBarMode() {
        return statusBarMode;
    }

    /**
     * Only changes the field; flags and layout follow on the next showUI, hideUI or recalcLayout,
     * unlike setStatusBarMode.
     */
    public void setFullScreenMode(boolean fullScreen) {
        String message = "setFullScreenMode : " + fullScreen;
        if (fullScreen)
            statusBarMode = STATUS_BAR_MODE_OVERLAY;
        else
            statusBarMode = STATUS_BAR_MODE_SHOW;
    }

    /**
     * GONE adds FLAG_LAYOUT_NO_LIMITS and FLAG_FULLSCREEN; OVERLAY adds them only below API 17,
     * since from 17 showUI and hideUI set system UI flags; SHOW clears FLAG_FULLSCREEN and resets
     * the system UI flags. Every call ends by refitting the layout and showing the UI.
     */
    public void setStatusBarMode(int mode) {
        statusBarMode = mode;
        switch (statusBarMode) {
            case STATUS_BAR_MODE_GONE:
                if (getContext() instanceof Activity) {
                    ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case STATUS_BAR_MODE_OVERLAY:
                if (getContext() instanceof Activity && !isApi17OrLater()) {
                    ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case STATUS_BAR_MODE_SHOW:
                if (getContext() instanceof Activity)
                    ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (isApi17OrLater())
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                break;
        }
        recalcLayout(false);
        showUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        String message = "onWindowFocusChanged " + hasWindowFocus;
    }

    /**
     * Handles any message by hiding the UI, unless the controller says hiding is not possible or
     * an Activity window lacks focus; those cases restart the delay instead. close removes its
     * messages before dropping it.
     */
    public Handler hideUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaController != null &&
                    !mediaController.isPossibleHideUI()) {
                updateHideUITime();
                return;
            }

            if (getContext() instanceof Activity && hasWindowFocus() == false) {
                updateHideUITime();
                return;
            }
            hideUI();
        }
    };

    /**
     * Posted by updateHideUITime with the same checks, so a hide is postponed while, for example,
     * a dialog holds window focus.
     */
    public Runnable hideUIRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaController != null &&
                    !mediaController.isPossibleHideUI()) {
                updateHideUITime();
                return;
            }
            if (getContext() instanceof Activity && hasWindowFocus() == false) {
                updateHideUITime();
                return;
            }
            hideUI();
        }
    };

    @Override
    public void setMaxDrillCount(int maxDrillCount) {

    }

    @Override
    public int getMaxDrillCount() {
        return 0;
    }

    @Override
    public void setDrillMode(boolean flag) {

    }

    @Override
    public boolean isDrillMode() {
        return false;
    }

    @Override
    public void setShowDrillModeSubtitle(boolean flag) {

    }

    @Override
    public boolean isShowDrillModeSubtitle() {
        return false;
    }

    public void setOnShowLyricsListener(OnShowLyricsListener listener) {
        userShowLyricsListener = listener;
    }

    @Override
    public void setShowLyrics(boolean flag) {
        lyricsVisible = flag;
        lyricsView.setVisibility(flag ? VISIBLE : GONE);
        if (userShowLyricsListener != null)
            userShowLyricsListener.onShowLyrics(flag);
    }

    public void setOnScalingModeChangedListener(OnScalingModeChangedListener listener) {
        userScalingModeListener = listener;
    }

    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
        userSubtitleTrackListener = listener;
    }

    public void setOnSubtitleFontSizeChangedListener(OnSubtitleFontSizeChangedListener listener) {
        userSubtitleFontSizeListener = listener;
    }

    public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener) {
        userSubtitlePositionListener = listener;
    }

    public void setOnSubtitleShowChangedListener(OnSubtitleShowChangedListener listener) {
        userSubtitleShowListener = listener;
    }

    public void setOnSubtitleLongPressedListener(OnSubtitleLongPressedListener listener) {
        userSubtitleLongPressListener = listener;
    }

    public void setOnAspectRatioChagnedListener(OnAspectRatioChagnedListener listener) {
        userAspectRatioListener = listener;
    }

    public void setOnVideoMirrorChangedListener(OnVideoMirrorChangedListener listener) {
        userVideoMirrorListener = listener;
    }

    /**
     * Sets the lyrics text size as a fraction of the view width; anything above 1 resets to 0.035.
     * On a 1920 px wide view 0.035 gives 67 px. The ratio is stored so the next pinch starts from
     * it.
     */
    public void setTextSize(double ratio) {
        if (ratio > 1)
            ratio = DEFUALT_TEXT_SIZE_RATIO;

        defaultTextSizeRatio = ratio;
        lyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(ratio * getWidth()));
    }


    /**
     * baseTextSize holds the ratio when a pinch began and initialPinchDistance that pinch's first
     * distance; 0 means the next move sets both.
     */
    private static final double DEFUALT_TEXT_SIZE_RATIO = 0.035;
    public double baseTextSize;
    public double initialPinchDistance = 0;
    public double defaultTextSizeRatio = DEFUALT_TEXT_SIZE_RATIO;

    // Scales the lyrics text by the ratio of the current to the initial pinch distance.
    public static void scaleTextByPinch(VideoView view, float x1, float y1, float x2, float y2) {
        // Distance 200 px with ratio 0.035 at the first move, then 300 px, gives 0.035 * 1.5 =
        // 0.0525. Results are clamped to 0.02..1, so 50 px gives 0.00875 and is raised to 0.02.
        // The base stays fixed during a pinch, so steps do not compound.
        double pinchDistance = Math.sqrt(Math.pow(Math.abs((double) x2 - (double) x1), 2.0) + Math.pow(Math.abs((double) y2 - (double) y1), 2.0));
        if (view.initialPinchDistance == 0) {
            view.initialPinchDistance = pinchDistance;
            view.baseTextSize = view.defaultTextSizeRatio;
        }
        double textSize = view.baseTextSize * (pinchDistance / view.initialPinchDistance);
        if (textSize > 1)
            textSize = 1;
        else if (textSize < 0.02)
            textSize = 0.02;

        view.setTextSize(textSize);
    }

    /**
     * Keeps playbackRate equal to the player's rate, so onPrepared hands it to the next player.
     */
    public void handlePlayerInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE)
            playbackRate = mp.getPlaybackRate();
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
        if (player != null)
            player.setEnabledEmbeddedSubtitleFonts(enabled);
    }

    /**
     * Hiding hides the layout at once; showing waits for the next cue, since onTimedText shows it.
     * removeTimedTextSource also clears layers only while this is on.
     */
    @Override
    public void setShowSubtitle(boolean flag, boolean byUser) {
        subtitleVisible = flag;
        if (subtitleVisible == false)
            subtitleView.setVisibility(GONE);

        if (userSubtitleShowListener != null)
            userSubtitleShowListener.onShowSubtitle(flag, byUser);
    }

    public void setMultiWindowMode(boolean multiWindowMode) {
        this.multiWindowMode = multiWindowMode;
    }

    /**
     * Applies only to a SurfaceView from API 17; it has to be repeated per item, since
     * stopPlayback drops the SurfaceView and setVideoPath makes a new one.
     */
    public void setSecure(boolean secure) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            if (surfaceView != null)
                surfaceView.setSecure(secure);
    }

    /**
     * Added on top of the container's current children; setVideoPath always inserts the video view
     * at index 0, so it stays below the watermark.
     */
    public void setWaterMarkView(WaterMarkView waterMarkView) {
        surfaceContainer.addView(waterMarkView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Applies to the current layout only; a layout built by setSubtitleLayoutType starts without
     * it.
     */
    public void setSubtitleTypeface(Typeface typeface, int style) {
        subtitleView.setTypeface(typeface, style);
    }

    @Override
    public void suspendPause() {
        // Decoder types UPNP and CHROMECAST keep playing through suspend.
        if (getDecoderType() == MediaPlayer.DecoderType.UPNP)
            return;
        if (getDecoderType() == MediaPlayer.DecoderType.CHROMECAST)
            return;

        pause();
    }

    /**
     * start() may reload the current playlist item when there is no player.
     */
    @Override
    public void suspendResume() {
        if (getDecoderType() == MediaPlayer.DecoderType.UPNP)
            return;
        if (getDecoderType() == MediaPlayer.DecoderType.CHROMECAST)
            return;

        start();
    }

    @Override
    public boolean useSurfaceView() {
        return surfaceViewMode;
    }

    /**
     * surfaceViewMode is set before initViews runs.
     */
    public VideoView(Context context, boolean surfaceViewMode) {
        super(context);

        this.surfaceViewMode = surfaceViewMode;
        initViews();
    }

    /**
     * Keeps the field default, so video uses a SurfaceView.
     */
    public VideoView(Context context) {
        super(context);

        initViews();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The XML attribute defaults to false, so an inflated view without it uses a TextureView
        // from API 14.
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.VideoView);
        surfaceViewMode = styleAttrs.getBoolean(R.styleable.VideoView_useSurfaceView, false);
        styleAttrs.recycle();

        initViews();
    }
}
