/*
 * Draws text or a bitmap at one of nine preset screen spots or, for higher preset values, at
 * random spots that blink. setText or setImage sets the content, padding and preset and marks it
 * showing; setScreenSize supplies the size used for placement. Each draw measures the content,
 * finds the free room, and scales the percentage position in randomX and randomY into it. In blink
 * mode, a handler on the calling thread's looper toggles visibility every five seconds and picks a
 * new spot each time the content reappears. This continues until stopAnimation drops the handler.
 */
package app.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.selriza.Logger;

import java.util.Random;

public class FloatingView extends View {
    private Context context;
    private Bitmap bitmap;
    private String text;
    private Paint strokePaint;
    private Paint textPaint;
	private Handler handler;

    private float posX = 0;
    private float posY = 0;

	private boolean showing = false;
	private boolean hasStroke = false;

    private float randomX = 0;
    private float randomY = 0;
    private float strokeOffsetX = 1;
    private float strokeOffsetY = 1;
    private float textWidth = 0;
    private float textHeight = 0;
    private float offsetX = 0;
    private float offsetY = 0;
    private float paddingX = 0;
    private float paddingY = 0;
    private float boundsWidth = 0;
    private float boundsHeight = 0;

    private boolean running = false;

    private float screenWidth = 0;
	private float screenHeight = 0;

    /**
     * Percentages of the free room in x and y, forming a 3 by 3 grid from top-left to
     * bottom-right; presets 0 to 8 index it.
     */
    private int[][] presetPositions = new int[][]{
        { 0, 0 },
        { 50, 0 },
        { 100, 0 },
        { 0, 50 },
        { 50, 50 },
        { 100, 50 },
        { 0, 100 },
        { 50, 100 },
        { 100, 100 }
    };

    /**
     * Text sizes in dp, chosen by the fontSize argument.
     */
    final int sizeSmall = 10;
    final int sizeMedium = 20;
    final int sizeLarge = 30;

    /**
     * Screen size minus display size, filled in by setScreenSize; layoutBounds treats negative
     * values as zero.
     */
    private int marginX = 0;
    private int marginY = 0;

	private boolean stopped = false;

	private boolean started = false;

    private float lastX = 0;
	private float lastY = 0;

    public FloatingView(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
        setWillNotDraw(false);
    }

    private Display getDisplay(Context paramContext) {
        return ((WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * With width 1080, text 200 wide, padding 16 and margin 0, the bounds are 32 and the free room
     * is 848; randomX 50 gives 424, plus half the bounds gives 440. Text height is added in y
     * because drawText places the baseline at posY.
     */
    private void layout(Canvas paramCanvas) {
		measureText();
		layoutBounds(paramCanvas);

        posX = (offsetX * randomX) / 100;
		posY = (offsetY * randomY) / 100 + (text != null ? textHeight : 0);

        posX += boundsWidth / 2;
		posY += boundsHeight / 2;
    }

	private void startBlinking() {
        showing = false;
        running = true;

        randomizePosition();

		// Only one handler loop runs; later calls while it exists only pick a new spot.
		if (handler == null) {
        	stopped = false;

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
			
					// Reappearing content gets a new random spot, and randomizePosition already
					// invalidates; when hiding, the view is simply redrawn.
					showing = !showing;

					if (showing) {
                        randomizePosition();
                    } else {
                        invalidate();
                    }

					// Comparing with the field ends a loop whose handler stopAnimation dropped or
					// a later call replaced, so an old loop cannot keep posting.
					if (!running || stopped || handler != this) {
                        return;
                    }

					sendEmptyMessageDelayed(0, 5000);
				}
			};

			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	private void layoutBounds(Canvas paramCanvas) {
        boundsWidth = (paddingX * 2) + (marginX < 0 ? 0 : marginX);
        boundsHeight = (paddingY * 2) + (marginY < 0 ? 0 : marginY);
		offsetX = screenWidth - textWidth - boundsWidth;
		offsetY = screenHeight - textHeight - boundsHeight;
    }

	/**
	 * When both are set, the bitmap's size overrides the text size.
	 */
	private void measureText() {
		if (text != null) {
            textWidth = textPaint.measureText(text);
            textHeight = textPaint.getTextSize();
        }

		if (bitmap != null) {
            textWidth = bitmap.getWidth();
            textHeight = bitmap.getHeight();
        }
	}

    private void setStrokeColor(String paramString) {
        if (strokePaint == null) strokePaint = new Paint();

        strokePaint.setColor(Color.parseColor(paramString));

        hasStroke = true;
    }

	/**
	 * Restarts blinking only if it was started before and its loop has since been stopped.
	 */
	public void resumeAnimation() {
		if (!running) return;
        if (handler == null) {
			stopped = false;
			startBlinking();
		}
	}

    @Override
    public void draw(Canvas paramCanvas) {
        super.draw(paramCanvas);

		// In blink mode, draw paints nothing during the hidden half of the cycle.
		if (!showing) return;

		layout(paramCanvas);

        // With both set, the text is drawn at the same spot over the bitmap.
        if (bitmap != null && text != null) {
            paramCanvas.drawBitmap(bitmap, posX, posY, textPaint);
            paramCanvas.drawText(text, posX, posY, textPaint);
        } else if (bitmap != null) {
            paramCanvas.drawBitmap(bitmap, posX, posY, textPaint);
        } else {
            // The stroke copy is drawn first, shifted by the stroke offsets, so the fill text sits
            // on top and the stroke shows as an offset outline.
            if (hasStroke && strokePaint != null) {
                strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setTextSize(textPaint.getTextSize());
                paramCanvas.drawText(text, (posX + strokeOffsetX), (posY + strokeOffsetY), strokePaint);
            }
			paramCanvas.drawText(text, posX, posY, textPaint);
        }
    }

	/**
	 * Does not reset showing, so the content stays as it was at the last toggle.
	 */
	public void stopAnimation() {
		if (handler == null) return;

		stopped = true;
		handler = null;
    }

    public int getDisplayHeight() {
        return getDisplay(this.context).getHeight();
    }

    public int getDisplayWidth() {
        return getDisplay(this.context).getWidth();
    }

    public void randomizePosition() {
        Random random = new Random();

        // nextInt(101) yields 0 to 100 inclusive, matching the percentage scale of
        // presetPositions.
        randomX = random.nextInt(100 + 1);
        randomY = random.nextInt(100 + 1);

        String str = "[ randomPosX : " + randomX + " randomPosY : " + randomY + " ]";

        Logger.info(str);

        invalidate();
    }

    public void setScreenSize(int width, int height) {
        Logger.debug("SCREEN_SIZE : " + width + " SCREEN_HEIGHT : " + height);

        screenWidth = width;
		screenHeight = height;

        int displayWidth = getDisplayWidth();
        int displayHeight = getDisplayHeight();

        // A screen of 1080 by 1920 and a display of 1080 by 1794 give margins of 0 and 126, which
        // layoutBounds adds to the reserved room.
        marginX = (int)(screenWidth - displayWidth);
        marginY = (int)(screenHeight - displayHeight);

        invalidate();
    }

    public void setImage(Bitmap bitmap, int preset, int marginX, int marginY) {
		// A new paint is made on each call; here it is used only to draw the bitmap.
		textPaint = new Paint();

		this.bitmap = bitmap;
		this.paddingX = marginX;
		this.paddingY = marginY;

        // The preset must not be negative; 9 or more starts random blinking instead.
        if (preset < 9) {
            randomX = presetPositions[preset][0];
            randomY = presetPositions[preset][1];
        } else {
			startBlinking();
		}

		showing = true;
        setWillNotDraw(false);
    }

    public void setText(String text, int preset, String fontColor, int fontSize, int marginX, int marginY, String strokeColor) {
		if (textPaint == null) textPaint = new Paint();

		this.text = text;
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.parseColor(fontColor));

        // fontSize 1 selects medium, 2 selects large, and any other value selects small.
        int size = sizeSmall;
        switch (fontSize) {
            case 1:
                size = sizeMedium;
                break;
            case 2:
                size = sizeLarge;
                break;
        }

		// Converts dp to pixels; at a density of 2.0, 20 dp becomes 40 px.
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());

		textPaint.setTextSize(size);

		this.paddingX = marginX;
		this.paddingY = marginY;

        // Called on every setText, so text always gets the stroke. Color.parseColor throws
        // IllegalArgumentException for a color string it cannot parse.
        setStrokeColor(strokeColor);

        if (preset < 9) {
            randomX = presetPositions[preset][0];
            randomY = presetPositions[preset][1];
        } else {
			startBlinking();
		}

		showing = true;
        setWillNotDraw(false);
    }
}
