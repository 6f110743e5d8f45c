/*
 * Launches the activity and checks its start-up work: the engine calls logged under the nexus tag,
 * the single FlurryManager component, settings read from manifest metadata, the OpenFeint
 * initialisation and the licence-refusal dialog. ObbPathsReachTheEngine seeds the shared_settings
 * preferences before launch.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void LaunchTellsTheEngineAndLoadsComponents()
	{
		JNexusInterface activity = Game.Launch();
		List<String> engine = Game.Logs("nexus");
		// During launch the engine is expected to receive the app's files directory, screen type 2
		// and the asset manager.
		assertTrue(engine.contains("androidsetpath(" + activity.getFilesDir().getAbsolutePath() + ")"));
		assertTrue(engine.contains("androidsetscreentype(2)"));
		assertTrue(engine.contains("setassetmanager(AssetManager)"));
		assertEquals(1, activity.components.size());
		assertTrue(activity.components.get(0) instanceof FlurryManager);
	}

	@Test
	public void SettingsComeFromTheManifest()
	{
		JNexusInterface activity = Game.Launch();
		assertEquals("TESTFLURRYKEY", activity.ReadConfig("flurry.appid"));
		// An unknown config key and absent metadata both read as empty strings rather than null.
		assertEquals("", activity.ReadConfig("no.such.key"));
		assertEquals("", activity.ReadMetaDataString("com.mobclix.APPLICATION_ID"));
		assertTrue(Game.Logs("OpenFeint").contains("initialize Game app 100 product testproductkey with secret"));
	}

	@Test
	public void LicenceRefusalOffersTheStore()
	{
		JNexusInterface activity = Game.Launch();
		AlertDialog dialog = Game.LatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("License verification failed", shadowOf(dialog).getTitle());
		// The positive button opens a market page and finishes the activity; the next test shows
		// the negative button only finishing it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.Idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void LicenceRefusalQuits()
	{
		JNexusInterface activity = Game.Launch();
		Game.LatestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.Idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ObbPathsReachTheEngine()
	{
		// The preference is written before launch so that start-up reads it. A stored main path
		// arrives as setobbpath(true,...) and no setobbpath(false,...) call is made.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_settings", 0).edit().putString("obb_path_main", "/obb/main.obb").commit();
		Game.Launch();
		List<String> engine = Game.Logs("nexus");
		assertTrue(engine.contains("setobbpath(true,/obb/main.obb)"));
		assertTrue(engine.stream().noneMatch(s -> s.startsWith("setobbpath(false")));
	}
}
