/*
 * Binds the shared download queue to the rows of the download screen and drives the downloads one
 * at a time. Each row's ViewHolder shows one item's state, refreshes itself every 500 ms while
 * that item can still change, and turns button taps into start, pause, stop, retry or restart
 * calls. The adapter starts each download task with itself as the listener. onComplete and onError
 * move currentIndex forward and call nextDownloadTask, which picks the next waiting item. A
 * 3-second poll from the constructor watches network permission, failing waiting items when it is
 * lost and restarting them when it returns. currentIndex, autoNext and deletePending are shared
 * between these paths and gate each other.
 */
package kr.co.soldera.soldera.adapter;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import kr.co.soldera.soldera.R;
import kr.co.soldera.soldera.aquasdk.AquaGlobal;
import kr.co.soldera.soldera.download.ContentDb;
import kr.co.soldera.soldera.download.ContentDownloader;
import kr.co.soldera.soldera.download2.ContentRights;
import kr.co.soldera.soldera.download2.FileDownloadTask;
import kr.co.soldera.soldera.player.activity.AquaActivity;
import kr.co.soldera.soldera.player.activity.AquaDownload;
import kr.co.soldera.soldera.util.CdnPrefs;
import kr.co.soldera.soldera.util.DialogHelper;
import kr.co.soldera.soldera.util.DownloadQueue;
import kr.co.soldera.soldera.util.Logger;

// Item states: 0 waiting, 1 running, 2 complete, -1 and -2 failed
public class DownloadAdapter extends ArrayAdapter<ContentRights> implements FileDownloadTask.DownloadListener2 {

    private int layoutId;
    private ListView listView;
    private Resources resources;
    private ContentDownloader networkChecker;
    /**
     * Last network result seen by checkNetwork. It starts true, so the first poll that finds no
     * network counts as a change and fails the queue.
     */
    private boolean networkEnabled = true;
    /**
     * Checked together with networkEnabled before starting downloads, in row rendering and in the
     * click and retry dialogs.
     */
    private boolean sdCardEnabled = true;
    /**
     * Queue position of the item to try next. onComplete and onError advance it, and a successful
     * tap-start sets it to the tapped row. It may equal the queue size, which nextDownloadTask
     * treats as the signal to rescan for waiting items.
     */
    private int currentIndex = 0;
    /**
     * Switches each row between showing the delete button and showing the download button.
     */
    private boolean editMode = false;
    /**
     * While false, nextDownloadTask does nothing, so finished or failed tasks do not chain into
     * the next item. pause and stop clear it. start, a successful startDownload, retryDownload and
     * onComplete set it again, and onError may change it.
     */
    private boolean autoNext = true;
    private boolean started = false;
    /**
     * Set while the cancel-confirmation dialog for a running item is open. It blocks
     * nextDownloadTask and tryStartDownload so nothing else starts before the user answers.
     */
    private boolean deletePending = false;

    private Handler handler = new Handler();

    private AquaGlobal appGlobal = null;

    private AquaDownload downloadActivity;
    private AquaActivity activity;
    private ContentDb contentManager;

    /**
     * Reads the queue through the AquaActivity singleton rather than through the list given to
     * super, so every queue lookup below depends on that activity instance.
     */
    public DownloadAdapter(AquaDownload context, int layoutId, DownloadQueue items) {
        super(context, layoutId, items);
        downloadActivity = context;
        activity = AquaActivity.getInstance();
        this.layoutId = layoutId;
        appGlobal = (AquaGlobal) context.getApplicationContext();
        resources = context.getResources();

        // Manager lookups go through the application object. A failure is only logged, which
        // leaves the fields null, and checkNetwork then skips its work while networkChecker is
        // null.
        try {
            contentManager = getContentManager();
            networkChecker = getNetworkChecker();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("initalize", e);
        }

        // Poll the network state every 3 seconds
        new Handler() {
            // Each message schedules the next one, so polling continues until the download screen
            // is finishing.
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (downloadActivity.isFinishing()) {
                    return;
                }
                checkNetwork();
                sendEmptyMessageDelayed(0, 3000);
            }
        }.sendEmptyMessage(0);

    }

    /**
     * Acts only when the network permission changes. If it was allowed and now is not, waiting and
     * failed items are marked failed and the current task is paused. If it was not allowed and now
     * is, those items go back to waiting and a fresh start is attempted.
     */
    private void checkNetwork() {
        if (networkChecker == null || activity.getDownloadQueue() == null) {
            return;
        }

        boolean isEnable = networkChecker.isNetworkAllowed(downloadActivity);
        if (networkEnabled != isEnable) {
            networkEnabled = isEnable;
            if (!networkEnabled) {
                Logger.logInfo("isNetworkEnable false=>qBaseAllErrorSet");
                markAllErrors();
                // Pauses the item the queue reports as current, so the transfer in progress stops
                // along with the items already marked failed.
                activity.getDownloadQueue().pause(activity.getDownloadQueue().getCurrent(), false);
            } else {
                resetAllStates();
                tryStartDownload();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Picks and starts the next item unless a guard blocks it: no queue, autoNext off, a delete
     * pending, no network permission, a running queue, or any item in state 1. Only one download
     * runs at a time because of these checks.
     */
    private void nextDownloadTask() {
        Logger.logInfo("##### [ NextDownLoadTask ] #####==>"+ networkEnabled);

        if (activity.getDownloadQueue() == null) {
            return;
        }

        if (autoNext == false) {
            return;
        }

        if (deletePending) {
            return;
        }

        // Fetches the managers again on each call so the latest instances from the application
        // object are used.
        try {
            contentManager = getContentManager();
            networkChecker = getNetworkChecker();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("nextDownloadTask", e);
        }

        if (networkChecker.isNetworkAllowed(downloadActivity) == false) {
            Logger.logError("----------------[ isNetworkEnable fail ]---------------");
            return;
        }
        try {

            if (activity.getDownloadQueue().isRunning()) {
                Logger.logError("----------------[ 현재 진행중인 태스크가 존재 하고 있음 ]---------------");
                return;
            }

            // A second running check over item states, separate from the queue's own isRunning
            // flag. An item left in state 1 blocks any new start.
            for (int i = 0; i < activity.getDownloadQueue().size(); i++) {
                if (activity.getDownloadQueue().get(i).getState() == 1) {
                    Logger.logError("----------------[ DownLoadInfo Running not execute]---------------");
                    return;
                }
            }

            // When the index has run past the end, it jumps back to the first waiting item.
            // Example: size 3, index 3, states [2, 0, -1] gives index 1. With no item in state 0
            // the index stays 3 and nothing starts.
            if (currentIndex == activity.getDownloadQueue().size()) {
                Logger.logInfo("##### [ INDEX : " + currentIndex + " ] #####");
                for (int i = 0; i < activity.getDownloadQueue().size(); i++) {
                    if (activity.getDownloadQueue().get(i).getState() == 0) {
                        currentIndex = i;
                        break;
                    }
                }
            }

            Logger.logInfo("NEXT DOWNLOAD TASK : [ size=" + activity.getDownloadQueue().size() + "| index=" + currentIndex + " ]");

            if (currentIndex < activity.getDownloadQueue().size()) {
                ContentRights nextInfo = activity.getDownloadQueue().get(currentIndex);
                // Completed items are skipped by recursion. Example: states [2, 2, 0] from index 0
                // recurse through 1 to 2, then start item 2.
                if (nextInfo.getState() == 2) {
                    Logger.logInfo("##### [ COMPLETE : " + currentIndex + " ] #####");
                    currentIndex++;
                    nextDownloadTask();
                    return;
                }

                String nextContentInfo = "[ NEXT DOWNLOAD CONTENT_INFO : [ size=" + nextInfo.getDescription() + " ]";
                Logger.logInfo(nextContentInfo + (autoNext ? "[MOVE]" : "[PAUSE]") + "STATUS : " + nextInfo.getState());

                Logger.logError("----------------[ downloadStart call  at nextDownloadTask]---------------");
                startDownload(nextInfo);
            }

        } catch (Exception e) {
            // Any exception stops automatic chaining until something sets autoNext again.
            Logger.logErrorWithThrowable("nextDownloadTask", e);
            autoNext = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Marks every item that is neither complete nor running as failed (-1) and clears its retry
     * count and resume/cache flags. Items in states 1 and 2 are left untouched.
     */
    private void markAllErrors() {
        try {
            contentManager = getContentManager();
            networkChecker = getNetworkChecker();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("qBaseAllErrorSet", e);
        }

        if (downloadActivity.getDownloadQueue() == null) {
            return;
        }

        boolean isEnableNetwork = networkChecker.isNetworkAllowed(downloadActivity);
        for (ContentRights info : activity.getDownloadQueue()) {
            if (info.getState() != 2 &&
                    info.getState() != 1) {
                if (isEnableNetwork == false) {
                    // streamUrl doubles as the row's error text. The download-button click handler
                    // shows it in the failure dialog.
                    info.setStreamUrl(resources.getString(R.string.connet_network));
                }

                info.setState(-1);
                info.setRetryCount(0);
                info.setResumable(false);
                info.setCached(false);
            }
        }
    }

    /**
     * Puts every failed or waiting item back to waiting (0) with cleared counters and flags.
     * Running and completed items keep their state, so checkNetwork can call this without
     * disturbing a transfer in progress.
     */
    private void resetAllStates() {
        if (activity.getDownloadQueue() == null) {
            return;
        }

        for (ContentRights info : activity.getDownloadQueue()) {
            if (info.getState() != 2 &&
                    info.getState() != 1) {
                info.setState(0);
                info.setRetryCount(0);
                info.setResumable(false);
                info.setCached(false);
            }
        }
    }

    /**
     * Used after the user confirms a restart: the local file named by the item's toString and its
     * database record are deleted, the item is reset to waiting, and it is started again only if
     * the queue is not busy.
     */
    private void restartContent(ContentRights contentItem) {
        if (activity.getDownloadQueue() == null || contentItem == null) {
            return;
        }

        // 파일 삭제 처리
        File file = new File(contentItem.toString());
        // file.length() is logged before and after deletion, so the second log line shows whether
        // the delete took effect.
        if (file.exists()) {
            Logger.logVerbose("FILE_LEN : [" + file.length() + "]");
            file.delete();
            Logger.logVerbose("FILE_LEN : [" + file.length() + "]");
        } else {
            Logger.logVerbose("파일이 존재하지 않음");
        }

        // DB 레코드 삭제
        try {
            // A database failure is only logged, and the reset and restart below still run.
            contentManager.deleteDownload(contentItem.toString());
        } catch (Exception e) {
            Logger.logErrorWithThrowable("contentRemoveRestart", e);
        }

        // 컨텐츠 상태 초기화
        contentItem.setChecked(false);
        contentItem.setRetryCount(0);
        contentItem.setState(0);
        notifyDataSetChanged();

        // 다운로드 상태 처리
        if (activity.getDownloadQueue() == null || !activity.getDownloadQueue().isRunning()) {
            // startDownload can still refuse here, for example when the network is off. In that
            // case the item simply stays waiting.
            Logger.logError("----------------[ downloadStart call  at contentRemoveRestart]---------------");
            startDownload(contentItem);
        }
    }

    /**
     * Starts the first non-completed item from currentIndex onward, stepping past completed ones
     * by incrementing and recursing. Unlike nextDownloadTask it does not check autoNext,
     * deletePending or network permission itself.
     */
    private void download() {
        try {
            if (activity.getDownloadQueue() == null) {
                return;
            }

            // The item is fetched before the bounds check. An out-of-range index raises an
            // exception, which the catch below logs.
            ContentRights nextInfo = activity.getDownloadQueue().get(currentIndex);
            if (currentIndex < activity.getDownloadQueue().size()) {
                if (nextInfo.getState() == 2) {
                    currentIndex++;
                    download();
                    return;
                }

                Logger.logError("----------------[ downloadStart call  at download]---------------");
                startDownload(nextInfo);
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable("download", e);
        }

        notifyDataSetChanged();
    }

    /**
     * Cancels an item through the queue and marks it downloaded. autoNext is cleared first, so the
     * nextDownloadTask call returns at its autoNext check and no other item starts automatically.
     */
    private void stop(ContentRights item) {
        Logger.logDebug("#### STOP ####");
        if (activity.getDownloadQueue() == null) {
            return;
        }

        autoNext = false;
        activity.getDownloadQueue().indexOf(item);
        item.setDownloaded(true);
        activity.getDownloadQueue().cancel(item);
        nextDownloadTask();

        notifyDataSetChanged();
    }

    /**
     * Pauses through the queue and clears autoNext, so the callback from the paused task does not
     * start the next item.
     */
    private void pause(ContentRights item) {
        Logger.logDebug("#### PAUSE ####");
        if (activity.getDownloadQueue() == null) {
            return;
        }

        autoNext = false;
        Logger.logInfo("downloadPause !!!! item=>" + item.getDescription());
        activity.getDownloadQueue().pause(item, false);
        notifyDataSetChanged();
    }

    /**
     * Restarts from the top of the queue only when nothing is current, network and SD card are
     * both enabled, no delete is pending and the queue has items. It resets currentIndex to 0 and
     * then lets download skip completed items.
     */
    private void tryStartDownload() {
        if (activity.getDownloadQueue() == null) {
            return;
        }

        if (deletePending) {
            return;
        }

        ContentRights contentRights = activity.getDownloadQueue().getCurrent();
        if (contentRights == null && networkEnabled && sdCardEnabled) {
            if (activity.getDownloadQueue().size() > 0) {
                currentIndex = 0;
                download();
            }
        }
    }

    /**
     * Returns true only when a task was created and executed with this adapter as its listener.
     * Every refusal returns false, and callers rely on that before moving currentIndex to the
     * tapped row.
     */
    private boolean startDownload(ContentRights item) {
        if (!networkEnabled) {
            return false;
        }

        if (activity.getDownloadQueue() == null) {
            return false;
        }

        // A busy queue refuses the start. The one-download-at-a-time notice is shown only when the
        // queue also has a current item.
        if (activity.getDownloadQueue() != null && activity.getDownloadQueue().isRunning()) {
            if (activity.getDownloadQueue().getCurrent() != null) {

                View content = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
                DialogHelper.showTextAlert(downloadActivity, content, resources.getString(R.string.notice_title), resources.getString(R.string.one_content_download), null);

                notifyDataSetChanged();
            }
            return false;
        }

        // Also refuses when any item is in state 1, even if the queue does not report itself
        // running, and shows the same notice.
        for (int i = 0; i < activity.getDownloadQueue().size(); i++) {
            if (activity.getDownloadQueue().get(i).getState() == 1) {
                Logger.logError("----------------[ downloadStart Running not execute]---------------");

                View content = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
                DialogHelper.showTextAlert(downloadActivity, content, resources.getString(R.string.notice_title), resources.getString(R.string.one_content_download), null);

                return false;
            }
        }

        if (item.getState() == 1) {
            return false;
        }

        // Clears the resume, cache and checked flags and sets allowed before the task is created.
        // onError later reads allowed to decide whether to keep chaining.
        item.setResumable(false);
        item.setCached(false);
        item.setChecked(false);
        item.setAllowed(true);
        // The queue builds the task. A null result means nothing was started, and autoNext stays
        // as it was.
        FileDownloadTask task = activity.getDownloadQueue().startTask(item);

        if (task != null) {
            autoNext = true;
            task.execute(this);
        } else {
            Logger.logError("task != null");
            return false;
        }
        return true;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setListView(ListView lv) {
        this.listView = lv;
    }

    /**
     * Task callback for the end of a transfer. It routes resumable items to retryAll and failed
     * states to onError, and otherwise records completion, advances and chains to the next item.
     */
    @Override
    public void onComplete(int position, ContentRights contentInfo) {
        Logger.logDebug("RESULT POSTION : [ " + position + " ] COMPLETE INDEX : " + currentIndex + " [ " + contentInfo.getState() + " ]");
        // contentInfo.toString() is stored as the last finished content path, before the queue
        // null check, so it is saved even when the queue is gone.
        CdnPrefs.setContent1(downloadActivity, contentInfo.toString());
        Logger.logDebug("completeDownloadListener path :" + contentInfo.toString());
        if (activity.getDownloadQueue() == null) {
            return;
        }

        if (contentInfo.isResumable()) {
            retryAll();
        } else {
            // A task can finish with a failure state, so onComplete hands -1 and -2 to onError
            // instead of counting them as done.
            if (contentInfo.getState() == -1 || contentInfo.getState() == -2) {
                onError(position, contentInfo);
            } else {
                // Completion is recorded on the queue's current item, not on contentInfo, and the
                // index moves forward before nextDownloadTask looks for the next item.
                currentIndex++;
                ContentRights info = activity.getDownloadQueue().getCurrent();
                activity.getDownloadQueue().markComplete(info);
                Logger.logDebug("NOW COMPLETE QBASE_SIZE : [" + activity.getDownloadQueue().size() + "]");
                notifyDataSetChanged();
                autoNext = true;
                nextDownloadTask();

                // Notifies the player activity after each successful download, once the next task
                // has already been requested.
                AquaActivity aquaActivity = activity;
                if (aquaActivity != null) {
                    aquaActivity.onAfterSetup();
                }

                notifyDataSetChanged();
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Records the failure on the queue, passing the item's paused flag. It then decides whether
     * chaining continues, advances the index and asks for the next item. Resumable items instead
     * turn the whole queue into retry state through retryAll.
     */
    @Override
    public void onError(int position, ContentRights contentInfo) {
        Logger.logDebug("ERROR POSITION : " + position);
        if (activity.getDownloadQueue() == null) {
            return;
        }

        if (contentInfo.isResumable()) {
            retryAll();
        } else {
            boolean isError2 = contentInfo.isPaused();
            activity.getDownloadQueue().onError(contentInfo, isError2);
            Logger.logDebug("ERROR POS : " + currentIndex);
            // autoNext is only recomputed while it is on, so an error after pause or stop never
            // turns chaining back on.
            if (autoNext) {
                if (currentIndex < activity.getDownloadQueue().size()) {
                    // Inside the queue the item's allowed flag decides. startDownload sets it
                    // true, so a plain failure keeps chaining unless something cleared the flag.
                    autoNext = contentInfo.isAllowed();
                } else {
                    if (contentInfo.getState() == -1) {
                        autoNext = true;
                    } else if (contentInfo.getState() == -2) {
                        autoNext = true;
                    } else {
                        autoNext = false;
                    }
                }
            }
            // The failed item is skipped even if chaining just turned off. In that case
            // nextDownloadTask returns at once and the index stays past the failed row.
            currentIndex++;
            nextDownloadTask();
            notifyDataSetChanged();
        }
    }

    /**
     * Rows come from the activity's queue by position. With no queue it returns null instead of a
     * row view.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (activity.getDownloadQueue() == null) {
            return null;
        }

        // Recycled rows keep their ViewHolder. New rows get one, and its constructor registers the
        // button listeners.
        if (view == null) {
            view = View.inflate(downloadActivity, this.layoutId, null);
            view.setTag(new ViewHolder(view));
        }

        ContentRights item = activity.getDownloadQueue().get(position);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // updateViews runs before bind, and bind's updateButtons sets the same views again, so its
        // rules win. Example: a state -2 row is shown by updateViews with the progress area
        // visible, then updateButtons hides it.
        viewHolder.setPosition(position);
        viewHolder.updateViews(item);
        viewHolder.bind(item);

        TextView title = viewHolder.getTitleView();
        TextView detail = viewHolder.getDetailView();
        // Escaped slashes are kept while splitting the path
        String[] strArr = item.getDescription().replaceAll("\\\\/", "<sp>").split("/");

        // Example: "/a/b/c.mp4" splits into ["", "a", "b", "c.mp4"], giving title "a/b" and detail
        // "c.mp4". "/a/b" gives only three parts, so the whole description becomes the title. An
        // escaped "\/" comes back as a plain "/".
        if (strArr.length > 3) {
            String titleStr = strArr[1] + "/" + strArr[2];
            title.setText(titleStr.replaceAll("<sp>", "/"));
            String detailStr = strArr[strArr.length - 1];
            detail.setText(detailStr.replaceAll("<sp>", "/"));
        } else {
            title.setText(item.getDescription());
            detail.setText("");
        }

        return view;
    }

    /**
     * Holds one row's views, found lazily, and the item currently shown. It handles that row's
     * button taps, and as a Runnable it re-renders the row every 500 ms while updateButtons says
     * the item can still change.
     */
    public class ViewHolder implements View.OnClickListener, Runnable {
        private ContentRights item;
        private View view;
        private TextView titleView;
        private TextView detailView;
        private ProgressBar progressBar;
        TextView progressText;
        private ImageButton downloadButton;
        private ImageButton deleteButton;
        private Handler handler = new Handler();
        private int position = 0;

        /**
         * The holder stores itself as the view's tag and receives clicks from both buttons. Which
         * one was tapped is decided by id in onClick.
         */
        public ViewHolder(View view) {
            this.view = view;
            this.view.setTag(this);

            getDeleteButton().setOnClickListener(this);
            getDownloadButton().setOnClickListener(this);
        }

        /**
         * The delete button is shown only in edit mode and only when asked for. Outside edit mode
         * it is always hidden.
         */
        private void setDeleteVisible(boolean isVisible) {
            if (DownloadAdapter.this.editMode == false) {
                getDeleteButton().setVisibility(View.GONE);
            } else if (isVisible) {
                getDeleteButton().setVisibility(View.VISIBLE);
            } else {
                getDeleteButton().setVisibility(View.GONE);
            }
        }

        private ImageButton getDownloadButton() {
            if (downloadButton == null) {
                downloadButton = (ImageButton) view.findViewById(R.id.download_btn);
            }
            return downloadButton;
        }

        private ImageButton getDeleteButton() {
            if (deleteButton == null) {
                deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
            }
            return deleteButton;
        }

        private int getPosition() {
            return position;
        }

        /**
         * Sets the maximum to 100 on every call, so progress values are read as percentages.
         */
        private ProgressBar getProgressBar() {
            if (progressBar == null) {
                progressBar = (ProgressBar) view.findViewById(R.id.progress);
            }
            progressBar.setMax(100);
            return progressBar;
        }

        private TextView getProgressText() {
            if (progressText == null) {
                progressText = (TextView) view.findViewById(R.id.progress_text);
            }
            return progressText;
        }

        private TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) view.findViewById(R.id.content);
            }
            return titleView;
        }

        /**
         * Removing pending callbacks before re-posting keeps a recycled holder from running two
         * refresh loops. The loop starts only if the new item still needs refreshing.
         */
        private void bind(ContentRights item) {
            this.item = item;
            updateProgress();
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            if (updateButtons()) {
                handler.postDelayed(this, 500);
            }
        }

        private void setPosition(int position) {
            this.position = position;
        }

        /**
         * The bar shows the item's retry count as a percentage, and the text shows ratio and
         * progress in Mb. retryAll writes -100 into the same field.
         */
        private void updateProgress() {
            if (item == null) {
                return;
            }
            int percentage = item.getRetryCount();
            float progress = item.getProgress();
            float ratio = item.getRatio();
            ProgressBar progressBar = getProgressBar();
            progressBar.setProgress(percentage);
            progressBar.invalidate();
            getProgressText().setText(ratio + " / " + progress + " Mb");
        }

        // Returns true while the row needs periodic refresh
        private boolean updateButtons() {
            // Return value by case: state 2 gives false with a check icon; state -1, or network or
            // SD card disabled, gives false with the end icon; state -2 gives false with the
            // SD-error icon; states 0 and 1 (and any other state) give true and keep the refresh
            // loop going.
            boolean fRet = false;
            if (DownloadAdapter.this.editMode == false) {
                getDeleteButton().setVisibility(View.GONE);
                getDownloadButton().setVisibility(View.VISIBLE);
            } else {
                getDeleteButton().setVisibility(View.VISIBLE);
                getDownloadButton().setVisibility(View.GONE);
            }

            if (item.getState() == 2) {
                ((LinearLayout) getProgressBar().getParent()).setVisibility(View.GONE);
                getProgressBar().setVisibility(View.GONE);
                getProgressText().setVisibility(View.GONE);
                getDownloadButton().setImageResource(R.drawable.btn_check);
            } else if (item.getState() != -1 &&
                    DownloadAdapter.this.networkEnabled &&
                    DownloadAdapter.this.sdCardEnabled) {
                if (item.getState() != -2 &&
                        DownloadAdapter.this.networkEnabled &&
                        DownloadAdapter.this.sdCardEnabled) {
                    // Only a running item gets the stop icon and live progress. Waiting items show
                    // the progress area with the start icon.
                    if (item.getState() == 1) {
                        ((LinearLayout) getProgressBar().getParent()).setVisibility(View.VISIBLE);
                        getProgressBar().setVisibility(View.VISIBLE);
                        getProgressText().setVisibility(View.VISIBLE);
                        getDownloadButton().setImageResource(R.drawable.download_stop_btn);
                        updateProgress();
                    } else {
                        ((LinearLayout) getProgressBar().getParent()).setVisibility(View.VISIBLE);
                        getProgressBar().setVisibility(View.VISIBLE);
                        getProgressText().setVisibility(View.VISIBLE);
                        getDownloadButton().setImageResource(R.drawable.download_btn);
                    }
                    fRet = true;
                } else {
                    ((LinearLayout) getProgressBar().getParent()).setVisibility(View.GONE);
                    // Failure rows show the delete button in edit mode, so the user can remove the
                    // item instead of retrying.
                    getDownloadButton().setImageResource(R.drawable.list_end_sd_err_btn);
                    setDeleteVisible(true);
                    getProgressBar().setVisibility(View.GONE);
                    getProgressText().setVisibility(View.GONE);
                }
            } else {
                ((LinearLayout) getProgressBar().getParent()).setVisibility(View.GONE);
                getDownloadButton().setImageResource(R.drawable.list_end_btn);
                setDeleteVisible(true);
                getProgressBar().setVisibility(View.GONE);
                getProgressText().setVisibility(View.GONE);
            }
            return fRet;
        }

        public TextView getDetailView() {
            if (detailView == null) {
                detailView = (TextView) view.findViewById(R.id.content_detail);
            }
            return detailView;
        }

        /**
         * Applies a first, state-only look to the row: states 2 and -1 hide the progress area, and
         * each state picks its button icon. Network and SD conditions are left to updateButtons.
         */
        public void updateViews(ContentRights contentRights) {
            if (contentRights == null) {
                return;
            }
            if (contentRights.getState() == 2 ||
                    contentRights.getState() == -1) {
                ((LinearLayout) getProgressBar().getParent()).setVisibility(View.GONE);
            } else {
                ((LinearLayout) getProgressBar().getParent()).setVisibility(View.VISIBLE);
            }
            if (contentRights.getState() == 2 ||
                    contentRights.getState() == -1) {
                getProgressBar().setVisibility(View.GONE);
            } else {
                getProgressBar().setVisibility(View.VISIBLE);
            }
            if (contentRights.getState() == 2 ||
                    contentRights.getState() == -1) {
                getProgressText().setVisibility(View.GONE);
            } else {
                getProgressText().setVisibility(View.VISIBLE);
            }

            if (contentRights.getState() == 2) {
                getDownloadButton().setImageResource(R.drawable.btn_check);
            } else {
                if (contentRights.getState() == -1) {
                    getDownloadButton().setImageResource(R.drawable.list_end_btn);
                } else if (contentRights.getState() == -2) {
                    getDownloadButton().setImageResource(R.drawable.list_end_sd_err_btn);
                } else {
                    getDownloadButton().setImageResource(R.drawable.download_btn);
                }
            }
        }

        /**
         * The download button either explains a failure and offers retry or restart, or toggles
         * the item between starting (state 0) and pausing (state 1). The delete button cancels a
         * running item after confirmation, or stops any other item at once.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.download_btn) {
                // Failure also covers a healthy item while network or SD card is disabled, so a
                // waiting row then shows the connection or storage message instead of starting.
                if (item.getState() == -1 || DownloadAdapter.this.networkEnabled == false || DownloadAdapter.this.sdCardEnabled == false || item.getState() == -2) {

                    // The error text comes from streamUrl, for example the connection message that
                    // markAllErrors writes. A null or empty value falls back to the generic
                    // unknown message.
                    String sErrorStr = item.getStreamUrl();
                    if (sErrorStr == null || "".equals(sErrorStr)) {
                        sErrorStr = resources.getString(R.string.unknown);
                        Logger.logError("ERROR : " + item.getLocalPath());
                    }

                    // Items marked by retryAll are resumable. With network and SD card both
                    // enabled, confirming calls retryDownload, which resets every unfinished item,
                    // not just this one.
                    if (item.isResumable() || item.isCached()) {
                        if (DownloadAdapter.this.networkEnabled && DownloadAdapter.this.sdCardEnabled) {
                            View confirmContent = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog_2btn, null);
                            DialogHelper.showCustomButtons(downloadActivity, confirmContent, R.string.notice_title, sErrorStr, new DialogHelper.DialogListener() {
                                @Override
                                public void onButtonClick(int which) {
                                    if (which == R.id.ok_btn) {
                                        retryDownload();
                                    }
                                }

                            }, R.string.retry_btn, R.string.done_btn);
                        } else {
                            if (!DownloadAdapter.this.networkEnabled) {
                                sErrorStr = resources.getString(R.string.connet_network);
                            } else if (!DownloadAdapter.this.sdCardEnabled) {
                                sErrorStr = resources.getString(R.string.err_system_sd);
                            }

                            View content = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
                            DialogHelper.showTextAlert(downloadActivity, content, resources.getString(R.string.notice_title), sErrorStr, null);
                        }
                    } else if (item.isChecked()) {
                        // Checked failed items offer restartContent on confirmation, which deletes
                        // the partial file and record before starting over.
                        View confirmContent = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog_2btn, null);
                        DialogHelper.showCustomButtons(downloadActivity, confirmContent, R.string.notice_title, sErrorStr, new DialogHelper.DialogListener() {
                            @Override
                            public void onButtonClick(int which) {
                                if (which == R.id.ok_btn) {
                                    restartContent(item);
                                }
                            }
                        }, R.string.retry_btn, R.string.done_btn);
                    } else {
                        if (!DownloadAdapter.this.networkEnabled) {
                            sErrorStr = resources.getString(R.string.connet_network);
                        } else if (!DownloadAdapter.this.sdCardEnabled) {
                            sErrorStr = resources.getString(R.string.err_system_sd);
                        }

                        View confirmContent = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
                        DialogHelper.showTextAlert(downloadActivity, confirmContent, resources.getString(R.string.notice_title), sErrorStr, null);
                    }

                    return;
                }

                if (item.getState() == 0) {
                    Logger.logError("----------------[ downloadStart call  at download_btn]---------------");
                    // currentIndex moves to this row only when the start actually happened, so
                    // later chaining continues from the tapped item.
                    if (startDownload(item)) {
                        currentIndex = getPosition();
                    }
                } else if (item.getState() == 1) {
                    Logger.logInfo("OnClick!!!!downloadPause");
                    pause(item);
                } else {
                    Logger.logError("현재 상태 : [ " + item.getState() + " ] RETRY BTN : [" + item.isResumable() + "][" + item.isCached() + "]");
                }
            } else if (view.getId() == R.id.delete_btn) {
                // A running item is paused first and deletePending is set, so no other download
                // starts while the confirm dialog is open.
                if (item.getState() == 1) {
                    pause(item);
                    notifyDataSetChanged();
                    deletePending = true;

                    View confirmContent = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog_2btn, null);
                    DialogHelper.showConfirm(downloadActivity, confirmContent, R.string.notice_title, R.string.content_download_cancel, new DialogHelper.DialogListener() {
                        @Override
                        public void onButtonClick(int which) {
                            if (which == R.id.ok_btn) {
                                deletePending = false;
                                // On confirmation the pending flag is cleared before stop.
                                // Otherwise the paused item is started again and the flag is
                                // cleared afterwards.
                                stop(item);
                            } else {
                                Logger.logError("----------------[ downloadStart call  at delete_btn]---------------");
                                if (startDownload(item)) {
                                    currentIndex = getPosition();
                                }
                                deletePending = false;
                            }
                        }
                    });

                } else {
                    // Items that are not running are cancelled without asking.
                    stop(item);
                }
            }
        }

        /**
         * Refresh tick: re-renders the row and re-posts itself only while updateButtons returns
         * true, so a row stops refreshing once its item completes, fails or loses network.
         */
        @Override
        public void run() {
            if (item != null && updateButtons()) {
                handler.postDelayed(this, 500);
            } else {
                handler.removeCallbacks(this);
            }
        }
    }

    /**
     * Pauses the current item, with its paused flag cleared first, and then turns every unfinished
     * item into a resumable failure (-1, retry count -100). That routes later taps on those rows
     * to the retry dialog.
     */
    public void retryAll() {
        if (activity.getDownloadQueue() == null) {
            return;
        }

        ContentRights currentInfo = null;
        if (activity.getDownloadQueue() != null) {
            currentInfo = activity.getDownloadQueue().getCurrent();
        }
        // This pause also clears autoNext, so nothing chains from the interrupted task until
        // retryDownload restarts the queue.
        if (currentInfo != null) {
            currentInfo.setPaused(false);
            Logger.logInfo("allRetrySet downloadPause call !!!!");
            pause(currentInfo);
        }

        for (ContentRights item : activity.getDownloadQueue()) {
            Logger.logInfo("allRetrySet staus:" + item.getState() + "  msg:" + item.getStreamUrl());
            if (item.getState() != 2) {
                item.setState(-1);
                item.setRetryCount(-100);
                item.setResumable(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Resets every item that is neither complete nor running to waiting. If no item is current, it
     * restarts from index 0 with chaining on. Without network or SD card it changes nothing and
     * shows the matching message.
     */
    public void retryDownload() {
        if (activity.getDownloadQueue() == null) {
            return;
        }

        if (networkEnabled && sdCardEnabled) {
            for (ContentRights item : activity.getDownloadQueue()) {
                if (item.getState() != 2 &&
                        item.getState() != 1) {
                    item.setState(0);
                    item.setRetryCount(0);
                    item.setResumable(false);
                    item.setCached(false);
                }
            }

            ContentRights currentInfo = null;
            if (activity.getDownloadQueue() != null) {
                currentInfo = activity.getDownloadQueue().getCurrent();
            }
            // When an item is still current, only the states are reset. The next item is expected
            // to follow through the current task's callback.
            if (currentInfo == null) {
                currentIndex = 0;
                autoNext = true;
                nextDownloadTask();
            }
        } else {
            String sErrorStr = "";
            if (!networkEnabled) {
                sErrorStr = resources.getString(R.string.connet_network);
            } else if (!sdCardEnabled) {
                sErrorStr = resources.getString(R.string.err_system_sd);
            }

            View content = downloadActivity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
            DialogHelper.showTextAlert(downloadActivity, content, resources.getString(R.string.notice_title), sErrorStr, null);
        }

    }

    /**
     * Looks the database manager up from the application object on each call. The adapter keeps no
     * instance of its own.
     */
    public ContentDb getContentManager() {
        AquaGlobal g = (AquaGlobal) downloadActivity.getApplicationContext();
        return g.getContentManager();
    }

    /**
     * The network-permission checker is the application's system manager, read fresh each time.
     */
    public ContentDownloader getNetworkChecker() throws Exception {
        AquaGlobal g = (AquaGlobal) downloadActivity.getApplicationContext();
        return g.getSystemManager();
    }

    /**
     * Entry point for starting the queue. It re-enables chaining and, when nothing is current,
     * either restarts from the top (non-zero index) or continues from index 0 through
     * nextDownloadTask.
     */
    public void start() {
        started = true;
        Log.e("duks", "DownloadAdapter start true");
        try {
            contentManager = getContentManager();
            networkChecker = getNetworkChecker();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("initalize", e);
        }

        // try to start
        if (autoNext == false) {
            autoNext = true;
        }

        // The queue is read here without the null check the other methods use, so start expects
        // the download queue to exist.
        ContentRights currentInfo = AquaActivity.getInstance().getDownloadQueue().getCurrent();
        if (currentInfo == null) {
            if (currentIndex != 0) {
                tryStartDownload();
            } else {
                nextDownloadTask();
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }
}
