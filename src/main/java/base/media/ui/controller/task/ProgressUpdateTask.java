package base.media.ui.controller.task;

import com.peldavo.nplayer.media.widget.MediaControllerV2;

import java.util.TimerTask;

/**
 * Ticks the controller's progress: posts its updateRunnable to its handler.
 */
public class ProgressUpdateTask extends TimerTask {
    public final MediaControllerV2 controller;

    public ProgressUpdateTask(MediaControllerV2 controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.handler.post(controller.updateRunnable);
    }
}
