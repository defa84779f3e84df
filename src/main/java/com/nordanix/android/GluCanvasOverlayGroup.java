/*
 * Lays a fixed set of Android views over the game canvas, each addressed by a VIEW_* index that is
 * both its slot in m_views and its child index in this group. Each slot's GCOGView wrapper holds
 * an on-screen rectangle and a visibility flag. The setters change those and, only when a value
 * really changes, post a layout request to a Handler; onLayout then copies every wrapper's
 * rectangle and flag onto its real child. Swapping a slot's view and showing ads are also posted
 * to that Handler rather than done in the caller. Touches go to the highest id first, and key
 * events are claimed by the interstitial or the web view while either is shown.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

//GluCanvasOverlayGroup holds a list of Android View items that are layered over the game canvas.
public class GluCanvasOverlayGroup extends ViewGroup
{
	/**
	 * Indexed by VIEW_* id: init appends exactly one wrapper per configured id in ascending order,
	 * so elementAt(id) finds that id's wrapper. Every accessor casts entries to GCOGView, and an
	 * id outside 0..size-1 makes elementAt throw.
	 */
	public Vector m_views = new Vector();	//This should be a list of GCOGView objects

	//Set while a layout request is queued on the handler
	private boolean m_layoutPending = false;
	
	//Handler to handle re-laying-out our items and swapping views around on the fly (among other things)
	//The following are the messages sent thru the Handler message queue:
	private static final int MESSAGE_REQUEST_LAYOUT = 1;
	/**
	 * Ad messages only forward to GluAds, which then runs on the handler's thread; see
	 * handlerShowSmallAd and handlerShowLargeAd.
	 */
	private static final int MESSAGE_SHOW_SMALL_AD = 2;
	private static final int MESSAGE_SHOW_LARGE_AD = 3;
	
	/**
	 * Swap messages carry the slot index in the low eight bits above this root. For example, slot
	 * 3 is sent as 256 | 3 = 259, and 259 & 255 gives back 3. Any code of 256 or more is read as a
	 * swap, so other message codes must stay below 256.
	 */
	private static final int MESSAGE_SWAP_VIEWS_ROOT = 256;
	private static final int MESSAGE_SWAP_VIEWS_ROOT_MASK = MESSAGE_SWAP_VIEWS_ROOT - 1;
	
	/**
	 * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * constructing this group. Every queued message runs there, in the order it was posted.
	 */
	private Handler m_viewManipulationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MESSAGE_REQUEST_LAYOUT)
			{
				GluCanvasOverlayGroup.this.requestLayout();
			}
			
			else if(msg.what == MESSAGE_SHOW_SMALL_AD)
			{
				GluAds.handledShowSmallAd();
			}
			
			else if(msg.what == MESSAGE_SHOW_LARGE_AD)
			{
				GluAds.handledShowLargeAd();
			}
			
			else if(msg.what >= MESSAGE_SWAP_VIEWS_ROOT)			//View swap message
			{
				int viewToSwap = msg.what & MESSAGE_SWAP_VIEWS_ROOT_MASK;
				if(viewToSwap >= 0 && viewToSwap < VIEW_COUNT)
				{
					Debug.log("Swapping view: " + ((GCOGView)(m_views.elementAt(viewToSwap))).viewIdAsString());
				}
				
				else
				{
					Debug.log("Bad view: " + viewToSwap);
				}

				// The child at the slot is removed and the wrapper's current m_view is inserted at
				// the same index, which keeps child index equal to VIEW_* id.
				GluCanvasOverlayGroup.this.removeViewAt(viewToSwap);
				GluCanvasOverlayGroup.this.addView(((GCOGView)(m_views.elementAt(viewToSwap))).m_view, viewToSwap);

				// The new child has no layout yet, so a pass is requested directly here rather
				// than through handlerRequestLayout, leaving m_layoutPending as it was.
				GluCanvasOverlayGroup.this.requestLayout();
			}
		}
	};
	
	/**
	 * Coalesces layout requests: only the first call after a layout pass posts a message, and
	 * later calls are dropped until onLayout clears m_layoutPending. Hiding the three interstitial
	 * views in a row therefore queues a single MESSAGE_REQUEST_LAYOUT.
	 */
	private void handlerRequestLayout()
	{
		if(m_layoutPending == false)
		{
			m_layoutPending = true;
			m_viewManipulationHandler.sendEmptyMessage(MESSAGE_REQUEST_LAYOUT);
		}
	}
	
	/**
	 * Only the low eight bits of which survive decoding, so which must stay below 256.
	 */
	private void handlerSwapViews(int which)
	{
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SWAP_VIEWS_ROOT | which);
	}
		
    //This is the view ID of the IAP View
    public static final int VIEW_IAP_VIEW = 0;
    
    //This is the banner ad view
    public static final int VIEW_BANNER_AD = 1;

    //This is the backdrop behind the interstitial ad
    public static final int VIEW_LARGE_AD_BACKGROUND = 2;

    //This is the interstitial view
    public static final int VIEW_INTERSTITIAL_AD = 3;
    public static final int VIEW_LARGE_AD_CLOSE_BUTTON = 4;
    public static final int VIEW_INTERNAL_WEB_VIEW = 5;

    //Test widgets that we can place on the canvas to help with debugging
    public static final int VIEW_TEST_VIEW = 6;
    public static final int VIEW_ALERT_VIEW = 7;
    public static final int VIEW_DEBUG_WATERMARK = 8;
    public static final int VIEW_DEBUG_CONSOLE = 9;
    
    //API-specific stuff
    public static final int VIEW_HONEYCOMB_HOME_BUTTON = 10;
    public static final int VIEW_HONEYCOMB_BACK_BUTTON = 11;
    
    //The cursor view
    public static final int VIEW_GLU_CURSOR = 12;
    
    //total number of views
    public static final int VIEW_COUNT = 13;

    /**
     * Set by the constructor to the most recently built group; InterstitialCloseButton reads its
     * own rectangle through it.
     */
    public static GluCanvasOverlayGroup instance = null;
    
	@SuppressWarnings("unchecked") public GluCanvasOverlayGroup(Context context)
	{
		super(context);
		GluUtil.doStandardViewGroupConfiguration(this);
		instance = this;
	}
	
    //Creates every overlay view and adds it to this group
    @SuppressWarnings("unchecked") public void init()
    {
    	Debug.log("initting GCOG");
    	// The loop index doubles as the child index passed to addView, so children sit in VIEW_*
    	// order and a higher id draws over a lower one.
    	for(int i = 0; i < VIEW_COUNT; i++)
    	{ 
    		Debug.log("view " + i);
    		GCOGView v = null;
    		switch(i)
    		{
				// An unmatched id adds neither a wrapper nor a child; every id from 0 to
				// VIEW_COUNT - 1 has a case below.
				default:
	    			Debug.log("View " + i + " not configured for adding to the GluCanvasOverlayGroup view vector. Expect a crash to happen eventually.");
					continue;
					
				case VIEW_IAP_VIEW:
		    		m_views.add(new GCOGView(new IAP.IAPView(GameLet.instance), i));
		    		break;
		    		
				// The ad views come from GluAds and keep the default 1x1 rectangle until setViewWH
				// or setViewXY sizes them.
				case VIEW_INTERSTITIAL_AD:
		    		m_views.add(new GCOGView(GluAds.getLargeInGameAdView(), i));
		    		break;
		    		
				case VIEW_TEST_VIEW:
		    		m_views.add(new GCOGView(new ButtonTestView(GameLet.instance), i));
		    		break;
		    		
				case VIEW_LARGE_AD_BACKGROUND:
		    		// The backdrop's rectangle covers the whole screen from the origin.
		    		v = new GCOGView(new InterstitialBackdropView(GameLet.instance), i);
		    		v.m_rect.right = GluUtil.getScreenWidth();
		    		v.m_rect.bottom = GluUtil.getScreenHeight();
		    		m_views.add(v);
					break;
		    		
				case VIEW_LARGE_AD_CLOSE_BUTTON:
		    		v = new GCOGView(new InterstitialCloseButton(GameLet.instance, GluUtil.getString(R.string.web_view_close_button), i), i);
		    		// Anchors the button to the bottom-right corner. If w came out as 100 on an
		    		// 800-wide screen, left is 700 and right is 799.
		    		int w = GluUtil.scaleRelativeToG1(100);
		    		int h = GluUtil.scaleRelativeToG1(60);
		    		v.m_rect.right = GluUtil.getScreenWidth() - 1;
		    		v.m_rect.bottom = GluUtil.getScreenHeight() - 1;
		    		v.m_rect.left = GluUtil.getScreenWidth() - w;
		    		v.m_rect.top = GluUtil.getScreenHeight() - h;
		    		m_views.add(v);
		    		break;
		    		
				case VIEW_INTERNAL_WEB_VIEW:
		    		v = new GCOGView(new GluWebView(GameLet.instance, null), i);
		    		v.m_rect.left = 0;
		    		// The web view fills the lower two thirds: on a 480-high screen its top is
		    		// 160.
		    		v.m_rect.top = GluUtil.getScreenHeight() * 1 / 3;
		    		v.m_rect.right = GluUtil.getScreenWidth();
		    		v.m_rect.bottom = GluUtil.getScreenHeight();
		    		m_views.add(v);
					break;
					
				case VIEW_BANNER_AD:
		    		m_views.add(new GCOGView(GluAds.getSmallInGameAdView(), i));
		    		break;
		    		
				case VIEW_ALERT_VIEW:
		    		v = new GCOGView(new NonModalAlertView(GameLet.instance), i);
		    		// Centred horizontally at the top: an 800-wide screen and a 300-wide alert
		    		// give left 250 and right 550. It starts shown only if alerts are already
		    		// queued.
		    		v.m_rect.left = (GluUtil.getScreenWidth() - NonModalAlertView.getDesiredWidth()) >> 1;
		    		v.m_rect.right = v.m_rect.left + NonModalAlertView.getDesiredWidth();
		    		v.m_rect.top = 0;
		    		v.m_rect.bottom = NonModalAlertView.getDesiredHeight();
		    		v.m_visible = NonModalAlertView.alertsQueued();
		    		m_views.add(v);
					break;
					
				case VIEW_DEBUG_WATERMARK:
		    		v = new GCOGView(new Debug.Watermark(GameLet.instance), i);
		    		v.m_rect.left = Debug.Watermark.getDesiredX();
		    		v.m_rect.right = v.m_rect.left + Debug.Watermark.getDesiredWidth();
		    		v.m_rect.top = Debug.Watermark.getDesiredY();
		    		v.m_rect.bottom = v.m_rect.top + Debug.Watermark.getDesiredHeight();
		    		v.m_visible = false;
		    		m_views.add(v);
		    		break;
		    		
				case VIEW_DEBUG_CONSOLE:
		    		v = new GCOGView(new Debug.Console(GameLet.instance), i);
		    		v.m_rect.left = Debug.Console.getDesiredX();
		    		v.m_rect.right = v.m_rect.left + Debug.Console.getDesiredWidth();
		    		v.m_rect.top = Debug.Console.getDesiredY();
		    		v.m_rect.bottom = v.m_rect.top + Debug.Console.getDesiredHeight();
		    		m_views.add(v);
					break;
		
				case VIEW_HONEYCOMB_HOME_BUTTON:
				case VIEW_HONEYCOMB_BACK_BUTTON:
					// Both buttons sit at the left edge with the home button at the bottom and
					// back stacked directly above it. With a screen height of 800 and a button
					// height of 64, home spans 736..800 and back spans 672..736.
					boolean isHome = (i == VIEW_HONEYCOMB_HOME_BUTTON);
		    		HoneycombHomeBackButton honeycombButton = new HoneycombHomeBackButton(GameLet.instance, isHome);
		    		v = new GCOGView(honeycombButton, i);
		    		v.m_rect.left = 0;
		    		v.m_rect.bottom = GluUtil.getScreenHeight() - (isHome ? 0 : honeycombButton.getDesiredHeight());
		    		v.m_rect.right = v.m_rect.left + honeycombButton.getDesiredWidth();
		    		v.m_rect.top = v.m_rect.bottom - honeycombButton.getDesiredHeight();
		    		v.m_visible = false;
		    		m_views.add(v);
		    		break;
					
				case VIEW_GLU_CURSOR:
					// The rectangle is read from GluCursor.instance right after the new cursor is
					// built, and the cursor starts hidden.
					GluCursor theCursor = new GluCursor(GameLet.instance);
		    		v = new GCOGView(theCursor, i);
		    		v.m_rect.left = GluCursor.instance.getX1();
		    		v.m_rect.top = GluCursor.instance.getY1();
		    		v.m_rect.right = GluCursor.instance.getX2();
		    		v.m_rect.bottom = GluCursor.instance.getY2();
		    		v.m_visible = false;
		    		m_views.add(v);
		    		break;
				
			}
			
			// Adds the wrapper just appended as child i; with one append per iteration this is the
			// view for id i.
			addView(((GCOGView)m_views.elementAt(m_views.size() - 1)).m_view, i);
    	}
    }
    
    /**
     * Reports the wrapper's flag, which can differ from the child's real View visibility until the
     * queued layout runs.
     */
    public boolean isViewVisible(int id)
    {
    	return ((GCOGView)m_views.elementAt(id)).m_visible;
    }
    
    /**
     * Scans in ascending id order and returns the first of the five clickable ids whose stored
     * rectangle holds the point. Visibility is not consulted, so a hidden view's rectangle still
     * matches. Returns -1 when none does, which sendFakeTouchEvent treats as no target.
     */
    public int findCursorClickableView(int cursorX, int cursorY)
	{
		//Return the first clickable view whose rectangle contains the cursor
		for(int i = 0; i < m_views.size(); i++)
		{
			if((i == VIEW_LARGE_AD_CLOSE_BUTTON || i == VIEW_BANNER_AD || i == VIEW_INTERSTITIAL_AD
			|| i == VIEW_HONEYCOMB_HOME_BUTTON || i == VIEW_HONEYCOMB_BACK_BUTTON) 
			&& GluUtil.isInRect(((GCOGView)m_views.elementAt(i)).m_rect, cursorX, cursorY))
			{
				return i;
			}
		}
	
		//No clickable view under the cursor
		return -1;
	}

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
    {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        // Params inflated from attributes fill the screen at 0,0; these sizes do not place
        // children, because onLayout uses the wrapper rectangles.
        return new LayoutParams(GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), 0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        return new LayoutParams(p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int count = m_views.size();

        int maxHeight = GluUtil.getScreenHeight();
        int maxWidth = GluUtil.getScreenWidth();

        // Children are measured against this group's own specs, not their rectangles. The group
        // then asks for the full screen size, and resolveSize keeps, caps or replaces it according
        // to each spec's mode.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	Debug.log("GCOG.onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ");");

        final int count = m_views.size();

        // Works from the wrappers, not the child list, and ignores l, t, r and b. Each child is
        // placed at its stored rectangle in this group's coordinates.
        for(int i = 0; i < count; i++)
        {
        	//Grab our actual and virtual views
        	GCOGView theView = (GCOGView)(m_views.elementAt(i));
            // Hidden wrappers get INVISIBLE, not GONE, so the child is still laid out at its
            // rectangle.
            View child = theView.m_view;

            //Set the view's visibility based on the vector
            child.setVisibility(theView.m_visible ? View.VISIBLE : View.INVISIBLE);
            
            //Set its position on-screen as well
            final int childLeft = theView.m_rect.left;
            final int childTop = theView.m_rect.top;
            final int childRight = theView.m_rect.right;
            final int childBottom = theView.m_rect.bottom;
            child.layout(childLeft, childTop, childRight, childBottom);
            Debug.log("idx=" + i + "    visibility=" + theView.m_visible + "   x1,y1=" + childLeft + "," + childTop + "   x2,y2=" + childRight + "," + childBottom);
        }
        
        // Cleared after the pass so that the next setter that changes something posts a fresh
        // request.
        m_layoutPending = false;
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean ate = false;
		// Highest id first, matching draw order, so the view drawn on top gets the first chance.
		// The first wrapper that eats the event ends the search, and the rest never see it.
		for(int i = m_views.size() - 1; i >= 0; --i)				//Work backwards
		{
			if(((GCOGView) m_views.elementAt(i)).handleTouch(e))
			{
				ate = true;
				break;
			}
		}
		
		return ate;
	}
	
	/**
	 * Only the close button id does anything: it hides the backdrop, the close button and the
	 * interstitial through setViewVisibility, so a single layout is queued, and then tells GluAds
	 * the ad is hidden. Also reached from handleKeyUp when back is released over the interstitial.
	 */
	public void handleButtonPressed(int whichButton)
	{
		//The interstitial close button was hit
		if(whichButton == VIEW_LARGE_AD_CLOSE_BUTTON)
		{
			setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
			setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
			setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD, false);
			GluAds.setAdState(GluAds.AD_STATE_HIDE);
		}
	}
	
	public boolean sendFakeTouchEvent(int viewID, boolean isDown, int x, int y)
	{
		boolean ate = false;
		if(viewID != -1)
		{
			GCOGView view = (GCOGView) m_views.elementAt(viewID);
			// Screen coordinates become view-local ones by subtracting the rectangle's top-left:
			// with left 700 and x 750, the event lands at 50. A viewID of -1 sends nothing and
			// returns false.
			MotionEvent fakeEvent = GluUtil.createFakeMotionEvent(isDown ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x - view.m_rect.left, y - view.m_rect.top);
			if(((GCOGView) m_views.elementAt(viewID)).handleTouch(fakeEvent))
			{
				ate = true;
			}
		}

		return ate;
	}
	
	/**
	 * Decodes the packed xyanchor and moves the chosen button's rectangle so that its top-left
	 * lands on the adjusted point. whichView must hold a HoneycombHomeBackButton or the cast
	 * throws. No layout is requested here, so the new rectangle takes effect at whatever pass runs
	 * next.
	 */
	public void setVirtualButtonLocation(int whichView, int xyanchor)
	{
		int x = GluUtil.xyanchorToX(xyanchor);
		int y = GluUtil.xyanchorToY(xyanchor);
		int anchor = GluUtil.xyanchorToAnchor(xyanchor);
		
		HoneycombHomeBackButton b = (HoneycombHomeBackButton)((GCOGView)m_views.elementAt(whichView)).m_view;
		Rect buttonRect = ((GCOGView)m_views.elementAt(whichView)).m_rect;
		int buttonWidth = b.getDesiredWidth();
		int buttonHeight = b.getDesiredHeight();
		
		// Anchor bit 4 moves up two button heights and bit 8 moves up one, with bit 4 checked
		// first. With y 500 and height 64, bit 4 gives 372 and bit 8 gives 436.
		if((anchor & 4) != 0)
		{
			y -= buttonHeight << 1;
		}
		
		else if((anchor & 8) != 0)
		{
			y -= buttonHeight;
		}

		// Bits 1 and 2 do the same horizontally with the width: x 300 and width 64 give 172 for
		// bit 1 or 236 for bit 2.
		if((anchor & 1) != 0)
		{
			x -= buttonWidth << 1;
		}
		
		else if((anchor & 2) != 0)
		{
			x -= buttonWidth;
		}
		
		buttonRect.left = x;
		buttonRect.right = x + buttonWidth;
		buttonRect.top = y;
		buttonRect.bottom = y + buttonHeight;
	}
	
	/**
	 * Queues a layout only when the flag changes; setting the current value does nothing.
	 */
	public void setViewVisibility(int viewId, boolean status)
	{
		if(((GCOGView)m_views.elementAt(viewId)).setVisible(status))
		{
			handlerRequestLayout();
		}
	}
	
	/**
	 * x1,y1 is the top-left and x2,y2 the bottom-right, in group coordinates; an unchanged
	 * rectangle posts nothing.
	 */
	public void setViewBounds(int viewId, int x1, int y1, int x2, int y2)
	{
		if(((GCOGView)m_views.elementAt(viewId)).setCoords(x1, y1, x2, y2))
		{
			handlerRequestLayout();
		}
	}
	
	public void setViewWH(int viewId, int w, int h)
	{
		GCOGView view = (GCOGView)(m_views.elementAt(viewId));
		// The interstitial is centred whatever its old position. On an 800x480 screen a 300x250 ad
		// gets left 250, top 115, right 550 and bottom 365. Other views keep their top-left and
		// change only their size.
		if(viewId == VIEW_INTERSTITIAL_AD)
		{
			setViewBounds(viewId, (GluUtil.getScreenWidth() - w) >> 1, (GluUtil.getScreenHeight() - h) >> 1, ((GluUtil.getScreenWidth() - w) >> 1) + w, ((GluUtil.getScreenHeight() - h) >> 1) + h);
		}
		
		else
		{
			setViewBounds(viewId, view.m_rect.left, view.m_rect.top, view.m_rect.left + w, view.m_rect.top + h);
		}
	}
	
	public void setViewXY(int viewId, int x, int y)
	{
		// Moves a view while keeping its size: a 100x50 rectangle moved to 10,20 becomes 10,20 to
		// 110,70. The banner stays put while the debug console overrides its location, and the
		// interstitial is never moved here because setViewWH centres it.
		GCOGView view = (GCOGView)(m_views.elementAt(viewId));
		
		//Special case, the banner location has been overridden from the debug console
		if(viewId == VIEW_BANNER_AD && Debug.CONSOLE.isAdLocationOverriden())
		{
			//No op here
		}
		
		else if(viewId == VIEW_INTERSTITIAL_AD)
		{
			//No op here
		}
		
		//Normal case
		else
		{
			setViewBounds(viewId, x, y, x + view.m_rect.right - view.m_rect.left, y + view.m_rect.bottom - view.m_rect.top);
		}
	}
	
	/**
	 * The wrapper's reference changes at once, but the child list changes only when the handler
	 * runs the swap. Passing the same view logs a message and posts nothing.
	 */
	public void changeTrueView(int which, View newView)
	{
		//Yes, pointer compare is what we mean to do here - We actually will change the pointer to the actual view if its different
		boolean diff = (((GCOGView)m_views.elementAt(which)).m_view != newView);
		((GCOGView)m_views.elementAt(which)).m_view = newView;
		
		if(diff)
		{
			handlerSwapViews(which);
		}
		
		else
		{
			Debug.log("changeTrueView called without any changes.");
		}
	}
	
	/**
	 * Posts the request so that GluAds.handledShowSmallAd runs on the handler's thread after any
	 * messages already queued.
	 */
	public void handlerShowSmallAd()
	{
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SHOW_SMALL_AD);
	}
	
	/**
	 * Same as handlerShowSmallAd, for GluAds.handledShowLargeAd.
	 */
	public void handlerShowLargeAd()
	{
		m_viewManipulationHandler.sendEmptyMessage(MESSAGE_SHOW_LARGE_AD);
	}
	
	/**
	 * Returns true to claim the key. A visible interstitial swallows every key press and is
	 * checked before the web view; otherwise a visible web view gets the event forwarded. With
	 * neither shown, the result is false.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if(isViewVisible(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD) == true)
		{
			handled = true;
		}
		
		else if(isViewVisible(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW) == true)
		{
			GCOGView cov = (GCOGView)m_views.elementAt(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW);
			cov.m_view.dispatchKeyEvent(event);
			handled = true;
		}
		
		return handled;
	}

	/**
	 * Mirrors handleKeyDown, except that releasing back while the interstitial is shown closes it
	 * the same way the close button does.
	 */
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if(isViewVisible(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD) == true)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				handleButtonPressed(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON);
			}

			handled = true;
		}
		
		else if(isViewVisible(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW) == true)
		{
			GCOGView cov = (GCOGView)m_views.elementAt(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW);
			cov.m_view.dispatchKeyEvent(event);
			handled = true;
		}

		return handled;
	}

	//This is a wrapper for arbitrary canvas layers to be inserted over the game canvas
	public static class GCOGView
	{
		/**
		 * Position in this group's coordinates; it starts as a 1x1 box at the origin until init or
		 * a setter sizes it.
		 */
		public Rect m_rect = new Rect(0, 0, 1, 1);
		public boolean m_visible = false;
		public View m_view = null;
		public int m_viewId = -1;
		
		/**
		 * Every wrapper starts hidden, since m_visible begins false and the setVisible call keeps
		 * it so.
		 */
		public GCOGView(View v, int viewId)
		{
			Debug.log("v=" + (v == null ? "null" : "not null"));
			m_view = v;
			m_viewId = viewId;
			setVisible(false);
		}
		
		//Returns true if this event was "eaten"
		public boolean handleTouch(MotionEvent e)
		{
			boolean ate = false;
			// Checks the child's real visibility, which onLayout sets from m_visible, so a wrapper
			// shown since the last pass still ignores touches. The event goes to the view
			// unchanged. It counts as eaten only when the view consumes it and the point lies
			// inside m_rect, so touches outside the rectangle still reach the view but fall
			// through to lower ids.
			if(m_view.getVisibility() == View.VISIBLE)
			{
				//Make sure the x/y coords are actually inside the view on-screen
				int x = (int)e.getX();
				int y = (int)e.getY();
				boolean isInRect = GluUtil.isInRect(m_rect, x, y);
				if(m_view.dispatchTouchEvent(e) && isInRect)
				{
					ate = true;
				}
			}
			
			return ate;
		}
		
		//This returns true if anything had to change
		public boolean setCoords(int x1, int y1, int x2, int y2)
		{
			boolean ret = false;
			// Compares all four edges, so an identical rectangle returns false and callers queue
			// no layout.
			if((m_rect.top != y1) || (m_rect.bottom != y2) || (m_rect.left != x1) || (m_rect.right != x2))
			{
				m_rect.top = y1;
				m_rect.bottom = y2;
				m_rect.left = x1;
				m_rect.right = x2;
				ret = true;
			}
			
			return ret;
		}
		
		//This returns true if anything had to change
		public boolean setVisible(boolean visible)
		{
			boolean ret = false;
			if(m_visible != visible)
			{
				m_visible = visible;
				ret = true;
			}
			
			return ret;
		}
		
		/**
		 * Names the id for logging; any id without a case gives UNKNOWN.
		 */
		public String viewIdAsString()
		{
			String ret = "UNKNOWN";
			switch(m_viewId)
			{
				case GluCanvasOverlayGroup.VIEW_IAP_VIEW:				ret = "VIEW_IAP_VIEW"; break;				
				case GluCanvasOverlayGroup.VIEW_BANNER_AD:				ret = "VIEW_BANNER_AD"; break;				
				case GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND:	ret = "VIEW_LARGE_AD_BACKGROUND"; break;	
				case GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD:		ret = "VIEW_INTERSTITIAL_AD"; break;		
				case GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON:	ret = "VIEW_LARGE_AD_CLOSE_BUTTON"; break;	
				case GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW:		ret = "VIEW_INTERNAL_WEB_VIEW"; break;		
				case GluCanvasOverlayGroup.VIEW_TEST_VIEW:				ret = "VIEW_TEST_VIEW"; break;				
				case GluCanvasOverlayGroup.VIEW_ALERT_VIEW:				ret = "VIEW_ALERT_VIEW"; break;				
				case GluCanvasOverlayGroup.VIEW_DEBUG_WATERMARK:		ret = "VIEW_DEBUG_WATERMARK"; break;		
				case GluCanvasOverlayGroup.VIEW_DEBUG_CONSOLE:			ret = "VIEW_DEBUG_CONSOLE"; break;			
				case GluCanvasOverlayGroup.VIEW_HONEYCOMB_HOME_BUTTON:	ret = "VIEW_HONEYCOMB_HOME_BUTTON"; break;	
				case GluCanvasOverlayGroup.VIEW_HONEYCOMB_BACK_BUTTON:	ret = "VIEW_HONEYCOMB_BACK_BUTTON"; break;	
				case GluCanvasOverlayGroup.VIEW_GLU_CURSOR:				ret = "VIEW_GLU_CURSOR"; break;				
				case GluCanvasOverlayGroup.VIEW_COUNT:					ret = "VIEW_COUNT"; break;					
			}
			
			return ret;
		}
	}

	//Virtual home/back button drawn on the screen on Honeycomb devices
	public static class HoneycombHomeBackButton extends View
	{
		/**
		 * Chosen in the constructor by m_isHome. getDesiredWidth and getDesiredHeight read it, so
		 * it must be set before m_tweakedRect is sized.
		 */
		public Drawable m_image = null;
		public boolean m_selected = false;
		/**
		 * Button bounds in the button's own coordinates, with the origin at 0,0, used both for
		 * drawing and for the release hit test.
		 */
		public Rect m_tweakedRect = new Rect();
		public boolean m_isHome = false;
		
		public HoneycombHomeBackButton(Context context, boolean isHome)
		{
			super(context);

			m_isHome = isHome;
			
			//Load our GFX
			m_image = GluUtil.getDrawable(m_isHome ? R.drawable.l_arrow_home : R.drawable.l_arrow_back);
			
			//Configure the button look
			m_tweakedRect.top = 0;
			m_tweakedRect.left = 0;
			m_tweakedRect.bottom = getDesiredHeight();
			m_tweakedRect.right = getDesiredWidth();
			
			//This is for the shift arrow keys to carry the selected field around
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}
		
	    public int getDesiredHeight()
	    {
	    	// Scaled from the drawable's intrinsic size; init and setVirtualButtonLocation use the
	    	// same values for the wrapper rectangle, so drawing and placement agree.
	    	return GluUtil.scaleRelativeToXoom(m_image.getIntrinsicHeight());
	    }
	    
	    public int getDesiredWidth()
	    {
	    	return GluUtil.scaleRelativeToXoom(m_image.getIntrinsicWidth());
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	        // The closing invalidate schedules another draw, so the button redraws continually and
	        // picks up the current alpha from GluUtil.getVirtualButtonAlpha.
	        super.onDraw(canvas);
	        m_image.setBounds(m_tweakedRect);
	        m_image.setAlpha(GluUtil.getVirtualButtonAlpha());
	        m_image.draw(canvas);
	        
	    	//Make sure we are forced to refresh
	    	invalidate();
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event)
	    {	
	    	// A press arms the button, and the matching release fires the simulated key only if it
	    	// ends inside the local bounds; a release outside just disarms it. Every event is
	    	// consumed.
	    	if(m_selected == false && event.getAction() == MotionEvent.ACTION_DOWN)
	    	{
		    	m_selected = true;
	    	}
	    	
	    	else if(m_selected == true && event.getAction() == MotionEvent.ACTION_UP)
	    	{
		    	if(GluUtil.isInRect(m_tweakedRect, event.getX(), event.getY()))
		    	{
		    		if(m_isHome)
		    		{
		    			Debug.log("Sending fake HOME event...");
		        		GameLet.instance.handlerSimulateHomeKey();
		    		}
		    		
		    		else
		    		{
		    			Debug.log("Sending fake BACK event...");
		        		GameLet.instance.handlerSimulateBackKey();
		    		}
		    	}
		    	
		    	m_selected = false;
	    	}
	    	
	    	return true;
	   }
	}

	/**
	 * An opaque black full-screen backdrop for the interstitial. It consumes every touch it
	 * receives, so lower ids such as the banner get none.
	 */
	public static class InterstitialBackdropView extends View
	{	
		public Paint m_bgPaint = null;

		public InterstitialBackdropView(Context context)
		{
			super(context);
			
			m_bgPaint = new Paint();
			m_bgPaint.setStrokeWidth(1.0f);
			m_bgPaint.setAntiAlias(false);
			m_bgPaint.setColor(0xFF000000);
		}
		
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	    	canvas.drawRect(0, 0, GluUtil.getScreenWidth(), GluUtil.getScreenHeight(), m_bgPaint);
	    	
	    	//Make sure we are forced to refresh
	    	invalidate();
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event)
	    {
	    	return true;
	    }
	}

	/**
	 * A labelled button in the VIEW_LARGE_AD_CLOSE_BUTTON slot that reports m_buttonId to
	 * handleButtonPressed when a release lands inside its bounds.
	 */
	public static class InterstitialCloseButton extends View
	{
		public Paint m_buttonPaint = null;
		public int m_buttonId = -1;
		public String m_buttonLabel = null;
		
		public Rect m_tweakedRect = new Rect();
		public boolean m_selected = false;

		public InterstitialCloseButton(Context context, String caption, int id)
		{
			super(context);
			
			m_buttonPaint = new Paint();
			m_buttonPaint.setColor(Color.BLACK);
			m_buttonPaint.setTextSize(ResFileDownloadView.FONT_SIZE);
			m_buttonPaint.setTextAlign(Paint.Align.CENTER);
			m_buttonPaint.setFilterBitmap(true);
			m_buttonPaint.setAntiAlias(true);

			m_buttonId = id;
			m_buttonLabel = caption;
			
			//This is for the shift arrow keys to carry the selected field around
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}
		
		//Sets the local bounding rect from the button's rect saved in its GCOGView
		private void setTweakedRect()
		{
			// Reads its wrapper through GluCanvasOverlayGroup.instance, so init must already have
			// added the close button slot; the constructor runs before that slot exists, so bounds
			// are read only in onDraw and onTouchEvent. A wrapper spanning 700,420 to 799,479
			// gives local bounds 0,0 to 99,59.
			GCOGView cov = (GCOGView)GluCanvasOverlayGroup.instance.m_views.elementAt(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON);
			m_tweakedRect.left = 0;
			m_tweakedRect.top = 0;
			m_tweakedRect.right = cov.m_rect.right - cov.m_rect.left;
			m_tweakedRect.bottom = cov.m_rect.bottom - cov.m_rect.top;
		}
		
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	    	setTweakedRect();
	    	
	    	//Draw the button
	    	GluUtil.paintButton(canvas, m_tweakedRect, m_selected ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT, m_buttonLabel, m_buttonPaint);

	    	//Make sure we are forced to refresh
	    	invalidate();
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event)
	    {
	    	setTweakedRect();
	    	// Same press-and-release pattern as the home/back button: the bounds are refreshed
	    	// first, and every event is consumed.
	    	if(m_selected == false && event.getAction() == MotionEvent.ACTION_DOWN)
	    	{
		    	m_selected = true;
	    	}
	    	
	    	else if(m_selected == true && event.getAction() == MotionEvent.ACTION_UP)
	    	{
		    	if(GluUtil.isInRect(m_tweakedRect, event.getX(), event.getY()))
		    	{
		        	GluCanvasOverlayGroup.instance.handleButtonPressed(m_buttonId);
		    	}
		    	
		    	m_selected = false;
	    	}
	    	
	    	return true;
	    }
	}

	//Layout parameters for the children of this ViewGroup
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		/**
		 * Stored but not read by onLayout, which places children from the wrapper rectangles.
		 */
		public int x;
		public int y;
		
	    public LayoutParams(int w, int h, int x, int y)
	    {
	        super(w, h);
	        this.x = x;
	        this.y = y;
	    }
	    
	    //Attribute-based constructor
	    public LayoutParams(Context c, AttributeSet attrs)
	    {
	        super(c, attrs);
	        this.x = this.y = 0;
	    }

	    //Copy from another layout's params
	    public LayoutParams(ViewGroup.LayoutParams source)
	    {
	        // Only width and height come from source, so x and y stay 0.
	        super(source);
	    }
	}
}
