/*
 * Base screen whose subclasses get a custom action bar with a title and a cancel button.
 * setUpActionBar hides the standard title and home icon and puts an inflated layout in their
 * place. A home selection navigates up to the declared parent through NavUtils.
 */
package com.bravilin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravilin.R;

public class WPBaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void setUpActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.wp_custom_actionbar,
				null);
		TextView titleTxt = (TextView) mCustomView
				.findViewById(R.id.wp_title_txt);
		// A null or empty title keeps whatever text the layout itself defines.
		if (!TextUtils.isEmpty(title)) {
			titleTxt.setText(title);
		}
		Button cancelBtn = (Button) mCustomView
				.findViewById(R.id.wp_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns to TakeBraviLinActivity. CLEAR_TOP removes the screens above an
				// existing instance in the task instead of adding another one.
				finish();
				Intent intent = new Intent(WPBaseActivity.this,
						TakeBraviLinActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		mActionBar.setCustomView(mCustomView);
		// The custom view set above is displayed only once this flag is enabled.
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
