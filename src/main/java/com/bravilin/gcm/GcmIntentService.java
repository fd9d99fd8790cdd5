/*
 * Turns incoming GCM pushes into one status-bar notification that opens WPMasterActivity when
 * tapped. onHandleIntent sorts each push by GCM type: send errors and server-side deletions become
 * error notifications, while a regular message carries a quiz_id and an optional text. Text is
 * shown as it is. Without text, the challenge is looked up in WPChallengeManager: a known
 * challenge is announced at once, and an unknown one is announced by whichever of two receivers
 * hears the list-update or update-error broadcast first. The GCM wake lock is released at the end
 * of onHandleIntent.
 */
package com.bravilin.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallenge;

public class GcmIntentService extends IntentService {

    /**
     * Key of the push extra holding free text; when it is non-empty, the text is shown in place of
     * a challenge message.
     */
    private static final String WP_CUSTOM_MESSAGE_ID = "message";

    private static final String TAG = GcmIntentService.class.getName();

    /**
     * Every notification uses this one id, so a new push replaces the notification still showing
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    /**
     * Kept in a field because the update receivers read it after onHandleIntent has returned. A
     * newer push overwrites it, and replaces the receivers a former push left waiting.
     */
    private String mChallengeId;

    /**
     * Null when no wait is pending; these fields are set in registerManagerNotifReciever and
     * nulled again once unregistered.
     */
    private WPChallengesUpdatErrorReceiver mWPChallengeUpdatErrorReceiver;
    private WPChallengesUpdatedReceiver mWPChallengeUpdatedReceiver;

    /**
     * IntentService uses this name for its worker thread; onHandleIntent runs there, one intent at
     * a time.
     */
    public GcmIntentService() {
        super(GcmIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips every branch, so nothing is posted, but the wake lock is still
        // released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message type is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error notifications have no challenge id, so tapping them opens the activity
                // without a target challenge.
                sendNotification("error", "Send : " + extras.toString(), null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("error", "Deleted messages on server: " + extras.toString(), null);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                mChallengeId = extras.getString("quiz_id");
                // Free text is posted with a blank title; an empty title would become a single
                // space in sendNotification anyway.
                String message = extras.getString(WP_CUSTOM_MESSAGE_ID);
                Log.i(TAG, "Received: " + extras.toString());
                if(!TextUtils.isEmpty(message)) sendNotification(" ", message, null);
                else {
                    // post notification directly if the challenge is known,
                    // otherwise wait for the challenge list update
                    if (WPChallengeManager.getInstance().getWPChallengeById(mChallengeId) != null) {
                        WPChallenge wpchallenge = WPChallengeManager.getInstance().getWPChallengeById(mChallengeId);
                        // The challenge-id extra is attached only if the stored challenge has a
                        // non-empty id of its own; otherwise the same title and subtitle open the
                        // activity without a target.
                        if (!TextUtils.isEmpty(wpchallenge.getmChallengeId()))
                            sendNotification(getResources().getString(R.string.wp_push_title_txt), getPushSubTitle(mChallengeId), mChallengeId);
                        else
                            sendNotification(getResources().getString(R.string.wp_push_title_txt), getPushSubTitle(mChallengeId), null);
                    } else {
                           // The challenge is not in the local list yet, so posting waits for a
                           // broadcast; mChallengeId stays set for the receiver to read.
                           registerManagerNotifReciever();
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg, String challengeId) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, WPMasterActivity.class);
        // The extra is omitted for a null or empty id, so the activity can tell a challenge push
        // from a generic one.
        if(!TextUtils.isEmpty(challengeId))  notificationIntent.putExtra("EXTRA_WP_CHALLENGE_ID", challengeId);
        // Empty text or title is replaced with a single space, so the builder always gets a
        // non-empty string.
        if(TextUtils.isEmpty(msg)) msg = " ";
        if(TextUtils.isEmpty(title)) title = " ";
        // With request code 0 and FLAG_CANCEL_CURRENT, the pending intent from a previous
        // notification is cancelled and replaced, so a tap delivers the extras of the latest one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.WearableExtender wearableExtender = null;
        //create notification extender if api version >= 14
        if(Build.VERSION.SDK_INT >= 14) {
            // The wearable background is decoded again on every notification.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.google_push_wear_background);
            wearableExtender = new NotificationCompat.WearableExtender()
                    .setHintHideIcon(false)
                    .setBackground(mBitmap);
        }

        NotificationCompat.Builder mBuilder;
        // The extender is null only below API 14. That branch adds BigTextStyle so long text can
        // expand; the other adds the wearable background and has no big-text style.
        if (wearableExtender == null) {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_launch_challenge)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true)
                    .setSound(alarmSound)
                    .setContentText(msg);
        }
        else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_launch_challenge)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSound(alarmSound)
                    .setAutoCancel(true)
                    .extend(wearableExtender);
        }
        mBuilder.setContentIntent(contentIntent);
        // Posting under the fixed id replaces any notification this service showed before.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Fires on the update-error broadcast and posts the standard title with no text, which shows
     * as a space, and no challenge id.
     */
    private class WPChallengesUpdatErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //unregister receivers
            unRegisterMangerNotifications();
            //send standard game notification

            sendNotification(getResources().getString(R.string.wp_push_title_txt), null, null);
        }
    }

    /**
     * Fires once the challenge list is refreshed. It reads mChallengeId at that moment, and
     * getPushSubTitle can name the owner if the refreshed list now holds the challenge.
     */
    private class WPChallengesUpdatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //unregister receivers
            unRegisterMangerNotifications();
            //send challenge enabled notification

            sendNotification(getResources().getString(R.string.wp_push_title_txt), getPushSubTitle(mChallengeId), mChallengeId);
        }
    }

    //register notification receiver
    private void registerManagerNotifReciever() {
        // Both receivers are registered together. Whichever fires first unregisters both, so only
        // one notification follows. Those a former push left waiting are unregistered first.
        unRegisterMangerNotifications();
        mWPChallengeUpdatErrorReceiver = new WPChallengesUpdatErrorReceiver();
        mWPChallengeUpdatedReceiver = new WPChallengesUpdatedReceiver();
        IntentFilter challengeUpdatedFilter = new IntentFilter("com.bravilin.WP_CHALLENGE_UPDATED");
        // Both receivers are registered on the application object, not on this service, so they
        // are unregistered from the same object.
        BraviLinApplication.getInstance().registerReceiver(
                mWPChallengeUpdatedReceiver,
                challengeUpdatedFilter);
        IntentFilter challengeUpdateErrorFilter = new IntentFilter("com.bravilin.WP_CHALLENGE_UPDAT_ERROR");
        BraviLinApplication.getInstance().registerReceiver(mWPChallengeUpdatErrorReceiver, challengeUpdateErrorFilter);
    }

    //unregister notification receivers from the context they were registered on
    private void unRegisterMangerNotifications() {
        // The null checks make repeated calls harmless. Nulling each field stops a receiver from
        // being unregistered twice.
        if (mWPChallengeUpdatedReceiver != null) {
            BraviLinApplication.getInstance().unregisterReceiver(mWPChallengeUpdatedReceiver);
            mWPChallengeUpdatedReceiver = null;
        }
        if (mWPChallengeUpdatErrorReceiver != null) {
            BraviLinApplication.getInstance().unregisterReceiver(mWPChallengeUpdatErrorReceiver);
            mWPChallengeUpdatErrorReceiver = null;
        }
    }

    /**
     * Example: for an empty id, or a challenge that is unknown or has no owner nickname, the
     * generic wp_push_msg_txt is returned. For a known challenge with a nickname,
     * wp_push_custom_msg_txt is returned with that nickname filled in.
     */
    private String getPushSubTitle(String challengeId) {
        String subTitle ="";
        if(TextUtils.isEmpty(challengeId)){
          subTitle = getResources().getString(R.string.wp_push_msg_txt);
        } else {
            WPChallenge wpChallenge = WPChallengeManager.getInstance().getWPChallengeById(challengeId);
            if(wpChallenge != null && !TextUtils.isEmpty(wpChallenge.getmChallengeOwnerNickName())){
                subTitle = getResources().getString(R.string.wp_push_custom_msg_txt, wpChallenge.getmChallengeOwnerNickName());
            } else subTitle = getResources().getString(R.string.wp_push_msg_txt);
        }
        return subTitle;
    }
}
