/*
 * Stand-in for Flutter's StandardMessageCodec (io.flutter.plugin.common.StandardMessageCodec). The
 * Flutter engine is not served; see README. The encoding is this stand-in's own: a type byte, then
 * the value (numbers and sizes big-endian, strings as UTF-8).
 */
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Encodes null, Boolean, Integer, Long, Double, String, byte[], List and Map values. */
public class StandardMessageCodec implements MessageCodec<Object> {
	public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

	private static final byte NULL = 0;
	private static final byte TRUE = 1;
	private static final byte FALSE = 2;
	private static final byte INT = 3;
	private static final byte LONG = 4;
	private static final byte DOUBLE = 6;
	private static final byte STRING = 7;
	private static final byte BYTE_ARRAY = 8;
	private static final byte LIST = 12;
	private static final byte MAP = 13;

	@Override
	public ByteBuffer encodeMessage(Object message) {
		if (message == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		writeValue(stream, message);
		return ByteBuffer.wrap(stream.toByteArray());
	}

	@Override
	public Object decodeMessage(ByteBuffer message) {
		if (message == null) {
			return null;
		}
		Object value = readValue(message);
		if (message.hasRemaining()) {
			throw new IllegalArgumentException("Message corrupted");
		}
		return value;
	}

	/** Writes value: its type byte, then its contents. */
	protected void writeValue(ByteArrayOutputStream stream, Object value) {
		if (value == null) {
			stream.write(NULL);
		} else if (value instanceof Boolean) {
			stream.write((Boolean) value ? TRUE : FALSE);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			stream.write(INT);
			writeBytes(stream, ByteBuffer.allocate(4).putInt(((Number) value).intValue()).array());
		} else if (value instanceof Long) {
			stream.write(LONG);
			writeBytes(stream, ByteBuffer.allocate(8).putLong((Long) value).array());
		} else if (value instanceof Double || value instanceof Float) {
			stream.write(DOUBLE);
			writeBytes(stream, ByteBuffer.allocate(8).putDouble(((Number) value).doubleValue()).array());
		} else if (value instanceof CharSequence) {
			stream.write(STRING);
			writeSized(stream, value.toString().getBytes(StandardCharsets.UTF_8));
		} else if (value instanceof byte[]) {
			stream.write(BYTE_ARRAY);
			writeSized(stream, (byte[]) value);
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			stream.write(LIST);
			writeSize(stream, list.size());
			for (Object item : list) {
				writeValue(stream, item);
			}
		} else if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			stream.write(MAP);
			writeSize(stream, map.size());
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				writeValue(stream, entry.getKey());
				writeValue(stream, entry.getValue());
			}
		} else {
			// Unlike Flutter's StandardMessageCodec, which also encodes BigInteger and int[],
			// long[], float[] and double[] values, this stub throws for them here.
			throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
		}
	}

	/** Reads the value of the type whose byte was just read. */
	protected Object readValueOfType(byte type, ByteBuffer buffer) {
		switch (type) {
			case NULL:
				return null;
			case TRUE:
				return true;
			case FALSE:
				return false;
			case INT:
				return buffer.getInt();
			case LONG:
				return buffer.getLong();
			case DOUBLE:
				return buffer.getDouble();
			case STRING:
				return new String(readSized(buffer), StandardCharsets.UTF_8);
			case BYTE_ARRAY:
				return readSized(buffer);
			case LIST: {
				int size = buffer.getInt();
				List<Object> list = new ArrayList<>(size);
				for (int i = 0; i < size; i++) {
					list.add(readValue(buffer));
				}
				return list;
			}
			case MAP: {
				int size = buffer.getInt();
				Map<Object, Object> map = new HashMap<>();
				for (int i = 0; i < size; i++) {
					map.put(readValue(buffer), readValue(buffer));
				}
				return map;
			}
			default:
				// Flutter's codec also decodes big integers and int, long, float and double
				// arrays, but this stub has no cases for their type bytes, so a message holding
				// one throws here.
				throw new IllegalArgumentException("Message corrupted");
		}
	}

	private Object readValue(ByteBuffer buffer) {
		if (!buffer.hasRemaining()) {
			throw new IllegalArgumentException("Message corrupted");
		}
		return readValueOfType(buffer.get(), buffer);
	}

	private static void writeSize(ByteArrayOutputStream stream, int size) {
		writeBytes(stream, ByteBuffer.allocate(4).putInt(size).array());
	}

	private static void writeSized(ByteArrayOutputStream stream, byte[] bytes) {
		writeSize(stream, bytes.length);
		writeBytes(stream, bytes);
	}

	private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
		stream.write(bytes, 0, bytes.length);
	}

	private static byte[] readSized(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.getInt()];
		buffer.get(bytes);
		return bytes;
	}
}
