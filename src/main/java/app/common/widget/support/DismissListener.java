package app.common.widget.support;

import android.widget.PopupWindow;

import com.peldavo.common.widget.DragPopupView;

/**
 * Dismiss listener of a DragPopupView's window: tells the view, then the listener set on it.
 */
public class DismissListener implements PopupWindow.OnDismissListener {
    public final DragPopupView view;

    public DismissListener(DragPopupView view) {
        this.view = view;
    }

    @Override
    public void onDismiss() {
        view.onDismissed();
        if (view.dismissListener != null)
            view.dismissListener.onDismiss();
    }
}
