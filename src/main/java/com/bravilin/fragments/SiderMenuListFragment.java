/*
 * Builds the slide-out navigation drawer as a list. A header shows the current account's name,
 * picture and background image, followed by one row per title in wp_nav_drawer_items with its icon
 * from wp_nav_drawer_icons. The header is added in onActivityCreated before the adapter is set.
 * Pictures are fetched through the shared Volley ImageLoader. A tap is passed to the host
 * WPMasterActivity as a list position.
 */
package com.bravilin.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.adapter.WPNavDrawerListAdapter;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.models.WPAccount;
import com.bravilin.models.WPNavDrawerItem;

import java.util.ArrayList;

public class SiderMenuListFragment extends ListFragment {
	private static ImageLoader imageLoader;
	private static final String TAG = SiderMenuListFragment.class.getName();
	static {
		// Fetched once when the class loads, so BraviLinApplication must already have its instance
		// before this class is first used.
		imageLoader = BraviLinApplication.getInstance().getImageLoader();
	}

	private WPNavDrawerListAdapter mWPNavDrawerListAdapter;
	private ArrayList<WPNavDrawerItem> mWPNavDrawerItems;
	private TypedArray mNavMenuIcons;
	private String[] mNavMenuTitles;
	private View mheaderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header must be added first, because on older Android versions ListView rejects
		// addHeaderView once an adapter is set.
		setDrawerMenuHeader(getActivity().getLayoutInflater());
		setDrawerMenu();
	}

	private void setDrawerMenuHeader(LayoutInflater inflater) {
		mheaderView = inflater.inflate(R.layout.slider_menu_list_header,
				getListView(), false);
		if(mheaderView != null && getListView() != null){

		final ImageView pictoImg = (ImageView) mheaderView
				.findViewById(R.id.wp_slider_menu_header_account_img);
		final ImageView backgroundImg = (ImageView) mheaderView
				.findViewById(R.id.wp_slider_menu_header_account_background_img);
		TextView displayNameTxt = (TextView) mheaderView
				.findViewById(R.id.wp_slider_menu_header_account_txt);
		final WPAccount wpAccount = WPAccountManager.getInstance()
				.getCurrentWPAccount();
		// With no account or no display name, the layout's default text stays.
		if (wpAccount != null && !TextUtils.isEmpty(wpAccount.getmAccountDisplayname())) {
			displayNameTxt.setText(wpAccount.getmAccountDisplayname());
 
		}
		if (wpAccount != null) {
			if (!TextUtils.isEmpty(wpAccount.getmAccountThumbnailURL())) {
				imageLoader.get(wpAccount.getmAccountThumbnailURL(),
						new ImageLoader.ImageListener() {

							@Override
							public void onResponse(
									ImageLoader.ImageContainer imageContainer,
									boolean isImmediate) {
								// Volley may call onResponse first with no bitmap while the image
								// is still loading. A null bitmap is skipped and the image is set
								// on the later call.
								if (imageContainer.getBitmap() != null) {
									pictoImg.setImageBitmap(imageContainer
											.getBitmap());
									// With no second URL, the account picture also serves as the
									// background. With a second URL, the background is left to the
									// second request.
									if (TextUtils.isEmpty(wpAccount
											.getmAccountThumbnail2URL())) {
										backgroundImg
												.setImageBitmap(imageContainer
														.getBitmap());
									}
								}
							}

							@Override
							public void onErrorResponse(VolleyError volleyError) {
                               Log.e(TAG, volleyError.toString());
							}
						});

			}
			if (!TextUtils.isEmpty(wpAccount.getmAccountThumbnail2URL())) {
				imageLoader.get(wpAccount.getmAccountThumbnail2URL(),
						new ImageLoader.ImageListener() {

							@Override
							public void onResponse(
									ImageLoader.ImageContainer imageContainer,
									boolean isImmediate) {
								if (imageContainer.getBitmap() != null) {
									backgroundImg.setImageBitmap(imageContainer
											.getBitmap());
								}
							}

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Log.e(TAG, volleyError.toString());								
							}
						});
			}
		}

		getListView().addHeaderView(mheaderView);
		}

	}

	private void setDrawerMenu() {
		mNavMenuTitles = getResources().getStringArray(
				R.array.wp_nav_drawer_items);
		mNavMenuIcons = getResources().obtainTypedArray(
				R.array.wp_nav_drawer_icons);

		mWPNavDrawerItems = new ArrayList<WPNavDrawerItem>();

		// adding nav drawer items to array
		for (int i = 0; i < mNavMenuTitles.length; i++) {
			mWPNavDrawerItems.add(new WPNavDrawerItem(mNavMenuTitles[i],
					mNavMenuIcons.getResourceId(i, -1)));
		}
		// The TypedArray is recycled after the loop, so the icons cannot be read from it again.
		mNavMenuIcons.recycle();
		// setting the nav drawer list adapter
		mWPNavDrawerListAdapter = new WPNavDrawerListAdapter(getActivity(),
				mWPNavDrawerItems);
		setListAdapter(mWPNavDrawerListAdapter);
		getListView().setOnItemClickListener(new SlideMenuClickListener());
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The host must be a WPMasterActivity or this cast throws, and getActivity is null
			// once the fragment is detached. Because of the header, positions are shifted by one:
			// the header is 0 and the first menu title is 1.
			WPMasterActivity wPMasterActivity = (WPMasterActivity) getActivity();

			if (wPMasterActivity != null) {
				wPMasterActivity.displayViewHandledFromSliderMenu(position);
			}
		}
	}

	/**
	 * Same callback signature that the click listener calls on WPMasterActivity.
	 */
	public interface SiderMenuListFragmentListener {
		void displayViewHandledFromSliderMenu(int position);

	}

}
