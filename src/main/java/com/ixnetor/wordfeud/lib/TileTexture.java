/*
 * Renders a tile bitmap with a large and a small letter. The background is decoded once from a
 * drawable resource into a static cache. For each request the cache is copied, or scaled and then
 * copied, into a new mutable bitmap. It is optionally placed at the top-left of a power-of-two
 * sized bitmap, and then both strings are drawn on it. The cache is shared by all instances and
 * guarded by the class lock. clearTileCache recycles it, and the next request decodes the resource
 * again.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * 
 * A texture which draws a tile.
 * 
 * The tile background bitmap is cached and copied for each generated tile.
 */
public class TileTexture extends GeneratedTexture {
	private static final float CORNER_RADIUS = 5f;
	private static final float MARGIN = 1.5f;

	/**
	 * The shared background is decoded lazily and read or replaced only inside the static
	 * synchronized methods.
	 */
	private static Bitmap sCachedTile;

	private String mLargeLetter;
	private String mSmallLetter;

	public TileTexture(String largeLetter, String smallLetter) {
		super(0, 0, 60, 60);

		mLargeLetter = largeLetter;
		mSmallLetter = smallLetter;
	}

	@Override
	public Bitmap generate(Context context, BitmapFactory.Options options) {
		// The instance path ignores the decode options and always requests power-of-two padding.
		return generate(context, mLargeLetter, mSmallLetter, width, height, true);
	}

	public static Bitmap generate(Context context, String largeLetter, String smallLetter, int width, int height,
			boolean pow2) {
		Bitmap tile = getTileBitmap(context, width, height, pow2);
		Canvas tileCanvas = new Canvas(tile);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(19f);
		// Positions are fractions of the requested size, but the text sizes of 19 and 48 stay
		// fixed. For 60×60, the small text is centred at x 45.6 with baseline y 21, and the large
		// text at x 25.2 with baseline y 48.
		tileCanvas.drawText(smallLetter, width * 0.76f, height * 0.35f, paint);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(48f);
		tileCanvas.drawText(largeLetter, width * 0.42f, height * 0.8f, paint);

		return tile;
	}

	public static synchronized void clearTileCache() {
		// The null check makes repeated calls do nothing after the first one.
		if (sCachedTile != null) {
			sCachedTile.recycle();
			sCachedTile = null;
		}
	}

	private static synchronized Bitmap getTileBitmap(Context context, int width, int height, boolean pow2) {
		if (sCachedTile == null) {
			sCachedTile = BitmapFactory.decodeResource(context.getResources(), R.drawable.tile_60);
		}

		Bitmap tile;
		if (width == sCachedTile.getWidth() && height == sCachedTile.getHeight()) {
			// The copy is made mutable so the Canvas in generate can draw letters without changing
			// the cached bitmap.
			tile = sCachedTile.copy(sCachedTile.getConfig(), true);

		} else {
			// The scaled result is copied as well, so the caller always gets a mutable bitmap of
			// its own.
			Bitmap temp = Bitmap.createScaledBitmap(sCachedTile, width, height, true);
			tile = temp.copy(temp.getConfig(), true);
		}
		if (pow2) {
			// The tile is drawn at the origin of a power-of-two bitmap that uses the cached
			// config. The space outside width × height stays as createBitmapPow2 made it.
			Bitmap pow2Tile = Texture.createBitmapPow2(width, height, sCachedTile.getConfig());
			Canvas canvas = new Canvas(pow2Tile);
			Paint paint = new Paint();
			canvas.drawBitmap(tile, 0, 0, paint);
			tile = pow2Tile;
		}

		return tile;
	}
}
