/*
 * Button that draws its text with the feather-webfont.ttf typeface loaded from the app assets, so
 * characters in its label show as that font's glyphs.
 */
package kr.co.soldera.duks.iconkit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CDNIconButton extends Button {
    public CDNIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        AssetManager assetManager = context.getAssets();        
        Typeface tf = Typeface.createFromAsset(assetManager, "feather-webfont.ttf");        
        setTypeface(tf);
    }
}
