/*
 * Turns touches on the video into player actions with brief overlay feedback. In onTouchEvent,
 * ACTION_DOWN records touchStart and seekStartPosition. The first move past 50 pixels fixes the
 * drag as horizontal or as a left- or right-half vertical drag and snapshots volume, rate and
 * brightness. Later moves go to onHorizontalGesture or onVerticalGesture, which act by configured
 * mode numbers. Taps and long presses run commands through executeGestureCommand, and pinches zoom
 * through applyScale. All feedback shares one BookMark overlay that overlayHandler removes 500 ms
 * after its last update. Timers repeat seek and brightness steps, and the settings popups are
 * opened and closed here.
 */
package com.peldavo.nplayer.media.widget;

import app.util.TwoFingerGestureDetector;
import app.settings.PlayerSettings;
import app.player.overlay.gesture.display.BookMark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.widget.setting.DecoderSettingView;
import com.peldavo.nplayer.widget.setting.DrillModeSettingView;
import com.peldavo.nplayer.widget.setting.PlaySettingView;
import com.peldavo.nplayer.widget.setting.PlayerSettingView;
import com.peldavo.nplayer.widget.setting.RateSettingView;
import com.peldavo.nplayer.widget.setting.RepeatSettingView;
import com.peldavo.nplayer.widget.setting.ScreenSettingView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

public class NPlayerVideoViewV2 extends VideoViewV2 {

    public ComponentName remoteControlName;

    public AudioManager audioManager;
    /**
     * Highest STREAM_MUSIC index, or 1 when isVolumeFixed() is true. Volume drags divide
     * savedVolume by it to get a 0–1 fraction; for example, index 6 of 15 gives 0.4.
     */
    public int maxVolume;
    /**
     * Applied to each BookMark when it is created, so setDisplayTextColor affects only overlays
     * created after the current one is removed.
     */
    public int textColor;
    /**
     * Handed to each settings popup when it is built. setThemeColor stores a darkened copy, which
     * only popups built afterwards pick up.
     */
    public int themeColor;
    /**
     * The four icon ids are passed to the BookMark on every show call, so their setters take
     * effect on the next overlay update.
     */
    public int volumeIconRes = R.drawable.gesture_speaker;
    public int brightnessIconRes = R.drawable.gesture_bright;
    public int forwardIconRes = R.drawable.gesture_right;
    public int backwardIconRes = R.drawable.gesture_left;
    /**
     * Built with a PinchZoomListener in initGestureSettings. onTouchEvent feeds it only when
     * zoomEnabled is set and the media type is video.
     */
    public ScaleGestureDetector scaleDetector;
    /**
     * Unzoomed video size from the last resizeVideoView call. applyScale multiplies both values by
     * the zoom factor to size videoContainer.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * rightSide, panning and leftSide are false from ACTION_DOWN until the first move passes 50
     * pixels. Then panning marks a horizontal drag, and exactly one side flag is set from the
     * start x, even for a pan. While any of them is set, PinchZoomListener ignores scaling.
     */
    public boolean rightSide = false;
    /**
     * Drag origin: the down point, the two-finger midpoint, or, in pan mode, the previous move
     * point. endSeekGesture and resetTouchState null it, and moves are ignored while it is null.
     */
    public PointF touchStart = null;
    public boolean panning = false;
    public boolean leftSide = false;
    /**
     * Position in ms at ACTION_DOWN. Seek drags add the drag offset to it, so moving the finger
     * back to its start point targets this position again.
     */
    public double seekStartPosition;
    /**
     * Screen brightness on a 0–255 scale, captured when the drag direction is fixed. Brightness
     * drags add their fraction to savedBrightness / 255.
     */
    public int savedBrightness;
    /**
     * True from ACTION_DOWN until a move reaches 50 pixels on its larger axis. While it is true,
     * the snapshots and side flags have not been taken yet.
     */
    public boolean gesturePending = false;
    /**
     * STREAM_MUSIC index captured when the drag direction is fixed; volume drags add to this base.
     */
    public double savedVolume;
    /**
     * Playback rate captured with the other snapshots, so rate drags offset from it rather than
     * from the live rate.
     */
    public double savedRate;
    /**
     * seekTimer and seekHandler are both non-null while continuous seek runs. startContinuousSeek
     * treats a non-null seekTimer as already running.
     */
    public Timer seekTimer;
    public Handler seekHandler;
    /**
     * Set when a seek drag pauses playback with suspendPause, so that ACTION_UP or ACTION_CANCEL
     * calls suspendResume. It is cleared on each ACTION_DOWN.
     */
    public boolean wasPlaying = false;
    /**
     * Non-null while the repeating task from beginBrightness runs; endBrightness cancels it and
     * clears the field.
     */
    public Timer brightnessTimer;
    /**
     * Current zoom factor. Pinches keep it between 0.1 and 3.0, and toggleScreen and double-tap
     * mode 5 put it back to 1.
     */
    public float zoomScale = 1f;

    /**
     * onScale also stops zooming while this is 4. ACTION_UP and ACTION_POINTER_UP reset it to 0
     * unless no origin is tracked, which ends move handling until the next ACTION_DOWN.
     */
    public int gestureState = 0; // 0: none, 1: one finger, 2: two fingers, 3: pinch zoom

    /**
     * Each popup field holds the open popup or null. The show methods dismiss and replace it, and
     * hideAllSettingView dismisses and clears all seven.
     */
    public PlayerSettingView playerSettingView;
    public DecoderSettingView decoderSettingView;
    public PlaySettingView playSettingView;
    public RepeatSettingView repeatSettingView;
    public ScreenSettingView screenSettingView;
    public RateSettingView rateSettingView;
    public DrillModeSettingView drillModeSettingView;  // 구간반복 설정 뷰


    /**
     * Zoom starts only once the pinch has grown or shrunk by more than 10%, and the scale factors
     * before that point are discarded. Example: three events of 1.04 give pinchScale 1.0816 and
     * then 1.1249. Only the third passes the threshold, sets gestureState to 3 and multiplies
     * zoomScale by 1.04.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * zoomScale as it was at onScaleBegin; zoomAnimator steps from this value.
         */
        public float startZoom;
        /**
         * Product of the scale factors since onScaleBegin, used only for the 10% start threshold.
         */
        public float pinchScale = 1f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A drag already classified as a pan or side drag keeps priority, so a second finger
            // cannot also zoom it.
            if (panning || rightSide || leftSide) {
                return true;
            }

            if (gestureState == 4) {
                return true;
            }

            if (gestureState != 3) {
                pinchScale *= detector.getScaleFactor();

                // zooming starts only after the pinch passes the threshold
                if (!(Math.abs(1f - pinchScale) > 0.1f)) {
                    return true;
                }
                gestureState = 3;
            }

            String message = "onScale start : " + (Math.abs(zoomScale - startZoom) < 0.01f);
            // Example: 2.9 × 1.1 = 3.19 is clamped to 3.0, and 0.12 × 0.5 = 0.06 becomes 0.1.
            zoomScale *= detector.getScaleFactor();
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 3.0f));
            // applyScale writes the value back into zoomScale and resizes the container;
            // showZoomText refreshes the overlay.
            applyScale(zoomScale);
            showZoomText(zoomScale);

            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Reset for each pinch, so the threshold counts from this pinch's start rather than
            // the previous one.
            pinchScale = 1f;
            startZoom = zoomScale;
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        /**
         * Each run moves startZoom 0.01 toward zoomScale. While the two differ by more than 0.01,
         * it applies the stepped value and re-posts itself on this view; applyScale also writes
         * that value into zoomScale. Otherwise it sets startZoom to zoomScale.
         */
        public Runnable zoomAnimator = new Runnable() {
            @Override
            public void run() {
                String message = "onScale - " + startZoom + " / " + zoomScale + " " + Math.abs(zoomScale - startZoom);
                startZoom = startZoom > zoomScale ? startZoom - 0.01f : startZoom + 0.01f;
                if (Math.abs(zoomScale - startZoom) > 0.01f) {
                    applyScale(startZoom);
                    String stepMessage = "onScale :" + startZoom + " / " + zoomScale;
                    showZoomText(startZoom);
                    post(zoomAnimator);
                } else {
                    startZoom = zoomScale;
                }
            }
        };
    }

    /**
     * Loaded from SettingManager in initGestureSettings and persisted by setZoomInOutEnable. When
     * false, pinches never reach scaleDetector.
     */
    public boolean zoomEnabled = true;

    /**
     * Receives every event before the lock check in onTouchEvent. Its tap callbacks run the
     * two-finger tap modes read from SettingManager.
     */
    public TwoFingerGestureDetector gestureDetector2;

    /**
     * Midpoint of the two fingers at ACTION_POINTER_DOWN; it also becomes touchStart.
     */
    public PointF twoFingerCenter = null;
    /**
     * The tap and long-press modes are reread from SettingManager on each event and use the
     * command numbers of executeGestureCommand.
     */
    public int singleTapMode = 1;
    public int doubleTapMode = 3;
    public int longPressMode = 4;
    /**
     * The drag modes are loaded once in initGestureSettings. Their numbers follow the cases of
     * onHorizontalGesture and onVerticalGesture, not those of executeGestureCommand.
     */
    public int leftVerticalMode = 1;
    public int rightVerticalMode = 2;
    public int horizontalMode = 3;
    public int twoFingerLeftVerticalMode = 9;
    public int twoFingerRightVerticalMode = 9;
    public int twoFingerHorizontalMode = 9;
    /**
     * Declared with NPlayerVideoView's listener type. It gets first refusal of each command while
     * a controller exists and is unlocked.
     */
    public NPlayerVideoView.OnGestureCommandListener gestureCommandListener;

    /**
     * Single overlay shared by all feedback methods. It is created and added on first use, then
     * removed and nulled by overlayHandler.
     */
    public BookMark bookMark;

    /**
     * Set while a horizontal seek drag has started a controller preview, and also by vertical seek
     * drags. endSeekGesture and resetTouchState clear it.
     */
    public boolean previewing = false; // 탐색 미리보기 상태

    public interface OnSeekChangeListener {

        public void onSeekEndTouch(NPlayerVideoView vvv);
        public void onSeekStartTouch(NPlayerVideoView vvv);
    }

    /**
     * Same shape as NPlayerVideoView.OnGestureCommandListener, which is the type that
     * gestureCommandListener and its setter use.
     */
    public interface OnGestureCommandListener {
        public boolean onGestureCommand(int gesturType);
    }

    /**
     * Runs from both constructors and must complete before touch handling, which uses
     * scaleDetector, audioManager and gestureDetector2. Drag modes, zoom enable and subtitle size
     * are read from SettingManager only here, so this view does not see later changes to those
     * settings unless these fields are updated.
     */
    private void initGestureSettings() {
        // theme color
        themeColor = ResourcesCompat.getColor(getResources(), R.color.default_theme_color, null);

        // Zoom In/Out enabling
        zoomEnabled = SettingManager.getVideoScalable(getContext()) == 1;

        // mode
        horizontalMode = SettingManager.getScreenHorizontalDragMode(getContext());
        leftVerticalMode = SettingManager.getScreenLeftVerticalDrag(getContext());
        rightVerticalMode = SettingManager.getScreenRightVerticalDrag(getContext());
        twoFingerHorizontalMode = SettingManager.getTwoFingerScreenHorizontalDragMode(getContext());
        twoFingerLeftVerticalMode = SettingManager.getTwoFingerScreenLeftVerticalDrag(getContext());
        twoFingerRightVerticalMode = SettingManager.getTwoFingerScreenRightVerticalDrag(getContext());

        // pinch zoom
        scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener());

        // Audio Device
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        remoteControlName = new ComponentName(getContext().getPackageName(), NPlayerVideoView.RemoteControlReceiver.class.getName());

        // With fixed device volume, the stream level cannot be changed. Setting maxVolume to 1
        // makes the volume math work on a 0–1 fraction and the overlay show a percentage.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (isVolumeFixed())    maxVolume = 1;

        textColor = getContext().getResources().getColor(R.color.menu_text_color);
        getSubtitleView().setTextSize(SettingManager.getSubtitleFontSize(getContext()));
        getSubtitleView().setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {
            @Override
            public void onLongPress(MotionEvent evt) {
            }
        });

        // Two-finger taps look up their mode on every tap and run it with the tap's x. The
        // position-dependent commands 6 and 7 therefore use where the tap landed.
        gestureDetector2 = new TwoFingerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int gestureType = SettingManager.getTwoFingerSingleTapMode(getContext());
                NPlayerVideoViewV2.this.executeGestureCommand(gestureType, e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int gestureType = SettingManager.getTwoFingerDoubleTapMode(getContext());
                NPlayerVideoViewV2.this.executeGestureCommand(gestureType, e.getX());
                return true;
            }
        });
    }

    public NPlayerVideoViewV2(Context context) {
        super(context);
        initGestureSettings();
    }

    public NPlayerVideoViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureSettings();
    }

    /**
     * Static bridge that BrightnessUpdate uses to show the overlay; value is a percentage.
     */
    public static void callShowBrightness(NPlayerVideoViewV2 view, float value) {
        view.showBrightness(value);
    }

    /**
     * y is dropped, because executeGestureCommand splits the screen by x only.
     */
    public static void callGestureCommand(NPlayerVideoViewV2 view, int gestureCommand, float x, float y) {
        view.executeGestureCommand(gestureCommand, x);
    }

    /**
     * Only single-pointer long presses act. The press is swallowed when longPressDrillPending and
     * isDrillMode() hold but isShowDrillModeSubtitle() is false.
     */
    @Override
    public void onLongPress(MotionEvent evt) {
        super.onLongPress(evt);
        if (evt.getPointerCount() != 1)
            return;

        isDrillMode();
        isShowDrillModeSubtitle();

        // 구간반복 설정 중이면 길게 눌러도 동작하지 않음
        if (this.longPressDrillPending && this.isDrillMode())
        {
            if ( this.isShowDrillModeSubtitle() == false ) {    // 설정 중일 때만 블록
                return;
            }
        }

        // Reread on every press, so a changed setting applies without rebuilding the view.
        longPressMode = SettingManager.getLongPressMode(getContext());
        executeGestureCommand(longPressMode, evt.getX());
    }

    /**
     * The listener runs first only when a controller is present and unlocked; if it returns true,
     * the built-in handling is skipped. Command 5 and any unlisted number do nothing here, because
     * onDoubleTap handles 5 itself before calling in.
     */
    public final void executeGestureCommand(int gestureCommand, float touchX) {
        // notified gesture command
        if (gestureCommandListener != null
                && getMediaController() != null
                && getMediaController().isLockUI() == false
                    && gestureCommandListener.onGestureCommand(gestureCommand)) {
                return;
        }

        // basic gesture handling
        switch (gestureCommand) {
            case 1: // toggle menu
                if (getMediaController() != null) {
                    if (getMediaController().getVisibility() == View.VISIBLE) {
                        hideUI();
                    } else {
                        showUI();
                    }
                }
                break;
            case 2: // toggle play
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                break;
            case 3: // toggle fullscreen
                if (getMediaController() != null && getMediaController().isLockUI() == false) {
                    toggleScreen();
                }
                break;
            case 4: // lock control
                if (getMediaController() != null) {
                    if (getMediaController().isLockUI() == false) {
                        getMediaController().lockUI();
                    }
                    showUI();
                }
                break;
            case 6: // 좌측 탭 되감기, 우측 탭 빨리가기, 가운데 탭 재생 토글
                // Integer division splits the width into thirds. Example: width 1000 gives 1000 /
                // 3 * 2 = 666 and 333, so x 700 seeks forward, x 200 seeks back and x 500 toggles
                // playback.
                if (touchX > getWidth() / 3 * 2)
                    doForward();
                else if (touchX < getWidth() / 3 * 1)
                    doBackward();
                else {
                    if (isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                }
                break;
            case 7: // 우측 탭 다음 재생, 좌측 탭 이전 재생
                // The right half plays the next file, and the left half, including the exact
                // middle, plays the previous one.
                if (touchX > getWidth() / 2)
                    playNextFile();
                else
                    playPrevFile();
                break;
            case 8: // reset playback speed
                setPlaybackRate(1.0);
                break;
            default:
                break;
        }
    }

    /**
     * The container's left and top margins are the video's offset inside this view, which panning
     * uses as its starting point.
     */
    private Point getPos() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoContainer.getLayoutParams();
        return new Point(params.leftMargin, params.topMargin);
    }

    // removes the overlay after a short delay
    public Handler overlayHandler = new Handler() {
        // Any message removes the shared overlay. Each feedback method cancels message 0 and
        // resends it with a 500 ms delay, so the overlay stays while updates keep arriving and
        // disappears 500 ms after the last one. The Handler binds to the looper of the thread that
        // built the view, so work posted here from Timer threads runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            if (bookMark != null) {
                removeView(bookMark);
                bookMark = null;
            }
        }
    };

    /**
     * infront is forwarded to BookMark.showSeek along with both icons; callers pass true for moves
     * toward an earlier position.
     */
    public final void showSeekText(String s, boolean infront) {
        if (bookMark == null) {
            bookMark = new BookMark(getContext());
            bookMark.setOverlayTextColor(textColor);
            addView(bookMark);
        }

        overlayHandler.removeMessages(0);
        bookMark.showSeek(s, infront, backwardIconRes, forwardIconRes);
        overlayHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * value is a percentage from 0 to 100.
     */
    public final void showBrightness(float value) {

        if (bookMark == null) {
            bookMark = new BookMark(getContext());
            bookMark.setOverlayTextColor(textColor);
            addView(bookMark);
        }

        overlayHandler.removeMessages(0);
        bookMark.showBrightness(value, brightnessIconRes);
        overlayHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Shows an absolute stream level against maxVolume; used when device volume is adjustable.
     */
    public void showVolumeText(int volume, int maxVolume) {
        if (bookMark == null) {
            bookMark = new BookMark(getContext());
            bookMark.setOverlayTextColor(textColor);
            addView(bookMark);
        }

        overlayHandler.removeMessages(0);
        bookMark.showVolume(volume, maxVolume, volumeIconRes);
        overlayHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Shows a percentage; used when isVolumeFixed() is true.
     */
    public void showVolumeText(double volume) {
        if (bookMark == null) {
            bookMark = new BookMark(getContext());
            bookMark.setOverlayTextColor(textColor);
            addView(bookMark);
        }

        overlayHandler.removeMessages(0);
        bookMark.showVolumePercent(volume, volumeIconRes);
        overlayHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Receives the raw zoom factor, for example 1.5.
     */
    public final void showZoomText(float scale) {

        if (bookMark == null) {
            bookMark = new BookMark(getContext());
            bookMark.setOverlayTextColor(textColor);
            addView(bookMark);
        }

        overlayHandler.removeMessages(0);
        bookMark.showZoom(scale);
        overlayHandler.sendEmptyMessageDelayed(0, 500);
    }

    public void showPlaybackRateText(double playbackRate) {
        if (bookMark == null) {
            bookMark = new BookMark(getContext());
            bookMark.setOverlayTextColor(textColor);
            addView(bookMark);

        }

        overlayHandler.removeMessages(0);
        bookMark.showPlaybackRate(playbackRate);
        overlayHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) is 5.
     */
    public double getDistance(PointF p1, PointF p2) {
        double w = Math.pow(Math.abs(p2.x - p1.x), 2);
        double h = Math.pow(Math.abs(p2.y - p1.y), 2);
        return  Math.sqrt(w + h);
    }

    /**
     * Resizes videoContainer and the surface to the base video size times scale, and stores scale
     * in zoomScale. Away from 1.0, an axis larger than the view keeps the container's old center,
     * clamped so no gap shows, and a smaller axis is centered. At 1.0, placement is left to
     * recalcLayout(false). Below API 11, only zoomScale changes.
     */
    public void applyScale(float scale) {
        zoomScale = scale;
        String scaleMessage = "applyScale : " + scale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoContainer.getLayoutParams();
            // Do nothing if scale is not changed
            if (params.height == (int)(videoHeight * scale) && params.width == (int)(videoWidth * scale))
                return;

            // The center is computed from the old size before it changes, so zooming stays
            // anchored at the current center.
            int centerX = params.leftMargin + params.width / 2;
            int centerY = params.topMargin + params.height / 2;

            // Example: a 1280×720 base at scale 1.5 gives 1920×1080.
            params.height = (int)(videoHeight * scale);
            params.width = (int)(videoWidth * scale);

            // Back at 1.0, recalcLayout restores the normal layout instead of the margin math
            // below.
            if (scale == 1.0f) {
                if (surfaceView != null) {
                    surfaceView.getLayoutParams().width = params.width;
                    surfaceView.getLayoutParams().height = params.height;
                    surfaceView.requestLayout();
                }
                videoContainer.requestLayout();
                recalcLayout(false);

                return;
            }

            // Wider than the view: recenter on the old center, then clamp the left margin into
            // [width − params.width, 0]. Example: view 1000, container 1500 and old center 500
            // give −250, which is inside [−500, 0], so it stays.
            if (getWidth() < params.width) {
                params.leftMargin = centerX - params.width / 2;
                if (params.leftMargin < getWidth() - params.width) {
                    params.leftMargin = (getWidth() - params.width);
                } else {
                    if (params.leftMargin > 0)
                        params.leftMargin = 0;
                }
            } else {
                // A container narrower than the view is centered; at equal width, a negative
                // margin is raised to 0.
                if (getWidth() > params.width) {
                    // Move Center if smaller than video size
                    params.leftMargin = (getWidth() - params.width) / 2;
                } else if (params.leftMargin < getWidth() - params.width) {
                    // Move right only of right bound
                    params.leftMargin = getWidth() - params.width;
                }

            }

            // The same rules as for the width apply vertically.
            if (getHeight() < params.height) {
                params.topMargin = centerY - params.height / 2;
                if (params.topMargin < getHeight() - params.height) {
                    params.topMargin = (getHeight() - params.height);
                } else {
                    if (params.topMargin > 0)
                        params.topMargin = 0;
                }
            } else {
                if (getHeight() > params.height) {
                    // Move Center if smaller than video size
                    params.topMargin = (getHeight() - params.height) / 2;
                } else if (params.topMargin < getHeight() - params.height) {
                    // Move bottom only of bottom bound
                    params.topMargin = getHeight() - params.height;
                }
            }

            // The surface gets the same size, so the rendered picture scales with the container.
            if (surfaceView != null) {
                surfaceView.getLayoutParams().width = params.width;
                surfaceView.getLayoutParams().height = params.height;
                surfaceView.requestLayout();
            }
            videoContainer.requestLayout();

            String message = String.format("applyScale size : %d %d %d %d", getWidth(), getHeight(), params.width, params.height);
            message = String.format("applyScale margin : %d %d %d %d", params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        }
    }

    /**
     * Places the container at the requested margins, clamped per axis: an axis larger than the
     * view may not leave a gap at either edge, and a smaller one is centered. Example: view 1000
     * wide and container 1500; a request of 100 becomes 0, and −700 becomes −500.
     */
    public final void setVideoPosition(int leftMargin, int topMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoContainer.getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;

        if (params.leftMargin > 0 && getWidth() < params.width) {
            // Move left only of left bound
            params.leftMargin = 0;
        } else if (getWidth() > params.width) {
            // Move Center if smaller than video size
            params.leftMargin = (getWidth() - params.width) / 2;
        } else if (params.leftMargin < getWidth() - params.width) {
            // Move right only of right bound
            params.leftMargin = getWidth() - params.width;
        }

        if (params.topMargin > 0 && getHeight() < params.height) {
            // Move top only of top bound
            params.topMargin = 0;
        } else if (getHeight() > params.height) {
            // Move Center if smaller than video size
            params.topMargin = (getHeight() - params.height) / 2;
        } else if (params.topMargin < getHeight() - params.height) {
            // Move bottom only of bottom bound
            params.topMargin = getHeight() - params.height;
        }
        // The right and bottom margins take whatever remains, so all four margins agree with the
        // placement; for example, 1000 − (−250 + 1500) = −250.
        params.rightMargin = getWidth() - (params.leftMargin + params.width);
        params.bottomMargin = getHeight() - (params.topMargin + params.height);

        if (surfaceView != null) {
            surfaceView.getLayoutParams().width = params.width;
            surfaceView.getLayoutParams().height = params.height;
            surfaceView.requestLayout();
        }
        videoContainer.requestLayout();
    }

    /**
     * Records the unzoomed size, then reapplies the current zoom in a posted runnable. The zoom is
     * therefore laid out again on the new base size after this call has returned.
     */
    @Override
    public void resizeVideoView(int width, int height, boolean animated) {
        super.resizeVideoView(width, height, animated);
        videoHeight = height;
        videoWidth = width;

        if ( overlayHandler != null ) {
            overlayHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyScale(zoomScale);
                }
            });
        }
    }

    /**
     * Jumps ahead by the fast-forward setting in seconds. A target past the end lands 5 s before
     * the end instead and is then floored at 0. Example: duration 60000, position 58000 and a 10 s
     * step give 68000, which is past the end, so the target is 55000.
     */
    @Override
    public void doForward() {
        double fastForward = PlayerSettings.getInstance(getContext()).getFastForward() * 1000f;
        double currentPosition = getCurrentPosition();
        double targetPosition = currentPosition + fastForward;
        if (targetPosition > getDuration()) {
            // 영상 끝을 넘어가면 5초 전으로
            targetPosition = getDuration() - 5000;
        }
        if (targetPosition < 0)
            targetPosition = 0;
        // Seeks to whole milliseconds.
        double seekPosition = (int)targetPosition;
        seekTo(seekPosition);

        // The text shows the jump and the target time. The overlay appears only when
        // Util.is_gtv_device_type_tv reports true.
        String message = String.format("%s\n[%s]", Util.timeToString(targetPosition - currentPosition), Util.timeToString(targetPosition));
        if ( Util.is_gtv_device_type_tv(getContext()) ) {
            showSeekText(message, false);
        }

        // The controller's displayed time is set to the target directly.
        if (getMediaController() != null)
            getMediaController().setCurrentTime(seekPosition);
    }

    /**
     * Jumps back by the fast-backward setting, floored at 0; for example, position 3000 with a 10
     * s step seeks to 0. The overlay flag is true, so it shows the backward icon.
     */
    @Override
    public void doBackward() {
        double fastBackward = PlayerSettings.getInstance(getContext()).getFastBackward() * 1000f; // seconds
        double currentPosition = getCurrentPosition();
        double targetPosition = currentPosition - fastBackward;
        if (targetPosition < 0)
            targetPosition = 0;
        double seekPosition = (int)targetPosition;
        seekTo(seekPosition);

        String message = String.format("%s\n[%s]", Util.timeToString(targetPosition - currentPosition), Util.timeToString(targetPosition));
        if ( Util.is_gtv_device_type_tv(getContext()) ) {
            showSeekText(message, true);
        }

        if (getMediaController() != null)
            getMediaController().setCurrentTime(seekPosition);
    }

    public void resetTouchState() {
        // getContext() must be an Activity, or the cast below throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)(getContext())).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        touchStart = null;
        previewing = false;
    }

    /**
     * For seek modes 3 and 4 of the horizontal mode matching the finger count, it ends the
     * controller preview and refreshes the toast. It then clears touchStart and previewing, which
     * is all it does in other modes.
     */
    public void endSeekGesture(boolean twoFinger) {
        int gestureType = twoFinger ? twoFingerHorizontalMode : horizontalMode;
        if (gestureType == 3 || gestureType == 4) {

            if (getDuration() <= 0)
                return;

            // Commit preview seek
            if (getMediaController() != null)
                getMediaController().endPreview();
            previewing = false;

            if (this.toastView != null) {
                // Removing first leaves at most one pending 4096 message, and one is then sent for
                // immediate handling.
                this.toastHandler.removeMessages(4096);
                this.toastHandler.sendEmptyMessage(4096);
            }
        }

        touchStart = null;
        previewing = false;
    }

    // 가로 드래그 제스처
    public void onHorizontalGesture(PointF touchEnd, boolean twoFingerGesture) {
        // Runs on each move of a horizontal drag with the current point; touchStart is the drag
        // origin except in pan mode. Modes that return keep gestureState, so further moves keep
        // arriving. Modes 5 to 8 break instead, and the reset at the end stops the drag.
        int gestureType = twoFingerGesture ? twoFingerHorizontalMode : horizontalMode;
        switch (gestureType) {
            case 1: // brightness
                {
                    // The fraction of the width dragged is added to the saved level and clamped.
                    // Example: width 1000, drag +250 and saved 128 give 0.25 + 0.502 = 0.752,
                    // written as 191 and shown as 75.2%.
                    float f = (touchEnd.x - touchStart.x) / getWidth();
                    f = f + (savedBrightness / 255.0f);
                    if (f > 1.0f) f = 1.0f;
                    if (f < 0.0f) f = 0.0f;
                    float newBrightness = 255f * f;
                    // A level of 0 is written as 1, while the overlay still shows 0%.
                    if (newBrightness == 0f) newBrightness = 1f;
                    Util.setScreenBrightness(getContext(), (int)newBrightness);
                    PlayerSettings.getInstance(getContext()).setBrightness((int) newBrightness);
                    showBrightness(100 * f);
                    return;
                }
            case 2: // volume
                {
                    // The offset is start − end, so dragging left raises the volume. Example:
                    // maxVolume 15, saved 6 and a 200 px leftward drag on a 1000 px view give 0.2
                    // + 0.4 = 0.6, which is index 9.
                    double f = (touchStart.x - touchEnd.x) / getWidth();
                    f = f + (savedVolume / maxVolume);
                    if (f < 0)
                        f = 0;
                    if (f > 1.0) f = 1.0;
                    double newVolume = maxVolume * f;

                    // The system volume UI is requested only while a wired headset or Bluetooth
                    // A2DP is active.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            (int) newVolume,
                            audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);

                    double percent = f * 100.0;
                    // The 0–1 fraction is also handed to the inherited setStreamVolume.
                    setStreamVolume(f);
                    if (isVolumeFixed()) {
                        showVolumeText(percent);
                    } else {
                        showVolumeText((int) newVolume, maxVolume);
                    }
                    return;
                }
            case 3: // seek
            case 4: // seek, reversed direction
                {
                    // No seeking happens for a non-positive duration or unseekable media.
                    if (getDuration() <= 0)
                        return;

                    if (!isSeekable())
                        return;

                    // Playback is suspended while scrubbing, and wasPlaying lets ACTION_UP or
                    // ACTION_CANCEL resume it.
                    if (isPlaying()) {
                        suspendPause();
                        wasPlaying = true;
                    }

                    // The controller preview begins once per drag; previewing stays false when
                    // there is no controller.
                    if (previewing == false) {
                        String message = "isCellular : " + Util.isCellular(getContext());
                        message = "isWifi : " + Util.isWifi(getContext());

                        if (getMediaController() != null) {
                            // Start preview seek
                            getMediaController().beginPreview();
                            previewing = true;
                        }
                    }

                    // Calculate distance from start
                    double pixelsPerSecond = (double)getWidth() / Math.min(180.0, getDuration() / 1000.0);
                    // The full width maps to 180 s, or to the whole duration if that is shorter.
                    // Example: width 1800 and duration 600 s give 10 px/s, so a 300 px drag is 30
                    // s; with a 60 s video, the scale is 30 px/s.
                    double seconds;
                    // Mode 4 reverses the direction.
                    if (gestureType == 3) {
                        seconds = (touchEnd.x - touchStart.x) / pixelsPerSecond;
                    }
                    else {
                        seconds = (touchStart.x - touchEnd.x) / pixelsPerSecond;
                    }
                    // Offsets from seekStartPosition rather than the live position, so each move
                    // recomputes an absolute target.
                    double targetPosition = seekStartPosition + seconds * 1000.0;

                    if (targetPosition > getDuration())
                        targetPosition = getDuration();
                    if (targetPosition < 0)
                        targetPosition = 0;
                    String text = "";

                    String format = "%s (%s)";
                    text = String.format(format, Util.timeToString(targetPosition - seekStartPosition), Util.timeToString(targetPosition));


                    // The backward icon shows whenever the target is before the drag's starting
                    // position.
                    if (targetPosition - seekStartPosition < 0) {
                        showSeekText(text, true);
                    }
                    else {
                        showSeekText(text, false);
                    }


                    // No seekTo is issued here; only the controller's displayed time moves, until
                    // endSeekGesture calls endPreview.
                    if (getMediaController() != null)
                        getMediaController().setCurrentTime((int)targetPosition);

                    return;
                }

            case 5: // 빨리가기/되감기
            case 6: // 빨리가기/되감기, reversed direction
                {
                    if (!isSeekable())
                        return;

                    // Calculate distance from start
                    double pixelsPerSecond = (double)getWidth() / Math.min(180.0, getDuration() / 1000.0);
                    // Uses the same pixel scale as mode 3, but the drag only selects a direction.
                    // Nothing happens until the drag is worth 10 s, for example 100 px at 10 px/s.
                    double seconds = (touchEnd.x - touchStart.x) / pixelsPerSecond;
                    double targetPosition;

                    if (Math.abs(seconds) < 10)
                        return;

                    // Step sizes come from settings and are converted from seconds to ms.
                    float fs = PlayerSettings.getInstance(getContext()).getFastForward() * 1000f;
                    float bs = PlayerSettings.getInstance(getContext()).getFastBackward() * 1000f;

                    // Mode 5 steps forward on a rightward drag, and mode 6 reverses that. The step
                    // starts from the live position, not from seekStartPosition.
                    if (gestureType == 5) {
                        if (seconds > 0)
                            targetPosition = getCurrentPosition() + fs;
                        else
                            targetPosition = getCurrentPosition() - bs;
                    } else {
                        if (seconds > 0)
                            targetPosition = getCurrentPosition() - bs;
                        else
                            targetPosition = getCurrentPosition() + fs;
                    }

                    if (targetPosition > getDuration())
                        targetPosition = getDuration();
                    if (targetPosition < 0)
                        targetPosition = 0;


                    if (getMediaController() != null)
                        getMediaController().setCurrentTime((int)targetPosition);


                    // seek bounds depend on the navigation setting and the seek direction
                    double leftBound = Double.MAX_VALUE;
                    double rightBound;
                    // With navigation setting 0, the bounds follow the direction from
                    // seekStartPosition: forward gives (0, MAX), backward (MAX, 0) and no change
                    // (MAX, MAX). Any other setting passes (0, 0).
                    int navigation = SettingManager.getNavigationValue(getContext());
                    if (navigation == 0) {
                        double seekDiff = (targetPosition - seekStartPosition);
                        if (seekDiff > 0) {
                            rightBound = Double.MAX_VALUE;
                            leftBound = 0;
                        } else if (seekDiff < 0) {
                            rightBound = 0;
                        } else {
                            rightBound = leftBound;
                        }
                    } else {
                        leftBound = 0;
                        rightBound = leftBound;
                    }


                    // The inherited three-argument seekTo receives the bounds. Breaking out then
                    // resets gestureState, so one drag takes exactly one step.
                    seekTo(targetPosition, leftBound, rightBound);

                    break;
                }

            case 7: // 다음곡, 전곡 재생
                // Dragging right plays the next file; mode 8 below is the mirror image.
                if (touchStart.x - touchEnd.x < 0)
                    playNextFile();
                else
                    playPrevFile();
                break;
            case 8: // 다음곡, 전곡 재생, reversed direction
                if (touchStart.x - touchEnd.x > 0)
                    playNextFile();
                else
                    playPrevFile();
                break;
            case 9: { // panning
                // 기준점에서 계산된 새로운 X, Y를 구함
                PointF movePoint = new PointF(touchEnd.x, touchEnd.y);
                // This is the offset since the previous move point, because touchStart is moved to
                // each point at the end.
                float newX = movePoint.x - touchStart.x;
                float newY = movePoint.y - touchStart.y;

                // 중심점을 얻기위해 현재좌표를 구함
                Point vc = this.getPos();   // 마진 좌표
                float vx = vc.x;
                float vy = vc.y;

                // An axis smaller than the view is centered, and a larger one is clamped into
                // [view − container, 0]. Example: view 1000, container 1500 at −400 and a −200
                // drag give −600, clamped to −500.
                if (videoContainer.getWidth() < getWidth()) {
                    vx = (getWidth() - videoContainer.getWidth()) / 2.0f;
                } else {
                    vx += newX;
                    if (vx > 0)
                        vx = 0;

                    if (vx < getWidth() - videoContainer.getWidth())
                        vx = getWidth() - videoContainer.getWidth();
                }

                if (videoContainer.getHeight() < getHeight()) {
                    vy = (getHeight() - videoContainer.getHeight()) / 2.0f;
                } else {
                    vy += newY;
                    if (vy > 0)
                        vy = 0;

                    if (vy < getHeight() - videoContainer.getHeight())
                        vy = getHeight() - videoContainer.getHeight();
                }

                // setVideoPosition clamps again and updates the surface size.
                setVideoPosition((int)vx, (int)vy);

                // 기준점 재설정
                touchStart = movePoint;
                return;
            }

            default:
                return;
        }

        // Reached only by modes 5 to 8. With gestureState 0, ACTION_MOVE ignores the rest of this
        // drag.
        gestureState = 0;
    }

    // 세로 드래그 제스처 (왼쪽 / 오른쪽)
    public void onVerticalGesture(boolean leftSide, PointF touchEnd, boolean twoFingerGesture) {
        // A vertical drag picks its mode by side, and uses the two-finger modes when two fingers
        // are down. In the level modes, dragging up raises the value; seek mode 3 is the opposite
        // and moves later as the finger moves down.
        int gestureType = leftSide ? leftVerticalMode : rightVerticalMode;
        if (twoFingerGesture) gestureType = leftSide ? twoFingerLeftVerticalMode : twoFingerRightVerticalMode;

        switch (gestureType) {
            // Setting gestureState to 0 makes the rest of this drag ignored, so the reset happens
            // once.
            case 11: // reset playback speed
                {
                    setPlaybackRate(1.0);
                    gestureState = 0;
                }
                break;
            case 10: // playback speed
                {
                    // The full height equals 4.0× in rate. Example: savedRate 1.0 and a drag up a
                    // quarter of the height give (0.25 + 0.25) × 4 = 2.0. The result is clamped to
                    // 0.1–4.0.
                    double f1 = (touchStart.y - touchEnd.y) / getHeight();
                    double f = (savedRate / 4.0 + f1) * 4.0;
                    if (f < 0.1f) f = 0.1f;
                    if (f > 4.0f) f = 4.0f;
                    double speed = f;

                    // Rounded to one decimal with Locale.US symbols, so the text has a '.' decimal
                    // point that Float.valueOf can parse in any locale.
                    float f2x = Float.valueOf((new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))).format(speed));
                    setPlaybackRate(f2x);
                }
                break;
            case 1: // brightness
                {
                    // Same as the horizontal brightness mode, but driven by the upward distance
                    // over the height.
                    float f = (touchStart.y - touchEnd.y) / getHeight();
                    f = f + (savedBrightness / 255f);
                    if (f > 1.0f) f = 1.0f;
                    if (f < 0.0f) f = 0.0f;
                    float newBrightness = 255f * f;
                    if (newBrightness == 0f) newBrightness = 1f;
                    Util.setScreenBrightness(getContext(), (int) newBrightness);
                    PlayerSettings.getInstance(getContext()).setBrightness((int) newBrightness);
                    showBrightness(100 * f);
                }
                break;
            case 2: // volume
                {
                    // The upward fraction of the height is added to savedVolume / maxVolume and
                    // clamped to 0–1. For example, saved 6 of 15 and a drag up 20% give index 9.
                    double f1 = (double) (touchStart.y - touchEnd.y) / getHeight();
                    double f2 = savedVolume / maxVolume;
                    f1 += f2;
                    double f = f1;

                    if (f < 0) f = 0;
                    if (f > 1.0f) f = 1.0f;
                    double newVolume = maxVolume * f;

                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            (int) newVolume,
                            audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);

                    double percent = f * 100.0;
                    String message = "volumePercent : " + f + " " + percent;
                    setStreamVolume(f);
                    if (isVolumeFixed()) {
                        showVolumeText(percent);
                    } else {
                        showVolumeText((int) newVolume, maxVolume);
                    }
                }
                break;
            // Panning works as in mode 9 of onHorizontalGesture, moving touchStart to each point.
            case 9: { // panning
                // 기준점에서 계산된 새로운 X, Y를 구함
                PointF movePoint = new PointF(touchEnd.x, touchEnd.y);
                float newX = movePoint.x - touchStart.x;
                float newY = movePoint.y - touchStart.y;

                // 중심점을 얻기위해 현재좌표를 구함
                Point vc = this.getPos();   // 마진 좌표
                float vx = vc.x;
                float vy = vc.y;

                if (videoContainer.getWidth() < getWidth()) {
                    vx = (getWidth() - videoContainer.getWidth()) / 2.0f;
                } else {
                    vx += newX;
                    if (vx > 0)
                        vx = 0;

                    if (vx < getWidth() - videoContainer.getWidth())
                        vx = getWidth() - videoContainer.getWidth();
                }

                if (videoContainer.getHeight() < getHeight()) {
                    vy = (getHeight() - videoContainer.getHeight()) / 2.0f;
                } else {
                    vy += newY;
                    if (vy > 0)
                        vy = 0;

                    if (vy < getHeight() - videoContainer.getHeight())
                        vy = getHeight() - videoContainer.getHeight();
                }

                setVideoPosition((int)vx, (int)vy);

                // 기준점 재설정
                touchStart = movePoint;
            }
            break;
            // Unlike horizontal seeking, this seeks on every move and starts no controller
            // preview; only previewing is set. endSeekGesture is not reached for it, because
            // ACTION_UP and ACTION_CANCEL call it only for pans.
            case 3: // seek
            {
                if (getDuration() <= 0)
                    return;

                if (!isSeekable())
                    return;

                // wasPlaying prevents suspending a second time within the same drag.
                if (isPlaying() && wasPlaying == false) {
                    suspendPause();
                    wasPlaying = true;
                }

                if (previewing == false) {
                    previewing = true;
                }

                // Calculate distance from start
                double pixelsPerSecond = (double)getHeight() / Math.min(180.0, getDuration() / 1000.0);
                // The height maps to 180 s or the whole duration, and moving down seeks later.
                double seconds = (touchEnd.y - touchStart.y) / pixelsPerSecond;
                double targetPosition = seekStartPosition + seconds * 1000.0;

                if (targetPosition > getDuration())
                    targetPosition = getDuration();
                if (targetPosition < 0)
                    targetPosition = 0;

                seekTo(targetPosition);

                String text = "";

                String format = "%s\n[%s]";
                text = String.format(format, Util.timeToString(targetPosition - seekStartPosition), Util.timeToString(targetPosition));

                if (targetPosition - seekStartPosition < 0) {
                    showSeekText(text, true);
                }
                else {
                    showSeekText(text, false);
                }

                if (getMediaController() != null)
                    getMediaController().setCurrentTime((int)targetPosition);

                return;
            }
            default:
                break;
        }
    }

    /**
     * AudioManager.isVolumeFixed exists from API 21, so older devices are treated as adjustable.
     */
    public final boolean isVolumeFixed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioManager.isVolumeFixed();
    }

    @Override
    public boolean onDoubleTap(MotionEvent evt) {
        super.onDoubleTap(evt);
        // When locked, a double tap does nothing beyond super. Mode 5 resets a zoomed video to 1.0
        // and stops there. At 1.0 it reaches executeGestureCommand, which has no case 5.
        if (getMediaController() != null && getMediaController().isLockUI() == false) {
            doubleTapMode = SettingManager.getDoubleTapMode(getContext());
            // mode 5 resets the zoom first when the video is zoomed
            if (doubleTapMode == 5 && zoomScale != 1f) {
                zoomScale = 1f;
                showZoomText(1f);
                applyScale(zoomScale);
                return true;
            }
            executeGestureCommand(doubleTapMode, evt.getX());
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent evt) {
        return super.onDown(evt);
    }

    /**
     * There is no lock check here; executeGestureCommand itself keeps the listener and the
     * fullscreen toggle out while locked.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent evt) {
        super.onSingleTapConfirmed(evt);
        singleTapMode = SettingManager.getSingleTapMode(getContext());
        executeGestureCommand(singleTapMode, evt.getX());
        return true;
    }

    /**
     * Order matters here. super and the two-finger tap detector see every event, and the lock gate
     * then consumes everything else. Pinches reach scaleDetector before the drag state machine, so
     * a zoom that has started (gestureState 3) stops drags. Returning true for every event keeps
     * the rest of the touch stream arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        if ( gestureDetector2 != null ) {
            gestureDetector2.onTouchEvent(ev);
        }
        if (getMediaController() != null && getMediaController().isLockUI()) {
            return true;
        }

        // Pinch zoom needs API 11, zoom enabled and video media.
        if (zoomEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO)
        {
            scaleDetector.onTouchEvent(ev);
        }

        // getContext() must be an Activity, or this cast throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)(getContext())).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // With the status bar hidden, a press that starts inside the top strip of
                // status-bar height returns before any state is set for it.
                if (getStatusBarMode() == STATUS_BAR_MODE_GONE && ev.getY(0) < VideoView.getStatusBarHeight(getContext()))
                    return true;

                // ------------------- Initial touch or second touch after pinch

                gestureState = 1;
                touchStart = new PointF(ev.getX(), ev.getY());
                // Seek drags measure from this position.
                seekStartPosition = getCurrentPosition();

                // Per-press reset. The direction and side are decided on the first move past 50
                // pixels.
                gesturePending = true;
                panning = false;
                rightSide = false;
                leftSide = false;
                wasPlaying = false;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger arriving after a one-finger drag has been classified is ignored.
                if (leftSide || rightSide || panning)
                    break;

                // gestureState becomes 2 for any extra pointer, but touchStart is set only when
                // exactly two pointers are down.
                gestureState = 2;

                if (ev.getPointerCount() != 2) {
                    break;
                }

                touchStart = new PointF(ev.getX(0), ev.getY(0));

                // calculate around midpoint of two points
                float downMidX = (ev.getX(0) + ev.getX(1)) / 2.0f;
                float downMidY = (ev.getY(0) + ev.getY(1)) / 2.0f;
                // The midpoint replaces the first finger's point as the origin for two-finger
                // drags.
                touchStart = twoFingerCenter = new PointF(downMidX, downMidY);
                break;

            case MotionEvent.ACTION_MOVE:
                // Two-finger drags track the midpoint and use the two-finger modes.
                if (ev.getPointerCount() == 2) {
                    float midX = (ev.getX(0) + ev.getX(1)) / 2.0f;
                    float midY = (ev.getY(0) + ev.getY(1)) / 2.0f;
                    if (touchStart == null) {

                        break;
                    }

                    PointF center = new PointF(midX, midY);

                    // Only a two-finger gesture in state 2 is handled; once a pinch has set state
                    // 3, these moves are ignored.
                    if (gestureState != 2) {
                        break;
                    }

                    double distX = Math.abs(touchStart.x - center.x);
                    double distY = Math.abs(touchStart.y - center.y);
                    // The drag is classified once, by its larger axis. Vertical needs at least 50
                    // pixels in y; horizontal needs at least 50 in x and sets panning, and equal
                    // distances count as horizontal. Example: dx 30 with dy 60 is vertical, and dx
                    // 60 with dy 60 is a pan. Volume, rate and brightness are then snapshotted
                    // once, so later moves compute from the starting values.
                    if (gesturePending) {
                        if (distX < distY) {
                            if (distY < 50)
                                break;
                        } else {
                            if (distX < 50)
                                break;
                            panning = true;
                        }

                        // <------- only once
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        savedRate = getPlaybackRate();

                        savedBrightness = Util.getScreenBrightness(getContext());
                        String message = "StartBrightness " + savedBrightness;

                        // The side is taken from the origin against half the width, even for pans.
                        if (touchStart.x > getWidth() / 2) {
                            rightSide = true;
                            leftSide = false;
                        } else {
                            rightSide = false;
                            leftSide = true;
                        }

                        gesturePending = false;
                    }

                    if (panning) {
                        onHorizontalGesture(center, true);
                    }
                    else {
                        if (rightSide) {
                            onVerticalGesture(false, center, true);
                        } else {
                            onVerticalGesture(true, center, true);
                        }
                    }

                    break;
                } else if (touchStart == null || gestureState != 1) {
                    break;
                }

                double distX = Math.abs(touchStart.x - ev.getX());
                double distY = Math.abs(touchStart.y - ev.getY());

                // Same classification and snapshots as the two-finger branch, using the raw touch
                // point.
                if (gesturePending) {
                    if (distX < distY) {
                        if (distY < 50)
                            break;
                    } else {
                        if (distX < 50)
                            break;
                        panning = true;
                    }

                    // <------- only once
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    savedRate = getPlaybackRate();

                    savedBrightness = Util.getScreenBrightness(getContext());
                    String message = "StartBrightness " + savedBrightness;

                    if (touchStart.x > getWidth() / 2) {
                        rightSide = true;
                        leftSide = false;
                    } else {
                        rightSide = false;
                        leftSide = true;
                    }

                    gesturePending = false;
                }

                // Horizontal drags use horizontalMode, and vertical ones use the left or right
                // mode by side.
                if (panning) {
                    onHorizontalGesture(new PointF(ev.getX(), ev.getY()), false);
                } else if (rightSide) {
                    onVerticalGesture(false, new PointF(ev.getX(), ev.getY()), false);
                } else {
                    onVerticalGesture(true, new PointF(ev.getX(), ev.getY()), false);
                }
                break;

            // A horizontal drag is ended and suspended playback resumed, then the side flags are
            // cleared. gestureState remains until the next ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
                if (panning)
                    endSeekGesture(gestureState == 2);
                if (wasPlaying)
                    suspendResume();
                rightSide = false;
                leftSide = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Two reported pointers mean one finger of a two-finger gesture was lifted; a
                // single-finger ACTION_UP reports one.
                if (ev.getPointerCount() == 2) {
                    if (gestureState == 2) {
                        float midX = (ev.getX(0) + ev.getX(1)) / 2.0f;
                        float midY = (ev.getY(0) + ev.getY(1)) / 2.0f;
                        PointF center = new PointF(midX, midY);
                        if (panning) {
                            // A two-finger pan ends through endSeekGesture using the two-finger
                            // mode.
                            endSeekGesture(true);

                        }
                        else if (leftSide || rightSide) {
                            // do nothing but reset
                            resetTouchState();
                        }

                        // Resumes playback that a seek drag suspended.
                        if (wasPlaying) {
                            suspendResume();
                        }
                    }
                } else {
                    // Leaving the switch here also skips the resets below.
                    if (touchStart == null) {
                        break;
                    }

                    // Only pans reach endSeekGesture; side drags just clear the touch state.
                    if (panning) {

                        endSeekGesture(false);
                    }
                    else if (leftSide) {
                        // do nothing but reset
                        resetTouchState();
                    } else if (rightSide) {
                        // do nothing but reset
                        resetTouchState();
                    }

                    if (wasPlaying) {
                        suspendResume();
                    }
                }

                // With gestureState 0, a finger still down after a two-finger gesture cannot start
                // a one-finger drag.
                gestureState = 0;

                rightSide = false;
                leftSide = false;
                break;
        }

        return true;
    }

    /**
     * Returns rightSide: whether the current drag began on the right half, whatever mode that side
     * has.
     */
    public boolean isVolumeControl() {
        return rightSide;
    }

    public class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = "RemoteControlReceiver : " + intent.getAction();
            "android.intent.action.MEDIA_BUTTON".equals(intent.getAction());
        }
    }

    /**
     * Cancels the timer, then removes SeekUpdates already posted to seekHandler, so no step runs
     * after the stop. Nulling both fields lets the next start run.
     */
    public final void stopContinuousSeek() {
        if (seekTimer != null) {
            seekTimer.purge();
            seekTimer.cancel();
            seekTimer = null;
        }
        if (seekHandler != null) {
            seekHandler.removeCallbacksAndMessages(null);
            seekHandler = null;
        }
    }

    /**
     * Repeats doForward or doBackward every 200 ms, the first time immediately, until
     * stopContinuousSeek. For example, a 10 s step gives 50 s of media per second of holding. It
     * does nothing when already running, for a non-positive duration, or without an enabled
     * controller.
     */
    public final void startContinuousSeek(boolean forward) {
        if (seekTimer != null)
            return;

        if (getDuration() <= 0)
            return;

        if (getMediaController() == null || getMediaController().isEnabled() == false)
            return;

        seekTimer = new Timer();
        // Created on the calling thread, which must have a Looper. SeekTask posts each step here,
        // so seeking runs on this thread rather than the Timer thread.
        seekHandler = new Handler();

        SeekTask task = new SeekTask(this, forward);
        seekTimer.schedule(task, 0,200);
    }

    public void beginForward() {
        startContinuousSeek(true);
    }

    public void endForward() {
        stopContinuousSeek();
    }

    public void beginBackward() {
        startContinuousSeek(false);
    }

    public void endBackward() {
        stopContinuousSeek();
    }

    /**
     * With adjustable volume, it raises the stream index by 1, capped at maxVolume, and the
     * fraction is index / (max / 100) / 100; for example, 7 of 15 becomes 8 and 0.533. With fixed
     * volume, it raises the player's own volume by 0.05. Because increment is 0.01, the fraction
     * then equals that volume, and maxVolume 1 caps it.
     */
    @Override
    public void doVolumeUp() {
        double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double increment = maxVolume / 100f;

        boolean softStream = isVolumeFixed();
        if (softStream) {
            currentVolume = mediaPlayerControl.getVolume();
            increment = 0.01;
        }

        boolean softVolumeLevel = softStream;
        if (softVolumeLevel) {
            currentVolume += 0.05f;
        } else {
            currentVolume += 1f;
        }

        if (currentVolume > maxVolume)
            currentVolume = maxVolume;

        double volume = currentVolume / increment / 100;
        if (volume < 0)
            volume = 0;
        if (volume > 1.0)
            volume = 1.0;

        double percent = volume * 100.0;
        setStreamVolume(volume);
        // Only the adjustable path writes the system stream. The fixed path sets the player volume
        // and shows a rounded percent.
        if (softVolumeLevel == false) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (int) currentVolume,
                    audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);
            showVolumeText((int) currentVolume, maxVolume);
        } else {
            setVolume(volume);
            showVolumeText(Math.round(percent));
        }
    }

    /**
     * Mirror of doVolumeUp: one index or 0.05 down, floored at 0. For example, 8 of 15 becomes 7
     * and 0.467, or 0.55 becomes 0.5 and 50%.
     */
    @Override
    public void doVolumeDown() {
        double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double increment = maxVolume / 100f;

        boolean softStream = isVolumeFixed();
        if (softStream) {
            currentVolume = mediaPlayerControl.getVolume();
            increment = 0.01;
        }

        boolean softVolumeLevel = softStream;
        if (softVolumeLevel) {
            currentVolume -= 0.05f;
        } else {
            currentVolume -= 1f;
        }

        if (currentVolume < 0)
            currentVolume = 0;

        double volume = currentVolume / increment / 100.0;
        if (volume < 0)
            volume = 0;
        if (volume > 1.0)
            volume = 1.0;
        double percent = volume * 100.0;

        setStreamVolume(volume);
        if (softVolumeLevel == false) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (int) currentVolume,
                    audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn() ? AudioManager.FLAG_SHOW_UI : 0);
            showVolumeText((int) currentVolume, maxVolume);
        } else {
            setVolume(volume);
            showVolumeText(Math.round(percent));
        }
    }

    @Override
    public void toggleScreen() {
        // The zoom is reset before the inherited toggle, so the new layout starts unzoomed.
        zoomScale = 1f;
        applyScale(zoomScale);
        super.toggleScreen();
    }

    /**
     * Steps brightness by 10% every 200 ms, the first step immediately, until endBrightness.
     * Repeated calls while running, and calls while the view is disabled, do nothing.
     */
    public void beginBrightness(boolean increase) {
        if (brightnessTimer != null)
            return;

        if (isEnabled()) {
            brightnessTimer = new Timer();

            BrightnessTask task = new BrightnessTask(this, increase);
            brightnessTimer.schedule(task, 0, 200);
        }
    }

    /**
     * An update already posted to overlayHandler stays queued and still applies one step.
     */
    public void endBrightness() {
        if (brightnessTimer != null) {
            brightnessTimer.purge();
            brightnessTimer.cancel();
            brightnessTimer = null;
        }
    }

    /**
     * lifecycle
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void stopPlayback() {

        // Only the main settings popup is closed here; the stopped-state info event closes all of
        // them through hideAllSettingView.
        if (playerSettingView != null) {
            playerSettingView.dismiss();
            playerSettingView = null;
        }

        super.stopPlayback();
    }

    /**
     * MEDIA_INFO_PLAYSTATE_STOPPED closes every settings popup.
     */
    @Override
    public void onInfo(MediaPlayer mp, int what, int extra) {
        super.onInfo(mp, what, extra);
        if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED)
        {
            hideAllSettingView();
        }
    }

    /**
     * Any open decoder popup is dismissed and replaced. The dismiss listener nulls the field, so a
     * popup the user has closed is not dismissed again later.
     */
    public void showDecoderSettingView(DecoderSettingView.OnDecoderChangedListener onDecoderChangedListener) {
        if (decoderSettingView != null) {
            decoderSettingView.dismiss();
            decoderSettingView = null;
        }

        decoderSettingView = new DecoderSettingView(getContext(), this, onDecoderChangedListener, themeColor);
        decoderSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                decoderSettingView = null;
            }
        });

        decoderSettingView.show(this);
    }

    public void showPlaySettingView() {
        if (playSettingView != null) {
            playSettingView.dismiss();
            playSettingView = null;
        }
        playSettingView = new PlaySettingView(getContext(), this, this, themeColor);
        playSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                playSettingView = null;
            }
        });
        playSettingView.show(this);
    }

    /**
     * Unlike the other popups, this one gets no dismiss listener. The field therefore keeps the
     * popup after the user closes it, until the next show or hideAllSettingView.
     */
    public void showRateSettingView() {
        if (rateSettingView != null) {
            rateSettingView.dismiss();
            rateSettingView = null;
        }
        rateSettingView = new RateSettingView(getContext(), this);
        rateSettingView.show(this);
    }

    public void showRepeatSettingView() {
        if (repeatSettingView != null) {
            repeatSettingView.dismiss();
            repeatSettingView = null;
        }
        repeatSettingView = new RepeatSettingView(getContext(), this, themeColor);
        repeatSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                repeatSettingView = null;
            }
        });
        repeatSettingView.show(this);
    }

    public void showScreenSettingView() {
        if (screenSettingView != null) {
            screenSettingView.dismiss();
            screenSettingView = null;
        }
        screenSettingView = new ScreenSettingView(getContext(), this, themeColor);
        screenSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                screenSettingView = null;
            }
        });
        screenSettingView.show(this);
    }

    public void hideAllSettingView() {
        if (playerSettingView != null) {
            playerSettingView.dismiss();
            playerSettingView = null;
        }
        if (decoderSettingView != null) {
            decoderSettingView.dismiss();
            decoderSettingView = null;
        }
        if (playSettingView != null) {
            playSettingView.dismiss();
            playSettingView = null;
        }
        if (repeatSettingView != null) {
            repeatSettingView.dismiss();
            repeatSettingView = null;
        }
        if (screenSettingView != null) {
            screenSettingView.dismiss();
            screenSettingView = null;
        }
        if (rateSettingView != null) {
            rateSettingView.dismiss();
            rateSettingView = null;
        }
        if (drillModeSettingView != null) {
            drillModeSettingView.dismiss();
            drillModeSettingView = null;
        }
    }

    public void showSettingView(PlayerSettingView.OnWillSubtitleListener onWillAddSubtitleListener, ArrayList<SubtitleInfo> subtitleInfos) {
        if (playerSettingView != null) {
            playerSettingView.dismiss();
            playerSettingView = null;
        }

        // Built with the application context, while the other popups use getContext().
        playerSettingView = new PlayerSettingView(getContext().getApplicationContext(), this, this, this, themeColor);

        playerSettingView.setOnWillAddSubtitleListener(onWillAddSubtitleListener);
        playerSettingView.setSubtitleInfos(subtitleInfos);
        playerSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                playerSettingView = null;
            }
        });
        playerSettingView.show(this);
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        super.setMediaController(mediaController);
        // mediaController must not be null, because the lock listener is attached to it directly.
        mediaController.setOnLockListener(new IMediaController.OnLockListener() {
            @Override
            public void onLock(boolean locked) {
                // Locking disables subtitle touches and, when isJellyBeanMr1OrLater() holds, hides
                // the system bars. Tablets before KitKat get fullscreen layout flags without
                // hiding navigation; other devices get immersive fullscreen with navigation
                // hidden. recalcLayout follows only while the controller UI is hidden.
                if (locked) {
                    getSubtitleView().setEnabled(false);
                    if (isJellyBeanMr1OrLater() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Util.isTabletDevice(getContext())) {
                            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        } else {
                            setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        }
                        if (isShowUI() == false)
                            recalcLayout(false);
                        return;
                    }
                } else {
                    // Unlocking re-enables subtitles and shows the controller UI.
                    getSubtitleView().setEnabled(true);
                    showUI();
                }
            }
        });
    }

    /**
     * Stores the color 20% darker. colorToHSL fills hue, saturation and lightness, and index 2,
     * the lightness, is scaled by 0.8, for example from 0.5 to 0.4. Only popups built afterwards
     * use the new color.
     */
    public void setThemeColor(int themeColor) {
        float[] hsv = new float[3];
        ColorUtils.colorToHSL(themeColor, hsv);
        hsv[2] = hsv[2] * 0.8f;
        this.themeColor = ColorUtils.HSLToColor(hsv);

    }

    public void setDisplayTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Also persists the choice, which initGestureSettings reads when a view is built.
     */
    public void setZoomInOutEnable(boolean enable) {
        this.zoomEnabled = enable;
        SettingManager.setVideoScalable(getContext(), enable ? 1 : 0);
    }

    public void setGestureVolumeResourceId(int resourceId) {
        volumeIconRes = resourceId;
    }

    public void setGestureBrightnessResourceId(int resourceId) {
        brightnessIconRes = resourceId;
    }

    public void setGestureForwardResourceId(int resourceId) {
        forwardIconRes = resourceId;
    }

    public void setGestureBackwardRecsoureId(int resourceId) {
        backwardIconRes = resourceId;
    }

    /**
     * Takes NPlayerVideoView's listener type; executeGestureCommand decides when it is consulted.
     */
    public void setOnGestureCommandListener(NPlayerVideoView.OnGestureCommandListener onMediaActionListener) {
        this.gestureCommandListener = onMediaActionListener;
    }

    // 구간반복 설정 뷰
    public void showDrillModeSettingView(DrillModeSettingView.DrillModeListener drillModeListener) {
        // Same dismiss-and-replace pattern as the other popups; hideAllSettingView also closes
        // this one.
        if (drillModeSettingView != null) {
            drillModeSettingView.dismiss();
            drillModeSettingView = null;
        }
        
        drillModeSettingView = new DrillModeSettingView(getContext(), this, drillModeListener, themeColor);
        drillModeSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                drillModeSettingView = null;
            }
        });
        
        drillModeSettingView.show(this);
    }
}
