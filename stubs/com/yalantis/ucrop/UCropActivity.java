/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity); see UCrop. It crops the
 * middle of the source image to the asked aspect ratio, scales it down to the asked maximum size,
 * shows it, and on OK writes it to the destination in the asked format and quality. Source and
 * destination are file Uris, as the app gives.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * onCreate decodes the source, crops and scales it once into cropped, and shows it above a single
 * OK button. save() writes cropped and finishes with RESULT_OK. Every decode, crop or write
 * failure finishes through fail() with UCrop.RESULT_ERROR. Unlike uCrop, which opens sources
 * through the content resolver, decode reads the Uri's path as a file.
 */
public class UCropActivity extends Activity {
	public static final int NONE = 0;
	public static final int ALL = 3;

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		if (request.hasExtra(UCrop.EXTRA_TOOLBAR_TITLE)) {
			setTitle(request.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE));
		}
		try {
			cropped = crop(decode(request.getParcelableExtra(UCrop.EXTRA_INPUT_URI)),
					request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
					request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
		} catch (IOException | RuntimeException e) {
			fail(e);
			return;
		}
		ImageView preview = new ImageView(this);
		preview.setImageBitmap(cropped);
		Button done = new Button(this);
		done.setId(android.R.id.button1);
		done.setText(android.R.string.ok);
		done.setOnClickListener(v -> save());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(done);
		setContentView(layout);
	}

	private Bitmap decode(Uri source) throws IOException {
		try (InputStream in = new FileInputStream(source.getPath())) {
			Bitmap image = BitmapFactory.decodeStream(in);
			if (image == null) {
				throw new IOException("Not an image: " + source);
			}
			return image;
		}
	}

	/** The middle of image at ratioX:ratioY, scaled down to fit maxWidth x maxHeight (0: no limit). */
	private static Bitmap crop(Bitmap image, float ratioX, float ratioY, int maxWidth, int maxHeight) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (ratioX > 0 && ratioY > 0) {
			if (width * ratioY > height * ratioX) {
				width = Math.max(1, Math.round(height * ratioX / ratioY));
			} else {
				height = Math.max(1, Math.round(width * ratioY / ratioX));
			}
		}
		Bitmap middle = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
		float scale = Math.min(maxWidth > 0 ? (float) maxWidth / width : 1, maxHeight > 0 ? (float) maxHeight / height : 1);
		if (scale >= 1) {
			return middle;
		}
		return Bitmap.createScaledBitmap(middle, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
	}

	private void save() {
		Intent request = getIntent();
		Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		String format = request.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
		try (OutputStream out = new FileOutputStream(destination.getPath())) {
			cropped.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG,
					request.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
		} catch (IOException | RuntimeException e) {
			fail(e);
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
		finish();
	}

	private void fail(Throwable error) {
		setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
		finish();
	}
}
