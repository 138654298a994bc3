/*
 * Checks VideoLimitManager's daily play limits: the default of 5, the reset on a new day, and
 * per-key limits set from a string.
 */
package com.solrolix.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrolix.game.AppActivity;
import com.wwcd.util.preference.DefaultPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoLimitManagerTest {

	private AppActivity app;

	@Before
	public void start() {
		app = Robolectric.setupActivity(AppActivity.class);
		// Each test starts on today's time with no current play key.
		VideoLimitManager.setTodayTime(System.currentTimeMillis() / 1000);
		VideoLimitManager.setCurrentPlayKey(null);
	}

	@Test
	public void playsUpToTheDailyLimitThenRefuses() {
		for (int i = 0; i < 5; i++) {
			assertTrue(VideoLimitManager.shouldDisplay(""));
			VideoLimitManager.finishDisplay();
		}
		assertFalse(VideoLimitManager.shouldDisplay(""));
		assertEquals(0, VideoLimitManager.remainAdPlayTimes(null));

		// With today's time set to 0, the default key is refused as well.
		VideoLimitManager.setTodayTime(0);
		assertFalse(VideoLimitManager.shouldDisplay("default"));
	}

	@Test
	public void firstCheckOfANewDayAllowsAndResetsTheCounts() {
		DefaultPreferenceUtil.setString(app, "VIDEO_PLAY_DAY_KEY", "2000-01-01");
		// A stored older day with 5 plays reads as none left until shouldDisplay runs, which
		// starts the new day and restores all 5.
		DefaultPreferenceUtil.setInt(app, "VIDEO_PLAY_TIMES_KEYdefault", 5);
		assertEquals(0, VideoLimitManager.remainAdPlayTimes(""));

		assertTrue(VideoLimitManager.shouldDisplay(""));
		assertEquals(5, VideoLimitManager.remainAdPlayTimes(""));
	}

	@Test
	public void limitsBySubkey() {
		VideoLimitManager.setLimitMap("a_3_b_10");
		// A second setLimitMap adds keys without dropping a and b; here c ends up with 0 and is
		// refused.
		VideoLimitManager.setLimitMap("c_1_d");
		assertEquals(3, VideoLimitManager.remainAdPlayTimes("a"));
		assertEquals(10, VideoLimitManager.remainAdPlayTimes("b"));
		assertEquals(0, VideoLimitManager.remainAdPlayTimes("c"));

		VideoLimitManager.setCurrentPlayKey("a");
		VideoLimitManager.finishDisplay();
		VideoLimitManager.finishDisplay();
		assertEquals(1, VideoLimitManager.remainAdPlayTimes("a"));
		assertTrue(VideoLimitManager.shouldDisplay("a"));
		assertFalse("no limit for c", VideoLimitManager.shouldDisplay("c"));

		// Lowering a's limit to 1 after 2 plays leaves 0, not -1, and a is refused.
		VideoLimitManager.setLimitMap("a_1");
		assertEquals(0, VideoLimitManager.remainAdPlayTimes("a"));
		assertFalse(VideoLimitManager.shouldDisplay("a"));
	}
}
