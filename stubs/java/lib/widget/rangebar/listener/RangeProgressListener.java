// Stand-in: listener of the range seek bar (the project's fork of CrystalRangeSeekbar, not published); written from its callers.
package lib.widget.rangebar.listener;

/**
 * Told while the progress thumb is dragged and once when it is released, with its value in the
 * bar's min..max scale.
 */
public interface RangeProgressListener {
    void onProgress(double current);

    void onProgressStop(double current);
}
