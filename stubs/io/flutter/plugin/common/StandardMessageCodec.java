/*
 * Stand-in for Flutter's StandardMessageCodec under its own name. The Flutter engine is not
 * served; see README. It is the same codec as k9.p_2, the name the rest of the app's code uses,
 * whose g and p are readValueOfType and writeValue here.
 */
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class StandardMessageCodec extends k9.p_2 implements MessageCodec<Object> {
	public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

	@Override
	protected final Object g(byte type, ByteBuffer buffer) {
		return readValueOfType(type, buffer);
	}

	@Override
	protected final void p(ByteArrayOutputStream stream, Object value) {
		writeValue(stream, value);
	}

	protected Object readValueOfType(byte type, ByteBuffer buffer) {
		return super.g(type, buffer);
	}

	protected void writeValue(ByteArrayOutputStream stream, Object value) {
		super.p(stream, value);
	}
}
