package app.common.widget.support;

import android.view.MotionEvent;
import android.view.View;

import com.peldavo.common.widget.DragPopupView;

/**
 * Touch handler that drags a DragPopupView's popup window: the finger's movement is added to the
 * view's offsetX/offsetY and the window is moved there.
 */
public class BookMark implements View.OnTouchListener {
    public final DragPopupView view;
    public float lastX;
    public float lastY;

    public BookMark(DragPopupView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.offsetX += (int) (event.getRawX() - lastX);
                view.offsetY += (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (view.popupWindow != null)
                    view.popupWindow.update(view.offsetX, view.offsetY, -1, -1);
                return true;
        }
        return false;
    }
}
