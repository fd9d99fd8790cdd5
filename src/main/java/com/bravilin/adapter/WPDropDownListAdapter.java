/*
 * Shows a single-choice list of labels, each row holding a text and a checkbox. The current choice
 * lives in WPChallengeManager, not in the adapter. Clicking a checkbox records that row's position
 * as the manager's current shared type, then rebinds every row. On each bind, the row matching the
 * manager's current type is checked and colored orange, and every other row is unchecked and gray.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.managers.WPChallengeManager;

import java.util.List;

public class WPDropDownListAdapter extends BaseAdapter {

	private Activity mMasterActivity;
	private LayoutInflater mInflater;
	/**
	 * The holder is kept in a field but reassigned at the start of every getView, so it only holds
	 * meaning within one call.
	 */
	private ViewHolder holder;
	private List<String> mListItems;

	public WPDropDownListAdapter(Activity context, List<String> items) {
		mMasterActivity = context;
		mListItems = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListItems != null ? mListItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListItems != null ? mListItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The row is inflated with no root, so the layout's root layout params are dropped.
			convertView = mInflater.inflate(R.layout.wp_drop_down_list_row,
					null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.wp_filter_txt);

			holder.chkbox = (CheckBox) convertView
					.findViewById(R.id.wp_filter_checkbox);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// There is no null guard here, but a null list makes getCount zero, so getView is never
		// reached.
		holder.tv.setText(mListItems.get(position));

		final int itemPosition = position;
		// A new listener is set on every bind so a recycled checkbox reports its current row
		// position, not a stale one.
		holder.chkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All rows are rebound, so only the chosen type's row stays checked.
				WPChallengeManager.getInstance()
						.setCurrentsCurrentChallengeSharedType(itemPosition);
				notifyDataSetChanged();
			}
		});

		// The checked state and color are set on every bind, because a recycled row keeps the
		// previous row's state.
		if (WPChallengeManager.getInstance().isCurrentsCurrentChallengeSharedType(
				itemPosition)) {
			holder.chkbox.setChecked(true);
			// With no activity, the text keeps its current color.
			if (mMasterActivity != null)
				holder.tv.setTextColor(mMasterActivity.getResources().getColor(
						R.color.orange));
		} else {
			holder.chkbox.setChecked(false);
			if (mMasterActivity != null)
				holder.tv.setTextColor(mMasterActivity.getResources().getColor(
						R.color.gray_dark));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv;
		CheckBox chkbox;
	}

}
