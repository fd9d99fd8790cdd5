/*
 * Shows the challenge box as a two-tab FragmentTabHost. The first tab hosts
 * WPChallengesTakedUpFragment with the received-box icon and the second hosts
 * WPMemoChallengesFragment with the send icon. initUI creates the tabs from onCreateView as child
 * fragments and restyles them to a flat light gray.
 */
package com.bravilin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.bravilin.R;

public class WPChallengeBoxeFragment extends Fragment implements
		TabHost.OnTabChangeListener {

	protected FragmentTabHost mTabHost;
	private static final String WP_CHALLENGE_TAKED_UP_FRAGMENT_TAG = "WPChallengesTakedUpFragment";
	private static final String WP_CHALLENGE_SENT_FRAGMENT_TAG = "WPChallengesSentFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_challenge_boxe,
				container, false);
		initUI(rootView);
		return rootView;
	}

	private void initUI(View view) {
		mTabHost = (FragmentTabHost) view
				.findViewById(R.id.wp_challenge_boxe_tabhost);
		// setup must come before addTab. Child fragments are placed in the
		// wp_challenge_boxe_realtabcontent container.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.wp_challenge_boxe_realtabcontent);

		mTabHost.addTab(
				mTabHost.newTabSpec(WP_CHALLENGE_TAKED_UP_FRAGMENT_TAG)
						.setIndicator(
								"",
								getResources()
										.getDrawable(
												R.drawable.wp_box_recieved_tab_selector)),
				WPChallengesTakedUpFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(WP_CHALLENGE_SENT_FRAGMENT_TAG)
				.setIndicator("",
						getResources()
								.getDrawable(R.drawable.wp_box_send_selector)),
				WPMemoChallengesFragment.class, null);

		mTabHost.getTabWidget().setStripEnabled(false);
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setBackgroundColor(getResources()
				.getColor(R.color.gray_light));
		// Children 0 and 1 are the two tabs in the order they were added, so these lines depend on
		// that order and on the tab count.
		mTabHost.getTabWidget().getChildAt(0)
				.setBackgroundColor(getResources().getColor(R.color.gray_light));
		mTabHost.getTabWidget().getChildAt(1)
				.setBackgroundColor(getResources().getColor(R.color.gray_light));

	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
