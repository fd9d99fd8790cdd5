/*
 * Keeps the app's challenges, memo challenges, theme questions and phone contacts in a local
 * SQLite database, and keeps the Facebook friend list in memory only. All instances share one
 * static connection. Every data method first reopens that connection if it is null or closed, and
 * closeSQLiteDatabase closes it for everyone. Rows are turned into model objects by column
 * position, so the column order in onCreate must match the indexes the readers use. Downloaded
 * challenges go through addChallenges, then addChallengeOrUpdate, which looks up the id before it
 * inserts or updates. Contact search joins matches from the contact table with matches from the
 * in-memory Facebook list, and the account and token helpers only pass calls to
 * WPAccountPreference.
 */
package com.bravilin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.facebook.model.GraphUser;
import com.bravilin.dao.BraviLinDAO;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPAccount;
import com.bravilin.models.WPChallenge;
import com.bravilin.models.WPContact;
import com.bravilin.models.WPMemoChallenge;
import com.bravilin.models.WPQuestionTheme;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper so that the platform runs onCreate and onUpgrade on first open, and
 * implements BraviLinDAO. The connection and the Facebook list live in static fields, so every
 * instance sees the same data.
 */
public class BraviLinDAOImplementation extends SQLiteOpenHelper implements BraviLinDAO {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "bravilin_db";

    /**
     * The one connection used by every instance and thread. Whichever instance reopens it first
     * sets it, and closeSQLiteDatabase closes it for all of them.
     */
    private static SQLiteDatabase sSQLiteDatabase = null;
    /**
     * Facebook contacts held only in memory. Each setAllFBContacts call replaces the whole list.
     * It is null until the first set and is not kept across a process restart.
     */
    private static List<WPContact> sFBContactList = null;

    public BraviLinDAOImplementation(Context context) {
        // A null cursor factory makes the database use the default cursor class.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Every method repeats this check, so the shared handle is reopened after
        // closeSQLiteDatabase has closed it. On the first open, getWritableDatabase also runs
        // onCreate or onUpgrade.
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers such as getAllChalenges use SELECT * and read by position, so these columns map
        // to indexes 0 (id) through 17 (challenge_like_counter). A column added anywhere but the
        // end would shift every index used below.
        String CREATE_CHALLENGE_TABLE = "CREATE TABLE challenge"
                + "(id TEXT PRIMARY KEY,owner_id TEXT,"
                + "viewing_duration_sec INTEGER,"
                + "title TEXT,"
                + "owner_thum_url TEXT,"
                + "owner_name TEXT,"
                + "image_url TEXT,"
                + "tr_image_url TEXT,"
                + "creation_date INTEGER,"
                + "expiration_date TEXT,"
                + "quiz TEXT,"
                + "tr_thum_image_url TEXT,"
                + "coments TEXT,"
                + "followers TEXT,"
                + "liked_by TEXT,"
                + "shared_type TEXT,"
                + "challenge_marker TEXT,"
                + "challenge_like_counter INTEGER" + ")";


        // getAllMemoChallenge reads columns 0 to 3 in exactly this order: id, creation date,
        // status and JSON content.
        String CREATE_CHALLENGE_MEMO_TABLE = "CREATE TABLE challenge_memo"
                + "(challenge_memo_id Text PRIMARY KEY,"
                + "challenge_memo_creation_date INTEGER,"
                + "challenge_memo_status TEXT,"
                + "challenge_memo_json_content TEXT" + ")";


        // The schema does not make name unique. addContactPhoneIfNecessary enforces one row per
        // name by looking the name up before it inserts. contact_account_type is column 7.
        String CREATE_CONTACT_PHONE_TABLE = "CREATE TABLE contact"
                + "(id TEXT PRIMARY KEY,"
                + "name TEXT,"
                + "image_uri TEXT,"
                + "phone_number_1 TEXT,"
                + "phone_number_2 TEXT,"
                + "email_1 TEXT,"
                + "email_2 TEXT,"
                + "contact_account_type TEXT" + ")";


        // The question text is the key, so a second insert of the same text conflicts.
        // SQLiteDatabase.insert then returns -1 rather than throwing, and the first row stays.
        String CREATE_THEME_QUESTION_TABLE = "CREATE TABLE themequestion"
                + "(text TEXT PRIMARY KEY,"
                + "theme TEXT,"
                + "answer_good TEXT,"
                + "answer_one TEXT,"
                + "answer_two TEXT,"
                + "answer_three TEXT" + ")";

        // SQLiteOpenHelper runs onCreate inside a transaction, so if any of these four statements
        // fails, none of the tables is kept.
        db.execSQL(CREATE_CHALLENGE_TABLE);
        db.execSQL(CREATE_THEME_QUESTION_TABLE);
        db.execSQL(CREATE_CONTACT_PHONE_TABLE);
        db.execSQL(CREATE_CHALLENGE_MEMO_TABLE);
    }


    /**
     * Nothing is migrated here. Whatever the old and new versions are, all four tables are dropped
     * and created again. The challenge manager's last-update value is reset at the same time,
     * because the challenge table is emptied.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reset challenges last update
        WPChallengeManager.getInstance().resetChallengesLastUpDate();
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS challenge");
        // No table references another, so the order of the drops does not matter.
        db.execSQL("DROP TABLE IF EXISTS challenge_memo");
        db.execSQL("DROP TABLE IF EXISTS themequestion");
        db.execSQL("DROP TABLE IF EXISTS contact");

        // Create tables again
        onCreate(db);

    }


    @Override
    public synchronized List<WPMemoChallenge> getAllMemoChallenge() {
        // Returns the newest memo first, ordered by challenge_memo_creation_date. An empty table
        // gives an empty list, never null.
        List<WPMemoChallenge> memoChallengeList = new ArrayList<WPMemoChallenge>();
        // Select All Query
        String selectQuery = "SELECT  * FROM challenge_memo"
                + " ORDER BY "
                + "challenge_memo_creation_date DESC ";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, so the do-while body never runs on a
        // missing first row.
        if(!cursor.isClosed() && cursor.moveToFirst()){
            do {
                WPMemoChallenge memoChallenge = new WPMemoChallenge();
                memoChallenge.setmMemoChallengeId(cursor.getString(0));
                // The creation date is read with getInt, so the model receives an int even though
                // the column is INTEGER.
                memoChallenge.setmMemoChallengeCreationDate(cursor.getInt(1));
                memoChallenge.setmMemoChallengeStatus(cursor.getString(2));
                memoChallenge.setmMemoChallengeContent(cursor.getString(3));

                memoChallengeList.add(memoChallenge);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return memoChallengeList;
    }

    /**
     * Gets the count by fetching every memo row and taking the cursor's row count.
     */
    public int getMemoChallengesCount() {
        String countQuery = "SELECT  * FROM challenge_memo";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    @Override
    public synchronized void addMemoChallenge(WPMemoChallenge memoChallenge) {
        // A null memo is ignored. A memo whose id already exists makes insert return -1, and the
        // stored row is not replaced.
        if(memoChallenge != null){
            ContentValues values = memoChallenge.getMemoChallenge();

            if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                sSQLiteDatabase = this.getWritableDatabase();
            }
            sSQLiteDatabase.insert("challenge_memo", null, values);
        }
    }


    public WPMemoChallenge getMemoChallenge(int id) {
        // The int id becomes text so it can be bound against the TEXT key. For example, 42 is
        // matched as "42".
        String idS = String.valueOf(id);
        WPMemoChallenge memoChallenge = null;

        if(TextUtils.isEmpty(idS)){
            return null;
        }else{
            if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                sSQLiteDatabase = this.getWritableDatabase();
            }
            Cursor cursor = sSQLiteDatabase.query("challenge_memo", new String[] {
                            "challenge_memo_id",
                            "challenge_memo_creation_date",
                            "challenge_memo_status",
                            "challenge_memo_json_content" }, "challenge_memo_id=?",
                    new String[] { idS }, null, null, null, null);

            // When no row matches, the cursor is closed and null is returned. Otherwise only the
            // first row is read.
            if (cursor != null){
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                } else
                    cursor.moveToFirst();
            }

            memoChallenge = new WPMemoChallenge();
            memoChallenge.setmMemoChallengeId(cursor.getString(0));
            memoChallenge.setmMemoChallengeCreationDate(cursor.getInt(1));
            memoChallenge.setmMemoChallengeStatus(cursor.getString(2));
            memoChallenge.setmMemoChallengeContent(cursor.getString(3));
            cursor.close();
        }
        return memoChallenge;
    }

    @Override
    public void deleteMemoChallenge(WPMemoChallenge memoChallenge) {
        // Deletes by memo id. A null memo is ignored, and an id with no row deletes nothing.
        if(memoChallenge != null){
            if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                sSQLiteDatabase = this.getWritableDatabase();
            }
            sSQLiteDatabase.delete("challenge_memo", "challenge_memo_id = ?",
                    new String[] { String.valueOf(memoChallenge.getmMemoChallengeId()) });
        }
    }

    //****************************CHALLENGE****************************
    @Override
    public synchronized List<WPChallenge> getAllChalenges() {
        // Returns every challenge in the order SQLite gives them, with no sort. owner_id,
        // viewing_duration_sec, expiration_date, coments, followers and liked_by (indexes 1, 2, 9,
        // 12, 13, 14) are not copied into the model.
        List<WPChallenge> challengeList = new ArrayList<WPChallenge>();
        // Select All Query
        String selectQuery = "SELECT  * FROM challenge";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                WPChallenge challenge = new WPChallenge();
                // The indexes follow the schema order in onCreate: 3 title, 4 owner thumbnail, 5
                // owner name, 6 image, 7 transformed image, 8 creation date, 10 quiz, 11
                // transformed thumbnail, 15 shared type, 16 marker, 17 like counter.
                challenge.setmChallengeId(cursor.getString(0));
                challenge.setmChallengeTitle(cursor.getString(3));
                challenge.setmChallengeOwnerThumbnailURL(cursor.getString(4));
                challenge.setmChallengeOwnerNickName(cursor.getString(5));
                challenge.setmChallengeImageURL(cursor.getString(6));
                challenge.setmChallengeTransformedImageURL(cursor.getString(7));
                challenge.setmChallengeTransformedThumbnailImageURL(cursor.getString(11));
                challenge.setmChallengeCreationDate(cursor.getInt(8));
                challenge.setmChallengeQuiz(cursor.getString(10));
                challenge.setmChallengeSharedType(cursor.getString(15));
                challenge.setmChlallengeMarker(cursor.getString(16));
                challenge.setmChallengeLikeCounter(cursor.getInt(17));
                challengeList.add(challenge);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return challengeList;
    }


    @Override
    public synchronized List<WPChallenge> getAllChalengesTakedUp(String[] challengeIdsTab) {
        List<WPChallenge> challengeList = new ArrayList<WPChallenge>();
        // A null or empty id array returns an empty list without querying. That also keeps
        // makePlaceholders from throwing on zero. Three ids, for example, build "id IN (?,?,?)".
        if(challengeIdsTab != null && challengeIdsTab.length != 0){
            String selectQuery = "SELECT  * FROM challenge WHERE "
                    + "id IN (" + makePlaceholders(challengeIdsTab.length)+")";

            if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                sSQLiteDatabase = this.getWritableDatabase();
            }
            // The ids are bound as selection arguments instead of being pasted into the SQL text.
            // Rows come back in SQLite's order, not in the array's order.
            Cursor cursor = sSQLiteDatabase.rawQuery(selectQuery, challengeIdsTab);


            if (cursor.moveToFirst()) {
                do {
                    WPChallenge challenge = new WPChallenge();
                    challenge.setmChallengeId(cursor.getString(0));
                    challenge.setmChallengeTitle(cursor.getString(3));
                    challenge.setmChallengeOwnerThumbnailURL(cursor.getString(4));
                    challenge.setmChallengeOwnerNickName(cursor.getString(5));
                    challenge.setmChallengeImageURL(cursor.getString(6));
                    challenge.setmChallengeTransformedImageURL(cursor.getString(7));
                    challenge.setmChallengeTransformedThumbnailImageURL(cursor.getString(11));
                    challenge.setmChallengeCreationDate(cursor.getInt(8));
                    challenge.setmChallengeQuiz(cursor.getString(10));
                    challenge.setmChallengeSharedType(cursor.getString(15));
                    challenge.setmChlallengeMarker(cursor.getString(16));
                    challenge.setmChallengeLikeCounter(cursor.getInt(17));
                    challengeList.add(challenge);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return challengeList;
    }

    @Override
    public synchronized List<WPChallenge> getAllChalengesExceptTakedUp(String[] challengeIdsTab,String challengeType) {

        // Keeps only rows of the given shared_type, newest creation_date first, and removes the
        // ids in challengeIdsTab in Java rather than in SQL. A null array keeps every row of that
        // type.
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        List<WPChallenge> challengeList = new ArrayList<WPChallenge>();

        // The columns are listed in schema order, so the same indexes as SELECT * apply to this
        // cursor.
        Cursor cursor = sSQLiteDatabase.query("challenge", new String[] {
                        "id",
                        "owner_id",
                        "viewing_duration_sec",
                        "title",
                        "owner_thum_url",
                        "owner_name",
                        "image_url",
                        "tr_image_url",
                        "creation_date",
                        "expiration_date",
                        "quiz",
                        "tr_thum_image_url",
                        "coments",
                        "followers",
                        "liked_by",
                        "shared_type",
                        "challenge_marker",
                        "challenge_like_counter"}, "shared_type=?",
                new String[]{challengeType}, null, null, "creation_date DESC", null);

        if (cursor.moveToFirst()) {
            do {
                // A WPChallenge is built for every row; for a skipped row it is simply not added
                // to the list.
                WPChallenge challenge = new WPChallenge();
                String challengeId = cursor.getString(0);

                // Utils.isArrayContains decides membership. A matching row stays in the table and
                // is only left out of the result.
                if(challengeIdsTab != null && Utils.isArrayContains(challengeId, challengeIdsTab)){
                    //challengeId was contain inside array => challenge does'nt added
                }else{
                    challenge.setmChallengeId(challengeId);
                    challenge.setmChallengeTitle(cursor.getString(3));
                    challenge.setmChallengeOwnerThumbnailURL(cursor.getString(4));
                    challenge.setmChallengeOwnerNickName(cursor.getString(5));
                    challenge.setmChallengeImageURL(cursor.getString(6));
                    challenge.setmChallengeTransformedImageURL(cursor.getString(7));
                    challenge.setmChallengeTransformedThumbnailImageURL(cursor.getString(11));
                    challenge.setmChallengeCreationDate(cursor.getInt(8));
                    challenge.setmChallengeQuiz(cursor.getString(10));
                    challenge.setmChallengeSharedType(cursor.getString(15));
                    challenge.setmChlallengeMarker(cursor.getString(16));
                    challenge.setmChallengeLikeCounter(cursor.getInt(17));
                    challengeList.add(challenge);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return challengeList;
    }

    @Override
    public List<WPChallenge> getAllPublicChalengesExceptTakedUp(String[] challengeIdsTab){

        // The three wrappers differ only in the type string passed in, which must equal the
        // shared_type stored with the rows.
        return getAllChalengesExceptTakedUp(challengeIdsTab,"wp_public_type");
    }



    @Override
    public List<WPChallenge> getAllFBFriendsChalengesExceptTakedUp(String[] challengeIdsTab){

        // Same filter, using the Facebook-friends type string.
        return getAllChalengesExceptTakedUp(challengeIdsTab,"wp_fb_type");
    }

    @Override
    public List<WPChallenge> getMyChalengesExceptTakedUp(String[] challengeIdsTab) {
        // Same filter, using the with-me type string.
        return getAllChalengesExceptTakedUp(challengeIdsTab,"wp_with_me_type");
    }

    @Override
    public WPChallenge getChallenge(String id){
        WPChallenge challenge = null;

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        // A null or empty id returns null without a query, as does an id with no row. Otherwise
        // the first matching row is mapped.
        if(!TextUtils.isEmpty(id)){

            Cursor cursor = sSQLiteDatabase.query("challenge", new String[] {
                            "id",
                            "owner_id",
                            "viewing_duration_sec",
                            "title",
                            "owner_thum_url",
                            "owner_name",
                            "image_url",
                            "tr_image_url",
                            "creation_date",
                            "expiration_date",
                            "quiz",
                            "tr_thum_image_url",
                            "coments",
                            "followers",
                            "liked_by",
                            "shared_type",
                            "challenge_marker",
                            "challenge_like_counter" }, "id=?",
                    new String[] { id }, null, null, null, null);

            // Zero rows closes the cursor and returns null. Otherwise the cursor is moved to the
            // first row before it is read.
            if (cursor != null){
                if(cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                } else
                    cursor.moveToFirst();
            }
            challenge = new WPChallenge();
            challenge.setmChallengeId(cursor.getString(0));
            challenge.setmChallengeTitle(cursor.getString(3));
            challenge.setmChallengeOwnerThumbnailURL(cursor.getString(4));
            challenge.setmChallengeOwnerNickName(cursor.getString(5));
            challenge.setmChallengeImageURL(cursor.getString(6));
            challenge.setmChallengeTransformedImageURL(cursor.getString(7));
            challenge.setmChallengeTransformedThumbnailImageURL(cursor.getString(11));
            challenge.setmChallengeCreationDate(cursor.getInt(8));
            challenge.setmChallengeQuiz(cursor.getString(10));
            challenge.setmChallengeSharedType(cursor.getString(15));
            challenge.setmChlallengeMarker(cursor.getString(16));
            challenge.setmChallengeLikeCounter(cursor.getInt(17));
            cursor.close();
        }
        return challenge;
    }

    @Override
    public int getChallengesCount() {
        // Counts by loading every challenge row and taking the cursor's row count.
        String countQuery = "SELECT  * FROM challenge";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }


    @Override
    public void addChallenge(WPChallenge  challenge) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        // An existing id makes insert return -1 and leaves the old row as it is.
        // addChallengeOrUpdate is the path that overwrites.
        ContentValues values = challenge.getChallengeContentValue();

        sSQLiteDatabase.insert("challenge", null, values);
    }

    @Override
    public void addChallengeOrUpdate(ContentValues challengeValues,String challengeId){

        // An upsert done in two steps: look up by id, then insert or update. With id "abc" absent
        // it inserts the values; with "abc" present it updates only the columns the values
        // contain.
        WPChallenge oldChallenge = this.getChallenge(challengeId);

        if(oldChallenge ==null || TextUtils.isEmpty(oldChallenge.getmChallengeId())){
            //Challenge is not in DataBase
            this.addChallenge(challengeValues);
        }else{
            // Called only when a row with this id exists, so the update changes that one row.
            this.updateChallenge(challengeValues, challengeId);
        }
    }

    /**
     * Uses the shared connection without the reopen check. Through addChallengeOrUpdate it is
     * already open, because getChallenge reopened it just before.
     */
    @Override
    public void addChallenge(ContentValues  challenge) {
        sSQLiteDatabase.insert("challenge", null, challenge);
    }

    /**
     * A null array is ignored. An element that is not a JSONObject throws JSONException. Each element
     * is written on its own through addChallengeOrUpdate.
     */
    @Override
    public void addChallenges(JSONArray quizs, String sharedType) throws JSONException {

        if (quizs != null) {
            if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                sSQLiteDatabase = this.getWritableDatabase();
            }


            // Each element is written separately, with no surrounding transaction. A JSONException
            // at index i leaves elements 0 to i-1 already stored.
            for (int i = 0; i < quizs.length(); i++) {
                WPChallenge  challenge = new WPChallenge();
                // getmChallengeId is read only after getChallengeFromJson has been called on the
                // same object.
                ContentValues values = challenge.getChallengeFromJson(quizs.getJSONObject(i),sharedType);

                this.addChallengeOrUpdate(values,challenge.getmChallengeId());
            }
        }
    }

    @Override
    public int updateChallenge(WPChallenge challenge) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        ContentValues values = challenge.getChallengeContentValue();

        return sSQLiteDatabase.update("challenge", values, "id = ?",
                new String[] { String.valueOf(challenge.getmChallengeId()) });
    }

    /**
     * Changes only the columns present in values for the row with challengeId. Like
     * addChallenge(ContentValues), it expects the shared connection already open, as it is when
     * reached from addChallengeOrUpdate.
     */
    public int updateChallenge(ContentValues values, String challengeId) {

        return sSQLiteDatabase.update("challenge", values, "id = ?",
                new String[] { String.valueOf(challengeId) });
    }

    @Override
    public void deleteChallenge(WPChallenge challenge) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        sSQLiteDatabase.delete("challenge", "id = ?",
                new String[] { String.valueOf(challenge.getmChallengeId()) });
    }

    @Override
    public void deleteAllChallenges(String sharedType) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        // The one delete is wrapped in a transaction, so setTransactionSuccessful must run before
        // endTransaction or the delete is rolled back.
        sSQLiteDatabase.beginTransaction();
        sSQLiteDatabase.delete("challenge", "shared_type = ?",
                new String[] {sharedType });
        sSQLiteDatabase.setTransactionSuccessful();
        sSQLiteDatabase.endTransaction();
    }

    @Override
    public void deleteAllChallenges() {

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        sSQLiteDatabase.beginTransaction();
        // A null where clause deletes every row in the challenge table, whatever its shared_type.
        sSQLiteDatabase.delete("challenge", null,null);
        sSQLiteDatabase.setTransactionSuccessful();
        sSQLiteDatabase.endTransaction();
    }

    public void deleteAllChallengesExceptTakedUp(){
        // With no taken-up list, only public-type rows are deleted. With a list, every row of any
        // type whose id is not in it is deleted. For example, ["a","b"] gives "id NOT IN (?,?)".
        // An empty, non-null array makes makePlaceholders throw.
        String[] challenges = WPAccountPreference.getChallengesTakedUpTable();

        if(challenges == null){
            this.deleteAllChallenges("wp_public_type");
        }else{
            if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                sSQLiteDatabase = this.getWritableDatabase();
            }

            // delete() adds the WHERE keyword itself
            String  whereClause = "id NOT IN (" + makePlaceholders(challenges.length)+")";

            sSQLiteDatabase.delete("challenge",whereClause,challenges);
        }
    }

    //****************************THEME QUESTION****************************
    @Override
    public void addQuestionTheme(WPQuestionTheme questionTheme) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        // A question text already stored conflicts with the key. insert returns -1 and the first
        // stored version remains.
        ContentValues values = questionTheme.getQuestionThemeContentValue();

        sSQLiteDatabase.insert("themequestion", null, values);
    }


    @Override
    public void addQuestionTheme(ContentValues questionTheme) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        // Same insert, but from values the caller has already built.
        sSQLiteDatabase.insert("themequestion", null, questionTheme);
    }

    @Override
    public List<String> getAllThemes() {
		/*  Select Query*/
        String selectQuery = "SELECT DISTINCT theme FROM themequestion";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(selectQuery, null);

        List<String> allThemeList = new ArrayList<String>();

        if (cursor.moveToFirst()) {
            do {
                String theme = cursor.getString(0);
                allThemeList.add(theme);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return allThemeList;
    }


    @Override
    public List<WPQuestionTheme> getAllQuestionForTheme(String theme) {
        String selectQuery = "SELECT * FROM themequestion WHERE "
                + "theme = ?";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        // String.valueOf turns a null theme into the text "null", so a null argument matches only
        // a theme literally named that.
        Cursor cursor = sSQLiteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(theme) });

        List<WPQuestionTheme> allQuestionThemeList = new ArrayList<WPQuestionTheme>();

        if (cursor.moveToFirst()) {
            do {
                WPQuestionTheme questionTheme = new WPQuestionTheme();
                // Columns 0 to 5 follow the themequestion schema: question text, theme, right
                // answer, then the three other answers.
                questionTheme.setmQuestion(cursor.getString(0));
                questionTheme.setmTheme(cursor.getString(1));
                questionTheme.setmGoodAnswer(cursor.getString(2));
                questionTheme.setmAnswerOne(cursor.getString(3));
                questionTheme.setmAnswerTwo(cursor.getString(4));
                questionTheme.setmAnswerThree(cursor.getString(5));
                allQuestionThemeList.add(questionTheme);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allQuestionThemeList;
    }

    @Override
    public void deleteAllQuestionTheme() {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        // Clears every question of every theme in one committed transaction.
        sSQLiteDatabase.beginTransaction();
        sSQLiteDatabase.delete("themequestion", null,null);
        sSQLiteDatabase.setTransactionSuccessful();
        sSQLiteDatabase.endTransaction();
    }

    //****************************CONTACT PHONE****************************

    @Override
    public int getContactPhoneCount() {
        // Counts by loading every contact row and taking the cursor's row count.
        String countQuery = "SELECT  * FROM contact";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public synchronized void addContactPhoneIfNecessary(WPContact contactPhone) {
        // The display name is the key used to avoid duplicates. A null contact or an empty name is
        // ignored. An exact name match merges into the saved row; any other name inserts a new
        // row.
        if(contactPhone!= null && !TextUtils.isEmpty(contactPhone.getDisplayName())){

            WPContact  contactPhoneSaved = getContactPhoneWithName(contactPhone.getDisplayName());

            if(contactPhoneSaved != null){
                this.mergeContactPhone(contactPhoneSaved,contactPhone);
            }else{
                if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
                    sSQLiteDatabase = this.getWritableDatabase();
                }
                ContentValues values = contactPhone.getContactPhoneContentValue();
                sSQLiteDatabase.insert("contact", null, values);
            }
        }
    }

    /**
     * Fills only the gaps in the saved contact and never overwrites a value it already has. For
     * example, a saved "Ann" with no image takes the new image. It returns false only when either
     * argument is null.
     */
    private Boolean mergeContactPhone(WPContact contactPhoneSaved, WPContact contactPhoneNew) {

        if(contactPhoneSaved != null && contactPhoneNew != null){

            // The image is copied only when the saved one is empty and the new one is not.
            if(TextUtils.isEmpty(contactPhoneSaved.getmImgUri()) && !TextUtils.isEmpty(contactPhoneNew.getmImgUri())){
                contactPhoneSaved.setmImgUri(contactPhoneNew.getmImgUri());
            }

            List<String> phoneListSaved = contactPhoneSaved.getmPhoneList();
            List<String> phoneListNew = contactPhoneNew.getmPhoneList();

            // A saved contact with no phone list takes the whole new list. Otherwise only the
            // first new number goes into the first empty (null) entry, since a saved contact is
            // read back with exactly two entries, one per phone column. For example, saved
            // ["111", null] and new ["222","333"] give ["111","222"]. A number already saved is
            // not taken again.
            if(phoneListSaved == null && phoneListNew != null){

                contactPhoneSaved.setmPhoneList(phoneListNew);
            }else{
                if(phoneListNew != null && phoneListNew.size() > 0 && phoneListSaved.contains(null)
                        && !phoneListSaved.contains(phoneListNew.get(0))){
                    phoneListSaved.set(phoneListSaved.indexOf(null), phoneListNew.get(0));
                    contactPhoneSaved.setmPhoneList(phoneListSaved);
                }
            }

            List<String> emailListSaved = contactPhoneSaved.getmEmailList();
            List<String> emailListNew = contactPhoneNew.getmEmailList();

            // Emails follow the same rule as phones: the whole new list when none is saved,
            // otherwise the first new address into the first empty entry, if not saved already.
            if(emailListSaved == null && emailListNew != null){
                contactPhoneSaved.setmEmail(emailListNew);
            }else{
                if(emailListNew != null && emailListNew.size() > 0 && emailListSaved.contains(null)
                        && !emailListSaved.contains(emailListNew.get(0))){
                    emailListSaved.set(emailListSaved.indexOf(null), emailListNew.get(0));
                    contactPhoneSaved.setmEmail(emailListSaved);
                }
            }

            // The saved contact is written back by its own id even when nothing changed.
            this.updateContactPhone(contactPhoneSaved);
            return true;
        }
        return false;
    }

    @Override
    public void updateContactPhone(WPContact  contactPhone) {
        // Updates the row whose id matches the contact. An id with no row changes nothing.
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        ContentValues values = contactPhone.getContactPhoneContentValue();
        sSQLiteDatabase.update("contact", values, "id = ?",
                new String[] { String.valueOf(contactPhone.getmContactId()) });
    }

    @Override
    public synchronized List<WPContact> getAllContactPhone() {
        List<WPContact> contactPhoneList = new ArrayList<WPContact>();
        // Select All Query
        String selectQuery = "SELECT  * FROM contact"
                + " ORDER BY "
                + "name COLLATE NOCASE ASC ";

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }
        Cursor cursor = sSQLiteDatabase.rawQuery(selectQuery, null);

        if(!cursor.isClosed() && cursor.moveToFirst()){
            do {
                WPContact contactPhone = new WPContact();
                contactPhone.setmContactId(cursor.getString(0));
                contactPhone.setDisplayName(cursor.getString(1));
                contactPhone.setmImgUri(cursor.getString(2));

                // Each list always gets two entries that mirror the two phone columns, and an
                // entry is null when its column is NULL. mergeContactPhone depends on those null
                // slots.
                List<String> phoneList = new ArrayList<String>();
                phoneList.add(0, cursor.getString(3));
                phoneList.add(1, cursor.getString(4));

                contactPhone.setmPhoneList(phoneList);

                List<String> emailList = new ArrayList<String>();
                emailList.add(0, cursor.getString(5));
                emailList.add(1, cursor.getString(6));

                contactPhone.setmEmail(emailList);

                // Adding contact to list
                contactPhoneList.add(contactPhone);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return contactPhoneList;
    }

    /**
     * Unlike the other contact readers, this one also sets the contact type from column 7. The id
     * must not be null, because Android throws IllegalArgumentException when a selection argument
     * is null. An id with no row returns null.
     */
    @Override
    public WPContact getContactPhoneWithId(String contactId) {

        WPContact contact = null;

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        Cursor cursor = sSQLiteDatabase.query("contact", new String[] {
                        "id",
                        "name",
                        "image_uri",
                        "phone_number_1",
                        "phone_number_2",
                        "email_1",
                        "email_2",
                        "contact_account_type"},"id=?",
                new String[] { contactId }, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            contact = new WPContact();
            contact.setmContactId(cursor.getString(0));
            contact.setDisplayName(cursor.getString(1));
            contact.setmImgUri(cursor.getString(2));

            List<String> phoneList = new ArrayList<String>();
            phoneList.add(0, cursor.getString(3));
            phoneList.add(1, cursor.getString(4));

            contact.setmPhoneList(phoneList);

            List<String> emailList = new ArrayList<String>();
            emailList.add(0, cursor.getString(5));
            emailList.add(1, cursor.getString(6));

            contact.setmEmail(emailList);

            //Contact Type
            contact.setmContactType(cursor.getString(7));
        }
        // Only the cursor is closed; the shared connection stays open for the other callers.
        cursor.close();
        return contact;
    }


    @Override
    public List<WPContact> searchContacts(String contactName) {
        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        List<WPContact> contactList = new ArrayList<WPContact>();

        // LIKE with the name wrapped in % matches anywhere in the name, and SQLite ignores case
        // for ASCII letters. For example, "an" matches "Ann" and "Dan". A % or _ typed into the
        // name also acts as a wildcard.
        Cursor cursor = sSQLiteDatabase.query("contact", new String[] {
                "id",
                "name",
                "image_uri",
                "phone_number_1",
                "phone_number_2",
                "email_1",
                "email_2",
                "contact_account_type"}, "name LIKE ? ",
                new String[] { "%"+contactName+"%" }, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                WPContact contact = new WPContact();
                contact.setmContactId(cursor.getString(0));
                contact.setDisplayName(cursor.getString(1));
                contact.setmImgUri(cursor.getString(2));

                List<String> phoneList = new ArrayList<String>();
                phoneList.add(0, cursor.getString(3));
                phoneList.add(1, cursor.getString(4));
                contact.setmPhoneList(phoneList);

                List<String> emailList = new ArrayList<String>();
                emailList.add(0, cursor.getString(5));
                emailList.add(1, cursor.getString(6));

                contact.setmEmail(emailList);

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Phone contacts followed by Facebook contacts
        contactList.addAll(searchFBContacts(contactName));

        // return contact list
        return contactList;
    }


    /**
     * Exact name match, compared case-sensitively by SQLite's default collation. Only the first
     * matching row is returned, without its contact type, and no match returns null.
     */
    public synchronized WPContact getContactPhoneWithName(String name) {

        WPContact contactPhone = null;

        if (sSQLiteDatabase == null || !sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase = this.getWritableDatabase();
        }

        Cursor cursor = sSQLiteDatabase.query("contact", new String[] {"id",
                        "name",
                        "image_uri",
                        "phone_number_1",
                        "phone_number_2",
                        "email_1",
                        "email_2",
                        "contact_account_type" }, "name=?",
                new String[] { name }, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            contactPhone = new WPContact();
            contactPhone.setmContactId(cursor.getString(0));
            contactPhone.setDisplayName(cursor.getString(1));
            contactPhone.setmImgUri(cursor.getString(2));

            List<String> phoneList = new ArrayList<String>();
            phoneList.add(0, cursor.getString(3));
            phoneList.add(1, cursor.getString(4));
            contactPhone.setmPhoneList(phoneList);

            List<String> emailList = new ArrayList<String>();
            emailList.add(0, cursor.getString(5));
            emailList.add(1, cursor.getString(6));

            contactPhone.setmEmail(emailList);
        }
        cursor.close();

        // return contact
        return contactPhone;
    }

    //***************FACEBOOK CONTACTS*************************
    @Override
    public List<WPContact> getAllFBContacts(){
        // Returns the shared list itself, not a copy. It is null until one of the setAllFBContacts
        // methods has run.
        return sFBContactList;
    }


    @Override
    public List<WPContact> getAllFBContacts(ArrayList<String> fbIdArray) {
        // Keeps the stored name order of the contacts. An id repeated in fbIdArray adds the same
        // contact twice. A null list or a null array gives an empty result.
        List<WPContact> contactList = getAllFBContacts();
        List<WPContact> contactListresult  = new ArrayList<WPContact>();

        if(contactList != null && fbIdArray != null){
            for (WPContact contact : contactList) {
                for (String id : fbIdArray) {
                    if(id.equals(contact.getmContactFBId())){
                        contactListresult.add(contact);
                    }
                }
            }
        }
        return contactListresult;
    }

    @Override
    public void setAllFBContacts(JSONObject wPFBContactJson){
        // Needs a "data" array. If any element makes JSONException stop the loop, the contacts
        // parsed before it are still sorted and stored.
        if(wPFBContactJson!= null && wPFBContactJson.has("data")){

            List<WPContact> fBContactList  = new ArrayList<WPContact>();

            try {

                JSONArray jsonDataArray = wPFBContactJson.getJSONArray("data");

                if(jsonDataArray!= null){
                    for (int i = 0; i < jsonDataArray.length(); i++) {
                        JSONObject jsonData = jsonDataArray.getJSONObject(i);
                        if(jsonData!= null){
                            WPContact  wpContact = new WPContact();
                            wpContact.setFBData(jsonData);
                            fBContactList.add(wpContact);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sorts by lowercased display name so that getAllFBContacts and searchFBContacts
            // return contacts alphabetically.
            Collections.sort(fBContactList, new Comparator<WPContact>() {
                @Override
                public int compare(WPContact a, WPContact b) {
                    return a.getDisplayName().toLowerCase().compareTo(b.getDisplayName().toLowerCase());
                }
            });

            // Replaces the reference whole. Code still holding the previous list keeps the old
            // contents.
            sFBContactList =  fBContactList;
        }
    }

    /**
     * Builds contacts from each Facebook SDK GraphUser's inner JSON, the same way as the JSON
     * variant. A null list leaves the previous contacts in place.
     */
    @Override
    public void setAllFBContacts(List<GraphUser> users) {
        //Parse GraphUser to JSON Objet

        if(users!= null){
            List<WPContact> fBContactList  = new ArrayList<WPContact>();

            for (GraphUser user : users) {
                JSONObject jsonData = user.getInnerJSONObject();
                if(jsonData!= null){
                    WPContact  wpContact = new WPContact();
                    wpContact.setFBData(jsonData);
                    fBContactList.add(wpContact);
                }
            }
            Collections.sort(fBContactList, new Comparator<WPContact>() {
                @Override
                public int compare(WPContact a, WPContact b) {
                    return a.getDisplayName().toLowerCase().compareTo(b.getDisplayName().toLowerCase());
                }
            });

            sFBContactList =  fBContactList;
        }
    }


    public List<WPContact> searchFBContacts(String contactName){

        List<WPContact> fBContactList  = new ArrayList<WPContact>();

        // A null list or an empty name returns an empty list. Otherwise matching ignores case and
        // contacts with an empty display name are skipped.
        if(sFBContactList != null && !TextUtils.isEmpty(contactName)){
            for (WPContact contact : sFBContactList) {
                if(!TextUtils.isEmpty(contact.getDisplayName()) && contact.getDisplayName().toLowerCase().contains(contactName.toLowerCase())){
                    fBContactList.add(contact);
                }
            }
        }
        return fBContactList;
    }

    /**
     * This and the static helpers below do not touch SQLite. They read or write through
     * WPAccountPreference only.
     */
    public static WPAccount getWPAccount(){
        return WPAccountPreference.getAccount();
    }

    public static void saveWPAccount(WPAccount mWpAccount){
        WPAccountPreference.setUserAccount(mWpAccount);
    }

    public static void saveWPAccountFBCoverPhoto(String fBCoverUrl){
        WPAccountPreference.setSNCoverPhoto(fBCoverUrl);
    }

    /**
     * The token and its expiry time are stored together in one call.
     */
    public static void saveSNAuthAccess(String token, long expireDate){
        WPAccountPreference.setSocilaNetworkAuthToken(token, expireDate);
    }

    public static String getSNAuthAccessToken(){
        return WPAccountPreference.getSNAuthToken();
    }

    public static long getSNAuthAccessTokenExipreDate(){
        return WPAccountPreference.getSNAuthTokenExpireDate();
    }


    /**
     * For len 3 this returns "?,?,?". The capacity 2*len-1 is exactly that length. len below 1
     * throws, so callers must check for an empty array first.
     */
    private  String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Joins the raw values with commas instead of placeholders; ["a","b"] gives "a,b" and a null
     * array gives a single space. An empty array throws.
     */
    private  String makePlaceholdersWithdata(String[] challengeIdsTab) {
        String s ;
        if(challengeIdsTab == null){
            s = " ";
        }else{
            int len = challengeIdsTab.length;
            if (len < 1) {
                // It will lead to an invalid query anyway ..
                throw new RuntimeException("No placeholders");
            } else {
                StringBuilder sb = new StringBuilder(len * 2 - 1);
                sb.append(challengeIdsTab[0]);
                for (int i = 1; i < len; i++) {
                    sb.append("," + challengeIdsTab[i]);
                }
                s= sb.toString();
            }
        }

        return s;
    }

    /**
     * Closes the shared connection for every instance. The next DAO call reopens it through its
     * null-or-closed check.
     */
    public static synchronized void closeSQLiteDatabase(){
        if (sSQLiteDatabase != null && sSQLiteDatabase.isOpen()) {
            sSQLiteDatabase.close();
        }
    }

}
