package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Build and install facts. DEBUG follows the app's BuildConfig; the version fields and UNIQUE_ID
 * are filled in by init, which the Application calls first thing in onCreate. Until then the
 * version is "1.0" (code 1) and UNIQUE_ID is empty.
 */
public class WordFeudConfig {
	private static final String PREFS_NAME = "wordfeud_config";
	private static final String KEY_UNIQUE_ID = "unique_id";

	public static final boolean DEBUG = com.ixnetor.wordfeud.full.BuildConfig.DEBUG;

	/**
	 * versionName and versionCode of the installed package.
	 */
	public static String VERSION_NAME = "1.0";
	public static int VERSION_CODE = 1;

	/**
	 * An id of this device, used as the password of accounts made by sign-up, so that the same
	 * device logs in again without asking for a password. It is the device's ANDROID_ID; where
	 * that is missing, a random id made once and kept in this class's own preferences.
	 */
	public static String UNIQUE_ID = "";

	@SuppressWarnings("deprecation")
	public static synchronized void init(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				VERSION_NAME = info.versionName;
			}
			VERSION_CODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the defaults
		}

		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_UNIQUE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_UNIQUE_ID, id).commit();
			}
		}
		UNIQUE_ID = id;
	}
}
