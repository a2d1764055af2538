package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that shows the current subtitle cue; SubtitleTextLayout and SubtitleWebViewLayout are its two forms.
 */
public abstract class ISubtitleLayout extends RelativeLayout {

    public interface OnSubtitleClickListener {
        void onClick();
    }

    public interface OnSeekToSubtitlePosListener {
        void onWillSeekToNextSubtitlePos();
        void onWillSeekToPreviousSubtitlePos();
    }

    public interface OnSubtitleViewModifyListener {
        void onStart();
        void onEnd();
    }

    public interface OnSubtitleSizeChangedListener {
        void onSizeChanged(double size);
    }

    public interface OnSubtitlePositionChangedListener {
        void onPostionChanged(float position);
    }

    public interface OnSubtitleLongPressListener {
        void onLongPress(MotionEvent e);
    }

    public ISubtitleLayout(Context context) {
        super(context);
    }

    public ISubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setTextSize(double size);
    public abstract double getTextSize();
    public abstract void setTypeface(Typeface typeface, int style);
    public abstract void setText(String text);
    public abstract void setSubtitleColor(int color);
    public abstract int getSubtitleColor();
    public abstract void setLineSpacing(int lineSpacing);
    public abstract int getLineSpacing();
    public abstract void setSeekable(boolean seekable);
    public abstract void setPosition(float pos);
    public abstract float getPosition();
    public abstract boolean isDrillMode();
    public abstract void setDrillMode(boolean drillMode);
    public abstract boolean isBackgroundSubtitle();
    public abstract void setBackgroundSubtitle(boolean enabled);
    public abstract boolean isBlurEffectSubtitle();
    public abstract void setBlurEffectSubtitle(boolean enabled);
    public abstract boolean isGuideLineEffectSubtitle();
    public abstract void setGuideLineEffectSubtitle(boolean enabled);
    public abstract boolean isShadowEffectSubtitle();
    public abstract void setShadowEffectSubtitle(boolean enabled);
    public abstract void refresh();
    public abstract void setOnSubtitleClickListener(OnSubtitleClickListener listener);
    public abstract void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener listener);
    public abstract void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener listener);
    public abstract void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener);
    public abstract void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener);
    public abstract void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener);
}
