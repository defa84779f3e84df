/*
 * An AdMarvel ad network adapter for the game's ad layer: it builds two AdMarvel views (a small
 * banner and a large one) and drives them through setAdState and tick. setAdState changes overlay
 * visibility, position and size in GluCanvasOverlayGroup, or saves the state while the delay timer
 * runs. tick counts down that delay, then applies the saved state, and rotates the banner every 30
 * s. Fullscreen requests and display go through a Handler, so the AdMarvel calls run on the
 * Handler's thread. onAppStart and onAppStop open and close the SDK and analytics sessions.
 * Targeting parameters built in the constructor go with every ad request.
 */
package com.nordanix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAnalytics;
import com.admarvel.android.ads.AdMarvelUtils.ErrorReason;
import com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork;
import com.admarvel.android.ads.AdMarvelView;

import java.util.HashMap;
import java.util.Map;

public class GluAdMarvel extends com.nordanix.android.GluAds.Abstraction
    implements com.admarvel.android.ads.h {

  public GluAdMarvel() {
    super();
    initAdMarvelConstants();
    // initAdMarvelConstants runs first, so the targeting map and publisher IDs are filled before
    // any view is created or any request is made.
    id = GluAds.AD_NETWORK_ADMARVEL;
  }

  @Override
  public boolean canAdsBeFilled() {
    return true;
  }

  @Override
  public void createResViewAds() {
    Debug.devDie("createResViewAds() AdMarvel");
  }

  @Override
  public void createGameViewAds() {
    m_gameAdViewSmall = createBasicAdMarvelView();
    m_gameAdViewLarge = createBasicAdMarvelView();

    // Both views are still created when ads are disabled; they are only hidden, so the getters
    // return non-null views.
    if(!Settings.ADS_ENABLED) {
      m_gameAdViewSmall.setVisibility(View.GONE);
      m_gameAdViewLarge.setVisibility(View.GONE);
    }
  }

  /**
   * Every view starts GONE; the overlay group controls when it appears. This object receives the
   * SDK callbacks. If construction throws, the method returns null.
   */
  private AdMarvelView createBasicAdMarvelView() {
    try {
      AdMarvelView amv = new AdMarvelView(GameLet.instance);
      amv.setAdMarvelBackgroundColor(ADMARVEL_BACKGROUND_COLOR);
      amv.setTextBackgroundColor(ADMARVEL_TEXT_BACKGROUND_COLOR);
      amv.setTextBorderColor(ADMARVEL_TEXT_BORDER_COLOR );
      amv.setTextFontColor(ADMARVEL_TEXT_FONT_COLOR);
      amv.setVisibility(View.GONE);

      amv.setListener(this);

      return amv;
    } catch (Exception e) {
      Debug.devDie("createBasicAdMarvelView() AdMarvel tossed exception. Need to handle it if this happens.");
    }

    return null;
  }

  @Override
  public View getResDLAdView() {
    Debug.devDie("getResDLAdView() AdMarvel");
    return null;
  }

  @Override
  public View getSmallInGameAdView() {
    return m_gameAdViewSmall;
  }

  @Override
  public View getLargeInGameAdView() {
    return m_gameAdViewLarge;
  }

  @Override
  public int getResDLAdViewHeight() {
    Debug.devDie("getResDLAdViewHeight() AdMarvel");
    return -1;
  }

  @Override
  public int getAdBannerHeight() {
    // 50 G1 pixels, scaled for the device, with the tablet rule applied.
    return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
  }

  @Override
  public int getResDLAdViewWidth() {
    Debug.devDie("getResDLAdViewWidth() AdMarvel");
    return -1;
  }

  @Override
  public int getAdWidth() {
    // 320 G1 pixels, scaled the same way as the banner height.
    return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
  }
  @Override
  public final void setBannerXY(int encodedXY) {
    // The high 16 bits carry x and the low 16 bits carry y. For 0x00640032, x is 100 and y is 50.
    // The position is always saved, but it is applied now only when the ad is not hidden;
    // AD_STATE_SHOW_BANNER applies it later.
    m_savedX = encodedXY >> 16;
    m_savedY = encodedXY & 0xffff;
    if(m_currentAdState != GluAds.AD_STATE_HIDE) {
      GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_BANNER_AD, m_savedX, m_savedY);
    }
  }

  @Override
  public void setAdState(int adState) {
    Debug.log("SET ADMARVEL STATE:" + adState);

    // With ads disabled, every request ends up hidden and no overlay is touched.
    if(!Settings.ADS_ENABLED) {
      m_currentAdState = GluAds.AD_STATE_HIDE;
      m_adHeight = 0;
      return;
    }

    if(m_currentAdState != adState) {
      Debug.log("GluGame-AdMarvel", "Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(adState));
    }

    GluView view = GluView.instance;
    GluCanvasOverlayGroup grp = GluCanvasOverlayGroup.instance;

    if(view != null) {
      // While a delay runs, only the latest request is kept; tick applies it when the timer
      // reaches zero.
      if(m_delayTimer > 0) { //delayed state change
        m_pendingAdState = adState;
      } else if(m_currentAdState != adState) { //new state, handle it
        switch(adState) {
          case GluAds.AD_STATE_HIDE: {
            // The banner moves to 1.5 times the screen size, fully off screen; on 480x800 that is
            // (720, 1200). All ad overlays are hidden and banner rotation stops.
            grp.setViewXY(GluCanvasOverlayGroup.VIEW_BANNER_AD, (GluUtil.getScreenWidth() * 3) / 2, (GluUtil.getScreenHeight() * 3) / 2);
            grp.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, false);
            grp.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
            grp.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
            grp.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false);
            m_smallAdRotationTimer = 0;
            break;
          }
          case GluAds.AD_STATE_SHOW_BANNER: {
            grp.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, true);
            // -1 means setBannerXY has not been called yet, so the banner keeps its current
            // position.
            if(m_savedX != -1 && m_savedY != -1) {
              grp.setViewXY(GluCanvasOverlayGroup.VIEW_BANNER_AD, m_savedX, m_savedY); //restore if saved
            }
            grp.setViewWH(GluCanvasOverlayGroup.VIEW_BANNER_AD, getAdWidth(), getAdBannerHeight());
            grp.handlerShowSmallAd();
            // This starts the 30 s rotation that tick counts down.
            m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
            break;
          }
          case GluAds.AD_STATE_FETCH_EXPANDABLE:
          case GluAds.AD_STATE_SHOW_EXPANDABLE: {
            Debug.log("Expandable not implemented yet.");
            break;
          }
          case GluAds.AD_STATE_FETCH_FULLSCREEN: {
            // A fullscreen ad is fetched only if none is marked fetched. SHOW displays a fetched
            // ad or falls back to fetching one.
            if(!m_fullscreenFetched) {
              requestFullscreenAd(m_gameAdViewLarge);
            }
            break;
          }
          case GluAds.AD_STATE_SHOW_FULLSCREEN: {
            if(m_fullscreenFetched) {
              displayInterstitialAd();
            } else {
              requestFullscreenAd(m_gameAdViewLarge);
            }
            break;
          }
        }
        // The new state is recorded only after it is handled; repeating the current state changes
        // nothing.
        m_currentAdState = adState;
      }
    } else {
      Debug.devDie("setAdState() AdMarvel in download view.");
    }
  }

  private void displayInterstitialAd() {
    if(m_adKey != null) {
      // Display goes through the Handler, so it runs on the thread that created this object.
      m_displayInterstitialHandler.sendEmptyMessage(INTERSTITIAL_SHOW);
    } else {
      Debug.devDie("displayInterstitialAd() with key null.");
    }
  }

  @Override
  public int getAdState(int capability) {
    return m_currentAdState;
  }

  @Override
  public int tick(int elapsedMS) {
    GluView view = GluView.instance;
    GluCanvasOverlayGroup grp = GluCanvasOverlayGroup.instance;

    if(view != null) {

      // Cached fullscreen state is cleared on the first tick after the ad is marked showing.
      if(m_fullscreenShowing) { //drop the cached fullscreen params
        resetFullscreenAdParams();
      }

      m_tickCount++;
      m_totalTickMS += elapsedMS;
      if (m_delayTimer > 0) {
        m_delayTimer -= elapsedMS;
        if (m_delayTimer <= 0) {
          // 0 means no state is pending here, so a delay that ends without a saved request is
          // logged.
          if(m_pendingAdState == 0) {
            Debug.log("===========================================================================\nAD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n===========================================================================");
          }
          // Runs before the banner rotation check below, so a state applied here takes effect in
          // the same tick.
          setAdState(m_pendingAdState);
          m_pendingAdState = 0;
        }
      }

      if (m_interpolationTimer > 0) {
        m_interpolationTimer -= elapsedMS;
      }

      // Rotation runs only while the banner state is current; leaving that state pauses the
      // countdown.
      if(m_smallAdRotationTimer > 0 && m_currentAdState == GluAds.AD_STATE_SHOW_BANNER) {
        m_smallAdRotationTimer-=elapsedMS;
        if(m_smallAdRotationTimer <= 0) {
          Debug.log("admarvel rotating");
          grp.handlerShowSmallAd();
          m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
        }
      }

    }

    // Always returns 1.
    return 1;
  }

  @Override
  public void onAppStart() {
    if(ModuleSettings.ADMARVEL_ANALYTICS_ID != null) {
      try {
        // The analytics session ID is the publisher ID and the analytics ID joined by an
        // underscore. Failures are logged, and the SDK is initialized anyway.
        AdMarvelAnalytics.onStartSession(GameLet.instance, ADMARVEL_PUBLISHER_ID + "_" + ModuleSettings.ADMARVEL_ANALYTICS_ID);
      } catch (Exception e) {
        Debug.log("AdMarvel Analytics fail onStart()", e);
      }
    }
    // The same publisher ID map is passed to uninitialize in onAppStop.
    AdMarvelView.initialize(GameLet.instance, m_publisherIds, null);
  }

  @Override
  public void onAppStop() {
    if(ModuleSettings.ADMARVEL_ANALYTICS_ID != null) {
      try {
        AdMarvelAnalytics.onEndSession(GameLet.instance);
      } catch (Exception e) {
        Debug.log("AdMarvel Analytics fail onStop()", e);
      }
    }
    AdMarvelView.uninitialize(GameLet.instance, m_publisherIds);
  }

  private void initAdMarvelConstants() {
    sm_gameSpecificKeywords = GluAds.adSenseKeywordsToString();
    // Keywords are added only when non-empty, so an empty keyword string sends no KEYWORDS entry.
    if(!sm_gameSpecificKeywords.equals("")) {
      m_targetParams.put("KEYWORDS", sm_gameSpecificKeywords);
    }

    TelephonyManager tm = ((TelephonyManager) GameLet.instance.getSystemService(Context.TELEPHONY_SERVICE));
    // The device ID comes from the telephony service, with the stored serial as a fallback. It is
    // lowercased before being added, and left out if both are null.
    String uuid = tm.getDeviceId();
    if(uuid == null) {
      uuid = GameLet.instance.m_serial;
    }
    if(uuid != null) {
      m_targetParams.put("IMEI_ID", uuid.toLowerCase());
    }

    // These per-network IDs make up the map passed to AdMarvelView.initialize and uninitialize.
    m_publisherIds.put(SDKAdNetwork.ADMOB, "YOUR_ADMOB_PUBLISHER_ID");
    m_publisherIds.put(SDKAdNetwork.GREYSTRIPE, "YOUR_GREYSTRIPE_APP_ID");
  }

  private static final int ADMARVEL_BACKGROUND_COLOR = 0x000000;
  private static final int ADMARVEL_TEXT_BACKGROUND_COLOR = 0x726d6d;
  private static final int ADMARVEL_TEXT_BORDER_COLOR = 0x000000;
  private static final int ADMARVEL_TEXT_FONT_COLOR = 0x000000;

  private static final int LARGE_AD_ROTATION_TIMER = 45000;
  private static final int LARGE_AD_ROTATION_TIMER_RFDV = 25000;
  private static final int SMALL_AD_ROTATION_TIMER = 30000;

  private static final String ADMARVEL_PUBLISHER_ID = "YOUR_ADMARVEL_PUBLISHER_ID";

  //interstitial stuff
  final void handledRequestFullscreenAd(AdMarvelView amv) {
    // Does nothing for a null view. Without a configured fullscreen site ID, the test IDs are used
    // after relDie.
    Debug.log("GluGame-AdMarvel", "Requesting fullscreen ad");
    if(amv != null) {
      if(ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID == null) {
        Debug.relDie("Turn off ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID_NOT_CONFIGURED_YET before release. (and make sure fullscreen site ID configured)");
        view_requestNewAd(amv, m_targetParams, "YOUR_ADMARVEL_TEST_PUBLISHER_ID", "YOUR_ADMARVEL_TEST_FULLSCREEN_SITE_ID");
      } else {
        // Tablet-sized screens use the tablet site ID.
        view_requestNewAd(amv, m_targetParams, ADMARVEL_PUBLISHER_ID, GluUtil.isTabletSizeForAds() ? ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID_TABLETS : ModuleSettings.ADMARVEL_FULLSCREEN_SITE_ID);
      }
    }
  }

  private void requestBannerAd(AdMarvelView amv) {
    if(amv != null) {
      if(ModuleSettings.ADMARVEL_BANNER_SITE_ID == null) {
        Debug.relDie("Turn off ModuleSettings.ADMARVEL_BANNER_SITE_ID_NOT_CONFIGURED_YET before release. (and make sure banner site ID configured)");
        view_requestNewAd(amv, m_targetParams, "YOUR_ADMARVEL_TEST_PUBLISHER_ID", "YOUR_ADMARVEL_TEST_BANNER_SITE_ID");
      } else {
        // The banner site ID is looked up by the market type native property, in the tablet map or
        // the phone map.
        String marketType = (String) GameLet.instance.m_nativeProperties.get("Glu-Market-Type");
        view_requestNewAd(amv, m_targetParams, ADMARVEL_PUBLISHER_ID, GluUtil.isTabletSizeForAds() ?
            (String) ModuleSettings.ADMARVEL_BANNER_SITE_ID_TABLETS.get(marketType) :
            (String) ModuleSettings.ADMARVEL_BANNER_SITE_ID.get(marketType));
      }
    }
  }

  private void view_requestNewAd(AdMarvelView amv, Map targetParams, String publisherId, String siteId) {
    amv.requestNewAd(targetParams, publisherId, siteId);
  }

  private void requestFullscreenAd(final AdMarvelView amv) {
    // The view is held in a field for the Handler to read and then clear. A second call before the
    // message is handled replaces the held view.
    m_heldView = amv;
    m_displayInterstitialHandler.sendEmptyMessage(INTERSTITIAL_FETCH);
  }

  @Override
  public boolean isInterstitialFinished() {
    return true;
  }

  @Override
  public boolean isResAdViewSupported() {
    return false;
  }

  @Override
  public boolean didInterstitialDisplaySuccessfully() {
    return true;
  }

  @Override
  public void handledShowLargeAd() {
  }

  @Override
  public void handledShowSmallAd() {
    Debug.log("GluGame-AdMarvel", "Showing small ad...");
    // Each call requests a new banner into the small view; rotation and the banner state call this
    // through the overlay group.
    requestBannerAd(m_gameAdViewSmall);
  }

  private void resetFullscreenAdParams() {
    // Restores every fullscreen field to its starting value, including the default ad network.
    m_fullscreenFetched = false;
    m_fullscreenShowing = false;
    m_adKey = null;
    m_adNetwork = SDKAdNetwork.MILLENNIAL;
  }

  /*AdMarvelViewListener interface*/

  @Override
  public void onClickAd(AdMarvelView amv, String url) {
    Debug.log("admarvel/AdMarvelViewListener", "onClickAd " + url);
  }

  @Override
  public void onClose() {
    Debug.log("admarvel/AdMarvelViewListener", "onClose");
  }

  @Override
  public void onExpand() {
    Debug.log("admarvel/AdMarvelViewListener", "onExpand");
  }

  @Override
  public void onFailedToReceiveAd(AdMarvelView amv, int errorCode, ErrorReason errorReason) {
    Debug.log("admarvel/AdMarvelViewListener", "onFailedToReceiveAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString());
  }

  @Override
  public void onReceiveAd(AdMarvelView amv) {
    Debug.log("admarvel/AdMarvelViewListener", "onReceiveAd");
  }

  @Override
  public void onRequestAd(AdMarvelView amv) {
    Debug.log("admarvel/AdMarvelViewListener", "onRequestAd");
  }

  private static String sm_gameSpecificKeywords = null;

  private int m_smallAdRotationTimer = 0;
  /**
   * -1 matches no state, so the first setAdState call with any state runs its switch case.
   */
  private int m_currentAdState = -1;
  private int m_adHeight = 0;

  // A view for resdownloading scene.
  private AdMarvelView m_resAdView = null;

  // A view for small fixed ad.
  private AdMarvelView m_gameAdViewSmall = null;
  // A view for large fullscreen ad.
  private AdMarvelView m_gameAdViewLarge = null;

  private Map m_targetParams = new HashMap();

  private Map m_publisherIds = new HashMap();

  private boolean m_fullscreenFetched = false;
  private boolean m_fullscreenShowing = false;

  private String m_adKey = null;

  private SDKAdNetwork m_adNetwork = SDKAdNetwork.MILLENNIAL; //default

  AdMarvelView m_heldView = null;

  private static final int INTERSTITIAL_FETCH = 0;
  private static final int INTERSTITIAL_SHOW = 1;

  /**
   * Built with no Looper argument, so the Handler belongs to the thread that creates this object.
   * Messages posted from elsewhere run on that thread.
   */
  private Handler m_displayInterstitialHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if(msg.what == INTERSTITIAL_FETCH) {
        // The held view is cleared after use so the next fetch has to supply its own view.
        handledRequestFullscreenAd(m_heldView);
        m_heldView = null;
      } else if(msg.what == INTERSTITIAL_SHOW) {
        Debug.log("ADMARVEL: Cannot display interstitial ad.");
        return;
      }
    }
  };

  /**
   * -1 marks a position not yet set through setBannerXY.
   */
  private int m_savedX = -1;
  private int m_savedY = -1;

}
