package com.bravilin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own TabSpec shadow keeps the indicator to itself, so the real TabHost.addTab found
 * none. This shadow replaces it and lets the real TabSpec code run.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
