package com.ixnetor.wordfeud.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	/**
	 * Null-safe equality: two nulls are equal, a null never equals a string. DialogHandler relies
	 * on this to find a dialog again whose negative or neutral button is null.
	 */
	public static boolean equalAndNotNull(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	/**
	 * Upper-cases the first character, for example "normal" gives "Normal". Null and "" are
	 * returned as they are.
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Reads the stream to its end as UTF-8. The stream is left open for the caller to close.
	 */
	public static String fromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = is.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}
