/*
 * Drives one page of a picture-challenge details view: it inflates a layout, shows the challenge's
 * transformed image and a four-answer quiz, and switches among the quiz, success and failed
 * panels. updateForChallenge is the entry point; it sends solved challenges to the success panel
 * and burned ones to the failed panel, and otherwise resets the quiz and shows the first question.
 * Each Go click records the selected answer and advances a cursor; after the last question, all
 * answers are graded and the challenge is stored in preferences as solved or burned. On success
 * the cleared image is fetched with account query parameters and saved to storage, while the
 * failed panel offers a second chance through an interstitial ad. The quiz collection, cursor and
 * response list are shared mutable fields that updateForChallenge rebuilds.
 */
package com.bravilin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
import com.bravilin.activities.WPChallengeFailedActivity;
import com.bravilin.activities.WPChallengeSuccessActivity;
import com.bravilin.listeners.AdDisplayListener;
import com.bravilin.managers.WPAccountManager;
import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallenge;
import com.bravilin.models.WPChallengeQuizCollcetion;
import com.bravilin.models.WPChallengeQuizContent;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.utils.AppConfig;
import com.bravilin.utils.ConnectivityUtils;
import com.bravilin.utils.WPImageStorage;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One OnClickListener serves every button in the layout, and onClick dispatches on the view id.
 */
public class WPChallengesDetailsPagerViewHolder implements View.OnClickListener {

	private static final String TAG = WPChallengesDetailsPagerViewHolder.class
			.getName();

	public static final String BRAVILIN_CLEAR_IMG_URL_EXTRA = "BRAVILIN_CLEAR_IMG_URL_EXTRA";

	public static final String BRAVILIN_CHALLENGE_ID_EXTRA = "BRAVILIN_CHALLENGE_ID_EXTRA";

	public static Drawable sChallengeTransformedThumbnailImage = null;

	private View mDisplayView;
	private ImageView mWPOwnerImg;
	private ImageView mWChallengeImg;
	private ImageButton mWChallengeGobtn;
	private ImageButton mWChallengeLikebtn;
	private ImageButton mWChallengeFBSharebtn;
	private ImageView mWChallengeClearImg;
	private ImageView mWPOwnerFailedImg;

	private TextView mWChallengeQustion;
	private TextView mWChallengeQustionLabel;
	private TextView mWChallenge2edChance;

	/**
	 * The array index is the answer position: saveCurrentQuestionResponse records this index, and
	 * checkUserAnwers uses it to look up correctness.
	 */
	private Button[] mWChallengeAnwerbtns = new Button[4];

	private ProgressBar mPrpgressBar;

	private RelativeLayout mWChallengeContentLyt;
	private RelativeLayout mWChallengeFailedLyt;
	private RelativeLayout mWChallengeSuccesstLyt;

	/**
	 * Kept in a field and reused across loads, because Picasso holds targets only weakly; a Target
	 * held only by a local variable could be collected before its callbacks run.
	 */
	private Target mLoadtarget;

	private Activity mContext;

	private WPChallenge mWPChallenge;

	private WPChallengeQuizCollcetion mWPChallengeQuizCollcetion;
	/**
	 * Zero-based index of the question on screen; the label shows it plus one, so cursor 0 reads
	 * "Question 1:".
	 */
	private int mWPChallengeQuizCollcetionCursor = 0;

	/**
	 * Holds one selected button index per answered question, in question order; entry i is graded
	 * against question i.
	 */
	private LinkedList<Integer> mChallengeQuizResponseLinkedList;

	InterstitialAd mInterstitialAd;

	private AdDisplayListener mAdDisplayListener;

	/**
	 * Leaves mAdDisplayListener null, so every ad-visibility call in this holder is skipped.
	 */
	public WPChallengesDetailsPagerViewHolder(Activity context) {
		mContext = context;
		buildView();
	}

	public WPChallengesDetailsPagerViewHolder(Activity context,
			AdDisplayListener adDisplayListener) {
		mAdDisplayListener = adDisplayListener;
		mContext = context;
		buildView();
	}

	/**
	 * Must run before anything else, because the other methods use the looked-up views without
	 * null checks.
	 */
	private void buildView() {
		mDisplayView = LayoutInflater.from(mContext).inflate(
				R.layout.view_win_pic_challenge_details, null);

		mWPOwnerImg = (ImageView) mDisplayView
				.findViewById(R.id.wp_challenge_details_owner_img);
		
		mWPOwnerFailedImg = (ImageView) mDisplayView
				.findViewById(R.id.challenge_failed_details_img);

		mWChallengeImg = (ImageView) mDisplayView
				.findViewById(R.id.wp_challenge_details_img);

		mWChallengeGobtn = (ImageButton) mDisplayView
				.findViewById(R.id.wp_challenge_details_go_btn);

		mWChallengeClearImg = (ImageView) mDisplayView
				.findViewById(R.id.wp_challenge_clear_img);

		mWChallengeLikebtn = (ImageButton) mDisplayView
				.findViewById(R.id.wp_challenge_success_like_btn);

		mWChallengeFBSharebtn = (ImageButton) mDisplayView
				.findViewById(R.id.wp_challenge_details_like_btn);

		mPrpgressBar = (ProgressBar) mDisplayView
				.findViewById(R.id.challenge_success_pb);

		mWChallengeContentLyt = (RelativeLayout) mDisplayView
				.findViewById(R.id.wp_challenge_details_content);

		mWChallengeSuccesstLyt = (RelativeLayout) mDisplayView
				.findViewById(R.id.wp_challenge_details_success_lyt);

		mWChallengeFailedLyt = (RelativeLayout) mDisplayView
				.findViewById(R.id.wp_challenge_details_failed_lyt);

		mWChallengeQustion = (TextView) mDisplayView
				.findViewById(R.id.wp_challenge_details_question_txt);

		mWChallengeQustionLabel = (TextView) mDisplayView
				.findViewById(R.id.wp_challenge_details_question_label_txt);
		
		mWChallenge2edChance = (TextView) mDisplayView
				.findViewById(R.id.challenge_failed_2ed_chance_txt);

		mWChallengeAnwerbtns[0] = (Button) mDisplayView
				.findViewById(R.id.wp_challenge_details_answer_1_btn);

		mWChallengeAnwerbtns[1] = (Button) mDisplayView
				.findViewById(R.id.wp_challenge_details_answer_2_btn);

		mWChallengeAnwerbtns[2] = (Button) mDisplayView
				.findViewById(R.id.wp_challenge_details_answer_3_btn);

		mWChallengeAnwerbtns[3] = (Button) mDisplayView
				.findViewById(R.id.wp_challenge_details_answer_4_btn);

		// Every answer button reports to onClick, which makes the four behave as a single-choice
		// group.
		for (int i = 0; i < mWChallengeAnwerbtns.length; i++) {
			mWChallengeAnwerbtns[i].setOnClickListener(this);
		}

		mWChallengeGobtn.setOnClickListener(this);
		mWChallengeLikebtn.setOnClickListener(this);
		mWChallengeFBSharebtn.setOnClickListener(this);
		mWChallenge2edChance.setOnClickListener(this);
		mDisplayView.findViewById(R.id.challenge_failed_exit_btn).setOnClickListener(this);
		mDisplayView.findViewById(R.id.challenge_success_exit_btn).setOnClickListener(this);

	}

	public View getDisplayView() {
		return mDisplayView;
	}

	/**
	 * Order matters here: a solved challenge returns early and leaves the quiz state untouched. A
	 * burned challenge also returns early, but only after the transformed image has started
	 * loading, so that image stays visible behind the failed panel.
	 */
	public void updateForChallenge(WPChallenge wpChallenge) {
		if (wpChallenge != null) {
			mWPChallenge = wpChallenge;
			if (WPChallengeManager.getInstance().isChallengeTakedUp(
					mWPChallenge.getmChallengeId())) {
				displayChallengeSuccessAlreadyTakedUp();
				// The like state is restored from preferences only on the solved path, since the
				// like button sits on the success panel.
				Boolean isLiked = WPAccountPreference
						.isChallengeLiked(mWPChallenge.getmChallengeId());
				mWChallengeLikebtn.setSelected(isLiked);
				return;
			} else {
				if (!TextUtils.isEmpty(mWPChallenge
						.getmChallengeTransformedThumbnailImageURL())) {
					// The branch is gated on the thumbnail URL, yet on a fast connection it loads
					// the full transformed URL instead; loadTransoformedImg skips that URL if it
					// is empty.
					if (BraviLinApplication.getInstance().isConnectionFast()) {
						loadTransoformedImg(mWPChallenge
								.getmChallengeTransformedImageURL());
					} else {
						loadTransoformedImg(mWPChallenge
								.getmChallengeTransformedThumbnailImageURL());
					}
				}

				if (WPChallengeManager.getInstance().isChallengeBurned(
						mWPChallenge.getmChallengeId())) {
					displayChallengeFailed();
					return;
				}
				
				if (!TextUtils.isEmpty(wpChallenge.getmChallengeOwnerThumbnailURL())) {
					Picasso.with(mContext)
							.load(wpChallenge.getmChallengeOwnerThumbnailURL())
							.placeholder(R.drawable.wp_placeholder)
							.error(R.drawable.wp_placeholder).fit()
							.tag(mContext).into(mWPOwnerImg);
				}
			}
		}

		// Quiz state is rebuilt on every update, so answers from a previously shown challenge
		// never carry over, and the quiz is shown again with Go enabled.
		mWChallengeGobtn.setEnabled(true);
		mWChallengeContentLyt.setVisibility(View.VISIBLE);
		mWChallengeSuccesstLyt.setVisibility(View.GONE);
		mWChallengeFailedLyt.setVisibility(View.GONE);
		mWChallengeImg.setVisibility(View.VISIBLE);
		mWPChallengeQuizCollcetion = new WPChallengeQuizCollcetion();
		mChallengeQuizResponseLinkedList = new LinkedList<Integer>();
		mWPChallengeQuizCollcetionCursor = 0;
		populateChallengeQuiz(mWPChallengeQuizCollcetionCursor,
				mWPChallengeQuizCollcetionCursor);
		
		if (mAdDisplayListener != null) {
			mAdDisplayListener.setAdForFailedLayoutVisibility(View.GONE);	
		}
	}

	/**
	 * The progress bar is hidden on both success and error, so a failed load never leaves it
	 * spinning. Tagging with the activity groups the request with the others this holder issues.
	 */
	private void loadTransoformedImg(String wpChallengeTransformedImageUrl) {
		if (!TextUtils.isEmpty(wpChallengeTransformedImageUrl)) {
			mPrpgressBar.setVisibility(View.VISIBLE);
			Picasso.with(mContext)
					.load(wpChallengeTransformedImageUrl)
					.fit()
					.centerCrop()
					.tag(mContext)
					.into(mWChallengeImg, new Callback() {

						@Override
						public void onSuccess() {
							mPrpgressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onError() {
							mPrpgressBar.setVisibility(View.INVISIBLE);
						}
					});
		}
	}

	/**
	 * Works with displayChallengeSuccess: that method sets the "taken up, not saved" marker first,
	 * and this callback removes the marker only after a non-null bitmap arrives, then writes the
	 * bitmap to storage. A marker that is still present therefore means the cleared image never
	 * came back.
	 */
	private void loadClearImg(String wpChallengeImageUrl) {
		if (!TextUtils.isEmpty(wpChallengeImageUrl)) {

			String challengeUrl = getChallengeClearedImgUrl(wpChallengeImageUrl);

			mPrpgressBar.setVisibility(View.VISIBLE);

			if (mLoadtarget == null) {
				mLoadtarget = new Target() {

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							Picasso.LoadedFrom from) {
						if (bitmap != null) {
							mWChallengeClearImg.setImageBitmap(bitmap);
							WPAccountPreference
									.removeChallengeTakedUpNotSaved(mWPChallenge
											.getmChallengeId());

							WPImageStorage.saveWPTakedUpImgFilePaths(bitmap,
									mWPChallenge.getmChallengeId());
						}
						mPrpgressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onBitmapFailed(Drawable drawable) {
						mPrpgressBar.setVisibility(View.INVISIBLE);
					}
				};
			}
			
			Picasso.with(mContext).load(challengeUrl).into(mLoadtarget);
		}
	}

	/**
	 * The first cursor picks the question and the second only numbers the label; every caller
	 * passes the same value. The quiz JSON is reparsed on each call. If the cursor is out of range
	 * or the JSON fails to parse, the previous question stays on screen; a parse error is only
	 * printed.
	 */
	private void populateChallengeQuiz(int currentQuizContentCursor,
			int currentQuizContentUICursor) {
		JSONArray quizData;
		try {
			quizData = new JSONArray(mWPChallenge.getmChallengeQuiz());

			mWPChallengeQuizCollcetion.setCurrentQuizContentFromJson(quizData);

			if (mWPChallengeQuizCollcetion.getmChallengeQuizContentList()
					.size() > currentQuizContentCursor
					&& mWPChallengeQuizCollcetion.getmChallengeQuizContentList() != null
					&& mWPChallengeQuizCollcetion
							.getmChallengeQuizContentList().get(
									currentQuizContentCursor) != null) {

				WPChallengeQuizContent wPChallengeQuizContent = mWPChallengeQuizCollcetion
						.getmChallengeQuizContentList().get(
								currentQuizContentCursor);
				mWChallengeQustion.setText(wPChallengeQuizContent
						.getmQuestion());

				mWChallengeQustionLabel.setText("Question "
						+ String.valueOf(currentQuizContentUICursor + 1) + ":");

				LinkedList<String> reponseList = wPChallengeQuizContent
						.getmResponsesList();

				// The chosen question's response list must hold at least four entries, one per
				// button.
				mWChallengeAnwerbtns[0].setText(reponseList.get(0));
				mWChallengeAnwerbtns[1].setText(reponseList.get(1));
				mWChallengeAnwerbtns[2].setText(reponseList.get(2));
				mWChallengeAnwerbtns[3].setText(reponseList.get(3));

				// Clears the previous question's selection, so Go cannot record a stale answer for
				// the new question.
				for (int i = 0; i < mWChallengeAnwerbtns.length; i++) {
					mWChallengeAnwerbtns[i].setSelected(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// For answers, each case selects one button and deselects the other three, so at most one
		// answer is ever selected.
		switch (v.getId()) {
		case R.id.wp_challenge_details_answer_1_btn:
			mWChallengeAnwerbtns[0].setSelected(true);
			mWChallengeAnwerbtns[1].setSelected(false);
			mWChallengeAnwerbtns[2].setSelected(false);
			mWChallengeAnwerbtns[3].setSelected(false);
			break;
		case R.id.wp_challenge_details_answer_2_btn:
			mWChallengeAnwerbtns[0].setSelected(false);
			mWChallengeAnwerbtns[1].setSelected(true);
			mWChallengeAnwerbtns[2].setSelected(false);
			mWChallengeAnwerbtns[3].setSelected(false);
			break;
		// This id belongs to the share button, not the like button. The post text is built from
		// the question and the four answers exactly as they appear on screen.
		case R.id.wp_challenge_details_like_btn:
			if (mContext != null && mWPChallenge != null) {
				String content = mContext
						.getResources()
						.getString(
								R.string.challenge_detail_fb_share_txt,
								mWPChallenge.getmChallengeOwnerNickName(),
								mWChallengeQustion.getText().toString(),
								mWChallengeAnwerbtns[0].getText().toString(),
								mWChallengeAnwerbtns[1].getText().toString(),
								mWChallengeAnwerbtns[2].getText().toString(),
								mWChallengeAnwerbtns[3].getText().toString());

				String bravilinUrl = mContext.getResources().getString(
						R.string.bravilin_store_url_txt);

				WPAccountManager.getInstance().postToFBWallThrougDialog(
						mContext, content, null, bravilinUrl, null);
			}

			break;
		case R.id.wp_challenge_details_answer_3_btn:
			mWChallengeAnwerbtns[0].setSelected(false);
			mWChallengeAnwerbtns[1].setSelected(false);
			mWChallengeAnwerbtns[2].setSelected(true);
			mWChallengeAnwerbtns[3].setSelected(false);
			break;
		case R.id.wp_challenge_details_answer_4_btn:
			mWChallengeAnwerbtns[0].setSelected(false);
			mWChallengeAnwerbtns[1].setSelected(false);
			mWChallengeAnwerbtns[2].setSelected(false);
			mWChallengeAnwerbtns[3].setSelected(true);
			break;
		case R.id.wp_challenge_details_go_btn:
			onChallengeQuizGoBtnClicked();
			break;
		case R.id.wp_challenge_success_like_btn:
			handleWPImageLike();
			break;
		// The burned flag is cleared before the ad is shown. Closing the ad finishes the activity,
		// so the challenge opens on the quiz the next time instead of on the failed panel.
		case R.id.challenge_failed_2ed_chance_txt:
			WPAccountPreference.removeChallengeBurnned(mWPChallenge
					.getmChallengeId());
			showInterstitialAd();
			break;
		case R.id.challenge_failed_exit_btn:
			if (mContext != null) {
				mContext.finish();
			}
			break;
		case R.id.challenge_success_exit_btn:
			if (mContext != null) {
				mContext.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tracing three questions: at cursor 0 the check 3 > 1 advances to 1, at cursor 1 the check 3
	 * > 2 advances to 2, and at cursor 2 the check 3 > 3 fails, so grading runs. A one-question
	 * quiz is graded on the first valid Go. With no answer selected, a toast appears and nothing
	 * is recorded or advanced.
	 */
	private void onChallengeQuizGoBtnClicked() {
		if (mWPChallengeQuizCollcetion != null
				&& mWPChallengeQuizCollcetion.getmChallengeQuizContentList() != null) {

			if (!saveCurrentQuestionResponse()) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.challenge_response_selection_txt),
						Toast.LENGTH_SHORT).show();

				return;
			}

			if (mWPChallengeQuizCollcetion.getmChallengeQuizContentList()
					.size() > mWPChallengeQuizCollcetionCursor + 1) {

				mWPChallengeQuizCollcetionCursor++;
				populateChallengeQuiz(mWPChallengeQuizCollcetionCursor,
						mWPChallengeQuizCollcetionCursor);

			} else if (checkUserAnwers()) {
				// Go is disabled after success so that a repeated click cannot grade an emptied
				// response list.
				WPAccountPreference.addChallengeTakedUp(mWPChallenge
						.getmChallengeId());
				mChallengeQuizResponseLinkedList = new LinkedList<Integer>();
				mWPChallengeQuizCollcetionCursor = 0;
				mWChallengeGobtn.setEnabled(false);
				
				displayChallengeSuccess();
			} else {
				WPAccountPreference.addChallengeBurnned(mWPChallenge
						.getmChallengeId());
				displayChallengeFailed();
			}
		}
	}

	/**
	 * For each recorded answer, this reads question i's linked-position list at the chosen button
	 * index, and only the value 1 counts as correct. Example: responses [2, 0] with positions
	 * [0,0,1,0] and [0,1,0,0] give 1 and then 0, so the result is false. An empty response list
	 * passes.
	 */
	private Boolean checkUserAnwers() {

		if (mChallengeQuizResponseLinkedList != null) {
			for (int i = 0; i < mChallengeQuizResponseLinkedList.size(); i++) {
				int responseCursor = mChallengeQuizResponseLinkedList.get(i);
				if (mWPChallengeQuizCollcetion.getmChallengeQuizContentList()
						.get(i).getmResponseLinkedPositionList()
						.get(responseCursor) != 1) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Stops at the first selected button; because selection is exclusive, this button is the only
	 * one.
	 */
	private Boolean saveCurrentQuestionResponse() {
		for (int i = 0; i < mWChallengeAnwerbtns.length; i++) {
			if (mWChallengeAnwerbtns[i].isSelected()) {
				mChallengeQuizResponseLinkedList.add(i);
				return true;
			}
		}
		return false;
	}

	private void goToWPChallengeSuccessActivity() {
		if (mContext != null) {
			Intent intent = new Intent(mContext,
					WPChallengeSuccessActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(BRAVILIN_CLEAR_IMG_URL_EXTRA,
					mWPChallenge.getmChallengeImageURL());

			bundle.putString(BRAVILIN_CHALLENGE_ID_EXTRA,
					mWPChallenge.getmChallengeId());
			intent.putExtras(bundle);

			mContext.startActivity(intent);
			mContext.finish();
		}
	}

	/**
	 * The marker is set before the load starts, so an interrupted download leaves a trace that
	 * loadClearImg would otherwise have cleared.
	 */
	private void displayChallengeSuccess() {
		if (mWPChallenge != null) {
			WPAccountPreference.addChallengeTakedUpNotSaved(mWPChallenge
					.getmChallengeId());
			loadClearImg(mWPChallenge.getmChallengeImageURL());
			hideChallengeQuizContentForSuccess();
		}
	}

	/**
	 * The cleared image goes straight into the view through a Callback, not the shared Target, so
	 * nothing is saved and no marker is touched.
	 */
	private void displayChallengeSuccessAlreadyTakedUp() {
		if (mWPChallenge != null) {
			hideChallengeQuizContentForSuccess();
			mPrpgressBar.setVisibility(View.VISIBLE);
			String url = getChallengeClearedImgUrl(mWPChallenge
					.getmChallengeImageURL());
			Picasso.with(mContext).load(url).tag(mContext)
					.into(mWChallengeClearImg, new Callback() {

						@Override
						public void onSuccess() {
							mPrpgressBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onError() {
							mPrpgressBar.setVisibility(View.INVISIBLE);
						}
					});
		}
	}

	private String getChallengeClearedImgUrl(String wpChallengeImageURL) {

		// An empty image URL gives null, which Picasso loads as no image. Otherwise,
		// "<img>" becomes "<img>?device=Android&version=V&access_token=T&user_id=U". A current
		// account must exist for the user id.
		return TextUtils
				.isEmpty(wpChallengeImageURL) ? null : wpChallengeImageURL
				+ "?device=Android"
				+ "&version="
				+ AppConfig.getWPServiceVersion()
				+ "&access_token="
				+ (WPAccountManager.getInstance()
						.getCurrentWPAccountAccessToken())
				+ "&user_id="
				+ (WPAccountManager.getInstance().getCurrentWPAccount()
						.getmAccountId());
	}

	/**
	 * Success hides the challenge image entirely, while failure below keeps it visible under the
	 * failed panel.
	 */
	private void hideChallengeQuizContentForSuccess() {
		mWChallengeContentLyt.setVisibility(View.GONE);
		mWChallengeFailedLyt.setVisibility(View.GONE);
		mWChallengeImg.setVisibility(View.GONE);
		mWChallengeSuccesstLyt.setVisibility(View.VISIBLE);
	}

	private void hideChallengeQuizContentForFailed() {
		mWChallengeContentLyt.setVisibility(View.GONE);
		mWChallengeSuccesstLyt.setVisibility(View.GONE);
		mWChallengeImg.setVisibility(View.VISIBLE);
		mWChallengeFailedLyt.setVisibility(View.VISIBLE);
	}

	private void goToWPChallengeFailedActivity() {
		if (mContext != null) {
			Intent intent = new Intent(mContext,
					WPChallengeFailedActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mContext.startActivity(intent);
			mContext.finish();
		}
	}

	/**
	 * Asks the listener to show the failed-layout ad; updateForChallenge hides that ad again when
	 * a quiz is shown.
	 */
	private void displayChallengeFailed() {
		if (mWPChallenge != null) {
			if (mAdDisplayListener != null) {
				mAdDisplayListener.setAdForFailedLayoutVisibility(View.VISIBLE);	
			}
			
			if (!TextUtils.isEmpty(mWPChallenge.getmChallengeOwnerThumbnailURL())) {
				Picasso.with(mContext)
						.load(mWPChallenge.getmChallengeOwnerThumbnailURL())
						.placeholder(R.drawable.wp_placeholder)
						.error(R.drawable.wp_placeholder).fit()
						.tag(mContext).into(mWPOwnerFailedImg);
			}
			
			hideChallengeQuizContentForFailed();
		}
	}

	/**
	 * A new InterstitialAd is created on each call. The ad is shown as soon as it loads, and
	 * closing it finishes the activity. If loading fails, only the progress bar is hidden, and the
	 * user stays on the failed panel.
	 */
	private void showInterstitialAd() {
		if (mContext != null) {
			
			mPrpgressBar.setVisibility(View.VISIBLE);
			
			// Create an interstitial ad instance
			mInterstitialAd = new InterstitialAd(mContext);

			// set the AdUnitId
			mInterstitialAd.setAdUnitId(mContext
					.getString(R.string.interstitial_ad_unit_id));

			// Create an InterstitialAd Request
			AdRequest adRequest = new AdRequest.Builder().build();

			// Load an Interstitial Ad
			mInterstitialAd.loadAd(adRequest);

			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mInterstitialAd.show();
					mPrpgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onAdClosed() {
					Log.d(TAG, "Ad is closed!");
					mPrpgressBar.setVisibility(View.GONE);
					if (mContext != null) {
						mContext.finish();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.d(TAG, "Ad failed to load! error code: " + errorCode);
					mPrpgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onAdLeftApplication() {
					Log.d(TAG, "Ad left application!");
					mPrpgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onAdOpened() {
					Log.d(TAG, "Ad is opened!");
					mPrpgressBar.setVisibility(View.GONE);
				}
			});

		}
	}

	/**
	 * Only likes are handled: tapping an already selected button computes false and does nothing.
	 * When online, the like is sent right away; when offline, it is added to the liked set in
	 * preferences.
	 */
	private void handleWPImageLike() {
		Boolean isLiked = !mWChallengeLikebtn
				.isSelected();

		if (isLiked) {
			// update liked UI to true
			mWChallengeLikebtn
					.setSelected(isLiked);
			if (ConnectivityUtils.isConnected(mContext)) {
				WPChallengeManager.getInstance()
						.sendLikedWPChallenge(mWPChallenge
								.getmChallengeId());
			} else {
				WPAccountPreference
						.addOrRemoveChallengeToLikedSet(
								mWPChallenge.getmChallengeId(),
								true);
			}
		}
	}

	/**
	 * Fades the view out, swaps in the new bitmap when the fade-out ends, and then fades it back
	 * in, so the image change is never visible mid-fade.
	 */
	public static void imageViewAnimatedChange(Context c,
			final ImageView v, final Bitmap new_image) {
		final Animation anim_out = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_out);
		final Animation anim_in = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_in);
		anim_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setImageBitmap(new_image);
				anim_in.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				v.startAnimation(anim_in);
			}
		});
		v.startAnimation(anim_out);
	}
}
