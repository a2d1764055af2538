package app.player.overlay.gesture.display;

import android.content.Context;

/**
 * Gesture read-out of the second-generation view: the same overlay under the names that view calls.
 */
public class BookMark extends base.app.ui.widget.overlay.BookMark {

    public BookMark(Context context) {
        super(context);
    }

    public void setOverlayTextColor(int color) {
        setTextColor(color);
    }

    public void showSeek(String text, boolean back, int backIconRes, int forwardIconRes) {
        showSeekText(text, back, backIconRes, forwardIconRes);
    }

    public void showBrightness(float brightness, int iconRes) {
        showBrightnessBar(brightness, iconRes);
    }

    public void showVolume(int volume, int maxVolume, int iconRes) {
        showVolumeText(volume, maxVolume, iconRes);
    }

    public void showVolumePercent(double volume, int iconRes) {
        showVolumeBar(volume, iconRes);
    }
}
