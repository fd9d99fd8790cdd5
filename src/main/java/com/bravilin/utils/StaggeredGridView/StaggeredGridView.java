package com.bravilin.utils.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Two-column grid scrolling vertically. Each adapter cell goes, in adapter order, into the shorter
 * column; the footer view sits below the cells. Cells are placed as the user scrolls down, and only
 * the cells in sight are attached: the others are given back to the adapter as convertView.
 */
public class StaggeredGridView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private int mItemCount;
	// Column, top and height of the cells placed so far (positions 0 to mPlacedCount - 1), in
	// content coordinates (the view's scrollY is the content offset).
	private int[] mItemColumns = new int[0];
	private int[] mItemTops = new int[0];
	private int[] mItemHeights = new int[0];
	private int mPlacedCount;
	private final int[] mColumnBottoms = new int[2];
	private int mColumnWidth;
	private final SparseArray<View> mActiveViews = new SparseArray<View>();
	private final ArrayList<View> mScrapViews = new ArrayList<View>();
	private View mFooterView;
	private OnLoadmoreListener mOnLoadmoreListener;
	private boolean mLoadmoreCalled;

	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastMotionY;
	private boolean mIsDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			mLoadmoreCalled = false;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if(mScroller.computeScrollOffset()) {
				// The fling stops at either end of the content.
				if(userScrollBy(mScroller.getCurrY() - getScrollY())) postOnAnimation(this);
				else mScroller.abortAnimation();
			}
		}
	};

	public StaggeredGridView(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
	}

	public void setAdapter(ListAdapter adapter) {
		if(mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		// Views of the previous adapter are dropped, not reused.
		for(int i = 0; i < mActiveViews.size(); i++) removeViewInLayout(mActiveViews.valueAt(i));
		mActiveViews.clear();
		mScrapViews.clear();
		mAdapter = adapter;
		if(mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		mObserver.onChanged();
	}

	public void setFooterView(View footerView) {
		if(mFooterView != null) removeView(mFooterView);
		mFooterView = footerView;
		addView(footerView);
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mOnLoadmoreListener = listener;
	}

	public void setSelectionToTop() {
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}

	/** True when the first row is fully in sight, so a pull down may start a refresh. */
	public boolean isScrolledToTop() {
		return getScrollY() <= 0;
	}

	/** Scrolls the content, within its bounds, and lays out the cells then in sight. */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(0, Math.max(0, y));
		fill();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!mDataChanged) {
			// Attached cells are measured again (an image or a text may have changed), and the cells
			// below move with their new heights.
			for(int i = 0; i < mActiveViews.size(); i++) {
				View child = mActiveViews.valueAt(i);
				measureAtWidth(child, mColumnWidth);
				mItemHeights[mActiveViews.keyAt(i)] = child.getMeasuredHeight();
			}
			mColumnBottoms[0] = mColumnBottoms[1] = getPaddingTop();
			for(int position = 0; position < mPlacedCount; position++) placeItem(position);
		}
		if(mFooterView != null) measureAtWidth(mFooterView, getWidth() - getPaddingLeft() - getPaddingRight());
		scrollTo(0, getScrollY());
	}

	private void fill() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if(width <= 0) return;
		if(mDataChanged || width / 2 != mColumnWidth) resetItems(width / 2);
		int top = getScrollY();
		int bottom = top + getHeight();
		// Cells are placed in adapter order until both columns reach the bottom of the view.
		while(mPlacedCount < mItemCount && Math.min(mColumnBottoms[0], mColumnBottoms[1]) < bottom) {
			View child = obtainView(mPlacedCount);
			mActiveViews.put(mPlacedCount, child);
			mItemHeights[mPlacedCount] = child.getMeasuredHeight();
			placeItem(mPlacedCount);
			// A cell placed above the view (after a reset while scrolled down) is given back at once.
			if(!isItemInside(mPlacedCount, top, bottom)) recycleActiveView(mActiveViews.indexOfKey(mPlacedCount));
			mPlacedCount++;
		}
		if(mPlacedCount == mItemCount) {
			int maxScrollY = Math.max(0, getContentBottom() - getHeight());
			if(top > maxScrollY) {
				super.scrollTo(0, maxScrollY);
				top = maxScrollY;
				bottom = top + getHeight();
			}
		}
		// Cells out of sight are detached for reuse; cells in sight are attached and laid out.
		for(int i = mActiveViews.size() - 1; i >= 0; i--) {
			if(!isItemInside(mActiveViews.keyAt(i), top, bottom)) recycleActiveView(i);
		}
		for(int position = 0; position < mPlacedCount; position++) {
			if(!isItemInside(position, top, bottom)) continue;
			View child = mActiveViews.get(position);
			if(child == null) {
				child = obtainView(position);
				mActiveViews.put(position, child);
			}
			int left = getPaddingLeft() + mItemColumns[position] * mColumnWidth;
			child.layout(left, mItemTops[position], left + mColumnWidth, mItemTops[position] + mItemHeights[position]);
		}
		if(mFooterView != null) {
			int footerTop = Math.max(mColumnBottoms[0], mColumnBottoms[1]);
			mFooterView.layout(getPaddingLeft(), footerTop, getPaddingLeft() + width, footerTop + mFooterView.getMeasuredHeight());
		}
		invalidate();
	}

	private void resetItems(int columnWidth) {
		for(int i = mActiveViews.size() - 1; i >= 0; i--) recycleActiveView(i);
		mColumnWidth = columnWidth;
		mItemCount = mAdapter != null ? mAdapter.getCount() : 0;
		mItemColumns = new int[mItemCount];
		mItemTops = new int[mItemCount];
		mItemHeights = new int[mItemCount];
		mPlacedCount = 0;
		mColumnBottoms[0] = mColumnBottoms[1] = getPaddingTop();
		mDataChanged = false;
	}

	/** Puts the cell, whose height is known, at the bottom of the shorter column. */
	private void placeItem(int position) {
		int column = mColumnBottoms[1] < mColumnBottoms[0] ? 1 : 0;
		mItemColumns[position] = column;
		mItemTops[position] = mColumnBottoms[column];
		mColumnBottoms[column] += mItemHeights[position];
	}

	private boolean isItemInside(int position, int top, int bottom) {
		return mItemTops[position] < bottom && mItemTops[position] + mItemHeights[position] > top;
	}

	private int getContentBottom() {
		int footerHeight = mFooterView != null && mFooterView.getVisibility() != View.GONE ? mFooterView.getMeasuredHeight() : 0;
		return Math.max(mColumnBottoms[0], mColumnBottoms[1]) + footerHeight + getPaddingBottom();
	}

	private View obtainView(int position) {
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View child = mAdapter.getView(position, convertView, this);
		LayoutParams params = child.getLayoutParams();
		if(params == null) params = generateDefaultLayoutParams();
		addViewInLayout(child, -1, params, true);
		measureAtWidth(child, mColumnWidth);
		return child;
	}

	private void recycleActiveView(int index) {
		View child = mActiveViews.valueAt(index);
		mActiveViews.removeAt(index);
		removeViewInLayout(child);
		// A view is reused only when the adapter has a single view type.
		if(mAdapter != null && mAdapter.getViewTypeCount() == 1) mScrapViews.add(child);
	}

	private void measureAtWidth(View child, int width) {
		LayoutParams params = child.getLayoutParams();
		int heightSpec = params != null && params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	/**
	 * Scroll asked by the user (drag or fling). Calls the load-more listener once when the end of
	 * the cells comes into sight. Returns false when an end of the content stopped the scroll.
	 */
	private boolean userScrollBy(int dy) {
		int wantedScrollY = getScrollY() + dy;
		scrollTo(0, wantedScrollY);
		boolean atEnd = mItemCount > 0 && mPlacedCount == mItemCount
				&& getScrollY() + getHeight() >= Math.max(mColumnBottoms[0], mColumnBottoms[1]);
		if(!atEnd) mLoadmoreCalled = false;
		else if(!mLoadmoreCalled) {
			mLoadmoreCalled = true;
			if(mOnLoadmoreListener != null) mOnLoadmoreListener.onLoadmore();
		}
		return getScrollY() == wantedScrollY;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag takes the gesture from the cell under the finger.
		switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchEnd();
				break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(ev);
				break;
			case MotionEvent.ACTION_UP:
				if(mIsDragging) {
					mVelocityTracker.addMovement(ev);
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityY = (int) mVelocityTracker.getYVelocity();
					if(Math.abs(velocityY) > mMinimumVelocity) {
						mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, Integer.MAX_VALUE);
						postOnAnimation(mFlingRunnable);
					}
				}
				onTouchEnd();
				break;
			case MotionEvent.ACTION_CANCEL:
				onTouchEnd();
				break;
		}
		return true;
	}

	private void onTouchDown(MotionEvent ev) {
		// A touch stops a fling.
		mScroller.abortAnimation();
		if(mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
		else mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);
		mDownY = mLastMotionY = ev.getY();
		mIsDragging = false;
	}

	private void onTouchMove(MotionEvent ev) {
		if(mVelocityTracker == null) return;
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		if(!mIsDragging) {
			if(Math.abs(y - mDownY) > mTouchSlop) {
				mIsDragging = true;
				mLastMotionY = y;
			}
		}
		else {
			int dy = (int) (mLastMotionY - y);
			if(dy != 0) {
				userScrollBy(dy);
				mLastMotionY -= dy;
			}
		}
	}

	private void onTouchEnd() {
		mIsDragging = false;
		if(mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
