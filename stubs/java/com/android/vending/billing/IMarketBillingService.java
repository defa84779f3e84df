package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stands in for the Android Market's in-app billing interface (AIDL, API v2): one call,
 * sendBillingRequest. Stub works within one process only, which is where the stand-in service
 * (MarketBillingService) runs.
 */
public interface IMarketBillingService extends IInterface
{
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null when the binder is null or is no billing service.
		 */
		public static IMarketBillingService asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return (local instanceof IMarketBillingService) ? (IMarketBillingService)local : null;
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}
