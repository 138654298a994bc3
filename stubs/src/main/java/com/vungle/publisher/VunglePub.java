// Stand-in for Vungle's VunglePub, not the SDK: after init an ad turns playable on the main
// thread; playAd plays a playable ad to its end, and the next one turns playable on the main
// thread; with none playable it reports onAdUnavailable.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class VunglePub {

	private static final VunglePub instance = new VunglePub();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EventListener[] listeners = {};
	private boolean playable = false;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		load();
	}

	public void setEventListeners(EventListener... listeners) {
		this.listeners = listeners;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd() {
		if (!playable) {
			for (EventListener listener : listeners) {
				listener.onAdUnavailable("no ad playable");
			}
			return;
		}
		setPlayable(false);
		// Unlike the SDK, no video plays: each listener gets the start, a complete 15000 ms view
		// and the end at once.
		for (EventListener listener : listeners) {
			listener.onAdStart();
			listener.onVideoView(true, 15000, 15000);
			listener.onAdEnd(false);
		}
		load();
	}

	public void onPause() {
		Log.d("VunglePub", "onPause");
	}

	public void onResume() {
		Log.d("VunglePub", "onResume");
	}

	private void load() {
		handler.post(() -> setPlayable(true));
	}

	private void setPlayable(boolean playable) {
		this.playable = playable;
		for (EventListener listener : listeners) {
			listener.onAdPlayableChanged(playable);
		}
	}
}
