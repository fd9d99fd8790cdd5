package com.bravilin.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Static server endpoints and tunables shared across the app.
 */
public class AppConfig {

	/* Accepted options from Facebook to query the user*/ 
	public static final List<String> PERMISSIONS = Arrays.asList("email",
			"user_friends","public_profile");

	public static final String EXTRA_MESSAGE = "message";
	public static final String DISPLAY_MESSAGE_ACTION = "com.bravilin_.pushnotifications.DISPLAY_MESSAGE";

	//notification request code
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// The id of the project 
	public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Mutable. It stays "en" until setLocalLanguage is called.
	 */
	public static String LOCAL_LAUNGUAGE = "en";

	// The limit of challenges loading from network side
	public static int sChallengeLoadMoreLimit = 50; 

	// The limit of challenges to be saved on local memory
	public static int sChallengeMemoSaveLimit = 8;

	/**
	 * The HTTPS root. getWPServerUrl is the plain-HTTP root, and the images URLs append
	 * "ws/quizs/" to either one.
	 */
	public static String getWPServerSSLUrl(){
		return "https://ws.photoquiz.example/";
	}

	public static String getWPServerUrl(){
		return "http://ws.photoquiz.example/";
	}

	public static String getWPImagesUrl(){
		// The plain root plus "ws/quizs/"; getWPImagesSSLUrl builds the same path on the HTTPS
		// root.
		return getWPServerUrl() + "ws/quizs/";
	}

	public static String getWPPublicImagesUrl() {
		return "http://storage.googleapis.com/photoquiz-photo//";
	}

	public static String getWPServiceVersion(){
		return "1.0";
	}

	public static String getLocalLanguage() {
		return LOCAL_LAUNGUAGE;
	}

	public static void setLocalLanguage(String local_language) {
		LOCAL_LAUNGUAGE = local_language; 
	}

	public static String getWPImagesSSLUrl() {

		return getWPServerSSLUrl() + "ws/quizs/";
	}
}
