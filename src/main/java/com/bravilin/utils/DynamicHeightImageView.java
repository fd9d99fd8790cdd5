/*
 * An ImageView that takes its width from the parent and ignores the height spec while a ratio is
 * set, falling back to normal ImageView measuring at 0 or below.
 */
package com.bravilin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: with a ratio above 0, height = width * ratio.
 */
public class DynamicHeightImageView extends ImageView {
	/**
	 * Starts at 0, so measuring is the ImageView's own until a ratio is set.
	 */
	private double mHeightRatio;

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeightRatio(double ratio) {
		// Only a new ratio asks for layout, so a reused cell given the same ratio costs no extra
		// pass.
		if(ratio != mHeightRatio) {
			mHeightRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mHeightRatio > 0.0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height spec is ignored; width 300 and ratio 1.25 give 375, and the cast
			// truncates.
			setMeasuredDimension(width, (int) (width * mHeightRatio));
		}
		else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
