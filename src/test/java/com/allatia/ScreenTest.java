/*
 * Covers the activity as renderer and screen: how key presses reach the engine across frames, how
 * frames and surface changes map to engine calls, the pause-to-destroy path, managed dialogs and
 * SetContent. Engine calls are read back in order from the nexus log tag, so tests compare
 * positions in that list.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
	@Test
	public void KeyReleaseFollowsOnAFrameWithoutKeyDown()
	{
		JNexusInterface activity = Game.Launch();
		activity.onDrawFrame(null);
		// Key down reaches the engine at once as androidkeyinput(29,1), 29 being KEYCODE_A. The
		// first frame after the press holds the release back, and the next frame sends
		// androidkeyinput(29,2) followed at once by androidcharinput carrying key code 29.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		List<String> engine = Game.Logs("nexus");
		assertEquals("androidkeyinput(29,1)", engine.get(engine.size() - 1));
		activity.onDrawFrame(null);
		assertFalse(Game.Logs("nexus").contains("androidkeyinput(29,2)"));
		activity.onDrawFrame(null);
		engine = Game.Logs("nexus");
		int release = engine.indexOf("androidkeyinput(29,2)");
		assertTrue(engine.get(release + 1).matches("androidcharinput\\(\\d+,29\\)"));
	}

	@Test
	public void KeysPressedWhileFramesDrawAreAllReleased() throws Exception
	{
		JNexusInterface activity = Game.Launch();
		activity.onDrawFrame(null);
		// A second thread draws 3000 frames while this thread keeps pressing A. After two more
		// frames, the number of releases must equal the number of presses, so no press is lost
		// between the threads.
		Future<?> frames = Executors.newSingleThreadExecutor().submit(() -> {
			for (int i = 0; i < 3000; i++)
				activity.onDrawFrame(null);
		});
		int presses = 0;
		for (; !frames.isDone(); presses++)
			activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		frames.get();
		activity.onDrawFrame(null);
		activity.onDrawFrame(null);
		assertEquals(presses, Game.Logs("nexus").stream().filter(s -> s.equals("androidkeyinput(29,2)")).count());
	}

	@Test
	public void FramesStartTheEngineAndFollowTheSurface()
	{
		JNexusInterface activity = Game.Launch();
		KeyguardManager keyguard = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
		// Both size changes come before the first frame, yet androidinit gets the first size,
		// 1280x720, and is followed directly by androidnativeloop(). The once-only
		// DEVICE_INFO_ONCE event, however, reports 720x1280.
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 1280, 720);
		activity.onSurfaceChanged(null, 720, 1280);
		activity.onDrawFrame(null);
		activity.onDrawFrame(null);
		activity.onSurfaceChanged(null, 1920, 1080);
		// With the keyguard in restricted input mode, the next frame logs userpresent(false) as
		// the second-to-last engine call.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		activity.onDrawFrame(null);
		List<String> engine = Game.Logs("nexus");
		int init = engine.indexOf("androidinit(1280,720)");
		assertEquals("androidnativeloop()", engine.get(init + 1));
		assertTrue(engine.contains("androidsurfacechanged(1920,1080)"));
		assertEquals("userpresent(false)", engine.get(engine.size() - 2));
		long deviceInfo = Game.Logs("Flurry").stream().filter(s -> s.startsWith("event DEVICE_INFO_ONCE") && s.contains("Resolution=720x1280")).count();
		assertEquals(1, deviceInfo);
	}

	@Test
	public void LifecycleReachesEngineAndComponents()
	{
		ActivityController<JNexusInterface> controller = Game.Start();
		JNexusInterface activity = controller.get();
		// Pausing hides the layout. The two resumes, one from setup and one explicit, each log
		// setpaused(false), and ondestroy() is the last engine call.
		controller.pause();
		assertEquals(View.GONE, activity.layout.getVisibility());
		controller.resume().pause().stop().destroy();
		List<String> engine = Game.Logs("nexus");
		assertEquals(2, engine.stream().filter(s -> s.equals("setpaused(false)")).count());
		assertTrue(engine.contains("setpaused(true)"));
		assertTrue(engine.contains("setstopped(true)"));
		assertEquals("ondestroy()", engine.get(engine.size() - 1));
		assertTrue(Game.Logs("Flurry").contains("session ended: TESTFLURRYKEY"));
	}

	@Test
	public void DialogsShowTheGivenMessage()
	{
		JNexusInterface activity = Game.Launch();
		Bundle args = new Bundle();
		args.putString("Message", "First");
		activity.showDialog(JNexusInterface.POPUP_NEXUS_WARNING, args);
		AlertDialog warning = Game.LatestDialog();
		assertEquals("First", shadowOf(warning).getMessage());
		// showDialog reuses the dialog built for the same id, so after a dismiss the same object
		// returns carrying the new message from the args.
		warning.dismiss();
		args.putString("Message", "Second");
		activity.showDialog(JNexusInterface.POPUP_NEXUS_WARNING, args);
		assertSame(warning, Game.LatestDialog());
		assertEquals("Second", shadowOf(warning).getMessage());
		args.putString("Title", "Save?");
		args.putString("Question", "Keep the game?");
		// The yes/no dialog takes its title and question from the same bundle.
		activity.showDialog(JNexusInterface.POPUP_ACHIEVEMENT_MANAGER_YES_NO, args);
		assertEquals("Save?", shadowOf(Game.LatestDialog()).getTitle());
		assertEquals("Keep the game?", shadowOf(Game.LatestDialog()).getMessage());
	}

	@Test
	public void SetContentSwitchesTheView()
	{
		JNexusInterface activity = Game.Launch();
		FrameLayout view = new FrameLayout(activity);
		// SetContent takes either a view, which becomes attached to the window, or a layout
		// resource, which replaces it; IsContentView checks by view or by id.
		activity.SetContent(view);
		assertTrue(activity.IsContentView(view));
		assertTrue(view.isAttachedToWindow());
		activity.SetContent(android.R.layout.simple_list_item_1);
		assertFalse(activity.IsContentView(view));
		assertTrue(activity.IsContentView(android.R.id.content));
		assertTrue(activity.findViewById(android.R.id.text1) != null);
	}
}
