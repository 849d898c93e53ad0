/*
 * A node in a tree of drawable textured items. Each item keeps a position and scale relative to
 * its parent. updateViewCoordinates turns these into a screen rectangle, and draw renders that
 * rectangle with the OpenGL ES draw-texture extension, tinted if a blend color is set. addChild,
 * addChildAt and setParent first detach the item from any previous parent, so an item has at most
 * one parent.
 */
package com.ixnetor.wordfeud.lib;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class GraphicsItem {
	public static final String TAG = "GraphicsItem";

	public Texture texture;

	public float x;
	public float y;
	public float scaleX;
	public float scaleY;
	
	ArrayList<GraphicsItem> mChildren;
	private GraphicsItem mParent;
	
	public float viewX;
	public float viewY;
	public float viewLeft;
	public float viewBottom;
	public float viewWidth;
	public float viewHeight;
	
	public boolean hasBlend = false;
	public float colorR;
	public float colorG;
	public float colorB;
	public float colorA;

	public GraphicsItem(GraphicsItem parent, Texture texture) {
		init(parent, texture);
	}

	public GraphicsItem(Texture texture) {
		init(null, texture);
	}

	private void init(GraphicsItem parent, Texture texture) {
		this.texture = texture;
		this.scaleX = this.scaleY = 1.f;
		
		mChildren = new ArrayList<GraphicsItem>();
		
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public void addChild(GraphicsItem child) {
		child.removeFromParent();
		mChildren.add(child);
		child.mParent = this;
	}

	public void addChildAt(GraphicsItem child, int pos) {
		child.removeFromParent();
		mChildren.add(pos, child);
		child.mParent = this;
	}

	public void updateViewCoordinates(boolean recursive) {
		float compoundScaleX = scaleX;
		float compoundScaleY = scaleY;
		
		if (mParent != null) {
			// The offset is scaled by the direct parent's scale only, e.g. parent viewX 100 with
			// scale 2 and child x 10 gives viewX 120.
			viewX = mParent.viewX + (x * mParent.scaleX);
			viewY = mParent.viewY + (y * mParent.scaleY);
			compoundScaleX *= mParent.scaleX;
			compoundScaleY *= mParent.scaleY;
		} else {
			viewX = x;
			viewY = y;
		}
		
		// The texture is centred on (viewX, viewY): with halfWidth 16 and compound scale 2,
		// viewLeft lies 32 to the left of viewX.
		viewLeft = viewX - (compoundScaleX * texture.halfWidth);
		viewBottom = viewY - (compoundScaleY * texture.halfHeight);
		viewWidth = compoundScaleX * texture.width;
		viewHeight = compoundScaleY * texture.height;
		
		// Parents must be updated before their children, because each child reads its parent's
		// freshly computed view values.
		if (recursive) {
			final int count = mChildren.size();
			for (int i = 0; i < count; i++) {
				final GraphicsItem child = mChildren.get(i);
				child.updateViewCoordinates(true);
			}
		}
	}

	public void draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
		if (hasBlend) {
			gl.glColor4f(colorR, colorG, colorB, colorA);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,  GL10.GL_MODULATE);
		} 
		((GL11Ext) gl).glDrawTexfOES(viewLeft, viewBottom, 0, viewWidth, viewHeight);
		if (hasBlend) {
			// Resets the current color so later items without a blend are not tinted.
			gl.glColor4f(1.f, 1.f, 1.f, 1.f);
		} 
	}

	public void setParent(GraphicsItem item) {
		removeFromParent();
		item.addChild(this);
	}

	public void removeFromParent() {
		if (mParent != null) {
			mParent.mChildren.remove(this);
			mParent = null;
		}
	}

	public boolean containsViewPosition(float posX, float posY) {
		// Edges are exclusive, so a point exactly on the border counts as outside.
		return (posX > viewLeft) && (posX < viewLeft + viewWidth) && (posY > viewBottom) && (posY < viewBottom + viewHeight);
	}

	public void clearBlend() {
		hasBlend = false;
	}

	public void setBlend(float r, float g, float b, float a) {
		colorR = r;
		colorG = g;
		colorB = b;
		colorA = a;
		hasBlend = true;
	}
}
