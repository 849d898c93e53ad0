/*
 * Records a word's tiles as four parallel lists indexed together: x, y, tile, and whether the tile
 * was placed in the current move. addTile is the only writer and keeps all lists the same length.
 * The lookups that take coordinates scan linearly and use the first entry at that position.
 */
package com.ixnetor.wordfeud.lib;

import java.util.ArrayList;

public class MainWord {
    private ArrayList<Integer> mX = new ArrayList<Integer>();
    private ArrayList<Integer> mY = new ArrayList<Integer>();
    private ArrayList<Tile> mTiles = new ArrayList<Tile>();
    private ArrayList<Boolean> mIsPartOfMove = new ArrayList<Boolean>();

    public int size() {
        return mX.size();
    }

    public int getX(int i) {
        return mX.get(i);
    }
    public int getY(int i) {
        return mY.get(i);
    }

    public Tile getTile(int i) {
        return mTiles.get(i);
    }

	public boolean isPartOfMove(int i) {
		return mIsPartOfMove.get(i);
	}

	public void addTile(int x, int y, Tile tile, boolean partOfMove) {
		mX.add(x);
		mY.add(y);
		mTiles.add(tile);
		mIsPartOfMove.add(partOfMove);
	}

	public boolean isPartOfMoveAt(int x, int y) {
		for (int i = 0; i < size(); i++) {
			// Integer is unboxed to compare with int x, so values compare numerically; coordinates
			// with no entry yield false.
			if (mX.get(i) == x && mY.get(i) == y) {
				return mIsPartOfMove.get(i);
			}
		}
		return false;
	}

	public Tile getTileAt(int x, int y) {
		for (int i = 0; i < size(); i++) {
			if (mX.get(i) == x && mY.get(i) == y) {
				return mTiles.get(i);
			}
		}
		return null;
	}

	public boolean hasTileAt(int x, int y) {
		for (int i = 0; i < size(); i++) {
			if (mX.get(i) == x && mY.get(i) == y) {
				return true;
			}
		}
		return false;
	}
}
