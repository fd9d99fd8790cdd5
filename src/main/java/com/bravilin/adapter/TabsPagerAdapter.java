/*
 * Gives the main screen's ViewPager its three tab fragments. FragmentPagerAdapter calls getItem
 * only when it holds no fragment for that position, so each call builds a new one.
 */
package com.bravilin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravilin.fragments.BraviLinWallFragment;
import com.bravilin.fragments.FriendsFragment;
import com.bravilin.fragments.WPChallengeBoxeFragment;

/**
 * The main screen's three pages, in the order of its tabs: wall, friends and box.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new BraviLinWallFragment();
		case 1:
			return new FriendsFragment();
		// Position 2; getCount keeps positions within 0 to 2.
		default:
			return new WPChallengeBoxeFragment();
		}
	}

	@Override
	public int getCount() {
		// Must match the switch cases above and the number of tabs.
		return 3;
	}
}
