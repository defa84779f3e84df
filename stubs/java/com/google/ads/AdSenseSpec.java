/*
 * Each setter stores its value and returns the same spec, so calls can be chained;
 * GoogleAdView.showAds reads the format, keyword and colour fields directly.
 */
package com.google.ads;

/**
 * Stands in for the AdSense for mobile apps SDK's ad request spec: keeps the values it is given.
 */
public class AdSenseSpec
{
	public static enum AdFormat
	{
		FORMAT_320x50,
		FORMAT_300x250
	}

	String m_clientId = null;
	String m_companyName = null;
	String m_appName = null;
	AdFormat m_adFormat = null;
	String m_channel = null;
	String m_keywords = null;
	boolean m_adTestEnabled = false;
	String m_colorBorder = null;
	String m_colorBackground = null;
	String m_colorLink = null;
	String m_colorText = null;
	String m_colorUrl = null;

	public AdSenseSpec(String clientId)
	{
		m_clientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName)
	{
		m_companyName = companyName;
		return this;
	}

	public AdSenseSpec setAppName(String appName)
	{
		m_appName = appName;
		return this;
	}

	public AdSenseSpec setAdFormat(AdFormat adFormat)
	{
		m_adFormat = adFormat;
		return this;
	}

	public AdSenseSpec setChannel(String channel)
	{
		m_channel = channel;
		return this;
	}

	public AdSenseSpec setKeywords(String keywords)
	{
		m_keywords = keywords;
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled)
	{
		m_adTestEnabled = adTestEnabled;
		return this;
	}

	public AdSenseSpec setColorBorder(String rgb)
	{
		m_colorBorder = rgb;
		return this;
	}

	public AdSenseSpec setColorBackground(String rgb)
	{
		m_colorBackground = rgb;
		return this;
	}

	public AdSenseSpec setColorLink(String rgb)
	{
		m_colorLink = rgb;
		return this;
	}

	public AdSenseSpec setColorText(String rgb)
	{
		m_colorText = rgb;
		return this;
	}

	public AdSenseSpec setColorUrl(String rgb)
	{
		m_colorUrl = rgb;
		return this;
	}
}
