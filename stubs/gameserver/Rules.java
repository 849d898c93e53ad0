// Stands in for the real game server's board layouts and letter sets: the square types that
// /board/<id>/ returns (0 plain, 1 DL, 2 TL, 3 DW, 4 TW, the codes the app's Board.fromJson reads)
// and, per ruleset, the letter points that /tile_points/<ruleset>/ returns and the tiles of a new bag.
package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

final class Rules {
	static final int SIZE = 15;
	static final int CENTER = SIZE * (SIZE / 2) + SIZE / 2;
	static final int DL = 1;
	static final int TL = 2;
	static final int DW = 3;
	static final int TW = 4;

	/**
	 * Board 0, the standard layout (the same squares as the app's Board.createFromId(0)).
	 */
	private static final String[] STANDARD = {
		"4..1...4...1..4",
		"..3...1.1...3..",
		".3...2...2...3.",
		"1...3..1..3...1",
		"...3.......3...",
		"..2...1.1...2..",
		".1...1...1...1.",
		"4..1.......1..4",
		".1...1...1...1.",
		"..2...1.1...2..",
		"...3.......3...",
		"1...3..1..3...1",
		".3...2...2...3.",
		"..3...1.1...3..",
		"4..1...4...1..4",
	};

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int[] POINTS = { 1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10 };
	private static final int[] COUNTS = { 9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1 };
	private static final int BLANKS = 2;
	/**
	 * Ruleset 0 is the English-like set above. Every other ruleset adds these letters to it, each
	 * twice in the bag and worth EXTRA_POINTS.
	 */
	private static final String[] EXTRA_LETTERS = {
		"", "\u00c6\u00d8\u00c5", "\u00c4\u00d6", "\u00d1", "\u00c4\u00d6\u00dc", "\u00c6\u00d8", "\u00c7\u00c9", "\u00c0\u00c8"
	};
	private static final int EXTRA_POINTS = 4;

	private Rules() {
	}

	static boolean isRuleset(int ruleset) {
		return ruleset >= 0 && ruleset < EXTRA_LETTERS.length;
	}

	/**
	 * Letter -> points, blanks not included (they score 0).
	 */
	static Map<String, Integer> points(int ruleset) {
		Map<String, Integer> points = new LinkedHashMap<>();
		for (int i = 0; i < LETTERS.length(); i++) {
			points.put(String.valueOf(LETTERS.charAt(i)), POINTS[i]);
		}
		for (char c : EXTRA_LETTERS[ruleset].toCharArray()) {
			points.put(String.valueOf(c), EXTRA_POINTS);
		}
		return points;
	}

	/**
	 * A shuffled bag; a blank is the empty string, as the client writes it.
	 */
	static List<String> newBag(int ruleset, Random random) {
		List<String> bag = new ArrayList<>();
		for (int i = 0; i < LETTERS.length(); i++) {
			for (int n = 0; n < COUNTS[i]; n++) {
				bag.add(String.valueOf(LETTERS.charAt(i)));
			}
		}
		for (char c : EXTRA_LETTERS[ruleset].toCharArray()) {
			bag.add(String.valueOf(c));
			bag.add(String.valueOf(c));
		}
		for (int n = 0; n < BLANKS; n++) {
			bag.add("");
		}
		Collections.shuffle(bag, random);
		return bag;
	}

	/**
	 * Square types, row-major (index SIZE * y + x). Board 0 is the standard layout; any other id is
	 * a "random" layout: the standard squares shuffled with the id as seed, so the same id always
	 * gives the same layout.
	 */
	static int[] squares(int boardId) {
		int[] squares = new int[SIZE * SIZE];
		for (int i = 0; i < squares.length; i++) {
			char c = STANDARD[i / SIZE].charAt(i % SIZE);
			squares[i] = c == '.' ? 0 : c - '0';
		}
		if (boardId != 0) {
			Random random = new Random(boardId);
			for (int i = squares.length - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int swap = squares[i];
				squares[i] = squares[j];
				squares[j] = swap;
			}
		}
		return squares;
	}

	static JSONArray boardJson(int boardId) {
		int[] squares = squares(boardId);
		JSONArray rows = new JSONArray();
		for (int y = 0; y < SIZE; y++) {
			JSONArray row = new JSONArray();
			for (int x = 0; x < SIZE; x++) {
				row.put(squares[SIZE * y + x]);
			}
			rows.put(row);
		}
		return rows;
	}
}
