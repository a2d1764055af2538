/*
 * Shows subtitle markup as a main line with an optional ruby line above it, and lets the user
 * move, resize or slide it by touch. Two identical groups, A and B, are stacked at the bottom of
 * this view, and the current-group fields say which one receives text, touch hit tests and
 * position changes. A slide animates the current group off one side and the other group in from
 * the opposite side. It then swaps the current fields and asks the seek listener for the next or
 * previous subtitle, which the caller writes into the incoming group with setText. Position is
 * stored as a fraction of this view's height and text size as a fraction of its width.
 * updateLayout turns both into pixels, so it must rerun whenever the size changes, which
 * onSizeChanged does through the handler.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavo.nplayer.data.MediaPlayerConfig;
import com.peldavo.nplayer.data.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds four text views in two groups, each a vertical LinearLayout with the ruby view above the
 * main view. Each style setter copies its value to all four views, so swapping groups never shows
 * a style from before the change.
 */
public class SubtitleTextLayout extends ISubtitleLayout {

    /**
     * Both constructors build the children at once. getWidth() and getHeight() are still 0 at that
     * point, so pixel sizes are only right after onSizeChanged reruns updateLayout.
     */
    public SubtitleTextLayout(Context context){
        super(context);
        initViews();
    }

    public SubtitleTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Main-line views of group A and group B; only the one named by currentSubtitleTextView gets
     * text from setText.
     */
    public NPlayerTextView subtitleTextViewA;
    public NPlayerTextView subtitleTextViewB;

    public NPlayerTextView rubyTextViewA;
    public NPlayerTextView rubyTextViewB;

    public LinearLayout subtitleLayoutA;
    public LinearLayout subtitleLayoutB;

    /**
     * These three always name views of the same group; slideSubtitles reassigns all of them
     * together.
     */
    public NPlayerTextView currentSubtitleTextView;
    public NPlayerTextView currentRubyTextView;

    public LinearLayout currentLayout;

    /**
     * setSubtitlePosition resets values above 1 to 0; 1.0 itself is kept and means a margin of the
     * full height before clamping.
     */
    public float position = 0; // bottom margin as a fraction of the layout height
    /**
     * setTextSize turns this into pixels as textSize * getWidth(), truncated: 0.035 on a 1080 px
     * wide view gives 37 px (from 37.8), and the ruby line gets 18 px.
     */
    public double textSize = 0.035; // fraction of the layout width, from 0.0 to 1.0
    /**
     * Percentage passed as the line-spacing multiplier, so 100 gives 1.0 and 150 gives 1.5 with no
     * extra added spacing.
     */
    public int lineSpacing = 100;
    /**
     * Overwritten from MediaPlayerConfig on every createSubtitleTextView call, so this initial
     * value does not survive initViews.
     */
    public int subtitleColor = 0xFFFFFF;
    /**
     * Used only by createSubtitleTextView; while null, new views get Typeface.DEFAULT with NORMAL
     * style and typefaceStyle is ignored.
     */
    public Typeface typeface;
    public int typefaceStyle;
    public GestureDetector gestureDetector;
    /**
     * Both are set on a one-finger down inside the subtitle area. lastTouchPoint moves after each
     * vertical drag step, so each move applies only the distance since the previous event.
     */
    public PointF touchDownPoint, lastTouchPoint;
    /**
     * True once a gesture has sent onStart from onTouchEvent; the next up, pointer-up or cancel
     * then sends onEnd and clears it.
     */
    public boolean isModifying = false;
    public boolean isTouchingSubtitle = false;
    public boolean isScaling = false;
    /**
     * Latched on the first clearly vertical move and cleared only when the gesture ends. Once set,
     * horizontal motion in the same gesture cannot slide.
     */
    public boolean isVerticalDragging = false;
    /**
     * True from a down until the first drag, slide or fling sends onStart, so onStart is sent at
     * most once per gesture.
     */
    public boolean isTouchStarted = false;

    /**
     * Cleared while a slide animation runs and set again when the incoming animation ends, so
     * repeated moves or flings cannot start overlapping slides.
     */
    public boolean canSlide = true;
    /**
     * Read only by slideSubtitles, which returns at once when this is false.
     */
    public boolean seekable = true;

    /**
     * Text size captured on the first pinch move; every later move scales from this value, not
     * from the last result.
     */
    public double textSizeBeforePinch;

    /**
     * 0 means the base finger distance is not measured yet; every down resets it, so each pinch
     * starts from its own distance.
     */
    public double initialPinchDistance = 0;

    //Custom effects
    public boolean drillMode = false;
    /**
     * Read only inside setText, so changing it shows from the next subtitle text on.
     */
    public boolean backgroundSubtitle = false;
    /**
     * These flags are reloaded from MediaPlayerConfig by each createSubtitleTextView call, so the
     * initial values here are replaced during initViews.
     */
    public boolean blurEffect = true;
    public boolean guideLineEffect = false;
    public boolean shadowEffect = true;

    /**
     * Created in initViews, so it posts to the looper of the thread that built the view;
     * onSizeChanged uses it to defer refreshLayout.
     */
    public Handler handler;

    /**
     * Any of these may be null; every call site checks before calling.
     */
    public OnSeekToSubtitlePosListener seekToSubtitlePosListener;
    public OnSubtitleViewModifyListener subtitleViewModifyListener;
    public OnSubtitleLongPressListener longPressListener;
    public OnSubtitleSizeChangedListener sizeChangedListener;
    public OnSubtitlePositionChangedListener positionChangedListener;
    public OnSubtitleClickListener clickListener;

    /**
     * Order matters here: the views are created, each group gets its ruby view before its main
     * view, both groups are added, A becomes current, and updateLayout runs last so B is hidden
     * from the start.
     */
    public final void initViews(){
        textSize = 0.035;
        position = 0;

        // Receives each event that reaches the end of onTouchEvent, for long press and fling.
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener());

        handler = new Handler();

        subtitleTextViewA = createSubtitleTextView();
        subtitleTextViewB = createSubtitleTextView();

        rubyTextViewA = createSubtitleTextView();
        rubyTextViewB = createSubtitleTextView();

        // Ruby views get zero padding so the reading sits directly above the main line.
        rubyTextViewA.setPadding(0, 0, 0 , 0);
        rubyTextViewB.setPadding(0, 0, 0 , 0);

        subtitleLayoutA = new LinearLayout(getContext());
        // Both groups span the full width and hang from the parent bottom; bottomMargin is the
        // only value setSubtitlePosition changes to move them.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayoutA.setOrientation(LinearLayout.VERTICAL);
        subtitleLayoutA.setGravity(Gravity.CENTER);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.bottomMargin = 0;
        subtitleLayoutA.setLayoutParams(layoutParams);

        // Added first, so the vertical LinearLayout puts the ruby line above the main line.
        subtitleLayoutA.addView(rubyTextViewA);
        subtitleLayoutA.addView(subtitleTextViewA);

        subtitleLayoutB = new LinearLayout(getContext());
        RelativeLayout.LayoutParams layoutParamsB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleLayoutB.setOrientation(LinearLayout.VERTICAL);
        subtitleLayoutB.setGravity(Gravity.CENTER);
        // The one-argument addRule means the same as passing TRUE, so group B gets the same rules
        // as group A.
        layoutParamsB.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParamsB.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParamsB.bottomMargin = 0;
        subtitleLayoutB.setLayoutParams(layoutParamsB);

        subtitleLayoutB.addView(rubyTextViewB);
        subtitleLayoutB.addView(subtitleTextViewB);

        // B is added after A, so B is drawn over A where the two overlap during a slide.
        addView(subtitleLayoutA);
        addView(subtitleLayoutB);

        currentRubyTextView = rubyTextViewA;
        currentSubtitleTextView = subtitleTextViewA;
        currentLayout = subtitleLayoutA;

        // Hides B and applies position and text size; with a size of 0 here both come out 0 until
        // the first size change.
        updateLayout();
    }

    /**
     * Builds one styled text view and writes the config values it reads into the effect, spacing
     * and color fields. After initViews those fields hold the values read by the fourth call.
     */
    public final NPlayerTextView createSubtitleTextView(){
        NPlayerTextView textView = new NPlayerTextView(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE.
        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        blurEffect = MediaPlayerConfig.isBlurEffectSubtitle(getContext());
        textView.glowEnabled = blurEffect;
        guideLineEffect = MediaPlayerConfig.isGuideLineEffectSubtitle(getContext());
        textView.strokeEnabled = guideLineEffect;
        shadowEffect = MediaPlayerConfig.isShadowEffectSubtitle(getContext());
        textView.shadowEnabled = shadowEffect;
        lineSpacing = MediaPlayerConfig.getSubtitleLineSpacing(getContext());
        textView.setLineSpacing(0, lineSpacing/100f);  //100 is the standard value and larger numbers mean bigger spacing
        textView.setTypeface(typeface != null ? typeface : Typeface.DEFAULT, typeface != null ? typefaceStyle : Typeface.NORMAL);
        textView.setGravity(Gravity.CENTER);
        subtitleColor = MediaPlayerConfig.getSubtitleColor(getContext());
        textView.setTextColor(subtitleColor);
        textView.setLayoutParams(param);

        return textView;
    }

    @Override
    public void setTextSize(double size) { //size: from 0.0 to 1.0
        if (size > 1.0){
            size = 0.035;
        }
        textSize = size;
        double screenWidth = getWidth();
        // Pixel size comes from the view's current width, so the result is only right after
        // layout. For example 0.05 on a 1920 px width gives 96 px.
        float subtitleSize = (int)(size * screenWidth);
        subtitleTextViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
        subtitleTextViewB.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);

        // The ruby line is half the main size, truncated again: 37 px gives 18 px.
        float rubySize = (int)(subtitleSize * 0.5f);
        rubyTextViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, rubySize);
        rubyTextViewB.setTextSize(TypedValue.COMPLEX_UNIT_PX, rubySize);
    }

    @Override
    public double getTextSize() {
        return textSize;
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        if (subtitleTextViewA != null)
            subtitleTextViewA.setTypeface(typeface, style);
        if (subtitleTextViewB != null)
            subtitleTextViewB.setTypeface(this.typeface, style);
        if (rubyTextViewA != null)
            rubyTextViewA.setTypeface(this.typeface, style);
        if (rubyTextViewB != null)
            rubyTextViewB.setTypeface(this.typeface, style);
    }

    @Override
    public void setText(String text){
        List<String> colorHexs = new ArrayList<>();

        // Collect color values written without '#' that are valid hex colors
        for (int i = 0; i < text.length();){
            final String strKey = "color=\"";
            int keyIndex = text.indexOf(strKey, i);
            if (keyIndex == -1)
                break;
            int valueBeginIndex = keyIndex + strKey.length();
            int valueEndIndex = text.indexOf("\"", valueBeginIndex);
            if (valueEndIndex == -1)
                break;
            String colorString = text.substring(valueBeginIndex, valueEndIndex);
            // Example: color="ff0000" fails Color.parseColor, which needs '#' or a color name, but
            // "#ff0000" parses, so "ff0000" is collected. color="red" parses as it is and is left
            // alone. A value that fails both ways is left unchanged.
            if (colorString.length() > 0 && !colorString.startsWith("#")){
                try {
                    Color.parseColor(colorString);
                } catch (IllegalArgumentException ex) {
                    try {
                        Color.parseColor("#" + colorString);
                        colorHexs.add(colorString);
                    }catch (IllegalArgumentException ex1){
                        ex.printStackTrace();
                    }
                }
            }
            i = valueEndIndex + 1;
        }

        for (String hex : colorHexs) {
            // Each collected value fixes the first occurrence that still lacks '#'. A value seen
            // twice is collected twice, so both occurrences get fixed in turn. Collected values
            // contain only hex digits, so the regex has no special characters.
            text = text.replaceFirst("color=\"" + hex + "\"", "color=\"#" + hex + "\"");
        }

        // Only the first <rt> in the text is handled.
        int rubyBeginIndex = text.indexOf("<rt>");

        if (rubyBeginIndex != -1) {
            int rubyEndIndex = text.indexOf("</rt>", rubyBeginIndex);

            // With no </rt>, a </rt> is inserted before the next closing tag after <rt>. For
            // example "<ruby>A<rt>a</ruby>" becomes "<ruby>A<rt>a</rt></ruby>". If there is no
            // closing tag at all, nothing is moved and the <rt> text stays in the main line.
            if (rubyEndIndex == -1) {
                int kaliEndIndex = text.indexOf("</", rubyBeginIndex + 4);
                if (kaliEndIndex != -1)
                    text = text.substring(0, kaliEndIndex) + text.substring(kaliEndIndex).replaceFirst("</", "</rt></");
                rubyEndIndex = text.indexOf("</rt>", rubyBeginIndex);
            }

            if (rubyEndIndex != -1) {
                // The segment runs from <rt> through the end of </rt> (5 chars), so the ruby view
                // gets only the reading and the base text stays in the main line.
                String rubyText = text.substring(rubyBeginIndex, rubyEndIndex + 5);

                if (rubyText == null || rubyText.length() > 0)
                    currentRubyTextView.setBackgroundColor(Color.TRANSPARENT);

                Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(rubyText, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(rubyText);
                SpannableString rubyText2 = new SpannableString(spanned);
                currentRubyTextView.setText(rubyText2, TextView.BufferType.SPANNABLE);

                if (rubyText.length() > 0){
                    // The half-transparent black box appears only when backgroundSubtitle is on.
                    if (backgroundSubtitle)
                        currentRubyTextView.setBackgroundColor(Color.argb(0x7f, 0,0,0));
                    else
                        currentRubyTextView.setBackgroundColor(Color.TRANSPARENT);
                    currentRubyTextView.setVisibility(VISIBLE);
                }else{
                    currentRubyTextView.setBackgroundColor(Color.TRANSPARENT);
                    currentRubyTextView.setVisibility(GONE);
                }

                // String.replace removes every occurrence of the segment, so identical readings
                // elsewhere in the line are removed as well.
                text = text.replace(rubyText, "");
            }
        } else {
            // GONE, not INVISIBLE, so the empty ruby view takes no space and the main line sits at
            // the group bottom.
            currentRubyTextView.setBackgroundColor(Color.TRANSPARENT);
            currentRubyTextView.setVisibility(GONE);
        }

        if (text == null || text.length() > 0)
            currentSubtitleTextView.setBackgroundColor(Color.TRANSPARENT);

        // Android N and later need the flags argument; older versions only have the one-argument
        // fromHtml.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
        SpannableString sText = new SpannableString(spanned);
        currentSubtitleTextView.setText(sText, TextView.BufferType.SPANNABLE);

        // The length checked is that of the markup string, not of the rendered text, so markup
        // alone still gets the box.
        if (text.length() > 0 && backgroundSubtitle){
            currentSubtitleTextView.setBackgroundColor(Color.argb(0x7f, 0,0,0));
        } else
            currentSubtitleTextView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setSubtitleColor(int color) {
        subtitleColor = color;

        if (subtitleTextViewA != null)
            subtitleTextViewA.setTextColor(color);
        if (subtitleTextViewB != null)
            subtitleTextViewB.setTextColor(color);
        if (rubyTextViewA != null)
            rubyTextViewA.setTextColor(color);
        if (rubyTextViewB != null)
            rubyTextViewB.setTextColor(color);
    }

    @Override
    public int getSubtitleColor() {
        return subtitleColor;
    }

    @Override
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        if (subtitleTextViewA != null)
            subtitleTextViewA.setLineSpacing(0, lineSpacing/100f);
        if (subtitleTextViewB != null)
            subtitleTextViewB.setLineSpacing(0, lineSpacing/100f);
        if (rubyTextViewA != null)
            rubyTextViewA.setLineSpacing(0, lineSpacing/100f);
        if (rubyTextViewB != null)
            rubyTextViewB.setLineSpacing(0, lineSpacing/100f);
    }

    @Override
    public int getLineSpacing() {
        return lineSpacing;
    }

    @Override
    public void setSeekable(boolean seekable){
        this.seekable = seekable;
    }

    @Override
    public void setPosition(float pos){ //pos : bottom margin of subtitle view, in pixels when greater than 1
        if (pos > 1.0f){
            pos = pos * (100.0f/getHeight()) / 100;
        }
        setSubtitlePosition(pos);
    }

    @Override
    public float getPosition() {
        return position;
    }

    /**
     * Fed from the end of onTouchEvent; it reports long presses on the subtitle and turns quick
     * horizontal flings into slides.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // You must return true here because all other methods will subsequently be ignored
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e){
            if (hitTestSubtitleArea(SubtitleTextLayout.this, e.getX(), e.getY())) {
                if (longPressListener != null)
                    longPressListener.onLongPress(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            String.format("onFling x %f    y %f", velocityX, velocityY);
            boolean result = true;

            int swipeThreshold = 100;
            if (e1.getX() - e2.getX() > swipeThreshold && Math.abs(e2.getY() - e1.getY())  < 100 && Math.abs(velocityX)  > 200) {
                // Only horizontal drag mode 1 from SettingManager allows fling slides.
                if (SettingManager.getSubtitleHorizontalDragMode(getContext()) != 1){
                    return result;
                }

                if (isTouchStarted) {
                    if (subtitleViewModifyListener != null)
                        subtitleViewModifyListener.onStart();
                    setTouchStarted(SubtitleTextLayout.this, false);
                }
                slideSubtitles(true);
            } else if (e2.getX() - e1.getX() > swipeThreshold && Math.abs(e2.getY() - e1.getY())  < 100 && Math.abs(velocityX)  > 200) {
                if (SettingManager.getSubtitleHorizontalDragMode(getContext()) != 1){
                    return result;
                }

                if (isTouchStarted) {
                    if (subtitleViewModifyListener != null)
                        subtitleViewModifyListener.onStart();
                    setTouchStarted(SubtitleTextLayout.this, false);
                }
                slideSubtitles(false);
            }

            return result;
        }
    }

    /**
     * Static entry point for the runnable posted in onSizeChanged.
     */
    public static void refreshLayout(final SubtitleTextLayout tl){
        tl.updateLayout();
    }

    /**
     * Shows only the current group, then turns the stored fractions into pixels again. The
     * position clamp measures the text at the size set before this call.
     */
    public final void updateLayout(){
        if (currentLayout == subtitleLayoutA){
            subtitleLayoutA.setVisibility(VISIBLE);
            subtitleLayoutB.setVisibility(GONE);
        }else{
            subtitleLayoutA.setVisibility(GONE);
            subtitleLayoutB.setVisibility(VISIBLE);
        }
        setSubtitlePosition(position);
        setTextSize(textSize);
    }

    /**
     * Returns the pixel bottom margin of the current group, unlike getPosition, which returns a
     * fraction.
     */
    private float getSubtitlePosition(){
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)currentLayout.getLayoutParams();
        return param.bottomMargin;
    }

    /**
     * Measures the text wrapped to the full display width with no height limit, so the height can
     * differ from the wrap at this view's width. The call also overwrites the view's measured size
     * until the next layout pass.
     */
    public static int getTextViewHeight(TextView textView){
        WindowManager wm = (WindowManager)textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        // Display.getSize exists from API 13; older versions use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Turns a fraction into a margin and keeps the text's top inside the view. For example, height
     * 1000 with pos 0.9 gives margin 900, but a 150 px tall text makes 1050 > 1000, so the margin
     * becomes 850. position keeps the requested fraction, not the clamped one.
     */
    private void setSubtitlePosition(float pos){
        if (pos > 1.0f){
            pos = 0.0f;
        }
        position = pos;
        float margin = getHeight() * position;
        // An empty main view skips the clamp, since there is no text height to fit.
        if (currentSubtitleTextView != null && currentSubtitleTextView.length() > 0 && getHeight() - (margin + getTextViewHeight(currentSubtitleTextView)) < 0){
            margin = getHeight() - getTextViewHeight(currentSubtitleTextView);
        }
        // Keeps the margin at 0 or more when the text is taller than the view.
        margin = margin < 0 ? 0 : margin;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)currentLayout.getLayoutParams();
        param.bottomMargin = (int) margin;
        currentLayout.setLayoutParams(param);

        // The hidden group gets the same margin, so a slide brings it in at the same height.
        if (currentLayout == subtitleLayoutA){
            param = (RelativeLayout.LayoutParams)subtitleLayoutB.getLayoutParams();
            param.bottomMargin = (int) margin;
            subtitleLayoutB.setLayoutParams(param);
        }else {
            param = (RelativeLayout.LayoutParams)subtitleLayoutA.getLayoutParams();
            param.bottomMargin = (int) margin;
            subtitleLayoutA.setLayoutParams(param);
        }
    }

    /**
     * Animates the current group off toward the swipe side and the other group in from the
     * opposite side, each over 500 ms with deceleration. On a 1080 px screen a left slide moves
     * the old group 0 to -1080 and the new one 1080 to 0.
     */
    public final void slideSubtitles(final boolean toLeft) {

        if (!seekable){
            return;
        }

        // Both groups must be visible for the two animations; this runs even when a slide in
        // progress makes canSlide false.
        subtitleLayoutA.setVisibility(VISIBLE);
        subtitleLayoutB.setVisibility(VISIBLE);

        if (!canSlide){
            return;
        }

        canSlide = false;

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        TranslateAnimation animation;
        if (toLeft) {
            animation = new TranslateAnimation(0, -width, 0, 0);
        } else{
            animation = new TranslateAnimation(0, width, 0, 0);
        }
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        animation.setFillBefore(true);
        // Fill-after keeps the outgoing group drawn at its off-screen end until the incoming
        // listener hides it.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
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

        currentLayout.startAnimation(animation);

        width = metrics.widthPixels;
        if (toLeft) {
            animation = new TranslateAnimation(width, 0, 0, 0);
        } else{
            animation = new TranslateAnimation(-width, 0, 0, 0);
        }
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(500);
        animation.setFillBefore(true);
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            // Called when the incoming animation starts; currentLayout has already been swapped by
            // then, so text the listener writes lands in the incoming group.
            @Override
            public void onAnimationStart(Animation animation) {
                if (seekToSubtitlePosListener != null) {
                    if (toLeft) {
                        seekToSubtitlePosListener.onWillSeekToNextSubtitlePos();
                    } else {
                        seekToSubtitlePosListener.onWillSeekToPreviousSubtitlePos();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // By now currentLayout is the incoming group, so the other group is the outgoing
                // one; its main text is cleared and it becomes invisible.
                if (currentLayout == subtitleLayoutA) {
                    subtitleTextViewB.setText("");
                    subtitleLayoutA.setVisibility(VISIBLE);
                    subtitleLayoutB.setVisibility(INVISIBLE);
                } else {
                    subtitleTextViewA.setText("");
                    subtitleLayoutA.setVisibility(INVISIBLE);
                    subtitleLayoutB.setVisibility(VISIBLE);
                }
                // Slides are allowed again only after the incoming animation finishes.
                setCanSlide(SubtitleTextLayout.this, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        // The swap happens right after the animations start, before they draw, so the seek
        // callback and any setText use the new group.
        if (currentLayout == subtitleLayoutA){
            subtitleLayoutB.startAnimation(animation);
            currentLayout = subtitleLayoutB;
            currentSubtitleTextView = subtitleTextViewB;
            currentRubyTextView = rubyTextViewB;
        }else{
            subtitleLayoutA.startAnimation(animation);
            currentLayout = subtitleLayoutA;
            currentSubtitleTextView = subtitleTextViewA;
            currentRubyTextView = rubyTextViewA;
        }
        // Clears the incoming group's old text so it does not show while sliding in, before the
        // seek result arrives.
        currentSubtitleTextView.setText("");
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (oldh != h || oldw != w){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout(SubtitleTextLayout.this);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()){
            return false;
        }

        if (currentSubtitleTextView.getText().length() == 0)
            return false;

        if (MediaPlayerConfig.getSubtitleScalable(getContext()) == 0
                && MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) == 0
                && MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 0){
            return false;
        }

        // Moves of less than 10 px from the down point are not yet treated as a drag or slide.
        final int delta = 10;

        int action = event.getAction();
        // Masking drops the pointer index bits, so a second finger's down and up match the cases
        // below.
        int auction = action & MotionEvent.ACTION_MASK;
        switch (auction){
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                isTouchingSubtitle = false;
                isTouchStarted = true;
                isScaling = false;
                initialPinchDistance = 0;
                isModifying = false;
                // A one-finger down counts only inside the current group's area; otherwise
                // isTouchingSubtitle stays false and the method returns false.
                if (event.getPointerCount() == 1) {
                    if (isPointInSubtitleArea(event.getX(), event.getY())){
                        isTouchingSubtitle = true;
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)currentLayout.getLayoutParams();
                        int currentY = getHeight() - param.bottomMargin;

                        float currentPos = event.getY() - param.bottomMargin;

                        lastTouchPoint = touchDownPoint = new PointF(event.getX(), event.getY());
                    }
                } else if (event.getPointerCount() == 2) {
                    if (isPointInSubtitleArea(event.getX(0), event.getY(0))
                            && isPointInSubtitleArea(event.getX(1), event.getY(1))) {
                        if (MediaPlayerConfig.getSubtitleScalable(getContext()) == 1) {
                            isScaling = true;
                            if (subtitleViewModifyListener != null)
                                subtitleViewModifyListener.onStart();
                            isModifying = true;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // The larger axis decides the direction. Down at (100,500) and a move to
                    // (104,485) gives dx 4 < dy 15, at least 10, so vertical dragging latches.
                    // Equal axes or a dominant axis under 10 px return early, and that event never
                    // reaches the gesture detector.
                    if (isTouchStarted && isTouchingSubtitle) {
                        // Decide between vertical drag and horizontal slide once the finger moved far enough
                        if (Math.abs(touchDownPoint.x - event.getX()) < Math.abs(touchDownPoint.y - event.getY())){
                            if (Math.abs(touchDownPoint.y - event.getY()) < delta){
                                return true;
                            }
                            isVerticalDragging = true;
                        } else if (Math.abs(touchDownPoint.x - event.getX()) > Math.abs(touchDownPoint.y - event.getY())) {
                            if (Math.abs(touchDownPoint.x - event.getX()) < delta) {
                                return true;
                            }
                        } else{
                            return true;
                        }
                    }

                    if (isTouchingSubtitle && !isScaling) {
                        if (!isVerticalDragging) {
                            // Over 10 px to the left slides to the next subtitle. Clearing
                            // isTouchingSubtitle allows one slide per gesture and stops the click
                            // at the up.
                            if (touchDownPoint.x - event.getX() > delta) { // Right to left
                                if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) != 1)
                                    break;

                                if (isTouchStarted) {
                                    if (subtitleViewModifyListener != null)
                                        subtitleViewModifyListener.onStart();
                                    isModifying = true;
                                    isTouchStarted = false;
                                }
                                slideSubtitles(true);

                                isTouchingSubtitle = false;
                            } else if (touchDownPoint.x - event.getX() < -delta) { // Left to right
                                if (MediaPlayerConfig.getSubtitleHorizontalDragMode(getContext()) != 1)
                                    break;

                                if (isTouchStarted) {
                                    if (subtitleViewModifyListener != null)
                                        subtitleViewModifyListener.onStart();
                                    isModifying = true;
                                    isTouchStarted = false;
                                }
                                slideSubtitles(false);

                                isTouchingSubtitle = false;

                            }
                        } else if (MediaPlayerConfig.getSubtitleVerticalDragMode(getContext()) == 1) {

                            if (isTouchStarted) {
                                if (subtitleViewModifyListener != null)
                                    subtitleViewModifyListener.onStart();

                                isModifying = true;
                                isTouchStarted = false;
                            }
                            // Y grows downward, so subtracting the delta raises the margin when
                            // the finger moves up. From margin 200, a move from y 600 to 570 gives
                            // 230, or 0.23 of a 1000 px height.
                            float posDiff = (event.getY() - lastTouchPoint.y);
                            float newPos = getSubtitlePosition() - posDiff;
                            // Clamped to 0..height minus text height, the same limits
                            // setSubtitlePosition enforces.
                            if (newPos > getHeight() - getTextViewHeight(currentSubtitleTextView))
                                newPos = getHeight() - getTextViewHeight(currentSubtitleTextView);
                            if (newPos < 0.0f)
                                newPos = 0.0f;

                            float percent = newPos * (100.0f / getHeight()) / 100;
                            setSubtitlePosition(percent);

                            if (positionChangedListener != null){
                                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) currentLayout.getLayoutParams();
                                // The listener gets the stored fraction, not pixels.
                                positionChangedListener.onPostionChanged(position);
                            }
                            lastTouchPoint = new PointF(event.getX(), event.getY());
                        }
                    }
                } else if (event.getPointerCount() == 2){
                    // The size scales with the finger distance against the first distance. From
                    // 0.035 with fingers 200 px apart, 300 px gives 0.0525. The result is clamped
                    // to 0.02..1.0.
                    if (isScaling){
                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);
                        double newDistance = Math.sqrt( Math.pow( Math.abs((double) x2 - x1), 2) + Math.pow( Math.abs((double) y2 - y1), 2));
                        if (initialPinchDistance == 0){
                            initialPinchDistance = newDistance;
                            textSizeBeforePinch = textSize;
                        }
                        double ratio = newDistance / initialPinchDistance;
                        double newTextSize = textSizeBeforePinch * ratio;

                        if (newTextSize > 1.0)
                            newTextSize = 1.0;
                        else if (newTextSize < 0.02)
                            newTextSize = 0.02;

                        setTextSize(newTextSize);
                        // updateLayout re-clamps the position around the text at its new size.
                        updateLayout();

                        if (sizeChangedListener != null)
                            sizeChangedListener.onSizeChanged(newTextSize);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting one of two fingers also ends the gesture, so a pinch stops and all flags are
            // reset.
            case MotionEvent.ACTION_UP:
                // A click is reported only for a touch that began on the subtitle and was neither
                // a pinch, a vertical drag nor a slide, and was not cancelled.
                if (auction != MotionEvent.ACTION_CANCEL && !isScaling && !isVerticalDragging && isTouchingSubtitle) {
                    if (clickListener != null)
                        clickListener.onClick();
                }
                // onEnd is sent only if this gesture sent onStart from this method.
                if (isModifying){
                    if (subtitleViewModifyListener != null)
                        subtitleViewModifyListener.onEnd();
                }
                isModifying =false;
                isTouchingSubtitle = false;
                isScaling = false;
                isVerticalDragging = false;
                break;
        }

        // The detector sees the event after the flags above are updated, so fling and long press
        // work from the same state.
        gestureDetector.onTouchEvent(event);

        // Claims the event only while a subtitle touch or pinch is active, so other touches fall
        // through to views behind.
        return  isTouchingSubtitle || isScaling;
    }

    /**
     * Area spans the full width and runs from the group's top to its bottom edge, measured from
     * the view's bottom. With height 1000, margin 100 and a 120 px group, y 780 to 899 hits, since
     * Rect.contains excludes the bottom edge.
     */
    public final boolean isPointInSubtitleArea(float x, float y){
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)currentLayout.getLayoutParams();
        int currentY = getHeight() - param.bottomMargin;
        return new Rect(0, currentY - currentLayout.getHeight(), getWidth(), currentY).contains((int)x, (int)y);
    }

    /**
     * Static wrappers called from the gesture listener and animation callbacks; setTouchStarted
     * and setCanSlide return the value they set.
     */
    public static boolean hitTestSubtitleArea(SubtitleTextLayout tl, float x, float y){
        return tl.isPointInSubtitleArea(x, y);
    }

    public static boolean setTouchStarted(SubtitleTextLayout tl, boolean v){
        tl.isTouchStarted = v;
        return v;
    }

    public static boolean setCanSlide(SubtitleTextLayout tl, boolean v){
        tl.canSlide = v;
        return v;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){

        if (!isEnabled()){
            return true;
        }

        //Return false to pass event to children
        return getVisibility() != VISIBLE;
    }

    @Override
    public boolean isDrillMode(){
        return drillMode;
    }

    @Override
    public void setDrillMode(boolean drillMode){
        this.drillMode = drillMode;
        subtitleTextViewA.setDrillMode(drillMode);
        subtitleTextViewB.setDrillMode(drillMode);
        rubyTextViewA.setDrillMode(drillMode);
        rubyTextViewB.setDrillMode(drillMode);
    }

    @Override
    public boolean isBackgroundSubtitle(){
        return backgroundSubtitle;
    }

    @Override
    public void setBackgroundSubtitle(boolean backgroundSubtitle){
        this.backgroundSubtitle = backgroundSubtitle;
    }

    @Override
    public boolean isBlurEffectSubtitle(){
        return blurEffect;
    }

    @Override
    public void setBlurEffectSubtitle(boolean blurEffect){
        this.blurEffect = blurEffect;
        if (subtitleTextViewA != null)
            subtitleTextViewA.glowEnabled = blurEffect;
        if (subtitleTextViewB != null)
            subtitleTextViewB.glowEnabled = blurEffect;
        if (rubyTextViewA != null)
            rubyTextViewA.glowEnabled = blurEffect;
        if (rubyTextViewB != null)
            rubyTextViewB.glowEnabled = blurEffect;
    }

    @Override
    public boolean isGuideLineEffectSubtitle(){
        return guideLineEffect;
    }

    @Override
    public void setGuideLineEffectSubtitle(boolean strokeEnabled){
        this.guideLineEffect = strokeEnabled;
        if (subtitleTextViewA != null)
            subtitleTextViewA.strokeEnabled = strokeEnabled;
        if (subtitleTextViewB != null)
            subtitleTextViewB.strokeEnabled = strokeEnabled;
        if (rubyTextViewA != null)
            rubyTextViewA.strokeEnabled = strokeEnabled;
        if (rubyTextViewB != null)
            rubyTextViewB.strokeEnabled = strokeEnabled;
    }

    @Override
    public boolean isShadowEffectSubtitle(){
        return shadowEffect;
    }

    @Override
    public void setShadowEffectSubtitle(boolean shadowEffect){
        this.shadowEffect = shadowEffect;
        if (subtitleTextViewA != null)
            subtitleTextViewA.shadowEnabled = shadowEffect;
        if (subtitleTextViewB != null)
            subtitleTextViewB.shadowEnabled = shadowEffect;
        if (rubyTextViewA != null)
            rubyTextViewA.shadowEnabled = shadowEffect;
        if (rubyTextViewB != null)
            rubyTextViewB.shadowEnabled = shadowEffect;
    }

    @Override
    public void refresh(){

    }

    @Override
    public void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener){
        longPressListener = listener;
    }

    @Override
    public void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener){
        sizeChangedListener = listener;
    }
    @Override
    public void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener){
        positionChangedListener = listener;
    }
    @Override
    public void setOnSubtitleClickListener(OnSubtitleClickListener listener){
        clickListener = listener;
    }
    @Override
    public void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener listener){
        seekToSubtitlePosListener = listener;
    }
    @Override
    public void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener listener){
        subtitleViewModifyListener = listener;
    }

}
