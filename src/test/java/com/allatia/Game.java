/*
 * Shared helpers for the tests. Start runs setup and keeps the controller, and Launch returns just
 * the activity. Idle runs everything queued on the main looper, Logs returns one tag's messages in
 * the order they were logged, and LatestDialog casts the newest dialog to AlertDialog.
 */
package com.allatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The tests' host: launches the game as Android does and reads what the stand-ins logged.
 */
final class Game
{
	static ActivityController<JNexusInterface> Start()
	{
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		// Idling here lets UI work queued during launch run before a test looks.
		Idle();
		return controller;
	}

	static JNexusInterface Launch()
	{
		return Start().get();
	}

	static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> Logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	static AlertDialog LatestDialog()
	{
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}
}
