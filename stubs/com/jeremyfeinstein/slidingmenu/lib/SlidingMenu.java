// Replacement of the SlidingMenu library (not served): a small working view group holding the menu
// behind and the content above, which moves aside at once to show the menu (no animation).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The menu spans the width less the behind offset; shown, the content moves right by that width,
 * so the behind offset is the part of the content left in sight. A touch on that part closes the
 * menu; in TOUCHMODE_MARGIN a swipe to the right from the left edge opens it.
 */
public class SlidingMenu extends ViewGroup {

	public static final int TOUCHMODE_MARGIN = 0;

	private static final int MARGIN_DP = 48;

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private boolean mEdgeSwipe;
	private boolean mCloseOnUp;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
	}

	public void setContent(View content) {
		if(mContent != null) removeView(mContent);
		mContent = content;
		addView(content);
	}

	public void setMenu(View menu) {
		if(mMenu != null) removeView(mMenu);
		mMenu = menu;
		// First child, so drawn under the content.
		addView(menu, 0);
		menu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The menu is either fully shown or hidden, never partly covered, so there is nothing to fade. */
	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void showMenu(boolean animate) {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		// The hidden menu gets neither drawing nor touches.
		if(mMenu != null) mMenu.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		if(mContent != null) mContent.offsetLeftAndRight(getContentLeft() - mContent.getLeft());
		invalidate();
	}

	private int getContentLeft() {
		return mMenuShowing && mMenu != null ? mMenu.getMeasuredWidth() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if(mContent != null) mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		if(mMenu != null) mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(mMenu != null) mMenu.layout(0, 0, mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
		if(mContent != null) {
			int left = getContentLeft();
			mContent.layout(left, 0, left + mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu, along the content's left edge.
		if(mMenuShowing && mShadowDrawable != null && mContent != null) {
			int left = mContent.getLeft();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	/** Returns true when the gesture is taken from the content. */
	private boolean handleTouch(MotionEvent ev) {
		switch(ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mCloseOnUp = mMenuShowing && mContent != null && mDownX >= mContent.getLeft();
				mEdgeSwipe = !mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMarginWidth;
				return mCloseOnUp;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				if(mEdgeSwipe && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mEdgeSwipe = false;
					showMenu(false);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mCloseOnUp) showContent();
				mCloseOnUp = false;
				mEdgeSwipe = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mCloseOnUp = false;
				mEdgeSwipe = false;
				break;
		}
		return false;
	}
}
