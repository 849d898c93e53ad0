/*
 * Drives the new-game screen and the invite player search screen against the test game server,
 * with alice created and logged in before each test. Each test stores remembered defaults in the
 * settings, launches a screen, clicks through the shared helpers, waits for a dialog's text, and
 * then reads the JSON body the server last received on an endpoint. Dialog buttons are always
 * pressed on the dialog shown last, so each dialog must be answered before the next one appears. A
 * child screen's result reaches the new-game screen by hand: the started intent is peeked before
 * the child is launched, and the child's result code is then fed back with receiveResult.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.otherDevice;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.launch;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.clickButton;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.search;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-game screen: dictionary and board choices, a random opponent, and inviting a player found
 * by search.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameJobsTest {
	/**
	 * The server the app talks to in tests; getLastRequest and getRequestLog on it let a test
	 * check what the app actually sent.
	 */
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();

	@Before
	public void logInAlice() {
		// createUser returns the new account's id, which logInAs takes together with the clear
		// password whose hash the server stores.
		long alice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		logInAs(alice, "pw");
	}



	@Test
	public void randomOpponentIsRequestedWithTheRememberedChoices() throws Exception {
		// Defaults are stored before launch, so the spinners are expected to come up on dictionary
		// 3 and board position 1.
		mSettings.setDefaultDictionary(3);
		mSettings.setDefaultBoardLayout(1);
		NewGameActivity screen = launch(NewGameActivity.class, new Intent());
		Spinner dictionary = screen.findViewById(R.id.DictionarySpinner);
		Spinner board = screen.findViewById(R.id.BoardLayoutSpinner);
		// The dictionary spinner holds rule-set names, so it is compared with the name for id 3,
		// while the board spinner is checked by position.
		assertEquals(RuleSet.getRuleSetName(screen, 3), dictionary.getSelectedItem());
		assertEquals(1, board.getSelectedItemPosition());

		// Board position 0 is chosen on screen; the request must then carry ruleset 3 and
		// board_type "normal", and after closing the settings must remember 3 and 0.
		board.setSelection(0);
		screen.findViewById(R.id.PlayWithRandomOpponentButton).performClick();
		waitFor("request", () -> dialogText().contains(screen.getString(R.string.random_request_created_message)));
		JSONObject sent = mServer.getLastRequest("/random_request/create/");
		assertEquals(3, sent.getInt("ruleset"));
		assertEquals("normal", sent.getString("board_type"));

		// Confirming the "request created" dialog finishes the screen with RESULT_OK.
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("close", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(3, mSettings.getDefaultDictionary());
		assertEquals(0, mSettings.getDefaultBoardLayout());
	}

	@Test
	public void aWaitingMatchMakesTheGameAndTooManyRequestsAreRefused() throws Exception {
		mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		// Bob's waiting request is expected to match alice's, so the screen closes with a game at
		// once instead of showing the created-request dialog.
		otherDevice("bob", "b").createRandomRequest("normal", 0);
		NewGameActivity screen = launch(NewGameActivity.class, new Intent());
		screen.findViewById(R.id.PlayWithRandomOpponentButton).performClick();
		waitFor("game", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Game[] games = WordFeudApplication.getInstance().getWordFeudService().getGames();
		assertEquals("bob", games[0].getRemotePlayer().getUsername());

		// A second client logged in as alice files five random requests outside the app; the app's
		// next request is then refused and the screen stays open.
		WebFeudClient otherPhone = otherDevice("alice", "pw");
		for (int i = 0; i < 5; i++) {
			otherPhone.createRandomRequest("random", 1);
		}
		NewGameActivity again = launch(NewGameActivity.class, new Intent());
		again.findViewById(R.id.PlayWithRandomOpponentButton).performClick();
		waitFor("refusal", () -> dialogText().contains(again.getString(R.string.too_many_random_requests)));
		assertTrue(!again.isFinishing());
	}



	@Test
	public void invitingAPlayerFoundBySearch() throws Exception {
		mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		mSettings.setDefaultDictionary(2);
		mSettings.setDefaultBoardLayout(1);
		NewGameActivity newGame = launch(NewGameActivity.class, new Intent());
		newGame.findViewById(R.id.InviteByEmailButton).performClick();
		// Peeked rather than taken, so the same intent can later carry the search screen's result
		// back to the new-game screen.
		Intent started = shadowOf(newGame).peekNextStartedActivity();
		InvitePlayerSearchActivity search = AppTestSupport.launchNext(newGame, InvitePlayerSearchActivity.class);

		ListView results = search(search, "bo");
		// The results list keeps one row ahead of the matches, so one hit gives a count of 2 and
		// no hit a count of 1, and bob sits at position 1.
		waitFor("results", () -> results.getAdapter().getCount() == 2);
		tapRow(results, 1);
		assertTrue(dialogText().contains("Invite bob?"));
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("sent", () -> dialogText().contains(search.getString(R.string.invite_sent)));
		JSONObject sent = mServer.getLastRequest("/invite/new/");
		assertEquals("bob", sent.getString("invitee"));
		assertEquals(2, sent.getInt("ruleset"));
		// Board layout 1 from the defaults is sent as "random", next to dictionary 2 as the
		// ruleset.
		assertEquals("random", sent.getString("board_type"));

		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("close", search::isFinishing);
		// Feeding back the search screen's result code is what makes the new-game screen finish
		// too.
		shadowOf(newGame).receiveResult(started, shadowOf(search).getResultCode(), null);
		assertTrue(newGame.isFinishing());
	}

	@Test
	public void anEmptySearchSendsNothingAndNoMatchEmptiesTheList() {
		mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		InvitePlayerSearchActivity screen = launch(InvitePlayerSearchActivity.class, new Intent());
		ListView results = search(screen, "");
		// No request is awaited, so idling the main looper lets any queued work run before
		// checking that no /user/search/ call was logged and no dialog was shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mServer.getRequestLog().contains("/user/search/"));
		assertEquals("", dialogText());

		search(screen, "bob@example.com");
		waitFor("results", () -> results.getAdapter().getCount() == 2);
		search(screen, "nobody@example.com");
		// A search with no match leaves only the leading row, without an error dialog.
		waitFor("no match", () -> results.getAdapter().getCount() == 1);
		assertEquals("", dialogText());
	}

	@Test
	public void anInvitationIsRefusedWhenAlreadySentOrWithTooManyGames() throws Exception {
		long bob = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		// Alice's earlier invitation to bob, sent from another client, makes the app's invitation
		// to bob a duplicate.
		otherDevice("alice", "pw").newInvitation("bob", "normal", 0);
		for (int i = 0; i < 30; i++) {
			// Thirty games between alice and bob make any new invitation, even to carol, hit the
			// game limit; getUserId is alice's id after logInAs.
			mServer.createGame(mSettings.getUserId(), bob, 0, 0);
		}
		mServer.createUser("carol", "carol@example.com", Utils.getHashedPassword("c"));
		InvitePlayerSearchActivity screen = launch(InvitePlayerSearchActivity.class, new Intent());
		ListView results = search(screen, "bob");
		waitFor("bob", () -> results.getAdapter().getCount() == 2);
		tapRow(results, 1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("duplicate", () -> dialogText().contains(screen.getString(R.string.duplicate_invite)));

		clickButton(DialogInterface.BUTTON_POSITIVE);
		search(screen, "carol");
		// The count alone can't tell the new results from bob's, which were also 2 rows, so the
		// wait also checks that carol is at position 1.
		waitFor("carol", () -> results.getCount() == 2 && ((User) results.getItemAtPosition(1)).getUsername().equals("carol"));
		tapRow(results, 1);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("game limit", () -> dialogText().contains(screen.getString(R.string.too_many_games)));
		assertFalse(screen.isFinishing());
	}
}
