/*
 * Shows saved memo challenges in a two-column grid, with a text message when there are none.
 * Tapping a tile parses its stored JSON into a quiz collection, shows a progress bar, listens for
 * an image-filtered broadcast and asks the challenge manager to filter that memo's image. When the
 * broadcast arrives, the receiver unregisters itself and opens the send-quiz screen with the
 * parsed collection. The visible progress bar also blocks further taps until then.
 */
package com.bravilin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.activities.BraviLinSendQuizActivity;
import com.bravilin.adapter.WPMemoChallengesAdapter;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPMemoChallenge;
import com.bravilin.utils.Utils;
import com.bravilin.utils.WPImageStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class WPMemoChallengesFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected WPMemoChallengesAdapter mWPMemoChallengesAdapter;
    public static final int NUM_OF_COLUMNS = 2;
    public static final int GRID_PADDING = 6;
    /**
     * Column width in pixels, computed in InitilizeGridLayout during onCreateView. It is also
     * passed to the adapter, so it must be set before setChallengesTakedUp runs in onResume.
     */
    private int columnHieght;
    private GridView mGridView;
    private TextView mNoWinkLyt;
    /**
     * Quiz parsed from the last tapped memo. It is cleared on resume, so a broadcast arriving
     * after a return does not relaunch the send screen with old data.
     */
    private WPChallengeQuizCollcetion mChallengeQuizCollcetion;
    private WPImageFilteredReceiver mWPImageFilteredReceiver;
    private ProgressBar mPrpgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_memo_challenges, container, false);
        this.initUI(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, and updateUI then chooses between the grid and
        // the empty message based on its count.
        setChallengesTakedUp();
        mChallengeQuizCollcetion = null;
        updateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a still-pending image receiver if the fragment is destroyed before the broadcast
        // arrives.
        this.unRegisterFilterMangerNotification();
    }

    private void initUI(View rootView) {
        mNoWinkLyt = (TextView) rootView.findViewById(R.id.no_wink_challenges_memo_txt);
        mGridView = (GridView) rootView.findViewById(R.id.challenges_memo_grid_view);
        mPrpgressBar = (ProgressBar) rootView.findViewById(R.id.no_wink_challenges_memo_pb);
        mGridView.setOnItemClickListener(this);
        this.InitilizeGridLayout(getActivity());
    }

    private void updateUI() {
        if (this.mWPMemoChallengesAdapter != null && this.mWPMemoChallengesAdapter.getCount() > 0) {
            mNoWinkLyt.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
        } else {
            mNoWinkLyt.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    protected void setChallengesTakedUp() {
        mWPMemoChallengesAdapter = new WPMemoChallengesAdapter(getActivity(), columnHieght);
        mGridView.setAdapter(mWPMemoChallengesAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A visible progress bar means a filter request is pending, so taps are ignored until the
        // receiver hides it.
        if (mPrpgressBar.getVisibility() != View.VISIBLE && this.mWPMemoChallengesAdapter != null && this.mWPMemoChallengesAdapter.
                getItem(position) != null) {
            WPMemoChallenge wpMemoChallenge = (WPMemoChallenge) this.mWPMemoChallengesAdapter.getItem(position);
            if (wpMemoChallenge != null) {
                String winkContent = wpMemoChallenge.getmMemoChallengeContent();
                if (!TextUtils.isEmpty(winkContent)) {
                    this.mChallengeQuizCollcetion = new WPChallengeQuizCollcetion();
                    // If parsing throws, the catch does nothing and no filter request is made.
                    try {
                        JSONObject winkcontentJson = new JSONObject(winkContent);
                        this.mChallengeQuizCollcetion.setWPChallengeQuizFromJsonStream(winkcontentJson);
                        // Only a collection with at least one quiz item starts the image filter;
                        // otherwise the tap has no visible effect.
                        if (this.mChallengeQuizCollcetion != null && this.mChallengeQuizCollcetion.getmChallengeQuizContentList() != null &&
                                this.mChallengeQuizCollcetion.getmChallengeQuizContentList().size() > 0) {
                            mPrpgressBar.setVisibility(View.VISIBLE);
                            // Registered before the filter request is sent, so a broadcast that
                            // arrives quickly is not missed.
                            this.registerFilterManagerNotifReciever();
                            // The memo's image is looked up by its id as a string.
                            String challengeImgPath = WPImageStorage.getImageFromWPMemo(
                                    String.valueOf(wpMemoChallenge.getmMemoChallengeId()));
                            WPChallengeManager.getInstance().processImgPointillizeFilter(challengeImgPath);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
    }

    private void InitilizeGridLayout(Context context) {

        Resources r = getResources();
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                GRID_PADDING, r.getDisplayMetrics());
        // Example: a 1080 px screen at density 3 gives 18 px of padding, so (1080 − 3 × 18) / 2 =
        // 513 px per column. This leaves room for padding at both edges and between the two
        // columns.
        columnHieght = (int) ((Utils.getScreenWidth(context) - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

        mGridView.setNumColumns(NUM_OF_COLUMNS);
        mGridView.setColumnWidth(columnHieght);
        // NO_STRETCH keeps the columns at exactly the computed width.
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        mGridView.setHorizontalSpacing((int) padding);
        mGridView.setVerticalSpacing((int) padding);

    }

    private void registerFilterManagerNotifReciever() {
        this.mWPImageFilteredReceiver = new WPImageFilteredReceiver();
        IntentFilter filterBeingRefreshed = new IntentFilter(
                "com.WP_IMAGE_FILTRED");
        BraviLinApplication.getInstance().registerReceiver(
                this.mWPImageFilteredReceiver, filterBeingRefreshed);
    }

    // The receiver is registered on the application context, so it is removed from there too
    private void unRegisterFilterMangerNotification() {
        if (this.mWPImageFilteredReceiver != null) {
            BraviLinApplication.getInstance().unregisterReceiver(this.mWPImageFilteredReceiver);
            this.mWPImageFilteredReceiver = null;
        }
    }

    private class WPImageFilteredReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One-shot: it unregisters first, so later filter broadcasts do not reach this
            // fragment.
            WPMemoChallengesFragment.this.unRegisterFilterMangerNotification();
            mPrpgressBar.setVisibility(View.GONE);
            if (getActivity() != null && WPMemoChallengesFragment.this.mChallengeQuizCollcetion != null) {
                // Clears the friends manager's selected contact list before opening the send
                // screen.
                WPFriendsManager.setsSelectedContactList(null);
                Intent intentSend = new Intent (getActivity(), BraviLinSendQuizActivity.class);
                intentSend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The parsed collection travels as the "wp_quiz_content" extra for the send screen
                // to read.
                intentSend.putExtra("wp_quiz_content", WPMemoChallengesFragment.this.mChallengeQuizCollcetion);
                WPMemoChallengesFragment.this.getActivity().startActivity(intentSend);

            }
        }
    }
}
