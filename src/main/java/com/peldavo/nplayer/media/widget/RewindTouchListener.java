/*
 * Slows playback while the view is held. A press records the current rate and starts a timer that
 * lowers the rate at once and then every 200 ms. A release or cancel stops the timer, sets the
 * rate to savedRate and posts onUpdateHideUITime with no payload.
 */
package com.peldavo.nplayer.media.widget;

import android.view.MotionEvent;
import android.view.View;

import com.peldavo.nplayer.utils.NotificationCenter;

import java.util.Timer;

public class RewindTouchListener implements View.OnTouchListener {
    public final MediaControllerV2 controller;
    public Timer rateTimer;
    /**
     * Holds the rate read at press, then on the timer thread each tick overwrites it with what
     * decreasePlaybackRate returns.
     */
    public double savedRate;

    public RewindTouchListener(MediaControllerV2 controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            savedRate = controller.getMediaPlayerControl().getPlaybackRate();

            rateTimer = new Timer();
            rateTimer.schedule(new RewindTask(this), 0, 200);

            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // Null when a release arrives with no press before it.
            if (rateTimer != null) {
                rateTimer.purge();
                rateTimer.cancel();
                rateTimer = null;
            }

            controller.getMediaPlayerControl().setPlaybackRate(savedRate);

            NotificationCenter.defaultCenter().postNotification("onUpdateHideUITime", null);

            return true;
        }

        // Other actions, ACTION_MOVE included, leave the timer running and are
        // not consumed.
        return false;
    }
}
