/*
 * Keeps a local cache of a word game's state (games, board layouts, tile sets, avatars) in step
 * with a remote server. Each public request becomes a Runnable task on one single-threaded
 * scheduler, so server calls run one at a time in the order they were submitted. TaskBase tasks
 * report to service-wide listeners held in volatile fields, while CallbackTask tasks report to a
 * callback passed with each call; both re-login once through maybeLogin when the server answers
 * login_required. A fixed-delay updater polls notifications and, when needed, the full user
 * status, refetches only games whose update time or chat count changed, and merges them into
 * mGames under the service lock. Static login helpers store account data and the session cookie in
 * WordFeudSettings for the next start.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.ixnetor.util.Base64OutputStream;
import com.ixnetor.wordfeud.lib.WebFeudClient.ConnectionException;
import com.ixnetor.wordfeud.lib.WebFeudClient.WebFeudException;
import com.ixnetor.wordfeud.lib.WebFeudClient.WebFeudResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The WordFeud service. Runs the server requests on background executors.
 */
public class WordFeudService {
    private static final String TAG = "WordFeudService";

    /**
     * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000, handed to BitmapCache as
     * the age limit for avatar entries.
     */
    private static final long BITMAP_CACHE_MAX_AGE = 1000L * 60 * 60 * 24 * 7;
    /**
     * 1024 × 256 = 262,144, the size bound handed to BitmapCache when it is built in init.
     */
    private static final int BITMAP_CACHE_SIZE = 1024 * 256;
    /**
     * Avatar entries live in this subdirectory of the app's cache directory, which the system may
     * clear along with other cached files.
     */
    private static final String BITMAP_CACHE_SUBDIR = "bitmaps";
    /**
     * JPEG quality on Bitmap.compress's 0 to 100 scale, used only when encoding an avatar for
     * upload.
     */
    private static final int AVATAR_JPEG_QUALITY = 88;
    
    /**
     * Milliseconds. Serves both as the fixed delay between updater runs and as the minimum gap
     * shouldRunUpdater demands since the last completed notification check.
     */
    private static final int UPDATE_DELAY = 17000;
    private static final int RETRIES = 3;
    /**
     * Pause in milliseconds after a failed re-login inside maybeLogin, before the task stops
     * looping and reports the original failed reply.
     */
    private static final int RETRY_DELAY = 1000;
    
    
    /**
     * Board type codes taken by createRandomRequest and newInvitation; the tasks send "normal" for
     * BOARD_TYPE_NORMAL and "random" for any other value.
     */
    public static final int BOARD_TYPE_NORMAL = 0;
    public static final int BOARD_TYPE_RANDOM = 1;
    
    /**
     * All server work, including logins, moves, polling and avatar downloads, runs on this one
     * thread, so tasks execute strictly one after another in submission order and never overlap
     * each other's network calls.
     */
    private final ScheduledExecutorService mScheduler = 
        Executors.newSingleThreadScheduledExecutor();
    /**
     * Separate thread for avatar cache lookups, so reading BitmapCache does not wait behind queued
     * server requests; a miss is handed back to mScheduler for download.
     */
    private final ExecutorService mBitmapExecutor =
        Executors.newSingleThreadExecutor();
    /**
     * Handle of the repeating updater; null while stopped. Read and written only inside the
     * synchronized start and stop paths.
     */
    private ScheduledFuture<?> mUpdaterFuture;
    /**
     * elapsedRealtime of the last successful notification check. It stays 0 until the first one,
     * so the first updater run passes the 17-second gap test as soon as the device has been up
     * that long.
     */
    private long mLastNotificationCheckCompleted;
    /**
     * Listener fields are volatile because they are set from the caller's thread and read on the
     * scheduler thread. Each notify method checks for null, so an event for an unset listener is
     * dropped, apart from the queued invitee events.
     */
    private volatile ProtocolListener mProtocolListener;
    private volatile ConnectionListener mConnectionListener;
    private volatile LoginListener mLoginListener;
    private volatile GameListListener mGameListListener;
    private volatile GameUpdateListener mGameUpdateListener;
    private volatile GameRequestListener mGameRequestListener;
    private volatile MoveListener mMoveListener;
    private volatile InviteListener mInviteListener;
    private volatile RandomRequestListener mRandomRequestListener;
    private volatile ChatListener mChatListener;
    private BitmapCache mAvatarCache;
    /**
     * Game cache keyed by game id. ListRecentGamesTask replaces it wholesale, the status and move
     * tasks edit it in place, and every write happens inside a scheduler task; public readers take
     * the service lock.
     */
    private HashMap<Long, Game> mGames;
    private WebFeudClient mClient;
    private WordFeudSettings mSettings;
    private boolean mInitialLoginScheduled;
    /**
     * Set true by any successful login, including silent re-logins in maybeLogin, and never set
     * back to false after construction. It only gates requestImmediateUpdate.
     */
    private boolean mIsLoggedIn;
    private Context mContext;
    /**
     * Invitee names whose accept or reject arrived while no InviteListener was set. Being sets,
     * repeated reports for one name collapse into a single replay.
     */
    private HashSet<String> mQueuedRejectedInvitees;
    private HashSet<String> mQueuedAcceptedInvitees;
    /**
     * Counts successful UserStatusTask replies; scheduleUpdater reads it modulo 12. Written on the
     * scheduler thread, and reset to 0 from whatever thread calls resetUserStatusCount.
     */
    private int mUserStatusCount;
    /**
     * Pixel edge of the avatars requested from the server, 40 or 60, chosen once from screen
     * density in init.
     */
    private int mAvatarSize;

    /**
     * Only stores collaborators and builds caches; no network work starts until start() is called.
     */
    public WordFeudService(Context context, WebFeudClient client,
            WordFeudSettings settings) {
        init(context, client, settings);
    }
    
    private void init(Context context, WebFeudClient client,
            WordFeudSettings settings) {
        mSettings = settings;
        mClient = client;
        mContext = context;
        mIsLoggedIn = false;
        mInitialLoginScheduled = false;
        
        mGames = new HashMap<Long, Game>();
        mQueuedRejectedInvitees = new HashSet<String>();
        mQueuedAcceptedInvitees = new HashSet<String>();
        File avatarDir = new File(context.getCacheDir(), BITMAP_CACHE_SUBDIR);
        mAvatarCache =
            new BitmapCache(avatarDir, BITMAP_CACHE_SIZE, BITMAP_CACHE_MAX_AGE);
        // Must follow the mContext assignment, since calculateAvatarSize reads the display density
        // through it.
        mAvatarSize = calculateAvatarSize();
        mLastNotificationCheckCompleted = 0;
    }

    /**
     * Idempotent while running. Login and the recent-games fetch are queued only on the first
     * start; a start after stop only restores the polling loop, because mInitialLoginScheduled
     * stays true.
     */
    public synchronized void start() {
        if (mUpdaterFuture == null) {
            scheduleUpdater();
        }
    }
    
    public synchronized void stop() {
        if (mUpdaterFuture != null) {
            // cancel(false) lets a run already in progress finish; only future runs are dropped,
            // and the scheduler thread itself keeps serving queued tasks.
            mUpdaterFuture.cancel(false);
            mUpdaterFuture = null;
        }
    }
    
    /**
     * Setting the count to 0 makes the next updater run fetch the full status without a
     * notification check first, since 0 % 12 == 0.
     */
    public void resetUserStatusCount() {
        mUserStatusCount = 0;
    }
    
    /**
     * Does nothing before some login has succeeded. Passing true skips the notification check and
     * fetches the full status straight away; a successful reply also bumps mUserStatusCount,
     * shifting the every-12th-run cycle.
     */
    public void requestImmediateUpdate() {
        if (mIsLoggedIn) {
            mScheduler.submit(new UserStatusTask(true));
        }
    }
    
    private void scheduleUpdater() {
        // Queued in this order on the single thread, so the recent-games request always starts
        // after the login attempt has finished and can use its session.
        if (!mInitialLoginScheduled) {
            mScheduler.submit(new LoginTask());
            mScheduler.submit(new ListRecentGamesTask());
            mInitialLoginScheduled = true;
        }
        
        Runnable updaterTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread itself, so the status task executes inline here and
                // other queued tasks wait until it returns.
                if (shouldRunUpdater()) {
                    // every 12th run fetches the user status without checking notifications
                    boolean ignoreNotifications = mUserStatusCount % 12 == 0;
                    // Count 0 gives true, and the status is fetched directly; counts 1 to 11 give
                    // false, so the status is fetched only when getNotifications returns entries;
                    // 12 gives true again. The count advances on every successful reply, including
                    // a notifications-only check that found nothing.
                    new UserStatusTask(ignoreNotifications).run();
                }
            }
        };
        
        // First run after 200 ms, then 17,000 ms after each run ends; with a fixed delay a slow
        // run pushes the next one back instead of letting runs pile up.
        mUpdaterFuture = mScheduler.scheduleWithFixedDelay(updaterTask, 200,
                UPDATE_DELAY, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Skips a run when no login has ever succeeded, when none of the three listeners that show
     * polled data is set, or when a check finished under 17 s ago. Example: a check completed at
     * elapsed 100,000 ms; a run at 110,000 sees a gap of 10,000, below 17,000, and returns false.
     */
    private boolean shouldRunUpdater() {
        // do not run updates until we have successfully logged in once
        if (!mSettings.getInitialLoginSucceeded()) {
            return false;
        }
        // An InviteListener, RandomRequestListener or MoveListener alone does not keep polling
        // alive; only these three listeners do.
        if (mGameListListener == null && mGameUpdateListener == null &&
                mChatListener == null) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        return (now - mLastNotificationCheckCompleted) >= UPDATE_DELAY;
    }
    
    /**
     * Plain field writes. Each notify method reads its field at the moment it fires, so a listener
     * swapped in while a task is running may receive that task's result.
     */
    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }
    
    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }
    
    public void setProtocolListener(ProtocolListener listener) {
        mProtocolListener = listener;
    }
    
    public void setGameListListener(GameListListener listener) {
        mGameListListener = listener;
    }
    
    public void setGameUpdateListener(GameUpdateListener listener) {
        mGameUpdateListener = listener;
    }

    public void setGameRequestListener(GameRequestListener listener) {
        mGameRequestListener = listener;
    }
    
    public void setRandomRequestListener(RandomRequestListener listener) {
        mRandomRequestListener = listener;
    }
    
    public void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }
    
    public void setChatListener(ChatListener listener) {
        mChatListener = listener;
    }
    
    /**
     * Synchronized together with notifyInviteeAccepted and notifyInviteeRejected, so no name can
     * be queued between the swap of the queues in processQueuedInvites and the new listener taking
     * effect.
     */
    public synchronized void setInviteListener(InviteListener listener) {
        mInviteListener = listener;
        processQueuedInvites();
    }
    
    private void processQueuedInvites() {
        // The queues are emptied first: a name is replayed once, and queued again only while no
        // listener is set.
        HashSet<String> accepted = mQueuedAcceptedInvitees;
        HashSet<String> rejected = mQueuedRejectedInvitees;
        mQueuedAcceptedInvitees = new HashSet<String>();
        mQueuedRejectedInvitees = new HashSet<String>();
        // These notify calls take the service lock again while setInviteListener already holds it,
        // which Java's reentrant monitors allow.
        for (String username : accepted) {
            notifyInviteeAccepted(username);
        }
        for (String username : rejected) {
            notifyInviteeRejected(username);
        }
    }
    
    /**
     * Credentials go into settings before the task is queued, because LoginByEmailTask reads them
     * from settings when it runs, not from these arguments.
     */
    public void loginByEmail(String email, String password) {
        mSettings.setEmail(email);
        mSettings.setPassword(password);
        mScheduler.submit(new LoginByEmailTask());
    }
    
    public void loginByUsername(String username, String password) {
        mSettings.setUsername(username);
        mSettings.setPassword(password);
        mScheduler.submit(new LoginByUsernameTask());
    }
    
    /**
     * All three values are saved first; CreateUserTask reads them back from settings, and they
     * stay there for later logins even if creation fails.
     */
    public void createUser(String username, String email, String password) {
        mSettings.setUsername(username);
        mSettings.setEmail(email);
        mSettings.setPassword(password);
        mScheduler.submit(new CreateUserTask());
    }
    
    /**
     * A cached full game is handed to GameRequestListener at once, on the caller's thread; a
     * missing or summary-only game is fetched, and the same listener is called later on the
     * scheduler thread.
     */
    public synchronized void requestFullGame(long id) {
        Game game = mGames.get(id);
        if (game == null || game.isSummary()) {
            mScheduler.submit(new GetGameTask(id, true));
        } else {
            // full game already in cache
            notifyGameRequestDone(game);
        }
    }
    
    /**
     * Compares the server's chat count with the messages held. Example: chat count 5 with 3 cached
     * messages queues a download; 5 and 5 reports the cached game at once on the caller's thread.
     * The game must already be cached.
     */
    public synchronized void requestChats(long id) {
        Game game = mGames.get(id);
        if (game.getChatCount() != game.getChatMessages().size()) {
            mScheduler.submit(new GetChatMessagesTask(id));
        } else {
            // messages already in cache
            notifyChatMessagesReceived(game);
        }
    }

    public void sendChatMessage(long gameId, String message) {
        mScheduler.submit(new SendChatMessageTask(gameId, message));
    }
    
    public void createRandomRequest(int ruleset, int boardType) {
        mScheduler.submit(new CreateRandomRequestTask(ruleset, boardType));
    }
    
    /**
     * move, swap, pass and resign only queue tasks; each result arrives through MoveListener on
     * the scheduler thread, after the cached game has been updated from the reply.
     */
    public void move(long gameId, Move move) {
        mScheduler.submit(new MoveTask(gameId, move));
    }
    
    public void swap(long gameId, Tile[] tiles) {
        mScheduler.submit(new SwapTask(gameId, tiles));
    }
    
    public void pass(long gameId) {
        mScheduler.submit(new PassTask(gameId));
    }
    
    public void resign(long gameId) {
        mScheduler.submit(new ResignTask(gameId));
    }
    
    /**
     * boardType is one of the BOARD_TYPE constants and is turned into text by the task; ruleset is
     * sent as given.
     */
    public void newInvitation(String usernameOrEmail, int boardType,
            int ruleset) {
        mScheduler.submit(new NewInvitationTask(usernameOrEmail, boardType,
                ruleset));
    }
    
    public void acceptInvitation(long id) {
        mScheduler.submit(new AcceptInvitationTask(id));
    }
    
    public void rejectInvitation(long id) {
        mScheduler.submit(new RejectInvitationTask(id));
    }
    
    public void initPasswordResetByEmail(String email) {
        mScheduler.submit(new InitPasswordResetByEmailTask(email));
    }
    
    public void initPasswordResetByUsername(String username) {
        mScheduler.submit(new InitPasswordResetByUsernameTask(username));
    }
    
    public void uploadAvatar(Bitmap bitmap, UploadAvatarCallback callback) {
        mScheduler.submit(new UploadAvatarTask(bitmap, callback));
    }
    
    public void setUsername(String username, SetUsernameCallback callback) {
        mScheduler.submit(new SetUsernameTask(username, callback));
    }
    
    public void setEmail(String email, SetEmailCallback callback) {
        mScheduler.submit(new SetEmailTask(email, callback));
    }
    
    public void setPassword(String password, SetPasswordCallback callback) {
        mScheduler.submit(new SetPasswordTask(password, callback));
    }
    
    /**
     * Uses the system ANDROID_ID unless it is null or equals one of two fixed values, compared
     * case-insensitively; then it falls back to "userid_" plus the saved user id, e.g. user id 42
     * gives "userid_42". Static because the static performLogin needs it too.
     */
    private static String getDeviceId() {
        WordFeudApplication app = WordFeudApplication.getInstance();
        
        String androidId = Settings.Secure.getString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
        if (androidId == null || androidId.equalsIgnoreCase("android_id") ||
            androidId.equalsIgnoreCase("9774d56d682e549c")) {
            androidId = "userid_" + app.getSettings().getUserId();
        }
        return androidId;
    }

    /**
     * The device id is worked out on the caller's thread when the task is queued, not when it
     * runs.
     */
    public void registerDevice(String registrationId, RegisterDeviceCallback callback) {
        mScheduler.submit(new RegisterDeviceTask(getDeviceId(), registrationId, callback));
    }
    
    public void unregisterDevice(UnregisterDeviceCallback callback) {
        mScheduler.submit(new UnregisterDeviceTask(getDeviceId(), callback));
    }
    
    public void resumeNotifications(ResumeNotificationsCallback callback) {
        mScheduler.submit(new ResumeNotificationsTask(callback));
    }
    
    public void createRelationship(long userId, int type, CreateRelationshipCallback callback) {
        mScheduler.submit(new CreateRelationshipTask(userId, type, callback));
    }

    public void createRelationship(String usernameOrEmail, int type,
            CreateRelationshipCallback callback) {
        mScheduler.submit(new CreateRelationshipTask(usernameOrEmail, type, callback));
    }

    public void deleteRelationship(long relatedUserId, DeleteRelationshipCallback callback) {
        mScheduler.submit(new DeleteRelationshipTask(relatedUserId, callback));
    }
    
    public void listRelationships(ListRelationshipsCallback callback) {
        mScheduler.submit(new ListRelationshipsTask(callback));
    }
    
    public void reportUser(long userId, String tag, long gameId, ReportUserCallback callback) {
        mScheduler.submit(new ReportUserTask(userId, tag, gameId, callback));
    }
    
    public void userSearch(String usernameOrEmail, UserSearchCallback callback) {
        mScheduler.submit(new UserSearchTask(usernameOrEmail, callback));
    }
    
    /**
     * Reads BitmapCache on the caller's thread and never starts a download.
     */
    public Bitmap getAvatarIfCached(long id) {
        return mAvatarCache.get(id);
    }
    
    /**
     * Two hops: the cache lookup runs on mBitmapExecutor, and a miss is queued as a
     * DownloadAvatarTask on mScheduler. The callback may therefore arrive on either thread, and it
     * does not arrive at all when the download throws ConnectionException.
     */
    public void getAvatar(long id, AvatarDownloadedCallback cb) {
        mBitmapExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mAvatarCache.get(id);
                if (bitmap != null) {
                    cb.onDownloaded(id, bitmap);
                } else {
                    mScheduler.submit(new DownloadAvatarTask(id, cb));
                }
            }
        });
    }
    
    public int getAvatarSize() {
        return mAvatarSize;
    }

    private String getPassword() {
        return mSettings.getPassword();
    }
    
    /**
     * Replaces any cached game with the same id.
     */
    private synchronized void addGame(Game game) {
        mGames.put(game.getId(), game);
    }
    
    /**
     * Swaps in a whole new map, so any game absent from it leaves the cache.
     */
    private synchronized void setGames(HashMap<Long, Game> games) {
        mGames = games;
    }
    
    public synchronized Game getGame(long id) {
        return mGames.get(id);
    }
    
    /**
     * Returns a new array taken under the lock, sorted by Game's natural ordering reversed; the
     * array belongs to the caller, but its Game objects are the cached ones that later tasks edit.
     */
    public synchronized Game[] getGames() {
        Collection<Game> collection = mGames.values(); 
        Game[] games = collection.toArray(new Game[collection.size()]);
        Arrays.sort(games, Collections.reverseOrder());
        return games;
    }
    
    private String getEmail() {
        return mSettings.getEmail();
    }
    
    private String getUsername() {
        return mSettings.getUsername();
    }
    
    private long getUserId() {
        return mSettings.getUserId();
    }
    
    private void setUserId(long userId) {
        mSettings.setUserId(userId);
    }
    
    /**
     * Builds a Game from one server game object; the keys read with get methods are required, and
     * a missing one throws JSONException. Only a full game carries "tiles": then the tile set and
     * board are resolved and the pass and bag counts read. A summary game keeps a null tile set
     * and board, and its players get no rack.
     */
    private Game createGameFromJson(JSONObject jsonGame) throws JSONException,
            ProtocolException, ConnectionException {
        Game game = new Game();
        game.setId(jsonGame.getLong("id"));
        game.setBoardId(jsonGame.getInt("board"));
        game.setRuleset(jsonGame.getInt("ruleset"));
        game.setMoveCount(jsonGame.getInt("move_count"));
        game.setRunning(jsonGame.getBoolean("is_running"));
        game.setEndGame(jsonGame.getInt("end_game"));
        game.setCreated(Protocol.parseDate(jsonGame, "created"));
        game.setUpdated(Protocol.parseDate(jsonGame, "updated"));
        game.setChatCount(jsonGame.getInt("chat_count"));
        game.setCurrentPlayerIdx(jsonGame.getInt("current_player"));
        
        TileSet tileSet = null;
        if (jsonGame.has("tiles")) {
            // getTileSet and getBoard may download and store definitions the first time a ruleset
            // or board id is seen, which is why this parser can throw ConnectionException.
            tileSet = getTileSet(game.getRuleset());
            game.setTileSet(tileSet);
            Board board = getBoard(game.getBoardId());
            JSONArray jsonBoard = jsonGame.getJSONArray("tiles");
            board.addJsonTiles(jsonBoard, tileSet);
            game.setBoard(board);
            
            game.setPassCount(jsonGame.getInt("pass_count"));
            game.setBagCount(jsonGame.getInt("bag_count"));
        }
        
        // Players are placed by their "position" field, not by array order, so each position must
        // lie below the player count or the array store throws. Each avatar_updated value, times
        // 1000 as seconds to milliseconds, expires an older cached avatar so a changed picture is
        // downloaded again.
        JSONArray jsonPlayers = jsonGame.getJSONArray("players");
        Player[] players = new Player[jsonPlayers.length()];
        for (int i = 0; i < players.length; i++) {
            JSONObject jsonPlayer = jsonPlayers.getJSONObject(i);
            Player player = createPlayerFromJson(jsonPlayer, tileSet);
            players[player.getPosition()] = player;
            
            mAvatarCache.expireIfOlderThan(player.getId(),
                    1000L * player.getAvatarUpdated());
        }
        // Checked before parseLastMove runs, since that method reads players[0] and players[1].
        if (players.length < 2) {
            String errorMsg = String.format(
                    "Invalid number of players for game (id=%d): %d",
                    game.getId(), players.length);
            throw new ProtocolException(errorMsg);
        }
        // An index at or past the player count is rejected; with two players, an index of 2 throws
        // here.
        if (game.getCurrentPlayerIdx() >= players.length) {
            String errorMsg = String.format(
                    "Current player index for game %d is invalid: %d",
                    game.getId(), game.getCurrentPlayerIdx());
            throw new ProtocolException(errorMsg);
        }
        game.setPlayers(players);
        
        // isNull is true both for a missing key and for an explicit JSON null, so a game with no
        // move yet skips parseLastMove.
        if (!jsonGame.isNull("last_move")) {
            JSONObject jsonMove = jsonGame.getJSONObject("last_move");
            parseLastMove(players, jsonMove, game);
        }
        
        return game;
    }
    
    /**
     * Board layouts are kept as JSON text in settings, one per board id, and downloaded only when
     * settings hold no text for that id; the Board object is rebuilt from the JSON on every call.
     */
    private Board getBoard(int boardId) throws ConnectionException,
            ProtocolException, JSONException {
        JSONArray jsonBoard;
        String strBoard = mSettings.getJSONBoard(boardId);
        if (strBoard != null) {
            jsonBoard = new JSONArray(strBoard);
        } else {
            jsonBoard = downloadBoard(boardId);
            mSettings.setJSONBoard(boardId, jsonBoard.toString());
        }
        return Board.fromJson(jsonBoard);
    }
    
    /**
     * Any unsuccessful reply becomes a ProtocolException with a fixed message, so the server's
     * error type does not reach listeners.
     */
    private JSONArray downloadBoard(int boardId) throws ConnectionException,
            JSONException, ProtocolException {
        WebFeudResponse response = mClient.getBoard(boardId);
        if (!response.isSuccess()) {
            throw new ProtocolException("Something went wrong");
        }
        return response.getContent().getJSONArray("board");
    }
    
    /**
     * Same caching scheme as getBoard, keyed by ruleset: tile points are downloaded only when
     * settings hold no text for that ruleset.
     */
    private TileSet getTileSet(int ruleset) throws ConnectionException,
            ProtocolException, JSONException {
        JSONObject jsonTilePoints;
        String strTilePoints = mSettings.getJSONTilePoints(ruleset);
        if (strTilePoints != null) {
            jsonTilePoints = new JSONObject(strTilePoints);
        } else {
            jsonTilePoints = downloadTilePoints(ruleset);
            mSettings.setJSONTilePoints(ruleset, jsonTilePoints.toString());
        }
        return TileSet.fromJson(jsonTilePoints);
    }

    private JSONObject downloadTilePoints(int ruleset) throws
            ConnectionException, JSONException, ProtocolException {
        WebFeudResponse response = mClient.getTilePoints(ruleset);
        if (!response.isSuccess()) {
            throw new ProtocolException("Something went wrong");
        }
        return response.getContent().getJSONObject("tile_points");
    }
    
    /**
     * Turns last_move into display text from string resources. The mover's name is looked up among
     * the first two players only, falls back to "user_" plus the id (e.g. "user_77"), and becomes
     * the localized "you" when it equals the saved username. An unknown move_type leaves the text
     * null.
     */
    private void parseLastMove(Player[] players, JSONObject jsonMove,
            Game game) throws JSONException {
        String moveType = jsonMove.getString("move_type");
        String username;
        long userId = jsonMove.getLong("user_id");
        if (players[0].getId() == userId) {
            username = players[0].getUsername();
        } else if (players[1].getId() == userId) {
            username = players[1].getUsername();
        } else {
            username = "user_" + String.valueOf(userId);
        }
        if (username.equals(getUsername())) {
            username = mContext.getString(R.string.you);
        }

        String lastMove = null;
        // Cleared first, so a main word stays set only for a "move" on a game whose board is
        // loaded.
        game.setLastMainWord(null);
        
        if (moveType.equals("move")) {
            int points = jsonMove.getInt("points");
            String word = jsonMove.getString("main_word");
            lastMove = mContext.getString(R.string.move_description, username,
                    word, points);
            
            // Summary games have no board or tile set, so the played tiles are rebuilt only for
            // full games.
            if (game.getBoard() != null) {
                Move move = new Move();
                JSONArray jsonTiles = jsonMove.getJSONArray("move");
                for (int i = 0; i < jsonTiles.length(); i++) {
                    // Each entry is [x, y, letter, isBlank]; only the first character of the
                    // letter string is used, and the blank flag goes to the tile set's factory.
                    JSONArray jsonTile = jsonTiles.getJSONArray(i);
                    int x = jsonTile.getInt(0);
                    int y = jsonTile.getInt(1);
                    String letterString = jsonTile.getString(2);
                    boolean isBlank = jsonTile.getBoolean(3);
                    Tile tile = game.getTileSet()
                            .createTile(letterString.charAt(0), isBlank);
                    move.addTile(x, y, tile);
                }
                
                MainWord mainWord = move.getMainWord(game.getBoard());
                game.setLastMainWord(mainWord);
            }
            
        } else if (moveType.equals("swap")) {
            int tileCount = jsonMove.getInt("tile_count");
            lastMove = mContext.getString(R.string.swap_description, username,
                    tileCount);
        } else if (moveType.equals("pass")) {
            lastMove = mContext.getString(R.string.pass_description, username);
        } else if (moveType.equals("resign")) {
            lastMove = mContext.getString(R.string.resigned_description,
                    username);
        }
        
        game.setLastMove(lastMove);
    }
    
    /**
     * A rack is built only when the player object has "rack" and a tile set exists, so summary
     * games always get null racks. isLocal compares with the saved username, so it is correct only
     * while settings hold the current name. avatar_updated falls back to 0 when absent.
     */
    private Player createPlayerFromJson(JSONObject jsonPlayer, TileSet tileSet)
            throws JSONException {
        long id = jsonPlayer.getLong("id");
        String username = jsonPlayer.getString("username");
        int score = jsonPlayer.getInt("score");
        int position = jsonPlayer.getInt("position");
        Rack rack = null;
        if (jsonPlayer.has("rack") && tileSet != null) {
            JSONArray jsonRack = jsonPlayer.getJSONArray("rack");
            rack = Rack.fromJson(jsonRack, tileSet);
        }
        long avatarUpdated = jsonPlayer.optLong("avatar_updated", 0);
        boolean isLocal = username.equals(getUsername());
        Player player = new Player(id, username, score, rack, isLocal,
                avatarUpdated);
        player.setPosition(position);
        return player;
    }
    
    /**
     * Copies account fields from a successful login reply into settings. Username, email and id
     * are required and throw JSONException if missing; "cookies" falls back to false; three
     * optional weight keys and "banner" are stored only when present, so earlier values survive
     * otherwise. The session cookie comes from getExtra and must be an Apache HttpClient Cookie;
     * null stores nothing.
     */
    public static void saveDataFromLoginResponse(WebFeudResponse response,
            WordFeudSettings settings) throws JSONException {
        JSONObject jsonLogin = response.getContent();
        settings.setUsername(jsonLogin.getString("username"));
        settings.setEmail(jsonLogin.getString("email"));
        settings.setUserId(jsonLogin.getLong("id"));
        settings.setCookies(jsonLogin.optBoolean("cookies", false));
        if (jsonLogin.has("greystripe_weight")) {
            settings.setGreystripeWeight(jsonLogin.getInt("greystripe_weight"));
        }
        if (jsonLogin.has("mobclix_weight")) {
            settings.setMobclixWeight(jsonLogin.getInt("mobclix_weight"));
        }
        if (jsonLogin.has("pontiflex_weight")) {
            settings.setPontiflexWeight(jsonLogin.getInt("pontiflex_weight"));
        }
        if (jsonLogin.has("banner")) {
            settings.setBannerProvider(jsonLogin.getString("banner"));
        }
        org.apache.http.cookie.Cookie cookie =
            (org.apache.http.cookie.Cookie) response.getExtra();
        if (cookie != null) {
            saveCookie(cookie, settings);
        }
    }
    
    /**
     * Converts 40 dp to pixels and picks whichever of 40 or 60 is nearer, ties going to 60.
     * Density 1.0 gives 40 px and picks 40; 1.5 gives 60 and picks 60; 1.25 gives 50, both
     * distances are 10, and 60 wins because the comparison is strict; 0.75 gives 30 and picks 40.
     */
    private int calculateAvatarSize() {
        float density =
            mContext.getResources().getDisplayMetrics().density;
        int dp = Math.round(40 * density);
        int distance40 = Math.abs(dp - 40);
        int distance60 = Math.abs(dp - 60);
        return distance40 < distance60 ? 40 : 60;
    }

    /**
     * Prefers the saved user id, with -1 meaning none saved, in which case the email is used. With
     * an id and push support, a non-empty registration id is sent together with the device id.
     * Settings change only on success; a failed reply is returned for the caller to sort by error
     * type.
     */
    public static WebFeudResponse performLogin(WebFeudClient client,
            WordFeudSettings settings) throws ConnectionException, JSONException {
        WebFeudResponse response;
        long id = settings.getUserId();
        String password = settings.getPassword();
        
        if (id != -1) {
            // use user id
            if (WordFeudApplication.supportsC2DM()) {
                String regId = C2DMessaging.getRegistrationId(WordFeudApplication.getInstance());
                if (regId != null && !regId.equals("")) {
                    String deviceId = getDeviceId();
                    response = client.loginById(id, password, deviceId, regId);
                } else {
                    response = client.loginById(id, password);
                }
            } else {
                response = client.loginById(id, password);
            }
        } else {
            // no saved user id, use email
            String email = settings.getEmail();
            response = client.loginByEmail(email, password);
        }
        
        if (response.isSuccess()) {
            saveDataFromLoginResponse(response, settings);
        }
        return response;
    }

    /**
     * Unlike performLogin, always logs in with the email and password from settings, even when a
     * user id is saved.
     */
    public static WebFeudResponse performLoginByEmail(WebFeudClient client,
            WordFeudSettings settings) throws ConnectionException, JSONException {
        String email = settings.getEmail();
        String password = settings.getPassword();
        WebFeudResponse response = client.loginByEmail(email, password);
        if (response.isSuccess()) {
            saveDataFromLoginResponse(response, settings);
        }
        return response;
    }
    
    /**
     * Same as performLoginByEmail but with the saved username; a success overwrites username,
     * email and id with the server's values.
     */
    public static WebFeudResponse performLoginByUsername(WebFeudClient client,
            WordFeudSettings settings) throws ConnectionException, JSONException {
        String username = settings.getUsername();
        String password = settings.getPassword();
        WebFeudResponse response = client.loginByUsername(username, password);
        if (response.isSuccess()) {
            saveDataFromLoginResponse(response, settings);
        }
        return response;
    }
    
    /**
     * Stores the five cookie parts separately in settings; for a session cookie the Apache
     * getExpiryDate returns null, and that null is what settings receive.
     */
    public static void saveCookie(org.apache.http.cookie.Cookie cookie,
            WordFeudSettings settings) {
        settings.setCookieName(cookie.getName());
        settings.setCookieValue(cookie.getValue());
        settings.setCookieDomain(cookie.getDomain());
        settings.setCookiePath(cookie.getPath());
        settings.setCookieExpiryDate(cookie.getExpiryDate());
    }
    
    /**
     * Signals a reply that parsed as JSON but broke the code's expectations, such as too few
     * players or an unknown status. TaskBase routes it to ProtocolListener, CallbackTask to the
     * callback's onProtocolException.
     */
    public static class ProtocolException extends WebFeudException {
        private static final long serialVersionUID = -8222342349219322199L;

        public ProtocolException(Exception cause) {
           super(cause);
        }
        
        public ProtocolException(String message) {
            super(message);
        }
    }
    
    // Listeners
    public interface LoginListener {
        /**
         * All methods are called on the scheduler thread. onAutoLoginFailed fires when a task
         * still gets login_required after its one re-login attempt, and when that attempt itself
         * fails.
         */
        public void onLoggedIn();
        public void onAutoLoginFailed();
        public void onUsernameTaken();
        public void onUserCreated();
        public void onEmailTaken();
        public void onInvalidUsername(String message);
        public void onInvalidEmailAddress();
        public void onInvalidPassword(String message);
        public void onPasswordResetInitiated();
        public void onWrongPassword();
        public void onUnknownUsername();
        public void onUnknownEmail();
        public void onUnknownId();
    }
    
    public interface ConnectionListener {
        /**
         * Receives ConnectionException from TaskBase tasks only; CallbackTask tasks pass theirs to
         * their own callback.
         */
        public void onConnectionException(ConnectionException exception);
    }
    
    public interface ProtocolListener {
        /**
         * Gets either an exception's toString or an "Unexpected error type" text built from the
         * server's error type and message.
         */
        public void onProtocolError(String message);
    }
    
    public interface GameListListener {
        /**
         * Setting this listener alone is enough for shouldRunUpdater to let polling run.
         */
        public void onGameSummaryChanged();
    }
    
    public interface GameUpdateListener {
        /**
         * Receives only games that were new or changed. The status poll skips the call when
         * nothing changed, but ListRecentGamesTask may pass an empty list.
         */
        public void onGamesUpdated(List<Game> updates);
    }
    
    public interface GameRequestListener {
        /**
         * Answers requestFullGame, either at once from cache on the caller's thread or later on
         * the scheduler thread once the game is fetched.
         */
        public void onGameRequestDone(Game game);
    }
    
    public interface MoveListener {
        /**
         * Receives the outcome of moves, passes, resignations and swaps; each task tests this
         * listener for null first, and without one even login and protocol failures go unreported.
         */
        public void onMove(Game game);
        public void onPass(Game game);
        public void onResign(Game game);
        public void onIllegalWord();
        public void onIllegalMove();
        public void onSwap(Game game);
        public void onUnableToSwap();
        public void onUnexpectedError();
    }
    
    public interface InviteListener {
        public void onInviteSent();
        /**
         * onInviteeAccepted and onInviteeRejected are queued while no listener is set and replayed
         * by setInviteListener; the other events are dropped without a listener.
         */
        public void onInviteReceived(Invitation invitation);
        public void onGameLimitExceeded();
        public void onUserNotFound(String usernameOrEmail);
        public void onInviteeAccepted(String username);
        public void onInviteeRejected(String username);
        public void onAcceptInviteDone(long gameId);
        public void onRejectInviteDone();
        public void onDuplicateInvite(String usernameOrEmail);
    }
    
    public interface RandomRequestListener {
        /**
         * onRandomRequestCreated gets the id of a pending request; onGameCreated gets the id of a
         * game formed at once, which CreateRandomRequestTask tries to cache first.
         */
        public void onRandomRequestCreated(long id);
        public void onGameCreated(long gameId);
        public void onGameLimitExceeded();
        public void onRandomRequestLimitExceeded();
    }
    
    public interface ChatListener {
        /**
         * onChatMessagesReceived comes both from requestChats and from each status poll whose chat
         * count changed; the errors map server types message_count and message_length.
         */
        public void onChatMessageSent(ChatMessage chatMessage);
        public void onChatMessagesReceived(Game game);
        public void onErrorMessageCount();
        public void onErrorMessageLength();
    }
    
    public interface GenericCallback {
        /**
         * CallbackTask maps a thrown ConnectionException to the first method, JSONException
         * (wrapped) and ProtocolException to the second, and any other exception to the third;
         * server error types with no dedicated method also arrive as onProtocolException.
         */
        public void onConnectionException(ConnectionException e);
        public void onProtocolException(ProtocolException e);
        public void onException(Exception e);
    }
    
    public interface RegisterDeviceCallback extends GenericCallback {
        public void onSuccess();
    }
    
    public interface UnregisterDeviceCallback extends GenericCallback {
        public void onSuccess();
        public void onInvalidDeviceId(String deviceId);
    }
    
    public interface ResumeNotificationsCallback extends GenericCallback {
        public void onSuccess();
    }
    
    public interface UserSearchCallback extends GenericCallback {
        /**
         * For a successful search exactly one of these fires: onNoMatch for an empty result list,
         * onUsersFound otherwise.
         */
        public void onUsersFound(ArrayList<User> users);
        public void onNoMatch();
    }
    
    public interface CreateRelationshipCallback extends GenericCallback {
        public void onCreated(Relationship relationship);
        public void onUserNotFound();
        public void onBlacklisted();
        public void onTooManyRelationships();
        public void onAlreadyExists();
    }
    
    public interface DeleteRelationshipCallback extends GenericCallback {
        public void onDeleted(long relatedUserId);
        public void onRelationshipNotFound(long relatedUserId);
    }
    
    public interface ListRelationshipsCallback extends GenericCallback {
        public void onSuccess(Relationship[] relationships);
    }
    
    public interface ReportUserCallback extends GenericCallback {
        public void onSuccess();
    }
    
    public interface SetUsernameCallback extends GenericCallback {
        public void onInvalidUsername(String message);
        public void onUsernameTaken();
        public void onSuccess();
    }
    
    public interface SetEmailCallback extends GenericCallback {
        public void onInvalidEmail(String message);
        public void onEmailTaken();
        public void onSuccess();
    }
    
    public interface SetPasswordCallback extends GenericCallback {
        public void onInvalidPassword(String message);
        public void onSuccess();
    }
    
    public interface UploadAvatarCallback extends GenericCallback {
        public void onSuccess();
        public void onInvalidAvatarImage();
        public void onAvatarFileSizeError();
        public void onAvatarImageSizeError();
    }
    
    public interface AvatarDownloadedCallback {
        /**
         * Called on the avatar executor thread for a cache hit, or on the scheduler thread after a
         * download; not called when the download throws ConnectionException.
         */
        public void onDownloaded(long id, Bitmap bitmap);
    }

    // Tasks (inner classes so they can access service state)
    private abstract class CallbackTask implements Runnable {
        /**
         * Starts at 1, allowing each task instance one silent re-login through maybeLogin.
         */
        private int mLoginAttempts;
        /**
         * May be null; each use is guarded. Subclasses also keep a typed copy for their specific
         * callback methods.
         */
        private GenericCallback mCallback;
        
        CallbackTask(GenericCallback callback) {
            mLoginAttempts = 1;
            mCallback = callback;
        }
        
        /**
         * performTask then runCallback: the callback step runs only when performTask returns
         * normally, so a thrown exception yields one error callback instead. Exceptions thrown
         * from runCallback itself fall into the same catches.
         */
        @Override
        public void run() {
            try {
                performTask();
                runCallback();
            } catch (ConnectionException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (mCallback != null) {
                    mCallback.onConnectionException(e);
                }
            } catch (JSONException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (mCallback != null) {
                    // JSON parse failures are reported as protocol errors, carrying the
                    // JSONException's text.
                    mCallback.onProtocolException(new ProtocolException(
                            e.toString()));
                }
            } catch (ProtocolException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (mCallback != null) {
                    mCallback.onProtocolException(e);
                }
            } catch (Exception e) {
                // Anything else, including RuntimeException, goes to Utils.debugFail and then to
                // onException.
                Utils.debugFail(getClass().getName(), "unexpected exception",
                        e);
                if (mCallback != null) {
                    mCallback.onException(e);
                }
            }
        }

        protected abstract void performTask()
            throws ConnectionException, JSONException, ProtocolException;
        
        protected abstract void runCallback();
        
        /**
         * Used for server error types a task has no dedicated callback method for.
         */
        protected void notifyUnexpectedErrorType(String errorType,
                String message) {
            String err = "Unexpected error type: " + errorType + "\nMessage;\n"
                    + message;
            if (mCallback != null) {
                mCallback.onProtocolException(new ProtocolException(err));
            }
        }
        
        /**
         * If response failed and error is login required, re-login and return
         * true. If login failed, return false.
         * If response succeeded or the failure reason was something other than
         * login required return false.
         */
        protected boolean maybeLogin(WebFeudResponse response) 
                throws JSONException, ConnectionException {
            // Callers loop do { request } while (maybeLogin(reply)), so the request runs at most
            // twice. Trace: the first reply says login_required, attempts drops from 1 to 0, login
            // succeeds, true repeats the request; if the repeat also says login_required, attempts
            // is 0 and false ends the loop with that failure. getErrorType is read only for failed
            // replies.
            if (!response.isSuccess() && 
                response.getErrorType().equals("login_required") &&
                mLoginAttempts > 0) {
                // only try once
                mLoginAttempts--;
                WebFeudResponse loginResponse =
                    performLogin(mClient, mSettings);
                if (loginResponse.isSuccess()) {
                    mIsLoggedIn = true;
                    return true;
                } else {
                    // After a failed re-login the task waits 1 s and ends with the original
                    // login_required reply, which many TaskBase tasks turn into onAutoLoginFailed.
                    SystemClock.sleep(RETRY_DELAY);
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    private abstract class TaskBase implements Runnable {
        /**
         * Same single re-login budget as CallbackTask, counted per task instance.
         */
        private int mLoginAttempts;
        /**
         * When true, run() still performs the work and updates caches but reports neither results
         * nor errors to listeners.
         */
        private boolean mIgnoreListeners;

        TaskBase() {
            this(false);
        }
        
        TaskBase(boolean ignoreListeners) {
            mLoginAttempts = 1;
            mIgnoreListeners = ignoreListeners;
        }
        
        /**
         * Unlike CallbackTask, an unexpected exception reaches only Utils.debugFail; no listener
         * hears of it. That includes the RuntimeException MoveTask and SwapTask throw when a rack
         * tile is missing.
         */
        @Override
        public void run() {
            try {
                performTask();
                if (!ignoreListeners()) {
                    notifyListeners();
                }
            } catch (ConnectionException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (!ignoreListeners()) {
                    notifyConnectionException(e);
                }
            } catch (JSONException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (!ignoreListeners()) {
                    notifyProtocolError(e.toString());
                }
            } catch (ProtocolException e) {
                if (WordFeudConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (!ignoreListeners()) {
                    notifyProtocolError(e.toString());
                }
            } catch (Exception e) {
                Utils.debugFail(getClass().getName(), "unexpected exception",
                        e);
            }
        }
        
        protected boolean ignoreListeners() {
            return mIgnoreListeners;
        }
        
        protected abstract void performTask()
            throws ConnectionException, JSONException, ProtocolException;
        
        /**
         * Notify the listeners if there is a listener set
         */
        protected abstract void notifyListeners();
        
        /**
         * Sends ProtocolListener the same "Unexpected error type" text CallbackTask passes to
         * onProtocolException.
         */
        protected void notifyUnexpectedErrorType(String errorType,
                String message) {
            notifyProtocolError("Unexpected error type: " + errorType
                    + "\nMessage;\n" + message);
        }
        
        /**
         * If response failed and error is login required, re-login and return
         * true. If login failed, return false.
         * If response succeeded or the failure reason was something other than
         * login required return false.
         */
        protected boolean maybeLogin(WebFeudResponse response) 
                throws JSONException, ConnectionException {
            // Same logic as CallbackTask.maybeLogin, with this task's own attempt counter.
            if (!response.isSuccess() && 
                response.getErrorType().equals("login_required") &&
                mLoginAttempts > 0) {
                // only try once
                mLoginAttempts--;
                WebFeudResponse loginResponse =
                    performLogin(mClient, mSettings);
                if (loginResponse.isSuccess()) {
                    mIsLoggedIn = true;
                    return true;
                } else {
                    SystemClock.sleep(RETRY_DELAY);
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    
    /**
     * Queued once by scheduleUpdater to log in with saved credentials through performLogin, by id
     * when one is saved, else by email. An account_inactive reply reaches no listener; every other
     * known type maps to its LoginListener method.
     */
    private class LoginTask extends TaskBase { 
        private WebFeudResponse mResponse;

        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyLoginSucceeded();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("account_inactive")) {
                    // not reported
                } else if (errorType.equals("wrong_password")) {
                    notifyWrongPassword();
                } else if (errorType.equals("unknown_username")) {
                   notifyUnknownUsername();
                } else if (errorType.equals("unknown_email")) {
                    notifyUnknownEmail();
                } else if (errorType.equals("unknown_id")) {
                    notifyUnknownId();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
        
        @Override
        protected void performTask()
                throws ConnectionException, JSONException {
            // performLogin has already stored account data on success; this only records that a
            // session exists.
            mResponse = performLogin(mClient, mSettings);
            if (mResponse.isSuccess()) {
                mIsLoggedIn = true;
            }
        }
    }
    
    /**
     * Login from the email and password loginByEmail saved; handles wrong_password and
     * unknown_email, silently drops account_inactive, and sends any other type to
     * ProtocolListener.
     */
    private class LoginByEmailTask extends TaskBase {
        private WebFeudResponse mResponse;
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyLoginSucceeded();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("account_inactive")) {
                    // not reported
                } else if (errorType.equals("wrong_password")) {
                    notifyWrongPassword();
                } else if (errorType.equals("unknown_email")) {
                    notifyUnknownEmail();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
        
        @Override
        protected void performTask() throws ConnectionException, JSONException {
            mResponse = performLoginByEmail(mClient, mSettings);
            if (mResponse.isSuccess()) {
                mIsLoggedIn = true;
            }
        }
    }
    
    /**
     * Login from the username and password loginByUsername saved; handles wrong_password and
     * unknown_username, silently drops account_inactive, and sends any other type to
     * ProtocolListener.
     */
    private class LoginByUsernameTask extends TaskBase {
        private WebFeudResponse mResponse;
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyLoginSucceeded();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("account_inactive")) {
                    // not reported
                } else if (errorType.equals("wrong_password")) {
                    notifyWrongPassword();
                } else if (errorType.equals("unknown_username")) {
                    notifyUnknownUsername();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
        
        @Override
        protected void performTask() throws ConnectionException, JSONException {
            mResponse = performLoginByUsername(mClient, mSettings);
            if (mResponse.isSuccess()) {
                mIsLoggedIn = true;
            }
        }
    }
    
    /**
     * On success only the new user id is stored, since createUser saved username, email and
     * password beforehand; unlike the login paths, no cookie or other account data is read from
     * this reply.
     */
    private class CreateUserTask extends TaskBase {
        private WebFeudResponse mResponse;
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyUserCreated();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("username_taken")) {
                    notifyUsernameTaken();
                } else if (errorType.equals("email_taken")) {
                    notifyEmailTaken();
                } else if (errorType.equals("invalid_username")) {
                    notifyInvalidUsername(errorMessage);
                } else if (errorType.equals("invalid_password")) {
                    notifyInvalidPassword(errorMessage);
                } else if (errorType.equals("invalid_email")) {
                    notifyInvalidEmail();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
        
        @Override
        protected void performTask()
                throws ConnectionException, JSONException  {
            String email = getEmail();
            String password = getPassword();
            String username = getUsername();
            mResponse = mClient.createUser(username, email, password);
            if (mResponse.isSuccess()) {
                // Storing the id makes later performLogin calls use loginById instead of the
                // email.
                long userId = mResponse.getContent().getLong("id");
                setUserId(userId);
                mIsLoggedIn = true;
            }
        }
    }
    
    /**
     * Any failure, whatever its type, reaches ProtocolListener as an unexpected error; the
     * username variant below behaves the same way.
     */
    private class InitPasswordResetByEmailTask extends TaskBase {
        private WebFeudResponse mResponse;
        private String mEmail;
        
        private InitPasswordResetByEmailTask(String email) {
            mEmail = email;
        }
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyPasswordResetInitiated();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                notifyUnexpectedErrorType(errorType, errorMessage);
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.initPasswordResetByEmail(mEmail);
            } while (maybeLogin(mResponse));
        }
    }
    
    private class InitPasswordResetByUsernameTask extends TaskBase {
        private WebFeudResponse mResponse;
        private String mUsername;
        
        private InitPasswordResetByUsernameTask(String username) {
            mUsername = username;
        }
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyPasswordResetInitiated();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                notifyUnexpectedErrorType(errorType, errorMessage);
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.initPasswordResetByUsername(mUsername);
            } while (maybeLogin(mResponse));
        }
    }
    
    /**
     * Rebuilds the whole game cache from the recent-games list. A cached game stays the same
     * object unless the listed move_count is higher, when it is reparsed and reported. Example:
     * cached count 7, listed 8 gives a new Game; listed 7 keeps the old one unreported. Games
     * missing from the list or failing validation leave the cache.
     */
    private class ListRecentGamesTask extends TaskBase {
        private WebFeudResponse mResponse;
        private List<Game> mUpdatedGames;

        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyGamesUpdated(mUpdatedGames);
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }

        @Override
        protected void performTask()
            throws ConnectionException, JSONException  {
            do {
                mResponse = mClient.listRecentGames();
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                JSONArray jsonGames =
                    mResponse.getContent().getJSONArray("games");
                HashMap<Long, Game> games = new HashMap<Long, Game>();
                List<Game> updatedGames = new ArrayList<Game>();
                for (int i = 0; i < jsonGames.length(); i++) {
                    try {
                        JSONObject jsonGame = jsonGames.getJSONObject(i);
                        // Read without the lock; every write to mGames happens in scheduler tasks,
                        // and this task runs on that same thread.
                        Game game = mGames.get(jsonGame.getLong("id"));
                        int moveCount = jsonGame.getInt("move_count");
                        if (game == null || game.getMoveCount() < moveCount) {
                            game = createGameFromJson(jsonGames.getJSONObject(i));
                            updatedGames.add(game);
                        }
                        games.put(game.getId(), game);
                    } catch (ProtocolException e) {
                        Utils.debugFail("ListRecentGamesTask, Encountered invalid game",
                                mResponse.getContent().toString(), e);
                    }
                }
                setGames(games);
                mUpdatedGames = updatedGames;
            }
        }
    }
    
    /**
     * Fetches one full game and caches it. mIsRequest picks the recipient: true for
     * requestFullGame, reported to GameRequestListener; false after an accepted invitation,
     * reported as a one-game update to GameUpdateListener.
     */
    private class GetGameTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mId;
        private Game mGame;
        private boolean mIsRequest;
        
        private GetGameTask(long id, boolean isRequest) {
            super();
            mId = id;
            mIsRequest = isRequest;
        }

        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                if (mIsRequest) {
                    notifyGameRequestDone(mGame);
                } else {
                    List<Game> updates = new ArrayList<Game>();
                    updates.add(mGame);
                    notifyGamesUpdated(updates);
                }
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
                
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.getGame(mId);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                try {
                    JSONObject jsonGame =
                        mResponse.getContent().getJSONObject("game");
                    mGame = createGameFromJson(jsonGame);
                    addGame(mGame);
                } catch (JSONException e) {
                    Utils.debugFail("getGame", mResponse.getContent().toString(), e);
                    throw e;
                } catch (ProtocolException e) {
                    Utils.debugFail("getGameProto", mResponse.getContent().toString(), e);
                    throw e;
                }
            }
        }
    }
    
    /**
     * The polling core: an optional notification check, then the full status, which drives
     * per-game and per-chat fetches and invitation reports. performTask collects results in
     * fields, and notifyListeners delivers them afterwards on the same thread.
     */
    private class UserStatusTask extends TaskBase {
        private WebFeudResponse mResponse;
        private boolean mIgnoreNotifications;
        private List<Invitation> mSentInvites;
        private List<Invitation> mReceivedInvites;
        private List<Game> mFetchedGames;
        private List<Game> mChatsUpdated;

        public UserStatusTask(boolean ignoreNotifications) {
            super();
            mIgnoreNotifications = ignoreNotifications;
        }

        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                // Counts every successful reply, including a notifications-only check that found
                // nothing, which feeds the modulo-12 rule in scheduleUpdater.
                ++mUserStatusCount;
                // only notify if fetchedgames is not null
                if (mFetchedGames != null) {
                    // mFetchedGames stays null when the notification check found no entries, so a
                    // quiet poll reports nothing beyond bumping the count.
                    if (!mFetchedGames.isEmpty()) {
                        notifyGamesUpdated(mFetchedGames);
                    }
                    for (Game g : mChatsUpdated) {
                        notifyChatMessagesReceived(g);
                    }
                    for (Invitation invite : mSentInvites) {
                        int status = invite.getStatus();
                        String inviteeName = invite.getInvitee();
                        // Invitation.parseStatus gives the status code. Only accepted and
                        // rejected are reported.
                        if (status == Invitation.STATUS_ACCEPTED) {
                            notifyInviteeAccepted(inviteeName);
                        } else if (status == Invitation.STATUS_REJECTED) {
                            notifyInviteeRejected(inviteeName);
                        }
                    }
                    // Every received invitation in the status is reported on each full status
                    // fetch; this task keeps no record of what earlier polls reported.
                    for (Invitation invite : mReceivedInvites) {
                        notifyInviteReceived(invite);
                    }
                }
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                   notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // With ignoreNotifications the status is fetched unconditionally. Otherwise it is
            // fetched only when getNotifications returns at least one entry, and a failed
            // notification reply skips the status and leaves that failure in mResponse for
            // notifyListeners.
            boolean shouldFetchStatus = mIgnoreNotifications ||
                hasNewNotifications();
            if (shouldFetchStatus) {
                doGetUserStatus();
            }
        }
        
        private boolean hasNewNotifications() throws ConnectionException,
                JSONException {
            do {
                mResponse = mClient.getNotifications();
            } while (maybeLogin(mResponse));
            if (!mResponse.isSuccess()) {
                return false;
            } else {
                JSONArray notifications =
                    mResponse.getContent().getJSONArray("entries");
                checkForCookies(notifications);
                // Only a successful check moves this timestamp, which shouldRunUpdater compares
                // against the 17 s gap; status fetches that skip this method leave it unchanged.
                mLastNotificationCheckCompleted = SystemClock.elapsedRealtime();
                return notifications.length() > 0;
            }
        }
        
        /**
         * Sets the settings flag at the first entry of type "cookies" and stops; it never clears
         * the flag.
         */
        private void checkForCookies(JSONArray notifications) throws
                JSONException {
            for (int i = 0; i < notifications.length(); i++) {
                String type = notifications
                    .getJSONObject(i)
                    .getString("type");
                if (type.equals("cookies")) {
                    mSettings.setCookies(true);
                    break;
                }
            }
        }
        
        private void doGetUserStatus() throws
                ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.getUserStatus();
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                try {
                    // Games before invitations. A parse error in either rethrows, so listeners get
                    // a protocol error and no partial results, though game changes already merged
                    // stay in the cache.
                    processGameStatuses();
                    processInviteStatuses();
                } catch(JSONException e) {
                    Utils.debugFail("userStatus", mResponse.getContent().toString(), e);
                    throw e;
                } catch (ProtocolException e) {
                    Utils.debugFail("userStatusProto", mResponse.getContent().toString(), e);
                    throw e;
                }
            }
        }
        
        /**
         * Compares the status's game list with the cache, downloads what differs, then merges
         * under the service lock: fetched games replace cached ones, new chats are added, and
         * cached games the status no longer lists are removed.
         */
        private void processGameStatuses()
                throws JSONException, ConnectionException, ProtocolException {

            JSONObject content =  mResponse.getContent();
            JSONArray jsonGames = content.getJSONArray("games");
            Set<Long> seenIds = new HashSet<Long>();
            List<Long> gameIdsToFetch = new ArrayList<Long>();
            List<Long> chatIdsToFetch = new ArrayList<Long>();
            
            for (int i = 0; i < jsonGames.length(); i++) {
                JSONObject jsonGame = jsonGames.getJSONObject(i);
                long gameId = jsonGame.getLong("id");
                seenIds.add(gameId);
                // A game not yet cached is always fetched whole; only cached games are checked for
                // time and chat changes.
                Game game = mGames.get(gameId);
                if (game == null) {
                    gameIdsToFetch.add(gameId);
                } else {
                    Date updated = Protocol.parseDate(jsonGame, "updated");
                    // Update times no more than 10 ms apart count as equal: times 8 ms apart cause
                    // no refetch, 11 ms apart do.
                    if (!Utils.datesEqualDeltaMs(game.getUpdated(), updated, 10)) {
                        gameIdsToFetch.add(gameId);
                    }
                    
                    int chatCount = jsonGame.getInt("chat_count");
                    // A changed chat count triggers a chat download independent of the game
                    // refetch, so one game can be in both lists.
                    if (chatCount != game.getChatCount()) {
                        chatIdsToFetch.add(gameId);
                    }
                }
            }
            
            // Downloads run before the lock is taken, so public readers are not blocked during
            // network calls; only the merge below is locked.
            List<Game> fetchedGames = fetchGames(gameIdsToFetch);
            Map<Long, List<ChatMessage>> fetchedChats = fetchChats(chatIdsToFetch);
            mChatsUpdated = new ArrayList<Game>();
            
            synchronized (WordFeudService.this) {
                for (Game g : fetchedGames) {
                    Game oldGame = mGames.get(g.getId());
                    if (oldGame != null) {
                        // keep the chat messages already loaded for this game
                        g.setChatMessages(oldGame.getChatMessages());
                    }
                    mGames.put(g.getId(), g);
                }
                // Runs after the game merge, so chats land on the newly fetched Game when a game
                // was in both lists. Messages already held are skipped through
                // containsChatMessage, and the count is set to the downloaded list's size.
                for (Entry<Long, List<ChatMessage>> mapEntry : fetchedChats.entrySet()) {
                    Game g = mGames.get(mapEntry.getKey());
                    // Chats whose game is not cached are skipped with a debug report instead of
                    // creating a game.
                    if (g == null) {
                        String msg = "Downloaded chats for nonexistant game! " + mapEntry.getKey();
                        Utils.debugFail("UserStatusTask", msg);
                        continue;
                    }
                    List<ChatMessage> messages = mapEntry.getValue();
                    for (ChatMessage msg : messages) {
                        if (!g.containsChatMessage(msg)) {
                            g.addChatMessage(msg);
                        }
                    }
                    g.setChatCount(messages.size());
                    mChatsUpdated.add(g);
                }
                // The ids are copied to an array first, because removing through the map while
                // iterating its key set would throw ConcurrentModificationException.
                Long[] gameIds = new Long[mGames.size()];
                mGames.keySet().toArray(gameIds);
                for (int i = 0; i < gameIds.length; i++) {
                    if (!seenIds.contains(gameIds[i])) {
                        mGames.remove(gameIds[i]);
                    }
                }
            }
            
            // Set only after the merge, so notifyListeners reports exactly the games that replaced
            // cache entries.
            mFetchedGames = fetchedGames;
        }
        
        /**
         * One chat download per game, without the re-login loop. A failed reply is logged at info
         * level and the game is left out of the result, so its cached chat count is not updated.
         */
        private Map<Long, List<ChatMessage>> fetchChats(List<Long> gameIdsToFetch)
                throws ConnectionException, JSONException, ProtocolException {
            Map<Long, List<ChatMessage>> fetched = new HashMap<Long, List<ChatMessage>>();
            for (long gameId : gameIdsToFetch) {
                WebFeudResponse resp =  mClient.getChatMessages(gameId);
                if (!resp.isSuccess()) {
                    Log.i(TAG, "Failed to fetch chats for game: " + String.valueOf(gameId));
                    continue;
                }
                JSONArray jsonMessages =
                    resp.getContent().getJSONArray("messages");
                List<ChatMessage> messages = new ArrayList<ChatMessage>();
                for (int i = 0; i < jsonMessages.length(); i++) {
                    JSONObject jsonMessage = jsonMessages.getJSONObject(i);
                    ChatMessage chatMessage = ChatMessage.fromJson(jsonMessage);
                    messages.add(chatMessage);
                }
                fetched.put(gameId, messages);
            }
            return fetched;
        }
        
        /**
         * One full-game download per id, without the re-login loop. A failed reply is logged and
         * skipped, leaving the cached copy as it was; a parse error throws and aborts the whole
         * poll.
         */
        private List<Game> fetchGames(List<Long> gameIdsToFetch)
                throws ConnectionException, JSONException, ProtocolException {
            List<Game> fetched = new ArrayList<Game>();
            for (long gameId : gameIdsToFetch) {
                WebFeudResponse resp =  mClient.getGame(gameId);
                if (!resp.isSuccess()) {
                    Log.i(TAG, "Failed to fetch game: " + String.valueOf(gameId));
                    continue;
                }
                JSONObject jsonGame = resp.getContent().getJSONObject("game");
                Game game = createGameFromJson(jsonGame);
                fetched.add(game);
            }
            return fetched;
        }
        
        /**
         * Rebuilds both invitation lists from scratch on each status fetch; sent invitations keep
         * only id, invitee and status code, received ones id, inviter, ruleset and board type.
         */
        private void processInviteStatuses() throws JSONException,
                ProtocolException {
            mSentInvites = new ArrayList<Invitation>();
            mReceivedInvites = new ArrayList<Invitation>();
            
            JSONObject content = mResponse.getContent();
            JSONArray jsonSent = content.getJSONArray("invites_sent");
            for (int i = 0; i < jsonSent.length(); i++) {
                JSONObject jsonInvite = jsonSent.getJSONObject(i);
                long id = jsonInvite.getLong("id");
                String invitee = jsonInvite.getString("invitee");
                int status = Invitation.parseStatus(jsonInvite.getString("status"));
                Invitation invite = Invitation.createSentInvite(id, invitee, status);
                mSentInvites.add(invite);
            }
            
            JSONArray jsonReceived = content.getJSONArray("invites_received");
            for (int i = 0; i < jsonReceived.length(); i++) {
                JSONObject jsonInvite = jsonReceived.getJSONObject(i);
                long id = jsonInvite.getLong("id");
                String inviter = jsonInvite.getString("inviter");
                int ruleset = jsonInvite.getInt("ruleset");
                // The board type stays the server's text here, unlike the int constants used when
                // sending invitations.
                String boardType = jsonInvite.getString("board_type");
                Invitation invite =
                    Invitation.createReceivedInvite(id, inviter, ruleset, boardType);
                mReceivedInvites.add(invite);
            }
        }
    }

    /**
     * Sends a tile placement, then applies the reply to the cached game locally instead of
     * refetching it: score, board, rack, bag, counters, last move and turn all change here before
     * MoveListener is called.
     */
    private class MoveTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mGameId;
        private Move mMove;
        private Game mGame;
        
        private MoveTask(long gameId, Move move) {
            super();
            mGameId = gameId;
            mMove = move;
        }

        @Override
        protected void notifyListeners() {
            if (mMoveListener != null) {
                if (mResponse.isSuccess()) {
                    mMoveListener.onMove(mGame);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("login_required")) {
                        notifyAutoLoginFailed();
                    } else if (errorType.equals("illegal_move")) {
                        mMoveListener.onIllegalMove();
                    } else if (errorType.equals("illegal_word")) {
                        mMoveListener.onIllegalWord();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // don't hold onto service lock during send
            Game g = mGames.get(mGameId);
            do {
                // The client receives the cached game along with the move.
                mResponse = mClient.move(mGameId, mMove, g);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                synchronized (WordFeudService.this) {
                    mGame = mGames.get(mGameId);
                    // Points from the reply go to the current player; the placed tiles then move
                    // from the rack onto the board.
                    Player player = mGame.getCurrentPlayer();
                    JSONObject content = mResponse.getContent();
                    int points = content.getInt("points");
                    player.addScore(points);
                    Rack rack = player.getRack();
                    for (int i = 0; i < mMove.size(); i++) {
                         Tile tile = mMove.getTile(i);
                         mGame.getBoard().setTile(mMove.getX(i), mMove.getY(i), tile);
                         // Each placed tile must be in the rack. If one is not, the game leaves
                         // the cache, so the next status poll fetches it whole, and the
                         // RuntimeException lands in TaskBase's generic catch, so MoveListener
                         // hears nothing.
                         boolean isRemoved = rack.remove(mMove.getTile(i));
                         if (!isRemoved) {
                             Log.e(TAG, "Unable to remove tile from rack!");
                             mGames.remove(mGameId);
                             throw new RuntimeException();
                         }
                    }
                    JSONArray jsonNewTiles = content.getJSONArray("new_tiles");
                    TileSet set = mGame.getTileSet();
                    for (int i = 0; i < jsonNewTiles.length(); i++) {
                        // An empty string marks a blank tile; otherwise the first character is the
                        // letter.
                        String letterString = jsonNewTiles.getString(i);
                        boolean isBlank = letterString.equals("");
                        char letter = isBlank ? ' ' : letterString.charAt(0);
                        Tile tile = isBlank ? set.createBlank() : set.createTile(letter);
                        rack.add(tile);
                    }
                    String mainWord = content.getString("main_word");
                    String you = mContext.getString(R.string.you);
                    String lastMove = mContext.getString(
                            R.string.move_description, you, mainWord, points);
                    mGame.setUpdated(Protocol.parseDate(content, "updated"));
                    mGame.incrementMoveCount();
                    mGame.setPassCount(0);
                    mGame.setLastMove(lastMove);
                    // The bag shrinks by the tiles drawn: 3 tiles played and 3 new tiles returned
                    // lowers the bag count by 3; if only 1 comes back, it drops by 1.
                    mGame.decrementBagCount(jsonNewTiles.length());
                    
                    boolean isRunning = content.getBoolean("is_running");
                    mGame.setRunning(isRunning);
                    // Worked out after the tiles are on the board.
                    MainWord word = mMove.getMainWord(mGame.getBoard());
                    mGame.setLastMainWord(word);
                   
                    // While the game runs the turn advances; when it ends the server's end_game
                    // code and final scores replace local values, each applied by position.
                    if (isRunning) {
                        mGame.incrementCurrentPlayerIdx();
                    } else {
                        int endGame = content.getInt("end_game");
                        mGame.setEndGame(endGame);
                        
                        JSONArray jsonPlayers = content.getJSONArray("players");
                        for (int i = 0; i < jsonPlayers.length(); i++) {
                            JSONObject jsonPlayer = jsonPlayers.getJSONObject(i);
                            int pos = jsonPlayer.getInt("position");
                            int score = jsonPlayer.getInt("score");
                            mGame.getPlayer(pos).setScore(score);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Scores are not changed unless the game ends. In that case end_game is set to
     * END_GAME_NORMAL and each final score is applied by "position".
     */
    private class PassTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mGameId;
        private Game mGame;
         
        private PassTask(long gameId) {
            super();
            mGameId = gameId;
        }

        @Override
        protected void notifyListeners() {
            if (mMoveListener != null) {
                if (mResponse.isSuccess()) {
                    mMoveListener.onPass(mGame);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("login_required")) {
                        notifyAutoLoginFailed();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // don't hold onto service lock during network IO
            do {
                mResponse = mClient.pass(mGameId);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                synchronized (WordFeudService.this) {
                    mGame = mGames.get(mGameId);
                    JSONObject content = mResponse.getContent();
                    String you = mContext.getString(R.string.you);
                    String lastMove = mContext.getString(R.string.pass_description, you);
                    
                    mGame.setUpdated(Protocol.parseDate(content, "updated"));

                    mGame.incrementMoveCount();
                    // The pass count grows by one here, while moves and swaps reset it to 0, so
                    // consecutive passes accumulate.
                    mGame.incrementPassCount();
                    mGame.setLastMove(lastMove);
                    
                    boolean isRunning = content.getBoolean("is_running");
                    mGame.setRunning(isRunning);
                    mGame.setLastMainWord(null);
                    
                    if (isRunning) {
                        mGame.incrementCurrentPlayerIdx();
                    } else {
                        // Always the normal code on this path, whereas MoveTask reads end_game
                        // from the reply.
                        mGame.setEndGame(Game.END_GAME_NORMAL);
                        JSONArray jsonPlayers = content.getJSONArray("players");
                        for (int i = 0; i < jsonPlayers.length(); i++) {
                            JSONObject jsonPlayer = jsonPlayers.getJSONObject(i);
                            int pos = jsonPlayer.getInt("position");
                            int score = jsonPlayer.getInt("score");
                            mGame.getPlayer(pos).setScore(score);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The result is applied locally: the game stops with end_game END_GAME_RESIGNED, and scores
     * are left unchanged.
     */
    private class ResignTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mGameId;
        private Game mGame;

        private ResignTask(long gameId) {
            super();
            mGameId = gameId;
        }

        @Override
        protected void notifyListeners() {
            if (mMoveListener != null) {
                if (mResponse.isSuccess()) {
                    mMoveListener.onResign(mGame);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("login_required")) {
                        notifyAutoLoginFailed();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.resign(mGameId);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                synchronized (WordFeudService.this) {
                    mGame = mGames.get(mGameId);
                    JSONObject content = mResponse.getContent();
                    String you = mContext.getString(R.string.you);
                    String lastMove =
                        mContext.getString(R.string.resigned_description, you);
                    
                    mGame.setUpdated(Protocol.parseDate(content, "updated"));

                    // The move count grows, but the turn index and pass count stay as they were.
                    mGame.incrementMoveCount();
                    mGame.setLastMove(lastMove);
                    mGame.setRunning(false);
                    mGame.setEndGame(Game.END_GAME_RESIGNED);
                    mGame.setLastMainWord(null);
                }
            }
        }
    }

    /**
     * Success is reported through MoveListener.onSwap. The bag count is left unchanged, and the
     * turn always passes, without checking "is_running".
     */
    private class SwapTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mGameId;
        private Tile[] mTiles;
        private Game mGame;
        
        private SwapTask(long gameId, Tile[] tiles) {
            super();
            mGameId = gameId;
            mTiles = tiles;
        }

        @Override
        protected void notifyListeners() {
            if (mMoveListener != null) {
                if (mResponse.isSuccess()) {
                    mMoveListener.onSwap(mGame);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("login_required")) {
                        notifyAutoLoginFailed();
                    } else if (errorType.equals("unable_to_swap_tiles")) {
                        mMoveListener.onUnableToSwap();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // don't hold onto service lock during network IO
            do {
                mResponse = mClient.swap(mGameId, mTiles);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                synchronized (WordFeudService.this) {
                    mGame = mGames.get(mGameId);
                    Player player = mGame.getCurrentPlayer();
                    JSONObject content = mResponse.getContent();
                    
                    Rack rack = player.getRack();
                    for (int i = 0; i < mTiles.length; i++) {
                        // Same rack check as MoveTask: a tile missing from the rack drops the game
                        // from the cache and throws.
                        boolean isRemoved = rack.remove(mTiles[i]);
                        if (!isRemoved) {
                            Log.e(TAG, "Unable to remove tile from rack!");
                            mGames.remove(mGameId);
                            throw new RuntimeException();
                        }
                    }
                    
                    JSONArray jsonNewTiles = content.getJSONArray("new_tiles");
                    TileSet set = mGame.getTileSet();
                    for (int i = 0; i < jsonNewTiles.length(); i++) {
                        String letterString = jsonNewTiles.getString(i);
                        boolean isBlank = letterString.equals("");
                        char letter = isBlank ? ' ' : letterString.charAt(0);
                        Tile tile = isBlank ? set.createBlank() : set.createTile(letter);
                        rack.add(tile);
                    }
                    String you = mContext.getString(R.string.you);
                    // The description counts the swapped tiles, e.g. 4 tiles gives a description
                    // with 4.
                    String lastMove = mContext.getString(R.string.swap_description, you,
                            mTiles.length);
                    
                    mGame.setUpdated(Protocol.parseDate(content, "updated"));
                    mGame.incrementCurrentPlayerIdx();
                    mGame.incrementMoveCount();
                    // A swap, like a move, resets the consecutive-pass count.
                    mGame.setPassCount(0);
                    mGame.setLastMove(lastMove);
                    mGame.setLastMainWord(null);
                }
            }
        }
    }
    
    /**
     * Accepts a received invitation; on success the new game's id is reported and a fetch of that
     * game is queued behind this task.
     */
    private class AcceptInvitationTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mId;
        private long mGameId;

        private AcceptInvitationTask(long id) {
            super();
            mId = id;
        }
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyAcceptInviteDone(mGameId);
                // Queued after the listener call, so the game arrives through GameUpdateListener
                // as a one-game update, not through GameRequestListener.
                mScheduler.submit(new GetGameTask(mGameId, false));
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.acceptInvitation(mId);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                JSONObject content = mResponse.getContent();
                // The reply's "id" is the new game's id, not the invitation's.
                mGameId = content.getLong("id");
            }
        }
    }
    
    private class RejectInvitationTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mId;

        private RejectInvitationTask(long id) {
            super();
            mId = id;
        }
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyRejectInviteDone();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.rejectInvitation(mId);
            } while (maybeLogin(mResponse));
        }
    }

    /**
     * Asks the server to match the player with a random opponent; the reply either schedules a
     * request or creates a game at once.
     */
    private class CreateRandomRequestTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mRequestId;
        private long mGameId;
        private int mRuleset;
        private int mBoardType;
        private boolean mGameCreated;
        
        private CreateRandomRequestTask(int ruleset, int boardType) {
            super();
            mRuleset = ruleset;
            mBoardType = boardType;
        }
        
        @Override
        protected void notifyListeners() {
            // Without a RandomRequestListener nothing is reported, including login failures and
            // unexpected error types.
            if (mRandomRequestListener != null) {
                if (mResponse.isSuccess()) {
                    if (mGameCreated) {
                        mRandomRequestListener.onGameCreated(mGameId);
                    } else {
                        mRandomRequestListener.onRandomRequestCreated(mRequestId);
                    }
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("login_required")) {
                        notifyAutoLoginFailed();
                    } else if (errorType.equals("game_limit_exceeded")) {
                        mRandomRequestListener.onGameLimitExceeded();
                    } else if (errorType.equals("random_request_limit_exceeded")) {
                        mRandomRequestListener.onRandomRequestLimitExceeded();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // Any value other than BOARD_TYPE_NORMAL is sent as "random".
            String boardType = mBoardType == BOARD_TYPE_NORMAL ? "normal"
                    : "random";
            
            do {
                mResponse = mClient.createRandomRequest(boardType, mRuleset);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                JSONObject content = mResponse.getContent();
                String requestStatus = content.getString("request_status");
                // Two outcomes: a scheduled request with its id, or an immediate game that is
                // fetched and cached before the listener hears of it. A failed fetch is only
                // logged, and onGameCreated still fires.
                if (requestStatus.equals("request_scheduled")) {
                    mRequestId =
                        content.getJSONObject("request").getLong("id");
                    mGameCreated = false;
                } else if (requestStatus.equals("game_created")) {
                    mGameId = content.getLong("id");
                    mGameCreated = true;
                    
                    // No re-login loop around this fetch; the session was valid for the request
                    // just made.
                    WebFeudResponse gameResponse = mClient.getGame(mGameId);
                    if (gameResponse.isSuccess()) {
                        JSONObject jsonGame =
                            gameResponse.getContent().getJSONObject("game");
                        Game game = createGameFromJson(jsonGame);
                        addGame(game);
                    } else {
                        Log.i(TAG, "Failed to fetch game: " + String.valueOf(mGameId));
                    }
                } else {
                    // Any other status aborts the task as a protocol error, reported to
                    // ProtocolListener.
                    throw new ProtocolException(
                            "Unknown random opponent status: " + requestStatus);
                }
            }
        }
    }
    
    /**
     * Downloads a game's full chat history for requestChats; the game must be cached, since the
     * messages are stored on it.
     */
    private class GetChatMessagesTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mGameId;
        private Game mGame;
        
        private GetChatMessagesTask(long gameId) {
            super();
            mGameId = gameId;
        }
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyChatMessagesReceived(mGame);
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.getChatMessages(mGameId);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                synchronized (WordFeudService.this) {
                    mGame = mGames.get(mGameId);
                    JSONArray jsonMessages =
                        mResponse.getContent().getJSONArray("messages");
                    List<ChatMessage> messages = new ArrayList<ChatMessage>();
                    for (int i = 0; i < jsonMessages.length(); i++) {
                        JSONObject jsonMessage = jsonMessages.getJSONObject(i);
                        ChatMessage chatMessage =
                            ChatMessage.fromJson(jsonMessage);
                        messages.add(chatMessage);
                    }
                    // Replaces the whole list instead of merging, and leaves the chat count alone.
                    mGame.setChatMessages(messages);
                }
            }
        }
    }
    
    /**
     * Sends one chat line and, on success, appends a local copy to the cached game instead of
     * refetching the history.
     */
    private class SendChatMessageTask extends TaskBase {
        private WebFeudResponse mResponse;
        private long mGameId;
        private ChatMessage mChatMessage;
        private Game mGame;
        private String mMessage;
        
        private SendChatMessageTask(long gameId, String message) {
            super();
            mGameId = gameId;
            mMessage = message;
        }

        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyChatMessageSent(mChatMessage);
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else if (errorType.equals("message_count")) {
                    notifyErrorMessageCount();
                } else if (errorType.equals("message_length")) {
                    notifyErrorMessageLength();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
        
        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.sendChatMessage(mGameId, mMessage);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                synchronized (WordFeudService.this) {
                    mGame = mGames.get(mGameId);
                    JSONObject content = mResponse.getContent();
                    Date sent = Protocol.parseDate(content, "sent");
                    // Built from the saved user id and the server's "sent" time.
                    mChatMessage = new ChatMessage(getUserId(), mMessage,
                            sent);
                    mGame.addChatMessage(mChatMessage);
                    // Bumping the count together with the appended message keeps count and list
                    // size in step, so requestChats keeps serving from cache.
                    mGame.incrementChatCount();
                } 
            }
        }
    }
    
    /**
     * Sends an invitation by username or email; the board type int is turned into the text the
     * server expects.
     */
    private class NewInvitationTask extends TaskBase {
        private WebFeudResponse mResponse;
        private String mUsernameOrEmail;
        private int mBoardType;
        private int mRuleset;
        
        private NewInvitationTask(String usernameOrEmail, int boardType,
                int ruleset) {
            super();
            mUsernameOrEmail = usernameOrEmail;
            mBoardType = boardType;
            mRuleset = ruleset;
        }
        
        @Override
        protected void notifyListeners() {
            if (mResponse.isSuccess()) {
                notifyInviteSent();
            } else {
                String errorType = mResponse.getErrorType();
                String errorMessage = mResponse.getErrorMessage();
                // Errors that name a user pass back the username or email as typed.
                if (errorType.equals("game_limit_exceeded")) {
                    notifyInviteGameLimitExceeded();
                } else if (errorType.equals("user_not_found")) {
                    notifyInviteUserNotFound(mUsernameOrEmail);
                } else if (errorType.equals("duplicate_invite")) {
                    notifyDuplicateInvite(mUsernameOrEmail);
                } else if (errorType.equals("login_required")) {
                    notifyAutoLoginFailed();
                } else {
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            String boardType = mBoardType == BOARD_TYPE_NORMAL ? "normal"
                    : "random";
            do {
                mResponse = mClient.newInvitation(mUsernameOrEmail, boardType,
                        mRuleset);
            } while (maybeLogin(mResponse));
        }
    }
    
    /**
     * Downloads one avatar at mAvatarSize pixels, caches the raw bytes and hands the caller a
     * rounded-corner bitmap.
     */
    private class DownloadAvatarTask implements Runnable {
        private long mId;
        private AvatarDownloadedCallback mCallback;

        private DownloadAvatarTask(long id, AvatarDownloadedCallback cb) {
            mId = id;
            mCallback = cb;
        }
        
        @Override
        public void run() {
            // Checked again, because an earlier queued download for the same id may have filled
            // the cache after getAvatar's lookup.
            Bitmap possiblyCachedBitmap = mAvatarCache.get(mId);
            if (possiblyCachedBitmap != null) {
                if (mCallback != null) {
                    mCallback.onDownloaded(mId, possiblyCachedBitmap);
                }
            } else {
                try {
                    byte[] data = mClient.downloadAvatar(mId, mAvatarSize);
                    Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                    b = Utils.getRoundedCornerBitmap(b);
                    // The raw downloaded bytes are cached, not the rounded bitmap; the callback
                    // receives the rounded one.
                    mAvatarCache.put(mId, data);
                    if (mCallback != null) {
                        mCallback.onDownloaded(mId, b);
                    }
                } catch (ConnectionException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Encodes the bitmap as Base64 JPEG text and uploads it, then evicts the user's own cached
     * avatar.
     */
    private class UploadAvatarTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private Bitmap mBitmap;
        private UploadAvatarCallback mCallback;

        private UploadAvatarTask(Bitmap b, UploadAvatarCallback cb) {
            super(cb);
            mBitmap = b;
            mCallback = cb;
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("file_size")) {
                        mCallback.onAvatarFileSizeError();
                    } else if (errorType.equals("invalid_image")) {
                        mCallback.onInvalidAvatarImage();
                    } else if (errorType.equals("image_size")) {
                        mCallback.onAvatarImageSizeError();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
        
        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // setup streams
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(32768);
            // Bitmap.compress writes JPEG bytes through the Base64 stream into byteStream, whose
            // 32,768-byte starting capacity grows as needed.
            Base64OutputStream base64Stream = new Base64OutputStream(byteStream, Base64.DEFAULT);
            
            // do the base64 encoding
            String data = null;
            mBitmap.compress(Bitmap.CompressFormat.JPEG, AVATAR_JPEG_QUALITY, base64Stream);
            try {
                // The Base64 stream is closed before reading byteStream so all encoded output has
                // reached it.
                base64Stream.close();
                byteStream.close();
                // Base64 output is plain ASCII, so reading the bytes as "ascii" loses nothing.
                data = byteStream.toString("ascii");
            } catch (IOException e) {
                Utils.debugFail("UploadAvatar", "streamcrap", e);
                return;
            }

            // send the image data to the server
            do {
                mResponse = mClient.uploadAvatar(data);
                // The own avatar is evicted after each attempt, whatever the reply, so the next
                // lookup downloads the server's current image.
                mAvatarCache.remove(getUserId());
            } while (maybeLogin(mResponse));
        }
    }
    
    /**
     * Searches users by username or email; results become User objects, and their avatar times
     * expire stale cached avatars.
     */
    private class UserSearchTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private String mUsernameOrEmail;
        private UserSearchCallback mCallback;
        private ArrayList<User> mUsers;
        
        UserSearchTask(String usernameOrEmail, UserSearchCallback cb) {
            super(cb);
            mUsernameOrEmail = usernameOrEmail;
            mCallback = cb;
        }
        
        @Override
        protected void performTask()
                throws ConnectionException, JSONException {
            do {
                mResponse = mClient.userSearch(mUsernameOrEmail);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                JSONObject content = mResponse.getContent();
                JSONArray jsonUsers = content.getJSONArray("result");
                mUsers = new ArrayList<User>(jsonUsers.length());
                for (int i = 0; i < jsonUsers.length(); i++) {
                    JSONObject jsonUser = jsonUsers.getJSONObject(i);
                    long userId = jsonUser.getLong("user_id");
                    String username = jsonUser.getString("username");
                    long avatarUpdated = jsonUser.getLong("avatar_updated");
                    mUsers.add(new User(userId, username, avatarUpdated));
                    // Same avatar expiry rule as in createGameFromJson, with the time scaled by
                    // 1000.
                    mAvatarCache.expireIfOlderThan(userId, 1000L * avatarUpdated);
                }
                
            }
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    if (mUsers.isEmpty()) {
                        mCallback.onNoMatch();
                    } else {
                        mCallback.onUsersFound(mUsers);
                    }
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
    }
    
    /**
     * Creates a relationship of the given type with a user named either by id or by username or
     * email, depending on the constructor used.
     */
    private class CreateRelationshipTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private long mUserId;
        private int mType;
        private String mUsernameOrEmail;
        private Relationship mRelationship;
        private CreateRelationshipCallback mCallback;
        
        CreateRelationshipTask(long relatedUserId, int type,
                CreateRelationshipCallback cb) {
            super(cb);
            mUserId = relatedUserId;
            mType = type;
            mCallback = cb;
        }
        
        CreateRelationshipTask(String usernameOrEmail, int type,
                CreateRelationshipCallback cb) {
            super(cb);
            mUsernameOrEmail = usernameOrEmail;
            mType = type;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException {
            do {
                // The username or email form wins when set; the id constructor leaves it null.
                if (mUsernameOrEmail != null) {
                    mResponse = mClient.createRelationship(mUsernameOrEmail,
                            mType);
                } else {
                    mResponse = mClient.createRelationship(mUserId, mType);
                }
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                mRelationship = Relationship.fromJson(mResponse.getContent());
            }
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onCreated(mRelationship);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("user_not_found")) {
                        mCallback.onUserNotFound();
                    } else if (errorType.equals("blacklisted")) {
                        mCallback.onBlacklisted();
                    } else if (errorType.equals("limit_exceeded")) {
                        mCallback.onTooManyRelationships();
                    } else if (errorType.equals("already_exists")) {
                        mCallback.onAlreadyExists();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * Deletes the relationship with one user; both callback outcomes pass back that user's id.
     */
    private class DeleteRelationshipTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private long mRelatedUserId;
        private DeleteRelationshipCallback mCallback;
        
        DeleteRelationshipTask(long relatedUserId,
                DeleteRelationshipCallback cb) {
            super(cb);
            mRelatedUserId = relatedUserId;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException {
            do {
                mResponse = mClient.deleteRelationship(mRelatedUserId);
            } while (maybeLogin(mResponse));
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onDeleted(mRelatedUserId);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    // not_found gets its own callback; any other type becomes a protocol error.
                    if (errorType.equals("not_found")) {
                        mCallback.onRelationshipNotFound(mRelatedUserId);
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * Reports a user with a tag and game id; only success has a dedicated callback method.
     */
    private class ReportUserTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private long mUserId;
        private String mTag;
        private long mGameId;
        private ReportUserCallback mCallback;
        
        ReportUserTask(long userId, String tag, long gameId, ReportUserCallback cb) {
            super(cb);
            mUserId = userId;
            mTag = tag;
            mGameId = gameId;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException {
            do {
                mResponse = mClient.reportUser(mUserId, mTag, mGameId);
            } while (maybeLogin(mResponse));
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    notifyUnexpectedErrorType(mResponse.getErrorType(), mResponse.getErrorMessage());
                }
            }
        }
    }
    
    /**
     * Fetches all relationships into an array handed to onSuccess.
     */
    private class ListRelationshipsTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private Relationship[] mRelationships;
        private ListRelationshipsCallback mCallback;
        
        ListRelationshipsTask(ListRelationshipsCallback cb) {
            super(cb);
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException {
            do {
                mResponse = mClient.listRelationships();
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                JSONArray jsonRelationships =
                    mResponse.getContent().getJSONArray("relationships");
                // Sized to the reply and filled in order; an empty list yields an empty array,
                // still passed to onSuccess.
                mRelationships = new Relationship[jsonRelationships.length()];
                for (int i = 0; i < jsonRelationships.length(); i++) {
                    JSONObject jsonRelationship = jsonRelationships
                            .getJSONObject(i);
                    Relationship relationship = Relationship
                            .fromJson(jsonRelationship);
                    mRelationships[i] = relationship;
                }
            }
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess(mRelationships);
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
    }
    
    /**
     * Asks the server to resume notifications; any failure type reaches onProtocolException.
     */
    private class ResumeNotificationsTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private ResumeNotificationsCallback mCallback;
        
        ResumeNotificationsTask(ResumeNotificationsCallback cb) {
            super(cb);
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.resumeNotifications();
            } while (maybeLogin(mResponse));
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
    }
    
    /**
     * Unregisters this device by the id getDeviceId produced when the task was queued.
     */
    private class UnregisterDeviceTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private String mDeviceId;
        private UnregisterDeviceCallback mCallback;
        
        UnregisterDeviceTask(String deviceId, UnregisterDeviceCallback cb) {
            super(cb);
            mDeviceId = deviceId;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.unregisterDevice(mDeviceId);
            } while (maybeLogin(mResponse));
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    // invalid_id passes back the device id that was sent.
                    if (errorType.equals("invalid_id")) {
                        mCallback.onInvalidDeviceId(mDeviceId);
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * Registers this device's push registration id under the device id from getDeviceId.
     */
    private class RegisterDeviceTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private String mDeviceId;
        private String mRegistrationId;
        private RegisterDeviceCallback mCallback;
        
        RegisterDeviceTask(String deviceId, String regId, RegisterDeviceCallback cb) {
            super(cb);
            mDeviceId = deviceId;
            mRegistrationId = regId;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.registerDevice(mDeviceId, mRegistrationId);
            } while (maybeLogin(mResponse));
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    notifyUnexpectedErrorType(errorType, errorMessage);
                }
            }
        }
    }
    
    /**
     * Changes the account's username on the server and, on success, in settings.
     */
    private class SetUsernameTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private String mUsername;
        private SetUsernameCallback mCallback;

        SetUsernameTask(String username, SetUsernameCallback cb) {
            super(cb);
            mUsername = username;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.setUsername(mUsername);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                // Settings follow the server only on success; createPlayerFromJson and
                // parseLastMove compare against this saved name to spot the local player.
                mSettings.setUsername(mUsername);
            }
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("invalid_username")) {
                        mCallback.onInvalidUsername(errorMessage);
                    } else if (errorType.equals("username_taken")) {
                        mCallback.onUsernameTaken();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * Changes the account's email on the server and, on success, in settings.
     */
    private class SetEmailTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private String mEmail;
        private SetEmailCallback mCallback;

        SetEmailTask(String email, SetEmailCallback cb) {
            super(cb);
            mEmail = email;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            do {
                mResponse = mClient.setEmail(mEmail);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                // Keeps settings in step, so later email logins send the new address.
                mSettings.setEmail(mEmail);
            }
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("invalid_email")) {
                        mCallback.onInvalidEmail(errorMessage);
                    } else if (errorType.equals("email_taken")) {
                        mCallback.onEmailTaken();
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * Changes the account's password on the server and, on success, in settings.
     */
    private class SetPasswordTask extends CallbackTask {
        private WebFeudResponse mResponse;
        private String mPassword;
        private SetPasswordCallback mCallback;

        SetPasswordTask(String password, SetPasswordCallback cb) {
            super(cb);
            mPassword = password;
            mCallback = cb;
        }

        @Override
        protected void performTask()
                throws ConnectionException, JSONException, ProtocolException {
            // The server receives Utils.getHashedPassword's result, while settings keep the
            // password as given, which the login helpers read later.
            String hashedPassword = Utils.getHashedPassword(mPassword);
            do {
                mResponse = mClient.setPassword(hashedPassword);
            } while (maybeLogin(mResponse));
            
            if (mResponse.isSuccess()) {
                mSettings.setPassword(mPassword);
            }
        }
        
        @Override
        protected void runCallback() {
            if (mCallback != null) {
                if (mResponse.isSuccess()) {
                    mCallback.onSuccess();
                } else {
                    String errorType = mResponse.getErrorType();
                    String errorMessage = mResponse.getErrorMessage();
                    if (errorType.equals("invalid_password")) {
                        mCallback.onInvalidPassword(errorMessage);
                    } else {
                        notifyUnexpectedErrorType(errorType, errorMessage);
                    }
                }
            }
        }
    }
    
    // Listener notify methods
    private void notifyEmailTaken() {
        // Each notify method reads its volatile listener field and drops the event when it is
        // null; they run on whichever thread calls them, normally the scheduler.
        if (mLoginListener != null) {
            mLoginListener.onEmailTaken();
        }
    }
    
    private void notifyInvalidEmail() {
        if (mLoginListener != null) {
            mLoginListener.onInvalidEmailAddress();
        }
    }
    
    private void notifyInvalidPassword(String message) {
        if (mLoginListener != null) {
            mLoginListener.onInvalidPassword(message);
        }
    }
    
    private void notifyInvalidUsername(String message) {
        if (mLoginListener != null) {
            mLoginListener.onInvalidUsername(message);
        }
    }
    
    private void notifyLoginSucceeded() {
        if (mLoginListener != null) {
            mLoginListener.onLoggedIn();
        }
    }
    
    private void notifyAutoLoginFailed() {
        if (mLoginListener != null) {
            mLoginListener.onAutoLoginFailed();
        }
    }
    
    private void notifyUsernameTaken() {
        if (mLoginListener != null) {
            mLoginListener.onUsernameTaken();
        }
    }
    
    private void notifyUserCreated() {
        if (mLoginListener != null) {
            mLoginListener.onUserCreated();
        }
    }
    
    private void notifyPasswordResetInitiated() {
        if (mLoginListener != null) {
            mLoginListener.onPasswordResetInitiated();
        }
    }
    
    private void notifyWrongPassword() {
        if (mLoginListener != null) {
            mLoginListener.onWrongPassword();
        }
    }
    
    private void notifyUnknownUsername() {
        if (mLoginListener != null) {
            mLoginListener.onUnknownUsername();
        }
    }
    
    private void notifyUnknownEmail() {
        if (mLoginListener != null) {
            mLoginListener.onUnknownEmail();
        }
    }
    
    private void notifyUnknownId() {
        if (mLoginListener != null) {
            mLoginListener.onUnknownId();
        }
    }
    
    private void notifyConnectionException(ConnectionException e) {
        if (mConnectionListener != null) {
            mConnectionListener.onConnectionException(e);
        }
    }
    
    private void notifyProtocolError(String message) {
        if (mProtocolListener != null) {
            mProtocolListener.onProtocolError(message);
        }
    }
    
    private void notifyGameSummaryChanged() {
        if (mGameListListener != null) {
            mGameListListener.onGameSummaryChanged();
        }
    }
    
    public void notifyGamesUpdated(List<Game> updates) {
        if (mGameUpdateListener != null) {
            mGameUpdateListener.onGamesUpdated(updates);
        }
    }
    
    public void notifyGameRequestDone(Game game) {
        if (mGameRequestListener != null) {
            mGameRequestListener.onGameRequestDone(game);
        }
    }
    
    public void notifyChatMessagesReceived(Game game) {
        if (mChatListener != null) {
            mChatListener.onChatMessagesReceived(game);
        }
    }
    
    public void notifyChatMessageSent(ChatMessage message) {
        if (mChatListener != null) {
            mChatListener.onChatMessageSent(message);
        }
    }
    
    public void notifyErrorMessageCount() {
        if (mChatListener != null) {
            mChatListener.onErrorMessageCount();
        }
    }
    
    public void notifyErrorMessageLength() {
        if (mChatListener != null) {
            mChatListener.onErrorMessageLength();
        }
    }
    
    public void notifyInviteSent() {
        if (mInviteListener != null) {
            mInviteListener.onInviteSent();
        }
    }
    
    public void notifyInviteReceived(Invitation invite) {
        if (mInviteListener != null) {
            mInviteListener.onInviteReceived(invite);
        }
    }
    
    public void notifyInviteGameLimitExceeded() {
        if (mInviteListener != null) {
            mInviteListener.onGameLimitExceeded();
        }
    }
    
    public void notifyInviteUserNotFound(String usernameOrEmail) {
        if (mInviteListener != null) {
            mInviteListener.onUserNotFound(usernameOrEmail);
        }
    }
    
    /**
     * Unlike the other notify methods, these queue the name for replay by setInviteListener when
     * no listener is set, holding the service lock while they do.
     */
    public synchronized void notifyInviteeAccepted(String username) {
        if (mInviteListener != null) {
            mInviteListener.onInviteeAccepted(username);
        } else {
            mQueuedAcceptedInvitees.add(username);
        }
    }
    
    public synchronized void notifyInviteeRejected(String username) {
        if (mInviteListener != null) {
            mInviteListener.onInviteeRejected(username);
        } else {
            mQueuedRejectedInvitees.add(username);
        }
    }
    
    public void notifyAcceptInviteDone(long gameId) {
        if (mInviteListener != null) {
            mInviteListener.onAcceptInviteDone(gameId);
        }
    }
    
    public void notifyRejectInviteDone() {
        if (mInviteListener != null) {
            mInviteListener.onRejectInviteDone();
        }
    }
    
    public void notifyDuplicateInvite(String usernameOrEmail) {
        if (mInviteListener != null) {
            mInviteListener.onDuplicateInvite(usernameOrEmail);
        }
    }

}
