// Stand-in for AppLovin's AppLovinSdk, not the SDK: once initialized, it loads its interstitial
// on the main thread.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;

public class AppLovinSdk {
	public static void initializeSdk(Context context) {
		AppLovinInterstitialAd.load();
	}
}
