/*
 * Shows one picture challenge, with its transformed image, the owner's thumbnail and a
 * multiple-choice quiz of four answers per question parsed from the challenge's JSON quiz text.
 * The challenge id comes from saved state or the intent, and onResume looks the challenge up in
 * WPChallengeManager and passes it to updateForChallenge, which loads the images and resets the
 * quiz state. Each Go press stores the selected answer index, then moves to the next question or,
 * after the last one, grades every stored answer against the answer flags. A pass records the
 * challenge as taken up and shows the success layout with the cleared image; a fail records it as
 * burned and shows the failed layout. Likes and Facebook sharing go through the same onClick.
 */
package com.bravilin.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.bravilin.R;
import com.bravilin.BraviLinApplication;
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

public class WPChallengeDetails extends Activity implements View.OnClickListener {

	public static final String TAG = WPChallengeDetails.class.getName();
	/**
	 * Request code passed to startActivityForResult for both the success screen and the failed
	 * screen.
	 */
	private static final int BRAVILIN_FAILURE_REQUEST = 1;
	private ImageView mWPOwnerImg;
	private ImageView mWPOwnerFailedImg;
	private ImageView mWChallengeImg;
	private ImageView mWChallengeClearImg;
	private ImageButton mWChallengeGobtn;
	private ImageButton mWChallengeLikebtn;
	private ImageButton mWChallengeFBSharebtn;
	private ProgressBar mPrpgressBar;
	private WPChallenge mWPChallenge;
	private String mWPChallengeId;
	private TextView mWChallengeQustion;
	private TextView mWChallengeQustionLabel;
	private RelativeLayout mWChallengeFailedLyt;
	private RelativeLayout mWChallengeContentLyt;
	private RelativeLayout mWChallengeSuccesstLyt;
	/**
	 * The index of each button here (0 to 3) is the answer index that is stored per question and
	 * later used to read that question's answer flags.
	 */
	private Button[] mWChallengeAnwerbtns = new Button[4];
	private WPChallengeQuizCollcetion mWPChallengeQuizCollcetion;
	/**
	 * Index of the question on screen within the quiz content list; it is reset to 0 by
	 * updateForChallenge and after a pass.
	 */
	private int mWPChallengeQuizCollcetionCursor = 0;
	/**
	 * One answer index per answered question, in question order, so entry i is the answer to
	 * question i.
	 */
	private LinkedList<Integer> mChallengeQuizResponseLinkedList;
	/**
	 * Kept in a field and created once, because Picasso holds targets weakly and a target that is
	 * only referenced locally could be collected before its bitmap arrives.
	 */
	private Target mLoadtarget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_pic_challenge_details);
		if (savedInstanceState != null){
			restoreFromBundle(savedInstanceState);
		}else{
			Intent intent = getIntent();
			mWPChallengeId = intent.getStringExtra("EXTRA_WP_CHALLENGE_ID");
		}

		// Views are bound before any challenge is known; onResume fills them once the challenge
		// can be found.
		initUI();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("EXTRA_WP_CHALLENGE_ID", mWPChallengeId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// the quiz is built once, so coming back keeps the answers given; a challenge not stored yet
		// (its fetch is under way) is looked up again at each resume
		if (!TextUtils.isEmpty(mWPChallengeId) && mWPChallenge == null){
			updateForChallenge(WPChallengeManager.getInstance().getWPChallengeById(mWPChallengeId));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void restoreFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null){
			mWPChallengeId = savedInstanceState.getString("EXTRA_WP_CHALLENGE_ID");
		}		
	}

	private void initUI() {
		mWPOwnerImg = (ImageView)findViewById(R.id.wp_challenge_details_owner_img);
		mWPOwnerFailedImg = (ImageView)findViewById(R.id.challenge_failed_details_img);
		mWChallengeImg = (ImageView)findViewById(R.id.wp_challenge_details_img);
		mWChallengeGobtn = (ImageButton)findViewById(R.id.wp_challenge_details_go_btn);
		mWChallengeClearImg = (ImageView)findViewById(R.id.wp_challenge_clear_img);
		mWChallengeLikebtn = (ImageButton)findViewById(R.id.wp_challenge_success_like_btn);
		mWChallengeFBSharebtn = (ImageButton)findViewById(R.id.wp_challenge_details_like_btn);
		mPrpgressBar = (ProgressBar)findViewById(R.id.challenge_success_pb);
		mWChallengeQustion = (TextView)findViewById(R.id.wp_challenge_details_question_txt);
		mWChallengeQustionLabel = (TextView)findViewById(R.id.wp_challenge_details_question_label_txt);
		mWChallengeFailedLyt = (RelativeLayout)findViewById(R.id.wp_challenge_details_failed_lyt);
		mWChallengeContentLyt = (RelativeLayout)findViewById(R.id.wp_challenge_details_content);
		mWChallengeSuccesstLyt = (RelativeLayout)findViewById(R.id.wp_challenge_details_success_lyt);
		mWChallengeAnwerbtns[0] = (Button)findViewById(R.id.wp_challenge_details_answer_1_btn);
		mWChallengeAnwerbtns[1] = (Button)findViewById(R.id.wp_challenge_details_answer_2_btn);
		mWChallengeAnwerbtns[2] = (Button)findViewById(R.id.wp_challenge_details_answer_3_btn);
		mWChallengeAnwerbtns[3] = (Button)findViewById(R.id.wp_challenge_details_answer_4_btn);

		// set onclick listeners
		for (int i = 0; i < mWChallengeAnwerbtns.length; i++){
			mWChallengeAnwerbtns[i].setOnClickListener(this);
		}
		mWChallengeGobtn.setOnClickListener(this);
		mWChallengeLikebtn.setOnClickListener(this);
		mWChallengeFBSharebtn.setOnClickListener(this);

	}
	/**
	 * A null argument leaves mWPChallenge as it was, but the quiz collection, the response list
	 * and the cursor are still reset below.
	 */
	public void updateForChallenge(WPChallenge wpChallenge){
		if (wpChallenge != null){
			mWPChallenge = wpChallenge;

			// Only the thumbnail URL is checked for emptiness; on a fast connection the full-size
			// transformed URL is loaded instead of the thumbnail.
			if (!TextUtils.isEmpty(mWPChallenge.getmChallengeTransformedThumbnailImageURL())){
				if (BraviLinApplication.getInstance().isConnectionFast()){
					loadTransoformedImg(mWPChallenge.getmChallengeTransformedImageURL());
				}else{
					loadTransoformedImg(mWPChallenge.getmChallengeTransformedThumbnailImageURL());
				}
			}

			if (!TextUtils.isEmpty(wpChallenge.getmChallengeOwnerThumbnailURL())){
				// The placeholder shows while loading and on error; tag(this) groups the request
				// under this activity.
				Picasso.with(this)
				.load(wpChallenge.getmChallengeOwnerThumbnailURL())
				.placeholder(R.drawable.wp_placeholder)
				.error(R.drawable.wp_placeholder)
				.tag(this)
				.into(mWPOwnerImg);
			}
		}

		// Each call starts a fresh collection and an empty response list, so any answers given
		// before are dropped.
		mWPChallengeQuizCollcetion = new WPChallengeQuizCollcetion();
		mChallengeQuizResponseLinkedList = new LinkedList<Integer>();

		mWPChallengeQuizCollcetionCursor = 0;
		// no challenge stored, or an empty one (already taken up or burned): no quiz to show
		if (mWPChallenge != null && mWPChallenge.getmChallengeQuiz() != null){
			populateChallengeQuiz(mWPChallengeQuizCollcetionCursor, mWPChallengeQuizCollcetionCursor);
		}

	}

	/**
	 * The progress bar is shown before the load and hidden on both success and error; an empty URL
	 * leaves it untouched.
	 */
	private void loadTransoformedImg(String challengeImgUrl) {
		if (!TextUtils.isEmpty(challengeImgUrl)){
			mPrpgressBar.setVisibility(View.VISIBLE);
			Picasso.with(this)
			.load(challengeImgUrl)
			.tag(this)
			.fit()
			.centerCrop()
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
	 * challengeCursor picks the question from the list, and currentQuestionCursor only sets the
	 * label number. For example, 1 gives the second question and the label "Question 2:". The
	 * whole quiz JSON is parsed again on each call. Callers keep the cursor within the list, and
	 * each question needs at least four responses, because only JSONException is caught here.
	 */
	private void populateChallengeQuiz(int challengeCursor,int currentQuestionCursor){
		JSONArray challengeQuizJsonArray;
		try {
			challengeQuizJsonArray = new JSONArray(mWPChallenge.getmChallengeQuiz());
			mWPChallengeQuizCollcetion.setCurrentQuizContentFromJson(challengeQuizJsonArray);

			if (mWPChallengeQuizCollcetion.getmChallengeQuizContentList() != null
					&& mWPChallengeQuizCollcetion.getmChallengeQuizContentList().get(challengeCursor) != null){
				WPChallengeQuizContent challengeQuizContent = mWPChallengeQuizCollcetion.getmChallengeQuizContentList().get(challengeCursor);
				mWChallengeQustion.setText(challengeQuizContent.getmQuestion());
				mWChallengeQustionLabel.setText("Question " + String.valueOf(currentQuestionCursor+1) + ":");
				LinkedList<String> reponseList = challengeQuizContent.getmResponsesList();
				mWChallengeAnwerbtns[0].setText(reponseList.get(0));
				mWChallengeAnwerbtns[1].setText(reponseList.get(1));
				mWChallengeAnwerbtns[2].setText(reponseList.get(2));
				mWChallengeAnwerbtns[3].setText(reponseList.get(3));

				// update button selection
				for(int i = 0; i < mWChallengeAnwerbtns.length; i++){
					mWChallengeAnwerbtns[i].setSelected(false);
				}
			}

		} catch (JSONException e) {
			// On malformed JSON the screen keeps whatever question it showed before.
			e.printStackTrace();
		}


	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Each answer button selects itself and clears the other three, so at most one is
		// selected, which saveCurrentQuestionResponse relies on.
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
		case R.id.wp_challenge_details_like_btn:
			// The share text uses the owner's nickname, the question on screen and the four answer
			// labels as they now read, with the store URL as the link.
			if (mWPChallenge != null){
				String fbMsgShare = getResources().getString(R.string.challenge_detail_fb_share_txt, mWPChallenge.getmChallengeOwnerNickName(),
						mWChallengeQustion.getText().toString(), 
						mWChallengeAnwerbtns[0].getText().toString(), 
						mWChallengeAnwerbtns[1].getText().toString(),
						mWChallengeAnwerbtns[2].getText().toString(),
						mWChallengeAnwerbtns[3].getText().toString());
				String fbUrl = getResources().getString(R.string.bravilin_store_url_txt);
				WPAccountManager.getInstance().postToFBWallThrougDialog(this, fbMsgShare , null, fbUrl, null);
			}

			break;
		// Both exit ids finish this screen.
		case R.id.challenge_failed_exit_btn:
		case R.id.challenge_success_exit_btn:
			finish();
			break;
		}
	}

	/**
	 * A press only moves the like button from unselected to selected, so a second press does
	 * nothing and a like is not undone here. mWPChallenge must be set. Online, the like is sent at
	 * once; offline, it is stored in the liked set.
	 */
	private void handleWPImageLike() {
		Boolean isLiked = !mWChallengeLikebtn.isSelected();
		if (isLiked){
			mWChallengeLikebtn.setSelected(isLiked);
			if (ConnectivityUtils.isConnected(this)){
				WPChallengeManager.getInstance().sendLikedWPChallenge(mWPChallenge.getmChallengeId());
			}else{
				WPAccountPreference.addOrRemoveChallengeToLikedSet(mWPChallenge.getmChallengeId(), true);
			}
		}


	}

	/**
	 * With no answer selected, a toast is shown and the cursor stays put. For a quiz of 3
	 * questions, the first two presses move the cursor to 1 and then 2. On the third press 3 > 3
	 * is false, so the answers are graded.
	 */
	private void onChallengeQuizGoBtnClicked(){
		if (mWPChallengeQuizCollcetion != null && mWPChallengeQuizCollcetion.getmChallengeQuizContentList() != null){

			if (saveCurrentQuestionResponse()){

				if (mWPChallengeQuizCollcetion.getmChallengeQuizContentList().size() > (mWPChallengeQuizCollcetionCursor+1)){
					mWPChallengeQuizCollcetionCursor++;
					populateChallengeQuiz(mWPChallengeQuizCollcetionCursor,mWPChallengeQuizCollcetionCursor);
				}else{
					if (checkUserAnwers()){
						// The Go button is disabled so the quiz can't be graded again, and the
						// responses and cursor are cleared.
						WPAccountPreference.addChallengeTakedUp(mWPChallenge.getmChallengeId());
						mChallengeQuizResponseLinkedList = new LinkedList<Integer>();
						mWPChallengeQuizCollcetionCursor = 0;
						mWChallengeGobtn.setEnabled(false);
						displayChallengeSuccess();
					}else{
						// On a fail the stored responses and the cursor are left as they are.
						WPAccountPreference.addChallengeBurnned(mWPChallenge.getmChallengeId());
						displayChallengeFailed();
					}

				}
			}else{				Toast.makeText(this, getResources().getString(R.string.challenge_response_selection_txt), Toast.LENGTH_SHORT).show();
			}
		}


	}
	/**
	 * For each stored response i, the flag list of question i is read at the chosen index, and
	 * only a flag of 1 counts as correct. For example, responses [2,0] against flags [0,0,1,0] and
	 * [1,0,0,0] give true, while any other flag returns false at once. An empty list gives true
	 * and a null list gives false.
	 */
	private Boolean checkUserAnwers(){
		if (mChallengeQuizResponseLinkedList != null){
			for (int i = 0; i < mChallengeQuizResponseLinkedList.size(); i++){
				int responseCursor = mChallengeQuizResponseLinkedList.get(i);
				LinkedList<Integer> answerFlags = mWPChallengeQuizCollcetion.getmChallengeQuizContentList().get(i).getmResponseLinkedPositionList();
				int userResponse = answerFlags.get(responseCursor);
				if (userResponse != 1){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Appends at most one index, the lowest selected button, and appends nothing when none is
	 * selected.
	 */
	private Boolean saveCurrentQuestionResponse(){
		Boolean hasResponded = false;
		for (int i = 0; i < mWChallengeAnwerbtns.length; i++){
			if (mWChallengeAnwerbtns[i].isSelected()){
				mChallengeQuizResponseLinkedList.add(i);
				hasResponded = true;
				break;
			}
		}
		return hasResponded;
	}

	/**
	 * Passes the untransformed image URL and the id under the keys WPChallengeSuccessActivity
	 * reads; this activity finishes right after, so it does not stay to receive the result.
	 */
	private void goToWPChallengeSuccessActivity(){
		Intent wPChallengeSuccessIntent = new Intent(this,WPChallengeSuccessActivity.class);
		Bundle bnd = new Bundle();
		bnd.putString("BRAVILIN_CLEAR_IMG_URL_EXTRA", mWPChallenge.getmChallengeImageURL());
		bnd.putString("BRAVILIN_CHALLENGE_ID_EXTRA", mWPChallenge.getmChallengeId());
		wPChallengeSuccessIntent.putExtras(bnd);
		startActivityForResult(wPChallengeSuccessIntent, BRAVILIN_FAILURE_REQUEST);
		finish();
	}

	/**
	 * The challenge is marked as taken up but not saved before the clear image loads; the target
	 * removes that mark only once a bitmap arrives, so a failed load leaves it set.
	 */
	private void displayChallengeSuccess(){
		if (mWPChallenge != null){
			WPAccountPreference.addChallengeTakedUpNotSaved(mWPChallenge.getmChallengeId());
			loadClearImg(mWPChallenge.getmChallengeImageURL());
			hideChallengeQuizContentForSuccess();
		}
	}

	private void goToWPChallengeFailedActivity(){
		Intent wPChallengeFailedIntent = new Intent(this,WPChallengeFailedActivity.class);
		wPChallengeFailedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(wPChallengeFailedIntent, BRAVILIN_FAILURE_REQUEST);
		finish();
	}

	/**
	 * The owner's thumbnail goes into the failed layout, and the transformed image stays visible
	 * beside it.
	 */
	private void displayChallengeFailed(){
		if (mWPChallenge != null){
			if (!TextUtils.isEmpty(mWPChallenge.getmChallengeOwnerThumbnailURL())){
				Picasso.with(this)
				.load(mWPChallenge.getmChallengeOwnerThumbnailURL())
				.placeholder(R.drawable.wp_placeholder)
				.error(R.drawable.wp_placeholder)
				.fit()
				.tag(this)
				.into(mWPOwnerFailedImg);
			}
			hideChallengeQuizContentForFailed();
		}

	}

	/**
	 * The URL gets the credential query appended, and the single target is reused for every later
	 * load.
	 */
	private void loadClearImg(String challengeImgUrl) {
		if (!TextUtils.isEmpty(challengeImgUrl)){
			challengeImgUrl = getChallengeClearedImgUrl(challengeImgUrl);
			mPrpgressBar.setVisibility(View.VISIBLE);

			if (mLoadtarget == null){
				mLoadtarget = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						mPrpgressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						// A loaded bitmap is shown, the not-saved mark is cleared, and the bitmap
						// is written to WPImageStorage under the challenge id.
						if (bitmap != null){
							mWChallengeClearImg.setImageBitmap(bitmap);
							WPAccountPreference.removeChallengeTakedUpNotSaved(mWPChallenge.getmChallengeId());
							WPImageStorage.saveWPTakedUpImgFilePaths(bitmap, mWPChallenge.getmChallengeId());
						}
						mPrpgressBar.setVisibility(View.INVISIBLE);
					}
				};
			}

			Picasso.with(this)
			.load(challengeImgUrl)
			.into(mLoadtarget);
		}
	}


	// appends the device, service version and account credentials the server needs for the cleared image
	private String getChallengeClearedImgUrl(String challengeClearedImgUrl){

		// loadClearImg checks emptiness first, so this branch is not reached from it.
		if (TextUtils.isEmpty(challengeClearedImgUrl)){
			return " ";
		}else {
			String accessToken = WPAccountManager.getInstance().getCurrentWPAccountAccessToken();
			// A current account must exist. The query starts with "?", so the base URL must not
			// carry one already; "…/img" becomes
			// "…/img?device=Android&version=<v>&access_token=<t>&user_id=<id>".
			long accountUserId = WPAccountManager.getInstance().getCurrentWPAccount().getmAccountId();
			return challengeClearedImgUrl + "?device=Android&version=" + AppConfig.getWPServiceVersion() + "&access_token=" + accessToken + "&user_id=" + accountUserId;
		}
	}

	/**
	 * On success the transformed image is hidden along with the quiz, leaving only the success
	 * layout.
	 */
	private void hideChallengeQuizContentForSuccess(){
		mWChallengeContentLyt.setVisibility(View.GONE);
		mWChallengeFailedLyt.setVisibility(View.GONE);
		mWChallengeImg.setVisibility(View.GONE);
		mWChallengeSuccesstLyt.setVisibility(View.VISIBLE);
	}
	/**
	 * On failure the transformed image stays visible under the failed layout.
	 */
	private void hideChallengeQuizContentForFailed(){
		mWChallengeContentLyt.setVisibility(View.GONE);
		mWChallengeSuccesstLyt.setVisibility(View.GONE);
		mWChallengeImg.setVisibility(View.VISIBLE);
		mWChallengeFailedLyt.setVisibility(View.VISIBLE);
	}
}
