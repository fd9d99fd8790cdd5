/*
 * Drives challenge creation under Robolectric against the web-service replacement: a camera or
 * shared photo through the filter preview, the custom and general-culture quiz screens, the send
 * screen, and the send service. Each test moves between screens with the base class's start and
 * next helpers, which check that the app asked for the expected activity. Results are read from
 * started intents, toasts, the challenge manager's kept challenges and the server's walls. Photos
 * are written as a red-left, blue-right JPEG so that the filter's output can be recognised by its
 * colours.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.activities.BraviLinCGQuizActivity;
import com.bravilin.activities.BraviLinChallengeQuizSelectionActivity;
import com.bravilin.activities.BraviLinCustomQuizActivity;
import com.bravilin.activities.BraviLinFiltredPreviewActivity;
import com.bravilin.activities.BraviLinSendQuizActivity;
import com.bravilin.activities.TakeBraviLinActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.services.BraviLinSendQuizService;
import com.bravilin.utils.Utils;
import com.bravilin.utils.WPImageStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A new challenge from its photo to the friends it is sent to.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateChallengeTest extends AppTestCase {

	/**
	 * The device's media store as far as the camera intent needs it: the scan of the file to write
	 * answers with that file's Uri.
	 */
	public static class MediaStoreStandIn extends ReadOnlyProvider {
		/**
		 * Whatever method is called, the answer holds a file Uri made from arg under EXTRA_STREAM;
		 * method and extras are ignored, and the other provider calls keep ReadOnlyProvider's
		 * empty answers.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle answer = new Bundle();
			answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return answer;
		}

	}

	/**
	 * A 600 x 400 photo, red on the left and blue on the right.
	 */
	private static Uri writePhoto(File file) throws Exception {
		// The 600 x 400 size gives the 3:2 ratio that assertFilteredPhoto checks after scaling.
		Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Columns 300 to 599 are painted blue, so the right half is blue and the left half stays
		// red.
		for (int x = 300; x < 600; x++) {
			for (int y = 0; y < 400; y++) {
				photo.setPixel(x, y, Color.BLUE);
			}
		}
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 95 shifts colours slightly, which is why the filter check masks each
		// channel instead of comparing exact values.
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return Uri.fromFile(file);
	}

	/**
	 * The filtered photo on the preview, once the filter has written the other pictures too.
	 */
	private Bitmap previewedPhoto() throws Exception {
		// next waits until the preview is requested and checks its class before starting it.
		BraviLinFiltredPreviewActivity preview = next(BraviLinFiltredPreviewActivity.class);
		// The preview can show its bitmap before the filter has finished, so the wait keeps the
		// file checks in assertFilteredPhoto from reading files that are not written yet.
		waitUntil("the filter's pictures", () -> !WPChallengeManager.getInstance().mIsFIlterProcessing);
		return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.filtred_img)).getDrawable()).getBitmap();
	}

	private static void assertFilteredPhoto(Bitmap filtered) {
		// scaled to 400 wide, and pointillized: dots of the photo's red and blue within the
		// filter's black edges, which the photo has not
		assertEquals(400, filtered.getWidth());
		// 400 × 400 / 600 is 266.67, so the scaled height is 266.
		assertEquals(266, filtered.getHeight());
		// A set holds each distinct masked colour once, so the check only needs containment, not
		// counts.
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 266; y++) {
				// The mask keeps the top two bits of each channel: red 0xFF0000 becomes 0xC00000,
				// blue 0x0000FF becomes 0xC0, and black stays 0, even after JPEG noise.
				colours.add(filtered.getPixel(x, y) & 0xC0C0C0);
			}
		}
		// The set's text is the failure message, so a failing run shows which colours the filter
		// produced.
		assertTrue(colours.toString(), colours.containsAll(Arrays.asList(0xC00000, 0xC0, 0)));
		// The thumbnail and the unfiltered-flag file must both be non-empty once the filter
		// finishes.
		assertTrue(Utils.getWPThumbnailFiltredImgaeOutputMediaFile(1).length() > 0);
		assertTrue(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, false).length() > 0);
	}

	@Test
	public void cameraPhotoIsFilteredAndPreviewed() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		WPMasterActivity master = signInWithEmail();
		((ListView) master.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		TakeBraviLinActivity take = next(TakeBraviLinActivity.class);

		take.findViewById(R.id.take_bravilin_camera_btn).performClick();
		// Robolectric records the camera intent instead of running it, so the test acts as the
		// camera.
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo goes to the path the app gave in EXTRA_OUTPUT, where the app expects the
		// camera to write it.
		writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result comes back with null data, so the app must find the photo through the file it
		// asked for.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);

		// From here the filter and preview path is the same one the shared-image test follows.
		assertFilteredPhoto(previewedPhoto());
	}

	@Test
	public void sharedImageStartsOneChallenge() throws Exception {
		// The account is made and signed in before launch, so the launcher goes on to the main
		// screen.
		signUpOnServer("ana@mail.example", "secret12", "Ana");
		signIn("ana@mail.example", "secret12");
		Uri shared = writePhoto(new File(app.getExternalCacheDir(), "shared.jpg"));
		// launch puts the launcher's component on the send intent, so the launcher activity
		// receives the shared stream.
		launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
		// The shared image passes through the main screen, which then opens the take screen by
		// itself.
		next(WPMasterActivity.class);
		TakeBraviLinActivity take = next(TakeBraviLinActivity.class);
		// The take screen gets the same Uri that was shared.
		assertEquals(shared, take.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
		assertFilteredPhoto(previewedPhoto());

		// the main screen opens again later (as after a send): no new challenge this time
		start(new Intent(app, WPMasterActivity.class));
		// Restarting the main screen must not start a second take screen for the same share.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void customQuizNeedsEveryFieldThenGoesToTheSendScreen() throws Exception {
		// The selection screen starts directly; the custom quiz path needs no account.
		BraviLinChallengeQuizSelectionActivity selection = (BraviLinChallengeQuizSelectionActivity) start(
				new Intent(app, BraviLinChallengeQuizSelectionActivity.class));
		ListView kinds = (ListView) selection.findViewById(R.id.challenge_list_view);
		// Position 0 of the kinds list is the custom quiz.
		kinds.performItemClick(null, 0, 0);
		BraviLinCustomQuizActivity custom = next(BraviLinCustomQuizActivity.class);

		type(custom, R.id.custom_quiz_question_edt, "Where was it taken?");
		type(custom, R.id.custom_quiz_response_1_edt, "Paris");
		type(custom, R.id.custom_quiz_response_2_edt, "Rome");
		// The third answer is left empty to check that validation refuses a partly filled
		// question.
		EditText empty = type(custom, R.id.custom_quiz_response_3_edt, "");
		type(custom, R.id.custom_quiz_response_4_edt, "Oslo");
		custom.findViewById(R.id.custom_quiz_validation_btn).performClick();
		// The error goes on the empty field itself.
		assertNotNull(empty.getError());
		// A refused validation starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		empty.setText("Lima");
		// The plus button keeps the first question, clears the fields for a second one, and shows
		// the button for question 2.
		custom.findViewById(R.id.custom_quiz_plus_btn).performClick();
		assertEquals("", ((TextView) custom.findViewById(R.id.custom_quiz_question_edt)).getText().toString());
		assertEquals(View.VISIBLE, custom.findViewById(R.id.custom_quiz_2_btn).getVisibility());
		type(custom, R.id.custom_quiz_question_edt, "Which season?");
		type(custom, R.id.custom_quiz_response_1_edt, "Winter");
		type(custom, R.id.custom_quiz_response_2_edt, "Summer");
		type(custom, R.id.custom_quiz_response_3_edt, "Spring");
		type(custom, R.id.custom_quiz_response_4_edt, "Autumn");
		custom.findViewById(R.id.custom_quiz_validation_btn).performClick();

		// The quiz travels to the send screen as a serialized extra under wp_quiz_content.
		BraviLinSendQuizActivity send = next(BraviLinSendQuizActivity.class);
		List<WPChallengeQuizContent> questions = ((WPChallengeQuizCollcetion) send.getIntent()
				.getSerializableExtra("wp_quiz_content")).getmChallengeQuizContentList();
		assertEquals(2, questions.size());
		assertEquals("Where was it taken?", questions.get(0).getmQuestion());
		// the second answer field holds the right answer
		assertEquals("Rome", rightAnswer(questions.get(0)));
		assertEquals("Summer", rightAnswer(questions.get(1)));

		// back from the send screen, validate again: the same two questions, not the last one twice
		send.onBackPressed();
		custom.findViewById(R.id.custom_quiz_validation_btn).performClick();
		assertEquals(2, sentQuestions().size());
	}

	/**
	 * Waits for the next send screen and returns the questions from its intent.
	 */
	private List<WPChallengeQuizContent> sentQuestions() throws Exception {
		return ((WPChallengeQuizCollcetion) next(BraviLinSendQuizActivity.class).getIntent()
				.getSerializableExtra("wp_quiz_content")).getmChallengeQuizContentList();
	}

	/**
	 * Example: responses Paris, Rome, Oslo, Lima with flags 0, 1, 0, 0 give index 1, so the result
	 * is Rome.
	 */
	private static String rightAnswer(WPChallengeQuizContent question) {
		// Every question must have four answers, and its flags must sum to one.
		assertEquals(4, question.getmResponsesList().size());
		assertEquals(1, question.getmResponseLinkedPositionList().stream().mapToInt(Integer::intValue).sum());
		return question.getmResponsesList().get(question.getmResponseLinkedPositionList().indexOf(1));
	}

	@Test
	public void generalCultureQuizTakesQuestionsOfTheChosenTheme() throws Exception {
		// the main screen downloads the themes and keeps them
		signInWithEmail();
		// Signing in opens the main screen, which downloads the themes; the quiz screen shown
		// later reads what the manager kept.
		waitUntil("the themes kept", () -> !WPChallengeManager.getInstance().getWPChallengeTheme().isEmpty());
		BraviLinChallengeQuizSelectionActivity selection = (BraviLinChallengeQuizSelectionActivity) start(
				new Intent(app, BraviLinChallengeQuizSelectionActivity.class));
		((ListView) selection.findViewById(R.id.challenge_list_view)).performItemClick(null, 1, 1);
		BraviLinCGQuizActivity general = next(BraviLinCGQuizActivity.class);

		GridView themes = (GridView) general.findViewById(R.id.custom_quiz_grid_view);
		// The grid fills asynchronously, so the test waits for all four theme cells.
		waitUntil("the themes", () -> themes.getChildCount() == 4);
		TextView science = null;
		// Each cell is a TextView, found by its text rather than by position.
		for (int i = 0; i < themes.getChildCount(); i++) {
			if (((TextView) themes.getChildAt(i)).getText().toString().equals("Science")) {
				science = (TextView) themes.getChildAt(i);
			}
		}
		science.performClick();
		// The button for three questions sets the count that the send screen gets.
		general.findViewById(R.id.cg_quiz_3_btn).performClick();
		general.findViewById(R.id.custom_quiz_validation_btn).performClick();

		BraviLinSendQuizActivity send = next(BraviLinSendQuizActivity.class);
		List<WPChallengeQuizContent> questions = ((WPChallengeQuizCollcetion) send.getIntent()
				.getSerializableExtra("wp_quiz_content")).getmChallengeQuizContentList();
		assertEquals(3, questions.size());
		// The bank is read from the working directory; each sent question is matched to its bank
		// entry by text.
		JSONArray bank = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/question-bank.json")),
				StandardCharsets.UTF_8)).getJSONArray("questions");
		for (WPChallengeQuizContent question : questions) {
			JSONObject asked = null;
			for (int i = 0; i < bank.length(); i++) {
				// If two entries share a text, the last one is kept.
				if (bank.getJSONObject(i).getString("text").equals(question.getmQuestion())) {
					asked = bank.getJSONObject(i);
				}
			}
			assertEquals("Science", asked.getString("theme"));
			String right = rightAnswer(question);
			for (int i = 0; i < 4; i++) {
				JSONObject answer = asked.getJSONArray("answers").getJSONObject(i);
				// Each bank answer's isAnswer flag must agree with whether it is the answer
				// flagged right in the sent question.
				assertEquals(answer.getBoolean("isAnswer"), answer.getString("text").equals(right));
			}
		}

		// back from the send screen, validate again: three questions again, not six
		send.onBackPressed();
		general.findViewById(R.id.custom_quiz_validation_btn).performClick();
		assertEquals(3, sentQuestions().size());
	}

	@Test
	public void generalCultureQuizWithNoThemesSendsNothing() throws Exception {
		// With no sign-in, no themes have been downloaded, so the grid is empty.
		BraviLinCGQuizActivity general = (BraviLinCGQuizActivity) start(new Intent(app, BraviLinCGQuizActivity.class));
		general.findViewById(R.id.custom_quiz_validation_btn).performClick();
		// Validating with no theme starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The send screen as the custom quiz screen starts it, the challenge's pictures in place.
	 */
	private BraviLinSendQuizActivity sendScreen(String question) throws Exception {
		// Writes the three picture files at the paths Utils names, which the send path reads; the
		// custom quiz screen would have left these in place.
		writePhoto(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, false));
		writePhoto(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true));
		writePhoto(Utils.getWPThumbnailFiltredImgaeOutputMediaFile(1));
		return (BraviLinSendQuizActivity) start(
				new Intent(app, BraviLinSendQuizActivity.class).putExtra("wp_quiz_content", quiz(question)));
	}

	/**
	 * Builds one question whose right answer, Rome, comes first: flags 1, 0, 0, 0.
	 */
	private static WPChallengeQuizCollcetion quiz(String question) {
		WPChallengeQuizContent content = new WPChallengeQuizContent();
		content.setmQuestion(question);
		content.setmResponsesList(new LinkedList<String>(Arrays.asList("Rome", "Paris", "Oslo", "Lima")));
		content.setmResponseLinkedPositionList(new LinkedList<Integer>(Arrays.asList(1, 0, 0, 0)));
		WPChallengeQuizCollcetion quiz = new WPChallengeQuizCollcetion();
		quiz.setmChallengeQuizContentList(new LinkedList<WPChallengeQuizContent>(Arrays.asList(content)));
		return quiz;
	}

	@Test
	public void sendsInARowSendEachQuiz() throws Exception {
		signUpOnServer("ana@mail.example", "secret12", "Ana");
		signIn("ana@mail.example", "secret12");
		writePhoto(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, false));
		writePhoto(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true));
		writePhoto(Utils.getWPThumbnailFiltredImgaeOutputMediaFile(1));
		// The intent is sent to the public wall; no friends are chosen.
		Intent send = new Intent(app, BraviLinSendQuizService.class).putExtra("IS_TO_BE_SENT_TO_PUBLIC", true);
		// create builds the service without handling an intent, so each quiz is delivered by the
		// loop below.
		BraviLinSendQuizService service = Robolectric.buildIntentService(BraviLinSendQuizService.class, send).create().get();
		List<String> questions = Arrays.asList("Where was it taken?", "When was it taken?", "Who took it?");
		for (int i = 0; i < questions.size(); i++) {
			// Each call copies the base intent, adds its own quiz, and uses start ids 1, 2 and 3,
			// as three quick sends would.
			service.onStartCommand(new Intent(send).putExtra("wp_quiz_content", quiz(questions.get(i))), 0, i + 1);
		}
		// All three quizzes must be kept locally, not only the last one.
		waitUntil("each quiz kept in the box", () -> WPChallengeManager.getInstance().getWPMemoChallenges().size() == 3);
		URL wall = new URL(server.getRootUrl() + "ws/quizs/wall");
		// The wall is polled until every question text appears; a read error is rethrown unchecked
		// and ends the wait with a failure.
		waitUntil("each quiz on the wall", () -> {
			try {
				String quizs = read(wall.openStream());
				return questions.stream().allMatch(quizs::contains);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * The questions on the "shared with me" wall of the Facebook user's account, which is made for
	 * the purpose, as read from the server.
	 */
	private String sharedWithMe(String facebookId) throws Exception {
		// The Facebook account is made by posting its id and a token built from that id.
		HttpURLConnection signUp = (HttpURLConnection) new URL(server.getRootUrl() + "ws/users/new").openConnection();
		signUp.setDoOutput(true);
		signUp.getOutputStream().write(new JSONObject().put("facebook_id", facebookId)
				.put("facebook_access_token", "fb-token-" + facebookId).toString().getBytes(StandardCharsets.UTF_8));
		// The sign-up reply gives the access_token and user_id that the wall request sends as
		// headers.
		JSONObject account = new JSONObject(read(signUp.getInputStream()));
		HttpURLConnection wall = (HttpURLConnection) new URL(server.getRootUrl() + "ws/quizs/sharedWithMe").openConnection();
		wall.setRequestProperty("access_token", account.getString("access_token"));
		wall.setRequestProperty("user_id", account.getString("user_id"));
		JSONArray quizs = new JSONObject(read(wall.getInputStream())).getJSONArray("quizs");
		StringBuilder questions = new StringBuilder();
		for (int i = 0; i < quizs.length(); i++) {
			// Only the first question of each quiz is taken, and the texts are joined without a
			// separator, so an empty result means no quiz was shared.
			questions.append(quizs.getJSONObject(i).getJSONArray("questionnaire").getJSONObject(0).getString("question"));
		}
		return questions.toString();
	}

	private static String read(InputStream in) throws Exception {
		// Reads the whole stream as UTF-8, then closes it.
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	@Test
	public void quizSentToAChosenFriendReachesOnlyTheirWall() throws Exception {
		signInWithFacebook();
		BraviLinSendQuizActivity send = sendScreen("Where was it taken?");
		ListView friends = (ListView) send.findViewById(R.id.wp_send_quiz_contact_list);
		// Six rows are expected: three letter headers, each followed by one friend.
		waitUntil("the friends", () -> friends.getChildCount() == 6);
		String[] rows = { "B", "Bruno Lefevre", "C", "Chloe Dubois", "D", "David Moreau" };
		for (int i = 0; i < rows.length; i++) {
			// Even rows are section headers read from textView; odd rows are friends read from
			// contact_name_txt.
			TextView name = (TextView) friends.getChildAt(i).findViewById(i % 2 == 0 ? R.id.textView : R.id.contact_name_txt);
			assertEquals(rows[i], name.getText().toString());
		}
		// The side index has one entry per letter: B, C and D.
		assertEquals(3, ((ViewGroup) send.findViewById(R.id.wp_send_quiz_sideIndex)).getChildCount());
		View footer = send.findViewById(R.id.win_pic_send_quiz_footer_lyt);
		// The footer stays hidden until at least one friend is chosen.
		assertEquals(View.GONE, footer.getVisibility());

		// Row 1 is Bruno Lefevre, the only friend added.
		friends.getChildAt(1).findViewById(R.id.contact_add_btn).performClick();
		assertEquals(View.VISIBLE, footer.getVisibility());
		((ViewGroup) footer).getChildAt(0).performClick();
		// The footer's send button only starts the service, so the test then runs that intent
		// itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BraviLinSendQuizService.class.getName(), service.getComponent().getClassName());
		// After the send request, the app returns to the main screen.
		next(WPMasterActivity.class);
		// startCommand with start id 1 hands the recorded intent to the service.
		Robolectric.buildIntentService(BraviLinSendQuizService.class, service).create().startCommand(0, 1);

		String sent = app.getString(R.string.wp_challenge_send_success_txt);
		// The success toast shows the service has finished sending.
		waitUntil("the sent toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// The quiz must reach the chosen friend's wall and no other friend's wall.
		assertEquals("Where was it taken?", sharedWithMe("100002"));
		assertEquals("", sharedWithMe("100003"));
		// kept in the box, with its photo
		assertEquals(1, WPChallengeManager.getInstance().getWPMemoChallenges().size());
		// The kept challenge's photo is found under id 1.
		assertNotNull(WPImageStorage.getImageFromWPMemo("1"));
	}

	@Test
	public void offlineSendOnlyShowsItsToast() throws Exception {
		signInWithEmail();
		BraviLinSendQuizActivity send = sendScreen("Where was it taken?");
		// The button that adds all friends makes the footer appear without choosing a row.
		send.findViewById(R.id.wp_send_quiz_all_add_btn).performClick();
		View footer = send.findViewById(R.id.win_pic_send_quiz_footer_lyt);
		assertEquals(View.VISIBLE, footer.getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((ViewGroup) footer).getChildAt(0).performClick();
		// The only effect offline is the no-connection toast.
		assertEquals(app.getString(R.string.wp_login_no_connection_txt), ShadowToast.getTextOfLatestToast());
		// No service is started.
		assertNull(shadowOf(app).getNextStartedService());
		// The send screen stays open, so the quiz is not lost.
		assertFalse(send.isFinishing());
	}
}
