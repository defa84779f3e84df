package com.nordanix.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Background service holding the pending offline notifications in m_objects. The list is mirrored
 * to one file, and OfflineNotificationThread ticks it.
 */
public class OfflineNotificationManager extends Service
{
	
	/**
	 * While this is -1, getONMEnabled reads the settings file instead of trusting the field, and
	 * saveONMEnabled refuses to write.
	 */
	public static int m_onmEnabled = -1; //-1==uhinit 0==false 1==true
	public static final String INTENT_PARAM_TOGGLED = "toggled";
	public static final String INTENT_ACTION_ONM_TOGGLED = "com.nordanix.android.ONM_TOGGLED_BY_USER";
	public static final String INTENT_ACTION_GAME_QUIT = "com.nordanix.android.GAME_QUIT";

    static final int SLEEP_TIMER = 1000*20;
    //File name of persisted ONM data
    private static final String FILENAME = "onm";
    
    private static final String ONM_SETTING_FILENAME = "onm_on";

    //Notification event codes
    private static final int NOTIFICATION_EVENT_ADD_NOTIFICATION = 1;
    private static final int NOTIFICATION_EVENT_REMOVE_NOTIFICATION = 2;
    private static final int NOTIFICATION_EVENT_REMOVE_ALL_NOTIFICATIONS = 3;
    private static final int NOTIFICATION_EVENT_INSTANT_NOTIFICATION = 4;
    private static final int NOTIFICATION_EVENT_ADD_NOTIFICATION_DISPLAY_FROM_NOW = 5;
    private static final int NOTIFICATION_EVENT_HAS_PAYLOAD = 6;
    private static final int NOTIFICATION_EVENT_GET_PAYLOAD_HASH = 7;
    private static final int NOTIFICATION_EVENT_CLEAR_PAYLOAD = 8;
    private static final int NOTIFICATION_EVENT_REMOVE_NOTIFICATIONS_WITH_THIS_PAYLOAD = 9;
    public static final int NOTIFICATION_EVENT_SET_ENABLED = 10;
    public static final int NOTIFICATION_EVENT_SET_DISABLED = 11;
    private static final int NOTIFICATION_EVENT_GET_ENABLED_STATUS = 12;
    
    //The single static instance
    public static OfflineNotificationManager instance = null;
	private String m_lastPayload = null;
    
	//Everything in our notification state lives in here
    //that way we only have one persisted state file
    //makes reading/writing easier. We can blow it away
    //every time a new notification is added or stale
    //notifications are removed.
	Vector m_objects = null;
	Thread m_notificationThread = new OfflineNotificationThread(this);
	
	/**
	 * The cached flag is used only while the service instance exists and the flag has been read.
	 * Otherwise the file decides: missing, empty or unreadable gives false, a stored 0 gives
	 * false, and any other stored int gives true.
	 */
	public static boolean getONMEnabled()
	{
		boolean enabled = true;
		if(instance != null && m_onmEnabled != -1)
		{
			enabled = (m_onmEnabled != 0);
		}
		else
		{
			//If the settings file doesn't exist or is size 0 we assume enabled=false
	        File file = new File(getONMEnabledFilename());
	        if (file.exists() && file.length() != 0)
	        {
	            try (FileInputStream fileIn = new FileInputStream(file))
	            {
	                m_onmEnabled = GluUtil.readInt(fileIn);
	                Debug.log("ONM ENABLED:"+m_onmEnabled);
	                if(m_onmEnabled == 0)
	                {
	                	enabled = false;
	                }
	            }
	            catch (Exception e)
	            {
	                Debug.log("Exception reading onm enabled file.", e);
	                enabled = false;
	            }
	        }
	        else
	        {
	        	enabled = false;
	        }
		}
		return enabled;
	}

	public static String getONMEnabledFilename()
	{
		return GluUtil.getSecureSaveDirectory()+ONM_SETTING_FILENAME;
	}

	// Tells ONM that the user has quit the game
	public static void handleGameLetDestroy()
	{		
		Intent quitIntent = new Intent(INTENT_ACTION_GAME_QUIT);
		GluOfflineNotify.processBroadcast(GluApplication.instance,quitIntent);
	}
	

	//Load the notification queue from the file.
	private void loadFile()
	{
		File file = new File(GluUtil.getSecureSaveDirectory()+FILENAME);
		// A fresh empty list is made even when no file exists, so m_objects is never null after
		// onCreate.
		m_objects = new Vector();
		Debug.logSafe("Loading notification file...");
		if (!file.exists())
		{
			Debug.logSafe("...is what this would say if the file existed.");
		}
		else
		{
			FileInputStream fin = null;
			try
			{
				//As we read thru the file we'll be shoving in the objects
				//we read into the m_objects vector.
				fin = new FileInputStream(file);
				// Record layout must match saveFile: displayAt long, expiresAt long, message
				// string, payload string, repeated until no bytes remain. readString gives null
				// for an empty string, which was stored as "".
				while ( fin.available() > 0 )
				{
					long displayAt = GluUtil.readLong(fin);
					long expiresAt = GluUtil.readLong(fin);
					String message = GluUtil.readString(fin);
					String payload = GluUtil.readString(fin);
					m_objects.addElement(new ONMObject(displayAt,expiresAt,message == null ? "" : message,payload == null ? "" : payload));
				}
			}
			catch (Exception e)
			{
				//Stop reading at the first bad record.
				Debug.log("Exception reading onm: " + e, e);
				// Records read before the failing one stay in the queue.
			}

			try
			{
				fin.close();
			}
			catch (Exception e)
			{
				//Don't care...
			} 
		}
	}

	//Starts up the ONM service if it hasn't already started.
	public static void loadONMService(Context context)
	{
		if(instance == null)
		{
			Intent i = new Intent(context, OfflineNotificationManager.class);
			context.startService(i);
		}
		if(GluEmbeddedPush.ENABLED) 
		{
			com.urbanairship.push.g.c();
		}
	}

	private void printNotification(ONMObject onmObj, String prefix)
	{
	}

	
	//Save the notification queue to the file
	private void saveFile()
	{
		File file = new File(GluUtil.getSecureSaveDirectory()+FILENAME);
		Debug.logSafe("Saving notification file...");
		FileOutputStream fout = null;
		//Save all of the current pending notifications to a file
		try
		{
			// Passing false truncates the file, so each save replaces the whole stored queue with
			// the current m_objects.
			fout = new FileOutputStream(file, false);
			for (int i = 0; i < m_objects.size(); ++i)
			{
				GluUtil.writeLong(fout,((ONMObject)m_objects.elementAt(i)).displayAt);
				GluUtil.writeLong(fout,((ONMObject)m_objects.elementAt(i)).expiresAt);
				GluUtil.writeString(fout,((ONMObject)m_objects.elementAt(i)).message);
				GluUtil.writeString(fout,((ONMObject)m_objects.elementAt(i)).payload);
			}
		}
		catch (Exception e)
		{
			Debug.log("Exception writing onm: " + e, e);
		}
		try
		{
			fout.close();
		}
		catch (Exception e)
		{
			//Don't care...
		} 
	}

	//Shuts down the ONM service
	public static void unloadONMService()
	{
		if(instance != null)
		{
			// Clearing the thread field first is the stop signal; the thread exits at its next
			// loop check, after its current sleep.
			instance.destroyNotificationThread();
			instance.stopSelf();
			instance = null;
			Debug.log("ONM UNLOAD");
		}
		if(GluEmbeddedPush.ENABLED) 
		{
			com.urbanairship.push.g.d();
		}
	}

	@Override
	public IBinder onBind(Intent i)
	{
		return( null );
	}

    @Override
    public void onCreate()
    {
    	// Set instance before starting the thread, because the thread loop ends as soon as
    	// instance is null. The file must also be loaded first, because the thread reads m_objects
    	// immediately.
    	instance = this;
    	loadFile();
    	m_notificationThread.start();
    }

    @Override
    public void onDestroy()
    {
    	instance = null;
    }

	public static void saveONMEnabled()
	{
		// The file is written only once the flag is known; an unread -1 is never persisted.
		if(m_onmEnabled != -1)
		{
	        File file = new File(getONMEnabledFilename());
	        try (FileOutputStream fileOut = new FileOutputStream(file, false))
	        {
	            GluUtil.writeInt(fileOut, m_onmEnabled);
		        Debug.log("ONM SAVED:"+m_onmEnabled);
	        }
	        catch (Exception e)
	        {
	        	Debug.log("Exception saving onm enabled file.", e);
	        }
		}
		else
		{
			Debug.log("Invalid call to saveONMEnabled()");
		}
	}

	/**
	 * Does not interrupt the thread. The thread stops after its current sleep, when its loop sees
	 * the null field.
	 */
	public synchronized void destroyNotificationThread()
	{
		m_notificationThread = null;
	}
	
	
	/**
	 * Notification event handler.  Fields are used differently depending on the value of the
	 * event field.
	 * 
	 * @param event The event to process.  One of the NOTIFICATION_EVENT_ constants
	 * @param displayTime The display time of the notification.
	 * @param expiryTime The expiry time of the notification, 0 for none.
	 * @param messageChars The notification message.
	 * @param payloadChars The notification payload; the message is used when null.
	 * 
	 * @return 1 on success, 0 otherwise, or the result of the native call for payload hashes
	 */
	public synchronized int handleEvent(int event, long displayTime, long expiryTime, char[] messageChars, char[] payloadChars)
	{
		String message = messageChars == null ? "" : new String(messageChars);
		long displayAt = displayTime;
		// An expiry of 0 means never expire.
		long expiresAt = expiryTime == 0 ? Long.MAX_VALUE : expiryTime;
		// Without a payload, the message doubles as the payload.
		String payload = payloadChars == null ? message : new String(payloadChars);

		if(event == NOTIFICATION_EVENT_ADD_NOTIFICATION_DISPLAY_FROM_NOW)
		{
			event = NOTIFICATION_EVENT_ADD_NOTIFICATION;
			// Relative time becomes absolute; for example, displayTime = 60000 means one minute from now.
			// The event then follows the normal add path.
			displayAt += System.currentTimeMillis();
		}

		if(event == NOTIFICATION_EVENT_REMOVE_NOTIFICATIONS_WITH_THIS_PAYLOAD)
		{
			int count = m_objects.size();
			for (int y = 0; y < m_objects.size(); ++y) 
			{
				if (((ONMObject)m_objects.elementAt(y)).payload.equals(payload))
				{
					m_objects.removeElementAt(y);
					// Step back so the element that slid into slot y is also checked.
					y--;
				}
			}
			// Removing none falls through and returns 0.
			if (m_objects.size() < count)
			{
				saveFile();
				return( 1 );
			}
		}
		else if ((event == NOTIFICATION_EVENT_ADD_NOTIFICATION)||(event == NOTIFICATION_EVENT_REMOVE_NOTIFICATION))
		{
			if (messageChars == null)
			{
				//If someone is trying to add or remove a notification and
				//they don't pass in the message then we don't know who to remove/add.
				//Toss it out!
				Debug.log("Null message when adding/removing notification.  e="+event);
                return( 0 );
			}
			int index = -1;
			for (int y = 0; y < m_objects.size(); ++y) 
			{
				ONMObject notification = ((ONMObject)m_objects.elementAt(y));
				// A notification is identified by message, displayAt and expiresAt; payload is not
				// compared. Add uses this to reject duplicates, and remove uses it to find its
				// target.
				if((notification.message.equals(message))&&(displayAt == notification.displayAt)&&(expiresAt == notification.expiresAt))
				{
					index = y;
					break;
				}
			}
            //If we are removing a notification
            //Find the index of that notification and pop it out
            if (index != -1 && event == NOTIFICATION_EVENT_REMOVE_NOTIFICATION)
            {
            	Debug.log("Removing a notification..." + message);
				m_objects.removeElementAt(index);
				saveFile();
                return( 1 );
            }
            //If we are adding a notification and the notification does not exist
            //Append it to the end of the list of notifications
            else if (index == -1 && event == NOTIFICATION_EVENT_ADD_NOTIFICATION)
            {
            	Debug.log("Adding a notification..." + message);
                m_objects.addElement(new ONMObject(displayAt,expiresAt,message,payload));
				saveFile();
                return( 1 );
            }
            else if ( event == NOTIFICATION_EVENT_REMOVE_NOTIFICATION )
            {
            	Debug.log("Attempting to remove notification that doesn't exist.");
                return( 0 );
            }
            else
            {
            	Debug.log("Attempting to add a duplicate notification.");
                //Should never be trying to add a duplicate notification
                return( 0 );
            }
		}
        else if (event == NOTIFICATION_EVENT_REMOVE_ALL_NOTIFICATIONS)
        {
        	// Clearing an already empty queue falls through and returns 0.
        	if (m_objects.size() > 0)
        	{
				m_objects.removeAllElements();
				saveFile();
	            return( 1 );
        	}
        }
        //Display an instant ONM
        else if (event == NOTIFICATION_EVENT_INSTANT_NOTIFICATION)
        {
			if (messageChars == null)
			{
				//If someone is trying instant notify
				//and they didn't pass in a message then lets toss it out
				Debug.log("Null message when attempting instant notification.");
				return( 0 );
			}
            // Instant notifications always use id 123, unlike queued ones, which use their display
            // time.
            GluUtil.sendNotification(message,123);
            return( 1 );
        }
        else if ( event == NOTIFICATION_EVENT_HAS_PAYLOAD )
        {
        	return m_lastPayload == null ? 0 : 1;
        }
        else if ( event == NOTIFICATION_EVENT_GET_PAYLOAD_HASH )
        {
        	if (m_lastPayload != null)
        	{
        		// Without a stored payload this falls through and returns 0.
        		return GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_CSTRINGTOKEY, 0, GluUtil.stringToNativeByteArray(m_lastPayload));
        	}
        }
        //Forget the last payload
        else if ( event == NOTIFICATION_EVENT_CLEAR_PAYLOAD )
        {
            m_lastPayload = null;
        }
        else if (event == NOTIFICATION_EVENT_SET_DISABLED) 
        {
			// Neither SET_DISABLED nor SET_ENABLED changes m_onmEnabled here; both return 0.
			GluOfflineNotify.processBroadcast(GluApplication.instance, new Intent(INTENT_ACTION_GAME_QUIT));
        }
        else if (event == NOTIFICATION_EVENT_SET_ENABLED) 
        {

        } 
        else if (event == NOTIFICATION_EVENT_GET_ENABLED_STATUS) 
        {
    		// An unread flag (-1) reports as disabled.
    		return m_onmEnabled > 0 ? 1:0;
        }
        
        // Unknown codes, and branches without their own return, give 0.
        return 0;
	}

	//Displays due notifications and drops expired ones
	public synchronized void processNotificationQueue(long now)
	{
		Debug.log("ONM ticking...now="+now);
		boolean mustSave = false;
		for (int y = 0; y < m_objects.size(); ++y) 
		{
			ONMObject notification = ((ONMObject)m_objects.elementAt(y));
			// Expiry is checked first, so an entry that is both due and expired is never shown.
			if (notification.expiresAt <= now)
			{
				printNotification(notification,"Notification expired. Removing...");
				m_objects.removeElementAt(y);
				// Step back so the element that slid into slot y is also checked.
				y--;
				mustSave = true;
			}
			//Otherwise we check to see if the current time surpasses the notification's display time
			else if (notification.displayAt <= now)
			{
				//While the game is running and not suspended, toss out the notification
				if (GameLet.instance != null && !GameLet.instance.nativeNotReady() && !GameLet.instance.nativeSuspended())
				{
					if ( NonModalAlertView.instance != null && GluView.instance != null)
					{
						printNotification(notification,"Tossing out notification while user in game...");
					}
					else
					{
						printNotification(notification,"Tossing out notification...");
					}
				}
				else
				{
					printNotification(notification,"Ready to display notification...");
					// The display time, truncated to int, serves as the notification id.
					GluUtil.sendNotification(notification.message,(int)notification.displayAt);
				}
				//Whether sent or tossed out, remove the ONM.
				m_lastPayload = notification.payload;
				m_objects.removeElementAt(y);
				y--;
				mustSave = true;
			}
		}
		if ( mustSave )
		{
			saveFile();
		}
    }
	
}
