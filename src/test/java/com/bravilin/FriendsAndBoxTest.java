/*
 * Drives the friends tab and the box tab of the main screen through their views, checking rows,
 * the side index, dialogs and the intents they start. A content provider registered under the
 * contacts authority answers every query from an in-memory SQLite database, reading the table
 * named by the query URI's last segment, and its latch lets a test hold the app's contact import
 * back. openTab clicks a side-menu row, waits for the tab host, selects an inner tab and drains
 * the main looper, and each test reads views only after that sequence. Box tests seed solved
 * pictures through the image storage or sent challenges through the challenge manager before
 * opening the box tab.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.activities.BraviLinSendQuizActivity;
import com.bravilin.activities.TakeBraviLinActivity;
import com.bravilin.activities.WPChallengesTakedUpPagerActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.adapter.WPMasterContactListAdapter;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.providers.BraviLinFriendsProvider;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.Utils;
import com.bravilin.utils.WPImageStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The friends tab (Facebook friends, phone contacts, search) and the box (solved pictures,
 * sent challenges).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsAndBoxTest extends AppTestCase {

	/**
	 * The device's contacts, in the tables the contacts provider's URIs name. Queries wait until
	 * the gate opens.
	 */
	public static class ContactsStandIn extends ReadOnlyProvider {
		/**
		 * A latch whose count is zero lets every query through at once; a test that replaces it
		 * with a count of one makes each later query block until countDown. query reads this field
		 * when it is called, so the replacement only holds back queries that start afterwards.
		 */
		CountDownLatch gate = new CountDownLatch(0);
		/**
		 * Exists only after onCreate has run, so add and query must come after the provider is set
		 * up. The enclosing test also runs SQL on it directly.
		 */
		private SQLiteDatabase db;

		/**
		 * Column names follow the contacts provider's columns (data1 the number or address, data2
		 * its type, data15 a photo's bytes), because query passes the caller's projection,
		 * selection and sort order through unchanged.
		 */
		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (contact_id INTEGER, deleted INTEGER, display_name TEXT)");
			db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT, photo_id INTEGER)");
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT, data2 INTEGER)");
			db.execSQL("CREATE TABLE emails (contact_id INTEGER, data1 TEXT, data2 INTEGER)");
			db.execSQL("CREATE TABLE data (_id INTEGER, data15 BLOB)");
			return true;
		}

		/**
		 * Writes one row to raw_contacts, marked not deleted, and one to contacts with no photo. A
		 * null phone or email leaves that table without a row for the id, which is how a contact
		 * without a number is made. No table has a key, so calling this twice with the same id
		 * gives duplicate rows. Phone rows get type 2 and email rows type 1, the mobile and home
		 * types in ContactsContract.
		 */
		void add(int id, String name, String phone, String email) {
			db.execSQL("INSERT INTO raw_contacts VALUES (?, 0, ?)", new Object[] { id, name });
			db.execSQL("INSERT INTO contacts VALUES (?, ?, NULL)", new Object[] { id, name });
			if (phone != null) {
				db.execSQL("INSERT INTO phones VALUES (?, ?, 2)", new Object[] { id, phone });
			}
			if (email != null) {
				db.execSQL("INSERT INTO emails VALUES (?, ?, 1)", new Object[] { id, email });
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try {
				// The result of await is not checked: after fifteen seconds the query runs even if
				// the gate is still shut. An interrupt is rethrown unchecked.
				gate.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
		}
	}

	/**
	 * Registers the provider under ContactsContract.AUTHORITY, so the app's contacts queries reach
	 * it, and seeds two contacts: id 1 with only an email and id 2 with a phone and an email.
	 */
	private ContactsStandIn contacts() {
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class,
				ContactsContract.AUTHORITY);
		contacts.add(1, "Marc Roy", null, "marc@mail.example");
		contacts.add(2, "Anna Dubreuil", "0601020304", "anna@mail.example");
		return contacts;
	}

	/**
	 * Opens a main tab from the side menu (rows 3 and 4: friends and box) and then one of its
	 * inner tabs.
	 */
	private View openTab(WPMasterActivity master, int menuRow, int tabHostId, int tab) {
		((ListView) master.findViewById(android.R.id.list)).performItemClick(null, menuRow, menuRow);
		// The menu click changes the main pager's page; the tab host is built later by a fragment,
		// so it is looked up until found.
		waitUntil("the tab host", () -> master.findViewById(tabHostId) != null);
		FragmentTabHost tabs = (FragmentTabHost) master.findViewById(tabHostId);
		// Clicking the indicator view goes through the TabWidget as a tap would; the wait then
		// confirms the host's current tab changed.
		tabs.getTabWidget().getChildTabViewAt(tab).performClick();
		waitUntil("the tab", () -> tabs.getCurrentTab() == tab);
		// Runs pending main-looper tasks, so the inner tab's lists are laid out before callers
		// count their children.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and a NullPointerException if the row
	 * has no view with that id.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "land")
	public void facebookFriendsAtoZStartAChallengeOrAnInvite() throws Exception {
		WPMasterActivity master = signInWithFacebook();
		View tab = openTab(master, 3, R.id.wp_friends_tabhost, 0);
		ListView friends = (ListView) tab.findViewById(R.id.wp_contact_list);
		// Six children: three letter headers interleaved with three friends, sorted by name.
		waitUntil("the friends", () -> friends.getChildCount() == 6);
		String[] rows = { "B", "Bruno Lefevre", "C", "Chloe Dubois", "D", "David Moreau" };
		for (int i = 0; i < rows.length; i++) {
			// Even positions are headers holding their letter in textView, odd ones friend rows
			// holding the name in contact_name_txt; for example, position 0 expects B and position
			// 1 the first friend.
			assertEquals(rows[i], text(friends.getChildAt(i), i % 2 == 0 ? R.id.textView : R.id.contact_name_txt));
		}
		ViewGroup index = (ViewGroup) tab.findViewById(R.id.sideIndex);
		// Child 2 of the side index must show D, the third letter after B and C.
		assertEquals("D", ((TextView) index.getChildAt(2)).getText().toString());
		// Recorded before the touch, to show that the list started at its top.
		int firstShown = friends.getFirstVisiblePosition();
		// One pixel below the top of the D label, in the index's own coordinates, so the touch
		// lands inside that letter's view.
		float letterD = index.getChildAt(2).getTop() + 1;
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letterD, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// the list, a little longer than a landscape screen, scrolls as far as it goes towards D
		assertEquals(0, firstShown);
		assertTrue(friends.getFirstVisiblePosition() > 0);

		// Position 1 is the first friend, after the B header; the click opens a confirm dialog
		// whose positive button leads to the take-picture screen with that friend selected.
		friends.performItemClick(friends.getChildAt(1), 1, 1);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(TakeBraviLinActivity.class);
		// The selected list's first entry carries the clicked friend's Facebook id.
		assertEquals("100002", WPFriendsManager.getsSelectedContactList().get(0).getmContactFBId());

		tab.findViewById(R.id.wp_contact_invite_lyt).performClick();
		// The invite starts an intent that carries the ACTION_SEND mail in EXTRA_INTENT; that
		// inner intent holds the Facebook invite subject.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.wp_contact_invite_fb_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void phoneContactsShowOnceImportedAndInvite() throws Exception {
		ContactsStandIn contacts = contacts();
		// Anna's photo row holds no bytes
		contacts.db.execSQL("UPDATE contacts SET photo_id = 7 WHERE _id = 2");
		contacts.db.execSQL("INSERT INTO data VALUES (7, NULL)");
		// Set after contacts() has created the provider; from here every query blocks, so the
		// sign-in and the tab opening must not wait for the import.
		contacts.gate = new CountDownLatch(1);
		WPMasterActivity master = signInWithEmail();
		View tab = openTab(master, 3, R.id.wp_friends_tabhost, 1);
		ListView list = (ListView) tab.findViewById(R.id.contact_list);
		// While the import is held, the tab shows an adapter with no rows.
		assertEquals(0, list.getAdapter().getCount());

		// the import, slower than the tab, ends with its broadcast
		contacts.gate.countDown();
		// Four children: the headers A and M, each followed by its one contact.
		waitUntil("the imported contacts", () -> list.getChildCount() == 4);
		String[] rows = { "A", "Anna Dubreuil", "M", "Marc Roy" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], text(list.getChildAt(i), i % 2 == 0 ? R.id.textView : R.id.contact_name_txt));
		}
		String invite = app.getString(R.string.wp_phone_contact_message_body_txt);
		// Child 1 is the contact with a phone row; its SMS button starts an sms: URI with that
		// number and the invite text in sms_body.
		list.getChildAt(1).findViewById(R.id.contact_send_msg_btn).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("sms:0601020304"), sms.getData());
		assertEquals(invite, sms.getStringExtra("sms_body"));
		// Child 3 has no phone row, so its SMS button is INVISIBLE, which keeps its layout space.
		assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.contact_send_msg_btn).getVisibility());
		// The mail button's started intent wraps a send whose first EXTRA_EMAIL entry is the
		// contact's address and whose text is the same invite.
		list.getChildAt(3).findViewById(R.id.contact_send_mail_btn).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("marc@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(invite, mail.getStringExtra(Intent.EXTRA_TEXT));

		// a contact added on the device: the next import rebuilds the rows and the index's letters
		contacts.add(3, "Bob Martin", "0605060708", null);
		// Calls the import on the provider singleton directly; the gate is open by now, so the
		// query returns at once.
		BraviLinFriendsProvider.getInstance().retrievePhoneContactsFromPhone();
		// Six rows: three headers and three contacts.
		waitUntil("the new contact", () -> list.getAdapter().getCount() == 6);
		// Each alphabet entry is an array whose first element is the letter; joined with spaces,
		// the three letters read A B M.
		List<Object[]> letters = ((WPMasterContactListAdapter) list.getAdapter()).getAlphabetList();
		assertEquals("A B M", letters.stream().map(letter -> (String) letter[0]).collect(Collectors.joining(" ")));
	}

	@Test
	public void phoneContactsOfOneNameShareTheirNumbers() throws Exception {
		// a second Marc Roy, with the phone the first one lacks
		contacts().add(3, "Marc Roy", "0611223344", null);
		WPMasterActivity master = signInWithEmail();
		View tab = openTab(master, 3, R.id.wp_friends_tabhost, 1);
		ListView list = (ListView) tab.findViewById(R.id.contact_list);
		// Four children, not six: the two contacts of one name show as a single row under M.
		waitUntil("the imported contacts", () -> list.getChildCount() == 4);
		// Child 3 is that merged row; its SMS button uses the number from the second contact.
		list.getChildAt(3).findViewById(R.id.contact_send_msg_btn).performClick();
		assertEquals(Uri.parse("sms:0611223344"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void searchFindsPhoneContactsAndFacebookFriends() throws Exception {
		// Seeds phone contacts and then signs in with Facebook, so one search runs over both
		// sources.
		contacts();
		WPMasterActivity master = signInWithFacebook();
		View tab = openTab(master, 3, R.id.wp_friends_tabhost, 2);
		EditText query = (EditText) tab.findViewById(R.id.wp_search_contact_edt);
		query.setText("dub");
		// The editor's search action starts the search; the query dub matches names that begin
		// with Dub, so matching ignores case.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) tab.findViewById(R.id.wp_search_contact_list);
		// Two results: the phone contact comes first, then the Facebook friend.
		waitUntil("the results", () -> found.getChildCount() == 2);
		assertEquals("Anna Dubreuil", text(found.getChildAt(0), R.id.contact_name_txt));
		assertEquals("Chloe Dubois", text(found.getChildAt(1), R.id.contact_name_txt));
	}

	@Test
	public void solvedPictureOpensFullScreenAtItsPlace() throws Exception {
		// Two solved pictures of different sizes, stored under ids 11 and 12.
		WPImageStorage.saveWPTakedUpImgFilePaths(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "11");
		WPImageStorage.saveWPTakedUpImgFilePaths(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888), "12");
		WPMasterActivity master = signInWithEmail();
		View tab = openTab(master, 4, R.id.wp_challenge_boxe_tabhost, 0);
		AbsListView grid = (AbsListView) tab.findViewById(R.id.challenge_taked_up_grid_view);
		waitUntil("the pictures", () -> grid.getChildCount() == 2);

		// The clicked grid position, here 1, becomes the pager's current item, and the pager gets
		// one page per stored picture.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		WPChallengesTakedUpPagerActivity pager = next(WPChallengesTakedUpPagerActivity.class);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.taked_up_pager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void solvedAndSentChallengesGoOnWhenTheBoxFoldersCannotBeMade() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// storage where the box's folders cannot be made: their names lead under a plain file
		assertTrue(new File(pictures, "file").createNewFile());
		for (String folder : new String[] { "BraviLin", "BraviLin_box" }) {
			// Each folder name is a symbolic link to file/box, a path under a plain file, so
			// making a directory through it fails.
			Files.createSymbolicLink(new File(pictures, folder).toPath(), Paths.get("file", "box"));
		}
		// Saving a solved picture has to return without throwing, even though its folder cannot be
		// made.
		WPImageStorage.saveWPTakedUpImgFilePaths(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "11");
		WPChallengeManager manager = WPChallengeManager.getInstance();
		// past the box's limit, each send drops the oldest, whose photo has no folder to leave, and
		// keeps its own
		int sends = AppConfig.sChallengeMemoSaveLimit + 3;
		for (int i = 1; i <= sends; i++) {
			manager.saveSentWPChallengeInMemo("[" + i + "]", new File(pictures, "none.jpg"));
			// Advances the main looper's clock by a second and runs the tasks due, so work posted
			// by one send runs before the next send starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The newest memo comes first, so index 0 holds the last send.
		assertEquals("[" + sends + "]", manager.getWPMemoChallenges().get(0).getmMemoChallengeContent());
		// The list ends one above the limit, for example eleven memos for a limit of ten.
		assertEquals(AppConfig.sChallengeMemoSaveLimit + 1, manager.getWPMemoChallenges().size());
	}

	@Test
	public void sentChallengeIsFilteredAgainAndSentOnceMore() throws Exception {
		WPMasterActivity master = signInWithFacebook();
		// A quiz sent to one friend, addressed by that friend's Facebook id.
		postQuiz("Who took it?", false, false, "100002");
		View tab = openTab(master, 4, R.id.wp_challenge_boxe_tabhost, 1);
		AbsListView grid = (AbsListView) tab.findViewById(R.id.challenges_memo_grid_view);
		waitUntil("the sent challenge", () -> grid.getChildCount() == 1);
		View memo = grid.getChildAt(0);
		assertEquals("Who took it?", text(memo, R.id.wp_challenges_memo_question_txt));
		// The cell's recipients line contains the name of the friend the quiz was sent to.
		assertTrue(text(memo, R.id.wp_challenges_memo_sent_to_txt).contains("Bruno Lefevre"));

		// Emptying the image directory first means the file checked below can only come from the
		// filtering that the click starts.
		Utils.clearWPImageDirectory();
		grid.performItemClick(memo, 0, 0);
		BraviLinSendQuizActivity send = next(BraviLinSendQuizActivity.class);
		assertEquals("Who took it?", ((WPChallengeQuizCollcetion) send.getIntent()
				.getSerializableExtra("wp_quiz_content")).getmChallengeQuizContentList().get(0).getmQuestion());
		// The output file must be non-empty once the send screen has opened.
		assertTrue(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true).length() > 0);
		// The filtering runs on after the screen opens; waiting for the manager's flag to clear
		// makes it end before the test returns.
		waitUntil("the filter done", () -> !WPChallengeManager.getInstance().mIsFIlterProcessing);
	}

	@Test
	@Config(qualifiers = "land")
	public void sentChallengeWithoutRecipientsShowsNoEarlierOnes() throws Exception {
		WPMasterActivity master = signInWithFacebook();
		// Four public quizzes first, then two sent to one friend, so the newest cells carry a
		// recipient.
		for (int i = 1; i <= 4; i++) {
			postQuiz("Public " + i, true, false);
		}
		postQuiz("To Bruno 1", false, false, "100002");
		postQuiz("To Bruno 2", false, false, "100002");
		View tab = openTab(master, 4, R.id.wp_challenge_boxe_tabhost, 1);
		GridView grid = (GridView) tab.findViewById(R.id.challenges_memo_grid_view);
		waitUntil("the sent challenges", () -> grid.getChildCount() > 0);
		// The first cell shows the newest challenge, the one sent to the friend.
		assertTrue(text(grid.getChildAt(0), R.id.wp_challenges_memo_sent_to_txt).contains("Bruno Lefevre"));
		// scrolled to the end, the cells that showed the newest ones, to Bruno, show public ones
		drag(grid, 0, 100, 230, 100, 30, 100, -170, 100, -370);
		shadowOf(Looper.getMainLooper()).idle();
		// After the drag, the last visible cell shows the oldest public quiz.
		View last = grid.getChildAt(grid.getChildCount() - 1);
		assertEquals("Public 1", text(last, R.id.wp_challenges_memo_question_txt));
		// A public quiz's recipients line is empty, even in a cell that earlier showed a challenge
		// sent to the friend.
		assertEquals("", text(last, R.id.wp_challenges_memo_sent_to_txt));
	}
}
