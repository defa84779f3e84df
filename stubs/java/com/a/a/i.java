package com.a.a;

/*
 * Stand-in for the Facebook Android SDK's Facebook error (obfuscated name i): the service refused
 * a request.
 */
public class i extends RuntimeException
{
	public i(String message)
	{
		super(message);
	}
}
