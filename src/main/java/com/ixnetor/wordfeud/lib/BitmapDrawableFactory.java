package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableFactory {

	/**
	 * A drawable for the bitmap, sized for the context's screen density.
	 */
	public static BitmapDrawable create(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
