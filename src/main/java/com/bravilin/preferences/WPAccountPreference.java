/*
 * Keeps one user's account data in a private SharedPreferences file named "account": profile
 * fields, access tokens, last-update timestamps, flags, push registration values and string sets
 * of challenge IDs. Every member is static and shares the single handle that init creates, so init
 * must run first. Most setters and set readers quietly do nothing or return an empty or default
 * value before then, but the plain timestamp and tour getters use the handle directly. Each write
 * opens an editor, puts values and commits synchronously; the set-changing methods hold the class
 * lock while they read, change and write back a whole set.
 */
package com.bravilin.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.bravilin.models.WPAccount;
import com.bravilin.utils.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * WPAccountPreference.java
 * 
 * Save account preferences and last update times
 */
public class WPAccountPreference {

    /**
     * The text of each constant is the key under which its value is stored in the file, so
     * changing a constant's text leaves data saved under the old key unreachable.
     */
    private static final String                             CONTACT_PHONE_LAST_UPDATE_IN_MILLIS                 = "CONTACT_PHONE_LAST_UPDATE_IN_MILLIS";
    private static final String                             WALL_FB_FRIENDS_CHALLENGE_LAST_UPDATE_IN_MILLIS     = "WALL_FB_FRIENDS_CHALLENGE_LAST_UPDATE_IN_MILLIS";
    private static final String                             WALL_PUBLIC_CHALLENGE_LAST_UPDATE_IN_MILLIS         = "WALL_PUBLIC_CHALLENGE_LAST_UPDATE_IN_MILLIS";
    private static final String                             WALL_CHALLENGE_LAST_UPDATE_IN_MILLIS                = "WALL_CHALLENGE_LAST_UPDATE_IN_MILLIS";
    private static final String                             QUESTION_THEME_LAST_UPDATE_IN_MILLIS                = "QUESTION_THEME_LAST_UPDATE_IN_MILLIS";
    private static final String                             WP_APP_TOUR_VISITED                                 = "WP_APP_TOUR_VISITED";
    private final static String                             GCM_PROPERTY_REG_ID                                 = "GCM_PROPERTY_REG_ID";
    private final static String                             PROPERTY_APP_VERSION                                = "PROPERTY_APP_VERSION";
    private final static String                             GCM_PROPERTY_REG_ID_SENT                            = "GCM_PROPERTY_REG_ID_SENT";
    /**
     * These are the two sign-in values that getSNAuthId can report; WP_ACCESS_AUTH_TYPE_WP is what
     * it returns after init when no value was ever saved through setSNAuthId.
     */
    public static final String                              WP_ACCESS_AUTH_TYPE_FB                              = "fb";
    public static final String                              WP_ACCESS_AUTH_TYPE_WP                              = "wp";



    /**
     * The access token and its expiry are kept as strings, while the social-network expiry below
     * is kept as a long, so the two token pairs are read with different getters.
     */
    private final static String                             WP_ACCESS_TOKEN                                     = "WP_ACCESS_TOKEN";
    private final static String                             WP_ACCESS_TOKEN_EXPIRE_DATE                         = "WP_ACCESS_TOKEN_EXPIRE_DATE";
    private final static String                             WP_ACCESS_SN_TOKEN                                  = "WP_ACCESS_SN_TOKEN";
    private final static String                             WP_ACCESS_SN_TOKEN_EXPIRE_DATE                      = "WP_ACCESS_SN_TOKEN_EXPIRE_DATE";
    private final static String                             WP_ACCESS_AUTH_SN_ID                                = "WP_ACCESS_AUTH_SN_ID";
    /**
     * Each of these keys holds a string set of challenge IDs, and it is always replaced as a whole
     * set on every write.
     */
    private static final String                             WP_CHALLENGES_TAKED_UP                              = "WP_CHALLENGES_TAKED_UP";
    private static final String                             WP_CHALLENGES_TAKED_UP_NOT_SAVED                    = "WP_CHALLENGES_TAKED_UP_NOT_SAVED";
    private static final String                             WP_CHALLENGES_BURNED                                = "WP_CHALLENGES_BURNED";
    private static final String                             WP_CHALLENGES_LIKED                                 = "WP_CHALLENGES_LIKED";


    /* Local Data */
    private static SharedPreferences                        sAccountPreference;


    /**
     * Constructor
     * 
     */
    private WPAccountPreference() {
        // Nothing to do here
    }

    /**
     * Init value
     * 
     * @param cxt instance context
     */
    public static synchronized void init(Context cxt) {

        // Only the first call with a non-null context creates the handle, and later calls keep it.
        // A null context leaves the handle unset, so a later call can still initialise it.
        if ((sAccountPreference == null) && (cxt != null)) {
            sAccountPreference = cxt.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        }
    }

    /**
     * Get get wall challenge last update in millis
     * 
     * @return time
     */
    public static long getWallChallengeLastUpdateInMillis() {
        // Unlike the set readers, this getter has no null check, so init must have run. It returns
        // 0 when the key was never written.
        return sAccountPreference.getLong(WALL_CHALLENGE_LAST_UPDATE_IN_MILLIS, 0);
    }

    /**
     * set get wall challenge last update in millis
     * 
     * @param time
     */
    public static void setWallMyChallengesLastUpdateInMillis(long time) {
        // This writes the same key that getWallChallengeLastUpdateInMillis reads, so the two form
        // a pair despite their different names. Before init the value is dropped, not queued for
        // later.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putLong(WALL_CHALLENGE_LAST_UPDATE_IN_MILLIS, time);
            edit.commit();
        }
    }

    /**
     * Get get wall challenge last update in millis
     * 
     * @return time
     */
    public static long getWallPublicChallengeLastUpdateInMillis() {
        // Returns 0 until setWallPublicChallengeLastUpdateInMillis has stored a time after init.
        return sAccountPreference.getLong(WALL_PUBLIC_CHALLENGE_LAST_UPDATE_IN_MILLIS, 0);
    }

    /**
     * set get wall challenge last update in millis
     * 
     * @param time
     */
    public static void setWallPublicChallengeLastUpdateInMillis(long time) {
        // Before init the value is dropped. commit blocks the calling thread until the write
        // finishes, and its boolean result is not checked.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putLong(WALL_PUBLIC_CHALLENGE_LAST_UPDATE_IN_MILLIS, time);
            edit.commit();
        }
    }

    /**
     * Get get question theme last update in millis
     * 
     * @return time
     */
    public static long getQuestionThemeLastUpdateInMillis() {
        // Returns 0 when no time was saved, and it needs init, like the other timestamp getters.
        return sAccountPreference.getLong(QUESTION_THEME_LAST_UPDATE_IN_MILLIS, 0);
    }

    /**
     * set question theme last update in millis
     * 
     * @param time
     */
    public static void setQuestionThemeLastUpdateInMillis(long time) {
        // Before init the value is dropped.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putLong(QUESTION_THEME_LAST_UPDATE_IN_MILLIS, time);
            edit.commit();
        }
    }


    /**
     * return the app tour visited
     * 
     * @return true if visited
     */
    public static boolean getAppTourVisited() {
        // Returns false until the flag is saved. It also returns false after
        // cleartUserAccount(true), which wipes the whole file.
        return sAccountPreference.getBoolean(WP_APP_TOUR_VISITED, false);
    }

    /**
     * set the app tour visited
     * 
     * @param visited
     */
    public static void setAppTourVisited(boolean visited) {
        // Before init the flag is dropped. Passing false stores false; it does not remove the key.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putBoolean(WP_APP_TOUR_VISITED, visited);
            edit.commit();
        }
    }


    /**
     * Get get wall fb friend challenge last update in millis
     * 
     * @return time
     */
    public static long getWallFBFriendChallengeLastUpdateInMillis() {
        // Returns 0 when nothing was saved, and it needs init.
        return sAccountPreference.getLong(WALL_FB_FRIENDS_CHALLENGE_LAST_UPDATE_IN_MILLIS, 0);
    }

    /**
     * set get wall fb friend challenge last update in millis
     * 
     * @param time
     */
    public static void setWallFBFriendChallengeLastUpdateInMillis(long time) {
        // Before init the value is dropped.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putLong(WALL_FB_FRIENDS_CHALLENGE_LAST_UPDATE_IN_MILLIS, time);
            edit.commit();
        }
    }

    /**
     * Get get contact phone last update in millis
     * 
     * @return time
     */
    public static long getContactPhoneLastUpdateInMillis() {
        // Returns 0 when nothing was saved, and it needs init.
        return sAccountPreference.getLong(CONTACT_PHONE_LAST_UPDATE_IN_MILLIS, 0);
    }

    /**
     * set get contact phone last update in millis
     * 
     * @param time
     */
    public static void setContactPhoneLastUpdateInMillis(long time) {
        // Before init the value is dropped.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putLong(CONTACT_PHONE_LAST_UPDATE_IN_MILLIS, time);
            edit.commit();
        }
    }

    /**
     * @return the account detail
     */
    public static WPAccount getAccount() {

        // A new account object is returned even before init; in that case it keeps whatever values
        // WPAccount gives it by default, because none of the setters below run.
        WPAccount userAccount = new WPAccount();

        if (sAccountPreference != null) {

        	// The default of -1 is also the value that setUserAccount writes when it clears, so an
        	// id of -1 means no stored account.
        	userAccount.setmAccountId(sAccountPreference.getLong("id", -1));
            userAccount.setmAccountStatus(sAccountPreference.getString("status", null));
            userAccount.setAccountPwd(sAccountPreference.getString("password", null));
            userAccount.setCmAcountType(sAccountPreference.getString("type", null));
            userAccount.setmAccountDisplayname(sAccountPreference.getString("name", null));
            // The "creation_date" key fills the birthday field. setUserAccount uses the same
            // pairing, so the key and the field must change together.
            userAccount.setmAccountBirthday(sAccountPreference.getString("creation_date", null));
            userAccount.setmAccountThumbnailURL(sAccountPreference.getString("thum_url", null));
            // The "thum2_url" key is also read and written by getSNCoverPhoto and setSNCoverPhoto,
            // so a cover photo saved there shows up here.
            userAccount.setmAccountThumbnail2URL(sAccountPreference.getString("thum2_url", null));
            userAccount.setmAccountDetails(sAccountPreference.getString("details", null));
            userAccount.setAccountMail(sAccountPreference.getString("email", null));
            userAccount.setAccountPwd(sAccountPreference.getString("password", null));
            // The token and its expiry come from their own keys, which setAuthToken writes in a
            // separate commit.
            userAccount.setAccountAccessToken(getAuthToken());
            userAccount.setAccountAccessTokenExpirationDate(getAuthTokenExpireDate());
        }

        return userAccount;
    }

    /**
     * @param userAccount to save
     */
    public static void setUserAccount(WPAccount userAccount) {

        if (sAccountPreference != null) {

        	Editor prefsEditor = sAccountPreference.edit();
            
        	// A null account clears the stored account. The id goes back to -1, and each string is
        	// written as null, which SharedPreferences treats as removing the key. getAccount then
        	// reads the defaults.
        	if (userAccount == null) {
                
            	prefsEditor.putLong("id", -1);
                prefsEditor.putString("password", null);
                prefsEditor.putString("status", null);
                prefsEditor.putString("type", null);
                prefsEditor.putString("name", null);
                prefsEditor.putString("creation_date", null);
                prefsEditor.putString("thum_url", null);
                prefsEditor.putString("thum2_url", null);
                prefsEditor.putString("details", null);
                prefsEditor.putString("email", null);
                prefsEditor.putString("password", null);

                // setAuthToken commits its own editor before this method's commit below, so the
                // token change and the profile change are two separate writes, not one atomic
                // change.
                setAuthToken(null, null);

            } else {
            	
            	// Each field is stored under the same key that getAccount reads it back from.
            	prefsEditor.putLong("id", userAccount.getmAccountId());
                prefsEditor.putString("password", userAccount.getAccountPwd());
                prefsEditor.putString("status", userAccount.getmAccountStatus());
                prefsEditor.putString("type", userAccount.getCmAcountType());
                prefsEditor.putString("name", userAccount.getmAccountDisplayname());
                prefsEditor.putString("creation_date", userAccount.getmAccountBirthday());
                prefsEditor.putString("thum_url", userAccount.getmAccountThumbnailURL());
                prefsEditor.putString("details", userAccount.getmAccountDetails());
                prefsEditor.putString("email", userAccount.getAccountEmail());
                prefsEditor.putString("password", userAccount.getAccountPwd());

                // If either the token or the expiry is empty, setAuthToken clears both rather than
                // keeping half of the pair.
                setAuthToken(userAccount.getAccountAccessToken(), userAccount.getAccountAccessTokenExpirationDate());
            }
            
            // None of the puts in either branch reaches the file until this commit.
            prefsEditor.commit();
        }
    }

    /**
     *  clear user account
     */
    public static void cleartUserAccount(boolean clearWPChalengeStatus) {
        
    	// When the flag is true, clear wipes every key in the file: the account, the tokens, the
    	// timestamps, the flags and all the challenge sets. When it is false, setUserAccount(null)
    	// clears only the profile and the access token, and leaves the sets, timestamps,
    	// social-network token and push values. Before init, neither branch changes anything.
    	if (clearWPChalengeStatus && (sAccountPreference != null)) {
            
    		Editor edit = sAccountPreference.edit();
            
    		edit.clear();
            edit.commit();
            
        } else {
            
    		setUserAccount(null);
        }
    }


    /**
     * Get get challenges taked up set
     * 
     * @return Set
     */
    public static Set<String> getChallengesTakedUpSet() {
        // Returns a new HashSet filled from the stored set, so a caller can change it without
        // touching the stored data. An empty set is returned before init and when no set was ever
        // saved.
        return (sAccountPreference != null) ?
                (new HashSet<String>(sAccountPreference.getStringSet(WP_CHALLENGES_TAKED_UP, new HashSet<String>())))
                : (new HashSet<String>());
    }

    /**
     * Get get challenges burned set
     * 
     * @return Set
     */
    public static Set<String> getChallengesBurnedSet() {
        // This is a copy, just as with the taken-up set, and it is empty before init or when
        // nothing was saved.
        return (sAccountPreference != null) ?
                (new HashSet<String>(sAccountPreference.getStringSet(WP_CHALLENGES_BURNED, new HashSet<String>())))
                : (new HashSet<String>());
    }

    /**
     * Get get challenges taked up
     * 
     * @return Array
     */
    public static String[] getChallengesTakedUpTable() {
        // Unlike the Set getter, this returns null, not an empty array, before init or when the
        // key was never written. It returns an empty array only when an empty set was stored.
        String[] array = null;
        if (sAccountPreference != null) {
            Set<String> set = sAccountPreference.getStringSet(WP_CHALLENGES_TAKED_UP, null);
            if (set != null) {
                // toArray fills the array in the set's iteration order, so the order of the IDs
                // has no meaning.
                array = new String[set.size()];
                array = set.toArray(array);
            }

        }
        return array;
    }

    /**
     * Get get challenges burned
     * 
     * @return Array
     */
    public static String[] getChallengesBurnedTable() {
        // Returns null before init or when no burned set was ever saved, and an empty array only
        // for a stored empty set.
        String[] array = null;
        if (sAccountPreference != null) {
            Set<String> set = sAccountPreference.getStringSet(WP_CHALLENGES_BURNED, null);
            if (set != null) {
                array = new String[set.size()];
                array = set.toArray(array);
            }
        }
        return array;
    }

    /**
     * Get challenges liked set
     * 
     * @return Set
     */
    public static Set<String> getChallengesLikedSet() {
        // Before init, or when the key is absent, the result is a newly made empty HashSet.
        return (sAccountPreference != null) ?
                sAccountPreference.getStringSet(WP_CHALLENGES_LIKED, new HashSet<String>())
                : (new HashSet<String>());
    }

    /**
     * Add challenge taked up
     * 
     * @param challengeID to add
     */
    public synchronized static void addChallengeTakedUp(String challengeID) {
        // Null or empty IDs are ignored. Holding the class lock across the read, add and write
        // keeps two concurrent adds from both reading the old set and losing one ID. Whether an ID
        // already counts as present is decided by Utils.isArrayContains.
        if ((sAccountPreference != null) && !TextUtils.isEmpty(challengeID)) {
            Set<String> challengeTakedUp = getChallengesTakedUpSet();
            String[] array = new String[challengeTakedUp.size()];
            array = challengeTakedUp.toArray(array);
            // Only a new ID leads to a write, so adding an ID that is already present commits
            // nothing.
            if (!Utils.isArrayContains(challengeID, array)) {
                challengeTakedUp.add(challengeID);
                Editor edit = sAccountPreference.edit();
                edit.putStringSet(WP_CHALLENGES_TAKED_UP, challengeTakedUp);
                edit.commit();
            }
        }
    }

    /**
     * 
     * Add challenge burnednp
     * 
     * @param challengeID
     * 
     */
    public synchronized static void addChallengeBurnned(String challengeID) {
        // This follows the same steps as addChallengeTakedUp, but on the burned set. The copy is
        // changed and then written back whole under the class lock.
        if ((sAccountPreference != null) && !TextUtils.isEmpty(challengeID)) {
            Set<String> challengesBurned = getChallengesBurnedSet();
            String[] array = new String[challengesBurned.size()];
            array = challengesBurned.toArray(array);
            if (!Utils.isArrayContains(challengeID, array)) {
                challengesBurned.add(challengeID);
                Editor edit = sAccountPreference.edit();
                edit.putStringSet(WP_CHALLENGES_BURNED, challengesBurned);
                edit.commit();
            }
        }
    }

    /**
     * Removes one ID from the burned set. If the ID is empty, if it is not in the set, or if init
     * has not run, nothing is written. The class lock is shared with the add methods, so an add
     * and a remove never interleave.
     */
    public synchronized static void removeChallengeBurnned(String challengeID) {

    	if ((sAccountPreference != null) && !TextUtils.isEmpty(challengeID)) {
            
    		Set<String> challengesBurned = getChallengesBurnedSet();
            String[] array = new String[challengesBurned.size()];
            
    		array = challengesBurned.toArray(array);
            if (Utils.isArrayContains(challengeID, array)) {
            	challengesBurned.remove(challengeID);
                Editor edit = sAccountPreference.edit();
                edit.putStringSet(WP_CHALLENGES_BURNED, challengesBurned);
                edit.commit();
            }
        }
    }

    /**
     * 
     * Add challenge taked up not saved (i.e offline mode)
     * 
     * @param challengeID
     * 
     */
    public synchronized static void addChallengeTakedUpNotSaved(String challengeID) {
        // Keeps IDs recorded while offline under their own key, separate from the main taken-up
        // set. Removing an ID from one of the two sets does not change the other.
        if ((sAccountPreference != null) && !TextUtils.isEmpty(challengeID)) {
            Set<String> challengesTakedUpNotSaved = getChallengeTakedUpNotSavedSet();
            String[] array = new String[challengesTakedUpNotSaved.size()];
            array = challengesTakedUpNotSaved.toArray(array);
            // An empty set skips the containment check and goes straight to adding the ID.
            if ((array.length <= 0) || !Utils.isArrayContains(challengeID, array)) {
                challengesTakedUpNotSaved.add(challengeID);
                challengesTakedUpNotSaved.addAll(challengesTakedUpNotSaved);
                Editor edit = sAccountPreference.edit();
                edit.putStringSet(WP_CHALLENGES_TAKED_UP_NOT_SAVED, challengesTakedUpNotSaved);
                edit.commit();
            }
        }
    }

    /**
     * 
     * Add or remove challenge to liked set
     * 
     * @param challengeID taked up
     * 
     */
    public synchronized static void addOrRemoveChallengeToLikedSet(String challengeID, Boolean liked) {
        // Both the check and the write use the copy below. The lock is shared with
        // removeALLChallengeLikedSet, so a clear cannot land between this method's read and its
        // write.
        if ((sAccountPreference != null) && !TextUtils.isEmpty(challengeID)) {

            // work on a copy: the set returned by getStringSet must not be modified
            Set<String> challengesLiked = new HashSet<String>(getChallengesLikedSet());
            String[] array = new String[challengesLiked.size()];

            array = challengesLiked.toArray(array);

            // For example, liked false with the ID present removes it, and liked false with the ID
            // absent returns without writing. liked true always takes the add branch and commits,
            // even when the ID is already present, which leaves the set unchanged.
            if (((array != null) && (array.length > 0) && Utils.isArrayContains(challengeID, array))
                    && !liked) {
                challengesLiked.remove(challengeID);
            } else if (liked) {
                challengesLiked.add(challengeID);
            } else {
                return; // nothing to do
            }

            challengesLiked.addAll(challengesLiked);
            Editor edit = sAccountPreference.edit();
            edit.putStringSet(WP_CHALLENGES_LIKED, challengesLiked);
            edit.commit();
        }
    }

    /**
     * remove liked challenges
     * 
     */
    public synchronized static void removeALLChallengeLikedSet() {

        // Writes an empty set instead of removing the key; getChallengesLikedSet gives an empty
        // set in both cases.
        if (sAccountPreference != null) {

            Set<String> challengesSaved = new HashSet<String>();
            Editor edit = sAccountPreference.edit();
            edit.putStringSet(WP_CHALLENGES_LIKED, challengesSaved);
            edit.commit();
        }
    }

    /**
     * 
     * Is Challenge liked
     * 
     * @param challengeID taked up
     * 
     */
    public static Boolean isChallengeLiked(String challengeID) {

        Boolean ret = false;

        // Unlike the other readers, this method does not check init itself. getChallengesLikedSet
        // returns an empty set before init, so the answer is then false.
        if (!TextUtils.isEmpty(challengeID)) {

            Set<String> challengesLiked = getChallengesLikedSet();
            String[] array = new String[challengesLiked.size()];

            array = challengesLiked.toArray(array);

            // A null or empty ID, an empty set, or an ID that is not found all leave ret false.
            if ((array != null) && (array.length > 0) && Utils.isArrayContains(challengeID, array)) {
                ret = true;
            }
        }
        return ret;
    }


    /**
     * 
     * Remove challenge taked up not saved (i.e offline mode)
     * 
     * @param challengeID
     * 
     */
    public synchronized static void removeChallengeTakedUpNotSaved(String challengeID) {
        // Removes an ID once its offline record is no longer needed. Empty IDs, IDs not in the
        // set, and calls made before init write nothing.
        if ((sAccountPreference != null) && !TextUtils.isEmpty(challengeID)) {
            Set<String> challengesTakedUpNotSaved = getChallengeTakedUpNotSavedSet();
            String[] array = new String[challengesTakedUpNotSaved.size()];
            array = challengesTakedUpNotSaved.toArray(array);
            // The length check stops an empty stored set from reaching the containment call.
            if ((array.length != 0) && Utils.isArrayContains(challengeID, array)) {
                challengesTakedUpNotSaved.remove(challengeID);
                challengesTakedUpNotSaved.addAll(challengesTakedUpNotSaved);
                Editor edit = sAccountPreference.edit();
                edit.putStringSet(WP_CHALLENGES_TAKED_UP_NOT_SAVED, challengesTakedUpNotSaved);
                edit.commit();
            }
        }
    }

    /**
     * This is a private copy-reader for the offline set, used only by the add and remove methods
     * above. They change and store the copy it returns.
     */
    private static Set<String> getChallengeTakedUpNotSavedSet() {
        return (sAccountPreference != null) ? (new HashSet<String>(sAccountPreference
                .getStringSet(WP_CHALLENGES_TAKED_UP_NOT_SAVED, new HashSet<String>())))
                : (new HashSet<String>());
    }

    /**
     * save token
     * 
     * @param token
     */
    public static synchronized void setAuthToken(String token, String expireDate) {
        // The token and its expiry are saved or cleared together. If either is null or empty, both
        // keys are written as null, which removes them, so this method never leaves one of the
        // pair without the other.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(expireDate)) {
                // clear the token
                edit.putString(WP_ACCESS_TOKEN, null);
                edit.putString(WP_ACCESS_TOKEN_EXPIRE_DATE, null);
                edit.commit();
            } else {
                edit.putString(WP_ACCESS_TOKEN, token);
                edit.putString(WP_ACCESS_TOKEN_EXPIRE_DATE, expireDate);
                edit.commit();
            }
        }
    }


    /**
     * Returns null before init, when no token was saved, or after setAuthToken has cleared it.
     */
    public static String getAuthToken() {
        return (sAccountPreference != null) ? sAccountPreference.getString(WP_ACCESS_TOKEN, null) : null;
    }

    /**
     * This is the expiry string that setAuthToken stored with the token, returned exactly as it
     * was given, with no parsing.
     */
    public static String getAuthTokenExpireDate() {
        return (sAccountPreference != null) ? sAccountPreference.getString(WP_ACCESS_TOKEN_EXPIRE_DATE, null) : null;
    }

    /**
     * Unlike setAuthToken, an empty token or a zero expiry is ignored rather than treated as a
     * clear. The stored social-network token therefore stays until cleartUserAccount(true) wipes
     * the file.
     */
    public static synchronized void setSocilaNetworkAuthToken(String token, long expireDate) {

        if ((sAccountPreference != null) && !TextUtils.isEmpty(token) && (expireDate != 0)) {
            Editor edit = sAccountPreference.edit();
            edit.putString(WP_ACCESS_SN_TOKEN, token);
            edit.putLong(WP_ACCESS_SN_TOKEN_EXPIRE_DATE, expireDate);
            edit.commit();
        }
    }


    public static String getSNAuthToken() {
        return (sAccountPreference != null) ? sAccountPreference.getString(WP_ACCESS_SN_TOKEN, null) : null;
    }

    /**
     * 0 means either that no expiry was saved or that init has not run, since
     * setSocilaNetworkAuthToken never stores 0.
     */
    public static long getSNAuthTokenExpireDate() {
        return (sAccountPreference != null) ? sAccountPreference.getLong(WP_ACCESS_SN_TOKEN_EXPIRE_DATE, 0) : 0;
    }

    /**
     * This shares the "thum2_url" key with getAccount's second thumbnail field, so the two always
     * report the same URL.
     */
    public static String getSNCoverPhoto() {
        return (sAccountPreference != null) ? sAccountPreference.getString("thum2_url", null) : null;
    }

    /**
     * An empty URL is ignored, so this method cannot clear the cover photo.
     */
    public static void setSNCoverPhoto(String coverUrl) {
        if ((sAccountPreference != null) && !TextUtils.isEmpty(coverUrl)) {
            Editor edit = sAccountPreference.edit();
            edit.putString("thum2_url", coverUrl);
            edit.commit();
        }
    }

    /**
     * After init with nothing saved, this returns WP_ACCESS_AUTH_TYPE_WP. Before init it returns
     * an empty string, which matches neither sign-in value.
     */
    public static String getSNAuthId() {
        return (sAccountPreference != null) ? sAccountPreference.getString(WP_ACCESS_AUTH_SN_ID,
            WP_ACCESS_AUTH_TYPE_WP) : "";
    }

    /**
     * Empty values are ignored, so once a sign-in value is stored, only a full clear removes it.
     */
    public static void setSNAuthId(String accessAuth) {
        if ((sAccountPreference != null) && !TextUtils.isEmpty(accessAuth)) {
            Editor edit = sAccountPreference.edit();
            edit.putString(WP_ACCESS_AUTH_SN_ID, accessAuth);
            edit.commit();
        }
    }


    /**
     * Returns null after init when no ID is saved, but an empty string before init, so a caller
     * testing for a missing ID has to handle both.
     */
    public static String getGCMRegistrationId() {
        return (sAccountPreference != null) ? sAccountPreference.getString(GCM_PROPERTY_REG_ID, null) : "";
    }

    /**
     * An empty ID is ignored. Storing a new ID does not reset the sent flag that
     * CGMRegistrationIdSent sets.
     */
    public static void setGCMRegistrationId(String gcmID) {
        if ((sAccountPreference != null) && !TextUtils.isEmpty(gcmID)) {
            Editor edit = sAccountPreference.edit();
            edit.putString(GCM_PROPERTY_REG_ID, gcmID);
            edit.commit();
        }
    }


    /**
     * @param appVersion
     */
    public static void setAppVersion(int appVersion) {
        // The version is stored as given, with no check against the version already saved.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putInt(PROPERTY_APP_VERSION, appVersion);
            edit.commit();
        }
    }

    /**
     * @return the value
     */
    public static int getSavedAppVersion() {
        // Integer.MIN_VALUE means no version is saved, or that init has not run. It differs from
        // any positive version number passed to setAppVersion.
        return (sAccountPreference != null) ? sAccountPreference.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE)
                : Integer.MIN_VALUE;
    }


    /**
     * @return the value
     */
    public static Boolean isCGMRegistrationIdSent() {

        // Returns false until CGMRegistrationIdSent has run after init.
        return (sAccountPreference != null) ? sAccountPreference.getBoolean(GCM_PROPERTY_REG_ID_SENT, false)
                : Boolean.valueOf(false);
    }

    /**
     * set the value
     */
    public static void CGMRegistrationIdSent() {
        // This only ever sets the flag to true. Nothing else in the class sets it back to false,
        // apart from cleartUserAccount(true) wiping the file.
        if (sAccountPreference != null) {
            Editor edit = sAccountPreference.edit();
            edit.putBoolean(GCM_PROPERTY_REG_ID_SENT, true);
            edit.commit();
        }
    }
}
