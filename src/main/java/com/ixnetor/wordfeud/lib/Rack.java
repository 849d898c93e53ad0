package com.ixnetor.wordfeud.lib;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles a player holds, in the order the server sent them, with new tiles appended.
 */
public class Rack {
	private ArrayList<Tile> mTiles;

	public Rack() {
		mTiles = new ArrayList<Tile>();
	}

	/**
	 * The server sends a rack as an array of letters, for example ["A", "", "Q"]; an empty string
	 * is a blank, and otherwise only the first character is used. Points come from the tile set.
	 */
	public static Rack fromJson(JSONArray jsonRack, TileSet tileSet) throws JSONException {
		Rack rack = new Rack();
		for (int i = 0; i < jsonRack.length(); i++) {
			String letter = jsonRack.getString(i);
			if (letter.length() == 0) {
				rack.add(tileSet.createBlank());
			} else {
				rack.add(tileSet.createTile(letter.charAt(0)));
			}
		}
		return rack;
	}

	public int getTileCount() {
		return mTiles.size();
	}

	public Tile get(int i) {
		return mTiles.get(i);
	}

	/**
	 * Returns a copy: callers remove tiles from it as they match them up, which leaves the rack
	 * itself untouched.
	 */
	public List<Tile> getAll() {
		return new ArrayList<Tile>(mTiles);
	}

	public void add(Tile tile) {
		mTiles.add(tile);
	}

	/**
	 * Removes this very tile if the rack holds it, and otherwise the first equal one.
	 * 
	 * @return false if no equal tile was in the rack
	 */
	public boolean remove(Tile tile) {
		for (int i = 0; i < mTiles.size(); i++) {
			if (mTiles.get(i) == tile) {
				mTiles.remove(i);
				return true;
			}
		}
		return mTiles.remove(tile);
	}
}
