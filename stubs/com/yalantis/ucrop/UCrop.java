/*
 * Stand-in for the uCrop library (com.yalantis.ucrop), which is not served by Maven Central: the
 * members the app calls, keeping the library's names. UCropActivity does the crop; see README.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/** Builds the request for UCropActivity and reads its result. */
public class UCrop {
	public static final int REQUEST_CROP = 69;
	public static final int RESULT_ERROR = 96;

	static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
	static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
	static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
	static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
	static final String EXTRA_TOOLBAR_TITLE = "com.yalantis.ucrop.UcropToolbarTitleText";
	static final String EXTRA_COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
	static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

	private final Bundle extras = new Bundle();

	private UCrop(Uri source, Uri destination) {
		extras.putParcelable(EXTRA_INPUT_URI, source);
		extras.putParcelable(EXTRA_OUTPUT_URI, destination);
	}

	/** A crop of the image at source, written to destination. */
	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
		extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		extras.putInt(EXTRA_MAX_SIZE_X, width);
		extras.putInt(EXTRA_MAX_SIZE_Y, height);
		return this;
	}

	public UCrop withOptions(Options options) {
		extras.putAll(options.bundle);
		return this;
	}

	/** Starts the crop screen; its result comes to activity with REQUEST_CROP. */
	public void start(Activity activity) {
		activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
	}

	/** The cropped image's Uri in a RESULT_OK result. */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT_URI);
	}

	/** What went wrong, in a RESULT_ERROR result. */
	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	public static class Options {
		private final Bundle bundle = new Bundle();

		public void setToolbarTitle(String title) {
			bundle.putString(EXTRA_TOOLBAR_TITLE, title);
		}

		public void setCompressionFormat(Bitmap.CompressFormat format) {
			bundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
		}

		public void setCompressionQuality(int quality) {
			bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
		}

		/** This crop screen has no gestures: it crops the middle of the image. */
		public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
		}

		/** This crop screen has no bottom controls. */
		public void setHideBottomControls(boolean hide) {
		}
	}
}
