package com.urbanairship.push;

/*
 * Stand-in for the Urban Airship push preferences (obfuscated name h): e() is the device's push id
 * (APID), null until the device has registered.
 */
public class h
{
	String m_apid = null;
	boolean m_serviceRunning = false;

	public String e()
	{
		return m_apid;
	}
}
