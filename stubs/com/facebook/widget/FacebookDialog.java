// Stand-in for the Facebook SDK 3.x: the native share dialogs. There is no Messenger app here, so
// the message dialog can never be presented.
package com.facebook.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FacebookDialog {

	public static class MessageDialogBuilder {

		public MessageDialogBuilder(Activity activity) {
		}

		public MessageDialogBuilder setCaption(String caption) {
			return this;
		}

		public MessageDialogBuilder setPicture(String picture) {
			return this;
		}

		public MessageDialogBuilder setLink(String link) {
			return this;
		}

		public MessageDialogBuilder setName(String name) {
			return this;
		}

		public MessageDialogBuilder setDescription(String description) {
			return this;
		}

		public MessageDialogBuilder setFragment(Fragment fragment) {
			return this;
		}

		/** Always false: the Messenger app is not installed. */
		public boolean canPresent() {
			return false;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	private FacebookDialog() {
	}

	/** Never reached by the app, since canPresent() is false. Does nothing. */
	public void present() {
	}
}
