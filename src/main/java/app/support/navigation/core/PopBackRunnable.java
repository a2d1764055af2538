package app.support.navigation.core;

import android.view.View;

import com.peldavo.common.widget.NavigationLayout;

/**
 * Posted on a NavigationLayout's handler by the back button: pops the top page (topView) and
 * brings back the previous one (previousView).
 */
public class PopBackRunnable implements Runnable {
    public final NavigationLayout navigationLayout;
    public final View topView;
    public final View previousView;

    public PopBackRunnable(NavigationLayout navigationLayout, View topView, View previousView) {
        this.navigationLayout = navigationLayout;
        this.topView = topView;
        this.previousView = previousView;
    }

    @Override
    public void run() {
        if (navigationLayout.pageStack.isEmpty() || navigationLayout.pageStack.peek().getPageView() != topView)
            return;
        navigationLayout.pop();
        previousView.setVisibility(View.VISIBLE);
    }
}
