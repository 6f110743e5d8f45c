/*
 * Connects the host's lifecycle and extension calls to the Flurry SDK. onStart reads the app id
 * from config and opens a session, and onStop ends it. CallExtension turns a comma-separated
 * "LogEvent" value into a named event with key/value parameters. Exceptions are caught and
 * ignored.
 */
package com.allatia;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements SimpleComponent
{
	public void PrintDebug(String data)
	{
		if(JNexusInterface.DebugMode)
		{
			System.out.println(data);
		}
	}
	
	private boolean m_FlurryStarted = false;
	@Override
	public void onCreate(final JNexusInterface jnexus) 
	{		
	}

	@Override
	public void onStart(final JNexusInterface jnexus) 
	{
		PrintDebug("FlurryManager.onStart");
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String FlurryString = jnexus.ReadConfig("flurry.appid");
					PrintDebug("Flurry String = " + FlurryString);
					// An empty app id means no session is started.
					if(FlurryString.length() > 0)
					{
						FlurryAgent.onStartSession(jnexus, FlurryString);
						m_FlurryStarted = true;
					}
				}
				catch(Exception err)
				{
				}	
			}
		};	
		// The Runnable runs synchronously on the calling thread, not on a new one.
		run.run();		
	}

	@Override
	public void onResume(JNexusInterface jnexus) 
	{
	}

	@Override
	public void onPause(JNexusInterface jnexus) 
	{
	}

	@Override
	public String CallExtension(Object caller, String key, String value) 
	{
		String returnValue = "0";
		try
		{
			if(key.compareTo("LogEvent")==0)
			{
				// value is "eventName,key1,value1[,key2,value2...]"
				String splits[] = value.split(",");	
				if(splits.length<3)
				{
					return returnValue;
				}
				Map<String, String> args = new HashMap<String, String>();
				// Pairs are read from index 1, so "Level,score,10,mode" puts score=10 and drops
				// the unpaired "mode".
				for(int i=1;i+1<splits.length;i+=2)
				{
					args.put(splits[i], splits[i+1]);
				}
				FlurryAgent.logEvent(splits[0], args);
				PrintDebug("Flurry logging event: " + splits[0] + " where key='" + splits[1] + "' and value='" + splits[2] + "'");
			}
			// Reached for every key, including after a logged event, so only a short LogEvent
			// value or an exception before this line returns "0".
			returnValue = "NOTPROCESSED";			
		}
		catch(Exception err)
		{
		}
		return returnValue;
	}

	@Override
	public void onStop(JNexusInterface jnexus) 
	{	
		try
		{
			FlurryAgent.onEndSession(jnexus);
		}
		catch(Exception err)
		{
		}
	}

	@Override
	public void onDestroy(JNexusInterface jnexus) 
	{	
	}
}
