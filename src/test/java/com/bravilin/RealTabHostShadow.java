package com.bravilin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps its tabs in a list and finds the TabWidget only in an
 * activity's window, so the friends tab's FragmentTabHost (inflated in a fragment) had no tab
 * widget. These shadows replace it and its TabSpec's and let the real TabHost code run
 * (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
