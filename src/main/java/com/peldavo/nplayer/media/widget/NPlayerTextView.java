/*
 * Text view that can draw its text with a drop shadow, a glow and a black outline under a plain
 * fill, or in drill mode as one blurred pass. onDraw calls super.onDraw once per enabled effect,
 * changing shadow, style and stroke on the shared paint between passes, then draws the final fill
 * on top. The effect flags are plain fields read at draw and measure time, so changing them shows
 * only after a redraw or relayout.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class NPlayerTextView extends AppCompatTextView {

    /**
     * The paint's mask filter at construction, restored when drill mode is turned off.
     */
    public MaskFilter normalMaskFilter;
    public boolean strokeEnabled = false;
    public boolean shadowEnabled = false;
    public boolean glowEnabled = false;
    public boolean drillMode = false;
    
    public NPlayerTextView(Context context) {
        super(context);
        
        initDefaults();
    }
    
    public NPlayerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDefaults();
    }

    public NPlayerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initDefaults();
    }

    public final void initDefaults() {
        this.normalMaskFilter = getPaint().getMaskFilter();
        
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                this.getResources().getDisplayMetrics());
    }
    
    public void setDrillMode(boolean state) {
        String message = "setDrillMode : " + state;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The blur mask is paired with a software layer while on; turning it off switches to a
            // hardware layer.
            setLayerType(state ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, null);
        }
        
        // The blur radius is 40 pixels, not scaled by density.
        getPaint().setMaskFilter(state ? new BlurMaskFilter(40, Blur.NORMAL) :normalMaskFilter);
    
        drillMode = state;
        
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drill mode skips every effect and draws once with the paint as it stands, blur included.
        if (drillMode) {
            super.onDraw(canvas);
            return;
        }
        
        // Saved so later passes can restore the original colors after the stroke pass sets black.
        ColorStateList color = getTextColors();

        Style style = getPaint().getStyle();
        Resources r = this.getResources();

        if (shadowEnabled) {
            // At density 2 each of these is 2 px, a small shadow offset down and to the right.
            float shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
            float dx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
            float dy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

            getPaint().setShadowLayer(shadowRadius, dx, dy, Color.BLACK);

            super.onDraw(canvas);

            setTextColor(color);

            getPaint().setStyle(Paint.Style.FILL);
        }

        if (glowEnabled) {
            float shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

            // A zero offset spreads the shadow evenly around the glyphs as a halo.
            getPaint().setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

            super.onDraw(canvas);

            setTextColor(color);

            getPaint().setStyle(Paint.Style.FILL);
        }

        if (strokeEnabled) {
            // A shadow set by an earlier pass stays on the paint and would be drawn under the
            // outline unless this stroke pass clears it.
            getPaint().clearShadowLayer();

            // Saved and restored after the pass, so the final fill draws with the paint's own cap,
            // join, width and color.
            Cap prevCap = getPaint().getStrokeCap();
            Join prevJoin = getPaint().getStrokeJoin();
            float prevWidth = getPaint().getStrokeWidth();
            int prevColor = getPaint().getColor();

            setTextColor(Color.BLACK);
            
            // A 3 dp outline, for example 6 px at density 2, with half of it outside the glyph
            // edge.
            float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());

            getPaint().setStrokeWidth(strokeWidth);
            getPaint().setStyle(Paint.Style.STROKE);

            getPaint().setStrokeCap(Cap.ROUND);
            getPaint().setStrokeJoin(Join.ROUND);
            getPaint().setColor(Color.BLACK);

            // A black-to-black gradient over the view height paints the outline solid black.
            getPaint().setShader(new LinearGradient(0, 0, 0, this.getHeight(),
                    Color.BLACK, Color.BLACK, Shader.TileMode.CLAMP));
            super.onDraw(canvas);

            getPaint().setShader(null);
            getPaint().setStrokeCap(prevCap);
            getPaint().setStrokeJoin(prevJoin);
            getPaint().setStrokeWidth(prevWidth);
            getPaint().setColor(prevColor);
        }

        // Final pass: no shadow, original colors and fill style, drawn over every earlier pass so
        // the effects show only around the glyphs.
        getPaint().clearShadowLayer();
        setTextColor(color);
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Resources r = this.getResources();

        // Height grows by twice 5 dp, for example 20 px at density 2; the measured width is left
        // as is.
        if (shadowEnabled || glowEnabled || strokeEnabled) {
            float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

            this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight() + (int)(2*strokeWidth));
        }
    }
}
