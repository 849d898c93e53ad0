/*
 * Builds an Android Notification from a pushed JSON entry, choosing localized text by its "type"
 * field. Each known type reads its own keys and formats ticker, title and message from string
 * resources. createNotification then applies the user's light, vibration and sound settings and
 * attaches a tap intent for WordFeudActivity. Unknown types, unknown move types and the "cookies"
 * type return null; "cookies" sets a flag in settings instead.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFactory {
	private Context mContext;
	
	public NotificationFactory(Context context) {
		mContext = context;
	}
	
	/**
	 * A missing required key makes the JSON getter throw JSONException; callers must also handle a
	 * null result.
	 */
	public Notification fromJson(JSONObject entry) throws JSONException {
		final String type = entry.getString("type");
		
		if (type.equals("new_game")) {
			final String username = entry.getString("username");
			final boolean yourTurn = entry.getBoolean("your_turn");
			final String ticker = getString(R.string.new_game_notify_ticker, username);
			final String title = getString(R.string.new_game_notify_title, username);
			final String message = getString(yourTurn ? R.string.new_game_notify_msg_your_turn : R.string.new_game_notify_msg_opponents_turn, username);
			return createNotification(ticker, title, message);
		}
		else if (type.equals("move")) {
			return getNotificationForMove(entry);
		}
		else if (type.equals("chat")) {
			final String username = entry.getString("username");
			final String text = entry.getString("message");
			final String ticker = getString(R.string.chat_notify_ticker, username, text);
			final String title = getString(R.string.chat_notify_title, username);
			final String message = getString(R.string.chat_notify_message, text);
			return createNotification(ticker, title, message);		
		}
		else if (type.equals("invite_received")) {
			final String username = entry.getString("username");
			final String ticker = getString(R.string.invite_notify_ticker, username);
			final String title = getString(R.string.invite_notify_title, username);
			final String message = getString(R.string.invite_notify_message);
			return createNotification(ticker, title, message);
		}
		else if (type.equals("cookies")) {
			// Only a settings side effect; control falls through to return null.
			WordFeudApplication app = WordFeudApplication.getInstance();
			WordFeudSettings settings = app.getSettings();
			settings.setCookies(true);
		}
		else if (type.equals("generic")) {
			final String title = entry.getString("title");
			final String message = entry.getString("message");
			final String summary = entry.getString("summary");				
			// The summary field is used as the ticker text.
			return createNotification(summary, title, message);
		}
		else if (type.equals("reminder")) {
			final String username = entry.getString("username");
			final long timeLeft = entry.getLong("time_left");
			// time_left is divided by 60 into minutes; for example 3000 gives 50 minutes, while
			// anything under 60 gives 0.
			final long minutes = timeLeft / 60;
			final String message;
			if (minutes < 60) {
				message = getString(R.string.reminder_message_minutes, minutes);
			} else {
				// Float division then rounding, so 5400 gives 90 minutes, 1.5, and rounds to 2
				// hours.
				final long hours = Math.round((float)minutes / 60);
				message = getString(R.string.reminder_message_hours, hours);
			}
			final String title = getString(R.string.reminder_title, username);
			final String ticker = getString(R.string.reminder_ticker, username);
			return createNotification(ticker, title, message);
		}
		return null;
	}
	
	private Notification getNotificationForMove(JSONObject entry) throws JSONException {
		final String moveType = entry.getString("move_type");
		final String username = entry.getString("username");
		final String title = getString(R.string.move_notify_title);
		final String message;		
		
		if (moveType.equals("move")) {
			final int points = entry.getInt("points");
			final String word = entry.getString("main_word");
			message = getString(R.string.move_description, username, word, points);
		}
		else if (moveType.equals("swap")) {
			final int count = entry.getInt("tile_count");
			message = getString(R.string.swap_description, username, count);
		}
		else if (moveType.equals("pass")) {
			message = getString(R.string.pass_description, username);
		}
		else if (moveType.equals("resign")) {
			message = getString(R.string.resigned_description, username);
		}
		else {
			return null;
		}
		// The move description serves as both ticker and message.
		return createNotification(message, title, message);
	}
	
	private Notification createNotification(String ticker, String title, String message) {
		final WordFeudSettings settings = WordFeudApplication.getInstance().getSettings();
		final int icon = R.drawable.notify_wordfeud;
		final long when = System.currentTimeMillis();
		final Notification notification = new Notification(icon, ticker, when);
		// The notification is removed once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (settings.isLightEnabled()) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		if (settings.isVibrationEnabled()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.sound = settings.getRingtoneUri();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN, null, mContext, WordFeudActivity.class);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// These flags bring the existing launcher task forward and clear activities above
		// WordFeudActivity instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every notification gets the same intent, so each one opens the same screen.
		final PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		// Title and text are stored in the notification extras.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
		return notification;
	}
	
	private String getString(int resId) {
		return mContext.getString(resId);		
	}
	
	/**
	 * Format arguments are passed through to Context.getString.
	 */
	private String getString(int resId, Object...formatArgs) {
		return mContext.getString(resId, formatArgs);		
	}

}
