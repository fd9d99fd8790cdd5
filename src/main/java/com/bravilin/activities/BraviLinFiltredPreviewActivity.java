/*
 * Shows the picture from the media file Utils returns, full screen, and lets the user cancel or go
 * on to pick a challenge. The bitmap is decoded in onResume and recycled in onDestroy. Cancel
 * finishes the screen, while the send button and the footer listener callback both open
 * BraviLinChallengeQuizSelectionActivity.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bravilin.R;
import com.bravilin.utils.Utils;
import com.bravilin.view.WPMainSendQuizFooterView;

public class BraviLinFiltredPreviewActivity extends Activity implements View.OnClickListener, WPMainSendQuizFooterView.OnWPMainSendQuizFooterViewClickListener
{

	private static final String TAG = BraviLinFiltredPreviewActivity.class.getName();


	private Button mCancelPreviewBtn;
	private ImageView mFiltredImg;

	private Button mSendBtn;


	/**
	 * Replaced on each resume; onDestroy recycles whichever bitmap it holds then.
	 */
	private Bitmap mFiltredBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_pic_filtred_preview);
		Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
		restoreFromBundle(bundle);
		initUI();
	}

	@Override
	public void onResume()
	{
		// Decoding on every resume, before super.onResume, shows the current file content when the
		// user returns.
		mFiltredBitmap = BitmapFactory.decodeFile(Utils.getWPOriginalOrFiltredImgaeOutputMediaFile(1, true).getAbsolutePath());
		mFiltredImg.setImageBitmap(mFiltredBitmap);

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mFiltredBitmap != null)
		{
			mFiltredBitmap.recycle();
			mFiltredBitmap = null;
		}
	}

	private void restoreFromBundle(Bundle bundle)
	{
	}

	private void initUI()
	{

		this.mCancelPreviewBtn = (Button) findViewById(R.id.cancel_btn);
		this.mCancelPreviewBtn.setOnClickListener(this);

		this.mFiltredImg = (ImageView) findViewById(R.id.filtred_img);

		mSendBtn = (Button) findViewById(R.id.wp_send_quiz_footer_right_image);
		// The send button calls the footer callback directly, so both paths end in
		// goToChallengeSelectionActivity.
		mSendBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BraviLinFiltredPreviewActivity.this.OnWPMainSendQuizFooterViewClick();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancel_btn:
			// Finishing drops this screen and returns to the one below it in the back stack.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnWPMainSendQuizFooterViewClick()
	{
		goToChallengeSelectionActivity();

	}

	private void goToChallengeSelectionActivity()
	{
		Intent intent = new Intent(BraviLinFiltredPreviewActivity.this, BraviLinChallengeQuizSelectionActivity.class);
		startActivity(intent);

	}
}
