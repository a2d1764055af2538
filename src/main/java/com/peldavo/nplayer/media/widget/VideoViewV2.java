/*
 * A FrameLayout that shows video from an attached player control and carries the on-screen layers
 * around it: the video surface, bitmap and text subtitles, album art, lyrics, a buffering spinner,
 * and play-time and clock overlays. Most control-interface methods forward to mediaPlayerControl,
 * abRepeatControl or hardwareDecoderControl and return a fixed default when that field is null.
 * Player callbacks (onPrepare, onPrepared, onInfo, onTimedText, onTimedBitmap, onVideoSizeChanged)
 * update these layers and then notify the public listener fields. The shared fields uiShown,
 * statusBarMode, scalingMode and the aspect override decide how showUI, hideUI,
 * updateMediaControllerLayout and setScalingMode set system UI flags and size the video container.
 * initViews runs from both constructors; setMediaController and setMediaPlayerControl attach
 * collaborators afterwards, and close stops the timers, unregisters the observer and drops the
 * listeners.
 */
package com.peldavo.nplayer.media.widget;

import app.player.widget.video.task.PlayTimeTask;
import app.player.widget.video.task.SystemTimeTask;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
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

import com.peldavo.common.widget.NTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.data.SettingManager;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.Subtitle;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

/**
 * Implements the control interfaces itself so that setMediaController can hand this view to the
 * controller as its player, A-B repeat and hardware-decoder control; calls from the controller
 * then pass through the null checks here before reaching the real objects.
 */
public class VideoViewV2 extends FrameLayout implements IMediaController.MediaPlayerControl,
		IMediaController.ABRepeatControl, IMediaController.HardwareDecoderControl, IVideoViewControl {
	public static final String TAG = "VideoViewV2";
	
	public static final String ON_SHOW_LYRICS = "onShowLyrics";
	/**
	 * Name under which hideUIObserver is registered with NotificationCenter in initViews and
	 * removed in close; each posting restarts the auto-hide delay through updateHideUITime.
	 */
	public static final String ON_UPATE_HIDE_UI_TIME = "onUpdateHideUITime";
	public static final String ON_VIDEO_STREAM_CHANGED = "onVideoStreamChanged";
	public static final String ON_AUDIO_STREAM_CHANGED = "onAudioStreamChanged";
	
	/**
	 * Chosen in initViews and applied by setSubtitleLayoutType: 0 builds a SubtitleWebViewLayout,
	 * 1 a SubtitleTextLayout.
	 */
	public static final int SUBTITLE_LAYER_TYPE_WEBVIEW = 0;
	public static final int SUBTITLE_LAYER_TYPE_TEXTVIEW = 1;
	
	public static final float MIN_PLAYBACK_RATE = 0.1f;
	public static final float MAX_PLAYBACK_RATE = 4.0f;
	
	/**
	 * Status bar modes read by setStatusBarMode, showUI, hideUI and updateMediaControllerLayout:
	 * GONE keeps the window fullscreen, OVERLAY clears the fullscreen flag while the UI is shown
	 * and fits the controller inside the visible frame, SHOW clears the fullscreen flag and
	 * requests visible system UI.
	 */
	public static final int STATUS_BAR_MODE_GONE = 0;
	public static final int STATUS_BAR_MODE_OVERLAY = 1;
	public static final int STATUS_BAR_MODE_SHOW = 2;
	
	public interface OnShowUIListener {
		public void onShowUI();
		public void onHideUI();
	}
	
	public interface OnAspectRatioChagnedListener {
		public void onAspectRatioChanged(VideoViewV2 view, double width, double height);
	}
	
	public interface OnScalingModeChangedListener {
		public void onScalingModeChanged(int mode);
	}
	
	public interface OnSubtitleFontSizeChangedListener {
		public void onFontChanged(double size);
	}
	
	public interface OnSubtitlePositionChangedListener {
		public void onPositionChanged(float position);
	}

	public interface OnSubtitleLongPressedListener {
		public void onLongPressed();
	}
	
	/**
	 * onDecoderTypeChangeEnd is sent from onPrepared, only while decoderChanging is set.
	 */
	public interface OnDecoderTypeChangeListener {
		public void onDecoderTypeChangeStart();
		public void onDecoderTypeChangeEnd();
	}

	public interface OnStopCompleteListener {
		public void onStopComplete();
	}

	public interface OnResizeVideoListener {
		public void onResizeVideo(View view, int width, int height);
	}
	
	public interface OnShowLyricsListener{
		public void onShowLyrics(boolean bShow);
	}
	
	public interface OnLyricsSizeChangedListener{
		public void onSizeChanged(double size);
	}
	
	public interface OnSubtitleTrackSelectedListener{
		public void onTrackSelected(VideoViewV2 view, int pid, boolean exteranl);
	}
	
	/**
	 * Sent by setShowSubtitle before the flag is passed on to the player.
	 */
	public interface OnSubtitleShowChangedListener{
		public void onShowSubtitle(boolean bShow, boolean bUserEvent);
	}
	
	public interface OnVideoMirrorChangedListener{
		public void onHorizontalMirrorChanged(VideoViewV2 view, boolean bMirror, boolean bAnimation);
		public void onVerticalMirrorChanged(VideoViewV2 view, boolean bMirror, boolean bAnimation);
	}
	
	/**
	 * The returned value becomes the result of this view's onPrepare, so a listener can refuse the
	 * item.
	 */
	public interface OnPrepareListener{
		public boolean onPrepare(VideoViewV2 view, MediaPlayerItem item);
	}
	
	public OnScalingModeChangedListener scalingModeListener;
	public OnShowUIListener showUIListener;
	public OnAspectRatioChagnedListener aspectRatioListener;
	public OnSubtitleFontSizeChangedListener subtitleFontSizeListener;
	public OnSubtitlePositionChangedListener subtitlePositionListener;
	public OnSubtitleLongPressedListener subtitleLongPressListener;
	public OnShowLyricsListener showLyricsListener;
	public OnLyricsSizeChangedListener lyricsSizeListener;
	public OnPrepareListener prepareListener;
	public OnSubtitleShowChangedListener subtitleShowListener;
	public OnDecoderTypeChangeListener decoderTypeListener;
	
	public MediaPlayer.OnPreparedListener preparedListener;
	public MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	public MediaPlayer.OnCompletionListener completionListener;
	public MediaPlayer.OnInfoListener infoListener;
	
	public OrientationEventListener orientationListener;
	
	/**
	 * Created on first use by setText and removed by toastHandler when its message 0x1000 arrives,
	 * two seconds after the latest setText call.
	 */
	public TextView toastView;
	
	/**
	 * Set to -1 in initViews so that setSubtitleLayoutType does not return early on its first
	 * call.
	 */
	public int subtitleLayoutType;
	
	/**
	 * Holds the video surface at index 0 plus the bitmap subtitle view, album art, optionally the
	 * subtitle layout and any watermark; resizeVideoView sizes and centres this container, so
	 * every child inside follows the video rectangle.
	 */
	public FrameLayout videoContainer;
	public SurfaceView surfaceView;
	public ISubtitleLayout subtitleLayout;
	public BitmapSubtitleView bitmapSubtitleView;
	public NTextView lyricsView;
	public ImageView albumArtView;
	public ProgressBar bufferingProgress;
	public TextView playTimeView;
	public IMediaController.MediaPlayerControl mediaPlayerControl;
	public IMediaController mediaController;
	public IMediaController.ABRepeatControl abRepeatControl;
	public IMediaController.HardwareDecoderControl hardwareDecoderControl;
	public MediaPlayerPlayList playList;
	/**
	 * Gates seeking to the previous or next subtitle from the subtitle layout, and is pushed into
	 * the layout by setSeekable.
	 */
	public boolean seekable;
	public NotificationObserver hideUIObserver;
	public TextureView textureView;
	/**
	 * Wraps the TextureView's SurfaceTexture: created when the texture becomes available and
	 * released in the destroyed callback; createSurfaceView tests this field, not textureView,
	 * before building a new TextureView.
	 */
	public Surface textureSurface;
	/**
	 * Runs PlayTimeTask every 100 ms while playing; replaced, never shared, because each start
	 * calls stopPlayTimeTimer first.
	 */
	public Timer playTimeTimer;
	public Timer systemTimeTimer;
	public TextView systemTimeView;
	/**
	 * Last insets passed to the listener from initViews; used on Lollipop and later to set the
	 * controller's margins.
	 */
	public WindowInsets windowInsets;
	
	
	/**
	 * Draws the current subtitle bitmap, or an audio file's attached picture, stretched over its
	 * whole area; it fills videoContainer, so its area is the video rectangle.
	 */
	public class BitmapSubtitleView extends View{
		public Bitmap bitmap;
		
		public Rect bounds;
		
		public BitmapSubtitleView(Context context) {
			super(context);
			new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			if(bitmap != null)
			{
				try{
					// With a null source rectangle the whole bitmap is scaled into bounds; a
					// RuntimeException from the draw is swallowed so one bad bitmap skips a frame
					// instead of ending the draw pass.
					canvas.drawBitmap(bitmap, null, bounds, null);
				}catch(java.lang.RuntimeException e){
				}
			}
		}
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Bounds always cover the full view, so the bitmap's own aspect is ignored and it
			// stretches to the container.
			bounds = new Rect(0, 0, w, h);
			
			if(bitmap != null)
			{
				String desc = String.format("bitmap subtitle : %d %d %d %d", w, h, bitmap.getWidth(), bitmap.getHeight());
			}
		}
	}
	
	/**
	 * Updates the spinner and the play-time timer for the event first, then passes it on to the
	 * controller and finally to infoListener, so both see the view already updated.
	 */
	public void onInfo(MediaPlayer mp, int what, int extra){
		switch(what)
		{
			// buffering start
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			{
				boolean bufferingVisibility = true;

				MediaPlayerItem item = null ;
				String file = null;
				
				// The current item's URL is needed below to tell local files from streams.
				item = mediaPlayerControl.getMediaPlayerPlayList().getCurrentItem();
				if(item != null)
				{
					file = item.getUrl();
				}
				
				if(mediaPlayerControl.getDecoderType() == MediaPlayer.DecoderType.NPLAYER)
				{
					if(mediaController == null || mediaController.isTracking() || file == null || file.startsWith("file://"))
					{
						bufferingVisibility = false;
					}else{
						bufferingProgress.setVisibility(View.VISIBLE);
					}
				}else{
					bufferingProgress.setVisibility(View.VISIBLE);
				}
				
				String desc = "onInfo MEDIA_INFO_BUFFERING_START " + bufferingVisibility;
			}
				break;
			// Any of these three events ends the loading phase, so the spinner is hidden for each.
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
			case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
				bufferingProgress.setVisibility(View.GONE);
				break;
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
				stopPlayTimeTimer();
				// The previous timer is stopped first so only one PlayTimeTask runs; it starts at
				// once and repeats every 100 ms until paused, stopped or close is called.
				playTimeTimer = new Timer();
				playTimeTimer.schedule(new PlayTimeTask(this), 0, 100);
				break;
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
				stopPlayTimeTimer();
				break;
		}
		
		if(mediaController != null && mediaPlayerControl != null)
			mediaController.onInfo(mediaPlayerControl, what, extra);
		
		if(infoListener != null)
			infoListener.onInfo(mp, what, extra);
	}

	/**
	 * Resets the layers for a new item before it opens: centred spinner on, previous bitmap
	 * subtitle and lyrics cleared, controller title set to the file name; returns
	 * prepareListener's answer, or true when there is none.
	 */
	public boolean onPrepare(MediaPlayerItem item){
		bufferingProgress.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		bufferingProgress.setLayoutParams(params);
		
		bitmapSubtitleView.bitmap = null;
		bitmapSubtitleView.invalidate();
		
		lyricsView.setText("");
		lyricsView.setVisibility(View.GONE);
		
		if(mediaController != null)
		{
			mediaController.setTitle(item.getFileName());
		}
		
		if(prepareListener != null){
			return prepareListener.onPrepare(this, item);
		}

		return true;
	}

	/**
	 * Bound to the looper of the thread that builds the view; besides the toast removal message
	 * 0x1000 it carries the runnables posted by recalcLayout and the system UI listener, and
	 * stopPlayback and close remove them all.
	 */
	public Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0x1000)
			{
				if(toastView != null)
				{
					removeView(toastView);
					toastView = null;
				}
			}
		}
	};
	
	public void onCompletion(MediaPlayer mp){
		if(completionListener != null)
			completionListener.onCompletion(mp);
	}
	
	/**
	 * Mirrors the prepared branch of setMediaPlayerControl. Decoder types UPNP and CHROMECAST show the
	 * connected image. MEDIA_TYPE_AUDIO drops the video surface and shows the attached picture or a
	 * music image.
	 */
	public void onPrepared(MediaPlayer mp){
		String desc = "getAttachedPicture : " + mp.getAttachedPicture();

		// decoder types UPNP and CHROMECAST render on a connected device
		if(mp.getDecoderType() == MediaPlayer.DecoderType.UPNP || mp.getDecoderType() == MediaPlayer.DecoderType.CHROMECAST)
		{
			albumArtView.setVisibility(View.VISIBLE);
			albumArtView.setImageResource(R.drawable.connected_normal);
		}else{
			// Clears any bitmap left from the previous item and hides album art and lyrics before
			// the branch below decides what to show.
			bitmapSubtitleView.bitmap = null;
			bitmapSubtitleView.invalidate();
			albumArtView.setVisibility(View.GONE);
			lyricsView.setVisibility(View.GONE);
			
			if(mp.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO)
			{
				//오디오
				resetVideoSurface();
				
				if(mp.getAttachedPicture() != null){
					bitmapSubtitleView.bitmap = mp.getAttachedPicture();
					bitmapSubtitleView.invalidate();
				}else{
					albumArtView.setVisibility(View.VISIBLE);
					albumArtView.setImageResource(R.drawable.musicplay_normal);
				}
				
				String lyricsStr = mp.getLyrics();
				
				if(lyricsStr != null && lyricsStr.length() > 0)
				{
					// Line endings are normalised so "\r\n" and a lone "\r" each become one "\n";
					// for example "a\r\nb\rc" shows as three lines.
					String str = lyricsStr.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
					lyricsView.setText(str);
					
					// Lyrics text is always loaded, but the view is visible only while lyricsShown
					// is set.
					if(lyricsShown)
					{
						lyricsView.setVisibility(View.VISIBLE);
					}else{
						lyricsView.setVisibility(View.GONE);
					}
				}else{
					lyricsView.setText("");
					lyricsView.setVisibility(View.GONE);
				}
			
			}else{
				if(surfaceView != null)
					surfaceView.setVisibility(View.VISIBLE);
			}
		}
		
		if(decoderChanging)
		{

			// Clearing the flag here ends a decoder switch: the spinner shown for it is hidden and
			// the listener hears the end after the new decoder has prepared.
			decoderChanging = false;
			bufferingProgress.setVisibility(View.GONE);
			
			if(decoderTypeListener != null)
				decoderTypeListener.onDecoderTypeChangeEnd();
		}
		
		if(preparedListener != null)
		{
			preparedListener.onPrepared(mp);
		}
		
		if(mediaController != null)
			mediaController.setCurrentTime(mp.getCurrentPosition());
	}
	
	/**
	 * Written by the capture thread and read by the waiting caller; volatile makes the write
	 * visible to the spinning loop.
	 */
	public volatile boolean captureDone = false;
	public Bitmap capturedBitmap = null;
	
	/**
	 * Draws the SurfaceView into a new ARGB_8888 bitmap the size of this view on a separate
	 * thread, locking the holder's canvas around the draw, while the caller spins until
	 * captureDone is set. With no SurfaceView the loop still ends, and the method returns whatever
	 * capturedBitmap already held, null before the first capture.
	 */
	public Bitmap capture(){
		captureDone = false;
		
		new Thread()
		{
			@Override
			public void run() {
				if(surfaceView != null)
				{
					capturedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
					Canvas bitmapCanvas = new Canvas(capturedBitmap);
					
					Canvas canvas = null;
					canvas = surfaceView.getHolder().lockCanvas();
					
					surfaceView.draw(bitmapCanvas);

					if(canvas != null){
						surfaceView.getHolder().unlockCanvasAndPost(canvas);
					}
				}
				
				captureDone = true;
			}
		}.start();
		
		while(captureDone == false)
		{
			
		}
		
		return capturedBitmap;
	}
	
	/**
	 * While false, incoming text and bitmap subtitles are hidden instead of shown; setShowSubtitle
	 * changes it.
	 */
	public boolean subtitleShown = true;
	
	/**
	 * Each cue replaces the layout's text; when subtitles are off the layout is hidden and the
	 * text is not stored.
	 */
	public void onTimedText(MediaPlayer mp, String text){
		if(subtitleShown)
		{
			subtitleLayout.setText(text);
			subtitleLayout.setVisibility(View.VISIBLE);
		}else{
			subtitleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores the cue bitmap for BitmapSubtitleView.onDraw and makes the view visible; when
	 * subtitles are off only the visibility changes and the new bitmap is dropped.
	 */
	public void onTimedBitmap(MediaPlayer mp, Bitmap bitmap){
		if(subtitleShown)
		{
			bitmapSubtitleView.bitmap = bitmap;
			bitmapSubtitleView.invalidate();

			if(bitmapSubtitleView.getVisibility() == View.GONE)
			{
				bitmapSubtitleView.setVisibility(View.VISIBLE);
			}
			
			bringChildToFront(bitmapSubtitleView);
		}else{
			if(bitmapSubtitleView.getVisibility() == View.VISIBLE)
			{
				bitmapSubtitleView.setVisibility(View.GONE);
			}
		}
	}
	
	public void onSubtitleDownloadComplete(MediaPlayer mp){
		List<Subtitle> subtitles = mp.getSubtitleList();
		if(subtitles != null)
		{
			for(Subtitle s : subtitles)
			{
				mp.getCurrentPosition();
			}
		}
	}
	
	@Override
	public void selectTrack(int pid) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.selectTrack(pid);
	}

	@Override
	public void deselectTrack(int pid) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.deselectTrack(pid);
	}

	@Override
	public void setLooping(boolean bLoop){
		if(mediaPlayerControl != null)
			mediaPlayerControl.setLooping(bLoop);
	}
	
	@Override
	public boolean isLooping(){
		if(mediaPlayerControl != null)
			return mediaPlayerControl.isLooping();
		
		return false;
	}
	
	@Override
	public void setAudioDelayTime(double seconds) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setAudioDelayTime(seconds);
	}

	@Override
	public double getAudioDelayTime(){
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getAudioDelayTime();
		
		return 0;
	}
	
	@Override
	public void setSubtitleDelay(double seconds) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setSubtitleDelay(seconds);
	}

	@Override
	public double getSubtitleDelay() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getSubtitleDelay();
		
		return 0;
	}

	@Override
	public boolean canPause() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.canPause();
		
		return false;
	}

	/**
	 * With no control attached seeking is reported as possible in both directions, unlike
	 * canPause, which reports false.
	 */
	@Override
	public boolean canSeekBackward() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.canSeekBackward();
		
		return true;
	}

	@Override
	public boolean canSeekForward() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.canSeekForward();
		
		return true;
	}

	/**
	 * After the player steps back, the controller's time is refreshed from the player's new
	 * position so the seek bar does not lag until the next tick.
	 */
	@Override
	public void doBackward(){
		if(mediaPlayerControl != null)
		{
			mediaPlayerControl.doBackward();
			
			if(mediaController != null)
				mediaController.setCurrentTime(mediaPlayerControl.getCurrentPosition());				
		}
	}
	
	@Override
	public void doForward(){
		if(mediaPlayerControl != null)
		{
			mediaPlayerControl.doForward();
			
			if(mediaController != null)
				mediaController.setCurrentTime(mediaPlayerControl.getCurrentPosition());
		}
	}
	
	@Override
	public void doVolumeDown() {
	}

	@Override
	public void doVolumeUp() {
	}

	
	@Override
	public double getCurrentPosition() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getCurrentPosition();
		
		return 0;
	}

	@Override
	public double getDuration() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getDuration();
		
		return 0;
	}

	@Override
	public boolean isBuffering() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.isBuffering();
		
		return false;
	}

	@Override
	public boolean isPlaying() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.isPlaying();
		
		return false;
	}

	/**
	 * Every event goes to gestureDetector first. On release or cancel, a drill-mode switch made by
	 * onLongPress is undone; the method returns false whatever the detector did.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		gestureDetector.onTouchEvent(event);
		
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a long press that found drill mode on with the drill subtitle hidden sets the
			// pending flag, so only that case turns the layout's drill mode back on.
			if(longPressDrillPending && isDrillMode() && !drillSubtitleShown){
				subtitleLayout.setDrillMode(true);
			}
			longPressDrillPending = false;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		}
		
		return false;
	}
	
	/**
	 * Snapshot of isShowDrillModeSubtitle taken at the long press, compared again on release.
	 */
	public boolean drillSubtitleShown = false;
	public boolean longPressDrillPending = false;
	
	/**
	 * In drill mode with the drill subtitle hidden, a long press turns the subtitle layout's drill
	 * mode off until the finger lifts, when onTouchEvent turns it back on.
	 */
	public void onLongPress(MotionEvent e) {
		drillSubtitleShown = isShowDrillModeSubtitle();
		
		String desc = "onLongPress " + isDrillMode() + " " + drillSubtitleShown;
		if(isDrillMode() && !drillSubtitleShown){
			longPressDrillPending = true;
			subtitleLayout.setDrillMode(false);
		}
	}
	
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return true;
	}
	
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	public GestureDetector gestureDetector;
	
	/**
	 * Both constructors build the whole child tree through initViews, so the XML attributes are
	 * only passed to the superclass.
	 */
	public VideoViewV2(Context context) {
		super(context);
		
		initViews();
	}

	public VideoViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}
	
	/**
	 * Finger distance at the start of a pinch; 0 means no baseline yet, and the lyrics touch
	 * listener resets it on each touch down.
	 */
	public double pinchBaseDistance = 0; 
	/**
	 * Lyrics text size as a fraction of the view width; updated by setTextSize so the next pinch
	 * starts from the last size.
	 */
	public double textScaleBase = 0.035;
	public double defaultTextScale;
	
	// Scales the lyrics text by the distance change between two touch points.
	private void pinchScaleText(float x1, float y1, float x2, float y2) {
		// Euclidean distance between the two pointers.
		double distance = Math.sqrt(Math.pow(Math.abs((double) x2 - (double) x1), 2.0)
				+ Math.pow(Math.abs((double) y2 - (double) y1), 2.0));
		
		// The first move after a reset records the starting distance and the starting scale, so
		// the ratio below begins at 1.
		if(pinchBaseDistance == 0)
		{
			pinchBaseDistance = distance;
			defaultTextScale = textScaleBase;
		}
		
		// Scale follows the distance ratio, for example 0.035 at a start distance of 200 px
		// becomes 0.07 at 400 px; the result is clamped to 0.02..1.0 before being applied and
		// reported.
		double scale = defaultTextScale * (distance / pinchBaseDistance);
		if(scale > 1.0)
		{
			scale = 1.0;
		}else if(scale < 0.02){
			scale = 0.02;
		}
		
		setTextSize(scale);
		
		if(lyricsSizeListener != null)
			lyricsSizeListener.onSizeChanged(scale);
	}
	
	/**
	 * Builds the child views in z-order: children added later draw above earlier ones, so the
	 * video container sits at the bottom and the buffering spinner, added last here, sits on top
	 * of the lyrics and subtitles. It also registers the hide-UI observer and applies the saved
	 * status bar mode, which ends in showUI.
	 */
	public final void initViews() {
		this.setBackgroundColor(Color.BLACK);
		subtitleLayoutType = SUBTITLE_LAYER_TYPE_WEBVIEW;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// Records each new set of insets and, while the controls are shown, re-lays out the
			// controller so its margins follow the bars.
			setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
						String desc = "onApplyWindowInsets : " + insets.getSystemWindowInsetTop() + " " + insets.getSystemWindowInsetLeft() + " " + insets.getSystemWindowInsetRight() + " " + insets.getSystemWindowInsetBottom();
						
						windowInsets = insets;

						if(uiShown)
							updateMediaControllerLayout();
					}
					
					return insets;
				}
			});
		}

		// Registered here and removed in close; the two must stay paired or the NotificationCenter
		// keeps a reference to this view.
		hideUIObserver = new NotificationObserver();
		NotificationCenter.defaultCenter().addObserver(ON_UPATE_HIDE_UI_TIME, hideUIObserver);
		
		// The view starts with its UI shown, so the first single tap or auto-hide calls hideUI.
		uiShown = true;
		
		seekable = true;
		
		videoContainer = new FrameLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		// The second assignment wins: the container is anchored top-left, and resizeVideoView
		// centres it through its margins instead of gravity.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		videoContainer.setLayoutParams(params);
		addView(videoContainer);

		playTimeView = new TextView(getContext());
		playTimeView.setTextColor(Color.WHITE);
		playTimeView.setTextSize(Util.spToPixel(getContext(), 7));
		playTimeView.setShadowLayer(0.01f, -2, 2, Color.BLACK);
		LayoutParams timeViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeViewParams.gravity = Gravity.RIGHT | Gravity.TOP;
		timeViewParams.topMargin= Util.dpToPixel(getContext(), 5);
		timeViewParams.rightMargin= Util.dpToPixel(getContext(), 5);
		// Placeholder text until the first update from the play-time timer.
		playTimeView.setText("--:--/--:--");
		playTimeView.setLayoutParams(timeViewParams);
		addView(playTimeView);
		// Both time views start hidden; hideUI shows them when their flags are set and showUI
		// hides them again.
		playTimeView.setVisibility(View.GONE);

		systemTimeView = new TextView(getContext());
		systemTimeView.setTextColor(Color.WHITE);
		systemTimeView.setTextSize(Util.spToPixel(getContext(), 7));
		systemTimeView.setShadowLayer(0.01f, -2, 2, Color.BLACK);
		LayoutParams systemTimeViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		systemTimeViewParams.gravity = Gravity.LEFT | Gravity.TOP;
		systemTimeViewParams.topMargin= Util.dpToPixel(getContext(), 5);
		systemTimeViewParams.rightMargin= Util.dpToPixel(getContext(), 5);
		systemTimeView.setText("--:--/--:--");
		systemTimeView.setLayoutParams(systemTimeViewParams);
		addView(systemTimeView);
		systemTimeView.setVisibility(View.GONE);
		
		// The bitmap subtitle and album art views fill the container, so they take the video's
		// size and position.
		bitmapSubtitleView = new BitmapSubtitleView(getContext());
		bitmapSubtitleView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoContainer.addView(bitmapSubtitleView);
		
		albumArtView = new ImageView(getContext());
		albumArtView.setScaleType(ImageView.ScaleType.CENTER);
		albumArtView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoContainer.addView(albumArtView);
		
		// An exception while building the lyrics view is printed and initViews goes on with
		// whatever lyrics setup was finished.
		try {
			lyricsView = new NTextView(getContext());
			lyricsView.setGravity(Gravity.CENTER);
			lyricsView.setTextColor(Color.WHITE);
			// Alpha 125 of 255 gives a half-transparent black backdrop behind the lyrics.
			lyricsView.setBackgroundColor(Color.argb(125, 0, 0, 0));
			lyricsView.setMovementMethod(new ScrollingMovementMethod());
			lyricsView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			addView(lyricsView);
			
			// Holds the plain ScrollingMovementMethod before LyricsMovementMethod replaces it; the
			// dispatch listener puts this one back for lyrics taller than the view.
			defaultMovementMethod = lyricsView.getMovementMethod();
			
			// Lyrics shorter than the view pass touches on to the player;
			// longer lyrics keep the scrolling movement method.
			final GestureDetector tapDetecor = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if(uiShown)
					{
						hideUI();
					}else{
						showUI();
					}
					
					return true;
				}
				
				@Override
				public void onLongPress(MotionEvent e) {
					
				}
			});
			
			// Tracks a two-finger pinch: a down with exactly two pointers starts it and resets the
			// baseline, each two-pointer move rescales the text, and any pointer lifting ends it.
			// It returns false so the event is still handled elsewhere.
			final View.OnTouchListener touchListener = new View.OnTouchListener(){
				boolean pinching = false;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						pinching = false;
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getPointerCount() == 2) {
							if (pinching) {
								pinchScaleText(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						pinching = false;
						break;
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						pinching = false;
						pinchBaseDistance = 0;
						if (event.getPointerCount() == 2) {
							pinching = true;
						}
						break;
					}
					
					return false;
				}
			};

			// While the controls are shown, returns false and leaves the touch alone; otherwise
			// the pinch tracker always sees the event, and touchConsumed is set true in both
			// branches, so the touch is reported as consumed.
			lyricsView.setOnDispathTouchEventListener(new NTextView.OnDispatchTouchEventListener() {
				@Override
				public boolean dispatchTouchEvent(MotionEvent event) {
					if(uiShown){
						return false;
					}
					
					touchListener.onTouch(lyricsView, event);
					if(lyricsView.getHeight() < getHeight()){
						// Clearing the movement method stops the short lyrics from scrolling while
						// the event is handed to this view's own gesture handling.
						lyricsView.setMovementMethod(null);
						
						VideoViewV2.this.onTouchEvent(event);
						touchConsumed = true;
					}else{
						tapDetecor.onTouchEvent(event);
						
						lyricsView.setMovementMethod(defaultMovementMethod);
						touchConsumed = true;
					}
					
					return touchConsumed;
				}
			});
			
			// Blocks scrolling while the controls are shown; it stays installed only until the
			// first touch with the controls hidden, when the dispatch listener swaps in null or
			// defaultMovementMethod.
			class LyricsMovementMethod extends ScrollingMovementMethod{
				@Override
				public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
					if(uiShown){
						return false;
					}
					
					return super.onTouchEvent(widget, buffer, event);	
				}
				
			};
			
			lyricsView.setMovementMethod(new LyricsMovementMethod());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		int subtitleLayerType = MediaPlayerConfig.getSubtitleLayoutType(getContext());
		int layoutType;

		// The text layout is used below Honeycomb or when the saved config asks for it, and on one
		// device model at Jelly Bean or lower; everything else gets the web view layout.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || subtitleLayerType == SUBTITLE_LAYER_TYPE_TEXTVIEW){
			layoutType = SUBTITLE_LAYER_TYPE_TEXTVIEW;
		}else if(Build.MODEL.equalsIgnoreCase("LG-SU640") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
			layoutType = SUBTITLE_LAYER_TYPE_TEXTVIEW;
		}else{
			layoutType = SUBTITLE_LAYER_TYPE_WEBVIEW;
		}
		
		// subtitleLayoutType was set to the web view type at the top of initViews, so without this
		// reset a web view choice would hit the equality early return and leave subtitleLayout
		// null.
		subtitleLayoutType = -1;
		setSubtitleLayoutType(layoutType);
		
		// Added after the subtitle layout so the spinner draws above it.
		bufferingProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
		LayoutParams bufferingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bufferingParams.gravity = Gravity.CENTER;
		bufferingProgress.setLayoutParams(bufferingParams);
		bufferingProgress.setVisibility(View.GONE);
		addView(bufferingProgress);
		
		if(isJellyBeanMr1OrLater())
		{
			setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
				
				@Override
				public void onSystemUiVisibilityChange(final int visibility) {
					// Window flags and the decor view are needed below, so only an Activity
					// context is handled.
					if((getContext() instanceof Activity) == false)
						return;
					
					View view = ((Activity)getContext()).getWindow().getDecorView();
					Rect windowFrame = new Rect();
					view.getWindowVisibleDisplayFrame(windowFrame);
					
					String desc = "onSystemUiVisibilityChange1 noHandler (" + visibility + ") : " + windowFrame + " " + getNavigationBarHeight(getContext());
					
					toastHandler.post(new Runnable() {
						
						@Override
						public void run() {
							View view = ((Activity)getContext()).getWindow().getDecorView();
							Rect windowFrame = new Rect();
							view.getWindowVisibleDisplayFrame(windowFrame);
							
							String desc = "onSystemUiVisibilityChangeHandler ("+visibility+") : " + windowFrame + " " + getNavigationBarHeight(getContext());
						}
					});

					// SYSTEM_UI_FLAG_VISIBLE is 0, so the first test always passes and this branch
					// runs whenever the fullscreen flag is clear; it then shows the controls,
					// marks the UI shown and restarts auto-hide.
					if(((visibility & View.SYSTEM_UI_FLAG_VISIBLE) == 0) &&
							((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0))
					{
						// Before KitKat the layout refresh and controller show are delayed by 500
						// ms on toastHandler; from KitKat on they run at once.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						{
							toastHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									refreshVideoLayout(false);
									
									if(mediaController != null)
									{
										mediaController.show();
									}
									
									if(showUIListener != null)
										showUIListener.onShowUI();
									
									updateHideUITime();
									
									uiShown = true;
									
								}
							}, 500);
						}else{
							updateMediaControllerLayout();
							
							if(mediaController != null)
							{
								mediaController.show();
							}
							
							if(showUIListener != null)
								showUIListener.onShowUI();

							updateHideUITime();
							
							uiShown = true;
							
						}
					}else if((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ?
									(visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN :
									(visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
					{
						if(statusBarMode == STATUS_BAR_MODE_OVERLAY || statusBarMode == STATUS_BAR_MODE_SHOW)
						{
							boolean isActivity = getContext() instanceof Activity;
						}
						
						if(getMediaController() != null && getMediaController().isLockUI())
						{
							recalcLayout(true);
						}
					}
					
				}
			});
		}

		// Forwards gestures to this class's public onDown, onDoubleTap, onSingleTapConfirmed and
		// onLongPress so a subclass can override them.
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return VideoViewV2.this.onDown(e);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return VideoViewV2.this.onDoubleTap(e);
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return VideoViewV2.this.onSingleTapConfirmed(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				VideoViewV2.this.onLongPress(e);
			}
		});

		if(orientationListener != null && orientationListener.canDetectOrientation())
		{
			orientationListener.enable();
		}
		
		// Applies the saved mode; setStatusBarMode also runs recalcLayout, a no-op for scaling
		// until a control is attached, and showUI, which starts the auto-hide delay.
		statusBarMode = SettingManager.getStatusBarMode(getContext());
		setStatusBarMode(statusBarMode);
	}

	public void setSubtitleTypeface(Typeface typeface, int style) {
		subtitleLayout.setTypeface(typeface, style);
	}

	/**
	 * Rebuilds the subtitle layer when the type changes. The old layout is removed from this view
	 * or from videoContainer depending on the output-subtitle setting, a new layout of the
	 * requested type gets the saved colour, goes back into the same parent and has all its
	 * listeners rewired to this view. A setting of 0 puts subtitles over the whole view; any other
	 * value keeps them inside the video rectangle.
	 */
	public void setSubtitleLayoutType(int type) {
		if(type == subtitleLayoutType)
			return;
		
		subtitleLayoutType = type;
		
		if(PlayerSettings.getInstance(getContext()).getOutputSubtitle() == 0){
			if(subtitleLayout != null && subtitleLayout.getParent() != null)
			{
				removeView(subtitleLayout);
			}
		}else{
			if(subtitleLayout != null && subtitleLayout.getParent() != null)
			{
				videoContainer.removeView(subtitleLayout);
			}
		}
		
		if(subtitleLayoutType == SUBTITLE_LAYER_TYPE_WEBVIEW)
		{
			subtitleLayout = new SubtitleWebViewLayout(getContext());
		}else if(subtitleLayoutType == SUBTITLE_LAYER_TYPE_TEXTVIEW){
			subtitleLayout = new SubtitleTextLayout(getContext());
		}
		
		subtitleLayout.setSubtitleColor(SettingManager.getSubtitleColor(getContext()));
		subtitleLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		if(PlayerSettings.getInstance(getContext()).getOutputSubtitle() == 0){
			addView(subtitleLayout);
		}else{
			videoContainer.addView(subtitleLayout);
		}
		
		subtitleLayout.setOnSubtitleClickListener(new ISubtitleLayout.OnSubtitleClickListener() {
			
			@Override
			public void onClick() {
				if(isShowUI())
				{
					hideUI();
				}else{
					showUI();
				}
			}
		});
		
		subtitleLayout.setOnSeekToSubtitlePosListener(new ISubtitleLayout.OnSeekToSubtitlePosListener() {
			
			@Override
			public void onWillSeekToPreviousSubtitlePos() {
				String desc = "onWillSeekToPreviousSubtitlePos " + seekable;
				
				// Subtitle-position seeking is ignored while the view is not seekable.
				if(seekable == false)
					return;
				
				if(mediaPlayerControl != null)
				{
					// A result of -1 means there was no subtitle position to go to, so the
					// controller's time is left unchanged.
					double pos = seekToPreviousSubtitlePos();
					if(mediaController != null && pos != -1)
					{
						mediaController.setCurrentTime(pos);
					}
				}
			}
			
			@Override
			public void onWillSeekToNextSubtitlePos() {
				String desc = "onWillSeekToNextSubtitlePos " + seekable;
				
				if(seekable == false)
					return;
				
				if(mediaPlayerControl != null)
				{
					double pos = mediaPlayerControl.seekToNextSubtitlePos();
					if(mediaController != null && pos != -1)
					{
						mediaController.setCurrentTime(pos);
					}
				}
			}
		});
		
		subtitleLayout.setOnSubtitleViewModifyListener(new ISubtitleLayout.OnSubtitleViewModifyListener() {
			// Captured in onStart so onEnd resumes playback only if it was playing before the
			// subtitle edit began.
			boolean wasPlaying;
			
			@Override
			public void onStart() {
				if(mediaPlayerControl != null)
				{
					wasPlaying = mediaPlayerControl.isPlaying();
					if(wasPlaying)
					{
						mediaPlayerControl.pause();
					}
				}
			}
			
			@Override
			public void onEnd() {
				if(mediaPlayerControl != null && wasPlaying)
				{
					mediaPlayerControl.start();
				}
			}
		});
		
		subtitleLayout.setOnSubtitleSizeChangedListener(new ISubtitleLayout.OnSubtitleSizeChangedListener() {
			
			@Override
			public void onSizeChanged(double textSize) {
				if(subtitleFontSizeListener != null)
					subtitleFontSizeListener.onFontChanged(textSize);
			}
		});

		subtitleLayout.setOnSubtitlePositionChangedListener(new ISubtitleLayout.OnSubtitlePositionChangedListener() {
			
			@Override
			public void onPostionChanged(float position) {
				if(subtitlePositionListener != null)
					subtitlePositionListener.onPositionChanged(position);
			}
		});
		
		subtitleLayout.setOnSubtitleLongPressListener(new ISubtitleLayout.OnSubtitleLongPressListener() {
			
			@Override
			public void onLongPress(MotionEvent e) {
				if(subtitleLongPressListener != null)
					subtitleLongPressListener.onLongPressed();
			}
		});
	}

	@Override
	public int getSubtitleLayoutType() {
		return subtitleLayoutType;
	}

	public void setTitle(String title){
		if(mediaController != null)
		{
			mediaController.setTitle(title);
		}
	}
	
	public void removeSurfaceView(){
		if(surfaceView != null)
		{
			videoContainer.removeView(surfaceView);
			surfaceView = null;
		}
	}
	
	/**
	 * Builds a SurfaceView when useSurfaceViewFlag is set, otherwise a TextureView. Either is
	 * inserted at index 0 of the container, below the bitmap subtitle and album art, at 1x1 until
	 * resizeVideoView gives it a real size.
	 */
	public void createSurfaceView(){
		if(useSurfaceViewFlag)
		{
			if(surfaceView == null)
			{
				surfaceView = new SurfaceView(getContext());
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					// Before Honeycomb a surface that receives video frames needs the push-buffers
					// type; later versions set it automatically.
					surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
				
				FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(1,1);
				videoContainer.addView(surfaceView, 0, surfaceParams);
			}
		}else{
			if(textureSurface == null)
			{
				textureView = new TextureView(getContext());
				FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(1,1);
				textureView.setLayoutParams(surfaceParams);
				videoContainer.addView(textureView, 0);
				
				textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					
					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					}
					
					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surface,	int width, int height) {
						String desc = "onSurfaceTextureSizeChanged " + width + " " + height;
					}
					
					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
						// Returning true lets the TextureView release the SurfaceTexture; the
						// Surface wrapping it is released here.
						if(textureSurface != null){
							textureSurface.release();
							textureSurface = null;
						}
						return true;
					}
					
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
						textureSurface = new Surface(surface);
					}
				});
			}
		}
	}
	
	/**
	 * Returns null when no SurfaceView exists, including in TextureView mode.
	 */
	public SurfaceHolder getHolder(){
		if(surfaceView == null)
			return null;
		
		return surfaceView.getHolder();
	}

	/**
	 * The fullScreen argument is not used; every caller gets the same controller layout pass.
	 */
	private void refreshVideoLayout(boolean fullScreen) {
		updateMediaControllerLayout();
	}

	public int statusBarMode = STATUS_BAR_MODE_GONE; 

	/**
	 * Applies window flags for the mode, then re-lays out and shows the UI. GONE adds the
	 * no-limits and fullscreen window flags, OVERLAY adds them only below API 17, and SHOW clears
	 * fullscreen and on API 17+ requests visible system UI.
	 */
	public void setStatusBarMode(int mode)
	{
		statusBarMode = mode;
		
		switch(statusBarMode)
		{
		case STATUS_BAR_MODE_GONE:
			if(getContext() instanceof Activity)
			{
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			break;
		case STATUS_BAR_MODE_OVERLAY:

			if(getContext() instanceof Activity)
			{
				if(!isJellyBeanMr1OrLater())
				{
					((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
			
			break;
		case STATUS_BAR_MODE_SHOW:
			if(getContext() instanceof Activity)
			{
				((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			if(isJellyBeanMr1OrLater())
			{
				setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			break;
		}
		
		recalcLayout(false);
		showUI();
	}
	
	/**
	 * The controller is itself a View whose LayoutParams are rewritten here. Below Lollipop it
	 * gets this view's size, with OVERLAY fitting it to the visible display frame on API 17+ or
	 * pushing it below the status bar on older versions. On Lollipop and later it matches the
	 * parent with margins from the last window insets.
	 */
	public final void updateMediaControllerLayout() {
		View view = mediaController;
		if(view == null)
			return;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			
			if(params == null)
				return;
			
			params.width = VideoViewV2.this.getWidth();
			params.height = VideoViewV2.this.getHeight();
			
			if( (statusBarMode == STATUS_BAR_MODE_OVERLAY ||
					statusBarMode == STATUS_BAR_MODE_SHOW) )
			{
				if(getContext() instanceof Activity)
				{
					((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}

			if(statusBarMode == STATUS_BAR_MODE_OVERLAY)
			{
				if(getContext() instanceof Activity)
				{
					if(isJellyBeanMr1OrLater())
					{
						View decorView = ((Activity)getContext()).getWindow().getDecorView();
						Rect windowFrame = new Rect();
						decorView.getWindowVisibleDisplayFrame(windowFrame);
						// The visible display frame excludes the bars, so the controls sit inside
						// the free area; in multi-window mode the whole view is used instead.
						params.width = windowFrame.width();
						params.height = windowFrame.height();
						params.leftMargin = windowFrame.left;
						params.topMargin = windowFrame.top;
						
						if(multiWindow){
							params.leftMargin = 0;
							params.topMargin = 0;
							params.width = VideoViewV2.this.getWidth();
							params.height = VideoViewV2.this.getHeight();
						}
					}else{
						// For example a 1920 px tall view with a 63 px status bar gets a top
						// margin of 63 and a height of 1857.
						params.topMargin = getStatusBarHeight(getContext());
						params.height = params.height - getStatusBarHeight(getContext());
					}
				}
				
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
					if(getContext() instanceof Activity)
					{
						if(((Activity)getContext()).isInMultiWindowMode()){
							params.leftMargin = 0;
						}
					}
				}
			}
			
			if(mediaController != null)
				mediaController.setLayoutParams(params);
		}else{
			LayoutParams params =  (LayoutParams) view.getLayoutParams();

			if(params != null)
			{
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				
				if(windowInsets != null)
				{
					// With navigation hidden only the top inset is kept, so the controls stay
					// below the status bar but run to the bottom edge; for insets of top 63 and
					// bottom 126 the margins become 0, 63, 0, 0.
					if((getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
					{
						params.leftMargin = 0;
						params.topMargin = windowInsets.getSystemWindowInsetTop(); 
						params.rightMargin = 0;
						params.bottomMargin = 0;
					}else{
						params.leftMargin = windowInsets.getSystemWindowInsetLeft();
						params.rightMargin = windowInsets.getSystemWindowInsetRight();
						params.topMargin = windowInsets.getSystemWindowInsetTop(); 
						params.bottomMargin = windowInsets.getSystemWindowInsetBottom();
					}
				}
				
				mediaController.setLayoutParams(params);
				mediaController.requestLayout();
			}
		}
		
	}
	
	/**
	 * Reads the framework dimension by name and returns its size in pixels, or 0 when the resource
	 * does not exist.
	 */
	public static int getNavigationBarHeight(Context context)
	{
		Resources resources = context.getResources();
		
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
  
        return height;
	}
	

	public static int getStatusBarHeight(Context context) {
	       Resources resources = context.getResources();
	        
	       int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
	       int height = 0;
	       if (resourceId > 0) {
	           height = resources.getDimensionPixelSize(resourceId);
	       }
	       return height;
	}

	/**
	 * Re-lays out the controller and reapplies the current scaling mode so the video container
	 * follows the new view size; with toastLayout set, both steps are posted to toastHandler and
	 * run after the current layout pass.
	 */
	public void recalcLayout(boolean toastLayout){
		if(toastLayout)
		{
			toastHandler.post(new Runnable() {
				
				@Override
				public void run() {
					refreshVideoLayout(toastLayout);
					setScalingMode(getScalingMode());
				}
			});
		}else{
			updateMediaControllerLayout();
			setScalingMode(getScalingMode());
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		String desc = "onSizeChanged " + w + " " + h;

		if(getContext() instanceof Activity)
		{
			View view = ((Activity)getContext()).getWindow().getDecorView();
			int width = view.getWidth();
			int height = view.getHeight();
			
			desc = "onSizeChanged2 " + view.getWidth() + " " + view.getHeight();
		}
		
		// On Lollipop and later the recalculation is deferred to the next message, so it runs
		// after the insets for the new size have arrived.
		recalcLayout(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		String desc = "onWindowFocusChanged " + hasWindowFocus;
	}
	
	@Override
	public boolean isHardwareVideoDecodingAvailable() {
		if(hardwareDecoderControl != null)
			return hardwareDecoderControl.isHardwareVideoDecodingAvailable();
		
		return false;
	}

	@Override
	public boolean isHardwareVideoDecodingEnabled() {
		if(hardwareDecoderControl != null)
			return hardwareDecoderControl.isHardwareVideoDecodingEnabled();
		
		return false;
	}

	@Override
	public void setHardwareVideoDecodingEnabled(boolean bEnable) {
		if(hardwareDecoderControl != null)
			hardwareDecoderControl.setHardwareVideoDecodingEnabled(bEnable);
	}

	@Override
	public boolean getHardwareCodecEnabled(String origCodecName) {
		if(hardwareDecoderControl != null)
			return hardwareDecoderControl.getHardwareCodecEnabled(origCodecName);
		
		return false;
	}
	
	@Override
	public void setHardwareCodecEnabled(String origCodecName, boolean bEnabled) {
		if(hardwareDecoderControl != null)
			hardwareDecoderControl.setHardwareCodecEnabled(origCodecName, bEnabled);
	}

	/**
	 * Always reports full volume; setVolume forwards to the player but nothing is read back.
	 */
	@Override
	public double getVolume() {
		return 1.0;
	}
	
	@Override
	public void setVolume(double volume) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setVolume(volume);
	}
	
	@Override
	public void setStreamVolume(double volume){
		if(mediaPlayerControl != null)
			mediaPlayerControl.setStreamVolume(volume);
	}

	/**
	 * Expects data to be a HashMap holding a String under "notificationName"; only
	 * ON_UPATE_HIDE_UI_TIME leads to an action, restarting the auto-hide delay.
	 */
	public class NotificationObserver implements Observer{

		@Override
		public void update(Observable observable, Object data) {
			HashMap<String, Object> userData = (HashMap<String, Object>) data;
			String notificationName = (String) userData.get("notificationName");
			String desc = "update : " + notificationName;
			
			if(notificationName.equalsIgnoreCase(ON_UPATE_HIDE_UI_TIME))
			{
				updateHideUITime();
			}else{
				notificationName.equalsIgnoreCase(ON_SHOW_LYRICS);
			}
		}
		
	}
	
	/**
	 * Fired by the auto-hide delay. If the controller refuses to hide, or an Activity window lacks
	 * focus, it reschedules itself through updateHideUITime instead of hiding; otherwise it calls
	 * hideUI.
	 */
	public Runnable hideUIRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mediaController != null && mediaController.isPossibleHideUI() == false){
				updateHideUITime();
			}else{
				if(getContext() instanceof Activity){
					if(hasWindowFocus() == false){
						updateHideUITime();
						return;
					}
				}
				
				hideUI();
			}
		}
	};
	
	/**
	 * Applies the same hide decision as hideUIRunnable to any message it receives; close removes
	 * its pending work and nulls it, which turns updateHideUITime into a no-op.
	 */
	public Handler hideUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mediaController != null && mediaController.isPossibleHideUI() == false){
				updateHideUITime();
			}else{
				if(getContext() instanceof Activity){
					if(hasWindowFocus() == false){
						updateHideUITime();
						return;
					}
				}
				
				hideUI();
			}
		}
	};
	
	/**
	 * Writes "position/duration" through Util.timeToPlayerString, or clears the text while the
	 * duration is unknown (0 or less); stopPlayTimeTimer removes any pending post of it.
	 */
	public Runnable updatePlayTimeRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(getDuration() > 0)
			{
				String timeText = String.format("%s/%s", 
						Util.timeToPlayerString(getCurrentPosition()), 
						Util.timeToPlayerString(getDuration()));
				playTimeView.setText(timeText);
			}else{
				playTimeView.setText("");
			}
		}
	};
	
	public Runnable updateClockRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The clock pair is shown only in open state MEDIA_INFO_OPENSTATE_OPENED with a known duration.
			// Otherwise the text is cleared rather than left stale.
			if(getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && getDuration() > 0)
			{
				Date nowDate = new Date(System.currentTimeMillis());
				// A new formatter is built on every tick, formatting in 24-hour hours, minutes and
				// seconds in the default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
				String nowDateTime = dateFormat.format(nowDate);

				// The end time is now plus the remaining time divided by the playback rate, added
				// as milliseconds; for example 360000 remaining at rate 2.0 puts the end 180000
				// ms, three minutes, ahead.
				Date lastDate = new Date(System.currentTimeMillis() + ((long)((getDuration() - getCurrentPosition()) / getPlaybackRate()) ) );
				String lastDateTime = dateFormat.format(lastDate);

				String timeText = null;
				
				timeText = nowDateTime + "/" + lastDateTime;
				 
				systemTimeView.setText(timeText);
			}else{
				systemTimeView.setText("");
			}
		}
	};

	public boolean playTimeVisible = false;
	public boolean systemTimeVisible = false;

	/**
	 * The clock is made visible at once only while the controls are hidden; the 1000 ms timer is
	 * restarted on each enable. Turning it off stops the timer but leaves the view's visibility
	 * for the next showUI or hideUI.
	 */
	public void setShowSystemTime(boolean show){
		systemTimeVisible = show;
		
		if(systemTimeVisible){
			if(uiShown == false){
				systemTimeView.setVisibility(View.VISIBLE);
			}

			stopSystemTimeTimer();

			systemTimeTimer = new Timer();
			systemTimeTimer.schedule(new SystemTimeTask(this), 0, 1000);
		} else {
			stopSystemTimeTimer();
		}
	}
	
	/**
	 * Records the flag and shows the play-time view at once only while the controls are hidden; a
	 * false value takes effect on the next showUI or hideUI.
	 */
	public void showPlayTime(boolean show){
		playTimeVisible = show;
		
		if(uiShown)
			return;
		
		if(show)
		{
			playTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both handlers are bound to the looper of the thread that builds the view; the stop methods
	 * remove the update runnables from them.
	 */
	public Handler playTimeHandler = new Handler();
	public Handler clockHandler = new Handler();
	
	/**
	 * Purges and cancels the timer, drops it, and removes any pending play-time update so no stale
	 * text lands after a stop; calling it with no timer does nothing.
	 */
	public void stopPlayTimeTimer(){
		if(playTimeTimer != null)
		{
			playTimeTimer.purge();
			playTimeTimer.cancel();
			playTimeTimer = null;
			playTimeHandler.removeCallbacks(updatePlayTimeRunnable);
		}
	}

	public void stopSystemTimeTimer(){
		if(systemTimeTimer != null)
		{
			systemTimeTimer.purge();
			systemTimeTimer.cancel();
			systemTimeTimer = null;
			clockHandler.removeCallbacks(updateClockRunnable);
		}
	}
	
	/**
	 * The controller is refreshed after the change so its shuffle state matches the player.
	 */
	@Override
	public void setShuffle(boolean bShuffle){
		if(mediaPlayerControl != null)
		{
			mediaPlayerControl.setShuffle(bShuffle);
		}
		
		if(mediaController != null)
		{
			mediaController.updateControlls();
		}
	}
	
	@Override
	public void setMediaListRepeat(boolean bRepeat){
		if(mediaPlayerControl != null)
		{
			mediaPlayerControl.setMediaListRepeat(bRepeat);
		}
		
		if(mediaController != null)
		{
			mediaController.updateControlls();
		}
	}
	
	@Override
	public void playNextFile(){
		if(mediaPlayerControl != null)
			mediaPlayerControl.playNextFile();
	}
	
	@Override
	public void playPrevFile(){
		if(mediaPlayerControl != null)
			mediaPlayerControl.playPrevFile();
	}

	@Override
	public void playMediaPlayItem(MediaPlayerItem item){
		if(mediaPlayerControl != null)
			mediaPlayerControl.playMediaPlayItem(item);
	}

	/**
	 * Attaching a control rebuilds the view state from the player. Any open state other than
	 * MEDIA_INFO_OPENSTATE_OPENED is shown as loading, with the spinner on and the lyrics hidden. Otherwise the
	 * media surface, album art, lyrics, layout and play-time timer are restored.
	 */
	public void setMediaPlayerControl(IMediaController.MediaPlayerControl mediaPlayerControl) {
		this.mediaPlayerControl = mediaPlayerControl;
		
		// The controller is given this view rather than the raw control, so its calls keep going
		// through the null checks here.
		if(mediaController != null)
			mediaController.setMediaPlayer(this);
		
		if(this.mediaPlayerControl != null)
		{
			if(this.mediaPlayerControl.getOpenState() != MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
			{
				if(bufferingProgress!= null)
					bufferingProgress.setVisibility(View.VISIBLE);
				
				if(lyricsView != null){
					lyricsView.setVisibility(View.GONE);
				}
			}else{
				
				if(bufferingProgress!= null)
					bufferingProgress.setVisibility(View.GONE);

				List<Subtitle> subTitles = mediaPlayerControl.getSubtitleList();
				if(subTitles != null)
				{
					for(Subtitle subTitle : subTitles)
					{
						// Each subtitle track is seeked and synced to the current position so the
						// text resumes at the right cue after the control is attached.
						subTitle.seek(this.mediaPlayerControl.getCurrentPosition());
						subTitle.sync(this.mediaPlayerControl.getCurrentPosition());
					}
				}

				if(this.mediaPlayerControl.getDecoderType() == MediaPlayer.DecoderType.UPNP 
						|| this.mediaPlayerControl.getDecoderType() == MediaPlayer.DecoderType.CHROMECAST)
				{
					albumArtView.setVisibility(View.VISIBLE);
					albumArtView.setImageResource(R.drawable.connected_normal);
				}else{
					bitmapSubtitleView.bitmap = null;
					bitmapSubtitleView.invalidate();
					albumArtView.setVisibility(View.GONE);
					lyricsView.setVisibility(View.GONE);
					
					if(this.mediaPlayerControl.getMediaType() == MediaPlayer.MEDIA_TYPE_AUDIO)
					{
						resetVideoSurface();
						
						if(this.mediaPlayerControl.getAttachedPicture() != null){
							bitmapSubtitleView.bitmap = this.mediaPlayerControl.getAttachedPicture();
							bitmapSubtitleView.invalidate();
							
							// Sizing is run with a 0x0 video, which becomes 1x1, so the attached
							// picture is laid out square; for example a 1920x1080 view in fit mode
							// gives a 1080x1080 rectangle.
							setScalingMode(scalingMode, 0, 0, false);
						}else{
							albumArtView.setVisibility(View.VISIBLE);
							albumArtView.setImageResource(R.drawable.musicplay_normal);
						}
					}else{
						if(surfaceView != null)
							surfaceView.setVisibility(View.VISIBLE);
					}
				}
				
				String lyricsStr = this.mediaPlayerControl.getLyrics();	
				if(lyricsStr != null && lyricsStr.length() > 0)
				{
					String str = lyricsStr.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
					lyricsView.setText(str);
					
					if(lyricsShown)
					{
						lyricsView.setVisibility(View.VISIBLE);
					}else{
						lyricsView.setVisibility(View.GONE);
					}
				}else{
					lyricsView.setText("");
					lyricsView.setVisibility(View.GONE);
				}
				
				// Re-lays out the controller and reapplies scaling now that the control, and with
				// it the video size, is known.
				recalcLayout(false);
				
				// Only a playing state restores the buffering spinner from the player and restarts
				// the play-time timer; a paused player leaves both off.
				if(this.mediaPlayerControl.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING)
				{
					if(this.mediaPlayerControl.isBuffering())
					{
						if(bufferingProgress!= null)
							bufferingProgress.setVisibility(View.VISIBLE);
					}else{
						if(bufferingProgress!= null)
							bufferingProgress.setVisibility(View.GONE);
					}
					
					String desc = "setMediaPlayerControl : " + mediaPlayerControl.isBuffering();
					stopPlayTimeTimer();
					playTimeTimer = new Timer();
					playTimeTimer.schedule(new PlayTimeTask(this), 0, 100);
				}
			}
		}
	}
	
	@Override
	public MediaPlayerPlayList getMediaPlayerPlayList() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getMediaPlayerPlayList();
		
		return null;
	}

	@Override
	public void addTimedTextSource(String url, String mimeType, String language) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.addTimedTextSource(url, mimeType, language);
	}

	/**
	 * After a source is removed, if subtitles are shown and tracks remain, the cue on screen is
	 * cleared so text from the removed track does not stay until the next cue.
	 */
	@Override
	public void removeTimedTextSource(String url){
		if(mediaPlayerControl != null)
		{
			mediaPlayerControl.removeTimedTextSource(url);
			
			if(subtitleShown && getSubtitleList() != null && getSubtitleList().size() > 0)
			{
				if(subtitleLayout != null)
					subtitleLayout.setText("");
				if(bitmapSubtitleView != null)
				{
					bitmapSubtitleView.bitmap = null;
					bitmapSubtitleView.invalidate();
				}
			}
		}
	}
	
	public void onPause() {
		if(mediaController != null)
		{
			mediaController.onPause();
		}
	}
	
	public void onResume() {
		if(mediaController != null)
		{
			mediaController.onResume();
		}
		
		// Sizes may have changed while paused, so the controller layout and scaling are
		// recomputed.
		recalcLayout(false);
	}

	@Override
	public Bitmap getAttachedPicture() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getAttachedPicture();
			
			
		return null;
	}

	/**
	 * Mirroring works only in TextureView mode, by scaling the view by -1 around its pivot;
	 * bAnimation is not used, and with a SurfaceView nothing changes and the getters report false.
	 */
	@Override
	public void setVerticalMirror(boolean bMirror, boolean bAnimation) {
		if(textureView != null)
		{
			textureView.setScaleY(bMirror ? -1 : 1);
		}
	}

	@Override
	public void setHorizontalMirror(boolean bMirror, boolean bAnimation) {
		if(textureView != null)
		{
			textureView.setScaleX(bMirror ? -1 : 1);
		}
	}
	
	@Override
	public boolean isVerticalMirror() {
		return (textureView != null && textureView.getScaleY() == -1);
	}

	@Override
	public boolean isHorizontalMirror() {
		return (textureView != null && textureView.getScaleX() == -1);
	}
	
	@Override
	public void scrubToTime(double time){
		// The scrubbing and preview methods have no null check, so a control must be attached
		// before they are called.
		mediaPlayerControl.scrubToTime(time);
	}

	@Override
	public boolean isScrubbing(){
		return mediaPlayerControl.isScrubbing();
	}

	@Override
	public void startScrubbing(boolean scrubbing){
		mediaPlayerControl.startScrubbing(scrubbing);
	}

	@Override
	public void stopScrubbing(){
		mediaPlayerControl.stopScrubbing();
	}
	
	@Override
	public void pause(){
		if(mediaPlayerControl != null)
			mediaPlayerControl.pause();
	}

	@Override
	public void start(){
		if(mediaPlayerControl != null)
			mediaPlayerControl.start();
	}
	
	@Override
	public void seekTo(double mesc){
		if(mediaPlayerControl != null)
			mediaPlayerControl.seekTo(mesc);
	}

	@Override
	public void seekTo(double milles, double start, double end) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.seekTo(milles, start, end);
	}
	
	/**
	 * Returns 0 without a control; the subtitle-seek listeners treat -1, not 0, as meaning there
	 * was no position.
	 */
	@Override
	public double seekToNextSubtitlePos() {
		if(mediaPlayerControl != null)
		{
			return mediaPlayerControl.seekToNextSubtitlePos();
		}
		
		return 0;
	}

	@Override
	public double seekToPreviousSubtitlePos() {
		if(mediaPlayerControl != null)
		{
			return mediaPlayerControl.seekToPreviousSubtitlePos();
		}
		
		return 0;
	}
	
	@Override
	public ArrayList<TrackInfo> getTrackInfos() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getTrackInfos();

		return null;
	}

	@Override
	public ArrayList<TrackInfo> getSubtitleTrackInfos() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getSubtitleTrackInfos();

		return null;
	}
	
	/**
	 * Hides the play-time and clock overlays, then, unless the controller is locked, sets layout
	 * flags for the status bar mode. Afterwards it shows the controller, sets uiShown before
	 * telling showUIListener, and restarts the auto-hide delay.
	 */
	public void showUI(){
		playTimeView.setVisibility(View.GONE);
		systemTimeView.setVisibility(View.GONE);

		if(getMediaController() == null || getMediaController().isLockUI() == false)
		{
			switch(statusBarMode)
			{
			case STATUS_BAR_MODE_GONE:
			{
				// Pre-KitKat tablets on API 17+ keep the navigation area out of the layout flags;
				// other API 17+ devices also lay out under the navigation bar.
				if(isJellyBeanMr1OrLater() && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && (Util.isTabletDevice(getContext())))
				{
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}else if(isJellyBeanMr1OrLater()){
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			}
				break;
				
			case STATUS_BAR_MODE_OVERLAY:
			{
				if(getContext() instanceof Activity)
				{
					((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				
				if(isJellyBeanMr1OrLater())
				{
					setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				}
			}
				break;
			}
		}
		
		if(mediaController != null)
			mediaController.show();
			
		uiShown = true;
			
		if(showUIListener != null)
			showUIListener.onShowUI();
		
		updateHideUITime();
	}


	/**
	 * Focused controller child recorded by hideUI and returned by getLastFocusChildView.
	 */
	public View lastFocusChild = null;
	
	public View getLastFocusChildView() {
		return lastFocusChild;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideUI(){
		if(mediaController != null && mediaController.isShowChildeView())
		{
			mediaController.hideChildeView();
			return;
		}
		
		if(mediaController != null)
		{
			View focusChild = mediaController.getFocusedChild();
			if(focusChild != null)
			{
				String message = "" + focusChild.getId();
				lastFocusChild = focusChild;
			}
			
			View findFocus = mediaController.findFocus();
			if(findFocus != null)
			{
				// findFocus is checked second, so when both are found it decides lastFocusChild.
				String message = "" + findFocus.getId();
				lastFocusChild = findFocus;
			}
		}
		
		if(hideUIHandler != null)
		{
			int hideTime = getContext().getResources().getInteger(R.integer.mc_ui_hide_time);
			// Removal only happens when the hide time is non-zero, matching updateHideUITime,
			// which only posts in that case.
			if(hideTime != 0)
				hideUIHandler.removeCallbacks(hideUIRunnable);
		}
		
		if(playTimeVisible)
			playTimeView.setVisibility(View.VISIBLE);
		else
			playTimeView.setVisibility(View.GONE);

		if(systemTimeVisible)
			systemTimeView.setVisibility(View.VISIBLE);
		else
			systemTimeView.setVisibility(View.GONE);

		if(mediaController != null)
			mediaController.hide();

		uiShown = false;

		if(showUIListener != null)
			showUIListener.onHideUI();

		if((statusBarMode == STATUS_BAR_MODE_GONE ||
				statusBarMode == STATUS_BAR_MODE_OVERLAY))
		{
			boolean isActivity = getContext() instanceof Activity;

			if(isJellyBeanMr1OrLater())
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					int flag = 0;

					// Pre-KitKat tablets only go fullscreen; other devices also hide navigation
					// with immersive flags, and sticky immersive is added above KitKat.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && (Util.isTabletDevice(getContext())))
					{
						flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_FULLSCREEN;
					}else{
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
							flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

						flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
					}

					setSystemUiVisibility(flag);
				}
			}
		}


	}

	/**
	 * Set by the lyrics dispatch listener and returned as its result.
	 */
	public boolean touchConsumed = false;
	/**
	 * True while the controller is shown; set by showUI and the system UI listener, cleared by
	 * hideUI, and read by the touch paths to decide whether to toggle or ignore.
	 */
	public boolean uiShown;

	public boolean isShowUI() {
		return uiShown;
	}

	public boolean isSeekable() {
		return seekable;
	}

	/**
	 * Propagated to the subtitle layout so its own seek gestures follow the same setting.
	 */
	public void setSeekable(boolean seekable) {
		this.seekable = seekable;
		
		if(subtitleLayout != null)
			subtitleLayout.setSeekable(this.seekable);
	}
	
	@Override
	public void selectSubtitleTrack(int pid, boolean bExternal) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.selectSubtitleTrack(pid, bExternal);
	}

	@Override
	public void selectAudioTrack(int pid) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.selectAudioTrack(pid);
	}
	
	@Override
	public void selectVideoTrack(int pid) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.selectVideoTrack(pid);
	}

	/**
	 * Cycles fit with cropping → fit → fill → fit with cropping. Any other mode is left as is, but the listener still fires.
	 */
	@Override
	public void toggleScreen() {
		if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
		{
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
		}else if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT){
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);
		}else if(getScalingMode() == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL){
			setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		}
		
		getSubtitleView();

		if(scalingModeListener != null)
			scalingModeListener.onScalingModeChanged(scalingMode);
	}
	
	/**
	 * Restarts the auto-hide delay: removing before posting keeps at most one pending hide. It
	 * does nothing when the auto-hide setting is off, when the resource hide time is 0, or after
	 * close has nulled the handler.
	 */
	public void updateHideUITime(){
		if(hideUIHandler == null || SettingManager.getAutoHideMenu(getContext()) == false)
			return;
		
		int hideTime = getContext().getResources().getInteger(R.integer.mc_ui_hide_time);
		if(hideTime != 0)
		{
			hideUIHandler.removeCallbacks(hideUIRunnable);
			hideUIHandler.postDelayed(hideUIRunnable, hideTime);
		}
	}
	
	/**
	 * Read only by the OVERLAY branch of updateMediaControllerLayout below Lollipop, where it
	 * makes the controller use the whole view.
	 */
	public void setMultiWindowMode(boolean multiWindow){
		this.multiWindow = multiWindow;
	}
	
	public boolean multiWindow = false;

	public IMediaController getMediaController() {
		return mediaController;
	}

	/**
	 * Replaces the controller: the old one is closed first, and ctrl must not be null. The new one
	 * gets this view as player, A-B repeat and decoder control plus anchor, is shown or hidden to
	 * match uiShown, and receives the current scaling and status bar modes.
	 */
	public void setMediaController(IMediaController ctrl) {
		if(mediaController != null)
		{
			mediaController.close();
			mediaController = null;
		}
		
		mediaController = ctrl;
		mediaController.setMediaPlayer(this);
		
		mediaController.setABRepeatControl(this);
		mediaController.setHardwareDecoderControl(this);
		
		mediaController.setAnchorView(this);
		
		if(uiShown)
			mediaController.show();
		else
			mediaController.hide();
		
		if(mediaController != null)
		{
			mediaController.onScalingModeChanged(getScalingMode());
			mediaController.setStatusBarMode(statusBarMode);
		}
	}

	public void setUPnPControl(IMediaController.UPnPControl ctrl) {
		if(mediaController != null)
			mediaController.setUPnPControl(ctrl);
	}
	
	public void setIsLongpressEnabled(boolean bEnable){
		gestureDetector.setIsLongpressEnabled(bEnable);
	}
	
	public boolean decoderChanging = false;
	public boolean lyricsShown = true;
	
	/**
	 * Shrinks the SurfaceView to 1x1, removes and drops it, and leaves the container black; used
	 * when the media is audio so only album art or the attached picture shows.
	 */
	public final void resetVideoSurface(){
		if(surfaceView != null)
		{
			if(surfaceView.getLayoutParams() != null)
			{
				surfaceView.getLayoutParams().height = 1;
				surfaceView.getLayoutParams().width = 1;
				surfaceView.requestLayout();
			}
			videoContainer.removeView(surfaceView);
			surfaceView = null;
		}
		videoContainer.setBackgroundColor(Color.BLACK);
	}
	
	/**
	 * Connected decoder types show the connected image; any other type hides album art.
	 */
	public void setDecoderType(int decoderType){
		if(decoderType == MediaPlayer.DecoderType.UPNP || decoderType == MediaPlayer.DecoderType.CHROMECAST)
		{
			albumArtView.setVisibility(View.VISIBLE);
			albumArtView.setImageResource(R.drawable.connected_normal);
		}else{
			if(decoderType == MediaPlayer.DecoderType.NPLAYER)
			{
				nPlayerSDK.isOnlyEmbeddedPlayerSupported();
			}
			
			albumArtView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sizes the container to the video rectangle and centres it with margins; for a 1440x1080
	 * rectangle in a 1920x1080 view the left and right margins are 240 and top and bottom are 0. A
	 * cropped rectangle larger than the view gets negative margins, for example -180 top and
	 * bottom for 1920x1440, and the overflow is cut at this view's edges.
	 */
	public void resizeVideoView(int width, int height, boolean noResize){
		String desc = "setResizeVideo : " + getWidth() + " " + getHeight() + " " + width + " " + height;
		
		if(noResize == false)
		{
			LayoutParams params = (LayoutParams) videoContainer.getLayoutParams();
			params.height = height;
			params.width = width;
			params.leftMargin = (getWidth() - params.width) / 2;
			params.topMargin = (getHeight() - params.height) / 2;
			params.rightMargin = getWidth() - (params.width + params.leftMargin);
			params.bottomMargin = getHeight() - (params.height + params.topMargin);

			// The SurfaceView gets the same size as the container so it fills the rectangle; a
			// TextureView's 1x1 params are not changed here.
			if(surfaceView  != null) {
				surfaceView.getLayoutParams().width = width;
				surfaceView.getLayoutParams().height = height;
				surfaceView.requestLayout();
			}
			videoContainer.requestLayout();
		}
	}
	
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Re-lays out with the new size in the current mode before the listener hears of it.
		setScalingMode(scalingMode, width, height, false);
		
		if(videoSizeChangedListener != null)
			videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
	}
	
	/**
	 * Forced display aspect; when either value is 0 the video's own width and height are used.
	 */
	public double aspectWidth = 0;
	public double aspectHeight = 0;
	
	/**
	 * Stores the override, tells the listener, then reapplies the current mode so the rectangle
	 * changes at once.
	 */
	@Override
	public void setAspectRatio(double w, double h){
		aspectWidth = w;
		aspectHeight = h;
		
		if(aspectRatioListener != null)
			aspectRatioListener.onAspectRatioChanged(this, w, h);
		
		setScalingMode(getScalingMode());
	}
	
	/**
	 * Same as the two-argument form, except the listener is told only when notify is set.
	 */
	public void setAspectRatio(double w, double h, boolean notify){
		aspectWidth = w;
		aspectHeight = h;
		
		if(notify)
		{
			if(aspectRatioListener != null)
				aspectRatioListener.onAspectRatioChanged(this, w, h);
		}
		
		setScalingMode(getScalingMode());
	}
	
	@Override
	public double getAspectRatioWidth(){
		return aspectWidth;
	}
	
	@Override
	public double getAspectRatioHeight(){
		return aspectHeight;
	}
	
	/**
	 * Computes the video rectangle for the mode and hands it to resizeVideoView; it does nothing
	 * while no control is attached. Before the first layout the view size is 0x0, the ratio is not
	 * a number, and every branch yields 0x0 until onSizeChanged reapplies it through recalcLayout.
	 */
	@SuppressLint("NewApi")
	public void setScalingMode(int mode, double w, double h, boolean noResize) {
		if(mediaPlayerControl == null)
			return;
		
		if(aspectWidth > 0 && aspectHeight > 0)
		{
			// With an aspect override the longer video side is kept and the other is derived from
			// it; for example 1920x1080 under 4:3 becomes 1920x1440.
			if(w >= h)
			{
				h = aspectHeight * w / aspectWidth; 
			}else{
				w = aspectWidth * h / aspectHeight;
			}
		}

		// Zero sizes become 1 so the ratio below never divides by zero.
		if(w == 0)
			w = 1;
		if(h == 0) 
			h = 1;
		
		double viewHeight = getHeight();
		double viewWidth = getWidth();
		
		double ratio1 = viewWidth / viewHeight;
		double ratio2 = w / h;
		
		int view_width;
		int view_height;
		
		switch(mode)
		{
			// scale to fit
			case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT:
			{
				// Fit: a view wider than the video uses full height; for example a 1920x1080 view
				// showing 4:3 gets 1440x1080 and is letterboxed at the sides.
				if(ratio1 > ratio2)
				{
					view_height = (int)viewHeight;
					view_width = (int)(view_height*ratio2);
				}else{
					view_width = (int)viewWidth;
					view_height = (int)(view_width/ratio2);
				}
				
				String desc = "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FIT : " + view_width + " " + view_height + " video : " + w + " " + h;
			}
				break;
			
			// scale to fill
			case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL:
			{
				// Fill ignores the video's aspect and stretches it to the full view.
				view_height = (int)viewHeight;
				view_width = (int)viewWidth;
				
				String desc = "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FILL : " + view_width + " " + view_height + " video : " + w + " " + h;
			}
				break;
				
			// scale to fit with cropping
			case MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING:
			{
				// Crop flips the comparison so the other side overflows; the same 4:3 video in a
				// 1920x1080 view gets 1920x1440 and loses 180 px top and bottom.
				if(ratio1 < ratio2)
				{
					view_height = (int)viewHeight;
					view_width = (int)(view_height*ratio2);
				}else {
					view_width = (int)viewWidth;
					view_height = (int)(view_width/ratio2);
				}
				
				String desc = "setScalingMode VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING : " + view_width + " " + view_height + " video : " + w + " " + h;
			}
				break;
				
			default:
				// An unknown mode yields a 0x0 rectangle, and the mode is still stored below.
				view_width = 0;
				view_height = 0;
				break;
			}
		
		resizeVideoView(view_width, view_height, noResize);
		
		// The mode is stored after resizing, so getScalingMode inside resizeVideoView still
		// returns the previous mode.
		scalingMode = mode;
	}
	
	/**
	 * Hands the given control straight to the controller, replacing the this-view routing that
	 * setMediaController set up.
	 */
	public void setAbRepeatControl(IMediaController.ABRepeatControl control) {
		abRepeatControl = control;
		
		if(mediaController != null)
			mediaController.setABRepeatControl(abRepeatControl);
	}
	
	public void setHardwareDecoderControl(IMediaController.HardwareDecoderControl control) {
		hardwareDecoderControl = control;
		
		if(mediaController != null)
			mediaController.setHardwareDecoderControl(hardwareDecoderControl);
	}

	public int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
	
	@Override
	public int getScalingMode() {
		return scalingMode;
	}
	
	/**
	 * Uses the control's current video size, then tells the controller so its mode display
	 * follows.
	 */
	@Override
	public void setScalingMode(int mode) {
		if(mediaPlayerControl == null)
			return ;
		
		setScalingMode(mode,
				mediaPlayerControl.getVideoWidth(), mediaPlayerControl.getVideoHeight(), false);
		
		if(mediaController != null)
			mediaController.onScalingModeChanged(getScalingMode());
	}

	public int getStatusBarMode() {
		return statusBarMode;
	}

	/**
	 * Records the mode only; unlike setStatusBarMode it applies no window flags and no layout
	 * until something else reads statusBarMode.
	 */
	public void setFullScreenMode(boolean fullScreen) {
		String desc = "setFullScreenMode : " + fullScreen;
		
		if(fullScreen)
			statusBarMode = STATUS_BAR_MODE_OVERLAY;
		else
			statusBarMode = STATUS_BAR_MODE_SHOW;
	}

	@Override
	public void beginPreview(){
		mediaPlayerControl.beginPreview();
	}
	
	@Override
	public void endPreview(){
		mediaPlayerControl.endPreview();
	}

	/**
	 * True from API 17 on, since it tests greater than JELLY_BEAN.
	 */
	public boolean isJellyBeanMr1OrLater() {
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN);
    }
	
	public void setOnVideoSizeChanged(MediaPlayer.OnVideoSizeChangedListener listener) {
		this.videoSizeChangedListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.infoListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setOnScalingModeChangedListener(OnScalingModeChangedListener l){
		this.scalingModeListener = l;
	}
	
	public void setOnSubtitleFontSizeChangedListener(OnSubtitleFontSizeChangedListener l){
		this.subtitleFontSizeListener = l;
	}
	
	public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener l){
		this.subtitlePositionListener = l;
	}

	public void setOnSubtitleShowChangedListener(OnSubtitleShowChangedListener l){
		this.subtitleShowListener = l;
	}

	public void setOnAspectRatioChagnedListener(OnAspectRatioChagnedListener l){
		this.aspectRatioListener = l;
	}

	public void setOnLyricsSizeChangedListener(OnLyricsSizeChangedListener l){
		this.lyricsSizeListener = l;
	}

	public void setOnShowLyricsListener(OnShowLyricsListener l){
		this.showLyricsListener = l;
	}

	public void setOnShowUIListener(OnShowUIListener l){
		this.showUIListener = l;
	}

	@Override
	public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener) {
		if(abRepeatControl != null)
			abRepeatControl.setOnABRepeatListener(listener);
	}
	
	public void setOnDecoderChangeListener(OnDecoderTypeChangeListener l){
		decoderTypeListener = l;
	}

	@Override
	public void suspendPause() {
		if (mediaPlayerControl != null)
			mediaPlayerControl.suspendPause();
	}
	
	@Override
	public void suspendResume() {
		if (mediaPlayerControl != null)
			mediaPlayerControl.suspendResume();
	}
	
	public void suspend() {

	}

	public void resume() {
		
	}
	
	@Override
	public boolean isShowLyrics() {
		return lyricsShown;
	}

	/**
	 * Visibility follows the flag even when no lyrics text is loaded; onPrepared and
	 * setMediaPlayerControl also read lyricsShown when lyrics arrive.
	 */
	@Override
	public void setShowLyrics(boolean bShow) {
		lyricsShown = bShow;
	
		lyricsView.setVisibility( lyricsShown ? View.VISIBLE : View.GONE);
		
		if(showLyricsListener != null)
			showLyricsListener.onShowLyrics(bShow);
	}

	@Override
	public String getLyrics() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getLyrics();
		
		return null;
	}
	
	@Override
	public boolean isAvaiableLyrics() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.isAvaiableLyrics();
		
		return false;
	}
	
	/**
	 * Picks SurfaceView rendering in createSurfaceView when true, TextureView when false;
	 * stopPlayback also reads it to decide which view to remove.
	 */
	public boolean useSurfaceViewFlag = true;

	@Override
	public boolean useSurfaceView() {
		return useSurfaceViewFlag;
	}
	
	/**
	 * Only the current SurfaceView is affected; a TextureView, or a SurfaceView created later,
	 * does not get the setting.
	 */
	public void setSecure(boolean isSecure) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if(surfaceView != null) surfaceView.setSecure(isSecure);
		}
	}
	
	@Override
	public boolean getTTSEnabled() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getTTSEnabled();
		
		return false;
	}

	@Override
	public void setTTSEnabled(boolean bEnabled) {
		if (mediaPlayerControl != null)
			mediaPlayerControl.setTTSEnabled(bEnabled);
	}

	@Override
	public double getAudioBoost() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getAudioBoost();
		
		// Without a control the boost is reported as 100.0.
		return 100.0;
	}

	@Override
	public void setAudioBoost(double boost) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setAudioBoost(boost);
	}

	public MovementMethod defaultMovementMethod = null;

	@Override
	public boolean isSPDIFOutput() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.isSPDIFOutput();
		
		return false;
	}

	@Override
	public void setSPDIFOutput(boolean enable) {
		if (mediaPlayerControl != null)
			mediaPlayerControl.setSPDIFOutput(enable);
	}

	@Override
	public List<Subtitle> getSubtitleList() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getSubtitleList();
		
		return null;
	}

	public ISubtitleLayout getSubtitleView() {
		return subtitleLayout;
	}

	/**
	 * The listener gets the value read back from the layout rather than the argument.
	 */
	@Override
	public void setSubtitleFontSize(double fontSize) {
		subtitleLayout.setTextSize(fontSize);
		
		if(subtitleFontSizeListener != null)
		{
			subtitleFontSizeListener.onFontChanged(subtitleLayout.getTextSize());
		}
	}
	
	@Override
	public void setSubtitleFontPosition(float pos){
		subtitleLayout.setPosition(pos);
		
		if(subtitlePositionListener != null)
		{
			subtitlePositionListener.onPositionChanged(subtitleLayout.getPosition());
		}
	}
	
	@Override
	public double getSubtitleFontSize() {
		return subtitleLayout.getTextSize();
	}
	
	@Override
	public float getSubtitleFontPosition() {
		return subtitleLayout.getPosition();
	}

	/**
	 * Hiding takes effect at once on both subtitle layers; showing waits for the next onTimedText
	 * or onTimedBitmap. The listener is told before the flag goes to the player.
	 */
	@Override
	public void setShowSubtitle(boolean bShow, boolean bUserEvent) {
		subtitleShown = bShow;
		
		if(!bShow)
		{
			subtitleLayout.setVisibility(View.GONE);
			bitmapSubtitleView.setVisibility(View.GONE);
		}
		
		if(subtitleShowListener != null)
			subtitleShowListener.onShowSubtitle(bShow, bUserEvent);
		
		showSubtitle(bShow);
	}

	@Override
	public boolean isShowSubtitle() {
		return subtitleShown;
	}

	@Override
	public void showSubtitle(boolean bShow) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.showSubtitle(bShow);
	}

	/**
	 * Reuses one centred toast view; each call removes the pending removal and posts a new one, so
	 * the text stays for two seconds after the latest call.
	 */
	public void setText(String text) {
		if(toastView == null)
		{
			toastView = new TextView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			toastView.setTextColor(getContext().getResources().getColor(R.color.menu_text_color));
			toastView.setBackgroundColor(Color.argb(100, 30, 30, 30));
			toastView.setPadding(20, 10, 20, 10);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(toastView);
			toastView.setLayoutParams(params);
		}
		
		toastHandler.removeMessages(0x1000);
		toastView.setText(text);
		toastHandler.sendEmptyMessageDelayed(0x1000, 2000);
	}

	/**
	 * Sets the lyrics text size in pixels as a fraction of the view width; for example 0.035 of
	 * 1080 px gives 37 px after truncation. A scale above 1.0 falls back to 0.035, and the value
	 * is kept as the next pinch's starting scale.
	 */
	public void setTextSize(double scale) {
		if(scale > 1.0)
			scale = 0.035;
		
		textScaleBase = scale;
		double width = getWidth();
		lyricsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(scale * width));
	}

	/**
	 * Added inside the video container, so the watermark covers the video rectangle and not the
	 * whole view.
	 */
	public void setWaterMarkView(WaterMarkView view) {
		videoContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public int getMediaType() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getMediaType();
		
		return MediaPlayer.MEDIA_TYPE_UNKNOWN;
	}

	@Override
	public double getVideoWidth() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getVideoWidth();
		
		// Without a control a 1280x720 video size is reported.
		return 1280.0;
	}

	@Override
	public double getVideoHeight() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getVideoHeight();
		
		return 720.0;
	}
	
	@Override
	public double getPlayTime() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getPlayTime();
		
		// -1 is returned for both play times when no control is attached.
		return -1;
	}

	@Override
	public double getRealPlayTime() {
		if (mediaPlayerControl != null)
			return mediaPlayerControl.getRealPlayTime();
		
		return -1;
	}

	/**
	 * Drops all pending toast messages and posted layout runnables, then removes the rendering
	 * view and clears both subtitle layers. The TextureView is removed only on API 14+ in texture
	 * mode and when the host package name differs from the one excluded string; every other case
	 * removes the SurfaceView.
	 */
	public void stopPlayback() {
		toastHandler.removeCallbacksAndMessages(null);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
				(getContext().getPackageName().equalsIgnoreCase("com.peldavo.newcam") == false) &&
				useSurfaceViewFlag == false)
		{
			if(textureView != null)
			{
				videoContainer.removeView(textureView);
				textureView = null;
			}
			textureSurface = null;
		}else{
			if(surfaceView != null)
			{
				videoContainer.removeView(surfaceView);
				surfaceView = null;
			}
		}
		
		if(subtitleLayout != null)
			subtitleLayout.setText("");
		if(bitmapSubtitleView != null)
		{
			bitmapSubtitleView.bitmap = null;
			bitmapSubtitleView.invalidate();
		}
	}

	/**
	 * Final teardown: stops both timers, clears toast work, unregisters the observer paired with
	 * initViews, removes the surface, closes the controller, disables the auto-hide handler and
	 * drops the listeners. After it, updateHideUITime is a no-op and the controller must be set
	 * again before use.
	 */
	public void close() {
		stopPlayTimeTimer();
		stopSystemTimeTimer();
		
		toastHandler.removeCallbacksAndMessages(null);
		
		NotificationCenter.defaultCenter().removeObserver(ON_UPATE_HIDE_UI_TIME, hideUIObserver);
		hideUIObserver = null;
		
		removeSurfaceView();
		
		if(mediaController != null)
		{
			mediaController.close();
			mediaController = null;
		}
		
		if(playList != null) {
			playList = null;
		}
		
		if(hideUIHandler != null) {
			hideUIHandler.removeCallbacks(hideUIRunnable);
			// Removes message 0x0001 from the hide handler as well as the runnable.
			hideUIHandler.removeMessages(0x0001);
			hideUIHandler = null;
		}
		
		if(textureView != null)
		{
			textureView  = null;
		}

		if(surfaceView  != null) {
			surfaceView  = null;
		}

		preparedListener = null;
		infoListener = null;
		prepareListener = null;
		
		scalingModeListener = null;
		showLyricsListener = null;
		showUIListener = null;
		
		subtitleFontSizeListener = null;
		videoSizeChangedListener = null;
		
		
		if(orientationListener != null)
		{
			orientationListener.disable();
			orientationListener = null;
		}
	}

	public void setIsLocalPlay(boolean b) {
	}

	@Override
	public MediaPlayer.ABRepeatInfo getCurABRepeatInfo(){
		if(abRepeatControl != null)
			return abRepeatControl.getCurABRepeatInfo();
		
		return null;
	}

	@Override
	public boolean isABRepeatMode() {
		if(abRepeatControl != null)
			return abRepeatControl.isABRepeatMode();

		return false;
	}
	
	@Override
	public void setABRepeatMode(int mode) {
		if(abRepeatControl != null)
			abRepeatControl.setABRepeatMode(mode);
	}
	
	@Override
	public void setABRepeatStartPosition(double start) {
		if(abRepeatControl != null)
			abRepeatControl.setABRepeatStartPosition(start);
	}
	
	@Override
	public void setABRepeatEndPostion(double end) {
		if(abRepeatControl != null)
			abRepeatControl.setABRepeatEndPostion(end);
	}
	
	@Override
	public double getABRepeatStartPosition() {
		if(abRepeatControl != null)
			return abRepeatControl.getABRepeatStartPosition();
		
		// -1 is returned for both A-B positions when no A-B control is attached.
		return -1;
	}

	@Override
	public double getABRepeatEndPosition() {
		if(abRepeatControl != null)
			return abRepeatControl.getABRepeatEndPosition();
		
		return -1;
	}
	
	@Override
	public double getPlaybackRate(){
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getPlaybackRate();
		
		// A rate of 1 without a control keeps the clock's division meaningful.
		return 1;
	}
	
	@Override
	public void setPlaybackRate(double playbackRate){
		if(mediaPlayerControl != null)
			mediaPlayerControl.setPlaybackRate(playbackRate);
	}

	@Override
	public void setBuffering(boolean bBuffering, boolean bShow) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setBuffering(bBuffering, bShow);
	}

	@Override
	public void setDrillMode(boolean bEnable) {
		// The layout switches first, then the player, so both agree on drill mode.
		subtitleLayout.setDrillMode(bEnable);
		
		if(mediaPlayerControl != null)
			mediaPlayerControl.setDrillMode(bEnable);
	}

	@Override
	public boolean isDrillMode() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.isDrillMode();
		
		return false;
	}

	@Override
	public String getDecoderName() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getDecoderName();
		
		return "";
	}

	@Override
	public boolean isShowDrillModeSubtitle(){
		if(mediaPlayerControl != null)
			return mediaPlayerControl.isShowDrillModeSubtitle();
		
		return false;
	}
	
	/**
	 * In drill mode the layout's drill mode is the opposite of bShow, the same relation
	 * onLongPress and the touch release rely on.
	 */
	@Override
	public void setShowDrillModeSubtitle(boolean bShow){
		if(mediaPlayerControl != null)
			mediaPlayerControl.setShowDrillModeSubtitle(bShow);
		
		if(isDrillMode())
			subtitleLayout.setDrillMode(!bShow);
	}

	@Override
	public int getOpenState() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getOpenState();
		
		// Without a control the open state is 0, so updateClockRunnable clears the clock text
		// unless 0 is the opened state.
		return 0;
	}

	@Override
	public void setEnabledEmbeddedSubtitleFonts(boolean bEnable) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setEnabledEmbeddedSubtitleFonts(bEnable);
	}

	@Override
	public int getPlaybackState() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getPlaybackState();
		
		return 0;
	}

	@Override
	public int getDecoderType() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getDecoderType();
		
		return 0;
	}

	@Override
	public int getMaxDrillCount() {
		if(mediaPlayerControl != null)
			return mediaPlayerControl.getMaxDrillCount();
		
		return 0;
	}

	@Override
	public void setMaxDrillCount(int count) {
		if(mediaPlayerControl != null)
			mediaPlayerControl.setMaxDrillCount(count);
	}
}
