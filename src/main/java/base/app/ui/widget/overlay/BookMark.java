package base.app.ui.widget.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Gesture read-out shown over the video while a gesture runs: an icon, a text and a level bar.
 */
public class BookMark extends LinearLayout {
    public ImageView iconView;
    public TextView textView;
    public ProgressBar levelBar;

    public BookMark(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(24);
        textView.setShadowLayer(2, 1, 1, Color.BLACK);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelBar.setMax(100);
        addView(levelBar, new LayoutParams((int) (160 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public final void show(int iconRes, String text, int level) {
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        textView.setText(text);
        if (level >= 0) {
            levelBar.setProgress(Math.min(100, level));
            levelBar.setVisibility(View.VISIBLE);
        } else {
            levelBar.setVisibility(View.GONE);
        }
    }

    /** scale: 1.0 = 100 % */
    public void showZoom(float scale) {
        show(0, String.format(Locale.US, "%d%%", Math.round(scale * 100)), -1);
    }

    /** volume: percentage 0..100 */
    public void showVolumeBar(double volume, int iconRes) {
        show(iconRes, String.format(Locale.US, "%d%%", Math.round(volume)), (int) Math.round(volume));
    }

    public void showVolumeText(int volume, int maxVolume, int iconRes) {
        show(iconRes, volume + " / " + maxVolume, maxVolume > 0 ? volume * 100 / maxVolume : 0);
    }

    /** brightness: percentage 0..100 */
    public void showBrightnessBar(float brightness, int iconRes) {
        show(iconRes, String.format(Locale.US, "%d%%", Math.round(brightness)), Math.round(brightness));
    }

    public void showSeekText(String text, boolean back, int backIconRes, int forwardIconRes) {
        show(back ? backIconRes : forwardIconRes, text, -1);
    }

    public void showPlaybackRate(double rate) {
        show(0, String.format(Locale.US, "x%.1f", rate), -1);
    }
}
