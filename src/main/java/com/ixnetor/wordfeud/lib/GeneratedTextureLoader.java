/*
 * Connects generated textures to TextureLoader: the loadBitmap hook delegates to each texture's
 * generate, passing the loader's context and bitmap options.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GeneratedTextureLoader extends TextureLoader<GeneratedTexture> {

	public GeneratedTextureLoader(Context context, BitmapFactory.Options bitmapOptions) {
		super(context, bitmapOptions);
	}

	@Override
	protected Bitmap loadBitmap(GeneratedTexture texture) {
		return texture.generate(mContext, mBitmapOptions);
	}

}
