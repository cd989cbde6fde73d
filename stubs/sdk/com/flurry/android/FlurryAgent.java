package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (not served by any registry): the calls are accepted and
 * logged, nothing is sent.
 */
public final class FlurryAgent {
	static final String TAG = "FlurryStandIn";
	private static boolean logEnabled;
	private static int logLevel = Log.INFO;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void onStartSession(Context context, String apiKey) {
		log("session started by " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("session ended by " + context.getClass().getSimpleName());
	}

	static void log(String message) {
		if (logEnabled) {
			Log.println(Math.max(logLevel, Log.VERBOSE), TAG, message);
		}
	}
}
