/*
 * Wraps the native "cdncore" library for DRM content downloads, playback rights and content
 * management, and also finds removable SD card paths on the device. Most public methods follow one
 * pattern: call a native method, parse its JSON reply, read "errcode", turn it into a message with
 * getErrorMessage, and throw an Exception unless the code is in the accepted set. Accepted replies
 * are wrapped into DrmSession, DownloadContext, PlayContent or LmsSettings objects. The Context
 * and Resources from the constructor are shared by message lookup and the storage queries.
 * initialize hands the app database path to the library, and release calls its Finalize. For
 * storage, API 19+ uses the app's external files directories; older devices take vold mount points
 * from /proc/mounts, match them against /system/etc/vold.fstab, and filter them with isPathUsable
 * and isPathAccessible.
 */
package com.ixlefen.movieplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.selriza.Logger;
import app.player.DownloadContext;
import app.player.DrmSession;
import app.player.LmsSettings;
import app.player.PlayContent;

public class CDNDRM {
	
	
	private String version = "2.2.0";
	/**
	 * Put in front of every string that getErrorMessage returns, and also exposed through
	 * getErrorPrefix.
	 */
	private String errorPrefix = "<so>CDN</so>";
	
	private String secretKey = "cdnsecret";
	
	/**
	 * Used for the package name in message lookup, for getExternalFilesDirs and for the
	 * StorageManager system service.
	 */
	private Context context;
	/**
	 * Cached from the constructor's context and passed to every message table lookup in
	 * getErrorMessage.
	 */
	private Resources resources;
	
	
	static {
		// Runs once, when the class is first initialized, so every native method below is bound
		// before any instance exists; if the library can't be loaded, class initialization fails
		// with an UnsatisfiedLinkError.
		System.loadLibrary("cdncore");
	}

	
	/*
	 * SDCARD EXTERNAL_PATH2
	 */
	public native void setExtPath2(Object[] path);
	
	
	/**
	 * Returns a status code; initialize treats anything other than 0 as failure.
	 */
	private native int Initialize(String libPath, String id, String dbPath, int flag);
	
	/**
	 * Its int result reaches callers unchanged through checkPlayRight; netState arrives as 1 or 0.
	 */
	private native int GetContentPlayRight(String id, String handler, String player, String path, int netState);
	
	private native String GetDownloadContentHeader(String handler, String player, String cid, String path);
	
	private native int EndDownload(String path, String json);
	
	private native int UpdateContent(String path);
	private native int sdkUpdateContent(String contentId,String device);
	
	private native int DeleteContent(String path);
	
	/**
	 * Like most String-returning natives here, the reply is read elsewhere as JSON carrying an
	 * "errcode" field; decryptHttp passes this one through without parsing it.
	 */
	private native String DecryptHttp(String json);
	
	private native String GetContentInfo(String cid);
	
	private native String InitDownloadContext(String id,String path);
	private native String sdkInitDownloadContext(String id,String path,int notuse);
	
	private native String GetDownloadSession(String path,String json);
	
	private native String GetDownloadTid(String json);
	
	private native String Encrypt(String json);
	
	private native void Finalize();
	
	private native String CheckContinueDownloadContent(String json);	
	private native String sdkCheckContinueDownloadContent(String json, String filename);
	
	private native String GetCPInfoList();
	
	/**
	 * 300 * 1024 * 1024 = 314,572,800 bytes, which fits in an int (max 2,147,483,647), so the int
	 * product does not overflow before it is widened to long.
	 */
	private static long cacheSize = 300 * 1024 * 1024;
	
	private native int DeleteSessionInfo(String json, String path);
	
	private native void DebugLog(int enabled);
	
	private native int DownloadNotify(String str);

	private native String sdkGetDownloadContentHeader(String customerId, String userId, String masterKey, String contentPath, String downloadListXml);
	private native int sdkEndDownload(String contentId, int responseUrl, String responseHeader);
	
	
	
	/**
	 * Keeps the context and caches its Resources; nothing native is called until initialize.
	 */
	public CDNDRM(Context context)
	{
		this.context = context;
		resources = context.getResources();
	}
	
	/**
	 * Collects the mount point (second whitespace-separated field) of each /proc/mounts line whose
	 * device starts with /dev/block/vold/. For example, "/dev/block/vold/x /mnt/sdcard vfat
	 * rw,..." yields "/mnt/sdcard". The resulting list is the left side of the match in
	 * getMicroSdOnlyDirectories.
	 */
	private ArrayList<String> getMountedVolumePaths()
	{
		ArrayList<String> volumePathList = new ArrayList<String>();

		Scanner scanner = null;
		try {
            scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                Logger.info("Mount SCAN: "+line);
                
                if (line.startsWith("/dev/block/vold/")) {
                	String[] lineElements = line.split("[ \t]+");
                	String element = lineElements[1];
                	String access = lineElements[3];
                						
                	//lineElements[0] => device
                	//lineElements[1] => mountpoint
                	//lineElements[3] => flag: ro,rw : read/write, ro : read only...
                 	Logger.info("readMountsFile element===>" + element);
                 	Logger.info("readMountsFile access===>" + access);
                        volumePathList.add(element);
                }
            }
        } catch (Exception e) {
                // Any exception ends the scan early; the paths gathered before it are still
                // returned, and a missing file gives an empty list.
                e.printStackTrace();
        } finally {
                if (scanner != null) scanner.close();
        }
		
		/*
		 * Remove duplicates
		 */
		if(volumePathList.size() == 1) {
			// A list with a single entry cannot hold duplicates, so it is returned as is.
			Logger.info("Mount List=>" + volumePathList);
			return volumePathList;
		}

		// Keeps the first occurrence of each path in its original order; for example, [a, b, a]
		// becomes [a, b]. The iterator also removes repeats from volumePathList, but tmp is what
		// gets returned.
		ArrayList<String> tmp = new ArrayList<String>();
		for (Iterator it = volumePathList.iterator(); it.hasNext();) {
		    Object e = it.next();
		    if(tmp.contains(e)) {
		    	it.remove();
		    }else
		    	tmp.add((String) e);
		}
		
		Logger.info("Mount List=>" + tmp);
		return tmp;
		
	}
	
	
	/**
	 * Reads "dev_mount" lines of vold.fstab. Field 1 is the label, field 2 the mount point and
	 * field 4 the device path. Lines with fewer than five fields are skipped.
	 */
	private ArrayList<String> readVoldFstabPaths()
	{
		ArrayList<String> volumePathList = new ArrayList<String>();

		Scanner scanner = null;
		try {
			scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				Logger.info("VOLD FSTAB SCAN: "+line);
				if (line.startsWith("dev_mount")) {
					String fields[] = line.split("[ \t]+");
					if (fields.length < 5) continue;

					String type = fields[1];
					String element = fields[2];
					String mmc = fields[4];

					Logger.info("readVoldFile type===>" + type);
					Logger.info("readVoldFile element===>" + element);
					Logger.info("readVoldFile device===>" + mmc);

					// sd card support several partitions. 
					// Ex: /mnt/sdcard:256:56:auto
					int partIndex = element.indexOf(":");
					if (partIndex != -1) {
						// Keeps only the text before the first colon, so "/mnt/sdcard:256:56:auto"
						// becomes "/mnt/sdcard" and can match the plain mount points read from
						// /proc/mounts.
						element = element.substring(0, partIndex);
					}
					// An entry is kept only when its label contains "sdcard" or "ext" and its
					// device path contains "mmc_host"; other dev_mount lines are ignored.
					if ((type.contains("sdcard") || type.contains("ext"))
							&& mmc.contains("mmc_host")) {
						//All devices that have vold.fstab which we consider SDCARD
						Log.d("tovel", "readVoldFile added===>" + element);
						volumePathList.add(element);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (scanner != null) scanner.close();
		}

		return volumePathList;
	}
	
	/**
	 * Opens a MediaDrm session for the scheme UUID built from the two constants and reads its
	 * device-unique-ID property as Base64. With Base64.DEFAULT the encoded text ends with a
	 * newline. Any failure returns an empty string, which getDeviceId treats as "no ID". The
	 * finally block releases the MediaDrm object on both paths.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public String getWidevineDeviceId() {
		
		UUID WIDEVINE_UUUID = new UUID(-1301668207276963122L, -6645017420763422227L);
    	MediaDrm wvDrm = null;
    	try {
    		wvDrm = new MediaDrm(WIDEVINE_UUUID);
    		byte[] wvDeviceId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
    		Logger.debug("Orin getWideVineID 1" + wvDeviceId);
    		return Base64.encodeToString(wvDeviceId, Base64.DEFAULT);
    	} catch (Exception e) {
    		return new String();
    	} finally {
    		if (wvDrm != null) wvDrm.release();
    	}
 
    }
	
	
	public boolean isPathUsable(String path)
	{
		// These are substring tests, not prefix tests, so a path is rejected if any of these
		// fragments appears anywhere in it.
		if (path.contains("/dev") 
			|| path.contains("/mnt/asec") 
			|| path.contains("/mnt/obb") 
			|| path.contains("/system") 
			|| path.contains("/data") 
			|| path.contains("/cache")
			|| path.contains("/efs")
			|| path.contains("/firmware"))
		{
			return false;
		}
		
		/*
		 * Exclude the primary external files directory
		 */
		
		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		// Index 0 of getExternalFilesDirs is the primary storage directory, and it can be null
		// when that storage is unavailable. A path is rejected when that directory's path contains
		// it; for example, "/storage/emulated/0" is rejected when dirs[0] is
		// "/storage/emulated/0/Android/data/pkg/files".
		if(dirs.length > 0) {
			if(dirs[0] != null) {
				String path2 = dirs[0].getAbsolutePath();
				Log.d("tovel", "getExternalFilesDirs added===>" + path2);
				if(path2.contains(path)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Negative codes throw, except for the warning, notice and not-available codes. Zero and
	 * positive codes are also accepted.
	 */
	public PlayContent getContentInfo(String path) throws Exception
	{
		String drmResponse = GetContentInfo(path);
		Logger.info("CONTENT INFO : "+drmResponse);

		JSONObject jsonObject = new JSONObject( drmResponse );
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		if( response < 0 
			&& response != DownloadErrorMessages.CONTENT_INFO_WARNING 
			&& response != DownloadErrorMessages.CONTENT_INFO_NOTICE
			&& response != DownloadErrorMessages.CONTENT_NOT_AVAILABLE)
		{
			throw new Exception (errorMessage);
		}
	
		// Content that is not available returns a bare PlayContent with its play flag cleared, and
		// "contentinfo" is not read at all.
		if (response == DownloadErrorMessages.CONTENT_NOT_AVAILABLE) {
			PlayContent playContent = new PlayContent();
			playContent.setPlayFlag(false);
			return playContent;
		}
		
		JSONObject contentinfo = jsonObject.getJSONObject("contentinfo");
		PlayContent playContent = new PlayContent(contentinfo);
		// The accepted code (0, warning, notice or positive) is stored as the content's priority.
		playContent.setPriority(response);
		
		return playContent;
	}

	/**
	 * Only code 0 is accepted. The sid, tid, hash and tid_hash_count values from "session" are
	 * written into the same DrmSession that was passed in, and that object is returned.
	 */
	public DrmSession resumeDownloadSession(DrmSession session) throws Exception {
		
		Logger.info("CONTINUE111 : "+session.toJsonString());
		String drmResponse = GetDownloadTid(session.toJsonString());
		Logger.info("CONTINUE : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		if(response != 0) {
			throw new Exception (errorMessage);
		}
		
		JSONObject sessionInfoJson = jsonObject.getJSONObject("session");
		String sid = sessionInfoJson.getString("sid");
		String tid = sessionInfoJson.getString("tid");
		int hash = sessionInfoJson.getInt("hash");
		int tid_hash_count = sessionInfoJson.getInt("tid_hash_count");
				
		session.setSid(sid);
		session.setTid(tid);
		session.setHash(hash);
		session.setTidHashCount(tid_hash_count);
		return session;
	}

	/**
	 * The two switches are independent: enabled controls the Java Logger, and force alone decides
	 * whether native logging gets 1 or 0.
	 */
	public void setDebugMode (boolean force, boolean enabled) {
		Logger.setEnabled(enabled);
		if (force) {
			DebugLog(1);
		} else {
			DebugLog(0);
		}
	}

	public DrmSession requestDownloadHeader(
			String customerId,
			String userId,
			String masterKey,
			String contentPath, 
			String downloadListXml) throws Exception
	{
		String drmResponse = sdkGetDownloadContentHeader(customerId, userId, masterKey, contentPath, downloadListXml);
		Logger.info("CONTINUE : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int statusCode = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(statusCode);
		Logger.info("SESSION_ERROR_CODE : ["+statusCode+"]");

		// Each accepted code is kept with setState, so callers can tell a new, resumable,
		// existing, complete, pending or unavailable session apart.
		if (statusCode == 0
				|| statusCode == DownloadErrorMessages.SESSION_RESUMABLE
				|| statusCode == DownloadErrorMessages.CONTENT_NOT_AVAILABLE 
				|| statusCode == DownloadErrorMessages.SESSION_ALREADY_EXISTS
				|| statusCode == DownloadErrorMessages.SESSION_DOWNLOAD_COMPLETE
				|| statusCode == DownloadErrorMessages.SESSION_PENDING) {
			// OK
		} else {
			// Its error!!!
			throw new Exception(errorMessage);
		}
		
		// The DrmSession is built from the whole top-level reply, not from a nested "session"
		// object.
		DrmSession drmSession = new DrmSession(jsonObject);
		drmSession.setState(statusCode);
		return drmSession;
		
	}
	
	public DownloadContext initDownloadDrm(String path, String guid, boolean expSd) throws Exception
	{
		// expSd is passed to the native call as 1 or 0. Only code 0 is accepted.
		String drmResponse = sdkInitDownloadContext(path, guid, (expSd ? 1 : 0));
		Logger.debug("InitDownloadDRM CONETXT : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int statusCode = jsonObject.getInt("errcode");
        String errorMessage = getErrorMessage(statusCode);
		
		if(statusCode != 0) {
			/*
			 * Error
			 */
			throw new Exception(errorMessage);
		}
		
		DownloadContext downloadContext = new DownloadContext(jsonObject);
		// The raw JSON reply string is stored through setCoverUrl.
		downloadContext.setCoverUrl(drmResponse);			
		return downloadContext;
	}
	
	/*
	 * return permission of mount point
	 * -1 on error
	 *  0 sdcard is locked
	 *  1 read only
	 *  2 read-write
	 */
	public int getVolumeAccessMode(String mountPath)
	{
		// From API 19 the mount table is not read and write access (2) is always reported.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return 2; // Defined as write
		}
		
		int ret = -1;
		Scanner scanner = null;
		try {
            scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                Logger.info("Mount SCAN: "+line);
                
                //Check permission if sdcard is RO
                String element, access;
                if (line.startsWith("/dev/block/vold/")) {
                	String[] lineElements = line.split("[ \t]+");
                	element = lineElements[1];
                	// The match uses contains, so a query for "/mnt/sdcard/Movies" matches mount
                	// point "/mnt/sdcard". Each later matching line overwrites ret, so the last
                	// match wins.
                	if(mountPath.contains(element)) {
                		access = lineElements[3];
	                	Logger.info("Mount access: " + access);
	                	// Only the first two characters of the options field are compared:
	                	// "rw,nosuid" gives "rw" and returns 2, "ro,..." returns 1, and anything
	                	// else returns 0.
	                	access = access.substring(0, 2);
	                	Logger.info("Mount access: " + access);
	                	//lineElements[1] => mountpoint
	                	//lineElements[3] => flag: ro,rw : read/write, ro : read only...
	                	if(access.equalsIgnoreCase("rw")) {
	                		ret = 2;
	                	} else if(access.equalsIgnoreCase("ro")) {
	                		ret = 1;
	                	} else { // Block flag meant sdcard is locked
	                		ret = 0;
	                	}
	                	
	                }
                	Logger.info("MountsFileAccess element===>" + element);
                	Logger.info("MountsFileAccess access===>" + ret);
                }
            }

        } catch (Exception e) {
        	// An exception ends the scan and the value reached so far is returned, which is -1 if
        	// no line has matched yet.
        	e.printStackTrace();
        } finally {
        	if (scanner != null) scanner.close();
        }
		
		return ret;
	}
	
	
	/*
	 * Check that the path can be queried with StatFs
	 */
	public boolean isPathAccessible(String path)
	{		
		StatFs statFs;
		
		try {
			// The StatFs constructor throws IllegalArgumentException when the path can't be
			// stat'd; that case, or any other exception, gives false.
			statFs = new StatFs(path);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void release()
	{
		Logger.info("### [ FINALIZE ] ###");
		// Calls the native Finalize; nothing in this class resets state, so initialize is the only
		// way back in.
		Finalize();
	}
	
	/*
	 * throw exception if result is neither 0
	 * nor the content-not-available code
	 */
	public void deleteContent(String cid) throws Exception
	{
		// The message is looked up before the status check, so this also happens on success.
		int drmResponse = DeleteContent(cid);
		String err_msg = getErrorMessage(drmResponse);
		if (drmResponse != 0 && drmResponse != DownloadErrorMessages.CONTENT_NOT_AVAILABLE) {
			throw new Exception (err_msg);
		}
	}
	
	public int checkPlayRight(String path,
							String handler,
							String player,
							String webpage, boolean netState) { 
		
		Logger.info("conentPath : " + path
					+ " | customerId : " + handler 
					+ " | userId : " + player
					+ " | cid : " + webpage);
		Logger.debug("NETSTATE: [ " + (netState ? 1 : 0) + " ]");
		// No errcode mapping happens here, and nothing is thrown; callers must read the native int
		// themselves.
		return GetContentPlayRight(path, handler, player, webpage, (netState ? 1 : 0));
	}
	
	public int updateContent(String cid) {
		// Returns the native status unchanged, without error mapping.
		return UpdateContent(cid);
	}
	
	public int updateContentWithPath(String contendId,String path) {
		// Returns the native status unchanged, without error mapping.
		return sdkUpdateContent(contendId, path);
	}
	
	public DrmSession checkContinueDownload(String contendId) throws Exception {
		
		String drmResponse = CheckContinueDownloadContent(contendId);
		Logger.info("CONTINUE : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		// Uses the same accepted set as requestDownloadHeader and getDownloadHeader, so all three
		// return a DrmSession whose state is one of those codes.
		if (response == 0
				|| response == DownloadErrorMessages.SESSION_RESUMABLE
				|| response == DownloadErrorMessages.SESSION_ALREADY_EXISTS
				|| response == DownloadErrorMessages.CONTENT_NOT_AVAILABLE 
				|| response == DownloadErrorMessages.SESSION_DOWNLOAD_COMPLETE
				|| response == DownloadErrorMessages.SESSION_PENDING) {
			// OK
		} else {
			// Its error!!!
			throw new Exception(errorMessage);
		}
		
		DrmSession drmSession = new DrmSession(jsonObject);
		drmSession.setState(response);
		return drmSession;
	}
	
	public DrmSession checkContinueSession(String contentId, String userId) throws Exception {
		
		ArrayList<String> exceptionPath = new ArrayList<String>();
		
		// The reply is handled in the same way as in checkContinueDownload, but it comes from the
		// sdk variant, which takes the content ID and the user ID.
		String drmResponse = sdkCheckContinueDownloadContent(contentId, userId);
		Logger.info("CONTINUE : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		if (response == 0
				|| response == DownloadErrorMessages.SESSION_RESUMABLE
				|| response == DownloadErrorMessages.SESSION_ALREADY_EXISTS
				|| response == DownloadErrorMessages.CONTENT_NOT_AVAILABLE 
				|| response == DownloadErrorMessages.SESSION_DOWNLOAD_COMPLETE
				|| response == DownloadErrorMessages.SESSION_PENDING) {
			// OK
		} else {
			// Its error!!!
			throw new Exception(errorMessage);
		}
		
		DrmSession drmSession = new DrmSession(jsonObject);
		drmSession.setState(response);
		return drmSession;
	}
	
	/**
	 * Looks the code up in the protocol table first and falls back to the download table when that
	 * gives an empty string. If both give nothing, the generic "err_system" resource is used and
	 * the code is appended on a new line. For example, an unknown code -5 gives errorPrefix + the
	 * system message + "\n [ -5 ]". The prefix is always present.
	 */
	public String getErrorMessage(int error_code) {
		String package_nm = context.getPackageName();
		String error_msg = "";
		try {
			error_msg = ProtocolErrorMessages.getProtocolMessage(error_code,
																resources,
																package_nm);
			if ("".equals(error_msg)) {
				error_msg = DownloadErrorMessages.getDownloadMessage(error_code,
																	resources,
																	package_nm);
			}
		} catch (Exception e) {
			// A lookup that throws leaves error_msg as it was before the failing call, so the
			// generic fallback below can still apply.
			e.printStackTrace();
		}
		if (0 == error_msg.length()) {
			try {
				error_msg = DownloadErrorMessages.getStringResource("err_system",
																resources,
																package_nm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			error_msg = error_msg + "\n [ " + error_code + " ]";
		}
		return errorPrefix + error_msg;
	}

	public int deleteSession(String contentId, DrmSession drmSession) {
		
		// A null session returns -1 without calling into the library.
		int drmResponse = -1;
		if(drmSession != null) {
			drmResponse = DeleteSessionInfo(contentId, drmSession.toJsonString());
		}
		
		return drmResponse;
	}
	
	public void endDownload(String contendId, DrmSession drmSession, boolean isByLibrary) throws Exception {
		
		int response = -1;
		// Chooses the native end call. In the sdk branch, responseUrl is fixed at 0 and the
		// session JSON is sent as the response header. drmSession must not be null, because
		// toJsonString is called in both branches.
		if(isByLibrary) {
			response = EndDownload(contendId, drmSession.toJsonString());
		} else {
			response = sdkEndDownload(contendId, 0, drmSession.toJsonString());
		}
		
		String errorMessage = getErrorMessage(response);
		// Not-available content counts as success, just as it does in deleteContent.
		if(response != DownloadErrorMessages.CONTENT_NOT_AVAILABLE && response != 0) {
			throw new Exception(errorMessage);
		} 
	}
	
	public DrmSession getDownloadHeader(String url, String guid, String contendId, String secureCode) throws Exception
	{				
		// The native reply is accepted and wrapped in the same way as in requestDownloadHeader,
		// but through the non-sdk header call.
		String drmResponse = GetDownloadContentHeader(url, guid, contendId, secureCode);
		Logger.info("CONTINUE : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int statusCode = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(statusCode);
		Logger.info("SESSION_ERROR_CODE : ["+statusCode+"]");

		if (statusCode == 0 
				|| statusCode == DownloadErrorMessages.SESSION_RESUMABLE
				|| statusCode == DownloadErrorMessages.CONTENT_NOT_AVAILABLE 
				|| statusCode == DownloadErrorMessages.SESSION_ALREADY_EXISTS
				|| statusCode == DownloadErrorMessages.SESSION_DOWNLOAD_COMPLETE
				|| statusCode == DownloadErrorMessages.SESSION_PENDING) {
			// OK
		} else {
			// Its error!!!			
			throw new Exception(errorMessage);
		}
		
		DrmSession drmSession = new DrmSession(jsonObject);
		drmSession.setState(statusCode);
		return drmSession;
		
	}

	/*
	 * Initialize the lib with the app's database
	 */
	public void initialize(Context context, String defaultSystemPath, String defaultPlayer) throws Exception{
		
		
		// The database path comes from the application context's database directory; Android only
		// builds the path here and does not create the file.
		String databasePath = context.getApplicationContext().getDatabasePath("aqua_dnp.db").getPath();
		// The flag is always 0. Any nonzero result throws, with its mapped message.
		int libResponse = this.Initialize(defaultSystemPath, defaultPlayer, databasePath, 0);
		String errorMessage = this.getErrorMessage(libResponse);
		if (libResponse != 0) {
			throw new Exception(errorMessage);
		}
	}

	public String encryptString(String source) {
		String result;
		try {
			// Only Exception is caught, and it becomes a null return; an Error such as
			// UnsatisfiedLinkError still propagates.
			result = this.Encrypt(source);
		} catch (Exception e) {
			return null;
		}
		return result;
	}
	
	public ArrayList<LmsSettings> getCpInfoList() throws Exception {
		
		String libResponse = this.GetCPInfoList();
		Logger.info("CP_INFO : ["+libResponse+"]");
		JSONObject jsonObject = new JSONObject(libResponse);
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		if (response != 0) {
			throw new Exception(errorMessage);
		}
		
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("customers");
			ArrayList<LmsSettings> lmsSettingList = new ArrayList<LmsSettings>();
					
			// Each customer ID is sent to DownloadNotify before its LmsSettings is built. If a
			// later entry fails to parse, the notices already sent stay sent and the method
			// returns null.
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				String customerId = object.getString("customerid");
				this.DownloadNotify(customerId);
				lmsSettingList.add(new LmsSettings(object));
			}
			return lmsSettingList;
		} catch (Exception e) {
			// A parse failure after a successful status check is only logged, and the caller gets
			// null instead of an exception.
			Logger.logError("JSON", e);
		}
		return null;
	}
	
	public String decryptHttp(String result) {
		// Passes the native result straight through, with no errcode check.
		return this.DecryptHttp(result);
	}

	public String getDeviceId(Context mContext) throws Exception {

		Logger.verbose("[ getDeviceID ]");
		Logger.debug("Orin getDeviceID 1");
		if (Build.VERSION.SDK_INT >= 18) {
			Logger.debug("Orin getDeviceID 2");
			String wideID = "";
			wideID = getWidevineDeviceId();
        	Logger.debug("Orin getDeviceID 3 " + wideID);
			if (!wideID.isEmpty()) {
				Logger.info("DEVICE NUMBER UU WIDE : " + wideID);
				// The Base64 ID is split into chars 0-19 and chars 21 onward, so char 20 is not
				// used. The two String hashCodes are sign-extended into the UUID's high and low 64
				// bits, which gives a stable ID for the same device ID.
				String part1 = wideID.substring(0, 20);
				String part2 = wideID.substring(21);
				UUID uuidWide = new UUID((long)part1.hashCode(), (long)part2.hashCode());
				Logger.info("DEVICE NUMBER UU WIDE 2 : " + uuidWide.toString());
				return uuidWide.toString();
			}
		}
		// Fall back to ANDROID_ID
		String deviceUuid = "" + Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// With a hash h, the UUID uses h as its high bits and h << 16 as its low bits. For
		// example, h = 1 gives "00000000-0000-0001-0000-000000010000".
		UUID uuid = new UUID(deviceUuid.hashCode(),
				((long) deviceUuid.hashCode() << 16));

		Logger.info("DEVICE NUMBER UU: " + uuid.toString());
		return uuid.toString();
	}

	public DrmSession getDownloadSession(String url, String guid) throws Exception {
		
		
		String drmResponse = GetDownloadSession(url, guid);
		// Unlike getDownloadHeader, this DrmSession is new and filled only from the four "session"
		// fields; no state is set on it.
		DrmSession drmSession = new DrmSession();
		Logger.info("getDownLoadSession : "+drmResponse);
		JSONObject jsonObject = new JSONObject (drmResponse);
		
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		if( response != 0 ) {
			throw new Exception (errorMessage);
		}
		JSONObject sessionInfoJson = jsonObject.getJSONObject("session");
		String sid = sessionInfoJson.getString("sid");
		String tid = sessionInfoJson.getString("tid");
		int hash = sessionInfoJson.getInt("hash");
		int tid_hash_count = sessionInfoJson.getInt("tid_hash_count");

		drmSession.setSid(sid);
		drmSession.setTid(tid);
		drmSession.setHash(hash);
		drmSession.setTidHashCount(tid_hash_count);
		return drmSession;
	}
	
	/**
	 * Works like initDownloadDrm, but through the non-sdk native call, which takes no SD flag.
	 * Only code 0 is accepted, and the raw reply is again stored through setCoverUrl.
	 */
	public DownloadContext initDownloadContext(String defaultSystemPath, String guid) throws Exception {
		String drmResponse = InitDownloadContext(defaultSystemPath, guid);
		Logger.debug("CONETXT : "+drmResponse);
		JSONObject jsonObject = new JSONObject(drmResponse);
		int response = jsonObject.getInt("errcode");
		String errorMessage = getErrorMessage(response);
		if( response != 0 ) {
			throw new Exception (errorMessage);
		}
		DownloadContext downloadContext = new DownloadContext(jsonObject);
		downloadContext.setCoverUrl(drmResponse);
		return downloadContext;
	}
	
	public String getErrorPrefix() {
		return errorPrefix;
	}
	
	/*-------------------------------------------------------
	 * getExternalSDPaths return the secondary external files path
	 * on API 19+, otherwise the micro SD directories
	 *-------------------------------------------------------
	 */
	
	public ArrayList<String> getExternalSdPaths()
	{
		ArrayList<String> mounts = new ArrayList<String>();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
			if(dirs.length > 0) {
				// This loop only logs the directories.
				for(File dir : dirs) {
					if(dir != null) {
						Logger.info("getExternalSDOnlyPath=>" + dir.getAbsolutePath());
					}
				}
			}
			// Index 1 is the first secondary storage's app-specific directory; at most one path is
			// returned on this branch, and an empty list when no secondary storage is present.
			if (dirs.length > 1 && dirs[1] != null) {
				String path = dirs[1].getAbsolutePath();
				Logger.info("getExternalSDOnlyPath=add=>" + path);
				mounts.add(path);
			}
		}
		else {
			mounts = getMicroSdOnlyDirectories();
		}
		
		return mounts;
	}
	
	/*-------------------------------------------------------
	 * getMicroSDCardOnlyDirectory() - ULTILITY
	 *-------------------------------------------------------
	 */
	
	public ArrayList<String> getMicroSdOnlyDirectories()
	{
		ArrayList<String> mounts = getMountedVolumePaths();
		ArrayList<String> vold = readVoldFstabPaths();
				
		//compare mounts and vold
		//if a mount values are missing in vold it's not the microSDcard -> removed.
		for (int i = 0; i < mounts.size(); i++)
		{
			String mount = mounts.get(i);
						
			if (!vold.contains(mount))
			{
				// Stepping i back after a removal makes the loop's i++ land on the element that
				// moved into the freed slot, so no entry is skipped.
				mounts.remove(i--);
			}else {
				File dir = new File(mount);
				if(dir.exists() && dir.isDirectory()) {
					/* Path may not be accessible but seem to be mounted */
					if(!isPathUsable(mount)) {
						Logger.info("getMicroSDCardOnlyDirectory removed2===>" + mount);
						mounts.remove(i--);
					}
					else if(!isPathAccessible(mount)) {
						Logger.info("getMicroSDCardOnlyDirectory removed3===>" + mount);
						mounts.remove(i--);
					}
				}
				else
				{
					Logger.info("getMicroSDCardOnlyDirectory removed===>" + mount);
					mounts.remove(i--);
				}
			}
		}
		return mounts;
	}
	
	/**
	 * Calls StorageManager's getVolumePaths and getVolumeState through reflection. It counts
	 * mounted volumes in the order they are listed and keeps only the second and the third.
	 */
	public ArrayList<String> getMountedSdCardPaths()
	{
		ArrayList<String> sdCardPathList = new ArrayList<String>();
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		if (mStorageManager != null) {
			try {
				String[] volumes = (String[]) mStorageManager.getClass()
						.getMethod("getVolumePaths").invoke(mStorageManager);
				if(volumes!=null){
					// 마운트된 sdCard 개수
					int mountedSdCardNumber = 0;
					Method getVolumeState = mStorageManager.getClass()
							.getMethod("getVolumeState", new Class[] { String.class });

					for (String volume : volumes) {
						Object result = getVolumeState
								.invoke(mStorageManager, new Object[] { volume });
						Logger.info("getVolumeState: "+ result);
						// For example, if volumes A, C, D and E are mounted and B is not, the
						// counts are A=1, C=2, D=3 and E=4, so the result is [C, D].
						if (Environment.MEDIA_MOUNTED.equals(result)) {
							++mountedSdCardNumber;
							if (mountedSdCardNumber == 2) {
								sdCardPathList.add(volume);
								Logger.info("PATH_SDCARD_2: " +volume);
							}
							
							if (mountedSdCardNumber == 3) {
								sdCardPathList.add(volume);
								Logger.info("PATH_SDCARD_3: " +volume);
							}
						}
					}// for loop end
					
					Logger.info("mounted sdcard unmber: "+ mountedSdCardNumber);
				}
			} catch (NoSuchMethodException e) {
				// A missing or inaccessible method is rethrown unchecked, so on such devices the
				// caller gets a RuntimeException instead of an empty list.
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				// If an invoked method throws, the message is only logged and the paths collected
				// before the failure are returned.
				Logger.info(e.getMessage());
			}
		}
		
		return sdCardPathList;
	}
	
}
