package com.peldavo.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.common.widget.support.DynamicAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListViewTest {

    @Test
    public void dragReordersItemsAndTellsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
        DynamicAdapter<String> adapter = new DynamicAdapter<String>(items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                v.setText(getItem(position));
                return v;
            }
        };
        final StringBuilder events = new StringBuilder();
        DynamicListView<String> list = new DynamicListView<String>(activity);
        list.setAdapter(adapter);
        list.setDataList(items);
        list.setEditMode(true);
        list.setOnWillSelectItemListener((v, x, y) -> true);
        list.setOnItemSwapListener(new DynamicListView.OnItemSwapListener() {
            public void onItemSwapped(int startPos, int endPos) { events.append("swap " + startPos + "->" + endPos + ";"); }
            public void onDragEnded() { events.append("end;"); }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 165, 0));
        shadowOf(Looper.getMainLooper()).idle();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 165, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(Arrays.asList("b", "a", "c", "d"), items);
        assertEquals("a", adapter.getItem(1));
        assertEquals("swap 0->1;end;", events.toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
    }
}
