/*
 * Stand-in for the Flutter engine's DartExecutor, the messenger between the Dart side and the
 * plugins. The Flutter engine is not served; see README. Here both ends are in this process: a
 * message sent on a channel goes straight to the handler set on that channel, and its reply back.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
	private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

	@Override
	public void send(String channel, ByteBuffer message, BinaryReply callback) {
		BinaryMessageHandler handler = handlers.get(channel);
		BinaryReply reply = callback != null ? callback : ignored -> { };
		if (handler == null) {
			reply.reply(null);
		} else {
			handler.onMessage(message, reply);
		}
	}

	@Override
	public void setMessageHandler(String channel, BinaryMessageHandler handler) {
		if (handler == null) {
			handlers.remove(channel);
		} else {
			handlers.put(channel, handler);
		}
	}
}
