// Stands in for the Flurry analytics SDK: sessions, events and errors go to the log (tag
// "FlurryAgent") instead of an analytics server.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, eventId + " " + parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, eventId + " " + parameters + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String eventId) {
		Log.d(TAG, eventId + " ended");
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.w(TAG, errorId + ": " + message);
	}

}
