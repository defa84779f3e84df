/*
 * Base for every settings row. It holds the row's bounds, label, id and touch-focus flag, and
 * declares the paint, touch and width hooks the collection calls. Bounds are inclusive: m_dx and
 * m_dy are one less than x + width and y + height, and each setter recomputes them.
 * triggerCallback sends a value and optional text to native code, keyed by the widget id.
 */
package com.nordanix.android;

import android.graphics.Canvas;

public abstract class GNSWidget
{
	public int m_width;
	public int m_height;
	public int m_x;
	public int m_y;
	public int m_dx;
	public int m_dy;
	public int m_widgetId;
	public String m_label;
	/**
	 * While true, the collection sends every touch to this widget and paints it last.
	 */
	public boolean m_touchFocusGrabbed;
	
	public GNSWidget( int width, int height, int y, int widgetId )
	{
		m_width = -1;
		m_height = -1;
		m_x = -1;
		m_y = -1;
		m_dx = -1;
		m_dy = -1;
		m_widgetId = -1;
		m_label = null;
		m_touchFocusGrabbed = false;
		
		// setY runs while m_height is still the -1 placeholder, so m_dy is only correct after
		// setHeight recomputes it.
		setWidth( width );
		m_widgetId = widgetId;
		setY( y );
		setHeight( height );
	}
	
	public abstract void postWidthChangedCalculations();
	
	public void setWidth( int width )
	{
		m_width = width;
		// Every row starts at the same left padding; only the width varies.
		m_x = GNSWidgetCollection.ROUND_RECT_PADDING;
		m_dx = m_x + m_width - 1;
	}
	
	public void setHeight( int height )
	{
		m_height = height;
		m_dy = m_y + m_height - 1;
	}
	
	public void setY( int y )
	{
		m_y = y;
		m_dy = m_y + m_height - 1;
	}
	
	public final void setLabel( String label )
	{
		m_label = label;
	}
	
	public final String getLabel()
	{
		return m_label;
	}
	
	public abstract void differentWidgetTouched( GNSWidget o, int action );
	
	public abstract void paint( Canvas canvas );
	
	public abstract boolean handleTouch( int action, int x, int y );
	
	public void triggerCallback( int value )
	{
		triggerCallback( value, null );
	}
	
	public void triggerCallback( String text )
	{
		triggerCallback( 0, text );
	}
	
	public void triggerCallback( int value, String text )
	{
		// -1 is the unset id from the constructor; such widgets only log.
		if( m_widgetId == -1 )
		{
			Debug.log( "GNS callback triggered for invalid widget." );
			return;
		}
		
		GluJNI.gnsCallbackEvent( m_widgetId, value, ( text == null ) ? null : GluUtil.stringToNativeByteArray( text ) );
	}
	
	public void drawStandardLabel( Canvas canvas )
	{
		if( m_label == null )
		{
			return;
		}
		
		float textHeight = GNSWidgetCollection.instance.m_labelPaint.getTextSize();
		// The label baseline is the row's center, from integer division, plus half the text size.
		float y = m_y + ( m_dy - m_y ) / 2;
		
		canvas.drawText( m_label, m_x + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN, y + textHeight / 2.f, GNSWidgetCollection.instance.m_labelPaint );
	}
}
