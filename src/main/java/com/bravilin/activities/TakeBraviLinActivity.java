/*
 * Turns a picture from the camera, the gallery or a shared stream into a bitmap and hands it to
 * the challenge manager's pointillize filter, with the spinner showing meanwhile. The inner
 * receiver hears the manager's filtered broadcast, hides the spinner and opens the filtered
 * preview. It is registered in onCreate, before any filtering can start, and unregistered in
 * onDestroy. Camera and gallery answers come back through onActivityResult, told apart by the two
 * request codes. The camera writes into a fixed file in the external cache, which is read back
 * once the capture succeeds.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import com.bravilin.R;
import com.bravilin.managers.WPChallengeManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * First step of a new challenge: a photo from the camera, the gallery or a shared image goes
 * through the filter, then the filtered preview opens.
 */
public class TakeBraviLinActivity extends Activity implements View.OnClickListener {

	/**
	 * The two codes must differ, since onActivityResult tells the camera and the gallery answers
	 * apart only by them.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;
	/**
	 * Pictures are decoded at most about this size, which is enough for the filter and the
	 * uploaded sizes.
	 */
	private static final int MAX_IMAGE_SIZE = 1200;

	private ProgressBar mProgressBar;
	private WPImageFiltredReceiver mWPImageFiltredReceiver = new WPImageFiltredReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_take_bravilin);
		mProgressBar = (ProgressBar) findViewById(R.id.take_bravilin_pb);
		findViewById(R.id.take_bravilin_camera_btn).setOnClickListener(this);
		findViewById(R.id.take_bravilin_gallery_btn).setOnClickListener(this);
		registerReceiver(mWPImageFiltredReceiver, new IntentFilter(WPChallengeManager.WP_IMAGE_FILTRED));

		// A share to this activity carries the image as EXTRA_STREAM and is filtered at once;
		// without it the user picks a source with the buttons.
		Uri sharedImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (sharedImageUri != null) {
			filterImage(sharedImageUri);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWPImageFiltredReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_bravilin_camera_btn:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera saves the full picture to that file rather than
			// returning a thumbnail, and onActivityResult reads the same path back.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			break;
		case R.id.take_bravilin_gallery_btn:
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			startActivityForResult(galleryIntent, GALLERY_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result does nothing, and so does a gallery answer without a Uri.
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA_REQUEST) {
				filterImage(Uri.fromFile(getCameraFile()));
			} else if (requestCode == GALLERY_REQUEST && data != null && data.getData() != null) {
				filterImage(data.getData());
			}
		}
	}

	/**
	 * The name is the same each time, so each capture replaces the previous one.
	 */
	private File getCameraFile() {
		return new File(getExternalCacheDir(), "camera.jpg");
	}

	private void filterImage(Uri imageUri) {
		Bitmap picture = decodeImage(imageUri);
		// decodeImage gives null when the stream cannot be opened or read, or the data is not an
		// image; nothing starts then and the spinner stays hidden.
		if (picture != null) {
			mProgressBar.setVisibility(View.VISIBLE);
			WPChallengeManager.getInstance().processImgPointillizeFilter(picture);
		}
	}

	private Bitmap decodeImage(Uri imageUri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight without allocating pixels; it uses
			// up the stream, so a second stream is opened for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Integer division of the longer side: 4000x3000 gives 4000 / 1200 = 3. Any image
			// under 2400 px on its longer side gives 0, raised to 1, and is decoded at full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_IMAGE_SIZE);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(imageUri);
			Bitmap picture = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return picture;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The filtered picture is written: show it.
	 */
	private class WPImageFiltredReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The spinner shown by filterImage is hidden before the preview opens.
			mProgressBar.setVisibility(View.GONE);
			startActivity(new Intent(TakeBraviLinActivity.this, BraviLinFiltredPreviewActivity.class));
		}
	}
}
