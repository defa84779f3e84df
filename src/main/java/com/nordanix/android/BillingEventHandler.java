/*
 * Receives billing callbacks and turns them into GluGoogleIAP state. Request responses and
 * purchase state changes set the shared m_purchasingState flag or queue items to add or remove.
 * Support checks fill in the billing and subscription flags. Purchase state changes run under
 * GluGoogleIAP.ITEM_MANAGEMENT_LOCK, so item queueing and the flag change together against other
 * holders of that lock.
 */
package com.nordanix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import com.nordanix.googleiap.PurchaseObserver;
import com.nordanix.googleiap.PurchaseState;
import com.nordanix.googleiap.ResponseCode;

/**
 * Receives billing responses and purchase state changes and hands them to GluGoogleIAP.
 */
class BillingEventHandler extends PurchaseObserver
{
	public BillingEventHandler(Handler handler)
	{
		// Binds to the current GameLet.instance and the given handler at construction.
		super( GameLet.instance, handler);
	}

	@Override
	public void onRequestPurchaseResponse(GluGoogleIAP.RequestPurchase request, ResponseCode responseCode)
	{
		Debug.log(request.m_productId+": "+responseCode);

		// Only rejections change the purchasing flag here. An OK answer means only that the
		// request was accepted; the outcome arrives later through onPurchaseStateChange.
		if ( responseCode == ResponseCode.RESULT_OK )
			Debug.log("Purchase successfully sent to server.");
		else if ( responseCode == ResponseCode.RESULT_USER_CANCELED )
		{
			Debug.log("User cancelled.");
			GluGoogleIAP.m_purchasingState = 3;
		}
		else
		{
			Debug.log("Purchase failed.");
			GluGoogleIAP.m_purchasingState = 2;
		}
	}

	@Override
	public void onRestoreTransactionsResponse(GluGoogleIAP.RestoreTransactions request, ResponseCode responseCode)
	{
		Debug.log("completed RestoreTransactions request = " + responseCode);
		if (responseCode == ResponseCode.RESULT_OK) 
		{
			// Only a successful restore marks db_initialized in the activity's private
			// preferences, and commit writes it synchronously.
			final SharedPreferences prefs = GameLet.instance.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("db_initialized", true);
			edit.commit();
		}
	}

	@Override
	public void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload)
	{
		Debug.log("onPurchaseStateChange() itemId: " + itemId + " state=" + state + " quantity=" + quantity + " developerPayload=" + GluUtil.safeString(developerPayload));

		synchronized ( GluGoogleIAP.ITEM_MANAGEMENT_LOCK )
		{
			if ( Debug.CONSOLE.GOOGLE_IAP_OVERRIDE_ITEM != null )
			{
				Debug.relDie("Still no hack for you!");

				if ( itemId.equals("android.test.purchased") )
					itemId = GluGoogleIAP.m_savedProductId;
				else if ( itemId.equals("android.test.canceled") )
					itemId = GluGoogleIAP.m_savedProductId;
				else if ( itemId.equals("android.test.refunded") )
					itemId = GluGoogleIAP.m_savedProductId;
				else if ( itemId.equals("android.test.item_unavailable") )
					itemId = GluGoogleIAP.m_savedProductId;
			}

			if ( state == PurchaseState.PURCHASED )
			{
				Debug.log("transactionInProgress()="+GluGoogleIAP.instance.transactionInProgress()+"    itemId="+itemId+"    m_savedProductId="+GluGoogleIAP.m_savedProductId);
				// A purchase counts as the foreground one only if a transaction is running and the
				// item matches the saved product id. Any other purchased item gets the
				// asynchronous success message instead. Both paths queue the item with its
				// purchase time.
				if ( GluGoogleIAP.instance.transactionInProgress() && itemId.equals(GluGoogleIAP.m_savedProductId) )
					GluGoogleIAP.m_purchasingState = 1;
				else
					IAP.displayAsyncSuccessMessage();

				GluGoogleIAP.instance.storeItemToAdd(itemId, purchaseTime);
			}
			else if ( state == PurchaseState.REFUNDED )
				GluGoogleIAP.instance.storeItemToRemove(itemId, purchaseTime);
			else if ( state == PurchaseState.CANCELED )
			{
				Debug.log("Purchase failed to be processed.");
				// While a transaction is running, a cancelled change sets the same value 2 as a
				// rejected request. Otherwise the user is told through the asynchronous failure
				// message. Other states are ignored.
				if ( GluGoogleIAP.instance.transactionInProgress() )
					GluGoogleIAP.m_purchasingState = 2;
				else
					IAP.displayAsyncFailureMessage();
			}
		}
	}

	@Override
	public void onBillingSupported(boolean supported)
	{
		Debug.log("supported: " + supported);
		// Both support callbacks set m_billingVerified, so it is true once the first of the two
		// checks has reported.
		GluGoogleIAP.m_billingSupported = supported;
		GluGoogleIAP.m_billingVerified = true;
	}

	@Override
	public void onSubscriptionSupported(boolean supported)
	{
		Debug.log("supported: " + supported);
		GluGoogleIAP.m_subscriptionSupported = supported;
		GluGoogleIAP.m_billingVerified = true;
	}
}
