/*
 * Fakes an in-app purchase backend. buyProduct and querySingleProduct record the product, arm a
 * timeout and start a worker thread. The worker waits out a random delay, then sets
 * m_purchasingState according to CURRENT_TEST. The delay advances only when tick is called. Under
 * PURCHASE_COMPLETION_LOCK, tick turns a finished state into one native callback and resets the
 * request, or counts down the timeout and reports a timeout. tick also hands out the configured
 * test gift items on its first call and once per minute after that. Product names, prices and
 * validity are invented and cached per product.
 */
package com.nordanix.android;

import java.util.Hashtable;

/**
 * Delete me for production builds. This class pretends to support IAP. Good for testing.
 */
public class TestIAP implements IAP.IAPObject
{
	/*
	 * Test ids, as listed by testIdToString().
	 */
	private static final int SUCCESS = 1;
	/**
	 * The ids run from 1 to 7 and are matched against CURRENT_TEST in buyProduct and its worker
	 * thread; testIdToString must be kept in step with them.
	 */
	private static final int FAILURE_NETWORK_REFUSED_PURCHASE = 2;
	private static final int FAILURE_NETWORK_TIMEOUT = 3;
	private static final int FAILURE_NO_CONNECTION = 4;
	private static final int FAILURE_CLIENT_CONDITION_NOT_SATISFIED = 5;
	private static final int FAILURE_NOT_AVAILALE_IN_REGION = 6;
	private static final int USER_CANCELLED = 7;

	/*
	 *	SELECT WHICH TEST YOU WANT HERE :
	 */
	public static String TEST_ASYNCHRONOUS_IAP_ITEM = null;						// Set to a gimmie item you'd like to get when you start the app.
	public static String TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;				// You can set this to a *second* gimmie item here to test what happens when you "buy" two at once from the server.
	public static int CURRENT_TEST = SUCCESS;									// Set to the test you'd like to use.
	public static boolean SIMULATE_RESTORE = false;								// Simulate a restore restore:: user already owns the item...

	/**
	 * These are lazy per-product caches, so repeated queries for a product return the same
	 * invented value. Hashtable rejects null keys, so a null product id throws.
	 */
	private Hashtable m_fakePrices = new Hashtable();
	private Hashtable m_fakeNames = new Hashtable();
	private Hashtable m_fakeDescriptions = new Hashtable();
	private Hashtable m_fakeValidities = new Hashtable();
	/**
	 * Holds the result of the current request. The worker threads write it, and tick reports any
	 * terminal value once and then resets it to PURCHASING_STATE_NONE.
	 */
	int m_purchasingState = PURCHASING_STATE_NONE;
	private boolean m_invalidProductDoneAlready = false;

	/**
	 * setupFakeCommunication reassigns this to a random 3000 to 7000 ms for each request.
	 */
	int NETWORK_COMMUNICATION_TIMER = 5000; // 5 seconds wait time as a stand in for communication to the native code.
	/**
	 * Remaining ms until a timeout is reported. While it holds
	 * IAP_SERVER_COMMUNICATION_DO_NOT_RETRY, no request is being timed.
	 */
	int m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY; // 0x00FACADE disables the timeout.
	/**
	 * Ms elapsed since the current request began. Only tick advances it, so without ticks the
	 * workers never finish waiting.
	 */
	int m_networkCommunicationTimer = 0;

	/**
	 * Cleared when the purchase finishes or the timeout fires; the timeout-test worker polls it
	 * and exits once it is null.
	 */
	Thread m_pretendToBuyAProductThread = null;
	Thread m_imaginaryQueryProductThread = null;

	// Asynchronous purchase timer
	private static int m_asynchTimer = 0;
	private static int m_asynchCount = 0;

	private boolean m_isInit = false;
	/**
	 * Guards the purchase state and the elapsed counter between tick and the workers. Java
	 * monitors are reentrant, so querySingleProduct's worker can call buyProduct while holding
	 * this lock.
	 */
	final Object PURCHASE_COMPLETION_LOCK = new Object();
	private String m_savedProductId = null;

	public TestIAP()
	{
		throw new RuntimeException("!!! remove my instantiation !!!");
	}

	/**
	 * Every buy or query must follow init(); otherwise this throws instead of starting a request.
	 */
	private void assertIsInit()
	{
		if ( ! m_isInit )
		{
			throw new RuntimeException(
				"Attempted to perform a buy related function without initting IAP.\n"+
				"You need to call glujni_iapEvent(ANDROID_IAP_EVENT_INIT, 0, 0, 0) before doing this."
			);
		}
		else
			log("Init assertion successful.");
	}

	/**
	 * IAPObject::
	 */
	@Override
	public boolean isIAPSupported()
	{
		return true;
	}

	@Override
	public String getCurrencySymbol()
	{
		// Returning dollars for TestIAP objects.
		return IAP.getCurrencySymbol("en", "US");
	}

	@Override
	public void init()
	{
		log("init (test IAP)");
		m_isInit = true;
	}

	@Override
	public boolean isIAPConnected()
	{
		// This is a test object. We're always connected.
		return true;
	}

    @Override
    public boolean isSubscriptionSupported()
    {
        return false;
    }

	@Override
	public final boolean isGoogleServiceConnected()
	{
		return true;
	}

	@Override
	public boolean isProductValid(String productId)
	{
		productId = getRealProductId(productId);
		return getFakeValidity(productId);

	}

	@Override
	public void buyProduct(final String productId)
	{
		assertIsInit();

	    // A pending test gift replaces the purchase. If one is handed out, no request is started
	    // and the state is left untouched.
	    if ( ! giveAsynchronousItems(true) )
	    {
			m_savedProductId = getRealProductId(productId);
			// Arms the timeout and clears any earlier result before the worker exists, so tick
			// cannot report a stale state for this request.
			m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_TIMEOUT;
			m_purchasingState = PURCHASING_STATE_NONE;
			setupFakeCommunication();

			synchronized ( PURCHASE_COMPLETION_LOCK )
			{
				// Zeroed again under the lock because tick increments it under the same lock.
				m_networkCommunicationTimer = 0;

				// These two tests fail without a worker thread; the next tick reports the state
				// set here.
				if ( CURRENT_TEST == FAILURE_CLIENT_CONDITION_NOT_SATISFIED )
				{
					log("Simulated purchase: Immediate failure (client dislikes something)");
					m_purchasingState = PURCHASING_STATE_PURCHASE_FAILED;
					return;
				}
				else if ( CURRENT_TEST == FAILURE_NOT_AVAILALE_IN_REGION )
				{
					m_purchasingState = PURCHASING_STATE_NOT_IN_REGION;
					return;
				}
			}

			m_pretendToBuyAProductThread = new Thread()
			{
				@Override
				public void run()
				{
					boolean finishImmediately = false;

					if ( CURRENT_TEST == SUCCESS )
						log("Simulated purchase("+productId+"): Testing success.");
					else if ( CURRENT_TEST == FAILURE_NETWORK_REFUSED_PURCHASE )
					{
						log("Simulated purchase("+productId+"): Testing network refused purchase.");

					}
					else if ( CURRENT_TEST == FAILURE_NETWORK_TIMEOUT )
					{
						log("Simulated purchase("+productId+"): Testing network timeout (we'll make it quick)");
						// Shortens the timeout so that tick fires it about two seconds later. For
						// example, with 16 ms ticks it reaches zero on the 125th tick (2000 - 125
						// × 16 = 0).
						m_purchaseTimeoutTimer = 2000; // 2 seconds
					}
					else if ( CURRENT_TEST == FAILURE_NO_CONNECTION )
						log("Simulated purchase("+productId+"): Testing failure due to no wifi/carrier data connection.");
					else if ( CURRENT_TEST == USER_CANCELLED )
						log("Simulated purchase("+productId+"): Testing user cancelled IAP.");

					while ( ! finishImmediately )
					{
						synchronized ( PURCHASE_COMPLETION_LOCK )
						{
							switch ( CURRENT_TEST )
							{
							// Success and refusal both wait until the elapsed counter passes the
							// random delay. With a 4000 ms delay and 33 ms ticks, that happens on
							// the 122nd tick (4026 ms), plus up to 250 ms until the next poll.
							case SUCCESS:
								if ( m_networkCommunicationTimer > NETWORK_COMMUNICATION_TIMER )
								{
									m_purchasingState = PURCHASING_STATE_PURCHASE_SUCCEEDED;
									finishImmediately = true;
								}
							break;
							case FAILURE_NETWORK_REFUSED_PURCHASE:
								if ( m_networkCommunicationTimer > NETWORK_COMMUNICATION_TIMER )
								{
									m_purchasingState = PURCHASING_STATE_PURCHASE_FAILED;
									finishImmediately = true;
								}
							break;
							// This case never sets a result: the worker waits until tick's timeout
							// clears the thread reference, then returns.
							case FAILURE_NETWORK_TIMEOUT:
								if ( m_pretendToBuyAProductThread == null )
									return;
							break;
							// No connection and user cancel set their result on the first pass
							// without waiting for the delay.
							case FAILURE_NO_CONNECTION:
								m_purchasingState = PURCHASING_STATE_PURCHASE_FAILED;
								finishImmediately = true;
							break;
							case USER_CANCELLED:
								m_purchasingState = PURCHASING_STATE_PURCHASE_USER_CANCELLED;
								finishImmediately = true;
							break;
							}
						}

						GluUtil.sleep(250); // sleep to simulate communication and to reduce lock contention.
					}
					m_pretendToBuyAProductThread = null;
				}
			};
			m_pretendToBuyAProductThread.start();
	    }
	}

	@Override
	public void querySingleProduct(final String productId)
	{
		assertIsInit();

		m_savedProductId = getRealProductId(productId);
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_TIMEOUT;
		m_purchasingState = PURCHASING_STATE_NONE;

		setupFakeCommunication();
		m_imaginaryQueryProductThread = new Thread()
		{
			@Override
			public void run()
			{
				GluUtil.getRandomBoolean();

				if ( SIMULATE_RESTORE )
					log("Imaginary product query for " + productId + " ALREADY OWNED");
				else
					log("Imaginary product query for " + productId + " NOT YET PURCHASED");

				// Simulating a network call to a server...
				while ( m_networkCommunicationTimer <= NETWORK_COMMUNICATION_TIMER )
					GluUtil.sleep(250); // sleep

				synchronized ( PURCHASE_COMPLETION_LOCK )
				{
					// A simulated restore reports the item as already bought. Otherwise the query
					// goes on to a full simulated purchase, which starts its own worker and
					// re-arms the timeout and delay.
					if ( SIMULATE_RESTORE )
						m_purchasingState = PURCHASING_STATE_PURCHASE_SUCCEEDED;
					else
						buyProduct(productId);

					m_imaginaryQueryProductThread = null;
				}
			}
		};
		m_imaginaryQueryProductThread.start();
	}

	@Override
	public int getProductType(String productId)
	{
		productId = getRealProductId(productId);

		return IAP.ANDROID_PRODUCT_TYPE_CONSUMABLE;
	}

	@Override
	public String getAttribute(int type, String productId)
	{
		productId = getRealProductId(productId);

		String value;

		if ( type == IAP.IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID )
			value = productId;
		else if ( type == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME )
			value = getFakeName(productId);
		else if ( type == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION )
			value = getFakeDescription(productId);
		else if ( type == IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE )
			value = getFakePrice(productId);
		else
			value = null;

		// Any type other than the four handled, or a null product id on the real-id request,
		// yields "^" instead of null.
		if ( value == null )
			value = "^";

		return value;
	}

	private String getFakePrice(String product)
	{
		String ret;
		// The loop stores a value when the key is missing and then reads again. The first call
		// caches a price such as 42 + ".99" = "42.99", and later calls return it.
		while ( ( ret = (String) m_fakePrices.get(product) ) == null )
			m_fakePrices.put(product, GluUtil.getRandomInt(0, 99) + ".99");
		return ret;
	}

	private String getFakeName(String product)
	{
		String ret;
		while ( ( ret = (String) m_fakeNames.get(product) ) == null )
			m_fakeNames.put(product, "Shiny " + GluUtil.stripPackagePrefix(product));
		return ret;
	}

	private String getFakeDescription(String product)
	{
		String ret;
		while ( ( ret = (String) m_fakeDescriptions.get(product) ) == null )
			m_fakeDescriptions.put(product, "It's a shiny " + GluUtil.stripPackagePrefix(product) + ". It's really nice...and shiny...BUY IT!!");
		return ret;
	}

	private boolean getFakeValidity(String product)
	{
		Boolean ret;
		while ( ( ret = (Boolean) m_fakeValidities.get(product) ) == null )
			m_fakeValidities.put(product, Boolean.valueOf(GluUtil.getRandomBoolean() && ! m_invalidProductDoneAlready));
		// The flag is set right after the first false is cached, so every later new product is
		// cached as true and at most one product is ever invalid.
		if ( ! ret.booleanValue() )
			m_invalidProductDoneAlready = true;
		return ret.booleanValue();
	}

	private void giveUserCurrentItem()
	{
		// Translates the saved real id to its native id and sends the completed callback. It then
		// clears the request and disarms the timeout so tick stays idle until the next request.
		// The four methods below do the same with their own callback.
		GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_COMPLETED, 0, (String)IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		m_purchasingState = PURCHASING_STATE_NONE;
	}

	private void cancelCurrentItem()
	{
		GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_CANCELLED, 0, (String)IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		m_purchasingState = PURCHASING_STATE_NONE;
	}

	private void currentItemFailed()
	{
		GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_FAILED, 0, (String)IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		m_purchasingState = PURCHASING_STATE_NONE;
	}

	private void currentItemTimeout()
	{
		GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT, 0, (String)IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		m_purchasingState = PURCHASING_STATE_NONE;
	}

	private void currentItemNotInRegion()
	{
		GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_ITEM_NOT_AVAILABLE_IN_REGION, 0, (String) IAP.m_realToNativeProductIdHash.get(m_savedProductId));
		m_savedProductId = null;
		m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;
		m_purchasingState = PURCHASING_STATE_NONE;
	}

	private boolean asynchronousGiveUserItem(String productId, boolean force)
	{
		// force goes as 1 or 0. A nonzero reply means the item was accepted.
		return GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_ADD_ITEM_ASYNCHRONOUSLY, force ? 1 : 0, (String)IAP.m_realToNativeProductIdHash.get(productId)) != 0;
	}

	private boolean asynchronousRemoveUserItem(String productId)
	{
		return GluJNI.iapCallbackEventS(IAP.IAP_CALLBACK_REMOVE_ITEM_ASYNCHRONOUSLY, 0, (String)IAP.m_realToNativeProductIdHash.get(productId)) != 0;
	}

	public static String testIdToString(int id)
	{
		String ret;
		switch ( id )
		{
		case SUCCESS:
			ret = "SUCCESS";
		break;
		case FAILURE_NETWORK_REFUSED_PURCHASE:
			ret = "FAILURE_NETWORK_REFUSED_PURCHASE";
		break;
		case FAILURE_NETWORK_TIMEOUT:
			ret = "FAILURE_NETWORK_TIMEOUT";
		break;
		case FAILURE_NO_CONNECTION:
			ret = "FAILURE_NO_CONNECTION";
		break;
		case FAILURE_CLIENT_CONDITION_NOT_SATISFIED:
			ret = "FAILURE_CLIENT_CONDITION_NOT_SATISFIED";
		break;
		case FAILURE_NOT_AVAILALE_IN_REGION:
			ret = "FAILURE_NOT_AVAILALE_IN_REGION";
		break;
		case USER_CANCELLED:
			ret = "USER_CANCELLED";
		break;
		default:
			ret = "UNKNOWN (" + id + ")";
		break;
		}

		return ret;
	}

	/**
	 * Each message becomes three log lines under the IAPTest tag: the banner, the message, then
	 * the banner again.
	 */
	final void log(String m)
	{
		final String TAG = "IAPTest";
		final String IAP_TEST_DECORATION = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~IAP Test Bed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
		Debug.log(TAG, IAP_TEST_DECORATION);
		Debug.log(TAG, m);
		Debug.log(TAG, IAP_TEST_DECORATION);
	}

	private void setupFakeCommunication()
	{
		// Make up a fake communication delay for the client.
		NETWORK_COMMUNICATION_TIMER = GluUtil.getRandomInt(3000, 7000);
		// Resets the elapsed counter so the new delay is measured from now.
		m_networkCommunicationTimer = 0;
	}

	@Override
	public final boolean forceAsynchronousPurchaseAward()
	{
		// Forced, so a test gift that the native side refuses throws instead of being skipped.
		return giveAsynchronousItems(true);
	}

	public boolean giveAsynchronousItems(boolean force)
	{
		boolean ret = false;

		// The first gift is given only once, because it is cleared when accepted. The second is
		// tried only after the first is accepted, and when not forced it is cleared even if
		// refused. The native side is notified once per accepted batch. The method returns true
		// only when the first item was accepted.
		if ( TEST_ASYNCHRONOUS_IAP_ITEM != null )
		{
			if ( asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM, force) )
			{
				log("Asynchronous give item successful: " + TEST_ASYNCHRONOUS_IAP_ITEM);
				TEST_ASYNCHRONOUS_IAP_ITEM = null;
				if ( TEST_ASYNCHRONOUS_IAP_ITEM_SECOND != null )
				{
					if ( asynchronousGiveUserItem(TEST_ASYNCHRONOUS_IAP_ITEM_SECOND, force) )
						log("Asynchronous give item (second in a row) successful: " + TEST_ASYNCHRONOUS_IAP_ITEM_SECOND);
					else if ( force )
						throw new RuntimeException("Second item failed. Force is set to true. Real IAP will throw a RuntimeException here as well.");
					TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
				}
				GluJNI.iapCallbackEvent(IAP.IAP_CALLBACK_TRANSACTION_NOTIFY_USER_ASYNCHRONOUS_ITEMS_AWARDED, 0, null);
				ret = true;
			}
			else
			{
				log("Asynchronous give item failed: " + TEST_ASYNCHRONOUS_IAP_ITEM);
				if ( force )
					throw new RuntimeException("Force is set to true. Real IAP will throw a RuntimeException here as well.");
			}
		}

		return ret;
	}

	@Override
	public void setButtonVisible(int state) {}

	@Override
	public void setButtonCenterXY(int xy) {}

	// tick::
	@Override
	public void tick(int millis)
	{
		synchronized ( PURCHASE_COMPLETION_LOCK )
		{
			m_networkCommunicationTimer += millis;

			// Terminal states are checked before the timeout, so a finished request is reported
			// once and never also timed out.
			if ( m_purchasingState == PURCHASING_STATE_PURCHASE_SUCCEEDED )
				giveUserCurrentItem();
			else if ( m_purchasingState == PURCHASING_STATE_PURCHASE_FAILED )
				currentItemFailed();
			else if ( m_purchasingState == PURCHASING_STATE_PURCHASE_USER_CANCELLED )
				cancelCurrentItem();
			else if ( m_purchasingState == PURCHASING_STATE_NOT_IN_REGION )
				currentItemNotInRegion();
			else if ( m_purchaseTimeoutTimer != IAP_SERVER_COMMUNICATION_DO_NOT_RETRY )
			{
				// The timeout counts down only while the state is still PURCHASING_STATE_NONE.
				// When it reaches zero or below, at most one worker reference is dropped (the buy
				// thread first), and a timeout is reported.
				m_purchaseTimeoutTimer -= millis;
				if ( m_purchaseTimeoutTimer <= 0 )
				{
					// Drop the active thread. We're not buying anything anymore.
					if ( m_pretendToBuyAProductThread != null )
						m_pretendToBuyAProductThread = null;
					else if ( m_imaginaryQueryProductThread != null )
						m_imaginaryQueryProductThread = null;

					m_purchaseTimeoutTimer = IAP_SERVER_COMMUNICATION_DO_NOT_RETRY;

					currentItemTimeout();
				}
			}
		}

		// A utility for testing asynchronous item giving. Do not use "as is" for production.
		if ( (m_asynchTimer/60000) == m_asynchCount )
		{
			m_asynchCount++;
			giveAsynchronousItems(false);
		}
		m_asynchTimer += millis;
	}

	@Override
	public void onAppStart() {}

	@Override
	public void onAppStop() {}

	@Override
	public void onIAPDestroy() {}
	
	@Override
	public final int getIAPId()
	{
	   return 0;
	}
	
    @Override
    public void restoreUnclaimedItems()
    { }

	@Override
	public String getRealProductId(String productId) { return productId; }

	private final String TAG = "IAPTest";
	private final String IAP_TEST_DECORATION = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~IAP Test Bed~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
	@Override
	public final void onInventoryFailure() {}
	@Override
	public final void onInventoryReceived(Hashtable map) {}

    /**
     * Inventory is treated as already loaded and every product as available.
     */
    @Override
    public final boolean hasInventoryLoaded() {
       return true;
   }

	@Override
	public final boolean isItemAvailable(String realProductId) {
		return true;
	}
}
