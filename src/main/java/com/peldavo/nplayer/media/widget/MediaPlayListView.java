/*
 * List panel that shows the entries of a MediaPlayerPlayList, marks the current item with an icon,
 * and has a button that reports close. The inner adapter reads counts and rows straight from
 * playList instead of its own array. So after the play list is replaced or a row is tapped, the
 * adapter is notified and rows rebind. Taps pass the chosen item to itemChangeListener.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

public class MediaPlayListView extends LinearLayout {
    public ListView listView;
    public View completeButton;

    public PlayListAdapter adapter;

    public MediaPlayerPlayList playList;

    /**
     * Needs initViews to have run, as both constructors do, since adapter is created there; both
     * notifications make the ListView rebind from the new list.
     */
    public void setMediaPlayerPlayList(MediaPlayerPlayList playList) {
        this.playList = playList;

        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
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

        listView = (ListView)findViewById(R.id.media_list_view);
        completeButton = findViewById(R.id.btn_complete);

        // getView below builds its own rows instead of inflating this layout.
        adapter = new PlayListAdapter(getContext(), android.R.layout.simple_list_item_1);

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
                    // A tap is only possible when getCount is above 0, so playList is non-null
                    // here.
                    MediaPlayerItem item = playList.itemAtIndex(i);
                    itemChangeListener.onItemChange(item);
                }
                // Rows are refreshed even with no listener, so the playing icon follows any
                // current item the listener set.
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    public MediaPlayListView(Context context) {
        super(context);
        initViews();
    }

    public MediaPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public class PlayListAdapter extends ArrayAdapter {
        public PlayListAdapter(Context context, int resource) {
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

            MediaPlayerItem item = playList.itemAtIndex(i);
            // The icon shows only for the item identical by reference to getCurrentItem.
            itemView.setTitleAndPlaying(item.getTitle(), playList.getCurrentItem() == item);

            return itemView;
        }
    }
}
