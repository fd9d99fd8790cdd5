package com.bravilin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravilin.R;

/**
 * Tells the user that the challenge failed; its exit button closes it.
 */
public class WPChallengeFailedActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_challenge_failed);
		findViewById(R.id.challenge_failed_exit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
