package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Android Market's in-app billing service (API v2), the service the game binds
 * to with the action ACTION_BIND in the package PACKAGE. It answers each request as the Market
 * does, at once in the returned bundle and later through the RESPONSE_CODE, IN_APP_NOTIFY and
 * PURCHASE_STATE_CHANGED broadcasts to the asking package. Its checkout takes no payment: the user cancels. Only a test
 * may subclass it and let userPays answer true. A host hands onBind's binder to the game's bind
 * (under Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
 */
public class MarketBillingService extends Service
{
	public static final String ACTION_BIND = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";
	/**
	 * The Market's checkout page, opened by the game through PURCHASE_INTENT.
	 */
	public static final String ACTION_CHECKOUT = "com.android.vending.billing.CHECKOUT";

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private long m_nextRequestId = 1;
	private int m_nextNotificationId = 1;
	/**
	 * Orders notified and not yet confirmed, by notification id.
	 */
	private final Map<String, JSONObject> m_unconfirmed = new HashMap<String, JSONObject>();
	/**
	 * Every order paid, for RESTORE_TRANSACTIONS.
	 */
	private final List<JSONObject> m_owned = new ArrayList<JSONObject>();

	private final IMarketBillingService.Stub m_binder = new IMarketBillingService.Stub()
	{
		public Bundle sendBillingRequest(Bundle request)
		{
			return handleRequest(request);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_binder;
	}

	/**
	 * What the user does at the checkout for itemId: here the user cancels.
	 */
	protected boolean userPays(String itemId)
	{
		return false;
	}

	private synchronized Bundle handleRequest(Bundle request)
	{
		final String method = request.getString("BILLING_REQUEST");
		final String packageName = request.getString("PACKAGE_NAME");
		final int apiVersion = request.getInt("API_VERSION");
		final Bundle response = new Bundle();
		if (method == null || packageName == null || apiVersion < 1 || apiVersion > 2)
		{
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		if (method.equals("CHECK_BILLING_SUPPORTED"))
		{
			// Subscriptions came with API version 2.
			response.putInt("RESPONSE_CODE", ("subs".equals(request.getString("ITEM_TYPE")) && apiVersion < 2) ? RESULT_BILLING_UNAVAILABLE : RESULT_OK);
			return response;
		}

		final long requestId = m_nextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		response.putInt("RESPONSE_CODE", RESULT_OK);
		try
		{
			if (method.equals("REQUEST_PURCHASE"))
			{
				final String itemId = request.getString("ITEM_ID");
				final Intent checkout = new Intent(ACTION_CHECKOUT).setPackage(PACKAGE).putExtra("ITEM_ID", itemId);
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, (int)requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
				if (userPays(itemId))
				{
					final String notificationId = String.valueOf(m_nextNotificationId++);
					final JSONObject order = new JSONObject();
					order.put("notificationId", notificationId);
					order.put("orderId", packageName + "." + notificationId);
					order.put("packageName", packageName);
					order.put("productId", itemId);
					order.put("purchaseTime", System.currentTimeMillis());
					order.put("purchaseState", 0);
					m_unconfirmed.put(notificationId, order);
					m_owned.add(order);
					respond(packageName, requestId, RESULT_OK);
					broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId), packageName);
				}
				else
					respond(packageName, requestId, RESULT_USER_CANCELED);
			}
			else if (method.equals("GET_PURCHASE_INFORMATION"))
			{
				final JSONArray orders = new JSONArray();
				for (String notificationId : request.getStringArray("NOTIFY_IDS"))
					if (m_unconfirmed.containsKey(notificationId))
						orders.put(m_unconfirmed.get(notificationId));
				purchaseStateChanged(packageName, request.getLong("NONCE"), orders);
				respond(packageName, requestId, RESULT_OK);
			}
			else if (method.equals("CONFIRM_NOTIFICATIONS"))
			{
				for (String notificationId : request.getStringArray("NOTIFY_IDS"))
					m_unconfirmed.remove(notificationId);
				respond(packageName, requestId, RESULT_OK);
			}
			else if (method.equals("RESTORE_TRANSACTIONS"))
			{
				final JSONArray orders = new JSONArray();
				for (JSONObject order : m_owned)
					if (order.getString("packageName").equals(packageName))
					{
						final JSONObject restored = new JSONObject(order.toString());
						restored.remove("notificationId");
						orders.put(restored);
					}
				if (orders.length() > 0)
					purchaseStateChanged(packageName, request.getLong("NONCE"), orders);
				respond(packageName, requestId, RESULT_OK);
			}
			else
			{
				response.remove("REQUEST_ID");
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
		return response;
	}

	/**
	 * The stand-in has no Market key to sign with, so the signature is empty.
	 */
	private void purchaseStateChanged(String packageName, long nonce, JSONArray orders) throws JSONException
	{
		final JSONObject data = new JSONObject();
		data.put("nonce", nonce);
		data.put("orders", orders);
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data.toString()).putExtra("inapp_signature", ""), packageName);
	}

	private void respond(String packageName, long requestId, int responseCode)
	{
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", responseCode), packageName);
	}

	/**
	 * Sent after the answer to the request in hand, as the Market does.
	 */
	private void broadcast(final Intent intent, String packageName)
	{
		intent.setPackage(packageName);
		m_handler.post(new Runnable()
		{
			public void run()
			{
				sendBroadcast(intent);
			}
		});
	}
}
