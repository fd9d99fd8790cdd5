/*
 * Lists phone contacts with a letter side index and a progress bar that follows a background
 * contact refresh. Three receivers are built in initUI, registered in onResume and unregistered in
 * onPause. One shows the progress bar when a refresh starts, one hides it and redraws the list
 * when the refresh succeeds, and one only hides it on error. Each resume also replaces the adapter
 * and rebuilds the side index through the base class's updateList.
 */
package com.bravilin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bravilin.R;
import com.bravilin.adapter.ContactPhoneListAdapter;

public class WPContactPhoneListFragment extends WPMasterContactListFragment {

    private WPPhoneContactsUpdatedReceiver mWPPhoneContactsUpdatedReceiver;
    private WPPhoneContactsUpdatErrorReceiver mWPPhoneContactsUpdatErrorReceiver;
    private WPPhoneContactsBeingUpdatedReceiver mWPPhoneContactsBeingUpdatedReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_contact_phone_list_fragment, container, false);
        // Created before initUI so the root view's touch listener has a detector to forward events
        // to.
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These three registrations must match the three unregisters in onPause one for one.
        // Because they happen here, broadcasts sent while the fragment is paused are not received.
        IntentFilter filterBeingRefreshed = new IntentFilter(
                "com.bravilin.WP_PHONE_CONTACTS_BEING_UPDATED");
        getActivity().registerReceiver(mWPPhoneContactsBeingUpdatedReceiver, filterBeingRefreshed);

        IntentFilter filterRefreshed = new IntentFilter(
                "com.bravilin.WP_PHONE_CONTACTS_UPDATED");
        getActivity().registerReceiver(mWPPhoneContactsUpdatedReceiver, filterRefreshed);

        IntentFilter filterRefreshError = new IntentFilter(
                "com.bravilin.WP_PHONE_CONTACTS_UPDATE_ERROR");
        getActivity().registerReceiver(mWPPhoneContactsUpdatErrorReceiver, filterRefreshError);
        populateContactList();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(this.mWPPhoneContactsBeingUpdatedReceiver);
        getActivity().unregisterReceiver(this.mWPPhoneContactsUpdatedReceiver);
        getActivity().unregisterReceiver(this.mWPPhoneContactsUpdatErrorReceiver);
    }

    private void initUI(View view) {
        mContactListView = (ListView) view.findViewById(R.id.contact_list);
        mSideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        mProgressBar = (ProgressBar) view.findViewById(R.id.wp_contact_phone_pb);
        // Stays hidden until a being-updated broadcast arrives.
        mProgressBar.setVisibility(View.GONE);
        mWPPhoneContactsBeingUpdatedReceiver = new WPPhoneContactsBeingUpdatedReceiver();
        mWPPhoneContactsUpdatedReceiver = new WPPhoneContactsUpdatedReceiver();
        mWPPhoneContactsUpdatErrorReceiver = new WPPhoneContactsUpdatErrorReceiver();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void populateContactList() {
        // A new adapter is made on every resume, followed by a rebuild of the side index letters
        // from its alphabet list.
        mContactListAdapter = new ContactPhoneListAdapter(getActivity());
        mContactListView.setAdapter(mContactListAdapter);
        updateList();
    }

    private class WPPhoneContactsUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WPContactPhoneListFragment.this.mProgressBar.setVisibility(View.GONE);
            if (WPContactPhoneListFragment.this.mContactListAdapter != null) {
                // Asks the existing adapter to redraw instead of replacing it, so the side index
                // letters are not recomputed on this path.
                WPContactPhoneListFragment.this.mContactListAdapter.notifyDataSetChanged();
            }
        }
    }

    private class WPPhoneContactsUpdatErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only hides the progress bar; the list keeps whatever it showed before the refresh.
            WPContactPhoneListFragment.this.mProgressBar.setVisibility(View.GONE);
        }
    }

    private class WPPhoneContactsBeingUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WPContactPhoneListFragment.this.mProgressBar.setVisibility(View.VISIBLE);
        }
    }

}
