/*
 * Replaces the Robolectric shadow's showDialog(int, Bundle) with a call to the real Activity
 * method through a reflector, so dialog callbacks in the activity under test run.
 */
package com.allatia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Makes the host show dialogs as Android does: showDialog(int, Bundle) runs the framework's own
 * method, which calls onCreateDialog(int, Bundle) and onPrepareDialog.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity
{
	@Implementation
	protected boolean showDialog(int id, Bundle args)
	{
		// @Direct makes the reflector run the unshadowed framework method; calling
		// realActivity.showDialog here would come back into this shadow and recurse forever.
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector
	{
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
