/*
 * Static getters and setters over the app's default SharedPreferences, holding the player's
 * options: buffer size, seek step lengths, navigation, subtitle output, size, position and
 * visibility, screen rotation, brightness and scaling. Reads go through getIntPref or
 * getBooleanPref with a per-key fallback. Several getters catch any exception, print it and return
 * that same fallback. Writes go through putIntPref or putBooleanPref, which commit synchronously.
 * setDefaultValues seeds a set of keys once and then stores the aquan_first_enabled flag, so later
 * calls write nothing.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PlayerSettings 
{
	public static boolean getBooleanPref(Context context, String key, boolean defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defValue);
	}
	
	public static int getBufferSize(Context context) 
	{
		try {
			// getInt throws ClassCastException if the key holds a value that is not an int. The
			// catch then returns the same 5 as an absent key would.
			return getIntPref(context, "aquan_buffer_size", 5);
		} catch (Exception e) {
			e.printStackTrace();
			return 5;
		}
	}
	
	public static int getFastBackward(Context context) 
	{
		try {
			return getIntPref(context, "aquan_fast_back_foward", 10);
		} catch (Exception e) {
			e.printStackTrace();
			return 10;
		}
	}
	
	public static int getFastForward(Context context) 
	{
		try {
			return getIntPref(context, "aquan_fast_foward", 10);
		} catch (Exception e) {
			e.printStackTrace();
			return 10;	
		}			
	}

	public static int getIntPref(Context context, String key, int defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Unguarded: a stored value of another type throws to the caller, so getters without a
		// try, such as getHideTime and getSubtitleViewPos, pass that exception on.
		return prefs.getInt(key, defValue);
	}

	public static int getHideTime(Context context) 
	{
		return getIntPref(context, "mc_hide_time", 5);
	}
	
	public static int getNavigation(Context context) 
	{
		try {
			return getIntPref(context, "aquan_navigation", 1);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	public static int getOutputSubtitle(Context context) 
	{
		try {
			return getIntPref(context, "aquan_output_subtitle", 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public static int getPlayerBrightness(Context mContext)
	{
		// -1 means no brightness has been stored yet. PlayerUtils.setScreenBrightness writes this
		// key through setPlayerBrightness.
		return getIntPref(mContext, "player_brightness", -1);
	}

	public static int getScreenRotation(Context context) 
	{
		try {
			return getIntPref(context, "aquan_screen_rotation", 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static int getSubtitleFontSize(Context context) 
	{
		try {
			return getIntPref(context, "aquan_subtitle_font_size", 14);
		} catch (Exception e) {
			e.printStackTrace();
			return 14;
		}
	}
	
	public static int getSubtitleViewPos(Context context)
	{
		return getIntPref(context, "aquan_subtitle_view_pos", 10);
	}

	
	public static boolean isFirstEnabled(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the flag that setDefaultValues writes last, so it stays false until a first run of
		// that method reaches its end.
		return prefs.getBoolean("aquan_first_enabled", false);
	}
	
	public static boolean isExternalSubtitle(Context context)
	{
		return getBooleanPref(context, "aquan_external_subtitle", true);
	}

	public static boolean isSubtitleHide(Context context) 
	{
		try {
			// On any failure, such as a non-boolean stored value, this reports subtitles as
			// hidden, the opposite of the absent-key default false.
			return getBooleanPref(context, "aquan_subtitle_hide", false);
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isVideoScalable(Context context) {
		try {
			return getBooleanPref(context, "aquan_video_scalable", false);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void putBooleanPref(Context context, String key, boolean value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes to storage before returning, so a read right after sees the value. Its
		// boolean result is ignored.
		editor.commit();
	}

	public static void setBufferSize(Context context, int value) 
	{	
		putIntPref(context, "aquan_buffer_size", value);
	}

	public static void setBuiltinSubtitle(Context context, boolean built_in_subtitle) {
		putBooleanPref(context, "aquan_builtin_subtitle", built_in_subtitle);
	}

	// Writes the default settings once, on first use
	public static void setDefaultValues(Context context)
	{
		// The flag is stored only after every default below. If a call throws midway, the flag
		// stays false and the next call writes all defaults again.
		if (isFirstEnabled(context) == false){

			Log.i("Setting", "Setting setDefaultValues called");
			// Output subtitle 1 and font size 24 differ from the fallbacks their getters use when
			// a key is absent (0 and 14).
			setOutputSubtitle(context, 1);
			setBuiltinSubtitle(context, true);
			setExternalSubtitle(context, true);
			setSubtitleHide(context, false);
			
			setBufferSize(context, 5);
			setFastBackward(context, 10);
			setFastForward(context, 10);
			setNavigation(context, 1);
			setFullscreenMode(context, true);
			setScreenRotation(context, 0);
			setVideoScalable(context, true);
			setSubtitleFontSize(context, 24);

			putBooleanPref(context, "aquan_first_enabled", true);
		}
	}
	
	public static void setExternalSubtitle(Context context, boolean external_subtitle) {
		putBooleanPref(context, "aquan_external_subtitle", external_subtitle);
	}

	public static void setFastBackward(Context context,	int fast_backward) 
	{
		putIntPref(context, "aquan_fast_back_foward", fast_backward);
	}

	public static void setFastForward(Context context, int fast_foward) 
	{
		putIntPref(context, "aquan_fast_foward", fast_foward);
	}

	public static void setFullscreenMode(Context context, boolean fullscreen_mode) 
	{
		putBooleanPref(context, "aquan_fullscreen_mode", fullscreen_mode);
	}

	private static void putIntPref(Context context, String key, int value) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void setNavigation(Context context, int navigation) 
	{
		putIntPref(context, "aquan_navigation", navigation);
	}
	
	public static void setOutputSubtitle(Context context, int output_subtitle) 
	{
		putIntPref(context, "aquan_output_subtitle", output_subtitle);
	}


	public static void setPlayerBrightness(Context context, int value) 
	{
		putIntPref(context, "player_brightness", value);
	}

	public static void setScreenRotation(Context context, int rotation) 
	{
		putIntPref(context, "aquan_screen_rotation", rotation);
	}

	public static void setSubtitleFontSize(Context context, int subtitle_font_size) 
	{
		putIntPref(context, "aquan_subtitle_font_size", subtitle_font_size);
	}
	
	public static void setSubtitleHide(Context context, boolean hide_subtitle) {
		putBooleanPref(context, "aquan_subtitle_hide", hide_subtitle);
	}

	public static void setUserTrackInfo(Context context, String key, boolean value)
	{
		// The key is lowercased and prefixed, so "ENG" and "eng" share the entry
		// subtile_user_trackinfo_eng. A null key throws NullPointerException.
		putBooleanPref(context, "subtile_user_trackinfo_"+key.toLowerCase(), value);
	}

	public static void setVideoScalable(Context context, boolean video_scalable) 
	{
		putBooleanPref(context, "aquan_video_scalable", video_scalable);
	}
}
