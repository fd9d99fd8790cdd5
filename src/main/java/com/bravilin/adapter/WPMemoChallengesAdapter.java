/*
 * Backs a list view with the memo challenges held by WPChallengeManager and binds each one into a
 * ChallengesMemoViewHolder row with a fixed height. The list is read from the manager when the
 * adapter is built and again on each notifyDataSetChanged, so the manager is the single source of
 * rows.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPMemoChallenge;
import com.bravilin.view.ChallengesMemoViewHolder;

import java.util.List;

public class WPMemoChallengesAdapter extends BaseAdapter {

	private Context mContext;
    private LayoutInflater mInflater;
    private List<WPMemoChallenge> mMemoChallengeList;
    private int mHieght;

    public WPMemoChallengesAdapter(Activity context,int hieght) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHieght = hieght;
        mMemoChallengeList = WPChallengeManager.getInstance().getWPMemoChallenges();
    }

    public int getCount() {
		// A null list from the manager counts as an empty list instead of failing.
		return mMemoChallengeList != null ? mMemoChallengeList.size() : 0;
    }

    public Object getItem(int position) {
        return mMemoChallengeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ChallengesMemoViewHolder challengesMemoViewHolder ;
        // Rows are recycled. A new holder is built and stored as the view's tag only for a fresh
        // view, and a reused view gets its holder back from that tag.
        if (convertView == null) {
        	challengesMemoViewHolder = new ChallengesMemoViewHolder(mInflater,parent,mContext);
        	convertView = challengesMemoViewHolder.getDisplayView();
        	convertView.setTag(challengesMemoViewHolder);
        }else{
        	challengesMemoViewHolder = (ChallengesMemoViewHolder) convertView.getTag();
        }
        WPMemoChallenge memoChallenge = (WPMemoChallenge)getItem(position);
        challengesMemoViewHolder.setData(memoChallenge,mHieght);
        return convertView;
    }
    
    @Override
	public void notifyDataSetChanged() {
    	// The list is read again before notifying, so once the manager's data has changed a caller
    	// only needs to call this method.
    	mMemoChallengeList = WPChallengeManager.getInstance().getWPMemoChallenges();
		super.notifyDataSetChanged();
	}
}
