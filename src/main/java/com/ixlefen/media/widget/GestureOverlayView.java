/*
 * Draws the feedback overlay for player gestures. Four panels show in turn: a plain percentage, a
 * seek position, a brightness level or a volume level. Each public show method makes the overlay
 * visible, picks its panel through showPanel so the other three are hidden, and then fills that
 * panel's widgets. Nothing here hides the overlay again, so the caller must hide it when the
 * gesture ends.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.selriza.Logger;

import com.ixlefen.media.utils.PlayerUtils;

class GestureOverlayView extends RelativeLayout {

    View defaultView     = null;
    View seekView        = null;
    View brightView      = null;
    View volumeView      = null;

    SeekBar  seekBar;
    SeekBar  brightSeekBar;
    SeekBar  volumeSeekBar;
    TextView textDisplay;
    TextView seekProgress;
    TextView seekMove;
    TextView brightValue;
    TextView volumeValue;
    ImageView brightImage;
    ImageView volumeImage;

    /**
     * Builds all child views at construction, so the show methods can be called right away.
     */
    GestureOverlayView(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater    = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the gesture layout into this view; every later lookup depends on the ids it
        // defines.
        inflater.inflate(media.player.core.LayoutRes.aquan_gesture_display_layout, this);

        defaultView   = findViewById(media.player.core.IdRes.AQUAN_GESTURE_DEFAULT);
        seekView      = findViewById(media.player.core.IdRes.AQUAN_GESTURE_SEEK);
        brightView    = findViewById(media.player.core.IdRes.AQUAN_GESTURE_BRIGHT);
        volumeView    = findViewById(media.player.core.IdRes.AQUAN_GESTURE_VOLUME);

        textDisplay   = (TextView) findViewById(media.player.core.IdRes.AQUAN_GESTURE_TEXT_DISPLAY);
        seekBar       = (SeekBar)  findViewById(media.player.core.IdRes.AQUAN_GESTURE_SEEK_SEEKBAR);
        // A max of 1000 gives the seek bar steps of one-tenth of a percent; showSeeking scales
        // positions to this range.
        seekBar.setMax(1000);
        seekBar.setProgress(0);

        if(seekBar != null){
            // The seek bar only displays a position: it is disabled, not clickable and not
            // focusable, so touches cannot move it.
            seekBar.setEnabled(false);
            seekBar.setClickable(false);
            seekBar.setFocusable(false);
        }

        seekProgress  = (TextView)  findViewById(media.player.core.IdRes.AQUAN_GUESTURE_SEEK_PROGRESS);
        seekMove      = (TextView)  findViewById(media.player.core.IdRes.AQUAN_GUESTURE_SEEK_MOVE);

        brightSeekBar = (SeekBar)   findViewById(media.player.core.IdRes.AQUAN_GUESTURE_BRIGHT_SEEKBAR);
        // Brightness and volume bars use a 0 to 100 scale, matching the integer values their show
        // methods pass in.
        brightSeekBar.setMax(100);
        brightSeekBar.setProgress(0);
        brightImage = (ImageView)   findViewById(media.player.core.IdRes.AQUAN_GUESTURE_BRIGHT_IMAGE);
        brightValue   = (TextView)  findViewById(media.player.core.IdRes.AQUAN_GUESTURE_BRIGHT_VALUE);

        volumeSeekBar = (SeekBar)   findViewById(media.player.core.IdRes.AQUAN_GUESTURE_VOLUME_SEEKBAR);
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(0);
        volumeImage = (ImageView)   findViewById(media.player.core.IdRes.AQUAN_GUESTURE_VOLUME_IMAGE);
        volumeValue   = (TextView)  findViewById(media.player.core.IdRes.AQUAN_GUESTURE_VOLUME_VALUE);
    }

    /**
     * Panel ids are 0 for default, 1 for seek, 2 for brightness and 3 for volume. A matching id
     * makes exactly one panel visible; any other value leaves all four unchanged.
     */
    private void showPanel(int panelId){
        if(panelId == 0){
            defaultView.setVisibility(View.VISIBLE);
            seekView.setVisibility(View.GONE);
            brightView.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);

        }
        if(panelId == 1){
            defaultView.setVisibility(View.GONE);
            seekView.setVisibility(View.VISIBLE);
            brightView.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
        }

        if(panelId == 2){
            defaultView.setVisibility(View.GONE);
            seekView.setVisibility(View.GONE);
            brightView.setVisibility(View.VISIBLE);
            volumeView.setVisibility(View.GONE);
        }

        if(panelId == 3){
            defaultView.setVisibility(View.GONE);
            seekView.setVisibility(View.GONE);
            brightView.setVisibility(View.GONE);
            volumeView.setVisibility(View.VISIBLE);
        }
    }

    public void showBrightness(float percent){
        setVisibility(View.VISIBLE);
        showPanel(2);
        // Expects a value already on the 0 to 100 scale and truncates it, so 57.9 shows as 57 on
        // the bar and in the text.
        int value = (int) percent;
        brightSeekBar.setProgress(value);
        brightValue.setText(Integer.toString(value));
    }

    public void showPercent(float percent){
        setVisibility(View.VISIBLE);
        showPanel(0);
        // Unlike the brightness and volume methods, this one expects a fraction: 0.456 becomes
        // 45.6, is truncated to 45, and shows as "45%" ("%%" prints a literal percent sign).
        textDisplay.setText(String.format("%d%%", (int) (percent * 100)));
    }

    public void showSeeking(boolean fullscreen, double duration,
                                  double wantPosition, double movePosition){
        setVisibility(View.VISIBLE);
        showPanel(1);
        String wp = PlayerUtils.formatDuration(wantPosition);
        String mp = PlayerUtils.formatTimeWithSign(movePosition);
        Logger.debug("setSeekingDisplay wantposition=" + wantPosition
                + "        movepostion=" + movePosition);
        // Scales the target position to the bar's 0 to 1000 range, e.g. 30 of 120 gives 0.25 *
        // 1000 = 250. With a duration of 0 the double division yields Infinity, or NaN for 0/0,
        // which the int cast turns into Integer.MAX_VALUE or 0.
        int progress = (int) (wantPosition / duration * (double) seekBar.getMax());
        Logger.debug("setSeekingDisplay progress=" + progress);
        seekBar.setProgress(progress);
        // In fullscreen only the target time text stays on screen; the bar and the signed move
        // text are hidden.
        if (fullscreen) {
            seekBar.setVisibility(View.GONE);
            seekMove.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            seekMove.setVisibility(View.VISIBLE);
        }
        seekProgress.setText(wp);
        seekMove.setText(mp);
    }

    public void showVolume(float percent){
        setVisibility(View.VISIBLE);
        showPanel(3);
        int value = (int) percent;
        // Same truncation as showBrightness: the value is expected on the 0 to 100 scale.
        volumeSeekBar.setProgress(value);
        volumeValue.setText(Integer.toString(value));
    }

}
