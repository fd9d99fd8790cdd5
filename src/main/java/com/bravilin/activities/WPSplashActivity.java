package com.bravilin.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravilin.R;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPAccount;

/**
 * The launcher. It keeps an image shared to the app, then accesses the stored account again and
 * goes on to the main screen, or to the login screen when there is no account or access fails.
 */
public class WPSplashActivity extends WPMasterLoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsSplashScreen = true;
		setContentView(R.layout.win_pic_splash);

		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null
				&& intent.getType().startsWith("image/")) {
			WPChallengeManager.getInstance().setChallengeImageUriFromExt(
					(Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
		}

		WPAccount account = WPAccountManager.getInstance().getCurrentWPAccount();
		if (account.getmAccountId() == -1L) {
			goToWPLoginActivity();
		} else if ("fb".equals(account.getCmAcountType())) {
			initNotification(false, true);
			loginToFacebook(false, this);
		} else {
			initNotification(false, true);
			WPAccountManager.getInstance().accessWPAccount(account.getAccountEmail(),
					account.getAccountPwd());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// As on the login screen: the receivers come off in onPause and go on again here, so the
		// access answer still reaches a splash screen that was paused.
		registerMangerNotifications();
	}
}
