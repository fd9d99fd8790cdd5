/*
 * Holds the title, description and picture views of one quiz-selection cell and fills them from a
 * WPChallengeQuizCollcetion. The layout is inflated once in the constructor. setData runs on each
 * bind and leaves the views unchanged when given null.
 */
package com.bravilin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.models.WPChallengeQuizCollcetion;

public class ChallengeQuizSelectionAdapterViewHolder {

    private static ImageLoader imageLoader = BraviLinApplication.getInstance().getImageLoader();

    private ImageLoader.ImageContainer imageContainer = null;
    private View view;
    private TextView mChallengeTitleTxt;
    private TextView mChallengeDescriptionTxt;
    private ImageView mChallengeImg;

    private Context mcontext;

    public ChallengeQuizSelectionAdapterViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        mcontext = context;
        buildView(inflater, parent);
    }

    private void buildView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated against parent to get layout params but not attached; the adapter adds the
        // view.
        view = inflater.inflate(R.layout.wp_challenge_quiz_selection_cell, parent, false);
        mChallengeTitleTxt = (TextView) view.findViewById(R.id.challenge_selection_title_txt);
        mChallengeDescriptionTxt = (TextView) view.findViewById(R.id.challenge_selection_description_txt);
        mChallengeImg = (ImageView) view.findViewById(R.id.challenge_selection_img);
    }

    public View getDisplayView() {
        return view;
    }

    public void setData(WPChallengeQuizCollcetion wpChallengeQuiz, int position) {
        if(wpChallengeQuiz != null) {
            mChallengeTitleTxt.setText(wpChallengeQuiz.getmTitle());
            mChallengeDescriptionTxt.setText(wpChallengeQuiz.getmDescription());
            // getmImg must return a drawable resource id. It is set as the background, which
            // stretches to fill the view instead of following a scale type.
            mChallengeImg.setBackgroundResource(wpChallengeQuiz.getmImg());
        }

    }
}
