package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view shared by the Global Nav page view and the overlay's internal web view. It tracks
 * whether a page is loading, draws a progress bar meanwhile, and steps back through the page
 * history on the Back key, handing Back with an empty history to the subclass.
 */
public abstract class BaseWebView extends WebView
{
	/**
	 * Set when a page starts loading and cleared when it finishes; the clients set it too before
	 * they load a link.
	 */
	public boolean m_pageLoading = false;

	private Paint m_progressPaint = null;
	private Paint m_trackPaint = null;

	public BaseWebView(Context context)
	{
		super(context);

		m_progressPaint = new Paint();
		m_progressPaint.setColor(GlobalNav.GLU_COLOR);

		m_trackPaint = new Paint();
		m_trackPaint.setColor(0xFF404040);
	}

	/**
	 * Called when Back is released and there is no earlier page to go back to.
	 */
	protected abstract void handleBackWithEmptyHistory();

	public void drawProgressBar(Canvas c)
	{
		drawProgressBar(c, false);
	}

	/**
	 * While a page loads, draws a bar across the top of the visible area, filled to the load
	 * progress; drawTrack also draws the unfilled rest of it.
	 */
	public void drawProgressBar(Canvas c, boolean drawTrack)
	{
		if (!m_pageLoading)
			return;

		int top = getScrollY();
		int left = getScrollX();
		int height = GluUtil.scaleRelativeToG1(4);
		int filled = getWidth() * getProgress() / 100;
		if (drawTrack)
			c.drawRect(left + filled, top, left + getWidth(), top + height, m_trackPaint);
		c.drawRect(left, top, left + filled, top + height, m_progressPaint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back acts when released; its press is kept here so it doesn't reach the game.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (canGoBack())
				goBack();
			else
				handleBackWithEmptyHistory();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public static abstract class BaseWebViewClient extends WebViewClient
	{
		protected final BaseWebView m_webView;

		protected BaseWebViewClient(BaseWebView webView)
		{
			m_webView = webView;
		}

		/**
		 * Called after a page has finished loading and the loading flag is cleared.
		 */
		protected abstract void handlePageFinished();

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			m_webView.m_pageLoading = true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			m_webView.m_pageLoading = false;
			handlePageFinished();
		}
	}
}
