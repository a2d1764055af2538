// Stand-in: listener of the range seek bar (the project's fork of CrystalRangeSeekbar, not published); written from its callers.
package lib.widget.rangebar.listener;

/**
 * Told while a range thumb (A or B) is dragged, with the selected min and max values.
 */
public interface RangeChangeListener {
    void onRangeChanged(Number minValue, Number maxValue);
}
