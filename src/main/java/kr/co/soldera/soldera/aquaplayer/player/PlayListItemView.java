/*
 * Row view for the playlist that inflates its own layout and shows a title, with a play icon that
 * appears only for the current entry.
 */
package kr.co.soldera.soldera.aquaplayer.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.soldera.soldera.R;

/**
 * 재생 목록의 한 항목을 나타내는 뷰.
 * 현재 재생 중인 항목에는 아이콘을 표시한다.
 */
public class PlayListItemView extends LinearLayout { 

	private TextView titleView;

	private ImageView currentPlayIcon;


	public PlayListItemView(Context context) {
		super(context);  
		init();
	}

	private void init() {
		LayoutInflater inflater;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cdn_media_player_item_view, this);
		titleView = (TextView) findViewById(R.id.cdn_media_title);
		currentPlayIcon = (ImageView) findViewById(R.id.cdn_image_cur_play);
		// The icon is tinted with the menu text color and starts hidden until bind marks the row
		// as current.
		currentPlayIcon.setColorFilter(getContext().getResources().getColor(R.color.cdn_menu_text_color));
		currentPlayIcon.setVisibility(View.GONE); 
	} 

	public void bind(String title, boolean isshow) {
		titleView.setText(title);
		// Both branches set the visibility, because a recycled view may still show the icon from
		// an earlier entry.
		if (isshow) {
			currentPlayIcon.setVisibility(View.VISIBLE);
		} else {
			currentPlayIcon.setVisibility(View.GONE);
		}
	}

 
}
