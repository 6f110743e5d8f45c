/*
 * Keeps the activity given by Initialize, which must come first, and passes its package name to
 * LicenseServer.CheckAccess; a licensed answer does nothing.
 */
package com.allatia;

import android.os.Bundle;

import licenseserver.LicenseServer;

/**
 * Asks the licence server whether this package is licensed; on a refusal the activity shows its
 * "License verification failed" dialog.
 */
public class Licensing implements LicenseManager
{
	private JNexusInterface m_jnexus;

	public void Initialize(JNexusInterface jnexus)
	{
		m_jnexus = jnexus;
	}

	public void StartChecking()
	{
		LicenseServer.CheckAccess(m_jnexus.getPackageName(), new LicenseServer.Callback()
		{
			public void onAnswer(boolean licensed)
			{
				if (licensed)
					return;
				JNexusInterface.PrintDebug("Licensing: not licensed");
				// runOnUiThread moves the dialog onto the UI thread whichever thread delivers the
				// answer; the dialog type travels in the args bundle passed to showDialog.
				m_jnexus.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Bundle args = new Bundle();
						args.putString("Dialog_type", "LicenseFailed");
						m_jnexus.showDialog(JNexusInterface.POPUP_VERIFICATION_MESSAGE, args);
					}
				});
			}
		});
	}
}
