package com.ixnetor.util;

import android.util.Base64;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that Base64-encodes the bytes written to it into the wrapped stream, as they
 * come. The flags are those of android.util.Base64, with the same output as Base64.encode:
 * <ul>
 * <li>DEFAULT (0): lines of 76 characters, each ended by "\n", the last one too;</li>
 * <li>NO_WRAP: one line, no line ends;</li>
 * <li>CRLF: lines end with "\r\n";</li>
 * <li>NO_PADDING: no '=' at the end;</li>
 * <li>URL_SAFE: '-' and '_' in place of '+' and '/';</li>
 * <li>NO_CLOSE: close finishes the encoding but leaves the wrapped stream open.</li>
 * </ul>
 * The last group of fewer than three bytes is written by close, not by flush.
 */
public class Base64OutputStream extends FilterOutputStream {
	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final char[] ALPHABET_URL_SAFE =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

	/**
	 * Groups of four characters per line: 19 × 4 = 76 characters.
	 */
	private static final int LINE_GROUPS = 19;

	private final char[] mAlphabet;
	private final boolean mPadding;
	private final boolean mWrap;
	private final boolean mCrlf;
	private final boolean mCloseOut;

	/**
	 * Bytes waiting to complete a group of three.
	 */
	private final int[] mTail = new int[3];
	private int mTailLength;
	/**
	 * Groups written on the current line.
	 */
	private int mLineGroups;
	private final byte[] mBuffer = new byte[1024];
	private int mBufferLength;
	private boolean mClosed;

	public Base64OutputStream(OutputStream out, int flags) {
		super(out);
		mAlphabet = (flags & Base64.URL_SAFE) != 0 ? ALPHABET_URL_SAFE : ALPHABET;
		mPadding = (flags & Base64.NO_PADDING) == 0;
		mWrap = (flags & Base64.NO_WRAP) == 0;
		mCrlf = (flags & Base64.CRLF) != 0;
		mCloseOut = (flags & Base64.NO_CLOSE) == 0;
	}

	@Override
	public void write(int b) throws IOException {
		checkOpen();
		mTail[mTailLength++] = b & 0xff;
		if (mTailLength == 3) {
			encodeGroup(mTail[0], mTail[1], mTail[2]);
			mTailLength = 0;
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		checkOpen();
		if (off < 0 || len < 0 || off + len > b.length) {
			throw new IndexOutOfBoundsException();
		}
		int i = off;
		final int end = off + len;
		// Complete a group begun by an earlier write.
		while (mTailLength > 0 && i < end) {
			write(b[i++]);
		}
		while (end - i >= 3) {
			encodeGroup(b[i] & 0xff, b[i + 1] & 0xff, b[i + 2] & 0xff);
			i += 3;
		}
		while (i < end) {
			mTail[mTailLength++] = b[i++] & 0xff;
		}
	}

	/**
	 * Writes out what has been encoded so far and flushes the wrapped stream.
	 */
	@Override
	public void flush() throws IOException {
		checkOpen();
		flushBuffer();
		out.flush();
	}

	/**
	 * Encodes the last bytes, ends the last line and closes the wrapped stream unless NO_CLOSE was
	 * given. Closing again does nothing.
	 */
	@Override
	public void close() throws IOException {
		if (mClosed) {
			return;
		}
		mClosed = true;
		try {
			if (mTailLength == 1) {
				int b0 = mTail[0];
				put(mAlphabet[b0 >> 2]);
				put(mAlphabet[(b0 & 0x03) << 4]);
				if (mPadding) {
					put('=');
					put('=');
				}
				mLineGroups++;
			} else if (mTailLength == 2) {
				int b0 = mTail[0];
				int b1 = mTail[1];
				put(mAlphabet[b0 >> 2]);
				put(mAlphabet[((b0 & 0x03) << 4) | (b1 >> 4)]);
				put(mAlphabet[(b1 & 0x0f) << 2]);
				if (mPadding) {
					put('=');
				}
				mLineGroups++;
			}
			mTailLength = 0;
			if (mWrap && mLineGroups > 0) {
				putLineEnd();
			}
			flushBuffer();
			out.flush();
		} finally {
			if (mCloseOut) {
				out.close();
			}
		}
	}

	private void encodeGroup(int b0, int b1, int b2) throws IOException {
		put(mAlphabet[b0 >> 2]);
		put(mAlphabet[((b0 & 0x03) << 4) | (b1 >> 4)]);
		put(mAlphabet[((b1 & 0x0f) << 2) | (b2 >> 6)]);
		put(mAlphabet[b2 & 0x3f]);
		mLineGroups++;
		if (mWrap && mLineGroups == LINE_GROUPS) {
			putLineEnd();
		}
	}

	private void putLineEnd() throws IOException {
		if (mCrlf) {
			put('\r');
		}
		put('\n');
		mLineGroups = 0;
	}

	private void put(char c) throws IOException {
		if (mBufferLength == mBuffer.length) {
			flushBuffer();
		}
		mBuffer[mBufferLength++] = (byte) c;
	}

	private void flushBuffer() throws IOException {
		if (mBufferLength > 0) {
			out.write(mBuffer, 0, mBufferLength);
			mBufferLength = 0;
		}
	}

	private void checkOpen() throws IOException {
		if (mClosed) {
			throw new IOException("Base64OutputStream is closed");
		}
	}
}
