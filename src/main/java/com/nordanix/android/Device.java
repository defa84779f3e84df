/*
 * Holds static device flags derived from the model, manufacturer and device codename strings, plus
 * shortcut queries that combine them into behaviour switches. setupDeviceSpec must run first:
 * until then every flag is false and HEIGHT_OFFSET is 0, and each later call recomputes them all.
 * It also records whether the user is on LTE and reads a height offset from the game's native
 * properties.
 */
package com.nordanix.android;

public class Device {
	//---
	// SHORTCUTS
	// Everything that requires repeated branching should be stored here.
	// NOTE: These are static. They will return the device you're running on only if
	// setupDeviceSpec() is run first.
	//---
	public static boolean HTC_DESIRE = false;
	public static boolean HTC_EVO_4G = false;
	public static boolean HTC_EVO_4G_SHIFT = false;
	public static boolean HTC_INCREDIBLE = false;
	public static boolean HTC_NEXUS_ONE = false;
	public static boolean HTC_THUNDERBOLT = false;
	public static boolean HTC_VISION = false;
	public static boolean LG_C710H = false;
	public static boolean LG_VS740 = false;
	public static boolean MOTOROLA_DROID = false;
	public static boolean MOTOROLA_DROID_X = false;
	public static boolean MOTOROLA_MB860 = false;
	public static boolean SAMSUNG_I400 = false;
	public static boolean SONY_ZEUS = false;
	public static boolean KINDLE_FIRE = false;

	/**
	 * Set by setupDeviceSpec to 20 on a Kindle Fire or to the parsed native property; it is left
	 * unchanged when neither applies.
	 */
	public static int HEIGHT_OFFSET = 0;

	public static boolean DO_NOT_UNPACK_GPK = GenSettings.DO_NOT_UNPACK_GPK;
	public static boolean NETWORK_LTE = false;

	// *********************************************************************************************************************
	// SHORTCUT METHODS
	// *********************************************************************************************************************
	public static boolean apacheCausesOOMError() {
		return HTC_THUNDERBOLT;
	}
	public static boolean badlyPositionedMenuKeys() {
		return Device.SAMSUNG_I400;
	}
	public static boolean downgradeToHVGA() {
		return false;
	}
	public static boolean downgradeToWVGA() {
		return false;
	}

	public static boolean isLowHeapVGA() {
		return (MOTOROLA_DROID || LG_VS740 || true);
	}
	public static boolean multiTouchBroken() {
		// Either a runtime check from GluUtil or one of the listed models is enough to mark
		// multi-touch as broken.
		return GluUtil.determineDistinctMultiTouchBroken() || HTC_NEXUS_ONE || HTC_DESIRE;
	}
	public static boolean multiTouchSticks() {
		return (MOTOROLA_DROID_X || MOTOROLA_DROID);
	}

	public static void setupDeviceSpec(String model, String man, String dev) {
		// Only the Kindle Fire test ignores case on the model. The model checks below are
		// case-sensitive substring matches, except the Droid test, which needs the whole model to
		// equal Droid or Milestone.
		KINDLE_FIRE = (model.toLowerCase().indexOf("kindle fire") != -1 && man.toLowerCase().indexOf("amazon") != -1);
		HTC_DESIRE = (model.indexOf("HTC Desire") != -1);
		HTC_INCREDIBLE = (model.indexOf("ADR6300") != -1);
		HTC_NEXUS_ONE = (model.indexOf("Nexus One") != -1);
		MOTOROLA_DROID = (model.equals("Droid") || model.equals("Milestone"));
		MOTOROLA_DROID_X = (model.indexOf("MB810") != -1 || model.indexOf("DROIDX") != -1);
		SAMSUNG_I400 = (model.indexOf("aries") != -1);
		LG_C710H = (model.indexOf("C710h") != -1);

		// Centralized device spec
		LG_VS740 = (dev.toLowerCase().equals("aloha") && man.toLowerCase().indexOf("lg") != -1);
		// These tests need the codename to match exactly, ignoring case, and the manufacturer to
		// contain the brand; for example, dev "Mecha" with man "HTC" sets HTC_THUNDERBOLT.
		MOTOROLA_MB860 = (dev.toLowerCase().equals("olympus") && man.toLowerCase().indexOf("motorola") != -1);
		HTC_VISION = (dev.toLowerCase().equals("vision") && man.toLowerCase().indexOf("htc") != -1);
		HTC_EVO_4G = (dev.toLowerCase().equals("supersonic") && man.toLowerCase().indexOf("htc") != -1);
		HTC_EVO_4G_SHIFT = (dev.toLowerCase().equals("speedy") && man.toLowerCase().indexOf("htc") != -1);
		HTC_THUNDERBOLT = (dev.toLowerCase().equals("mecha") && man.toLowerCase().indexOf("htc") != -1);
		// Both checks are case-sensitive here: the manufacturer must equal the exact string and
		// the codename must start with R800.
		SONY_ZEUS = (man.equals("Sony Ericsson") && dev.startsWith("R800"));

		NETWORK_LTE = GluUtil.isUserOnLTE();
		Debug.log("device... lte="+NETWORK_LTE);

		// Variable-related things:
		// Read from native properties
		String heightOffset = (String) GameLet.instance.m_nativeProperties.get(GameLet.KEY_HEIGHT_OFFSET);
		//
		// Manual configuration
		if (KINDLE_FIRE) {
			// On a Kindle Fire this value takes priority over any native property.
			HEIGHT_OFFSET = 20;
		} else if (heightOffset != null) {
			// The property is parsed as a decimal integer; a non-numeric value throws
			// NumberFormatException out of setupDeviceSpec.
			HEIGHT_OFFSET = new Integer(heightOffset);
		}
	}

	//---
	// CONSTRAINTS
	//---
	public static boolean useDisplayListDroid() {
		return false;
	}
	public static boolean useDisplayListTypical() {
		return HTC_NEXUS_ONE || HTC_DESIRE || HTC_INCREDIBLE || LG_C710H || LG_VS740 || HTC_VISION || HTC_EVO_4G || HTC_THUNDERBOLT;
	}
	public static boolean usesPSPControls() {
		return SONY_ZEUS;
	}
}
