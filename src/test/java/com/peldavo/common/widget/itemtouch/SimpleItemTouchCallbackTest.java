package com.peldavo.common.widget.itemtouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.listener.ActionListener;
import app.ui.listener.ValueListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleItemTouchCallbackTest {

    static final StringBuilder events = new StringBuilder();

    static class Holder extends RecyclerView.ViewHolder implements ActionListener {
        Holder(View v) { super(v); }
        public void onStart() { events.append("start;"); }
        public void onStop() { events.append("stop;"); }
    }

    static class Adapter extends RecyclerView.Adapter<Holder> implements ValueListener {
        final ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
        public Holder onCreateViewHolder(ViewGroup parent, int type) {
            TextView v = new TextView(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new Holder(v);
        }
        public void onBindViewHolder(Holder h, int position) { ((TextView) h.itemView).setText(items.get(position)); }
        public int getItemCount() { return items.size(); }
        public void onValueChanged(int position) { events.append("swiped " + position + ";"); items.remove(position); notifyItemRemoved(position); }
        public boolean onValueConfirmed(int from, int to) {
            events.append("moved " + from + "->" + to + ";");
            items.add(to, items.remove(from));
            notifyItemMoved(from, to);
            return true;
        }
    }

    @Test
    public void dragMovesAndSwipeRemovesThroughListeners() {
        events.setLength(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        Adapter adapter = new Adapter();
        rv.setAdapter(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(new SimpleItemTouchCallback(activity, adapter));
        helper.attachToRecyclerView(rv);
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        helper.startDrag(rv.findViewHolderForAdapterPosition(0));
        for (int y = 60; y <= 200; y += 20) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Arrays.asList("b", "a", "c", "d"), adapter.items);

        t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 250, 0));
        helper.startSwipe(rv.findViewHolderForAdapterPosition(2));
        for (int x = 280; x >= -400; x -= 40) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 250, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, -400, 250, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(Arrays.asList("b", "a", "d"), adapter.items);
        assertEquals("stop;moved 0->1;start;stop;swiped 2;start;", events.toString());
    }
}
