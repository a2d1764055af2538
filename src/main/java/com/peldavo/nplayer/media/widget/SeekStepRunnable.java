/*
 * Handler-posted step for SeekStepTask. It moves the player forward or backward according to the
 * task's direction, then posts onUpdateHideUITime with no payload.
 */
package com.peldavo.nplayer.media.widget;

import com.peldavo.nplayer.utils.NotificationCenter;

public class SeekStepRunnable implements Runnable {
    public final SeekStepTask task;

    @Override
    public void run() {
        boolean forward = task.forward;
        // The player control is fetched again on each run rather than held.
        IMediaController.MediaPlayerControl player = task.controller.getMediaPlayerControl();
        if (forward) {
            player.doForward();
        } else {
            player.doBackward();
        }
        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
    }

    public SeekStepRunnable(SeekStepTask task) {
        this.task = task;
    }
}
