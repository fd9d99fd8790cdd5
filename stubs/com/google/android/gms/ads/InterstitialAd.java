// Stand-in for Google Mobile Ads' interstitial (an ad service: not rebuilt). A load reports the ad
// loaded on the main thread; show opens it and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private AdListener mAdListener;
	private String mAdUnitId;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = mAdUnitId != null;
				if (mAdListener != null) {
					if (mLoaded) {
						mAdListener.onAdLoaded();
					} else {
						mAdListener.onAdFailedToLoad(1);
					}
				}
			}
		});
	}

	public void show() {
		if (mLoaded && mAdListener != null) {
			mLoaded = false;
			mAdListener.onAdOpened();
			mAdListener.onAdClosed();
		}
	}
}
