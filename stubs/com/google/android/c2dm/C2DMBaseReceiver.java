/*
 * Stand-in for Google's C2DM client library (com.google.android.c2dm), which is not part of this
 * project's sources. It keeps the library's names so the app's code builds and runs unchanged;
 * no push service is contacted.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base of the app's C2DM service. Intents reach it as for any service; the REGISTRATION intent
 * (as C2DMessaging sends it) is turned into onRegistrered, onUnregistered or onError, and the
 * RECEIVE intent, a push message, into onMessage. They are handled one at a time on a worker
 * thread.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	private static final String TAG = "C2DMBaseReceiver";

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private final String mSenderId;

	/**
	 * @param senderId the sender this app registers for; also the worker thread's name
	 */
	public C2DMBaseReceiver(String senderId) {
		super(senderId);
		mSenderId = senderId;
	}

	/**
	 * A push message; its data are the intent's extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	/**
	 * The device got this registration id, which is already stored for
	 * C2DMessaging.getRegistrationId. The name's spelling is the library's.
	 */
	public void onRegistrered(Context context, String registrationId) {
	}

	/**
	 * The registration id was dropped.
	 */
	public void onUnregistered(Context context) {
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (REGISTRATION_CALLBACK_INTENT.equals(action)) {
			handleRegistration(context, intent);
		} else if (C2DM_INTENT.equals(action)) {
			onMessage(context, intent);
		} else {
			Log.w(TAG, "Unknown intent for sender " + mSenderId + ": " + action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String removed = intent.getStringExtra(EXTRA_UNREGISTERED);

		if (removed != null) {
			C2DMessaging.clearRegistrationId(context);
			onUnregistered(context);
		} else if (error != null) {
			C2DMessaging.clearRegistrationId(context);
			onError(context, error);
		} else if (registrationId != null) {
			C2DMessaging.setRegistrationId(context, registrationId);
			onRegistrered(context, registrationId);
		}
	}
}
