/*
 * Sends command strings to CallExtension on a freshly launched activity and checks both the answer
 * and the effect Robolectric records: soft keyboard state, started intents, vibration length,
 * dialogs and a killed process. Accepted commands answer OK, while unusable data or an unknown
 * name answers 0. DebugMode is static and would outlive a test, so the @After hook resets it.
 */
package com.allatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest
{
	@After
	public void LeaveDebugMode()
	{
		JNexusInterface.DebugMode = false;
	}

	/**
	 * Share and ComposeMail are expected to wrap their intent in an ACTION_CHOOSER intent. This
	 * takes the next started activity, checks that it is the chooser and returns the intent held
	 * in EXTRA_INTENT; if nothing was started it fails on a null pointer.
	 */
	private static Intent Chosen(JNexusInterface activity)
	{
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void KeyboardShowsAndHides()
	{
		JNexusInterface activity = Game.Launch();
		InputMethodManager keyboard = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertEquals("OK", activity.CallExtension(activity, "BeginKeyboardInput", ""));
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertEquals("OK", activity.CallExtension(activity, "EndKeyboardInput", ""));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void ShareAndOpenUrlStartActivities()
	{
		JNexusInterface activity = Game.Launch();
		// Of the three semicolon-separated fields the first is not checked; the second and third
		// must arrive as the subject and text of an ACTION_SEND intent.
		activity.CallExtension(activity, "Share", "Pick;Subject;Body");
		Intent send = Chosen(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
		// OpenURL starts an ACTION_VIEW intent for the address directly, without a chooser.
		assertEquals("OK", activity.CallExtension(activity, "OpenURL", "http://localhost/page"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/page", view.getDataString());
	}

	@Test
	public void ComposeMailSendsAddressSubjectAndBody()
	{
		JNexusInterface activity = Game.Launch();
		// The address before the question mark and the subject and body parameters map onto the
		// email extras.
		activity.CallExtension(activity, "ComposeMail", "mailto:a@b?subject=Hi&body=Text");
		Intent mail = Chosen(activity);
		assertArrayEquals(new String[]{"a@b"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
		// A body wrapped in html tags must arrive as styled Spanned text, and data without the
		// mailto form is refused and starts nothing.
		activity.CallExtension(activity, "ComposeMail", "mailto:a@b?subject=Hi&body=<html><b>Bold</b></html>");
		assertTrue(Chosen(activity).getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
		assertEquals("0", activity.CallExtension(activity, "ComposeMail", "nomail"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void StartActivityPackageLaunchesIt()
	{
		JNexusInterface activity = Game.Launch();
		// The game's own package launches its JNexusInterface activity; an unknown package still
		// answers OK but starts nothing.
		assertEquals("OK", activity.CallExtension(activity, "START_ACTIVITY_PACKAGE", activity.getPackageName()));
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(JNexusInterface.class.getName(), launch.getComponent().getClassName());
		assertEquals("OK", activity.CallExtension(activity, "START_ACTIVITY_PACKAGE", "no.such.app"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void VibratesOutsideDebugMode()
	{
		JNexusInterface activity = Game.Launch();
		activity.CallExtension(activity, "IPHONE_Vibration", "");
		// The vibration is expected to last 400 ms, without this test setting DebugMode.
		assertEquals(400, shadowOf((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void PopupShowsOneAtATimeInDebugModeOnly()
	{
		JNexusInterface activity = Game.Launch();
		// The licence dialog from launch is the baseline: while DebugMode is false, ANDROID_POPUP
		// opens nothing, so that dialog stays the latest.
		AlertDialog licence = Game.LatestDialog();
		activity.CallExtension(activity, "ANDROID_POPUP", "x;Hello");
		assertSame(licence, Game.LatestDialog());
		JNexusInterface.DebugMode = true;
		activity.CallExtension(activity, "ANDROID_POPUP", "x;Hello");
		AlertDialog popup = Game.LatestDialog();
		assertEquals("Hello", shadowOf(popup).getMessage());
		// A popup requested while one is still open is dropped; once its positive button is
		// clicked and the looper idles, the next request shows.
		activity.CallExtension(activity, "ANDROID_POPUP", "x;Again");
		assertSame(popup, Game.LatestDialog());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.Idle();
		activity.CallExtension(activity, "ANDROID_POPUP", "x;Again");
		assertEquals("Again", shadowOf(Game.LatestDialog()).getMessage());
		Game.LatestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.Idle();
	}

	@Test
	public void NexusEndKillsTheProcess()
	{
		JNexusInterface activity = Game.Launch();
		activity.CallExtension(activity, "NEXUS_END", "");
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void ComponentsAnswerFirst()
	{
		JNexusInterface activity = Game.Launch();
		activity.components.add(0, new FlurryManager()
		{
			@Override
			public String CallExtension(Object caller, String key, String value)
			{
				// Components are asked before the built-in handling. This one claims OpenURL, so
				// no activity starts, and its NOTPROCESSED answer for anything else hands the
				// command on, here giving 0 for an unknown name.
				return key.equals("OpenURL") ? "MINE" : JNexusInterface.NOTPROCESSED;
			}
		});
		assertEquals("MINE", activity.CallExtension(activity, "OpenURL", "http://localhost/"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("0", activity.CallExtension(activity, "NoSuchCommand", "x"));
	}
}
