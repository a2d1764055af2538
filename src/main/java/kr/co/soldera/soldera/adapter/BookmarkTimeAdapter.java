/*
 * Shows a list of bookmark times given in milliseconds, one row per entry, each formatted as
 * hours, minutes and seconds. Rows are recycled through a BookmarkHolder stored in each view's
 * tag. The holder is also set as the row button's tag, so one shared click listener can tell which
 * row and title were pressed.
 */
package kr.co.soldera.soldera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.soldera.soldera.R;

/**
 * 북마크 시간 리스트를 담아 두기 위한 어댑터
 */
public class BookmarkTimeAdapter extends ArrayAdapter<Integer> {
	private ArrayList<Integer> times;
	private Context             context;
	private int                 layoutRes;
	private View.OnClickListener clickListener;
	public String title = "";	// 현재의 북마크가 어떤 기준으로 만들어진 것인지의 구별자

	public BookmarkTimeAdapter(Context context, int layoutResourceId, ArrayList<Integer> objects, String title) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.layoutRes = layoutResourceId;
		this.times = objects;
		this.title = title;
	}

	/**
	 * 각 행의 버튼에 연결할 클릭 리스너를 지정한다
	 * 
	 * @param clickListener
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		// Set this before rows are drawn, because getView attaches whatever listener is held at
		// that moment to each row's button.
		this.clickListener = clickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer time = times.get(position);
		View view;
		BookmarkHolder holder;
		
		if (convertView == null) {
			view = View.inflate(context, layoutRes, null);
			holder = new BookmarkHolder(view, position, title);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		
		// The holder is read back from the tag in both branches, so a recycled row keeps its
		// holder and only its position is refreshed.
		holder = (BookmarkHolder) view.getTag();
		holder.setPosition(position);
		
		ImageButton deleteButton = holder.getActionButton();
		deleteButton.setVisibility(View.VISIBLE);
		// Making the holder the button's tag lets the click listener read the row position and
		// title from the clicked view.
		deleteButton.setTag(holder);
		deleteButton.setOnClickListener(clickListener);
		
		TextView timeText = holder.getTimeView();
		// Times are in milliseconds: 3725000 gives 3725 seconds, which is 1 hour, 2 minutes and 5
		// seconds, shown as 01:02:05. Hours are not wrapped at 24.
		int totalSeconds = time / 1000;
		int hours = totalSeconds / 3600;
		int minutes  = totalSeconds / 60 % 60;
		int seconds = totalSeconds % 60;
		timeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		
		return view;
	}
	
	
	public class BookmarkHolder {
		private View itemView;
		private int position;
		private String title;
		private TextView  timeView;
		private ImageButton actionButton;
		
		public BookmarkHolder(View view, int position, String title) {
			itemView = view;
			this.position = position;
			// The title is fixed when the row view is first inflated; later binds update only the
			// position through setPosition.
			this.title    = title;
			itemView.setTag(this);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getTitle() {
			return this.title;
		}

		public int getPosition() {
			return position;
		}

		public TextView getTimeView() {
			if (this.timeView == null) {
				this.timeView = (TextView)itemView.findViewById(R.id.tv_bookmark1);
			} 
			return this.timeView;
		}

		public ImageButton getActionButton() {
			if (actionButton == null) {
				actionButton = (ImageButton)itemView.findViewById(R.id.ib_bookmark1);
			} 
			// Keeps the button from taking focus, so the list row can still receive its own focus
			// and clicks.
			actionButton.setFocusable(false);			
			
			return this.actionButton;
		}
	}
	

}
