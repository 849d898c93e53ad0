package com.ixnetor.wordfeud.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app under Robolectric: its service answers on worker threads and posts back to the
 * main looper, so waiting means running that looper until a condition holds.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Creates, starts and resumes the activity that the intent names, as the system would. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The activity this one started last, launched for real. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launchNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return launch(type, next);
	}

	/** Logs the app in as a user of the stand-in, leaving the settings as a first login does. */
	public static void logInAs(long userId, String password) {
		WordFeudSettings settings = WordFeudApplication.getInstance().getSettings();
		settings.setUserId(userId);
		settings.setPassword(password);
		settings.setInitialLoginSucceeded(true);
	}

	/** Another player's device: the app's HTTP client, logged in to the game server stand-in. */
	public static WebFeudClient otherDevice(String username, String password) throws Exception {
		WebFeudClient client = new WebFeudClient(TestWordFeudApplication.server().getUrl());
		if (!client.loginByUsername(username, Utils.getHashedPassword(password)).isSuccess()) {
			fail("login of " + username);
		}
		return client;
	}

	/** Every text shown in a view tree, one per line: what the screen shows. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		appendText(view, out);
		return out.toString();
	}

	private static void appendText(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendText(group.getChildAt(i), out);
			}
		}
	}

	/** Clicks the first row of the list that shows this text. */
	public static void clickRow(ListView list, String text) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (screenText(row).contains(text)) {
				list.performItemClick(row, i, rows.getItemId(i));
				return;
			}
		}
		fail("no row shows " + text);
	}

	/** The text of the dialog shown last, or "" when none shows. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		return screenText(dialog.getWindow().getDecorView());
	}
}
