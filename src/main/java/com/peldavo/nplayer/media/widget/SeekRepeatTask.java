/*
 * Timer task that hands each tick to controller.handler as a SeekRepeatRunnable, so the rate
 * change runs on that handler's thread rather than the timer thread.
 */
package com.peldavo.nplayer.media.widget;

import java.util.TimerTask;

public class SeekRepeatTask extends TimerTask {
    public final MediaControllerV2 controller;
    public final boolean forward;

    @Override
    public void run() {
        controller.handler.post(new SeekRepeatRunnable(this));
    }

    public SeekRepeatTask(MediaControllerV2 controller, boolean forward) {
        this.controller = controller;
        this.forward = forward;
    }
}
