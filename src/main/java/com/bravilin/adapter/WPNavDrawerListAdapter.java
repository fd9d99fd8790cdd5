/*
 * Draws WPNavDrawerItem rows as an icon and a title, reusing convertView. The icon shows its
 * resource when the item has one and is hidden with GONE when the icon is -1.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.WPNavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the side menu: an icon and a title; a section title has no icon.
 */
public class WPNavDrawerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<WPNavDrawerItem> mNavDrawerItems;

	public WPNavDrawerListAdapter(Activity context, ArrayList<WPNavDrawerItem> navDrawerItems) {
		mInflater = LayoutInflater.from(context);
		// The list is kept by reference; the caller's later changes show after
		// notifyDataSetChanged.
		mNavDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return mNavDrawerItems.size();
	}

	@Override
	public WPNavDrawerItem getItem(int position) {
		return mNavDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wp_nav_drawer_list_item, parent, false);
		}
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.wp_nav_drawer_icon);
		TextView titleTxt = (TextView) convertView.findViewById(R.id.wp_nav_drawer_title);
		WPNavDrawerItem item = getItem(position);
		titleTxt.setText(item.getTitle());
		// -1 marks a section title, which has no icon.
		if (item.getIcon() != -1) {
			iconImg.setImageResource(item.getIcon());
			// Set every time, because a recycled row may come from a section title whose icon was
			// hidden.
			iconImg.setVisibility(View.VISIBLE);
		} else {
			iconImg.setVisibility(View.GONE);
		}
		return convertView;
	}
}
