// Stands in for the real game server, which can't be had: a small HTTP server on 127.0.0.1 that
// answers every path the app's HTTP client calls under getUrl(), keeping users, sessions, games,
// chat, relationships, invitations, random-opponent requests, notifications and avatars in memory.
// Every JSON call is a POST whose reply is {"status": "success", "content": {...}} or
// {"status": "error", "content": {"type": ..., "message": ...}}, computed from what was sent. The
// session travels in the "sessionid" cookie set on login and account creation. Avatars are served
// by GET at <root>/avatar/<size>/<userId>, a one-colour one for a user who uploaded none. The
// helpers below set up state for tests without HTTP.
package gameserver;

import static gameserver.GameState.date;
import static gameserver.GameState.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each HTTP exchange runs on a daemon pool thread in handle. handle logs the path and body, sends
 * avatar GETs to serveAvatar, and passes everything else through answer, route and routeSession to
 * one handler per path. answer holds the server's lock for the whole call, and the test helpers
 * take the same lock, so accounts, sessions, games, invitations and random requests change one
 * call at a time. Handlers refuse a call by throwing Fail, which answer turns into the error
 * reply. Accounts, games, invitations and random requests all draw ids from one counter, and every
 * time value comes from stamp(). start() must run before anything that needs the port.
 */
public class GameServer {
	private static final String ROOT = "/wf";
	private static final String AVATAR_PATH = "/avatar/";
	private static final String SESSION_COOKIE = "sessionid";
	/**
	 * Thirty days in milliseconds, 2,592,000,000, which is more than an int holds; hence the long
	 * literal 30L.
	 */
	private static final long SESSION_LIFETIME = 30L * 24 * 60 * 60 * 1000;
	private static final int MAX_RUNNING_GAMES = 30;
	private static final int MAX_RANDOM_REQUESTS = 5;
	private static final int MAX_RELATIONSHIPS = 100;
	private static final int MAX_USERNAME_LENGTH = 30;
	private static final int MAX_CHAT_LENGTH = 200;
	private static final int MAX_CHAT_MESSAGES = 100;
	/**
	 * 262,144 bytes, checked after base64 decoding, so the sent text may be about 349,528
	 * characters.
	 */
	private static final int MAX_AVATAR_BYTES = 256 * 1024;
	private static final int DEFAULT_AVATAR_COLOR = 0x8a9bb0;
	private static final int MAX_SEARCH_RESULTS = 20;

	/**
	 * Insertion order is creation order, so lookups find the oldest matching account first and
	 * search lists users in the order they were created.
	 */
	private final Map<Long, Account> mAccounts = new LinkedHashMap<>();
	/**
	 * Token to user id. Every login, account creation and callAs adds a token, and none is
	 * removed, so a user may hold many valid sessions.
	 */
	private final Map<String, Long> mSessions = new HashMap<>();
	private final Map<Long, GameState> mGames = new LinkedHashMap<>();
	private final Map<Long, Invite> mInvites = new LinkedHashMap<>();
	private final List<RandomRequest> mRandomRequests = new ArrayList<>();
	private final List<JSONObject> mReports = new ArrayList<>();
	private final Set<String> mIllegalWords = new HashSet<>();
	/**
	 * Holds every path that reached handle under the root, in arrival order, including avatar GETs
	 * and unknown paths; callAs adds nothing here.
	 */
	private final List<String> mRequestLog = new ArrayList<>();
	private final Map<String, String> mLastBodies = new HashMap<>();
	/**
	 * Handed to every new GameState; the fixed seed gives the same sequence of random values on
	 * every run of the server.
	 */
	private final Random mRandom = new Random(1);
	/**
	 * Shared by accounts, games, invitations and random requests, so no two of them get the same
	 * id: with two users created first (ids 1 and 2), the next game gets id 3.
	 */
	private long mNextId = 1;
	/**
	 * Random layouts get ids from 1 upwards; the standard board is always id 0.
	 */
	private int mNextBoardId = 1;
	private long mLastStamp;
	private String mLastPasswordReset;
	private HttpServer mServer;
	private ExecutorService mExecutor;

	public GameServer() {
	}

	/** Lifecycle **/

	/**
	 * Binds 127.0.0.1 on an ephemeral port.
	 */
	public synchronized void start() {
		// A second start() while running does nothing, so the port stays the same.
		if (mServer != null) {
			return;
		}
		try {
			// Port 0 lets the system pick a free port; a backlog of 0 means the system default.
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Daemon threads keep the server from holding the JVM open after the tests end.
		mExecutor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "GameServer");
			thread.setDaemon(true);
			return thread;
		});
		mServer.setExecutor(mExecutor);
		// One context for every path; handle itself sends 404 for anything outside ROOT.
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public synchronized void stop() {
		if (mServer != null) {
			// Stops at once without waiting for running exchanges. The in-memory state stays, and
			// a later start() binds a new port.
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	public synchronized int getPort() {
		// Valid only between start() and stop(); mServer is null outside that span.
		return mServer.getAddress().getPort();
	}

	/**
	 * The server root the app appends its paths to, e.g. http://127.0.0.1:PORT/wf.
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + ROOT;
	}

	/**
	 * Avatars are at getAvatarUrl() + "/<size>/<userId>".
	 */
	public String getAvatarUrl() {
		return getUrl() + "/avatar";
	}

	/** Test helpers **/

	/**
	 * password is what the client would send (the client hashes it before sending).
	 */
	public synchronized long createUser(String username, String email, String password) {
		try {
			// Goes through the same checks as /user/create. A refusal becomes an
			// IllegalArgumentException such as "username_taken: The username is taken".
			return newAccount(username, email, password).id;
		} catch (Fail f) {
			throw new IllegalArgumentException(f.type + ": " + f.getMessage());
		}
	}

	/**
	 * user1 takes position 0 and the first turn; boardType 0 is the standard board, anything else a
	 * random layout. Both players get a "new_game" notification.
	 */
	public synchronized long createGame(long user1, long user2, int ruleset, int boardType) {
		// Refuses unknown users, a game against oneself and an unknown ruleset before any state
		// changes.
		if (!mAccounts.containsKey(user1) || !mAccounts.containsKey(user2) || user1 == user2 || !Rules.isRuleset(ruleset)) {
			throw new IllegalArgumentException("Unknown users or ruleset");
		}
		// Mapped to the names the invitation paths use, so newGame gives any non-zero boardType a
		// fresh board id.
		GameState game = newGame(user1, user2, ruleset, boardType == 0 ? "normal" : "random");
		notifyNewGame(game, user1);
		notifyNewGame(game, user2);
		return game.id;
	}

	/**
	 * Gives a player of a game exactly these letters, '?' for a blank.
	 */
	public synchronized void setRack(long gameId, long userId, String letters) {
		GameState game = mGames.get(gameId);
		// gameId must name a game held here, and userId must be one of its players.
		game.setRack(game.position(userId), letters);
	}

	/**
	 * Drops a game from its players' lists, as the server does with old games.
	 */
	public synchronized void deleteGame(long gameId) {
		// Later calls for this game get not_found through game(); invitations and notifications
		// that name it stay.
		mGames.remove(gameId);
	}

	/**
	 * Moves forming this word are refused with "illegal_word".
	 */
	public synchronized void addIllegalWord(String word) {
		// Stored upper-cased in the root locale, so "cat" and "CAT" add the same entry.
		mIllegalWords.add(word.toUpperCase(Locale.ROOT));
	}

	/**
	 * The game as /game/<id>/ returns it to the given player.
	 */
	public synchronized JSONObject getGameJson(long gameId, long viewerId) {
		// The full view, the same as the game/# route builds.
		return mGames.get(gameId).toJson(viewerId, true, mAccounts);
	}

	/**
	 * Paths called so far, below the root, e.g. "/user/login/" or "/game/3/move/".
	 */
	public synchronized List<String> getRequestLog() {
		// A copy, so later requests on other threads do not change the list the caller holds.
		return new ArrayList<>(mRequestLog);
	}

	/**
	 * The last JSON body sent to a path (as in the request log), or null.
	 */
	public synchronized JSONObject getLastRequest(String path) {
		String body = mLastBodies.get(path);
		try {
			// An empty body, a non-object body such as "[]", or text that does not parse gives
			// null rather than an exception.
			return body == null || !body.trim().startsWith("{") ? null : new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The reports on other users, each as {"reporter": the reporting user's id, "report": as sent}.
	 */
	public synchronized List<JSONObject> getReports() {
		return new ArrayList<>(mReports);
	}

	/**
	 * The email or username of the last password reset, or null.
	 */
	public synchronized String getLastPasswordReset() {
		return mLastPasswordReset;
	}

	/**
	 * The reply to a call this user makes below the root, as over HTTP, e.g. the other player's
	 * turn: callAs(bob, "/game/3/pass/", "[]").
	 */
	public synchronized JSONObject callAs(long userId, String path, String body) {
		// Makes a fresh session for the user on every call. Unlike HTTP, nothing is logged, no
		// cookie is set, and an unknown path returns null.
		return answer(new Call(path, body, newSession(mAccounts.get(userId))));
	}

	/** HTTP **/

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			// Paths outside the root get 404 and are neither logged nor answered.
			if (!path.startsWith(ROOT + "/")) {
				send(exchange, 404, "text/plain", new byte[0], false);
				return;
			}
			// Keeps the leading slash: "/wf/game/3/move/" becomes "/game/3/move/", the form the
			// log and getLastRequest use.
			String sub = path.substring(ROOT.length());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// handle itself is not synchronized, so the shared log is written under the same lock
			// that answer and the helpers take.
			synchronized (this) {
				mRequestLog.add(sub);
				mLastBodies.put(sub, body);
			}
			// Avatar GETs are logged like other paths but never reach answer.
			if (sub.startsWith(AVATAR_PATH)) {
				serveAvatar(exchange, sub);
				return;
			}
			Call call = new Call(sub, body, sessionOf(exchange));
			JSONObject reply = answer(call);
			// answer returns null only for an unknown path called with a valid session.
			if (reply == null) {
				send(exchange, 404, "text/plain", new byte[0], false);
				return;
			}
			// Only login and account creation set call.newSession, so only their replies carry the
			// cookie.
			if (call.newSession != null) {
				exchange.getResponseHeaders().add("Set-Cookie", sessionCookie(call.newSession));
			}
			String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			// Any Accept-Encoding value containing "gzip", in any case, gets a compressed body.
			boolean gzip = encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip");
			// asciiOnly runs first, so the UTF-8 bytes are pure ASCII.
			byte[] bytes = asciiOnly(reply.toString()).getBytes(StandardCharsets.UTF_8);
			send(exchange, 200, "application/json; charset=utf-8", bytes, gzip);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0], false);
		} finally {
			// Runs on every path out, including the 404s and the 500.
			exchange.close();
		}
	}

	/**
	 * Synchronized so that the whole route, including every state change, runs under one lock.
	 */
	private synchronized JSONObject answer(Call call) {
		try {
			JSONObject content = route(call);
			return content == null ? null : obj("status", "success", "content", content);
		} catch (Fail f) {
			return obj("status", "error", "content", obj("type", f.type, "message", f.getMessage()));
		} catch (JSONException e) {
			// A body that starts with "{" but does not parse, or a JSON lookup that fails, gives
			// invalid_request.
			return obj("status", "error", "content", obj("type", "invalid_request", "message", e.getMessage()));
		}
	}

	/**
	 * The path's numbers become "#" in the key, and the last one is passed on as id. Paths other
	 * than the login, account, password reset, board and tile point ones need a session; an unknown
	 * path gets null (404), or login_required first when there is no session.
	 */
	private JSONObject route(Call call) throws JSONException {
		// For example, "/game/3/move/" gives key "game/#/move" and id 3. With several numbers, the
		// last one is the id.
		StringBuilder key = new StringBuilder();
		long id = -1;
		// Slashes at both ends are stripped first, so "/user/login/" splits into "user" and
		// "login".
		for (String part : call.path.replaceAll("^/+|/+$", "").split("/")) {
			if (key.length() > 0) {
				key.append('/');
			}
			// Up to 18 digits always fits a long. A longer number stays literal text in the key,
			// so no case matches it.
			if (part.matches("-?\\d{1,18}")) {
				id = Long.parseLong(part);
				key.append('#');
			} else {
				key.append(part);
			}
		}
		// A body that is not an object, such as "[]" from a pass or an empty GET, counts as an
		// empty object.
		JSONObject in = call.body.trim().startsWith("{") ? new JSONObject(call.body) : new JSONObject();
		switch (key.toString()) {
		case "user/login":
			return login(call, in, findByUsername(in.optString("username")), "unknown_username");
		case "user/login/email":
			return login(call, in, findByEmail(in.optString("email")), "unknown_email");
		case "user/login/id":
			// A missing id becomes -1, which no account has, so the reply is unknown_id.
			return login(call, in, mAccounts.get(in.optLong("id", -1)), "unknown_id");
		case "user/create":
			return createAccount(call, in);
		case "user/password/reset":
			return resetPassword(findByEmail(in.optString("email")), "unknown_email", in.optString("email"));
		case "user/password/reset/by_username":
			return resetPassword(findByUsername(in.optString("username")), "unknown_username", in.optString("username"));
		case "board/#":
			return board(id);
		case "tile_points/#":
			return tilePoints(id);
		default:
			// me(call) runs before routeSession's switch, so an unknown path without a session
			// gets login_required instead of 404.
			return routeSession(key.toString(), me(call), in, id);
		}
	}

	private JSONObject routeSession(String key, Account me, JSONObject in, long id) {
		switch (key) {
		case "user/status":
			return status(me);
		case "user/games":
			return listGames(me);
		case "game/#":
			return obj("game", game(me, id).toJson(me.id, true, mAccounts));
		case "game/#/move":
			// game() runs first, so an unknown game or a non-player gets not_found before the move
			// is looked at; a refused move throws before played() sends any notification.
			return played(me, game(me, id).move(me.id, arrayOf(in, "move"), mIllegalWords, stamp()), id);
		case "game/#/swap":
			return played(me, game(me, id).swap(me.id, arrayOf(in, "tiles"), stamp()), id);
		case "game/#/pass":
			return played(me, game(me, id).pass(me.id, stamp()), id);
		case "game/#/resign":
			return played(me, game(me, id).resign(me.id, stamp()), id);
		case "game/#/chat":
			// The whole chat list on every call, oldest message first.
			return obj("messages", new JSONArray(game(me, id).chat));
		case "game/#/chat/send":
			return sendChat(me, game(me, id), in.optString("message"));
		case "invite/new":
			return invite(me, in);
		case "invite/#/accept":
			return answerInvite(me, id, true);
		case "invite/#/reject":
			return answerInvite(me, id, false);
		case "random_request/create":
			return randomRequest(me, in);
		case "user/random_requests":
			return obj("random_requests", randomRequestsOf(me));
		case "user/notifications":
			return notifications(me);
		case "user/notifications/resume":
			// Accepted and answered with an empty object; no state changes.
			return new JSONObject();
		case "user/avatar/upload":
			return uploadAvatar(me, in.optString("image_data"));
		case "user/username/set":
			return setUsername(me, in.optString("username"));
		case "user/email/set":
			return setEmail(me, in.optString("email"));
		case "user/password/set":
			return setPassword(me, in.optString("password"));
		case "user/c2dm/register":
			// Registering the same device id again replaces its registration id.
			me.devices.put(deviceId(in), in.optString("registration_id"));
			return new JSONObject();
		case "user/c2dm/unregister":
			// Removing a device id that is not registered is refused.
			if (me.devices.remove(deviceId(in)) == null) {
				throw new Fail("invalid_id", "Device not registered");
			}
			return new JSONObject();
		case "user/relationships":
			return listRelationships(me);
		case "relationship/create":
			return createRelationship(me, in);
		case "relationship/#/delete":
			// Removes only this user's side; the other user's relationship to this user stays.
			if (me.relations.remove(id) == null) {
				throw new Fail("not_found", "No relationship with user " + id);
			}
			return new JSONObject();
		case "user/search":
			return search(me, in.optString("username_or_email"));
		case "user/report":
			return report(me, in);
		default:
			return null;
		}
	}

	/** Accounts and sessions **/

	private Account me(Call call) {
		Long userId = call.session == null ? null : mSessions.get(call.session);
		Account account = userId == null ? null : mAccounts.get(userId);
		if (account == null) {
			throw new Fail("login_required", "Log in first");
		}
		return account;
	}

	private JSONObject login(Call call, JSONObject in, Account account, String unknown) {
		if (account == null) {
			throw new Fail(unknown, "No such user");
		}
		// An exact, case-sensitive string comparison with what was sent at creation or by
		// password/set.
		if (!account.password.equals(in.optString("password"))) {
			throw new Fail("wrong_password", "Wrong password");
		}
		// The device is registered only when device_id is sent; a missing registration_id is
		// stored as "".
		if (in.has("device_id")) {
			account.devices.put(in.optString("device_id"), in.optString("registration_id"));
		}
		// Each login makes a new token; older tokens of the same user stay valid.
		call.newSession = newSession(account);
		return account.loginJson();
	}

	private JSONObject createAccount(Call call, JSONObject in) {
		Account account = newAccount(in.optString("username"), in.optString("email"), in.optString("password"));
		call.newSession = newSession(account);
		return account.loginJson();
	}

	private Account newAccount(String username, String email, String password) {
		// The checks return the trimmed values, and the trimmed values are what get stored.
		username = checkUsername(username, null);
		email = checkEmail(email, null);
		checkPassword(password);
		Account account = new Account(mNextId++, username, email, password, stamp());
		mAccounts.put(account.id, account);
		return account;
	}

	private String newSession(Account account) {
		// 32 hex digits, a UUID with its hyphens removed.
		String token = UUID.randomUUID().toString().replace("-", "");
		mSessions.put(token, account.id);
		return token;
	}

	private String checkUsername(String username, Account self) {
		String name = username.trim();
		// Judged after trimming: "  bob  " passes as "bob", while "bo b", "bob@x" and 31
		// characters are refused.
		if (name.isEmpty() || name.length() > MAX_USERNAME_LENGTH || name.contains("@") || name.matches(".*\\s.*")) {
			throw new Fail("invalid_username", "A username has 1 to " + MAX_USERNAME_LENGTH + " characters, no spaces and no @");
		}
		Account other = findByUsername(name);
		// self lets a user keep their own name, even in another case: "Bob" may rename to "BOB",
		// because the case-insensitive lookup finds Bob.
		if (other != null && other != self) {
			throw new Fail("username_taken", "The username is taken");
		}
		return name;
	}

	private String checkEmail(String email, Account self) {
		String address = email.trim();
		if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("invalid_email", "Not an email address");
		}
		Account other = findByEmail(address);
		if (other != null && other != self) {
			throw new Fail("email_taken", "The email address is taken");
		}
		return address;
	}

	private static void checkPassword(String password) {
		// Only emptiness is checked, so "   " is accepted.
		if (password.isEmpty()) {
			throw new Fail("invalid_password", "The password is empty");
		}
	}

	private Account findByUsername(String username) {
		for (Account account : mAccounts.values()) {
			// Case-insensitive, and the query is trimmed; stored names are already trimmed.
			if (account.username.equalsIgnoreCase(username.trim())) {
				return account;
			}
		}
		return null;
	}

	private Account findByEmail(String email) {
		for (Account account : mAccounts.values()) {
			if (account.email.equalsIgnoreCase(email.trim())) {
				return account;
			}
		}
		return null;
	}

	private Account findByUsernameOrEmail(String usernameOrEmail) {
		Account account = findByUsername(usernameOrEmail);
		// Usernames never contain "@" and stored emails always do, so a query can match only one
		// of the two lookups.
		return account != null ? account : findByEmail(usernameOrEmail);
	}

	private JSONObject resetPassword(Account account, String unknown, String target) {
		if (account == null) {
			throw new Fail(unknown, "No such user");
		}
		// Records the text as sent, untrimmed; no mail is sent.
		mLastPasswordReset = target;
		return new JSONObject();
	}

	private JSONObject setUsername(Account me, String username) {
		me.username = checkUsername(username, me);
		return obj("username", me.username);
	}

	private JSONObject setEmail(Account me, String email) {
		me.email = checkEmail(email, me);
		return obj("email", me.email);
	}

	private JSONObject setPassword(Account me, String password) {
		checkPassword(password);
		// Only emptiness is checked, and the new password holds for the next login; existing
		// sessions stay valid.
		me.password = password;
		return new JSONObject();
	}

	private static String deviceId(JSONObject in) {
		String deviceId = in.optString("device_id");
		if (deviceId.isEmpty()) {
			throw new Fail("invalid_id", "No device id");
		}
		return deviceId;
	}

	private JSONObject notifications(Account me) {
		// Copied and then cleared, so each entry is handed out once: after two moves by the
		// opponent, the next call returns both and the call after returns none.
		JSONArray entries = new JSONArray(me.notifications);
		me.notifications.clear();
		return obj("entries", entries);
	}

	private void notify(long userId, JSONObject entry) {
		// userId must belong to an existing account.
		mAccounts.get(userId).notifications.add(entry);
	}

	/**
	 * Base64 of a JPEG, PNG or GIF; line breaks in the data are allowed.
	 */
	private JSONObject uploadAvatar(Account me, String data) {
		byte[] image;
		try {
			// The MIME decoder skips line breaks and other characters outside the base64 alphabet
			// rather than refusing them.
			image = Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new Fail("invalid_image", "Not base64 data");
		}
		// The size is checked on the decoded bytes, not on the base64 text.
		if (image.length > MAX_AVATAR_BYTES) {
			throw new Fail("file_size", "An avatar may have at most " + MAX_AVATAR_BYTES + " bytes");
		}
		// Only the leading bytes are checked; the image itself is not decoded.
		if (imageType(image) == null) {
			throw new Fail("invalid_image", "Not a JPEG, PNG or GIF image");
		}
		me.avatar = image;
		// Milliseconds cut to whole seconds, for example 12,345,678 ms becomes 12,345, so two
		// uploads within one second may report the same value.
		me.avatarUpdated = stamp() / 1000;
		return obj("avatar_updated", me.avatarUpdated);
	}

	private static String imageType(byte[] image) {
		// Each case needs at least four bytes. The result also serves as the Content-Type in
		// serveAvatar, where an uploaded avatar always passed this check and a default one is PNG.
		if (image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		} else if (image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
			return "image/png";
		} else if (image.length > 3 && image[0] == 'G' && image[1] == 'I' && image[2] == 'F') {
			return "image/gif";
		}
		return null;
	}

	/**
	 * GET <root>/avatar/<size>/<userId>: the bytes as uploaded whatever the size; for a user who
	 * uploaded none, a square PNG of the asked size in one colour; 404 for an unknown user.
	 */
	private void serveAvatar(HttpExchange exchange, String sub) throws IOException {
		String[] parts = sub.substring(AVATAR_PATH.length()).split("/");
		byte[] image = null;
		// The size must be 1 to 999 with no leading zero, and the user id 1 to 18 digits:
		// "/avatar/64/2" qualifies, while "/avatar/0/2" and "/avatar/64" get 404.
		if (parts.length == 2 && parts[0].matches("[1-9]\\d{0,2}") && parts[1].matches("\\d{1,18}")) {
			// Taken here because handle is not synchronized while other threads may change
			// accounts.
			synchronized (this) {
				Account account = mAccounts.get(Long.parseLong(parts[1]));
				image = account == null ? null : account.avatar;
				if (account != null && image == null) {
					// Made again on every request, at the asked size: 64 gives a 64 x 64 PNG.
					image = defaultAvatar(Integer.parseInt(parts[0]));
				}
			}
		}
		if (image == null) {
			send(exchange, 404, "text/plain", new byte[0], false);
		} else {
			// An uploaded avatar is sent as stored whatever size was asked.
			send(exchange, 200, imageType(image), image, false);
		}
	}

	private static byte[] defaultAvatar(int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// One int per pixel, up to 999 x 999 = 998,001 of them.
		int[] pixels = new int[size * size];
		Arrays.fill(pixels, DEFAULT_AVATAR_COLOR);
		image.setRGB(0, 0, size, size, pixels, 0, size);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * Keeps a report on another user: "user_id", "tags", "comment", "attach_chat_log", "game_id".
	 */
	private JSONObject report(Account me, JSONObject in) {
		// A missing user_id becomes -1, which matches no account.
		if (!mAccounts.containsKey(in.optLong("user_id", -1))) {
			throw new Fail("user_not_found", "No such user");
		}
		// Kept whole as the client sent it, including fields not listed above.
		mReports.add(obj("reporter", me.id, "report", in));
		return new JSONObject();
	}

	/** Relationships and search **/

	private JSONObject listRelationships(Account me) {
		JSONArray relationships = new JSONArray();
		// Creation order, since updating a LinkedHashMap key keeps its place: a friend later
		// blacklisted stays where the friend entry was.
		for (long relatedId : me.relations.keySet()) {
			relationships.put(me.relationshipJson(mAccounts.get(relatedId)));
		}
		return obj("relationships", relationships);
	}

	/**
	 * By "id", or by "username_or_email" when that is sent; "type" 0 friend, 1 blacklisted.
	 */
	private JSONObject createRelationship(Account me, JSONObject in) {
		// username_or_email wins whenever the key is present, even when empty; an empty value
		// finds nobody, so the reply is user_not_found.
		Account other = in.has("username_or_email") ? findByUsernameOrEmail(in.optString("username_or_email"))
				: mAccounts.get(in.optLong("id", -1));
		if (other == null || other == me) {
			throw new Fail("user_not_found", "No such user");
		}
		// Defaults to friend when absent; any other integer is kept as sent.
		int type = in.optInt("type", Account.RELATION_FRIEND);
		Integer theirs = other.relations.get(me.id);
		// Only a new friendship is blocked by the other user's blacklist; blacklisting them back
		// is allowed.
		if (type == Account.RELATION_FRIEND && theirs != null && theirs == Account.RELATION_BLACKLISTED) {
			throw new Fail("blacklisted", other.username + " has blacklisted you");
		}
		Integer mine = me.relations.get(other.id);
		// Switching between friend and blacklisted is allowed; only the same type again is
		// refused.
		if (mine != null && mine == type) {
			throw new Fail("already_exists", "The relationship exists");
		}
		// The limit counts only new entries: with 100 relationships, changing an existing one
		// still works, and a 101st is refused.
		if (mine == null && me.relations.size() >= MAX_RELATIONSHIPS) {
			throw new Fail("limit_exceeded", "At most " + MAX_RELATIONSHIPS + " relationships");
		}
		me.relations.put(other.id, type);
		return me.relationshipJson(other);
	}

	/**
	 * An address finds the user with that email; anything else finds usernames containing it.
	 */
	private JSONObject search(Account me, String query) {
		String text = query.trim().toLowerCase(Locale.ROOT);
		JSONArray result = new JSONArray();
		for (Account account : mAccounts.values()) {
			boolean match = text.contains("@") ? account.email.equalsIgnoreCase(text)
					: !text.isEmpty() && account.username.toLowerCase(Locale.ROOT).contains(text);
			// The caller never appears, and the loop adds nothing after 20 results.
			if (match && account != me && result.length() < MAX_SEARCH_RESULTS) {
				result.put(account.userJson());
			}
		}
		return obj("result", result);
	}

	/** Games **/

	private GameState game(Account me, long gameId) {
		GameState game = mGames.get(gameId);
		// A game the caller does not play in gets the same not_found as a missing one.
		if (game == null || game.position(me.id) < 0) {
			throw new Fail("not_found", "No such game");
		}
		return game;
	}

	private GameState newGame(long user1, long user2, int ruleset, String boardType) {
		// Every standard game shares board 0; every random game gets a new board id.
		int boardId = boardType.equals("normal") ? 0 : mNextBoardId++;
		// The first user takes position 0.
		GameState game = new GameState(mNextId++, boardId, ruleset, new long[] { user1, user2 }, mRandom, stamp());
		mGames.put(game.id, game);
		return game;
	}

	private void notifyNewGame(GameState game, long userId) {
		// Two players, so 1 - position is the other seat.
		long other = game.players[1 - game.position(userId)];
		notify(userId, obj("type", "new_game", "game_id", game.id, "username", mAccounts.get(other).username,
				"your_turn", game.players[game.current] == userId));
	}

	private int runningGames(Account account) {
		int count = 0;
		for (GameState game : mGames.values()) {
			// Finished games do not count toward MAX_RUNNING_GAMES.
			if (game.running && game.position(account.id) >= 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * After a move, swap, pass or resign: tells the other player, as NotificationFactory reads it.
	 */
	private JSONObject played(Account me, JSONObject reply, long gameId) {
		GameState game = mGames.get(gameId);
		// played runs only after the action returned, so lastMove is that action's record.
		JSONObject move = game.lastMove;
		for (long player : game.players) {
			if (player != me.id) {
				notify(player, obj("type", "move", "game_id", game.id, "username", me.username,
						"move_type", move.optString("move_type"), "points", move.opt("points"),
						"main_word", move.opt("main_word"), "tile_count", move.opt("tile_count")));
			}
		}
		return reply;
	}

	private JSONObject listGames(Account me) {
		List<GameState> games = new ArrayList<>();
		for (GameState game : mGames.values()) {
			if (game.position(me.id) >= 0) {
				games.add(game);
			}
		}
		// Most recently updated first.
		games.sort((a, b) -> Long.compare(b.updated, a.updated));
		JSONArray jsonGames = new JSONArray();
		for (GameState game : games) {
			// The summary view (false), unlike the full one that game/# returns.
			jsonGames.put(game.toJson(me.id, false, mAccounts));
		}
		return obj("games", jsonGames);
	}

	private JSONObject board(long boardId) {
		// Only negative ids and ids beyond int range are refused here; Rules.boardJson builds the
		// board for any id that passes.
		if (boardId < 0 || boardId > Integer.MAX_VALUE) {
			throw new Fail("unknown_board", "No board " + boardId);
		}
		return obj("board_id", boardId, "board", Rules.boardJson((int) boardId));
	}

	private JSONObject tilePoints(long ruleset) {
		if (!Rules.isRuleset((int) ruleset)) {
			throw new Fail("unknown_ruleset", "No ruleset " + ruleset);
		}
		return obj("ruleset", ruleset, "tile_points", new JSONObject(Rules.points((int) ruleset)));
	}

	private JSONObject sendChat(Account me, GameState game, String message) {
		// Whitespace-only text is refused. The length limit counts the untrimmed text, and the
		// message is stored untrimmed.
		if (message.trim().isEmpty() || message.length() > MAX_CHAT_LENGTH) {
			throw new Fail("message_length", "A message has 1 to " + MAX_CHAT_LENGTH + " characters");
		}
		// The limit is per game: the 101st message is refused.
		if (game.chat.size() >= MAX_CHAT_MESSAGES) {
			throw new Fail("message_count", "At most " + MAX_CHAT_MESSAGES + " messages per game");
		}
		// The same time value goes into the chat entry and the reply.
		Object sent = date(stamp());
		game.chat.add(obj("sender", me.id, "message", message, "sent", sent));
		for (long player : game.players) {
			if (player != me.id) {
				notify(player, obj("type", "chat", "game_id", game.id, "username", me.username, "message", message));
			}
		}
		return obj("sent", sent);
	}

	/**
	 * Sent invitations are listed while pending and once more after being answered; received ones
	 * while pending.
	 */
	private JSONObject status(Account me) {
		JSONArray games = new JSONArray();
		for (GameState game : mGames.values()) {
			if (game.position(me.id) >= 0) {
				// Every game the user plays, running or finished, with its update time and chat
				// length.
				games.put(obj("id", game.id, "updated", date(game.updated), "chat_count", game.chat.size()));
			}
		}
		JSONArray sent = new JSONArray();
		JSONArray received = new JSONArray();
		for (Invite invite : mInvites.values()) {
			// A sent invitation shows while pending. Once answered, it shows one more time with
			// its new status, and reported then hides it, so calling status changes what the next
			// call returns.
			if (invite.inviter == me.id && !invite.reported) {
				sent.put(obj("id", invite.id, "invitee", mAccounts.get(invite.invitee).username, "status", invite.status));
				invite.reported = !invite.status.equals("pending");
			} else if (invite.invitee == me.id && invite.status.equals("pending")) {
				received.put(obj("id", invite.id, "inviter", mAccounts.get(invite.inviter).username,
						"ruleset", invite.ruleset, "board_type", invite.boardType));
			}
		}
		return obj("games", games, "invites_sent", sent, "invites_received", received,
				"random_requests", randomRequestsOf(me));
	}

	/** Invitations and random requests **/

	private static int ruleset(JSONObject in) {
		// A missing ruleset becomes -1, which Rules.isRuleset refuses.
		int ruleset = in.optInt("ruleset", -1);
		if (!Rules.isRuleset(ruleset)) {
			throw new Fail("unknown_ruleset", "No ruleset " + in.opt("ruleset"));
		}
		return ruleset;
	}

	private static String boardType(JSONObject in) {
		// A missing board_type means normal.
		String boardType = in.optString("board_type", "normal");
		if (!boardType.equals("normal") && !boardType.equals("random")) {
			throw new Fail("unknown_board_type", "Board type is normal or random");
		}
		return boardType;
	}

	private JSONObject invite(Account me, JSONObject in) {
		// A username or an email address, as findByUsernameOrEmail accepts.
		Account invitee = findByUsernameOrEmail(in.optString("invitee"));
		if (invitee == null) {
			throw new Fail("user_not_found", "No such user: " + in.optString("invitee"));
		}
		if (invitee == me) {
			throw new Fail("invalid_invitee", "You cannot invite yourself");
		}
		int ruleset = ruleset(in);
		String boardType = boardType(in);
		// Only one pending invitation per inviter and invitee; the other user may still invite
		// this one.
		for (Invite invite : mInvites.values()) {
			if (invite.inviter == me.id && invite.invitee == invitee.id && invite.status.equals("pending")) {
				throw new Fail("duplicate_invite", "You have already invited " + invitee.username);
			}
		}
		// Only the inviter's running games are counted, here and not again on acceptance.
		if (runningGames(me) >= MAX_RUNNING_GAMES) {
			throw new Fail("game_limit_exceeded", "At most " + MAX_RUNNING_GAMES + " running games");
		}
		Invite invite = new Invite(mNextId++, me.id, invitee.id, ruleset, boardType);
		mInvites.put(invite.id, invite);
		notify(invitee.id, obj("type", "invite_received", "invite_id", invite.id, "username", me.username));
		return obj("id", invite.id, "invitee", invitee.username, "status", invite.status);
	}

	/**
	 * Accepting makes the game (the inviter moves first) and replies with its id.
	 */
	private JSONObject answerInvite(Account me, long inviteId, boolean accept) {
		Invite invite = mInvites.get(inviteId);
		// Only the invitee can answer, and only once; a second answer gets not_found.
		if (invite == null || invite.invitee != me.id || !invite.status.equals("pending")) {
			throw new Fail("not_found", "No such invitation");
		}
		invite.status = accept ? "accepted" : "rejected";
		if (!accept) {
			notify(invite.inviter, obj("type", "invite_rejected", "invite_id", invite.id, "username", me.username));
			return new JSONObject();
		}
		GameState game = newGame(invite.inviter, invite.invitee, invite.ruleset, invite.boardType);
		// Only the inviter is notified; the invitee learns the game id from this reply.
		notifyNewGame(game, invite.inviter);
		return obj("id", game.id);
	}

	/**
	 * Matches the oldest waiting request of another user with the same ruleset and board type (its
	 * owner moves first); otherwise the request waits.
	 */
	private JSONObject randomRequest(Account me, JSONObject in) {
		int ruleset = ruleset(in);
		String boardType = boardType(in);
		if (runningGames(me) >= MAX_RUNNING_GAMES) {
			throw new Fail("game_limit_exceeded", "At most " + MAX_RUNNING_GAMES + " running games");
		}
		RandomRequest match = null;
		int mine = 0;
		// In one pass this counts the caller's own waiting requests and takes the first matching
		// one of another user, the oldest because the list keeps arrival order.
		for (RandomRequest request : mRandomRequests) {
			if (request.userId == me.id) {
				mine++;
			} else if (match == null && request.ruleset == ruleset && request.boardType.equals(boardType)) {
				match = request;
			}
		}
		// The limit applies only when the request would wait: with five waiting, a sixth still
		// goes through if it finds a match.
		if (match == null && mine >= MAX_RANDOM_REQUESTS) {
			throw new Fail("random_request_limit_exceeded", "At most " + MAX_RANDOM_REQUESTS + " waiting requests");
		}
		// Made even on a match, so it uses up an id and appears in the reply, though only an
		// unmatched request is stored.
		RandomRequest request = new RandomRequest(mNextId++, me.id, ruleset, boardType, stamp());
		if (match == null) {
			mRandomRequests.add(request);
			return obj("request_status", "request_scheduled", "request", request.toJson());
		}
		mRandomRequests.remove(match);
		// The waiting user takes position 0 and is the only one notified; the caller gets the game
		// id in the reply.
		GameState game = newGame(match.userId, me.id, ruleset, boardType);
		notifyNewGame(game, match.userId);
		return obj("request_status", "game_created", "id", game.id, "request", request.toJson());
	}

	private JSONArray randomRequestsOf(Account me) {
		JSONArray requests = new JSONArray();
		for (RandomRequest request : mRandomRequests) {
			if (request.userId == me.id) {
				requests.put(request.toJson());
			}
		}
		return requests;
	}

	/** Plumbing **/

	/**
	 * Each stamp is at least 11 ms after the one before, so that the client, which takes "updated"
	 * times within 10 ms as equal, sees every change.
	 */
	private long stamp() {
		// For example, two calls in the same millisecond at 1,000 give 1,000 and 1,011. A clock
		// that goes back still yields increasing stamps.
		mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 11);
		return mLastStamp;
	}

	private static JSONArray arrayOf(JSONObject in, String key) {
		// A missing key or a non-array value becomes an empty array.
		JSONArray array = in.optJSONArray(key);
		return array != null ? array : new JSONArray();
	}

	private static String sessionOf(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
						// The first sessionid cookie found wins, with any double quotes removed.
						return pair[1].replace("\"", "");
					}
				}
			}
		}
		return null;
	}

	/**
	 * Netscape-style expiry: the app stores the cookie's expiry date and needs one.
	 */
	private static String sessionCookie(String token) {
		// US locale for English day and month names; the zone is set to GMT to match the literal
		// suffix.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String expires = format.format(new Date(System.currentTimeMillis() + SESSION_LIFETIME));
		// path=/ makes the client send the cookie on every path under the host.
		return SESSION_COOKIE + "=" + token + "; expires=" + expires + "; path=/";
	}

	/**
	 * Non-ASCII characters (they occur only inside strings) become \\u escapes.
	 */
	private static String asciiOnly(String json) {
		StringBuilder out = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 0x80) {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			// The stream is closed before toByteArray so that the gzip trailer is in the bytes.
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	/**
	 * An error reply: type is what the client tells apart.
	 */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		/**
		 * The error type placed in the reply's content, beside the message.
		 */
		final String type;

		Fail(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private static class Call {
		final String path;
		final String body;
		final String session;
		/**
		 * Set by login and account creation; handle turns it into the Set-Cookie header.
		 */
		String newSession;

		Call(String path, String body, String session) {
			this.path = path;
			this.body = body;
			this.session = session;
		}
	}

	private static class Invite {
		final long id;
		final long inviter;
		final long invitee;
		final int ruleset;
		final String boardType;
		/**
		 * "pending" until answered, then "accepted" or "rejected".
		 */
		String status = "pending";
		/**
		 * Set once status() has shown the inviter the answered invitation; from then on it is no
		 * longer listed.
		 */
		boolean reported;

		Invite(long id, long inviter, long invitee, int ruleset, String boardType) {
			this.id = id;
			this.inviter = inviter;
			this.invitee = invitee;
			this.ruleset = ruleset;
			this.boardType = boardType;
		}
	}

	private static class RandomRequest {
		final long id;
		final long userId;
		final int ruleset;
		final String boardType;
		/**
		 * The stamp at creation, sent as the request's "created" date.
		 */
		final long created;

		RandomRequest(long id, long userId, int ruleset, String boardType, long created) {
			this.id = id;
			this.userId = userId;
			this.ruleset = ruleset;
			this.boardType = boardType;
			this.created = created;
		}

		JSONObject toJson() {
			return obj("id", id, "ruleset", ruleset, "board_type", boardType, "created", date(created));
		}
	}
}
