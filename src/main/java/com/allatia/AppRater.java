/*
 * Counts launches in private preferences and shows a three-button dialog once both thresholds are
 * met. Only Rate now and No, thanks set the never-ask flag, so after Later each launch that is due
 * asks again.
 */
package com.allatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game once it has been launched often enough over enough days. The
 * launch count, the time of the first launch and the never-ask-again flag live in the "apprater"
 * preferences.
 */
public class AppRater
{
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt)
	{
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set the call returns before counting, so the stored count stops
		// growing.
		if (prefs.getBoolean("dontshowagain", false))
			return;

		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no launch is stored yet, so only the first call takes the current time; later
		// calls write back the same value.
		if (firstLaunch == 0)
			firstLaunch = System.currentTimeMillis();
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

		// Example: days 3 and launches 5 prompt from the fifth launch that comes at least
		// 259,200,000 ms after the first. The int days value is widened to long before the
		// multiply.
		if (launchCount >= launchesUntilPrompt && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DAY_MS)
			ShowRateDialog(context, prefs);
	}

	private static void ShowRateDialog(final Context context, final SharedPreferences prefs)
	{
		new AlertDialog.Builder(context)
		.setTitle("Rate this game")
		.setMessage("If you enjoy playing, would you take a moment to rate it? Thanks for your support!")
		.setPositiveButton("Rate now", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which)
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			NeverAskAgain(prefs);
		}})
		.setNeutralButton("Later", null)
		.setNegativeButton("No, thanks", new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which){NeverAskAgain(prefs);}})
		.show();
	}

	private static void NeverAskAgain(SharedPreferences prefs)
	{
		prefs.edit().putBoolean("dontshowagain", true).commit();
	}
}
