/*
 * Lets the user type a question and four answers, collects one or more such questions into a quiz
 * and hands it to the send screen. onCreate wires the views first and then sets the collection,
 * empty or taken from the "wp_quiz_content" extra. The plus and validate buttons both go through
 * AddQuestionToCurrentQuiz, which checks the form with checkAndValidateQuizEdts and appends the
 * result through addQuestionToQuiz. Validate then opens BraviLinSendQuizActivity if the collection
 * holds at least one question, while plus reveals the next numbered marker.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

public class BraviLinCustomQuizActivity extends Activity implements View.OnClickListener
{

	private static final String TAG = BraviLinCustomQuizActivity.class.getName();


	private TextView mQuizSelectionHeaderTitleTxt;
	private Button mValidateBtn;
	private EditText mCustomQuizquestionEdt;

	private Button mCustomQuizAddBtn;
	/**
	 * Markers for questions 2 and 3 sit at indexes 1 and 2 and are made visible by
	 * addQuestionToQuiz; index 0 is never changed here.
	 */
	private Button[] mCustomQuizAddBtnTabs = new Button[3];

	/**
	 * Four answer fields; the field at index 1 is the one whose text gets flag 1 in
	 * checkAndValidateQuizEdts.
	 */
	private EditText[] mCustomQuizEdtTabs = new EditText[4];
	private ImageView mBackgroundImg;


	private WPChallengeQuizCollcetion mWPChallengeQuizCollection;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_pic_custom_quiz);

		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		initUI();
		restoreFromBundle(bundle);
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
		mWPChallengeQuizCollection = new WPChallengeQuizCollcetion();
		mWPChallengeQuizCollection.setmChallengeQuizContentList(new LinkedList<WPChallengeQuizContent>());
		// keep the empty collection when the bundle holds no quiz
		if (bundle != null && bundle.getSerializable("wp_quiz_content") != null)
		{
			mWPChallengeQuizCollection = (WPChallengeQuizCollcetion) bundle.getSerializable("wp_quiz_content");
		}
	}

	private void initUI()
	{
		this.mQuizSelectionHeaderTitleTxt = (TextView) findViewById(R.id.wp_title_txt);
		mQuizSelectionHeaderTitleTxt.setText(getResources().getString(R.string.custom_quiz_title_txt));

		this.mBackgroundImg = (ImageView) findViewById(R.id.backgroud_filtered_image);
		mBackgroundImg.setImageBitmap(BitmapFactory.decodeFile(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true).getAbsolutePath()));

		mValidateBtn = (Button) findViewById(R.id.custom_quiz_validation_btn);
		mValidateBtn.setOnClickListener(this);

		mCustomQuizquestionEdt = (EditText) findViewById(R.id.custom_quiz_question_edt);

		mCustomQuizAddBtn = (Button) findViewById(R.id.custom_quiz_plus_btn);
		mCustomQuizAddBtn.setOnClickListener(this);

		mCustomQuizAddBtnTabs[0] = (Button) findViewById(R.id.custom_quiz_1_btn);
		mCustomQuizAddBtnTabs[1] = (Button) findViewById(R.id.custom_quiz_2_btn);
		mCustomQuizAddBtnTabs[2] = (Button) findViewById(R.id.custom_quiz_3_btn);

		mCustomQuizEdtTabs[0] = (EditText) findViewById(R.id.custom_quiz_response_1_edt);
		mCustomQuizEdtTabs[1] = (EditText) findViewById(R.id.custom_quiz_response_2_edt);
		mCustomQuizEdtTabs[2] = (EditText) findViewById(R.id.custom_quiz_response_3_edt);
		mCustomQuizEdtTabs[3] = (EditText) findViewById(R.id.custom_quiz_response_4_edt);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.custom_quiz_validation_btn:
			// An invalid form appends nothing, yet the send screen still opens when earlier
			// questions exist: one question added with plus and an empty form on validate sends
			// that one question.
			AddQuestionToCurrentQuiz(true);
			goToSendQuizActivity();
			break;
		case R.id.custom_quiz_plus_btn:
			AddQuestionToCurrentQuiz(false);
			break;

		default:
			break;
		}
	}

	private void goToSendQuizActivity()
	{
		if (mWPChallengeQuizCollection != null && mWPChallengeQuizCollection.getmChallengeQuizContentList() != null
		        && mWPChallengeQuizCollection.getmChallengeQuizContentList().size() > 0)
		{
			Intent intent = new Intent(BraviLinCustomQuizActivity.this, BraviLinSendQuizActivity.class);
			intent.putExtra("wp_quiz_content", mWPChallengeQuizCollection);
			startActivity(intent);

		}

	}

	private void AddQuestionToCurrentQuiz(boolean byUser)
	{
		WPChallengeQuizContent currentQuiz = checkAndValidateQuizEdts();

		if (currentQuiz != null)
		{
			// The size before appending is the zero-based position of the new question, so 0 means
			// the first one.
			int currentPosition = mWPChallengeQuizCollection.getmChallengeQuizContentList().size();
			addQuestionToQuiz(currentPosition, currentQuiz, byUser);
		}
	}

	private WPChallengeQuizContent checkAndValidateQuizEdts()
	{

		if (mCustomQuizEdtTabs != null && mCustomQuizquestionEdt != null)
		{
			WPChallengeQuizContent currentQuizContent = new WPChallengeQuizContent();

			boolean ok = true;
			String question;
			question = mCustomQuizquestionEdt.getText().toString();
			// An empty question marks its field but the answers are still checked, so errors can
			// show on both at once.
			if (TextUtils.isEmpty(question))
			{
				mCustomQuizquestionEdt.setError("Erreur");
				ok = false;
			}

			currentQuizContent.setmQuestion(question);

			LinkedList<String> answers = new LinkedList<String>();
			LinkedList<Integer> answersFlag = new LinkedList<Integer>();
			// questionPos maps display slot i to an answer field, so the shown order differs from
			// the typed order.
			ArrayList<Integer> questionPos = Utils.getRondomNoRepeatNumberArray(mCustomQuizEdtTabs.length);
			for (int i = 0; i < mCustomQuizEdtTabs.length; i++)
			{
				EditText currentEditext = mCustomQuizEdtTabs[questionPos.get(i)];

				String response = currentEditext.getText().toString();

				// The first empty field met in shuffled order gets the error and the loop stops,
				// so other empty fields show no error on this press.
				if (TextUtils.isEmpty(response))
				{
					currentEditext.setError("Erreur");
					ok = false;
					break;
				}
				answers.add(i, response);

				// Flag 1 goes where the slot maps to field index 1. Example: questionPos [3, 1, 0,
				// 2] gives answers from fields 4, 2, 1, 3 and flags 0, 1, 0, 0.
				answersFlag.add(i, questionPos.get(i) == 1 ? 1 : 0);

			}

			if (ok)
			{
				currentQuizContent.setmResponsesList(answers);
				currentQuizContent.setmResponseLinkedPositionList(answersFlag);
			}
			else
			{
				// Null tells AddQuestionToCurrentQuiz to append nothing.
				currentQuizContent = null;
			}

			return currentQuizContent;
		}
		return null;
	}

	private void clearForumsContent()
	{
		mCustomQuizquestionEdt.setText("");
		for (EditText currentEditText : mCustomQuizEdtTabs)
		{
			currentEditText.setText("");
		}

	}

	/**
	 * isValid is true from the validate button: the quiz is appended and the form cleared, so a
	 * later press does not append it again; false also reveals the next marker and clears the form
	 */
	private void addQuestionToQuiz(int currentPosition, WPChallengeQuizContent currentQuiz, Boolean isValid)
	{
		if (mCustomQuizAddBtnTabs != null && currentQuiz != null)
		{

			// Appended before the marker update; currentPosition was read before this append, so
			// it is the new question's index.
			this.mWPChallengeQuizCollection.addChallengeQuizContentToCurentList(currentQuiz);

			if (!isValid)
			{
				switch (currentPosition)
				{
				case 0:
					mCustomQuizAddBtnTabs[1].setVisibility(View.VISIBLE);

					clearForumsContent();

					break;
				case 1:
					mCustomQuizAddBtnTabs[2].setVisibility(View.VISIBLE);

					clearForumsContent();
					break;
				case 2:
					// After the third question the plus button itself becomes the fourth marker,
					// restyled with cercle_type1 and white text.
					mCustomQuizAddBtn.setText("4");
					mCustomQuizAddBtn.setBackground(getResources().getDrawable(R.drawable.cercle_type1));
					mCustomQuizAddBtn.setTextColor(Color.WHITE);
					clearForumsContent();
					break;

				// From a fourth question on, plus appends but leaves the form filled, since no
				// case here clears it.
				default:
					break;
				}
			}
			else
			{
				clearForumsContent();
			}
		}

	}

	public void onExitBtnClickOn(View mExitBtn)
	{
		finish();
		Intent takeBraviLinIntent = new Intent(this, TakeBraviLinActivity.class);
		takeBraviLinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(takeBraviLinIntent);

	}

}
