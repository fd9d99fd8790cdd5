/*
 * Base screen for login activities: it runs Facebook sign-in and reacts to account broadcasts with
 * a progress dialog, toasts and navigation. A subclass calls initNotification to pick the
 * create-account flow, the access-account flow or both, and then registerMangerNotifications to
 * register that flow's receivers. onPause unregisters every receiver that exists. loginToFacebook
 * chooses the flow from the current account, opens or reuses the Facebook session, and hands it to
 * WPAccountManager, whose broadcasts then reach the receivers. The flow flags, mIsSplashScreen and
 * the progress dialog are state shared with those receivers: success moves to WPMasterActivity,
 * and an error returns to WPLoginActivity only when mIsSplashScreen is true.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.bravilin.R;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.models.WPAccount;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.ConnectivityUtils;
import com.bravilin.utils.Utils;

import java.util.List;

public class WPMasterLoginActivity extends Activity {

	private static final String TAG = WPLoginActivity.class.getName();
	/**
	 * Each receiver stays null until initNotification builds it; the create and access sets are
	 * built only for a flow enabled there, while the two challenge receivers are built on every
	 * call.
	 */
	private WPCreateAccountBeingSendReceiver mWPCreateAccountBeingSendReceiver;
	private WPCreateAccountSuccedReceiver mWPCreateAccountSuccedReceiver;
	private WPCreateAccountErroreceiver mWPCreateAccountErroreceiver;
	private WPAccessAccountBeingSendReceiver mWPAccessAccountBeingSendReceiver;
	private WPAccessAccountSuccedReceiver mWPAccessAccountSuccedReceiver;
	private WPAccessAccountErroreceiver mWPAccessAccountErroreceiver;
	private WPAuthentChallengesUpdatedErrorReceiver mWPAuthentChallengesUpdatedErrorReceiver;
	private WPAuthentChallengesShouldUpDatedErrorReceiver mWPAuthentChallengesShouldUpDatedErrorReceiver;

	protected ProgressDialog mProgressDialog;
	/**
	 * Flow flags written by initNotification. registerMangerNotifications reads both, and
	 * loginToFacebook passes mIsCreateAccount on to getFbInfoAndSendWPAccount.
	 */
	protected Boolean mIsCreateAccount = false;
	protected Boolean mIsAccessAccount = false;
	/**
	 * When true, showPrograssDialog hides the dialog instead of showing it, and both error
	 * receivers send the user on to WPLoginActivity.
	 */
	protected Boolean mIsSplashScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The two challenge-error receivers are registered on every resume whatever the flow flags
		// are. They are the objects built by initNotification, which WPRegisterActivity calls in
		// onCreate, before its first onResume.
		IntentFilter authentError = new IntentFilter(
				"com.bravilin.WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR");
		registerReceiver(mWPAuthentChallengesUpdatedErrorReceiver,
				authentError);
		IntentFilter shouldUpDateError = new IntentFilter(
				"com.bravilin.WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR");
		registerReceiver(mWPAuthentChallengesShouldUpDatedErrorReceiver,
				shouldUpDateError);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes every receiver built so far, including the challenge receivers from onResume, so
		// broadcasts stop reaching a paused screen.
		unRegisterMangerNotifications();
	}

	/**
	 * Init notification according to the activity
	 * 
	 * @param isCreateAccount
	 *            true is this activity want to create account false otherwise
	 * @param isAccessAccount
	 *            true is this activity want to access account false otherwise
	 */
	public void initNotification(Boolean isCreateAccount,
			Boolean isAccessAccount) {
		mIsCreateAccount = isCreateAccount;
		mIsAccessAccount = isAccessAccount;
		// The old receivers are unregistered before the fields are overwritten, because once a
		// field is replaced the previous object can no longer be reached to unregister it.
		unRegisterMangerNotifications();
		// A disabled flow leaves its fields holding their previous objects, or null if that flow
		// was never enabled.
		if (mIsCreateAccount) {
			this.mWPCreateAccountBeingSendReceiver = new WPCreateAccountBeingSendReceiver();
			this.mWPCreateAccountSuccedReceiver = new WPCreateAccountSuccedReceiver();
			this.mWPCreateAccountErroreceiver = new WPCreateAccountErroreceiver();
		}
		if (mIsAccessAccount) {
			this.mWPAccessAccountBeingSendReceiver = new WPAccessAccountBeingSendReceiver();
			this.mWPAccessAccountSuccedReceiver = new WPAccessAccountSuccedReceiver();
			this.mWPAccessAccountErroreceiver = new WPAccessAccountErroreceiver();
		}
		this.mWPAuthentChallengesUpdatedErrorReceiver = new WPAuthentChallengesUpdatedErrorReceiver();
		this.mWPAuthentChallengesShouldUpDatedErrorReceiver = new WPAuthentChallengesShouldUpDatedErrorReceiver();
	}

	/**
	 * Register notifications when creating account is sent
	 */
	protected void registerMangerNotifications() {
		// Each enabled flow registers three receivers, for being-sent, success and error. When
		// both flags are true, all six are registered.
		if (mIsCreateAccount) {
			IntentFilter filterBeingRefreshed = new IntentFilter(
					"com.bravilin.WP_CREATE_ACCOUNT_BEING_SEND");
			registerReceiver(mWPCreateAccountBeingSendReceiver,
					filterBeingRefreshed);

			IntentFilter filterRefreshed = new IntentFilter(
					"com.bravilin.WP_CREATE_ACCOUNT_SUCCESS ");
			registerReceiver(mWPCreateAccountSuccedReceiver, filterRefreshed);

			IntentFilter filterRefreshError = new IntentFilter(
					"com.bravilin.WP_CREATE_ACCOUNT_ERROR");
			registerReceiver(mWPCreateAccountErroreceiver, filterRefreshError);
		}
		if (mIsAccessAccount) {
			IntentFilter filterBeingRefreshed = new IntentFilter(
					"com.bravilin.WP_GET_ACCOUNT_BEING_SEND");
			registerReceiver(mWPAccessAccountBeingSendReceiver,
					filterBeingRefreshed);

			IntentFilter filterRefreshed = new IntentFilter(
					"com.bravilin.WP_GET_ACCOUNT_SUCCESS ");
			registerReceiver(mWPAccessAccountSuccedReceiver, filterRefreshed);

			IntentFilter filterRefreshError = new IntentFilter(
					"com.bravilin.WP_GET_ACCOUNT_ERROR");
			registerReceiver(mWPAccessAccountErroreceiver, filterRefreshError);
		}
	}

	/**
	 * UnRegister notifications when creating account is sent
	 */
	private void unRegisterMangerNotifications() {
		// Each field is null-checked because only the flows enabled by initNotification create
		// their receivers; a receiver that is not registered is passed over.
		if (mWPCreateAccountBeingSendReceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPCreateAccountBeingSendReceiver);
		}
		if (mWPCreateAccountSuccedReceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPCreateAccountSuccedReceiver);
		}
		if (mWPCreateAccountErroreceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPCreateAccountErroreceiver);
		}
		if (mWPAccessAccountBeingSendReceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPAccessAccountBeingSendReceiver);
		}
		if (mWPAccessAccountSuccedReceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPAccessAccountSuccedReceiver);
		}
		if (mWPAccessAccountErroreceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPAccessAccountErroreceiver);
		}
		if (mWPAuthentChallengesUpdatedErrorReceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPAuthentChallengesUpdatedErrorReceiver);
		}
		if (mWPAuthentChallengesShouldUpDatedErrorReceiver != null) {
			Utils.unregisterReceiverIfRegistered(this, mWPAuthentChallengesShouldUpDatedErrorReceiver);
		}
	}

	/**
	 * go to {@link WPMasterActivity}
	 */
	public void goToWPMasterActivity() {
		// The current screen finishes first. CLEAR_TOP then reuses a WPMasterActivity already in
		// the task and drops the activities above it.
		finish();
		Intent intent = new Intent(WPMasterLoginActivity.this,
				WPMasterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * go to {@link WPLoginActivity}
	 */
	public void goToWPLoginActivity() {
		finish();
		Intent intent = new Intent(WPMasterLoginActivity.this,
				WPLoginActivity.class);
		// NEW_TASK combined with CLEAR_TASK empties the task, so WPLoginActivity becomes its only
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Start rotative loading not canceable until done is called on
	 * progressDiologue
	 */
	protected void showPrograssDialog() {
		// On the splash screen no dialog is shown, and any dialog already open is dismissed.
		if (mIsSplashScreen) {
			hidePrograssDialog();
		}
		else {
			// The showing check keeps at most one dialog on screen. setCancelable(false) blocks
			// Back, so only hidePrograssDialog can close it.
			if (!isPrograssDialogShowing()) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(getString(R.string.wp_login_progress_txt));
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Hide prograss dialog if showing
	 */
	protected void hidePrograssDialog() {
		if (isPrograssDialogShowing()) {
			// dismiss releases the dialog's window; isShowing turns false and the next show builds
			// a new dialog.
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Check if prograss dialog showing
	 */
	protected Boolean isPrograssDialogShowing() {
		// Returns false both when no dialog was ever built and when the last one was dismissed.
		return (mProgressDialog != null && mProgressDialog.isShowing()) ? true
				: false;
	}

	/**
	 * FB log in with permission and catch with session callback
	 */
	public void loginToFacebook(Boolean shouldResetNotif, Activity context) {
		// Without a connection, checkConnectivity shows a toast and the method does nothing more.
		if (checkConnectivity()) {
			// The flow follows the current account: an account whose id is not -1 means access,
			// and no account or an id of -1 means create. For example, id 42 gives
			// initNotification(false, true), and a null account gives initNotification(true,
			// false).
			if (shouldResetNotif) {
				WPAccount accout = WPAccountManager.getInstance()
						.getCurrentWPAccount();
				if (accout != null && accout.getmAccountId() != -1L) {
					initNotification(false, true);
				} else {
					initNotification(true, false);
				}
				registerMangerNotifications();
			}
			Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {
				List<String> permissions = session.getPermissions();
				// If an open session lacks any entry of AppConfig.PERMISSIONS, WPAccountManager is
				// asked for a publish session and the result goes to fbSessioncallback. Otherwise
				// the session is stored and the account request is sent at once.
				if (!permissions.containsAll(AppConfig.PERMISSIONS)) {
					WPAccountManager.getInstance().getFBPublishSession(this,
							fbSessioncallback);
				} else {
					showPrograssDialog();
					// Access Current FB account
					WPAccountManager.getInstance()
							.setCurrentFBSession(session);
					WPAccountManager.getInstance().getFbInfoAndSendWPAccount(
							session, mIsCreateAccount, true);
				}
			} else {
				// With no open session, allowLoginUI true lets the Facebook SDK show its login UI.
				// The result comes back through onActivityResult and then fbSessioncallback.
				Session.openActiveSession(this, true, AppConfig.PERMISSIONS,
						fbSessioncallback);
			}
		}
	}

	/**
	 * Logs the session, then hands every state change to onSessionStateChange.
	 */
	private Session.StatusCallback fbSessioncallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("Profile", session.toString());
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Catch fB response then send Access account request
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Only the first open state acts. Once setCurrentFBSession stores a session, later opened
		// callbacks fail this check, so the account request goes out once per stored session.
		// Closed states are only logged.
		if (state.isOpened()
				&& WPAccountManager.getInstance().getCurrentFBSession() == null) {
			Log.d(TAG, "FB Logged in...");
			// Access Current FB account
			showPrograssDialog();
			WPAccountManager.getInstance().setCurrentFBSession(session);
			WPAccountManager.getInstance().getFbInfoAndSendWPAccount(session,
					mIsCreateAccount, true);
		} else if (state.isClosed()) {
			Log.d(TAG, "FB Logged out...");
		}
	}

	/**
	 * Check connectivity and display connection missing msg when connection off
	 * 
	 * @return true with connection false otherwise
	 */
	protected Boolean checkConnectivity() {
		if (ConnectivityUtils.isConnected(this)) {
			return true;
		} else {
			Toast.makeText(this, getString(R.string.wp_login_no_connection_txt),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Passes the login activity result to the active Facebook session so the SDK can finish
		// the login and fire the session callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * Access flow, being-sent step: shows the progress dialog (or hides it on the splash screen).
	 */
	private class WPAccessAccountBeingSendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPrograssDialog();
		}
	}

	/**
	 * Access succeeded: closes the dialog, shows a toast and leaves for WPMasterActivity.
	 */
	private class WPAccessAccountSuccedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hidePrograssDialog();
			Toast.makeText(
					WPMasterLoginActivity.this,
					WPMasterLoginActivity.this
							.getString(R.string.wp_login_access_success_txt),
					Toast.LENGTH_SHORT).show();
			goToWPMasterActivity();
		}
	}

	/**
	 * Access failed: closes the dialog and shows a toast; the user stays on this screen unless
	 * mIsSplashScreen is true.
	 */
	private class WPAccessAccountErroreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hidePrograssDialog();
			Toast.makeText(
					WPMasterLoginActivity.this,
					WPMasterLoginActivity.this
							.getString(R.string.wp_login_access_error_txt),
					Toast.LENGTH_SHORT).show();
			if (mIsSplashScreen) {
				goToWPLoginActivity();
			}
		}
	}

	/**
	 * Create flow, being-sent step: same dialog handling as the access flow.
	 */
	private class WPCreateAccountBeingSendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPrograssDialog();
		}
	}

	/**
	 * Account created: closes the dialog, shows a toast and leaves for WPMasterActivity.
	 */
	private class WPCreateAccountSuccedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hidePrograssDialog();
			Toast.makeText(
					WPMasterLoginActivity.this,
					WPMasterLoginActivity.this
							.getString(R.string.wp_login_create_success_txt),
					Toast.LENGTH_SHORT).show();
			goToWPMasterActivity();
		}
	}

	/**
	 * Create failed: closes the dialog and shows a toast; it returns to WPLoginActivity only from
	 * the splash screen.
	 */
	private class WPCreateAccountErroreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hidePrograssDialog();
			Toast.makeText(
					WPMasterLoginActivity.this,
					WPMasterLoginActivity.this
							.getString(R.string.wp_login_create_error_txt),
					Toast.LENGTH_SHORT).show();
			if (mIsSplashScreen) {
				goToWPLoginActivity();
			}
		}
	}

	/**
	 * A challenge authentication error only shows a toast; the dialog and the navigation are
	 * untouched.
	 */
	private class WPAuthentChallengesUpdatedErrorReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(
					WPMasterLoginActivity.this,
					WPMasterLoginActivity.this
							.getString(R.string.wp_challenge_up_authent_error_txt),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the user to update the app through Utils.displayUpdateAppDialog.
	 */
	private class WPAuthentChallengesShouldUpDatedErrorReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.displayUpdateAppDialog(WPMasterLoginActivity.this);
		}
	}
}
