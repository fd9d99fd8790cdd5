package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravilin.activities.WPLoginActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.database.BraviLinDAOImplementation;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.models.WPContact;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinFriendsProvider;
import com.bravilin.utils.BitmapUtils;
import com.bravilin.utils.Utils;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import webservice.WebServiceReplacement;

/**
 * Runs the app under Robolectric against the web service's replacement, started for each test on
 * a free port. The app keeps state in static fields, which outlive Robolectric's per-test reset,
 * so they go back to their first values before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected WebServiceReplacement server;
	protected BraviLinApplication app;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	@Before
	public void startServerAndResetApp() throws Exception {
		server = WebServiceReplacement.start(0);
		System.setProperty("bravilin.server", server.getRootUrl());
		setStatic(WPAccountPreference.class, "sAccountPreference", null);
		setStatic(WPDAOFactory.class, "instance", null);
		setStatic(BraviLinDAOImplementation.class, "sSQLiteDatabase", null);
		setStatic(BraviLinDAOImplementation.class, "sFBContactList", null);
		setStatic(WPAccountManager.class, "sCurrentFBSession", null);
		setStatic(WPChallengeManager.class, "instance", null);
		setStatic(WPChallengeManager.class, "sCurrentChallengeSharedType", "wp_public_type");
		setStatic(WPChallengeManager.class, "sImageUriChallengeFromExt", null);
		setStatic(WPFriendsManager.class, "sSelectedContactList", null);
		setStatic(WPFriendsManager.class, "sPhoneContactList", null);
		setStatic(BraviLinFriendsProvider.class, "sIsContactPhoneFetchInprogress", false);
		setStatic(Session.class, "sActiveSession", null);
		app = (BraviLinApplication) RuntimeEnvironment.getApplication();
		WPAccountPreference.init(app);
		WPDAOFactory.initSingleton(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Runs the main looper, in real time too, until the condition holds; fails after 15 s.
	 */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Starts the launcher activity as the home screen does.
	 */
	protected Activity launch(Intent intent) throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.setComponent(launcher.getComponent());
		return start(intent);
	}

	protected Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Pauses and resumes the activity, as leaving it for another screen and coming back does.
	 */
	protected void pauseAndResume(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	/**
	 * Starts the activity that the app asked for next, which must be of the given class.
	 */
	protected <T extends Activity> T next(Class<T> type) throws Exception {
		waitUntil("an activity start", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return type.cast(start(intent));
	}

	/**
	 * Makes an e-mail account on the replacement, as the sign-up form's request does.
	 */
	protected void signUpOnServer(String email, String password, String nickname) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getRootUrl() + "ws/users/new")
				.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("version", "1.0");
		OutputStream out = connection.getOutputStream();
		out.write(new JSONObject().put("email", email).put("password", password).put("nickname", nickname)
				.toString().getBytes("UTF-8"));
		out.close();
		assertEquals(200, connection.getResponseCode());
	}

	/**
	 * Signs in through the app's account manager and waits for the stored token.
	 */
	protected void signIn(String email, String password) {
		WPAccountManager.getInstance().accessWPAccount(email, password);
		waitUntil("the stored token", () -> !WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
	}

	/**
	 * Posts a one-question quiz of the signed-in user through the app's challenge manager, as the
	 * send service does, and waits until the server took it. The first answer is the right one.
	 */
	protected void postQuiz(String question, boolean isPublic, boolean toAllFacebookFriends,
			String... facebookIds) {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		BitmapUtils.saveBitmapAsFile(photo, Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, false));
		BitmapUtils.saveBitmapAsFile(photo, Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true));
		BitmapUtils.saveBitmapAsFile(photo, Utils.getWPThumbnailFiltredImgaeOutputMediaFile(1));
		WPChallengeQuizContent content = new WPChallengeQuizContent();
		content.setmQuestion(question);
		content.setmResponsesList(new LinkedList<String>(Arrays.asList("right", "wrong 1", "wrong 2", "wrong 3")));
		content.setmResponseLinkedPositionList(new LinkedList<Integer>(Arrays.asList(1, 0, 0, 0)));
		WPChallengeQuizCollcetion quiz = new WPChallengeQuizCollcetion();
		quiz.setmChallengeQuizContentList(new LinkedList<WPChallengeQuizContent>(Arrays.asList(content)));
		List<WPContact> contacts = new ArrayList<WPContact>();
		for (String facebookId : facebookIds) {
			WPContact contact = new WPContact();
			contact.setmContactFBId(facebookId);
			contacts.add(contact);
		}
		WPFriendsManager.setsSelectedContactList(contacts);
		final AtomicBoolean posted = new AtomicBoolean();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				posted.set(true);
			}
		};
		app.registerReceiver(receiver, new IntentFilter("com.bravilin.WP_CHALLENGE_POSTED"));
		WPChallengeManager.getInstance().sendWPChallengeQuiz(quiz, isPublic, toAllFacebookFriends);
		waitUntil("the quiz posted", posted::get);
		app.unregisterReceiver(receiver);
	}

	/**
	 * Logs in through the login screen's Facebook button, as the stand-in's signed-in user, and
	 * returns the main screen it opens.
	 */
	protected WPMasterActivity signInWithFacebook() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		WPLoginActivity login = next(WPLoginActivity.class);
		((CheckBox) login.findViewById(R.id.wp_legal_validation_btn)).setChecked(true);
		login.findViewById(R.id.wp_login_facebook_txt).performClick();
		return next(WPMasterActivity.class);
	}

	/**
	 * Starts the app from its launcher and follows it to the main screen (an account is signed in).
	 */
	protected WPMasterActivity openMainScreen() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		return next(WPMasterActivity.class);
	}

	/**
	 * Makes an e-mail account, signs in, starts the app and returns the main screen it opens.
	 */
	protected WPMasterActivity signInWithEmail() throws Exception {
		signUpOnServer("ana@mail.example", "secret12", "Ana");
		signIn("ana@mail.example", "secret12");
		return openMainScreen();
	}

	/**
	 * A finger put on the view at the first (x, y) point, moved through the next ones, 10 ms
	 * apart, and lifted at the last one upDelay ms after the last move.
	 */
	protected static void drag(View view, long upDelay, float... xys) {
		long down = SystemClock.uptimeMillis();
		long time = down;
		for (int i = 0; i < xys.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, xys[i], xys[i + 1], 0));
			time += 10;
		}
		time += upDelay;
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, xys[xys.length - 2], xys[xys.length - 1], 0));
	}

	protected static EditText type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.setText(text);
		return field;
	}

	/** A device provider's stand-in that answers what its subclass serves; writes change nothing. */
	public abstract static class ReadOnlyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
