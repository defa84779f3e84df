/*
 * Runs a purchase as a round trip through the provider's checkout activity. buyProduct records the
 * product, arms a timeout and starts the checkout for a result from the UI thread.
 * handleActivityResult turns the returned code into a purchasing state. tick, called repeatedly
 * with elapsed millis, polls that state and ends the transaction with a callback to native code.
 * Product names and prices are read from the inventory delivered by onInventoryReceived, which
 * init requests from the server.
 */
package com.nordanix.android;

import android.app.Activity;
import android.content.Intent;
import java.util.Hashtable;

/**
 * A provider whose purchase is its checkout activity, opened for a result that comes back through
 * GameLet.onActivityResult and handleActivityResult (PayPal, Boku). Names and prices come from the
 * provider's inventory.
 */
public abstract class CheckoutIAP extends DefaultActivityResultHandler implements IAP.IAPObject
{
	/**
	 * Volatile so a state written by handleActivityResult is seen by the next tick; tick acts only
	 * on the three result states.
	 */
	private volatile int m_purchasingState = PURCHASING_STATE_NONE;
	private String m_savedProductId = null;
	/**
	 * Holds IAP_SERVER_COMMUNICATION_DO_NOT_RETRY whenever no countdown is running, so tick skips
	 * the timeout branch.
	 */
	private int m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
	/**
	 * Null until the inventory arrives; while null, isProductValid and hasInventoryLoaded return
	 * false.
	 */
	private volatile Hashtable m_inventory = null;
	private final int m_provider;
	private final int m_requestCode;

	protected CheckoutIAP(int provider, int requestCode)
	{
		m_provider = provider;
		m_requestCode = requestCode;
	}

	/** The provider's checkout activity, for productId with its name and price. */
	protected abstract Intent checkoutIntent(String productId, String name, String price);

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Debug.log("Checkout result " + resultCode);
		if (requestCode != m_requestCode)
			return false;
		// RESULT_OK maps to success and RESULT_CANCELED to a user cancel; every other code counts
		// as a failure.
		m_purchasingState = (resultCode == Activity.RESULT_OK) ? PURCHASING_STATE_PURCHASE_SUCCEEDED :
			(resultCode == Activity.RESULT_CANCELED) ? PURCHASING_STATE_PURCHASE_USER_CANCELLED : PURCHASING_STATE_PURCHASE_FAILED;
		return true;
	}

	private void endTransaction(int callbackEvent)
	{
		// The native id is taken before m_savedProductId is cleared, since the callback still
		// needs it.
		final String nativeProductId = IAP.toNativeProductId(m_savedProductId);
		m_savedProductId = null;
		m_purchasingState = PURCHASING_STATE_NONE;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		IAP.setTransactionState(IAP.TRANSACTION_COMPLETE);
		GluJNI.iapCallbackEventS(callbackEvent, 0, nativeProductId);
	}

	@Override
	public void init()
	{
		Debug.log("init (" + IAP.iapVariantToGluServerName(m_provider) + ")");
		IAP.getDataFromServer(m_provider);
	}

	@Override
	public void tick(int millis)
	{
		// A result with no saved product is discarded; otherwise a finished state wins over the
		// timeout. Timer example: 50 left and a tick of 60 gives -10, which ends the transaction
		// as a timeout.
		if (m_savedProductId == null)
			m_purchasingState = PURCHASING_STATE_NONE;
		else if (m_purchasingState == PURCHASING_STATE_PURCHASE_SUCCEEDED)
			endTransaction(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED);
		else if (m_purchasingState == PURCHASING_STATE_PURCHASE_FAILED)
			endTransaction(IAP.IAP_CALLBACK_TRANSACTION_FAILED);
		else if (m_purchasingState == PURCHASING_STATE_PURCHASE_USER_CANCELLED)
			endTransaction(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED);
		else if (m_purchaseTimeoutTimer != IAP_SERVER_COMMUNICATION_DO_NOT_RETRY)
		{
			m_purchaseTimeoutTimer -= millis;
			if (m_purchaseTimeoutTimer <= 0)
				endTransaction(IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT);
		}
	}

	@Override
	public void buyProduct(String productId)
	{
		// Resetting the state here drops any result still left from an earlier checkout.
		m_savedProductId = getRealProductId(productId);
		m_purchasingState = PURCHASING_STATE_NONE;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_TIMEOUT;
		IAP.setTransactionState(IAP.TRANSACTION_NONE);

		final Intent checkout = checkoutIntent(m_savedProductId, getAttribute(IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME, m_savedProductId),
			getAttribute(IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE, m_savedProductId));
		// Starting the activity is posted to the UI thread; the timeout is already counting while
		// that waits.
		GameLet.instance.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GameLet.instance.startActivityForResult(checkout, m_requestCode);
			}
		});
	}

	@Override
	public void querySingleProduct(String productId)
	{
		// Querying one product opens the same checkout as a purchase.
		buyProduct(productId);
	}

	@Override
	public void setButtonCenterXY(int xy) {}

	@Override
	public void setButtonVisible(int isVisible) {}

	@Override
	public void onInventoryReceived(Hashtable products)
	{
		m_inventory = products;
	}

	@Override
	public void onInventoryFailure()
	{
		Debug.log("No inventory; products stay unavailable");
	}

	@Override
	public String getAttribute(int attribute, String productId)
	{
		return IAP.Inventory.getAttribute(m_inventory, attribute, productId);
	}

	@Override
	public boolean isProductValid(String productId)
	{
		// Read once into a local so that the null check and containsKey use the same table.
		final Hashtable inventory = m_inventory;
		return inventory != null && inventory.containsKey(getRealProductId(productId));
	}

	@Override
	public boolean isItemAvailable(String nativeProductId)
	{
		return isProductValid(nativeProductId);
	}

	@Override
	public boolean hasInventoryLoaded()
	{
		return m_inventory != null;
	}

	@Override
	public int getIAPId()
	{
		// One bit per provider, for example provider 3 gives 8.
		return 1 << m_provider; // IAP.IAP_MASK_*
	}

	@Override
	public String getCurrencySymbol()
	{
		return IAP.getCurrencySymbol("en", "US");
	}

	@Override
	public String getRealProductId(String nativeProductId)
	{
		return nativeProductId;
	}

	@Override
	public int getProductType(String productId)
	{
		return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
	}

	@Override
	public boolean isIAPSupported()
	{
		return true;
	}

	@Override
	public boolean isIAPConnected()
	{
		return true;
	}

	@Override
	public boolean isSubscriptionSupported()
	{
		return false;
	}

	@Override
	public boolean isGoogleServiceConnected()
	{
		return false;
	}

	@Override
	public boolean forceAsynchronousPurchaseAward()
	{
		return false;
	}

	@Override
	public void restoreUnclaimedItems() {}

	@Override
	public void onIAPDestroy() {}

	@Override
	public void onAppStart() {}

	@Override
	public void onAppStop() {}
}
