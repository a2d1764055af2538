/*
 * Hosts a CDNPlay video player inside a support fragment and runs one playback session, from the
 * launching intent to the result bundle handed back to the calling activity. onCreateView builds
 * the player and sends its completion callback to onCompletionHandler. initFromIntent then parses
 * the intent into a PlaybackSession and checks device registration, network and blocking apps, and
 * it either finishes with an error code or lets the player's interface callbacks feed session data
 * into playback. Downloaded files keep position, bookmarks and logs in ContentDb through repeating
 * timers, while streams report progress, bookmarks and completion through LmsSender. The lifecycle
 * methods start and stop those timers, the duplicate-session managers and the HDMI watcher, and
 * openPopupPlayer hands the session to a floating window whose events return through onEvent.
 */
package kr.co.soldera.soldera.aquaplayer.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cdn.duks.standout.StandOutWindow;

import com.ixlefen.media.utils.PlayerSettings;
import com.ixlefen.media.utils.PlayerUtils;
import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.media.widget.SubtitleEntry;
import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.CDNPlay;
import com.ixlefen.movieplayer.DownloadErrorMessages;
import com.ixlefen.movieplayer.DownloadRecordStore;
import com.ixlefen.movieplayer.PlaybackMarker;
import com.ixlefen.movieplayer.PlayerControls;
import com.ixlefen.movieplayer.PreferenceStore;
import com.ixlefen.movieplayer.ReadyCheck;
import com.ixlefen.movieplayer.Releasable;
import com.peldavo.nplayer.media.nPlayerSDK;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.selriza.DupSessionManager;
import app.selriza.SelriZaManager;
import app.player.LmsSettings;
import app.player.PlayContent;
import app.navigation.Category;
import app.navigation.LocaleInfo;
import app.navigation.Playlist;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.adapter.BookmarkTimeAdapter;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.Logger;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download.LmsSender;
import kr.co.soldera.soldera.model.PlaybackSession;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.popup.PopupEventDispatcher;
import kr.co.soldera.soldera.popup.PopupVideoWindow;

/**
 * Implements every player hook interface itself, so CDNPlay calls back into this one object for
 * controls, readiness, marking, stored records, preferences, bookmarks, release, preparation and
 * popup events; onCreateView registers it for each role before initFromIntent runs.
 */
public class PlayerFragment extends Fragment implements PlayerControls, ReadyCheck, PlaybackMarker, DownloadRecordStore,
	PreferenceStore, AquaNMediaController.BookMarkListener, Releasable, AquaNVideoView.PreparedListener,
	AquaNVideoView.PrepareListener, PopupEventDispatcher.PopupEventListener, View.OnClickListener {

	/**
	 * Set to 30 by the static initializer below.
	 */
	static int maxBookmarkCount;

	/**
	 * Path handed to the video view by setupPlayback; openPopupPlayer refreshes it from the
	 * player's content URL, and restorePopupState reloads it from the "url" preference before
	 * playback resumes.
	 */
	private String playUrl;
	private String returnPackageName;
	/**
	 * Comma-separated subtitle track indexes such as "0,2", restored from preferences after the
	 * popup closes; setupPlayback re-selects each index once subtitle download completes.
	 */
	private String selectTrackInfos;

	/**
	 * Created in onCreateView as an anonymous CDNPlay whose updateTracks callback forwards to
	 * onCompletionHandler; almost every method here uses it, so it must exist before
	 * initFromIntent runs.
	 */
	CDNPlay playerBase;
	private ContentDb contentDb;
	private ContentDownloader contentDownloader;
	private LmsSender lmsSender;

	/**
	 * Created or updated by showControls and started or ended around resume, prepare and pause;
	 * both managers may stay null, and the start and stop helpers check for that.
	 */
	private DupSessionManager dupSessionManager;
	private PlaybackSession playbackSession;
	private SelriZaManager selriZaManager;
	/**
	 * Extras returned to the calling activity through setResult; initFromIntent creates it before
	 * anything writes an error code, app name or return URL, and the put helpers skip their writes
	 * while it is null.
	 */
	private Bundle resultBundle;
	/**
	 * Each LMS, seek-LMS and play-count task runs on its own java.util.Timer thread, not the UI
	 * thread; the stop helpers cancel and null both task and timer, so onResume can tell from a
	 * null timer that it must start it again.
	 */
	private TimerTask lmsTimerTask;
	private TimerTask playCountTask;
	private Timer lmsTimer;
	private Timer playCountTimer;
	private TimerTask seekLmsTask;
	private Timer seekLmsTimer;

	/**
	 * May be set before the view is created; otherwise onCreateView takes the activity's start
	 * intent.
	 */
	public Intent launchIntent = null;

	// 실시간 위치 업데이트용
	private Timer positionTimer = null;
	/**
	 * Gate the LMS timer task checks on each tick; startLmsTimer sets it and stopAllTimers clears
	 * it.
	 */
	private boolean lmsRunning = false;

	/**
	 * Latest bookmark list and map reported by the controller through onBookMarksChanged;
	 * refreshBookmarks passes the map back to the player, and onCompletionHandler writes the list
	 * into the session for streams.
	 */
	private ArrayList<Double> bookmarkTimes = null;
	private Map<Double, SubtitleEntry> bookmarkMap = null;

	/**
	 * Bound to the looper of the thread that constructs the fragment; progress sends, bookmark
	 * registration, the prepare-failure finish and the HDMI watcher are all posted here.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Repeating HDMI and remote-agent check created in onPrepared2; it is kept so a later prepare
	 * and onDestroy can remove the pending callback.
	 */
	private Runnable hdmiCheckTask = null;

	/**
	 * Set when the player rejects a media prepare; in playlist mode onPrepared2 then returns
	 * without starting timers or checks until another successful path clears it.
	 */
	private boolean prepareFailed = false;
	/**
	 * One-shot guards: megaLmsSent stops a second sendMegaLms and playEndSent stops a second
	 * stream-done report for the same item; onResume, onMediaPrepare, onPrepared2,
	 * applyPlaybackInfo and the next-item path reset both.
	 */
	boolean megaLmsSent = false;
	boolean playEndSent = false;
	/**
	 * Set once setupPlayback has handed a non-empty path to the video view.
	 */
	boolean videoPathSet = false;

	private boolean seekLmsRunning = false;

	/**
	 * Audio delay, audio boost, subtitle delay and decoder choice read back in restorePopupState;
	 * decoderType 1 turns hardware decoding on, 2 turns it off, and onPrepared2 sets it back to 0
	 * after applying it once.
	 */
	private double audioDelay = 0.0;
	private double audioBoost = 0.0;
	private double subtitleDelay = 0.0;
	private int decoderType = 0;

	/**
	 * Skip lengths read from PlayerSettings in initFromIntent.
	 */
	int fastForwardSec = 0;
	int fastBackwardSec = 0;
	/**
	 * Intent the session was built from; showControls and openPopupPlayer read its "url" extra for
	 * duplicate-session and popup scheme URLs.
	 */
	Intent streamIntent = null;

	/**
	 * Dialog callback that tears the player down through forceClose.
	 */
	private DialogHelper.DialogListener forceCloseListener = new DialogHelper.DialogListener() {
		@Override
		public void onButtonClick(int which) {
			forceClose();
		}
	};

	/**
	 * Posts the popup hand-off and the final activity finish so they run after the current
	 * callback returns.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * External subtitle sources that setupPlayback adds to the video view; restorePopupState
	 * rebuilds the list from the subtitleURL_n preferences, and openPopupPlayer replaces it with
	 * the single subtitle it sends.
	 */
	private ArrayList<String> subtitleUrls = new ArrayList<String>();

	/**
	 * resumePosition and subtitleCount come from the popup preferences; pausedFlag makes
	 * onPrepared2 pause the restored video, and popupPlayMode is true only while the floating
	 * window owns playback.
	 */
	private int resumePosition = 0;
	private int subtitleCount = 0;
	private boolean pausedFlag = false;
	private boolean popupPlayMode = false;

	/**
	 * Bookmark dialog state built by initBookmarkDialog; the adapter is the list that
	 * addBookmarkPosition and onClick edit.
	 */
	private Dialog bookmarkDialog = null;
	private ArrayList<Integer> bookmarkPositions = null;
	private BookmarkTimeAdapter bookmarkAdapter = null;
	private BookmarkComparator bookmarkComparator = new BookmarkComparator();

	static {
		// Registers the license and configuration file names with CDNPlay once per class load,
		// before onCreateView builds any player instance.
		CDNPlay.setLicenseInfo("YOUR_LICENSE_KEY", "nPlayerSDK.lic", "cdnSDK.ini");
		maxBookmarkCount = 30;
	}

	/**
	 * A null session gives false, so code running before initFromIntent treats playback as neither
	 * file nor stream.
	 */
	boolean isDownloadMode() {
		return playbackSession != null && playbackSession.isFileMode();
	}

	/**
	 * Scans every running service ActivityManager reports and matches the class name exactly; used
	 * to tell whether the popup window service is still alive.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for a URL-mode session; a null session gives false, like isDownloadMode.
	 */
	private boolean isStreamingMode() {
		return playbackSession != null && playbackSession.isUrlMode();
	}

	/**
	 * Called each second by the LMS timer and once at playback end. It calls removeData with the
	 * current GMT timestamp, updates position and duration, then adds 1000 ms of runtime and a
	 * rate-scaled watched time: at rate 1.5 each tick adds 1500 ms of time, at 1.0 it adds 1000.
	 * It does nothing without a sender or while the sender is offline, which setupStreamingParams
	 * sets for streams.
	 */
	private void sendLmsPosition(int seconds) {
		if (lmsSender == null || lmsSender.isOffline()) {
			return;
		}
		try {
			lmsSender.removeData(contentDownloader.getGmtTimestamp());
			lmsSender.updatePosition(seconds);
			lmsSender.updateDuration(playerBase.getDuration());
			if (playerBase.playbackRate != 1.0f) {
				lmsSender.addTime((int) (playerBase.playbackRate * 1000.0f));
				lmsSender.addRuntime(1000);
			} else {
				lmsSender.addTime(1000);
				lmsSender.addRuntime(1000);
			}
		} catch (Exception e) {
			Logger.logErrorWithThrowable("posUpdate Error", e);
		}
	}

	/**
	 * Applies the session's current item to the player: it clears the one-shot flags, reruns
	 * setupMediaSource without the device check, records user info and opening LMS calls for
	 * downloads, then calls prepareUrl. Every item change (next, previous, pending, restart) runs
	 * this before refreshBookmarks and restartPlayback.
	 */
	private void applyPlaybackInfo() {
		megaLmsSent = false;
		playEndSent = false;
		pausedFlag = false;

		try {
			// Failures are only logged and preparation goes on, so an LMS lookup error does not
			// stop the item from loading.
			setupMediaSource(false);
		} catch (Exception e) {
			Logger.logErrorWithThrowable("setMegaLMSLocalInfo", e);
		}

		playerBase.nativeMode = playbackSession.isNativePlayer();
		// For streams the memo holds the local subtitle path that updateSmiUrl stored.
		String subtitleUrl = playbackSession.getMemo();
		String fullUrl = playbackSession.getFullUrl();
		playbackSession.getCategory();

		Logger.logDebug("PLAY PLAYURL : [" + fullUrl + "]");
		Logger.logDebug("PLAY INFO SET : smiPath [" + subtitleUrl + "]");
		Logger.logDebug("PLAY INFO SET : filePath [" + playbackSession.getFilePath() + "] ");
		Logger.logDebug("PLAY INFO SET : customer_id [" + playbackSession.getCustomerId() + "] ");
		Logger.logDebug("PLAY INFO SET : cid [" + playbackSession.getContentId() + "] ");
		Logger.logDebug("PLAY INFO SET : user_id [" + playbackSession.getUserId() + "]");

		// Downloads save the file path and IDs to CdnPrefs, then send the LMS start call when the
		// content's LMS option is on.
		if (playbackSession.isFileMode()) {
			CdnPrefs.saveUserInfo(getContext(), playbackSession.getFilePath(),
					playbackSession.getCustomerId(),
					playbackSession.getContentId(),
					playbackSession.getUserId());
			if (playbackSession.isLmsOption() && lmsSender != null) {
				try {
					Logger.logDebug("PLAY INFO FILE LMS SETTING : !!!!");
					lmsSender.sendStart(playbackSession.getCustomerId(), playbackSession.getUserId(),
						playbackSession.getContentId(), 0, 0, 0, contentDownloader.getGmtTimestamp());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// With seek LMS on, a completion call with an empty payload goes out at item start,
			// the same call onResume makes.
			if (playbackSession.isUseSeekLms()) {
				try {
					String mPlayCid = playbackSession.getContentId();
					String mPlayCustomerId = playbackSession.getCustomerId();
					String mPlayUserId = playbackSession.getUserId();
					Logger.logInfo("onResume add SeekLms cid:" + mPlayCid);
					Logger.logInfo("onResume add SeekLms customerid:" + mPlayCustomerId);
					Logger.logInfo("onResume add SeekLms userid:" + mPlayUserId);
					lmsSender.sendCompletion(mPlayCustomerId, mPlayUserId, mPlayCid, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		playerBase.prepareUrl(fullUrl, isDownloadMode(), subtitleUrl);
	}

	/**
	 * Takes the shared downloader, content database and LMS sender from the application object, so
	 * the Application must be an AquaGlobal; initFromIntent calls this before setupMediaSource
	 * needs any of them.
	 */
	private void loadManagers() {
		AquaGlobal aquaGlobal = (AquaGlobal) getContext().getApplicationContext();
		this.contentDownloader = aquaGlobal.getSystemManager();
		this.contentDb = aquaGlobal.getContentManager();
		this.lmsSender = aquaGlobal.getLmsManager();
	}

	/**
	 * Returns false only when this device is not in the registered list and no slot remains. Every
	 * other path allows playback, and it registers the device through sendDeviceIdInfo when the
	 * allowed count is zero, the list is empty or a slot is free.
	 */
	private boolean checkDeviceAllowed() {
		// 기기인증 취득 및 등록 기기수 체크
		if (playbackSession.isDeviceCountUnset()) {
			return true;
		}

		if (playbackSession.isDeviceAllowCountZero()) {
			sendDeviceIdInfo();
			return true;
		}

		// The trimmed list is first compared whole against this device's ID, ignoring case, so a
		// list holding exactly this ID passes without registering.
		String mDeviceList = playbackSession.getDeviceIdList().trim();
		String deviceId = playerBase.getDeviceId();

		if (deviceId != null && deviceId.equalsIgnoreCase(mDeviceList)) {
			return true;
		}

		if (mDeviceList.length() < 1) {
			sendDeviceIdInfo();
		} else if (!playbackSession.hasDevice(playerBase.getDeviceId())) {
			// 기기인증값 전송
			if (playbackSession.isDeviceSlotAvailable()) {
				sendDeviceIdInfo();
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the session to the next playlist item and returns whether that worked; false when
	 * there is no playlist. Both modes return the same result.
	 */
	private boolean canAdvancePlaylist() {
		if (!playbackSession.hasPlayList()) {
			return false;
		}
		boolean result = playbackSession.playNext();
		if (playbackSession.isUrlMode()) {
			return result;
		} else {
			playbackSession.getFilePath();
			return result;
		}
	}

	/**
	 * Used when the download check rejects a file: it stores the code and ends with RESULT_OK, so
	 * the caller reads failure from the "error" extra, not from the result code.
	 */
	private void finishWithError(int retCode) {
		Logger.logDebug("FINISH PLAYCOUNTERROR");
		setErrorCode(retCode);
		Intent intent = new Intent();
		intent.putExtras(resultBundle);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Pushes the player's current LMS log as user data; skipped without a sender or while the
	 * sender is offline.
	 */
	private void sendSeekLmsPosition() {
		if (lmsSender == null || lmsSender.isOffline()) {
			return;
		}
		try {
			lmsSender.updateUserData(playerBase.getLmsLog());
		} catch (Exception e) {
			Logger.logErrorWithThrowable("posUpdate Error", e);
		}
	}

	/**
	 * Restarts the video view after the popup returns. In playlist mode it resumes the item at the
	 * saved "playlist_pos"; otherwise it re-adds subtitles, restores track choices and opens
	 * playUrl at the saved speed. Returns true when playback was started.
	 */
	private boolean setupPlayback() {
		final AquaNVideoExtView videoView = playerBase.getVideoView();
		double tmpSpeed = PlayerUtils.getDoublePref(getContext(), "Speed", 0.0D);

		if (playerBase.isPlayListMode()) {
			if (playbackSession != null) {
				// Read from the same key openPopupPlayer sends; with no stored value it starts at
				// index 0.
				int playpos = PlayerUtils.getIntPref(getContext(), "playlist_pos", 0);
				Logger.logInfo("playVideo  playpos: " + playpos);

				Playlist playlist = playerBase.getPlayList();
				Category pos = playlist.getAt(playpos);
				if (pos != null) {
					Logger.logInfo("PlayList StartItem Title=" + pos.getSubtitle());
					Logger.logInfo("PlayList StartItem path=" + pos.getTitle());
					// A found item lets the view start the list at that entry; otherwise the view
					// gets only the list.
					videoView.setMediaPlayerList(playerBase.getPlayList(), pos);
				} else {
					videoView.setMediaPlayerList(playerBase.getPlayList());
				}

				playbackSession.playIndex(playpos);
				// Playback restarts only when the session has a pending item at that index;
				// otherwise the method returns false.
				if (playbackSession.hasNextItem()) {
					playbackSession.playPending();
					applyPlaybackInfo();
					refreshBookmarks();
					playerBase.restartPlayback();
					return true;
				}
			}
			return false;
		}

		if (selectTrackInfos != null && selectTrackInfos.length() > 0) {
			// Registered only when saved track indexes exist; it re-selects them after the
			// subtitle download completes.
			videoView.setOnSubtitleDownloadListener(new AquaNVideoView.SubtitleDownloadListener() {
				@Override
				public void onSubtitleDownloadComplete2(AquaNVideoView mediaView) {
					if (selectTrackInfos != null
						&& selectTrackInfos.length() > 0) {
						// "0,2" selects track 0 and then track 2.
						String[] infos = selectTrackInfos.split(",");
						for (String selectTrackIndex : infos) {
							int index = Integer.valueOf(selectTrackIndex);
							videoView.selectTrack(index);
							Logger.logInfo("selectTrackIndex : " + index);
						}
					}
				}
			});
		}

		int count = subtitleUrls.size();
		for (int i = 0; i < count; i++) {
			String subtitleUrl = subtitleUrls.get(i);
			if (subtitleUrl != null && subtitleUrl.length() > 0) {
				videoView.addSubtitleSource(subtitleUrl,
					PlayerUtils.getSubtitleMimeType(subtitleUrl));
				Logger.logInfo("add SubtitleUrl : " + subtitleUrl);

				// Without saved indexes, this listener turns off every subtitle track (id 3) that
				// the player selected on its own, so restored playback shows no subtitle unless
				// tracks were saved.
				if (selectTrackInfos == null
					|| selectTrackInfos.length() == 0) {
					videoView.setOnSubtitleDownloadListener(new AquaNVideoView.SubtitleDownloadListener() {

						@Override
						public void onSubtitleDownloadComplete2(AquaNVideoView mediaView) {
							ArrayList infos = videoView.getTrackInfos();
							Logger.logInfo("playVideo=selectTrackIndex : " + infos.size());

							int tracks = infos.size();
							for (int i = 0; i < tracks; i++) {
								LocaleInfo subInfo = (LocaleInfo) infos.get(i);
								boolean enable = subInfo.isSelected();

								Logger.logInfo("playVideo=selectTrackIndex : " + i + " enable: " + enable);

								// 3: 자막 트랙
								if (subInfo.getId() == 3 && enable) {
									Logger.logInfo("playVideo=selectTrackIndex : " + subInfo.getName() + " " + i);
									videoView.deselectTrack(i);
								}
							}
						}
					});
				}
			}
		}
		Logger.logInfo("closePopupPlayer play Video==" + playUrl);
		if (playUrl != null && playUrl.length() > 0) {
			// Removes every "nplayer-" marker from the URL before it reaches the view.
			if (playUrl.indexOf("nplayer-") != -1) {
				playUrl = playUrl.replaceAll("nplayer-", "");
			}
			try {
				videoPathSet = true;
				// Streaming URLs are path-encoded by CDNPlay first.
				if (playerBase.isStreaming) {
					playUrl = CDNPlay.encodeUrlPath(playUrl);
				}
				videoView.setVideoPath(playUrl, true);
				videoView.setPlaybackRate(tmpSpeed);
				playerBase.hideController();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}
		return false;
	}

	/**
	 * Registers this device's ID and upper-cased model name together with the session's bookmark
	 * URL and data; does nothing without an LMS sender.
	 */
	private void sendDeviceIdInfo() {
		if (lmsSender == null) {
			return;
		}
		String mBookmarkUrl = playbackSession.getBookmarkUrl();
		String mBookmarkData = playbackSession.getBookmarkData();
		lmsSender.sendDeviceId(mBookmarkUrl, mBookmarkData, playerBase.getDeviceId(), Build.MODEL.toUpperCase());
	}

	/**
	 * Streams: copies LMS parameters, fetches the SMI subtitle, limits a looping playlist to its
	 * section and, when asked, runs the device-count check, whose result is returned. Files:
	 * applies the stored LMS settings and the start position, and always returns true.
	 */
	private boolean setupMediaSource(boolean checkDevice) throws Exception {
		if (isStreamingMode()) {
			Logger.logInfo("EDUMANAGER WEB STREAMING PLAY");
			setupStreamingParams();
			updateSmiUrl();
			// For looping playlists the player is limited to the session's preview start and end
			// times.
			if (playbackSession.isLoopPlaylist()) {
				playerBase.setSectionRange(playbackSession.getPvStartTime(), playbackSession.getPvEndTime());
			}
			Logger.logInfo("EDUMANAGER WEB STREAMING SET COMPLETE");
			// Only initFromIntent passes true; applyPlaybackInfo passes false, so item changes do
			// not register the device again.
			if (checkDevice) {
				return checkDeviceCount();
			}
			return true;
		}
		Logger.logInfo("EDUMANAGER FILE PLAY");
		setupFilePlayback();
		restorePlayPosition();
		Logger.logInfo("EDUMANAGER FILE PLAY SET COMPLETE");
		return true;
	}

	/**
	 * Moves the session to the previous playlist item and returns whether that worked; false
	 * without a playlist.
	 */
	private boolean hasPreviousItem() {
		if (!playbackSession.hasPlayList()) {
			return false;
		}
		boolean result = playbackSession.playPrevious();
		if (playbackSession.isUrlMode()) {
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Starts whichever duplicate-session managers showControls has created.
	 */
	private void startDuplicateSessions() {
		if (dupSessionManager != null)
			dupSessionManager.startSession();
		if (selriZaManager != null)
			selriZaManager.startSession();
	}

	/**
	 * Sends the pending transfer info; errors are logged and swallowed, so onPause always goes on.
	 */
	private void flushLmsData() {
		try {
			if (lmsSender == null) {
				return;
			}
			lmsSender.sendTransInfo();
		} catch (Exception e) {
			Logger.logErrorWithThrowable("LMS DB ERROR", e);
		}
	}

	/**
	 * Writes the "error" extra the caller reads; no-op before resultBundle exists.
	 */
	private void setErrorCode(int code) {
		if (resultBundle != null) {
			resultBundle.putInt("error", code);
		}
	}

	/**
	 * For downloads, reads the LMS settings stored for the customer and copies them into player
	 * and session. A decoded MegaLMS user value turns MegaLMS on at a 1-second interval. An LMS
	 * option of 5000 or more turns on seek LMS as well as LMS, 1 to 4999 turns on LMS only, and 0
	 * or less turns on neither.
	 */
	private void setupFilePlayback() throws Exception {
		if (isDownloadMode()) {
			if (lmsSender != null) {
				// Downloads put the sender online; setupStreamingParams puts it offline for
				// streams, so the per-second sendLmsPosition path reports only for downloads.
				lmsSender.setOffline(false);
			}

			String mCustomerId = playbackSession.getCustomerId();
			Logger.logInfo("customer : [" + mCustomerId + "]");
			LmsSettings content = contentDownloader
					.findContentInfo(mCustomerId);
			if (content != null) {
				playerBase.userId = content.getMegaLms();
				// Values of one character or fewer are ignored; longer ones are URL-decoded as
				// UTF-8 before use.
				if (playerBase.userId != null && playerBase.userId.length() > 1) {
					playerBase.userId = URLDecoder.decode(playerBase.userId, "utf-8");
					Logger.logInfo("FILE OPEN getMegaLms : [ "
							+ playerBase.userId + " ]");
					if (playerBase.userId != null && playerBase.userId.length() > 0) {
						playerBase.megaLmsIntervalSec = 1;
						Logger.logInfo("FILE OPEN AdvanceMegaLMS Set!!!");
						playerBase.setLmsActive(true);
						playerBase.setUserId(playerBase.userId);
						playerBase.setMegaLmsInterval(playerBase.megaLmsIntervalSec);
					}
				}

				if (content.getLmsOption() >= 5000) {
					playbackSession.setUseSeekLms(true);
					playerBase.setSeekLogging(true);
				} else {
					playbackSession.setUseSeekLms(false);
				}

				playbackSession.setLmsOption(content.getLmsOption() > 0);
			}
		}
	}

	// 스트리밍 변수 설정 함수
	private void setupStreamingParams() {
		// Copies the stream's MegaLMS URL, lecture data, send interval, bookmark LMS and
		// seek-logging settings into the player.
		if (!isStreamingMode()) {
			return;
		}
		if (lmsSender != null) {
			lmsSender.setOffline(true);
		}

		if (playbackSession.hasSendInterval()) {
			playerBase.setMegaLmsInterval(playbackSession.getSendInterval());
		}

		boolean hasLms = playbackSession.hasMegaLmsUrl();
		if (hasLms) {
			playerBase.setLmsActive(hasLms);
			String megaLmsUrl = playbackSession.getMegaLmsUrl();
			playerBase.setUserId(megaLmsUrl);
		}
		boolean hasData = playbackSession.hasMegaData();
		Logger.logInfo("MegaLMSPARM hasData=" + hasData);
		if (hasData) {
			String megaData = playbackSession.getMegaData();
			Logger.logInfo("MegaLMSPARM=" + megaData);
			playerBase.setLectureId(megaData);
		}

		// A bookmark URL longer than one character turns on LMS reporting, and, together with the
		// session's seek flag, also seek logging.
		if (playbackSession.getBookmarkUrl() != null
				&& playbackSession.getBookmarkUrl().length() > 1) {
			playerBase.setLmsEnabled(true);
		}

		if (playbackSession.getBookmarkUrl() != null
				&& playbackSession.getBookmarkUrl().length() > 1 && playbackSession.isUseSeekLms()) {
			playerBase.setSeekLogging(true);
		}

		// The progress interval is cast to int here; clearRecords uses the same value as the
		// position-timer period.
		playerBase.setLmsInterval((int) playbackSession.getProgressMillis());
	}

	/**
	 * Downloads only. An explicit start position comes first; otherwise continue-play resumes from
	 * the time saved in ContentDb when it is above 1000, so a stored 800 still starts from 0.
	 */
	private void restorePlayPosition() {
		if (!isDownloadMode()) {
			return;
		}
		playerBase.setPosition(0);

		if (playbackSession.hasStartPos()) {
			int startSeconds = playbackSession.getStartPos();
			Logger.logDebug("PLAY POSITION HAS POS : [" + startSeconds + "]");
			playerBase.setPosition(startSeconds);
		} else if (playbackSession != null && playbackSession.isContinuePlay()) {
			String filePath = playbackSession.getFilePath();
			playbackSession.getCustomerId();
			int continuePos = (int) contentDb.getPlayingTime(filePath);
			if (continuePos > 1000) {
				Logger.logDebug("PLAY POSITION isContinuePlay: [" + continuePos + "]");
				playerBase.setPosition(continuePos);
			}
		}
	}

	/**
	 * Adds the session's return URL to the result, when the session has one.
	 */
	private void putReturnUrl() {
		if (resultBundle == null) {
			return;
		}
		if (playbackSession != null && playbackSession.hasReturnUrl()) {
			String mReturnUrl = playbackSession.getReturnUrl();
			resultBundle.putString("return_url", mReturnUrl);
		}
	}

	/**
	 * An allowed count of -1 means no device limit, so the registration check is skipped.
	 */
	private boolean checkDeviceCount() {
		int nDeviceAllowCount = playbackSession.getDeviceAllowCount();
		if (nDeviceAllowCount == -1) {
			return true;
		}
		Logger.logInfo("nDeviceAllowCount [" + nDeviceAllowCount + "]");
		return checkDeviceAllowed();
	}

	/**
	 * Downloads the stream's SMI file through the downloader and stores the local path in the
	 * session memo, where applyPlaybackInfo reads it; on failure the memo is left unchanged.
	 */
	private void updateSmiUrl() {
		if (!isStreamingMode()
				|| !playbackSession.hasSmiUrl()) {
			return;
		}
		try {
			String smiUrl = playbackSession.getSmiUrl();
			String loadPath = contentDownloader.getSubtitleFile("mgd", smiUrl);
			playbackSession.setMemo(loadPath);
		} catch (Exception e) {
			Logger.logErrorWithThrowable("SMI FAIL", e);
		}
	}

	/**
	 * Engine failures use the fixed error 3001, with the engine's own code stored in
	 * "nplayercode".
	 */
	private void putNPlayerError(int code) {
		if (resultBundle != null) {
			resultBundle.putInt("error", 3001);
			resultBundle.putInt("nplayercode", code);
		}
	}

	private void putAppName(String appname) {
		if (resultBundle != null) {
			resultBundle.putString("appname", appname);
		}
	}

	/**
	 * Starts a repeating task, first run after 1 second and then every second, that reports the
	 * position only while the player is playing. Any earlier timer is cancelled first, so a
	 * restart does not stack tasks.
	 */
	private void startLmsTimer() {
		boolean isLmsOption = playbackSession.isLmsOption();
		Logger.logInfo("isLmsOption: " + isLmsOption);
		if (!isLmsOption) {
			return;
		}

		stopLmsTimer();
		lmsTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (lmsRunning) {
					int seconds = playerBase.getPosition();
					if (playerBase.isPlaying()) {
						sendLmsPosition(seconds);
					} else {
						Logger.logInfo("DL LMS Playing FALSE SKIP");
					}
				}
			}
		};
		lmsTimer = new Timer();
		lmsTimer.schedule(lmsTimerTask, 1000L, 1000L);
		Logger.logInfo("lmsTimer Create1");

		// Set after scheduling; stopAllTimers clears it so any tick still queued does nothing.
		lmsRunning = true;
	}

	/**
	 * Hands playback to the floating window. It declines until the video has a size, sends the
	 * user to the home screen, then on the main handler collects position, speed, audio and
	 * subtitle settings, LMS and duplicate-session parameters, playlist and subtitle URLs into a
	 * bundle. It stops local playback and sends the bundle to PopupVideoWindow.
	 */
	void openPopupPlayer() {
		// 팝업플레이어 처리
		int canWidth = playerBase.getVideoWidth();
		int canHeight = playerBase.getVideoHeight();

		// A zero width or height means the video is not prepared, so no popup opens.
		if (canWidth == 0 || canHeight == 0) {
			Logger.logInfo("Video Not Prepared!!!!!! Not Popup");
			return;
		}
		// Play state is captured before leaving the screen and sent as the "pause" key so the
		// popup keeps a paused video paused.
		final boolean playerState = playerBase.getVideoView().isPlaying();
		Logger.logInfo("################PlayerState 111 =>" + playerState);
		popupPlayMode = true;

		playUrl = playerBase.getContentUrl();

		// Starting the home activity moves this task to the background so the floating window
		// shows over the launcher.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		Runnable closeTask = new Runnable() {

			@Override
			public void run() {
				String replaceLang = "";
				int selectTrackCount = 0;
				// 선택된 자막 트랙 번호를 모은다.
				AquaNVideoExtView videoView = playerBase.getVideoView();
				ArrayList<LocaleInfo> infos = videoView.getTrackInfos();
				if (infos != null) {
					int trackCount = infos.size();

					for (int i = 0; i < trackCount; i++) {
						LocaleInfo info = infos.get(i);
						boolean selectTrack = info.isSelected();

						// Selected subtitle tracks (id 3) are collected only when external
						// subtitles are enabled; selected indexes 1 and 3 give "1,3".
						if (PlayerSettings.isExternalSubtitle(getContext())) {
							if (info.getId() == 3
									&& selectTrack == true) {
								if (selectTrackCount == 0) {
									replaceLang = "" + i;
								} else {
									replaceLang = replaceLang + ","
											+ i;
								}
								selectTrackCount++;
								Logger.logInfo("selectTrackIndex : "
										+ info.getName() + " " + i);
							}
						} else {
							Logger.logInfo("isExternalSubtitle false SubTitle Skip");
						}
					}
				}
				String playUrl = PlayerFragment.this.playUrl;
				int pos = (int) videoView.getCurrentPosition();
				int width = PlayerFragment.this.playerBase.getVideoWidth();
				int height = PlayerFragment.this.playerBase.getVideoHeight();

				Bundle bundle = new Bundle();
				bundle.putInt("position", pos);
				bundle.putString("url", playUrl);
				bundle.putString("fileName", "");
				bundle.putInt("width", width);
				bundle.putInt("height", height);
				if (videoView.getMediaController() != null)
					bundle.putString("content_title", videoView.getMediaController().getTitle());
				bundle.putDouble("Speed", videoView.getPlaybackRate());
				bundle.putBoolean("isFile", !playerBase.isStreaming);
				bundle.putBoolean("video_render", true);
				Logger.logInfo("################PlayerState=>" + playerState);
				if (!playerState) {
					bundle.putBoolean("pause", true);
				} else {
					bundle.putBoolean("pause", false);
				}

				bundle.putDouble("audiodelay", videoView.getAudioDelayTime());
				bundle.putDouble("audioboost", videoView.getAudioBoost());
				bundle.putDouble("subtitledelay", videoView.getSubtitleDelay());
				// 1 means hardware decoding and 2 software; restorePopupState reads this back and
				// onPrepared2 applies it.
				if (videoView.isHardwareVideoDecodingEnabled()) {
					bundle.putInt("decoderType", 1);
				} else {
					bundle.putInt("decoderType", 2);
				}

				// Downloads send an empty LMS URL and data with type 1, interval 1 or 0 by LMS
				// option, and the file and ID fields; streams send the bookmark URL and data with
				// type 0 and the progress interval.
				if (PlayerFragment.this.isDownloadMode()) {
					bundle.putString("nLMSURL", "");
					bundle.putString("nLMSDATA", "");
					bundle.putInt("nLMSType", 1);
					if (playbackSession.isLmsOption()) {
						bundle.putInt("nLMSInterval", 1);
					} else {
						bundle.putInt("nLMSInterval", 0);
					}

					// DownloadMode 일 경우만 다운로드 정보를 넣는다.
					bundle.putString("DL_PATH", playbackSession.getFilePath());
					bundle.putString("DL_CUSTOMER", playbackSession.getCustomerId());
					bundle.putString("DL_USERID", playbackSession.getUserId());
					bundle.putString("DL_CID", playbackSession.getContentId());
					bundle.putBoolean("nSeekLMS", playbackSession.isUseSeekLms());

					Logger.logInfo("Duplicate donwload");
					if (playbackSession != null) {
						String userid = playbackSession.getUserId();
						String cid = playbackSession.getContentId();
						String customerid = playbackSession.getCustomerId();

						Logger.logInfo("Duplicate donwload  userid=" + userid
								+ "&cid=" + cid + "&customerid=" + customerid);
						LmsSettings lmsContent = null;
						try {
							lmsContent = contentDownloader
									.findContentInfo(customerid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (lmsContent != null
								&& lmsContent.getDupDomain() != null
								&& lmsContent.getDupDomain().length() > 1) {

							String protocol = "";
							if (!lmsContent.getDupDomain().startsWith("http://")) {
								if (lmsContent.getDupDomain().startsWith("https://")) {
									protocol = lmsContent.getDupDomain();
								} else {
									protocol = "http://" + lmsContent.getDupDomain();
								}
							} else {
								protocol = lmsContent.getDupDomain();
							}

							String sparam = String.format(
									"url=%s/dumy/dumyspec.mp4&dup_scope=%d&dup_cycle=%d&dup_custom_key=%s&userid=%s&dup_user=%s",
									protocol,
									Integer.valueOf(lmsContent.getDupScope()),
									Integer.valueOf(lmsContent.getDupCycle()),
									lmsContent.getDupCustomKey(),
									userid,
									Integer.valueOf(lmsContent.getDupUser()));
							String data = "dup://dumyurlspec?param=" + contentDownloader.getKeyFor(sparam);
							Logger.logInfo("Duplicate donwload URL Param=" + data);
							bundle.putString("SCHEME_URL", data);
						}
					}
				} else {
					bundle.putString("nLMSURL", playbackSession.getBookmarkUrl());
					bundle.putString("nLMSDATA", playbackSession.getBookmarkData());
					bundle.putInt("nLMSType", 0);
					bundle.putInt("nLMSInterval", (int) playbackSession.getProgressMillis());
					bundle.putBoolean("nSeekLMS", playbackSession.isUseSeekLms());

					if (isStreamingMode()) {
						if (streamIntent != null) {
							String urlPath = streamIntent.getStringExtra("url");
							Logger.logInfo("Streaming urlPath : [" + urlPath + "]");
							bundle.putString("SCHEME_URL", urlPath);
						}
					}
				}

				// playlist 가 있을 때는 item 을 넣는다.
				if (playbackSession != null && playbackSession.hasPlayListSet()) {
					// The whole playlist and the current index travel with the popup so it can
					// continue the list.
					bundle.putParcelableArrayList("playlist", playbackSession.getPlayList());
					bundle.putInt("playlist_pos", playbackSession.getPlayPos());
				}

				int subtitleUrlCount;
				if (PlayerFragment.this.isDownloadMode()) {
					// customer_id 로 LMS 정보를 가져온다.
					String mCustomerId = playbackSession.getCustomerId();
					Logger.logInfo("customer : [" + mCustomerId + "]");
					try {
						LmsSettings content = contentDownloader
								.findContentInfo(mCustomerId);
						if (content != null) {
							PlayerFragment.this.playerBase.userId = content.getMegaLms();
							if (PlayerFragment.this.playerBase.userId != null
									&& PlayerFragment.this.playerBase.userId.length() > 1) {
								PlayerFragment.this.playerBase.userId = URLDecoder.decode(PlayerFragment.this.playerBase.userId, "utf-8");
								Logger.logInfo("FILE OPEN getMegaLms : [ "
										+ PlayerFragment.this.playerBase.userId + " ]");
								if (PlayerFragment.this.playerBase.userId != null && PlayerFragment.this.playerBase.userId.length() > 0) {
									PlayerFragment.this.playerBase.megaLmsIntervalSec = 1;
									Logger.logInfo("FILE OPEN AdvanceMegaLMS Set!!!");
									bundle.putString("nMegaLMSURL", PlayerFragment.this.playerBase.userId);
									bundle.putString("nMegaLMSDATA", "");
									bundle.putInt("nMegaLMSInterval", PlayerFragment.this.playerBase.megaLmsIntervalSec);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (PlayerSettings.isExternalSubtitle(getContext()) == false) {
						Logger.logInfo("subtitlte Not USE");
						bundle.putInt("subtitleURL_count", 0);
						subtitleUrlCount = 0;
					} else {
						Logger.logInfo("isExternalSubtitle true  selectTrackCount =" + selectTrackCount);

						// The subtitle is taken as the .smi file beside the downloaded .mp4; if
						// that file is missing no subtitle is sent.
						String mp4 = PlayerFragment.this.playbackSession.getFilePath();
						Logger.logInfo("Download File path : "
								+ mp4);
						String subtitlteURL = mp4.replaceAll("\\.mp4$", ".smi");
						Logger.logInfo("Download File SUBTITLE : "
								+ subtitlteURL);
						File subTitleFile = new File(subtitlteURL);
						if (!subTitleFile.exists()) {
							Logger.logInfo("PlayList SUBTITLE : not found "
									+ subtitlteURL);
							subtitlteURL = "";
						}
						if (subtitlteURL == null || subtitlteURL.length() <= 0) {
							subtitleUrlCount = 0;
						} else {
							subtitleUrls.clear();
							Logger.logInfo("subtitlteURL=="
									+ subtitlteURL);
							subtitleUrls.add(subtitlteURL);
							bundle.putInt("subtitleURL_count", 1);
							subtitleUrlCount = 1;
						}
					}
				} else {
					// Streams send the session's MegaLMS URL, data and send interval, with no
					// local lookup.
					bundle.putString("nMegaLMSURL", playbackSession.getMegaLmsUrl());
					bundle.putString("nMegaLMSDATA", playbackSession.getMegaData());
					bundle.putInt("nMegaLMSInterval", playbackSession.getSendInterval());

					if (PlayerSettings.isExternalSubtitle(getContext()) == false) {
						Logger.logInfo("subtitlte Not USE");
						bundle.putInt("subtitleURL_count", 0);
						subtitleUrls.clear();
						subtitleUrlCount = 0;
					} else {
						Logger.logInfo("isExternalSubtitle true  selectTrackCount =" + selectTrackCount);

						String subtitlteURL = playbackSession.getSmiUrl();
						if (subtitlteURL == null || subtitlteURL.length() <= 0) {
							subtitleUrlCount = 0;
						} else {
							subtitleUrls.clear();
							Logger.logInfo("subtitlteURL=="
									+ subtitlteURL);
							subtitleUrls.add(subtitlteURL);
							bundle.putInt("subtitleURL_count", 1);
							subtitleUrlCount = 1;
						}
					}
				}

				// Writes subtitleURL_0 up to subtitleURL_{n-1}; with a count of 0 nothing is
				// written.
				for (int i = 0; i < subtitleUrlCount; i++) {
					String subUrl = subtitleUrls.get(i);
					if (subUrl != null && subUrl.length() > 0) {
						bundle.putString(String.format("subtitleURL_%d", Integer.valueOf(i)),
								subUrl);
					}
				}

				bundle.putString("select_track_infos", replaceLang);
				bundle.putString("return_package_name", returnPackageName);

				// Local playback stops before the window shows, so only the popup plays.
				videoView.stopPlayback();
				Logger.logInfo("senddata");

				StandOutWindow.show(getActivity(),
						PopupVideoWindow.class, 0);
				StandOutWindow.sendData(getActivity(),
						PopupVideoWindow.class, 0, 1234,
						bundle, null, 0);
			}

		};

		// Posted to the main handler, so the bundle is built after this call returns.
		mainHandler.post(closeTask);
	}

	/**
	 * Same pattern as startLmsTimer for seek LMS: it does nothing unless the session uses seek
	 * LMS, replaces any running timer, and reports every second only while playing.
	 */
	private void startSeekLmsTimer() {
		boolean isSeekLmsOption = playbackSession.isUseSeekLms();
		Logger.logInfo("isSeekLmsOption: " + isSeekLmsOption);
		if (!isSeekLmsOption) {
			return;
		}

		stopSeekLmsTimer();
		seekLmsTask = new TimerTask() {

			@Override
			public void run() {
				if (seekLmsRunning) {
					if (playerBase.isPlaying()) {
						sendSeekLmsPosition();
					} else {
						Logger.logInfo("startSeekLmsTimer Playing FALSE SKIP");
					}
				}
			}
		};
		seekLmsTimer = new Timer();
		seekLmsTimer.schedule(seekLmsTask, 1000L, 1000L);
		Logger.logInfo("SeeklmsTask Create1");
		seekLmsRunning = true;
	}

	// 다운로드 재생 중 이어보기 위치를 주기적으로 저장한다.
	private void startPlayCountTimer() {
		// Playlists skip continue-play saving. The task runs at a fixed rate every 3 seconds,
		// first after 1 second, and saves only in download mode.
		if (playbackSession.isPlayListSet()) {
			return;
		}

		stopPlayCountTimer();

		playCountTask = new TimerTask() {

			@Override
			public void run() {
				if (isDownloadMode()) {
					saveContinuePlay(false);
				}
			}
		};
		playCountTimer = new Timer();
		playCountTimer.scheduleAtFixedRate(playCountTask, 1000L, 3000L);
	}

	/**
	 * Cancels the task and its timer and clears both fields; does nothing when neither is set,
	 * which lets startLmsTimer call it first.
	 */
	private void stopLmsTimer() {
		if (lmsTimerTask != null) {
			Logger.logInfo("LMS FINISH");
			lmsTimerTask.cancel();
			lmsTimerTask = null;
		}
		if (lmsTimer != null) {
			Logger.logInfo("LMS lmsTimer FINISH");
			lmsTimer.cancel();
			lmsTimer = null;
		}
	}

	private void stopSeekLmsTimer() {
		if (seekLmsTask != null) {
			Logger.logInfo("SeeklmsTask FINISH");
			seekLmsTask.cancel();
			seekLmsTask = null;
		}
		if (seekLmsTimer != null) {
			Logger.logInfo("SeeklmsTimer lmsTimer FINISH");
			seekLmsTimer.cancel();
			seekLmsTimer = null;
		}
	}

	/**
	 * Ends whichever duplicate-session managers exist.
	 */
	private void stopDuplicateSessions() {
		if (dupSessionManager != null) {
			dupSessionManager.endSession();
		}
		if (selriZaManager != null) {
			selriZaManager.endSession();
		}
	}

	private void stopPlayCountTimer() {
		if (playCountTask != null) {
			playCountTask.cancel();
			playCountTask = null;
		}
		if (playCountTimer != null) {
			playCountTimer.cancel();
			playCountTimer = null;
		}
	}

	private void stopPositionTimer() {
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}
	}

	/**
	 * Leaves popup mode, closes the window service and returns resultBundle with any return URL;
	 * onEvent sets the error code first for the duplicate-user, blocked-lecture and recorder
	 * events.
	 */
	private void closeWithResult() {
		popupPlayMode = false;
		stopPopupService();
		putReturnUrl();
		Intent intent = new Intent();
		intent.putExtras(resultBundle);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Reloads the state the popup left in preferences under the same keys openPopupPlayer sends,
	 * then either resumes playback here or finishes.
	 */
	private void restorePopupState() {
		popupPlayMode = false;
		stopPopupService();
		playUrl = PlayerUtils.getStringPref(getContext(), "url", null);
		resumePosition = PlayerUtils.getIntPref(getContext(), "position", 0);
		int duration = PlayerUtils.getIntPref(getContext(), "duration", 0);
		subtitleCount = PlayerUtils.getIntPref(getContext(), "subtitleURL_count", 0);
		pausedFlag = PlayerUtils.getBooleanPref(getContext(), "pause", false);
		selectTrackInfos = PlayerUtils.getStringPref(getContext(),
				"select_track_infos", "");
		audioDelay = PlayerUtils.getDoublePref(getContext(), "audiodelay", 0.0);
		audioBoost = PlayerUtils.getDoublePref(getContext(), "audioboost", 0.0);
		decoderType = PlayerUtils.getIntPref(getContext(), "decoderType", 0);
		subtitleDelay = PlayerUtils.getDoublePref(getContext(), "subtitledelay", 0.0);

		// 전체 길이와 동일한 경우 종료 처리
		Logger.logInfo("closePopupPlayer=" + resumePosition + "  duration="
				+ duration);
		// Equal position and duration mean the popup played to the end, so the activity finishes;
		// when neither preference is stored both are 0, and this finish branch is taken too.
		if (resumePosition != duration) {
			subtitleUrls = new ArrayList<String>();
			for (int i = 0; i < subtitleCount; i++) {
				String url = PlayerUtils.getStringPref(getContext(), String
						.format("subtitleURL_%d", Integer.valueOf(i)), "");
				if (url != null && url.length() > 0) {
					subtitleUrls.add(url);
				}
			}

			Logger.logInfo("closePopupPlayer play Video");

			// 재생 위치를 복원해 준다.
			playerBase.setPosition(resumePosition);
			// setupPlayback then opens playUrl with the restored subtitles and track choices.
			setupPlayback();
		} else {
			putReturnUrl();
			Intent intent = new Intent();
			intent.putExtras(resultBundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	// 동영상 워터마크를 위한 처리
	private void applyWaterMark() {
		// Runs only once the session's stream info is ready. A text watermark is drawn directly;
		// otherwise the image is loaded, asynchronously for streams, where the Handler draws the
		// Bitmap carried by message 0, and synchronously from file for downloads.
		if (playbackSession != null && playbackSession.isStreamReady()) {
			final int fSize = playbackSession.getWatermarkTextSize();
			final int padA = playbackSession.getStreamInfo().getPaddingX();
			final int padB = playbackSession.getStreamInfo().getPaddingY();
			Logger.logInfo("PADDING [X]:" + padA + " PADDING [Y]:" + padB);

			if (playbackSession.hasWatermarkText()) {
				int style = playbackSession.getWatermarkPosition();
				String text = playbackSession.getWatermarkText();
				String wmColor = playbackSession.getWatermarkColor();
				String sideColor = playbackSession.getWatermarkShadeColor();
				Logger.logInfo("wmColor :" + wmColor + " wmShadeColor:" + sideColor);
				// 텍스트 삽입
				playerBase.drawWaterMarkText(text, fSize, wmColor, style, padA, padB, sideColor);
			} else {
				try {
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0: {
								if (msg.obj instanceof Bitmap) {
									Bitmap img = (Bitmap) msg.obj;
									playerBase.drawWaterMark(img, fSize, padA, padB);
								}
								break;
							}
							}
						}
					};

					if (isStreamingMode()) {
						String imgPath = playbackSession.getWatermarkImage();
						Logger.logInfo("web Load : [" + imgPath + "]");
						// 비동기로 처리
						contentDownloader.loadBitmapAsync(imgPath, mHandler);
					} else {
						String mPath = playbackSession.getWatermarkImage();
						Logger.logInfo("file Load : [" + mPath + "]");
						Bitmap bitmap = contentDownloader.loadBitmap(mPath);
						if (bitmap != null) {
							playerBase.drawWaterMark(bitmap, fSize, padA, padB);
						}
					}

				} catch (Exception e) {
					Logger.logErrorWithThrowable("MarkImg Error", e);
				}
			}
		}
	}

	/**
	 * Asks the downloader whether the file may still be played. Any status other than UNSET_ZERO
	 * or SIGNATURE_MISMATCH clears the saved MP4 path, stops playback and finishes with that
	 * status as the error code. Returns true whenever the activity is being finished, including a
	 * missing session or path, which shows a toast; onPrepared2 stops there.
	 */
	private boolean checkPlayCount() {
		if (playbackSession != null) {
			String path = playbackSession.getFilePath();
			if (path != null) {
				String mCustomerId = playbackSession.getCustomerId();
				String userId = playbackSession.getUserId();
				String mCid = playbackSession.getContentId();
				int retCode = contentDownloader.getDownloadStatus(path,
						mCustomerId, userId, mCid);
				Logger.logInfo("##### [ PlayCount [ " + path + "|" + retCode + "|"
						+ mCustomerId + "|" + userId + "|" + mCid + " ] #####");
				if (retCode != DownloadErrorMessages.UNSET_ZERO
						&& retCode != DownloadErrorMessages.SIGNATURE_MISMATCH) {
					CdnPrefs.setMp4Path(getContext(), null);
					Logger.logInfo("##### [ PlayCount Error [ " + retCode + " ] #####");
					playerBase.stopPlayback();
					// 전송 코드를 에러로 변경한다.
					finishWithError(retCode);
					return true;
				}
				return false;
			}
		}
		Toast.makeText(getContext(), R.string.content_info_error,
				Toast.LENGTH_SHORT).show();
		playerBase.stopPlayback();
		getActivity().finish();
		return true;
	}

	// 재생위치 저장 루틴 호출
	private void saveContinuePlay(boolean isZero) {
		// isZero stores 0 so the file starts from the beginning next time. Otherwise positions of
		// 1000 or less are not saved, and the position divided by 1000 is compared with
		// getTotalTime: at 598500 with a total of 600, 600 < 598 + 3, so 0 is stored; at 500000,
		// 600 >= 503, so 500000 is stored.
		Logger.logInfo("file_continu_play_save Run");
		if (isZero) {
			String filePath = playbackSession.getFilePath();
			playbackSession.getCustomerId();
			contentDb.updatePlayingTime(filePath, 0L);
			Logger.logInfo("file => " + filePath + "  ===play time zero set");
			return;
		}

		int fTime = playerBase.getTotalTime();
		int continuePos = playerBase.getPosition();
		if (continuePos > 1000) {
			// 남은 재생 시간이 3초 미만이면 처음부터 재생하도록 0을 저장
			String filePath = playbackSession.getFilePath();
			if (fTime < (continuePos / 1000 + 3)) {
				contentDb.updatePlayingTime(filePath, 0L);
				Logger.logInfo("file => " + filePath + "  ===play time zero set");
			} else {
				contentDb.updatePlayingTime(filePath, continuePos);
				Logger.logInfo("file => " + filePath + "  ===play time set["
						+ continuePos + "]");
			}
		}
	}

	/**
	 * Called from onCompletionHandler; it also clears lmsRunning so a tick already queued does not
	 * report.
	 */
	private void stopAllTimers() {
		stopLmsTimer();
		stopSeekLmsTimer();
		stopPlayCountTimer();
		stopDuplicateSessions();
		stopPositionTimer();
		lmsRunning = false;
	}

	/**
	 * Resets tracks and releases the player, then runs the user-exit completion path (status 2)
	 * with the player's selected-track times before finishing.
	 */
	private void forceClose() {
		Logger.logDebug("FINISH FORCECLOSE");
		playerBase.resetTracks();
		playerBase.releasePlayer();
		onCompletionHandler(2, playerBase.getSelectedTracks());
		getActivity().finish();
	}

	@Override
	public void onEvent(Object sender, int eventId,
		PopupEventDispatcher.PopupEvent event) {
		// Events this fragment sent itself, such as event 2000 from onResume, are ignored.
		if (sender == this) {
			return;
		}
		// 1000 restores playback from the popup's saved state, 3000 closes normally, and 4000,
		// 5000 and 6000 close with errors 7, 18 and 605; 6000 also records the detected remote
		// agent's app label, or "(unknown)".
		if (eventId == 1000) {
			Logger.logInfo("closePopupPlayer");
			restorePopupState();
		}
		if (eventId == 3000) {
			// End WebPlayer
			Logger.logInfo("PopupPlayer Exit/WebPlayer Close");
			closeWithResult();
		}
		if (eventId == 4000) {
			// End WebPlayer
			Logger.logInfo("PopupPlayer Exit/WebPlayer Close===DUPLICATION_USER");
			setErrorCode(7);
			closeWithResult();
		}
		if (eventId == 5000) {
			setErrorCode(18);
			Logger.logInfo("PopupPlayer Exit/WebPlayer Close===LECTURE_BLOCKED");
			closeWithResult();
		}
		if (eventId == 6000) {
			// End WebPlayer
			Logger.logInfo("PopupPlayer Exit/WebPlayer Close===RECORDER DETECT");
			setErrorCode(605);
			// 패키지에서 정보를 추출함.
			String packageName = CDNPlay.findRemoteAgent(getContext(), "com.rsupport");
			if (packageName != null) {
				PackageManager pm = getContext().getApplicationContext()
					.getPackageManager();

				ApplicationInfo ai = null;
				try {
					ai = pm.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				String applicationName = (String) (ai != null ? pm
					.getApplicationLabel(ai) : "(unknown)");

				putAppName(applicationName);
			}
			closeWithResult();
		}
	}

	/**
	 * Adds a bookmark from a tap on the dialog title. A position in the same whole second as an
	 * existing one is refused, for example 12400 when 12900 exists. At the cap read from
	 * AquaWebPlayer.maxBookmarkCount an alert shows instead. Streams register with the LMS sender,
	 * downloads insert into ContentDb, and the list is re-sorted in ascending order each time.
	 */
	public void addBookmarkPosition(final int position) {
		if (bookmarkDialog == null) {
			initBookmarkDialog();
		}
		Logger.logInfo("AddBookMarkPosition [" + position + "]");
		boolean isStreaming = isStreamingMode();
		int index = 0;
		if (isStreaming) {
			if (bookmarkAdapter != null) {
				if (bookmarkAdapter.getCount() < AquaWebPlayer.maxBookmarkCount) {
					for (; index < bookmarkAdapter.getCount(); index++) {
						if (bookmarkAdapter.getItem(index).intValue() / 1000 == position / 1000) {
							Logger.logInfo("BookMark Position [" + position + "] exist");
							return;
						}
					}
					Logger.logInfo("AddBookMarkPosition [" + position + "] apply");
					bookmarkAdapter.add(position);
					bookmarkAdapter.sort(bookmarkComparator);
					bookmarkAdapter.notifyDataSetChanged();
					// Below API 13 the registration is posted to uiHandler rather than sent
					// inline.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
						Runnable registerTask = new Runnable() {
							@Override
							public void run() {
								String mBookmarkUrl = playbackSession.getBookmarkUrl();
								String mBookmarkData = playbackSession.getBookmarkData();
								lmsSender.sendBookmarkReg(mBookmarkUrl, mBookmarkData, position);
								if (uiHandler != null) {
									uiHandler.removeCallbacks(this);
								}
							}
						};
						if (uiHandler != null) {
							uiHandler.post(registerTask);
						}
					} else {
						String mBookmarkUrl = playbackSession.getBookmarkUrl();
						String mBookmarkData = playbackSession.getBookmarkData();
						lmsSender.sendBookmarkReg(mBookmarkUrl, mBookmarkData, position);
					}
				} else {
					DialogHelper.showAlert(getContext(), View.inflate(getContext(), R.layout.custom_dialog, null), R.string.notice_title,
							R.string.ui_bookmark_max, "", null);
				}
			}
		} else {
			if (bookmarkAdapter != null) {
				if (bookmarkAdapter.getCount() < AquaWebPlayer.maxBookmarkCount) {
					for (; index < bookmarkAdapter.getCount(); index++) {
						if (bookmarkAdapter.getItem(index).intValue() / 1000 == position / 1000) {
							Logger.logInfo("BookMark Position [" + position + "] exist");
							return;
						}
					}
					bookmarkAdapter.add(position);
					bookmarkAdapter.sort(bookmarkComparator);
					bookmarkAdapter.notifyDataSetChanged();
					String mFilePath = playbackSession.getFilePath();
					contentDb.insertBookmark(mFilePath, position);
				} else {
					DialogHelper.showAlert(getContext(), View.inflate(getContext(), R.layout.custom_dialog, null), R.string.notice_title,
							R.string.ui_bookmark_max, "", null);
				}
			}
		}
	}

	public void checkBlockingApps() {
		// 외부연결감지 후 종료 처리
		boolean bType = playerBase.isHdmiConnected();
		// Finishes with error 505 when an HDMI connection is found, or 605 with the app label when
		// a remote-agent package is found; otherwise nothing happens. initFromIntent runs this
		// once, and onPrepared2's watcher repeats the same checks every 3 seconds.
		if (bType == true) {
			Logger.logInfo("detect_hdmi true");

			putReturnUrl();
			setErrorCode(505);
			Intent intent = new Intent();
			intent.putExtras(resultBundle);
			playerBase.stopPlayback();
			playerBase.releasePlayer();
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			return;
		}

		String packageName = CDNPlay.findRemoteAgent(getContext(), "com.rsupport");

		if (packageName != null) {
			PackageManager pm = getContext().getApplicationContext().getPackageManager();
			ApplicationInfo ai = null;
			try {
				ai = pm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			String applicationName = (String) (ai != null ? pm
					.getApplicationLabel(ai) : "(unknown)");
			putReturnUrl();
			putAppName(applicationName);
			setErrorCode(605);
			Intent intent = new Intent();
			intent.putExtras(resultBundle);
			playerBase.stopPlayback();
			playerBase.releasePlayer();
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	public void handleBackPressed() {
		onBackPressedHandler();
	}

	/**
	 * Screen-off pauses skip the stream reports, so they go out only when the user actually leaves
	 * the player. Every timer and duplicate session stops in both modes; downloads flush LMS data,
	 * mark the player finishing and pause it.
	 */
	@Override
	public void onPause() {
		boolean screenOff;
		if (!((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			Logger.logDebug("onPause SCREEN OFF");
			screenOff = true;
		} else {
			Logger.logDebug("onPause SCREEN ON");
			screenOff = false;
		}
		if (!screenOff && !isDownloadMode()) {
			String filePlayCid = null;
			if (playbackSession != null && playbackSession.isPlayListSet()) {
				filePlayCid = playbackSession.getContentId();
				Logger.logInfo("playList Streaming cid LMS add= " + filePlayCid);
			}
			// With a send interval of 0, streams send MegaLMS here once, guarded by megaLmsSent.
			if (playbackSession.getSendInterval() == 0 && !megaLmsSent) {
				megaLmsSent = true;
				lmsSender.sendMegaLms(playerBase.userId, playerBase.lectureId, playerBase.getLmsLog(), filePlayCid);
				Logger.logInfo("onPause Stream SendMegaLMS ");
			}
		}
		super.onPause();
		playerBase.onPauseActivity();
		if (isDownloadMode()) {
			Logger.logInfo("[AquaWebPlayer  onPause " + playerBase.getStatus() + "] this=" + this);
			flushLmsData();
			Logger.logInfo("[AquaWebPlayer  onPause sendLmsData");
		}
		stopDuplicateSessions();
		stopPositionTimer();
		stopPlayCountTimer();
		stopLmsTimer();
		stopSeekLmsTimer();
		// A positive progress interval sends a progress report; otherwise the end report is sent.
		if (!screenOff && !isDownloadMode()) {
			if (playbackSession != null) {
				long interval = playbackSession.getProgressMillis();
				if (interval > 0L) {
					Logger.logInfo("[AquaWebPlayer  onPause doProgress==>" + interval);
					sendProgress();
				} else {
					Logger.logInfo("[AquaWebPlayer  onPause doProgressEnd");
					sendProgressEnd();
				}
			}
		}
		if (isDownloadMode()) {
			playerBase.setFinishing(true);
			playerBase.pausePlayer();
		}
	}

	/**
	 * Loads bookmark positions, sorts them and binds them to the dialog list. Streams take the
	 * first five positive values from the session's pipe-separated string, loaded once; downloads
	 * take every ContentDb entry. "0|15000||30000" gives [15000, 30000]. Tapping an entry hides
	 * the dialog and seeks there.
	 */
	public void initBookmarkDialog() {
		// 현재 북마크 정보를 가져온다.
		if (isStreamingMode()) {
			if (bookmarkPositions == null) {
				bookmarkPositions = new ArrayList<Integer>();
				String bookmarksPos = playbackSession.getBookmarkPos();
				String s[] = bookmarksPos.split("\\|");
				if (s.length > 0) {
					for (int i = 0; i < s.length; i++) {
						Logger.logInfo("[ Bookmakr add ==>" + s[i] + "]");
						if (s[i].length() > 0) {
							int value = Integer.parseInt(s[i]);
							if (value > 0) {
								bookmarkPositions.add(Integer.valueOf(value));
								if (bookmarkPositions.size() >= 5) {
									break;
								}
							}
						}
					}
				}
				Collections.sort(bookmarkPositions);
			}
		} else {
			String mFilePath = playbackSession.getFilePath();
			bookmarkPositions = contentDb.findBookmarkPositions(mFilePath);
			Collections.sort(bookmarkPositions);
		}

		// The dialog is built once; its title view adds the current position as a bookmark through
		// onClick.
		if (bookmarkDialog == null) {
			bookmarkDialog = new Dialog(getContext());
			bookmarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			bookmarkDialog.setContentView(R.layout.bookmark_dialog);
			bookmarkDialog.setCanceledOnTouchOutside(true);
			View mView = bookmarkDialog.findViewById(R.id.bookmarktitle);
			if (mView != null) {
				mView.setOnClickListener(this);
			}
		}

		// 리스트의 아답터를 셋팅한다.
		String mFilePath = playbackSession.getFilePath();
		bookmarkAdapter = new BookmarkTimeAdapter(bookmarkDialog.getContext(),
			R.layout.bookmark_list, bookmarkPositions, mFilePath);
		bookmarkAdapter.setClickListener(this);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Integer item = (Integer) bookmarkAdapter.getItem(position);
				Logger.logInfo("[ Bookmakr list click==>" + item + "]");
				hideBookmarkDialog();
				playerBase.getMediaController().seekTo2(item.intValue());
			}
		};
		ListView listview = (ListView) bookmarkDialog.findViewById(R.id.bookmark_dialog_listview);
		listview.setAdapter(bookmarkAdapter);
		listview.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Releases the player when back is pressed.
	 */
	public void onBackPressedHandler() {
		Logger.logDebug("onBackPressedHandler Release call");
		playerBase.releasePlayer();
	}

	public void hideBookmarkDialog() {
		if (bookmarkDialog != null && bookmarkDialog.isShowing()) {
			bookmarkDialog.dismiss();
		}
	}

	/**
	 * Central end-of-item handler, reached from the player's updateTracks and from forceClose. It
	 * stops timers, saves streamed bookmark times, sends LMS data by status, then either starts
	 * another playlist item and returns, or stores an error code and posts the activity finish.
	 * Status 19 returns without finishing.
	 */
	public void onCompletionHandler(int statusCode, int[] times) {
		Logger.logInfo("onCompletionHandler ---------" + statusCode);
		stopAllTimers();
		// 스트리밍일 때 변경된 북마크 위치를 세션에 저장한다.
		if (bookmarkTimes != null && isStreamingMode()) {
			// Times 12000 and 45000 are saved as "12000|45000|".
			String marks = "";
			for (Double t : bookmarkTimes) {
				marks = marks + t.longValue() + "|";
			}
			playbackSession.savePlayPosition(marks);
			bookmarkTimes = null;
		}

		// isMegaLMS: 로컬 LMS 데이터 즉시 전송, isCurrentPlayInfoSet: 재생 정보 전송
		boolean isMegaLMS = false;
		boolean isCurrentPlayInfoSet = false;
		// This first switch only picks which LMS reports go out; the second switch below acts on
		// the status.
		switch (statusCode) {
			case 0: {
				Logger.logError("[ PLAYBACK_END ]");
				isCurrentPlayInfoSet = true;
				break;
			}
			case 1: {
				Logger.logError("[ PLAYBACK_ERROR ]");
				isCurrentPlayInfoSet = true;
				break;
			}
			case 2: {
				Logger.logError("[ USER_EXIT ]");
				break;
			}
			case 3: {
				Logger.logError("[ BACK_PRESSED ]");
				break;
			}
			case 7: {
				Logger.logError("[ DUPLICATION_USER ]");
				isCurrentPlayInfoSet = true;
				break;
			}
			case 18: {
				Logger.logError("[ LECTURE_BLOCKED ]");
				isCurrentPlayInfoSet = true;
				break;
			}
			case 19: {
				Logger.logError("[ POPUPENABLED ]");
				break;
			}
			case 14: {
				Logger.logError("[ PLAYBACK_NEXT ]");
				isCurrentPlayInfoSet = true;
				break;
			}
			case 15: {
				Logger.logError("[ PLAYBACK_RESTART ]");
				isMegaLMS = true;
				isCurrentPlayInfoSet = true;
				break;
			}
			case 16: {
				Logger.logError("[ PLAYBACK_PLAYLIST_SELECT ]");
				if (isDownloadMode()) {
					isMegaLMS = true;
				}
				isCurrentPlayInfoSet = true;
				break;
			}
			default: {
				Logger.logError("[ default case ]");
				break;
			}
		}

		// For downloads, restart (15) and a playlist selection flush transfer info, while the
		// other info-set statuses store a local MegaLMS record; streams send MegaLMS once, guarded
		// by megaLmsSent.
		if (isDownloadMode()) {
			if (isMegaLMS) {
				try {
					lmsSender.sendTransInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (isCurrentPlayInfoSet) {
				if (playbackSession != null && !isMegaLMS) {
					String mUserId = playbackSession.getUserId();
					String mCid = playbackSession.getContentId();
					String mCustomerId = playbackSession.getCustomerId();

					String Info = "userid=" + mUserId + "&cid=" + mCid
							+ "&customerid=" + mCustomerId;
					lmsSender.sendLocalMegaLms(
						playerBase.userId,
						Info, mCustomerId, mCid, playerBase.getLmsLog());
				}
			}
		} else if (isMegaLMS) {
			String filePlayCid = (playbackSession != null && playbackSession.isPlayListSet()) ? playbackSession.getContentId() : null;
			if (playbackSession != null) {
				Logger.logInfo("onCompletionHandler Stream SendMegaLMS ");
				if (!megaLmsSent) {
					megaLmsSent = true;
					lmsSender.sendMegaLms(playerBase.userId, playerBase.lectureId, playerBase.getLmsLog(), filePlayCid);
				}
			}
		} else if (isCurrentPlayInfoSet) {
			String filePlayCid = (playbackSession != null && playbackSession.isPlayListSet()) ? playbackSession.getContentId() : null;
			if (playbackSession != null) {
				Logger.logInfo("onCompletionHandler Stream SendMegaLMS ");
				if (!megaLmsSent) {
					megaLmsSent = true;
					lmsSender.sendMegaLms(playerBase.userId, playerBase.lectureId, playerBase.getLmsLog(), filePlayCid);
				}
			}
		}

		// 단일 재생: 콘텐츠를 사용할 수 없으면 종료한다.
		if (statusCode == 15 && playerBase.isPlayListMode() == false && playbackSession.isFileMode()) {
			// Before a single file restarts, its content must still be known, unexpired and on
			// available storage; otherwise the end report goes out with status 0 and the activity
			// finishes.
			String path = playbackSession.getFilePath();
			PlayContent info = contentDownloader.getContentInfo(path);
			boolean isError = false;
			if (info == null || info.isExpired()) {
				isError = true;
			} else {
				int sd = contentDownloader.isSdCardEnabled(path);
				if (sd < 0) {
					isError = true;
				}
			}
			if (isError) {
				Logger.logError("IS ERROR");
				handlePlaybackEnd(0, times);

				putReturnUrl();
				Intent intent = new Intent();
				intent.putExtras(resultBundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return;
			}
		}
		// 플레이리스트: 콘텐츠를 사용할 수 없으면 종료한다.
		if (statusCode == 15 && playerBase.isPlayListMode() && playbackSession.isFileMode()) {
			// The same availability check for playlist mode, checked against the session's current
			// file path.
			String path = playbackSession.getFilePath();
			PlayContent info = contentDownloader.getContentInfo(path);
			boolean isError = false;
			if (info == null || info.isExpired()) {
				isError = true;
			} else {
				int sd = contentDownloader.isSdCardEnabled(path);
				if (sd < 0) {
					isError = true;
				}
			}
			if (isError) {
				Logger.logError("IS ERROR");
				handlePlaybackEnd(0, times);
				putReturnUrl();
				Intent intent = new Intent();
				intent.putExtras(resultBundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return;
			}
		}
		// 에러처리 후 플레이 정보를 넣음
		if (isDownloadMode()) {
			try {
				lmsSender.sendTransInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.logInfo("onCompletionHandler [ " + statusCode + " ] ");
		// A duplicate-user exit sends the stream end report here unless one was already sent.
		if (7 == statusCode && !playEndSent) {
			Logger.logInfo("onCompletionHandler [ DUPLICATION_USER ] Streaming LMS Send ");
			sendProgressEnd();
		}
		// Marked finishing before any branch below restarts playback or finishes.
		playerBase.setFinishing(true);
		switch (statusCode) {
			case 0: {
				Logger.logInfo("[ PLAYBACK_END ]");
				handlePlaybackEnd(statusCode, times);
				// If a pending playlist advance succeeds the next item starts; otherwise control
				// runs on into case 16.
				if (playbackSession != null && playbackSession.hasPlayListSet()
						&& playbackSession.canAdvancePending() && canAdvancePlaylist()) {
					applyPlaybackInfo();
					refreshBookmarks();
					playerBase.restartPlayback();
					return;
				}
			}
			// fall through
			case 16: {
				// A queued item is taken with playPending; the one-shot flags are cleared so the
				// new item reports again.
				handlePlaybackEnd(16, times);
				if (playbackSession != null && playbackSession.hasNextItem()) {
					playbackSession.playPending();
					applyPlaybackInfo();
					refreshBookmarks();
					megaLmsSent = false;
					playEndSent = false;
					playerBase.restartPlayback();
					return;
				}
				break;
			}
			case 1: {
				Logger.logError("[ PLAYBACK_ERROR ]");
				setErrorCode(1);
				break;
			}
			case 2:
			case 3: {
				Logger.logInfo("[ PLAYBACK_END, USER_EXIT, BACK_PRESSED ]");
				handlePlaybackEnd(statusCode, times);
				break;
			}
			case 7: {
				setErrorCode(7);
				break;
			}
			case 8: {
				break;
			}
			case 18: {
				setErrorCode(18);
				break;
			}
			case 19: {
				handlePlaybackEnd(2, times);
				return;
			}
			case 13: {
				handlePlaybackEnd(13, times);
				// Previous-item request: a successful move back reloads and restarts; otherwise
				// the activity finishes.
				if (playbackSession != null && hasPreviousItem()) {
					applyPlaybackInfo();
					refreshBookmarks();
					playerBase.restartPlayback();
					return;
				}
				break;
			}
			case 14: {
				handlePlaybackEnd(14, times);
				// 다음 동영상 재생
				if (playbackSession != null && canAdvancePlaylist()) {
					applyPlaybackInfo();
					refreshBookmarks();
					playerBase.restartPlayback();
					return;
				}
				break;
			}
			case 15: {
				handlePlaybackEnd(0, times);
				if (playbackSession != null && playbackSession.hasNextItem()) {
					playbackSession.playPending();
					applyPlaybackInfo();
					refreshBookmarks();
					// Restart calls the prepared path directly with a null view, so the pause,
					// decoder and title steps in onPrepared2 are skipped.
					onPrepared2(null);
					return;
				}
				break;
			}
			default:
				if (statusCode > 0) {
					// Engine errors are offset by 3000: status 3005 gives nplayercode 5 with error
					// 3001. Codes from 1 to 1999 not handled above are stored as the error itself,
					// and 0 or less stores nothing.
					if (statusCode >= 2000) {
						// nplayer 에러 처리를 한다.
						int nCode = statusCode - 3000;
						Logger.logInfo("[ nPlayer ERROR CODE =>" + nCode + "]");
						putNPlayerError(nCode);
					} else {
						Logger.logInfo("[ HTTP CODE =>" + statusCode + "]");
						setErrorCode(statusCode);
					}
				}
				break;
		}

		// 없다면 단순 종료처리
		mainHandler.post(new Runnable() {
			// Stops the player, adds the return URL and returns the result bundle on the main
			// handler after this callback has returned.
			@Override
			public void run() {
				Logger.logInfo("[ handler Finish]");

				playerBase.stopPlayback();
				putReturnUrl();
				Intent intent = new Intent();
				intent.putExtras(resultBundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}

	/**
	 * Runs once from onCreateView and decides whether playback may start. Order matters:
	 * resultBundle must exist before any error is written, managers load before setupMediaSource
	 * uses them, and initPlayer runs before the prepare listeners are attached. Each rejection
	 * stores an error code, returns RESULT_OK and finishes: 404 for a stream parameter with no
	 * "&", 902 for a failed device check, 0 for mobile data when "3gcheck" is set.
	 */
	public void initFromIntent(Intent intent) {
		Logger.logInfo("onCreate-Stop Popup call");
		stopPopupService();

		resultBundle = new Bundle();

		// An embedded-only player forces the stored native-media preference on before the intent
		// reads it.
		if (playerBase.isEmbeddedOnly()) {
			CdnPrefs.setNativeMedia(getContext(), true);
		}
		if (intent != null) {
			streamIntent = intent;
		}
		// The native-media choice and a zero core port are added to the intent before
		// PlaybackSession reads it.
		streamIntent.putExtra("Native", CdnPrefs.isNativeMedia(getContext()));

		streamIntent.putExtra("mCorePort", 0);
		playbackSession = new PlaybackSession(streamIntent);

		loadManagers();

		// Anything not in file mode is treated as streaming by the player.
		playerBase.isStreaming = !playbackSession.isFileMode();
		// 순정플레이어 사용 하도록 셋팅
		playerBase.nativeMode = playbackSession.isNativePlayer();
		playerBase.setPlayListMode(playbackSession.hasPlayListSet());
		if (isStreamingMode()) {
			// The decrypted parameter must contain at least one "&" before parseQuery reads it
			// into the session.
			String param = CDNPlay.decryptString(playbackSession.getParam());

			Logger.logDebug("PARAM : [" + param + "]");
			if (!param.contains("&")) {
				putReturnUrl();
				setErrorCode(404);
				Intent in = new Intent();
				in.putExtras(resultBundle);
				getActivity().setResult(Activity.RESULT_OK, in);
				getActivity().finish();
				return;
			}
			playbackSession.parseQuery(param);
		}
		boolean result = true;
		try {
			result = setupMediaSource(true);
		} catch (Exception e) {
			Logger.logErrorWithThrowable("onCreate", e);
			result = true;
		}

		playerBase.initPlayer();
		// the fragment's prepare handlers hand on to the player's own
		playerBase.getVideoView().setOnPrepareListener(this);
		playerBase.getVideoView().setOnPreparedListener(this);
		Logger.logInfo("EDUMANAGER PLAY SET");

		playerBase.setScreenMode(playbackSession.getRestrictionSeek());
		if (!result) {
			setErrorCode(902);
			Intent intent2 = new Intent();
			intent2.putExtras(resultBundle);
			getActivity().setResult(Activity.RESULT_OK, intent2);
			getActivity().finish();
			return;
		}

		boolean mIs3G = streamIntent.getBooleanExtra("3gcheck", false);
		// A mobile connection with "3gcheck" set finishes at once with error 0; Wi-Fi or no active
		// network goes on.
		if (mIs3G) {
			ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				putReturnUrl();
				setErrorCode(0);
				Intent in = new Intent();
				in.putExtras(resultBundle);
				getActivity().setResult(Activity.RESULT_OK, in);
				getActivity().finish();
				return;
			}
		}

		checkBlockingApps();

		Logger.logInfo("WebPlayer OnCreate Ended");
		PopupEventDispatcher.getInstance().addListener(this);

		popupPlayMode = false;
		stopPopupService();

		ActivityManager activityManager = (ActivityManager) getContext()
			.getSystemService(Context.ACTIVITY_SERVICE);
		// The base activity package of the top task is kept and later sent to the popup as
		// "return_package_name".
		List<ActivityManager.RunningTaskInfo> procInfos = activityManager
			.getRunningTasks(1);
		Logger.logInfo("onCreate runningPackage "
			+ procInfos.get(0).baseActivity.getPackageName());
		returnPackageName = procInfos.get(0).baseActivity.getPackageName();

		prepareFailed = false;
		fastForwardSec = PlayerSettings.getFastForward(getContext());
		fastBackwardSec = PlayerSettings.getFastBackward(getContext());
		// Loaded last because the bookmarks depend on the session mode set above.
		refreshBookmarks();
	}

	/**
	 * In popup mode it tells the popup that the player is back (event 2000), it closes a popup
	 * started by another task, and it restarts playback when the popup service disappeared while
	 * popup mode was on. Downloads then send the LMS start calls again and restart any stopped
	 * timers; streams restart the position timer; both start duplicate sessions.
	 */
	@Override
	public void onResume() {
		if (popupPlayMode) {
			PopupEventDispatcher.getInstance().dispatchEvent(this, 2000, null);
		}
		if (popupPlayMode == false && isServiceRunning(PopupVideoWindow.class)) {
			Logger.logInfo("AquaWebPlayer Other Task PopupRun");
			stopPopupService();
		}

		if (isServiceRunning(PopupVideoWindow.class) == false && popupPlayMode) {
			Logger.logInfo("AquaWebPlayer Popup Force Removed /go Play Activity");
			playerBase.restartPlayback();
		}

		super.onResume();
		playerBase.onResume();

		megaLmsSent = false;
		playEndSent = false;
		Logger.logInfo("AquaWebPlayer onResume");

		if (isDownloadMode()) {
			if (playbackSession != null) {
				boolean isLmsOption = playbackSession.isLmsOption();
				Logger.logInfo("onResume isLmsOption: " + isLmsOption);
				if (isLmsOption) {
					Logger.logInfo("onResume add Lms data");
					if (lmsSender != null) {
						try {
							String mPlayCid = playbackSession.getContentId();
							String mPlayCustomerId = playbackSession
								.getCustomerId();
							String mPlayUserId = playbackSession.getUserId();
							Logger.logInfo("onResume add Lms cid:" + mPlayCid);
							Logger.logInfo("onResume add Lms customerid:"
								+ mPlayCustomerId);
							Logger.logInfo("onResume add Lms userid:"
								+ mPlayUserId);
							lmsSender.sendStart(mPlayCustomerId, mPlayUserId,
								mPlayCid, 0, 0, 0, contentDownloader.getGmtTimestamp());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (playbackSession.isUseSeekLms()) {
					try {
						String mPlayCid = playbackSession.getContentId();
						String mPlayCustomerId = playbackSession.getCustomerId();
						String mPlayUserId = playbackSession.getUserId();
						Logger.logInfo("onResume add SeekLms cid:" + mPlayCid);
						Logger.logInfo("onResume add SeekLms customerid:" + mPlayCustomerId);
						Logger.logInfo("onResume add SeekLms userid:" + mPlayUserId);
						lmsSender.sendCompletion(mPlayCustomerId, mPlayUserId, mPlayCid, "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// onPause nulls the timers, so these checks recreate only what the pause stopped.
			if (lmsTimer == null) {
				Logger.logInfo("onResume dl Lms run");
				if (playbackSession.isLmsOption()) {
					startLmsTimer();
				}
			}
			if (seekLmsTimer == null && playbackSession.isUseSeekLms()) {
				startSeekLmsTimer();
			}
			if (playCountTimer == null) {
				Logger.logInfo("onResume dl playing count run");
				startPlayCountTimer();
			}
			Logger.logDebug("onResume runDuplicateControl");
			startDuplicateSessions();
		} else {
			Logger.logDebug("onResume runDuplicateControl");
			startDuplicateSessions();
			Logger.logDebug("onResume Streaming LMS");
			clearRecords();
		}

		Logger.logInfo("onResume mIsPopupPlayMode : " + popupPlayMode);
	}

	/**
	 * Shows the bookmark dialog only if it has been built and is not already showing.
	 */
	public void showBookmarkDialog() {
		if (bookmarkDialog != null && !bookmarkDialog.isShowing()) {
			bookmarkDialog.show();
		}
	}

	/**
	 * Closes every PopupVideoWindow and stops its service; it does nothing while the fragment has
	 * no activity.
	 */
	public void stopPopupService() {
		if (getActivity() != null) {
			StandOutWindow.closeAll(getActivity(),
					PopupVideoWindow.class);
			getContext().stopService(
					new Intent(getContext(), PopupVideoWindow.class));
			if (isServiceRunning(PopupVideoWindow.class)) {
				Logger.logInfo("Service Running");
			} else {
				Logger.logInfo("Service Stop");
			}
		}
	}

	// 북마크 정보를 새롭게 읽어들인다.
	void refreshBookmarks() {
		// Streams take up to 30 positive values from the session's pipe-separated string;
		// downloads take every ContentDb entry. Bookmarks are enabled only when the session allows
		// them.
		ArrayList bookmarkValues = new ArrayList<Double>();
		if (isStreamingMode()) {
			String bookmarksPos = playbackSession.getBookmarkPos();
			String s[] = bookmarksPos.split("\\|");
			if (s.length > 0) {
				for (int i = 0; i < s.length; i++) {
					Logger.logInfo("[ Bookmakr add ==>" + s[i] + "]");
					if (s[i].length() > 0) {
						int value = Integer.parseInt(s[i]);
						if (value > 0) {
							bookmarkValues.add(new Double(value));
							if (bookmarkValues.size() >= 30) {
								break;
							}
						}
					}
				}
			}
		} else {
			String mFilePath = playbackSession.getFilePath();
			bookmarkValues = contentDb.findBookmarkPositions(mFilePath);
			Logger.logInfo("[ Download Bookmakr size ==>" + bookmarkValues.size() + "]");
		}
		playerBase.setBookmarkEnabled(isPlayable());
		playerBase.setBookmarkData(bookmarkMap, bookmarkValues);
	}

	public int findPlayListIndex(String url) {
		Logger.logInfo("setPlayListItemPosition URL : " + url);
		List<VideoInfo> infoes = playbackSession.getPlayList();

		if (infoes != null && infoes.size() > 0) {
			int count = 0;
			for (VideoInfo info : infoes) {
				if (info.hasFilePath()) {
					String context = "file://" + info.getFilePath();
					if (context.equalsIgnoreCase(url)) {
						Logger.logInfo("setPlayListItemPosition  Content==["
							+ count + "]");
						Logger.logVideoInfo(info);
						Logger.logInfo("setPlayListItemPosition  Content FindPostion="
							+ count);
						return count;
					}
				}
				count++;
			}
		}
		return -1;
	}

	/**
	 * Playing-block records for the current content and customer from ContentDb, or null before a
	 * session exists; saveRecord replaces these same blocks.
	 */
	@Override
	public ArrayList<HashMap<String, Long>> getDownloadRecords() {
		if (playbackSession != null) {
			String mPlayCid = playbackSession.getContentId();
			String mPlayCustomerId = playbackSession.getCustomerId();
			return contentDb.findPlayingBlocks(mPlayCid, mPlayCustomerId);
		}
		return null;
	}

	/**
	 * Removal callback from the controller: in single-bookmark mode it deletes the time from the
	 * LMS server for streams or from ContentDb for downloads; other modes are ignored.
	 */
	@Override
	public void onBookMarkSeek(Double removedTime, boolean singleBookmarkMode) {
		Logger.logInfo("delete BookMarkPosition [" + removedTime + "]");
		if (!singleBookmarkMode) {
			return;
		}

		if (isStreamingMode()) {
			String mBookmarkUrl = playbackSession.getBookmarkUrl();
			String mBookmarkData = playbackSession.getBookmarkData();
			lmsSender.sendBookmarkDel(mBookmarkUrl, mBookmarkData,
				removedTime.intValue());
		} else {
			String mFilePath = playbackSession.getFilePath();
			contentDb.deleteBookmark(mFilePath, removedTime.intValue());
		}
	}

	/**
	 * Copies the controller's repeat setting into the session and hands the prepare to the player;
	 * if the player rejects it, prepareFailed is set and a finish with the current result is
	 * posted. Always returns true.
	 */
	@Override
	public boolean onMediaPrepare(AquaNVideoView videoView, String data, boolean isUrl) {
		megaLmsSent = false;
		playEndSent = false;
		if (videoView != null) {
			if (playbackSession != null) {
				playbackSession.setLoopPlaylist(videoView.getMediaController().getMediaListRepeat());
			}
		}
		if (!playerBase.onMediaPrepare(videoView, data, isUrl)) {
			Logger.logInfo("[ onPrepare Fail Stop Next Check ]");
			prepareFailed = true;

			// File open Error!!!
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					if (playerBase.getVideoView() != null) {
						playerBase.stopPlayback();
						Logger.logInfo("[ onPrepare All Fail Stop ]");

						putReturnUrl();
						Intent intent = new Intent();
						intent.putExtras(resultBundle);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}
			});
		}
		return true;
	}

	@Override
	public void showControls() {
		boolean isStreaming = isStreamingMode();
		LmsSettings lmsContent = null;
		if (isStreaming) {
			// Exceptions while building the stream managers are logged only, leaving whatever
			// managers already exist.
			String url = streamIntent.getStringExtra("url");
			try {
				Logger.logInfo("URL : " + url);
				if (dupSessionManager == null) {
					dupSessionManager = new DupSessionManager(getContext(), playerBase, url, playerBase.getDeviceId());
					dupSessionManager.setPlayUrl(playbackSession.getFullUrl());
				} else {
					Logger.logInfo("Duplicate recreate");
					dupSessionManager.updateUrl(url);
					dupSessionManager.setPlayUrl(playbackSession.getFullUrl());
				}
				if (selriZaManager == null) {
					selriZaManager = new SelriZaManager(getContext(), playerBase, url);
				} else {
					selriZaManager = null;
					selriZaManager = new SelriZaManager(getContext(), playerBase, url);
				}
			} catch (Exception e) {
				Logger.logErrorWithThrowable("RegDuplicate", e);
			}
		} else {
			Logger.logInfo("Duplicate donwload");
			if (playbackSession != null) {
				String userid = playbackSession.getUserId();
				String cid = playbackSession.getContentId();
				String customerid = playbackSession.getCustomerId();
				Logger.logInfo("Duplicate donwload  userid=" + userid + "&cid=" + cid + "&customerid=" + customerid);
				try {
					lmsContent = contentDownloader.findContentInfo(customerid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A domain of one character or fewer means no duplicate-session control for this
				// download.
				if (lmsContent != null && lmsContent.getDupDomain() != null
						&& lmsContent.getDupDomain().length() > 1) {
					String protocol;
					if (lmsContent.getDupDomain().startsWith("http://")) {
						protocol = lmsContent.getDupDomain();
					} else if (lmsContent.getDupDomain().startsWith("https://")) {
						protocol = lmsContent.getDupDomain();
					} else {
						protocol = "http://" + lmsContent.getDupDomain();
					}
					String sparam = String.format(
							"url=%s/dumy/dumyspec.mp4&dup_scope=%s&dup_cycle=%d&dup_custom_key=%s&userid=%s&dup_user=%s",
							protocol, Integer.valueOf(lmsContent.getDupScope()),
							Integer.valueOf(lmsContent.getDupCycle()), lmsContent.getDupCustomKey(), userid,
							Integer.valueOf(lmsContent.getDupUser()));
					String data = "dup://dumyurlspec?param=" + contentDownloader.getKeyFor(sparam);
					Logger.logInfo("Duplicate donwload URL Param=" + data);
					if (dupSessionManager == null) {
						dupSessionManager = new DupSessionManager(getContext(), playerBase, data, playerBase.getDeviceId());
					} else {
						Logger.logInfo("Duplicate recreate");
						dupSessionManager.updateUrl(data);
					}
				}
			}
		}
	}

	// bookmark interface 콜백 함수
	@Override
	public void onBookMarkClick(String pos, Double newTime,
		boolean singleBookmarkMode, boolean isCancelable) {
		// Adds the new time in single-bookmark mode: LMS registration for streams, a ContentDb
		// insert for downloads.
		Logger.logInfo("AddBookMarkPosition [" + newTime + "]");
		if (!singleBookmarkMode) {
			return;
		}

		if (isStreamingMode()) {
			String mBookmarkUrl = playbackSession.getBookmarkUrl();
			String mBookmarkData = playbackSession.getBookmarkData();
			lmsSender.sendBookmarkReg(mBookmarkUrl, mBookmarkData,
				newTime.intValue());
		} else {
			// 다운로드 모드는 DB에 저장한다.
			String mFilePath = playbackSession.getFilePath();
			contentDb.insertBookmark(mFilePath, newTime.intValue());
		}
	}

	/**
	 * Bookmark support follows the session's bookmark flag; null session gives false.
	 */
	@Override
	public boolean isPlayable() {
		return playbackSession != null && playbackSession.isBookmarkUse();
	}

	@Override
	public void removeKey(String url) {
		Logger.logInfo("setPlayListCurrentItem URL : " + url);
		List<VideoInfo> infoes = playbackSession.getPlayList();
		if (infoes != null && infoes.size() > 0) {
			int count = 0;
			for (VideoInfo info : infoes) {
				if (info.hasFilePath()) {
					String context = "file://" + info.getFilePath();
					if (context.equalsIgnoreCase(url)) {
						Logger.logInfo("setPlayListCurrentItem Select Content==["
							+ count + "]");
						playbackSession.playIndex(count);
						Logger.logVideoInfo(info);
						Logger.logInfo("setPlayListCurrentItem Select Content end");
						return;
					}
				} else {
					if (info.getUrl().equalsIgnoreCase(url)) {
						Logger.logInfo("setPlayListCurrentItem Select Content==["
							+ count + "]");
						playbackSession.playIndex(count);
						Logger.logVideoInfo(info);
						Logger.logInfo("setPlayListCurrentItem Select Content end");
						return;
					}
				}
				count++;
			}
		}
	}

	/**
	 * Returns the LMS sender's seek value for the current content and customer, or an empty string
	 * without a session.
	 */
	@Override
	public String getCurrentUrl() {
		if (playbackSession != null) {
			String mPlayCid = playbackSession.getContentId();
			String mPlayCustomerId = playbackSession.getCustomerId();
			return lmsSender.getSeekValue(mPlayCid, mPlayCustomerId);
		}
		return "";
	}

	/**
	 * Returns the index of the first enabled playlist item, or -1 when none is enabled or there is
	 * no list.
	 */
	@Override
	public int getCount2() {
		List<VideoInfo> infoes = playbackSession.getPlayList();
		if (infoes != null && infoes.size() > 0) {
			int count = 0;
			for (VideoInfo info : infoes) {
				if (info.isEnabled()) {
					Logger.logInfo("PlayList Select Position : " + count);
					return count;
				}
				count++;
			}
		}
		return -1;
	}

	/**
	 * Opens the popup player and reports true even when openPopupPlayer declines because the video
	 * has no size yet.
	 */
	@Override
	public boolean isPrepared() {
		// 팝업 재생 처리
		openPopupPlayer();
		return true;
	}

	@Override
	public void cancel() {
		getActivity().finish();
	}

	/**
	 * Stores the controller's current bookmarks for refreshBookmarks and onCompletionHandler.
	 */
	@Override
	public void onBookMarksChanged(Map<Double, SubtitleEntry> map,
		ArrayList<Double> values) {
		bookmarkMap = map;
		bookmarkTimes = values;
	}

	/**
	 * The dialog title adds the current position as a bookmark. A row's delete button removes that
	 * row's time from the adapter and from the LMS server or ContentDb. Other views are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id != R.id.bookmarktitle) {
			if (id == R.id.ib_bookmark1) {
				if (isStreamingMode()) {
					int index = ((BookmarkTimeAdapter.BookmarkHolder) v.getTag()).getPosition();
					Integer item = bookmarkAdapter.getItem(index);
					Logger.logInfo("[ Bookmakr delete click==>" + index
						+ "]  pos data=>" + item.toString() + "  path=>streaming");

					bookmarkAdapter.remove(item);
					bookmarkAdapter.sort(bookmarkComparator);
					bookmarkAdapter.notifyDataSetChanged();

					String mBookmarkUrl = playbackSession.getBookmarkUrl();
					String mBookmarkData = playbackSession.getBookmarkData();
					lmsSender.sendBookmarkDel(mBookmarkUrl, mBookmarkData,
						item.intValue());
				} else {
					BookmarkTimeAdapter.BookmarkHolder holder = (BookmarkTimeAdapter.BookmarkHolder) v.getTag();
					int index = holder.getPosition();
					Integer item = bookmarkAdapter.getItem(index);
					String path = holder.getTitle();
					Logger.logInfo("[ Bookmakr delete click==>" + index
						+ "]  pos data=>" + item.toString() + "  path=>"
						+ path);

					bookmarkAdapter.remove(item);
					bookmarkAdapter.sort(bookmarkComparator);
					bookmarkAdapter.notifyDataSetChanged();

					String mFilePath = playbackSession.getFilePath();
					contentDb.deleteBookmark(mFilePath, item);
				}
			}
		} else {
			addBookmarkPosition((int) playerBase.getVideoView().getCurrentPosition());
		}
	}

	/**
	 * Gives the player the storage roots, applies the current item, then checks stream URLs; each
	 * failure stops and releases the player and finishes with its code.
	 */
	@Override
	public void releaseControls() {
		ArrayList<String> paths = contentDownloader.getAvailableBasePaths();
		playerBase.setExternalDirs(paths);
		applyPlaybackInfo();
		// EduManager는 cddr_dnp 재생을 막음
		if (isStreamingMode()) {
			String full = playbackSession.getFullUrl();
			if (full != null && full.length() > 1) {
				// cddr_dnp URLs finish with error 1100.
				if (full.startsWith("cdnmp://cddr_dnp/")) {
					putReturnUrl();
					setErrorCode(1100);
					Intent intent = new Intent();
					intent.putExtras(resultBundle);
					playerBase.stopPlayback();
					playerBase.releasePlayer();
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					return;
				}

				// The part after "?" is used, or the whole URL when there is none, since indexOf
				// gives -1 and substring(0) keeps everything.
				int resType = full.indexOf("?");
				String playUrl = full.substring(resType + 1);

				if (playUrl != null && playUrl != "") {
					Logger.logDebug("RegContents playUrl==> " + playUrl);
					String[] infos = playUrl.split("&");
					// With two or more "&" pairs, an empty userid finishes with 1200, a missing
					// masterkey with 403 and a missing userid with 1200, masterkey checked first;
					// a single pair is not checked.
					if (infos != null && infos.length > 1) {
						boolean isUserIdParam = false;
						boolean isMasterKeyParam = false;
						for (String info : infos) {
							if (info.toLowerCase().startsWith("userid=")) {
								isUserIdParam = true;
								try {
									String lec = info.substring("userid=".length());
									Logger.logDebug("RegContents playUrl==> "
										+ lec);
									if (lec.length() < 1) {
										putReturnUrl();
										setErrorCode(1200);
										Intent intent = new Intent();
										intent.putExtras(resultBundle);
										playerBase.stopPlayback();
										playerBase.releasePlayer();
										getActivity().setResult(Activity.RESULT_OK, intent);
										getActivity().finish();
										return;
									}
								} catch (Exception ex) {
									putReturnUrl();
									setErrorCode(1200);
									Intent intent = new Intent();
									intent.putExtras(resultBundle);
									playerBase.stopPlayback();
									playerBase.releasePlayer();
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
									return;
								}
							}
							if (info.toLowerCase().startsWith("masterkey=")) {
								try {
									isMasterKeyParam = true;
									String master = info.substring(11);
									Logger.logDebug("RegContents playUrl==> " + master);
									if (master.length() < 1 && master.length() > 5) {
										putReturnUrl();
										setErrorCode(403);
										Intent intent = new Intent();
										intent.putExtras(resultBundle);
										playerBase.stopPlayback();
										playerBase.releasePlayer();
										getActivity().setResult(Activity.RESULT_OK, intent);
										getActivity().finish();
										return;
									}
								} catch (Exception ex) {
									putReturnUrl();
									setErrorCode(403);
									Intent intent = new Intent();
									intent.putExtras(resultBundle);
									playerBase.stopPlayback();
									playerBase.releasePlayer();
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
									return;
								}
							}
						}
						if (!isMasterKeyParam) {
							putReturnUrl();
							setErrorCode(403);
							Intent intent = new Intent();
							intent.putExtras(resultBundle);
							playerBase.stopPlayback();
							playerBase.releasePlayer();
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
							return;
						}
						if (!isUserIdParam) {
							putReturnUrl();
							setErrorCode(1200);
							Intent intent = new Intent();
							intent.putExtras(resultBundle);
							playerBase.stopPlayback();
							playerBase.releasePlayer();
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}
					}
				}
			}
		}
	}

	@Override
	public void hideControls() {
		// Sets the controller's bookmark parameter name to "pos".
		playerBase.setBookmarkParam("pos");
	}

	@Override
	public int resolveSetting(Playlist playlist) {
		List<VideoInfo> infoes = playbackSession.getPlayList();
		if (infoes != null && infoes.size() > 0) {
			for (VideoInfo info : infoes) {
				if (info.hasFilePath()) {
					String tName = info.getContentName().replaceAll("<sp>", "/");

					Category category;
					if (playerBase.nativeMode) {
						String localPath = contentDownloader.getCddrPath(info.getFilePath());
						String playUrl = playerBase.getNativeUrl(localPath, true);
						info.setContext(playUrl);
						category = new Category(playUrl, tName);
					} else {
						info.setContext("file://" + info.getFilePath());
						category = new Category("file://" + info.getFilePath(), tName);
					}

					String mp4 = info.getFilePath();
					Logger.logInfo("PlayList File Item URL : " + mp4);
					if (mp4 != null) {
						String subtitlteURL = mp4.replaceAll("\\.mp4$", ".smi");
						Logger.logInfo("PlayList SUBTITLE : " + subtitlteURL);
						Logger.logInfo("PlayList SUBTITLE : " + subtitlteURL);
						File subTitleFile = new File(subtitlteURL);
						if (!subTitleFile.exists()) {
							Logger.logInfo("PlayList SUBTITLE : not found "
								+ subtitlteURL);
							subtitlteURL = "";
						}
						if (subtitlteURL.length() > 0) {
							category.addAttribute(subtitlteURL, PlayerUtils.getSubtitleMimeType(subtitlteURL));
						}
					}
					playlist.add(category);
					continue;
				}

				Category category;
				if (playerBase.nativeMode) {
					String playUrl = playerBase.getNativeUrl(info.getUrl(), false);
					info.setContext(playUrl);
					category = new Category(playUrl, info.getContentName());
				} else {
					info.setContext(info.getUrl());
					category = new Category(info.getUrl(), info.getContentName());
				}

				Logger.logInfo("PlayList Stream Item URL : " + info.getUrl());
				String subtitleURL = info.getSubtitleUrl();
				Logger.logInfo("PlayList Stream SubTitle URL : " + subtitleURL);
				if (subtitleURL != null) {
					subtitleURL = subtitleURL.replaceAll("\\.mp4", ".smi");
					Logger.logInfo("PlayList SUBTITLE : " + subtitleURL);
					if (subtitleURL.length() > 0) {
						category.addAttribute(subtitleURL, PlayerUtils.getSubtitleMimeType(subtitleURL));
					}
				}
				playlist.add(category);
			}
			return playlist.size();
		}
		return 0;
	}

	/**
	 * times must hold at least five values: current time, PM time, TM time, pending time and
	 * content duration. Downloads send final LMS and seek-LMS data and clear continue-play for
	 * end, exit and back. Streams send one done report, the extended form when seek LMS is on.
	 * Always returns true.
	 */
	public boolean handlePlaybackEnd(int statusCode, int[] times) {
		boolean isLmsOption = playbackSession.isLmsOption();
		Logger.logDebug("doPlaybackEnd [ " + statusCode + " ] ");
		int currentTime = times[0];
		int pmTime = times[1];
		int tmTime = times[2];
		int pendingTime = times[3];
		int contentDuration = times[4];
		Logger.logDebug("doPlaybackEnd CurrentTime [ " + currentTime + " ] ");
		Logger.logDebug("doPlaybackEnd PMTime [ " + pmTime + " ] ");
		Logger.logDebug("doPlaybackEnd TMTime [ " + tmTime + " ] ");
		Logger.logDebug("doPlaybackEnd ContentDuration [ " + contentDuration + " ] ");
		if (isDownloadMode()) {
			if (isLmsOption) {
				sendLmsPosition(currentTime);
			}
			if (playbackSession.isUseSeekLms()) {
				sendSeekLmsPosition();
			}
			if (statusCode == 0 || statusCode == 2 || statusCode == 3) {
				CdnPrefs.setMp4Path(getContext(), null);
				if (playbackSession != null) {
					playbackSession.setContinuePlay(false);
					playbackSession.setStartPos(0);
				}
				// A finished single file also has its saved position zeroed, when it lies under
				// the internal root or its external storage reports 0.
				if (statusCode == 0 && !playbackSession.isPlayListSet()) {
					String internalRoot = contentDownloader.getBasePath();
					String path = playbackSession.getFilePath();
					Logger.logInfo("[ PLAYBACK_END internalRoot=>" + internalRoot + " path=>" + path);
					if (path.contains(internalRoot)) {
						Logger.logInfo("[ PLAYBACK_END file internal");
						saveContinuePlay(true);
					} else {
						Logger.logInfo("[ PLAYBACK_END file external");
						if (contentDownloader != null && contentDownloader.isSdCardEnabled(path) == 0) {
							Logger.logInfo("[ PLAYBACK_END  external is Available");
							saveContinuePlay(true);
						} else {
							Logger.logInfo("[ PLAYBACK_END  external is unAvailable");
						}
					}
				}
			}
		} else {
			try {
				if (lmsSender == null) {
					return true;
				}
				String mBookmarkUrl = playbackSession.getBookmarkUrl();
				String mBookmarkData = playbackSession.getBookmarkData();
				String filePlayCid;
				if (playbackSession.isPlayListSet()) {
					filePlayCid = playbackSession.getContentId();
					Logger.logInfo("playList Streaming cid LMS add= " + filePlayCid);
				} else {
					filePlayCid = null;
				}
				// playEndSent keeps a second end report for the same item from going out.
				if (!playEndSent) {
					playEndSent = true;
					if (playbackSession.isUseSeekLms()) {
						lmsSender.sendStreamDoneExt(mBookmarkUrl, mBookmarkData, playerBase.getLmsLog(), statusCode,
							currentTime, pmTime, tmTime, pendingTime, filePlayCid, contentDuration);
					} else {
						lmsSender.sendStreamDone(mBookmarkUrl, mBookmarkData, statusCode, currentTime, pmTime,
							tmTime, pendingTime, filePlayCid, contentDuration);
					}
				}
			} catch (Exception e) {
				Logger.logErrorWithThrowable("doPlaybackEnd", e);
			}
		}
		return true;
	}

	/**
	 * Builds the controller from the fragment layout and gives it a reference back to this
	 * fragment.
	 */
	@Override
	public AquaNMediaController createController(Context context) {
		PlayerController controller = new PlayerController(context, R.layout.cdn_media_controller_fragment);
		controller.fragment = this;
		return controller;
	}

	/**
	 * Posts one stream progress report when the position is above 0; values are read when the
	 * runnable runs, and nothing is sent while elapsed time is 0. PositionTask calls this at the
	 * progress interval, and onPause calls it once.
	 */
	public boolean sendProgress() {
		if (uiHandler == null) {
			return true;
		}
		if (isStreamingMode() && playerBase.getPosition() > 0) {
			Runnable progressTask = new Runnable() {
				@Override
				public void run() {
					if (playbackSession != null) {
						String mBookmarkUrl = playbackSession.getBookmarkUrl();
						String mBookmarkData = playbackSession.getBookmarkData();
						String filePlayCid = null;
						if (playbackSession.isPlayListSet()) {
							filePlayCid = playbackSession.getContentId();
							Logger.logInfo("playList Streaming cid LMS add= " + filePlayCid);
						}
						if (playerBase.getElapsedMs() > 0) {
							if (playbackSession.isUseSeekLms()) {
								lmsSender.sendStreamProgressExt(mBookmarkUrl, mBookmarkData, playerBase.getLmsLog(),
									playerBase.getPosition(), playerBase.consumePlayTime(), playerBase.getElapsedMs(),
									playerBase.getPlayingTime(), filePlayCid, playerBase.getDuration());
							} else {
								lmsSender.sendStreamProgress(mBookmarkUrl, mBookmarkData, playerBase.getPosition(),
									playerBase.consumePlayTime(), playerBase.getElapsedMs(), playerBase.getPlayingTime(),
									filePlayCid, playerBase.getDuration());
							}
						}
						uiHandler.removeCallbacks(this);
					}
				}
			};
			uiHandler.post(progressTask);
		}
		return true;
	}

	public boolean sendProgressEnd() {
		if (uiHandler == null) {
			return true;
		}
		if (isStreamingMode()) {
			// Position and times are captured now, at call time; one done report with status 6 is
			// posted if the position and TM time are above 0 and no end report went out.
			final int currentTime = playerBase.getPosition();
			final int pmTime = playerBase.consumePlayTime();
			final int tmTime = playerBase.getElapsedMs();
			final int pendingTime = playerBase.getPlayingTime();
			final int contentDuration = (int) playerBase.getDuration();
			Logger.logInfo("doProgressEnd ContentDuration= " + contentDuration);
			Logger.logInfo("doProgressEnd cur= " + currentTime);
			if (currentTime > 0) {
				Runnable progressEndTask = new Runnable() {
					@Override
					public void run() {
						if (playbackSession != null) {
							String mBookmarkUrl = playbackSession.getBookmarkUrl();
							String mBookmarkData = playbackSession.getBookmarkData();
							String filePlayCid = null;
							if (playbackSession.isPlayListSet()) {
								filePlayCid = playbackSession.getContentId();
								Logger.logInfo("playList Streaming cid LMS add= " + filePlayCid);
							}
							Logger.logInfo("doProgressEnd TM= " + tmTime);
							if (!playEndSent) {
								playEndSent = true;
								if (tmTime > 0) {
									if (playbackSession.isUseSeekLms()) {
										lmsSender.sendStreamDoneExt(mBookmarkUrl, mBookmarkData,
											playerBase.getLmsLog(), 6, currentTime, pmTime, tmTime, pendingTime,
											filePlayCid, contentDuration);
									} else {
										lmsSender.sendStreamDone(mBookmarkUrl, mBookmarkData, 6, currentTime,
											pmTime, tmTime, pendingTime, filePlayCid, contentDuration);
									}
								}
							}
							uiHandler.removeCallbacks(this);
						}
					}
				};
				uiHandler.post(progressEndTask);
			}
		}
		return true;
	}

	/**
	 * Starts the session's queued item, if any, and returns whether it did.
	 */
	public boolean onNextRequest(String remoteUrl, boolean streamingMode) {
		if (playbackSession != null && playbackSession.hasNextItem()) {
			playbackSession.playPending();
			applyPlaybackInfo();
			refreshBookmarks();
			playerBase.restartPlayback();
			return true;
		}
		return false;
	}

	/**
	 * Runs when media is ready, and also directly with null on restart (status 15). It resets the
	 * one-shot flags, applies a pending playlist start position and lets the player finish its own
	 * preparation. For downloads it starts the LMS, play-count and seek timers and checks that the
	 * file may play. It then starts duplicate sessions, the watermark and the HDMI watcher,
	 * re-applies pause and decoder choices from the popup, and sets the title.
	 */
	@Override
	public void onPrepared2(AquaNVideoView arg0) {
		if (playerBase.isPlayListMode() && prepareFailed) {
			Logger.logInfo("##### [ PlayList Prepared fail] #####");
			return;
		}
		prepareFailed = false;
		megaLmsSent = false;
		playEndSent = false;

		if (playerBase.isPlayListMode()) {
			if (playbackSession != null) {
				// A start position above 0 is applied, and then the session's playlist marks are
				// reset.
				int pos = playbackSession.getPlayListStartPos();
				if (pos > 0) {
					Logger.logInfo("playerSetting [" + pos + "] set and rest");
					playerBase.setPosition(pos);
					playbackSession.resetPlayListMarks();
				}
			}
		}
		playerBase.onPrepared2(arg0);
		if (isDownloadMode()) {
			startLmsTimer();
			startPlayCountTimer();
			startSeekLmsTimer();
		}

		if (isDownloadMode()) {
			Logger.logInfo("##### [ File Prepared ] #####");
			// A rejected file has already finished the activity, so nothing else starts.
			if (checkPlayCount())
				return;
			startDuplicateSessions();
		} else {
			Logger.logInfo("##### [ Stream Prepared ] #####");
			startDuplicateSessions();
			clearRecords();
		}

		applyWaterMark();

		// 외부연결감지
		if (hdmiCheckTask != null) {
			uiHandler.removeCallbacks(hdmiCheckTask);
		}
		// Checks every 3 seconds while the video view exists; either detection finishes the
		// activity and stops the rescheduling. Any earlier watcher is removed first so only one
		// runs.
		hdmiCheckTask = new Runnable() {

			@Override
			public void run() {
				if (playerBase.getVideoView() != null) {
					Logger.logInfo("detect_hdmi checking");
					boolean bType = playerBase.isHdmiConnected();
					if (bType == true) {
						Logger.logInfo("detect_hdmi true");

						putReturnUrl();
						setErrorCode(505);
						Intent intent = new Intent();
						intent.putExtras(resultBundle);
						playerBase.stopPlayback();
						playerBase.releasePlayer();
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
						return;
					}
					// 재차 검증
					String packageName = CDNPlay.findRemoteAgent(getContext(),
						"com.rsupport");
					if (packageName != null) {
						PackageManager pm = getContext().getApplicationContext()
							.getPackageManager();
						ApplicationInfo ai = null;
						try {
							ai = pm.getApplicationInfo(packageName, 0);
						} catch (PackageManager.NameNotFoundException e) {
						}
						String applicationName = (String) (ai != null ? pm
							.getApplicationLabel(ai) : "(unknown)");
						putReturnUrl();
						setErrorCode(605);
						putAppName(applicationName);
						Intent intent = new Intent();
						intent.putExtras(resultBundle);
						playerBase.stopPlayback();
						playerBase.releasePlayer();
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
						return;
					}
					uiHandler.postDelayed(this, 3000L);
				}
			}
		};
		uiHandler.postDelayed(hdmiCheckTask, 3000L);

		if (arg0 != null) {
			if (pausedFlag) {
				Logger.logInfo("mIsPaused =>" + pausedFlag);
				arg0.pause();
			}
			// Applied once, then reset to 0 so later prepares keep the player's own choice.
			if (decoderType != 0) {
				if (decoderType == 1) {
					playerBase.getVideoView().setHardwareVideoDecodingEnabled(true);
				} else if (decoderType == 2) {
					playerBase.getVideoView().setHardwareVideoDecodingEnabled(false);
				}
				decoderType = 0;
			}
		}

		// 제목을 설정한다.
		if (arg0 != null && !playerBase.isPlayListMode() && playbackSession != null) {
			String fileName = "";
			// Downloads take the last segment of the stored content path, so
			// "dl/course/lesson01.mp4" gives "lesson01.mp4"; lookup errors leave the title empty.
			if (isDownloadMode()) {
				try {
					ArrayList<HashMap<String, Object>> contentEntries = contentDb.findContentByPath(playbackSession.getFilePath());
					if (contentEntries != null && contentEntries.size() != 0) {
						String content = (String) contentEntries.get(0).get("content");
						Logger.logInfo("$$$$$$$$$$$$$ contentPath=" + content);

						String path[] = content.split("/");
						fileName = path[path.length - 1];
					}
				} catch (Exception e) {
				}
			} else {
				List<String> segments = Uri.parse(playbackSession.getFullUrl()).getPathSegments();
				if (segments != null && segments.size() > 0) {
					for (String segment : segments) {
						Logger.logInfo("$$$$$$$$$$$$$ getPathSegments="
							+ segment);
					}
					// Streams take the last URL path segment and cut at the first dot, so
					// "lesson01.v2.mp4" gives "lesson01".
					fileName = segments.get(segments.size() - 1);
					if (fileName.indexOf(".") != -1) {
						// 확장자를 제거한다.
						fileName = fileName.substring(0, fileName.indexOf("."));
					}
				}
			}
			if (arg0.getMediaController() != null) {
				arg0.getMediaController().setTitle(fileName);
			}
		}

		if (arg0 != null) {
			if (playbackSession != null) {
				playbackSession.setLoopPlaylist(arg0.getMediaController().getMediaListRepeat());
			}
		}
	}

	/**
	 * Creates the player, registers this fragment for every listener role and turns on background
	 * play before initFromIntent, which calls initPlayer; returns the player's video view as the
	 * fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		playerBase = new CDNPlay(getContext()) {
			@Override
			public void updateTracks(int completion, int[] times) {
				onCompletionHandler(completion, times);
			}
		};
		playerBase.setPlayerListener(this);
		playerBase.setPopupListener(this);
		playerBase.setLmsListener(this);
		playerBase.setPlayListListener(this);
		playerBase.setBookMarkListener(this);
		playerBase.setCustomUiFactory(this);
		playerBase.setBackgroundPlay(true);
		if (launchIntent == null) {
			launchIntent = ((AquaPlayerFragmentActivity) getActivity()).getStartIntent();
		}
		initFromIntent(launchIntent);

		return playerBase.getVideoView();
	}

	/**
	 * Downloads store the MegaLMS log locally and replace the content's playing blocks with the
	 * player's current ones; streams send the log at once. Nothing happens when uiHandler is null.
	 */
	@Override
	public void saveRecord(String userId, String lectureId, String log) {
		if (uiHandler == null) {
			return;
		}
		if (isDownloadMode()) {
			// 다운로드 모드이면 로컬 db에 로그를 저장
			if (playbackSession != null) {
				String mUserId = playbackSession.getUserId();
				String mCid = playbackSession.getContentId();
				String mCustomerId = playbackSession.getCustomerId();

				contentDb.upsertMegalms(mUserId, mCid, mCustomerId, log);
				contentDb.deletePlayingBlocks(mCid, mCustomerId);
				contentDb.insertPlayingBlocks(mCid, mCustomerId, playerBase.getBlockRecords());
			}
		} else {
			// 스트리밍이면 megalms 로그 전송
			String filePlayCid = (playbackSession != null && playbackSession.isPlayListSet()) ? playbackSession.getContentId() : null;
			lmsSender.sendMegaLms(userId, lectureId, log, filePlayCid);
		}
	}

	/**
	 * Removes the HDMI watcher, releases the player, stops every timer and duplicate session,
	 * closes the popup, leaves the popup event listeners and releases the engine SDK.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		prepareFailed = false;
		if (hdmiCheckTask != null) {
			uiHandler.removeCallbacks(hdmiCheckTask);
			hdmiCheckTask = null;
		}

		playerBase.releasePlayer();

		stopDuplicateSessions();
		stopPositionTimer();
		stopPlayCountTimer();
		stopLmsTimer();
		stopSeekLmsTimer();

		Logger.logInfo("onDestroy-Stop Popup call");
		stopPopupService();

		PopupEventDispatcher.getInstance().removeListener(this);
		nPlayerSDK.release();
	}

	/**
	 * Restarts the position timer at the session's progress interval so PositionTask sends stream
	 * progress; an interval of 0 or less leaves no timer running.
	 */
	@Override
	public void clearRecords() {
		long interval = playbackSession.getProgressMillis();
		if (interval > 0L) {
			stopPositionTimer();
			positionTimer = new Timer();
			PositionTask task = new PositionTask();
			positionTimer.scheduleAtFixedRate(task, interval, interval);
		}
	}

	/**
	 * Reports whether the playlist item for url can play: false only when its file content is
	 * unknown, expired or on unavailable storage. A url not found, or no playlist, gives true.
	 */
	@Override
	public boolean getBoolean(String url) {
		List<VideoInfo> infoes = playbackSession.getPlayList();
		if (infoes != null && infoes.size() > 0) {
			int index = findPlayListIndex(url);
			if (index > -1) {
				VideoInfo v = infoes.get(index);
				if (v != null) {
					String path = v.getFilePath();
					PlayContent info = contentDownloader.getContentInfo(path);
					if (info == null || info.isExpired() || contentDownloader.isSdCardEnabled(path) < 0) {
						Logger.logError("IS ERROR");
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean putBoolean(String url, boolean value) {
		// Marks the play list item of the url playable (true) or not, as getCount2 reads it.
		List<VideoInfo> infoes = playbackSession.getPlayList();
		// findPlayListIndex matches only file items, so a stream URL returns false here.
		int index = findPlayListIndex(url);
		if (infoes == null || index < 0) {
			return false;
		}
		infoes.get(index).setFlag(value);
		return true;
	}

	@Override
	public boolean isShowing() {
		return true;
	}

	/**
	 * Orders bookmark positions ascending for the adapter's sort.
	 */
	class BookmarkComparator implements Comparator<Integer> {
		@Override
		public int compare(Integer arg0, Integer arg1) {
			if (arg0.intValue() < arg1.intValue()) {
				return -1;
			}
			return 1;
		}
	}

	/**
	 * Runs on positionTimer's thread, while sendProgress posts the actual report to uiHandler; the
	 * null check skips a tick once stopPositionTimer has cleared the field.
	 */
	class PositionTask extends TimerTask {
		@Override
		public void run() {
			if (positionTimer != null)
				sendProgress();
		}
	}
}
