/*
 * Tests a game's chat screen against the in-process GameServer. setUp creates alice and bob and
 * one game between them, logs alice in on this device and gives bob a client of his own. Each test
 * first calls openChatFromGameList, which opens the game list, checks that bob's unread marker
 * shows, picks Chat from the game row's context menu and starts ChatActivity with the intent the
 * list sent. The tests then type into the text field and press Send, and check the server's
 * request log, the message list and the stored read count.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.otherDevice;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import gameserver.GameServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** A game's chat, opened from the game list's context menu, against bob on his own device. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();
	private long mGameId;
	private WebFeudClient mBob;
	private long mBobId;
	/**
	 * Both controllers are kept so the tests can step the list and chat screens through pause,
	 * stop and restart.
	 */
	private ActivityController<WordFeudActivity> mList;
	private ActivityController<ChatActivity> mChat;

	@Before
	public void setUp() throws Exception {
		long alice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		mBobId = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("bobpw"));
		mGameId = mServer.createGame(alice, mBobId, 0, 0);
		mBob = otherDevice("bob", "bobpw");
		logInAs(alice, "pw");
	}

	private ChatActivity openChatFromGameList() {
		mList = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		ListView games = mList.get().findViewById(R.id.GameListView);
		// the header row, "your turn", the game with bob, the footer
		waitFor("games", () -> games.getAdapter().getCount() == 4);
		// bob's messages are unread
		assertEquals(View.VISIBLE, unreadIcon().getVisibility());
		// The menu item has no real long press behind it, so getMenuInfo is overridden to give row
		// 2 and the game id, as a long press on bob's game would.
		RoboMenuItem chat = new RoboMenuItem(R.id.MenuChat) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 2, mGameId);
			}
		};
		mList.get().onContextItemSelected(chat);
		// The list must have started an activity before it is paused and stopped like a screen
		// being left; only then is the intent taken and checked for the game id.
		waitFor("chat screen", () -> shadowOf(mList.get()).peekNextStartedActivity() != null);
		mList.pause().stop();
		Intent next = shadowOf(mList.get()).getNextStartedActivity();
		assertEquals(mGameId, next.getLongExtra("com.ixnetor.wordfeud.GAME_ID", -1));
		mChat = Robolectric.buildActivity(ChatActivity.class, next).setup();
		return mChat.get();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.ChatEditText)).setText(text);
		chat.findViewById(R.id.SendButton).performClick();
	}

	private View unreadIcon() {
		ListView games = mList.get().findViewById(R.id.GameListView);
		// Row 2 is the game with bob, and its ChatImageView is the unread marker.
		return games.getAdapter().getView(2, null, games).findViewById(R.id.ChatImageView);
	}

	@Test
	public void chatShowsSendsAndClearsTheUnreadIcon() throws Exception {
		// The angle brackets must appear as literal text in the row.
		assertTrue(mBob.sendChatMessage(mGameId, "hello <alice>").isSuccess());

		ChatActivity chat = openChatFromGameList();
		ListView messages = chat.findViewById(R.id.ChatListView);
		waitFor("messages", () -> messages.getAdapter().getCount() == 1);
		View row = messages.getAdapter().getView(0, null, messages);
		String shown = screenText(row);
		assertTrue(shown, shown.startsWith("bob: hello <alice>\n"));
		// Matches a clock time such as 9:05 anywhere in the row; (?s) lets the dots cross the
		// newline after the message.
		assertTrue(shown, shown.matches("(?s).*\\d:\\d\\d.*"));
		ImageView avatar = row.findViewById(R.id.AvatarImageView);
		// bob uploaded none: the server's default avatar shows in place of the spinner
		waitFor("bob's avatar", () -> avatar.getVisibility() == View.VISIBLE);
		// The avatar is fetched by the service's avatar size and bob's id.
		assertTrue(mServer.getRequestLog().contains("/avatar/" + chat.getWordFeudService().getAvatarSize() + "/" + mBobId));

		// A message of only spaces: the server logs just two sends afterwards, bob's and "hi bob",
		// so this one is never sent.
		send(chat, "   ");
		send(chat, "hi bob");
		waitFor("sent", () -> messages.getAdapter().getCount() == 2);
		// bob's message and alice's one
		assertEquals(2, mServer.getRequestLog().stream().filter(p -> p.endsWith("/chat/send/")).count());
		assertEquals("hi bob", mServer.getLastRequest("/game/" + mGameId + "/chat/send/").getString("message"));
		assertEquals("", ((EditText) chat.findViewById(R.id.ChatEditText)).getText().toString());
		// Both messages shown count as read, which is why the marker turns invisible back on the
		// list.
		assertEquals(2, mSettings.getReadChatCount(mGameId));

		mChat.pause().stop();
		// Restarting the list rebuilds the game row, so the marker reflects the new read count.
		mList.restart().start().resume();
		assertEquals(View.INVISIBLE, unreadIcon().getVisibility());
	}

	@Test
	public void tooLongAndTooManyMessagesShowTheirDialogs() throws Exception {
		// One hundred messages from bob fill the chat, so alice cannot send another.
		for (int i = 0; i < 100; i++) {
			assertTrue(mBob.sendChatMessage(mGameId, "m" + i).isSuccess());
		}
		ChatActivity chat = openChatFromGameList();
		ListView messages = chat.findViewById(R.id.ChatListView);
		waitFor("messages", () -> messages.getAdapter().getCount() == 100);

		// The 100 messages trigger the too-many dialog; 201 characters then trigger the too-long
		// dialog, and neither message is added to the list.
		send(chat, "one more");
		waitFor("too many", () -> dialogText().contains(chat.getString(R.string.too_many_messages)));
		send(chat, "x".repeat(201));
		waitFor("too long", () -> dialogText().contains(chat.getString(R.string.message_too_long)));
		assertEquals(100, messages.getAdapter().getCount());
	}
}
