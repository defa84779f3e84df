package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Global Nav dialog, its settings page, the overlay's internal web view and the web view clients. */
@RunWith(RobolectricTestRunner.class)
public class UiTest
{
	private static final byte[] ALL_TABS = { 1, 1, 1, 1, 1 };

	private GameHost host;
	private GlobalNav nav;
	private GlobalNavMainView page;

	/** Into the game, then the Global Nav set up as the engine does it (tabs, app id, about text, default page). */
	private void enterGame(int defaultPage)
	{
		host = GameHost.start();
		host.enterGame();
		nav = GlobalNav.instance;
		page = nav.m_mainView;
		gns(GlobalNav.GNS_EVENT_SET_VALID_TABS, 0, ALL_TABS.clone(), null);
		gns(GlobalNav.GNS_EVENT_SET_APP_ID, 0, "app7".getBytes(), null);
		gns(GlobalNav.GNS_EVENT_SET_ABOUT_TEXT, 0, null, "Made for the test by its authors.".toCharArray());
		gns(GlobalNav.GNS_EVENT_SET_DEFAULT_TAB, defaultPage, null, null);
	}

	private static int gns(int event, int intParam, byte[] bytes, char[] chars)
	{
		return GluJNICallback.gnsEvent(event, intParam, bytes, chars);
	}

	private static int gns(int event, int intParam, String text)
	{
		return gns(event, intParam, null, text.toCharArray());
	}

	/** The engine opens the dialog (gnsEvent 1); the host lays it out and draws it. */
	private void open()
	{
		gns(GlobalNav.GNS_EVENT_START, 0, null, null);
		host.idle();
		framePage();
		host.draw();
	}

	/**
	 * Robolectric's web views keep no frame from their layout (WebView.setFrame goes to its absent
	 * provider): the host gives the page view the place the dialog laid out for it.
	 */
	private void framePage()
	{
		int top = nav.m_titleView.getBottom();
		setField(page, "mLeft", 0);
		setField(page, "mTop", top);
		setField(page, "mRight", page.getMeasuredWidth());
		setField(page, "mBottom", top + page.getMeasuredHeight());
	}

	private static void setField(View v, String name, int value)
	{
		try
		{
			Field f = View.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(v, value);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	private void touch(int action, int x, int y)
	{
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		host.activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		host.idle();
	}

	/** A touch on the settings page, at page coordinates. */
	private void pageTouch(int action, int x, int y)
	{
		touch(action, nav.getLeft() + page.getLeft() + x, nav.getTop() + page.getTop() + y);
	}

	private void pageTap(int x, int y)
	{
		pageTouch(MotionEvent.ACTION_DOWN, x, y);
		pageTouch(MotionEvent.ACTION_UP, x, y);
		host.idle();
	}

	/** A tap on the tab bar's column at the given position. */
	private void tabTap(int position)
	{
		GlobalNav.GlobalNavTabView tabs = nav.m_tabView;
		int column = tabs.getWidth() / tabs.m_tabIds.length;
		tap(nav.getLeft() + column * position + column / 2, nav.getTop() + tabs.getTop() + tabs.getHeight() / 2);
	}

	/** A touch on the tab bar, at the bar's coordinates. */
	private void tabTouch(int action, int x, int y)
	{
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		nav.m_tabView.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Back on a web view. A real WebView passes Back from its dispatchKeyEvent on to onKeyDown/onKeyUp;
	 * Robolectric's ends it at its absent provider, so the host hands the key on.
	 */
	private static void back(BaseWebView v)
	{
		v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String loaded(WebView v)
	{
		return shadowOf(v).getLastLoadedUrl();
	}

	/** Robolectric's web view keeps no history: the host enters the page it last loaded, as a real one does once it shows. */
	private static void shown(WebView v)
	{
		shadowOf(v).pushEntryToHistory(shadowOf(v).getLastLoadedUrl());
	}

	private Intent nextStarted()
	{
		return shadowOf(host.activity).getNextStartedActivity();
	}

	private void clearStarted()
	{
		while (nextStarted() != null)
		{
		}
	}

	private String engineOther()
	{
		return " " + host.engineState().getProperty("other") + " ";
	}

	/** The texts the settings page draws. */
	private List<String> pageTexts()
	{
		List<String> texts = new ArrayList<>();
		Canvas c = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
			}
		};
		page.draw(c);
		return texts;
	}

	private static GNSWidget widget(int id)
	{
		try
		{
			Field f = GNSWidgetCollection.class.getDeclaredField("m_widgets");
			f.setAccessible(true);
			return (GNSWidget) ((java.util.Vector) f.get(GNSWidgetCollection.instance)).elementAt(id);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The engine sets the dialog up and opens it; pages load their URLs; it closes again. */
	@Test
	public void globalNavOpensAtTheEnginesAskShowsItsPagesAndCloses()
	{
		enterGame(GlobalNav.GNS_PAGE_ID_BLOG);
		assertEquals(nav.getParent(), host.activity.gameViewParent);
		assertEquals(View.INVISIBLE, nav.getVisibility());
		String server = GlobalNav.URL_SERVER;
		assertTrue(loaded(page), loaded(page).startsWith(server + GlobalNav.URL_BLOG + "?&src=app7&p=android"));

		open();
		assertEquals(View.VISIBLE, nav.getVisibility());
		assertEquals(GlobalNav.DIALOG_WIDTH, nav.getWidth());
		assertEquals((GluUtil.getScreenWidth() - nav.getWidth()) / 2, nav.getLeft());
		assertTrue(host.activity.nativeSuspended());
		assertEquals("1", host.engineState().getProperty("suspended"));

		// the tab bar: games never shows, so feedback is the fourth tab
		tabTap(3);
		assertTrue(loaded(page), loaded(page).startsWith(server + GlobalNav.URL_FEEDBACK + "?&src=app7"));
		host.draw();

		// the title bar's upsell logo opens the more-games page in the browser
		clearStarted();
		tap(nav.getLeft() + nav.m_titleView.getHeight() / 2, nav.getTop() + nav.m_titleView.getHeight() / 2);
		Intent upsell = nextStarted();
		assertEquals(Intent.ACTION_VIEW, upsell.getAction());
		assertEquals(host.activity.m_nativeProperties.get("Glu-Upsell-URL"), upsell.getDataString());

		// the title bar's close button
		tap(nav.getRight() - 5, nav.getTop() + nav.m_titleView.getHeight() / 2);
		assertEquals(View.INVISIBLE, nav.getVisibility());
		assertFalse(host.activity.nativeSuspended());
		assertEquals("0", host.engineState().getProperty("suspended"));

		// and once more, closed by the engine
		gns(GlobalNav.GNS_EVENT_START, 0, null, null);
		host.idle();
		assertEquals(View.VISIBLE, nav.getVisibility());
		gns(GlobalNav.GNS_EVENT_STOP, 0, null, null);
		host.idle();
		assertEquals(View.INVISIBLE, nav.getVisibility());
		assertFalse(host.activity.m_gnsIsOpen);
	}

	/** The engine builds the settings page; each change the user makes reaches it. */
	@Test
	public void settingsPageBuiltByTheEngineSendsTheUsersChanges()
	{
		enterGame(GlobalNav.GNS_PAGE_ID_SETTINGS);
		int sound = gns(GlobalNav.GNS_EVENT_ADD_SWITCH, 1, "Sound");
		int volume = gns(GlobalNav.GNS_EVENT_ADD_SLIDER, 40, "Volume");
		int level = gns(GlobalNav.GNS_EVENT_ADD_SELECTOR, 0, "Level");
		gns(GlobalNav.GNS_EVENT_SELECTOR_ADD_OPTION, (5 << 8) | level, "Hard");
		gns(GlobalNav.GNS_EVENT_SELECTOR_ADD_OPTION, (3 << 8) | level, "Easy");
		gns(GlobalNav.GNS_EVENT_SELECTOR_SET_DEFAULT_OPTION, (5 << 8) | level, null, null);
		int reset = gns(GlobalNav.GNS_EVENT_ADD_BUTTON, 0, "Reset");
		gns(GlobalNav.GNS_EVENT_BUTTON_ADD_TEXT, (1 << 8) | reset, "Reset all?");
		gns(GlobalNav.GNS_EVENT_BUTTON_ADD_TEXT, (2 << 8) | reset, "Progress is lost.");
		gns(GlobalNav.GNS_EVENT_BUTTON_ADD_TEXT, (3 << 8) | reset, "Yes");
		gns(GlobalNav.GNS_EVENT_BUTTON_ADD_TEXT, (4 << 8) | reset, "No");
		assertEquals(sound, gns(GlobalNav.GNS_EVENT_ADD_SWITCH, 0, "Sound"));
		open();

		List<String> texts = pageTexts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Sound", "Volume", "Level", "Hard", "Reset", "Made for the test by its authors.")));

		GNSSwitch sw = (GNSSwitch) widget(sound);
		pageTap(sw.m_switchX + sw.m_switchOn.getIntrinsicWidth() / 2, sw.m_switchY + sw.m_switchOn.getIntrinsicHeight() / 2);

		GNSSlider slider = (GNSSlider) widget(volume);
		int ballY = (slider.m_y + slider.m_dy) / 2;
		pageTouch(MotionEvent.ACTION_DOWN, slider.m_sliderX + slider.m_position, ballY);
		pageTouch(MotionEvent.ACTION_MOVE, slider.m_sliderX + GNSWidgetCollection.SLIDER_WIDTH + 30, ballY);
		pageTouch(MotionEvent.ACTION_UP, slider.m_sliderX + GNSWidgetCollection.SLIDER_WIDTH + 30, ballY);

		// the list opens centred on the button, options sorted: Easy above Hard
		GNSSelector selector = (GNSSelector) widget(level);
		pageTap(selector.m_buttonRect.centerX(), selector.m_buttonRect.centerY());
		pageTap(selector.m_buttonRect.centerX(), selector.m_buttonRect.centerY() - selector.m_buttonRect.height() / 2);

		GNSButton button = (GNSButton) widget(reset);
		pageTap(button.m_buttonRect.centerX(), button.m_buttonRect.centerY());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Reset all?", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();

		String other = engineOther();
		for (String sent : new String[] { "gns" + sound + "=0", "gns" + volume + "=100", "gns" + level + "=3", "gns" + reset + "=0" })
		{
			assertTrue(other, other.contains(" " + sent + " "));
		}
	}

	/** The overlay at game start; platformRequest(url, false) shows a page in it, links load once, Back and a touch above close it. */
	@Test
	public void internalWebViewOpensWalksBackAndCloses()
	{
		host = GameHost.start();
		host.enterGame();
		GluWebView web = GluWebView.instance;
		GluCanvasOverlayGroup overlay = GluCanvasOverlayGroup.instance;
		// the overlay's alert banner takes its own width
		Rect alert = ((GluCanvasOverlayGroup.GCOGView) overlay.m_views.elementAt(GluCanvasOverlayGroup.VIEW_ALERT_VIEW)).m_rect;
		assertEquals(NonModalAlertView.getDesiredWidth(), alert.width());

		host.activity.platformRequest("http://localhost:8765/news", false);
		host.idle();
		assertTrue(overlay.isViewVisible(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://localhost:8765/news", loaded(web));
		shown(web);

		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:8765/news/2"));
		assertEquals("http://localhost:8765/news/2", loaded(web));
		shown(web);
		assertTrue(web.m_pageLoading);
		client.onPageFinished(web, "http://localhost:8765/news/2");
		assertFalse(web.m_pageLoading);

		// Back: first a page back, then closed
		back(web);
		host.idle();
		assertEquals("http://localhost:8765/news", web.getUrl());
		assertTrue(web.isShowing());
		back(web);
		host.idle();
		assertFalse(web.isShowing());
		assertEquals(View.INVISIBLE, web.getVisibility());

		// a touch on the game above the page closes it
		host.activity.platformRequest("http://localhost:8765/news", false);
		host.idle();
		assertTrue(web.isShowing());
		tap(GluUtil.getScreenWidth() / 2, 10);
		assertFalse(web.isShowing());
	}

	/** Tab and Back rules: the engine's default page, links loaded once, store links handed on, Back through history, closing only on settings. */
	@Test
	public void tabsFollowTheEnginesPagesAndBackWalksHistoryThenClosesOnSettings()
	{
		enterGame(GlobalNav.GNS_PAGE_ID_FEEDBACK);
		assertTrue(loaded(page), loaded(page).startsWith(GlobalNav.URL_SERVER + GlobalNav.URL_FEEDBACK));
		shown(page);
		gns(GlobalNav.GNS_EVENT_SET_DEFAULT_TAB, GlobalNav.GNS_PAGE_ID_GAMES, null, null);
		assertTrue(page.isSettings());
		gns(GlobalNav.GNS_EVENT_SET_DEFAULT_TAB, GlobalNav.GNS_PAGE_ID_BLOG, null, null);
		String blog = loaded(page);
		assertTrue(blog, blog.startsWith(GlobalNav.URL_SERVER + GlobalNav.URL_BLOG));
		shown(page);
		open();

		// the first page after a tab switch starts the history
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(page.canGoBack());
		client.onPageStarted(page, blog, null);
		assertTrue(page.m_pageLoading);
		client.onPageFinished(page, blog);
		assertFalse(page.m_pageLoading);
		assertFalse(page.canGoBack());
		assertTrue(client.shouldOverrideUrlLoading(page, "http://localhost:8765/blog/1"));
		shown(page);
		assertTrue(client.shouldOverrideUrlLoading(page, "http://localhost:8765/blog/2"));
		shown(page);
		assertEquals("http://localhost:8765/blog/2", loaded(page));

		// store and video links go to an activity; the page stays
		clearStarted();
		for (String link : new String[] { "http://market.android.com/details?id=x", "vnd.youtube:abc" })
		{
			assertTrue(client.shouldOverrideUrlLoading(page, link));
			Intent view = nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
			assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		assertEquals("http://localhost:8765/blog/2", page.getUrl());

		back(page);
		assertEquals("http://localhost:8765/blog/1", page.getUrl());
		back(page);
		host.idle();
		assertTrue(host.activity.m_gnsIsOpen);

		tabTap(0);
		back(page);
		host.idle();
		assertFalse(host.activity.m_gnsIsOpen);
		assertEquals(View.INVISIBLE, nav.getVisibility());

		// with settings hidden, the first tab is a web page and loads its URL
		gns(GlobalNav.GNS_EVENT_SET_VALID_TABS, 0, new byte[] { 0, 1, 1, 1, 1 }, null);
		gns(GlobalNav.GNS_EVENT_SET_DEFAULT_TAB, GlobalNav.GNS_PAGE_ID_HIGHSCORE, null, null);
		assertFalse(page.isSettings());
		assertEquals(nav.getCurrentTabURL(), loaded(page));
		open();
		// a bar narrower than its tabs' columns (a screen under 318 px wide) leaves pixels at the right;
		// a press there, released below the bar, selects nothing
		GlobalNav.GlobalNavTabView tabs = nav.m_tabView;
		tabs.layout(tabs.getLeft(), tabs.getTop(), tabs.getRight() - 2, tabs.getBottom());
		tabTouch(MotionEvent.ACTION_DOWN, tabs.getWidth() - 1, tabs.getHeight() / 2);
		tabTouch(MotionEvent.ACTION_UP, tabs.getWidth() - 1, tabs.getHeight() + 10);
		assertEquals(0, tabs.getSelectedTab());
	}

	/** A marquee whose text fits draws it once, centred between its own edges. */
	@Test
	public void marqueeCentresShortTextInItsBounds()
	{
		host = GameHost.start();
		GluMarquee marquee = new GluMarquee("Hi");
		marquee.setBounds(100, 20, 200, 30);
		List<Float> xs = new ArrayList<>();
		marquee.draw(new Canvas()
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				xs.add(x);
			}
		});
		assertEquals(List.of(199f), xs);
	}

	/** Settings touch rules: a row takes touches over its whole height; a press released outside a switch doesn't toggle it. */
	@Test
	public void settingsRowsTakeTouchesOverTheirWholeHeight()
	{
		enterGame(GlobalNav.GNS_PAGE_ID_SETTINGS);
		int sound = gns(GlobalNav.GNS_EVENT_ADD_SWITCH, 1, "Sound");
		int music = gns(GlobalNav.GNS_EVENT_ADD_SWITCH, 0, "Music");
		open();
		GNSSwitch sw = (GNSSwitch) widget(sound);
		int x = sw.m_switchX + 10;
		// the lower part of the first row, still on its switch
		int y = sw.m_dy - GNSWidgetCollection.SWITCH_TOUCH_EXTENSION;
		pageTap(x, y);
		assertFalse(sw.m_on);
		// pressed, then released off the switch
		pageTouch(MotionEvent.ACTION_DOWN, x, y);
		pageTouch(MotionEvent.ACTION_UP, 20, y);
		host.idle();
		assertFalse(sw.m_on);
		String other = engineOther();
		assertTrue(other, other.contains(" gns" + sound + "=0 "));
		assertFalse(other, other.contains(" gns" + music + "="));
	}

	/** Settings touch rules, landscape: the page's left edge is the page's own, so a slider at 0 can be grabbed at its left. */
	@Test
	public void sliderAtZeroIsGrabbedAtItsLeftInLandscape()
	{
		// the dialog's size is a static clipped to the screen, never grown back: later tests start from the portrait one
		int width = GlobalNav.DIALOG_WIDTH;
		int height = GlobalNav.DIALOG_HEIGHT;
		RuntimeEnvironment.setQualifiers("+land");
		try
		{
			enterGame(GlobalNav.GNS_PAGE_ID_SETTINGS);
			assertTrue(GluUtil.getScreenWidth() > GluUtil.getScreenHeight());
			int volume = gns(GlobalNav.GNS_EVENT_ADD_SLIDER, 0, "Volume");
			open();
			GNSSlider slider = (GNSSlider) widget(volume);
			int ballY = (slider.m_y + slider.m_dy) / 2;
			int left = slider.m_sliderX - slider.m_sliderBall.getIntrinsicWidth() / 2 - GNSWidgetCollection.SLIDER_TOUCH_EXTENSION + 1;
			pageTouch(MotionEvent.ACTION_DOWN, left, ballY);
			pageTouch(MotionEvent.ACTION_MOVE, left + GNSWidgetCollection.SLIDER_WIDTH / 2, ballY);
			pageTouch(MotionEvent.ACTION_UP, left + GNSWidgetCollection.SLIDER_WIDTH / 2, ballY);
			host.idle();
			assertTrue(engineOther().contains(" gns" + volume + "="));
		}
		finally
		{
			GlobalNav.DIALOG_WIDTH = width;
			GlobalNav.DIALOG_HEIGHT = height;
		}
	}
}
