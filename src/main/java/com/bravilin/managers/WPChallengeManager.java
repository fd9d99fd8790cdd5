/*
 * Coordinates challenges for the app's wall and quiz screens, with local storage, preference
 * timestamps and web requests behind it. Wall lists are read from the database through
 * BraviLinChallengeProvider, minus ids kept in WPAccountPreference as taken up or burned. When
 * connected and a per-type timestamp has gone stale, a web fetch is also started. A static shared
 * type string ("wp_with_me_type", "wp_fb_type", otherwise public) decides which list the filter
 * methods return. Sending a quiz uploads three image files that the pointillize filter paths wrote
 * earlier under index 1. mIsFIlterProcessing marks a filter run as in progress.
 */
package com.bravilin.managers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jabistudio.androidjhlabs.filter.PointillizeFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.bravilin.BraviLinApplication;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.models.WPAccount;
import com.bravilin.models.WPChallenge;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPMemoChallenge;
import com.bravilin.models.WPQuestionTheme;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinChallengeProvider;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.BitmapUtils;
import com.bravilin.utils.ConnectivityUtils;
import com.bravilin.utils.Utils;
import com.bravilin.utils.WPImageStorage;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class WPChallengeManager extends Manager {

	/**
	 * Validity windows are in seconds and are multiplied by 1000 where used: 30 s (30000 ms) for
	 * pull to refresh, 600 s (600000 ms) for a normal wall read, and 86400 s (86400000 ms) for
	 * question themes.
	 */
	private static final long PULL_TO_REFRESH_CACHE_VALIDITY = 30;
	private static final long ONE_DAY_IN_SECONDE = 24 * 60 * 60;
	private static final long CACHE_VALIDITY = 600;
	/**
	 * Lazily created singleton; every caller shares its state through getInstance.
	 */
	private static WPChallengeManager instance = null;
	/**
	 * Broadcast action sent each time a filter method is called with handleFilterNotification set,
	 * before the list is read.
	 */
	public static final String WP_WALL_CHALLENGE_FILTER_UPDATED = "com.WP_WALL_CHALLENGE_FILTER_UPDATED";
	/**
	 * Broadcast action sent once a filtered image file has been written under index 1.
	 */
	public static final String WP_IMAGE_FILTRED = "com.WP_IMAGE_FILTRED";
	/**
	 * Set to true when a filter run starts. saveWPFiltredImgTask sets it back to false, and so does
	 * the file path variant of processImgPointillizeFilter once its run ends.
	 */
	public boolean mIsFIlterProcessing = false;
	/**
	 * Static, so every instance sees the same wall filter; it starts as public and is read by each
	 * filter method and by load-more requests.
	 */
	private static String sCurrentChallengeSharedType = "wp_public_type";
	/**
	 * Last id requested from the web service by getWPChallengeById. It starts as a single space,
	 * which is not empty, so a real id differs from it on the first lookup.
	 */
	private String mCurrentChallengeId = " ";
	/**
	 * Image uri handed over from outside the challenge screens, kept until replaced.
	 */
	private static Uri sImageUriChallengeFromExt = null;

	/**
	 * Creates the instance on first call and returns that same object afterwards.
	 */
	public static WPChallengeManager getInstance() {
		if (instance == null) {
			instance = new WPChallengeManager();
		}
		return instance;

	}
	
	
	/*********************** CHALLENGE SENDING *****************************/
	
	public void sendWPChallengeQuiz(WPChallengeQuizCollcetion wPChallengeQuiz, boolean mIsChallengeToBeSendToPublic, boolean mIsChallengeToBeSendToAllMyWPFriends)
	{
		WPAccount wPCurrentAccount = WPAccountManager.getInstance().getCurrentWPAccount();
		boolean isSendToWPFriends;
		// Public sending wins: when the public flag is set, the send-to-all-friends flag is forced
		// to false whatever the caller passed.
		if(mIsChallengeToBeSendToPublic)
		{
			isSendToWPFriends = false;
		}
		else
		{
			isSendToWPFriends = mIsChallengeToBeSendToAllMyWPFriends;
		}
		
		// The JSON reads the selected contact list, so it must be built before that list is
		// cleared at the end of this method.
		JSONObject jsonToSend = wPChallengeQuiz.getWPChallengeQuizJsonStream(wPCurrentAccount, WPFriendsManager.getsSelectedContactList(), mIsChallengeToBeSendToPublic, isSendToWPFriends);
		// Index 1 with filtered false or true gives the original and the filtered image paths, and
		// the thumbnail uses the same index, matching where the filter methods save their output.
		File originalFile = Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, false);
		File filtredFile = Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true);
		File thumbnailFile = Utils.getWPThumbnailFiltredImgaeOutputMediaFile(1);
		// The keys "photo", "filtered_photo" and "thumb_photo" name the three uploaded parts sent
		// with the JSON body.
		HashMap<String, File> fileMap = new HashMap<String, File>();
		fileMap.put("photo", originalFile);
		fileMap.put("filtered_photo", filtredFile);
		fileMap.put("thumb_photo", thumbnailFile);
		BraviLinChallengeProvider.getInstance().sendWPChallengeQuiz(fileMap, jsonToSend.toString());
		// The same JSON string and original file are kept as a local memo with status "not_send".
		saveSentWPChallengeInMemo(jsonToSend.toString(), originalFile);
		// Clearing the selection means the next quiz starts with no contacts chosen.
		WPFriendsManager.setsSelectedContactList(null);
	}
	
	
	/*********************** CHALLENGE MEMO *****************************/
	
	public synchronized void saveSentWPChallengeInMemo(String ChallengeJsonContent, File originalFile)
	{
		// Saves one sent quiz as a memo with a fresh numeric id and a copy of its original image;
		// synchronized so two saves cannot read the same highest id.
		List <WPMemoChallenge> wPMemoChallengeList= getWPMemoChallenges();
		Date now = new Date();
		WPMemoChallenge memoChallenge = null ;
		int memoChallengeListSize = 0;
		int memoChallengeLastId = 0;
		memoChallenge = new WPMemoChallenge();
		memoChallenge.setmMemoChallengeStatus("not_send");
		memoChallenge.setmMemoChallengeCreationDate(now.getTime());
		memoChallenge.setmMemoChallengeContent(ChallengeJsonContent);
		if(wPMemoChallengeList != null)
		{
			memoChallengeListSize = wPMemoChallengeList.size();
			// Every stored id must parse as an int, or Integer.parseInt throws
			// NumberFormatException. Example: ids "3", "7", "5" give 7, so the new memo gets id
			// "8".
			for (WPMemoChallenge savedMemoChallenge : wPMemoChallengeList) {
				memoChallengeLastId = Math.max(memoChallengeLastId, Integer.parseInt(savedMemoChallenge.getmMemoChallengeId()));
			}
		}
		
		// drop the last saved memo once the limit is exceeded
		if(memoChallengeListSize > AppConfig.sChallengeMemoSaveLimit)
		{
			// Only one memo, the one at the end of the returned list, is removed per call, along
			// with its stored image paths.
			WPMemoChallenge wpMemoChallenge = wPMemoChallengeList.get(memoChallengeListSize -1);
			if(wpMemoChallenge != null)
			{
				WPDAOFactory.getInstance().getBraviLinDAO().deleteMemoChallenge(wpMemoChallenge);
				WPImageStorage.removeWPSentImgFilePaths(wpMemoChallenge.getmMemoChallengeId());
				memoChallengeListSize--;
			}
		}
		
		// The id is the highest stored id plus one, so it never takes the id of a memo still kept
		// once the oldest ones have been dropped.
		memoChallenge.setmMemoChallengeId(String.valueOf((memoChallengeLastId + 1)));
		// The new memo is stored before its image, and the image is filed under the same id
		// string.
		WPDAOFactory.getInstance().getBraviLinDAO().addMemoChallenge(memoChallenge);
		 WPImageStorage.saveWPMemoImg(originalFile,
		String.valueOf(memoChallenge.getmMemoChallengeId()));
	}
	
	public List <WPMemoChallenge> getWPMemoChallenges()
	{
		// Returns whatever the DAO returns; saveSentWPChallengeInMemo handles a null result as an
		// empty list.
		return WPDAOFactory.getInstance().getBraviLinDAO().getAllMemoChallenge();
		
	}
	
	/*********************** GET ALL SHARED CHALLENGES ACCORDING TO FILTER *****************************/
	/**
	 * returns public challenges
	 */
	public List<WPChallenge> getAllPublicChalengesExceptTakedUpAndBurned(boolean isPullToRefresh) {


		// Challenges the user has taken up and those burned are merged into one exclusion array
		// for the database query.
		String[] table = Utils.combine(
				WPAccountPreference.getChallengesTakedUpTable(),
				WPAccountPreference.getChallengesBurnedTable());
		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getAllPublicChalengesExceptTakedUpFromDb(table);
		// Both checks use the same stored public-wall time, with the 600 s window and the 30 s
		// pull-to-refresh window.
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallPublicChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullToRefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallPublicChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		// && binds tighter than ||, so a normal read can refresh only after the 600 s window,
		// while a pull to refresh can also refresh after the shorter 30 s one. Nothing is fetched
		// while offline.
		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullToRefreshCacheOutOfDate || isCacheOutOfDate)) {

			// The timestamp is written before the request is issued, so it is updated whatever the
			// request's outcome.
			Date now = new Date();
			WPAccountPreference
					.setWallPublicChallengeLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_public_type");
		}

		// The list was read from the database before any fetch started, so this call returns what
		// was stored at that point.
		return results;
	}
	
	/**
	 * Same as the public read above, but only burned challenges are excluded, so taken-up ones
	 * stay in the list.
	 */
	public List<WPChallenge> getAllPublicChalengesExceptBurned(boolean isPullToRefresh) {

		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getAllPublicChalengesExceptTakedUpFromDb(
						WPAccountPreference.getChallengesBurnedTable());
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallPublicChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullToRefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallPublicChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullToRefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallPublicChallengeLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_public_type");
		}

		return results;
	}
	
	public List<WPChallenge> getAllPublicChalenges(boolean isPullToRefresh) {

		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getAllPublicChalengesExceptTakedUpFromDb(new String[] {});
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallPublicChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullToRefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallPublicChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullToRefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallPublicChallengeLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_public_type");
		}

		return results;
	}

	/**
	 * returns challenges only shared with me
	 */
	public List<WPChallenge> getAllChalengesOnlySharedWithMeExceptTakedUpAndBurned(boolean isPullToRefresh) {


		// Same flow as the public read, but for challenges shared with the user, fetched with type
		// "wp_with_me_type".
		String[] table = Utils.combine(
				WPAccountPreference.getChallengesTakedUpTable(),
				WPAccountPreference.getChallengesBurnedTable());
		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getMyChalengesExceptTakedUpFromDb(table);
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullTORefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullTORefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallMyChallengesLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_with_me_type");
		}

		return results;
	}
	
	public List<WPChallenge> getAllChalengesOnlySharedWithMeExceptBurned(boolean isPullToRefresh) {


		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getMyChalengesExceptTakedUpFromDb(
						WPAccountPreference.getChallengesBurnedTable());
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullTORefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullTORefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallMyChallengesLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_with_me_type");
		}

		return results;
	}

	public List<WPChallenge> getAllChalengesOnlySharedWithMe(boolean isPullToRefresh) {


		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getMyChalengesExceptTakedUpFromDb( new String[] {});
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullTORefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getWallChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullTORefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallMyChallengesLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_with_me_type");
		}

		return results;
	}

	/**
	 * returns challenges only shared with my FB Friends
	 */
	public List<WPChallenge> getAllChalengesSharedWithFBFreiendsExceptTakedUpAndBurned(boolean isPullToRefresh) {


		// Same flow again for the "wp_fb_type" wall, using its own last-update timestamp.
		String[] table = Utils.combine(
				WPAccountPreference.getChallengesTakedUpTable(),
				WPAccountPreference.getChallengesBurnedTable());
		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getAllFBFriendsChalengesExceptTakedUpFromDb(table);
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getWallFBFriendChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullToRefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getWallFBFriendChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullToRefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallFBFriendChallengeLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_fb_type");
		}

		return results;
	}
	
	public List<WPChallenge> getAllChalengesSharedWithFBFreiendsExceptBurned(boolean isPullToRefresh) {


		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getAllFBFriendsChalengesExceptTakedUpFromDb(
						WPAccountPreference.getChallengesBurnedTable());
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getWallFBFriendChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullToRefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getWallFBFriendChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullToRefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallFBFriendChallengeLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_fb_type");
		}

		return results;
	}
	
	public List<WPChallenge> getAllChalengesSharedWithFBFreiends(boolean isPullToRefresh) {


		List<WPChallenge> results = BraviLinChallengeProvider.getInstance()
				.getAllFBFriendsChalengesExceptTakedUpFromDb(new String[] {});
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getWallFBFriendChallengeLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);
		boolean isPullToRefreshCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getWallFBFriendChallengeLastUpdateInMillis(),
				PULL_TO_REFRESH_CACHE_VALIDITY * 1000);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())
				&& (isPullToRefresh && isPullToRefreshCacheOutOfDate || isCacheOutOfDate)) {

			Date now = new Date();
			WPAccountPreference
					.setWallFBFriendChallengeLastUpdateInMillis(now.getTime());
			BraviLinChallengeProvider.getInstance()
					.retrieveWallChallengesFromWsByType(
							"wp_fb_type");
		}

		return results;
	}
	
	/**
	 * Returns the taken-up id table from preferences; the isPullToRefresh argument is not read.
	 */
	public String[]  getAllChalengeIdsTakedUp(boolean isPullToRefresh) {

		return WPAccountPreference
				.getChallengesTakedUpTable();
	}
	
	
	/**
	 * Zeroes the three wall timestamps so that the next wall read measures staleness from time
	 * zero.
	 */
	public void resetChallengesLastUpDate()
	{
		WPAccountPreference
		.setWallFBFriendChallengeLastUpdateInMillis(0);
		WPAccountPreference
		.setWallMyChallengesLastUpdateInMillis(0);
		WPAccountPreference
		.setWallPublicChallengeLastUpdateInMillis(0);
	}
	
	/**
	 * Pages the current wall type from the given marker, usually one from
	 * getLoadMoreChallengeMarkerAccordingToCurrentFilter.
	 */
	public void loadMoreChalengesForCurrentSharedType(String challengeMarker)
	{
		BraviLinChallengeProvider.getInstance().retrieveMoreWallChallengesFromWsByType(sCurrentChallengeSharedType, challengeMarker);
	}
	
	public WPChallenge getWPChallengeById(String mWPChallengeId) {

		
		// Looks in the database first; the web service is only asked when nothing is stored and
		// the device is connected.
		WPChallenge wpChallenge = BraviLinChallengeProvider.getInstance().getChalengeByIdFromDb(mWPChallengeId);

		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance()) && wpChallenge == null) {
			
			// Each distinct non-empty id is requested once in a row. Asking again for the same
			// missing id sends nothing until another id has been requested in between.
			if(!TextUtils.isEmpty(mWPChallengeId) && !mWPChallengeId.equals(mCurrentChallengeId))
			{
				BraviLinChallengeProvider.getInstance()
				.retrieveChallengeFromWsById(mWPChallengeId);
				mCurrentChallengeId = mWPChallengeId;
			}

		}
		String[] table = Utils.combine(WPAccountPreference.getChallengesTakedUpTable(),
				WPAccountPreference.getChallengesBurnedTable());
		
		if(wpChallenge!= null)
		{
			// A challenge the user has taken up or burned is replaced by a new, empty WPChallenge,
			// so callers get a non-null object without its data, while null means it is not stored
			// yet.
			if(Utils.isArrayContains(wpChallenge.getmChallengeId(), table))
			{
				wpChallenge = new WPChallenge();
			}
		}
		else
		{
			wpChallenge = null;
		}
		return wpChallenge;
	}
	
	/**
	 * Loads full challenge rows for the taken-up ids kept in preferences.
	 */
	public List<WPChallenge> getAllChalengesTakedUp() {

		return BraviLinChallengeProvider.getInstance()
				.getAllChalengesTakedUpFromDb(
						WPAccountPreference.getChallengesTakedUpTable());
		
	}
	

	public String[] getAllChalengesIdTakedUp() {

		return WPAccountPreference
					.getChallengesTakedUpTable();
		
	}
	
	public String[] getAllChalengesIdBurned() {

		return WPAccountPreference
					.getChallengesBurnedTable();
		
	}
	
	
	/*********************** CHALLENGE LAODER MORE CHALLENGES UTILS *****************************/

	public String getLoadMoreChallengeMarkerAccordingToCurrentFilter()
	{
		// A marker is returned only when the stored list for the current filter is full. For
		// example, with a load-more limit of 20, 20 stored challenges give the marker of the 20th
		// and 19 give null.
		String loadMoreChallengeMarker = null;
		List<WPChallenge> challengeList= getAllChalengesAccordingToCurrenTFilter();
		if(challengeList != null && challengeList.size() >= AppConfig.sChallengeLoadMoreLimit)
		{
			loadMoreChallengeMarker = challengeList.get(challengeList.size() -1
					).getmChlallengeMarker();
		}
		return loadMoreChallengeMarker;
	}
	
	/**
	 * Removes every stored challenge row; it does not touch the taken-up, burned or timestamp
	 * preferences.
	 */
	public void CleanChallengeDB()
	{
		WPDAOFactory
		.getInstance().getBraviLinDAO().deleteAllChallenges();
	}

	/*********************** GET CUURRENT SHARED CHALLENGES ACCORDING TO FILTER *****************************/
	
	public List<WPChallenge> getAllChalengesExceptTakedUpAndBurnedAccordingToCurrenTFilter(boolean handleFilterNotification, boolean isPullToRefresh)
	{	
		if (handleFilterNotification) {
			Intent intent = new Intent();
			intent.setAction(WP_WALL_CHALLENGE_FILTER_UPDATED);
			BraviLinApplication.getInstance().sendBroadcast(intent);
		}
		// "wp_with_me_type" and "wp_fb_type" pick their own lists, and any other value, including
		// the default, falls to the public list.
		return (((sCurrentChallengeSharedType
				.equals("wp_with_me_type")) ? getAllChalengesOnlySharedWithMeExceptTakedUpAndBurned(isPullToRefresh)
						: ((sCurrentChallengeSharedType
								.equals("wp_fb_type")) ? getAllChalengesSharedWithFBFreiendsExceptTakedUpAndBurned(isPullToRefresh)
										: getAllPublicChalengesExceptTakedUpAndBurned(isPullToRefresh))));
	
	}

	/**
	 * Same dispatch, but only burned challenges are hidden.
	 */
	public List<WPChallenge> getAllChalengesExceptBurnedAccordingToCurrenTFilter(boolean handleFilterNotification, boolean isPullToRefresh)
	{	
		if (handleFilterNotification) {
			Intent intent = new Intent();
			intent.setAction(WP_WALL_CHALLENGE_FILTER_UPDATED);
			BraviLinApplication.getInstance().sendBroadcast(intent);
		}
		return (((sCurrentChallengeSharedType
				.equals("wp_with_me_type")) ? getAllChalengesOnlySharedWithMeExceptBurned(isPullToRefresh)
						: ((sCurrentChallengeSharedType
								.equals("wp_fb_type")) ? getAllChalengesSharedWithFBFreiendsExceptBurned(isPullToRefresh)
										: getAllPublicChalengesExceptBurned(isPullToRefresh))));
	
	}
	
	/**
	 * Same dispatch with no exclusions.
	 */
	public List<WPChallenge> getAllChalengesAccordingToCurrenTFilter(boolean handleFilterNotification, boolean isPullToRefresh)
	{	
		if (handleFilterNotification) {
			Intent intent = new Intent();
			intent.setAction(WP_WALL_CHALLENGE_FILTER_UPDATED);
			BraviLinApplication.getInstance().sendBroadcast(intent);
		}
		return (((sCurrentChallengeSharedType
				.equals("wp_with_me_type")) ? getAllChalengesOnlySharedWithMe(isPullToRefresh)
						: ((sCurrentChallengeSharedType
								.equals("wp_fb_type")) ? getAllChalengesSharedWithFBFreiends(isPullToRefresh)
										: getAllPublicChalenges(isPullToRefresh))));
	
	}
	

	/**
	 * Reads only the database for the current type, passing null as the exclusion table and
	 * starting no web fetch or broadcast.
	 */
	public List<WPChallenge> getAllChalengesAccordingToCurrenTFilter()
	{	
		
		return (((sCurrentChallengeSharedType
				.equals("wp_with_me_type")) ? BraviLinChallengeProvider.getInstance().getMyChalengesExceptTakedUpFromDb(null)
						: ((sCurrentChallengeSharedType
								.equals("wp_fb_type")) ? BraviLinChallengeProvider.getInstance().getAllFBFriendsChalengesExceptTakedUpFromDb(null)
										:  BraviLinChallengeProvider.getInstance().getAllPublicChalengesExceptTakedUpFromDb(null))));
	
	}
	
	/*********************** GET CUURRENT QUESTIONS THEME *****************************/

	public void  setWPChallengeThemeQuestionFromWs()
	{
		// Themes are fetched at most once per 86400000 ms window, without a connectivity check,
		// and the timestamp is written before the request.
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference
						.getQuestionThemeLastUpdateInMillis(),
						ONE_DAY_IN_SECONDE * 1000);
		if(isCacheOutOfDate)
		{
			Date now = new Date();
			WPAccountPreference
			.setQuestionThemeLastUpdateInMillis(now.getTime());

			BraviLinChallengeProvider.getInstance().retrieveAllQuestionThemeFromWs();
		}
	}
	
	public List<String> getWPChallengeTheme()
	{
		
		List<String>  themes =BraviLinChallengeProvider.getInstance().getAllThemesFromDb();
		// Falls back to the bundled internal file when the database has no themes, for example
		// before the first fetch has stored any.
		if(themes == null || themes.isEmpty())
		{
			themes = BraviLinChallengeProvider.getInstance().getAllThemesFromInternalFile();
		}
		return themes;
	}
	
	public List<WPQuestionTheme> getAllWPQuestionTheme(String theme)
	{
		return BraviLinChallengeProvider.getInstance().getAllQuestionForThemeFromDb(theme);
	}
	
	
	/******************************** CHALLENGE SHARED TYPE   *****************************/

	public boolean isCurrentsCurrentChallengeSharedType(
			int mChallengeSharedType) {
		// Maps the codes 0, 1 and 2 to "wp_with_me_type", "wp_fb_type" and "wp_public_type". Other
		// codes, or an empty or null current type, give false.
		boolean isTypeAvalaible =false;
				
		if(!TextUtils.isEmpty(sCurrentChallengeSharedType))
		{
			Boolean isCurrentChallengeSharedType=false;
			switch (mChallengeSharedType) {
			case 0:
				isCurrentChallengeSharedType = sCurrentChallengeSharedType
						.equals("wp_with_me_type");
				break;
			case 1:
				isCurrentChallengeSharedType = sCurrentChallengeSharedType
						.equals("wp_fb_type");
				break;
			case 2:
				isCurrentChallengeSharedType = sCurrentChallengeSharedType

						.equals("wp_public_type");
				break;

			default:
				break;
			}
			isTypeAvalaible = isCurrentChallengeSharedType;
		}
		
		return isTypeAvalaible;
	}

	
	public void setChallengeSharedType(String mChallengeSharedType) {
		sCurrentChallengeSharedType = mChallengeSharedType;
	}
	
	public String getChallengeSharedType() {
		return sCurrentChallengeSharedType;
	}


	/**
	 * Uses the same code mapping and then reloads the wall with a broadcast and pull-to-refresh
	 * set, so a stale list can trigger a fetch. Any other code changes nothing.
	 */
	public void setCurrentsCurrentChallengeSharedType(int mChallengeSharedType) {
		switch (mChallengeSharedType) {

		case 0:
			sCurrentChallengeSharedType = "wp_with_me_type";
			getAllChalengesExceptTakedUpAndBurnedAccordingToCurrenTFilter(true,
					true);
			break;
		case 1:
			sCurrentChallengeSharedType = "wp_fb_type";
			getAllChalengesExceptTakedUpAndBurnedAccordingToCurrenTFilter(true,
					true);

			break;
		case 2:

			sCurrentChallengeSharedType = "wp_public_type";
			getAllChalengesExceptTakedUpAndBurnedAccordingToCurrenTFilter(true,
					true);
			break;

		default:
			break;
		}
	}


	/********************************* FILTER IMG*******************************/
	
	public void processImgPointillizeFilter(final Bitmap mOriginalPic) {

		// A null bitmap does nothing and leaves the flag untouched.
		if (mOriginalPic != null) {
			mIsFIlterProcessing = true;
			// The image directory is cleared before the worker starts, so output files from an
			// earlier run are gone when this run writes.
			Utils.clearWPImageDirectory();
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (mOriginalPic != null) {
						// get Filtred Image
						PointillizeFilter pf = new PointillizeFilter();
						// The filter runs on the full-size pixel array; only the output bitmap is
						// resized, with 400 passed as the size.
						pf.setScale(40);
						int[] inPixels = AndroidUtils
								.bitmapToIntArray(mOriginalPic);

						int width = mOriginalPic.getWidth();
						int height = mOriginalPic.getHeight();
						int[] outputPixels = pf.filter(inPixels, width, height);

						Bitmap mFiltredPic = BitmapUtils
								.getResizedBitmap(
										Bitmap.createBitmap(outputPixels,
												width, height,
												Bitmap.Config.ARGB_8888), 400);

						// Only the filtered file is written on this thread. The broadcast below
						// therefore fires before the thumbnail and the original file exist, and
						// those are written by saveWPFiltredImgTask.
						BitmapUtils.saveBitmapAsFile(mFiltredPic,
								Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(
										1, true));

						Intent intent = new Intent();
						intent.setAction(WPChallengeManager.WP_IMAGE_FILTRED);
						BraviLinApplication.getInstance().sendBroadcast(intent);
						if (mOriginalPic != null) {
							// The chained task reads the filtered file back from disk, so it has
							// to start after the save above.
							new saveWPFiltredImgTask()
									.execute(mOriginalPic);
						}
					}
				}
			};
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	public void processImgPointillizeFilter(
			final String originalPicPath) {
		// An empty or null path does nothing. Decoding happens on the worker thread, and if it
		// fails the flag is still cleared at the end.
		if (!TextUtils.isEmpty(originalPicPath)) {
			 mIsFIlterProcessing = true;
			 Utils.clearWPImageDirectory();
			Thread thread = new Thread() {
				@Override
				public void run() {
					Bitmap mOriginalPic = BitmapFactory.decodeFile(originalPicPath );
					if (mOriginalPic != null) {
						// get Filtred Image
						PointillizeFilter pf = new PointillizeFilter();
						pf.setScale(40);
				
						int[] inPixels = AndroidUtils
								.bitmapToIntArray(mOriginalPic);

						int width = mOriginalPic.getWidth();
						int height = mOriginalPic.getHeight();
						int[] outputPixels = pf.filter(inPixels, width, height);

						Bitmap mFiltredPic = BitmapUtils
								.getResizedBitmap(
										Bitmap.createBitmap(outputPixels,
												width, height,
												Bitmap.Config.ARGB_8888), 400);
						BitmapUtils.saveBitmapAsFile(mFiltredPic, Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(
												1, true));
						
						// The thumbnail, with 200 passed as size, is made from the filtered
						// bitmap, so it must come before that bitmap is recycled.
						BitmapUtils.saveBitmapAsFile(BitmapUtils.getResizedBitmap(mFiltredPic, 200), Utils.getWPThumbnailFiltredImgaeOutputMediaFile(
								1));
						mFiltredPic.recycle();
						
						// The original is saved at its decoded size, with no resize, unlike the
						// bitmap variant which resizes with 600.
						BitmapUtils.saveBitmapAsFile(mOriginalPic, Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(
								1, false));
						
						mOriginalPic.recycle();
						 
						
						// Here the broadcast comes after all three files are written.
						Intent intent = new Intent();
						intent.setAction(WPChallengeManager.WP_IMAGE_FILTRED);
						BraviLinApplication.getInstance().sendBroadcast(intent);
					}
					mIsFIlterProcessing = false;
				}

				
			};
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	/**
	 * Runs the same filter as the bitmap variant inside an AsyncTask and then chains
	 * saveWPFiltredImgTask with the original. The broadcast is sent even when the input was null.
	 */
	private class saveWPFiltredAndOriginalImgTask extends
			AsyncTask<Bitmap, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap mOriginalPic = params[0];
			if (mOriginalPic != null) {
				// get Filtred Image
				PointillizeFilter pf = new PointillizeFilter();
				pf.setScale(40);
				int[] inPixels = AndroidUtils
						.bitmapToIntArray(mOriginalPic);

				int width = mOriginalPic.getWidth();
				int height = mOriginalPic.getHeight();
				int[] outputPixels = pf.filter(inPixels, width, height);

				Bitmap mFiltredPic = BitmapUtils
						.getResizedBitmap(Bitmap.createBitmap(outputPixels,
								width, height, Bitmap.Config.ARGB_8888), 400);

				BitmapUtils.saveBitmapAsFile(mFiltredPic, Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(
						1, true));
			}

			return mOriginalPic;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			Intent intent = new Intent();
			intent.setAction(WPChallengeManager.WP_IMAGE_FILTRED);
			BraviLinApplication.getInstance().sendBroadcast(intent);

			if (result != null) {
				new saveWPFiltredImgTask().execute(result);
			}
		}

	}

	private class saveWPFiltredImgTask extends AsyncTask<Bitmap, Void, Void> {

		@Override
		protected Void doInBackground(Bitmap... params) {
			Bitmap mTakedPic  = params[0];
			// Reads the filtered image back from the index 1 file written by the filter step; if
			// that file cannot be decoded, nothing is saved.
			Bitmap mFiltredPic =  BitmapFactory.decodeFile(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, Boolean.valueOf(true)).getAbsolutePath()
					);

			if (mTakedPic != null && mFiltredPic != null) {
				
				// The original is resized with 600 before saving, overwriting the index 1 original
				// file.
				mTakedPic = BitmapUtils.getResizedBitmap(mTakedPic, 600);
				BitmapUtils
				.saveBitmapAsFile(BitmapUtils.getResizedBitmap(mFiltredPic, 200), Utils.getWPThumbnailFiltredImgaeOutputMediaFile(
						1));
				
				// The filtered bitmap is recycled only after its thumbnail has been saved.
				mFiltredPic.recycle();

				BitmapUtils.saveBitmapAsFile(mTakedPic, Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(
						1, false));
				mTakedPic.recycle();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The processing flag is cleared here for the bitmap variant, even when either bitmap
			// was null and nothing was saved.
			mIsFIlterProcessing = false;

		}

	}

	/********************************* CHALLENGE IMAGE FROM EXTERNAL SOURCE *******************************/

	public void setChallengeImageUriFromExt(Uri mImageUri) {
		// Static, so the uri survives a change of instance until it is replaced, including with
		// null.
		sImageUriChallengeFromExt = mImageUri;

	}
	
	public Uri getChallengeImageUriFromExt() {
		return sImageUriChallengeFromExt;

	}

	
/********************************* CHALLENGE UTILS *******************************/

	public boolean isChallengeTakedUp(String mChallengeId) {

		boolean isChallengeTakedUp = false;
		// An empty or null id returns false without reading preferences.
		if (!TextUtils.isEmpty(mChallengeId)) {

			isChallengeTakedUp = Utils.isArrayContains(mChallengeId,
					this.getAllChalengesIdTakedUp());
		}

		return isChallengeTakedUp;
	}
	
	

	public boolean isChallengeBurned(String mChallengeId) {

		boolean isChallengeBurned = false;
		if (!TextUtils.isEmpty(mChallengeId)) {

			// Checks the id against the burned table from preferences.
			isChallengeBurned = Utils.isArrayContains(mChallengeId,
					this.getAllChalengesIdBurned());
		}

		return isChallengeBurned;
	}

	public void sendLikedWPChallenge(String mWPChallengeId) {

		// An empty or null id is ignored rather than sent.
		if (!(TextUtils.isEmpty(mWPChallengeId))) {
			BraviLinChallengeProvider.getInstance().sendLikedWPChallenge(
					mWPChallengeId);
		}

	}

	public void sendLikedWPChallenges() {
		Set<String> challengesLiked = WPAccountPreference
				.getChallengesLikedSet();

		// The whole liked set is sent in one call only when it has entries; this method does not
		// clear the set.
		if (challengesLiked != null && challengesLiked.size() > 0) {
			BraviLinChallengeProvider.getInstance().sendLikedWPChallengeSet(
					challengesLiked);
		}

	}
}
