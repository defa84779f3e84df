package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for the AdSense for mobile apps SDK's ad view. No ad server is reached: showAds
 * shows a plain placeholder ad for the spec (its format, keywords and colours).
 */
public class GoogleAdView extends TextView
{
	public GoogleAdView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void showAds(AdSenseSpec spec)
	{
		setText("Ad " + spec.m_adFormat.name().substring("FORMAT_".length()) + ": " + spec.m_keywords);
		if (spec.m_colorBackground != null)
		{
			setBackgroundColor(Color.parseColor("#" + spec.m_colorBackground));
		}
		if (spec.m_colorText != null)
		{
			setTextColor(Color.parseColor("#" + spec.m_colorText));
		}
	}
}
