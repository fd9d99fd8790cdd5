/*
 * Checks the account flows end to end. Each test starts activities from intents, drives their
 * widgets and waits for asynchronous results, then checks the manager's current account, whether
 * its token is out of date and which activities were started. Most tests first register a user on
 * the fake server with signUpOnServer, and some also sign in on the device with signIn. Raising
 * the server's minimum version turns later account requests into the update dialog, and holding
 * the server's monitor delays its answer. Error paths show up as a field error, a toast, or an
 * account id still at -1.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.activities.TakeBraviLinActivity;
import com.bravilin.activities.WPAccountSettingsActivity;
import com.bravilin.activities.WPLoginActivity;
import com.bravilin.activities.WPMasterActivity;
import com.bravilin.activities.WPRegisterActivity;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.database.BraviLinDAOImplementation;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.models.WPAccount;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinAccountProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account jobs from the launcher: start with a stored account, sign-up, e-mail login,
 * Facebook login and the account settings, with their error paths.
 */
public class AccountTest extends AppTestCase {

	/**
	 * Calls the manager each time instead of keeping the result, so every check sees the account
	 * the manager holds at that moment.
	 */
	private WPAccount account() {
		return WPAccountManager.getInstance().getCurrentWPAccount();
	}

	/**
	 * Used only where no account has been signed in on the device, so the launcher goes on to the
	 * login screen.
	 */
	private WPLoginActivity openLoginScreen() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		return next(WPLoginActivity.class);
	}

	/** Fills the login fields and taps the button whose onClick is validateAndSendAccessForms. */
	private static void logIn(WPLoginActivity login, String email, String password) {
		type(login, R.id.wp_login_email_edt, email);
		type(login, R.id.wp_login_pwd_edt, password);
		// Looks up the login button by its label across the whole window and clicks the first
		// match, so a missing label fails with an index error.
		ArrayList<View> buttons = new ArrayList<View>();
		login.getWindow().getDecorView().findViewsWithText(buttons, login.getString(R.string.wp_login_btn_txt),
				View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	/** Waits for the toast, then checks that no screen was started. */
	private void assertToastAndStays(String toast) {
		waitUntil("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// getNextStartedActivity also removes the intent from the queue, so null means nothing was
		// started since the last read.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void waitForTheUpdateDialog() {
		// Compares the latest alert's message with the update text, so a different dialog does not
		// end the wait.
		String message = app.getString(R.string.wp_update_app_message);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void storedEmailAccountIsAccessedAgainAtStart() throws Exception {
		signUpOnServer("ann@mail.example", "secret", "Ann");
		signIn("ann@mail.example", "secret");
		// Replaces the stored token with one dated in the past, so the start has to renew it, and
		// the final assertFalse shows that it did.
		WPAccountPreference.setAuthToken("old", "2000-01-01T00:00:00+0000");
		// left and come back to while the access is under way (the replacement answers once the
		// test lets go of it)
		synchronized (server) {
			pauseAndResume(launch(new Intent(Intent.ACTION_MAIN)));
		}
		// Outside the lock, so the delayed answer can now arrive and lead to the main screen.
		next(WPMasterActivity.class);
		assertFalse(WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
	}

	@Test
	public void sharedImageIsHandedOnOnce() throws Exception {
		signUpOnServer("ann@mail.example", "secret", "Ann");
		signIn("ann@mail.example", "secret");
		Uri image = Uri.parse("content://media/external/images/media/1");
		// A send intent with an image stream, the kind of intent a share from another app
		// delivers.
		launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image));
		next(WPMasterActivity.class);
		// The main screen passes the stream on to the take activity unchanged.
		Intent take = shadowOf(app).getNextStartedActivity();
		assertEquals(TakeBraviLinActivity.class.getName(), take.getComponent().getClassName());
		assertEquals(image, take.getParcelableExtra(Intent.EXTRA_STREAM));
		// Starting the main screen again with a plain intent must not start the take activity a
		// second time; this is the "once" that the test checks.
		start(new Intent(app, WPMasterActivity.class));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void storedAccountRefusedAtStartLeadsToTheLoginScreen() throws Exception {
		// An account saved directly on the device, with no matching sign-up on the server, so its
		// access at start is refused.
		WPAccount stored = new WPAccount();
		stored.setmAccountId(7);
		stored.setCmAcountType("wp");
		stored.setAccountMail("gone@mail.example");
		stored.setAccountPwd("secret");
		BraviLinDAOImplementation.saveWPAccount(stored);
		launch(new Intent(Intent.ACTION_MAIN));
		next(WPLoginActivity.class);
	}

	@Test
	public void storedFacebookAccountIsAccessedAgainAtStart() throws Exception {
		// Creates the Facebook account through the manager without any screen, and the wait polls
		// until the account type becomes fb.
		WPAccountManager.getInstance().createNewWPAccountWithFb("fb-token-100001", "100001", null);
		waitUntil("the Facebook account", () -> "fb".equals(account().getCmAcountType()));
		// The same outdated token as in the e-mail case, so the start must renew it for this
		// account type too.
		WPAccountPreference.setAuthToken("old", "2000-01-01T00:00:00+0000");
		launch(new Intent(Intent.ACTION_MAIN));
		next(WPMasterActivity.class);
		assertFalse(WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
		assertEquals("Alice Martin", account().getmAccountDisplayname());
	}

	@Test
	public void signUpWithEmail() throws Exception {
		WPLoginActivity login = openLoginScreen();
		login.findViewById(R.id.wp_login_register_txt).performClick();
		WPRegisterActivity register = next(WPRegisterActivity.class);
		type(register, R.id.wp_register_nick_name_edt, "Ann");
		type(register, R.id.wp_register_mail_edt, "ann@mail.example");
		type(register, R.id.wp_register_birthday_day_edt, "5");
		type(register, R.id.wp_register_birthday_month_edt, "3");
		type(register, R.id.wp_register_birthday_year_edt, "1990");
		type(register, R.id.wp_register_mdp_edt, "secret");
		type(register, R.id.wp_register_mdp_confirm_edt, "secret");
		// A fully valid form, so the sign-up succeeds, opens the main screen and leaves the
		// success toast as the latest toast.
		register.findViewById(R.id.wp_register_btn).performClick();
		next(WPMasterActivity.class);
		assertEquals(login.getString(R.string.wp_login_create_success_txt), ShadowToast.getTextOfLatestToast());
		assertEquals("Ann", account().getmAccountDisplayname());
		assertFalse(WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
	}

	@Test
	public void signUpFieldAndServerErrors() throws Exception {
		// The address is already registered on the server, so the third submission below is
		// refused as taken.
		signUpOnServer("ann@mail.example", "secret", "Ann");
		WPLoginActivity login = openLoginScreen();
		login.findViewById(R.id.wp_login_register_txt).performClick();
		WPRegisterActivity register = next(WPRegisterActivity.class);
		type(register, R.id.wp_register_nick_name_edt, "Ann");
		// The address has no @ sign, so the local check sets an error on the mail field.
		EditText mail = type(register, R.id.wp_register_mail_edt, "ann.mail.example");
		type(register, R.id.wp_register_birthday_day_edt, "5");
		type(register, R.id.wp_register_birthday_month_edt, "3");
		type(register, R.id.wp_register_birthday_year_edt, "1990");
		EditText password = type(register, R.id.wp_register_mdp_edt, "secret");
		EditText confirmation = type(register, R.id.wp_register_mdp_confirm_edt, "secret");
		View send = register.findViewById(R.id.wp_register_btn);
		send.performClick();
		assertEquals("Email non conforme", mail.getError().toString());

		mail.setText("ann@mail.example");
		// Password and confirmation differ only in the case of one letter, and both fields get the
		// same error.
		confirmation.setText("secreT");
		send.performClick();
		assertEquals("MDP non conforme", password.getError().toString());
		assertEquals("MDP non conforme", confirmation.getError().toString());

		// the e-mail is taken: the server refuses it
		confirmation.setText("secret");
		send.performClick();
		assertToastAndStays(register.getString(R.string.wp_login_create_error_txt));
		// The id is still -1 after the refusal, so no account was stored.
		assertEquals(-1L, account().getmAccountId());

		// an old version: the update dialog
		server.setMinimumVersion("2.0");
		mail.setText("bob@mail.example");
		send.performClick();
		waitForTheUpdateDialog();
		assertEquals(-1L, account().getmAccountId());
	}

	@Test
	public void emailLogin() throws Exception {
		signUpOnServer("ann@mail.example", "secret", "Ann");
		WPLoginActivity login = openLoginScreen();
		// back from another screen, the login screen still opens one main screen
		pauseAndResume(login);
		logIn(login, "ann@mail.example", "secret");
		next(WPMasterActivity.class);
		// Only one main screen was started: next took it from the queue, and the queue is now
		// empty.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Ann", account().getmAccountDisplayname());
		assertFalse(WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
	}

	@Test
	public void emailLoginFieldAndServerErrors() throws Exception {
		signUpOnServer("ann@mail.example", "secret", "Ann");
		WPLoginActivity login = openLoginScreen();
		// Both fields fail the local checks, the e-mail without an @ sign and the password as two
		// letters, so nothing reaches the server.
		logIn(login, "ann", "se");
		assertEquals("Email non conforme", ((EditText) login.findViewById(R.id.wp_login_email_edt)).getError().toString());
		assertEquals("PWD non conforme", ((EditText) login.findViewById(R.id.wp_login_pwd_edt)).getError().toString());

		// The address is well formed but the password is wrong, so the server refuses, a toast
		// shows and no screen opens.
		logIn(login, "ann@mail.example", "wrong");
		assertToastAndStays(login.getString(R.string.wp_login_access_error_txt));
		assertEquals(-1L, account().getmAccountId());

		// Once the minimum version is raised, even the right password gives the update dialog.
		server.setMinimumVersion("2.0");
		logIn(login, "ann@mail.example", "secret");
		waitForTheUpdateDialog();
		assertEquals(-1L, account().getmAccountId());
	}

	@Test
	public void facebookLoginSignsUpThenLogsInAgain() throws Exception {
		// Tapping the Facebook link is enough to reach the main screen; the test supplies no
		// credentials.
		openLoginScreen().findViewById(R.id.wp_login_facebook_txt).performClick();
		WPMasterActivity master = next(WPMasterActivity.class);
		assertEquals("fb", account().getCmAcountType());
		assertEquals("Alice Martin", account().getmAccountDisplayname());
		assertFalse(WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
		// The friends list arrives after the account, so the test waits for it before counting
		// three contacts.
		waitUntil("the friends list", () -> WPDAOFactory.getInstance().getBraviLinDAO().getAllFBContacts() != null);
		assertEquals(3, WPDAOFactory.getInstance().getBraviLinDAO().getAllFBContacts().size());
		long id = account().getmAccountId();

		// logged out, the same Facebook user comes back to the same account
		WPAccountManager.getInstance().disconnect(master, false);
		openLoginScreen().findViewById(R.id.wp_login_facebook_txt).performClick();
		next(WPMasterActivity.class);
		// The second login must reuse the same server account, so its id matches the one from the
		// first.
		assertEquals(id, account().getmAccountId());
	}

	@Test
	public void accountSettingsFromTheSideMenu() throws Exception {
		signUpOnServer("ann@mail.example", "secret", "Ann");
		signIn("ann@mail.example", "secret");
		launch(new Intent(Intent.ACTION_MAIN));
		WPMasterActivity master = next(WPMasterActivity.class);
		ListView menu = ((ListFragment) master.getSupportFragmentManager().findFragmentById(R.id.menu_frame))
				.getListView();
		// Checks that row 9 is the account settings entry before clicking it, so a reordered menu
		// fails here instead of opening another screen.
		assertEquals(master.getString(R.string.wp_as_title_txt),
				((TextView) menu.getAdapter().getView(9, null, menu)
						.findViewById(R.id.wp_nav_drawer_title)).getText().toString());
		// getView builds a new row, which is passed as the clicked view, and position and id are
		// both 9.
		menu.performItemClick(menu.getAdapter().getView(9, null, menu), 9, 9);
		WPAccountSettingsActivity settings = next(WPAccountSettingsActivity.class);
		assertEquals("Ann", ((EditText) settings.findViewById(R.id.wp_as_nick_name_edt)).getText().toString());
		EditText mail = (EditText) settings.findViewById(R.id.wp_as_mail_edt);
		assertEquals("ann@mail.example", mail.getText().toString());

		// Only the mail field is invalid, so its error alone must stop the form.
		mail.setText("ann.mail.example");
		type(settings, R.id.wp_as_birthday_day_edt, "5");
		type(settings, R.id.wp_as_birthday_month_edt, "3");
		type(settings, R.id.wp_as_birthday_year_edt, "1990");
		type(settings, R.id.wp_as_mdp_edt, "secret2");
		type(settings, R.id.wp_as_mdp_confirm_edt, "secret2");
		View validate = settings.findViewById(R.id.wp_as_validate_btn);
		validate.performClick();
		assertEquals("Email non conforme", mail.getError().toString());

		mail.setText("ann2@mail.example");
		validate.performClick();
		// The wait ends once the held account shows the new address; after that the new password
		// is checked too.
		waitUntil("the form sent", () -> "ann2@mail.example".equals(account().getAccountEmail()));
		assertEquals("secret2", account().getAccountPwd());
		assertFalse(WPAccountManager.getInstance().isWPAuthentTokenOutOfDate());
	}

	@Test
	public void accountAnswersThatCannotBeReadAreErrors() throws Exception {
		// a server that answers a sign-up without token or id, and a login with a page that is not JSON
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Paths ending in /new get an empty JSON object and all other paths get an HTML page. Both
		// come with status 200, so only the bodies make these answers unreadable.
		broken.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().endsWith("/new") ? "{}" : "<html>busy</html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		broken.start();
		// Port 0 at creation picks a free port, getAddress returns the chosen one, and the system
		// property points the account requests at this server.
		System.setProperty("bravilin.server", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
		List<String> actions = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(BraviLinAccountProvider.WP_CREATE_ACCOUNT_SUCCESS);
		filter.addAction(BraviLinAccountProvider.WP_CREATE_ACCOUNT_ERROR);
		filter.addAction(BraviLinAccountProvider.WP_GET_ACCOUNT_SUCCESS);
		filter.addAction(BraviLinAccountProvider.WP_GET_ACCOUNT_ERROR);
		// Records each account broadcast's action in arrival order, so the final list shows both
		// which results came and in what order.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);

		WPAccount ann = new WPAccount();
		ann.setmAccountDisplayname("Ann");
		ann.setAccountMail("ann@mail.example");
		ann.setAccountPwd("secret");
		// The sign-up answer has no id and no token, so it must count as a create error.
		WPAccountManager.getInstance().createNewWPAccount(ann);
		waitUntil("the sign-up answer", () -> actions.size() >= 1);
		WPAccountManager.getInstance().accessWPAccount("ann@mail.example", "secret");
		waitUntil("the login answer", () -> actions.size() >= 2);
		// The Facebook access must also end as a get error, making three recorded actions in all.
		WPAccountManager.getInstance().WPAccountAccessWithFb("fb-token-100001", "100001");
		waitUntil("the Facebook login answer", () -> actions.size() >= 3);
		// Runs the main looper's pending work so that any handling still queued after the
		// broadcasts finishes before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		broken.stop(0);
		assertEquals(Arrays.asList(BraviLinAccountProvider.WP_CREATE_ACCOUNT_ERROR, BraviLinAccountProvider.WP_GET_ACCOUNT_ERROR,
				BraviLinAccountProvider.WP_GET_ACCOUNT_ERROR), actions);
		// None of the three failed answers changed the held account: it has no id, no e-mail and
		// no type.
		assertEquals(-1L, account().getmAccountId());
		assertNull(account().getAccountEmail());
		assertNull(account().getCmAcountType());
	}
}
