package com.bravilin;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.bravilin.dao.WPDAOFactory;
import com.bravilin.preferences.WPAccountPreference;
import com.bravilin.providers.BraviLinChallengeProvider;

/**
 * The application: its instance is the app-wide context, and it sets up the preferences, the
 * DAO factory and the shared image loader.
 */
public class BraviLinApplication extends Application {

	private static BraviLinApplication sInstance;
	private ImageLoader mImageLoader;

	public static BraviLinApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		WPAccountPreference.init(this);
		WPDAOFactory.initSingleton(this);
	}

	/**
	 * A Volley image loader on the providers' image queue, with a memory cache of an eighth of the
	 * heap.
	 */
	public synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					(int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
			mImageLoader = new ImageLoader(BraviLinChallengeProvider.getInstance().mImageRequestQueue,
					new ImageLoader.ImageCache() {
						@Override
						public Bitmap getBitmap(String url) {
							return cache.get(url);
						}

						@Override
						public void putBitmap(String url, Bitmap bitmap) {
							cache.put(url, bitmap);
						}
					});
		}
		return mImageLoader;
	}

	/**
	 * True on wifi or ethernet, and on mobile networks from 3G up.
	 */
	public boolean isConnectionFast() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}
}
