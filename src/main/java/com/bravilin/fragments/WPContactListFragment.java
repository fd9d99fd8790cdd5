/*
 * Shows the player's friend contacts in a letter-indexed list, with an empty-state panel and an
 * invite panel. Views are looked up once in onCreateView. Each onResume registers a receiver for
 * friends-updated broadcasts, rebuilds the adapter and the side index, and switches between the
 * list and the empty layout. onPause unregisters that receiver. Tapping a contact opens a confirm
 * dialog, and the contact is held in a field until a button is pressed. OK adds the contact to the
 * friends manager's selection and asks the host activity to start a challenge.
 */
package com.bravilin.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravilin.R;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.adapter.ContactListAdapter;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPContact;
import com.bravilin.utils.Utils;

public class WPContactListFragment extends WPMasterContactListFragment
        implements AdapterView.OnItemClickListener {

    private LinearLayout mMainContactsLyt;
    private RelativeLayout mNoContactsLyt;
    private RelativeLayout mInviteContactsLyt;
    private WPFBContactUpdatedReceiver mWPFBContactsUpdatedReceiver;
    /**
     * Contact whose confirm dialog is open. It is set when the dialog is shown and cleared by
     * either button, so a later OK press after clearing does nothing.
     */
    private WPContact mSelectedcontact = null;

    /**
     * Builds the invite text from string resources and hands it, with the parent fragment and an
     * image URL, to the account manager's sendToFBMessenger.
     */
    private View.OnClickListener onInviteContactLytClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String descriptionPublication = getResources().getString(R.string.wp_contact_invite_fb_descrption);
            String titlePublication = getResources().getString(R.string.wp_contact_invite_fb_title);
            String wportalURL = getResources().getString(R.string.bravilin_store_url_txt);
            String imgUrl = "http://www.photoquiz.example/wp-content/uploads/2015/01/logo_final.png";
            WPAccountManager.getInstance().sendToFBMessenger(getActivity(), getParentFragment(), titlePublication, descriptionPublication, wportalURL, imgUrl);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_contact_list_fragment, container, false);
        // The detector must exist before initUI, because the root view's touch listener forwards
        // every event to it.
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver object is created in initUI during onCreateView, so it already exists here.
        // This registration is paired one for one with the unregister in onPause.
        IntentFilter filterBeingRefreshed = new IntentFilter(
                "com.WP_CHALLENGE_FB_FRIENDS_UPDATED");
        getActivity().registerReceiver(mWPFBContactsUpdatedReceiver, filterBeingRefreshed);
        // The order matters: updateUI reads the adapter's count, so the adapter must be rebuilt
        // first.
        populateContactList();
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
        getActivity().unregisterReceiver(this.mWPFBContactsUpdatedReceiver);
    }

    private void initUI(View view) {
        mWPFBContactsUpdatedReceiver = new WPFBContactUpdatedReceiver();
        mInviteContactsLyt = (RelativeLayout) view.findViewById(R.id.wp_contact_invite_lyt);
        mInviteContactsLyt.setOnClickListener(onInviteContactLytClick);
        mMainContactsLyt = (LinearLayout) view.findViewById(R.id.wp_contact_main_lyt);
        mNoContactsLyt = (RelativeLayout) view.findViewById(R.id.wp_contact_empty_lyt);
        mContactListView = (ListView) view.findViewById(R.id.wp_contact_list);
        mContactListView.setOnItemClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.wp_contact_pb);
        // Hidden from the start; populateContactList hides it again on every resume.
        mProgressBar.setVisibility(View.GONE);
        mSideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * The main layout is shown only when an adapter exists with at least one row. A null or empty
     * adapter shows the empty-state layout.
     */
    private void updateUI() {
        if (mContactListAdapter != null && mContactListAdapter.getCount() > 0) {
            mNoContactsLyt.setVisibility(View.GONE);
            mMainContactsLyt.setVisibility(View.VISIBLE);
        } else {
            mNoContactsLyt.setVisibility(View.VISIBLE);
            mMainContactsLyt.setVisibility(View.GONE);
        }
    }

    private void populateContactList() {
        mProgressBar.setVisibility(View.GONE);
        // Without an attached activity no adapter is created, and any earlier adapter stays in
        // place.
        if (getActivity() != null) {
            mContactListAdapter = new ContactListAdapter(getActivity());
            mContactListView.setAdapter(mContactListAdapter);
            // updateList, in the base class, rebuilds the side letter index from the new adapter's
            // alphabet list.
            updateList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mContactListAdapter != null) {
            // Only WPContact rows open the dialog; any other row object is ignored.
            Object item = mContactListAdapter.getItem(position);
            if (item instanceof WPContact) {
                this.displaySendWincToContactDialog((WPContact) item);
            }
        }
    }

    /**
     * Returns null when the contact is null or the fragment is detached. Otherwise it returns the
     * dialog built by Utils, with the contact's display name put into the message resource.
     */
    protected Dialog displaySendWincToContactDialog(WPContact wpContact) {
        Dialog dialog = null;
        if (wpContact != null && this.getActivity() != null) {
            mSelectedcontact = wpContact;
            CharSequence positiveBtnMessage = getResources().getText(R.string.wp_ok);
            CharSequence negativeBtnMessage = getResources().getText(R.string.wp_cancel);
            CharSequence title = getResources().getText(R.string.wp_send_winic_to_contact_title);
            CharSequence message = getResources().getString(R.string.wp_send_winic_to_contact_message,
                    mSelectedcontact.getDisplayName());
            dialog = Utils.WPshowDefaultAlertDialog(
                    getActivity(), title, message, positiveBtnMessage,
                    negativeBtnMessage,
                    sendWincPositiveClick, sendWincNegativeClick, false);

        }
        return dialog;
    }

    private DialogInterface.OnClickListener sendWincPositiveClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mSelectedcontact != null) {
                // The contact is handed to the manager before the field is cleared, so the manager
                // receives the confirmed contact.
                WPFriendsManager.getInstance().addOrRemoveSelectedContact(mSelectedcontact);
                mSelectedcontact = null;
                // The cast requires the host to be a WPMasterActivity. A detached fragment yields
                // null, and the challenge start is then skipped.
                WPMasterActivity activity = (WPMasterActivity) WPContactListFragment.this.getActivity();
                if (activity != null) {
                    activity.onStartChallengeClick();
                }
            }
        }
    };

    private DialogInterface.OnClickListener sendWincNegativeClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mSelectedcontact = null;
            dialog.cancel();
        }
    };

    /**
     * On each friends-updated broadcast, it refreshes the existing adapter's data instead of
     * building a new adapter, then re-checks whether to show the list or the empty layout.
     */
    private class WPFBContactUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WPContactListFragment.this.mContactListAdapter != null) {
                ((ContactListAdapter) WPContactListFragment.this.mContactListAdapter).updateDataSet();
            }
            WPContactListFragment.this.updateUI();
        }
    }

}
