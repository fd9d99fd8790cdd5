/*
 * Fills one memo cell with three things: a locally stored challenge image, the first quiz
 * question, and the names of the Facebook contacts the challenge was sent to. setData first resets
 * the image height, progress bar and recipient text. When a memo is given, it loads the image from
 * a file path keyed by the memo id. It then parses the memo content as JSON into a
 * WPChallengeQuizCollcetion. Recipient ids are resolved through WPFriendsManager into a
 * dash-separated list. A JSON error is printed and stops the remaining steps, but earlier steps
 * stay applied.
 */
package com.bravilin.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bravilin.R;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.models.WPContact;
import com.bravilin.models.WPMemoChallenge;
import com.bravilin.utils.WPImageStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengesMemoViewHolder {

    private static final String TAG = ChallengesMemoViewHolder.class.getName();

    private View view;
    private ImageView mChallengeImg;
    private ProgressBar mProgresssBar;
    private TextView mWinkQuestion;
    private TextView mWinkSentTo;

    private Context mcontext;

    public ChallengesMemoViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        mcontext = context;
        buildView(inflater, parent);
    }

    private void buildView(LayoutInflater inflater, ViewGroup parent) {
        view = inflater.inflate(R.layout.wp_challenges_memo_up_cell, parent, false);
        mChallengeImg = (ImageView) view.findViewById(R.id.wp_challenges_memo_img);
        mProgresssBar = (ProgressBar) view.findViewById(R.id.wp_challenges_memo_pb);
        mWinkQuestion = (TextView) view.findViewById(R.id.wp_challenges_memo_question_txt);
        mWinkSentTo = (TextView) view.findViewById(R.id.wp_challenges_memo_sent_to_txt);
    }

    public View getDisplayView() {
        return view;
    }

    public void setData(WPMemoChallenge memoChallenge, int hieght) {
        // Applies the caller's height on every bind with WRAP_CONTENT width; for example, 300
        // gives a 300-pixel-tall image.
        mChallengeImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, hieght));
        mProgresssBar.setVisibility(View.INVISIBLE);
        // Cleared before the null check, so a reused cell does not keep an earlier recipient list.
        mWinkSentTo.setText("");

        if(memoChallenge != null) {
            String challengeImgUrl = WPImageStorage.getImageFromWPMemo(String.valueOf(memoChallenge.getmMemoChallengeId()));
            mChallengeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(!TextUtils.isEmpty(challengeImgUrl)) {
                Picasso.with(mcontext)
                        .load("file://" + challengeImgUrl)
                        .into(mChallengeImg);
            }

            String winkContent = memoChallenge.getmMemoChallengeContent();
            if(!TextUtils.isEmpty(winkContent)) {
                WPChallengeQuizCollcetion challengeQuizCollcetion = new WPChallengeQuizCollcetion();
                try {
                    JSONObject winkcontentJson = new JSONObject(winkContent);
                    challengeQuizCollcetion.setWPChallengeQuizFromJsonStream(winkcontentJson);

                    List<WPChallengeQuizContent> challengeQuizContentList = challengeQuizCollcetion.getmChallengeQuizContentList();

                    String question = null;
                    // Only the first quiz item's question is shown. A null or empty list leaves
                    // the question text as it was.
                    if((challengeQuizContentList != null) && !challengeQuizContentList.isEmpty() && (challengeQuizContentList.get(0) != null)) {
                        question = challengeQuizContentList.get(0).getmQuestion();
                    }

                    if(!TextUtils.isEmpty(question)) {
                        mWinkQuestion.setText(question);
                    }


                    // Without this key, or with an empty array, the recipient text stays empty
                    // from the reset above.
                    if(winkcontentJson.has("authorized_facebook_user_ids")) {
                        JSONArray fbIdListJson = winkcontentJson.getJSONArray("authorized_facebook_user_ids");
                        if((fbIdListJson != null) && (fbIdListJson.length() >  0)) {
                            ArrayList<String> idList = new ArrayList<String>();
                            for(int i=0; i< fbIdListJson.length(); i++) {
                                idList.add(fbIdListJson.getString(i));
                            }
                            List<WPContact> list = WPFriendsManager.getInstance().getFBContacts(idList);
                            // If none of the ids match a known contact, the "sent to all" string
                            // is shown. Otherwise the names are joined with " - "; for example,
                            // two contacts give "A - B".
                            if((list != null) && (list.size() > 0)) {
                                String sentTo = "";
                                for(int i=0; i<list.size(); i++) {
                                    sentTo += (i > 0 ? " - " : "") + list.get(i).getDisplayName();
                                }
                                // sentTo is empty only with a single contact whose display name is
                                // empty; "-" is shown in that case.
                                mWinkSentTo.setText(mcontext.getResources().getString(R.string.wp_challenges_memo_sent_to_txt, TextUtils.isEmpty(sentTo) ? "-" : sentTo));
                            } else {
                                mWinkSentTo.setText(mcontext.getResources().getString(R.string.wp_challenges_memo_sent_to_all_txt));
                            }

                        }
                    }

                } catch (JSONException e) {
                    // The error is only printed. Steps after the failing call are skipped, while
                    // the image and any text already set remain.
                    e.printStackTrace();
                }
            }
        }

    }


}
