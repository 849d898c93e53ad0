/*
 * Maps letters to point values using two parallel arrays and builds Tile objects scored from them.
 * A set comes either from the built-in table for a language code or from a JSON object whose keys
 * are letters and whose values are points. Blank tiles always score 0 and carry the blank flag.
 */
package com.ixnetor.wordfeud.lib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileSet {
	private static final String TAG = "TileSet";

	/**
	 * Parallel arrays: index i pairs mLetters[i] with mPoints[i], so both must keep the same
	 * length and order.
	 */
	private char mLetters[];
	private int mPoints[];

	private TileSet(char letters[], int points[]) {
		mLetters = letters;
		mPoints = points;
	}

	public int getCount() {
		return mLetters.length;
	}

	public char getLetter(int i) {
		return mLetters[i];
	}

	public char[] getLetters() {
		// A copy is returned, so callers cannot change the table.
		return mLetters.clone();
	}

	public int getPoints(int i) {
		return mPoints[i];
	}

	public int getPoints(char letter) {
		// This is a linear scan, and if a letter appears twice the first match wins. A letter not
		// in the set is reported through Utils.debugFail and then scores 0.
		for (int i = 0; i < mLetters.length; i++) {
			if (mLetters[i] == letter) {
				return mPoints[i];
			}
		}

		Utils.debugFail(TAG, "Invalid letter: " + letter);
		return 0;
	}

	public Tile createTile(char letter) {
		// The score is looked up from the letter. In the English set, 'Q' gives a Tile worth 10
		// and 'E' one worth 1.
		return new Tile(letter, getPoints(letter));
	}

	public Tile createBlank() {
		return new Tile();
	}

	public Tile createBlank(char letter) {
		return new Tile(letter, 0, true);
	}

	public Tile createTile(char letter, boolean isBlank) {
		// A blank keeps the letter it stands for but scores 0 instead of that letter's points.
		if (isBlank) {
			return createBlank(letter);
		}

		return createTile(letter);
	}

	/**
	 * 
	 * @param lang
	 *            the language code
	 * @return the tileset for the given language
	 */
	public static TileSet forLanguage(String lang) {
		char[] letters = null;
		int[] points = null;
		// Only "en" is recognised, and any other code throws. A null lang throws
		// NullPointerException from equals.
		if (lang.equals("en")) {
			// English
			letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
					'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
			// Each entry lines up by index with the letter above it: A=1, B=3, … Z=10.
			points = new int[] { 1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10 };
		} else {
			throw new RuntimeException("Language " + lang + " not supported");
		}

		return new TileSet(letters, points);
	}

	public static TileSet fromJson(JSONObject obj) throws JSONException {
		JSONArray names = obj.names();
		final int count = names.length();
		char letters[] = new char[count];
		int points[] = new int[count];
		for (int i = 0; i < count; i++) {
			String name = names.getString(i);
			// Only the first character of each key is used, and letters follow the order that
			// names() returns.
			letters[i] = name.charAt(0);
			// Throws JSONException if the value for a key cannot be read as an int.
			points[i] = obj.getInt(name);
		}

		return new TileSet(letters, points);
	}
}
