package media.ui.video.view.tasks;

import com.peldavo.nplayer.media.widget.VideoView;

import java.util.TimerTask;

/**
 * Ticks the view's play-time overlay: posts its timeTextUpdater to its mainHandler.
 */
public class HideUiTask extends TimerTask {
    public final VideoView videoView;

    public HideUiTask(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        videoView.mainHandler.post(videoView.timeTextUpdater);
    }
}
