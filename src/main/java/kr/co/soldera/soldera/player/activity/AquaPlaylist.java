package kr.co.soldera.soldera.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.control.PlaylistController2;
import kr.co.soldera.soldera.util.Logger;

public class AquaPlaylist extends AquaActivity implements View.OnClickListener {

	private ListView playlistView; // 재생 Content 목록
	private PlaylistController2 playlistController = null; // 재생 목록 컨트롤러
	private Button playlistButton2;

	@Override
	public void onBackPressed() {
		if (playlistController != null) {
			if (playlistController.handleBack() == true) {
				confirmExit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view == null)
			return;

		switch (view.getId()) {
		default:
			if (playlistController != null)
				playlistController.handleClick(view);
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.logDebug("[ AquaPlaylist Create ]");

		setupViews();
	}

	// 레이아웃 설정(UI 설정) 함수
	private void setupViews() {

		// 부모 클래스에서 구현한 setLayoutWithStub()함수를 호출함으로써, 자식클래스에서 필요한 view를 띄운다.
		setLayoutWithStub(R.layout.layout_play_list);

		// 재생목록 버튼의 이미지를 tab_player_list_s 이미지로 설정
		playlistButton.setImageResource(R.drawable.tab_player_list_s);

		// 재생 Content 목록을 보여줄 리스트 뷰 설정
		playlistView = (ListView) findViewById(R.id.content_list);

		// 스크롤 캐시 제거
		playlistView.setScrollingCacheEnabled(false);

		// 배경 색 제거(리스트 항목)
		playlistView.setCacheColorHint(0);

		// 리스트 상하단의 페이딩 효과 제거
		playlistView.setFadingEdgeLength(0);

		// 리스트 항목끼리 경계선 제거
		playlistView.setDivider(null);

		// 리스트의 터치 리스너 제거
		playlistView.setOnTouchListener(null);

		// 편집 버튼 표시
		editButton.setVisibility(View.VISIBLE);

		// 기록 버튼 숨김
		historyButton.setVisibility(View.INVISIBLE);

		// 기록 버튼의 리스너를 null로 설정
		historyButton.setOnClickListener(null);

		// 편집버튼의 리스너를 현재 액티비티의 onClick함수로 설정
		editButton.setOnClickListener(this);

		// 재생 목록 컨트롤러 객체 생성
		playlistController = new PlaylistController2(this);

		// 재생목록 창의 편집 버튼 객체 설정
		playlistController.bindEditButton(editButton);

		// 재생 목록 창의 추가 버튼 객체 설정
		playlistController.bindAddButton(playlistButton2);

		// 재생 목록 창의 상태 정보(title) 객체 설정
		playlistController.bindTitle(titleView);

		// 기록 버튼 객체를 완료 버튼으로 설정
		playlistController.bindDoneButton(historyButton);

		// Content 리스트를 출력할 리스트 뷰 객체, 해당 액티비티 객체를 파라미터로 전달하여
		// 설정
		playlistController.bindListView(playlistView, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 재생 목록 컨트롤러에 등록된 Content 목록을 갱신
		if (playlistController != null) {
			playlistController.refresh();
		}
	}
}
