/*
 * Handler-posted step for SeekRepeatTask that raises or lowers the playback rate according to the
 * task's direction; the returned rate is discarded.
 */
package com.peldavo.nplayer.media.widget;

public class SeekRepeatRunnable implements Runnable {
    public final SeekRepeatTask task;

    @Override
    public void run() {
        boolean forward = task.forward;
        MediaControllerV2 controller = task.controller;
        if (forward) {
            MediaControllerV2.increasePlaybackRate(controller);
        } else {
            MediaControllerV2.decreasePlaybackRate(controller);
        }
    }

    public SeekRepeatRunnable(SeekRepeatTask task) {
        this.task = task;
    }
}
