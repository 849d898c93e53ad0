/*
 * Tests background notifications end to end: alarm-driven polling, the boot receiver, C2DM
 * registration and push messages, and how the game list screen turns them on and clears them.
 * Services run one intent at a time: fireAlarm moves the shadow clock to the next alarm and starts
 * NotificationService with that alarm's intent, deliverToC2DMReceiver and push start C2DMReceiver,
 * and run waits until the service has stopped itself. Alice and bob are created and alice is
 * logged in before each test; posted notifications are read back from the shadow
 * NotificationManager.
 */
package com.ixnetor.wordfeud.lib;

import static com.ixnetor.wordfeud.lib.AppTestSupport.logInAs;
import static com.ixnetor.wordfeud.lib.AppTestSupport.dialogText;
import static com.ixnetor.wordfeud.lib.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Background notifications: polling on an alarm, the boot receiver, C2DM registration and push
 * messages, and the game list's part in them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
	private final GameServer mServer = TestWordFeudApplication.server();
	private final WordFeudApplication mApp = WordFeudApplication.getInstance();
	private final WordFeudSettings mSettings = mApp.getSettings();
	/**
	 * The shadow lets tests peek at the next scheduled alarm, its trigger time and its repeat
	 * interval; null there means nothing is scheduled.
	 */
	private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Application.ALARM_SERVICE));
	private final NotificationManager mNotifications = (NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE);
	private long mAlice;
	private long mBob;

	@Before
	public void logInAlice() {
		mAlice = mServer.createUser("alice", "alice@example.com", Utils.getHashedPassword("pw"));
		mBob = mServer.createUser("bob", "bob@example.com", Utils.getHashedPassword("x"));
		logInAs(mAlice, "pw");
	}

	/** Lets the polling alarm's time come and starts the service with its intent. */
	private void fireAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
		// Advances by the time still left, so elapsedRealtime reaches the trigger; an alarm due at
		// 30000 ms with the clock at 1000 ms moves it by 29000 ms.
		ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()));
		// The intent saved in the alarm's PendingIntent is the one the alarm would deliver.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		run(Robolectric.buildService(NotificationService.class, intent));
	}

	/** Hands the service the intent the app last started it with, as the C2DM service would. */
	private void deliverToC2DMReceiver() {
		// getNextStartedService removes the intent it returns, so each call takes the next one,
		// and the check fails if the app last started some other service.
		Intent intent = shadowOf(mApp).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), intent.getComponent().getClassName());
		run(Robolectric.buildService(C2DMReceiver.class, intent));
	}

	private static void push(String notification) {
		// A push arrives as the C2DM intent action with the entry's JSON in the "notification"
		// extra.
		Intent message = new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("notification", notification);
		run(Robolectric.buildService(C2DMReceiver.class, message));
	}

	/** Runs an IntentService for one intent until it has handled it. */
	private static void run(ServiceController<? extends Service> controller) {
		Service service = controller.create().startCommand(0, 1).get();
		// The intent is handled off the main thread, so the service is only destroyed after it has
		// stopped itself and the assertions see finished work.
		waitFor("the service", () -> shadowOf(service).isStoppedBySelf());
		controller.destroy();
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into "null", so a comparison fails instead of
		// throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void pollingLogsInAndPostsTheServersNotifications() {
		// Bob's new game against alice gives the server one entry for alice's poll to fetch.
		mServer.createGame(mBob, mAlice, 0, 0);
		mSettings.setBackgroundNotificationsEnabled(true);

		NotificationService.startScheduling(mApp);
		fireAlarm();

		assertTrue(mServer.getRequestLog().contains("/user/notifications/"));
		List<Notification> posted = shadowOf(mNotifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(mApp.getString(R.string.new_game_notify_title, "bob"), title(posted.get(0)));
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// Tapping the posted notification is expected to open the game list screen.
		assertEquals(WordFeudActivity.class.getName(), opens.getComponent().getClassName());

		// the next poll comes with the session cookie the login stored
		fireAlarm();
		// Two polls but a single /user/login/id/ call: the second poll reuses the stored session.
		assertEquals(1, Collections.frequency(mServer.getRequestLog(), "/user/login/id/"));
	}

	@Test
	public void pollingBacksOffToItsLongestIntervalAndStopsWhenDisabled() {
		mSettings.setBackgroundNotificationsEnabled(true);
		NotificationService.startScheduling(mApp);
		long[] gaps = new long[6];
		// gaps[0] is the first schedule and each later entry follows one poll; with nothing to
		// report the interval doubles from 30 s to 120 s, holding 30000 three times and 60000
		// twice.
		gaps[0] = mAlarms.peekNextScheduledAlarm().getIntervalMs();
		for (int i = 1; i < gaps.length; i++) {
			fireAlarm();
			gaps[i] = mAlarms.peekNextScheduledAlarm().getIntervalMs();
		}
		assertEquals("[30000, 30000, 30000, 60000, 60000, 120000]", Arrays.toString(gaps));

		// With the interval index set to 20, the next poll reschedules at 960000 ms, 16 minutes.
		mSettings.setCheckNotificationIntervalIndex(20);
		fireAlarm();
		assertEquals(960000, mAlarms.peekNextScheduledAlarm().getIntervalMs());

		mSettings.setBackgroundNotificationsEnabled(false);
		// With notifications disabled, the next poll leaves no alarm scheduled.
		fireAlarm();
		assertNull(mAlarms.peekNextScheduledAlarm());
	}

	@Test
	public void pollingStartsOnBootAndAtStartOnlyWithoutC2DM() {
		mSettings.setBackgroundNotificationsEnabled(true);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The receiver for boot-completed must be registered for the broadcast below to reach it.
		assertTrue(shadowOf(mApp).hasReceiverForIntent(boot));
		mApp.sendBroadcast(boot);
		ActivityController<WordFeudActivity> list = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		list.pause().stop();

		// An alarm should remain after boot and after the game list has run only when C2DM is
		// unsupported, so the test holds on either platform.
		assertEquals(!WordFeudApplication.supportsC2DM(), mAlarms.peekNextScheduledAlarm() != null);
	}

	@Test
	public void settingsSwitchRegistersWithC2DMAndTheServer() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
		// The screen is paused before the started service is looked for, so the toggle's
		// registration request is expected to have been issued by then.
		clickRow(controller.get(), R.string.enable_notifications);
		controller.pause();
		deliverToC2DMReceiver();
		String id = C2DMessaging.getRegistrationId(mApp);
		waitFor("registration", () -> mServer.getLastRequest("/user/c2dm/register/") != null);
		// The registration id C2DMessaging stored is the one sent to the server as
		// registration_id.
		assertEquals(id, mServer.getLastRequest("/user/c2dm/register/").optString("registration_id"));

		controller.resume();
		// A second toggle turns notifications off: the server gets an unregister call, the stored
		// id becomes "", and the earlier id must have been non-empty.
		clickRow(controller.get(), R.string.enable_notifications);
		controller.pause();
		deliverToC2DMReceiver();
		waitFor("unregistration", () -> mServer.getRequestLog().contains("/user/c2dm/unregister/"));
		assertEquals("", C2DMessaging.getRegistrationId(mApp));
		assertTrue(!mSettings.isBackgroundNotificationsEnabled() && !id.isEmpty());
	}

	private static void clickRow(SettingsActivity settings, int header) {
		ListView list = settings.findViewById(R.id.SettingsListView);
		String wanted = settings.getString(header);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row renders its header, a newline and then more text, so matching header plus "\n"
			// won't pick a row whose header merely starts with the wanted one.
			if (AppTestSupport.screenText(row).startsWith(wanted + "\n")) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + wanted);
	}

	@Test
	public void gameListRegistersAMissingIdAfterLogin() {
		mSettings.setBackgroundNotificationsEnabled(true);
		ActivityController<WordFeudActivity> list = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Notifications are on but no C2DM id is stored, so opening the game list after login is
		// expected to start a registration request; the wait is needed because it starts later.
		waitFor("registration", () -> shadowOf(mApp).peekNextStartedService() != null);
		list.pause().stop();
		assertEquals(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT, shadowOf(mApp).peekNextStartedService().getAction());
	}

	@Test
	public void enableNotificationsDialogTurnsThemOnAndRegisters() {
		// Marking the change log as seen for this version lets the enable-notifications dialog be
		// the one shown at start.
		mSettings.setHasSeenChangeLog(WordFeudConfig.VERSION_CODE, true);
		ActivityController<WordFeudActivity> list = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertTrue(dialogText().contains(mApp.getString(R.string.enable_notifications_dialog_message)));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button turns the setting on, and a registration request is then expected as
		// the last started service.
		waitFor("notifications on", mSettings::isBackgroundNotificationsEnabled);
		list.pause().stop();
		assertEquals(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT, shadowOf(mApp).getNextStartedService().getAction());
	}

	@Test
	public void pushShowsANotificationOnlyWhileTheGameListIsAway() {
		mSettings.setBackgroundNotificationsEnabled(true);
		String chat = "{\"type\": \"chat\", \"game_id\": 1, \"username\": \"bob\", \"message\": \"hi\"}";
		ActivityController<WordFeudActivity> list = Robolectric.buildActivity(WordFeudActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// While the game list is in the foreground a push posts nothing.
		push(chat);
		assertEquals(0, shadowOf(mNotifications).size());

		list.pause().stop();
		push(chat);
		// Once the list is stopped, the same chat push is posted under NOTIFICATION_ID with bob in
		// its title.
		assertEquals(mApp.getString(R.string.chat_notify_title, "bob"), title(shadowOf(mNotifications).getNotification(NotificationService.NOTIFICATION_ID)));

		list.restart().start().resume();
		// Bringing the game list back clears the posted notification.
		assertEquals(0, shadowOf(mNotifications).size());
	}
}
