/*
 * Base class for rewarded video providers. onCreate stores the Activity, app id and callback, and
 * subclasses report results through the helper methods. Outcomes reach the callback as 0 for
 * completed, 1 for cancelled and 2 for error, and only a completed watch is recorded against the
 * daily limit.
 */
package com.solrolix.game.ad.video;

import android.app.Activity;

import com.solrolix.game.ad.VideoLimitManager;

public abstract class AbstractVideoAd {

	protected Activity _activity;
	protected String _appID;
	protected VideoAdCallback _callBack;
	
	public void onCreate(Activity activity, String appID,
			VideoAdCallback callBack){
		_activity = activity;
		_callBack = callBack;
		_appID = appID;
	}
	
	protected void adLoaded(){
		_callBack.adLoaded();
	}
	
	protected void watchComplete(){
		_callBack.watchComplete(0);
		// Records the play under VideoLimitManager's current key after the callback has been
		// notified.
		VideoLimitManager.finishDisplay();
	}
	
	protected void watchError(){
		_callBack.watchComplete(2);
	}
	
	protected void watchCancelled(){
		_callBack.watchComplete(1);
	}
	
	public void onPause(){
	}
	
	public void onResume(){
	}	
	
	public abstract String name();
	public abstract boolean isAdReady();
	public abstract void preload();
	public abstract void showVideoAd();
}
