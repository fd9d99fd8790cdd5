package com.bravilin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps its tabs in a list and finds the TabWidget only in an
 * activity's window, so the friends tab's FragmentTabHost (inflated in a fragment) had no tab
 * widget. This shadow replaces it and lets the real TabHost code run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
