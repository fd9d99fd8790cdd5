/*
 * Binds the pull-to-refresh wrapper to a StaggeredGridView. The wrapper builds the grid through
 * createRefreshableView, lets a pull start only while the grid reports it is at its top, and
 * passes the load-more listener and adapter straight to the grid.
 */
package com.bravilin.utils.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.bravilin.utils.StaggeredGridView.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs from inside the superclass constructor, so it must not read any field of this class.
	 */
	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (id, padding) stay on this wrapper.
		return new StaggeredGridView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().isScrolledToTop();
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
