/*
 * Each lifecycle hook receives the activity; CallExtension gets the caller, a command name and its
 * text argument and returns its answer as a string.
 */
package com.allatia;

/**
 * A component that JNexusInterface loads by class name: it follows the activity's lifecycle and
 * is asked first for every CallExtension command, answering NOTPROCESSED for those it leaves.
 */
public interface SimpleComponent
{
	public void onCreate(JNexusInterface jnexus);

	public void onStart(JNexusInterface jnexus);

	public void onResume(JNexusInterface jnexus);

	public void onPause(JNexusInterface jnexus);

	public void onStop(JNexusInterface jnexus);

	public void onDestroy(JNexusInterface jnexus);

	public String CallExtension(Object caller, String key, String value);
}
