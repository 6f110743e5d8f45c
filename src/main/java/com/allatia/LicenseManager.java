/*
 * Initialize hands over the activity, and StartChecking then begins the check.
 */
package com.allatia;

/**
 * Checks the licence of this copy at launch and tells the activity when it fails.
 */
public interface LicenseManager
{
	public void Initialize(JNexusInterface jnexus);

	public void StartChecking();
}
