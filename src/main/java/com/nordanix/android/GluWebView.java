/*
 * Shows web pages inside the game's overlay group and keeps a static instance that other code
 * reads, such as GluView's touch handler, which closes this view on a touch down while isShowing()
 * is true. Link clicks are loaded again in this same view with the page-loading flag set. Back
 * with an empty history hides the overlay's internal web view slot. Each draw paints a progress
 * bar over the page content. Key and touch input is only logged and then passed to the base class.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class GluWebView
extends BaseWebView
{

  public static GluWebView instance = null;

  public Paint m_bgPaint = null;

  public GluWebView(Context context, AttributeSet attrs)
  {
    super(context);
    // Each new view replaces the static reference, so the most recently built view is the one
    // other code reaches through instance.
    instance = this;
    Debug.log("Initializing web subview.");
    m_bgPaint = new Paint();
    m_bgPaint.setAntiAlias(false);
    m_bgPaint.setStrokeWidth(1.0F);
    m_bgPaint.setColor(Color.WHITE);

    // set view client
    setWebViewClient(new InternalWebViewClient(this));
  }

  public class InternalWebViewClient
  extends BaseWebViewClient
  {

    protected InternalWebViewClient(GluWebView webView)
    {
      super(webView);
    }

    @Override
    protected void handlePageFinished()
    {
      // nothing special for now
    }

    /**
     * Marks the page as loading, then loads the URL in this same view; true keeps the web view from
     * loading it a second time.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      Debug.log("new url=" + url);

      // flag page loading
      instance.m_pageLoading = true;
      instance.loadUrl(url);
      return true;
    }

  }

  @Override
  protected void handleBackWithEmptyHistory()
  {
    Debug.log("back pressed with empty history");
    GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW, false);
  }

  public final boolean isShowing()
  {
    // Returns false while the overlay group does not exist yet, so callers need no null check of
    // their own.
    return (GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.isViewVisible(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW));
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    drawProgressBar(canvas, true);
    // Requesting another draw from inside onDraw makes the view redraw continuously, which keeps
    // the progress bar updated while a page loads.
    invalidate();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    Debug.log("web view pressed=" + keyCode);
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    Debug.log("web view released=" + keyCode);
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {

    // print it
    Debug.printTouch("web view ", event);

    // super
    return super.onTouchEvent(event);
  }

}
