/*
 * Adds touch gestures, zoom and on-screen feedback to VideoView for a media player. onTouchEvent
 * passes each event to a single-finger and a two-finger tap detector and, for unlocked video with
 * zoom enabled, to a pinch detector. Its own move handling waits for 50 pixels of travel, then
 * fixes the touch as a horizontal drag or a vertical drag on the left or right half, and routes
 * each move to onDrag or onSingleFingerDrag; what each drag does is chosen by mode numbers that
 * initGestures reads from SettingManager. Taps, double taps and long presses go through
 * dispatchGesture instead. All feedback shares one BookMark overlay, which the show methods create
 * on demand and mMessageHandler removes 500 ms after its last update, while zoom state in
 * mZoomScale is turned into container size and margins by applyScale and setVideoOffset.
 */
package com.peldavo.nplayer.media.widget;

import base.app.ui.widget.overlay.BookMark;
import app.settings.PlayerSettings;
import app.util.TwoFingerGestureDetector;

import android.annotation.SuppressLint;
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
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.utils.Util;
import com.peldavo.nplayer.widget.setting.DecoderSettingView;
import com.peldavo.nplayer.widget.setting.PlaySettingView;
import com.peldavo.nplayer.widget.setting.PlayerSettingView;
import com.peldavo.nplayer.widget.setting.RateSettingView;
import com.peldavo.nplayer.widget.setting.RepeatSettingView;
import com.peldavo.nplayer.widget.setting.ScreenSettingView;

import java.util.ArrayList;

/**
 * NewApi lint is suppressed for the whole class; several newer framework calls are guarded by
 * SDK_INT checks where they are made, as in applyScale, onTouchEvent, isVolumeFixed and the lock
 * listener.
 */
@SuppressLint("NewApi")
public class NPlayerVideoView extends VideoView {

    /**
     * Callback pair for the start and end of a seek touch, each given the view that raised it.
     */
    public interface OnSeekChangeListener {
    	void onSeekStartTouch(NPlayerVideoView videoView);
    	void onSeekEndTouch(NPlayerVideoView videoView);
    }
    
    /**
     * Lets the host take over tap-style commands: dispatchGesture passes the mode number and skips
     * its own handling when this returns true, but only while a media controller exists and is
     * unlocked.
     */
    public interface OnGestureCommandListener {
    	boolean onGestureCommand(int gesture);
    }

	/**
	 * Built in initGestures around a PinchZoomListener and fed only by onTouchEvent, and only when
	 * zoom is enabled.
	 */
	public ScaleGestureDetector mScaleDetector;
	public AudioManager mAudioManager;
	/**
	 * Names RemoteControlReceiver within this app's package; built once in initGestures.
	 */
	public ComponentName mRemoteControlComponent;
	/**
	 * Maximum STREAM_MUSIC index, read once in initGestures; the drag and key volume handlers turn
	 * a 0..1 fraction into an index by multiplying by it.
	 */
	public int mMaxVolume;

	/**
	 * The one overlay shared by zoom, volume, brightness, seek and rate feedback, or null when
	 * none is shown. Each show method adds it lazily and mMessageHandler removes it and sets the
	 * field back to null.
	 */
	public BookMark mBookMark;

	/**
	 * Applied to a BookMark only when it is created, so a new colour from setDisplayTextColor
	 * affects the next overlay, not one already on screen.
	 */
	public int mDisplayTextColor;

	// removes the gesture overlay shortly after the last update
	public Handler mMessageHandler = new Handler() {
		// Any message removes the overlay. The show methods clear pending messages and then queue
		// message 0 with a 500 ms delay, so the overlay stays up while updates keep coming and
		// goes half a second after the last one. Runnables posted here, as in postVideoSize, run
		// without reaching this method.
		@Override
		public void handleMessage(Message msg) {
			if(mBookMark != null) {
				removeView(mBookMark);
				mBookMark = null;
			}
		}
	};
	
	/**
	 * Reports one-finger taps, double taps and long presses; initGestures maps each to
	 * dispatchGesture with its configured mode.
	 */
	public GestureDetector mSingleFingerDetector;
	public TwoFingerGestureDetector mTwoFingerDetector;
	
	/**
	 * Side and seek flags record how the current drag was classified; onTouchEvent sets them once
	 * movement passes 50 px and clears them at the next ACTION_DOWN.
	 */
	public boolean mRightSideGesture = false;
	/**
	 * Starting values only; each tap, double tap or long press re-reads its mode from
	 * SettingManager before dispatching.
	 */
	public int mSingleTabMode = 1;
	public int mDoubleTabMode = 3;
	public int mLongPressMode = 4;
	/**
	 * Anchor of the current drag, or null between touches. Pan mode moves it with every step so
	 * its deltas are incremental; the other modes measure from where the gesture began.
	 */
	public PointF mTouchStart = null;
	/**
	 * Playback position at ACTION_DOWN; the seek drags and the step drag's tolerance choice are
	 * measured against it.
	 */
	public double mStartPosition;
	/**
	 * Volume, rate and brightness (on a 0..255 scale) are sampled when the gesture is classified,
	 * and the drag handlers add their deltas to these.
	 */
	public double mStartVolume;
	public double mStartPlaybackRate;
    public int mStartBrightness;
	public boolean mSeekGesture = false;
	public boolean mLeftSideGesture = false;
	/**
	 * True from ACTION_DOWN until a move travels 50 px along its dominant axis.
	 */
	public boolean mGestureUndecided = false;
	/**
	 * Set when a seek drag pauses playback, so that lifting or cancelling the touch resumes it.
	 */
	public boolean mResumeAfterGesture = false;
	
	/**
	 * Current zoom target, kept within 0.1..3.0 by the pinch listener and reset to 1.0 by a double
	 * tap and by toggleScreen.
	 */
	public float mZoomScale = 1.0f;
	/**
	 * NONE between touches, DRAG after one finger goes down, ZOOM after a second finger,
	 * PINCH_ZOOM once a pinch passes its threshold; drag moves act only in DRAG and two-finger
	 * moves only in ZOOM.
	 */
	public int mTouchMode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int PINCH_ZOOM = 3;
    private static final int PINCH_DRAG = 4;
	/**
	 * Midpoint of the two fingers when the second one goes down.
	 */
	public PointF mTouchMidpoint = null;
	public boolean mZoomEnabled = true;
	
	/**
	 * Turns pinch gestures into zoom changes. A pinch does nothing until its accumulated scale
	 * factor moves more than 10% away from 1, and it is ignored while a seek or side gesture is
	 * running.
	 */
	public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Zoom value when the pinch began; zoomAnimator also uses it as the value it steps toward
         * mZoomScale.
         */
        public float mStartScale;
		/**
		 * Product of the scale factors since onScaleBegin, used only to decide when the pinch
		 * threshold is crossed.
		 */
		public float mScale = 1.0f;

        @Override
		public boolean onScale(ScaleGestureDetector detector) {
        	// Once a drag has been classified as seek or side gesture, pinching is swallowed but
        	// still reported as handled.
        	if(mSeekGesture || mRightSideGesture || mLeftSideGesture)
				return true;
			if(mTouchMode == PINCH_DRAG)
				return true;
			// Example: three factors of 1.04 multiply to about 1.125, which is past the 0.1
			// threshold, so the mode becomes PINCH_ZOOM and this event and every later one in the
			// pinch change the zoom; before that, events only accumulate.
			if(mTouchMode != PINCH_ZOOM) {
				mScale *= detector.getScaleFactor();
				if(Math.abs(1.0f-mScale) > 0.1f) {
					mTouchMode = PINCH_ZOOM;
				}
				else {
					return true;
				}
			}
			
			String message = "onScale start : " + (Math.abs(mZoomScale-mStartScale)<0.01f);

			// Zoom compounds with every factor and is then clamped, for example 2.9 times 1.1
			// gives 3.19, which becomes 3.0.
			mZoomScale *= detector.getScaleFactor();
			mZoomScale = Math.max(0.1f, Math.min(mZoomScale, 3.0f));
			
            applyScale(mZoomScale);
	       	showZoomText(NPlayerVideoView.this, mZoomScale);
            
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
        	// Fresh accumulator per pinch, so each new pinch must cross the 10% threshold again.
        	mScale = 1.0f;
        	mStartScale = mZoomScale;
        	return true;
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }        
	    
        // steps the displayed scale towards mZoomScale
        public Runnable zoomAnimator = new Runnable() {
			// Moves mStartScale by 0.01 per run toward mZoomScale, applying and displaying each
			// step and reposting itself until the gap is no more than 0.01, then snaps to the
			// target. Example: from 1.00 toward 1.05 it steps through 1.01, 1.02 and so on until
			// it is within 0.01.
			@Override
			public void run() {
				String message = "onScale - " + mStartScale + " / " + mZoomScale + " " + Math.abs(mZoomScale-mStartScale);
				if(mStartScale > mZoomScale) {
					mStartScale -= 0.01f;
				}
				else {
					mStartScale += 0.01f;
				}
        		
				if(Math.abs(mZoomScale-mStartScale) > 0.01f) {
		            applyScale(mStartScale);
					String scaleMessage = "onScale :" + mStartScale + " / " + mZoomScale;
        	    	showZoomText(NPlayerVideoView.this, mStartScale);
					post(zoomAnimator);					
				}
				else {
					mStartScale = mZoomScale;
				}
    		}    			
    	}; 
	}

    /**
     * Static form of the shared overlay pattern, taking the view explicitly so the nested listener
     * and its runnable can call it: create the overlay if absent, update it, then restart the 500
     * ms removal timer.
     */
    public static void showZoomText(NPlayerVideoView videoView, float scaleRatio) {
		if(videoView.mBookMark == null)
		{
			videoView.mBookMark = new BookMark(videoView.getContext());
			videoView.mBookMark.setTextColor(videoView.mDisplayTextColor);
			videoView.addView(videoView.mBookMark);
		}
		
		videoView.mMessageHandler.removeMessages(0);
		videoView.mBookMark.showZoom(scaleRatio);
		videoView.mMessageHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Only the midpoint x reaches dispatchGesture, where it selects the left or right half for
     * modes 6 and 7; y is not used.
     */
    public static void dispatchTwoFingerGesture(NPlayerVideoView videoView, int mode, float x, float y) {
    	videoView.dispatchGesture(mode, x);
    }
    
    /**
     * Top-left offset of the surface container, read from the margins that applyScale and
     * setVideoOffset keep up to date.
     */
    private Point getPos() {
    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)surfaceContainer.getLayoutParams();
    	return new Point(lp.leftMargin, lp.topMargin);
    }
    
    /**
     * Video size last reported through postVideoSize; applyScale multiplies it by the zoom to size
     * the container.
     */
    public int mVideoHeight;
    public int mVideoWidth;
	
	/**
	 * Takes a percentage from 0 to 100; used in place of the index display when the device volume
	 * is fixed.
	 */
	public final void showVolumeBar(double volPos) {
		if(mBookMark == null)
		{
			mBookMark = new BookMark(getContext());
			mBookMark.setTextColor(mDisplayTextColor);
			addView(mBookMark);
		}
		
		mMessageHandler.removeMessages(0);
		mBookMark.showVolumeBar(volPos, mVolumeIconResId);
		mMessageHandler.sendEmptyMessageDelayed(0, 500);
    }
	
    /**
     * Shows the raw stream index against its maximum.
     */
    public void showVolumeText(int vol, int max) {
		if(mBookMark == null)
		{
			mBookMark = new BookMark(getContext());
			mBookMark.setTextColor(mDisplayTextColor);
			addView(mBookMark);
		}
		
		mMessageHandler.removeMessages(0);
		mBookMark.showVolumeText(vol, max, mVolumeIconResId);
		mMessageHandler.sendEmptyMessageDelayed(0, 500);
    }
    
    /**
     * Icons passed to the overlay; the setters below replace them and the new ids apply from the
     * next overlay update.
     */
    public int mVolumeIconResId = R.drawable.gesture_speaker;
    public int mBrightnessIconResId = R.drawable.gesture_bright;
    public int mForwardIconResId = R.drawable.gesture_right;
    public int mBackwardIconResId = R.drawable.gesture_left;
    
    public void setGestureVolumeResourceId(int resId) {
    	mVolumeIconResId = resId;
    }
    
    public void setGestureBrightnessResourceId(int resId) {
    	mBrightnessIconResId = resId;
    }
    
    public void setGestureForwardResourceId(int resId) {
    	mForwardIconResId = resId;
    }
    
    public void setGestureBackwardRecsoureId(int resId) {
    	mBackwardIconResId = resId;
    }
    
    /**
     * Takes a percentage; the drag handlers pass 10..100 because they clamp brightness to at least
     * 0.1.
     */
    public final void showBrightnessBar(float brightness) {
		if(mBookMark == null)
		{
			mBookMark = new BookMark(getContext());
			mBookMark.setTextColor(mDisplayTextColor);
			addView(mBookMark);
		}
		
		mMessageHandler.removeMessages(0);		
		mBookMark.showBrightnessBar(brightness, mBrightnessIconResId);
		mMessageHandler.sendEmptyMessageDelayed(0, 500);
    }
    
    /**
     * Moves the surface container to the requested offset and clamps each axis. A positive offset
     * while the container is larger than the view snaps to 0, a container smaller than the view is
     * centred, and an offset past the far edge is pulled back until the far edges line up.
     */
    public final void setVideoOffset(int leftPos, int topPos) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
		lp.leftMargin = leftPos;
		lp.topMargin = topPos;
		
		if(leftPos > 0 && getWidth() < lp.width)
		{
			lp.leftMargin = 0;
		}
		else if(getWidth() > lp.width)
		{
			lp.leftMargin = (getWidth() - lp.width) / 2;
		}
		else if(lp.leftMargin < (getWidth() - lp.width))
		{
			lp.leftMargin = getWidth()  - lp.width;
		}
		
		if(topPos > 0 && getHeight() < lp.height)
		{
			lp.topMargin = 0;
		}
		else if(getHeight() > lp.height)
		{
			lp.topMargin = (getHeight() - lp.height) / 2;
		}
		else if(lp.topMargin < (getHeight() - lp.height))
		{
			lp.topMargin = getHeight()  - lp.height;
		}
		
		// Right and bottom margins are derived from the rest of the space, for example 1080 -
		// (-540) - 1620 = 0, and the surface view is then given the container's size.
		lp.rightMargin = getWidth()  - lp.leftMargin - lp.width;
		lp.bottomMargin = getHeight()  - lp.topMargin - lp.height;
    	if(surfaceView != null) {
	    	surfaceView.getLayoutParams().width = lp.width;
	    	surfaceView.getLayoutParams().height = lp.height;
	    	surfaceView.requestLayout();
    	}
		surfaceContainer.requestLayout();
    }
    
    /**
     * Finishes a horizontal drag. For modes 3 and 4 it ends the controller preview, commits the
     * seek computed as in onDrag and shows the final offset; other modes only clear mTouchStart
     * and the preview flag. With no positive duration it returns before clearing them.
     */
    public void endSeekDrag(PointF point, boolean bTwoFingerGesture) {
    	int mode = mHorizontalDragMode;
    	if(bTwoFingerGesture)
    		mode = mTwoFingerHorizontalMode;
    	if(mode == 3 || mode == 4) {
    		if(getDuration() <= 0) {
    			return;
    		}
			if(getMediaController() != null) {
				getMediaController().endPreview();
			}
			
	    	// Pixels per unit of seek: the view width spans min(180, duration/1000) units of 1000
	    	// position steps. Example: width 1080 and duration 600000 give 1080 / 180 = 6 px per
	    	// unit, so a 300 px drag gives dx 50 and dpos 50000.
	    	double dx = (float)getWidth() / Math.min(180, getDuration()/1000);
			if(mode == 3)
				dx = (point.x - mTouchStart.x) / (dx);
			else
				dx = (mTouchStart.x - point.x) / (dx);
			double dpos = dx * 1000;
			
			double pos = mStartPosition+dpos;
			// Overshooting the end seeks to 5000 before the duration rather than the end itself;
			// onDrag's preview, by contrast, clamps to the duration.
			if(pos > getDuration()) {
				pos = (int)(getDuration()-5000);
			}
			if(pos < 0) pos = 0;
			seekTo(pos);
			String text = String.format("%s\r\n[%s]", Util.timeToString(pos-mStartPosition), Util.timeToString(pos));
			if(pos-mStartPosition < 0) {
				showOverlayText(text, true);
			}				
			else {
				showOverlayText(text, false);
			}
			// When an overlay text view exists, message 4096 is re-sent to uiHandler after any
			// pending copy is dropped.
			if(overlayText != null) {
	    		uiHandler.removeMessages(4096);
	    		uiHandler.sendEmptyMessage(4096);
			}
    	}

    	mTouchStart = null;
		mPreviewStarted = false;
    }
    
    // horizontal drag, one or two fingers
    public void onDrag(PointF pos, boolean bTwoFingerGesture) {
    	// The mode comes from the one-finger or two-finger horizontal setting. Cases that return
    	// leave mTouchMode as it is, while cases 5 to 8 break and set it to NONE, so onTouchEvent
    	// ignores later moves of the same touch and each drag gives one step or one file change.
    	int mode = mHorizontalDragMode;
    	if(bTwoFingerGesture)
    		mode = mTwoFingerHorizontalMode;
    	switch(mode) {
		case 1: // brightness
			{
		    	// A drag across the full width changes brightness by 1.0 from the starting level,
		    	// clamped to 0.1..1.0. Example: start 128, a 270 px rightward drag on 1080 gives
		    	// 0.502 + 0.25 = 0.752, stored as 191.
		    	float brightnessPos = (float)(pos.x - mTouchStart.x) /(getWidth());
		    	brightnessPos = (float)mStartBrightness / 255.f + brightnessPos;
		    	
		    	if(brightnessPos > 1.0f) brightnessPos = 1.0f;
		    	if(brightnessPos < 0.1f) brightnessPos = 0.1f;
		    	Util.setScreenBrightness(getContext(), (int)(255*brightnessPos));
		    	PlayerSettings.getInstance(getContext()).setBrightness((int)(255*brightnessPos));
				showBrightnessBar(brightnessPos*100);
			}
			return;
		case 2: // volume
			{
		    	// Here a leftward drag raises volume. Example: max 15, start 6, a 216 px leftward
		    	// drag on 1080 gives 0.4 + 0.2 = 0.6, so index 9.
		    	double volPos = (mTouchStart.x - pos.x) /(getWidth());
		    	volPos = (double)mStartVolume / (double)mMaxVolume + volPos;
		    	if(volPos < 0) volPos = 0;		    	
		    	if(volPos > 1) volPos = 1;
		    	int volume = (int)(mMaxVolume*volPos);
		    	// FLAG_SHOW_UI also brings up the system volume panel alongside the overlay.
		    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
		    	if(isVolumeFixed()){
		    		showVolumeBar(volPos * 100.0);
		    	} else {
		    		showVolumeText(volume, mMaxVolume);
		    	}
			}
			return;
		case 3: // seek preview
		case 4: // seek preview, reversed direction
			{
	    		// Preview mode pauses playing media and marks it for resume, starts the controller
	    		// preview once per drag, and only moves the displayed time; endSeekDrag performs
	    		// the actual seek.
	    		if(getDuration() <= 0) {
	    			return;
	    		}
	    		
	    		if(!isSeekable()) return;
	    		
	    		if(isPlaying()) {
	    			suspendPause();
	    			mResumeAfterGesture = true;
	    		}

	       		if(mPreviewStarted == false) {
	       			String strCellular = "isCellular : " + Util.isCellular(getContext());
	       			String strWifi = "isWifi : " + Util.isWifi(getContext());
	       			if(getMediaController() != null) {
	       				if(videoPath.startsWith("file://") == false) {
		       				if(Util.isCellular(getContext()) == false)
		       					getMediaController().beginPreview();
	       				}
	       				else {
	       					getMediaController().beginPreview();
	       				}
	       			}
	       			mPreviewStarted = true;
	       		}
	       	
		    	double dx = (float)getWidth() / Math.min(180, getDuration()/1000);
				if(mode == 3)
					dx = (pos.x - mTouchStart.x) / dx;
				else
					dx = (mTouchStart.x - pos.x) / dx;
				double dpos = dx * 1000;
		    	
				double posVal = mStartPosition+dpos;
				// Clamped to the duration itself for display, unlike the 5000 back-off applied
				// when the seek is committed.
				if(posVal > getDuration())
					posVal = getDuration();
				if(posVal < 0)
					posVal = 0;
				String text = String.format("%s\r\n[%s]", Util.timeToString(posVal-mStartPosition), Util.timeToString(posVal));
				if(posVal-mStartPosition < 0) {
					showOverlayText(text, true);
				}				
				else {
					showOverlayText(text, false);
				}

				if(getMediaController() != null)
					getMediaController().setCurrentTime((int)posVal);
			}
			return;
		case 5: // step forward / backward
		case 6: // step forward / backward, reversed direction
			{
	    		if(!isSeekable()) return;

		    	// Step mode: dx is measured as in the seek modes, and once it reaches 10 units the
		    	// position jumps by the configured step from the current position and seeks at
		    	// once. Mode 5 steps forward on a rightward drag and mode 6 on a leftward one.
		    	double dx = (float)getWidth() / Math.min(180, getDuration()/1000);
		    	dx = (pos.x - mTouchStart.x) / dx;
		    	if(Math.abs(dx) < 10) return;

		    	// Configured step lengths are multiplied by 1000 to match the position values.
		    	float forwardTime = PlayerSettings.getInstance(getContext()).getFastForward()*1000.0f;
		    	float backwardTime = PlayerSettings.getInstance(getContext()).getFastBackward()*1000.0f;
		    	double posVal;
		    	if(mode == 5 && dx > 0)
		    		posVal = getCurrentPosition() + forwardTime;
		    	else if(mode != 5 && !(dx > 0))
		    		posVal = getCurrentPosition() + forwardTime;
		    	else
		    		posVal = getCurrentPosition() - backwardTime;

				if(posVal > getDuration())
					posVal = getDuration();
				if(posVal < 0)
					posVal = 0;

				if(getMediaController() != null)
					getMediaController().setCurrentTime((int)posVal);

				// Navigation value 0 picks one-sided tolerances from the direction relative to the
				// touch-down position: forward gives 0 before and unbounded after, backward
				// unbounded before and 0 after, no change unbounded both. Any other value passes 0
				// for both.
				int navigationValue = SettingManager.getNavigationValue(getContext());
				double toleranceBefore = Double.MAX_VALUE;
				double toleranceAfter;
				if(navigationValue == 0) {
					double delta = posVal - mStartPosition;
					if(delta > 0) {
						toleranceAfter = Double.MAX_VALUE;
						toleranceBefore = 0;
					}
					else if(delta < 0) {
						toleranceAfter = 0;
					}
					else {
						toleranceAfter = toleranceBefore;
					}
				}
				else {
					toleranceBefore = 0;
					toleranceAfter = toleranceBefore;
				}
				seekTo(posVal, toleranceBefore, toleranceAfter);
			}
			break;
		case 7: // next file on right drag
			{
				// Next file on a rightward drag, previous otherwise; case 8 below is the mirror
				// image.
				if(mTouchStart.x - pos.x < 0)
					playNextFile();
				else
					playPrevFile();
			}
			break;
		case 8: // next file on left drag
			{
				if(mTouchStart.x - pos.x > 0)
					playNextFile();
				else
					playPrevFile();
			}
			break;
		case 9: // move the zoomed video
			{		
		        // Pans the zoomed container by the finger delta. An axis on which the container is
		        // smaller than the view stays centred; otherwise the offset is clamped between
		        // view size minus container size and 0. Example: view 1080, container 1620, left
		        // -100, a drag of -600 gives -700, clamped to -540.
		        PointF curr = new PointF(pos.x, pos.y);
		        float dx = pos.x - mTouchStart.x;
		        float dy = pos.y - mTouchStart.y;
		        Point orgPos = getPos();
		        float left = orgPos.x;
		        float top = orgPos.y;
		        if(surfaceContainer.getWidth() < getWidth()) {
		        	left = (getWidth() - surfaceContainer.getWidth()) / 2.0f;
		        } else {
			        left = orgPos.x + dx;
			        if(left > 0)
			        	left = 0;
		        	if(left < (getWidth() - surfaceContainer.getWidth()))
		        		left = getWidth()  - surfaceContainer.getWidth();
		        }
		        if(surfaceContainer.getHeight() < getHeight()) {
		        	top = (getHeight() - surfaceContainer.getHeight()) / 2.0f;
		        } else {
			        top = orgPos.y + dy;
			        if(top > 0)
			        	top = 0;
			        if(top < (getHeight() - surfaceContainer.getHeight()))
			        	top = getHeight()  - surfaceContainer.getHeight();
		        }
		        setVideoOffset((int)left, (int)top);
		        
		        // Re-anchoring after every step makes the next delta relative to this move, not to
		        // the touch start.
		        mTouchStart = curr;
			}
			return;
		default:
			return;
    	}
    	mTouchMode = NONE;
    }

    /**
     * back is true when the shown offset is negative; the overlay gets both icon ids and picks
     * with it.
     */
    public final void showOverlayText(String text, boolean back) {
		if(mBookMark == null)
		{
			mBookMark = new BookMark(getContext());
			mBookMark.setTextColor(mDisplayTextColor);
			addView(mBookMark);
		}
		
		mMessageHandler.removeMessages(0);
		mBookMark.showSeekText(text, back, mBackwardIconResId, mForwardIconResId);
		mMessageHandler.sendEmptyMessageDelayed(0, 500);
    }
    
    // vertical drag on the left or right half, one or two fingers
    public void onSingleFingerDrag(boolean bLeftSide, PointF pos, boolean bTwoFingerGesture) {
    	// Uses the right-side setting by default and the left-side one when bLeftSide, replaced by
    	// the matching two-finger setting for two fingers. Only case 11 resets mTouchMode, so the
    	// other modes keep updating on every move of the touch.
    	int singleFingerGesture = mRightVerticalDragMode;
    	if(bLeftSide == true) singleFingerGesture = mLeftVerticalDragMode;
    	if(bTwoFingerGesture) {
        	if(bLeftSide == true) singleFingerGesture = mTwoFingerLeftVerticalMode;
        	else singleFingerGesture = mTwoFingerRightVerticalMode;
    	}
    	
    	switch(singleFingerGesture) {
    	case 2: // volume
    		{		
    	    	// An upward drag raises volume, and a drag over the full height covers the whole
    	    	// range, as in the horizontal case.
    	    	double volPos = (double)(mTouchStart.y - pos.y) / getHeight();
    	    	volPos = (double)mStartVolume / (double)mMaxVolume + volPos;
    	    	if(volPos < 0) volPos = 0;		    	
    	    	if(volPos > 1) volPos = 1;
    	    	int volume = (int)(mMaxVolume*volPos);
    	    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    	    	if(isVolumeFixed()){
    	    		showVolumeBar(volPos * 100.0);
    	    	} else {
    	    		showVolumeText(volume, mMaxVolume);
    	    	}
    		}
    		break;
    	case 1: // brightness
    		{
    	    	// Same scale as horizontal brightness, but driven by upward movement over the view
    	    	// height.
    	    	float brightnessPos = (float)(mTouchStart.y - pos.y) /(getHeight());
    	    	brightnessPos = (float)mStartBrightness / 255.f + brightnessPos;
    	    	
    	    	if(brightnessPos > 1.0f) brightnessPos = 1.0f;
    	    	if(brightnessPos < 0.1f) brightnessPos = 0.1f;
    	    	Util.setScreenBrightness(getContext(), (int)(255*brightnessPos));
    	    	PlayerSettings.getInstance(getContext()).setBrightness((int)(255*brightnessPos));
    			showBrightnessBar(brightnessPos*100);
    		}
    		break;
    	case 3: // seek
    		{
	    		// Vertical seek seeks on every move instead of only on release, and pauses just
	    		// once per touch because of the mResumeAfterGesture check. A downward drag moves
	    		// forward, using height over min(180, duration/1000) as the distance per unit.
	    		if(getDuration() <= 0) {
	    			return;
	    		}
	    		
	    		if(!isSeekable()) return;
	    		
	    		if(isPlaying() && !mResumeAfterGesture) {
	    			suspendPause();
	    			mResumeAfterGesture = true;
	    		}

	       		// Only the flag is set here; no controller preview is begun for vertical seeking.
	       		if(mPreviewStarted == false) {
		       		mPreviewStarted = true;
	       		}
	       	
		    	double dy = (float)getHeight() / Math.min(180, getDuration()/1000);
				dy = (pos.y - mTouchStart.y) / dy;
				double dpos = dy * 1000;
		    	
				double posVal = mStartPosition+dpos;
				if(posVal > getDuration())
					posVal = getDuration();
				if(posVal < 0)
					posVal = 0;
				seekTo(posVal);

				String text = String.format("%s\r\n[%s]", Util.timeToString(posVal-mStartPosition), Util.timeToString(posVal));
				if(posVal-mStartPosition < 0) {
					showOverlayText(text, true);
				}				
				else {
					showOverlayText(text, false);
				}
				
				if(getMediaController() != null)
					getMediaController().setCurrentTime((int)posVal);
    		}
    		break;
    	case 9: // move the zoomed video
    		{		
		        float dx = pos.x - mTouchStart.x;
		        float dy = pos.y - mTouchStart.y;
		        Point orgPos = getPos();
		        float left = orgPos.x;
		        float top = orgPos.y;
		        if(surfaceContainer.getWidth() < getWidth()) {
		        	left = (getWidth() - surfaceContainer.getWidth()) / 2.0f;
		        } else {
			        left = orgPos.x + dx;
			        if(left > 0)
			        	left = 0;
		        	if(left < (getWidth() - surfaceContainer.getWidth()))
		        		left = getWidth()  - surfaceContainer.getWidth();
		        }
		        if(surfaceContainer.getHeight() < getHeight()) {
		        	top = (getHeight() - surfaceContainer.getHeight()) / 2.0f;
		        } else {
			        top = orgPos.y + dy;
			        if(top > 0)
			        	top = 0;
			        if(top < (getHeight() - surfaceContainer.getHeight()))
			        	top = getHeight()  - surfaceContainer.getHeight();
		        }
		        setVideoOffset((int)left, (int)top);
		        
		        mTouchStart = pos;
	    	}    			
    		break;
    	case 10: // playback rate between 0.5 and 2.0
        	{
		    	// The rate follows the vertical drag: half the starting rate plus the drag
		    	// fraction, doubled, so a full-height upward drag adds 2.0. Example: start 1.0,
		    	// upward drag of a quarter of the height gives (0.5 + 0.25) * 2 = 1.5; the result
		    	// is clamped to 0.5..2.0.
		    	float rate = (mTouchStart.y - pos.y) / getHeight();
		    	double playbackRate = (mStartPlaybackRate / 2.0 + rate) * 2.0;
		    	if(playbackRate < 0.5) playbackRate = 0.5;
		    	if(playbackRate > 2.0) playbackRate = 2.0;

		    	setPlaybackRate(playbackRate);
        	}
    		break;
    	case 11: // normal speed
    		{
    			// Setting NONE stops later moves of this touch, so normal speed is applied once
    			// per drag.
    			setPlaybackRate(1.0);
        		mTouchMode = NONE;
    		}
    		break;
		default:
			break;    			
    	}
    }
    
    /**
     * Clears the drag anchor and the preview flag after a side gesture ends. It casts the context
     * to Activity, so the view must be hosted directly by one.
     */
    public void resetGestureState() {
		Activity activity = (Activity)getContext();
		
    	Display display = activity.getWindowManager().getDefaultDisplay();
    	DisplayMetrics out = new DisplayMetrics();
    	display.getMetrics(out);
        
        mTouchStart = null;
        mPreviewStarted = false;    	
    }
    
    /**
     * Straight-line distance between two points, for example (0,0) and (3,4) give 5.
     */
    public double getDistance(PointF point1, PointF point2) {
    	double tx = Math.abs(point2.x-point1.x);
    	double ty = Math.abs(point2.y-point1.y);
    	return Math.sqrt(Math.pow(tx, 2) + Math.pow(ty, 2));
    }
    
    /**
     * True once the current drag has started its preview; it keeps the preview and the pause from
     * being started again on every move.
     */
    public boolean mPreviewStarted = false;
    
    /**
     * Called by every constructor after VideoView's constructor. Drag modes and the zoom flag are
     * read once here, so later setting changes reach this view only through setZoomInOutEnable or,
     * for tap, double-tap and long-press modes, which are re-read on each gesture. The subtitle
     * view must already exist.
     */
    private void initGestures() {
    	mZoomEnabled = SettingManager.getVideoScalable(getContext()) == 1;
    	
    	mHorizontalDragMode = SettingManager.getScreenHorizontalDragMode(getContext());
        mLeftVerticalDragMode = SettingManager.getScreenLeftVerticalDrag(getContext());
        mRightVerticalDragMode = SettingManager.getScreenRightVerticalDrag(getContext());
        mTwoFingerHorizontalMode = SettingManager.getTwoFingerScreenHorizontalDragMode(getContext());
        mTwoFingerLeftVerticalMode = SettingManager.getTwoFingerScreenLeftVerticalDrag(getContext());
        mTwoFingerRightVerticalMode = SettingManager.getTwoFingerScreenRightVerticalDrag(getContext());

    	mScaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener());
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); 
		mRemoteControlComponent = new ComponentName(getContext().getPackageName(), RemoteControlReceiver.class.getName());

    	mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        mDisplayTextColor = getContext().getResources().getColor(R.color.menu_text_color);

    	getSubtitleView().setTextSize(SettingManager.getSubtitleFontSize(getContext()));
    	getSubtitleView().setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {

			@Override
			public void onLongPress(MotionEvent e) {
			}
    	});
    	
    	// Two-finger taps: a double tap dispatches only if two pointers are present, and both taps
    	// use the configured two-finger mode and report the midpoint.
    	mTwoFingerDetector = new TwoFingerGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
	    		 if(e.getPointerCount() < 2) return true; // consumed but nothing to do

				 int mode = SettingManager.getTwoFingerDoubleTapMode(getContext());
				 dispatchTwoFingerGesture(NPlayerVideoView.this, mode, (e.getX(0)+e.getX(1))/2, (e.getY(0)+e.getY(1))/2);
		         return true;
			}

    		@Override
    		public boolean onDown(MotionEvent e) {
                return true;
    		}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int mode = SettingManager.getTwoFingerSingleTapMode(getContext());
				if(e.getPointerCount() == 2) {		
					dispatchTwoFingerGesture(NPlayerVideoView.this, mode, (e.getX(0)+e.getX(1))/2, (e.getY(0)+e.getY(1))/2);
				}	
			     return true;
			}
    	});
    	
    	// One-finger taps: a double tap on zoomed video with an unlocked controller first resets
    	// zoom to 1.0 and consumes the tap; otherwise the configured double-tap mode runs.
    	mSingleFingerDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
                if(getMediaController() != null && getMediaController().isLockUI() == false) {
                	if(mZoomScale != 1.0f) {
                		mZoomScale = 1.0f;
                		showZoomText(NPlayerVideoView.this, 1.0f);
        	            applyScale(mZoomScale);
                		return true;
                	}
                }
                				
	    		mDoubleTabMode = SettingManager.getDoubleTapMode(getContext());
				dispatchGesture(mDoubleTabMode, e.getX());
		         return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				// A long press counts only with a single pointer down.
				if(e.getPointerCount() == 1) {
		    		mLongPressMode = SettingManager.getLongPressMode(getContext());
					dispatchGesture(mLongPressMode, e.getX());
				}
			}

    		 @Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				mSingleTabMode = SettingManager.getSingleTapMode(getContext());
				dispatchGesture(mSingleTabMode, e.getX());
		        return true;
			}

    		@Override
    		public boolean onDown(MotionEvent e) {
                return true;
    		}
    	});
    	
		new TextView(getContext());
    }
    
    /**
     * The constructors pass through to VideoView and then wire the gestures; the boolean is
     * forwarded unchanged.
     */
    public NPlayerVideoView(Context context, boolean features) {
		super(context, features);
		initGestures();
	}

	public NPlayerVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures();
    }

	public NPlayerVideoView(Context context) {
		super(context);
        initGestures();
    }

	/**
	 * The overlay appears only when the reported rate differs from the stored playbackRate, which
	 * is updated after the check, so repeated updates with the same rate show nothing.
	 */
	@Override
	public void handlePlayerInfo(MediaPlayer mp, int info, int arg2) {
		// MEDIA_INFO_PLAYBACK_RATE_UPDATE: playback rate changed
		if(info == MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE && playbackRate != mp.getPlaybackRate()) {
			showPlaybackRateText(mp.getPlaybackRate());
		}
		if(info == MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE)
			playbackRate = mp.getPlaybackRate();
	}    
	
	/**
	 * Unless fixed, queues a VideoViewResizer on uiHandler with height before width; then records
	 * the size and posts applyScale through mMessageHandler so the current zoom is reapplied to
	 * the new dimensions.
	 */
	@Override
	public void postVideoSize(int width, int height, final boolean fixed) {
		if(fixed == false) {
			uiHandler.post(new VideoViewResizer(this, height, width));
		}
		
		mVideoWidth = width;
		mVideoHeight = height;
		
		mMessageHandler.post(new Runnable() {
			@Override
			public void run() {
				applyScale(mZoomScale);
			}			
		});
	}
	
	/**
	 * Same lazy-create and timed-removal pattern as the other overlays.
	 */
	public void showPlaybackRateText(double playbackRate) {
		if(mBookMark == null)
		{
			mBookMark = new BookMark(getContext());
			mBookMark.setTextColor(mDisplayTextColor);
			addView(mBookMark);
		}
		
		mMessageHandler.removeMessages(0);
		mBookMark.showPlaybackRate(playbackRate);
		mMessageHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Dismisses each open popup and clears its field. Clearing here also covers rateSettingView,
	 * which has no dismiss listener to clear it.
	 */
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
		if(screenSettingView != null) {
			screenSettingView.dismiss();
			screenSettingView = null;
		}
		if(rateSettingView != null) {
			rateSettingView.dismiss();
			rateSettingView = null;
		}
	}	
	
	public void setDisplayTextColor(int color) {
		mDisplayTextColor = color;
	}

	/**
	 * Persists the flag as 1 or 0, the same encoding initGestures reads back.
	 */
	public void setZoomInOutEnable(boolean enable) {		
		mZoomEnabled = enable;
		SettingManager.setVideoScalable(getContext(), enable ? 1 : 0);
	}
	
	/**
	 * Resizes the container to the video size times value, keeping its centre where it can. It
	 * acts only on Honeycomb and later, and returns early when the size already matches, so
	 * repeated calls with the same value do no layout.
	 */
	public final void applyScale(float value) {
		String message = "applyScale : " + value;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();
			if(lp.height == (int)(mVideoHeight*value) && 
				lp.width == (int)(mVideoWidth*value))
				return;
			
			int centerX = lp.leftMargin + lp.width/2; 
			int centerY = lp.topMargin + lp.height/2; 
			lp.height = (int)(mVideoHeight*value);
			lp.width = (int)(mVideoWidth*value);
			
			// At 1.0 the margins are left as they are and the layout is handed to
			// recalcLayout(false).
			if(value == 1.0f)
			{
				if(surfaceView != null) {
					surfaceView.getLayoutParams().width = lp.width;
					surfaceView.getLayoutParams().height = lp.height;
					surfaceView.requestLayout();
				}
				surfaceContainer.requestLayout();
				recalcLayout(false);
				return;
			}
			else if(getWidth() < lp.width)
			{
				lp.leftMargin = centerX - lp.width/2;

				if(lp.leftMargin < (getWidth() - lp.width))
				{
					lp.leftMargin = getWidth()  - lp.width; 
				}
				else if(lp.leftMargin > 0)
				{
					lp.leftMargin = 0;
				}
			}
			else if(getWidth() > lp.width)
			{
				lp.leftMargin = (getWidth() - lp.width) / 2;
			}
			else
			{
				if(lp.leftMargin < (getWidth() - lp.width))
					lp.leftMargin = getWidth()  - lp.width; 
			}

			// The vertical axis follows the same three cases with height and top margin.
			if(getHeight() < lp.height)
			{
				lp.topMargin = centerY - lp.height/2;

				if(lp.topMargin < (getHeight() - lp.height))
				{
					lp.topMargin = getHeight()  - lp.height; 
				}
				else if(lp.topMargin > 0)
				{
					lp.topMargin = 0;
				}
			}
			else if(getHeight() > lp.height)
			{
				lp.topMargin = (getHeight() - lp.height) / 2;
			}
			else
			{
				if(lp.topMargin < (getHeight() - lp.height))
					lp.topMargin = getHeight()  - lp.height; 
			}

			if(surfaceView != null) {
				surfaceView.getLayoutParams().width = lp.width;
				surfaceView.getLayoutParams().height = lp.height;
				surfaceView.requestLayout();
			}
			surfaceContainer.requestLayout();    	
			String.format("applyScale size : %d %d %d %d", getWidth(), getHeight(), lp.width, lp.height);
			String.format("applyScale margin : %d %d %d %d", lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		}
    }
    
	/**
	 * Runs the action for a tap-style gesture mode; x picks the right or left half for modes 6 and
	 * 7. Modes 1 and 4 break to the final showUI (mode 1 only when the controller was hidden, so
	 * it toggles); every other mode returns without it.
	 */
	public final void dispatchGesture(int gestureMode, float x) {    	
		if(mGestureCommandListener != null && getMediaController() != null && !getMediaController().isLockUI()
				&& mGestureCommandListener.onGestureCommand(gestureMode)) return;
			
    	switch(gestureMode) {
    	case 1: // toggle control
	   		if(getMediaController() == null) return;
	   		if(getMediaController().getVisibility() == View.VISIBLE) {
	   			hideUI();
	   			return;
	   		}
    		break;
    	case 2: // playpause
    		if(isPlaying()) {
    			pause();
    		}
    		else {
    			start();
    		}
    		return;
    	case 3: // toggle fullscreen
	    	if(getMediaController() != null && !getMediaController().isLockUI()) {
	    		toggleScreen();
    	 	}
    		return;
    	case 4: // lock ui
    		if(getMediaController() == null) return;
    		if(!getMediaController().isLockUI())
    			getMediaController().lockUI();
    		break;
    	case 6: // backward & forward
	    	if(x > getWidth()/2)
	    		doForward();
	    	else
	    		doBackward();
    		return;
    	case 7: // next file & prev file
	    	if(x > getWidth()/2)
	    		playNextFile();
	    	else
	    		playPrevFile();
    		return;
    	case 8: // normal speed
	    	setPlaybackRate(1.0);
    		return;
		default:
			return;
    	}
    	showUI();
    }
        

	/**
	 * Both tap detectors see every event before the lock check, so taps still dispatch while
	 * locked (dispatchGesture then skips its listener), but drags and pinches stop. Every path
	 * returns true, keeping the whole touch stream for this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);		
		
		mSingleFingerDetector.onTouchEvent(event);		
		mTwoFingerDetector.onTouchEvent(event);
		
		boolean bLockUI = getMediaController() != null && getMediaController().isLockUI();
		if(bLockUI) return true;
		
		if(mZoomEnabled) {
			// Pinch zoom applies only to video media on Honeycomb and later.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getMediaType() == MediaPlayer.MEDIA_TYPE_VIDEO) {
				mScaleDetector.onTouchEvent(event);
			}
		}
		
		Activity activity = (Activity)getContext();
		
    	Display display = activity.getWindowManager().getDefaultDisplay();
    	DisplayMetrics out = new DisplayMetrics();
    	display.getMetrics(out);
    	
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	{
	        		// touches on the status bar area are ignored
	        		if(getStatusBarMode() == STATUS_BAR_MODE_GONE && event.getY(0) < getStatusBarHeight(getContext()))
	        			break;

					// Each new touch records the anchor and the playback position and clears the
					// classification flags, so a gesture starts undecided.
					mTouchMode = DRAG;
					mTouchStart = new PointF(event.getX(), event.getY());
					mStartPosition = getCurrentPosition();
					mGestureUndecided = true;
					mSeekGesture = false;
					mRightSideGesture = false;
					mLeftSideGesture = false;
					mResumeAfterGesture = false;
	        	}
				break;
	        	
	        // A second finger switches to ZOOM and re-anchors at the midpoint of the two fingers,
	        // unless zoom is off or a one-finger gesture was already classified.
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	{
	        		if(!mZoomEnabled || mLeftSideGesture || mRightSideGesture || mSeekGesture) break;
	        		mTouchMode = ZOOM;
	        		if(event.getPointerCount() == 2) {
	        			mTouchStart = new PointF(event.getX(0), event.getY(0));
	        	        float x = (event.getX(0) + event.getX(1)) / 2;
	        	        float y = (event.getY(0) + event.getY(1)) / 2;
	        	        mTouchStart = mTouchMidpoint = new PointF(x, y);
	        		}
	        	}
	        	break;

	        // A cancelled touch ends any horizontal preview and resumes playback paused by the
	        // gesture, so cancelling does not leave the media paused.
	        case MotionEvent.ACTION_CANCEL:
	        	{
	        		if(mSeekGesture && mPreviewStarted && getMediaController() != null) {
	        			getMediaController().endPreview();
	        		}
	        		mPreviewStarted = false;
	        		if(mResumeAfterGesture) {
	        			suspendResume();
	        			mResumeAfterGesture = false;
	        		}
	    			mRightSideGesture = false;
	    			mLeftSideGesture = false;
	        		mTouchMode = NONE;
	        	}
	        	break;
	        	
	        // With two pointers counted (a second finger lifting) a ZOOM touch finishes its
	        // gesture at the midpoint; otherwise the single finger finishes it. Both paths resume
	        // playback paused by a seek drag.
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	        	{
		        	if(event.getPointerCount() == 2) {
		        		if(mTouchMode == ZOOM) {
		        	        float x = (event.getX(0) + event.getX(1)) / 2;
		        	        float y = (event.getY(0) + event.getY(1)) / 2;
				        	PointF pos = new PointF(x, y);
				        	
				        	if(mSeekGesture) {
				        		endSeekDrag(pos, true);
				        	}
				        	else if(mLeftSideGesture || mRightSideGesture) {
					        	resetGestureState();
				        	}
				        	
		   	    			if(mResumeAfterGesture) {
		   	    				suspendResume();
				        	}
		        		}
		        	}
		        	else {
			        	if(mTouchStart == null) break;
			        	
			        	PointF pos = new PointF(event.getX(), event.getY());
			        	if(mSeekGesture) {
			        		endSeekDrag(pos, false);
			        	}
			        	else if(mLeftSideGesture) {
				        	resetGestureState();
			        	}
			        	else if(mRightSideGesture) {
				        	resetGestureState();
			        	}
			        	
		   	    		if(mResumeAfterGesture) {
		   	    			suspendResume();
			        	}
		        	}
		        	
	    			mRightSideGesture = false;
	    			mLeftSideGesture = false;
	        		mTouchMode = NONE;
	        	}
	        	break;
	        	
	        case MotionEvent.ACTION_MOVE:
	        	{
			        // Two-finger moves are classified the same way as one-finger ones, measured
			        // from the midpoint set at POINTER_DOWN, and routed with bTwoFingerGesture
			        // true. They act only in ZOOM mode, so once a pinch switches to PINCH_ZOOM the
			        // midpoint drag stops.
			        if (event.getPointerCount() == 2) {
	        	        float x = (event.getX(0) + event.getX(1)) / 2;
	        	        float y = (event.getY(0) + event.getY(1)) / 2;
	        	        PointF pointCurr = new PointF(x, y);
			        	if(mTouchMode == ZOOM) {
		        	        double dx = Math.abs(mTouchStart.x - pointCurr.x);
		        	        double dy = Math.abs(mTouchStart.y - pointCurr.y);
		        	        // the first move past the threshold decides the kind of gesture
		        	        if(mGestureUndecided) {
		        	        	// Example: a move of 30 px sideways and 60 px up is vertical and
		        	        	// past 50, so it becomes a side gesture for the half where the
		        	        	// touch began; at 40 px up it would still wait.
		        	        	if(dx < dy) {
		        	        		if(dy < 50) return true;
		        	        	}
		        	        	else {
		        	        		if(dx < 50) return true;
		        	        		
		        	        		mSeekGesture = true;
		        	        	}
		        	        	// Volume, rate and brightness are sampled here rather than at
		        	        	// touch down, so the drag deltas are relative to the values at the
		        	        	// moment the gesture was decided.
		        	        	mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		        	        	mStartPlaybackRate = getPlaybackRate();
		        	        	mStartBrightness = Util.getScreenBrightness(getContext());
		        	        	String message = "StartBrightness " + mStartBrightness;
            	        		// The side is chosen from the starting x; a horizontal drag also
            	        		// gets a side flag, but mSeekGesture is checked first when
            	        		// routing.
            	        		if(mTouchStart.x>(getWidth()/2)) {
		        	        		mRightSideGesture = true;
		        	        		mLeftSideGesture = false;
		        	        	}
		        	        	else {
		        	        		mRightSideGesture = false;
		        	        		mLeftSideGesture = true;
		        	        	}
			        	        
			        	        mGestureUndecided = false;
		        	        }
			        		if(mSeekGesture) {
			        			onDrag(pointCurr, true);
			        		}
			        		else if(mRightSideGesture) {
			        			onSingleFingerDrag(false, pointCurr, true);
			        		}
			        		else {
			        			onSingleFingerDrag(true, pointCurr, true);
			        		}
			        	}
						return true;
			        }

					// One-finger moves need an anchor and DRAG mode; ZOOM, PINCH_ZOOM, or NONE
					// after a one-shot drag action make them do nothing.
					if(mTouchStart == null || mTouchMode != DRAG) return true;

	        	    double dx = Math.abs(mTouchStart.x - event.getX());
	        	    double dy = Math.abs(mTouchStart.y - event.getY());
	        	    if(mGestureUndecided) {
	        	    	if(dx < dy) {
	        	    		if(dy < 50) return true;
	        	    	}
	        	    	else {
	        	    		if(dx < 50) return true;
	        	    		
	        	    		// Horizontal moves past 50 px become seek-style drags handled by
	        	    		// onDrag, whatever the horizontal mode is.
	        	    		mSeekGesture = true;
	        	    	}
	        	    	mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	        	    	mStartPlaybackRate = getPlaybackRate();
	        	    	mStartBrightness = Util.getScreenBrightness(getContext());
	        	    	String message = "StartBrightness " + mStartBrightness;
        	    		if(mTouchStart.x>(getWidth()/2)) {
	        	    		mRightSideGesture = true;
	        	    		mLeftSideGesture = false;
	        	    	}
	        	    	else {
	        	    		mRightSideGesture = false;
	        	    		mLeftSideGesture = true;
	        	    	}
		        	    
		        	    mGestureUndecided = false;
	        	    }
	        	    PointF pointCurr = new PointF(event.getX(), event.getY());
	        		if(mSeekGesture) {
	        			onDrag(pointCurr, false);
	        		}
	        		else if(mRightSideGesture) {
	        			onSingleFingerDrag(false, pointCurr, false);
	        		}
	        		else {
	        			onSingleFingerDrag(true, pointCurr, false);
	        		}
					return true;
	        	}

	        default:
	        	break;
		}
        return true;
	}	
    
	/**
	 * Gives up the audio focus requested in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if(mAudioFocusListener != null)
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
	}

	/**
	 * Creates a new focus listener on each resume and requests lasting focus for the music stream.
	 * A transient loss pauses; a permanent loss only abandons focus.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
            @Override
            public void onAudioFocusChange(int focusChange){
            	String message = "onAudioFocusChange " + focusChange;
            	if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            		pause();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                	mAudioManager.abandonAudioFocus(mAudioFocusListener);
                }
            }
          };
      	mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Replaces any open play settings popup; the dismiss listener clears the field once the popup
	 * closes.
	 */
	public void showPlaySettingView() {
		if(playSettingView != null) {
			playSettingView.dismiss();
			playSettingView = null;
		}

		playSettingView = new PlaySettingView(getContext(), this, this);
		playSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				playSettingView = null;
			}
		});
		playSettingView.show(this);
	}
	
	/**
	 * Closes an existing popup first and then stops if there is no media player. This popup is
	 * built with the application context, unlike the others.
	 */
	public void showSettingView(PlayerSettingView.OnWillSubtitleListener subtitleListener, ArrayList<SubtitleInfo> subtitleInfos) {
		if(playerSettingView != null) {
			playerSettingView.dismiss();
			playerSettingView = null;
		}

		if(getMediaPlayer() == null) {
			return;
		}

		playerSettingView = new PlayerSettingView(getContext().getApplicationContext(), this,
				this, this);
		playerSettingView.setOnWillAddSubtitleListener(subtitleListener);
		playerSettingView.setSubtitleInfos(subtitleInfos);
		playerSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				playerSettingView = null;
			}
		});
		playerSettingView.show(this);
	}

	/**
	 * No dismiss listener is set, so the field keeps its reference until the next show or
	 * hideAllSettingView.
	 */
	public void showRateSettingView() {
		if(rateSettingView != null) {
			rateSettingView.dismiss();
			rateSettingView = null;
		}

		rateSettingView = new RateSettingView(getContext(), this);
		rateSettingView.show(this);
	}

	/**
	 * Same replace-then-show pattern as the play settings popup.
	 */
	public void showScreenSettingView() {
		if(screenSettingView != null) {
			screenSettingView.dismiss();
			screenSettingView = null;
		}

		screenSettingView = new ScreenSettingView(getContext(), this);
		screenSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				screenSettingView = null;
			}
		});
		screenSettingView.show(this);
	}

	/**
	 * Same replace-then-show pattern as the play settings popup.
	 */
	public void showRepeatSettingView() {
		if(repeatSettingView != null) {
			repeatSettingView.dismiss();
			repeatSettingView = null;
		}

		repeatSettingView = new RepeatSettingView(getContext(), this);
		repeatSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				repeatSettingView = null;
			}
		});
		repeatSettingView.show(this);
	}

	/**
	 * Same replace-then-show pattern as the play settings popup.
	 */
	public void showDecoderSettingView() {
		if(decoderSettingView != null) {
			decoderSettingView.dismiss();
			decoderSettingView = null;
		}

		decoderSettingView = new DecoderSettingView(getContext(), this);
		decoderSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				decoderSettingView = null;
			}
		});
		decoderSettingView.show(this);
	}

	/**
	 * Open popups, at most one of each kind, because each show method dismisses the old one before
	 * creating a new one.
	 */
	public PlaySettingView playSettingView;
	public RateSettingView rateSettingView;
	public ScreenSettingView screenSettingView;
	public DecoderSettingView decoderSettingView;    
	public RepeatSettingView repeatSettingView;
	public PlayerSettingView playerSettingView;
	/**
	 * Created in onResume and released in onPause or on a permanent focus loss.
	 */
	public AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

	/**
	 * Closes the main settings popup before stopping, so it does not stay over a stopped player.
	 */
	@Override
	public void stopPlayback() {
		if(playerSettingView != null) {
			playerSettingView.dismiss();
			playerSettingView = null;
		}
		
		super.stopPlayback();
	}

	/**
	 * Resets zoom to 1.0 before switching the screen mode, so the new layout starts from unscaled
	 * size.
	 */
	@Override
	public void toggleScreen() {
		mZoomScale = 1.0f;
		applyScale(1.0f);
		super.toggleScreen();
	}

	/**
	 * The unlock button unlocks and shows the controls. Locking disables the subtitle view and, on
	 * devices that pass the API checks, hides system bars; unlocking enables it and shows the
	 * controls.
	 */
	@Override
	public void setMediaController(final IMediaController controller) {
		super.setMediaController(controller);
    	if(controller.getBtnUnlock() != null) {
	    	controller.getBtnUnlock().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMediaController().unlockUI();
					showUI();
				}
	    	});
    	}
		controller.setOnLockListener(new IMediaController.OnLockListener() {
			@Override
			public void onLock(boolean lock) {
				if (lock == true) {
					getSubtitleView().setEnabled(false);
					if(isApi17OrLater()) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							// Before KitKat on tablets only the stable fullscreen layout flags are
							// used; otherwise navigation is hidden too, with immersive mode.
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Util.isTabletDevice(getContext())) {
								setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
										View.SYSTEM_UI_FLAG_FULLSCREEN);
							}
							else {
								setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
										View.SYSTEM_UI_FLAG_FULLSCREEN |
	        		                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
	        		                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		    							View.SYSTEM_UI_FLAG_IMMERSIVE);
							}
							
							// The layout is recalculated only when the controls are not showing.
							if(!isShowUI())
								recalcLayout(false);
						}
					}
				} 
				else {
					getSubtitleView().setEnabled(true);

					showUI();
				}
			}
		});
	}
    
	/**
	 * Consulted first by dispatchGesture.
	 */
	public OnGestureCommandListener mGestureCommandListener;
    public void setOnGestureCommandListener(OnGestureCommandListener l) {
    	mGestureCommandListener = l;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
    }
    
	/**
	 * Defaults until initGestures replaces them from settings; the values are the case numbers in
	 * onDrag for horizontal drags and in onSingleFingerDrag for vertical ones.
	 */
	public int mLeftVerticalDragMode = 1;
	public int mRightVerticalDragMode = 2;
	public int mHorizontalDragMode = 3;

	public int mTwoFingerLeftVerticalMode = 9;
	public int mTwoFingerRightVerticalMode = 9;
	public int mTwoFingerHorizontalMode = 9;
	
	/**
	 * Seeks back by the configured step, stopping at 0, and shows the negative offset. Example:
	 * position 8000, step 10 gives 10000 back, so -2000 becomes 0 and the overlay shows an offset
	 * of -8000.
	 */
	@Override
	public void doBackward() {
		double backwardTime = PlayerSettings.getInstance(getContext()).getFastBackward()*1000.0f;
		
		double cur = getCurrentPosition();
		double calc = cur-backwardTime; 
		if(calc < 0) {
			calc = 0;
		}
		
		// Truncated to a whole value before seeking and before updating the controller's time.
		double seekPos = (int)calc;
		seekTo(seekPos);
		
		String text = String.format("%s\r\n[%s]", Util.timeToString(calc-cur), Util.timeToString(calc));
		showOverlayText(text, true);
		
		if(getMediaController() != null)
			getMediaController().setCurrentTime(seekPos);
	}
	
	/**
	 * Past the end this lands 5000 before the duration, as endSeekDrag does; a duration under 5000
	 * then falls to 0 through the lower clamp.
	 */
	@Override
	public void doForward() {
		double forwardTime = PlayerSettings.getInstance(getContext()).getFastForward()*1000.0f;
		
		double cur = getCurrentPosition();
		double calc = forwardTime+cur; 
		if(calc > getDuration()) {
			calc = getDuration()-5000;
		}
		if(calc < 0)
			calc = 0;
		
		double seekPos = (int)calc;
		seekTo(seekPos);
		
		String text = String.format("%s\r\n[%s]", Util.timeToString(calc-cur), Util.timeToString(calc));
		showOverlayText(text, false);
		
		if(getMediaController() != null)
			getMediaController().setCurrentTime(seekPos);
	}

	/**
	 * Turns the index into a 0..1 fraction and subtracts 0.1. Example: max 15, index 9 gives 0.6 -
	 * 0.1 = 0.5, so index 7 after truncation. The system panel is shown only when Bluetooth A2DP
	 * or a wired headset is on; a fixed volume goes through setVolume instead.
	 */
	@Override
	public void doVolumeDown() {
		boolean bool = isVolumeFixed();
		
		double cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		double calc = cur/(mMaxVolume/100.0f)/100 - 0.1f;

		if(calc < 0) calc = 0;
		if(calc > 1) calc = 1;
		
		double volume = mMaxVolume * calc;
		double calc100 = 100*calc;
		setStreamVolume(calc);
		if(!bool) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volume), (mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn())?AudioManager.FLAG_SHOW_UI:0);
			showVolumeText((int)volume, mMaxVolume);
		} else {
			setVolume(calc);
			showVolumeBar(Math.round(calc100));
		}
	}

	/**
	 * Mirror of doVolumeDown that adds 0.1. Example: max 15, index 14 gives 0.933 + 0.1, clamped
	 * to 1.0, so index 15.
	 */
	@Override
	public void doVolumeUp() {	
		boolean bool = isVolumeFixed();
		
		double cur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		double calc = cur/(mMaxVolume/100.0f)/100 + 0.1f;
		
		if(calc < 0) calc = 0;
		if(calc > 1) calc = 1;
		
		double volume = mMaxVolume * calc;
		double calc100 = 100*calc;
		if(!bool) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volume), (mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn())?AudioManager.FLAG_SHOW_UI:0);
			showVolumeText((int)volume, mMaxVolume);
		} else {
			setVolume(calc);
			showVolumeBar(Math.round(calc100));
		}
	}

	/**
	 * Before Lollipop the volume is treated as adjustable.
	 */
	public final boolean isVolumeFixed(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			return mAudioManager.isVolumeFixed();
		} else {
			return false;
		}
	}

    /**
     * Named by mRemoteControlComponent in initGestures.
     */
    public class RemoteControlReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		String message = "RemoteControlReceiver : " + intent.getAction();
			"android.intent.action.MEDIA_BUTTON".equals(intent.getAction());
		}
	}
}
