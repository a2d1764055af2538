package com.peldavo.nplayer.media.widget;

/**
 * Screen and subtitle controls of a video view, used by the setting popups.
 */
public interface IVideoViewControl {
    void setHorizontalMirror(boolean mirror, boolean byUser);
    boolean isHorizontalMirror();
    void setVerticalMirror(boolean mirror, boolean byUser);
    boolean isVerticalMirror();
    void setScalingMode(int mode);
    int getScalingMode();
    void setSubtitleFontSize(double size);
    double getSubtitleFontSize();
    void setSubtitleFontPosition(float pos);
    float getSubtitleFontPosition();
    int getSubtitleLayoutType();
    void setAspectRatio(double aspectWidth, double aspectHeight);
    double getAspectRatioWidth();
    double getAspectRatioHeight();
    boolean isShowSubtitle();
    void setShowSubtitle(boolean show, boolean byUser);
    boolean useSurfaceView();
}
