/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm), which is not part of this
 * project's sources. It keeps the library's names so the app's code builds and runs unchanged;
 * no push service is contacted.
 */
package com.google.android.c2dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.UUID;

/**
 * Registration with C2DM. Without the push service, register makes a registration id on the
 * device (kept for later registrations) and answers with the REGISTRATION intent the service
 * would send, delivered to this package's C2DMBaseReceiver service; unregister answers the same
 * way with the "unregistered" extra. The id and the time it last changed are kept in preferences.
 * If the package declares no such service, the id is only stored.
 */
public class C2DMessaging {
	private static final String TAG = "C2DMessaging";

	static final String PREFERENCE = "com.google.android.c2dm";
	private static final String KEY_REGISTRATION_ID = "dm_registration";
	private static final String KEY_LAST_REGISTRATION_CHANGE = "last_registration_change";

	private static final String LOCAL_ID_PREFIX = "local-";

	public static void register(Context context, String senderId) {
		String registrationId = getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = LOCAL_ID_PREFIX + UUID.randomUUID().toString();
		}
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId);
		if (!deliver(context, intent)) {
			setRegistrationId(context, registrationId);
		}
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, context.getPackageName());
		if (!deliver(context, intent)) {
			clearRegistrationId(context);
		}
	}

	/**
	 * The current registration id, or "" if there is none.
	 */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * When the registration id was last set or cleared, in milliseconds since the epoch, or 0 if
	 * never.
	 */
	public static long getLastRegistrationChange(Context context) {
		return getPrefs(context).getLong(KEY_LAST_REGISTRATION_CHANGE, 0);
	}

	static void setRegistrationId(Context context, String registrationId) {
		getPrefs(context).edit()
				.putString(KEY_REGISTRATION_ID, registrationId)
				.putLong(KEY_LAST_REGISTRATION_CHANGE, System.currentTimeMillis())
				.commit();
	}

	static void clearRegistrationId(Context context) {
		setRegistrationId(context, "");
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * Starts this package's C2DMBaseReceiver service with the intent.
	 * 
	 * @return false if there is no such service or it could not be started
	 */
	private static boolean deliver(Context context, Intent intent) {
		ComponentName receiver = findReceiver(context);
		if (receiver == null) {
			return false;
		}
		intent.setComponent(receiver);
		try {
			return context.startService(intent) != null;
		} catch (RuntimeException e) {
			// For example IllegalStateException when the app may not start services right now.
			Log.w(TAG, "Could not start " + receiver.getClassName(), e);
			return false;
		}
	}

	/**
	 * The first service declared in this package's manifest that extends C2DMBaseReceiver.
	 */
	private static ComponentName findReceiver(Context context) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (info.services == null) {
			return null;
		}
		for (ServiceInfo service : info.services) {
			try {
				Class<?> cls = Class.forName(service.name, false, context.getClassLoader());
				if (C2DMBaseReceiver.class.isAssignableFrom(cls)) {
					return new ComponentName(context.getPackageName(), service.name);
				}
			} catch (ClassNotFoundException e) {
				// not one of ours
			} catch (LinkageError e) {
				// not one of ours
			}
		}
		return null;
	}
}
