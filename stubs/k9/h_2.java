/*
 * Stand-in for Flutter's MessageCodec (io.flutter.plugin.common.MessageCodec), under the name the
 * app's code uses for it. The Flutter engine is not served; see README.
 */
package k9;

import java.nio.ByteBuffer;

/** Turns a channel's messages into bytes and back. */
public interface h_2<T> {
	ByteBuffer encodeMessage(T message);

	T decodeMessage(ByteBuffer message);
}
