/*
 * Drives a video player's on-screen control overlay: it binds the layout's buttons, seek bars and
 * menu rows to a MediaPlayerControl and keeps the time labels and bars in step with playback. The
 * constructor runs initViews, which finds the views, wires every listener and leaves the controls
 * disabled; the player arrives through setMediaPlayer or the first onMediaInfo call. onMediaInfo
 * then starts or stops a 100 ms Timer whose task posts back through a Handler to
 * setCurrentTimeSeekBar. A-B repeat state lives in the inherited abRepeatControl and is changed
 * only through setRepeatMode, setRepeatStart and setEndRepeatPosition. When the host context is
 * AquaWebPlayer and not in download mode, pause, seek and resume events go to a position logger
 * and a sender; the flags pauseClicked and seeking carry state from the click and seek handlers to
 * the next PLAYING event.
 */
package kr.co.soldera.soldera.aquaplayer.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.navigation.Category;

import com.ixlefen.media.utils.PlayerSettings;
import com.ixlefen.media.utils.PlayerUtils;
import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoView;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download.LmsSender;
import kr.co.soldera.soldera.model.PlayerEventReporter;
import kr.co.soldera.soldera.util.Logger;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the library controller and also listens to CDNMediaPlayListView, so that picking a
 * playlist row comes back through onMediaItemChanged.
 */
public class PlayerController extends AquaNMediaController implements
		CDNMediaPlayListView.OnMediaItemChangeListener {
	
	/**
	 * Optional owner; when set, the close, bookmark and popup buttons call it as well as, or
	 * instead of, the AquaWebPlayer host.
	 */
	public PlayerFragment fragment;
	
	public final String tag2 = "PlayerController";
	private Context context;
	/**
	 * Set by setMediaPlayer, or by the first onMediaInfo call if still null; the click, touch and
	 * seek handlers call it directly, so they expect it to be set before any control is used.
	 */
	private MediaPlayerControl mediaPlayerControl;

	/**
	 * Set when the user pauses from the play button inside AquaWebPlayer; the next PLAYING event
	 * clears it and, with reporting on, sends the play report.
	 */
	private boolean pauseClicked = false;

	private TextView currentTimeText2;
	/**
	 * Set when a seek-bar drag ends with reporting on; the next PLAYING event clears it and sends
	 * the play-with-buffering report.
	 */
	public boolean seeking = false;
	boolean isInitialized = false;
	private TextView totalTimeText2;
	private SeekBar seekBar2;
	/**
	 * Mirrors seekBar2 on the same 0 to 1000 scale; it has no change listener, so it only displays
	 * progress.
	 */
	private SeekBar lockUiSeekBar;
	private TextView playButton;
	private TextView forwardButton2;
	private TextView backwardButton2;

	private TextView openMenuButton;
	private TextView playbackRateText2;
	private View playbackRatePlusButton;
	private View playbackRateMinusButton;
	private View prevFileButton;
	private View nextFileButton;
	private View repeatLayout;
	private Button repeatStartButton;
	private Button repeatEndButton;
	private View abRepeatMenu;
	private View audioDelayMenu;
	private View decoderMenu;
	private TextView decoderTypeText;
	/**
	 * Audio delay in seconds, re-read from the video view each time the audio delay dialog opens
	 * and after each step.
	 */
	double audioDelayTime ;
	/**
	 * Read from the video view when the decoder dialog opens, then flipped and applied by its
	 * change button.
	 */
	boolean hardwareDecodingEnabled = true;
	private View gestureCustomMenu;
	private CheckBox gestureCustomCheckBox;
	private View menuLayout;
	private View closeButton2;
	private TextView lockUiButton2;
	private TextView mediaListRepeatButton2;
	private TextView toggleScreenButton;
	private View playListButton;
	private View bookmarkButton;
	private View popupButton2;
	private View screenRotationButton2;
	private View lockUiLayout;
	private View unlockUiLayout;
	private View unlockButton;
	private View topBarLayout2;
	private View menuCloseButton;
	private CheckBox abRepeatCheckBox;
	private CDNMediaPlayListView playListView2;
	private AquaNVideoView videoView2;
	private Handler handler;

	/**
	 * Non-null only between startProgressTimer and stopProgressTimer; the BUFFERING_END case uses
	 * null here to tell that the timer is stopped.
	 */
	private Timer progressTimer2;
	private ProgressTimerTask progressTask;
	/**
	 * Seek steps in milliseconds; initViews replaces both 10 s defaults with the PlayerSettings
	 * values.
	 */
	private double seekBackwardMs = 10 * 1000;
	private double seekForwardMs = 10 * 1000;
	/**
	 * Dragging the seek bar to its maximum seeks to duration minus this offset rather than to the
	 * very end.
	 */
	private final double seekEndOffsetMs = 5 * 1000;
	private int controllerMode = -1;

	/**
	 * Fetched from an AquaWebPlayer host in the constructor and in refreshReporters; they stay
	 * null for any other host, and each report call first checks for that host type.
	 */
	private PlayerEventReporter playbackReporter;
	private LmsSender statsReporter;
	/**
	 * True in the host's download mode; when true no logger or sender call is made.
	 */
	boolean reportingDisabled;

	/**
	 * Runs on the Timer's own thread, so it only posts work to the Handler, which runs it on the
	 * thread that built this controller.
	 */
	final class ProgressTimerTask extends TimerTask {

		@Override
		public final void run() {
			handler.post(new UpdateSeekBarRunnable());
		}
	}

	/**
	 * Reads the player's current position and hands it to setCurrentTimeSeekBar; it does nothing
	 * until a player is set.
	 */
	final class UpdateSeekBarRunnable implements Runnable {

		@Override
		public final void run() {
			if (mediaPlayerControl != null) {
				setCurrentTimeSeekBar(mediaPlayerControl.getCurrentPosition());
			}
		}
	}

	/**
	 * Stops any running timer first so only one ticks at a time, then refreshes immediately and
	 * every 100 ms; called on OPENED, on PLAYING and after a seek drag.
	 */
	@Override
	public void startProgressTimer() {
		stopProgressTimer();
		progressTimer2 = new Timer();
		progressTask = new ProgressTimerTask();
		progressTimer2.schedule(progressTask, 0, 100);
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so both fields are nulled here and
	 * startProgressTimer always builds new ones.
	 */
	@Override
	public void stopProgressTimer() {
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}

		if (progressTimer2 != null) {
			progressTimer2.cancel();
			progressTimer2.purge();
			progressTimer2 = null;
		}
	}

	/**
	 * initViews runs before the reporters are fetched; its closing setEnabled(false) runs with no
	 * player yet, which hides the playlist buttons.
	 */
	public PlayerController(Context context, int mode) {
		super(context, mode, -1);
		controllerMode = mode;
		this.context = context;
		initViews();

		if (this.context instanceof AquaWebPlayer) {
			playbackReporter = ((AquaWebPlayer)this.context).getLmsLogger();
			statsReporter = ((AquaWebPlayer)this.context).getLmsManager();
			reportingDisabled = ((AquaWebPlayer)this.context).isDownloadMode();
		}
	}

	/**
	 * Fires onRepeatModeRelease only when the repeat layout was not already GONE, so closing an
	 * already closed repeat does not notify again; then clears both button selections, the seek
	 * bar's secondary progress and the menu checkbox.
	 */
	private void resetRepeatUi() {
		if (repeatLayout != null) {
			if (repeatLayout.getVisibility() != GONE && repeatListener != null) {
				repeatListener.onRepeatModeRelease();
			}
			repeatLayout.setVisibility(GONE);
		}

		if (repeatStartButton != null) {
			repeatStartButton.setSelected(false);
		}
		if (repeatEndButton != null) {
			repeatEndButton.setSelected(false);
		}
		if (seekBar2 !=null) {
			seekBar2.setSecondaryProgress(0);
		}
		if (abRepeatCheckBox !=null) {
			abRepeatCheckBox.setChecked(false);
		}
	}

	/**
	 * Finds every control by id and wires it to the shared click, touch or seek listener; most
	 * lookups are null-checked because findViewById returns null for an id the inflated layout
	 * lacks.
	 */
	private void initViews() {
		// Focus lets this view receive the back key handled in onKeyDown.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		this.mediaListRepeatButton2 = (TextView)findViewById(R.id.CDN_TAG_BTN_MEDIA_LIST_REPEAT);
		// Runs right after the lookup so the repeat-list button starts unselected and gray, with
		// the inherited repeat flag off.
		setMediaListRepeat(false);

		// The settings are in seconds; a value of 10 becomes 10000 ms.
		seekForwardMs = PlayerSettings.getFastForward(getContext()) * 1000.0f;
		seekBackwardMs = PlayerSettings.getFastBackward(getContext()) * 1000.0f;

		// Built here, on the constructing thread, which is where ProgressTimerTask posts its UI
		// updates.
		handler = new Handler();
		currentTimeText2 = (TextView) findViewById(R.id.CDN_TAG_TEXT_CUR_TIME);
		totalTimeText2 = (TextView) findViewById(R.id.CDN_TAG_TEXT_TOTAL_TIME);

		seekBar2 = (SeekBar) findViewById(R.id.CDN_TAG_SEEK_BAR);
		lockUiSeekBar = (SeekBar) findViewById(R.id.CDN_TAG_LOCK_UI_SEEK_BAR);
		playButton = (TextView) findViewById(R.id.CDN_TAG_BTN_PLAY);
		forwardButton2 = (TextView) findViewById(R.id.CDN_TAG_BTN_FORWARD);
		backwardButton2 = (TextView) findViewById(R.id.CDN_TAG_BTN_BACKWARD);

		toggleScreenButton = (TextView) findViewById(R.id.CDN_TAG_BTN_TOGGLE);
		prevFileButton = (TextView) findViewById(R.id.CDN_TAG_BTN_PREV_FILE);
		nextFileButton = (TextView) findViewById(R.id.CDN_TAG_BTN_NEXT_FILE);
		bookmarkButton = (TextView) findViewById(R.id.CDN_TAG_BTN_BOOKMARK);
		popupButton2 = (TextView) findViewById(R.id.CDN_TAG_BTN_POPUP);
		
		screenRotationButton2 = findViewById(R.id.CDN_TAG_SCREEN_ROTATION);
		// A rotation setting of 0 hides the rotation button; any other value shows it.
		if(PlayerSettings.getScreenRotation(context) == 0) {
			screenRotationButton2.setVisibility(GONE);
		}else {
			screenRotationButton2.setVisibility(VISIBLE);
		}
		lockUiButton2 = (TextView) findViewById(R.id.CDN_TAG_BTN_LOCK_UI);
		playbackRatePlusButton = findViewById(R.id.CDN_TAG_BTN_PLAYBACKRATE_PLUS);
		playbackRateMinusButton = findViewById(R.id.CDN_TAG_BTN_PLAYBACKRATE_MINUS);
		playbackRateText2 = (TextView) findViewById(R.id.CDN_TAG_TEXT_PLAYBACKRATE);
		
		lockUiLayout = findViewById(R.id.CDN_TAG_LOCK_UI_LAYOUT);
		unlockUiLayout =  findViewById(R.id.CDN_TAG_UNLOCK_UI_LAYOUT);
		// The lock layout starts hidden; showLockUi and showUnlockUi swap it with the unlock
		// layout.
		if(lockUiLayout != null) {
			lockUiLayout.setVisibility(View.GONE);
		}
		unlockButton = findViewById(R.id.CDN_TAG_BTN_UNLOCK);
		
		
		topBarLayout2 = findViewById(R.id.CDN_TAG_TOP_BAR_LAYOUT);
		playListButton = findViewById(R.id.CDN_TAG_BTN_PLAY_LIST);
		
		// push the top bar down by 25dp
		if (topBarLayout2 != null) { 
			// dp 값
			int margin_dp = 25;
			// dp 값을 픽셀 값으로 변환
			int margin_px = (int) (margin_dp * getResources().getDisplayMetrics().density);

			// The cast needs the top bar's parent to be a RelativeLayout; at density 2.0 the 25 dp
			// margin is 50 px.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBarLayout2.getLayoutParams();
			params.topMargin = margin_px;
			topBarLayout2.setLayoutParams(params);

		}

		
		
		closeButton2 = (TextView) findViewById(R.id.CDN_TAG_BTN_CLOSE);
		openMenuButton = (TextView) findViewById(R.id.CDN_TAG_BTN_OPEN_MENU);

		menuLayout = findViewById(R.id.CDN_TAG_MENU_LAYOUT);
		abRepeatMenu = findViewById(R.id.CDN_TAG_BTN_MENU_AB_REPEAT);

		abRepeatCheckBox = (CheckBox) findViewById(R.id.CDN_TAG_CHECKBOX_MENU_AB_REPEAT);
		gestureCustomMenu = findViewById(R.id.CDN_TAG_BTN_MENU_GESTURE_CUSTOM);
		gestureCustomCheckBox = (CheckBox) findViewById(R.id.CDN_TAG_CHECKBOX_MENU_GESTURE_CUSTOM);
		if (gestureCustomMenu != null) {
			gestureCustomMenu.setOnClickListener(controlClickListener);
		}

		menuCloseButton = findViewById(R.id.CDN_TAG_BTN_MENU_CLOSE);

		repeatLayout = findViewById(R.id.CDN_TAG_REPEAT_LAYOUT);
		repeatStartButton = (Button) findViewById(R.id.CDN_TAG_BTN_REPEAT_START);
		repeatEndButton = (Button) findViewById(R.id.CDN_TAG_BTN_REPEAT_END);

		audioDelayMenu = findViewById(R.id.CDN_TAG_BTN_MENU_AUDIO_DELAY);
		
		if (audioDelayMenu != null ) {
			audioDelayMenu.setOnClickListener(controlClickListener);
		}
		View subtilesMenu = findViewById(R.id.CDN_TAG_BTN_MENU_SUBTITLE);
		if (subtilesMenu != null ) {
			subtilesMenu.setOnClickListener(controlClickListener);
		}
		decoderMenu = findViewById(R.id.CDN_TAG_BTN_MENU_DECORDER);
		if (decoderMenu != null ) {
			decoderMenu.setOnClickListener(controlClickListener);
		}
		
		decoderTypeText =(TextView) findViewById(R.id.CDN_TAG_BTN_MENU_DECORDER_TYPE);
		
		// One drawable serves as thumb for both bars; mutate() gives it state apart from other
		// users of the resource, and alpha 0 makes the thumb invisible.
		Drawable theDrawable = this.getResources().getDrawable(R.drawable.play_btn);
		
		if (seekBar2 != null) {
			seekBar2.setThumb(theDrawable);
			theDrawable.mutate().setAlpha(0);
		}
		
		if (lockUiSeekBar != null) {
			lockUiSeekBar.setThumb(theDrawable);
			theDrawable.mutate().setAlpha(0);
		}

		if (playButton != null) {
			playButton.setOnClickListener(controlClickListener);
		}
		
		if (lockUiButton2 != null) {
			lockUiButton2.setOnClickListener(controlClickListener);
		}
		if(menuCloseButton != null) {
			menuCloseButton.setOnClickListener(controlClickListener);
		}
		
		if(openMenuButton != null) {
			openMenuButton.setOnClickListener(controlClickListener);
		}


		if(closeButton2 != null) {
			closeButton2.setOnClickListener(controlClickListener);
		}
		// Starts with the menu panel hidden.
		resetPanels(null);

		if (forwardButton2 != null) {
			forwardButton2.setOnClickListener(controlClickListener);
		}

		if (backwardButton2 != null) {
			backwardButton2.setOnClickListener(controlClickListener);
		}

		if (playbackRateText2 != null) {
			playbackRateText2.setOnClickListener(controlClickListener);
		}
		
		if (screenRotationButton2 != null) {
			screenRotationButton2.setOnClickListener(controlClickListener);
		}

		if (toggleScreenButton != null) {
			toggleScreenButton.setOnClickListener(controlClickListener);
		}

		if (prevFileButton != null) {
			prevFileButton.setOnClickListener(controlClickListener);
		}

		if (nextFileButton != null) {
			nextFileButton.setOnClickListener(controlClickListener);
		}

		if (unlockButton != null) {
			unlockButton.setOnClickListener(controlClickListener);
		}
		
		

		if (seekBar2 != null) {
			// Progress is on a 0 to 1000 scale, so 30 s of a 120 s clip is 250.
			seekBar2.setMax(1000);
			seekBar2.setOnSeekBarChangeListener(seekBarChangeListener);
		}

		if (lockUiSeekBar != null) {
			lockUiSeekBar.setMax(1000);
		}

		// The rate buttons use a touch listener, so a step runs on every MotionEvent delivered to
		// them, not only on a finished tap.
		if (playbackRatePlusButton != null) {
			playbackRatePlusButton.setOnTouchListener(playbackRateTouchListener);
		}

		if (playbackRateMinusButton != null) {
			playbackRateMinusButton.setOnTouchListener(playbackRateTouchListener);
		}

		if (abRepeatMenu != null) {
			abRepeatMenu.setOnClickListener(controlClickListener);
		}

		if (repeatStartButton != null) {
			repeatStartButton.setOnClickListener(controlClickListener);
		}

		if (repeatEndButton != null) {
			repeatEndButton.setOnClickListener(controlClickListener);
		}

		if (playListButton != null) {
			playListButton.setOnClickListener(controlClickListener);
		}

		if (bookmarkButton != null) {
			bookmarkButton.setOnClickListener(controlClickListener);
		}

		if (popupButton2 != null) {
			popupButton2.setOnClickListener(controlClickListener);
		}
		
		if (mediaListRepeatButton2 != null) {
			mediaListRepeatButton2.setOnClickListener(controlClickListener);
		}

		playListView2 = (CDNMediaPlayListView) findViewById(R.id.CDN_TAG_MEDIA_PLAYER_PLAY_LIST);
		
		Log.i(tag2, "mMediaPlayListView : " + playListView2);
		// Registers this class so a playlist pick reaches onMediaItemChanged; the list also gets
		// the same 25 dp top margin as the top bar, with the same RelativeLayout cast.
		if (playListView2 != null) {
			playListView2.setOnMediaItemChangeListener(this);
			// push the play list down by 25dp
			// dp 값
			int margin_dp = 25;
			// dp 값을 픽셀 값으로 변환
			int margin_px = (int) (margin_dp * getResources().getDisplayMetrics().density);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playListView2.getLayoutParams();
			params.topMargin = margin_px;
			playListView2.setLayoutParams(params);
		}
		
		// set default playlist contorll visible state
		if (prevFileButton != null) {
			// Playlist controls start hidden; setEnabled shows them only once the player has a
			// non-empty playlist.
			prevFileButton.setVisibility(GONE);
		}
		
		if (nextFileButton != null) {
			nextFileButton.setVisibility(GONE);
		}
		
		if (playListButton != null) {
			playListButton.setVisibility(GONE);
		}
		
		if (mediaListRepeatButton2 != null) {
			mediaListRepeatButton2.setVisibility(GONE);
		}

		// default user event block
		setEnabled(false);
	}

	/**
	 * Returns early with no player or zero duration, which also keeps the division below from
	 * dividing by zero; 45000 ms of a 90000 ms clip on a max of 1000 gives progress 500.
	 */
	public void setCurrentTimeSeekBar(double curTime) {
		if (mediaPlayerControl == null) {
			return;
		}
		if (mediaPlayerControl.getDuration() == 0) {
			return;
		}
		if (currentTimeText2 != null) {
			currentTimeText2.setText(formatTime(curTime));
		}

		if (seekBar2 != null) {
			int progress = (int) ((float) curTime
					/ (float) mediaPlayerControl.getDuration() * seekBar2
					.getMax());
			seekBar2.setProgress(progress);
		}

		if (lockUiSeekBar != null) {
			lockUiSeekBar.setProgress((int) ((float) curTime
					/ (float) mediaPlayerControl.getDuration() * lockUiSeekBar
					.getMax()));
		}

	}

	/**
	 * Shows the repeat bar, tells the listener that repeat mode began, labels both buttons with
	 * the stored A and B positions, fills the secondary progress to the maximum and checks the
	 * menu box.
	 */
	private void showRepeatViews() {
		if (repeatLayout != null) {
			repeatLayout.setVisibility(VISIBLE);
		}

		if (repeatListener != null) {
			repeatListener.onRepeatModeInit();
		}

		String startText = formatTime(abRepeatControl.getABRepeatStartPosition());
		String endText = formatTime(abRepeatControl.getABRepeatEndPosition());
		if (repeatStartButton != null) {
			repeatStartButton.setText(startText);
		}
		if (repeatEndButton != null) {
			repeatEndButton.setText(endText);
		}
		if (seekBar2 !=null) {
			seekBar2.setSecondaryProgress(seekBar2.getMax());
		}
		if (abRepeatCheckBox !=null) {
			abRepeatCheckBox.setChecked(true);
		}

	}

	/**
	 * Stores point A on the inherited abRepeatControl, then notifies the listener.
	 */
	private void setRepeatStart(int time) {
		abRepeatControl.setABRepeatStartPosition(time);

		// Callback RepeatStart position
		if (repeatListener != null) {
			repeatListener.onSetRepeatStart();
		}

	}

	/**
	 * Without a player nothing is stored; otherwise B is saved and drawn as secondary progress, so
	 * B at 60000 ms of 240000 ms marks 250 of 1000.
	 */
	private void setEndRepeatPosition(int time) {
		if(mediaPlayerControl == null) {
			return;
		}
		
		abRepeatControl.setABRepeatEndPostion((double) time);
		if (seekBar2 !=null) {
			seekBar2.setSecondaryProgress(
					(int) (((double) time / (double) mediaPlayerControl.getDuration()) 
							* seekBar2.getMax()));
		}
		
		// Callback RepeatEnd position
		if (repeatListener != null) {
			repeatListener.onSetRepeatEnd();
		}

	}

	private void setTotalTime(double totalTime) {
		if (totalTimeText2 != null) {
			totalTimeText2.setText(formatTime(totalTime));
		}
	}

	/**
	 * Ignores its argument and only hides the menu panel.
	 */
	private void resetPanels(String panelId) {
		if (menuLayout != null) {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the hour field below one hour: 65000 ms gives "01:05", while 3725000 ms is 3725 s,
	 * hour 1, minute 2, second 5, giving "01:02:05".
	 */
	private String formatTime(double milliseconds) {
		StringBuilder stringBuilder;
		
		double second = milliseconds / 1000;
		double minute = (second / 60) % 60;
		double hour = second / (60 * 60);
		second = second % 60;

		int hourValue = (int) hour;
		if (hourValue > 0) {
			stringBuilder = new StringBuilder(String.format("%02d:%02d:%02d", hourValue,
					(int) minute, (int) second));
		} else {
			stringBuilder = new StringBuilder(String.format("%02d:%02d", (int) minute,
					(int) second));
		}

		return stringBuilder.toString();
	}

	/**
	 * Shows the normal controls and hides the lock layout; the unlock button calls this and then
	 * show().
	 */
	@Override
	public void showUnlockUi() {
		if (unlockUiLayout != null) {
			unlockUiLayout.setVisibility(View.VISIBLE);
		}
		
		if (lockUiLayout != null) {
			lockUiLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the current position before choosing a case and, after any case, calls
	 * updateHideUITime so the overlay's auto-hide countdown restarts.
	 */
	View.OnClickListener controlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Logger.logInfo("click_control  OnClickListener => " + view.getId() + "  " + view.toString());
			double currentTime = mediaPlayerControl.getCurrentPosition();
			switch (view.getId()) {
			case R.id.CDN_TAG_BTN_UNLOCK:
				showUnlockUi();        
				show();
				break;
				
			case R.id.CDN_TAG_BTN_LOCK_UI:
				showLockUi();
				break;
				

			// Moves between the portrait and landscape families using the sensor variants, so
			// either side of the new orientation is allowed; other orientation values do nothing,
			// and the cast needs an Activity context.
			case R.id.CDN_TAG_SCREEN_ROTATION:
				int orient = PlayerUtils.getScreenOrientation(context);
		        switch(orient) {
		            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:			// 가로상태
		                ((Activity) context).setRequestedOrientation(
		                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		                break;
		            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:			// 세로상태
		                ((Activity) context).setRequestedOrientation(
		                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		                break;
		            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
		            	((Activity) context).setRequestedOrientation(
		                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            	       break;
		            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		            	((Activity) context).setRequestedOrientation(
		                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		            	break;
		            default:
		            	break;
		        }
				break;
				
			case R.id.CDN_TAG_BTN_TOGGLE:
				if (videoView2 != null) {
					videoView2.toggleScreen();
				}
				break;
				
			case R.id.CDN_TAG_BTN_PREV_FILE:
				mediaPlayerControl.playPrevFile();
				break;
				
			case R.id.CDN_TAG_BTN_NEXT_FILE:
				mediaPlayerControl.playNextFile();
				break;

			// Pausing inside AquaWebPlayer always sets pauseClicked; with reporting on it also
			// logs the position in whole seconds, so 12345 ms becomes 12, and sends the paused
			// report before the player pauses.
			case R.id.CDN_TAG_BTN_PLAY:
				if (mediaPlayerControl.isPlaying()) {
					if(context instanceof AquaWebPlayer) {
						pauseClicked = true;
						if (!reportingDisabled) {
							playbackReporter.updatePosition((long)(videoView2.getCurrentPosition() / 1000.0));
							statsReporter.sendRumData(playbackReporter.getUrl(), playbackReporter.toPausedJson());
						}
					}
					mediaPlayerControl.pause();
				} else {
					mediaPlayerControl.start();
				}

				break;

			// Seeks only if the target stays before the end: at 85 s of a 90 s clip with a 10 s
			// step nothing happens.
			case R.id.CDN_TAG_BTN_FORWARD:

				if ((currentTime + seekForwardMs) < mediaPlayerControl.getDuration()) {
					mediaPlayerControl.seekTo(mediaPlayerControl.getCurrentPosition()
							+ seekForwardMs, 0.0, 0.0);
				}
				break;

			// Clamps to the start: at 4 s with a 10 s step the player seeks to 0.
			case R.id.CDN_TAG_BTN_BACKWARD:

				if ((currentTime - seekBackwardMs) > 0) {
					mediaPlayerControl.seekTo(mediaPlayerControl.getCurrentPosition()
							- seekBackwardMs, 0.0, 0.0);
				} else {
					mediaPlayerControl.seekTo(0.0, 0.0, 0.0);
				}

				break;

			// Tapping the rate label resets playback to 1.0x.
			case R.id.CDN_TAG_TEXT_PLAYBACKRATE:
				mediaPlayerControl.setPlaybackRate(1.0);
				if (playbackRateText2 != null) {
					playbackRateText2.setText(String.format("%.1fx", 1.0));
				}
				break;

			// Both close buttons hide the unlock layout and then tell the AquaWebPlayer host and
			// the owning fragment, whichever exist.
			case R.id.CDN_TAG_BTN_CLOSE:
			case R.id.CDN_TAG_BTN_MENU_CLOSE:
				if (unlockUiLayout != null) {
					unlockUiLayout.setVisibility(View.GONE);
				}
				if (context instanceof AquaWebPlayer){
					((AquaWebPlayer)context).onClose();
				}

				if (fragment != null) {
					fragment.cancel();
				}

				break;

			case R.id.CDN_TAG_BTN_OPEN_MENU:

				if (menuLayout != null) {
					if (menuLayout.getVisibility() == View.GONE) {
						menuLayout.setVisibility(View.VISIBLE);
					} else {
						menuLayout.setVisibility(View.GONE);
					}
				}

				break;
			// Toggles A-B repeat from the mode stored in abRepeatControl.
			case R.id.CDN_TAG_BTN_MENU_AB_REPEAT:

				if (abRepeatControl.isABRepeatMode()) {
					setRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);
				} else {
					setRepeatMode(AquaNVideoView.REPEAT_MODE_OPEN);
				}

				break;
			// First press takes the current position as A and selects the button; a second press
			// deselects it and resets A to 0, shown as "00:00".
			case R.id.CDN_TAG_BTN_REPEAT_START: {
				int startTime = 0;
				if (!view.isSelected()) {
					view.setSelected(true);
					startTime = (int) mediaPlayerControl.getCurrentPosition();
				} else {
					view.setSelected(false);
				}
				Button btn = (Button) view;
				btn.setText(formatTime(startTime));

				setRepeatStart(startTime);
				break;
			}

			// First press takes the current position as B; a second press deselects the button and
			// sets B back to the full duration.
			case R.id.CDN_TAG_BTN_REPEAT_END:
				int endTime = (int) mediaPlayerControl.getCurrentPosition();
				if (!view.isSelected()) {
					view.setSelected(true);
				} else {
					view.setSelected(false);
					endTime = (int) mediaPlayerControl.getDuration();
				}

				Button btn = (Button) view;
				btn.setText(formatTime(endTime));
				setEndRepeatPosition(endTime);
				break;
				
			case R.id.CDN_TAG_BTN_MENU_AUDIO_DELAY:
				
				showAudioDelayDialog();
				
				break;
				
			case R.id.CDN_TAG_BTN_MENU_DECORDER:
				
				showDecoderDialog();
				
				break;
			
			case R.id.CDN_TAG_BTN_MENU_SUBTITLE:
				if (context instanceof AquaWebPlayer){
					((AquaWebPlayer) context).showSubtitleDialog();
				}
				break;
				
			// The row toggles its checkbox itself, then passes the new checked state to the host's
			// setSubtitleSeeking.
			case R.id.CDN_TAG_BTN_MENU_GESTURE_CUSTOM:
				if(gestureCustomCheckBox.isChecked()) {
					gestureCustomCheckBox.setChecked(false);
				}
				else {
					gestureCustomCheckBox.setChecked(true);
				}
				
				if (context instanceof AquaWebPlayer){
					((AquaWebPlayer) context).setSubtitleSeeking(gestureCustomCheckBox.isChecked());
				}
				break;
			// The list is reloaded from the player each time it is opened, so it reflects the
			// player's current playlist.
			case R.id.CDN_TAG_BTN_PLAY_LIST:

				if (playListView2 != null) {
					if (playListView2.getVisibility() == View.GONE) {
						playListView2.setVisibility(View.VISIBLE);
						playListView2.setMediaPlayerPlayList(mediaPlayerControl.getMediaPlayerPlayList());
						Logger.logInfo("click_control  11111111111");
					} 
					else {
						playListView2.setVisibility(View.GONE);
						Logger.logInfo("click_control  22222222222");
					}
				}

				break;

			// Host and fragment are checked separately, so both may open their bookmark dialog.
			case R.id.CDN_TAG_BTN_BOOKMARK:
				if (context instanceof AquaWebPlayer) {
					((AquaWebPlayer)context).showBookmarkDialog();
					((AquaWebPlayer)context).reshowBookmarkDialog();
				}
				if (fragment != null) {
					fragment.showBookmarkDialog();
					fragment.initBookmarkDialog();
				}
				break;

			case R.id.CDN_TAG_BTN_POPUP:
				if (context instanceof AquaWebPlayer) {
					((AquaWebPlayer)context).showPopupPlayer();
				}
				if(fragment != null) {
					fragment.openPopupPlayer();
				}
				break;

			// The button's selected state is the stored toggle: setMediaListRepeat flips it and
			// its color, then the new state goes to the player.
			case R.id.CDN_TAG_BTN_MEDIA_LIST_REPEAT:

				
				if (mediaListRepeatButton2.isSelected()) {
					setMediaListRepeat(false);
				}
				else {
					setMediaListRepeat(true);
				}
				
				mediaPlayerControl.setMediaListRepeat(mediaListRepeatButton2.isSelected());
				
				
				break;

			default:
				break;
			}
			mediaPlayerControl.updateHideUITime();
		}
	};

	/**
	 * Changes the rate in tenths: the rate plus 0.1 is scaled by 10 and rounded, and applied only
	 * up to 20 tenths, so 1.9x becomes 2.0x while 2.0x gives 21 and is left unchanged. Returning
	 * false leaves the touch event for other handling.
	 */
	private OnTouchListener playbackRateTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Logger.logInfo("onTouch => " + v.getId() + "  " + v.toString());
			switch (v.getId()) {
			case R.id.CDN_TAG_BTN_PLAYBACKRATE_PLUS:
				double iPlaybackRate = Math.round((mediaPlayerControl.getPlaybackRate() + 0.1f) * 10);
				if ((int)iPlaybackRate <= (int) (2.0 * 10)) {
					double dPlaybackRate = iPlaybackRate / 10;
					mediaPlayerControl.setPlaybackRate(dPlaybackRate);

					if (playbackRateText2 != null) {
						playbackRateText2.setText(String.format("%.1fx",
								dPlaybackRate));
					}
				}
				mediaPlayerControl.updateHideUITime();
				break;

			case R.id.CDN_TAG_BTN_PLAYBACKRATE_MINUS:
				// Goes down one tenth. The rounded tenths value must stay at 5 or more, so 0.5x
				// is the lowest rate. For example, 1.0 becomes 9.0 and is applied as 0.9x.
				double iPlaybackRate2 = Math.round((mediaPlayerControl.getPlaybackRate() - 0.1f) * 10);
				if ((int)iPlaybackRate2 >= 5) {
					double dPlaybackRate2 = iPlaybackRate2 / 10;
					mediaPlayerControl.setPlaybackRate(dPlaybackRate2);

					if (playbackRateText2 != null) {
						playbackRateText2.setText(String.format("%.1fx",
								dPlaybackRate2));
					}
				}
				mediaPlayerControl.updateHideUITime();
			default:
				break;
			}

			return false;
		}
	};

	/**
	 * A drag pauses playback and stops the timer so the timer does not move the thumb, and the
	 * release seeks, resumes and restarts the timer.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Whether playback was running when the drag began, so the release resumes only in that
		// case.
		boolean wasPlaying = false;

		// With reporting on, it marks seeking and saves the pre-seek position before the seek; the
		// seeking report carries the target in whole seconds. Controls end disabled here, and the
		// next PLAYING event enables them again.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (context instanceof AquaWebPlayer && !reportingDisabled){
				seeking = true;
				Logger.logInfo("onStopTrackingTouch=isSeeking true");
				playbackReporter.setPrevPositionTime((long)(mediaPlayerControl.getCurrentPosition() / 1000.0));
			}

			// A drag to the maximum seeks to duration minus seekEndOffsetMs: a 600000 ms clip
			// seeks to 595000 and reports 595 s.
			if (seekBar.getMax() == seekBar.getProgress()) {
				if (context instanceof AquaWebPlayer && !reportingDisabled) {
					playbackReporter.markBufferingStart((long)((mediaPlayerControl.getDuration() - seekEndOffsetMs) / 1000.0));
					statsReporter.sendRumData(playbackReporter.getUrl(), playbackReporter.toSeekingJson());
				}
				mediaPlayerControl.seekTo(mediaPlayerControl.getDuration()
						- seekEndOffsetMs);
			} else {
				// Maps progress to time: progress 250 of 1000 on a 600000 ms clip seeks to 150000
				// ms, reported as 150 s.
				double seekTime = ((double) mediaPlayerControl.getDuration()
						* (double) seekBar.getProgress() / (double) seekBar.getMax());
				if (context instanceof AquaWebPlayer && !reportingDisabled) {
					playbackReporter.markBufferingStart((long)(seekTime / 1000.0));
					statsReporter.sendRumData(playbackReporter.getUrl(), playbackReporter.toSeekingJson());
				}
				mediaPlayerControl.seekTo(seekTime);
			}

			if (wasPlaying) {
				mediaPlayerControl.start();
			}

			startProgressTimer();

			wasPlaying = false;

			setEnabled(false);
		}

		// Pausing and stopping the timer here keeps the timer from moving the thumb during the
		// drag; setEnabled(true) keeps the bar usable meanwhile.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			wasPlaying = mediaPlayerControl.isPlaying();
			if (wasPlaying) {
				mediaPlayerControl.pause();
			}
			setEnabled(true);
			// Timer 정지
			stopProgressTimer();
		}

		// Runs for both user drags and timer updates and relabels the current time from the
		// progress: 500 of 1000 on a 90000 ms clip gives "00:45".
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			seekBar.setProgress(progress);

			currentTimeText2.setText(formatTime((double) mediaPlayerControl
					.getDuration() * (double) progress / (double) seekBar.getMax()));
		}
	};

	/**
	 * setRepeatMode(REPEAT_MODE_OPEN) runs first to show the views and set looping, then the start and end given
	 * here replace the stored positions. The repeat buttons are used without a null check.
	 */
	public void setRepeatRange(double repeatStart, double repeatEnd) {
		setRepeatMode(AquaNVideoView.REPEAT_MODE_OPEN);

		// Selecting both buttons means a later press of either takes the clearing path in the
		// click handler.
		repeatStartButton.setSelected(true);
		repeatStartButton.setText(formatTime((int) repeatStart));
		setRepeatStart((int) repeatStart);

		repeatEndButton.setSelected(true);
		repeatEndButton.setText(formatTime((int) repeatEnd));
		setEndRepeatPosition((int) repeatEnd);
	}
	
	
	/**
	 * Only the menu panel counts as a popup here; the playlist view is left as it is.
	 */
	@Override
	public void hidePopups() {
		if (menuLayout != null) {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports false when the layout has no lock UI.
	 */
	@Override
	public boolean isLockUiShown() {
		if (lockUiLayout == null)
			return false;

		return lockUiLayout.getVisibility() == VISIBLE;
	}
	
	@Override
	public boolean isPopupShowing() {
		return menuLayout != null && menuLayout.getVisibility() == VISIBLE;
	}

	/**
	 * Repeat is closed first, which also turns looping off; with no player the item is not played,
	 * though repeat is still closed.
	 */
	@Override
	public void onMediaItemChanged(Category mediaPlayCategoryItem) {
		setRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);

		if (mediaPlayerControl != null) {
			mediaPlayerControl.playMediaPlayItem(mediaPlayCategoryItem);
		}
	}
	
	/**
	 * Re-reads the logger, sender and download flag from the host, so later reports use whatever
	 * the host returns at this moment.
	 */
	public void refreshReporters(){
		if (this.context instanceof AquaWebPlayer) {
			playbackReporter = ((AquaWebPlayer)this.context).getLmsLogger();
			statsReporter = ((AquaWebPlayer)this.context).getLmsManager();
			reportingDisabled = ((AquaWebPlayer)this.context).isDownloadMode();
		}
	}

	/**
	 * Hides the normal controls and shows the lock layout.
	 */
	@Override
	public void showLockUi() {
		if (unlockUiLayout != null) {
			unlockUiLayout.setVisibility(View.GONE);
		}
		
		if (lockUiLayout != null) {
			lockUiLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * OPENED and PLAYING start the timer and enable the controls, CLOSED and STOPPED stop and
	 * disable them, and all but CLOSED set the play button's label.
	 */
	@Override
	public void onMediaInfo(MediaPlayerControl mediaPlayer, int what, int extra) {
		if (mediaPlayerControl == null) {
			mediaPlayerControl = mediaPlayer;
		}
		switch (what) {
		case AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED:
			// media opened
			startProgressTimer();
			setEnabled(true);
			setTotalTime(mediaPlayerControl.getDuration());

			if (playButton != null) {
				playButton.setEnabled(true);
				playButton.setText(getResources().getString(R.string.BTN_PAUSE));
			}
			break;

		case AquaNVideoView.MEDIA_INFO_OPENSTATE_CLOSED:
			stopProgressTimer();
			setEnabled(false);
			Log.i("MediaController", "MEDIA_INFO_OPENSTATE_CLOSED");
			break;

		case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PLAYING:
		{
			Log.i("MediaController", "MEDIA_INFO_PLAYSTATE_PLAYING");
			startProgressTimer();

			if (playButton != null) {
				playButton.setEnabled(true);
				playButton.setText(getResources().getString(R.string.BTN_PAUSE));
			}

			setEnabled(true);
			if (context instanceof AquaWebPlayer) {
				Log.i("MediaController", "isPauseBtnClick=" + pauseClicked);
				Log.i("MediaController", "isSeeking=" + seeking);
				if (!reportingDisabled) {
					// After a button pause the resume is reported as play; after a drag it is
					// reported as play-with-buffering; both can be sent in one event.
					if (pauseClicked) {
						this.pauseClicked = false;
						playbackReporter.updatePositionOnly((long)(videoView2.getCurrentPosition() / 1000.0));
						statsReporter.sendRumData(playbackReporter.getUrl(), playbackReporter.toPlayJson());
					}
					if (this.seeking) {
						this.seeking = false;
						playbackReporter.updateBufferingPosition((long) (videoView2.getCurrentPosition() / 1000.0));
						statsReporter.sendRumData(playbackReporter.getUrl(), playbackReporter.toPlayWithBufferingJson());
					}
				}
			}
		}
		break;

		case AquaNVideoView.MEDIA_INFO_PLAYSTATE_STOPPED:
			stopProgressTimer();
			setEnabled(false);
			Log.i("MediaController", "MEDIA_INFO_PLAYSTATE_STOPPED");
			// falls through to show the play button
		case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PAUSED:

			if (playButton != null) {
				playButton.setEnabled(true);
				playButton.setText(getResources().getString(R.string.BTN_PLAY));
			}
			break;

		case AquaNVideoView.MEDIA_INFO_BUFFERING_END:
			// refresh the current time only while the progress timer is stopped
			if (progressTimer2 == null) {
				if (currentTimeText2 == null)
					break;
				currentTimeText2.setText(formatTime(mediaPlayerControl
						.getCurrentPosition()));
			}
			break;
		// Gives the logger the new rate in "%.1fx" form, so 1.5 becomes "1.5x", and shows the same
		// text on the rate label.
		case AquaNVideoView.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
			// playback rate changed
			if (context instanceof AquaWebPlayer && !reportingDisabled) {
				playbackReporter.setPbRate(String.format("%.1fx", mediaPlayerControl.getPlaybackRate()));
			}
			playbackRateText2.setText(String.format("%.1fx", mediaPlayerControl.getPlaybackRate()));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Maps each known scaling mode to its button label; any other mode leaves the label unchanged.
	 */
	@Override
	public void setToggleMode(int scalingMode) {
		if (scalingMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FIT){
			Log.i("PlayerController", "VIDEO_SCALING_MODE_SCALE_TO_FIT");
			toggleScreenButton.setText(getResources().getString(R.string.BTN_TOGGLE2));
		}else if (scalingMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING){
			Log.i("PlayerController", "VIDEO_SCALING_MODE_SCALE_TO_HIGHT_FILL");
			toggleScreenButton.setText(getResources().getString(R.string.BTN_TOGGLE1));
		}else if(scalingMode == AquaNVideoView.VIDEO_SCALING_MODE_SCALE_TO_FILL){
			Log.i("PlayerController", "VIDEO_SCALING_MODE_SCALE_TO_WIDTH_FILL");
			toggleScreenButton.setText(getResources().getString(R.string.BTN_TOGGLE3));
		}
	}
	
	/**
	 * Shows "HW" or "SW" in the menu row for the decoder now in use.
	 */
	@Override
	public void onVideoDecoderChanged(AquaNVideoView view, boolean bHardwardDecoding) {
		Log.i("PlayerController", "onVideoDecoderChanged="+bHardwardDecoding);
		if (decoderTypeText != null) {
			if(bHardwardDecoding) {
				decoderTypeText.setText("HW");
			}else {
				decoderTypeText.setText("SW");
			}
		}
	}
	
	/**
	 * Casts the context to AquaWebPlayer, so it needs that host; each step is applied to the video
	 * view and then read back, so the label shows the value the view kept.
	 */
	void showAudioDelayDialog()
	{
		final Dialog d = new Dialog(context);
		d.setCancelable(true);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		View vv = LayoutInflater.from(context).inflate(
				R.layout.audio_delay_dialog, null);
		
		
		 audioDelayTime  	= ((AquaWebPlayer) context).getVideoView().getAudioDelayTime();
		
		final TextView delayText= vv.findViewById(R.id.audio_current_delay);
		delayText.setText(String.format("%.1f s", audioDelayTime));

		Button clickBtn_minus = vv.findViewById(R.id.audio_minus);
		clickBtn_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The compound assignment changes the field before formatting; Locale.US keeps a
				// '.' for parseDouble and rounds to one decimal, so 0.1 plus 0.1 plus 0.1 becomes
				// 0.3 and not 0.30000000000000004.
				audioDelayTime = Double.parseDouble(String.format(Locale.US, "%.1f",audioDelayTime -= 0.1));
				((AquaWebPlayer) context).getVideoView().setAudioDelayTime(audioDelayTime);
				audioDelayTime  	= ((AquaWebPlayer) context).getVideoView().getAudioDelayTime();
				delayText.setText(String.format("%.1f s",audioDelayTime));
			}

		});
		
		Button clickBtn_plus = vv.findViewById(R.id.audio_mplus);
		clickBtn_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				audioDelayTime = Double.parseDouble(String.format(Locale.US, "%.1f",audioDelayTime += 0.1));
				((AquaWebPlayer) context).getVideoView().setAudioDelayTime(audioDelayTime);
				audioDelayTime  	= ((AquaWebPlayer) context).getVideoView().getAudioDelayTime();
				delayText.setText(String.format("%.1f s",audioDelayTime));
				
			}

		});
		
		Button dlg_close = vv.findViewById(R.id.dlg_close);
		dlg_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}

		});

		d.setContentView(vv);
		d.show();
		
	}
	
	/**
	 * Shows the current decoder as "HW" or "SW"; the change button flips it, applies it to the
	 * video view and closes the dialog, and the context must be AquaWebPlayer.
	 */
	void showDecoderDialog()
	{
		final Dialog d = new Dialog(context);
		d.setCancelable(true);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		View vv = LayoutInflater.from(context).inflate(
				R.layout.deocorder_change_dialog, null);
		
		hardwareDecodingEnabled = ((AquaWebPlayer) context).getVideoView().isHardwareVideoDecodingEnabled();
		final TextView hwTypeText= vv.findViewById(R.id.video_current_decorder);
		
		if(hardwareDecodingEnabled) {
			hwTypeText.setText("HW");
		}else {
			hwTypeText.setText("SW");
		}
		
		
		Button clickBtn_plus = vv.findViewById(R.id.decorder_changer);
		clickBtn_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hardwareDecodingEnabled =!hardwareDecodingEnabled;
				((AquaWebPlayer) context).getVideoView().setHardwareVideoDecodingEnabled(hardwareDecodingEnabled);

				d.cancel();
			}

		});
		
		Button dlg_close = vv.findViewById(R.id.dlg_close1);
		dlg_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}

		});

		d.setContentView(vv);
		d.show();
		
	}
	
	/**
	 * Null until a player is attached.
	 */
	protected MediaPlayerControl getCDNMediaPlayerControl() {
		return mediaPlayerControl;
	}

	/**
	 * While the overlay is not visible every touch is intercepted, so its buttons get none; while
	 * visible, touches pass to the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return (this.getVisibility() != VISIBLE);
	}

	/**
	 * Back closes the playlist first, otherwise the menu, one per press; only when neither is open
	 * does the key go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ((playListView2 != null)
					&& (playListView2.getVisibility() == View.VISIBLE)) {
				playListView2.setVisibility(View.GONE);
				return true;
			} else if ((menuLayout != null)
					&& (menuLayout.getVisibility() == View.VISIBLE)) {
				menuLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Playlist buttons are shown only when the player has a non-empty playlist, and are hidden
	 * otherwise; the rest get the enabled state directly. The play button is left to onMediaInfo.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (mediaPlayerControl != null && mediaPlayerControl.getMediaPlayerPlayList() != null
				&& mediaPlayerControl.getMediaPlayerPlayList().size() > 0) {
			if (prevFileButton != null) {
				prevFileButton.setVisibility(VISIBLE);
			}
			
			if (nextFileButton != null) {
				nextFileButton.setVisibility(VISIBLE);
			}
			
			if (playListButton != null) {
				playListButton.setVisibility(VISIBLE);
			}
			
			if (mediaListRepeatButton2 != null) {
				mediaListRepeatButton2.setVisibility(VISIBLE);
			}

			if (prevFileButton != null) {
				prevFileButton.setEnabled(enabled);
			}

			if (nextFileButton != null) {
				nextFileButton.setEnabled(enabled);
			}

			if (playListButton != null) {
				playListButton.setEnabled(enabled);
			}
			if (mediaListRepeatButton2 != null) {
				mediaListRepeatButton2.setEnabled(enabled);
			}
		}
		else {
			Log.i(tag2, "setEnabled :======================= ");
			// set default playlist contorll visible state
			if (prevFileButton != null) {
				prevFileButton.setVisibility(GONE);
			}
			
			if (nextFileButton != null) {
				nextFileButton.setVisibility(GONE);
			}
			
			if (playListButton != null) {
				playListButton.setVisibility(GONE);
			}
			
			if (mediaListRepeatButton2 != null) {
				mediaListRepeatButton2.setVisibility(GONE);
			}

			if (prevFileButton != null) {
				prevFileButton.setEnabled(enabled);
			}

			if (nextFileButton != null) {
				nextFileButton.setEnabled(enabled);
			}

			if (playListButton != null) {
				playListButton.setEnabled(enabled);
			}
			if (mediaListRepeatButton2 != null) {
				mediaListRepeatButton2.setEnabled(enabled);
			}
		}
		
		if (backwardButton2 != null) {
			backwardButton2.setEnabled(enabled);
		}

		if (forwardButton2 != null) {
			forwardButton2.setEnabled(enabled);
		}

		if (abRepeatMenu != null) {
			abRepeatMenu.setEnabled(enabled);
		}
		
		if (screenRotationButton2 != null) {
			screenRotationButton2.setEnabled(enabled);
		}
		

		if (seekBar2 != null) {
			seekBar2.setEnabled(enabled);
		}

		if (topBarLayout2 != null) {
			topBarLayout2.setEnabled(enabled);
		}

		if (closeButton2 != null) {
			closeButton2.setEnabled(enabled);
		}


		if (playbackRatePlusButton != null) {
			playbackRatePlusButton.setEnabled(enabled);
		}

		if (playbackRateMinusButton != null) {
			playbackRateMinusButton.setEnabled(enabled);
		}

		Log.i(tag2, "setEnabled : " + enabled);
	}


	/**
	 * The superclass is told even when the button is missing; a selected button uses the menu text
	 * color, otherwise dark gray.
	 */
	@Override
	public void setMediaListRepeat(boolean bRepeat) {
		super.setMediaListRepeat(bRepeat);
		if (mediaListRepeatButton2==null) {
			return;
		}
		
		Log.i(tag2, "setMediaListRepeat : " + bRepeat);
		
		if (bRepeat) {
			mediaListRepeatButton2.setSelected(true);
			int color = getContext().getResources().getColor(R.color.cdn_menu_text_color);
			mediaListRepeatButton2.setTextColor(color);
		}
		else {
			mediaListRepeatButton2.setSelected(false);
			int color = getContext().getResources().getColor(android.R.color.darker_gray);
			mediaListRepeatButton2.setTextColor(color);
		}
		
	}
	
	
	/**
	 * An AquaNVideoView player is also kept as videoView2, which the screen toggle and the
	 * position reports read; a player of any other type leaves videoView2 unset.
	 */
	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		super.setMediaPlayer(player);

		mediaPlayerControl = player;
		
		if (player instanceof AquaNVideoView) {
			videoView2 = (AquaNVideoView) player;
		}
		
		player.setControllerHideTime(2);
	}
	
	// 1: A-B repeat on, 2: A-B repeat released
	@Override
	public void setRepeatMode(int repeatMode) {
		if (repeatMode == AquaNVideoView.REPEAT_MODE_OPEN ){
			abRepeatControl.setABRepeatMode(AquaNVideoView.REPEAT_MODE_OPEN);
			// Storing A again makes the listener receive onSetRepeatStart when repeat opens.
			setRepeatStart((int) abRepeatControl.getABRepeatStartPosition());
			showRepeatViews();
			if (mediaPlayerControl != null) {
				mediaPlayerControl.setLooping(true);
			}
		}
		else if (repeatMode == AquaNVideoView.REPEAT_MODE_CLOSE ){
			resetRepeatUi();
			abRepeatControl.setABRepeatMode(AquaNVideoView.REPEAT_MODE_CLOSE);
			if (mediaPlayerControl != null) {
				mediaPlayerControl.setLooping(false);
			}
		}
	}

}
