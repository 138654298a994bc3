/*
 * Robolectric tests of AppActivity's start-up wiring and of the ad calls Lua makes. They idle the
 * main looper so queued work runs between steps.
 */
package com.solrolix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.solrolix.game.ad.VideoLimitManager;
import com.solrolix.googleplaypayment.DHLuaGPPayment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheGameViewAndSetsThePartsGoing() {
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		// The content view's first child is the FrameLayout from onCreate, and its first child
		// must be the GL view DHLuaGPPayment holds.
		ViewGroup game = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(DHLuaGPPayment.glSurfaceView, game.getChildAt(0));

		List<String> lua = new ArrayList<>();
		// One pending-order reply reaches the registered Lua function after idling, and an unset
		// limit allows 5 plays.
		DHLuaGPPayment.getUncompleteOrders(Cocos2dxLuaJavaBridge.registerLuaFunction(lua::add));
		idle();
		assertEquals(1, lua.size());
		assertEquals(5, VideoLimitManager.remainAdPlayTimes(""));
	}

	@Test
	public void interstitialsShowWhenReadyAndLoadAgainAfterClose() {
		Robolectric.setupActivity(AppActivity.class);
		for (String name : Arrays.asList("admob", "inmobi", "applovin")) {
			// Each network loads during idle and shows once. It then reports not ready until
			// idling loads it again, and an unknown name gives 0.
			idle();
			assertEquals(name, 1, AppActivity.showInterstitial(name));
			assertEquals(name + " used up", 0, AppActivity.showInterstitial(name));
			idle();
			assertEquals(name + " loaded again", 1, AppActivity.showInterstitial(name));
		}
		assertEquals(0, AppActivity.showInterstitial("unknown"));
	}

	@Test
	public void videoResultsReachLuaAndCompletedWatchesAreCounted() throws InterruptedException {
		List<String> results = new ArrayList<>();
		List<String> loaded = new ArrayList<>();
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("G_VideoAdComplete", results::add);
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("G_VideoAdLoaded", loaded::add);
		Robolectric.setupActivity(AppActivity.class);
		// video_10 allows 10 plays under key video. Each completed watch lowers the remaining
		// count by one, so it goes 10, 9, 8, 7.
		VideoLimitManager.setLimitMap("video_10");
		VideoLimitManager.setTodayTime(System.currentTimeMillis() / 1000);
		VideoLimitManager.setCurrentPlayKey("video");
		idle();
		assertFalse(loaded.isEmpty());

		assertEquals(1, AppActivity.showVideoAd("applovin"));
		idle();
		assertEquals(Arrays.asList("0"), results);
		assertEquals(9, VideoLimitManager.remainAdPlayTimes("video"));

		results.clear();
		assertEquals(1, AppActivity.showVideoAd("inmobi"));
		idle();
		assertEquals(Arrays.asList("0"), results);
		assertEquals(8, VideoLimitManager.remainAdPlayTimes("video"));

		// Lua's thread asks twice before the UI thread plays the only playable ad.
		results.clear();
		// Two calls from a non-UI thread before idling yield one completion and one error code 2,
		// and only the completed watch is counted.
		Thread lua = new Thread(() -> {
			AppActivity.showVideoAd("vungle");
			AppActivity.showVideoAd("vungle");
		});
		lua.start();
		lua.join();
		idle();
		assertEquals(Arrays.asList("0", "2"), results);
		assertEquals(7, VideoLimitManager.remainAdPlayTimes("video"));
	}
}
