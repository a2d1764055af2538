/*
 * Lists project records by name and switches each row between a normal mode and an edit mode. In
 * normal mode a row tap goes to this adapter's onClick, which forwards the project to the external
 * listener through a throwaway view with the id selectProject. A content button is also shown and
 * is wired to that listener when the project's flag is set. In edit mode a delete button carries
 * the project in its tag, and row taps are cleared. Changing the mode rebinds every visible row.
 */
package kr.co.soldera.soldera.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.model.ProjectRecord;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.Logger;

/**
 * 사용자의 프로젝트 목록을 나타내기 위해 사용
 */
public class ProjectAdapter extends ArrayAdapter<ProjectRecord> implements View.OnClickListener {
	/**
	 * Starts in CONTENT mode; getView treats any mode other than EDIT as normal mode.
	 */
	private AquaActivity.ViewMode viewMode = AquaActivity.ViewMode.CONTENT;
	private AquaActivity        activity;
	private int                 layoutRes;
	private List<ProjectRecord> projects;
	private View.OnClickListener clickListener;
	private ListView            listView;

	public ProjectAdapter(AquaActivity activity, int layoutResourceId, List<ProjectRecord> objects) {
		super(activity, layoutResourceId, objects);
		this.activity  = activity;
		this.projects  = objects;
		this.layoutRes = layoutResourceId;
	}

	/**
	 * 행의 버튼과 행 선택을 처리할 클릭 리스너를 지정한다
	 * 
	 * @param clickListener
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setListView(ListView aListView) {
		this.listView = aListView;
	}

	/**
	 * 일반 모드에서 다른 모드(주로 편집 모드)로 어댑터를 사용할 때
	 * 
	 * @param viewMode 적용할 뷰 모드.
	 */
	public void setViewMode(AquaActivity.ViewMode viewMode) {
		this.viewMode = viewMode;
		// Redraws the visible rows so that their buttons and click handlers match the new mode.
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectRecord project = projects.get(position);
		ProjectHolder holder;
		final View rowView;
		
		// holder pattern
		if (convertView == null) {
			rowView = View.inflate(activity, layoutRes, null);
			holder = new ProjectHolder(rowView);
			rowView.setTag(holder);
			
		} else {
			rowView = convertView;
		}
		
		// Stores the current row index on the record itself, so code that receives the record can
		// see where it sits in the list.
		project.setPosition(position);
		holder = (ProjectHolder) rowView.getTag();
		
		TextView    titleView      = holder.getTitleView();
		ImageButton deleteButton   = holder.getDeleteButton();
		// getContentButton resets the image to next_btn on every call, so the flag check below has
		// to run after it to switch to the play image.
		ImageButton contentsButton = holder.getContentButton();

		// The holder is pointed at the current project on each bind, because a recycled row still
		// carries the project from an earlier position.
		holder.setProject(project);
		
		String title   = project.getProjectName();   

		Logger.logDebug("PROJECT_NAME : " +  title);

		if (title != null && titleView != null) {
			titleView.setText(title);
		}
		
		if (viewMode == AquaActivity.ViewMode.EDIT) {
			// 여기 들어오면 편집 모드다
			
			// 설명 버튼을 숨기고 삭제 버튼을 나타나게 한다.
			if (deleteButton != null) {
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setTag(project);
				deleteButton.setOnClickListener(clickListener);
			}
			
			// 편집 모드인 경우에는 목록의 각 행에 클릭했을 때 처리할 루틴이 비어 있는 상태로 대입되어야 한다.
			rowView.setOnClickListener(null);
			if (contentsButton != null) {
				contentsButton.setVisibility(View.GONE);
			}
			
		} else {
			// 편집 모드 아님
			
			if (deleteButton != null) {
				deleteButton.setVisibility(View.GONE);
				deleteButton.setTag(null);
				deleteButton.setOnClickListener(null);
			}
			rowView.setOnClickListener(this);
			// Long clicks are cleared too, so no handler from an earlier bind stays on a recycled
			// row.
			rowView.setOnLongClickListener(null);
			
			if (contentsButton != null) {
				if (project.isFlagSet()) {
					contentsButton.setTag(project);
					contentsButton.setImageResource(R.drawable.list_play_btn);
					if (clickListener != null) {
						contentsButton.setOnClickListener(clickListener);
					}
				} else {
					contentsButton.setTag(null);
					contentsButton.setOnClickListener(null);
					
				}
				contentsButton.setVisibility(View.VISIBLE);
			}
		}		
		
		return rowView;
	}

	@Override
	public void onClick(View v) {
		// 기본 클릭 처리
		ProjectHolder holder = (ProjectHolder) v.getTag();
		// v is the row view, whose tag is its ProjectHolder, so the project is the one from that
		// row's last bind.
		ProjectRecord project = holder.getProject();

		// A fresh view carries the selectProject id and the project as its tag. This lets one
		// listener tell a row selection apart from button clicks by checking the view id.
		View sharedView  = new View(activity);
		sharedView.setId(R.id.selectProject);
		sharedView.setTag(project);
		
		if (clickListener != null) {
			clickListener.onClick(sharedView);
		}
			
	}


	
	/**
	 * 행 뷰의 하위 뷰들을 보관하는 holder pattern
	 */
	public class ProjectHolder {
		private View        itemView;
		private ProjectRecord project;
		private TextView    titleView;
		private ImageButton deleteButton;
		private ImageButton contentButton;
			
		public ProjectHolder(View view) {
			itemView = view;
			itemView.setTag(this);
		}

		/**
		 * 컨텐츠 버튼을 돌려준다
		 * setFocusable()을 false로 지정하여 버튼이 행의 포커스를 가져가지 않도록 한다.
		 */
		public ImageButton getContentButton() {
			if (contentButton == null) {
				contentButton = (ImageButton)itemView.findViewById(R.id.content_btn);
			} 
			contentButton.setImageResource(R.drawable.next_btn);
			contentButton.setFocusable(false);
			
			return this.contentButton;
		}

		/**
		 * 삭제 버튼 
		 */
		public ImageButton getDeleteButton() {
			if (deleteButton == null) {
				deleteButton = (ImageButton)itemView.findViewById(R.id.delete_btn);
			} 
			return deleteButton;
		}

		/**
		 * 현재의 프로젝트 객체를 돌려준다
		 */
		public ProjectRecord getProject() {
			return project;
		}			
		
		public TextView getTitleView() {
			if (titleView == null) {
				titleView = (TextView)itemView.findViewById(R.id.content);
			} 
			return titleView;
		}

		public void setProject(ProjectRecord proejct) {
			this.project = proejct;
		}
	}
	
	
}
