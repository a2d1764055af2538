/*
 * Base activity shared by the player's screens: it registers a media broadcast receiver, takes the
 * downloader, content database, LMS sender and download queue from the application object, stops
 * on a rooted device and chooses the storage root saved in CdnPrefs. Subclasses build their screen
 * through setLayoutWithStub, whose menu buttons lead through onClick to the download, content,
 * playlist and setting screens. Download items go through addToQueue, which asks dropIfExists and
 * containsItem before adding to the shared queue. Playback runs through playFileWithOptions or
 * playContentWithOptions, which check the file and its rights, attach LMS, native-player and
 * watermark extras and start a player for a result. onActivityResult turns the player's error code
 * into an alert, a preference change or a retry.
 */
package kr.co.soldera.soldera.player.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import com.ixlefen.movieplayer.DownloadErrorMessages;
import app.player.LmsSettings;
import app.player.PlayContent;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquaplayer.player.AquaPlayerFragmentActivity;
import kr.co.soldera.soldera.aquaplayer.player.AquaWebPlayer;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download.LmsSender;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.DialogHelper.DialogListener;
import kr.co.soldera.soldera.util.DownloadQueue;
import kr.co.soldera.soldera.util.DurationFormatter;
import kr.co.soldera.soldera.util.Logger;
import kr.co.soldera.soldera.util.ProgressDialog;

public class AquaActivity extends Activity implements OnClickListener
{

	public enum ViewMode
	{
		CONTENT, EDIT
	}

	/**
	 * Assigned in onCreate, so getInstance returns the most recently created AquaActivity or
	 * subclass, and null before any onCreate has run.
	 */
	protected static AquaActivity instance; // 해당클래스의 인스턴스

	public static AquaActivity getInstance()
	{
		return instance;
	}

	/**
	 * Static, so shared by every screen; initQueue sets it true when the queue holds items, and
	 * nothing in this class sets it back to false.
	 */
	protected static boolean firstDownloadDone = false;

	/**
	 * Copied from the application's cacheDirName in initStorage, and static, so each screen's
	 * initStorage overwrites the same value.
	 */
	protected static String cachePath = "";

	protected Resources resources;

	/**
	 * These four handles are filled in initStorage from AquaGlobal and stay null if it throws
	 * first; the getContentManager, getDbManager and getDownloadQueue getters read the application
	 * again instead of these fields.
	 */
	private ContentDownloader contentManager; // DRM Library

	private ContentDb dbManager; // DRM DataBase

	private LmsSender lmsDatabase; // Native LMS DataBase

	protected ProgressDialog loadingDialog; // 대기창

	private DownloadQueue downloadQueue; // 다운로드큐

	protected Button historyButton;

	protected Button editButton;

	protected ImageButton listButton;

	protected ImageButton playlistButton;

	protected ImageButton downloadButton;

	protected ImageButton configButton;

	protected TextView titleView;

	public final String cdnFolderName = "/.CDN"; // SD파일 다운로드폴더명

	/**
	 * Removed with replaceAll, which treats it as a regular expression; its characters are not
	 * regex metacharacters, so it matches literally.
	 */
	protected String errorPrefix = "<so>CDN</so>"; // 에러메시지 프리픽스

	/**
	 * onActivityResult finishes this activity for codes 1, 3, 4, 7, 8 and 9, treats 5
	 * (requestCodePlayer) as a player result, and takes no action for 2 and 6.
	 */
	protected int requestCodeOne = 1;

	protected int requestCodeTwo = 2;

	protected int requestCodeThree = 3;

	protected int requestCodeFour = 4;

	protected int requestCodePlayer = 5;

	protected int requestCodeSix = 6;

	protected int requestCodeSeven = 7;

	protected int requestCodeEight = 8;

	protected int requestCodeNine = 9;

	/**
	 * Set when the rooting check fires or onCreate's setup throws; dialog callbacks reset it just
	 * before finishApp. While it is true, onResume skips the rooting check, so the dialog from
	 * onCreate is not shown a second time.
	 */
	protected boolean initFailed = false;

	public AquaActivity()
	{
	}

	/**
	 * Listens for storage mount, unmount, eject, removal and scanner broadcasts; the USB mass
	 * storage actions are only added below API level 14.
	 */
	private void registerMediaReceiver(Context mContext)
	{
		IntentFilter iF = new IntentFilter();
		iF.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iF.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iF.addAction(Intent.ACTION_MEDIA_EJECT);
		iF.addAction(Intent.ACTION_MEDIA_REMOVED);
		iF.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iF.addAction(Intent.ACTION_MEDIA_NOFS);
		iF.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		iF.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			iF.addAction(Intent.ACTION_UMS_CONNECTED);
			iF.addAction(Intent.ACTION_UMS_DISCONNECTED);
		}
		// Media broadcasts carry a file: URI, and a filter with no data scheme would not match
		// intents that have data, so the receiver would get none of them.
		iF.addDataScheme("file");
		mContext.registerReceiver(mediaReceiver, iF);
	}

	/**
	 * Called from onDestroy; mediaReceiver is assigned when the object is built, so it is never
	 * null here.
	 */
	private void unregisterMediaReceiver(Context mContext)
	{
		if (mediaReceiver != null)
		{
			mContext.unregisterReceiver(mediaReceiver);
		}
	}

	/**
	 * The menu buttons start screens with SINGLE_TOP and REORDER_TO_FRONT, so an existing screen
	 * gets here instead of onCreate and repeats the rooting check.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Logger.logInfo("ACTIVITY onNewIntent: [ " + this + " ]");
		// 루팅체크는 intent 재시작
		if (checkRooted())
		{
			initFailed = true;
			return;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Turns off the transition animation, so switching between menu screens is instant.
		overridePendingTransition(0, 0);
		Logger.logInfo("ACTIVITY onResume: [ " + this + " ]");

		if (!initFailed && checkRooted())
		{
			Logger.logError("ROOTING");
			initFailed = true;
			return;
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		Logger.logInfo("PAUSE : " + this);

	}

	/**
	 * Unregisters the receiver that onCreate registered before handing over to the framework's
	 * teardown.
	 */
	@Override
	protected void onDestroy()
	{
		unregisterMediaReceiver(this);
		super.onDestroy();

	}

	// 액티비티 시작될때
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// Order matters: the instance is published and the receiver registered before initStorage,
		// so the receiver is registered even when setup fails and onDestroy can always unregister
		// it.
		super.onCreate(savedInstanceState);

		// 액티비티 체크
		instance = this;
		Logger.logInfo("ACTIVITY onCreate: [ " + this + " ]");

		// START SDCARD RECEIVER
		registerMediaReceiver(this);

		// 초기화
		try
		{
			// An IOException shows the SD error dialog. Other exceptions show their own message
			// when it starts with errorPrefix, and the SD error otherwise. In every case the
			// dialog button finishes the app.
			initStorage();
		}
		catch (IOException ioe)
		{

			Logger.logErrorWithThrowable("INITALIZE : ", ioe);
			showCustomDialogById(R.string.notice_title, R.string.err_system_sd, new DialogListener()
			{
				@Override
				public void onButtonClick(int rId)
				{
					initFailed = false;
					finishApp();
				}
			});

			initFailed = true;

		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable("onCreate", e);
			initFailed = true;
			String errMsg = e.getMessage();
			// resources is assigned by the first statement of initStorage, so it is set by the
			// time any later step there throws.
			if (errMsg != null && errMsg.startsWith(errorPrefix))
			{

				errMsg = errMsg.replaceAll(errorPrefix, "");
				showAlert(resources.getString(R.string.notice_title), errMsg, new DialogListener()
				{
					@Override
					public void onButtonClick(int rId)
					{
						initFailed = false;
						finishApp();
					}
				});

			}
			else
			{
				showCustomDialogById(R.string.notice_title, R.string.err_system_sd, new DialogListener()
				{
					@Override
					public void onButtonClick(int rId)
					{
						initFailed = false;
						finishApp();
					}
				});

			}

		}

	}

	// 초기 스토리지 경로 셋팅
	public void initStorage() throws Exception
	{
		// Exactly one storage root is kept in CdnPrefs. It falls back to the internal root when
		// the storage option is off, when the saved root is empty, or when checkStorage rejects
		// the saved root.
		resources = getResources(); // 로컬라이제이션 처리를 위한 리소스 핸들링
		AquaGlobal global = (AquaGlobal) getApplicationContext(); // 라이브러리 API 핸들링을 위해 다운로드 컨테인너
		contentManager = global.getSystemManager(); // 글로벌 콘텐트 매니저 핸들링
		dbManager = global.getContentManager(); // 글로벌 CdnDftabase 핸들링
		lmsDatabase = global.getLmsManager(); // 글로벌 LmsDatabase 핸들링
		cachePath = global.cacheDirName; // 캐시사용
		downloadQueue = global.getDownloadQueue(); // 다운로드큐 핸들링들

		// The handles are taken before this check, so they are set even on a rooted device; setup
		// then stops with initFailed true and the storage root unchanged.
		if (checkRooted())
		{
			Logger.logError("ROOTING");
			initFailed = true;
			return;
		}
		if (!CdnPrefs.isStorageOption(this))
		{

			// SD카드에서 디렉토리를 가져온다.
			Logger.logInfo("[ STORAGE INIT ]=>" + getContentManager().getBasePath());
			String path = getContentManager().getBasePath();
			// Cuts the last five characters, so a base path "/data/app/.CDN" becomes "/data/app"
			// before buildCdnPath; a base path shorter than five characters throws, and onCreate
			// shows the SD error.
			path = path.substring(0, path.length() - 5);
			String internal_cdnpath = getContentManager().buildCdnPath(path);
			Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + internal_cdnpath);
			CdnPrefs.setStorageRootPath(this, internal_cdnpath);

		}
		else
		{
			String storegRootpath = CdnPrefs.getStorageRootPath(this);

			if (storegRootpath.length() == 0)
			{
				String path = getContentManager().getBasePath();
				path = path.substring(0, path.length() - 5);
				String internal_cdnpath = getContentManager().buildCdnPath(path);
				Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + internal_cdnpath);
				CdnPrefs.setStorageRootPath(this, internal_cdnpath);
			}
			else
			{

				Logger.logInfo("[ getStoageRootPath ]=>" + storegRootpath);

				// 저장된 경로의 스토리지를 사용할 수 없으면 내부 스토리지로 설정
				if (getContentManager().checkStorage(storegRootpath) != 0)
				{
					// A stored root that checkStorage rejects (non-zero) is replaced by one built
					// from the content manager's base path, found by stripping the five characters
					// of "/.CDN", and saved back.
					String path = getContentManager().getBasePath();
					path = path.substring(0, path.length() - 5);
					String internal_cdnpath = getContentManager().buildCdnPath(path);
					Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + internal_cdnpath);
					CdnPrefs.setStorageRootPath(this, internal_cdnpath);
				}

				Logger.logInfo("[ final ext path ]=>" + CdnPrefs.getStorageRootPath(this));
			}

		}
	}

	// 버튼 핸들링
	public void setLayoutWithStub(int layoutResId)
	{

		// CNTSVC 보기와 리스트 형태를 바꾸기 위해서는 스텁이 요긴하게 핸들링
		super.setContentView(R.layout.contents_browser);
		// Each call sets the shell layout again, so a fresh ViewStub is found; a ViewStub inflates
		// only once, and buttons are looked up after inflation so those in the swapped-in layout
		// are found too.
		ViewStub stub = (ViewStub) findViewById(R.id.viewStub);
		stub.setLayoutResource(layoutResId);
		stub.inflate();

		bindButtons(this);

	}

	// 버튼 핸들링
	public void bindButtons(OnClickListener listener)
	{
		// 메뉴에 관한 버튼 핸들링

		historyButton = (Button) (findViewById(R.id.history));
		// A layout may lack any of these views, so every lookup can be null and each listener is
		// only attached when its view exists.
		editButton = (Button) (findViewById(R.id.edit));

		listButton = (ImageButton) (findViewById(R.id.list));
		playlistButton = (ImageButton) (findViewById(R.id.playlist));
		downloadButton = (ImageButton) (findViewById(R.id.download));
		configButton = (ImageButton) (findViewById(R.id.config));
		titleView = (TextView) (findViewById(R.id.title));
		// A TextView marquee only scrolls while the view is selected.
		if (titleView != null)
		{
			titleView.setSelected(true);
		}
		if (historyButton != null)
		{
			historyButton.setOnClickListener(listener);
		}

		if (editButton != null)
		{
			// The edit toggle starts from a Boolean false tag, which click handlers can read and
			// flip.
			editButton.setTag(Boolean.valueOf(false));
			editButton.setOnClickListener(listener);
		}

		if (listButton != null)
		{
			listButton.setOnClickListener(listener);
		}
		if (playlistButton != null)
		{
			playlistButton.setOnClickListener(listener);
		}

		if (downloadButton != null)
		{
			downloadButton.setOnClickListener(listener);
		}

		if (configButton != null)
		{
			configButton.setOnClickListener(listener);
		}

	}

	/**
	 * Empty here; subclasses can override it as a hook.
	 */
	public void onAfterSetup()
	{
	}

	// 다이얼로그 알럿의 OK버튼 - 3g 경고창
	public void showDialog3g(DialogListener ls)
	{

		// Each dialog helper inflates a new layout for every call and hands it to DialogHelper
		// with the listener that receives the pressed button's id.
		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog_3g, null);
		DialogHelper.show3gWarning(this, v, ls);

	}

	// 다이얼로그 알럿의 OK버튼 - 일반알럿
	public void showCustomDialog(int titleId, int msgId, String msg, DialogListener ls)
	{

		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog, null);
		DialogHelper.showAlert(this, v, titleId, msgId, msg, ls);

	}

	// 다이얼로그 알럿의 OK버튼 - 리소스알럿
	public void showCustomDialogById(int titleId, int msgId, DialogListener ls)
	{
		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog, null);
		try
		{
			// If showing fails, the exception is only printed, so no dialog appears and the
			// listener never runs; on the onCreate error path the app then stays open.
			DialogHelper.showScrollableAlert(this, v, titleId, msgId, ls);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	// 다이얼로그 알럿의 OK버튼 - 스크롤메시지
	public void showMessageDialog(int titleId, String msg, DialogListener ls)
	{

		//에러 메시지 핸들링
		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog, null);
		// Needs resources, which initStorage sets.
		String title = resources.getString(titleId);

		DialogHelper.showTextAlert(this, v, title, msg, ls);
	}

	// 다이얼다이얼로그 알럿의 OK CANCEL버튼 - 메시지
	public void showTwoButtonDialog(int titleId, int msgId, DialogListener ls)
	{

		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog_2btn, null);
		DialogHelper.showConfirm(this, v, titleId, msgId, ls);

	}

	// 다이얼다이얼로그 알럿의 OK CANCEL버튼 - 스크롤메시지
	public void showTwoButtonTextDialog(int titleId, String msg, DialogListener ls)
	{

		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog_2btn, null);
		DialogHelper.showConfirmText(this, v, titleId, msg, ls);

	}

	// 로딩다이얼로그
	public void showLoadingDialog()
	{

		// Any dialog already showing is dismissed before its reference is replaced, so it is not
		// left on screen with no handle.
		if (loadingDialog != null && loadingDialog.isShowing() == true)
			loadingDialog.dismiss();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.show();
	}

	public void dismissLoading()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	// 다이얼다이얼로그 알럿의 OK CANCEL버튼 - CUSTOM 설정다운로드요청 알럿
	public void showSetupDialog(int titleId, int msgId, DialogListener ls)
	{

		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog_setup2btn, null);
		DialogHelper.showConfirm(this, v, titleId, msgId, ls);

	}

	protected void initQueue()
	{

		// When the queue is running and has a current item, clears that item's paused flag and
		// calls pause on it with true.
		if (downloadQueue != null && downloadQueue.isRunning())
		{
			ContentRights item = null;
			if (downloadQueue != null)
				item = downloadQueue.getCurrent();
			if (item != null)
			{
				Logger.logInfo("queBaseInit !!!!");
				item.setPaused(false);
				downloadQueue.pause(item, true);
			}
		}

		// Any queued item marks the first download as done for all screens.
		if (downloadQueue != null && downloadQueue.size() > 0)
		{
			Logger.logError("FIRST_DOWNLOAD CALL SET");
			firstDownloadDone = true;
		}

	}

	// 선택 다운로드 - 백그라운드 다운로드에서 사용
	public void confirmDownload(final ContentRights item)
	{

		// Only the OK button acts: it clears the paused flag and calls pause with false on the
		// item; cancel leaves the item as it is.
		showTwoButtonDialog(R.string.notice_title, R.string.notice_download, new DialogListener()
		{
			@Override
			public void onButtonClick(int rId)
			{
				if (rId == R.id.ok_btn)
				{
					item.setPaused(false);
					Logger.logInfo("downLoadNotice !!!! item=>" + item.getDescription());
					getDownloadQueue().pause(item, false);
				}

			}
		});

	}

	// 종료
	public void confirmExit()
	{
		// While a download is running with a current item, the download prompt is shown instead of
		// the exit prompt, and the exit prompt is not shown.
		if (downloadQueue != null && downloadQueue.isRunning())
		{
			ContentRights item = null;
			if (downloadQueue != null)
				item = downloadQueue.getCurrent();
			if (item != null)
			{
				confirmDownload(item);
				return;
			}
		}

		showTwoButtonDialog(R.string.notice_title, R.string.app_end, new DialogListener()
		{

			@Override
			public void onButtonClick(int rId)
			{
				if (rId == R.id.ok_btn)
					finishApp();
			}
		});

	}

	public void showAlert(String title, String msg, DialogListener ls)
	{
		//에러 메시지 핸들링
		LayoutInflater factory = getLayoutInflater();
		final View v = factory.inflate(R.layout.custom_dialog, null);
		DialogHelper.showTextAlert(this, v, title, msg, ls);
	}

	public void finishApp()
	{
		Logger.logInfo("########## APP FINISH ##########");
		cancelTasksOnClose();
		// Queue tasks are cancelled first; finish() then closes this activity only.
		this.finish();
	}

	protected void cancelTasksOnClose()
	{
		if (downloadQueue != null && downloadQueue.isRunning())
		{
			Logger.logDebug("############## [ queBase hasTask ] ###############");
			// Force-cancels the current item of the shared queue, the same object the field holds
			// once initStorage has run.
			downloadQueue.forceCancel(getDownloadQueue().getCurrent());
			Logger.logDebug("############## [ queBase Task cancle ] ###############");
		}
		Logger.logDebug("############## [ CLOSE ] ###############");

	}

	// DB
	public ContentDb getDbManager()
	{
		// The cast assumes the application class is AquaGlobal; a different application class
		// throws ClassCastException.
		AquaGlobal global = (AquaGlobal) getApplicationContext();
		ContentDb db = null;
		db = global.getContentManager();
		return db;
	}

	// 다운로드, 라이센스 관리
	public ContentDownloader getContentManager()
	{
		AquaGlobal global = (AquaGlobal) getApplicationContext();
		ContentDownloader manager = null;
		manager = global.getSystemManager();
		return manager;
	}

	// DOWNLOAD QUEUE
	public DownloadQueue getDownloadQueue()
	{
		AquaGlobal global = (AquaGlobal) getApplicationContext();
		DownloadQueue manager = null;
		manager = global.getDownloadQueue();
		return manager;
	}

	// 다운로드 사이즈 표현
	public String formatSize(long size)
	{
		// Needs resources from initStorage for its localized units.
		DurationFormatter fmt = new DurationFormatter(size, resources);
		return fmt.format();
	}

	// 마켓의 앱 상세 페이지 열기
	protected void openMarket()
	{
		// Without an app that handles market: URIs, startActivity throws
		// ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	public String[] parseParams(String url)
	{

		// With no "?", indexOf gives -1, so the whole string is parsed. Example: "a?x=1&param=5"
		// gives ["param","5"].
		String params = url.substring(url.indexOf("?") + 1);
		String[] pairs = params.split("&");
		// Any pair that starts with "param" counts, "paramX" included, and the last match wins;
		// with none, the whole query is split, so "x=1&y=2" gives ["x","1&y","2"].
		for (String p : pairs)
		{
			if (p.startsWith("param"))
			{
				params = p;
			}
		}
		return params.split("=");
	}

	@Override
	public void onClick(View v)
	{

		Logger.logInfo("ONCLICK : [" + v + "]");
		if (v == null)
			return;
		Intent intent = null;
		// Each case starts the sibling screen only when this activity is not already that screen;
		// the history and edit buttons have no case, so their clicks do nothing here.
		switch (v.getId())
		{
		case R.id.download:

			if (!(this instanceof AquaDownload))
			{
				Logger.logInfo("DownloadCall : [" + v + "]");

				intent = new Intent();
				intent.setClass(this, AquaDownload.class);

				intent.putExtra("BTNCALL", true);
				// An existing instance is brought forward and gets onNewIntent instead of a second
				// copy being stacked; BTNCALL marks a start from a menu button.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			break;
		case R.id.list:
			if (!(this instanceof AquaContent))
			{

				Logger.logInfo("LISTCALL : [" + v + "]");

				intent = new Intent();
				intent.setClass(this, AquaContent.class);

				intent.putExtra("BTNCALL", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
			break;
		case R.id.playlist:
			if (!(this instanceof AquaPlaylist))
			{
				Logger.logInfo("PLAYLISTCALL : [" + v + "]");

				intent = new Intent();
				intent.setClass(this, AquaPlaylist.class);

				intent.putExtra("BTNCALL", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

			break;

		case R.id.config:
			if (!(this instanceof AquaSetting))
			{
				Logger.logInfo("CONFIGCALL : [" + v + "]");

				intent = new Intent();
				intent.setClass(this, AquaSetting.class);

				intent.putExtra("BTNCALL", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			break;

		}
	}

	// 이미 받아 둔 콘텐트가 있으면 다운로드 항목을 제외
	public boolean dropIfExists(ContentRights item) throws Exception
	{
		// The regex matches a backslash followed by a slash, so "a\/b" becomes "a<sp>b".
		String contentPath = item.getDescription().replaceAll("\\\\/", "<sp>");
		Logger.logError("CONTENTS PARSE : " + contentPath);
		Logger.logError("CONTENTS path : " + contentPath);
		String mp4Path = CdnPrefs.getMp4Path(this);
		Logger.logInfo("########## [ Content  \uc874\uc7ac\ud569\ub2c8\ub2e4 " + mp4Path + " ] ##########");
		// The item is dropped and marked paused when it is the file at the stored mp4 path and
		// that file exists. contentPath is used only for logging.
		if (getContentManager().isFilePresent(mp4Path) && mp4Path.equals(getDownloadQueue().getStoragePath() + item.toString()))
		{
			Logger.logInfo("########## [DROP Download Item] ##########");
			item.setPaused(true);
			return true;
		}
		return false;
	}

	// parse Download ITEM
	protected boolean addToQueue(ContentRights item) throws Exception
	{
		boolean status = true;

		// Built the same way as dropIfExists's comparison path: storage path plus item.toString().
		String fillPath = getDownloadQueue().getStoragePath() + item.toString();
		// 파일다운로드 처리다
		Logger.logInfo("addQueBase download fullpath:" + fillPath);

		// ITEM TEST
		if (dropIfExists(item))
			return false;

		// A match already in the queue is updated in place by containsItem, so the new object is
		// not added.
		if (containsItem(item))
			return false;

		// An existing file is deleted unless the item allows overwrite, in which case the file is
		// kept.
		if (getContentManager().isFilePresent(fillPath))
		{

			if (item.isOverwrite() != true)
			{
				Logger.logInfo("File Exist / delete File [" + fillPath + "]");

				getContentManager().deleteContentFile(this, fillPath);
			}
			else
			{
				Logger.logInfo("File OverWrite TRUE [" + fillPath + "]");
			}

		}

		Logger.logInfo("getDownloadRootPath :" + getDownloadQueue().getStoragePath());
		// PATH 셋팅
		item.setDirectory(getDownloadQueue().getStoragePath());
		Logger.logInfo("FILE : [" + item.toString() + "]");

		// ADD TO CMD QUE
		getDownloadQueue().add(item);

		return status;
	}

	// DOWNLOAD QUEUE에 해당아이템 있는지 처리
	private boolean containsItem(ContentRights item)
	{
		boolean isContainList = false;
		try
		{

			if (downloadQueue != null)
			{
				// Iterates the application's queue by index; the loop runs only once initStorage
				// has set the field.
				for (int i = 0; i < getDownloadQueue().size(); i++)
				{
					ContentRights preItem = getDownloadQueue().get(i);

					String Tmp_id = preItem.getName();
					String Tmp_filename = preItem.getName();

					// Both values come from getName, so items match on name alone.
					if (Tmp_id.equals(item.getName()) && Tmp_filename.equals(item.getName()))
					{
						Logger.logInfo("########## [ isContainList: TRUE] ##########");
						// 1: 다운로드 중
						if (preItem.getState() == 1)
						{

							Logger.logInfo("########## [ isContainList: TRUE] ##### PATH[" + preItem.getDescription() + "]" + " STATUS[" + preItem.getState() + "]");

						}
						else
						{
							//중복 다운로드 처리
							if (!(preItem.getDownloadListUrl()).equals(item.getDownloadListUrl()) && item.getResolution() > preItem.getResolution())
							{
								// Reached when the entry is not downloading (state 1), its list
								// URL differs and the new resolution is higher: for example an
								// entry at 720 with URL A and a new item at 1080 with URL B. The
								// entry waits again (state 0), takes the new values, and its old
								// file and DB status are reset.
								Logger.logInfo("########## [ isContainList: TRUE] ##### Resolution High Update Content PATH[" + preItem.getDescription() + "]" + " STATUS READY CHANGED");
								// 0: 대기
								preItem.setState(0);
								Logger.logInfo("########## [ isContainList: TRUE] ##### PATH[" + preItem.getDescription() + "]" + " STATUS READY CHANGED");
								preItem.setDownloadListUrl(item.getDownloadListUrl());
								preItem.setResolution(item.getResolution());
								preItem.setOverwrite(item.isOverwrite());
								preItem.setUpdateRight(item.isUpdateRight());

								if (getContentManager().isFilePresent(preItem.toString()))
								{
									Logger.logInfo("########## [ isContainList: TRUE]  File Existing do Delete");
									getContentManager().deleteRecursive(preItem.toString());
									getDbManager().resetDownloadStatus(preItem.toString());
								}

							}
							else if (!(preItem.getDownloadListUrl()).equals(item.getDownloadListUrl()) && item.getResolution() <= preItem.getResolution())
							{
								//높은 해상도는 받아서 저장해 놓음
								if (!getContentManager().isFilePresent(preItem.toString()))
								{
									// Reached when the URL differs and the new resolution is equal
									// or lower, for example new 480 against existing 720. The new
									// values are taken only when the entry's file is missing; if
									// the file exists, state and values stay unchanged.
									Logger.logInfo("########## [ isContainList:  low resolution file not found]");
									preItem.setState(0);
									preItem.setDownloadListUrl(item.getDownloadListUrl());
									preItem.setResolution(item.getResolution());
									preItem.setOverwrite(item.isOverwrite());
									preItem.setUpdateRight(item.isUpdateRight());

									getDbManager().resetDownloadStatus(preItem.toString());

								}

							}
							else
							{
								// Same list URL: the entry is set back to waiting.
								preItem.setState(0);

							}
						}

						// USER에 관한 정보는 업데이트는 하지만 그외 콘텐트에 관한 정보는 변경하지 않는다...
						Logger.logInfo("########## [ isContainList: Root changed] ##########=>" + getDownloadQueue().getStoragePath());
						// Every matched entry, even one still downloading, gets the current
						// storage root, a zero retry count and a cleared stream URL, and the call
						// reports true.
						preItem.setDirectory(getDownloadQueue().getStoragePath());

						preItem.setRetryCount(0);
						preItem.setStreamUrl(null);

						return true;
					}

				}

			}
		}
		catch (Exception e)
		{
			// On an exception the method reports false, so addToQueue goes on and adds the item.
			Logger.logErrorWithThrowable("isContainList", e);
		}

		return isContainList;

	}

	// 콘텐트 정보 조회
	private PlayContent getContentInfo(String path)
	{
		// Returns null after a toast when no info is found or when its priority is not playable or
		// not authorized; otherwise returns the content.
		PlayContent content = getContentManager().getContentInfo(path);
		if (content == null)
		{
			Toast.makeText(this, getResources().getString(R.string.content_info_error), Toast.LENGTH_SHORT).show();
			return null;
		}
		if (content.getPriority() != DownloadErrorMessages.STATUS_NOT_PLAYABLE && content.getPriority() != DownloadErrorMessages.STATUS_NOT_AUTHORIZED)
		{
			return content;
		}
		Toast.makeText(this, DownloadErrorMessages.getDownloadMessage(content.getPriority(), resources, getPackageName()), Toast.LENGTH_SHORT).show();
		return null;
	}

	// DRM PLAY 컨텐트 플레이
	public void playFileWithOptions(final String path, final PlayContent content, boolean isDrm, final boolean isnative)
	{

		Logger.logInfo("CALLPLAY : [" + path + "]");

		// Steps: the file must exist, its info must load, an expired item goes to the renewal
		// prompt, then a fragment player is started for a result with requestCodePlayer.
		if (!getContentManager().isFilePresent(path))
		{

			Logger.logDebug("[ File not Exists ]");
			showCustomDialogById(R.string.notice_title, R.string.content_info, null);
			return;

		}

		PlayContent pcontent = getContentInfo(path);

		if (pcontent == null)
		{
			showCustomDialogById(R.string.notice_title, R.string.content_info_error, null);
			return;
		}
		// Only this branch returns without starting the player; after renewal the completion
		// dialog's OK replays the call with isnative false.
		if (pcontent.isExpired())
		{
			final DialogListener finalListener = new DialogListener()
			{
				@Override
				public void onButtonClick(int rId)
				{
					if (R.id.ok_btn == rId)
						playFileWithOptions(path, content, false, false);
				}
			};

			showTwoButtonDialog(R.string.notice_title, R.string.content_renewer, new DialogListener()
			{
				@Override
				public void onButtonClick(int rId)
				{
					if (rId == R.id.ok_btn)
					{
						// Rights with fixed start, end and play-count values are built here, and
						// their XML is passed to getContentStatus.
						ContentRights Crights = new ContentRights();
						Crights.setStartDate("20150807012900");
						Crights.setEndDate("20160507012900");
						Crights.setPlayCount(9000);

						String xml = "";
						int status = 0;

						// When CdnPrefs reports disabled, an empty rights string is passed
						// instead.
						if (!CdnPrefs.isDisabled(AquaActivity.this))
							status = getContentManager().getContentStatus(path, Crights.toRightsXml());
						else
							status = getContentManager().getContentStatus(path, xml);

						// UNSET_ZERO means success; any other status shows the library's message
						// with errorPrefix stripped and clears the saved mp4 path, as a cancel
						// does.
						if (status == DownloadErrorMessages.UNSET_ZERO)
							showCustomDialogById(R.string.notice_title, R.string.content_renew_complete, finalListener);
						else
						{
							String title = getResources().getString(R.string.notice_title);
							String msg = getContentManager().getLibraryErrorMessage(status).replaceAll(errorPrefix, "");
							showAlert(title, msg, null);
							CdnPrefs.setMp4Path(AquaActivity.this, null);

						}
					}
					else
						CdnPrefs.setMp4Path(AquaActivity.this, null);

				}
			});

			return;
		}

		try
		{

			Intent intent = new Intent(AquaActivity.this, AquaPlayerFragmentActivity.class);

			intent.putExtra("file", true);
			intent.putExtra("filepath", path);
			intent.putExtra("url", getContentManager().getCddrPath(path));

			// The ids come from the caller's content, not the freshly loaded pcontent; a null
			// content throws here, and the catch only logs, so no player starts.
			String userId = content.getUserId();
			intent.putExtra("userId", userId);

			String customerid = content.getCustomerId();
			intent.putExtra("customerid", customerid);

			String cid = content.getContentId();
			intent.putExtra("cid", cid);

			// With LMS on, a start record is sent before launch, if the sender exists. Exceptions
			// from this lookup or the watermark read skip playback through the catch.
			boolean lmsOption = false;
			// LMS OPTION
			lmsOption = hasLmsOption(customerid);
			// LMS PLAY STATUS SEND
			if (lmsOption)
			{
				if (lmsDatabase != null)
				{
					lmsDatabase.sendStart(customerid, userId, cid, 0, 0, 0, getContentManager().getGmtTimestamp());
				}
				lmsOption = true;
			}
			else
			{
				lmsOption = false;
			}

			intent.putExtra("lmsoption", lmsOption);

			putNativeExtra(intent, isnative);

			// WATERMARK
			putWatermarkExtras(intent, customerid);

			// CLEAR_TOP with SINGLE_TOP reuses a player already in the task instead of stacking
			// another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivityForResult(intent, requestCodePlayer);

			return;
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable("DB ERROR ", e);
		}

	}

	// DRM PLAY 컨텐트 플레이리스트 - CALL VER
	public void playContentWithOptions(final String path, final PlayContent content, boolean isDrm, final boolean isnative)
	{

		// Works the same as playFileWithOptions but starts AquaWebPlayer, and its renewal retry
		// calls itself.
		Logger.logInfo("CALLPLAY : [" + path + "]");

		if (!getContentManager().isFilePresent(path))
		{

			Logger.logDebug("[ File not Exists ]");
			showCustomDialogById(R.string.notice_title, R.string.content_info, null);
			return;

		}

		PlayContent pcontent = getContentInfo(path);

		if (pcontent == null)
		{
			showCustomDialogById(R.string.notice_title, R.string.content_info_error, null);
			return;
		}
		if (pcontent.isExpired())
		{
			final DialogListener finalListener = new DialogListener()
			{
				@Override
				public void onButtonClick(int rId)
				{
					if (R.id.ok_btn == rId)
						playContentWithOptions(path, content, false, false);
				}
			};

			showTwoButtonDialog(R.string.notice_title, R.string.content_renewer, new DialogListener()
			{
				@Override
				public void onButtonClick(int rId)
				{
					if (rId == R.id.ok_btn)
					{
						ContentRights Crights = new ContentRights();
						Crights.setStartDate("20150807012900");
						Crights.setEndDate("20160507012900");
						Crights.setPlayCount(9000);

						String xml = "";
						int status = 0;

						if (!CdnPrefs.isDisabled(AquaActivity.this))
							status = getContentManager().getContentStatus(path, Crights.toRightsXml());
						else
							status = getContentManager().getContentStatus(path, xml);

						if (status == DownloadErrorMessages.UNSET_ZERO)
							showCustomDialogById(R.string.notice_title, R.string.content_renew_complete, finalListener);
						else
						{
							String title = getResources().getString(R.string.notice_title);
							String msg = getContentManager().getLibraryErrorMessage(status).replaceAll(errorPrefix, "");
							showAlert(title, msg, null);
							CdnPrefs.setMp4Path(AquaActivity.this, null);

						}
					}
					else
						CdnPrefs.setMp4Path(AquaActivity.this, null);

				}
			});

			return;
		}

		try
		{

			Intent intent = new Intent(AquaActivity.this, AquaWebPlayer.class);

			intent.putExtra("file", true);
			intent.putExtra("filepath", path);
			intent.putExtra("url", getContentManager().getCddrPath(path));

			String userId = content.getUserId();
			intent.putExtra("userId", userId);

			String customerid = content.getCustomerId();
			intent.putExtra("customerid", customerid);

			String cid = content.getContentId();
			intent.putExtra("cid", cid);

			boolean lmsOption = false;
			// LMS OPTION
			lmsOption = hasLmsOption(customerid);
			// LMS PLAY STATUS SEND
			if (lmsOption)
			{
				if (lmsDatabase != null)
				{
					lmsDatabase.sendStart(customerid, userId, cid, 0, 0, 0, getContentManager().getGmtTimestamp());
				}
				lmsOption = true;
			}
			else
			{
				lmsOption = false;
			}

			intent.putExtra("lmsoption", lmsOption);

			putNativeExtra(intent, isnative);

			// WATERMARK
			putWatermarkExtras(intent, customerid);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, requestCodePlayer);

			return;
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable("DB ERROR ", e);
		}

	}

	// PLAY RESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// These codes close this activity; the player check below still runs, but no player result
		// uses them.
		if (requestCode == requestCodeSeven || requestCode == requestCodeEight)
		{
			finish();
		}

		if (requestCode == requestCodeOne || requestCode == requestCodeThree || requestCode == requestCodeFour || requestCode == requestCodeNine)
		{

			finish();
		}

		// Only a successful player result with data is handled; LMS data is sent first, and a
		// missing sender throws inside the try and is only logged.
		if (data != null && resultCode == Activity.RESULT_OK && requestCode == requestCodePlayer)
		{

			// LMS EVENT SEND HERE
			try
			{
				lmsDatabase.sendTransInfo();
			}
			catch (Exception e)
			{
				Logger.logErrorWithThrowable("LMS DB ERROR", e);
			}

			Bundle extras = data.getExtras();
			int err = extras.getInt("error");
			Logger.logDebug("######## [ APP_PLAYER ] ###### err=>" + err);

			// The code comes from the "error" extra: 0 means no error, known codes map to alerts,
			// and the rest go to default.
			switch (err)
			{
			case 0:
				break;
			case 1:
				showAlert(resources.getString(R.string.notice_title), resources.getString(R.string.unknown_system_err), null);
				break;
			case 9:
				showAlert(resources.getString(R.string.notice_title), resources.getString(R.string.file_not_found), null);
				break;
			case 701:
			{
				showAlert(resources.getString(R.string.notice_title), resources.getString(R.string.cdnplayer_fal_to_native), null);
				// Saves the native player preference, so putNativeExtra asks for the native player
				// on every later launch.
				CdnPrefs.setNativeMedia(this, true);
				break;
			}
			case 505:
			{
				showAlert(resources.getString(R.string.notice_title), resources.getString(R.string.app_hdmi_enabled), null);
				break;
			}
			case 706:
			{
				showAlert(getString(R.string.notice_title), getString(R.string.app_hdmicast_enable), null);
				break;
			}
			case 1000:
			{
				showAlert(resources.getString(R.string.notice_title), resources.getString(R.string.steaming_url_empty), null);
				break;
			}

			case 12:
			{
				// 코덱 재생 실패 시 네이티브 플레이어로 다시 재생
				String fileName = extras.getString("filepath");

				// Replays with the native player forced through playContentAutoCheck, using the
				// filepath and content extras, only when that file still exists.
				if (fileName != null && fileName.length() > 0)
				{
					if (getContentManager().isFilePresent(fileName))
					{

						PlayContent content = (PlayContent) extras.getParcelable("content");
						Logger.logContent(content);
						// 네이티브로 바로 쏘는 이유는 재생의 정포 전송 때문
						if (content != null)
						{
							playContentAutoCheck(fileName, content);
						}

					}
				}

				Logger.logDebug("######## [ Content onActivityResult CODEC_PLAY_FAILED] ######");
				break;
			}
			default:
			{
				String title = resources.getString(R.string.notice_title);
				String msg = resources.getString(R.string.err_player_system);
				// A negative code shows the library's own message without the number; a positive
				// one shows the generic message with the code, for example 42 gives "... \n [
				// 42]".
				boolean isMsgInt = true;
				if (err < 0)
				{
					isMsgInt = false;
					msg = getContentManager().getLibraryErrorMessage(err);
				}
				msg = msg.replaceAll(errorPrefix, "");
				showAlert(title, (msg + ((isMsgInt) ? ("\n [ " + err + "]") : "")), null);
			}
			}
		}

	}

	public void playPlaylist(ArrayList<VideoInfo> playlist)
	{

		// Launches with no URL, so the player gets file=true and requestCodePlayer, and its result
		// goes through the player handling above.
		playPlaylistWithUrl(playlist, null, requestCodePlayer);

	}

	public void playPlaylistWithUrl(ArrayList<VideoInfo> playlist, String playUrl, int actCode)
	{

		// A null or empty list starts nothing; with a URL, file is false and the URL is passed
		// along with the list.
		if (playlist != null && playlist.size() != 0)
		{
			boolean isLocal = true;
			if (playUrl == null)
				isLocal = true;
			if (playUrl != null)
				isLocal = false;

			Intent intent = new Intent(AquaActivity.this, AquaWebPlayer.class);
			intent.putExtra("file", isLocal);
			if (playUrl != null)
				intent.putExtra("url", playUrl);
			intent.putParcelableArrayListExtra("playlist", playlist);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, actCode);
		}

	}

	// DRM PLAY 컨텐트 플레이
	public void playFile(String path, PlayContent content)
	{

		// Fragment player, native chosen by preferences.
		playFileWithOptions(path, content, false, false);

	}

	// DRM PLAY 컨텐트 플레이
	public void playContentAutoCheck(String path, PlayContent content)
	{
		// Web player with the native player forced, the path the codec-failure retry uses.
		playContentWithOptions(path, content, false, true);

	}

	// DRM PLAY 컨텐트 플레이
	public void playContentDefault(String path, PlayContent content)
	{
		// Web player, native chosen by preferences and API level.
		playContentWithOptions(path, content, false, false);

	}

	// 네이티브 플레이어 사용 여부 설정
	private void putNativeExtra(Intent in, boolean option)
	{

		// A true option sets Native. Otherwise the saved preference decides, and on API levels
		// below 10 and on 11 to 13 Native is forced and saved. On API 10 itself, and on 14 and
		// later, false is passed.
		if (option)
		{
			in.putExtra("Native", option);
		}
		else
		{

			if (CdnPrefs.isNativeMedia(this))
			{
				in.putExtra("Native", true);
			}
			else
			{

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					CdnPrefs.setNativeMedia(this, true);
					in.putExtra("Native", true);
				}
				else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					CdnPrefs.setNativeMedia(this, true);
					in.putExtra("Native", true);
				}
				else
					in.putExtra("Native", option);

			}
		}
	}

	// PUT WATERMARK EXTA
	private void putWatermarkExtras(Intent in, String custid) throws Exception
	{

		// Watermark 값을 가져오기 위해...
		ArrayList<?> values = getDbManager().findMarksByCustomer(custid);
		// Only the first record for the customer is used; an empty result or a null isText adds no
		// watermark extras.
		if (values != null && values.size() > 0)
		{
			Logger.logInfo("DB_WATERMARK_LIST_COUNT : [ " + values.size() + " ]");
			HashMap<?, ?> value = (HashMap<?, ?>) values.get(0);
			Logger.logInfo("IS_TEXT : [ " + value.get("isText") + " ]");
			String item = null;

			item = (String) value.get("isText");

			if (item != null)
			{

				Logger.logInfo("#########################################################");
				int iValue = 0;
				// A non-numeric value throws NumberFormatException up to the play method's catch,
				// so playback is skipped; 0 selects a text watermark and any other number an
				// image.
				iValue = Integer.parseInt(item);

				in.putExtra("waterMark", true);

				if (iValue == 0)
				{
					in.putExtra("isText", true);
					String wmText = (String) value.get("wmText");
					String wmColor = (String) value.get("wmColor");
					item = (String) value.get("wmSize");
					if (item == null)
						item = "0";
					int wmSize = Integer.parseInt(item);
					String shadeColor = (String) value.get("shadeColor");
					in.putExtra("wmText", wmText);
					in.putExtra("wmColor", wmColor);
					in.putExtra("wmSize", wmSize);
					in.putExtra("shadeColor", shadeColor);
					Logger.logInfo("DownLoadContext_WATERMARK_WMTEXT : [ " + wmText + " ]");
					Logger.logInfo("DownLoadContext_WATERMARK_WMCOLOR : [ " + wmColor + " ]");
					Logger.logInfo("DownLoadContext_WATERMARK_WMSIZE : [ " + wmSize + " ]");
					Logger.logInfo("DownLoadContext_WATERMARK_SHADECOLOR : [ " + shadeColor + " ]");
				}
				else
				{
					in.putExtra("isText", false);
					String wmImage = (String) value.get("wmImage");
					in.putExtra("wmImage", wmImage);
					Logger.logInfo("DownLoadContext_WATERMARK_WMIMAGE : [ " + wmImage + " ]");
				}

				// 패딩 값은 일괄 셋팅한다.
				String wmPadding = (String) value.get("wmPadding");
				// Padding and position are added for both kinds; a missing position becomes 0.
				item = (String) value.get("wmPos");
				if (item == null)
					item = "0";
				int wmPos = Integer.parseInt(item);

				in.putExtra("wmPadding", wmPadding);
				in.putExtra("wmPos", wmPos);

				Logger.logInfo("DownLoadContext_WATERMARK_WMPADDING : [ " + wmPadding + " ]");
				Logger.logInfo("DownLoadContext_WATERMARK_WMPOS : [ " + wmPos + " ]");
				Logger.logInfo("#########################################################");

			}

		}

	}

	// LMS OPTION 유무 확인
	private boolean hasLmsOption(String customid) throws Exception
	{
		// True only when settings exist for the customer and their LMS option is greater than
		// zero.
		boolean bResult = false;
		LmsSettings lSetting = getContentManager().findContentInfo(customid);
		if (lSetting != null)
		{
			Logger.logInfo("Option : [ " + lSetting.getLmsOption() + " ]");
			if (lSetting.getLmsOption() > 0)
				bResult = true;
		}
		return bResult;
	}

	// Rooting Check
	private boolean checkRooted()
	{
		Logger.logInfo("ROOTING CHECK");

		// With no content manager, the check returns false. The dialog finishes the app only on
		// OK, and the caller sets initFailed.
		if (getContentManager() != null && getContentManager().isRooted())
		{

			Logger.logError("isROOTING");

			showCustomDialogById(
					  R.string.alert_rooting_title, R.string.alert_rooting, new DialogListener()
					  {

						  @Override
						  public void onButtonClick(int rId)
						  {
							  if (R.id.ok_btn == rId)
								  finishApp();

						  }

					  });

			return true;

		}
		else
			return false;

	}

	//SD 체크 리시버

	private BroadcastReceiver mediaReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Only logs the action and path; no branch changes state.
			String path = intent.getData().toString();
			if (path != null)
			{
				path = path.substring(7);
			}
			Logger.logError("SD PATH=>" + path);

			if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT))
			{

				Logger.logInfo("onReceive! " + intent.getAction());

			}
			else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
			{

				Logger.logInfo("onReceive! " + intent.getAction());
				intent.getBooleanExtra("read-only", false);

			}
			else
			{

				Logger.logInfo("onReceive! " + intent.getAction());
			}

		}
	};

	public static boolean hasSdSignature(String path)
	{

		try
		{
			// True when any line of path/sdSig.txt equals "SDCHECK" with case ignored; a missing
			// file throws FileNotFoundException, which is caught, so the result is false.
			String stringFile = path + "/sdSig.txt";
			Logger.logInfo("CheckExternalStrogeSig Path=>" + stringFile);

			File file = new File(stringFile);

			Scanner s = new Scanner(file);
			while (s.hasNext())
			{
				String tmp = s.nextLine();
				if (tmp.equalsIgnoreCase("SDCHECK"))
				{
					Logger.logInfo("CheckExternalStrogeSig Path=>" + stringFile + " Real SD");
					s.close();
					return true;
				}
			}
			s.close();

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}

		return false;
	}

	public static void writeSdSignature(String path)
	{

		// Writes the marker that hasSdSignature looks for; FileWriter replaces any earlier
		// content, and I/O errors are only printed.
		String stringFile = path + "/sdSig.txt";
		File file = new File(stringFile);

		FileWriter writer;
		try
		{

			Logger.logInfo("SaveExternalStrogeSig Path=>" + stringFile);

			file.createNewFile();
			writer = new FileWriter(file);

			writer.write("SDCHECK");
			writer.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
}
