/*
 * Broadcast receiver that hands each intent to processBroadcast, which other code can also call
 * directly. On boot it starts the offline notification service only if the saved enabled setting
 * is on, and on shutdown it unloads the service. On screen-on it asks an existing manager to
 * process its queue at the current time. A null intent and any other action are ignored.
 */
package com.nordanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GluOfflineNotify extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	GluOfflineNotify.processBroadcast(context, intent);
    }
    
    public static void processBroadcast(Context context, Intent intent) {
    	Debug.logSafe("GluOfflineNotify.onReceive()");
    	
    	if (intent == null) return;
    	
    	String action = intent.getAction();

    	Debug.logSafe("GluOfflineNotify action="+action);
    	if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
    		Debug.logSafe("GluOfflineNotify.onReceive(BOOT_COMPLETED)");
    		if (OfflineNotificationManager.getONMEnabled()) {
    			OfflineNotificationManager.loadONMService(context);
    		}
    	} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
    		Debug.logSafe("GluOfflineNotify.onReceive(ACTION_SHUTDOWN)");
    		OfflineNotificationManager.unloadONMService();
    	} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
    		Debug.logSafe("GluOfflineNotify.onReceive(SCREEN_ON)");
    		if (OfflineNotificationManager.instance != null) {
    			OfflineNotificationManager.instance.processNotificationQueue(System.currentTimeMillis());
    		}
    	}
    }
}
