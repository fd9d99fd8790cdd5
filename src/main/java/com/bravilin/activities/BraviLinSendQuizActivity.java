/*
 * Lets the user choose who receives a quiz challenge (their Facebook wall, the public, all their
 * friends, or single contacts from an alphabetical list) and passes the quiz to
 * BraviLinSendQuizService for sending. The quiz collection arrives in the launching intent under
 * "wp_quiz_content" and goes to the service unchanged, along with the public and all-friends
 * flags. The public and all-friends toggles and the per-contact add buttons each refresh the
 * footer, which shows the send button only while some recipient is chosen. The contact adapter is
 * rebuilt on every resume, and a side letter index built from its alphabet list scrolls the list
 * to a section on touch. Two broadcast receivers, registered in onResume and unregistered in
 * onPause, react to post success or post error.
 */
package com.bravilin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.adapter.ContactListAdapter;
import com.bravilin.adapter.WPMasterContactListAdapter;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPContact;
import com.bravilin.services.BraviLinSendQuizService;
import com.bravilin.utils.ConnectivityUtils;
import com.bravilin.view.ContactPhoneAdapterViewHolder;
import com.bravilin.view.WPMainSendQuizFooterView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BraviLinSendQuizActivity extends WPBaseActivity implements
		View.OnTouchListener, WPMainSendQuizFooterView.OnWPMainSendQuizFooterViewClickListener,
		ContactPhoneAdapterViewHolder.OnWPContactAddBtnClickListener {

	/*** Constants *****/
	private static final String TAG = BraviLinCustomQuizActivity.class.getName();
	/**
	 * Extra keys that sendWPQuiz uses to pass the flags to the service; the second key carries the
	 * all-friends toggle, not the Facebook wall toggle.
	 */
	public static final String IS_TO_BE_SENT_TO_PUBLIC = "IS_TO_BE_SENT_TO_PUBLIC";
	public static final String IS_TO_BE_SENT_TO_MY_FB_FRIENDS = "IS_TO_BE_SENT_TO_MY_FB_FRIENDS";
	/*** Members ***/
	private WPChallengeQuizCollcetion mWPChallengeQuizCollection;
	/**** UI **/
	// -- Contact list
	protected ListView mContactListView;
	protected WPMasterContactListAdapter mContactListAdapter;
	protected LinearLayout mSideIndex;
	protected int mSideIndexHeight;

	/**
	 * Static, so shared by every instance: the last touch or scroll point on the side index, in
	 * that view's pixels, read by displayListItem.
	 */
	protected static float sSideIndexX;
	protected static float sSideIndexY;

	/**
	 * Count of entries in the adapter's alphabet list, set by updateList and used by
	 * displayListItem to split the index height.
	 */
	protected int mIndexListSize;
	protected GestureDetector mGestureDetector;
	// --
	private WPMainSendQuizFooterView mWPMainSendQuizFooterView;
	private ProgressBar mProgressBar;
	/**
	 * Recipient toggles; the footer is visible while any of them is true or at least one contact
	 * is selected in WPFriendsManager.
	 */
	private boolean mIsChallengeToBePostedToMyFBWall = false;
	private boolean mIsChallengeToBeSendToPublic = false;
	private boolean mIsChallengeToBeSendToAllMyWPFriends = false;
	private ImageButton mPostToMyFBWall;
	private ImageButton mSendToPublic;
	private ImageButton mSendToAllMyWPFriends;
	/*** Static **/
	private static boolean sIsChallengePostInprogress = false;
	/** broadcast receivers ***/
	private WPChallengePostedReceiver mWPChallengePostedReceiver;
	/**
	 * Both receivers are created in initUI so that onResume always has instances to register.
	 */
	private WPChallengePostErrorReceiver mWPChallengePostErrorReceiver;

	/** Overrides **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_pic_send_quiz);
		// restore intent values
		restoreFromBundle(getIntent());
		// The detector feeds SideIndexGestureListener, which turns drags into index positions;
		// onTouch forwards events to it.
		mGestureDetector = new GestureDetector(this,
				new SideIndexGestureListener());
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerManagerNotification();
		// A fresh ContactListAdapter and side index are built every time the activity comes to the
		// foreground.
		populateContactList();
		// Static flag, so it outlives this instance; resetting it here lets a new send start after
		// returning to the screen.
		sIsChallengePostInprogress =  false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with registerManagerNotification in onResume, so results are only handled while
		// the activity is in the foreground.
		unRegisterManagerNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/** private **/

	private void restoreFromBundle(Intent intent) {

		mWPChallengeQuizCollection = new WPChallengeQuizCollcetion();
		mWPChallengeQuizCollection
				.setmChallengeQuizContentList(new LinkedList<>());
		// Replaces the collection with whatever the caller stored under "wp_quiz_content"; it is
		// null when the extra is absent, which sendWPQuiz checks before sending.
		mWPChallengeQuizCollection = (WPChallengeQuizCollcetion) intent
				.getSerializableExtra("wp_quiz_content");

		return;
	}

	private void unRegisterManagerNotification() {
		unregisterReceiver(mWPChallengePostedReceiver);
		unregisterReceiver(mWPChallengePostErrorReceiver);
	}

	private void registerManagerNotification() {
		// Challenge posted
		IntentFilter filterRefreshed = new IntentFilter(
				"com.bravilin.WP_CHALLENGE_POSTED");
		registerReceiver(mWPChallengePostedReceiver, filterRefreshed);
		// Post error
		IntentFilter filterRefreshError = new IntentFilter(
				"com.bravilin.WP_CHALLENGE_POST_ERROR");
		registerReceiver(mWPChallengePostErrorReceiver, filterRefreshError);

	}

	private void initUI() {
		setUpActionBar(getResources().getString(R.string.wp_send_quiz_title_txt));
		mProgressBar = (ProgressBar) findViewById(R.id.wp_send_quiz_pb);
		// The progress bar stays hidden until a send begins.
		mProgressBar.setVisibility(View.GONE);
		mWPChallengePostedReceiver = new WPChallengePostedReceiver();
		mWPChallengePostErrorReceiver = new WPChallengePostErrorReceiver();

		// contact list
		mContactListView = (ListView) findViewById(R.id.wp_send_quiz_contact_list);
		mSideIndex = (LinearLayout) findViewById(R.id.wp_send_quiz_sideIndex);
		// footer view
		mWPMainSendQuizFooterView = (WPMainSendQuizFooterView) findViewById(R.id.win_pic_send_quiz_footer_lyt);
		mWPMainSendQuizFooterView
				.setOnWPMainSendQuizFooterViewClickListener(this);
		updateMainSendQuizFooterView();
		// facebook dialog
		mPostToMyFBWall = (ImageButton) findViewById(R.id.wp_send_quiz_fb_add_btn);
		mPostToMyFBWall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Turning the wall toggle on also opens a share dialog through WPAccountManager
				// with the share text and store link; turning it off only resets the icon.
				mIsChallengeToBePostedToMyFBWall = !mIsChallengeToBePostedToMyFBWall;
				if (mIsChallengeToBePostedToMyFBWall) {
					mPostToMyFBWall
							.setImageResource(R.drawable.icon_amis_selected);

					// fire the dialog
					String content = getResources().getString(
							R.string.wp_send_quiz_fb_share_body_txt);
					String bravilinUrl = getResources().getString(
							R.string.bravilin_store_url_txt);
					WPAccountManager.getInstance().postToFBWallThrougDialog(
							BraviLinSendQuizActivity.this, content, null,
							bravilinUrl, null);

				} else {
					mPostToMyFBWall.setImageResource(R.drawable.icon_ad_freinds);
				}
			}
		});
		// send to all public
		mSendToPublic = (ImageButton) findViewById(R.id.wp_send_quiz_all_add_btn);
		mSendToPublic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsChallengeToBeSendToPublic = !mIsChallengeToBeSendToPublic;
				if (mIsChallengeToBeSendToPublic) {

					mSendToPublic
							.setImageResource(R.drawable.icon_amis_selected);
				} else {

					mSendToPublic.setImageResource(R.drawable.icon_ad_freinds);
				}
				updateMainSendQuizFooterView();
			}
		});
		// send to all my wp friends
		mSendToAllMyWPFriends = (ImageButton) findViewById(R.id.wp_send_quiz_all_wp_friend_add_btn);
		mSendToAllMyWPFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning all-friends off also clears the shared selected-contact list, so no
				// single contacts stay selected either.
				mIsChallengeToBeSendToAllMyWPFriends = !mIsChallengeToBeSendToAllMyWPFriends;
				if (mIsChallengeToBeSendToAllMyWPFriends) {

					mSendToAllMyWPFriends
							.setImageResource(R.drawable.icon_amis_selected);
				} else {
					mSendToAllMyWPFriends
							.setImageResource(R.drawable.icon_ad_freinds);
					WPFriendsManager.setsSelectedContactList(null);
				}

				// The adapter is told the new all-friends state so its rows can redraw to match.
				notifyContactListDataSet();
				updateMainSendQuizFooterView();
			}
		});

	}

	private void sendWPQuiz() {
		// Sending needs a connection (checkConnectivity shows a toast when offline) and a quiz
		// list with at least one entry; otherwise the click does nothing.
		if (checkConnectivity() && this.mWPChallengeQuizCollection != null
				&& this.mWPChallengeQuizCollection.getmChallengeQuizContentList() != null
				&& this.mWPChallengeQuizCollection.getmChallengeQuizContentList().size() > 0) {
			// call the service
			if (!sIsChallengePostInprogress) {
				// The flag blocks a second send while it is set; it is cleared again below right
				// after the service is started, and both receivers clear it too.
				sIsChallengePostInprogress = true;
				mProgressBar.setVisibility(View.VISIBLE);
				Intent intent = new Intent(this, BraviLinSendQuizService.class);
				intent.putExtra("wp_quiz_content",
						this.mWPChallengeQuizCollection);
				intent.putExtra(IS_TO_BE_SENT_TO_PUBLIC,
						mIsChallengeToBeSendToPublic);
				intent.putExtra(IS_TO_BE_SENT_TO_MY_FB_FRIENDS,
						mIsChallengeToBeSendToAllMyWPFriends);
				// startService returns at once, so the screen is left before any result arrives.
				startService(intent);	
				// hide progress bar
				mProgressBar.setVisibility(View.INVISIBLE);
				sIsChallengePostInprogress = false;
				// navigate back
				this.finish();
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing WPMasterActivity in
				// the task so the user lands back on it.
				Intent intentW = new Intent(this, WPMasterActivity.class);
				intentW.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentW);

				Toast.makeText(
						this,
						getResources().getString(
								R.string.wp_challenge_being_send_txt),
						Toast.LENGTH_LONG).show();

			}
		}

	}

	private void updateMainSendQuizFooterView() {
		// Hidden only when every toggle is off and the selection is null or empty; for example,
		// all toggles off with one contact selected shows the footer and starts its animation.
		if (!mIsChallengeToBePostedToMyFBWall
				&& !mIsChallengeToBeSendToPublic
				&& !mIsChallengeToBeSendToAllMyWPFriends
				&& (WPFriendsManager.getsSelectedContactList() == null || WPFriendsManager
						.getsSelectedContactList().size() <= 0)) {
			// hide
			mWPMainSendQuizFooterView.setVisibility(View.GONE);
			mWPMainSendQuizFooterView.stopRightImgAnimation();
		} else {
			// display
			mWPMainSendQuizFooterView.setVisibility(View.VISIBLE);
			mWPMainSendQuizFooterView.startRightImgAnimation();
		}
	}

	/** Inherits **/
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The detector's result is returned, which tells the touched view whether the event was
		// consumed.
		return mGestureDetector.onTouchEvent(motionEvent);
	}

	/**************************************************************************/
	/**********************************
	 * Inherits for OnWPMainSendQuizFooterViewClickListener
	 *****************************************************/
	/**************************************************************************/

	@Override
	public void OnWPMainSendQuizFooterViewClick() {
		// The footer click is the only place in this class that calls sendWPQuiz.
		sendWPQuiz();

	}

	/**************************************************************************/
	/**********************************
	 * Inherits for OnWPContactAddBtnClickListener
	 *****************************************************/
	/**************************************************************************/
	@Override
	public void OnWPContactAddBtnClick(WPContact contact) {

		// Toggles the contact in WPFriendsManager's shared selection: added if absent, removed if
		// present.
		WPFriendsManager.getInstance().addOrRemoveSelectedContact(contact);
		// a single contact selection clears the "all my friends" choice
		mIsChallengeToBeSendToAllMyWPFriends = false;
		// Keeps the all-friends icon in step with the flag cleared above.
		mSendToAllMyWPFriends.setImageResource(R.drawable.icon_ad_freinds);
		notifyContactListDataSet();
		// update footer view
		this.updateMainSendQuizFooterView();

		return;
	}

	private void populateContactList() {
		// Built before updateList, which reads this adapter's alphabet list.
		this.mContactListAdapter = new ContactListAdapter(this, true);
		this.mContactListAdapter
				.setOnWPContactAddBtnClickListener(BraviLinSendQuizActivity.this);
		mContactListView.setAdapter(mContactListAdapter);
		// build the side index
		updateList();
	}

	private void notifyContactListDataSet() {
		// The adapter only exists once populateContactList has run.
		if (this.mContactListAdapter != null) {
			this.mContactListAdapter
					.notifyDataSetChanged(mIsChallengeToBeSendToAllMyWPFriends);
		}
		return;
	}

	class SideIndexGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {

			// Returning true from onDown is what lets GestureDetector go on to deliver onScroll
			// for the same gesture.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// distanceX and distanceY are the previous point minus the new one, so subtracting
			// follows the finger; for example, Y 100 with the finger moving 15 px down gives
			// distanceY -15 and a new Y of 115.
			sSideIndexX = sSideIndexX - distanceX;
			sSideIndexY = sSideIndexY - distanceY;
			// Jumps only while the tracked point stays at non-negative coordinates.
			if (sSideIndexX >= 0 && sSideIndexY >= 0) {
				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	public void displayListItem() {
		mSideIndexHeight = mSideIndex.getHeight();
		// compute number of pixels for every side index item
		double pixelPerIndexItem = (double) mSideIndexHeight / mIndexListSize;

		// compute the item index for given event position belongs to
		int itemPosition = (int) (sSideIndexY / pixelPerIndexItem);

		List<Object[]> alphabet = mContactListAdapter.getAlphabetList();
		HashMap<String, Integer> sections = mContactListAdapter
				.getSectionList();
		int subitemPosition;

		// Positions past the last entry, such as a touch below the final label, are ignored.
		if (itemPosition < alphabet.size()) {

			// The first element of an alphabet entry is the key into the section map, which gives
			// the list position where that letter starts.
			subitemPosition = sections.get(alphabet.get(itemPosition)[0]);
			mContactListView.setSelection(subitemPosition);
		}
	}

	public void updateList() {
		// Clears old labels so repeated resumes do not stack duplicate letters.
		mSideIndex.removeAllViews();
		List<Object[]> alphabet = mContactListAdapter.getAlphabetList();
		mIndexListSize = alphabet.size();
		if (mIndexListSize >= 1) {
			int tmpIndexListSize = mIndexListSize;
			// Each label gets about 20 px; while there are more letters than fit, the count is
			// halved. For example, height 300 allows 15, so 26 letters halve to 13, delta becomes
			// 26 / 13 = 2, and every second letter (i = 1, 3, ..., 25) gets a label.
			int indexMaxSize = (int) Math.floor(mSideIndex.getHeight() / 20);
			while (tmpIndexListSize > indexMaxSize) {
				tmpIndexListSize = tmpIndexListSize / 2;
			}
			double delta;
			// Before layout the height is 0, so halving runs down to 0 and delta falls back to 1,
			// adding every letter.
			if (tmpIndexListSize > 0)
				delta = mIndexListSize / tmpIndexListSize;
			else
				delta = 1;
			TextView tmpTV;

			// i counts from 1, hence the minus one when reading the list; delta is an integer
			// division widened to double.
			for (double i = 1; i <= mIndexListSize; i = i + delta) {
				Object[] indexItem = alphabet.get((int) i - 1);
				String tmpLetter = indexItem[0].toString();

				tmpTV = new TextView(this);
				tmpTV.setText(tmpLetter);
				tmpTV.setGravity(Gravity.CENTER);
				tmpTV.setTextColor(getResources().getColor(R.color.orange));
				tmpTV.setTextSize(12);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				tmpTV.setLayoutParams(params);
				mSideIndex.addView(tmpTV);
			}

			mSideIndexHeight = mSideIndex.getHeight();

			mSideIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// now you know coordinates of touch
					sSideIndexX = event.getX();
					sSideIndexY = event.getY();

					// and can display the matching list item
					displayListItem();
					// Returning false leaves the event unconsumed by this listener, so the
					// layout's own touch handling still runs.
					return false;
				}
			});
		}

	}
	
	///// HELPERS
	protected Boolean checkConnectivity() {		
		Boolean retVal = false;		
		// Shows a short toast when offline, so callers only need the returned value.
		if (ConnectivityUtils.isConnected(this)) {
			retVal = true;
		} else {
			Toast.makeText(this,
					getString(R.string.wp_login_no_connection_txt),
					Toast.LENGTH_SHORT).show();
		}
		return retVal;
	}

	/*******************************************************************************/
	/** Inner Classes ************/
	/** Receivers ****************/
	/*******************************************************************************/
	private class WPChallengePostErrorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
			// Clears the flag so another send can be started after a failure.
			sIsChallengePostInprogress = false;
			if (BraviLinSendQuizActivity.this != null) {
				Toast.makeText(
						BraviLinSendQuizActivity.this,
						BraviLinSendQuizActivity.this.getResources().getString(
								R.string.wp_challenge_send_error_txt),
						Toast.LENGTH_SHORT).show();

			}

		}
	}

	private class WPChallengePostedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
			sIsChallengePostInprogress = false;
			if (BraviLinSendQuizActivity.this != null) {
				Toast.makeText(
						BraviLinSendQuizActivity.this,
						BraviLinSendQuizActivity.this.getResources().getString(
								R.string.wp_challenge_send_success_txt),
						Toast.LENGTH_SHORT).show();
				// After a successful post the shared contact selection is emptied, then the user
				// returns to WPMasterActivity.
				WPFriendsManager.setsSelectedContactList(null);
				BraviLinSendQuizActivity.this.finish();
				Intent intentW = new Intent(BraviLinSendQuizActivity.this, WPMasterActivity.class);
				intentW.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentW);	
			}
		}
	}

}
