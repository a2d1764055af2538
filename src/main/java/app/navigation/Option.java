/*
 * Value and label pair for a category choice; Category matches options by their label.
 */
package app.navigation;

public class Option {

    private String value;
    private String label;

    public String getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

}
