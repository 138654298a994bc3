// Stand-in for InMobi's SDK entry point, not the SDK: it only logs.
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {
	public enum LOG_LEVEL {
		NONE, DEBUG, VERBOSE
	}

	public static void initialize(Context context, String appId) {
		Log.d("InMobi", "initialize " + appId);
	}

	public static void setLogLevel(LOG_LEVEL level) {
		Log.d("InMobi", "log level " + level);
	}
}
