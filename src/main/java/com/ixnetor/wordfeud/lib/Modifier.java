/*
 * Score multiplier for a board square: each factory sets a letter and a word multiplier, which
 * getTilePoints and getWordPoints apply only while the modifier is enabled. After disable, both
 * methods return their input unchanged.
 */
package com.ixnetor.wordfeud.lib;

public class Modifier {
	/**
	 * The identifiers are distinct powers of two (1, 2, 4, 8), so they can be combined as bit
	 * flags.
	 */
	public static final int MODIFIER_NONE = 0;
	public static final int MODIFIER_DOUBLE_LETTER = 1;
	public static final int MODIFIER_TRIPLE_LETTER = 2;
	public static final int MODIFIER_DOUBLE_WORD = 4;
	public static final int MODIFIER_TRIPLE_WORD = 8;

	int mIdentifier;
	int mTileMult;
	int mWordMult;
	boolean mEnabled = true;
	
	private Modifier(int tileMult, int wordMult, int identifier) {
		mTileMult = tileMult;
		mWordMult = wordMult;
		mIdentifier = identifier;
	}

	public static Modifier createDoubleLetterModifier() {
		return new Modifier(2, 1, MODIFIER_DOUBLE_LETTER);
	}

	public static Modifier createTripleLetterModifier() {
		return new Modifier(3, 1, MODIFIER_TRIPLE_LETTER);
	}

	public static Modifier createDoubleWordModifier() {
		return new Modifier(1, 2, MODIFIER_DOUBLE_WORD);
	}
	
	public static Modifier createTripleWordModifier() {
		return new Modifier(1, 3, MODIFIER_TRIPLE_WORD);
	}

	public int getIdentifier() {
		return mIdentifier;
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void disable() {
		mEnabled = false;
	}

	public int getTilePoints(final int baseTilePoints) {
		// A triple-letter modifier turns 4 base points into 12, or leaves 4 once disabled.
		return baseTilePoints * (mEnabled ? mTileMult : 1);
	}

	public int getWordPoints(final int baseWordPoints) {
		return baseWordPoints * (mEnabled ? mWordMult : 1);
	}
}
