/*
 * Shows the contacts from WPFriendsManager.getFBContacts as a sectioned list. The base class's
 * populateRows groups them under letter headers. This class renders contacts with
 * ContactPhoneAdapterViewHolder and headers with the contact_section layout, using two view types
 * so ListView recycles the two kinds apart. Every contact row receives the quiz-send flag and the
 * base class's send-to-all flag, and gets the adapter's add-button listener when one is set.
 * updateDataSet reloads the contacts and rebuilds the rows.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPContact;
import com.bravilin.view.ContactPhoneAdapterViewHolder;

public class ContactListAdapter extends WPMasterContactListAdapter {
    private Activity mActivity;
    private Boolean mIsFromQuizSend = false;

    public ContactListAdapter(Activity activity) {
        // Null rows are passed up; populateRows then builds mRowList whenever the contact list is
        // not null.
        super(activity,null);
        mActivity = activity;
        mContactList = WPFriendsManager.getInstance().getFBContacts(activity);
        populateRows();
    }

    public ContactListAdapter(Activity activity,Boolean isFromQuizSend ) {
        super(activity,null);
        mActivity = activity;
        mIsFromQuizSend = isFromQuizSend;
        mContactList = WPFriendsManager.getInstance().getFBContacts(activity);
        populateRows();
    }

    @Override
    public int getCount() {
        // When no rows were built, this falls back to the raw contact count; if both are null it
        // returns zero.
        return mRowList != null ? mRowList.size() : mContactList != null ? mContactList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows mix headers and contacts, so contacts Ann and Bob give rows A, Ann, B, Bob, and
        // position 1 is Ann.
        return mRowList != null ? mRowList.get(position) : mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for section headers and 0 for contacts; both values must stay below the 2
        // given by getViewTypeCount.
        return getItem(position) instanceof WPMasterContactListAdapter.Section ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {

            ContactPhoneAdapterViewHolder contactPhoneAdapterViewHolder;
            // Because type 0 views are recycled only among contact rows, a reused view's tag
            // always holds a ContactPhoneAdapterViewHolder.
            if (convertView == null) {
                contactPhoneAdapterViewHolder = new ContactPhoneAdapterViewHolder(mInflater, parent, mContext);
                convertView = contactPhoneAdapterViewHolder.getDisplayView();
            } else {
                contactPhoneAdapterViewHolder = (ContactPhoneAdapterViewHolder) convertView.getTag();
            }
            convertView.setTag(contactPhoneAdapterViewHolder);
            WPContact item = (WPContact) getItem(position);
            contactPhoneAdapterViewHolder.setData(item,mIsFromQuizSend ,mIsChallengeToBeSendToAllMyWPFriends);
            // The listener is set only when one is registered; otherwise a recycled row keeps
            // whatever listener it held before.
            if (mOnWPContactAddBtnClickListener != null)
                contactPhoneAdapterViewHolder.setOnWPContactAddBtnClickListener(mOnWPContactAddBtnClickListener);
        } else {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.contact_section, parent, false);
            Section section = (Section) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(section.text);
        }
        return convertView;
    }

    /**
     * This should be called if the contact list data set changed.
     */

    public void updateDataSet() {
        // Contacts are reloaded and the rows and indexes rebuilt before notifying, so the rebind
        // sees matching rows and section data.
        mContactList = WPFriendsManager.getInstance().getFBContacts(mActivity);
        populateRows();
        notifyDataSetChanged();

    }





}
