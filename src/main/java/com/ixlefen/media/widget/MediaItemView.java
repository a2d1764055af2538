/*
 * Displays one playlist entry as a title whose background marks whether the entry is selected.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

class MediaItemView extends LinearLayout {

    private TextView titleView;

    public MediaItemView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(media.player.core.LayoutRes.aquan_media_player_item_view, this);
        titleView = (TextView) findViewById(media.player.core.IdRes.aquan_media_title);

    }

    public void setTitle(String title, boolean selected){
        // The title is parsed as HTML, so any markup in it is rendered rather than shown as text.
        titleView.setText(Html.fromHtml(title));
        if(selected){
            titleView.setBackgroundColor(getResources().getColor(media.player.core.ColorRes.aquan_playlist_selector));
        }else{
            // A color of 0 has zero alpha, so an unselected title gets a fully transparent
            // background.
            titleView.setBackgroundColor(0);
        }
    }


}
