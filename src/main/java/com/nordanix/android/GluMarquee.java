package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Scrolls text wider than its bounds, pausing REPEAT_DELAY ms at the start of each cycle. Narrower
 * text is drawn once, unmoved.
 */
public class GluMarquee extends GluWidget {
    public int m_delayTimer = REPEAT_DELAY;
    public int m_offset = 0;
    public String m_text = null;
    public int m_textWidth;

    public Paint m_paint = null;
    public Paint m_paintNonMarquee = null;

    // time in ms
    public static final int REPEAT_DELAY = 1000;
    public final int g1_PIXELS_PER_SECOND    = 30;
    public final int g1_PIXELS_BETWEEN_REPEAT = 100;
    public int PIXELS_PER_SECOND = 0;
    public int PIXELS_BETWEEN_REPEAT = 0;

    public int m_cycleTimeElapsed = 0;

    public GluMarquee(String s) {
        super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_GENERIC);
        setPixelsPerSecond(g1_PIXELS_PER_SECOND);
        setPixelsBetweenRepeat(g1_PIXELS_BETWEEN_REPEAT);
        m_paint = ResFileDownloadView.instance.m_marqueePaint;
        m_paintNonMarquee = ResFileDownloadView.instance.m_textAreaPaint;
        setText(s);
    }

    //-------------------------------------------------------------------------
    // draw() - draw the marquee at the specified position.
    // If the text is wider than the marquee's range, draw two scrolling
    // instances of the text; otherwise draw it once, unscrolled.
    //-------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas)
    {
        // m_dx is the inclusive right edge, so m_dx - m_x is the usable width.
        final boolean repeat = (m_textWidth > (m_dx - m_x));
        if (repeat) {
            float textSize = m_paint.getTextSize();
            canvas.save();
            canvas.clipRect(m_x, 0, m_dx, GluUtil.getScreenHeight());
            // Drawing is clipped to the marquee's columns, so text scrolling out at the left is
            // hidden.
            canvas.drawText(m_text, m_x - m_offset, m_y + (textSize/2), m_paint);
            // draw again after the gap so the repeat follows seamlessly
            canvas.drawText(m_text, m_x - m_offset + m_textWidth + PIXELS_BETWEEN_REPEAT, (textSize/2) + m_y, m_paint);
            canvas.restore();
        }
        else {
            float textSize = m_paintNonMarquee.getTextSize();
            canvas.drawText(m_text, m_x + (m_dx - m_x) / 2, (textSize/2) + m_y, m_paintNonMarquee);
        }
    }

    public void setPixelsBetweenRepeat(int pixels)
    {
        PIXELS_BETWEEN_REPEAT = GluUtil.scaleRelativeToG1(pixels);
    }

    public void setPixelsPerSecond(int pixels)
    {
        PIXELS_PER_SECOND = GluUtil.scaleRelativeToG1(pixels);
    }

    public void setText(String s)
    {
        m_text = s;
        m_textWidth = (int)GluUtil.getStringWidth(m_text, m_paint);
    }

    @Override
    public void tick(int elapsedTime)
    {
        m_delayTimer -= elapsedTime;

        if (m_delayTimer <= 0) {
            // adjust the offset to make the text scroll
            m_offset = (m_cycleTimeElapsed * PIXELS_PER_SECOND) / 1000;
            m_cycleTimeElapsed += elapsedTime;

            if (m_offset >= m_textWidth + PIXELS_BETWEEN_REPEAT) {
                // we're done, wait again and enable scroll
                m_offset = 0;
                m_delayTimer = REPEAT_DELAY;
                m_cycleTimeElapsed = 0;
            }
        }
    }   //end tick()

}  // end class GluMarquee
