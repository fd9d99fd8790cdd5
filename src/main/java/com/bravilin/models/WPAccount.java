/*
 * Account model that maps between its fields and the server's JSON keys. getWPAccountJson builds a
 * sign-up body from the fields, the two set...FromAccessJson methods copy whichever keys a login
 * response holds into the fields, and getWPFbAccountJson builds the body for a Facebook login.
 * Each method catches its own JSON errors, so callers get partial data rather than exceptions.
 */
package com.bravilin.models;

import android.text.TextUtils;

import com.bravilin.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WPAccount {
	
	private String mAccountDisplayname;
	private String cmAcountType;
	/**
	 * Long so that ids read with getLong fit; the int constructor and the getInt read in
	 * setWPAccountFromAccessJson widen into it.
	 */
	private long mAccountId;
	/**
	 * Kept as text; the JSON setters store the decimal form of a long, e.g. 631152000000 becomes
	 * "631152000000".
	 */
	private String mAccountBirthday;
	private String mAccountThumbnailURL;
	private String mAccountThumbnail2URL;
	private String mAccountDetails;
	private String mAccountStatus;
	private String mAccountAccessToken;
	private String mAccountAccessTokenExpirationDate;
	private String mAccountPwd;
	private String mAccountEmail;
	private String mAccountGender;

	/**
	 * Key names shared by the JSON readers and writers below; changing one changes the keys sent
	 * and read.
	 */
	public static final String WP_ACCOUNT_ID_TAG= "user_id";
	public static final String WP_ACCOUNT_NICK_NAME_TAG="nickname";
	public static final String WP_ACCOUNT_BIRTHDAY_TAG="birthday";
	public static final String WP_ACCOUNT_TOKEN_TAG="access_token";
	public static final String WP_ACCOUNT_FIRST_NAME_TAG="firstname";
	public static final String WP_ACCOUNT_LAST_NAME_TAG="lastname";
	public static final String WP_ACCOUNT_PASSWORD_TAG="password";
	public static final String WP_ACCOUNT_EMAIL_TAG="email";
	public static final String WP_ACCOUNT_GENDER_TAG="gender";
	public static final String WP_ACCOUNT_IMG_URL_TAG="image_url";
	public static final String WP_ACCOUNT_TOKEN_Expiratopn_DATE_TAG="token_expiration_date";
	public static final String WP_ACCOUNT_FB_ID_TAG="facebook_id";
	public static final String WP_ACCOUNT_FB_TOKEN_TAG="facebook_access_token";
	public static final String WP_ACCOUNT_COVER_IMG_URL_TAG="cover";

	public WPAccount() {

	}
	
	public WPAccount(int accountId, String accountNickname, String accountImgUrl) {
		mAccountId = accountId;
		mAccountDisplayname = accountNickname;
		mAccountThumbnailURL = accountImgUrl;
	}
	
	public void setmAccountId(long accountId) {
		this.mAccountId = accountId;
	}

	public void setmAccountStatus(String mAccountStatus) {
		this.mAccountStatus = mAccountStatus;
	}

	public void setCmAcountType(String cmAcountType) {
		this.cmAcountType = cmAcountType;
	}

	public void setmAccountDisplayname(String nAccountDisplayname) {
		this.mAccountDisplayname = nAccountDisplayname;
	}

	public void setmAccountBirthday(String nAccountBirthday) {
		this.mAccountBirthday = nAccountBirthday;
	}

	public void setmAccountThumbnailURL(String mAccountThumbnailURL) {
		this.mAccountThumbnailURL = mAccountThumbnailURL;
	}

	public void setmAccountThumbnail2URL(String mAccountThumbnail2URL) {
		this.mAccountThumbnail2URL = mAccountThumbnail2URL;
	}

	public void setmAccountDetails(String mAccountDetails) {
		this.mAccountDetails = mAccountDetails;
	}

	public void setAccountAccessToken(final String acccounAccessToken) {
		this.mAccountAccessToken = acccounAccessToken;
	}

	public void setAccountAccessTokenExpirationDate(final String acccounAccessTokenExpirationDate) {
		this.mAccountAccessTokenExpirationDate = acccounAccessTokenExpirationDate;
	}

	public void setAccountPwd(final String accountPwd) {
		this.mAccountPwd = accountPwd;
	}
	
	public void setAccountGender(final String accountgender) {
		this.mAccountGender = accountgender;
	}

	public void setAccountMail(final String accountEmail) {
		this.mAccountEmail = accountEmail;
	}
	
	public long getmAccountId() {
		return mAccountId;
	}

	public String getmAccountStatus() {
		return mAccountStatus;
	}

	public String getCmAcountType() {
		return cmAcountType;
	}

	public String getmAccountDisplayname() {
		return mAccountDisplayname;
	}

	public String getmAccountBirthday() {
		return mAccountBirthday;
	}

	public String getmAccountThumbnailURL() {
		return mAccountThumbnailURL;
	}

	public String getmAccountThumbnail2URL() {
		return mAccountThumbnail2URL;
	}

	public String getmAccountDetails() {
		return mAccountDetails;
	}

	public String getAccountAccessToken() {
		return this.mAccountAccessToken;
	}
	
	public String getAccountAccessTokenExpirationDate() {
		return this.mAccountAccessTokenExpirationDate;
	}

	public String getAccountPwd() {
		return this.mAccountPwd;
	}
	
	public String getAccountGender() {
		return this.mAccountGender;
	}

	public String getAccountEmail() {
		return this.mAccountEmail;
	}
	
	/**
	 * Returns an object even on failure; a JSONException stops at the failing put and returns what
	 * was added before it.
	 */
	public JSONObject getWPAccountJson() {
		JSONObject tempWPAccountObj = null;
		try {
			tempWPAccountObj = new JSONObject();
			try {
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_NICK_NAME_TAG, getmAccountDisplayname());
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_PASSWORD_TAG, getAccountPwd());
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_EMAIL_TAG, getAccountEmail());
				// First and last name are sent as a single space each, not taken from any field.
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_FIRST_NAME_TAG, " ");
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_LAST_NAME_TAG, " ");
				// The birthday text is parsed with DateUtils.parseShortDate and sent as epoch
				// milliseconds. If this throws anything other than JSONException, the outer catch
				// returns an object holding nickname, password, email and the two names, but no
				// birthday or gender.
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_BIRTHDAY_TAG, DateUtils.parseShortDate(getmAccountBirthday()).getTime());
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_GENDER_TAG, getAccountGender());
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		} catch (Throwable e) {
			// any other failure returns the partially filled object
		}
		return tempWPAccountObj;
	}

	/**
	 * Every key is optional, and a missing one keeps the field's earlier value. A JSONException on
	 * one key, such as a non-numeric birthday, skips all keys after it.
	 */
	public void setWPAccountFromAccessJson(final JSONObject jObj) {
		try {
			if (jObj != null) {
				if (jObj.has(WP_ACCOUNT_ID_TAG)) {
					// Read as int and widened into the long field.
					setmAccountId(jObj.getInt(WP_ACCOUNT_ID_TAG));
				}

				if (jObj.has(WP_ACCOUNT_BIRTHDAY_TAG)) {
					setmAccountBirthday(String.valueOf(jObj.getLong(WP_ACCOUNT_BIRTHDAY_TAG)));
				}

				if (jObj.has(WP_ACCOUNT_NICK_NAME_TAG)) {
					setmAccountDisplayname(jObj.getString(WP_ACCOUNT_NICK_NAME_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_TOKEN_TAG)) {
					setAccountAccessToken(jObj.getString(WP_ACCOUNT_TOKEN_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_TOKEN_Expiratopn_DATE_TAG)) {
					setAccountAccessTokenExpirationDate(jObj.getString(WP_ACCOUNT_TOKEN_Expiratopn_DATE_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_IMG_URL_TAG)) {
					setmAccountThumbnailURL(jObj.getString(WP_ACCOUNT_IMG_URL_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_GENDER_TAG)) {
					setAccountGender(jObj.getString(WP_ACCOUNT_GENDER_TAG));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like setWPAccountFromAccessJson, but also copies email, reads the id as long, and builds the
	 * display name from firstname and lastname; nickname is not read here.
	 */
	public void setWPFBAccountFromAccessJson(final JSONObject jObj) {
		try {
			if (jObj != null) {
				if (jObj.has(WP_ACCOUNT_ID_TAG)) {
					setmAccountId(jObj.getLong(WP_ACCOUNT_ID_TAG));
				}

				if (jObj.has(WP_ACCOUNT_BIRTHDAY_TAG)) {
					setmAccountBirthday(String.valueOf(jObj.getLong(WP_ACCOUNT_BIRTHDAY_TAG)));
				}
				
				if (jObj.has(WP_ACCOUNT_TOKEN_TAG)) {
					setAccountAccessToken(jObj.getString(WP_ACCOUNT_TOKEN_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_TOKEN_Expiratopn_DATE_TAG)) {
					setAccountAccessTokenExpirationDate(jObj.getString(WP_ACCOUNT_TOKEN_Expiratopn_DATE_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_IMG_URL_TAG)) {
					setmAccountThumbnailURL(jObj.getString(WP_ACCOUNT_IMG_URL_TAG));
				}
				
				
				if (jObj.has(WP_ACCOUNT_GENDER_TAG)) {
					setAccountGender(jObj.getString(WP_ACCOUNT_GENDER_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_EMAIL_TAG)) {
					setAccountMail(jObj.getString(WP_ACCOUNT_EMAIL_TAG));
				}
				
				if (jObj.has(WP_ACCOUNT_LAST_NAME_TAG)) {
					setmAccountDisplayname(jObj.getString(WP_ACCOUNT_LAST_NAME_TAG));
				}
				
				// Display name trace: firstname "Ana" with lastname "Lee" gives "Ana Lee", only
				// "Lee" gives "Lee", only "Ana" gives "Ana", and an empty firstname with "Lee"
				// gives "Lee". With neither key, the earlier name stays.
				String firstName = null;
				
				if (jObj.has(WP_ACCOUNT_FIRST_NAME_TAG)) {
					firstName = jObj.getString(WP_ACCOUNT_FIRST_NAME_TAG);
					setmAccountDisplayname(firstName);
				}
				
				if (jObj.has(WP_ACCOUNT_LAST_NAME_TAG)) {
					if (TextUtils.isEmpty(firstName)) {
						setmAccountDisplayname(jObj.getString(WP_ACCOUNT_LAST_NAME_TAG));
					} else {
						setmAccountDisplayname(firstName + " " + jObj.getString(WP_ACCOUNT_LAST_NAME_TAG));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Points the thumbnail at the Graph API large profile picture for this id; a null or empty id
	 * leaves the URL unchanged.
	 */
	public void setWPFBAccountImage(final String facebookAcountId) {
		if (!TextUtils.isEmpty(facebookAcountId)) {
			setmAccountThumbnailURL("https://graph.facebook.com"
					+ "/" + facebookAcountId + "/picture?type=large"); //large
		}
	}
	
	/**
	 * Static, so no account instance is needed; only the token and the id are put, under
	 * facebook_access_token and facebook_id.
	 */
	public static JSONObject getWPFbAccountJson(String fbToken, String fbId, String email) {
		JSONObject tempWPAccountObj =  null;
		try {
			tempWPAccountObj = new JSONObject();
			try {
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_FB_TOKEN_TAG, fbToken);
				tempWPAccountObj.put(WPAccount.WP_ACCOUNT_FB_ID_TAG, fbId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// any other failure returns the partially filled object
		}
		return tempWPAccountObj;
	}
}
