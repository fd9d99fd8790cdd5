/*
 * Shows phone contacts from WPFriendsManager as the same sectioned list of letter headers and
 * contacts. An instance either takes prebuilt rows or loads the phone contacts and builds rows
 * itself. notifyDataSetChanged is overridden to reload contacts and rebuild rows before every
 * refresh, including refreshes started through the base class's notifyDataSetChanged(boolean).
 * Contact rows always get false as the second setData argument.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPContact;
import com.bravilin.view.ContactPhoneAdapterViewHolder;

import java.util.List;

public class ContactPhoneListAdapter extends WPMasterContactListAdapter {


    /**
     * The rows are used as given and mContactList stays null, so this form needs non-null rows for
     * getCount. A later notifyDataSetChanged replaces these rows with ones built from phone
     * contacts whenever the manager returns a list.
     */
    public ContactPhoneListAdapter(Activity context, List<Row> rows) {
        super(context, rows);
    }

    public ContactPhoneListAdapter(FragmentActivity activity) {
        super(activity, null);
        mContactList = WPFriendsManager.getInstance().getPhoneContacts();
        populateRows();
    }


    @Override
    public int getCount() {
        // This needs either rows or a contact list, because the fallback has no null guard.
        return mRowList != null ? mRowList.size() : mContactList.size();
    }

    @Override
    public Object getItem(int position) {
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
        // Returns 1 for headers and 0 for contacts, which keeps the two kinds in separate recycle
        // pools.
        return getItem(position) instanceof WPMasterContactListAdapter.Section ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {

            ContactPhoneAdapterViewHolder contactPhoneAdapterViewHolder;
            // A reused contact view always carries the holder set in its tag by an earlier call.
            if (convertView == null) {
                contactPhoneAdapterViewHolder = new ContactPhoneAdapterViewHolder(mInflater, parent, mContext);
                convertView = contactPhoneAdapterViewHolder.getDisplayView();
            } else {
                contactPhoneAdapterViewHolder = (ContactPhoneAdapterViewHolder) convertView.getTag();
            }
            convertView.setTag(contactPhoneAdapterViewHolder);
            WPContact item = (WPContact) getItem(position);
            contactPhoneAdapterViewHolder.setData(item, false,
                    mIsChallengeToBeSendToAllMyWPFriends);
        } else {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.contact_section, parent, false);
            Section section = (Section) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            textView.setText(section.text);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The order is reload, then rebuild rows and indexes, then notify observers, so bound rows
        // match the current contacts.
        mContactList = WPFriendsManager.getInstance().getPhoneContacts();
        populateRows();
        super.notifyDataSetChanged();
    }

}
