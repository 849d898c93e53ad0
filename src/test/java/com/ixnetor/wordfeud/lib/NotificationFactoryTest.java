/*
 * Checks the notification NotificationFactory.fromJson builds for each kind of server entry,
 * reduced to "title | text". Entries are written as lenient JSON with unquoted keys and values,
 * which org.json accepts. A null result means nothing is built, as for a move timeout, a cookies
 * entry and an unknown kind such as badge.
 */
package com.ixnetor.wordfeud.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification each kind of server entry becomes: its title and text. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFactoryTest {
	private final WordFeudApplication mApp = WordFeudApplication.getInstance();

	/** "title | text" of the notification built from the entry, or null when none is. */
	private String shown(String entry) throws Exception {
		// A new factory is built per entry, so no state carries over between calls.
		Notification n = new NotificationFactory(mApp).fromJson(new JSONObject(entry));
		if (n == null) {
			return null;
		}
		// Both parts are read from the notification's extras; a missing one would show as "null"
		// in the joined string.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void eachKindIsWordedFromItsFields() throws Exception {
		assertEquals("New game with bob | You play against bob. It is your turn.",
				shown("{type: new_game, username: bob, your_turn: true}"));
		assertEquals("Chat from bob | hi there", shown("{type: chat, username: bob, message: 'hi there'}"));
		assertEquals("Invitation from bob | Open the app to accept or decline.",
				shown("{type: invite_received, username: bob}"));
		assertEquals("News | Read it", shown("{type: generic, title: News, message: 'Read it', summary: s}"));
		// time_left in seconds: below an hour whole minutes, above it rounded hours
		assertEquals("Your move against bob | 1 minutes left to make your move",
				shown("{type: reminder, username: bob, time_left: 119}"));
		// 5400 seconds is 1.5 hours and shows as 2, while 119 seconds above shows as 1 minute,
		// since 119 / 60 drops the remainder.
		assertEquals("Your move against bob | 2 hours left to make your move",
				shown("{type: reminder, username: bob, time_left: 5400}"));
	}

	@Test
	public void movesAreWordedByTheirMoveType() throws Exception {
		assertEquals("New move | bob played CAT for 12 points",
				shown("{type: move, move_type: move, username: bob, points: 12, main_word: CAT}"));
		assertEquals("New move | bob swapped 3 tiles", shown("{type: move, move_type: swap, username: bob, tile_count: 3}"));
		assertEquals("New move | bob passed", shown("{type: move, move_type: pass, username: bob}"));
		assertEquals("New move | bob resigned", shown("{type: move, move_type: resign, username: bob}"));
		// A move of type timeout builds no notification at all.
		assertNull(shown("{type: move, move_type: timeout, username: bob}"));
	}

	@Test
	public void cookiesAndUnknownKindsPostNothing() throws Exception {
		assertNull(shown("{type: cookies}"));
		// A cookies entry posts nothing, yet the settings hold cookies once it has been handled.
		assertTrue(mApp.getSettings().hasCookies());
		assertNull(shown("{type: badge, count: 2}"));
	}
}
