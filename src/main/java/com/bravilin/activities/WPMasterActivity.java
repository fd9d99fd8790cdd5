/*
 * Hosts the main screen: action-bar tabs tied to a ViewPager, a sliding side menu, a filter popup,
 * and two broadcast receivers that toast the result of posting a challenge. onCreate builds the UI
 * through initUI, then either forwards a pending external image to TakeBraviLinActivity or opens a
 * challenge detail named by the launch intent. Tabs and pages drive each other: onTabSelected
 * moves the pager, and the pager listener selects the tab and recolors the icons. Receivers are
 * created in initUI, registered in onPostCreate and unregistered in onDestroy, so that order must
 * hold. Side-menu clicks arrive in displayViewHandledFromSliderMenu, which maps each position to a
 * tab, an outside page or an account action.
 */
package com.bravilin.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.bravilin.R;
import com.bravilin.adapter.TabsPagerAdapter;
import com.bravilin.adapter.WPDropDownListAdapter;
import com.bravilin.database.BraviLinDAOImplementation;
import com.bravilin.fragments.SiderMenuListFragment;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own tab listener, navigation listener and side-menu callback, so the menu fragment
 * reports clicks straight back into this activity.
 */
public class WPMasterActivity extends SlidingFragmentActivity implements ActionBar.TabListener, ActionBar.OnNavigationListener,
		SiderMenuListFragment.SiderMenuListFragmentListener {

	/**
	 * Key for a challenge id, read from the launch intent by restoreFromBundle and written into
	 * the intent that opens WPChallengeDetails.
	 */
	public static final String EXTRA_WP_CHALLENGE_ID = "EXTRA_WP_CHALLENGE_ID";
	private static final String TAG = WPMasterActivity.class.getName();

	private ActionBar mActionBar;
	private PopupWindow mChallengesFilterPw;
	private ViewPager mViewPager;
	private TabsPagerAdapter mAdapter;
	private SlidingMenu mMenuSlider;
	private Boolean mIsFromChangeOrientation = false;
	/**
	 * Goes up by one for each handleProgressBarVisibilityOn call and down by one for each
	 * handleProgressBarVisibilityOff call.
	 */
	private int mProgressCursor = 0;

	/** the list fragment, as the menu */
	protected ListFragment mFrag;

	/**
	 * Broadcast receivers
	 */
	private WPChallengePostedReceiver mWPChallengePostedReceiver;
	private WPChallengePostErrorReceiver mWPChallengePostErrorReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these two calls come
		// ahead of super.onCreate and setContentView; Android throws if a feature is requested
		// after content exists.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp_master_activity);
		initUI(savedInstanceState);
		// The image uri is cleared in the manager before forwarding, so it is consumed once and a
		// later onCreate, such as after rotation, does not forward it again.
		Uri imageUri = WPChallengeManager.getInstance().getChallengeImageUriFromExt();
		if (imageUri != null) {
			WPChallengeManager.getInstance().setChallengeImageUriFromExt(null);
			onStartChallengeWithImgUri(imageUri);
		} else {
			restoreFromBundle(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The key is saved with a null value; on recreation getString returns null,
		// TextUtils.isEmpty is true, and the check in restoreFromBundle fails, so the detail
		// screen is not reopened.
		savedInstanceState.putString(EXTRA_WP_CHALLENGE_ID, null);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		/** We launch the GCM_Service */
		WPAccountManager.getInstance().registerToGCMService(this, this.getApplicationContext());
		/** Get contact list from phone */
		WPFriendsManager.getInstance().getPhoneContacts();
		/** We retrieve the challenge Theme and question to display */
		WPChallengeManager.getInstance().setWPChallengeThemeQuestionFromWs();
		// Runs after initUI has built both receivers, so registerReceiver gets non-null instances.
		registerManagerNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onPostCreate, then closes the shared SQLite database.
		unRegisterManagerNotification();
		BraviLinDAOImplementation.closeSQLiteDatabase();
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Back never finishes directly; only the dialog's OK button, through exitPositiveClick,
		// calls finish.
		displayAppExitDialog();
	};

	/**
	 *********************************************************************************
	 * Private Methods
	 *********************************************************************************
	 */

	/** Restore the state from a given bundle */
	private void restoreFromBundle(final Bundle savedInstanceState) {
		// Passes on first creation, when the bundle is null, or when a saved bundle holds a
		// non-empty id; the id itself is then taken from the launch intent, not from the bundle.
		if (savedInstanceState == null || !TextUtils.isEmpty(savedInstanceState.getString(EXTRA_WP_CHALLENGE_ID))) {
			Intent intent = getIntent();
			if (intent != null) {
				String mWPChallengeId = intent.getStringExtra(EXTRA_WP_CHALLENGE_ID);
				if (!TextUtils.isEmpty(mWPChallengeId)) {
					displayChallengeDetailWithId(mWPChallengeId);
				}
			}
		}
	}

	private void initUI(final Bundle savedInstanceState) {
		setActionBar();
		setTabsPager();
		// The bundle decides whether a new menu fragment is added or the one the fragment manager
		// restored is reused.
		setSlidingMenu(savedInstanceState);
		mWPChallengePostedReceiver = new WPChallengePostedReceiver();
		mWPChallengePostErrorReceiver = new WPChallengePostErrorReceiver();
	}

	private DialogInterface.OnClickListener exitPositiveClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	private DialogInterface.OnClickListener exitNegativeClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	protected Dialog displayAppExitDialog() {
		CharSequence positiveBtnMessage = getResources().getText(R.string.wp_ok);
		CharSequence negativeBtnMessage = getResources().getText(R.string.wp_cancel);
		CharSequence title = getResources().getText(R.string.wp_confirm_exit_title);
		CharSequence message = getResources().getText(R.string.wp_confirm_exit_message);

		// OK is wired to exitPositiveClick, which finishes the activity, and Cancel to
		// exitNegativeClick, which only cancels the dialog.
		return Utils.WPshowDefaultAlertDialog(this, title, message, positiveBtnMessage, negativeBtnMessage,
				exitPositiveClick, exitNegativeClick, false);
	}

	private void setActionBar() {
		mActionBar = getActionBar();
		// setDisplayOptions replaces every display flag at once; the calls below then adjust
		// single flags, so setDisplayShowHomeEnabled(false) clears the SHOW_HOME set here.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		// Enabling the home button lets android.R.id.home reach onOptionsItemSelected, where it
		// opens the side menu; setHomeButtonEnabled exists only from API 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mActionBar.setHomeButtonEnabled(true);
		}

	}

	/**
	 * Each call changes the counter, but spinner visibility follows whichever of the two methods
	 * ran last, not the counter's value.
	 */
	public void handleProgressBarVisibilityOn() {
		mProgressCursor++;
		setProgressBarIndeterminateVisibility(true);
	}

	public void handleProgressBarVisibilityOff() {
		mProgressCursor--;
		setProgressBarIndeterminateVisibility(false);
	}

	private void setSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
		// On first creation a new SiderMenuListFragment is committed into menu_frame; after
		// recreation the fragment manager has already restored it, so it is looked up instead of
		// being added twice.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new SiderMenuListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (ListFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		mMenuSlider = getSlidingMenu();
		mMenuSlider.setShadowWidthRes(R.dimen.shadow_width);
		mMenuSlider.setShadowDrawable(R.drawable.shadow);
		mMenuSlider.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mMenuSlider.setFadeDegree(0.35f);
		// With TOUCHMODE_MARGIN the menu can be dragged open only from the screen edge, leaving
		// swipes in the middle to the ViewPager.
		mMenuSlider.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Case order does not matter because each case breaks; home and filter return true, and
		// only unknown items take super's result.
		switch (item.getItemId()) {
		case android.R.id.home:
			mMenuSlider.showMenu(true);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		case R.id.action_filter:
			displayFilterPopUpView();
			break;
		}
		return ret;
	}

	private void displayFilterPopUpView() {
		// A second tap on the filter action dismisses the open popup instead of opening another
		// one.
		if (mChallengesFilterPw != null && mChallengesFilterPw.isShowing()) {
			mChallengesFilterPw.dismiss();
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.wp_filter_pop_up_window,
					(ViewGroup) findViewById(R.id.wp_filter_PopUpView));
			RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.wp_master_lyt);
			mChallengesFilterPw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mChallengesFilterPw.setTouchable(true);
			// PopupWindow needs a non-null background to react to outside touches and the back
			// key, so an empty BitmapDrawable is set.
			mChallengesFilterPw.setBackgroundDrawable(new BitmapDrawable());
			mChallengesFilterPw.setOutsideTouchable(true);
			mChallengesFilterPw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Touches outside the popup hide it and are consumed; every other event returns false
			// and reaches the popup's content.
			mChallengesFilterPw.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						hideFilterPopUpView();
						return true;
					}
					return false;
				}
			});

			mChallengesFilterPw.setContentView(layout);
			mChallengesFilterPw.setAnimationStyle(R.style.AnimationPopup);
			mChallengesFilterPw.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
			/** init the view */
			String[] itemsTabs = getResources().getStringArray(R.array.wp_action_bar_filter_array);
			List<String> items = Arrays.asList(itemsTabs);
			ListView list = (ListView) layout.findViewById(R.id.wp_filter_dropDownList);
			WPDropDownListAdapter adapter = new WPDropDownListAdapter(this, items);
			list.setAdapter(adapter);
		}
	}

	/**
	 * Does nothing when the popup was never created or is already hidden.
	 */
	public void hideFilterPopUpView() {
		if (mChallengesFilterPw != null && mChallengesFilterPw.isShowing()) {
			mChallengesFilterPw.dismiss();
		}
	}

	private void setTabsPager() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Tab positions must match TabsPagerAdapter's page positions, because onTabSelected and
		// onPageSelected pass the index across unchanged.
		setUpTabsPager();

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting the tab calls onTabSelected, which sets the pager to the page it is
				// already on.
				mActionBar.setSelectedNavigationItem(position);
				setTabelectedIcon(position);

				Utils.hideKeyboard(WPMasterActivity.this);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	private void setUpTabsPager() {
		// Removing all tabs first means a rebuild from setTabelectedIcon replaces the tabs rather
		// than appending. Example: a four-entry title array gives three icon tabs, wall starting
		// orange, plus a text tab labeled tabs[3].
		mActionBar.removeAllTabs();
		String[] tabs = getResources().getStringArray(R.array.wp_action_bar_title_array);
		for (int i = 0; i < tabs.length; i++) {

			switch (i) {
			case 0:
				mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.icon_wall_orange).setTabListener(this));
				break;
			case 1:
				mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.icon_friends_gris).setTabListener(this));
				break;
			case 2:
				mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.icon_pictures_gris).setTabListener(this));
				break;
			default:
				mActionBar.addTab(mActionBar.newTab().setText(tabs[i]).setTabListener(this));
				break;
			}

		}
	}

	/**
	 * Each of positions 0 to 2 paints its own tab orange and the other two grey, so getTabAt(0)
	 * through getTabAt(2) must exist; any other position rebuilds every tab, returning the icons
	 * to their first state.
	 */
	private void setTabelectedIcon(int position) {
		mActionBar.getTabAt(position).setIcon(R.drawable.icon_wall_orange);
		switch (position) {
		case 0: {
			mActionBar.getTabAt(position).setIcon(R.drawable.icon_wall_orange);
			mActionBar.getTabAt(1).setIcon(R.drawable.icon_friends_gris);
			mActionBar.getTabAt(2).setIcon(R.drawable.icon_pictures_gris);
		}
			break;
		case 1: {
			mActionBar.getTabAt(position).setIcon(R.drawable.icon_friends_orange);
			mActionBar.getTabAt(0).setIcon(R.drawable.icon_wall_gris);
			mActionBar.getTabAt(2).setIcon(R.drawable.icon_pictures_gris);

		}
			break;
		case 2: {
			mActionBar.getTabAt(position).setIcon(R.drawable.icon_pictures_orange);
			mActionBar.getTabAt(0).setIcon(R.drawable.icon_wall_gris);
			mActionBar.getTabAt(1).setIcon(R.drawable.icon_friends_gris);

		}
			break;
		default:
			setUpTabsPager();
			break;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// A tab tap moves the pager to the same index, which in turn fires onPageSelected and the
		// icon update.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {}

	@Override
	public void displayViewHandledFromSliderMenu(int position) {
		if (mViewPager != null && mMenuSlider != null) {
			// The menu is closed before acting on the click, whatever the position.
			mMenuSlider.toggle();

			switch (position) {
			case 1:
				onStartChallengeClick();
				break;
			case 2:// Wall
			case 3:// Friends
			case 4:// Profile match position to tab in the viewPager
				// Menu positions 2, 3 and 4 map to pager tabs 0, 1 and 2; for example Friends at 3
				// shows tab 1. Positions 0, 5 and above 10 only close the menu.
				mViewPager.setCurrentItem(position - 2);
				break;
			case 6:// Twitter
				onTwitterLikeClick();
				break;
			case 7:// Facebook
				goToWPFacebookPage();
				break;
			case 8:// Play_Store
				goToWPPlayStorePage();
				break;
			case 9:// Account settings
				goToWPAccountSettingActivity();
				break;
			case 10:// Get out
				// Disconnects the account first, then goToWPLoginActivity finishes this activity
				// and starts login in a cleared task.
				WPAccountManager.getInstance().disconnect(getApplicationContext(), false);
				goToWPLoginActivity();
				break;
			default:
				break;
			}
		}
	}

	public void displayChallengeDetailWithId(String challengeId) {
		if (this != null && !TextUtils.isEmpty(challengeId)) {
			// Empty ids are ignored; CLEAR_TOP brings an existing WPChallengeDetails forward,
			// dropping activities above it, and it then receives the new id.
			Intent intent = new Intent(this, WPChallengeDetails.class);
		intent.putExtra(EXTRA_WP_CHALLENGE_ID, challengeId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	}

	public void onStartChallengeWithImgUri(Uri imageUri) {
		if (this != null) {
			Intent intent = new Intent(this, TakeBraviLinActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle mBundle = new Bundle();
			// The image travels as an EXTRA_STREAM parcelable, which TakeBraviLinActivity reads
			// from its extras.
			mBundle.putParcelable(Intent.EXTRA_STREAM, imageUri);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returning false reports the navigation event as not handled.
		return false;
	}

	public void onStartChallengeClick() {
		if (this != null) {
			Intent intent = new Intent(this, TakeBraviLinActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The slide animations apply only because this call comes right after startActivity.
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_in_from_top);
		}
	}

	public void goToWPLoginActivity() {
		finish();
		Intent intent = new Intent(this, WPLoginActivity.class);
		// NEW_TASK with CLEAR_TASK makes login the only activity in its task, so Back cannot
		// return to this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void goToWPSplashScreenActivity() {
		finish();
		Intent intent = new Intent(this, WPSplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void goToWPFacebookLikeActivity() {
		finish();
		// Finishes first and adds no flags, so any other activities in the task remain below the
		// new one.
		Intent intent = new Intent(this, WPFacebookLikeActivity.class);
		startActivity(intent);
	}

	public void goToWPFacebookPage() {
		final String facebookUrl = "https://www.facebook.com/pages/ExampleApp/0000000000000000";
		try {
			// getPackageInfo throws NameNotFoundException when the Facebook app is absent, and the
			// catch below opens the plain page URL instead.
			int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
			
			if (versionCode >= 3002850) { // newer versions of fb app
				Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
			}
		} catch (PackageManager.NameNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
		}
	}

	public void goToWPAccountSettingActivity() {
		Intent intent = new Intent(this, WPAccountSettingsActivity.class);
		startActivity(intent);
	}

	public void onTwitterLikeClick() {
		try {

			// Used only as an existence check: when the Twitter app is missing it throws and the
			// web profile URL is opened.
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent intentTW = new Intent(Intent.ACTION_VIEW);
			// The explicit class name sends the intent to the Twitter app's profile screen, with
			// the profile chosen by the numeric user_id extra.
			intentTW.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
			intentTW.putExtra("user_id", 2964978383L);
			startActivity(intentTW);

		} catch (PackageManager.NameNotFoundException e) {

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_app")));
		}

	}

	private void goToWPPlayStorePage() {
		// The market scheme asks an installed store app to show this package's listing; NEW_TASK
		// opens it in its own task.
		Uri marketApptUri = Uri.parse("market://details?id=com.bravilin");
		Intent marketAppIntent = new Intent(Intent.ACTION_VIEW).setData(marketApptUri);
		marketAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(marketAppIntent);
	}

	/**
	 **************************************************************************************
	 * Notification Managers methods
	 **************************************************************************************
	 */

	private void unRegisterManagerNotification() {
		// Pairs with registerManagerNotification; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(mWPChallengePostedReceiver);
		unregisterReceiver(mWPChallengePostErrorReceiver);
	};

	private void registerManagerNotification() {
		IntentFilter filter;

		// Each receiver answers only intents whose action equals these strings, so senders must
		// broadcast exactly these actions.
		filter = new IntentFilter("com.bravilin.WP_CHALLENGE_POSTED");
		this.registerReceiver(mWPChallengePostedReceiver, filter);

		filter = new IntentFilter("com.bravilin.WP_CHALLENGE_POST_ERROR");
		this.registerReceiver(mWPChallengePostErrorReceiver, filter);
	}

	private class WPChallengePostErrorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the error text only; the selected contacts are left in place on this path.
			Toast.makeText(WPMasterActivity.this,
					WPMasterActivity.this.getResources().getString(R.string.wp_challenge_send_error_txt),
					Toast.LENGTH_SHORT).show();
		}
	}

	private class WPChallengePostedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(WPMasterActivity.this,
					WPMasterActivity.this.getResources().getString(R.string.wp_challenge_send_success_txt),
					Toast.LENGTH_SHORT).show();
			/*
			 * reset the selected contact list
			 */
			WPFriendsManager.setsSelectedContactList(null);
		}
	};
}
