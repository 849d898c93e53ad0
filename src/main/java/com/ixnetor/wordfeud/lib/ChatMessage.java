/*
 * Holds one chat line: the sender's id, the text and the time it was sent, read from a JSON
 * object's "sender", "message" and "sent" fields. Ordering uses only the sent time, while equals
 * and hashCode use all three fields, so two different lines sent at the same instant compare as 0
 * but are not equal.
 */
package com.ixnetor.wordfeud.lib;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Comparable<ChatMessage> {

	private long mSenderId;
	private String mMessage;
	private Date mSentDate;

	public ChatMessage(long senderId, String message, Date sentDate) {
		mSenderId = senderId;
		mMessage = message;
		mSentDate = sentDate;
	}

	public long getSenderId() {
		return mSenderId;
	}

	public String getMessage() {
		return mMessage;
	}

	public Date getSentDate() {
		return mSentDate;
	}

	@Override
	public int compareTo(ChatMessage another) {
		return mSentDate.compareTo(another.mSentDate);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChatMessage)) {
			// For anything that is not a ChatMessage, Object.equals applies, which is true only
			// for the same reference.
			return super.equals(o);
		}

		ChatMessage other = (ChatMessage)o;
		return mSenderId == other.mSenderId &&
		       mMessage.equals(other.mMessage) &&
		       mSentDate.equals(other.mSentDate);
	}

	@Override
	public int hashCode() {
		// Folds the long id into an int the same way Long.hashCode does, then XORs in the hashes
		// of the text and the date.
		return (int) (mSenderId ^ (mSenderId >>> 32)) ^ mMessage.hashCode() ^ mSentDate.hashCode();
	}

	public static ChatMessage fromJson(JSONObject jsonMessage) throws JSONException {
		long senderId = jsonMessage.getLong("sender");
		String message = jsonMessage.getString("message");
		Date sent = Protocol.parseDate(jsonMessage, "sent");

		return new ChatMessage(senderId, message, sent);
	}

}
