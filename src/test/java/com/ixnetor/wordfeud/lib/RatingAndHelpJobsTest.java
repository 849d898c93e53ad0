/*
 * Tests the app-rating prompt by seeding the launch count and first-launch time in the "apprater"
 * preferences, then checking which dialog appears and what each button leaves in those preferences
 * or starts as an intent. They also check that the game list's help menu item opens a web page.
 * Before each test, a server user is created and logged in. The press helper clicks a button on
 * the newest dialog and drains the main looper, so the click's effects are visible to the next
 * assertion.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixnetor.util.AppRater;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt the game list schedules, and the help link of its menu. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndHelpJobsTest {
	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000. The long literal makes the whole
	 * product long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * The prompt's own preference file, read and written directly to force its launch and day
	 * thresholds.
	 */
	private SharedPreferences mRater;

	@Before
	public void logIn() {
		// The password is hashed for the server, and logInAs gets the same plain text "pw" so the
		// login matches.
		long alice = TestWordFeudApplication.server().createUser("alice", "a@example.com", Utils.getHashedPassword("pw"));
		logInAs(alice, "pw");
		mRater = WordFeudApplication.getInstance().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * The button is a DialogInterface.BUTTON_* constant. This throws if no dialog has been shown
	 * yet.
	 */
	private void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs work the click posted to the main looper, such as starting an activity or
		// dismissing the dialog, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSeventhLaunchAfterThreeDaysAsksForARatingAndOpensTheMarket() {
		// Six earlier launches, with the first four days back, make this start the seventh launch
		// and more than three days in.
		mRater.edit().putLong("launch_count", 6).putLong("first_launch", System.currentTimeMillis() - 4 * DAY).commit();
		WordFeudActivity list = AppTestSupport.launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		// Advances the main looper two seconds so the prompt the game list schedules gets shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dialogText(), dialogText().contains("please take a moment to rate it"));

		// Rating should open the market page of the full package and set dont_show_again so the
		// prompt stops.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.ixnetor.wordfeud.full", market.getDataString());
		assertTrue(mRater.getBoolean("dont_show_again", false));
	}

	@Test
	public void thePromptWaitsForLaunchesAndDaysAndLaterStartsAgain() {
		// A bare Activity is the context, so only AppRater runs here, not the game list.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 7; i++) {
			AppRater.app_launched(screen);
		}
		// seven launches on the first day
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Only the day condition was missing, so moving the first launch four days back makes the
		// next (eighth) call show the prompt.
		mRater.edit().putLong("first_launch", System.currentTimeMillis() - 4 * DAY).commit();
		AppRater.app_launched(screen);
		assertTrue(dialogText().contains("please take a moment to rate it"));
		// Neutral dismisses the dialog and resets the launch count to 0, as the next checks
		// require.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, mRater.getLong("launch_count", -1));

		mRater.edit().putLong("launch_count", 6).putLong("first_launch", System.currentTimeMillis() - 4 * DAY).commit();
		AppRater.app_launched(screen);
		// Negative is the refusal. The next launch must show no prompt, while the count still
		// rises from 6 to 7.
		press(DialogInterface.BUTTON_NEGATIVE);
		AppRater.app_launched(screen);
		assertEquals("", dialogText());
		assertEquals(7, mRater.getLong("launch_count", -1));
	}

	@Test
	public void helpOpensTheHelpPage() {
		WordFeudActivity list = AppTestSupport.launch(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(shadowOf(list).clickMenuItem(R.id.MenuHelp));
		Intent help = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertTrue(help.getDataString().startsWith("http"));
	}
}
