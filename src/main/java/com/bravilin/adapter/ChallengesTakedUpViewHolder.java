/*
 * Builds one cell that shows a challenge image loaded from a local file path with Picasso, at a
 * height given by the caller. The constructor inflates the cell once. setData runs on every bind,
 * including for recycled cells. It resizes the image, hides the progress bar, and then either
 * loads the image or clears it.
 */
package com.bravilin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.bravilin.R;

public class ChallengesTakedUpViewHolder {

    private static final String TAG = ChallengesTakedUpViewHolder.class.getName();

    private View view;
    private ImageView mChallengeImg;
    private ProgressBar mProgresssBar;
    private Context mcontext;

    public ChallengesTakedUpViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        mcontext = context;
        buildView(inflater, parent);
    }

    private void buildView(LayoutInflater inflater, ViewGroup parent) {
        // The view is inflated against the parent without attaching, so it gets parent-appropriate
        // layout params while the adapter decides when to add it.
        view = inflater.inflate(R.layout.wp_challenge_taked_up_cell, parent, false);
        mChallengeImg = (ImageView) view.findViewById(R.id.wp_challenge_taked_up_img);
        mProgresssBar = (ProgressBar) view.findViewById(R.id.wp_challenge_taked_up_pb);
    }

    public View getDisplayView() {
        return view;
    }

    public void setData(String challengeImgUrl, int hieght) {
        // New params are set on every bind so a recycled cell takes the current height; the width
        // wraps the image.
        mChallengeImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, hieght));
        // The progress bar is hidden on each bind, whatever the load state is.
        mProgresssBar.setVisibility(View.INVISIBLE);
        // On an empty path no load starts, and a recycled cell's image and pending load are cleared.
        if (!TextUtils.isEmpty(challengeImgUrl)) {
            mChallengeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(mcontext).load("file://" + challengeImgUrl).into(mChallengeImg);
        } else {
            Picasso.with(mcontext).cancelRequest(mChallengeImg);
            mChallengeImg.setImageDrawable(null);
        }
    }

}
