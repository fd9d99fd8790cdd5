/*
 * Shows the solved pictures stored by WPImageStorage full screen in a ViewPager, one ImageView a
 * page. The path list is read once in onCreate. Each page decodes its file when the pager
 * instantiates it, and its view is removed again when the pager drops it, so bitmaps are held only
 * for the pages the pager keeps.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravilin.R;
import com.bravilin.utils.WPImageStorage;

import java.util.ArrayList;

/**
 * The solved pictures full screen, one a page, opened at the int extra "position".
 */
public class WPChallengesTakedUpPagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_challenges_taked_up_pager);
		// Read once: pictures stored later do not appear until the activity is created again.
		final ArrayList<String> imagePaths = WPImageStorage.getWPTakedUpImgFilePaths();
		ViewPager viewPager = (ViewPager) findViewById(R.id.taked_up_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imagePaths.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(WPChallengesTakedUpPagerActivity.this);
				// The file is decoded at full size; a path that cannot be decoded gives null and
				// leaves the page empty.
				imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The view itself is the page key, so identity is enough.
				return view == object;
			}
		});
		// Without the extra the pager opens on the first picture.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
