// Stand-in for Google Mobile Ads' InterstitialAd, not the SDK: a load answers onAdLoaded on the
// main thread; a show of a loaded ad opens and closes it, and it must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener = new AdListener() {
	};
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK, a load here never fails and ignores the request.
	 */
	public void loadAd(AdRequest request) {
		handler.post(() -> {
			loaded = true;
			listener.onAdLoaded();
		});
	}

	public void show() {
		if (!loaded) {
			Log.w("InterstitialAd", "show: not loaded, " + adUnitId);
			return;
		}
		loaded = false;
		Log.d("InterstitialAd", "showing " + adUnitId);
		listener.onAdOpened();
		listener.onAdClosed();
	}
}
