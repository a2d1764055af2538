package kr.co.soldera.soldera.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.soldera.soldera.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DurationFormatterTest {
    private final Resources r = RuntimeEnvironment.getApplication().getResources();

    private String f(long seconds) {
        return new DurationFormatter(seconds, r).format();
    }

    @Test
    public void splitsLargestFirstAndLeavesOutZeroParts() {
        String d = r.getString(R.string.day), h = r.getString(R.string.time), m = r.getString(R.string.minute),
                s = r.getString(R.string.second), mo = r.getString(R.string.month), y = r.getString(R.string.year);
        assertEquals("1" + d + " 1" + h + " 1" + m + " 1" + s + " ", f(90061));
        assertEquals("", f(0));
        assertEquals("2" + m + " ", f(120));
        // a month is 30 days; a year is 365 days
        assertEquals("1" + mo + " ", f(30L * 86400));
        assertEquals("12" + mo + " 4" + s + " ", f(360L * 86400 + 4));
        assertEquals("1" + y + " ", f(365L * 86400));
    }
}
