/*
 * Read-only description of a locale entry: numeric id, display name, code, and whether it is
 * marked selected. The constructor sets all four fields, replacing the declared defaults.
 */
package app.navigation;

public class LocaleInfo {

    private String name = "Unknown";
    private String code = "und";
    private int id = 0;
    private boolean selected = false;

    public LocaleInfo(int id, String name, String code, boolean selected) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

}
