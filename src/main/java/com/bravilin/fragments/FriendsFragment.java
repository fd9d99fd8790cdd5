/*
 * Shows the friends screen as a three-tab FragmentTabHost whose tabs host WPContactListFragment,
 * WPContactPhoneListFragment and WPSearchContactFragment as child fragments. initUI builds the
 * tabs from onCreateView with icons only, then restyles them to a flat light gray.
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

public class FriendsFragment extends Fragment  implements TabHost.OnTabChangeListener{

	protected FragmentTabHost mTabHost;
	private static final String WP_CONTACT_LIST_FRAGMENT_TAG = "wpContactListFragment";
	private static final String WP_CONTACT_PHONE_LIST_FRAGMENT_TAG = "wpContactPhoneListFragment";
	private static final String WP_SEARCH_CONTACT_FRAGMENT_TAG = "wpSearchContactFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_freinds, container,
				false);
		initUI(rootView);
		return rootView;
	}

	private void initUI(View view) {
		mTabHost = (FragmentTabHost) view.findViewById(R.id.wp_friends_tabhost);
		// setup must come before any addTab. The child fragment manager keeps the tab fragments
		// nested under this fragment, and their views go into the wp_friends_realtabcontent
		// container.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.wp_friends_realtabcontent);

		// Each indicator has an empty label and a selector drawable, so each tab shows only an
		// icon that follows the selected state.
		mTabHost.addTab(mTabHost.newTabSpec(WP_CONTACT_LIST_FRAGMENT_TAG).setIndicator("",getResources().getDrawable(R.drawable.wp_contact_tab_selector)),
				WPContactListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(WP_CONTACT_PHONE_LIST_FRAGMENT_TAG)
				.setIndicator("",
						getResources().getDrawable(
								R.drawable.wp_contact_phone_tab_selector)),
				WPContactPhoneListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(WP_SEARCH_CONTACT_FRAGMENT_TAG)
				.setIndicator("",
						getResources().getDrawable(
								R.drawable.wp_search_contact_tab_selector)),
				WPSearchContactFragment.class, null);
		mTabHost.getTabWidget().setStripEnabled(false);
	    mTabHost.getTabWidget().setDividerDrawable(null);
	    mTabHost.setBackgroundColor(getResources().getColor(R.color.gray_light));
	    // Indexes 0 to 2 are the tabs in the order they were added above. These calls must
	    // therefore come after the addTab calls and must change if a tab is added, removed or
	    // moved.
	    mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.gray_light));
	    mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.gray_light));
	    mTabHost.getTabWidget().getChildAt(2).setBackgroundColor(getResources().getColor(R.color.gray_light));

	}
	
	@Override
	public void onTabChanged(String tabId) {

	}	

}
