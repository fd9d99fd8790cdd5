/*
 * Opens the login screen that a new user reaches from a launch, then checks the app tour pager
 * with its page dots, the tour screen, the legal terms link and the terms check box. Each test
 * starts from a main-action launch; the terms test also registers a browser activity for the terms
 * URI before clicking its link.
 */
package com.bravilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bravilin.activities.WPAppTourActivity;
import com.bravilin.activities.WPLoginActivity;
import com.bravilin.preferences.WPAccountPreference;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen of a new user: its app tour and its legal terms.
 */
public class LoginScreenTest extends AppTestCase {

	/**
	 * Launches as the launcher would; the next activity started must be the login screen.
	 */
	private WPLoginActivity openLoginScreen() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		return next(WPLoginActivity.class);
	}

	/**
	 * Gives the resource id that the dot's background drawable was created from, as recorded by
	 * its shadow.
	 */
	private static int dotResource(LinearLayout dots, int index) {
		return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
	}

	@Test
	public void appTourPagesAndItsScreen() throws Exception {
		WPLoginActivity login = openLoginScreen();
		ViewPager pager = (ViewPager) login.findViewById(R.id.singleapp_apptour_viewpager);
		LinearLayout dots = (LinearLayout) login.findViewById(R.id.app_tour_page_control);
		// Four tour pages, with one dot for each page.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		pager.setCurrentItem(2);
		// After moving to page 2, dot 2 uses app_tour_pager while dot 0 uses app_tour_pager_fill.
		assertEquals(R.drawable.app_tour_pager, dotResource(dots, 2));
		assertEquals(R.drawable.app_tour_pager_fill, dotResource(dots, 0));

		login.findViewById(R.id.wp_app_tour_txt).performClick();
		WPAppTourActivity tour = next(WPAppTourActivity.class);
		assertEquals(4, ((ViewPager) tour.findViewById(R.id.singleapp_apptour_viewpager)).getAdapter().getCount());
		// Opening the tour screen sets the tour-visited preference.
		assertTrue(WPAccountPreference.getAppTourVisited());
		// The action_filter menu item finishes the tour screen.
		shadowOf(tour).clickMenuItem(R.id.action_filter);
		assertTrue(tour.isFinishing());
	}

	@Test
	public void legalTermsLinkAndCheckBox() throws Exception {
		WPLoginActivity login = openLoginScreen();
		Uri terms = Uri.parse(login.getString(R.string.legal_term_url));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Registers a browser activity for a VIEW of the terms URI, so the package manager can
		// resolve that intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, terms), browser);

		login.findViewById(R.id.wp_legal_terms_validation_txt).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(terms, view.getData());

		((CheckBox) login.findViewById(R.id.wp_legal_validation_btn)).setChecked(false);
		// With the box unchecked, the Facebook login shows the legal-mention toast instead of
		// logging in.
		login.findViewById(R.id.wp_login_facebook_txt).performClick();
		assertEquals(login.getString(R.string.wp_login_legal_mention_validation_txt), ShadowToast.getTextOfLatestToast());
		waitUntil("the main looper", () -> true);
		// No Facebook session is active after the refused login.
		assertNull(Session.getActiveSession());
	}
}
