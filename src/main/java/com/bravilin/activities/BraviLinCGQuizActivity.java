/*
 * Builds a multiple-choice quiz from one stored theme's questions and forwards it to the send
 * screen. onCreate starts an empty quiz collection, wires the title, background, four count
 * buttons and the validate button, then attaches the theme grid, with theme names taken from the
 * WPChallengeManager singleton. Count buttons only store mNumberOfQuestion and restyle themselves.
 * The validate button clears the collection, fills it through checkAndValidateQuizEdts, and opens
 * the send screen only if that filled it.
 */
package com.bravilin.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.adapter.ThemeAdapter;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.models.WPQuestionTheme;
import com.bravilin.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lets the user pick a theme and a question count of 1 to 4. It builds a general-culture quiz from
 * that theme's questions and hands it to BraviLinSendQuizActivity.
 */
public class BraviLinCGQuizActivity extends WPBaseActivity implements View.OnClickListener
{

	private static final String TAG = BraviLinCGQuizActivity.class.getName();
	protected ThemeAdapter mThemeAdapter;


	private TextView mCGQuizHeaderTitleTxt;
	private Button mValidateBtn;
	/**
	 * Index i holds the button for a count of i + 1, which selectNumberQuestion relies on when it
	 * highlights index nbr - 1.
	 */
	private Button[] mNumberOfQuestionBtnTabs = new Button[4];
	private GridView mGridView;
	private ImageView mBackground;
	private WPChallengeQuizCollcetion mWPChallengeQuizCollection;
	private List<String> mListTheme;
	private String choosenTheme;
	/**
	 * Defaults to 1, so validating before any count button is pressed builds one question;
	 * checkAndValidateQuizEdts may lower it to the size of the chosen theme.
	 */
	private int mNumberOfQuestion = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_pic_cg_quiz);
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();

		restoreFromBundle(bundle);
		initUI();
		setAllThemes();
	}

	@Override
	public void onResume()
	{
		super.onResume();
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
	}

	private void restoreFromBundle(Bundle bundle)
	{
		// The bundle is not read, so each creation starts with an empty LinkedList of quiz
		// contents.
		mWPChallengeQuizCollection = new WPChallengeQuizCollcetion();
		mWPChallengeQuizCollection.setmChallengeQuizContentList(new LinkedList<WPChallengeQuizContent>());
	}

	private void initUI()
	{
		mCGQuizHeaderTitleTxt = (TextView) findViewById(R.id.wp_cg_title_txt);
		mCGQuizHeaderTitleTxt.setText(getResources().getString(R.string.general_culture_quiz_title_txt));

		mBackground = (ImageView) findViewById(R.id.backgroud_filtered_image);
		mBackground.setImageBitmap(BitmapFactory.decodeFile(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1,
		        true).getAbsolutePath()));

		mValidateBtn = (Button) findViewById(R.id.custom_quiz_validation_btn);
		mValidateBtn.setOnClickListener(this);

		mNumberOfQuestionBtnTabs[0] = (Button) findViewById(R.id.cg_quiz_1_btn);
		mNumberOfQuestionBtnTabs[1] = (Button) findViewById(R.id.cg_quiz_2_btn);
		mNumberOfQuestionBtnTabs[2] = (Button) findViewById(R.id.cg_quiz_3_btn);
		mNumberOfQuestionBtnTabs[3] = (Button) findViewById(R.id.cg_quiz_4_btn);

		for (int i = 0; i < mNumberOfQuestionBtnTabs.length; i++)
		{
			mNumberOfQuestionBtnTabs[i].setOnClickListener(this);
		}

		mListTheme = new ArrayList<String>();
		// The ArrayList made above is replaced at once by the list the manager returns; the grid
		// tag index is looked up in this list.
		mListTheme = WPChallengeManager.getInstance().getWPChallengeTheme();
		choosenTheme = null;

		mGridView = (GridView) findViewById(R.id.custom_quiz_grid_view);
		// the grid tag holds the selected theme index and checkAndValidateQuizEdts reads it; with no
		// themes it stays unset and validating adds no question
		if (mListTheme.size() > 0)
		{
			mGridView.setTag(0);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cg_quiz_1_btn:

			selectNumberQuestion(1);

			break;
		case R.id.cg_quiz_2_btn:

			selectNumberQuestion(2);

			break;
		case R.id.cg_quiz_3_btn:

			selectNumberQuestion(3);

			break;
		case R.id.cg_quiz_4_btn:

			selectNumberQuestion(4);

			break;
		case R.id.custom_quiz_validation_btn:
			// The count reaches 0 only after a theme with no questions clamped it; from then on
			// validating does nothing until a count button sets it again.
			if (mNumberOfQuestion != 0)
			{
				// each press builds the quiz afresh, so coming back from the send screen and pressing
				// again sends the chosen count; the send screen opens only when the list is not empty
				mWPChallengeQuizCollection.getmChallengeQuizContentList().clear();
				checkAndValidateQuizEdts();
				goToSendQuizActivity();
			}
			break;

		default:
			break;
		}
	}

	public void selectNumberQuestion(int nbr)
	{
		mNumberOfQuestion = nbr;
		for (int i = 0; i < mNumberOfQuestionBtnTabs.length; i++)
		{
			// Example: nbr 3 gives index 2 the cercle_type2 background and the other three buttons
			// cercle_type1.
			if (i == (nbr - 1))
			{
				mNumberOfQuestionBtnTabs[i].setBackgroundResource(R.drawable.cercle_type2);
			}
			else
			{
				mNumberOfQuestionBtnTabs[i].setBackgroundResource(R.drawable.cercle_type1);
			}
		}

	}

	private void goToSendQuizActivity()
	{

		if (mWPChallengeQuizCollection != null && mWPChallengeQuizCollection.getmChallengeQuizContentList() != null
		        && mWPChallengeQuizCollection.getmChallengeQuizContentList().size() > 0)
		{
			Intent intent = new Intent(BraviLinCGQuizActivity.this, BraviLinSendQuizActivity.class);
			// this is the extra key that BraviLinCustomQuizActivity reads back with getSerializable
			intent.putExtra("wp_quiz_content", mWPChallengeQuizCollection);
			startActivity(intent);

		}

	}

	public void onExitBtnClickOn(View mExitBtn)
	{
		finish();
		Intent takeBraviLinIntent = new Intent(this, TakeBraviLinActivity.class);
		// CLEAR_TOP removes every activity above an existing TakeBraviLinActivity in the task
		takeBraviLinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(takeBraviLinIntent);

	}

	private void checkAndValidateQuizEdts()
	{
		String question;
		choosenTheme = mGridView.getTag() != null ? mListTheme.get((Integer) mGridView.getTag()) : null;

		if (choosenTheme != null)
		{
			List<WPQuestionTheme> questions = WPChallengeManager.getInstance().getAllWPQuestionTheme(choosenTheme);
			// The clamp writes back to the field, so choosing 4 with a theme of 2 questions builds
			// 2 and leaves the count at 2 for the next press.
			if (questions.size() < mNumberOfQuestion)
				mNumberOfQuestion = questions.size();
			// Entries of myTab are used as indexes into questions, and only the first
			// mNumberOfQuestion of them are read.
			ArrayList<Integer> myTab = Utils.getRondomNoRepeatNumberArray(questions.size());

			for (int j = 0; j < mNumberOfQuestion; j++)
			{
				boolean ok = true;
				// A new content object is built for each question; ok is never set false here, so
				// each built question is appended.
				WPChallengeQuizContent currentQuizContent = new WPChallengeQuizContent();
				question = questions.get(myTab.get(j)).getmQuestion();
				currentQuizContent.setmQuestion(question);

				LinkedList<String> answers = new LinkedList<String>();
				LinkedList<Integer> answersFlag = new LinkedList<Integer>();
				ArrayList<Integer> questionPos = Utils.getRondomNoRepeatNumberArray(4);

				// The good answer sits at index 0 of this array, so the flags below mark whichever
				// slots the shuffle gives index 0.
				String[] reponses = { questions.get(myTab.get(j)).getmGoodAnswer(), questions.get(myTab.get(j)).getmAnswerOne(), questions.get(myTab.get(j)).getmAnswerTwo(), questions.get(myTab.get(j)).getmAnswerThree() };
				for (int i = 0; i < 4; i++)
				{

					// questionPos maps each display slot to an array index. Example: [2, 0, 3, 1]
					// gives answers answerTwo, good answer, answerThree, answerOne with flags 0,
					// 1, 0, 0.
					String response = reponses[questionPos.get(i)];
					answers.add(i, response);
					answersFlag.add(i, questionPos.get(i) == 0 ? 1 : 0);
				}

				if (ok)
				{
					currentQuizContent.setmResponsesList(answers);
					currentQuizContent.setmResponseLinkedPositionList(answersFlag);

					// Appends to the collection that goToSendQuizActivity then checks for at least
					// one entry.
					this.mWPChallengeQuizCollection.addChallengeQuizContentToCurentList(currentQuizContent);
				}
			}
		}
	}

	private void setAllThemes()
	{

		mThemeAdapter = new ThemeAdapter(BraviLinCGQuizActivity.this);
		// GridView takes these spacing values in pixels.
		mGridView.setAdapter(mThemeAdapter);
		mGridView.setHorizontalSpacing(15);
		mGridView.setVerticalSpacing(15);
	}

}
