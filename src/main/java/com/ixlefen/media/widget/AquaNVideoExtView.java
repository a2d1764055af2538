/*
 * Turns touch input on the video surface into player controls, on top of AquaNVideoView. A
 * horizontal one-finger drag seeks, a vertical drag changes screen brightness or music volume
 * depending on the half of the screen it starts in, a pinch scales the video, and a two-finger
 * drag pans the scaled video. onTouchEvent is the entry point: it feeds a GestureDetector for taps
 * and a ScaleGestureDetector for pinches. It then keeps its own gesture state in mMode, mStartPos
 * and the mIs flags from ACTION_DOWN through the move events to ACTION_UP or ACTION_CANCEL.
 * Feedback shows in a GestureOverlayView that is removed 500 ms after its last update. When a
 * GestureHandler is set and canSeek() returns true, many actions are reported to it instead of
 * being applied here.
 */
package com.ixlefen.media.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.ixlefen.media.R;
import com.ixlefen.media.utils.PlayerSettings;
import com.ixlefen.media.utils.PlayerUtils;
import com.ixlefen.movieplayer.GestureHandler;

/**
 * Adds gesture handling, audio-focus handling and video scaling to AquaNVideoView; the scaled size
 * is kept in the layout params of mVideoLayout, and the margins position the video inside this
 * view.
 */
public class AquaNVideoExtView extends AquaNVideoView {
	public final static int SEEK_TIME = 0;
	public final static int SEEK_FRAME = 1;
	public final static int REPEAT_MODE_OPEN = 1;
	public final static int REPEAT_MODE_CLOSE = 2;
	public final static int TAP_MODE_NONE = 0;
	public final static int TAP_MODE_MENU_SHOW_HIDE = 1;
	public final static int TAP_MODE_PLAY_PAUSE = 2;
	public final static int TAP_MODE_VIDEO_SCACLE = 3;
	public final static int TAP_MODE_SCREEN_LOCK = 4;
	public final static int GESTURE_CONTROL_DRAG_LEFT_UPDOWN = 0;
	public final static int GESTURE_CONTROL_DRAG_RIGHT_UPDOWN = 1;
	public final static int GESTURE_CONTROL_DRAG_LEFTRIGHT = 2;
	public final static int GESTURE_CONTROL_TAP_SINGLETAP = 3;
	public final static int GESTURE_CONTROL_TAP_DOUBLETAP = 4;
	public final static int GESTURE_CONTROL_TAP_LONGCLICK = 5;
	public final static int GESTURE_MODE_NONE = 0;
	public final static int GESTURE_MODE_DRAG_BRIGHT = 1;
	public final static int GESTURE_MODE_DRAG_VOLUME = 2;
	public final static int GESTURE_MODE_DRAG_SEEK = 3;
	public final static int GESTURE_MODE_REVERSE_SEEK = 4;
	public final static int GESTURE_MODE_FORWARD_BACKWARD = 5;
	public final static int GESTURE_MODE_REVERSE_FORWARD_BACKWARD = 6;
	public final static int GESTURE_MODE_TAP_SHOW_HIDE_UI = 5;
	public final static int GESTURE_MODE_TAP_SCREENLOCK = 4;
	public final static int GESTURE_MODE_TAP_PLAY_PAUSE = 6;
	/**
	 * Milliseconds of playback covered by a horizontal drag across the full screen width: 60 *
	 * 1000 * 3 = 180000, so one screen width equals three minutes.
	 */
	private final double SECOND_WIDTH_UNIT = (60 * 1000 * 3);
	/**
	 * Pixels a finger must travel before a one-finger drag picks its axis, or before a two-finger
	 * touch turns into panning.
	 */
	private final double MIN_CONTROL_DISTANCE = 50;
	/**
	 * Top of the brightness scale that PlayerUtils.setScreenBrightness receives; drag percentages
	 * are multiplied by it.
	 */
	private final float MAX_BRIGHTNESS = 255;
	public final String TAG = "AquaNVideoExtView";
	private AudioManager.OnAudioFocusChangeListener afChangeListener = null;
	private AudioManager mAudioManager = null;
	/**
	 * Midpoint between the two fingers, updated after each pan step so each move event adds only
	 * its own change in position.
	 */
	private PointF mCenter = null;
	private GestureDetector mGestureDetector = null;
	private GestureOverlayView mGestureDisplayLayout = null;
	private boolean mIsBrightControl = false;
	/**
	 * Only logged in onPause; nothing shown here assigns it.
	 */
	private int mRestoreBright = -1;
	/**
	 * True from ACTION_DOWN until a one-finger move passes MIN_CONTROL_DISTANCE; the axis and
	 * screen half are fixed at that point and not re-evaluated for the rest of the gesture.
	 */
	private boolean mIsFirstMoveEvent = false;
	/**
	 * Set once a drag is classed as horizontal; ACTION_UP then finishes it with
	 * onLeftRightEndGesture.
	 */
	private boolean mIsLeftRightDrag = false;
	private boolean mIsVolumeControl = false;
	private int mMaxVolume = -1;
	/**
	 * Gesture state machine. ACTION_DOWN sets DRAG_BRIGHT to mean a one-finger gesture is pending.
	 * A second finger sets DRAG_VOLUME to mean a two-finger gesture is pending. REVERSE_SEEK means
	 * panning, DRAG_SEEK means ScaleListener is scaling, and NONE comes after the finger lifts.
	 */
	private int mMode = GESTURE_MODE_NONE;
	OnSeekChangeListener mOnSeekChangeListener;
	private ScaleGestureDetector mScaleDetector = null;
	/**
	 * Current zoom, kept between 0.5 and 3.0 by ScaleListener; 1.0 means the size given by
	 * setResizeVideo.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Touch point of the first finger at ACTION_DOWN; drag distances for seeking, brightness and
	 * volume are all measured from it.
	 */
	private PointF mStartPos = null;
	private PointF mStartPos2 = null;
	/**
	 * Playback position in ms at ACTION_DOWN; a seek drag adds its offset to this value, not to
	 * the current position.
	 */
	private double mStartPosition = 0;
	private float mStartVolume;
	private int mStartBrightness;
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	/**
	 * Set when a seek drag paused playback, so that lifting or cancelling the gesture resumes it.
	 */
	private boolean mIsPaused = false;
	private boolean mIsZoomInOut = true;
	private int singleTapMode = TAP_MODE_MENU_SHOW_HIDE;
	private int doubleTapMode = TAP_MODE_VIDEO_SCACLE;
	private int gestureDragLeftRight = GESTURE_MODE_DRAG_SEEK;
	private int gestureDragLeftUpDownMode = GESTURE_MODE_DRAG_BRIGHT;
	private int gestureDragRightUpDownMode = GESTURE_MODE_DRAG_VOLUME;
	private int longPressMode = TAP_MODE_SCREEN_LOCK;

	/**
	 * Last brightness value from 0 to 255 applied by a vertical drag.
	 */
	private int ScreenBrightnessValue = 0;
	/**
	 * Chooses which seekTo overload ends a seek drag: 0 uses seekTo(double), any other value uses
	 * seekTo(double, 0, 0).
	 */
	private int NavigationValue = 0;
	private int FastFoward = 10;
	private int BackFoward = 10;
	private GestureHandler gesturcallback = null;

	public int getBackFoward() {
		return BackFoward;
	}

	public int getDoubleTapMode() {
		return doubleTapMode;
	}

	public int getFastFoward() {
		return FastFoward;
	}

	public int getGestureDragLeftUpDownMode() {
		return gestureDragLeftUpDownMode;
	}

	public int getGestureDragRightUpDownMode() {
		return gestureDragRightUpDownMode;
	}

	public int getLongPressMode() {
		return longPressMode;
	}

	public int getNavigationValue() {
		return NavigationValue;
	}

	public int getScreenBrightnessValue() {
		return ScreenBrightnessValue;
	}

	public int getSingleTapMode() {
		return singleTapMode;
	}

	public boolean isZoomInOut() {
		return mIsZoomInOut;
	}

	public interface OnSeekChangeListener {
		void onSeekEnd(AquaNVideoExtView view);

		void onSeeking(AquaNVideoExtView view);
	}

	// removes the gesture overlay once it has been idle
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mGestureDisplayLayout != null) {
				removeView(mGestureDisplayLayout);
				mGestureDisplayLayout = null;
			}
		}
	};

	/**
	 * Reads the video's position from the left and top margins of its layout params; setPos and
	 * applyScale write those margins.
	 */
	private Point getPos() {
		FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		return new Point(vlp.leftMargin, vlp.topMargin);
	}

	/**
	 * Called by every constructor. The detectors and the AudioManager it creates are used by
	 * onTouchEvent without null checks, so it must run before any touch arrives.
	 */
	private void init() {
		mIsZoomInOut = PlayerSettings.isVideoScalable(getContext());
		Log.i(TAG, "AquaNVideoExtView mIsZoomInOut=" + mIsZoomInOut);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// Cached music-stream maximum, used to turn a drag fraction into a volume step; for
		// example 0.6 of a maximum of 15 gives step 9.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Taps and long presses are detected here; the listener keys on onSingleTapConfirmed, so a
		// double tap does not also fire the single-tap action.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A GestureHandler that can seek takes the double tap, and nothing else happens.
				if (gesturcallback != null && gesturcallback.canSeek()) {
					gesturcallback.onDoubleTap();
					return true;
				}

				// Otherwise a double tap resets zoom to 1.0 unless the lock UI is shown or the
				// zoom is already 1.0.
				if ((getMediaController() == null || !getMediaController().isLockUiShown()) && mScaleFactor != 1f) {
					mScaleFactor = 1.0f;
					showScaleText(mScaleFactor);
					applyScale();
				}
				return true;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed for GestureDetector to keep reporting the
				// rest of the gesture.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				on_gesture(longPressMode);
				if (gesturcallback != null)
					gesturcallback.isLandscape();
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.i(TAG, "onSingleTapConfirmed");
				on_gesture(singleTapMode);
				if (gesturcallback != null)
					gesturcallback.isFullscreen();
				return true;
			}
		});
	}

	/**
	 * Runs the tap action chosen by mode. An unknown value or TAP_MODE_NONE falls through the
	 * switch and does nothing, and nothing runs while a GestureHandler reports canSeek().
	 */
	private void on_gesture(int mode) {
		if (gesturcallback != null && gesturcallback.canSeek())
			return;

		switch (mode) {
		case TAP_MODE_MENU_SHOW_HIDE:
			if (getMediaController() != null) {
				if (getMediaController().getVisibility() == View.VISIBLE) {
					Log.i(TAG, "TAP_MODE_MENU_SHOW_HIDE VISIBLE HIDE go");
					hideUI();
				} else {
					Log.i(TAG, "TAP_MODE_MENU_SHOW_HIDE GONE Show go");
					showUI();
				}
			}
			break;
		case TAP_MODE_PLAY_PAUSE:
			if (isPlaying())
				pause();
			else
				start();
			break;
		case TAP_MODE_VIDEO_SCACLE:
			if (getMediaController() != null && !getMediaController().isLockUiShown()) {
				toggleScreen();
			}
			break;
		case TAP_MODE_SCREEN_LOCK:
			if (getMediaController() != null) {
				Log.i(TAG, "==================TAP_MODE_SCREEN_LOCK");
				// Toggles the lock; showUI() runs afterwards in both cases, so the controller is
				// refreshed in its new locked or unlocked form.
				if (getMediaController().isLockUiShown())
					getMediaController().unlockAndShow();
				else
					getMediaController().lockWithHint();
				showUI();
			}
			break;
		}
	}

	/**
	 * Moves the video to (x, y) while keeping it in bounds on each axis. If the video is smaller
	 * than this view, it is centred. If it is larger, the margin must lie between view size minus
	 * video size and 0. For example, with a view width of 1080 and a video width of 1620, the left
	 * margin is kept between -540 and 0.
	 */
	private void setPos(int x, int y) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		lp.leftMargin = x;
		lp.topMargin = y;
		if (lp.leftMargin > 0 && getWidth() < lp.width) {
			lp.leftMargin = 0;
		} else if (getWidth() > lp.width) {
			lp.leftMargin = (getWidth() - lp.width) / 2;
		} else if (lp.leftMargin < getWidth() - lp.width) {
			lp.leftMargin = getWidth() - lp.width;
		}
		if (lp.topMargin > 0 && getHeight() < lp.height) {
			lp.topMargin = 0;
		} else if (getHeight() > lp.height) {
			lp.topMargin = (getHeight() - lp.height) / 2;
		} else if (lp.topMargin < getHeight() - lp.height) {
			lp.topMargin = getHeight() - lp.height;
		}
		// The right and bottom margins are derived from the final left and top margins, so the
		// video's width and height stay the same after the move.
		lp.rightMargin = getWidth() - (lp.width + lp.leftMargin);
		lp.bottomMargin = getHeight() - (lp.height + lp.topMargin);
		mVideoLayout.requestLayout();
	}

	/**
	 * Shows a brightness percentage in the overlay, creating and adding the overlay first if the
	 * idle timer has removed it.
	 */
	private void showBrigntnessText(float percent) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureOverlayView(this.getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		mGestureDisplayLayout.showBrightness(percent);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	private void showScaleText(float percent) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureOverlayView(this.getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		mGestureDisplayLayout.showPercent(percent);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Shows seek feedback: the target time and the signed offset from the drag start, both in
	 * milliseconds. startFromBegin is taken from the controller's repeat mode when a controller
	 * exists, and is false otherwise.
	 */
	private void showSeekingText(boolean startFromBegin, double totleTime, double currentTime, double movedTime) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureOverlayView(this.getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		mGestureDisplayLayout.showSeeking(startFromBegin, totleTime, currentTime, movedTime);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	private void showVolumeText(float percent) {
		if (mGestureDisplayLayout == null) {
			mGestureDisplayLayout = new GestureOverlayView(this.getContext());
			addView(mGestureDisplayLayout);
		}

		mHandler.removeMessages(0);
		mGestureDisplayLayout.showVolume(percent);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	public AquaNVideoExtView(Context context) {
		super(context);
		init();
	}

	public AquaNVideoExtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AquaNVideoExtView(Context context, boolean isFragmentMode) {
		super(context, isFragmentMode);
		init();
	}

	public AquaNVideoExtView(Context context, boolean isFragmentMode, boolean isVideo) {
		super(context, isFragmentMode, isVideo);
		init();
	}

	/**
	 * Resets zoom to 1.0 without showing the overlay; it does nothing while the lock UI is shown.
	 */
	public void RestoreScale() {
		if (getMediaController() == null || !getMediaController().isLockUiShown()) {
			if (mScaleFactor != 1.f) {
				mScaleFactor = 1.0f;
				applyScale();
			}
		}
	}

	/**
	 * Resizes mVideoLayout to the video size times mScaleFactor; for example, a 1280x720 video at
	 * 1.5 becomes 1920x1080. It returns early below Honeycomb, and when the params already hold
	 * that size.
	 */
	public void applyScale() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
		if (lp.height == (int) (mVideoHeight * mScaleFactor) && lp.width == (int) (mVideoWidth * mScaleFactor)) {
			return;
		}
		lp.height = (int) (mVideoHeight * mScaleFactor);
		lp.width = (int) (mVideoWidth * mScaleFactor);
		// At a scale of 1.0 the margins are left alone, and recalcLayout is posted so it runs
		// after the new size is laid out.
		if (mScaleFactor == 1.f) {
			mVideoLayout.requestLayout();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					recalcLayout();
				}
			});
			Log.i(TAG, "applyScale");
			return;
		} else {
			// Same bounds rule as setPos: centre the video on an axis where it is smaller than
			// this view, otherwise keep it covering the view.
			if (lp.leftMargin > 0 && getWidth() < lp.width) {
				lp.leftMargin = 0;
			} else if (getWidth() > lp.width) {
				lp.leftMargin = (getWidth() - lp.width) / 2;
			} else if (lp.leftMargin < getWidth() - lp.width) {
				lp.leftMargin = getWidth() - lp.width;
			}
			if (lp.topMargin > 0 && getHeight() < lp.height) {
				lp.topMargin = 0;
			} else if (getHeight() > lp.height) {
				lp.topMargin = (getHeight() - lp.height) / 2;
			} else if (lp.topMargin < getHeight() - lp.height) {
				lp.topMargin = getHeight() - lp.height;
			}
			lp.rightMargin = getWidth() - (lp.width + lp.leftMargin);
			lp.bottomMargin = getHeight() - (lp.height + lp.topMargin);
			mVideoLayout.setLayoutParams(lp);
			mVideoLayout.requestLayout();

			Log.i(TAG, String.format("applyScale size : w[%d]h[%d] w[%d] h[%d]", getWidth(), getHeight(), lp.width, lp.height));
			Log.i(TAG, String.format("applyScale margin : l[%d] t[%d] r[%d] b[%d]", lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
		}
	}

	/**
	 * Live seek preview while a horizontal drag moves. It pauses playback, stops the controller's
	 * progress timer and shows the target time, but never seeks; onLeftRightEndGesture performs
	 * the seek when the finger lifts.
	 */
	void onLeftRightDragGesture(MotionEvent motionevent) {
		Log.i(TAG, "GESTURE onLeftRightDragGesture =====================");
		if (getMediaController() != null && getMediaController().getVisibility() == View.VISIBLE) {
			hideUI();
		}
		DisplayMetrics dm;
		Display dis;
		// Finds the screen width, from the hosting Activity's display or from the window service
		// when the context is not an Activity.
		if (getContext() instanceof Activity) {
			Display d = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			dis = d;
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			dm = metrics;
		} else {
			Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			dis = defaultDisplay;
			DisplayMetrics metrics2 = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics2);
			dm = metrics2;
		}
		int Screenwidth = 0;
		Point size = new Point();

		// On Jelly Bean and later this uses the full physical width, or this view's width in
		// fragment mode; older versions use the DisplayMetrics width.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (!isFragmentMode) {
				dis.getRealSize(size);
				Screenwidth = size.x;
			} else {
				Screenwidth = this.getWidth();
				this.getHeight();
			}
		} else
			Screenwidth = dm.widthPixels;

		if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK || gestureDragLeftRight == GESTURE_MODE_REVERSE_SEEK) {
			Log.i(TAG, "GESTURE onLeftRightDragGesture =====================GESTURE_MODE_DRAG_SEEK or GESTURE_MODE_REVERSE_SEEK");
			// The drag is ignored if its starting position is negative or is not before the end of
			// the media.
			if (getDuration() <= mStartPosition || mStartPosition < 0) {
				Log.i(TAG, "XXXXXXXXXX Cancle Gesture");
				return;
			}
			if (getDuration() <= 0)
				return;
			if (isSeekable()) {
				// Pauses only if playback was running, and records that in mIsPaused so ACTION_UP
				// resumes only in that case.
				if (isPlaying()) {
					pause();
					mIsPaused = true;
				}
				if (getMediaController() != null)
					getMediaController().stopProgressTimer();

				// Pixels per millisecond. For example, with a width of 1080, a 360 px drag gives
				// 360 / (1080 / 180000) = 60000 ms, so it moves 60 seconds.
				double pixel_unit_ = (double) Screenwidth / SECOND_WIDTH_UNIT;

				double temp = 0;
				// DRAG_SEEK maps a rightward drag to moving forward; REVERSE_SEEK swaps the sign
				// so a leftward drag moves forward.
				if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
					temp = motionevent.getX() - mStartPos.x;
				} else
					temp = mStartPos.x - motionevent.getX();

				double gestureX = temp / pixel_unit_;
				if (gesturcallback != null) {
					gesturcallback.onSwipeSeek(mStartPosition, mStartPos.x, motionevent.getX());
				}
				// The offset is truncated to whole milliseconds, and the target is clamped to the
				// range 0 to the duration.
				double tempSeek = mStartPosition + (int) gestureX;
				double wantDisplay = 0;
				if (tempSeek > getDuration()) {
					wantDisplay = getDuration();
				} else if (tempSeek < 0) {
					wantDisplay = 0;
				} else {
					wantDisplay = mStartPosition + (int) gestureX;
				}

				Log.i(TAG, "SEEK Gesture wantDisplay=" + wantDisplay + "    moveDisplay=" + (wantDisplay - mStartPosition));

				Log.i(TAG, "SEEK Gesture wantDisplay=" + PlayerUtils.formatDuration(wantDisplay) + "    moveDisplay="
						+ PlayerUtils.formatDuration(wantDisplay - mStartPosition));
				// The overlay is drawn only when no GestureHandler can seek. When a controller
				// exists but the media is not seekable, its info overlay shows the disable-seek
				// message instead.
				if (gesturcallback == null || !gesturcallback.canSeek()) {
					if (getMediaController() != null) {
						if (isSeekable()) {
							Log.i(TAG, "SEEK Gesture TRUE");
							showSeekingText(getMediaController().getRepeatMode(), getDuration(), wantDisplay, wantDisplay - mStartPosition);
						} else {
							Log.i(TAG, "SEEK Gesture FALSE");
							getMediaController().show();
							getMediaController().showInfoOverlay(null, "", getResources().getString(R.string.aquan_media_disable_seek_msg));
						}
					} else {
						if (isSeekable())
							showSeekingText(false, getDuration(), wantDisplay, wantDisplay - mStartPosition);
					}
				}
				// Moves the controller's time display to the preview target and tells the seek
				// listener that seeking is in progress.
				if (getMediaController() != null)
					getMediaController().setCurrentTime(wantDisplay);
				if (mOnSeekChangeListener != null)
					mOnSeekChangeListener.onSeeking(this);
			}
		}
	}

	/**
	 * Finishes a horizontal drag on ACTION_UP: it recomputes the target from the same start point
	 * and finger position as the preview, seeks there and reports onSeekEnd.
	 */
	void onLeftRightEndGesture(MotionEvent motionevent) {
		Log.i(TAG, "GESTURE onLeftRightEndGesture =====================");
		if (getMediaController() != null && getMediaController().getVisibility() == View.VISIBLE) {
			hideUI();
		}

		DisplayMetrics dm;
		Display dis;
		if (getContext() instanceof Activity) {
			Display d = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			dis = d;
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			dm = metrics;
		} else {
			Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			dis = defaultDisplay;
			DisplayMetrics metrics2 = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics2);
			dm = metrics2;
		}
		int Screenwidth = 0;
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (!isFragmentMode) {
				dis.getRealSize(size);
				Screenwidth = size.x;
			} else {
				Screenwidth = this.getWidth();
				this.getHeight();
			}
		} else
			Screenwidth = dm.widthPixels;

		if (gestureDragLeftRight == GESTURE_MODE_REVERSE_SEEK || gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
			Log.i(TAG, "GESTURE onLeftRightEndGesture =====================GESTURE_MODE_REVERSE_SEEK or GESTURE_MODE_DRAG_SEEK");
			if (getDuration() <= mStartPosition || mStartPosition < 0) {
				Log.i(TAG, "XXXXXXXXXX Cancle Gesture");
				return;
			}
			if (getDuration() <= 0)
				return;
			// Restarts the controller's progress timer that onLeftRightDragGesture stopped.
			if (getMediaController() != null)
				getMediaController().startProgressTimer();
			Log.i(TAG, "GESTURE onLeftRightEndGesture ===" + Screenwidth);
			double pixel_unit_ = (double) Screenwidth / SECOND_WIDTH_UNIT;
			Log.i(TAG, "GESTURE onLeftRightEndGesture ==pixel_unit=" + pixel_unit_);
			Log.i(TAG, "GESTURE onLeftRightEndGesture ==motionevent.getX()=" + motionevent.getX());
			Log.i(TAG, "GESTURE onLeftRightEndGesture ==mStartPos.x=" + mStartPos.x);
			Log.i(TAG, "GESTURE onLeftRightEndGesture ==mStartPosition=" + mStartPosition);

			double temp = 0;
			if (gestureDragLeftRight == GESTURE_MODE_DRAG_SEEK) {
				temp = motionevent.getX() - mStartPos.x;
			} else
				temp = mStartPos.x - motionevent.getX();

			double gestureX = temp / pixel_unit_;
			Log.i(TAG, "GESTURE onLeftRightEndGesture ==pixel_unit2=" + gestureX);

			double wantDisplay = 0;
			// Unlike the preview, the offset here is not truncated to whole milliseconds.
			double tempSeek = mStartPosition + gestureX;
			// A target past the end is pulled back to 5000 ms before the end, so releasing past
			// the end leaves a few seconds to play; the preview instead shows the exact duration.
			if (tempSeek > getDuration()) {
				wantDisplay = (int) ((float) getDuration() - 1.0f * 5 * 1000 /* 5 sec*/);
			} else if (tempSeek < 0) {
				wantDisplay = 0;
			} else {
				wantDisplay = mStartPosition + gestureX;
			}

			if (gesturcallback != null) {
				gesturcallback.onSwipeSeekEnd(mStartPosition, mStartPos.x, motionevent.getX());
			}
			// A GestureHandler that can seek receives only onSwipeSeekEnd, and no seek happens
			// here; onSeekEnd is still sent to the seek listener in both cases.
			if (gesturcallback == null || !gesturcallback.canSeek()) {
				if (getNavigationValue() == 0)
					seekTo(wantDisplay);
				else
					seekTo((double) wantDisplay, 0, 0);
				Log.i(TAG, "SEEK Gesture wantDisplay=" + wantDisplay + "    moveDisplay=" + (wantDisplay - mStartPosition));
				Log.i(TAG, "SEEK Gesture wantDisplay=" + PlayerUtils.formatDuration(wantDisplay) + "    moveDisplay="
						+ PlayerUtils.formatDuration(wantDisplay - mStartPosition));

				if (getMediaController() != null) {
					if (isSeekable()) {
						Log.i(TAG, "SEEK Gesture TRUE");
						showSeekingText(getMediaController().getRepeatMode(), getDuration(), wantDisplay, wantDisplay - mStartPosition);
					} else {
						Log.i(TAG, "SEEK Gesture FALSE");
						getMediaController().show();
						getMediaController().showInfoOverlay(null, "", getResources().getString(R.string.aquan_media_disable_seek_msg));
					}
				} else {
					if (isSeekable())
						showSeekingText(false, getDuration(), wantDisplay, wantDisplay - mStartPosition);
				}
			}
			if (mOnSeekChangeListener != null)
				mOnSeekChangeListener.onSeekEnd(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (afChangeListener != null)
			mAudioManager.abandonAudioFocus(afChangeListener);

		Log.i(TAG, "onPause RESTORE BRIGHT : " + mRestoreBright);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A transient loss of focus pauses playback; a permanent loss gives up focus; regaining
		// focus changes nothing here.
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
				Log.i(TAG, "onAudioFocusChange " + focusChange);
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
					pause();
				} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					mAudioManager.abandonAudioFocus(afChangeListener);
				}
			}
		};
		// Requests lasting focus on the music stream each time the view resumes.
		mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionevent) {
		super.onTouchEvent(motionevent);
		if (gesturcallback != null && gesturcallback.isPlayingAd())
			return false;
		mGestureDetector.onTouchEvent(motionevent);
		if (getMediaController() != null && getMediaController().isLockUiShown())
			return true;
		{
			Log.i(TAG, "onTouchEvent mIsZoomInOut=" + mIsZoomInOut);
			// Pinch zoom runs only while zooming is enabled and on Honeycomb or later, the same
			// version that applyScale requires.
			if (mIsZoomInOut) {// zoom in & out
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Log.i(TAG, "onTouchEvent ScaleDetector onTouchEvent=" + mIsZoomInOut);
					mScaleDetector.onTouchEvent(motionevent);
				}
			}
			DisplayMetrics dm;
			Display dis;
			if (getContext() instanceof Activity) {
				Display d = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
				dis = d;
				DisplayMetrics metrics = new DisplayMetrics();
				d.getMetrics(metrics);
				dm = metrics;
			} else {
				Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				dis = defaultDisplay;
				DisplayMetrics metrics2 = new DisplayMetrics();
				defaultDisplay.getMetrics(metrics2);
				dm = metrics2;
			}
			int Screenwidth = 0;
			Point size = new Point();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (!isFragmentMode) {
					dis.getRealSize(size);
					Screenwidth = size.x;
				} else {
					Screenwidth = this.getWidth();
					this.getHeight();
				}
			} else
				Screenwidth = dm.widthPixels;
			switch (motionevent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "ACTION_DOWN");
				// Starts a new one-finger gesture: it records the start point and playback
				// position, and clears the flags left by the previous gesture.
				mMode = GESTURE_MODE_DRAG_BRIGHT;
				mStartPos = new PointF(motionevent.getX(), motionevent.getY());
				mStartPosition = getCurrentPosition();
				mIsFirstMoveEvent = true;
				mIsLeftRightDrag = false;
				mIsVolumeControl = false;
				mIsBrightControl = false;
				mIsPaused = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:// two fingers touch screen
				Log.i(TAG, "ACTION_POINTER_DOWN");
				// A second finger is ignored once a one-finger drag has been classified, so a drag
				// in progress cannot turn into a pan or zoom.
				if (!mIsZoomInOut || mIsBrightControl || mIsVolumeControl || mIsLeftRightDrag)
					break;
				mMode = GESTURE_MODE_DRAG_VOLUME;
				if (motionevent.getPointerCount() == 1) {
				} else if (motionevent.getPointerCount() == 2) {
					mStartPos = new PointF(motionevent.getX(0), motionevent.getY(0));
					mStartPos2 = new PointF(motionevent.getX(1), motionevent.getY(1));
					mCenter = new PointF(((motionevent.getX(0) + motionevent.getX(1)) / 2),
							((motionevent.getY(0) + motionevent.getY(1)) / 2));
					Log.i(TAG, "two fingers touch down");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				Log.i(TAG, "ACTION_UP & ACTION_POINTER_UP");
				// The pointer count includes the finger being lifted, so lifting one of two
				// fingers stops here and does not end the seek.
				if (motionevent.getPointerCount() == 2) {
					Log.i(TAG, "two fingers touch up");
					break;
				}
				if (mStartPos == null)
					break;

				Log.i(TAG, "mIsLeftRightDrag=" + mIsLeftRightDrag + "     mIsPaused=" + mIsPaused);
				if (mIsLeftRightDrag) {
					Log.i(TAG, "onLeftRightEndGesture call111");
					onLeftRightEndGesture(motionevent);
				}
				// Resumes playback that a seek drag paused.
				if (mIsPaused) {
					start();
				}
				mMode = GESTURE_MODE_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "ACTION_MOVE");
				// Two-finger move: the fingers' midpoint must move more than 50 px before panning
				// starts. For example, a midpoint shift of 60 px in x switches the mode to
				// panning.
				if (motionevent.getPointerCount() == 2) {// two fingers drag
					Log.i(TAG, "ACTION_MOVE111");
					if (mMode == GESTURE_MODE_DRAG_VOLUME) {
						float x_move = 0;
						float y_move = 0;
						PointF center = new PointF(((motionevent.getX(0) + motionevent.getX(1)) / 2),
								((motionevent.getY(0) + motionevent.getY(1)) / 2));
						x_move = Math.abs(center.x - mCenter.x);
						y_move = Math.abs(center.y - mCenter.y);
						Log.i(TAG, "MOVE mode : x_move=" + x_move);
						Log.i(TAG, "MOVE mode : y_move=" + y_move);
						if (x_move > MIN_CONTROL_DISTANCE || y_move > MIN_CONTROL_DISTANCE) {
							mMode = GESTURE_MODE_REVERSE_SEEK;
							mCenter = center;
						}
						Log.i(TAG, "MOVE mode : " + mMode);
						break;
					} else if (mMode == GESTURE_MODE_REVERSE_SEEK) {
						if (mCenter != null) {
							PointF center = new PointF(((motionevent.getX(0) + motionevent.getX(1)) / 2),
									((motionevent.getY(0) + motionevent.getY(1)) / 2));
							float newX, newY, X, Y;
							newX = center.x;
							newY = center.y;
							{// current video position
								Point pos = getPos();
								X = pos.x;
								Y = pos.y;
							}
							float x = 0;
							float y = 0;
							if (mVideoLayout.getWidth() < getWidth()) {
								x = (getWidth() - mVideoLayout.getWidth()) / 2.0f;
							} else {
								x = X + (newX - mCenter.x);

								if (x > 0)
									x = 0;
								if (x < getWidth() - mVideoLayout.getWidth())
									x = getWidth() - mVideoLayout.getWidth();
							}
							if (mVideoLayout.getHeight() < getHeight()) {
								y = (getHeight() - mVideoLayout.getHeight()) / 2.0f;
							} else {
								y = Y + (newY - mCenter.y);
								if (y > 0)
									y = 0;
								if (y < getHeight() - mVideoLayout.getHeight())
									y = getHeight() - mVideoLayout.getHeight();
							}
							int w, h;
							w = mVideoLayout.getWidth();
							h = mVideoLayout.getHeight();
							Log.i(TAG, "MOVE : w=" + w + "        h=" + h + " new width=" + (int) x + "   new height=" + (int) y);
							setPos((int) x, (int) y);
							Log.i(TAG, "MOVE after : w=" + mVideoLayout.getWidth() + "        h=" + mVideoLayout.getHeight() + " new width="
									+ (int) x + "   new height=" + (int) y);
							// Saves the midpoint so the next move event applies only its own
							// change.
							mCenter = center;
						}
					}
				} else {
					Log.i(TAG, "ACTION_MOVE pointer1");
					// One-finger moves are handled only in the pending one-finger state, so a move
					// that follows a pinch or pan is ignored.
					if (mStartPos != null && mMode == GESTURE_MODE_DRAG_BRIGHT) {
						final double x_diff = Math.abs(mStartPos.x - motionevent.getX());
						final double y_diff = Math.abs(mStartPos.y - motionevent.getY());

						if (mIsFirstMoveEvent) {
							// The larger of the two distances picks the axis, and the gesture
							// starts only once that distance reaches 50 px. Until then the method
							// returns early and the first move stays unresolved.
							if (x_diff >= y_diff) {// left right move
								if (x_diff < MIN_CONTROL_DISTANCE)
									return true;
								mIsLeftRightDrag = true;
							} else {// up down move
								if (y_diff < MIN_CONTROL_DISTANCE)
									return true;
							}
							// The starting volume and brightness are read once, at classification,
							// so later moves are measured against the values at the start.
							mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							mStartBrightness = PlayerUtils.getScreenBrightness(getContext());
							Log.i(TAG, "StartBrightness " + mStartBrightness);
							// A start point on the right half of the screen controls volume, and
							// one on the left half controls brightness. For example, on a 1080 px
							// screen, x = 600 selects volume.
							if (mStartPos.x > (Screenwidth / 2)) {
								mIsVolumeControl = true;
								mIsBrightControl = false;
							} else {
								mIsVolumeControl = false;
								mIsBrightControl = true;
							}
							mIsFirstMoveEvent = false;
						}
						if (!mIsLeftRightDrag) {
							if (mIsVolumeControl) {
								Log.i(TAG, "onUpDownDragGesture false");
								onUpDownDragGesture(false, motionevent);
							} else {
								Log.i(TAG, "onUpDownDragGesture true");
								onUpDownDragGesture(true, motionevent);
							}
						} else {
							Log.i(TAG, "onLeftRightEndGesture call2222");
							onLeftRightDragGesture(motionevent);
						}
					}
				}
				break;
			// A cancelled gesture restarts the progress timer and resumes playback as ACTION_UP
			// does, but does not seek.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				Log.i(TAG, "ACTION_OUTSIDE & ACTION_CANCEL");
				if (mIsLeftRightDrag && getMediaController() != null)
					getMediaController().startProgressTimer();
				if (mIsPaused)
					start();
				mIsPaused = false;
				mIsLeftRightDrag = false;
				mMode = GESTURE_MODE_NONE;
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Applies a vertical drag. left selects the left-side mode and otherwise the right-side mode,
	 * and each mode is either brightness or volume. Moving up by a full screen height adds 100
	 * percent to the starting level.
	 */
	void onUpDownDragGesture(boolean left, MotionEvent motionevent) {
		Log.i(TAG, "GESTURE onUpDownDragGesture =====================");
		if (getMediaController() != null && getMediaController().getVisibility() == View.VISIBLE) {
			hideUI();
		}

		DisplayMetrics dm;
		Display dis;
		if (getContext() instanceof Activity) {
			Display d = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			dis = d;
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			dm = metrics;
		} else {
			Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			dis = defaultDisplay;
			DisplayMetrics metrics2 = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics2);
			dm = metrics2;
		}
		int Screenheight = 0;
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (!isFragmentMode) {
				dis.getRealSize(size);
				Screenheight = size.y;
			} else {
				this.getWidth();
				Screenheight = this.getHeight();
			}
		} else
			Screenheight = dm.heightPixels;

		int gestureValue = 0;
		if (left)
			gestureValue = gestureDragLeftUpDownMode;
		else
			gestureValue = gestureDragRightUpDownMode;

		// Reports the drag to the GestureHandler as onTap for the left side and onDrag for the
		// right side; it does this before the canSeek check, so it happens even when the change is
		// applied here.
		if (gesturcallback != null) {
			if (left) {
				gesturcallback.onTap(mStartPos.y, motionevent.getY());

			} else {
				gesturcallback.onDrag(mStartPos.y, motionevent.getY());

			}
		}
		if (gesturcallback == null || !gesturcallback.canSeek()) {
			if (gestureValue == GESTURE_MODE_DRAG_BRIGHT) {
				Log.i(TAG, "GESTURE onUpDownDragGesture =====================GESTURE_MODE_DRAG_BRIGHT");
				// For example, on a 1920 px screen, a drag up of 480 px from brightness 102 gives
				// 0.25 + 0.4 = 0.65, which becomes brightness 165 after truncation.
				float percent = ((float) (mStartPos.y - motionevent.getY()) / (float) Screenheight) + (((float) mStartBrightness) / ((float) MAX_BRIGHTNESS));

				if (percent > 1)
					percent = 1;
				else if (percent < 0)
					percent = 0;

				float brightValue = (MAX_BRIGHTNESS) * percent;

				PlayerUtils.setScreenBrightness(getContext(), (int) brightValue);

				setScreenBrightnessValue((int) brightValue);
				showBrigntnessText(percent * 100);
			} else if (gestureValue == GESTURE_MODE_DRAG_VOLUME) {
				Log.i(TAG, "GESTURE onUpDownDragGesture =====================GESTURE_MODE_DRAG_VOLUME");
				// For example, with a maximum of 15 and a starting volume of 6, a drag up of 384
				// of 1920 px gives 0.2 + 0.4 = 0.6, which sets volume step 9.
				float percent = ((float) (mStartPos.y - motionevent.getY()) / (float) Screenheight) + ((float) mStartVolume / (float) mMaxVolume);
				if (percent > 1)
					percent = 1;
				else if (percent < 0)
					percent = 0;

				int volumeValue = (int) (mMaxVolume * percent);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);

				// ADJUST_SAME leaves the level unchanged; with flags 0, no system volume UI is
				// requested.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
				showVolumeText(percent * 100);

			}
		}
	}

	public void setBackFoward(int backFoward) {
		BackFoward = backFoward;
	}

	public void setDoubleTapMode(int doubleTapMode) {
		this.doubleTapMode = doubleTapMode;
	}

	public void setFastFoward(int fastFoward) {
		FastFoward = fastFoward;
	}

	/**
	 * Registers the handler that can take over tap, drag, seek and scale actions; passing null
	 * returns all of them to this view.
	 */
	public void setGestureCallBack(GestureHandler gesturcallback) {
		this.gesturcallback = gesturcallback;
	}

	public void setGestureDragLeftUpDownMode4(int gestureDragLeftUpDownMode) {
		this.gestureDragLeftUpDownMode = gestureDragLeftUpDownMode;
	}

	public void setGestureDragRightUpDownMode(int gestureDragRightUpDownMode) {
		this.gestureDragRightUpDownMode = gestureDragRightUpDownMode;
	}

	public void setLongPressMode6(int longPressMode) {
		this.longPressMode = longPressMode;
	}

	@Override
	public void setMediaController(AquaNMediaController controller) {
		super.setMediaController(controller);
		// When the controller has an unlock button, the lock state also turns the subtitle view
		// off while locked and back on when unlocked.
		if (controller.getBtnUnlock() != null) {
			controller.setOnLockListener(new com.ixlefen.media.widget.AquaNMediaController.LockListener() {
				@Override
				public void onLock(boolean lockValue) {
					if (lockValue)
						getSubtitleView().setEnabled(false);
					else
						getSubtitleView().setEnabled(true);
				}
			});
		}
	}

	public void setNavigationValue(int navigationValue) {
		NavigationValue = navigationValue;
	}

	public void setOnSeekChangeListener(OnSeekChangeListener listener) {
		mOnSeekChangeListener = listener;
	}

	/**
	 * Stores the base video size that scaling multiplies, then posts applyScale so it runs after
	 * the current layout call returns.
	 */
	@Override
	protected void setResizeVideo(int width, int height, boolean isEnabled) {
		super.setResizeVideo(width, height, isEnabled);
		mVideoHeight = height;
		mVideoWidth = width;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				applyScale();
			}
		});
	}

	public void setScreenBrightnessValue(int screenBrightnessValue) {
		ScreenBrightnessValue = screenBrightnessValue;
	}

	public void setSingleTapMode(int singleTapMode) {
		this.singleTapMode = singleTapMode;
	}

	/**
	 * Sets the zoom directly and applies it; the value is not clamped to the 0.5 to 3.0 range that
	 * pinching keeps.
	 */
	public void setZoomAction(float value) {
		mScaleFactor = value;
		applyScale();
	}

	public void setZoomInOut(boolean isInOut) {
		mIsZoomInOut = isInOut;
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
	}

	@Override
	public void toggleScreen() {
		super.toggleScreen();

	}

	/**
	 * Turns pinch gestures into zoom, changing the scale only after the pinch has grown or shrunk
	 * the span by more than 10 percent.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Product of the scale factors since onScaleBegin. For example, factors of 1.04 and then
		 * 1.07 give about 1.113, which passes the threshold.
		 */
		private float scaleAccum = 1.0f;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Log.i(TAG, "onScale");
			// A pinch is ignored while a one-finger drag or a two-finger pan is in progress.
			if (mIsLeftRightDrag || mIsVolumeControl || mIsBrightControl || mMode == GESTURE_MODE_REVERSE_SEEK) {
				return true;
			}
			Log.i(TAG, "onScale : mMode -" + mMode + "  scalefactor=" + detector.getScaleFactor());

			if (mMode != GESTURE_MODE_DRAG_SEEK) {
				scaleAccum *= detector.getScaleFactor();

				// start scaling only after the pinch passes a small threshold
				if (Math.abs(1.0f - scaleAccum) > 0.1f) {
					mMode = GESTURE_MODE_DRAG_SEEK;
				} else
					return true;
			}

			if (getMediaController() != null && getMediaController().getVisibility() == View.VISIBLE) {
				hideUI();
			}
			// The factor is applied step by step, then clamped to between half and three times the
			// base size.
			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 3.0f));

			if (gesturcallback != null)
				gesturcallback.onScaleChanged(mScaleFactor);
			// Resizing and the overlay are left to a GestureHandler that can seek; in that case it
			// has only been told the new scale.
			if (gesturcallback == null || !gesturcallback.canSeek()) {
				applyScale();
				showScaleText(mScaleFactor);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			scaleAccum = 1.0f;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
