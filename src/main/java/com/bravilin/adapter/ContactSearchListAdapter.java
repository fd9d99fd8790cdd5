/*
 * Shows a given list of contacts, for example search results, as plain rows with no section
 * headers, reusing ContactPhoneAdapterViewHolder. The list is held by reference as passed in.
 * Every row is bound with both flags false, and no add-button listener is attached.
 */
package com.bravilin.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravilin.models.WPContact;
import com.bravilin.view.ContactPhoneAdapterViewHolder;

import java.util.List;

public class ContactSearchListAdapter extends BaseAdapter {
    private List<WPContact> mContactList;
    private LayoutInflater mInflater;
    private Context mContext;

    public ContactSearchListAdapter(FragmentActivity activity, List<WPContact> contactList) {
        mContactList = contactList;
        mContext = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list shows as empty, and ListView then asks for no items.
        return mContactList != null ? mContactList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactPhoneAdapterViewHolder contactPhoneAdapterViewHolder;
        // A new row stores its holder in the tag, and a recycled row reads it back, so each view
        // is inflated only once.
        if (convertView == null) {
            contactPhoneAdapterViewHolder = new ContactPhoneAdapterViewHolder(mInflater, parent, mContext);
            convertView = contactPhoneAdapterViewHolder.getDisplayView();
            convertView.setTag(contactPhoneAdapterViewHolder);
        } else {
            contactPhoneAdapterViewHolder = (ContactPhoneAdapterViewHolder) convertView.getTag();
        }
        WPContact item = (WPContact) getItem(position);
        // Both flags are false for every row, unlike the sectioned adapters, which pass their own
        // flags.
        contactPhoneAdapterViewHolder.setData(item, false, false);
        return convertView;
    }

}
