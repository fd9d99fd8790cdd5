/*
 * Launches the app as the launcher would and checks that the first screen is the splash screen,
 * which then leads to the login screen.
 */
package com.bravilin;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravilin.activities.WPLoginActivity;
import com.bravilin.activities.WPSplashActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void newUserReachesTheLoginScreen() throws Exception {
		assertTrue(launch(new Intent(Intent.ACTION_MAIN)) instanceof WPSplashActivity);
		next(WPLoginActivity.class);
	}
}
