/*
 * Handles no activity results: every call returns false, reporting the result as not handled.
 */
package com.nordanix.android;

import android.content.Intent;

public class DefaultActivityResultHandler extends ActivityResultHandler
{
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
