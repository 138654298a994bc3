/*
 * Adapts the AppLovin SDK's static interstitial to the interstitial interface, asking the SDK for
 * readiness and display with the stored Activity; it issues no load requests of its own.
 */
package com.solrolix.game.ad.interstitial;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;

public class AppLovinInterstitial implements IInterstitial {
	private Activity _activity;

	@Override
	public String name() {
		return "applovin";
	}

	@Override
	public void init(Activity activity, String adId) {
		_activity = activity;
	}

	@Override
	public boolean isready() {
		return AppLovinInterstitialAd
				.isAdReadyToDisplay(_activity);
	}

	@Override
	public void show() {
		AppLovinInterstitialAd.show(_activity);
	}

	@Override
	public void loadAd() {
	}
}
