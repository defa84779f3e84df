/*
 * Connects the game to the Tapjoy SDK. It passes on point spending, point refreshes, featured-app
 * and banner-ad requests and pay-per-action reports, and stores the SDK's callback results in
 * fields the game reads later. A per-device record of points and item counts is written as a
 * 256-byte header followed by two item lists. That file is moved from a local to a secure save
 * directory, checked for integrity, and reset when its stored device key stops matching. tick
 * starts everything on its fifth call and counts down three retry timers that failure callbacks
 * arm. initUserData must run before point callbacks are accepted, and onDestroy clears the shared
 * instance.
 */
package com.nordanix.android;

import android.view.View;

import com.tapjoy.ab;
import com.tapjoy.ak;
import com.tapjoy.aq;
import com.tapjoy.ar;
import com.tapjoy.b;
import com.tapjoy.bq;
import com.tapjoy.bs;
import com.tapjoy.bv;
import com.tapjoy.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

/**
 * The constructor publishes the object through the static instance field, so other classes and the
 * static onDestroy reach it from there; the five interfaces let the same object be passed to the
 * SDK as the receiver of several kinds of callback.
 */
public class GluTapjoy implements ak, ar, bq, bs, d
{
	public static final String TAPJOY_STATUS_FILENAME = "tapjoy.dat";
	/**
	 * Both retry delays are counted down by tick in the same units as its msDt argument.
	 */
	private static final int RETRY_TIMER = 10000;
	private static final int UPDATE_POINTS_RETRY_TIMER = 60000 / 1;
	/**
	 * Sentinel that marks a retry timer as idle; tick only counts down timers that differ from it.
	 */
	private static final int DO_NOT_RETRY = 0x00FACADE;
	
	public static final int TAPJOY_EVENT_OPEN_INTERFACE						= 1;
	public static final int TAPJOY_EVENT_CLOSE_INTERFACE					= 2;
	public static final int TAPJOY_EVENT_GET_TJ_POINTS						= 3;
	public static final int TAPJOY_EVENT_CONSUME_TJ_POINTS					= 4;
	public static final int TAPJOY_EVENT_TICK								= 5;

	public static final int TAPJOY_EVENT_CAN_DISPLAY_INTERFACE 				= 6;
	public static final int TAPJOY_EVENT_IS_INTERFACE_OPEN 					= 7;
	public static final int TAPJOY_EVENT_GET_LAST_CONSUMED 					= 8;
	public static final int TAPJOY_EVENT_HANDLE_RESUME 						= 9;
	public static final int TAPJOY_EVENT_SHOW_IAP_INTERFACE 				= 10;	
	public static final int TAPJOY_EVENT_GET_REMAINING_ITEM_COUNT 			= 11;
	public static final int TAPJOY_EVENT_CONSUME_VIRTUAL_GOOD 				= 12;
	public static final int TAPJOY_EVENT_ARE_ALL_ITEMS_CLAIMED 				= 13;	
	public static final int TAPJOY_EVENT_IS_TAPJOY_READY 					= 14;
	public static final int TAPJOY_EVENT_GET_LAST_POINT_TOTAL 				= 15;
	public static final int TAPJOY_EVENT_SHOW_FEATURED_APP 					= 16;
	public static final int TAPJOY_EVENT_IS_FEATURED_APP_READY 				= 17;
	public static final int INCENTIVE_EVENT_REPORT_PAY_PER_ACTION_COMPLETE 	= 24;

	//  Featured app ad events
	public static final int TAPJOY_EVENT_GET_FEATURED_AMOUNT 				= 100;
	public static final int TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY 			= 101;
	/**
	 * IDs 200 to 207 are answered by getFeaturedAppStringAttribute, while 100 and 101 are answered
	 * by getFeaturedAppIntAttribute; any other ID is logged there and gives null or 0.
	 */
	public static final int TAPJOY_EVENT_GET_FEATURED_STORE_ID 				= 201;
	public static final int TAPJOY_EVENT_GET_FEATURED_APP_NAME 				= 202;	
	public static final int TAPJOY_EVENT_GET_FEATURED_APP_DESCRIPTION 		= 203;
	public static final int TAPJOY_EVENT_GET_FEATURED_COST 					= 200;
	public static final int TAPJOY_EVENT_GET_FEATURED_TARGET_URL 			= 205;
	public static final int TAPJOY_EVENT_GET_FEATURED_FULLSCREEN_URL 		= 206;
	public static final int TAPJOY_EVENT_GET_FEATURED_ICON_URL 				= 204;
	public static final int TAPJOY_EVENT_GET_FEATURED_CURRENCY_NAME 		= 207;

	static public GluTapjoy instance = null;
	public int m_lastConsumed = 0;
	public int m_tickCount = 0;
	public boolean m_gotDataFromServer = false;
	public tTapjoyData m_userData = null;
	/**
	 * Each timer is armed by a failure callback and disarmed by tick, back to DO_NOT_RETRY, just
	 * before it retries.
	 */
	private int m_updatePointsRetryTimer = DO_NOT_RETRY;
	private int m_featuredAppRetryTimer = DO_NOT_RETRY;
	private int m_bannerAdRetryTimer = DO_NOT_RETRY;
	/**
	 * Set only when moving the old file fails, so that getDataFile keeps using the old path for
	 * the rest of this object's life.
	 */
	private boolean m_usingOldTapjoyFile = false;
	
	public static class TapjoyItem
	{
		public String itemId = null;
		public int itemCount = 0;
		/**
		 * Always written to and read from the file as 32 bytes, which keeps each item record the
		 * same size apart from its id string.
		 */
		public byte[] reserved = new byte[32];
		
		public TapjoyItem(String in_itemId, int in_itemCount)
		{
			itemId = in_itemId;
			itemCount = in_itemCount;
			GluUtil.zero(reserved);
		}
	};
	
	public static class TapjoyItemList
	{
		/**
		 * Items are found by a linear scan comparing ids with equals, so each id appears at most
		 * once as long as entries come through addOrModify.
		 */
		public Vector m_itemList = new Vector();
		
		/**
		 * Replaces the count rather than adding to it: calling with ("gem", 3) and then ("gem", 5)
		 * leaves one entry with count 5.
		 */
		public void addOrModify(String in_itemId, int in_total)
		{
			for(int i = 0; i < m_itemList.size(); ++i)
			{
				if( ((TapjoyItem)m_itemList.elementAt(i)).itemId.equals(in_itemId) )
				{
					((TapjoyItem)m_itemList.elementAt(i)).itemCount = in_total;
					return;
				}
			}
			
			TapjoyItem tapjoyItem = new TapjoyItem(in_itemId, in_total);
			m_itemList.addElement(tapjoyItem);
		}
		
		/**
		 * An id not in the list counts as 0, which lets getRemainingCount work on items that were
		 * never granted or never used.
		 */
		public int getItemCount(String in_itemId)
		{
			int itemCount = 0;
			
			for(int i = 0; i < m_itemList.size(); ++i)
			{
				if( ((TapjoyItem)m_itemList.elementAt(i)).itemId.equals(in_itemId) )
				{
					itemCount = ((TapjoyItem)m_itemList.elementAt(i)).itemCount;
					break;
				}
			}
			
			return itemCount;
		}
		
		/**
		 * Entries are appended, not merged, so reading into a list that isn't empty keeps the old
		 * entries. The loop stops at the empty-id terminator that write emits, leaving the stream
		 * at the start of the next list.
		 */
		public void read(FileInputStream io) throws IOException
		{
			while( io.available() > 0 )
			{
				String itemId = GluUtil.readStringASCII(io);
				if(itemId.equals(""))
				{
					break;
				}
				
				int itemCount = GluUtil.readInt(io);
				
				TapjoyItem tapjoyItem = new TapjoyItem(itemId, itemCount);
				GluUtil.readByteArray(io, tapjoyItem.reserved);
				
				m_itemList.addElement(tapjoyItem);
			}
		}
		
		public void reset()
		{
			m_itemList.removeAllElements();
		}
		
		public void write(FileOutputStream io) throws IOException
		{
			for(int i = 0; i < m_itemList.size(); ++i)
			{
				GluUtil.writeStringASCII(io, ((TapjoyItem)m_itemList.elementAt(i)).itemId);
				GluUtil.writeInt(io, ((TapjoyItem)m_itemList.elementAt(i)).itemCount);
				GluUtil.writeByteArray(io, ((TapjoyItem)m_itemList.elementAt(i)).reserved);
			}
			
			// Every list ends with one zero byte (an empty id), so read() stops there; an empty
			// list is that byte alone.
			io.write(0);
		}
	}
	
	public static class tTapjoyData
	{
		/**
		 * Size of the fixed header: 4 + 4 + 32 + 216 reserved bytes add up to 256.
		 */
		public static final int TAPJOY_DATA_SIZE = 256;
		public static final int UDID_LENGTH = 32;
		
		public int m_totalPointsHandled 		= 0; // 4
		public int m_remainingPointsToAward 	= 0; // 4
		public byte[] m_udid					= new byte[UDID_LENGTH];	//  always 32 entries.
		/**
		 * 256 - 4 - 4 - 32 = 216 bytes of padding, kept zero by setDefault and carried through
		 * read and write.
		 */
		public byte m_reserved[]				= new byte[ TAPJOY_DATA_SIZE - 4 - 4 - UDID_LENGTH ];
		public TapjoyItemList m_allItemsList	= new TapjoyItemList();
		public TapjoyItemList m_usedItemsList	= new TapjoyItemList();

		public tTapjoyData()
		{
			setDefault();
		}
		
		private byte[] getAdjustedUDID()
		{
			// Zero-filled first, so bytes past the end of a device ID shorter than 32 characters
			// stay 0.
			byte adjustedUDID[] = new byte[m_udid.length];
			GluUtil.zero(adjustedUDID);

			//  offset each device ID character by a position-dependent amount
			char[] deviceIDInChar = GameLet.instance.m_deviceID.toCharArray();
			for(int i = 0; i < deviceIDInChar.length && i < adjustedUDID.length; ++i)
			{
				// Character i is shifted by 2i+1, so index 0 gets +1 and index 3 gets +7. The cast
				// keeps only the low 8 bits, and characters past index 31 are ignored.
				adjustedUDID[i] = (byte)((int)deviceIDInChar[i] + (i + 1 + i));
			}
			
			return adjustedUDID;
		}
		
		/**
		 * Leaves both item lists alone; reset also clears them. The key is rebuilt from the
		 * current device ID.
		 */
		private void setDefault()
		{
			m_totalPointsHandled 		= 0;
			m_remainingPointsToAward 	= 0;
			GluUtil.zero(m_reserved);

			setUDID();
		}
		
		public void addOrModifyTotal(String itemId, int count)
		{
			m_allItemsList.addOrModify(itemId, count);
		}
		
		/**
		 * An empty item list counts as fully claimed. Any item whose remaining count is non-zero,
		 * negative included, makes the result false.
		 */
		public boolean areAllItemsClaimed()
		{
			boolean areAllItemsClaimed = true;

			for(int i = 0; i < m_allItemsList.m_itemList.size(); ++i)
			{
				if( getRemainingCount( ((TapjoyItem)m_allItemsList.m_itemList.elementAt(i)).itemId ) != 0 )
				{
					areAllItemsClaimed = false;
					break;
				}
			}

			return areAllItemsClaimed;
		}
		
		/**
		 * Succeeds only when remaining >= count. For example, with 5 granted and 2 used, consuming
		 * 3 leaves remaining at 3, so used becomes 5. Consuming 4 instead is refused and nothing
		 * changes.
		 */
		public boolean consumeItem(String itemId, int count)
		{
			boolean sucessfullConsumption = true;
			
			// make sure you can actually use the items in the remaining list
			int remainingCount = getRemainingCount(itemId);
			if( remainingCount < count )
			{
				Debug.log("Could not consume " + itemId + "    remaining=" + remainingCount + "   count=" + count);
				sucessfullConsumption = false;
			}
			else
			{
				int currentCount = m_usedItemsList.getItemCount(itemId);
				m_usedItemsList.addOrModify( itemId, (currentCount + count) );
			}
			
			return sucessfullConsumption;
		}
		
		/**
		 * Compares the stored key byte by byte with a key rebuilt from the current device ID, so a
		 * file copied from a device with a different ID fails the check.
		 */
		public boolean doesUDIDMatch()
		{
			boolean udidMatch = true;
			byte adjustedUDID[] = getAdjustedUDID();
			
			for(int i = 0; i < adjustedUDID.length && i < m_udid.length; ++i)
			{
				if(m_udid[i] != adjustedUDID[i])
				{
					udidMatch = false;
					break;
				}
			}
			
			return udidMatch;
		}
		
		public int getRemainingCount(String itemId)
		{
			int remainingCount = m_allItemsList.getItemCount(itemId) - m_usedItemsList.getItemCount(itemId);
			return remainingCount;
		}
		
		/**
		 * Fields are read in the same order write emits them. A key mismatch or any exception
		 * resets the data to defaults for this device and returns false.
		 */
		public boolean read(FileInputStream io)
		{
			boolean dataLoadSuccess = true;
			try
			{
				m_totalPointsHandled = GluUtil.readInt(io);
				m_remainingPointsToAward = GluUtil.readInt(io);
				GluUtil.readByteArray(io, m_udid);
				GluUtil.readByteArray(io, m_reserved);

				m_allItemsList.read(io);
				m_usedItemsList.read(io);
				
				if(!doesUDIDMatch())
				{
					dataLoadSuccess = false;
					reset();
				}
			}
			catch( Exception e )
			{
				dataLoadSuccess = false;
				reset();
			}
			
			return dataLoadSuccess;
		}
		
		public void reset()
		{
			setDefault();
			m_allItemsList.reset();
			m_usedItemsList.reset();
		}
		
		public void setUDID()
		{
			m_udid = getAdjustedUDID();
		}
		
		public void write(FileOutputStream io) throws IOException
		{
			GluUtil.writeInt(io, m_totalPointsHandled);
			GluUtil.writeInt(io, m_remainingPointsToAward);
			GluUtil.writeByteArray(io, m_udid);
			GluUtil.writeByteArray(io, m_reserved);
			
			m_allItemsList.write(io);
			m_usedItemsList.write(io);
		}
	}

	/**
	 * instance and submittedEvent are set before the enabled check, so both exist even when Tapjoy
	 * is disabled.
	 */
	public GluTapjoy()
	{
		instance = this;
		
		submittedEvent = new HashSet();
		
		if( !Settings.TAPJOY_ENABLED ) return;
		
		ab.a(GameLet.instance);
		ab.a(GameLet.instance).a(0);
	}
	
	/**
	 * The old file is copied into the temporary secure file and then committed to the new path. It
	 * is deleted only after a successful copy; otherwise the old location stays in use.
	 */
	private void copyDataFileToNewLocation()
	{
		File oldFile = getOldDataFile();
		if( oldFile.exists() )
		{
			File newFile = getDataFile();
			boolean result = GluUtil.copyFile(oldFile, GluUtil.getTmpSecureFile(), 4);
			if(result)
			{
				GluUtil.saveSecureFile(newFile);				
				Debug.log("Copied old Tapjoy file to new location.");
				oldFile.delete();
			}
			else
			{
				Debug.log("Error: Could not copy old Tapjoy file for some reason.");
				m_usingOldTapjoyFile = true;
			}
		}
	}
	
	private File getDataFile()
	{
		return m_usingOldTapjoyFile ? getOldDataFile() : new File(GluUtil.getSecureSaveDirectory() + TAPJOY_STATUS_FILENAME);
	}
	
	private File getOldDataFile()
	{
		return new File(GluUtil.getLocalSaveDirectory() + TAPJOY_STATUS_FILENAME);
	}
	
	/**
	 * Must run with m_userData already created, since both read and saveData use it. A missing
	 * file, a failed read or an exception leaves dataLoadSuccess false, so defaults for this
	 * device are written back to disk.
	 */
	private void loadData()
	{
		copyDataFileToNewLocation();

		boolean dataLoadSuccess = false;
		try
		{
			File saveFile = getDataFile();
			if( saveFile.exists() )
			{
				Debug.log("Reading Tapjoy save file.");
				FileInputStream io = GluUtil.getFISCrc32(saveFile);
				dataLoadSuccess = m_userData.read(io);
				// Closed before verifySecureFile checks the file. When the integrity check fails,
				// the file is deleted and the data reset, but dataLoadSuccess keeps whatever read
				// returned.
				io.close();
				if( !GluUtil.verifySecureFile(saveFile) )
				{
					Debug.log("File " + saveFile.getAbsolutePath() + " integrity failed.");
					saveFile.delete();
					m_userData.reset();
				}
			}
			else
			{
				Debug.log("Tapjoy data file not present.");
			}
		}
		catch( Exception e )
		{
			Debug.log("GluTapjoy.loadData() failed.", e);
		}
		
		if(!dataLoadSuccess)
		{
			saveData();
		}
	}
	
	/**
	 * Returns without doing anything if either singleton is already gone, so calling it twice is
	 * harmless.
	 */
	public static void onDestroy()
	{
		if(instance == null || GameLet.instance == null)
		{
			return;
		}
		
		if(Settings.TAPJOY_ENABLED)
		{
			//  release tapjoy callback
			ab.a(GameLet.instance).finalize();
		}
		
		//  release our data
		instance.m_userData = null;
		instance = null;
	}
	
	private void populateUpdatedVGData()
	{
	}
	
	/**
	 * The data goes to a temporary file first, which saveSecureFile then commits to the data path.
	 * try-with-resources closes the stream before that commit. Failures are only logged.
	 */
	private void saveData()
	{
		try
		{
			Debug.log("Writing Tapjoy save file.");
			File tmpFile = GluUtil.getTmpSecureFile();
			File saveFile = getDataFile();
			try (FileOutputStream io = new FileOutputStream(tmpFile))
			{
				m_userData.write(io);
			}
			
			GluUtil.saveSecureFile(saveFile);
		}
		catch( Exception e )
		{
			Debug.log("GluTapjoy.saveData() failed.", e);
		}
	}
	
	private void updateDataFromServer()
	{
		//  requests the user's points; the result arrives in getUpdatePoints
        ab.a(GameLet.instance).a(instance);
	}
	
	private void updateVGDataFromServer()
	{
	}
	
	//  interface methods for VG feature
	public boolean areAllItemsClaimed()
	{
		return true;
	}
	
	public boolean canDisplayInterface()
	{
		return Settings.TAPJOY_ENABLED && GluView.instance != null;
	}
	
	public void closeInterface()
	{
	}
	
	/**
	 * Records amount as the last consumed value as soon as the request is sent. The true result is
	 * reported separately through getSpendPointsResponse or getSpendPointsResponseFailed, which is
	 * why the return value only reflects whether Tapjoy is enabled.
	 */
	public boolean consumeTapjoyPoints(int amount)
	{
		if( !Settings.TAPJOY_ENABLED )
		{
			return false;
		}
		
		ab.a(GameLet.instance).a(amount, this);
		m_lastConsumed = amount;
		
		return true;
	}

	public boolean consumeVirtualGood(String itemID, int count)
	{
		//  virtual goods are not supported
		return false;
	}

	public void debugGivePoints(int amount)
	{
	}
	
	public void displayInterface()
	{
		if( !Settings.TAPJOY_ENABLED )
		{
			return;
		}

		ab.a(GameLet.instance).b(GameLet.instance);
	}
	
	/**
	 * The view argument is ignored; the banner is set from static fields of b.
	 */
	public void getDisplayAdResponse(View view)
	{
		Debug.log("getDisplayAdResponse()");
		FeaturedAppAd.instance.m_view.setBannerAd(b.b, b.a);
	}
	
	public void getDisplayAdResponseFailed(String error)
	{
		Debug.log("getDisplayAdResponseFailed("+error+")");
		// The banner request is repeated once tick has counted this timer down.
		m_bannerAdRetryTimer = RETRY_TIMER;
	}
	
	/**
	 * The rotation is queued before every lookup, including one with an invalid ID.
	 * FeaturedAppAd.instance must be non-null.
	 */
	public int getFeaturedAppIntAttribute(int paramID)
	{
		int paramInt = 0;
		
		FeaturedAppAd.instance.queueFeaturedAdRotation();

		switch(paramID)
		{
			case TAPJOY_EVENT_GET_FEATURED_AMOUNT:
			{
				paramInt = FeaturedAppAd.instance.m_view.getAmount();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY:
			{
				paramInt = FeaturedAppAd.instance.m_view.getAdIterations();
				break;
			}
			default:
			{
				Debug.log("Invalid featured app event: " + paramID);
				break;
			}
		}
		
		return paramInt;
	}

	
	public void getFeaturedAppResponse(bv featuredAppData)
	{
		// Clearing the flag lets internalShowFeaturedApp send another request.
		m_featuredAdGetInProgress = false;
		
		Debug.log("Get featured app success.");

		Debug.log("cost=" + featuredAppData.a);
		Debug.log("storeID=" + featuredAppData.b);
		Debug.log("name=" + featuredAppData.c);
		Debug.log("description=" + featuredAppData.d);
		Debug.log("amount=" + featuredAppData.e);
		Debug.log("iconURL=" + featuredAppData.f);
		Debug.log("redirectURL=" + featuredAppData.g);
		Debug.log("maxTimesToDisplayThisApp=" + featuredAppData.h);
		Debug.log("fullScreenAdURL=" + featuredAppData.i);
		
		if(FeaturedAppAd.instance != null)
		{
			FeaturedAppAd.instance.m_view.setCost(featuredAppData.a);
			FeaturedAppAd.instance.m_view.setStoreId(featuredAppData.b);
			FeaturedAppAd.instance.m_view.setAppName(featuredAppData.c);
			FeaturedAppAd.instance.m_view.setAppDescription(featuredAppData.d);
			FeaturedAppAd.instance.m_view.setAmount(featuredAppData.e);
			FeaturedAppAd.instance.m_view.setIcon(featuredAppData.f);
			FeaturedAppAd.instance.m_view.setTargetURL(featuredAppData.g);
			
			//  default to 5 iterations when none is given.
			FeaturedAppAd.instance.m_view.setAdIterations( featuredAppData.h == 0 ? 5 : featuredAppData.h );
			FeaturedAppAd.instance.m_view.setFullScreenAdURL(featuredAppData.i);
		}
	}
	
	public void getFeaturedAppResponseFailed(String error)
	{
		m_featuredAdGetInProgress = false;
		
		Debug.log("getFeaturedAppResponseFailed("+error+")");
		
		// retryCount is only ever incremented in this class, so a later successful response does
		// not give back retries already used.
		++retryCount;
		
		// Retries stop after the tenth failure.
		if(retryCount < 10)
		{
			m_featuredAppRetryTimer = RETRY_TIMER;
		}
		
		if(retryCount == 5){}
	}

	/**
	 * Works like getFeaturedAppIntAttribute, but returns null for an unknown ID.
	 */
	public String getFeaturedAppStringAttribute(int paramID)
	{
		String paramString = null;
		
		FeaturedAppAd.instance.queueFeaturedAdRotation();

		switch(paramID)
		{
			case TAPJOY_EVENT_GET_FEATURED_COST:
			{
				paramString = FeaturedAppAd.instance.m_view.getCost();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_STORE_ID:
			{
				paramString = FeaturedAppAd.instance.m_view.getStoreId();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_APP_NAME:
			{
				paramString = FeaturedAppAd.instance.m_view.getAppName();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_APP_DESCRIPTION:
			{
				paramString = FeaturedAppAd.instance.m_view.getAppDescription();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_ICON_URL:
			{
				paramString = FeaturedAppAd.instance.m_view.getIcon();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_TARGET_URL:
			{
				paramString = FeaturedAppAd.instance.m_view.getTargetURL();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_FULLSCREEN_URL:
			{
				paramString = FeaturedAppAd.instance.m_view.getFullScreenAdURL();
				break;
			}
			case TAPJOY_EVENT_GET_FEATURED_CURRENCY_NAME:
			{
				paramString = FeaturedAppAd.instance.m_view.getCurrencyName();
				break;
			}
			default:
			{
				Debug.log("Invalid featured app event: " + paramID);
				break;
			}
		}
		
		return paramString;
	}
	
	public int getLastConsumed()
	{
		return m_lastConsumed;
	}
	
	public int getLastPointTotal()
	{
		// Holds the total from the last spend response, or 0 after a failed spend.
		return m_lastSpentPointsResponse;
	}
	
	//  how many items the user has left of this type; virtual goods are not supported
	public int getRemainingItemCount(String itemID)
	{
		return 0;
	}
	
	//  this will be set if consumeTapjoyPoints is succesful (call: getLastPointTotal() to get value)
	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{
		Debug.log("getSpendPointsResponse("+currencyName+", "+pointTotal+")");
		m_lastSpentPointsResponse = pointTotal;
	}
	
	public void getSpendPointsResponseFailed(String error)
	{
		Debug.log("getSpendPointsResponseFailed("+error+")");
		// A failed spend sets the total to 0, so callers can't tell it apart from a real total of
		// 0.
		m_lastSpentPointsResponse = 0;
	}
	
	//  returns the latest point total once, then clears it
	public int getTapjoyPoints()
	{
		int pointsToHandle = m_newPointTotal;
		// A second call before the next getUpdatePoints returns 0, and a real total of 0 looks the
		// same as having no update.
		m_newPointTotal = 0;
		return pointsToHandle;
	}
	
	//  callback from Tapjoy after calling getUpdatePoints
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		// Totals that arrive before initUserData has created m_userData are dropped, not buffered.
		if(GameLet.instance != null && m_userData != null)
		{
			m_newPointTotal = pointTotal;
			
			//  keep the currency name up to date
			if(FeaturedAppAd.instance != null)
			{
				FeaturedAppAd.instance.m_view.setCurrencyName(currencyName);
			}

		}
	}
	
	//  failed callback from Tapjoy after calling getUpdatePoints
	public void getUpdatePointsFailed(String error)
	{
		if(GameLet.instance != null)
		{
			Debug.log("getUpdatePointsFailed "+error);
			// After this delay tick calls updateDataFromServer again. A new failure re-arms the
			// timer, so retries go on for as long as the requests keep failing.
			m_updatePointsRetryTimer = UPDATE_POINTS_RETRY_TIMER;
		}
	}
	
	//  refresh the points from the server on resume
	public void handleResume(boolean canConsumeVirtualItems)
	{
		if( Settings.TAPJOY_ENABLED )
		{
			updateDataFromServer();
		}
	}
	
	//  this also does the task of loadData()
	public void initUserData()
	{
		// Runs only once. Loading comes before the server refresh, so the local data is in place
		// before any point callback is accepted.
		if(m_userData == null)
		{
			m_userData = new tTapjoyData();
			loadData();
			updateDataFromServer();
		}
	}
	
	public void internalShowFeaturedApp()
	{
		if( !Settings.TAPJOY_ENABLED )
		{
			return;
		}
		
		//  only allow one to be requested at a time.
		if(!m_featuredAdGetInProgress)
		{
			// Cleared only by getFeaturedAppResponse or getFeaturedAppResponseFailed. If neither
			// is called, no further featured-app requests are sent.
			m_featuredAdGetInProgress = true;
			// The cast picks which overload receives this object.
			ab.a(GameLet.instance).a(GameLet.instance, (d) this);
		}
	}
	
	public boolean isFeaturedAppReady()
	{
		return FeaturedAppAd.instance.m_view.isFeaturedAdValid();
	}
	
	public boolean isInit()
	{
		return Settings.TAPJOY_ENABLED && m_userData != null;
	}
	
	public boolean isInterfaceOpen()
	{
		return false;
	}
	
	public void onDownLoad(aq downloadData)
	{
		
	}
	
	private HashSet submittedEvent;
	/**
	 * Each key is reported at most once per instance. The set is kept only in memory, so after the
	 * app restarts the same key can be reported again.
	 */
	public void onPayPerActionComplete(String key)
	{
		if( !submittedEvent.contains(key) )
		{
			submittedEvent.add(key);
			ab.a(GameLet.instance).a(key);
		}
	}
	
	public void requestNewBannerAd()
	{
		// As with the featured-app request, the cast picks the overload.
		ab.a(GameLet.instance).a(GameLet.instance, (bq) this);
	}
	
	//  for debugging purposes
	public void setupFakeFeaturedApp()
	{
		FeaturedAppAd.instance.m_view.setCost("0.00");
		FeaturedAppAd.instance.m_view.setStoreId("S25C1FAKE6NV");
		FeaturedAppAd.instance.m_view.setAppName("pwnz0r lolcat");
		FeaturedAppAd.instance.m_view.setAppDescription("Watch lolcats in harrowing situations, for free!");
		FeaturedAppAd.instance.m_view.setAmount(55);
		FeaturedAppAd.instance.m_view.setIcon("http://images.example/lolcat.png");
		FeaturedAppAd.instance.m_view.setTargetURL("http://www.slashdot.org");
		FeaturedAppAd.instance.m_view.setAdIterations(2);
		FeaturedAppAd.instance.m_view.setFullScreenAdURL("http://news.google.com");
	}
	
	public void showFeaturedApp()
	{
	}
	
	
	public void showIAPInterface()
	{
		if( !Settings.TAPJOY_ENABLED )
		{
			return;
		}
		
	}
	
	public void tick(int msDt)
	{
		if( !Settings.TAPJOY_ENABLED )
		{
			return;
		}

		m_tickCount++;
		// Only the fifth tick matches, because the counter keeps rising and is never reset in this
		// class.
		if(m_tickCount == 5)
		{
			internalShowFeaturedApp();
			requestNewBannerAd();
			
			//  initialize the Tapjoy user data early
			GameLet.instance.handlerInitTapjoyUserData();
		}

		if(m_featuredAppRetryTimer != DO_NOT_RETRY)
		{
			// For example, an armed timer of 10000 with msDt 33 reaches 0 or below on the 304th
			// tick (33 × 304 = 10032), which triggers the retry.
			m_featuredAppRetryTimer -= msDt;
			if(m_featuredAppRetryTimer <= 0)
			{
				// The timer is disarmed before the request is made, so a failure callback raised
				// during that call can arm it again.
				m_featuredAppRetryTimer = DO_NOT_RETRY;
				internalShowFeaturedApp();
			}
		}

		if(m_bannerAdRetryTimer != DO_NOT_RETRY)
		{
			m_bannerAdRetryTimer -= msDt;
			if(m_bannerAdRetryTimer <= 0)
			{
				m_bannerAdRetryTimer = DO_NOT_RETRY;
				requestNewBannerAd();
			}
		}

		if(m_updatePointsRetryTimer != DO_NOT_RETRY)
		{
			m_updatePointsRetryTimer -= msDt;
			if(m_updatePointsRetryTimer <= 0)
			{
				m_updatePointsRetryTimer = DO_NOT_RETRY;
				updateDataFromServer();
			}
		}
	}
	
	/**
	 * Guards internalShowFeaturedApp so that only one featured-app request is in flight at a time.
	 */
	private boolean m_featuredAdGetInProgress = false;
	
	private Thread m_getTapPointsThread = null;
	
	/**
	 * Counts featured-app failures across the whole life of this object and caps retries in
	 * getFeaturedAppResponseFailed.
	 */
	private int retryCount = 0;
	private int m_lastSpentPointsResponse = 0;
	/**
	 * Written by getUpdatePoints and cleared each time getTapjoyPoints reads it.
	 */
	private int m_newPointTotal = 0;
}
