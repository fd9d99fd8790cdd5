/*
 * Holds one memo challenge (an id, a creation time stored as a long, a status and a JSON content
 * string) and maps it to ContentValues under the challenge_memo_* keys for storage.
 */
package com.bravilin.models;

import android.content.ContentValues;

public class WPMemoChallenge {

	private String mMemoChallengeId;
	private long mMemoChallengeCreationDate;
	private String mMemoChallengeStatus;
	private String mMemoChallengeContent;

	public WPMemoChallenge() {

	}

	public void setmMemoChallengeCreationDate(long mMemoChallengeCreationDate) {
		this.mMemoChallengeCreationDate = mMemoChallengeCreationDate;
	}

	public void setmMemoChallengeStatus(String mMemoChallengeStatus) {
		this.mMemoChallengeStatus = mMemoChallengeStatus;
	}

	public void setmMemoChallengeContent(String mMemoChallengeContent) {
		this.mMemoChallengeContent = mMemoChallengeContent;
	}

	public void setmMemoChallengeId(String mMemoChallengeId) {
		this.mMemoChallengeId = mMemoChallengeId;
	}

	public String getmMemoChallengeId() {
		return mMemoChallengeId;
	}

	public long getmMemoChallengeCreationDate() {
		return mMemoChallengeCreationDate;
	}

	public String getmMemoChallengeStatus() {
		return mMemoChallengeStatus;
	}

	public String getmMemoChallengeContent() {
		return mMemoChallengeContent;
	}

	/**
	 * All four keys are always put; a null String is stored as a null value, and the creation date
	 * is 0 unless it was set.
	 */
	public ContentValues getMemoChallenge() {
		ContentValues tempChallenge = new ContentValues();
		tempChallenge.put("challenge_memo_id", getmMemoChallengeId());
		// CREATION_DATE as long
		tempChallenge.put("challenge_memo_creation_date", getmMemoChallengeCreationDate());
		tempChallenge.put("challenge_memo_json_content", getmMemoChallengeContent());
		tempChallenge.put("challenge_memo_status", getmMemoChallengeStatus());
		return tempChallenge;
	}

}
