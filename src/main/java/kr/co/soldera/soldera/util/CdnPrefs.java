/*
 * Stores the app's playback, download and account settings in one private SharedPreferences file
 * named "CDN". Every write is applied with commit(), which writes synchronously, and its boolean
 * result is ignored. Several setters also pass the same value to PlayerSettings, so the player
 * library's copy matches the stored one. Others only store it: audio boost and delay, speed,
 * subtitle delay, aspect ratio, networks and follow-up play. initDefaults seeds all of these once,
 * guarded by the "FIRST" flag.
 */
package kr.co.soldera.soldera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixlefen.media.utils.PlayerSettings;

public class CdnPrefs {
	
	/**
	 * Keys used by the typed getters and setters below; other settings pass string literals
	 * straight to setInt, setFloat or setBoolean.
	 */
	private static String downloadKey = "DOWNLOAD";
	private static String nativeMediaKey = "NATIVEMEDIA";
	private static String customerKey = "CUSTOMER";
	private static String userIdKey = "USERID";
	private static String cidKey = "CID";
	private static String mp4Key = "MP4";
	private static String storageKey = "STORAGE";
	private static String content1Key = "Content1";
	
	/**
	 * Stores the position and then forwards the same int to PlayerSettings as its subtitle output
	 * setting.
	 */
	public static void setSubtitlePosition(Context cnt, int iPosition){
		setInt(cnt, "SUBTITLEPOSITION", iPosition);
		PlayerSettings.setOutputSubtitle(cnt, iPosition);
	}
	
	public static void setMp4Path(Context cnt, String strMp4Path){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(mp4Key, strMp4Path);
		edit.commit();
	}
	
	public static String getMp4Path(Context cnt){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		// Returns null when no path has been saved, either by setMp4Path or by saveUserInfo, which
		// writes the same key.
		return pref.getString(mp4Key, null);
	}
	
	public static void setStorageRootPath(Context cnt, String strRootPath)
	{
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(storageKey, strRootPath);
		edit.commit();
		Logger.logInfo("setStoageRootPath==>" + strRootPath);
	}
	
	public static void setNativeMedia(Context cnt, boolean isNativeMedia)
	{
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(nativeMediaKey, isNativeMedia);
		edit.commit();
	}
	
	/**
	 * Reads any boolean key; a key never written yields false, so the "FIRST" flag reads false on
	 * a fresh install.
	 */
	public static Boolean getFlag(Context cnt, String key){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}
	
	public static String getContent1(Context cnt){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		return pref.getString(content1Key, null);
	}
	
	public static String getStorageRootPath(Context cnt){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		// A missing key yields "" rather than null; isStorageOption tells "never set" apart from a
		// stored value.
		String strStoagePath = pref.getString(storageKey, "");
		Logger.logInfo("getStoageRootPath==>" + strStoagePath);
		return strStoagePath;
	}
	
	/**
	 * Returns false whatever is stored; neither cnt nor any preference is read.
	 */
	public static boolean isDisabled(Context cnt){
		
		boolean isDisabled = false;
		return isDisabled;
	}
	
	public static boolean isDownload(Context cnt){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		return pref.getBoolean(downloadKey, false);
	}
	
	public static boolean isStorageOption(Context cnt)
	{
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		// Tests only whether the key exists, so it is true once any root path has been saved,
		// including an empty string.
		boolean isStorageOption = pref.contains(storageKey);
		Logger.logInfo("isStorageOption==>" + isStorageOption);
		return isStorageOption;
	}
	
	public static boolean isNativeMedia(Context cnt)
	{
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		return pref.getBoolean(nativeMediaKey, false);
	}
	
	public static void setAudioBoost(Context cnt, int iPercentage){
		setInt(cnt, "AUDIOBOOST", iPercentage);
	}
	
	public static void setAudioDelay(Context cnt, float fltMilliseconds){
		setFloat(cnt, "AUDIODELAY", fltMilliseconds);
	}
	
	public static void setBoolean(Context cnt, String strKey, Boolean bValue){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean(strKey, bValue);
		edit.commit();
	}
	
	/**
	 * Returns true only on the first run, after writing every default below; each later call
	 * returns false and leaves the stored settings alone.
	 */
	public static boolean initDefaults(Context cnt){
		
		// Runs on every call, before the first-run check, so the player library's defaults are
		// applied even when the app's own settings are kept.
		PlayerSettings.setDefaultValues(cnt);
		if (getFlag(cnt, "FIRST")) return false;
		// The flag is committed before the defaults are written, so if a later setter throws, the
		// next call still returns false and does not write them again.
		setBoolean(cnt, "FIRST", true);

		setNetworks(cnt, false);
		setNetworkBuffer(cnt, 5);
		setScreenOrientation(cnt, 0);
		setScreenAspectRatio(cnt, 0);
		setSeekMethod(cnt, 1);
		// The int 1 widens to the float 1.0f.
		setSpeed(cnt, 1);
		setRevTerm(cnt, 10);
		setFfTerm(cnt, 10);
		setFollowUpPlay(cnt, true);
		setAudioDelay(cnt, 0f);
		setAudioBoost(cnt, 100);
		setShowSubtitle(cnt, true);
		setSubtitleDelay(cnt, 0f);
		// This and the forwarding setters above (buffer 5, orientation 0, seek method 1, rewind
		// and fast-forward 10 seconds, subtitle shown) also push their values into PlayerSettings.
		setSubtitlePosition(cnt, 1);
		setNativeMedia(cnt, false);
		return true;
	}
	
	public static void setContent1(Context cnt, String strContent1){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(content1Key, strContent1);
		edit.commit();
	}
	
	public static void setFfTerm(Context cnt, int iSeconds){
		setInt(cnt, "FF_TERM", iSeconds);
		PlayerSettings.setFastForward(cnt, iSeconds);
	}
	
	public static void setFollowUpPlay(Context cnt, boolean bFollowUp){
		setBoolean(cnt, "FLLOWUPPLAY", bFollowUp);
	}
	
	/**
	 * All four strings go through one editor and one commit, so they are saved together; the mp4
	 * path overwrites any value from setMp4Path.
	 */
	public static void saveUserInfo(Context cnt, String strMp4, String strCustomer, String strCid, String strUserid){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString(mp4Key, strMp4);
		edit.putString(customerKey, strCustomer);
		edit.putString(userIdKey, strUserid);
		edit.putString(cidKey, strCid);
		edit.commit();
	}
	
	public static void setFloat(Context cnt, String strKey, float fltValue){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putFloat(strKey, fltValue);
		edit.commit();
	}
	
	/**
	 * Overwrites any existing value under strKey; setInt, setFloat and setBoolean all write to the
	 * same "CDN" file as the typed setters.
	 */
	public static void setInt(Context cnt, String strKey, int iValue){
		SharedPreferences pref = cnt.getSharedPreferences("CDN", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putInt(strKey, iValue);
		edit.commit();
	}
	
	public static void setNetworks(Context cnt, boolean bNetworks){
		setBoolean(cnt, "NETWORKS", bNetworks);
	}
	
	public static void setNetworkBuffer(Context cnt, int iDataSize){
		setInt(cnt, "NETWORKBUFFER", iDataSize);
		PlayerSettings.setBufferSize(cnt, iDataSize);
	}
	
	public static void setRevTerm(Context cnt, int iSeconds){
		setInt(cnt, "REV_TERM", iSeconds);
		PlayerSettings.setFastBackward(cnt, iSeconds);
	}
	
	public static void setScreenAspectRatio(Context cnt, int iRatio){
		setInt(cnt, "SCREENASPECTRATIO", iRatio);
	}
	
	public static void setScreenOrientation(Context cnt, int iOrientation){
		setInt(cnt, "SCREENORIENTATION", iOrientation);
		PlayerSettings.setScreenRotation(cnt, iOrientation);
	}
	
	public static void setSeekMethod(Context cnt, int iMethod){
		setInt(cnt, "SEEKMETHOD", iMethod);
		PlayerSettings.setNavigation(cnt, iMethod);
	}
	
	public static void setShowSubtitle(Context cnt, boolean bShow){
		setBoolean(cnt, "SHOWSUBTITLE", bShow);
		// Inverted on purpose for PlayerSettings, which takes a hide flag: passing true (show)
		// sends false (do not hide).
		PlayerSettings.setSubtitleHide(cnt, !bShow);
	}
	
	public static void setSpeed(Context cnt, float fltSpeed){
		setFloat(cnt, "SPEED", fltSpeed);
	}
	 
	public static void setSubtitleDelay(Context cnt, float fltMilliseconds){
		setFloat(cnt, "SUBTITLEDELAY", fltMilliseconds);
	}
}
