/*
 * Keeps the settings rows in creation order, lays them out as stacked rows of m_widgetHeight below
 * a header, paints them on one rounded background, and routes touches to them. The public
 * constructor sets the static instance that widgets read for sizes and paints, and rescales the
 * layout constants first, so it must run before any widget is created. A down picks the row under
 * the finger, and later events go to that row until an up; a widget with m_touchFocusGrabbed set
 * overrides this and gets all events. Callers refer to widgets by the index the create methods
 * return, packed with one extra byte into a single int for the modify methods.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Vector;

public class GNSWidgetCollection
{
	/**
	 * Packed int for button text: the low byte is the widget index, and the next byte picks which
	 * prompt string the text sets.
	 */
	public static final int GNS_BUTTON_ID_MASK                  = 0x00FF;
	public static final int GNS_BUTTON_ID_SHIFT                 = 0;
	public static final int GNS_BUTTON_MESSAGE_MASK             = 0xFF00;
	public static final int GNS_BUTTON_MESSAGE_SHIFT            = 8;
	
	public static final int GNS_BUTTON_PROMPT_TITLE             = 1;
	public static final int GNS_BUTTON_PROMPT_TEXT              = 2;
	public static final int GNS_BUTTON_PROMPT_POSITIVE_TEXT     = 3;
	public static final int GNS_BUTTON_PROMPT_NEGATIVE_TEXT     = 4;
	public static final int GNS_BUTTON_PROMPT_AFTER_TEXT        = 5;
	
	/**
	 * Same layout for selectors: the low byte is the widget index, and the next byte is the
	 * option's native id.
	 */
	public static final int GNS_SELECTOR_ID_MASK                = 0x00FF;
	public static final int GNS_SELECTOR_ID_SHIFT               = 0;
	public static final int GNS_SELECTOR_DEFAULT_MASK           = 0xFF00;
	public static final int GNS_SELECTOR_DEFAULT_SHIFT          = 8;
	
	///////////////////////////////////////
	// Implementation of GNSWidgetCollec //
	///////////////////////////////////////
	
	////////////////////////
	// Layout declaration //
	////////////////////////
	
	public static int SETTINGS_INSIDE_MARGIN = 5; // default g1 5
	public static int ROUND_RECT_PADDING = 9; // default g1 9
	public static int ROUND_RECT_MARGIN = 18; // default g1 18
	public static int ROUND_EDGE_RADIUS = 18; // default g1 6
	public static int FONT_SIZE = 18; // default g1 15
	public static int TYPICAL_WIDGET_HEIGHT = 50; // default g1 50
	
	public static int SLIDER_WIDTH = 100; // default g1 140
	public static int SLIDER_HEIGHT = 14; // default g1 14
	public static int SLIDER_RR_RADIUS = 6; // default g1 6
	public static int SLIDER_TOUCH_EXTENSION = 6; // default g1 20
	public static int SLIDER_PADDING = 9; // default g1 13
	
	public static int SWITCH_TOUCH_EXTENSION = 9; // default g1 10
	
	public static int SELECTOR_SCROLL_THRESHOLD = 20; // default g1 16
	public static int SELECTOR_ROUND_RECT_THICKNESS = 4; // default g1 2
	public static int SELECTOR_ROUND_RECT_RADIUS = 2; // default g1 2
	
	// G1 Layout values
	private final static int g1_SETTINGS_INSIDE_MARGIN = 5;
	private final static int g1_ROUND_RECT_PADDING = 9;
	private final static int g1_ROUND_RECT_MARGIN = 18;
	private final static int g1_ROUND_EDGE_RADIUS = 6;
	private final static int g1_FONT_SIZE = 15;
	private final static int g1_TYPICAL_WIDGET_HEIGHT = 50;
	private final static int g1_SLIDER_WIDTH = 140;
	private final static int g1_SLIDER_HEIGHT = 14;
	private final static int g1_SLIDER_RR_RADIUS = 6;
	private final static int g1_SLIDER_TOUCH_EXTENSION = 20;
	private final static int g1_SLIDER_PADDING = 13;
	private final static int g1_SWITCH_TOUCH_EXTENSION = 10;
	private final static int g1_SELECTOR_SCROLL_THRESHOLD = 16;
	private final static int g1_SELECTOR_ROUND_RECT_THICKNESS = 2;
	private final static int g1_SELECTOR_ROUND_RECT_RADIUS = 2;
	
	/**
	 * Scales each reference value through GluUtil.scaleRelativeToG1 into the mutable statics.
	 * Widgets and the collection read only the statics, so this must run before any layout math;
	 * the initializers above hold only until then.
	 */
	public void adjustLayoutConstants() {
		SETTINGS_INSIDE_MARGIN = GluUtil.scaleRelativeToG1(g1_SETTINGS_INSIDE_MARGIN);
		ROUND_RECT_PADDING = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_PADDING);
		ROUND_RECT_MARGIN = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_MARGIN);
		ROUND_EDGE_RADIUS = GluUtil.scaleRelativeToG1(g1_ROUND_EDGE_RADIUS);
		FONT_SIZE = GluUtil.scaleRelativeToG1(g1_FONT_SIZE);
		TYPICAL_WIDGET_HEIGHT = GluUtil.scaleRelativeToG1(g1_TYPICAL_WIDGET_HEIGHT);
		SLIDER_WIDTH = GluUtil.scaleRelativeToG1(g1_SLIDER_WIDTH);
		SLIDER_HEIGHT = GluUtil.scaleRelativeToG1(g1_SLIDER_HEIGHT);
		SLIDER_RR_RADIUS = GluUtil.scaleRelativeToG1(g1_SLIDER_RR_RADIUS);
		SLIDER_TOUCH_EXTENSION = GluUtil.scaleRelativeToG1(g1_SLIDER_TOUCH_EXTENSION);
		SLIDER_PADDING = GluUtil.scaleRelativeToG1(g1_SLIDER_PADDING);
		SWITCH_TOUCH_EXTENSION = GluUtil.scaleRelativeToG1(g1_SWITCH_TOUCH_EXTENSION);
		SELECTOR_SCROLL_THRESHOLD = GluUtil.scaleRelativeToG1(g1_SELECTOR_SCROLL_THRESHOLD);
		SELECTOR_ROUND_RECT_THICKNESS = GluUtil.scaleRelativeToG1(g1_SELECTOR_ROUND_RECT_THICKNESS);
		SELECTOR_ROUND_RECT_RADIUS = GluUtil.scaleRelativeToG1(g1_SELECTOR_ROUND_RECT_RADIUS);
	}
	
	// Slider
	public static final int[] SLIDER_GRADIENT_COLORS = { 0xFF787878, 0xFF989898, 0xFFA0A0A0, 0xFFB8B8B8 };
	public static final int[] SELECTOR_GRADIENT_NORMAL = { 0xFFEFEFEF, 0xFFDFDFDF, 0xFFDFDFDF, 0xFFEFEFEF };
	public static final int[] SELECTOR_GRADIENT_SELECTED = { 0xFFEFEF8F, 0xFFDFDF6F, 0xFFDFDF6F, 0xFFEFEF8F };
	/**
	 * Set by the public constructor. Widgets read sizes and paints through it, so each new
	 * collection redirects all later widget construction to itself.
	 */
	public static GNSWidgetCollection instance = null;
	
	////////////////////
	// Static members //
	////////////////////
	public static RectF sm_tmpRectF = new RectF();
	
	////////////////////
	// Member variables //
	////////////////////
	
	public Paint m_labelPaint;
	public Paint m_buttonLabelPaint;
	public Paint m_lineSeparatorPaint;
	public Paint m_selectorRoundRectPaint;
	
	public int m_collectionX;
	public int m_collectionWidth;
	public int m_collectionY;
	public int m_widgetHeight;
	public int m_firstWidgetY;
	
	private Vector m_widgets;
	
	public String m_settingsHeader;
	
	/**
	 * Index of the row that got the current gesture's down, or -1 between gestures.
	 */
	public int m_touchActiveWidget;
	
	////////////////////
	// Member methods //
	////////////////////
	
	private GNSWidgetCollection()
	{
		m_labelPaint = null;
		m_buttonLabelPaint = null;
		m_lineSeparatorPaint = null;
		m_selectorRoundRectPaint = null;
		
		m_collectionX = 1;
		m_collectionWidth = 1;
		m_collectionY = 1;
		m_widgetHeight = 1;
		m_firstWidgetY = 1;
		
		m_widgets = new Vector();
		
		m_settingsHeader = null;
		
		m_touchActiveWidget = -1;
	}
	
	public GNSWidgetCollection( int collectionWidth, int collectionY )
	{
		instance = this;
		adjustLayoutConstants();		
		m_collectionWidth = collectionWidth;
		// Left edge in the page view's coordinates, where the widgets' rows start.
		m_collectionX = ROUND_RECT_PADDING;
		m_collectionY = collectionY;
		// The first row sits the header text height plus one padding below the top; row i starts
		// at m_firstWidgetY + i * m_widgetHeight.
		m_firstWidgetY = m_collectionY + FONT_SIZE + ROUND_RECT_PADDING;
		m_widgetHeight = TYPICAL_WIDGET_HEIGHT;
		m_labelPaint = new Paint();
		m_labelPaint.setAntiAlias( true );
		m_labelPaint.setFilterBitmap( true );
		m_labelPaint.setTextSize( FONT_SIZE );
		m_labelPaint.setColor( 0xFF000000 );
		m_labelPaint.setTextAlign( Paint.Align.LEFT );
		m_labelPaint.setFakeBoldText( true );
		// A copy of the label paint with centered alignment, used for button and option text.
		m_buttonLabelPaint = new Paint( m_labelPaint );
		m_buttonLabelPaint.setTextAlign( Paint.Align.CENTER );
		m_lineSeparatorPaint = new Paint();
		m_lineSeparatorPaint.setAntiAlias( true );
		m_lineSeparatorPaint.setColor( 0xFF000000 );
		m_lineSeparatorPaint.setStrokeWidth( 1.5f );
		m_selectorRoundRectPaint = new Paint();
		m_selectorRoundRectPaint.setAntiAlias( true );
		m_selectorRoundRectPaint.setColor( 0xFF000000 );
		m_selectorRoundRectPaint.setStrokeWidth( SELECTOR_ROUND_RECT_THICKNESS );
		m_selectorRoundRectPaint.setStyle( Paint.Style.STROKE );

		m_settingsHeader = GluUtil.getString( R.string.gns_settings_header );
		
		m_widgets = new Vector();
		
		m_touchActiveWidget = -1;
	}
		
	/**
	 * Header text height, plus padding above and below, plus one row height per widget; 0 when
	 * there are no rows. Example: font 15, padding 9 and 3 rows of 50 give 183.
	 */
	public int calculateHeight()
	{
		if( !shouldPaint() )
		{
			return 0;
		}
		
		return ( FONT_SIZE + ( ROUND_RECT_PADDING << 1 ) + m_widgets.size() * m_widgetHeight );
	}
		
	public void paint( Canvas canvas )
	{
		if( !shouldPaint() )
		{
			return;
		}
		
		// The header is drawn one padding below the top; the background then starts just under the
		// header text, which matches m_firstWidgetY.
		int y = m_collectionY + ROUND_RECT_PADDING;
		GlobalNav.instance.m_mainView.drawHeader( canvas, m_settingsHeader, y );
		
		y += FONT_SIZE;
		
		// Draw the widgets: The Header, the background RoundRect and then the individual widgets, in that order
		canvas.drawRoundRect( new RectF( ROUND_RECT_PADDING, y, m_collectionX + m_collectionWidth, y + m_widgets.size() * m_widgetHeight ),
							   ROUND_EDGE_RADIUS, ROUND_EDGE_RADIUS, GlobalNav.instance.m_mainView.m_roundRectPaint );
			
		// Lines go only between rows, so n rows get n - 1 lines.
		for( int i = 1; i < m_widgets.size(); ++i )
		{
			canvas.drawLine( ROUND_RECT_PADDING, y + i * m_widgetHeight, m_collectionX + m_collectionWidth, y + i * m_widgetHeight, m_lineSeparatorPaint );
		}
		
		// Remembers the focus-grabbing widget so it is painted after the others and its expanded
		// list covers the rows below.
		int selectorI = -1;
		for( int i = 0; i < m_widgets.size(); ++i )
		{
			// Invoke the right method. If an object has touch focus grabbed, it should be the last drawn
			// so we delay its paint() until the end.
			if ( ( (GNSWidget)m_widgets.elementAt( i ) ).m_touchFocusGrabbed )
			{
				selectorI = i;
				continue;
			}
			
			( (GNSWidget)m_widgets.elementAt( i ) ).paint( canvas );
		}
		
		if( selectorI != -1 )
		{
			// Draw the Selector.
			( (GNSWidget)m_widgets.elementAt( selectorI ) ).paint( canvas );
		}
	}

	public boolean shouldPaint()
	{
		return ( m_widgets.size() > 0 );
	}

	public boolean touchReceived( int action, int x, int y )
	{
		if( !shouldPaint() )
		{
			return false;
		}
		
		// Find a potential touch focus grabber. Next down event needs to be handled by this widget only.
		int focusGrabberI = -1;
		for( int i = 0; i < m_widgets.size(); ++i )
		{
			if ( ( (GNSWidget)m_widgets.elementAt( i ) ).m_touchFocusGrabbed )
			{
				focusGrabberI = i;
				break;
			}
		}
		
		// A grabber gets every action, even downs outside all rows, and m_touchActiveWidget is
		// left as it was.
		if( focusGrabberI != -1 )
		{
			return ( (GNSWidget)m_widgets.elementAt( focusGrabberI ) ).handleTouch( action, x, y );
		}
		
		// General idea here. If there is already an active widget, great, handle it.
		// If not, go find out which one following this down event, if any, is clicked on. If there is
		// one, let it handle the touch and keep track of that widget.
		
		int collectionTop = m_collectionY + FONT_SIZE + ROUND_RECT_PADDING;
		int collectionBottom = collectionTop + m_widgets.size() * m_widgetHeight;
		
		// Mid-gesture, events go to the row that got the down even after the finger leaves it; the
		// up clears the active row after delivery.
		if( m_touchActiveWidget != -1 )
		{
			boolean result = ( (GNSWidget)m_widgets.elementAt( m_touchActiveWidget ) ).handleTouch( action, x, y );
			if( action == MotionEvent.ACTION_UP ) // up
			{
				m_touchActiveWidget = -1;
			}
			
			return result;
		}
		else if( action == MotionEvent.ACTION_DOWN ) // down
		{
			// Rows span the full collection width from m_collectionX; touches on the header or
			// outside return false.
			if( y < collectionTop || y >= collectionBottom
			    || x < m_collectionX || x >= m_collectionX + m_collectionWidth )
			{
				return false;
			}
			
			// Find which widget inside the bounds.
			int activeWidget = ( y - collectionTop ) / m_widgetHeight;
			if( ( activeWidget < 0 ) || ( activeWidget >= m_widgets.size() ) )
			{
				return false;
			}
			
			// This is the active widget; let it handle the touch.
			boolean result = ( (GNSWidget)m_widgets.elementAt( activeWidget ) ).handleTouch( action, x, y );
			// The row becomes active even if it returned false, so later moves and the up still
			// reach it.
			m_touchActiveWidget = activeWidget;
			return result;
		}
		
		// Moves and ups with no active row are ignored.
		return false;
	}
	
	/**
	 * Each widget takes the new width first, then recomputes its positions, since
	 * postWidthChangedCalculations reads m_width, m_x and m_dx.
	 */
	public void setCollectionWidth( int collectionWidth )
	{
		m_collectionWidth = collectionWidth;
		for( int i = 0; i < m_widgets.size(); ++i )
		{
			( (GNSWidget)m_widgets.elementAt( i ) ).setWidth( collectionWidth );
			( (GNSWidget)m_widgets.elementAt( i ) ).postWidthChangedCalculations();
		}
	}
	
	/*
	 * PUBLIC CREATE METHODS.
	 * Creating a widget with the same label as an already existing one will make this function return
	 * the same index. Thus the top-level user can ensure that callbacks are triggered for only one given
	 * widget.
	 */
	
	private int findExistingWidget( String label )
	{
		int i;
		for( i = 0; i < m_widgets.size(); ++i )
		{
			if( ( (GNSWidget)m_widgets.elementAt( i ) ).getLabel().equals( label ) )
			{
				break;
			}
		}
		
		if( i == m_widgets.size() )
		{
			i = -1;
		}
		
		return i;
	}
	
	/**
	 * If the label is taken, returns that index and creates nothing, whatever the existing
	 * widget's type.
	 */
	public int createSwitchWidget( String label, boolean defaultState )
	{
		int index = findExistingWidget( label );
		if( index != -1 )
		{
			return index;
		}
		
		// The new widget's id equals its list index. That index is what its callbacks report, and
		// what callers put in the low byte for modify calls.
		index = m_widgets.size();
		m_widgets.addElement( new GNSSwitch( label, m_firstWidgetY + m_widgetHeight * index, defaultState, index ) );
		return index;
	}
	
	public int createSliderWidget( String label, int defaultValue )
	{
		int index = findExistingWidget( label );
		if( index != -1 )
		{
			return index;
		}
		
		index = m_widgets.size();
		m_widgets.addElement( new GNSSlider( label, m_firstWidgetY + m_widgetHeight * index, defaultValue, index ) );
		return index;
	}
	
	public int createButtonWidget( String label )
	{
		int index = findExistingWidget( label );
		if( index != -1 )
		{
			return index;
		}
		
		index = m_widgets.size();
		m_widgets.addElement( new GNSButton( label, m_firstWidgetY + m_widgetHeight * index, index ) );
		return index;
	}
	
	public int createSelectorWidget( String label )
	{
		int index = findExistingWidget( label );
		if( index != -1 )
		{
			return index;
		}
		
		index = m_widgets.size();
		m_widgets.addElement( new GNSSelector( label, m_firstWidgetY + m_widgetHeight * index, index ) );
		return index;
	}
	
	/*
	 * PUBLIC MODIFY METHODS
	 */
	
	public void addSelectorOption( int nativeIdAndOptionAdded, String optionName )
	{
		// Example: 0x0302 gives native id 3 for the selector at index 2.
		int nativeId = ( nativeIdAndOptionAdded & GNS_SELECTOR_DEFAULT_MASK ) >> GNS_SELECTOR_DEFAULT_SHIFT;
		int widgetId = nativeIdAndOptionAdded & GNS_SELECTOR_ID_MASK; // 0xFF;
		
		if( ( widgetId < 0 ) || ( widgetId >= m_widgets.size() ) )
		{
			Debug.log( "addSelectorOption(" + nativeIdAndOptionAdded + ", " + optionName + ") widgetId invalid: " + widgetId );
			return;
		}
		
		( (GNSSelector)m_widgets.elementAt( widgetId ) ).addOption( nativeId, optionName );
	}
	
	public void setSelectorDefaultOption( int nativeIdAndDefaultOption )
	{
		// Same packing as addSelectorOption; the high byte is matched against the native ids
		// stored with the options.
		int nativeId = ( nativeIdAndDefaultOption & GNS_SELECTOR_DEFAULT_MASK ) >> GNS_SELECTOR_DEFAULT_SHIFT;
		int widgetId = nativeIdAndDefaultOption & GNS_SELECTOR_ID_MASK;
		
		if( ( widgetId < 0 ) || ( widgetId >= m_widgets.size() ) )
		{
			Debug.log( "setSelectorDefaultOption(" + nativeIdAndDefaultOption + ") widgetId invalid: " + widgetId );
			return;
		}
		
		( (GNSSelector)m_widgets.elementAt( widgetId ) ).nativeSetSelectedOption( nativeId );
	}
	
	public void doButtonAddText( int messageTypeAndId, String message )
	{
		// Example: 0x0104 sets the dialog title of the button at index 4; unknown message types do
		// nothing.
		int messageType = ( messageTypeAndId & GNS_BUTTON_MESSAGE_MASK ) >> GNS_BUTTON_MESSAGE_SHIFT;
		int widgetId = messageTypeAndId & GNS_BUTTON_ID_MASK;
		
		GNSButton button = (GNSButton)m_widgets.elementAt( widgetId );
		
		if( messageType == GNS_BUTTON_PROMPT_TITLE )
		{
			button.m_modalTitle = message;
		}
		else if( messageType == GNS_BUTTON_PROMPT_TEXT )
		{
			button.m_modalText = message;
		}
		else if( messageType == GNS_BUTTON_PROMPT_POSITIVE_TEXT )
		{
			button.m_modalPositive = message;
		}
		else if( messageType == GNS_BUTTON_PROMPT_NEGATIVE_TEXT )
		{
			button.m_modalNegative = message;
		}
		else if( messageType == GNS_BUTTON_PROMPT_AFTER_TEXT )
		{
			Debug.log( "GNS Warning: After text not implemented yet. (but not critical) Text is: " + message );
		}
	}
	
	/*
	 * STATIC HELPER METHODS
	 */
	
	public static void buttonPromptCallback( int result )
	{
		Debug.log( "buttonPromptCallback: " + result );
		
		if( result == -1 )
		{
			GNSButton.m_dialogActiveButton.triggerCallback( 0 );
		}
		
		GNSButton.m_dialogActiveButton = null;
		GameLet.instance.handlerCloseModalDialog();
	}
	
	/**
	 * True while any row, such as an open selector, holds touch focus.
	 */
	public boolean hasTouchFocus()
	{
		for( int i = 0; i < m_widgets.size(); ++i )
		{
			if( ( (GNSWidget)m_widgets.elementAt( i ) ).m_touchFocusGrabbed )
			{
				return true;
			}
		}
		
		return false;
	}
	
}
