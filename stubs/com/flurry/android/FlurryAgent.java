/*
 * Events logged with no session running are still written, only marked "(no session)".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, in the old form that FlurryManager calls: it keeps the
 * session (its key and whether it runs) and logs each event with its parameters through
 * android.util.Log under the tag "Flurry". Nothing is sent anywhere.
 */
public final class FlurryAgent
{
	private static String sessionKey;
	private static boolean sessionRunning;

	public static void onStartSession(Context context, String apiKey)
	{
		sessionKey = apiKey;
		sessionRunning = true;
		Log.i("Flurry", "session started: " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		sessionRunning = false;
		Log.i("Flurry", "session ended: " + sessionKey);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i("Flurry", "event " + eventId + " " + parameters + (sessionRunning ? "" : " (no session)"));
	}
}
