/*
 * Holds one question with its theme, its right answer and up to three wrong answers, and maps it
 * to ContentValues. getQuestionThemeFromJson reads a JSON question whose answers array flags each
 * answer with isAnswer. It fills this object's fields and the returned values together, putting
 * the right answer in the good slot and wrong answers in the first free slot of one, two and
 * three. getQuestionThemeContentValue writes the same six keys from the fields.
 */
package com.bravilin.models;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WPQuestionTheme {

	public static final String QUESTION_THEME = "theme";
	public static final String QUESTION_TEXT = "text";
	public static final String QUESTION_ANSWERS = "answers";
	/**
	 * The parser reads the literal keys "text" and "isAnswer" inside each answer object instead of
	 * these constants.
	 */
	public static final String QUESTION_IS_ANSWERS = "isAnswer";

	private String mTheme;
	private String mQuestion;
	private String mGoodAnswer;
	private String mAnswerOne;
	private String mAnswerTwo;
	private String mAnswerThree;

	public WPQuestionTheme() {

	}

	public void setmTheme(String theme) {
		this.mTheme = theme;
	}

	public void setmQuestion(String question) {
		this.mQuestion = question;
	}

	public void setmGoodAnswer(String answer) {
		this.mGoodAnswer = answer;
	}

	public void setmAnswerOne(String answer) {
		this.mAnswerOne = answer;
	}

	public void setmAnswerTwo(String answer) {
		this.mAnswerTwo = answer;
	}

	public void setmAnswerThree(String answer) {
		this.mAnswerThree = answer;
	}

	public String getmTheme() {
		return mTheme;
	}

	public String getmQuestion() {
		return mQuestion;
	}

	public String getmGoodAnswer() {
		return mGoodAnswer;
	}

	public String getmAnswerOne() {
		return mAnswerOne;
	}

	public String getmAnswerTwo() {
		return mAnswerTwo;
	}

	public String getmAnswerThree() {
		return mAnswerThree;
	}

	/**
	 * Unset answers are written as null values.
	 */
	public ContentValues getQuestionThemeContentValue() {
		ContentValues tempQuestionTheme = new ContentValues();
		tempQuestionTheme.put("text", getmQuestion());
		tempQuestionTheme.put("theme", getmTheme());
		tempQuestionTheme.put("answer_good", getmGoodAnswer());
		tempQuestionTheme.put("answer_one", getmAnswerOne());
		tempQuestionTheme.put("answer_two", getmAnswerTwo());
		tempQuestionTheme.put("answer_three", getmAnswerThree());

		return tempQuestionTheme;
	}

	/**
	 * Reads a question theme Json passed as a parameter into this object and
	 * returns it as ContentValues.
	 * 
	 * @param questionThemeJsonStream
	 * @return the question theme values, or null if the Json is null or is not a whole question
	 */
	public ContentValues getQuestionThemeFromJson(JSONObject questionThemeJsonStream) {
		// Stays null for a null input, and is set back to null when parsing fails.
		ContentValues tempQuestionTheme = null;
		if (questionThemeJsonStream != null) {
			tempQuestionTheme = new ContentValues();
			try {
				try {
					// getString and getJSONArray throw when text, theme or answers is missing,
					// which makes the result null; fields set on this object before the failure
					// are not reset.
					String tempQuestion = questionThemeJsonStream.getString(QUESTION_TEXT);
					setmQuestion(tempQuestion);
					tempQuestionTheme.put("text", tempQuestion);

					String tempTheme = questionThemeJsonStream.getString(QUESTION_THEME);
					setmTheme(tempTheme);
					tempQuestionTheme.put("theme", tempTheme);

					JSONArray jsonAnswerArray = questionThemeJsonStream.getJSONArray(QUESTION_ANSWERS);
					// Answers [{text:"Paris", isAnswer:true}, {text:"Lyon", isAnswer:false},
					// {text:"Nice", isAnswer:false}] give answer_good "Paris", answer_one "Lyon"
					// and answer_two "Nice", with no answer_three key.
					for (int k = 0; k < jsonAnswerArray.length(); k++) {
						// An element that is not an object ends parsing through the outer catch.
						// Either catch drops the values read so far.
						String answer = ((JSONObject) jsonAnswerArray.get(k)).getString("text");
						Boolean isGood = ((JSONObject) jsonAnswerArray.get(k)).getBoolean("isAnswer");
						// A later right answer replaces an earlier one, in both the field and the
						// returned values.
						if (isGood) {
							setmGoodAnswer(answer);
							tempQuestionTheme.put("answer_good", answer);
						} else {
							// Slots are chosen by which fields are still null, so the object is
							// expected to be fresh; a fourth wrong answer finds no free slot and
							// is dropped.
							if (getmAnswerOne() == null) {
								setmAnswerOne(answer);
								tempQuestionTheme.put("answer_one", answer);
							} else if (getmAnswerTwo() == null) {
								setmAnswerTwo(answer);
								tempQuestionTheme.put("answer_two", answer);
							} else if (getmAnswerThree() == null) {
								setmAnswerThree(answer);
								tempQuestionTheme.put("answer_three", answer);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tempQuestionTheme = null;
				}
			} catch (Throwable e) {
				tempQuestionTheme = null;
			}
		}

		return tempQuestionTheme;
	}
}
