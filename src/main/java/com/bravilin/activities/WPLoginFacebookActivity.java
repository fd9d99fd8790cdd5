package com.bravilin.activities;

import android.os.Bundle;

import com.bravilin.R;

/**
 * Logs in with Facebook in the mode its two extras give: create an account or access one.
 */
public class WPLoginFacebookActivity extends WPMasterLoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_splash);
		initNotification(
				getIntent().getBooleanExtra(WPLoginActivity.BRAVILIN_FB_IS_CREATED_ACCOUNT_EXTRA, false),
				getIntent().getBooleanExtra(WPLoginActivity.BRAVILIN_FB_IS_ACCES_ACCOUNT_EXTRA, false));
		loginToFacebook(false, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// As on the login screen: the receivers come off in onPause and go on again here.
		registerMangerNotifications();
	}
}
