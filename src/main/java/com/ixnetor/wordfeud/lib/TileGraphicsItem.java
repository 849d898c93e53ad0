/*
 * Links a drawable item to a Tile model and, optionally, to a board column and row. The first
 * constructor marks the position unset with -1, while the constructor taking a parent leaves
 * column and row at Java's default of 0. The public float constants are RGB channels in the 0–1
 * range, plus two alpha values.
 */
package com.ixnetor.wordfeud.lib;

/**
 * 
 * This is the class responsible for drawing an individual tile.
 * 
 * 
 */
public class TileGraphicsItem extends GraphicsItem {

	public static final float MAIN_WORD_RED = 1.0f;
	public static final float MAIN_WORD_GREEN = 1.0f;
	public static final float MAIN_WORD_BLUE = 1.0f;

	/**
	 * These are the RGB channels of a tile placed in the current move, each between 0 and 1.
	 */
	public static final float PART_OF_MOVE_RED = 0.984375f;
	public static final float PART_OF_MOVE_GREEN = 0.95703125f;
	public static final float PART_OF_MOVE_BLUE = 0.6328125f;

	public static final float PENDING_R = 0.87f;
	public static final float PENDING_R_LOW = 0.4f;
	public static final float PENDING_R_HIGH = 1.0f;
	public static final float PENDING_G = 0.87f;
	public static final float PENDING_G_LOW = 0.4f;
	public static final float PENDING_G_HIGH = 1.0f;
	public static final float PENDING_B = 0.87f;
	public static final float PENDING_B_LOW = 0.4f;
	public static final float PENDING_B_HIGH = 1.0f;

	public static final float MODIFIER_ALPHA = 0.86f;
	public static final float SCREEN_ALPHA = 0.8f;

	private Tile mTile;

	private int mColumn;
	private int mRow;

	public TileGraphicsItem(Texture texture, Tile tile) {
		super(texture);
		mTile = tile;
		// -1 means no board cell has been assigned yet. Callers set the real position later
		// through setColumn and setRow.
		mColumn = -1;
		mRow = -1;
	}

	public TileGraphicsItem(GraphicsItem parent, Texture texture, Tile tile) {
		super(parent, texture);
		mTile = tile;
	}

	public Tile getTile() {
		return mTile;
	}

	public void setTile(Tile tile) {
		mTile = tile;
	}

	public void setColumn(int column) {
		mColumn = column;
	}

	public int getColumn() {
		return mColumn;
	}

	public void setRow(int row) {
		mRow = row;
	}

	public int getRow() {
		return mRow;
	}

}
