/*
 * TextView that draws its text with the outlined-iconset.ttf typeface loaded from the app assets,
 * so characters in its text show as that font's glyphs.
 */
package kr.co.soldera.duks.iconkit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CDNIconTextViewFont2 extends TextView {
    public CDNIconTextViewFont2(Context context, AttributeSet attrs) {
        super(context, attrs);
        AssetManager assetManager = context.getAssets();        
        Typeface tf = Typeface.createFromAsset(assetManager, "outlined-iconset.ttf");        
        setTypeface(tf);
    }
}
