/*
 * A callback pair that signals an action has started and then stopped.
 */
package app.ui.listener;

public interface ActionListener {
    void onStart();
    void onStop();
}
