/*
 * Static entry points that native code calls to reach Java services: each method takes an integer
 * event code plus loosely typed int, byte[] or char[] arguments, picks a branch by comparing the
 * code, and forwards to a singleton such as GameLet.instance, IAP.instance, DeviceSound.instance,
 * GluAds, GluTapjoy.instance or GlobalNav.instance. Results go back as an int, with booleans
 * encoded as 1 or 0. The value 0 also covers events that only act and events that match no branch.
 * Text arguments arrive as byte or char arrays and are turned into Strings before forwarding, and
 * text results go out as char arrays. Some methods check their singleton for null and log instead
 * of acting, while others dereference it directly, so those services must exist before native code
 * calls in.
 */
package com.nordanix.android;

/**
 * Routines which are callable from native.
 */
public class GluJNICallback {
	
	
	/**
	 * Shared return buffer for tapjoyGetString, sized for 2000 characters plus one extra slot;
	 * every call writes into and returns this same array, so a caller must copy the text before
	 * the next call overwrites it.
	 */
	public static char[] sm_tapjoyReturnCA = new char[2001];
	
	/**
	 * Returns 0 unless the event produces a value.
	 */
	public static int systemEvent(int event, int intParam, byte[] strParam) {
		// Events that only act, and event codes with no branch, leave this at 0.
		int returnValue = 0;
		
		if (event == GluJNI.NATIVE_SYSTEM_EVENT_GGN_COUNT) {
			returnValue = GameLet.instance.ggnCount();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_GGN_SYNCCOUNT) {
			GameLet.syncGGNCount();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED) {
			GameLet.instance.onNativeDestroyed();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_QUEUE_DESTROY) {
			GameLet.instance.queueDestroy();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK) {
			GameLet.instance.gameDisabledWakeLock();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK) {
			GameLet.instance.gameEnabledWakeLock();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME) {
			// Broadcast the time to the renderer
			GameRenderer.instance.updateTime(intParam);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD) {
			// Only intParam 1 counts as true here and in the other "intParam == 1" tests below; 0,
			// 2 or any other value means false.
			GluUtil.showKeyboard(intParam == 1);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD) {
			GluUtil.hideKeyboard();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE) {
			// new String decodes the whole byte array with the platform default charset before the
			// lookup.
			returnValue = GluUtil.isResourceFile(new String(strParam)) ? 1 : 0;
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT) {
			GluUtil.promptUserQuit();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_UPGRADE) {
			GameLet.instance.upgradeLaunch();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_FORCED_UPGRADE) {
			GameLet.instance.forcedUpgradeLaunch();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_MORE_GAMES) {
			GameLet.instance.moreGamesLaunch();
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_OPEN_URL) {
			GameLet.instance.platformRequest(new String(strParam), false, true);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS) {
			// Epoch milliseconds are divided down to seconds, and the cast to int keeps only the
			// low 32 bits of that long.
			returnValue = (int) (System.currentTimeMillis() / 1000);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_SET_IN_GAME_STATUS) {
			GameLet.instance.m_isInGame = (intParam == 1);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_SET_HOME_BUTTON_LOCATION) {
			GluCanvasOverlayGroup.instance.setVirtualButtonLocation(GluCanvasOverlayGroup.VIEW_HONEYCOMB_HOME_BUTTON, intParam);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_SET_BACK_BUTTON_LOCATION) {
			GluCanvasOverlayGroup.instance.setVirtualButtonLocation(GluCanvasOverlayGroup.VIEW_HONEYCOMB_BACK_BUTTON, intParam);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_IS_USER_WAKE_LOCK_ON) {
			returnValue = GluUtil.isUserWakeLockOn() ? 1 : 0;
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_SET_USER_WAKE_LOCK_SETTING) {
			GluUtil.setUserWakeLock(intParam == 1);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_SET_CURSOR_VISIBILITY) {
			GluCursor.instance.setActive(intParam == 1);
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_IS_MORE_GAMES_AVAILABLE) {
			returnValue = GameLet.instance.isMoreGamesAvailable() ? 1 : 0; 
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_NETWORK_AVAIL) {
			returnValue = GluUtil.isNetworkAvailable() ? 1 : 0;
		} else if (event == GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_IS_USED) {
			// The combined file is reported as not in use, so this query always answers 0.
			returnValue = 0;
		} else if (event >= GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_START_POS && event <= GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_PREPARE_MEDIA_FILE) {
			// strParam is base filename
			if (strParam == null) {
				// This branch covers every code from COMBINE_FILE_START_POS to
				// COMBINE_FILE_PREPARE_MEDIA_FILE; a null name throws instead of returning 0.
				throw new RuntimeException("Bad filename.");
			}
			
			// Extract just filename
			String filename = new String(strParam);
			// Only the text after the last '/' is compared, e.g. "res/a/music.bin" becomes
			// "music.bin"; with no '/' (index -1) the whole string is kept.
			int index = filename.lastIndexOf('/');
			if (index != -1) {
				filename = filename.substring(index + 1);
			}
			Debug.log(event + "... " + filename);
			
			// Find the filename index.  If it's not found, the
			// last index is used.
			int filesizeIndex = 0;
			// The loop stops at length - 1 without comparing the last entry, so a match on the
			// last name and no match at all both end at the last index.
			while (filesizeIndex < GameLet.SPECIAL_RES_FILENAME_ARRAY.length - 1) {
				if (filename.equals(GameLet.SPECIAL_RES_FILENAME_ARRAY[filesizeIndex])) {
					break;
				}
				filesizeIndex++;
			}
			// The files sit end to end in array order, so with sizes {100, 200, 300} and a name
			// matching entry 1, START_POS gives 100, END_POS 300 and LENGTH 200; an unknown name
			// selects entry 2 and gives 300, 600 and 300.
			if (event == GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_START_POS) {
				// Sum all sizes up to and not including filesize index
				returnValue = 0;
				for (int i = 0; i < filesizeIndex; i++) {
					returnValue += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
				}
			}
			else if (event == GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_END_POS) {
				// Sum all sizes including filesize index
				returnValue = 0;
				for (int i = 0; i <= filesizeIndex; i++) {
					returnValue += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
				}
			}
			else if (event == GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_LENGTH) {
				returnValue = GameLet.SPECIAL_RES_FILESIZE_ARRAY[filesizeIndex];
			}
			else if (event == GluJNI.NATIVE_SYSTEM_EVENT_COMBINE_FILE_PREPARE_MEDIA_FILE) {
				// PREPARE_MEDIA_FILE only logs, so it returns 0 like the other action-only events.
				Debug.log("TODO media file: ");
			}
		}
		
		return returnValue;
	}

	/**
	 * See systemEvent
	 */
	public static int iapEvent(int event, int intParam, byte[] strParam) {
		// Unmatched events return this 0, and so does every event other than 1 and 18 while
		// IAP.instance is null.
		int returnValue = 0;
		
		// Log every call except the frequent tick and purchase award events
		if (event != 6 && event != 17) {
			Debug.log("Entering callback GluJNI.iapEvent(" + IAP.eventToString(event) + ", " + intParam + ", " + (strParam == null ? "null" : "not null") + ")");
		}
		
		String productId = null;
		if (strParam != null) {
			// trim strips every character up to U+0020 at both ends, NUL included, so a
			// zero-padded byte buffer still yields the bare id.
			productId = new String(strParam).trim();
		}

		// Events 1 and 18 are tested before the IAP.instance null check, so they answer even
		// before initialization; events 5, 9 and 14 to 16 also call static methods but come after
		// that check, so they return 0 until an instance exists.
		if (event == 1) {
			returnValue = IAP.isIAPSupported() ? 1 : 0;
		} else if (event == 18) {
			returnValue = IAP.isSubscriptionSupported() ? 1 : 0;
		} else if (IAP.instance == null) {
			// Not initialized
		} else if (event == 2) {
			IAP.instance.buyProduct(productId);
		} else if (event == 3) {
			IAP.instance.restoreUnclaimedItems();
		} else if (event == 4) {
			// Event 4 calls init on an instance that must already exist; with no instance it is
			// dropped like the other events.
			IAP.instance.init();
		} else if (event == 5) {
			returnValue = IAP.getTransactionState();
		} else if (event == 6) {
			IAP.instance.tick(intParam);
		} else if (event == 7) {
			returnValue = IAP.instance.getProductType(productId);
		} else if (event == 8) {
			returnValue = IAP.instance.isProductValid(productId) ? 1 : 0;
		} else if (event == 9) {
			returnValue = IAP.doesIAPHaveButton() ? 1 : 0;
		} else if (event == 10) {
			IAP.instance.setButtonCenterXY(intParam);
		} else if (event == 11) {
			IAP.instance.setButtonVisible(intParam);
		} else if (event == 12) {
			returnValue = IAP.instance.isIAPConnected() ? 1 : 0;
		} else if (event == 13) {
			IAP.instance.querySingleProduct(productId);
		} else if (event == 14) {
			returnValue = IAP.nativeIsItemSupported(productId) ? 1 : 0;
		} else if (event == 15) {
			returnValue = IAP.hasInventoryLoaded() ? 1 : 0;
		} else if (event == 16) {
			returnValue = IAP.isGoogleServiceConnected() ? 1 : 0;
		} else if (event == 17) {
			IAP.instance.forceAsynchronousPurchaseAward();
		}
			
		return returnValue;
	}
	
	/**
	 * Without an IAP instance the result is "@". Attribute 105 returns the currency symbol and
	 * never reads productIdParam, while any other attribute decodes the id and maps it through
	 * getRealProductId before the lookup.
	 */
	public static char[] iapGetter(int attribute, byte[] productIdParam) {
		String result;
		if (IAP.instance == null) {
			Debug.log("Warning: Called iapGetter() when IAP null");
			result = "@";
		} else if (attribute == 105) {
			result = IAP.instance.getCurrencySymbol();
		} else {
			result = IAP.instance.getAttribute(attribute, IAP.instance.getRealProductId(new String(productIdParam)));
		}
		return result.toCharArray();
	}
	
	public static int mp3Event(int event, int intParam, byte[] strParam) {
		// Codes 12 to 14 and anything above 16 have no branch and return 0, and only event 16
		// returns a value; DeviceSound.instance is dereferenced without a check, so it must exist
		// for every handled event.
		int returnValue = 0;
		
		if (event == 1) {
			// The name is decoded by GluUtil.nativeBAToString rather than new String, and any
			// nonzero intParam passes true.
			DeviceSound.instance.playMP3(GluUtil.nativeBAToString(strParam), intParam != 0);
		} else if (event == 2) {
			DeviceSound.instance.pauseMP3();
		} else if (event == 3) {
			DeviceSound.instance.resumeMP3();
		} else if (event == 4) {
			DeviceSound.instance.seekToMP3(intParam);
		} else if (event == 5) {
			DeviceSound.instance.stopAndDestroyMP3();
		} else if (event == 6) {
			DeviceSound.instance.disableMP3();
		} else if (event == 7) {
			DeviceSound.instance.enableMP3();
		} else if (event == 8) {
			DeviceSound.instance.volumeUpMP3(intParam);
		} else if (event == 9) {
			DeviceSound.instance.volumeDownMP3(intParam);
		} else if (event == 10) {
			DeviceSound.instance.volumeMinMP3(intParam);
		} else if (event == 11) {
			DeviceSound.instance.volumeMaxMP3(intParam);
		} else if (event == 15) {
			DeviceSound.instance.volumeSetMP3(intParam);
		} else if (event == 16){
			returnValue = DeviceSound.instance.isMP3Playing() ? 1 : 0;
		}
		
		return returnValue;
	}
	
	public static int facebookEvent(int event, int intParam, byte[] byteParam, char[] charParam) {
		return GluFBConnect.facebookEvent(event, intParam, byteParam, charParam);
	}
	
	public static int gameCenterEvent(int eventID, int intParam1, int intParam2) {
		Debug.log("gameCenterEvent() is deprecated. Please switch to communityEvent(), achievementEvent(), leaderboardEvent()");
		// Every call is logged before forwarding, and GluOpenFeint.instance must exist here as in
		// the achievement, leaderboard and community calls.
		return GluOpenFeint.instance.handleEvent(eventID, intParam1, intParam2);
	}
	
	public static int achievementEvent(int eventID, int intParam1, int intParam2, int intParam3) {
		return GluOpenFeint.instance.handleAchievementEvent(eventID, intParam1, intParam2, intParam3);
	}
	
	public static int leaderboardEvent(int eventID, long longParam, float floatParam) {
		return GluOpenFeint.instance.handleLeaderboardEvent(eventID, longParam, floatParam);
	}
	
	public static int adEvent(int event, int intParam, byte[] strParam) {
		int returnValue = 0;
		
		// With Settings.ADS_ENABLED false, GluAds is never touched and every event except
		// ARE_ADS_DISABLED returns 0.
		if (Settings.ADS_ENABLED == false) {
			// With ads disabled, event 15 (are ads disabled) answers 1
			if (event == GluAds.AD_EVENT_ARE_ADS_DISABLED) {
				returnValue = 1;
			}
		}
		else {
			if (event == GluAds.AD_EVENT_SET_BANNER_XY) {
				GluAds.setBannerXY(intParam);
			} else if (event == GluAds.AD_EVENT_SET_FULLSCREEN_XY) {
				GluAds.setFullscreenXY(intParam);
			} else if (event == GluAds.AD_EVENT_GET_WIDTH) {
				returnValue = GluAds.getAdWidth();
			} else if (event == GluAds.AD_EVENT_INITIALIZE) {
				GluAds.nativeInitialize();
			} else if (event == GluAds.AD_EVENT_DESTROY) {
				// Don't need
			} else if (event == GluAds.AD_EVENT_GET_AD_STATE) {
				returnValue = GluAds.getAdState(intParam);
			} else if (event == GluAds.AD_EVENT_SET_AD_STATE) {
				GluAds.setAdState(intParam);
			} else if (event == GluAds.AD_EVENT_TICK) {
				returnValue = GluAds.tick(intParam);
			} else if (event == GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED) {
				returnValue = GluAds.isInterstitialFinished() ? 1 : 0;
			} else if (event == GluAds.AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY) {
				returnValue = GluAds.didInterstitialDisplaySuccessfully() ? 1 : 0;
			} else if (event == GluAds.AD_EVENT_IS_AD_WEB_BROWSER_OPEN) {
				returnValue = GluAds.adWebBrowserIsOpen() ? 1 : 0;
			}
			else if (event == GluAds.AD_EVENT_START_AD_LOADING_TIMER) {
				GluAds.startLoadingTimer(intParam);
			}
			else if (event == GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED) {
				returnValue = GluAds.isLoadingTimerFinished() ? 1 : 0;
			}
			else if (event == GluAds.AD_EVENT_SET_ADS_DISABLED) {
				GluAds.setAdsDisabled(intParam);
			}
			else if (event == GluAds.AD_EVENT_ARE_ADS_DISABLED) {
				returnValue = GluAds.areAdsDisabled() ? 1 : 0;
			}
			else if (event == GluAds.AD_EVENT_GET_AD_BANNER_HEIGHT) {
				returnValue = GluAds.getAdBannerHeight();
			}
			else if (event == GluAds.AD_EVENT_SET_AD_DELAY_TIMER) {
				GluAds.setAdDelayTimer(intParam);
			}
			else if (event == GluAds.AD_EVENT_SET_AD_INTERPOLATION_TIMER) {
				GluAds.setAdInterpolationTimer(intParam);
			}
			else if (event == GluAds.AD_EVENT_SET_AD_ANCHOR) {
				GluAds.setAdAnchor(intParam);
			}
		}
		
		return returnValue;
		
	}
	
	public static int soundEvent(int event, int intParam, byte[] strParam) {
		int returnValue = 0;
		// A null DeviceSound.instance sets invalid, so every event then returns 0 after one log
		// line, including event 7, which only calls a static method.
		boolean invalid = false;
		if (DeviceSound.instance == null) {
			Debug.log("javaSoundEvent() called with DeviceSound instance null.");
			invalid = true;
		}
		
		if (invalid) {
		} else if (event == 6) {
			if (DeviceSound.instance == null) {
				Debug.log("writeAudioData() called with DeviceSound instance null.");
			} else {
				// The audio bytes and intParam are passed to writeAudioData unchanged.
				DeviceSound.instance.writeAudioData(strParam, intParam);
			}
		} else if (event == 1) {
			DeviceSound.instance.pause();
		} else if (event == 2) {
			DeviceSound.instance.resume();
		} else if (event == 3) {
			DeviceSound.instance.stop();
		} else if (event == 4) {
			// Mark the sound as forced by the user while OEM audio is playing
			if (DeviceSound.isOEMAudioPlaying()) {
				// When OEM audio is not playing, event 4 changes nothing.
				DeviceSound.instance.m_soundForcedByUser = true;
			}
		} else if(event == 5) {
			DeviceSound.instance.setVolume(intParam);
		} else if(event == 7) {
			returnValue = DeviceSound.isOEMAudioPlaying() ? 1 : 0;
		}
		
		return returnValue;
	}
	
	public static char[] tapjoyGetString(int attribute) {
		// Attributes outside 200 to 299, other than 9999, only log a warning and are still looked
		// up.
		if ((attribute < 200) || (attribute > 299)) {
			if (attribute == 9999) {
				// Returns an empty string
				return new char[1];
			}
			else {
				Debug.log("Warning: Invalid event " + attribute);
			}
		}
		
		if (sm_tapjoyReturnCA == null) {
			sm_tapjoyReturnCA = new char[2001];
			GluUtil.zero(sm_tapjoyReturnCA);
		}
		
		String tapjoyString = GluTapjoy.instance.getFeaturedAppStringAttribute(attribute);
		// The text is truncated to at most 2000 characters so it fits the 2001-slot buffer;
		// arraycopy rewrites only the first tapjoyCA.length slots, so any slots past that keep
		// what an earlier call wrote.
		char[] tapjoyCA = GluUtil.stringToTruncatedNativeCharArray(tapjoyString, 2000);
		System.arraycopy(tapjoyCA, 0, sm_tapjoyReturnCA, 0, tapjoyCA.length);
		return sm_tapjoyReturnCA;
	}
	
	public static int tapjoyEvent(int event, int intParam, byte[] byteParam, char[] charParam) {

		int returnValue = 0;
		// GluTapjoy.instance is dereferenced for every event, so it must exist before native code
		// calls this method.
		boolean invalid = false;
		// Only the tick event is allowed before Tapjoy is initialized
		if (!GluTapjoy.instance.isInit() && event != GluTapjoy.TAPJOY_EVENT_TICK) {
			invalid = true;
		}
		
		if (invalid) {
		} else if (event == -1) {
			GluTapjoy.instance.debugGivePoints(intParam);
		} else if (event == GluTapjoy.TAPJOY_EVENT_OPEN_INTERFACE) {
			GameLet.instance.handlerDisplayTapjoyInterface();
		} else if (event == GluTapjoy.TAPJOY_EVENT_CLOSE_INTERFACE) {
			GluTapjoy.instance.closeInterface();
		} else if (event == GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS) {
			returnValue = GluTapjoy.instance.getTapjoyPoints();
		} else if (event == GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS) {
			returnValue = GluTapjoy.instance.consumeTapjoyPoints(intParam) ? 1 : 0;
		} else if (event == GluTapjoy.TAPJOY_EVENT_TICK) {
			GluTapjoy.instance.tick(intParam);
		} else if (event == GluTapjoy.TAPJOY_EVENT_CAN_DISPLAY_INTERFACE) {
			returnValue = GluTapjoy.instance.canDisplayInterface() ? 1 : 0;
		} else if (event == GluTapjoy.TAPJOY_EVENT_IS_INTERFACE_OPEN) {
			returnValue = GluTapjoy.instance.isInterfaceOpen() ? 1 : 0;
		} else if (event == GluTapjoy.TAPJOY_EVENT_GET_LAST_CONSUMED) {
			returnValue = GluTapjoy.instance.getLastConsumed();
		} else if (event == GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME) {
			GluTapjoy.instance.handleResume(intParam != 0);
		} else if (event == GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY) {
			returnValue = GluTapjoy.instance.isInit() ? 1 : 0;
		} else if (event == GluTapjoy.TAPJOY_EVENT_GET_LAST_POINT_TOTAL) {
			returnValue = GluTapjoy.instance.getLastPointTotal();
		} else if (event == GluTapjoy.TAPJOY_EVENT_SHOW_FEATURED_APP) {
			GluTapjoy.instance.showFeaturedApp();
		} else if (event == GluTapjoy.TAPJOY_EVENT_IS_FEATURED_APP_READY) {
			returnValue = GluTapjoy.instance.isFeaturedAppReady() ? 1 : 0;
		} else if (event >= 100 && event <= 199) {
			// Codes 100 to 199 that no earlier named constant matched are passed through unchanged
			// as the attribute id, e.g. event 150 reads int attribute 150; named constants win
			// because they are tested first.
			returnValue = GluTapjoy.instance.getFeaturedAppIntAttribute(event);
		} else if (event == GluTapjoy.INCENTIVE_EVENT_REPORT_PAY_PER_ACTION_COMPLETE) {
			String pointAction = null;
			if (byteParam != null) {
				// Bytes take priority over chars, and with both null onPayPerActionComplete
				// receives null.
				pointAction = new String(byteParam, 0, byteParam.length);
			} else if (charParam != null) {
				pointAction = new String(charParam);
			}
			GluTapjoy.instance.onPayPerActionComplete(pointAction);
		}
		
		return returnValue;
	}
	
	public static int gnsEvent(int event, int intParam, byte[] byteParam, char[] charParam) {
		int returnInt = 0;
		
		// With Settings.GLOBALNAV_DISABLED set, the start event opens the more-games launcher
		// instead of the dialog.
		if (event == GlobalNav.GNS_EVENT_START) {
			if (Settings.GLOBALNAV_DISABLED == true) {
				GameLet.instance.moreGamesLaunch();
			} else {
				GameLet.instance.openGNSDialog();
			}
		}
		else if (event == GlobalNav.GNS_EVENT_STOP) {
			GameLet.instance.closeGNSDialog();
		}
		else if (event == GlobalNav.GNS_EVENT_SET_VALID_TABS) {
			// Tab 3 is never valid
			byteParam[3] = 0;
			// The line above writes into the caller's own array, which needs at least four
			// entries; each byte is then turned into one boolean for setValidTabs.
			GlobalNav.instance.setValidTabs(GluUtil.byteArrayToBooleanArray(byteParam));
		}
		else if (event == GlobalNav.GNS_EVENT_SET_DEFAULT_TAB) {
			// Tab 3 maps to tab 0
			if (intParam == 3) {
				intParam = 0;
			}
			// the engine names a page; setTab takes its position among the visible tabs
			int[] tabIds = GlobalNav.instance.m_tabView.m_tabIds;
			// With no match the position stays 0, and with duplicates the last match wins because
			// the loop never breaks; e.g. m_tabIds {0, 2, 4} with intParam 4 gives position 2, and
			// intParam 3 is mapped to 0 and gives position 0.
			int position = 0;
			for (int i = 0; i < tabIds.length; i++) {
				if (tabIds[i] == intParam) {
					position = i;
				}
			}
			GlobalNav.instance.setTab(position);
		}
		else if (event == GlobalNav.GNS_EVENT_SET_ABOUT_TEXT) {
			// The about text comes from the char array, while the app id below is decoded from the
			// byte array.
			GlobalNav.instance.setAboutText(new String(charParam));
		}
		else if (event == GlobalNav.GNS_EVENT_SET_APP_ID) {
			GlobalNav.instance.setAppID(new String(byteParam));
		}
		else if (event == GlobalNav.GNS_EVENT_SET_LOCALE) {	// unimplemented
		}
		else if (event == GlobalNav.GNS_EVENT_IS_VISIBLE) {	// unimplemented
		}
		else if (event == GlobalNav.GNS_EVENT_ADD_SELECTOR) {
			// Each create call returns an int from GNSWidgetCollection, which is handed back to
			// native code unchanged.
			returnInt = GNSWidgetCollection.instance.createSelectorWidget(new String(charParam));
		}
		else if (event == GlobalNav.GNS_EVENT_ADD_SLIDER) {
			returnInt = GNSWidgetCollection.instance.createSliderWidget(new String(charParam), intParam);
		}
		else if (event == GlobalNav.GNS_EVENT_ADD_BUTTON) {
			returnInt = GNSWidgetCollection.instance.createButtonWidget(new String(charParam));
		}
		else if (event == GlobalNav.GNS_EVENT_ADD_SWITCH) {
			returnInt = GNSWidgetCollection.instance.createSwitchWidget(new String(charParam), intParam == 1);
		}
		else if (event == GlobalNav.GNS_EVENT_SELECTOR_ADD_OPTION) {
			GNSWidgetCollection.instance.addSelectorOption(intParam, new String(charParam));
		}
		else if (event == GlobalNav.GNS_EVENT_SELECTOR_SET_DEFAULT_OPTION) {
			GNSWidgetCollection.instance.setSelectorDefaultOption(intParam);
		}
		else if (event == GlobalNav.GNS_EVENT_BUTTON_ADD_TEXT) {
			GNSWidgetCollection.instance.doButtonAddText(intParam, new String(charParam));
		}
		
		return returnInt;
	}
	
	public static byte[] getAudioDataArray(int sizeToReturn) {
		byte[] buffer;
		// Native code receives null here when no DeviceSound instance exists.
		if (DeviceSound.instance == null) {
			Debug.log("getAudioDataArray(" + sizeToReturn + ") called with DeviceSound instance null.");
			buffer = null;
		} else {
			buffer = DeviceSound.instance.getAudioDataArray(sizeToReturn);
		}
		return buffer;
	}
	
	public static void initAudioPlayback(int intParam1, int intParam2, int intParam3) {
		Debug.log("java initAudioPlayback()");
		if (DeviceSound.instance == null) {
			Debug.log("initAudioPlayback() called with DeviceSound instance null.");
		} else {
			DeviceSound.instance.initAudioPlayback(intParam1, intParam2, intParam3);
		}
	}
	
	public static void vibrationEvent(int intParam1, int intParam2) {
		if (DeviceSound.instance == null) {
			Debug.log("vibrationEvent() called with DeviceSound instance null.");
		} else {
			// Any nonzero intParam1 becomes true, and intParam2 is passed through unchanged.
			DeviceSound.instance.vibrationEvent(intParam1 != 0, intParam2);
		}
	}
	
	/**
	 * @param byteParam
	 *            - the event name
	 * @param timeParam
	 *            - the event time value
	 * @param byteParam2
	 *            - the event parameters if not null
	 * @param charParam
	 *            - the event parameters if byteParam2 null
	 */
	public static int analyticsEvent(byte[] byteParam, long timeParam, byte[] byteParam2, char[] charParam) {
		String eventName;
		String jsonString = null;
		
		// Bytes take priority over chars, and with both null, logEvent receives a null parameter
		// string.
		if (byteParam2 != null) {
			jsonString = new String(byteParam2);
		} else if (charParam != null) {
			jsonString = new String(charParam);
		}
		
		int returnInt = 0;		
		// A null event name returns 0 without calling GluFlurry.
		if (byteParam == null) {
			Debug.log("analyticsEvent() with null event! Ignoring...");
		} else {
			eventName = new String(byteParam);
			returnInt = GluFlurry.logEvent(eventName, timeParam, jsonString);
		}

		return returnInt;
	}
	
	public static int notificationEvent(int intParam1, long msgID, long timeParam, char[] registrationId, char[] contents)
	{
		int returnInt = 0;
		
		// Enable and disable work on static state, so they run even without a manager instance;
		// the flag is set before saveONMEnabled so the new value is what gets saved, and the
		// service is loaded or unloaded after that.
		if (intParam1 == OfflineNotificationManager.NOTIFICATION_EVENT_SET_DISABLED) {
			OfflineNotificationManager.m_onmEnabled = 0;
			OfflineNotificationManager.saveONMEnabled();
			OfflineNotificationManager.unloadONMService();
		} else if (intParam1 == OfflineNotificationManager.NOTIFICATION_EVENT_SET_ENABLED) {
			OfflineNotificationManager.m_onmEnabled = 1;
			OfflineNotificationManager.saveONMEnabled();
			OfflineNotificationManager.loadONMService(GameLet.instance);
		} else if (OfflineNotificationManager.instance == null) {
			Debug.log("Notification mgr null.");
		} else {
			// All other notification events need an instance; without one, they log and return 0.
			returnInt = OfflineNotificationManager.instance.handleEvent(intParam1, msgID, timeParam, registrationId, contents);
		}
		
		return returnInt;
	}
	
	public static int gameSpecificEvent(int intParam1, int arrayIndex, byte[] arrayParam) {
		// All arguments are ignored, and the result is always 0.
		int returnInt = 0;
		
		return returnInt;
	}
	
	public static byte[] pushEvent(int intParam1, int intParam2, byte[] byteParam1)
	{
		return GluEmbeddedPush.pushEvent(intParam1, intParam2, byteParam1);
	}
	
	public static int movieEvent(int intParam1, int intParam2, byte[] byteParam1) {
		int returnInt = 0;
		
		// When canPlayVideo is false, every movie event does nothing and returns 0.
		if (!GluUtil.canPlayVideo()) {
			
		} else {
			String filename = null;
			if (byteParam1 != null) {
				// Without a byte array the filename stays null and is passed on as null to
				// setActiveMovie.
				filename = GluUtil.getRelativeFilename(new String(byteParam1));
			}
			
			if (GluUtil.shouldUseDeviceMovieActivity() == true) {
				if (intParam1 == MOVIE_EVENT_PLAY) {
					// On this path the pending flag is set only for an accepted movie and before
					// switching views; CHECKACTIVE reports that flag, PAUSE and RESUME do nothing,
					// and SET_TOUCH_SKIPPABLE has no branch.
					boolean valid = DeviceMovieActivity.setActiveMovie(filename);
					if (valid) {
						GameLet.instance.m_dmaVideoPending = true;
						GameLet.instance.switchToMovieView();
					}
					returnInt = valid ? 1 : 0;
				}
				else if (intParam1 == MOVIE_EVENT_CHECKACTIVE) {
					returnInt = GameLet.instance.m_dmaVideoPending ? 1 : 0;
				}
				else if (intParam1 == MOVIE_EVENT_PAUSE) {
					
				}
				else if (intParam1 == MOVIE_EVENT_RESUME) {
					
				}
				else if (intParam1 == MOVIE_EVENT_STOP) {
					GameLet.instance.endMovieView();
				}
			} else {
				if (intParam1 == MOVIE_EVENT_PLAY) {				
					// PLAY calls GluVideoView.instance without a null check, while every other
					// event on this path needs a non-null instance or returns 0.
					returnInt = GluVideoView.instance.setActiveMovie(filename) ? 1 : 0;
					if (returnInt == 1) {
						GameLet.instance.switchToMovieView();
					}
				} else if (GluVideoView.instance != null) {
					if (intParam1 == MOVIE_EVENT_PAUSE) {
						GluVideoView.instance.pauseVideo();
					} else if (intParam1 == MOVIE_EVENT_RESUME) {
						GluVideoView.instance.resumeVideo();
					} else if (intParam1 == MOVIE_EVENT_STOP) {
						GameLet.instance.endMovieView();
					} else if (intParam1 == MOVIE_EVENT_CHECKACTIVE) {
						returnInt = GluVideoView.instance.videoPlaybackActiveOrPending() ? 1 : 0;
					} else if (intParam1 == MOVIE_EVENT_SET_TOUCH_SKIPPABLE) {
						// Only intParam2 == 1 makes the video skippable by touch; here intParam1
						// is the event and intParam2 is the value.
						GluVideoView.instance.m_touchSkippable = intParam2 == 1;
					}
				}
			}
		}
		
		return returnInt;
	}
	
	
	// ==========================
	//   COMMUNITY/OPENFEINT
	// ==========================
	
	public static final int COMMUNITY_EVENT_SHOW_DASH             = 0x1;
	public static final int COMMUNITY_EVENT_DISPLAY_ACHIEVEMENTS  = 0x2;
	public static final int COMMUNITY_EVENT_DISPLAY_LEADERBOARDS  = 0x3;
	public static final int COMMUNITY_EVENT_IS_SUPPORTED          = 0x4;
	public static final int COMMUNITY_EVENT_GET_ACHIEVEMENT_USERNAME = 0x5;
	public static final int COMMUNITY_EVENT_GET_LEADERBOARD_USERNAME = 0x6;
	
	
	public static char[] communityEvent(int intParam1, int intParam2, byte[] byteParam) {
		return GluOpenFeint.instance.handleCommunityEvent(intParam1, intParam2, byteParam);
	}
	
	
	// ============================
	//   MOVIE/GluVideoView EVENTS
	// ============================
	
	public static final int MOVIE_EVENT_PLAY      = 0x1;
	/**
	 * Codes compared against movieEvent's intParam1; each of the two playback paths handles only
	 * some of them.
	 */
	public static final int MOVIE_EVENT_PAUSE     = 0x2;
	public static final int MOVIE_EVENT_RESUME    = 0x3;
	public static final int MOVIE_EVENT_STOP      = 0x4;
	public static final int MOVIE_EVENT_CHECKACTIVE       = 0x5;
	public static final int MOVIE_EVENT_SET_TOUCH_SKIPPABLE = 0x6;
}
