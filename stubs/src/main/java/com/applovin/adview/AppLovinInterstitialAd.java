// Stand-in for AppLovin's AppLovinInterstitialAd, not the SDK: the SDK loads the ad itself; a
// show of a ready ad uses it up, and the next one loads on the main thread.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinInterstitialAd {

	private static boolean ready = false;

	public static void load() {
		new Handler(Looper.getMainLooper()).post(() -> ready = true);
	}

	public static boolean isAdReadyToDisplay(Context context) {
		return ready;
	}

	/**
	 * Unlike the SDK, nothing is displayed here; a ready ad is only logged.
	 */
	public static void show(Context context) {
		if (ready) {
			ready = false;
			Log.d("AppLovinInterstitialAd", "shown and closed");
			load();
		}
	}
}
