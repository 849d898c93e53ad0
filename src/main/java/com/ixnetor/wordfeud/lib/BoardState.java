/*
 * Snapshot of a seven-slot tile rack plus a list of board tiles with their coordinates. Rack slots
 * are indexed 0 to 6, and other indexes throw. Board tiles keep their insertion order and are read
 * back by index up to getBoardTileCount.
 */
package com.ixnetor.wordfeud.lib;

import java.util.ArrayList;

/**
 * State of a board
 */
public class BoardState {

    public static class BoardTile {
        public int x, y;
        public Tile tile;

        public BoardTile(int x, int y, Tile tile) {
            this.x = x;
            this.y = y;
            this.tile = tile;
        }
    }

    private Tile[] mRack;
    private ArrayList<BoardTile> mBoardTiles;

    public BoardState() {
        // Empty rack slots hold null until setRackTile fills them.
        mRack = new Tile[7];
        mBoardTiles = new ArrayList<BoardTile>();
    }

    public void setRackTile(int pos, Tile tile) {
        mRack[pos] = tile;
    }

    public Tile getRackTile(int pos) {
        return mRack[pos];
    }

    public void addBoardTile(int x, int y, Tile tile) {
        mBoardTiles.add(new BoardTile(x, y, tile));
    }

    public BoardTile getBoardTile(int pos) {
        return mBoardTiles.get(pos);
    }

    public int getBoardTileCount() {
        return mBoardTiles.size();
    }
}
