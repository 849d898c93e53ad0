// Stands in for one game as the real game server keeps it: board tiles, racks, bag, scores, turn,
// move and pass counts, last move and chat, with the placement checks and scoring that a move, swap,
// pass or resign goes through. There is no dictionary: every word counts unless a test marked it
// illegal.
package gameserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameState {
	static final int RACK_SIZE = 7;
	/**
	 * Consecutive passes (swaps and moves reset the count, as the client's pass_count does) that end
	 * the game.
	 */
	static final int MAX_PASSES = 6;
	/**
	 * Extra points for laying the whole rack: none.
	 */
	static final int BINGO_BONUS = 0;
	static final int END_RUNNING = 0;
	static final int END_NORMAL = 1;
	static final int END_RESIGNED = 2;

	private static final int SIZE = Rules.SIZE;

	final long id;
	final int boardId;
	final int ruleset;
	final long created;
	final long[] players;
	final int[] scores;
	final List<List<String>> racks = new ArrayList<>();
	final List<String> bag;
	final List<JSONObject> chat = new ArrayList<>();
	long updated;
	int current;
	int moveCount;
	int passCount;
	int endGame = END_RUNNING;
	boolean running = true;
	JSONObject lastMove;

	private final String[] mLetters = new String[SIZE * SIZE];
	private final boolean[] mBlanks = new boolean[SIZE * SIZE];
	private final int[] mSquares;
	private final Map<String, Integer> mPoints;
	private final Random mRandom;

	GameState(long id, int boardId, int ruleset, long[] players, Random random, long now) {
		this.id = id;
		this.boardId = boardId;
		this.ruleset = ruleset;
		this.players = players;
		this.created = now;
		this.updated = now;
		scores = new int[players.length];
		mSquares = Rules.squares(boardId);
		mPoints = Rules.points(ruleset);
		mRandom = random;
		bag = Rules.newBag(ruleset, random);
		for (int p = 0; p < players.length; p++) {
			racks.add(draw(RACK_SIZE));
		}
	}

	int position(long userId) {
		for (int p = 0; p < players.length; p++) {
			if (players[p] == userId) {
				return p;
			}
		}
		return -1;
	}

	/**
	 * Places tiles sent as [x, y, letter, isBlank] (a blank carries the letter it stands for).
	 */
	JSONObject move(long userId, JSONArray jsonTiles, Set<String> illegalWords, long now) {
		int pos = turn(userId);
		int count = jsonTiles.length();
		if (count == 0) {
			throw illegal("No tiles placed");
		}
		List<String> rack = new ArrayList<>(racks.get(pos));
		String[] letters = mLetters.clone();
		boolean[] blanks = mBlanks.clone();
		Set<Integer> placed = new HashSet<>();
		JSONArray moveTiles = new JSONArray();
		boolean sameRow = true;
		boolean sameColumn = true;
		int first = -1;
		for (int i = 0; i < count; i++) {
			JSONArray tile = jsonTiles.optJSONArray(i);
			if (tile == null || tile.length() < 4) {
				throw illegal("A tile is [x, y, letter, is_blank]");
			}
			int x = tile.optInt(0, -1);
			int y = tile.optInt(1, -1);
			String letter = tile.optString(2, "").toUpperCase(Locale.ROOT);
			boolean blank = tile.optBoolean(3, false);
			if (x < 0 || y < 0 || x >= SIZE || y >= SIZE || letters[SIZE * y + x] != null) {
				throw illegal("Square " + x + "," + y + " is off the board or taken");
			}
			if (!mPoints.containsKey(letter)) {
				throw illegal("Unknown letter: '" + letter + "'");
			}
			if (!rack.remove(blank ? "" : letter)) {
				throw illegal("Tile not in rack: " + (blank ? "blank" : letter));
			}
			int index = SIZE * y + x;
			letters[index] = letter;
			blanks[index] = blank;
			placed.add(index);
			moveTiles.put(new JSONArray().put(x).put(y).put(letter).put(blank));
			if (first < 0) {
				first = index;
			}
			sameRow &= y == first / SIZE;
			sameColumn &= x == first % SIZE;
		}
		if (!sameRow && !sameColumn) {
			throw illegal("The tiles must lie in one row or column");
		}
		// As the client's Move.getMainWord: along the row unless that gives a one-letter word.
		boolean horizontal = sameRow && (count > 1 || word(letters, first, 1, 0).size() > 1);
		int dx = horizontal ? 1 : 0;
		int dy = 1 - dx;
		List<Integer> mainWord = word(letters, first, dx, dy);
		if (!mainWord.containsAll(placed)) {
			throw illegal("The tiles must form one unbroken line");
		}
		if (mainWord.size() < 2) {
			throw illegal("A word has at least two letters");
		}
		if (isEmpty() ? !placed.contains(Rules.CENTER) : !touchesBoard(placed)) {
			throw illegal(isEmpty() ? "The first word must cover the center" : "The word must touch the tiles on the board");
		}

		List<List<Integer>> words = new ArrayList<>();
		words.add(mainWord);
		for (int index : placed) {
			List<Integer> cross = word(letters, index, dy, dx);
			if (cross.size() > 1) {
				words.add(cross);
			}
		}
		int points = count == RACK_SIZE ? BINGO_BONUS : 0;
		for (List<Integer> word : words) {
			String text = text(letters, word);
			if (illegalWords.contains(text)) {
				throw new GameServer.Fail("illegal_word", "Not in the word list: " + text);
			}
			points += score(word, letters, blanks, placed);
		}

		System.arraycopy(letters, 0, mLetters, 0, letters.length);
		System.arraycopy(blanks, 0, mBlanks, 0, blanks.length);
		List<String> newTiles = draw(count);
		rack.addAll(newTiles);
		racks.set(pos, rack);
		scores[pos] += points;
		passCount = 0;
		String mainText = text(letters, mainWord);
		lastMove = obj("move_type", "move", "user_id", userId, "points", points, "main_word", mainText,
				"move", moveTiles);
		if (bag.isEmpty() && rack.isEmpty()) {
			finish(END_NORMAL, pos);
		}
		advance(now);
		return obj("points", points, "new_tiles", new JSONArray(newTiles), "main_word", mainText,
				"updated", date(updated), "is_running", running, "end_game", endGame,
				"players", scoresJson(), "bag_count", bag.size());
	}

	/**
	 * Tiles are sent as letters, a blank as "". Needs a full rack's worth left in the bag.
	 */
	JSONObject swap(long userId, JSONArray jsonTiles, long now) {
		int pos = turn(userId);
		if (bag.size() < RACK_SIZE) {
			throw new GameServer.Fail("unable_to_swap_tiles", "Fewer than " + RACK_SIZE + " tiles left in the bag");
		}
		if (jsonTiles.length() == 0) {
			throw illegal("No tiles to swap");
		}
		List<String> rack = new ArrayList<>(racks.get(pos));
		List<String> returned = new ArrayList<>();
		for (int i = 0; i < jsonTiles.length(); i++) {
			String letter = jsonTiles.optString(i, "").toUpperCase(Locale.ROOT);
			if (!rack.remove(letter)) {
				throw illegal("Tile not in rack: " + (letter.isEmpty() ? "blank" : letter));
			}
			returned.add(letter);
		}
		List<String> newTiles = draw(returned.size());
		bag.addAll(returned);
		Collections.shuffle(bag, mRandom);
		rack.addAll(newTiles);
		racks.set(pos, rack);
		passCount = 0;
		lastMove = obj("move_type", "swap", "user_id", userId, "tile_count", returned.size());
		advance(now);
		return obj("new_tiles", new JSONArray(newTiles), "updated", date(updated), "is_running", running,
				"bag_count", bag.size());
	}

	JSONObject pass(long userId, long now) {
		turn(userId);
		passCount++;
		lastMove = obj("move_type", "pass", "user_id", userId);
		if (passCount >= MAX_PASSES) {
			finish(END_NORMAL, -1);
		}
		advance(now);
		return obj("updated", date(updated), "is_running", running, "end_game", endGame, "players", scoresJson());
	}

	/**
	 * Allowed on either player's turn. The resigner becomes the current player, which is how the
	 * client's Game.getHeading tells who resigned.
	 */
	JSONObject resign(long userId, long now) {
		int pos = position(userId);
		if (pos < 0 || !running) {
			throw new GameServer.Fail("game_over", "The game has ended or is not yours");
		}
		current = pos;
		running = false;
		endGame = END_RESIGNED;
		lastMove = obj("move_type", "resign", "user_id", userId);
		advance(now);
		return obj("updated", date(updated), "is_running", false, "end_game", endGame, "players", scoresJson());
	}

	/**
	 * The game as /game/<id>/ (full) and /user/games/ (summary, without tiles, counts and racks)
	 * return it. Only the viewer's own rack is included.
	 */
	JSONObject toJson(long viewer, boolean full, Map<Long, Account> accounts) {
		JSONArray jsonPlayers = new JSONArray();
		for (int p = 0; p < players.length; p++) {
			Account account = accounts.get(players[p]);
			boolean own = account.id == viewer;
			jsonPlayers.put(obj("id", account.id, "username", account.username, "score", scores[p], "position", p,
					"avatar_updated", account.avatarUpdated, "is_local", own,
					"rack", full && own ? new JSONArray(racks.get(p)) : null));
		}
		JSONArray tiles = new JSONArray();
		for (int i = 0; i < mLetters.length; i++) {
			if (mLetters[i] != null) {
				tiles.put(new JSONArray().put(i % SIZE).put(i / SIZE).put(mLetters[i]).put(mBlanks[i]));
			}
		}
		return obj("id", id, "board", boardId, "ruleset", ruleset, "move_count", moveCount,
				"is_running", running, "end_game", endGame, "created", date(created), "updated", date(updated),
				"chat_count", chat.size(), "current_player", current, "players", jsonPlayers,
				"last_move", lastMove == null ? JSONObject.NULL : lastMove,
				"tiles", full ? tiles : null, "pass_count", full ? passCount : null, "bag_count", full ? bag.size() : null);
	}

	/**
	 * Test set-up: gives a player exactly these letters ('?' for a blank), taking them out of the bag
	 * where it has them and putting the old rack back.
	 */
	void setRack(int pos, String letters) {
		bag.addAll(racks.get(pos));
		List<String> rack = new ArrayList<>();
		for (char c : letters.toCharArray()) {
			String tile = c == '?' ? "" : String.valueOf(c).toUpperCase(Locale.ROOT);
			bag.remove(tile);
			rack.add(tile);
		}
		Collections.shuffle(bag, mRandom);
		racks.set(pos, rack);
	}

	private int turn(long userId) {
		int pos = position(userId);
		if (!running) {
			throw new GameServer.Fail("game_over", "The game has ended");
		}
		if (pos != current) {
			throw new GameServer.Fail("not_your_turn", "It is not your turn");
		}
		return pos;
	}

	/**
	 * Every action counts as a move and stamps the game; the turn passes only while it runs.
	 */
	private void advance(long now) {
		moveCount++;
		updated = now;
		if (running) {
			current = (current + 1) % players.length;
		}
	}

	/**
	 * Each player loses the points left on the rack; the player who went out (if any) gains them.
	 */
	private void finish(int endGame, int outPos) {
		running = false;
		this.endGame = endGame;
		int left = 0;
		for (int p = 0; p < players.length; p++) {
			int rackPoints = 0;
			for (String tile : racks.get(p)) {
				rackPoints += tile.isEmpty() ? 0 : mPoints.get(tile);
			}
			scores[p] -= rackPoints;
			left += rackPoints;
		}
		if (outPos >= 0) {
			scores[outPos] += left;
		}
	}

	private List<String> draw(int count) {
		List<String> drawn = new ArrayList<>();
		while (drawn.size() < count && !bag.isEmpty()) {
			drawn.add(bag.remove(bag.size() - 1));
		}
		return drawn;
	}

	private boolean isEmpty() {
		for (String letter : mLetters) {
			if (letter != null) {
				return false;
			}
		}
		return true;
	}

	private boolean touchesBoard(Set<Integer> placed) {
		for (int index : placed) {
			int x = index % SIZE;
			int y = index / SIZE;
			if ((x > 0 && mLetters[index - 1] != null) || (x < SIZE - 1 && mLetters[index + 1] != null)
					|| (y > 0 && mLetters[index - SIZE] != null) || (y < SIZE - 1 && mLetters[index + SIZE] != null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The square indexes of the run of tiles through index along (dx, dy).
	 */
	private static List<Integer> word(String[] letters, int index, int dx, int dy) {
		int x = index % SIZE;
		int y = index / SIZE;
		while (x - dx >= 0 && y - dy >= 0 && letters[SIZE * (y - dy) + x - dx] != null) {
			x -= dx;
			y -= dy;
		}
		List<Integer> word = new ArrayList<>();
		while (x < SIZE && y < SIZE && letters[SIZE * y + x] != null) {
			word.add(SIZE * y + x);
			x += dx;
			y += dy;
		}
		return word;
	}

	private static String text(String[] letters, List<Integer> word) {
		StringBuilder text = new StringBuilder();
		for (int index : word) {
			text.append(letters[index]);
		}
		return text.toString();
	}

	/**
	 * Letter points (a blank scores 0), with letter and word bonuses only under newly placed tiles.
	 */
	private int score(List<Integer> word, String[] letters, boolean[] blanks, Set<Integer> placed) {
		int sum = 0;
		int multiplier = 1;
		for (int index : word) {
			int points = blanks[index] ? 0 : mPoints.get(letters[index]);
			if (placed.contains(index)) {
				int square = mSquares[index];
				if (square == Rules.DL) {
					points *= 2;
				} else if (square == Rules.TL) {
					points *= 3;
				} else if (square == Rules.DW) {
					multiplier *= 2;
				} else if (square == Rules.TW) {
					multiplier *= 3;
				}
			}
			sum += points;
		}
		return sum * multiplier;
	}

	private JSONArray scoresJson() {
		JSONArray jsonScores = new JSONArray();
		for (int p = 0; p < players.length; p++) {
			jsonScores.put(obj("position", p, "id", players[p], "score", scores[p]));
		}
		return jsonScores;
	}

	private static GameServer.Fail illegal(String message) {
		return new GameServer.Fail("illegal_move", message);
	}

	/**
	 * Builds an object from key, value pairs; a null value leaves the key out.
	 */
	static JSONObject obj(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				if (keysAndValues[i + 1] != null) {
					object.put((String) keysAndValues[i], keysAndValues[i + 1]);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return object;
	}

	/**
	 * Dates go out as seconds since the epoch with milliseconds as decimals, e.g. 1700000000.123.
	 */
	static BigDecimal date(long millis) {
		return BigDecimal.valueOf(millis, 3);
	}
}
