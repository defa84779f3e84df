package com.nordanix.android;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import com.android.vending.billing.IMarketBillingService;
import com.nordanix.googleiap.Consts;
import com.nordanix.googleiap.PurchaseState;
import com.nordanix.googleiap.ResponseCode;
import com.nordanix.googleiap.SupportResultHandler;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android Market in-app billing (API v2). Requests go to the Market's billing service, which
 * answers through the RESPONSE_CODE, IN_APP_NOTIFY and PURCHASE_STATE_CHANGED broadcasts
 * (BillingReceiver). BillingEventHandler turns the answers into m_purchasingState and the stored
 * items, and tick() reports them to native on the thread that ticks.
 */
public class GluGoogleIAP implements IAP.IAPObject
{
	public static GluGoogleIAP instance = null;

	/**
	 * One of PURCHASING_STATE_*, set by BillingEventHandler and reported and cleared by tick().
	 */
	public static volatile int m_purchasingState = PURCHASING_STATE_NONE;
	/**
	 * The real id being bought, or null while no transaction is in progress.
	 */
	public static volatile String m_savedProductId = null;
	public static final Object ITEM_MANAGEMENT_LOCK = new Object();
	public static volatile boolean m_billingSupported = false;
	public static volatile boolean m_subscriptionSupported = false;
	public static volatile boolean m_billingVerified = false;
	public static volatile IMarketBillingService m_billingService = null;

	private static final String PREFERENCE_ITEMS_TO_ADD = "iap_items_to_add";
	private static final String PREFERENCE_ITEMS_TO_REMOVE = "iap_items_to_remove";

	/**
	 * Nonces sent with GET_PURCHASE_INFORMATION and RESTORE_TRANSACTIONS. Purchase data must carry
	 * one of them, and each is used once.
	 */
	private static final Vector sm_knownNonces = new Vector();
	private static final SecureRandom sm_random = new SecureRandom();

	private final Context m_context;
	private final BillingEventHandler m_billingEventHandler;
	private volatile Hashtable m_inventory = null;
	/**
	 * Real ids bought or refunded outside a transaction, kept (also in the preferences) until the
	 * game accepts them.
	 */
	private final Vector m_itemsToAdd;
	private final Vector m_itemsToRemove;
	private volatile int m_connectRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
	private int m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
	private int m_asynchronousItemTimer = IAP_ASYNCHRONOUS_ITEM_TO_GAME_DO_NOT_RETRY;
	private boolean m_bound = false;
	/**
	 * Requests waiting for the service to connect.
	 */
	private final Vector m_pendingRequests = new Vector();
	/**
	 * Request id -> request, until its RESPONSE_CODE broadcast arrives.
	 */
	private final Hashtable m_sentRequests = new Hashtable();

	public GluGoogleIAP(Handler handler)
	{
		instance = this;
		m_purchasingState = PURCHASING_STATE_NONE;
		m_savedProductId = null;
		m_billingSupported = false;
		m_subscriptionSupported = false;
		m_billingVerified = false;
		m_billingService = null;

		m_context = GameLet.instance.getApplicationContext();
		m_billingEventHandler = new BillingEventHandler(handler);
		SupportResultHandler.register(m_billingEventHandler);

		m_itemsToAdd = loadItems(PREFERENCE_ITEMS_TO_ADD);
		m_itemsToRemove = loadItems(PREFERENCE_ITEMS_TO_REMOVE);
		if (!m_itemsToAdd.isEmpty() || !m_itemsToRemove.isEmpty())
			m_asynchronousItemTimer = 0;
	}

	/**
	 * A request to the billing service. run() sends it and returns the id under which the
	 * RESPONSE_CODE broadcast answers it, or an invalid id when the answer came back at once.
	 */
	public static abstract class BillingRequest
	{
		/**
		 * startId names the service start that asked for the request; the game's own requests
		 * pass -1.
		 */
		public BillingRequest(int startId)
		{
		}

		protected Bundle makeRequestBundle(String method, int apiVersion)
		{
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, apiVersion);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, GameLet.instance.getPackageName());
			return request;
		}

		protected abstract long run() throws RemoteException;

		protected void responseCodeReceived(ResponseCode responseCode)
		{
		}
	}

	public static class RequestPurchase extends BillingRequest
	{
		public final String m_productId;

		public RequestPurchase(String productId)
		{
			super(-1);
			m_productId = productId;
		}

		@Override
		protected long run() throws RemoteException
		{
			// A purchase that timed out while waiting for the service is not started.
			if (!m_productId.equals(m_savedProductId))
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			Bundle request = makeRequestBundle("REQUEST_PURCHASE", 1);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, m_productId);
			Bundle response = m_billingService.sendBillingRequest(request);
			PendingIntent pendingIntent = (PendingIntent)response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			try
			{
				if (pendingIntent == null)
					throw new PendingIntent.CanceledException("no checkout: " + ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
				// Opens the Market's checkout. Its outcome comes with the RESPONSE_CODE broadcast.
				pendingIntent.send(GameLet.instance, 0, new Intent());
			}
			catch (PendingIntent.CanceledException e)
			{
				Debug.log("Purchase not started: " + e);
				responseCodeReceived(ResponseCode.RESULT_ERROR);
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode)
		{
			instance.m_billingEventHandler.onRequestPurchaseResponse(this, responseCode);
		}
	}

	public static class RestoreTransactions extends BillingRequest
	{
		public RestoreTransactions()
		{
			super(-1);
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS", 1);
			request.putLong(Consts.BILLING_REQUEST_NONCE, newNonce());
			Bundle response = m_billingService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode)
		{
			instance.m_billingEventHandler.onRestoreTransactionsResponse(this, responseCode);
		}
	}

	/**
	 * Asks for the orders behind IN_APP_NOTIFY notifications; they come with
	 * PURCHASE_STATE_CHANGED.
	 */
	private static class GetPurchaseInformation extends BillingRequest
	{
		private final String[] m_notifyIds;

		GetPurchaseInformation(String[] notifyIds)
		{
			super(-1);
			m_notifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION", 1);
			request.putLong(Consts.BILLING_REQUEST_NONCE, newNonce());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, m_notifyIds);
			Bundle response = m_billingService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	/**
	 * Tells the Market that the orders were received, so it stops notifying them.
	 */
	private static class ConfirmNotifications extends BillingRequest
	{
		private final String[] m_notifyIds;

		ConfirmNotifications(String[] notifyIds)
		{
			super(-1);
			m_notifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS", 1);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, m_notifyIds);
			Bundle response = m_billingService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	/**
	 * Takes the billing service's broadcasts (declared in the manifest).
	 */
	public static class BillingReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			Debug.log("BillingReceiver: " + action);
			// With no Google IAP running nothing is waiting; the Market notifies again later.
			if (instance == null)
				return;

			if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action))
				instance.purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			else if (Consts.ACTION_NOTIFY.equals(action))
				instance.runRequest(new GetPurchaseInformation(new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }));
			else if (Consts.ACTION_RESPONSE_CODE.equals(action))
				instance.checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID),
						intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
		}
	}

	private final ServiceConnection m_serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_billingService = IMarketBillingService.Stub.asInterface(service);
			if (m_billingService == null)
			{
				Debug.log("No billing service behind the binding");
				m_connectRetryTimer = IAP_CONNECT_RETRY_TIMER;
				return;
			}
			Debug.log("Billing service connected");
			runPendingRequests();
		}

		public void onServiceDisconnected(ComponentName name)
		{
			Debug.log("Billing service disconnected");
			m_billingService = null;
			m_connectRetryTimer = IAP_CONNECT_RETRY_TIMER;
		}
	};

	private static long newNonce()
	{
		final Long nonce = Long.valueOf(sm_random.nextLong());
		sm_knownNonces.addElement(nonce);
		return nonce.longValue();
	}

	/**
	 * Binds to the Market's billing service; tick() tries again every IAP_CONNECT_RETRY_TIMER ms
	 * while it can't be had.
	 */
	private void bindToMarketBillingService()
	{
		m_connectRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
		try
		{
			// The Market's package makes the intent explicit, as a service bind needs.
			m_bound = m_context.bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending"), m_serviceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			Debug.log("Billing service refused: " + e);
		}
		if (!m_bound)
			m_connectRetryTimer = IAP_CONNECT_RETRY_TIMER;
	}

	/**
	 * Runs the request now, or when the service connects.
	 */
	void runRequest(BillingRequest request)
	{
		synchronized (m_pendingRequests)
		{
			if (m_billingService == null)
			{
				m_pendingRequests.addElement(request);
				return;
			}
			try
			{
				// Held until the id is stored, so its RESPONSE_CODE broadcast finds the request.
				synchronized (m_sentRequests)
				{
					final long requestId = request.run();
					if (requestId >= 0)
						m_sentRequests.put(Long.valueOf(requestId), request);
				}
			}
			catch (RemoteException e)
			{
				Debug.log("Billing service lost: " + e);
				m_billingService = null;
				m_connectRetryTimer = IAP_CONNECT_RETRY_TIMER;
			}
		}
	}

	private void runPendingRequests()
	{
		synchronized (m_pendingRequests)
		{
			final Vector requests = (Vector)m_pendingRequests.clone();
			m_pendingRequests.removeAllElements();
			for (int i = 0; i < requests.size(); ++i)
				runRequest((BillingRequest)requests.elementAt(i));
		}
	}

	private void checkResponseCode(long requestId, int responseCode)
	{
		final BillingRequest request;
		synchronized (m_sentRequests)
		{
			request = (BillingRequest)m_sentRequests.remove(Long.valueOf(requestId));
		}
		if (request != null)
			request.responseCodeReceived(ResponseCode.valueOf(responseCode));
	}

	/**
	 * Hands each order of the purchase data to BillingEventHandler, then confirms the notified
	 * ones. Data without one of our nonces is dropped.
	 */
	private void purchaseStateChanged(String signedData)
	{
		final Vector notifyIds = new Vector();
		try
		{
			final JSONObject data = new JSONObject(signedData);
			if (!sm_knownNonces.removeElement(Long.valueOf(data.optLong("nonce"))))
			{
				Debug.log("Purchase data with an unknown nonce dropped");
				return;
			}
			final JSONArray orders = data.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); ++i)
			{
				final JSONObject order = orders.getJSONObject(i);
				if (order.has("notificationId"))
					notifyIds.addElement(order.getString("notificationId"));
				m_billingEventHandler.onPurchaseStateChange(PurchaseState.valueOf(order.getInt("purchaseState")), order.getString("productId"),
						1, order.getLong("purchaseTime"), order.optString("developerPayload", null));
			}
		}
		catch (JSONException e)
		{
			Debug.log("Bad purchase data: " + e);
			return;
		}
		if (!notifyIds.isEmpty())
			runRequest(new ConfirmNotifications((String[])notifyIds.toArray(new String[notifyIds.size()])));
	}

	public boolean transactionInProgress()
	{
		return m_savedProductId != null;
	}

	public void storeItemToAdd(String itemId, long purchaseTime)
	{
		storeItem(m_itemsToAdd, itemId, purchaseTime);
	}

	public void storeItemToRemove(String itemId, long purchaseTime)
	{
		storeItem(m_itemsToRemove, itemId, purchaseTime);
	}

	private void storeItem(Vector items, String itemId, long purchaseTime)
	{
		synchronized (ITEM_MANAGEMENT_LOCK)
		{
			Debug.log("Storing " + itemId + " of " + purchaseTime);
			items.addElement(itemId);
			saveItems();
			// Handed over on the next tick.
			m_asynchronousItemTimer = 0;
		}
	}

	private static Vector loadItems(String key)
	{
		final Vector items = new Vector();
		final String[] stored = GameLet.instance.getPreferences(Context.MODE_PRIVATE).getString(key, "").split("\n");
		for (int i = 0; i < stored.length; ++i)
			if (stored[i].length() > 0)
				items.addElement(stored[i]);
		return items;
	}

	private void saveItems()
	{
		SharedPreferences.Editor edit = GameLet.instance.getPreferences(Context.MODE_PRIVATE).edit();
		edit.putString(PREFERENCE_ITEMS_TO_ADD, TextUtils.join("\n", m_itemsToAdd));
		edit.putString(PREFERENCE_ITEMS_TO_REMOVE, TextUtils.join("\n", m_itemsToRemove));
		edit.commit();
	}

	/**
	 * Offers every stored item to the game (5 to add, 6 to remove), then 9 when any was added.
	 * What the game refuses is offered again IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER ms later; with
	 * force, a refusal throws.
	 */
	private boolean giveAsynchronousItems(boolean force)
	{
		boolean given = false;
		synchronized (ITEM_MANAGEMENT_LOCK)
		{
			try
			{
				for (int i = 0; i < m_itemsToAdd.size(); )
				{
					final String itemId = (String)m_itemsToAdd.elementAt(i);
					if (GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_ADD_ITEM_ASYNCHRONOUSLY, force ? 1 : 0, IAP.toNativeProductId(itemId)) != 0)
					{
						m_itemsToAdd.removeElementAt(i);
						given = true;
					}
					else if (force)
						throw new RuntimeException("Force is set to true and the game refused " + itemId);
					else
						++i;
				}
				for (int i = 0; i < m_itemsToRemove.size(); )
				{
					if (GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_REMOVE_ITEM_ASYNCHRONOUSLY, 0, IAP.toNativeProductId((String)m_itemsToRemove.elementAt(i))) != 0)
						m_itemsToRemove.removeElementAt(i);
					else
						++i;
				}
			}
			finally
			{
				saveItems();
				m_asynchronousItemTimer = (m_itemsToAdd.isEmpty() && m_itemsToRemove.isEmpty()) ? IAP_ASYNCHRONOUS_ITEM_TO_GAME_DO_NOT_RETRY : IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER;
			}
			if (given)
				GluJNI.iapCallbackEvent(IAP.IAP_CALLBACK_TRANSACTION_NOTIFY_USER_ASYNCHRONOUS_ITEMS_AWARDED, 0, null);
		}
		return given;
	}

	/**
	 * Sends the outcome of the current transaction to native and goes idle.
	 */
	private void endTransaction(int callbackEvent)
	{
		final String nativeProductId = IAP.toNativeProductId(m_savedProductId);
		m_savedProductId = null;
		m_purchasingState = PURCHASING_STATE_NONE;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		IAP.setTransactionState(IAP.TRANSACTION_COMPLETE);
		GluJNI.iapCallbackEventS(callbackEvent, 0, nativeProductId);
	}

	/**
	 * IAPObject::
	 */
	@Override
	public void init()
	{
		Debug.log("init (Google IAP)");
		bindToMarketBillingService();
		runRequest(new CheckBillingSupportedRequest());
		runRequest(new CheckSubscriptionSupportedRequest());
		// Until a restore has succeeded once, the items owned are asked for again.
		if (!GameLet.instance.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false))
			runRequest(new RestoreTransactions());
		IAP.getDataFromServer(IAP.IAP_PROVIDER_GOOGLE);
	}

	@Override
	public void tick(int millis)
	{
		if (m_connectRetryTimer != IAP_CONNECT_DO_NOT_RETRY)
		{
			m_connectRetryTimer -= millis;
			if (m_connectRetryTimer <= 0)
				bindToMarketBillingService();
		}

		synchronized (ITEM_MANAGEMENT_LOCK)
		{
			// A late answer to a transaction already ended (timed out) is dropped.
			if (m_savedProductId == null)
				m_purchasingState = PURCHASING_STATE_NONE;
			else if (m_purchasingState == PURCHASING_STATE_PURCHASE_SUCCEEDED)
			{
				// BillingEventHandler stored the item too; it is given here and not again.
				m_itemsToAdd.removeElement(m_savedProductId);
				saveItems();
				endTransaction(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED);
			}
			else if (m_purchasingState == PURCHASING_STATE_PURCHASE_FAILED)
				endTransaction(IAP.IAP_CALLBACK_TRANSACTION_FAILED);
			else if (m_purchasingState == PURCHASING_STATE_PURCHASE_USER_CANCELLED)
				endTransaction(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED);
			else if (m_purchasingState == PURCHASING_STATE_NOT_IN_REGION)
				endTransaction(IAP.IAP_CALLBACK_ITEM_NOT_AVAILABLE_IN_REGION);
			else if (m_purchaseTimeoutTimer != IAP_SERVER_COMMUNICATION_DO_NOT_RETRY)
			{
				m_purchaseTimeoutTimer -= millis;
				if (m_purchaseTimeoutTimer <= 0)
					endTransaction(IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT);
			}

			if (m_asynchronousItemTimer != IAP_ASYNCHRONOUS_ITEM_TO_GAME_DO_NOT_RETRY)
			{
				m_asynchronousItemTimer -= millis;
				if (m_asynchronousItemTimer <= 0)
					giveAsynchronousItems(false);
			}
		}
	}

	@Override
	public void buyProduct(String productId)
	{
		synchronized (ITEM_MANAGEMENT_LOCK)
		{
			m_savedProductId = getRealProductId(productId);
			m_purchasingState = PURCHASING_STATE_NONE;
			m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_TIMEOUT;
			IAP.setTransactionState(IAP.TRANSACTION_NONE);
		}
		runRequest(new RequestPurchase(getRealProductId(productId)));
	}

	/**
	 * The Market has no single-item query: buying an item already owned gives it back.
	 */
	@Override
	public void querySingleProduct(String productId)
	{
		buyProduct(productId);
	}

	@Override
	public void restoreUnclaimedItems()
	{
		runRequest(new RestoreTransactions());
	}

	@Override
	public boolean forceAsynchronousPurchaseAward()
	{
		return giveAsynchronousItems(true);
	}

	@Override
	public void onIAPDestroy()
	{
		SupportResultHandler.unregister(m_billingEventHandler);
		if (m_bound)
			m_context.unbindService(m_serviceConnection);
		m_bound = false;
		m_billingService = null;
		m_connectRetryTimer = IAP_CONNECT_DO_NOT_RETRY;
	}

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

	/**
	 * Supported until the Market says otherwise.
	 */
	@Override
	public boolean isIAPSupported()
	{
		return !m_billingVerified || m_billingSupported;
	}

	@Override
	public boolean isSubscriptionSupported()
	{
		return m_subscriptionSupported;
	}

	@Override
	public boolean isIAPConnected()
	{
		return m_billingService != null && m_billingSupported;
	}

	@Override
	public boolean isGoogleServiceConnected()
	{
		return m_billingService != null;
	}

	@Override
	public int getProductType(String productId)
	{
		return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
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
	public int getIAPId()
	{
		return (int)IAP.IAP_MASK_GOOGLE;
	}

	@Override
	public void setButtonCenterXY(int xy) {}

	@Override
	public void setButtonVisible(int isVisible) {}

	@Override
	public void onAppStart() {}

	@Override
	public void onAppStop() {}
}
