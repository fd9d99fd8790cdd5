/*
 * Shows a list of quiz collections, binding each to a ChallengeQuizSelectionAdapterViewHolder
 * along with its position. The list comes from the two-argument constructor and nothing in the
 * adapter replaces it later. The one-argument constructor leaves the list null, so that adapter
 * reports zero rows. Rows recycle their holder through the view tag.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.view.ChallengeQuizSelectionAdapterViewHolder;

import java.util.ArrayList;

public class ChallengeQuizSelectionAdapter extends BaseAdapter {
    private static final String TAG = ChallengeQuizSelectionAdapter.class.getName();
    private LayoutInflater mInflater;
    private ArrayList<WPChallengeQuizCollcetion> mChallengeQuizList;
    private Context mContext;


    public ChallengeQuizSelectionAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    public ChallengeQuizSelectionAdapter(Activity context, ArrayList<WPChallengeQuizCollcetion> challengeQuizList) {
        mContext = context;
        // The caller's list is kept by reference, so changes the caller makes to it show after
        // notifyDataSetChanged.
        mChallengeQuizList = challengeQuizList;
        mInflater = LayoutInflater.from(context);


    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps the one-argument form usable, since
        // ListView asks only for positions below getCount.
        return mChallengeQuizList != null ? mChallengeQuizList.size() : 0;
    }

    @Override
    public WPChallengeQuizCollcetion getItem(int position) {
        return mChallengeQuizList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChallengeQuizSelectionAdapterViewHolder challengeSelectionAdapterViewHolder;
        // A new row stores its holder in the tag, and a recycled row reads the holder back instead
        // of inflating again.
        if (convertView == null) {
            challengeSelectionAdapterViewHolder = new ChallengeQuizSelectionAdapterViewHolder(mInflater, parent, mContext);
            convertView = challengeSelectionAdapterViewHolder.getDisplayView();
            convertView.setTag(challengeSelectionAdapterViewHolder);
        } else {
            challengeSelectionAdapterViewHolder = (ChallengeQuizSelectionAdapterViewHolder) convertView.getTag();
        }

        // Binding runs on every call, so a recycled row is overwritten with the data for its new
        // position.
        challengeSelectionAdapterViewHolder.setData(mChallengeQuizList.get(position), position);
        return convertView;
    }

}
