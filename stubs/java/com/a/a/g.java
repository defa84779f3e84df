package com.a.a;

/*
 * Stand-in for the Facebook Android SDK's dialog error (obfuscated name g): a dialog that could
 * not be shown or loaded, e.g. with no network.
 */
public class g extends Throwable
{
	public g(String message)
	{
		super(message);
	}
}
