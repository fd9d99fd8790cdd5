/*
 * Declares two setters for attaching an empty-state view.
 */
package com.bravilin.utils.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyViewInternal(View emptyView);
	void setEmptyView(View emptyView);
	
}
