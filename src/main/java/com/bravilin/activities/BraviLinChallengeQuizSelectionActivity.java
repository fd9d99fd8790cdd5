/*
 * Shows the challenge types a user can pick and routes each pick to the screen that builds that
 * quiz. Each time the screen comes to the front, onResume decodes the background picture and
 * rebuilds the two-item list, and onDestroy recycles the bitmap held at that point. A tap reads
 * the item's type string and opens the custom or the general-culture quiz screen, while any other
 * type does nothing. The exit handler finishes this screen and brings back TakeBraviLinActivity.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.adapter.ChallengeQuizSelectionAdapter;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.utils.Utils;

import java.util.ArrayList;

public class BraviLinChallengeQuizSelectionActivity extends Activity implements AdapterView.OnItemClickListener
{

	private static final String TAG = BraviLinChallengeQuizSelectionActivity.class.getName();

	/**
	 * Same key string the quiz screens use to put a quiz collection into an Intent and read it
	 * back.
	 */
	public static final String EXTRA_WP_QUIZ_CONTENT = "wp_quiz_content";


	private TextView mQuizSelectionHeaderTitleTxt;
	private ImageView mBackgroundImg;
	private ListView mChallengeslistView;
	private ChallengeQuizSelectionAdapter mChallengeSelectionAdapter;


	/**
	 * Holds the bitmap decoded in onResume so onDestroy can recycle it; each resume replaces it.
	 */
	private Bitmap mFiltredBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_pic_challenge_quiz_selection);
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		restoreFromBundle(bundle);
		initUI();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Decoding here rather than in onCreate reloads the picture whenever the screen returns to
		// the front.
		mFiltredBitmap = BitmapFactory.decodeFile(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true).getAbsolutePath());
		mBackgroundImg.setImageBitmap(mFiltredBitmap);

		setChallengeQuizData();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mFiltredBitmap != null)
		{
			mFiltredBitmap.recycle();
			mFiltredBitmap = null;
		}
	}


	private void restoreFromBundle(Bundle bundle)
	{

	}

	private void initUI()
	{
		this.mQuizSelectionHeaderTitleTxt = (TextView) findViewById(R.id.wp_title_txt);
		mQuizSelectionHeaderTitleTxt.setText(getResources().getString(R.string.challenge_selection_title_txt));

		this.mBackgroundImg = (ImageView) findViewById(R.id.backgroud_filtered_image);
		this.mChallengeslistView = (ListView) findViewById(R.id.challenge_list_view);
		this.mChallengeslistView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3)
	{

		// A null item is skipped before its type is read, so tapping such a row does nothing.
		if (mChallengeSelectionAdapter != null && mChallengeSelectionAdapter.getItem(position) != null)
		{
			WPChallengeQuizCollcetion currentItem = mChallengeSelectionAdapter.getItem(position);
			String mType = currentItem.getmType();

			// The strings must match those set in setChallengeQuizData; an empty or unknown type
			// opens nothing.
			if (!TextUtils.isEmpty(mType))
			{
				if (mType.equals("custom"))
				{
					goToCustomQuizActivity();
				}
				if (mType.equals("cg"))
				{
					goToCGQuizActivity();
				}
			}

		}
	}

	protected void setChallengeQuizData()
	{

		ArrayList<WPChallengeQuizCollcetion> mChallengeQuizList = new ArrayList<WPChallengeQuizCollcetion>();

		WPChallengeQuizCollcetion challengeQUizCG = new WPChallengeQuizCollcetion();
		challengeQUizCG.setmTitle(getResources().getString(R.string.challenge_selection_cg_title_txt));
		challengeQUizCG.setmDescription(getResources().getString(R.string.challenge_selection_cg_description_txt));

		challengeQUizCG.setmImg(R.drawable.icon_general);
		challengeQUizCG.setmType("cg");

		WPChallengeQuizCollcetion challengeQuizCustom = new WPChallengeQuizCollcetion();
		challengeQuizCustom.setmTitle(getResources().getString(R.string.challenge_selection_custom_title_txt));
		challengeQuizCustom.setmDescription(getResources().getString(R.string.challenge_selection_custom_description_txt));

		challengeQuizCustom.setmImg(R.drawable.icon_love_hate);
		challengeQuizCustom.setmType("custom");

		// Insertion order fixes list positions: the custom quiz is at position 0 and the
		// general-culture quiz at position 1.
		mChallengeQuizList.add(challengeQuizCustom);
		mChallengeQuizList.add(challengeQUizCG);

		// A new adapter and list are built on every resume, replacing the previous ones.
		this.mChallengeSelectionAdapter = new ChallengeQuizSelectionAdapter(BraviLinChallengeQuizSelectionActivity.this, mChallengeQuizList);
		this.mChallengeslistView.setAdapter(mChallengeSelectionAdapter);
	}

	private void goToCustomQuizActivity()
	{
		// No extras are sent, so the custom quiz screen starts from an empty collection.
		Intent intent = new Intent(BraviLinChallengeQuizSelectionActivity.this, BraviLinCustomQuizActivity.class);
		startActivity(intent);

	}

	public void goToCGQuizActivity()
	{
		Intent intent = new Intent(BraviLinChallengeQuizSelectionActivity.this, BraviLinCGQuizActivity.class);
		startActivity(intent);

	}

	public void onExitBtnClickOn(View mExitBtn)
	{
		finish();
		// clears every activity above an existing TakeBraviLinActivity in the task
		Intent takeBraviLinIntent = new Intent(this, TakeBraviLinActivity.class);
		takeBraviLinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(takeBraviLinIntent);

	}

}
