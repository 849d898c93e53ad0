package com.ixnetor.wordfeud.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Avatars kept as files in one directory, one file per user id holding the image bytes as
 * downloaded. A file older than the maximum age is not returned; when the files add up to more
 * than the maximum size, the oldest are deleted. A file's age is that of its last put.
 * 
 * get returns the decoded image with rounded corners, the way a freshly downloaded avatar is
 * shown. All methods may be called from any thread.
 */
public class BitmapCache {
	private static final String TAG = "BitmapCache";

	private File mDir;
	private int mMaxBytes;
	private long mMaxAgeMs;

	public BitmapCache(File dir, int maxBytes, long maxAgeMs) {
		mDir = dir;
		mMaxBytes = maxBytes;
		mMaxAgeMs = maxAgeMs;
		mDir.mkdirs();
	}

	/**
	 * The cached avatar, or null if there is none, it is too old, or it cannot be decoded; the
	 * last two are deleted.
	 */
	public synchronized Bitmap get(long id) {
		File file = getFile(id);
		if (!file.isFile()) {
			return null;
		}
		if (System.currentTimeMillis() - file.lastModified() > mMaxAgeMs) {
			file.delete();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			file.delete();
			return null;
		}
		return Utils.getRoundedCornerBitmap(bitmap);
	}

	/**
	 * Stores the image bytes for this id, replacing any earlier ones. Data larger than the whole
	 * cache is not stored. A failed write only logs.
	 */
	public synchronized void put(long id, byte[] data) {
		if (data == null || data.length > mMaxBytes) {
			return;
		}
		mDir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(getFile(id));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Could not cache bitmap " + id, e);
			return;
		}
		trim();
	}

	public synchronized void remove(long id) {
		getFile(id).delete();
	}

	/**
	 * Deletes the cached avatar if it was stored before timeMs (milliseconds since the epoch), for
	 * example before the user last changed it.
	 */
	public synchronized void expireIfOlderThan(long id, long timeMs) {
		File file = getFile(id);
		if (file.isFile() && file.lastModified() < timeMs) {
			file.delete();
		}
	}

	private File getFile(long id) {
		return new File(mDir, String.valueOf(id));
	}

	/**
	 * Deletes the oldest files until the rest fit in the maximum size.
	 */
	private void trim() {
		File[] files = mDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= mMaxBytes) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > mMaxBytes; i++) {
			long length = files[i].length();
			if (files[i].delete()) {
				total -= length;
			}
		}
	}
}
