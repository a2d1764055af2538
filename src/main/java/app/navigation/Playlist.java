/*
 * Ordered list of categories with a cursor that next and previous move, wrapping at either end.
 * The first and last references are refreshed on every add. They serve as the wrap targets and as
 * the ends that hasNext and hasPrevious test.
 */
package app.navigation;

import java.util.ArrayList;

public class Playlist {

    private boolean looping = false;

    private Category current;
    private Category first;
    private Category last;
    private ArrayList items = new ArrayList();

    private ArrayList getItems() {
        return this.items;
    }

    /**
     * Both ends are recomputed each time, so first stays the item at index 0 and last becomes the
     * newest item.
     */
    public void add(Category category) {
        this.items.add(category);
        this.first = (Category) this.items.get(0);
        this.last = (Category) this.items.get(this.items.size() - 1);
    }

    public int size() {
        return this.items.size();
    }

    public Category getCurrent() {
        return this.current;
    }

    public boolean isLooping() {
        return this.looping;
    }

    /**
     * Compares references, so with a null current on a non-empty list this returns true.
     */
    public boolean hasNext() {
        return this.current != this.last;
    }

    public boolean hasPrevious() {
        return this.current != this.first;
    }

    /**
     * Category does not override equals in the shown code, so this finds the same instance.
     */
    public int indexOf(Category category) {
        ArrayList items = getItems();
        for (int i = 0, size = items.size(); i < size; i += 1) {
            if (((Category) items.get(i)).equals(category)) return i;
        }
        return -1;
    }

    public boolean isRepeating() {
        return this.looping;
    }

    public Category getAt(int index) {
        try {
            return (Category) this.getItems().get(index);
        } catch (IndexOutOfBoundsException exception) {
            return null;
        }
    }

    /**
     * With no current, the cursor starts at first. With A, B, C and the cursor on C, index 3 has
     * no item, getAt returns null and the cursor wraps to A. An empty list returns null.
     */
    public Category next() {
        Category category;

        if (current == null) return this.current = first;

        int index = this.indexOf(this.current);
        if (index != -1) {
            index += 1;

            category = this.getAt(index);

            this.current = category;
            if (category != null) return category;
        }

        return this.current = this.first;
    }

    public Category previous() {
        Category category;

        if (current == null) return current = first;

        int index = indexOf(current);
        if (index != -1) {
            index -= 1;

            // At index 0 this asks for -1; getAt catches the exception and returns null, so the
            // cursor wraps to last.
            if ((category = getAt(index)) != null) return current = category;
        }

        return current = last;
    }

    public void setCurrent(Category current) {
        this.current = current;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

}
