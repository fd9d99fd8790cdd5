/*
 * Checks the main screen of a signed-in user: action-bar tabs tied to a view pager, the sliding
 * side menu and its rows, the work started on launch, the exit confirmation and logout. Before
 * each test an account is created on the test server and signed in. clickMenuRow opens the menu
 * through the home button and clicks a row by position, and assertView consumes the next started
 * activity to check a VIEW intent's URI.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.activities.TakeBraviLinActivity;
import com.bravilin.activities.WPLoginActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.managers.WPAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestCase {

	@Before
	public void signInAsAnn() throws Exception {
		signUpOnServer("ann@example.com", "secret1", "Ann");
		signIn("ann@example.com", "secret1");
	}

	@Test
	public void mainScreenHasItsTabsSideMenuAndStartWork() throws Exception {
		// The action bar has three tabs and the pager starts on the first page.
		final WPMasterActivity master = openMainScreen();
		ActionBar actionBar = master.getActionBar();
		ViewPager pager = (ViewPager) master.findViewById(R.id.pager);
		assertEquals(3, actionBar.getTabCount());
		assertEquals(0, pager.getCurrentItem());

		// the side menu opens from the home button and from the left edge
		View menu = master.findViewById(R.id.menu_frame);
		assertFalse(master.getSlidingMenu().isMenuShowing());
		shadowOf(master).clickMenuItem(android.R.id.home);
		assertTrue(master.getSlidingMenu().isMenuShowing());
		// Closes the menu again, so the edge drag below has to open it by itself.
		master.getSlidingMenu().showContent();
		drag(master.getSlidingMenu(), 0, 5, 200, 40, 200);
		assertTrue(master.getSlidingMenu().isMenuShowing());
		// The menu header shows the name the account was created with.
		assertEquals("Ann", ((TextView) menu.findViewById(R.id.wp_slider_menu_header_account_txt)).getText().toString());
		ListView rows = (ListView) menu.findViewById(android.R.id.list);
		// Eleven rows; the tests click positions 1, 3, 4, 6, 7, 8 and 10.
		assertEquals(11, rows.getCount());

		// tap the box tab, then swipe back one page to the friends tab
		actionBar.getTabAt(2).select();
		// Selecting an action-bar tab moves the pager to the same index.
		assertEquals(2, pager.getCurrentItem());
		drag(pager, 0, 280, 200, 210, 200, 20, 200);
		waitUntil("the friends page", () -> pager.getCurrentItem() == 1);
		// A page change in the pager also selects the matching action-bar tab, whose icon becomes
		// the orange friends drawable.
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		assertEquals(R.drawable.icon_friends_orange, shadowOf(actionBar.getTabAt(1).getIcon()).getCreatedFromResId());

		// at start: push registration sent, question themes downloaded
		long userId = WPAccountManager.getInstance().getCurrentWPAccount().getmAccountId();
		waitUntil("the push registration", () -> !server.getPushRegistrationIds(userId).isEmpty());
		waitUntil("the themes", () -> !WPDAOFactory.getInstance().getBraviLinDAO().getAllThemes().isEmpty());

		// back asks before leaving
		master.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back only shows the confirm dialog; the screen finishes after its positive button is
		// clicked.
		assertFalse(master.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the main screen closed", master::isFinishing);
	}

	@Test
	public void sideMenuRowsOpenTheirPages() throws Exception {
		WPMasterActivity master = openMainScreen();
		ViewPager pager = (ViewPager) master.findViewById(R.id.pager);
		clickMenuRow(master, 1);
		// Row 1 starts the take-picture screen.
		assertEquals(TakeBraviLinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickMenuRow(master, 4);
		// Row 4 moves the pager to the box page and closes the menu.
		assertEquals(2, pager.getCurrentItem());
		assertFalse(master.getSlidingMenu().isMenuShowing());
		clickMenuRow(master, 3);
		assertEquals(1, pager.getCurrentItem());
		clickMenuRow(master, 6);
		// Rows 6 to 8 each start a VIEW of a fixed web or store URI.
		assertView("https://twitter.com/example_app");
		clickMenuRow(master, 7);
		assertView("https://www.facebook.com/pages/ExampleApp/0000000000000000");
		clickMenuRow(master, 8);
		assertView("market://details?id=com.bravilin");
	}

	@Test
	public void logOutClearsTheAccountAndTheCachedChallenges() throws Exception {
		// Posted before the main screen opens, so the wall has a challenge for the local store to
		// keep.
		postQuiz("Which colour?", true, false);
		WPMasterActivity master = openMainScreen();
		waitUntil("the wall kept", () -> !WPDAOFactory.getInstance().getBraviLinDAO().getAllChalenges().isEmpty());
		// Row 10 logs out and returns to the login screen.
		clickMenuRow(master, 10);
		next(WPLoginActivity.class);
		// After logout the current account has id -1 and no access token, and the store holds no
		// challenges.
		assertEquals(-1L, WPAccountManager.getInstance().getCurrentWPAccount().getmAccountId());
		assertNull(WPAccountManager.getInstance().getCurrentWPAccountAccessToken());
		assertTrue(WPDAOFactory.getInstance().getBraviLinDAO().getAllChalenges().isEmpty());
	}

	private void clickMenuRow(WPMasterActivity master, int row) {
		// Opens the menu through the home item and then clicks the row by position through the
		// list's shadow.
		shadowOf(master).clickMenuItem(android.R.id.home);
		shadowOf((ListView) master.findViewById(android.R.id.list)).performItemClick(row);
	}

	private void assertView(String uri) {
		// Consumes the next started activity, so each call checks the intent started by the last
		// click.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}
}
