/*
 * Static logging wrappers over android.util.Log that use four tags: a general one plus separate
 * tags for playback, object dumps and network messages. The enabled switch is private, starts true
 * and nothing in the class changes it, so every method writes. The dump methods print one line per
 * field, with the value in brackets.
 */
package kr.co.soldera.soldera.util;

import android.util.Log;

import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.model.VideoInfo;

public class Logger {
    private static boolean enabled = true;
    private static String tag = "CDN";
    private static String playTag = "CDNPLAY";
    private static String infoTag = "CDNINFO";
    private static String netTag = "CDNNET";

    /**
     * Writes under the "RUM" tag without checking enabled.
     */
    public static void logRum(String msg) {
        Log.i("RUM", msg);
    }
    public static void logContent(app.player.PlayContent content) {
        if (enabled) {
        	// A null content is reported through logError instead of being dumped.
        	if (content == null) {
        		logError("CONTENT IS NULL");
        	} else {
            	// The labels are fixed text and do not always name the getter they print; for
            	// example, DOWNLOADURL shows getExtraInfo and ERRORCODE shows getPriority. Read
            	// the getter, not the label.
            	Log.i(infoTag, "CONTENT CID : [ " + content.getContentId() + " ]");
        	    Log.i(infoTag, "CONTENT PATH : [ " + content.getContentPath() + " ]");
        	    Log.i(infoTag, "CONTENT CUSTOMERID : [ " + content.getCustomerId() + " ]");
        	    Log.i(infoTag, "CONTENT DOWNLOADURL : [ " + content.getExtraInfo() + " ]");
        	    Log.i(infoTag, "CONTENT ERRORCODE : [ " + content.getPriority() + " ]");
        	    Log.i(infoTag, "CONTENT EXPIRED : [ " + content.getExpired() + " ]");
        	    Log.i(infoTag, "CONTENT PLAYCOUNT : [ " + content.getPlayCount() + " ]");

        	    Log.i(infoTag, "CONTENT END_DATE : [ " + content.getEndDate() + " ]");
        	    Log.i(infoTag, "CONTENT START_DATE : [ " + content.getStartDate() + " ]");
        	    Log.i(infoTag, "CONTENT REST_PLAYCOUNT : [ " + content.getRestPlayCount() + " ]");
        	    // Repeats the REST_PLAYCOUNT label but prints getRestTime.
        	    Log.i(infoTag, "CONTENT REST_PLAYCOUNT : [ " + content.getRestTime() + " ]");
        	    Log.i(infoTag, "CONTENT USERID : [ " + content.getUserId() + " ]");
			}
        }        
    }
    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }        
    }
    /**
     * There is no null check here, unlike logContent, so a null info throws NullPointerException
     * on the first line. The labels again do not follow the getters: CID prints getName and
     * FILEPATH prints info.toString().
     */
    public static void logDownloadInfo(ContentRights info) {
        if (enabled) {
            Log.i(infoTag, "CID : [ " + info.getName() + " ]"); 
            Log.i(infoTag, "PATH : [ " + info.getDescription() + " ]");
            Log.i(infoTag, "CUSTOMERID : [ " + info.getCustomerId() + " ]");
            Log.i(infoTag, "CONTEXT : [ " + info.getCoverUrl() + " ]");
            Log.i(infoTag, "URL : [ " + info.getDownloadListUrl() + " ]");
            Log.i(infoTag, "subtitle URL : [ " + info.getThumbnailUrl() + " ]");
            Log.i(infoTag, "ERRMSG : [ " + info.getStreamUrl() + " ]");
            Log.i(infoTag, "FILEPATH : [ " + info.toString() + " ]");
            Log.i(infoTag, "INTERVAL : [ " + info.getRetryCount() + " ]");
            Log.i(infoTag, "RIGHTSIZE : [ " + info.getTotalBytes() + " ]");
            Log.i(infoTag, "STATUS : [ " + info.getState() + " ]");
            Log.i(infoTag, "TOTALSIZE : [ " + info.getProgress() + " ]");
            Log.i(infoTag, "USERID : [ " + info.getUserId() + " ]");
        }        
    }
    public static void logVerbose(String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }
    public static void logError(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }        
    }
    public static void logErrorWithThrowable(String msg, Throwable th) {
        if (enabled) {
            Log.e(tag, msg, th);
        }        
    }
    public static void logInfo(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }        
    }
    public static void logNetDebug(String msg) {
        if (enabled) {
            // Net messages are wrapped in brackets, so "timeout" is logged as "[ timeout ]".
            Log.d(netTag, "[ "+msg+" ]");
        }        
    }
    public static void logNetError(String msg) {
        if (enabled) {
            Log.e(netTag, "[ "+msg+" ]");
        }        
    }
    public static void logNetErrorWithThrowable(String msg, Throwable th) {
        if (enabled) {
            Log.e(netTag, "[ "+msg+" ]", th);
        }        
    }
    public static void logPlayDebug(String msg) {
        if (enabled) {
            Log.d(playTag, msg);
        }        
    }
    /**
     * There is no null check here. getBookmarkPos stores "" into a null bookmark position, so
     * logging changes the object it dumps. The URL label appears twice and prints getFileName both
     * times, while getUrl is printed under STREAMPATH.
     */
    public static void logVideoInfo(VideoInfo info) {
        if (enabled) {
            Log.i(infoTag, "VIDEOINFO CID : [ " + info.getCid() + " ]"); 
            Log.i(infoTag, "VIDEOINFO CONTENTNAME : [ " + info.getContentName() + " ]");
            Log.i(infoTag, "VIDEOINFO CUSTOMER : [ " + info.getCustomer() + " ]");
            Log.i(infoTag, "VIDEOINFO CUSTOMERID : [ " + info.getCustomerId() + " ]");
            Log.i(infoTag, "VIDEOINFO FILEPATH : [ " + info.getFilePath() + " ]");
            Log.i(infoTag, "VIDEOINFO CONTENTPATH : [ " + info.getContentPath() + " ]");
            Log.i(infoTag, "VIDEOINFO ID : [ " + info.getVideoId() + " ]");
            Log.i(infoTag, "VIDEOINFO POSITION : [ " + info.getPosition() + " ]");
            Log.i(infoTag, "VIDEOINFO PROJECTID : [ " + info.getProjectId() + " ]");
            Log.i(infoTag, "VIDEOINFO URL : [ " + info.getFileName() + " ]");
            Log.i(infoTag, "VIDEOINFO USERID : [ " + info.getUserId() + " ]");            
            Log.i(infoTag, "VIDEOINFO BOOKMARKPOS : [ " + info.getBookmarkPos()+"]");            
            Log.i(infoTag, "VIDEOINFO BOOKMARKUSE : [ " + info.getBookmarkUse()+"]");                        
            Log.i(infoTag, "VIDEOINFO STREAMPATH : [ " + info.getUrl()+"]");                         
            Log.i(infoTag, "VIDEOINFO SUBTITLEURL : [ " + info.getSubtitleUrl()+"]");                                     
            Log.i(infoTag, "VIDEOINFO URL : [ " + info.getFileName()+"]");                                                 
        }        
    }
}
