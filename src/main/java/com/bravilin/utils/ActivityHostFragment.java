/*
 * Shows an activity's window inside a fragment. onCreateView starts the activity class that a
 * subclass returns from getActivityClass through the local activity manager under the fixed tag
 * "hosted", then prepares the window's decor view and returns it as the fragment's view.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
	
	private static final String ACTIVITY_TAG="hosted";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intent intent = new Intent(getActivity(), getActivityClass());
		Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
		View view = (window != null ? window.getDecorView() : null);

		if (view != null) {
			// A view can have only one parent, so the decor view is detached from its current
			// parent first; attaching it to the fragment's container would throw otherwise.
			final ViewParent parent = view.getParent();
			if (parent != null) {
				ViewGroup viewParent = (ViewGroup) parent;
				viewParent.removeView(view);
			}
			view.setVisibility(View.VISIBLE);
			view.setFocusableInTouchMode(true);
			if (view instanceof ViewGroup) {
				((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
		}

		return view;
	}

	protected abstract Class<? extends Activity> getActivityClass();
}
