package cdn.duks.standout.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cdn.duks.standout.StandOutWindow;
import cdn.duks.standout.constants.StandOutFlags;

/**
 * Stand-in: the floating window of the StandOut-fork replacement (StandOutWindow in stubs/).
 * It holds the body frame the service fills in createAndAttachView, moves
 * and resizes itself through the WindowManager as its flags allow, and edits its size and
 * anchor through edit().
 */
public class Window extends FrameLayout {
    public final int id;
    public final FrameLayout body;
    private final StandOutWindow service;
    private float lastX, lastY;
    private float startSpan;
    private int startWidth, startHeight;

    public Window(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
        body = new FrameLayout(service);
        addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public StandOutWindow.StandOutLayoutParams getParams() {
        return (StandOutWindow.StandOutLayoutParams) getLayoutParams();
    }

    /** a size/anchor editor, committed with commit() */
    public Editor edit() {
        return new Editor();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getPointerCount() > 1 && (service.getFlags(id) & StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        StandOutWindow.StandOutLayoutParams params = getParams();
        if (params == null) {
            return false;
        }
        int flags = service.getFlags(id);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getRawX();
            lastY = event.getRawY();
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
            startSpan = span(event);
            startWidth = params.width;
            startHeight = params.height;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1 && (flags & StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE) != 0 && startSpan > 0) {
                float scale = span(event) / startSpan;
                edit().setSize((int) (startWidth * scale), (int) (startHeight * scale)).commit();
                service.onResize(id, this, body, event);
            } else if (event.getPointerCount() == 1 && (flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
                params.x += (int) (event.getRawX() - lastX);
                params.y += (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                edit().commit();
            }
            return true;
        case MotionEvent.ACTION_POINTER_UP:
            service.onResize(id, this, body, event);
            startSpan = 0;
            return true;
        default:
            return true;
        }
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public class Editor {
        private float anchorX, anchorY;

        /** the point (as a fraction of the size) that stays in place on resize */
        public Editor setAnchorPoint(float x, float y) {
            anchorX = x;
            anchorY = y;
            return this;
        }

        /** sets the size, clamped to the params' min and max sizes */
        public Editor setSize(int width, int height) {
            StandOutWindow.StandOutLayoutParams params = getParams();
            int w = Math.max(params.minWidth, width);
            int h = Math.max(params.minHeight, height);
            if (params.maxWidth > 0) w = Math.min(params.maxWidth, w);
            if (params.maxHeight > 0) h = Math.min(params.maxHeight, h);
            params.x += (int) ((params.width - w) * anchorX);
            params.y += (int) ((params.height - h) * anchorY);
            params.width = w;
            params.height = h;
            return this;
        }

        public void commit() {
            StandOutWindow.StandOutLayoutParams params = getParams();
            if ((service.getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
                int screenW = getResources().getDisplayMetrics().widthPixels;
                int screenH = getResources().getDisplayMetrics().heightPixels;
                params.x = Math.max(0, Math.min(params.x, screenW - params.width));
                params.y = Math.max(0, Math.min(params.y, screenH - params.height));
            }
            if (isAttachedToWindow()) {
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(Window.this, params);
            }
        }
    }
}
