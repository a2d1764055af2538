/*
 * Drives press-and-hold on the delay buttons. A press starts a Timer whose RepeatTask posts
 * RepeatStep runs, and release or cancel stops the timer and posts a RepeatStop.
 */
package com.peldavo.nplayer.widget.setting;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

/**
 * Touch listener for the audio delay buttons. While a button is held, the
 * delay is stepped by 0.05 s every 200 ms after an initial 500 ms; on release
 * the reached value is applied.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public Handler handler;

    public Timer repeatTimer;

    /**
     * The delay accumulated during a hold, seeded from the control on each press.
     */
    public double delayValue;

    public final AudioSettingView settingView;

    public RepeatTouchListener(AudioSettingView settingView) {
        this.settingView = settingView;
        this.handler = new Handler();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Clearing stepLocked lets a plain tap's click make its step; the first timer step
            // sets the flag again.
            this.settingView.stepLocked = false;
            this.delayValue = settingView.mediaControl.getAudioDelayTime();
            this.repeatTimer = new Timer();
            this.repeatTimer.schedule(new RepeatTask(this, view), 500, 200);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a press creates the timer, so an up or cancel without one just posts the stop.
            if (this.repeatTimer != null) {
                this.repeatTimer.purge();
                this.repeatTimer.cancel();
                this.repeatTimer = null;
            }
            handler.post(new RepeatStop(this));
        }
        // Returning false leaves the event to the button, so its click listener still runs on
        // release.
        return false;
    }

    public static void applyDelay(RepeatTouchListener repeatTouchListener, double delayValue)
    {
        repeatTouchListener.settingView.mediaControl.setAudioDelayTime(delayValue);
        repeatTouchListener.settingView.delayText.setText(String.format("%.02f s", delayValue));
    }
}
