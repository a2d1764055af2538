package app.splash;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FloatingViewTest {

    /** Watermark text at a preset position is drawn in its colour, with its stroke, over the view. */
    @Test
    public void drawsWatermarkTextAtPreset() {
        FloatingView view = new FloatingView(RuntimeEnvironment.getApplication());
        int w = view.getDisplayWidth(), h = view.getDisplayHeight();
        view.setScreenSize(w, h);
        view.setText("WATERMARK USER01", 8, "#FF0000", 2, 0, 0, "#0000FF");   // preset 8 = bottom right
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        int red = 0, blue = 0, redTopLeft = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) {
                    red++;
                    if (x < w / 2 && y < h / 2) redTopLeft++;
                }
                if (Color.blue(p) > 200 && Color.red(p) < 80) blue++;
            }
        }
        assertTrue("text drawn: " + red, red > 50);
        assertTrue("stroke drawn: " + blue, blue > 20);
        assertTrue("text in the bottom-right preset", redTopLeft == 0);
    }
}
