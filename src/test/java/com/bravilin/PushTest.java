/*
 * Simulates pushes by broadcasting a receive intent in the app's category, running the intent
 * service the receiver starts and reading the one notification it posts. One test sends a plain
 * message; another follows a challenge push through its notification's content intent to the
 * challenge screen and answers it. The others check that the registration reaches the test server
 * only once across two starts, and that two challenge pushes handled by one service leave no
 * broadcast receiver registered once both challenges are stored.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.bravilin.activities.WPChallengeDetails;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.gcm.GcmIntentService;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.preferences.WPAccountPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The push registration sent once at the main screen's start, and a push that leads through
 * its notification to the challenge.
 */
public class PushTest extends AppTestCase {

	/**
	 * The four answer buttons of the challenge screen, searched for the one whose text is right.
	 */
	private final int[] answers = { R.id.wp_challenge_details_answer_1_btn, R.id.wp_challenge_details_answer_2_btn,
			R.id.wp_challenge_details_answer_3_btn, R.id.wp_challenge_details_answer_4_btn };

	/** Sends the push broadcast, runs the service the receiver started and returns its notification. */
	private Notification push(String key, String value) {
		// The category is the app's package, and the extra is the push payload the service reads.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bravilin")
				.putExtra(key, value));
		// Waits until the receiver has started a service, then takes that start and checks it
		// targets GcmIntentService.
		waitUntil("the push", () -> shadowOf(app).peekNextStartedService() != null);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), push.getComponent().getClassName());
		// handleIntent runs the service's work for this intent on the test thread.
		Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for exactly one notification, which is then read back by the service's
		// notification id.
		waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
		return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
	}

	@Test
	public void messagePushIsShownAsIs() throws Exception {
		Notification notification = push("message", "Hello");
		// A message push shows its text unchanged, and its content intent carries no challenge id.
		assertEquals("Hello", shadowOf(notification).getContentText().toString());
		assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(WPMasterActivity.EXTRA_WP_CHALLENGE_ID));
	}

	@Test
	public void registrationIsSentOnce() throws Exception {
		signUpOnServer("ann@mail.example", "secret", "Ann");
		signIn("ann@mail.example", "secret");
		long id = WPAccountManager.getInstance().getCurrentWPAccount().getmAccountId();
		launch(new Intent(Intent.ACTION_MAIN));
		next(WPMasterActivity.class);
		// The first start sends one registration for the account, and the wait then confirms it is
		// marked as sent.
		waitUntil("the registration", () -> server.getPushRegistrationIds(id).size() == 1);
		waitUntil("the registration kept", () -> WPAccountManager.isCGMRegistrationIdSentToWPBackend());
		launch(new Intent(Intent.ACTION_MAIN));
		next(WPMasterActivity.class);
		// a login through the same request queue, after anything the second start sent
		WPAccountPreference.setAuthToken("old", "2000-01-01T00:00:00+0000");
		signIn("ann@mail.example", "secret");
		// The second start sends nothing more, so the server still holds one registration.
		assertEquals(1, server.getPushRegistrationIds(id).size());
	}

	@Test
	public void pushLeadsThroughItsNotificationToTheChallenge() throws Exception {
		signUpOnServer("bob@mail.example", "secret", "Bob");
		signIn("bob@mail.example", "secret");
		// The first account posts the quiz, so the push received by the second account points to
		// another user's challenge.
		postQuiz("Which colour?", true, false);
		signUpOnServer("ann@mail.example", "secret", "Ann");
		signIn("ann@mail.example", "secret");

		Notification notification = push("quiz_id", "1");
		assertEquals(app.getString(R.string.wp_push_title_txt), shadowOf(notification).getContentTitle().toString());
		// The notification text is formatted with the poster's name.
		assertEquals(app.getString(R.string.wp_push_custom_msg_txt, "Bob"), shadowOf(notification).getContentText().toString());

		// Starting the notification's saved intent opens the challenge screen.
		start(shadowOf(notification.contentIntent).getSavedIntent());
		WPChallengeDetails details = next(WPChallengeDetails.class);
		for (int answer : answers) {
			// Clicks only the button whose text is right.
			if ("right".equals(((Button) details.findViewById(answer)).getText().toString())) {
				details.findViewById(answer).performClick();
			}
		}
		details.findViewById(R.id.wp_challenge_details_go_btn).performClick();
		// The success layout shows after the right answer.
		assertEquals(View.VISIBLE, details.findViewById(R.id.wp_challenge_details_success_lyt).getVisibility());
	}

	@Test
	public void twoPushesForUnknownChallengesLeaveNoReceiverBehind() throws Exception {
		signUpOnServer("bob@mail.example", "secret", "Bob");
		signIn("bob@mail.example", "secret");
		postQuiz("Which colour?", true, false);
		postQuiz("Which town?", true, false);
		signUpOnServer("ann@mail.example", "secret", "Ann");
		signIn("ann@mail.example", "secret");

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The service is only created here; both starts below go to this one instance, with start
		// ids 1 and 2.
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, push).create().get();
		service.onStartCommand(new Intent(push).putExtra("quiz_id", "1"), 0, 1);
		service.onStartCommand(new Intent(push).putExtra("quiz_id", "2"), 0, 2);
		// Waits until both pushed challenges have been fetched into the local store.
		waitUntil("both challenges", () -> WPDAOFactory.getInstance().getBraviLinDAO().getChallenge("1") != null
				&& WPDAOFactory.getInstance().getBraviLinDAO().getChallenge("2") != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Once both are stored and the main looper is idle, no receiver for the challenge-updated
		// broadcast may remain registered.
		assertFalse("a receiver left waiting", shadowOf(app).hasReceiverForIntent(new Intent("com.bravilin.WP_CHALLENGE_UPDATED")));
	}
}
