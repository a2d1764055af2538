package com.peldavo.nplayer.widget.setting;

/**
 * Applies the reached delay value once the button is released.
 */
public class RepeatStop implements Runnable {
    public final RepeatTouchListener touchListener;

    public RepeatStop(RepeatTouchListener repeatTouchListener) {
        this.touchListener = repeatTouchListener;
    }

    @Override
    public void run() {
        RepeatTouchListener.applyDelay(this.touchListener, this.touchListener.delayValue);
    }
}
