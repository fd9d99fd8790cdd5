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
		return getServerSetting() != null ? getServerSetting() : "https://ws.photoquiz.example/";
	}

	public static String getWPServerUrl(){
		return getServerSetting() != null ? getServerSetting() : "http://ws.photoquiz.example/";
	}

	/**
	 * The bravilin.server setting (a system property such as "http://127.0.0.1:8080/") points the
	 * server roots and the public images at the web service's replacement; null when unset.
	 */
	private static String getServerSetting(){
		String server = System.getProperty("bravilin.server");
		return (server == null || server.isEmpty()) ? null : server;
	}

	public static String getWPImagesUrl(){
		// The plain root plus "ws/quizs/"; getWPImagesSSLUrl builds the same path on the HTTPS
		// root.
		return getWPServerUrl() + "ws/quizs/";
	}

	public static String getWPPublicImagesUrl() {
		return getServerSetting() != null ? getServerSetting() + "photos/" : "http://storage.googleapis.com/photoquiz-photo//";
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
