package app.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FullScreenHelperTest {

    /** The video view's helper (immersive mode, sticky): hide sets the immersive flags, show clears them. */
    @Test
    public void hidesAndShowsSystemUi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> reported = new ArrayList<Boolean>();
        FullScreenHelper helper = new FullScreenHelper(activity, 3, 2, new FullScreenHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                reported.add(visible);
            }
        });
        View decor = activity.getWindow().getDecorView();

        helper.hide();
        int hidden = decor.getSystemUiVisibility();
        assertTrue((hidden & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue((hidden & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue((hidden & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        decor.dispatchSystemUiVisibilityChanged(hidden);   // what the system reports back

        helper.show();
        int shown = decor.getSystemUiVisibility();
        assertEquals(0, shown & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        assertTrue((shown & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0);
        decor.dispatchSystemUiVisibilityChanged(shown);

        assertEquals(2, reported.size());
        assertFalse(reported.get(0));
        assertTrue(reported.get(1));
    }
}
