package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.Vector;

/**
 * A banner at the top of the screen (overlay view 7) that shows queued texts one after another,
 * each for its own time, without stopping the game. Texts can be queued from any thread, also
 * before the view exists; the first one's time starts once the view exists.
 */
public class NonModalAlertView extends View
{
	public static NonModalAlertView instance = null;

	private static final int g1_WIDTH = 300;
	private static final int g1_HEIGHT = 40;
	private static final int g1_FONT_SIZE = 14;

	/**
	 * Queued alerts, the one shown first.
	 */
	private static final Vector sm_alerts = new Vector();
	private static final Handler sm_handler = new Handler(Looper.getMainLooper());

	private Paint m_textPaint = null;
	private Paint m_bgPaint = null;
	private RectF m_bgRect = new RectF();

	private static class Alert
	{
		final String m_text;
		final int m_duration;

		Alert(String text, int duration)
		{
			m_text = text;
			m_duration = duration;
		}
	}

	/**
	 * Drops the alert shown, then shows the next or hides the banner.
	 */
	private static final Runnable sm_expireAlert = new Runnable()
	{
		public void run()
		{
			synchronized (sm_alerts)
			{
				if (!sm_alerts.isEmpty())
					sm_alerts.removeElementAt(0);
				if (!sm_alerts.isEmpty())
					showFirstAlert();
				else if (GluCanvasOverlayGroup.instance != null)
					GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_ALERT_VIEW, false);
			}
		}
	};

	public NonModalAlertView(final Context context)
	{
		super(context);

		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setTextSize(GluUtil.scaleRelativeToG1(g1_FONT_SIZE));
		m_textPaint.setColor(0xFFFFFFFF);
		m_textPaint.setTextAlign(Paint.Align.CENTER);

		m_bgPaint = new Paint();
		m_bgPaint.setAntiAlias(true);
		m_bgPaint.setColor(0xC0000000);

		synchronized (sm_alerts)
		{
			// The first alert's time starts (again) with the new view. GluCanvasOverlayGroup shows
			// the view itself when alerts are queued.
			sm_handler.removeCallbacks(sm_expireAlert);
			if (!sm_alerts.isEmpty())
				sm_handler.postDelayed(sm_expireAlert, ((Alert)sm_alerts.firstElement()).m_duration);
			instance = this;
		}
	}

	public static int getDesiredWidth()
	{
		return Math.min(GluUtil.getScreenWidth(), GluUtil.scaleRelativeToG1(g1_WIDTH));
	}

	public static int getDesiredHeight()
	{
		return GluUtil.scaleRelativeToG1(g1_HEIGHT);
	}

	public static boolean alertsQueued()
	{
		return !sm_alerts.isEmpty();
	}

	/**
	 * Shows text for durationMs ms once the alerts queued before it are done.
	 */
	public static void queueAlert(final String text, final int durationMs)
	{
		synchronized (sm_alerts)
		{
			sm_alerts.addElement(new Alert(text, durationMs));
			if (sm_alerts.size() == 1 && instance != null)
				showFirstAlert();
		}
	}

	private static void showFirstAlert()
	{
		sm_handler.postDelayed(sm_expireAlert, ((Alert)sm_alerts.firstElement()).m_duration);
		if (GluCanvasOverlayGroup.instance != null)
			GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_ALERT_VIEW, true);
		instance.postInvalidate();
	}

	@Override
	public void onDraw(final Canvas canvas)
	{
		final Alert alert;
		synchronized (sm_alerts)
		{
			if (sm_alerts.isEmpty())
				return;
			alert = (Alert)sm_alerts.firstElement();
		}
		m_bgRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(m_bgRect, getHeight() >> 2, getHeight() >> 2, m_bgPaint);
		// A text too long for the banner is drawn smaller.
		m_textPaint.setTextSize(GluUtil.scaleRelativeToG1(g1_FONT_SIZE));
		final float textWidth = m_textPaint.measureText(alert.m_text);
		if (textWidth > getWidth() - getHeight())
			m_textPaint.setTextSize(m_textPaint.getTextSize() * (getWidth() - getHeight()) / textWidth);
		// Centred; the baseline sits so the text's box is in the middle.
		canvas.drawText(alert.m_text, getWidth() >> 1, (getHeight() - m_textPaint.ascent() - m_textPaint.descent()) / 2, m_textPaint);
	}
}
