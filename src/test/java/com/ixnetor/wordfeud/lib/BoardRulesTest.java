/*
 * Tests move legality, word finding, and the reading of the board, tile set and rack from the
 * server's JSON, under Robolectric. Every tile comes from one English tile set. move() lays
 * letters in a straight line, and boardWithHi() gives a board that already holds HI, so most
 * checks compare a move against an empty board or against HI. The last test gives a saved board
 * state to a GameEngine and checks that the saved blank lands on the blank of a rack read from
 * JSON.
 */
package com.ixnetor.wordfeud.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the board: move legality and word finding, the board, rack and tile set. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	/**
	 * Builds the tiles of every helper move and fixed board; its letter values are checked too,
	 * with W worth 4 and X worth 8.
	 */
	private final TileSet mTileSet = TileSet.forLanguage("en");

	/** A move of these letters from (x, y) along the row or down the column. */
	private Move move(int x, int y, boolean across, String letters) {
		Move move = new Move();
		for (int i = 0; i < letters.length(); i++) {
			// Across moves step x and keep y, down moves step y and keep x: move(7, 8, true, "AX")
			// puts A at (7, 8) and X at (8, 8).
			move.addTile(across ? x + i : x, across ? y : y + i, mTileSet.createTile(letters.charAt(i)));
		}
		return move;
	}

	/** An empty board with HI at (7, 7) and (8, 7). */
	private Board boardWithHi() {
		Board board = new Board(15, 15);
		board.setTile(7, 7, mTileSet.createTile('H'));
		board.setTile(8, 7, mTileSet.createTile('I'));
		return board;
	}

	/**
	 * Turns the words into their strings, so the asserts compare plain lists in the order
	 * getNewWords returns them.
	 */
	private static List<String> words(List<Word> words) {
		List<String> texts = new ArrayList<>();
		for (Word word : words) {
			texts.add(word.toString());
		}
		return texts;
	}

	@Test
	public void aMoveIsLegalInOneUnbrokenLineThroughTheCentreOrTouchingTheBoard() {
		Board empty = new Board(15, 15);
		// A move with no tiles is never legal, even on an empty board.
		assertFalse(new Move().isLegal(empty));
		assertTrue(move(6, 7, true, "HI").isLegal(empty));
		assertFalse("the first move covers the centre", move(1, 1, true, "HI").isLegal(empty));
		assertFalse("the first move has two tiles", move(7, 7, true, "A").isLegal(empty));
		// A at (7, 7) and B at (8, 8) share neither a row nor a column, so this move is not in one
		// line.
		Move diagonal = move(7, 7, true, "A");
		diagonal.addTile(8, 8, mTileSet.createTile('B'));
		assertFalse(diagonal.isLegal(empty));

		Board hi = boardWithHi();
		assertTrue("one tile beside the board's", move(9, 7, true, "S").isLegal(hi));
		assertFalse("not touching", move(3, 3, true, "AT").isLegal(hi));
		// A at (6, 8) and E at (8, 8) leave (7, 8) open under the H, and no board tile fills it,
		// so the line is broken.
		Move gap = move(6, 8, true, "A");
		gap.addTile(8, 8, mTileSet.createTile('E'));
		assertFalse(gap.isLegal(hi));
		// A at (6, 7) and S at (9, 7) enclose the board's H and I, which makes one unbroken row,
		// AHIS.
		Move bridged = move(6, 7, true, "A");
		bridged.addTile(9, 7, mTileSet.createTile('S'));
		assertTrue("the board's tiles fill the gap", bridged.isLegal(hi));
	}

	@Test
	public void theWordsOfAMoveRunThroughItsTilesAndTheBoards() {
		Board hi = boardWithHi();
		// S at (9, 7) extends HI to HIS; the size counts the board's two tiles, and isPartOfMoveAt
		// tells the placed S from the H.
		MainWord his = move(9, 7, true, "S").getMainWord(hi);
		assertEquals(3, his.size());
		assertTrue(his.isPartOfMoveAt(9, 7) && !his.isPartOfMoveAt(7, 7));
		assertEquals(List.of("HIS"), words(move(9, 7, true, "S").getNewWords(hi)));

		// A lone tile under H makes no word across, so the word runs down.
		assertEquals(2, move(7, 8, true, "A").getMainWord(hi).size());
		assertEquals(List.of("HAT"), words(move(7, 8, false, "AT").getNewWords(hi)));
		// AX under HI forms AX across and HA and IX down, listed with the main word first.
		assertEquals(List.of("AX", "HA", "IX"), words(move(7, 8, true, "AX").getNewWords(hi)));

		// A lone tile touching nothing is a one-letter word either way (no endless search).
		assertEquals(1, move(3, 3, true, "A").getMainWord(hi).size());
		assertEquals(List.of("A"), words(move(3, 3, true, "A").getNewWords(hi)));
		// A at (3, 3) and B at (3, 5) leave (3, 4) empty, and only A comes back as a word.
		Move gap = move(3, 3, false, "A");
		gap.addTile(3, 5, mTileSet.createTile('B'));
		assertEquals(List.of("A"), words(gap.getNewWords(hi)));
	}

	@Test
	public void boardTileSetAndRackAreReadFromTheServersJson() throws Exception {
		JSONArray squares = new JSONArray();
		for (int y = 0; y < 15; y++) {
			// Every row is the same, so the value at column x is the same for any y; the check
			// reads the last row, y = 14.
			squares.put(new JSONArray("[0,1,2,3,4,0,0,0,0,0,0,0,0,0,0]"));
		}
		Board board = Board.fromJson(squares);
		int[] identifiers = new int[5];
		for (int x = 0; x < 5; x++) {
			identifiers[x] = board.getModifierIdentifier(x, 14);
		}
		// The raw values 0 to 4 come back as 0, 1, 2, 4, 8, so each nonzero n reads as 1 shifted
		// left by n - 1, for example 4 gives 8.
		assertEquals("[0, 1, 2, 4, 8]", java.util.Arrays.toString(identifiers));
		TileSet tileSet = TileSet.fromJson(new JSONObject("{\"A\":1,\"Q\":10}"));
		// Each entry gives x, y, the letter and whether it is a blank: Q at (7, 7) scores 10 from
		// the JSON tile set, and the blank A at (8, 7) scores 0.
		board.addJsonTiles(new JSONArray("[[7,7,\"Q\",false],[8,7,\"A\",true]]"), tileSet);
		assertEquals(10, board.getTile(7, 7).getPoints());
		// These points come from the English set, not from the JSON set.
		assertEquals(4, mTileSet.createTile('W').getPoints());
		assertEquals(8, mTileSet.createTile('X').getPoints());
		assertTrue(board.getTile(8, 7).isBlank() && board.getTile(8, 7).getPoints() == 0);

		Rack rack = Rack.fromJson(new JSONArray("[\"A\",\"\",\"A\"]"), tileSet);
		assertTrue(rack.get(1).isBlank() && rack.get(1).getLetter() == ' ');
		Tile first = rack.get(0);
		// rack.get(2) is the second A; it is removed by identity, so the first A stays at index 0.
		assertTrue(rack.remove(rack.get(2)));
		assertSame("the very tile goes, not the first equal one", first, rack.get(0));
		assertEquals(2, rack.getTileCount());
		// An equal but different A is still accepted, and a Q that is not in the rack is refused.
		assertTrue("an equal tile", rack.remove(tileSet.createTile('A')));
		assertFalse(rack.remove(tileSet.createTile('Q')));
	}

	@Test
	public void aSavedBlankIsRestoredOntoTheBlankOfAFreshlyFetchedRack() throws Exception {
		Rack rack = Rack.fromJson(new JSONArray("[\"C\",\"A\",\"\"]"), mTileSet);
		Game game = new Game();
		game.setBoard(new Board(15, 15));
		game.setTileSet(mTileSet);
		game.setRunning(true);
		// Only alice gets the rack, so the saved tray and board tiles are matched against her
		// tiles.
		game.setPlayers(new Player[] { new Player(1, "alice", 0, rack, true, 0), new Player(2, "bob", 0, null, false, 0) });
		// as the settings read it back: C and a blank played as O on the board, A on the tray
		BoardState saved = new BoardState();
		saved.addBoardTile(7, 7, mTileSet.createTile('C'));
		saved.addBoardTile(8, 7, mTileSet.createTile('O', true));
		saved.setRackTile(0, mTileSet.createTile('A'));

		GameEngine engine = new GameEngine(RuntimeEnvironment.getApplication(), game, saved, true);
		// The move is read after onSurfaceChanged, which uses the GL object shared with
		// BoardJobsTest on a 480 by 800 surface.
		engine.onSurfaceChanged(BoardJobsTest.GL, 480, 800);
		Move move = engine.getMove();
		// The two saved board tiles, C and the blank played as O, become the pending move, and C
		// at (7, 7) with O beside it is legal on the empty board.
		assertEquals(2, move.size());
		assertEquals('O', move.getTile(1).getLetter());
		assertTrue(move.isLegal(game.getBoard()));
		// playing it takes the rack's blank out of the rack
		assertTrue(rack.remove(move.getTile(1)));
		assertEquals(2, rack.getTileCount());
	}
}
