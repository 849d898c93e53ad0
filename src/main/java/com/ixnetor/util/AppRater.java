package com.ixnetor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the market, once the app has been launched LAUNCHES_UNTIL_PROMPT
 * times and DAYS_UNTIL_PROMPT days have passed since the first launch. "Later" starts both counts
 * again; "Rate" and "No, thanks" end the asking for good. The counts are kept in preferences of
 * their own.
 */
public class AppRater {
	private static final String PREFS_NAME = "apprater";
	private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch";

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static final String MARKET_URL = "market://details?id=";

	/**
	 * Counts a launch and shows the prompt when it is due. The dialog needs an activity that is
	 * not finishing; with any other context the launch is only counted.
	 */
	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launchCount);

		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = now;
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MS) {
			if (context instanceof Activity && !((Activity) context).isFinishing()) {
				showRateDialog((Activity) context, prefs);
			}
		}
	}

	private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
		final String appName = String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = prefs.edit();
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(MARKET_URL + activity.getPackageName())));
					} catch (ActivityNotFoundException e) {
						// No market app: nothing to open.
					}
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					editor.putLong(KEY_LAUNCH_COUNT, 0);
					editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					editor.putBoolean(KEY_DONT_SHOW_AGAIN, true);
					break;
				}
				editor.commit();
				dialog.dismiss();
			}
		};

		new AlertDialog.Builder(activity)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + appName, listener)
				.setNeutralButton("Remind me later", listener)
				.setNegativeButton("No, thanks", listener)
				.show();
	}
}
