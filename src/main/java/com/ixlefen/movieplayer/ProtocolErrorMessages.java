/*
 * Translates protocol result codes into user-facing text from the app's string resources.
 * getProtocolMessage first treats codes from 700 to 1099 as HTTP statuses offset by 500 and
 * returns a dedicated message for 403 and 404. Otherwise it compares the code against each
 * constant and passes the matching resource name to getStringResource. Codes that match nothing
 * return an empty string.
 */
package com.ixlefen.movieplayer;

import android.content.res.Resources;
import app.selriza.Logger;

/**
 * Maps protocol result codes to localized string resources.
 */
public class ProtocolErrorMessages {

	/**
	 * These constants are static but not final, so an assignment elsewhere changes which codes
	 * getProtocolMessage matches, including the range bounds.
	 */
	public static int OPERATION_SUCCESS = 0;
	public static int CUSTOMER_SERVER_ERROR = 101;
	public static int AQUA_DRM_SERVER_ERROR = 102;
	public static int CUSTOMER_SERVER_NOT_FOUND = 103;
	public static int AQUA_DRM_SERVER_NOT_FOUND = 104;
	public static int INVALID_PARAMETER = 105;
	public static int RIGHT_NOT_FOUND = 201;
	public static int RIGHT_EXPIRED = 202;
	public static int RIGHT_VALID = 203;
	public static int UPDATED_RIGHT = 204;
	public static int ISSUE_RIGHT = 205;
	public static int RIGHT_NOT_STARTED = 206;
	public static int RIGHT_OBJECT_INVALID = 207;
	public static int ALREADY_REGISTERED_DEVICE = 301;
	public static int UNREGISTER_DEVICE  = 302;
	public static int REQUIRED_REGISTER_DEVICE = 303;
	public static int DEVICE_REGISTERED_BY_OTHER_USER = 304;
	public static int DEVICE_COUNT_EXCEEDED = 305;
	public static int DEVICE_NOT_SUPPORTED = 306;
	public static int USER_NOT_FOUND = 401;
	public static int INVALID_HASH = 501;
	public static int EXPIRED_HASH = 502;

	/**
	 * 1100 and 1200 lie above UPPER_ERROR_BOUND, so they skip the HTTP range handling and reach
	 * their own branches.
	 */
	public static int AUTH_URL_EMPTY = 1100;
	public static int AUTH_USERID_EMPTY = 1200;

	/**
	 * Both bounds are inclusive: 700 maps to HTTP 200 and 1099 to HTTP 599.
	 */
	public static int LOWER_ERROR_BOUND = 700;
	public static int UPPER_ERROR_BOUND = 1099;

	public static int FILE_NOT_FOUND = 904;

	/**
	 * 
	 * @param resultCode the protocol result code
	 * @param res
         *        Resources object of the current running application.
	 * @param packageName The package name of the current application.  
	 * @return the message for the code, or an empty string if none matches
	 */
	public static String getProtocolMessage(int resultCode, Resources res, String packageName) {

		// Returned unchanged when no branch matches; 999, for example, is in range but gives 499
		// after the offset, which is neither 403 nor 404.
		String resultMessage = "";

		// Checking Range: codes in this range carry an HTTP status offset by 500
		if(resultCode >= LOWER_ERROR_BOUND && 
				resultCode <= UPPER_ERROR_BOUND) {
			// Subtracting 500 recovers the HTTP status, so 903 gives 403 and returns http_403. A
			// value such as 750 gives 250, is only logged, and continues to the equality checks
			// below.
			int httpError = resultCode - 500;
			// Logged for every in-range code, including those with no dedicated HTTP message.
			Logger.info("HTTP ERROR CODE=" + httpError);

			// Only 403 and 404 return early, and that early return skips every equality check
			// below.
			if(httpError == 403) {
				return getStringResource("http_403", res, packageName);
			}
			else if(httpError == 404) {
				return getStringResource("http_404", res, packageName);
			}

		}

		// Success
		if(OPERATION_SUCCESS == resultCode) {
			// Success still has a message, so 0 returns non-empty text rather than the empty
			// default.
			resultMessage = getStringResource("cddr_dl_protocol_operation_success", res, packageName);
		}

		// Server and parameter
		if(CUSTOMER_SERVER_ERROR == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_customer_server_error", res, packageName);
		}
		if(AQUA_DRM_SERVER_ERROR == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_aqua_drm_server_error", res, packageName);
		}
		if(CUSTOMER_SERVER_NOT_FOUND == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_customer_server_not_found", res, packageName);
		}
		if(AQUA_DRM_SERVER_NOT_FOUND == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_aqua_drm_server_not_found", res, packageName);
		}
		if(INVALID_PARAMETER == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_invalid_parameter", res, packageName);
		}	

		// Content Right
		if(RIGHT_NOT_FOUND == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_right_not_found", res, packageName);
		}
		if(RIGHT_EXPIRED == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_right_expired", res, packageName);
		}
		if(RIGHT_VALID == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_right_valid", res, packageName);
		}
		if(UPDATED_RIGHT == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_updated_right", res, packageName);
		}
		if(ISSUE_RIGHT == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_issue_right", res, packageName);
		}
		if(RIGHT_NOT_STARTED == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_right_not_started", res, packageName);
		}
		if(RIGHT_OBJECT_INVALID == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_right_object_invalid", res, packageName);
		}

		// Device registration
		if(ALREADY_REGISTERED_DEVICE == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_already_registered_device", res, packageName);
		}
		if(UNREGISTER_DEVICE == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_unregister_device", res, packageName);
		}
		if(REQUIRED_REGISTER_DEVICE == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_required_register_device", res, packageName);
		}
		if(DEVICE_REGISTERED_BY_OTHER_USER == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_device_is_registered_by_another_user", res, packageName);
		}
		if(DEVICE_COUNT_EXCEEDED == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_user_exceeded_allowed_device_count", res, packageName);
		}
		if(DEVICE_NOT_SUPPORTED == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_not_support_device", res, packageName);
		}
		
		// User related
		if(USER_NOT_FOUND == resultCode) {
			resultMessage = getStringResource("cddr_dl_protocol_user_not_found", res, packageName);
		}

		// Verification 
		if(INVALID_HASH == resultCode) {
			// The two hash codes use cddr_dnp_ resource names rather than cddr_dl_.
			resultMessage = getStringResource("cddr_dnp_protocol_invalid_hash", res, packageName);
		}
		if(EXPIRED_HASH == resultCode) {
			resultMessage = getStringResource("cddr_dnp_protocol_expired_hash", res, packageName);
		}

		// Authentication parameters
		if(AUTH_URL_EMPTY == resultCode) {
			resultMessage = getStringResource("cddr_dl_auth_url_empty", res, packageName);
		}
		if(AUTH_USERID_EMPTY == resultCode) {
			resultMessage = getStringResource("cddr_dl_auth_userid_empty", res, packageName);
		}

		if(FILE_NOT_FOUND == resultCode) {
			resultMessage = getStringResource("cddr_dl_file_notfount", res, packageName);
		}
		return resultMessage;
	}

	/**
	 * 
	 * @param stringName the name of the string resource
	 * @param res Resources object of the current running application.
	 * @param packageName The package name of the current application.  
	 * @return the string resource's value
	 */
	public static String getStringResource(String stringName, Resources res, String packageName) {
		// A name missing from packageName gives identifier 0, and getString then throws
		// Resources.NotFoundException instead of returning an empty message.
		return res.getString(res.getIdentifier(stringName, "string", packageName));
	}
}
