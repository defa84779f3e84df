/*
 * Shows an on/off toggle image at the right edge of a settings row, drawn in four states from m_on
 * and whether a press is in progress. A press must start within the image plus
 * SWITCH_TOUCH_EXTENSION and end there again to flip m_on and report 1 or 0 through
 * triggerCallback. The on image's size sets both the hit box and the position, so it must be
 * loaded before postWidthChangedCalculations runs.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class GNSSwitch extends GNSWidget
{
	public boolean       m_on;
	public Drawable      m_switchOn;
	public Drawable      m_switchOff;
	public Drawable      m_switchOnH;
	public Drawable      m_switchOffH;
	public int           m_switchX;
	public int           m_switchY;
	public boolean       m_pressing;
	
	public GNSSwitch( String label, int y, boolean on, int widgetId )
	{
		super( GNSWidgetCollection.instance.m_collectionWidth, GNSWidgetCollection.instance.m_widgetHeight, y, widgetId );
		
		m_on = false;
		m_switchOn = null;
		m_switchOff = null;
		m_switchOnH = null;
		m_switchOffH = null;
		m_switchX = 0;
		m_switchY = 0;
		m_pressing = false;
		
		setLabel( label );
		m_on = on;
		m_switchOn = GluUtil.getDrawable( R.drawable.settings_switch_on );
		m_switchOff = GluUtil.getDrawable( R.drawable.settings_switch_off );
		m_switchOnH = GluUtil.getDrawable( R.drawable.settings_switch_on_h );
		m_switchOffH = GluUtil.getDrawable( R.drawable.settings_switch_off_h );
		m_switchY = ( m_dy + m_y ) >> 1;
		// Centers vertically in the row using the on image's height for all four states.
		m_switchY -= ( m_switchOn.getIntrinsicHeight() >> 1 );
		postWidthChangedCalculations(); // take care of X.
	}

	public void postWidthChangedCalculations()
	{
		// Right-aligns the image two paddings inside the row's right end.
		m_switchX = m_x + m_width - ( GNSWidgetCollection.ROUND_RECT_PADDING << 1 ) - m_switchOn.getIntrinsicWidth();
	}
	
	public void differentWidgetTouched( GNSWidget o, int action )
	{
		// Up.
		if( action == MotionEvent.ACTION_UP )
		{
			m_pressing = false;
		}
	}
	
	public boolean handleTouch( int action, int x, int y )
	{
		// The hit box is the image grown by SWITCH_TOUCH_EXTENSION on each side.
		boolean inRect = ( x >= m_switchX - GNSWidgetCollection.SWITCH_TOUCH_EXTENSION
						   && x < m_switchX + m_switchOn.getIntrinsicWidth() + GNSWidgetCollection.SWITCH_TOUCH_EXTENSION
						   && y >= m_switchY - GNSWidgetCollection.SWITCH_TOUCH_EXTENSION
						   && y < m_switchY + m_switchOn.getIntrinsicHeight() + GNSWidgetCollection.SWITCH_TOUCH_EXTENSION );

		// Action 0 is down, 1 is up, 2 is move.
		if( inRect && action == MotionEvent.ACTION_DOWN )
		{
			m_pressing = true;
		}
		else if( m_pressing && action == MotionEvent.ACTION_MOVE )
		{
			// Moves during a press are consumed with no effect; whether to toggle is decided only
			// at the up.
			;
		}
		else if( m_pressing && action == MotionEvent.ACTION_UP )
		{
			m_pressing = false;

			// Lifting outside the hit box cancels without toggling.
			if( inRect )
			{
				m_on = !m_on;
				triggerCallback( ( m_on ? 1 : 0 ) );
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	public void paint( Canvas canvas )
	{
		drawStandardLabel( canvas );
		GluUtil.drawImage( canvas,
						m_on ? ( m_pressing ? m_switchOnH : m_switchOn ) : ( m_pressing ? m_switchOffH : m_switchOff ), 
						m_switchX, m_switchY );
	}
}
