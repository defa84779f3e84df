/*
 * Records analytics events and keeps a small saved record of how the game's resources were
 * installed. logEvent sends an event with a long and a string value while sm_isInit is set, and
 * otherwise adds it to sm_queuedEvents. resume runs init and then flushQueue, which replays that
 * queue oldest first, and pause clears the flag through destroy. The launch methods load the
 * status file, pick one of three OBB events from the stored status, log it, and write back the new
 * status, the current version code and a resource size.
 */
package com.nordanix.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.flurry.android.af;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GluFlurry
{
	/**
	 * Set only by init after the af calls return, and cleared only by destroy. logEvent,
	 * flushQueue and reportError all test it before sending.
	 */
	public static boolean sm_isInit = false;

	public static void destroy()
	{		
		Debug.logSafe("Flurry destroy?");
		
		if (sm_isInit)
		{
			Debug.logSafe("Yep, Flurry destroy!");
			af.a(GameLet.instance);
			sm_isInit = false;
		}
	}
	
	public static void flushQueue()
	{
		Debug.log("Flushing Flurry event queue, size=" + sm_queuedEvents.size());
		
		// Events are sent oldest first, only while the session is on. Each one is removed from the
		// head before it is logged.
		while (sm_isInit && sm_queuedEvents.size() > 0)
		{
			FlurryEvent event = (FlurryEvent) sm_queuedEvents.elementAt(0);
			sm_queuedEvents.removeElementAt(0);
			logEvent(event.event, event.lValue, event.sValue);
		}
	}

	/**
	 * The flags value -1 sets every bit of the request. Any exception gives 0, which
	 * loadResStatusFile compares like any other version, so a stored real code against 0 counts as
	 * a version change.
	 */
	private static int getVersionCode()
	{
		int version = 0;
		
		try
		{
			PackageInfo pinfo = GluApplication.instance.getPackageManager()
					.getPackageInfo(GluApplication.instance.getPackageName(), -1);

			version = pinfo.versionCode;
		}
		catch (Exception e)
		{
			Debug.log("Version code failed.", e);
		}
		
		return version;
	}
	
	/**
	 * Reads three ints in the order saveResStatusFile writes them: status, version code, old
	 * resource size. A missing file leaves the fields as they are. A short or unreadable file is
	 * deleted, and any fields read before the failure keep their new values.
	 */
	private static void loadResStatusFile()
	{
		File file = new File(GluUtil.getLocalSaveDirectory() + RES_STATUS_FILENAME);
		
		if (file.exists())
		{
			try (FileInputStream in = new FileInputStream(file))
			{
				sm_resStatus = GluUtil.readInt(in);
				int loadedVersion = GluUtil.readInt(in);
				
				Debug.log("Load version code: " + loadedVersion);
				
				sm_oldResSize = GluUtil.readInt(in);
				
				// For example, a stored code 7 with the app now at 8 replaces the stored status
				// with 4 and keeps the stored size.
				if (loadedVersion != getVersionCode())
				{
					Debug.log("Old resources existed because: " + loadedVersion + " != " + getVersionCode());
					sm_resStatus = RES_STATUS_OLD_RESOURCES_EXISTED;
					
					// Save the version code so we don't continue to report the new resources are old resources.
					saveResStatusFile();
				}				
			}
			catch (Exception e)
			{
				Debug.log("Failed to load res status file for some reason. Deleting it. " + file.getAbsolutePath());
				file.delete();
			}
		}
	}
	
	/**
	 * The key is looked up by the Glu-Market-Type native property. Only logging happens when that
	 * market has no key, the session is already on, or Settings.FLURRY_DISABLED is set, so
	 * repeated calls from resume keep the first session.
	 */
	public static void init(Context context)
	{
		Debug.logSafe("Flurry init?");
		String packageName = context.getPackageName();
		
		String flurryKey = (String) ModuleSettings.FLURRY_KEYS.get((String) GameLet.instance.m_nativeProperties.get("Glu-Market-Type"));
		if (flurryKey != null && !sm_isInit && !Settings.FLURRY_DISABLED)
		{
			Debug.logSafe("Yep, enabled! " + flurryKey + "    package=" + packageName);
			
			af.a(false);
			af.a(context, flurryKey);
			sm_isInit = true;
		}
		else
		{
			Debug.logSafe("Flurry disabled... " + flurryKey + " (" + sm_isInit + ") set(" + Settings.FLURRY_DISABLED + ")");
			Debug.logSafe("No flurry key for... " + packageName);
		}
	}
	
	public static void pause()
	{
		destroy();
	}
	
	public static int logEvent(String event)
	{
		return logEvent(event, 0, null);
	}
	
	/**
	 * Returns 1 when the event was sent and 0 when it was queued. PARAM_MAP is one shared map that
	 * each call overwrites, so it holds only the latest values. A null string is sent as an empty
	 * value, so (EVT, 5, null) sends the long as the text 5.
	 */
	public static int logEvent(String event, long lValue, String sValue)
	{
		int rv = 0;
		
		if (sm_isInit)
		{
			Debug.logSafe("Logging Flurry event: " + event + "   long: " + lValue + "   string: " + GluUtil.safeString(sValue));
			PARAM_MAP.put(PARAM_LONG, "" + lValue);
			PARAM_MAP.put(PARAM_STRING, sValue == null ? "" : sValue);
			af.a(event, PARAM_MAP);
			rv = 1;
		}
		else
		{
			queueEvent(event, lValue, sValue);
		}

		return rv;
	}
	
	public static void onOldResourcesRejected()
	{
		setResStatus(RES_STATUS_OLD_RESOURCES_REJECTED);
	}
	
	/**
	 * If old resources existed, reports that they worked for a launch
	 * with separate resources.
	 */
	public static void onSeparateResourcesLaunch()
	{
		loadResStatusFile();
		
		if (sm_resStatus == RES_STATUS_OLD_RESOURCES_EXISTED)
		{
			Debug.log("About to send OBB event: " + EVENT_OBB_UPGRADE_OLD_RESOURCES_WORKED + "    /    PLAN_B_OR_C");
			logEvent(EVENT_OBB_UPGRADE_OLD_RESOURCES_WORKED, 0, "PLAN_B_OR_C");
			
			// Status 6 matches none of the three cases in onSuccessfulLaunch, so a later
			// successful launch neither reports these resources again nor rewrites the file.
			setResStatus(RES_STATUS_PLAN_B_OR_C_UNKNOWN);
		}
	}
	
	public static void onSuccessfulLaunch(int resStatus)
	{
		onSuccessfulLaunch(resStatus, 0);
	}
	
	/**
	 * A stored status of 0 sends the first-time-install event, 4 sends old-resources-worked and 5
	 * sends upgrade-succeeded; any other stored status sends and writes nothing. The resStatus
	 * argument only supplies the event's string value and the status saved afterwards. The
	 * one-argument overload passes size 0, which skips the size check.
	 */
	public static void onSuccessfulLaunch(int resStatus, int oldResSize)
	{
		loadResStatusFile();
		
		if (sm_resStatus == RES_STATUS_OLD_RESOURCES_EXISTED)
		{
			// The old resources are only accepted if their size is unchanged.
			if (oldResSize > 0 && oldResSize != sm_oldResSize)
			{
				// setResStatus saves 5 at once and leaves it in sm_resStatus, so the branch below
				// sends upgrade-succeeded. A stored size of 1000 against a reported 1200 ends
				// here, while 1000 against 1000 keeps status 4.
				onOldResourcesRejected();
			}
		}
		
		if (sm_resStatus == RES_STATUS_NONE || sm_resStatus == RES_STATUS_OLD_RESOURCES_EXISTED
			|| sm_resStatus == RES_STATUS_OLD_RESOURCES_REJECTED)
		{
			String eventName;
			
			if (sm_resStatus == RES_STATUS_NONE)
			{
				eventName = EVENT_OBB_FIRST_TIME_INSTALL_SUCCEEDED;
			}
			else if (sm_resStatus == RES_STATUS_OLD_RESOURCES_EXISTED)
			{
				eventName = EVENT_OBB_UPGRADE_OLD_RESOURCES_WORKED;
			}
			else
			{
				eventName = EVENT_OBB_UPGRADE_SUCCEEDED;
			}
			
			Debug.log("About to send OBB event: " + eventName + "    /    " + resStatusToString(resStatus));
			// resStatusToString gives NONE for 0, 4, 5 and unknown codes, so only plans A, B and C
			// are named in the event.
			logEvent(eventName, 0, resStatusToString(resStatus));
			sm_oldResSize = oldResSize;
			
			// The file was loaded above; reloading it here would put back the stored size.
			sm_resStatus = resStatus;
			saveResStatusFile();
		}
	}
	
	public static void queueEvent(String event)
	{
		queueEvent(event, 0, null);
	}
	
	public static void queueEvent(String event, long lValue, String sValue)
	{
		Debug.log("Not init: Queueing Flurry event.");
		// Events build up in arrival order until flushQueue runs with the session on.
		sm_queuedEvents.addElement(new FlurryEvent(event, lValue, sValue));
	}
	
	public static void reportError(String text, Exception e)
	{
		if (sm_isInit)
		{		
			af.a(	text, 
					e.toString(),
					e.toString());
		}
	}
	
	private static String resStatusToString(int resStatus)
	{
		String name;
		
		if (resStatus == RES_STATUS_NONE)
		{
			name = "NONE";
		}
		else if (resStatus == RES_STATUS_PLAN_A_SUCCEEDED)
		{
			name = "PLAN_A";
		}
		else if (resStatus == RES_STATUS_PLAN_B_SUCCEEDED)
		{
			name = "PLAN_B";
		}
		else if (resStatus == RES_STATUS_PLAN_C_SUCCEEDED)
		{
			name = "PLAN_C";
		}
		else if (resStatus == RES_STATUS_OLD_RESOURCES_EXISTED)
		{
			name = "NONE";
		}
		else if (resStatus == RES_STATUS_OLD_RESOURCES_REJECTED)
		{
			name = "NONE";
		}
		else
		{
			Debug.log("ERROR: Unknown res status -- " + resStatus);
			name = "NONE";
		}
		
		return name;
	}
	
	public static void resume()
	{
		// init has to run first so that the flag is set before flushQueue. When init leaves it
		// false, the queue is kept for a later resume.
		init(GameLet.instance);
		flushQueue();
	}
	
	private static void saveResStatusFile()
	{
		File file = new File(GluUtil.getLocalSaveDirectory() + RES_STATUS_FILENAME);
		
		// Always overwrite
		// false truncates, so the file always holds exactly the three ints written below.
		try (FileOutputStream out = new FileOutputStream(file, false))
		{
			Debug.log("Saving res status file: " + sm_resStatus);
			GluUtil.writeInt(out, sm_resStatus);
			int version = getVersionCode();
			GluUtil.writeInt(out, version);
			Debug.log("Save version code: " + version);
			GluUtil.writeInt(out, sm_oldResSize);
		}
		catch (Exception e)
		{
			Debug.log("Failed to save res status file for some reason. " + file.getAbsolutePath());
		}
	}

	/**
	 * Loading first restores the stored size and applies the version check, so only the status
	 * changes in the rewritten file.
	 */
	private static void setResStatus(int resStatus)
	{
		loadResStatusFile();
		sm_resStatus = resStatus;
		saveResStatusFile();
	}
	
	/**
	 * Written after old resources are reported by a separate-resources launch. It is not one of
	 * the three statuses onSuccessfulLaunch acts on.
	 */
	private static final int RES_STATUS_PLAN_B_OR_C_UNKNOWN = 6;
	
	public static final String RES_STATUS_FILENAME = "obbrs";
	
	public static final int RES_STATUS_NONE = 0;
	public static final int RES_STATUS_PLAN_A_SUCCEEDED = 1;
	public static final int RES_STATUS_PLAN_B_SUCCEEDED = 2;
	public static final int RES_STATUS_PLAN_C_SUCCEEDED = 3;
	public static final int RES_STATUS_OLD_RESOURCES_EXISTED = 4;
	public static final int RES_STATUS_OLD_RESOURCES_REJECTED = 5;

	private static int sm_resStatus = RES_STATUS_NONE;
	private static int sm_oldResSize = 0;
	
	public static final String PARAM_LONG = "long";
	public static final String PARAM_STRING = "string";
	public static final Map PARAM_MAP = new HashMap();
	public static Vector sm_queuedEvents = new Vector();
	
	public static final String EVENT_APP_START = "EVENT_JAVA_START";
	
	public static final String EVENT_OBB_FIRST_TIME_INSTALL_SUCCEEDED = "ANDROID_OBB_FIRST_TIME_INSTALL_SUCCEEDED";
	public static final String EVENT_OBB_UPGRADE_SUCCEEDED = "ANDROID_OBB_UPGRADE_SUCCEEDED";
	public static final String EVENT_OBB_UPGRADE_OLD_RESOURCES_WORKED = "ANDROID_OBB_UPGRADE_OLD_RESOURCES_WORKED";

	public static final String EVENT_DOWNLOAD_NETWORK = "EVENT_DOWNLOAD_NETWORK";

	public static final String EVENT_NATIVE_START = "EVENT_NATIVE_START";

	public static final String EVENT_OF_LOGIN = "EVENT_OPENFEINT_LOGIN";
	public static final String EVENT_OF_LOGOUT = "EVENT_OPENFEINT_EXPLICIT_USER_LOGOUT";
	public static final String EVENT_OF_USER_AVOIDED_LOGIN = "EVENT_OPENFEINT_USER_DIDNT_LOGIN";
	
	public static class FlurryEvent
	{
		public FlurryEvent(String event, long lValue, String sValue)
		{
			this.event = event;
			this.lValue = lValue;
			this.sValue = sValue;
		}
		
		public String event;
		public long lValue;
		public String sValue;
	}
}
