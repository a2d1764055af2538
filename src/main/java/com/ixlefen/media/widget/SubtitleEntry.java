/*
 * Holds a subtitle's name, enabled flag and offset. update sets all three at once, and only name
 * and enabled have getters.
 */
package com.ixlefen.media.widget;

public class SubtitleEntry {
    String name;
    boolean enabled;
    Double offset;

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void update(final Double offset, final String name,
                       final boolean enabled) {
        this.offset = offset;
        this.name = name;
        this.enabled = enabled;
    }
}
