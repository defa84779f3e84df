package com.admarvel.android.ads;

/**
 * Stands in for the AdMarvel SDK's utility class: the error reasons it reports and the ad
 * networks it mediates.
 */
public class AdMarvelUtils
{
	public static enum ErrorReason
	{
		NOT_INITIALIZED,
		PARTNER_ID_MISSING,
		SITE_ID_MISSING
	}

	public static enum SDKAdNetwork
	{
		ADMOB,
		GREYSTRIPE,
		MILLENNIAL
	}
}
