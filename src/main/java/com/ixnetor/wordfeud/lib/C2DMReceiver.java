/*
 * Handles C2DM callbacks. Registration and unregistration are passed to WordFeudService, reached
 * through the WordFeudApplication singleton. Incoming messages may be turned into a status-bar
 * notification. onMessage parses the "notification" extra as JSON, builds a Notification with
 * NotificationFactory, and posts it under NotificationService.NOTIFICATION_ID. It posts only when
 * settings allow background notifications and no activity is running. Both service callback
 * classes have empty bodies, so registration results and failures are not acted on here.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * Receives C2DM registration events and push messages.
 */
public class C2DMReceiver extends C2DMBaseReceiver {

    private static final String TAG = "C2DMReceiver";
    private static final String KEY_NOTIFICATION = "notification";

	/**
	 * Passed to the base receiver as the sender identity for C2DM registration.
	 */
	public static final String SENDER_ID = "c2dm@sender.example";

	public C2DMReceiver() {
		super(SENDER_ID);
	}

	@Override
	public void onRegistrered(Context context, String registrationId) {
		Log.w("TAG", "onRegistered: "+ registrationId);

		WordFeudApplication app = WordFeudApplication.getInstance();
		WordFeudService service = app.getWordFeudService();
		// The registration id is forwarded to the service, and its outcome goes to a callback that
		// does nothing.
		service.registerDevice(registrationId, new MyRegisterDeviceCallback());
	}

	@Override
	public void onUnregistered(Context context) {
		Log.w("TAG", "onUnregistered");

		WordFeudApplication app = WordFeudApplication.getInstance();
		WordFeudService service = app.getWordFeudService();
		service.unregisterDevice(new MyUnregisterDeviceCallback());
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.w("TAG", "onError: "+ errorId);

	}

	@Override
    protected void onMessage(Context context, Intent intent) {
		// Debug builds only: logs every extra as a quoted key/value pair for reading. The text is
		// never parsed.
		if (WordFeudConfig.DEBUG) {
			Bundle payload = intent.getExtras();
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			Set<String> keys = payload.keySet();
			for (String key : keys) {
				sb.append("\"");
				sb.append(key);
				sb.append("\": ");
				sb.append("\"");
				sb.append(payload.getString(key));
				sb.append("\",");
			}
			sb.append("}");
			Log.w(TAG, "onMessage: " + sb.toString());
		}

        // Messages without this extra produce no notification.
        String json = intent.getStringExtra(KEY_NOTIFICATION);
        if (json != null) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationFactory nf = new NotificationFactory(getApplicationContext());
            try {
                JSONObject payload = new JSONObject(json);
                Notification notification = nf.fromJson(payload);
                // All three conditions must hold. A null from the factory, disabled background
                // notifications, or a running activity each suppress the notification.
                if (notification != null &&
                        WordFeudApplication.getInstance().getSettings().isBackgroundNotificationsEnabled() &&
                        !WordFeudApplication.isActivityRunning())
                {
                    // A fixed ID means each new push replaces the previous notification instead of
                    // stacking.
                    nm.notify(NotificationService.NOTIFICATION_ID, notification);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the message is dropped.
                Log.e(TAG, "Failed to parse notification: " + json);
            }
        }
	}

	/**
	 * Every outcome is ignored, so a failed registration is neither retried nor reported.
	 */
	private static class MyRegisterDeviceCallback implements WordFeudService.RegisterDeviceCallback {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
		}

		@Override
		public void onProtocolException(WordFeudService.ProtocolException e) {
		}

		@Override
		public void onException(Exception e) {
		}

	}

	private static class MyUnregisterDeviceCallback implements WordFeudService.UnregisterDeviceCallback {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
		}

		@Override
		public void onProtocolException(WordFeudService.ProtocolException e) {
		}

		@Override
		public void onException(Exception e) {
		}

		/**
		 * Unregistration adds an invalid-device-id outcome, which is ignored like the rest.
		 */
		@Override
		public void onInvalidDeviceId(String deviceId) {
		}

	}
}
