/*
 * Plays Vungle videos through the shared VunglePub instance, which onCreate initializes with the
 * app id before attaching one event listener. Readiness and loading are left to the SDK: preload
 * does nothing, and isAdReady asks whether an ad is playable. The listener records whether the
 * last view was completed, maps the end of an ad to a completed or cancelled watch, and reports
 * unavailability as an error. It reports loaded whenever an ad becomes playable. onPause and
 * onResume forward the Activity lifecycle to the SDK.
 */
package com.solrolix.game.ad.video;

import android.app.Activity;
import android.util.Log;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleManager extends AbstractVideoAd{
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Written by onVideoView and read by onAdEnd; it keeps its value until the next onVideoView.
     */
    private boolean completedView = false;
    
    private final EventListener vungleListener = new EventListener() {

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        		Log.e("dh", "vungle, onVideoView,isCompletedView=" + isCompletedView);
        		completedView = isCompletedView;
        }

        @Override
        public void onAdStart() {
        		Log.e("dh", "vungle, onAdStart");        		
        }

        @Override
        public void onAdUnavailable(String reason) {
        		Log.e("dh", "vungle, onAdUnavailable");        		
        		// Reports error code 2 to the callback, which does not count toward the daily
        		// limit.
        		watchError();
        }

        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
        		// Only a completed view counts as a completed watch and uses up a daily play.
        		Log.e("dh", "vungle, onAdEnd");
        		if (completedView)
        			watchComplete();
        		else
        			watchCancelled();
        }

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			// Only a change to playable is reported; losing playability is not passed on.
			if(isAdPlayable)
			{
				adLoaded();
			}
		}
    };	
    
    @Override
    public void onCreate(Activity activity, String appID,
    		VideoAdCallback callBack) {
    	super.onCreate(activity, appID, callBack);
        vunglePub.init(activity, appID);
        Log.e("dh", "Vungle init");
        vunglePub.setEventListeners(vungleListener);    		
	}
    
    @Override
    public void showVideoAd() {
		Log.e("dh", "show Vungle videoAd");	
	    _activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread; the outcome arrives later through the listener.
				vunglePub.playAd();
			}
		});        
    }

	@Override
	public void preload() {
		//do nothing
	}

	@Override
	public boolean isAdReady() {
		boolean ready = vunglePub.isAdPlayable();
		Log.e("dh", "vungle ready="+ready);
		return ready;
	}

    @Override
    public void onPause() {
        vunglePub.onPause();
    }

    @Override
    public void onResume() {
        vunglePub.onResume();
    }

    
	@Override
	public String name() {
		return "vungle";
	}
}
