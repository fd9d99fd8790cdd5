// Stand-in for the Facebook SDK 3.x: the web feed dialog, shown as a plain Android dialog with
// Share and Cancel buttons instead of Facebook's web page.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * This stub ignores the session, unlike the SDK's builder, which takes the access token
		 * from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}

	private static int sPostCount = 0;

	private final Context context;
	private final Bundle params;
	private final OnCompleteListener listener;

	private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
		this.context = context;
		this.params = params;
		this.listener = listener;
	}

	/** Share completes with a "post_id"; Cancel or Back completes with a FacebookOperationCanceledException. */
	public void show() {
		String message = "";
		if (params.getString("name") != null) {
			message = params.getString("name");
		}
		if (params.getString("description") != null) {
			message = message + (message.length() > 0 ? "\n\n" : "") + params.getString("description");
		}
		new AlertDialog.Builder(context)
				.setTitle("Post to Facebook")
				.setMessage(message)
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						// The post id comes from a counter kept in this stub, not from Facebook.
						values.putString("post_id", "post-" + (++sPostCount));
						complete(values, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						complete(null, new FacebookOperationCanceledException("User canceled the feed dialog"));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						complete(null, new FacebookOperationCanceledException("User canceled the feed dialog"));
					}
				})
				.show();
	}

	private void complete(final Bundle values, final FacebookException error) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(values, error);
				}
			});
		}
	}
}
