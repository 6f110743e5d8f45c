/*
 * A score and achievement backend: set up once with keys, a game name and an app id, then given
 * command strings that it answers as text.
 */
package com.allatia;

/**
 * Achievements and scores: GameCenter commands are handed to ProcessParameter.
 */
public interface AchievementManager
{
	public void Initialize(JNexusInterface jnexus, String productKey, String secretKey, String gameName, int appId);

	public String ProcessParameter(String data);
}
