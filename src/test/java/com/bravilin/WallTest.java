/*
 * Robolectric tests of the main screen's wall. Each test starts signed in as Ann through the
 * @Before method, usually posts quizzes with postQuiz, then opens the main screen and polls with
 * waitUntil until the grid, the empty-wall layout, a dialog or the next activity reaches the
 * expected state. Pull-to-refresh and paging are driven by drag gestures on the grid. The
 * chooseFilter helper switches walls through the filter popup and is shared by several tests.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.activities.TakeBraviLinActivity;
import com.bravilin.activities.WPLoginActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.library.PullToRefreshStaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WallTest extends AppTestCase {

	@Before
	public void signInAsAnn() throws Exception {
		signUpOnServer("ann@example.com", "secret1", "Ann");
		signIn("ann@example.com", "secret1");
	}

	@Test
	public void wallShowsTheServersQuizzesAndPullRefreshesIt() throws Exception {
		postQuiz("Which colour?", true, false);
		WPMasterActivity master = openMainScreen();
		final PullToRefreshStaggeredGridView wall = (PullToRefreshStaggeredGridView) master.findViewById(R.id.grid_view);
		// The grid holds one child besides the quiz cells, so one quiz gives a count of 2 and its
		// cell is child 1; two quizzes give 3.
		waitUntil("one cell", () -> wall.getRefreshableView().getChildCount() == 2);
		View cell = wall.getRefreshableView().getChildAt(1);
		assertEquals("Ann", ((TextView) cell.findViewById(R.id.owner_txt)).getText().toString());
		assertEquals(R.drawable.world_orange, shadowOf(((ImageView) cell.findViewById(R.id.challenge_type_img)).getDrawable()).getCreatedFromResId());
		final ImageView photo = (ImageView) cell.findViewById(R.id.challenge_img);
		// The image first shows a drawable created from wp_placeholder, so this waits for a bitmap
		// created from anything else.
		waitUntil("the photo", () -> photo.getDrawable() instanceof BitmapDrawable && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.wp_placeholder);
		// The one quiz fetched from the server is also in the local store.
		assertEquals(1, WPDAOFactory.getInstance().getBraviLinDAO().getAllChalenges().size());

		postQuiz("Which town?", true, false);
		// Backdates the public wall's last update by 31 seconds before the pull; the second quiz
		// is expected to show only after this refresh.
		WPAccountPreference.setWallPublicChallengeLastUpdateInMillis(System.currentTimeMillis() - 31000);
		drag(wall, 0, 100, 50, 100, 70, 100, 200);
		waitUntil("two cells", () -> wall.getRefreshableView().getChildCount() == 3);
	}

	@Test
	public void sharedWithMeWallPullRefreshesToo() throws Exception {
		// Drops the email account set up in @Before so that the Facebook sign-in below starts from
		// no account.
		WPAccountManager.getInstance().disconnect(app, false);
		WPMasterActivity master = signInWithFacebook();
		postQuiz("Which colour?", false, false, "100001");
		// Row 0 of the filter popup is the shared-with-me wall, so only the quiz shared above is
		// expected there.
		chooseFilter(master, 0);
		final PullToRefreshStaggeredGridView wall = (PullToRefreshStaggeredGridView) master.findViewById(R.id.grid_view);
		waitUntil("one cell", () -> wall.getRefreshableView().getChildCount() == 2);

		postQuiz("Which town?", false, false, "100001");
		// The shared wall keeps its own timestamp, which is backdated here just as the public one
		// is in the first test.
		WPAccountPreference.setWallMyChallengesLastUpdateInMillis(System.currentTimeMillis() - 31000);
		drag(wall, 0, 100, 50, 100, 70, 100, 200);
		waitUntil("two cells", () -> wall.getRefreshableView().getChildCount() == 3);
	}

	@Test
	public void reachingTheEndLoadsTheNextPage() throws Exception {
		// 52 quizzes are two more than the first page of 50, so the second page adds exactly 2 and
		// the store reaches 52.
		for (int i = 0; i < 52; i++) {
			postQuiz("Question " + i, true, false);
		}
		WPMasterActivity master = openMainScreen();
		final PullToRefreshStaggeredGridView wall = (PullToRefreshStaggeredGridView) master.findViewById(R.id.grid_view);
		waitUntil("the first page", () -> wall.getRefreshableView().getChildCount() > 1);
		assertEquals(50, WPDAOFactory.getInstance().getBraviLinDAO().getAllChalenges().size());
		drag(wall, 1000, 100, 300, 100, 250, 100, -20000);
		waitUntil("the second page", () -> WPDAOFactory.getInstance().getBraviLinDAO().getAllChalenges().size() == 52);
	}

	@Test
	public void emptyWallOffersToStartAChallenge() throws Exception {
		WPMasterActivity master = openMainScreen();
		// A non-zero timestamp shows the first fetch has finished, so the empty layout below is
		// not checked before the answer arrives.
		waitUntil("the wall fetched", () -> WPAccountPreference.getWallPublicChallengeLastUpdateInMillis() > 0);
		View emptyWall = master.findViewById(R.id.wp_wall_no_wink_lyt);
		waitUntil("the empty wall", () -> emptyWall.getVisibility() == View.VISIBLE);
		// The grid and the empty layout take turns: while the wall is empty the grid is GONE.
		assertEquals(View.GONE, master.findViewById(R.id.grid_view).getVisibility());
		master.findViewById(R.id.start_challenge_btn).performClick();
		next(TakeBraviLinActivity.class);
	}

	@Test
	public void filterPopupSwitchesTheWall() throws Exception {
		postQuiz("Which colour?", true, false);
		WPMasterActivity master = openMainScreen();
		View wall = master.findViewById(R.id.grid_view);
		View emptyWall = master.findViewById(R.id.wp_wall_no_wink_lyt);
		waitUntil("the public quiz", () -> ((PullToRefreshStaggeredGridView) wall).getRefreshableView().getChildCount() == 2);
		chooseFilter(master, 0);
		waitUntil("the empty wall shared with me", () -> emptyWall.getVisibility() == View.VISIBLE);
		// Row 2 switches back to the public wall, where the posted quiz makes the grid visible
		// again.
		chooseFilter(master, 2);
		waitUntil("the public wall", () -> wall.getVisibility() == View.VISIBLE);
	}

	@Test
	public void refusedTokenLeadsToLoginAndOldVersionToTheUpdateDialog() throws Exception {
		WPMasterActivity master = openMainScreen();
		// Raising the server's minimum version makes the next fetch, started by choosing row 1,
		// answer with the update dialog.
		server.setMinimumVersion("2.0");
		chooseFilter(master, 1);
		// Only a dialog whose base context is this main screen and whose title is the update title
		// counts, so dialogs shown elsewhere do not match.
		waitUntil("the update dialog on the main screen", () -> ShadowDialog.getShownDialogs().stream().anyMatch(
				dialog -> ((ContextWrapper) dialog.getContext()).getBaseContext() == master && master.getString(
						R.string.wp_update_app_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())));

		// Restores the minimum version, so the next failure comes only from the refused token; the
		// expiry date is kept unchanged.
		server.setMinimumVersion("1.0");
		WPAccountPreference.setAuthToken("refused", WPAccountPreference.getAuthTokenExpireDate());
		chooseFilter(master, 0);
		next(WPLoginActivity.class);
		assertEquals(master.getString(R.string.wp_challenge_up_authent_error_txt), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the filter popup from the menu, waits until all three rows are laid out, then clicks
	 * the checkbox of the given row.
	 */
	private void chooseFilter(WPMasterActivity master, int row) {
		shadowOf(master).clickMenuItem(R.id.action_filter);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.wp_filter_dropDownList);
		waitUntil("the filter rows", () -> rows.getChildCount() == 3);
		rows.getChildAt(row).findViewById(R.id.wp_filter_checkbox).performClick();
	}
}
