/*
 * Content view that shows itself inside a centred PopupWindow. show builds a fresh window on each
 * call and applies the offsets and background colour stored on the view. dismiss closes the window
 * and drops the reference, and reset clears the stored settings before the next show.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.common.widget.support.BookMark;
import app.common.widget.support.DismissListener;

public class DragPopupView extends LinearLayout{

    public PopupWindow popupWindow = null;
    public PopupWindow.OnDismissListener dismissListener;
    public int offsetX;
    public int offsetY;
    public int backgroundColor;
    public DragPopupView(Context context) {
        super(context);
    }

    public DragPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Being focusable and touchable outside lets a touch outside the window close it, and the
     * view's own touches go to a BookMark built around this view.
     */
    public void show(View parent) {

        popupWindow = new PopupWindow(DragPopupView.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        BookMark bookMark = new BookMark(this);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setOnTouchListener(bookMark);

        ColorDrawable dw = new ColorDrawable();
        dw.setColor(backgroundColor);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(new DismissListener(this));

        // The window was created just above, so this check only guards its first display; the
        // offsets shift the popup away from the parent's centre.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.CENTER, offsetX, offsetY);
        }

    }

    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            // Cleared even when the window is already hidden, so the next show starts from a new
            // PopupWindow.
            popupWindow = null;
        }
    }

    /**
     * Only stores the listener; show registers its own DismissListener on the window.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    public void reset() {
        offsetX = 0;
        offsetY = 0;

        this.backgroundColor = 0;

    }

    public void onDismissed() {

    }

    /**
     * Overridden to store the colour instead of painting the view; the colour only takes effect as
     * the popup background on the next show.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
