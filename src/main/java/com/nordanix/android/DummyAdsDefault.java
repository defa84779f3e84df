/*
 * Ads implementation adding nothing to GluAds.DummyAds, inheriting all its behavior.
 */
package com.nordanix.android;

public class DummyAdsDefault extends GluAds.DummyAds
{
}
