/*
 * Splits the command on commas and calls the matching OpenFeint function; fields past those used
 * are ignored. Any exception, such as one from a non-numeric score or null data, is logged and
 * answered with 0.
 */
package com.allatia;

import openfeint.OpenFeint;

/**
 * Achievements and leaderboards through OpenFeint. GameCenter data is "Unlock,achievementId" or
 * "Score,leaderboardId,score"; either answers "OK", anything else "0".
 */
public class OpenfeintManager implements AchievementManager
{
	public void Initialize(JNexusInterface jnexus, String productKey, String secretKey, String gameName, int appId)
	{
		OpenFeint.initialize(jnexus, productKey, secretKey, gameName, appId);
	}

	public String ProcessParameter(String data)
	{
		try
		{
			String splits[] = data.split(",");
			// split drops trailing empty fields, so "Unlock," has only one field and is answered
			// 0.
			if (splits[0].compareTo("Unlock") == 0 && splits.length >= 2)
			{
				OpenFeint.unlockAchievement(splits[1]);
				return "OK";
			}
			if (splits[0].compareTo("Score") == 0 && splits.length >= 3)
			{
				OpenFeint.submitScore(splits[1], Long.parseLong(splits[2]));
				return "OK";
			}
		}
		catch(Exception err)
		{
			JNexusInterface.PrintDebug("OpenfeintManager: " + err.getMessage());
		}
		return "0";
	}
}
