package com.admarvel.android.ads;

import android.content.Context;

/**
 * Stands in for AdMarvel's analytics: records the open session's id; nothing is sent.
 */
public class AdMarvelAnalytics
{
	/** The id of the open session, or null. */
	public static String sm_sessionId = null;

	public static void onStartSession(Context context, String sessionId)
	{
		sm_sessionId = sessionId;
	}

	public static void onEndSession(Context context)
	{
		sm_sessionId = null;
	}
}
