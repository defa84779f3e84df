package com.tapjoy;

import android.view.View;

/**
 * Stands in for the Tapjoy SDK's display-ad notifier (obfuscated name bq): ab.a(Context, bq)
 * answers through it, after setting b.a and b.b.
 */
public interface bq
{
	public void getDisplayAdResponse(View view);
	public void getDisplayAdResponseFailed(String error);
}
