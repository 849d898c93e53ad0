package com.ixnetor.wordfeud.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Utils {

	/**
	 * Appended to the password before hashing; the server stores and compares the hashed form.
	 */
	public static final String PASSWORD_SALT = "tilegame-password-salt";

	/**
	 * Corner radius of avatars, as a fraction of their smaller side: 40 px gives 4.8 px.
	 */
	private static final float CORNER_RADIUS_FRACTION = 0.12f;

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Reports something that should never happen. It only logs, so the caller carries on with
	 * its fallback.
	 */
	public static void debugFail(String tag, String message) {
		Log.e(tag, "debugFail: " + message);
	}

	public static void debugFail(String tag, String message, Throwable t) {
		Log.e(tag, "debugFail: " + message, t);
	}

	/**
	 * SHA-1 of the UTF-8 bytes of password + PASSWORD_SALT, as 40 lower-case hex digits. A null
	 * password hashes as "".
	 */
	public static String getHashedPassword(String password) {
		if (password == null) {
			password = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] hash = digest.digest((password + PASSWORD_SALT).getBytes("UTF-8"));
			char[] hex = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				hex[2 * i] = HEX_DIGITS[(hash[i] >> 4) & 0xf];
				hex[2 * i + 1] = HEX_DIGITS[hash[i] & 0xf];
			}
			return new String(hex);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True if both dates are null, or neither is and they lie at most deltaMs apart.
	 */
	public static boolean datesEqualDeltaMs(Date a, Date b, int deltaMs) {
		if (a == null || b == null) {
			return a == b;
		}
		return Math.abs(a.getTime() - b.getTime()) <= deltaMs;
	}

	/**
	 * A copy of the bitmap with rounded, transparent corners. Null gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColor(0xff000000);
		RectF rect = new RectF(0, 0, width, height);
		float radius = Math.min(width, height) * CORNER_RADIUS_FRACTION;
		canvas.drawRoundRect(rect, radius, radius, paint);

		// Only the pixels inside the rounded rect drawn above keep the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return output;
	}

	/**
	 * Scales the bitmap to size x size, whatever its aspect, and rounds its corners. Null gives
	 * null.
	 */
	public static Bitmap getScaledRoundedCornerBitmap(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
		return getRoundedCornerBitmap(scaled);
	}
}
