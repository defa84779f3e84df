package com.nordanix.googleiap;

/**
 * Hands the answers of the support checks to the registered observer. An answer that comes while
 * none is registered is dropped.
 */
public class SupportResultHandler
{
	private static PurchaseObserver sm_purchaseObserver = null;

	public static synchronized void register(PurchaseObserver observer)
	{
		sm_purchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		if (sm_purchaseObserver == observer)
			sm_purchaseObserver = null;
	}

	public static synchronized void setBillingSupported(boolean supported)
	{
		if (sm_purchaseObserver != null)
			sm_purchaseObserver.onBillingSupported(supported);
	}

	public static synchronized void checkSubscriptionSupportedResponse(boolean supported)
	{
		if (sm_purchaseObserver != null)
			sm_purchaseObserver.onSubscriptionSupported(supported);
	}
}
