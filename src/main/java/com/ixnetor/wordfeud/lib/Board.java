/*
 * Holds a rectangular grid of square modifiers and placed tiles in two flat row-major arrays, both
 * indexed as width * y + x. A board is built either by createFromId, which only knows id 0 and its
 * fixed 15x15 layout, or by fromJson from integer square codes. Tiles are then put on it with
 * addJsonTiles or setTile. Every per-square accessor goes through checkCoordinates, which throws a
 * RuntimeException for squares outside the grid. setModifier asserts that the square has no
 * modifier yet, so each square can be given a modifier only once.
 */
package com.ixnetor.wordfeud.lib;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Model class which defines the scrabble board
 */
public class Board {

	public static final int SQUARES_ACROSS = 15;

	private static final String TAG = "Board";

	private int mWidth;
	private int mHeight;

	private Modifier[] mModifiers;

	private Tile[] mTiles;

	public Board(int width, int height) {
		mWidth = width;
		mHeight = height;

		mModifiers = new Modifier[mWidth * mHeight];
		mTiles = new Tile[mWidth * mHeight];
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Modifier getModifier(int x, int y) {
		checkCoordinates(x, y);
		// Row-major lookup: on a 15-wide board, square (3, 2) is slot 15 * 2 + 3 = 33.
		return mModifiers[mWidth * y + x];
	}

	public int getModifierIdentifier(int x, int y) {
		Modifier modifier = getModifier(x, y);
		// Squares with no modifier report MODIFIER_NONE rather than null, so callers can compare
		// identifiers directly.
		return modifier == null ? Modifier.MODIFIER_NONE : modifier.getIdentifier();
	}

	public void setModifier(int x, int y, Modifier modifier) {
		checkCoordinates(x, y);
		// The assertion fails if a modifier is already present, so a square cannot be reassigned.
		// Storing null on an empty square passes, which is how fromJson marks plain squares.
		Assert.assertFalse(hasModififer(x, y));
		mModifiers[mWidth * y + x] = modifier;
	}

	public boolean hasModififer(int x, int y) {
		return getModifier(x, y) != null;
	}

	/**
	 * Squares without a modifier are left alone. The Modifier stays in the array and only its own
	 * state changes, so hasModififer still returns true afterwards.
	 */
	public void disableModifier(int x, int y) {
		Modifier modifier = getModifier(x, y);
		if (modifier != null) {
			modifier.disable();
		}
	}

	public Tile getTile(int x, int y) {
		checkCoordinates(x, y);
		return mTiles[mWidth * y + x];
	}

	public void setTile(int x, int y, Tile tile) {
		checkCoordinates(x, y);
		mTiles[mWidth * y + x] = tile;
	}

	public boolean hasTile(int x, int y) {
		return getTile(x, y) != null;
	}

	/**
	 * Scans every slot and stops at the first tile found. A board with zero squares counts as
	 * empty.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < mWidth * mHeight; i++) {
			if (mTiles[i] != null) return false;
		}
		return true;
	}

	private void checkCoordinates(int x, int y) {
		if (x < 0 || x >= mWidth || y < 0 || y >= mHeight) {
			throw new RuntimeException("Illegal square coordinate");
		}
	}

	/**
	 * Create a board from a predefined ID
	 *
	 * @param boardId
	 *            ID of the board
	 * @return new board instance
	 */
	public static Board createFromId(int boardId) {
		// Any id other than 0 throws a RuntimeException.
		if (boardId != 0) {
			throw new RuntimeException("Illegal board ID");
		}

		Board board = new Board(SQUARES_ACROSS, SQUARES_ACROSS);

		// Each entry is an {x, y} pair. The layout is symmetric about the centre square (7, 7).
		int[][] doubleLetterPositions = {
				{3, 0}, {11, 0},
				{6, 1}, {8, 1},
				{0, 3}, {7, 3}, {14, 3},
				{6, 5}, {8, 5},
				{1, 6}, {5, 6}, {9, 6}, {13, 6},
				{3, 7}, {11, 7},
				{1, 8}, {5, 8}, {9, 8}, {13, 8},
				{6, 9}, {8, 9},
				{0, 11}, {7, 11}, {14, 11},
				{6, 13}, {8, 13},
				{3, 14}, {11, 14}
		};

		int[][] tripleLetterPositions = {
				{5, 2}, {9, 2},
				{2, 5}, {12, 5},
				{2, 9}, {12, 9},
				{5, 12}, {9, 12}
		};

		int[][] doubleWordPositions = {
				{2, 1}, {12, 1},
				{1, 2}, {13, 2},
				{4, 3}, {10, 3},
				{3, 4}, {11, 4},
				{3, 10}, {11, 10},
				{4, 11}, {10, 11},
				{1, 12}, {13, 12},
				{2, 13}, {12, 13}
		};

		int[][] tripleWordPositions = {
				{0, 0}, {7, 0}, {14, 0},
				{0, 7}, {14, 7},
				{0, 14}, {7, 14}, {14, 14}
		};

		int i;
		Modifier modifier;

		// The four position lists must not share a square, because setModifier asserts on a second
		// assignment. Each square gets its own new Modifier, so disabling one leaves the others
		// untouched.
		for (i = 0; i < doubleLetterPositions.length; i++) {
			modifier = Modifier.createDoubleLetterModifier();
			board.setModifier(doubleLetterPositions[i][0], doubleLetterPositions[i][1], modifier);
		}

		for (i = 0; i < tripleLetterPositions.length; i++) {
			modifier = Modifier.createTripleLetterModifier();
			board.setModifier(tripleLetterPositions[i][0], tripleLetterPositions[i][1], modifier);
		}

		for (i = 0; i < doubleWordPositions.length; i++) {
			modifier = Modifier.createDoubleWordModifier();
			board.setModifier(doubleWordPositions[i][0], doubleWordPositions[i][1], modifier);
		}

		for (i = 0; i < tripleWordPositions.length; i++) {
			modifier = Modifier.createTripleWordModifier();
			board.setModifier(tripleWordPositions[i][0], tripleWordPositions[i][1], modifier);
		}

		return board;
	}

	/**
	 * Create a board from a 2-d JSON array of square definitions.
	 *
	 * @param jsonBoard
	 *            JSON array of squares, 0=none, 1=DL, 2=TL, 3=DW, 4=TW
	 * @return new board instance
	 * @throws JSONException
	 *             if the JSON object could not be parsed.
	 */
	public static Board fromJson(JSONArray jsonBoard) throws JSONException {
		int height, width;

		height = jsonBoard.length();
		// Width comes from the first row. An empty array makes getJSONArray(0) throw a
		// JSONException. Longer rows have their extra entries ignored, and shorter rows make
		// getInt throw.
		width = jsonBoard.getJSONArray(0).length();

		Board board = new Board(width, height);

		for (int y = 0; y < height; y++) {
			JSONArray row = jsonBoard.getJSONArray(y);
			for (int x = 0; x < width; x++) {
				int squareType = row.getInt(x);
				Modifier modifier = null;
				if (squareType == 0) {
					modifier = null;
				} else if (squareType == 1) {
					modifier = Modifier.createDoubleLetterModifier();
				} else if (squareType == 2) {
					modifier = Modifier.createTripleLetterModifier();
				} else if (squareType == 3) {
					modifier = Modifier.createDoubleWordModifier();
				} else if (squareType == 4) {
					modifier = Modifier.createTripleWordModifier();
				} else {
					// Codes outside 0 to 4 are reported through Utils.debugFail. If that call
					// returns, the square is left without a modifier.
					Utils.debugFail(TAG, "Unknown square type: " + squareType);
				}
				board.setModifier(x, y, modifier);
			}
		}

		return board;
	}

	/**
	 * Each entry is [x, y, letter string, isBlank], and only the first character of the string is
	 * passed to tileSpec. An empty string throws from charAt. An existing tile at the same square
	 * is overwritten, and coordinates off the board throw from setTile.
	 */
	public void addJsonTiles(JSONArray jsonTiles, TileSet tileSpec) throws JSONException {
		for (int i = 0; i < jsonTiles.length(); i++) {
			JSONArray tile = jsonTiles.getJSONArray(i);
			int x = tile.getInt(0);
			int y = tile.getInt(1);
			String value = tile.getString(2);
			boolean isBlank = tile.getBoolean(3);
			Tile newTile = tileSpec.createTile(value.charAt(0), isBlank);
			setTile(x, y, newTile);
		}
	}

}
