package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelView;
import com.flurry.android.af;
import com.google.ads.GoogleAdView;
import com.tapjoy.OffersActivity;
import com.tapjoy.ab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Ads (GluAds and its providers), Tapjoy and Flurry, driven as the engine drives them
 * (GluJNICallback's adEvent, tapjoyEvent, tapjoyGetString and analyticsEvent) on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private GameHost m_host;

	/** Starts the program to the resource screen. */
	private GameHost start()
	{
		m_host = GameHost.start();
		return m_host;
	}

	private GameHost game()
	{
		start();
		m_host.enterGame();
		return m_host;
	}

	private int ad(int event, int param)
	{
		int[] r = new int[1];
		m_host.onGlThread(() -> r[0] = GluJNICallback.adEvent(event, param, null));
		m_host.idle();
		return r[0];
	}

	private int tj(int event, int param, byte[] bytes)
	{
		int[] r = new int[1];
		m_host.onGlThread(() -> r[0] = GluJNICallback.tapjoyEvent(event, param, bytes, null));
		m_host.idle();
		return r[0];
	}

	/** The engine's tapjoy ticks up to the fifth, which connects the user data. */
	private void tapjoyStarts()
	{
		for (int i = 0; i < 5; i++)
		{
			tj(GluTapjoy.TAPJOY_EVENT_TICK, 33, null);
		}
	}

	private static GluCanvasOverlayGroup.GCOGView overlay(int id)
	{
		return (GluCanvasOverlayGroup.GCOGView) GluCanvasOverlayGroup.instance.m_views.elementAt(id);
	}

	private static void tap(View view, int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
		{
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			view.dispatchTouchEvent(e);
		}
	}

	private static String text(View view)
	{
		return ((TextView) view).getText().toString();
	}

	private static int scaled(int i)
	{
		return GluUtil.scaleRelativeToG1WithSpecialTabletLogic(i);
	}

	private static File tapjoyFile()
	{
		return new File(GluUtil.getSecureSaveDirectory() + GluTapjoy.TAPJOY_STATUS_FILENAME);
	}

	/** Set-up from the properties (AdSense, AdMarvel, Tapjoy on) and the default usage spec. */
	@Test
	public void setsUpProvidersFromPropertiesAndTheDefaultSpec()
	{
		game();
		assertTrue(GluAds.getResDLAdView() instanceof GoogleAdView);
		assertTrue(overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD).m_view instanceof AdMarvelView);
		assertTrue(overlay(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD).m_view instanceof AdMarvelView);
		for (int i = 0; i < GluAds.AD_NETWORK_COUNT; i++)
		{
			GluAds.Spec given = (GluAds.Spec) ModuleSettings.DEFAULT_AD_PROVIDER_USAGE_SPEC.get(i);
			GluAds.Spec used = (GluAds.Spec) GluAds.sm_adProviderUsageSpec.get(i);
			assertEquals(given.percent, used.percent);
			assertEquals(given.preferred, used.preferred);
		}

		// A spec is clamped to 100 percent in index order, with one preferred network at most.
		Hashtable spec = new Hashtable();
		spec.put(GluAds.AD_NETWORK_ADSENSE, new GluAds.Spec(60, true));
		spec.put(GluAds.AD_NETWORK_ADMARVEL, new GluAds.Spec(50, true));
		spec.put(GluAds.AD_NETWORK_TAPJOY_BANNER, new GluAds.Spec(30, false));
		GluAds.copyAdProviderSpec(spec);
		int[] percents = { 0, 60, 40, 0, 0 };
		for (int i = 0; i < GluAds.AD_NETWORK_COUNT; i++)
		{
			GluAds.Spec used = (GluAds.Spec) GluAds.sm_adProviderUsageSpec.get(i);
			assertEquals(percents[i], used.percent);
			assertEquals(i == GluAds.AD_NETWORK_ADSENSE, used.preferred);
		}
	}

	/** The engine's ad events reach the game view's provider. */
	@Test
	public void engineAdEventsReachTheGameProvider()
	{
		game();
		assertEquals(scaled(320), ad(GluAds.AD_EVENT_GET_WIDTH, 0));
		assertEquals(scaled(50), ad(GluAds.AD_EVENT_GET_AD_BANNER_HEIGHT, 0));
		assertEquals(1, ad(GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0));
		assertEquals(1, ad(GluAds.AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY, 0));
		assertEquals(0, ad(GluAds.AD_EVENT_IS_AD_WEB_BROWSER_OPEN, 0));

		// The loading timer: 0 takes the default 7 s, counted down by the ad ticks.
		ad(GluAds.AD_EVENT_START_AD_LOADING_TIMER, 0);
		assertEquals(1, ad(GluAds.AD_EVENT_TICK, 6999));
		assertEquals(0, ad(GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED, 0));
		ad(GluAds.AD_EVENT_TICK, 1);
		assertEquals(1, ad(GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED, 0));

		// A state asked for during the delay timer is applied when it runs out.
		ad(GluAds.AD_EVENT_SET_AD_DELAY_TIMER, 500);
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertFalse(GluAds.AD_STATE_SHOW_BANNER == ad(GluAds.AD_EVENT_GET_AD_STATE, 0));
		ad(GluAds.AD_EVENT_TICK, 500);
		assertEquals(GluAds.AD_STATE_SHOW_BANNER, ad(GluAds.AD_EVENT_GET_AD_STATE, 0));
	}

	/** The banner (state 3) shows in overlay view 1 where the engine puts it, and refreshes every 30 s. */
	@Test
	public void bannerShowsInOverlayOneAndRefreshes()
	{
		game();
		ad(GluAds.AD_EVENT_SET_BANNER_XY, (10 << 16) | 20);
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		m_host.draw();
		GluCanvasOverlayGroup.GCOGView banner = overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD);
		assertEquals(new Rect(10, 20, 10 + scaled(320), 20 + scaled(50)), banner.m_rect);
		assertEquals(View.VISIBLE, banner.m_view.getVisibility());
		assertEquals("Ad (AdMarvel site YOUR_ADMARVEL_BANNER_SITE_ID_GOOGLE)", text(banner.m_view));

		((TextView) banner.m_view).setText("");
		ad(GluAds.AD_EVENT_TICK, 29000);
		assertEquals("", text(banner.m_view));
		ad(GluAds.AD_EVENT_TICK, 1000);
		assertTrue(text(banner.m_view).startsWith("Ad (AdMarvel"));

		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_HIDE);
		m_host.draw();
		assertEquals(View.INVISIBLE, banner.m_view.getVisibility());
	}

	/**
	 * Switching to the preferred provider on tick, here AdSense, whose interstitial (state 7)
	 * shows over its backdrop with the close button; closing it sets state 1.
	 */
	@Test
	public void interstitialShowsWithBackdropAndCloseButtonUntilClosed()
	{
		game();
		Hashtable spec = new Hashtable();
		spec.put(GluAds.AD_NETWORK_ADSENSE, new GluAds.Spec(100, true));
		GluAds.copyAdProviderSpec(spec);
		ad(GluAds.AD_EVENT_TICK, 33);
		assertTrue(overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD).m_view instanceof GoogleAdView);
		View large = overlay(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD).m_view;
		assertTrue(large instanceof GoogleAdView);

		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_FULLSCREEN);
		m_host.draw();
		for (int id = GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND; id <= GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON; id++)
		{
			assertEquals(View.VISIBLE, overlay(id).m_view.getVisibility());
		}
		assertTrue(text(large), text(large).startsWith("Ad 300x250: "));
		assertEquals(0, ad(GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0));

		Rect close = overlay(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON).m_rect;
		tap(GluCanvasOverlayGroup.instance, close.centerX(), close.centerY());
		m_host.draw();
		assertEquals(GluAds.AD_STATE_HIDE, ad(GluAds.AD_EVENT_GET_AD_STATE, 0));
		assertEquals(1, ad(GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED, 0));
		for (int id = GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND; id <= GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON; id++)
		{
			assertEquals(View.INVISIBLE, overlay(id).m_view.getVisibility());
		}
	}

	/** Event 14 with 1 hides the ads and disables them; event 15 tells whether they are. */
	@Test
	public void adsDisabledByTheEngineHideAndStayOff()
	{
		game();
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertEquals(0, ad(GluAds.AD_EVENT_ARE_ADS_DISABLED, 0));
		assertTrue(overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD).m_visible);

		ad(GluAds.AD_EVENT_SET_ADS_DISABLED, 1);
		assertFalse(overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD).m_visible);
		assertEquals(1, ad(GluAds.AD_EVENT_ARE_ADS_DISABLED, 0));
		assertEquals(0, ad(GluAds.AD_EVENT_GET_WIDTH, 0));
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		assertFalse(overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD).m_visible);
	}

	/** The resource screen's ad (never null) shows while downloading and refreshes every 25 s. */
	@Test
	public void resourceScreenShowsItsAdWhileDownloading()
	{
		start().downloadPrompt();
		View ad = GluAds.getResDLAdView();
		assertNotNull(ad);
		assertTrue(ResDownloadViewGroup.instance.indexOfChild(ad) >= 0);

		ResDownloadViewGroup.instance.showAd();
		m_host.draw();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(text(ad), text(ad).startsWith("Ad 300x250: "));

		((TextView) ad).setText("");
		ResDownloadViewGroup.instance.tick(25000);
		m_host.idle();
		assertTrue(text(ad).startsWith("Ad 300x250: "));

		ResDownloadViewGroup.instance.hideAd();
		m_host.draw();
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	/**
	 * Once Tapjoy serves a banner, tick switches overlay view 1 to it (the preferred network),
	 * keeping the state; a tap on it opens its URL.
	 */
	@Test
	public void switchesToTheTapjoyBannerAndOpensItsAd()
	{
		game();
		ad(GluAds.AD_EVENT_SET_AD_STATE, GluAds.AD_STATE_SHOW_BANNER);
		tapjoyStarts();
		ad(GluAds.AD_EVENT_TICK, 33);
		m_host.draw();
		GluCanvasOverlayGroup.GCOGView banner = overlay(GluCanvasOverlayGroup.VIEW_BANNER_AD);
		assertSame(FeaturedAppAd.instance.m_view, banner.m_view);
		assertEquals(GluAds.AD_STATE_SHOW_BANNER, ad(GluAds.AD_EVENT_GET_AD_STATE, 0));
		assertEquals(View.VISIBLE, banner.m_view.getVisibility());

		tap(GluCanvasOverlayGroup.instance, banner.m_rect.centerX(), banner.m_rect.centerY());
		Intent opened = shadowOf(m_host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(com.tapjoy.b.a, opened.getDataString());
	}

	/** Tapjoy connects, and on the fifth tick loads its user data into a verified tapjoy.dat. */
	@Test
	public void tapjoyStartsAndSavesItsVerifiedFile() throws Exception
	{
		game();
		tapjoyFile().delete();
		assertEquals(0, tj(GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY, 0, null));
		tapjoyStarts();
		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_IS_TAPJOY_READY, 0, null));

		byte[] saved = Files.readAllBytes(tapjoyFile().toPath());
		CRC32 crc = new CRC32();
		crc.update(saved, 4, saved.length - 4);
		assertEquals((int) crc.getValue(), GluUtil.deserializeInt(saved, 0));
		assertEquals(4 + GluTapjoy.tTapjoyData.TAPJOY_DATA_SIZE + 2, saved.length);
	}

	/** tapjoy.dat is kept only when its check value holds and it was made on this device. */
	@Test
	public void tapjoyFileIsKeptOnlyIfIntactAndFromThisDevice() throws Exception
	{
		game();
		String device = m_host.activity.m_deviceID;
		String[] devices = { device, device, "another-device" };
		boolean[] tamper = { false, true, false };
		int[] loaded = { 7, 0, 0 };
		for (int i = 0; i < devices.length; i++)
		{
			m_host.activity.m_deviceID = devices[i];
			GluTapjoy.tTapjoyData data = new GluTapjoy.tTapjoyData();
			data.m_totalPointsHandled = 7;
			try (FileOutputStream out = new FileOutputStream(GluUtil.getTmpSecureFile()))
			{
				data.write(out);
			}
			GluUtil.saveSecureFile(tapjoyFile());
			m_host.activity.m_deviceID = device;
			if (tamper[i])
			{
				try (RandomAccessFile f = new RandomAccessFile(tapjoyFile(), "rw"))
				{
					f.seek(100);
					f.write(1);
				}
			}

			new GluTapjoy().initUserData();
			assertEquals(devices[i], loaded[i], GluTapjoy.instance.m_userData.m_totalPointsHandled);
			assertEquals(!tamper[i], GluUtil.verifySecureFile(tapjoyFile()));
		}
	}

	/**
	 * The offer wall earns points; on resume the game gets them once and spends them; a spend
	 * over the balance fails.
	 */
	@Test
	public void offerWallEarnsPointsThatTheGameGetsAndSpends()
	{
		game();
		tapjoyStarts();
		tj(GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME, 1, null);
		int before = tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0, null);

		tj(GluTapjoy.TAPJOY_EVENT_OPEN_INTERFACE, 0, null);
		Intent wall = shadowOf(m_host.activity).getNextStartedActivity();
		assertEquals(OffersActivity.class.getName(), wall.getComponent().getClassName());
		ActivityController<OffersActivity> offers = Robolectric.buildActivity(OffersActivity.class, wall).setup();
		((ViewGroup) offers.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(offers.get().isFinishing());

		tj(GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME, 1, null);
		int points = tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0, null);
		assertEquals(before + 25, points);
		assertEquals(0, tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0, null));

		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS, 10, null));
		assertEquals(points - 10, tj(GluTapjoy.TAPJOY_EVENT_GET_LAST_POINT_TOTAL, 0, null));
		assertEquals(10, tj(GluTapjoy.TAPJOY_EVENT_GET_LAST_CONSUMED, 0, null));

		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_CONSUME_TJ_POINTS, points, null));
		assertEquals(0, tj(GluTapjoy.TAPJOY_EVENT_GET_LAST_POINT_TOTAL, 0, null));
		tj(GluTapjoy.TAPJOY_EVENT_HANDLE_RESUME, 1, null);
		assertEquals(points - 10, tj(GluTapjoy.TAPJOY_EVENT_GET_TJ_POINTS, 0, null));
	}

	/** A pay-per-action is reported to Tapjoy once per key. */
	@Test
	public void payPerActionIsReportedOncePerKey()
	{
		game();
		tapjoyStarts();
		int reported = ab.sm_actionsCompleted.size();
		tj(GluTapjoy.INCENTIVE_EVENT_REPORT_PAY_PER_ACTION_COMPLETE, 0, "level_5".getBytes());
		tj(GluTapjoy.INCENTIVE_EVENT_REPORT_PAY_PER_ACTION_COMPLETE, 0, "level_5".getBytes());
		assertEquals(reported + 1, ab.sm_actionsCompleted.size());
		assertEquals("level_5", ab.sm_actionsCompleted.lastElement());
	}

	/** The featured app reaches the game; a read queues one new request, not one a tick. */
	@Test
	public void featuredAppReachesTheGameAndRotatesOnce()
	{
		game();
		tapjoyStarts();
		assertEquals(1, tj(GluTapjoy.TAPJOY_EVENT_IS_FEATURED_APP_READY, 0, null));
		assertEquals(25, tj(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_AMOUNT, 0, null));
		assertEquals(5, tj(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_MAX_DISPLAY, 0, null));
		String[] name = new String[1];
		m_host.onGlThread(() -> name[0] = new String(GluJNICallback.tapjoyGetString(GluTapjoy.TAPJOY_EVENT_GET_FEATURED_APP_NAME)));
		assertEquals("Featured App\0", name[0].substring(0, 13));

		FeaturedAppAd.FeaturedAppAdView view = FeaturedAppAd.instance.m_view;
		view.setAppName("seen");
		ad(GluAds.AD_EVENT_TICK, 33);
		assertEquals("Featured App", view.getAppName());
		view.setAppName("seen");
		ad(GluAds.AD_EVENT_TICK, 33);
		assertEquals("seen", view.getAppName());
	}

	/** A failed featured-app request is retried 10 s later, up to the tenth failure. */
	@Test
	public void featuredAppRetriesStopAfterTen()
	{
		game();
		tapjoyStarts();
		FeaturedAppAd.FeaturedAppAdView view = FeaturedAppAd.instance.m_view;
		for (int failure = 1; failure <= 11; failure++)
		{
			view.setAppName(null);
			m_host.onGlThread(() -> GluTapjoy.instance.getFeaturedAppResponseFailed("offline"));
			tj(GluTapjoy.TAPJOY_EVENT_TICK, 10000, null);
			assertEquals("failure " + failure, failure < 10 ? "Featured App" : null, view.getAppName());
		}
	}

	/** Flurry events wait while no session is open (Flurry off, too); start opens one and sends them. */
	@Test
	public void flurryQueuesEventsWhileStoppedAndSendsThemOnStart()
	{
		game();
		m_host.controller.pause().stop();
		assertNull(af.sm_sessionKey);
		int[] r = new int[1];
		m_host.onGlThread(() -> r[0] = GluJNICallback.analyticsEvent("LEVEL_DONE".getBytes(), 42, "{\"level\":3}".getBytes(), null));
		assertEquals(0, r[0]);
		int sent = af.sm_eventNames.size();

		Settings.FLURRY_DISABLED = true;
		m_host.controller.restart();
		Settings.FLURRY_DISABLED = false;
		assertNull(af.sm_sessionKey);
		m_host.controller.pause().stop().restart();
		m_host.idle();
		assertEquals("YOUR_FLURRY_KEY_GOOGLE", af.sm_sessionKey);
		assertEquals(sent + 1, af.sm_eventNames.size());
		assertEquals("LEVEL_DONE", af.sm_eventNames.lastElement());
		Map params = (Map) af.sm_eventParams.lastElement();
		assertEquals("42", params.get(GluFlurry.PARAM_LONG));
		assertEquals("{\"level\":3}", params.get(GluFlurry.PARAM_STRING));
	}

	/** Writes obbrs as an install of another version (999) with no status left it. */
	private static File upgradedResStatusFile() throws Exception
	{
		File file = new File(GluUtil.getLocalSaveDirectory() + GluFlurry.RES_STATUS_FILENAME);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			GluUtil.writeInt(out, GluFlurry.RES_STATUS_NONE);
			GluUtil.writeInt(out, 999);
			GluUtil.writeInt(out, 0);
		}
		return file;
	}

	/**
	 * After an upgrade (another version code in obbrs), the game's start reports the old resources once;
	 * a successful launch after an upgrade stores its status and the resource size it was given.
	 */
	@Test
	public void flurryReportsOldResourcesOnceAfterAnUpgrade() throws Exception
	{
		start();
		upgradedResStatusFile();
		int sent = af.sm_eventNames.size();
		GluFlurry.onSeparateResourcesLaunch();
		GluFlurry.onSeparateResourcesLaunch();
		assertEquals(sent + 1, af.sm_eventNames.size());
		assertEquals(GluFlurry.EVENT_OBB_UPGRADE_OLD_RESOURCES_WORKED, af.sm_eventNames.lastElement());
		assertEquals("PLAN_B_OR_C", ((Map) af.sm_eventParams.lastElement()).get(GluFlurry.PARAM_STRING));

		File file = upgradedResStatusFile();
		GluFlurry.onSuccessfulLaunch(GluFlurry.RES_STATUS_PLAN_A_SUCCEEDED, 500);
		assertEquals(GluFlurry.EVENT_OBB_UPGRADE_SUCCEEDED, af.sm_eventNames.lastElement());
		try (FileInputStream in = new FileInputStream(file))
		{
			assertEquals(GluFlurry.RES_STATUS_PLAN_A_SUCCEEDED, GluUtil.readInt(in));
			GluUtil.readInt(in);
			assertEquals(500, GluUtil.readInt(in));
		}
	}
}
