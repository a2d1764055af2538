/*
 * Turns the standard horizontal SeekBar on its side. It swaps width and height when measuring and
 * sizing, rotates the canvas before the base drawing, and converts touch Y positions into progress
 * so that the top of the bar is the maximum.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Rotate the canvas so the horizontal bar is drawn vertically
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation the bar would sit above the view. Shifting by the view
        // height brings it back, so it runs from bottom to top.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    // Measure with swapped dimensions to match the rotated drawing
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Progress is inverted from Y: with max 100 and height 200, a touch at y 50 gives 100
            // - 25 = 75. setProgress clamps touches outside the view to 0..max.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            Log.i("Progress", ""+getProgress());
            // Re-runs the swapped size handling with the current dimensions, which lays the thumb
            // out again for the new progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        // Every action is consumed while the bar is enabled, including cancel.
        return true;
    }
}
