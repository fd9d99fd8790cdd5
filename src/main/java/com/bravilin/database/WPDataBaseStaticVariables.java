/*
 * Collects the local database's table names and column keys as string constants, so queries and
 * ContentValues rows built elsewhere use one spelling of each name.
 */
package com.bravilin.database;

public class WPDataBaseStaticVariables {

		/**
		 * Five table names, matching the five groups of column keys that follow.
		 */
		public static final String TABLE_ACCOUNT = "account";
		public static final String TABLE_CHALLENGE = "challenge";
		public static final String TABLE_THEME_QUESTION = "themequestion";
		public static final String TABLE_WP_CONTACT = "contact";
		public static final String TABLE_CHALLENGE_MEMO = "challenge_memo";

		/**
		 * Its value is "name", the same string as KEY_CONTACT_NAME. A column name only has to be
		 * unique within one table.
		 */
		public static final String KEY_NICKNAME = "name";
		//Challenge Table Key
		public static final String KEY_CHALLENGE_ID= "id";
		public static final String KEY_DETAILS = "details";
		public static final String KEY_TYPE = "type";
		public static final String KEY_STATUS = "status";
		public static final String KEY_THUMBNAIL_URL = "thum_url";
		public static final String KEY_THUMBNAIL2_URL = "thum2_url";
		public static final String KEY_IMAGE_URL = "image_url";
		public static final String KEY_TR_THUMBNAIL_IMAGE_URL = "tr_thum_image_url";
		public static final String KEY_TR_IMAGE_URL = "tr_image_url";
		public static final String KEY_VIEWING_DURATION_SEC = "viewing_duration_sec";
		public static final String KEY_CHALLENGE_LIKE_COUNTER = "challenge_like_counter";
		public static final String KEY_CHALLENGE_SHARED_TYPE = "shared_type";
		public static final String KEY_QUIZ = "quiz";
		/**
		 * Same "creation_date" string as KEY_ACCOUNT_CREATION_DATE, used in a different table.
		 */
		public static final String KEY_CHALLENGE_CREATION_DATE = "creation_date";
    	public static final String KEY_CHALLENGE_EXPIRATION_DATE = "expiration_date";

    	public static final String KEY_LIKED_BY = "liked_by";
    	public static final String KEY_COMENTS = "coments";
    	public static final String KEY_FOLLOWERS = "followers";
    	public static final String KEY_CHALLENGE_OWNER_ID = "owner_id";
    	public static final String KEY_IS_CHALLENGE_TAKED_UP = "is_challenge_taked_up";
    	public static final String KEY_TITLE = "title";
    	public static final String KEY_CHALLENGE_MARKER = "challenge_marker";
    	public static final String KEY_OWNER_NICKNAME = "owner_name";
    	public static final String KEY_OWNER_THUMBNAIL_URL = "owner_thum_url";


    	//Account Key
    	public static final String KEY_ACCOUNT_ID = "id";
    	public static final String KEY_ACCOUNT_CREATION_DATE = "creation_date";
    	public static final String KEY_ACCOUNT_PWD = "password";
    	public static final String KEY_ACCOUNT_EMAIL = "email";



    	/**
    	 * Question-theme columns: the theme name, the question text under "text", three answer
    	 * columns and the good answer in a column of its own.
    	 */
    	public static final String KEY_THEME_TITLE = "theme";
    	public static final String KEY_THEME_QUESTION = "text";
    	public static final String KEY_THEME_ANSWER_ONE = "answer_one";
    	public static final String KEY_THEME_ANSWER_TWO = "answer_two";
    	public static final String KEY_THEME_ANSWER_THREE = "answer_three";
    	public static final String KEY_THEME_GOOD_ANSWER = "answer_good";

    	//WPContact Key
    	public static final String KEY_CONTACT_ID = "id";
		public static final String KEY_CONTACT_NAME = "name";
		public static final String KEY_CONTACT_IMAGE_URI = "image_uri";
    	public static final String KEY_CONTACT_NUMBER_1 = "phone_number_1";
    	public static final String KEY_CONTACT_NUMBER_2 = "phone_number_2";
    	public static final String KEY_CONTACT_EMAIL_1 = "email_1";
    	public static final String KEY_CONTACT_EMAIL_2 = "email_2";
    	public static final String KEY_CONTACT_ACCOUNT_TYPE = "contact_account_type";
    	
    	//MemoChallenge Key
    	public static final String KEY_CHALLENGE_MEMO_ID = "challenge_memo_id";
    	public static final String KEY_CHALLENGE_MEMO_JSON_CONTENT = "challenge_memo_json_content";
    	public static final String KEY_CHALLENGE_MEMO_STATUS = "challenge_memo_status";
    	public static final String KEY_CHALLENGE_MEMO_CREATION_DATE = "challenge_memo_creation_date";
}
