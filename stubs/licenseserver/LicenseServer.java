/*
 * Ignores packageName and always answers false later.
 */
package licenseserver;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence server, which can't be had here: it always refuses. Its answer comes
 * later through the callback, on the main thread, as a server's answer would.
 */
public final class LicenseServer
{
	public interface Callback
	{
		void onAnswer(boolean licensed);
	}

	public static void CheckAccess(String packageName, final Callback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onAnswer(false);
			}
		});
	}
}
