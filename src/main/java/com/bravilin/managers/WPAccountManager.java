package com.bravilin.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.database.BraviLinDAOImplementation;
import com.bravilin.models.WPAccount;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinAccountProvider;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.ConnectivityUtils;
import com.bravilin.utils.DateUtils;
import com.bravilin.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for WPAccount
 * 
 */
public class WPAccountManager extends Manager{

    private static final String TAG = WPAccountManager.class.getName();
    /**
     * Created on the first call and shared by every caller after that.
     */
    private static WPAccountManager instance = null;
    /**
     * Static, so it is shared across callers. Cleared by logoutFromFacebook.
     */
    private static Session sCurrentFBSession = null;

    /**
     * Get WPAccountManager instance
     * 
     * @return
     */
    public static WPAccountManager getInstance() {
        if (null == instance) {
            instance = new WPAccountManager();
        }
        return instance;
    }

    /**
     * Access to WP account provider
     * 
     * @param email
     * @param pwd
     */
    public void accessWPAccount(String email, String pwd) {
        BraviLinAccountProvider.getInstance().accessWPAccount(email, pwd);
    }

    /**
     * First create account with server
     * 
     * @param fbToken
     * @param fbId
     * @param email
     */
    public void createNewWPAccountWithFb(String fbToken, String fbId, String email) {

        JSONObject jsonToSend = WPAccount.getWPFbAccountJson(fbToken, fbId, email);
        BraviLinAccountProvider.getInstance().createNewWPAccountWithFb(jsonToSend);
    }

    /**
     * Acces to account with fb account
     * 
     * @param fbToken
     * @param fbId
     */
    public void WPAccountAccessWithFb(String fbToken, String fbId) {
        // Sends the currently stored WP access token along with the FB credentials.
        BraviLinAccountProvider.getInstance().WPAccountAccessWithFb(fbToken, fbId, getCurrentWPAccountAccessToken());
    }

    /**
     * Get WP Account
     * 
     * @return
     */
    public WPAccount getCurrentWPAccount() {
        return BraviLinDAOImplementation.getWPAccount();
    }

    /**
     * Get WP account access token
     * 
     * @return
     */
    public String getCurrentWPAccountAccessToken() {
        // Requires a stored WP account, because the result is dereferenced directly. The same
        // applies to the expiration date getter below.
        return BraviLinDAOImplementation.getWPAccount().getAccountAccessToken();
    }

    /**
     * Get WP account access token expiration date
     *
     * @return
     */
    public String getCurrentWPAccountAccessTokenExpirationdate(){
        return BraviLinDAOImplementation.getWPAccount().getAccountAccessTokenExpirationDate();
    }

    /**
     * Create a new WP account
     * 
     * @param wPaccount
     */
    public void createNewWPAccount(WPAccount wPaccount) {
        if (wPaccount != null) {

            BraviLinAccountProvider.getInstance().createNewWPAccount(wPaccount);
        }
    }

    /**
     * Disconnect and close facebook session -- in case there is an active
     * session
     *
     * @param context
     * @param shouldClearWPChallengeStatus 
     */
    public void disconnect(Context context, boolean shouldClearWPChallengeStatus) {
        //get WP account
        WPAccount wPAccount = getCurrentWPAccount();
        // With no stored account, nothing is cleared: no FB logout, no preferences, no challenge
        // DB.
        if (wPAccount != null) {

            //if FB account close facebook the session
            if(wPAccount != null && "fb".equals(wPAccount.getCmAcountType())){
                logoutFromFacebook();
            }

            //clear user pref and user account
            WPAccountPreference.cleartUserAccount(shouldClearWPChallengeStatus);

            //clear Challenges DB
            WPChallengeManager.getInstance().CleanChallengeDB();
        }
    }

    /**
     * Get new facebook session
     */
    public Session getFBSession(Activity context, Session.StatusCallback callback) {
        // Opens the active session first, then builds a new session, makes it active and opens it
        // for publish with AppConfig.PERMISSIONS. The new session is the one returned.
        Session.openActiveSession(context, true, callback);
        Session.OpenRequest openRequest = new Session.OpenRequest(context);
        openRequest.setPermissions(AppConfig.PERMISSIONS);
        openRequest.setCallback(callback);
        Session s = new Session.Builder(context).build();
        Session.setActiveSession(s);
        s.openForPublish(openRequest);
        return s;
    }

    /**
     * Get publish Facebook session
     *
     * @param context
     * @param callback
     */
    public void getFBPublishSession(Activity context, Session.StatusCallback callback) {
        // Requires an active session to already exist.
        Session s = Session.getActiveSession();
        s.openForPublish(new Session.OpenRequest(context).setPermissions(AppConfig.PERMISSIONS)
                .setCallback(callback));
    }

    /**
     * Get FB info and then send to WP server an acount to create a new WP
     * account on our server
     *
     * @param sessionP
     * @param isCreateAccount -- true if called from 'create account screen' -- otherway false
     * @param shouldVerifyWPAuth
     */
    public void getFbInfoAndSendWPAccount(final Session sessionP, final Boolean isCreateAccount, final Boolean shouldVerifyWPAuth) {

        Request.newMeRequest(sessionP, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {

                // When verification is asked for and the WP token is still valid, no account call
                // is made. Only the friends list is refreshed and success is broadcast.
                if(shouldVerifyWPAuth && !WPAccountManager.this.isWPAuthentTokenOutOfDate()){
                    WPFriendsManager.getInstance().searchFBUserFriends(sessionP);
                    Intent intent = new Intent();
                    // The action string ends with a space. A receiver's filter must use the
                    // identical string to match.
                    intent.setAction("com.bravilin.WP_GET_ACCOUNT_SUCCESS ");
                    BraviLinApplication.getInstance().sendBroadcast(intent);
                } else if (user != null) {

                    JSONObject json = user.getInnerJSONObject();

                    if (isCreateAccount) {
                        try {
                            // With no email from FB, the account is created with an address built
                            // from the FB id.
                            if(json.has("email"))
                                WPAccountManager.getInstance().createNewWPAccountWithFb(sessionP.getAccessToken(), user.getId(), json.getString("email"));
                            else
                                // no email from FB: build one from the FB id
                                WPAccountManager.getInstance().createNewWPAccountWithFb(sessionP.getAccessToken(), user.getId(), user.getId()+"@challenge-app.example");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        WPAccountManager.getInstance().WPAccountAccessWithFb(sessionP.getAccessToken(), user.getId());
                    }

                    //update fb friend list
                    if(sessionP != null && !TextUtils.isEmpty(user.getId())){
                        WPFriendsManager.getInstance().searchFBUserFriends(sessionP);

                        //get Cover profile  pic if any
                        getFbCoverPhoto(sessionP.getAccessToken(), user.getId());
                    }
                }
            }
        }).executeAsync();
    }


    /**
     * Get a fb cover photo if any. Only call after fb connection.
     *
     * @param accessToken
     * @param userId      -- fb user id
     */
    public void getFbCoverPhoto(String accessToken, String userId) {
        // Skipped unless both the token and the user id are non-empty.
        if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken))
            BraviLinAccountProvider.getInstance().getFBCoverPhoto(accessToken, userId);
    }

    /**
     * Logout current fb sesion
     */
    public void logoutFromFacebook() {

        if ((Session.getActiveSession() != null)){
            Session.getActiveSession().closeAndClearTokenInformation();
        }

        // The active and saved sessions are cleared even when no session was open.
        Session.setActiveSession(null);
        setCurrentFBSession(null);
    }

    /**
     * Get Current fb session. Return null if not avail
     *
     * @return
     */
    public Session getCurrentFBSession() {
        return sCurrentFBSession;
    }

    /**
     * Save session when creating a FB connection
     *
     * @param sCurrentFBSession
     */
    public void setCurrentFBSession(Session sCurrentFBSession) {
        WPAccountManager.sCurrentFBSession = sCurrentFBSession;
    }


    /**
     *Post simple text on fb wall
     *
     * @param context
     * @param description
     * @param picUrl
     */
    public void postToFBWall(final Activity context, String description, String picUrl) {
        // Needs publish_actions. Without it, only the permission request is made, and the post is
        // not sent until the caller calls again.
        if (checkFBPostPermissions()) {
            Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), description,  new Request.Callback() {

                @Override
                public void onCompleted(Response response) {
                    if(response.getError() == null)  Toast.makeText(context, context.getString(R.string.challenge_fb_post_ok_txt), Toast.LENGTH_SHORT).show();
                    else Toast.makeText(context, context.getString(R.string.challenge_fb_post_ko_txt), Toast.LENGTH_SHORT).show();
                }
            });
            // The parameters are added after the request is built but before executeAsync, so they
            // go out with it.
            Bundle params = request.getParameters();
            params.putString("picture",picUrl);
            params.putString("caption", "BraviLin Challenge");
            request.executeAsync();
        } else {
            requestFBPostPermissions(context);
        }
    }

    /**
     *Post a photo on fb wall thrrought a dialog
     *
     * @param context
     * @param name
     * @param description
     * @param winkUrl
     * @param picUrl
     */
    public void postToFBWallThrougDialog(final Activity context, String name, String description, String winkUrl, String picUrl) {

        Bundle params = new Bundle();
        // The caption is always sent. The other fields are added only when non-empty.
        params.putString("caption", "Bravilin - http://www.challenge-app.example/bravilin-stores");

        if(!TextUtils.isEmpty(picUrl))  params.putString("picture", picUrl);
        if(!TextUtils.isEmpty(winkUrl)) params.putString("link", winkUrl);
        if(!TextUtils.isEmpty(name)) params.putString("name", name);
        if(!TextUtils.isEmpty(description)) params.putString("description", description);

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(context,
                        Session.getActiveSession(),
                        params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values,
                                                   FacebookException error) {
                                if (error == null) {
                                    // When the story is posted, show success
                                    final String postId = values.getString("post_id");
                                    // No error but no post_id means the dialog closed without
                                    // posting.
                                    if (postId != null) {
                                        Toast.makeText(context, context.getString(R.string.challenge_fb_post_ok_txt), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // User clicked the Cancel button
                                        Toast.makeText(context, context.getString(R.string.challenge_fb_post_ko_txt), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (error instanceof FacebookOperationCanceledException) {
                                    // User clicked the "x" button
                                    Toast.makeText(context, context.getString(R.string.challenge_fb_post_ko_txt), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Generic, ex: network error
                                    Toast.makeText(context, context.getString(R.string.challenge_fb_post_ko_txt), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }).build();
        feedDialog.show();
    }

    /**
     * Send email to someone
     *
     * @param context
     * @param to
     * @param subject
     * @param message
     */
    public void sendEmail(Context context, String to, String subject, String message) {

        if(context != null) {
            String[] TO = {to};

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            // A chooser lets the user pick the mail app. The single recipient is passed as an
            // array, as EXTRA_EMAIL expects.
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }


    /**
     * Send an sms
     *
     * @param context
     * @param phoneNumber
     * @param message
     */
    public void sendSMS(Context context,String phoneNumber, String message)
    {
        if(context != null) {
            // The number goes into an sms: URI built by Uri.fromParts, and the text goes into the
            // sms_body extra.
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
            it.putExtra("sms_body", message);
            context.startActivity(it);
        }
    }

    public void sendToFBMessenger(Activity context, Fragment fragmnet, String name, String description, String winkUrl, String picUrl) {
        FacebookDialog.MessageDialogBuilder builder =
                new FacebookDialog.MessageDialogBuilder(context)
                        .setCaption("Bravilin - http://www.challenge-app.example");

        if(!TextUtils.isEmpty(picUrl))  builder.setPicture(picUrl);
        if(!TextUtils.isEmpty(winkUrl)) builder.setLink(winkUrl);
        if(!TextUtils.isEmpty(name)) builder.setName(name);
        if(!TextUtils.isEmpty(description)) builder.setDescription(description);

        builder.setFragment(fragmnet);

        // When the Messenger dialog cannot be shown, this falls back to email: blank recipient,
        // name as subject, description as body.
        if(builder.canPresent()){
            FacebookDialog messageDialog = builder.build();
            messageDialog.present();
        } else {
            // Messenger not available: fall back to email
            sendEmail(context, " ", name, description);
        }
    }

    /////////////////////
    /** FB Permissions**/
    /////////////////////

    public boolean checkFBPostPermissions(){
        boolean hasPermissionPub = false;
        Session s = Session.getActiveSession();
        if(s != null){
            // Only publish_actions counts here. Other granted permissions do not.
            hasPermissionPub = s.getPermissions().contains("publish_actions");
        }
        return hasPermissionPub;
    }

    public void requestFBPostPermissions(Activity context) {
        // Permission not granted, request it.
        Session s = Session.getActiveSession();
        if(s != null){
            s.requestNewPublishPermissions(new Session.NewPermissionsRequest(context, AppConfig.PERMISSIONS));
        }
    }

    //////////////////////
    /** Helper methods **/
    //////////////////////

    /**
     * Check if WP auth token has not expired
     *
     * @return -- true if WP auth token is not valid - otherway false
     */
    public boolean isWPAuthentTokenOutOfDate(){

        // Defaults to out of date. An empty token, an empty date or an unparsable date all keep it
        // true.
        boolean isAuthentTokenInvalid = true;

        String authenticationToken = getCurrentWPAccountAccessToken();
        String authenticationTokenExpirationDate = getCurrentWPAccountAccessTokenExpirationdate();

        if(!TextUtils.isEmpty(authenticationToken) && !TextUtils.isEmpty(authenticationTokenExpirationDate)){

            try {
                //parse date into system format
                Date formatedExpDate = DateUtils.parseISO8601Date(authenticationTokenExpirationDate);
                long expirationDate = formatedExpDate.getTime();

                //parse today date
                long nowInMillis = DateUtils.getNowInMIllis();
                DateUtils.getISO8601DateString(new Date(nowInMillis));
                // Valid up to and including the expiry millisecond. For example, with expiry at T,
                // now = T is valid and T+1 is out of date.
                if(nowInMillis - expirationDate <= 0) isAuthentTokenInvalid = false;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return isAuthentTokenInvalid;
    }

    ////////////////////
    /** GCM Services **/
    ////////////////////

    public void registerToGCMService(Activity activity, Context appContext) {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        GoogleCloudMessaging gcm = null;
        if (checkPlayServices(activity)) {

            gcm = GoogleCloudMessaging.getInstance(appContext);
            // Empty when nothing is stored or the app version changed. Either case triggers a
            // fresh registration.
            String regid = WPAccountManager.getCGMRegistrationId(activity);

            if (TextUtils.isEmpty(regid)) {
                registerInBackground(appContext, gcm);
            } else {
                // if regid exist, check if it already stored on WP backend, if not send it to backend
              if(!isCGMRegistrationIdSentToWPBackend()){
                  //send to backend
                  sendGCMRegistrationIdToWPBackend(regid);
              }
            }

        } else {
            Log.e(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Send a test upstream message through GCM
     *
     * @param appContext
     */
    public void handleTestGCMPush(final Context appContext){

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                // A new counter on each call, so the message id is always "1".
                AtomicInteger msgId = new AtomicInteger();
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
                String msg;

                try {
                    Bundle data = new Bundle();
                    data.putString("my_message", "Hello World");
                    data.putString("my_action", "com.google.android.gcm.demo.app.ECHO_NOW");
                    String id = Integer.toString(msgId.incrementAndGet());
                    gcm.send("YOUR_GCM_SENDER_ID"+"@gcm.googleapis.com", id, data);
                    msg = "Sent message";

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    private boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Returns false even after showing the recoverable-error dialog, so registration
                // is skipped on this call.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        AppConfig.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Get stored gcmID, if app version match current stored one otherway return an empty string
     *
     * @param context
     * @return
     */
    public static String getCGMRegistrationId(Context context) {
        String registrationId = WPAccountPreference.getGCMRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // An id saved under another app version is treated as absent and forces re-registration.
        int registeredVersion = WPAccountPreference.getSavedAppVersion();
        int currentVersion = Utils.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * SAve current app version and regId
     *
     * @param context
     * @param regId
     */
    public static void storeGCMRegistrationId(Context context, String regId) {
        // The app version is saved with the id so that getCGMRegistrationId can invalidate it
        // after an update.
        int appVersion = Utils.getAppVersion(context);
        WPAccountPreference.setGCMRegistrationId(regId);
        WPAccountPreference.setAppVersion(appVersion);
    }

    public static Boolean isCGMRegistrationIdSentToWPBackend(){
        return WPAccountPreference.isCGMRegistrationIdSent();
    }

    /**
     * Registers the application with GCM.
     * It sends the registration ID to the WP backend and stores it with the app versionCode.
     *
     * @param context application's context.
     */
    private void registerInBackground(final Context context, final GoogleCloudMessaging gcmp) {

        new AsyncTask<Object, Object, Object>() {

            GoogleCloudMessaging gcm = gcmp;
            @Override
            protected Object doInBackground(Object... params) {
                String msg;
                try {
                    // Falls back to a fresh instance when the caller passed null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // A blocking call, made on the background thread. On IOException nothing is
                    // stored, so the next registerToGCMService retries.
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;
                    // Send id to WP backend
                    sendGCMRegistrationIdToWPBackend(regid);
                    storeGCMRegistrationId(context, regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Invoke WP sevice to send WP gcm Id to WP backend.
     *
     * @param regid
     */
    private void sendGCMRegistrationIdToWPBackend(final String regid)  {

        try {
            // Nothing is sent when offline, and nothing here retries later.
            if(ConnectivityUtils.isConnected(BraviLinApplication.getInstance()))
                BraviLinAccountProvider.getInstance().registerGCMId(regid);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }
}
