package app.common.widget.support;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Adapter for DynamicListView. Its items are the list the view swaps in place (setDataList), and
 * each item keeps one id while it moves, so the view can follow a row through swaps. A position
 * outside the list has the id -1.
 */
public abstract class DynamicAdapter<T> extends BaseAdapter {
    public ArrayList<T> items;
    public IdentityHashMap<T, Long> ids = new IdentityHashMap<T, Long>();

    public DynamicAdapter(ArrayList<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= items.size()) {
            return -1;
        }
        T item = items.get(position);
        Long id = ids.get(item);
        if (id == null) {
            id = (long) ids.size();
            ids.put(item, id);
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
