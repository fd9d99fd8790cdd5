/*
 * Holds one challenge quiz as metadata plus an ordered list of question entries, and converts it
 * to and from org.json. getWPChallengeQuizJsonStream builds the outgoing challenge object from an
 * account, a contact list, two sharing flags and the entries' questions and answers.
 * setWPChallengeQuizFromJsonStream reads the questionnaire of a whole challenge object, and
 * setCurrentQuizContentFromJson reads a bare questions array. Each entry keeps answer texts and
 * right-answer flags in two lists paired by index, with 1 marking a right answer. The content list
 * field starts null, so a setter or one of the parsers must fill it before the appender or the
 * serializer uses it.
 */
package com.bravilin.models;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WPChallengeQuizCollcetion implements Serializable {

	private static final long serialVersionUID = 7863262235394607247L;

	private static final String TAG = WPChallengeQuizCollcetion.class.getSimpleName();

	// questionnaire attribut json tag's
	public static final String WP_CHALLENGE_QUIZ_USER_ID_TAG = "user_id";
	/**
	 * Key under which the serializer writes the account display name.
	 */
	public static final String WP_CHALLENGE_QUIZ_USER_NICKNAME_TAG = "owner_nickname";
	public static final String WP_CHALLENGE_QUIZ_OWNER_ID_TAG = "owner_id";
	public static final String WP_CHALLENGE_QUIZ_OWNER_FB_ID_TAG = "owner_facebook_id";
	public static final String WP_CHALLENGE_QUIZ_THUMBNAIL_URL_TAG = "owner_thumbnail_URL";
	public static final String WP_CHALLENGE_QUIZ_TITLE_TAG = "title";
	public static final String WP_CHALLENGE_QUIZ_USER_EXPIRATION_TIME_TAG = "expiration_time";
	public static final String WP_CHALLENGE_QUIZ_QUESTIONNAIRE_TAG = "questionnaire";
	public static final String WP_CHALLENGE_QUIZ_QUESTIONS_TAG = "questions";
	public static final String WP_CHALLENGE_QUIZ_ANSWERS_TAG = "answers";
	public static final String WP_CHALLENGE_QUIZ_ANSWER_TAG = "answer";
	public static final String WP_CHALLENGE_QUIZ_QUESTION_TAG = "question";
	/**
	 * The serializer writes this flag as a JSON boolean; setCurrentQuizContentFromJson also
	 * accepts an integer 0 or 1 here.
	 */
	public static final String WP_CHALLENGE_QUIZ_RIGHT_ANSWER_TAG = "rightAnswer";
	public static final String WP_CHALLENGE_QUIZ_VIEWING_DURATION_IN_SECONDE_TAG = "viewing_duration_in_second";
	// FB part
	public static final String WP_CHALLENGE_QUIZ_TO_BE_SEND_TO_ALL_FB_FREINDS_TAG = "shared_with_all_facebook_friends";
	/**
	 * Key for the array of contacts' Facebook ids, which the serializer writes even when the array
	 * is empty.
	 */
	public static final String WP_CHALLENGE_QUIZ_TO_BE_SEND_TO_WP_FB_FREINDS_ID_ARRAY_TAG = "authorized_facebook_user_ids";
	public static final String WP_CHALLENGE_QUIZ_TO_BE_SEND_TO_PUBLIC_TAG = "public_shared";

	// Quiz's metadata
	private int mId;
	private String mTitle;
	private String mDescription;
	private String mDetails;
	private String mImgUrl;
	private int mImage;
	private String mType;
	// Quiz's's content AKA: Question Link with response list.
	private List<WPChallengeQuizContent> mChallengeQuizContentList;

	public WPChallengeQuizCollcetion() {

	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public void setmDetails(String mDetails) {
		this.mDetails = mDetails;
	}

	public void setmImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public void setmImg(int mImg) {
		this.mImage = mImg;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	/**
	 * Stores the given list itself, so later appends through addChallengeQuizContentToCurentList
	 * also change the caller's list.
	 */
	public void setmChallengeQuizContentList(List<WPChallengeQuizContent> mChallengeContentList) {
		this.mChallengeQuizContentList = mChallengeContentList;
	}

	public int getmId() {
		return mId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public String getmDetails() {
		return mDetails;
	}

	public String getmImgUrl() {
		return mImgUrl;
	}

	public int getmImg() {
		return mImage;
	}

	public String getmType() {
		return mType;
	}

	/**
	 * Returns the live list, so changes made by the caller show up in the next serialization.
	 */
	public List<WPChallengeQuizContent> getmChallengeQuizContentList() {
		return mChallengeQuizContentList;
	}

	/**
	 * A null entry is ignored; entries are appended at the end, so the order of calls sets the
	 * order of questions in the JSON.
	 */
	public void addChallengeQuizContentToCurentList(WPChallengeQuizContent challegneContent) {
		if (challegneContent != null) {
			this.mChallengeQuizContentList.add(challegneContent);
		}
	}

	/**
	 * Builds the challenge JSON sent for this quiz: account id, display name and thumbnail, the
	 * two sharing flags, the contacts' Facebook ids, then a questionnaire object holding one
	 * question object per content entry. A null or empty contactList gives an empty id array. The
	 * result is never null, but it may be partial.
	 */
	public JSONObject getWPChallengeQuizJsonStream(WPAccount currentAccount, List<WPContact> contactList,
			boolean sharePublic, boolean shareWithAllFBFriends) {
		JSONObject tempChallege = new JSONObject();
		try {
			try {
				tempChallege.put(WP_CHALLENGE_QUIZ_USER_ID_TAG, currentAccount.getmAccountId());
				tempChallege.put(WP_CHALLENGE_QUIZ_USER_NICKNAME_TAG, currentAccount.getmAccountDisplayname());
				tempChallege.put(WP_CHALLENGE_QUIZ_THUMBNAIL_URL_TAG, currentAccount.getmAccountThumbnailURL());
				// The title written is the literal below; mTitle is not read here.
				tempChallege.put(WP_CHALLENGE_QUIZ_TITLE_TAG, "My super Quizz");
				tempChallege.put(WP_CHALLENGE_QUIZ_TO_BE_SEND_TO_PUBLIC_TAG, sharePublic);
				tempChallege.put(WP_CHALLENGE_QUIZ_TO_BE_SEND_TO_ALL_FB_FREINDS_TAG, shareWithAllFBFriends);
				JSONArray tempContactArray = new JSONArray();
				if (contactList != null && contactList.size() > 0) {
					for (int i = 0; i < contactList.size(); i++) {
						// Contacts with Facebook ids "a" and "b" give the array ["a","b"], in list
						// order.
						tempContactArray.put(i, contactList.get(i).getmContactFBId());
					}
				}
				tempChallege.put(WP_CHALLENGE_QUIZ_TO_BE_SEND_TO_WP_FB_FREINDS_ID_ARRAY_TAG, tempContactArray);
				// questionnaire tag
				JSONArray tempQuestionsArray = new JSONArray();
				JSONObject tempQuestionnaire = new JSONObject();
				// The questions array keeps the order of the content list, question i going to
				// index i.
				for (int i = 0; i < getmChallengeQuizContentList().size(); i++) {
					WPChallengeQuizContent tempContent = getmChallengeQuizContentList().get(i);
					JSONObject tempQuestion = new JSONObject();
					tempQuestion.put(WP_CHALLENGE_QUIZ_QUESTION_TAG, tempContent.getmQuestion());
					// The flag list is read at each answer index, so it must be at least as long
					// as the answer list.
					LinkedList<Integer> tempRightAwnsersList = tempContent.getmResponseLinkedPositionList();
					List<String> tempAnwsersList = tempContent.getmResponsesList();
					JSONArray tempAwnserArray = new JSONArray();
					for (int y = 0; y < tempAnwsersList.size(); y++) {
						JSONObject tempAwnser = new JSONObject();
						tempAwnser.put(WP_CHALLENGE_QUIZ_ANSWER_TAG, tempAnwsersList.get(y));
						// The Integer flag is unboxed and compared with 1; flags [0,1,0] give
						// rightAnswer false, true, false for the three answers.
						tempAwnser.put(WP_CHALLENGE_QUIZ_RIGHT_ANSWER_TAG, tempRightAwnsersList.get(y) == 1 ? true
								: false);
						tempAwnserArray.put(y, tempAwnser);
					}
					tempQuestion.put(WP_CHALLENGE_QUIZ_ANSWERS_TAG, tempAwnserArray);

					tempQuestionsArray.put(i, tempQuestion);
				}
				tempQuestionnaire.put(WP_CHALLENGE_QUIZ_QUESTIONS_TAG, tempQuestionsArray);
				tempChallege.put(WP_CHALLENGE_QUIZ_QUESTIONNAIRE_TAG, tempQuestionnaire);
			} catch (JSONException e) {
				// The JSONException is only printed; keys put before it stay in the returned
				// object.
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		// Any other Throwable, such as one from a null account or content list, is swallowed by
		// the outer catch, so the caller still gets the object as built so far.
		return tempChallege;
	}

	/**
	 * Reads the questionnaire of a challenge Json passed as a parameter into
	 * this quiz's content list.
	 * 
	 * @param challegneJsonStream
	 */
	public void setWPChallengeQuizFromJsonStream(JSONObject challegneJsonStream) {
		// A null object, a missing questionnaire, or a missing or empty questions array leaves the
		// current content list unchanged.
		if (challegneJsonStream != null) {

			if (challegneJsonStream.has(WP_CHALLENGE_QUIZ_QUESTIONNAIRE_TAG)) {
				try {
					JSONObject tempQuiz = challegneJsonStream.getJSONObject(WP_CHALLENGE_QUIZ_QUESTIONNAIRE_TAG);
					if (tempQuiz != null && tempQuiz.has(WP_CHALLENGE_QUIZ_QUESTIONS_TAG)) {
						JSONArray tempQuestionaireArray = tempQuiz.getJSONArray(WP_CHALLENGE_QUIZ_QUESTIONS_TAG);

						if (tempQuestionaireArray != null && tempQuestionaireArray.length() > 0) {
							// The new list replaces the field only after every question has
							// parsed; a JSONException anywhere is swallowed and the previous list
							// stays.
							List<WPChallengeQuizContent> tempQuestionnaitList = new ArrayList<WPChallengeQuizContent>();
							for (int j = 0; j < tempQuestionaireArray.length(); j++) {
								JSONObject tempQuestionJson = tempQuestionaireArray.getJSONObject(j);
								// questionnaire content
								WPChallengeQuizContent tempContent = new WPChallengeQuizContent();
								// Json Response part
								if (tempQuestionJson.has(WP_CHALLENGE_QUIZ_QUESTION_TAG)) {
									// A question without the question key keeps a null question
									// text.
									tempContent.setmQuestion(tempQuestionJson.getString(WP_CHALLENGE_QUIZ_QUESTION_TAG));
								}
								if (tempQuestionJson.has(WP_CHALLENGE_QUIZ_ANSWERS_TAG)) {
									JSONArray tempRespponseArray = tempQuestionJson
											.getJSONArray(WP_CHALLENGE_QUIZ_ANSWERS_TAG);
									// With no answers key or an empty answers array, both of the
									// entry's lists stay null.
									if (tempRespponseArray != null && tempRespponseArray.length() > 0) {
										LinkedList<String> tempResponseList = new LinkedList<String>();
										LinkedList<Integer> tempResponseIntList = new LinkedList<Integer>();
										for (int i = 0; i < tempRespponseArray.length(); i++) {
											JSONObject tempResponseObject = tempRespponseArray.getJSONObject(i);
											// An answer is kept only with both keys, so the answer list and the
											// flag list stay the same length and paired by index.
											if (tempResponseObject.has(WP_CHALLENGE_QUIZ_ANSWER_TAG)
													&& tempResponseObject.has(WP_CHALLENGE_QUIZ_RIGHT_ANSWER_TAG)) {
												tempResponseList.add(
														tempResponseObject.getString(WP_CHALLENGE_QUIZ_ANSWER_TAG));
												// A true flag becomes 1 and false becomes 0, so
												// [{answer:"A", rightAnswer:false}, {answer:"B",
												// rightAnswer:true}] gives answers ["A","B"] and
												// flags [0,1].
												tempResponseIntList.add(
														tempResponseObject
																.getBoolean(WP_CHALLENGE_QUIZ_RIGHT_ANSWER_TAG) ? 1
																: 0);
											}
										}
										tempContent.setmResponseLinkedPositionList(tempResponseIntList);
										tempContent.setmResponsesList(tempResponseList);
									}
								}
								// Every question object becomes an entry, even one with neither
								// question nor answers.
								tempQuestionnaitList.add(tempContent);
							}
							this.setmChallengeQuizContentList(tempQuestionnaitList);
						}

					}
				} catch (JSONException e) {
				}

			}
		}
	}

	/**
	 * Use to set Quiz Questions to the current quiz
	 */
	public void setCurrentQuizContentFromJson(JSONArray questionsJson) {
		// A null array leaves the current list untouched.
		if (questionsJson != null) {
			try {
				// The field is replaced before parsing starts, so earlier content is discarded and
				// a JSONException midway leaves only the questions read so far.
				mChallengeQuizContentList = new ArrayList<WPChallengeQuizContent>();
				for (int j = 0; j < questionsJson.length(); j++) {
					WPChallengeQuizContent tempQuiz = new WPChallengeQuizContent();
					LinkedList<String> answersList = new LinkedList<String>();
					LinkedList<Integer> answersWaightList = new LinkedList<Integer>();
					JSONObject tempJsq = questionsJson.getJSONObject(j);
					// An object missing either key still becomes an entry, with a null question
					// and empty (not null) answer and flag lists.
					if (tempJsq.has(WP_CHALLENGE_QUIZ_QUESTION_TAG) && tempJsq.has(WP_CHALLENGE_QUIZ_ANSWERS_TAG)) {
						String tempQuestionStr = tempJsq.getString(WP_CHALLENGE_QUIZ_QUESTION_TAG);
						// An empty question string leaves the question null instead of storing "".
						if (TextUtils.isEmpty(tempQuestionStr) == false) {
							tempQuiz.setmQuestion(tempQuestionStr);
						}
						JSONArray tempAnsArray = tempJsq.getJSONArray(WP_CHALLENGE_QUIZ_ANSWERS_TAG);
						for (int i = 0; i < tempAnsArray.length(); i++) {
							JSONObject tempAwnser = tempAnsArray.getJSONObject(i);
							if (tempAwnser.has(WP_CHALLENGE_QUIZ_ANSWER_TAG)
									&& tempAwnser.has(WP_CHALLENGE_QUIZ_RIGHT_ANSWER_TAG)) {
								answersList.add(tempAwnser.getString(WP_CHALLENGE_QUIZ_ANSWER_TAG));
								// The flag is read untyped so that both a boolean and an integer
								// value can be handled.
								Object tempGooBad = tempAwnser.get(WP_CHALLENGE_QUIZ_RIGHT_ANSWER_TAG);
								if (tempGooBad instanceof Boolean) {
									// the right answer flag may be a Boolean
									// or an int 0 or 1
									answersWaightList.add((Boolean) tempGooBad ? 1 : 0);
								} else {
									// A non-boolean flag is cast to Integer and stored unchanged,
									// so 1 stays 1 and 0 stays 0.
									answersWaightList.add((Integer) tempGooBad);
								}
							}
						}

					}
					// Both lists are always set on the entry here, possibly empty.
					tempQuiz.setmResponsesList(answersList);
					tempQuiz.setmResponseLinkedPositionList(answersWaightList);
					// The list is non-null at this point because the field was reset above.
					addChallengeQuizContentToCurentList(tempQuiz);
				}
			} catch (JSONException e) {
				// Parsing stops at the first JSONException and it is only logged; entries already
				// appended remain.
				Log.e(TAG, e.toString());
			}
		}
	}
}
