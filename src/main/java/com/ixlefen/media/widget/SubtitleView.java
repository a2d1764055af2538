/*
 * Shows subtitle text as HTML in one of two stacked WebViews pinned to the bottom of this layout,
 * and keeps each view's bottom margin as the subtitle's height above the bottom edge. The
 * constructor reads the font size from PlayerSettings, builds both views and posts updateLayout.
 * setText wraps the text in a styled page and loads it into currentView. setSubtitlePosition
 * clamps the margin so the current view stays inside this layout, applies it to both views and
 * remembers it for the current orientation. updateLayout, posted again on each size change, shows
 * only currentView and reapplies the remembered margin, adding any pending offset once a height is
 * known.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.selriza.Logger;
import com.ixlefen.media.utils.PlayerSettings;

public class SubtitleView extends RelativeLayout {
    public final String tag = "AquaNSubtitleView";

    private double scale;
    private boolean locked;
    private boolean visible;
    private int subtitleFontSize;
    private int fontSizePx;
    /**
     * Last clamped bottom margin in pixels applied while the configuration was landscape;
     * updateLayout reapplies it when the orientation is landscape again.
     */
    private float landscapePosition = 0;
    private float portraitPosition = 0;

    private boolean dirty = false;
    private boolean ready = false;
    private boolean enabled = false;

    private WebView primaryView;
    private WebView secondaryView;
    /**
     * Receives setText and supplies the measured height used for clamping; updateLayout shows only
     * this view.
     */
    private WebView currentView;
    /**
     * Created on the constructing thread's looper, so posted updateLayout calls run later on that
     * thread, after layout has had a chance to set getHeight.
     */
    private Handler handler;

    public SubtitleView(Context context) {
        super(context);
        this.scale = 0;
        this.locked = false;
        this.visible = true;
        this.subtitleFontSize = 24;
        this.fontSizePx = 24;
        this.initViews();
    }

    /**
     * Text zoom is fixed at 100 so the system text-size preference does not rescale the CSS font
     * size from setText.
     */
    private WebView createWebView() {
        WebView webView = new WebView(this.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginBottom;
        marginBottom = 0;
        layoutParams.bottomMargin = marginBottom;
        // Aligned to the parent's bottom, so bottomMargin acts as the subtitle's distance from
        // the bottom.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setTextZoom(100);
        return webView;
    }

    /**
     * Measures the view at most as wide as the display with unbounded height and returns the
     * resulting content height in pixels; as a side effect the view keeps this measurement.
     */
    public static int measureHeight(WebView webView) {
        WindowManager manager = (WindowManager) webView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        webView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return webView.getMeasuredHeight();
    }

    private void initViews() {
        this.handler = new Handler();
        this.subtitleFontSize = PlayerSettings.getSubtitleFontSize(this.getContext());
        this.primaryView = this.createWebView();
        this.secondaryView = this.createWebView();
        this.fontSizePx = SubtitleView.dpToPx(this.subtitleFontSize, this.getContext());
        this.addView(this.primaryView);
        this.addView(this.secondaryView);
        this.currentView = this.primaryView;
        // Deferred so the first layout pass can give this view a height before positions are
        // clamped against it.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SubtitleView.this.updateLayout();
            }
        });
    }

    private void updateLayout() {
        if (this.currentView == this.primaryView) {
            // Only currentView is shown.
            this.primaryView.setVisibility(View.VISIBLE);
            this.secondaryView.setVisibility(View.GONE);
        } else {
            this.primaryView.setVisibility(View.GONE);
            this.secondaryView.setVisibility(View.VISIBLE);
        }
        Configuration configuration = this.getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float f = this.landscapePosition;
            // A pending offset is applied only once getHeight is positive, because clamping
            // against a zero height would push it to 0; otherwise it stays pending for a later
            // call. Example: position 0, offset 50, height 600 gives a margin of 50, and the
            // offset is then cleared so it is added only once.
            if (this.landscapeOffset > 0) {
                if (this.getHeight() > 0) {
                    this.setSubtitlePosition(f + this.landscapeOffset);
                    this.landscapeOffset = 0;
                } else this.setSubtitlePosition(f);
            } else this.setSubtitlePosition(f);
        } else {
            float f = this.portraitPosition;
            if (this.portraitOffset > 0) {
                if (this.getHeight() > 0) {
                    this.setSubtitlePosition(f + this.portraitOffset);
                    this.portraitOffset = 0;
                } else this.setSubtitlePosition(f);
            } else this.setSubtitlePosition(f);
        }
    }

    public int getSubtitleFontSize() {
        return this.subtitleFontSize;
    }

    /**
     * Uses SP units, so the result scales with the display's scaled density including the user's
     * font scale, truncated to int; 24 at scaled density 3 gives 72.
     */
    public static int dpToPx(float f, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, f, metrics);
        return i;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than run inline so getHeight already reports the new size when
        // updateLayout clamps.
        if (w != oldw || h != oldh) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SubtitleView.this.updateLayout();
                }
            });
        }
    }

    /**
     * The new size takes effect at the next setText, which builds the CSS from it; already loaded
     * text keeps its old size.
     */
    public void setSubtitleFontSize(int subtitleFontSize) {
        int n = 100;
        this.subtitleFontSize = subtitleFontSize;
        this.primaryView.getSettings().setTextZoom(n);
        this.secondaryView.getSettings().setTextZoom(n);
    }

    public void setSubtitlePosition(float y) {
        Log.i(tag, "setSubtitlePosition position000=" + y);
        Log.i(tag, "setSubtitlePosition position111=" + y);
        Log.i(tag, "setSubtitlePosition position111-1=" + this.getHeight());
        Log.i(tag, "setSubtitlePosition position111-2=" + measureHeight(this.currentView));
        // Keep the subtitle inside the view: clamp to the top edge, then to zero
        if (this.getHeight() - (measureHeight(this.currentView) + y) < 0) {
            y = this.getHeight() - measureHeight(this.currentView);
            Log.i(tag, "setSubtitlePosition position222=" + (int) y);
        }
        if (y < 0) {
            y = 0;
        }
        int n = (int) y;
        Log.i(tag, "setSubtitlePosition position=" + n);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.currentView.getLayoutParams();
        layoutParams.bottomMargin = n;
        this.currentView.setLayoutParams(layoutParams);
        // The other view gets the same margin, so whichever view is shown sits at the same height.
        if (this.currentView == this.primaryView) {
            layoutParams = (RelativeLayout.LayoutParams) this.secondaryView.getLayoutParams();
            layoutParams.bottomMargin = n;
            this.secondaryView.setLayoutParams(layoutParams);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) this.primaryView.getLayoutParams();
            layoutParams.bottomMargin = n;
            this.primaryView.setLayoutParams(layoutParams);
        }
        Configuration configuration = this.getContext().getResources().getConfiguration();
        // The clamped value is stored, not the requested one, so updateLayout later restores a
        // position that fitted.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) this.landscapePosition = y;
        else this.portraitPosition = y;
    }

    int landscapeOffset = 0;
    int portraitOffset = 0;

    /**
     * Records y as a one-time offset for both orientations and applies it at once. While the
     * height is still 0 the clamp stores 0, and the offset later moves the subtitle to y in
     * updateLayout.
     */
    public void setSubtitleinitPosition(float y) {
        this.landscapeOffset = this.portraitOffset = (int) y;
        this.setSubtitlePosition(y);
    }

    public void setText(String s) {
        Log.i(tag, "setText : " + s);
        // Also runs for null input; the background is set again after loading anyway.
        if (s == null || s.length() > 0) {
            this.currentView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The text is inserted as raw HTML, so markup in it renders. Null gives an empty body, and
        // the font size is subtitleFontSize in CSS pixels.
        String s1 = "<!DOCTYPE html>\n<html>\n<head>\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n<style>\nbody {\n  color: white;\n  text-align: center;\n  font-size : " + this.subtitleFontSize + "px;\n-webkit-text-stroke-width: 0.1px;\n-webkit-text-stroke-color: black;\n  \n}\n</style>\n</head>\n<body>";
        s1 = s1 + (s == null ? "" : s);
        s1 = s1 + "</body>\n</html>";
        Logger.debug("html==" + s1);
        // A null base URL loads the page as standalone data, decoded as UTF-8.
        this.currentView.loadDataWithBaseURL(null, s1, "text/html", "utf-8", null);
        this.currentView.setBackgroundColor(Color.TRANSPARENT);
    }
}
