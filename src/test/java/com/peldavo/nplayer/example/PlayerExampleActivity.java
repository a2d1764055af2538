package com.peldavo.nplayer.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerService;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.media.widget.MediaController;
import com.peldavo.nplayer.media.widget.MediaControllerV2;
import com.peldavo.nplayer.media.widget.NPlayerVideoView;
import com.peldavo.nplayer.media.widget.NPlayerVideoViewV2;

/**
 * Example host of the nPlayer UI library: places an NPlayerVideoView with a MediaController and plays
 * the local file given as the "path" extra (extra "subtitle": an SMI/SRT file shown with it).
 * With the extra "v2", places NPlayerVideoViewV2 with a MediaControllerV2 instead, playing through MediaPlayerService.
 */
public class PlayerExampleActivity extends Activity {
    public NPlayerVideoView videoView;
    public MediaController controller;
    public NPlayerVideoViewV2 videoViewV2;
    public MediaControllerV2 controllerV2;
    public MediaPlayerService service;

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
        setContentView(videoView);
        controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setMediaPlayerList(playList);
    }
}
