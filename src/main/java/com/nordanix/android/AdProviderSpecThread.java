/*
 * Runs on its own thread and, before it ends, clears GluAds.sm_adProviderSpecFromServerThread so
 * that the shared field stops pointing at this thread.
 */
package com.nordanix.android;

final class AdProviderSpecThread extends Thread
{
	
	@Override
	public void run()
	{
		Debug.log("TODO: Ad provider spec from server?");
		
		if ( GluAds.sm_adProviderUsageSpec != null &&  0 != 0)
		{	
			Debug.log("Setting up the remote ad provider spec.");
			GluAds.copyAdProviderSpec(null);
		}
		
		GluAds.sm_adProviderSpecFromServerThread = null;
	}
}
