package com.nordanix.android;

import android.content.Intent;

/**
 * Something that takes the result of an activity the game started for a result.
 */
public abstract class ActivityResultHandler
{
	/**
	 * Returns true when the result was handled.
	 */
	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
