/*
 * Shows subtitle text in two stacked SMIView children, only one of them active at a time, and
 * turns touches on that text into seeks, position drags and pinch resizing. setText writes to the
 * active view and then reapplies the bottom position. slideSubtitle animates the active view out
 * and the other one in, swaps their roles, and tells the seek listener to move to the next or
 * previous cue. onTouchEvent passes every event to a GestureDetector for flings and long presses,
 * and keeps its own state across down, move and up for drags, slides, taps and pinches. Each style
 * setter stores its value in a field and pushes it to both views, so refresh can rebuild the views
 * and reapply everything.
 */
package com.peldavo.nplayer.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.peldavo.nplayer.data.MediaPlayerConfig;

public class SubtitleWebViewLayout extends ISubtitleLayout {

    public final static String TAG = SubtitleWebViewLayout.class.getSimpleName();

    /**
     * The two views take turns: activeView points at whichever one receives setText, and
     * slideSubtitle switches it to the other; all three are null between releaseWebView and
     * initWebView.
     */
    public SMIView primaryView;
    public SMIView secondaryView;
    public SMIView activeView;

    /**
     * False while a slide animation runs; slideSubtitle ignores calls until the incoming view's
     * animation ends and sets it back to true.
     */
    public boolean animationIdle = true;
    /**
     * True from a single-finger press inside the active view until the finger is lifted, the
     * gesture is cancelled, or a horizontal slide uses it up.
     */
    public boolean touchingSubtitle = false;

    /**
     * touchDownPoint stays at the press and drives the direction and slide thresholds;
     * lastTouchPoint follows each vertical drag step, so position changes are incremental.
     */
    public PointF touchDownPoint;
    public PointF lastTouchPoint;
    public boolean pinching = false;
    public boolean verticalDrag = false;
    /**
     * Finger spacing from the previous pinch move; 0 means no sample yet, so the first move only
     * records it.
     */
    public double pinchDistance = 0;
    public double initialPinchDistance;
    public double baseTextSize;

    /**
     * True until viewModifyListener.onStart has been sent for the current drag, so that onStart
     * fires once per gesture.
     */
    public boolean startPending = false;

    public GestureDetector gestureDetector;

    public OnSeekToSubtitlePosListener seekListener;
    public OnSubtitleViewModifyListener viewModifyListener;
    public OnSubtitleSizeChangedListener sizeChangedListener;
    public OnSubtitlePositionChangedListener positionChangedListener;
    public OnSubtitleClickListener clickListener;
    public OnSubtitleLongPressListener longPressListener;

    public String lastText;

    public boolean seekable = true;
    /**
     * Bound to the thread that constructs the view; refresh uses it to defer restoring the text.
     */
    public Handler handler = new Handler();

    /**
     * Bottom offset passed to updateMarginBottom; values above 1 never stay here, because
     * setSubtitlePosition turns them into 0.
     */
    public float position;
    public boolean backgroundSubtitle = false;
    public boolean blurEffectSubtitle = true;
    public boolean guideLineEffectSubtitle = false;
    public boolean shadowEffectSubtitle = true;
    public int lineSpacing = 100;
    public int subtitleColor = 0xffffff;

    public boolean drillMode = false;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            String s = String.format("onFling x %f    y %f", velocityX, velocityY);
            // A fling counts only with more than 100 px of horizontal travel, less than 100 px of
            // vertical drift and more than 200 px/s of horizontal speed. Right-to-left goes to the
            // next cue and left-to-right to the previous one. Unlike a long press, a fling does
            // not have to start on the text.
            if (e1.getX()-e2.getX() > 100 && Math.abs(e2.getY()-e1.getY()) < 100 &&
                    Math.abs(velocityX) > 200) {
                slideSubtitle(true);
            } else if (e2.getX()-e1.getX() > 100 && Math.abs(e2.getY()-e1.getY()) < 100 &&
                    Math.abs(velocityX) > 200) {
                slideSubtitle(false);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Only long presses that containsPoint places inside the active view are reported.
            if (activeView.containsPoint(e.getX(), e.getY())) {
                String s = TAG;
                if (longPressListener != null) longPressListener.onLongPress(e);
            }
        }
    }

    public SubtitleWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }
    public SubtitleWebViewLayout(Context context) {
        super(context);
        initGestures();
    }

    public final void initGestures() {
        gestureDetector = new GestureDetector(this.getContext(), new GestureListener());
        this.setBackgroundColor(Color.TRANSPARENT);
        initWebView();
    }

    /**
     * Euclidean distance between two points, e.g. (0,0) and (3,4) give 5; it is used as the finger
     * spacing for pinch scaling.
     */
    public final double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
    }

    private void setSubtitlePosition(float position) {
        // Any value above 1 is reset to 0, so callers holding pixels must convert them first, as
        // setPosition does.
        if (position > 1) position = 0;

        this.position = position;
        // Both views get the position, each with its own content height, so the hidden view is
        // already in place when a slide brings it in.
        secondaryView.updateMarginBottom(this.position, secondaryView.getContentHeight());
        primaryView.updateMarginBottom(this.position, primaryView.getContentHeight());
        String s = String.format("setSubtitlePosition : %f", this.position);
    }

    public final void slideSubtitle(final boolean right) {
        // Slides are refused while seeking is disabled or another slide is running; animationIdle
        // is cleared here and set again only in the incoming animation's end callback.
        if (!seekable) return;
        if (!animationIdle) return;
        animationIdle = false;
        // Both views must be visible during the slide, since one moves out while the other moves
        // in.
        primaryView.setVisibility(View.VISIBLE);
        secondaryView.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation;
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        if (right) {
            // For a slide toward the next cue (right is true) the current view leaves to the left
            // by a full screen width; otherwise it leaves to the right.
            translateAnimation = new TranslateAnimation(0, -width, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(0, width, 0, 0);
        }
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setFillBefore(true);
        // Fill-after keeps the outgoing view at its end offset once it stops, until onAnimationEnd
        // hides it.
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        activeView.startAnimation(translateAnimation);
        translateAnimation = null;

        width = metrics.widthPixels;
        if (right) {
            // The incoming view starts one screen width away on the opposite side and ends at 0,
            // so both views move in the same direction.
            translateAnimation = new TranslateAnimation(width, 0, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(-width, 0, 0, 0);
        }
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setFillBefore(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The listener is told when the incoming view starts moving, after activeView
                // already points at it, so any setText made in response reaches the incoming view.
                if (seekListener != null) {
                    if (right) seekListener.onWillSeekToNextSubtitlePos();
                    else seekListener.onWillSeekToPreviousSubtitlePos();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // By now activeView is the incoming view; the other view is emptied and hidden so
                // it is ready for the next slide.
                if (activeView == primaryView) {
                    secondaryView.setText("");
                    primaryView.setVisibility(View.VISIBLE);
                    secondaryView.setVisibility(View.INVISIBLE);
                } else {
                    primaryView.setText("");
                    primaryView.setVisibility(View.INVISIBLE);
                    secondaryView.setVisibility(View.VISIBLE);
                }
                animationIdle = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The roles are swapped before the incoming animation starts, so activeView names the view
        // that will hold the new cue.
        if (activeView == primaryView) {
            activeView = secondaryView;
            activeView.startAnimation(translateAnimation);
        } else {
            activeView = primaryView;
            activeView.startAnimation(translateAnimation);
        }

        // Clears the incoming view so it slides in empty rather than showing text left from an
        // earlier turn.
        activeView.setText("");
    }

    @Override
    public double getTextSize() {
        // Every size setter in this class gives both views the same size, so the primary view's
        // size stands for both.
        return primaryView.fontSize;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String s = String.format("onSizeChanged : %d %d", w, h);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void getSubtitleInfo() {
        activeView.requestOffsets();
    }

    @Override
    public void setText(final String text) {
        // Null is ignored and leaves lastText unchanged, which covers refresh when no text has
        // been shown yet.
        if (text == null) return;
        String s = String.format("setText : %s ", text);
        activeView.setVisibility(View.VISIBLE);
        activeView.setText(text);

        lastText = text;

        activeView.requestLayout();
        activeView.invalidate();
        // The position is reapplied after the text changes because updateMarginBottom takes the
        // content height, which can change with the text.
        setSubtitlePosition(position);
    }

    @Override
    public void setTextSize(double textSize) {
        primaryView.setSubtitleFontSize(textSize);
        secondaryView.setSubtitleFontSize(textSize);
        String s = String.format("setTextSize : %f", textSize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setSubtitleColor(int color) {
        // The value is stored even when the views do not exist, so refresh can reapply it to new
        // views; the other style setters follow the same pattern.
        subtitleColor = color;
        if (primaryView != null) primaryView.setTextColor(color);
        if (secondaryView != null) secondaryView.setTextColor(subtitleColor);
    }

    @Override
    public int getSubtitleColor() {
        return subtitleColor;
    }

    @Override
    public void setBackgroundSubtitle(boolean enabled) {
        backgroundSubtitle = enabled;
        if (primaryView != null) {
            primaryView.backgroundEnabled = backgroundSubtitle;
            // Unlike the other effects, the background flag takes effect by reloading each view's
            // subtitle HTML.
            primaryView.loadSubtitleHtml();
        }
        if (secondaryView != null) {
            secondaryView.backgroundEnabled = backgroundSubtitle;
            secondaryView.loadSubtitleHtml();
        }
    }

    @Override
    public boolean isBackgroundSubtitle() {
        return backgroundSubtitle;
    }

    @Override
    public void setGuideLineEffectSubtitle(boolean enabled) {
        guideLineEffectSubtitle = enabled;
        if (primaryView != null) primaryView.outlineEnabled = enabled;
        if (secondaryView != null) secondaryView.outlineEnabled = enabled;
    }

    @Override
    public boolean isGuideLineEffectSubtitle() {
        return guideLineEffectSubtitle;
    }

    @Override
    public boolean isDrillMode() { return drillMode; }

    @Override
    public void setShadowEffectSubtitle(boolean enabled) {
        shadowEffectSubtitle = enabled;
        if (primaryView != null) primaryView.setShadowEffect(enabled);
        if (secondaryView != null) secondaryView.setShadowEffect(enabled);
    }

    @Override
    public boolean isShadowEffectSubtitle() {
        return shadowEffectSubtitle;
    }

    @Override
    public void setBlurEffectSubtitle(boolean enabled) {
        blurEffectSubtitle = enabled;
        if (primaryView != null) primaryView.setBlurEffect(enabled);
        if (secondaryView != null) secondaryView.setBlurEffect(enabled);

    }

    @Override
    public boolean isBlurEffectSubtitle() {
        return blurEffectSubtitle;
    }

    @Override
    public void setDrillMode(boolean enabled) {
        drillMode = enabled;
        // There are no null checks here, so both views must exist, as they do after initWebView.
        secondaryView.setBlurFilter(drillMode);
        primaryView.setBlurFilter(drillMode);
        String s = String.format("setDrillMode %b", drillMode);
    }

    @Override
    public void setLineSpacing(int pixel) {
        lineSpacing = pixel;
        if (primaryView != null) primaryView.setLineSpacing(pixel);
        if (secondaryView != null) secondaryView.setLineSpacing(pixel);
    }

    @Override
    public int getLineSpacing() {
        return lineSpacing;
    }

    @Override
    public void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener listener) {
        seekListener = listener;
    }

    @Override
    public void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener listener) {
        viewModifyListener = listener;
    }

    @Override
    public void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener) {
        positionChangedListener = listener;
    }

    @Override
    public void setOnSubtitleClickListener(OnSubtitleClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener) {
        longPressListener = listener;
    }

    @Override
    public void setPosition(float position) {
        // Values above 1 are pixels and get converted to a fraction of the height
        if (position > 1) {
            // A pixel value becomes position / height: height 800 and 200 px give 100/800 = 0.125,
            // then 0.125 × 200 / 100 = 0.25. With a zero height the float division gives infinity,
            // which setSubtitlePosition resets to 0.
            float height = this.getHeight();
            float positionPercent = 100 / height;
            position = positionPercent * position / 100;
        }
        setSubtitlePosition(position);
    }

    @Override
    public float getPosition() {
        return position;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {

    }

    @Override
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    @Override
    public void refresh() {
        // The new views start from scratch, so every stored setting is pushed again; the font size
        // comes back from MediaPlayerConfig inside initWebView rather than from a setter here.
        releaseWebView();
        initWebView();
        setSubtitleColor(subtitleColor);
        setBackgroundSubtitle(backgroundSubtitle);
        setBlurEffectSubtitle(blurEffectSubtitle);
        setShadowEffectSubtitle(shadowEffectSubtitle);
        setGuideLineEffectSubtitle(guideLineEffectSubtitle);
        setLineSpacing(lineSpacing);
        setDrillMode(drillMode);
        // Posting delays the restore of lastText until the current message on the handler's thread
        // has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText(lastText);
            }
        });
        String s = String.format("subtitlewebviewlayout refresh : %s", lastText);

    }

    public void initWebView() {
        // Both views fill the layout, and secondary is added last so it is drawn above primary; it
        // starts invisible, with primary as the active view.
        primaryView = new SMIView(this.getContext());
        primaryView.setFocusable(false);
        secondaryView = new SMIView(this.getContext());
        secondaryView.setFocusable(false);
        this.addView(primaryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(secondaryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String s = String.format("SubtitleWebViewLayout initwebView : %d", this.getHeight());
        activeView = primaryView;
        activeView.setVisibility(View.VISIBLE);
        secondaryView.setVisibility(View.INVISIBLE);

        secondaryView.invalidate();
        secondaryView.requestLayout();

        // Both views start at the font size saved in MediaPlayerConfig.
        double textSize = MediaPlayerConfig.getSubtitleFontSize(getContext());
        primaryView.setSubtitleFontSize(textSize);
        secondaryView.setSubtitleFontSize(textSize);
    }

    public void releaseWebView() {
        // Removes every child of the layout, not only the two subtitle views; onTouchEvent returns
        // false while activeView is null.
        this.removeAllViews();
        primaryView = null;
        secondaryView = null;
        activeView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeView == null) return false;
        if (!isEnabled()) return false;
        // The detector sees every event, so flings and long presses are recognised alongside the
        // manual tracking below.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // With no text the event is not consumed; for the first finger's press, that means
                // the rest of the gesture is not delivered here.
                if (activeView.text == null || activeView.text.length() == 0) return false;
                String s = String.format("ACTION_DOWN : %d", activeView.getContentHeight());
                touchingSubtitle = false;
                startPending = true;
                pinching = false;
                // One finger inside the view starts a possible drag or tap; two fingers both
                // inside start a pinch, but only when scaling is enabled in MediaPlayerConfig.
                if (event.getPointerCount() == 1) {
                    if (activeView.containsPoint(event.getX(), event.getY())) {
                        touchingSubtitle = true;
                        startPending = true;
                        touchDownPoint = lastTouchPoint = new PointF(event.getX(), event.getY());
                    }
                } else if (event.getPointerCount() == 2) {
                    if (activeView.containsPoint(event.getX(0), event.getY(0)) && activeView.containsPoint(event.getX(1), event.getY(1))) {
                        if (MediaPlayerConfig.getSubtitleScalable(getContext()) == 1) {
                            pinching = true;
                            // The pinch scales from the size and finger spacing at its start, so
                            // later moves compute the size as a ratio rather than by adding small
                            // steps.
                            baseTextSize = getTextSize();
                            initialPinchDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            if (viewModifyListener != null) viewModifyListener.onStart();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                s = String.format("ACTION_MOVE %d", event.getPointerCount());
                if (event.getPointerCount() == 1) {
                    // Until the drag direction is known, movement under 10 px returns without
                    // consuming the event. The larger of dx and dy decides, and an exact tie also
                    // waits; e.g. dx 4 and dy 12 make a vertical drag.
                    if (startPending && touchingSubtitle) {
                        float dx = Math.abs(touchDownPoint.x - event.getX());
                        float dy = Math.abs(touchDownPoint.y - event.getY());
                        if (dx < dy) {
                            if (dy < 10) return false;
                            if (activeView.text.length() == 0) {
                                touchingSubtitle = false;
                                pinching = false;
                                pinchDistance = 0;
                                return false;
                            }
                            verticalDrag = true;
                        } else if (dx > dy) {
                            if (dx < 10) return false;
                        } else {
                            return false;
                        }
                    }
                    if (touchingSubtitle && !pinching) {
                        // Vertical drags move the text only when enabled in MediaPlayerConfig, and
                        // onStart is sent on the first step that is applied.
                        if (verticalDrag) {
                            if (MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 1) {
                                if (startPending) {
                                    if (viewModifyListener != null) viewModifyListener.onStart();
                                    startPending = false;
                                }
                                // Change position
                                float dy = lastTouchPoint.y - event.getY();
                                // Each step adds the finger travel since the last move as a
                                // fraction of the view height: height 400 and a 40 px upward move
                                // give dy 40, so 0.1 is added to the current marginBottom.
                                float percent = dy / activeView.getHeight();
                                float p = activeView.marginBottom + percent;
                                setSubtitlePosition(p);
                                if (positionChangedListener != null) positionChangedListener.onPostionChanged(p);
                                lastTouchPoint = new PointF(event.getX(), event.getY());
                            }
                        } else if (touchDownPoint.x - event.getX() > 10) {
                            if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1) {
                                if (startPending) {
                                    if (viewModifyListener != null) viewModifyListener.onStart();
                                    startPending = false;
                                }
                                slideSubtitle(true);
                                touchingSubtitle = false;
                            }
                        } else if (touchDownPoint.x - event.getX() < -10) {
                            if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 1) {
                                if (startPending) {
                                    if (viewModifyListener != null) viewModifyListener.onStart();
                                    startPending = false;
                                }
                                slideSubtitle(false);
                                touchingSubtitle = false;
                            }
                        }
                    }
                } else if (event.getPointerCount() == 2) {
                    if (pinching) {
                        double distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        // The first two-finger move only records the spacing; resizing starts on
                        // the next move.
                        if (pinchDistance == 0) {
                            pinchDistance = distance;
                        } else {
                            if (initialPinchDistance != 0) {
                                double current = activeView.fontSize;
                                // E.g. a base size of 20 with the spacing growing from 200 to 300
                                // px gives 20 × 300 / 200 = 30.
                                double newTextSize = baseTextSize * (distance / initialPinchDistance);
                                s = String.format("resizeSubtitle : %f", newTextSize);

                                // Sizes are set only when the spacing changed since the last move,
                                // and both views get the same size; the listener below is still
                                // told on every sampled move.
                                if (pinchDistance < distance || pinchDistance > distance) {
                                    primaryView.setSubtitleFontSize(newTextSize);
                                    secondaryView.setSubtitleFontSize(newTextSize);
                                }

                                if (sizeChangedListener != null) {
                                    sizeChangedListener.onSizeChanged(activeView.fontSize);
                                }
                                pinchDistance = distance;
                                getSubtitleInfo();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A release counts as a click only for a touch that began on the text and became
                // neither a pinch, a vertical drag nor a slide.
                if (!pinching && !verticalDrag && touchingSubtitle) if (clickListener != null) clickListener.onClick();
                touchingSubtitle = false;
                pinching = false;
                pinchDistance = 0;
                verticalDrag = false;
                // onEnd is sent on every release, including releases for which onStart was never
                // sent.
                if (viewModifyListener != null) viewModifyListener.onEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchingSubtitle = false;
                pinching = false;
                pinchDistance = 0;
                verticalDrag = false;
                if (viewModifyListener != null) viewModifyListener.onEnd();
                break;
        }
        // Events are consumed only while a subtitle touch or pinch is being tracked, which leaves
        // other touches to other handlers.
        return touchingSubtitle || pinching;
    }
}
