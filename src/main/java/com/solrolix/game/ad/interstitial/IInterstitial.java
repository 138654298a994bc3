/*
 * The contract AppActivity uses to find an interstitial by name, check isready and show it.
 */
package com.solrolix.game.ad.interstitial;

import android.app.Activity;

/**
 * An interstitial ad network, chosen by name. init starts the first load.
 */
public interface IInterstitial {
	String name();

	void init(Activity activity, String adId);

	boolean isready();

	void show();

	void loadAd();
}
