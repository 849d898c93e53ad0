package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads textures from drawable resources, added by resource id.
 */
public class ResourceTextureLoader extends TextureLoader<Integer> {

	public ResourceTextureLoader(Context context, BitmapFactory.Options bitmapOptions) {
		super(context, bitmapOptions);
	}

	/**
	 * Decoded from the raw resource, so the image keeps its pixel size whatever the screen
	 * density.
	 */
	@Override
	protected Bitmap loadBitmap(Integer resId) {
		InputStream is = mContext.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, mBitmapOptions);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
