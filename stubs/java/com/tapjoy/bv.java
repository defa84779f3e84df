package com.tapjoy;

/**
 * Stands in for the Tapjoy SDK's featured-app data (obfuscated name bv).
 */
public class bv
{
	/** cost */
	public String a = null;
	/** store id */
	public String b = null;
	/** app name */
	public String c = null;
	/** description */
	public String d = null;
	/** points the user gets for it */
	public int e = 0;
	/** icon URL */
	public String f = null;
	/** redirect (target) URL */
	public String g = null;
	/** the most times to show it; 0 leaves it to the game */
	public int h = 0;
	/** fullscreen ad URL */
	public String i = null;
}
