package app.player.widget.video.task;

import com.peldavo.nplayer.media.widget.VideoViewV2;

import java.util.TimerTask;

/**
 * Ticks the view's system clock: posts its updateClockRunnable to its clockHandler.
 */
public class SystemTimeTask extends TimerTask {
    public final VideoViewV2 videoView;

    public SystemTimeTask(VideoViewV2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        videoView.clockHandler.post(videoView.updateClockRunnable);
    }
}
