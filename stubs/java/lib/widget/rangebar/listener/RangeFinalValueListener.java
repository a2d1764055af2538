// Stand-in: listener of the range seek bar (the project's fork of CrystalRangeSeekbar, not published); written from its callers.
package lib.widget.rangebar.listener;

/**
 * Told once a range thumb (A or B) is released, with the final min and max values.
 */
public interface RangeFinalValueListener {
    void onFinalValue(Number minValue, Number maxValue);
}
