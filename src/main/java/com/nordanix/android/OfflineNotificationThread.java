package com.nordanix.android;

/**
 * Wakes at the earliest pending display time, or at least every 20 seconds, to run the queue.
 */
class OfflineNotificationThread extends Thread
{
	final OfflineNotificationManager manager;

	OfflineNotificationThread(OfflineNotificationManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void run()
	{
		// Stops when the service instance is cleared or the manager drops its thread reference.
		while(OfflineNotificationManager.instance != null && manager.m_notificationThread != null)
		{
			final long now = System.currentTimeMillis();
			OfflineNotificationManager.instance.processNotificationQueue(now);

			//Now find out what time is the next time we should wakeup to print a notification
			long nextThreadWakeup = now + OfflineNotificationManager.SLEEP_TIMER;
			//Subtract 50ms just in case we're right on the edge of time
			nextThreadWakeup -= 50;
			for (int y = 0; y < manager.m_objects.size(); ++y) 
			{
				// Example: now = 0 and the next displayAt is 5000, so the wakeup is 4950 and the
				// sleep 5000. With an empty queue the sleep is 20000.
				if(nextThreadWakeup > ((ONMObject)manager.m_objects.elementAt(y)).displayAt)
				{
					nextThreadWakeup = ((ONMObject)manager.m_objects.elementAt(y)).displayAt;
				}
			}
			//Calculate how long we need to hold our thread for to reach the next alert print out time
			long threadSleepTime = nextThreadWakeup - now;

			//Now sleep our thread for the correct amount of time.
			//Add 50ms back onto our previous 50ms subtraction that we did just in case we're right 
			//on the edge of time
			GluUtil.sleep(threadSleepTime+50);
		}
		Debug.log("ONM STOPPED");
	}

	
}
