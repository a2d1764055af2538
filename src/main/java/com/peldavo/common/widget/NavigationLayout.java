package com.peldavo.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Stack;

/**
 * A stack of menu pages: push shows a page over the previous one, PopBackRunnable removes the top one.
 */
public class NavigationLayout extends FrameLayout {

    public interface OnLayoutChangedListener {
        void onLayoutChanged(NavigationLayout navigationLayout, int index, View view);
    }

    public interface PageHolder {
        View getPageView();
    }

    /** A page built from a layout resource. */
    public class MenuPage extends FrameLayout implements PageHolder {
        public MenuPage(Context context, NavigationLayout navigationLayout, int layoutRes) {
            super(context);
            LayoutInflater.from(context).inflate(layoutRes, this);
        }

        @Override
        public View getPageView() {
            return this;
        }
    }

    public Stack<PageHolder> pageStack = new Stack<PageHolder>();
    public Handler handler = new Handler();
    public OnLayoutChangedListener onLayoutChangedListener;

    public NavigationLayout(Context context) {
        super(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        onLayoutChangedListener = listener;
    }

    public void push(MenuPage page) {
        if (!pageStack.isEmpty())
            pageStack.peek().getPageView().setVisibility(View.GONE);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pageStack.push(page);
        notifyLayoutChanged();
    }

    /** Removes the top page and shows the one under it. */
    public void pop() {
        if (pageStack.size() < 2)
            return;
        removeView(pageStack.pop().getPageView());
        pageStack.peek().getPageView().setVisibility(View.VISIBLE);
        notifyLayoutChanged();
    }

    public void notifyLayoutChanged() {
        if (onLayoutChangedListener != null)
            onLayoutChangedListener.onLayoutChanged(this, pageStack.size() - 1, pageStack.peek().getPageView());
    }
}
