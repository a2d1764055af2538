package remote.render.device.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Google's cast services cannot start here (no CastContext): the engine reports the missing session as an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookMarkTest {
    @Test
    public void withoutCastSessionPreparingFails() throws Exception {
        final ArrayList<String> events = new ArrayList<String>();
        BookMark player = new BookMark();
        player.setOnPreparedListener(p -> events.add("prepared"));
        player.setOnErrorListener((p, what, extra) -> { events.add("error " + what + " " + extra); return true; });
        player.setDataSource("/sdcard/clip.mp4");
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error 1 -1]", events.toString());
        assertEquals(0, player.getDuration(), 0);
        player.release();
    }
}
