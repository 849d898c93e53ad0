/*
 * Main game-list screen. In onResume it attaches its listeners to the shared WordFeudService,
 * starts the service and fills GameAdapter with games grouped into your turn, their turn and
 * finished sections. In onPause it stops the service and detaches the listeners again. Service
 * callbacks are handed to the UI thread through mHandler or runOnUiThread, where they refresh the
 * list, show toasts or open managed dialogs keyed by the DIALOG_* ids. List taps and the context
 * menu start game actions: open, chat, rematch, add friend, remove and report. Each action looks
 * the game up in the service by the row's id. Hidden games and read chat counts live in
 * WordFeudSettings, shared by the adapter and the removal methods.
 */
package com.ixnetor.wordfeud.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.ixnetor.wordfeud.full.WordFeudFullBoardActivity;
import com.ixnetor.util.AppRater;
import com.ixnetor.wordfeud.api.dto.UserReportTag;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WordFeudActivity extends FullColorActivity {
    private static final String TAG = "WordFeud";

    /**
     * Ids for the managed dialogs built in onCreateDialog. Values 1 to 10 are handled there, and
     * any other id falls through to DialogHandler.
     */
    private static final int DIALOG_INVITE_RECEIVED = 1;
    private static final int DIALOG_DUPLICATE_INVITE = 2;
    private static final int DIALOG_INVITE_SENT = 3;
    private static final int DIALOG_GAME_LIMIT_EXCEEDED = 4;
    private static final int DIALOG_CHANGELOG = 5;
    private static final int DIALOG_BLACKLISTED = 6;
    private static final int DIALOG_TOO_MANY_RELATIONSHIPS = 7;
    private static final int DIALOG_USER_NOT_FOUND = 8;
    private static final int DIALOG_FRIEND_ALREADY_EXISTS = 9;
    private static final int DIALOG_ENABLE_NOTIFICATIONS = 10;
    /** The reasons a report offers, in the order of UserReportTag. */
    private static final int[] REPORT_REASONS = { R.string.report_harassment, R.string.report_fraud,
            R.string.report_username, R.string.report_avatar, R.string.report_other };

    /**
     * Key under which onSaveInstanceState keeps the pending invitation, so
     * createInvitationReceivedDialog can still read it after the activity is recreated.
     */
    private static final String BUNDLE_RECEIVED_INVITATION = "received_invitation";
    
    // Re-register with C2DM when the registration is older than 3 days
    private static final long C2DM_MAX_AGE = 3 * 24 * 60 * 60 * 1000;

    /**
     * These listener objects are created once and reused, so the same instances are attached in
     * onResume and cleared in onPause.
     */
    private final MyGameUpdateListener mGameUpdateListener = new MyGameUpdateListener();
    private final LaunchGameRequestListener mLaunchGameRequestListener = new LaunchGameRequestListener();
    private final OpenChatGameRequestListener mOpenChatGameRequestListener = new OpenChatGameRequestListener();
    private final MyInviteListener mInviteListener = new MyInviteListener();
    private final MyChatListener mChatListener = new MyChatListener();

    /**
     * Fetched in onCreate. onResume uses it to choose between the welcome flow and the game list,
     * and the login and notification code read and write it.
     */
    private WordFeudSettings mSettings;
    private GameAdapter mAdapter;
    private Handler mHandler;
    /**
     * Invitation shown by the invite dialog. It is set on the UI thread before that dialog is
     * rebuilt, and it survives recreation through BUNDLE_RECEIVED_INVITATION.
     */
    private Invitation mReceivedInvitation;
    private DialogHandler mDialogHandler;
    /**
     * Set when onResume sends the user to the welcome screen. Nothing here clears it, so this
     * activity instance never shows the change log afterwards.
     */
    private boolean mSkipChangeLog;
    /**
     * Captured in onCreate as whether this version's change log had already been seen. On the
     * first launch of a new version the change log shows, and the notifications prompt waits until
     * the activity is created again, so the two dialogs never stack.
     */
    private boolean mAllowEnableNotificationsDialog;

    private WordFeudService.ConnectionListener mConnectionListener = new WordFeudService.ConnectionListener() {
        @Override
        public void onConnectionException(WebFeudClient.ConnectionException ex) {
            showToastOnUiThread(getString(R.string.connection_error));
        }
    };

    private WordFeudService.ProtocolListener mProtocolListener = new WordFeudService.ProtocolListener() {
        @Override
        public void onProtocolError(String message) {
            message = getString(R.string.server_error) + ": " + message;
            showToastOnUiThread(message);
        }
    };

    private WordFeudService.LoginListener mLoginListener = new WordFeudService.LoginListener() {
        @Override
        public void onUserCreated() {
            // ignore
        }

        @Override
        public void onLoggedIn() {
            // Posted to the UI thread because a Toast needs a looper thread, and this login
            // callback is not assumed to run on one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WordFeudActivity.this, "Logged in", Toast.LENGTH_LONG).show();

                    if (WordFeudApplication.supportsC2DM() && mSettings.isBackgroundNotificationsEnabled()) {
                        String regId = C2DMessaging.getRegistrationId(WordFeudActivity.this);
                        long createdAt = C2DMessaging.getLastRegistrationChange(WordFeudActivity.this);
                        // A stored time of 0 means no registration change was recorded, and it is
                        // not treated as expired. Otherwise the id is stale once it is older than
                        // C2DM_MAX_AGE, which is 259,200,000 ms. Example: a registration 4 days
                        // old is 345,600,000 ms, which is greater, so it re-registers.
                        boolean expired = (createdAt != 0 && System.currentTimeMillis() - createdAt > C2DM_MAX_AGE);

                        // Registers only when there is no id yet, the id is empty or it is stale.
                        // A recent non-empty id is left as it is.
                        if (regId == null || regId.equals("") || expired) {
                            C2DMessaging.register(WordFeudActivity.this, C2DMReceiver.SENDER_ID);
                        }
                    }
                }
            });
        }

        @Override
        public void onAutoLoginFailed() {
            // A failed auto-login and a wrong password both lead to the same login-failed dialog
            // from DialogHandler.
            mDialogHandler.showLoginFailed();
        }

        @Override
        public void onWrongPassword() {
            mDialogHandler.showLoginFailed();
        }

        @Override
        public void onUnknownUsername() {
            showToastOnUiThread("Unable to login: unknown user");
        }

        @Override
        public void onUnknownId() {
            showToastOnUiThread("Unable to login: unknown user id");
        }

        @Override
        public void onUnknownEmail() {
            showToastOnUiThread("Unable to login: unknown email address");
        }

        @Override
        public void onInvalidUsername(String message) {
            showToastOnUiThread("Unable to login: invalid username: " + message);
        }

        @Override
        public void onInvalidPassword(String message) {
            showToastOnUiThread("Unable to login: invalid password: " + message);
        }

        @Override
        public void onInvalidEmailAddress() {
            showToastOnUiThread("Unable to login: invalid email address");
        }

        @Override
        public void onUsernameTaken() {
            // ignore here
        }

        @Override
        public void onEmailTaken() {
            // ignore here
        }

        @Override
        public void onPasswordResetInitiated() {
            mDialogHandler.showOkOnUiThread(R.string.password_recovery,
                    R.string.password_recovery_message, true);
        }
    };

    /**
     * Outcome of addFriend. Refusals open the could-not-add-friend dialogs built in
     * onCreateDialog, and success shows a toast.
     */
    private WordFeudService.CreateRelationshipCallback mCreateRelationshipCallback = new WordFeudService.CreateRelationshipCallback() {
        @Override
        public void onBlacklisted() {
            showDialogOnUiThread(DIALOG_BLACKLISTED);
        }

        @Override
        public void onCreated(Relationship relationship) {
            showToastOnUiThread(getString(R.string.friend_added));
        }

        @Override
        public void onTooManyRelationships() {
            showDialogOnUiThread(DIALOG_TOO_MANY_RELATIONSHIPS);
        }

        @Override
        public void onUserNotFound() {
            showDialogOnUiThread(DIALOG_USER_NOT_FOUND);
        }

        @Override
        public void onConnectionException(WebFeudClient.ConnectionException ex) {
            showToastOnUiThread(getString(R.string.connection_error));
        }

        @Override
        public void onException(Exception ex) {
            mDialogHandler.showException(ex, false);
        }

        @Override
        public void onProtocolException(WordFeudService.ProtocolException ex) {
            String message = getString(R.string.server_error) + ": " + ex.getMessage();
            showToastOnUiThread(message);
        }

        @Override
        public void onAlreadyExists() {
            showDialogOnUiThread(DIALOG_FRIEND_ALREADY_EXISTS);
        }
    };

    /**
     * Outcome of reportUser. Success shows a toast, and each failure kind goes to its own
     * DialogHandler method with false as the second argument.
     */
    private WordFeudService.ReportUserCallback mReportUserCallback = new WordFeudService.ReportUserCallback() {
        @Override
        public void onSuccess() {
            showToastOnUiThread(getString(R.string.report_sent));
        }

        @Override
        public void onConnectionException(WebFeudClient.ConnectionException ex) {
            mDialogHandler.showConnectionException(ex, false);
        }

        @Override
        public void onProtocolException(WordFeudService.ProtocolException ex) {
            mDialogHandler.showProtocolError(ex, false);
        }

        @Override
        public void onException(Exception ex) {
            mDialogHandler.showException(ex, false);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mHandler = new Handler();
        // DialogHandler shares this activity's Handler, so its UI-thread posts run on the same
        // message queue as the ones made here.
        mDialogHandler = new DialogHandler(this, mHandler);

        mSettings = getWordFeudSettings();

        getWordFeudApplication().onWordFeudActivityCreate(this);

        ListView listView = (ListView)findViewById(R.id.GameListView);
        // Header row holding the New Game button. Added through addHeaderView, it sits above the
        // adapter's rows and reports id -1 to the click listener below.
        View header = getLayoutInflater().inflate(R.layout.main_header_view, null);
        Button newGameButton = (Button)header.findViewById(R.id.NewGameButton);
        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNewGameActivity();
            }
        });

        // Debug builds append a marker to the title so they can be told apart on the device.
        if (WordFeudConfig.DEBUG) {
            TextView titleTextView = (TextView)header.findViewById(R.id.TitleTextView);
            titleTextView.setText(titleTextView.getText() + " (DEBUG)");
        }

        listView.addHeaderView(header);

        mAdapter = new GameAdapter(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Game rows report a positive game id. The header, the empty row and any other row
                // without a game report -1, so they start a new game instead. Opening a game first
                // requests its full state, and LaunchGameRequestListener opens the board once it
                // arrives.
                if (id > 0) {
                    WordFeudService service = getWordFeudService();
                    service.setGameRequestListener(mLaunchGameRequestListener);
                    service.requestFullGame(id);
                }
                else {
                    launchNewGameActivity();
                }
            }
        });

        // A long press on a row opens main_context_menu, which is set up by onCreateContextMenu
        // and handled by onContextItemSelected.
        registerForContextMenu(listView);

        int versionCode = WordFeudConfig.VERSION_CODE;

        mAllowEnableNotificationsDialog = mSettings.hasSeenChangeLog(versionCode);
        
        // The rating-prompt check runs 2 seconds after creation instead of during onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppRater.app_launched(WordFeudActivity.this);                
            }            
        }, 2000);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // getParcelable gives null when nothing was saved, because onSaveInstanceState only stores
        // a non-null invitation.
        mReceivedInvitation = state.getParcelable(BUNDLE_RECEIVED_INVITATION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mReceivedInvitation != null) {
            outState.putParcelable(BUNDLE_RECEIVED_INVITATION, mReceivedInvitation);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
        case R.id.MenuSettings:
            launchSettingsActivity();
            result = true;
            break;

        case R.id.MenuHelp:
            launchHelp();
            result = true;
            break;

        case R.id.MenuNewGame:
            launchNewGameActivity();
            result = true;
            break;
            
        case R.id.MenuRemoveGames:
            removeFinishedGames();
            result = true;
            break;
            
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      // info.id is the adapter id of the long-pressed row: a game id for game rows, -1 for the
      // others.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      boolean result;

      switch (item.getItemId()) {
          // Chat needs the full game, so it is requested first. The service holds one game request
          // listener, so this swap decides that the next finished request opens the chat instead
          // of the board. The row click listener swaps it back.
          case R.id.MenuChat:
              WordFeudService service = getWordFeudService();
              service.setGameRequestListener(mOpenChatGameRequestListener);
              service.requestFullGame(info.id);
              result = true;
              break;
              
          case R.id.MenuAddFriend:
              addFriend(info.id);
              result = true;
              break;
              
          case R.id.MenuRematch:
              inviteOpponent(info.id);
              result = true;
              break;
              
          case R.id.MenuRemove:
              removeGame(getWordFeudService().getGame(info.id));
              result = true;
              break;
              
          case R.id.MenuReport:
              reportUser(info.id);
              result = true;
              break;
              
          default:
              result = super.onContextItemSelected(item);
              break;
      }

      return result;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_context_menu, menu);

        menu.setHeaderTitle(R.string.game_options);

        // Remove and Rematch are offered only for finished games. When no game is found for the
        // id, every item keeps its inflated visibility.
        Game game = getWordFeudService().getGame(info.id);
        if (game != null) {
            boolean gameOver = !game.isRunning();
            menu.findItem(R.id.MenuRemove).setVisible(gameOver);
            menu.findItem(R.id.MenuRematch).setVisible(gameOver);
        }
    }

    /**
     * Builds one label per UserReportTag in declaration order, taking REPORT_REASONS at the same
     * index, so the tapped index maps straight back to its tag.
     */
    private void reportUser(final long gameId) {
        final Game game = getWordFeudService().getGame(gameId);
        if (game == null) {
            return;
        }
        final UserReportTag[] tags = UserReportTag.values();
        String[] reasons = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            reasons[i] = getString(REPORT_REASONS[i]);
        }
        new AlertDialog.Builder(this)
            .setTitle(R.string.report_title)
            .setItems(reasons, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // The chosen tag is converted to its JSON string form with Moshi, so the
                    // server gets the same spelling the DTO uses in JSON. It is sent with the
                    // opponent's id and this game id, and the outcome arrives in
                    // mReportUserCallback.
                    String tag = (String) new Moshi.Builder().build().adapter(UserReportTag.class).toJsonValue(tags[which]);
                    getWordFeudService().reportUser(game.getRemotePlayer().getId(), tag, gameId, mReportUserCallback);
                }
            })
            .show();
    }
    
    /**
     * Hides the game and records its current chat count as read. Later, shouldShowGame unhides it
     * as soon as the chat count differs from this value, so a new message brings it back.
     * notifyGameVisibilityChanged then rebuilds the list from the service.
     */
    private void removeGame(Game game) {
        // Rows with no game, such as headers, keep the full context menu.
        if (game == null) {
            return;
        }
        WordFeudSettings settings = getWordFeudSettings();
        settings.setGameHidden(game.getId(), true);
        settings.setReadChatCount(game.getId(), game.getChatCount());
        mAdapter.notifyGameVisibilityChanged();
    }
    
    /**
     * Walks the adapter from the last row to the first. getItem gives null for header, empty and
     * footer rows, and those are skipped along with running games.
     */
    private void removeFinishedGames() {
        for (int i = mAdapter.getCount() - 1 ; i >= 0; --i) {
            Game game = (Game) mAdapter.getItem(i);
            if (game != null && !game.isRunning()) {
                removeGame(game);
            }
        }
        mAdapter.notifyGameVisibilityChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWordFeudApplication().onWordFeudActivityResume(this);

        // Until a first login has succeeded, the welcome screen is shown and the service is not
        // started.
        if (!mSettings.getInitialLoginSucceeded()) {
            mSkipChangeLog = true;
            startWelcome();
        }
        else {
            WordFeudService service = getWordFeudService();
            // Listeners are attached before start() here and detached after stop() in onPause, so
            // they are set only while this activity is in the foreground.
            service.setGameUpdateListener(mGameUpdateListener);
            service.setGameRequestListener(mLaunchGameRequestListener);
            service.setInviteListener(mInviteListener);
            service.setChatListener(mChatListener);
            service.setConnectionListener(mConnectionListener);
            service.setProtocolListener(mProtocolListener);
            service.setLoginListener(mLoginListener);
            service.start();
    
            // Shows the games the service already holds straight away. Later changes arrive
            // through MyGameUpdateListener.
            Game[] games = service.getGames();
            mAdapter.setGames(games);

            // The change log is checked before the notifications prompt. See
            // mAllowEnableNotificationsDialog for how the two are kept apart.
            maybeShowChangeLog();
            maybeShowEnableNotificationsDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWordFeudApplication().onWordFeudActivityPause(this);

        WordFeudService service = getWordFeudService();
        service.stop();
        service.setGameUpdateListener(null);
        service.setGameRequestListener(null);
        service.setInviteListener(null);
        service.setChatListener(null);
        service.setConnectionListener(null);
        service.setProtocolListener(null);
        service.setLoginListener(null);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Ids 1 to 10 are built here. createInvitationReceivedDialog reads mReceivedInvitation, so
        // that field must be set before showDialog(DIALOG_INVITE_RECEIVED). Every other id is
        // delegated to DialogHandler.
        switch (id) {
        case DIALOG_CHANGELOG:
            dialog = createChangeLogDialog();
            break;

        case DIALOG_INVITE_RECEIVED:
            dialog = createInvitationReceivedDialog();
            break;

        case DIALOG_ENABLE_NOTIFICATIONS:
            dialog = createEnableNotificationsDialog();
            break;

        case DIALOG_INVITE_SENT:
            dialog = createInviteSentDialog();
            break;

        case DIALOG_DUPLICATE_INVITE:
            dialog = createErrorDialog(R.string.could_not_send_invitation, R.string.duplicate_invite);
            break;

        case DIALOG_GAME_LIMIT_EXCEEDED:
            dialog = createErrorDialog(R.string.could_not_send_invitation, R.string.too_many_games);
            break;

        case DIALOG_BLACKLISTED:
            dialog = createErrorDialog(R.string.could_not_add_friend, R.string.you_are_blacklisted_by_user);
            break;

        case DIALOG_TOO_MANY_RELATIONSHIPS:
            dialog = createErrorDialog(R.string.could_not_add_friend, R.string.too_many_relationships);
            break;

        case DIALOG_USER_NOT_FOUND:
            dialog = createErrorDialog(R.string.could_not_add_friend, R.string.user_not_found);
            break;

        case DIALOG_FRIEND_ALREADY_EXISTS:
            dialog = createErrorDialog(R.string.could_not_add_friend, R.string.friend_already_exists);
            break;

        default:
            dialog = mDialogHandler.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    private void startWelcome() {
        // Only starts WelcomeActivity. This activity stays underneath, and its next onResume
        // checks the initial login flag again.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    private class MyGameUpdateListener implements WordFeudService.GameUpdateListener {
        @Override
        public void onGamesUpdated(List<Game> updatedGames) {
            // The list of updated games is not used. The whole array is fetched from the service
            // and handed to the adapter on the UI thread, because setGames changes the adapter's
            // lists and notifies the list view.
            final Game[] games = getWordFeudService().getGames();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setGames(games);
                }
            });
        }
    }

    private class LaunchGameRequestListener implements WordFeudService.GameRequestListener {
        @Override
        public void onGameRequestDone(Game game) {
            // Only the id is carried to the UI thread, and launchGame passes it on as
            // EXTRA_GAME_ID.
            final long id = game.getId();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    launchGame(id);
                }
            });
        }
    }

    private class OpenChatGameRequestListener implements WordFeudService.GameRequestListener {
        @Override
        public void onGameRequestDone(Game game) {
            // Same hand-off as LaunchGameRequestListener, but it ends in launchChat. Which of the
            // two runs depends on the listener last set on the service.
            final long id = game.getId();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    launchChat(id);
                }
            });
        }
    }

    private void launchGame(long gameId) {
        // The full flavour's board activity, which shows no ads.
        Intent intent = new Intent(this, WordFeudFullBoardActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        startActivity(intent);
    }
    
    private void launchNewGameActivity() {
        Intent intent = new Intent(this, NewGameActivity.class);
        startActivity(intent);
    }

    private class MyInviteListener implements WordFeudService.InviteListener {
        @Override
        public void onUserNotFound(String usernameOrEmail) {
        }

        @Override
        public void onInviteSent() {
            showDialogOnUiThread(DIALOG_INVITE_SENT);
        }

        @Override
        public void onInviteReceived(final Invitation invite) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The invitation is stored before the dialog is built, because
                    // createInvitationReceivedDialog reads it.
                    mReceivedInvitation = invite;

                    // removeDialog drops the cached managed dialog. A second invitation then gets
                    // a fresh dialog with its own text and id, not the first one's.
                    removeDialog(DIALOG_INVITE_RECEIVED);
                    showDialog(DIALOG_INVITE_RECEIVED);
                }
            });
        }

        @Override
        public void onInviteeAccepted(String invitee) {
        }

        @Override
        public void onInviteeRejected(String invitee) {
        }

        @Override
        public void onGameLimitExceeded() {
            showDialogOnUiThread(DIALOG_GAME_LIMIT_EXCEEDED);
        }

        @Override
        public void onDuplicateInvite(String invitee) {
            showDialogOnUiThread(DIALOG_DUPLICATE_INVITE);
        }

        @Override
        public void onRejectInviteDone() {}

        @Override
        public void onAcceptInviteDone(long gameId) {
        }
    }

    class MyChatListener implements WordFeudService.ChatListener {
        @Override
        public void onChatMessagesReceived(Game game) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A new chat message only changes a row's unread icon, so the rows are redrawn
                    // without rebuilding the sections.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onChatMessageSent(ChatMessage chatMessage) {
            // Ignore
        }

        @Override
        public void onErrorMessageCount() {
            // Ignore
        }

        @Override
        public void onErrorMessageLength() {
            // Ignore
        }
    }

    /**
     * Lays the list out as two parallel lists. mItems holds the Game for game rows and null for
     * header, empty and footer rows. mViewTypes holds each row's VIEW_TYPE_* at the same index.
     * setGames rebuilds both together.
     */
    private class GameAdapter extends BaseAdapter {
        /**
         * The values must stay 0 to 3 to match getViewTypeCount, because the list view uses them
         * to index its recycled views.
         */
        private static final int VIEW_TYPE_EMPTY = 0;
        private static final int VIEW_TYPE_HEADER = 1;
        private static final int VIEW_TYPE_GAME = 2;
        private static final int VIEW_TYPE_FOOTER = 3;

        private Context mContext;
        private DisplayMetrics mMetrics;

        /**
         * Per-section buckets filled by setGames. They are cleared and refilled on every call.
         */
        private ArrayList<Game> mYourTurnGames = new ArrayList<Game>();
        private ArrayList<Game> mTheirTurnGames = new ArrayList<Game>();
        private ArrayList<Game> mGameOverGames = new ArrayList<Game>();

        private ArrayList<Game> mItems = new ArrayList<Game>();
        private ArrayList<Integer> mViewTypes = new ArrayList<Integer>();

        public GameAdapter(Context c) {
            mContext = c;

            mMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

            // Starts in the empty state, an empty row plus a footer, until onResume supplies the
            // games.
            setGames(null);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.isEmpty() ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows without a game report -1, which the click listener treats as a request for a
            // new game.
            long itemId = -1;
            if (!mItems.isEmpty()) {
                Game game = mItems.get(position);
                if (game != null) {
                    itemId = game.getId();
                }
            }
            return itemId;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int viewType = getItemViewType(position);
            // Headers and the footer cannot be tapped. The empty row can, and it leads to a new
            // game because its id is -1.
            return viewType == VIEW_TYPE_EMPTY || viewType == VIEW_TYPE_GAME;
        }

        @Override
        public int getItemViewType(int position) {
            return mViewTypes.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View view = null;
            switch (viewType) {
            case VIEW_TYPE_EMPTY:
                view = getEmptyView(position, convertView, parent);
                break;

            case VIEW_TYPE_HEADER:
                view = getHeaderView(position, convertView, parent);
                break;

            case VIEW_TYPE_GAME:
                view = getGameSummaryView(position, convertView, parent);
                break;

            case VIEW_TYPE_FOOTER:
                view = getFooterView(position, convertView, parent);
                break;
            }

            return view;
        }

        public View getEmptyView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a new view on every call.
            return LayoutInflater.from(mContext).inflate(R.layout.empty, null);
        }

        private int getFooterExtraMargin() {
            // Estimates the list's height in dp from fixed per-row heights, adds the New Game
            // header row and 2 dp per divider, then converts to pixels with the display density.
            // It returns the gap left to the visible window height, or 0 when the list already
            // fills it. Example, one game in the full version: 32 + 66 + 58 + 44 = 200, plus 2
            // dividers × 2 = 204 dp. At density 1.5 that is 306 px, so an 800 px frame gives 494
            // px extra.
            int listHeight = 0;
            int count = getCount();
            for (int i = 0; i < count; i++) {
                int viewType = getItemViewType(i);
                switch (viewType) {
                    case VIEW_TYPE_EMPTY: listHeight += 44; break;
                    case VIEW_TYPE_HEADER: listHeight += 32; break;
                    case VIEW_TYPE_GAME: listHeight += 66; break;
                    // The extra 50 dp outside the full version matches getFooterHeight.
                    case VIEW_TYPE_FOOTER: listHeight += 58; if (!getWordFeudApplication().isFullVersion()) listHeight += 50; break;
                }
            }            
            listHeight += 44; // New game row
            // count - 1 dividers at 2 dp each, for the adapter rows.
            listHeight = (int) ((listHeight + (count - 1) * 2) * mMetrics.density);
            
            Rect rect = new Rect();
            Window win = WordFeudActivity.this.getWindow();
            win.getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = rect.height();            
            int extraMargin = Math.max(0, screenHeight - listHeight);
            return extraMargin;
        }
        
        public int getFooterHeight() {
            // 58 dp, plus 50 dp when not the full version, in pixels. At density 2 that is 116 or
            // 216.
            return (int) ((58 + (getWordFeudApplication().isFullVersion() ? 0 : 50)) * mMetrics.density);
        }
        
        public View getFooterView(int position, View convertView, ViewGroup parent) {
            // Inflated fresh on each call, so the extra margin is added only once to the blog
            // button's layout-defined top margin. Reusing convertView would add it again.
            View footer = LayoutInflater.from(mContext).inflate(R.layout.main_footer_view, null);
            Button facebookButton = (Button) footer.findViewById(R.id.FacebookButton);
            Button twitterButton = (Button) footer.findViewById(R.id.TwitterButton);
            Button blogButton = (Button) footer.findViewById(R.id.BlogButton);
            
            int minHeight = getFooterHeight();
            footer.setMinimumHeight(minHeight);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)blogButton.getLayoutParams();
            int extraMargin = getFooterExtraMargin();
            // Pushes the blog button down by the spare height, so it sits toward the bottom of the
            // screen when the list is short.
            params.topMargin += extraMargin;
            blogButton.setLayoutParams(params);

            setupSocialButtonDialog(facebookButton, "Wordfeud's Facebook page", "http://facebook.example/game-page");
            setupSocialButtonDialog(twitterButton, "Wordfeud's Twitter page", "http://twitter.example/game-page");
            setupSocialButtonDialog(blogButton, "Wordfeud's developer blog", "http://blog.example/");
            
            return footer;
        }
        
        private void setupSocialButtonDialog(Button button, final String title, final String url) {
            // Each social button asks for confirmation first. Only the positive button opens the
            // address, through ACTION_VIEW.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { 
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                WordFeudActivity.this.startActivity(intent);
                            }
                        }
                    };
                    mDialogHandler.show(null, "Open " + title + "?",
                            getString(R.string.ok), getString(R.string.cancel),
                            null, false, listener);                    
                }
            });
        }

        public View getGameSummaryView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when given. The list view passes only views of the same type,
            // so it is a game_summary layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.game_summary, null);
            }

            final Game game = mItems.get(position);

            // Header status
            {
                String message = game.getHeading(WordFeudActivity.this);
                TextView textView = (TextView)convertView.findViewById(R.id.GameSummaryHeaderTextView);
                textView.setText(message);
            }

            // Created/finished
            {
                String message = game.getDateString(WordFeudActivity.this);
                TextView textView = (TextView)convertView.findViewById(R.id.GameSummaryCreatedTextView);
                textView.setText(message);
            }

            // Footer status
            {
                String message = game.getStatusMessage(WordFeudActivity.this);
                TextView textView = (TextView)convertView.findViewById(R.id.GameSummaryStatusTextView);
                textView.setText(message);
            }

            // Since Updated
            {
                TextView tv = (TextView)convertView.findViewById(R.id.GameSummaryUpdated);
                long updated = game.getUpdated().getTime();
                long diff = System.currentTimeMillis() - updated;
                // If the update time is ahead of the local clock the difference would be negative,
                // so it is clamped to 0 and reads as 0 seconds.
                if (diff < 0) diff = 0;
                // Picks the largest unit still under its limit: seconds below 60, minutes below
                // 60, hours below 72, otherwise whole days. Example: 90,000,000 ms is 25 h and
                // shows in hours. 300,000,000 ms is 83 h, over 72, so it shows 3 days.
                long s = diff / 1000;
                if (s < 60) {
                    tv.setText(getString(R.string.seconds_value, s));
                }
                else {
                    long m = diff / (1000 * 60);
                    if (m < 60) {
                        tv.setText(getString(R.string.minutes_value, m));
                    }
                    else {
                        long h = diff / (1000 * 60 * 60);
                        if (h < 72) {
                            tv.setText(getString(R.string.hours_value, h));
                        }
                        else {
                            long d = diff / (1000 * 60 * 60 * 24);
                            tv.setText(getString(R.string.days_value, d));
                        }
                    }
                }
                // The badge background follows the same three cases setGames uses for its
                // sections.
                if (!game.isRunning()) {
                    tv.setBackgroundResource(R.drawable.updated_bg_game_over);
                }
                else if (game.isLocalPlayersTurn()) {
                    tv.setBackgroundResource(R.drawable.updated_bg_players_turn);
                }
                else {
                    tv.setBackgroundResource(R.drawable.updated_bg_opponents_turn);
                }
            }

            // Avatar
            final ImageView avatarImageView = (ImageView)convertView.findViewById(R.id.AvatarImageView);
            {
                Player opponent = game.getRemotePlayer();
                // The tag records which opponent this view currently shows. A late avatar download
                // compares against it to tell whether the view was reused for another row.
                avatarImageView.setTag(Long.valueOf(opponent.getId()));
                // A cached avatar is used at once. Otherwise the blank avatar shows until the
                // download callback delivers the real one.
                Bitmap avatar = getWordFeudService().getAvatarIfCached(opponent.getId());
                if (avatar != null) {
                    avatarImageView.setImageBitmap(avatar);
                }
                else {
                    avatarImageView.setImageResource(R.drawable.blank_avatar);
                    WordFeudService.AvatarDownloadedCallback cb = new WordFeudService.AvatarDownloadedCallback() {
                        @Override
                        public void onDownloaded(final long id, final Bitmap avatar) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Make sure this view has not been recycled for another item
                                    if (avatarImageView.getTag().equals(id)) {
                                        avatarImageView.setImageBitmap(avatar);
                                    }
                                }
                            });
                        }
                    };

                    getWordFeudService().getAvatar(opponent.getId(), cb);
                }
            }

            // Unread chat
            {
                ImageView iv = (ImageView)convertView.findViewById(R.id.ChatImageView);
                int readChatCount = getWordFeudApplication().getSettings().getReadChatCount(game.getId());
                // Any difference from the stored read count shows the chat icon, not only a larger
                // count.
                boolean hasUnreadMessages = readChatCount != game.getChatCount();
                iv.setVisibility(hasUnreadMessages ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_header, null);
            }
            int resId;
            {                
                // A header is always followed directly by the first game of its section, so that
                // game decides the header text.
                Game game = mItems.get(position + 1);
                if (!game.isRunning()) {
                    resId = R.string.finished_games;
                }
                else if (game.isLocalPlayersTurn()) {
                    resId = R.string.your_turn;
                }
                else {
                    resId = R.string.opponents_turn;
                }
            }

            TextView tv = (TextView)convertView;
            tv.setText(resId);
            return convertView;
        }

        private boolean shouldShowGame(Game game) {
            // Decides whether a finished game is shown, and may change settings as a side effect.
            // A hidden game whose chat count differs from its recorded read count is unhidden and
            // shown. A hidden game with no change stays out.
            long gameId = game.getId();
            boolean result = true;
            WordFeudSettings settings = getWordFeudSettings();

            if (settings.isGameHidden(gameId)) {
                if (game.getChatCount() != settings.getReadChatCount(gameId)) {
                    // There is a new chat, reshow the game
                    settings.setGameHidden(gameId, false);
                }
                else {
                    result = false;
                }
            }

            return result;
        }

        public void setGames(Game[] games) {
            // Sorts games into your turn, their turn and finished, keeping array order within
            // each. Only finished games are filtered through shouldShowGame. Each non-empty
            // section adds a header, then its games, and a footer always ends the list. Example:
            // two games on your turn and one finished give header, game, game, header, game,
            // footer.
            mYourTurnGames.clear();
            mTheirTurnGames.clear();
            mGameOverGames.clear();

            mItems.clear();
            mViewTypes.clear();

            // With null or no games the list is one empty row plus the footer. If every game is a
            // hidden finished one, the else branch runs and only the footer remains.
            if (games == null || games.length == 0) {
                mItems.add(null);
                mItems.add(null);
                mViewTypes.add(VIEW_TYPE_EMPTY);
                mViewTypes.add(VIEW_TYPE_FOOTER);
            }
            else {
                for (int i = 0; i < games.length; i++) {
                    Game game = games[i];
                    if (!game.isRunning()) {
                        if (shouldShowGame(game)) {
                            mGameOverGames.add(game);
                        }
                    }
                    else if (game.isLocalPlayersTurn()) {
                        mYourTurnGames.add(game);
                    }
                    else {
                        mTheirTurnGames.add(game);
                    }
                }

                if (!mYourTurnGames.isEmpty()) {
                    mItems.add(null); // Header item
                    mViewTypes.add(VIEW_TYPE_HEADER);

                    mItems.addAll(mYourTurnGames);
                    for (int i = 0; i < mYourTurnGames.size(); i++) {
                        mViewTypes.add(VIEW_TYPE_GAME);
                    }
                }
    
                if (!mTheirTurnGames.isEmpty()) {
                    mItems.add(null);
                    mViewTypes.add(VIEW_TYPE_HEADER);

                    mItems.addAll(mTheirTurnGames);
                    for (int i = 0; i < mTheirTurnGames.size(); i++) {
                        mViewTypes.add(VIEW_TYPE_GAME);
                    }
                }
    
                if (!mGameOverGames.isEmpty()) {
                    mItems.add(null);
                    mViewTypes.add(VIEW_TYPE_HEADER);

                    mItems.addAll(mGameOverGames);
                    for (int i = 0; i < mGameOverGames.size(); i++) {
                        mViewTypes.add(VIEW_TYPE_GAME);
                    }
                }
    
                // Add footer
                mItems.add(null);
                mViewTypes.add(VIEW_TYPE_FOOTER);
            }

            // Called once, after both lists are complete, so the list view never sees them with
            // different lengths.
            notifyDataSetChanged();
        }

        public void notifyGameVisibilityChanged() {
            // Re-runs setGames on the service's current games, so hide and unhide changes stored
            // in settings take effect.
            setGames(getWordFeudService().getGames());
        }
    }

    private void inviteOpponent(long gameId) {
        WordFeudService service = getWordFeudService();
        Game game = service.getGame(gameId);
        if (game != null) {
            String opponent = game.getRemotePlayer().getUsername();
            // Board id 0 maps to board type 0; any other id maps to 1. The rematch
            // keeps the same opponent and ruleset.
            int boardType = (game.getBoardId() == 0) ? 0 : 1;
            int rules = game.getRuleset();
            // The service reports the outcome to MyInviteListener. Sent, duplicate and over the
            // game limit each open a dialog.
            service.newInvitation(opponent, boardType, rules);
        }
    }
    
    private void addFriend(long gameId) {
        WordFeudService service = getWordFeudService();
        Game game = service.getGame(gameId);
        if (game != null) {
            long userId = game.getRemotePlayer().getId();
            // The outcome arrives in mCreateRelationshipCallback.
            service.createRelationship(userId, Relationship.RELATION_FRIEND, mCreateRelationshipCallback);
        }
    }

    private void showToastOnUiThread(final String message) {
        // Can be called from any thread, because the toast is built inside the posted runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WordFeudActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private Dialog createErrorDialog(int title, int message) {
        return new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
            })
            .create();
    }

    private Dialog createInviteSentDialog() {
        return new AlertDialog.Builder(this)
            .setMessage(R.string.invite_sent)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
            })
            .create();
    }

    private Dialog createChangeLogDialog() {
        LayoutInflater inflater = getLayoutInflater();
        String text;
        // If the raw change log cannot be read, the dialog shows an empty page instead of failing.
        try {
            InputStream is = getResources().openRawResource(R.raw.changelog);
            text = StringUtils.fromInputStream(is);
            is.close();

        }
        catch (IOException ex) {
            text = "";
        }

        WebView webView = (WebView)inflater.inflate(R.layout.changelog, null);
        webView.loadData(text, "text/html", "UTF-8");
        // This client keeps links in the change log from navigating inside the dialog's WebView.
        webView.setWebViewClient(new MyWebViewClient());

        return new AlertDialog.Builder(this)
            .setView(webView)
            .setInverseBackgroundForced(true)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
            })
            .create();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the donate link does anything, and it opens the full-version page.
            if (url.equals("http://donate/")) {
                WordFeudApplication.launchFullVersionUrl(WordFeudActivity.this);
            }

            // Return true. Don't do anything here.
            return true;
        }
    }

    private void showDialogOnUiThread(final int id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the activity has stopped. The dialog is shown only while
                // isRunning() is true, and otherwise the request is dropped.
                if (isRunning()) {
                    showDialog(id);
                }
            }
        });
    }

    private boolean maybeShowChangeLog() {
        boolean result;

        // Shows the change log once per VERSION_CODE and marks it seen straight away, so it does
        // not return on the next resume. Returns whether it was shown.
        if (!mSkipChangeLog) {
            WordFeudSettings settings = getWordFeudSettings();
            int versionCode = WordFeudConfig.VERSION_CODE;
            if (!settings.hasSeenChangeLog(versionCode)) {
                showDialog(DIALOG_CHANGELOG);
                settings.setHasSeenChangeLog(versionCode, true);
                result = true;
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }

        return result;
    }

    private boolean maybeShowEnableNotificationsDialog() {
        boolean result = false;

        // The prompt is marked seen even when notifications are already on and no dialog appears,
        // so after one pass it never shows again. Returns true whenever that pass happened.
        if (mAllowEnableNotificationsDialog && WordFeudApplication.supportsC2DM()) {
            WordFeudSettings settings = getWordFeudSettings();
            if (!settings.hasSeenEnableNotificationsDialog()) {
                if (!settings.isBackgroundNotificationsEnabled()) {
                    showDialog(DIALOG_ENABLE_NOTIFICATIONS);
                }
                settings.setHasSeenEnableNotificationsDialog(true);
                result = true;
            }
        }

        return result;
    }

    private Dialog createEnableNotificationsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enable_notifications);
        builder.setMessage(R.string.enable_notifications_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The setting and the registration change together. That lets onLoggedIn's C2DM
                // check, which needs the setting on, refresh the registration later.
                mSettings.setBackgroundNotificationsEnabled(true);
                C2DMessaging.register(getApplicationContext(), C2DMReceiver.SENDER_ID);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    private Dialog createInvitationReceivedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Reads mReceivedInvitation, which must be non-null when this runs. onInviteReceived sets
        // it before showing the dialog.
        String inviter = mReceivedInvitation.getInviter();
        String rulesName = RuleSet.getRuleSetName(this, mReceivedInvitation.getRuleset());
        String boardType = StringUtils.capitalize(mReceivedInvitation.getBoardType());
        String message = getString(R.string.invite_received_message, inviter, rulesName, boardType);
        final long inviteId = mReceivedInvitation.getId();

        builder.setMessage(message);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                getWordFeudService().acceptInvitation(inviteId);
            }
        });
        builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                getWordFeudService().rejectInvitation(inviteId);
            }
        });
        // Not cancelable, so back cannot dismiss it. The user must accept or decline, and each
        // choice sends the captured invitation id to the service.
        builder.setCancelable(false);
        return builder.create();
    }
}
