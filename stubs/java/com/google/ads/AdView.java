package com.google.ads;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for the AdMob SDK's ad view. No ad server is reached: loadAd shows a plain
 * placeholder ad of the view's size for the request's keywords.
 */
public class AdView extends TextView
{
	private AdSize m_adSize;
	private String m_adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		m_adSize = adSize;
		m_adUnitId = adUnitId;
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF000000);
	}

	public void loadAd(AdRequest request)
	{
		setText("Ad " + m_adSize.getWidth() + "x" + m_adSize.getHeight() + " (" + m_adUnitId + "): " + request.m_keywords);
	}
}
