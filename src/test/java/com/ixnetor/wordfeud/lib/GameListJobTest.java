/*
 * Tests the game list screen against the test GameServer. Games appear under the your-turn and
 * their-turn section rows between a header and a footer. Remove on a section row leaves the list
 * as it is, and the list shrinks to an empty row once the server drops the game. Report on a game
 * row files a fraud report against the opponent. Each test creates its users and games, logs alice
 * in and starts WordFeudActivity, then waits for the adapter to reach a row count, because the
 * games arrive asynchronously.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game list shows the user's games from the server in their sections; a game's menu reports its opponent. */
@RunWith(RobolectricTestRunner.class)
public class GameListJobTest {

	@Test
	public void gamesShowInTheirSections() {
		GameServer server = TestWordFeudApplication.server();
		long alice = server.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		long bob = server.createUser("bob", "bob@example.com", Utils.getHashedPassword("x"));
		long carol = server.createUser("carol", "carol@example.com", Utils.getHashedPassword("y"));
		// As the asserts show, alice's game with bob lands under your turn and carol's game with
		// alice under their turn.
		server.createGame(alice, bob, 0, 0);
		server.createGame(carol, alice, 0, 0);
		logInAs(alice, "pw");

		WordFeudActivity activity = AppTestSupport.launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		ListView list = activity.findViewById(R.id.GameListView);
		// the header row, then: your turn, bob's game, their turn, carol's game, the footer
		waitFor("games", () -> list.getAdapter().getCount() == 6);

		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		// Rows 1 to count - 2 skip the header and footer; each row is flattened to one line and
		// joined with a bar, so the split gives the four rows in order.
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			rows.append(screenText(adapter.getView(i, null, list)).replace('\n', ' ').trim()).append('|');
		}
		String[] shown = rows.toString().split("\\|");
		assertEquals(activity.getString(R.string.your_turn), shown[0]);
		assertEquals(true, shown[1].contains("bob"));
		assertEquals(activity.getString(R.string.opponents_turn), shown[2]);
		assertEquals(true, shown[3].contains("carol"));
	}

	@Test
	public void rowsWithoutAGameIgnoreRemoveAndTheListEmptiesWhenTheGamesGo() {
		GameServer server = TestWordFeudApplication.server();
		long alice = server.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		long bob = server.createUser("bob", "bob@example.com", Utils.getHashedPassword("x"));
		long game = server.createGame(alice, bob, 0, 0);
		logInAs(alice, "pw");
		ActivityController<WordFeudActivity> controller = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		ListView list = controller.get().findViewById(R.id.GameListView);
		waitFor("games", () -> list.getAdapter().getCount() == 4);

		// the "your turn" header keeps the full menu
		InviteTestSupport.pickFromContextMenu(list, 1, R.id.MenuRemove);
		assertEquals(4, list.getCount());

		server.deleteGame(game);
		WordFeudService service = WordFeudApplication.getInstance().getWordFeudService();
		// Forces a poll so the service sees the deletion at once, and pause and resume make the
		// screen rebuild its rows from the service.
		service.requestImmediateUpdate();
		waitFor("the game dropped", () -> service.getGames().length == 0);
		controller.pause().resume();
		// the header row, the empty row, the footer
		assertEquals(3, list.getCount());
	}

	@Test
	public void reportFromTheContextMenuReportsTheOpponent() throws Exception {
		GameServer server = TestWordFeudApplication.server();
		long alice = server.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		long bob = server.createUser("bob", "bob@example.com", Utils.getHashedPassword("x"));
		long game = server.createGame(alice, bob, 0, 0);
		logInAs(alice, "pw");
		WordFeudActivity activity = AppTestSupport.launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		ListView list = activity.findViewById(R.id.GameListView);
		waitFor("games", () -> list.getAdapter().getCount() == 4);

		// Row 2 is the game with bob, so the report names bob and this game.
		InviteTestSupport.pickFromContextMenu(list, 2, R.id.MenuReport);
		AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.report_fraud), reasons.getListView().getAdapter().getItem(1));
		// Item 1 of the reasons list is fraud, the tag the server receives.
		shadowOf(reasons).clickOnItem(1);
		waitFor("the confirmation", () -> activity.getString(R.string.report_sent).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject report = server.getReports().get(0);
		assertEquals(alice, report.getLong("reporter"));
		// The report names bob, the fraud tag, an empty comment, no chat log and the game id, in
		// this key order.
		assertEquals("{\"user_id\":" + bob + ",\"tags\":[\"fraud\"],\"comment\":\"\",\"attach_chat_log\":false,\"game_id\":" + game + "}",
				report.getJSONObject("report").toString());
	}
}
