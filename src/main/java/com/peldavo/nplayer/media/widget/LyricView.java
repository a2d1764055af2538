/*
 * Scrolling lyric panel whose text size is a fraction of the view width, changed by a two-finger
 * pinch. The container's dispatchTouchEvent and the text's own touch listener both follow pointer
 * count to set pinching. Each two-finger move while pinching calls scaleTextByPinch, which updates
 * textScale through setTextSize, and onSizeChanged reapplies textScale when the width changes.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;

public class LyricView extends ScrollView {
    public TextView lyricText;
    public boolean pinching = false;
    /**
     * Finger distance in pixels at pinch start; 0 means the next pinch move records a new
     * baseline.
     */
    public double initialDistance = 0;
    /**
     * The textScale captured when the baseline distance was recorded.
     */
    public double baseTextSize;
    /**
     * 0.035 on a 1000 px wide view gives 35 px text; pinching keeps it within 0.02 to 1.
     */
    public double textScale = 0.035;

    public LyricView(Context context) {
        super(context);
        initView();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    // scale is a fraction of the view width
    private void setTextSize(double scale) {
        // A scale above 1 is replaced with the default 0.035, and the pixel size is truncated to
        // an int.
        if (scale > 1)
            scale = 0.035;
        textScale = scale;

        lyricText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (scale*getWidth()));
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lyric_view, this);

        textScale = 0.035;

        lyricText = (TextView)findViewById(R.id.text_lyric);
        lyricText.setGravity(Gravity.CENTER);
        lyricText.setTextColor(Color.WHITE);
        lyricText.setBackgroundColor(Color.argb(120, 0, 0, 0));

        lyricText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
                // match for any finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        pinching = false;

                        // The pointer count includes the finger that just landed, so the second
                        // finger starts a pinch and a third clears pinching. Resetting
                        // initialDistance makes the next move take a fresh baseline.
                        if (event.getPointerCount() == 2) {
                            initialDistance = 0;
                            pinching = true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2) {
                            if (pinching == true) {
                                scaleTextByPinch(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        pinching = false;
                        break;
                }
                // Consuming every event keeps this view the touch target, so later move events
                // reach this listener.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                pinching = false;

                if (event.getPointerCount() == 2) {
                    pinching = true;
                }

                return super.dispatchTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    if (pinching == true) {
                        scaleTextByPinch(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                }

                return super.dispatchTouchEvent(event);

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                pinching = false;
                return super.dispatchTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves the events with the text child, so the ScrollView does not
        // take a two-finger gesture for itself.
        return false;
    }

    // Scales the text relative to the finger distance at the start of the pinch
    public final void scaleTextByPinch(float x1, float y1, float x2, float y2) {
        double dist = Math.sqrt(Math.pow(Math.abs((double) x2 - x1), 2) + Math.pow(Math.abs((double) y2 - y1), 2));

        // Example: a baseline of 200 px with textScale 0.035, then fingers spread to 400 px, gives
        // 0.035 * 2 = 0.07, which is then clamped to 0.02 to 1.
        if (initialDistance == 0) {
            initialDistance = dist;

            baseTextSize = textScale;
        }

        double scale = baseTextSize * (dist / initialDistance);

        if (scale > 1) {
            scale = 1;
        } else if (scale < 0.02) {
            scale = 0.02;
        }

        setTextSize(scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies the current fraction to the new width.
        setTextSize(textScale);
    }

    public void setText(String text) {
        lyricText.setText(text);
    }
}
