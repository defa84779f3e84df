/*
 * A pulsing info icon. tick advances a one-second clock that grows and shrinks m_scaleFactor, and
 * draw enlarges the view's shared tooltip image around its base square by that factor, tinted with
 * the view's colour filter. When the icon is clicked, the view opens a dialog from getTitle and
 * getText. Its hit area is widened through the overreach factor set in the constructor.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

//------------------------------------------------------------------
// GluTooltip.java - info (?) icon
//------------------------------------------------------------------
public class GluTooltip extends GluWidget
{
    private static final int FULL_TOOLTIP_PULSATE_TIME = 1000;

    public int m_elapsedTime = 0;
    public String m_popupText;
    public String m_popupTitle = GluUtil.getString(R.string.warning);
    public float m_scaleFactor = 1.0f;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public GluTooltip(String text)
    {
        super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_TOOLTIP);
        m_popupText = text;
        // This doubles the area that GluWidget.containsCoords accepts, so the small icon is easier
        // to touch.
        m_boundsOverreachFactor = 2.0f;
    }

    public static int getDesiredWH() {
        return GluUtil.scaleRelativeToG1(26);
    }

    //-------------------------------------------------------------------------
    // draw() - draw the tooltip icon
    //-------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas)
    {
        Drawable tooltipImg = ResFileDownloadView.instance.m_tooltipImg;
        // The image and the filter belong to the view and are shared by every tooltip, which is
        // why the filter is cleared again after drawing.
        tooltipImg.setColorFilter(ResFileDownloadView.instance.m_tooltipColorFilter);

        int wh = getDesiredWH();
        int dx = (int)(wh * m_scaleFactor);
        int dy = dx;
        // The scaled icon grows equally on each side of its base square. For example, wh 26 at
        // scale 1.2 gives dx 31 and growX 15 - 13 = 2.
        int growX = (dx >> 1) - (wh >> 1);
        int growY = (dy >> 1) - (wh >> 1);
        // The right and bottom edges are inclusive (wh - 1) and are pushed out by the same growth
        // as the left and top edges.
        tooltipImg.setBounds(m_x - growX, m_y - growY, m_x + wh - 1 + growX, m_y + wh - 1 + growY);
        tooltipImg.draw(canvas);

        // Clear the filter again after drawing
        tooltipImg.setColorFilter(null);
    }

    //-------------------------------------------------------------------------
    // tick()
    //-------------------------------------------------------------------------
    @Override
    public void tick(int elapsedMillis)
    {
        m_elapsedTime += elapsedMillis;
        // The clock wraps every 1000 ms. The first half scales the icon up and the second half
        // scales it down, each as a rise and a fall of 250 ms.
        m_elapsedTime %= FULL_TOOLTIP_PULSATE_TIME;
        if (m_elapsedTime < (FULL_TOOLTIP_PULSATE_TIME >> 1)) {
            int measuredTime = m_elapsedTime;
            if (measuredTime > (FULL_TOOLTIP_PULSATE_TIME >> 2)  )
                measuredTime = (FULL_TOOLTIP_PULSATE_TIME >> 1) - measuredTime;
            // Elapsed 300 is past 250, so it folds to 500 - 300 = 200 and the scale is 1 + 200 /
            // 2000 = 1.1. The peak is 1.125 at 250 ms.
            m_scaleFactor = 1.0f + (measuredTime / (FULL_TOOLTIP_PULSATE_TIME * 2.0f));
        }
        else {
            int measuredTime = (m_elapsedTime - (FULL_TOOLTIP_PULSATE_TIME >> 1));
            if (measuredTime > (FULL_TOOLTIP_PULSATE_TIME >> 2)  )
                measuredTime = (FULL_TOOLTIP_PULSATE_TIME >> 1) - measuredTime;
            // Elapsed 800 gives 300, which folds to 200, so the scale is 0.9. The smallest scale
            // is 0.875 at 750 ms.
            m_scaleFactor = 1.0f - (measuredTime / (FULL_TOOLTIP_PULSATE_TIME * 2.0f));
        }
    } // end tick

    public String getTitle()
    {
        return m_popupTitle;
    }

    public String getText()
    {
        return m_popupText;
    }

}  // end class GluTooltip
