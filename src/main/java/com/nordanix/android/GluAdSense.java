/*
 * Shows AdSense ads in two places: one GoogleAdView on the resolution selection screen, and a
 * small and a large GoogleAdView shown through overlay slots in the in-game canvas.
 * createResViewAds builds the keyword list and both AdSenseSpec objects, and createGameViewAds
 * builds the in-game views. setAdState then switches visibility and requests ads only when the
 * requested state differs from the current one, and tick counts down rotation timers that request
 * fresh ads at fixed intervals. A positive delay timer defers a requested state until tick sees it
 * expire. When Settings.ADS_ENABLED is false the views are hidden and every state request becomes
 * hide.
 */
package com.nordanix.android;

import android.view.View;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

/**
 *
 * DEPRECATED.
 *
 */
public class GluAdSense extends GluAds.Abstraction {
    
    /**
     * Rotation intervals in milliseconds: 30 s for the in-game banner, 45 s for the in-game large
     * ad, and 25 s for the large ad on the resolution screen.
     */
    private static final int    SMALL_AD_ROTATION_TIMER             = 30 * 1000;
    private static final int    LARGE_AD_ROTATION_TIMER             = 45 * 1000;
    private static final int    LARGE_AD_ROTATION_TIMER_RFDV        = 25 * 1000;

    /**
     * Identity values that createAdSpec puts into every spec it builds.
     */
    private static final String ADS_GOOGLE_CLIENT_ID                = "YOUR_ADSENSE_CLIENT_ID";
    private static final String ADS_GOOGLE_COMPANY                  = "Example Studio";
    private static final String ADS_GOOGLE_APP                      = "BT Gangsta";
    private static final String ADS_GOOGLE_CHANNEL                  = "YOUR_ADSENSE_CHANNEL_ID";
    /**
     * Source list that initializeGameSpecificKeywords copies; each spec gets one entry picked at
     * random.
     */
    private static final String [] ADS_GOOGLE_KEYWORDS              = ModuleSettings.ADVERTISING_GAME_SPECIFIC_KEYWORDS;
    
    /**
     * Passed to createAdSpec as border, background, text, link, url; that parameter order puts
     * text before link, unlike the order of these declarations.
     */
    private static final String ADS_GOOGLE_COLOR_SMALL_BORDER       = "ddbb55";
    private static final String ADS_GOOGLE_COLOR_SMALL_BACKGROUND   = "ddbb55";
    private static final String ADS_GOOGLE_COLOR_SMALL_LINK         = "000000";
    private static final String ADS_GOOGLE_COLOR_SMALL_TEXT         = "333333";
    private static final String ADS_GOOGLE_COLOR_SMALL_URL          = "666666";
    
    private static final String ADS_GOOGLE_COLOR_LARGE_BORDER       = "cccccc";
    private static final String ADS_GOOGLE_COLOR_LARGE_BACKGROUND   = "000000";
    private static final String ADS_GOOGLE_COLOR_LARGE_LINK         = "ffffff";
    private static final String ADS_GOOGLE_COLOR_LARGE_TEXT         = "ece284";
    private static final String ADS_GOOGLE_COLOR_LARGE_URL          = "999999";

    /**
     * Static and null until initializeGameSpecificKeywords runs; createAdSpec reads its length and
     * an element, so that method must run first.
     */
    private static String [] sm_gameSpecificKeywords = null; 

    /**
     * Countdown values in milliseconds; tick decrements one only while it is positive and the
     * matching state is current, so zero leaves it idle.
     */
    private int                 m_smallAdRotationTimer                      = 0;
    private int                 m_largeAdRotationTimer                      = 0;
    private int                 m_largeAdRotationTimerRFDV                  = 0;
    
    /**
     * Starts at -1, before any state is set; getAdState returns this field as it is.
     */
    private int                 m_currentAdState                            = -1;
    /**
     * Changed only by the resolution-screen branch of setAdState and by the ads-disabled path,
     * which sets it to 0.
     */
    private int                 m_adHeight                                  = 0;
    
    /**
     * Built only in createResViewAds and only when ads are enabled; otherwise they stay null, and
     * showAds receives null.
     */
    private AdSenseSpec         m_adSpecSmall                               = null;
    private AdSenseSpec         m_adSpecLarge                               = null;
    
    /**
     * setAdState checks these for null: the in-game branch needs both game views, and the
     * resolution branch needs m_resAdView.
     */
    private GoogleAdView        m_resAdView                                 = null;
    private GoogleAdView        m_gameAdViewSmall                           = null;    
    private GoogleAdView        m_gameAdViewLarge                           = null;    
    
    /**
     * Chains the fixed identity values with the given format and one random keyword, then applies
     * each color only when it is non-null, so a caller can pass null to skip a color setter.
     */
    private AdSenseSpec createAdSpec( AdSenseSpec.AdFormat format, String sBorderColor, String sBGColor, String sTextColor, String sLinkColor, String sUrlColor ) {        
        
        AdSenseSpec adSpec = new AdSenseSpec(ADS_GOOGLE_CLIENT_ID)
                                .setCompanyName(ADS_GOOGLE_COMPANY)
                                .setAppName(ADS_GOOGLE_APP)
                                .setAdFormat(format)
                                .setChannel(ADS_GOOGLE_CHANNEL)
                                .setKeywords(sm_gameSpecificKeywords[GluUtil.getRandomInt(sm_gameSpecificKeywords.length)])
                                .setAdTestEnabled(false);

        if( sBorderColor != null ){
            adSpec.setColorBorder(sBorderColor);
        }
        if( sBGColor != null ){
            adSpec.setColorBackground(sBGColor);
        }
        if( sLinkColor != null ){
            adSpec.setColorLink(sLinkColor);
        }
        if( sTextColor != null ){
            adSpec.setColorText(sTextColor);
        }
        if( sUrlColor != null ){
            adSpec.setColorUrl(sUrlColor);
        }
        
        return adSpec;
    }
    
    /**
     * Copies the keywords one by one into a new array, so later changes to the static copy leave
     * the ModuleSettings array as it is.
     */
    private void initializeGameSpecificKeywords() {
        sm_gameSpecificKeywords = new String[ADS_GOOGLE_KEYWORDS.length];
        for( int i = 0; i < ADS_GOOGLE_KEYWORDS.length; ++i ) {
            sm_gameSpecificKeywords[i] = ADS_GOOGLE_KEYWORDS[i];
        }
    }
    
    public GluAdSense(){
        super();
        
        // Tags this instance with the AdSense network id before the notice is printed to standard
        // output.
        this.id = GluAds.AD_NETWORK_ADSENSE;        
        
        System.out.println("****************************************************************************");
        System.out.println("****************************************************************************");
        System.out.println("****************************************************************************");
        System.out.println("    AdSense has been deprecated and will soon be officially unsupported.");
        System.out.println("                         Please use AdMob instead.");
        System.out.println("****************************************************************************");
        System.out.println("****************************************************************************");
        System.out.println("****************************************************************************");        
    }
    
    //INIT METHODS.
    @Override
    public void onAppStart(){
    }    
    
    @Override
    public void onAppStop(){
    }            

    /**
     * Ignores whichAdToGet and reports the single shared state for any request.
     */
    @Override
    public int getAdState( int whichAdToGet ){        
        return m_currentAdState;
    }    
    
    @Override
    public boolean canAdsBeFilled() {
        // Always reports that ads can be filled, with no check of network or spec.
        return true;
    }            
    
    /**
     * Needs createGameViewAds to have built the view, otherwise m_gameAdViewSmall is null.
     */
    @Override
    public void handledShowSmallAd(){
        Debug.log("Showing small ad...");
        m_gameAdViewSmall.showAds(m_adSpecSmall);
    }    
    
    @Override
    public void handledShowLargeAd(){
        Debug.log("Showing large ad...");
        m_gameAdViewLarge.showAds(m_adSpecLarge);
    }
    
    /**
     * True whenever the current state is anything other than SHOW_FULLSCREEN, including hide and
     * the expandable states.
     */
    @Override
    public boolean isInterstitialFinished(){
        return m_currentAdState != GluAds.AD_STATE_SHOW_FULLSCREEN;
    }

    @Override
    public boolean didInterstitialDisplaySuccessfully() {
        return true;
    }       

    //CALL SETTINGS
    @Override
    public void setAdState( int adState ){
        // With ads disabled, any request is recorded as HIDE and no view is touched.
        if (!Settings.ADS_ENABLED) {
        	m_currentAdState = GluAds.AD_STATE_HIDE;
            m_adHeight = 0;
            return;
        }
        if ( m_currentAdState != adState ) {
            Debug.log( "Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(adState) );
        }

        // A non-null GluView.instance selects the in-game branch; null means the resolution
        // selection screen is active.
        if( GluView.instance != null ) {
            // In-Game View
            if ( m_delayTimer > 0 ){
                m_pendingAdState = adState;
                return;
            }
            // If either game view is missing, the request is dropped and m_currentAdState is not
            // updated.
            if ( ( m_gameAdViewSmall != null ) && ( m_gameAdViewLarge != null ) ) {
                if( m_currentAdState != adState ) {
                    switch( adState ) {
                        case GluAds.AD_STATE_HIDE:
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_BANNER_AD, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false );
                            // Zeroing both timers stops tick from rotating ads while hidden.
                            m_smallAdRotationTimer = 0;
                            m_largeAdRotationTimer = 0;
                            break;
                        case GluAds.AD_STATE_SHOW_BANNER:
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_BANNER_AD, true );
                            // Sizes the banner slot to the scaled 320 by 50 area that matches the
                            // small spec's format.
                            GluCanvasOverlayGroup.instance.setViewWH( GluCanvasOverlayGroup.VIEW_BANNER_AD, getAdWidth(), getAdBannerHeight() );
                            GluCanvasOverlayGroup.instance.handlerShowSmallAd();                            
                            m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
                            break;
                        // Nothing is shown, but the state is still recorded below.
                        case GluAds.AD_STATE_FETCH_EXPANDABLE:
                        case GluAds.AD_STATE_SHOW_EXPANDABLE:
                            Debug.log("Expandable not implemented yet.");
                            break;                    
                        case GluAds.AD_STATE_SHOW_FULLSCREEN:
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_BANNER_AD, false );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, true );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, true );
                            GluCanvasOverlayGroup.instance.setViewVisibility( GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, true );
                            // The interstitial slot takes the scaled banner width and a scaled
                            // height of 250.
                            GluCanvasOverlayGroup.instance.setViewWH( GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, getAdWidth(), GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250) );
                            GluCanvasOverlayGroup.instance.handlerShowLargeAd();
                            m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
                            break;
                    }
                    
                    
                    // Recorded only after the views change, so the same state requested again does
                    // nothing.
                    m_currentAdState = adState;
                }
            }
        } else {
            if ( m_resAdView != null ) {
                // Resolution Selection View
                if ( m_currentAdState != adState ) {
                    switch ( adState ) {
                        // INIT and HIDE both hide the view and report zero ad height.
                        case GluAds.AD_STATE_INIT:
                        case GluAds.AD_STATE_HIDE:                    
                            m_resAdView.setVisibility(View.INVISIBLE);                    
                            m_adHeight = 0;
                            break;
        
                        case GluAds.AD_STATE_SHOW_FULLSCREEN:
                            m_resAdView.setVisibility(View.VISIBLE);
                            m_resAdView.showAds(m_adSpecLarge);
                            // Reports a scaled height of 250 and starts the 25 s rotation that
                            // tick runs on this screen.
                            m_adHeight = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250);
                            m_largeAdRotationTimerRFDV = LARGE_AD_ROTATION_TIMER_RFDV;
                            break;
                    }
                    
                    // States not listed in the switch are still recorded without changing the
                    // view.
                    m_currentAdState = adState;
                }
            }            
        }
    }
    
    @Override
    public int getAdWidth() {
        // Scaled widths and heights here match the 320x50 and 300x250 spec formats.
        return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
    }
    
    @Override
    public int getAdBannerHeight() {
        return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
    }

    @Override
    public int getResDLAdViewWidth() {    
        return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(300);
    }

    @Override
    public int getResDLAdViewHeight() {    
        return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(250);
    }
    
    @Override
    public View getResDLAdView() {
        return m_resAdView;
    }
        
    @Override
    public View getSmallInGameAdView() {
        return m_gameAdViewSmall;
    }
    
    @Override
    public View getLargeInGameAdView() {
        return m_gameAdViewLarge;
    }
    
    /**
     * Advances every timer by ms, taking the resolution branch when no GluView exists and the
     * canvas branch otherwise.
     */
    @Override
    public int tick( int ms ){
        
        if( GluView.instance == null ) {
            // Counts down only while the large ad is showing; rotation stops once the state leaves
            // fullscreen.
            if( ( m_largeAdRotationTimerRFDV > 0 ) && ( m_currentAdState == GluAds.AD_STATE_SHOW_FULLSCREEN ) ) {
                m_largeAdRotationTimerRFDV -= ms;
                
                if( m_largeAdRotationTimerRFDV <= 0 ) {
                    // The hide request comes first so the fullscreen request differs from the
                    // current state, which setAdState requires before it shows ads again and
                    // restarts the timer.
                    handledSetAdState(GluAds.AD_STATE_HIDE);
                    handledSetAdState(GluAds.AD_STATE_SHOW_FULLSCREEN);
                }
            }
        } else {                
            // update the canvas overlay view timers and show creatives as necessary...
            m_tickCount++;
            // Accumulates total elapsed milliseconds next to the tick count.
            m_totalTickMS+=ms;
            
            if( m_delayTimer > 0 ) {
                m_delayTimer -= ms;
                
                if( m_delayTimer <= 0 ) {
                    // A pending value of 0 means no state was queued; the message is logged and
                    // setAdState still receives 0.
                    if( m_pendingAdState == 0 ) {
                        Debug.log("===========================================================================\nAD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n===========================================================================");
                    }
                    
                    setAdState( m_pendingAdState );
                    m_pendingAdState = 0;
                }
            }
            
            if( m_interpolationTimer > 0 ) {
                m_interpolationTimer -= ms;
            }
            
            // With 16 ms ticks the 30000 ms timer reaches 0 after 1875 ticks, asks the overlay for
            // a new banner and restarts at 30000.
            if( ( m_smallAdRotationTimer > 0 ) && ( m_currentAdState == GluAds.AD_STATE_SHOW_BANNER ) ) {
                m_smallAdRotationTimer -= ms;
                
                if( m_smallAdRotationTimer <= 0 ) {
                    GluCanvasOverlayGroup.instance.handlerShowSmallAd();
                    m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
                }
            }
            
            // The same countdown and restart for the large ad, at 45000 ms.
            if( ( m_largeAdRotationTimer > 0 ) && ( m_currentAdState == GluAds.AD_STATE_SHOW_FULLSCREEN ) ) {
                m_largeAdRotationTimer -= ms;
                
                if( m_largeAdRotationTimer <= 0 ) {
                    GluCanvasOverlayGroup.instance.handlerShowLargeAd();
                    m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
                }
            }
        }        
        // Returns 1 on every path.
        return 1;
    }
    
    @Override
    public boolean isResAdViewSupported() {
        return true;
    }

    @Override
    public void createResViewAds() {
        Debug.log("~~ createAds()");
        
        // Must come before createAdSpec, which reads the keyword array.
        initializeGameSpecificKeywords();
        
        m_resAdView = new GoogleAdView(GameLet.instance);
        
        // With ads disabled the view is still created but set to GONE, and no specs are built.
        if ( !Settings.ADS_ENABLED ) {
            m_resAdView.setVisibility(View.GONE);
        }
        else {
            m_adSpecSmall = createAdSpec(AdSenseSpec.AdFormat.FORMAT_320x50, ADS_GOOGLE_COLOR_SMALL_BORDER, ADS_GOOGLE_COLOR_SMALL_BACKGROUND, ADS_GOOGLE_COLOR_SMALL_TEXT, ADS_GOOGLE_COLOR_SMALL_LINK, ADS_GOOGLE_COLOR_SMALL_URL);
            m_adSpecLarge = createAdSpec(AdSenseSpec.AdFormat.FORMAT_300x250, ADS_GOOGLE_COLOR_LARGE_BORDER, ADS_GOOGLE_COLOR_LARGE_BACKGROUND, ADS_GOOGLE_COLOR_LARGE_TEXT, ADS_GOOGLE_COLOR_LARGE_LINK, ADS_GOOGLE_COLOR_LARGE_URL);
        }
    }

    @Override
    public void createGameViewAds() {
        // Both views are created whether or not ads are enabled, so setAdState finds them
        // non-null; with ads disabled they are set to GONE.
        m_gameAdViewSmall = new GoogleAdView(GameLet.instance);
        m_gameAdViewLarge = new GoogleAdView(GameLet.instance);
        
        if ( !Settings.ADS_ENABLED ) {
            m_gameAdViewSmall.setVisibility(View.GONE);
            m_gameAdViewLarge.setVisibility(View.GONE);
        }
    }
}
