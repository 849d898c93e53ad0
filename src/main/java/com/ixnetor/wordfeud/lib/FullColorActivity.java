package com.ixnetor.wordfeud.lib;

import android.graphics.PixelFormat;
import android.view.Window;

/**
 * A screen drawn in 32-bit colour, so that its gradients show without banding.
 */
public class FullColorActivity extends BaseActivity {
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
}
