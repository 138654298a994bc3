/*
 * Shows AppLovin incentivized videos. onCreate initializes the SDK, creates the video and starts a
 * preload whose listener only logs. isAdReady requests another preload whenever the SDK is not
 * ready, and after an ad is hidden the next one is preloaded. Display runs on the UI thread with
 * this class as the display listener.
 */
package com.solrolix.game.ad.video;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

public class ApplovinManager extends AbstractVideoAd implements AppLovinAdDisplayListener {
	/**
	 * Created in onCreate; the load listener and every other method assume it exists.
	 */
	AppLovinIncentivizedInterstitial myIncent;
	
	//AppLovin
	AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener()
	{
		@Override
		public void adReceived(AppLovinAd ad) {
			Log.e("dh", "AppLovinAd adReceived，ready=" + myIncent.isAdReadyToDisplay());
		}

		@Override
		public void failedToReceiveAd(int errorCode) {
			Log.e("dh", "AppLovinAd failedToReceiveAd" + errorCode);
		}
	};
	
    @Override
    public void onCreate(Activity activity, String appID,
    		VideoAdCallback callBack){
		super.onCreate(activity, appID, callBack);
		AppLovinSdk.initializeSdk(_activity);
		myIncent =  AppLovinIncentivizedInterstitial.create( activity );
		myIncent.preload(appLovinAdLoadListener);
	}	
    
    @Override
    public String name() {
    		return "applovin";
    }
    
    @Override
    public void showVideoAd() {
		Log.e("dh", "show Applovin videoAd");
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passes null reward and playback listeners, so no view-completion information is
				// received here.
				myIncent.show( _activity, null, null,ApplovinManager.this);
			}
		});   	
    }
    
    /**
     * Empty; loading is driven instead by onCreate, isAdReady and adHidden.
     */
    @Override
    public void preload() {
	}    
    
    @Override
    public boolean isAdReady() {
    		boolean ready = myIncent.isAdReadyToDisplay();
    		Log.e("dh", "appLovin ready="+ready);
    		if(!ready)
    			myIncent.preload(appLovinAdLoadListener);
    		
    		return ready;
    }
	@Override
	public void adDisplayed(AppLovinAd ad) {
		Log.e("dh", "Applovin adDisplayed");	
	}
	
	@Override
	public void adHidden(AppLovinAd ad) {
		Log.e("dh", "adHidden");	
		// Every hide is reported as a completed watch and counts a daily play, whether or not the
		// video was watched to the end.
		watchComplete();
		myIncent.preload(appLovinAdLoadListener);
	}	
}
