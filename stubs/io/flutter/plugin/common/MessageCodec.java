/*
 * Stand-in for Flutter's MessageCodec (io.flutter.plugin.common.MessageCodec). The Flutter engine
 * is not served; see README.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Turns a channel's messages into bytes and back. */
public interface MessageCodec<T> {
	ByteBuffer encodeMessage(T message);

	T decodeMessage(ByteBuffer message);
}
