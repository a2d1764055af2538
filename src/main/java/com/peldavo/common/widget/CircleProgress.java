/*
 * Draws a pie-style progress indicator: a full circle in the track paint, then a filled wedge from
 * the top whose sweep is the progress percentage, both stretched to the canvas bounds. The
 * constructors build the paints once through initPaints, and setProgress stores a new value and
 * invalidates so onDraw repaints with it.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.utils.Util;

public class CircleProgress extends View {

    /**
     * Percentage on a 0 to 100 scale that onDraw turns into degrees, so the default 30 gives a
     * 108-degree wedge.
     */
    public float progress = 30f;
    public Paint linePaint;
    public Paint trackPaint;
    public Paint progressPaint;

    public CircleProgress(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called from each constructor, so every paint exists before the first onDraw; the track and
     * progress colours both come from the same colour resource.
     */
    public final void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getResources().getColor(R.color.menu_line_color));
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setStrokeJoin(Paint.Join.BEVEL);
        linePaint.setAntiAlias(true);

        final int trackColor = getResources().getColor(R.color.menu_text_color);
        final int progressColor = getResources().getColor(R.color.menu_text_color);

        trackPaint = new Paint() {
            {
                setStyle(Style.STROKE);
                setStrokeCap(Paint.Cap.BUTT);
                setStrokeJoin(Join.BEVEL);
                setStrokeWidth(Util.dpToPixel(getContext(),1));
                setColor(trackColor);
                setAntiAlias(true);
            }
        };

        progressPaint = new Paint() {
            {
                setDither(true);
                setStyle(Style.FILL_AND_STROKE);
                setStrokeCap(Paint.Cap.BUTT);
                setStrokeJoin(Join.BEVEL);
                setColor(progressColor);
                setAntiAlias(true);
            }
        };

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval fills the whole canvas, so a non-square view draws an ellipse. Both arcs start
        // at 270 degrees, the top, and include the centre, so each is a filled wedge; with
        // progress 50 the second sweep is 360 * 0.5 = 180 degrees, the right half.
        RectF drawRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        //draw track
        canvas.drawArc(drawRect, 270, 360, true, trackPaint);

        //draw progress
        canvas.drawArc(drawRect, 270, 360 * (progress / 100), true, progressPaint);
    }

    /**
     * Takes a percentage, not a fraction: passing 0.5 would draw a 1.8-degree wedge.
     */
    public void setProgress(float percent){
        progress = percent;
        invalidate();
    }
}
