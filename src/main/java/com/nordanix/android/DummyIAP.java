/*
 * No-op in-app purchase backend: lifecycle, purchase and query calls do nothing, and the getters
 * return fixed values, so billing looks connected and supported while inventory never loads.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class DummyIAP implements IAP.IAPObject {
	public final void init() {
		Debug.log("init (Dummy IAP)");
	}
	public final void onAppStart() {}
	public final void onAppStop() {}
	public final void onIAPDestroy() {}
	public final void tick(int millis) {}
	public final void onInventoryReceived(Hashtable items) {}
	public final void setButtonVisible(int isVisible) {}
	public final void setButtonCenterXY(int xy) {}
	public final void buyProduct(String productID) {}
	public final void querySingleProduct(String productID) {}
	public final void onInventoryFailure() {}
	public final void restoreUnclaimedItems() {}
	/**
	 * Every product is reported as consumable.
	 */
	public final int getProductType(String productID) { return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE; }
	/**
	 * IDs map to themselves, with no alias lookup.
	 */
	public final String getRealProductId(String productID) { return productID; }
	public final boolean isProductValid(String productID) { return true; }
	/**
	 * Every ID passes isProductValid, yet no item is ever available.
	 */
	public final boolean isItemAvailable(String productID) { return false; }
	public final boolean hasInventoryLoaded() { return false; }
	public final boolean isIAPConnected() { return true; }
	public final boolean isGoogleServiceConnected() { return true; }
	public final boolean isSubscriptionSupported() { return false; }
	public final boolean isIAPSupported() { return true; }
	public final boolean forceAsynchronousPurchaseAward() { return false; }
	public final String getCurrencySymbol() {
		// Always the symbol for the US English locale, resolved through IAP.
		return IAP.getCurrencySymbol("en", "US");
	}
	/**
	 * Every attribute of every product reads as a question mark.
	 */
	public final String getAttribute(int attribute, String productID) { return "?"; }
	public final int getIAPId() { return 0; }
}
