/*
 * Shows a horizontal track SLIDER_WIDTH pixels long with a draggable ball, mapping a 0 to 100
 * value to a pixel offset along the track. A down near the ball grabs it, and moves drag the ball,
 * clamped to the track. An up, whether delivered here or through differentWidgetTouched, releases
 * the ball and reports the value. The track's x depends on the width and is recomputed in
 * postWidthChangedCalculations; its y is fixed at construction from the row bounds.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class GNSSlider extends GNSWidget
{
	public static final int SLIDER_VALUE_MIN = 0;
	public static final int SLIDER_VALUE_MAX = 100;
	
	public Drawable     m_sliderBall;
	/**
	 * The ball's offset in pixels from the track's left end, from 0 to SLIDER_WIDTH.
	 */
	public int          m_position;
	public int          m_sliderX;
	public int          m_sliderY;
	public boolean      m_sliderGrabbed;
	
	
	public GNSSlider( String label, int y, int value, int widgetId )
	{
		super( GNSWidgetCollection.instance.m_collectionWidth, GNSWidgetCollection.instance.m_widgetHeight, y, widgetId );
		
		m_sliderBall = null;
		m_position = 0;
		m_sliderX = 0;
		m_sliderY = 0;
		m_sliderGrabbed = false;
		
		setLabel( label );
		
		// calculate position from value.
		m_position = ( value * GNSWidgetCollection.SLIDER_WIDTH / SLIDER_VALUE_MAX );
		m_sliderBall = GluUtil.getDrawable( R.drawable.settings_slider_ball );
		m_sliderY = ( m_dy + m_y ) >> 1;
		m_sliderY -= ( GNSWidgetCollection.SLIDER_HEIGHT >> 1 );
		postWidthChangedCalculations();
	}
	
	public void postWidthChangedCalculations()
	{
		// Right-aligns the track SLIDER_PADDING in from the row width.
		m_sliderX = m_width - GNSWidgetCollection.SLIDER_PADDING - GNSWidgetCollection.SLIDER_WIDTH;
	}
	
	/**
	 * Converts pixels back to 0 to 100, truncating, so a round trip can lose a unit. Example:
	 * width 140 and position 71 give 50.
	 */
	private void handleSliderDone()
	{
		m_sliderGrabbed = false;
		triggerCallback( ( SLIDER_VALUE_MAX * m_position ) / GNSWidgetCollection.SLIDER_WIDTH );
	}
	
	/**
	 * An up seen by another widget still ends a grab here and reports the value.
	 */
	public void differentWidgetTouched( GNSWidget o, int action )
	{
		// Up.
		if( action == MotionEvent.ACTION_UP )
		{
			if( m_sliderGrabbed )
			{
				handleSliderDone();
			}
		}
	}
	
	public boolean handleTouch( int action, int x, int y )
	{
		// Action 0 is down, 1 is up, 2 is move.
		if( action == MotionEvent.ACTION_DOWN )
		{
			int sliderBallX = m_sliderX + m_position;
			int sliderBallY = ( m_dy + m_y ) >> 1;
			// The hit box is the ball image grown by SLIDER_TOUCH_EXTENSION on each side; a miss
			// returns false.
			if( ( x >= sliderBallX - GNSWidgetCollection.SLIDER_TOUCH_EXTENSION - ( m_sliderBall.getIntrinsicWidth() >> 1 ) )
				&& ( x < sliderBallX + ( m_sliderBall.getIntrinsicWidth() >> 1 ) + GNSWidgetCollection.SLIDER_TOUCH_EXTENSION )
				&& ( y >= sliderBallY - GNSWidgetCollection.SLIDER_TOUCH_EXTENSION - ( m_sliderBall.getIntrinsicHeight() >> 1 ) )
				&& ( y < sliderBallY + ( m_sliderBall.getIntrinsicHeight() >> 1 ) + GNSWidgetCollection.SLIDER_TOUCH_EXTENSION ) )
			{
				m_sliderGrabbed = true;
			}
			else
			{
				return false;
			}
		}
		else if( action == MotionEvent.ACTION_MOVE )
		{
			if ( m_sliderGrabbed )
			{
				// The ball follows the finger's x relative to the track start, clamped to the
				// track.
				m_position = x - m_sliderX;
				if( m_position < 0 )
				{
					m_position = 0;
				}
				else if( m_position > GNSWidgetCollection.SLIDER_WIDTH )
				{
					m_position = GNSWidgetCollection.SLIDER_WIDTH;
				}
			}
			else
			{
				return false;
			}
		}
		else if( action == MotionEvent.ACTION_UP )
		{
			if ( m_sliderGrabbed )
			{
				handleSliderDone();
			}
			else
			{
				return false;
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
		int sliderBallX = m_sliderX + m_position;
		int sliderBallY = ( m_dy + m_y ) >> 1;
		
		// Draw slider and ball (ball is centered at its own center).
		GluUtil.drawGradientRoundRect( canvas, GNSWidgetCollection.SLIDER_GRADIENT_COLORS, true, m_sliderX, m_sliderY, m_sliderX + GNSWidgetCollection.SLIDER_WIDTH - 1, m_sliderY + GNSWidgetCollection.SLIDER_HEIGHT - 1, GNSWidgetCollection.SLIDER_RR_RADIUS, 1 );
		// Centers the ball image on the current position at the row's vertical center.
		GluUtil.drawImage( canvas, m_sliderBall, sliderBallX - ( m_sliderBall.getIntrinsicWidth() >> 1 ), sliderBallY - ( m_sliderBall.getIntrinsicHeight() >> 1 ) );
	}
}
