/*
 * Tests the layer below the screens: a quiz posted to the replacement and fetched back into the
 * public wall kept in SQLite, the filters that keep it off the Facebook-shared wall and off the
 * list of untaken challenges, how the stored token's expiry is read, and how a sent quiz's JSON is
 * parsed into answers and flags.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPAccount;
import com.bravilin.models.WPChallenge;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.preferences.WPAccountPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/**
 * The rules below the screens: quizzes kept in SQLite by wall, and the stored account's token.
 */
public class DataLayerTest extends AppTestCase {

	@Test
	public void serverQuizIsKeptForItsOwnWall() throws Exception {
		signUpOnServer("anna@mail.example", "secret", "Anna");
		signIn("anna@mail.example", "secret");
		// A public quiz sent to no Facebook friends, whose first answer is the right one.
		postQuiz("Capital of Peru?", true, false);
		final WPChallengeManager manager = WPChallengeManager.getInstance();
		// One call with true is made; the wait then polls with false until the kept public wall
		// holds one challenge.
		manager.getAllPublicChalenges(true);
		waitUntil("the public wall kept", () -> manager.getAllPublicChalenges(false).size() == 1);

		WPChallenge challenge = manager.getAllPublicChalenges(false).get(0);
		assertEquals("Anna", challenge.getmChallengeOwnerNickName());
		// The thumbnail URL is built from the server root, the photos path and the challenge id.
		assertEquals(server.getRootUrl() + "photos/" + challenge.getmChallengeId() + "/thumb-photo.jpg",
				challenge.getmChallengeTransformedThumbnailImageURL());
		WPChallengeQuizCollcetion quiz = new WPChallengeQuizCollcetion();
		quiz.setCurrentQuizContentFromJson(new JSONArray(challenge.getmChallengeQuiz()));
		WPChallengeQuizContent question = quiz.getmChallengeQuizContentList().get(0);
		assertEquals("Capital of Peru?", question.getmQuestion());
		// The flags come back as posted, right answer first.
		assertEquals(Arrays.asList(1, 0, 0, 0), question.getmResponseLinkedPositionList());

		// A public quiz is not kept on the wall shared with Facebook friends.
		assertTrue(manager.getAllChalengesSharedWithFBFreiends(false).isEmpty());
		WPAccountPreference.addChallengeTakedUp(challenge.getmChallengeId());
		// Once marked as taken, the challenge leaves the list of public challenges not taken or
		// burned.
		assertTrue(manager.getAllPublicChalengesExceptTakedUpAndBurned(false).isEmpty());
	}

	@Test
	public void storedTokenCountsUntilItsExpiry() {
		WPAccountManager manager = WPAccountManager.getInstance();
		WPAccount account = new WPAccount();
		account.setmAccountId(7);
		account.setAccountAccessToken("token");
		// An expiry far in the future means the token is still valid.
		account.setAccountAccessTokenExpirationDate("2999-01-01T00:00:00+0000");
		WPAccountPreference.setUserAccount(account);
		assertFalse(manager.isWPAuthentTokenOutOfDate());

		// an offset written with a colon
		account.setAccountAccessTokenExpirationDate("2999-01-01T00:00:00+02:00");
		WPAccountPreference.setUserAccount(account);
		assertFalse(manager.isWPAuthentTokenOutOfDate());

		// A past expiry means the token is out of date.
		account.setAccountAccessTokenExpirationDate("2001-01-01T00:00:00+0000");
		WPAccountPreference.setUserAccount(account);
		assertTrue(manager.isWPAuthentTokenOutOfDate());

		// With no expiry date, the token is not returned, but the stored account id 7 still is.
		account.setAccountAccessTokenExpirationDate(null);
		WPAccountPreference.setUserAccount(account);
		assertNull(manager.getCurrentWPAccountAccessToken());
		assertEquals(7, manager.getCurrentWPAccount().getmAccountId());
	}

	@Test
	public void sentQuizIsReadBackWithEachAnswerByItsFlag() throws Exception {
		WPChallengeQuizCollcetion quiz = new WPChallengeQuizCollcetion();
		// org.json reads unquoted keys and single-quoted strings, so the test can write the JSON
		// inline.
		quiz.setWPChallengeQuizFromJsonStream(new JSONObject("{questionnaire: {questions: [{question: 'Which colour?',"
				+ " answers: [{answer: 'Red'}, {answer: 'Blue', rightAnswer: true}, {answer: 'Green', rightAnswer: false}]}]}}"));
		WPChallengeQuizContent question = quiz.getmChallengeQuizContentList().get(0);
		// Red has no rightAnswer key and is left out; only Blue and Green remain.
		assertEquals(Arrays.asList("Blue", "Green"), question.getmResponsesList());
		// The flags follow rightAnswer: true gives 1 and false gives 0.
		assertEquals(Arrays.asList(1, 0), question.getmResponseLinkedPositionList());
	}
}
