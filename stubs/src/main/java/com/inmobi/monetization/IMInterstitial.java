// Stand-in for InMobi's IMInterstitial, not the SDK: a load turns READY and answers
// onInterstitialLoaded on the main thread; a show of a READY ad shows it, rewards it when an
// incentivised listener is set, dismisses it and falls back to INIT.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class IMInterstitial {
	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private State state = State.INIT;
	private IMInterstitialListener listener;
	private IMIncentivisedListener incentivisedListener;

	public IMInterstitial(Activity activity, String adId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void setIMIncentivisedListener(IMIncentivisedListener listener) {
		incentivisedListener = listener;
	}

	public State getState() {
		return state;
	}

	/**
	 * Unlike the SDK, a load here always succeeds, so onInterstitialFailed is never called.
	 */
	public void loadInterstitial() {
		state = State.LOADING;
		handler.post(() -> {
			state = State.READY;
			listener.onInterstitialLoaded(this);
		});
	}

	public void show() {
		if (state != State.READY) {
			return;
		}
		state = State.ACTIVE;
		listener.onShowInterstitialScreen(this);
		state = State.INIT;
		if (incentivisedListener != null) {
			incentivisedListener.onIncentCompleted(this, new HashMap<Object, Object>());
		}
		listener.onDismissInterstitialScreen(this);
	}
}
