/*
 * Performs one continuous-seek step on the seekHandler thread: doForward or doBackward by the
 * configured step, then an "onUpdateHideUITime" notification through NotificationCenter.
 */
package com.peldavo.nplayer.media.widget;

import com.peldavo.nplayer.utils.NotificationCenter;

class SeekUpdate implements Runnable {
    final SeekTask task;

    SeekUpdate(SeekTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.forward)
            task.view.doForward();
        else
            task.view.doBackward();

        NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);
    }
}
