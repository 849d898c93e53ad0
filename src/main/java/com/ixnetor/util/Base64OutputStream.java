package com.ixnetor.util;

import java.io.OutputStream;

/**
 * An OutputStream that Base64-encodes the bytes written to it into the wrapped stream; the flags
 * are those of android.util.Base64.
 */
public class Base64OutputStream extends android.util.Base64OutputStream {
	public Base64OutputStream(OutputStream out, int flags) {
		super(out, flags);
	}
}
