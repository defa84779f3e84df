/*
 * A block of centred, word-wrapped text. The text is re-wrapped whenever the bounds or the text
 * change, and draw lays out the wrapped lines with the view's shared text-area paint. setBounds or
 * setText must run before draw, because draw reads the wrapped lines.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

//------------------------------------------------------------------
// GluTextArea.java - a non-scrolling word-wrap text display
//------------------------------------------------------------------
public class GluTextArea extends GluWidget
{
    public Paint m_paint;
    public String m_text;
    public Vector m_wrappedText;

    //-------------------------------------------------------------------------
    // Default constructor
    //-------------------------------------------------------------------------
    public GluTextArea(String s)
    {
        super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_GENERIC);
        m_text = s;
        m_paint = ResFileDownloadView.instance.m_textAreaPaint;
    }

    //-------------------------------------------------------------------------
    // draw() - draw the wrapped text 
    //-------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas)
    {
        float textSize = m_paint.getTextSize();
        int numStrings = m_wrappedText.size();
        // The lines are not centred as a block. The first baseline sits half a text size below the
        // middle of the bounds, and each later line is one text size lower; m_y 37, m_dy 544 and
        // size 24 give baselines 302 and 326.
        int center = m_y + ((m_dy - m_y) / 2);
        for (int i = 0; i < numStrings; ++i) {
            String output = (String)m_wrappedText.elementAt(i);
            // draw text!
            float start = (i * textSize) + center + (textSize / 2);
            // The x is the middle of the bounds, which works because the paint built in the view's
            // init is centre-aligned.
            canvas.drawText(output, m_x + ((m_dx - m_x) / 2), start, m_paint);
        }
    }

    @Override
    public void setBounds(int x, int y, int dx, int dy)
    {
        super.setBounds(x, y, dx, dy);
        m_wrappedText = GluUtil.wrapText(m_text, dx, m_paint);
    }

    public void setText(String s)
    {
        m_text = s;
        // The text is wrapped to m_dx - m_x, which is one pixel narrower than the width that
        // setBounds used.
        m_wrappedText = GluUtil.wrapText(m_text, m_dx - m_x, m_paint);
    }

    @Override
    public void tick(int elapsedMillis) {}

}  // end class GluTextArea
