/*
 * Stores the install referrer from the broadcast in the "crosspromotion" preferences, then reports
 * it to the statistics endpoint during a later init call. onReceive only stores the value. init
 * reads it back and posts it on the given HTTP thread. The referrerSent flag is set only after a
 * successful post, so each stored referrer goes out at most once, and a failed post is tried again
 * by the next init.
 */
package com.solrolix.crosspromotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrolix.crosspromotion.util.StringUtil;
import com.solrolix.crosspromotion.util.net.SimpleHttpObserver;
import com.solrolix.crosspromotion.util.net.SimpleHttpThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the referrer of Google Play's INSTALL_REFERRER broadcast, such as the utm_source=cross...
 * one that Model.openGooglePlay sets, and reports it to the promotion server once.
 */
public class InstallReferrerStatistic extends BroadcastReceiver {

	private static final String TAG = "CrossPromotion_Referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		Log.d(TAG, "onReceive referrer = " + referrer);
		// A missing or empty extra leaves any referrer stored earlier in place.
		if (!StringUtil.isNullOrEmpty(referrer)) {
			getPreferences(context).edit().putString("referrer", referrer).commit();
		}
	}

	static void init(Context context, SimpleHttpThread httpThread) {
		final SharedPreferences pref = getPreferences(context);
		String referrer = pref.getString("referrer", "");
		if (referrer.isEmpty() || pref.getBoolean("referrerSent", false)) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("appid", context.getPackageName());
			json.put("event", "install_referrer");
			json.put("referrer", referrer);
		} catch (JSONException e) {
		}
		httpThread.postAsyncRequest(Statistic.URL, json.toString(), new SimpleHttpObserver() {
			@Override
			public void onAsyncHttpComplete(boolean succeed, byte[] responseBody) {
				Log.d(TAG, "referrer reported, success=" + succeed);
				// The observer runs on the HTTP worker thread, not the main thread, and commit
				// writes the flag before the callback returns.
				if (succeed) {
					pref.edit().putBoolean("referrerSent", true).commit();
				}
			}
		}, false);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("crosspromotion", Context.MODE_PRIVATE);
	}
}
