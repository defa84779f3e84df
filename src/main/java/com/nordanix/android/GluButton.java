/*
 * A push button widget. setBounds fixes its height to a scaled constant, copies the inclusive
 * edges into a Rect and word-wraps the label to the given width. draw paints that Rect and the
 * wrapped lines, using the selected style while pointerActive is true. Its text paint comes from
 * the view's static instance, so that view's init must run before a button is built.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

//------------------------------------------------------------------
// GluButton.java - a labeled button UI element
//------------------------------------------------------------------
public class GluButton extends GluWidget
{
    public String m_label;          // text label on button
    public Vector m_wrappedLabel;   // label as a vector of wrapped lines
    public Rect m_rectBounds = new Rect();
    public Paint m_paint;

    //-------------------------------------------------------------------------
    // Default constructors
    //-------------------------------------------------------------------------
    public GluButton(String label)
    {
        super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_GENERIC);
        m_label = label;
        m_paint = ResFileDownloadView.instance.m_buttonPaint;
    }

    public GluButton(String label, int widgetID)
    {
        super(ResFileDownloadView.instance, widgetID);
        m_label = label;
        m_paint = ResFileDownloadView.instance.m_buttonPaint;
    }

    public static int getDesiredHeight() {
        return GluUtil.scaleRelativeToG1(61);
    }

    // ----------------------------------
    // draw() .. for drawing in main draw
    // ----------------------------------
    @Override
    public void draw(Canvas canvas)
    {
        GluUtil.paintButton(canvas, m_rectBounds, (pointerActive ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT), m_wrappedLabel, m_paint);
    }

    @Override
    public void setBounds(int x, int y, int dx, int dy)
    {
        // The dy argument is ignored. Afterwards m_dy holds the inclusive bottom edge, so y 545
        // with a scaled height of 61 gives 605.
        super.setBounds(x, y, dx, getDesiredHeight());
        m_rectBounds.left = m_x;
        m_rectBounds.top = m_y;
        m_rectBounds.right = m_dx;
        m_rectBounds.bottom = m_dy;
        // The label is wrapped to the dx width argument, not to m_dx - m_x, which is one less.
        m_wrappedLabel = GluUtil.wrapText(m_label, dx, m_paint);
    }

    @Override
    public void tick(int elapsedMillis) {
    }

}  // end class GluButton
