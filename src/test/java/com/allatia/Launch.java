/*
 * Builds the activity, idles the main looper, then plays the GL thread's part by creating an
 * 800x480 surface and drawing two frames. Each script line becomes either a key press followed by
 * a frame, or a CallExtension call whose answer is printed. After every step the looper is idled
 * and Report prints any newly shown dialog and drains every started intent, so the output traces
 * the session. At the end the activity is paused, stopped and destroyed.
 */
package com.allatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part for the game and plays the engine's commands from a file.
 * mvn -q test -Dtest=Launch -Dlaunch=FILE; each line is "KEY n" or "NAME data".
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/**
	 * Holds the last dialog reported, so a dialog that stays open is printed only once.
	 */
	private Dialog shownDialog;

	@Test
	public void Run() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).create().start().resume();
		JNexusInterface activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The renderer callbacks are called directly here, with null GL arguments.
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 800, 480);
		activity.onDrawFrame(null);
		activity.onDrawFrame(null);
		Report(activity);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("launch"))))
		{
			if (line.trim().isEmpty())
				continue;
			if (line.startsWith("KEY "))
			{
				// Example: KEY 29 sends a down and an up for code 29, then draws one frame.
				int code = Integer.parseInt(line.substring(4).trim());
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				activity.onDrawFrame(null);
			}
			else
			{
				// Example: "Share a;b;c" calls Share with data a;b;c, while a line without a space
				// sends empty data.
				int space = line.indexOf(' ');
				String name = space < 0 ? line : line.substring(0, space);
				String data = space < 0 ? "" : line.substring(space + 1);
				System.out.println(name + "(" + data + ") = " + activity.CallExtension(activity, name, data));
			}
			shadowOf(Looper.getMainLooper()).idle();
			Report(activity);
		}
		controller.pause().stop().destroy();
	}

	private void Report(JNexusInterface activity)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that differs from the last one reported and is still showing gets printed.
		if (dialog != null && dialog != shownDialog && dialog.isShowing())
		{
			shownDialog = dialog;
			if (dialog instanceof AlertDialog)
				System.out.println("dialog: " + shadowOf((AlertDialog)dialog).getTitle() + " / " + shadowOf((AlertDialog)dialog).getMessage());
			else
				System.out.println("dialog: " + shadowOf(dialog).getTitle());
		}
		Intent started;
		// Draining the queue prints each started intent exactly once.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null)
			System.out.println("started: " + started + " " + started.getExtras());
	}
}
