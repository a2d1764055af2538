/*
 * Keeps a list of downloadable items and runs at most one FileDownloadTask at a time. Adding an
 * item first works out how much of a partly downloaded file already exists, then makes sure a
 * download record is in the database. startTask marks an item as current (state 1) and builds its
 * task. The owner of the task then reports back through markComplete or onError, which clear the
 * current slot so the next task can start. pause, cancel and forceCancel stop the task only when
 * it belongs to the current item. Items are matched by reference, not equality.
 */
package kr.co.soldera.soldera.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.download2.FileDownloadTask;

public class DownloadQueue extends ArrayList<ContentRights> {
	
	ContentDownloader 	manager = null;
	ContentDb			database= null;
	Context 			context;
	/**
	 * Current item, its task and the running flag are set together in startTask and cleared
	 * together in resetCurrent; while either is set, startTask refuses new work.
	 */
	private ContentRights currentItem = null;
	private FileDownloadTask currentTask = null;
	/**
	 * Read once at construction; getStoragePath does not use it and reads the preference again
	 * each time.
	 */
	String storagePath = "";
	boolean running = false;
	private AquaGlobal appGlobal = null;
	
	public DownloadQueue(Context c) {
		context = c;
		// The application object must be an AquaGlobal, or the cast throws ClassCastException.
		appGlobal = (AquaGlobal) c.getApplicationContext();
		manager = appGlobal.getSystemManager();
		database = appGlobal.getContentManager();
		storagePath = CdnPrefs.getStorageRootPath(c);
	}
	
	private void insertDownloadRecord(ContentRights item)
	{
		try{
			// A record is inserted only when none exists for the same name and customer id, so
			// adding a queued item twice creates no duplicate row.
			ArrayList<HashMap<String, Object>> downloadCheck = database.findDownloadFilePaths(item.getName(), item.getCustomerId());
			if(downloadCheck == null || downloadCheck.size() == 0)
			{
				// 해당 콘텐츠 DB insert
				Logger.logInfo("addDownloadList nCount=>Zero");
				Logger.logDebug("COUNT DOWNLOAD_NAME : " + item.toString());
				Logger.logDebug("COUNT DOWNLOAD  Resolution: " + item.getResolution());
				Logger.logDebug("COUNT DOWNLOAD  overWrite: " + item.isOverwrite());
				Logger.logDebug("COUNT DOWNLOAD  Play Time: " + item.getPlayTime());
				database.insertDownload(item.getName(), item.getUserId(), item.getCustomerId(), item.getDownloadListUrl(), item.getDescription(), item.getCoverUrl(), item.toString(), item.getResolution(), item.isOverwrite(), item.isUpdateRight(), item.getPlayTime());
			} else 
			{
				Logger.logInfo("addDownloadList nCount=>" + downloadCheck.size());
			}
		}catch(Exception e)
		{
			Logger.logErrorWithThrowable("DB_ERROR", e);
		}
	}
	
	private void resetCurrent() {
		currentTask = null;
		currentItem = null;
		running = false;
	}
	
	private void discardItem(ContentRights item) {
		if (item == null)
			return;
		deleteRecord(item);
	}
	
	/**
	 * Items in state 2 (set by markComplete) keep their database row and content file; any other
	 * state has both deleted. In every case the item leaves the list. A failure is logged, and the
	 * item may then stay listed.
	 */
	private void removeItem(ContentRights item) {
		try {
			if (item.getState()!= 2) {
				database.deleteDownload(item.toString());
				manager.deleteContentFile(context, item.toString());
			}
			remove(item);
		} catch (Exception e) {
			Logger.logErrorWithThrowable("DB ERROR", e);
		}
	}
	
	private void deleteRecord(ContentRights item) {
		try {
			// Deletes only when a row exists for this item's path string; any exception is logged
			// and swallowed.
			int nCount = database.countDownloadsByPath(item.toString());
			if(nCount > 0){			
				database.deleteDownload(item.toString());
			}
		} catch (Exception e) {
			Logger.logErrorWithThrowable("ERROR : ", e);
		}
	}
	
	private void checkFileSize(ContentRights item)
	{
		// The CDN prefix is set before the path lookups below, which all use item.toString().
		item.setCdnPrefix(manager.getLibraryInfo());
		try{
			// Download File Size
			if(manager.isFilePresent(item.toString()))
			{
				if (item.isOverwrite()) {
					Logger.logInfo("OverWrite TRUE / Download File Size Setting Skip");
				} else {
					Logger.logInfo("File Exist Current Download File Size Setting/ OverWrite False");
					// 둘다 바이트 단위
					long fileSize = manager.getFileSize(item.toString());  // 파일 사이즈
					ArrayList<HashMap<String, Object>> downloadCheck = database.findTotalSize(item.toString());
					long totalSize = 0;
					// With no row found, totalSize stays 0 and the division below throws
					// ArithmeticException. The catch turns that into a retry count of 0. A blank
					// stored size instead returns early and leaves the item unchanged.
					if(downloadCheck != null && downloadCheck.size() > 0)
					{
						String strTotalSize = (String)downloadCheck.get(0).get("totalSize");
						if(null == strTotalSize || "".equals(strTotalSize))
							return;
						else
							totalSize = Long.parseLong(strTotalSize);
					}
					
					// temp 다운로드 되어있는 사이즈를 퍼센트로 구한다.
					int nPercent = (int)(fileSize * 100 / totalSize);
					// The retry count carries the percent already on disk: 52428800 of 209715200
					// bytes gives 52428800*100/209715200 = 25.
					item.setRetryCount(nPercent);
					// 프로그레스 바의 값과 메가단위등을 다운로드 받은 것을 기준으로 세팅한다.
					int nLimitSize = (int)(totalSize / (1024 * 1024)); // MB
					int nFileSize = (int)(fileSize / (1024 * 1024)); // MB
					// Both values are whole MiB, truncated: for the sizes above, the ratio gets 50
					// (bytes on disk) and the progress gets 200 (total size).
					item.setRatio(nFileSize);
					item.setProgress(nLimitSize);
				}
			}
		}catch (Exception e){
			Logger.logErrorWithThrowable("FileTotalSize", e);
			item.setRetryCount(0);
		}
	}
	
	/**
	 * Size check and record insert happen before the item is appended, so the database row exists
	 * even if the caller never starts it.
	 */
	@Override
	public boolean add(ContentRights item) {
		checkFileSize(item);
		insertDownloadRecord(item);
		Logger.logDownloadInfo(item);
		return super.add(item);
	}

	/**
	 * Stops the task if it is this item's, then removes the item; setDownloaded(true) is applied
	 * before removal whatever the item's state.
	 */
	public void cancel(ContentRights item) {
		if (item == null)
			return;
		Logger.logInfo("QueueBase cancel call !!!! item=>" +  item.getName());
		if (currentTask != null && currentTask.getItem() == item)
			pause(item, false);
		item.setDownloaded(true);
		removeItem(item);
	}
	
	/**
	 * Ignored unless the item is the current one. The record is deleted before state 2 is set, and
	 * the slot is freed for the next startTask.
	 */
	public void markComplete(ContentRights item) {
		if (item == null) 
			return;
		if (currentItem != item)
			return;
		discardItem(item);
		resetCurrent();
		item.setState(2);
	}
	
	/**
	 * Always frees the current slot; the download record is deleted only when isErrorPrinted is
	 * true, otherwise it stays for a later retry.
	 */
	public void onError(ContentRights item, boolean isErrorPrinted) {
		if (item == null) 
			return;
		if (currentItem != item)
			return;
		resetCurrent();
		if (isErrorPrinted) {
			Logger.logInfo("QueueBase error call !!!! item=>" +  item.getName());
			deleteRecord(item);
		}
	}
	
	/**
	 * Stops the running task like cancel does, but leaves the item in the list and its record and
	 * file untouched.
	 */
	public void forceCancel(ContentRights item) {
		if (item == null)
			return;
		Logger.logInfo("QueueBase forceCancle call !!!! item=>" +  item.getName());
		if (currentTask != null && currentTask.getItem() == item)
			pause(item, false);
	}
	
	public ContentRights getCurrent() {
		return currentItem;
	}
	
	public String getStoragePath() {
		return CdnPrefs.getStorageRootPath(context);
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void pause(ContentRights item, boolean isByUser) {
		if (item == null)
			return;
		Logger.logInfo("Queue pause  call !!!! item=>" +  item.getName());
		// Does nothing unless the item is current and has a task; after cancel(true) the slot is
		// cleared and setAllowed records whether the user asked for the pause.
		if (currentItem == item && currentTask != null) {
			currentTask.cancel(true);
			resetCurrent();
			item.setAllowed(isByUser);
		}
	}
	
	/**
	 * Returns null when a task exists or running is set, so callers must check the result. The
	 * item is not removed from the list here.
	 */
	public FileDownloadTask startTask(ContentRights item) {
		Logger.logInfo("START >>> |" + item.getName());
		if (currentTask != null) 
			return null;
		if (running) 
			return null;
		currentItem = item;
		
		// The stream URL is cleared before the task is built from this item.
		item.setStreamUrl("");
		
		running = true;
		currentItem.setState(1);
		currentTask = new FileDownloadTask(context, item, database, manager);
		return currentTask;
	}
}
