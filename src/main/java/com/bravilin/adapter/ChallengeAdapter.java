/*
 * Lists challenges from the WPChallengeManager singleton, filtered by the manager's current
 * filter, and renders each one through a ChallengeAdapterViewHolder. The list is loaded once in
 * the constructor. It is reloaded only by notifyDataSetChanged(boolean), which callers use after
 * the sort filter changes or on pull-to-refresh. Every bind also passes in the taken-up challenge
 * ids, read again from the manager.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallenge;
import com.bravilin.view.ChallengeAdapterViewHolder;

import java.util.List;

public class ChallengeAdapter extends BaseAdapter {
    private static final String TAG = ChallengeAdapter.class.getName();
    private LayoutInflater mInflater;
    private List<WPChallenge> mChallengeList;
    private Context mContext;


    public ChallengeAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mChallengeList = WPChallengeManager.getInstance().getAllChalengesAccordingToCurrenTFilter(false, false);
    }

    @Override
    public int getCount() {
        // A null list from the manager shows as an empty list rather than throwing.
        return mChallengeList != null ? mChallengeList.size() : 0;
    }

    @Override
    public WPChallenge getItem(int position) {
        return mChallengeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChallengeAdapterViewHolder challengeAdapterViewHolder;
        // A new row creates its holder and stores it in the view tag, and a recycled row gets it
        // back from the tag, so each row view is inflated only once.
        if (convertView == null) {
            challengeAdapterViewHolder = new ChallengeAdapterViewHolder(mInflater, parent, mContext);
            convertView = challengeAdapterViewHolder.getDisplayView();
            convertView.setTag(challengeAdapterViewHolder);
        } else {
            challengeAdapterViewHolder = (ChallengeAdapterViewHolder) convertView.getTag();
        }
        // Taken-up ids are fetched at each bind, so a cell reflects changes made after the list
        // was loaded.
        challengeAdapterViewHolder.setData(mChallengeList.get(position), position, WPChallengeManager.getInstance().getAllChalengesIdTakedUp());
        return convertView;
    }

    /**
     * This flowwing method should be called if the sort filter changed
     */
    public void notifyDataSetChanged(boolean isPullToRefresh) {
        // The list is replaced before notifying, so the rebind reads the new data; the refresh
        // flag goes straight to the manager.
        mChallengeList = WPChallengeManager.getInstance().getAllChalengesAccordingToCurrenTFilter(false, isPullToRefresh);
        notifyDataSetChanged();
    }


}
