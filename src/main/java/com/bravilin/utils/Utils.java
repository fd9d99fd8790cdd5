package com.bravilin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravilin.BraviLinApplication;
import com.bravilin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shared helpers: id tables, the working picture files, dialogs and screen measures.
 */
public class Utils {

	/**
	 * True when the array holds the id; a null array holds nothing.
	 */
	public static boolean isArrayContains(String id, String[] array) {
		if (array != null) {
			for (String item : array) {
				if (item != null && item.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both arrays one after the other; a null array counts as empty.
	 */
	public static String[] combine(String[] first, String[] second) {
		ArrayList<String> result = new ArrayList<String>();
		if (first != null) {
			Collections.addAll(result, first);
		}
		if (second != null) {
			Collections.addAll(result, second);
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * The folder of the challenge being made (its original, filtered and thumbnail pictures),
	 * apart from the solved pictures and the box.
	 */
	private static File getWPImageDirectory() {
		File directory = new File(BraviLinApplication.getInstance()
				.getExternalFilesDir(null), "wp_images");
		directory.mkdirs();
		return directory;
	}

	public static File getWPOriginalOrFiltredImgaeOutputMediaFile(int index,
			boolean isFiltred) {
		return new File(getWPImageDirectory(), (isFiltred ? "filtred_"
				: "original_") + index + ".jpg");
	}

	public static File getWPThumbnailFiltredImgaeOutputMediaFile(int index) {
		return new File(getWPImageDirectory(), "thumbnail_" + index + ".jpg");
	}

	public static void clearWPImageDirectory() {
		File[] files = getWPImageDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The numbers 0 to count - 1 in a random order.
	 */
	public static ArrayList<Integer> getRondomNoRepeatNumberArray(int count) {
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);
		return numbers;
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Shows a two-button alert dialog and returns it.
	 */
	public static Dialog WPshowDefaultAlertDialog(Activity activity,
			CharSequence title, CharSequence message,
			CharSequence positiveText, CharSequence negativeText,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener,
			boolean isCancelable) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setCancelable(isCancelable).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Tells the user that this version is no longer served and offers the store page.
	 */
	public static void displayUpdateAppDialog(final Activity activity) {
		WPshowDefaultAlertDialog(activity,
				activity.getText(R.string.wp_update_app_title),
				activity.getText(R.string.wp_update_app_message),
				activity.getText(R.string.wp_ok),
				activity.getText(R.string.wp_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ activity.getPackageName())));
					}
				}, null, false);
	}

	/**
	 * Unregisters the receiver from the context; one that is not registered there is passed over.
	 */
	public static void unregisterReceiverIfRegistered(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
