/*
 * Lazily creates one shared factory and, through it, one shared BraviLinDAO. getInstance returns
 * null until initSingleton has run with a non-null context.
 */
package com.bravilin.dao;

import android.content.Context;

import com.bravilin.database.BraviLinDAOImplementation;

public class WPDAOFactory {
	private final static String TAG = WPDAOFactory.class.getSimpleName();
	private static WPDAOFactory instance = null;
	protected Context context;
	protected BraviLinDAO bravilinDao;

	/**
	 * Initialize this singleton class
	 * 
	 * @param context
	 *            , should not be null.
	 * @return the singleton if context is not null.
	 */
	public synchronized static WPDAOFactory initSingleton(Context context) {

		// Only the first call with a non-null context builds the factory and later contexts are
		// ignored. The factory keeps the application context, so it holds no Activity.
		if (instance == null && context != null) {
			context = context.getApplicationContext();
			instance = new WPDAOFactory(context);
		}
		return instance;
	}

	public synchronized static WPDAOFactory getInstance() {

		return instance;
	}

	private WPDAOFactory(Context context) {
		this.context = context;
	}

	public synchronized BraviLinDAO getBraviLinDAO() {
		// Creation is lazy and synchronized, so concurrent callers all get the same DAO.
		if (bravilinDao == null) {
			bravilinDao = new BraviLinDAOImplementation(context);
		}
		return bravilinDao;
	}

}
