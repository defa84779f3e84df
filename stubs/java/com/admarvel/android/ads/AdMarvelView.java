package com.admarvel.android.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

/**
 * Stands in for the AdMarvel SDK's ad view. No ad server is reached: a request is answered at
 * once with a plain placeholder ad (the text below, in the colours set), and the listener is told
 * as the SDK would tell it (onRequestAd, then onReceiveAd or onFailedToReceiveAd).
 */
public class AdMarvelView extends TextView
{
	/** The publisher ids per mediated network given to initialize, or null before it. */
	private static Map sm_publisherIds = null;

	private h m_listener = null;
	private int m_textBackgroundColor = 0;
	private int m_textFontColor = 0xFF000000;

	public AdMarvelView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
	}

	public static void initialize(Context context, Map publisherIds, Object options)
	{
		sm_publisherIds = publisherIds;
	}

	public static void uninitialize(Context context, Map publisherIds)
	{
		sm_publisherIds = null;
	}

	public void setAdMarvelBackgroundColor(int color)
	{
		setBackgroundColor(0xFF000000 | color);
	}

	public void setTextBackgroundColor(int color)
	{
		m_textBackgroundColor = 0xFF000000 | color;
	}

	public void setTextBorderColor(int color)
	{
	}

	public void setTextFontColor(int color)
	{
		m_textFontColor = 0xFF000000 | color;
	}

	public void setListener(h listener)
	{
		m_listener = listener;
	}

	public void requestNewAd(Map targetParams, String partnerId, String siteId)
	{
		if (m_listener != null)
		{
			m_listener.onRequestAd(this);
		}

		AdMarvelUtils.ErrorReason error = null;
		if (sm_publisherIds == null)
		{
			error = AdMarvelUtils.ErrorReason.NOT_INITIALIZED;
		}
		else if (partnerId == null || partnerId.length() == 0)
		{
			error = AdMarvelUtils.ErrorReason.PARTNER_ID_MISSING;
		}
		else if (siteId == null || siteId.length() == 0)
		{
			error = AdMarvelUtils.ErrorReason.SITE_ID_MISSING;
		}

		if (error != null)
		{
			if (m_listener != null)
			{
				m_listener.onFailedToReceiveAd(this, error.ordinal() + 1, error);
			}
			return;
		}

		setText("Ad (AdMarvel site " + siteId + ")");
		setTextColor(m_textFontColor);
		if (m_textBackgroundColor != 0)
		{
			setBackgroundColor(m_textBackgroundColor);
		}
		if (m_listener != null)
		{
			m_listener.onReceiveAd(this);
		}
	}
}
