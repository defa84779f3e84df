package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

//------------------------------------------------------------------
// GluTitlebar.java - a title bar with a tiled background and a label
//------------------------------------------------------------------
public class GluTitlebar extends GluWidget
{
    public Paint m_paint = null;
    public String m_label = null;


    //-------------------------------------------------------------------------
    // Default constructor
    //-------------------------------------------------------------------------
    public GluTitlebar(String s)
    {
        // The titlebar Paint is shared with the view, so changes affect every titlebar.
        super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_GENERIC);
        m_label = s;
        m_paint = ResFileDownloadView.instance.m_titlebarPaint;
    }

    public static int getDesiredHeight() {
        return GluUtil.scaleRelativeToG1(38);
    }

    public static int getDesiredWidth() {
        return GluUtil.scaleRelativeToG1(32);
    }

    //-------------------------------------------------------------------------
    // draw() - tile the background image across the bar and draw the label
    //-------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas)
    {
        // Draw the background
        Drawable barImg = GluUtil.getDrawable(R.drawable.orange_tile);
        int barHeight = getDesiredHeight();
        int barWidth = getDesiredWidth();
        // Tiles of fixed width are drawn from m_x while x is below m_dx, so the last tile may run
        // past the right edge. Each tile is the desired height, whatever the bounds are.
        for (int x = m_x; x < m_dx; x += barWidth) {
            barImg.setBounds(x, m_y, x + barWidth, m_y + barHeight);
            barImg.draw(canvas);
        }
        // Draw the text
        canvas.drawText(m_label, m_x + 10, m_y + ((m_dy - m_y) / 2) + (m_paint.getTextSize() / 2), m_paint);
    }

    @Override
    public void setBounds(int x, int y, int dx, int dy)
    {
        // The given dy is ignored, and we always use the desired height
        super.setBounds(x, y, dx, getDesiredHeight());
    }

    @Override
    public void tick(int elapsedTime) {}

}  // end class GluTitlebar
