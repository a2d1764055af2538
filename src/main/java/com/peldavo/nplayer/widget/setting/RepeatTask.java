/*
 * Runs on the Timer's background thread; each run posts a RepeatStep to the listener's handler, so
 * the views change on that handler's thread.
 */
package com.peldavo.nplayer.widget.setting;

import android.view.View;

import java.util.TimerTask;

public class RepeatTask extends TimerTask {
    public final RepeatTouchListener touchListener;

    public final View view;

    public RepeatTask(RepeatTouchListener repeatTouchListener, View view) {
        this.touchListener = repeatTouchListener;
        this.view = view;
    }

    @Override
    public void run() {
        touchListener.handler.post(new RepeatStep(this));
    }
}
