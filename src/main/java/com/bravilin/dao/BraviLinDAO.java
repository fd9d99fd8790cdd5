/*
 * Declares the read, write and delete calls for the four kinds of stored data and holds no logic
 * of its own. What each call does to the database is set by the implementing class.
 */
package com.bravilin.dao;

import android.content.ContentValues;

import com.facebook.model.GraphUser;
import com.bravilin.models.WPChallenge;
import com.bravilin.models.WPContact;
import com.bravilin.models.WPMemoChallenge;
import com.bravilin.models.WPQuestionTheme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage contract for challenges, question themes, contacts and memo challenges. WPDAOFactory
 * hands out a single BraviLinDAOImplementation of it.
 */
public interface BraviLinDAO {
	//Generic DB Operations
	void addChallenge(WPChallenge challenge);
	int updateChallenge(WPChallenge challenge);
	void deleteChallenge(WPChallenge challenge);
	WPChallenge getChallenge(String challengeId);
	int getChallengesCount();
	List<WPChallenge> getAllChalenges() ;
	void deleteAllChallenges();
	/**
	 * This overload takes a shared type, unlike the no-argument form.
	 */
	void deleteAllChallenges(String sharedType);
	void addQuestionTheme(WPQuestionTheme questionTheme);
	void deleteAllQuestionTheme();
	List<String> getAllThemes();
	List<WPQuestionTheme> getAllQuestionForTheme(String questionTheme);
	/**
	 * Facebook contacts can be passed either as a raw JSON object or as a list of GraphUser
	 * objects from the Facebook SDK.
	 */
	void setAllFBContacts(JSONObject jsonObject);
	void setAllFBContacts(List<GraphUser> usersList);
	void addContactPhoneIfNecessary(WPContact contact);
	void updateContactPhone(WPContact contact);
	WPContact getContactPhoneWithId(String contactid);
	void addMemoChallenge(WPMemoChallenge wpMemoChal);
	void deleteMemoChallenge(WPMemoChallenge wpMemoChal);
	List<WPMemoChallenge> getAllMemoChallenge() ;
	
	/**
	 * These variants take a ready-built ContentValues row instead of a model object, and
	 * addChallengeOrUpdate also takes the id of the row.
	 */
	void addChallenge(ContentValues challengeValues);
   	void addChallengeOrUpdate(ContentValues challengeValues,String Id);
	/**
	 * Declares JSONException, so callers that pass server data must handle malformed entries
	 * themselves.
	 */
	void addChallenges(JSONArray chalenges, String sharedType) throws JSONException ;
	
	/**
	 * These queries take an array of taken-up challenge ids. The ExceptTakedUp forms leave those
	 * ids out and getAllChalengesTakedUp selects them. Only the first one also takes a shared
	 * type.
	 */
	List<WPChallenge> getAllChalengesExceptTakedUp(String[] takupedChallengesId, String sharedType);
	List<WPChallenge> getMyChalengesExceptTakedUp(String[] takupedChallengesId);
	List<WPChallenge> getAllChalengesTakedUp(String[] takupedChallengesId);
	List<WPChallenge> getAllPublicChalengesExceptTakedUp(String[] takupedChallengesId);
	List<WPChallenge> getAllFBFriendsChalengesExceptTakedUp(String[] takupedChallengesId);
	
	void addQuestionTheme(ContentValues themeQuestionValues);
	List<WPContact> getAllContactPhone();
	int getContactPhoneCount();
	List<WPContact> getAllFBContacts();
	List<WPContact> getAllFBContacts(ArrayList<String> facebookFriendsPicturesList);
	List<WPContact> searchContacts(String query);
	
	
}
