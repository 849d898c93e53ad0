package com.ixnetor.wordfeud.lib;

import android.graphics.Bitmap;

/**
 * A GL texture as GraphicsItem draws it: name is the GL texture name, set when a TextureLoader
 * uploads it (0 until then), and width and height are the size of the image, which sits at the
 * top left of a bitmap whose sides are powers of two.
 * 
 * An item's position is the point halfWidth, halfHeight into the texture. A half size given as 0
 * means half of the size, so the position is the texture's centre; every texture in the game is
 * made that way. A texture made with size 0 takes its size from its bitmap when it is loaded.
 */
public class Texture {
	public int name;
	public int width;
	public int height;
	public float halfWidth;
	public float halfHeight;

	private boolean mCentered;

	public Texture(int halfWidth, int halfHeight, int width, int height) {
		mCentered = halfWidth == 0 && halfHeight == 0;
		this.width = width;
		this.height = height;
		if (mCentered) {
			this.halfWidth = 0.5f * width;
			this.halfHeight = 0.5f * height;
		} else {
			this.halfWidth = halfWidth;
			this.halfHeight = halfHeight;
		}
	}

	/**
	 * Used by TextureLoader for a texture made without a size.
	 */
	void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (mCentered) {
			this.halfWidth = 0.5f * width;
			this.halfHeight = 0.5f * height;
		}
	}

	/**
	 * A transparent bitmap whose sides are the powers of two at or above width and height, for
	 * example 64x64 for 60x60. A null config gives ARGB_8888.
	 */
	public static Bitmap createBitmapPow2(int width, int height, Bitmap.Config config) {
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return Bitmap.createBitmap(nextPow2(width), nextPow2(height), config);
	}

	static int nextPow2(int n) {
		int pow2 = 1;
		while (pow2 < n) {
			pow2 <<= 1;
		}
		return pow2;
	}
}
