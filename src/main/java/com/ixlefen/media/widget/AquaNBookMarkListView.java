/*
 * Shows bookmark positions as a list of rows, each with a formatted time, an optional title and a
 * delete button. The sorted list of Double positions and the optional map from position to
 * SubtitleEntry come from setBookmarks and are used as given, not copied; addBookmark and
 * removeBookmark change them in place. After each change the list is re-sorted, the inner adapter
 * is refreshed and the BookMarkListener and OnBookMarkArrayChangeListener are told. The adapter
 * reads the list directly and tags every clickable row view with its position and value, so
 * onClick can route value and title clicks to the media item listener and delete clicks back into
 * removeBookmark.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.media.utils.PlayerUtils;
import media.controller.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AquaNBookMarkListView extends LinearLayout implements View.OnClickListener {

	/**
	 * Keyed by the same Double values as the list. May be null, in which case rows hide the title
	 * view and addBookmark stores no entry.
	 */
	private Map<Double, SubtitleEntry> bookmarkTitles;
	/**
	 * Null until setBookmarks or the first addBookmark. It is kept in ascending order, so a row
	 * position is also an index into this list.
	 */
	private ArrayList<Double> bookmarks;
	private ListView listView;
	private BookMarkAdapter bookMarkAdapter;
	private AquaNMediaController.BookMarkListener bookMarkListener;
	private OnMediaItemChangeListener mediaItemChangeListener;
	private OnBookMarkArrayChangeListener bookMarkArrayChangeListener;
	
	
	public AquaNBookMarkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.aquan_bookmark_view, this);
		listView = (ListView) findViewById(R.id.AQUA_TAG_BOOKMARKLIST);
        // The adapter overrides getItem and getCount to read the bookmarks field, and getView
        // inflates its own row layout, so nothing is ever stored in the ArrayAdapter itself.
        bookMarkAdapter = new BookMarkAdapter(this.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(bookMarkAdapter);
	}
	
	/**
	 * Sorts in place in ascending numeric order, for example [5000.0, 1200.0] becomes [1200.0,
	 * 5000.0].
	 */
	void sortBookmarks(){
		if(bookmarks == null || bookmarks.size() == 0)
			return;
		
		Collections.sort(bookmarks, new Comparator<Double>() {
			@Override
			public int compare(Double lhs, Double rhs) {
				return Double.compare(lhs, rhs);
			}
		});
	}
	
	/**
	 * A value in the same whole thousand as an existing bookmark is not inserted, but the final
	 * onBookMarkClick report below still runs. Only a full list returns early, after reporting the
	 * full flag.
	 */
	public void addBookmark(double value) {
		if(bookmarks == null)
			bookmarks = new ArrayList<>();

		if(!hasBookmark(value)) {
			// at most 30 bookmarks; the listener is told the list is full
			if(bookmarks.size() == 30) {
				if(bookMarkListener != null)
					bookMarkListener.onBookMarkClick("", new Double(00), false, true);
				return;
			}
			// For example, adding 3500.0 to [1200.0, 5000.0] appends it, and sortBookmarks then
			// gives [1200.0, 3500.0, 5000.0].
			bookmarks.add(new Double(value));

			if(bookmarkTitles != null)
			{
				SubtitleEntry subentry = new SubtitleEntry();
				subentry.update(new Double(value), "사용자정의", false);
				bookmarkTitles.put(new Double(value), subentry);
			}
			// Sorting comes before the listener and adapter calls so they see the new value in its
			// final place.
			sortBookmarks();
			if(bookMarkListener != null)
				bookMarkListener.onBookMarkClick("사용자정의", new Double(value), true, false);
			bookMarkAdapter.notifyDataSetChanged();
			bookMarkAdapter.notifyDataSetInvalidated();
			bookMarkAdapter.notifyDataSetChanged();

			if(bookMarkArrayChangeListener != null)
				bookMarkArrayChangeListener.onBookMarkArrayChanged(bookmarkTitles, bookmarks);
		}
		// Runs for both new and duplicate values. The map is looked up by the exact value, so
		// adding 61500.0 when only 61000.0 is stored usually finds no entry and reports a null
		// subtitle.
		if(bookMarkListener != null){
			String subtitle = null;
			if(bookmarkTitles != null){
				SubtitleEntry subtitleEntry = bookmarkTitles.get(new Double(value));
				if(subtitleEntry != null)
					subtitle = subtitleEntry.getName();
			}
			bookMarkListener.onBookMarkClick(subtitle, new Double(value), false, false);
		}
	}
	
	// bookmarks are compared by whole thousands of the value (seconds for millisecond positions)
	public boolean hasBookmark(double value){
		if( bookmarks == null || bookmarks.size() == 0) {
			return false;
		} else{
			// The cast truncates toward zero: 61999.0 and 61000.0 both give 61, while 62000.0
			// gives 62.
			long doubleValue = (long) (value / 1000);
			for(Double bookmarkValue : bookmarks){
				long bookmarkDoubleValue = (long) (bookmarkValue / 1000 ) ;
				if(bookmarkDoubleValue==doubleValue)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * A value that matches an existing bookmark only within the same whole thousand passes
	 * hasBookmark, but remove finds no exactly equal element, so nothing changes. In every case
	 * that gets past the empty check, the listener's onBookMarkSeek is called with false at the
	 * end.
	 */
	public void  removeBookmark(double value) {
		if(bookmarks == null || bookmarks.size() == 0)
			return;

		// Boxing selects remove(Object), which drops the first element equal to value, not an
		// element at an index. The branch runs only when an element was actually removed.
		if(hasBookmark(value) && bookmarks.remove(new Double(value))){

			if(bookmarkTitles != null)
				bookmarkTitles.remove(new Double(value));

			// Removing an element leaves the order intact, so this sort leaves the list as it is.
			sortBookmarks();

			if(bookMarkListener != null)
				bookMarkListener.onBookMarkSeek(new Double(value), true);

			bookMarkAdapter.notifyDataSetChanged();
			bookMarkAdapter.notifyDataSetInvalidated();
			bookMarkAdapter.notifyDataSetChanged();

			if(bookMarkArrayChangeListener != null)
				bookMarkArrayChangeListener.onBookMarkArrayChanged(bookmarkTitles, bookmarks);
		}

		if(bookMarkListener != null){
			bookMarkListener.onBookMarkSeek(new Double(value), false);
		}
	}
	

	public int getCount(){
		return bookmarks == null ? 0 :  bookmarks.size();
	}
	
	/**
	 * Takes both collections by reference, so later adds and removes change the caller's list and
	 * map, and the caller's list is re-sorted here. The array listener is told even when both
	 * arguments are null.
	 */
	public void setBookmarks(Map<Double, SubtitleEntry> bookmarkTitles, ArrayList<Double> bookmarks) {
		this.bookmarks = bookmarks;
		this.bookmarkTitles = bookmarkTitles;
		sortBookmarks();

		bookMarkAdapter.notifyDataSetChanged();
		bookMarkAdapter.notifyDataSetInvalidated();
		bookMarkAdapter.notifyDataSetChanged();

		if(bookMarkArrayChangeListener != null)
			bookMarkArrayChangeListener.onBookMarkArrayChanged(this.bookmarkTitles, this.bookmarks);

	}
	
	public interface OnMediaItemChangeListener {
		public void onMediaItemChanged(String subtitle, Double value);
	}

	public interface OnBookMarkArrayChangeListener {
		public void onBookMarkArrayChanged(Map<Double, SubtitleEntry> bookmarkTitles, ArrayList<Double> bookmarks);
	}
	
	/**
	 * Reads the enclosing view's bookmarks and bookmarkTitles fields on every call, so a refresh
	 * after any change to them shows the current data.
	 */
	private class BookMarkAdapter extends ArrayAdapter {

		public BookMarkAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public Double getItem(int position) {
			if(bookmarks != null)
				return (Double) bookmarks.get(position);
			else return null;
		}

		@Override
		public int getCount() {
			return bookmarks == null ? 0 : bookmarks.size();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused as they are, so every view state set below is set again for
			// each position.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.aquan_bookmark_list_row, parent, false);
			}

			Double value = getItem(position);
			// Only reached when bookmarks is null. The row is then returned without text, tags or
			// listeners.
			if(value == null)
				return v;

			TextView textView = (TextView) v.findViewById(R.id.bookmark_value);
			ImageButton deleteButton = (ImageButton) v.findViewById(R.id.bookmark_delete);

			String title  = PlayerUtils.formatDuration(value.doubleValue()) ;

			textView.setText(title);
			textView.setClickable(true);
			textView.setOnClickListener(AquaNBookMarkListView.this);
			// onClick reads these tags to learn which bookmark a tapped view stands for.
			textView.setTag(R.id.bookmark_pos, position);
			textView.setTag(R.id.bookmark_value, value);
			
			TextView textViewTitle = (TextView) v.findViewById(R.id.bookmark_value_title);

			// The delete button is hidden only for an entry whose getEnabled returns true. It
			// stays visible when there is no entry for the value.
			if(bookmarkTitles != null ) {
				textViewTitle.setVisibility(TextView.VISIBLE);
			textViewTitle.setTag(R.id.bookmark_pos, position);
			textViewTitle.setTag(R.id.bookmark_value, value);
			
				SubtitleEntry subtitleEntry = bookmarkTitles.get(value);
				if(subtitleEntry != null && subtitleEntry.getName().length() > 0)
					textViewTitle.setText(subtitleEntry.getName());
				else
					textViewTitle.setText("");

				if(subtitleEntry != null){
					if(subtitleEntry.getEnabled())
					{
						deleteButton.setVisibility(View.INVISIBLE);
					}else{
						deleteButton.setVisibility(View.VISIBLE);
					}

				}else{
					deleteButton.setVisibility(View.VISIBLE);
				}

				textViewTitle.setOnClickListener(AquaNBookMarkListView.this);

			}else{
				textViewTitle.setVisibility(TextView.GONE);
			}

			// Fetches the same button again. Its tags and click listener are set for every row,
			// whether or not a title map exists.
			deleteButton = (ImageButton) v.findViewById(R.id.bookmark_delete);
			deleteButton.setTag(R.id.bookmark_pos, position);
			deleteButton.setTag(R.id.bookmark_value, value);
			deleteButton.setOnClickListener(AquaNBookMarkListView.this);
			return v;
		}
		
	}

	@Override
	public void onClick(View v) {
		if( v.getId()== R.id.bookmark_value ){
			int pos = (Integer) v.getTag(R.id.bookmark_pos);
			Double value = (Double)v.getTag(R.id.bookmark_value);
			
			Log.i("BOOKMARK", "BookMark bookmark_value="+pos);
			if(mediaItemChangeListener != null) {
				Double value2 = bookmarks.get(pos);
				if(bookmarkTitles != null){
					SubtitleEntry subentry = bookmarkTitles.get(value2);
					if(subentry != null)
						mediaItemChangeListener.onMediaItemChanged(subentry.getName(), value2);
					else
						mediaItemChangeListener.onMediaItemChanged("", value2);
				}else
					mediaItemChangeListener.onMediaItemChanged("", value2);
			}

			bookMarkAdapter.notifyDataSetChanged();
			bookMarkAdapter.notifyDataSetInvalidated();
		}
		else if( v.getId()== R.id.bookmark_delete ){
			int pos = (Integer) v.getTag(R.id.bookmark_pos);
			Double value = (Double)v.getTag(R.id.bookmark_value);
			
			Log.i("BOOKMARK", "BookMark bookmark_delete="+pos);
			Log.i("BOOKMARK", "BookMark bookmark_delete value="+value);
			// Goes through the same path as a direct removeBookmark call, including the re-sort,
			// adapter refresh and listener calls.
			removeBookmark(value);
		}
		else if( v.getId() == R.id.bookmark_value_title ){
			int pos = (Integer) v.getTag(R.id.bookmark_pos);
			Double value = (Double)v.getTag(R.id.bookmark_value);
			
			Log.i("BOOKMARK", "BookMark bookmark_value2="+pos);

			if(mediaItemChangeListener != null) {
				Double value2 = bookmarks.get(pos);
				if(bookmarkTitles != null) {
					SubtitleEntry subentry = bookmarkTitles.get(value2);
					if(subentry != null)
						mediaItemChangeListener.onMediaItemChanged(subentry.getName(), value2);
					else
						mediaItemChangeListener.onMediaItemChanged("", value2);
				}else
					mediaItemChangeListener.onMediaItemChanged("", value2);
			}

			bookMarkAdapter.notifyDataSetChanged();
			bookMarkAdapter.notifyDataSetInvalidated();
		}
	}

	public void setOnBookMarkArrayChangeListener( OnBookMarkArrayChangeListener bookMarkArrayChangeListener ){
		this.bookMarkArrayChangeListener = bookMarkArrayChangeListener;
	}

	public void setOnBookMarkListener( AquaNMediaController.BookMarkListener bookMarkListener ){
		this.bookMarkListener = bookMarkListener;
	}
	
	public void setOnMediaItemChangeListener( OnMediaItemChangeListener mediaItemChangeListener ){
		this.mediaItemChangeListener = mediaItemChangeListener;
	}
	
}
