package kr.co.soldera.soldera.aquasdk;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download.LmsSender;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DownloadQueue;
import kr.co.soldera.soldera.util.Logger;

/**
 * 어플리케이션 Global 에서 공유할 수 있는 리소스 객체들을 관리<br>
 * ContentManager, SystemManager 등의 객체를 관리한다
 */
public class AquaGlobal extends Application {
	/**
	 * Replaced by the system manager's library info when initialize or initializeWithContext
	 * creates it.
	 */
	protected String errorTag = "<so>CDN</so>";
	protected String initResult = "";
	/**
	 * Its five characters are cut from paths in restoreDownloads and initialize, including the
	 * literal 5 in restoreDownloads, so renaming it shifts those offsets.
	 */
	public final String cacheDirName = "/.CDN";

	private DownloadQueue downloader = null;

	private ContentDownloader systemManager = null;
	private ContentDb contentManager = null;
	private LmsSender lmsManager = null;


	/** 시스템 리소스 해제 */
	protected void release() {
		// The database is closed before the references are dropped, so later getters return null
		// rather than a closed object.
		if (contentManager != null) contentManager.close();
		if (systemManager != null) systemManager.release();
		lmsManager = null;
		systemManager = null;
		contentManager = null;
		Logger.logDebug("############## [ CLOSE ] ###############");
	}

	/**
	 * 미완료 된 다운로드 작업이 있는 경우 자동으로 재시작
	 */
	public void startDownloader() {
		// The queue is built once, so stopped downloads are re-queued only on the first call.
		if(downloader == null) {
			downloader = new DownloadQueue(this);
			restoreDownloads();
		}
	}

	public ContentDb getContentManager() {
		return contentManager;
	}

	/** 미완성된(다운로드 중지된) 다운로드를 복구한다 */
	public void restoreDownloads() {
		try {
			// Needs contentManager and systemManager to exist; if not, the outer catch logs the
			// error and nothing is restored.
			ArrayList<HashMap<String, Object>> contents = contentManager.findAllDownloads();
			if (contents != null && contents.size() > 0) {
				Logger.logInfo("StopDownLoadInfo : [ " + contents.size() + " ]");

				for (HashMap<String, Object> content : contents) {
					// Per-record try, so one bad record does not stop the rest from being queued.
					try {
						ContentRights rights = new ContentRights(content);

						String basePath = rights.getDirectory();
						Logger.logInfo("getHistoryDownLoadInfo getRootPath:" + basePath);

						// Keeps the path up to and including the cache folder: "/data/x/.CDN/a"
						// gives index 7, plus 5 is 12, so "/data/x/.CDN".
						String secretBasePath = basePath.substring(0, basePath.indexOf(cacheDirName) + 5);
						String pathSting = getExternalCacheDir() + cacheDirName;
						Logger.logInfo("getHistoryDownLoadInfo old_cache:" + pathSting);

						// Records under the external cache folder move to the system manager's
						// base path, and the database is updated. Others keep the trimmed root.
						if (secretBasePath.contains(pathSting)) {
							Logger.logInfo("getHistoryDownLoadInfo migration internal path:" + secretBasePath);
							String newRoot = systemManager.getBasePath();
							Logger.logInfo("getHistoryDownLoadInfo migration newRoot:" + newRoot);
							rights.setDirectory(newRoot);
							Logger.logInfo("getHistoryDownLoadInfo updateDownloadFilePath cid:" + rights.getName() + "   customer:" + rights.getCustomerId() + "   path:" + rights.toString());
							// Stores the rewritten record so later restores see the migrated root.
							contentManager.updateDownloadFilePath(rights.getName(), rights.getCustomerId(), rights.toString());
						} else {
							Logger.logInfo("getHistoryDownLoadInfo SubString basePath:" + secretBasePath);
							rights.setDirectory(secretBasePath);
						}

						//** 다시 다운 받을 때도 시작시간 종료시간을 정해 주어야 함
						rights.setStartDate("20170507012900");
						rights.setEndDate("20210507012900");
						// Every restored download gets the same fixed window and play count,
						// whatever the stored record held.
						rights.setPlayCount(1000);
						downloader.add(rights);
					} catch(Exception e) {
						Logger.logErrorWithThrowable("getHistoryDownLoadInfo", e);
					}
				}
			}
		} catch(Exception e){
			Logger.logErrorWithThrowable("getHistoryDownLoadInfo", e);
		}
	}


	public DownloadQueue getDownloadQueue() {
		return downloader;
	}

	public LmsSender getLmsManager(){
		return lmsManager;
	}
	public ContentDownloader getSystemManager() {
		return systemManager;
	}


	/** 생성된 ContentManager 를 반환하거나, 없을 경우 이를 생성하여 반환함  */
	public ContentDb getOrCreateContentManager() {
		// The system manager is built first; if it fails, the error is only printed and the
		// content database is still created.
		try {getOrCreateSystemManager();} catch (Exception e1) {e1.printStackTrace();};
		if (contentManager == null) contentManager = new ContentDb(this);
		return contentManager;
	}

	/** 생성된 SystemManager 를 반환하거나, 없을 경우 이를 생성하여 반환함   */
	public ContentDownloader getOrCreateSystemManager() throws Exception {
		// Created lazily, so initialize runs only once per instance.
		if (systemManager == null) {
			systemManager = new ContentDownloader(this);
			systemManager.initialize(this, cacheDirName);
		}

		return systemManager;
	}


	/** APP 최초 실행 시 초기화 */
	public void initialize() throws Exception {
		Logger.logInfo("[ APP Global Initialize Called ] ");

		if(contentManager == null) {
			Logger.logInfo("[ CONTENT_MANAGER_INIT ] ");
			getOrCreateContentManager();
		}
		// On a first call, getOrCreateContentManager has already built the system manager unless
		// its constructor threw, and then this branch, errorTag and initResult are skipped.
		if (systemManager == null) {
			Logger.logInfo("[ INITALIZE SYSTEM_MANAGER ] ");
			systemManager = new ContentDownloader(this);
			errorTag = systemManager.getLibraryInfo();
			Logger.logInfo("[ ERROR_TAG ] " + errorTag);

			initResult = systemManager.initialize(this, cacheDirName);
		}

		if(CdnPrefs.isStorageOption(this) == false) {
			//** Setting에 path 가 없다.==> Default 는 Internal  Storage에 생성
			Logger.logInfo("[ STORAGE INIT ]=>" + systemManager.getBasePath());
			// SDK에서의 CDN폴더까지 포함된 길이를 빼준다
			String fullPath = systemManager.getBasePath();
			// Assumes the base path ends with cacheDirName: "/storage/x/.CDN" has 15 characters,
			// minus 5 leaves "/storage/x" for buildCdnPath.
			int subLen = fullPath.length()-cacheDirName.length();
			fullPath =fullPath.substring(0,subLen);
			// 새로운길이로 경로를 생성
			fullPath =systemManager.buildCdnPath(fullPath);

			Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + fullPath);
			CdnPrefs.setStorageRootPath(this, fullPath);
		} else {
			String fullPath = CdnPrefs.getStorageRootPath(this);
			// An empty saved path is handled like a missing option.
			if(fullPath.length() == 0){
				// SDK에서의 CDN폴더까지 포함된 길이를 빼준다
				fullPath = systemManager.getBasePath();
				int subLen = fullPath.length()-cacheDirName.length();
				fullPath =fullPath.substring(0,subLen);
				// 새로운길이로 경로를 생성
				fullPath =systemManager.buildCdnPath(fullPath);

				Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + fullPath);
				CdnPrefs.setStorageRootPath(this, fullPath);
			}else{
				Logger.logInfo("[ getStoageRootPath ]=>"+fullPath);
				// A nonzero result means the saved root is unusable. It is rebuilt from the base
				// path.
				int ret = systemManager.checkStorage(fullPath);
				if(ret!=0){
					fullPath = systemManager.getBasePath();
					// SDK에서의 CDN폴더까지 포함된 길이를 빼준다
					int subLen = fullPath.length()-cacheDirName.length();
					fullPath =fullPath.substring(0,subLen);
					// 새로운길이로 경로를 생성
					fullPath = systemManager.buildCdnPath(fullPath);

					Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>"+fullPath);
					CdnPrefs.setStorageRootPath(this, fullPath);
				}
				Logger.logInfo("[ final ext path ]=>"+CdnPrefs.getStorageRootPath(this));
			}
		}

		if (lmsManager == null) {
			Logger.logInfo("[ LMS_MANAGER_INIT ]");
			lmsManager = new LmsSender(systemManager, contentManager, this);
		}

		// Runs last because restoreDownloads needs both managers.
		startDownloader();
	}
	/** android 6.0 권한 때문에 Context 를 따로 분리 */
	public void initializeWithContext(Context context) throws Exception{
		Logger.logInfo("[ APP Global Initialize Called ] ");

		// Unlike initialize, this always replaces every manager.
		contentManager = new ContentDb(context);
		systemManager = new ContentDownloader(context);
		errorTag = systemManager.getLibraryInfo();
		Logger.logInfo("[ ERROR_TAG ] " + errorTag);

		initResult = systemManager.initialize(context, cacheDirName);

		if(CdnPrefs.isStorageOption(context) == false) {
			//** Setting에 path 가 없다.==> Default 는 Internal  Storage에 생성
			Logger.logInfo("[ STORAGE INIT ]=>" + systemManager.getBasePath());
			// SDK에서의 CDN폴더까지 포함된 길이를 빼준다
			String fullPath = systemManager.getBasePath();
			int subLen = fullPath.length()-cacheDirName.length();
			fullPath =fullPath.substring(0,subLen);
			// 새로운길이로 경로를 생성
			fullPath =systemManager.buildCdnPath(fullPath);

			Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + fullPath);
			CdnPrefs.setStorageRootPath(context, fullPath);
		} else {
			String fullPath = CdnPrefs.getStorageRootPath(context);
			if(fullPath.length() == 0){
				// SDK에서의 CDN폴더까지 포함된 길이를 빼준다
				fullPath = systemManager.getBasePath();
				int subLen = fullPath.length()-cacheDirName.length();
				fullPath =fullPath.substring(0,subLen);
				// 새로운길이로 경로를 생성
				fullPath =systemManager.buildCdnPath(fullPath);

				Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>" + fullPath);
				CdnPrefs.setStorageRootPath(context, fullPath);
			}else{
				Logger.logInfo("[ getStoageRootPath ]=>"+fullPath);
				int ret = systemManager.checkStorage(fullPath);
				if(ret!=0){
					fullPath = systemManager.getBasePath();
					// SDK에서의 CDN폴더까지 포함된 길이를 빼준다
					int subLen = fullPath.length()-cacheDirName.length();
					fullPath =fullPath.substring(0,subLen);
					// 새로운길이로 경로를 생성
					fullPath = systemManager.buildCdnPath(fullPath);

					Logger.logInfo("[ Ext unAvalible Internal Set!!!]=>"+fullPath);
					CdnPrefs.setStorageRootPath(context, fullPath);
				}
				Logger.logInfo("[ final ext path ]=>"+CdnPrefs.getStorageRootPath(context));
			}
		}

		Logger.logInfo("[ LMS_MANAGER_INIT ]");
		lmsManager = new LmsSender(systemManager, contentManager, context);

		// Always a new queue, so stopped downloads are queued again even if initialize already
		// did.
		downloader = new DownloadQueue(this);

		restoreDownloads();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Errors are only printed, so the app starts with whatever managers were created.
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		release();
	}
}
