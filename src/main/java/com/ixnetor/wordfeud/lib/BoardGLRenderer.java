/*
 * Draws registered GraphicsItems with an orthographic projection measured in pixels, with the
 * origin at bottom-left. Items sit in PRIORITY_COUNT buckets that are drawn in index order every
 * frame, so higher priorities paint over lower ones. Items whose rectangle lies entirely outside
 * the view are skipped. Registered SurfaceListeners get the surface-created and surface-changed
 * callbacks after the renderer has set its own GL state.
 */
package com.ixnetor.wordfeud.lib;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BoardGLRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "BoardGLRenderer";

	public static final int PRIORITY_BACKGROUND = 0;
	public static final int PRIORITY_NORMAL = 1;
	public static final int PRIORITY_HIGHER = 2;
	public static final int PRIORITY_HIGHEST = 3;

	/**
	 * Must match the number of PRIORITY_ constants: the constructor creates this many buckets, and
	 * a priority is used directly as a bucket index.
	 */
	public static final int PRIORITY_COUNT = 4; // Number of priority levels

    private ArrayList<ArrayList<GraphicsItem>> mGraphicsItems;
	private ArrayList<SurfaceListener> mSurfaceListeners;

	/**
	 * Set in onSurfaceChanged and read by isVisible. Until the first change both are 0, so every
	 * item fails the visibility test.
	 */
	private float mViewWidth, mViewHeight;

	public BoardGLRenderer() {
		mGraphicsItems = new ArrayList<ArrayList<GraphicsItem>>();
		for (int i = 0; i < PRIORITY_COUNT; i++) {
			mGraphicsItems.add(new ArrayList<GraphicsItem>());
		}

		mSurfaceListeners = new ArrayList<SurfaceListener>();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.
	 * microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Hint for fastest perspective correction
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_FASTEST);

		gl.glClearColor(0.106f, 0.106f, 0.106f, 1);

		// Use flat shading
		gl.glShadeModel(GL10.GL_FLAT);

		// Enable textures
		gl.glEnable(GL10.GL_TEXTURE_2D);

        // Disable features we are not using
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_LIGHTING);

		// Clear the screen and depth buffer
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT
				| GL10.GL_DEPTH_BUFFER_BIT);

		// Notify listeners
		for (int i = 0; i < mSurfaceListeners.size(); i++) {
			mSurfaceListeners.get(i).onSurfaceCreated(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit per pixel with y pointing up. The near and far planes of 0 and 1 suit flat
		// drawing with depth testing off.
		gl.glOrthof(0, width, 0, height, 0, 1);

		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending: each fragment is weighted by its alpha and the existing colour
		// by one minus that alpha.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Fixed-point colour, where 0x10000 is 1.0 for every channel.
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000); // White

        gl.glEnable(GL10.GL_TEXTURE_2D);

		// Notify listeners
		for (int i = 0; i < mSurfaceListeners.size(); i++) {
			mSurfaceListeners.get(i).onSurfaceChanged(gl, width, height);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.
	 * microedition.khronos.opengles.GL10)
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT
				| GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Buckets are drawn from PRIORITY_BACKGROUND up to PRIORITY_HIGHEST. Within a bucket,
		// items are drawn in insertion order.
		for (int i = 0; i < PRIORITY_COUNT; i++) {
			ArrayList<GraphicsItem> items = mGraphicsItems.get(i);
			int count = items.size();
			for (int j = 0; j < count; j++) {
				GraphicsItem item = items.get(j);
				if (isVisible(item)) {
					item.draw(gl);
				}
			}
		}
	}

	/**
	 * Rectangle-overlap test, where only strict overlap counts. On a 480-pixel-wide view, an item
	 * with viewLeft 480 fails left < 480 and is not drawn.
	 */
	private boolean isVisible(GraphicsItem item) {
		float left = item.viewLeft;
		float right = item.viewLeft + item.viewWidth;
		float bottom = item.viewBottom;
		float top = item.viewBottom + item.viewHeight;

		return (left < mViewWidth
				&& right > 0
				&& bottom < mViewHeight
				&& top > 0);
	}

	/**
	 * The priority must be between 0 and PRIORITY_COUNT - 1, otherwise get throws. Adding the same
	 * item twice draws it twice.
	 */
	public void addGraphicsItem(GraphicsItem item, int priority) {
        mGraphicsItems.get(priority).add(item);
	}

	/**
	 * Searches every bucket, because the priority is not remembered. ArrayList.remove takes out
	 * only the first match in each bucket.
	 */
	public void removeGraphicsItem(GraphicsItem item) {
		for (int i = 0; i < PRIORITY_COUNT; i++) {
			mGraphicsItems.get(i).remove(item);
		}
	}

	public void addSurfaceListener(SurfaceListener listener) {
		mSurfaceListeners.add(listener);
	}

}
