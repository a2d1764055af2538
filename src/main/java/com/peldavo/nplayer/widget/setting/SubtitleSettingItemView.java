/*
 * A row that shows one subtitle file name; its constructor inflates subtitle_setting_item_view
 * into the row and keeps its TextView.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;

public class SubtitleSettingItemView extends LinearLayout {
    public TextView fileNameView;

    public SubtitleSettingItemView(Context context) {
        super(context);

        initViews();
    }

    public final void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.subtitle_setting_item_view, this);

        this.fileNameView = (TextView)findViewById(R.id.subtitle_file_name);
    }

    /**
     * The constructor has already run initViews, so fileNameView is set before this can be called.
     */
    public void setFileName(String fileName) {
        fileNameView.setText(fileName);
    }
}
