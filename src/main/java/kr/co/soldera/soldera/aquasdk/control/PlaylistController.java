/*
 * Drives one project's playlist screen. It loads the project's playlist rows from the content
 * database into items and shows them through an adapter whose row buttons depend on the view mode.
 * Clicks become delete, edit-toggle, detail-panel or play actions. Leaving edit mode and deleting
 * rows both rewrite the stored order. Playback keeps only the items the downloader reports as
 * usable, adds LMS and watermark data from the database, and hands the list to the activity.
 * setProject must come before reloadList, which otherwise returns early.
 */
package kr.co.soldera.soldera.aquasdk.control;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import com.ixlefen.movieplayer.DownloadErrorMessages;
import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.model.ProjectRecord;
import kr.co.soldera.soldera.model.VideoInfo;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.Logger;
import app.player.LmsSettings;

public class PlaylistController extends PlaylistControlBase implements View.OnClickListener {

    /**
     * Same activity the base class holds; kept here because the base class's field is private.
     */
    private AquaActivity activity3 = null;

    private ProjectRecord project = null;
    private TextView titleView = null;
    private Button editButton = null;
    private Button doneButton = null;
    private ListView listView = null;

    private View.OnClickListener itemClickListener = null;// playlist 항목 클릭 launcher
    private Button addContentButton = null;
    private ContentInfoView selector = null;

    /**
     * Either CONTENT or EDIT. It decides the row buttons in getView and the edit button's text,
     * and it starts as CONTENT.
     */
    private AquaActivity.ViewMode mode;
    private int itemLayoutId = R.layout.raw_play_list; // 목록 레이아웃
    /**
     * When false, saveOrder writes nothing. The flag is also passed to findPlaylistByProject when
     * rows are loaded.
     */
    private boolean sortEnabled = true;
    /**
     * Backing list for the adapter. reloadList rebuilds it and deletes shrink it, and its order is
     * what saveOrder persists.
     */
    private ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();
    /**
     * Index of the item last opened in the detail panel. bindListView restores it as the list
     * selection, and it is -1 if the item was not found.
     */
    private int selectedIndex = 0;

    private ContentDownloader contentManager;
    private ContentDb contentDb;
    private Resources resources;

    public PlaylistController(AquaActivity activity) {
        super(activity);

        // The database and the downloader are fetched once here, and the methods below use these
        // references directly.
        this.contentDb = activity.getDbManager();
        this.contentManager = activity.getContentManager();

        this.activity3 = activity;
        this.resources = activity.getResources();
        this.mode = AquaActivity.ViewMode.CONTENT;
    }

    public AquaActivity.ViewMode getMode() {
        return mode;
    }

    /** 항목 개체 반환 */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (items == null)
                return 0;
            // The row id is just the position, so ids shift when an item is removed.
            return position;
        }

        /** 항목 UI 반환 */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a holder is created only for a freshly inflated view. The
            // holder's constructor already sets itself as the tag, and the setTag here stores that
            // same object again.
            if (convertView == null) {
                convertView = View.inflate(activity3, itemLayoutId, null);
                convertView.setTag(new PlaylistViewHolder(convertView));
            }

            // 항목 정보 설정
            VideoInfo info = items.get(position);
            // Storing the item in the holder lets onClick recover which VideoInfo a tapped row
            // shows.
            PlaylistViewHolder holder = (PlaylistViewHolder) convertView.getTag();
            holder.setItem(info);
            TextView contentView = holder.getContentView();
            ImageButton deleteButton = holder.getDeleteButton();
            ImageButton moveButton = holder.getMoveButton();
            ImageButton contentButton = holder.getContentButton();
            ImageView folderView = holder.getFolderView();

            // CONTENT 명 설정
            String name = buildLabel(info);
            if (contentView != null) {
                contentView.setText(name);
            }
            if (folderView != null) {
                // The folder icon is hidden on every playlist row.
                folderView.setVisibility(View.GONE);
            }

            // 항목 보기 모드 설정
            convertView.setBackgroundResource(R.drawable.list_bg);
            // Both branches reset visibility, tags and listeners, because a recycled view may
            // still carry the other mode's settings.
            if (mode == AquaActivity.ViewMode.EDIT) {
                // 삭제 버튼 표시
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setTag(info);
                    deleteButton.setOnClickListener(itemClickListener);
                }
                // 재생 버튼 미표시
                if (contentButton != null) {
                    contentButton.setVisibility(View.GONE);
                }
                // Row taps are turned off while editing, so only the delete button responds.
                convertView.setOnClickListener(null);

            } else {
                // 삭제 버튼 미표시
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.GONE);
                    // Clearing the tag and listener stops a recycled delete button from reaching
                    // confirmDelete with an old item.
                    deleteButton.setTag(null);
                    deleteButton.setOnClickListener(null);
                }
                // Row taps go to this controller's onClick, which turns them into a selectPlayList
                // event for itemClickListener.
                convertView.setOnClickListener(PlaylistController.this);

                // 재생 버튼 표시
                if (contentButton != null) {
                    String path = info.getFilePath();
                    Logger.logDebug(">>>> 1 <<<<");
                    // Choosing the button image: a path off the current base storage while the
                    // base edit flag is set shows the SD error image. A non-null path for which
                    // isSdCardEnabled is non-negative goes on to the availability check. Anything
                    // else also shows the SD error image.
                    if (isNotOnCurrentStorage(path) && isEditing()) {
                        contentButton.setImageResource(R.drawable.list_end_sd_err_btn);

                    } else if (path != null && contentManager.isSdCardEnabled(path) >= 0) {
                        // checkAvailable refreshes the item's content info on every bind. An
                        // unavailable item shows the end image if its path holds the base path and
                        // the SD error image otherwise. An available item shows the play image
                        // unless hasTotalSize is true; openContent treats that value as an error
                        // code.
                        if (!checkAvailable(info)) {
                            Logger.logDebug(">>>> 3 <<<<");
                            if (path.contains(contentManager.getBasePath()))
                                contentButton.setImageResource(R.drawable.list_end_btn);
                            else
                                contentButton.setImageResource(R.drawable.list_end_sd_err_btn);
                        } else if (!info.hasTotalSize()) {
                            Logger.logDebug(">>>> 5 <<<<");
                            contentButton.setImageResource(R.drawable.list_play_btn);
                        } else {
                            Logger.logDebug(">>>> 4 <<<<");
                            contentButton.setImageResource(R.drawable.list_end_btn);
                        }
                    } else {
                        Logger.logDebug(">>>> 2 <<<<");
                        contentButton.setImageResource(R.drawable.list_end_sd_err_btn);
                    }
                    // getContentButton resets the image to next_btn each time it is called, so the
                    // image chosen above is set only after the button is fetched.
                    contentButton.setVisibility(View.VISIBLE);

                    // The tag carries the item through itemClickListener to openContent.
                    contentButton.setTag(info);
                    contentButton.setOnClickListener(itemClickListener);
                }

                // 이동 버튼 미표시
                if (moveButton != null) {
                    // The move handle is not used here, so its touch listener is cleared in case a
                    // recycled row had one.
                    moveButton.setOnTouchListener(null);
                    moveButton.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /** 항목 텍스트 반환 */
        private String buildLabel(VideoInfo content) {
            String path = content.getContentPath();
            String name = content.getContentName();

            // Builds a breadcrumb from the content path: path "/a/b" and name "clip" give "a > b >
            // clip". A null path leaves the name alone, and a null name gives an empty label.
            if (name != null && path != null) {
                name = path.replaceFirst("/", "").replaceAll("/", " > ") + " > " + name;
            }
            if (name == null) {
                name = "";
            }
            return name;
        }
    };

    /**
     * 삭제 확인
     */
    private void confirmDelete(View clicked) {
        // Expects the delete button, whose tag was set to the row's VideoInfo in EDIT mode.
        if (clicked == null) {
            return;
        }
        Object tag = clicked.getTag();

        if (tag instanceof VideoInfo) {
            final VideoInfo info = (VideoInfo) tag;

            DialogHelper.DialogListener listener = new DialogHelper.DialogListener() {
                @Override
                public void onButtonClick(int id) {
                    // Any button other than OK cancels the delete.
                    if (id != R.id.ok_btn)
                        return;

                    int contentId = info.getVideoId();
                    // The item is removed from memory, then its database row is deleted, then the
                    // positions are rewritten. Deleting the second of three items leaves stored
                    // positions 0 and 1 with no gap.
                    items.remove(info);
                    contentDb.deletePlaylistItem(contentId);
                    saveOrder();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            showResDialog(R.string.playlist_delete, listener);
        }
    }

    private void toggleEditMode(View clicked) {
        // Only the edit Button toggles the mode; a null or non-Button view is ignored.
        if (!(clicked instanceof Button)) {
            return;
        }

        Button button = (Button) clicked;
        if (mode != AquaActivity.ViewMode.EDIT) {
            // 편집 모드 설정
            mode = AquaActivity.ViewMode.EDIT;
            button.setText(R.string.txt_complete_btn);
        } else {
            // 보기 모드 설정, PLAYLIST 저장
            mode = AquaActivity.ViewMode.CONTENT;
            button.setText(R.string.txt_update_btn);
            // Leaving edit mode saves the current list order, so the stored order matches what was
            // shown.
            saveOrder();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** 재생 목록 생성 */
    private void playItems(VideoInfo item) {
        // When no item passes the filters, a notice is shown instead of starting playback.
        ArrayList<VideoInfo> playable = collectPlayable(item);
        if (playable == null || playable.size() == 0) {
            showMessage(resources.getString(R.string.playlist_nocontent_notify));
            return;
        }

        if (activity3 != null) {
            activity3.playPlaylist(playable);
        }
    }

    /** 재생 가능 콘텐츠 목록 생성 */
    private ArrayList<VideoInfo> collectPlayable(VideoInfo item) {
        ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();

        int size = items.size();
        // cursor is the tapped item's index, or -1 if the item is absent. Only the item at that
        // index gets its flag set to true; every other kept item is set to false, which marks
        // where playback starts.
        int cursor = items.indexOf(item);
        for (int i = 0; i < size; i++) {
            VideoInfo current = items.get(i);
            // Skips items that carry an error code and items with no content info. checkAvailable
            // also refreshes that info as it checks.
            if (current.hasTotalSize() || !checkAvailable(current)) {
                continue;
            }

            current.setFlag(i == cursor);

            // 추가 정보 설정
            applyLmsOption(current);
            applyWatermark(current);

            // When a downloader is present, items with a null path or a negative isSdCardEnabled
            // result are dropped. The others get their file name replaced by the path that
            // getCddrPath returns.
            if (contentManager != null) {
                String path = current.getFilePath();
                if (path == null || contentManager.isSdCardEnabled(path) < 0) {
                    continue;
                }
                String _path = contentManager.getCddrPath(path);
                current.setFileName(_path);
            }

            list.add(current);
        }

        return list;
    }

    /** 현재 저장소 밖의 경로인지 확인 */
    private boolean isNotOnCurrentStorage(String path) {
        // A null path counts as being on the current storage, so callers check for null
        // separately.
        if (path == null) {
            return false;
        }

        // A plain substring test against the downloader's current base path.
        return !(path.contains(contentManager.getBasePath()));
    }

    /** 재생 가능 여부 확인 및 정보 설정 */
    private boolean checkAvailable(VideoInfo item) {
        // Overwrites the item's content info on each call. Without a downloader, the info the item
        // already has decides the result.
        if (contentManager != null) {
            String path = item.getFilePath();
            item.setContent(contentManager.getContentInfo(path));
        }
        return item.hasContent();
    }

    private void openContent(View clicked) {
        // Only a view tagged with a VideoInfo does anything; any other tag is ignored. clicked
        // must not be null.
        Object tag = clicked.getTag();
        VideoInfo item;
        if (tag instanceof VideoInfo) {
            Logger.logDebug("VIDEOINFO 정보로 PLAYER 호출");
            final VideoInfo info = item = (VideoInfo) tag;
            String path = info.getFilePath();

            // Leaving storage while the edit flag is set, a null path or a storage that is not
            // enabled all stop here with the unmount message, before availability is checked.
            if (isNotOnCurrentStorage(path) && isEditing()) {
                showResMessage(R.string.donwload_unmount_storage);
                return;
            }
            if (path == null || contentManager.isSdCardEnabled(path) < 0) {
                showResMessage(R.string.donwload_unmount_storage);
                return;
            }

            boolean isAvail = checkAvailable(item);
            boolean isOnExt = false;
            // For an unavailable item, a message is shown only when isFilePresent is false. A file
            // outside the base path but under another available base path gives
            // external_content_not_exist; outside every base path gives the unmount message;
            // inside the base path gives content_info. If the file is present, control falls
            // through to playItems.
            if (!isAvail) {
                String basePath = contentManager.getBasePath();
                String filePath = item.getFilePath();
                if (!filePath.contains(basePath)) {
                    for (String p : contentManager.getAvailableBasePaths()) {
                        if (filePath.contains(p)) {
                            isOnExt = true;
                            Logger.logDebug("[ Content External Storage Available ]");
                            break;
                        }
                    }

                    if (isOnExt) {
                        if (!contentManager.isFilePresent(filePath)) {
                            Logger.logDebug("[ File not Exists ]");
                            showResMessage(R.string.external_content_not_exist);
                            return;
                        }
                    } else {
                        if (!contentManager.isFilePresent(filePath)) {
                            Logger.logDebug("[ File not Exists ]");
                            showResMessage(R.string.donwload_unmount_storage);
                            return;
                        }
                    }
                } else {
                    if (!contentManager.isFilePresent(filePath)) {
                        Logger.logDebug("[ File not Exists ]");
                        showResMessage(R.string.content_info);
                        return;
                    }
                }
            } else {
                // An available item that carries an error code never plays from here. Start-time
                // and expiry codes only show a toast, and any other code offers a renewal dialog.
                if (info.hasTotalSize()) {
                    int error = info.getTotalSize();
                    switch (error) {
                        case DownloadErrorMessages.CONTENT_HEADER_TIME_NOT_START_535:
                        case DownloadErrorMessages.CONTENT_HEADER_TIME_EXPIRED:
                            String message = DownloadErrorMessages.getDownloadMessage(error, resources,
                                    activity3.getPackageName());
                            Toast.makeText(activity3, message, Toast.LENGTH_SHORT).show();
                            break;
                        default: {
                            DialogHelper.DialogListener listener = new DialogHelper.DialogListener() {
                                @Override
                                public void onButtonClick(int id) {
                                    // After a successful renewal, OK re-checks availability and
                                    // redraws the list so the row's image updates.
                                    if (R.id.ok_btn == id) {
                                        checkAvailable(info);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                }
                            };

                            DialogHelper.DialogListener listener1 = new DialogHelper.DialogListener() {
                                @Override
                                public void onButtonClick(int id) {
                                    if (id == R.id.ok_btn) {

                                        String contentPath = info.getFilePath();

                                        ContentRights lContentRights = new ContentRights();
                                        lContentRights.setStartDate("20160807012900");
                                        lContentRights.setEndDate("20210507012900");
                                        lContentRights.setPlayCount(9000);

                                        int resultRenew;
                                        // On OK, the downloader is asked for the content status
                                        // with a rights XML, or with an empty string when CdnPrefs
                                        // reports that it is disabled. A result of UNSET_ZERO
                                        // means the renewal succeeded.
                                        if (!CdnPrefs.isDisabled(activity3)) {
                                            resultRenew = contentManager.getContentStatus(contentPath, lContentRights.toRightsXml());
                                        } else {
                                            resultRenew = contentManager.getContentStatus(contentPath, "");
                                        }

                                        if (resultRenew == DownloadErrorMessages.UNSET_ZERO) { // NOT ERROR
                                            showResNotice(R.string.content_renew_complete, listener);

                                        } else { // ERROR
                                            String lNotice = contentManager.getLibraryErrorMessage(resultRenew);
                                            // Library info text is removed from the error message
                                            // before it is shown. The stored mp4 path is cleared
                                            // both on error and on cancel.
                                            lNotice = lNotice.replaceAll(contentManager.getLibraryInfo(), "");
                                            CdnPrefs.setMp4Path(activity3, null);
                                            showMessage(lNotice);
                                        }
                                    } else {
                                        CdnPrefs.setMp4Path(activity3, null);
                                    }
                                }
                            };

                            showResDialog(R.string.content_renewer, listener1);
                        }
                    }

                    return;
                }
            }

            // Reached by available items without an error code, and by unavailable items whose
            // file still exists.
            playItems(item);
        }
    }

    /** 옵션 설정 */
    private void applyLmsOption(VideoInfo item) { // setLmsOption
        // Settings are looked up by the item's customer id, and a positive option turns on the
        // item's interval flag. A missing downloader or any exception leaves the item unchanged,
        // apart from the logged error.
        if (contentManager == null) {
            return;
        }

        String customerId = item.getCustomerId();
        try {
            LmsSettings settings = contentManager.findContentInfo(customerId);
            if (settings != null) {
                int lmsVal = settings.getLmsOption();
                Logger.logInfo("Option : [ " + lmsVal + " ]");
                // 상호작용 사용 설정
                item.setInterval(lmsVal > 0);
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("setLmsOption", e);
        }
    }

    /** 워터마크 설정 */
    private void applyWatermark(VideoInfo item) { // setWaterMark
        if (contentDb == null) {
            return;
        }

        String customerId = item.getCustomerId();
        try {
            // Only the first watermark row for the customer is used.
            ArrayList<HashMap> listInfo = (ArrayList) contentDb.findMarksByCustomer(customerId);

            if (listInfo != null && listInfo.size() > 0) {
                Logger.logInfo("DB_WATERMARK_LIST_COUNT : [ " + listInfo.size() + " ]");

                HashMap waterMarkInfo = listInfo.get(0);
                Logger.logInfo("IS_TEXT : [ " + waterMarkInfo.get("isText") + " ]");

                String val = (String) waterMarkInfo.get("isText");
                if (val != null) {
                    // An isText value of 0 selects the text branch; any other number selects the
                    // image branch.
                    int isTxt = Integer.parseInt(val);

                    if (isTxt == 0) { // TEXT Water Mark
                        String wmText = (String) waterMarkInfo.get("wmText");
                        String wmColor = (String) waterMarkInfo.get("wmColor");
                        String wmSize = (String) waterMarkInfo.get("wmSize");
                        // A missing size or position defaults to 0. A non-numeric value throws,
                        // the catch below logs it, and fields already set on the item stay in
                        // place.
                        int size = Integer.parseInt((wmSize != null ? wmSize : "0"));
                        String shadeColor = (String) waterMarkInfo.get("shadeColor");

                        // 표시 텍스트 설정
                        item.setStreamPath(wmText);
                        // 텍스트 색 설정
                        item.setThumbnail(wmColor);
                        // 텍스트 사이즈 설정
                        item.setPlayCount(size);
                        // 음영 색 설정
                        item.setExt(shadeColor);
                    } else { // IMAGE Water Mark
                        String wmImage = (String) waterMarkInfo.get("wmImage");
                        // 이미지 설정
                        item.setVersion(wmImage);
                        Logger.logInfo("DownLoadContext_WATERMARK_WMIMAGE : [ " + wmImage + " ]");
                    }

                    // Padding and position apply to both the text and the image watermark.
                    String wmPadding = (String) waterMarkInfo.get("wmPadding");
                    String wmPos = (String) waterMarkInfo.get("wmPos");
                    int pos = Integer.parseInt((wmPos != null ? wmPos : "0"));

                    // 표시 오프셋 설정
                    item.setToken(wmPadding);
                    // 표시 위치 설정
                    item.setStatus(pos);

                    Logger.logInfo("#########################################################");
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("setWaterMark", e);
        }
    }

    /**
     * 항목 순서 저장
     */
    private void saveOrder() {
        if (!sortEnabled) {
            return;
        }

        // Writes each item's list index as its stored position, so items [A, B, C] are saved as 0,
        // 1 and 2 and the in-memory order becomes the saved order.
        int cursor = 0;
        for (VideoInfo item : items) {
            int id = item.getVideoId();
            contentDb.updatePlaylistPosition(id, cursor);
            cursor++;
        }
    }

    /**
     * Playlist 요청 정보 구성
     */
    public void reloadList() {
        // Needs a project; without one, neither the title nor the list changes.
        if (project == null) {
            return;
        }

        // 타이틀 표시
        String name = project.getProjectName();
        if (titleView != null) {
            titleView.setText(name);
        }

        // ERROR 콘텐츠 삭제
        boolean removed = false;
        // Before the list is cleared, rows that are not ready are deleted from the database so
        // they are not loaded again. The removed flag triggers an order save afterwards.
        for (VideoInfo item : items) {
            if (!item.isReady()) {
                int contentId = item.getVideoId();
                contentDb.deletePlaylistItem(contentId);
                removed = true;
            }
        }

        // 항목 정보 재설정
        items.clear();
        ArrayList<HashMap> listInfo;
        try {
            // A null database or a null query result leaves items empty and returns without
            // notifying the adapter.
            if (contentDb == null) {
                return;
            }

            int projectId = project.getRecordId();// 현재 PROJECT ID 설정
            Logger.logError("PROJECT_ID: " + projectId);
            listInfo = (ArrayList) contentDb.findPlaylistByProject(projectId, sortEnabled);
            if (listInfo == null) {
                return;
            }
            Logger.logError("PROJECT_ID: " + projectId + " LISTSIZE=" + listInfo.size());
        } catch (Exception e) {
            Logger.logErrorWithThrowable("PROJECT_LIST CALL FAIL", e);
            return;
        }

        // Each row becomes a VideoInfo whose availability is checked at once, so getView starts
        // from fresh content info.
        for (HashMap what : listInfo) {
            VideoInfo item = new VideoInfo(what);
            checkAvailable(item);
            items.add(item);
        }

        // Positions are rewritten only when a row was deleted, which closes the gaps it left.
        if (removed) {
            saveOrder();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * project 변경
     */
    public void changeProject(ProjectRecord project) {
        // Order matters: the project must be set before reloadList, which otherwise returns early.
        setProject(project);
        reloadList();
    }

    /** 뒤로 가기 처리 */
    public boolean handleBack() {
        // Returns true only when back was not consumed. An open detail panel is handled first,
        // then edit mode; both cases return false.
        if (selector != null) {
            // Only when the panel actually hides are the shared views rebound to this controller
            // and the panel dropped. Otherwise the panel stays and back is still consumed.
            if (selector.hideContainer()) {
                copyStateFrom(this);
                bindButtons(editButton, titleView, doneButton);
                bindPlaylistViews(addContentButton, listView, itemClickListener);
                selector = null;
            }
            // 1-depth 취소 처리
            return false;
        }

        if (getMode() == AquaActivity.ViewMode.EDIT) {
            // Passing the edit button runs toggleEditMode, which returns to CONTENT and saves the
            // order.
            handleClick(editButton);
            // 편집 모드 종료 처리
            return false;
        }

        return true;
    }

    /** 클릭 이벤트 처리 */
    public void handleClick(View clicked) {
        if (clicked == null) {
            return;
        }
        // Ids come from the bound buttons, or from the detached view that onClick builds for row
        // taps.
        switch (clicked.getId()) {
            case R.id.edit:
                toggleEditMode(clicked);
                // 편집 모드 변경
                break;
            case R.id.delete_btn:
                confirmDelete(clicked);
                // 삭제 확인
                break;
            case R.id.selectPlayList:
                Logger.logDebug("SELECT PLAYLIST");
                Object tag = clicked.getTag();
                // Hides the list, remembers the item's index for restoring the selection, and
                // passes the same buttons, title and list to a new ContentInfoView. That panel
                // keeps them until handleBack or refresh rebinds them here.
                if(tag instanceof VideoInfo) {
                    listView.setVisibility(View.GONE);

                    VideoInfo item = (VideoInfo)tag;
                    selectedIndex = items.indexOf(item);
                    selector = new ContentInfoView(activity3);
                    selector.copyStateFrom(this);
                    selector.bindButtons(editButton, titleView, doneButton);
                    selector.bindPlaylistViews(addContentButton, listView, itemClickListener);
                    selector.bindVideoInfo(item);
                }
                break;
            case R.id.content_btn:
                openContent(clicked);
                // 항목 재생
                break;
            default:
                break;
        }

    }

    ;

    /** 상태 초기화 */
    public void refresh() {
        // With a detail panel open, only the shared views are rebound to this controller.
        // Otherwise edit mode is left, which saves the order, and the list is reloaded from the
        // database.
        if (selector != null) {
            copyStateFrom(this);
            bindButtons(editButton, titleView, doneButton);
            bindPlaylistViews(addContentButton, listView, itemClickListener);
            this.selector = null;
        } else {
            if(mode == AquaActivity.ViewMode.EDIT) {
                handleClick(editButton);
            }
            reloadList();
        }
    }

    ;

    public void setProject(ProjectRecord project) {
        this.project = project;
    }

    @Override
    public void bindAddButton(Button button) {
        // A null button leaves the previously bound button in place.
        if (button != null) {
            this.addContentButton = button;
            this.addContentButton.setText(R.string.playlist_content_add);
            this.addContentButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindEditButton(Button button) {
        if (button != null) {
            this.editButton = button;
            if (mode == AquaActivity.ViewMode.EDIT) {
                this.editButton.setText(R.string.txt_complete_btn);
            } else {
                this.editButton.setText(R.string.txt_update_btn);
            }
            this.editButton.setVisibility(View.VISIBLE);
            // Clicks reach onClick, which forwards the button unchanged to itemClickListener
            // instead of acting on it here.
            this.editButton.setOnClickListener(this);
        }
    }

    @Override
    public void bindDoneButton(Button button) {
        if (button != null) {
            this.doneButton = button;
            this.doneButton.setVisibility(View.VISIBLE);
            this.doneButton.setOnClickListener(this);
        }
    }

    @Override
    public void bindListView(ListView view, View.OnClickListener listener) {
        // The listener is stored even when view is null, and the list is reloaded either way.
        itemClickListener = listener;

        if (view != null) {
            listView = view;
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            // Restores the position of the item last opened in the detail panel.
            listView.setSelection(selectedIndex);
        }

        reloadList();
    }

    @Override
    public void bindTitle(TextView title) {
        // The project name is shown only if a project was already set; otherwise reloadList sets
        // the title later.
        if (title != null) {
            this.titleView = title;

            if (this.project != null) {
                String name = project.getProjectName();
                if (this.titleView != null) {
                    titleView.setText(name);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        View target = v;
        // A row view carries a PlaylistViewHolder tag. Tapping one builds a detached View with the
        // selectPlayList id and the row's VideoInfo as its tag, so the listener can treat it like
        // a button click. Other views, such as the edit and done buttons, pass through unchanged.
        if (target.getTag() instanceof PlaylistViewHolder) {
            PlaylistViewHolder holder = (PlaylistViewHolder) target.getTag();
            VideoInfo info = holder.getItem2();
            target = new View(activity3);
            target.setId(R.id.selectPlayList);
            target.setTag(info);
        }

        // Without a listener, the click is dropped.
        if (itemClickListener != null) {
            itemClickListener.onClick(target);
        }
    }

    /** 항목 정보 보관 개체 */
    public class PlaylistViewHolder {

        /**
         * Each child view is looked up on first use and cached.
         */
        private View itemView = null;

        private TextView contentView = null;
        private ImageButton deleteButton = null;
        private ImageButton moveButton = null;
        private ImageButton contentButton = null;
        private ImageView folderView = null;

        private VideoInfo item = null;

        /**
         * Registers itself as the row's tag, which getView and onClick read back.
         */
        public PlaylistViewHolder(View convertedView) {
            this.itemView = convertedView;
            convertedView.setTag(this);
        }

        public ImageButton getContentButton() {
            if (contentButton == null) {
                contentButton = (ImageButton) itemView.findViewById(R.id.content_btn);
            }

            // Resets the image on every call, so callers must set their own image after calling
            // this.
            contentButton.setImageResource(R.drawable.next_btn);
            return contentButton;
        }

        public ImageButton getDeleteButton() {
            if (deleteButton == null) {
                deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
            }
            return deleteButton;
        }

        public ImageButton getMoveButton() {
            if (moveButton == null) {
                moveButton = (ImageButton) itemView.findViewById(R.id.move_btn);
            }
            return moveButton;
        }

        public ImageView getFolderView() {
            if (folderView == null) {
                folderView = (ImageView) itemView.findViewById(R.id.folder);
            }
            return folderView;
        }

        public TextView getContentView() {
            if (contentView == null) {
                contentView = (TextView) itemView.findViewById(R.id.content);
            }

            return contentView;
        }

        /**
         * Returns the VideoInfo last bound to this row by getView.
         */
        public VideoInfo getItem2() {
            return item;
        }

        public void setItem(VideoInfo item) {
            this.item = item;
        }
    }
}
