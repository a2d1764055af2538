/*
 * Themed play-list panel. It lists a MediaPlayerPlayList's items, marks the current one, and
 * reports taps and close presses to listeners. It also tints the complete button and each row's
 * playing icon with themeColor. The adapter takes its count and rows from playList directly, so
 * each change to the play list, theme or current item is followed by notifying the adapter so rows
 * rebind.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

public class MediaPlayerListView extends LinearLayout {
    public TextView titleView;
    public ListView listView;
    public Button completeButton;

    public PlayerListAdapter adapter;

    public MediaPlayerPlayList playList;
    /**
     * The color for the complete button and row icons; it stays 0 when the view is built from XML
     * until setThemeColor is called.
     */
    public int themeColor;

    public void setMediaPlayerPlayList(MediaPlayerPlayList playList) {
        this.playList = playList;

        // Both notifications make the ListView rebind its rows from the new play list.
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * The button color changes at once; rows pick up the new color as the adapter rebinds them.
     */
    public void setThemeColor( int color) {
        this.themeColor = color;
        completeButton.setTextColor(color);

        if (adapter != null) {
            adapter.notifyDataSetChanged();;
            adapter.notifyDataSetInvalidated();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener closeListener;

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnMediaItemChangeListener {
        void onItemChange(MediaPlayerItem item);
    }

    public OnMediaItemChangeListener itemChangeListener;

    public void setOnMediaItemChangeListener(OnMediaItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_play_list, this);

        titleView = (TextView)findViewById(R.id.text_title);
        listView = (ListView)findViewById(R.id.media_list_view);
        completeButton = (Button)findViewById(R.id.btn_complete);

        adapter = new PlayerListAdapter(getContext(), android.R.layout.simple_list_item_1);

        listView.setAdapter(adapter);

        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (itemChangeListener != null) {
                    // A tap implies getCount is above 0, so playList is non-null here.
                    MediaPlayerItem item = playList.itemAtIndex(i);
                    itemChangeListener.onItemChange(item);
                }
                // Rebinding after the callback lets the playing icon follow whatever current item
                // the listener set.
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    public MediaPlayerListView(Context context, int themeColor) {
        super(context);
        this.themeColor = themeColor;
        initViews();
    }

    public MediaPlayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public class PlayerListAdapter extends ArrayAdapter {
        public PlayerListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // A null play list shows as an empty list.
            if (playList == null)
                return 0;

            return playList.getCount();
        }

        @Override
        public Object getItem(int i) {
            return playList.itemAtIndex(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MediaPlayerItemView itemView;

            // Recycled views come only from this adapter, so the cast holds.
            if (view != null) {
                itemView = (MediaPlayerItemView)view;
            } else {
                itemView = new MediaPlayerItemView(getContext());
            }

            // Retints only when the row's cached color differs, for example a recycled row bound
            // before setThemeColor changed the theme.
            if (itemView.textColor != themeColor) {
                itemView.textColor = themeColor;
                itemView.playingIcon.setColorFilter(themeColor);
            }

            MediaPlayerItem item = playList.itemAtIndex(i);
            // Reference equality with getCurrentItem decides which row shows the icon.
            itemView.setTitleAndPlaying(item.getTitle(), playList.getCurrentItem() == item);

            return itemView;
        }
    }
}
