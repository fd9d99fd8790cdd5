package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravilin.dao.WPDAOFactory;
import com.bravilin.database.BraviLinDAOImplementation;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.managers.WPFriendsManager;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinFriendsProvider;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
		return Robolectric.buildActivity(type, intent).setup().get();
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
}
