/*
 * Timer task that raises the playback rate once per run and stores the returned rate in the owning
 * listener.
 */
package com.peldavo.nplayer.media.widget;

import java.util.TimerTask;

public class FastForwardTask extends TimerTask {
    public final FastForwardTouchListener listener;

    @Override
    public void run() {
        listener.savedRate = MediaControllerV2.increasePlaybackRate(listener.controller);
    }

    public FastForwardTask(FastForwardTouchListener listener) {
        this.listener = listener;
    }
}
