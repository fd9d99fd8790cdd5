/*
 * Shows a list of image file paths in cells built by ChallengesTakedUpViewHolder. Every cell gets
 * the height given at construction. The count and the items come from the path list passed to the
 * constructor. notifyDataSetChanged reloads the taken-up challenges from WPChallengeManager into
 * mChallengeList before the base class notifies observers.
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

import java.util.ArrayList;
import java.util.List;

public class WPChallengesUakedUpAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mChallengeIds;
    private List<WPChallenge> mChallengeList;
    private Context mContext;
    private int mHieght;
    /**
     * The constructor overwrites this initializer; a null argument leaves the field null, which
     * getCount treats as zero rows.
     */
    private ArrayList<String> mWPImgFilePaths = new ArrayList<String>();


    public WPChallengesUakedUpAdapter(Activity context, ArrayList<String> wPImgFilePaths, int hieght) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHieght = hieght;
        mWPImgFilePaths = wPImgFilePaths;
    }

    @Override
    public int getCount() {
        return mWPImgFilePaths != null ? mWPImgFilePaths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mWPImgFilePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChallengesTakedUpViewHolder challengesUakedUpVH;

        // A new cell stores its holder in the tag, and a recycled cell reads it back, so each cell
        // is inflated only once.
        if (convertView == null) {
            challengesUakedUpVH = new ChallengesTakedUpViewHolder(mInflater, parent, mContext);
            convertView = challengesUakedUpVH.getDisplayView();
            convertView.setTag(challengesUakedUpVH);
        } else {
            challengesUakedUpVH = (ChallengesTakedUpViewHolder) convertView.getTag();
        }
        String challengeImagePath = (String) getItem(position);
        // Every cell gets the same height, and an empty or null path clears the cell's image.
        challengesUakedUpVH.setData(challengeImagePath, mHieght);
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        // The manager's taken-up list is read again here before observers are told to rebind.
        mChallengeList = WPChallengeManager.getInstance().getAllChalengesTakedUp();
        super.notifyDataSetChanged();
    }

}
