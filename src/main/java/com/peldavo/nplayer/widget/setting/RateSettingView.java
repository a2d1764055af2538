/*
 * Popup panel that shows the player's subtitle delay in seconds and lets the user change it by
 * pressing and holding a plus or minus button. A press starts a timer that fires at once and then
 * every 200 ms; each tick posts a 0.05 s step to the UI thread through the shared handler, and the
 * step updates mediaControl and the label. Releasing or cancelling the touch stops the timer and
 * writes the final value once more.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.widget.IMediaController;

import java.util.Timer;
import java.util.TimerTask;

public class RateSettingView extends DragPopupView {
    /**
     * Player control that is read on each press and written on each step and each release.
     */
    public IMediaController.MediaPlayerControl mediaControl;
    /**
     * Created when the view is constructed, so steps posted here run on the thread that built the
     * view, which lets timer ticks update the TextView.
     */
    public android.os.Handler handler = new Handler();

    /**
     * Label that shows the delay as "%.2f s", for example "1.25 s", or the text from setRate.
     */
    public TextView rateText;
    public View closeButton;
    public View plusButton;
    public View minusButton;

    public RateSettingView(Context context, IMediaController.MediaPlayerControl mediaControl ) {
        super(context);
        this.mediaControl = mediaControl;
        // Builds the child views immediately, so mediaControl must be assigned before this call.
        reset();
    }

    @Override
    public void reset() {

        super.reset();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the layout with this view as parent, so the findViewById calls below search the
        // new children.
        inflater.inflate(R.layout.rate_setting_view, this);

        rateText = (TextView) findViewById(R.id.text_rate);

        closeButton = findViewById(R.id.btn_rate_setting_close);

        plusButton = findViewById(R.id.btn_rate_plus);
        minusButton = findViewById(R.id.btn_rate_minus);

        // Starts the label at the player's current subtitle delay.
        rateText.setText(String.format("%.2f s", mediaControl.getSubtitleDelay() ));

        // Uses touch listeners rather than click listeners because the step repeats for as long as
        // the finger stays down.
        plusButton.setOnTouchListener(new PlusTouchListener());
        minusButton.setOnTouchListener(new MinusTouchListener());
    }

    public View getBtnMinus() {
        return minusButton;
    }

    public View getBtnPlus() {
        return plusButton;
    }

    public void setRate(double rate) {
        // Shows a rate with one decimal and a leading x, for example 1.5 gives "x1.5".
        rateText.setText(String.format("x%.1f", rate));
    }

    // Plus Touch Listener
    public class PlusTouchListener implements View.OnTouchListener {
        /**
         * Repeating timer for the current press; null when no press is active.
         */
        public Timer timer;
        /**
         * Working copy of the delay, set from the player on press and changed by every step.
         */
        public double delay;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                delay = mediaControl.getSubtitleDelay();

                timer = new Timer();
                // A start delay of 0 applies the first step right away; holding for one second
                // gives steps at 0, 200, 400, 600, 800 and 1000 ms, which is +0.30 s.
                timer.schedule(new PlusRepeatTask(), 0, 200);

                // Returning true for ACTION_DOWN claims the gesture, so this listener also
                // receives the matching ACTION_UP or ACTION_CANCEL.
                return true;
            } else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Guards against an up or cancel event arriving without a press this listener
                // started.
                if( timer != null ) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                // Writes the last stepped value again so the player and the label agree on the
                // final delay.
                mediaControl.setSubtitleDelay(delay);
                rateText.setText(String.format("%.2f s", delay));

                return true;
            }

            // Other actions, such as ACTION_MOVE, are not handled here.
            return false;
        }

        public class PlusRepeatTask extends TimerTask {
            @Override
            public void run() {
                PlusStepRunnable stepRunnable = new PlusStepRunnable();
                // A TimerTask runs on the timer's background thread, so the step is handed to the
                // handler instead of touching the view from here.
                handler.post(stepRunnable);
            }

            // Runs one step on the UI thread
            public class PlusStepRunnable implements Runnable {
                @Override
                public void run() {
                    double data = delay + 0.05;
                    // Rounds to two decimals so repeated additions do not drift: 0.1 + 0.05 gives
                    // 0.15000000000000002, which times 100 rounds to 15, giving 0.15.
                    data = Math.round(data * 100) / 100.0;
                    delay = data;
                    mediaControl.setSubtitleDelay(data);
                    rateText.setText(String.format("%.2f s", delay));
                }
            }
        }
    }

    // Minus Touch Listener
    public class MinusTouchListener implements View.OnTouchListener {
        public Timer timer;
        public double delay;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                delay = mediaControl.getSubtitleDelay();

                timer = new Timer();
                // Same timing as the plus listener: one step at once, then one every 200 ms until
                // release.
                timer.schedule(new MinusRepeatTask(), 0, 200);

                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
                mediaControl.setSubtitleDelay(delay);
                rateText.setText(String.format("%.2f s", delay));

                return true;
            }

            return false;
        }

        public class MinusRepeatTask extends TimerTask {
            @Override
            public void run() {
                MinusStepRunnable stepRunnable = new MinusStepRunnable();
                // Moves the step off the timer thread onto the handler's thread, as in the plus
                // task.
                handler.post(stepRunnable);
            }

            // Runs one step on the UI thread
            public class MinusStepRunnable implements Runnable {
                @Override
                public void run() {
                    double data = delay - 0.05;
                    // Same rounding as the plus step; 0.0 - 0.05 gives -0.05, and no lower bound
                    // is applied here, so the delay can become negative.
                    data = Math.round(data * 100) / 100.0;
                    delay = data;
                    mediaControl.setSubtitleDelay(data);
                    rateText.setText(String.format("%.2f s", delay));
                }
            }
        }
    }
}
