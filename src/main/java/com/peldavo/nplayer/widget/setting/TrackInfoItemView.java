/*
 * A list row that inflates a layout holding a track name, a detail line and a checkbox, and
 * exposes those three views through public fields. Both constructors run initViews, which looks up
 * the child views and gives the checkbox a tinted button drawable; setTrackInfo then fills all
 * three at once.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

public class TrackInfoItemView extends LinearLayout {
    public TextView trackNameView;
    public TextView trackInfoView;
    public CheckBox checkBox;

    public TrackInfoItemView(Context context) {
        super(context);
        initViews();
    }

    public TrackInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.track_info_item_view2, this);
        trackNameView = this.findViewById(R.id.text_track_name);
        trackInfoView = this.findViewById(R.id.text_track_info);
        checkBox = this.findViewById(R.id.check_track_enabled);
        // The selector is multiplied by the menu text colour so the checkbox artwork takes on that
        // colour.
        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        drawable.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), PorterDuff.Mode.MULTIPLY);
        checkBox.setButtonDrawable(drawable);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Checking the box from code goes through setChecked, so a click listener on checkBox is not
     * called, but an OnCheckedChangeListener would be.
     */
    public void setTrackInfo(String trackName, String trackInfo, boolean enabled) {
        trackNameView.setText(trackName);
        trackInfoView.setText(trackInfo);
        checkBox.setChecked(enabled);
    }
}
