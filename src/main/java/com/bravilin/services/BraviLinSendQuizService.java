package com.bravilin.services;

import android.app.IntentService;
import android.content.Intent;

import com.bravilin.managers.WPChallengeManager;
import com.bravilin.models.WPChallengeQuizCollcetion;

/**
 * Sends a quiz taken from the intent. The extras are "wp_quiz_content" (a serializable collection)
 * and two boolean flags, and both flags default to false.
 */
public class BraviLinSendQuizService extends IntentService {
	private WPChallengeQuizCollcetion mWPChallengeQuizCollection;
	private boolean mIsChallengeToBeSendToPublic;
	private boolean mIsChallengeToBeSendToAllMyWPFriends;

	public BraviLinSendQuizService() {
		super(BraviLinSendQuizService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mWPChallengeQuizCollection = (WPChallengeQuizCollcetion) intent
				.getSerializableExtra("wp_quiz_content");
		mIsChallengeToBeSendToPublic = intent.getBooleanExtra(
				"IS_TO_BE_SENT_TO_PUBLIC", false);
		mIsChallengeToBeSendToAllMyWPFriends = intent.getBooleanExtra(
				"IS_TO_BE_SENT_TO_MY_FB_FRIENDS",
				false);

		// onHandleIntent returns as soon as this thread starts and does not wait for the send to
		// finish, so the thread sends this intent's values, which the next intent cannot overwrite.
		final WPChallengeQuizCollcetion quizCollection = mWPChallengeQuizCollection;
		final boolean isToBeSendToPublic = mIsChallengeToBeSendToPublic;
		final boolean isToBeSendToAllMyWPFriends = mIsChallengeToBeSendToAllMyWPFriends;
		Thread sendQuizBackGroudThread = new Thread() {
			@Override
			public void run() {
				WPChallengeManager.getInstance().sendWPChallengeQuiz(
						quizCollection, isToBeSendToPublic,
						isToBeSendToAllMyWPFriends);

			}
		};
		sendQuizBackGroudThread.setPriority(Thread.MAX_PRIORITY);
		sendQuizBackGroudThread.start();

	}

}
