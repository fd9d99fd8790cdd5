package com.bravilin.models;

/**
 * One row of the side menu: its title and its icon, -1 for a section title.
 */
public class WPNavDrawerItem {

	private String mTitle;
	private int mIcon;

	public WPNavDrawerItem(String title, int icon) {
		mTitle = title;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}
}
