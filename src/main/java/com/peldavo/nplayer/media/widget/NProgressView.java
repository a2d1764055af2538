/*
 * Shows a loading indicator: each constructor calls initLoadingView, which adds one image child to
 * this relative layout and starts an endless rotation on it. The spinner therefore turns as soon
 * as the view is created, with no call needed from outside.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldavo.nplayer.core.R;

public class NProgressView extends RelativeLayout {
    public NProgressView(Context context) {
        super(context);
        initLoadingView();
    }

    public NProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingView();
    }

    public NProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoadingView();
    }

    public final void initLoadingView() {
        // Pivots at half the image's own width and height, so it turns around its centre; one full
        // turn takes 2000 ms at constant speed and restarts forever.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setInterpolator(new LinearInterpolator());

        ImageView img = new ImageView(getContext());
        img.setImageResource(R.drawable.loading_normal);
        img.startAnimation(rotate);

        addView(img);
    }
}
