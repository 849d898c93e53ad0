/*
 * Persists the app's settings in five Android SharedPreferences files: a general file named after
 * the package, plus separate files for per-game read chat counts, JSON board layouts, JSON tile
 * points and per-game saved board states. Most getters and setters go through small private
 * helpers over the general file, and each write is committed at once. Read chat counts and hidden
 * game ids are also mirrored in memory: the constructor loads them, then trims them and the board
 * and board-state files to fixed caps before any other call. Static factories build an instance
 * from a Context, optionally copying all five files from another Context first.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultWordFeudSettings implements WordFeudSettings {
	/**
	 * The general file name is the package name plus this suffix, so package "a.b" gives
	 * "a.b_preferences".
	 */
	private static final String PREFS_GENERAL_SUFFIX = "_preferences";
	private static final String KEY_USERID = "userid";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_WEBFEUD_URL = "webfeud_url";
	private static final String KEY_AVATAR_URL = "avatar_url";
	private static final String KEY_INITIAL_LOGIN_SUCCEEDED = "initial_login_succeeded";
	private static final String KEY_DEFAULT_BOARD_LAYOUT = "default_board_layout";
	private static final String KEY_DEFAULT_DICTIONARY = "default_dictionary";
	private static final String KEY_PLAY_WITH_FRIEND_TAB = "play_with_friend_tab";
	/**
	 * Prefix for read-chat-count keys; the game id is appended directly, and loadReadChatCount
	 * splits the key on the colon, so a key must hold exactly one colon.
	 */
	private static final String KEY_READ_CHAT_COUNT = "read_chat_count:";
	private static final String KEY_HIDDEN_GAMES = "hidden_games";
	private static final String KEY_COOKIE_NAME = "cookie_name";
	private static final String KEY_COOKIE_VALUE = "cookie_value";
	private static final String KEY_COOKIE_DOMAIN = "cookie_domain";
	private static final String KEY_COOKIE_EXPIRY_DATE = "cookie_expiry_date";
	private static final String KEY_COOKIE_PATH = "cookie_path";
	private static final String KEY_CHECK_NOTIFICATION_INTERVAL_INDEX = "notification_interval_index";
	private static final String KEY_BACKGROUND_NOTIFICATIONS = "background_notifications";
	private static final String KEY_RINGTONE_URI = "ringtone_uri";
	private static final String KEY_LIGHT_ENABLED = "light_enabled";
	private static final String KEY_VIBRATION_ENABLED = "vibration_enabled";
	private static final String KEY_COOKIES = "cookies";
	private static final String KEY_GREYSTRIPE_WEIGHT = "greystripe_weight";
	private static final String KEY_MOBCLIX_WEIGHT = "mobclix_weight";
	private static final String KEY_PONTIFLEX_WEIGHT = "pontiflex_weight";
	private static final String KEY_BANNER_PROVIDER = "banner_provider";
	private static final String KEY_HINT_SHOWN_COUNT = "hint_shown_count";
	private static final String KEY_START_ZOOMED_IN = "start_zoomed_in";
	/**
	 * The changelog version number is appended to this prefix, giving one boolean per version.
	 */
	private static final String KEY_HAS_SEEN_CHANGELOG = "has_seen_changelog_";
	/**
	 * Stored ringtone value that stands for the system default notification sound; an empty stored
	 * string means no ringtone instead.
	 */
	private static final String KEY_DEFAULT_NOTIFICATION_URI = "default";
	private static final String KEY_HAS_SEEN_ENABLE_NOTIFICATIONS_DIALOG = "has_seen_enable_notifications_dialog";
	/**
	 * Field names used in the JSON kept for each saved board state.
	 */
	private static final String KEY_BOARD_STATE_BOARD_TILES = "board";
	private static final String KEY_BOARD_STATE_RACK = "rack";
	private static final String KEY_BOARD_STATE_IS_BLANK = "blank";
	private static final String KEY_BOARD_STATE_LETTER = "letter";
	private static final String KEY_BOARD_STATE_X = "x";
	private static final String KEY_BOARD_STATE_Y = "y";
	/**
	 * Caps checked once in the constructor; the board and board-state files are wiped whole when
	 * over their caps, while chat counts and hidden games are trimmed down to exactly their caps.
	 */
	private static final int MAX_BOARDS = 101;
	private static final int MAX_BOARD_STATES = 50;
	private static final int MAX_HIDDEN_GAMES = 100;
	private static final int MAX_READ_CHAT_COUNTS = 100;
	/**
	 * Server base URLs, one of which is picked at random when no URL has been stored.
	 */
	private static final String[] WORDFEUD_URLS = new String[] {
		"https://game00.tilegame.example/wf",
		"https://game01.tilegame.example/wf",
		"https://game02.tilegame.example/wf",
		"https://game03.tilegame.example/wf",
		"https://game04.tilegame.example/wf",
		"https://game05.tilegame.example/wf",
		"https://game06.tilegame.example/wf",
		"https://game07.tilegame.example/wf",
	};
	/**
	 * Names of the four fixed-name preference files; only the general file's name depends on the
	 * package.
	 */
	private static final String PREFS_READ_CHAT_COUNT = "read_chat_count";
	private static final String PREFS_BOARD = "board";
	private static final String PREFS_TILE_POINTS = "tile_points";
	private static final String PREFS_BOARD_STATE = "board_state";
	
	private SharedPreferences mGeneralPrefs;
	/**
	 * Each editor is taken once in the constructor and reused, and every write through it ends
	 * with a synchronous commit.
	 */
	private Editor mGeneralEditor;
	private SharedPreferences mReadChatCountPrefs;
	private Editor mReadChatCountEditor;
	/**
	 * In-memory copy of the stored read chat counts, keyed by game id, so reads never touch
	 * storage.
	 */
	private HashMap<Long, ReadChatCountEntry> mReadChatCounts;
	/**
	 * Kept sorted ascending, so first() is the smallest id and purgeHiddenGames drops the lowest
	 * ids first.
	 */
	private TreeSet<Long> mHiddenGames;
	private SharedPreferences mBoardPrefs;
	private Editor mBoardEditor;
	private SharedPreferences mTilePointsPrefs;
	private Editor mTilePointsEditor;
	private SharedPreferences mBoardStatePrefs;
	private Editor mBoardStateEditor;
	
	/**
	 * One read chat count plus the time it was first recorded; ordering by that time lets a sort
	 * put the oldest entries first for purging.
	 */
	private static class ReadChatCountEntry implements Comparable<ReadChatCountEntry>  {
		private long mCreated;
		private long mGameId;
		private int mCount;
		
		public ReadChatCountEntry(long created, long gameId, int count) {
			mCreated = created;
			mGameId = gameId;
			mCount = count;
		}
		
		public long getCreated() {
			return mCreated;
		}
		
		public long getGameId() {
			return mGameId;
		}
		
		public int getCount() {
			return mCount;
		}
		
		public void setCount(int count) {
			mCount = count;
		}

		@Override
		public int compareTo(ReadChatCountEntry another) {
			// Orders by creation millis only; two entries made in the same millisecond compare as
			// equal.
			return (Long.valueOf(mCreated).compareTo(another.mCreated));
		}
	}
	
	/**
	 * Opens all five preference files in private mode and wraps them, so every instance made here
	 * shares the same stored data.
	 */
	public static WordFeudSettings createDefault(Context context) {
		String generalPrefsName = getGeneralPrefsName(context);
		SharedPreferences generalPrefs = context.getSharedPreferences(generalPrefsName, Context.MODE_PRIVATE);
		SharedPreferences readChatCountPrefs = context.getSharedPreferences(PREFS_READ_CHAT_COUNT, Context.MODE_PRIVATE);
		SharedPreferences boardPrefs = context.getSharedPreferences(PREFS_BOARD, Context.MODE_PRIVATE);
		SharedPreferences tilePointsPrefs = context.getSharedPreferences(PREFS_TILE_POINTS, Context.MODE_PRIVATE);
		SharedPreferences boardStatePrefs = context.getSharedPreferences(PREFS_BOARD_STATE, Context.MODE_PRIVATE);
		
		return new DefaultWordFeudSettings(generalPrefs, readChatCountPrefs, boardPrefs, tilePointsPrefs, boardStatePrefs);
	}
	
	/**
	 * Copies all five files from src into dst, then sets background notifications off in the
	 * source's general file and returns settings over the destination. Keys already in dst that
	 * src lacks are kept, since the copy never clears dst.
	 */
	public static WordFeudSettings importAndCreate(Context src, Context dst) {
		String generalPrefsSrcName = getGeneralPrefsName(src);
		String generalPrefsDstName = getGeneralPrefsName(dst);
		copyPreferences(generalPrefsSrcName, generalPrefsDstName, src, dst);
		copyPreferences(PREFS_READ_CHAT_COUNT, PREFS_READ_CHAT_COUNT, src, dst);
		copyPreferences(PREFS_BOARD, PREFS_BOARD, src, dst);
		copyPreferences(PREFS_TILE_POINTS, PREFS_TILE_POINTS, src, dst);
		copyPreferences(PREFS_BOARD_STATE, PREFS_BOARD_STATE, src, dst);
		
		final SharedPreferences srcGeneralPrefs = src.getSharedPreferences(generalPrefsSrcName, Context.MODE_PRIVATE);
		final Editor srcGeneralEditor = srcGeneralPrefs.edit();
		srcGeneralEditor.putBoolean(KEY_BACKGROUND_NOTIFICATIONS, false);
		srcGeneralEditor.commit();
				
		return createDefault(dst);
	}
	
	/**
	 * Copies each entry by its runtime type; values of any other type, such as string sets, are
	 * skipped. All puts share one editor and are committed together at the end.
	 */
	private static void copyPreferences(String srcPrefsName, String dstPrefsName, Context src, Context dst) {
		final SharedPreferences srcPrefs = src.getSharedPreferences(srcPrefsName, Context.MODE_PRIVATE);
		final SharedPreferences dstPrefs = dst.getSharedPreferences(dstPrefsName, Context.MODE_PRIVATE);
		final Editor dstEditor = dstPrefs.edit();
		final Map<String, ?> prefs = srcPrefs.getAll();
		final Set<String> keys = prefs.keySet();
		final Iterator<String> i = keys.iterator();
		
		while (i.hasNext()) {
			final String key = i.next();
			final Object value = prefs.get(key);
			if (value instanceof String) {
				dstEditor.putString(key, (String) value);
			} else if (value instanceof Long) {
				dstEditor.putLong(key, (Long) value);
			} else if (value instanceof Integer) {
				dstEditor.putInt(key, (Integer) value);
			} else if (value instanceof Float) {
				dstEditor.putFloat(key, (Float) value);
			} else if (value instanceof Boolean) {
				dstEditor.putBoolean(key, (Boolean) value);
			}
		}
		
		dstEditor.commit();
	}
	
	private static String getGeneralPrefsName(Context context) {
		return context.getPackageName() + PREFS_GENERAL_SUFFIX;
	}

	/**
	 * Loading must come before the size checks, since the purges work from the in-memory maps and
	 * sets the loads fill.
	 */
	public DefaultWordFeudSettings(SharedPreferences generalPrefs, SharedPreferences readChatCountPrefs, 
			SharedPreferences boardPrefs, SharedPreferences tilePointsPrefs, SharedPreferences boardStatePrefs) {

		mGeneralPrefs = generalPrefs;
		mGeneralEditor = generalPrefs.edit();
		
		mReadChatCountPrefs = readChatCountPrefs;
		mReadChatCountEditor = readChatCountPrefs.edit();

		mBoardPrefs = boardPrefs;
		mBoardEditor = boardPrefs.edit();
		
		mTilePointsPrefs = tilePointsPrefs;
		mTilePointsEditor = tilePointsPrefs.edit();
		
		mBoardStatePrefs = boardStatePrefs;
		mBoardStateEditor = boardStatePrefs.edit();
		
		mReadChatCounts = new HashMap<Long, ReadChatCountEntry>();
		mHiddenGames = new TreeSet<Long>();
		
		loadReadChatCounts();
		loadHiddenGames();
		
		// With 130 stored counts, 130 - 100 = 30 of the oldest are removed, leaving exactly 100.
		if (mReadChatCounts.size() > MAX_READ_CHAT_COUNTS) {
			purgeReadChatCounts(mReadChatCounts.size() - MAX_READ_CHAT_COUNTS);
		}
		
		if (mHiddenGames.size() > MAX_HIDDEN_GAMES) {
			purgeHiddenGames(mHiddenGames.size() - MAX_HIDDEN_GAMES);
		}
		
		// Over the cap the whole board file is cleared rather than trimmed.
		if (mBoardPrefs.getAll().size() > MAX_BOARDS) {
			mBoardEditor.clear();
			mBoardEditor.commit();
		}
		
		if (mBoardStatePrefs.getAll().size() > MAX_BOARD_STATES) {
			mBoardStateEditor.clear();
			mBoardStateEditor.commit();
		}
	}
	
	@Override
	public long getUserId() {
		// Returns -1 when no user id has been stored.
		return getLong(KEY_USERID, -1);
	}	

	@Override
	public void setUserId(long userId) {
		setLong(KEY_USERID, userId);
	}
	
	@Override
	public String getEmail() {
		return getString(KEY_EMAIL, "");
	}
	
	@Override
	public String getRawPassword() {
		return getString(KEY_PASSWORD, "");
	}
	
	@Override
	public String getPassword() {
		// Passes the stored raw password, or the empty string when none is stored, through
		// Utils.getHashedPassword.
		return Utils.getHashedPassword(getRawPassword());
	}
	
	@Override
	public String getUsername() {
		return getString(KEY_USERNAME, "");
	}	

	@Override
	public void setEmail(String email) {
		setString(KEY_EMAIL, email);
	}
	
	@Override
	public void setPassword(String password) {
		setString(KEY_PASSWORD, password);
	}
	
	@Override
	public void setUsername(String username) {
		setString(KEY_USERNAME, username);
	}
	
	@Override
	public String getWebFeudUrl() {
		// The random pick is not stored, so while no URL is saved each call may return a different
		// one of the eight servers (index 0 to 7).
		String url = getString(KEY_WEBFEUD_URL, "");
		
		if (url.equals("")) {
			Random random = new Random();
			int index = random.nextInt(WORDFEUD_URLS.length);
			url = WORDFEUD_URLS[index];			
		}
		
		return url;
	}
	
	@Override
	public void setWebFeudUrl(String url) {
		setString(KEY_WEBFEUD_URL, url);
	}

	@Override
	public String getAvatarUrl() {
		// Unlike the other string getters, this returns null rather than an empty string when
		// nothing is stored.
		return getString(KEY_AVATAR_URL, null);
	}

	@Override
	public void setAvatarUrl(String url) {
		setString(KEY_AVATAR_URL, url);
	}

	@Override
	public boolean getInitialLoginSucceeded() {
		return getBoolean(KEY_INITIAL_LOGIN_SUCCEEDED, false);
	}	

	@Override
	public void setInitialLoginSucceeded(boolean value) {
		setBoolean(KEY_INITIAL_LOGIN_SUCCEEDED, value);
	}
	
	@Override
	public int getDefaultBoardLayout() {
		// Stored as a long by the setter, which widens the int, so the narrowing cast here gives
		// back the same value.
		return (int) getLong(KEY_DEFAULT_BOARD_LAYOUT, 0);
	}
	
	@Override
	public int getDefaultDictionary() {
		return (int) getLong(KEY_DEFAULT_DICTIONARY, 0);
	}
	
	@Override
	public void setDefaultBoardLayout(int layoutId) {
		setLong(KEY_DEFAULT_BOARD_LAYOUT, layoutId);
	}	
	
	@Override
	public void setDefaultDictionary(int dictionaryId) {
		setLong(KEY_DEFAULT_DICTIONARY, dictionaryId);
	}
	
	private String getString(String key, String defValue) {
		return mGeneralPrefs.getString(key, defValue);
	}
	
	private void setString(String key, String value) {
		// A null key or value is reported through Utils.debugFail before the put below.
		if (key == null) {
			Utils.debugFail("setString()", String.format("key=null value='%s'", value));
		} else if (value == null) {
			Utils.debugFail("setString()", String.format("key='%s' value=null", key));
		}
		
		mGeneralEditor.putString(key, value);
		mGeneralEditor.commit();
	}
	
	private boolean getBoolean(String key, boolean defValue) {
		return mGeneralPrefs.getBoolean(key, defValue);
	}
	
	private void setBoolean(String key, boolean value) {
		mGeneralEditor.putBoolean(key, value);
		mGeneralEditor.commit();
	}
	
	private int getInt(String key, int defValue) {
		return mGeneralPrefs.getInt(key, defValue);
	}
	
	private void setInt(String key, int value) {
		mGeneralEditor.putInt(key, value);
		mGeneralEditor.commit();
	}	
	
	private long getLong(String key, long defValue) {
		return mGeneralPrefs.getLong(key, defValue);
	}
	
	private void setLong(String key, long value) {
		mGeneralEditor.putLong(key, value);
		mGeneralEditor.commit();
	}
	
	@Override
	public int getReadChatCount(long gameId) {
		ReadChatCountEntry entry = mReadChatCounts.get(gameId);
		return (entry != null) ? entry.getCount() : 0;
	}
	
	@Override
	public void setReadChatCount(long gameId, int count) {
		// An existing entry keeps its original creation time, so purging ranks entries by when a
		// game's count was first set, not last updated.
		ReadChatCountEntry entry = mReadChatCounts.get(gameId);
		
		if (entry != null) {
			entry.setCount(count);
		} else {
			entry = new ReadChatCountEntry(System.currentTimeMillis(), gameId, count);
			mReadChatCounts.put(gameId, entry);
		}
		
		saveReadChatCount(entry);
	}
	
	@Override
	public boolean isBackgroundNotificationsEnabled() {
		return getBoolean(KEY_BACKGROUND_NOTIFICATIONS, false);	
	}
	
	@Override
	public void setBackgroundNotificationsEnabled(boolean enabled) {
		setBoolean(KEY_BACKGROUND_NOTIFICATIONS, enabled);
	}
	
	private void saveReadChatCount(ReadChatCountEntry entry) {
		// Key: read_chat_count:<gameid>
		// Value: <created>,<count>
		String key = KEY_READ_CHAT_COUNT + String.valueOf(entry.getGameId());
		// Gives, for instance, key "read_chat_count:42" and value "1000,3" for game 42 created at
		// 1000 ms with count 3.
		String value = String.format("%d,%d", entry.getCreated(), entry.getCount());
		
		mReadChatCountEditor.putString(key, value);
		mReadChatCountEditor.commit();
	}
	
	/**
	 * Parses one stored pair back into an entry, returning null for any malformed key or value.
	 * Key "read_chat_count:42" splits into two parts and yields game id 42.
	 */
	private ReadChatCountEntry loadReadChatCount(String key, String value) {
		String[] parts = key.split(":");
		if (parts.length != 2) {
			return null;			
		}
		
		long gameId;
		try {
			gameId = Long.parseLong(parts[1]);			
		} catch (NumberFormatException e) {
			return null;
		}

		parts = value.split(",");
		if (parts.length != 2) {
			return null;			
		}

		long createdMillis;
		int count;
		try {
			createdMillis = Long.parseLong(parts[0]);			
			count = Integer.parseInt(parts[1]);			
		} catch (NumberFormatException e) {
			return null;
		}
		
		return new ReadChatCountEntry(createdMillis, gameId, count);
	}
	
	private void loadReadChatCounts() {
		Map<String, ?> prefs = mReadChatCountPrefs.getAll();
		Set<String> keys = prefs.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
			String key = i.next();
			// Keys without the prefix are ignored.
			if (!key.startsWith(KEY_READ_CHAT_COUNT)) continue;
			
			String value = (String) prefs.get(key);
			ReadChatCountEntry entry = loadReadChatCount(key, value);
			// Unparsable entries are dropped from memory but stay in storage.
			if (entry != null) {
				mReadChatCounts.put(entry.getGameId(), entry);
			}
		}
	}
	
	/**
	 * Sorts all entries oldest first and removes the first numberOfItems from both storage and
	 * memory. The constructor passes size minus cap, so the index stays within the array.
	 */
	private void purgeReadChatCounts(int numberOfItems) {
		ReadChatCountEntry[] entries = new ReadChatCountEntry[mReadChatCounts.size()];
		entries = mReadChatCounts.values().toArray(entries);
		Arrays.sort(entries);
		
		for (int i = 0; i < numberOfItems; ++i) {
			ReadChatCountEntry entry = entries[i];
			String key = KEY_READ_CHAT_COUNT + String.valueOf(entry.getGameId());
			mReadChatCountEditor.remove(key);
			mReadChatCounts.remove(entry.getGameId());
		}
		
		mReadChatCountEditor.commit();
	}
	
	private void loadHiddenGames() {
		// Ids are stored colon-joined, so "5:9" loads as {5, 9}. An empty string splits into one
		// empty part, whose parse fails and is ignored, leaving the set empty.
		String games = getString(KEY_HIDDEN_GAMES, "");
		String[] ids = games.split(":");
		for (int i = 0; i < ids.length; ++i) {
			try {
				mHiddenGames.add(Long.parseLong(ids[i]));
			} catch (NumberFormatException e) {
				;
			}
		}
	}
	
	private void saveHiddenGames() {
		// Writes ids in ascending order joined by colons, e.g. {5, 9} becomes "5:9"; an empty set
		// writes "".
		StringBuilder games = new StringBuilder();
		Iterator<Long> iter = mHiddenGames.iterator();
		while (iter.hasNext()) {
			games.append(iter.next());
			if (iter.hasNext()) {
				games.append(":");
			}
		}
		
		setString(KEY_HIDDEN_GAMES, games.toString());
	}
	
	private void purgeHiddenGames(int numberOfItems) {
		// Removes the numberOfItems smallest ids; first() throws on an empty set, so the count
		// must not exceed the set's size.
		for (; numberOfItems > 0; --numberOfItems) {
			long id = mHiddenGames.first();
			mHiddenGames.remove(id);
		}
		
		saveHiddenGames();
	}

	@Override
	public String getCookieName() {
		return getString(KEY_COOKIE_NAME, "");
	}
	
	@Override
	public String getCookieValue() {
		return getString(KEY_COOKIE_VALUE, "");
	}
	
	@Override
	public void setCookieName(String name) {
		setString(KEY_COOKIE_NAME, name);
	}
	
	@Override
	public void setCookieValue(String value) {
		setString(KEY_COOKIE_VALUE, value);
	}

	@Override
	public String getCookieDomain() {
		return getString(KEY_COOKIE_DOMAIN, "");
	}

	@Override
	public Date getCookieExpiryDate() {
		// -1 marks that no expiry is stored and is returned as null. The setter calls getTime, so
		// it needs a non-null date.
		long timeUtc = getLong(KEY_COOKIE_EXPIRY_DATE, -1);
		return ((timeUtc == -1) ? null : new Date(timeUtc));
	}

	@Override
	public String getCookiePath() {
		return getString(KEY_COOKIE_PATH, "");
	}

	@Override
	public void setCookieDomain(String domain) {
		setString(KEY_COOKIE_DOMAIN, domain);
	}

	@Override
	public void setCookieExpiryDate(Date expiryDate) {
		setLong(KEY_COOKIE_EXPIRY_DATE, expiryDate.getTime());
	}

	@Override
	public void setCookiePath(String path) {
		setString(KEY_COOKIE_PATH, path);
	}
	
	@Override
	public int getCheckNotificationIntervalIndex() {
		return getInt(KEY_CHECK_NOTIFICATION_INTERVAL_INDEX, 0);
	}
	
	@Override
	public void setCheckNotificationIntervalIndex(int index) {
		setInt(KEY_CHECK_NOTIFICATION_INTERVAL_INDEX, index);
	}
	
	@Override
	public void eraseAll() {
		// The hidden-games string lives in the general file, so clearing that file and the set
		// here removes hidden games from both storage and memory.
		mGeneralEditor.clear();
		mGeneralEditor.commit();
		
		mReadChatCountEditor.clear();
		mReadChatCountEditor.commit();
		mReadChatCounts.clear();
		mHiddenGames.clear();
		
		// NOTE: The board, tile point and board state preferences are left as they are
	}

	@Override
	public String getJSONBoard(int board) {
		// Boards are keyed by the decimal form of the int; returns null when none is stored.
		return mBoardPrefs.getString(String.valueOf(board), null);
	}

	@Override
	public String getJSONTilePoints(int type) {
		return mTilePointsPrefs.getString(String.valueOf(type), null);
	}

	@Override
	public void setJSONBoard(int board, String json) {
		mBoardEditor.putString(String.valueOf(board), json);
		mBoardEditor.commit();
	}

	@Override
	public void setJSONTilePoints(int type, String json) {
		mTilePointsEditor.putString(String.valueOf(type), json);
		mTilePointsEditor.commit();
	}

	@Override
	public synchronized boolean isGameHidden(long gameId) {
		return mHiddenGames.contains(gameId);
	}

	@Override
	public synchronized void setGameHidden(long gameId, boolean hidden) {
		// Hiding an already hidden game still rewrites the stored string; unhiding only rewrites
		// when the id was present.
		if (hidden) {
			mHiddenGames.add(gameId);
			saveHiddenGames();
		} else {
			if (mHiddenGames.remove(gameId)) {
				saveHiddenGames();
			}
		}
	}

	@Override
	public Uri getRingtoneUri() {
		// Three cases: nothing stored or the default marker gives the system default notification
		// URI, an empty string gives null, anything else is parsed as a Uri.
		String uriStr = getString(KEY_RINGTONE_URI, KEY_DEFAULT_NOTIFICATION_URI);
		Uri uri = uriStr.equals(KEY_DEFAULT_NOTIFICATION_URI)
			? Settings.System.DEFAULT_NOTIFICATION_URI
			: (uriStr.equals("")) ? null : Uri.parse(uriStr);
		return uri;
	}

	@Override
	public void setRingtoneUri(Uri uri) {
		// A null Uri is stored as the empty string, which the getter turns back into null.
		setString(KEY_RINGTONE_URI, (uri != null ? uri.toString() : ""));
	}
	
	@Override
	public boolean isLightEnabled() {
		return getBoolean(KEY_LIGHT_ENABLED, true);
	}
	
	@Override
	public boolean isVibrationEnabled() {
		return getBoolean(KEY_VIBRATION_ENABLED, true);
	}

	@Override
	public void setLightEnabled(boolean enabled) {
		setBoolean(KEY_LIGHT_ENABLED, enabled);
	}

	@Override
	public void setVibrationEnabled(boolean enabled) {
		setBoolean(KEY_VIBRATION_ENABLED, enabled);	
	}

	@Override
	public boolean hasSeenChangeLog(int version) {
		// Version 12, for example, reads the key "has_seen_changelog_12".
		String key = KEY_HAS_SEEN_CHANGELOG + version;
		return getBoolean(key, false);
	}

	@Override
	public void setHasSeenChangeLog(int version, boolean value) {
		String key = KEY_HAS_SEEN_CHANGELOG + version;
		setBoolean(key, value);
	}

	@Override
	public boolean hasCookies() {
		return getBoolean(KEY_COOKIES, false);
	}

	@Override
	public void setCookies(boolean value) {
		setBoolean(KEY_COOKIES, value);
	}

	@Override
	public int getGreystripeWeight() {
		// The three banner weights default to 97, 1 and 2 until a setter stores a value.
		return getInt(KEY_GREYSTRIPE_WEIGHT, 97);
	}

	@Override
	public int getMobclixWeight() {
		return getInt(KEY_MOBCLIX_WEIGHT, 1);
	}

	@Override
	public int getPontiflexWeight() {
		return getInt(KEY_PONTIFLEX_WEIGHT, 2);
	}

	@Override
	public void setGreystripeWeight(int weight) {
		setInt(KEY_GREYSTRIPE_WEIGHT, weight);
	}

	@Override
	public void setMobclixWeight(int weight) {
		setInt(KEY_MOBCLIX_WEIGHT, weight);
	}

	@Override
	public void setPontiflexWeight(int weight) {
		setInt(KEY_PONTIFLEX_WEIGHT, weight);
	}

	@Override
	public String getBannerProvider() {
		// Defaults to "mobclix" when no provider has been stored.
		return getString(KEY_BANNER_PROVIDER, "mobclix");
	}

	@Override
	public void setBannerProvider(String provider) {
		setString(KEY_BANNER_PROVIDER, provider);
	}

	@Override
	public int getHintShownCount() {
		return getInt(KEY_HINT_SHOWN_COUNT, 0);
	}

	@Override
	public void incrementHintShownCount() {
		// Reads the stored count and writes it back plus one; with nothing stored it starts from
		// 0, so the first call stores 1.
		setHintShownCount(getHintShownCount() + 1);
	}

	@Override
	public void setHintShownCount(int count) {
		setInt(KEY_HINT_SHOWN_COUNT, count);
	}

	@Override
	public void setStartZoomedIn(boolean value) {
		setBoolean(KEY_START_ZOOMED_IN, value);
	}

	@Override
	public boolean startZoomedIn() {
		return getBoolean(KEY_START_ZOOMED_IN, true);
	}

	@Override
	public int getPlayWithFriendTab() {
		return getInt(KEY_PLAY_WITH_FRIEND_TAB, 0);
	}

	@Override
	public void setPlayWithFriendTab(int tabIndex) {
		setInt(KEY_PLAY_WITH_FRIEND_TAB, tabIndex);
	}

	@Override
	public BoardState getBoardState(long gameId, TileSet tileSet) {
		BoardState state = null;
		
		String json = mBoardStatePrefs.getString(String.valueOf(gameId), null);
		if (json == null) {
			return null;
		}
		
		try {
			state = new BoardState();
			
			JSONObject root = new JSONObject(json);
			
			JSONArray rack = root.getJSONArray(KEY_BOARD_STATE_RACK);
			for (int i = 0; i < rack.length(); ++i) {
				// JSON null rack slots are left unset, so tiles keep their original rack
				// positions.
				if (!rack.isNull(i)) {
					JSONObject jsonTile = rack.getJSONObject(i);
					String letter = jsonTile.getString(KEY_BOARD_STATE_LETTER);
					boolean isBlank = jsonTile.getBoolean(KEY_BOARD_STATE_IS_BLANK);
					
					Tile tile = tileSet.createTile(letter.charAt(0), isBlank);
					state.setRackTile(i, tile);
				}
			}
			
			JSONArray boardTiles = root.getJSONArray(KEY_BOARD_STATE_BOARD_TILES);
			for (int i = 0; i < boardTiles.length(); ++i) {
				JSONObject jsonTile = boardTiles.getJSONObject(i);
				int x = jsonTile.getInt(KEY_BOARD_STATE_X); 
				int y = jsonTile.getInt(KEY_BOARD_STATE_Y);
				String letter = jsonTile.getString(KEY_BOARD_STATE_LETTER);
				boolean isBlank = jsonTile.getBoolean(KEY_BOARD_STATE_IS_BLANK);
				Tile tile = tileSet.createTile(letter.charAt(0), isBlank);
				
				state.addBoardTile(x, y, tile);
			}
		} catch (JSONException e) {
			// A stored entry that fails to parse is deleted, so later calls for this game find
			// nothing and return null.
			Utils.debugFail("getBoardState", e.getMessage(), e);
			
			mBoardStateEditor.remove(String.valueOf(gameId));
			mBoardStateEditor.commit();
			state = null;
		}
		
		return state;
	}

	@Override
	public void setBoardState(long gameId, BoardState state) {
		try {
			JSONObject root = new JSONObject();
			
			JSONArray rack = new JSONArray();
			// Always writes seven rack slots, with JSON null for empty ones, so slot positions
			// survive a reload.
			for (int i = 0; i < 7; ++i) {
				Tile tile = state.getRackTile(i); 
				if (tile == null) {
					rack.put(i, JSONObject.NULL);
				} else {
					JSONObject jsonTile = new JSONObject();
					jsonTile.put(KEY_BOARD_STATE_LETTER, String.valueOf(tile.getLetter()));
					jsonTile.put(KEY_BOARD_STATE_IS_BLANK, tile.isBlank());
					rack.put(i, jsonTile);	
				}
			}
			root.put(KEY_BOARD_STATE_RACK, rack);
			
			JSONArray boardTiles = new JSONArray();
			// Board tiles are written in the order BoardState returns them, each with its x, y,
			// letter and blank flag.
			for (int i = 0; i < state.getBoardTileCount(); ++i) {
				BoardState.BoardTile boardTile = state.getBoardTile(i); 
					
				JSONObject jsonTile = new JSONObject();
				jsonTile.put(KEY_BOARD_STATE_X, boardTile.x);
				jsonTile.put(KEY_BOARD_STATE_Y, boardTile.y);
				jsonTile.put(KEY_BOARD_STATE_LETTER, String.valueOf(boardTile.tile.getLetter()));
				jsonTile.put(KEY_BOARD_STATE_IS_BLANK, boardTile.tile.isBlank());
				boardTiles.put(i, jsonTile);	
			}
			root.put(KEY_BOARD_STATE_BOARD_TILES, boardTiles);
			
			String json = root.toString();
			mBoardStateEditor.putString(String.valueOf(gameId), json);
			mBoardStateEditor.commit();
		} catch (JSONException e) {
			Utils.debugFail("setBoardState", e.getMessage(), e);
			
			mBoardStateEditor.remove(String.valueOf(gameId));
			mBoardStateEditor.commit();
		}
	}

	@Override
	public void deleteBoardState(long gameId) {
		// Removes the saved state for one game; removing an absent key does nothing.
		mBoardStateEditor.remove(String.valueOf(gameId));
		mBoardStateEditor.commit();
	}

	@Override
	public boolean hasSeenEnableNotificationsDialog() {
		return getBoolean(KEY_HAS_SEEN_ENABLE_NOTIFICATIONS_DIALOG, false);
	}

	@Override
	public void setHasSeenEnableNotificationsDialog(boolean value) {
		setBoolean(KEY_HAS_SEEN_ENABLE_NOTIFICATIONS_DIALOG, value);	
	}
}
