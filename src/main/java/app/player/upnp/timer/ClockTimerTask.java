package app.player.upnp.timer;

import com.peldavo.nplayer.media.widget.MediaController;

import java.util.TimerTask;

/**
 * Ticks the controller's clock: posts its clockRunnable to its clockHandler.
 */
public class ClockTimerTask extends TimerTask {
    public final MediaController controller;

    public ClockTimerTask(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.clockHandler.post(controller.clockRunnable);
    }
}
