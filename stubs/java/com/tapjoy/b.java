package com.tapjoy;

import android.graphics.Bitmap;

/**
 * Stands in for the Tapjoy SDK's display-ad holder (obfuscated name b): the last banner served.
 */
public class b
{
	/** The click URL of the last banner. */
	public static String a = null;
	/** The image of the last banner. */
	public static Bitmap b = null;
}
