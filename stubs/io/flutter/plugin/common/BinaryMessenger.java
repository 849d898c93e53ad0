/*
 * Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common.BinaryMessenger). The Flutter
 * engine is not served; see README.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Carries encoded messages between a channel's sender and the handler set on that channel. */
public interface BinaryMessenger {
	/** Sends message to the channel's handler; callback gets the reply, null when no handler is set. */
	void send(String channel, ByteBuffer message, BinaryReply callback);

	/** Sets the channel's handler; null removes it. */
	void setMessageHandler(String channel, BinaryMessageHandler handler);

	interface BinaryMessageHandler {
		void onMessage(ByteBuffer message, BinaryReply reply);
	}

	interface BinaryReply {
		void reply(ByteBuffer reply);
	}
}
