package com.tapjoy;

/**
 * Stands in for the Tapjoy SDK's point-total notifier (obfuscated name ak): ab.a(ak) answers
 * through it.
 */
public interface ak
{
	public void getUpdatePoints(String currencyName, int pointTotal);
	public void getUpdatePointsFailed(String error);
}
