/*
 * Wraps an AdMob interstitial that starts loading as soon as init runs and reloads itself after
 * each close and after most load failures. Readiness comes from a flag set in onAdLoaded, and
 * isready also requests a load whenever it answers false. Load and show calls are posted to the
 * Activity's UI thread.
 */
package com.solrolix.game.ad.interstitial;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends AdListener implements IInterstitial {
	
	private Activity _activity;
	private InterstitialAd _ads;
	/**
	 * Static, so every instance of this class shares one ready flag.
	 */
	static private boolean _isready = false;
	


	@Override
	public String name() {
		return "admob";
	}

	@Override
	public void init(Activity activity, String adId) {
		_activity = activity;
		_ads = new InterstitialAd(_activity);
		_ads.setAdUnitId(adId);
		_ads.setAdListener(this);
		loadAd();
	}

	@Override
	public boolean isready() {
		// A false answer triggers another load request, so polling also retries loading.
		boolean ret = _ads != null && _isready == true;
		if(!ret)
		{
			loadAd();
		}
		
		return ret;
	}

	@Override
	public void show() {
		if(_ads!=null)
		{
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_ads.show();
				}
			});		
		}
	}

    @Override
    public void onAdLoaded() {
    		Log.d("dh", "admob, onAdLoaded");
    	    _isready = true;
    }	
    
    @Override
	public void onAdClosed() {
		Log.d("dh", "admob, onAdClosed");
		_isready = false;
		loadAd();
	}

	@Override
	public void loadAd() {
		Log.d("dh", "admob, loadAd");
		if(_ads!=null)
		{
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_ads.loadAd(new AdRequest.Builder().build());
				}
			});
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) 
    {
		Log.d("dh", "admob, onAdFailedToLoad,error="+errorCode);
		// Code 2 skips the reload; any other failure reloads at once.
		if(errorCode != 2)
		{
			loadAd();
		}
    }
}
