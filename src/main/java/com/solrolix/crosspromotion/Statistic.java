/*
 * Turns each dialog or full-screen display and click into a JSON post holding this app's package,
 * the event name and the promoted app id. It sends the post on the shared HTTP thread to the same
 * endpoint InstallReferrerStatistic uses. init must run before any report, since post reads both
 * static fields.
 */
package com.solrolix.crosspromotion;

import android.content.Context;
import android.util.Log;

import com.solrolix.crosspromotion.util.net.SimpleHttpObserver;
import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports each display of and click on a promoted app to the promotion server.
 */
public class Statistic {

	private static final String TAG = "CrossPromotion_Statistic";
	static final String URL = "https://games.example/featuredgame/statistic_android.php";
	private static Context _context = null;
	private static SimpleHttpThread _httpThread = null;

	static void init(Context context, SimpleHttpThread httpThread) {
		_context = context;
		_httpThread = httpThread;
	}

	public static void displayDialog(String appid) {
		post(appid, "display_dialog");
	}

	public static void clickDialog(String appid) {
		post(appid, "click_dialog");
	}

	public static void displayFullScreen(String appid) {
		post(appid, "display_fullscreen");
	}

	public static void clickFullScreen(String appid) {
		post(appid, "click_fullscreen");
	}

	private static void post(String appid, final String event) {
		JSONObject json = new JSONObject();
		try {
			// appid is always this app's own package, while target is the promoted one.
			json.put("appid", _context.getPackageName());
			json.put("event", event);
			json.put("target", appid);
		} catch (JSONException e) {
		}
		// The result is only logged, so a failed report is not retried; the observer runs on the
		// HTTP thread.
		_httpThread.postAsyncRequest(URL, json.toString(), new SimpleHttpObserver() {
			@Override
			public void onAsyncHttpComplete(boolean succeed, byte[] responseBody) {
				Log.d(TAG, event + " reported, success=" + succeed);
			}
		}, false);
	}
}
