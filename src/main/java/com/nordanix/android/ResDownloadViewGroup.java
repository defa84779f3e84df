package com.nordanix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Shows the resource download view together with an ad
 * while resources are downloaded.
 */
public class ResDownloadViewGroup extends ViewGroup {
    
    /**
     * Index for the download progress view.
     */
    public static final int VIEW_DOWNLOAD_VIEW = 0;
    
    /**
     * Index for the large banner ad.
     */
    public static final int VIEW_LARGE_AD = 1;
    
    /**
     * The number of views in this ViewGroup.
     */
    public static final int VIEW_COUNT = 2;
    
    /**
     * The unique instance of this class.
     */
    public static ResDownloadViewGroup instance = null;
    
    
    /**
     * The views being displayed by this ViewGroup.
     * Note: Views must be added in order from least to greatest.
     */
    public Vector m_views = new Vector();
    
    /**
     * Whether the ad is currently visible.
     */
    public boolean m_adVisible = false;
    
    /**
     * Whether a layout is currently pending.
     */
    private boolean m_layoutPending = false;
    
    //--MESSAGE HANDLER CONSTANTS--
    
    /**
     * Message to have the view laid out again.
     */
    private static final int MESSAGE_REQUEST_LAYOUT = 1;
    
    
    //--PUBLIC CONSTRUCTORS--
    
    /**
     * Constructor.
     * @param context The parent Activity.
     */
    public ResDownloadViewGroup(Context context) {
        // GluUtil applies its shared ViewGroup setup here, before any child is added. The static
        // instance then points at the most recently constructed group.
        super(context);

        GluUtil.doStandardViewGroupConfiguration(this);
        
        // set the singleton instance
        instance = this;
    }
    
    
    //--PRIVATE USE METHODS--
    
    /** 
     * Handles requesting a layout in a threadsafe manner.
     */
    private void handlerRequestLayout() {
        // only have layout run once; if there's already a pending request, we don't need to do anything extra
        if(!m_layoutPending) {
            // set as true and send off the request
            m_layoutPending = true;
            // m_layoutPending is cleared only at the end of onLayout, so any number of show/hide
            // calls before that layout runs post a single message. The no-argument Handler is
            // bound to the looper of the thread that built this object, so requestLayout runs on
            // that thread.
            m_viewManipulationHandler.sendEmptyMessage(MESSAGE_REQUEST_LAYOUT);
        }
    }
    
    /**
     * The Handler which handles messages relevant to manipulating the view.
     */
    private Handler m_viewManipulationHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch(m.what) {
                case MESSAGE_REQUEST_LAYOUT:
                {
                    // The layout this triggers ends in onLayout, which clears m_layoutPending so
                    // the next change can post again.
                    requestLayout();
                } break;
            }
        }
    };
    
    
    //--PUBLIC USE METHODS--
    
    /**
     * Hides the ad.
     */
    public void hideAd() {
        if(Settings.ADS_ENABLED) {
            // Only a real change of visibility reaches GluAds and schedules a layout; repeated
            // calls do nothing.
            if(m_adVisible) {
                m_adVisible = false;
                GluAds.handledSetAdState(GluAds.AD_STATE_HIDE);
                handlerRequestLayout();
            }
        }
    }
    
    /**
     * Creates the download view and the ad view and adds them to this ViewGroup.
     */
    public void init() {
        Debug.log("initting RDVG");
        // create the ads for the resource download screen
        GluAds.createResViewAds();
        
        // configure the views into the ViewGroup
        for(int i = 0; i < VIEW_COUNT; i++) {
            Debug.log("view " + i);
            switch(i) {
                case VIEW_DOWNLOAD_VIEW:
                    {   
                        // add the download view
                        ResFileDownloadView v = new ResFileDownloadView(GameLet.instance);
                        v.init(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
                        // The addView below takes the last element of m_views, so every case must
                        // append exactly one view. onLayout treats the vector index as the view
                        // constant, which is why views are appended in constant order.
                        m_views.addElement(v);
                    } break;
                case VIEW_LARGE_AD:
                    {
                        // add the res download ad view
                        m_views.addElement(GluAds.getResDLAdView());
                        
                        // The ad state is set only after the ad view has been placed in m_views.
                        GluAds.handledSetAdState(GluAds.AD_STATE_INIT);
                    } break;
                // continue skips the addView below, because nothing was appended to m_views for
                // this index.
                default:
                {
                    Debug.log("View " + i + " not configured for adding to the ResDownloadViewGroup view vector. Expect a crash to happen eventually.");
                } continue;
            }
            
            // add a view to the ViewGroup
            addView((View)m_views.elementAt(m_views.size() - 1), i);
        }
        
        // change the visibility of the ViewGroup
        setVisibility(View.VISIBLE);
        
        // make sure we're focusable and clickable and can handle touches
        setFocusable(true);
        // Focus in touch mode lets this group receive the key events handled in onKeyDown and
        // onKeyUp.
        setFocusableInTouchMode(true);
        setClickable(true);
    }
    
    /**
     * Consumes all key presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key down is consumed, so none reaches the Activity while this screen is shown.
        return true;
    }
    
    /**
     * Override back button here
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                {
                    // Back only raises a flag on the download view. The key is still consumed, so
                    // the Activity does not handle it itself.
                    ResFileDownloadView.instance.m_backPressed = true;    
                }
        }
        return true;
    }
    
    /**
     * Lays out each of the views at the appropriate positions.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Debug.log("RDVG layout...");
        // loop through and assign each view the appropriate location on the screen
        int viewCount = m_views.size();
        for(int i = 0; i < viewCount; i++) {
            View view = (View)m_views.elementAt(i);
            
            // get the desired ad width and height
            int adW = (m_adVisible ? GluAds.getResDLAdViewWidth() : 0);
            int adH = (m_adVisible ? GluAds.getResDLAdViewHeight() : 0);
            
            switch(i) {
                case VIEW_LARGE_AD:
                    {
                        // lay out the ad if it's visible
                        if(m_adVisible) {
                            // Centred horizontally: a 480-pixel screen with a 300-pixel ad gives
                            // left 90 and right 390. The ad's bottom edge sits
                            // Device.HEIGHT_OFFSET above the screen bottom, so it shows adH minus
                            // that offset. A hidden ad is not laid out at all here.
                            view.layout(
                                    (GluUtil.getScreenWidth() - adW) >> 1,
                                    GluUtil.getScreenHeight() - adH,
                                    (GluUtil.getScreenWidth() + adW) >> 1,
                                    GluUtil.getScreenHeight() - Device.HEIGHT_OFFSET);
                        }
                    } break;
                case VIEW_DOWNLOAD_VIEW:
                    {
                        // The download view fills the screen whether or not the ad is shown. The
                        // ad is added later, so it draws on top.
                        view.layout(0, 0, GluUtil.getScreenWidth(), GluUtil.getScreenHeight() - Device.HEIGHT_OFFSET);   
                    } break;
            }
        }
        
        // layout is no longer pending
        m_layoutPending = false;
    }

    /**
     * Measures each of the different options for the ViewGroup so as to render them as best as possible (and
     * also in the correct order).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // get the correct screen size
        int vpHeight = GluUtil.getScreenHeight();
        // The group asks for the full screen size. resolveSize then takes the spec's size for
        // EXACTLY, or the smaller value for AT_MOST.
        int vpWidth = GluUtil.getScreenWidth();
        
        // measure each of the children
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        
        // set the correct dimensions
        setMeasuredDimension(View.resolveSize(vpWidth, widthMeasureSpec), View.resolveSize(vpHeight, heightMeasureSpec));
    }
    
    /**
     * Shows the ad.
     */
    public void showAd() {
        if(Settings.ADS_ENABLED) {
            if(!m_adVisible) {
                m_adVisible = true;
                GluAds.handledSetAdState(GluAds.AD_STATE_SHOW_FULLSCREEN);
                handlerRequestLayout();
            }
        }
    }
    
    public void tick(int millis) {
        // Ad timing is driven from this group's tick.
        GluAds.tick(millis);
    }
}
