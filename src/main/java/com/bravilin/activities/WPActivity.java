/*
 * Lets subclasses close the current screen and open WPMasterActivity with the clear-task flag so
 * earlier screens are not kept.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.content.Intent;

public class WPActivity extends Activity {

	public void goToWPMasterActivity() {
		finish();
		Intent intent = new Intent(this, WPMasterActivity.class);
		// ne pas empiler les activites
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

}
