package com.ixnetor.wordfeud.lib;

/**
 * A letter tile. A blank scores 0 points and carries the letter chosen for it, or ' ' while no
 * letter has been chosen; setLetter changes that letter in place.
 * 
 * Tiles compare by value (letter, points and blank flag), so a tile read back from a saved board
 * state equals the rack tile it was saved from. A blank equals any blank, whatever letter was
 * chosen for it: the letter is the player's choice, not part of the tile.
 */
public class Tile {
	private char mLetter;
	private int mPoints;
	private boolean mIsBlank;

	/**
	 * A blank with no letter chosen yet.
	 */
	public Tile() {
		this(' ', 0, true);
	}

	public Tile(char letter, int points) {
		this(letter, points, false);
	}

	public Tile(char letter, int points, boolean isBlank) {
		mLetter = letter;
		mPoints = points;
		mIsBlank = isBlank;
	}

	public char getLetter() {
		return mLetter;
	}

	public void setLetter(char letter) {
		mLetter = letter;
	}

	public int getPoints() {
		return mPoints;
	}

	public boolean isBlank() {
		return mIsBlank;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Tile)) {
			return false;
		}
		Tile other = (Tile) o;
		if (mIsBlank || other.mIsBlank) {
			return mIsBlank == other.mIsBlank;
		}
		return mLetter == other.mLetter && mPoints == other.mPoints;
	}

	@Override
	public int hashCode() {
		if (mIsBlank) {
			return 1;
		}
		return 31 * mLetter + mPoints;
	}
}
