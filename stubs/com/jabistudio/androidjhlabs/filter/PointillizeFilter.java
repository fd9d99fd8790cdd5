// Replacement of the Android port of the JH Labs pointillize filter (the port is not served): it
// hands the pixels to the served com.jhlabs:filters library.
package com.jabistudio.androidjhlabs.filter;

import java.awt.Rectangle;

public class PointillizeFilter {

	private final JHLabsPointillizeFilter mFilter = new JHLabsPointillizeFilter();

	public void setScale(float scale) {
		mFilter.setScale(scale);
	}

	/**
	 * The filtered ARGB pixels of an image of the given size.
	 */
	public int[] filter(int[] pixels, int width, int height) {
		return mFilter.filterPixels(width, height, pixels, new Rectangle(0, 0, width, height));
	}

	private static class JHLabsPointillizeFilter extends com.jhlabs.image.PointillizeFilter {
		@Override
		protected int[] filterPixels(int width, int height, int[] pixels, Rectangle space) {
			return super.filterPixels(width, height, pixels, space);
		}
	}
}
