/*
 * Tests the settings screen against the test game server. Before each test, alice and a second
 * user bob are created, alice is logged in, the stored username and email are set, and
 * SettingsActivity is built through setup. Helpers find rows by their label (click), read all
 * rows' text (shown), and fill and confirm a row's dialog (change). Server requests complete
 * asynchronously, so checks of the server log or stored settings poll with waitFor. The pause-time
 * and version checks run last, after the notification rows have been toggled.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen: account changes on the server, notification settings, the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();
	/**
	 * Kept so a test can drive the lifecycle, for example pause the screen.
	 */
	private ActivityController<SettingsActivity> mController;
	private SettingsActivity mScreen;

	@Before
	public void openSettings() {
		long alice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		// bob exists only so his name and email are already taken in the refusal test.
		mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("x"));
		logInAs(alice, "pw");
		// The rows show these stored values; the refusal test checks they stay unchanged.
		mSettings.setUsername("alice");
		mSettings.setEmail("alice@example.com");
		mController = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
		mScreen = mController.get();
	}

	/** The text of every row, those below the screen too. */
	private String shown() {
		ListView list = mScreen.findViewById(R.id.SettingsListView);
		StringBuilder text = new StringBuilder();
		// Building each row from the adapter with no recycled view reaches rows the ListView has
		// not laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(screenText(list.getAdapter().getView(i, null, list)));
		}
		return text.toString();
	}

	private void click(int row) {
		// The row is matched by its label text, resolved from the string resource id.
		AppTestSupport.clickRow((ListView) mScreen.findViewById(R.id.SettingsListView), mScreen.getString(row));
	}

	/** Opens the row's dialog, types into its fields in order and presses OK. */
	private void change(int row, String... texts) {
		click(row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The password row fills two fields in order (password, then repeat). The username row
		// fills UsernameEdit and any other row fills EmailEdit. Passing more texts than fields
		// throws an ArrayIndexOutOfBoundsException.
		int[] fields = row == R.string.set_password ? new int[] {R.id.PasswordEdit, R.id.RepeatPasswordEdit}
				: new int[] {row == R.string.change_username ? R.id.UsernameEdit : R.id.EmailEdit};
		for (int i = 0; i < texts.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog answers the click on the main looper
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void usernameEmailAndPasswordChangeOnTheServer() throws Exception {
		// The surrounding spaces must be trimmed: the server and the settings are later expected
		// to hold "alice2" exactly.
		change(R.string.change_username, " alice2 ");
		// The newline keeps a match on the email row, which also starts with alice2, from
		// satisfying this wait.
		waitFor("new username", () -> shown().contains("alice2\n"));
		change(R.string.change_email, "alice2@example.com");
		waitFor("new email", () -> shown().contains("alice2@example.com"));
		change(R.string.set_password, "secret7", "secret7");
		waitFor("new password", () -> mServer.getLastRequest("/user/password/set/") != null);

		assertEquals("alice2", mServer.getLastRequest("/user/username/set/").getString("username"));
		assertEquals("alice2", mSettings.getUsername());
		assertEquals("alice2@example.com", mSettings.getEmail());
		// The server gets the hash of the new password, not the plain text.
		assertEquals(Utils.getHashedPassword("secret7"), mServer.getLastRequest("/user/password/set/").getString("password"));
		// The stored password is updated asynchronously, after the request.
		waitFor("stored password", () -> Utils.getHashedPassword("secret7").equals(mSettings.getPassword()));
		// the new password logs in
		AppTestSupport.otherDevice("alice2", "secret7");
	}

	@Test
	public void refusedPasswordsAndTakenNamesShowTheirDialogs() {
		// "short" has five characters, one under the minimum of 6, so a refusal dialog is
		// expected.
		change(R.string.set_password, "short", "short");
		assertTrue(dialogText().contains(mScreen.getString(R.string.minimum_password_length, 6)));
		change(R.string.set_password, "secret7", "secret8");
		assertTrue(dialogText().contains(mScreen.getString(R.string.password_mismatch_message)));
		// Neither refused password may reach the server.
		assertFalse(mServer.getRequestLog().contains("/user/password/set/"));

		change(R.string.change_username, "bob");
		waitFor("taken name", () -> dialogText().contains(mScreen.getString(R.string.username_taken_message)));
		change(R.string.change_email, "bob@example.com");
		waitFor("taken email", () -> dialogText().contains(mScreen.getString(R.string.email_taken_message)));
		// After both refusals nothing changes locally, and the rows still show the old values.
		assertEquals("alice", mSettings.getUsername());
		assertEquals("alice@example.com", mSettings.getEmail());
		assertTrue(shown().contains("alice\n") && shown().contains("alice@example.com"));
	}

	@Test
	public void notificationSettingsAreSavedAndTheVersionShows() {
		// With notifications off, vibrate does nothing.
		click(R.string.vibrate);
		// Still enabled, because the click above had no effect.
		assertTrue(mSettings.isVibrationEnabled());
		// Turns notifications on, so the next two clicks switch vibration and light off.
		click(R.string.enable_notifications);
		click(R.string.vibrate);
		click(R.string.notification_light);
		assertFalse(mSettings.isVibrationEnabled());
		assertFalse(mSettings.isLightEnabled());

		click(R.string.notification_ringtone);
		// The ringtone row starts the system picker. The result fed back below carries the chosen
		// URI, which is then stored.
		Intent picker = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(mScreen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, mSettings.getRingtoneUri());

		// Pausing the screen should leave background notifications enabled.
		mController.pause();
		assertTrue(mSettings.isBackgroundNotificationsEnabled());
		// the full version has no donate row
		assertTrue(shown().contains("v" + WordFeudConfig.VERSION_NAME));
		assertFalse(shown().contains(mScreen.getString(R.string.donate_and_remove_ads)));
	}
}
