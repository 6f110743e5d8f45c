/*
 * Checks the pluggable parts through the activity: session and event logging by the FlurryManager
 * component, the AppRater prompt rules, GameCenter commands reaching OpenFeint, and the ADS_
 * commands. Results are read from log tags, from the dialogs Robolectric keeps and from the
 * layout's children. Game.Idle runs queued UI work before views or dialogs are inspected.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest
{
	@Test
	public void FlurryLogsEventsInItsSession()
	{
		// Start keeps the controller so the test can pause and stop the activity to end the
		// session.
		ActivityController<JNexusInterface> controller = Game.Start();
		JNexusInterface activity = controller.get();
		assertTrue(Game.Logs("Flurry").contains("session started: TESTFLURRYKEY"));
		// LogEvent data is the event name followed by key,value pairs. A pair missing its value is
		// answered 0 by the component itself, which is asked directly at index 0.
		activity.CallExtension(activity, "LogEvent", "won,level,3,stars,2");
		assertEquals("0", activity.components.get(0).CallExtension(activity, "LogEvent", "won,level"));
		controller.pause().stop();
		List<String> flurry = Game.Logs("Flurry");
		// Expected log order is session start, the event, then session end after stop. Parameter
		// order inside the braces is not fixed, so only containment is checked.
		String event = flurry.get(1);
		assertTrue(event, event.startsWith("event won {") && event.contains("level=3") && event.contains("stars=2"));
		assertEquals("session ended: TESTFLURRYKEY", flurry.get(2));
	}

	@Test
	public void RatingPromptWhenDueAndNotAfterNoThanks()
	{
		JNexusInterface activity = Game.Launch();
		AlertDialog licence = Game.LatestDialog();
		// For the third call to prompt with a threshold of 4, one launch must already be counted
		// when the activity starts. The calls then reach counts 2, 3 and 4: the first is not due
		// because a day has not passed, the second is short of 4, and the third prompts.
		AppRater.app_launched(activity, 1, 1);
		AppRater.app_launched(activity, 0, 4);
		assertSame(licence, Game.LatestDialog());
		AppRater.app_launched(activity, 0, 4);
		AlertDialog rate = Game.LatestDialog();
		assertNotSame(licence, rate);
		assertEquals("Rate this game", shadowOf(rate).getTitle());
		// No, thanks sets the flag, so the next call returns early and the rate dialog stays the
		// latest.
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.Idle();
		AppRater.app_launched(activity, 0, 4);
		assertSame(rate, Game.LatestDialog());
	}

	@Test
	public void RatingPromptLaterAsksAgainAndRateNowOpensTheStore()
	{
		JNexusInterface activity = Game.Launch();
		AppRater.app_launched(activity, 0, 1);
		AlertDialog first = Game.LatestDialog();
		// Later has no listener, so the flag stays unset and the next call prompts with a new
		// dialog. Rate now opens the store page and sets the flag.
		first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Game.Idle();
		AppRater.app_launched(activity, 0, 1);
		AlertDialog again = Game.LatestDialog();
		assertNotSame(first, again);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.Idle();
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		AppRater.app_launched(activity, 0, 1);
		assertSame(again, Game.LatestDialog());
	}

	@Test
	public void GameCenterReachesOpenFeint()
	{
		JNexusInterface activity = Game.Launch();
		assertEquals("OK", activity.CallExtension(activity, "GameCenter", "Unlock,first_win"));
		assertEquals("OK", activity.CallExtension(activity, "GameCenter", "Score,main,1200"));
		// A non-numeric score, an Unlock without an id and an unknown verb all answer 0. The
		// OpenFeint log then holds three lines: the initialize from launch plus one unlock and one
		// score.
		assertEquals("0", activity.CallExtension(activity, "GameCenter", "Score,main,abc"));
		assertEquals("0", activity.CallExtension(activity, "GameCenter", "Unlock"));
		assertEquals("0", activity.CallExtension(activity, "GameCenter", "Dance,now"));
		List<String> feint = Game.Logs("OpenFeint");
		assertTrue(feint.contains("Game achievement first_win unlocked"));
		assertTrue(feint.contains("Game score 1200 on main, best 1200"));
		assertEquals(3, feint.size());
	}

	@Test
	public void AdsShowInTheLayout()
	{
		JNexusInterface activity = Game.Launch();
		String banner = activity.CallExtension(activity, "ADS_REQUEST_AD", "BANNER");
		assertEquals("OK", activity.CallExtension(activity, "ADS_IS_AD_READY", banner));
		assertEquals("OK", activity.CallExtension(activity, "ADS_SET_AD_POSITION", banner + ",TOP"));
		assertEquals("OK", activity.CallExtension(activity, "ADS_SHOW_AD", banner));
		Game.Idle();
		View shown = activity.layout.getChildAt(activity.layout.getChildCount() - 1);
		assertTrue(shown instanceof casee.AdView);
		// TOP maps to the ALIGN_PARENT_TOP rule; the ad is the last child added to the layout.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)shown.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals("NO", activity.CallExtension(activity, "ADS_USER_DISPLAYING_FULLSCREEN", ""));
		// Two numbers after the id set the left and top margins. They are applied at once because
		// this ad is the one shown.
		activity.CallExtension(activity, "ADS_SET_AD_POSITION", banner + ",10,20");
		Game.Idle();
		assertEquals(20, ((RelativeLayout.LayoutParams)shown.getLayoutParams()).topMargin);
		assertEquals("OK", activity.CallExtension(activity, "ADS_DISMISS_AD", ""));
		Game.Idle();
		assertEquals(-1, activity.layout.indexOfChild(shown));
		// A second dismissal finds nothing shown and answers 0.
		assertEquals("0", activity.CallExtension(activity, "ADS_DISMISS_AD", ""));

		String full = activity.CallExtension(activity, "ADS_REQUEST_AD", "fullscreen");
		// Ids are sequential per manager, and the kind is matched ignoring case.
		assertEquals("2", full);
		assertEquals("YES", activity.CallExtension(activity, "ADS_IS_AD_FULLSCREEN", full));
		assertEquals("OK", activity.CallExtension(activity, "ADS_SHOW_AD", full));
		assertEquals("YES", activity.CallExtension(activity, "ADS_USER_DISPLAYING_FULLSCREEN", ""));
		// Id 9 was never issued, so it is neither ready nor showable.
		assertEquals("NO", activity.CallExtension(activity, "ADS_IS_AD_READY", "9"));
		assertEquals("0", activity.CallExtension(activity, "ADS_SHOW_AD", "9"));
	}
}
