/*
 * Shows a single banner-sized ad view and drives when it is shown and rotated, from a game loop
 * that calls tick with elapsed milliseconds. setAdState switches the overlay views for the hide
 * and banner states, or stores the request as pending while the inherited delay timer runs, and
 * tick applies it once that delay expires. The nested view holds two sets of ad data: featured-app
 * fields drawn as text over a background, and a standard banner bitmap with its click URL. Banner
 * rotation is two-step: the first timer expiry requests a new ad and keeps the old one, and a
 * second expiry with no new ad drops the old one. setBannerAd and the icon download thread fill
 * the view from outside the tick.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Ad network adapter whose only real content is the small banner view; the large and
 * resource-download views are placeholders.
 */
public class FeaturedAppAd extends GluAds.Abstraction {
    
    // testing flags
    private static final boolean NO_FEATURED_ADS_IN_BANNER_ROTATION = true;
    
    // banner-specific
    private static final int SMALL_AD_ROTATION_TIMER = 30000;
    
    // view colors
    private static final int VIEW_BG_COLOR = 0xFFFFFFFF;
    private static final int VIEW_TEXT_COLOR = 0xFF000000;
    private static final int VIEW_TEXT_SHADOW_COLOR = 0x80000000;
    private static final int VIEW_HIGHLIGHT_COLOR = 0x60FFFFFF;
    
    /**
     * Points at the most recently constructed adapter; each construction overwrites it.
     */
    public static FeaturedAppAd instance = null;
    
    /**
     * Countdown in milliseconds; zero or below means no rotation is pending. tick only decreases
     * it while the current state is the banner state, and the hide state resets it to zero.
     */
    private int m_smallAdRotationTimer = 0;
    
    /**
     * Starts at -1 until setAdState records a state; getAdState returns it for every index.
     */
    private int m_currentAdState = -1;
    
    // view attributes
    private int m_adHeight = 0;
    
    /**
     * Set by queueFeaturedAdRotation and cleared by the next tick that runs while GluView.instance
     * exists.
     */
    private boolean m_rotateFeaturedAd = false;
    
    public FeaturedAppAdView m_view = null;
    /**
     * Created lazily and then reused; a bare View draws nothing of its own.
     */
    private View m_largeGameAd = null;
    
    
    /**
     * GameLet.instance must already exist, since it is the context for the view built here.
     */
    public FeaturedAppAd() {    
        instance = this;
        m_view = new FeaturedAppAdView(GameLet.instance);
        id = GluAds.AD_NETWORK_TAPJOY_BANNER;
    }

    @Override
    public boolean canAdsBeFilled() {
        // True only while the view currently holds an ad it can draw (see isValid).
        return m_view.isValid();
    }

    @Override
    public void createGameViewAds() {
    }

    @Override
    public void createResViewAds() {
    }

    @Override
    public boolean didInterstitialDisplaySuccessfully() {
        return false;
    }

    @Override
    public int getAdBannerHeight() {
        // Scaled 50-unit height taken from the view.
        return m_view.getDesiredHeight();
    }

    @Override
    public int getAdState(int adIndex) {
        // adIndex is ignored; there is only one state for all ads.
        return m_currentAdState;
    }

    @Override
    public int getAdWidth() {
        // Scaled 320-unit width taken from the view.
        return m_view.getDesiredWidth();
    }

    @Override
    public View getLargeInGameAdView() {
        if (m_largeGameAd == null) {
            // First call creates the placeholder; later calls return the same object.
            m_largeGameAd = new View(GameLet.instance);
        }
        return m_largeGameAd;
    }

    @Override
    public View getResDLAdView() {
        // Asking for this view is treated as a development error; null is returned if devDie
        // returns.
        Debug.devDie("no res view for tapjoy feature");
        return null;
    }

    @Override
    public int getResDLAdViewHeight() {
        return 1;
    }

    @Override
    public int getResDLAdViewWidth() {
        return 1;
    }

    @Override
    public View getSmallInGameAdView() {
        return m_view;
    }

    @Override
    public void handledShowLargeAd() {
    }

    @Override
    public void handledShowSmallAd() {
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
    public void onAppStart() {
    }

    @Override
    public void onAppStop() {
    }
    
    /**
     * Rotates the featured ad at the next tick.
     */
    public void queueFeaturedAdRotation() {
        // Only sets a flag; the featured app is requested on the next tick, not here.
        m_rotateFeaturedAd = true;
    }
    
    @Override
    public void setAdState(int newAdState) {
        // With ads disabled the state is forced to hide without touching any overlay views, and
        // newAdState is ignored.
        if (Settings.ADS_ENABLED == false) {
            m_currentAdState = GluAds.AD_STATE_HIDE;
            m_adHeight = 0;
        }
        else {
            if (m_currentAdState != newAdState) {
                Debug.log("Changing ad state from " + GluAds.adStateToString(m_currentAdState) + " to " + GluAds.adStateToString(newAdState));
            }
            // Without a GluView instance the request is dropped entirely, not queued.
            if (GluView.instance != null) {
                // While the delay runs, only the latest request is kept; tick replays it through
                // this method once the delay reaches zero.
                if (m_delayTimer > 0) {
                    m_pendingAdState = newAdState;
                }
                else {
                    // Repeating the current state does nothing, so a second banner request does
                    // not restart the rotation timer.
                    if (m_currentAdState != newAdState) {
                        switch (newAdState) {
                        case GluAds.AD_STATE_HIDE:
                            // don't show any ads
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false);
                            m_smallAdRotationTimer = 0;
                            break;
                        case GluAds.AD_STATE_SHOW_BANNER:
                            // show the banner ad
                            Debug.log("GluAds.AD_STATE_SHOW_BANNER");
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_BANNER_AD, true);
                            // The banner overlay is sized to the view's scaled 320 by 50
                            // dimensions.
                            GluCanvasOverlayGroup.instance.setViewWH(GluCanvasOverlayGroup.VIEW_BANNER_AD, getAdWidth(), getAdBannerHeight());
                            GluCanvasOverlayGroup.instance.handlerShowSmallAd();
                            // Hiding sets the timer to zero, so showing the banner again always
                            // starts a full period, while a still-running timer is left alone.
                            if (m_smallAdRotationTimer <= 0) {
                                startAdTimer();
                            }
                            break;
                        // Other states change no overlays, but they are still recorded as current
                        // below, which stops banner rotation in tick.
                        default:
                            break;
                        }
                        // Recorded only after the overlays were updated, and only on a real change
                        // outside the delay.
                        m_currentAdState = newAdState;
                    }
                }
            }
        }
    }
    
    /**
     * Restarts the rotation countdown at a full period: 30000 ms with the flag set, otherwise
     * 90000 ms.
     */
    public void startAdTimer() {
        if (NO_FEATURED_ADS_IN_BANNER_ROTATION) {
            m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
        }
        else {
            m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER * 3;
        }
    }
    
    @Override
    public int tick(int ms) {
        // The result is always 1 whatever happens below.
        int result = 1;
        // Without a GluView instance nothing advances: not the delay, not the interpolation timer,
        // not rotation.
        if (GluView.instance != null) {
            m_tickCount++;
            m_totalTickMS += ms;
            
            if (m_delayTimer > 0) {
                m_delayTimer -= ms;
                
                // Once the delay has run out, the pending state goes through setAdState, which now
                // applies it directly. Example: a delay of 100 with ticks of 60 goes 100, 40, -20,
                // so the state is applied on the second tick.
                if (m_delayTimer <= 0) {
                    // Zero means nothing was queued during the delay; the warning is logged but
                    // setAdState(0) is still called.
                    if (m_pendingAdState == 0) {
                        Debug.log("===========================================================================\n"
                                      + "AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n"
                                      + "===========================================================================");
                    }
                    
                    setAdState(m_pendingAdState);
                    // Reset so that an expiry with nothing queued shows up in the check above next
                    // time.
                    m_pendingAdState = 0;
                }
            }
            if (m_interpolationTimer > 0) {
                m_interpolationTimer -= ms;
            }

            // rotate the featured ad if a rotation was queued
            if (m_rotateFeaturedAd) {
                m_rotateFeaturedAd = false;
                GluTapjoy.instance.internalShowFeaturedApp();
            }
            // small ad rotation
            if ((m_smallAdRotationTimer > 0) && (m_currentAdState == GluAds.AD_STATE_SHOW_BANNER)) {
                m_smallAdRotationTimer -= ms;
                if (m_smallAdRotationTimer <= 0) {
                    // isFeaturedAdValidForBanners returns false, so the banner branch below
                    // handles expiry. In this branch each expiry uses up one iteration. Example:
                    // with 3 iterations the timer restarts at 2 and at 1, and the next featured
                    // app is requested after the third period.
                    if (m_view.isFeaturedAdValidForBanners()) {
                        m_view.m_adIterations--;
                        if (m_view.m_adIterations == 0) {
                            // allow this ad to rotate, as the defined maximum small ad iterations has been shown
                            GluTapjoy.instance.internalShowFeaturedApp();
                        }
                        else {
                            startAdTimer();
                        }
                    }
                    else if (m_view.isBannerAdValid()) {
                        // load the next banner ad
                        Debug.log("Rotating TJ ad...");
                        
                        // old objects must be protected from being destroyed
                        //   the TJ system doesn't want to serve the same ad twice in a row, so we'll have to
                        //   wait an iteration or two to display something new
                        if (m_view.m_standardAdPendingDestruction) {
                            // this ad has been shown for two iterations already, let the Java GC destroy it now
                            m_view.m_standardAdReady = false;
                            m_view.m_standardAdURL = null;
                            m_view.m_standardAdDrawable = null;
                        }
                        else {
                            // mark the current banner ad for destruction and request a new one
                            m_view.m_standardAdPendingDestruction = true;
                            GluTapjoy.instance.requestNewBannerAd();
                            startAdTimer();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Banner view that draws whichever ad is valid, redraws itself continuously, and opens the
     * ad's URL on a tap.
     */
    public static class FeaturedAppAdView extends View { 
        
        // standard TapJoy ad API ###############################################
        Thread m_getIconThread = null;
        /**
         * Default text sizes, kept so resetDrawInformation can restore the paints to them.
         */
        private int m_defaultTextSize = 0;
        private int m_smallerDefaultTextSize = 0;
        /**
         * Replaced by the icon download thread after a successful HTTP 200 response; it keeps its
         * previous value otherwise.
         */
        Drawable m_icon = null;
        private String m_cost = null;
        private String m_storeId = null;
        private String m_appName = null;
        private String m_appDescription = null;
        /**
         * -1 until setAmount is called; isFeaturedAdValid requires it to be positive.
         */
        private int m_amount = -1;
        private String m_targetURL = null;
        /**
         * Remaining rotation periods for the featured ad; tick decrements it and requests the next
         * featured app when it reaches zero.
         */
        int m_adIterations = 0;
        private String m_fullscreenURL = null;
        private String m_iconURL = null;
        private String m_currency = null;
        
        /**
         * Scaled vertical gap between the view's centre line and each of the two text rows.
         */
        private int m_textMargin = -1;
        /**
         * Set when a press starts inside the view, so that a release counts as a click only after
         * an inside press.
         */
        private boolean m_adPressed = false;
        
        private Drawable m_background = null;
        /**
         * Display strings built on the first featured draw and cached; null means they must be
         * rebuilt.
         */
        private String m_buyStringPrettyWhatYouGet = null;
        private String m_buyStringPrettyWhatYouDownload = null;
        private String m_buyStringPrettyInstallFor = null;
        private String m_buyStringPrettyCost = null;
        
        private Paint m_whatYouGetPaint = null;
        private Paint m_whatYouDownloadPaint = null;
        private Paint m_installForPaint = null;
        private Paint m_pricePaint = null;
        
        public FeaturedAppAdView(Context context) {
            super(context);

            // constant values
            m_defaultTextSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(14);
            m_smallerDefaultTextSize = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(8);
            // The background is built for the desired size, not for the size the view is actually
            // laid out at.
            m_background = SoftwareImageFactory.createPrettyTapjoyBackground(getDesiredWidth(), getDesiredHeight());
            m_background.setBounds(0, 0, getDesiredWidth(), getDesiredHeight());
            
            // text paint
            m_whatYouGetPaint = new Paint();
            m_whatYouGetPaint.setAntiAlias(true);
            m_whatYouGetPaint.setFilterBitmap(true);
            m_whatYouGetPaint.setTextSize(m_defaultTextSize);
            m_whatYouGetPaint.setColor(0xffffffff);
            m_whatYouGetPaint.setTextAlign(Paint.Align.CENTER);
            m_whatYouGetPaint.setFakeBoldText(true);
            
            // Copies start with all the settings above; only the install-for paint then gets the
            // smaller size.
            m_whatYouDownloadPaint = new Paint(m_whatYouGetPaint);
            m_installForPaint = new Paint(m_whatYouGetPaint);
            m_installForPaint.setTextSize(m_smallerDefaultTextSize);
            m_pricePaint = new Paint(m_whatYouGetPaint);        

            m_textMargin = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(4);
        }
        
        /**
         * Draws the text first in the shadow colour, offset down and right by a scaled 2 units,
         * then in white on top; the paint is left white afterwards.
         */
        private void drawTextNice(Canvas canvas, String text, int x, int y, Paint paint) {
            int margin = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(2);
            paint.setColor(VIEW_TEXT_SHADOW_COLOR);
            canvas.drawText(text, x + margin, y + margin, paint);
            paint.setColor(0xffffffff);
            canvas.drawText(text, x, y, paint);
        }
        
        /**
         * Scaled from a 50-unit baseline; the constructor and the adapter both use this for
         * sizing.
         */
        final int getDesiredHeight() {
            return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(50);
        }
        
        /**
         * Scaled from a 320-unit baseline.
         */
        final int getDesiredWidth() {
            return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(320);
        }
        
        //
        // BEGIN STANDARD TAPJOY AD API ############
        //
        
        public int getAdIterations() {
            return m_adIterations;
        }
        public int getAmount() {
            return m_amount;
        }
        public String getAppDescription() {
            return m_appDescription;
        }
        public String getAppName() {
            return m_appName;
        }
        public String getCost() {
            return m_cost;
        }
        public String getCurrencyName() {
            return m_currency;
        }
        public String getFullScreenAdURL() {
            return m_fullscreenURL;
        }
        public String getIcon() {
            return m_iconURL;
        }
        public String getStoreId() {
            return m_storeId;
        }
        public String getTargetURL() {
            return m_targetURL;
        }
        
        /**
         * Requires every field needed for the featured text plus iterations left; isValid does not
         * use this check.
         */
        public boolean isFeaturedAdValid() {
            return m_amount > 0
                   && m_cost != null
                   && m_currency != null
                   && m_appName != null
                   && m_targetURL != null
                   && m_adIterations > 0;
        }
        
        // featured apps are never shown in the banner rotation
        public boolean isFeaturedAdValidForBanners() {
            // Always false, so isValid depends on the banner ad alone.
            return false;
        }
        
        /**
         * All three must be set; the rotation drop in tick clears them together.
         */
        public boolean isBannerAdValid() {
            return m_standardAdReady
                   && m_standardAdURL != null
                   && m_standardAdDrawable != null;
        }
        
        /**
         * Gates drawing, touch handling and the adapter's canAdsBeFilled.
         */
        public boolean isValid() {
            return isFeaturedAdValidForBanners() || isBannerAdValid();
        }
        
        @Override
        public synchronized void onDraw(Canvas canvas) {
            // Synchronized with setBannerAd and resetDrawInformation, so the drawable or the
            // cached strings cannot be swapped in the middle of a draw.
            if (isValid() && GameLet.instance != null) {
                
                int width = getWidth();
                int height = getHeight();
                
                if (isFeaturedAdValidForBanners()) {
                    
                    m_background.draw(canvas);
                    
                    // The strings and the fitted paint sizes are computed only once, until
                    // resetDrawInformation clears them.
                    if (m_buyStringPrettyWhatYouGet == null) {
                        m_buyStringPrettyWhatYouGet = String.format(GluUtil.getString(R.string.CMN_ad_buyString1), m_amount, m_currency);
                        m_buyStringPrettyWhatYouDownload = String.format(GluUtil.getString(R.string.CMN_ad_buyString2), m_appName);
                        m_buyStringPrettyInstallFor = GluUtil.getString(R.string.CMN_ad_buyString3);
                        // The cost always gets a leading $. Example: "0.00" becomes "$0.00", which
                        // matches below and is replaced by the localized free text, while "$1.99"
                        // stays as it is.
                        m_buyStringPrettyCost = m_cost.startsWith("$") == true ? m_cost : "$" + m_cost;
                        if (m_buyStringPrettyCost.equals("$0.00") || m_buyStringPrettyCost.equals("$Free") || m_buyStringPrettyCost.equals("$FREE")) {
                            m_buyStringPrettyCost = GluUtil.getString(R.string.CMN_ad_buyString4Free);
                        }
                        
                        // Each paint is fitted to the width of the area its text is centred in:
                        // value area for the two left rows, price area for the two right rows.
                        GluUtil.scalePaintToFitText(m_buyStringPrettyWhatYouGet, m_whatYouGetPaint, SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right - SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left);
                        GluUtil.scalePaintToFitText(m_buyStringPrettyWhatYouDownload, m_whatYouDownloadPaint, SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right - SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left);
                        GluUtil.scalePaintToFitText(m_buyStringPrettyInstallFor, m_installForPaint, SoftwareImageFactory.TJ_PRICE_AREA.right - SoftwareImageFactory.TJ_PRICE_AREA.left);
                        GluUtil.scalePaintToFitText(m_buyStringPrettyCost, m_pricePaint, SoftwareImageFactory.TJ_PRICE_AREA.right - SoftwareImageFactory.TJ_PRICE_AREA.left);
                    }
                    
                    // The icon is a square inset by border plus icon border on every side, using
                    // the height for both axes.
                    final int ICON_BORDER_SIZE = GluUtil.scaleRelativeToG1(2);
                    m_icon.setBounds(ICON_BORDER_SIZE + SoftwareImageFactory.TJ_BORDER_SIZE,
                                     ICON_BORDER_SIZE + SoftwareImageFactory.TJ_BORDER_SIZE,
                                     height - ICON_BORDER_SIZE - SoftwareImageFactory.TJ_BORDER_SIZE,
                                     height - ICON_BORDER_SIZE - SoftwareImageFactory.TJ_BORDER_SIZE);
                    m_icon.draw(canvas);
                        
                    //draw text
                    drawTextNice(canvas,
                                 m_buyStringPrettyWhatYouGet,
                                 (SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left + SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right) >> 1,
                                 (height >> 1) - m_textMargin - (int)m_whatYouGetPaint.descent(),
                                 m_whatYouGetPaint);
                    
                    drawTextNice(canvas,
                                 m_buyStringPrettyWhatYouDownload,
                                 (SoftwareImageFactory.TJ_ITEM_VALUE_AREA.left + SoftwareImageFactory.TJ_ITEM_VALUE_AREA.right) >> 1,
                                 (height >> 1) + m_textMargin + (int)(m_whatYouDownloadPaint.getTextSize() - m_whatYouDownloadPaint.descent()),
                                 m_whatYouDownloadPaint);
                    
                    drawTextNice(canvas,
                                 m_buyStringPrettyInstallFor,
                                 (SoftwareImageFactory.TJ_PRICE_AREA.left + SoftwareImageFactory.TJ_PRICE_AREA.right) >> 1,
                                 (height >> 1) - m_textMargin - (int)m_installForPaint.descent(),
                                 m_installForPaint);
                    
                    drawTextNice(canvas,
                                 m_buyStringPrettyCost,
                                 (SoftwareImageFactory.TJ_PRICE_AREA.left + SoftwareImageFactory.TJ_PRICE_AREA.right) >> 1,
                                 (height >> 1) + m_textMargin + (int)(m_pricePaint.getTextSize() - m_pricePaint.descent()),
                                 m_pricePaint);
                }
                else if (isBannerAdValid()) {
                    // The banner bitmap is stretched to the view's actual size.
                    m_standardAdDrawable.setBounds(0, 0, width, height);
                    m_standardAdDrawable.draw(canvas);
                }
                // Requesting another draw at the end of each valid draw keeps the view redrawing
                // every frame while an ad is valid.
                invalidate();
             }
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = false;
            // Touches are consumed only when an ad is valid and the view is visible; otherwise
            // false lets them pass on.
            if (this.isValid() && this.getVisibility() == View.VISIBLE) {
                result = true;
                int x = (int)event.getX();
                int y = (int)event.getY();
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Strict comparisons exclude the row and column at coordinate zero.
                    if (x > 0 && y > 0 && x < getWidth() && y < getHeight()) {
                        m_adPressed = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A click needs both the press and the release inside the view; the pressed
                    // flag is cleared either way.
                    if (m_adPressed) {
                        m_adPressed = false;
                        if (x > 0 && y > 0 && x < getWidth() && y < getHeight()) {
                            if (this.isFeaturedAdValidForBanners()) {
                                GameLet.instance.platformRequest(m_targetURL, false, true);
                            }
                            else if (this.isBannerAdValid()) {
                                GameLet.instance.platformRequest(m_standardAdURL, false, true);
                            }
                        }
                    }
                    break;
                }
            }
            return result;
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            // if the user touches the ad, then hits home, the ad won't pop when they return
            m_adPressed = false;
            super.onWindowFocusChanged(hasWindowFocus);
        }
        
        /**
         * Restores the default paint sizes and clears the cached strings, so the next featured
         * draw rebuilds and refits them.
         */
        public synchronized void resetDrawInformation() {
            m_whatYouGetPaint.setTextSize(m_defaultTextSize);
            m_whatYouDownloadPaint.setTextSize(m_defaultTextSize);
            m_installForPaint.setTextSize(m_smallerDefaultTextSize);
            m_pricePaint.setTextSize(m_defaultTextSize);
            
            m_buyStringPrettyWhatYouGet = null;
            m_buyStringPrettyWhatYouDownload = null;
            m_buyStringPrettyInstallFor = null;
            m_buyStringPrettyCost = null;
        }

        public void setAdIterations(int adIterations) {
            m_adIterations = adIterations;
        }
        public void setAmount(int amount) {
            // Only the amount setter clears the cached strings; changing the name, cost or
            // currency alone leaves the old text until something calls reset.
            resetDrawInformation();
            m_amount = amount;
        }
        public void setAppDescription(String appDescription) {
            m_appDescription = appDescription;
        }
        public void setAppName(String appName) {
            m_appName = appName;
        }
        
        public synchronized void setBannerAd(Bitmap bitmap, String adURL) {
            Debug.log("Setting normal TJ banner ad. URL=" + adURL);
            // Installing a new ad clears the pending-destruction flag, so the next timer expiry
            // requests another ad rather than dropping this one.
            m_standardAdDrawable = new BitmapDrawable(bitmap);
            m_standardAdReady = true;
            m_standardAdURL = adURL;
            m_standardAdPendingDestruction = false;
        }
        
        public void setCost(String cost) {
            m_cost = cost;
        }
        public void setCurrencyName(String currencyName) {
            m_currency = currencyName;
        }
        public void setFullScreenAdURL(String fullScreenURL) {
            m_fullscreenURL = fullScreenURL;
        }
        public void setIcon(String icon) {
            // A call while a download is running is ignored apart from the log, and the new URL is
            // not stored.
            if (m_getIconThread != null) {
                Debug.log("Attempted to get featured app icon while thread is active.");
            }
            else {
                m_iconURL = icon;
                m_getIconThread = new Thread() {
                    public void run() {
                        HttpURLConnection connection = null;
                        try
                        {
                            Debug.log("Getting icon from: " + m_iconURL);
                            // The connection and the field reads below run on the background
                            // thread; m_iconURL is read again there, not captured.
                            connection = GluUtil.createURLConnection(m_iconURL, 0);
                            int responseCode = connection.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK)
                            {
                                Debug.log("creating icon...");
                                try (InputStream in = connection.getInputStream())
                                {
                                    // The icon is swapped only after the whole stream decoded, and
                                    // the stream is closed by try-with-resources.
                                    Drawable imageDrawable = Drawable.createFromStream(in, m_iconURL);
                                    Debug.log("done creating icon...");
                                    m_icon = imageDrawable;
                                }
                            }
                            else
                            {
                                Debug.log("Failed to get featured app icon with response code: " + responseCode);
                            }
                        } 
                        catch (Exception e)
                        {
                            Debug.log("Failed to get featured app icon", e);
                        }
                        finally
                        {
                            // Disconnect runs on every path, and its own failure is swallowed.
                            if (connection != null)
                            {
                                try
                                {
                                    connection.disconnect();
                                }
                                catch(Exception e)
                                {
                                    // ignorable exception
                                }
                            }
                        }
                        // Cleared after any outcome, including failure, which allows the next
                        // setIcon to start a download.
                        m_getIconThread = null;
                    }
                };
                m_getIconThread.start();
            }
        }
        public void setStoreId(String storeId) {
            m_storeId = storeId;
        }
        public void setTargetURL(String targetURL) {
            m_targetURL = targetURL;
        }
        //
        // END STANDARD TAPJOY AD API ##############
        //////////////////////////////////////////////////////////////////////////


        // normal ad API ########################################################
        boolean m_standardAdReady = false;
        /**
         * URL opened when the banner is tapped.
         */
        String m_standardAdURL = null;
        /**
         * Bitmap drawable stretched over the view by onDraw.
         */
        Drawable m_standardAdDrawable = null;
        // The Tapjoy system doesn't want to serve us the same ad twice in a row, so the old ad
        //   is kept until a new one comes in. This flag is set once a new banner ad has been
        //   requested; if the ad timer runs out again while it is still set, the old ad is dropped.
        boolean m_standardAdPendingDestruction = false;
        //
        // END NORMAL AD API ####################################################
        //////////////////////////////////////////////////////////////////////////
    }
}
