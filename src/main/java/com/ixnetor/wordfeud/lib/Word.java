/*
 * Holds a word's tiles with their board coordinates in three parallel lists that addTile, the only
 * mutator, keeps the same length. Lookups by coordinate scan the lists in insertion order, and
 * toString joins the tile letters in that order.
 */
package com.ixnetor.wordfeud.lib;

import java.util.ArrayList;

/**
 * A word on the board: a list of tiles with their board coordinates.
 */
public class Word {

	private ArrayList<Integer> mX;
	private ArrayList<Integer> mY;
	private ArrayList<Tile> mTiles;

	public Word() {
		mX = new ArrayList<>();
		mY = new ArrayList<>();
		mTiles = new ArrayList<>();
	}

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

	public void addTile(int x, int y, Tile tile) {
		mX.add(x);
		mY.add(y);
		mTiles.add(tile);
	}

	public Tile getTileAt(int x, int y) {
		for (int i=0; i<size(); i++) {
			// Comparing an Integer with an int unboxes it, so these are value comparisons.
			if (mX.get(i) == x && mY.get(i) == y) {
				return mTiles.get(i);
			}
		}
		
		// Null means no tile at that position. If a coordinate was added twice, the first tile
		// added is returned.
		return null;
	}
	
	public boolean hasTileAt(int x, int y) {
		for (int i=0; i<size(); i++) {
			if (mX.get(i) == x && mY.get(i) == y) {
				return true;
			}
		}
		
		return false;
	}
	  
	@Override
	public String toString() {
		// size() is only an initial capacity hint. The loop appends one letter per tile.
		StringBuilder b = new StringBuilder(size());
		for (int i=0; i<size(); i++) {
			b.append(getTile(i).getLetter());
		}
		return b.toString();
	}
}
