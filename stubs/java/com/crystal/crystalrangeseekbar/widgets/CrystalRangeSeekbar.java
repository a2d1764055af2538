// Stand-in: the project's fork of the CrystalRangeSeekbar widget (a range bar with min/max thumbs plus a
// playback-progress thumb). The fork is not published; only the members the player controller calls are
// written here, from those callers (builder setters named as in the stock widget; setBarHeight and
// setProgressThumbColor are the fork's own).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.widget.rangebar.listener.RangeChangeListener;
import lib.widget.rangebar.listener.RangeFinalValueListener;
import lib.widget.rangebar.listener.RangeProgressListener;
import lib.widget.rangebar.listener.RangeThumbTouchListener;

/**
 * A bar over [minValue, maxValue] with an A (min) thumb, a B (max) thumb and a progress thumb.
 * Builder setters only store values; apply() applies the start values and redraws.
 */
public class CrystalRangeSeekbar extends View {

    public static final int THUMB_MIN = 0;
    public static final int THUMB_MAX = 1;
    public static final int THUMB_PROGRESS = 2;

    /** Data types of the reported values, as the stock widget numbers them. */
    public static final int DATA_TYPE_LONG = 0;
    public static final int DATA_TYPE_DOUBLE = 1;
    public static final int DATA_TYPE_INTEGER = 2;
    public static final int DATA_TYPE_FLOAT = 3;

    private float minValue = 0f, maxValue = 100f;
    private float minStartValue = 0f, maxStartValue = 100f;
    private double selectedMin = 0, selectedMax = 100, progress = 0;
    private float barHeight;
    private int barColor = 0xFF9E9E9E, barHighlightColor = 0xFF24C3B5, progressThumbColor = 0xFFFFC107;
    private int leftThumbRes, leftThumbHighlightRes, rightThumbRes, rightThumbHighlightRes;
    private int dataType = DATA_TYPE_DOUBLE;
    private int pressedThumb = -1;

    private RangeChangeListener changeListener;
    private RangeFinalValueListener finalValueListener;
    private RangeProgressListener progressListener;
    private RangeThumbTouchListener thumbTouchListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = 4 * getResources().getDisplayMetrics().density;
    }

    // ---- builder ----

    /** bar colour */
    public CrystalRangeSeekbar setBarColor(int color) { barColor = color; return this; }

    /** colour of the bar between the A and B thumbs */
    public CrystalRangeSeekbar setBarHighlightColor(int color) { barHighlightColor = color; return this; }

    /** lowest value of the bar */
    public CrystalRangeSeekbar setMinValue(float value) { minValue = value; return this; }

    /** highest value of the bar */
    public CrystalRangeSeekbar setMaxValue(float value) { maxValue = value; return this; }

    /** A thumb start value, applied by apply() */
    public CrystalRangeSeekbar setMinStartValue(float value) { minStartValue = value; return this; }

    /** B thumb start value, applied by apply() */
    public CrystalRangeSeekbar setMaxStartValue(float value) { maxStartValue = value; return this; }

    /** bar thickness in pixels */
    public CrystalRangeSeekbar setBarHeight(float height) { barHeight = height; return this; }

    /** A thumb drawable, and its pressed form */
    public CrystalRangeSeekbar setLeftThumbDrawable(int drawableRes) { leftThumbRes = drawableRes; return this; }

    public CrystalRangeSeekbar setLeftThumbHighlightDrawable(int drawableRes) { leftThumbHighlightRes = drawableRes; return this; }

    /** B thumb drawable, and its pressed form */
    public CrystalRangeSeekbar setRightThumbDrawable(int drawableRes) { rightThumbRes = drawableRes; return this; }

    public CrystalRangeSeekbar setRightThumbHighlightDrawable(int drawableRes) { rightThumbHighlightRes = drawableRes; return this; }

    /** progress thumb colour */
    public CrystalRangeSeekbar setProgressThumbColor(int color) { progressThumbColor = color; return this; }

    /** type of the reported values (DATA_TYPE_*) */
    public CrystalRangeSeekbar setDataType(int type) { dataType = type; return this; }

    /** Applies the start values (clamped to the bar, A never past B) and redraws. */
    public void apply() {
        selectedMin = clamp(Math.min(minStartValue, maxStartValue));
        selectedMax = clamp(Math.max(minStartValue, maxStartValue));
        progress = clamp(progress);
        invalidate();
    }

    // ---- values ----

    public Number getSelectedMinValue() {
        return format(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return format(selectedMax);
    }

    /** Progress from the player; ignored while the user drags the progress thumb. */
    public void setProgress(int value) {
        if (pressedThumb == THUMB_PROGRESS)
            return;
        setProgressInternal(value);
    }

    public void setProgressInternal(double value) {
        progress = clamp(value);
        invalidate();
    }

    // ---- listeners ----

    public void setOnRangeSeekbarChangeListener(RangeChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(RangeFinalValueListener listener) {
        finalValueListener = listener;
    }

    public RangeFinalValueListener getOnRangeSeekbarFinalValueListener() {
        return finalValueListener;
    }

    public void setOnProgressChanged(RangeProgressListener listener) {
        progressListener = listener;
    }

    public void setOnSeekBarThumbTouchListener(RangeThumbTouchListener listener) {
        thumbTouchListener = listener;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        double value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                if (pressedThumb == -1)
                    return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (thumbTouchListener != null)
                    thumbTouchListener.onThumbTouch(pressedThumb, format(thumbValue(pressedThumb)));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == -1)
                    return false;
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == -1)
                    return false;
                moveThumb(value);
                int thumb = pressedThumb;
                pressedThumb = -1;
                if (thumb == THUMB_PROGRESS) {
                    if (progressListener != null)
                        progressListener.onProgressStop(progress);
                } else if (finalValueListener != null) {
                    finalValueListener.onFinalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                invalidate();
                return true;
        }
        return false;
    }

    private void moveThumb(double value) {
        if (pressedThumb == THUMB_MIN) {
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == THUMB_MAX) {
            selectedMax = Math.max(value, selectedMin);
        } else {
            progress = value;
            if (progressListener != null)
                progressListener.onProgress(progress);
            invalidate();
            return;
        }
        if (changeListener != null)
            changeListener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue());
        invalidate();
    }

    /** The thumb under x within a thumb's width, the nearest one winning; -1 if none. */
    private int nearestThumb(float x) {
        float reach = thumbWidth() * 1.5f;
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        int[] order = {THUMB_PROGRESS, THUMB_MIN, THUMB_MAX};
        for (int thumb : order) {
            float distance = Math.abs(x - xOf(thumbValue(thumb)));
            if (distance <= reach && distance < bestDistance) {
                best = thumb;
                bestDistance = distance;
            }
        }
        return best;
    }

    private double thumbValue(int thumb) {
        return thumb == THUMB_MIN ? selectedMin : thumb == THUMB_MAX ? selectedMax : progress;
    }

    // ---- geometry ----

    private float thumbWidth() {
        Drawable d = drawable(leftThumbRes);
        float w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 12 * getResources().getDisplayMetrics().density;
        return w;
    }

    private float left() {
        return getPaddingLeft() + thumbWidth();
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbWidth();
    }

    private float xOf(double value) {
        double span = maxValue - minValue;
        double ratio = span == 0 ? 0 : (value - minValue) / span;
        return (float) (left() + ratio * (right() - left()));
    }

    private double valueAt(float x) {
        float width = right() - left();
        double ratio = width <= 0 ? 0 : (x - left()) / width;
        return clamp(minValue + ratio * (maxValue - minValue));
    }

    private double clamp(double value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private Number format(double value) {
        switch (dataType) {
            case DATA_TYPE_LONG: return Math.round(value);
            case DATA_TYPE_INTEGER: return (int) Math.round(value);
            case DATA_TYPE_FLOAT: return (float) value;
            default: return value;
        }
    }

    private Drawable drawable(int res) {
        return res == 0 ? null : getResources().getDrawable(res, getContext().getTheme());
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float thickness = Math.min(barHeight, getHeight()) / 4f;
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(barColor);
        rect.set(left(), cy - thickness / 2, right(), cy + thickness / 2);
        canvas.drawRect(rect, paint);

        float minX = xOf(selectedMin), maxX = xOf(selectedMax);
        paint.setColor(barHighlightColor);
        rect.set(minX, cy - thickness / 2, maxX, cy + thickness / 2);
        canvas.drawRect(rect, paint);

        int top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        int w = (int) thumbWidth();
        drawThumb(canvas, pressedThumb == THUMB_MIN ? leftThumbHighlightRes : leftThumbRes, (int) minX - w, top, (int) minX, bottom);
        drawThumb(canvas, pressedThumb == THUMB_MAX ? rightThumbHighlightRes : rightThumbRes, (int) maxX, top, (int) maxX + w, bottom);

        float px = xOf(progress);
        paint.setColor(progressThumbColor);
        canvas.drawCircle(px, cy, pressedThumb == THUMB_PROGRESS ? w : w / 1.5f, paint);
    }

    private void drawThumb(Canvas canvas, int res, int l, int t, int r, int b) {
        Drawable d = drawable(res);
        if (d == null) {
            paint.setColor(barHighlightColor);
            canvas.drawRect(l, t, r, b, paint);
            return;
        }
        d.setBounds(l, t, r, b);
        d.draw(canvas);
    }
}
