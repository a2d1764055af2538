package com.peldavo.nplayer.example;

import android.app.Activity;
import android.os.Bundle;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.nPlayerSDK;
import com.peldavo.nplayer.media.widget.MediaController;
import com.peldavo.nplayer.media.widget.MediaControllerV2;
import com.peldavo.nplayer.media.widget.NPlayerVideoView;
import com.peldavo.nplayer.media.widget.NPlayerVideoViewV2;

/**
 * Example host of the nPlayer UI library: places an NPlayerVideoView with a MediaController and plays
 * the local file given as the "path" extra (extra "subtitle": an SMI/SRT file shown with it).
 * With the extra "v2", places NPlayerVideoViewV2 with a MediaControllerV2 instead.
 */
public class PlayerExampleActivity extends Activity {
    public NPlayerVideoView videoView;
    public MediaController controller;
    public NPlayerVideoViewV2 videoViewV2;
    public MediaControllerV2 controllerV2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nPlayerSDK.init(this);
        MediaPlayerItem item = new MediaPlayerItem(getIntent().getStringExtra("path"), "Example");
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
            return;
        }
        videoView = new NPlayerVideoView(this);
        setContentView(videoView);
        controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setMediaPlayerList(playList);
    }
}
