/*
 * Drives an InMobi incentivised interstitial as a rewarded video. onCreate initializes the SDK,
 * attaches a screen listener and an incentive listener, then starts the first load. The _completed
 * flag links the two listeners: onIncentCompleted sets it and reports completion, and the later
 * dismiss uses it to decide whether to report a cancellation before clearing it. Each completion
 * and each dismiss requests another load.
 */
package com.solrolix.game.ad.video;

import android.app.Activity;
import android.util.Log;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMIncentivisedListener;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class InmobiManager extends AbstractVideoAd {
	private IMInterstitial _rewardedAd;
	/**
	 * True between onIncentCompleted and the following dismiss; it keeps a rewarded view from also
	 * being reported as cancelled.
	 */
	private boolean _completed = false;

	@Override
	public void onCreate(Activity activity, String appID, VideoAdCallback callBack) {
		super.onCreate(activity, appID, callBack);
		
		InMobi.initialize(activity, _appID);
		_rewardedAd = new IMInterstitial(_activity,_appID);

		_rewardedAd.setIMInterstitialListener(new IMInterstitialListener()
		{
			@Override
			public void onShowInterstitialScreen(IMInterstitial arg0) {
				Log.e("dh", "onShowInterstitialScreen");
			}

			@Override
			public void onLeaveApplication(IMInterstitial arg0) {
				Log.e("dh", "onLeaveApplication");
			}

			// Reports cancelled when the screen closes unless onIncentCompleted fired first. It
			// then loads the next ad.
			@Override
			public void onDismissInterstitialScreen(IMInterstitial arg0) {
				if (!_completed)
					watchCancelled();
				_completed = false;
				Log.e("dh", "onDismissInterstitialScreen");
				preload();
			}

			@Override
			public void onInterstitialLoaded(IMInterstitial arg0) {
				// Tells the callback that a video can be shown.
				adLoaded();
				Log.e("dh", "onInterstitialLoaded");
			}

			@Override
			public void onInterstitialInteraction(IMInterstitial arg0,Map<String, String> arg1) {
				Log.e("dh", "onInterstitialInteraction");
			}

			@Override
			public void onInterstitialFailed(IMInterstitial arg0,IMErrorCode arg1) {
				// A failure reports nothing to the callback and starts no new load here; isAdReady
				// reloads later if the state is INIT.
				Log.e("dh", "onInterstitialFailed"+arg0.toString());	
			}
		});

		_rewardedAd.setIMIncentivisedListener(new IMIncentivisedListener() {
			@Override
			public void onIncentCompleted(IMInterstitial arg0,Map<Object, Object> arg1) {
				_completed = true;
				watchComplete();
				Log.e("dh", "onIncentCompleted");	
				// Together with onDismissInterstitialScreen, a rewarded view can request two
				// loads.
				preload();
			}
		});		
		
		preload();
	}

	@Override
	public String name() {
		return "inmobi";
	}

	@Override
	public void preload() {
		Log.e("dh", "Inmobi video preload");
		// Called directly from the listeners and from onCreate, without being posted to the UI
		// thread.
		_rewardedAd.loadInterstitial();
	}

	@Override
	public boolean isAdReady() {
		Log.e("dh", "state="+_rewardedAd.getState());
		// Polling while the state is INIT starts a load; readiness is judged only by the SDK's
		// READY state.
		if(_rewardedAd.getState() == IMInterstitial.State.INIT)
			preload();
		
		return _rewardedAd != null && 
				_rewardedAd.getState() == IMInterstitial.State.READY;
	}

	@Override
	public void showVideoAd() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_rewardedAd.show();
			}
		});        
	}
}
