package com.nordanix.googleiap;

/**
 * Names of the Market billing service (in-app billing API v2): its bind action, the requests
 * and the broadcasts it sends back.
 */
public class Consts
{
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID			= -1;

	public static final String MARKET_BILLING_SERVICE_ACTION				= "com.android.vending.billing.MarketBillingService.BIND";

	// Broadcasts from the billing service.
	public static final String ACTION_RESPONSE_CODE							= "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY								= "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED				= "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Extras of those broadcasts.
	public static final String NOTIFICATION_ID								= "notification_id";
	public static final String INAPP_SIGNED_DATA							= "inapp_signed_data";
	public static final String INAPP_REQUEST_ID								= "request_id";
	public static final String INAPP_RESPONSE_CODE							= "response_code";

	// Keys of the request and response bundles.
	public static final String BILLING_REQUEST_METHOD						= "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION					= "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME					= "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID						= "ITEM_ID";
	public static final String BILLING_REQUEST_NONCE						= "NONCE";
	public static final String BILLING_REQUEST_NOTIFY_IDS					= "NOTIFY_IDS";
	public static final String BILLING_RESPONSE_RESPONSE_CODE				= "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT				= "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID					= "REQUEST_ID";
}
