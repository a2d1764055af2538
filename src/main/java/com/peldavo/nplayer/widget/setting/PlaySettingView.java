/*
 * Shows a draggable popup of play options as check boxes inside tappable rows: repeat, all-repeat,
 * shuffle and A-B repeat. For all-repeat, shuffle and A-B repeat, a row click first changes state
 * on the player's playlist or the A-B repeat control and then sets the box to match, so the boxes
 * only mirror that state. reset() inflates the layout and wires the rows. It then reads the
 * current shuffle, list-repeat and A-B states into the boxes. The two constructors differ only in
 * where textColor comes from.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.widget.IMediaController;

public class PlaySettingView extends DragPopupView {
    public CheckBox repeatCheck;
    public CheckBox allRepeatCheck;
    public CheckBox shuffleCheck;
    public CheckBox abRepeatCheck;

    public IMediaController.MediaPlayerControl playerControl;
    public IMediaController.ABRepeatControl abRepeatControl;

    public int textColor;

    /**
     * The caller supplies the tint for the title and the A-B box. The fields are set before
     * reset() because reset() reads them.
     */
    public PlaySettingView(Context context, IMediaController.MediaPlayerControl playerControl, IMediaController.ABRepeatControl abRepeatControl, int textColor) {
        super(context);

        this.playerControl = playerControl;
        this.abRepeatControl = abRepeatControl;
        this.textColor = textColor;

        reset();
    }

    /**
     * textColor falls back to the video_setting_title_color resource.
     */
    public PlaySettingView(Context context, IMediaController.MediaPlayerControl playerControl, IMediaController.ABRepeatControl abRepeatControl) {
        super(context);

        this.playerControl = playerControl;
        this.abRepeatControl = abRepeatControl;
        this.textColor = ResourcesCompat.getColor(getResources(), R.color.video_setting_title_color, null);

        reset();
    }

    @Override
    public void reset() {
        super.reset();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.play_setting_view, this);

        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setTextColor(textColor);

        repeatCheck = (CheckBox)findViewById(R.id.check_repeat);
        allRepeatCheck = (CheckBox)findViewById(R.id.check_all_repeat);
        shuffleCheck = (CheckBox)findViewById(R.id.check_shuffle);
        abRepeatCheck = (CheckBox)findViewById(R.id.check_ab_repeat);
        // Only the A-B box background is tinted here; the other boxes get no tint in this method.
        abRepeatCheck.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        findViewById(R.id.btn_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatCheck.isChecked();
            }
        });

        findViewById(R.id.btn_all_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips list repeat on the playlist and mirrors it in the box. This handler needs
                // a playlist; the row-hiding at the end of reset() keeps the row from being shown
                // without one.
                if (allRepeatCheck.isChecked()) {
                    playerControl.getMediaPlayerPlayList().setMediaListRepeat(false);
                    allRepeatCheck.setChecked(false);
                } else {
                    playerControl.getMediaPlayerPlayList().setMediaListRepeat(true);
                    allRepeatCheck.setChecked(true);
                }
            }
        });

        findViewById(R.id.btn_shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shuffleCheck.isChecked()) {
                    // The playlist's current item is passed along with the shuffle flag, both when
                    // enabling and when disabling shuffle.
                    playerControl.getMediaPlayerPlayList().setShuffle(false, playerControl.getMediaPlayerPlayList().getCurrentItem());
                    shuffleCheck.setChecked(false);
                } else {
                    playerControl.getMediaPlayerPlayList().setShuffle(true, playerControl.getMediaPlayerPlayList().getCurrentItem());
                    shuffleCheck.setChecked(true);
                }
            }
        });

        findViewById(R.id.btn_ab_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (abRepeatCheck.isChecked()) {
                    // A-B repeat is driven through MediaPlayer's open and close repeat modes, not
                    // through a boolean setter.
                    abRepeatControl.setABRepeatMode(MediaPlayer.REPEAT_MODE_CLOSE);
                    abRepeatCheck.setChecked(false);
                } else {
                    abRepeatControl.setABRepeatMode(MediaPlayer.REPEAT_MODE_OPEN);
                    abRepeatCheck.setChecked(true);
                }
            }
        });

        // Without a playlist, the shuffle and list-repeat rows are set to GONE, so their
        // playlist-based handlers cannot be tapped. Otherwise both boxes start from the playlist's
        // state.
        if (playerControl.getMediaPlayerPlayList() != null) {
            shuffleCheck.setChecked(playerControl.getMediaPlayerPlayList().isShuffle());
            allRepeatCheck.setChecked(playerControl.getMediaPlayerPlayList().isMediaListRepeat());
        } else {
            findViewById(R.id.btn_shuffle).setVisibility(GONE);
            findViewById(R.id.btn_all_repeat).setVisibility(GONE);
        }

        // The A-B state is read without a null check, so abRepeatControl must be non-null when
        // reset() runs.
        abRepeatCheck.setChecked(abRepeatControl.isABRepeatMode());
    }
}
