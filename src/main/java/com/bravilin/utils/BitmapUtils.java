package com.bravilin.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Resizing and JPEG encoding of the challenge pictures.
 */
public class BitmapUtils {

	private static final String TAG = BitmapUtils.class.getName();

	/**
	 * Scales the bitmap so that its longer side is maxSize, keeping its ratio.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		float ratio = (float) width / (float) height;
		if (ratio > 1) {
			width = maxSize;
			height = Math.max(1, (int) (maxSize / ratio));
		} else {
			height = maxSize;
			width = Math.max(1, (int) (maxSize * ratio));
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Writes the bitmap as a JPEG file; false when it cannot be written.
	 */
	public static boolean saveBitmapAsFile(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		return stream.toByteArray();
	}
}
