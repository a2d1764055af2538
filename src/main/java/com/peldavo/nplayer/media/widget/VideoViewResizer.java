/*
 * Run as a Runnable, this sets a video view's surface container to the given width and height and
 * centres it with margins, and also resizes the surface view when there is one.
 */
package com.peldavo.nplayer.media.widget;

import android.view.SurfaceView;
import android.widget.FrameLayout;

public class VideoViewResizer implements Runnable {
    private final VideoView videoView;
    private final int height;
    private final int width;

    public VideoViewResizer(VideoView videoView, int height, int width) {
        this.videoView = videoView;
        this.height = height;
        this.width = width;
    }

    @Override
    public void run() {
        // Center the surface container inside the video view
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)videoView.surfaceContainer.getLayoutParams();
        lp.height = height;
        lp.width = width;
        // Integer halving puts any odd leftover pixel into the right or bottom margin: a view
        // width of 1081 with width 720 gives left 180 and right 181.
        lp.leftMargin = (videoView.getWidth()-lp.width) / 2;
        lp.topMargin = (videoView.getHeight()-lp.height) / 2;
        lp.rightMargin = videoView.getWidth() - (lp.width+lp.leftMargin);
        lp.bottomMargin = videoView.getHeight() - (lp.height+lp.topMargin);
        SurfaceView surfaceView = videoView.surfaceView;
        if (surfaceView != null) {
            surfaceView.getLayoutParams().width = width;
            videoView.surfaceView.getLayoutParams().height = height;
            videoView.surfaceView.requestLayout();
        }
        videoView.surfaceContainer.requestLayout();

    }
}
