package com.nordanix.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the ad providers and routes ad calls to the current one.
 */
public class GluAds {
	public static final int AD_STATE_INIT = 0;
	public static final int AD_STATE_HIDE = 1;
	public static final int AD_STATE_FETCH_BANNER = 2;
	public static final int AD_STATE_SHOW_BANNER = 3;
	public static final int AD_STATE_FETCH_EXPANDABLE = 4;
	public static final int AD_STATE_SHOW_EXPANDABLE = 5;
	public static final int AD_STATE_FETCH_FULLSCREEN = 6;
	public static final int AD_STATE_SHOW_FULLSCREEN = 7;

	public static final int AD_EVENT_SET_BANNER_XY = 1;
	public static final int AD_EVENT_SET_FULLSCREEN_XY = 2;
	public static final int AD_EVENT_GET_WIDTH = 3;
	public static final int AD_EVENT_INITIALIZE = 4;
	public static final int AD_EVENT_DESTROY = 5;
	public static final int AD_EVENT_GET_AD_STATE = 6;
	public static final int AD_EVENT_SET_AD_STATE = 7;
	public static final int AD_EVENT_TICK = 8;
	public static final int AD_EVENT_IS_INTERSTITIAL_FINISHED = 9;
	public static final int AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY = 10;
	public static final int AD_EVENT_IS_AD_WEB_BROWSER_OPEN = 11;
	public static final int AD_EVENT_START_AD_LOADING_TIMER = 12;
	public static final int AD_EVENT_IS_LOADING_TIMER_FINISHED = 13;
	public static final int AD_EVENT_SET_ADS_DISABLED = 14;
	public static final int AD_EVENT_ARE_ADS_DISABLED = 15;
	public static final int AD_EVENT_GET_AD_BANNER_HEIGHT = 16;
	public static final int AD_EVENT_SET_AD_DELAY_TIMER = 17;
	public static final int AD_EVENT_SET_AD_INTERPOLATION_TIMER = 18;
	public static final int AD_EVENT_SET_AD_ANCHOR = 19;

	public static final int AD_ANCHOR_BOTTOM = 1;
	public static final int AD_ANCHOR_TOP = 2;

	public static final int AD_NETWORK_NONE = 0;
	public static final int AD_NETWORK_ADSENSE = 1;
	public static final int AD_NETWORK_ADMARVEL = 2;
	public static final int AD_NETWORK_ADMOB = 3;
	public static final int AD_NETWORK_TAPJOY_BANNER = 4;
	/**
	 * AD_NETWORK_xyz values index instances and key the usage spec. AD_NETWORK_COUNT is how many
	 * there are.
	 */
	public static final int AD_NETWORK_COUNT = 5;

	public static Hashtable sm_adProviderUsageSpec = null;
	public static Thread sm_adProviderSpecFromServerThread = null;

	/**
	 * Default loading time in ms, used when startLoadingTimer gets 0 or less.
	 */
	private static final int LOADING_TIMER = 7000;

	private static Vector instances = null;
	private static int sm_loadingTimer = 0;
	private static Abstraction sm_resViewAbstraction = null;
	private static Abstraction sm_gameViewAbstraction = null;

	/**
	 * @param adState one of the AD_STATE_xyz values
	 * @return the string equivalent of the ad state value
	 */
	public static String adStateToString(int adState) {
		switch (adState) {
		case AD_STATE_INIT:
			return "AD_STATE_INIT";

		case AD_STATE_HIDE:
			return "AD_STATE_HIDE";

		case AD_STATE_FETCH_BANNER:
			return "AD_STATE_FETCH_BANNER";

		case AD_STATE_SHOW_BANNER:
			return "AD_STATE_SHOW_BANNER";

		case AD_STATE_FETCH_EXPANDABLE:
			return "AD_STATE_FETCH_EXPANDABLE";

		case AD_STATE_SHOW_EXPANDABLE:
			return "AD_STATE_SHOW_EXPANDABLE";

		case AD_STATE_FETCH_FULLSCREEN:
			return "AD_STATE_FETCH_FULLSCREEN";

		case AD_STATE_SHOW_FULLSCREEN:
			return "AD_STATE_SHOW_FULLSCREEN";

		default:
			return "UNKNOWN (" + adState + ")";
		}
	}

	/**
	 * @param adNetwork one of the AD_NETWORK_xyz values
	 * @return the string equivalent of the ad network value
	 */
	public static String adNetworkToString(int adNetwork) {
		switch (adNetwork) {
		case AD_NETWORK_NONE:
			return "AD_NETWORK_NONE";

		case AD_NETWORK_ADSENSE:
			return "AD_NETWORK_ADSENSE";

		case AD_NETWORK_ADMARVEL:
			return "AD_NETWORK_ADMARVEL";

		case AD_NETWORK_ADMOB:
			return "AD_NETWORK_ADMOB";

		case AD_NETWORK_TAPJOY_BANNER:
			return "AD_NETWORK_TAPJOY_BANNER";

		case AD_NETWORK_COUNT:
			// AD_NETWORK_COUNT is the number of networks, not one of them.
			return "AD_NETWORK_COUNT (problem!)";

		default:
			return "UNKNOWN (" + adNetwork + ")";
		}
	}

	/**
	 * @return the keywords from the game settings but with spaces for commas
	 */
	public static String adSenseKeywordsToString() {
		String keywords = "";

		if (ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS != null) {
			for (int i = 0; i < ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS.length; i++) {
				if (i > 0) {
					// Commas inside an entry become spaces, and entries are joined by one space;
					// {"a,b", "c"} gives "a b c". With no keywords the result is an empty string.
					keywords += " " + GluUtil.replaceAllNotRegex(ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS[i], ",", " ");
				} else {
					keywords = GluUtil.replaceAllNotRegex(ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS[i], ",", " ");
				}
			}
		}

		return keywords;
	}

	/**
	 * @return the keywords from the game settings, split at commas, with plus signs turned into spaces
	 */
	public static Vector adSenseKeywordsToStringVector() {
		Vector keywords = new Vector();

		if (ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS != null) {
			for (int i = 0; i < ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS.length; i++) {
				Vector tokens = GluUtil.simpleTokenizer(ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS[i], ",");
				for (int j = 0; j < tokens.size(); j++) {
					// Each entry is split at commas, then plus signs become spaces; {"a+b,c"}
					// gives "a b" and "c".
					keywords.addElement(GluUtil.replaceAllNotRegex((String)tokens.elementAt(j), "+", " "));
				}
			}
		}

		return keywords;
	}

	/**
	 * @return true if the ad web browser is open
	 */
	public static boolean adWebBrowserIsOpen() {
		return sm_gameViewAbstraction.adWebBrowserIsOpen();
	}

	/**
	 * @return true if ads are disabled
	 */
	public static boolean areAdsDisabled() {
		return sm_gameViewAbstraction.areAdsDisabled();
	}

	/**
	 * Copy the spec from the hash table, one entry at a time.
	 * This way we do a deep copy.
	 * @param src the source hash table
	 */
	public static void copyAdProviderSpec(Hashtable src) {
		// Percentages are capped so their running total never passes 100, taken in network index
		// order; for example 60, 50 and 30 become 60, 40 and 0. src must not be null.
		int percentRemaining = 100;
		boolean preferredUsed = false;

		sm_adProviderUsageSpec = new Hashtable();

		for (int i = 0; i < AD_NETWORK_COUNT; i++) {
			Spec spec = (Spec)src.get(new Integer(i));

			// A network missing from src gets 0 percent and is not preferred, so every index from
			// 0 to AD_NETWORK_COUNT - 1 ends up with an entry, which tick relies on.
			if (spec == null) {
				spec = new Spec(0, false);
			} else {
				// Each entry is a new Spec, so the clamping below never alters the objects held in
				// src.
				spec = new Spec(spec.percent, spec.preferred);
			}

			// no more than one preferred network, please
			if (spec.preferred && preferredUsed == true) {
				spec.preferred = false;
				Debug.log(adNetworkToString(i) + " cannot be a preferred network. Something else already is.");
			} else {
				if (preferredUsed == false && spec.preferred) {
					preferredUsed = true;
				}
			}

			// no one wants more than 100 percent!
			if (percentRemaining - spec.percent < 0) {
				Debug.log("Percentages add up to more than 100. " + adNetworkToString(i) + " (" +
						spec.percent + ") will be cut to " + percentRemaining);
				spec.percent = percentRemaining;
			}
			percentRemaining -= spec.percent;

			sm_adProviderUsageSpec.put(new Integer(i), spec);
		}
	}

	public static void createGameViewAds() {
		// Every provider makes its game views, so tick can switch to any of them later.
		for (int i = 0; i < AD_NETWORK_COUNT; i++) {
			((Abstraction)instances.elementAt(i)).createGameViewAds();
		}
	}

	public static void createResViewAds() {
		sm_resViewAbstraction.createResViewAds();
	}

	/**
	 * Attempt to free up all resources.
	 */
	public static void destroyInstance() {
		// Every delegating method needs initializeInstance again after this. Only the spec thread
		// reference is dropped; the thread is not interrupted here.
		if (instances != null) {
			instances.removeAllElements();
		}
		instances = null;

		FeaturedAppAd.instance = null;

		sm_resViewAbstraction = null;
		sm_gameViewAbstraction = null;

		sm_adProviderUsageSpec = null;
		sm_adProviderSpecFromServerThread = null;
	}

	/**
	 * @return true if the interstitial ad was displayed successfully, false otherwise
	 */
	public static boolean didInterstitialDisplaySuccessfully() {
		return sm_gameViewAbstraction.didInterstitialDisplaySuccessfully();
	}

	/**
	 * Returns the height of the ad banner.
	 */
	public static int getAdBannerHeight() {
		return sm_gameViewAbstraction.getAdBannerHeight();
	}

	/**
	 * Returns the current ad state based on the input
	 * @param eventType the value passed on to the current ad provider
	 * @return the current state, as an AD_STATE_xyz value
	 */
	public static int getAdState(int eventType)
	{
		return sm_gameViewAbstraction.getAdState(eventType);
	}

	/**
	 * Returns the width of the ad banner.
	 */
	public static int getAdWidth()
	{
		return sm_gameViewAbstraction.getAdWidth();
	}

	/**
	 * @return the View with a large ad banner in it
	 */
	public static View getLargeInGameAdView() {
		return sm_gameViewAbstraction.getLargeInGameAdView();
	}

	/**
	 * @return the View with the res view ad in it
	 */
	public static View getResDLAdView() {
		return sm_resViewAbstraction.getResDLAdView();
	}

	/**
	 * @return the height of the View obtained through getResDLAdView()
	 */
	public static int getResDLAdViewHeight() {
		return sm_resViewAbstraction.getResDLAdViewHeight();
	}

	/**
	 * @return the width of the View obtained through getResDLAdView()
	 */
	public static int getResDLAdViewWidth() {
		return sm_resViewAbstraction.getResDLAdViewWidth();
	}

	/**
	 * @return the View with an ad banner in it
	 */
	public static View getSmallInGameAdView() {
		return sm_gameViewAbstraction.getSmallInGameAdView();
	}

	/**
	 * Handle a call to the setAdState which is coming in from
	 * a thread other than the thread on which the GluAds is running.
	 * @param adState the new ad state
	 */
	public static void handledSetAdState(int adState) {
		// Same routing as setAdState: the res view provider until GluView.instance is set.
		if (GluView.instance == null) {
			sm_resViewAbstraction.handledSetAdState(adState);
		} else {
			sm_gameViewAbstraction.handledSetAdState(adState);
		}
	}

	/**
	 * Show the large ad
	 */
	public static void handledShowLargeAd() {
		sm_gameViewAbstraction.handledShowLargeAd();
	}

	/**
	 * Show the small ad
	 */
	public static void handledShowSmallAd() {
		sm_gameViewAbstraction.handledShowSmallAd();
	}

	/**
	 * Create the ad providers, pick the default ones and start fetching the ad provider spec.
	 */
	public static void initializeInstance() {
		instances = new Vector();

		// one shared dummy fills every slot without a real provider
		DummyAds dummy = new DummyAds();
		int dummies = 0;

		// Slots are indexed by AD_NETWORK_xyz value, and exactly AD_NETWORK_COUNT are filled. Slot
		// AD_NETWORK_NONE matches no branch, so it always holds the dummy.
		for (int i = 0; i < AD_NETWORK_COUNT; i++) {
			if (Settings.ADSENSE == true && i == AD_NETWORK_ADSENSE) {
				instances.addElement(new GluAdSense());
			} else if (Settings.ADMARVEL == true && i == AD_NETWORK_ADMARVEL) {
				instances.addElement(new GluAdMarvel());
			} else if (Settings.ADMOB == true && i == AD_NETWORK_ADMOB) {
				instances.addElement(new GluAdMob());
			} else if (Settings.TAPJOY_ENABLED == true && i == AD_NETWORK_TAPJOY_BANNER) {
				instances.addElement(new FeaturedAppAd());
			} else {
				instances.addElement(dummy);
				dummies++;
			}
		}

		// The res view prefers AdMob over AdSense and falls back to the dummy.
		if (Settings.ADMOB == true) {
			sm_resViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_ADMOB);
		} else if (Settings.ADSENSE == true) {
			sm_resViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_ADSENSE);
		} else {
			sm_resViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_NONE);
		}

		// ad provider to use before the server can communicate what should be used.
		if (Settings.ADSENSE == true && Settings.ADMARVEL == false) {
			sm_gameViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_ADSENSE);
		} else if (Settings.ADMOB == true) {
			sm_gameViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_ADMOB);
		} else if (Settings.ADMARVEL == true) {
			sm_gameViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_ADMARVEL);
		} else if (Settings.TAPJOY_ENABLED == true) {
			sm_gameViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_TAPJOY_BANNER);
		} else {
			// dummy has the lowest priority
			sm_gameViewAbstraction = (Abstraction)instances.elementAt(AD_NETWORK_NONE);
		}

		// Ads stay enabled only if at least one view got a real provider, since slot
		// AD_NETWORK_NONE is always the dummy.
		if (sm_gameViewAbstraction == instances.elementAt(AD_NETWORK_NONE) &&
				sm_resViewAbstraction == instances.elementAt(AD_NETWORK_NONE)) {
			Settings.ADS_ENABLED = false;
		}

		Debug.log("Setting up the default ad provider spec.");
		// The default spec is installed before the thread starts, so tick always finds an entry
		// for every network.
		copyAdProviderSpec(ModuleSettings.DEFAULT_AD_PROVIDER_USAGE_SPEC);

		sm_adProviderSpecFromServerThread = new AdProviderSpecThread();
		sm_adProviderSpecFromServerThread.start();
	}

	/**
	 * @return true if the interstitial ad has finished, false otherwise
	 */
	public static boolean isInterstitialFinished() {
		return sm_gameViewAbstraction.isInterstitialFinished();
	}

	/**
	 * Indicates whether the ad loading timer is finished or not.
	 */
	public static boolean isLoadingTimerFinished() {
		return sm_loadingTimer <= 0;
	}

	/**
	 * @return true if the res view ad provider supports the res ad view
	 */
	public static boolean isResAdViewSupported() {
		return sm_resViewAbstraction.isResAdViewSupported();
	}

	/**
	 * Allow ad library to set up its native stuff
	 */
	public static void nativeInitialize() {
		sm_gameViewAbstraction.nativeInitialize();
	}

	/**
	 * Let the ads know that the app has been created.
	 */
	public static void onAppStart() {
		sm_gameViewAbstraction.onAppStart();
	}

	/**
	 * Let the ads know that the app has been stopped.
	 */
	public static void onAppStop() {
		sm_gameViewAbstraction.onAppStop();
	}

	/**
	 * Set whether the top or bottom of the ad is aligned with the top or bottom of the screen.
	 * @param adAnchor AD_ANCHOR_BOTTOM or AD_ANCHOR_TOP
	 */
	public static void setAdAnchor(int adAnchor) {
		sm_gameViewAbstraction.setAdAnchor(adAnchor);
	}

	/**
	 * Set the delay timer.
	 * @param delay (in ms)
	 */
	public static void setAdDelayTimer(int delay) {
		sm_gameViewAbstraction.setAdDelayTimer(delay);
	}

	/**
	 * Set the interpolation timer.
	 * @param interpolation (in ms)
	 */
	public static void setAdInterpolationTimer(int interpolation) {
		sm_gameViewAbstraction.setAdInterpolationTimer(interpolation);
	}

	/**
	 * Sets the ad state based on the input
	 * @param adState a new state (AD_STATE_xyz value)
	 */
	public static void setAdState(int adState) {
		// Before GluView.instance is set, state changes go to the res view provider; after that,
		// to the game view provider.
		if (GluView.instance == null) {
			sm_resViewAbstraction.setAdState(adState);
		} else {
			sm_gameViewAbstraction.setAdState(adState);
		}
	}

	/**
	 * @param ads_disabled 1 = ads are disabled, 0 = ads are enabled
	 */
	public static void setAdsDisabled(int ads_disabled) {
		sm_gameViewAbstraction.setAdsDisabled(ads_disabled);
	}

	/**
	 * Set the X,Y anchor point of the banner ad.
	 * @param x_y the x in the upper 16 bits, y in the lower 16 bits
	 */
	public static void setBannerXY(int x_y) {
		sm_gameViewAbstraction.setBannerXY(x_y);
	}

	/**
	 * Set the X,Y anchor point of the fullscreen ad.
	 * @param x_y the x in the upper 16 bits, y in the lower 16 bits
	 */
	public static void setFullscreenXY(int x_y) {
		sm_gameViewAbstraction.setFullscreenXY(x_y);
	}

	/**
	 * Start the ad loading timer.
	 * @param duration of the timer in ms (set to 0 if you want the default)
	 */
	public static void startLoadingTimer(int duration) {
		// Zero or a negative duration selects LOADING_TIMER.
		sm_loadingTimer = duration > 0 ? duration : LOADING_TIMER;
	}

	/**
	 * Switch to an ad provider based on the target ID.
	 * Only call this when you're sure that the new provider is ready to display ads.
	 * @param targetID the ID of the target provider
	 */
	private static void switchToAdProvider(int targetID) {
		Debug.log("switchToAdProvider " + adNetworkToString(targetID));

		// start the ad timer of the Tapjoy banner
		if (targetID == AD_NETWORK_TAPJOY_BANNER) {
			// This needs FeaturedAppAd.instance, which destroyInstance clears.
			FeaturedAppAd.instance.startAdTimer();
		}

		// The old provider is kept so its state and timers can be carried over after the switch.
		Abstraction oldAd = sm_gameViewAbstraction;
		Abstraction newAd = (Abstraction)instances.elementAt(targetID);

		// overlay view 1 holds the small ad, overlay view 3 the large one
		GluCanvasOverlayGroup.instance.changeTrueView(GluCanvasOverlayGroup.VIEW_BANNER_AD, newAd.getSmallInGameAdView());
		GluCanvasOverlayGroup.instance.changeTrueView(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, newAd.getLargeInGameAdView());
		GluCanvasOverlayGroup.instance.setViewWH(GluCanvasOverlayGroup.VIEW_BANNER_AD, newAd.getAdWidth(), newAd.getAdBannerHeight());
		sm_gameViewAbstraction = newAd;

		// The state is applied before the timers below are copied, so newAd.setAdState runs with
		// its own earlier timer and anchor values. The event passed to getAdState is 0.
		newAd.setAdState(oldAd.getAdState(0));
		// Delay, pending state, interpolation and anchor carry over, so values set through GluAds
		// survive a provider change.
		newAd.m_delayTimer = oldAd.m_delayTimer;
		newAd.m_pendingAdState = oldAd.m_pendingAdState;
		newAd.m_interpolationTimer = oldAd.m_interpolationTimer;
		newAd.m_adAnchor = oldAd.m_adAnchor;
	}

	/**
	 * Let the ads know that the thread has tick() once.
	 * @param msSinceLastTick number of ms since the last tick
	 * @return always 1
	 */
	public static int tick(int msSinceLastTick) {
		// The timer may go below zero, and isLoadingTimerFinished treats any value at or below
		// zero as finished. With the default 7000 and 3000 ms ticks it reads 4000, then 1000, then
		// -2000.
		if (sm_loadingTimer > 0) {
			sm_loadingTimer -= msSinceLastTick;
		}

		// The shared dummy fills several slots and so is ticked once per slot.
		for (int i = 0; i < AD_NETWORK_COUNT; i++) {
			((Abstraction)instances.elementAt(i)).tick(msSinceLastTick);
		}

		// Providers are switched only while GluView.instance is set; the res view provider is
		// never switched.
		if (GluView.instance != null) {
			// check the preferred network, and switch if necessary
			int preferredID = -1;
			int oldID = -1;

			for (int i = 0; i < AD_NETWORK_COUNT; i++) {
				Spec currentSpec = (Spec)sm_adProviderUsageSpec.get(new Integer(i));

				// copyAdProviderSpec leaves at most one preferred entry, so at most one index
				// matches here.
				if (currentSpec.preferred) {
					preferredID = i;
				}

				if (instances.elementAt(i) == sm_gameViewAbstraction) {
					oldID = i;
				}
			}

			// A preferred network that cannot fill ads yet is checked again on every tick.
			if (preferredID != oldID && preferredID != -1) {
				// check if the preferred network is ready to display ads
				Abstraction preferred = (Abstraction)instances.elementAt(preferredID);
				if (preferred.canAdsBeFilled()) {
					switchToAdProvider(preferredID);
					oldID = preferredID;
				}
			}

			if (oldID == -1) {
				Debug.log("Sanity issue: Current ad provider ID is -1");
			} else if (((Abstraction)instances.elementAt(oldID)).canAdsBeFilled() == false) {
				// set a new ad provider
				for (int i = 0; i < AD_NETWORK_COUNT; i++) {
					Spec currentSpec = (Spec)sm_adProviderUsageSpec.get(new Integer(i));

					// Only networks with a non-zero percent are candidates. The first in index
					// order that can fill ads wins, and the size of the percent plays no part. If
					// none can, the current provider stays.
					if (currentSpec.percent > 0) {
						// check if this provider is ready to display ads
						Abstraction candidate = (Abstraction)instances.elementAt(i);
						if (candidate.canAdsBeFilled()) {
							switchToAdProvider(i);
							break;
						}
					}
				}
			} // endif old ad network can't display ads
		} // endif game view instance is not null

		return 1;
	}

	public abstract static class Abstraction {
		protected int id = 0;

		protected int m_tickCount = 0;
		protected int m_totalTickMS = 0;

		protected int m_delayTimer = 0;
		protected int m_pendingAdState = 0;
		protected int m_interpolationTimer = 0;
		protected int m_adAnchor = GluAds.AD_ANCHOR_BOTTOM;

		public static final int UNIVERSAL_RETRY_TIMER = 5000;
		public static final int DO_NOT_RETRY = 0xFACADE;

		/**
		 * @return true if the ad web browser is open
		 */
		public final boolean adWebBrowserIsOpen() {
			// Final, so it is false for every provider.
			return false;
		}

		/**
		 * @return true if ads are disabled
		 */
		public final boolean areAdsDisabled() {
			// Ads are disabled while Settings.ADS_ENABLED is false: after setAdsDisabled(1), or when
			// initializeInstance gave both views the dummy.
			return !Settings.ADS_ENABLED;
		}

		public abstract boolean canAdsBeFilled();

		public abstract void createGameViewAds();
		public abstract void createResViewAds();

		/**
		 * @return true if the interstitial ad was displayed successfully, false otherwise
		 */
		public abstract boolean didInterstitialDisplaySuccessfully();

		/**
		 * Returns the height of the ad banner.
		 */
		public abstract int getAdBannerHeight();

		/**
		 * Returns the current ad state based on the input
		 * @param event the value passed in by the caller
		 */
		public abstract int getAdState(int event);

		/**
		 * Returns the width of the ad banner.
		 */
		public abstract int getAdWidth();

		/**
		 * @return the View with a large ad banner in it
		 */
		public abstract View getLargeInGameAdView();

		/**
		 * @return the View with the res view ad in it
		 */
		public abstract View getResDLAdView();

		/**
		 * @return the height of the View obtained through getResDLAdView()
		 */
		public abstract int getResDLAdViewHeight();

		/**
		 * @return the width of the View obtained through getResDLAdView()
		 */
		public abstract int getResDLAdViewWidth();

		/**
		 * @return the View with an ad banner in it
		 */
		public abstract View getSmallInGameAdView();

		/**
		 * This handler is used to handle calls to the setAdState function which come from other threads.
		 */
		private final Handler m_setAdStateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setAdState(msg.what);
			}
		};

		/**
		 * Handle a call to the setAdState which is coming in from
		 * a thread other than the thread on which the GluAds is running.
		 * @param adState the new ad state
		 */
		public final void handledSetAdState(int adState) {
			// The state travels as msg.what. The handler was built with no Looper argument, so it
			// is bound to the thread that constructed this provider, and constructing one on a
			// thread without a Looper throws. setAdState then runs later on that thread, not at
			// once.
			m_setAdStateHandler.sendEmptyMessage(adState);
		}

		/**
		 * Show the large ad
		 */
		public abstract void handledShowLargeAd();

		/**
		 * Show the small ad
		 */
		public abstract void handledShowSmallAd();

		/**
		 * @return true if the interstitial ad has finished, false otherwise
		 */
		public abstract boolean isInterstitialFinished();

		/**
		 * @return true if this ad provider supports the res ad view
		 */
		public abstract boolean isResAdViewSupported();

		/**
		 * Allow ad library to set up its native stuff
		 */
		public final void nativeInitialize() {}

		public abstract void onAppStart();
		public abstract void onAppStop();

		/**
		 * Set whether the top or bottom of the ad is aligned with the top or bottom of the screen.
		 * @param adAnchor AD_ANCHOR_BOTTOM or AD_ANCHOR_TOP
		 */
		public final void setAdAnchor(int adAnchor) {
			m_adAnchor = adAnchor;
		}

		/**
		 * Set the delay timer.
		 * @param delay (in ms)
		 */
		public final void setAdDelayTimer(int delay) {
			m_delayTimer = delay;
		}

		/**
		 * Set the interpolation timer.
		 * @param interpolation (in ms)
		 */
		public final void setAdInterpolationTimer(int interpolation) {
			m_interpolationTimer = interpolation;
		}

		/**
		 * Sets the ad state based on the input
		 * @param adState a new state (AD_STATE_xyz value)
		 */
		public abstract void setAdState(int adState);

		/**
		 * @param ads_disabled 1 = ads are disabled, 0 = ads are enabled
		 */
		public final void setAdsDisabled(int ads_disabled) {
			// Any value other than 1 counts as 0. Whichever way the flag goes, the delay timer is
			// cleared and the ad is hidden at once, before the flag changes: a provider touches no
			// view while ads are disabled.
			m_delayTimer = 0;
			setAdState(GluAds.AD_STATE_HIDE);
			Settings.ADS_ENABLED = ads_disabled != 1;
		}

		/**
		 * Set the X,Y anchor point of the banner ad (overlay view 1).
		 * @param x_y the x in the upper 16 bits, y in the lower 16 bits
		 */
		public void setBannerXY(int x_y) {
			// x comes from a sign-extending shift, so it may be negative; y is the low 16 bits, 0
			// to 65535. For x 100 and y 50 pass (100 << 16) | 50 = 6553650.
			GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_BANNER_AD,
					x_y >> 16, 0xFFFF & x_y);
		}

		/**
		 * Set the X,Y anchor point of the fullscreen ad (overlay view 3).
		 * @param x_y the x in the upper 16 bits, y in the lower 16 bits
		 */
		public final void setFullscreenXY(int x_y) {
			// Same packing as setBannerXY, but for overlay view 3.
			GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD,
					x_y >> 16, 0xFFFF & x_y);
		}

		/**
		 * Let the ads know that the thread has tick() once.
		 * @param msSinceLastTick number of ms since the last tick
		 */
		public abstract int tick(int msSinceLastTick);
	}

	public static class DummyAds extends Abstraction {
		private View m_smallInGameAdView = null;
		private View m_largeInGameAdView = null;
		private View m_resDLAdView = null;

		public DummyAds() {
			id = AD_NETWORK_NONE;
			m_smallInGameAdView = new View(GameLet.instance);
			m_largeInGameAdView = new View(GameLet.instance);
			m_resDLAdView = new View(GameLet.instance);
		}

		@Override
		public boolean canAdsBeFilled() {
			// It can never fill, so tick never switches to the dummy.
			return false;
		}

		@Override
		public void createGameViewAds() {

		}

		@Override
		public void createResViewAds() {

		}

		@Override
		public boolean didInterstitialDisplaySuccessfully() {
			// Interstitial queries report finished and successful, so callers polling them see
			// completion at once.
			return true;
		}

		@Override
		public int getAdBannerHeight() {
			return 0;
		}

		@Override
		public int getAdState(int eventType) {
			return GluAds.AD_STATE_HIDE;
		}

		@Override
		public int getAdWidth() {
			return 1;
		}

		@Override
		public View getLargeInGameAdView() {
			return m_largeInGameAdView;
		}

		@Override
		public View getResDLAdView() {
			return m_resDLAdView;
		}

		@Override
		public int getResDLAdViewHeight() {
			return 1;
		}

		@Override
		public int getResDLAdViewWidth() {
			return 1;
		}

		@Override
		public View getSmallInGameAdView() {
			return m_smallInGameAdView;
		}

		@Override
		public void handledShowLargeAd() {

		}

		@Override
		public void handledShowSmallAd() {

		}

		@Override
		public boolean isInterstitialFinished() {
			return true;
		}

		@Override
		public boolean isResAdViewSupported() {
			return false;
		}

		@Override
		public void onAppStart() {

		}

		@Override
		public void onAppStop() {

		}

		@Override
		public void setAdState(int adState) {

		}

		@Override
		public int tick(int msSinceLastTick) {
			return 0;
		}
	}

	/**
	 * After copyAdProviderSpec, percent totals over all networks never exceed 100, and at most one
	 * network is preferred.
	 */
	public static final class Spec {
		public int percent;
		public boolean preferred;

		public Spec(int percent, boolean preferred) {
			this.percent = percent;
			this.preferred = preferred;
		}
	}
}
