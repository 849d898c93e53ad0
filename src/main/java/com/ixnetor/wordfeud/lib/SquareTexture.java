/*
 * Draws the board-square bitmaps: each instance holds one SquareType and, when generate is called,
 * takes that type's gradient colours and label from resources and renders a rounded,
 * gradient-filled square, with the center type adding a star image on top. The static createSquare
 * overloads do the drawing, and createCenterSquare paints over the plain square they return.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public class SquareTexture extends GeneratedTexture {

	/**
	 * Width and height in pixels of every square bitmap, before any power-of-two sizing.
	 */
	public static final int SQUARE_SIZE = 60;
	
	private static final float CORNER_RADIUS = 6f;
	private static final float MARGIN = 2f;

	public enum SquareType {
		SQUARE_NORMAL,
		SQUARE_CENTER,
		SQUARE_DOUBLE_LETTER,
		SQUARE_TRIPLE_LETTER,
		SQUARE_DOUBLE_WORD,
		SQUARE_TRIPLE_WORD
	}

	@SuppressWarnings("unused")
	private Board mBoard;
	private SquareType mType;

	public SquareTexture(SquareType type) {
		super(0, 0, SQUARE_SIZE, SQUARE_SIZE);
		mType = type;
	}
	
	/*
	 * Takes two colors and draws a rounded square gradient
	 * from one to the other.
	 */
	static Bitmap createSquare(int startColor, int endColor, BitmapFactory.Options options, boolean forceNextPow2) {
		return createSquare(startColor, endColor, null, options, forceNextPow2);
	}
	
	/**
	 * The two colors are the gradient's ends. A null letter gives a plain square.
	 */
	static Bitmap createSquare(int startColor, int endColor, String letter, BitmapFactory.Options options, boolean forceNextPow2) {		

		// Create bitmap
		Bitmap b;
		// With forceNextPow2 the bitmap comes from createBitmapPow2 instead of being exactly
		// SQUARE_SIZE by SQUARE_SIZE; all drawing below still uses the 60-pixel coordinates.
		if (forceNextPow2) b = createBitmapPow2(SQUARE_SIZE, SQUARE_SIZE, options.inPreferredConfig);
		else b = Bitmap.createBitmap(SQUARE_SIZE, SQUARE_SIZE, options.inPreferredConfig);
		Canvas canvas = new Canvas(b);
		// The dark fill stays visible in the 2-pixel margin and behind the rounded corners,
		// outside the rectangle drawn next.
		b.eraseColor(Color.rgb(23, 26, 30));
		
		// Setup painter
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		// The vertical gradient runs from y = 2 to y = 60 - 4 = 56, while the rectangle reaches y
		// = 58, so CLAMP paints its last 2 pixels in the plain end colour.
		Shader shader = new LinearGradient(0, MARGIN, 0, SQUARE_SIZE - 2 * MARGIN, startColor, endColor, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		
		// Draw background
		RectF outerRect = new RectF(MARGIN, MARGIN, SQUARE_SIZE - MARGIN, SQUARE_SIZE - MARGIN);		
		canvas.drawRoundRect(outerRect, CORNER_RADIUS, CORNER_RADIUS, paint);
		
		// Draw letter, if any
		if (letter != null) {
			// Dropping the shader makes the label one solid light grey instead of the gradient.
			paint.setShader(null);
			paint.setARGB(255, 240, 240, 240);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(29f);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Centre alignment puts the label around x = 30, with its baseline at 0.68 * 60 =
			// 40.8.
			canvas.drawText(letter, 0.5f * SQUARE_SIZE, 0.68f * SQUARE_SIZE, paint);
		}
		
		return b;
	}
	
	static Bitmap createCenterSquare(Context context, BitmapFactory.Options options, boolean forceNextPow2) {

		// Create new square
		Resources r = context.getResources();
		Bitmap b = createSquare(r.getColor(R.color.square_center_start), r.getColor(R.color.square_center_end), options, forceNextPow2);
		Canvas c = new Canvas(b);
		
		// Overlay star
    	InputStream is = context.getResources().openRawResource(R.drawable.star);
    	Bitmap star;
		try {
			// Decoded with the same options as the square, so both bitmaps share the preferred
			// config.
			star = BitmapFactory.decodeStream(is, null, options);
		} finally {
			// The stream is closed even when decoding throws; an error while closing is ignored.
			try {
				is.close();
			} catch(IOException e) { }
		}
		// Drawn unscaled with its top-left corner at the square's origin.
		c.drawBitmap(star, 0, 0, null);
		
		return b;
	}
	
	@Override
	public Bitmap generate(Context context, BitmapFactory.Options options) {
		
		Resources r = context.getResources();
		Bitmap b = null;
		
		// Each case asks for power-of-two sizing; the four labelled types take their label from
		// string resources.
		switch (mType) {
    	case SQUARE_NORMAL:
    		b = createSquare(r.getColor(R.color.square_normal_start), r.getColor(R.color.square_normal_end), options, true);
    		break;
    	case SQUARE_CENTER:
    		b = createCenterSquare(context, options, true);
    		break;
    	case SQUARE_DOUBLE_LETTER:
    		b = createSquare(r.getColor(R.color.square_dl_start), r.getColor(R.color.square_dl_end), context.getString(R.string.dl), options, true);
    		break;
    	case SQUARE_TRIPLE_LETTER:
    		b = createSquare(r.getColor(R.color.square_tl_start), r.getColor(R.color.square_tl_end), context.getString(R.string.tl), options, true);
    		break;
    	case SQUARE_DOUBLE_WORD:
    		b = createSquare(r.getColor(R.color.square_dw_start), r.getColor(R.color.square_dw_end), context.getString(R.string.dw), options, true);
    		break;
    	case SQUARE_TRIPLE_WORD:
    		b = createSquare(r.getColor(R.color.square_tw_start), r.getColor(R.color.square_tw_end), context.getString(R.string.tw), options, true);
    		break;
		}
		
		return b;
	}
}
