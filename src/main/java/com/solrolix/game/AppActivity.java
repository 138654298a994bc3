/*
 * Builds the screen as a FrameLayout holding the engine's GL view and hands that layout to
 * CrossPromotionUtil. It then starts payments, the video limit counts, three interstitial networks
 * and three video networks. The ad objects sit in static arrays, so the static methods Lua calls
 * reach the ones made by the latest onCreate. The activity itself is the video callback and
 * forwards each result to Lua on the GL thread.
 */
package com.solrolix.game;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.crosspromotion.R;
import com.solrolix.game.ad.VideoLimitManager;
import com.solrolix.game.ad.interstitial.AdmobInterstitial;
import com.solrolix.game.ad.interstitial.AppLovinInterstitial;
import com.solrolix.game.ad.interstitial.IInterstitial;
import com.solrolix.game.ad.interstitial.InMobiInterstitial;
import com.solrolix.game.ad.video.AbstractVideoAd;
import com.solrolix.game.ad.video.ApplovinManager;
import com.solrolix.game.ad.video.InmobiManager;
import com.solrolix.game.ad.video.VideoAdCallback;
import com.solrolix.game.ad.video.VungleManager;
import com.solrolix.pay.util.PaymentUtil;
import com.solrolix.pay.util.PurchaseActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity: shows the engine's view and sets every part going. Lua shows ads through
 * showInterstitial and showVideoAd, and hears video results through the Lua global functions
 * G_VideoAdLoaded and G_VideoAdComplete.
 */
public class AppActivity extends PurchaseActivity implements VideoAdCallback {

	/**
	 * These start empty rather than null, so Lua calls made before onCreate loop over nothing and
	 * return 0.
	 */
	private static IInterstitial[] _interstitials = {};
	private static AbstractVideoAd[] _videoAds = {};
	private Cocos2dxGLSurfaceView _glSurfaceView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must come first, because PurchaseActivity creates its store helper there.
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		_glSurfaceView = new Cocos2dxGLSurfaceView(this);
		frameLayout.addView(_glSurfaceView);
		setContentView(frameLayout);

		PaymentUtil.init(this, _glSurfaceView);
		CrossPromotionUtil.init(this, frameLayout, R.drawable.game);
		VideoLimitManager.init(this);

		// Ids are matched by index, so interstitial_ids must list its ids in the same order as the
		// objects below and hold at least three entries.
		String[] interstitialIds = getResources().getStringArray(R.array.interstitial_ids);
		_interstitials = new IInterstitial[] { new AdmobInterstitial(), new InMobiInterstitial(),
				new AppLovinInterstitial() };
		for (int i = 0; i < _interstitials.length; i++) {
			_interstitials[i].init(this, interstitialIds[i]);
		}
		// The same index rule applies to video_ad_ids and the three video objects.
		String[] videoAdIds = getResources().getStringArray(R.array.video_ad_ids);
		_videoAds = new AbstractVideoAd[] { new ApplovinManager(), new InmobiManager(),
				new VungleManager() };
		for (int i = 0; i < _videoAds.length; i++) {
			_videoAds[i].onCreate(this, videoAdIds[i], this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (AbstractVideoAd videoAd : _videoAds) {
			videoAd.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (AbstractVideoAd videoAd : _videoAds) {
			videoAd.onResume();
		}
	}

	/**
	 * Called from Lua: shows the named interstitial if it is ready. 1 when shown, else 0.
	 */
	public static int showInterstitial(String name) {
		for (IInterstitial interstitial : _interstitials) {
			// The match is case-sensitive, and the first entry that matches and is ready is shown.
			if (interstitial.name().equals(name) && interstitial.isready()) {
				interstitial.show();
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Called from Lua: shows the named video ad if it is ready. 1 when shown, else 0.
	 */
	public static int showVideoAd(String name) {
		for (AbstractVideoAd videoAd : _videoAds) {
			if (videoAd.name().equals(name) && videoAd.isAdReady()) {
				videoAd.showVideoAd();
				return 1;
			}
		}
		return 0;
	}

	@Override
	public void adLoaded() {
		callLuaOnGLThread("G_VideoAdLoaded", "");
	}

	@Override
	public void watchComplete(int code) {
		// For example, watchComplete(2) calls G_VideoAdComplete with "2".
		callLuaOnGLThread("G_VideoAdComplete", String.valueOf(code));
	}

	private void callLuaOnGLThread(final String function, final String value) {
		// queueEvent runs the call on the view's GL thread, so Lua is entered there instead of on
		// whatever thread the ad network reported from.
		_glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
			}
		});
	}
}
