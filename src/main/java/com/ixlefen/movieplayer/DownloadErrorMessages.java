/*
 * Translates the negative download and DRM result codes defined here into user-facing text from
 * the app's string resources. getDownloadMessage compares the code against each constant in turn.
 * On a match it passes a fixed resource name to getStringResource, which resolves the name to an
 * id in the given package and reads the string. Codes with no branch come back as an empty string:
 * 0, the positive 903 and 904, and the session codes -504, -506, -508, -510 and -511. Several
 * distinct codes share one resource; for example, every GENERIC_FAIL code maps to
 * CDDR_DL_RESULT_FAIL.
 */
package com.ixlefen.movieplayer;

import android.content.res.Resources;

/**
 * Maps download result codes to localized string resources.
 */
public class DownloadErrorMessages {

	/**
	 * Has no branch in getDownloadMessage, so 0 yields an empty string.
	 */
	public static final int UNSET_ZERO = 0;

    /**
     * Each GENERIC_FAIL code resolves to the shared CDDR_DL_RESULT_FAIL resource, so callers
     * cannot tell these codes apart from the message alone.
     */
    public static final int GENERIC_FAIL_1 = -1;
    public static final int GENERIC_FAIL_101 = -101;
    public static final int GENERIC_FAIL_201 = -201;
    public static final int GENERIC_FAIL_202 = -202;
    public static final int GENERIC_FAIL_301 = -301;
    
	public static final int GENERIC_FAIL_302 = -302;
	/**
	 * -303 is the only code mapped to CDDR_DL_FILE_NOT_EXIST; -306, which falls between it and
	 * -307, is declared further down.
	 */
	public static final int FILE_NOT_EXIST = -303;
	public static final int GENERIC_FAIL_304 = -304;
	public static final int FILE_READ_FAIL = -305;
	public static final int FILE_WRITE_FAIL = -307;
	public static final int FILENAME_INVALID = -308;
	public static final int FILE_DELETE_FAIL = -309;
	public static final int FILE_SEEK_FAIL = -310;
	
	public static final int GENERIC_FAIL_401 = -401;
	public static final int GENERIC_FAIL_402 = -402;
	public static final int GENERIC_FAIL_403 = -403;
	public static final int GENERIC_FAIL_404 = -404;
	public static final int GENERIC_FAIL_405 = -405;
	public static final int GENERIC_FAIL_406 = -406;

	/**
	 * -501 to -503 and -509 each map to their own CDDR_DL_ resource rather than the generic
	 * failure text.
	 */
	public static final int SIGNATURE_MISMATCH = -501;
	public static final int VERSION_MISMATCH = -502;
	public static final int RIGHT_OBJECT_INCORRECT = -503;

	public static final int RIGHT_OBJECT_TIME_ERROR = -509;
	
	public static final int GENERIC_FAIL_505 = -505;
	public static final int GENERIC_FAIL_507 = -507;
	public static final int GENERIC_FAIL_515 = -515;
	public static final int GENERIC_FAIL_522 = -522;

	/**
	 * The three WEB_*_PARAM_PARSE_FAIL codes each have their own resource, unlike the generic
	 * failures around them.
	 */
	public static final int WEB_REGISTER_PARAM_PARSE_FAIL = -523;
	public static final int WEB_PLAY_PARAM_PARSE_FAIL = -524;
	public static final int WEB_DOWNLOAD_PARAM_PARSE_FAIL = -525;

	public static final int CONTENT_RIGHT_MISMATCH = -526;
	public static final int CONTENT_HEADER_INVALID = -528;

	/**
	 * Device registration and licensing failures each resolve to a dedicated resource name.
	 */
	public static final int REGISTER_DEVICE_FAIL = -530;
	public static final int CONTENT_LICENSE_FAIL = -531;

	public static final int ISSUE_RIGHT_FAIL = -532;
	public static final int CHECK_RIGHT_EXPIRED = -533;

	// Maps to an empty message
	public static final int EMPTY_RESULT_534 = -534;

	/**
	 * CONTENT_INFO_WARNING and STATUS_NOT_PLAYABLE reuse this value, so they produce the same
	 * CONTENT_HEADER_TIME_NOT_START message as -535 and -306.
	 */
	public static final int CONTENT_HEADER_TIME_NOT_START_535 = -535;
	/**
	 * Also the value of CONTENT_INFO_NOTICE and STATUS_NOT_AUTHORIZED, which therefore map to
	 * CDDR_DL_CONTENT_HEADER_TIME_EXPIRED.
	 */
	public static final int CONTENT_HEADER_TIME_EXPIRED = -536;
	public static final int OFFLINE_EXPIRED_ONLINE_REQUIRED = -537;

	public static final int NETWORK_ERROR = -601;

	/**
	 * All SQL_INIT_FAIL codes from -701 to -705 share the CDDR_DL_SQL_INIT_FAIL resource.
	 */
	public static final int SQL_INIT_FAIL_701 = -701;
	public static final int SQL_INIT_FAIL_702 = -702;
	public static final int SQL_INIT_FAIL_703 = -703;
	public static final int SQL_INIT_FAIL_704 = -704;
	public static final int SQL_INIT_FAIL_705 = -705;

	public static final int SID_AUTH_FAIL = -801;
    
	/**
	 * Maps to the same CDDR_DL_CONTENT_HEADER_TIME_NOT_START resource as -535.
	 */
	public static final int CONTENT_HEADER_TIME_NOT_START_306 = -306;

	/**
	 * Positive, unlike every other code here, and with no branch in getDownloadMessage, so both
	 * 904 and 903 yield an empty string.
	 */
	public static final int DRM_ERROR_904 = 904;
	public static final int DRM_ERROR_903 = 903;

	/**
	 * Codes of the core that CDNDRM accepts instead of throwing. -535/-536 are kept with the
	 * content info (its priority, shown as its status); the session codes are kept as the
	 * DrmSession state, CONTENT_NOT_AVAILABLE meaning a plain (non-DRM) download.
	 */
	public static final int CONTENT_INFO_WARNING = CONTENT_HEADER_TIME_NOT_START_535;
	public static final int CONTENT_INFO_NOTICE = CONTENT_HEADER_TIME_EXPIRED;
	/**
	 * These aliases share values with the CONTENT_INFO constants above, so an int comparison
	 * cannot distinguish them; for example, STATUS_NOT_PLAYABLE and CONTENT_INFO_WARNING are both
	 * -535.
	 */
	public static final int STATUS_NOT_PLAYABLE = CONTENT_HEADER_TIME_NOT_START_535;
	public static final int STATUS_NOT_AUTHORIZED = CONTENT_HEADER_TIME_EXPIRED;
	/**
	 * The session codes from here down have no branch in getDownloadMessage and yield an empty
	 * string.
	 */
	public static final int CONTENT_NOT_AVAILABLE = -504;
	public static final int SESSION_RESUMABLE = -506;
	public static final int SESSION_ALREADY_EXISTS = -508;
	public static final int SESSION_DOWNLOAD_COMPLETE = -510;
	public static final int SESSION_PENDING = -511;

	/**
	 * 
	 * @param resultCode error code
	 * @param res the Android app environment for the current application.
	 * @param packageName The package name of the current application.  
	 * @return the message for the code, or an empty string if none matches
	 */
	public static String getDownloadMessage(int resultCode, Resources res, String packageName) {

		// Returned unchanged when no constant below matches.
		String resultMessage = "";
		
		// The checks are independent ifs rather than an else-if chain, so every constant is
		// compared on each call and the last matching assignment decides the result. For -303,
		// only the FILE_NOT_EXIST branch matches, giving CDDR_DL_FILE_NOT_EXIST.
		if(GENERIC_FAIL_1 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_101 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_201 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_202 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_301 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_302 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(FILE_NOT_EXIST == resultCode) {
			resultMessage = getStringResource("CDDR_DL_FILE_NOT_EXIST", res, packageName);
		}
		if(GENERIC_FAIL_304 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(FILE_READ_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_FILE_READ_FAIL", res, packageName);
		}
		// -306 sits among the file-error codes but shares the header-not-started message with
		// -535.
		if(CONTENT_HEADER_TIME_NOT_START_306 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_HEADER_TIME_NOT_START", res, packageName);
		}
		if(FILE_WRITE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_FILE_WRITE_FAIL", res, packageName);
		}
		if(FILENAME_INVALID == resultCode) {
			resultMessage = getStringResource("CDDR_DL_FILENAME_INVALID", res, packageName);
		}
		if(FILE_DELETE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_FILE_DELETE_FAIL", res, packageName);
		}
		if(FILE_SEEK_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_FILE_SEEK_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_401 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_402 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_403 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_404 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_405 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_406 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(SIGNATURE_MISMATCH == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SIGNATURE_MISMATCH", res, packageName);
		}
		if(VERSION_MISMATCH == resultCode) {
			resultMessage = getStringResource("CDDR_DL_VERSION_MISMATCH", res, packageName);
		}
		if(RIGHT_OBJECT_INCORRECT == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RIGHT_OBJECT_INCORRECT", res, packageName);
		}
		if(RIGHT_OBJECT_TIME_ERROR == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RIGHT_OBJECT_TIME_ERROR", res, packageName);
		}
		if(GENERIC_FAIL_505 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_507 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_515 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(GENERIC_FAIL_522 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_RESULT_FAIL", res, packageName);
		}
		if(WEB_REGISTER_PARAM_PARSE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_WEB_REGISTER_DEVICE_PARAMETER_PARSE_FAIL", res, packageName);
		}
		if(WEB_PLAY_PARAM_PARSE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_WEB_CONTENT_PLAY_PARAMETER_PARSE_FAIL", res, packageName);
		}
		if(WEB_DOWNLOAD_PARAM_PARSE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_WEB_DOWNLOAD_PARAMETER_PARSE_FAIL", res, packageName);
		}
		if(CONTENT_RIGHT_MISMATCH == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_RIGHT_MISMATCH", res, packageName);
		}
		if(CONTENT_HEADER_INVALID == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_HEADER_INVALID", res, packageName);
		}
		if(REGISTER_DEVICE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_REGISTER_DEVICE_FAIL", res, packageName);
		}
		if(CONTENT_LICENSE_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_LICENSE_FAIL", res, packageName);
		}
		if(ISSUE_RIGHT_FAIL == resultCode) {
			resultMessage = getStringResource("CDDR_DL_ISSUE_RIGHT_FAIL", res, packageName);
		}
		if(CHECK_RIGHT_EXPIRED == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CHECK_RIGHT_EXPIRED", res, packageName);
		}
		// Assigns the empty string directly instead of looking up a resource, so -534 never
		// reaches getStringResource.
		if(EMPTY_RESULT_534 == resultCode) {
			resultMessage = "";
		}

		// Only -601 is treated as a network error; no other code in the -600 range has a branch,
		// so any such code gets the empty default.
		if(NETWORK_ERROR == resultCode) {
			resultMessage = getStringResource("CDDR_DL_NETWORK_ERROR", res, packageName);
		}
		if(SQL_INIT_FAIL_701 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		if(SQL_INIT_FAIL_702 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		if(SQL_INIT_FAIL_703 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		if(SQL_INIT_FAIL_704 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		if(SQL_INIT_FAIL_705 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		if(SQL_INIT_FAIL_704 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		if(SQL_INIT_FAIL_705 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_SQL_INIT_FAIL", res, packageName);
		}
		// Also reached by CONTENT_INFO_WARNING and STATUS_NOT_PLAYABLE, whose value is -535.
		if(CONTENT_HEADER_TIME_NOT_START_535 == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_HEADER_TIME_NOT_START", res, packageName);
		}
		if(CONTENT_HEADER_TIME_EXPIRED == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_HEADER_TIME_EXPIRED", res, packageName);
		}
		if(OFFLINE_EXPIRED_ONLINE_REQUIRED == resultCode) {
			resultMessage = getStringResource("CDDR_DL_CONTENT_OFFLINE_EXPIRED_ONLINE_REQUIRED", res, packageName);
		}
		// This resource name is lowercase, unlike the upper-case names above, and is looked up
		// exactly as written.
		if(SID_AUTH_FAIL == resultCode) {
			resultMessage = getStringResource("cddr_dl_sid_auth_fail", res, packageName);
		}
		
		return resultMessage;
	}

	/**
	 * 
	 * @param stringName the name of the string resource
	 * @param res the Android app environment for the current application.
	 * @param packageName The package name of the current application.  
	 * @return the string resource's value
	 */
	public static String getStringResource(String stringName, Resources res, String packageName) {
		// getIdentifier returns 0 when no string of that name exists in packageName, and
		// getString(0) then throws Resources.NotFoundException. A missing resource therefore
		// surfaces as an exception rather than an empty message.
		return res.getString(res.getIdentifier(stringName, "string", packageName));
	}
}
