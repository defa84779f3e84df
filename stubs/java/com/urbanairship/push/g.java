package com.urbanairship.push;

import java.util.UUID;

/*
 * Stand-in for the Urban Airship push manager (obfuscated name g): b() is the shared manager, h()
 * its preferences, c() starts the push service (registering the device for an APID the first
 * time) and d() stops it.
 */
public class g
{
	private static final g sm_shared = new g();

	private final h m_preferences = new h();

	public static g b()
	{
		return sm_shared;
	}

	public h h()
	{
		return m_preferences;
	}

	public static void c()
	{
		h preferences = sm_shared.m_preferences;
		if (preferences.m_apid == null) {
			preferences.m_apid = UUID.randomUUID().toString();
		}
		preferences.m_serviceRunning = true;
	}

	public static void d()
	{
		sm_shared.m_preferences.m_serviceRunning = false;
	}
}
