// Stand-in for AppsFlyer's SDK, not the service: it keeps and logs each event it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();
	/** Each event's name and values, in the order they came. */
	public final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	/**
	 * Unlike the SDK, nothing is sent anywhere; the event is only logged and kept.
	 */
	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues);
		events.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
	}
}
