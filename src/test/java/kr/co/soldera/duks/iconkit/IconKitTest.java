package kr.co.soldera.duks.iconkit;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IconKitTest {
    @Test
    public void iconViewsDrawWithTheirAssetFonts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView[] views = {new CDNIconButton(a, null), new CDNIconTextViewFont1(a, null),
                new CDNIconTextViewFont2(a, null), new CDNIconTextViewFont3(a, null)};
        for (TextView v : views) {
            Typeface tf = v.getTypeface();
            assertNotNull(tf);
            assertNotSame(Typeface.DEFAULT, tf);
        }
    }
}
