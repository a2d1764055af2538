package com.ixlefen.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AquaNBookMarkListViewTest {

    /** At most 30 bookmarks, one per second; a full list is reported once and keeps its entries. */
    @Test
    public void keepsThirtyBookmarksOnePerSecond() {
        AquaNBookMarkListView list = new AquaNBookMarkListView(RuntimeEnvironment.getApplication(), null);
        final List<String> events = new ArrayList<String>();
        list.setOnBookMarkListener(new AquaNMediaController.BookMarkListener() {
            public void onBookMarkClick(String url, Double time, boolean added, boolean full) {
                if (added) events.add("added " + time.intValue());
                if (full) events.add("full");
            }
            public void onBookMarkSeek(Double time, boolean removed) {
                if (removed) events.add("removed " + time.intValue());
            }
            public void onBookMarksChanged(Map<Double, SubtitleEntry> map, ArrayList<Double> times) { }
        });
        Map<Double, SubtitleEntry> titles = new HashMap<Double, SubtitleEntry>();
        list.setBookmarks(titles, new ArrayList<Double>());

        for (int i = 30; i > 0; i--)
            list.addBookmark(i * 1000 + 200);
        list.addBookmark(5900);     // same second as 5200: not added again
        assertEquals(30, list.getCount());
        list.addBookmark(40000);    // 31st
        assertEquals(30, list.getCount());
        assertEquals("full", events.get(events.size() - 1));
        assertEquals(30, titles.size());

        list.removeBookmark(5200);
        assertEquals(29, list.getCount());
        assertTrue(events.contains("removed 5200"));
        assertEquals(29, titles.size());
        list.addBookmark(40000);
        assertEquals("added 40000", events.get(events.size() - 1));
    }
}
