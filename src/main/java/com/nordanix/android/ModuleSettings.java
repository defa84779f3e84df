package com.nordanix.android;

import java.util.Hashtable;

/**
 * Per-game module configuration: ad keywords and provider spec, AdMarvel site ids, Flurry keys,
 * IAP product masks and the Tapjoy banner colours. The market-keyed tables are looked up with the
 * "Glu-Market-Type" property (Settings.MARKET_GOOG / MARKET_AMZN).
 */
public class ModuleSettings {
	public static final String[] ADVERTISING_GAME_SPECIFIC_KEYWORDS = { "fighting+games,action+games", "beat+em+up,arcade+games" };

	/** GluAds.AD_NETWORK_* (Integer) -> GluAds.Spec. */
	public static final Hashtable DEFAULT_AD_PROVIDER_USAGE_SPEC = new Hashtable();

	/** Null turns AdMarvel analytics off. */
	public static final String ADMARVEL_ANALYTICS_ID = null;
	public static final String ADMARVEL_FULLSCREEN_SITE_ID = "YOUR_ADMARVEL_FULLSCREEN_SITE_ID";
	public static final String ADMARVEL_FULLSCREEN_SITE_ID_TABLETS = "YOUR_ADMARVEL_FULLSCREEN_SITE_ID_TABLETS";
	/** Market type -> site id. */
	public static final Hashtable ADMARVEL_BANNER_SITE_ID = new Hashtable();
	public static final Hashtable ADMARVEL_BANNER_SITE_ID_TABLETS = new Hashtable();

	/** Market type -> Flurry API key. */
	public static final Hashtable FLURRY_KEYS = new Hashtable();

	/** Native product id -> Long mask of the IAP.IAP_MASK_* providers that sell it. */
	public static final Hashtable IAP_PROVIDER_MASKS = new Hashtable();

	/** Start/end colour pairs, top to bottom. */
	public static final int[] TJ_OUTER_GRADIENT = { 0x2F6DB5, 0x123A6B };
	public static final int[] TJ_INNER_GRADIENT = { 0xF9B233, 0xD9731A };

	static {
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_NONE), new GluAds.Spec(0, false));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_ADSENSE), new GluAds.Spec(0, false));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_ADMARVEL), new GluAds.Spec(100, false));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_ADMOB), new GluAds.Spec(0, false));
		DEFAULT_AD_PROVIDER_USAGE_SPEC.put(Integer.valueOf(GluAds.AD_NETWORK_TAPJOY_BANNER), new GluAds.Spec(0, true));

		ADMARVEL_BANNER_SITE_ID.put(Settings.MARKET_GOOG, "YOUR_ADMARVEL_BANNER_SITE_ID_GOOGLE");
		ADMARVEL_BANNER_SITE_ID.put(Settings.MARKET_AMZN, "YOUR_ADMARVEL_BANNER_SITE_ID_AMAZON");
		ADMARVEL_BANNER_SITE_ID_TABLETS.put(Settings.MARKET_GOOG, "YOUR_ADMARVEL_BANNER_SITE_ID_TABLETS_GOOGLE");
		ADMARVEL_BANNER_SITE_ID_TABLETS.put(Settings.MARKET_AMZN, "YOUR_ADMARVEL_BANNER_SITE_ID_TABLETS_AMAZON");

		FLURRY_KEYS.put(Settings.MARKET_GOOG, "YOUR_FLURRY_KEY_GOOGLE");
		FLURRY_KEYS.put(Settings.MARKET_AMZN, "YOUR_FLURRY_KEY_AMAZON");

		IAP_PROVIDER_MASKS.put("coins_small", Long.valueOf(IAP.IAP_MASK_ALL));
		IAP_PROVIDER_MASKS.put("coins_large", Long.valueOf(IAP.IAP_MASK_ALL));
		IAP_PROVIDER_MASKS.put("unlock_all", Long.valueOf(IAP.IAP_MASK_GOOGLE | IAP.IAP_MASK_AMAZON));
	}
}
