/*
 * Draws a translucent text watermark over the view and makes it blink. Two Runnables posted on a
 * Handler take turns: one picks a new position and shows the text for visibleSeconds, the other
 * hides it for hiddenSeconds. layoutText places the measured text at a margin-inset corner or the
 * center of an area, and layoutInCell first picks one cell of a 3x2 grid. Text size scales with
 * view height over video height, so setVideoSize must supply a nonzero height before anything is
 * measured or drawn. The cycle starts only after setText, on attach or on a size change, and each
 * restart first removes both pending tasks.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class WaterMarkView extends View {

	public Paint paint;

	public String text;
	public RectF location;
	public int anchor;

	public int hiddenSeconds;
	public int visibleSeconds;
	public int fontScale;

	public int videoHeight;

	/**
	 * Bound to the looper of the thread that constructs the view; showTask and hideTask run there.
	 */
	public Handler handler;

	public Random random;

	/**
	 * Cleared only by setText; while true, attach and resize do not start the show/hide cycle and
	 * onDraw draws nothing.
	 */
	public boolean textNotSet = true;
	public boolean visible = false;

	public final void initDefaults() {
		handler = new Handler();
		random = new Random();

		paint = new Paint();
		// Default color is white at alpha 127 of 255; the text size set below is overwritten
		// before each measure and draw.
		paint.setColor(Color.argb(127, 255, 255, 255));
		paint.setTextSize(
				getContext().getResources().getDisplayMetrics().scaledDensity
						* 20);
		text = "";

		// 26: a random grid cell each time the mark is shown
		anchor = 26;
		videoHeight = 0;
	}

	public WaterMarkView(Context context) {
		super(context);
		initDefaults();
	}

	public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	public WaterMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	/**
	 * Stops the cycle so neither task reschedules the other after collection begins.
	 */
	@Override
	public void finalize() {

		setVisible(false);
		invalidate();

		handler.removeCallbacks(showTask);
		handler.removeCallbacks(hideTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Removing both tasks before posting showTask keeps two show/hide chains from running side
		// by side.
		if (!textNotSet) {
			handler.removeCallbacks(showTask);
			handler.removeCallbacks(hideTask);
			handler.post(showTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		setVisible(false);

		handler.removeCallbacks(showTask);
		handler.removeCallbacks(hideTask);

		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		if (location == null) {
			return;
		}

		if (!textNotSet == true && visible == true) {
			if (text != null && text.length() > 0 && location != null) {
				canvas.save();

				final String text = this.text;
				final RectF location = this.location;
				final int viewHeight = getHeight();
				final int videoHeight = this.videoHeight;
				// Scales the configured size by view height over video height, e.g. fontScale 20,
				// a 1080 px view and 720 video rows give 30 px.
				final float fontScale = this.fontScale
						* ((float) viewHeight / (float) videoHeight);

				paint.setTextSize(fontScale);

				// location.top is used as the text baseline, not the top edge; layoutText adds the
				// text height for the top anchors to allow for this.
				canvas.drawText(text, location.left, location.top, paint);

				canvas.restore();
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The stored location belongs to the old bounds, so the mark is hidden and a fresh
		// showTask recomputes it for the new size.
		if (w != oldw || h != oldh) {
			if (!textNotSet) {
				setVisible(false);
				invalidate();

				handler.removeCallbacks(showTask);
				handler.removeCallbacks(hideTask);
				handler.post(showTask);
			}
		}
	}

	/**
	 * Stores layout and timing settings and rebuilds the paint; it does not clear textNotSet, so
	 * setText is still needed to start the cycle.
	 */
	public void setProperty(int anchor, String text, String color, double alpha,
			int fontScale, int hiddenSeconds, int visibleSeconds) {
		this.text = text != null ? text : "Example Watermark";
		this.anchor = anchor;
		this.hiddenSeconds = hiddenSeconds;
		this.visibleSeconds = visibleSeconds;
		this.fontScale = fontScale;

		// Color.parseColor throws IllegalArgumentException for an unknown color string; only its
		// RGB is kept, and alpha in 0..1 becomes the new alpha, e.g. 0.5 gives (int) 127.5 = 127.
		int color2 = Color.parseColor(color);
		int red = Color.red(color2);
		int green = Color.green(color2);
		int blue = Color.blue(color2);

		paint = new Paint();
		paint.setColor(Color.argb((int) (alpha * 255), red, green, blue));
	}

	public void setText(String text) {
		this.text = text != null ? text : "Example Watermark";

		textNotSet = false;
	}

	public void setVideoSize(int videoHeight, int videoWidth) {
		// This height is the divisor in the font scaling; while it is 0, measureText returns null
		// and nothing is placed.
		this.videoHeight = videoHeight;
	}

	private boolean setVisible(boolean visible) {
		return this.visible = visible;
	}

	public class TextSize {
		public int width;
		public int height;

		public TextSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Returns the text's pixel bounds at the scaled size, or null when the video height is 0 or
	 * the text is empty, which makes both layout methods return null. It also sets the shared
	 * paint's text size.
	 */
	public final TextSize measureText(String text) {
		final Rect rect = new Rect();

		if (videoHeight != 0 && text.length() != 0) {
			final float fontScale = this.fontScale
					* ((float) getHeight() / (float) videoHeight);

			paint.setTextSize(fontScale);
			paint.getTextBounds(text, 0, text.length(), rect);

			return new TextSize(rect.width(), rect.height());
		}

		return null;
	}

	public Runnable showTask = new Runnable() {

		@Override
		public void run() {

			// With a zero width or height the previous location is kept and only visibility
			// changes.
			setVisible(true);

			final String text = WaterMarkView.this.text;
			final int width = getWidth();
			final int height = getHeight();

			if (width > 0 && height > 0) {
				final RectF original = new RectF(0, 0, getWidth(), getHeight());

				// 0..4 are placed in the whole view, anything else in a grid cell
				if (anchor < 0 || anchor > 4) {

					int anchor2;
					// 26 draws a cell from 20..25 at random; other values pass through, and
					// layoutInCell hands values outside 20..25 back to layoutText on the whole
					// view, so anchor 5 still centers.
					if (anchor == 26) {
						anchor2 = random.nextInt(6) + 20;
					} else {
						anchor2 = anchor;
					}

					location = layoutInCell(anchor2, text, original);
				} else {
					int anchor2;
					if (anchor == 0) {
						// 0 draws an anchor from 1..5, that is, a corner or the center.
						anchor2 = random.nextInt(5) + 1;
					} else {
						anchor2 = anchor;
					}

					location = layoutText(anchor2, text, original);
				}

			}

			invalidate();

			// Delay in milliseconds, e.g. visibleSeconds 3 gives 3000.
			handler.postDelayed(hideTask, visibleSeconds * 1000);
		}
	};

	/**
	 * Example: a 1200x800 area gives 400x400 cells, so cell 24 spans (400,400)-(800,800) and the
	 * text then gets a random anchor 1..5 inside it.
	 */
	public RectF layoutInCell(int cell, String text, final RectF area) {

		final TextSize size = measureText(text);

		if (size == null) {
			return null;
		}

		// 3x2 grid: cells 20..22 are the top row, 23..25 the bottom row
		RectF cellLocation;
		final float w = area.width() / 3.0f;
		final float h = area.height() / 2.0f;

		if (cell == 20) {
			cellLocation = new RectF(w * 0, h * 0,
					w * 0 + w, h * 0 + h);
		} else if (cell == 21) {
			cellLocation = new RectF(w * 1, h * 0,
					w * 1 + w, h * 0 + h);
		} else if (cell == 22) {
			cellLocation = new RectF(w * 2, h * 0,
					w * 2 + w, h * 0 + h);
		} else if (cell == 23) {
			cellLocation = new RectF(w * 0, h * 1,
					w * 0 + w, h * 1 + h);
		} else if (cell == 24) {
			cellLocation = new RectF(w * 1, h * 1,
					w * 1 + w, h * 1 + h);
		} else if (cell == 25) {
			cellLocation = new RectF(w * 2, h * 1,
					w * 2 + w, h * 1 + h);
		} else {
			return layoutText(cell, text, area);
		}

		return layoutText(random.nextInt(5) + 1, text, cellLocation);
	}

	/**
	 * Builds a rectangle whose left and top are the drawing origin for the text in area, inset by
	 * a 10 dp margin. An unmatched anchor leaves both offsets 0, which is the area's top-left
	 * corner.
	 */
	public final RectF layoutText(int anchor, String text, final RectF area) {

		final Resources resources = getContext().getResources();
		final float margin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());

		final TextSize size = measureText(text);

		if (size == null) {
			return null;
		}

		float verticalOffset = 0;
		float horizontalOffset = 0;

		// 1: left top, 2: right top, 3: left bottom, 4: right bottom, 5: center
		if (anchor == 1) {
			horizontalOffset = margin;
			// Example: with a 20 px margin (10 dp at density 2) and 200x30 text in a 1080-wide
			// area, anchor 2 gives x = 1080-20-200 = 860 and y = 20+30 = 50.
			verticalOffset = margin + size.height;
		} else if (anchor == 2) {

			horizontalOffset = area.width() - margin - size.width;
			verticalOffset = margin + size.height;
		} else if (anchor == 4) {
			horizontalOffset = area.width() - margin - size.width;
			verticalOffset = area.height() - margin;
		} else if (anchor == 3) {
			horizontalOffset = margin;
			verticalOffset = area.height() - margin;
		} else if (anchor == 5) {
			horizontalOffset = (area.width() - size.width) / 2.0f;
			verticalOffset = (area.height() - size.height) / 2.0f;
		}

		final RectF location = new RectF(area.left + horizontalOffset, area.top
				+ verticalOffset, area.left + horizontalOffset + size.width,
				area.top + verticalOffset + size.height);

		return location;
	}

	/**
	 * Hides the mark and schedules the next showTask, which chooses a fresh position.
	 */
	public Runnable hideTask = new Runnable() {

		@Override
		public void run() {

			setVisible(false);
			invalidate();

			handler.postDelayed(showTask, hiddenSeconds * 1000);
		}
	};
}
