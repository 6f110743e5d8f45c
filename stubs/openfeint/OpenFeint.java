/*
 * Keeps unlocks and the best score per leaderboard in static memory only; repeat unlocks and lower
 * scores are just logged.
 */
package openfeint;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for OpenFeint, a sign-in and achievements service that can't be had here. It keeps its
 * settings, the unlocked achievements and the best submitted scores, and reports each through
 * android.util.Log under the tag "OpenFeint". Nothing is sent anywhere.
 */
public final class OpenFeint
{
	private static String gameName;
	private static final Set<String> unlocked = new HashSet<String>();
	private static final Map<String, Long> scores = new HashMap<String, Long>();

	public static void initialize(Context context, String productKey, String secretKey, String name, int appId)
	{
		gameName = name;
		Log.i("OpenFeint", "initialize " + name + " app " + appId + " product " + productKey + (secretKey.length() > 0 ? " with secret" : " without secret"));
	}

	public static void unlockAchievement(String achievementId)
	{
		boolean isNew = unlocked.add(achievementId);
		Log.i("OpenFeint", gameName + " achievement " + achievementId + (isNew ? " unlocked" : " already unlocked"));
	}

	public static void submitScore(String leaderboardId, long score)
	{
		Long best = scores.get(leaderboardId);
		if (best == null || score > best)
			scores.put(leaderboardId, score);
		Log.i("OpenFeint", gameName + " score " + score + " on " + leaderboardId + ", best " + scores.get(leaderboardId));
	}
}
