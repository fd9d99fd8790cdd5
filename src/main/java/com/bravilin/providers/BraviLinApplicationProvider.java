/*
 * Shared base for the web-service providers: it owns the Volley queue that requests are added to,
 * builds the header maps that requests return from getHeaders, and broadcasts result actions
 * through the application context. Subclasses build a request, choose one of the three header
 * builders, and pass the request to askOperationExecution. Results come back only as broadcast
 * intents, with 401 and 406 mapped to the two shared actions declared here.
 */
package com.bravilin.providers;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bravilin.BraviLinApplication;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.WebServiceOperation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BraviLinApplicationProvider
 *
 * This class potentially stores the infrastructure variables and methods
 * 		to Make webservice call
 */

public class BraviLinApplicationProvider {

	private ArrayList<WebServiceOperation> pendingOperationQueue = new ArrayList<WebServiceOperation>();

	/**
	 * Both queues are created when the provider is constructed, so BraviLinApplication.getInstance()
	 * must already be available by then.
	 */
	public RequestQueue mRequestQueue = Volley.newRequestQueue(BraviLinApplication
				.getInstance());
	public RequestQueue mImageRequestQueue = Volley.newRequestQueue(BraviLinApplication
			.getInstance());

	/**
	 * Status codes that subclasses compare with networkResponse.statusCode to choose the shared
	 * actions below instead of their own error action.
	 */
	public final static int AUTHENTIFICATION_ERROR_CODE = 401;
	public final static int SHOULD_UPDATE_ERROR_CODE = 406;
	private static final String TAG = BraviLinApplicationProvider.class
			.getName();
	public final static String WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR = "com.bravilin.WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR";
	public final static String WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR = "com.bravilin.WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR";

	protected enum WPRequestStatus {
		Begin, Success, Fail
	};

	protected BraviLinApplicationProvider() {

	}

	/**
	 *  triggers web service call
	 * */
	public void askOperationExecution(WebServiceOperation operationToExecute) {

		// A wrapper whose request is null is dropped without queueing or broadcasting anything.
		if (operationToExecute.request != null) {
				mRequestQueue.add(operationToExecute.request);
		}
	}

	public <T> void askOperationExecution(Request<T> operationToExecute, String tag) {

		// A null request is ignored; otherwise Volley runs it and later delivers the result to the
		// request's listeners.
		if (operationToExecute != null) {
			mRequestQueue.add(operationToExecute);
		}
	}

	protected void sendBroadcastNotification(
			String notificationIntentAction) {
		// Null or empty actions are skipped, so no intent without an action is broadcast.
		if (!TextUtils.isEmpty(notificationIntentAction)) {
			Intent intent = new Intent();
			intent.setAction(notificationIntentAction);
			BraviLinApplication.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 *  gets header map for content type JSON 
	 * */
	protected HashMap<String, String> getChallengeRequestHeaderMap(
			boolean isJsonType, String sharedType) {

		HashMap<String, String> hashmap = new HashMap<String, String>();

		if (isJsonType) {
			// pass the content type

			hashmap.put("Content-Type", "application/json");
			hashmap.put("Accept", "application/json");
		}
		// Pass the token, except for a wp_public challenge
		if(TextUtils.isEmpty(sharedType) || (!TextUtils.isEmpty(sharedType) && !"wp_public_type".equals(sharedType))){

            String accessToken = WPAccountManager
                    .getInstance().getCurrentWPAccountAccessToken();
		hashmap.put("access_token", accessToken);
	    }
		// pass the user ID
		long currentWPAccountId = 0;
		// Reads the current account on every call, so one must be set; its id is sent as text, so
		// for example 15 becomes "15".
		currentWPAccountId = WPAccountManager.getInstance().getCurrentWPAccount()
				.getmAccountId();
		hashmap.put("user_id",
				String.valueOf(currentWPAccountId));
		hashmap.put("device", "Android");
		hashmap.put("version",
				AppConfig.getWPServiceVersion());
		hashmap.put("language",
				AppConfig.getLocalLanguage());
		return hashmap;
	}

	/**
	 * gets header map for content type JSON  
	 */
	protected HashMap<String, String> getJSONRequestHeaderMap() {

		// Carries no token or user id, which suits calls such as account creation that run before
		// any account is stored.
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("Content-Type", "application/json");
		hashmap.put("Accept", "application/json");
		hashmap.put("device", "Android");
		hashmap.put("version", AppConfig.getWPServiceVersion());
		return hashmap;
	}

	/**
	 * * gets header map for content type XWWWFormRequest  for web service
	 * */
	protected HashMap<String, String> getJSONXWWWFormRequestHeaderMap() {

		// Same as the JSON map except Content-Type, for requests whose body is form parameters.
		HashMap<String, String> hashmap = new HashMap<String, String>();

		hashmap.put("Accept", "application/json");
		hashmap.put("Content-Type", "application/x-www-form-urlencoded");
		hashmap.put("device", "Android");
		hashmap.put("version", AppConfig.getWPServiceVersion());
		return hashmap;
	}
}
