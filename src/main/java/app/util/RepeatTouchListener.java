/*
 * An abstract touch listener that calls onRepeat at once on press and then every 500 ms while the
 * finger stays down. It stops on release, cancel or pointer up. A Handler on the creating thread's
 * looper drives the loop, and both the state flag and the queued runnable decide whether another
 * repeat happens. Rescheduling stops once any ancestor ViewGroup of the pressed view is GONE.
 */
package app.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class RepeatTouchListener implements View.OnTouchListener {
    public Handler handler = new Handler();
    public int state = 0;           // 0 : stopped 1 : running
    public View pressedView = null;

    abstract public void onRepeat();


    /**
     * State is checked before onRepeat, so a run already dequeued after release does nothing. When
     * the ancestors are hidden the chain simply ends, although state stays 1.
     */
    public Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == 1) {
                onRepeat();
                if (isVisibleInHierarchy())
                    handler.postDelayed(repeatRunnable, 500);
            }
        }
    };

    /**
     * Walks parents up to the root. Only ancestors are checked, not the view's own visibility, and
     * a null pressed view counts as visible.
     */
    public final boolean isVisibleInHierarchy() {
        View view = pressedView;
        if (view != null) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ViewGroup && ((ViewGroup) parent).getVisibility() == View.GONE) {
                return false;
            }
        }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pressedView = v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Consumes the event without starting repeats while an ancestor is hidden.
                if (!isVisibleInHierarchy())
                    return true;

                // Clearing any queued run first keeps a second down event from starting a parallel
                // repeat chain.
                handler.removeCallbacks(repeatRunnable);
                state = 1;
                handler.post(repeatRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = 0;
                handler.removeCallbacks(repeatRunnable);
                pressedView = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                state = 0;
                handler.removeCallbacks(repeatRunnable);
                pressedView = null;
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture,
        // including the up that stops repeating.
        return true;

    }

}
