/*
 * Builds one page for each challenge in the manager's list for the current filter, read once in
 * the constructor, so later changes need a new adapter. Each page comes from a new
 * WPChallengesDetailsPagerViewHolder given the activity and the ad listener and filled with its
 * challenge. The holder's view is both added to the container and returned as the page key.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bravilin.listeners.AdDisplayListener;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallenge;
import com.bravilin.view.WPChallengesDetailsPagerViewHolder;

import java.util.List;

/**
 * One challenge page for each challenge of the wall, in the wall's order.
 */
public class WPChallengesDetailsPagerAdapter extends PagerAdapter {

	private Activity mContext;
	private AdDisplayListener mAdDisplayListener;
	private List<WPChallenge> mChallengeList;

	public WPChallengesDetailsPagerAdapter(Activity context, AdDisplayListener adDisplayListener) {
		mContext = context;
		mAdDisplayListener = adDisplayListener;
		// A snapshot; a null list gives zero pages.
		mChallengeList = WPChallengeManager.getInstance().getAllChalengesAccordingToCurrenTFilter();
	}

	@Override
	public int getCount() {
		return mChallengeList != null ? mChallengeList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new holder for every page: holders are never reused, and destroyItem only removes the
		// view.
		WPChallengesDetailsPagerViewHolder holder = new WPChallengesDetailsPagerViewHolder(mContext,
				mAdDisplayListener);
		holder.updateForChallenge(mChallengeList.get(position));
		View view = holder.getDisplayView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the holder's view, so identity is enough.
		return view == object;
	}
}
