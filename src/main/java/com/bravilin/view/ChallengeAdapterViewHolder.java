/*
 * Holds the views of one challenge grid cell and fills them from a WPChallenge. The constructor
 * inflates the layout once, and setData runs on each bind. setData loads the owner and challenge
 * images with Picasso. It picks the challenge picture URL by whether the challenge id is in the
 * taken-up list, then shows the like count and a shared-type icon. Tapping the picture puts its
 * current drawable in a static field of WPChallengesDetailsPagerViewHolder and opens the details
 * pager at the cell's position.
 */
package com.bravilin.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bravilin.R;
import com.bravilin.activities.WPChallengesDetailsPagerActivity;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallenge;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.DynamicHeightImageView;
import com.bravilin.utils.Utils;

import java.util.Random;

public class ChallengeAdapterViewHolder {

    /**
     * Static, so it is shared by every holder and keyed by adapter position. 0.0 marks a position
     * that has no ratio yet.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
    private View view;
    private TextView mOwnerTxt;
    private TextView mChallengeLikeCountTxt;
    private ImageView mOwnerImg;
    private DynamicHeightImageView mChallengeImg;
    private ImageView mChallengeTypeImg;
    private TextView mFollowerCountTxt;
    private TextView mChallengeCommentCountTxt;
    private Context mcontext;
    private Random mRandom;

    public ChallengeAdapterViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        mcontext = context;
        mRandom = new Random();
        buildView(inflater, parent);
    }

    private void buildView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against parent to get layout params but not attached; the adapter adds the view
        // itself.
        view = inflater.inflate(R.layout.wp_challenge_cell, parent, false);
        mOwnerTxt = (TextView) view.findViewById(R.id.owner_txt);
        mChallengeLikeCountTxt = (TextView) view.findViewById(R.id.challenge_like_count_txt);
        mChallengeCommentCountTxt = (TextView) view.findViewById(R.id.challenge_comment_count_txt);
        mFollowerCountTxt = (TextView) view.findViewById(R.id.challenge_follower_count_txt);
        mOwnerImg = (ImageView) view.findViewById(R.id.owner_img);
        mChallengeImg = (DynamicHeightImageView) view.findViewById(R.id.challenge_img);
        mChallengeTypeImg = (ImageView) view.findViewById(R.id.challenge_type_img);
    }

    public View getDisplayView() {
        return view;
    }

    /**
     * Nothing is reset when challenge is null, so the views keep their earlier content.
     */
    public void setData(final WPChallenge challenge, final int position, String [] allChalengesIdTakedUp) {

        if(challenge != null) {
            mOwnerTxt.setText(challenge.getmChallengeOwnerNickName());

            // A ratio of 1.0 makes the image square, with height equal to width.
            mChallengeImg.setHeightRatio(1.0);
            // A new listener is set on each bind, so a click uses this challenge and position
            // rather than those of an earlier bind.
            mChallengeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToChallengeDetails(mcontext, challenge, position);
                }
            });

            // An empty owner URL skips loading and leaves whatever the ImageView already shows.
            if(!TextUtils.isEmpty(challenge.getmChallengeOwnerThumbnailURL())){
                // Tagging with the context groups this screen's Picasso requests so they can be
                // paused or cancelled together.
                Picasso.with(mcontext)
                        .load(challenge.getmChallengeOwnerThumbnailURL())
                        .placeholder(R.drawable.wp_placeholder)
                        .error(R.drawable.wp_placeholder)
                        .fit()
                        .tag(mcontext)
                        .into(mOwnerImg);
            }

            String imageUrl = challenge.getmChallengeTransformedThumbnailImageURL();
            // For taken-up challenges, the full image URL with account query parameters replaces
            // the transformed thumbnail.
            if(Utils.isArrayContains(challenge.getmChallengeId(), allChalengesIdTakedUp)){
                imageUrl = getChallengeClearedImgUrl(challenge.getmChallengeImageURL());

            }
            if(!TextUtils.isEmpty(imageUrl)) {
                // CENTER keeps the placeholder at its natural size while loading. The callback
                // switches to CENTER_CROP on success and back to CENTER on error, so the error
                // drawable is not cropped.
                mChallengeImg.setScaleType(ImageView.ScaleType.CENTER);
                Picasso.with(mcontext)
                        .load(imageUrl)
                        .placeholder(R.drawable.wp_placeholder)
                        .error(R.drawable.wp_placeholder)
                        .fit()
                        .centerCrop()
                        .tag(mcontext)
                        .into(mChallengeImg, new Callback() {
                            @Override
                            public void onSuccess() {
                                mChallengeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }

                            @Override
                            public void onError() {
                                mChallengeImg.setScaleType(ImageView.ScaleType.CENTER);
                            }
                        });
            }

            //LIKE
            if(!WPChallengeManager.getInstance().getChallengeSharedType().equals("wp_with_me_type")
                    && challenge.getmChallengeLikeCounter() > 0) {

                // Reached only outside the wp_with_me_type list and with at least one like; for
                // example, 3 likes are formatted into the likes string resource.
                String likeCounter = mcontext.getResources().getString(R.string.wp_challenges_likes_txt, challenge.getmChallengeLikeCounter());
                mChallengeLikeCountTxt.setText(likeCounter);
                mChallengeLikeCountTxt.setVisibility(View.VISIBLE);

            } else{
                // INVISIBLE rather than GONE keeps the cell's layout the same whether or not a
                // count is shown.
                mChallengeLikeCountTxt.setVisibility(View.INVISIBLE);
            }

            //PUBLIC OR WINKME
            if(challenge.getmChallengeSharedType().equals("wp_public_type")) {
                // Any shared type other than wp_public_type gets the shared-with-me icon.
                mChallengeTypeImg.setImageResource(R.drawable.world_orange);
            } else{
                mChallengeTypeImg.setImageResource(R.drawable.icon_wink_shared_with_me);
            }
        }

    }

    /**
     * Gives each position a stable ratio: the first call draws one and stores it in the static
     * array, and later calls reuse it.
     */
    private double getPositionRatio(final int position) {
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble lies in [0, 1), so the ratio lies in [1.0, 1.5); for example, 0.4 gives 1.2.
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5
    }

    /**
     * Does nothing when context is null. The intent carries only the position, and the image is
     * handed over through the static field instead.
     */
    public void goToChallengeDetails(Context context, WPChallenge challenge, int position) {
        if(context != null) {
            WPChallengesDetailsPagerViewHolder.sChallengeTransformedThumbnailImage = mChallengeImg.getDrawable();

            Intent intent = new Intent(context, WPChallengesDetailsPagerActivity.class);
            intent.putExtra("BRAVILIN_CHALLENGE_POSITION_EXTRA", position);
            context.startActivity(intent);
        }
    }

    /**
     * Returns null for an empty url, which setData then skips. For example, url "u" with user id
     * 42 becomes "u?device=Android&version=" + service version + "&access_token=" + token +
     * "&user_id=42".
     */
    private String getChallengeClearedImgUrl(String url){
        String urlToReturn = null;
        if(!TextUtils.isEmpty(url)) {
            String accessToken = WPAccountManager.getInstance().getCurrentWPAccountAccessToken();
            long userId = WPAccountManager.getInstance().getCurrentWPAccount().getmAccountId();

            urlToReturn = url + "?device=Android&version=" + AppConfig.getWPServiceVersion() + "&access_token=" + accessToken + "&user_id=" + userId;
        }

        return urlToReturn;
    }
}
