// Stand-in: listener of the range seek bar (the project's fork of CrystalRangeSeekbar, not published); written from its callers.
package lib.widget.rangebar.listener;

/**
 * Told when a thumb is pressed, with the thumb's value. Index 0 is the min (A) thumb, 1 the max (B)
 * thumb, 2 the progress thumb.
 */
public interface RangeThumbTouchListener {
    void onThumbTouch(int index, Number thumbValue);
}
