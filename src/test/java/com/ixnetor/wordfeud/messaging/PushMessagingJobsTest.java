/*
 * Tests the Firebase messaging service by handing it JSON payloads under the "notification" data
 * key and reading back the notification posted under NotificationService.NOTIFICATION_ID. With no
 * activity running, move, chat and invite messages post notifications with their title and text,
 * while malformed payloads post nothing. With the game list running and logged in, a message
 * instead leads to a status request to the server. A new token is expected to be sent to the
 * server's register endpoint.
 */
package com.ixnetor.wordfeud.messaging;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnetor.wordfeud.lib.AppTestSupport;
import com.ixnetor.wordfeud.lib.NotificationService;
import com.ixnetor.wordfeud.lib.R;
import com.ixnetor.wordfeud.lib.TestWordFeudApplication;
import com.ixnetor.wordfeud.lib.Utils;
import com.ixnetor.wordfeud.lib.WordFeudActivity;
import com.ixnetor.wordfeud.lib.WordFeudApplication;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages through Firebase: notifications in the background, updates in the foreground, tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudApplication mApp = WordFeudApplication.getInstance();
	private final NotificationManager mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Set up through Robolectric, so the service's onCreate has run before messages arrive.
	 */
	private MessagingService mService;

	@Before
	public void logInAliceAndStartTheService() {
		long alice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		logInAs(alice, "pw");
		mService = Robolectric.setupService(MessagingService.class);
	}

	private void receive(String notification) {
		// The whole payload is one JSON string under the data key "notification".
		mService.onMessageReceived(new RemoteMessage.Builder("app").addData("notification", notification).build());
	}

	private String posted() {
		// Returns "title|text", or null if nothing is posted under that ID. Each check reads the
		// same ID and finds the latest message's content there.
		Notification n = shadowOf(mNotifications).getNotification(NotificationService.NOTIFICATION_ID);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void backgroundMessagesPostTheirNotifications() {
		receive("{\"type\": \"move\", \"game_id\": 7, \"user_id\": 2, \"username\": \"bob\", \"avatar_updated\": 1300000000.25,"
				+ " \"move_type\": \"move\", \"main_word\": \"CAT\", \"points\": 12, \"waiting_games\": 3}");
		// The description is built from the sender's name, the main word and the points: bob, CAT,
		// 12.
		assertEquals(mApp.getString(R.string.move_notify_title) + "|" + mApp.getString(R.string.move_description, "bob", "CAT", 12), posted());
		// Tapping the notification should open the game list.
		Intent opens = shadowOf(shadowOf(mNotifications).getNotification(NotificationService.NOTIFICATION_ID).contentIntent).getSavedIntent();
		assertEquals(WordFeudActivity.class.getName(), opens.getComponent().getClassName());

		receive("{\"type\": \"chat\", \"game_id\": 7, \"user_id\": 2, \"username\": \"bob\", \"message\": \"hi\"}");
		assertEquals(mApp.getString(R.string.chat_notify_title, "bob") + "|hi", posted());

		// A null avatar_updated is accepted.
		receive("{\"type\": \"invite_received\", \"user_id\": 2, \"username\": \"bob\", \"avatar_updated\": null}");
		assertEquals(mApp.getString(R.string.invite_notify_title, "bob") + "|" + mApp.getString(R.string.invite_notify_message), posted());
	}

	@Test
	public void payloadsThatFailToParsePostNothing() {
		// None of these three payloads may post anything: a move without username or word, a chat
		// with a null username, and an invite_sent message.
		receive("{\"type\": \"move\", \"game_id\": 7, \"user_id\": 2, \"move_type\": \"pass\"}");
		receive("{\"type\": \"chat\", \"game_id\": 7, \"user_id\": 2, \"username\": null, \"message\": \"hi\"}");
		receive("{\"type\": \"invite_sent\", \"user_id\": 2, \"username\": \"bob\"}");
		assertEquals(0, shadowOf(mNotifications).size());
	}

	@Test
	public void inTheForegroundTheServiceIsAskedForAnUpdateInstead() {
		AppTestSupport.launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		// The games request shows the login finished while the game list is in front.
		waitFor("the login", () -> mServer.getRequestLog().contains("/user/games/"));

		receive("{\"type\": \"chat\", \"game_id\": 7, \"user_id\": 2, \"username\": \"bob\", \"message\": \"hi\"}");
		// The chat is expected to trigger a status request and no notification.
		waitFor("the update", () -> mServer.getRequestLog().contains("/user/status/"));
		assertEquals(0, shadowOf(mNotifications).size());
	}

	@Test
	public void aNewTokenIsRegisteredWithTheServer() {
		mService.onNewToken("token-1");
		waitFor("registration", () -> mServer.getLastRequest("/user/c2dm/register/") != null);
		// The token is sent to the server as registration_id.
		assertEquals("token-1", mServer.getLastRequest("/user/c2dm/register/").optString("registration_id"));
	}
}
