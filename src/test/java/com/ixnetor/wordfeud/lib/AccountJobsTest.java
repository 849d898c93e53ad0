/*
 * Drives the account screens under Robolectric against the GameServer: tests fill EditTexts
 * through type, click buttons, then poll with waitFor until the replies posted back to the main
 * looper land. They check both the settings the activities wrote and the requests the server
 * logged. The settings object comes from the application singleton, so it is the one the
 * activities write to.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.launchNext;
import static com.ixnetor.wordfeud.lib.AppTestSupport.screenText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sign-up on the first start, login by username or email, and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudSettings mSettings = WordFeudApplication.getInstance().getSettings();

	/**
	 * Sets the text of the EditText with this id in the given activity.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void firstStartSignsUpAndLandsOnTheEmptyGameList() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() creates, starts and resumes the list; with no login yet it starts the sign-up
		// screen, which launchNext requires.
		ActivityController<WordFeudActivity> list = Robolectric.buildActivity(WordFeudActivity.class, launcher).setup();
		// as on a device, the list pauses before the sign-up screen resumes
		list.pause().stop();
		WelcomeActivity welcome = launchNext(list.get(), WelcomeActivity.class);

		type(welcome, R.id.UsernameEdit, "alice");
		type(welcome, R.id.EmailEdit, "alice@example.com");
		welcome.findViewById(R.id.SignupButton).performClick();
		// The wait covers the server round trip; the login flag and the logged username are
		// checked only after it.
		waitFor("sign-up", welcome::isFinishing);
		assertTrue(mSettings.getInitialLoginSucceeded());
		assertEquals("alice", mServer.getLastRequest("/user/create/").getString("username"));

		// The list is brought back to the front after sign-up, and the wait ends once the games
		// request shows in the server log.
		list.restart().start().resume();
		waitFor("login", () -> mServer.getRequestLog().contains("/user/games/"));
		ListView games = list.get().findViewById(R.id.GameListView);
		// No further screen is started, so the list stays instead of sending the user back to
		// sign-up.
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		// No game: the new-game header, the empty row and the footer.
		assertEquals(3, games.getAdapter().getCount());
	}

	@Test
	public void withNoServerSetTheGameServerIsReachedOverHttps() {
		// An empty URL still yields an HTTPS address, so the getter falls back to a default when
		// none is set.
		mSettings.setWebFeudUrl("");
		assertTrue(mSettings.getWebFeudUrl().startsWith("https://"));
	}

	@Test
	public void signUpWithAnEmptyUsernameIsRefused() {
		WelcomeActivity welcome = AppTestSupport.launch(WelcomeActivity.class, new Intent());
		// Only the email is filled, leaving the username empty.
		type(welcome, R.id.EmailEdit, "nobody@example.com");
		welcome.findViewById(R.id.SignupButton).performClick();
		waitFor("refusal", () -> dialogText().contains(welcome.getString(R.string.invalid_username)));
		// The screen stays open and no login is recorded.
		assertTrue(!welcome.isFinishing() && !mSettings.getInitialLoginSucceeded());
	}

	@Test
	public void loginByUsernameAsksForThePasswordAfterAWrongOne() throws Exception {
		// The user is stored with a password hashed by Utils, the same hashing the login client in
		// AppTestSupport applies.
		long bob = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("secret"));
		WelcomeLoginActivity login = AppTestSupport.launch(WelcomeLoginActivity.class, new Intent());
		EditText password = login.findViewById(R.id.PasswordEdit);
		// The password field starts hidden; the first click with only a username must reveal it,
		// along with the reset button.
		assertEquals(View.GONE, password.getVisibility());

		type(login, R.id.EmailOrUsernameEdit, "bob");
		login.findViewById(R.id.LoginButton).performClick();
		waitFor("password field", () -> password.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, login.findViewById(R.id.ResetPasswordButton).getVisibility());

		password.setText("secret");
		login.findViewById(R.id.LoginButton).performClick();
		waitFor("login", login::isFinishing);
		assertEquals(bob, mSettings.getUserId());
		assertEquals("bob", mServer.getLastRequest("/user/login/").getString("username"));
	}

	@Test
	public void loginByEmailWithTheDevicePassword() {
		// The stored password is the hash of WordFeudConfig.UNIQUE_ID, so an email login with no
		// typed password succeeds with that value.
		long carol = mServer.createUser("carol", "carol@example.com", Utils.getHashedPassword(WordFeudConfig.UNIQUE_ID));
		WelcomeLoginActivity login = AppTestSupport.launch(WelcomeLoginActivity.class, new Intent());
		type(login, R.id.EmailOrUsernameEdit, "carol@example.com");
		login.findViewById(R.id.LoginButton).performClick();
		waitFor("login", login::isFinishing);
		assertEquals(carol, mSettings.getUserId());
		// An email in the name field sends the login to the email endpoint rather than the
		// username one.
		assertTrue(mServer.getRequestLog().contains("/user/login/email/"));
	}

	@Test
	public void resetByEmailSendsTheResetCall() {
		mServer.createUser("dave", "dave@example.com", Utils.getHashedPassword("other"));
		WelcomeLoginActivity login = AppTestSupport.launch(WelcomeLoginActivity.class, new Intent());
		type(login, R.id.EmailOrUsernameEdit, "dave@example.com");
		// The stored password differs from the device value, so this first login fails and the
		// reset button appears.
		login.findViewById(R.id.LoginButton).performClick();
		View reset = login.findViewById(R.id.ResetPasswordButton);
		waitFor("reset button", () -> reset.getVisibility() == View.VISIBLE);
		reset.performClick();
		// The server records the address the reset was requested for.
		waitFor("reset", () -> "dave@example.com".equals(mServer.getLastPasswordReset()));
		assertTrue(mServer.getRequestLog().contains("/user/password/reset/"));
		// Only checks that the screen shows some text after the reset.
		assertTrue(screenText(login.getWindow().getDecorView()).length() > 0);
	}
}
