/*
 * Produces a 1×1 texture filled with the dark header colour from resources. Its bitmap is
 * allocated at power-of-two size in the decode options' preferred config.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 
 * The texture of the tray which holds the user's tiles.
 * 
 */
public class TrayTexture extends GeneratedTexture {
	public static final int PADDING = 4;
	
	public TrayTexture() {
		super(0, 0, 1, 1);
	}

	@Override
	public Bitmap generate(Context context, BitmapFactory.Options options) {
		int color = context.getResources().getColor(R.color.dark_header_bg);
		Bitmap back = Texture.createBitmapPow2(width, height, options.inPreferredConfig);
		// eraseColor fills the whole bitmap, including any power-of-two area beyond width ×
		// height.
		back.eraseColor(color);
		return back;
	}
}
