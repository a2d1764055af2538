/*
 * Wraps the base video view as a popup player that turns off its subtitle view and, when the view
 * holds a SurfaceView, marks that surface secure so its frames are kept out of screenshots and
 * recordings. Both constructors run the same steps after the base constructor: init, then a
 * depth-first search for the surface, then the secure call. Reflection failures are logged and
 * construction still succeeds. Touches are passed to the base class but reported as not handled.
 */
package kr.co.soldera.soldera.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.selriza.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PopupVideoView extends com.ixlefen.media.widget.AquaNVideoView {



    public PopupVideoView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        init();

        // Searches the children that exist once the base constructor returns, so a surface added
        // later is not made secure.
        SurfaceView surfaceView = getSurfaceView(this);
        Logger.error("PopupVideoView getSurfaceView=" + surfaceView);
        if (surfaceView != null)
            setSecureSurfaceView(surfaceView);
    }

    // Depth-first search for the first SurfaceView among the descendants
    private SurfaceView getSurfaceView (ViewGroup vp){
        SurfaceView sv = null;
        int childCount = vp.getChildCount();
        for(int i = 0; i < childCount; i ++){
            View child = vp.getChildAt(i);

            // Nested groups are searched before later siblings, so the first SurfaceView in
            // document order wins.
            if(child instanceof ViewGroup) {
                sv = getSurfaceView((ViewGroup)child);

                if (sv != null)
                    return sv;
            }else{
                if(child instanceof SurfaceView) {
                    sv = (SurfaceView)child;
                    return sv;
                }
            }
        }

        // Null when no descendant is a SurfaceView; the constructors then skip the secure call.
        return sv;
    }

    private void init() {
        getSubtitleView().setEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false after the base class sees the event tells the parent the gesture was not
        // consumed, so later events of that gesture go elsewhere.
        return false;
    }

    // Marks the surface as secure through reflection so its content cannot be captured
    void setSecureSurfaceView(SurfaceView view){
        SurfaceView sv = view;

        if (sv == null) return;
        // Each reflection failure is logged and swallowed, leaving the surface unsecured instead
        // of failing the view's construction.
        try {
            Class<?> cls =  Class.forName("android.view.SurfaceView");
            Method _setSecure = cls.getDeclaredMethod("setSecure", boolean.class);

            if (_setSecure != null) {
                Logger.verbose("setSecure fined");
                _setSecure.invoke(sv, true);
                Logger.verbose("setSecure called");
            }

        } catch (IllegalArgumentException e) {
            Logger.logError("setView", e);
        } catch (IllegalAccessException e) {
            Logger.logError("setView", e);
        } catch (InvocationTargetException e) {
            Logger.logError("setView", e);
        } catch (NoSuchMethodException e) {
            Logger.logError("setView", e);
        } catch (ClassNotFoundException e) {
            Logger.logError("setView", e);
        } catch (SecurityException e) {
            Logger.logError("setView", e);
        }
    }

    public PopupVideoView(Context context) throws Exception {
        super(context);

        init();

        SurfaceView surfaceView = getSurfaceView(this);
        Logger.error("PopupVideoView getSurfaceView=" + surfaceView);
        if (surfaceView != null)
            setSecureSurfaceView(surfaceView);
    }

    /**
     * Returns this view itself, typed as the base player class.
     */
    public com.ixlefen.media.widget.AquaNVideoView getNMediaPlayer() {
        return this;
    }
}
