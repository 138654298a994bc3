/*
 * Wraps an InMobi interstitial, initializing the SDK and starting a load during init. Readiness
 * needs both a flag set by the loaded callback and the SDK reporting the READY state. isready
 * requests a load while the ad is still in its INIT state. Closing the ad clears the flag and
 * loads the next one, while a failure only clears the flag and starts no load itself. Load and
 * show run on the Activity's UI thread.
 */
package com.solrolix.game.ad.interstitial;

import android.app.Activity;
import android.util.Log;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class InMobiInterstitial implements IInterstitial, IMInterstitialListener {
	private Activity _activity;
	private IMInterstitial _interstitial;
	/**
	 * Set only by onInterstitialLoaded, and cleared on dismiss or failure.
	 */
	private boolean _isready = false;
	
	@Override
	public String name() {
		return "inmobi";
	}

	@Override
	public void init(Activity activity, String adId) {
		_activity = activity;
		
		InMobi.initialize(activity, adId);
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);		
		
		_interstitial = new IMInterstitial(activity, adId);
		_interstitial.setIMInterstitialListener(this);		
		loadAd();
	}

	@Override
	public boolean isready() {
		Log.d("dh", "inmobi ad state="+_interstitial.getState());
		// init must have run first, since _interstitial is read here directly.
		if(_interstitial.getState() == IMInterstitial.State.INIT)
		{
			loadAd();
		}
		
		// Both conditions must hold, so a loaded callback is not enough if the SDK state has since
		// left READY.
		return _isready && _interstitial.getState() == IMInterstitial.State.READY;
	}

	@Override
	public void show() {
		if(_interstitial!=null)
		{			
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("dh", "Inmobi show called");
					_interstitial.show();						
				}
			});			
		}
	}

	@Override
	public void loadAd() {
		if(_interstitial!=null)
		{	
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("dh", "InMobi, loadAd");
					_interstitial.loadInterstitial();
				}
			});
		}
	}

	@Override
	public void onDismissInterstitialScreen(IMInterstitial arg0) {
		Log.d("dh", "InMobi, onDismissInterstitialScreen");
		_isready = false;
		loadAd();
		
	}

	@Override
	public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode arg1) {
		_isready = false;
		Log.d("dh", "InMobi, onInterstitialFailed");
	}

	@Override
	public void onInterstitialInteraction(IMInterstitial arg0, Map<String, String> arg1) {
		
	}

	@Override
	public void onInterstitialLoaded(IMInterstitial arg0) {
		Log.d("dh", "InMobi, onAdLoaded,state="+_interstitial.getState());
	    _isready = true;
	}

	@Override
	public void onLeaveApplication(IMInterstitial arg0) {
		
	}

	@Override
	public void onShowInterstitialScreen(IMInterstitial arg0) {
		
	}

}
