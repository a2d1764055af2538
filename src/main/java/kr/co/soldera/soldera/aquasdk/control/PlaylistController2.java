/*
 * Drives the project list screen of the playlist panel. Binding the list view loads every project
 * from the content database into the adapter, each with its playlist count, and clicks are routed
 * through handleClick. Choosing a project hands the shared buttons, title and list to a
 * PlaylistController detail editor, which then receives clicks, back presses and refreshes until
 * its own back handling finishes and this controller rebinds the views. The content button instead
 * turns a project's playlist into VideoInfo items, adds LMS and watermark settings, filters them
 * by content availability and passes them to the activity's player.
 */
package kr.co.soldera.soldera.aquasdk.control;

import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.player.LmsSettings;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.adapter.ProjectAdapter;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.model.ProjectRecord;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.Logger;

/**
 * 프로젝트 목록 화면 컨트롤러
 *
 * 프로젝트를 선택하면 상세 편집 컨트롤러로 넘어가고,
 * 컨텐츠 버튼을 누르면 프로젝트의 영상 목록으로 플레이어를 호출한다
 */
public class PlaylistController2 extends  PlaylistControlBase implements OnClickListener{
    private AquaActivity activity4;
    private PlaylistController detailEditor = null;
    private ArrayList<ProjectRecord> items = new ArrayList<ProjectRecord>();
    private OnClickListener clickListener;
    private ProjectAdapter adapter;
    private ListView projectList;
    private Button addButton;
    private Button editButton;
    private Button backButton;
    private AquaActivity.ViewMode mode;

    private Resources resources;
    private ContentDb database;
    private ContentDownloader lmsService;

    private TextView titleView;

    private final int maxItems = 100;
    private int selectedIndex = 0;

    /**
     * Looks up the content record for the item's file path and stores it on the item as a side
     * effect. The item is excluded when no content is found or when hasTotalSize reports true.
     * Without an LMS service nothing is excluded here and the content stays unset.
     */
    private boolean isExcluded(VideoInfo info) {
        if (lmsService == null) {
            return false;
        }
        String fullPath = info.getFilePath();
        info.setContent(lmsService.getContentInfo(fullPath));
        if (info.hasContent() == false) {
            return true;
        }
        return info.hasTotalSize();
    }

    /**
     * Lms 설정 값 가져 오기
     * @param info
     */
    private void loadLmsOption (VideoInfo info) {
        if (lmsService == null)
            return ;

        String customerId = info.getCustomerId();

        try {
            LmsSettings lmsSettings = lmsService.findContentInfo(customerId);
            if (lmsSettings != null) {
                Logger.logInfo("Option : [ "+lmsSettings.getLmsOption()+" ]");
                boolean checkInterval = false;

                // Any option value above zero turns the interval flag on, and zero or a negative
                // value turns it off. When no settings exist for the customer, the flag is left
                // untouched.
                if (lmsSettings.getLmsOption() > 0)
                    checkInterval = true;
                info.setInterval(checkInterval);
            }

        } catch (Exception e) {
            Logger.logErrorWithThrowable("setLmsOption", e);
        }
    }

    /**
     * 워터마크 설정값 가져오기
     *
     * @param info
     */
    private void loadWatermark (VideoInfo info) {
        if (database == null) return;

        String customerId = info.getCustomerId();

        try {
            ArrayList<HashMap<String,String>> markList = (ArrayList) database.findMarksByCustomer(customerId);
            if (markList != null && markList.size() > 0) {

                Logger.logInfo("DB_WATERMARK_LIST_COUNT : [ "+markList.size()+" ]");
                // Only the first mark row for the customer is used, and any later rows are
                // ignored.
                HashMap<String,String> mark = markList.get(0);
                Logger.logInfo("IS_TEXT : [ "+mark.get("isText")+" ]");
                String isTextValue = mark.get("isText");
                if (isTextValue != null) {
                    // A missing isText skips the whole mark, including the shared padding and
                    // position. A non-numeric value throws, and the catch below logs it.
                    int isText = Integer.parseInt(isTextValue);
                    if (isText == 0) { //isText 가 0이면 text
                        String sText = mark.get("wmText");
                        String sColor = mark.get("wmColor");
                        String sSize = mark.get("wmSize");
                        // Text marks copy their text, colour, size and shade into the item's
                        // streamPath, thumbnail, playCount and ext fields. A missing size becomes
                        // 0.
                        int nSize = Integer.parseInt(sSize != null ? sSize : "0");
                        String sShade = mark.get("shadeColor");
                        info.setStreamPath(sText);
                        info.setThumbnail(sColor);
                        info.setPlayCount(nSize);
                        info.setExt(sShade);
                    }else {
                        String sImage = mark.get("wmImage");
                        info.setVersion(sImage); // 이미지

                        Logger.logInfo("DownLoadContext_WATERMARK_WMIMAGE : [ "+sImage + " ]");
                    }

                    //공통
                    String sPadded = mark.get("wmPadding");
                    String sPos = mark.get("wmPos");
                    // Padding and position apply to both mark kinds, and a missing position
                    // becomes 0.
                    int nPos = Integer.parseInt(sPos != null ? sPos : "0");
                    info.setToken(sPadded);
                    info.setStatus(nPos);
                    Logger.logInfo("#########################################################");
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("setWaterMark", e);
        }
    }

    /**
     * Builds the playable list for one project from its playlist rows, in database order. Each row
     * gets its LMS and watermark settings first, because the filtering below and the player read
     * those fields. Any exception ends the loop and returns the items gathered so far, so the
     * caller may get a partial or empty list.
     */
    private ArrayList<VideoInfo> buildVideoList(ProjectRecord project) {
        int projectNum = project.getRecordId();
        VideoInfo info;
        ArrayList<VideoInfo> mediaItems = new ArrayList<VideoInfo>();
        try {
            ArrayList<HashMap<String, Object>> videoList = database
                    .findPlaylistByProject(projectNum, true);
            if (videoList == null) {
                return mediaItems;
            }
            HashMap<String, Object> videoRecord;
            int count = videoList.size();
            boolean first = true;

            for (int i = 0; i < count; i++) {
                videoRecord = videoList.get(i);
                info = new VideoInfo(videoRecord);

                loadLmsOption(info);

                loadWatermark(info);

                if (lmsService != null) {
                    String fullPath = info.getFilePath();
                    // While editing, rows whose path lies outside the LMS base path are dropped
                    // before the display name is derived.
                    if (isNotLmsMatch(fullPath) && isEditing()) {
                        continue;
                    }
                    String displayPath = lmsService.getCddrPath(fullPath);
                    info.setFileName(displayPath);
                }
                // isExcluded also fills in the content record, and the hasContent check below
                // relies on it when the LMS service exists. Without the service, a row is kept
                // only if hasContent is already true for it.
                if (isExcluded(info)){
                    continue;
                }
                if (info.hasContent() == false) {
                    continue;
                }
                // Only the first item that passes every filter is flagged, so a skipped row never
                // carries the flag.
                if (first) {
                    info.setFlag(true);
                    first = false;
                }
                mediaItems.add(info);
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("getVideoList", e);
        }
        return mediaItems;
    }

    /*
     * full path가 LMS path 가 아닐 경우 true
     */
    private boolean isNotLmsMatch(String fullPath) {
        // A null path counts as matching, so the editing filter never drops it. The caller checks
        // that lmsService is non-null before calling this.
        if (fullPath == null) {
            return false;
        }
        return !fullPath.contains(lmsService.getBasePath());
    }

    /**
     * Takes the database and content manager from the activity. Either may be null, in which case
     * the lookup helpers skip their work. The mode starts as CONTENT and is passed to the adapter
     * when the list is bound.
     */
    public PlaylistController2(AquaActivity context) {
        super(context);
        database = context.getDbManager();
        lmsService = context.getContentManager();
        this.activity4 = context;
        resources = context.getResources();
        mode = AquaActivity.ViewMode.CONTENT;
    }

    @Override
    public void bindAddButton(Button button) {
        addButton = button;
        if (addButton != null) {
            addButton = button;
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(R.string.playlist_project_add);
            // The button ends up hidden: the visible state and the label are set, but GONE then
            // overrides the visibility.
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindEditButton(Button button) {
        if (button != null) {
            editButton = button;
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindDoneButton(Button button) {
        if (button != null) {
            backButton = button;
            backButton.setVisibility(View.INVISIBLE);
            // On this screen the back button stays hidden and has no listener. It is still stored
            // so that a detail editor can be given it.
            backButton.setOnClickListener(null);
        }
    }

    @Override
    public void bindListView(ListView projects, OnClickListener listener) {
        clickListener = listener;
        if (projects != null) {
            projectList = projects;
            projects.setVisibility(View.VISIBLE);
            // The adapter is created once and is built on the items list, so later binds reuse it
            // and loadProjects fills that same list.
            if (adapter == null) {
                adapter = new ProjectAdapter(activity4, R.layout.raw_play_list,
                        items);
            }
            adapter.setViewMode(mode);
            adapter.setClickListener(listener);
            adapter.setListView(projectList);
            projectList.setAdapter(adapter);
            // Restores the position recorded when a project was last opened.
            projectList.setSelection(selectedIndex);
            loadProjects();
        }
    }

    /**
     * Reloads projects into the shared items list and stores each one's playlist count with
     * setFlag. It expects bindListView to have created the adapter already.
     */
    private void loadProjects() {
        adapter.clear();

        ArrayList<HashMap<String, Object>> projectItems;
        try {
            if (database == null) {
                return;
            }
            // The localized default project name is passed to findProjects.
            String projectName = resources
                    .getString(R.string.playlist_project_def);
            projectItems = database.findProjects(projectName);
        } catch (Exception e) {
            Logger.logErrorWithThrowable("PROJECT_LIST CALL FAIL", e);
            return;
        }

        if (projectItems != null && projectItems.size() > 0) {
            ProjectRecord project;

            for (HashMap<String, Object> item : projectItems) {
                project = new ProjectRecord(item);
                try {
                    int num = project.getRecordId();
                    int count = database.countPlaylistByProject(num);
                    project.setFlag(count);
                } catch (Exception e) {
                    Logger.logErrorWithThrowable("SUB LIST COUNT CALL FAIL", e);
                    // A failed count stops the loop: the failing project and every project after
                    // it are left out, while those already added stay.
                    break;
                }
                items.add(project);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindTitle(TextView textView) {
        if (textView != null) {
            titleView = textView;
            titleView.setText(R.string.playlist_title);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public AquaActivity.ViewMode getMode() {
        return mode;
    }

    /**
     * Returns true only when nothing here consumes the back press. With a detail editor open, the
     * press is passed on to it, and once that editor reports it is done, this controller rebinds
     * the shared views and drops it. In EDIT mode the press is turned into a click on the edit
     * button.
     */
    public boolean handleBack() {
        if (detailEditor != null) {
            if (detailEditor.handleBack()) {
                copyStateFrom(this);
                bindButtons(editButton, titleView, backButton);
                bindPlaylistViews(addButton, projectList, clickListener);
                detailEditor = null;
            }
            return false;
        }
        if (getMode() == AquaActivity.ViewMode.EDIT) {
            handleClick(editButton);
            return false;
        }
        return true;
    }

    public void handleClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // The history control always goes to back handling, even while a detail editor is open.
        if (id == R.id.history) {
            handleBack();
            return;
        }
        // While a detail editor is open, every other click belongs to it.
        if (detailEditor != null) {
            detailEditor.handleClick(view);
            return;
        }

        Object tag;

        switch (id) {

            case R.id.content_btn: {
                tag = view.getTag();
                if (tag instanceof ProjectRecord) {
                    Logger.logDebug("PROJECT 정보로 PLAYER 호출");
                    ArrayList<VideoInfo> items = buildVideoList((ProjectRecord) tag);
                    // An empty result, including one cut short by an error, shows a notice instead
                    // of starting playback.
                    if (items == null || items.size() == 0) {
                        String message = resources
                                .getString(R.string.playlist_nocontent_notify);
                        showMessage(message);
                    } else {
                        if (activity4 != null) {
                            activity4.playPlaylist(items);
                        }
                    }
                }
                break;
            }
            case R.id.selectProject: {
                tag = view.getTag();
                if (tag instanceof ProjectRecord) {
                    ProjectRecord project = (ProjectRecord) tag;
                    // indexOf gives -1 if the tagged record is not in the current list.
                    selectedIndex = items.indexOf(project);
                    detailEditor = new PlaylistController(activity4);
                    detailEditor.copyStateFrom(this);
                    detailEditor.bindButtons(editButton,
                            titleView, backButton);
                    detailEditor.bindPlaylistViews(addButton,
                            projectList, clickListener);
                    // The editor receives this controller's buttons, title, list and click
                    // listener before the project is set. While it is held, handleClick,
                    // handleBack and refresh all delegate to it.
                    detailEditor.changeProject(project);
                }
                break;
            }
        }
    }

    /**
     * Refreshes whichever screen is active: the detail editor if one is open, otherwise the
     * project list.
     */
    public void refresh() {
        if (detailEditor != null) {
            detailEditor.refresh();
        } else {
            loadProjects();
        }
    }
}
