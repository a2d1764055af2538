/*
 * Timer task for continuous seek. Each run posts a SeekUpdate to the view's seekHandler, which
 * moves the step off the Timer thread.
 */
package com.peldavo.nplayer.media.widget;

import java.util.TimerTask;

class SeekTask extends TimerTask {
    final boolean forward;
    final NPlayerVideoViewV2 view;

    SeekTask(NPlayerVideoViewV2 view, boolean forward) {
        this.forward = forward;
        this.view = view;
    }

    @Override
    public void run() {
        view.seekHandler.post(new SeekUpdate(this));
    }
}
