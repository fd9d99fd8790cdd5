/*
 * Shows the cleared image of a challenge that was passed. It reads the image URL and challenge id
 * from saved state or intent extras, appends the device, service version and account credentials,
 * and loads the image through the application's shared Volley ImageLoader. A loaded bitmap is
 * shown and saved to WPImageStorage under the challenge id. Leaving by the exit button or back
 * sets RESULT_OK with "result" 0 and finishes.
 */
package com.bravilin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.WPImageStorage;

public class WPChallengeSuccessActivity extends WPBaseActivity implements View.OnClickListener {


	private static final String TAG = WPChallengeSuccessActivity.class.getName();

	private ImageView mChallengeImg;
	private ImageButton mExitBtn;
	private ProgressBar mPrpgressBar;
	/**
	 * Filled once by the static block when the class is initialized, so the application instance
	 * must already exist by then.
	 */
	private static ImageLoader imageLoader = null;
	private String mChallengeImgUrl;
	private String mChallengeId;
	private ImageLoader.ImageContainer imageContainer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_challenge_success);
		Bundle bnd;
		// Saved state wins over the intent; both use the same keys, written by
		// onSaveInstanceState.
		if (savedInstanceState != null){
			bnd = savedInstanceState;
		}else{			
			bnd = getIntent().getExtras();
		}

		restoreFromBundle(bnd);
		initUI();
	}

	static{
		imageLoader = BraviLinApplication.getInstance().getImageLoader();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the listener holds this activity: a request still in flight is cancelled with it
		if (imageContainer != null){
			imageContainer.cancelRequest();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through goTopreviousView instead of super, so a result is always set
		// before finishing.
		goTopreviousView();
	}

	private void restoreFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null){
			mChallengeImgUrl = savedInstanceState.getString("BRAVILIN_CLEAR_IMG_URL_EXTRA");
			mChallengeId = savedInstanceState.getString("BRAVILIN_CHALLENGE_ID_EXTRA");
		}

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {    
		super.onSaveInstanceState(outState);
		outState.putString("BRAVILIN_CLEAR_IMG_URL_EXTRA", mChallengeImgUrl);
		outState.putString("BRAVILIN_CHALLENGE_ID_EXTRA", mChallengeId);
	}
	private void initUI() {
		mExitBtn = (ImageButton)findViewById(R.id.challenge_success_exit_btn);
		mChallengeImg = (ImageView)findViewById(R.id.challenge_success_img);
		mPrpgressBar = (ProgressBar)findViewById(R.id.challenge_success_pb);

		mExitBtn.setOnClickListener(this);

		// With no URL, nothing loads and the progress bar keeps its layout state.
		if (!TextUtils.isEmpty(mChallengeImgUrl)){

			mPrpgressBar.setVisibility(View.VISIBLE);
			String accessToken = WPAccountManager.getInstance().getCurrentWPAccountAccessToken();
			long accountUserId = WPAccountManager.getInstance().getCurrentWPAccount().getmAccountId();
			// Same query format as the cleared-image URL built in WPChallengeDetails.
			String url = mChallengeImgUrl + "?device=Android&version=" + AppConfig.getWPServiceVersion() + "&access_token=" + accessToken + "&user_id=" + accountUserId;

			imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError vError) {
					Log.e(TAG, vError.toString());
					mPrpgressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer container, boolean flag) {
					// Volley's ImageLoader can call onResponse at once with a null bitmap when the
					// image isn't cached, so the progress bar stays until a real bitmap arrives.
					if (container.getBitmap() != null){
						mChallengeImg.setImageBitmap(container.getBitmap());
						mPrpgressBar.setVisibility(View.INVISIBLE);
						WPImageStorage.saveWPTakedUpImgFilePaths(container.getBitmap(), mChallengeId);
					}
				}
			});
		}
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.challenge_success_exit_btn:
			onBackPressed();
			break;
		}
	}

	private void goTopreviousView(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",0);
		setResult(RESULT_OK,returnIntent);     
		finish();
	}
}
