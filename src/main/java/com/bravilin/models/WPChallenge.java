/*
 * Serializable model of a challenge: a photo with a questionnaire, its owner and a like count.
 * getChallengeContentValue turns the current fields into ContentValues keyed by column name.
 * getChallengeFromJson parses one server challenge object, filling the fields and a separate
 * ContentValues in the same pass and deriving the three image URLs from the challenge id and
 * AppConfig base URLs. The two methods do not write the same set of columns, so code that stores
 * rows must know which one produced them.
 */
package com.bravilin.models;

import android.content.ContentValues;

import com.bravilin.utils.AppConfig;
import com.bravilin.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WPChallenge implements Serializable{

	/**
	 * Values meant to be passed as sharedType to getChallengeFromJson and stored in the
	 * shared_type column; nothing here checks a value against them.
	 */
	public final static String WP_CHALLENGE_SHARED_PUBLIC_TYPE="wp_public_type";
	public final static String WP_CHALLENGE_SHARED_WHIT_ME_TYPE="wp_with_me_type";
	public final static String WP_CHALLENGE_SHARED_FB_TYPE="wp_fb_type";

	private String mChallengeSharedType;
	private Boolean mChallengeTakedUp;
	private String mChallengeId;
	/**
	 * Epoch milliseconds parsed from the JSON upload_time.
	 */
	private long mChallengeCreationDate;
	/**
	 * Written to expiration_date, but getChallengeFromJson does not set it, so parsed challenges
	 * keep 0 unless the setter is called.
	 */
	private int mChallengeExpirationDate;
	private int mChallengeViewingDurationInSecond;
	private String mChallengeOwnerId;
	private String mChallengeImageURL;
	private String mChallengeTransformedImageURL;
	/**
	 * Holds the questionnaire JSON array as text.
	 */
	private String mChallengeQuiz;
	private String mChallengeComments;
	private String mChallengeFollowers;
	/**
	 * getChallengeFromJson does not set this; the like object read there supplies only the
	 * counter.
	 */
	private String mChallengeLikedBy;
	private String mChallengeTitle;
	private String mChallengeOwnerNickName;
	private String mChallengeOwnerThumbnailURL;
	private String mChlallengemarker;
	private String mChallengeTransformedThumbnailImageURL;
	private int mChallengeLikeCounter;


	/**
	 * Keys read from the server JSON; upload_time and questionnaire are read by literal names in
	 * getChallengeFromJson.
	 */
	public static final String CHALLENGE_QUIZ_ID = "quiz_id";
	public static final String CHALLENGE_QUIZ_TITLE = "title";
	public static final String CHALLENGE_QUIZ_OWNER_THUM_URL = "owner_thumbnail_URL";
	public static final String CHALLENGE_QUIZ_OWNER_NICKNAME= "owner_nickname";
	public final static String CHALLENGE_QUIZ_MARKER= "marker";
	public final static String CHALLENGE_QUIZ_LIKE_COUNTER= "like_counter";
	public final static String CHALLENGE_QUIZ_LIKED_BY= "like";
	public WPChallenge() {
	}
	
	public String getmChallengeSharedType() {
		return mChallengeSharedType;
	}

	public void setmChallengeSharedType(String mChallengeSharedType) {
		this.mChallengeSharedType = mChallengeSharedType;
	}
	
	public void setmChallengeTakedUp(Boolean mChallengeTakedUp) {
		this.mChallengeTakedUp = mChallengeTakedUp;
	}
	
	public Boolean getmChallengeTakedUp() {
		return mChallengeTakedUp;
	}
	
	public String getmChallengeTitle() {
		return mChallengeTitle;
	}

	public void setmChallengeTitle(String mChallengeTitle) {
		this.mChallengeTitle = mChallengeTitle;
	}

	public void setmChallengeOwnerId(String mChallengeOwnerId) {
		this.mChallengeOwnerId = mChallengeOwnerId;
	}

	public void setmChallengeOwnerThumbnailURL(
			String mChallengeOwnerThumbnailURL) {
		this.mChallengeOwnerThumbnailURL = mChallengeOwnerThumbnailURL;
	}

	public void setmChallengeOwnerNickName(String mChallengeOwnerNickName) {
		this.mChallengeOwnerNickName = mChallengeOwnerNickName;
	}

	public String getmChallengeOwnerThumbnailURL() {
		return mChallengeOwnerThumbnailURL;
	}

	public String getmChallengeOwnerId() {
		return mChallengeOwnerId;
	}

	public String getmChallengeOwnerNickName() {
		return mChallengeOwnerNickName;
	}

	public void setmChallengeViewingDurationInSecond(
			int mChallengeViewingDurationInSecond) {
		this.mChallengeViewingDurationInSecond = mChallengeViewingDurationInSecond;
	}

	public void setmChallengeId(String mChallengeId) {
		this.mChallengeId = mChallengeId;
	}

	public void setmChallengeCreationDate(long mChallengeCreationDate) {
		this.mChallengeCreationDate = mChallengeCreationDate;
	}
	
	public void setmChallengeExpirationDate(int mChallengeExpirationDate) {
		this.mChallengeExpirationDate = mChallengeExpirationDate;
	}
	
	public void setmChallengeLikeCounter(int counter) {
		this.mChallengeLikeCounter = counter;
	}

	public void setmChallengeImageURL(String mChallengeImageURL) {
		this.mChallengeImageURL = mChallengeImageURL;
	}

	public void setmChallengeTransformedImageURL(
			String mChallengeTransformedImageURL) {
		this.mChallengeTransformedImageURL = mChallengeTransformedImageURL;
	}
	
	public void setmChallengeQuiz(String mChallengeQuiz) {
		this.mChallengeQuiz = mChallengeQuiz;
	}

	public void setmChallengeComments(String mChallengeComments) {
		this.mChallengeComments = mChallengeComments;
	}

	public void setmChallengeFollowers(String mChallengeFollowers) {
		this.mChallengeFollowers = mChallengeFollowers;
	}

	public void setmChallengeLikedBy(String mChallengeLikedBy) {
		this.mChallengeLikedBy = mChallengeLikedBy;
	}

	public void setmChlallengeMarker(String mChlallengeMarker) {
		this.mChlallengemarker = mChlallengeMarker;
	}

	public String getmChlallengeMarker() {
		return mChlallengemarker;
	}

	public String getmChallengeTransformedImageURL() {
		return mChallengeTransformedImageURL;
	}

	public String getmChallengeId() {
		return mChallengeId;
	}

	public int getmChallengeViewingDurationInSecond() {
		return mChallengeViewingDurationInSecond;
	}

	public int getmChallengeLikeCounter() {
		return mChallengeLikeCounter;
	}
	
	public long getmChallengeCreationDate() {
		return mChallengeCreationDate;
	}

	public int getmChallengeExpirationDate() {
		return mChallengeExpirationDate;
	}

	public String getmChallengeImageURL() {
		return mChallengeImageURL;
	}

	public String getmChallengeQuiz() {
		return mChallengeQuiz;
	}

	public String getmChallengeComments() {
		return mChallengeComments;
	}

	public String getmChallengeFollowers() {
		return mChallengeFollowers;
	}

	public String getmChallengeLikedBy() {
		return mChallengeLikedBy;
	}

	public void setmChallengeTransformedThumbnailImageURL(
			String mChallengeTransformedThumbnailImageURL) {
		this.mChallengeTransformedThumbnailImageURL = mChallengeTransformedThumbnailImageURL;
	}

	public String getmChallengeTransformedThumbnailImageURL() {
		return mChallengeTransformedThumbnailImageURL;
	}

	/**
	 * Writes every persisted field except shared_type, while viewing_duration_sec and
	 * expiration_date appear here but not in getChallengeFromJson's values.
	 */
	public ContentValues getChallengeContentValue() {
		final ContentValues contentValue = new ContentValues();
		contentValue.put("id", getmChallengeId());
		contentValue.put("viewing_duration_sec", getmChallengeViewingDurationInSecond());
		contentValue.put("title", getmChallengeTitle());
		contentValue.put("creation_date", getmChallengeCreationDate());
		contentValue.put("owner_thum_url", getmChallengeOwnerThumbnailURL());
		contentValue.put("owner_name", getmChallengeOwnerNickName());
		contentValue.put("tr_thum_image_url", getmChallengeTransformedThumbnailImageURL());
		contentValue.put("image_url", getmChallengeImageURL());
		contentValue.put("tr_image_url", getmChallengeTransformedImageURL());
		contentValue.put("expiration_date", getmChallengeExpirationDate());
		contentValue.put("quiz", getmChallengeQuiz());
		contentValue.put("challenge_marker", getmChlallengeMarker());
		contentValue.put("challenge_like_counter", getmChallengeLikeCounter());
		return contentValue;
	}

	@SuppressWarnings("null")
	public ContentValues getChallengeFromJson(JSONObject challengeInfo, String sharedType) {
		ContentValues challengeValue = null;
		// Returns null when the object is null or has no quiz_id; otherwise the returned values
		// may be partial.
		if (challengeInfo != null && challengeInfo.has(CHALLENGE_QUIZ_ID)) {
			try {
				challengeValue = new ContentValues();
				try {
					// title, owner_thumbnail_URL, owner_nickname, upload_time and questionnaire
					// are required. A missing one throws JSONException, which is caught below, and
					// the method returns only the columns put before it, with the matching fields
					// already set.
					String chlallengeId = challengeInfo.getString(CHALLENGE_QUIZ_ID);
					setmChallengeId(chlallengeId);
					challengeValue.put("id",
							getmChallengeId());

					String  chlallengeTitle = challengeInfo.getString(CHALLENGE_QUIZ_TITLE);
					setmChallengeTitle(chlallengeTitle);
					challengeValue.put("title", chlallengeTitle);

					String chlallengeOwnerImgThum = challengeInfo.getString(CHALLENGE_QUIZ_OWNER_THUM_URL);
					setmChallengeOwnerThumbnailURL(chlallengeOwnerImgThum);
					// Only the stored column gets "?type=large"; the field keeps the bare URL, so
					// getChallengeContentValue later writes it without the suffix.
					challengeValue.put("owner_thum_url",
							chlallengeOwnerImgThum+"?type=large");

					String chlallengeOwnername = challengeInfo.getString(CHALLENGE_QUIZ_OWNER_NICKNAME);
					setmChallengeOwnerNickName(chlallengeOwnername);
					challengeValue.put("owner_name",chlallengeOwnername);

					String chlallengeCreationDate = challengeInfo.getString("upload_time");
					// Any exception other than JSONException thrown while parsing or converting
					// the date is swallowed by the outer catch, leaving only id, title,
					// owner_thum_url and owner_name in the values.
					Date creationDate = DateUtils.parseISO8601Date(chlallengeCreationDate);
					long creationDateInMIllis = 0;
					
					creationDateInMIllis = creationDate.getTime();
					setmChallengeCreationDate(creationDateInMIllis);
					challengeValue.put("creation_date",creationDateInMIllis);

					final JSONArray chlallengeQuiz = challengeInfo.getJSONArray("questionnaire");
					setmChallengeQuiz(chlallengeQuiz.toString());
					challengeValue.put("quiz",chlallengeQuiz.toString());

					// For id "42" this is AppConfig.getWPPublicImagesUrl() + "42/thumb-photo.jpg";
					// the base URL needs a trailing slash for the path to join correctly.
					String chlallengTRThumImg = AppConfig.getWPPublicImagesUrl()
							+ chlallengeId
							+ "/thumb-photo.jpg";
					
					setmChallengeTransformedThumbnailImageURL(chlallengTRThumImg);
					challengeValue.put("tr_thum_image_url",chlallengTRThumImg);

					String chlallengTRImg = AppConfig.getWPPublicImagesUrl()
							+ chlallengeId
							+ "/filtered-photo.jpg";
					setmChallengeTransformedImageURL(chlallengTRImg);
					challengeValue.put("tr_image_url",chlallengTRImg);

					// The clear photo comes from the SSL base instead, e.g. that base +
					// "42/photos/clear.jpg".
					String chlallengImg = AppConfig.getWPImagesSSLUrl()
							+ chlallengeId
							+ "/photos/clear.jpg";
					setmChallengeImageURL(chlallengImg);
					challengeValue.put("image_url",chlallengImg);
					
					// Stored exactly as given; getChallengeContentValue does not write it back.
					setmChallengeSharedType(sharedType);
					challengeValue.put("shared_type",sharedType);

					// The marker is optional; without it, the field keeps its earlier value and no
					// column is put.
					if (challengeInfo.has(CHALLENGE_QUIZ_MARKER)) {
						String chlallengMarker = challengeInfo.getString(CHALLENGE_QUIZ_MARKER);
						setmChlallengeMarker(chlallengMarker);
						challengeValue.put("challenge_marker",chlallengMarker);
					}

					// Without a like object, the counter field keeps its earlier value and no
					// column is put; a like object lacking like_counter stores 0.
					if (challengeInfo.has(CHALLENGE_QUIZ_LIKED_BY)) {
						JSONObject likeObj = challengeInfo.getJSONObject(CHALLENGE_QUIZ_LIKED_BY);
						int counter = 0;
						if (likeObj.has(CHALLENGE_QUIZ_LIKE_COUNTER)) {
							counter = likeObj.getInt(CHALLENGE_QUIZ_LIKE_COUNTER);
						}
						setmChallengeLikeCounter(counter);
						challengeValue.put("challenge_like_counter",counter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				// any other failure returns the partially filled values
			}
		}
		return challengeValue;
	}
}
