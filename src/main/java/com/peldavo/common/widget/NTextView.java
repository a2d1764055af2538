package com.peldavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose touch dispatch can be taken over by a listener (the lyrics view of VideoView).
 */
public class NTextView extends TextView {

    public interface OnDispatchTouchEventListener {
        boolean dispatchTouchEvent(MotionEvent event);
    }

    public OnDispatchTouchEventListener onDispatchTouchEventListener;

    public NTextView(Context context) {
        super(context);
    }

    public NTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispathTouchEventListener(OnDispatchTouchEventListener listener) {
        onDispatchTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onDispatchTouchEventListener != null && onDispatchTouchEventListener.dispatchTouchEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }
}
