/*
 * A horizontal row that inflates setting_item_view into itself, keeps its name label and checkbox
 * in public fields, and tints the checkbox's selector drawable with the menu text color.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.peldavo.nplayer.core.R;

public class SettingItemView extends LinearLayout {
    public TextView textName;
    public CheckBox checkBox;

    public SettingItemView(Context context) {
        super(context);

        initViews();
    }

    public SettingItemView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initViews();
    }

    /**
     * Both constructors call this. Inflating with this as the root attaches the layout's children
     * to the row, so the findViewById lookups right after it can find them.
     */
    public final void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.setting_item_view, this);

        this.textName = (TextView) this.findViewById(R.id.text_name);
        this.checkBox = (CheckBox) this.findViewById(R.id.check_box);

        Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.selector_checkbox, null);
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        // MULTIPLY multiplies each pixel by menu_text_color, so white areas of the selector take
        // that color and transparent areas stay transparent.
        drawable.setColorFilter(getContext().getResources().getColor(R.color.menu_text_color), mode);
        checkBox.setButtonDrawable(drawable);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getTextName() {
        return textName;
    }
}
