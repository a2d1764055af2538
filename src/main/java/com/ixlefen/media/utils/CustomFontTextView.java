/*
 * Reads an integer font id from the view's XML attributes when the view is inflated and turns it
 * into a system typeface. Ids 1 and 2 pick bold or italic style. Ids 3, 4 and 6 pick a lighter or
 * heavier sans-serif family. Any other id falls back to normal sans-serif.
 */
package com.ixlefen.media.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import app.ui.res.Styleable;

public class CustomFontTextView extends TextView {

    Typeface defaultTypeface = null;
    Typeface customTypeface = null;

    public CustomFontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs after the TextView constructor, so a found typeface replaces whatever the base
        // attributes set.
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CustomFontTextView);
        // A missing attribute yields 0, which ends up as normal-style sans-serif.
        int familyNameId = a.getInteger(Styleable.CustomFontTextView_fontName, 0);

        int fontStyle = Typeface.NORMAL;
        switch(familyNameId)
        {
            case 0:
            default:
                break;
            case 1:
                fontStyle = Typeface.BOLD;
                break;
            case 2:
                fontStyle = Typeface.ITALIC;
                break;
        }

        String fontFamily = getFontFamily(familyNameId);
        Log.i("CustomFontTextView", "Font Name=" + fontFamily + "     fontStyle=" + fontStyle);
        // Example: id 4 gives sans-serif-medium in NORMAL style.
        Typeface tf = Typeface.create(fontFamily, fontStyle);

        Log.i("CustomFontTextView", "TY=" + tf + "    Font Name=" + fontFamily + "     fontStyle=" + fontStyle);

        // On a null result the text keeps the typeface the base constructor gave it.
        if (tf != null) {
            this.setTypeface(tf);
        }else{
            Log.i("CustomFontTextView", "Font not found=" + fontFamily+ "     fontStyle=" + fontStyle);
        }
        // Returns the TypedArray to the framework, so it must not be read after this line.
        a.recycle();
    }

    String getFontFamily(int fontId)
    {
        // Ids 1, 2 and 5 keep this initial value, so they differ from id 0 only through the style
        // chosen in applyFontAttributes, and id 5 gets none.
        String fontFamily = "sans-serif";
        switch(fontId)
        {
            case 0:
            default:

                fontFamily = "sans-serif";
                break;
            case 1:
            case 2:
                break;
            case 3:

                fontFamily = "sans-serif-light";
                break;
            case 4:

                fontFamily = "sans-serif-medium";
                break;
            case 5:

                break;
            case 6:

                fontFamily = "sans-serif-thin";
                break;
        }
        return fontFamily;
    }
}
