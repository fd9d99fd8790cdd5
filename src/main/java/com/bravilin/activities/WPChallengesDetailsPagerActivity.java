/*
 * Hosts a ViewPager of challenge detail pages supplied by WPChallengesDetailsPagerAdapter, opening
 * at the position in the intent extra. It implements AdDisplayListener so the ad containers for
 * the failed and success states can be shown or hidden from outside.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.bravilin.R;
import com.bravilin.adapter.WPChallengesDetailsPagerAdapter;
import com.bravilin.listeners.AdDisplayListener;

public class WPChallengesDetailsPagerActivity extends Activity implements AdDisplayListener {

	public static final String BRAVILIN_CHALLENGE_POSITION_EXTRA = "BRAVILIN_CHALLENGE_POSITION_EXTRA";
	private ViewPager viewPager;
	private RelativeLayout mAdFailedLyt;
	private RelativeLayout mAdSuccessLyt;
	private WPChallengesDetailsPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wp_challenges_details_pager_view);
		initUI();
	}

	private void initUI() {
		viewPager = (ViewPager)findViewById(R.id.pager);
		mAdFailedLyt = (RelativeLayout)findViewById(R.id.ad_failed_container);
		mAdSuccessLyt = (RelativeLayout)findViewById(R.id.ad_success_container);

		// Defaults to the first page when the extra is missing.
		int position = getIntent().getIntExtra(BRAVILIN_CHALLENGE_POSITION_EXTRA, 0);
		// This activity is passed in both arguments.
		adapter = new WPChallengesDetailsPagerAdapter(WPChallengesDetailsPagerActivity.this, this);
		viewPager.setAdapter(adapter);
		// Set after the adapter, since the pager has no pages before it.
		viewPager.setCurrentItem(position);
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * visiblity is one of the View visibility constants (VISIBLE, INVISIBLE, GONE).
	 */
	@Override
	public void setAdForFailedLayoutVisibility(int visiblity) {
		mAdFailedLyt.setVisibility(visiblity);
	}

	@Override
	public void setAdForSucessLayoutVisibility(int visiblity) {
		mAdSuccessLyt.setVisibility(visiblity);
	}


}
