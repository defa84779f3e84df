/*
 * Draws a push button on the right half of a settings row. When a press both starts and ends
 * inside that button, it stores itself in the static m_dialogActiveButton and opens a modal dialog
 * built from the four m_modal* strings. The collection's static buttonPromptCallback reads
 * m_dialogActiveButton to find which button to report. m_selected tracks a press in progress,
 * drives the highlighted paint, and is cleared when another widget gets a down or up.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public class GNSButton extends GNSWidget
{
	/**
	 * Shared by all buttons, so only one dialog owner is tracked at a time; buttonPromptCallback
	 * reads it and then resets it to null.
	 */
	public static GNSButton m_dialogActiveButton = null;
	
	public boolean m_selected;
	
	public Rect m_buttonRect;
	
	/**
	 * Filled in later by the collection's doButtonAddText; each stays null until its message
	 * arrives and is passed to the dialog as is.
	 */
	public String m_modalTitle;
	public String m_modalText;
	public String m_modalPositive;
	public String m_modalNegative;
	
	public GNSButton( String label, int y, int widgetId )
	{
		super( GNSWidgetCollection.instance.m_collectionWidth, GNSWidgetCollection.instance.m_widgetHeight,
				y, widgetId );
		m_selected = false;
		m_buttonRect = new Rect();
		m_modalTitle = null;
		m_modalText = null;
		m_modalPositive = null;
		m_modalNegative = null;
		
		setLabel( label );
		calculateButtonPos();
	}
	
	/**
	 * The button takes the right half of the row: the left edge is the midpoint plus the margin,
	 * the right edge is two paddings short of m_dx, and the top and bottom are inset by the
	 * margin. Example: width 300, m_x 9, margin 5, padding 9 give m_dx 308, so the rect spans x
	 * 155 to 290.
	 */
	private void calculateButtonPos()
	{
		m_buttonRect.left = ( m_width >> 1 ) + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN;
		m_buttonRect.right = m_dx - ( GNSWidgetCollection.ROUND_RECT_PADDING << 1 );
		m_buttonRect.top = m_y + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN;
		m_buttonRect.bottom = m_dy - GNSWidgetCollection.SETTINGS_INSIDE_MARGIN;
	}
	
	public void postWidthChangedCalculations()
	{
		calculateButtonPos();
	}
	
	public void differentWidgetTouched( GNSWidget o, int action )
	{
		// Down or up.
		if( action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP )
		{
			m_selected = false;
		}
	}
	
	protected void doPaint( Canvas canvas, String text )
	{
		GluUtil.paintButton( canvas, m_buttonRect, ( m_selected ? GluUtil.CF_BUTTON_SELECTED : null ), text,
				GNSWidgetCollection.instance.m_buttonLabelPaint );
	}
	
	public void paint( Canvas canvas )
	{
		doPaint( canvas, m_label );
	}
	
	/**
	 * Returns true while this button owns the gesture. A move counts only after a down landed
	 * inside the rect, and every up is consumed and ends the press.
	 */
	public boolean handleTouch( int action, int x, int y )
	{
		boolean inRect;
		
		inRect = GluUtil.isInRect( m_buttonRect, x, y );
		// Action 0 is down, 1 is up, 2 is move.
		if( action == MotionEvent.ACTION_DOWN && inRect )
		{
			m_selected = true;
			return true;
		}
		
		if( action == MotionEvent.ACTION_MOVE && m_selected )
		{
			return true;
		}
		
		if( action == MotionEvent.ACTION_UP )
		{
			// The dialog opens only if the finger lifts inside the same rect it pressed; lifting
			// elsewhere just drops the highlight.
			if( inRect && m_selected )
			{
				m_dialogActiveButton = this;
				GluUtil.openModalDialog( m_modalTitle, m_modalText, m_modalPositive, m_modalNegative,
					GluUtil.getMethod( "GluCallbacks", "buttonPromptCallback" ) );
			}
			
			m_selected = false;
			return true;
		}
		
		return m_selected;
	}
}
