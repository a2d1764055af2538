package cdn.duks.standout.g;

/**
 * Stand-in: the window flags of the floating-window library fork PopupVideoWindow returns from
 * StandOutWindow.t(id), under the short names it uses. Each is one bit.
 */
public class a_2 {
    /** the window moves when its body is dragged */
    public static final int g = 1;
    /** the window resizes with a two-finger pinch, within its params' min and max sizes */
    public static final int n = 1 << 1;
    /** the window stays inside the screen's edges */
    public static final int m = 1 << 2;
}
