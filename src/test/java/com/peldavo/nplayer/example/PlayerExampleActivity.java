package com.peldavo.nplayer.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.widget.support.DynamicAdapter;
import app.ui.listener.ValueListener;

import com.peldavo.common.widget.CircleProgress;
import com.peldavo.common.widget.DynamicListView;
import com.peldavo.common.widget.itemtouch.SimpleItemTouchCallback;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerService;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.media.widget.MediaController;
import com.peldavo.nplayer.media.widget.MediaControllerV2;
import com.peldavo.nplayer.media.widget.NPlayerVideoView;
import com.peldavo.nplayer.media.widget.NPlayerVideoViewV2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Example host of the nPlayer UI library: places an NPlayerVideoView with a MediaController and plays
 * the local file given as the "path" extra (extra "subtitle": an SMI/SRT file shown with it).
 * With the extra "v2", places NPlayerVideoViewV2 with a MediaControllerV2 instead, playing through MediaPlayerService.
 * With the extra "widgets", the library's common widgets go under the player: the titles in a DynamicListView
 * (reordered by a drag), in a RecyclerView whose rows move and swipe away (SimpleItemTouchCallback), and a
 * CircleProgress of the share played.
 */
public class PlayerExampleActivity extends Activity {
    public NPlayerVideoView videoView;
    public MediaController controller;
    public NPlayerVideoViewV2 videoViewV2;
    public MediaControllerV2 controllerV2;
    public MediaPlayerService service;
    public CircleProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            nPlayerSDK.init(this, "YOUR_NPLAYER_LICENSE_KEY", "nPlayerSDK.lic");
        } catch (Exception e) {
            // The licence is refused: playback works only once a run begins behind the check.
            e.printStackTrace();
        }
        String path = getIntent().getStringExtra("path");
        MediaPlayerItem item = new MediaPlayerItem(path, "Example", path, MediaPlayerItem.FILE_TYPE_VIDEO, 0);
        String subtitle = getIntent().getStringExtra("subtitle");
        if (subtitle != null)
            item.addSubtitle(subtitle.substring(subtitle.lastIndexOf('/') + 1), subtitle, null);
        MediaPlayerPlayList playList = new MediaPlayerPlayList();
        playList.addItem(item);

        if (getIntent().getBooleanExtra("v2", false)) {
            videoViewV2 = new NPlayerVideoViewV2(this);
            setContentView(videoViewV2);
            controllerV2 = new MediaControllerV2(this, R.layout.media_controller_v2);
            videoViewV2.setMediaController(controllerV2);
            // The second generation plays through MediaPlayerService: bind it, then hand it the view and the list.
            final MediaPlayerPlayList list = playList;
            bindService(new Intent(this, MediaPlayerService.class), new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = ((MediaPlayerService.LocalBinder) binder).getService();
                    service.setOnPrepareListener(new MediaPlayerService.OnPrepareListener() {
                        public boolean onPrepare(MediaPlayerItem item) {
                            return true;   // the host lets every item of its list play
                        }
                    });
                    service.setVideoView(videoViewV2);
                    videoViewV2.setMediaPlayerControl(service);
                    service.setMediaPlayerPlayList(list, null, true);
                }
                public void onServiceDisconnected(ComponentName name) {
                }
            }, BIND_AUTO_CREATE);
            return;
        }
        // A TextureView (extra "texture") can be mirrored; the default SurfaceView cannot.
        videoView = new NPlayerVideoView(this, !getIntent().getBooleanExtra("texture", false));
        setContentView(getIntent().getBooleanExtra("widgets", false) ? withWidgets(item.getTitle()) : videoView);
        controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setMediaPlayerList(playList);
    }

    /** The player with the common widgets under it. */
    private View withWidgets(String title) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(videoView, new LinearLayout.LayoutParams(-1, 0, 1));
        ArrayList<String> titles = new ArrayList<String>(Collections.singletonList(title));
        DynamicListView<String> list = new DynamicListView<String>(this);
        list.setAdapter(new DynamicAdapter<String>(titles) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                row.setText(getItem(position));
                return row;
            }
        });
        list.setDataList(titles);
        list.setEditMode(true);
        list.setOnWillSelectItemListener((v, x, y) -> true);
        root.addView(list);
        RecyclerView rows = new RecyclerView(this);
        rows.setLayoutManager(new LinearLayoutManager(this));
        TitleRows adapter = new TitleRows(new ArrayList<String>(titles));
        rows.setAdapter(adapter);
        new ItemTouchHelper(new SimpleItemTouchCallback(this, adapter)).attachToRecyclerView(rows);
        root.addView(rows);
        progress = new CircleProgress(this);
        root.addView(progress, new LinearLayout.LayoutParams(100, 100));
        progress.post(new Runnable() {
            public void run() {   // the share played, twice a second
                double duration = videoView.getDuration();
                progress.setProgress(duration > 0 ? (float) (100 * videoView.getCurrentPosition() / duration) : 0);
                progress.postDelayed(this, 500);
            }
        });
        return root;
    }

    /** RecyclerView rows of titles; SimpleItemTouchCallback moves them and swipes them away. */
    static class TitleRows extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ValueListener {
        final ArrayList<String> titles;
        TitleRows(ArrayList<String> titles) { this.titles = titles; }
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
        }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { ((TextView) holder.itemView).setText(titles.get(position)); }
        public int getItemCount() { return titles.size(); }
        public void onValueChanged(int position) { titles.remove(position); notifyItemRemoved(position); }
        public boolean onValueConfirmed(int from, int to) { titles.add(to, titles.remove(from)); notifyItemMoved(from, to); return true; }
    }
}
