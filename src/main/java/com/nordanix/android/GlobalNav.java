/*
 * Builds and runs an in-game overlay dialog: a vertical layout holding a title bar, a main content
 * page and a bottom tab bar. The constructor registers the static instance, loads images, rescales
 * the base layout sizes to the screen and fills the per-page icon and label arrays. init() then
 * stacks the three views once. Touching a tab in GlobalNavTabView calls setTab, which records the
 * selection and loads the page URL built by getCurrentTabURL into the main view.
 * GlobalNavTitleView shows the current tab label, a close button and, when a push link is
 * configured, an animated button that calls the game's moreGamesLaunch; both views redraw
 * continuously.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Vector;

/**
 * Owns the state that both nested views read through the static instance: tab images and labels,
 * the app id and the push link. The size fields are static, so constructing a second instance
 * rescales them again for everyone.
 */
public class GlobalNav extends LinearLayout
{
  public static final String URL_SERVER = "http://apps.vendor.example/";
  
  public static final String URL_FEEDBACK            = "gnav/feedback/";
  public static final String URL_BLOG                = "gnav/content/blog/";
  public static final String URL_GAMES               = "gnav/content/game/";
  public static final String URL_HIGHSCORE           = "gnav/highscore/?uid=%s&sk=%s";
  
  /**
   * getCurrentTabURL fills this with the app id in the first %s and the device id in the second.
   */
  public static final String REQUIRED_PARAMETER = "&src=%s&p=android&n=facebook&l=en_US&mobid=%s";
  public static final String REDIRECT_TO_APPSTORE_SCAN_MASK = "http://gcs.vendor.example/gcs/android/android.jsp?t=%s&src=";
  
  public static final int GNS_DEFAULT_NEWS_INTERVAL = 62;
  public static final String URL_NEWS_REQUEST_FORMAT = "gnav/content/updates/%s/%s";
  
  public static final String ERROR_STRING_SCAN_MASK = "{\"blog\":%d, \"game\":%d}";
  public static final String NEWS_STRING_SCAN_MASK = "{\"blog\":%d, \"game\":%d}";

  //// EVENTS! ////
  public static final int GNS_EVENT_START                      = 1; // launch 
  public static final int GNS_EVENT_STOP                       = 2; // quit
  public static final int GNS_EVENT_SET_VALID_TABS             = 3; // populate visible tabs
  public static final int GNS_EVENT_SET_DEFAULT_TAB            = 4; // set default tab index
  public static final int GNS_EVENT_SET_ABOUT_TEXT             = 5; // set about text
  public static final int GNS_EVENT_SET_APP_ID                 = 6; // set app id
  public static final int GNS_EVENT_SET_LOCALE                 = 7; // set locale
  public static final int GNS_EVENT_IS_VISIBLE                 = 8; // query

  public static final int GNS_EVENT_ADD_SELECTOR               = 9; // add widget type Selector
  public static final int GNS_EVENT_ADD_SLIDER                 = 10; // add widget type slider
  public static final int GNS_EVENT_ADD_BUTTON                 = 11; // add widget type button
  public static final int GNS_EVENT_ADD_SWITCH                 = 12; // add widget type switch
  public static final int GNS_EVENT_SELECTOR_ADD_OPTION        = 13; // add option to current selector
  public static final int GNS_EVENT_SELECTOR_SET_DEFAULT_OPTION   = 14; // set id of current option
  public static final int GNS_EVENT_BUTTON_ADD_TEXT            = 15; // add text to current button
  
  public static final int GNS_CALLBACK_ID_FINISHED             = 256;

  //// PAGE IDS ////
  public static final int GNS_PAGE_ID_SETTINGS           = 0;
  public static final int GNS_PAGE_ID_HIGHSCORE          = 1;
  public static final int GNS_PAGE_ID_BLOG               = 2;
  public static final int GNS_PAGE_ID_GAMES              = 3;
  public static final int GNS_PAGE_ID_FEEDBACK           = 4;
  public static final int GNS_PAGE_ID_LAST               = 5;

  //// PUBLIC VARIABLES ////
  public final static int PADDING               = 4;

  //////  g1 sizes
  private final static int g1_TITLE_HEIGHT              = 50;
  private final static int g1_TAB_HEIGHT                = 55;
  private final static int g1_SWITCH_CELL_HEIGHT        = 25;
  private final static int g1_SWITCH_CELL_LEFT_OFFSET   = 8;
  private final static int g1_SWITCH_CELL_TOP_OFFSET    = 12;
  private final static int g1_SETTINGS_MUSIC_SLIDER_HEIGHT = 40;
  private final static int g1_SETTINGS_MUSIC_SLIDER_WIDTH  = 150;
  private final static int g1_SETTINGS_CELL_HEIGHT      = 50;
  private final static int g1_ABOUT_CELL_HEIGHT         = 100;
  private final static int g1_BUTTON_CELL_LEFT_OFFSET   = 30;
  private final static int g1_BUTTON_CELL_TOP_OFFSET    = 5;
  private final static int g1_BUTTON_CELL_BUTTON_HEIGHT = 40;	
  private final static int g1_SETTINGS_SOUND_SWITCH_WIDTH= 60;
  private final static int g1_SETTINGS_SOUND_SWITCH_HEIGHT = 40;
  
  /**
   * Working sizes start equal to their g1 base values and are overwritten with scaled ones by
   * scaleLayoutConstants when a GlobalNav is constructed; code that reads them before then sees
   * unscaled values.
   */
  public static int  SETTINGS_SOUND_SWITCH_WIDTH             = g1_SETTINGS_SOUND_SWITCH_WIDTH;
  public static int  SETTINGS_SOUND_SWITCH_HEIGHT            = g1_SETTINGS_SOUND_SWITCH_HEIGHT;
  public static int  SWITCH_CELL_HEIGHT                      = g1_SWITCH_CELL_HEIGHT;
  public static int  SWITCH_CELL_LEFT_OFFSET                 = g1_SWITCH_CELL_LEFT_OFFSET;
  public static int  SWITCH_CELL_TOP_OFFSET                  = g1_SWITCH_CELL_TOP_OFFSET;
  public static int  SETTINGS_MUSIC_SLIDER_HEIGHT            = g1_SETTINGS_MUSIC_SLIDER_HEIGHT;
  public static int  SETTINGS_MUSIC_SLIDER_WIDTH             = g1_SETTINGS_MUSIC_SLIDER_WIDTH;
  public static int  SETTINGS_CELL_HEIGHT                    = g1_SETTINGS_CELL_HEIGHT;
  public static int  ABOUT_CELL_HEIGHT                       = g1_ABOUT_CELL_HEIGHT;
  public static int  BUTTON_CELL_LEFT_OFFSET                 = g1_BUTTON_CELL_LEFT_OFFSET;
  public static int  BUTTON_CELL_TOP_OFFSET                  = g1_BUTTON_CELL_TOP_OFFSET;
  public static int  BUTTON_CELL_BUTTON_HEIGHT               = g1_BUTTON_CELL_BUTTON_HEIGHT;
  public static int  TITLE_HEIGHT                            = g1_TITLE_HEIGHT;
  public static int  TAB_HEIGHT                              = g1_TAB_HEIGHT;
  /**
   * The dialog size is not scaled, only clamped to the screen minus 30 pixels; because the clamp
   * takes the minimum with the current value, repeated construction can only shrink it.
   */
  public static int  DIALOG_HEIGHT                           = 448;
  public static int  DIALOG_WIDTH                            = 288;
  //////  End g1 sizes

  public static final int      VIEW_COLOR                    = 0xFFFFFFFF;
  public static final int      GLU_COLOR                     = 0xFFF6AF22;

  /**
   * Four-stop gradients passed to drawGradientRect; TAB_GRADIENT_ACTIVE marks the selected tab and
   * TAB_GRADIENT_PRESSED a tab that is under a finger but not selected.
   */
  public static final int[]    TITLE_GRADIENT_COLORS         = {0xFF404040, 0xFF303030, 0xFF282828, 0xFF181818};
  public static final int[]    TAB_GRADIENT_NORMAL           = {0xFF606060, 0xFF505050, 0xFF484848, 0xFF383838};
  public static final int[]    TAB_GRADIENT_ACTIVE           = {0xFF808080, 0xFF707070, 0xFF686868, 0xFF585858};
  public static final int[]    TAB_GRADIENT_PRESSED          = {0xFFFFBA40, 0xFFEFAA3C, 0xFFE7A334, 0xFFD79330};

  /**
   * Set by the constructor to the most recently built GlobalNav; the nested views reach it for
   * setTab, the push link and the current tab.
   */
  public static GlobalNav instance = null;

  /**
   * Created in init from DIALOG_WIDTH and DIALOG_HEIGHT as they stand after scaling; stays null
   * until init runs.
   */
  public LinearLayout.LayoutParams DIALOG_PARAMS = null;

  //// MEMBER VARIABLES ////

  // primary visual elements
  public LinearLayout            m_layout = null;
  public GlobalNavTitleView      m_titleView = null;
  public GlobalNavMainView       m_mainView = null;
  public GlobalNavTabView        m_tabView = null;

  public int                     m_viewHeight = 1;

  /**
   * Guards init so the views are stacked only once.
   */
  public boolean                 m_isInit = false;

  public Drawable[]              GNS_IMAGES             = new Drawable[GNS_IMAGE_COUNT];
  /**
   * Indexes into GNS_IMAGES, which is sized by GNS_IMAGE_COUNT; a new entry needs that count raised
   * too.
   */
  public static final int GNS_IMAGE_ABOUT            = 0;
  public static final int GNS_IMAGE_GAME_BUTTON      = 1;
  public static final int GNS_IMAGE_BLOG             = 2;
  public static final int GNS_IMAGE_BUTTON_BG        = 3;
  public static final int GNS_IMAGE_FEEDBACK         = 4;
  public static final int GNS_IMAGE_GAMES            = 5;
  public static final int GNS_IMAGE_HIGHSCORE        = 6;
  public static final int GNS_IMAGE_SETTINGS         = 7;
  public static final int GNS_IMAGE_SETTINGS_BG      = 8;
  public static final int GNS_IMAGE_COUNT            = 9;
  /**
   * Indexed by page id (GNS_PAGE_ID_*), not by on-screen position; filled once by fillTabArrays
   * from GNS_IMAGES.
   */
  public Drawable[]              GNS_TAB_IMAGES         = new Drawable[GNS_PAGE_ID_LAST];
  public String[]                GNS_TAB_STRINGS        = new String[GNS_PAGE_ID_LAST];

  public String                  m_appID = null; // for some requests

  public File                    m_aboutFile = null;
  /**
   * setTab sets this to true on each tab change; nothing in this class clears it.
   */
  public boolean                 m_destroyHistory = false;

  /**
   * Read from the native properties in the constructor, with blank values turned into null; a
   * non-null link both shows the animated title button and lets it launch.
   */
  public String                  m_pushLink = null;
  //// METHODS ////

  private void createGNSImages()
  {
    // Must run before fillTabArrays, which copies these references into the tab arrays; each slot
    // matches a GNS_IMAGE_* index.
    GNS_IMAGES[GNS_IMAGE_ABOUT]        = GluUtil.getDrawable(R.drawable.gms_ic_about);
    GNS_IMAGES[GNS_IMAGE_GAME_BUTTON]  = GluUtil.getDrawable(R.drawable.gms_logo);
    GNS_IMAGES[GNS_IMAGE_BLOG]         = GluUtil.getDrawable(R.drawable.gms_ic_blog);
    GNS_IMAGES[GNS_IMAGE_BUTTON_BG]    = GluUtil.getDrawable(R.drawable.gms_buttonbg);
    GNS_IMAGES[GNS_IMAGE_FEEDBACK]     = GluUtil.getDrawable(R.drawable.gms_ic_feedback);
    GNS_IMAGES[GNS_IMAGE_GAMES]        = GluUtil.getDrawable(R.drawable.gms_ic_game);
    GNS_IMAGES[GNS_IMAGE_HIGHSCORE]    = GluUtil.getDrawable(R.drawable.gms_ic_highscore);
    GNS_IMAGES[GNS_IMAGE_SETTINGS]     = GluUtil.getDrawable(R.drawable.gms_ic_settings);
    GNS_IMAGES[GNS_IMAGE_SETTINGS_BG]  = GluUtil.getDrawable(R.drawable.settingsbg);		
  }

  private void fillTabArrays()
  {
    // The settings tab doubles as an about tab: with a widget collection that should paint, it
    // gets the settings icon and the g2 label, otherwise the about icon and the g1 label. This is
    // decided once, at construction.
    if ((GNSWidgetCollection.instance != null && GNSWidgetCollection.instance.shouldPaint()))
      GNS_TAB_IMAGES[GNS_PAGE_ID_SETTINGS] = GNS_IMAGES[GNS_IMAGE_SETTINGS];
    else
      GNS_TAB_IMAGES[GNS_PAGE_ID_SETTINGS] = GNS_IMAGES[GNS_IMAGE_ABOUT];
    GNS_TAB_IMAGES[GNS_PAGE_ID_HIGHSCORE]= GNS_IMAGES[GNS_IMAGE_HIGHSCORE];
    GNS_TAB_IMAGES[GNS_PAGE_ID_BLOG]     = GNS_IMAGES[GNS_IMAGE_BLOG];
    GNS_TAB_IMAGES[GNS_PAGE_ID_GAMES]    = GNS_IMAGES[GNS_IMAGE_GAMES];
    GNS_TAB_IMAGES[GNS_PAGE_ID_FEEDBACK] = GNS_IMAGES[GNS_IMAGE_FEEDBACK];
    if ((GNSWidgetCollection.instance != null && GNSWidgetCollection.instance.shouldPaint()))
      GNS_TAB_STRINGS[GNS_PAGE_ID_SETTINGS] = GluUtil.getString(R.string.gms_g2_strings_tab_settings_label);      
    else
      GNS_TAB_STRINGS[GNS_PAGE_ID_SETTINGS] = GluUtil.getString(R.string.gms_g1_strings_tab_settings_label);
    GNS_TAB_STRINGS[GNS_PAGE_ID_HIGHSCORE]= GluUtil.getString(R.string.gms_g1_strings_tab_highscore_label);
    GNS_TAB_STRINGS[GNS_PAGE_ID_BLOG]     = GluUtil.getString(R.string.gms_g1_strings_tab_blog_label);
    GNS_TAB_STRINGS[GNS_PAGE_ID_GAMES]    = GluUtil.getString(R.string.gms_g1_strings_tab_games_label);
    GNS_TAB_STRINGS[GNS_PAGE_ID_FEEDBACK] = GluUtil.getString(R.string.gms_g1_strings_tab_feedback_label);
  }

  
  /*
   *  Scale g1 applicable constants to the current screen.
   */
  private void scaleLayoutConstants() {
	  // Each working size is recomputed from its fixed g1 base, so calling this again does not
	  // compound the scaling.
	  SETTINGS_SOUND_SWITCH_WIDTH = GluUtil.scaleRelativeToG1(g1_SETTINGS_SOUND_SWITCH_WIDTH );
	  SETTINGS_SOUND_SWITCH_HEIGHT =  GluUtil.scaleRelativeToG1(g1_SETTINGS_SOUND_SWITCH_HEIGHT );
	  SWITCH_CELL_HEIGHT = GluUtil.scaleRelativeToG1(g1_SWITCH_CELL_HEIGHT);  	  
	  SWITCH_CELL_LEFT_OFFSET = GluUtil.scaleRelativeToG1(g1_SWITCH_CELL_LEFT_OFFSET); 
	  SWITCH_CELL_TOP_OFFSET= GluUtil.scaleRelativeToG1(g1_SWITCH_CELL_TOP_OFFSET);
	  SETTINGS_MUSIC_SLIDER_HEIGHT= GluUtil.scaleRelativeToG1(g1_SETTINGS_MUSIC_SLIDER_HEIGHT);
	  SETTINGS_MUSIC_SLIDER_WIDTH = GluUtil.scaleRelativeToG1(g1_SETTINGS_MUSIC_SLIDER_WIDTH); 
	  SETTINGS_CELL_HEIGHT= GluUtil.scaleRelativeToG1(g1_SETTINGS_CELL_HEIGHT); 
	  ABOUT_CELL_HEIGHT= GluUtil.scaleRelativeToG1(g1_ABOUT_CELL_HEIGHT);
	  BUTTON_CELL_LEFT_OFFSET= GluUtil.scaleRelativeToG1(g1_BUTTON_CELL_LEFT_OFFSET);    
	  BUTTON_CELL_TOP_OFFSET= GluUtil.scaleRelativeToG1(g1_BUTTON_CELL_TOP_OFFSET);   
	  BUTTON_CELL_BUTTON_HEIGHT= GluUtil.scaleRelativeToG1(g1_BUTTON_CELL_BUTTON_HEIGHT);
	  TITLE_HEIGHT= GluUtil.scaleRelativeToG1(g1_TITLE_HEIGHT);
	  TAB_HEIGHT= GluUtil.scaleRelativeToG1(g1_TAB_HEIGHT);
	  // Example: on a 240-pixel-wide screen, DIALOG_WIDTH becomes min(288, 210) = 210.
	  DIALOG_WIDTH = Math.min(DIALOG_WIDTH,GluUtil.getScreenWidth()-30);// Clip to at most full screen size with a minimum of 15 pixels on each side.
	  DIALOG_HEIGHT = Math.min( DIALOG_HEIGHT,GluUtil.getScreenHeight()-30); // Clip to at most full screen with a minimum of 15 pixels on each side.

  }

  /*
   * Return the current tab name for display on the overlay
   */
  public String getCurrentTabString()
  {
    // setValidTabs must have run, since m_tabIds is read here. getSelectedTab gives a position
    // among the visible tabs, and m_tabIds maps it to a page id. Example: with tabs {0,2,3}
    // visible, position 1 gives page 2 and so the blog label.
    int tabId = m_tabView.m_tabIds[m_tabView.getSelectedTab()];
    return GNS_TAB_STRINGS[tabId];
  }
  /*
   * Return the URL of the page shown in the current tab
   */
  public String getCurrentTabURL()
  {
    int tabId = m_tabView.m_tabIds[m_tabView.getSelectedTab()];
    String urlAppID = m_appID;
    String mobId = GameLet.instance.m_deviceID;
    String url = new String (URL_SERVER);
    // Only blog, games and feedback get the parameter string; highscore returns a fixed address,
    // and any other id, including settings, logs a warning and returns a fallback address.
    if (tabId == GNS_PAGE_ID_HIGHSCORE)
      return "http://www.sample-site.example/yt_market_test.htm";
    else if (tabId == GNS_PAGE_ID_BLOG) 
      url += URL_BLOG +"?" ;
    else if (tabId == GNS_PAGE_ID_GAMES)
      url += URL_GAMES  +"?";
    else if (tabId == GNS_PAGE_ID_FEEDBACK)
      url += URL_FEEDBACK +"?";
    else
    {
      Debug.log ("Warning: getCurrentTabURL() called in invalid tab.");
      return "http://www.vendor.example";
    }
    // Example: on the games tab the result is URL_SERVER, URL_GAMES and '?', then
    // REQUIRED_PARAMETER with m_appID and the device id in its two %s slots; a null id is
    // formatted as the text null.
    url += String.format(REQUIRED_PARAMETER, urlAppID, mobId); 
    Debug.log ("GNS URL: " + url);
    return url;
  }

  /*
   * Handle back button. Return to the playable interface. 
   */
  public void handleBackKey()
  {
    // Only the settings page closes the dialog on back; on other pages this method does nothing.
    if (m_mainView.isSettings())
      GameLet.instance.closeGNSDialog();
  }
  /*
   * INIT
   */
  public void init()
  {
    // Runs once and needs the scaled sizes set by the constructor. The main page takes the height
    // left over: at unscaled sizes that is 448 - 55 - 50 = 343.
    if (!m_isInit)
    {
      m_isInit = true;
      Debug.log("~~ GlobalNav.init()");
      DIALOG_PARAMS = new LinearLayout.LayoutParams(DIALOG_WIDTH, DIALOG_HEIGHT);

      // title, page and tab bar stack top to bottom in this layout
      m_layout = this;
      m_layout.setOrientation(VERTICAL);
      m_layout.setBackgroundColor(VIEW_COLOR);

      // New title and tab views are created here, and these are the ones added to the layout and
      // later reached through m_titleView and m_tabView.
      m_titleView = new GlobalNavTitleView(this);
      addView(m_titleView, DIALOG_WIDTH, TITLE_HEIGHT);

      m_mainView = new GlobalNavMainView();
      addView(m_mainView, DIALOG_WIDTH, DIALOG_HEIGHT - TAB_HEIGHT - TITLE_HEIGHT);

      m_tabView = new GlobalNavTabView(this);
      addView(m_tabView, DIALOG_WIDTH, TAB_HEIGHT);

      m_titleView.setFocusable(false);
      // Only the main page can take focus, so key events reach it rather than the title or tab
      // bars.
      m_mainView.setFocusable(true);
      m_tabView.setFocusable(false);

      m_mainView.requestFocus();

    }
  }
  /*
   * setAboutText
   */
  public void setAboutText(String aboutHTML)
  {
    Vector aboutPage = new Vector();
    aboutPage.add("<html><head></head><body>");
    aboutPage.add(aboutHTML);
    aboutPage.add("</body></html>");

    m_mainView.setAboutText(aboutHTML);
  }
  /**
   * @param appID
   */
  public void setAppID(String appID)
  {
    m_appID = appID;
  }
  /**
   * setTab
   */
  public void setTab(int index)
  {
    // index is a position in m_tabView.m_tabIds, not a page id, because getCurrentTabURL looks the
    // selection up through that array.
    m_tabView.setSelectedTab(index);
    m_destroyHistory = true;
    // The settings page has no URL, so an empty HTML document replaces the web content.
    if (!m_mainView.isSettings())
      m_mainView.loadUrl(getCurrentTabURL());
    else
      m_mainView.loadData("<html><body></body></html>", "text/html", "utf-8");
    m_mainView.invalidate();
  }

  /**
   * Build the tab id array based on the tabs that are turned on
   * @param valid
   */
  public void setValidTabs(boolean[] valid)
  {
    // valid is indexed by page id and must not be null; its length should not exceed
    // GNS_PAGE_ID_LAST, since each true index later indexes GNS_TAB_IMAGES and GNS_TAB_STRINGS.
    m_tabView.setVisibleTabs(valid);
  }

  public GlobalNav()
  {
    // GameLet.instance must already exist; it serves as the view context here and supplies the
    // native properties below.
    super(GameLet.instance);

    // Assigned before the child views are built, since their drawing and touch code read
    // GlobalNav.instance.
    instance = this;

    m_pushLink = (String) GameLet.instance.m_nativeProperties.get("Glu-Upsell-URL");
    if(m_pushLink != null &&  m_pushLink.trim().equals(""))
    	m_pushLink = null;
    
    // Order matters: images must be loaded before fillTabArrays copies them, and scaling must
    // happen before init sizes the layout.
    createGNSImages();
    scaleLayoutConstants();
    fillTabArrays();

    m_titleView = new GlobalNavTitleView(this);
    m_tabView = new GlobalNavTabView(this);
  }

  /**
   * Bottom bar that splits its width evenly among the visible tabs, draws gradients, separators,
   * icons and labels, and turns a press and release on one tab into GlobalNav.setTab.
   */
  public static class GlobalNavTabView extends View
  {
	final GlobalNav globalNav; // parent
	
	public boolean[]  m_visibleTabs = null;
	public int[]      m_tabIds = null; 						// ids of the visible tabs, in display order
	/**
	 * -1 means no tab is under a finger; it is set on touch down and cleared on touch up.
	 */
	public int        m_pressedTab = -1;
	/**
	 * Position among the visible tabs, not a page id.
	 */
	public int        m_selectedTab = 0;
	
	private Paint     m_linePaint = null;
	private Paint     m_imagePaint = null;
	private Paint     m_textPaint = null;

	private LightingColorFilter m_iconSelectedFilter = null;
	private LightingColorFilter m_iconPressedFilter = null;
	
  /**
   * getPressedTab
   * 
   * @param i_x - x coordinate
   * @return Identifies the index of the tab at (i_x,i_y), or -1 if none
   */
  private int getPressedTab(int i_x, int i_y)
  {
	    // Each tab gets width/count pixels. Example: width 288 with 4 tabs gives 72, so x = 150
	    // maps to 150/72 = 2. An x past the last full cell can give count or more, which the touch
	    // handler range-checks.
	    if (m_tabIds != null && i_y >= 0 && i_y < getHeight())
	      return (i_x / (getWidth()/m_tabIds.length));
	      
	    return -1;  // (i_y < 0 || i_y >= getHeight())
  }
  /*
   * Return the number of visible tabs
   */
  private int numVisibleTabs()
  {
    int ret  = 0;
    if (m_visibleTabs != null)
    {
      for (int i =0; i < m_visibleTabs.length; i++)
        if (m_visibleTabs[i])
          ret++;
    }
    return ret;
  }
 
  public int getSelectedTab()
  {
    return m_selectedTab;
  }
  
  /*
   * ON DRAW
   */
  @Override
  public void onDraw(Canvas i_canvas)
  {
    // setValidTabs must run first; until then nothing is drawn.
    if (m_tabIds == null)
    {
      Debug.log ("GlobalNavTabView warning: Attempted to draw before tabs determined.");
      return;
    }

    for (int i = 0; i < m_tabIds.length; i++)
    {
      int[] gradient; 
      // The selected tab wins over the pressed one, so pressing the current tab shows no press
      // highlight.
      if      (i == m_selectedTab)  gradient = GlobalNav.TAB_GRADIENT_ACTIVE;
      else if (i == m_pressedTab)   gradient = GlobalNav.TAB_GRADIENT_PRESSED;
      else                          gradient = GlobalNav.TAB_GRADIENT_NORMAL;
    
      // Cell edges use width*i/count, so rounding spreads across the cells and the last cell ends
      // exactly at the right edge.
      GluUtil.drawGradientRect(i_canvas, gradient, true, getWidth()*i/m_tabIds.length, 0, getWidth()*(i+1)/m_tabIds.length, getHeight());
    }

    // Separators start at i = 1, so only the inner borders are drawn, plus one line along the top
    // edge.
    for (int i = 1; i < m_tabIds.length; i++)
    {
      i_canvas.drawLine(getWidth()*i/m_tabIds.length , 0, getWidth()*i/m_tabIds.length, GlobalNav.TAB_HEIGHT, m_linePaint);
    }
    i_canvas.drawLine(0, 0, getWidth(), 0, m_linePaint);

    
    for (int i = 0; i < m_tabIds.length; i++)
    {
      LightingColorFilter filter = null;
      // The selected icon's filter zeroes its color and adds full white, and the pressed icon's
      // filter adds black, giving solid white or black shapes; other icons keep their colors.
      if (i == m_selectedTab)           filter = m_iconSelectedFilter;
      else if (i == m_pressedTab)       filter = m_iconPressedFilter;
      Drawable image = globalNav.GNS_TAB_IMAGES[m_tabIds[i]];


      int height = GluUtil.scaleRelativeToG1(25);
      // Icons are 25 g1 units tall, with the width kept to the image's aspect ratio: a 40x50 image
      // gives 40*25/50 = 20 before scaling.
      int width  = GluUtil.scaleRelativeToG1(image.getIntrinsicWidth() * 25 / image.getIntrinsicHeight());
      int posx   = (getWidth()*i)/(m_tabIds.length);
      // Centers the icon in its cell: with 72-pixel cells and a 20-pixel icon, posx = 72*i + 36 -
      // 10.
      posx += ((getWidth()/m_tabIds.length) >> 1) - (width>>1);
      // The icon's bottom sits at two thirds of the bar height, leaving the lower third for the
      // label.
      int posy   = (2 * getHeight()/3 - height); // 2x the space for the image

    
      image.setBounds(posx, posy, posx+width-1, posy+height-1);

      image.setColorFilter(filter);
      image.draw(i_canvas);

      // The label is centered under the icon, with its baseline at 15/16 of the bar height.
      i_canvas.drawText(globalNav.GNS_TAB_STRINGS[m_tabIds[i]], posx+(width>>1), getHeight() * 15/16, m_textPaint);
    }
    // Requests another frame, so the bar redraws continuously.
    invalidate();
  }

  
  /********************************************************/
  /*                OVERRIDES                             */
  /********************************************************/
  
  /**
   * onTouchEvent
   * @param i_event - MotionEvent passed to the overridden method of Android's View class
   * 
   * This is where the view responds to touch events.
   */
  @Override
  public boolean onTouchEvent(MotionEvent i_event)
  {
    // Returns false before the tabs are set, so the gesture is not consumed.
    if (m_tabIds == null)
    {
      Debug.log ("GlobalNavTabView warning: Attempted to determine touch before tabs determined.");
      return false;
    }
    
    int x = (int)i_event.getX();
    int y = (int)i_event.getY();
    int tab = getPressedTab (x, y);
    switch (i_event.getAction())
    {
      // Down only records a tab inside the visible range.
      case MotionEvent.ACTION_DOWN:
        if (tab >= 0 && tab < m_tabIds.length)
          m_pressedTab = tab;
        break;

      // A tab is chosen only when the finger lifts over the same tab it went down on; sliding off
      // cancels. The press is cleared either way.
      case MotionEvent.ACTION_UP:
        if (m_pressedTab != -1 && m_pressedTab == tab)
          GlobalNav.instance.setTab (m_pressedTab);
        m_pressedTab = -1;
        break;
    }

    // Returning true keeps the later events of the gesture, such as the up, coming to this view.
    return true;
  }  
	
	public void setSelectedTab(int i) { m_selectedTab = i; } 
	
	/**
	 * Example: valid {true,false,true,true,false} gives m_tabIds {0,2,3}. The selected position is
	 * not reset here, so it should stay below the new count.
	 */
	public void setVisibleTabs(boolean[] i_visibleTabs)
	{
		m_visibleTabs = i_visibleTabs;
		m_tabIds = new int[numVisibleTabs()];
		int realIndex = 0;
	    for (int i = 0; i < m_visibleTabs.length; i++)
	    {
	      if (m_visibleTabs[i])
	      {
	        m_tabIds[realIndex] = i;
	        realIndex++;
	      }
	    }
	}
	
	public GlobalNavTabView(GlobalNav i_globalNav)
	{
		super(GameLet.instance);
		globalNav = i_globalNav;
		
		m_linePaint = new Paint();
		m_linePaint.setAntiAlias(true);
		m_linePaint.setStrokeWidth(GluUtil.scaleRelativeToG1(2));
		m_linePaint.setColor(0xFFC0C0C0);

		m_imagePaint = new Paint();
		m_imagePaint.setFilterBitmap(true);
		m_imagePaint.setAntiAlias(true);
		m_imagePaint.setTextAlign(Paint.Align.CENTER);

		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setFilterBitmap(true);
		m_textPaint.setTextSize(GluUtil.scaleRelativeToG1(10));
		m_textPaint.setColor (0xFFFFFFFF);
		m_textPaint.setTextAlign(Paint.Align.CENTER);

		// LightingColorFilter multiplies RGB by the first color and adds the second; a zero
		// multiplier leaves only the added color.
		m_iconSelectedFilter = new LightingColorFilter(0xFF000000, 0xFFFFFFFF);
		m_iconPressedFilter = new LightingColorFilter(0xFF000000, 0xFF000000);
	}
  }

  /**
   * Top bar with a gradient background, the current tab's label centered, a close button at the
   * right and, when a push link exists, an animated square button at the left.
   */
  public static class GlobalNavTitleView extends View
  {
	final GlobalNav globalNav; // parent
	
	private boolean m_buttonPressed  = false;
	private boolean m_shinyButtonPressed   = false;
	/**
	 * Left edge of the close button's touch area; 0 means it has not been computed yet.
	 */
	private int     m_buttonAreaX    = 0;
	
	private Paint   m_textPaint      = null;
	
	//coordinates for click points
	private Rect    m_titleButtonRect = new Rect();
	private Rect    m_shinyButtonRect = new Rect();
	
	/*
	 * Compute the close button's touch area once the width is known
	 */
	private void setButtonAreaX()
	{
	    // While the view has no width this stays 0 and is retried on the next call; once set, it
	    // is not recomputed on resize.
	    if (m_buttonAreaX == 0)
	    	m_buttonAreaX = 3 * getWidth() / 4;
	}

	  
	public GlobalNavTitleView(GlobalNav i_globalNav)
	{
		super(GameLet.instance);
		globalNav = i_globalNav;

		m_textPaint = new Paint();
		m_textPaint.setAntiAlias(true);
		m_textPaint.setFilterBitmap(true);
		m_textPaint.setTextSize(GluUtil.scaleRelativeToG1(24));
		m_textPaint.setColor (0xFFFFFFFF);
		m_textPaint.setTextAlign(Paint.Align.CENTER);
		m_textPaint.setFakeBoldText(true);

		// the shiny button
		
		GluUtil.getDrawable(R.drawable.sb_logo_1);
		// Along with the line above, these calls request the frames that onDraw cycles through;
		// the returned drawables are not stored.
		GluUtil.getDrawable(R.drawable.sb_logo_2);
		GluUtil.getDrawable(R.drawable.sb_logo_3);
		GluUtil.getDrawable(R.drawable.sb_logo_4);		
	}
	  
	  /*
	   * Handle touch events
	   */
	  @Override
	  public boolean onTouchEvent(MotionEvent i_event)
	  {
	    setButtonAreaX();
	    
	    int x = (int)i_event.getX();
	    int y = (int)i_event.getY();

	    switch (i_event.getAction())
	    {
	      // A down in the right quarter arms the close button; a down within a square of the bar's
	      // height at the left arms the animated button.
	      case MotionEvent.ACTION_DOWN:
	        if(x > m_buttonAreaX)
	        	m_buttonPressed = true;
	        else if (x < getHeight() )
	        	m_shinyButtonPressed = true;
	        break;

	      case MotionEvent.ACTION_UP:        
	        // Close fires only if the finger is released still in the right quarter and within the
	        // bar's height; the animated button needs a release inside the rect set by onDraw and
	        // a non-null push link.
	        if(m_buttonPressed && x > m_buttonAreaX && y >= 0 && y < getHeight())
	          GameLet.instance.closeGNSDialog();
	        else if(m_shinyButtonPressed && GluUtil.isInRect(m_shinyButtonRect, x, y)){
	        	if(GlobalNav.instance.m_pushLink != null)
	        		GameLet.instance.moreGamesLaunch();
	        }

	        
	        // Both flags clear on every up, so a new press must start on the button.
	        m_shinyButtonPressed = false;
	        m_buttonPressed = false;
	        
	        break;
	    }

	    return true;
	  }
	  
	@Override
	public void onDraw(Canvas i_canvas)
	{
		GlobalNav instance = GlobalNav.instance;
		if  (instance == null)
			return;
		setButtonAreaX();
		
		//// MAIN TITLE AREA BG ////

		GluUtil.drawGradientRect(i_canvas, GlobalNav.TITLE_GRADIENT_COLORS, true, 0, 0, getWidth(), getHeight());

		if(instance.m_pushLink != null){
			// Cycles every 3.6 s: frame 1 shows for 0-2999 ms, then frames 2, 3 and 4 show for 200
			// ms each.
			int shiny_idx = (int)((System.currentTimeMillis()%3600));
			Drawable shinyButtonDrawable = GluUtil.getDrawable(R.drawable.sb_logo_1);
			if(shiny_idx >= 3400){
				shinyButtonDrawable = GluUtil.getDrawable(R.drawable.sb_logo_4);		
			}
			else if(shiny_idx >= 3200){
				shinyButtonDrawable = GluUtil.getDrawable(R.drawable.sb_logo_3);		
			}
			else
				if(shiny_idx >= 3000){
				shinyButtonDrawable = GluUtil.getDrawable(R.drawable.sb_logo_2);		
				}

			m_shinyButtonRect.left = 0;
			m_shinyButtonRect.right = getHeight();

			m_shinyButtonRect.top = 0;
			m_shinyButtonRect.bottom = getHeight();

			// The logo is 90% of the bar height, centered in the left square: a height of 50 gives
			// dim 45 and posx = posy = 2.
			int dim = m_shinyButtonRect.bottom * 9/10;
			int posx   = m_shinyButtonRect.left + (((m_shinyButtonRect.right - m_shinyButtonRect.left) - dim) >> 1);
			int posy   = m_shinyButtonRect.top + (((m_shinyButtonRect.bottom - m_shinyButtonRect.top) - dim) >> 1);

			GluUtil.drawImage(i_canvas, shinyButtonDrawable, posx, posy, posx+dim, posy+dim);
		}
		
		int button_height = 6 * getHeight() / 8;
		int centery = getHeight() >> 1;
		m_titleButtonRect.top = centery - (button_height >> 1);
		m_titleButtonRect.bottom = m_titleButtonRect.top + button_height - 1;
		// Example: a height of 50 gives button_height 37, top 7, bottom 43 and left = width - 43,
		// so the right edge sits 7 pixels from the side, matching the top margin.
		m_titleButtonRect.left = getWidth() - (getHeight() - m_titleButtonRect.top);
		m_titleButtonRect.right  =  m_titleButtonRect.left + button_height - 1; 
	
		GluUtil.paintButton(i_canvas, m_titleButtonRect, 
						m_buttonPressed ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DARK,
						globalNav.GNS_IMAGES[GlobalNav.GNS_IMAGE_GAME_BUTTON]);
			
		// For the baseline, ascent is negative, so subtracting it moves down from the center by
		// the ascent's size, and half the text size pulls it back up to roughly center the text.
		i_canvas.drawText(globalNav.getCurrentTabString(), getWidth()>>1, (getHeight()>>1) - ((int)m_textPaint.ascent()) - ((int)m_textPaint.getTextSize() >> 1), m_textPaint);

		// Continuous redraw keeps the animated button and the label current.
		invalidate();
	}
  }
}
