package com.bravilin.utils.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a refreshable view under a small header (a ProgressBar). Dragging down while the view is
 * at its top moves it down with the finger; released after a drag of at least PULL_THRESHOLD_DP,
 * it calls the refresh listener once and shows the header until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_THRESHOLD_DP = 64;
	// The content moves by half the finger's travel.
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final ProgressBar mHeaderView;
	private final int mTouchSlop;
	private final int mPullThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialMotionX;
	private float mInitialMotionY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
		mHeaderView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderView.setVisibility(View.GONE);
		LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headerParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mHeaderView, headerParams);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionX = ev.getX();
				mInitialMotionY = ev.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mInitialMotionY;
				// Taken from the refreshable view only for a downward drag while it is at its top.
				if(mMode != Mode.DISABLED && !mRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialMotionX)
						&& isReadyForPullStart()) mIsBeingDragged = true;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!mIsBeingDragged) return false;
		float pull = Math.max(0, ev.getY() - mInitialMotionY);
		switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				scrollTo(0, -(int) (pull / FRICTION));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				scrollTo(0, 0);
				if(ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= mPullThreshold) {
					// Set before the listener is called, so that it may call onRefreshComplete().
					mRefreshing = true;
					mHeaderView.setVisibility(View.VISIBLE);
					if(mOnRefreshListener != null) mOnRefreshListener.onRefresh(this);
				}
				break;
		}
		return true;
	}
}
