/*
 * The base of every on-screen element. It stores inclusive bounds, an id and a pressed flag, and
 * provides hit testing and drawable helpers. A press followed by a release inside the bounds
 * becomes a call to the owning view's onWidgetClicked. Subclasses supply draw and tick, which the
 * view calls each frame.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

//------------------------------------------------------------------
// GluWidget.java - base class for the UI elements
//------------------------------------------------------------------
public abstract class GluWidget
{
    // for keeping track of events
    public int pointerX = 0;
    public int pointerY = 0;
    /**
     * onTick compares this id with the widget ids to pick its action; buttons receive theirs from
     * the view's prompt layouts.
     */
    public int m_widgetID;

    public boolean pointerActive = false; // true while pressed, until the next release

    // widget bounds
    public int m_x = 0;
    public int m_y = 0;
    /**
     * m_dx and m_dy are the inclusive right and bottom coordinates set by setBounds, not a width
     * and a height.
     */
    public int m_dx = 0;
    public int m_dy = 0;

    /**
     * Values above 1 widen the hit area in containsCoords equally on every side of the bounds.
     */
    public float m_boundsOverreachFactor = 1.0f;

    public ResFileDownloadView m_parent = null;


    //-------------------------------------------------------------------------
    // Default constructor
    //-------------------------------------------------------------------------
    public GluWidget(ResFileDownloadView parent, int widgetID)
    {
        m_parent = parent;
        m_widgetID = widgetID;
    }


    //-------------------------------------------------------------------------
    // containsCoords() - does the specified coordinate lie within
    // the current bounds?
    //-------------------------------------------------------------------------
    public boolean containsCoords(int xPos, int yPos)
    {
        // Hit testing is inclusive on every edge. With an overreach, width 20 and factor 2 give
        // growX = 20 - 10 = 10 extra pixels on each side. growY is the vertical equivalent.
        if (m_boundsOverreachFactor == 1.0f) {
            if ((xPos >= m_x) && (xPos <= m_dx)
                    && (yPos >= m_y) && (yPos <= m_dy))
                return true;
        }
        else {
            // widen the hit area by the overreach factor
            int growX = (((int)((float)(m_dx-m_x) * m_boundsOverreachFactor)) >> 1)  -  ((m_dx-m_x) >> 1);
            int growY = (((int)((float)(m_dy-m_y) * m_boundsOverreachFactor)) >> 1)  -  ((m_dy-m_y) >> 1);
            if ((xPos >= m_x-growX) && (xPos <= m_dx+growX)
                    && (yPos >= m_y-growY) && (yPos <= m_dy+growY))
                return true;
        }

        return false;
    }

    //-------------------------------------------------------------------------
    // draw() .. for drawing in main draw
    //-------------------------------------------------------------------------
    public abstract void draw(Canvas canvas);

    public void drawImage(Canvas canvas, Drawable drawable, int xPos, int yPos) {
        drawImage(canvas, drawable, xPos, yPos, false);
    }

    public void drawImage(Canvas canvas, Drawable drawable, int xPos, int yPos, boolean flip) {
        if (flip) {
            // When flipped, xPos is treated as the right edge: it moves left by width - 1, so the
            // image ends at the given x.
            xPos -= (drawable.getIntrinsicWidth() - 1);
        }
        drawable.setBounds(xPos, yPos, (xPos + drawable.getIntrinsicWidth()) - 1, (yPos + drawable.getIntrinsicHeight()) - 1);
        drawable.draw(canvas);
    }

    public void drawImageScaled(Canvas canvas, Drawable drawable, int xPos, int yPos, float scaleFactor) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The growth matches containsCoords: width 40 at scale 1.5 gives (60 >> 1) - (40 >> 1) =
        // 10 pixels on each side.
        int growX = (((int)((float)width * scaleFactor)) >> 1)  -  (width >> 1);
        int growY = (((int)((float)height * scaleFactor)) >> 1)  -  (height >> 1);
        drawable.setBounds(xPos - growX, yPos - growY, (xPos + width) - 1 + growX, (yPos + height) - 1 + growY);
        drawable.draw(canvas);
    }

    public int getID()
    {
        return m_widgetID;
    }

    public void pointerPressed(int xPos, int yPos)
    {
        pointerActive = true;
    }

    public void pointerReleased(int xPos, int yPos)
    {
        // A click needs a press first. A release without one does nothing, and the flag is cleared
        // either way.
        if (pointerActive)
            m_parent.onWidgetClicked(this);
        pointerActive = false;
    }

    public void pointerReleasedElsewhere()
    {
        // The view calls this for every widget that the release missed, so dragging off a pressed
        // button cancels its click.
        pointerActive = false;
    }

    public void setBounds(int x, int y, int dx, int dy)
    {
        m_x = x;
        m_y = y;
        // For example, x 10 and width 20 give m_dx 29.
        m_dx = x + dx - 1;
        m_dy = y + dy - 1;
    }

    public abstract void tick(int elapsedMillis);


}  // end class GluWidget
