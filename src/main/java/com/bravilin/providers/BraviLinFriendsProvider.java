package com.bravilin.providers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.bravilin.BraviLinApplication;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.models.WPContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton front for contact lookups in the DAO, plus a device address book import into the
 * database that runs one at a time.
 */
public class BraviLinFriendsProvider extends BraviLinApplicationProvider {

	private static BraviLinFriendsProvider INSTANCE;
	private static final String TAG = BraviLinFriendsProvider.class.getName();

	public static final String WP_PHONE_CONTACTS_UPDATED = "com.bravilin.WP_PHONE_CONTACTS_UPDATED";
	public static final String WP_PHONE_CONTACTS_UPDATE_ERROR = "com.bravilin.WP_PHONE_CONTACTS_UPDATE_ERROR";
	public static final String WP_PHONE_CONTACTS_BEING_UPDATED = "com.bravilin.WP_PHONE_CONTACTS_BEING_UPDATED";
	/**
	 * Set when an import starts and cleared in onPostExecute. While it is set, stored phone
	 * contacts read as an empty list and a second import is refused.
	 */
	private static boolean sIsContactPhoneFetchInprogress = false;

	private BraviLinFriendsProvider() {
	}

	/**
	 * Lazily creates the single instance. Synchronized so that concurrent first calls still create
	 * only one.
	 */
	public synchronized static BraviLinFriendsProvider getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new BraviLinFriendsProvider();
		}
		return INSTANCE;
	}

	/**
	 * Returns an empty list instead of a partly filled table while an import runs. Callers can
	 * reload on WP_PHONE_CONTACTS_UPDATED.
	 */
	public List<WPContact> getPhoneContactsFromDb() {
		return (sIsContactPhoneFetchInprogress) ? new ArrayList<WPContact>()
				: WPDAOFactory.getInstance().getBraviLinDAO()
						.getAllContactPhone();
	}

	/**
	 * The flag is raised before the task is queued, so a repeat call made before the task has even
	 * started does nothing.
	 */
	public void retrievePhoneContactsFromPhone() {

		if (!sIsContactPhoneFetchInprogress) {

			sIsContactPhoneFetchInprogress = true;
			new FetchAllPhoneContactsTask().execute();
			Intent intent = new Intent();
			intent.setAction(WP_PHONE_CONTACTS_BEING_UPDATED);
			BraviLinApplication.getInstance().sendBroadcast(intent);
		}

	}

	public List<WPContact> searchContactsFromDb(String contactName) {

		return WPDAOFactory.getInstance().getBraviLinDAO()
				.searchContacts(contactName);
	}

	public List<WPContact> getFBContacts() {

		return WPDAOFactory.getInstance().getBraviLinDAO().getAllFBContacts();
	}

	public List<WPContact> getFBContacts(ArrayList<String> fbIdArray) {

		return WPDAOFactory.getInstance().getBraviLinDAO()
				.getAllFBContacts(fbIdArray);
	}

	// ==============================
	// ASYNTASK
	// ==============================
	private class FetchAllPhoneContactsTask extends
			AsyncTask<Void, Void, ArrayList<WPContact>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<WPContact> doInBackground(Void... params) {

			return queryAllRawContacts(BraviLinApplication
					.getInstance());
		}

		@Override
		protected void onPostExecute(ArrayList<WPContact> result) {

			// Cleared before the broadcast, so receivers that reload on WP_PHONE_CONTACTS_UPDATED
			// get database rows rather than the empty list.
			sIsContactPhoneFetchInprogress = false;
			Intent intent = new Intent();
			intent.setAction(WP_PHONE_CONTACTS_UPDATED);
			BraviLinApplication.getInstance().sendBroadcast(intent);

		}

		/**
		 * Query the content provider for all available RawContacts (to avoid
		 * managing conflicts between multiple sync sources, Android treats every
		 * sync source in the system as having its own raw contact for any person
		 * in the address book) and store the details of every non-deleted
		 * contact in the database.
		 * 
		 * @return an empty list; the contacts are stored in the database
		 */
		private ArrayList<WPContact> queryAllRawContacts(Context context) {
			ArrayList<WPContact> contactDataList = new ArrayList<WPContact>();
			// Column of the aggregate contact ID
			String _ID = ContactsContract.RawContacts.CONTACT_ID;
			String[] projection = new String[] { _ID,
					ContactsContract.RawContacts.DELETED };
			Cursor allRawContacts = context
					.getContentResolver()
					.query(ContactsContract.RawContacts.CONTENT_URI,
							projection,
							null,
							null,
							ContactsContract.Contacts.DISPLAY_NAME
									+ " ASC");
			// Column indexes are looked up once, not on every row.
			int contactIdColumnIndex = allRawContacts
					.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
			int deletedColumn = allRawContacts
					.getColumnIndex(ContactsContract.RawContacts.DELETED);

			if (allRawContacts.moveToFirst()) {
				while (!allRawContacts.isAfterLast()) {

					WPContact contactPhone = null;
					int contactId = allRawContacts
							.getInt(contactIdColumnIndex);
					// DELETED is 1 for raw contacts marked for removal but not yet purged by sync;
					// those rows are skipped.
					boolean deleted = (allRawContacts.getInt(deletedColumn) == 1);
					if (!deleted) {
						// Several raw contacts can share one CONTACT_ID, so the same aggregate
						// contact may be queried and handed to the DAO more than once.
						// contactPhone is null when no aggregate row matches.
						contactPhone = queryDetailsForContact(contactId,
								context);
						WPDAOFactory.getInstance().getBraviLinDAO()
								.addContactPhoneIfNecessary(contactPhone);
					}

					allRawContacts.moveToNext();
				}
			}
			allRawContacts.close();

			return contactDataList;
		}

		/**
		 * Query the content provider for display name and photo ID for a
		 * given contact ID and turn that, together with the contact's phone
		 * numbers and e-mail addresses, into a WPContact object which is
		 * returned.
		 * 
		 * @param contactId
		 *            the ID of the contact to query for details
		 * @return a WPContact instance representing this contact, or null if
		 *         the contact is not found
		 */

		private WPContact queryDetailsForContact(int contactId, Context context) {
			WPContact resultContact = null;
			String[] projection = new String[] {
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.PHOTO_ID };

			Cursor contact = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, projection,
					ContactsContract.Contacts._ID + "=?",
					new String[] { String.valueOf(contactId) }, null);

			// Only the first row is read; _ID is unique in Contacts, so at most one matches.
			if (contact.moveToFirst()) {
				resultContact = new WPContact();
				resultContact.setmContactId(String.valueOf(contactId));

				resultContact.setDisplayName(contact.getString(contact
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				// PHOTO_ID is the data row id of the photo, kept here as a string; it is null when
				// the contact has no photo.
				resultContact.setmImgUri(contact.getString(contact
						.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)));

				// Phone and e-mail lists are empty, never null, when the contact has none.
				resultContact.setmPhoneList(queryAllPhoneNumbersForContact(
						contactId, context));
				resultContact.setmEmail(queryAllEmailAddressesForContact(
						contactId, context));
				contact.close();
			} else {
				contact.close();
			}

			return resultContact;
		}

		/**
		 * Query the content provider for all phone numbers of a contact.
		 * 
		 * @param contactId
		 *            the ID of the contact to query
		 * @return the list of the contact's phone numbers
		 */
		public List<String> queryAllPhoneNumbersForContact(int contactId,
				Context context) {

			List<String> phoneList = new ArrayList<String>();

			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE };

			// Filtering on CONTACT_ID returns the numbers of every raw contact linked to this
			// aggregate contact.
			Cursor phone = context
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							projection,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=?",
							new String[] { String.valueOf(contactId) }, null);

			if (phone.moveToFirst()) {
				final int contactNumberColumnIndex = phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				final int contactTypeColumnIndex = phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				while (!phone.isAfterLast()) {
					final String number = phone
							.getString(contactNumberColumnIndex);
					// Every number is kept, whatever its type, in provider order and with
					// duplicates.
					phone.getInt(contactTypeColumnIndex);
					phoneList.add(number);
					phone.moveToNext();
				}
			}

			phone.close();
			return phoneList;
		}

		/**
		 * Query the content provider for all e-mail addresses of a contact.
		 * 
		 * @param contactId
		 *            the ID of the contact to query
		 * @return the list of the contact's e-mail addresses
		 */
		public List<String> queryAllEmailAddressesForContact(int contactId,
				Context context) {
			List<String> mailList = new ArrayList<String>();

			String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Email.DATA,
					ContactsContract.CommonDataKinds.Email.TYPE };

			// As with phones, CONTACT_ID covers all linked raw contacts.
			Cursor email = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					projection,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactId) }, null);

			if (email.moveToFirst()) {
				final int contactEmailColumnIndex = email
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				final int contactTypeColumnIndex = email
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);

				while (!email.isAfterLast()) {
					final String address = email
							.getString(contactEmailColumnIndex);
					// Every address is kept, whatever its type.
					email.getInt(contactTypeColumnIndex);
					mailList.add(address);
					email.moveToNext();
				}
			}

			email.close();

			return mailList;
		}

	}

}
