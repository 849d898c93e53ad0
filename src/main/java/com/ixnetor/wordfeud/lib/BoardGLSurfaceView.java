/*
 * Passes gesture callbacks on to a GameEngine. Each handler shifts the event position by the
 * view's on-screen location, queues the matching engine call onto the GL thread with queueEvent,
 * and then requests a render. Without an engine each handler returns false, leaving the gesture
 * unhandled.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class BoardGLSurfaceView extends GLSurfaceView {

	private static final String TAG = "BoardGLSurfaceView";

	GameEngine mGameEngine;
	BoardGLRenderer mRenderer;

	/**
	 * Reused buffer that getLocationOnScreen fills with the view's x and y, so no array is
	 * allocated per event.
	 */
	private int[] mLocationOnScreen;

	public BoardGLSurfaceView(Context context) {
		super(context);

		// Requests an EGL config without a depth buffer, which matches the renderer keeping depth
		// testing disabled.
		setEGLConfigChooser(false);

		mLocationOnScreen = new int[2];
	}

	public boolean onDown(final MotionEvent e) {
		if (mGameEngine == null) {
			return false;
		}

		getLocationOnScreen(mLocationOnScreen);
		// Coordinates are captured into final locals now, on the UI thread, so the queued runnable
		// uses this event's position.
		final float x = e.getX() - mLocationOnScreen[0];
		final float y = e.getY() - mLocationOnScreen[1];

		queueEvent(new Runnable() {
			public void run() {
				mGameEngine.onDown(x, y);
			}
        });

		// The engine call is queued before the render request, so the redraw sees its effect.
		requestRender();
		return true;
	}

	public boolean onDoubleTap(final MotionEvent e) {
		if (mGameEngine == null) {
			return false;
		}

		getLocationOnScreen(mLocationOnScreen);
		final float x = e.getX() - mLocationOnScreen[0];
		final float y = e.getY() - mLocationOnScreen[1];

		queueEvent(new Runnable() {
			public void run() {
				mGameEngine.onDoubleTap(x, y);
			}
        });

		requestRender();
		return true;
	}

	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		if (mGameEngine == null) {
			return false;
		}

		getLocationOnScreen(mLocationOnScreen);
		// Uses the position of the current event e2. The scroll distances are passed on unchanged.
		final float x = e2.getX() - mLocationOnScreen[0];
		final float y = e2.getY() - mLocationOnScreen[1];

		queueEvent(new Runnable() {
			public void run() {
				mGameEngine.onScroll(x, y, distanceX, distanceY);
			}
        });

		requestRender();
		return true;
	}

	public boolean onSingleTapUp(final MotionEvent e) {
		if (mGameEngine == null) {
			return false;
		}

		getLocationOnScreen(mLocationOnScreen);
		final float x = e.getX() - mLocationOnScreen[0];
		final float y = e.getY() - mLocationOnScreen[1];

		queueEvent(new Runnable() {
			public void run() {
				mGameEngine.onSingleTapUp(x, y);
			}
        });

		requestRender();
		return true;
	}

	public GameEngine getGameEngine() {
		return mGameEngine;
	}

	public void setGameEngine(GameEngine gameEngine) {
		mGameEngine = gameEngine;
	}

}
