/*
 * Holds one quiz question with its answer texts and a parallel list of per-answer flags, where
 * index i of both lists refers to the same answer and a flag of 1 marks the right one.
 * WPChallengeQuizCollcetion fills both lists when parsing and reads them when serializing.
 */
package com.bravilin.models;

import java.io.Serializable;
import java.util.LinkedList;

public class WPChallengeQuizContent implements Serializable {

	private static final long serialVersionUID = 7893262835394607247L;

	private int mId;
	private String mTheme;
	private String mType;
	private String mQuestion;
	/**
	 * Both lists are null until set, and the setters store the given list references.
	 */
	LinkedList<String> mResponsesList;
	// Save response weight 1 it is the good response
	LinkedList<Integer> mResponseLinkedPositionList;

	public WPChallengeQuizContent() {

	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public void setmTheme(String mTheme) {
		this.mTheme = mTheme;
	}

	/**
	 * Must match mResponsesList in length and order, since the serializer reads the flag at each
	 * answer's index.
	 */
	public void setmResponseLinkedPositionList(LinkedList<Integer> mResponseLinkedPositionList) {
		this.mResponseLinkedPositionList = mResponseLinkedPositionList;
	}

	public String getmType() {
		return mType;
	}

	public int getmId() {
		return mId;
	}

	public String getmTheme() {
		return mTheme;
	}

	public void setmQuestion(String mQuestion) {
		this.mQuestion = mQuestion;
	}

	public void setmResponsesList(LinkedList<String> mResponsesList) {
		this.mResponsesList = mResponsesList;
	}

	public String getmQuestion() {
		return mQuestion;
	}

	public LinkedList<String> getmResponsesList() {
		return mResponsesList;
	}

	public LinkedList<Integer> getmResponseLinkedPositionList() {
		return mResponseLinkedPositionList;
	}
}
