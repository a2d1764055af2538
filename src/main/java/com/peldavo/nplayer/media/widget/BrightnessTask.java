/*
 * Timer task for the 200 ms repeat started by beginBrightness. Each run posts a BrightnessUpdate
 * to the view's overlayHandler, and skips the tick if that handler is null.
 */
package com.peldavo.nplayer.media.widget;

import java.util.TimerTask;

class BrightnessTask extends TimerTask {

    final boolean increase;
    final NPlayerVideoViewV2 view;

    BrightnessTask(NPlayerVideoViewV2 view, boolean increase) {
        this.view = view;
        this.increase = increase;
    }

    @Override
    public void run() {
        if (view.overlayHandler != null)
            view.overlayHandler.post(new BrightnessUpdate(this));
    }
}
