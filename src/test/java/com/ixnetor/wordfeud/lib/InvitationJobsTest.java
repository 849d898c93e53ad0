/*
 * Tests invitations and the finished-game menu on the game list against the test GameServer.
 * Before each test, alice and bob exist and alice is logged in on this device, while bob, and
 * alice's second phone, act through otherDevice clients. gameListWithInvitationFromBob has bob
 * invite alice, moves the clock past the status poll delay and waits for the invitation dialog,
 * which the tests accept or decline with its buttons. finishedGameWithBob has bob resign a game,
 * so that Rematch and Add friend can be picked from its context menu, both fresh and after alice
 * already did both elsewhere.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.otherDevice;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.launch;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static com.ixnetor.wordfeud.lib.InviteTestSupport.clickButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import gameserver.GameServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The game list: invitations from other players, and Rematch / Add friend on a finished game. */
@RunWith(RobolectricTestRunner.class)
public class InvitationJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();
	private final WordFeudService mService = WordFeudApplication.getInstance().getWordFeudService();
	private long mAlice;
	private long mBob;
	/**
	 * The id of bob's invitation, set by gameListWithInvitationFromBob and matched against the
	 * accept and reject request paths.
	 */
	private long mInvite;

	@Before
	public void logInAlice() {
		mAlice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		mBob = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("b"));
		logInAs(mAlice, "pw");
	}

	private WordFeudActivity gameListWithInvitationFromBob() throws Exception {
		// Ruleset 2 on a random board, which the dialog must show as the ruleset's name and
		// "Random".
		mInvite = otherDevice("bob", "b").newInvitation("alice", "random", 2).getContent().getLong("id");
		// The status poll waits 17 s after the last one (none yet): a phone has been on that long.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(17));
		WordFeudActivity list = launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		String shown = list.getString(R.string.invite_received_message, "bob", RuleSet.getRuleSetName(list, 2), "Random");
		waitFor("invitation", () -> dialogText().contains(shown));
		return list;
	}

	@Test
	public void anAcceptedInvitationStartsTheGame() throws Exception {
		WordFeudActivity list = gameListWithInvitationFromBob();
		clickButton(DialogInterface.BUTTON_POSITIVE);
		// Accepting creates the game on the server, and the next update gives the service exactly
		// one game.
		waitFor("game", () -> mService.getGames().length == 1);
		assertTrue(mServer.getRequestLog().contains("/invite/" + mInvite + "/accept/"));
		Game game = mService.getGames()[0];
		assertEquals("bob", game.getRemotePlayer().getUsername());
		assertEquals(2, game.getRuleset());
		assertTrue(game.getBoardId() != 0);
		ListView games = list.findViewById(R.id.GameListView);
		// the header row, the opponent's turn, bob's game, the footer
		waitFor("listed", () -> games.getAdapter().getCount() == 4);
	}

	@Test
	public void aDeclinedInvitationIsRejected() throws Exception {
		gameListWithInvitationFromBob();
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		waitFor("reject", () -> mServer.getRequestLog().contains("/invite/" + mInvite + "/reject/"));
		JSONObject bobsStatus = otherDevice("bob", "b").getUserStatus().getContent();
		// Bob's own status shows the invitation as rejected, and alice gets no game.
		assertEquals("rejected", bobsStatus.getJSONArray("invites_sent").getJSONObject(0).getString("status"));
		assertEquals(0, mService.getGames().length);
	}

	private ListView finishedGameWithBob() throws Exception {
		// Ruleset 3, which the rematch invitation carries over.
		long game = mServer.createGame(mBob, mAlice, 3, 1);
		otherDevice("bob", "b").resign(game);
		WordFeudActivity list = launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		ListView games = list.findViewById(R.id.GameListView);
		// the header row, finished games, bob's game, the footer
		waitFor("games", () -> games.getAdapter().getCount() == 4);
		return games;
	}

	@Test
	public void rematchAndAddFriendFromAFinishedGame() throws Exception {
		ListView games = finishedGameWithBob();
		InviteTestSupport.pickFromContextMenu(games, 2, R.id.MenuRematch);
		waitFor("invite sent", () -> dialogText().contains(games.getContext().getString(R.string.invite_sent)));
		JSONObject sent = mServer.getLastRequest("/invite/new/");
		assertEquals("bob", sent.getString("invitee"));
		assertEquals(3, sent.getInt("ruleset"));
		assertEquals("random", sent.getString("board_type"));
		// Dismisses the invite-sent dialog before the next context menu pick.
		clickButton(DialogInterface.BUTTON_POSITIVE);

		InviteTestSupport.pickFromContextMenu(games, 2, R.id.MenuAddFriend);
		waitFor("friend", () -> games.getContext().getString(R.string.friend_added).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(mBob, mServer.getLastRequest("/relationship/create/").getLong("id"));
	}

	@Test
	public void rematchAndAddFriendAreRefusedWhenAlreadyDone() throws Exception {
		// Alice's second phone has already invited bob and made him a friend, so the server
		// refuses both repeats and the list shows its duplicate dialogs.
		WebFeudClient otherPhone = otherDevice("alice", "pw");
		otherPhone.newInvitation("bob", "random", 3);
		otherPhone.createRelationship(mBob, Relationship.RELATION_FRIEND);
		ListView games = finishedGameWithBob();
		InviteTestSupport.pickFromContextMenu(games, 2, R.id.MenuRematch);
		waitFor("duplicate", () -> dialogText().contains(games.getContext().getString(R.string.duplicate_invite)));
		// Dismisses the duplicate-invite dialog so the friend dialog can be found after it.
		clickButton(DialogInterface.BUTTON_POSITIVE);

		InviteTestSupport.pickFromContextMenu(games, 2, R.id.MenuAddFriend);
		waitFor("already", () -> dialogText().contains(games.getContext().getString(R.string.friend_already_exists)));
	}
}
