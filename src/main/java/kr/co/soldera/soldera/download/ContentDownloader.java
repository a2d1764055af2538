/*
 * Wraps a DRM download library held in cdnDrm and adds the file, storage, network and HTTP helpers
 * needed to download content for offline playback. The constructor sets basePath to the app's
 * first external files directory. initialize must run next: it appends a subfolder, creates it,
 * prepares the database file and starts the library with the device id. Content paths handed to
 * the library first go through toRelativePath, which yields a basePath-relative or "/EXTERNAL<i>"
 * form. resumeDownload picks the session and resume offset; buildRangeHeader, addSessionHeaders,
 * validateResponseRange and the redirect handlers support the HTTP transfer. Failures are recorded
 * on the ContentRights item as an error flag with the message kept in its stream url field.
 */
package kr.co.soldera.soldera.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.ixlefen.movieplayer.CDNDRM;
import com.ixlefen.movieplayer.DownloadErrorMessages;

import app.player.DownloadContext;
import app.player.DrmSession;
import app.player.LmsSettings;
import app.player.PlayContent;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.Logger;

/**
 * Handles non-DRM and DRM content downloads, storage management, and offline playback preparation.
 */
public class ContentDownloader {
    /**
     * Context kept from construction; used for resources, preferences, the application package
     * name and library calls, even where a method receives its own context argument.
     */
    private Context context;
    private ConnectivityManager connectivityManager;
    /**
     * Library instance created once in the constructor and shared by every delegating method;
     * release() frees it.
     */
    private CDNDRM cdnDrm;
    /**
     * Starts empty, becomes the first external files directory, and initialize appends a subfolder
     * to it. toRelativePath strips it from paths, and prepareDatabase clears the files under it.
     */
    private String basePath;
    /**
     * Prefix that getCddrPath puts in front of a relative content path.
     */
    private String cddrRootFolder = "/cddr_dnp";
    public String deviceIdFailMessage = "get device id fail";
    /**
     * A download error message starting with this tag is shown as its own text with the tag
     * removed; any other message gets a generic dialog.
     */
    protected String errorTagPrefix = "<so>CDN</so>";

    /**
     * getExternalFilesDirs can return null entries for volumes that are not mounted. Only the
     * first entry is used, and basePath stays "" when it is missing.
     */
    public ContentDownloader(Context context) {
        this.basePath = "";
        this.context = context;
        File extPath[] = ContextCompat.getExternalFilesDirs(context, null);
        if (extPath.length > 0 && extPath[0] != null) {
            String path = extPath[0].getAbsolutePath();
            Logger.logDebug("getExternalFilesDirs ==>" + path);
            basePath = path;
        }
        // The library object is built before connectivity setup so that every later call has it;
        // the constructor does not initialize the library, initialize does.
        cdnDrm = new CDNDRM(context);
        initConnectivity(context);
    }

    /**
     * Codes 0, 1 and 3 show the generic download notice with the code appended. Code 0 becomes "
     * XML " and code 3 becomes " \n [3]". Any other code, such as the 2 that createDownloadContext
     * passes, shows the tagged message or a generic notice. AquaActivity.getInstance() must return
     * a live activity.
     */
    private void showDownloadError(final int errorCode, final String message) {
        if(errorCode == 0
                || errorCode == 1
                || errorCode == 3) {
            String code = "";
            if(errorCode == 0) {
                code = " XML ";
            } else {
                // Appending the int to an empty string gives its decimal text, e.g. 1 gives "1".
                code += errorCode;
            }
            String eMessage = " \n [" + code +"]";

            AquaActivity.getInstance().showCustomDialog(R.string.notice_title, R.string.err_download_info, eMessage, null);
        } else {
            // A null message goes to the generic dialog rather than failing on startsWith.
            if(message != null && message.startsWith(errorTagPrefix)) {
                String eMessage = message.replaceAll(errorTagPrefix, "");
                AquaActivity.getInstance().showMessageDialog(R.string.notice_title, eMessage, null);
            } else {
                AquaActivity.getInstance().showCustomDialogById(R.string.notice_title, R.string.err_download_info, null);
            }
        }
    }

    /**
     * Gives the part of the path after the first occurrence of basePath. With basePath
     * ".../files/lib" and path ".../files/lib/a/b.mp4" the result is "/a/b.mp4". A path outside
     * basePath goes to toExternalPath, giving "/EXTERNAL<i>..." or "". A null argument is returned
     * unchanged. While basePath is still "", indexOf finds it at 0 and the whole path comes back.
     */
    private String toRelativePath(final String cdnContentPath) {
        String result = cdnContentPath;
        if (basePath != null && cdnContentPath != null) {
            Logger.logInfo("ROOT PATH==>" + basePath);
            Logger.logInfo("cdnContentPath=>" + cdnContentPath);
            if(cdnContentPath.indexOf(basePath)<0){
                return toExternalPath(cdnContentPath);
            }else{
                result = cdnContentPath.substring(cdnContentPath.indexOf(basePath) + basePath.length());
            }
        }
        return result;
    }

    /**
     * The manager can be null; hasNetworkConnection and isNetworkAllowed retry this lookup and
     * report no network if it is still null.
     */
    private void initConnectivity(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A null name or a missing file does nothing. The boolean from delete() is not checked, so a
     * failed delete is silent. Only a thrown exception becomes an Exception whose message is the
     * file name followed by the err_folder text.
     */
    public void deleteContentFile(Context context, String fileName) throws Exception {
        if (fileName == null) {
            return;
        }
        try {
            File cacheFile = new File(fileName);
            if (cacheFile.exists()) {
                Logger.logError("DELETE_FILE : [ " + fileName + "]");
                cacheFile.delete();
            }

        } catch (Exception e) {
            throw new Exception(fileName + context.getResources().getString(R.string.err_folder));
        }
    }

    /**
     * The path is made relative before the library records the finished download with its session.
     */
    public void saveSession(String contentPath, DrmSession session, boolean isEnabled) throws Exception {
        cdnDrm.endDownload(toRelativePath(contentPath), session, isEnabled);
    }

    /**
     * Used both for a new DRM download in resumeDownload and before following a redirect in
     * handleRedirectWithSession.
     */
    public DrmSession prepareSession(DrmSession session) throws Exception {
        return cdnDrm.resumeDownloadSession(session);
    }

    /**
     * The worker thread is joined, so the caller blocks until the transfer ends. The thread only
     * logs its errors. It creates the file before connecting, so the existence check shows that
     * the file was made, not that its body arrived.
     */
    public void downloadFile(String path, String subtitleURL) throws Exception {
        Thread downThread = new FileDownloadThread(path, subtitleURL);
        downThread.start();
        downThread.join();

        File subFile = new File(path);
        if (subFile.exists()) {
            Logger.logError("SMI download success");
        }
    }

    /**
     * Runs the fetch on a new thread and reports through the handler: what 0 with the decoded
     * Bitmap in obj, or what -1 with no obj on any exception. decodeStream returns null for data
     * it cannot decode, so a what 0 message can still carry null. The handler's Looper decides
     * which thread sees the result.
     */
    public void loadBitmapAsync(final String url, final Handler handler) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URLConnection conn = new URL(url).openConnection();
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    Bitmap readBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    Message msg = handler.obtainMessage();
                    msg.obj = readBitmap;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logger.logErrorWithThrowable("ImageException", e);

                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Delegates to the library's string encryption.
     */
    public String getKeyFor(String value) {
        return cdnDrm.encryptString(value);
    }

    /**
     * The path must be an existing directory, because File.list returns null otherwise and the
     * loop then throws NullPointerException. Files are deleted at every depth, but the directories
     * themselves are kept, since deleteRecursive only empties them.
     */
    public void clearDirectory(String path) {
        Logger.logDebug("FILE PATH : " + path);
        File dir = new File(path);
        String files[] = dir.list();
        for (String fileName : files) {
            String filePathName = dir.getAbsolutePath() + "/" + fileName;
            deleteRecursive(filePathName);
        }
    }

    /**
     * Free space on the primary external storage is available blocks times block size, e.g. 1000
     * blocks of 4096 bytes gives 4,096,000. blockSize is a long, so the product is computed in
     * long.
     */
    public long getSdCardFreeSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * Same product as getSdCardFreeSpace for any path. Returns 0 when StatFs fails, e.g. for a
     * path that does not exist, so 0 also means the size could not be read.
     */
    public long getAvailableMemory(final String extPath) {
        long availableSize = 0L;
        try {
            Logger.logInfo("getAvailableExternalMemorySize=extpath=>" + extPath);
            File fpath = new File(extPath);
            StatFs stat = new StatFs(fpath.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSize = (availableBlocks * blockSize);
            Logger.logInfo("getAvailableExternalMemorySize==>" + availableSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return availableSize;
    }

    /**
     * Asks the library whether a download for the relativized path can continue and returns its
     * session.
     */
    public DrmSession getSession(String contentPath) throws Exception {
        return cdnDrm.checkContinueDownload(toRelativePath(contentPath));
    }

    /**
     * Gives the inclusive last byte for a Range header. For an enabled session with content size
     * 1,000,000 it is 1,000,000 + 4110 - 1 = 1,004,109. A disabled session returns the plain
     * content size.
     */
    public long getEndByte(DrmSession session) {
        if (session.isEnabled()) {
            return session.getContentSize() + 4110L - 1;
        } else {
            return session.getContentSize();
        }
    }

    /**
     * Linear search returning the first entry whose customer id equals the argument, or null when
     * none matches. customerId must be non-null because equals is called on it.
     */
    public LmsSettings findContentInfo(String customerId) throws Exception {
        ArrayList<LmsSettings> cpInfoList = cdnDrm.getCpInfoList();
        LmsSettings item = null;
        Iterator<LmsSettings> it = cpInfoList.iterator();
        while (it.hasNext()) {
            item = it.next();
            if (customerId.equals(item.getCustomerId())) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<LmsSettings> getContentInfoList() throws Exception {
        return cdnDrm.getCpInfoList();
    }

    /**
     * Delegates to the library's decryption of the given value.
     */
    public String getContentField(String key) {
        return cdnDrm.decryptHttp(key);
    }

    /**
     * The device id is read with the stored context; the context argument is not read.
     */
    public String getDeviceId(Context context) throws Exception {
        return cdnDrm.getDeviceId(this.context);
    }

    /**
     * URL-encodes the device model, e.g. a space becomes '+'. The raw model is the fallback if
     * UTF-8 is reported unsupported.
     */
    public String getEncodedModel() {
        String ret = Build.MODEL;
        try {
            ret = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ret = Build.MODEL;
        }
        return ret;
    }

    /**
     * The content path is URL-encoded before the library call even though the local is named
     * decodePath. resumeDownload fills these parameters from the item's customer id, download list
     * url, cover url and description, in that order.
     */
    public DrmSession requestDownloadHeader(String customerId, String userId, String masterKey, String contentPath)
            throws Exception {

        String decodePath = "";
        decodePath = URLEncoder.encode(contentPath, "utf-8");
        Logger.logDebug("getDownloadContentHeader :" + decodePath);
        return cdnDrm.getDownloadHeader(customerId, userId, masterKey, decodePath);
    }

    /**
     * With "Content-Range: bytes 0-99/1000" the text after '/' gives 1000. Without that header
     * Content-Length is parsed. A missing Content-Length, or a "*" total, makes Long.parseLong
     * throw NumberFormatException.
     */
    public long getContentLength(HttpURLConnection connection) {
        String contentLength = connection.getHeaderField("Content-Range");
        long originalFileSize = 0L;
        if (contentLength != null) {
            String temp = contentLength.substring((contentLength.indexOf("/") + 1));
            originalFileSize = Long.parseLong(temp);
            Logger.logNetDebug("[range:" + temp + "]");
        } else {
            originalFileSize = Long.parseLong(connection.getHeaderField("Content-Length"));
            Logger.logNetDebug("[len:" + contentLength + "]");
        }
        Logger.logNetDebug("SdCardSpace : [ " + getSdCardFreeSpace() + " ]" + "  [len:" + originalFileSize + "]");
        return originalFileSize;
    }

    /**
     * The library receives the parameter string together with the URL-encoded model; the context
     * argument is not read.
     */
    public DownloadContext getDrmContext(Context context, String param) throws Exception {
        return cdnDrm.initDownloadContext(param, getEncodedModel());
    }

    /**
     * resumeDownload calls this for the non-DRM fallback, passing the item's name and download
     * list url.
     */
    public DrmSession requestDownloadSession(String customerId, String userId) throws Exception {
        return cdnDrm.getDownloadSession(customerId, userId);
    }

    /**
     * Returns the library's error prefix, the same text initialize puts in front of the device id
     * failure message.
     */
    public String getLibraryInfo() {
        return cdnDrm.getErrorPrefix();
    }

    /**
     * A few listed models always use the library's mounted SD card list. Other devices use its
     * external SD list and fall back to the mounted list only when that list is empty; a null list
     * is returned as null.
     */
    public ArrayList<String> getExternalPaths() {
        String model = Build.MODEL;
        ArrayList<String> externalPaths = null;
        if (model.equalsIgnoreCase("ST-PAD") || model.toUpperCase().contains("CW-HI8") || model.equalsIgnoreCase("ST-PAD2")) {
            externalPaths = cdnDrm.getMountedSdCardPaths();
        } else {
            externalPaths = cdnDrm.getExternalSdPaths();
            if(externalPaths!=null && externalPaths.size()==0){
                externalPaths = cdnDrm.getMountedSdCardPaths();
            }
        }
        return externalPaths;
    }

    /**
     * Returns 0 for a missing file, which cannot be told apart from an empty one.
     */
    public long getFileSize(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    /**
     * Current time in GMT as 14 digits in yyyyMMddHHmmss order. A new formatter is built on each
     * call, so no formatter state is shared between threads.
     */
    public String getGmtTimestamp() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(timeZone);
        String now = sdf.format(new Date());
        return now;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * Returns 0 when the path is usable, -1 when it matches no known root, lacks the SD signature
     * or fails, and -2 when the library's access mode is not 2. Matching is by substring:
     * basePath.contains(path) accepts any prefix of basePath, e.g. "/storage/emulated/0".
     * Otherwise every ".CDN" base path containing the path must pass both checks, and the first
     * failure returns at once.
     */
    public int checkStorage(String path) {
        long storageSize = 0L;
        try {
            boolean isRightRootFolder = false;
            if (basePath.contains(path)) {
                isRightRootFolder = true;
            } else {
                ArrayList<String> paths = getAvailableBasePaths();
                if (paths != null && paths.size() != 0) {
                    for (String item : paths) {
                        if (item.contains(path)) {
                            if (!AquaActivity.hasSdSignature(item)) {
                                Logger.logInfo("CheckExternalStrogeSig fail");
                                return -1;
                            }
                            // The access mode is asked for the path argument, not for the matching
                            // base path.
                            int accessMode = cdnDrm.getVolumeAccessMode(path);
                            if (accessMode != 2) {
                                return -2;
                            } else {
                                isRightRootFolder = true;
                            }
                        }
                    }
                }
            }

            if (isRightRootFolder) {
                // Only the block size is kept, so any volume that StatFs can read with a positive
                // block size returns 0; free space is not checked here.
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                Logger.logInfo("getStorageCheck=blockSize=>" + blockSize);
                Logger.logInfo("getStorageCheck=totalBlocks=>" + totalBlocks);
                storageSize = blockSize;
                if (storageSize > 0)
                    return 0;
            } else {
                return -1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Total capacity is block count times block size. It is 0 when StatFs fails, as in
     * getAvailableMemory.
     */
    public long getTotalMemory(final String extPath) {
        long totalSize = 0L;
        try {
            File fpath = new File(extPath);
            StatFs stat = new StatFs(fpath.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSize = (totalBlocks * blockSize);
            Logger.logInfo("getTotalExternalMemorySize==>" + totalSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return totalSize;
    }

    public boolean fileExists(String dbPath) {
        File file = new File(dbPath);
        return file.exists();
    }

    /**
     * A path that already contains the package name gets "/.CDN" appended; otherwise
     * "/<package>/.CDN" is appended, e.g. "/mnt/ext" becomes "/mnt/ext/<package>/.CDN". Folder
     * creation errors are only printed, and the path is returned anyway. The application context
     * must be an AquaGlobal or the cast throws ClassCastException.
     */
    public String buildCdnPath(String extPath) {
        Logger.logInfo("Check_or_Crate_BasePath extPath=>" + extPath);
        AquaGlobal aquaGlobal = (AquaGlobal) context.getApplicationContext();
        String modifyPath = "";
        if (extPath.contains(context.getApplicationContext().getPackageName())) {
            modifyPath = extPath + "/.CDN";
        } else {
            modifyPath = extPath + "/" + context.getApplicationContext().getPackageName() + "/.CDN";
        }

        Logger.logInfo("Check_or_Crate_BasePath Modify extPath=>" + modifyPath);
        try {
            makeFolders(context, modifyPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modifyPath;
    }

    /**
     * Appends path to basePath on every call, so a second call would double the suffix; it is
     * meant to run once before other library use. Only a device id that is empty after trimming is
     * rejected, with the library prefix and the device_id_fail text.
     */
    public String initialize(Context context, String path) throws Exception {
        basePath += path;

        String deviceId = getDeviceId(context);

        if (deviceId != null) {
            deviceId = deviceId.trim();
        }

        if ("".equals(deviceId)) {
            throw new Exception(cdnDrm.getErrorPrefix()+ context.getResources().getString(R.string.device_id_fail));
        }

        // The folder is created before prepareDatabase, because its clearDirectory call needs
        // basePath to exist as a directory.
        String libraryPath = makeFolderSafely(context, basePath);
        Logger.logInfo("LIBRARY : " + libraryPath);
        prepareDatabase(path);
        // The library starts only after its folder and database file exist, with the trimmed
        // device id and the created folder path.
        cdnDrm.initialize(context, deviceId, libraryPath);
        cdnDrm.setDebugMode(true, true);
        return deviceId;
    }

    public void release() {
        cdnDrm.release();
    }

    /**
     * True only when the active network is Wi-Fi, mobile or WiMAX; any other type, such as
     * Ethernet, counts as no connection.
     */
    public boolean hasNetworkConnection(Context context) {
        if (connectivityManager == null) {
            initConnectivity(context);
        }
        if (connectivityManager == null) {
            return false;
        }
        boolean is3G = false;
        boolean isWifi = false;
        boolean isWimax = false;
        // The active network is read twice. The inner null check covers a network that goes away
        // between the two calls.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    isWifi = true;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    is3G = true;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    isWimax = true;
                    break;
            }
        }

        if (isWifi || is3G || isWimax) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the download list XML to the library's header request. resumeDownload uses it when
     * the CdnPrefs disabled flag is off.
     */
    public DrmSession requestNewSession(String customerId, String userId, String masterKey, String contentPath,
                                        String downloadListXml) throws Exception {
        return cdnDrm.requestDownloadHeader(customerId, userId, masterKey, contentPath, downloadListXml);
    }

    /**
     * A null path is logged and returns false instead of reaching new File(null).
     */
    public boolean isFilePresent(String filePath) {
        Logger.logInfo("FileExists : [" + filePath + "]");
        boolean result = false;

        if (filePath == null) {
            return false;
        } else {
            File file = new File(filePath);
            result = file.exists();
        }

        return result;
    }

    public DownloadContext createDownloadContext(boolean pIsEnable, String customerId, String userId, String masterKey,
                                                 String downloadListURL, String offlinePeriod, String LMSURL, String megaLmsUrl, String LMSOption,
                                                 String preventRooting, String preventOutput, String preventCapture, String watermarkText,
                                                 String wmSize, String wmColor, String shadeColor, String wmImage, String wmPadding, String wmPos,
                                                 String dupUser, String dupScope, String dupCycle, String dupCustomKey, String dupDomain) {
        // Builds "key=value" pairs joined by '&' in the fixed order numbered 0 to 22. Values are
        // appended raw, without URL encoding, and a null value appears as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append("customer_id="); // 0
        builder.append(customerId);
        builder.append("&");
        builder.append("user_id="); // 1
        builder.append(userId);
        builder.append("&");
        builder.append("masterkey="); // 2
        builder.append(masterKey);
        builder.append("&");
        builder.append("download_list_url="); // 3
        builder.append(downloadListURL);
        builder.append("&");
        builder.append("offline_period="); // 4
        builder.append(offlinePeriod);
        builder.append("&");
        builder.append("lms_url="); // 5
        builder.append(LMSURL);
        builder.append("&");
        builder.append("lms_option="); // 6
        builder.append(LMSOption);
        builder.append("&");
        builder.append("prevent_rooting="); // 7
        builder.append(preventRooting);
        builder.append("&");
        builder.append("prevent_output="); // 8
        builder.append(preventOutput);
        builder.append("&");
        builder.append("prevent_capture="); // 9
        builder.append(preventCapture);
        builder.append("&");
        builder.append("wm_text="); // 10
        builder.append(watermarkText);
        builder.append("&");
        builder.append("wm_size="); // 11
        builder.append(wmSize);
        builder.append("&");
        builder.append("wm_color="); // 12
        builder.append(wmColor);
        builder.append("&");
        builder.append("wm_shade_color="); // 13
        builder.append(shadeColor);
        builder.append("&");
        builder.append("wm_image="); // 14
        builder.append(wmImage);
        builder.append("&");
        builder.append("wm_padding="); // 15
        builder.append(wmPadding);
        builder.append("&");
        builder.append("wm_pos="); // 16
        builder.append(wmPos);
        builder.append("&");
        builder.append("mega_lms="); // 17
        builder.append(megaLmsUrl);

        // 동시 재생 관련 내용
        String duplicatePlayPrams = "";
        // The five dup_ pairs follow directly after mega_lms, each bringing its own leading '&'.
        builder.append("&dup_user="); // 18
        builder.append(dupUser);
        builder.append("&dup_scope="); // 19
        builder.append(dupScope);
        builder.append("&dup_cycle="); // 20
        builder.append(dupCycle);
        builder.append("&dup_custom_key="); // 21
        builder.append(dupCustomKey);
        builder.append("&dup_domain="); // 22
        builder.append(dupDomain);
        // Enabled: the whole string is encrypted and passed through getDrmContext, which adds the
        // model. Disabled: the plain string goes to initDownloadDrm with the flag. On any
        // exception the trace is printed, showDownloadError is called with 2, and null is
        // returned.
        try {
            if (pIsEnable) {
                duplicatePlayPrams = cdnDrm.encryptString(builder.toString());
                return getDrmContext(this.context, duplicatePlayPrams);
            } else {
                return cdnDrm.initDownloadDrm(builder.toString(), getEncodedModel(), pIsEnable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showDownloadError(2, ex.getMessage());
        }

        return null;
    }

    /**
     * Uses the same network detection as hasNetworkConnection, then applies the CdnPrefs download
     * setting. For example, an active mobile connection with the setting off returns false, and
     * Wi-Fi returns true either way.
     */
    public boolean isNetworkAllowed(Context context) {
        if (connectivityManager == null) {
            initConnectivity(context);
        }
        if (connectivityManager == null) {
            return false;
        }

        boolean is3G = false;
        boolean isWifi = false;
        boolean isWimax = false;
        if (connectivityManager.getActiveNetworkInfo() != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    isWifi = true;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    is3G = true;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    isWimax = true;
                    break;
            }
        }

        // cellular 사용이면, 재생은 가능하다.
        if (CdnPrefs.isDownload(context)) {
            // The single '|' evaluates all three flags, which gives the same result as '||' for
            // plain booleans.
            if (isWifi | is3G | isWimax) {
                return true;
            } else {
                return false;
            }

        } else { // 아니면 재생불가.
            if (isWifi) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Cover url, user id and customer id come from the play context. The userId argument is stored
     * as the description, contentUrl as the download list url and thumbUrl as the thumbnail url;
     * resumeDownload reads them back from those fields.
     */
    public ContentRights createDownloadItem(DownloadContext playContext, String userId, String contentUrl,
                                            String contentName, String thumbUrl) {
        ContentRights item = new ContentRights();
        item.setCoverUrl(playContext.getCoverUrl());
        item.setUserId(playContext.getUserId());
        item.setCustomerId(playContext.getCustomerId());
        item.setDescription(userId);
        item.setDownloadListUrl(contentUrl);
        item.setName(contentName);
        item.setThumbnailUrl(thumbUrl);
        return item;
    }

    /**
     * Returns a map whose "return" Long is 1 for failure (error set on the item), 2 for a DRM file
     * already complete, 3 for an oversized file that was deleted, and otherwise the byte offset to
     * resume from. "session" holds a session fetched here. A passed session comes from a 302
     * retry; without one, a non-empty file continues and an empty or missing file starts over.
     */
    public HashMap<String, Object> resumeDownload(ContentRights item, DrmSession session, File cacheFile) {
        boolean isAppend = false;
        long downLoadSize = 0;
        boolean continueDownLoad = true;
        HashMap<String, Object> rMap = new HashMap<String, Object>();

        // 302 Redirected
        if (session != null) {
            // Redirect retry: append to the existing file. For DRM the header length is removed
            // and 4110 added, e.g. file 5000 and header 300 give 5000 - 300 + 4110 = 8810.
            // continueDownLoad is false, so the header is not written again.
            downLoadSize = cacheFile.length();
            isAppend = true;
            continueDownLoad = false;
            Logger.logNetDebug("# [ 302 REDOWNLOAD FileSize=" + downLoadSize);
            if (session.isEnabled()) {
                downLoadSize = (downLoadSize - session.getHeaderLength()) + 4110L;
            }
            Logger.logNetDebug("# [ 302 REDOWNLOAD ("+downLoadSize +") ] #");
        } else {
            if (cacheFile.length() != 0) {
                downLoadSize = cacheFile.length();
                isAppend = true;
                Logger.logNetDebug("# [ downLoad FILE EXISTS DOWNLOAD REDOWNLOAD ("+downLoadSize +") ] #");
                try {
                    Logger.logNetDebug("DOWNLOAD_CONTINUE : [ " + item.toString() + " ]");
                    if (CdnPrefs.isDisabled(context)) {
                        // The item's string form serves as the content path. The rights XML is
                        // sent only when the CdnPrefs disabled flag is off.
                        session = getSession(item.toString());
                    } else {
                        session = requestContinueSession(item.toString(), item.toRightsXml());
                    }
                    Logger.logNetDebug("SESSION ERRORCODE [" + session.getState() + "]");
                    // Network failure and session authentication failure each record a message on
                    // the item and stop with return 1 before the file is touched.
                    if (session.getState() == DownloadErrorMessages.NETWORK_ERROR) {
                        Logger.logNetDebug("# [ continueDownLoad LIBRARY -601 ERROR REDOWNLOAD ] #");
                        setResourceError(item, R.string.server_fail);
                        rMap.put("return", 1L);
                        return rMap;
                    }
                    if (session.getState() == DownloadErrorMessages.SID_AUTH_FAIL) {
                        Logger.logInfo("# [ downLoadSession LIBRARY -801 ERROR REDOWNLOAD ] #");
                        setResourceError(item, R.string.auth_fail);
                        rMap.put("return", 1L);
                        return rMap;
                    }

                    // When the library reports the content as not available, the download falls
                    // back to a plain session that is marked disabled, so no header is written and
                    // no DRM offset math applies.
                    if (session.getState() == DownloadErrorMessages.CONTENT_NOT_AVAILABLE) {
                        Logger.logNetDebug("DOWNLOAD_HEADER : [ NON-DRM Download ]");
                        session = requestDownloadSession(item.getName(), item.getDownloadListUrl());
                        rMap.put("session", session);
                        session.setEnabled(false);
                    } else {
                        rMap.put("session", session);
                    }
                } catch (Exception e) {
                    setErrorMessage(item, e.getMessage());
                    rMap.put("return", 1L);
                    return rMap;
                }
            } else {
                Logger.logDebug("# [ downLoad : FILE NOT EXISTS DOWNLOAD CONTINUE ] #");
                try {
                    Logger.logNetDebug("DOWNLOAD_HEADER : [ " + item.getDescription() + " ]");
                    Logger.logNetDebug("DOWNLOAD_HEADER : [ " + item.getDownloadListUrl() + " ]");
                    Logger.logNetDebug("DOWNLOAD_HEADER : [ " + item.getCoverUrl() + " ]");
                    Logger.logNetDebug("DOWNLOAD_HEADER : [ " + item.getCustomerId() + " ]");
                    if (CdnPrefs.isDisabled(context)) {
                        // Fresh download: the item's description, download list url and cover url
                        // fill the content path, user id and master key positions.
                        session = requestDownloadHeader(item.getCustomerId(), item.getDownloadListUrl(), item.getCoverUrl(), item.getDescription());
                    } else {
                        session = requestNewSession(item.getCustomerId(), item.getDownloadListUrl(), item.getCoverUrl(), item.getDescription(), item.toRightsXml());
                    }
                    Logger.logNetDebug("SESSION ERRORCODE" + session.getState());
                    if (session.getState() == DownloadErrorMessages.NETWORK_ERROR) {
                        Logger.logNetDebug("# [ downLoadSession LIBRARY -601 ERROR REDOWNLOAD ] #");
                        setResourceError(item, R.string.server_fail);
                        rMap.put("return", 1L);
                        return rMap;
                    }
                    if (session.getState() == DownloadErrorMessages.SID_AUTH_FAIL) {
                        Logger.logInfo("# [ downLoadSession LIBRARY -801 ERROR REDOWNLOAD ] #");
                        setResourceError(item, R.string.auth_fail);
                        rMap.put("return", 1L);
                        return rMap;
                    }

                    if (session.getState() == DownloadErrorMessages.CONTENT_NOT_AVAILABLE) {
                        Logger.logNetDebug("DOWNLOAD_HEADER : [ NON-DRM Download ]");
                        session = requestDownloadSession(item.getName(), item.getDownloadListUrl());
                        session.setEnabled(false);
                        rMap.put("session", session);
                    } else {
                        // A new DRM session is resumed through the library and the offset starts
                        // at 4110; the decoded header is written first below.
                        session = prepareSession(session);
                        rMap.put("session", session);
                        downLoadSize = 4110;
                    }
                    Logger.logNetDebug("# [ FILE NOT EXISTS TID 갱신 이어받기 ] #");
                } catch (Exception e) {
                    setErrorMessage(item, e.getMessage());
                    Logger.logNetErrorWithThrowable("[ FIRST_DOWNLOAD ERROR ]", e);
                    rMap.put("return", 1L);
                    return rMap;
                }
            }
        }

        // The session is attached to the item before the file is opened, so the item carries it
        // even if opening fails.
        item.setDownloadList(session);
        FileOutputStream fileStream = null;
        try {
            // Append mode keeps the bytes already received; otherwise the file is created or
            // truncated. A missing parent directory throws FileNotFoundException and ends with
            // err_system.
            fileStream = new FileOutputStream(cacheFile, isAppend);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            setResourceError(item, R.string.err_system);
            rMap.put("return", 1L);
            return rMap;
        }

        // 최초 다운로드
        if (continueDownLoad) {
            if (!isAppend) {
                if(session.isEnabled()) {
                    // The header arrives Base64-encoded in the session and is written as raw bytes
                    // at the start of a new DRM file. A write failure closes the stream and
                    // returns 1.
                    byte[] headerBuf = Base64.decode(session.getDldrmHeader(), Base64.DEFAULT);
                    try {
                        fileStream.write(headerBuf);
                    } catch (IOException e) {
                        e.printStackTrace();
                        closeQuietly(fileStream);
                        setResourceError(item, R.string.err_system);
                        rMap.put("return", 1L);
                        return rMap;
                    }
                }
            } else if(session.isEnabled()) {
                // A continued DRM file gets the same header-to-offset conversion as the redirect
                // case.
                downLoadSize = (downLoadSize - session.getHeaderLength()) + 4110L;
            }
        }

        try {
            // Only the optional header is written here; the stream is closed before returning, and
            // the content body is written elsewhere.
            fileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Logger.logNetDebug("DOWNLOAD URL : " + item.getDownloadListUrl());
        Logger.logNetDebug("subtitle URL : " + item.getThumbnailUrl());
        // Computed with the 4110 offset for every session but compared only for DRM. Content of
        // 1,000,000 bytes gives endByte 1,004,109, so an offset of 1,004,110 returns 2.
        long endByte = (long) session.getContentSize() + 4110L - 1;
        long availSize = getSdCardFreeSpace();
        Logger.logNetDebug("SdCardSpace : [ " + availSize + " ]");
        if (session.isEnabled()) {
            // Reaching one past the end byte counts as complete. A larger value means the file
            // cannot match the session, so it is deleted and 3L is returned.
            if(downLoadSize == endByte + 1) {
                // 다운로드 완료
                rMap.put("return", 2L);
                return rMap;
            } else if(downLoadSize > endByte + 1) {
                // 받은 크기가 전체 크기를 넘으면 파일을 지운다
                try {
                    deleteContentFile(context, item.toString());
                } catch (Exception e) {
                    setResourceError(item, R.string.err_system); // 시스템 오류
                    rMap.put("return", 1L);
                    return rMap;
                }
                rMap.put("return", 3L);
                return rMap;
            }
            // The bytes still to fetch, endByte minus offset, must fit in free external storage.
            // Non-DRM downloads get this check later in validateResponseRange.
            if (availSize < (endByte - downLoadSize)) {
                setResourceError(item, R.string.nospace);
                rMap.put("return", 1L);
                return rMap;
            }
        }
        // The offset fed to buildRangeHeader as the start byte.
        rMap.put("return", downLoadSize);
        return rMap;
    }

    /**
     * Cuts the path at "/.CDN", e.g. "/storage/X/<package>/.CDN/a" becomes "/storage/X/<package>",
     * then returns checkStorage's code: 0, -1 or -2.
     */
    public int isSdCardEnabled(String path) {
        int beforeIndexOf = 0;

        try {
            beforeIndexOf = path.indexOf("/.CDN");
        } catch (Exception e) {
            e.printStackTrace();
            beforeIndexOf = path.indexOf("/.CDN");
        }

        if (beforeIndexOf > -1) {
            path = path.substring(0, beforeIndexOf);
            Logger.logInfo("isSDCardEnable=path fixed=>" + path);
        }

        int useableStorage = checkStorage(path);
        Logger.logInfo("isSDCardEnable=result=>" + useableStorage);
        return useableStorage;
    }

    /**
     * The first argument is treated as a content path and relativized; resumeDownload passes the
     * item's string form and its rights XML.
     */
    public DrmSession requestContinueSession(String thumbnailURL, String desc) throws Exception {
        return cdnDrm.checkContinueSession(toRelativePath(thumbnailURL), desc);
    }

    /** A device is taken as rooted when an su binary or the Superuser app sits at one of the usual places. */
    public boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds its own ConnectivityManager from the given context. Returns false when the device
     * reports no Wi-Fi network info, otherwise whether Wi-Fi is connected; the isAvailable result
     * is not used.
     */
    public boolean isWifiConnected(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo == null) {
            return false;
        }

        wifiNetInfo.isAvailable();

        return wifiNetInfo.isConnected();
    }

    /**
     * Logs the code and returns the library's text for it.
     */
    public String getLibraryErrorMessage(int resultCode) {
        Logger.logInfo("LIBRARY_CODE : [ " + resultCode + " ]");
        return cdnDrm.getErrorMessage(resultCode);
    }

    /**
     * Returns null for a missing file; decodeFile also returns null for data it cannot decode.
     */
    public Bitmap loadBitmap(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return BitmapFactory.decodeFile(filePath);
        }

        return null;
    }

    /**
     * DRM: a closed range, e.g. start 8810 with content 1,000,000 gives "bytes=8810-1004109".
     * Non-DRM: an open range "bytes=8810-", because the total size is only learned from the
     * response.
     */
    public String buildRangeHeader( DrmSession session, long startByte ) {
        String headerRange = "";
        if (session.isEnabled()) {
            headerRange = startByte + "-" + getEndByte(session);
            String rangeHeader = "bytes=" + headerRange;
            Logger.logNetDebug("HEADER RANGE SET [" + rangeHeader + "]");
            return rangeHeader;
        } else {
            headerRange = startByte + "-";
            return "bytes=" + headerRange;
        }
    }

    /**
     * Calling getAvailableBasePaths creates folders and updates the library's list each time. The
     * first base path found in realpath decides the result: with bases "/a/<package>/.CDN" and
     * "/b/<package>/.CDN", "/b/<package>/.CDN/x.mp4" becomes "/EXTERNAL1/x.mp4". No match gives
     * "".
     */
    public String toExternalPath(final String realpath) {
        ArrayList<String> available = getAvailableBasePaths();
        String ext_uri = "";
        String cdnExtPath = "";
        String realExtPath = "";
        for (int i = 0; i < available.size(); i++) {
            String extPath = available.get(i);
            int idx = realpath.indexOf(extPath);
            if (idx > -1) {
                Logger.logInfo("this PATH==>" + realpath +" ext Storage");
                cdnExtPath = "/EXTERNAL"+i;
                // The remainder starts at the base path's length, which lines up with the base
                // only when realpath begins with it.
                realExtPath = realpath.substring(extPath.length());
                cdnExtPath +=realExtPath;
                Logger.logInfo("cdnExtPath=>" + cdnExtPath);
                return cdnExtPath;
            }
        }
        return ext_uri;
    }




    /**
     * E.g. a relative path "/a/b.mp4" gives "/cddr_dnp/a/b.mp4".
     */
    public String getCddrPath(final String contentPath){
        return cddrRootFolder+toRelativePath(contentPath);
    }


    /**
     * DRM sessions return true at once. For non-DRM the total comes from Content-Range or
     * Content-Length: a start equal to it means complete and returns true without updating the
     * session. A larger start deletes the file and returns false. Otherwise free space is checked,
     * and the total is stored as the session's content size.
     */
    public boolean validateResponseRange(HttpURLConnection connection,ContentRights rights,DrmSession session,long startByte) {
        long originalFileSize = 0L;
        if (!session.isEnabled()) {
            String contentLength = connection.getHeaderField("Content-Range");
            if (contentLength != null) {
                String temp = contentLength.substring((contentLength.indexOf("/") + 1));
                originalFileSize = Long.parseLong(temp);
                Logger.logNetDebug("[range:" + temp + "]");
            } else {
                originalFileSize = Long.parseLong(connection.getHeaderField("Content-Length"));
                Logger.logNetDebug("[len:" + contentLength + "]");
            }

            long availSize = getSdCardFreeSpace();
            Logger.logNetDebug("SdCardSpace : [ " + availSize + " ]" + "  [len:" + originalFileSize + "]");
            if (!session.isEnabled()) {
                if(startByte == originalFileSize) {
                    // 다운로드 완료
                    return true;
                } else if(startByte > originalFileSize) {
                    // 받은 크기가 전체 크기를 넘으면 파일을 지운다
                    try {
                        deleteContentFile(context, rights.toString());
                    } catch (Exception e) {
                        setResourceError(rights, R.string.err_system); // 시스템 오류
                        return false;
                    }
                    return false;
                }
                if (availSize < (originalFileSize - startByte)) {
                    setResourceError(rights, R.string.nospace);
                    return false;
                }
            }
            session.setContentSize(originalFileSize);
            return true;
        } else {
            return true;
        }
    }

    /**
     * Asks the library to delete the content record for the relativized path.
     */
    public void removeSession(final String contentPath) throws Exception {
        cdnDrm.deleteContent(toRelativePath(contentPath));
    }

    /**
     * Runs only when the session enables a watermark. The customer's stored marks are read, the
     * old image file is removed when needed, and all of the customer's marks are deleted. Then a
     * text mark is inserted, or an image is fetched and inserted later. Returns false only when a
     * database step throws; otherwise true, including when no watermark is enabled.
     */
    public boolean processWatermark(final DownloadContext playContext, final ContentDb contentDb) {
        if (playContext.getSession().isWatermarkEnabled()) {
            final String _customerId = playContext.getCustomerId();
            final String _wmPadding = playContext.getSession().getPadding();
            final int _wmPos = playContext.getSession().getPosition();

            ArrayList<HashMap<String, Object>> watermarkList;
            try {
                watermarkList = contentDb.findMarksByCustomer(_customerId);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            Logger.logInfo("#########################################################");
            Logger.logInfo("DownLoadContext_WATERMARK_IS_TEXT : [ " + playContext.getSession().hasText() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_CUSTOMERID : [ " + playContext.getCustomerId() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_WMPADDING : [ " + playContext.getSession().getPadding() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_WMPOS : [ " + playContext.getSession().getPosition() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_WMTEXT : [ " + playContext.getSession().getText() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_WMCOLOR : [ " + playContext.getSession().getColor() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_WMSIZE : [ " + playContext.getSession().getTextSize() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_SHADECOLOR : [ " + playContext.getSession().getShadeColor() + " ]");
            Logger.logInfo("DownLoadContext_WATERMARK_WMIMAGE : [ " + playContext.getSession().getImage() + " ]");
            Logger.logInfo("#########################################################");

            if (watermarkList != null && watermarkList.size() > 0) {
                if (watermarkList.size() > 0) {
                    // Only the first stored mark is checked. When its "isText" value parses to
                    // non-zero, the file named by its "wmImage" is deleted.
                    HashMap<String, Object> watermarkItem = watermarkList.get(0);

                    String isText = (String) watermarkItem.get("isText");
                    int _isText = 0;
                    if (isText != null) {
                        _isText = Integer.parseInt(isText);
                    }

                    if (_isText != 0) {
                        String wmImage = (String) watermarkItem.get("wmImage");
                        deleteFile(context, wmImage);
                    }
                }

                try {
                    contentDb.deleteMarks(_customerId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if (playContext.getSession().hasText()) {
                String wmText = playContext.getSession().getText();
                String wmColor = playContext.getSession().getColor();
                int wmSize = playContext.getSession().getTextSize();
                String wmShadeColor = playContext.getSession().getShadeColor();

                try {
                    contentDb.insertMark(_customerId, wmText, wmColor, wmSize, wmShadeColor, "", _wmPadding,
                            _wmPos, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                final String wmImage = playContext.getSession().getImage();
                // The no-argument Handler binds to the calling thread's Looper, so this must be
                // called on a thread that has one. The image download and insert then run when
                // that thread processes the message, not during this call.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        try {
                            String wmResult = getWaterMarkFile(_customerId, wmImage);
                            if (wmResult != null) {
                                contentDb.insertMark(_customerId, "", "", 0, "",
                                        wmResult, _wmPadding, _wmPos, false);
                            }
                        } catch (Exception e) {
                            Logger.logErrorWithThrowable("ImageDownLoadFail", e);
                        }
                    }
                };
                mHandler.sendEmptyMessage(0);
            }
        }

        return true;
    }

    /**
     * Returns null for a null path or when the library throws; the exception is logged.
     */
    public PlayContent getContentInfo(String filePath) {
        PlayContent content = null;
        try {
            if (filePath != null) {
                Logger.logInfo("contentInfo filepath==>" + filePath);
                content = cdnDrm.getContentInfo(toRelativePath(filePath));
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("localContentInfo", e);
        }

        return content;
    }

    /**
     * Arguments are forwarded in the same positions, so this method's first argument is what
     * getDownloadState treats as the content id.
     */
    public int getDownloadStatus(String folderName, String contentId, String userId, String drmFlag) {
        return getDownloadState(folderName, contentId, userId, drmFlag);
    }

    /**
     * The real network state reaches the library only when the CdnPrefs disabled flag is on;
     * otherwise false is always passed.
     */
    public int getDownloadState(String contentId, String userId, String folderName, String drmFlag) {
        if (CdnPrefs.isDisabled(context)) {
            return cdnDrm
                    .checkPlayRight(toRelativePath(contentId), userId, folderName, drmFlag, hasNetworkConnection(context));
        } else {
            return cdnDrm.checkPlayRight(toRelativePath(contentId), userId, folderName, drmFlag, false);
        }
    }

    /**
     * Stores the Location header as the item's new download list url and returns 0; a missing
     * header stores null. If the setter throws, the message is recorded on the item and -1 is
     * returned.
     */
    public int handleRedirect(HttpURLConnection connection, ContentRights item) {
        String redirected = connection.getHeaderField("Location");
        Logger.logNetDebug("302_URL_LOCATION : [" + redirected + "]");
        try {
            item.setDownloadListUrl(redirected);
            return 0;
        } catch (Exception e) {
            setErrorMessage(item, e.getMessage());
        }

        return -1;
    }

    /**
     * A content id longer than one character picks the path-and-id update; null, empty or
     * one-character ids use the path-only update.
     */
    public int getContentStatus(String contentPath, String contentId) {
        if (contentId != null && contentId.length() > 1) {
            return cdnDrm.updateContentWithPath(toRelativePath(contentPath), contentId);
        } else {
            return cdnDrm.updateContent(toRelativePath(contentPath));
        }
    }

    /**
     * The session is resumed before the url changes, so if resuming throws, the item keeps its old
     * url and -1 is returned.
     */
    public int handleRedirectWithSession(HttpURLConnection connection, ContentRights item, DrmSession session) {
        String redirected = connection.getHeaderField("Location");
        Logger.logNetDebug("302_URL_LOCATION : [" + redirected + "]");
        try {
            prepareSession(session);
            item.setDownloadListUrl(redirected);
            return 0;
        } catch (Exception e) {
            setErrorMessage(item, e.getMessage());
        }

        return -1;
    }

    public String downloadSubtitle(final Context context, final String fileName, final String subtitleURL) throws Exception {
        File folder = context.getFilesDir();
        int lastIndex = subtitleURL.lastIndexOf("/");
        String subtitleName = subtitleURL.substring(lastIndex);
        String subtitleFilePath = folder.getAbsolutePath() + File.separator + "subTitle" + subtitleName;
        if (!isInsideFolder(new File(folder, "subTitle"), new File(subtitleFilePath))) {
            throw new Exception(context.getResources().getString(R.string.err_folder));
        }
        Logger.logError("download subtitle path : " + subtitleFilePath);

        Thread downThread = new FileDownloadThread(subtitleFilePath, subtitleURL);
        downThread.start();
        downThread.join();

        File subFile = new File(subtitleFilePath);
        if (subFile.exists()) {
            Logger.logError("SMI download success");
        }

        return subtitleFilePath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator added to the base stops a
     * sibling such as "subTitleX/a" from passing the prefix test for "subTitle".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * A failed close is printed and not rethrown, so cleanup cannot hide an earlier error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // copies the connection's body into the file, closing both streams and the connection
    private static void saveTo(HttpURLConnection connection, File subFile) throws IOException {
        DataInputStream dis = null;
        FileOutputStream fos = null;
        try {
            // For an HTTP error status, getInputStream throws IOException, so nothing is copied;
            // the emptied file is left as it is and the exception reaches the caller.
            dis = new DataInputStream(connection.getInputStream());
            fos = new FileOutputStream(subFile);
            byte[] temp = new byte[4048];
            int nResult;
            // read returns -1 only at end of stream, so a zero-length read keeps the loop going
            // instead of ending it.
            while ((nResult = dis.read(temp)) >= 0) {
                fos.write(temp, 0, nResult);
                fos.flush();
            }
            dis.close();
            fos.close();
        } finally {
            closeQuietly(dis);
            closeQuietly(fos);
            // Runs on both success and failure, so the connection is released even when copying
            // throws.
            connection.disconnect();
        }
    }

    /**
     * Clears the error state set by setResourceError or setErrorMessage, including the message
     * kept in the stream url field.
     */
    public void resetItemState(ContentRights entry) {
        entry.setError(false);
        entry.setDownloading(false);
        entry.setStreamUrl("");
    }

    /**
     * mkdir creates only the last level; the app files directory is its parent. The result of
     * mkdir is not checked.
     */
    public void createSubtitleDir(Context context) {
        File folder = context.getFilesDir();
        String subtitleFolderPath = folder.getAbsolutePath() + File.separator + "subTitle";
        File subtitleDir = new File(subtitleFolderPath);
        if (!subtitleDir.exists()) {
            subtitleDir.mkdir();
        }
    }

    /**
     * The path must be non-null, since new File(null) throws NullPointerException. A missing file
     * does nothing.
     */
    public void deleteFile(Context context, final String subtitleFile) {
        File removeFile = new File(subtitleFile);
        if (removeFile.exists()) {
            removeFile.delete();
        }
    }

    public String downloadWatermarkImage(Context context, String myCustomerId, String wmImage) throws Exception {

        if (wmImage != null && wmImage.length() >= 1 && !wmImage.equals("NULL")) {
            File folder = context.getFilesDir();
            int lastIndex = wmImage.lastIndexOf(".");
            String subtitleName = wmImage.substring(lastIndex);

            String waterMarkServerFileName = folder.getAbsolutePath() + File.separator + "waterMark"
                    + File.separator + myCustomerId + subtitleName;
            File subFile = new File(waterMarkServerFileName);
            if (!isInsideFolder(new File(folder, "waterMark"), subFile)) {
                throw new Exception(context.getResources().getString(R.string.err_folder));
            }
            if (!subFile.exists()) {
                subFile.createNewFile();
            } else {
                subFile.delete();
                subFile.createNewFile();
            }

            URL url = new URL(wmImage);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            saveTo(connection, subFile);
            return waterMarkServerFileName;
        } else {
            return null;
        }
    }

    /**
     * Synchronized so concurrent callers do not interleave folder creation and the library update.
     * Each external path gets the same ".CDN" suffix as in buildCdnPath and is kept only if its
     * folders can be made. The resulting order is what toExternalPath's "/EXTERNAL<i>" index
     * refers to. Returns an empty list, not null, when nothing is found.
     */
    public synchronized ArrayList<String> getAvailableBasePaths() {
        ArrayList<String> extPaths = getExternalPaths();
        ArrayList<String> availExtPaths = new ArrayList<String>();
        if (extPaths != null && extPaths.size() > 0) {
            for (int i = 0; i < extPaths.size(); i++) {
                String extPath = extPaths.get(i);
                Logger.logInfo("setAvaliableExternalBasePath extPath=>" + extPath);
                AquaGlobal aquaGlobal = (AquaGlobal) context.getApplicationContext();
                String modifyPath = "";
                if (extPath.contains(context.getApplicationContext().getPackageName())) {
                    modifyPath = extPath + "/.CDN";
                } else {
                    modifyPath = extPath + "/" + context.getApplicationContext().getPackageName() + "/.CDN";
                }

                Logger.logInfo("setAvaliableExternalBasePath Modify extPath=>" + modifyPath);
                try {
                    makeFolders(context, modifyPath);
                    availExtPaths.add(modifyPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The library is told the list only when at least one raw external path existed, even
            // if none of the folders could be created.
            cdnDrm.setExtPath2(availExtPaths.toArray());
        }
        return availExtPaths;
    }

    /**
     * Creates only the last level under the files directory, like createSubtitleDir;
     * getWaterMarkFile calls it before each image download.
     */
    public void createWaterMarkDir(Context context) {
        File folder = context.getFilesDir();
        String wartermarkPath = folder.getAbsolutePath() + File.separator + "waterMark";
        File waterMarkDir = new File(wartermarkPath);
        if (!waterMarkDir.exists()) {
            waterMarkDir.mkdir();
        }
    }

    /**
     * Sends the session as a cookie "sid=<sid>;tid=<tid>", its hash as X-Auth-Hash, and the Range
     * from buildRangeHeader. It must be called before the connection connects, because
     * HttpURLConnection rejects request properties after that.
     */
    public void addSessionHeaders(HttpURLConnection connection,
                                  DrmSession session,
                                  String rangeHeader) {
        connection.addRequestProperty("Cookie", "sid=" + session.getSid() + ";tid=" + session.getTid());
        connection.addRequestProperty("X-Auth-Hash", "" + session.getHash());
        connection.addRequestProperty("Range", rangeHeader);
    }

    /**
     * A missing aqua_dnp.db is treated as a fresh start. Every file under basePath is removed,
     * then the database folder (one level) and an empty database file are created. The path
     * argument is not read.
     */
    public void prepareDatabase(String path) throws Exception {
        String dbPath = context.getApplicationContext().getDatabasePath("aqua_dnp.db").getPath();
        Logger.logInfo("DB path [ " + dbPath + " ]");
        if (!fileExists(dbPath)) {
            Logger.logError("DB_FILE_DELETE [ " + dbPath + " ]");
            clearDirectory(basePath);

            String folderPath = dbPath.substring(0, dbPath.lastIndexOf("/"));
            Logger.logInfo("DB Folder [ " + folderPath + " ]");
            File dbFolder = new File(folderPath);
            if (!dbFolder.exists()) {
                Logger.logInfo("DB Folder Create [ " + folderPath + " ]==>" + dbFolder.mkdir());
            }

            File dbFile = new File(dbPath);
            if (!dbFile.exists()) {
                Logger.logInfo("DB file Create [ " + dbPath + " ]==>" + dbFile.createNewFile());
            }
        }
    }

    /**
     * The stream url field holds the resolved error text while the error flag is set.
     */
    public void setResourceError(ContentRights rights, int errorString) {
        rights.setError(true);
        rights.setDownloading(false);
        rights.setStreamUrl(context.getResources().getString(errorString));
    }

    /**
     * Same as setResourceError but stores the message as given, which can be null when it comes
     * from an exception with no message.
     */
    public void setErrorMessage(ContentRights rights, String message) {
        rights.setError(true);
        rights.setDownloading(false);
        rights.setStreamUrl(message);
    }

    /**
     * Files are deleted, directories are only emptied, and a path that is neither is left alone.
     */
    public void deleteRecursive(String filePathName) {
        File file = new File(filePathName);
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            clearDirectory(filePathName);
        }
    }

    public void setPosition(ContentRights rights, long position) {
        rights.setTotalBytes(position);
    }
    /**
     * Total bytes equal header length plus content size, e.g. 300 + 1,000,000 = 1,000,300.
     */
    public void setNextPosition(ContentRights rights, DrmSession session) {
        rights.setTotalBytes(session.getHeaderLength()+session.getContentSize());
    }
    /**
     * Always returns false.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * The path is relativized first; checkSessionStatusRaw passes it unchanged for callers that
     * already hold the library's form.
     */
    public int checkSessionStatus(String contentPath, DrmSession session) {
        int resultCode = cdnDrm.deleteSession(toRelativePath(contentPath), session);
        return resultCode;
    }

    public int checkSessionStatusRaw(String contentPath, DrmSession session) {
        int resultCode = cdnDrm.deleteSession(contentPath, session);
        return resultCode;
    }
    /**
     * Creates an empty file only when missing; the parent directory must exist. Any failure is
     * rethrown with the err_folder text, and the path is returned unchanged on success.
     */
    public String makeFile(Context context, final String filePathName) throws Exception {
        Logger.logInfo("setMakeFile =>" + filePathName);
        try {
            File file = new File(filePathName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getResources().getString(R.string.err_folder));
        }

        return filePathName;
    }

    /**
     * Makes sure the waterMark folder exists before downloading into it; processWatermark calls
     * this from its Handler.
     */
    public String getWaterMarkFile(String _customerId, final String wmImage) throws Exception {
        createWaterMarkDir(context);
        return downloadWatermarkImage(context, _customerId, wmImage);
    }

    /**
     * Builds the path level by level from the root: "/a/b/c" checks "/a", then "/a/b", then
     * "/a/b/c", creating each missing one. Empty segments from repeated slashes are skipped. A
     * relative path is treated as starting at "/". Any mkdir returning false ends in the
     * err_folder exception.
     */
    public String makeFolders(Context context, final String filePathName) throws Exception {
        try {
            Logger.logInfo("setMakeFolder =>" + filePathName);
            String[] dirs = filePathName.split("/");
            String tempDir = "/";
            for (String dir : dirs) {
                if (dir.length() > 0) {
                    tempDir += dir;
                    File file = new File(tempDir);
                    // exists() is also true for a plain file with that name, so such a level is
                    // skipped rather than created.
                    if (!file.exists()) {
                        boolean result = file.mkdir();
                        Logger.logInfo("setMakeFolder[" + tempDir + "] result=>" + result);
                        if(!result ){
                            throw new Exception(context.getResources().getString(R.string.err_folder));
                        }
                    }
                    tempDir += "/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getResources().getString(R.string.err_folder));
        }

        return filePathName;
    }

    /**
     * Makes sure the subTitle folder exists, then downloads; path is passed on as the file name
     * that downloadSubtitle does not read.
     */
    public String getSubtitleFile(final String path, final String subtitleURL) throws Exception {
        createSubtitleDir(context);
        return downloadSubtitle(context, path, subtitleURL);
    }

    /**
     * makeFolders already rethrows with the err_folder text, so this wrapper gives the same
     * message either way.
     */
    public String makeFolderSafely(Context context, final String filePathName) throws Exception {
        String result = null;
        try {
            result = makeFolders(context, filePathName);
        } catch (Exception e) {
            throw new Exception(context.getResources().getString(R.string.err_folder));
        }

        return result;
    }

    /**
     * Downloads one URL into one file. Both public fields are set in the constructor and read in
     * run. Errors are only logged, and callers learn the outcome by joining and checking the file.
     */
    class FileDownloadThread extends Thread {
        public String filePath = "";
        public String sourceUrl = "";

        public FileDownloadThread(String filePath, String sourceUrl) {
            this.filePath = filePath;
            this.sourceUrl = sourceUrl;
            Logger.logInfo("ContentPath=>" + this.filePath);
            Logger.logInfo("SubtitleURL=>" + this.sourceUrl);
        }

        @Override
        public void run() {
            // No Runnable was given, so Thread.run does nothing here.
            super.run();
            try {
                File subFile = new File(filePath);
                // The file is recreated empty before connecting; a missing parent directory makes
                // createNewFile throw, which is logged.
                if (!subFile.exists()) {
                    Logger.logInfo("createNewFile=>" + sourceUrl);
                    subFile.createNewFile();
                } else {
                    subFile.delete();
                    Logger.logInfo("delete=>" + sourceUrl);
                    subFile.createNewFile();
                }

                URL url = new URL(sourceUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only a 3-second connect timeout is set; the read can wait without limit.
                connection.setConnectTimeout(3000);
                saveTo(connection, subFile);
            } catch (SocketTimeoutException e1) {
                Logger.logError("SocketTimeoutException download exception=" + e1.toString());
            } catch (Exception e2) {
                Logger.logError("download exception=" + e2.toString());
            }
        }

    }

}
