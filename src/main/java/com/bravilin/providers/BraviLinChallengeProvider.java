/*
 * Fetches challenges and default question themes from the server with Volley, stores them through
 * the DAO and reports progress to the rest of the app as broadcast intents that carry only an
 * action. Each network method builds its header map once, sends a "being updated" broadcast where
 * it has one, hands the request to askOperationExecution, and in the callbacks writes to the DAO
 * before broadcasting success or failure. A first-page wall fetch replaces the stored list for its
 * shared type, while a load-more fetch appends the page that follows a marker. Several failure
 * paths reset stored last-update times in WPAccountPreference to 0. The read methods pass straight
 * through to the DAO.
 */
package com.bravilin.providers;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravilin.BraviLinApplication;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.models.WPChallenge;
import com.bravilin.models.WPQuestionTheme;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with no per-request fields: each method keeps its header map and shared type in final
 * locals read by its own anonymous listeners, so fetches for different types in flight together
 * share no data held here.
 */
public class BraviLinChallengeProvider extends BraviLinApplicationProvider {
	
	/**
	 * Instance unique
	 */
	private static BraviLinChallengeProvider INSTANCE = null;
	
	/**
	 * Broadcast actions sent by this provider. Intents carry no extras, so a receiver learns the
	 * outcome, and for walls the shared type, from the action string alone.
	 */
	public static final String WP_CHALLENGE_POSTED = "com.bravilin.WP_CHALLENGE_POSTED";
	
	public static final String WP_CHALLENGE_POST_ERROR = "com.bravilin.WP_CHALLENGE_POST_ERROR";
	
	public static final String WP_QUESTION_THEME_BEING_UPDATED = "com.bravilin.WP_QUESTION_THEME_BEING_UPDATED";
	
	public static final String WP_QUESTION_THEME_UPDATED = "com.bravilin.WP_QUESTION_THEME_UPDATED";
	
	public static final String WP_QUESTION_THEME_UPDAT_ERROR = "com.bravilin.WP_QUESTION_THEME_UPDAT_ERROR";
	
	public static final String WP_CHALLENGE_BEING_UPDATED = "com.bravilin.WP_CHALLENGE_BEING_UPDATED";
	
	public static final String WP_CHALLENGE_UPDATED = "com.bravilin.WP_CHALLENGE_UPDATED";
	
	public static final String WP_CHALLENGE_UPDAT_ERROR = "com.bravilin.WP_CHALLENGE_UPDAT_ERROR";
	
	public static final String WP_WALL_CHALLENGE_FB_BEING_UPDATED = "com.bravilin.WP_WALL_CHALLENGE_FB_BEING_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_FB_UPDATED = "com.bravilin.WP_WALL_CHALLENGE_FB_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_FB_UPDAT_ERROR = "com.bravilin.WP_WALL_CHALLENGE_FB_UPDAT_ERROR";
	
	public static final String WP_WALL_CHALLENGE_PUBLIC_BEING_UPDATED = "com.bravilin.WP_WALL_CHALLENGE_PUBLIC_BEING_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_PUBLIC_UPDATED = "com.bravilin.WP_WALL_CHALLENGE_PUBLIC_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_PUBLIC_UPDAT_ERROR = "com.bravilin.WP_WALL_CHALLENGE_PUBLIC_UPDAT_ERROR";
	
	public static final String WP_WALL_CHALLENGE_WHIT_ME_BEING_UPDATED = "com.bravilin.WP_WALL_CHALLENGE_WHIT_ME_BEING_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_WHIT_ME_UPDATED = "com.bravilin.WP_WALL_CHALLENGE_WHIT_ME_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_WHIT_ME_UPDAT_ERROR = "com.bravilin.WP_WALL_CHALLENGE_WHIT_ME_UPDAT_ERROR";
	
	/**
	 * The load-more action values have no "WALL" in the string although the constant names do, so
	 * receivers must register these constants rather than strings rebuilt from the names.
	 */
	public static final String WP_WALL_CHALLENGE_LOAD_MORE_BEING_UPDATED = "com.bravilin.WP_CHALLENGE_LOAD_MORE_BEING_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_LOAD_MORE_UPDATED = "com.bravilin.WP_CHALLENGE_LOAD_MORE_UPDATED";
	
	public static final String WP_WALL_CHALLENGE_LOAD_MORE_UPDAT_ERROR = "com.bravilin.WP_CHALLENGE_LOAD_MORE_UPDAT_ERROR";
	
	
	private static final String TAG = BraviLinChallengeProvider.class.getName();
	
	/**
	 * JSON array that holds the challenges in wall and load-more responses; when a response lacks
	 * it, those success callbacks store nothing and send no broadcast.
	 */
	public static final String WP_CHALLENGES_MAIN_NODE = "quizs";
	
	public static final String WP_CHALLENGE_MAIN_NODE = "quiz";
	
	private BraviLinChallengeProvider(){}

	/**
	 * Creates the single instance on first call; synchronized so two threads making the first call
	 * together cannot build two instances.
	 */
	public synchronized static BraviLinChallengeProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BraviLinChallengeProvider();
		}
		
		return INSTANCE;
	}
	
	public void sendWPChallengeQuiz(final HashMap<String, File> filesMap, 
			final String jsonContent){
		// Posts a new challenge as a multipart request built from filesMap and jsonContent; the
		// response body is never read, only turned into WP_CHALLENGE_POSTED.
		String url = AppConfig.getWPServerSSLUrl()+"ws/quizs/new";
		// Built with false and no shared type, while the GET and like calls pass true.
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(false, null);
		Response.Listener<String> successListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				sendBroadcastNotification(WP_CHALLENGE_POSTED);
			}
			
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.toString());
				sendBroadcastNotification(WP_CHALLENGE_POST_ERROR);
			}
		};
		
		// getHeaders returns the map captured above on every call, so any header must be in place
		// before this request is built.
		MultipartRequest sendWPChallengeQuizRequest = new MultipartRequest(url, filesMap, jsonContent, successListener, errorListener){	
			@Override
			public Map<String, String> getHeaders(){
				return tokenAuthMap;
			}	
		};
		
		// One attempt with a 15-second timeout (15*1000 ms) and zero retries, so a slow upload
		// ends in WP_CHALLENGE_POST_ERROR instead of being sent again by Volley.
		sendWPChallengeQuizRequest.setRetryPolicy(new DefaultRetryPolicy(15*1000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		askOperationExecution(sendWPChallengeQuizRequest, "sendWPChallengeQuiz");		
	}

	/**
	 * 
	 * @param sharedType valeur parmi wp_fb_type, wp_public_type ou wp_with_me_type
	 */
	public void retrieveWallChallengesFromWsByType(final String sharedType){
		// URL chosen from the shared type, e.g. "wp_fb_type" gives
		// ws/quizs/sharedWithFacebookFriends and "wp_public_type" gives ws/quizs/wall.
		String url = getUrlBySharedType(sharedType);
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(true,sharedType);
		
		// The Begin broadcast goes out before the request is handed over, so receivers see "being
		// updated" even if the request later fails at once.
		sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Begin,false);

		JsonObjectRequest retrieveWallChallengesFromWsJsonObjReq = new JsonObjectRequest(Request.Method.GET, url,"", 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());			
				if(response.has(WP_CHALLENGES_MAIN_NODE)){						
					
					// The cached challenges for this type are deleted before the array is read, so
					// a successful response replaces the list rather than merging into it. If the
					// "quizs" node is absent, nothing is deleted and no broadcast is sent. If
					// reading the array throws, the list stays emptied and the Fail broadcast
					// follows.
					WPDAOFactory.getInstance().getBraviLinDAO().deleteAllChallenges(sharedType);
					
					try {
						JSONArray wpChallengesJsonArrays = response.getJSONArray(WP_CHALLENGES_MAIN_NODE);
						WPDAOFactory.getInstance().getBraviLinDAO().addChallenges(wpChallengesJsonArrays, sharedType);
						sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Success,false);
						
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
						sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Fail,false);
					}									
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());	
				// A status code is read only when networkResponse exists; a timeout or lost
				// connection has none and falls through to the type-specific Fail broadcast. The
				// authentication and should-update actions carry no shared type and are the same
				// for every wall and single-challenge request.
				if(error.networkResponse != null && (error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE)){
					sendBroadcastNotification("com.bravilin.WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR");
				}else if(error.networkResponse != null && (error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE)){
					sendBroadcastNotification("com.bravilin.WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR");
				}else{	
					sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Fail,false);
				}
			}
		}) {

			/**
             * Passing some request headers
             * */
			@Override
			public Map<String, String> getHeaders() {				
				return tokenAuthMap;
			}
		};
		
		// Adding request to request queue
		askOperationExecution(retrieveWallChallengesFromWsJsonObjReq, "retrieveWallChallengesFromWsByType - "+sharedType);	
	}
	
	
	public void retrieveChallengeFromWsById(final String wpChallengeId){
		// wpChallengeId is appended as a path segment, so an id of "7" requests ws/quizs/7.
		String url = AppConfig.getWPServerSSLUrl()+"ws/quizs/"+wpChallengeId;
		
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(true, null);
		// Announced before the request is handed over, the same order as the wall fetches.
		sendBroadcastNotification(WP_CHALLENGE_BEING_UPDATED);
		JsonObjectRequest retrieveChallengeFromWsJsonObjReq = new JsonObjectRequest(Request.Method.GET, url,"", 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());			
				if(response != null){					
					WPChallenge newUpdatedChallenge = new WPChallenge();
					// The challenge is parsed with the "wp_with_me_type" tag whichever wall it
					// came from, and addChallengeOrUpdate is given the id read back from the
					// parsed object rather than wpChallengeId.
					ContentValues challengeValues = newUpdatedChallenge.getChallengeFromJson(response,"wp_with_me_type");
					WPDAOFactory.getInstance().getBraviLinDAO().addChallengeOrUpdate(challengeValues, newUpdatedChallenge.getmChallengeId());
					sendBroadcastNotification(WP_CHALLENGE_UPDATED);
				}else{
					sendBroadcastNotification(WP_CHALLENGE_UPDAT_ERROR);
				}					
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				if(error.networkResponse != null && (error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE)){
					sendBroadcastNotification("com.bravilin.WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR");
				}else if(error.networkResponse != null && (error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE)){
					sendBroadcastNotification("com.bravilin.WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR");
				}else{	
					// Any other failure, including one with no HTTP response, gives the
					// single-challenge error action.
					sendBroadcastNotification(WP_CHALLENGE_UPDAT_ERROR);
				}
			}
		}) {

			/**
             * Passing some request headers
             * */
			@Override
			public Map<String, String> getHeaders() {				
				return tokenAuthMap;
			}
		};
		
		// Adding request to request queue
		askOperationExecution(retrieveChallengeFromWsJsonObjReq, "retrieveChallengeFromWsById");	
								
	}
	
	public void retrieveMoreWallChallengesFromWsByType(final String sharedType, String marker){
		// The marker goes straight into the query, e.g. type "wp_with_me_type" and marker "42"
		// give ws/quizs/sharedWithMe?after=42.
		String urlWithMarker = getUrlBySharedType(sharedType)+"?after="+marker;
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(true,sharedType);
		
		// With isMore true the Begin action is WP_WALL_CHALLENGE_LOAD_MORE_BEING_UPDATED for every
		// shared type.
		sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Begin,true);

		JsonObjectRequest retrieveWallChallengesFromWsJsonObjReq = new JsonObjectRequest(Request.Method.GET, urlWithMarker,"", 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());			
				if(response.has(WP_CHALLENGES_MAIN_NODE)){						
					try {
						JSONArray wpChallengesJsonArrays = response.getJSONArray(WP_CHALLENGES_MAIN_NODE);
						// Une page vide signale la fin de la liste
						if(wpChallengesJsonArrays != null && wpChallengesJsonArrays.length() == 0){
							// This Fail is the same action a real error sends, so receivers get
							// LOAD_MORE_UPDAT_ERROR both at the end of the list and on failure.
							sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Fail,true);
						}else{

							// Unlike the first-page fetch, nothing is deleted first, so the new
							// page is added to the rows already stored for this type.
							WPDAOFactory.getInstance().getBraviLinDAO().addChallenges(wpChallengesJsonArrays, sharedType);
							sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Success,true);						
						}
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
						sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Fail,true);
					}									
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same status-code branching as the first-page fetch, but this listener logs
				// nothing before broadcasting.
				if(error.networkResponse != null && (error.networkResponse.statusCode == AUTHENTIFICATION_ERROR_CODE)){
					sendBroadcastNotification("com.bravilin.WP_WALL_CHALLENGE_UPDATE_AUTHENT_ERROR");
				}else if(error.networkResponse != null && (error.networkResponse.statusCode == SHOULD_UPDATE_ERROR_CODE)){
					sendBroadcastNotification("com.bravilin.WP_WALL_CHALLENGE_SHOULD_UPDATE_ERROR");
				}else{	
					sendBroadcastNotificationBySharedType(sharedType, WPRequestStatus.Fail,true);
				}
			}
		}) {

			/**
             * Passing some request headers
             * */
			@Override
			public Map<String, String> getHeaders() {				
				return tokenAuthMap;
			}
		};
		
		// Adding request to request queue
		askOperationExecution(retrieveWallChallengesFromWsJsonObjReq, "retrieveMoreWallChallengesFromWsByType - "+sharedType);	
	}
	
	
	public void retrieveAllQuestionThemeFromWs(){
		// Built on getWPServerSSLUrl, as every call that sends the account's headers is.
		String url = AppConfig.getWPServerSSLUrl()+"ws/questionnaires/defaults";

		// Headers are built with true and no shared type, as for the single-challenge fetch.
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(true, null);
		
		JsonObjectRequest retrieveQuestionThemeFromWsJsonObjReq = new JsonObjectRequest(Request.Method.GET, url,"", 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());			
				// With no "questions" node, nothing is deleted, stored or broadcast and the
				// last-update time is left as it was.
				if(response.has("questions")){						
			
					// Themes are deleted before parsing, then inserted one row per array element;
					// an element that cannot be read as a whole question is skipped. A JSONException
					// stops the loop, keeps the rows inserted up to that point and is reported as
					// a request error is. No broadcast is sent on success.
					WPDAOFactory.getInstance().getBraviLinDAO().deleteAllQuestionTheme();
					
					try {

						JSONArray questions = response.getJSONArray("questions");
																		
						// getJSONObject throws when an element is not an object, which ends the
						// loop in the catch below.
						for(int i = 0; i < questions.length(); i++){
							WPQuestionTheme wpQuestionTheme = new WPQuestionTheme();
							ContentValues questionThemeValues = wpQuestionTheme.getQuestionThemeFromJson(questions.getJSONObject(i));
							if(questionThemeValues != null){
								WPDAOFactory.getInstance().getBraviLinDAO().addQuestionTheme(questionThemeValues);
							}
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						// Both failure paths of this request reset the question-theme last-update
						// time to 0 before any broadcast.
						WPAccountPreference.setQuestionThemeLastUpdateInMillis(0);
						sendBroadcastNotification(WP_QUESTION_THEME_UPDAT_ERROR);
					}								
										
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());	
				WPAccountPreference.setQuestionThemeLastUpdateInMillis(0)	;
				// Only failures with an HTTP response are broadcast; a timeout or no connection
				// resets the time to 0 without telling receivers.
				if(error.networkResponse != null){
					sendBroadcastNotification(WP_QUESTION_THEME_UPDAT_ERROR);
				}
			}
		}) {

			/**
             * Passing some request headers
             * */
			@Override
			public Map<String, String> getHeaders() {				
				return tokenAuthMap;
			}
		};
		
		// Adding request to request queue
		askOperationExecution(retrieveQuestionThemeFromWsJsonObjReq, "retrieveAllQuestionThemeFromWs");	
								
	}
	
	
	
	/**
	 * Read-only pass-throughs to the DAO; the challengeIdsTaked arrays are handed on as given and
	 * the lists come back as the DAO builds them.
	 */
	public List<WPChallenge> getWallChallengesFromDb(){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllChalenges();
	}
	
	public WPChallenge getChalengeByIdFromDb(String mWPChallengeId){
		return WPDAOFactory.getInstance().getBraviLinDAO().getChallenge(mWPChallengeId);
	}
	
	public List<WPChallenge> getMyChalengesExceptTakedUpFromDb(String[] challengeIdsTaked){
		return WPDAOFactory.getInstance().getBraviLinDAO().getMyChalengesExceptTakedUp(challengeIdsTaked);
	}
	
	public List<WPChallenge> getAllPublicChalengesExceptTakedUpFromDb(String[] challengeIdsTaked){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllPublicChalengesExceptTakedUp(challengeIdsTaked);
	}
	
	public List<WPChallenge> getAllFBFriendsChalengesExceptTakedUpFromDb(String[] challengeIdsTaked){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllFBFriendsChalengesExceptTakedUp(challengeIdsTaked);
	}
	
	public List<WPChallenge> getAllChalengesTakedUpFromDb(String[] challengeIdsTaked){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllChalengesTakedUp(challengeIdsTaked);
	}
	
	
	public List<String> getAllThemesFromDb(){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllThemes();
	}
	
	public List<String> getAllThemesFromInternalFile(){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllThemes();
	}
	
	public List<WPQuestionTheme> getAllQuestionForThemeFromDb(String questionTheme){
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllQuestionForTheme(questionTheme);
	}
	
	
	/**
	 * Methode privee qui renvoie l'url en fonction du type sharedType
	 */
	private String getUrlBySharedType(String sharedType){
		// Defaults to the public wall URL, so null, empty, "wp_public_type" and any unrecognised
		// type all request ws/quizs/wall.
		String url = AppConfig.getWPServerSSLUrl()+"ws/quizs/wall"; ;
		if(!TextUtils.isEmpty(sharedType)){
			if(sharedType.equals("wp_fb_type")){
				url = AppConfig.getWPServerSSLUrl()+"ws/quizs/sharedWithFacebookFriends";
			}else if(sharedType.equals("wp_with_me_type")){
				url = AppConfig.getWPServerSSLUrl()+"ws/quizs/sharedWithMe";
			}
		}	
		return url;
	}
	
	/**
	 * Sends nothing when sharedType is null or empty or fetchStatus is null. Any status other than
	 * Begin or Success is handled as failure and also resets a stored last-update time to 0.
	 */
	protected void sendBroadcastNotificationBySharedType(String sharedType, WPRequestStatus fetchStatus, boolean isMoreFetchAction){
		if(!TextUtils.isEmpty(sharedType) && fetchStatus != null){
			
			Intent broadcastIntent = new Intent(); 
			
			// Load-more results use one set of actions for every shared type and return early, so
			// an unrecognised type still broadcasts here.
			if(isMoreFetchAction){
				if(fetchStatus == WPRequestStatus.Begin){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_LOAD_MORE_BEING_UPDATED);
				}else if(fetchStatus == WPRequestStatus.Success){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_LOAD_MORE_UPDATED);
				}else{
					broadcastIntent.setAction(WP_WALL_CHALLENGE_LOAD_MORE_UPDAT_ERROR);
					WPAccountPreference.setWallFBFriendChallengeLastUpdateInMillis(0);
				}
				
				BraviLinApplication.getInstance().sendBroadcast(broadcastIntent);
				return;
			}
			
			// First-page results map each known type to its own actions; an unrecognised type
			// falls past all three branches and nothing is broadcast.
			if(sharedType.equals("wp_fb_type")){
				if(fetchStatus == WPRequestStatus.Begin){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_FB_BEING_UPDATED);
				}else if(fetchStatus == WPRequestStatus.Success){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_FB_UPDATED);
				}else{
					broadcastIntent.setAction(WP_WALL_CHALLENGE_FB_UPDAT_ERROR);
					// A first-page failure resets the time of its own wall: Facebook friends here,
					// public and "with me" in the branches below.
					WPAccountPreference.setWallFBFriendChallengeLastUpdateInMillis(0);
				}
				BraviLinApplication.getInstance().sendBroadcast(broadcastIntent);
			}else if(sharedType.equals("wp_public_type")){
				if(fetchStatus == WPRequestStatus.Begin){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_PUBLIC_BEING_UPDATED);
				}else if(fetchStatus == WPRequestStatus.Success){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_PUBLIC_UPDATED);
				}else{
					broadcastIntent.setAction(WP_WALL_CHALLENGE_PUBLIC_UPDAT_ERROR);
					WPAccountPreference.setWallPublicChallengeLastUpdateInMillis(0);
				}
				BraviLinApplication.getInstance().sendBroadcast(broadcastIntent);
			}else if(sharedType.equals("wp_with_me_type")){
				if(fetchStatus == WPRequestStatus.Begin){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_WHIT_ME_BEING_UPDATED);
				}else if(fetchStatus == WPRequestStatus.Success){
					broadcastIntent.setAction(WP_WALL_CHALLENGE_WHIT_ME_UPDATED);
				}else{
					broadcastIntent.setAction(WP_WALL_CHALLENGE_WHIT_ME_UPDAT_ERROR);
					 WPAccountPreference.setWallMyChallengesLastUpdateInMillis(0);
				}
				BraviLinApplication.getInstance().sendBroadcast(broadcastIntent);
			}
			
			
		}
	}
	
	public void sendLikedWPChallengeSet(Set<String> challengeIdsLiked){
		String url = AppConfig.getWPServerSSLUrl()+"ws/quizs/like";
		// On success the whole liked set stored in WPAccountPreference is cleared; on error it is
		// kept and the error is only logged, with no broadcast either way.
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(true,null);
		
		JSONObject jsonObject = new JSONObject();	
		
		JsonObjectRequest sendLikedWPChallengeSetJsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				WPAccountPreference.removeALLChallengeLikedSet();
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Error: " + error.toString());
			}
		}) {

			/**
             * Passing some request headers
             * */
			@Override
			public Map<String, String> getHeaders() {				
				return tokenAuthMap;
			}
		};
		
		// Adding request to request queue
		askOperationExecution(sendLikedWPChallengeSetJsonObjReq, "sendLikedWPChallengeSet");	
		
	}
	
	
	public void sendLikedWPChallenge(final String challengeId){
		// Likes one challenge by id; on success and on error alike the id is passed to
		// addOrRemoveChallengeToLikedSet with true, so the local set changes whatever the server
		// answers, and no broadcast is sent.
		String url = AppConfig.getWPServerSSLUrl()+"ws/quizs/"+challengeId+"/like";
		final HashMap<String, String> tokenAuthMap = getChallengeRequestHeaderMap(true,null);
		
		JSONObject jsonObject = new JSONObject();	
		
		JsonObjectRequest sendLikedWPChallengeJsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, 
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				WPAccountPreference.addOrRemoveChallengeToLikedSet(challengeId,true);
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Error: " + error.toString());
				
				WPAccountPreference.addOrRemoveChallengeToLikedSet(challengeId,true);
			}
		}) {

			/**
             * Passing some request headers
             * */
			@Override
			public Map<String, String> getHeaders() {				
				return tokenAuthMap;
			}
		};
		
		// Adding request to request queue
		askOperationExecution(sendLikedWPChallengeJsonObjReq, "sendLikedWPChallenge");	
		
	}

}
