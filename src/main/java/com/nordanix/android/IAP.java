/*
 * Chooses one in-app purchase backend at start-up and routes the game's purchase queries through
 * it. It also loads the product inventory and draws an overlay dialog. createIAPInstance reads the
 * Settings flags in a fixed priority order, stores the chosen IAPObject in the static instance,
 * and fills m_realToNativeProductIdHash from the keys of ModuleSettings.IAP_PROVIDER_MASKS; the
 * static wrappers then forward to instance and answer false while it is null. Inventory comes
 * either from a bundled asset (getLocalJSONData, on the caller's thread) or from a download on a
 * background thread (getDataFromServer). Both paths end in the same JSON sanity test and a
 * Hashtable of Inventory entries handed to instance.onInventoryReceived, or in onInventoryFailure
 * on any exception. IAPView places itself in GluCanvasOverlayGroup as the union of its visible
 * subview rectangles and animates a dialog box open.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One singleton class to represent the IAP, which holds what IAP platform is in use
 * so that the game code only needs to talk to this one class.
 */
public class IAP
{
    /**
     * Resets instance and the transaction state before choosing, so a second call starts from
     * scratch. When the native property Glu-No-IAP is the string "true" it returns with instance
     * left null, and every wrapper below then answers false. The if/else chain is a priority order
     * in which only the first enabled flag is used: with MARKET_ENABLED and PAYPAL_ENABLED both
     * set on a new enough OS, the GluGoogleIAP branch wins. The BANGO, VERIZON and VODAFONE
     * branches only log, leaving instance null and skipping product setup.
     */
    public static void createIAPInstance()
    {
        instance = null;
        sm_transactionState = TRANSACTION_NONE;
        final String mixtapeBuild = ( String )GameLet.instance.m_nativeProperties.get("Glu-No-IAP");
        if( mixtapeBuild != null && mixtapeBuild.equals( "true" ) )
            return;
        // The market branch also needs m_platformVersionI to be at least GluUtil.ANDROID_OS_1_6;
        // on an older OS the chain falls through to the next enabled flag.
        if( Settings.MARKET_ENABLED && GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_1_6 )
        {
            // Google Android market.
            Debug.log("payment: Google");
            instance = new GluGoogleIAP(null);
        }
        else if( Settings.BOKU_ENABLED )
        {
            Debug.log("payment: BOKU");
            instance = new GluBokuIAP();
        }
        else if( Settings.BANGO_ENABLED )
        {
            Debug.log("payment: Bongo [TODO]");
        }
        else if( Settings.VERIZON_IAP_ENABLED )
        {
            Debug.log("payment: Verizon IAP [TODO]");
        }
        else if( Settings.VODAFONE_IAP_ENABLED )
        {
            Debug.log("payment: Verizon IAP [TODO]");
        }
        else if( Settings.PAYPAL_ENABLED )
        {
            Debug.log("payment: PayPal");
            instance = new GluPaypal();
        }
        else if( Settings.AMAZON_IAP )
        {
            Debug.log("payment: Amazon");
            instance = new GluAmazonIAP();
        }
        else
            Debug.log("payment not supported");
        
        // Initialize every product.
        if( instance != null )
        {
            // Each key of IAP_PROVIDER_MASKS is a native product id. initSingleProduct calls
            // methods on instance, which is why this loop sits behind the null check.
            for( Enumeration e = ModuleSettings.IAP_PROVIDER_MASKS.keys(); e.hasMoreElements(); )
            {
                initSingleProduct((String)e.nextElement());
            }
        }
    }

    /**
     * Asks the active backend for the real id of a native product id and records the
     * real-to-native pair, the reverse lookup that toNativeProductId reads. It needs instance to
     * be set. A second native id that maps to the same real id replaces the first, and a null real
     * id makes Hashtable.put throw NullPointerException.
     */
    public static void initSingleProduct( String nativeProductId )
    {
        String realProductId = instance.getRealProductId( nativeProductId );

        m_realToNativeProductIdHash.put(realProductId, nativeProductId);
        Debug.log( "added... " + realProductId + " / " + m_realToNativeProductIdHash.get( realProductId ) + " ...to hash" );
    }

    /**
     * The native id of a real product id; an id outside the table is its own native id.
     */
    public static String toNativeProductId( String realProductId )
    {
        // Ids that initSingleProduct never registered fall through unchanged, and so does every id
        // when no products were set up.
        final String nativeProductId = (String)m_realToNativeProductIdHash.get( realProductId );
        return ( nativeProductId != null ) ? nativeProductId : realProductId;
    }

    /**
     * Gives the backend its onIAPDestroy callback before dropping the reference, and also clears
     * GluGoogleIAP.instance. Dropping m_getDataFromServerThread lets a later getDataFromServer
     * start a new download; it does not stop a download already running.
     */
    public static void destroyIAPInstance()
    {
        sm_transactionState = TRANSACTION_NONE;
        if( instance != null )
            instance.onIAPDestroy();
        instance = null;
        GluGoogleIAP.instance = null;
        m_getDataFromServerThread = null;
    }

    /**
     * Like hasInventoryLoaded, isSubscriptionSupported and isGoogleServiceConnected, this answers
     * false when no backend was created and otherwise returns the backend's own answer.
     */
    public static boolean isIAPSupported()
    {
        if( instance == null )
        {
            return false;
        }
        
        return instance.isIAPSupported();
    }

    public static boolean hasInventoryLoaded()
    {
        if( instance == null )
        {
            return false;
        }

        return instance.hasInventoryLoaded();
    }

    /**
     * Compares purchaseProvider with each provider's server name and clears every Settings flag
     * whose name differs; it never sets a flag. For "amazon", only AMAZON_IAP keeps its value and
     * the six other flags become false. A name that matches none of the seven clears all of them,
     * and null changes nothing. It only affects which provider is chosen when it is called before
     * createIAPInstance, which reads these flags.
     */
    public static void enablePropertiesDecidedVariant(String purchaseProvider)
    {
        // Turn off all other payment providers other than the specified one.
        if( purchaseProvider == null )
            return;

        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_GOOGLE ) ) )
            Settings.MARKET_ENABLED = false;
        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_PAYPAL ) ) )
            Settings.PAYPAL_ENABLED = false;
        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_AMAZON ) ) )
            Settings.AMAZON_IAP = false;
        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_BOKU ) ) )
            Settings.BOKU_ENABLED = false;
        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_BANGO ) ) )
            Settings.BANGO_ENABLED = false;
        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_VODAFONE ) ) )
            Settings.VODAFONE_IAP_ENABLED = false;
        if( !purchaseProvider.equals( iapVariantToGluServerName( IAP_PROVIDER_VERIZON ) ) )
            Settings.VERIZON_IAP_ENABLED = false;
    }

    public static boolean isSubscriptionSupported()
    {
        if( instance == null )
        {
            return false;
        }

        return instance.isSubscriptionSupported();
    }

    public static boolean isGoogleServiceConnected()
    {
        return( instance != null ? instance.isGoogleServiceConnected() : false );
    }

    /**
     * Both async messages look up a string resource and queue it as a non-modal alert with the
     * same 10000 argument. Neither touches the transaction state.
     */
    public static void displayAsyncSuccessMessage()
    {
        NonModalAlertView.queueAlert( GluUtil.getString( R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS ), 10000 );
    }
    
    public static void displayAsyncFailureMessage()
    {
        NonModalAlertView.queueAlert( GluUtil.getString( R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE ), 10000 );
    }

    /**
     * The lifecycle hooks onAppStart and onAppStop forward to the backend and do nothing when none
     * exists.
     */
    public static void onAppStart()
    {
        if( instance != null )
            instance.onAppStart();
    }

    public static void onAppStop()
    {
        if( instance != null )
            instance.onAppStop();
    }

    /**
     * Ignores both arguments and returns "$" for every product.
     */
    public static final String getCurrencySymbol(final String productDescription, final String productId)
    {
        return "$";
    }

    /**
     * A product is supported when its provider mask shares a bit with the handler's getIAPId() and
     * the handler then reports it available. Example: a mask of IAP_MASK_GOOGLE | IAP_MASK_AMAZON
     * is 2 | 128 = 130. A handler whose getIAPId() is 2 gives 2 & 130 = 2, so isItemAvailable
     * decides, while an id of 4 gives 0 and the answer is false. A null id, a null handler or an
     * id missing from IAP_PROVIDER_MASKS is false.
     */
    public static boolean isItemSupported( final IAP.IAPObject handler, final String nativeProductId )
    {
        if( nativeProductId == null )
            return false;
        
        final Long iapMask = ( Long )ModuleSettings.IAP_PROVIDER_MASKS.get( nativeProductId );
        if( iapMask == null || handler == null )
            return false;
        
        boolean sholdBeSupported = ( ( handler.getIAPId() & iapMask.longValue() ) != 0 );
        
        if( sholdBeSupported )
            sholdBeSupported = handler.isItemAvailable( nativeProductId );
        
        return sholdBeSupported;
    }
    
    /**
     * Uses the active backend as the handler, so the answer is false whenever instance is null.
     */
    public static boolean nativeIsItemSupported( final String nativeProductId ) 
    {
        return isItemSupported( instance, nativeProductId );
    }

    /**
     * There is no range check. The named values in this class are TRANSACTION_NONE (-1) and
     * TRANSACTION_COMPLETE, which equals PURCHASING_STATE_NONE (0).
     */
    public static void setTransactionState( final int newState )
    {
        sm_transactionState = newState;
    }

    public static int getTransactionState()
    {
        return sm_transactionState;
    }

    /**
     * Contract for each payment backend; the static wrappers in IAP forward to it.
     * onInventoryReceived and onInventoryFailure are the two outcomes the inventory loaders in
     * this class report, and getRealProductId and isItemAvailable feed the product id table and
     * isItemSupported.
     */
    public interface IAPObject
    {
        void tick(int ticksInMillis);
        boolean isIAPConnected();
        void setButtonCenterXY(int xy);
        void setButtonVisible(int isVisible);
    
        int getIAPId();
        void restoreUnclaimedItems();
        boolean forceAsynchronousPurchaseAward();
        int getProductType(String productId);
        String getAttribute(int attribute, String productId);
        void buyProduct(String productId);
        void querySingleProduct(String productId);
    
        void onIAPDestroy();
    
        void init();
    
        boolean isIAPSupported();
    
        boolean isProductValid(String id);
    
        boolean hasInventoryLoaded();
    
        boolean isSubscriptionSupported();
    
        boolean isGoogleServiceConnected();
    
        void onInventoryReceived(Hashtable products);
    
        void onInventoryFailure();
    
        String getCurrencySymbol();
    
        void onAppStart();
    
        void onAppStop();
    
        String getRealProductId(String nativeProductId);
    
        boolean isItemAvailable(String nativeProductId);
        
    
        // IAP mechanisms.
        public static final int IAP_CONNECT_DO_NOT_RETRY                		= 0x00FACADE;
        /**
         * The three DO_NOT_RETRY constants share one value, which differs from the retry and
         * timeout values beside them. The timer values are in milliseconds: 10000 for reconnecting
         * and 60000 for the other two.
         */
        public static final int IAP_CONNECT_RETRY_TIMER                 		= 1000 * 10; // ms
        public static final int IAP_ASYNCHRONOUS_ITEM_TO_GAME_DO_NOT_RETRY  = 0x00FACADE;
        public static final int IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER         = 1000 * 60; // ms
        public static final int IAP_SERVER_COMMUNICATION_DO_NOT_RETRY       = 0x00FACADE;
        public static final int IAP_SERVER_COMMUNICATION_TIMEOUT            = 60000; // 60 seconds
    
        /**
         * Purchase outcome codes. PURCHASING_STATE_NONE (0) doubles as IAP.TRANSACTION_COMPLETE.
         */
        public static final int PURCHASING_STATE_NONE                   = 0;
        public static final int PURCHASING_STATE_PURCHASE_SUCCEEDED     = 1;
        public static final int PURCHASING_STATE_PURCHASE_FAILED        = 2;
        public static final int PURCHASING_STATE_PURCHASE_USER_CANCELLED= 3;
        public static final int PURCHASING_STATE_NOT_IN_REGION          = 4;
    }
    
    /**
     * An instance of the in-app purchasing mechanism (implements IAP.IAPObject).
     */
    public static IAPObject instance = null;
    
    /**
     * A cross-platform IAP API constant representing no in-progress transaction. (-1)
     */
    public static final int TRANSACTION_NONE                    = -1;

    /**
     * A cross-platform IAP API constant representing a completed transaction. (0)
     */
    public static final int TRANSACTION_COMPLETE                = IAPObject.PURCHASING_STATE_NONE;

    /**
     * Shared transaction state: createIAPInstance and destroyIAPInstance reset it to
     * TRANSACTION_NONE, setTransactionState writes it and getTransactionState reads it.
     */
    public static int sm_transactionState = TRANSACTION_NONE;

    /**
     * Maps real product id to native product id. initSingleProduct fills it and toNativeProductId
     * reads it. Neither createIAPInstance nor destroyIAPInstance clears it, so entries added for
     * an earlier backend stay in place.
     */
    public static Hashtable m_realToNativeProductIdHash = new Hashtable();
    
    /**
     * One product's server data. The loaders in this class build these entries and store them in
     * the Hashtable handed to onInventoryReceived, keyed by product id.
     */
    public static class Inventory {
        protected Inventory() {
        }
        
        /**
         * Both fields hold the raw strings from the price_us and name JSON properties; nothing
         * here parses the price.
         */
        public String m_priceUS = null;
        public String m_name = null;

        /**
         * A product's attribute (IAP_EVENT_REQUEST_ITEM_*) from inventory, which may be null. The
         * inventory has no descriptions; what is unknown reads as "^".
         */
        public static String getAttribute(Hashtable inventory, int attribute, String productId) {
            // A null inventory or an unknown product leaves item null. Example: for a missing
            // product, REQUEST_ITEM_REAL_PRODUCT_ID still returns the product id itself, while
            // NAME and PRICE fall back to "^". DESCRIPTION and CURRENCY_SYMBOL return "^" for
            // every product.
            final Inventory item = (inventory != null) ? (Inventory)inventory.get(productId) : null;
            String value = null;
            if (attribute == IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID)
                value = productId;
            else if (item != null && attribute == IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME)
                value = item.m_name;
            else if (item != null && attribute == IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE)
                value = item.m_priceUS;
            return (value != null) ? value : "^";
        }
    }
    
    /**
     * These are the available payment providers that can be used.
     */
    public static final int IAP_PROVIDER_NONE       	= 0;
    /**
     * Provider numbers also serve as bit positions for the IAP_MASK_* values. IAP_PROVIDER_COUNT
     * (8) is one past the last provider and has no server name.
     */
    public static final int IAP_PROVIDER_GOOGLE     	= 1;
    public static final int IAP_PROVIDER_PAYPAL     	= 2;
    public static final int IAP_PROVIDER_BOKU       	= 3;
    public static final int IAP_PROVIDER_BANGO      	= 4;
    public static final int IAP_PROVIDER_VODAFONE   	= 5;
    public static final int IAP_PROVIDER_VERIZON    	= 6;
    public static final int IAP_PROVIDER_AMAZON     	= 7;
    public static final int IAP_PROVIDER_COUNT      	= 8;
    
    /**
     * Maps a payment provider to the name the inventory server uses for it.
     */
    public static final String iapVariantToGluServerName(final int iapVariant)
    {
        // The returned names must match the server's market property exactly, because
        // doSanityTestOnServerData and enablePropertiesDecidedVariant compare against them with
        // equals.
        String id;
        switch( iapVariant )
        {
            case IAP_PROVIDER_NONE:
                id = "test";
                break;
            case IAP_PROVIDER_GOOGLE:
                id = "google";
                break;
            case IAP_PROVIDER_PAYPAL:
                id = "paypal";
                break;
            case IAP_PROVIDER_BOKU:
                id = "boku";
                break;
            case IAP_PROVIDER_BANGO:
                id = "bango";
                break;
            case IAP_PROVIDER_VODAFONE:
                id = "vodafone";
                break;
            case IAP_PROVIDER_VERIZON:
                id = "verizon";
                break;
            case IAP_PROVIDER_AMAZON:
                id = "amazon";
                break;
            // Any other number, including IAP_PROVIDER_COUNT, goes to Debug.devDie and then yields
            // null if that call returns.
            default:
                Debug.devDie( "Failed to get variant: " + iapVariant );
                return null;
        }
        return id;
    }
    
    /**
     * Subview indices double as bit positions in IAPView.m_subviewMask and as indices into
     * m_subviewRects, whose length is IAP_SUBVIEW_COUNT.
     */
    public static final int IAP_SUBVIEW_PAYPAL_BUTTON	= 0;
    public static final int IAP_SUBVIEW_DIALOG     		= 1;
    public static final int IAP_SUBVIEW_COUNT			= 2;

    /**
     * These are mask values for the IAP offerings. 
     */
    public static final long IAP_MASK_NONE           = 1 << IAP_PROVIDER_NONE;
    /**
     * Each mask is 1 shifted left by the provider number; for example, IAP_MASK_AMAZON is 1 << 7 =
     * 128. IAP_MASK_ALL is (1 << 8) - 1 = 255, with a bit for every provider including NONE. The
     * shifts are int arithmetic widened to long, which is enough for these small positions.
     */
    public static final long IAP_MASK_GOOGLE         = 1 << IAP_PROVIDER_GOOGLE; 
    public static final long IAP_MASK_PAYPAL         = 1 << IAP_PROVIDER_PAYPAL;
    public static final long IAP_MASK_BOKU           = 1 << IAP_PROVIDER_BOKU;
    public static final long IAP_MASK_BANGO          = 1 << IAP_PROVIDER_BANGO;
    public static final long IAP_MASK_VODAFONE       = 1 << IAP_PROVIDER_VODAFONE;
    public static final long IAP_MASK_VERIZON        = 1 << IAP_PROVIDER_VERIZON;
    public static final long IAP_MASK_AMAZON         = 1 << IAP_PROVIDER_AMAZON;
    public static final long IAP_MASK_ALL            = ( 1 << IAP_PROVIDER_COUNT ) - 1;
    
    /**
     * Event codes 1 to 18 and 101 to 105 form two separate ranges. The 101 and up codes are the
     * attribute numbers that Inventory.getAttribute tests.
     */
    public static final int IAP_EVENT_IS_IAP_SUPPORTED                      = 1;
    public static final int IAP_EVENT_BUY_PRODUCT                           = 2;
    public static final int IAP_EVENT_RESTORE_UNCLAIMED_ITEMS               = 3;
    public static final int IAP_EVENT_INIT                                  = 4;
    public static final int IAP_EVENT_GET_TRANSACTION_STATE                 = 5;
    public static final int IAP_EVENT_TICK                                  = 6;
    public static final int IAP_EVENT_GET_PRODUCT_TYPE                      = 7;
    public static final int IAP_EVENT_IS_PRODUCT_VALID                      = 8;
    public static final int IAP_EVENT_DOES_IAP_HAVE_BUTTON                  = 9;
    public static final int IAP_EVENT_SET_BUTTON_CENTER_XY                  = 10;
    public static final int IAP_EVENT_SET_BUTTON_VISIBLE                    = 11;
    public static final int IAP_EVENT_IS_IAP_CONNECTED                      = 12;
    public static final int IAP_EVENT_QUERY_SINGLE_PRODUCT                  = 13;
    public static final int IAP_EVENT_IS_ITEM_SUPPORTED                     = 14;
    public static final int IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED           = 15;
    public static final int IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE           = 16;
    public static final int IAP_EVENT_FORCE_ASYNCHRONOUS_PURCHASE_AWARD     = 17;
    public static final int IAP_EVENT_IS_SUBS_SUPPORTED                     = 18;

    public static final int IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID         = 101; 
    public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME             = 102;
    public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION      = 103;
    public static final int IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE            = 104;
    public static final int IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL          = 105;

    /**
     * Builds a readable name for logs. Only events 1 to 14 and 101 to 105 are listed; 15 to 18 and
     * any other number come back as "UNKNOWN (n)", so 18 gives "UNKNOWN (18)".
     */
    public static String eventToString( final int event )
    {
        String name;
        switch( event )
        {
            case IAP_EVENT_IS_IAP_SUPPORTED:
                name = "IAP_EVENT_IS_IAP_SUPPORTED";
                break;
            case IAP_EVENT_BUY_PRODUCT:
                name = "IAP_EVENT_BUY_PRODUCT";
                break;
            case IAP_EVENT_RESTORE_UNCLAIMED_ITEMS:
                name = "IAP_EVENT_RESTORE_UNCLAIMED_ITEMS";
                break;
            case IAP_EVENT_INIT:
                name = "IAP_EVENT_INIT";
                break;
            case IAP_EVENT_GET_TRANSACTION_STATE:
                name = "IAP_EVENT_GET_TRANSACTION_STATE";
                break;
            case IAP_EVENT_TICK:
                name = "IAP_EVENT_TICK";
                break;
            case IAP_EVENT_GET_PRODUCT_TYPE:
                name = "IAP_EVENT_GET_PRODUCT_TYPE";
                break;
            case IAP_EVENT_IS_PRODUCT_VALID:
                name = "IAP_EVENT_IS_PRODUCT_VALID";
                break;
            case IAP_EVENT_DOES_IAP_HAVE_BUTTON:
                name = "IAP_EVENT_DOES_IAP_HAVE_BUTTON";
                break;
            case IAP_EVENT_SET_BUTTON_CENTER_XY:
                name = "IAP_EVENT_SET_BUTTON_CENTER_XY";
                break;
            case IAP_EVENT_SET_BUTTON_VISIBLE:
                name = "IAP_EVENT_SET_BUTTON_VISIBLE";
                break;
            case IAP_EVENT_IS_IAP_CONNECTED:
                name = "IAP_EVENT_IS_IAP_CONNECTED";
                break;
            case IAP_EVENT_QUERY_SINGLE_PRODUCT:
                name = "IAP_EVENT_QUERY_SINGLE_PRODUCT";
                break;
            case IAP_EVENT_IS_ITEM_SUPPORTED:
                name = "IAP_EVENT_IS_ITEM_SUPPORTED";
                break;
            case IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID:
                name = "IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID";
                break;
            case IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME:
                name = "IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME";
                break;
            case IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION:
                name = "IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION";
                break;
            case IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE:
                name = "IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE";
                break;
            case IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL:
                name = "IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL";
                break;
            default:
                name = "UNKNOWN (" + event + ")";
                break;
        }
        return name;
    }
    
    public static final int ANDROID_PRODUCT_TYPE_CONSUMABLE                 = 1;
    public static final int ANDROID_PRODUCT_TYPE_NON_CONSUMABLE             = 2;

    // Callback values from Java to game code.
    public static final int IAP_CALLBACK_TRANSACTION_CANCELLED              = 1;
    public static final int IAP_CALLBACK_TRANSACTION_COMPLETED              = 2;
    public static final int IAP_CALLBACK_PRODUCT_DATA_RECEIVED              = 3;
    public static final int IAP_CALLBACK_TRANSACTION_FAILED                 = 4;
    public static final int IAP_CALLBACK_ADD_ITEM_ASYNCHRONOUSLY            = 5;
    public static final int IAP_CALLBACK_REMOVE_ITEM_ASYNCHRONOUSLY         = 6;
    public static final int IAP_CALLBACK_ITEM_NOT_AVAILABLE_IN_REGION       = 7;
    public static final int IAP_CALLBACK_TRANSACTION_TIMEOUT                = 8;
    public static final int IAP_CALLBACK_TRANSACTION_NOTIFY_USER_ASYNCHRONOUS_ITEMS_AWARDED = 9;
    
    /**
     * Non-null while a download thread runs. getDataFromServer refuses to start a second download
     * while it is set, and the thread clears it when doGetDataFromServer returns.
     */
    static Thread m_getDataFromServerThread = null;
    /**
     * JSON keys the inventory must carry: game and market at the top level, and a products array
     * whose entries have product, price_us and name.
     */
    private static String JSON_PROPERTY_GAME            = "game";
    private static String JSON_PROPERTY_MARKET          = "market";
    private static String JSON_PROPERTY_PRODUCTS        = "products";
    private static String JSON_PROPERTY_PRODUCTS_PRODUCT= "product";
    private static String JSON_PROPERTY_PRODUCTS_PRICE  = "price_us";
    private static String JSON_PROPERTY_PRODUCTS_NAME   = "name";

    /**
     * Starts doGetDataFromServer on a new thread and returns true, or returns false without doing
     * anything while an earlier download is still in progress. The result arrives later, on that
     * background thread, through instance.onInventoryReceived or onInventoryFailure, not through
     * the return value.
     */
    public static boolean getDataFromServer( final int iapVariant )
    {
        if( m_getDataFromServerThread != null )
            return false;

        m_getDataFromServerThread =
            new Thread() {
                public void run() {
                    doGetDataFromServer( iapVariant );
                    // Cleared after the download whether it succeeded or failed, because
                    // doGetDataFromServer catches its own exceptions.
                    m_getDataFromServerThread = null;
                }
            };
        m_getDataFromServerThread.start();

        return true;
    }

    /**
     * Loads the inventory from the bundled asset title.dat instead of the network, runs it through
     * a per-character transform, then parses it exactly as a download would. It runs on the
     * caller's thread. Any exception, including a failed sanity test, ends in
     * instance.onInventoryFailure.
     */
    public static void getLocalJSONData( final int iapVariant ) 
    {
        Debug.log("Getting local data...");
        try
        {
            InputStream inputStream =
                  GameLet.instance.getAssets().open("title.dat");
            int dataSize = inputStream.available();
            byte[] data = new byte[ dataSize ];

            inputStream.read(data);
            inputStream.close();
            final int PASSWORD = 1240715562;
            // Every two bytes become one char, so an odd trailing byte is dropped; 301 bytes give
            // 150 chars.
            char[] ddata = new char[ dataSize >> 1 ];
            for( int b = 0; b < ddata.length; ++b )
            {
                // The pair is read big-endian: the even byte supplies the high 8 bits and the odd
                // byte the low 8 bits.
                final int word =
                        ( GluUtil.unsignedByteToInt( data[ ( b << 1 ) ] ) << 8 ) |
                        GluUtil.unsignedByteToInt( data[ ( b << 1 ) | 1 ] );
                // b % 3 picks which byte of PASSWORD feeds offset (shifts of 0, 8 or 16 bits) and
                // which feeds highPart and shift (24, 16 or 8 bits). offset and highPart are both
                // multiplied by b, so for b = 0 they are 0 and the char is just the word shifted
                // right by shift, which is masked to 0..7.
                final int offset = ( ( PASSWORD >> ( ( b % 3 ) << 3 ) ) * b ) & 0xFF;
                final int highPart = ( ( ( PASSWORD >> ( ( 3 - ( b % 3 ) ) << 3 ) ) * b ) & 0xFF ) << 8;
                final int shift = ( ( PASSWORD >> ( ( 3 - ( b % 3 ) ) << 3 ) ) + b ) & 7;

                // highPart is subtracted only when it does not exceed word - offset. The
                // difference is then shifted right and truncated to a 16-bit char.
                ddata[ b ] = (char)( ( word - offset - ( highPart > word - offset ? 0 : highPart ) ) >> shift );
            }
            
            parseJSONData(ddata, iapVariant );
        }
        catch(Exception ex)
        {
            Debug.log("Failed to parse inventory: " + ex, ex);
            instance.onInventoryFailure();
        }
    }
    
    /**
     * The game name is ignored, so every provider fetches the same address. The property
     * "Glu-IAP-Inventory-URL" points it elsewhere.
     */
    private static String constructURL(final String gameName)
    {
        final String url = ( String )GameLet.instance.m_nativeProperties.get( "Glu-IAP-Inventory-URL" );
        return ( url != null ? url : "https://www.inventory.example/gunbros.txt" );
    }

    /**
     * Downloads the inventory for the given provider and hands it to the IAP instance.
     * @param iapVariant
     */
    static void doGetDataFromServer( final int iapVariant )
    {
            try
            {
                final InputStream inputStream;
                final byte[] data;
                final int dataSize;
                
                    // Runs on the background thread started by getDataFromServer. Any status other
                    // than HTTP_OK is thrown straight to the catch block, so the backend gets
                    // onInventoryFailure.
                    HttpURLConnection urlConnection = GluUtil.createURLConnection( constructURL( iapVariantToGluServerName( iapVariant ) ), 0 );
                    int responseCode = urlConnection.getResponseCode(); 
                    if(responseCode != HttpURLConnection.HTTP_OK)
                        throw new Exception("Bad response code: " + responseCode);
                    // A length of zero or less is treated as unknown, and the body is then read in
                    // chunks below.
                    dataSize = GluUtil.getContentLength( urlConnection );

                    inputStream = urlConnection.getInputStream();
                    
                // Datasize can be unknown...
                if( dataSize <= 0 )
                {
                    // Reads in 8192-byte chunks and regrows the collection by copying it each
                    // time. When each read fills the buffer, a 20000-byte body arrives as 8192 +
                    // 8192 + 3616 bytes and builds arrays of 8192, 16384 and 20000 bytes in turn.
                    byte[] buffer = new byte[ 1 << 13 ];
                    byte[] jsonDataCollection = null;
                    int dataRead = 0;
                    while( ( dataRead = inputStream.read( buffer ) ) != -1 )
                    {
                        // A read of 0 bytes adds nothing; only -1 ends the loop.
                        if( dataRead > 0 )
                        {
                            if( jsonDataCollection == null )
                            {
                                jsonDataCollection = new byte[ dataRead ];
                                System.arraycopy( buffer, 0, jsonDataCollection, 0, dataRead );
                            }
                            else
                            {
                                byte[] newCollection = new byte[ jsonDataCollection.length + dataRead ];
                                System.arraycopy( jsonDataCollection, 0, newCollection, 0, jsonDataCollection.length );
                                System.arraycopy( buffer, 0, newCollection, jsonDataCollection.length, dataRead );
                                jsonDataCollection = newCollection;
                            }
                        }
                    }

                    data = jsonDataCollection;
                }
                else
                {
                    // A single read() may return less than the whole body.
                    data = new byte[ dataSize ];
                    new DataInputStream( inputStream ).readFully( data );
                }
                // A failure to close is ignored, since the data is already in memory.
                try
                {
                    inputStream.close();
                }
                catch(Exception ex) {}
                // From here the code repeats parseJSONData(char[]): a sanity test, then one
                // Inventory per product keyed by its product id.
                MixedHash jsonData =
                    GluUtil.parseJSONAsMixedHash(GluUtil.byteArrayToCharArray(data));
                
                // Sanity test.
                String errorString = doSanityTestOnServerData( jsonData, iapVariant );
                if( errorString != null )
                    throw new Exception( "Sanity test failed: " + errorString );

                Debug.log("Successful get from server.");
                
                // A later product with the same product id replaces an earlier one in this table.
                Hashtable productDescriptions = new Hashtable();
                Vector products =
                    jsonData.getMixedHashVector(JSON_PROPERTY_PRODUCTS);
                for(int i = 0; i < products.size(); i++)
                {
                    Inventory item = new Inventory();
                    item.m_priceUS =
                        ((MixedHash)products.elementAt(i)).getString(
                                JSON_PROPERTY_PRODUCTS_PRICE);
                    item.m_name =
                        ((MixedHash)products.elementAt(i)).getString(
                                JSON_PROPERTY_PRODUCTS_NAME);
                    productDescriptions.put(
                            ((MixedHash)products.elementAt(i)).getString(
                                    JSON_PROPERTY_PRODUCTS_PRODUCT),
                            item);
                }
                // The backend receives the table on this background thread.
                instance.onInventoryReceived(productDescriptions);
            }
            catch(Exception ex)
            {
                Debug.log("Failed to parse inventory: " + ex, ex);
                instance.onInventoryFailure();
            }
    }
    
    /**
     * A null array throws before conversion; otherwise the bytes go through
     * GluUtil.byteArrayToCharArray and the char[] overload does the rest.
     */
    private static void parseJSONData( final byte[] dataSource, final int iapVariant ) throws Exception
    {
        if(dataSource == null)
            throw new Exception("Something went wrong.");
        parseJSONData( GluUtil.byteArrayToCharArray( dataSource ), iapVariant );
    }
    
    /**
     * Parses the data, validates it with doSanityTestOnServerData and builds the product table,
     * which instance.onInventoryReceived receives on success; it needs instance to be set. Every
     * failure is thrown to the caller, and getLocalJSONData turns it into onInventoryFailure.
     */
    private static void parseJSONData( final char[] dataSource, final int iapVariant ) throws Exception
    {
        if(dataSource == null)
            throw new Exception("Something went wrong.");
        MixedHash jsonData =
            GluUtil.parseJSONAsMixedHash(dataSource);
        
        // Sanity test.
        String errorString = doSanityTestOnServerData( jsonData, iapVariant );
        if( errorString != null )
            throw new Exception( "Sanity test failed: " + errorString );

        Debug.log("Successful get from server.");
        
        Hashtable productDescriptions = new Hashtable();
        Vector products =
            jsonData.getMixedHashVector(JSON_PROPERTY_PRODUCTS);
        for(int i = 0; i < products.size(); i++)
        {
            Inventory item = new Inventory();
            item.m_priceUS =
                ((MixedHash)products.elementAt(i)).getString(
                        JSON_PROPERTY_PRODUCTS_PRICE);
            item.m_name =
                ((MixedHash)products.elementAt(i)).getString(
                        JSON_PROPERTY_PRODUCTS_NAME);
            productDescriptions.put(
                    ((MixedHash)products.elementAt(i)).getString(
                            JSON_PROPERTY_PRODUCTS_PRODUCT),
                    item);
        }
        instance.onInventoryReceived(productDescriptions);
    }
    
    // For testing purposes.
    private static void printTestJSONParse( MixedHash jsonData )
    {
        // Logs game, market and products 0, 4 and 11, so the products array needs at least 12
        // entries or Vector.elementAt throws.
        Debug.log("Parsed the JSON. (probably) Lets see what we have...");
        Debug.log(JSON_PROPERTY_GAME + "=" +
                jsonData.getString(JSON_PROPERTY_GAME));
        Debug.log(JSON_PROPERTY_MARKET + "=" +
                jsonData.getString(JSON_PROPERTY_MARKET));
        Debug.log("first product=" +
                  ((MixedHash)(
                          jsonData.getMixedHashVector(
                          JSON_PROPERTY_PRODUCTS)
                          ).elementAt(0)
                          ).getString(JSON_PROPERTY_PRODUCTS_PRODUCT));
        Debug.log("fifth price=" +
                  ((MixedHash)(
                          jsonData.getMixedHashVector(
                          JSON_PROPERTY_PRODUCTS)
                          ).elementAt(4)
                          ).getString(JSON_PROPERTY_PRODUCTS_PRICE));
        Debug.log("twelth name=" +
                  ((MixedHash)(
                          jsonData.getMixedHashVector(
                          JSON_PROPERTY_PRODUCTS)
                          ).elementAt(11)
                          ).getString(JSON_PROPERTY_PRODUCTS_NAME));
    }

    /**
     * Returns null when the data passes, otherwise the message for the first check that fails. The
     * checks run in this order: data present, game equal to "brawler", market equal to the
     * provider's server name, a non-empty products array, the first product's product, price_us
     * and name present, and no price starting with "-". For example, a market of "test" passes
     * only for IAP_PROVIDER_NONE.
     */
    private static String doSanityTestOnServerData(MixedHash jsonData, int iapVariant)
    {
        final String errorString;
        if(jsonData == null)
            errorString = "props is null";
        else if(jsonData.getString(JSON_PROPERTY_GAME) == null)
            errorString = JSON_PROPERTY_GAME + " prop is null";
        else if(!jsonData.getString(JSON_PROPERTY_GAME).equals("brawler"))
            errorString = JSON_PROPERTY_GAME + " is wrong. expected brawler got " +
                    jsonData.getString(JSON_PROPERTY_GAME);
        else if(jsonData.getString(JSON_PROPERTY_MARKET) == null)
            errorString = JSON_PROPERTY_MARKET + " prop is null";
        else if(!jsonData.getString(JSON_PROPERTY_MARKET).equals(
                iapVariantToGluServerName( iapVariant ) ) )
            errorString =
                JSON_PROPERTY_MARKET + " is wrong. expected " +
                iapVariantToGluServerName( iapVariant ) +
                " got " + jsonData.getString(JSON_PROPERTY_MARKET);
        else
        {
            Vector products =
                jsonData.getMixedHashVector(JSON_PROPERTY_PRODUCTS);
            if(products == null)
                errorString = JSON_PROPERTY_PRODUCTS + " prop is null";
            else if(products.size() == 0)
                errorString = "no " + JSON_PROPERTY_PRODUCTS + " on array";
            else if(((MixedHash)products.elementAt(0)).getString(
                    JSON_PROPERTY_PRODUCTS_PRODUCT)
                    == null)
                errorString = "first product property \"" +
                        JSON_PROPERTY_PRODUCTS_PRODUCT + "\" is null";
            else if(((MixedHash)products.elementAt(0)).getString(
                    JSON_PROPERTY_PRODUCTS_PRICE)
                    == null)
                errorString = "first product property \"" +
                    JSON_PROPERTY_PRODUCTS_PRICE + "\" is null";
            else if(((MixedHash)products.elementAt(0)).getString(
                    JSON_PROPERTY_PRODUCTS_NAME)
                    == null)
                errorString = "first product property \"" +
                    JSON_PROPERTY_PRODUCTS_NAME + "\" is null";
            else
            {
                // A negative price is detected by a leading minus sign on the price string;
                // "-0.99" at index 3 returns "product 3 has negative value.".
                for(int i = 0; i < products.size(); ++i)
                    if( ( ( MixedHash )products.elementAt(i) ).getString(
                            JSON_PROPERTY_PRODUCTS_PRICE
                            ).startsWith("-"))
                        return "product " + i + " has negative value.";
                
                errorString = null;
            }
        }
        return errorString;
    }

    /**
     * Fetches the IAPView held by the overlay group at slot VIEW_IAP_VIEW. The casts assume that
     * slot holds a GCOGView wrapping an IAPView.
     */
    public static IAPView getIAPView()
    {
        return( ( IAPView ) ( ( GluCanvasOverlayGroup.GCOGView ) GluCanvasOverlayGroup.instance.m_views.elementAt( GluCanvasOverlayGroup.VIEW_IAP_VIEW ) ).m_view );
    }
    
    /**
     * True only when the active backend is a GluPaypal instance, and false when there is no
     * backend.
     */
    public static boolean doesIAPHaveButton()
    {
        return ( instance != null ? ( instance instanceof GluPaypal) : false );
    }
    
    /**
     * Overlay view with two subviews, a button area and a dialog, each with its own screen
     * rectangle. Its position and size in GluCanvasOverlayGroup are the union of the visible
     * subview rectangles, and it hides itself when none is visible.
     */
    public static class IAPView extends View
    {
        public                  IAPView( final Context context )
        {
            // Layout sizes are scaled before any drawing. Each subview rectangle starts with -1 on
            // every side, the marker recalculateIAPViewBounds uses to skip a subview that has no
            // bounds.
            super( context );

            scaleLayoutConstants();
            
            for( int i = 0; i < m_subviewRects.length; ++i )
                m_subviewRects[ i ] = new Rect( -1, -1, -1, -1 );

            m_textPaint = new Paint();
            m_textPaint.setAntiAlias(true);
            m_textPaint.setFilterBitmap(true);
            m_textPaint.setTextSize( FONT_SIZE );
            m_textPaint.setColor( 0XC0FFFFFF );
            m_textPaint.setTextAlign( Paint.Align.CENTER );
            m_textPaint.setFakeBoldText(true);
            
            m_roundRectOuterPaint = new Paint();
            m_roundRectOuterPaint.setAntiAlias(true);
            m_roundRectOuterPaint.setStrokeWidth( ROUND_RECT_STROKE_WIDTH );
            m_roundRectOuterPaint.setColor( 0XC01BA038 );
            
            m_roundRectInnerPaint = new Paint();
            m_roundRectInnerPaint.setAntiAlias(true);
            m_roundRectInnerPaint.setStrokeWidth( ROUND_RECT_STROKE_WIDTH );
            m_roundRectInnerPaint.setColor( 0XC02BFF59 );
        }
        
        private void scaleLayoutConstants()
        {
            // Every size is defined for a reference G1 screen in the g1_* constants and scaled
            // through GluUtil.scaleRelativeToG1 into the instance fields that drawing uses.
            FONT_SIZE = GluUtil.scaleRelativeToG1( g1_FONT_SIZE );
            ROUND_RECT_STROKE_WIDTH = GluUtil.scaleRelativeToG1( g1_ROUND_RECT_STROKE_WIDTH );

            BUTTON_WIDTH = GluUtil.scaleRelativeToG1( g1_BUTTON_WIDTH );
            BUTTON_HEIGHT = GluUtil.scaleRelativeToG1( g1_BUTTON_HEIGHT );
            BUTTON_BOTTOM_MARGIN = GluUtil.scaleRelativeToG1( g1_BUTTON_BOTTOM_MARGIN );
            BUTTON_CENTER_MARGIN = GluUtil.scaleRelativeToG1( g1_BUTTON_CENTER_MARGIN );
            
            DIALOG_WIDTH = GluUtil.scaleRelativeToG1( g1_DIALOG_WIDTH_LANDSCAPE );
            DIALOG_HEIGHT = GluUtil.scaleRelativeToG1( g1_DIALOG_HEIGHT_LANDSCAPE );
            
            if( GluUtil.isPortraitMode() )
            {
                // XOR swap of width and height for portrait mode, so 280 x 150 becomes 150 x 280
                // in scaled units. It works because the two operands are distinct fields.
                DIALOG_WIDTH ^= DIALOG_HEIGHT;
                DIALOG_HEIGHT ^= DIALOG_WIDTH;
                DIALOG_WIDTH ^= DIALOG_HEIGHT;
            }
        }

        /**
         * Takes the union of the visible subviews whose left edge is not -1, starting from the
         * 0xFFFF and -0xFFFF sentinels so the first rectangle sets all four edges. Example: a
         * button at (10, 20, 70, 60) and a dialog at (0, 0, 320, 240) give position (0, 0) and
         * size 320 x 240. With neither visible, the overlay view is hidden and its position is
         * left as it was.
         */
        private void recalculateIAPViewBounds()
        {
            int x1 = 0xFFFF;
            int y1 = 0xFFFF;
            int x2 = -0xFFFF;
            int y2 = -0xFFFF;

            boolean visible = false;
            for( int i = 0; i < m_subviewRects.length; ++i )
            {
                if( m_subviewRects[ i ].left != -1 &&
                    isSubviewVisible( i ) )
                {
                    visible = true;
                    x1 = Math.min( x1, m_subviewRects[ i ].left );
                    y1 = Math.min( y1, m_subviewRects[ i ].top );
                    x2 = Math.max( x2, m_subviewRects[ i ].right );
                    y2 = Math.max( y2, m_subviewRects[ i ].bottom );
                }
            }
            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_IAP_VIEW, visible );
            if( visible )
            {
                GluCanvasOverlayGroup.instance.setViewXY( GluCanvasOverlayGroup.VIEW_IAP_VIEW, x1, y1 );
                GluCanvasOverlayGroup.instance.setViewWH( GluCanvasOverlayGroup.VIEW_IAP_VIEW, x2 - x1, y2 - y1 );
            }
        }
        
        /**
         * A subview's bit is 1 << index, so IAP_SUBVIEW_PAYPAL_BUTTON uses bit 1 and
         * IAP_SUBVIEW_DIALOG uses bit 2.
         */
        public boolean isSubviewVisible( final int subview )
        {
            return ( ( ( m_subviewMask & ( 1 << subview ) ) != 0 ) );
        }
        
        /**
         * Hiding clears the bit and resets the rectangle to -1, and that call recomputes the
         * bounds. Showing only sets the bit, so setSubviewBounds must also be called before a
         * shown subview counts toward the bounds.
         */
        public void setSubviewVisible( final int subview, final boolean visible )
        {
            if( visible )
            {
                m_subviewMask |= ( 1 << subview );
                recalculateIAPViewBounds();
            }
            else
            {
                m_subviewMask &= ~( 1 << subview );
                setSubviewBounds( subview, -1, -1, -1, -1 );
            }
        }

        /**
         * Writes all four edges and recomputes the overlay bounds at once. Coordinates are in the
         * same space as the overlay rectangle, and onDraw subtracts the overlay's own origin to
         * get local offsets.
         */
        public void setSubviewBounds( final int subview, final int x1, final int y1, final int x2, final int y2 )
        {
            m_subviewRects[ subview ].left = x1;
            m_subviewRects[ subview ].top = y1;
            m_subviewRects[ subview ].right = x2;
            m_subviewRects[ subview ].bottom = y2;
            recalculateIAPViewBounds();
        }
        
        @Override
        public void onDraw(final Canvas canvas)
        {
            // The overlay's current rectangle gives the view's origin, so each subview is drawn at
            // its offset from that origin.
            final Rect IAPViewBounds = ( ( GluCanvasOverlayGroup.GCOGView ) GluCanvasOverlayGroup.instance.m_views.elementAt( GluCanvasOverlayGroup.VIEW_IAP_VIEW ) ).m_rect;
            if( isSubviewVisible( IAP_SUBVIEW_PAYPAL_BUTTON ) && GluPaypal.instance != null )
            {
                final int dx = ( m_subviewRects[ IAP_SUBVIEW_PAYPAL_BUTTON ].left - IAPViewBounds.left );
                final int dy = ( m_subviewRects[ IAP_SUBVIEW_PAYPAL_BUTTON ].top - IAPViewBounds.top );
                canvas.translate( dx, dy );
                canvas.translate( -dx, -dy );
            }
            if( isSubviewVisible( IAP_SUBVIEW_DIALOG ) )
            {
                final int dx = ( m_subviewRects[ IAP_SUBVIEW_DIALOG ].left - IAPViewBounds.left );
                final int dy = ( m_subviewRects[ IAP_SUBVIEW_DIALOG ].top - IAPViewBounds.top );
                canvas.translate( dx, dy );

                // Advance the opening animation.
                final long now = System.currentTimeMillis();
                // The timer grows by the real milliseconds elapsed between frames.
                // onWindowVisibilityChanged resets m_lastTickTime when the view reappears, so
                // hidden time is not counted.
                m_dialogTimer += ( int )( now - m_lastTickTime );
                m_lastTickTime = now;
                
                if( m_dialogTimer > 0 )
                {
                    // The box grows linearly over DIALOG_OPEN_TIME. At 250 ms, with DIALOG_WIDTH
                    // 280 and DIALOG_HEIGHT 150, it is 140 x 75; from 500 ms on it stays 280 x
                    // 150.
                    final int dialogWidth = DIALOG_WIDTH * Math.min( m_dialogTimer, DIALOG_OPEN_TIME ) / DIALOG_OPEN_TIME;
                    final int dialogHeight = DIALOG_HEIGHT * Math.min( m_dialogTimer, DIALOG_OPEN_TIME ) / DIALOG_OPEN_TIME;
                    if( dialogWidth > 0 && dialogHeight > 0 )
                    {
                        // The centre is computed from the screen size: with a 480-wide screen and
                        // a width of 140, left is (480 - 140) >> 1 = 170.
                        m_outerRectBounds.left = ( GluUtil.getScreenWidth() - dialogWidth ) >> 1;
                        m_outerRectBounds.top = ( GluUtil.getScreenHeight() - dialogHeight ) >> 1;
                        m_outerRectBounds.right = m_outerRectBounds.left + dialogWidth;
                        m_outerRectBounds.bottom = m_outerRectBounds.top + dialogHeight;

                        // The inner box is inset by the stroke width on each side and is drawn
                        // only while it still has positive width and height, so not until the box
                        // is wider and taller than twice the stroke width.
                        m_innerRectBounds.left = m_outerRectBounds.left + ROUND_RECT_STROKE_WIDTH;
                        m_innerRectBounds.top = m_outerRectBounds.top + ROUND_RECT_STROKE_WIDTH;
                        m_innerRectBounds.right = m_outerRectBounds.right - ROUND_RECT_STROKE_WIDTH;
                        m_innerRectBounds.bottom = m_outerRectBounds.bottom - ROUND_RECT_STROKE_WIDTH;

                        if( m_innerRectBounds.right > m_innerRectBounds.left &&
                            m_innerRectBounds.bottom > m_innerRectBounds.top )
                            canvas.drawRoundRect( m_innerRectBounds, ROUND_RECT_STROKE_WIDTH, ROUND_RECT_STROKE_WIDTH, m_roundRectInnerPaint );
                            
                        canvas.drawRoundRect( m_outerRectBounds, ROUND_RECT_STROKE_WIDTH, ROUND_RECT_STROKE_WIDTH, m_roundRectOuterPaint );

                        // Button rectangles are set once the dialog is fully open. With a 480-wide
                        // screen and scaled BUTTON_CENTER_MARGIN 24 and BUTTON_WIDTH 60, the
                        // positive button spans 168..228, the negative 252..312 and the neutral
                        // 210..270, each with its bottom BUTTON_BOTTOM_MARGIN above the box
                        // bottom.
                        if( m_dialogTimer >= DIALOG_OPEN_TIME )
                        {
                            m_buttonPositiveRectBounds.bottom = ( int )m_outerRectBounds.bottom - BUTTON_BOTTOM_MARGIN;
                            m_buttonPositiveRectBounds.top = m_buttonPositiveRectBounds.bottom - BUTTON_HEIGHT;

                            m_buttonPositiveRectBounds.right = ( GluUtil.getScreenWidth() - BUTTON_CENTER_MARGIN ) >> 1;
                            m_buttonPositiveRectBounds.left = m_buttonPositiveRectBounds.right - BUTTON_WIDTH;

                            m_buttonNegativeRectBounds.bottom = m_buttonPositiveRectBounds.bottom;
                            m_buttonNegativeRectBounds.top = m_buttonPositiveRectBounds.top;
                            m_buttonNegativeRectBounds.left = ( GluUtil.getScreenWidth() + BUTTON_CENTER_MARGIN ) >> 1;
                            m_buttonNegativeRectBounds.right = m_buttonNegativeRectBounds.left + BUTTON_WIDTH;

                            m_buttonNeutralRectBounds.bottom = m_buttonPositiveRectBounds.bottom;
                            m_buttonNeutralRectBounds.top = m_buttonPositiveRectBounds.top;
                            m_buttonNeutralRectBounds.left = ( GluUtil.getScreenWidth() - BUTTON_WIDTH ) >> 1;
                            m_buttonNeutralRectBounds.right = m_buttonNeutralRectBounds.left + BUTTON_WIDTH;
                        }
                    }
                }
                canvas.translate( -dx, -dy );
            }
            
            // Requests another frame every time, so the view keeps redrawing and the opening
            // animation keeps advancing.
            invalidate();
        }
        
        @Override
        public boolean onTouchEvent(final MotionEvent event)
        {
            final Rect IAPViewBounds = ( ( GluCanvasOverlayGroup.GCOGView ) GluCanvasOverlayGroup.instance.m_views.elementAt( GluCanvasOverlayGroup.VIEW_IAP_VIEW ) ).m_rect;
            if( isSubviewVisible( IAP_SUBVIEW_DIALOG ) )
            {
                // Buttons are hit-tested only after the opening animation ends, because onDraw
                // sets their rectangles at that point.
                if( m_dialogTimer >= DIALOG_OPEN_TIME )
                {
                    final int x =
                        ( int )event.getX();
                    final int y =
                        ( int )event.getY();
                    // The dialog buttons have no action.
                    if( m_dialogType == DIALOG_TYPE_YES_NO )
                    {
                        if( GluUtil.isInRect( m_buttonPositiveRectBounds, x, y ) )
                        {
                        }
                        else if( GluUtil.isInRect( m_buttonNegativeRectBounds, x, y ) )
                        {
                        }
                    }
                    else if( m_dialogType == DIALOG_TYPE_ALERT )
                    {
                        if( GluUtil.isInRect( m_buttonNeutralRectBounds, x, y ) )
                        {
                        }
                    }
                }
                
                // The open dialog takes every touch.
                return true;
            }
            else if( isSubviewVisible( IAP_SUBVIEW_PAYPAL_BUTTON ) && GluPaypal.instance != null )
            {
                return false;
            }
            return false;
        }

        @Override
        public void onWindowVisibilityChanged( final int visibility )
        {
            super.onWindowVisibilityChanged( visibility );
            // Hiding the window restarts the opening animation from zero. Showing it resets the
            // frame clock so the first frame does not add the hidden interval.
            if( visibility == View.INVISIBLE )
            {
                m_dialogTimer = 0;
            }
            else if( visibility == View.VISIBLE )
            {
                m_lastTickTime = System.currentTimeMillis();
            }
        }

        static private final int DIALOG_OPEN_TIME                       = 500; // Open in 500 ms.
        static private final int TRANSPARENCY_MASK                      = 0XC0000000; // Alpha 0xC0.
        
        public static final int DIALOG_TYPE_YES_NO                      = 1;
        public static final int DIALOG_TYPE_ALERT                       = 2;

        /**
         * Sizes in G1 reference pixels; scaleLayoutConstants copies scaled versions into the
         * fields below.
         */
        private static final int g1_FONT_SIZE                           = 18;
        private static final int g1_ROUND_RECT_STROKE_WIDTH             = 6;
        
        private static final int g1_DIALOG_WIDTH_LANDSCAPE              = 280;
        private static final int g1_DIALOG_HEIGHT_LANDSCAPE             = 150;
        
        private static final int g1_BUTTON_WIDTH                        = 60;
        private static final int g1_BUTTON_HEIGHT                       = 40;
        private static final int g1_BUTTON_BOTTOM_MARGIN                = 12;
        private static final int g1_BUTTON_CENTER_MARGIN                = 24;
        
        /**
         * These instance copies start at the unscaled values and are replaced in the constructor.
         */
        private int FONT_SIZE                                           = g1_FONT_SIZE;
        private int ROUND_RECT_STROKE_WIDTH                             = g1_ROUND_RECT_STROKE_WIDTH;
        
        private int DIALOG_WIDTH                                        = g1_DIALOG_WIDTH_LANDSCAPE;
        private int DIALOG_HEIGHT                                       = g1_DIALOG_HEIGHT_LANDSCAPE;
        
        private int BUTTON_WIDTH                                        = g1_BUTTON_WIDTH;
        private int BUTTON_HEIGHT                                       = g1_BUTTON_HEIGHT;
        private int BUTTON_BOTTOM_MARGIN                                = g1_BUTTON_BOTTOM_MARGIN;
        private int BUTTON_CENTER_MARGIN                                = g1_BUTTON_CENTER_MARGIN;
        
        private Paint m_textPaint                                       = null;
        private Paint m_roundRectOuterPaint                             = null;
        private Paint m_roundRectInnerPaint                             = null;

        private int m_dialogTimer                                       = 0; // Open in DIALOG_OPEN_TIME ms.
        /**
         * Wall-clock time of the last frame, in milliseconds from System.currentTimeMillis.
         */
        private long m_lastTickTime                                     = 0;
        
        private RectF m_innerRectBounds                                 = new RectF();
        private RectF m_outerRectBounds                                 = new RectF();

        private Rect m_buttonPositiveRectBounds                         = new Rect();
        private Rect m_buttonNegativeRectBounds                         = new Rect();
        private Rect m_buttonNeutralRectBounds                          = new Rect();

        /**
         * Selects which buttons onTouchEvent tests: DIALOG_TYPE_YES_NO tests the positive and
         * negative buttons, DIALOG_TYPE_ALERT the neutral one, and 0 tests none.
         */
        private int m_dialogType                                        = 0;
        /**
         * Bit i set means subview i is visible. m_subviewRects[i] holds that subview's rectangle,
         * or -1 on every edge when unset.
         */
        private int m_subviewMask                                       = 0;
        private Rect[] m_subviewRects                                   = new Rect[ IAP_SUBVIEW_COUNT ];
    }

}
