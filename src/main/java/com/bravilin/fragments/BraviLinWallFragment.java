/*
 * Shows challenges in a pull-to-refresh staggered grid backed by ChallengeAdapter, and keeps that
 * grid in step with WPChallengeManager through broadcast intents. onCreateView builds the view in
 * order: initUI creates the receivers and finds the views, then initChallengesGridView wires up
 * the adapter, footer and listeners. onResume registers the receivers and onPause unregisters
 * them, so updates reach the grid only while the fragment is resumed. Update receivers redraw the
 * adapter and call updatetUI, which switches between the empty-state header and the grid. The
 * refresh and authentication error receivers turn off the host activity's progress bar and zero
 * stored last-update times.
 */
package com.bravilin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravilin.R;
import com.bravilin.activities.TakeBraviLinActivity;
import com.bravilin.activities.WPChallengesDetailsPagerActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.adapter.ChallengeAdapter;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.StaggeredGridView.StaggeredGridView;
import com.bravilin.utils.Utils;
import com.bravilin.utils.library.PullToRefreshBase;
import com.bravilin.utils.library.PullToRefreshStaggeredGridView;

/**
 * The fragment is its own click listener for the start button and its own item listener for the
 * grid. The receivers cast getActivity() to WPMasterActivity, so the fragment expects to be hosted
 * by that activity, or the cast throws ClassCastException.
 */
public class BraviLinWallFragment extends Fragment implements View.OnClickListener, StaggeredGridView.OnItemClickListener {
	private PullToRefreshStaggeredGridView mGridView;
	private Button mStartChallengeBtn;
	private RelativeLayout mNoWincsHeaderView;
	/**
	 * Created in initChallengesGridView; the null checks before its use skip calls made before
	 * that point.
	 */
	protected ChallengeAdapter mChallengeAdapter;
	/**
	 * Inflated in initChallengesGridView, and updatetUI dereferences it without a null check, so
	 * initChallengesGridView must run before any call to updatetUI.
	 */
	private View mGridViewLoadMorefooterView;
	/**
	 * Each receiver is created once in initUI and may be registered for several actions; the inner
	 * classes keep a reference to this fragment.
	 */
	private WPChallengesBeingUpdatedReceiver mWPChallengesBeingUpdatedReceiver;
	private WPMyChallengesUpdatedReceiver mWPMyChallengesUpdatedReceiver;
	private WPFBFriendsChallengesUpdatedReceiver mWPFBFriendsChallengesUpdatedReceiver;
	private WPPublicChallengesUpdatedReceiver mWPPublicChallengesUpdatedReceiver;
	private WPChallengesUpdatErrorReceiver mWPChallengesUpdatErrorReceiver;
	private WPFilterChallengesUpdatedReceiver mWPFilterChallengesUpdatedReceiver;
	private WPAuthentChallengesUpdatedErrorReceiver mWPAuthentChallengesUpdatedErrorReceiver;
	private WPAuthentChallengesShouldUpDatedErrorReceiver mWPAuthentChallengesShouldUpDatedErrorReceiver;
	private WPLoadMoreChallengesUpdatedErrorReceiver mWPLoadMoreChallengesUpdatedErrorReceiver;
	private WPLoadMoreChallengesUpdatedReceiver mWPLoadMoreChallengesUpdatedReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_wp_wall, container, false);
		initUI(rootView);
		initChallengesGridView();
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		// Registered before the adapter is redrawn, so a broadcast sent while the code below runs
		// is not missed.
		registerManagerNotifReciever();
		if(mChallengeAdapter!=null)
		{
			// The false form is used on resume and in the update receivers, while pull-to-refresh
			// passes true.
			mChallengeAdapter.notifyDataSetChanged(false);
			// The post defers the scroll until the grid has handled the data change. The count
			// check skips scrolling when the grid is empty.
			mGridView.post(new Runnable() {
				@Override
				public void run() {
					if(mChallengeAdapter.getCount()>0)
					{
						mGridView.getRefreshableView().setSelectionToTop();
					}
				}
			});
			updatetUI();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unRegisterMangerNotifications();
	}
	
	private void registerManagerNotifReciever()
	{
		// Clears any earlier registrations first, so each resume starts with no receivers
		// registered before adding the filters below.
		unRegisterMangerNotifications();
		// One receiver takes three filters, one per wall source (with-me, FB friends, public), so
		// a refresh start from any source turns on the progress bar and closes the filter pop-up.
		IntentFilter filterBeingRefreshed = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_WHIT_ME_BEING_UPDATED");
		getActivity().registerReceiver(mWPChallengesBeingUpdatedReceiver, filterBeingRefreshed);
		IntentFilter filterBeingRefreshed1 = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_FB_BEING_UPDATED");
		getActivity().registerReceiver(mWPChallengesBeingUpdatedReceiver, filterBeingRefreshed1);
		IntentFilter filterBeingRefreshed2 = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_PUBLIC_BEING_UPDATED");
		getActivity().registerReceiver(mWPChallengesBeingUpdatedReceiver, filterBeingRefreshed2);
		IntentFilter filterLoadMoreUpdated = new IntentFilter("com.bravilin.WP_CHALLENGE_LOAD_MORE_UPDATED");
		getActivity().registerReceiver(mWPLoadMoreChallengesUpdatedReceiver, filterLoadMoreUpdated);
		
		// Each completed refresh has its own receiver. They differ only in that the public one
		// also scrolls the grid to the top.
		IntentFilter filterRefreshed = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_FB_UPDATED");
		getActivity().registerReceiver(mWPFBFriendsChallengesUpdatedReceiver, filterRefreshed);
		IntentFilter filterRefreshed1 = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_WHIT_ME_UPDATED");
		getActivity().registerReceiver(mWPMyChallengesUpdatedReceiver, filterRefreshed1);
		IntentFilter filterRefreshed2 = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_PUBLIC_UPDATED");
		getActivity().registerReceiver(mWPPublicChallengesUpdatedReceiver, filterRefreshed2);
		// The three refresh errors share one receiver. The load-more error has its own receiver
		// because it only hides the footer.
		IntentFilter filterRefreshError = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_WHIT_ME_UPDAT_ERROR");
		getActivity().registerReceiver(mWPChallengesUpdatErrorReceiver, filterRefreshError);
		IntentFilter filterRefreshError1 = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_FB_UPDAT_ERROR");
		getActivity().registerReceiver(mWPChallengesUpdatErrorReceiver, filterRefreshError1);
		IntentFilter filterRefreshError2 = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_PUBLIC_UPDAT_ERROR");
		getActivity().registerReceiver(mWPChallengesUpdatErrorReceiver, filterRefreshError2);
		IntentFilter filterRefreshError3 = new IntentFilter("com.bravilin.WP_CHALLENGE_LOAD_MORE_UPDAT_ERROR");
		getActivity().registerReceiver(mWPLoadMoreChallengesUpdatedErrorReceiver, filterRefreshError3);
		
		// This action string has a different prefix from the others around it, and the sender must
		// broadcast exactly this string for the filter to match.
		IntentFilter filterUpdated = new IntentFilter("com.WP_WALL_CHALLENGE_FILTER_UPDATED");
		getActivity().registerReceiver(mWPFilterChallengesUpdatedReceiver, filterUpdated);
		IntentFilter authentError = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR");
		getActivity().registerReceiver(mWPAuthentChallengesUpdatedErrorReceiver, authentError);
		IntentFilter shouldUpDateError = new IntentFilter("com.bravilin.WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR");
		getActivity().registerReceiver(mWPAuthentChallengesShouldUpDatedErrorReceiver, shouldUpDateError);
	}
	
	private void unRegisterMangerNotifications()
	{
		// A null check skips any receiver that initUI has not yet created.
		if(mWPChallengesBeingUpdatedReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPChallengesBeingUpdatedReceiver);
		if(mWPFBFriendsChallengesUpdatedReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPFBFriendsChallengesUpdatedReceiver);
		if(mWPMyChallengesUpdatedReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPMyChallengesUpdatedReceiver);
		if(mWPPublicChallengesUpdatedReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPPublicChallengesUpdatedReceiver);
		if(mWPChallengesUpdatErrorReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPChallengesUpdatErrorReceiver);
		if(mWPFilterChallengesUpdatedReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPFilterChallengesUpdatedReceiver);
		if(mWPAuthentChallengesUpdatedErrorReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPAuthentChallengesUpdatedErrorReceiver);
		if(mWPAuthentChallengesShouldUpDatedErrorReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPAuthentChallengesShouldUpDatedErrorReceiver);
		if(mWPLoadMoreChallengesUpdatedErrorReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPLoadMoreChallengesUpdatedErrorReceiver);
		if(mWPLoadMoreChallengesUpdatedReceiver!=null) Utils.unregisterReceiverIfRegistered(getActivity(), mWPLoadMoreChallengesUpdatedReceiver);
	}
	
	private void initUI(View view)
	{
		// Receivers are created here, before onResume registers them, and are reused across every
		// pause and resume.
		mWPChallengesBeingUpdatedReceiver=new WPChallengesBeingUpdatedReceiver();
		mWPMyChallengesUpdatedReceiver=new WPMyChallengesUpdatedReceiver();
		mWPChallengesUpdatErrorReceiver=new WPChallengesUpdatErrorReceiver();
		mWPPublicChallengesUpdatedReceiver=new WPPublicChallengesUpdatedReceiver();
		mWPFBFriendsChallengesUpdatedReceiver=new WPFBFriendsChallengesUpdatedReceiver();
		mWPFilterChallengesUpdatedReceiver=new WPFilterChallengesUpdatedReceiver();
		mWPAuthentChallengesUpdatedErrorReceiver=new WPAuthentChallengesUpdatedErrorReceiver();
		mWPAuthentChallengesShouldUpDatedErrorReceiver=new WPAuthentChallengesShouldUpDatedErrorReceiver();
		mWPLoadMoreChallengesUpdatedErrorReceiver=new WPLoadMoreChallengesUpdatedErrorReceiver();
		mWPLoadMoreChallengesUpdatedReceiver=new WPLoadMoreChallengesUpdatedReceiver();
		mNoWincsHeaderView=(RelativeLayout)view.findViewById(R.id.wp_wall_no_wink_lyt);
		mGridView =(PullToRefreshStaggeredGridView)view.findViewById(R.id.grid_view);
		// Only left and right padding come from the stgv_margin dimension; top and bottom are set
		// to zero.
		int margin = getResources().getDimensionPixelSize(R.dimen.stgv_margin);
		mGridView.setPadding(margin, 0, margin, 0);
		mStartChallengeBtn=(Button)view.findViewById(R.id.start_challenge_btn);
		mStartChallengeBtn.setOnClickListener(this);
	}
	
	private void updatetUI()
	{
		// With 0 items, the header is shown and the grid and footer are hidden. With, say, 5
		// items, the grid is shown and the footer follows the marker. A null adapter falls through
		// to the else branch.
		if(mChallengeAdapter!=null && mChallengeAdapter.getCount()==0)
		{
			mNoWincsHeaderView.setVisibility(View.VISIBLE);
			mGridViewLoadMorefooterView.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}
		else 
		{
			mNoWincsHeaderView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			// Only null hides the footer here. An empty marker still shows it, but onLoadmore then
			// finds it empty and hides the footer itself.
			String marker=WPChallengeManager.getInstance().getLoadMoreChallengeMarkerAccordingToCurrentFilter();
			if(marker!=null)
			{
				mGridViewLoadMorefooterView.setVisibility(View.VISIBLE);
			}
			else mGridViewLoadMorefooterView.setVisibility(View.GONE);
		}
	}
	
	protected void initChallengesGridView() 
	{
		// The adapter and footer must exist before the footer is attached and setAdapter is called
		// below.
		mChallengeAdapter = new ChallengeAdapter(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGridViewLoadMorefooterView = inflater.inflate(R.layout.layout_loading_footer, null);
		// The pull gesture works only from the top. Loading at the bottom goes through the
		// load-more listener instead.
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView.getRefreshableView().setFooterView(mGridViewLoadMorefooterView);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// A refresh does not wait for any fetch: it re-notifies the adapter with true and
				// ends the refresh indicator at once.
				if(mChallengeAdapter!=null) mChallengeAdapter.notifyDataSetChanged(true);
				mGridView.onRefreshComplete();
			}
		});
		mGridView.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				if(mChallengeAdapter!=null)
				{
					// The marker depends on the current filter. A non-empty marker asks the
					// manager for the next batch. The load-more receivers hide the footer again
					// when their broadcasts arrive.
					String marker=WPChallengeManager.getInstance().getLoadMoreChallengeMarkerAccordingToCurrentFilter();
					if(!TextUtils.isEmpty(marker)) WPChallengeManager.getInstance().loadMoreChalengesForCurrentSharedType(marker);
					else 
					{
						mGridViewLoadMorefooterView.setVisibility(View.GONE);
					}
				}
			}
		});
		mGridView.setAdapter(mChallengeAdapter);
		// The first redraw uses the no-argument overload, unlike the boolean calls used elsewhere.
		mChallengeAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// Only the start button is handled; clicks from any other view ids are ignored.
		switch (v.getId()) 
		{
			case R.id.start_challenge_btn:
			{
				onStartChallengeClick();
				break;
			}
		}
	}
	
	public void onStartChallengeClick()
	{
		// getActivity() returns null while the fragment is detached, so no intent is built then.
		if(getActivity()!=null)
		{
			Intent intent=new Intent(getActivity(),TakeBraviLinActivity.class);
			// CLEAR_TOP makes Android close any activities above an existing instance of the
			// target in the task, instead of stacking a duplicate on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
		if(getActivity()!=null && mChallengeAdapter!=null)
		{
			Intent intent=new Intent(getActivity(),WPChallengesDetailsPagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Only the grid position is passed. The key string must match the one the details
			// pager reads.
			intent.putExtra("BRAVILIN_CHALLENGE_POSITION_EXTRA", position);
			getActivity().startActivity(intent);
		}
	}
	
	private class WPChallengesBeingUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The cast runs before the null check; a null from getActivity() casts without error
			// and is then skipped.
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOn();
				wpMasterActivity.hideFilterPopUpView();
			}
		}
	}

	private class WPMyChallengesUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mChallengeAdapter!=null)
			{
				mChallengeAdapter.notifyDataSetChanged(false);
				updatetUI();
			}
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOff();
				wpMasterActivity.hideFilterPopUpView();
			}
		}
	}
	
	private class WPFBFriendsChallengesUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mChallengeAdapter!=null)
			{
				mChallengeAdapter.notifyDataSetChanged(false);
				updatetUI();
			}
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOff();
				wpMasterActivity.hideFilterPopUpView();
			}
		}
	}
	
	private class WPPublicChallengesUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(mChallengeAdapter!=null)
			{
				mChallengeAdapter.notifyDataSetChanged(false);
				// The public refresh scrolls to the top at once, without the post and empty check
				// that onResume and the filter receiver use.
				mGridView.getRefreshableView().setSelectionToTop();
				updatetUI();
			}
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOff();
				wpMasterActivity.hideFilterPopUpView();
			}
		}
	}
	
	private class WPChallengesUpdatErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOff();
				// Only the my-challenges timestamp is zeroed here, even for FB or public errors,
				// whereas the authentication receivers zero all three.
				WPAccountPreference.setWallMyChallengesLastUpdateInMillis(0);
			}
		}
	}
	
	private class WPFilterChallengesUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mChallengeAdapter!=null)
			{
				mChallengeAdapter.notifyDataSetChanged(false);
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						if(mChallengeAdapter.getCount()>0)
						{
							mGridView.getRefreshableView().setSelectionToTop();
						}
					}
				});
				updatetUI();
			}
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				// A filter change leaves the progress bar as it is and only closes the pop-up.
				wpMasterActivity.hideFilterPopUpView();
			}
		}
	}
	
	private class WPAuthentChallengesUpdatedErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOff();
				// The steps run in this order: progress off, toast, zero all three wall
				// timestamps, then send the user to the login screen.
				Toast.makeText(wpMasterActivity, getString(R.string.wp_challenge_up_authent_error_txt), Toast.LENGTH_SHORT).show();
				WPAccountPreference.setWallMyChallengesLastUpdateInMillis(0);
				WPAccountPreference.setWallFBFriendChallengeLastUpdateInMillis(0);
				WPAccountPreference.setWallPublicChallengeLastUpdateInMillis(0);
				wpMasterActivity.goToWPLoginActivity();
			}
		}
	}
	
	private class WPAuthentChallengesShouldUpDatedErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			WPMasterActivity wpMasterActivity=(WPMasterActivity)getActivity();
			if(wpMasterActivity!=null)
			{
				wpMasterActivity.handleProgressBarVisibilityOff();
				WPAccountPreference.setWallMyChallengesLastUpdateInMillis(0);
				WPAccountPreference.setWallFBFriendChallengeLastUpdateInMillis(0);
				WPAccountPreference.setWallPublicChallengeLastUpdateInMillis(0);
				// The same three timestamps are zeroed as for an authentication error, but this
				// shows the update-app dialog instead of sending the user to login.
				Utils.displayUpdateAppDialog(wpMasterActivity);
			}
		}
	}
	
	private class WPLoadMoreChallengesUpdatedErrorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Leaves the adapter and progress bar untouched; only the spinner footer is hidden.
			mGridViewLoadMorefooterView.setVisibility(View.GONE);
		}
	}
	
	private class WPLoadMoreChallengesUpdatedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mChallengeAdapter!=null)
			{
				mChallengeAdapter.notifyDataSetChanged(false);
			}
			// The footer is hidden after each successful load-more, and updatetUI is not called
			// here, so the footer shows again only on the next updatetUI call.
			mGridViewLoadMorefooterView.setVisibility(View.GONE);
		}
	}
}
