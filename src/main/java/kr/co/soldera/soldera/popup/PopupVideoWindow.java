/*
 * Runs a floating video player window on the StandOut library that takes over playback from a
 * calling app, reports viewing progress through LmsSender, and hands the playback state back when
 * it returns to that app. onReceiveData takes the start request, sizes window 0 to the video's
 * aspect ratio and sets the media path; onPrepared2 then applies the carried-over settings once
 * and starts the reporting timers through startLmsManager. Background Timer threads count playing
 * time, send periodic progress and fill the per-block and per-speed tallies that buildLmsQuery
 * turns into the MegaLMS query. The close, return and completion paths snapshot position and
 * counters into a five-slot array for updateTracks, which the finished flag lets run once per
 * item, before returnToApp writes preferences and raises the caller's task.
 */
package kr.co.soldera.soldera.popup;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import cdn.duks.standout.StandOutWindow;

import com.ixlefen.media.utils.PlayerSettings;
import com.ixlefen.media.utils.PlayerUtils;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.DownloadErrorMessages;
import com.ixlefen.movieplayer.TrackSelection;
import com.peldavo.nplayer.media.nPlayerSDK;

import app.selriza.DupSessionManager;
import app.selriza.SelriZaManager;
import app.player.ConnectionHelper;
import app.player.LmsSettings;
import app.player.PlayRangeTracker;
import app.player.SeekBlockManager;
import app.player.TimeRange;
import app.navigation.LocaleInfo;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download.LmsSender;
import kr.co.soldera.soldera.model.PlaybackSession;
import kr.co.soldera.soldera.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;

/**
 * Implements the player's listener interfaces so that this one service instance receives the
 * prepare, completion, error, info and subtitle callbacks of its AquaNVideoView. It also
 * implements TrackSelection, whose resetTracks, getSelectedTracks and updateTracks exchange a
 * five-slot LMS snapshot. Only window id 0 is ever looked up, through getWindow(0).
 */
public class PopupVideoWindow extends StandOutWindow
    implements PopupEventDispatcher.PopupEventListener,
    AquaNVideoView.PreparedListener, AquaNVideoView.CompletionListener,
    AquaNVideoView.ErrorListener, AquaNVideoView.InfoListener,
    AquaNVideoView.SubtitleDownloadListener, AquaNVideoView.VideoSizeChangedListener,
    AquaNVideoView.PrepareListener, AquaNVideoView.ScalingModeListener,
    View.OnClickListener,
    AquaNVideoView.ShowUIListener,
    TrackSelection {

  public final String tag = "PopupVideoWindow";
  public FrameLayout frameLayout = null;
  /**
   * Guards updateTracks so that the final report for an item runs only once. onPrepared2 and
   * onCompletion2 set it back to false so that each new playlist item can report again.
   */
  public boolean finished = false;

  /**
   * The three seek positions are in milliseconds and are only written while seekLmsEnabled is
   * true. They feed SeekBlockManager so it can tell continuous viewing apart from jumps made with
   * the seek bar.
   */
  double seekPosition = 0.0;
  double seekStartPosition = 0.0;
  double seekEndPosition = 0.0;
  private double audioDelay = 0.0;
  private double subtitleDelay = 0.0;
  private double audioBoost = 0.0;
  /**
   * 0 leaves the decoder as it is, 1 forces hardware decoding and 2 forces software decoding.
   * onPrepared2 applies the value once and then resets it to 0, so a later prepare in the same
   * session does not reapply it.
   */
  private int decoderType = 0;
  boolean softwareDecoder = false;
  SeekBlockManager seekObserver = new SeekBlockManager();
  private PlaybackSession playList = null;
  private boolean abRepeatOpen = false;
  private double abStart = 0.0;
  private double abEnd = 0.0;
  private boolean loop = false;
  private boolean renderVideo = true;
  /**
   * Registered with TelephonyManager in onPrepared2 so that an incoming call pauses playback.
   */
  public CallStateListener phoneListener = new CallStateListener();
  /**
   * Seek steps in seconds for the notification's fast-forward and rewind buttons. onReceiveData
   * replaces these defaults with the values from PlayerSettings.
   */
  private int ffSeconds = 10;
  private int rewSeconds = 10;
  private String previewImagePath = "";
  private DupSessionManager lmsSession;
  private SelriZaManager seekLmsSession;
  /**
   * Filled by resetTracks in this order: current position, rt time (read and reset), elapsed time,
   * playing time and duration. Times are in milliseconds.
   */
  private int[] lmsSnapshot = new int[5];

  private PopupVideoView videoView;
  private View expandLayout;
  private View windowLayout;
  private ImageButton playButton;
  private TextView titleView;
  private ImageButton closeButton;
  private TextView totalTimeView;
  private SeekBar seekBar;
  private double duration = 0.0;
  private String fileName;
  private String videoPath;
  private int videoWidth;
  private int videoHeight;
  private String selectTrackInfos;
  private int startPositionMs;
  /**
   * Holds the caller's "start paused" request until onPrepared2 has used it and cleared it. The
   * exit paths then reuse it to record whether playback was running, so returnToApp can store that
   * state.
   */
  private boolean paused;
  private ArrayList<String> subtitleUrls;
  private GestureDetector gestureDetector;
  private Timer progressTimer;
  /**
   * Created when the service is constructed, so it posts to that thread's Looper. Timer tasks use
   * it to touch views from outside their background threads.
   */
  private Handler handler = new Handler();
  private boolean completed = false;
  private boolean prepared = false;
  private HeadsetReceiver continueReceiver;
  private String returnPackage;
  /**
   * Start offset in milliseconds carried over from the caller. onPrepared2 seeks to it once and
   * then zeroes it, so a later prepare starts from the beginning.
   */
  int startSeekPosition = 0;
  /**
   * 0.0 means "leave the rate unchanged". A Bundle without a "Speed" key also yields 0.0, so no
   * rate is forced in that case.
   */
  private double playbackSpeed;
  /**
   * Gates the touch gestures and the double-tap return. It is false until the first onPrepared2
   * and is set false again in returnToApp so that gestures stop during teardown.
   */
  private boolean initComplete = false;
  private String schemeUrl = "";
  private String contentTitle = "";
  ActionReceiver actionReceiver = new ActionReceiver();
  ProgressTask progressTask;
  /**
   * Increments on every startProgressTimer call and only labels each ProgressTask in the log
   * output.
   */
  int progressTaskCount = 1;
  /**
   * True for downloaded-file playback. This switches reporting to the continue-play store and the
   * per-second file LMS calls instead of the streaming progress requests.
   */
  private boolean fileMode = false;

  private String lmsUrl;
  private String lmsData;
  /**
   * Period in milliseconds for the streaming progress timer; 0 or less disables that timer.
   */
  private int lmsInterval;
  private String megaLmsUrl;
  private String megaLmsData;
  /**
   * Compared against megaLmsElapsed / 1000, so it counts seconds. Zero disables the periodic
   * MegaLMS sends in processObserverTimer.
   */
  private int megaLmsInterval = 0;
  /**
   * Cached from the player after prepare and on each rate-change info event. The per-second
   * counters and the speed buckets are scaled by it.
   */
  private float currentSpeed = 1.0F;
  private boolean trackingEnabled = false;
  /**
   * Every second while playing, elapsedTime and rtTime grow by currentSpeed * 1000 and playingTime
   * grows by 1000. Example: ten seconds at 1.5x add 15000 to the first two counters and 10000 to
   * the third. rtTime is also zeroed each time takeRtTime reads it.
   */
  private int elapsedTime = 0;
  private int rtTime = 0;
  private int playingTime = 0;

  /**
   * Drives HdmiDetectTask, whose run only calls updatePlaybackTime. It therefore owns the
   * per-second playback counters.
   */
  private Timer hdmiTimer = null;
  private TimerTask lmsTask = null;
  private TimerTask continuePlayTask = null;
  private Timer lmsTimer = null;
  private Timer continuePlayTimer = null;
  private Timer streamLmsTimer = null;
  LmsUpdateTask streamLmsTask = null;
  private TimerTask lmsObserverTask = null;
  /**
   * Posts the streaming progress sends from LmsUpdateTask's timer thread onto the Looper of the
   * thread that constructed the service.
   */
  private Handler lmsHandler = new Handler();
  /**
   * Checked by the file-mode LMS task on every tick. stopAllTimers clears it so a task that is
   * already queued sends nothing.
   */
  private boolean lmsTimerRunning = false;

  private LmsSender lmsManager;
  private ContentDb continuePlayStore;
  private ContentDownloader playerDb;
  private String downloadPath = "";
  private String downloadCustomer = "";
  private String downloadCid = "";
  private String downloadUserId = "";
  private boolean fileLmsEnabled = false;
  private boolean seekLmsEnabled = false;
  private TimerTask seekLmsTask = null;
  private Timer seekLmsTimer = null;
  private boolean seekLmsRunning = false;

  // playing blocks of the content
  private Vector<PlayRangeTracker> playBlocks = null;
  // accumulated playing time per playback rate
  private Vector<TimeRange> speedBlocks = null;
  /**
   * Set true when a MegaLMS URL longer than one character arrives. Nothing shown here sets it back
   * to false, so it persists for the life of the service.
   */
  private boolean megaLmsEnabled = false;
  /**
   * TM value from the previous buildLmsQuery call, used to report PT as the growth since that
   * call.
   */
  public long lastTotalTime = 0L;
  public long totalDuration = 0L;
  /**
   * Number of playing blocks that split the content timeline. The loops over playBlocks bound
   * their index by this value.
   */
  public long blockCount = 10L;
  /**
   * Wall-clock start of the tracking run. processObserverTimer stores the milliseconds elapsed
   * since then into each matched block's resumeTime.
   */
  public long playStartTime = 0L;
  public long lastPosition = 0L;
  public long observerInterval = 1000L; // observer timer interval
  /**
   * Milliseconds counted by the observer since the last periodic MegaLMS send.
   */
  public int megaLmsElapsed = 0;
  private Timer observerTimer = null;
  ObserverTask observerTask = null;
  private ContentDb megaLmsStore = null;

  @Override
  public void onEvent(Object sender, int eventCode, PopupEventDispatcher.PopupEvent event) {
    // Ignores events this instance dispatched itself, because this class also dispatches 3000 and
    // the return codes through the same dispatcher.
    if (sender != this) {

      // Event 2000 asks the popup to hand playback back to the app. It reports the current state
      // as type 2, then returns with code 1000.
      if (eventCode == 2000) {
        Logger.logInfo("onNotify 2000  onCompletionHandler USER_EXIT");
        int[] LmsData = new int[5];

        LmsData[0] = (int) videoView.getCurrentPosition();
        LmsData[1] = takeRtTime();
        LmsData[2] = getElapsedTime();
        LmsData[3] = getPlayingTime();
        // Records whether playback was running so that returnToApp can store it under "pause" for
        // the app that takes over.
        if (videoView.isPlaying()) {
          paused = false;
        } else {
          paused = true;
        }
        LmsData[4] = (int) videoView.getDuration();

        Logger.logPlayDebug("onNotify LMS Cur[" + LmsData[0] + "  PT[" + LmsData[1] + "]  TM["
                                + LmsData[2] + "]");
        Logger.logPlayDebug("onNotify LMS getRTTime[" + LmsData[3] + "  duration[" + LmsData[4]
                                + "]");
        updateTracks(2, LmsData);
        Logger.logInfo("onNotify Return APP");
        returnToApp(1000);
      }
    }
  }

  /**
   * Sends the end-of-playback report built from the five-slot snapshot. In file mode it records
   * the last position, if file LMS is on, and clears the resume point when type is 0. Otherwise it
   * posts a stream-done report, which carries the serialized seek blocks when seek LMS is on. It
   * returns true on every path, including when no sender is available.
   */
  public boolean handlePlaybackEnd(int type, int[] LmsData) {
    int nPlayStartPos;
    boolean isFully = fileLmsEnabled;
    Logger.logDebug("doPlaybackEnd [ " + type + " ] ");
    nPlayStartPos = LmsData[0];
    int nPlayTM = LmsData[1];
    int nElapsedTM = LmsData[2];
    int nRealPlayTM = LmsData[3];
    int currentDuration = LmsData[4];

    Logger.logDebug("doPlaybackEnd CurrentTime [ " + nPlayStartPos + " ] ");
    Logger.logDebug("doPlaybackEnd CurrentTime [ " + nPlayTM + " ] ");
    Logger.logDebug("doPlaybackEnd CurrentTime [ " + nElapsedTM + " ] ");
    Logger.logDebug("doPlaybackEnd Duration [ " + currentDuration + " ] ");
    if (fileMode) {
      // save LMS
      if (isFully) {
        // Pushes the final position through the same per-second bookkeeping as the file LMS timer,
        // so the last partial second is counted.
        sendLmsPosition(nPlayStartPos);
      }
      // The whole condition is true only for type 0, which onCompletion2 passes. Only a finished
      // item therefore resets the stored resume point to 0, and the close types keep the point
      // where the viewer stopped.
      if ((type == 0 || type == 2 || type == 3) && type == 0) {
        saveContinuePlay(true); // Reset Play Position
      }
    } else {
      // save log
      try {
        LmsSender sender = lmsManager;
        // No LmsSender was obtained from the application, so nothing is sent and the end still
        // counts as handled.
        if (sender == null) {
          return true;
        }
        // The extended call adds the SeekBlockManager serialization, so the server receives which
        // parts were watched along with the counters.
        if (seekLmsEnabled) {
          sender.sendStreamDoneExt(lmsUrl, lmsData,
              seekObserver.serializeBlocks(), type, nPlayStartPos, nPlayTM, nElapsedTM, nRealPlayTM, null,
              currentDuration);
        } else {
          sender.sendStreamDone(lmsUrl, lmsData, type, nPlayStartPos,
              nPlayTM, nElapsedTM, nRealPlayTM, null, currentDuration);
        }
      } catch (Exception ex) {
        Logger.logErrorWithThrowable("doPlaybackEnd", ex);
      }
    }
    return true;
  }

  /**
   * In file mode it stores the query plus the per-block play ranges locally through ContentDb
   * rather than sending it. In streaming mode it hands the query to LmsSender.
   */
  public void sendMegaLms(String megaLMSUrl, String megaLMSData, String query) {

    if (lmsHandler == null) {
      return;
    }
    if (fileMode) {
      String userid = downloadUserId;
      String cid = downloadCid;
      String customer = downloadCustomer;
      ContentDb mStore;
      mStore = continuePlayStore;
      // The playing blocks for this content and customer are deleted and reinserted, so the store
      // holds only the latest snapshot from getPlayingBlocks.
      mStore.upsertMegalms(userid, cid, customer, query);
      mStore.deletePlayingBlocks(cid, customer);
      mStore.insertPlayingBlocks(cid, customer, getPlayingBlocks());
    } else {
      lmsManager.sendMegaLms(megaLMSUrl, megaLMSData, query, null);
    }
  }

  /**
   * Called from LmsUpdateTask on the stream LMS timer thread. It posts one progress report to
   * lmsHandler, which picks the extended form when seek LMS is on. It does nothing in file mode or
   * before playback has moved past position 0, and it always returns true.
   */
  public boolean postLmsUpdate() {
    if (lmsHandler == null) {
      return true;
    }
    // Position and duration are read again inside the runnable, so the report reflects the moment
    // it runs on the handler thread, not the moment it was posted.
    if (!fileMode && videoView.getCurrentPosition() > 0.0) {
      Runnable send = new Runnable() {

        @Override
        public void run() {
          if (seekLmsEnabled) {
            lmsManager.sendStreamProgressExt(lmsUrl, lmsData,
                seekObserver.serializeBlocks(), (long) videoView.getCurrentPosition(), takeRtTime(),
                getElapsedTime(), getPlayingTime(), null, (long) videoView.getDuration());
          } else {
            lmsManager.sendStreamProgress(lmsUrl, lmsData,
                (long) videoView.getCurrentPosition(), takeRtTime(), getElapsedTime(),
                getPlayingTime(), null, (long) videoView.getDuration());
          }

          // The runnable removes itself from the handler after running, in case another copy of it
          // is still queued.
          lmsHandler.removeCallbacks(this);
        }
      };
      // The posted runnable calls takeRtTime, which zeroes rtTime, so each report carries only the
      // rt time accumulated since the previous snapshot.
      lmsHandler.post(send);
    }
    return true;
  }

  /**
   * Supplies the initial window geometry to StandOut: 500 by 400 dp placed at x 0, y 30 dp, and no
   * narrower than 500 dp. On a density-2.0 screen that is 1000 by 800 px with a 60 px top offset.
   * onReceiveData then replaces these parameters to fit the video.
   */
  @Override
  public StandOutWindow.StandOutLayoutParams getParams(int id, cdn.duks.standout.ui.Window window) {
    Log.e(tag, "getParams");
    Resources r = getResources();
    int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, r.getDisplayMetrics());
    int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, r.getDisplayMetrics());
    Log.i(tag, "getParams applyDimension 500 DIP to pxWidth=" + pxWidth + "    400 DIP pxHeight=" + pxHeight);
    int heightDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics());
    StandOutWindow.StandOutLayoutParams params = new StandOutWindow.StandOutLayoutParams(id, pxWidth, pxHeight, 0, heightDip);
    params.minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, r.getDisplayMetrics());
    // The window may widen to the full screen width in pixels, but not beyond it.
    params.maxWidth = getResources().getDisplayMetrics().widthPixels;
    Log.i(tag, "getParams 500 DIP TO minWidth=" + params.minWidth + "    Pixels maxWidth" + params.maxWidth);
    return params;
  }

  /**
   * Runs when StandOut closes the window. It snapshots the LMS values if this item has not
   * finished yet, stops the player, and releases the headset receiver and the dispatcher
   * registration.
   */
  @Override
  public boolean onClose(int id, cdn.duks.standout.ui.Window window) {
    Logger.logInfo("onClose Fire");
    if (finished == false) {
      Logger.logInfo("onClose Popup onCompletionHandler Called");
      finished = true;
      int[] LmsData = new int[5];

      LmsData[0] = (int) videoView.getCurrentPosition();
      LmsData[1] = takeRtTime();
      LmsData[2] = getElapsedTime();
      LmsData[3] = getPlayingTime();
      LmsData[4] = (int) videoView.getDuration();

      Logger.logPlayDebug("onClose LMS Cur[" + LmsData[0] + "  PT[" + LmsData[1] + "]  TM["
                              + LmsData[2] + "]");
      Logger.logPlayDebug("Onclose LMS getRTTime[" + LmsData[3] + "  duration[" + LmsData[4] + "]");

      updateTracks(2, LmsData);
    }
    // Stops playback before the receivers are dropped, so the headset receiver does not fire
    // against a stopped window.
    videoView.stopPlayback();
    if (continueReceiver != null) {
      unregisterReceiver(continueReceiver);
      continueReceiver = null;
    }
    // Unregisters from PopupEventDispatcher so that later events do not reach a closed window.
    PopupEventDispatcher.getInstance().removeListener(this);
    return false;
  }

  @Override
  public String getPersistentNotificationMessage(int id) {
    return "";
  }

  /**
   * Builds the window content. It registers the notification action receiver, initialises
   * nPlayerSDK, inflates the layout, wires the buttons, gestures and seek bar, and finally fetches
   * the shared managers. This must run before onReceiveData, which uses videoView and the managers
   * it sets up.
   */
  @Override
  public void createAndAttachView(int id, FrameLayout frame) {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.ixlefen.popup.close");
    filter.addAction("com.ixlefen.popup.return");
    filter.addAction("com.ixlefen.popup.ff");
    filter.addAction("com.ixlefen.popup.play");
    filter.addAction("com.ixlefen.popup.rew");
    // Receives the broadcasts sent by the notification buttons that
    // getPersistentNotificationRemoteViews creates. Each action is handled in onReceiveAction.
    this.registerReceiver(actionReceiver, filter);
    try {
      // On devices where ConnectionHelper reports a VFP CPU, the bundled libffmpeg.so asset is
      // copied to the first external files directory and its path is passed to the SDK. Other
      // devices use the plain init.
      if (ConnectionHelper.hasVfpCpu()) {
        String filePath = "";
        AssetManager assetManager = getAssets();
        InputStream in = null;
        FileOutputStream out = null;
        try {
          in = assetManager.open("libffmpeg.so");

          // If there is no external files directory, filePath stays empty and nothing is copied,
          // but initVFPv3D16Path is still called with that empty path.
          File[] externalFilesDir = ContextCompat.getExternalFilesDirs(this, null);
          if (externalFilesDir.length > 0 && externalFilesDir[0] != null) {
            String filesDir = externalFilesDir[0].getAbsolutePath();
            Logger.logInfo("getExternalFilesDirs ==>" + filesDir);

            filePath = filesDir + "/libffmpeg.so";
            File outFile = new File(filePath);

            Logger.logInfo("getExternalFilesDirs ffmpegPath==>" + filePath);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns 0 or -1. The streams are only closed
            // when the copy runs to the end without an IOException.
            int read = in.read(buffer);
            while (read > 0) {
              out.write(buffer, 0, read);
              read = in.read(buffer, 0, 1024);
            }

            out.close();
            in.close();
          }

        } catch (IOException e) {
          e.printStackTrace();
        }

        nPlayerSDK.initVFPv3D16Path(this, "YOUR_NPLAYER_LICENSE_KEY",
            "nPlayerSDK.lic", filePath);
      } else {

        nPlayerSDK.init(this,
            "YOUR_NPLAYER_LICENSE_KEY",
            "nPlayerSDK.lic");

      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    frameLayout = frame;
    LayoutInflater inflater = //
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflates the layout straight into the StandOut frame, so the findViewById calls below search
    // that frame.
    inflater.inflate(R.layout.popup_video_window, frame, true);

    this.videoView = (PopupVideoView) frame.findViewById(R.id.video_view);
    expandLayout = frame.findViewById(R.id.popup_expand_layout);
    windowLayout = frame.findViewById(R.id.popup_window_layout);
    totalTimeView = (TextView) frame.findViewById(R.id.popup_text_total_time);
    seekBar = (SeekBar) frame.findViewById(R.id.popup_seek_bar);
    playButton = (ImageButton) frame.findViewById(R.id.btn_play);
    playButton.setOnClickListener(this);
    closeButton = (ImageButton) frame.findViewById(R.id.btn_close);
    closeButton.setOnClickListener(this);

    // Pauses playback when a headset is unplugged. onClose unregisters this receiver.
    continueReceiver = new HeadsetReceiver();
    IntentFilter filter1 = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    registerReceiver(continueReceiver, filter1);

    // Registers for PopupEventDispatcher events, which onEvent receives, such as the 2000 return
    // request.
    PopupEventDispatcher.getInstance().addListener(this);
    gestureDetector = new GestureDetector(this, new GestureHandler());
    cdn.duks.standout.ui.Window popUpview = (cdn.duks.standout.ui.Window) frame.getParent();
    // The listener sits on the StandOut Window that is the frame's parent. It feeds taps to the
    // GestureDetector only after initComplete and returns false, so StandOut still receives every
    // touch for dragging and pinch-resizing.
    popUpview.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        Logger.logInfo("onTouch");
        if (initComplete) {
          gestureDetector.onTouchEvent(event);
        } else {
          Logger.logInfo("onTouch InitPopupComplete false!!!!!!!!!!!!!!!");
        }

        return false;
      }
    });
    // The seek bar works in thousandths of the duration. Progress 250 on a 180000 ms video means
    // 45000 ms.
    seekBar.setMax(1000);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      private boolean wasPlaying = false;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the user drags, the time label previews the target instead of the current
        // position. Example: progress 500 on a 180000 ms video shows 1:30 of 3:00, in whatever
        // format PlayerUtils.formatDuration produces.
        if (fromUser) {
          totalTimeView.setText(PlayerUtils.formatDuration(videoView.getDuration()
                                                               * progress
                                                               / seekBar.getMax())
                                    + "/"
                                    + PlayerUtils.formatDuration(videoView.getDuration()));
        }

        // Progress set by ProgressTask (not by the user) means normal playback, so the current
        // SeekBlockManager block is extended to the new position.
        if ((videoView != null) && !fromUser && videoView.getCurrentPosition() > 0.0) {
          if (seekLmsEnabled) {
            seekPosition = videoView.getCurrentPosition();
            seekObserver.extendCurrentBlock(seekPosition);
          }

        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar arg0) {
        // Pauses during the drag and remembers whether playback was running, so
        // onStopTrackingTouch resumes only in that case.
        wasPlaying = videoView.isPlaying();
        if (wasPlaying) {
          videoView.pause();
        }

        // Closes the current watched block at the position where the drag began, before the jump
        // happens.
        if (seekLmsEnabled) {
          seekStartPosition = videoView.getCurrentPosition();
          Logger.logInfo("onStartTrackingTouch setEndSeekBlock called");
          seekObserver.endSeekBlock(seekStartPosition);
        }

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

        // A drag to the very end seeks to 500 ms before the end rather than exactly to the end.
        // Any other progress maps linearly, for example 400 of 1000 on 120000 ms seeks to 48000
        // ms.
        if (seekBar.getMax() == seekBar.getProgress()) {
          videoView.seekTo((videoView.getDuration() * seekBar.getProgress()
                               / seekBar.getMax()) - 500.0, 0, 0);
        } else {
          videoView.seekTo((int) (videoView.getDuration() * seekBar.getProgress()
                                      / seekBar.getMax()), 0, 0);

        }

        // Playback resumes only if it was running when the drag started, and the remembered flag
        // is then cleared for the next drag.
        if (wasPlaying) {
          Logger.logPlayDebug("onStopTrackingTouch Player Start");
          videoView.start();
        }
        wasPlaying = false;
        // Tells SeekBlockManager which block the jump landed in, using the start and end of the
        // drag.
        if (seekLmsEnabled) {
          seekEndPosition = videoView.getCurrentPosition();
          seekObserver.selectBlockForSeek(seekStartPosition, seekEndPosition);
          seekPosition = seekEndPosition;
        }

      }
    });

    // Fetches the shared managers from AquaGlobal. onReceiveData and the LMS code read these
    // fields, so this must run before them.
    initManagers();

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    // START_NOT_STICKY lets the system leave the service stopped if it kills the process, instead
    // of restarting it without the playback request.
    return START_NOT_STICKY;
  }

  /**
   * Handles the start request, request code 1234, carrying the caller's full player state in a
   * Bundle. It copies the state into fields, prepares an optional playlist, resizes window 0 to
   * the video's aspect ratio, and then sets the video path 100 ms later. The listeners registered
   * at the end make the player call back into onPrepared2 and the other handlers.
   */
  @Override
  public void onReceiveData(int id, int requestCode, Bundle data, Class fromCls, int fromId) {
    Log.e(tag, "onReceiveData");
    // Other request codes are ignored, and the window keeps its current state.
    if (requestCode == 1234) {
      initComplete = false;
      completed = false;
      startPositionMs = data.getInt("position");
      // Kept in two fields: startSeekPosition is consumed by onPrepared2, while startPositionMs
      // survives so returnToApp can store it if prepare never happens.
      startSeekPosition = startPositionMs;
      videoPath = data.getString("url");
      fileName = data.getString("fileName");
      videoHeight = data.getInt("height");
      videoWidth = data.getInt("width");
      paused = data.getBoolean("pause");
      audioDelay = data.getDouble("audiodelay", 0.0);
      subtitleDelay = data.getDouble("subtitledelay", 0.0);
      audioBoost = data.getDouble("audioboost", 0.0);
      decoderType = data.getInt("decoderType", 0);
      selectTrackInfos = data.getString("select_track_infos");
      contentTitle = data.getString("content_title");
      Logger.logInfo("onReceiveData mIsPaused=>" + paused);

      returnPackage = data.getString("return_package_name");

      playbackSpeed = data.getDouble("Speed");

      fileMode = data.getBoolean("isFile");

      lmsUrl = data.getString("nLMSURL");
      // Seek LMS tracks which parts of the timeline were watched. Its per-second timer only runs
      // in file mode, but the seek-bar callbacks above use it in both modes.
      seekLmsEnabled = data.getBoolean("nSeekLMS");
      lmsData = data.getString("nLMSDATA");
      lmsInterval = data.getInt("nLMSInterval");

      megaLmsUrl = data.getString("nMegaLMSURL");
      megaLmsData = data.getString("nMegaLMSDATA");
      megaLmsInterval = data.getInt("nMegaLMSInterval");
      // The MegaLMS URL must be longer than one character to turn the observer-based tracking on.
      if (megaLmsUrl != null && megaLmsUrl.length() > 1) {
        megaLmsEnabled = true;
      }
      int lmstype = data.getInt("nLMSType");
      // Type 1 enables the per-second file LMS reports in startLmsManager and handlePlaybackEnd.
      if (lmstype == 1) {
        fileLmsEnabled = true;
      }
      downloadPath = data.getString("DL_PATH");
      downloadCustomer = data.getString("DL_CUSTOMER");
      downloadUserId = data.getString("DL_USERID");
      downloadCid = data.getString("DL_CID");
      schemeUrl = data.getString("SCHEME_URL");

      abRepeatOpen = data.getBoolean("popup_ab_open");

      previewImagePath = data.getString("previmage");

      renderVideo = data.getBoolean("video_render");

      Log.e(tag, "onReceiveData popup_is_ab:" + abRepeatOpen);
      if (abRepeatOpen) {
        abStart = data.getDouble("popup_ab_start");

        abEnd = data.getDouble("popup_ab_end");
      }

      loop = data.getBoolean("popup_Loop");

      // When a playlist is supplied, PlaybackSession selects the requested item and startPlayback
      // loads that item's LMS or subtitle settings. The media path itself still comes from "url"
      // above.
      ArrayList list = data.getParcelableArrayList("playlist");

      if (list != null) {
        int playListPos = data.getInt("playlist_pos");
        playList = new PlaybackSession(schemeUrl, fileMode, list);

        // Position 0 keeps the session's default item, so no pending index is set.
        if (playListPos != 0) {
          Log.e(tag, "onReceiveData playListPos:" + playListPos);

          playList.setPendingIndex(playListPos);
        }

        playList.playPending();

        startPlayback();
        // While hasPlayCountLeft returns true, meaning the downloaded file's status check failed,
        // it skips to the following item. When no item is left, it returns to the app with code
        // 5000 and the window is never resized or loaded.
        while (hasPlayCountLeft()) {
          if (playList != null) {
            boolean next = hasNextFile();
            Log.e(tag, "filePlayCount true next:" + next);

            if (next) {
              startPlayback();
            } else {
              returnToApp(5000);

              return;
            }
          }
        }
      }

      Log.e(tag, "onReceiveData lms_url:" + lmsUrl);
      Log.e(tag, "onReceiveData lms_data:" + lmsData);
      Log.e(tag, "onReceiveData lms_interval:" + lmsInterval);
      Log.e(tag, "onReceiveData megaLMSURL:" + megaLmsUrl);
      Log.e(tag, "onReceiveData megaLMSData:" + megaLmsData);
      Log.e(tag, "onReceiveData mega_interval:" + megaLmsInterval);
      Log.e(tag, "onReceiveData mStartPosition:" + startPositionMs);
      Log.e(tag, "onReceiveData mVideoPath:" + videoPath);
      Log.e(tag, "onReceiveData mFileName:" + fileName);
      Log.e(tag, "onReceiveData mIsPaused:" + paused);
      Log.e(tag, "onReceiveData play_speed:" + playbackSpeed);
      Log.e(tag, "onReceiveData mReturnPackageName:" + returnPackage);
      Log.e(tag, "onReceiveData " + startSeekPosition);
      Log.e(tag, "onReceiveData width height : " + videoWidth + " " + videoHeight);
      // Reads the user's seek step settings, in seconds, for the notification buttons.
      ffSeconds = PlayerSettings.getFastForward(this);
      rewSeconds = PlayerSettings.getFastBackward(this);
      // Runs after this method returns on the handler's thread. The subtitle sources and listeners
      // registered below are therefore in place before the delayed setVideoPath.
      handler.post(new Runnable() {

        @Override
        public void run() {

          Resources r = getResources();

          // Without a known video size, the window becomes a strip as wide as the screen and as
          // tall as the play button drawable, with a zero-size edit that leaves the final size to
          // StandOut's min/max limits.
          if (videoHeight <= 0 || videoWidth <= 0) {
            Drawable playDrawable = r.getDrawable(R.drawable.btn_play);
            int minHeight = playDrawable.getMinimumHeight();
            Log.i(tag, "onReceiveData xxx : " + minHeight);

            int heightDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, //
                                                            r.getDisplayMetrics());

            StandOutWindow.StandOutLayoutParams params = new StandOutWindow.StandOutLayoutParams(0, //
                                                getResources().getDisplayMetrics().widthPixels, minHeight, 0, //
                                                heightDip);
            int pxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, //
                                                          r.getDisplayMetrics());
            params.minHeight = minHeight;
            params.minWidth = getResources().getDisplayMetrics().widthPixels - pxWidth;
            params.maxWidth = getResources().getDisplayMetrics().widthPixels - pxWidth;
            params.maxHeight = getResources().getDisplayMetrics().heightPixels;

            cdn.duks.standout.ui.Window popUpview = PopupVideoWindow.this.getWindow(0);
            popUpview.setLayoutParams(params);

            popUpview.edit().setAnchorPoint(0.5f, 0.5f).setSize(0, 0).commit();

          } else {
            // The width fills the screen and the height keeps the aspect ratio. Example: a 1080 px
            // screen and a 1920x1080 video give 1080 * 1080 / 1920 = 607.5, rounded up to 608 px.
            int deviceWidth = getDeviceWidth();

            int pxWidth = deviceWidth;
            double ratio = (double) pxWidth / (double) videoWidth;
            double calcHeight = ratio * (double) videoHeight;
            int pxHeight = (int) Math.ceil(calcHeight);
            Log.e(tag, String.format("StandOutLayoutParams : pxWidth: %d pxHeigt:%d", pxWidth,
                                     pxHeight));

            int heightDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, //
                                                            r.getDisplayMetrics());

            StandOutWindow.StandOutLayoutParams params = new StandOutWindow.StandOutLayoutParams(0, //
                                                pxWidth, pxHeight, 0, //
                                                heightDip);

            // The minimum size is 20% of the screen width at the same aspect ratio. With a 1080 px
            // screen that is 216 px wide and ceil(121.5) = 122 px tall for a 16:9 video.
            int displayPercent = (int) (getDeviceWidth() / 100.0f * 20);
            double ratioMin = (double) displayPercent / (double) videoWidth;
            double calcMinHeight = ratioMin * (double) videoHeight;
            int pxMinHeight = (int) Math.ceil(calcMinHeight);
            params.minHeight = pxMinHeight;
            params.minWidth = displayPercent;

            Log.e(tag, String.format("StandOutLayoutParams : minHeight: %d minWidth:%d", //
                                     params.minHeight, params.minWidth));

            // The maximum is the full screen width with the matching height, so pinch-resizing can
            // never distort the aspect ratio beyond the screen.
            int maxDeviceWidth = getResources().getDisplayMetrics().widthPixels;
            ratio = (double) maxDeviceWidth / (double) videoWidth;
            calcHeight = ratio * (double) videoHeight;
            params.maxWidth = maxDeviceWidth;
            params.maxHeight = (int) Math.ceil(calcHeight);
            Log.e(tag, String.format("StandOutLayoutParams : maxWidth: %d maxHeight:%d", //
                                     params.maxWidth, params.maxHeight));

            cdn.duks.standout.ui.Window popUpview = PopupVideoWindow.this.getWindow(0);
            popUpview.setLayoutParams(params);

            // Anchor 0.5, 0.5 makes the size change keep the window centred.
            popUpview.edit().setAnchorPoint(0.5f, 0.5f).setSize(pxWidth, pxHeight).commit();
            Log.e(tag, String.format("resize : %d %d %d %d", pxWidth, pxHeight, videoWidth,
                                     videoHeight));
          }
          // The path is set 100 ms after the resize, on the same handler, so the new window size
          // is committed before the player opens the media.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              try {
                if (!fileMode) {
                  // Streaming paths are resolved through CDNPlay first. Downloaded files are
                  // opened by their local path as given. Any failure is only printed, so the
                  // window stays open with no media.
                  videoPath = CDNPlay.getPlayUrl(videoPath);
                }
                videoView.setNativePlayer(false);
                videoView.setVideoPath(videoPath, renderVideo);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
              Log.e(tag, "setVideoPath : " + videoPath);
            }
          }, 100);
        }
      });

      subtitleUrls = new ArrayList<String>();
      int subtitleCount = data.getInt("subtitleURL_count");
      // Each subtitle URL is registered with the player under the text after its last '/'. A URL
      // with no '/' keeps its whole text as the name, because lastIndexOf returns -1. The URLs are
      // also kept so returnToApp can hand them back.
      for (int i = 0; i < subtitleCount; ++i) {
        String subtitleUrl = data.getString(String.format("subtitleURL_%d", i));

        String subtitleName = subtitleUrl.substring(subtitleUrl.lastIndexOf('/') + 1);

        videoView.addSubtitleSource(subtitleUrl, subtitleName);

        subtitleUrls.add(subtitleUrl);
        Log.e(tag, "onReceiveData subtitleURL : " + subtitleUrl);
      }

      // Registered after the delayed setVideoPath has been posted, but before it runs, so the
      // first prepare event reaches onPrepared2.
      videoView.setOnSubtitleDownloadListener(this);
      videoView.setOnPreparedListener(this);
      videoView.setOnCompletionListener(this);
      videoView.setOnErrorListener(this);
      videoView.setOnInfoListener(this);
    }
  }

  /**
   * Any resize hides the expanded control overlay, so the controls are not drawn at a stale size.
   */
  @Override
  public void onResize(int id, cdn.duks.standout.ui.Window window, View view, MotionEvent event) {
    Log.i(tag, String.format("[%d] onResize %d %d / %d %d", id, window.getWidth(),
                             window.getHeight(), view.getWidth(), view.getHeight()));
    if (expandLayout.getVisibility() == View.VISIBLE) {
      expandLayout.setVisibility(View.GONE);
    }
    // The runnable posted when a pinch finger lifts has an empty body, so it has no effect beyond
    // the log line.
    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
      Log.i(tag, "onResize MotionEvent.ACTION_POINTER_UP");
      handler.post(new Runnable() {
        @Override
        public void run() {
        }
      });
    }
  }

  /**
   * Any player error hands playback back to the app with code 1000 without a final LMS report.
   * Returning true tells the player the error was handled.
   */
  @Override
  public boolean onError2(AquaNVideoView v, int what, int extra) {
    Log.e(tag, "onError " + what);
    Logger.logInfo("onError Return APP");
    returnToApp(1000);
    return true;
  }

  @Override
  public void onVideoSizeChanged2(AquaNVideoView v, int width, int height) {
  }

  /**
   * Runs each time a media item is ready. It restores the carried-over state once (seek position,
   * pause, rate, audio and subtitle delay, decoder, loop and A-B repeat), starts the progress
   * timer and the LMS machinery, and opens the duplicate-session and seek sessions. Most of these
   * fields are zeroed after use, so a later prepare, such as the next playlist item, starts with
   * defaults.
   */
  @Override
  public void onPrepared2(AquaNVideoView v) {
    // Clears the once-only guard so that the final report for this item can run in updateTracks.
    finished = false;
    completed = false;
    if (titleView != null) {
      titleView.setText(contentTitle);
    }

    updatePersistentNotification();
    if (seekLmsEnabled) {
      seekPosition = this.startSeekPosition;
      seekStartPosition = 0.0;
      seekEndPosition = 0.0;
      // The first watched block starts 100 ms before the resume point. Example: resuming at 60000
      // ms opens the block at 59900 ms.
      seekObserver.initSeekBlock(this.startSeekPosition - 100, v.getDuration());
    }
    // The start offset is consumed here. The seek-bar branch below therefore always sees 0 and
    // shows the label as 00:00 until ProgressTask's first update.
    if (this.startSeekPosition > 0) {
      v.seekTo(this.startSeekPosition, 0, 0);
      this.startSeekPosition = 0;
    }

    duration = (int) v.getDuration();
    Log.e(tag, "onPrepared : " + v.getVideoWidth() + " " + v.getVideoHeight());
    Log.e(tag, "selectTrackInfos : " + selectTrackInfos);
    startProgressTimer();
    onPlayPrepared();
    // Playback is always started and then paused if the caller asked for a paused start, so the
    // player leaves the prepared state either way.
    v.start();
    if (paused != true) {
      Logger.logPlayDebug("prepared Player Start");
    } else {
      v.pause();
      Logger.logPlayDebug("prepared Player pause");
    }
    paused = false;
    prepared = true;

    // The caller's rate applies only to this prepare, after which it is cleared.
    if (playbackSpeed != 0.0) {

      v.setPlaybackRate(playbackSpeed);
      playbackSpeed = 0.0;
    }

    // Read back from the player rather than copied from playbackSpeed, so the counters use the
    // rate that actually took effect.
    currentSpeed = (float) v.getPlaybackRate();

    if (seekBar != null) {
      seekBar.setMax(1000);
      if (this.startSeekPosition != 0) {
        seekBar.setProgress((int) ((double) this.startSeekPosition / videoView.getDuration()
                                   * seekBar.getMax()));
        totalTimeView.setText(PlayerUtils.formatDuration(this.startSeekPosition) + "/"
                                  + PlayerUtils.formatDuration(v.getDuration()));
      } else {
        totalTimeView.setText("00:00/" + PlayerUtils.formatDuration(v.getDuration()));
      }
    }
    Log.e(tag, "onPrepared : mCurSpeed " + currentSpeed);

    // Enables the gestures, the double-tap return and the notification-driven return only now that
    // the player is ready.
    initComplete = true;

    startLmsManager();
    // The two sessions are created once per service, only when a scheme URL was given. A failure
    // creating the duplicate-session manager is printed and the seek session is still started.
    if (lmsSession == null && schemeUrl != null && schemeUrl.length() > 0) {
      try {
        lmsSession = new DupSessionManager(this, this, schemeUrl, playerDb.getDeviceId(this));
        lmsSession.startSession();
      } catch (Exception e) {
        e.printStackTrace();
      }
      seekLmsSession = new SelriZaManager(this, this, schemeUrl);
      seekLmsSession.startSession();
    }
    // Starts listening for call-state changes, so CallStateListener pauses playback on ringing.
    TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

    onSeekReady();
    onPlayStart();

    // The zero checks skip values the caller left at their defaults.
    if (audioDelay != 0.0) {
      v.setAudioDelayTime(audioDelay);
    }
    if (audioBoost != 0.0) {
      v.setAudioBoost(audioBoost);
    }
    if (subtitleDelay != 0.0) {
      v.setSubtitleDelay(subtitleDelay);
    }
    // Applies the decoder choice for this prepare only. softwareDecoder records which choice was
    // made.
    if (decoderType != 0) {
      if (decoderType == 1) {
        videoView.setHardwareVideoDecodingEnabled(true);
        softwareDecoder = false;
      } else if (decoderType == 2) {
        videoView.setHardwareVideoDecodingEnabled(false);
        softwareDecoder = true;
      }
      decoderType = 0;
    }

    if (playList != null && titleView != null) {
      titleView.setText(playList.getTitle());
    }

    // A single video loops in the player itself, while a playlist loops through the whole list
    // instead. Either way the flag applies once.
    if (loop) {
      if (playList == null) {
        v.setLooping(loop);
      } else {
        Logger.logInfo("Popup PlayList Repeate= true");
        playList.setLoopPlaylist(true);
      }
      loop = false;
    }
    // The secondary progress marks the A-B repeat end, so it is cleared here and set again only
    // when a repeat range arrives.
    seekBar.setSecondaryProgress(0);

    Logger.logInfo("Popup PlayList ab_start_pos=" + abStart);
    Logger.logInfo("Popup PlayList ab_end_pos=" + abEnd);
    // Reopens the caller's A-B repeat range, in milliseconds, and marks its end on the seek bar.
    // Example: an end at 30000 ms on a 120000 ms video marks 250 of 1000.
    if (abRepeatOpen == true) {
      Logger.logInfo("Popup PlayList REPEAT_MODE_OPEN");
      v.setABRepeatMode(AquaNVideoView.REPEAT_MODE_OPEN);
      v.setABRepeatStartPosition(abStart);
      v.setABRepeatEndPostion(abEnd);

      Logger.logInfo("Popup PlayList ab_end_pos="
                         + (int) (abEnd / v.getDuration() * seekBar.getMax()));
      seekBar.setSecondaryProgress((int) (abEnd / v.getDuration()
                                          * seekBar.getMax()));
      abEnd = 0.0;
      abStart = 0.0;
      abRepeatOpen = false;
    }

  }

  /**
   * Runs when an item plays to its end. It stops the progress timer, sends the type 0 report
   * (which clears the file resume point), then either starts the next playlist item or dispatches
   * 3000 so the listeners know playback ended.
   */
  @Override
  public void onCompletion2(AquaNVideoView v) {
    stopProgressTimer();
    onPlayStop();
    completed = true;
    if (videoView != null) {
      int[] LmsData = new int[5];

      LmsData[0] = (int) videoView.getCurrentPosition();
      LmsData[1] = takeRtTime();
      LmsData[2] = getElapsedTime();
      LmsData[3] = getPlayingTime();
      LmsData[4] = (int) videoView.getDuration();

      Logger.logPlayDebug("onCompletion LMS Cur[" + LmsData[0] + "  PT[" + LmsData[1] + "]  TM["
                              + LmsData[2] + "]");
      Logger.logPlayDebug("onCompletion LMS getRTTime[" + LmsData[3] + "  duration[" + LmsData[4]
                              + "]");

      // Cleared on purpose so that updateTracks sends the completion report even if an earlier
      // path had set the guard.
      finished = false;
      updateTracks(0, LmsData);

      try {
        if (playList != null) {
          // startPlayback only loads the next item's LMS or subtitle settings. The actual media
          // switch is the setVideoPath call after the skip loop.
          if (hasNextFile()) {
            startPlayback();

            // Skips items whose file status check fails. If none remains, it returns to the app
            // with code 5000.
            while (hasPlayCountLeft()) {
              if (playList != null) {
                boolean next = hasNextFile();
                Log.e(tag, "nextContentRight true next:" + next);
                if (next) {
                  startPlayback();
                } else {
                  returnToApp(5000);

                  return;
                }
              }
            }
            // Loads the current playlist item, which causes a new onPrepared2 for it.
            videoView.setNativePlayer(false);
            videoView.setVideoPath(playList.getCurrentItem().getUrl(), renderVideo);
          } else {
            // 3000 tells the other dispatcher listeners that the popup has finished playing. An
            // exception while advancing also ends up here.
            PopupEventDispatcher.getInstance().dispatchEvent(this, 3000, null);
          }
        } else {
          PopupEventDispatcher.getInstance().dispatchEvent(this, 3000, null);
        }
      } catch (Exception ex) {

        ex.printStackTrace();
        PopupEventDispatcher.getInstance().dispatchEvent(this, 3000, null);

      }

    }

  }

  /**
   * Runs after the subtitle sources are fetched. It reselects the track indices the caller had
   * chosen, or, when none were passed, switches off every subtitle track the player selected by
   * default.
   */
  @Override
  public void onSubtitleDownloadComplete2(AquaNVideoView v) {
    if (selectTrackInfos != null && selectTrackInfos.length() > 0) {
      // The value is a comma-separated list of track indices, for example "1,4". An entry that is
      // not a whole number makes Integer.valueOf throw.
      String[] bufArray = selectTrackInfos.split(",");
      int nCount = bufArray.length;
      for (int i = 0; i < nCount; ++i) {
        int selectTrackIndex = Integer.valueOf(bufArray[i]);
        videoView.getNMediaPlayer().selectTrack(selectTrackIndex);
        Log.e(tag, "selectTrackIndex : " + selectTrackIndex);
      }
    } else {
      Log.e(tag, "onSubtitleDownloadComplete Disable SubTitle");
      // The position i in the track list is used as the track index when deselecting.
      ArrayList array = videoView.getTrackInfos();
      Logger.logInfo("selectTrackIndex : " + array.size());
      int nCount = array.size();
      for (int i = 0; i < nCount; ++i) {
        LocaleInfo info = (LocaleInfo) array.get(i);
        boolean isEnable = info.isSelected();
        Logger.logInfo("selectTrackIndex : " + i //
                           + " enable: " + isEnable);
        // type 3: subtitle track
        if (info.getId() == 3 && isEnable == true) {
          Logger.logInfo("selectTrackIndex : " //
                             + info.getName() + " " + i);
          videoView.getNMediaPlayer().deselectTrack(i);
        }
      }
    }

    Log.e(tag, "onSubtitleDownloadComplete called");
  }

  /**
   * Builds the notification used when only audio is played (video_render false). It shows the
   * title, a preview image or the app icon, and buttons that broadcast the popup actions to
   * ActionReceiver. It returns null while video is rendered or before the first prepare.
   */
  @Override
  public RemoteViews getPersistentNotificationRemoteViews() {
    if (renderVideo) {
      return null;
    }

    if (videoView != null && prepared) {
      RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layoput_popup_notification);
      remoteViews.setTextViewText(R.id.noti_title, contentTitle);
      // A path of five characters or fewer is treated as absent, and the launcher icon is shown
      // instead.
      if (previewImagePath != null && previewImagePath.length() > 5) {
        Logger.logInfo("prevImagePath=" + previewImagePath);
        File imgFile = new File(previewImagePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          Uri uri = FileProvider.getUriForFile(getApplicationContext(), "kr.co.soldera.soldera.fileprovider", imgFile);
          getApplicationContext().grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
          remoteViews.setImageViewUri(R.id.noti_img, uri);
        } else {
          remoteViews.setImageViewUri(R.id.noti_img, Uri.fromFile(imgFile));
        }
      } else {
        remoteViews.setImageViewResource(R.id.noti_img, R.mipmap.ic_launcher);

      }

      // The play button shows pause while playing and play otherwise. onInfo2 rebuilds the
      // notification on each state change so the icon follows the player.
      if (videoView.isPlaying()) {
        remoteViews.setImageViewResource(R.id.noti_playstop, android.R.drawable.ic_media_pause);
      } else {
        remoteViews.setImageViewResource(R.id.noti_playstop, android.R.drawable.ic_media_play);
      }

      // All PendingIntents use request code 0, but their actions differ, so each one stays
      // distinct under FLAG_UPDATE_CURRENT.
      Intent intent = new Intent("com.ixlefen.popup.play");
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT);

      remoteViews.setOnClickPendingIntent(R.id.noti_playstop, pendingIntent);

      Intent intentFf = new Intent("com.ixlefen.popup.ff");
      PendingIntent pendingIntentFf = PendingIntent.getBroadcast(this, 0, intentFf,
                                                                 PendingIntent.FLAG_UPDATE_CURRENT);

      remoteViews.setOnClickPendingIntent(R.id.noti_ff, pendingIntentFf);

      Intent intentRew = new Intent("com.ixlefen.popup.rew");
      PendingIntent pendingIntentRew = PendingIntent.getBroadcast(this, 0, intentRew,
                                                                  PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.noti_rew, pendingIntentRew);

      Intent intentclose = new Intent("com.ixlefen.popup.close");
      PendingIntent pendingIntentclose = PendingIntent
                                             .getBroadcast(this, 0, intentclose,
                                                           PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.noti_close, pendingIntentclose);

      Intent intentreturn = new Intent("com.ixlefen.popup.return");
      PendingIntent pendingIntentreturn = PendingIntent.getBroadcast(this, 0, intentreturn,
                                                                     PendingIntent.FLAG_UPDATE_CURRENT);
      // Tapping either the title or the image returns to the app through onDoubleTapReturn.
      remoteViews.setOnClickPendingIntent(R.id.noti_title, pendingIntentreturn);
      remoteViews.setOnClickPendingIntent(R.id.noti_img, pendingIntentreturn);

      return remoteViews;
    } else {
      return null;
    }
  }

  /**
   * Keeps the play button icon and the notification in step with the player's state events, and
   * caches the rate after each rate change.
   */
  @Override
  public boolean onInfo2(AquaNVideoView v, int what, int extra) {

    Log.i(tag, String.format("MEDIA_INFO What[%d]", what));

    switch (what) {
    case AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED:

      Log.i(tag, "MEDIA_INFO_OPENSTATE_OPENED");

      playButton.setEnabled(true);
      playButton.setImageResource(R.drawable.play_btn);

      break;
    case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PLAYING:

      Log.i(tag, "MEDIA_INFO_PLAYSTATE_PLAYING");

      playButton.setEnabled(true);

      playButton.setImageResource(R.drawable.pause);
      updatePersistentNotification();

      break;
    case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PAUSED:

      Log.i(tag, "MEDIA_INFO_PLAYSTATE_PAUSED");

      playButton.setEnabled(true);

      playButton.setImageResource(R.drawable.play_btn);
      updatePersistentNotification();

      break;
    case AquaNVideoView.MEDIA_INFO_PLAYSTATE_STOPPED:

      Log.i(tag, "MEDIA_INFO_PLAYSTATE_STOPPED");

      playButton.setEnabled(true);

      playButton.setImageResource(R.drawable.play_btn);
      updatePersistentNotification();

      break;
    // Keeps currentSpeed current, so the per-second counters and the speed buckets follow rate
    // changes made during playback.
    case AquaNVideoView.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
      Log.i(tag, String.format("MEDIA_INFO_PLAYBACK_RATE_UPDATE %.1fx",
                             v.getPlaybackRate()));

      currentSpeed = (float) v.getPlaybackRate();

      break;
    default:
      break;
    }
    // In audio-only mode, every info event rebuilds the notification, including the kinds not
    // handled above.
    if (!renderVideo) {
      updatePersistentNotification();
    }
    // Returning false leaves the event unconsumed for the player.
    return false;
  }

  /**
   * Dispatches the notification's broadcast actions. Seeking and play/pause are ignored until the
   * first prepare has finished.
   */
  @Override
  public void onReceiveAction(Intent intent) {
    if (intent.getAction().equals("com.ixlefen.popup.close")) {
      Log.i(tag, "onReceiveAction-com.ixlefen.popup.close");
      closePopup();
    } else if (intent.getAction().equals("com.ixlefen.popup.return")) {
      Log.i(tag, "onReceiveAction-com.ixlefen.popup.return");
      onDoubleTapReturn();
    } else if (intent.getAction().equals("com.ixlefen.popup.ff")) {
      Log.i(tag, "onReceiveAction-com.ixlefen.popup.ff");
      if (videoView != null && prepared) {
        double current = videoView.getCurrentPosition();
        // Seeks by the configured step in milliseconds. Example: a 10-second step from 42000 ms
        // goes to 52000 ms, and rewind by the same step goes to 32000 ms.
        videoView.seekTo(current + ffSeconds * 1000, 0, 0);
      }
    } else if (intent.getAction().equals("com.ixlefen.popup.play")) {
      Log.i(tag, "onReceiveAction-com.ixlefen.popup.play");
      if (videoView != null && prepared) {
        if (videoView.isPlaying()) {
          videoView.pause();
        } else {
          videoView.start();
        }
      }
    } else if (intent.getAction().equals("com.ixlefen.popup.rew")) {
      Log.i(tag, "onReceiveAction-com.ixlefen.popup.rew");
      if (videoView != null && prepared) {
        double current = videoView.getCurrentPosition();
        videoView.seekTo(current - rewSeconds * 1000, 0, 0);
      }
    } else {
      Log.e(tag, "onReceiveAction=" + intent.getAction());
    }
  }

  /**
   * Adds body dragging, pinch resizing and keeping the window inside the screen edges to
   * StandOut's default flags.
   */
  @Override
  public int getFlags(int id) {
    return super.getFlags(id)
               | cdn.duks.standout.constants.StandOutFlags.FLAG_BODY_MOVE_ENABLE //
               | cdn.duks.standout.constants.StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE //
               | cdn.duks.standout.constants.StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
  }

  @Override
  public int getAppIcon() {
    return R.mipmap.ic_launcher;
  }

  @Override
  public String getAppName() {
    return "AquaNManager";
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Both orientations resize window 0 to 70% of the new screen width at the video's aspect
    // ratio.
    int orientation = newConfig.orientation;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      resizeWindow(0, null);
    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      resizeWindow(0, null);
    }
  }

  @Override
  public boolean onMediaPrepare(AquaNVideoView v, String path, boolean isPrepare) {
    return false;
  }

  @Override
  public void onScalingModeChanged(int mCurrentScaleMode) {

  }

  @Override
  public void onShowUI() {

  }

  @Override
  public void onHideUI() {

  }

  /**
   * Empty hooks. onPlayStart and onPlayPrepared are called from onPrepared2, and onPlayStop is
   * called from onCompletion2 and returnToApp.
   */
  private void onPlayStart() {
  }

  private void onPlayStop() {
  }

  private void onPlayPrepared() {
  }

  /**
   * Handles the window's own play and close buttons.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_play:
      if (videoView != null) {
        if (videoView.isPlaying()) {
          // Pausing stops the playback-time counter and the MegaLMS observer, so time spent paused
          // is not counted.
          videoView.pause();
          stopHdmiTimer();
          stopPlayingBlockTimer();
        } else {
          Logger.logPlayDebug("btn_play Player Start");
          // Resuming calls startLmsManager again, which recreates the timers. When MegaLMS is on,
          // that also rebuilds the playing and speed blocks from zero.
          videoView.start();
          startLmsManager();
        }
      }
      break;
    case R.id.btn_close:
      if (videoView != null) {
        int[] LmsData = new int[5];

        LmsData[0] = (int) videoView.getCurrentPosition();
        LmsData[1] = takeRtTime();
        LmsData[2] = getElapsedTime();
        LmsData[3] = getPlayingTime();
        LmsData[4] = (int) videoView.getDuration();

        Logger.logPlayDebug("btn_close LMS Cur[" + LmsData[0] + "  PT[" + LmsData[1] + "]  TM["
                                + LmsData[2] + "]");
        Logger.logPlayDebug("btn_close LMS getRTTime[" + LmsData[3] + "  duration[" + LmsData[4]
                                + "]");
        // Reports the stop as type 2, stops playback, tells the listeners with 3000 and stops the
        // service. This sequence matches closePopup.
        updateTracks(2, LmsData);
        videoView.stopPlayback();
        PopupEventDispatcher.getInstance().dispatchEvent(this, 3000, null);
      }
      stopSelf();
      break;

    }
  }

  /**
   * Returns playback to the calling app after the first prepare. It sends the type 2 report,
   * detaches the touch listeners, hides the window and calls returnToApp with code 1000.
   */
  void onDoubleTapReturn() {
    if (initComplete) {

      int[] LmsData = new int[5];

      LmsData[0] = (int) videoView.getCurrentPosition();
      LmsData[1] = takeRtTime();
      LmsData[2] = getElapsedTime();
      LmsData[3] = getPlayingTime();
      // Records the running state before the report so that returnToApp stores it under "pause".
      if (videoView.isPlaying()) {
        paused = false;
      } else {
        paused = true;
      }
      LmsData[4] = (int) videoView.getDuration();

      Logger.logPlayDebug("onDoule LMS Cur[" //
                              + LmsData[0] + "  PT[" + LmsData[1] + "]  TM[" + LmsData[2] + "]");
      Logger.logPlayDebug("OnDouble LMS getRTTime[" + LmsData[3] + "  duration[" + LmsData[4]
                              + "]");
      updateTracks(2, LmsData);
      Logger.logInfo("onDoubleTap Return APP");
      cdn.duks.standout.ui.Window popUpview = PopupVideoWindow.this.getWindow(0);
      // Detaches the touch listener before hiding, so a second tap during teardown does not start
      // another return.
      if (popUpview != null) {
        popUpview.setOnTouchListener(null);
        setAllWindowsHidden(true);
      }
      if (frameLayout != null) {
        frameLayout.setOnTouchListener(null);
      }
      returnToApp(1000);
    } else {
      Logger.logInfo("onDoubleTap InitPopupComplete false!!!!!!!!!!!!!!!");
    }

  }

  /**
   * Fills lmsSnapshot with the current values for getSelectedTracks. Because takeRtTime is called,
   * each snapshot zeroes the rt time counter.
   */
  @Override
  public void resetTracks() {

    if (videoView != null) {
      lmsSnapshot[0] = (int) videoView.getCurrentPosition();
      lmsSnapshot[1] = takeRtTime();
      lmsSnapshot[2] = getElapsedTime();
      lmsSnapshot[3] = getPlayingTime();
      lmsSnapshot[4] = (int) videoView.getDuration();
      Logger.logPlayDebug("PopUp LMS Cur[" + lmsSnapshot[0]//
                              + "  PT[" + lmsSnapshot[1] + "]"//
                              + "  TM[" + lmsSnapshot[2] + "]");
      Logger.logPlayDebug("PopUp LMS getRTTime[" + lmsSnapshot[3]//
                              + "  duration[" + lmsSnapshot[4] + "]");
    }
  }

  /**
   * Returns the same array object every time, so the next resetTracks overwrites values a caller
   * still holds.
   */
  @Override
  public int[] getSelectedTracks() {
    return lmsSnapshot;
  }

  /**
   * Sends the final report for the item and stops every timer and session, once per item thanks to
   * finished. Types 7, 8 and 18 then stop the player and return to the app with codes 4000, 6000
   * and 5000. The types this class passes itself, 0 and 2, take the default branch and return
   * right after reporting.
   */
  @Override
  public void updateTracks(int type, int[] lmsValues) {
    // A second end event for the same item, for example close after completion, is skipped here.
    if (finished) {
      Logger.logInfo("Popup onCompletionHandler Already Called = Skip");
      return;
    }
    finished = true;
    // Timers are stopped before the report, so no periodic send can run between the final values
    // and the end report.
    stopAllTimers();
    // File mode also asks LmsSender to send its transfer information. A failure there is printed
    // and does not stop the return.
    if (fileMode) {
      handlePlaybackEnd(type, lmsValues);
      try {
        lmsManager.sendTransInfo();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      // In streaming mode the MegaLMS query goes out first. The end report follows only if a
      // bookmark URL is set.
      if (megaLmsEnabled) {
        lmsManager.sendMegaLms(megaLmsUrl, megaLmsData == null ? "" : megaLmsData, buildLmsQuery(), null);
      }
      if (lmsUrl != null && lmsUrl.length() > 0) {
        handlePlaybackEnd(type, lmsValues);
      }
    }

    final int returnCode;
    // The switch maps the end type to the event code for returnToApp. Any other type ends the
    // method here.
    switch (type) {
    case 7:
      returnCode = 4000;
      break;
    case 8:
      returnCode = 6000;
      break;
    case 18:
      returnCode = 5000;
      break;
    default:
      return;
    }
    // Posted to the handler so the player is stopped and the return happens on that thread, not on
    // whichever thread called updateTracks.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (videoView != null) {
          if (videoView.isPlaying()) {
            paused = false;
          } else {
            paused = true;
          }
          videoView.stopPlayback();
          returnToApp(returnCode);
        }
      }
    });
  }

  /**
   * Handles the notification's close action in the same way as the close button: type 2 report,
   * stop, dispatch 3000 and stop the service.
   */
  void closePopup() {
    if (videoView != null) {
      int[] LmsData = new int[5];

      LmsData[0] = (int) videoView.getCurrentPosition();
      LmsData[1] = takeRtTime();
      LmsData[2] = getElapsedTime();
      LmsData[3] = getPlayingTime();
      LmsData[4] = (int) videoView.getDuration();

      Logger.logPlayDebug("btn_close LMS Cur[" + LmsData[0] + "  PT[" + LmsData[1] + "]  TM["
                              + LmsData[2] + "]");
      Logger.logPlayDebug("btn_close LMS getRTTime[" + LmsData[3] + "  duration[" + LmsData[4]
                              + "]");
      updateTracks(2, LmsData);
      videoView.stopPlayback();
      PopupEventDispatcher.getInstance().dispatchEvent(this, 3000, null);
    }
    stopSelf();
  }

  /**
   * Hands playback back to the calling app. It writes the resume state into preferences under the
   * same keys the start Bundle uses, stops the player and timers, raises the return package's task
   * and dispatches eventCode so the listeners learn why the popup ended.
   */
  private void returnToApp(int eventCode) {
    initComplete = false;
    Log.i(tag, "InitPopupComplete false set!!!!!!!!!");
    Log.i(tag, "returnApp start");
    PlayerUtils.putStringPref(this, "url", videoPath);
    // Resume position: the duration if the item completed, the live position if it was prepared,
    // otherwise the start offset it was given. Example: closing before prepare after being opened
    // at 60000 ms stores 60000.
    if (!completed) {
      if (prepared) {
        PlayerUtils.putIntPref(this, "position", (int) videoView.getCurrentPosition());
      } else {
        PlayerUtils.putIntPref(this, "position", startPositionMs);
      }
    } else {
      PlayerUtils.putIntPref(this, "position", (int) videoView.getDuration());
    }
    PlayerUtils.putIntPref(this, "duration", (int) videoView.getDuration());
    PlayerUtils.putStringPref(this, "fileName", fileName);
    PlayerUtils.putStringPref(this, "select_track_infos", selectTrackInfos);
    PlayerUtils.putBooleanPref(this, "pause", paused);
    PlayerUtils.putDoublePref(this, "audiodelay", videoView.getAudioDelayTime());
    PlayerUtils.putDoublePref(this, "audioboost", videoView.getAudioBoost());
    PlayerUtils.putDoublePref(this, "subtitledelay", videoView.getSubtitleDelay());
    // The decoder is stored as 1 for hardware and 2 for software, the same codes onPrepared2 reads
    // from "decoderType".
    if (videoView.isHardwareVideoDecodingEnabled()) {
      PlayerUtils.putIntPref(this, "decoderType", 1);
    } else {
      PlayerUtils.putIntPref(this, "decoderType", 2);
    }
    PlayerUtils.putDoublePref(this, "Speed", videoView.getPlaybackRate());
    // Stores the subtitle URL count plus one "subtitleURL_N" key for each URL, the same layout
    // onReceiveData reads back.
    if (subtitleUrls != null) {
      PlayerUtils.putIntPref(this, "subtitleURL_count", subtitleUrls.size());
      int count = subtitleUrls.size();
      for (int i = 0; i < count; i++) {
        PlayerUtils.putStringPref(this, String.format("subtitleURL_%d", i), subtitleUrls.get(i));
      }
    } else {
      PlayerUtils.putIntPref(this, "subtitleURL_count", 0);
    }
    if (playList != null) {
      PlayerUtils.putIntPref(this, "playlist_pos", playList.getPlayPos());
    }
    // Outside A-B repeat mode the range keys are written as false and 0.0, so a stale range is not
    // restored.
    if (videoView.isABRepeatMode()) {
      Log.i(tag, "isABRepeatMode===" + videoView.isABRepeatMode());
      PlayerUtils.putBooleanPref(this, "popup_ab_open", videoView.isABRepeatMode());
      PlayerUtils.putDoublePref(this, "popup_ab_start", videoView.getABRepeatStartPosition());
      PlayerUtils.putDoublePref(this, "popup_ab_end", videoView.getABRepeatEndPosition());
    } else {
      PlayerUtils.putBooleanPref(this, "popup_ab_open", false);
      PlayerUtils.putDoublePref(this, "popup_ab_start", 0.0);
      PlayerUtils.putDoublePref(this, "popup_ab_end", 0.0);
    }
    // Stops the progress timer and the player after reading their values, because the reads above
    // need a live player.
    stopProgressTimer();
    onPlayStop();
    videoView.stopPlayback();
    // A missing or empty return package skips the task switch; the event is still dispatched.
    if (returnPackage != null && returnPackage.length() > 0) {
      Log.i(tag, "returnApp===" + returnPackage);
      bringAppToFront(returnPackage);
    }
    PopupEventDispatcher.getInstance().dispatchEvent(this, eventCode, null);
    Log.i(tag, "returnApp end");
  }

  /**
   * Brings the first recent task whose base intent belongs to the given package to the front,
   * taking the home stack along.
   */
  private void bringAppToFront(String packageName) {
    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE asks for every recent task, and RECENT_IGNORE_UNAVAILABLE leaves out tasks
    // that cannot be resumed.
    List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
    ActivityManager.RecentTaskInfo match = null;
    for (int i = 0; i < recentTasks.size(); i++) {
      ActivityManager.RecentTaskInfo info = recentTasks.get(i);
      Log.i(tag, "List recentTasks ==1111=" + info.toString());
      Log.i(tag, "List recentTasks ==22=" + info.baseIntent.toString());
      Log.i(tag, "List recentTasks ==33=" + info.baseIntent.toURI().toString());
      Log.i(tag, "List recentTasks ==444=" + info.baseIntent.getComponent().getPackageName());
      if (info.baseIntent.getComponent().getPackageName().equals(packageName)) {
        match = info;
        Log.i(tag, "List match ==444=" + info.baseIntent.getComponent().getPackageName()
                       + "   package:" + packageName);
        break;
      }
    }
    if (match != null) {
      Log.i(tag, "List match ==ID=" + match.id + "   persistentId:" + match.persistentId);
    }
    // RecentTaskInfo.id is -1 for a task that is not running, so only a running task is moved to
    // the front, by its persistent id.
    if (match != null && match.id > -1) {
      activityManager.moveTaskToFront(match.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
    }
  }

  /**
   * A block counts as watched when the unwatched part is under a third of its span, i.e. more than
   * two thirds was played. Example: span 60000 with 45000 played leaves 15000, under 20000, so it
   * is true. With 30000 played, 30000 is not under 20000, so it is false.
   */
  private boolean isBlockCompleted(long span, long length) {
    return (span - length) < (span / 3);
  }

  /**
   * Each stop method cancels the task and the timer and nulls both fields. A cancelled Timer or
   * TimerTask cannot be scheduled again, so the matching start method always creates new ones.
   */
  private void stopSeekLmsTimer() {
    if (seekLmsTask != null) {
      Logger.logInfo("SeekLMS FINISH");
      seekLmsTask.cancel();
      seekLmsTask = null;
    }
    if (seekLmsTimer != null) {
      Logger.logInfo("SeekLMS lmsTimer FINISH");
      seekLmsTimer.cancel();
      seekLmsTimer.purge();
      seekLmsTimer = null;
    }

  }

  private void stopHdmiTimer() {

    if (hdmiTimer != null) {
      hdmiTimer.cancel();
      hdmiTimer = null;
    }

  }

  /**
   * Besides cancelling the 300 ms UI task, in audio-only mode this refreshes the notification so
   * its play icon matches the stopped player.
   */
  private void stopProgressTimer() {
    if (progressTask != null) {
      progressTask.cancel();
      progressTask = null;
    }
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer.purge();
      progressTimer = null;
    }
    if (!renderVideo) {
      updatePersistentNotification();
    }
  }

  private void stopLmsTimer() {

    if (lmsTask != null) {
      Logger.logInfo("LMS FINISH");
      lmsTask.cancel();
      lmsTask = null;
    }
    if (lmsTimer != null) {
      Logger.logInfo("LMS lmsTimer FINISH");
      lmsTimer.cancel();
      lmsTimer.purge();
      lmsTimer = null;
    }
  }

  /**
   * Ends the duplicate-session and seek sessions opened in onPrepared2 and nulls them, so a later
   * prepare opens fresh ones.
   */
  private void stopLmsSessions() {
    DupSessionManager session = lmsSession;
    if (session != null) {
      session.endSession();
      lmsSession = null;
    }
    SelriZaManager seekSession = seekLmsSession;
    if (seekSession != null) {
      seekSession.endSession();
      seekLmsSession = null;
    }
  }

  /**
   * Stops every reporting timer and both sessions. Clearing lmsTimerRunning keeps a queued file
   * LMS tick from sending.
   */
  private void stopAllTimers() {
    stopLmsTimer();
    stopHdmiTimer();
    stopObserverTimer();
    stopContinuePlayTimer();
    stopLmsSessions();
    stopSeekLmsTimer();
    stopPlayingBlockTimer();
    lmsTimerRunning = false;
  }

  private void stopContinuePlayTimer() {
    if (continuePlayTask != null) {
      continuePlayTask.cancel();
      continuePlayTask = null;
    }
    if (continuePlayTimer != null) {
      continuePlayTimer.cancel();
      continuePlayTimer.purge();
      continuePlayTimer = null;
    }
  }

  /**
   * Stores the resume point of the downloaded file under downloadPath. A reset stores 0. Otherwise
   * the live position is stored, unless playback is within the last three seconds, in which case 0
   * is stored so the next open starts from the beginning. Positions of one second or less are not
   * written.
   */
  private void saveContinuePlay(boolean bReset) {
    Logger.logInfo("file_continu_play_save Run");
    String fullPath = downloadPath;
    if (!bReset) {
      // The duration is in whole seconds here while lastPos stays in milliseconds, so the
      // comparison converts the position. Example: a 600 s video at 598500 ms gives 598 + 3 = 601,
      // over 600, so 0 is stored. At 300000 ms, 300000 is stored.
      int duration = (int) (videoView.getDuration() / 1000.0);
      int lastPos = (int) videoView.getCurrentPosition();
      if (lastPos > 1000) {
        if (duration < lastPos / 1000 + 3) {
          continuePlayStore.updatePlayingTime(fullPath, 0L);
          Logger.logPlayDebug("file => " + fullPath + "  ===play time zero set");
        } else {
          continuePlayStore.updatePlayingTime(fullPath, lastPos);
          Logger.logPlayDebug("file => " + fullPath + "  ===play time set[" + lastPos + "]");
        }

      }
    } else {
      continuePlayStore.updatePlayingTime(fullPath, 0L);
      Logger.logPlayDebug("file => " + fullPath + "  ===play time zero set");
    }

  }

  // builds the MegaLMS query from the playing and speed blocks
  public String buildLmsQuery() {
    // Without both block sets, which only startLmsTracking creates when MegaLMS is on, no query
    // exists and null is returned.
    if (playBlocks == null) {
      return null;
    }

    if (speedBlocks == null) {
      return null;
    }

    if (playBlocks.size() == 0) {
      return null;
    }

    // TM sums, over the 17 speed buckets, seconds played at each rate times that rate, giving
    // seconds of content covered. Example: 90 s at 1.0x plus 60 s at 1.5x gives 90 + 90 = 180.
    double totalTime = 0.0;
    for (int i = 0; i < 17; i++) {
      totalTime += (double) speedBlocks.get(i).endTime / 1000.0 * (double) speedBlocks.get(i).startTime / 1000.0;
    }
    long nCurrentTM = (long) totalTime;

    String s88 = "";
    s88 += "&TM=";
    s88 += nCurrentTM;

    s88 += "&PT=";

    // PT is the TM growth since the previous call, never negative. Because lastTotalTime is
    // updated here, each call consumes the delta. Example: TM 120 then 300 reports PT 180. After
    // initSeekBlocks resets the buckets, a smaller TM reports 0.
    if ((nCurrentTM - lastTotalTime) < 0) {
      s88 += "0";
    } else {
      s88 += (nCurrentTM - lastTotalTime);
    }
    lastTotalTime = nCurrentTM;

    // ET is the last observed playback position in whole seconds.
    s88 += "&ET=";
    s88 += lastPosition / 1000;

    // B1 to B10 flag each tenth of the timeline as watched (1) or not (0) using isBlockCompleted.
    for (int i = 0; i < 10; i++) {
      PlayRangeTracker block = playBlocks.get(i);
      if (isBlockCompleted(block.endTime - block.startTime, block.getTotalPlayTime())) {
        s88 += "&B" + (i + 1) + "=1";
      } else {
        s88 += "&B" + (i + 1) + "=0";
      }
    }

    // T1 to T10 give, in seconds, the wall-clock time since tracking started when each block was
    // last seen playing, or 0 if it never was.
    for (int i = 0; i < 10; i++) {
      s88 += "&T" + (i + 1) + "=";
      s88 += playBlocks.get(i).resumeTime / 1000;
    }

    // ST1 to ST8 give the seconds played at 0.6x, 0.8x, 1.0x, 1.2x, 1.4x, 1.6x, 1.8x and 2.0x,
    // taken from every second speed bucket.
    s88 += "&ST1=";
    s88 += speedBlocks.get(2).endTime / 1000;

    s88 += "&ST2=";
    s88 += speedBlocks.get(4).endTime / 1000;

    s88 += "&ST3=";
    s88 += speedBlocks.get(6).endTime / 1000;

    s88 += "&ST4=";
    s88 += speedBlocks.get(8).endTime / 1000;

    s88 += "&ST5=";
    s88 += speedBlocks.get(10).endTime / 1000;

    s88 += "&ST6=";
    s88 += speedBlocks.get(12).endTime / 1000;

    s88 += "&ST7=";
    s88 += speedBlocks.get(14).endTime / 1000;

    s88 += "&ST8=";
    s88 += speedBlocks.get(16).endTime / 1000;

    return s88;
  }

  /**
   * Called every second by the file LMS timer and at the end of playback. It updates the LMS
   * record with the position, then adds one second of runtime and one second of content time
   * scaled by the rate. Example: at 1.5x it adds 1500 to the time and 1000 to the runtime. It does
   * nothing while the sender is offline.
   */
  private void sendLmsPosition(int pos) {
    if (lmsManager != null && !lmsManager.isOffline()) {
      try {
        // Removes data keyed by the current GMT timestamp from playerDb before writing the new
        // position.
        lmsManager.removeData(playerDb.getGmtTimestamp());
        lmsManager.updatePosition(pos);
        if (currentSpeed != 1.0F) {
          lmsManager.addTime((int) (currentSpeed * 1000.0F));
          lmsManager.addRuntime(1000);
        } else {
          lmsManager.addTime(1000);
          lmsManager.addRuntime(1000);
        }

      } catch (Exception ex) {
        Logger.logErrorWithThrowable("posUpdate Error", ex);
      }
    }
  }

  /**
   * Called every second by the seek LMS timer in file mode. It stores the serialized watched-range
   * blocks as the LMS record's user data.
   */
  private void sendPositionUpdate() {
    if (lmsManager != null && !lmsManager.isOffline()) {
      try {
        String seekData = seekObserver.serializeBlocks();
        lmsManager.updateUserData(seekData);
      } catch (Exception ex) {
        Logger.logErrorWithThrowable("posUpdate Error", ex);
      }
    }
  }

  private void stopObserverTimer() {
    if (streamLmsTask != null) {
      streamLmsTask.cancel();
      streamLmsTask = null;
    }
    if (streamLmsTimer != null) {
      streamLmsTimer.cancel();
      streamLmsTimer.purge();
      streamLmsTimer = null;
    }

  }

  /**
   * Called each second by HdmiDetectTask on its timer thread. It advances the three counters only
   * while the player reports playing, so pauses are not counted. It always returns true.
   */
  private boolean updatePlaybackTime() {
    try {
      if ((videoView != null) && videoView.isPlaying()) {
        elapsedTime += (int) (currentSpeed * 1000.0F);
        rtTime += (int) (currentSpeed * 1000.0F);
        playingTime += 1000;
      }
    } catch (Exception ex) {
      Logger.logErrorWithThrowable("detect_hdmi", ex);
    }
    return true;
  }

  /**
   * Returns the rt time since the last call and zeroes it, so each report or snapshot carries only
   * its own interval.
   */
  public int takeRtTime() {
    int retVal = rtTime;
    rtTime = 0;
    return retVal;
  }

  /**
   * Flattens the recorded play ranges of all blocks into one list of maps for the offline MegaLMS
   * store. Blocks with no ranges add nothing.
   */
  public ArrayList<HashMap<String, Long>> getPlayingBlocks() {
    ArrayList<HashMap<String, Long>> list = new ArrayList<>();
    for (int i = 0; i < blockCount; i++) {
      ArrayList<HashMap<String, Long>> ranges = playBlocks.get(i).getRangesAsMaps();
      if (ranges != null && ranges.size() > 0) {
        for (HashMap<String, Long> map : ranges) {
          list.add(map);
        }
      }
    }
    return list;
  }

  public int getPlayingTime() {
    return playingTime;
  }

  public int getElapsedTime() {
    return elapsedTime;
  }

  /**
   * Restarts the MegaLMS observer, which runs processObserverTimer immediately and then every
   * observerInterval milliseconds.
   */
  public void startLmsObserver() {

    if (observerTimer != null) {
      stopPlayingBlockTimer();
    }

    observerTimer = new Timer();
    observerTask = new ObserverTask();

    observerTimer.schedule(observerTask, 0, observerInterval);

  }

  /**
   * Cancels the observer task and its timer. Pausing with the play button and stopAllTimers both
   * call this.
   */
  public void stopPlayingBlockTimer() {
    if (observerTask != null) {
      observerTask.cancel();
      observerTask = null;
    }
    if (observerTimer != null) {
      observerTimer.cancel();
      observerTimer.purge();
      observerTimer = null;
    }
  }

  /**
   * Splits the duration into blockCount equal blocks, or into 1000 ms blocks for videos under ten
   * seconds, and clears their counters. Example: 600000 ms gives 60000 ms blocks starting at 0,
   * 60001, 120002 and so on, each starting one millisecond after the previous end, with the last
   * end clipped to 600000.
   */
  public void initPlayingBlocks() {

    if (videoView == null) {
      return;
    }
    totalDuration = (long) videoView.getDuration();
    Logger.logInfo("InitPlayingBlock :duration [" //
                       + totalDuration + "]");

    long dwBlockDuration = 0;

    // For a 5000 ms video the 1000 ms blocks step past the end. Block 5 starts at 5005 and its end
    // is clipped to 5000, so positions never fall inside it.
    if (totalDuration < 10000) {
      dwBlockDuration = 1000;
    } else {
      dwBlockDuration = totalDuration / blockCount;
    }
    Logger.logInfo("InitPlayingBlock :dwBlockDuration [" //
                       + dwBlockDuration + "]");

    // The tracking clock restarts here, so every block's resumeTime is measured from this call.
    playStartTime = System.currentTimeMillis();

    blockCount = 10;

    playBlocks = new Vector<PlayRangeTracker>();
    for (int i = 0; i < (int) blockCount; i++) {
      PlayRangeTracker m_aPlay_Block_Elem = new PlayRangeTracker();
      m_aPlay_Block_Elem.resetRanges();
      playBlocks.add(m_aPlay_Block_Elem);
    }

    int nPlayBlockLength = 0;

    long dwStartPos = 0;
    // Each block's anchor is its index.
    while (nPlayBlockLength < blockCount) {

      PlayRangeTracker pElem = playBlocks.get(nPlayBlockLength);
      pElem.startTime = dwStartPos;
      pElem.endTime = dwStartPos + dwBlockDuration;
      pElem.pausedTime = 0;
      pElem.resumeTime = 0;
      pElem.setAnchor(nPlayBlockLength);
      dwStartPos = pElem.endTime + 1;
      if (pElem.endTime > totalDuration) {
        pElem.endTime = totalDuration;
      }
      nPlayBlockLength++;
    }
  }

  /**
   * Creates the 17 speed buckets. startTime holds the rate times 1000 (400 for 0.4x up to 2000 for
   * 2.0x) and endTime accumulates the milliseconds played at that rate. PT also restarts from
   * zero.
   */
  public void initSeekBlocks() {

    speedBlocks = new Vector<TimeRange>();
    for (int i = 0; i < 17; i++) {
      TimeRange newTr = new TimeRange();
      speedBlocks.add(newTr);
    }

    // playback rates from 0.4x to 2.0x in steps of 0.1x
    for (int i = 0; i < 17; i++) {
      speedBlocks.get(i).startTime = 400 + i * 100;
      speedBlocks.get(i).endTime = 0;
    }

    lastTotalTime = 0;
  }

  /**
   * Resets and restarts MegaLMS tracking when it is enabled and the duration is known. Every call,
   * including one from the play button, rebuilds the blocks and buckets from zero.
   */
  public void startLmsTracking() {
    if (megaLmsStore == null) {
      megaLmsStore = ((AquaGlobal) getApplicationContext()).getContentManager();
    }

    if (megaLmsEnabled) {
      // With no duration yet the blocks cannot be sized, so tracking is skipped until a later
      // call.
      if (videoView.getDuration() == 0.0) {
        Logger.logDebug("Player MegaLMS getDuration Zero Init Skip");
        return;
      }
      initSeekBlocks();
      initPlayingBlocks();
      stopPlayingBlockTimer();
      startLmsObserver();

    }
  }

  /**
   * Runs every observerInterval on the observer timer thread. While playing it credits the block
   * that contains the position and the bucket for the current rate, and sends MegaLMS when the
   * interval elapses. Exceptions are printed so the timer keeps running.
   */
  private void processObserverTimer() {

    try {
      if (videoView == null) {
        return;
      }
      if (videoView.isPlaying() && totalDuration > 0) {
        long nCurrent = (long) videoView.getCurrentPosition();
        lastPosition = nCurrent;
        for (int i = 0; i < blockCount; i++) {
          PlayRangeTracker pElem = playBlocks.get(i);

          // Block bounds are start-inclusive and end-exclusive, so a position equal to a block's
          // end is not credited to that block.
          if (nCurrent >= pElem.startTime && nCurrent < pElem.endTime) {
            // The block's pausedTime field accumulates the playing time spent inside that block,
            // one observerInterval per tick.
            pElem.pausedTime += observerInterval;
            Logger.logInfo("===== TimerProcForObserver matching ===dwAccumulatedPlayingTime=>"
                               + pElem.pausedTime);

            // A negative difference, which happens if the wall clock moves backwards, is stored as
            // 0.
            long msPlayTime = System.currentTimeMillis() - playStartTime;
            if (msPlayTime < 0) {
              pElem.resumeTime = 0;
            } else {
              pElem.resumeTime = msPlayTime;
            }

            pElem.recordPosition(lastPosition);
          }
        }

        // Only rates that land exactly on a 0.1x step match a bucket. Example: 1.5x gives 1500,
        // which matches the 2.0x-minus-five bucket i = 11, while 1.25x gives 1250 and is not
        // counted.
        int current = (int) (currentSpeed * 1000.0F);
        for (int i = 0; i < speedBlocks.size(); i++) {
          TimeRange tr = speedBlocks.get(i);
          if (tr.startTime == current) {
            tr.endTime += observerInterval;
          }
        }
        megaLmsElapsed = (int) (megaLmsElapsed + observerInterval);
        // Example: with megaLmsInterval 60 and a 1000 ms tick, a query is sent on every 60th
        // playing tick and the counter restarts. Paused ticks are not counted.
        if (megaLmsInterval > 0 && megaLmsElapsed / 1000 >= megaLmsInterval) {
          Logger.logInfo("===== TimerProcForObserve SendMegaLMS");
          megaLmsElapsed = 0;
          sendMegaLms(megaLmsUrl, megaLmsData == null ? "" : megaLmsData, buildLmsQuery());
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * In file mode it checks the current playlist file's download status through playerDb. It
   * returns true when the status is neither UNSET_ZERO nor SIGNATURE_MISMATCH, which the log
   * labels as an error, and also when there is no playlist or no file path. Outside file mode it
   * returns false. Callers skip to the next item while it returns true.
   */
  private boolean hasPlayCountLeft() {
    if (fileMode) {
      if (playList != null) {
        String playKey = playList.getFilePath();
        if (playKey != null) {
          String customer = playList.getCustomerId();
          String cid = playList.getContentId();
          String hidden = playList.getUserId();
          int nPlayCount = playerDb.getDownloadStatus(playKey, customer, cid, hidden);
          Logger.logInfo("##### [ PlayCount [ " + playKey + "|" + nPlayCount + "|" + customer + "|"
                             + cid + "|" + hidden + " ] #####");
          if (nPlayCount != DownloadErrorMessages.UNSET_ZERO
              && nPlayCount != DownloadErrorMessages.SIGNATURE_MISMATCH) {
            Logger.logInfo("##### [ PlayCount Error [ " + nPlayCount + " ] #####");
            return true;
          }
          return false;
        }
      }
      Logger.logInfo("##### [ PlayCount Error #####");
      return true;
    }
    return false;
  }

  /**
   * Advances the playlist when another item exists and returns what playNext reports. It returns
   * false at the end of the list.
   */
  private boolean hasNextFile() {
    if (playList.hasNextItem()) {
      boolean repeat = playList.playNext();
      if (!playList.isUrlMode()) {
        playList.getFilePath();
      }
      return repeat;
    } else {
      return false;
    }
  }

  /**
   * Loads the per-item settings for the playlist's current item: LMS and subtitle data for
   * streaming, or the stored LMS settings for a downloaded file. It always returns true and does
   * not load the media itself.
   */
  private boolean startPlayback() {
    if (playList.isUrlMode()) {
      // process streaming
      Logger.logInfo("Popup Streaming");
      loadStreamInfo();
      updateDrmInfo();

      return true;

    } else {
      Logger.logInfo("Popup FILE PLAY");
      openFilePlayback();
      Logger.logInfo("EDUMANAGER FILE PLAY SET COMPLETE");
      return true;
    }
  }

  /**
   * Copies the streaming item's MegaLMS interval, URL and data and its bookmark URL and data into
   * the reporting fields. Only values the item actually has replace the current ones.
   */
  private void loadStreamInfo() {
    if (playList.isUrlMode()) {
      if (playList.hasSendInterval()) {
        megaLmsInterval = playList.getSendInterval();
      }
      if (playList.hasMegaLmsUrl()) {
        megaLmsUrl = playList.getMegaLmsUrl();
        if ((megaLmsUrl != null && megaLmsUrl.length() > 1)) {
          megaLmsEnabled = true;
        }
      }
      if (playList.hasMegaData()) {
        megaLmsData = playList.getMegaData();
      }

      // The bookmark URL, when longer than one character, becomes the end-of-playback report
      // target, and only then may the item enable seek LMS.
      if (playList.getBookmarkUrl() != null && playList.getBookmarkUrl().length() > 1) {
        lmsUrl = playList.getBookmarkUrl();
        lmsData = playList.getBookmarkData();
      }

      if (playList.getBookmarkUrl() != null && playList.getBookmarkUrl().length() > 1) {
        if (playList.isUseSeekLms()) {
          seekLmsEnabled = true;
        }
      }

      // The item's progress period becomes the streaming progress timer period, and file LMS is
      // switched off for streaming items.
      lmsInterval = (int) playList.getProgressMillis();
      fileLmsEnabled = false;
    }
  }

  /**
   * Loads the customer's stored LMS settings for a downloaded item. It sets the decoded MegaLMS
   * URL and the seek and watch options on the session and the fields. If the lookup fails, the
   * previous settings are kept.
   */
  private void openFilePlayback() {
    if (!playList.isUrlMode()) {
      boolean needResume = false;
      if (lmsManager != null) {
        lmsManager.setOffline(false);
      }

      String customer = playList.getCustomerId();
      Logger.logInfo("customer : [" + customer + "]");
      LmsSettings lmsSettings = null;
      try {
        lmsSettings = playerDb.findContentInfo(customer);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (lmsSettings != null) {
        String megalms = lmsSettings.getMegaLms();
        megaLmsUrl = megalms;
        megaLmsData = "";
        if (megalms != null && megalms.length() > 1) {
          try {
            // The stored MegaLMS URL is URL-decoded as UTF-8, and its periodic interval is set to
            // 0, so only the final send in updateTracks uses it.
            megaLmsUrl = URLDecoder.decode(megaLmsUrl, "utf-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

          Logger.logInfo("FILE OPEN getMegaLms : [ " + megaLmsUrl + " ]");
          megaLmsInterval = 0;
        }
        // An LMS interval of 5000 or more turns seek LMS on. Example: 3000 turns it off, while the
        // check below still turns file LMS on because the interval is above 0.
        if (lmsSettings.getLmsInterval() >= 5000) {
          playList.setUseSeekLms(true);
          seekLmsEnabled = true;
        } else {
          playList.setUseSeekLms(false);
        }
        boolean isWatch = (lmsSettings.getLmsInterval() > 0) ? true : needResume;
        playList.setLmsOption(isWatch);
        fileLmsEnabled = playList.isLmsOption();
      }
    }
  }

  /**
   * For a streaming item with an SMI subtitle URL, it replaces the URL with the subtitle file path
   * that playerDb returns and stores it as the item's memo. A failure is only logged.
   */
  private void updateDrmInfo() {
    if (playList.isUrlMode()) {
      if (playList.hasSmiUrl()) {
        try {
          String smiKey = playList.getSmiUrl();
          smiKey = playerDb.getSubtitleFile("mgd", smiKey);
          playList.setMemo(smiKey);
        } catch (Exception e) {
          Logger.logErrorWithThrowable("SMI FAIL", e);
        }
      }
    }
  }

  /**
   * Starts the reporting timers for the current mode, then MegaLMS tracking. File mode announces
   * the start or completion to LmsSender and runs the per-second file and seek timers plus the
   * three-second resume-point saver. Streaming mode runs the progress timer and the playback-time
   * counter.
   */
  private void startLmsManager() {
    Logger.logInfo("POPUP StartLMSManager");
    if (fileMode) {
      // file mode
      if (fileLmsEnabled) {
        Logger.logInfo("StartLMSManager add Lms data");
        if (lmsManager != null) {
          try {
            Logger.logInfo("StartLMSManager add Lms cid:" + downloadCid);
            Logger.logInfo("StartLMSManager add Lms customerid:" + downloadCustomer);
            Logger.logInfo("StartLMSManager add Lms userid:" + downloadUserId);
            lmsManager.sendStart(downloadCustomer, downloadUserId,
                         downloadCid, 0,
                         0, 0, playerDb.getGmtTimestamp());

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        startLmsTimer();
      }
      if (seekLmsEnabled) {
        if (lmsManager != null) {
          try {
            Logger.logInfo("StartLMSManager add SeekLms cid:" + downloadCid);
            Logger.logInfo("StartLMSManager add SeekLms customerid:" + downloadCustomer);
            Logger.logInfo("StartLMSManager add SeekLms userid:" + downloadUserId);
            lmsManager.sendCompletion(downloadCustomer, downloadUserId,
                         downloadCid, "");

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        startSeekLmsTimer();
      }

      // The resume-point saver starts only if it is not already running, so repeated play presses
      // do not restart it.
      if (continuePlayTimer == null) {
        Logger.logInfo("StartLMSManager dl playing count run");

        startContinuePlayTimer();
      }
    } else {
      // content mode
      Logger.logDebug("StartLMSManager Streaming LMS");
      // The streaming progress timer is restarted on every call and is skipped when lmsInterval is
      // 0 or less.
      startStreamLmsTimer();
      // lmsTimer is only created in file mode, so in streaming mode this check passes on every
      // call and the playback-time counter is replaced by a fresh one.
      if (lmsTimer == null) {
        Logger.logInfo("StartLMSManager dl Lms run");
        startDownloadLmsTimer();
      }

    }
    // Runs in both modes, so MegaLMS tracking restarts with fresh blocks every time reporting
    // starts.
    startLmsTracking();
  }

  /**
   * Replaces any running file LMS timer with one that sends the live position once per second,
   * starting after one second. The running flag is set before the first tick can happen.
   */
  private void startLmsTimer() {
    stopLmsTimer();
    lmsTask = new TimerTask() {
      @Override
      public void run() {
        if (lmsTimerRunning) {
          int current = (int) videoView.getCurrentPosition();
          sendLmsPosition(current);
        }
      }
    };

    lmsTimer = new Timer();
    lmsTimer.schedule(lmsTask, 1000, 1000);
    Logger.logInfo("lmsTimer Create1");
    lmsTimerRunning = true;

  }

  /**
   * Replaces the playback-time counter with one ticking each second after a one-second delay.
   */
  private void startDownloadLmsTimer() {
    stopHdmiTimer();
    hdmiTimer = new Timer();
    HdmiDetectTask task = new HdmiDetectTask();
    hdmiTimer.schedule(task, 1000, 1000);
  }

  /**
   * Replaces the seek LMS timer with one that stores the watched-range blocks each second,
   * starting after one second.
   */
  private void startSeekLmsTimer() {
    stopSeekLmsTimer();
    seekLmsTask = new TimerTask() {
      @Override
      public void run() {
        Logger.logInfo("SeekDownloadLmsTimer Run");
        if (seekLmsRunning) {
          sendPositionUpdate();
        }
      }
    };

    seekLmsTimer = new Timer();
    seekLmsTimer.schedule(seekLmsTask, 1000, 1000);
    Logger.logInfo("seeklmsTimer Create1");
    seekLmsRunning = true;

  }

  /**
   * Example: lmsInterval 30000 posts the first progress report after 30 s and another every 30 s,
   * each scheduled after the previous run. An interval of 0 or less starts nothing and leaves any
   * existing timer running.
   */
  public void startStreamLmsTimer() {
    long lmsInterval = this.lmsInterval;

    if (lmsInterval > 0) {
      stopObserverTimer();
      streamLmsTimer = new Timer();
      streamLmsTask = new LmsUpdateTask();
      streamLmsTimer.schedule(streamLmsTask, lmsInterval, lmsInterval);
    }
  }

  /**
   * Replaces the UI progress timer with one that refreshes the seek bar and time label every 300
   * ms, starting at once.
   */
  private void startProgressTimer() {
    stopProgressTimer();
    progressTask = new ProgressTask(progressTaskCount++);
    progressTimer = new Timer();
    progressTimer.schedule(progressTask, 0, 300);
  }

  /**
   * Returns the current screen width in pixels, which changes with orientation.
   */
  private int getDeviceWidth() {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

    int deviceWidth = displayMetrics.widthPixels;
    int deviceHeight = displayMetrics.heightPixels;

    Log.e(tag, "displayMetrics.density : " + displayMetrics.density);
    Log.e(tag, "deviceWidth(px) : " + deviceWidth + ", deviceHeight(px) : " + deviceHeight);

    return deviceWidth;
  }

  /**
   * Replaces the resume-point saver with a fixed-rate task that saves the file position every
   * three seconds, after an initial one-second delay.
   */
  private void startContinuePlayTimer() {
    stopContinuePlayTimer();
    continuePlayTask = new TimerTask() {
      @Override
      public void run() {
        Logger.logInfo("startcontinueplayTimer Run");

        // Update continue play data
        if (fileMode) {
          saveContinuePlay(false);
        }
      }
    };

    continuePlayTimer = new Timer();
    continuePlayTimer.scheduleAtFixedRate(continuePlayTask, 1000, 1000 * 3);

  }

  /**
   * Pauses on an incoming ring and starts playback again when the call goes off-hook. Whatever the
   * app did during the call, off-hook starts a player that is not playing.
   */
  private class CallStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        Log.d("DEBUG", "IDLE");
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        Log.d("DEBUG", "RINGING");
        if (videoView != null && videoView.isPlaying()) {
          videoView.pause();
        }
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        Log.d("DEBUG", "OFFHOOK");
        if (videoView != null && videoView.isPlaying() == false) {
          videoView.start();
        }
        break;
      }
    }
  }

  /**
   * The application object must be an AquaGlobal. It supplies the download database, the
   * continue-play store and the LMS sender shared with the rest of the app.
   */
  private void initManagers() {
    AquaGlobal application = (AquaGlobal) getApplicationContext();
    playerDb = application.getSystemManager();
    continuePlayStore = application.getContentManager();
    lmsManager = application.getLmsManager();
  }

  /**
   * Empty hook called from onPrepared2 once the first seek has been issued.
   */
  public void onSeekReady() {}

  /**
   * Runs on the progress timer thread and posts the actual UI update to the handler, because views
   * must be changed on that thread. Example: 45000 ms of 180000 ms sets progress 250 of 1000.
   */
  public class ProgressTask extends TimerTask {
    int index = 0;

    public ProgressTask(int cur) {
      index = cur;
    }

    @Override
    public void run() {
      // The update is skipped while the player is paused, so a drag preview in the label is not
      // overwritten.
      handler.post(new Runnable() {

        @Override
        public void run() {
          Logger.logInfo("startTimer Run===" + index);

          if (videoView.isPlaying()) {
            double current = videoView.getCurrentPosition();

            seekBar.setProgress((int) (current
                                           / videoView.getDuration() * seekBar.getMax()));
            totalTimeView.setText(PlayerUtils.formatDuration(current) //
                                      + "/" + PlayerUtils.formatDuration(videoView.getDuration()));
          }
        }
      });
    }

  }

  /**
   * Resizes the given window, or window id if none is given, to 70% of the screen width at the
   * video's aspect ratio, with limits from 20% of the width up to the full width. Example: a 1080
   * px screen and a 1920x1080 video give 756 by ceil(425.25) = 426 px. Anchor 0, 0 keeps the
   * top-left corner in place while resizing.
   */
  private void resizeWindow(final int id, cdn.duks.standout.ui.Window paramWindow) {
    cdn.duks.standout.ui.Window window;
    if (paramWindow == null) {
      window = getWindow(id);
    } else {
      window = paramWindow;
    }
    int pxWidth = (int) (getDeviceWidth() / 100.0f * 70);
    double ratio = (double) pxWidth / (double) videoWidth;
    double calcHeight = ratio * (double) videoHeight;
    int pxHeight = (int) Math.ceil(calcHeight);
    Log.e(tag, String
                   .format("checkForEdges StandOutLayoutParams : pxWidth: %d pxHeigt:%d", //
                           pxWidth, pxHeight));

    StandOutWindow.StandOutLayoutParams params = new StandOutWindow.StandOutLayoutParams(0, //
                                        pxWidth, pxHeight);

    int displayPercent = (int) (getDeviceWidth() / 100.0f * 20);

    double ratioMin = (double) displayPercent / (double) videoWidth;
    double calcMinHeight = ratioMin * (double) videoHeight;
    int pxMinHeight = (int) Math.ceil(calcMinHeight);
    params.minHeight = pxMinHeight;
    params.minWidth = displayPercent;

    Log.e(tag, String.format("checkForEdges StandOutLayoutParams : minHeight: %d minWidth:%d", //
                             params.minHeight, params.minWidth));

    int maxDeviceWidth = getResources().getDisplayMetrics().widthPixels;
    ratio = (double) maxDeviceWidth / (double) videoWidth;
    calcHeight = ratio * (double) videoHeight;

    params.maxWidth = maxDeviceWidth;
    params.maxHeight = (int) Math.ceil(calcHeight);

    Log.e(tag, String.format("checkForEdges StandOutLayoutParams : maxWidth: %d maxHeight:%d", //
                             params.maxWidth, params.maxHeight));

    window.setLayoutParams(params);
    window.edit().setAnchorPoint(0f, 0f).setSize(pxWidth, pxHeight).commit();

    Log.e(tag, String.format("resize : %d %d %d %d", pxWidth, pxHeight, videoWidth, videoHeight));
  }

  /**
   * Turns the taps that the window's touch listener feeds in into actions: a double tap returns to
   * the app, and a single tap toggles the control overlay.
   */
  public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      onDoubleTapReturn();
      // Returning false leaves the event for further handling.
      return false;

    }

    /**
     * Showing the overlay also paints the window background with the popup colour, and hiding it
     * makes the background transparent again. This is ignored until the first prepare has
     * finished.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      if (initComplete) {
        if (expandLayout.getVisibility() == View.VISIBLE) {
          expandLayout.setVisibility(View.GONE);
          windowLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
          expandLayout.setVisibility(View.VISIBLE);
          windowLayout.setBackgroundColor(getResources().getColor(
              R.color.cdn_popup_background_color));
        }
      } else {
        Logger.logInfo("onSingleTapConfirmed InitPopupComplete false!!!!!!!!!!!!!!!");
      }
      return false;
    }
  }

  private class HdmiDetectTask extends TimerTask {

    @Override
    public void run() {
      try {
        updatePlaybackTime();
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    }
  }

  /**
   * Runs the MegaLMS observer step on the observer timer thread.
   */
  private class ObserverTask extends TimerTask {

    @Override
    public void run() {
      processObserverTimer();
    }
  }

  /**
   * Checks that the stream timer still exists before posting, so a tick already queued when
   * stopObserverTimer ran does nothing.
   */
  class LmsUpdateTask extends TimerTask {

    @Override
    public void run() {
      if (streamLmsTimer != null) {
        postLmsUpdate();
      }
    }
  }

  /**
   * Forwards the notification broadcasts registered in createAndAttachView to onReceiveAction.
   */
  private class ActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      onReceiveAction(intent);
    }
  }

  private class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        // State 0 means unplugged and pauses playback, so sound does not switch to the speaker.
        // State 1 means plugged and is only logged; a missing extra gives -1 and is logged as
        // unknown.
        int headSetState = intent.getIntExtra("state", -1);
        switch (headSetState) {
        case 0:
          Log.d(tag, "Headset is unplugged");
          if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
          }

          break;
        case 1:
          Log.d(tag, "Headset is plugged");
          break;
        default:
          Log.d(tag, "I have no idea what the headset state is");
        }
      }
    }
  }

}
