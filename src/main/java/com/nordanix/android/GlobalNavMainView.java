/*
 * A web view for the global navigation dialog shows web content with a progress bar, except when
 * the selected tab is the settings page, where it paints its own screen: a tiled background, the
 * widget collection, an about header and a rounded box of wrapped about text. Layout sizes are
 * scaled from base values at construction and kept in statics. The scroll range, extent and offset
 * overrides store measured heights in fields that onDraw and onTouchEvent read. On Android 2.3 and
 * later the settings page scrolls by hand from tracked drags. setAboutText must run before the
 * settings page is drawn or measured, because both read the wrapped lines.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * Content web view of the global navigation. The settings tab is drawn
 * by this view itself; the other tabs show web content.
 */
public class GlobalNavMainView extends BaseWebView {

  /**
   * The scaled constants are set before any paint is built, so the text paint gets the scaled
   * FONT_SIZE. Both header paints copy the text paint and then override color, alignment and
   * boldness.
   */
  public GlobalNavMainView() {
    super(GameLet.instance);
    Debug.log("~~ GlobalNavMainView created");
    setId(1201);
    setWebViewClient(new GNWebViewClient(this));
    this.scaleLayoutConstants();

    this.m_textPaint = new Paint();
    this.m_textPaint.setAntiAlias(true);
    this.m_textPaint.setTextSize(FONT_SIZE);
    this.m_textPaint.setTextAlign(Paint.Align.CENTER);
    this.m_textPaint.setColor(Color.BLACK);

    this.m_headerPaint = new Paint(this.m_textPaint);
    this.m_headerPaint.setColor(0xff303030);
    this.m_headerPaint.setTextAlign(Paint.Align.LEFT);
    this.m_headerPaint.setFakeBoldText(true);

    this.m_headerHighlightPaint = new Paint(this.m_headerPaint);
    this.m_headerHighlightPaint.setColor(Color.WHITE);

    this.m_roundRectPaint = new Paint();
    this.m_roundRectPaint.setAntiAlias(true);
    this.m_roundRectPaint.setColor(0xa0ffffff);

    this.m_aboutHeader = GluUtil.getString(R.string.IDS_GNS_ABOUT);

    // The collection is not stored here; later code reaches it through
    // GNSWidgetCollection.instance. Its first width is the dialog width less padding on both
    // sides, and onDraw resets that width on every frame.
    new GNSWidgetCollection(GlobalNav.DIALOG_WIDTH - (ROUND_RECT_PADDING << 1), SECTION_TOP_MARGIN);
  }

  /**
   * Each static is recomputed from its base value rather than from its current value, so building
   * the view again does not compound the scaling.
   */
  private void scaleLayoutConstants() {
    ROUND_RECT_PADDING = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_PADDING);
    ROUND_RECT_MARGIN = GluUtil.scaleRelativeToG1(g1_ROUND_RECT_MARGIN);
    ROUND_EDGE_RADIUS = GluUtil.scaleRelativeToG1(g1_ROUND_EDGE_RADIUS);
    FONT_SIZE = GluUtil.scaleRelativeToG1(g1_FONT_SIZE);
    SECTION_TOP_MARGIN = GluUtil.scaleRelativeToG1(g1_SECTION_TOP_MARGIN);
  }

  /**
   * Padding, margin and section top margin each count twice, plus one font height per wrapped line
   * and the widgets' height. With unscaled values, 3 lines, 200 px of widgets and a 400 px view,
   * the sum is 18+36+40+45+200 = 339, so the result is 400. The stored value caps the hand scroll
   * in onTouchEvent.
   */
  public int calculateSettingsViewHeight() {
    int height = (ROUND_RECT_PADDING << 1) + (ROUND_RECT_MARGIN << 1) + (SECTION_TOP_MARGIN << 1) + getTextAreaHeight() + GNSWidgetCollection.instance.calculateHeight();
    m_fullSettingsViewHeight = Math.max(height, getHeight());
    return m_fullSettingsViewHeight;
  }

  /**
   * The text is drawn one pixel lower in the highlight paint and then in the header paint on top,
   * which leaves a light edge under the letters. The baseline sits half a font size below y.
   */
  public void drawHeader(Canvas c, String s, int y) {
    int x = ROUND_RECT_PADDING + GNSWidgetCollection.SETTINGS_INSIDE_MARGIN;
    c.drawText(s, x, y + (FONT_SIZE >> 1) + 1, m_headerHighlightPaint);
    c.drawText(s, x, y + (FONT_SIZE >> 1), m_headerPaint);
  }

  /**
   * Throws if setAboutText has not run yet, because the wrapped list is still null.
   */
  private final int getTextAreaHeight() {
    return (FONT_SIZE * m_wrappedAboutText.size());
  }

  /**
   * Wraps to the same width the box is laid out with, so each line fits inside the rounded
   * rectangle.
   */
  public void setAboutText(String aboutText) {
    m_aboutText = aboutText;
    m_wrappedAboutText = GluUtil.wrapText(aboutText, getTextAreaWidth(), m_textPaint);
  }

  /**
   * The width is the dialog width less padding and margin on both sides; a 320 px dialog with
   * unscaled values leaves 320-18-36 = 266.
   */
  private final int getTextAreaWidth() {
    return GlobalNav.DIALOG_WIDTH - (ROUND_RECT_PADDING << 1) - (ROUND_RECT_MARGIN << 1);
  }

  /**
   * Once the page history is used up, Back goes to GlobalNav's own back handling instead of
   * staying in the web view.
   */
  @Override
  protected void handleBackWithEmptyHistory() {
    GlobalNav.instance.handleBackKey();
  }

  @Override
  public void onDraw(Canvas c) {
    if (isSettings()) {
      //on API level 9 and later the settings page is scrolled by translating the canvas
      if (shouldFixBrokenSettingsScroll()) {
        c.translate(0, -m_scrollOffset);
      }

      //keep the collection width in step with the current view width
      GNSWidgetCollection.instance.setCollectionWidth(getWidth() - (ROUND_RECT_PADDING << 1));

      // y is the bottom of the page content, and the rounded box ends two paddings above it.
      final int y = calculateSettingsViewHeight();
      Drawable bg = GlobalNav.instance.GNS_IMAGES[GlobalNav.GNS_IMAGE_SETTINGS_BG];
      // The about section starts below the widgets, after the section top margin.
      int top = SECTION_TOP_MARGIN + GNSWidgetCollection.instance.calculateHeight();
      GluUtil.drawImageTiled(c, bg, 0, 0, getWidth(), calculateSettingsViewHeight());

      drawHeader(c, m_aboutHeader, top + ROUND_RECT_MARGIN);
      top += ROUND_RECT_MARGIN + FONT_SIZE;

      c.drawRoundRect(new RectF(ROUND_RECT_PADDING, top, getWidth() - ROUND_RECT_PADDING, y - (ROUND_RECT_PADDING << 1)), ROUND_EDGE_RADIUS, ROUND_EDGE_RADIUS, m_roundRectPaint);
      // ascent() is negative, so subtracting it moves the first baseline down by the text's ascent
      // plus the padding inside the box.
      top += (ROUND_RECT_PADDING - (int) m_textPaint.ascent());

      final int CX = (getWidth() >> 1);
      // Lines are centered on the view's midline, one font size apart.
      for (int ix = 0; ix < m_wrappedAboutText.size(); ix++) {
        c.drawText((String) m_wrappedAboutText.elementAt(ix), CX, top + FONT_SIZE * ix, m_textPaint);
      }

      GNSWidgetCollection.instance.paint(c);

      //undo the scroll translation
      if (shouldFixBrokenSettingsScroll()) {
        c.translate(0, m_scrollOffset);
      }
      
      // Asks for another frame, so the settings page keeps repainting while it is shown.
      invalidate();
    } else {
      super.onDraw(c);
      drawProgressBar(c);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean touchWasConsumed;
    if (isSettings()) {
      // The scroll offset is added so the widgets receive content coordinates rather than screen
      // coordinates. A consumed touch never reaches the web view.
      touchWasConsumed = GNSWidgetCollection.instance.touchReceived(event.getAction(), (int) event.getX(), (int) event.getY() + this.computeVerticalScrollOffset());
      if (touchWasConsumed) {
        return true;
      }
      if (shouldFixBrokenSettingsScroll()) {
        //track the drag distance to scroll the settings page by hand
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
          m_hackScrollLastY = y;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
          // The page moves twice the finger distance, in the opposite direction. A drag up by 10
          // px raises the scroll by 20. The result is then clamped between 0 and the full height
          // less the visible height.
          m_gingerbreadHackScroll -= ((y - m_hackScrollLastY) << 1);
          m_hackScrollLastY = y;
          if (m_gingerbreadHackScroll < 0) {
            m_gingerbreadHackScroll = 0;
          } else if (m_gingerbreadHackScroll > m_fullSettingsViewHeight - m_visibleViewHeight) {
            m_gingerbreadHackScroll = m_fullSettingsViewHeight - m_visibleViewHeight;
          }
        }
      }
    }
    touchWasConsumed = super.onTouchEvent(event);
    return touchWasConsumed;
  }

  @Override
  protected int computeVerticalScrollRange() {
    // The settings height is used only while the navigation dialog is open. Otherwise the web
    // content decides the range.
    return (isSettings() && GameLet.instance.m_gnsIsOpen) ? calculateSettingsViewHeight() : super.computeVerticalScrollRange();
  }

  @Override
  protected int computeVerticalScrollExtent() {
    // The extent is saved as the visible height used to clamp the hand scroll.
    m_visibleViewHeight = super.computeVerticalScrollExtent();
    return m_visibleViewHeight;
  }

  @Override
  protected int computeVerticalScrollOffset() {
    // The offset is stored for the canvas translation in onDraw. On the settings page it is
    // replaced by the hand-tracked value when the manual scroll applies.
    m_scrollOffset = super.computeVerticalScrollOffset();
    if (shouldFixBrokenSettingsScroll() && isSettings()) {
      m_scrollOffset = m_gingerbreadHackScroll;
    }
    return m_scrollOffset;
  }
  
  private boolean shouldFixBrokenSettingsScroll() {
    return GameLet.instance.m_platformVersionI >= GluUtil.ANDROID_OS_2_3;
  }

  protected final boolean isSettings() {
    // The selected tab's page id is settings. This is false before GlobalNav exists or its tabs are set.
    GlobalNav nav = GlobalNav.instance;
    return nav != null && nav.m_tabView.m_tabIds != null && nav.m_tabView.m_tabIds[nav.m_tabView.getSelectedTab()] == GlobalNav.GNS_PAGE_ID_SETTINGS;
  }

  public Paint m_headerPaint = null;

  public Paint m_headerHighlightPaint = null;

  public Paint m_textPaint = null;
  public String m_aboutText = null;
  public Vector m_wrappedAboutText = null;
  public Paint m_roundRectPaint = null;
  public String m_aboutHeader = null;
  /**
   * The last offset from computeVerticalScrollOffset; onDraw translates by it and then back.
   */
  public int m_scrollOffset = 0;

  /**
   * These are base sizes relative to the G1 screen. scaleLayoutConstants derives the static fields
   * below from them.
   */
  public static final int g1_ROUND_RECT_PADDING = 9;
  public static final int g1_ROUND_RECT_MARGIN = 18;
  public static final int g1_ROUND_EDGE_RADIUS = 6;
  public static final int g1_FONT_SIZE = 15;
  public static final int g1_SECTION_TOP_MARGIN = 20;
  public static int ROUND_RECT_PADDING = g1_ROUND_RECT_PADDING;
  public static int ROUND_RECT_MARGIN = g1_ROUND_RECT_MARGIN;
  public static int ROUND_EDGE_RADIUS = g1_ROUND_RECT_MARGIN;
  public static int SECTION_TOP_MARGIN = g1_SECTION_TOP_MARGIN;
  public static int FONT_SIZE = 18;
  /**
   * Starts at 1 and is set by calculateSettingsViewHeight and computeVerticalScrollExtent.
   */
  private int m_fullSettingsViewHeight = 1;
  private int m_visibleViewHeight = 1;
  private int m_gingerbreadHackScroll = 0;
  private int m_hackScrollLastY = 0;
}
