/*
 * Downloads one content item on an AsyncTask: the background thread writes the body from the
 * item's download URL to the local path given by item.toString(), and the UI-thread callbacks turn
 * the last reported progress into a final state and a listener call. downloadWithSession resumes
 * from the bytes already on disk using a session from the ContentDownloader. When no session can
 * be created, it falls back to downloadWithoutSession, which rewrites the whole file. Progress
 * flows through publishProgress into the progress field, where -100 marks failure. handleResult
 * reads that field once the task ends or is cancelled, and a complete file is then length-checked.
 */
package kr.co.soldera.soldera.download2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.player.DrmSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.adapter.DownloadAdapter;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.Logger;

/**
 * The single parameter is the adapter, which is also registered as the listener. The result is the
 * same ContentRights given to the constructor, returned from every exit of doInBackground.
 */
public class FileDownloadTask extends AsyncTask<DownloadAdapter, Integer, ContentRights> {

    /**
     * Called only from handleResult, which runs on the UI thread from onPostExecute or
     * onCancelled; a null listener just skips the callback.
     */
    private DownloadListener2 listener;

    private Context context;
    private ContentRights item;
    /**
     * Last value seen by onProgressUpdate: a percent from 0 to 100 while running, or -100 after
     * any failure. handleResult treats 100 as complete, any negative value as an error and
     * anything else as an interrupted download.
     */
    private int progress = 0;
    private float progressScale = 0;
    private float progressRatio = 0;
    /**
     * Read timeout in milliseconds, applied to each connection after the session headers are
     * added.
     */
    private int readTimeout = 10000;
    /**
     * Passed as the result code to both listener callbacks; nothing in this class assigns it, so
     * each call receives 0.
     */
    private int status = 0;
    private int pendingCount = 0;
    private int retryCount = 0;
    private ContentDb fileHelper;
    private ContentDownloader manager;
    /**
     * Built once from the session and the resumed size, then kept when a redirect re-enters
     * downloadWithSession instead of being rebuilt. It is cleared after a stream exception and in
     * onPostExecute, so a later build starts from the current file size.
     */
    private String rangeHeader = null;

    private String cacheDirName = "/.CDN/";

    /**
     * Task-local cancel flag, checked alongside isCancelled(). It is set in onCancelled and reset
     * in onPreExecute, and once set, onProgressUpdate drops further updates.
     */
    private boolean cancelled = false;
    /**
     * Set true on every exit from doInBackground and cleared in onPreExecute, so other code can
     * poll whether the background work has ended.
     */
    public boolean finished = false;

    /**
     * item stays the download target for the life of the task. fileHelper stores the total size
     * and Last-Modified per local path, and manager performs the session, range, folder and file
     * operations.
     */
    public FileDownloadTask(Context context, ContentRights item, ContentDb fileHelper, ContentDownloader manager) {
        this.context = context;
        this.item = item;
        this.fileHelper = fileHelper;
        this.manager = manager;
    }

    /**
     * Maps the final progress value to an item state and a listener call, and returns true only on
     * completion. With isTaskCancel true, the state is first set to 0 unless progress is -100.
     * After that, any negative progress deletes the partial file and calls onError, exactly 100
     * sets state 2 and calls onComplete, and any other value, such as 40 after a stop at 40
     * percent, sets state 0, deletes the file and calls onError.
     */
    private boolean handleResult(boolean isTaskCancel) {

        if(progress == -100){
            Logger.logError("####### [ ERROR ] #######");
            this.item.setState(-1);
        } else if (isTaskCancel) {

            this.item.setState(0);
        } else {

            Logger.logNetDebug(this.item.getName() + " [COMPLETE]");
        }

        if ( this.progress < 0) {

            Logger.logError("####### [ ERROR ] #######");

            // Deletion failures are only logged, so the listener is still told of the error.
            try {

                this.deleteDownloadFile();
            }catch(Exception ex){
                Logger.logNetErrorWithThrowable("onCancelled [ ERROR ]", ex);
            }
            if (listener != null)
                listener.onError(status, item);
            return false;

        }
        else if (this.progress == 100)
        {
            Logger.logError("####### [ COMPLETE ] #######");
            this.item.setState(2);

            if (listener != null) {

                listener.onComplete(status, item);
            }
            return true;
        }
        else
        {
            Logger.logError("####### [ ERROR_ETC ] #######");

            this.item.setState(0);
            try {
                this.deleteDownloadFile();
            }catch(Exception ex){
                Logger.logNetErrorWithThrowable("onCancelled [ ERROR ]", ex);
            }

            if (listener != null) {
                listener.onError(status, item);
            }
            return false;
        }
    }

    /**
     * Runs after handleResult has reported completion. When the file's length equals the item's
     * total bytes, the session is saved if the download list is present and enabled, or only its
     * raw status is checked otherwise, and true is returned. A save that throws stores the
     * exception message as the stream URL and returns false. A length mismatch deletes the file
     * and marks progress, retry count and state as failed.
     */
    private boolean checkCompletedFile(ContentRights localItem) {
        Logger.logNetDebug("COMPLETERIGHTFILECHECK");

        boolean isFileComplete = this.isFileComplete(localItem.toString(), localItem);
        if (isFileComplete) {

			if(localItem.getDownloadList() != null && localItem.getDownloadList().isEnabled()){

				try {

					// The flag passed to saveSession is true exactly when CdnPrefs reports the CDN
					// as disabled.
					if (CdnPrefs.isDisabled(context)){
						this.manager.saveSession(localItem.toString(),localItem.getDownloadList(),true);
					} else {
						this.manager.saveSession(localItem.toString(),localItem.getDownloadList(),false);
					}
					return isFileComplete;

				} catch (Exception e) {
					Logger.logNetErrorWithThrowable("completeRightFileCheck [ ERROR ]", e);

					localItem.setStreamUrl(e.getMessage());
				}

			}else {
				this.manager.checkSessionStatusRaw(localItem.getDownloadListUrl(),localItem.getDownloadList());
				return isFileComplete;
			}

        }else {

			long totalSize = localItem.getTotalBytes();
			Logger.logNetError("FILE LENGTH : FILE [ " + new File(localItem.toString()).length() + " ], TOTAL ["
					+ totalSize + "]");
			try {

				// The incomplete file is removed and progress and retry count both become -100
				// with state -1, so the item shows the download_fail message.
				this.manager.deleteContentFile(this.context,localItem.toString());
				progress = -100;
				localItem.setRetryCount(-100);
				localItem.setStreamUrl(this.getResourceString(R.string.download_fail));
				localItem.setState(-1);

			} catch (Exception e) {
				Logger.logNetErrorWithThrowable("completeRightFileCheck [ ERROR ]", e);
			}
        }
        return false;
    }

    /**
     * Ensures the folder directory/customerId exists and the target file is created before either
     * download path opens it. Both callers report any failure as err_system and publish -100.
     */
    private void createDownloadPath() throws Exception {
        manager.makeFolders(context, item.getDirectory() + "/" + item.getCustomerId());
        manager.makeFile(context, item.toString());
    }

    /**
     * Resumes the download into sLocalUrl. session is null on the first call and is carried
     * through redirects and retries. Every exit returns false, either directly or through a
     * recursive call, so the outcome is conveyed only by the published progress and the item's
     * state and message.
     */
    private boolean downloadWithSession(ContentRights item, String sLocalUrl, DrmSession session) throws IOException {
        Logger.logNetDebug("FILE_PATH : [ " + sLocalUrl + " ]");
        Logger.logNetDebug("FILE_SET " + item.getName());

        if (checkNetworkError())
            return false;

        // Storage failure gives state -2 with resumable set. Unlike the network check above, it
        // also publishes -100, so handleResult takes the error branch.
        if (checkStorageError(item.toString())) {

            item.setState(-2);
            Logger.logNetDebug("SDCARD check fail");

            item.setResumable(true);
            publishProgress(-100);
            return false;
        }

        try{

            createDownloadPath();

        }catch(Exception e){

            e.printStackTrace();
            this.manager.setResourceError(item, R.string.err_system);
            publishProgress(-100);
            return false;
        }

        File tempFile = new File(sLocalUrl);

        // resumeDownload returns a map whose "return" entry is a Long and whose "session" entry is
        // a DrmSession or null. The cast below unboxes "return" directly, so that entry must be
        // present.
        HashMap<String, Object> resumeDownload = manager.resumeDownload(item, session, tempFile);

        // wsize is a status code when it is 1 to 3. Any other value is the number of bytes already
        // on disk, which becomes both the resume offset and the starting download count.
        long wsize = (Long) resumeDownload.get("return");

        // A non-null session means this call is a redirect or retry re-entry, so the session in
        // the returned map is not used.
        if (session != null) {

            Logger.logNetDebug("302 process");
        }

        else {

            // Without a session there is no range to resume from, so the plain path fetches the
            // whole file again.
            if ((DrmSession) resumeDownload.get("session") == null) {
                Logger.logNetDebug("Session Create fail : [ " + sLocalUrl + " ]");
                return this.downloadWithoutSession(item, sLocalUrl, false);
            }

            session = (DrmSession) resumeDownload.get("session");
        }

        // Status codes: 1 fails the download, and 2 publishes 100, so handleResult treats the file
        // as already complete. 3 re-enters this method with the session just obtained.
        if (wsize < 4) {

            if (wsize == 1) {

                publishProgress(-100);
                return false;

            } else if (wsize == 2) {

                publishProgress(100);
                return false;
            } else if (wsize == 3)
                return this.downloadWithSession(item, sLocalUrl, session);
        }

        if (rangeHeader == null) {

            rangeHeader = manager.buildRangeHeader(session, wsize);
        }

        URL url = new URL(item.getDownloadListUrl());

        // Redirects are turned off both process-wide through the static setter and on this
        // connection. A 302 therefore reaches the code below and is followed by hand, keeping the
        // session headers.
        HttpURLConnection.setFollowRedirects(false);
        Logger.logNetDebug("getFollowRedirects : [" + HttpURLConnection.getFollowRedirects() + "]");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        Logger.logNetDebug("getInstanceFollowRedirects : [" + connection.getInstanceFollowRedirects() + "]");

        connection.setInstanceFollowRedirects(false);
        // The connection must be made within 60 seconds. The read timeout of 0 set here is
        // replaced by readTimeout, 10 seconds, before the request is sent by getResponseCode.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(0);
        connection.setUseCaches(false);

        manager.addSessionHeaders(connection, session, rangeHeader);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod("GET");
        int responseCode = connection.getResponseCode();
        Logger.logNetDebug("RESPONSE_CODE : [" + responseCode + "]");
        // Any 4xx or 5xx status ends the attempt with the server_fail text followed by the code,
        // for example "[404]".
        if (responseCode >= 400) {
            String message = this.getResourceString(R.string.server_fail) + "[" + responseCode + "]";
            manager.setErrorMessage(item, message);
            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        if (responseCode == 302) {

            // A negative code from the redirect handler fails the download. Otherwise the method
            // starts over, calling resumeDownload again and reusing the existing session and range
            // header.
            int resCode = manager.handleRedirectWithSession(connection, item, session);

            connection.disconnect();

            if (resCode < 0) {

                publishProgress(-100);
                return false;
            }

            return this.downloadWithSession(item, sLocalUrl, session);
        }

        // The manager checks the response's range against the session and the resumed size, and a
        // mismatch fails before anything is written.
        if (!manager.validateResponseRange(connection, item, session, wsize)) {

            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        try {

            // The total recorded for this path is the session's end byte, which is also the
            // percent divisor in the read loop.
            this.fileHelper.updateTotalSize( manager.getEndByte(session), sLocalUrl);
        } catch (Exception e) {

            Logger.logNetErrorWithThrowable("downLoadFileSize", e);

            this.manager.setResourceError(item, R.string.err_system);
            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        // getLastModified gives milliseconds since the epoch, or 0 when the header is missing.
        // Concatenation makes the string non-null, so "0" means no header and the null check never
        // fires.
        String strLastModified = connection.getLastModified() + "";
        if (strLastModified != null) strLastModified = strLastModified.trim();
        Logger.logDebug("Last-Modified : [" + strLastModified + "]");

        try {

            // The first stored row holds the Last-Modified seen when this file was first fetched.
            // With none stored, the current value is saved unless it is "0". With one stored, any
            // difference, including "0" against a stored non-zero value, stops with
            // content_modify, so bytes from a changed file are not appended to the old partial
            // file.
            ArrayList<HashMap<String, Object>> selectResult = this.fileHelper.findModified(sLocalUrl);
            String strLastRes = null;
            if (selectResult != null && !selectResult.isEmpty())
                strLastRes = (String) selectResult.get(0).get("modified");
            if (strLastRes == null || "".equals(strLastRes)) {
                if (!"0".equals(strLastModified))
                    this.fileHelper.updateModified(strLastModified, sLocalUrl);
            }
            else if (!strLastModified.equals(strLastRes)) {

                connection.disconnect();
                publishProgress(-100);
                item.setChecked(true);
                item.setStreamUrl(this.getResourceString(R.string.content_modify));
                return false;
            }
        } catch (Exception e) {

            Logger.logNetErrorWithThrowable("downLoadFileSize", e);

            this.manager.setResourceError(item, R.string.err_system);
            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        InputStream input = null;
        FileOutputStream saveFile = null;

        boolean isRun = true;

        input = connection.getInputStream();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(input);

        Logger.logNetDebug("W_SIZE: [ " + wsize + " ]");

        // Reads in 4048-byte chunks, each written and flushed before progress is published.
        byte[] buffer = new byte[4048];

        int readCount = 0;
        manager.setNextPosition(item, session);

        Logger.logNetDebug("#### DOWNLOAD START ####");

        long totalSize = manager.getEndByte(session);
        // counting continues from the already downloaded size
        long downCount = wsize;

        try {
            // Append mode puts new bytes after the wsize bytes already on disk, matching the
            // starting value of downCount.
            saveFile = new FileOutputStream(tempFile, true);

            while (isRun) {
                readCount = bufferedInputStream.read(buffer);
                // End of stream or cancellation stops the loop and the file is closed normally.
                // Whatever percent was last published then decides completion in handleResult.
                if (readCount == -1)
                {
                    Logger.logNetError(">>>> READ BUFFER ERROR");
                    isRun = false;
                }

                if (this.isCancelled() || cancelled) {

                    Logger.logNetDebug("[ doInBackground 2] cancle=>" + item.getName());
                    Logger.logNetError(">>>> CANCEL");
                    isRun = false;

                } else if (readCount != -1) {

                    // If the item has been put into state -1 while reading, the loop stops without
                    // writing this chunk.
                    if (item.getState() != -1) {

                        saveFile.write(buffer, 0, readCount);
                        saveFile.flush();

                        downCount += readCount;

                        // Example: resuming at wsize 1,000,000 of a 4,000,000-byte total, one full
                        // chunk gives 1,004,048 * 100 / 4,000,000 = 25. The multiply is done in
                        // long. A total of 0 throws ArithmeticException, which the catch below
                        // reports as server_fail.
                        int percent = (int) ((downCount * 100L) / totalSize);

                        publishProgress(percent);
                        // Sizes are sent in units of 102,400 bytes. onProgressUpdate divides them
                        // by 10, so 5,120,000 bytes becomes 50 here and 5.0 on the item.
                        int kb100 = 1024 * 100;
                        Integer[] progressInfo = new Integer[3];
                        progressInfo[0] = percent;
                        progressInfo[1] = (int) (downCount / kb100);
                        progressInfo[2] = (int) (totalSize / kb100);

                        // A count above total + 1 means the body is larger than expected, so the
                        // file is deleted and -100 is published. For example, with a total of
                        // 1,000,000, a count of 1,000,002 triggers this.
                        if (downCount > totalSize + 1) {
                            saveFile.close();
                            tempFile.delete();

                            publishProgress(-100);

                            item.setStreamUrl(this.getResourceString(R.string.download_fail));
                            isRun = false;
                        } else {
                            // The triple reaches onProgressUpdate right after the plain percent,
                            // so each chunk causes two updates carrying the same percent.
                            publishProgress(progressInfo);
                        }
                    }
                    else {

                        Logger.logNetError(">>>> DownLoadInfo.ERROR");
                        isRun = false;
                    }
                } else {

                    Logger.logNetError(">>>> readCount == -1");
                    isRun = false;
                }
            }

            saveFile.close();
            bufferedInputStream.close();
            connection.disconnect();

        } catch (Exception e) {

            // rangeHeader is cleared, so a later build starts from the new file size. This catch
            // publishes nothing, so handleResult still sees the last percent; any value below 100
            // leads to state 0, a deleted file and onError.
            Logger.logNetErrorWithThrowable("doInBackground : ", e);

            rangeHeader = null;
            Logger.logNetError("========= [ TimeOutProcess Out Error count ] ========");
            this.manager.setResourceError(item, R.string.server_fail);

            if (saveFile != null)
                saveFile.close();
            bufferedInputStream.close();
            connection.disconnect();
        }

        Logger.logNetDebug("#### DOWNLOAD END ####");

        return false;
    }

    /**
     * Same flow without a session. No range is requested, so the file is written again from the
     * start, and the total comes from the response's content length.
     */
    private boolean downloadWithoutSession(ContentRights item, String sLocalUrl, boolean redirect) throws IOException {
        Logger.logNetDebug("downLoadPure FILE_PATH : [ " + sLocalUrl + " ]");

        // Runs on every entry, including each re-entry after a 302.
        manager.resetItemState(item);

        if (checkNetworkError())
            return false;

        if (checkStorageError(item.toString())) {

            item.setState(-2);
            Logger.logNetDebug("SDCARD check fail");

            item.setResumable(true);
            publishProgress(-100);
            return false;
        }

        try{

            createDownloadPath();

        }catch(Exception e){

            e.printStackTrace();
            this.manager.setResourceError(item, R.string.err_system);
            publishProgress(-100);
            return false;
        }

        File tempFile = new File(sLocalUrl);

        long len = tempFile.length();

        if (rangeHeader == null) {

            String r = len + "-";
        }

        URL url = new URL(item.getDownloadListUrl());
        // No session headers or range are sent here. Redirects are again off, so a 302 is handled
        // below.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(0);
        connection.setUseCaches(false);

        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod("GET");
        int responseCode = connection.getResponseCode();
        Logger.logNetDebug("RESPONSE_CODE : [" + responseCode + "]");
        if (responseCode >= 400) {
            String message = this.getResourceString(R.string.server_fail) + "[" + responseCode + "]";
            manager.setErrorMessage(item, message);
            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        if (responseCode == 302) {

            // A negative result fails the download. Otherwise the method starts over with redirect
            // true, repeating the network, storage and path checks.
            int r = manager.handleRedirect(connection, item);

            connection.disconnect();

            if (r < 0) {

                publishProgress(-100);
                return false;
            }

            return this.downloadWithoutSession(item, sLocalUrl, true);
        }

        try {
            // The total comes from the response's content length rather than from a session end
            // byte.
            this.fileHelper.updateTotalSize( manager.getContentLength(connection), sLocalUrl);
        } catch (Exception e) {

            Logger.logNetErrorWithThrowable("downLoadFileSize", e);

            this.manager.setResourceError(item, R.string.err_system);
            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        String strLastModified = connection.getLastModified() + "";
        if (strLastModified != null) strLastModified = strLastModified.trim();
        Logger.logDebug("Last-Modified : [" + strLastModified + "]");

        try {

            // getDate is the response's Date header in milliseconds, or 0 when it is absent, which
            // puts the difference far above the limit and stops with app_time_error. Example: a
            // device 20 minutes ahead gives 1,200,000 ms, above the 900,000 ms limit.
            long lastDate = connection.getDate();
            // device clock more than 15 minutes ahead of the server
            if (System.currentTimeMillis() - lastDate > 15 * 60 * 1000)
            {
                int strRet = R.string.app_time_error;

                connection.disconnect();
                publishProgress(-100);
                item.setChecked(true);
                item.setStreamUrl(this.getResourceString(strRet));
                return false;
            } else {
                // Same Last-Modified rule as the session path, applied only after the clock test
                // passes.
                ArrayList<HashMap<String, Object>> selectResult = this.fileHelper.findModified(sLocalUrl);
                String strLastRes = null;
                if (selectResult != null && !selectResult.isEmpty())
                    strLastRes = (String) selectResult.get(0).get("modified");
                if (strLastRes == null || "".equals(strLastRes)) {
                    if (!"0".equals(strLastModified))
                        this.fileHelper.updateModified( strLastModified, sLocalUrl);
                }
                else if (!strLastModified.equals(strLastRes)) {

                    connection.disconnect();
                    publishProgress(-100);
                    item.setChecked(true);
                    item.setStreamUrl(this.getResourceString(R.string.content_modify));
                    return false;
                }
            }
        } catch (Exception e) {

            Logger.logNetErrorWithThrowable("downLoadFileSize", e);

            this.manager.setResourceError(item, R.string.err_system);
            connection.disconnect();
            publishProgress(-100);
            return false;
        }

        // Read again from the connection and used as the percent divisor, so a length of 0 ends in
        // the catch through ArithmeticException.
        long totalSize = manager.getContentLength(connection);
        InputStream input = null;
        FileOutputStream saveFile = null;

        // counting starts at zero because the whole body is written again
        long downCount = 0;
        boolean isRun = true;

        input = connection.getInputStream();

        BufferedInputStream bufferedInputStream = new BufferedInputStream(input);

        Logger.logNetDebug("W_SIZE: [ " + len + " ]");

        // Each 102,400-byte chunk is exactly one progress size unit.
        byte[] buffer = new byte[102400];

        int readCount = 0;
        manager.setPosition(item, totalSize);

        Logger.logNetDebug("#### DOWNLOAD START ####");

        try {
            // The file is written from its start, which matches the start value of
            // downCount.
            saveFile = new FileOutputStream(tempFile, false);

            while (isRun) {
                readCount = bufferedInputStream.read(buffer);
                if (readCount == -1)
                {
                    Logger.logNetError(">>>> READ BUFFER ERROR");
                    isRun = false;
                }

                if (this.isCancelled() || cancelled) {

                    Logger.logNetDebug("[ doInBackground 2] cancle=>" + item.getName());
                    Logger.logNetError(">>>> CANCEL");
                    isRun = false;

                } else if (readCount != -1) {
                    if (item.getState() != -1) {
                        saveFile.write(buffer, 0, readCount);
                        saveFile.flush();
                        downCount += readCount;
                        int percent = (int) ((downCount * 100L) / totalSize);
                        publishProgress(percent);

                        int kb100 = 1024 * 100;
                        Integer[] progressInfo = new Integer[3];
                        progressInfo[0] = percent;
                        progressInfo[1] = (int) (downCount / kb100);
                        progressInfo[2] = (int) (totalSize / kb100);

                        // Same size guard as the session path, measured against the content
                        // length.
                        if (downCount > totalSize + 1) {
                            saveFile.close();
                            tempFile.delete();
                            publishProgress(-100);

                            item.setStreamUrl(this.getResourceString(R.string.download_fail));
                            isRun = false;
                        } else {
                            publishProgress(progressInfo);
                        }
                    }
                    else {

                        Logger.logNetError(">>>> DownLoadInfo.ERROR");
                        isRun = false;
                    }
                } else {

                    Logger.logNetError(">>>> readCount == -1");
                    isRun = false;
                }
            }

            saveFile.close();
            bufferedInputStream.close();
            connection.disconnect();

        } catch (Exception e) {

            // As in the session path, this catch publishes nothing, and the last published percent
            // decides the outcome.
            Logger.logNetErrorWithThrowable("doInBackground : ", e);

            rangeHeader = null;
            Logger.logNetError("========= [ TimeOutProcess Out Error count ] ========");
            this.manager.setResourceError(item, R.string.server_fail);

            if (saveFile != null)
                saveFile.close();
            bufferedInputStream.close();
            connection.disconnect();
        }

        Logger.logNetDebug("#### DOWNLOAD END ####");

        return false;
    }

    /**
     * Returns an empty string when no context was given, so messages become blank text instead of
     * throwing.
     */
    public String getResourceString(int value) {

        if (context != null)
            return context.getResources().getString(value);
        return "";
    }

    /**
     * Asks the manager for the session status, which is only logged. It then removes the local
     * file only when the item reports itself downloaded. A null item only logs, and a null manager
     * does nothing.
     */
    public void deleteDownloadFile() throws Exception {

        if (this.item != null) {

            if (manager != null) {

                int value = manager.checkSessionStatus(this.item.toString(), this.item.getDownloadList());
                Logger.logNetDebug("[ DELETE SESSION RESULT (" + value + ")]");

                if (this.item.isDownloaded()) {

                    try {

                        Logger.logNetDebug("[ 사용자가 삭제하였습니다 ]");
                        this.manager.deleteContentFile(context, this.item.toString());

                    } catch (Exception e) {

                        Logger.logErrorWithThrowable("deleteFileControl: ", e);
                    }
                }
            }
        } else {

            Logger.logNetDebug("[ 다운로드 파일 정보가 없습니다 ]");
        }
    }

    @Override
    protected ContentRights doInBackground(DownloadAdapter... mDownLoadAdapter) {

        // execute must be given at least one adapter. Only the first is used, and it becomes the
        // listener for the final callback.
        DownloadAdapter adapter = mDownLoadAdapter[0];

        this.setListener(adapter);

        // State 1 marks the item as downloading until handleResult or a failure replaces it.
        this.item.setState(1);

        // checkNetworkError also cancels the task on API 14 and later. onCancelled, not
        // onPostExecute, then handles the result.
        if (checkNetworkError()) {

            this.item.setState(-1);
            this.finished = true;
            return item;
        }

        if (cancelled) {
            this.finished = true;
            return item;
        }

        boolean result = false;
        boolean isCancel = false;

        try {
            // Both download methods return false on every exit, so this body runs once per task.
            do {
                if (this.isCancelled() || cancelled) {

                    Logger.logNetDebug("[ doInBackground 1] cancle=>" + item.getName());
                    Logger.logNetDebug("CANCEL");
                    isCancel = true;
                    break;
                } else {

                    result = downloadWithSession(item, this.item.toString(), null);
                }
            } while (result);

            if (!isCancel)
                Logger.logNetDebug("BREAK");

        } catch (IOException e) {

            // IOExceptions escaping the download methods, such as from opening the URL or closing
            // streams, are split into storage failures (state -2) and server failures. Both
            // publish -100 and mark the item resumable.
            if (checkStorageError(item.toString())) {

                this.item.setState(-2);
                Logger.logNetDebug("SDCARD check fail");

                this.item.setResumable(true);
                publishProgress(-100);

            } else {

                Logger.logNetErrorWithThrowable("Root Exception doInBackground : ", e);

                this.item.setPaused(false);
                publishProgress(-100);
                this.item.setResumable(true);
                this.item.setStreamUrl(this.getResourceString(R.string.server_fail));
            }

            e.printStackTrace();
        }
        Logger.logNetDebug("doInBackground return2 Async Task calcle true ignore==>!!" + this.item.getName());

        this.finished = true;
        return item;
    }

    public ContentRights getItem() {
        return this.item;
    }

    /**
     * When the manager disallows networking, this unpauses the item, sets the connet_network
     * message, cancels the task on API 14 and later, and returns true. Callers then return without
     * publishing progress.
     */
    public boolean checkNetworkError() {

        if (this.manager.isNetworkAllowed(context) == false) {

            this.item.setPaused(false);
            this.item.setStreamUrl(this.getResourceString(R.string.connet_network));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                this.cancel(true);

            return true;
        }

        return false;
    }

    /**
     * A missing file has length 0, so it counts as complete only when the total is also 0.
     */
    public boolean isFileComplete(String path, ContentRights item) {

        long totalSize = item.getTotalBytes();
        File file = new File(path);
        Logger.logNetDebug("FILE LENGTH : FILE [ " + file.length() + " ], TOTAL [" + totalSize + "]");

        if (file.length() == totalSize) {
            return true;
        }
        return false;
    }

    /**
     * isSdCardEnabled returns 0 when storage is usable. -1 and -2 set a system or read-only
     * message, and any other non-zero code still fails and cancels but leaves the message
     * unchanged.
     */
    public boolean checkStorageError(String localUrl) {

        int checkResult = this.manager.isSdCardEnabled(localUrl);

        if (checkResult != 0) {

            if (checkResult == -1) {

                this.item.setPaused(false);
                this.item.setStreamUrl(this.getResourceString(R.string.err_system_sd));
            } else if (checkResult == -2) {

                this.item.setPaused(false);
                this.item.setStreamUrl(this.getResourceString(R.string.err_sd_read_only));
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                this.cancel(true);
            return true;
        }

        return false;
    }


    @Override
    protected void onPostExecute(ContentRights result) {

        super.onPostExecute(result);

        Logger.logNetDebug("[ onPostExecute ]=>" + this.item.getName());

        rangeHeader = null;

        if (result == null) {
            Logger.logNetDebug("[ onPostExecute return 1]=>" + this.item.getName());
            return;
        }

        Logger.logNetDebug("[ PROCESS FINISH ]");
        // State 2 is set first, but handleResult may replace it with 0 or -1 depending on
        // progress.
        result.setState(2);

        // Only a download that handleResult reports complete is length-checked, and a mismatch
        // there deletes the file and sets state -1.
        if (handleResult(false)) {
            if (!this.checkCompletedFile(result)) {
                Logger.logNetError("FILE_DELETE");
            } else {
                Logger.logNetDebug("DOWNLOAD FINISH");

                try {
                    // Every "mp4" in the local path is replaced with "smi", so /x/7/film.mp4
                    // becomes /x/7/film.smi. The thumbnail URL is used as the subtitle source, and
                    // a failure is only logged.
                    if (result.getThumbnailUrl()!=null && result.getThumbnailUrl().length() > 0) {
                        String savePath = result.toString();
                        savePath = savePath.replace("mp4","smi");
                        Logger.logPlayDebug("download subtitle path : " + savePath);
                        manager.downloadFile(savePath, result.getThumbnailUrl());
                    }
                }catch(Exception e) {
                    Logger.logErrorWithThrowable("subtitle DownLoad Fail", e);
                }
            }
        }

        Logger.logNetDebug("[ onPostExecute return 2]=>" + this.item.getName());
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        super.onProgressUpdate(progress);

        if (cancelled) {
            Logger.logNetDebug("Async Task onProgressUpdate calcle true ignore!!");
            return;
        }
        // The first value is either a percent or -100; dividing by 1.0F and casting back leaves it
        // unchanged.
        this.progress = (int) (progress[0] / 1.0F);

        if (this.item != null) {

            // The item's retry count is set to the current percent, or to -100 after a failure.
            this.item.setRetryCount(this.progress);

            // Triples carry done and total sizes in 102,400-byte units, and dividing by 10 gives
            // units of 1,024,000 bytes. setRatio receives the downloaded amount and setProgress
            // receives the total.
            if (progress.length > 1) {

                this.item.setRatio(progress[1] / 10f);
                this.item.setProgress(progress[2] / 10f);
            }
        }
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    /**
     * Receives the outcome from handleResult on the UI thread, with the status field as result and
     * the task's ContentRights as item.
     */
    public interface DownloadListener2 {
        void onComplete(int result, ContentRights item);

        void onError(int result, ContentRights item);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Logger.logNetDebug("[ " + "PROCESS CANCELED" + " ]");
        Logger.logNetDebug("[ onCancelled ]=>" + this.item.getName());

        // AsyncTask calls this instead of onPostExecute after cancel. The flag is set before
        // handleResult, so later progress updates are ignored.
        cancelled = true;
        Logger.logNetDebug("Async Task calcle flag true set!!=>" + item.getName());
        // A cancel at 40 percent ends in state 0, a deleted file and onError. A cancel after 100
        // was published still sets state 2 and calls onComplete.
        handleResult(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Resets both flags on the UI thread before doInBackground starts. If this throws,
        // progress and retry count become -100 with err_system, and the task is cancelled, so
        // onCancelled reports an error.
        try {

            Logger.logNetDebug("Async Task flag false set!!=>" + item.getName());
            cancelled = false;

            this.finished = false;

        } catch (Exception e) {

            Logger.logNetErrorWithThrowable("onPreExecute " + item.getName(), e);

            this.progress = -100;
            this.item.setRetryCount(this.progress);
            this.item.setStreamUrl(this.getResourceString(R.string.err_system));

            cancel(true);
        }
    }
}
