/*
 * Keeps the user's challenge contact selection and a fallback copy of phone contacts in static
 * fields shared by every caller, and passes contact queries to BraviLinFriendsProvider. Phone
 * contacts come from the provider's database, and a fresh import from the phone starts when the
 * stored update time is judged out of date. When the stored Facebook list is empty and the device
 * is online, a Facebook session is used or opened and the friends request runs asynchronously. Its
 * result is saved through the DAO and WP_CHALLENGE_FB_FRIENDS_UPDATED is broadcast, so callers
 * reload on that broadcast rather than relying on the first return value.
 */
package com.bravilin.managers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.bravilin.BraviLinApplication;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.models.WPContact;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinFriendsProvider;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WPFriendsManager extends Manager {
	
	/**
	 * Action of the broadcast sent once fetched Facebook friends have been saved, telling
	 * listeners to query contacts again.
	 */
	public final static String WP_CHALLENGE_FB_FRIENDS_UPDATED ="com.WP_CHALLENGE_FB_FRIENDS_UPDATED";
	
	private static WPFriendsManager instance = null;
	/** innerList used for user selected contact in case challenge **/
	private static List<WPContact> sSelectedContactList = null;
	/** list of all phone contacts **/
	private static List<WPContact> sPhoneContactList = null;
	/**
	 * Base value of the phone contacts cache validity,
	 * multiplied by 1000 when checked.
	 */
	private static final long CACHE_VALIDITY = 25000L;

	public static WPFriendsManager getInstance() {
		if (null == instance) {
			instance = new WPFriendsManager();
		}
		return instance;
	}

	/**
	 * @param sPhoneContactList
	 *            the sPhoneContactList to set
	 */
	public static void setsPhoneContactList(List<WPContact> sPhoneContactList) {
		WPFriendsManager.sPhoneContactList = sPhoneContactList;
	}

	/**
	 * @param sSelectedContactList
	 *            the sSelectedContactList to set
	 */
	public static void setsSelectedContactList(List<WPContact> sSelectedContactList) {
		WPFriendsManager.sSelectedContactList = sSelectedContactList;
	}

	/**
	 * @return the sSelectedContactList
	 */
	public static List<WPContact> getsSelectedContactList() {
		return sSelectedContactList;
	}

	/**
	 * Toggles membership: a contact already in the list (by equals) is removed, any other is
	 * appended, and null is ignored. The list is created on first use, so selecting and then
	 * deselecting one contact leaves an empty list, not null.
	 */
	public void addOrRemoveSelectedContact(final WPContact selectedContact) {
		if (null != selectedContact) {
			if (null == sSelectedContactList) {
				sSelectedContactList = new ArrayList<WPContact>();
				sSelectedContactList.add(selectedContact);
			} else {
				if (sSelectedContactList.contains(selectedContact)) {
					sSelectedContactList.remove(selectedContact);
				} else {
					sSelectedContactList.add(selectedContact);
				}
			}
		}
	}

	public List<WPContact> getPhoneContacts() {
		List<WPContact> contacTelList = BraviLinFriendsProvider.getInstance().getPhoneContactsFromDb();

		// 25000 × 1000 = 25,000,000, which as milliseconds is 25,000 seconds, just under seven
		// hours.
		boolean isCacheOutOfDate = isCacheOutOfDate(
				WPAccountPreference.getContactPhoneLastUpdateInMillis(),
				CACHE_VALIDITY * 1000);

		if (isCacheOutOfDate) {
			Date date = new Date();
			// The timestamp is stored before the import starts, so calls within the validity
			// window do not start another import.
			WPAccountPreference.setContactPhoneLastUpdateInMillis(date.getTime());
			// An empty result does not replace the last contacts kept, which the fallback below
			// returns.
			if (!contacTelList.isEmpty()) {
				sPhoneContactList = contacTelList;
			}
			// The returned list is still the database content read above; contacts from this
			// import only appear on a later call.
			BraviLinFriendsProvider.getInstance().retrievePhoneContactsFromPhone();
		}
		
		if ((contacTelList.isEmpty()) && sPhoneContactList != null) {
			contacTelList = sPhoneContactList;
		}
		return contacTelList;
	}
	
	public List<WPContact> searchContact(final String query) {
		return BraviLinFriendsProvider.getInstance().searchContactsFromDb(query);
	}
	
	public List<WPContact> getFBContacts(ArrayList<String> contactId) {
		return BraviLinFriendsProvider.getInstance().getFBContacts(contactId);
	}
	
	public List<WPContact> getFBContacts(Activity context) {
		List<WPContact> contactArray = BraviLinFriendsProvider.getInstance().getFBContacts();
		if (ConnectivityUtils.isConnected(BraviLinApplication.getInstance())) {
			// Facebook is queried only when the stored list is null or empty and the device is
			// connected; otherwise the stored list is returned as it is.
			if (contactArray == null || (contactArray != null && contactArray.size() == 0)) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()){
					searchFBUserFriends(session);
				} else if (session != null &&  !session.isOpened() && !session.isClosed()) {
					// A session that exists but is neither opened nor closed is opened for reading
					// with AppConfig.PERMISSIONS.
					session.openForRead(new Session.OpenRequest(context).setPermissions(AppConfig.PERMISSIONS).setCallback(fbSessioncallback));
				} else {
				    // With no session or a closed one, a new active session is opened with the
				    // login UI allowed.
				    Session.openActiveSession(context, true, fbSessioncallback);
				}
			}
		}
		// Returns before any Facebook request finishes, so in the fetch case this is still the
		// null or empty list.
		return contactArray;
	}
	
	private Session.StatusCallback fbSessioncallback = new Session.StatusCallback() {
	    @Override
	    public void call(final Session session, SessionState state, Exception exception) {
	        Log.d("Profile", session.toString());
	        searchFBUserFriends(session);
	    }
    };
	
	public void searchFBUserFriends(final Session session) {
		Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// The fetched users are saved before listeners are told, so a reload triggered by
				// the broadcast sees them.
				WPDAOFactory.getInstance().getBraviLinDAO().setAllFBContacts(users);
				
				Intent openChallenges = new Intent();
		        openChallenges.setAction(WP_CHALLENGE_FB_FRIENDS_UPDATED);
		        BraviLinApplication.getInstance().sendBroadcast(openChallenges);
			}
		}).executeAsync();
	}
}
