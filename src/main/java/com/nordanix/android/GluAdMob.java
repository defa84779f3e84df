/*
 * AdMob ads for the game and its resource-download screen: three AdViews are made up front,
 * setAdState shows or hides them, and tick reloads the shown ad when its rotation period runs out.
 * GluView.instance decides the path in both methods: when it exists, the in-game overlay views are
 * switched, otherwise the resource-download view. m_currentAdState ties the two methods together.
 * setAdState acts only when the new state differs from it, and tick rotates an ad only while it
 * still equals the state that ad belongs to. While m_delayTimer runs, setAdState keeps the request
 * in m_pendingAdState, and tick applies it once the timer expires.
 */
package com.nordanix.android;

import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Vector;

/**
 * AdMob provider: the in-game banner (320x50, overlay view 1), the interstitial (300x250, overlay
 * view 3 with its backdrop and close button) and the resource-download view ad (300x250). The
 * state machine is the same as GluAdSense's.
 */
public class GluAdMob extends GluAds.Abstraction
{
	/**
	 * Rotation periods in milliseconds: 30 s for the banner, 45 s for the interstitial and 25 s for
	 * the resource-download view ad.
	 */
	private static final int SMALL_AD_ROTATION_TIMER = 30 * 1000;
	private static final int LARGE_AD_ROTATION_TIMER = 45 * 1000;
	private static final int LARGE_AD_ROTATION_TIMER_RFDV = 25 * 1000;

	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

	/**
	 * Countdowns in milliseconds. Zero means not running, and tick counts one down only while the
	 * matching state is current.
	 */
	private int m_smallAdRotationTimer = 0;
	private int m_largeAdRotationTimer = 0;
	private int m_largeAdRotationTimerRFDV = 0;

	/**
	 * Starts at -1, which matches no state, so the first setAdState always counts as a change.
	 */
	private int m_currentAdState = -1;
	/**
	 * Set only by setAdState: the resource-download ad's scaled height while it is shown,
	 * otherwise 0.
	 */
	private int m_adHeight = 0;

	private AdView m_resAdView = null;
	private AdView m_gameAdViewSmall = null;
	private AdView m_gameAdViewLarge = null;

	public GluAdMob()
	{
		super();
		id = GluAds.AD_NETWORK_ADMOB;
	}

	/**
	 * @return a new request carrying the game's keywords
	 */
	private AdRequest createAdRequest()
	{
		AdRequest request = new AdRequest();
		// The keywords come as an untyped Vector, so each element is cast to String.
		Vector keywords = GluAds.adSenseKeywordsToStringVector();
		for (int i = 0; i < keywords.size(); i++)
		{
			request.addKeyword((String)keywords.elementAt(i));
		}
		return request;
	}

	@Override
	public boolean canAdsBeFilled()
	{
		return true;
	}

	@Override
	public void createGameViewAds()
	{
		// Both in-game views are made here. setAdState switches overlays only once both exist.
		m_gameAdViewSmall = new AdView(GameLet.instance, AdSize.BANNER, ADMOB_PUBLISHER_ID);
		m_gameAdViewLarge = new AdView(GameLet.instance, AdSize.IAB_MRECT, ADMOB_PUBLISHER_ID);

		// Disabled ads leave the views GONE, and setAdState then never changes their visibility.
		if (!Settings.ADS_ENABLED)
		{
			m_gameAdViewSmall.setVisibility(View.GONE);
			m_gameAdViewLarge.setVisibility(View.GONE);
		}
	}

	@Override
	public void createResViewAds()
	{
		// The view is made even when ads are off, so getResDLAdView never returns null after this.
		m_resAdView = new AdView(GameLet.instance, AdSize.IAB_MRECT, ADMOB_PUBLISHER_ID);

		if (!Settings.ADS_ENABLED)
		{
			m_resAdView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean didInterstitialDisplaySuccessfully()
	{
		return true;
	}

	@Override
	public int getAdBannerHeight()
	{
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
	}

	@Override
	public int getAdState(int event)
	{
		return m_currentAdState;
	}

	@Override
	public int getAdWidth()
	{
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
	}

	@Override
	public View getLargeInGameAdView()
	{
		return m_gameAdViewLarge;
	}

	@Override
	public View getResDLAdView()
	{
		return m_resAdView;
	}

	@Override
	public int getResDLAdViewHeight()
	{
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250);
	}

	@Override
	public int getResDLAdViewWidth()
	{
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(300);
	}

	@Override
	public View getSmallInGameAdView()
	{
		return m_gameAdViewSmall;
	}

	@Override
	public void handledShowLargeAd()
	{
		Debug.log("Showing large ad...");
		m_gameAdViewLarge.loadAd(createAdRequest());
	}

	@Override
	public void handledShowSmallAd()
	{
		Debug.log("Showing small ad...");
		m_gameAdViewSmall.loadAd(createAdRequest());
	}

	@Override
	public boolean isInterstitialFinished()
	{
		// True in every state except fullscreen, including -1 before any state is set.
		return m_currentAdState != GluAds.AD_STATE_SHOW_FULLSCREEN;
	}

	@Override
	public boolean isResAdViewSupported()
	{
		return true;
	}

	@Override
	public void onAppStart()
	{
	}

	@Override
	public void onAppStop()
	{
	}

	@Override
	public void setAdState(int adState)
	{
		// With ads disabled, the state is forced to 1 and no view is touched.
		if (!Settings.ADS_ENABLED)
		{
			m_currentAdState = GluAds.AD_STATE_HIDE;
			m_adHeight = 0;
			return;
		}
		// This only logs. The change itself is checked again in each branch below.
		if (m_currentAdState != adState)
		{
			Debug.log("Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(adState));
		}

		// The same test chooses the path in tick, so a state set here is rotated there.
		if (GluView.instance != null)
		{
			// In-game view: while the delay timer runs, only the latest request is kept for tick.
			if (m_delayTimer > 0)
			{
				m_pendingAdState = adState;
				return;
			}
			// Setting the current state again does nothing. For example, a second SHOW_BANNER
			// neither reloads the banner nor restarts its 30 s countdown.
			if (m_gameAdViewSmall != null && m_gameAdViewLarge != null && m_currentAdState != adState)
			{
				switch (adState)
				{
				case GluAds.AD_STATE_HIDE:
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false);
					// Zeroing both timers stops tick from rotating either ad.
					m_smallAdRotationTimer = 0;
					m_largeAdRotationTimer = 0;
					break;

				case GluAds.AD_STATE_SHOW_BANNER:
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, true);
					GluCanvasOverlayGroup.instance.setViewWH(GluCanvasOverlayGroup.VIEW_BANNER_AD, getAdWidth(), getAdBannerHeight());
					GluCanvasOverlayGroup.instance.handlerShowSmallAd();
					m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
					break;

				case GluAds.AD_STATE_SHOW_FULLSCREEN:
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, false);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, true);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, true);
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, true);
					GluCanvasOverlayGroup.instance.setViewWH(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, GluUtil.scaleRelativeToG1WithSpecialTabletLogic(300), GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250));
					GluCanvasOverlayGroup.instance.handlerShowLargeAd();
					m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
					break;

				// An unhandled state changes no overlay but is still recorded below, so later
				// calls compare against it.
				default:
					Debug.log("AdMob: nothing to show for " + GluAds.adStateToString(adState));
					break;
				}
				m_currentAdState = adState;
			}
		}
		else if (m_resAdView != null && m_currentAdState != adState)
		{
			// Resource-download view
			switch (adState)
			{
			// INVISIBLE hides the view but, unlike GONE, keeps its space in the layout.
			case GluAds.AD_STATE_INIT:
			case GluAds.AD_STATE_HIDE:
				m_resAdView.setVisibility(View.INVISIBLE);
				m_adHeight = 0;
				break;

			// States not listed fall through the switch and are still recorded below.
			case GluAds.AD_STATE_SHOW_FULLSCREEN:
				m_resAdView.setVisibility(View.VISIBLE);
				m_resAdView.loadAd(createAdRequest());
				m_adHeight = getResDLAdViewHeight();
				m_largeAdRotationTimerRFDV = LARGE_AD_ROTATION_TIMER_RFDV;
				break;
			}
			m_currentAdState = adState;
		}
	}

	@Override
	public int tick(int ms)
	{
		if (GluView.instance == null)
		{
			// The resource-download ad is reloaded every 25 s while fullscreen. At 20 ms per tick
			// that is 1250 ticks.
			if (m_largeAdRotationTimerRFDV > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_FULLSCREEN)
			{
				m_largeAdRotationTimerRFDV -= ms;
				if (m_largeAdRotationTimerRFDV <= 0)
				{
					m_resAdView.loadAd(createAdRequest());
					m_largeAdRotationTimerRFDV = LARGE_AD_ROTATION_TIMER_RFDV;
				}
			}
		}
		else
		{
			m_tickCount++;
			m_totalTickMS += ms;

			// Once the delay expires, setAdState sees m_delayTimer <= 0 and applies the pending
			// state instead of storing it again.
			if (m_delayTimer > 0)
			{
				m_delayTimer -= ms;
				if (m_delayTimer <= 0)
				{
					setAdState(m_pendingAdState);
					m_pendingAdState = 0;
				}
			}

			if (m_interpolationTimer > 0)
			{
				m_interpolationTimer -= ms;
			}

			// Leftover time is not carried over. With 10 ms left and ms = 30, the timer reaches
			// -20, the banner reloads, and the countdown restarts at a full 30000.
			if (m_smallAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_BANNER)
			{
				m_smallAdRotationTimer -= ms;
				if (m_smallAdRotationTimer <= 0)
				{
					GluCanvasOverlayGroup.instance.handlerShowSmallAd();
					m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
				}
			}

			if (m_largeAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_FULLSCREEN)
			{
				m_largeAdRotationTimer -= ms;
				if (m_largeAdRotationTimer <= 0)
				{
					GluCanvasOverlayGroup.instance.handlerShowLargeAd();
					m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
				}
			}
		}
		// Always returns 1, whatever happened in this tick.
		return 1;
	}
}
