/*
 * Timer task that lowers the playback rate once per run and stores the returned rate in the owning
 * listener.
 */
package com.peldavo.nplayer.media.widget;

import java.util.TimerTask;

public class RewindTask extends TimerTask {
    public final RewindTouchListener listener;

    @Override
    public void run() {
        listener.savedRate = MediaControllerV2.decreasePlaybackRate(listener.controller);
    }

    public RewindTask(RewindTouchListener listener) {
        this.listener = listener;
    }
}
