package com.ixnetor.wordfeud.lib;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a move placing one or more tiles on the board
 */
public class Move {
	/**
	 * The three lists are parallel: entry i of each describes the same placed tile, so they must
	 * always be appended together.
	 */
	private ArrayList<Integer> mX = new ArrayList<Integer>();
	private ArrayList<Integer> mY = new ArrayList<Integer>();
	private ArrayList<Tile> mTiles = new ArrayList<Tile>();
	
	/**
	 * Adds a new tile to this move
	 * @param x The x co-ordinate
	 * @param y The y co-ordinate
	 * @param tile The tile
	 */
	public void addTile(int x, int y, Tile tile) {
		mX.add(x);
		mY.add(y);
		mTiles.add(tile);
	}
	
	/**
	 * @return The number of tiles in this move
	 */
	public int size() {
		return mX.size();
	}
	
	/**
	 * Gets the x co-ordinate of the tile indexed by the supplied parameter 
	 * @param i The index
	 * @return The x co-ordinate
	 */
	public int getX(int i) {
		return mX.get(i);
	}
	
	/**
	 * Gets the y co-ordinate of the tile indexed by the supplied parameter 
	 * @param i The index
	 * @return The y co-ordinate
	 */
	public int getY(int i) {
		return mY.get(i);
	}
	
	/**
	 * Gets the tile indexed by the supplied parameter 
	 * @param i The index
	 * @return The tile
	 */
	public Tile getTile(int i) {
		return mTiles.get(i);
	}
	
	/**
	 * @return True if all tiles are on the same row, false otherwise
	 */
	public boolean isHorizontal() {
		
		// Throws on an empty move, so callers such as isLegal check size first. A single tile
		// counts as both horizontal and vertical.
		int y0 = mY.get(0);
		for (int i = 1; i < mY.size(); i++) {
			if (mY.get(i) != y0) return false;
		}
		
		return true;
	}

	/**
	 * @return True if all tiles are on the same column, false otherwise
	 */
	public boolean isVertical() {
		
		// Same rules as isHorizontal: an empty move throws, and one tile is vertical.
		int x0 = mX.get(0);
		for (int i = 1; i < mX.size(); i++) {
			if (mX.get(i) != x0) return false;
		}
		
		return true;
	}
	
	/**
	 * @return True if all tiles in this move are in a straight line 
	 */
	public boolean isStraight() {
		return isHorizontal() || isVertical();
	}
	
	/**
	 * Checks whether this move is continuous, i.e if placed on the board, all existing and new tiles would constitute a continuous line of tiles in x,y space
	 * @param board The board
	 * @return True if the move in continuous, false otherwise
	 */
	public boolean isContinuous(Board board) {
		// Assumes the move is straight, since a move that is not horizontal is walked down column
		// x0 only. Every square between the extremes must hold a tile from the move or the board,
		// so gaps already filled on the board are allowed. For move tiles at x 3 and 6, squares 4
		// and 5 must already be occupied.
		Point upperLeft = getUpperLeft();
		Point lowerRight = getLowerRight();
		
		int x0 = upperLeft.x;
		int y0 = upperLeft.y;
		int x1 = lowerRight.x;
		int y1 = lowerRight.y;
		
		if (isHorizontal()) {
			int x = x0;
			int y = y0;
			while (x <= x1) {
				if (hasBoardTile(x, y, board) == false) return false;
				x++;
			}
		} else {
			int x = x0;
			int y = y0;
			while (y <= y1) {
				if (hasBoardTile(x, y, board) == false) return false;
				y++;
			}			
		}
		return true;
	}
	
	/**
	 * Checks whether this move is adjacent to any tiles on the board.
	 * @param board The board
	 * @return True if the move has a neighboring tile on the board, false otherwise
	 */
	public boolean hasBoardNeighbor(Board board) {
		// Only board tiles count as neighbors, so two tiles of this move side by side do not. Each
		// side is bounds-checked before the board is asked.
		for (int i = 0; i < size(); i++) {
			
			int x = mX.get(i);
			int y = mY.get(i);
			
			if (y - 1 >= 0) {
				if (board.hasTile(x, y - 1)) return true;
			}
			if (y + 1 < board.getHeight()) {
				if (board.hasTile(x, y + 1)) return true;
			}
			if (x - 1 >= 0) {
				if (board.hasTile(x - 1, y)) return true;
			}
			if (x + 1 < board.getWidth()) {
				if (board.hasTile(x + 1, y)) return true;
			}			
		}
		
		return false;
	}
 	
	/**
	 * Checks whether this move crosses the center of the board. The center position determines integer values of (board width)/2 and (board height)/2
	 * @param board The board
	 * @return True if the move crosses the center,false otherwise
	 */
	public boolean crossesCenter(Board board) {
		// Integer division, so a 15 by 15 board has its center at (7, 7).
		int centerX = board.getWidth()/2;
		int centerY = board.getHeight()/2;
		
		for (int i = 0; i < size(); i++) {
			
			if (centerX == mX.get(i) && centerY == mY.get(i)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether this move is legal. A legal move must
	 * (1) contain at least one tile
	 * (2) contain only tiles in a straight line
	 * (3) contain only continuous tiles
	 * (4) either have a neighboring tile on the board or cross the center position, if the board is empty
	 * @param board The board
	 * @return True if the move is legal, false otherwise
	 */
	public boolean isLegal(Board board) {
		
		if (size() < 1) return false; // (1)
		if (isStraight() == false) return false; // (2)
		if (isContinuous(board) == false) return false; // (3)
		
		// On an empty board the move must cover the center and place at least two tiles. On a
		// board with tiles it must touch an existing one.
		if (hasBoardNeighbor(board) == false) {
			if (board.isEmpty()) {
				if (crossesCenter(board) == false) return false; // (4)
				if (size() < 2) return false;
			} else {
				return false; // (4)
			}
		}
		
		return true;
	}
	
	/**
	 * Checks wether this move contains a tile at position (x,y)
	 * @param x The x co-ordinate
	 * @param y The y co-ordinate
	 * @return True if the move has a tile at position (x, y), false otherwise
	 */
	public boolean hasTile(int x, int y) {
		
		for (int i = 0; i < size(); i++) {
			if (mX.get(i) == x && mY.get(i) == y) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether this move contains OR the supplied board contains a tile at position (x,y)
	 * @param x The x co-ordinate
	 * @param y The y co-ordinate
	 * @param board The board
	 * @return True if there is a tile at position (x, y), false otherwise
	 */
	public boolean hasBoardTile(int x, int y, Board board) {
		
		for (int i = 0; i < size(); i++) {
			if (mX.get(i) == x && mY.get(i) == y) {
				return true;
			}
		}
		
		return board.hasTile(x, y);
	}
	
	/**
	 * Gets the tile at position (x,y) from either this move or the supplied board
	 * @param x The x co-ordinate
	 * @param y The y co-ordinate
	 * @param board The board
	 * @return The tile at position (x, y) or null if no tile exists
	 */
	public Tile getBoardTile(int x, int y, Board board) {
		
		// Tiles of this move take precedence over a board tile at the same square.
		for (int i = 0; i < size(); i++) {
			if (mX.get(i) == x && mY.get(i) == y) {
				return mTiles.get(i);
			}
		}
		
		return board.getTile(x, y);
	}
	
	/**
	 * Calculates all words that would be created if this move was placed on the supplied board
	 * @param board The board
	 * @return A list of all new words
	 */
	public List<Word> getNewWords(Board board) {
		
		// A single-tile move counts as horizontal, so it comes here first. The horizontal helper
		// switches to vertical when no horizontal word forms.
		if (isHorizontal()) {
			return getNewWordsHorizontal(board);
		} else {
			return getNewWordsVertical(board);
		}
	}
	
	/**
	 * Calculates the main word for this move (the word going through all tiles in this move)
	 * @param board The board
	 * @return The main word
	 */
	public MainWord getMainWord(Board board) {
		
		if (isHorizontal()) {
			return getMainWordHorizontal(board);
		} else {
			return getMainWordVertical(board);
		}		
	}
	
	private Point getUpperLeft() {
		// 100 serves as the starting minimum, so coordinates must stay below 100. An empty move
		// yields (100, 100).
		int x0 = 100;
		int y0 = 100;
		for (int i = 0; i < size(); i++) {
			x0 = Math.min(x0, mX.get(i));
			y0 = Math.min(y0, mY.get(i));
		}
		return new Point(x0, y0);
	}

	private Point getLowerRight() {
		// Starting at 0 relies on coordinates being non-negative.
		int x1 = 0;
		int y1 = 0;
		for (int i = 0; i < size(); i++) {
			x1 = Math.max(x1, mX.get(i));
			y1 = Math.max(y1, mY.get(i));
		}
		return new Point(x1, y1);
	}
	
	private List<Word> getNewWordsHorizontal(Board board) {
		List<Word> words = new ArrayList<Word>();
		
		// The main word is searched from the upper-left tile. If it is one letter long, as for a
		// single tile with only vertical neighbors, the vertical search takes over.
		Point upperLeft = getUpperLeft();
		int x0 = upperLeft.x;
		int y0 = upperLeft.y;
		
		// Search horizontal from upper left
		Word mainWord = searchHorizontal(x0, y0, board);
		
		// If the first word is only one letter we are probably here cause of an invalid move
		if (mainWord.size() == 1) return getNewWordsVertical(board);
		
		words.add(mainWord);
		
		// Search vertical from all tiles in the move
		for (int i = 0; i < size(); i++) {
			// Cross words of a single letter are dropped, since a lone tile forms no word across.
			Word word = searchVertical(mX.get(i), mY.get(i), board);
			if (word.size() > 1) {
				words.add(word);
			}
		}
				
		return words;		
	}

	private List<Word> getNewWordsVertical(Board board) {
		List<Word> words = new ArrayList<Word>();
		
		Point upperLeft = getUpperLeft();
		int x0 = upperLeft.x;
		int y0 = upperLeft.y;
		
		// Search vertical from upper left. A one-letter word here comes from a lone tile, whose
		// horizontal search came first, or from an invalid move; it is kept as it is.
		Word mainWord = searchVertical(x0, y0, board);
		
		words.add(mainWord);
		
		// Search horizontal from all tiles in the move
		for (int i = 0; i < size(); i++) {
			Word word = searchHorizontal(mX.get(i), mY.get(i), board);
			if (word.size() > 1) {
				words.add(word);
			}
		}
				
		return words;		
	}
	
	/**
	 * First walks left over occupied squares to find where the word starts, then collects tiles
	 * rightwards until an empty square or the board edge. A square counts as occupied by either
	 * this move or the board.
	 */
	private Word searchHorizontal(int x0, int y0, Board board) {
		
		// Search left of (x0, y0)
		int x = x0 - 1;
		while (x >= 0) {
			if (hasBoardTile(x, y0, board) == false) break;
			x0 = x;
			x--;
		}

		// Search right of (x0, y0)
		x = x0;
		Word word = new Word();
		while (x < board.getWidth()) {
			Tile tile = getBoardTile(x, y0, board);
			if (tile == null) break;
			word.addTile(x, y0, tile);
			x++;
		}
		return word;
	}
	
	/**
	 * Same walk as searchHorizontal, first upwards and then downwards.
	 */
	private Word searchVertical(int x0, int y0, Board board) {
		
		// Search above (x0, y0)
		int y = y0 - 1;
		while (y >= 0) {
			if (hasBoardTile(x0, y, board) == false) break;
			y0 = y;
			y--;
		}

		// Search below (x0, y0)
		y = y0;
		Word word = new Word();
		while (y < board.getHeight()) {
			Tile tile = getBoardTile(x0, y, board);
			if (tile == null) break;
			word.addTile(x0, y, tile);
			y++;
		}
		return word;
	}

	/**
	 * Starts from the first tile added rather than the upper-left one; on a continuous move the
	 * leftward walk reaches the word's start either way. Each tile is flagged with whether this
	 * move placed it.
	 */
	private MainWord getMainWordHorizontal(Board board) {
		MainWord mainWord = new MainWord();
		
		// Search horizontal on the first tile (x0, y0)
		int y0 = mY.get(0);
		int x0 = mX.get(0);
		// Search left of (x0, y0)
		int x = x0 - 1;
		while (x >= 0) {
			if (hasBoardTile(x, y0, board) == false) break;
			x0 = x;
			x--;
		}	
		// Search right of (x0,y0)
		x = x0;
		while (x < board.getWidth()) {
			Tile tile = getBoardTile(x, y0, board);
			if (tile == null) break;
			boolean isPartOfMove = hasTile(x, y0);
			mainWord.addTile(x, y0, tile, isPartOfMove);
			x++;
		}		
		
		// If the main word is only one letter we are probably here cause of an invalid move
		if (mainWord.size() == 1) return getMainWordVertical(board);

		return mainWord;
	}

	private MainWord getMainWordVertical(Board board) {
		MainWord mainWord = new MainWord();
		
		// Search vertical on the first tile (x0, y0)
		int y0 = mY.get(0);
		int x0 = mX.get(0);
		// Search above (x0, y0)
		int y = y0 - 1;
		while (y >= 0) {
			if (hasBoardTile(x0, y, board) == false) break;
			y0 = y;
			y--;
		}		
		// Search below of (x0,y0)
		y = y0;
		while (y < board.getHeight()) {
			Tile tile = getBoardTile(x0, y, board);
			if (tile == null) break;
			boolean isPartOfMove = hasTile(x0, y);
			mainWord.addTile(x0, y, tile, isPartOfMove);

			y++;
		}		
		
		// A one-letter word here comes from a lone tile, whose horizontal search came first, or
		// from an invalid move; it is kept as it is.
		return mainWord;
	}
	
	/**
	 * Each placed tile becomes [x, y, letter as a string, blank flag]. The words array holds the
	 * text of every new word in getNewWords order.
	 */
	public JSONObject toJson(Game game) throws JSONException {
		JSONObject data = new JSONObject();
		
		data.put("ruleset", game.getRuleset());
		
		List<Word> words = getNewWords(game.getBoard());
		JSONArray jwords = new JSONArray();
		for (Word word : words) {
			jwords.put(word.toString());
		}
		data.put("words", jwords);
		
		JSONArray jmoves = new JSONArray();
		for (int i = 0; i < size(); i++) {
			Tile tile = getTile(i);
			JSONArray move = new JSONArray();
			move.put(mX.get(i));
			move.put(mY.get(i));
			move.put("" + tile.getLetter());
			move.put(tile.isBlank());
			jmoves.put(move);
		}
		data.put("move", jmoves);
		
		return data;
	}

}
