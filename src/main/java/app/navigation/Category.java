/*
 * Holds a titled navigation category with optional key-value attributes and a list of options. One
 * option can be marked selected, either directly or by its index in the list.
 */
package app.navigation;

import java.util.ArrayList;

public class Category {
    
    private String title;
    private String subtitle;
    private String separator;
    private int selectedIndex;
    private ArrayList<KeyValue> attributes;
    private ArrayList<Option> options;
    private Option selectedOption;
    private boolean enabled;

    /**
     * The description becomes the subtitle. Attributes and options start null, so callers of their
     * getters must allow for null.
     */
    public Category(String title, String description) {
        selectedOption = null;
        this.title = title;
        this.subtitle = description;
        this.separator = "";
        this.selectedIndex = 0;
        this.attributes = null;
        this.enabled = false;
        this.options = null;
    }

    public void addAttribute(String key, String value) {
        // The attribute list is created on the first add, so it stays null for a category that
        // never gets an attribute.
        if (this.attributes == null) this.attributes = new ArrayList();
        this.attributes.add(new KeyValue(key, value));
    }

    /**
     * Matches by label and expects both options and a selected option to be set. With labels A, B,
     * C and B selected it returns 1; a label not in the list returns the size, 3.
     */
    public int indexOfSelected() {
        int i = 0;
        for (Option option : this.options) {
            if (this.getSelected().getLabel().equals(option.getLabel())) return i;
            i += 1;
        }
        return i;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ArrayList<Option> getOptions() {
        return this.options;
    }

    public ArrayList<KeyValue> getAttributes() {
        return this.attributes;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public Option getSelected() {
        return selectedOption;
    }

    /**
     * The index must lie within the options list. The option itself is stored, not the index.
     */
    public void select(int index) {
        this.setSelected(this.options.get(index));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(Option option) {
        this.selectedOption = option;
    }
}
