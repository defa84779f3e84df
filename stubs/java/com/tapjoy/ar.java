package com.tapjoy;

/**
 * Stands in for the Tapjoy SDK's spend-points notifier (obfuscated name ar): ab.a(int, ar)
 * answers through it.
 */
public interface ar
{
	public void getSpendPointsResponse(String currencyName, int pointTotal);
	public void getSpendPointsResponseFailed(String error);
}
