/*
 * Timer task that posts a SeekStepRunnable to controller.handler on each tick, so the forward or
 * backward step runs on that handler's thread.
 */
package com.peldavo.nplayer.media.widget;

import java.util.TimerTask;

public class SeekStepTask extends TimerTask {
    public final MediaControllerV2 controller;
    public final boolean forward;

    @Override
    public void run() {
        controller.handler.post(new SeekStepRunnable(this));
    }

    public SeekStepTask(MediaControllerV2 controller, boolean forward) {
        this.controller = controller;
        this.forward = forward;
    }
}
