package com.ixnetor.wordfeud.lib;

import javax.microedition.khronos.opengles.GL10;

/**
 * Told by BoardGLRenderer when its GL surface is created and when its size changes, on the GL
 * thread.
 */
public interface SurfaceListener {
	/**
	 * A new GL context: every texture has to be uploaded again.
	 */
	public void onSurfaceCreated(GL10 gl);

	public void onSurfaceChanged(GL10 gl, int width, int height);
}
