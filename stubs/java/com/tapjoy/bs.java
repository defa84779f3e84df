package com.tapjoy;

/**
 * Stands in for the Tapjoy SDK's download listener (obfuscated name bs).
 */
public interface bs
{
	public void onDownLoad(aq downloadData);
}
