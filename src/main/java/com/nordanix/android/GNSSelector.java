/*
 * Works like a button but, instead of opening a dialog, expands in place into a scrollable list of
 * unique option strings kept in ascending order. Each option is paired with a native id at the
 * same index. While the list is open the widget sets m_touchFocusGrabbed, so the collection sends
 * it every touch and paints it last; closing clears the flag. A tap on an option selects it and
 * reports its native id through triggerCallback, while a drag past SELECTOR_SCROLL_THRESHOLD
 * scrolls the list instead. Options arrive through addOption, and the default through
 * nativeSetSelectedOption.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Vector;

public class GNSSelector extends GNSButton
{
	private Vector            m_options;
	private Vector            m_nativeIds;    // Integer elements. More like an IntVector. One-to-one relationship with m_options.
	/**
	 * An index into m_options, not a native id. It starts at 0, so painting the closed selector
	 * and reporting a selection require at least one option.
	 */
	private int               m_selectedOption;
	private boolean           m_listOpen;
	private boolean           m_selectorHasScroll;
	/**
	 * Option height times option count; set only when the list needs scrolling.
	 */
	private int               m_selectorFullHeight;
	/**
	 * Pixels scrolled past the first option, kept between 0 and full height minus visible height
	 * minus 1.
	 */
	private int               m_selectorScrollOffset;
	private Rect              m_selectorRect;
	/**
	 * Option index under the initial press, highlighted in paint; -1 when there is none or once a
	 * drag turns into a scroll.
	 */
	private int               m_pressedOption;
	private boolean           m_selectorPressed;
	private boolean           m_selectorScrolling;
	/**
	 * Press origin used to tell a tap from a drag; m_selectorPressedY is also moved on every
	 * scroll step, so it holds the last drag position.
	 */
	private int               m_selectorPressedX;
	private int               m_selectorPressedY;
	
	public GNSSelector( String label, int y, int widgetId )
	{
		super( label, y, widgetId );
		m_options = new Vector();
		m_nativeIds = new Vector();
		m_selectedOption = 0;
		
		m_listOpen = false;
		m_selectorHasScroll = false;
		m_selectorFullHeight = 1;
		m_selectorScrollOffset = 0;
		m_selectorRect = new Rect();
		m_pressedOption = -1;
		m_selectorPressed = false;
		m_selectorScrolling = false;
		m_selectorPressedX = -1;
		m_selectorPressedY = -1;
	}
	
	/**
	 * Sizes the list at one button height per option, capped at 5.5 heights, then places it.
	 * Example: button height 40 and 8 options give 320, capped to 220.
	 */
	private void openSelectionDialog()
	{
		m_listOpen = true;
		int dialogSize = m_buttonRect.bottom - m_buttonRect.top;
		dialogSize *= m_options.size();
		// At most five and a half options are visible at once.
		dialogSize = Math.min( dialogSize, ( m_buttonRect.bottom - m_buttonRect.top ) * 55 / 10 );
		// The visible window of the page in content coordinates, used to keep the list on screen.
		int scrollMin = GlobalNav.instance.m_mainView.m_scrollOffset;
		int scrollMax = scrollMin + GlobalNav.instance.m_mainView.calculateSettingsViewHeight();
		int buttonCenter = m_buttonRect.top + ( ( m_buttonRect.bottom - m_buttonRect.top ) >> 1 );
		
		// Center the dialog on the selected button, [crop-]fitting to the scroll area so that the user can
		// always access the list with the maximum possible visible area.
		m_selectorRect.top = buttonCenter - ( dialogSize >> 1 );
		m_selectorRect.bottom = m_selectorRect.top + dialogSize;
		m_selectorRect.left = m_buttonRect.left;
		m_selectorRect.right = m_buttonRect.right;
		
		// The list keeps its size and is shifted, not shrunk: it moves down to the window top or
		// up to the window bottom.
		if( m_selectorRect.top < scrollMin )
		{
			m_selectorRect.top = scrollMin;
			m_selectorRect.bottom = m_selectorRect.top + dialogSize;
		}
		else if( m_selectorRect.bottom > scrollMax )
		{
			m_selectorRect.bottom = scrollMax;
			m_selectorRect.top = m_selectorRect.bottom - dialogSize;
		}
		
		// More than five options means the 5.5-height cap applied, so scrolling is needed. Five or
		// fewer always fit, since 5 heights is under the cap.
		m_selectorHasScroll = ( m_options.size() > 5 );
		if( m_selectorHasScroll )
		{
			m_selectorFullHeight = ( m_buttonRect.bottom - m_buttonRect.top ) * m_options.size();
			// Scrolls so the selected option sits on the fifth visible row, clamped to the last
			// valid offset. Example: height 40, selected 7, 8 options, view 220 give offset 120
			// against a limit of 320 - 220 - 1 = 99, so 99.
			if( m_selectedOption > 4 )
			{
				m_selectorScrollOffset = ( m_buttonRect.bottom - m_buttonRect.top) * ( m_selectedOption - 4 );
				if( m_selectorScrollOffset >= m_selectorFullHeight - ( m_selectorRect.bottom - m_selectorRect.top ) )
				{
					m_selectorScrollOffset = m_selectorFullHeight - ( m_selectorRect.bottom - m_selectorRect.top ) - 1;
				}
			}
			else
			{
				m_selectorScrollOffset = 0;
			}
		}
		
		// Open, invalidate.
		m_pressedOption = -1;
		m_selectorPressed = false;
		m_selectorScrolling = false;
		m_touchFocusGrabbed = true;
	}
	
	/**
	 * With false (a tap outside the list) it closes without reporting; with true it sends the
	 * native id paired with m_selectedOption.
	 */
	private void closeSelectionDialog( boolean selectionMade )
	{
		m_listOpen = false;
		if( selectionMade )
		{
			triggerCallback( ( (Integer)m_nativeIds.elementAt( m_selectedOption ) ).intValue() );
		}
		m_touchFocusGrabbed = false;
	}
	
	/**
	 * Scrolls by the finger's movement since the last step, so dragging up raises the offset, then
	 * clamps to 0 through full height minus visible height minus 1. Does nothing for lists that
	 * fit.
	 */
	private void handleSelectorScroll( int y )
	{
		if( !m_selectorHasScroll )
		{
			return;
		}
		
		m_selectorScrollOffset += ( m_selectorPressedY - y );
		m_selectorPressedY = y;

		if( m_selectorScrollOffset < 0 )
		{
			m_selectorScrollOffset = 0;
		}
		else if( m_selectorScrollOffset >= m_selectorFullHeight - ( m_selectorRect.bottom - m_selectorRect.top ) )
		{
			m_selectorScrollOffset = m_selectorFullHeight - ( m_selectorRect.bottom - m_selectorRect.top ) - 1;
		}
	}
	
	/**
	 * When closed, paints like a button showing the chosen option's text. When open, paints the
	 * visible option rows clipped to m_selectorRect, then a rounded outline half a radius outside
	 * it.
	 */
	public void paint( Canvas canvas )
	{
		drawStandardLabel( canvas );
		if( !m_listOpen )
		{
			// Closed selector. Draw like a button with the label of the current selected option.
			doPaint( canvas, (String)m_options.elementAt( m_selectedOption ) );
			return;
		}
		
		// Draw opened setting list (fill & option text).
		canvas.save(); // save
		canvas.clipRect( m_selectorRect );
		int singleOptionHeight = m_buttonRect.bottom - m_buttonRect.top;
		// The first row comes from the scroll offset. Seven rows from there, bounded by the last
		// option, cover 5.5 visible rows at any partial offset.
		int scrollOptionRangeInitial = m_selectorScrollOffset / singleOptionHeight;
		int scrollOptionRangeFinal = Math.min( m_options.size() - 1, scrollOptionRangeInitial + 6 );
		int yOffset = m_selectorRect.top - m_selectorScrollOffset;
		int xOffset = m_selectorRect.left;
		int singleOptionWidth = m_selectorRect.right - m_selectorRect.left;
		
		// Draw bg fill, then text, for each option.
		for( int i = scrollOptionRangeInitial; i <= scrollOptionRangeFinal; ++i )
		{
			int y = yOffset + singleOptionHeight * i;
			GluUtil.drawGradientRect( canvas,
									 ( i == m_pressedOption ? GNSWidgetCollection.SELECTOR_GRADIENT_SELECTED : GNSWidgetCollection.SELECTOR_GRADIENT_NORMAL ), true,
									 xOffset, y, xOffset + singleOptionWidth, y + singleOptionHeight );
			
			// Text is centered horizontally, and its baseline sits half the text size below the
			// row center so the glyphs look vertically centered.
			canvas.drawText( (String)m_options.elementAt( i ), xOffset + ( singleOptionWidth >> 1 ),
						     y + ( singleOptionHeight >> 1 ) + GNSWidgetCollection.instance.m_buttonLabelPaint.getTextSize() / 2.f, GNSWidgetCollection.instance.m_buttonLabelPaint );
		}
		
		// Restores before drawing the outline, so the outline is not clipped away by
		// m_selectorRect.
		canvas.restore(); // restore
		GNSWidgetCollection.sm_tmpRectF.top = m_selectorRect.top - GNSWidgetCollection.SELECTOR_ROUND_RECT_RADIUS / 2.f;
		GNSWidgetCollection.sm_tmpRectF.left = m_selectorRect.left - GNSWidgetCollection.SELECTOR_ROUND_RECT_RADIUS / 2.f;
		GNSWidgetCollection.sm_tmpRectF.bottom = m_selectorRect.bottom + GNSWidgetCollection.SELECTOR_ROUND_RECT_RADIUS / 2.f;
		GNSWidgetCollection.sm_tmpRectF.right = m_selectorRect.right + GNSWidgetCollection.SELECTOR_ROUND_RECT_RADIUS / 2.f;
		canvas.drawRoundRect( GNSWidgetCollection.sm_tmpRectF, GNSWidgetCollection.SELECTOR_ROUND_RECT_RADIUS, GNSWidgetCollection.SELECTOR_ROUND_RECT_RADIUS, GNSWidgetCollection.instance.m_selectorRoundRectPaint );
	}
	
	/**
	 * While the list is open, every touch is consumed, so the collection never reroutes. When
	 * closed, it behaves like GNSButton.handleTouch but opens the list instead of a dialog.
	 */
	public boolean handleTouch( int action, int x, int y )
	{
		// Action 0 is down, 1 is up, 2 is move.
		if( !m_listOpen )
		{
			boolean inRect = GluUtil.isInRect( m_buttonRect, x, y );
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
				if( inRect && m_selected )
				{
					m_dialogActiveButton = this;
					openSelectionDialog();
				}
				
				m_selected = false;
				return true;
			}
			
			return m_selected;
		}
		else
		{
			/*
			 * While the list is open, at most five and a half options are visible. Dragging scrolls the
			 * list, a tap selects an option.
			 */
			
			boolean inRect = GluUtil.isInRect( m_selectorRect, x, y );
			int optionNo = -1;
			if( inRect )
			{
				// Maps the touch into list space by adding the scroll offset, then divides by the
				// row height. Example: top 100, offset 30, y 150, height 40 give row 2.
				optionNo = ( y - m_selectorRect.top + m_selectorScrollOffset ) / ( m_buttonRect.bottom - m_buttonRect.top );
				if( optionNo < 0 )
				{
					optionNo = 0;
				}
				else if( optionNo >= m_options.size() )
				{
					optionNo = m_options.size() - 1;
				}
			}
			
			if( action == MotionEvent.ACTION_DOWN )
			{
				// A down outside the list dismisses it and leaves the selection unchanged.
				if( !inRect )
				{
					closeSelectionDialog( false );
				}
				else
				{
					m_selectorPressed = true;
					m_selectorPressedX = x;
					m_selectorPressedY = y;
					
					m_pressedOption = optionNo;
				}
			}
			else if( m_selectorPressed && action == MotionEvent.ACTION_MOVE )
			{
				if( m_selectorScrolling )
				{
					handleSelectorScroll( y );
				}
				else if( Math.abs( y - m_selectorPressedY ) >= GNSWidgetCollection.SELECTOR_SCROLL_THRESHOLD )
				{
					m_selectorScrolling = true;
					m_pressedOption = -1;
					handleSelectorScroll( y );
				}
			}
			else if( m_selectorPressed && action == MotionEvent.ACTION_UP )
			{
				if( m_selectorScrolling )
				{
					handleSelectorScroll( y );
					m_selectorScrolling = false;
				}
				else if( ( Math.abs( y - m_selectorPressedY ) < GNSWidgetCollection.SELECTOR_SCROLL_THRESHOLD )
					&& ( Math.abs( x - m_selectorPressedX ) < GNSWidgetCollection.SELECTOR_SCROLL_THRESHOLD ) )
				{
					// Selection made.
					setSelectedOption( m_pressedOption );
					closeSelectionDialog( true );
				}
				
				m_selectorPressed = false;
			}
			
			return true;
		}
	}
	
	/**
	 * Inserts so m_options stays in ascending String.compareTo order, with m_nativeIds updated at
	 * the same index to stay aligned. An exact duplicate label is dropped even if its native id
	 * differs. Example: [b, d] plus c inserts at 1, giving [b, c, d].
	 */
	public void addOption( int nativeId, String option )
	{
		int i;
		for( i = 0; i < m_options.size(); ++i )
		{
			if( ( (String)m_options.elementAt( i ) ).equals( option ) )
			{
				// Duplicate option, do not add.
				return;
			}
			else if( ( (String)m_options.elementAt( i ) ).compareTo( option ) > 0 )
			{
				// Keep the options sorted alphabetically.
				m_options.insertElementAt( option, i );
				m_nativeIds.insertElementAt( new Integer( nativeId ), i );
				return;
			}
		}
		
		m_options.addElement( option );
		m_nativeIds.addElement( new Integer( nativeId ) );
	}
	
	/**
	 * Matches on exact text; an unknown string leaves the selection unchanged.
	 */
	public void setSelectedOption( String option )
	{
		for( int i = 0; i < m_options.size(); ++i )
		{
			if( ( (String)m_options.elementAt( i ) ).equals( option ) )
			{
				setSelectedOption( i );
				break; // for.
			}
		}
	}
	
	/**
	 * Stores the index as given, with no range check.
	 */
	public void setSelectedOption( int selectedOption )
	{
		m_selectedOption = selectedOption;
	}

	// Selects the option with the given native id.
	public void nativeSetSelectedOption( int nativeId )
	{
		// A linear search by id; an unknown id leaves the current selection.
		for( int i = 0; i < m_nativeIds.size(); ++i )
		{
			if( ( (Integer)m_nativeIds.elementAt( i ) ).intValue() == nativeId )
			{
				setSelectedOption( i );
				break;
			}
		}
	}
	
	public String getSelectedOptionText()
	{
		// Returns the literal text "null", not a null reference, when the index is past the end,
		// such as before any option is added.
		if( m_options.size() <= m_selectedOption )
		{
			return "null";
		}
		
		return ( (String)m_options.elementAt( m_selectedOption ) );
	}
}
