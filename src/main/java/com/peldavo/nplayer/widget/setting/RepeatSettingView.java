/*
 * Popup panel for choosing the playlist's repeat mode: off, all or one. Its three checkboxes work
 * as a single choice. Clicking a row button checks that row's box, clears the other two, stores
 * the mode in mediaControl's play list and dismisses the panel 300 ms later. reset() builds the
 * view, tints the checkbox images with titleColor and checks the box that matches the current
 * repeat mode.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.widget.IMediaController;

public class RepeatSettingView extends DragPopupView {
    /**
     * Source of the play list whose repeat mode is read on reset and written on each click.
     */
    public IMediaController.MediaPlayerControl mediaControl;

    public CheckBox offCheckBox;
    public CheckBox allCheckBox;
    public CheckBox oneCheckBox;
    /**
     * Recreated on every reset; it delays the dismissal after a choice.
     */
    public Handler handler;

    /**
     * Color applied to the title text and multiplied into each checkbox image.
     */
    public int titleColor;

    public RepeatSettingView(Context context, IMediaController.MediaPlayerControl mediaControl, int titleColor) {
        super(context);
        this.mediaControl = mediaControl;
        this.titleColor = titleColor;

        // titleColor is assigned before reset because reset applies it.
        reset();
    }

    public RepeatSettingView(Context context, IMediaController.MediaPlayerControl mediaControl) {
        super(context);
        this.mediaControl = mediaControl;
        // When no color is given, the color resource video_setting_title_color is used.
        this.titleColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        reset();
    }

    @Override
    public void reset() {

        super.reset();

        // Handler() binds to the looper of the calling thread, so the delayed dismiss runs on
        // whichever thread called reset.
        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the layout with this view as parent, so the lookups below find the new
        // children.
        inflater.inflate(R.layout.repeat_setting_view, this);

        TextView titleText = (TextView) findViewById(R.id.text_title);
        titleText.setTextColor(titleColor);

        offCheckBox = (CheckBox) findViewById(R.id.check_off_repeat);
        allCheckBox = (CheckBox) findViewById(R.id.check_all_repeat);
        oneCheckBox = (CheckBox) findViewById(R.id.check_one_repeat);

        // MULTIPLY multiplies each color channel of the image by titleColor, so white areas take
        // on titleColor and dark areas stay dark.
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        // Each of the three checkboxes gets its own drawable loaded from selector_checkbox, and
        // each one is tinted the same way.
        Drawable offCheckDrawable = ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.selector_checkbox, null);
        offCheckDrawable.setColorFilter(titleColor, mode);
        Drawable allCheckDrawable = ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.selector_checkbox, null);
        allCheckDrawable.setColorFilter(titleColor, mode);
        Drawable oneCheckDrawable = ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.selector_checkbox, null);
        oneCheckDrawable.setColorFilter(titleColor, mode);

        offCheckBox.setButtonDrawable(offCheckDrawable);
        allCheckBox.setButtonDrawable(allCheckDrawable);
        oneCheckBox.setButtonDrawable(oneCheckDrawable);

        // Clicks are taken on the row buttons, not the checkboxes themselves; each listener leaves
        // exactly one box checked.
        findViewById(R.id.btn_off_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offCheckBox.setChecked(true);
                allCheckBox.setChecked(false);
                oneCheckBox.setChecked(false);
                mediaControl.getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE);

                // Waits 300 ms before dismissing so the new check mark is visible briefly.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

        findViewById(R.id.btn_all_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offCheckBox.setChecked(false);
                allCheckBox.setChecked(true);
                oneCheckBox.setChecked(false);
                mediaControl.getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });

        findViewById(R.id.btn_one_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row stores the mode before updating the boxes; the final state is the same
                // as in the other two rows.
                mediaControl.getMediaPlayerPlayList().setRepeatMode(MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE);
                offCheckBox.setChecked(false);
                allCheckBox.setChecked(false);
                oneCheckBox.setChecked(true);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 300);
            }
        });


        // Syncs the boxes with the stored mode; if the mode matches none of the three, the boxes
        // keep their layout defaults.
        MediaPlayerPlayList.REPEAT_MODE repeatMode = mediaControl.getMediaPlayerPlayList().getRepeatMode();
        if( repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE ) {
            offCheckBox.setChecked(true);
            allCheckBox.setChecked(false);
            oneCheckBox.setChecked(false);
        }
        else if( repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL ) {
            offCheckBox.setChecked(false);
            allCheckBox.setChecked(true);
            oneCheckBox.setChecked(false);
        }
        else if( repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE ) {
            offCheckBox.setChecked(false);
            allCheckBox.setChecked(false);
            oneCheckBox.setChecked(true);
        }

    }
}
