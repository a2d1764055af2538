/*
 * Lists the entries of a Playlist in a custom LinearLayout and forwards a tapped entry's Category
 * to an OnPlayItemSelectedListener. The inner adapter reads the playlist field directly, so
 * setMediaPlayerPlayList only needs to store it and refresh. Until a playlist is set the count is
 * 0 and no rows are shown. The row for the playlist's current item is drawn as selected.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import media.controller.R;
import app.navigation.Category;
import app.navigation.Playlist;

public class AquaNMediaPlayerListView extends LinearLayout {
	
	/**
	 * Null until setMediaPlayerPlayList is called; getCount then returns 0.
	 */
	private Playlist playList;
	private ListView listView;
	private MediaPlayListAdapter adapter;
	private OnPlayItemSelectedListener itemListener;

	public AquaNMediaPlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.aquan_media_play_list, this);
		listView = (ListView) findViewById(R.id.aquan_media_list_view);
		adapter = new MediaPlayListAdapter(this.getContext(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setSelected(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (itemListener != null) {
					// The tapped position maps straight to a playlist index, because getItem uses
					// the same playList.getAt.
					Category category = playList.getAt(pos);
					itemListener.onPlayItemSelected(category);
				}
				
				// The refresh redraws the rows, so the highlighted row follows any change to the
				// playlist's current item.
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}

			
		});
	}
	
	public int getCount(){
		return playList == null ? 0 : playList.size();
	}
	
	/**
	 * Stores the reference without copying it, then refreshes so the adapter reads the new
	 * playlist.
	 */
	public void setMediaPlayerPlayList( Playlist playlist ){
		this.playList = playlist;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	public void setOnMediaItemChangeListener( OnPlayItemSelectedListener listener ){
		itemListener = listener;
	}
	
	private class MediaPlayListAdapter extends ArrayAdapter {

		public MediaPlayListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public Category getItem(int pos) { return playList.getAt(pos); }

		@Override
		public int getCount() { return playList == null ? 0 :  playList.size(); } 

		@Override
		public long getItemId(int pos) { return 0; }

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			
			MediaItemView itemView;
			if(v != null) {
				// This adapter only ever creates MediaItemView rows, so any recycled view can be
				// cast to that type.
				itemView = (MediaItemView) v;
			}
			else
				itemView = new MediaItemView(this.getContext());
			
			Category category =  this.getItem(pos);
			// the playlist's current item is shown as selected
			boolean selected = playList.getCurrent() == category;
			// The selection check compares references, so only the very object that getCurrent
			// returns is drawn as selected.
			itemView.setTitle(category.getSubtitle(), selected);
			
			return itemView;
		}
	}

	public interface OnPlayItemSelectedListener {
		public void onPlayItemSelected(Category category);
	}

}
