package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Uploads the bitmaps of the items added to it as GL textures. Each item has one Texture: an item
 * that is itself a Texture is its own, any other gets a new one from add. loadTextures uploads
 * them all, and is called again with each new GL context, since a context's textures die with it.
 */
public abstract class TextureLoader<T> {
	private static final String TAG = "TextureLoader";

	protected Context mContext;
	protected BitmapFactory.Options mBitmapOptions;

	private ArrayList<T> mItems = new ArrayList<T>();
	private ArrayList<Texture> mTextures = new ArrayList<Texture>();

	public TextureLoader(Context context, BitmapFactory.Options bitmapOptions) {
		mContext = context;
		mBitmapOptions = bitmapOptions;
	}

	/**
	 * The item's image. The loader recycles it once uploaded, so it must be a fresh bitmap each
	 * call.
	 */
	protected abstract Bitmap loadBitmap(T item);

	/**
	 * Adds an item to upload with the next loadTextures.
	 * 
	 * @return the item's texture, whose name is set once it is loaded
	 */
	public synchronized Texture add(T item) {
		Texture texture;
		if (item instanceof Texture) {
			texture = (Texture) item;
		} else {
			texture = new Texture(0, 0, 0, 0);
		}
		mItems.add(item);
		mTextures.add(texture);
		return texture;
	}

	/**
	 * Uploads every added item, on the GL thread. Each texture gets a new name; an item without a
	 * bitmap is reported and skipped.
	 */
	public synchronized void loadTextures(GL10 gl) {
		final int count = mItems.size();
		if (count == 0) {
			return;
		}
		int[] names = new int[count];
		gl.glGenTextures(count, names, 0);

		for (int i = 0; i < count; i++) {
			Texture texture = mTextures.get(i);
			Bitmap bitmap = loadBitmap(mItems.get(i));
			if (bitmap == null) {
				Utils.debugFail(TAG, "No bitmap for texture " + i);
				continue;
			}
			if (texture.width == 0 && texture.height == 0) {
				texture.setSize(bitmap.getWidth(), bitmap.getHeight());
			}
			bitmap = toPow2(bitmap);

			texture.name = names[i];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

			// glDrawTexfOES draws this rectangle of the texture. Bitmap row 0 is the top of the
			// image, so the rectangle starts at row height and runs downwards, which draws the
			// image upright.
			int[] crop = new int[] { 0, texture.height, texture.width, -texture.height };
			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

			bitmap.recycle();
		}
	}

	/**
	 * GL ES 1.0 needs power-of-two sides; a bitmap without them is copied to the top left of one
	 * that has them.
	 */
	private static Bitmap toPow2(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width == Texture.nextPow2(width) && height == Texture.nextPow2(height)) {
			return bitmap;
		}
		Bitmap pow2 = Texture.createBitmapPow2(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(pow2);
		canvas.drawBitmap(bitmap, 0, 0, null);
		bitmap.recycle();
		return pow2;
	}
}
