/*
 * Holds one flag for hardware video decoding overall and one flag for each codec. The flags are
 * filled either from explicit arguments or from SettingManager for a given context, and are
 * exposed through plain setters and getters. Settings are read only in the context constructor, so
 * later setting changes reach an existing object only through its setters. Static helpers read and
 * write subtitle and playback display preferences through Util's key-value calls. Each helper uses
 * a fixed string key and a default for when nothing is stored.
 */
package com.peldavo.nplayer.data;

import android.content.Context;
import android.graphics.Color;

import com.peldavo.nplayer.utils.Util;

public class MediaPlayerConfig {

    /**
     * Overall switch; the codec flags below are stored separately, and nothing in this class
     * combines them with it.
     */
    public boolean useHardwareVideoDecoder;

    /**
     * One flag for each codec family, in the same order as the constructor parameters and the
     * SettingManager reads.
     */
    public boolean useHardwareVideoDecoderHEVC;
    public boolean useHardwareVideoDecoderH264;
    public boolean useHardwareVideoDecoderH264_HI10P;
    public boolean useHardwareVideoDecoderH263;
    public boolean useHardwareVideoDecoderMPEG4;
    public boolean useHardwareVideoDecoderMPEG2;
    public boolean useHardwareVideoDecoderMPEG1;
    public boolean useHardwareVideoDecoderMSMPEG4V3;
    public boolean useHardwareVideoDecoderMSMPEG4V2;
    public boolean useHardwareVideoDecoderMSMPEG4V1;
    public boolean useHardwareVideoDecoderVP9;
    public boolean useHardwareVideoDecoderVP8;
    public boolean useHardwareVideoDecoderVC1;
    public boolean useHardwareVideoDecoderWMV3;
    public boolean useHardwareVideoDecoderWMV2;
    public boolean useHardwareVideoDecoderWMV1;
    public boolean useHardwareVideoDecoderMJPEG;
    public boolean useHardwareVideoDecoderFLV1;

    /**
     * Every argument is a positional boolean, so swapping two still compiles but sets the wrong
     * codecs; the order must match the field list.
     */
    public MediaPlayerConfig(boolean useHardwareVideoDecoder,
                             boolean useHardwareVideoDecoderHEVC,
                             boolean useHardwareVideoDecoderH264,
                             boolean useHardwareVideoDecoderH264_HI10P,
                             boolean useHardwareVideoDecoderH263,
                             boolean useHardwareVideoDecoderMPEG4,
                             boolean useHardwareVideoDecoderMPEG2,
                             boolean useHardwareVideoDecoderMPEG1,
                             boolean useHardwareVideoDecoderMSMPEG4V3,
                             boolean useHardwareVideoDecoderMSMPEG4V2,
                             boolean useHardwareVideoDecoderMSMPEG4V1,
                             boolean useHardwareVideoDecoderVP9,
                             boolean useHardwareVideoDecoderVP8,
                             boolean useHardwareVideoDecoderVC1,
                             boolean useHardwareVideoDecoderWMV3,
                             boolean useHardwareVideoDecoderWMV2,
                             boolean useHardwareVideoDecoderWMV1,
                             boolean useHardwareVideoDecoderMJPEG,
                             boolean useHardwareVideoDecoderFLV1) {
        this.useHardwareVideoDecoder = useHardwareVideoDecoder;
        this.useHardwareVideoDecoderHEVC = useHardwareVideoDecoderHEVC;
        this.useHardwareVideoDecoderH264 = useHardwareVideoDecoderH264;
        this.useHardwareVideoDecoderH264_HI10P = useHardwareVideoDecoderH264_HI10P;
        this.useHardwareVideoDecoderH263 = useHardwareVideoDecoderH263;
        this.useHardwareVideoDecoderMPEG4 = useHardwareVideoDecoderMPEG4;
        this.useHardwareVideoDecoderMPEG2 = useHardwareVideoDecoderMPEG2;
        this.useHardwareVideoDecoderMPEG1 = useHardwareVideoDecoderMPEG1;
        this.useHardwareVideoDecoderMSMPEG4V3 = useHardwareVideoDecoderMSMPEG4V3;
        this.useHardwareVideoDecoderMSMPEG4V2 = useHardwareVideoDecoderMSMPEG4V2;
        this.useHardwareVideoDecoderMSMPEG4V1 = useHardwareVideoDecoderMSMPEG4V1;
        this.useHardwareVideoDecoderVP9 = useHardwareVideoDecoderVP9;
        this.useHardwareVideoDecoderVP8 = useHardwareVideoDecoderVP8;
        this.useHardwareVideoDecoderVC1 = useHardwareVideoDecoderVC1;
        this.useHardwareVideoDecoderWMV3 = useHardwareVideoDecoderWMV3;
        this.useHardwareVideoDecoderWMV2 = useHardwareVideoDecoderWMV2;
        this.useHardwareVideoDecoderWMV1 = useHardwareVideoDecoderWMV1;
        this.useHardwareVideoDecoderMJPEG = useHardwareVideoDecoderMJPEG;
        this.useHardwareVideoDecoderFLV1 = useHardwareVideoDecoderFLV1;
    }

    public MediaPlayerConfig(Context context) {
        // Each flag is read once, here, with the same context; the H264_HI10P value comes from
        // getUseHardwareVideoDecoderH264HI10P, whose name has no underscore.
        this.useHardwareVideoDecoder = SettingManager.getUseHardwareVideoDecoder(context);

        this.useHardwareVideoDecoderHEVC = SettingManager.getUseHardwareVideoDecoderHEVC(context);
        this.useHardwareVideoDecoderH264 = SettingManager.getUseHardwareVideoDecoderH264(context);
        this.useHardwareVideoDecoderH264_HI10P = SettingManager.getUseHardwareVideoDecoderH264HI10P(context);
        this.useHardwareVideoDecoderH263 = SettingManager.getUseHardwareVideoDecoderH263(context);
        this.useHardwareVideoDecoderMPEG4 = SettingManager.getUseHardwareVideoDecoderMPEG4(context);
        this.useHardwareVideoDecoderMPEG2 = SettingManager.getUseHardwareVideoDecoderMPEG2(context);
        this.useHardwareVideoDecoderMPEG1 = SettingManager.getUseHardwareVideoDecoderMPEG1(context);
        this.useHardwareVideoDecoderMSMPEG4V3 = SettingManager.getUseHardwareVideoDecoderMSMPEG4V3(context);
        this.useHardwareVideoDecoderMSMPEG4V2 = SettingManager.getUseHardwareVideoDecoderMSMPEG4V2(context);
        this.useHardwareVideoDecoderMSMPEG4V1 = SettingManager.getUseHardwareVideoDecoderMSMPEG4V1(context);
        this.useHardwareVideoDecoderVP9 = SettingManager.getUseHardwareVideoDecoderVP9(context);
        this.useHardwareVideoDecoderVP8 = SettingManager.getUseHardwareVideoDecoderVP8(context);
        this.useHardwareVideoDecoderVC1 = SettingManager.getUseHardwareVideoDecoderVC1(context);
        this.useHardwareVideoDecoderWMV3 = SettingManager.getUseHardwareVideoDecoderWMV3(context);
        this.useHardwareVideoDecoderWMV2 = SettingManager.getUseHardwareVideoDecoderWMV2(context);
        this.useHardwareVideoDecoderWMV1 = SettingManager.getUseHardwareVideoDecoderWMV1(context);
        this.useHardwareVideoDecoderMJPEG = SettingManager.getUseHardwareVideoDecoderMJPEG(context);
        this.useHardwareVideoDecoderFLV1 = SettingManager.getUseHardwareVideoDecoderFLV1(context);
    }

    static public int getSubtitleLayoutType(Context context) {
        // Tries an integer read first, with default 0; a stored value of another type makes Util
        // raise ClassCastException, and the catch handles it.
        try {
            return Util.getIntegerForKey(context,"subtitle_layout_type",0);
        }
        catch(ClassCastException e) {
            // Reads the value as text and parses it, so a stored "2" gives 2; text that is not a
            // number makes Integer.valueOf throw NumberFormatException, which is not caught.
            return Integer.valueOf(Util.getStringForKey(context,"subtitle_layout_type",String.valueOf(0)));
        }
    }

    /**
     * Same integer-then-text read as getSubtitleLayoutType, but with default 1.
     */
    static public int getSubtitleScalable(Context context) {
        try {
            return Util.getIntegerForKey(context,"subtitle_scalable",1);
        }
        catch(ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context,"subtitle_scalable","1"));
        }
    }

    static public void setSubtitleScalable(Context context, int value) {
        // Stores the number as text, so 3 becomes "3"; getSubtitleScalable can parse such text
        // through its string fallback.
        Util.setStringForKey(context,"subtitle_scalable","" + value);
    }

    /**
     * Horizontal and vertical drag modes use the same two-step read, each with default 1 and its
     * own key.
     */
    static public int getSubtitleHorizontalDragMode(Context context) {
        try {
            return Util.getIntegerForKey(context,"subtitle_horizontal_drag",1);
        }
        catch(ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context,"subtitle_horizontal_drag","1"));
        }
    }

    static public int getSubtitleVerticalDragMode(Context context) {
        try {
            return Util.getIntegerForKey(context,"subtitle_vertical_drag",1);
        }
        catch(ClassCastException e) {
            return Integer.valueOf(Util.getStringForKey(context,"subtitle_vertical_drag","1"));
        }
    }

    static public int getPlaybcakUIColor(Context context) {
        // Returns the constant 0 and reads no stored value.
        return 0;
    }

    static public void setPlaybackUIColor(Context context, int playbackUIColor) {
        // Writes a plain int under "playback_ui_color", with no text conversion.
        Util.setIntegerForKey(context,"playback_ui_color",playbackUIColor);
    }

    static public int getSubtitleColor(Context context) {
        // Returns a packed ARGB colour int, opaque white unless another value has been stored.
        return Util.getIntegerForKey(context, "subtitle_color", Color.WHITE);
    }

    static public void setSubtitleColor(Context context, int subtitleColor) {
        Util.setIntegerForKey(context,"subtitle_color",subtitleColor);
    }

    static public double getSubtitleFontSize(Context context) {
        // Font size is held as a double with default 14.0, read and written through Util's double
        // calls rather than the int calls the other subtitle values use.
        return Util.getDoubleForKey(context, "subtitle_font_size",14.0);
    }

    static public void setSubtitleFontSize(Context context, double fontSize) {
        // Saves the value as given; nothing here checks its range, so zero or negative sizes are
        // stored unchanged.
        Util.setDoubleForKey(context,"subtitle_font_size",fontSize);
    }

    static public String getSubtitleFontFolder(Context context) {
        // Built on each call from the app's private files directory; it only forms the path and
        // does not create the folder.
        return context.getFilesDir().getAbsolutePath() + "/font";
    }

    static public int getSubtitleLineSpacing(Context context) {
        // Default 100; the key "line_spacing" has no subtitle prefix, so any other reader must use
        // that exact key.
        return Util.getIntegerForKey(context,"line_spacing",100);
    }

    static public void setSubtitleLineSpacing(Context context, int value) {
        Util.setIntegerForKey(context, "line_spacing", value);
    }

    /**
     * Shadow and blur effects default to on; guideline and background effects default to off.
     */
    static public boolean isShadowEffectSubtitle(Context context) {
        return Util.getBoolForKey(context, "shadow_effect_subtitle", true);
    }

    static public void setShadowEffectSubtitle(Context context, boolean shadowEffect) {
        // Each effect's getter and setter share one key, so a value written here is what the
        // matching getter returns next.
        Util.setBoolForKey(context, "shadow_effect_subtitle",shadowEffect);
    }

    static public boolean isGuideLineEffectSubtitle(Context context) {
        return Util.getBoolForKey(context, "guideline_effect_subtitle", false);
    }

    static public void setGuideLineEffectSubtitle(Context context, boolean guideLineEffect) {
        Util.setBoolForKey(context, "guideline_effect_subtitle",guideLineEffect);
    }

    static public boolean isBlurEffectSubtitle(Context context) {
        return Util.getBoolForKey(context, "blur_effect_subtitle", true);
    }

    static public void setBlurEffectSubtitle(Context context, boolean blurEffect) {
        Util.setBoolForKey(context, "blur_effect_subtitle",blurEffect);
    }

    static public boolean isBackgroundSubtitle(Context context) {
        // Background box defaults to off, unlike shadow and blur.
        return Util.getBoolForKey(context, "background_subtitle", false);
    }

    static public void setBackgroundSubtitle(Context context, boolean backgroundSubtitle) {
        Util.setBoolForKey(context, "background_subtitle",backgroundSubtitle);
    }

    /**
     * Setters change only this object; nothing is written back to SettingManager or Util, so a new
     * instance built from a context will not see these values.
     */
    public void setUseHardwareVideoDecoder(boolean useHardwareVideoDecoder) {
        this.useHardwareVideoDecoder = useHardwareVideoDecoder;
    }

    public void setUseHardwareVideoDecoderHEVC(boolean useHardwareVideoDecoderHEVC) {
        this.useHardwareVideoDecoderHEVC = useHardwareVideoDecoderHEVC;
    }

    public void setUseHardwareVideoDecoderH264(boolean useHardwareVideoDecoderH264) {
        this.useHardwareVideoDecoderH264 = useHardwareVideoDecoderH264;
    }

    /**
     * Sets the H264_HI10P field even though the method name is spelled H10P.
     */
    public void setUseHardwareVideoDecoderH264_H10P(boolean useHardwareVideoDecoderH264_HI10P) {
        this.useHardwareVideoDecoderH264_HI10P = useHardwareVideoDecoderH264_HI10P;
    }

    public void setUseHardwareVideoDecoderH263(boolean useHardwareVideoDecoderH263) {
        this.useHardwareVideoDecoderH263 = useHardwareVideoDecoderH263;
    }

    public void setUseHardwareVideoDecoderMPEG4(boolean useHardwareVideoDecoderMPEG4) {
        this.useHardwareVideoDecoderMPEG4 = useHardwareVideoDecoderMPEG4;
    }

    public void setUseHardwareVideoDecoderMPEG2(boolean useHardwareVideoDecoderMPEG2) {
        this.useHardwareVideoDecoderMPEG2 = useHardwareVideoDecoderMPEG2;
    }

    public void setUseHardwareVideoDecoderMPEG1(boolean useHardwareVideoDecoderMPEG1) {
        this.useHardwareVideoDecoderMPEG1 = useHardwareVideoDecoderMPEG1;
    }

    public void setUseHardwareVideoDecoderMSMPEG4V3(boolean useHardwareVideoDecoderMSMPEG4V3) {
        this.useHardwareVideoDecoderMSMPEG4V3 = useHardwareVideoDecoderMSMPEG4V3;
    }

    public void setUseHardwareVideoDecoderMSMPEG4V2(boolean useHardwareVideoDecoderMSMPEG4V2) {
        this.useHardwareVideoDecoderMSMPEG4V2 = useHardwareVideoDecoderMSMPEG4V2;
    }

    public void setUseHardwareVideoDecoderMSMPEG4V1(boolean useHardwareVideoDecoderMSMPEG4V1) {
        this.useHardwareVideoDecoderMSMPEG4V1 = useHardwareVideoDecoderMSMPEG4V1;
    }

    public void setUseHardwareVideoDecoderVP9(boolean useHardwareVideoDecoderVP9) {
        this.useHardwareVideoDecoderVP9 = useHardwareVideoDecoderVP9;
    }

    public void setUseHardwareVideoDecoderVP8(boolean useHardwareVideoDecoderVP8) {
        this.useHardwareVideoDecoderVP8 = useHardwareVideoDecoderVP8;
    }

    public void setUseHardwareVideoDecoderVC1(boolean useHardwareVideoDecoderVC1) {
        this.useHardwareVideoDecoderVC1 = useHardwareVideoDecoderVC1;
    }

    /**
     * Writes the WMV3 flag, exactly as setUseHardwareVideoDecoderWMV3 does; both names act on one
     * field.
     */
    public void setUseHardwareVideoDecoderWMV(boolean useHardwareVideoDecoderWMV3) {
        this.useHardwareVideoDecoderWMV3 = useHardwareVideoDecoderWMV3;
    }

    public void setUseHardwareVideoDecoderWMV3(boolean useHardwareVideoDecoderWMV3) {
        this.useHardwareVideoDecoderWMV3 = useHardwareVideoDecoderWMV3;
    }

    public void setUseHardwareVideoDecoderWMV2(boolean useHardwareVideoDecoderWMV2) {
        this.useHardwareVideoDecoderWMV2 = useHardwareVideoDecoderWMV2;
    }

    public void setUseHardwareVideoDecoderWMV1(boolean useHardwareVideoDecoderWMV1) {
        this.useHardwareVideoDecoderWMV1 = useHardwareVideoDecoderWMV1;
    }

    public void setUseHardwareVideoDecoderMJPEG(boolean useHardwareVideoDecoderMJPEG) {
        this.useHardwareVideoDecoderMJPEG = useHardwareVideoDecoderMJPEG;
    }

    public void setUseHardwareVideoDecoderFLV1(boolean useHardwareVideoDecoderFLV1) {
        this.useHardwareVideoDecoderFLV1 = useHardwareVideoDecoderFLV1;
    }

    /**
     * Getters return the value held in this object, from construction or a later setter, without
     * reading settings again.
     */
    public boolean useHardwareVideoDecoder() {
        return useHardwareVideoDecoder;
    }

    public boolean useHardwareVideoDecoderHEVC() {
        return useHardwareVideoDecoderHEVC;
    }

    public boolean useHardwareVideoDecoderH264() {
        return useHardwareVideoDecoderH264;
    }

    /**
     * The getter keeps the HI10P spelling of the field, unlike its setter.
     */
    public boolean useHardwareVideoDecoderH264_HI10P() {
        return useHardwareVideoDecoderH264_HI10P;
    }

    public boolean useHardwareVideoDecoderH263() {
        return useHardwareVideoDecoderH263;
    }

    public boolean useHardwareVideoDecoderMPEG4() {
        return useHardwareVideoDecoderMPEG4;
    }

    public boolean useHardwareVideoDecoderMPEG2() {
        return useHardwareVideoDecoderMPEG2;
    }

    public boolean useHardwareVideoDecoderMPEG1() {
        return useHardwareVideoDecoderMPEG1;
    }

    public boolean useHardwareVideoDecoderMSMPEG4V3() {
        return useHardwareVideoDecoderMSMPEG4V3;
    }

    public boolean useHardwareVideoDecoderMSMPEG4V2() {
        return useHardwareVideoDecoderMSMPEG4V2;
    }

    public boolean useHardwareVideoDecoderMSMPEG4V1() {
        return useHardwareVideoDecoderMSMPEG4V1;
    }

    public boolean useHardwareVideoDecoderVP9() {
        return useHardwareVideoDecoderVP9;
    }

    public boolean useHardwareVideoDecoderVP8() {
        return useHardwareVideoDecoderVP8;
    }

    public boolean useHardwareVideoDecoderVC1() {
        return useHardwareVideoDecoderVC1;
    }

    /**
     * Returns the WMV3 flag, so it always agrees with useHardwareVideoDecoderWMV3.
     */
    public boolean useHardwareVideoDecoderWMV() {
        return useHardwareVideoDecoderWMV3;
    }

    public boolean useHardwareVideoDecoderWMV3() {
        return useHardwareVideoDecoderWMV3;
    }

    public boolean useHardwareVideoDecoderWMV2() {
        return useHardwareVideoDecoderWMV2;
    }

    public boolean useHardwareVideoDecoderWMV1() {
        return useHardwareVideoDecoderWMV1;
    }

    public boolean useHardwareVideoDecoderMJPEG() {
        return useHardwareVideoDecoderMJPEG;
    }

    /**
     * Adding a codec takes a field, a constructor parameter in the matching position, a
     * SettingManager read in the context constructor, a setter and a getter.
     */
    public boolean useHardwareVideoDecoderFLV1() {
        return useHardwareVideoDecoderFLV1;
    }


}
