// Stand-in for Google Mobile Ads' AdListener, not the SDK: the callbacks InterstitialAd's
// stand-in makes.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
