/*
 * Callbacks that report an integer value change and a confirmation step returning a boolean.
 */
package app.ui.listener;

public interface ValueListener {
    void onValueChanged(int value);
    boolean onValueConfirmed(int newMax, int currentSeekbar);
}
