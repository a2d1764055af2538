/*
 * Compound view that inflates a playlist screen into itself and lists the entries of a Playlist,
 * marking the current one. The inner adapter reads the playlist from the enclosing view on every
 * call, so setting a new playlist only needs a refresh. Tapping an entry makes it current in the
 * playlist, notifies the registered change listener and redraws the rows. The complete button
 * hides the whole view.
 */
package kr.co.soldera.soldera.aquaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.navigation.Category;
import app.navigation.Playlist;

import kr.co.soldera.soldera.R;

public class CDNMediaPlayListView extends LinearLayout 
implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View completeButton = null;

    private ListView listView = null;
    
    private PlayListAdapter adapter = null;
    
    private Playlist playlist = null;

    public CDNMediaPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cdn_media_play_list, this);
        listView = (ListView) findViewById(R.id.cdn_media_list_view);
        completeButton = findViewById(R.id.cdn_btn_complete);
        adapter = new PlayListAdapter(getContext());
        listView.setAdapter(adapter);
        completeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }
    

    public void hide() {
        this.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        this.hide();
    }
        
    private class PlayListAdapter extends ArrayAdapter {
        
        /**
         * Points at the enclosing view, so counts and items always come from its current playlist
         * rather than from ArrayAdapter's own storage.
         */
        private CDNMediaPlayListView parent = CDNMediaPlayListView.this;
        
        public PlayListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }
        
        private Category getMediaItem (int position) { 
            Log.i("DUKS", "getIndex-=" + position);
            return parent.playlist.getAt(position);
        }

        @Override
        public int getCount() {
            Log.i("DUKS", "getCount");
            
            // With no playlist set yet, the list is empty.
            if (parent.playlist == null) {
                return 0;
            }
            Log.i("DUKS", "getCount=" + parent.playlist.size());
            return parent.playlist.size();
        }

        @Override
        public Object getItem(int position) {
            Log.i("DUKS", "position=" + position);
            
            return getMediaItem(position);
        } 

        @Override
        public long getItemId(int position) {
            Log.i("DUKS", "getItemId=" + position);
            return 0;
        }

        @SuppressLint({ "NewApi", "UseSparseArrays", "DefaultLocale" }) 
        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            PlayListItemView v;
            // Recycled rows are always PlayListItemView, the only row type this adapter creates,
            // so the cast holds.
            if (converView != null) 
                v = (PlayListItemView) converView;
            else
                v = new PlayListItemView(getContext());

            Category category = getMediaItem(position);
            
            if (category != null) {
                // The current entry is found by reference comparison, so only the exact Category
                // object held as current gets the play icon.
                v.bind(category.getSubtitle(), this.parent.playlist.getCurrent() == category);
            }
        
            return v;
        }
        
    }

 
    OnMediaItemChangeListener mediaItemChangeListener ;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (playlist != null) {
            Category category = playlist.getAt(position);
            // The tapped entry becomes current before the listener is told, so the listener
            // already sees the updated playlist.
            playlist.setCurrent(category);
            mediaItemChangeListener.onMediaItemChanged(category);
            
            
        }
        
        // The refresh runs even when there is no playlist, so the rows redraw with the new current
        // marker.
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
        

    }
    
    public void setMediaPlayerPlayList(Playlist aplaylist) {
        // The adapter keeps no copy of the playlist, so replacing this field and refreshing is
        // enough to show the new list.
        playlist = aplaylist;
        
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }
    
    public interface OnMediaItemChangeListener {
        public abstract void onMediaItemChanged(Category item);
    }
    
    public void setOnMediaItemChangeListener(OnMediaItemChangeListener l) {
        mediaItemChangeListener = l;
    }
}
