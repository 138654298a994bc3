// Stand-in for AppLovin's AppLovinIncentivizedInterstitial, not the SDK: a preload answers
// adReceived on the main thread; a show of a ready ad displays and hides it, and it must be
// preloaded again.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinIncentivizedInterstitial {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AppLovinAd ad = null;

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(AppLovinAdLoadListener listener) {
		handler.post(() -> {
			ad = new AppLovinAd() {
			};
			listener.adReceived(ad);
		});
	}

	public boolean isAdReadyToDisplay() {
		return ad != null;
	}

	/**
	 * Unlike the SDK, this stub ignores the reward and video playback listeners and never calls
	 * them.
	 */
	public void show(Activity activity, Object rewardListener, Object videoPlaybackListener,
			AppLovinAdDisplayListener displayListener) {
		AppLovinAd shown = ad;
		if (shown != null) {
			ad = null;
			displayListener.adDisplayed(shown);
			displayListener.adHidden(shown);
		}
	}
}
