/*
 * Loads process-wide build switches: every flag starts at the default written here and is changed
 * only by determineSettingsFromPropertiesFile, which reads a native properties Hashtable taken
 * from the running GameLet or, failing that, the GluApplication. A flag is overwritten only when
 * its key is present, so absent keys keep the default. BUILD_VARIANT is derived from the Verizon
 * and Amazon build flags after they load, and variantToString renders it for logging. The fields
 * are static and shared, so any flag read before the loader runs holds the defaults below.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class Settings {
	public static final int VARIANT_MARKET = 0;
	public static final int VARIANT_VERIZON = 1;
	public static final int VARIANT_AMAZON = 2;
	/**
	 * Stays VARIANT_MARKET unless the loader sees VERIZON_BUILD or AMAZON_BUILD true; the loader
	 * never sets it back to market.
	 */
	public static int BUILD_VARIANT = VARIANT_MARKET;
	
	public static final String MARKET_AMZN = "amazon";
	public static final String MARKET_GOOG = "google";
	
	public static boolean TAPJOY_ENABLED = true;
    public static boolean MARKET_ENABLED = true;
    public static boolean ADS_ENABLED = true;
    public static boolean DEMO_ENABLED = false;
    public static boolean VERIZON_BUILD = false;
    public static boolean AMAZON_BUILD = false;	
    public static boolean ONLINE_PLAY_DISABLED = false;
    public static boolean ATT_BUILD = false;
    public static boolean SPRINT_BUILD = false;
    public static boolean TMOBILE_BUILD = false;
    public static boolean TELUS_BUILD = false;
        
    // Bango & Boku IAP build switches
	public static boolean BOKU_ENABLED = false;
	public static boolean BANGO_ENABLED = false;
	
	// Verizon & Vodafone IAP build switch
	public static boolean VERIZON_IAP_ENABLED = false;
	public static boolean VODAFONE_IAP_ENABLED = false;	
	
	public static boolean TEST_IAP_ENABLED = false;
	public static boolean TEST_TAPJOY_ENABLED = false;
	
	public static boolean PAYPAL_ENABLED = false;
	public static boolean AMAZON_IAP = false;
	
	public static boolean OPENFEINT = true;
	public static boolean PUSH_ENABLED = true;
	
	public static boolean ADSENSE = true;
	public static boolean ADMARVEL = true;
	public static boolean ADMOB = false;
	
	public static boolean GLOBALNAV_DISABLED = false;
	public static boolean FLURRY_DISABLED = false;
	
	/**
	 * The loader only ever clears this (when ONLINE_PLAY_DISABLED ends up true), never sets it
	 * back to true.
	 */
	public static boolean NO_SD_BACKUP = true;
	
    /**
     * Each lookup follows one pattern: fetch the string for a GenSettings key, and if it is
     * non-null set the flag to whether it equals "true". Steps run in order, and the variant and
     * backup checks read flags set earlier in the same call.
     */
    public static void determineSettingsFromPropertiesFile() {
    	Hashtable hash = null;
    	   	
    	// GameLet wins when both instances exist; with neither, hash stays null and only the
    	// no-context message is logged, leaving every flag unchanged.
    	if (GameLet.instance != null) {
    		hash = GameLet.instance.m_nativeProperties;
    	} else if (GluApplication.instance != null) {
    		hash = GluApplication.instance.m_nativeProperties;
    	}
    	
    	if(hash != null) {
    		String value = (String) hash.get(GenSettings.PROP_TAPJOY_ENABLED);
            if (value != null) {
                // The match is exact and case-sensitive, so a present but different value turns a
                // default-true flag off: a value of "True" or "1" sets TAPJOY_ENABLED to false.
                TAPJOY_ENABLED = value.equals("true");
            }
    		
            value = (String) hash.get(GenSettings.PROP_MARKET_ENABLED);
            if (value != null) {
                MARKET_ENABLED = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_ADS_ENABLED);
            if (value != null) {
                ADS_ENABLED = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_DEMO_ENABLED);
            if (value != null) {
                Settings.DEMO_ENABLED = value.equals("true");
            }    
            
            value = (String) hash.get(GenSettings.PROP_VERIZON_BUILD);
            if (value != null) {
            	VERIZON_BUILD = value.equals("true");
            }
            // This runs even when the key is absent, so a VERIZON_BUILD already true from an
            // earlier call still sets the variant.
            if(VERIZON_BUILD) {
            	BUILD_VARIANT = VARIANT_VERIZON;
            }
            
            value = (String) hash.get(GenSettings.PROP_AMAZON_BUILD);
            if (value != null) {
            	AMAZON_BUILD  = value.equals("true");
            }
            // Checked after Verizon, so when both build flags are true the variant ends as
            // VARIANT_AMAZON: Verizon first sets 1, then this overwrites it with 2.
            if(AMAZON_BUILD) {
            	BUILD_VARIANT = VARIANT_AMAZON;
            }
            
            value = (String) hash.get(GenSettings.PROP_ONLINE_PLAY_DISABLED);
            if (value != null) {
            	ONLINE_PLAY_DISABLED = value.equals("true");
            }        
            
            value = (String) hash.get(GenSettings.PROP_ATT_BUILD);
            if (value != null) {
            	ATT_BUILD = value.equals("true");
            }
            value = (String) hash.get(GenSettings.PROP_SPRINT_BUILD);
            if (value != null) {
            	SPRINT_BUILD = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_TMOBILE_BUILD);
            if (value != null) {
            	TMOBILE_BUILD = value.equals("true");
            }	
            
            value = (String) hash.get(GenSettings.PROP_TELUS_BUILD);
            if (value != null) {
            	TELUS_BUILD = value.equals("true");
            }	
            
            value = (String) hash.get(GenSettings.PROP_BOKU_ENABLED);
            if (value != null) {
            	BOKU_ENABLED = value.equals("true");
            }
                       
            value = (String) hash.get(GenSettings.PROP_BANGO_ENABLED);
            if (value != null) {
            	BANGO_ENABLED = value.equals("true");
            }
                      
            value = (String) hash.get(GenSettings.PROP_VERIZON_IAP_ENABLED);
            if (value != null) {
            	VERIZON_IAP_ENABLED = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_VODAFONE_IAP_ENABLED);
            if (value != null) {
            	VODAFONE_IAP_ENABLED = value.equals("true");
            }
                        
            value = (String) hash.get(GenSettings.PROP_PAYPAL_ENABLED);
            if (value != null) {
            	PAYPAL_ENABLED = value.equals("true");
            }
                        
            value = (String) hash.get(GenSettings.PROP_AMAZON_IAP);
            if (value != null) {
            	AMAZON_IAP = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_OPENFEINT);
            if (value != null) {
            	OPENFEINT = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_PUSH_ENABLED);
            if (value != null) {
            	PUSH_ENABLED = value.equals("true");
            }
                        
            value = (String) hash.get(GenSettings.PROP_ADSENSE);
            if (value != null) {
            	ADSENSE = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_ADMARVEL);
            if (value != null) {
            	ADMARVEL = value.equals("true");
            }
            value = (String) hash.get(GenSettings.PROP_ADMOB);
            if (value != null) {
            	ADMOB = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_FLURRY_DISABLED);
            if (value != null) {
            	FLURRY_DISABLED = value.equals("true");
            }
            
            value = (String) hash.get(GenSettings.PROP_GLOBALNAV_DISABLED);
            if (value != null) {
            	GLOBALNAV_DISABLED = value.equals("true");
            }
            
            // Uses the ONLINE_PLAY_DISABLED value loaded above, so this must stay after that
            // lookup.
            if(ONLINE_PLAY_DISABLED) {
            	NO_SD_BACKUP = false;
            }
            
            // The value is passed through as read, including null when the key is missing; unlike
            // the flags above, there is no presence check here.
            String iapValue = (String) hash.get(GameLet.KEY_IAP_TYPE);
            IAP.enablePropertiesDecidedVariant(iapValue);
            
            // Logged after both build checks so it shows the final variant for this call.
            Debug.logSafe("Build variant (for push, other extended features): " + variantToString());
            
    	} else {
    		Debug.logSafe("No context for settings.");
    	}
    }
    
    /**
     * Maps BUILD_VARIANT to its constant's name for logging; any other value, possible because the
     * field is public and not final, falls to the default branch, e.g. 5 gives "UNKNOWN (5)".
     */
    public static String variantToString() {
    	String s;
    	switch(BUILD_VARIANT) {
    		case VARIANT_MARKET: {
    			s = "VARIANT_MARKET";
    		} break;
    		case VARIANT_VERIZON: {
    			s = "VARIANT_VERIZON";
    		} break;
    		case VARIANT_AMAZON: {
    			s = "VARIANT_AMAZON";
    		} break;
    		default: {
    			s = "UNKNOWN (" + BUILD_VARIANT + ")";
    		}
    	}
    	return s;
    }
}
