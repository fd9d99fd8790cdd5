package com.bravilin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.bravilin.R;

/**
 * Google+ sign-in: the app's web service takes no Google+ account, so it tells the user so and
 * closes.
 */
public class WPLoginGPlusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, getString(R.string.wp_login_gplus_unavailable_txt), Toast.LENGTH_SHORT).show();
		finish();
	}
}
