package com.nordanix.googleiap;

import android.app.Activity;
import android.os.Handler;
import com.nordanix.android.GluGoogleIAP;

/**
 * Receives the answers of the billing service: support checks, responses to purchase and restore
 * requests, and the state changes of orders.
 */
public abstract class PurchaseObserver
{
	protected final Activity m_activity;
	protected final Handler m_handler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		m_activity = activity;
		m_handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onSubscriptionSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(GluGoogleIAP.RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(GluGoogleIAP.RestoreTransactions request, ResponseCode responseCode);
}
