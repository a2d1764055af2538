/*
 * Builds a row holding start and end buttons for an A-B repeat plus a hidden add button, inflated
 * from a layout into this LinearLayout. Each constructor sets the tint color before initView runs,
 * either from the menu text color resource or from the caller, because initView tints the
 * selected-state background of both buttons with it. The getters expose the three inflated views
 * to callers.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

import java.lang.reflect.Method;

public class RepeatBtnLayout extends LinearLayout {
    public Button startButton;
    public Button endButton;
    public ImageButton addButton;
    public int textColor;

    public RepeatBtnLayout(Context context) {
        super(context);
        textColor = ResourcesCompat.getColor(getResources(), R.color.menu_text_color, null);
        initView();
    }

    public RepeatBtnLayout(Context context, int textColor) {
        super(context);
        this.textColor = textColor;
        initView();
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.repeat_btn_layout, this);

        startButton = (Button)findViewById(R.id.btn_ab_repeat_start);
        endButton = (Button)findViewById(R.id.btn_ab_repeat_end);
        addButton = (ImageButton)findViewById(R.id.btn_add_repeat);

        // The add button starts hidden; callers can reach it through getBtnAdd to show it.
        addButton.setVisibility(View.GONE);
        tintStateDrawable(startButton);
        tintStateDrawable(endButton);
    }

    public Button getBtnStart() {
        return startButton;
    }

    public Button getBtnEnd() {
        return endButton;
    }

    public ImageButton getBtnAdd() {
        return addButton;
    }

    public final void tintStateDrawable(Button button) {
        // This cast sits outside the try, so the button background must be a StateListDrawable.
        StateListDrawable background = (StateListDrawable) button.getBackground();
        try {
            final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};

            // Looks up the state index and the drawable by method name through reflection; any
            // failure, such as a missing method or a null drawable, is swallowed and leaves the
            // background untinted.
            Method getStateDrawableIndex = StateListDrawable.class.getMethod(
                    "getStateDrawableIndex", int[].class);
            Method getStateDrawable = StateListDrawable.class.getMethod(
                    "getStateDrawable", int.class);

            int selectedIndex = (Integer)getStateDrawableIndex.invoke(background, STATE_SELECTED);
            Drawable selectedDrawable = (Drawable)getStateDrawable.invoke(background, selectedIndex);
            // SRC_IN paints the selected drawable's opaque pixels in textColor and keeps its
            // transparent areas.
            selectedDrawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            // ignore
        }
    }
}
