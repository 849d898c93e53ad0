/*
 * Base class for textures that produce their own bitmap through generate, which
 * GeneratedTextureLoader calls; subclasses pass their dimensions on to Texture.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class GeneratedTexture extends Texture {
    public GeneratedTexture(int halfWidth, int halfHeight, int width, int height) {
        super(halfWidth, halfHeight, width, height);
    }

    public abstract Bitmap generate(Context context, BitmapFactory.Options bitmapOptions);

}
