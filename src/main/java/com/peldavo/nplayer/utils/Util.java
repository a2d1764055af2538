package com.peldavo.nplayer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixlefen.media.utils.PlayerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Static helpers of the player: preferences (the default SharedPreferences, keeping each value's
 * type, so an int getter on a value stored as a string throws ClassCastException for the caller
 * to catch), time and file name formatting, unit conversion and device checks. What
 * com.ixlefen.media.utils.PlayerUtils already does is handed to it.
 */
public class Util {

    /** Subtitle extensions in loading priority order: a lower index loads first. */
    private static final String[] SUBTITLE_EXTENSIONS = "smi;srt;ssa;ass;idx;sub;lrc".split(";");

    // Preferences: the default SharedPreferences through PlayerUtils, which keeps each value's type.
    public static int getIntegerForKey(Context context, String key, int defValue) {
        return PlayerUtils.getIntPref(context, key, defValue);
    }

    public static void setIntegerForKey(Context context, String key, int value) {
        PlayerUtils.putIntPref(context, key, value);
    }

    public static String getStringForKey(Context context, String key, String defValue) {
        return PlayerUtils.getStringPref(context, key, defValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        PlayerUtils.putStringPref(context, key, value);
    }

    public static boolean getBoolForKey(Context context, String key, boolean defValue) {
        return PlayerUtils.getBooleanPref(context, key, defValue);
    }

    public static void setBoolForKey(Context context, String key, boolean value) {
        PlayerUtils.putBooleanPref(context, key, value);
    }

    public static double getDoubleForKey(Context context, String key, double defValue) {
        return PlayerUtils.getDoublePref(context, key, defValue);
    }

    public static void setDoubleForKey(Context context, String key, double value) {
        PlayerUtils.putDoublePref(context, key, value);
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour; negative times get a leading '-'. */
    public static String timeToString(double millis) {
        return PlayerUtils.formatDuration(millis);
    }

    /** Milliseconds as "h:mm:ss" for the play-time overlay ("cur/total"). */
    public static String timeToPlayerString(double millis) {
        long total = (long) Math.max(0, millis) / 1000;
        return String.format("%d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }

    /** The last segment of a path or URL, extension included. */
    public static String getFileName(String path) {
        if (path == null)
            return "";
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }

    /** The file's own name from a path or URL: no folders, no query or fragment. */
    public static String getFileOnlyName(String path) {
        String name = path == null ? "" : path;
        int cut = name.indexOf('?');
        if (cut != -1)
            name = name.substring(0, cut);
        cut = name.indexOf('#');
        if (cut != -1)
            name = name.substring(0, cut);
        return getFileName(name);
    }

    /** The text after the last dot of the file name, "" when there is none. */
    public static String getFileExtenstion(String path) {
        String name = getFileOnlyName(path);
        int index = name.lastIndexOf('.');
        return index == -1 ? "" : name.substring(index + 1);
    }

    /** Priority of a subtitle extension (case-insensitive); unknown ones rank after all known. */
    public static int getSubtitleExtensionIndex(String ext) {
        for (int i = 0; i < SUBTITLE_EXTENSIONS.length; i++) {
            if (SUBTITLE_EXTENSIONS[i].equalsIgnoreCase(ext))
                return i;
        }
        return SUBTITLE_EXTENSIONS.length;
    }

    public static ArrayList<String> str_tokenizer(String str, String delim) {
        ArrayList<String> list = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(str, delim);
        while (tokenizer.hasMoreTokens())
            list.add(tokenizer.nextToken().trim());
        return list;
    }

    /** Decodes with the given charset; returns the text unchanged if it cannot be decoded. */
    public static String urlDecoding(String str, String charset) {
        try {
            return URLDecoder.decode(str, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }

    public static String urlEncoding(String str, String charset) {
        try {
            return URLEncoder.encode(str, charset);
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String convert_stream_to_string(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line).append('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /** The platform's HTTP user agent. */
    public static String getDefaultUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null || agent.length() == 0)
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        return agent;
    }

    /** The ISO country of a time zone id (e.g. "America/New_York" -> "US"); the id itself if unknown. */
    public static String convertTimeZoneToCountry(String timeZoneId) {
        try {
            String region = android.icu.util.TimeZone.getRegion(timeZoneId);
            if (region != null && !region.equals("001"))
                return region;
        } catch (IllegalArgumentException e) {
        }
        return timeZoneId;
    }

    public static int dpToPixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPixel(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True on a TV (leanback / Google TV) device. */
    public static boolean is_gtv_device_type_tv(Context context) {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            return true;
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("com.google.android.tv") || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    private static int activeNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return -1;
        return info.getType();
    }

    public static boolean isCellular(Context context) {
        return activeNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifi(Context context) {
        return activeNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /** Window brightness 0-255; 128 while the window follows the system or there is no window. */
    public static int getScreenBrightness(Context context) {
        return PlayerUtils.getScreenBrightness(context);
    }

    /** Sets the window brightness (0-255); callers save the value themselves. */
    public static void setScreenBrightness(Context context, int brightness) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = brightness / 255.0f;
            activity.getWindow().setAttributes(params);
        }
    }

    /** The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public static int getScreenOrientation(Context context) {
        return PlayerUtils.getScreenOrientation(context);
    }

    /** Locks the activity to its current orientation, or lets the sensor choose again. */
    public static void setLockScreenOrientation(Context context, boolean lock) {
        PlayerUtils.lockOrientation(context, lock);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
