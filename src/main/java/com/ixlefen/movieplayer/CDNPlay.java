/*
 * Plays video through an nPlayer-based view and routes both downloaded and streamed content
 * through the native cdncore loopback server. It also measures how the content was watched and
 * hands results to listeners and the abstract updateTracks. The usual order of calls is setters
 * (native mode, external dirs, section range, listeners), then prepareUrl to build contentUrl and
 * subtitlePath, then initPlayer, which builds the view, controller, watermark overlay and
 * receivers and either opens contentUrl or hands over a playlist. Player callbacks move
 * playerState, start and stop the two timers, and end in onComplete, which passes a result code
 * and the snapshot from resetTracks to updateTracks. A one-second timer adds up rate-scaled play
 * time, and a tick timer fills per-block and per-rate counters that saveLectureInfo turns into a
 * report string.
 */
package com.ixlefen.movieplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.media.widget.SubtitleEntry;
import com.ixlefen.media.widget.SubtitleView;
import com.peldavo.nplayer.media.nPlayerSDK;
import app.selriza.Logger;
import app.player.CpuInfo;
import app.player.PlayRangeTracker;
import app.player.SeekBlockManager;
import app.player.TimeRange;
import app.navigation.Category;
import app.navigation.Playlist;
import app.splash.FloatingView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;

abstract public class CDNPlay implements
		AquaNVideoView.PreparedListener,
		AquaNVideoView.ErrorListener,
		AquaNVideoView.InfoListener, AquaNVideoView.CompletionListener, 
		AquaNVideoView.VideoSizeChangedListener,
		AquaNMediaController.RepeatListener,AquaNMediaController.CloseListener,
		SeekBar.OnSeekBarChangeListener,
		AquaNVideoExtView.OnSeekChangeListener,
		AquaNVideoView.PrepareListener,
		AquaNMediaController.PopupListener,
		TrackSelection {

	
	static{
		// Runs once when the class is initialised, so every native method below can be called from
		// any instance or static helper.
		System.loadLibrary("cdncore");
	}

	// The play core in cdncore: a loopback server (port "0" = any) that serves /cddr_dnp files and
	// passes stream requests on with the auth query given here.
	public static native void StartCore(String port);
	public static native int GetPort();
	/**
	 * Called from releasePlayer only when nativeMode is true.
	 */
	public static native void StopCore();
	/**
	 * Receives the query text after '?', without the '?' itself, as getPlayUrl and prepareUrl pass
	 * it.
	 */
	public static native void SetAuth(String query);
	/**
	 * prepareUrl sets type 2 for every stream whose URL yields a query.
	 */
	public static native void SetAuthType(int type);
	/**
	 * Read only for logging in onError2.
	 */
	public static native int GetError();
	/** Reverses CDNDRM.encryptString. */
	public static native String decryptString(String encrypted);

	private static String licenseKey = null;
	private static String licenseAsset = null;
	private static String iniAsset = null;

	/**
	 * The values go into static fields, so every instance in the process shares the last values
	 * set.
	 */
	public static void setLicenseInfo(String key, String licAsset, String iniAssetName) {
		licenseKey = key;
		licenseAsset = licAsset;
		iniAsset = iniAssetName;
	}

	/** The nPlayer SDK still has to be initialised (and its licence checked) in this process. */
	public static boolean isSdkRequired(Context context) {
		// True until the SDK reports a successful library init; initPlayer uses this to run the
		// SDK init at most until it succeeds once.
		return !nPlayerSDK.isLibInitSuccessed();
	}

	/** Hash of the user id sent with the duplicate-session requests. */
	public static int computeHashValue(String value) {
		// String.hashCode is fixed by the Java spec, so the same id gives the same number on every
		// device and run; null maps to 0.
		return value == null ? 0 : value.hashCode();
	}

	/** The core's loopback URL for a stream URL ("" for other schemes); its query goes to the core as auth. */
	public static String getPlayUrl(String url) {
		StartCore("0");
		int query = url.indexOf('?');
		if (query > -1) {
			SetAuth(url.substring(query + 1));
			url = url.substring(0, query);
		}
		// A URL with any other scheme still has its query passed to SetAuth before "" is returned.
		String scheme = url.startsWith("https://") ? "https://" : url.startsWith("http://") ? "http://" : null;
		if (scheme == null)
			return "";
		return "http://127.0.0.1:" + GetPort() + "/" + url.substring(scheme.length()).replaceAll("//", "/")
				+ "?isSecure=" + (scheme.equals("https://") ? 1 : 0);
	}

	/** The first installed package whose name starts with the prefix, or null. */
	public static String findRemoteAgent(Context context, String packagePrefix) {
		// Returns the first match in the order the package manager lists packages, so with several
		// matching packages the choice follows that order.
		for (android.content.pm.PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(packagePrefix))
				return info.packageName;
		}
		return null;
	}

	/**
	 * Created in initPlayer and set to null in releasePlayer; most methods test it for null first.
	 */
	private AquaNVideoExtView videoView = null;
	private AquaNMediaController mediaController = null;
	private Playlist playList = new Playlist();
	private FloatingView waterMarkView = null;
	private LinearLayout container = null;
	private boolean repeatEnabled = false;
	
	/**
	 * The URL as given to prepareUrl; contentUrl is what the view opens, and subtitlePath is
	 * derived next to it.
	 */
	private String originUrl = null;
	private String contentUrl = null;
	private String localUrl = null;
	private String cacheUrl = null;
	private String subtitlePath = null;
	
	/**
	 * Cleared by onMediaPrepare and onPrepared2.
	 */
	boolean preparing  =false;
	// 1: stopped, 2: playing, 3: paused
	private int playerState = 1;
	/**
	 * Set only when a pause arrives while the activity is not paused; onResume then does not
	 * restart playback.
	 */
	private boolean userPaused = false;
	private boolean pausedFlag = false;
	private boolean activityPaused = false;
	/**
	 * Set when the activity pauses with the screen off; startLms keeps the counters instead of
	 * zeroing them, and onResume clears it.
	 */
	private boolean screenOffPause = false;
	private boolean customUiFlag = false;
	
	
	/**
	 * Takes 0 to 3 from setScreenMode; applySeekable maps it to disabled controller features.
	 */
	private int screenMode = 0;
	private boolean seekable = true;
	private boolean hdmiConnected = false;
	private int seekStartPosition = 0;
	/**
	 * Start position in ms used by onPrepared2; filled from the bookmark query parameter, from
	 * setPosition, or from the position at onPauseActivity.
	 */
	private int seekPosition = 0;
	/**
	 * Duration in whole seconds, set in onPrepared2.
	 */
	private int totalTime = 0;
	/**
	 * Name of the stream query parameter whose value prepareUrl reads as the start position.
	 */
	private String bookmarkParam = "" ;
	private boolean endFlag = false;
	
	/**
	 * When false, initPlayer and restartPlayback percent-encode contentUrl before opening it.
	 */
	public boolean isStreaming =false;
	/**
	 * Inserted between the first external files dir and the part of a "/cddr_dnp" path after that
	 * prefix.
	 */
	public final String localPathPrefix = "/.CDN";
	/**
	 * When true, streams are opened through the loopback server; initPlayer may switch it on when
	 * the SDK supports only its embedded player.
	 */
	public boolean nativeMode = true;
	private int mode = 0;
	private ArrayList<String> externalDirs = null;
	
	/**
	 * Gates the one-second timer in startLmsTimer and stopLmsTimer.
	 */
	private boolean lmsEnabled = false;
	/**
	 * Grows by playbackRate*1000 per second of play, so 10 s at 1.5x adds 15000.
	 */
	private int playingTime = 0;
	/**
	 * Same increments as playingTime, but consumePlayTime zeroes it on each read.
	 */
	private int playTime = 0;
	/**
	 * Wall-clock play in ms, 1000 per tick whatever the rate.
	 */
	private int elapsedMs = 0;
	private Timer lmsTimer = null;
	/**
	 * Copied from the view on MEDIA_INFO_PLAYBACK_RATE_UPDATE; 1.0 until then.
	 */
	public float playbackRate = 1.0f;
	/**
	 * When 0, startLms zeroes the time counters; any other value keeps them.
	 */
	public int lmsInterval = 0 ;
	
	/**
	 * Compared with contentUrl in setLmsActive to decide whether the LMS blocks must be rebuilt.
	 */
	String previousUrl = "";
	boolean resetNeeded = false;
	
	/**
	 * blockCount slices of the duration built by initBlocks; null until then, and tickLms and
	 * getBlockRecords index into it.
	 */
	private Vector<PlayRangeTracker> blocks = null;
	/**
	 * Built by initBitrateBlocks with 17 entries; startTime holds a rate key (rate*1000), endTime
	 * the ms played at that rate.
	 */
	private Vector<TimeRange> bitrateBlocks = null;
	/**
	 * Gates startMegaLms; set through setLmsActive.
	 */
	private boolean lmsActive = false;
	public long playlistStart =0;
	public long duration =0 ;
	public long blockCount = 10;
	/**
	 * Wall-clock ms at initBlocks; tickLms stores the time since then in each block it hits.
	 */
	public long startTime =0 ;
	/**
	 * Last position sampled by tickLms, reported as ET in seconds.
	 */
	public long currentPosMs =0 ;
	/**
	 * Both the tick period and the ms added to counters per tick, so the counters assume each tick
	 * lasts exactly this long.
	 */
	public long timerInterval = 1000;
	/**
	 * The TM value from the previous saveLectureInfo call; PT is the difference from it.
	 */
	public long lastLmsTotal =0;
	public String lectureId = "";
	public String userId = "";
	/**
	 * Seconds between automatic saves in tickLms; 0 turns the periodic save off.
	 */
	public int megaLmsIntervalSec = 0;
	/**
	 * Adds up timerInterval ms and is divided by 1000 before the comparison with
	 * megaLmsIntervalSec.
	 */
	public int elapsedSec = 0;
	private Timer tickTimer = null;
	public int videoWidth = 0;
	public int videoHeight = 0;

	
	/**
	 * Snapshot filled by resetTracks in the order position, consumed playTime, playingTime,
	 * elapsedMs, duration; getSelectedTracks returns this same array.
	 */
	private int[] lmsValues = new int[5];
	private boolean initialized = false;
	/**
	 * 0 until prepareUrl or getNativeUrl starts the core; prepareUrl starts it only while this is
	 * 0.
	 */
	private int serverPort = 0 ;
	/**
	 * Set true at the end of onPrepared2 and cleared by every stop, error and completion path;
	 * isPlaying, seek logging and onResume depend on it.
	 */
	private boolean playListActive = false;

	/**
	 * Section bounds in ms; isSectionPlay decides whether they apply.
	 */
	private int sectionStart = 0;
	private int sectionEnd = 0;

	/**
	 * Positions in ms used to detect and log seeks; lastSeekPos is the last position seen, so the
	 * next jump is measured from it.
	 */
	private double lastSeekPos = 0;
	private double seekStartPos =0;
	private double seekEndPos = 0;
	
	/**
	 * Receives seek spans and extended blocks from the seek callbacks when seekLogging is on;
	 * getLmsLog serializes it.
	 */
	SeekBlockManager lmsReporter = new SeekBlockManager();
	boolean seekLogging = false;
	private boolean customUi = false;
	
	private Releasable playerListener = null;
	private ReadyCheck popupListener = null;
	private PlaybackMarker lifecycleHandler = null;
	private DownloadRecordStore lmsListener = null;
	private PreferenceStore playListListener = null;
	private AquaNMediaController.BookMarkListener bookmarkListener = null;
	private PlayerControls customUiFactory = null;
	/**
	 * When true, onPauseActivity does not pause the view.
	 */
	private boolean keepPlayingInBackground = false;
	
	private boolean finishNotify = true;
	private boolean playListMode = false;
	private Context context = null;
	

	/**
	 * Only stores the context; nothing is set up until prepareUrl and initPlayer run.
	 */
	public CDNPlay(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Runs on the tick timer's thread every timerInterval ms and samples the position only while
	 * playing and after initBlocks has set a duration. The matching block gets timerInterval more
	 * play, the time since initBlocks, and the position. The per-rate entry whose key equals the
	 * rate gets timerInterval too. With megaLmsIntervalSec 30 and timerInterval 1000, a record is
	 * saved every 30 playing ticks. The catch matters: an exception escaping a TimerTask would end
	 * the Timer's thread and stop all later ticks.
	 */
	private void tickLms(){
		try {
			if(videoView == null)
				return;
			
			if(videoView.isPlaying()){
				if(duration > 0)
				{
					Logger.info("===== TimerProcForObserver getCurrentPosition called");
					currentPosMs = (long) videoView.getCurrentPosition();
					
					for(int i = 0;i < blockCount;i++){
						PlayRangeTracker pRangeData = blocks.get(i);
	
						// Blocks are half-open, [startTime, endTime), so each sampled position
						// adds to at most one block.
						if(currentPosMs >= pRangeData.startTime && currentPosMs < pRangeData.endTime){
	
							pRangeData.pausedTime += timerInterval;
							Logger.info("===== TimerProcForObserver matching ===dwAccumulatedPlayingTime=>" + pRangeData.pausedTime);
							
							long currTime = System.currentTimeMillis();
							// If the clock has moved back since initBlocks, 0 is stored instead of
							// a negative time.
							if (currTime - startTime < 0 ){
								pRangeData.resumeTime = 0 ;
							}else{
								pRangeData.resumeTime = currTime - startTime;
							}
							pRangeData.recordPosition(currentPosMs);
							
						}
					}
					
					
					
					// The cast truncates, so 1.0x gives key 1000 (entry 6) and 1.5x gives 1500
					// (entry 11). A rate such as 1.25x gives 1250, which matches no entry, so that
					// time is counted nowhere.
					int bitrate = (int) (playbackRate*1000) ;
					//bitrate count update
					for(int slot =0; slot < bitrateBlocks.size(); slot++)
					{
						TimeRange bitrateCount = bitrateBlocks.get(slot);
						if(bitrateCount.startTime == bitrate){
							bitrateCount.endTime += timerInterval;
						}
					}
					
					
					elapsedSec += timerInterval;
					if(megaLmsIntervalSec > 0 && (elapsedSec/1000) >= megaLmsIntervalSec){
						Logger.info("===== TimerProcForObserve SendMegaLMS");
						elapsedSec = 0;
						if(lmsListener != null){
							lmsListener.saveRecord(userId,lectureId,saveLectureInfo());
						}
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * unregisterReceiver throws when a receiver isn't registered; the catch absorbs it. If the
	 * media receiver throws, the HDMI receiver is not unregistered.
	 */
	private void unregisterReceivers(Context context){
		if(mediaReceiver != null){
			try {
				context.unregisterReceiver(mediaReceiver);
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					if(hdmiReceiver != null)
						context.unregisterReceiver(hdmiReceiver);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	

	private void resetPosition()
	{
		// Clearing the start position makes the next prepare start at 0 unless something sets it
		// again.
		setPosition(0);
	}
	
	
	
	
	/**
	 * Called once a second while the view plays. At 2.0x, playingTime and playTime each gain 2000
	 * and elapsedMs gains 1000. The result is always true.
	 */
	private boolean detectHdmiTick(){
		try {
			if(videoView != null){
				if(videoView.isPlaying()) {
					playingTime += (int) (playbackRate * 1000);
					playTime += (int) (playbackRate * 1000);
					elapsedMs += 1000;
					
				}
			}
		} catch (Exception e) {
			Logger.logError("detect_hdmi",e);
		}
		return true;
	}
	
	
	
	/**
	 * Catches everything so that one failing tick does not end the lmsTimer thread.
	 */
	private class HdmiTickTask extends TimerTask {
		@Override
		public void run()
		{
			try {
				detectHdmiTick();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Cancels any earlier timer first, so at most one such timer runs. The first tick comes after
	 * 1 s, then every 1 s. Nothing happens unless lmsEnabled.
	 */
	private void startLmsTimer(){
		if(lmsEnabled){
			if(lmsTimer != null){
				lmsTimer.cancel();
				lmsTimer = null;
			}
			lmsTimer = new Timer();
			lmsTimer.schedule(new HdmiTickTask(), 1000, 1000);
		}
	}
	
	
	/**
	 * Depth-first in child order: it returns the first SurfaceView found in the tree, or null if
	 * there is none.
	 */
	private SurfaceView findSurfaceView(ViewGroup windowMgr) {
		// Recursive check of all children
		int count = windowMgr.getChildCount();
		View v = null;
		for (int i = 0; i < count; i++) {
			v = windowMgr.getChildAt(i);
			if (v instanceof ViewGroup) {
				SurfaceView view = findSurfaceView((ViewGroup) v);
				if (view != null) {
					return view;
				}
			} else if (v instanceof SurfaceView) {
				return (SurfaceView) v;
			}
		}
		return null;
	}
	
	private  boolean isWithinThird(long blockSize,long playtime){
		// True when less than a third of the block is left unplayed. For a 60000 ms block, 45000
		// played leaves 15000 < 20000, giving true, and 30000 played leaves 30000, giving false.
		// Integer division rounds the third down.
		return  ( blockSize -  playtime) < blockSize/3;
	}
	
	/**
	 * x86 gives false, NEON without vfpv3d16 gives false, and vfpv3d16 gives true. Any exception
	 * while reading CPU info also gives false, which makes initPlayer take the plain SDK init.
	 */
	public static boolean isVfpv3d16Cpu(){
		try {
			CpuInfo cpuinfo = new CpuInfo();
			
			//x86 Architecture
			if(cpuinfo.abi.contains("x86"))
				return false;
			
			//Detect Neon
			if((cpuinfo.features.indexOf("vfpv3d16") == -1) && (cpuinfo.features.indexOf("neon") > -1))
			{
				Log.d("duks", "neon cpu load");
				return false;
			}
			
			if(cpuinfo.features.indexOf("vfpv3d16") > -1 )
			{
				Log.d("duks", "vfpv3d16 cpu ");
				return true;
			}
			else
			{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Ends every stop path. Callers run resetTracks first, because the snapshot from
	 * getSelectedTracks is what updateTracks receives. Codes set in this class: 0 normal end, 1
	 * error without code, 2 close, 14 end of a repeating playlist, 15 repeat mode, 16 playlist
	 * item change while playing, 19 popup, and 3000 plus the error what value.
	 */
	private void onComplete(int code){
		Logger.info("onCompleteCode ---------"+code + "");
			
		if(seekLogging){
			Logger.infoAlways("onCompleteCode setEndSeekBlock called");
			// With seekLogging on, videoView must still be set here, since the open seek block is
			// closed at the current position.
			lmsReporter.endSeekBlock(videoView.getCurrentPosition());
		}
		
		boolean repeat = false;
		if(isPlayListMode() && playList.isRepeating()){
			repeat = true;
		}
		
		if(code ==0 && repeat){
			code = 14;
		}
		// Clears seekPosition before reporting, so a later prepare starts from 0.
		resetPosition();
		updateTracks(code,getSelectedTracks());
		
	}
	
	/**
	 * Media intents carry a file: URI, and an IntentFilter with no data scheme does not match
	 * intents that have data, so addDataScheme("file") is needed. HDMI_PLUGGED carries no data, so
	 * it gets its own filter without a scheme.
	 */
	private void registerReceivers(Context context){
		// Register for relevant intents
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
				intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
				intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
				intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
				intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
				intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				intentFilter.addAction("android.intent.action.UMS_CONNECTED");
				intentFilter.addAction("android.intent.action.UMS_DISCONNECTED");
				intentFilter.addDataScheme("file");		
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					IntentFilter hdmiFilter = new IntentFilter();
					hdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
					context.registerReceiver(hdmiReceiver, hdmiFilter);
				}
				context.registerReceiver(mediaReceiver,intentFilter);
				
	}
	
	
	private void stopLmsTimer(){
		// If lmsEnabled is false, an already running lmsTimer is left as it is.
		if(lmsEnabled){
			if(lmsTimer != null){
				lmsTimer.cancel();
				lmsTimer = null;
			}
		}
	}
	
	private BroadcastReceiver hdmiReceiver = new BroadcastReceiver() {

		private String hdmiAction = "android.intent.action.HDMI_PLUGGED";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The boolean extra "state" sets hdmiConnected, which isHdmiConnected checks before
			// reading any file.
			if (intent.getAction().equals(hdmiAction))
			{
				if (intent.getBooleanExtra("state", false))
				{
					hdmiConnected = true;
					Log.d("CDNPLAY", "BroadcastReceiver.onReceive() : Connected HDMI-TV");
				}
				else
				{
					hdmiConnected = false;
					Log.d("CDNPLAY", "HDMI >>: Disconnected HDMI-TV");
				}
			}
		}
	};
	
	/*
	 * 외부 디렉토리가 마유트 되는지를 체크 하여 플레이어가 초기화 시키는 부분.
	 */
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		// Only ACTION_MEDIA_EJECT leads to work. A snapshot is always taken. Playback is stopped,
		// reported with code 0 and finished only when isMediaMounted returns true, which the base
		// class never does; a subclass has to override it.
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				boolean isMediaMounted = isMediaMounted();
				resetTracks();
				
				if (isMediaMounted) {
					if (isPlaying())
						stopPlayback();

					release();
					onComplete(0);
					notifyFinished();
				}
			}

			if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			}
			if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			}
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
			}

			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			}

		}
	};
	

	/**
	 * Safe to call repeatedly; a cancelled Timer cannot be reused, so startTickTimer always builds
	 * a new one.
	 */
	public void cancelTickTimer(){
		if(tickTimer != null){
			tickTimer.cancel();
			tickTimer =null;
		}
	}
	
	
	/**
	 * prepareUrl matches query parameters starting with this name plus "=", so the name must be
	 * set before prepareUrl.
	 */
	public void setBookmarkParam(String param){
		Logger.verbose("[ setBookmarkParam ] " + param);
		bookmarkParam = param;
	}
	

	
	public static String encodeUrlPath(String strOrgPath){
		String queryName = "";
		String hostpath = "";
		String scmeStr = "http://";
		if(strOrgPath.startsWith("http://")){
			hostpath = strOrgPath.substring(7);
		}else if(strOrgPath.startsWith("https://")){
			hostpath = strOrgPath.substring(8);
			scmeStr= "https://";
		}else{
			hostpath = strOrgPath;
			scmeStr = "";
		}

		Logger.debug("URLEncodeSubPath org_path :" + strOrgPath);
		try {
			// Pattern.quote makes the split literal, since split takes a regex.
			String[] hostArr = hostpath.split(Pattern.quote("/"));
			for(String val : hostArr){
				Logger.debug("setContentPath split:=" + val);
			}

			// Only the last segment is searched; a '?' takes precedence, and '#' is checked only
			// when there is no '?'.
			String last = hostArr[hostArr.length-1];
			int idx =last.indexOf("?");
			if(idx > -1){
				queryName = last.substring(idx);
				hostArr[hostArr.length-1] = hostArr[hostArr.length-1].substring(0,idx);
			}else{
				idx =last.indexOf("#");
				if(idx > -1){
					queryName = last.substring(idx);
					hostArr[hostArr.length-1] = hostArr[hostArr.length-1].substring(0,idx);
				}
			}
			// the encoded path is built on top of the scheme
			String strEncodePath = scmeStr;
			int cpCnt = 0;
			for(String strPath :  hostArr){
				Logger.debug("setContentPath split:=" + strPath);
				// The loopback host:port is kept unencoded because URLEncoder would turn ':' into
				// %3A, and it is always followed by '/'.
				if(strPath.contains("127.0.0.1:")){
					strEncodePath = strEncodePath + strPath + "/";
				}else{
					String temp = strPath;
					if(!strPath.contains("%")) {
						// URLEncoder targets form encoding and turns spaces into '+', so they are
						// rewritten to %20 for a path.
						temp = URLEncoder.encode(strPath).replace("+", "%20"); //+(공백) 문자로 변환해주기 때문에 공백문자로 다시 변환해줌
						Logger.debug("setContentPath split:=" + strPath +"   temp=" + temp);
					}
					
					strEncodePath = strEncodePath + temp;
					// Adds '/' between segments but not after the last one.
					if(cpCnt != hostArr.length -1)
						strEncodePath = strEncodePath +"/";
				}
				cpCnt++;
			}

			if(queryName.length() > 0){
				strEncodePath += queryName;
			}
			Logger.debug("URLEncodeSubPath 1111:" + strEncodePath);
			return strEncodePath;
		} catch (Exception e) {
			Logger.error("URLEncodeSubPath : Encode Error");
			e.printStackTrace();
		}
		return strOrgPath;
	}

	/**
	 * Resolves the content URL and the subtitle path, and for streams hands the query string to
	 * the native core as auth. In native mode all playback, and a download in either mode, goes
	 * through the loopback server on serverPort.
	 */
	public void prepareUrl(String url,boolean isLocalStorage,String subtitle) {
		originUrl = url;
		Logger.verbose("ORIGINURL URL : " + originUrl);
		Log.i("duks", "ORIGINURL URL : " + originUrl);
		
		File file =null;
		String scmeStr = "";
		String hostPath = "";
		// Started once per instance; a later call reuses serverPort. getNativeUrl, in contrast,
		// starts the core on every call.
		if(nativeMode || isLocalStorage){
			if(serverPort == 0){
				CDNPlay.StartCore("0");
				serverPort = CDNPlay.GetPort();
			}
		}

		if(isLocalStorage){
			if(nativeMode){
				String localPath;
				// A "/cddr_dnp/EXTERNAL<n>/..." path picks externalDirs[n] by the single character
				// at index 18, just after the 18-character "/cddr_dnp/EXTERNAL".
				// "/cddr_dnp/EXTERNAL1/m/a.mp4" gives externalDirs[1] + "/m/a.mp4". Only one digit
				// is read, and a non-digit there throws NumberFormatException.
				if (originUrl.startsWith("/cddr_dnp", 0)) {
					if(originUrl.contains("/EXTERNAL")){
						String sub_path = originUrl.substring(19);
						Logger.verbose("SUB URL : " + sub_path);
						String dirnum = originUrl.substring(18, 19);
						int pos = Integer.parseInt(dirnum);
						Logger.verbose("CONTENTSURL External : " + pos);

						if (externalDirs != null && externalDirs.size() > pos) {
							localPath = externalDirs.get(pos) + sub_path;
							Logger.verbose("SUB Relative PATH : " + contentUrl);
						} else {
							localPath = "";
						}

					}else{
						// Dropping the 9-character "/cddr_dnp" maps "/cddr_dnp/m/a.mp4" to
						// <external files dir>/.CDN/m/a.mp4.
						String sub_path = originUrl.substring(9);
						Logger.verbose("SUB URL : " + sub_path);
						
						File apppath[] = ContextCompat.getExternalFilesDirs(context, null);
						 if(apppath.length > 0 && apppath[0] !=null){
						        String privpath = apppath[0].getAbsolutePath();
						        Logger.info("Private App dir===>" + contentUrl);
						        localPath = privpath + localPathPrefix + sub_path;
						    } else {
						        localPath = "";
						    }
						
						Logger.verbose("CONTENTSURL URL : " + localPath);
					}
				}else {
					contentUrl = originUrl;
					localPath = "";
				}
				
	
				
				// localPath is used only to find a subtitle. The regex is anchored, so only a
				// final ".mp4" becomes ".smi", and a path without that ending is left unchanged.
				subtitlePath = localPath;
				subtitlePath = subtitlePath.replaceAll("\\.mp4$",".smi");
				
				Logger.verbose("CONTENTSURL SUBTITLE : " + subtitlePath);
				
				
				file =new File(subtitlePath);
				if(!file.exists()){
					Logger.verbose("CONTENTSURL SUBTITLE : not found " + subtitlePath);
					subtitlePath = "";
				}
				
				
				// The player always opens loopback plus originUrl, so the core resolves /cddr_dnp
				// paths itself, whatever localPath was.
				contentUrl = "http://127.0.0.1:" +  serverPort + originUrl;
				
				Logger.verbose("Final CONTENTSURL URL : " + contentUrl);
				
			}else{
				if (originUrl.startsWith("/cddr_dnp", 0)) {
					if(originUrl.contains("/EXTERNAL")){
						String sub_path = originUrl.substring(19);
						Logger.verbose("SUB URL : " + sub_path);
						String dirnum = originUrl.substring(18, 19);
						int pos = Integer.parseInt(dirnum);
						Logger.verbose("CONTENTSURL External : " + pos);
						
						String path = "";

						if (externalDirs == null) {
						} else if (externalDirs.size() <= pos) {
						} else {
							// With no matching external dir, contentUrl keeps its previous value
							// for the subtitle lookup.
							path = externalDirs.get(pos);
							path += sub_path;
							contentUrl = path;
							Logger.verbose("SUB Relative PATH : " + path);
						}

					}else{
						String sub_path = originUrl.substring(9);
						Logger.verbose("SUB URL : " + sub_path);
						
						File apppath[] = ContextCompat.getExternalFilesDirs(context, null);
						 if(apppath.length > 0 && apppath[0] !=null){
						        String privpath = apppath[0].getAbsolutePath();
						        Logger.info("Private App dir===>" + privpath);
						        contentUrl = privpath + localPathPrefix + sub_path;
						    }
						
						Logger.verbose("CONTENTSURL URL : " + contentUrl);
					}
				}else {
					contentUrl = originUrl;
				}
				
	
				
				subtitlePath = contentUrl;
				// This pattern is not anchored and '.' matches any character, so every occurrence
				// of a character followed by "mp4" is replaced, not only the extension.
				subtitlePath = subtitlePath.replaceAll("\\.mp4",".smi");
				
				Logger.verbose("CONTENTSURL SUBTITLE : " + subtitlePath);
				
				
				file =new File(subtitlePath);
				if(!file.exists()){
					Logger.verbose("CONTENTSURL SUBTITLE : not found " + subtitlePath);
					subtitlePath = "";
				}
				
				
				// Without native mode too the download plays through the core's loopback server,
				// which serves a DRM package's content after its header.
				contentUrl = "http://127.0.0.1:" +  serverPort + originUrl;
				
				Logger.verbose("Final CONTENTSURL URL : " + contentUrl);
			}
		}else{
			Logger.verbose("Streaming SUB URL : " + subtitle);
			// A streaming subtitle is used only if it already exists as a local file.
			file =new File(subtitle);
			if(file.exists()){
				subtitlePath = subtitle;
			}else{
				subtitlePath = "";
			}
			
			Logger.verbose("Streaming SUB URL check : " + subtitlePath);

			String extra = originUrl;
			// With no '?', indexOf gives -1, so param becomes the whole URL.
			String param = extra.substring(extra.indexOf("?") + 1);
			if (param != "") {
				long curTime = System.currentTimeMillis();
				// In playlist mode, WebServerTime is replaced by the current epoch seconds and
				// every parameter is rejoined with a trailing '&'. "a=1&WebServerTime=100" becomes
				// "a=1&WebServerTime=<now>&".
				if( isPlayListMode() )
				{
					String[] paramArr = param.split("&");
					String temp_param = "";
					for (String paramStr : paramArr) {
						Logger.verbose("Streaming PlayList=" + paramStr);
						if(paramStr.startsWith("WebServerTime")){
							String time =  "WebServerTime=" +  (int)(System.currentTimeMillis()/1000);
							temp_param = temp_param +  time + "&";
						}else{
							temp_param = temp_param + paramStr + "&";
						}
					}
					Logger.verbose("Streaming newparam=" + temp_param);

					CDNPlay.SetAuth(temp_param);
				}else{
					CDNPlay.SetAuth(param);
				}
				CDNPlay.SetAuthType(2);
				
				String parseStr[] = url.split("\\?");
				
				if (parseStr[0].startsWith("cdnmp://")) {
					if(parseStr[0].startsWith("https://")){
						scmeStr = "https://";
					}else
						scmeStr = "http://";

					// Everything after "://" with "//" collapsed, so "h//v/a.m3u8" becomes
					// "h/v/a.m3u8".
					int index = parseStr[0].indexOf("://");
					hostPath = parseStr[0].substring(index+3);
					hostPath = hostPath.replaceAll("//", "/");
					Logger.verbose("CONTENTSURL URI : " + hostPath);
	
					String suffix = "";
					if(parseStr[0].startsWith("https://")){
						suffix="?isSecure=1";
					}else{
						suffix="?isSecure=0";

					}
					if(nativeMode){
						// A section is added as a media fragment in whole seconds: 61500 to 120000
						// ms gives "#t=61,120".
						if(isSectionPlay()){
							int sec = sectionStart/1000;
							int endsec= sectionEnd/1000;
							contentUrl= "http://127.0.0.1:" +  serverPort +  "/" + hostPath +suffix+ "#t="+sec+","+endsec;
						}else{
							contentUrl= "http://127.0.0.1:" +  serverPort +  "/" + hostPath +suffix;
						}
	
					}else{
						if(isSectionPlay()){
							int sec = sectionStart/1000;
							int endsec= sectionEnd/1000;
							contentUrl = scmeStr + hostPath + "#t="+sec+","+endsec;
						}else{
							contentUrl = scmeStr + hostPath;
						}
					}
					Logger.verbose("CONTENTSURL URL13331 : " + contentUrl);
				}else if (parseStr[0].startsWith("http://")) {
					int index = parseStr[0].indexOf("://");
					hostPath = parseStr[0].substring(index + 3);
					hostPath = hostPath.replaceAll("//", "/");
					if(nativeMode){
						if(isSectionPlay()){
							int sec = sectionStart /1000;
							int endsec= sectionEnd / 1000;	
							contentUrl = "http://127.0.0.1:" + serverPort + "/" + hostPath + "#t="+sec+","+endsec;
						}else{
							contentUrl = "http://127.0.0.1:" + serverPort+ "/" + hostPath;
						}
	
						
					}else{
						if(isSectionPlay()){	
							contentUrl = "http://" + hostPath + "#t="+sectionStart/1000+","+sectionEnd/1000;
						}else{
							contentUrl = "http://" + hostPath;
						}
					}
					Logger.verbose("CONTENTSURL URL1222 : " + contentUrl);
				} else if (parseStr[0].startsWith("https://")) {
					int index = parseStr[0].indexOf("://");
					hostPath = parseStr[0].substring(index + 3);
					hostPath = hostPath.replaceAll("//", "/");
					
					if(nativeMode){
						if(isSectionPlay()){
							int sec = sectionStart /1000;
							int endsec= sectionEnd / 1000;					
							contentUrl = "http://127.0.0.1:" + serverPort + "/" + hostPath + "?isSecure=1" + "#t="+sec+","+endsec;
						}else{
							contentUrl = "http://127.0.0.1:" + serverPort + "/" + hostPath + "?isSecure=1";
						}	
							
					}else{
						if(isSectionPlay()){
							int sec = sectionStart /1000;
							int endsec= sectionEnd / 1000;					
							contentUrl = "https://" + hostPath + "#t="+sec+","+endsec;					
						}else{
							contentUrl = "https://" + hostPath ;
						}
					}
					Logger.verbose("CONTENTSURL URL1111 : " + contentUrl);
				}else{
					// Any other scheme leaves the player with an empty URL.
					contentUrl ="";
				}
				
				// With bookmarkParam "pos", a parameter "pos=30000" sets seekPosition to 30000 ms,
				// which onPrepared2 then seeks to. A non-numeric value throws
				// NumberFormatException.
				String[] pramArr = param.split("&");
				for (String str : pramArr) {
					if (bookmarkParam != null) {
						if (str.startsWith(bookmarkParam + "=")) {
							seekPosition = Integer.parseInt(str.substring(
									bookmarkParam.length() + 1, str.length()));
						}
					}
				}
			}
			Logger.verbose("CONTENTSURL URL : " + contentUrl);
		}
	}
	
	/**
	 * Index n in this list is what "/EXTERNAL<n>" selects in prepareUrl, getNativeUrl and
	 * convertToOrigin.
	 */
	public void setExternalDirs(ArrayList<String> externalDirs){
		this.externalDirs = externalDirs;
	}
	
	/**
	 * The reset flag is always stored, but the time counters are zeroed only for non-streaming
	 * playback.
	 */
	public void resetStreaming(boolean reset){
		resetNeeded = reset;
		if(!isStreaming){
			Logger.debug("Streaming Reset");
			playingTime = 0;
			playTime = 0;
			elapsedMs = 0;
		}
	}
	

	
	public void setLmsEnabled(boolean enabled){
		lmsEnabled = enabled;
	}
	
	public void setLmsListener(DownloadRecordStore downListener ){
		lmsListener = downListener;
	}
	

	/**
	 * A listener set before initPlayer is only stored; a listener set afterwards also goes to the
	 * existing controller.
	 */
	public void setBookMarkListener(AquaNMediaController.BookMarkListener bookmarkListener){
		this.bookmarkListener = bookmarkListener;
		if(this.mediaController != null){
			this.mediaController.setOnBookMarkListener(bookmarkListener);
		}
	}
	
	public void setPlayerListener( Releasable playerListener ){
		this.playerListener = playerListener;
	}
	
	
	public void setPopupListener( ReadyCheck popupListener ){
		this.popupListener = popupListener;
	}
	
	public void notifyFinished(){
		// endFlag is set and playerListener.cancel() runs each time this is called.
		if (finishNotify){
			endFlag = true;
			if(playerListener != null)
				playerListener.cancel();
		}
	}
	

	
	public void setPlayListMode(boolean value){
		playListMode = value;
	}
	
	
	public void setPlayListListener(PreferenceStore playListListner){
		playListListener = playListListner;
	}
	
	public void setCustomUiFactory(PlayerControls factory){
		this.customUiFactory = factory;
	}

	/**
	 * The receiver flag is checked first, then three sysfs files in turn. A missing first file
	 * throws into the outer catch, which returns false without trying the other two. IOExceptions
	 * on the second file are ignored, so the third is still checked; a value above 0 there means
	 * connected.
	 */
	public boolean isHdmiConnected() {
		try {

			if (hdmiConnected)
				return true;

			BufferedReader bufferedreader = new BufferedReader(new FileReader("/sys/class/switch/hdmi/state"));

			String s = null;
			while ((s = bufferedreader.readLine()) != null) {
				if (Integer.parseInt(s) == 1) {
					Logger.info("HDMI detect!!!!");
					bufferedreader.close();
					return true;
				}
			}
			bufferedreader.close();
			try {
				 File hlvFile = new File("/sys/class/display/display0.hdmi/connect");
				
				 InputStream is = new FileInputStream(hlvFile);
				 byte[] buf = new byte[ 32 * 1024 ];
				 int intRead;
				 while ( ( intRead = is.read( buf, 0, buf.length ) ) != -1 ) { 
				    String strBuf = new String( buf, 0, intRead );
				    Log.v( "String_whilecondition", "string=" + strBuf );
				    if (Integer.parseInt(strBuf) == 1) {
						Logger.info("HDMI detect!!!!");
						is.close();
						return true;
					}
				 }
				  is.close();
			} catch (IOException e) {
			}
			
			 File hlvFile2 = new File("/sys/devices/virtual/switch/hdmi/state");
		     if (hlvFile2.exists()) {
		      Scanner scan = new Scanner(hlvFile2);
		      int i = scan.nextInt();
		      scan.close();
		      Log.i("duks", "switchValue=" + i);
		      if(i > 0){
		    	Logger.info("HDMI detect!!!!");
		    	return true;
		      }
		     }

			return false;
		} catch (Exception ex) {
			return false;
		}
	}
	
	
	/**
	 * Position in ms; it takes effect at the next onPrepared2.
	 */
	public void setPosition(int position) {
		Logger.verbose("SET POSITION : [ " + position +" ]");
		this.seekPosition = position;
	}

	/**
	 * 0 before initPlayer or after releasePlayer.
	 */
	public int getPosition() {
		if (videoView != null) {
			
			return (int) videoView.getCurrentPosition();
		}
		return 0;
	}
	
	public void setLmsInterval(int interval){
		lmsInterval = interval;
	}
	

	/**
	 * When getDeviceId returns null, the value comes from a reflective SystemProperties lookup of
	 * "ro.serialno", and "" if that fails. Both ids are hashed into a UUID, so the result is
	 * stable for the same device and ANDROID_ID.
	 */
	public String getDeviceId() {
		Logger.verbose("[ getDeviceID ]");
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		Logger.info("DEVICE NUMBER : " + manager.getDeviceId());
		Logger.info("DEVICE SUBSCRIBERID : " + manager.getSubscriberId());

		String device_num = manager.getDeviceId();
		if (device_num == null) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethods()[2];
				Object[] arg = { new String("ro.serialno"),
						new String("Unknown") };
				device_num = (String) get.invoke(c, arg);
				Logger.info("SERIALNUM2: [ " + device_num +" ]");
			} catch (Exception ex) {
				device_num = "";
			}
		} 
		Logger.info("DEVICE NUMBER : [ " + device_num +" ]");
		// Concatenating with "" turns a null ANDROID_ID into the text "null" rather than failing
		// on hashCode.
		String id = "" + android.provider.Settings.Secure.getString(
				context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		// The device hash is shifted into the upper 32 bits, so the lower 32 bits of the UUID's
		// least significant half are always zero.
		UUID deviceUuid = new UUID(id.hashCode(), ((long) device_num.hashCode() << 32));
		String serial = deviceUuid.toString();
		Logger.info("DEVICE NUMBER UU: " + serial);
		return serial;
	}
	
	
	/**
	 * Both values in ms; they apply only when isSectionPlay accepts them and prepareUrl runs
	 * afterwards.
	 */
	public void setSectionRange(int start,int end){
		sectionStart = start;
		sectionEnd = end;
	}
	

	public long getDuration() {
		long duration = 0;
		if (videoView != null) {
			duration = (long) videoView.getDuration();
		}
		Logger.verbose("[ getDuration ] =>" + duration);
		return duration;
	}
	
	/**
	 * setSecure(true) marks the surface's content as secure, so Android keeps it out of
	 * screenshots and non-secure displays. Reflection lets older platforms without the method fall
	 * through to the logged catches.
	 */
	void setSecureSurface(SurfaceView view) {
		if (view != null) {
			try {
				Class<?> c = Class.forName("android.view.SurfaceView");
				Method m = c.getDeclaredMethod("setSecure", boolean.class);
				if (m != null) {
					Logger.verbose("setSecure fined");
					m.invoke(view, true);
					Logger.verbose("setSecure called");
				}
			} catch (IllegalArgumentException e) {
				Logger.logError("setView", e);
			} catch (IllegalAccessException e) {
				Logger.logError("setView", e);
			} catch (InvocationTargetException e) {
				Logger.logError("setView", e);
			} catch (NoSuchMethodException e) {
				Logger.logError("setView", e);
			} catch (ClassNotFoundException e) {
				Logger.logError("setView", e);
			} catch (SecurityException e) {
				Logger.logError("setView", e);
			}
		}
	}
	
	public AquaNMediaController getMediaController(){
		return mediaController;
	}
	
	public void setSeekLogging(boolean logging){
		seekLogging = logging;
	}

	public Playlist getPlayList() {
		return playList;
	}
	
	
	
	/**
	 * Modes 0 and 3 allow seeking, modes 1 and 2 don't, and any other value keeps the previous
	 * setting while still storing the mode. Before initPlayer the call does nothing.
	 */
	public void setScreenMode(int mode){
    	if(videoView == null)
    		return;
    	screenMode = mode;
    	switch(mode){

			case 0 : {
				seekable = true;
			}
				break;
			case 1: {
				seekable = false;
			}
				break;
			case 2: {
				seekable = false;
			}
				break;
			case 3:{
				seekable = true;
			}
				break;
		}
	}

	/**
	 * Mode 1 disables speed and popup, mode 2 the popup, and mode 3 stays seekable but disables
	 * speed. onPrepared2 calls this after every prepare.
	 */
	public void applySeekable() {
		this.videoView.setSeekable(seekable);
		
		if(!this.seekable){
			mediaController.setDisablePopup(true);
		}


		if(!this.seekable){
			if(mediaController != null){
				switch(screenMode){
				case 1:
					mediaController.setDisableSpeed(true);
					mediaController.setDisablePopup(true);
					break;
				case 2:
					mediaController.setDisablePopup(true);
					break;
				}
			}
		}else{
			switch(screenMode){
				case 3:
				if(mediaController != null){
					mediaController.setDisableSpeed(true);
				}
				break;
			}
	    }
	}
	
	public String convertToOrigin(final String uri){
		String returnUrl="";
    	
    	String path = "";
    	String query = null;
    	String sub_path = "";
    	String finalUrl;
    	if(uri.startsWith("http://127.0.0.1:"))
    	{
	    	try {
				URL url = new URL(uri);
				path = url.getPath();
				query = url.getQuery();
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
    	}
    	if(path.length() <1) return "";
    	
		Logger.verbose("PATH : " + path);

		
		if(path.startsWith("/cddr_dnp", 0)){
			if(path.contains("/EXTERNAL")){
				sub_path = path.substring(19);
				Logger.verbose("SUB URL : " + sub_path);
				String dirnum = path.substring(18, 19);
				int pos = Integer.parseInt(dirnum);
				Logger.verbose("CONTENTSURL External : " + pos);
				
				String path2 = "";
				if (externalDirs == null) {
				} else if (externalDirs.size() <= pos) {
				} else {
					path2 = externalDirs.get(pos);
					path2 += sub_path;
					returnUrl = path2;
					Logger.verbose("SUB Relative PATH : " + returnUrl);
				}
			}else{
				sub_path = path.substring(9);
				Logger.verbose("SUB URL : " + sub_path);
				
				File apppath[] = ContextCompat.getExternalFilesDirs(context, null);
				 if(apppath.length > 0 && apppath[0] !=null){
				        String privpath = apppath[0].getAbsolutePath();
				        Logger.info("Private App dir===>" + privpath);
				        returnUrl = privpath + localPathPrefix + sub_path;
				    }
				
				Logger.verbose("CONTENTSURL URL : " + returnUrl);
			}
			String protocal = "file://";
			finalUrl = protocal + returnUrl;

		}else{
			// Drops the leading '/' so the origin host becomes the first part of the rebuilt URL.
			path = path.substring(1); // "/host/path" of the loopback URL
			finalUrl = "http://"+path;
			if( query != null && query.contains("isSecure")){
				// Skipping the 9 characters of "isSecure=" reads its value, which only works when
				// isSecure is the first query parameter. An unparsable value counts as 0, meaning
				// http.
				sub_path = query.substring(9);
				int isSecure = 0;
				try {
					isSecure = Integer.parseInt(sub_path.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				String protocal = isSecure == 1 ? "https://" : "http://";
				finalUrl = protocal + path;
			}
		}
		Logger.verbose("getNativeToOrigin Final CONTENTSURL URL : " + finalUrl);
		return finalUrl;
    }

	/**
	 * In native mode the core is started on each call. A local uri3 always maps to loopback plus
	 * uri3; the /cddr_dnp branches only compute and log a path. Streams map as in prepareUrl
	 * without a section fragment. In non-native mode every case returns "".
	 */
	public String getNativeUrl(final String uri3,boolean isLocalStorage){
		Logger.verbose("getNativeURL ORIGINURL URL : " + uri3);
		String finalUrl = "";
		Log.i("duks", "getNativeURL ORIGINURL URL : " + uri3);
		if(nativeMode){
			CDNPlay.StartCore("0");
			serverPort = CDNPlay.GetPort();
		}
			

		if (isLocalStorage) {
			if (nativeMode) {
				if (uri3.startsWith("/cddr_dnp", 0)) {
					if(uri3.contains("/EXTERNAL")){
						String sub_path = uri3.substring(19);
						Logger.verbose("SUB URL : " + sub_path);
						String dirnum = uri3.substring(18, 19);
						int pos = Integer.parseInt(dirnum);
						Logger.verbose("CONTENTSURL External : " + pos);
						
						if (externalDirs != null && externalDirs.size() > pos) {
							String path = externalDirs.get(pos) + sub_path;
							Logger.verbose("SUB Relative PATH : " + finalUrl);
						}
	
					}else{
						String sub_path = uri3.substring(9);
						Logger.verbose("SUB URL : " + sub_path);

						File apppath[] = ContextCompat.getExternalFilesDirs(context, null);
						 if(apppath.length > 0 && apppath[0] !=null){
						        String privpath = apppath[0].getAbsolutePath();
						        Logger.info("Private App dir===>" + finalUrl);
						        finalUrl = privpath + localPathPrefix + sub_path;
						    }
						
						Logger.verbose("getNativeURL CONTENTSURL URL : " + finalUrl);
					}
				}
				finalUrl= "http://127.0.0.1:" +  serverPort +  uri3;
				Logger.verbose("getNativeURL Final CONTENTSURL URL : " + finalUrl);
				
			}
			return finalUrl;
		} else {
			if (uri3.startsWith("http://")) {
				int index = uri3.indexOf("://");
				String tmp = uri3.substring(index + 3);
				String hostPath2 = tmp.replaceAll("//", "/");

				if (nativeMode) {
					finalUrl = "http://127.0.0.1:" + serverPort + "/" + hostPath2 + "?isSecure=0";
				}
			} else if (uri3.startsWith("https://")) {
				int index = uri3.indexOf("://");
				String tmp = uri3.substring(index + 3);
				String hostPath2 = tmp.replaceAll("//", "/");
				
				if (nativeMode) {
					finalUrl = "http://127.0.0.1:" + serverPort + "/" + hostPath2 + "?isSecure=1";
				}
			}
		}
		Logger.verbose("getNativeURL CONTENTSURL URL : " + finalUrl);
		return finalUrl;
	}
	

	/**
	 * A read-and-reset: two calls with no tick in between return the value and then 0, so each
	 * resetTracks snapshot reports only the play since the one before.
	 */
	public int consumePlayTime(){
		int retVal = playTime;
		playTime = 0;
		return retVal;
	}
	
	/**
	 * Does nothing before initPlayer has created the overlay.
	 */
	public void drawWaterMark(Bitmap bitmap, int x, int y, int text_size) {
		if (waterMarkView != null) {
			waterMarkView.setImage(bitmap, x, y, text_size);
			waterMarkView.invalidate();
		}
	}
	
	public boolean isPlayListActive(){
		return this.playListActive;
	}
	
	public void drawWaterMarkText(String text, int textSize,String rgbStr, int x, int y,
			int duration, String path) {
		if (waterMarkView != null) {

			waterMarkView.setText(text, textSize, rgbStr, x, y, duration, path);
			waterMarkView.invalidate();
		}
	}
	
	/**
	 * Flattens the recorded ranges of every block in block order. It needs initBlocks to have run,
	 * since blocks is indexed directly.
	 */
	public ArrayList<HashMap<String,Long>> getBlockRecords(){
		ArrayList<HashMap<String,Long>> ret = new ArrayList<HashMap<String,Long>>();
		for(int i = 0;i < blockCount;i++){
			PlayRangeTracker pRangeData = blocks.get(i);
			ArrayList<HashMap<String,Long>> data = pRangeData.getRangesAsMaps();
			if(data != null && data.size() > 0){
				for(HashMap<String,Long> item : data){
					ret.add(item);
				}
			}
		}
		
		return ret;
	}
	
	
	public int getSeekPosition(){
		return seekPosition;
	}
	
	public int getElapsedMs(){
		return elapsedMs;
	}
	
	public String getLmsLog() {
		if(seekLogging)
			return lmsReporter.serializeBlocks();
		else 
			return "";
	}

	@Override
	public boolean onInfo2(AquaNVideoView mp,int what, int extra ) {
		switch(what ) {
		case AquaNVideoView.MEDIA_INFO_BUFFERING_END:
			Logger.verbose("MEDIA_INFO_BUFFERING_END   what[" + what + "][" + extra + "]");
			break;
		case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PLAYING:
			Logger.verbose("MEDIA_INFO_PLAYSTATE_PLAYING   what[" + what + "][" + extra + "]");
			playerState = 2;
			startLmsTimer();
			if(lmsListener != null)
				lmsListener.clearRecords();
			startTickTimer();
			break;
		case AquaNVideoView.MEDIA_INFO_PLAYSTATE_PAUSED:
			Logger.verbose("MEDIA_INFO_PLAYSTATE_PAUSED   what[" + what + "][" + extra + "]");
			playerState = 3;
			if(activityPaused){
				userPaused = false;
				Logger.debug("Player Activity PAUSED");
			}else{
				userPaused = true;
				Logger.debug("Player User Action PAUSED");
			}
			stopLmsTimer();
			cancelTickTimer();
			break;
		case AquaNVideoView.MEDIA_INFO_PLAYSTATE_STOPPED:
			Logger.verbose("MEDIA_INFO_PLAYSTATE_STOPPED   what[" + what + "][" + extra + "]");
			playerState = 1;
			break;
		case AquaNVideoView.MEDIA_INFO_OPENSTATE_OPENED:
			Logger.verbose("MEDIA_INFO_OPENSTATE_OPENED   what[" + what + "][" + extra + "]");
			break;
		case AquaNVideoView.MEDIA_INFO_PLAYBACK_RATE_UPDATE:
			Logger.verbose("MEDIA_INFO_PLAYBACK_RATE_UPDATE   what[" + what + "][" + extra + "]");		
			Logger.verbose("MEDIA_INFO_PLAYBACK_RATE_UPDATE Rate=" + videoView.getPlaybackRate());			
			playbackRate = (float) videoView.getPlaybackRate();
			break;
		default:
			break;
		}
		
		return false;
	}

	@Override
	public void onVideoSizeChanged2(AquaNVideoView video_view, int width, int height) {
		 if(waterMarkView != null){
             Logger.verbose("onVideoSizeChanged x="+width + "  y=" + height);
		   }
	}
	
	@Override
	public void onSeekEnd(AquaNVideoExtView view) {
		if(seekLogging && videoView != null && isPlayListActive()){
			Logger.verbose("onSeekEndTouch  : " + view.getCurrentPosition());
			seekEndPos = view.getCurrentPosition();
			lmsReporter.selectBlockForSeek(seekStartPos, seekEndPos);
			lastSeekPos = seekEndPos;
		}

	}
	
	public int getPlayingTime() {
		return playingTime;
	}

	/**
	 * Whole seconds from onPrepared2; 0 before any prepare.
	 */
	public int getTotalTime() {
		int ret = totalTime;
		Logger.verbose("[ getTotalTime ] =>" + ret);
		return ret;
	}

	@Override
	public boolean onMediaPrepare(AquaNVideoView video_view,String uri,boolean isList) {
		preparing = false;
		Logger.verbose("####### [ PlayList onPrepar] ##### URL="+ uri);
		if(this.videoView != null){

			if(nativeMode){
				uri = convertToOrigin(uri);
				Logger.verbose("####### [ PlayList onPrepar] ##### Convert URL="+ uri);
				if (playListActive) {
					if (videoView.getCurrentPosition() > 0) {
						if (playListListener != null) {
							playListListener.removeKey(uri);
						}
						
						stopWithCode(16);
					}else{
						if(playListListener != null) {
							playListListener.removeKey(uri);
							playListListener.putBoolean(uri,false);
						}	
					}
				}else {
					if (!playListActive) {
						if(playListListener !=null)
						{
							playListListener.removeKey(uri);
							playListListener.putBoolean(uri,false);
						}
					}
				}
				
				if(uri.startsWith("file://")) {
					if(playListListener != null){
						
						if(playListListener.getBoolean(uri)) {
							Logger.verbose("####### [ PlayList  check TRUE ] ####### Content Play LMS Send/List Setting");
						}else {
							Logger.verbose("####### [ PlayList  check FALSE ] ####### Content Play Stop");
							videoView.stopPlayback();
							return false;
						}
					}
				}
			}else{
				if (playListActive && videoView.getCurrentPosition() > 0) {
					if(playListListener != null)
						playListListener.removeKey(uri);
					stopWithCode(16);
				}else{
					if(playListListener != null) {
						playListListener.removeKey(uri);
						playListListener.putBoolean(uri,false);
					}	
				}
				
				if(uri.startsWith("file://")) {
					if(playListListener != null){
						
						if(playListListener.getBoolean(uri)) {
							Logger.verbose("####### [ PlayList  check TRUE ] ####### Content Play LMS Send/List Setting");
						}else {
							Logger.verbose("####### [ PlayList  check FALSE ] ####### Content Play Stop");
							videoView.stopPlayback();
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onPopupRequested() {
		Logger.verbose("onPopup called");
		
		if(popupListener != null){
	    		 stopWithCode(19);
	    		 playerState = 1;
	    		 popupListener.isPrepared();
	    	 }
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void refreshController() {
		if (mediaController != null) {
			mediaController.restoreState();
		}
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public AquaNVideoExtView getVideoView() {
		return videoView;
	}

	public int getVideoWidth() {
		return videoWidth;
	}
	

	
	/**
	 * Rate keys run from 400 to 2000 in steps of 100, one per 0.1x from 0.4x to 2.0x, each with a
	 * zero counter. Rebuilding drops all time counted so far.
	 */
	public void initBitrateBlocks()
	{
		bitrateBlocks = new Vector<>();

		for (int i = 0; i < 17; i++) {
			bitrateBlocks.add(new TimeRange());
		}
		
		bitrateBlocks.get(0).startTime = 400;
		bitrateBlocks.get(0).endTime = 0;

		bitrateBlocks.get(1).startTime = 500;
		bitrateBlocks.get(1).endTime = 0;

		bitrateBlocks.get(2).startTime = 600;
		bitrateBlocks.get(2).endTime = 0;

		bitrateBlocks.get(3).startTime = 700;
		bitrateBlocks.get(3).endTime = 0;

		bitrateBlocks.get(4).startTime = 800;
		bitrateBlocks.get(4).endTime = 0;

		bitrateBlocks.get(5).startTime = 900;
		bitrateBlocks.get(5).endTime = 0;

		bitrateBlocks.get(6).startTime = 1000;
		bitrateBlocks.get(6).endTime = 0;

		bitrateBlocks.get(7).startTime = 1100;
		bitrateBlocks.get(7).endTime = 0;

		bitrateBlocks.get(8).startTime = 1200;
		bitrateBlocks.get(8).endTime = 0;

		bitrateBlocks.get(9).startTime = 1300;
		bitrateBlocks.get(9).endTime = 0;

		bitrateBlocks.get(10).startTime = 1400;
		bitrateBlocks.get(10).endTime = 0;

		bitrateBlocks.get(11).startTime = 1500;
		bitrateBlocks.get(11).endTime = 0;

		bitrateBlocks.get(12).startTime = 1600;
		bitrateBlocks.get(12).endTime = 0;

		bitrateBlocks.get(13).startTime = 1700;
		bitrateBlocks.get(13).endTime = 0;

		bitrateBlocks.get(14).startTime = 1800;
		bitrateBlocks.get(14).endTime = 0;

		bitrateBlocks.get(15).startTime = 1900;
		bitrateBlocks.get(15).endTime = 0;

		bitrateBlocks.get(16).startTime = 2000;
		bitrateBlocks.get(16).endTime = 0;
		

		playlistStart = 0;
	}
	

	
	/**
	 * tickLms catches its own exceptions, so no catch is needed here.
	 */
	private class TickTask extends TimerTask {
		@Override
		public void run()
		{
				tickLms();
		}
	}
	

	/**
	 * prepareUrl must run first for a single item, since contentUrl is opened here. The SDK is set
	 * up while not yet initialised, then the view and overlay are built, receivers are registered,
	 * a controller is attached, and either contentUrl is opened or the playlist is handed over. If
	 * building the view fails, the steps after the catch still run and use videoView.
	 */
	public void initPlayer() {
		int selectIndex = 0;
		playListActive = false;
		try {
			if(CDNPlay.isSdkRequired(context))
			{
				if(isVfpv3d16Cpu())
				{
					// Before Ice Cream Sandwich, the plain init runs even on vfpv3d16 CPUs.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						nPlayerSDK.init(context, "YOUR_NPLAYER_LICENSE_KEY", "nPlayerSDK.lic");
					} else {
					
						File ffmpeg_file = null;
						String ffmpegPath = "";
						AssetManager assetManager = context.getAssets();
						InputStream is = null;
						try {
							is = assetManager.open("libffmpeg.so");
							File apppath[] = ContextCompat.getExternalFilesDirs(context, null);
							 if(apppath.length > 0 && apppath[0] !=null){
							        String privpath = apppath[0].getAbsolutePath();
							        Logger.info("getExternalFilesDirs ==>" + privpath);
							        ffmpegPath  = privpath + "/libffmpeg.so";
							        ffmpeg_file= new File(ffmpegPath);
									Logger.info("getExternalFilesDirs ffmpegPath==>" + ffmpegPath);
									FileOutputStream to = new FileOutputStream(ffmpeg_file);
									
									byte[] buf = new byte[1024];
									int len = is.read(buf);
									// read returns -1 at end of stream, which ends the loop. The
									// streams are closed only when no exception occurs.
									while (len > 0) {
										to.write(buf, 0, len);
										len = is.read(buf, 0, 1024);
									}
									to.close();
									is.close();
							    }
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						nPlayerSDK.initVFPv3D16Path(context, "YOUR_NPLAYER_LICENSE_KEY", "nPlayerSDK.lic", ffmpegPath);
					}
				}else{
					nPlayerSDK.init(context, "YOUR_NPLAYER_LICENSE_KEY", "nPlayerSDK.lic");
				}
			}
			

			if(nativeMode) {
				Logger.info("nPlyser setNativePlayer!!!");				
			}else{
				// This forces native mode for the view and for any later URL building. A
				// contentUrl that prepareUrl built earlier is not rebuilt.
				boolean support = nPlayerSDK.isOnlyEmbeddedPlayerSupported();
				Logger.info("isOnlyEmbeddedPlayerSupported=" + support);
				
				if( support == true ){
					Logger.info("nPlyser SDK Native Mode!!!");
					nativeMode = true;
				}
			}
			
			videoView = new AquaNVideoExtView(context, nativeMode, true);
			videoView.setSeekable(true);
			
			// The SurfaceView is found by searching the view tree and marked secure before
			// anything is drawn.
			SurfaceView surface = findSurfaceView(videoView);
			if(surface != null){
				setSecureSurface(surface);
			}
			seekable = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		registerReceivers(context);

		waterMarkView = new FloatingView(context);
		// When the frame's last child is a SubtitleView, the watermark is inserted at an index
		// rather than appended; otherwise it goes above every child.
		FrameLayout parentLayout = (FrameLayout)videoView.getChildAt(0);
		View subView = parentLayout.getChildAt(parentLayout.getChildCount()-1);
		if(subView instanceof SubtitleView)
			parentLayout.addView(waterMarkView,videoView.getChildCount()-1);
		else
			parentLayout.addView(waterMarkView);

		// A factory controller is used as is, without this class's seek, close, repeat and popup
		// listeners. If the factory returns null, the default controller is built and wired to
		// this class.
		if(customUiFactory != null) {
			mediaController = customUiFactory.createController(context);
		}
		
		if(this.mediaController == null){
			mediaController = new AquaNMediaController(context);
			mediaController.setOnSeekBarChangeListener(this);
			mediaController.setOnCloseListener(this);		
			mediaController.setOnRepeatListener(this);
			mediaController.setOnPopupStartListener(this);
		}else{
			Log.i("duk", "isCustomeUI true!!!");
			customUi = true;
		}

		videoView.setMediaController(mediaController);

		if(!isPlayListMode() && customUiFactory != null)
		{
			customUiFactory.releaseControls();
		}
	
		if(customUiFactory != null){
			customUiFactory.showControls();
		}
		
		// Without a factory, bookmarks are disabled. With one, setDisableBookMark(false) is called
		// only when isPlayable() is false; otherwise the controller keeps its own setting.
		if(customUiFactory != null){
			if(customUiFactory.isPlayable() == false){
				Log.d("duk", "getBookmarkUse  false!!!");
				mediaController.setDisableBookMark(false);
			}
		}else{
			mediaController.setDisableBookMark(true);
		}
		// The playlist is filled here, so the size checks below see the resolved items.
		if(isPlayListMode()){
			if( this.playListListener != null ){
				playListListener.resolveSetting(playList);
			}
		}
		
		// A subtitle is added only when a factory exists and reports isShowing. Non-streaming URLs
		// are percent-encoded just before opening.
		if( playList.size() == 0) {
			if ( customUiFactory != null && customUiFactory.isShowing() && subtitlePath != null && subtitlePath.length() > 0 ){
				String mineType = com.ixlefen.media.utils.PlayerUtils.getSubtitleMimeType(subtitlePath);
				videoView.addSubtitleSource(subtitlePath, mineType);
			}
			try {
				if(!this.isStreaming){
					this.contentUrl = CDNPlay.encodeUrlPath(contentUrl);
				}
				
				videoView.setVideoURI(Uri.parse(contentUrl), true);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		// All seven callbacks point to this object, and the surface callback keeps the watermark
		// sized to the surface.
		videoView.setOnPreparedListener(this);
		videoView.setOnSeekChangeListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnInfoListener(this);
		videoView.setOnVideoSizeChanged(this);
		videoView.setOnPrepareListener(this);
		
		if(videoView.getHolder() != null )
		{
			videoView.getHolder().addCallback(surfaceCallback);
		}
		
		// getCount2 supplies the start item. An index of 0, or one with no item, starts the
		// playlist at its default item.
		if( playList.size() > 0 ){
			if (playListListener != null) {
				selectIndex = playListListener.getCount2();
			}
			if( selectIndex > 0 )
			{
				Logger.info("PlayList StartItem Set=" + selectIndex);
				Category cate = playList.getAt(selectIndex);
				if(cate != null) {
					Logger.info("PlayList StartItem Title=" + cate.getTitle());
					Logger.info("PlayList StartItem path=" + cate.getTitle());
					videoView.setMediaPlayerList( playList, cate);
				}else{
					videoView.setMediaPlayerList( playList);
				}
			}
			else
				videoView.setMediaPlayerList( playList);
			
		}
			

	}
	
	/**
	 * Only ethernet, Wi-Fi, mobile and WiMAX count; an active network of any other type gives
	 * false.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		} else {
			boolean isWifiAvailable = false;
			boolean isMobileAvailable = false;
			if (connManager.getActiveNetworkInfo() != null) {
				final NetworkInfo networkInfo = connManager
						.getActiveNetworkInfo();
				if (networkInfo == null) {
					return false;
				}

				final int networkType = networkInfo.getType();
				if (networkType == ConnectivityManager.TYPE_ETHERNET
						|| networkType == ConnectivityManager.TYPE_WIFI) {

					isWifiAvailable = true;
				} else if (networkType == ConnectivityManager.TYPE_MOBILE
						|| networkType == ConnectivityManager.TYPE_WIMAX) {
					isMobileAvailable = true;
				}
			}
			return isWifiAvailable || isMobileAvailable;
		}
	}
	
	public boolean isPlayListMode(){
		return this.playListMode;
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Logger.verbose("surfaceChanged " + width + " " + height);
			if (waterMarkView != null) {
				// A zero-sized surface is ignored, so the overlay keeps its last size.
				if(width > 0 && height > 0 ){
					Logger.verbose("surfaceChanged x="+width + "  y=" + height);
					ViewGroup.LayoutParams params = waterMarkView.getLayoutParams();
					params.width = width;
					params.height = height;
					waterMarkView.setScreenSize(width, height);
				}
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Logger.verbose("surfaceCreated");
			if(waterMarkView != null){
				// The watermark animation runs only while a surface exists.
				waterMarkView.resumeAnimation();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Logger.verbose("surfaceDestroyed");
			if(waterMarkView != null){
				waterMarkView.stopAnimation();
			}
		}
	};
	
	/**
	 * False until onPrepared2 sets playListActive, even if the view itself already plays.
	 */
	public boolean isPlaying() {
		if( !playListActive )
			return false;
		
		if (videoView == null)
			return false;

		return videoView.isPlaying();
	}
	
	 /**
	  * With lmsInterval 0 the counters restart from zero, except after a screen-off pause, where
	  * counting continues from the earlier values. Both timers are then restarted.
	  */
	 public void startLms() {
		
		 Logger.verbose("PLAYBACK_START LMS");
		 if(lmsInterval == 0)
		 {
			 if(screenOffPause){
				Logger.debug("Player LMS not init TM PT Simple Pause");
			}else{
				playingTime = 0;
				elapsedMs = 0;
				playTime = 0;
				Logger.debug("Player LMS init TM PT");
			}
		 }
		else
		 {
			 Logger.debug("Player LMS persist TM="+playingTime+"  PT="+playTime+"  Interval="+lmsInterval);				 
		 }
		 
		 startLmsTimer();
		 startMegaLms();
		 Logger.verbose("PLAYBACK_START LMS End");
	}


	public boolean isSectionPlay(){

		// 0 to 60000 gives true; 0 to 0 and 10000 to 5000 give false.
		if( sectionEnd > 0 && sectionStart >=0 && sectionEnd > sectionStart ){
			Logger.debug("★★★★★  SectionPlay  Start: " + sectionStart + "  EndTime: " + sectionEnd );
			return true ;
		}else{
			Logger.debug("★★★★★★ SectionPlay Disable");
			return false;
		}
	}

	public boolean isEmbeddedOnly() {
		boolean isEmbedded = nPlayerSDK.isOnlyEmbeddedPlayerSupported();
		Logger.info("isOnlyEmbeddedPlayerSupported=" + isEmbedded);
		return isEmbedded;

	}

	/**
	 * Only a single item is reopened; a playlist is left alone. Re-encoding an already encoded
	 * contentUrl changes nothing, since encodeUrlPath skips segments containing '%'.
	 */
	public void restartPlayback() {
		Logger.verbose("[ ReStart Enter]");
		if(playList.size() == 0) {
			try {
				if(customUiFactory != null && customUiFactory.isShowing()){
					if(subtitlePath != null && subtitlePath.length()>0){
						String mineType = com.ixlefen.media.utils.PlayerUtils.getSubtitleMimeType(subtitlePath);
						videoView.addSubtitleSource(
								subtitlePath,
								mineType);
					}
				}
				
				if(!this.isStreaming){
					this.contentUrl = CDNPlay.encodeUrlPath(contentUrl);
				}
				
				videoView.setVideoURI(Uri.parse(contentUrl), true);
				Logger.verbose("[ ReStart End]");
			} catch (Throwable t) {
				Logger.logError("Exception in media prep", t);
			}
		}
	}

	/**
	 * The position is saved to seekPosition only while playing, so the next prepare resumes there.
	 * The view is paused unless background play is on, and both timers stop. If the screen was on,
	 * the LMS blocks are rebuilt: always when megaLmsIntervalSec is 0, otherwise only for a stream
	 * with a network connection. A screen-off pause keeps them.
	 */
	public void onPauseActivity(){
		
		int onResumeScreenOn = 0;
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		
		if( !isScreenOn ){
			Logger.debug("onPause SCREEN OFF");
			onResumeScreenOn = 1;
		}
		else {
			Logger.debug("onPause SCREEN ON");
			onResumeScreenOn = 0;
		}
		
		final int POS = getSeekPosition();

		
		Logger.info("[ CDNPlay onPause " + POS + "] this=" + this);
		
		if (videoView != null) {
			pausedFlag = true;
		}

		activityPaused = true;
		
		if(!keepPlayingInBackground){
			activityPaused = true;
		}
		
		if (onResumeScreenOn == 1){
			screenOffPause = true;
			Logger.info("[ CDNPlay onPause Simple]");
		}
		
		if (videoView != null) {
			videoView.onPause();
			if (videoView.isPlaying()) {
				seekPosition = (int) videoView.getCurrentPosition();
				Logger.info("[ CDNPlay onPause mPos set=" + seekPosition + "]");
			}

			Logger.info("[ CDNPlay onPause isPlaying Pause]");
			if(!keepPlayingInBackground){
				videoView.pause();
			}
			Logger.info("[ CDNPlay onPause isPlaying Not]");
		}
		Logger.info("onPause");
		videoView.onPause();
		stopLmsTimer();
		cancelTickTimer();
		
		if(onResumeScreenOn == 0){
			if(megaLmsIntervalSec == 0){
				Logger.verbose("MegaLMS Reset");
				initBlocks();
				initBitrateBlocks();
			}else{
				if(isStreaming){
					if(isNetworkConnected(context)){
						Logger.verbose("MegaLMS File Reset");
						initBlocks();
						initBitrateBlocks();
					}
				}
			}
		}
	}

	@Override
	public void onClose() {
		stopWithCode(2);
		notifyFinished();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(seekLogging){
			Logger.verbose("onProgressChanged  : " + seekBar.getProgress() + "  progress:" + progress + "  fromUser=" + fromUser);
			if( videoView == null)
				return;
			if(isPlayListActive()){
				if( fromUser ){
					
				}else{
					if( videoView.getCurrentPosition() > 0 ){
						Logger.verbose("onProgressChanged  : " + seekBar.getProgress() + "  progress:" + progress + "  fromUser=" + fromUser + " VideoCurrentPos="+videoView.getCurrentPosition());
						if( Math.abs(videoView.getCurrentPosition() - lastSeekPos) > 9000 ) {
							Logger.verbose("onProgressChanged Seek fire");

							seekStartPos = lastSeekPos;
							lmsReporter.endSeekBlock(seekStartPos);
							Logger.verbose("onProgressChanged player_seek_start="+seekStartPos);
							seekEndPos = videoView.getCurrentPosition();
							Logger.verbose("onProgressChanged player_seek_end="+seekEndPos);
							lmsReporter.selectBlockForSeek(seekStartPos, seekEndPos);
						}
						lastSeekPos = videoView.getCurrentPosition();
						lmsReporter.extendCurrentBlock(lastSeekPos);
					}
				}
			}
		}
	}
	@Override
	public void onRepeatEnd() {
		Logger.info("?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605   onRepeatEnd");
		
	}
	@Override
	public void onRepeatModeInit() {
		Logger.info("?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605   onRepeatModeInit=="+seekable);
		this.repeatEnabled = true;
	}
	@Override
	public void onRepeatModeRelease() {
		Logger.info("?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605   onRepeatModeRelease");
		this.repeatEnabled = false;
		
	}
	
	
	
	@Override
	public void onRepeatStart() {
		Logger.info("?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605   onRepeatStart");
	
	}
	@Override
	public void onSetRepeatEnd() {
		Logger.info("?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605   onSetRepeatEnd");
	
	}
	@Override
	public void onSetRepeatStart() {
		Logger.info("?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605?\ufffd\u2605   onSetRepeatStart");
	
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(seekLogging && videoView != null && isPlayListActive()) {
			Logger.verbose("onStartTrackingTouch  : " + seekBar.getProgress() + " VideoCurrentPos=" + videoView.getCurrentPosition());
			seekStartPos = videoView.getCurrentPosition();
			Logger.infoAlways("onStartTrackingTouch setEndSeekBlock called");
			lmsReporter.endSeekBlock(seekStartPos);
		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekLogging && videoView != null && isPlayListActive()){
			Logger.verbose("onStopTrackingTouch  : " + seekBar.getProgress() + " VideoCurrentPos="+videoView.getCurrentPosition());
			seekEndPos =  videoView.getCurrentPosition();
			lmsReporter.selectBlockForSeek(seekStartPos, seekEndPos);
			lastSeekPos = seekEndPos;
			
		}
	}
	

	/**
	 * Only the tick timer is cancelled; the view, the one-second timer and the receivers stay.
	 */
	public void release() {
		Logger.verbose("[ Release ]");
		cancelTickTimer();
	}
	
	/**
	 * After this call videoView is null, so getters return 0 and initPlayer is needed before
	 * reuse. The core is stopped only when nativeMode is true.
	 */
	public void releasePlayer() {
		unregisterReceivers(context);
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		stopLmsTimer();
		cancelTickTimer();
		if(nativeMode){
			CDNPlay.StopCore();
		}
	}




	/**
	 * Playback restarts from the stopped or paused state unless the user paused it. In native mode
	 * this happens only after a prepare has completed; in non-native mode it always does. LMS
	 * counting restarts under the same rule, and the overlay takes the current surface size.
	 */
	public void onResume() {
		Logger.info("onResume");
		if (videoView != null) {
			videoView.onResume();
			Logger.verbose("onResume() Player State=["+this.playerState+"]");
			
			if(playerState == 3 
					|| playerState == 1) {
				if(userPaused){
					Logger.verbose("onResume() User Action TRUE no Start");
				}else{
						if(nativeMode && this.playListActive){
							Logger.verbose("onResume() Native Start");
							videoView.start();
						}else{
							if(!nativeMode){
								Logger.verbose("onResume() no Native Start");
								videoView.start();
							}
						}
					Logger.verbose("onResume() User Action FALSE go Start");
				}	
			}
				
			if(nativeMode && this.playListActive){
				Logger.verbose("onResume() Native LMS Start");
				startLms();
			}else{
				if(!nativeMode){
					Logger.verbose("onResume() no Native LMS Start");
					startLms();
				}
			}
			
			if (videoView.getHolder() != null) {
				Rect rect = videoView.getHolder().getSurfaceFrame();
				if(waterMarkView != null){
					Logger.verbose("onResume waterMarkView set!!" );
					if(rect.width() >0 && rect.height() >0 ){
						ViewGroup.LayoutParams params = waterMarkView.getLayoutParams();
						params.width = rect.width();
						params.height = rect.height();
						waterMarkView.setScreenSize(rect.width(), rect.height());
					}
				}
				videoView.getHolder().addCallback(surfaceCallback);
			}
		}
			
		if (activityPaused) {
			activityPaused = false;
			screenOffPause = false;
		}
	}


	/**
	 * The order matters: the snapshot must be taken before onComplete passes it on.
	 */
	public void stopWithCode(int code) {
		playListActive = false;
		resetTracks();
		onComplete(code);	
	}
	
	
	/**
	 * A hook for subclasses; returning false here means a media eject never stops playback.
	 */
	protected boolean isMediaMounted() {
		return false;

	}

	@Override
	public boolean onError2(AquaNVideoView mp, int what, int extra) {
		
		Logger.verbose("onError ["+CDNPlay.GetError()+"] WHAT["+what+"]");
		Logger.verbose("mPosition : "+seekPosition);
		resetTracks();
		stopPlayback();
		int httpcode = what+3000;
		Logger.verbose("httpcode : "+httpcode);
		if(httpcode > 0){
			onComplete(httpcode);
		}else{
			onComplete(1);
		}
		
		notifyFinished();
		return true;
	}
	

	
	@Override
	public void onSeeking(AquaNVideoExtView view) {
		
		if(seekLogging && videoView != null && isPlayListActive()){
			Logger.verbose("onSeekStartTouch  : " + view.getCurrentPosition());
			seekStartPos = view.getCurrentPosition();
			Logger.infoAlways("onSeekStartTouch setEndSeekBlock called");
			lmsReporter.endSeekBlock(seekStartPos);
		}

	}
	
	@Override
	public void resetTracks()
	{
		lmsValues[0] =getPosition();
		lmsValues[1] = consumePlayTime();
		lmsValues[2] = getPlayingTime();
		lmsValues[3] = getElapsedMs();
		lmsValues[4] = (int) getDuration();	
		
		Logger.verbose("CDNPlay LMS Cur[" + lmsValues[0] + "  PT[" + lmsValues[1] + "]  TM[" + lmsValues[2] + "]");
	}

	@Override
	public int[] getSelectedTracks()
	{
		return lmsValues;
	}
	
	
	public void setLectureId(String lectureId){
		this.lectureId  = lectureId;
	}

	@Override
	public void onPrepared2(AquaNVideoView mp) {
		Logger.verbose("####### [ onPrepared ] #########");
		preparing  = false;
		playerState = 1;
		if (mp != null) {
			videoHeight = mp.getVideoHeight();
			videoWidth = mp.getVideoWidth();
			Logger.verbose("####### [ onPrepared ] #########"+" m_video_height="+videoHeight);
			Logger.verbose("####### [ onPrepared ] #########"+" m_video_height="+videoWidth);
			videoView.start();
		}

		this.totalTime = (int) ( videoView.getDuration() /1000.0);

		if (seekPosition != 0) {
			if(videoView.getDuration() == seekPosition)
				seekPosition = 0;
			Logger.verbose("####### [ onPrepared ] SeekTo="+seekPosition);
			
			if(seekLogging){
				lastSeekPos = seekPosition;
				seekStartPos = 0;
				seekEndPos = 0;
	
				if( lmsListener != null ){
					String url = lmsListener.getCurrentUrl();
					if(url != null && url.length() > 0){
						lmsReporter.restoreSeekState( seekPosition - 100, videoView.getDuration(), url);
					}else{
						lmsReporter.initSeekBlock( seekPosition - 100, videoView.getDuration());
					}
				}
			}
			
			
			videoView.seekTo(seekPosition, 0.0, 0.0);
		} else {
			if(seekLogging){
				lastSeekPos = 0;
				seekStartPos = 0;
				seekEndPos = 0;
				if( lmsListener != null ){
					String url = lmsListener.getCurrentUrl();
					if(url != null && url.length() > 0){
						lmsReporter.restoreSeekState( 0, videoView.getDuration(), url);
					}else{
						lmsReporter.initSeekBlock( 0, videoView.getDuration());
					}
				}
			}
		}

		if(customUiFactory != null){
			customUiFactory.hideControls();
		}
		
		startLms();
		
		if (activityPaused) {
			Logger.verbose("####### [ onPrepared ] ######### onPause After");
			while (videoView.getCurrentPosition() < 100.0) {
			}
			videoView.pause();
		}
		this.playListActive = true;
		applySeekable();
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	/** 1 stopped, 2 playing, 3 paused. */
	public int getStatus() {
		return playerState;
	}

	public void setFinishing(boolean finishing) {
		// Sets endFlag directly, without calling the player listener as notifyFinished does.
		endFlag = finishing;
	}

	public void pausePlayer() {
		if (videoView != null)
			videoView.pause();
	}

	public void hideController() {
		if (mediaController != null)
			mediaController.hideController();
	}

	@Override
	public void onCompletion2(AquaNVideoView mp){
		Logger.verbose("MediaPlayer onCompletion call java isRepeateEnable=>[" + repeatEnabled + "] "
				+ "Current Position=[" + mp.getCurrentPosition() + "] "
				+ "duration=[" + mp.getDuration() + "]");
		
		resetTracks();
		playListActive = false;
		if(repeatEnabled){
			release();	
			onComplete(15);
		}else{
			onComplete(0);
			release();		
		}
		
		Logger.verbose("onCompleteCode After");

		Logger.verbose("OnCompletion isRepeateEnable[" + repeatEnabled + "] PlayList State=[" + isPlayListMode() + "]");
		if(!repeatEnabled && !isPlayListMode()){
			notifyFinished();
		}
	}

	public void  setBackgroundPlay(boolean play){
		this.keepPlayingInBackground = play;
	}
	
	/**
	 * The first tick runs at once, then every timerInterval ms; any earlier timer is cancelled
	 * first.
	 */
	public void startTickTimer() {
		if (tickTimer != null)
			cancelTickTimer();
		
		tickTimer = new Timer();
		tickTimer.schedule(new TickTask(),0, timerInterval);
	}
	
	public void setBookmarkData(Map<Double, SubtitleEntry> mAnnotations,
			ArrayList<Double> mAnnotationKeys ) {
		if( this.mediaController != null ) {
			this.mediaController.setBookMarks( mAnnotations, mAnnotationKeys );
		}
	}
	
	/**
	 * Besides stopping the view, this stops both timers, clears playListActive and turns off
	 * playlist looping, so nothing restarts by itself.
	 */
	public void stopPlayback(){
		playerState = 1;
		Logger.verbose("[ Stop ]");
		stopLmsTimer();
		cancelTickTimer();
		playListActive = false;
		if(playList.size() > 0 )
		{
			playList.setLooping(false);
		}
		if( videoView != null ){
			videoView.stopPlayback();
		}
	}


	public void setBookmarkEnabled( boolean enable ) {
		if( mediaController != null ) {
			mediaController.setDisableBookMark(enable);
		}
	}

	/**
	 * Blocks are duration/10 ms long, or 1000 ms when the duration is under 10 s, and each starts
	 * 1 ms after the previous end. For 600000 ms, block 1 starts at 60001 and block 9 runs from
	 * 540009 to a clamped 600000. For 5000 ms, blocks 5 to 9 start past the end and are clamped to
	 * 5000, so their start exceeds their end. Stored ranges are put back into the block that fully
	 * contains them.
	 */
	private void initBlocks(){
		if(videoView == null)
			return;
		
		//in milliseconds.
		Logger.info("InitPlayingBlock getDuration called");
		duration = (long) videoView.getDuration();
		Logger.info("InitPlayingBlock :duration ["+duration+"]");
		long dwBlockDuration = 0;
		
		if (duration < 10000) {
			dwBlockDuration = 1000;
		}
		else {	
			dwBlockDuration = (duration / blockCount);			
		}
		Logger.info("InitPlayingBlock :dwBlockDuration ["+dwBlockDuration+"]");
	
		this.startTime = System.currentTimeMillis();
		blockCount = 10;
		blocks = new Vector<>();
		
		int slotsToFill = (int) blockCount;
		PlayRangeTracker pRangeData;
		for(int i = 0; i < slotsToFill; i++)	{			
			pRangeData = new PlayRangeTracker();
			pRangeData.resetRanges();
			blocks.add(pRangeData);
			
		}
		
		ArrayList<HashMap<String, Long>> playRanges = null;
		if( lmsListener!= null ){
			playRanges = lmsListener.getDownloadRecords();
		}
		
		long dwCurrentTime = 0;
		for(int i = 0; i < blockCount; i++)
		{
			pRangeData = blocks.get(i);
			pRangeData.startTime = dwCurrentTime;
			pRangeData.endTime = dwCurrentTime + dwBlockDuration;
			//remember startTime and endTime are offsets from zero of total playing time
			pRangeData.pausedTime= 0;
			pRangeData.resumeTime= 0;
			
			pRangeData.setAnchor(i);
			
			dwCurrentTime = pRangeData.endTime + 1;
			if(pRangeData.endTime > duration)
				pRangeData.endTime = duration;
			
			
			if(playRanges != null && playRanges.size() > 0 ){		
				for(HashMap<String, Long> range : playRanges ){
					Long pos = range.get("StartTime");
                    Long pos2 = range.get("EndTime");
                   if(pRangeData.startTime <= pos && pRangeData.endTime >= pos2)
                	   pRangeData.addRange(pos, pos2);
				}
			}
		}
		lastLmsTotal = 0;
	}
	
	
	
	/**
	 * Returns null before both initBlocks and initBitrateBlocks have run. It updates lastLmsTotal,
	 * so a second call right after gives PT=0. The result starts with "&TM=". Each Bn is 1 when
	 * under a third of block n is left unplayed, each Tn is the seconds from initBlocks to the
	 * last tick in block n, and STn gives seconds at every second rate entry.
	 */
	public String saveLectureInfo(){
		String results = "";
		Logger.info("===== SaveLectureInfo #2 =====");
		if( blocks == null )
			return null;
		if(bitrateBlocks == null)
			return null;
		if(blocks.size() ==0)
			return null;
		double bcount0 = (double)bitrateBlocks.get(0).endTime;
		double blockBitrate0 = (double)bitrateBlocks.get(0).startTime;
		double bcount1 = (double)bitrateBlocks.get(1).endTime;
		double blockBitrate1 = (double)bitrateBlocks.get(1).startTime;
		double bcount2 = (double)bitrateBlocks.get(2).endTime;
		double blockBitrate2 = (double)bitrateBlocks.get(2).startTime;
		double bcount3 = (double)bitrateBlocks.get(3).endTime;
		double blockBitrate3 = (double)bitrateBlocks.get(3).startTime;
		double bcount4 = (double)bitrateBlocks.get(4).endTime;
		double blockBitrate4 = (double)bitrateBlocks.get(4).startTime;
		double bcount5 = (double)bitrateBlocks.get(5).endTime;
		double blockBitrate5 = (double)bitrateBlocks.get(5).startTime;
		double bcount6 = (double)bitrateBlocks.get(6).endTime;
		double blockBitrate6 = (double)bitrateBlocks.get(6).startTime;
		double bcount7 = (double)bitrateBlocks.get(7).endTime;
		double blockBitrate7 = (double)bitrateBlocks.get(7).startTime;
		double bcount8 = (double)bitrateBlocks.get(8).endTime;
		double blockBitrate8 = (double)bitrateBlocks.get(8).startTime;
		double bcount9 = (double)bitrateBlocks.get(9).endTime;
		double blockBitrate9 = (double)bitrateBlocks.get(9).startTime;
		double bcount10 = (double)bitrateBlocks.get(10).endTime;
		double blockBitrate10 = (double)bitrateBlocks.get(10).startTime;
		double bcount11 = (double)bitrateBlocks.get(11).endTime;
		double blockBitrate11 = (double)bitrateBlocks.get(11).startTime;
		double bcount12 = (double)bitrateBlocks.get(12).endTime;
		double blockBitrate12 = (double)bitrateBlocks.get(12).startTime;
		double bcount13 = (double)bitrateBlocks.get(13).endTime;
		double blockBitrate13 = (double)bitrateBlocks.get(13).startTime;
		double bcount14 = (double)bitrateBlocks.get(14).endTime;
		double blockBitrate14 = (double)bitrateBlocks.get(14).startTime;
		double bcount15 = (double)bitrateBlocks.get(15).endTime;
		double blockBitrate15 = (double)bitrateBlocks.get(15).startTime;
		double bcount16 = (double)bitrateBlocks.get(16).endTime;
		double blockBitrate16 = (double)bitrateBlocks.get(16).startTime;

		

		//TM
		results += "&TM=";
		// Rate-weighted seconds: 60000 ms at key 1000 and 20000 ms at key 1500 give 60*1.0 +
		// 20*1.5 = 90, so TM=90.
		double playingTimeSum = 0 ;
			
		playingTimeSum += bcount0/1000.0*blockBitrate0/1000.0;
		playingTimeSum += bcount1/1000.0*blockBitrate1/1000.0;
		playingTimeSum += bcount2/1000.0*blockBitrate2/1000.0;
		playingTimeSum += bcount3/1000.0*blockBitrate3/1000.0;
		playingTimeSum += bcount4/1000.0*blockBitrate4/1000.0;
		playingTimeSum += bcount5/1000.0*blockBitrate5/1000.0;
		playingTimeSum += bcount6/1000.0*blockBitrate6/1000.0;
		playingTimeSum += bcount7/1000.0*blockBitrate7/1000.0;
		playingTimeSum += bcount8/1000.0*blockBitrate8/1000.0;
		playingTimeSum += bcount9/1000.0*blockBitrate9/1000.0;
		playingTimeSum += bcount10/1000.0*blockBitrate10/1000.0;
		playingTimeSum += bcount11/1000.0*blockBitrate11/1000.0;
		playingTimeSum += bcount12/1000.0*blockBitrate12/1000.0;
		playingTimeSum += bcount13/1000.0*blockBitrate13/1000.0;
		playingTimeSum += bcount14/1000.0*blockBitrate14/1000.0;
		playingTimeSum += bcount15/1000.0*blockBitrate15/1000.0;
		playingTimeSum += bcount16/1000.0*blockBitrate16/1000.0;
		long playingTime = (long) playingTimeSum;
	    
		results += playingTime;
	
		//PT
		results += "&PT=";
		// PT is the TM gained since the last save; a drop, as after a block rebuild, is sent as 0.
		if(playingTime - lastLmsTotal < 0 )
			results+= "0";
		else
			results += playingTime - lastLmsTotal;
		lastLmsTotal = playingTime;
	
		//ET
		results += "&ET=";
		// The last position sampled by tickLms, in whole seconds.
		results += currentPosMs/1000;
		
		
		//B1~B10
		results += 
			  isWithinThird(blocks.get(0).endTime - blocks.get(0).startTime,  blocks.get(0).getTotalPlayTime()) ? "&B1=1"  : "&B1=0"; 
				
		results +=
			  isWithinThird(blocks.get(1).endTime - blocks.get(1).startTime,  blocks.get(1).getTotalPlayTime()) ? "&B2=1"  : "&B2=0";
		
		
		results +=
			 isWithinThird(blocks.get(2).endTime - blocks.get(2).startTime,  blocks.get(2).getTotalPlayTime()) ? "&B3=1"  : "&B3=0";	
		
		
		results += 
			isWithinThird(blocks.get(3).endTime - blocks.get(3).startTime,  blocks.get(3).getTotalPlayTime()) ? "&B4=1"  : "&B4=0";
		
		
		results += 
			isWithinThird(blocks.get(4).endTime - blocks.get(4).startTime,  blocks.get(4).getTotalPlayTime()) ? "&B5=1"  : "&B5=0";
		
		
		results += 
			isWithinThird(blocks.get(5).endTime - blocks.get(5).startTime,  blocks.get(5).getTotalPlayTime()) ? "&B6=1"  : "&B6=0";
		
		
		results += 
			isWithinThird(blocks.get(6).endTime - blocks.get(6).startTime,  blocks.get(6).getTotalPlayTime()) ? "&B7=1"  : "&B7=0";
		
		
		results += 
			isWithinThird(blocks.get(7).endTime - blocks.get(7).startTime,  blocks.get(7).getTotalPlayTime()) ? "&B8=1"  : "&B8=0";
		
		
		results += 
			isWithinThird(blocks.get(8).endTime - blocks.get(8).startTime,  blocks.get(8).getTotalPlayTime()) ? "&B9=1"  : "&B9=0";
		
		
		results += 
			isWithinThird(blocks.get(9).endTime - blocks.get(9).startTime,  blocks.get(9).getTotalPlayTime()) ? "&B10=1"  : "&B10=0";
		
		
		//T1~T10
		results += "&T1=";
		results += blocks.get(0).resumeTime/1000;		
		results += "&T2=";
		results += blocks.get(1).resumeTime/1000;		
		results += "&T3=";
		results += blocks.get(2).resumeTime/1000;		
		results += "&T4=";
		results += blocks.get(3).resumeTime/1000;		
		results += "&T5=";
		results += blocks.get(4).resumeTime/1000;		
		results += "&T6=";
		results += blocks.get(5).resumeTime/1000;		
		results += "&T7=";
		results += blocks.get(6).resumeTime/1000;		
		results += "&T8=";
		results += blocks.get(7).resumeTime/1000;		
		results += "&T9=";
		results += blocks.get(8).resumeTime/1000;		
		results += "&T10=";
		results += blocks.get(9).resumeTime/1000;			
		//ST1~ST8
		results += "&ST1=";
		// Entries 2, 4, ... 16 are the keys 600 to 2000, that is 0.6x to 2.0x in steps of 0.2x,
		// each reported in whole seconds.
		results += bitrateBlocks.get(2).endTime/1000;
		results += "&ST2=";
		results += bitrateBlocks.get(4).endTime/1000;
		results += "&ST3=";
		results += bitrateBlocks.get(6).endTime/1000;
		results += "&ST4=";
		results += bitrateBlocks.get(8).endTime/1000;
		results += "&ST5=";
		results += bitrateBlocks.get(10).endTime/1000;
		results += "&ST6=";
		results += bitrateBlocks.get(12).endTime/1000;
		results += "&ST7=";
		results += bitrateBlocks.get(14).endTime/1000;
		results += "&ST8=";
		results += bitrateBlocks.get(16).endTime/1000;
		



		Logger.info("===== SaveLectureInfo #2 ===111==" + results );
		return results;
	}
	public void setMegaLmsInterval(int duration){
		// Seconds between the automatic saves in tickLms.
		megaLmsIntervalSec = duration;
	}
	
	public void startMegaLms(){		
		// Does nothing unless setLmsActive(true) was called. With a duration of 0 it returns
		// early, because initBlocks divides by the duration. A pending reset rebuilds both tables
		// once before the tick timer restarts.
		if( lmsActive ) {
			Logger.debug("StartMegaLMS  getDuration called");
			if( videoView.getDuration() == 0 ) {
				Logger.debug("Player MegaLMS getDuration Zero Init Skip");
				return;
			}
			
			if( resetNeeded){
				Logger.debug("Player MegaLMS Init");
				initBitrateBlocks(); 
				initBlocks(); 
				resetNeeded = false;
			}
			
			cancelTickTimer();
			startTickTimer();
		}
	}

	public void setLmsActive( boolean enable ) {
		// Call after prepareUrl: a contentUrl different from previousUrl marks the LMS tables for
		// a rebuild at the next startMegaLms.
		if(!previousUrl.equalsIgnoreCase(contentUrl))
		{
			resetNeeded = true;
		}
		lmsActive = enable;
	}

}
