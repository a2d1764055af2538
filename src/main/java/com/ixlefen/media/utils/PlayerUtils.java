/*
 * Helpers for the player screen: typed wrappers over the default SharedPreferences, reading and
 * setting window brightness, working out the screen orientation from display rotation and size,
 * locking orientation, and formatting millisecond times as clock strings. The brightness methods
 * and the orientation request act on the window only when the Context is an Activity. Other
 * contexts get a fixed default, read the display through the system WindowManager, or make no
 * request. setScreenBrightness both changes the window and stores the value through
 * PlayerSettings, so the two classes share the player_brightness key. Three lists of file
 * extensions for audio, video and subtitles are built once when the class loads.
 */
package com.ixlefen.media.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.peldavo.nplayer.media.MediaPlayer;

public class PlayerUtils {

	/**
	 * Split on ';' when the class loads. Entries are lowercase and have no leading dot.
	 */
	private static String[] audioExtensions = "a52;aac;ac3;aif;aifc;aiff;amr;ape;dts;flac;m4a;mka;mp1;mp2;mp3;m4b;mpc;oga;ogg;oma;ra;spx;tta;voc;wav;wma;wv".split(";");

	private static String[] videoExtensions = "264;3g2;3gp;3gp2;3gpp;3gpp2;3p2;60d;7877;ajp;amv;arf;asf;avi;bik;bix;bnp;box;bs4;bsf;byu;camrec;cmrec;d3v;dav;dce;ddat;dir;divx;dlx;dmb;dpg;dsy;dv;dv4;dvr;dvr-ms;dvx;dxr;evo;eye;f4p;f4v;fbr;fbz;flv;gfp;gts;gvi;hdmov;hkm;iva;ivf;ivr;ivs;jts;jtv;k3g;lrec;lsf;m15;m1pg;m1v;m21;m2t;m2ts;m2v;m3u;m3u8;m4e;m4v;m75;mgv;mj2;mjp;mjpg;mkv;mmv;mnv;mod;moi;moov;mov;movie;mp21;mp2v;mp4;mp4v;mpc;mpe;mpeg;mpeg4;mpg;mpg2;mpv;pmv2;mqv;mts;mtv;mvd;mve;mxf;mys;nsv;nuv;ogm;ogv;ogx;pgi;pmf;pns;pva;pvr;pxv;qt;qtm;r3d;rdb;rec;rm;rmd;rms;rmvb;roq;rp;rts;rv;scc;scm;scn;sec;sfd;sfvidcap;skm;smk;smv;str;svi;tivo;tod;tp;tp0tpd;trp;ts;vc1;vcr;vdo;vfw;vgz;vid;viv;vivo;vob;vp3;vp6;vp7;vro;vs4;vse;webm;wm;wmv;wtv;xvid;yuv;zmv".split(";");

	private static String[] subtitleExtensions = "smi;srt;ssa;ass;idx;sub;lrc".split(";");

	public static boolean getBooleanPref(Context context, String key, boolean defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defValue);
	}
	
	public static double getDoublePref(Context context, String key, double defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);			
		// The value is stored as a float, so precision is lost: 0.1 is written as 0.1f and read
		// back as about 0.10000000149.
		return (double)prefs.getFloat(key, (float)defValue);
	}

	public static int getIntPref(Context context, String key, int defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, defValue);
	}

	public static int getScreenBrightness(Context context) 
	{
		// Only an Activity has a window to read. Other contexts report 128, the midpoint of the
		// 0-255 range.
		if (context instanceof Activity) {

			WindowManager.LayoutParams layout = ((Activity)context).getWindow().getAttributes();
			// A negative window brightness means no override is set and the system level applies,
			// so 128 is reported instead.
			if(layout.screenBrightness < 0){
				return 128;
			}else{
				// Scales 0.0-1.0 to 0-255 with truncation: 0.5 gives 127.
				return (int)(255 * layout.screenBrightness);
			}
		} else {
			return 128;
		}
	}

	/**
	 * Returns an ActivityInfo SCREEN_ORIENTATION constant for the current rotation. The result
	 * depends on whether the display is naturally portrait or naturally landscape.
	 */
	public static int getScreenOrientation(Context context) 
	{
		Display getOrient;
		int width = 0, height = 0;

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			getOrient = activity.getWindowManager().getDefaultDisplay();

			int temp = getOrient.getRotation();

			DisplayMetrics metrics = new DisplayMetrics();
			getOrient.getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;


			Log.i("UTIL","getScreenOrientation width=" + width + "    height=" + height + "      rotation="+temp);
			// True when the display is naturally portrait: taller than wide at rotation 0 or 180,
			// or wider than tall at 90 or 270. Otherwise, including a square display, it is
			// treated as naturally landscape. For example, a 1280x800 display at rotation 0 goes
			// to the else branch and yields LANDSCAPE.
			if (((temp==Surface.ROTATION_0 || temp==Surface.ROTATION_180) && height > width) ||
					((temp==Surface.ROTATION_90 || temp==Surface.ROTATION_270) && width > height)) {
				switch(temp) {
				case Surface.ROTATION_0:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				default:
					Log.i("UTIL", "Unknown screen orientation. Defaulting to portrait.");
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;              
				}
			} else {
				// Each rotation here maps one quarter turn away from the portrait table above. For
				// example, an 800x1280 reading at rotation 90 fails the test and gives PORTRAIT.
				switch(temp) {
				case Surface.ROTATION_0:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				default:
					Log.i("UTIL", "Unknown screen orientation. Defaulting to landscape.");
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;              
				}
			}

		} else {

			// Without an Activity, the default display comes from the system WindowManager. The
			// checks below repeat the Activity branch exactly.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			getOrient = wm.getDefaultDisplay();

			int temp = getOrient.getRotation();

			DisplayMetrics metrics = new DisplayMetrics();
			getOrient.getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;


			Log.i("UTIL","getScreenOrientation width=" + width + "    height=" + height + "      rotation="+temp);
			if (((temp==Surface.ROTATION_0 || temp==Surface.ROTATION_180) && height > width) ||
					((temp==Surface.ROTATION_90 || temp==Surface.ROTATION_270) && width > height)) {
				switch(temp) {
				case Surface.ROTATION_0:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				default:
					Log.i("UTIL", "Unknown screen orientation. Defaulting to portrait.");
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;              
				}
			} else {
				switch(temp) {
				case Surface.ROTATION_0:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				default:
					Log.i("UTIL", "Unknown screen orientation. Defaulting to landscape.");
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;              
				}
			}
		}


	}

	/**
	 * Returns the raw Surface.ROTATION_* value (0 to 3) of the default display, with no mapping to
	 * an orientation.
	 */
	public static int getDisplayRotation(Context context) 
	{
		Display getOrient;

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			getOrient = activity.getWindowManager().getDefaultDisplay();

			int temp = getOrient.getRotation();

			DisplayMetrics metrics = new DisplayMetrics();
			getOrient.getMetrics(metrics);
			return temp;
		} 

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		getOrient = wm.getDefaultDisplay();

		int temp = getOrient.getRotation();

		DisplayMetrics metrics = new DisplayMetrics();
		getOrient.getMetrics(metrics);
		return temp;

	}

	public static String getStringPref(Context context, String key, String defValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, defValue);
	}

	public static String getSubtitleMimeType(String subtitlePath) {		
		String ret = MediaPlayer.getSubtitleMimeType(subtitlePath);
		return ret;
	}

	public static void putBooleanPref(Context context, String key, boolean value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putDoublePref(Context context, String key, double value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, (float)value);
		editor.commit();
	}

	public static void putIntPref(Context context, String key, int value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * With an Activity, locks it to the orientation matching the current rotation, or unlocks it
	 * to follow the sensor. Other contexts only log the rotation.
	 */
	public static void lockOrientation(Context context, boolean lock) 
	{
		Display getOrient;
		int orientation;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			getOrient = activity.getWindowManager().getDefaultDisplay();
			orientation = getOrient.getRotation();
			DisplayMetrics metrics = new DisplayMetrics();
			getOrient.getMetrics(metrics);
		} else {
			getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			orientation = getOrient.getRotation();			
			DisplayMetrics metrics = new DisplayMetrics();
			getOrient.getMetrics(metrics);
		}

		Log.i("UTIL", "orientation " + orientation);

		if (context instanceof Activity) {
			Activity act = (Activity) context;
			if (lock) 
			{
				// Rotation is mapped directly, without the width/height test of
				// getScreenOrientation, so rotation 0 always requests portrait.
				switch(orientation) {
				case Surface.ROTATION_0:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				default:
					act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				}
			} else {
				// FULL_SENSOR lets the Activity follow the device sensor through all four
				// orientations.
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		}
	}

	public static void setScreenBrightness(Context context, int brightness) 
	{
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
			Log.i("UTIL", "B:" + brightness + ", pB:" + layoutParams.screenBrightness);
			// Converts 0-255 to the window's 0.0-1.0 scale, so 128 gives about 0.502. A negative
			// input gives a negative value, which the window treats as no override. setAttributes
			// is what applies the change.
			layoutParams.screenBrightness = brightness / 255.0f;
			activity.getWindow().setAttributes(layoutParams);
		}
		
		// Stored even when no window was changed, so a call from a non-Activity context still
		// records the level.
		PlayerSettings.setPlayerBrightness(context, brightness);
	}

	public static void putStringPref(Context context, String key, String value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// Formats a time given in milliseconds as mm:ss or hh:mm:ss
	public static String formatDuration(double millis)
	{
		// Example: 3725000 ms is 3725 s, giving sec = 5, min = 62.08 and hour = 1.03, so the hour
		// branch prints 01:02:05.
		double seconds = millis / 1000.0;
		
		// Only an exact zero takes this shortcut. Tiny nonzero values still go through the
		// formatting below.
		if (Math.abs(seconds) == 0.0) {
			return "00:00";
		}

		// Java's % keeps the sign of the dividend, so -65 s gives sec = -5. The abs calls below
		// strip such signs and only the prefix carries it: -65000 ms prints -01:05.
		double sec = seconds % 60.0;
		double min = seconds / 60.0;
		double hour = min / 60.0;
		
		String strTime = "";		
		// Hours are truncated toward zero, so anything under one hour in either direction uses
		// mm:ss. Hours of 100 or more print with three digits, since %02d only pads.
		if ((long) hour == 0) {
			// The sign comes from millis cast to long, so -0.5 ms prints 00:00 with no minus.
			if ((long) millis < 0) {
				strTime = String.format("-%02d:%02d", (int) Math.abs(min), (int) Math.abs(sec));
			} else {
				strTime = String.format("%02d:%02d", (int) Math.abs(min), (int) Math.abs(sec));
			}
		} else {
			// Minutes within the hour: 62.08 % 60 = 2.08, printed as 02.
			double minOfHour = min % 60.0;
			if ((long) millis < 0) {
				strTime = String.format("-%02d:%02d:%02d", (int) Math.abs(hour), (int) Math.abs(minOfHour), (int) Math.abs(sec));
			} else {
				strTime = String.format("%02d:%02d:%02d", (int) Math.abs(hour), (int) Math.abs(minOfHour), (int) Math.abs(sec));
			}
		}
		
		return strTime;
	}

	// Formats a time given in milliseconds with a leading sign
	public static String formatTimeWithSign(double millis)
	{
		// Same arithmetic as formatDuration, but positive values get a '+' prefix: 65000 ms gives
		// +01:05. Zero still returns 00:00 with no sign.
		double seconds = millis / 1000.0;
		
		if (Math.abs(seconds) == 0.0) {
			return "00:00";
		}

		double sec = seconds % 60.0;
		double min = seconds / 60.0;
		double hour = min / 60.0;
		
		String strTime = "";		
		if ((long) hour == 0) {
			if ((long) millis < 0) {
				strTime = String.format("-%02d:%02d", (int) Math.abs(min), (int) Math.abs(sec));
			} else {
				strTime = String.format("+%02d:%02d", (int) Math.abs(min), (int) Math.abs(sec));
			}
		} else {
			double minOfHour = min % 60.0;
			if ((long) millis < 0) {
				strTime = String.format("-%02d:%02d:%02d", (int) Math.abs(hour), (int) Math.abs(minOfHour), (int) Math.abs(sec));
			} else {
				strTime = String.format("+%02d:%02d:%02d", (int) Math.abs(hour), (int) Math.abs(minOfHour), (int) Math.abs(sec));
			}
		}
		
		return strTime;
	}

}
