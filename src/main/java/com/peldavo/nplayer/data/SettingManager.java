package com.peldavo.nplayer.data;

import android.content.Context;

import com.peldavo.nplayer.utils.Util;

import app.settings.PlayerSettings;

/**
 * The player's stored settings, read from the default SharedPreferences through Util. Integer
 * settings may have been written as strings by a ListPreference, so they fall back to parsing the
 * string like MediaPlayerConfig does. Defaults are the values the views start with.
 */
public class SettingManager {

    private static int getInt(Context context, String key, int defValue) {
        try {
            return Util.getIntegerForKey(context, key, defValue);
        }
        catch (ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context, key, String.valueOf(defValue)));
        }
    }

    // Hardware video decoder: the master flag and one flag per codec.
    public static boolean getUseHardwareVideoDecoder(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder", true); }
    public static boolean getUseHardwareVideoDecoderHEVC(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_hevc", true); }
    public static boolean getUseHardwareVideoDecoderH264(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_h264", true); }
    public static boolean getUseHardwareVideoDecoderH264HI10P(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_h264_hi10p", true); }
    public static boolean getUseHardwareVideoDecoderH263(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_h263", true); }
    public static boolean getUseHardwareVideoDecoderMPEG4(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_mpeg4", true); }
    public static boolean getUseHardwareVideoDecoderMPEG2(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_mpeg2", true); }
    public static boolean getUseHardwareVideoDecoderMPEG1(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_mpeg1", true); }
    public static boolean getUseHardwareVideoDecoderMSMPEG4V3(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_msmpeg4v3", true); }
    public static boolean getUseHardwareVideoDecoderMSMPEG4V2(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_msmpeg4v2", true); }
    public static boolean getUseHardwareVideoDecoderMSMPEG4V1(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_msmpeg4v1", true); }
    public static boolean getUseHardwareVideoDecoderVP9(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_vp9", true); }
    public static boolean getUseHardwareVideoDecoderVP8(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_vp8", true); }
    public static boolean getUseHardwareVideoDecoderVC1(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_vc1", true); }
    public static boolean getUseHardwareVideoDecoderWMV3(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_wmv3", true); }
    public static boolean getUseHardwareVideoDecoderWMV2(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_wmv2", true); }
    public static boolean getUseHardwareVideoDecoderWMV1(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_wmv1", true); }
    public static boolean getUseHardwareVideoDecoderMJPEG(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_mjpeg", true); }
    public static boolean getUseHardwareVideoDecoderFLV1(Context context) { return Util.getBoolForKey(context, "use_hardware_video_decoder_flv1", true); }

    /** 1 = pinch zoom on. */
    public static int getVideoScalable(Context context) {
        return getInt(context, "video_scalable", 1);
    }

    public static void setVideoScalable(Context context, int value) {
        Util.setIntegerForKey(context, "video_scalable", value);
    }

    // Gesture modes (the numbers NPlayerVideoView.dispatchGesture handles).
    public static int getScreenHorizontalDragMode(Context context) { return getInt(context, "screen_horizontal_drag", 3); }
    public static int getScreenLeftVerticalDrag(Context context) { return getInt(context, "screen_left_vertical_drag", 1); }
    public static int getScreenRightVerticalDrag(Context context) { return getInt(context, "screen_right_vertical_drag", 2); }
    public static int getTwoFingerScreenHorizontalDragMode(Context context) { return getInt(context, "two_finger_screen_horizontal_drag", 9); }
    public static int getTwoFingerScreenLeftVerticalDrag(Context context) { return getInt(context, "two_finger_screen_left_vertical_drag", 9); }
    public static int getTwoFingerScreenRightVerticalDrag(Context context) { return getInt(context, "two_finger_screen_right_vertical_drag", 9); }
    public static int getSingleTapMode(Context context) { return getInt(context, "single_tap", 1); }
    public static int getDoubleTapMode(Context context) { return getInt(context, "double_tap", 3); }
    public static int getLongPressMode(Context context) { return getInt(context, "long_press", 4); }
    public static int getTwoFingerSingleTapMode(Context context) { return getInt(context, "two_finger_single_tap", 0); }
    public static int getTwoFingerDoubleTapMode(Context context) { return getInt(context, "two_finger_double_tap", 0); }

    /** The "navigation" setting (0 = quick, else precise). */
    public static int getNavigationValue(Context context) {
        return PlayerSettings.getInstance(context).getNavigation();
    }

    public static double getSubtitleFontSize(Context context) {
        return MediaPlayerConfig.getSubtitleFontSize(context);
    }

    public static int getSubtitleColor(Context context) {
        return MediaPlayerConfig.getSubtitleColor(context);
    }

    public static int getSubtitleHorizontalDragMode(Context context) {
        return MediaPlayerConfig.getSubtitleHorizontalDragMode(context);
    }

    /** 0 = gone, 1 = overlay, 2 = show (the "status_bar_mode" list preference). */
    public static int getStatusBarMode(Context context) {
        return getInt(context, "status_bar_mode", 0);
    }

    public static boolean getAutoHideMenu(Context context) {
        return Util.getBoolForKey(context, "auto_hide_menu", true);
    }

    public static boolean getShowTimePlayed(Context context) {
        return Util.getBoolForKey(context, "show_time_played", true);
    }
}
