/*
 * Takes challenges from the wall. Before each test an account is created and signed in, and it
 * posts a public quiz; openChallenge opens the main screen once, taps a wall cell and returns the
 * pager page in sight. answer picks one answer and presses go; answer 1 is the right one, as the
 * share message shows, and the others fail. Other tests open the challenge screen as a push does,
 * like while offline, share to the feed dialog, or open the success screen directly with a clear
 * photo URL.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.activities.WPChallengeDetails;
import com.bravilin.activities.WPChallengeSuccessActivity;
import com.bravilin.activities.WPChallengesDetailsPagerActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.WPImageStorage;
import com.bravilin.utils.library.PullToRefreshStaggeredGridView;
import com.bravilin.view.WPChallengesDetailsPagerViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TakeChallengeTest extends AppTestCase {

	/**
	 * Created by the first openChallenge and reused by later calls in the same test.
	 */
	private WPMasterActivity master;

	@Before
	public void signInAsAnnWithAQuiz() throws Exception {
		signUpOnServer("ann@example.com", "secret1", "Ann");
		signIn("ann@example.com", "secret1");
		// The first quiz of each test gets id 1, which the like and success tests use.
		postQuiz("Which colour?", true, false);
	}

	@Test
	public void allAnswersRightRevealTheClearPhoto() throws Exception {
		postQuiz("Which town?", true, false);
		// With two quizzes, the first one posted sits at position 1, the top-right cell.
		View page = openChallenge(1);
		assertEquals("Which colour?", ((TextView) page.findViewById(R.id.wp_challenge_details_question_txt)).getText().toString());
		answer(page, R.id.wp_challenge_details_answer_1_btn);
		assertEquals(View.VISIBLE, page.findViewById(R.id.wp_challenge_details_success_lyt).getVisibility());
		ImageView clear = (ImageView) page.findViewById(R.id.wp_challenge_clear_img);
		waitUntil("the clear photo", () -> clear.getDrawable() != null);
		// After a success, the clear photo is stored under the challenge id.
		assertTrue(WPImageStorage.getWPTakedUpImgaeOutputMediaFile("1").length() > 0);
		page.findViewById(R.id.challenge_success_exit_btn).performClick();
		// The exit button finishes the pager screen that holds the page.
		assertTrue(((Activity) page.getContext()).isFinishing());
	}

	@Test
	public void goWithoutAnswerWarnsAndAWrongAnswerFails() throws Exception {
		View page = openChallenge(0);
		page.findViewById(R.id.wp_challenge_details_go_btn).performClick();
		// Go without an answer only shows the selection toast.
		assertEquals(page.getContext().getString(R.string.challenge_response_selection_txt), ShadowToast.getTextOfLatestToast());
		answer(page, R.id.wp_challenge_details_answer_3_btn);
		assertEquals(View.VISIBLE, page.findViewById(R.id.wp_challenge_details_failed_lyt).getVisibility());
		// A wrong answer shows the failed layout and the screen's ad container.
		assertEquals(View.VISIBLE, ((Activity) page.getContext()).findViewById(R.id.ad_failed_container).getVisibility());
		page.findViewById(R.id.challenge_failed_exit_btn).performClick();
		assertTrue(((Activity) page.getContext()).isFinishing());
	}

	@Test
	public void secondChanceShowsTheAdThenTheChallengeCanBeTakenAgain() throws Exception {
		View page = openChallenge(0);
		answer(page, R.id.wp_challenge_details_answer_2_btn);
		// The second chance shows an ad, after which the pager screen finishes.
		page.findViewById(R.id.challenge_failed_2ed_chance_txt).performClick();
		waitUntil("the ad closed", ((Activity) page.getContext())::isFinishing);
		page = openChallenge(0);
		// Reopened, the challenge shows its content again and can still be won.
		assertEquals(View.VISIBLE, page.findViewById(R.id.wp_challenge_details_content).getVisibility());
		answer(page, R.id.wp_challenge_details_answer_1_btn);
		assertEquals(View.VISIBLE, page.findViewById(R.id.wp_challenge_details_success_lyt).getVisibility());
	}

	@Test
	public void likeIsSentAndTheWallCountsIt() throws Exception {
		View page = openChallenge(0);
		answer(page, R.id.wp_challenge_details_answer_1_btn);
		page.findViewById(R.id.wp_challenge_success_like_btn).performClick();
		PullToRefreshStaggeredGridView wall = (PullToRefreshStaggeredGridView) master.findViewById(R.id.grid_view);
		waitUntil("the like kept", () -> WPAccountPreference.isChallengeLiked("1"));
		// Sets the wall's last update 31 seconds back before the pull-down drag.
		WPAccountPreference.setWallPublicChallengeLastUpdateInMillis(System.currentTimeMillis() - 31000);
		drag(wall, 0, 100, 50, 100, 70, 100, 200);
		// Child 1 of the wall's grid holds the quiz's like counter.
		waitUntil("the counter", () -> "Likes: 1".equals(((TextView) wall.getRefreshableView().getChildAt(1)
				.findViewById(R.id.challenge_like_count_txt)).getText().toString()));
	}

	@Test
	public void offlineLikeIsKeptLocally() throws Exception {
		postQuiz("Which town?", true, false);
		View page = openChallenge(0);
		answer(page, R.id.wp_challenge_details_answer_1_btn);
		// the same challenge screen as a push notification opens it
		start(new Intent(app, WPMasterActivity.class).putExtra(WPMasterActivity.EXTRA_WP_CHALLENGE_ID, "1"));
		View details = next(WPChallengeDetails.class).findViewById(android.R.id.content);
		answer(details, R.id.wp_challenge_details_answer_1_btn);
		// With no active network info, the connectivity manager reports no network for both likes.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		page.findViewById(R.id.wp_challenge_success_like_btn).performClick();
		details.findViewById(R.id.wp_challenge_success_like_btn).performClick();
		// Both likes are kept locally: id 2 for the newest quiz at position 0, and id 1 for the
		// pushed one.
		assertTrue(WPAccountPreference.isChallengeLiked("2"));
		assertTrue(WPAccountPreference.isChallengeLiked("1"));
	}

	@Test
	public void challengeScreenWaitsForTheChallengeAndKeepsItsQuiz() throws Exception {
		// opened as a push does, before the challenge is stored: it shows once fetched, after a recreation too
		ActivityController<WPChallengeDetails> details = Robolectric.buildActivity(WPChallengeDetails.class,
				new Intent(app, WPChallengeDetails.class).putExtra(WPMasterActivity.EXTRA_WP_CHALLENGE_ID, "1")).setup();
		waitUntil("the challenge stored", () -> WPChallengeManager.getInstance().getWPChallengeById("1") != null);
		// Recreating after the fetch must show the stored quiz.
		details.recreate();
		View page = details.get().findViewById(android.R.id.content);
		assertEquals("Which colour?", ((TextView) page.findViewById(R.id.wp_challenge_details_question_txt)).getText().toString());
		// the answer chosen is kept when the screen is left briefly
		page.findViewById(R.id.wp_challenge_details_answer_1_btn).performClick();
		// A pause and resume must keep the answer chosen before it.
		details.pause().resume();
		page.findViewById(R.id.wp_challenge_details_go_btn).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.wp_challenge_details_success_lyt).getVisibility());
		// taken now, the manager gives an empty challenge: the recreated screen opens on it
		details.recreate();
	}

	@Test
	public void shareOpensTheFeedDialogWithTheChallenge() throws Exception {
		View page = openChallenge(0);
		answer(page, R.id.wp_challenge_details_answer_1_btn);
		// The like button on the details page opens the feed dialog, whose message is the poster's
		// name, the question and the four numbered answers.
		page.findViewById(R.id.wp_challenge_details_like_btn).performClick();
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ann asks: Which colour? 1) right 2) wrong 1 3) wrong 2 4) wrong 3", shadowOf(feed).getMessage().toString());
		feed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Posting through the positive button ends in the post-OK toast.
		waitUntil("the toast", () -> page.getContext().getString(R.string.challenge_fb_post_ok_txt).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void successScreenShowsAndKeepsTheClearPhoto() throws Exception {
		Intent intent = new Intent(app, WPChallengeSuccessActivity.class);
		// The clear photo URL is under the test server's quizs path for challenge 1.
		intent.putExtra(WPChallengesDetailsPagerViewHolder.BRAVILIN_CLEAR_IMG_URL_EXTRA, AppConfig.getWPServerSSLUrl() + "ws/quizs/1/photos/clear.jpg");
		intent.putExtra(WPChallengesDetailsPagerViewHolder.BRAVILIN_CHALLENGE_ID_EXTRA, "1");
		WPChallengeSuccessActivity success = (WPChallengeSuccessActivity) start(intent);
		ImageView clear = (ImageView) success.findViewById(R.id.challenge_success_img);
		waitUntil("the clear photo", () -> clear.getDrawable() != null);
		// The success screen also stores the photo under the challenge id.
		assertTrue(WPImageStorage.getWPTakedUpImgaeOutputMediaFile("1").length() > 0);
	}

	/** Taps the wall's cell at that position (0: top left, 1: top right) and gives the page shown. */
	private View openChallenge(int position) throws Exception {
		if (master == null) {
			master = openMainScreen();
		}
		final PullToRefreshStaggeredGridView wall = (PullToRefreshStaggeredGridView) master.findViewById(R.id.grid_view);
		// The grid needs more than position + 1 children; for example, position 0 waits for at
		// least two.
		waitUntil("the cells", () -> wall.getRefreshableView().getChildCount() > position + 1);
		// x 60 lands in the left column, 230 in the right.
		float x = position == 0 ? 60 : 230;
		drag(wall, 50, x, 100);
		ViewPager pager = (ViewPager) next(WPChallengesDetailsPagerActivity.class).findViewById(R.id.pager);
		// The pager opens at the tapped position.
		assertEquals(position, pager.getCurrentItem());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager keeps neighbouring pages as children; the one whose left edge equals the
			// scroll offset is on screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page in sight");
	}

	/**
	 * Picks an answer, then presses go, in that order.
	 */
	private static void answer(View page, int answerId) {
		page.findViewById(answerId).performClick();
		page.findViewById(R.id.wp_challenge_details_go_btn).performClick();
	}
}
