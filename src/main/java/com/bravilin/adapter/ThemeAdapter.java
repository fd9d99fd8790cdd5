/*
 * Shows the challenge manager's themes as text cells in a grid and keeps one selection in the
 * parent view's tag, an Integer position. A click stores its position and notifyDataSetChanged
 * redraws every cell, so the old cell loses its selected state and the new one gains it.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.managers.WPChallengeManager;

import java.util.List;

/**
 * The question themes in a grid. A tap selects a theme: its index goes into the grid's tag, which
 * the quiz screen reads.
 */
public class ThemeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mThemes;

	public ThemeAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		// Read once when the adapter is built; null gives an empty grid through getCount.
		mThemes = WPChallengeManager.getInstance().getWPChallengeTheme();
	}

	@Override
	public int getCount() {
		return mThemes != null ? mThemes.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return mThemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// The cell layout's root must be a TextView, as recycled cells are cast directly.
		TextView themeTxt = (TextView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.wp_theme_cell, parent, false));
		themeTxt.setText(getItem(position));
		// Integer equality by value; a null tag, before any click, leaves every cell unselected.
		themeTxt.setSelected(Integer.valueOf(position).equals(parent.getTag()));
		themeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The int is boxed to an Integer, which the equals check above matches on redraw.
				parent.setTag(position);
				notifyDataSetChanged();
			}
		});
		return themeTxt;
	}
}
