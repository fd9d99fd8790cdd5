package com.bravilin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Image files under the public Pictures directory: "BraviLin" holds captured images and "BraviLin_box"
 * holds memo images, each named <id>.jpg.
 */
public class WPImageStorage {
	private static final String TAG = WPImageStorage.class.getName();
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");

	/**
	 * Returns null only when the directory is missing and cannot be created. The file itself is
	 * not created, and the id becomes the file name unchanged.
	 */
	public static File getWPTakedUpImgaeOutputMediaFile(String id) {

		File mediaFile = null;

		File mediaStorageDir = new File(
				Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"BraviLin");


		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.e("Create file", "failed to create directory");
				return mediaFile;
			}
		}

		// Create a media file name
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ id + ".jpg");
		return mediaFile;

	}

	/**
	 * Same as above, but in BraviLin_box.
	 */
	public static File getWPMemoImgaeOutputMediaFile(String id) {

		File mediaFile = null;

		File mediaStorageDir = new File(
				Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"BraviLin_box");


		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.e("Create file", "failed to create directory");
				return mediaFile;
			}
		}

		// Create a media file name
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ id + ".jpg");
		return mediaFile;

	}

	/**
	 * Decodes the source and re-encodes it as JPEG at quality 90 into BraviLin_box/<imageId>.jpg.
	 * Returns false on a null file, an empty id, an undecodable source or a write error.
	 */
	public static Boolean saveWPMemoImgInMediaDir(File wPImageFile, String imageId) {

		Boolean isImageSaved = true;

		if(wPImageFile == null || TextUtils.isEmpty(imageId))
		{
			isImageSaved = false;
			return isImageSaved;
		}

		// A null target (the directory could not be made) makes the stream constructor throw. That
		// throw lands in the catch and yields false.
		final File mediaFile = getWPMemoImgaeOutputMediaFile(imageId);
		Bitmap bitmap = null;
		final String existImgPath = wPImageFile.getAbsolutePath();
		if (!TextUtils.isEmpty(existImgPath)) {
			bitmap = BitmapFactory.decodeFile(existImgPath);
		}

		if (bitmap == null || bitmap.equals("")) {
			isImageSaved = false;

		} else {
			try {

				final FileOutputStream out = new FileOutputStream(mediaFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

					out.flush();
				} finally {
					out.close();
				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				isImageSaved = false;
			} finally {
				// Runs in finally, so the decoded pixels are released whether or not the write
				// succeeded.
				bitmap.recycle();
			}
		}


		return isImageSaved;
	}

	/**
	 * imagename is appended straight onto the directory path, so it must begin with a separator,
	 * as callers pass "/" + name + ".jpg". Returns null when the directory does not exist.
	 */
	public static File getWPImage(String imagename) {

		File mediaImage=null;
		try {

			final
			File mediaStorageDir = new File(
					Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"BraviLin_box");
			if (!mediaStorageDir.exists()) {
				return mediaImage;
			} else {
				mediaImage = new File(mediaStorageDir.getPath() + imagename);
				return mediaImage;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return mediaImage;
	}

	public static void saveWPMemoImg(File wPImageFile,
			String imageName) {
		saveWPMemoImgInMediaDir(wPImageFile, imageName);

	}

	/**
	 * Existence means the file fully decodes. A missing file, an undecodable file or an
	 * out-of-memory error during decode all count as absent.
	 */
	public static boolean checkifWPImageExists(String imagename) {
		Bitmap bitmap = null;
		boolean fileExists=false;
		File file = WPImageStorage.getWPImage("/" + imagename + ".jpg");
		if (file == null) {
			return fileExists;
		}

		final String path = file.getAbsolutePath();
		if (path != null) {

			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e) {
				return fileExists;

			}
		}
		if (bitmap == null || bitmap.equals("")) {
			fileExists=false;
		} else {
			fileExists=true;
			bitmap.recycle();
		}
		return fileExists;
	}

	/**
	 * Returns the absolute path only when the image exists and decodes, otherwise null. An empty
	 * name skips the check.
	 */
	public static String getImageFromWPMemo(String imagename) {
		String imgPath = null;

		if (TextUtils.isEmpty(imagename) || !WPImageStorage.checkifWPImageExists(imagename)) {
			return imgPath;
		}

		File file = WPImageStorage.getWPImage("/" + imagename + ".jpg");

		imgPath = file.getAbsolutePath();
		return imgPath;

	}

	/**
	 * A null bitmap still creates, or truncates to empty, the target file. Nothing is written when
	 * the folder cannot be made.
	 */
	public static void saveWPTakedUpImgFilePaths(Bitmap bitPic, String saveFilenamePrefix) {

		final
		File saveFile = getWPTakedUpImgaeOutputMediaFile(saveFilenamePrefix);
		if (saveFile == null) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			try {
				if(bitPic != null) {
					fos.write(BitmapUtils.bitmapToByteArray(bitPic));
				}
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result of delete is ignored, so a missing file, or a folder that cannot be made, is not
	 * an error.
	 */
	public static void removeWPSentImgFilePaths(String fileId) {
		File wPSentImgFile = getWPMemoImgaeOutputMediaFile(fileId);
		if (wPSentImgFile != null) {
			wPSentImgFile.delete();
		}
	}

	/**
	 * Lists supported images in BraviLin in listFiles order, which is unspecified. The list is empty
	 * when the directory is absent.
	 */
	public static ArrayList<String> getWPTakedUpImgFilePaths() {

		ArrayList<String> filePaths = new ArrayList<String>();

		File directory = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"BraviLin" );
		// check for directory
		if(directory.isDirectory()){
			// getting list of file paths
			File[] listFiles = directory.listFiles();
			// Check for count
			if (listFiles.length > 0) {
				// loop through all files
				for (int i = 0; i < listFiles.length; i++) {
					// get file path
					String filePath = listFiles[i].getAbsolutePath();
					// check for supported file extension
					if (IsSupportedFile(filePath)) {
						filePaths.add(filePath);
					}
				}
			}
		}
		return filePaths;
	}

	public static ArrayList<String> getWPBoxImgFilePaths() {

		ArrayList<String> filePaths = new ArrayList<String>();

		File directory = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"BraviLin_box" );
		// check for directory
		if(directory.isDirectory()){
			// getting list of file paths
			File[] listFiles = directory.listFiles();
			// Check for count
			if (listFiles.length > 0) {
				// loop through all files
				for (int i = 0; i < listFiles.length; i++) {
					// get file path
					String filePath = listFiles[i].getAbsolutePath();
					// check for supported file extension
					if (IsSupportedFile(filePath)) {
						filePaths.add(filePath);
					}
				}
			}
		}
		return filePaths;
	}

	/**
	 * Check supported file extensions
	 */
	private static boolean IsSupportedFile(String filePath) {
		// The extension is everything after the last dot, lower-cased: "a.JPG" passes, while
		// "a.gif" fails. A name with no dot is taken whole as its extension and fails.
		String ext = filePath.substring((filePath.lastIndexOf(".") + 1), filePath.length());

		if (FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
			return true;
		else
			return false;
	}

}
