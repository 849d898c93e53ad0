/*
 * Plays through the board screen end to end. openBoard starts the game list, taps a game, builds
 * the board activity from the intent the list started, and hands the engine a surface size. Tests
 * then place tiles by feeding touch coordinates to the engine, press buttons and menu items, and
 * poll with waitFor until the server replies land. Opponent moves go straight to the GameServer
 * through callAs and are pulled in with requestImmediateUpdate; tests call leaveBoard before
 * opening another board.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ixnetor.wordfeud.full.WordFeudFullBoardActivity;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The board, opened from the game list against the game server stand-in. No GL device exists
 * here, so the tests lay the engine out on a 480x800 surface and touch it through its own methods.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
	/** A GL that draws nothing: the engine only loads textures into it. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(BoardJobsTest.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> null);

	private final GameServer mServer = TestWordFeudApplication.server();
	private long mAlice;
	private long mBob;
	/**
	 * Built on the first openBoard and only restarted on later ones, so one list activity serves
	 * the whole test.
	 */
	private ActivityController<WordFeudActivity> mList;
	private ActivityController<WordFeudFullBoardActivity> mBoard;

	@Before
	public void logInAlice() {
		mAlice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		mBob = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("x"));
		// Only the first user logs in to the app; the second one acts through mServer.callAs.
		logInAs(mAlice, "pw");
	}

	@Test
	public void openingAGameShowsPlayersScoresBagAndLastMove() throws Exception {
		// The first user id given is the player at position 0, who moves first.
		long game = mServer.createGame(mBob, mAlice, 0, 0);
		long second = mServer.createGame(mBob, mAlice, 0, 0);
		mServer.setRack(game, mBob, "HIQUEST");
		JSONObject hi = new JSONObject().put("ruleset", 0).put("words", new JSONArray().put("HI"))
				.put("move", new JSONArray("[[7,7,\"H\",false],[8,7,\"I\",false]]"));
		// The opponent's move goes straight to the server as JSON with ruleset, words and move,
		// each tile given as column, row, letter and a blank flag.
		mServer.callAs(mBob, "/game/" + game + "/move/", hi.toString());

		BoardActivity board = openBoard(game);
		// bob (position 0) and his score, the bag, alice, and bob's move
		assertEquals("bob\n5\n84\nalice\n0\nbob played HI for 5 points\n", header(board));
		assertEquals(1, mServer.getRequestLog().stream().filter("/board/0/"::equals).count());
		// The tile points of ruleset 0 were saved in the settings as JSON, with Q worth 10.
		assertTrue(WordFeudApplication.getInstance().getSettings().getJSONTilePoints(0).contains("\"Q\":10"));
		Game shown = getService().getGame(game);
		assertEquals('H', shown.getBoard().getTile(7, 7).getLetter());
		assertEquals(Modifier.MODIFIER_TRIPLE_WORD, shown.getBoard().getModifierIdentifier(0, 0));

		// Another game on that board: the squares and points come from the settings.
		leaveBoard();
		openBoard(second);
		assertTrue(mServer.getRequestLog().contains("/game/" + second + "/"));
		// The second game is fetched, but neither its board layout nor its tile points are fetched
		// again.
		assertEquals(1, mServer.getRequestLog().stream().filter("/board/0/"::equals).count());
		assertEquals(1, mServer.getRequestLog().stream().filter("/tile_points/0/"::equals).count());
	}

	@Test
	public void placedTilesWithABlankArePlayedAndTheReplyUpdatesTheBoard() throws Exception {
		long game = mServer.createGame(mAlice, mBob, 0, 0);
		// The ? in the rack is a blank tile, in tray slot 3.
		mServer.setRack(game, mAlice, "CAT?ZEE");
		BoardActivity board = openBoard(game);
		GameEngine engine = engine(board);

		// One tile on an empty board is no move: the app says so and sends nothing.
		drag(engine, tray(0), square(7, 7));
		play(board);
		assertTrue(dialogText().contains(board.getString(R.string.invalid_tile_placement)));
		assertFalse(mServer.getRequestLog().contains("/game/" + game + "/move/"));
		// The dialog is dismissed so that later waits on dialogText do not find its text.
		ShadowDialog.getLatestDialog().dismiss();

		// A word the server refuses changes nothing.
		mServer.addIllegalWord("CAT");
		drag(engine, tray(1), square(8, 7));
		drag(engine, tray(2), square(9, 7));
		play(board);
		waitFor("the refusal", () -> dialogText().contains(board.getString(R.string.invalid_word_message)));
		// The score is still 0, the bag 86, the turn unchanged, and the three tiles stay placed.
		assertEquals("alice\n0\n86\nbob\n0\nYour turn\n", header(board));
		assertEquals(3, engine.getMove().size());
		ShadowDialog.getLatestDialog().dismiss();

		drag(engine, tray(3), square(10, 7));
		// Dropping the blank opens the letter picker, where S is chosen.
		chooseBlankLetter("S");
		play(board);
		waitFor("the move's reply", () -> header(board).contains("You played CATS for 5 points"));

		JSONObject sent = mServer.getLastRequest("/game/" + game + "/move/");
		assertEquals("[\"CATS\"]", sent.getJSONArray("words").toString());
		// The blank goes out with its chosen letter and the blank flag true.
		assertEquals("[10,7,\"S\",true]", sent.getJSONArray("move").getJSONArray(3).toString());
		// CATS scores 5, and the bag falls from 86 to 82 as four tiles refill the rack.
		assertEquals("alice\n5\n82\nbob\n0\nYou played CATS for 5 points\n", header(board));
		JSONObject player = mServer.getGameJson(game, mAlice).getJSONArray("players").getJSONObject(0);
		assertEquals(player.getJSONArray("rack").toString(), rackJson(getService().getGame(game)));
		// After the reply the tray is full again, the move is empty, and the Play/Pass button is
		// disabled on the opponent's turn.
		waitFor("the new tiles on the tray, bob's turn", () -> trayCount(engine) == 7 && engine.getMove().size() == 0
				&& !board.findViewById(R.id.PlayPassButton).isEnabled());
	}

	@Test
	public void clearShuffleSwapAndResign() throws Exception {
		long game = mServer.createGame(mAlice, mBob, 0, 0);
		long other = mServer.createGame(mAlice, mBob, 0, 0);
		mServer.setRack(game, mAlice, "ABCDEFG");
		BoardActivity board = openBoard(game);
		GameEngine engine = engine(board);
		// The same button reads Clear while tiles are placed and Shuffle when none are.
		Button clear = board.findViewById(R.id.ClearButton);

		drag(engine, tray(0), square(7, 7));
		waitFor("the clear button", () -> clear.getText().equals("Clear"));
		clear.performClick();
		waitFor("the tile back on the tray", () -> engine.getMove().size() == 0 && trayCount(engine) == 7);
		waitFor("the shuffle button", () -> clear.getText().equals("Shuffle"));
		String before = trayLetters(engine);
		// A shuffle may return the same order by chance, so it is retried up to 10 times with a
		// short pause.
		for (int i = 0; i < 10 && trayLetters(engine).equals(before); i++) {
			clear.performClick();
			Thread.sleep(50);
		}
		assertTrue(!trayLetters(engine).equals(before) && sorted(trayLetters(engine)).equals("ABCDEFG"));

		board.findViewById(R.id.SwapButton).performClick();
		AlertDialog swap = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each toggle in the swap dialog carries its Tile as its tag, and only A and G are
		// checked.
		for (View toggle : views(swap.getWindow().getDecorView(), ToggleButton.class)) {
			char letter = ((Tile) toggle.getTag()).getLetter();
			((ToggleButton) toggle).setChecked(letter == 'A' || letter == 'G');
		}
		swap.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the swap's reply", () -> header(board).contains("You swapped 2 tiles"));
		assertEquals("[\"A\",\"G\"]", mServer.getLastRequest("/game/" + game + "/swap/").getJSONArray("tiles").toString());
		JSONObject player = mServer.getGameJson(game, mAlice).getJSONArray("players").getJSONObject(0);
		assertEquals(player.getJSONArray("rack").toString(), rackJson(getService().getGame(game)));
		// Two tiles go back and two come out, so the bag stays at 86.
		assertTrue(header(board).contains("\n86\n"));

		// bob's turn now: resigning is refused without a call
		shadowOf(board).clickMenuItem(R.id.MenuResign);
		assertTrue(dialogText().contains(board.getString(R.string.resign_not_allowed)));
		assertFalse(mServer.getRequestLog().contains("/game/" + game + "/resign/"));

		leaveBoard();
		BoardActivity otherBoard = openBoard(other);
		shadowOf(otherBoard).clickMenuItem(R.id.MenuResign);
		// On the local player's turn a confirmation dialog comes first.
		assertTrue(dialogText().contains(otherBoard.getString(R.string.confirm_resign)));
		confirm();
		waitFor("the resignation", () -> dialogText().contains("You lost against bob"));
		assertEquals(Game.END_GAME_RESIGNED, mServer.getGameJson(other, mAlice).getInt("end_game"));
	}

	@Test
	public void leavingAndReopeningKeepsThePlacedTiles() throws Exception {
		long game = mServer.createGame(mAlice, mBob, 0, 0);
		mServer.setRack(game, mAlice, "CAT?ZEE");
		GameEngine engine = engine(openBoard(game));
		drag(engine, tray(0), square(7, 7));
		drag(engine, tray(3), square(8, 7));
		chooseBlankLetter("O");
		leaveBoard();

		BoardActivity board = openBoard(game);
		engine = engine(board);
		Move move = engine.getMove();
		assertEquals(2, move.size());
		assertEquals("CO", "" + move.getTile(0).getLetter() + move.getTile(1).getLetter());
		assertEquals(5, trayCount(engine));
		play(board);
		waitFor("the move's reply", () -> header(board).contains("You played CO for 3 points"));
		assertEquals("[8,7,\"O\",true]", mServer.getLastRequest("/game/" + game + "/move/").getJSONArray("move").getJSONArray(1).toString());
	}

	@Test
	public void aPlacedBlankKeepsItsLetterWhenTheOpponentsMoveArrives() throws Exception {
		// The opponent moves first, so the blank is placed while waiting for that move.
		long game = mServer.createGame(mBob, mAlice, 0, 0);
		mServer.setRack(game, mAlice, "CAT?ZEE");
		mServer.setRack(game, mBob, "HIQUEST");
		BoardActivity board = openBoard(game);
		GameEngine engine = engine(board);
		drag(engine, tray(3), square(9, 7));
		chooseBlankLetter("S");

		JSONObject hi = new JSONObject().put("ruleset", 0).put("words", new JSONArray().put("HI"))
				.put("move", new JSONArray("[[7,7,\"H\",false],[8,7,\"I\",false]]"));
		mServer.callAs(mBob, "/game/" + game + "/move/", hi.toString());
		// Asks the service to fetch now, so the opponent's move arrives within the wait.
		getService().requestImmediateUpdate();
		waitFor("bob's move on the board", () -> header(board).contains("bob played HI"));
		play(board);
		waitFor("the move's reply", () -> header(board).contains("You played HIS"));
		// Only the blank is sent, still S, forming HIS with the opponent's HI.
		assertEquals("[[9,7,\"S\",true]]", mServer.getLastRequest("/game/" + game + "/move/").getJSONArray("move").toString());
	}

	@Test
	public void tilesPlacedWhereTheOpponentThenPlaysGoBackToTheTray() throws Exception {
		long game = mServer.createGame(mBob, mAlice, 0, 0);
		mServer.setRack(game, mAlice, "CATSZEE");
		mServer.setRack(game, mBob, "HIUSQET");
		JSONObject hi = new JSONObject().put("ruleset", 0).put("words", new JSONArray().put("HI"))
				.put("move", new JSONArray("[[7,7,\"H\",false],[8,7,\"I\",false]]"));
		mServer.callAs(mBob, "/game/" + game + "/move/", hi.toString());
		mServer.callAs(mAlice, "/game/" + game + "/pass/", "[]");
		BoardActivity board = openBoard(game);
		GameEngine engine = engine(board);
		// The count before any tile is placed: the squares plus the two tiles of HI.
		int boardItems = boardItem(engine).mChildren.size();
		// Both tiles go on the very squares that the opponent's next move takes.
		drag(engine, tray(0), square(7, 8));
		drag(engine, tray(1), square(8, 8));

		JSONObject us = new JSONObject().put("ruleset", 0).put("words", new JSONArray().put("US"))
				.put("move", new JSONArray("[[7,8,\"U\",false],[8,8,\"S\",false]]"));
		mServer.callAs(mBob, "/game/" + game + "/move/", us.toString());
		getService().requestImmediateUpdate();
		waitFor("bob's move on the board", () -> header(board).contains("bob played US"));
		// The clash sends both placed tiles back, leaving an empty move and a full tray.
		waitFor("both tiles back on the tray", () -> engine.getMove().size() == 0 && trayCount(engine) == 7);
		// the squares and the board's four tiles, none left over from the board before the update
		assertEquals(boardItems + 2, boardItem(engine).mChildren.size());
	}

	@Test
	public void theBoardMenuReachesItsScreensAndCalls() throws Exception {
		long game = mServer.createGame(mAlice, mBob, 0, 0);
		// The opponent resigns before the board opens, so the game is already over.
		mServer.callAs(mBob, "/game/" + game + "/resign/", "[]");
		BoardActivity board = openBoard(game);

		shadowOf(board).clickMenuItem(R.id.MenuSettings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		shadowOf(board).clickMenuItem(R.id.MenuHelp);
		assertEquals(Intent.ACTION_VIEW, shadowOf(board).getNextStartedActivity().getAction());
		shadowOf(board).clickMenuItem(R.id.MenuChat);
		Intent chat = shadowOf(board).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// Chat is opened for this game through the game id extra.
		assertEquals(game, chat.getLongExtra(BaseActivity.EXTRA_GAME_ID, -1));

		shadowOf(board).clickMenuItem(R.id.MenuAddFriend);
		waitFor("the friend", () -> board.getString(R.string.friend_added).equals(ShadowToast.getTextOfLatestToast()));
		// The friend request carries the opponent's id.
		assertEquals(mBob, mServer.getLastRequest("/relationship/create/").getLong("id"));

		shadowOf(board).clickMenuItem(R.id.MenuRematch);
		waitFor("the invitation", () -> dialogText().contains(board.getString(R.string.invite_sent)));
		assertEquals("bob", mServer.getLastRequest("/invite/new/").getString("invitee"));
	}

	@Test
	public void theLastPassEndsTheGameWithTheFinalScores() throws Exception {
		long game = mServer.createGame(mBob, mAlice, 0, 0);
		mServer.setRack(game, mAlice, "QUIZAAA");
		mServer.setRack(game, mBob, "EEEEEEE");
		// Five passes, alternating and starting with the opponent; the local player's pass below
		// is the sixth, which ends the game.
		for (int i = 0; i < 5; i++) {
			mServer.callAs(i % 2 == 0 ? mBob : mAlice, "/game/" + game + "/pass/", "[]");
		}
		BoardActivity board = openBoard(game);
		Button pass = board.findViewById(R.id.PlayPassButton);
		waitFor("the pass button", () -> pass.getText().equals("Pass"));
		pass.performClick();
		assertTrue(dialogText().contains(board.getString(R.string.confirm_pass)));
		confirm();
		waitFor("the end", () -> dialogText().contains("You lost against bob"));
		// the reply's scores: each player loses the points left on the rack
		assertEquals("bob\n-7\n86\nalice\n-25\nYou passed\n", header(board));
		assertEquals(Game.END_GAME_NORMAL, getService().getGame(game).getEndGame());

		leaveBoard();
		mList.restart().start().resume();
		ListView games = mList.get().findViewById(R.id.GameListView);
		// Back on the list, row 1 is the finished-games header and row 2 the ended game.
		assertEquals(board.getString(R.string.finished_games), screenText(games.getAdapter().getView(1, null, games)).trim());
		assertEquals(game, games.getAdapter().getItemId(2));
	}

	private WordFeudService getService() {
		return WordFeudApplication.getInstance().getWordFeudService();
	}

	/** Taps the game in the list and opens the board the list starts, laid out on a surface. */
	private BoardActivity openBoard(long game) {
		if (mList == null) {
			mList = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		} else {
			mList.restart().start().resume();
		}
		ListView games = mList.get().findViewById(R.id.GameListView);
		// Games load in the background, and position stays -1 until the game appears.
		waitFor("the game in the list", () -> position(games, game) >= 0);
		games.performItemClick(null, position(games, game), game);
		// peek does not consume the intent, so getNextStartedActivity can still take it after the
		// list pauses.
		waitFor("the board", () -> shadowOf(mList.get()).peekNextStartedActivity() != null);
		mList.pause().stop();
		Intent intent = shadowOf(mList.get()).getNextStartedActivity();
		assertEquals(WordFeudFullBoardActivity.class.getName(), intent.getComponent().getClassName());
		mBoard = Robolectric.buildActivity(WordFeudFullBoardActivity.class, intent).setup();
		// With no real GL, the engine is told of a 480x800 surface through the GL that draws
		// nothing; square and tray assume that size.
		engine(mBoard.get()).onSurfaceChanged(GL, 480, 800);
		// A condition that is already true still idles the main looper once, running whatever the
		// board posted.
		waitFor("the board's texts", () -> true);
		return mBoard.get();
	}

	private void leaveBoard() {
		// The back press lets the board handle leaving, so placed tiles are kept, before the board
		// is paused and destroyed.
		mBoard.get().onBackPressed();
		mBoard.pause().stop().destroy();
	}

	private static int position(ListView games, long game) {
		for (int i = 0; i < games.getAdapter().getCount(); i++) {
			if (games.getAdapter().getItemId(i) == game) {
				return i;
			}
		}
		return -1;
	}

	/** The engine's board item: its children are the squares and the tiles on the board. */
	private static GraphicsItem boardItem(GameEngine engine) throws Exception {
		// mBoardItem is private, so it is read through reflection.
		Field field = GameEngine.class.getDeclaredField("mBoardItem");
		field.setAccessible(true);
		return (GraphicsItem) field.get(engine);
	}

	static GameEngine engine(BoardActivity board) {
		ViewGroup layout = board.findViewById(R.id.LinearLayout);
		// The GL surface view is the layout's second child.
		return ((BoardGLSurfaceView) layout.getChildAt(1)).getGameEngine();
	}

	/** The players, scores, bag and message above the board. */
	private static String header(BoardActivity board) {
		// The button labels are removed, leaving the players, scores, bag and message.
		return screenText(board.findViewById(R.id.LinearLayout)).replaceAll("(Play|Pass|Clear|Shuffle|Swap)\n", "");
	}

	/** Touch position of a square (zoomed in on the 480x800 surface, the board centred). */
	static float[] square(int column, int row) {
		// Column 7 maps to x 240, the middle of the 480 width, and each step is 60 pixels; y is
		// 800 less an offset that grows as the row number falls, so square(8, 7) is (300, 363.71).
		return new float[] { 240 + (column - 7) * 60, 800 - (436.2857f + (7 - row) * 60) };
	}

	static float[] tray(int slot) {
		// Seven slots span the 480 width, each about 68.57 wide, and are touched at their centre:
		// slot 0 is at x ≈ 34.29, near the bottom edge.
		return new float[] { (slot + 0.5f) * 480 / 7f, 800 - 35.2857f };
	}

	static void drag(GameEngine engine, float[] from, float[] to) {
		// A down, a scroll to the target and a tap-up there make a drag; the scroll distances are
		// passed as 0.
		engine.onDown(from[0], from[1]);
		engine.onScroll(to[0], to[1], 0, 0);
		engine.onSingleTapUp(to[0], to[1]);
	}

	private static void play(BoardActivity board) {
		Button play = board.findViewById(R.id.PlayPassButton);
		// Waits until the button is enabled and reads Play before clicking it.
		waitFor("the play button", () -> play.isEnabled() && play.getText().equals("Play"));
		play.performClick();
	}

	/** Picks the letter for the blank just placed, in the dialog the board shows. */
	private static void chooseBlankLetter(String letter) {
		// The picker shows each letter padded with two spaces on each side, so this matches a
		// whole letter.
		waitFor("the letter picker", () -> dialogText().contains("  " + letter + "  "));
		for (View button : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class)) {
			if (((Button) button).getText().toString().trim().equals(letter)) {
				button.performClick();
			}
		}
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Collects, depth first with the root first, every view in the tree that is an instance of
	 * type.
	 */
	private static List<View> views(View view, Class<?> type) {
		List<View> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	private static int trayCount(GameEngine engine) {
		return trayLetters(engine).length();
	}

	private static String trayLetters(GameEngine engine) {
		BoardState state = engine.getBoardState();
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < GameEngine.PLAYER_TILE_COUNT; i++) {
			// Empty rack slots are null and skipped, so trayCount is the number of tiles left on
			// the tray.
			if (state.getRackTile(i) != null) {
				letters.append(state.getRackTile(i).getLetter());
			}
		}
		return letters.toString();
	}

	private static String sorted(String letters) {
		char[] chars = letters.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	/** The local rack as the server writes it, a blank as "". */
	private static String rackJson(Game game) {
		JSONArray letters = new JSONArray();
		for (Tile tile : game.getLocalPlayer().getRack().getAll()) {
			letters.put(tile.isBlank() ? "" : String.valueOf(tile.getLetter()));
		}
		return letters.toString();
	}
}
