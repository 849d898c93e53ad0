/*
 * Fills whatever bounds it is given with a single fill paint; setAlpha and setColorFilter change
 * that paint and ask for a redraw, and getOpacity is worked out from the same paint.
 */
package com.ixnetor.wordfeud.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Background of the welcome screens: one solid colour, the board's background colour.
 */
public class WelcomeDrawable extends Drawable {
	private static final int BACKGROUND_COLOR = Color.rgb(27, 27, 27);

	private Paint mPaint;

	public WelcomeDrawable() {
		mPaint = new Paint();
		mPaint.setColor(BACKGROUND_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(getBounds(), mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getOpacity() {
		// Color.rgb gives full alpha, so this starts as OPAQUE; setAlpha(128) or any non-null
		// filter turns it TRANSLUCENT.
		return mPaint.getAlpha() == 255 && mPaint.getColorFilter() == null ? PixelFormat.OPAQUE
				: PixelFormat.TRANSLUCENT;
	}
}
