/*
 * AppActivity implements this and forwards both events to Lua.
 */
package com.solrolix.game.ad.video;

/**
 * Hears the results of a video ad. watchComplete gets 0 for completed, 1 for cancelled and 2 for
 * error.
 */
public interface VideoAdCallback {
	void adLoaded();

	void watchComplete(int code);
}
