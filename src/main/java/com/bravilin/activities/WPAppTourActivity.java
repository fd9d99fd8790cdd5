/*
 * Runs a swipeable tour over four images with a row of indicator buttons that marks the current
 * page. onCreate records the tour as visited, fills the image list, then builds the indicators and
 * the pager. The list must be filled first because both the adapter and the indicator count depend
 * on its size. The page listener resets every indicator and highlights the selected one. The
 * action bar item and the back button both just close the tour.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravilin.R;
import com.bravilin.adapter.AppTourPagerAdapter;
import com.bravilin.preferences.WPAccountPreference;

import java.util.ArrayList;
import java.util.List;

public class WPAppTourActivity extends Activity {

	private ViewPager mViewPager;
	private LinearLayout mPageControl;

	private PagerAdapter mAdapter;

	private final List<Integer> imagesResources = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// flag to inform that the application Tour wend visited for the first
		// time
		WPAccountPreference.setAppTourVisited(true);

		setContentView(R.layout.win_pic_app_tour);

		initImages();
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		// The shared menu is reused, with its filter item's icon swapped for a cross. Selecting
		// that item finishes the tour.
		menu.findItem(R.id.action_filter).setIcon(R.drawable.croix_blanc);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_filter:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initImages() {
		// Insertion order is display order, so app_tour_2 is the first page shown.
		imagesResources.add(R.drawable.app_tour_2);
		imagesResources.add(R.drawable.app_tour_1);
		imagesResources.add(R.drawable.app_tour_3);
		imagesResources.add(R.drawable.app_tour_4);
	}

	private void initUI() {
		mPageControl = (LinearLayout) findViewById(R.id.app_tour_page_control);
		fillPageControlLayout();

		mViewPager = (ViewPager) findViewById(R.id.singleapp_apptour_viewpager);

		mViewPager.setOnPageChangeListener(onPageChangeLister);

		mAdapter = new AppTourPagerAdapter(this, imagesResources);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);

	}

	private void fillPageControlLayout() {
		// The first indicator starts highlighted to match page 0, which initUI selects. The loop
		// from 1 adds one plain indicator per remaining image, four buttons in all.
		Button btn = new Button(this);
		btn.setBackgroundResource(R.drawable.app_tour_pager);
		btn.setWidth(30);
		btn.setHeight(30);
		mPageControl.addView(btn);
		for (int i = 1; i < imagesResources.size(); i++) {
			btn = new Button(this);
			btn.setBackgroundResource(R.drawable.app_tour_pager_fill);
			btn.setWidth(30);
			btn.setHeight(30);
			mPageControl.addView(btn);
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeLister = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Child j stands for page j because fillPageControlLayout adds exactly one button per
			// image, in order.
			for (int j = 0; j < imagesResources.size(); j++) {
				mPageControl.getChildAt(j).setBackgroundResource(R.drawable.app_tour_pager_fill);
			}
			mPageControl.getChildAt(position).setBackgroundResource(R.drawable.app_tour_pager);

		}

	};

	@Override
	public void onBackPressed() {
		finish();
	}
	
	
}
