package cdn.duks.standout.constants;

/**
 * Stand-in: the window flags of the floating-window library fork PopupVideoWindow returns from
 * StandOutWindow.getFlags(id). Each is one bit.
 */
public class StandOutFlags {
    /** the window moves when its body is dragged */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    /** the window resizes with a two-finger pinch, within its params' min and max sizes */
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 1;
    /** the window stays inside the screen's edges */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
}
