package com.tapjoy;

/**
 * Stands in for the Tapjoy SDK's featured-app notifier (obfuscated name d): ab.a(Context, d)
 * answers through it.
 */
public interface d
{
	public void getFeaturedAppResponse(bv featuredAppData);
	public void getFeaturedAppResponseFailed(String error);
}
