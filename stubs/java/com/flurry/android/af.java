package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stands in for the Flurry analytics agent (obfuscated name af). Nothing is uploaded: sessions,
 * events and errors are recorded here.
 */
public final class af
{
	/** Set by a(boolean): whether the agent writes its own log. */
	public static boolean sm_logEnabled = true;

	/** The API key of the open session, or null when none is open. */
	public static String sm_sessionKey = null;
	public static int sm_sessionsStarted = 0;
	public static int sm_sessionsEnded = 0;

	/** Logged event names, and beside each a copy of its parameters (the caller reuses its map). */
	public static final Vector sm_eventNames = new Vector();
	public static final Vector sm_eventParams = new Vector();

	/** Reported errors, each as { id, message, class }. */
	public static final Vector sm_errors = new Vector();

	public static void a(boolean logEnabled)
	{
		sm_logEnabled = logEnabled;
	}

	/** Starts a session. */
	public static void a(Context context, String apiKey)
	{
		sm_sessionKey = apiKey;
		sm_sessionsStarted++;
	}

	/** Ends the session. */
	public static void a(Context context)
	{
		if (sm_sessionKey != null)
		{
			sm_sessionKey = null;
			sm_sessionsEnded++;
		}
	}

	/** Logs an event with its parameters. */
	public static void a(String event, Map params)
	{
		sm_eventNames.addElement(event);
		sm_eventParams.addElement(params == null ? null : new HashMap(params));
	}

	/** Reports an error. */
	public static void a(String errorId, String message, String errorClass)
	{
		sm_errors.addElement(new String[] { errorId, message, errorClass });
	}
}
