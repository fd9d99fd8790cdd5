package com.bravilin.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravilin.R;

/**
 * Base for screens drawn under a half-transparent action bar that holds a custom title and a
 * cancel button.
 */
public class WPTranslucentBaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Action bar overlays the content
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	/** Set up action bar */
	protected void setUpActionBar(String title) {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);

		// setCustomView to action bar
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.wp_custom_actionbar, null);
		TextView titleTxt = (TextView) mCustomView
				.findViewById(R.id.wp_title_txt);

		mCustomView.setBackground(getResources().getDrawable(R.drawable.actionbar_transparent_background));

		// A null or empty title keeps the text from the layout.
		if (!TextUtils.isEmpty(title)) {
			titleTxt.setText(title);
		}

		Button cancelBtn = (Button) mCustomView.findViewById(R.id.wp_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel leaves this screen. CLEAR_TOP reuses a TakeBraviLinActivity already in the
				// task and drops the activities above it.
				finish();
				Intent intent = new Intent(WPTranslucentBaseActivity.this,
						TakeBraviLinActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});
		

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		// Alpha 128 of 255 is about 50% black, so the content under the overlay stays visible.
		mActionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));

	}

	/**
	 * Navigate up when the action bar home button is clicked
	 * 
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
