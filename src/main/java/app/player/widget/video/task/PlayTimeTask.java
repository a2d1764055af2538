package app.player.widget.video.task;

import com.peldavo.nplayer.media.widget.VideoViewV2;

import java.util.TimerTask;

/**
 * Ticks the view's play-time overlay: posts its updatePlayTimeRunnable to its playTimeHandler.
 */
public class PlayTimeTask extends TimerTask {
    public final VideoViewV2 videoView;

    public PlayTimeTask(VideoViewV2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        videoView.playTimeHandler.post(videoView.updatePlayTimeRunnable);
    }
}
