/*
 * Lets the player choose an opponent for a new game from three tabs and sends that opponent an
 * invitation with the board layout and dictionary taken from the starting intent. The tabs are
 * friends from the server, contacts read through the ContentResolver, and remote players of games
 * that are not running. Each tab has its own adapter, which is filled lazily the first time the
 * tab is shown. The selected tab is saved in onPause and restored in onCreate. Results from other
 * threads reach the UI thread through mHandler and are dropped once the activity is no longer
 * running. Inviting installs an InviteHandler as the service's listeners; it tries each alias in
 * turn and reports the outcome as handler messages.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnetor.contacts.Contact;
import com.ixnetor.contacts.ContactList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlayWithFriendActivity extends FullColorActivity implements Handler.Callback {

	/**
	 * Message codes for handleMessage: MSG_CONTACTS carries a Contact[], MSG_NOT_FOUND carries the
	 * last alias tried, and MSG_INVITE_SENT carries nothing.
	 */
	private static final int MSG_CONTACTS = 0;
	private static final int MSG_NOT_FOUND = 1;
	private static final int MSG_INVITE_SENT = 2;

	private Button mFriendsButton;
	private Button mContactsButton;
	private Button mRecentButton;
	private ListView mListView;
	private TextView mHeaderTextView;
	private ContactAdapter mContactAdapter;
	private RelationshipAdapter mRelationshipAdapter;
	private ExecutorService mExecutor;
	/**
	 * Selected tab: 0 is friends, 1 is contacts, 2 is recent.
	 */
	private int mTab;
	/**
	 * Board layout and dictionary from the starting intent; both are passed unchanged into every
	 * invitation.
	 */
	private int mBoardLayout;
	private int mDictionary;

	/**
	 * Listener for the invite in progress; invite() replaces it and registers it with the service,
	 * and onPause detaches it.
	 */
	private InviteHandler mInviteHandler;
	/**
	 * Aliases of the latest invite, reused as the e-mail recipients when none of them is found as
	 * a user.
	 */
	private String[] mCurrentInviteeAliases;
	/**
	 * Created in onCreate with this activity as its callback, so background work hands results to
	 * handleMessage or posts runnables through it.
	 */
	protected Handler mHandler;
	protected DialogHandler mDialogHandler;
	private RecentAdapter mRecentAdapter;

	/**
	 * Fills the friends tab after loadFriends. The success path is posted to the UI thread and
	 * skipped once the activity stops running. The error paths pass straight to mDialogHandler
	 * without posting.
	 */
	private WordFeudService.ListRelationshipsCallback mListRelationshipsCallback = new WordFeudService.ListRelationshipsCallback() {

		@Override
		public void onSuccess(final Relationship[] relationships) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isRunning()) {
						mDialogHandler.dismissProgressDialog();
						// The filtered result is appended in the order given;
						// RelationshipAdapter.insert later relies on this list being sorted.
						insertRelationships(Relationship.filterFriendsSorted(relationships));
					}
				}
			});
		}

		@Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
			mDialogHandler.showConnectionException(e, true);
		}

		@Override
		public void onException(Exception e) {
			mDialogHandler.showException(e, true);
		}

		@Override
		public void onProtocolException(WordFeudService.ProtocolException e) {
			mDialogHandler.showProtocolError(e, true);
		}

	};

	/**
	 * Result of the add-friend menu action. A contact with several e-mails gets one request per
	 * address, so this callback can fire several times, and each call shows its own dialog or
	 * inserts its own row.
	 */
	private WordFeudService.CreateRelationshipCallback mCreateRelationshipCallback = new WordFeudService.CreateRelationshipCallback() {

		@Override
		public void onProtocolException(WordFeudService.ProtocolException e) {
			mDialogHandler.showProtocolError(e, true);
		}

		@Override
		public void onException(Exception e) {
			mDialogHandler.showException(e, true);
		}

		@Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
			mDialogHandler.showConnectionException(e, true);
		}

		@Override
		public void onUserNotFound() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.user_not_found, true);
		}

		@Override
		public void onTooManyRelationships() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.too_many_relationships, true);
		}

		@Override
		public void onCreated(final Relationship relationship) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isRunning()) {
						mDialogHandler.dismissProgressDialog();
						// insert places the new friend at its sorted position rather than
						// appending it.
						mRelationshipAdapter.insert(relationship);
						mRelationshipAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onBlacklisted() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.you_are_blacklisted_by_user, true);
		}

		@Override
		public void onAlreadyExists() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.friend_already_exists, true);
		}

	};

	/**
	 * Result of removing a friend; on success, the row with that user id is removed on the UI
	 * thread.
	 */
	private WordFeudService.DeleteRelationshipCallback mDeleteRelationshipCallback = new WordFeudService.DeleteRelationshipCallback() {

		@Override
		public void onProtocolException(WordFeudService.ProtocolException e) {
			mDialogHandler.showProtocolError(e, true);
		}

		@Override
		public void onException(Exception e) {
			mDialogHandler.showException(e, true);
		}

		@Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
			mDialogHandler.showConnectionException(e, true);
		}

		@Override
		public void onRelationshipNotFound(long relatedUserId) {
			mDialogHandler.showOkOnUiThread(R.string.could_not_add_friend, R.string.user_not_found, true);
		}

		@Override
		public void onDeleted(final long relatedUserId) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isRunning()) {
						mDialogHandler.dismissProgressDialog();
						mRelationshipAdapter.removeById(relatedUserId);
						mRelationshipAdapter.notifyDataSetChanged();
					}
				}
			});
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play_with_friend);

		Intent intent = getIntent();
		// Missing extras default to 0.
		mBoardLayout = intent.getIntExtra(NewGameActivity.PARAM_BOARD, 0);
		mDictionary = intent.getIntExtra(NewGameActivity.PARAM_DICT, 0);

		// The handler, dialog handler, adapters and executor must exist before setTab, because
		// setTab binds an adapter and may start a load at once.
		mHandler = new Handler(this);
		mDialogHandler = new DialogHandler(this, mHandler);
		mContactAdapter = new ContactAdapter();
		mRelationshipAdapter = new RelationshipAdapter();
		mRecentAdapter = new RecentAdapter();
		mExecutor = Executors.newSingleThreadExecutor();

		View header = getLayoutInflater().inflate(R.layout.play_with_friend_header_view, null);

		mListView = (ListView) findViewById(R.id.PlayWithFriendListView);
		// The header holds the tab buttons and is itself a list row, so every list position is one
		// higher than the adapter position. This is why positions are decremented elsewhere.
		mListView.addHeaderView(header);
		registerForContextMenu(mListView);

		mFriendsButton = (Button) header.findViewById(R.id.FriendsButton);
		mFriendsButton.setOnClickListener(new TabButtonListener(0));

		mContactsButton = (Button) header.findViewById(R.id.ContactsButton);
		mContactsButton.setOnClickListener(new TabButtonListener(1));

		mRecentButton = (Button) header.findViewById(R.id.RecentButton);
		mRecentButton.setOnClickListener(new TabButtonListener(2));

		mHeaderTextView = (TextView) header.findViewById(R.id.PlayWithFriendTextView);

		setTab(getWordFeudSettings().getPlayWithFriendTab());

		// setTab only swaps adapters, so the radio button for the restored tab is checked here. A
		// saved value outside 0 to 2 checks nothing.
		RadioGroup group = (RadioGroup) header.findViewById(R.id.TabGroup);
		switch (mTab) {
		case 0:
			group.check(R.id.FriendsButton);
			break;
		case 1:
			group.check(R.id.ContactsButton);
			break;
		case 2:
			group.check(R.id.RecentButton);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// shutdownNow drops queued contact-photo loads and interrupts one that is running.
		mExecutor.shutdownNow();
	}

	@Override
	protected void onPause() {
		super.onPause();

		WordFeudService service = getWordFeudService();
		// Detaches the InviteHandler installed by invite(), so its results no longer reach this
		// activity after it is paused.
		service.setConnectionListener(null);
		service.setProtocolListener(null);
		service.setInviteListener(null);
		getWordFeudSettings().setPlayWithFriendTab(mTab); // save currently selected tab.
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return mDialogHandler.onCreateDialog(id);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu info uses ListView positions, which include the header row. For example, the
		// first contact, at list position 1, becomes adapter position 0.
		info.position--; // adjust for the header view
		boolean consumed = true;

		switch (item.getItemId()) {
		case R.id.MenuAddFriend:
			if (mTab == 1) {
				// Each of the contact's e-mail addresses is sent as a separate friend request.
				Contact contact = mContactAdapter.getItem(info.position);
				String[] inviteeAliases = contact.getEmails();
				if (inviteeAliases != null) {
					mDialogHandler.showProgressDialog(true);
					for (int i = 0; i < inviteeAliases.length; i++) {
						getWordFeudService().createRelationship(inviteeAliases[i], Relationship.RELATION_FRIEND,
								mCreateRelationshipCallback);
					}
				} else {
					mDialogHandler.showOk(R.string.could_not_send_invitation, R.string.no_email_for_contact, false);
				}
			} else {
				// must be recent
				mDialogHandler.showProgressDialog(true);
				Player player = mRecentAdapter.getItem(info.position);
				getWordFeudService().createRelationship(player.getId(), Relationship.RELATION_FRIEND,
						mCreateRelationshipCallback);
			}
			break;
		case R.id.MenuRemoveFriend:
			mDialogHandler.showProgressDialog(true);
			// info.id comes from RelationshipAdapter.getItemId and is the related user id, so it
			// needs no position adjustment.
			getWordFeudService().deleteRelationship(info.id, mDeleteRelationshipCallback);
			break;
		default:
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// In the friends tab, id -1 marks either the header row or the add-friend row (getItemId
		// returns -1 at adapter position 0); neither gets a menu.
		if (mTab == 0 && info.id == -1) {
			// hack: ignore "add friend" menu item in friends-tab
			return;
		}

		getMenuInflater().inflate(R.menu.play_with_friend_context_menu, menu);
		menu.setHeaderTitle(R.string.friend_options);
		MenuItem addFriendItem = menu.findItem(R.id.MenuAddFriend);
		MenuItem removeFriendItem = menu.findItem(R.id.MenuRemoveFriend);
		switch (mTab) {
		case 0:
			// friends
			addFriendItem.setVisible(false);
			removeFriendItem.setVisible(true);
			break;
		case 1:
		case 2:
			// contacts and recent
			addFriendItem.setVisible(true);
			removeFriendItem.setVisible(false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The friend search screen must return all four extras. If any is missing, shown by the -1
		// default or null, the result is ignored. Otherwise the friend is inserted in sorted order
		// and setSelection is given the index that insert returned.
		if (resultCode == RESULT_OK) {
			long id = data.getLongExtra("related_user_id", -1);
			if (id == -1) {
				return;
			}
			String username = data.getStringExtra("related_username");
			if (username == null) {
				return;
			}
			long avatarUpdated = data.getLongExtra("avatar_updated", -1);
			if (avatarUpdated == -1) {
				return;
			}
			int type = data.getIntExtra("type", -1);
			if (type == -1) {
				return;
			}
			Relationship rel = new Relationship(id, username, avatarUpdated, type);
			int pos = mRelationshipAdapter.insert(rel);
			mRelationshipAdapter.notifyDataSetChanged();
			mListView.setSelection(pos);
		}
	}

	/**
	 * Builds the body as "begin link end username": the link text carries a URLSpan and the
	 * player's own username is bold. The recipients are mCurrentInviteeAliases, the aliases that
	 * were not found. The message/rfc822 type targets e-mail apps.
	 */
	private void sendEmailInvite() {
		Intent i = new Intent(Intent.ACTION_SEND);

		SpannableString linkSpannable = new SpannableString(getString(R.string.email_invite_message_link_text));
		linkSpannable.setSpan(new URLSpan(getString(R.string.email_invite_message_url)), 0, linkSpannable.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableString usernameSpannable = new SpannableString(getWordFeudSettings().getUsername());
		usernameSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, usernameSpannable.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		SpannableStringBuilder ssb = new SpannableStringBuilder()
				.append(getString(R.string.email_invite_message_begin)).append(" ").append(linkSpannable).append(" ")
				.append(getString(R.string.email_invite_message_end)).append(" ").append(usernameSpannable);

		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_invite_subject));
		i.putExtra(Intent.EXTRA_EMAIL, mCurrentInviteeAliases);
		i.putExtra(Intent.EXTRA_TEXT, ssb);
		i.setType("message/rfc822");
		startActivity(i);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Once the activity is no longer running, every message is reported as unconsumed and
		// ignored.
		if (!isRunning()) {
			return false;
		}
		boolean consumed = true;
		switch (msg.what) {
		case MSG_CONTACTS:
			insertContacts((Contact[]) msg.obj);
			break;
		case MSG_NOT_FOUND:
			handleInviteeNotFound((String) msg.obj);
			break;
		case MSG_INVITE_SENT:
			handleInviteSent();
			break;
		default:
			consumed = false;
		}
		return consumed;
	}

	private void handleInviteSent() {
		// The result is set before the dialog; the Runnable given to showOk finishes the activity
		// afterwards.
		setResult(RESULT_OK);
		mDialogHandler.showOk(null, getString(R.string.invite_sent), true, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	private void insertContacts(Contact[] contacts) {
		// Turning off notify-on-change stops ArrayAdapter from refreshing after every add. The
		// single notifyDataSetChanged at the end refreshes once and also turns auto-notify back
		// on.
		mContactAdapter.setNotifyOnChange(false);
		for (int i = 0; i < contacts.length; i++) {
			mContactAdapter.add(contacts[i]);
		}
		mContactAdapter.notifyDataSetChanged();
	}

	private void insertRelationships(Relationship[] relationships) {
		// RelationshipAdapter.add does not notify, so one notify follows the loop.
		for (int i = 0; i < relationships.length; i++) {
			mRelationshipAdapter.add(relationships[i]);
		}
		mRelationshipAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs after every alias was rejected as unknown; the positive button opens an e-mail
	 * invitation to those same aliases.
	 */
	private void handleInviteeNotFound(String invitee) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					sendEmailInvite(); // Yes is pressed
				}
			}
		};

		mDialogHandler.show(getString(R.string.could_not_send_invitation), getString(R.string.invitee_not_found),
				getString(R.string.ok), getString(R.string.cancel), null, true, listener);
	}

	private void loadFriends() {
		// Clearing drops getCount back to 1, the value setTab treats as not yet loaded.
		mRelationshipAdapter.clear();
		mDialogHandler.showProgressDialog(true);
		getWordFeudService().listRelationships(mListRelationshipsCallback);
	}

	private void loadContacts() {
		mContactAdapter.clear();

		final ContentResolver resolver = getContentResolver();
		// Contacts are read on a separate thread named "LoadContacts", and the copied array is
		// handed to the UI thread as MSG_CONTACTS.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ContactList contactList = ContactList.getContactList(resolver);
				int count = contactList.getCount();
				Contact[] contacts = new Contact[count];
				for (int i = 0; i < count; i++) {
					contacts[i] = contactList.get(i);
				}
				Message msg = mHandler.obtainMessage(MSG_CONTACTS, contacts);
				mHandler.sendMessage(msg);
			}
		};
		new Thread(runnable, "LoadContacts").start();
	}

	/**
	 * Runs synchronously on the service's current game list. Example: games against A (running), B
	 * (not running), B (not running) and one with no remote player give a single row, B.
	 */
	private void loadRecent() {
		mRecentAdapter.clear();
		HashSet<Long> seenPlayers = new HashSet<Long>();
		Game[] games = getWordFeudService().getGames();
		for (int i = 0; i < games.length; i++) {
			Game game = games[i];
			if (game.isRunning()) {
				continue;
			}
			Player player = game.getRemotePlayer();
			if (player == null || seenPlayers.contains(player.getId())) {
				continue;
			}
			mRecentAdapter.add(player);
			seenPlayers.add(player.getId());
		}
	}

	private void invite(String[] inviteeAliases) {
		// Stores the aliases for a possible e-mail fallback. The service's invite, connection and
		// protocol listeners are set before start(), so the first response already reaches the new
		// handler.
		mCurrentInviteeAliases = inviteeAliases;
		mInviteHandler = new InviteHandler(inviteeAliases, mBoardLayout, mDictionary);
		WordFeudService service = getWordFeudService();
		service.setConnectionListener(mInviteHandler);
		service.setProtocolListener(mInviteHandler);
		service.setInviteListener(mInviteHandler);
		mInviteHandler.start();
	}

	private AdapterView.OnItemClickListener mRelationshipOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// List position 1 is the add-friend row, because 0 is the header. After the decrement,
			// 0 opens the search screen, and any other value goes to getItem, which subtracts one
			// more.
			position--; // adjust because of the header view
			if (position == 0) {
				launchAddFriendActivity();
			} else {
				final Relationship relationship = mRelationshipAdapter.getItem(position);
				final String[] inviteeAliases = new String[] { relationship.getRelatedUsername() };
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							invite(inviteeAliases); // start invite process
						}
					}
				};
				mDialogHandler.show(getString(R.string.confirm_invitation),
						getString(R.string.confirm_invitation_message, relationship.getRelatedUsername()),
						getString(R.string.invite), getString(R.string.cancel), null, true, listener);
			}
		}
	};

	private AdapterView.OnItemClickListener mContactOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Uses id instead of position. Through the ListView's header wrapper, the id is
			// ArrayAdapter's id for the adjusted position, which equals that position.
			final Contact contact = mContactAdapter.getItem((int) id);
			// Every e-mail of the contact becomes an alias to try in order; null means there is no
			// address to invite.
			final String[] inviteeAliases = contact.getEmails();
			if (inviteeAliases != null) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							invite(inviteeAliases); // start invite process
						}
					}
				};
				mDialogHandler.show(getString(R.string.confirm_invitation),
						getString(R.string.confirm_invitation_message, contact.toString()), getString(R.string.invite),
						getString(R.string.cancel), null, true, listener);
			} else {
				mDialogHandler.showOk(R.string.could_not_send_invitation, R.string.no_email_for_contact, false);
			}
		}
	};

	private AdapterView.OnItemClickListener mRecentOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			final Player player = mRecentAdapter.getItem(position - 1); // adjust because of the header view
			// A recent player is invited by username as the only alias.
			final String[] inviteeAliases = new String[] { player.getUsername() };
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						invite(inviteeAliases); // start invite process
					}
				}
			};
			mDialogHandler.show(getString(R.string.confirm_invitation),
					getString(R.string.confirm_invitation_message, player.getUsername()), getString(R.string.invite),
					getString(R.string.cancel), null, true, listener);
		}
	};

	/**
	 * Carries one invite through a list of aliases. mInviteeIndex starts at 0 and advances only on
	 * onUserNotFound. Outcomes go to the activity as handler messages or through the dialog
	 * handler's UI-thread methods, never by touching views directly.
	 */
	private class InviteHandler implements WordFeudService.InviteListener, WordFeudService.ConnectionListener,
			WordFeudService.ProtocolListener {

		private int mInviteeIndex;
		private int mBoardLayout;
		private int mDictionary;
		private String[] mInviteeAliases;

		InviteHandler(String[] inviteeAliases, int boardLayout, int dictionary) {
			mInviteeAliases = inviteeAliases;
			mBoardLayout = boardLayout;
			mDictionary = dictionary;
		}

		public void start() {
			mDialogHandler.showProgressDialog(false);
			doInvite();
		}

		public void doInvite() {
			// The alias array must be non-empty; otherwise index 0 is out of range.
			String usernameOrEmail = mInviteeAliases[mInviteeIndex];
			getWordFeudService().newInvitation(usernameOrEmail, mBoardLayout, mDictionary);
		}

		@Override
		public void onInviteSent() {
			mHandler.sendEmptyMessage(MSG_INVITE_SENT);
		}

		@Override
		public void onUserNotFound(String usernameOrEmail) {
			// Example with aliases [a, b]: a is not found, so the index becomes 1 and b is tried.
			// If b is also not found, the index becomes 2, which equals the length, and
			// MSG_NOT_FOUND carries b.
			mInviteeIndex++;
			if (mInviteeIndex < mInviteeAliases.length) {
				doInvite(); // try next invitee
			} else {
				Message msg = mHandler.obtainMessage(MSG_NOT_FOUND, usernameOrEmail);
				mHandler.sendMessage(msg);
			}
		}

		/**
		 * Only the outcome of this screen's own request is acted on; the events below are ignored.
		 */
		@Override
		public void onInviteReceived(Invitation invitation) {
			// noop
		}

		@Override
		public void onAcceptInviteDone(long gameId) {
			// noop
		}

		@Override
		public void onInviteeAccepted(String username) {
			// noop
		}

		@Override
		public void onRejectInviteDone() {
			// noop
		}

		@Override
		public void onInviteeRejected(String username) {
			// noop
		}

		@Override
		public void onGameLimitExceeded() {
			mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, R.string.too_many_games, true);
		}

		@Override
		public void onDuplicateInvite(String usernameOrEmail) {
			mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, R.string.duplicate_invite, true);
		}

		@Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
			mDialogHandler.showConnectionException(e, true);
		}

		@Override
		public void onProtocolError(String message) {
			mDialogHandler.showProtocolError(message, true);
		}

	}

	/**
	 * Each avatar view gets one AvatarViewTag when it is first inflated. On every rebind, the
	 * earlier photo load is cancelled without interrupting one already running, the blank avatar
	 * is shown, and a load for the new contact is queued on the single-thread executor.
	 */
	private class ContactAdapter extends ArrayAdapter<Contact> {

		public ContactAdapter() {
			super(PlayWithFriendActivity.this, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.friend_entry, null);
				convertView.findViewById(R.id.AvatarImageView).setTag(new AvatarViewTag());
			}

			final Contact contact = getItem(position);
			TextView friendTextView = (TextView) convertView.findViewById(R.id.FriendTextView);
			friendTextView.setText(contact.toString());

			final ImageView avatarView = (ImageView) convertView.findViewById(R.id.AvatarImageView);
			AvatarViewTag tag = (AvatarViewTag) avatarView.getTag();
			if (tag.future != null) {
				tag.future.cancel(false);
			}
			avatarView.setImageResource(R.drawable.blank_avatar);
			tag.contact = contact;
			tag.future = mExecutor.submit(new ContactPhotoLoader(contact, avatarView));

			return convertView;
		}

	}

	/**
	 * Links a recycled avatar view to the contact it currently shows and to the load queued for
	 * it. Loaders compare the contact by reference to tell whether the view has moved on.
	 */
	private static class AvatarViewTag {
		public Contact contact;
		public Future<?> future;
	}

	private class ContactPhotoLoader implements Runnable {

		private Contact mContact;
		private ImageView mAvatarView;

		public ContactPhotoLoader(Contact contact, ImageView avatarView) {
			mContact = contact;
			mAvatarView = avatarView;
		}

		/**
		 * Runs on mExecutor. The contact is checked before the costly scaling and again on the UI
		 * thread, because the view can be rebound while scaling runs or while the post is queued.
		 * A null photo leaves the blank avatar in place.
		 */
		@Override
		public void run() {
			final Bitmap photo = mContact.getPhoto();
			AvatarViewTag tag = (AvatarViewTag) mAvatarView.getTag();
			if (photo != null && tag.contact == mContact) {
				final Bitmap rounded = Utils.getScaledRoundedCornerBitmap(photo, getWordFeudService().getAvatarSize());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isRunning()) {
							AvatarViewTag tag = (AvatarViewTag) mAvatarView.getTag();
							if (tag.contact == mContact) {
								mAvatarView.setImageBitmap(rounded);
							}
						}
					}
				});
			}
		}

	}

	/**
	 * The avatar view's tag holds the player id it now shows, and a late download is applied only
	 * if that id still matches. Example: a view bound to player 5 is rebound to player 9, so the
	 * callback for 5 compares tag 9 with 5 and is dropped.
	 */
	private class RecentAdapter extends ArrayAdapter<Player> {

		public RecentAdapter() {
			super(PlayWithFriendActivity.this, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.friend_entry, null);
			}

			final Player player = getItem(position);
			TextView friendTextView = (TextView) convertView.findViewById(R.id.FriendTextView);
			friendTextView.setText(player.getUsername());

			final ImageView avatarView = (ImageView) convertView.findViewById(R.id.AvatarImageView);
			avatarView.setTag(Long.valueOf(player.getId()));
			Bitmap avatar = getWordFeudService().getAvatarIfCached(player.getId());
			if (avatar != null) {
				avatarView.setImageBitmap(avatar);
			} else {
				avatarView.setImageResource(R.drawable.blank_avatar);
				WordFeudService.AvatarDownloadedCallback cb = new WordFeudService.AvatarDownloadedCallback() {
					@Override
					public void onDownloaded(final long id, final Bitmap avatar) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isRunning() && avatarView.getTag().equals(id)) {
									avatarView.setImageBitmap(avatar);
								}
							}
						});
					}
				};
				getWordFeudService().getAvatar(player.getId(), cb);
			}

			return convertView;
		}

	}

	/**
	 * Position 0 is a fixed add-friend row, and positions 1 to n map to mRelationships indices 0
	 * to n-1. Two view types keep the ListView from recycling an add-friend view into a friend
	 * row, or the reverse. Avatars use the same id-tag check as RecentAdapter.
	 */
	private class RelationshipAdapter extends BaseAdapter {
		private static final int VIEW_TYPE_ADD_FRIEND = 0;
		private static final int VIEW_TYPE_FRIEND_ENTRY = 1;

		private ArrayList<Relationship> mRelationships = new ArrayList<Relationship>();

		public RelationshipAdapter() {
		}

		@Override
		public int getCount() {
			// include "Add Friend" item
			return mRelationships.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? VIEW_TYPE_ADD_FRIEND : VIEW_TYPE_FRIEND_ENTRY;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView always matches the type from getItemViewType, so the
				// layout is chosen only when inflating.
				if (position == 0) {
					convertView = getLayoutInflater().inflate(R.layout.add_friend, null);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.friend_entry, null);
				}
			}

			if (position != 0) {
				final Relationship relationship = getItem(position);
				TextView friendTextView = (TextView) convertView.findViewById(R.id.FriendTextView);
				friendTextView.setText(relationship.getRelatedUsername());

				final ImageView avatarView = (ImageView) convertView.findViewById(R.id.AvatarImageView);
				avatarView.setTag(Long.valueOf(relationship.getRelatedUserId()));
				Bitmap avatar = getWordFeudService().getAvatarIfCached(relationship.getRelatedUserId());
				if (avatar != null) {
					avatarView.setImageBitmap(avatar);
				} else {
					avatarView.setImageResource(R.drawable.blank_avatar);
					WordFeudService.AvatarDownloadedCallback cb = new WordFeudService.AvatarDownloadedCallback() {
						@Override
						public void onDownloaded(final long id, final Bitmap avatar) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (isRunning() && avatarView.getTag().equals(id)) {
										avatarView.setImageBitmap(avatar);
									}
								}
							});
						}
					};
					getWordFeudService().getAvatar(relationship.getRelatedUserId(), cb);
				}
			}

			return convertView;
		}

		@Override
		public Relationship getItem(int position) {
			// Callers must pass a position of at least 1; position 0 would index -1.
			return mRelationships.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			// -1 marks the add-friend row, and onCreateContextMenu relies on that value.
			return position == 0 ? -1 : getItem(position).getRelatedUserId();
		}

		public void clear() {
			mRelationships.clear();
			// Unlike add, this notifies immediately.
			notifyDataSetChanged();
		}

		public void add(Relationship relationship) {
			mRelationships.add(relationship);
		}

		public int insert(Relationship relationship) {
			// binarySearch returns -(insertion point) - 1 for an element it does not find, and
			// negating then subtracting one recovers the point: -3 becomes 3 - 1 = 2. The list
			// must be sorted by Relationship's natural order and must not hold an equal element.
			// Callers notify afterwards.
			int insertionPoint = Collections.binarySearch(mRelationships, relationship) * -1 - 1;
			mRelationships.add(insertionPoint, relationship);
			return insertionPoint;
		}

		public void removeById(long relatedUserId) {
			// size is read only once, so the loop stops right after a removal; only the first
			// match is removed.
			for (int i = 0, size = mRelationships.size(); i < size; i++) {
				if (mRelationships.get(i).getRelatedUserId() == relatedUserId) {
					mRelationships.remove(i);
					break;
				}
			}
		}

	}

	private class TabButtonListener implements View.OnClickListener {

		/**
		 * Shadows the activity's mTab; it holds the tab this button selects.
		 */
		private int mTab;

		public TabButtonListener(int tab) {
			mTab = tab;
		}

		@Override
		public void onClick(View v) {
			setTab(mTab);
		}

	}

	/**
	 * Binds the tab's adapter and click listener and loads data only when the tab is empty, so
	 * switching back keeps what was already loaded. The friends tab counts as empty at a count of
	 * 1 because of its add-friend row. Values outside 0 to 2 bind nothing but are still stored.
	 */
	private void setTab(int tab) {
		switch (tab) {
		case 0:
			mHeaderTextView.setText(R.string.friends_header);
			mListView.setAdapter(mRelationshipAdapter);
			mListView.setOnItemClickListener(mRelationshipOnItemClickListener);
			if (mRelationshipAdapter.getCount() == 1) {
				loadFriends();
			}
			break;
		case 1:
			mHeaderTextView.setText(R.string.contacts_header);
			mListView.setAdapter(mContactAdapter);
			mListView.setOnItemClickListener(mContactOnItemClickListener);
			if (mContactAdapter.isEmpty()) {
				loadContacts();
			}
			break;
		case 2:
			mHeaderTextView.setText(R.string.recent_header);
			mListView.setAdapter(mRecentAdapter);
			mListView.setOnItemClickListener(mRecentOnItemClickListener);
			if (mRecentAdapter.isEmpty()) {
				loadRecent();
			}
			break;
		}
		// Set last; the context-menu handlers and onPause read it.
		mTab = tab;
	}

	private void launchAddFriendActivity() {
		Intent intent = new Intent(this, AddFriendPlayerSearchActivity.class);
		// onActivityResult ignores request code 0 and checks only the result code and extras.
		startActivityForResult(intent, 0);
	}

}
