/*
 * Tests the play-with-friend screen's tabs, friends at 0, contacts at 1 and recent opponents at 2,
 * each chosen by storing the tab in the settings before launch. It covers inviting from each tab
 * and adding or removing friends through the search screen and a row's context menu. Server state
 * such as friendships, blocks and finished games is set up through separate WebFeudClient sessions
 * logged in as the players, and the app's requests are checked in the server's log and last
 * request bodies. On every tab, row 0 is a header that rows skips, and on the friends tab row 1
 * opens the add-friend search.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.otherDevice;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.launch;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.clickButton;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.search;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

/** Play with a friend: the Friends, Contacts and Recent tabs, inviting, and adding friends. */
@RunWith(RobolectricTestRunner.class)
public class PlayWithFriendJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();
	private long mAlice;

	/** The phone's address book as the contacts provider serves it: names, and e-mail rows. */
	public static class AddressBook extends ContentProvider {
		private final List<Object[]> mNames = new ArrayList<>();
		private final List<Object[]> mEmails = new ArrayList<>();

		void add(String name, String... emails) {
			// The first contact gets id 1; a contact added without addresses has only a name row.
			long id = mNames.size() + 1;
			mNames.add(new Object[] { id, name });
			for (String email : emails) {
				mEmails.add(new Object[] { id, email });
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the contacts and e-mail URIs are answered; selection, arguments and order are
			// ignored, so every query gets all rows in the order they were added.
			List<Object[]> rows = uri.equals(ContactsContract.Contacts.CONTENT_URI) ? mNames
					: uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? mEmails : null;
			if (rows == null) {
				return null;
			}
			// addRow needs exactly as many values as the projection has columns, so the app's
			// queries must ask for two columns, id first, then name or address.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void logInAlice() {
		mAlice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		logInAs(mAlice, "pw");
	}

	/** The rows below the tab header, one text each. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Starts at 1 to skip the tab header; each row's trimmed text ends in '|', so friends give
		// for example "bob|erin|zoe|".
		for (int i = 1; i < list.getCount(); i++) {
			out.append(screenText(list.getAdapter().getView(i, null, list)).trim()).append('|');
		}
		return out.toString();
	}

	private PlayWithFriendActivity openTab(int tab) {
		// The tab is stored before launch because the screen opens on the remembered tab.
		mSettings.setPlayWithFriendTab(tab);
		return launch(PlayWithFriendActivity.class, new Intent());
	}

	@Test
	public void invitingAFriendFromTheNewGameScreen() throws Exception {
		mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		// Made from another client as alice, so the friend exists on the server before the screen
		// loads its list.
		otherDevice("alice", "pw").createRelationship("bob", Relationship.RELATION_FRIEND);
		mSettings.setDefaultDictionary(1);
		mSettings.setDefaultBoardLayout(1);
		mSettings.setPlayWithFriendTab(0);
		NewGameActivity newGame = launch(NewGameActivity.class, new Intent());
		newGame.findViewById(R.id.InviteAFriendButton).performClick();
		Intent started = shadowOf(newGame).peekNextStartedActivity();
		PlayWithFriendActivity screen = AppTestSupport.launchNext(newGame, PlayWithFriendActivity.class);

		ListView list = screen.findViewById(R.id.PlayWithFriendListView);
		// Three rows are the header, the add-friend row and bob, so bob is tapped at position 2.
		waitFor("friends", () -> list.getCount() == 3);
		assertTrue(rows(list).endsWith("|bob|"));
		tapRow(list, 2);
		assertTrue(dialogText().contains(screen.getString(R.string.confirm_invitation_message, "bob")));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("sent", () -> dialogText().contains(screen.getString(R.string.invite_sent)));
		JSONObject sent = mServer.getLastRequest("/invite/new/");
		assertEquals("bob", sent.getString("invitee"));
		assertEquals(1, sent.getInt("ruleset"));
		// Dictionary 1 and board layout 1 from the defaults become ruleset 1 and "random".
		assertEquals("random", sent.getString("board_type"));

		clickButton(DialogInterface.BUTTON_POSITIVE);
		// This screen finishes right after the sent dialog is confirmed, with no wait.
		assertTrue(screen.isFinishing());
		shadowOf(newGame).receiveResult(started, shadowOf(screen).getResultCode(), null);
		assertTrue(newGame.isFinishing());
	}

	@Test
	public void contactsAreInvitedByEachAddressInTurnOrByEmail() throws Exception {
		long carol = mServer.createUser("carol", "carol@example.com", Utils.getHashedPassword("c"));
		AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// Carol's first address has no account, Dan's one address has none either, and Eve has no
		// address; with the header they make four rows, Carol at 1, Dan at 2, Eve at 3.
		book.add("Carol Smith", "carol.old@example.com", "carol@example.com");
		book.add("Dan", "dan@nowhere.example");
		book.add("Eve");
		PlayWithFriendActivity screen = openTab(1);
		ListView list = screen.findViewById(R.id.PlayWithFriendListView);
		waitFor("contacts", () -> list.getCount() == 4);

		tapRow(list, 3);
		assertTrue(dialogText().contains(screen.getString(R.string.no_email_for_contact)));
		clickButton(DialogInterface.BUTTON_POSITIVE);

		tapRow(list, 2);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		// Dan's invitation is refused as not found, and confirming that dialog starts an e-mail to
		// his address whose text ends with alice's name.
		waitFor("not found", () -> dialogText().contains(screen.getString(R.string.invitee_not_found)));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "dan@nowhere.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("alice"));

		// Add friend asks for every address at once: one is unknown, the other is carol's.
		InviteTestSupport.pickFromContextMenu(list, 1, R.id.MenuAddFriend);
		waitFor("one address unknown", () -> dialogText().contains(screen.getString(R.string.user_not_found)));
		// Both addresses are tried, so two create calls are counted, and only carol's account ends
		// up as alice's friend.
		waitFor("friend", () -> mServer.getRequestLog().stream().filter("/relationship/create/"::equals).count() == 2);
		JSONObject friends = otherDevice("alice", "pw").listRelationships().getContent();
		assertEquals(carol, friends.getJSONArray("relationships").getJSONObject(0).getLong("user_id"));
		clickButton(DialogInterface.BUTTON_POSITIVE);

		tapRow(list, 1);
		// The confirm dialog names the contact by its address-book name, not by a username.
		assertTrue(dialogText().contains(screen.getString(R.string.confirm_invitation_message, "Carol Smith")));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("sent", () -> dialogText().contains(screen.getString(R.string.invite_sent)));
		// the first address has no account, so the second one was tried after it
		assertEquals("carol@example.com", mServer.getLastRequest("/invite/new/").getString("invitee"));
	}

	@Test
	public void aRecentOpponentIsInvitedAddedAndRemovedAsFriend() throws Exception {
		long dave = mServer.createUser("dave", "dave@example.com", Utils.getHashedPassword("d"));
		long game = mServer.createGame(dave, mAlice, 0, 0);
		// Dave resigns, so alice has one finished game with him.
		otherDevice("dave", "d").resign(game);
		ActivityController<WordFeudActivity> games = Robolectric.buildActivity(WordFeudActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		WordFeudService service = WordFeudApplication.getInstance().getWordFeudService();
		// The game list is loaded once so the service holds the finished game; the Recent tab is
		// read right after launch with no wait, from these loaded games.
		waitFor("games", () -> service.getGames().length == 1 && !service.getGames()[0].isRunning());
		games.pause().stop();

		PlayWithFriendActivity screen = openTab(2);
		ListView list = screen.findViewById(R.id.PlayWithFriendListView);
		assertEquals("dave|", rows(list));
		tapRow(list, 1);
		assertTrue(dialogText().contains(screen.getString(R.string.confirm_invitation_message, "dave")));
		// Answering no sends nothing.
		clickButton(DialogInterface.BUTTON_NEGATIVE);

		InviteTestSupport.pickFromContextMenu(list, 1, R.id.MenuAddFriend);
		// the reply dismisses the progress dialog; until then the user can't change tabs
		waitFor("friend", () -> !ShadowDialog.getLatestDialog().isShowing());
		// The create request carries dave's user id as "id".
		assertEquals(dave, mServer.getLastRequest("/relationship/create/").getLong("id"));
		screen.findViewById(R.id.FriendsButton).performClick();
		waitFor("friends", () -> rows(list).endsWith("dave|"));

		// On the friends tab dave is at position 2, after the add-friend row; removing him calls
		// /relationship/<id>/delete/ and the list falls back to two rows.
		InviteTestSupport.pickFromContextMenu(list, 2, R.id.MenuRemoveFriend);
		waitFor("removed", () -> list.getCount() == 2);
		assertTrue(mServer.getRequestLog().contains("/relationship/" + dave + "/delete/"));
	}

	@Test
	public void addingAFriendFoundBySearch() throws Exception {
		mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		long erin = mServer.createUser("erin", "erin@example.com", Utils.getHashedPassword("e"));
		mServer.createUser("zoe", "zoe@example.com", Utils.getHashedPassword("z"));
		WebFeudClient otherPhone = otherDevice("alice", "pw");
		otherPhone.createRelationship("bob", Relationship.RELATION_FRIEND);
		otherPhone.createRelationship("zoe", Relationship.RELATION_FRIEND);
		PlayWithFriendActivity screen = openTab(0);
		ListView list = screen.findViewById(R.id.PlayWithFriendListView);
		// Four rows: the header, the add-friend row, bob and zoe.
		waitFor("friends", () -> list.getCount() == 4);

		tapRow(list, 1);
		Intent started = shadowOf(screen).peekNextStartedActivity();
		AddFriendPlayerSearchActivity search = AppTestSupport.launchNext(screen, AddFriendPlayerSearchActivity.class);
		ListView results = search(search, "erin");
		waitFor("results", () -> results.getCount() == 2);
		tapRow(results, 1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("added", search::isFinishing);
		assertEquals(erin, mServer.getLastRequest("/relationship/create/").getLong("id"));

		shadowOf(screen).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The search screen's result intent is fed back, and erin then shows between bob and zoe.
		assertTrue(rows(list).endsWith("bob|erin|zoe|"));
	}

	@Test
	public void addingAFriendIsRefusedForAFriendOrWhenBlocked() throws Exception {
		long bob = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		mServer.createUser("frank", "frank@example.com", Utils.getHashedPassword("f"));
		otherDevice("alice", "pw").createRelationship(bob, Relationship.RELATION_FRIEND);
		// Frank's relation to alice, of type 1, leads to the blacklisted refusal below.
		otherDevice("frank", "f").createRelationship(mAlice, 1);
		AddFriendPlayerSearchActivity search = launch(AddFriendPlayerSearchActivity.class, new Intent());

		ListView results = search(search, "bob");
		waitFor("bob", () -> results.getCount() == 2);
		tapRow(results, 1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("already", () -> dialogText().contains(search.getString(R.string.friend_already_exists)));
		clickButton(DialogInterface.BUTTON_POSITIVE);

		search(search, "frank");
		// The result count is 2 for bob too, so the wait checks that frank is at position 1.
		waitFor("frank", () -> ((User) results.getItemAtPosition(1)).getUsername().equals("frank"));
		tapRow(results, 1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("blocked", () -> dialogText().contains(search.getString(R.string.you_are_blacklisted_by_user)));
		// Neither refusal sets a result, so the search screen still reports RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

}
