/*
 * Runs the account web-service calls: creating an account from email data or Facebook data,
 * logging in either way, registering a push id, and fetching a Facebook cover photo. Each of the
 * four account calls first broadcasts a BEING_SEND action and then queues a Volley request through
 * the inherited askOperationExecution. On success, the listener fills a WPAccount, stores it
 * through BraviLinDAOImplementation and broadcasts SUCCESS. On failure, it broadcasts an ERROR
 * action or one of the shared 401/406 actions. The methods return nothing, so screens learn the
 * outcome only by listening for these intent actions on the one instance handed out by
 * getInstance.
 */
package com.bravilin.providers;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bravilin.BraviLinApplication;
import com.bravilin.database.BraviLinDAOImplementation;
import com.bravilin.models.WPAccount;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BraviLinAccountProvider
 *
 * Provider that record all retrieved account information from WS as well
 * 		It catches webservice callback  and  implements broadcast notification function
 * call back some activities
 *
 * @see BraviLinApplicationProvider
 */

public class BraviLinAccountProvider extends BraviLinApplicationProvider {

	/**
	 * Held for the life of the process once getInstance creates it, so every caller shares the
	 * same request queues.
	 */
	private static BraviLinAccountProvider INSTANCE;
	/**
	 * Action names broadcast around account creation: BEING_SEND before the request is queued,
	 * then one of SUCCESS, ERROR or a shared 401/406 action when the answer arrives; receivers
	 * must match these constants exactly.
	 */
	public static final String WP_CREATE_ACCOUNT_SUCCESS = "com.bravilin.WP_CREATE_ACCOUNT_SUCCESS ";
	public static final String WP_CREATE_ACCOUNT_ERROR = "com.bravilin.WP_CREATE_ACCOUNT_ERROR";
	public static final String WP_CREATE_ACCOUNT_BEING_SEND = "com.bravilin.WP_CREATE_ACCOUNT_BEING_SEND";

	/**
	 * Same broadcast sequence for the login calls to ws/users/access.
	 */
	public static final String WP_GET_ACCOUNT_SUCCESS = "com.bravilin.WP_GET_ACCOUNT_SUCCESS ";
	public static final String WP_GET_ACCOUNT_ERROR = "com.bravilin.WP_GET_ACCOUNT_ERROR";
	public static final String WP_GET_ACCOUNT_BEING_SEND = "com.bravilin.WP_GET_ACCOUNT_BEING_SEND";

	private static final String TAG = BraviLinAccountProvider.class.getName();

	private BraviLinAccountProvider() {

	}

	/**
	 * synchronized so two threads calling at once cannot both see null and each build a provider
	 * with its own request queues.
	 */
	public synchronized static BraviLinAccountProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BraviLinAccountProvider();
		}
		return INSTANCE;
	}

	/**
	 *  create a new account
	 */
	public void createNewWPAccount(final WPAccount wpAccount) {
		// The body is built from the caller's account before anything is sent; that same object is
		// later completed with the server's token and id.
		JSONObject accountJson = wpAccount.getWPAccountJson();

		String url = AppConfig.getWPServerSSLUrl() + "ws/users/new";

		final HashMap<String, String> hashmap = getJSONRequestHeaderMap();
		//  sends account creation  notification
		Intent intent = new Intent();
		// Broadcast before queueing, so listeners always receive BEING_SEND ahead of whatever
		// result action follows.
		intent.setAction(WP_CREATE_ACCOUNT_BEING_SEND);
		BraviLinApplication.getInstance().sendBroadcast(intent);

		JsonObjectRequest createWpAccountJson = new JsonObjectRequest(
				Method.POST, url, accountJson,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						// Not a copy: the caller's WPAccount is modified in place, so the caller's
						// object also ends up holding the token, expiry and id.
						WPAccount accountToSave = wpAccount;
						try {
							// The answer holds the account as ws/users/access gives it; getString
							// and getLong throw JSONException when a key is absent, and the account is
							// then neither saved nor announced, but reported as a creation error.
							accountToSave.setAccountAccessToken(response.getString(WPAccount.WP_ACCOUNT_TOKEN_TAG));
							accountToSave.setAccountAccessTokenExpirationDate(response.getString(WPAccount.WP_ACCOUNT_TOKEN_Expiratopn_DATE_TAG));
							accountToSave.setmAccountId(response.getLong(WPAccount.WP_ACCOUNT_ID_TAG));
							accountToSave.setmAccountThumbnailURL(" ");
							accountToSave.setCmAcountType("wp");

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG, e.getMessage().toString());
							sendBroadcastNotification(WP_CREATE_ACCOUNT_ERROR);
							return;
						}
						// Saving only happens after every field parsed, and before the success
						// broadcast, so a receiver reacting to SUCCESS finds the stored account.
						BraviLinDAOImplementation
								.saveWPAccount(accountToSave);
						// sends account creation success notification
						Intent intent = new Intent();
						intent.setAction(WP_CREATE_ACCOUNT_SUCCESS );
						BraviLinApplication.getInstance().sendBroadcast(intent);

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Error: " + error.toString());
						// 401 and 406 are reported with the shared wall-challenge actions rather
						// than the creation error; any other status, or no response at all such as
						// a timeout or lost connection, gives WP_CREATE_ACCOUNT_ERROR.
						if(error.networkResponse != null && error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE) {
							sendBroadcastNotification(WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR);
						}else
							if(error.networkResponse != null && error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE){
								sendBroadcastNotification(WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR);
							}else{
								sendBroadcastNotification(WP_CREATE_ACCOUNT_ERROR);
							}
					}
				}
			) {
				@Override
				public Map<String, String> getHeaders() {
					// Returns the map built before queueing, so the header values are fixed at the
					// moment the method was called.
					return hashmap;
				}
		};
		askOperationExecution(createWpAccountJson,"createNewWPAccount") ;
	}

	/**
	 *  creates a new WP account  with FB credentials
	 */
	public void createNewWPAccountWithFb(final JSONObject accountJson) {
		String url = AppConfig.getWPServerSSLUrl() + "ws/users/new";

		final HashMap<String, String> hashmap = getJSONRequestHeaderMap();
		//  sends account creation  notification
		Intent intent = new Intent();
		intent.setAction(WP_CREATE_ACCOUNT_BEING_SEND);
		BraviLinApplication.getInstance().sendBroadcast(intent);

		JsonObjectRequest createWpAccountJson = new JsonObjectRequest(
				Method.POST, url, accountJson,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						// A fresh account is built from the response alone; the request JSON is
						// consulted only for facebook_id.
						WPAccount accountToSave = new WPAccount();
						accountToSave.setCmAcountType("fb");
						// creates WP acount from access and refresh Token
						accountToSave.setWPFBAccountFromAccessJson(response);

						// update account image  with the one specific to FB
						if (accountJson != null
								&& accountJson.has("facebook_id")) {
							// facebook_id comes from the request body, not the response. If
							// reading it fails, the account is still saved and announced as a
							// success, just without the Facebook image and stored auth id.
							try {
								String fbId = accountJson
										.getString("facebook_id");
								accountToSave
										.setWPFBAccountImage(fbId);
								
								WPAccountPreference
										.setSNAuthId(fbId);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "Error: setWPFBAccountImage");
							}
						}

						// save DAO
						BraviLinDAOImplementation.saveWPAccount(accountToSave);
						// sends account creation success notification
						Intent intent = new Intent();
						intent.setAction(WP_CREATE_ACCOUNT_SUCCESS );
						BraviLinApplication.getInstance().sendBroadcast(intent);

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Error: " + error.toString());

						if(error.networkResponse != null && error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE) {
							sendBroadcastNotification(WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR);
						}else
							if(error.networkResponse != null && error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE){
								sendBroadcastNotification(WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR);
							}else{
								sendBroadcastNotification(WP_CREATE_ACCOUNT_ERROR);
							}
					}
				}
			) {
				@Override
				public Map<String, String> getHeaders() {
					return hashmap;
				}
		};
		askOperationExecution(createWpAccountJson,"createNewWPAccountWithFb") ;
	}

	/**
	 *  logs the user to a  WP account
	 */
	public void accessWPAccount(final String email, final String pwd) {
		String url = AppConfig.getWPServerSSLUrl() + "ws/users/access";

		// Form-encoded headers, because the credentials travel as POST parameters from getParams
		// rather than as a JSON body.
		final HashMap<String, String> hashmap = getJSONXWWWFormRequestHeaderMap();
		//  sends get account notification
		Intent intent = new Intent();
		intent.setAction(WP_GET_ACCOUNT_BEING_SEND);
		BraviLinApplication.getInstance().sendBroadcast(intent);

		StringRequest accessWpAccountRequest = new StringRequest(Method.POST,
				url, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						WPAccount wpAccount = new WPAccount();
						wpAccount.setAccountMail(email);
						wpAccount.setAccountPwd(pwd);
						wpAccount.setmAccountThumbnailURL(" ");
						wpAccount.setCmAcountType("wp");
						try {
							// An empty body skips parsing, so the account is saved with only
							// email, password, type and blank thumbnail and still reported as
							// SUCCESS; a body that cannot be parsed ends in WP_GET_ACCOUNT_ERROR
							// and nothing is saved.
							if (!TextUtils.isEmpty(response)) {
								wpAccount.setWPAccountFromAccessJson(new JSONObject(
										response));
							}
						} catch (JSONException e) {
							Log.e(TAG, "Error: " + e.toString());
							Intent intent = new Intent();
							intent.setAction(WP_GET_ACCOUNT_ERROR);
							BraviLinApplication.getInstance().sendBroadcast(intent);
							return;
						}
						BraviLinDAOImplementation.saveWPAccount(wpAccount);
						// sends get account success notification
						Intent intent = new Intent();
						intent.setAction(WP_GET_ACCOUNT_SUCCESS);
						BraviLinApplication.getInstance().sendBroadcast(intent);

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Error: " + error);
						if(error.networkResponse != null && error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE) {
							sendBroadcastNotification(WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR);
						}else
							if(error.networkResponse != null && error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE){
								sendBroadcastNotification(WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR);
							}else{
								sendBroadcastNotification(WP_GET_ACCOUNT_ERROR);
							}
					}
				}) {

			// pass headers
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return hashmap;
			};

			// pass parameters
			protected Map<String, String> getParams() {
				// Volley calls this when building the POST body and encodes these pairs as form
				// fields.
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", email);
				params.put("password", pwd);
				return params;
			};
		};
		askOperationExecution(accessWpAccountRequest,"acsessWPAccount") ;
	}

	/**
	 *  Get a WP account  with  FB credentials
	 * */
	public void WPAccountAccessWithFb(final String fbToken,
			final String fbId, final String oldAccessToken) {

		String url = AppConfig.getWPServerSSLUrl() + "ws/users/access";

		final HashMap<String, String> hashmap = getJSONXWWWFormRequestHeaderMap();

		//  sends get account notification
		Intent intent = new Intent();
		intent.setAction(WP_GET_ACCOUNT_BEING_SEND);
		BraviLinApplication.getInstance().sendBroadcast(intent);

		StringRequest accessWpAccountWithFbRequest = new StringRequest(Method.POST,
				url, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
				
						WPAccount wpAccount = new WPAccount();
						wpAccount.setCmAcountType("fb");
						try {
							// Only the Facebook parse is applied on this path; no email or
							// password is stored.
							if (!TextUtils.isEmpty(response)) {
								wpAccount.setWPFBAccountFromAccessJson(new JSONObject(
										response));
							}
						} catch (JSONException e) {
							Log.e(TAG, "Error: " + e.toString());
							Intent intent = new Intent();
							intent.setAction(WP_GET_ACCOUNT_ERROR);
							BraviLinApplication.getInstance().sendBroadcast(intent);
							return;
						}
						// An empty or null fbId skips both the image and the stored auth id, but
						// the account is still saved and reported as SUCCESS.
						if (!TextUtils.isEmpty(fbId)) {
							wpAccount.setWPFBAccountImage(fbId);

							WPAccountPreference.setSNAuthId(fbId);
						}

						BraviLinDAOImplementation.saveWPAccount(wpAccount);
						// sends get account success notification
						Intent intent = new Intent();
						intent.setAction(WP_GET_ACCOUNT_SUCCESS);
						BraviLinApplication.getInstance().sendBroadcast(intent);

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Error: " + error);
						if(error.networkResponse != null && error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE) {
							sendBroadcastNotification(WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR);
						}else
							if(error.networkResponse != null && error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE){
								sendBroadcastNotification(WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR);
							}else{
								sendBroadcastNotification(WP_GET_ACCOUNT_ERROR);
							}
					}
				}) {

			// pass headers
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return hashmap;
			};

			// pass parameters
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("facebook_access_token", fbToken);
				params.put("facebook_id", fbId);
				// old_token is sent only when one is given; null or empty leaves the field out
				// entirely.
				if (!TextUtils.isEmpty(oldAccessToken)) {
					params.put("old_token", oldAccessToken);
				}
				return params;
			};
		};
		askOperationExecution(accessWpAccountWithFbRequest,"WPAccountAccessWithFb") ;
	}

	/**
	 *  register GCMId to the server
	 */
	public void registerGCMId(final String regid) throws JSONException {

		// The push id goes out with the full authenticated header set, so a current account must
		// exist when this runs.
		String url = AppConfig.getWPServerSSLUrl()
				+ "ws/push/android/register";

		final HashMap<String, String> hashmap = getChallengeRequestHeaderMap(
				true, null);

		JSONObject jsonObject = new JSONObject();
		// This put is the source of the declared JSONException; network failures come back through
		// the error listener instead.
		jsonObject.put("push_registration_id", regid);

		// Request a json response from the provided URL
		JsonObjectRequest registerGCMIdJsonObjReq = new JsonObjectRequest(
				Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The id is marked as sent only on success; a failure is only logged, with
						// no broadcast and nothing recorded.
						Log.d(TAG, response.toString());

						// CGMRegistered
						WPAccountPreference
								.CGMRegistrationIdSent();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "Error: " + error.toString());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() {
				return hashmap;
			}
		};
		askOperationExecution(registerGCMIdJsonObjReq,"registerGCMId") ;
	}

	/**
	 * Web servive calls to get the WP account  Cover Photo  from facebook
	 * */
	public void getFBCoverPhoto(String accessToken,
			String fBId) {

		// Graph API URL asking only for the cover field of the given profile; for example, id 42
		// and token abc give .../42?fields=cover&access_token=abc.
		String url = "https://graph.facebook.com/" + fBId + "?"
				+ "fields=cover" + "&" + "access_token"
				+ "="+accessToken;

		// Request a json response from the provided URL
		JsonObjectRequest getFBCoverPhotoJsonObjReq = new JsonObjectRequest(
				Method.GET, url, "", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());

						// Starts null so every path that finds no usable cover stores null.
						String finalCoverPhoto = null;
						if (response.has("cover")) {
							try {
								JSONObject JOCover = null;
								// org.json reads a JSON null as the text "null", which this check
								// catches before trying to read an object.
								if (response.getString("cover")
										.equals("null")) {
									finalCoverPhoto = null;
								} else {
									JOCover = response
											.optJSONObject("cover");
									if (JOCover.has("source")) {
										finalCoverPhoto = JOCover.getString("source");
									}else{
										finalCoverPhoto = null;
									}
								}
							} catch (JSONException e) {
								return;
							} finally {
							    // Runs after the early return in the catch as well, so any
							    // response with a cover key is saved, as null when parsing failed;
							    // a response without that key saves nothing.
							    BraviLinDAOImplementation.saveWPAccountFBCoverPhoto(finalCoverPhoto);
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, and the stored cover photo is left as it was.
						VolleyLog.d(TAG, "Error: " + error.toString());
					}
				});

		askOperationExecution(getFBCoverPhotoJsonObjReq,"getFBCoverPhoto") ;
	}

	
}
