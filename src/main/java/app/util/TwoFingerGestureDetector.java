/*
 * Detects two-finger single and double taps from raw touch events and reports them through a
 * SimpleOnGestureListener. ACTION_DOWN opens a tap window unless one is still open, and each
 * pointer lift while exactly two pointers are down counts as one two-finger tap. The first tap
 * posts onSingleTapConfirmed to run after the window ends. A second tap inside the window calls
 * onDoubleTap instead and zeroes lastTapTime, so the pending single tap does nothing. onTouchEvent
 * returns true only when it reports a double tap.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TwoFingerGestureDetector {
    /**
     * This is the window for both taps. For example, a 300 ms system timeout gives 500 ms.
     */
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout() + 200;
    public GestureDetector.SimpleOnGestureListener listener;

    public MotionEvent lastEvent;
    public long lastTapTime = 0;
    public boolean firstTapDone = false;
    /**
     * Counts two-finger taps since the current window opened: 1 arms a single tap and 2 allows a
     * double tap.
     */
    public byte pointerTapCount = 0;

    public Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            // Either a double tap or a lift with more than two pointers zeroes lastTapTime and
            // cancels this callback. A count already at 2 also suppresses it.
            if (lastTapTime != 0) {
                if (pointerTapCount == 1) {
                    String msg = "onTwoFingerSingleTap 2  " + lastEvent.getPointerCount();
                    if (listener != null)
                        listener.onSingleTapConfirmed(lastEvent);
                }
            }
        }
    };

    public Handler handler = new Handler();

    public TwoFingerGestureDetector(Context context, GestureDetector.SimpleOnGestureListener listener) {
        this.listener = listener;
        String tapMsg = "ViewConfiguration.getTapTimeout() : " + ViewConfiguration.getTapTimeout();
        String doubleTapMsg = "ViewConfiguration.getDoubleTapTimeout() : " + ViewConfiguration.getDoubleTapTimeout();
        String longPressMsg = "ViewConfiguration.getLongPressTimeout() : " + ViewConfiguration.getLongPressTimeout();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP : {
                // Only a lift with exactly two pointers down counts as a tap. A three-finger lift
                // zeroes lastTapTime, which voids the pending single tap and makes the next
                // ACTION_DOWN open a fresh window.
                if (event.getPointerCount() == 2) {
                    pointerTapCount++;
                    // obtain copies the event, because the original may be recycled after
                    // dispatch.
                    lastEvent = MotionEvent.obtain(event);
                } else {
                    lastTapTime = 0;
                }


                // The first lift in a window takes this branch, and later lifts in the same window
                // take the double-tap branch.
                if (!firstTapDone) {
                    firstTapDone = true;
                    if (pointerTapCount == 1) {
                        // schedule the single tap callback once the double tap window has passed
                        long elapsed = (event.getEventTime() - lastTapTime);
                        if (elapsed <= doubleTapTimeout && event.getPointerCount() == 2) {
                            lastEvent = MotionEvent.obtain(event);
                            // The delay is the time left in the window plus 200 ms. With a 500 ms
                            // window and a lift 120 ms after down, that is 500 - 120 + 200 = 580
                            // ms, so the callback runs 700 ms after the down.
                            handler.postDelayed(singleTapRunnable, (doubleTapTimeout - (event.getEventTime() - lastTapTime)) + 200);
                        }
                    }
                } else {
                    // double tap
                    if (pointerTapCount == 2) {
                        // The window is measured from the first down. With a 500 ms window, a
                        // second lift at 450 ms is a double tap; at 520 ms nothing is reported,
                        // since the count of 2 also blocks the single tap.
                        if ((event.getEventTime() - lastTapTime) < doubleTapTimeout) {
                            if (listener != null)
                                listener.onDoubleTap(lastEvent);
                            lastTapTime = 0;
                            return true;
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_DOWN : {
                // A new window opens only when none is open or the last one has expired. A down
                // inside the window keeps counting toward a double tap. Opening a window resets
                // the counters and cancels any pending single tap.
                if (lastTapTime == 0 || (event.getEventTime() - lastTapTime) > doubleTapTimeout) {

                    lastTapTime = event.getDownTime();
                    firstTapDone = false;
                    pointerTapCount = 0;
                    handler.removeCallbacks(singleTapRunnable);
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // The second finger going down is forwarded as onDown.
                if (event.getPointerCount() == 2) {
                    lastEvent = event;
                    if (listener != null)
                        listener.onDown(event);
                }
                break;
            }
            default:
                break;
        }

        // Every other event is reported to the caller as unhandled.
        return false;
    }
}
