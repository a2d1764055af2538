/*
 * One play-list row. It inflates a title and a playing icon, tints the icon with the menu text
 * color, and shows or hides the icon per row.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

public class MediaPlayerItemView extends LinearLayout {
    public TextView titleView;
    public ImageView playingIcon;

    /**
     * The color currently applied to playingIcon; MediaPlayerListView compares it and overwrites
     * it to retint recycled rows.
     */
    public int textColor;

    public MediaPlayerItemView(Context context) {
        super(context);
        initViews();
    }

    public MediaPlayerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        textColor = ResourcesCompat.getColor(getResources(), R.color.menu_text_color, null);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_player_item_view, this);

        titleView = findViewById(R.id.media_title);
        playingIcon = findViewById(R.id.image_cur_play);
        playingIcon.setColorFilter(textColor);
    }

    public void setTitleAndPlaying(String title, boolean isPlaying) {
        titleView.setText(title);

        // GONE rather than INVISIBLE, so a row that is not playing keeps no space for the icon.
        if (isPlaying) {
            playingIcon.setVisibility(VISIBLE);
        } else {
            playingIcon.setVisibility(GONE);
        }
    }
}
