/*
 * Drives the game's in-app purchase code the way the native engine does, calling GluJNICallback on
 * the GL thread through GameHost and then idling the UI looper so posted work runs. Tests bind a
 * billing service for the Market intent, and switch providers by rewriting the native properties
 * and rebuilding the static IAP instance. Inventory JSON comes from a local FileServer or a raw
 * socket. Outcomes are read from the engine's "other" callback log and "items" property, from
 * started activities, and from the alert banner view.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import com.android.vending.billing.MarketBillingService;
import com.nordanix.googleiap.PurchaseState;
import com.nordanix.server.FileServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The engine's IAP calls (iapEvent on the GL thread, as the engine makes them) and what
 * reaches the engine stand-in through iapCallbackEvent (its "other" log and owned "items").
 */
@RunWith(RobolectricTestRunner.class)
public class IapTest
{
	/**
	 * Its root is the directory the FileServer serves in the inventory test; JUnit deletes it
	 * after each test.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/** The Market's checkout where the user pays: test code only. */
	public static class PaidMarket extends MarketBillingService
	{
		/**
		 * Returning true makes the checkout end paid; the cancel test binds the base class instead
		 * and sees a cancellation.
		 */
		@Override
		protected boolean userPays(String itemId)
		{
			return true;
		}
	}

	/** Hands the stand-in billing service to the game's bind, as the Market would be found. */
	private static void market(Class<? extends MarketBillingService> c)
	{
		// Tells the shadow application that a bind for ACTION_BIND, limited to PACKAGE, connects
		// to component c with the binder of a freshly set-up service of that class. Without this
		// call the bind finds nothing, which the retry test relies on before it calls market.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent(MarketBillingService.ACTION_BIND).setPackage(MarketBillingService.PACKAGE), new ComponentName(app, c),
			Robolectric.setupService(c).onBind(null));
	}

	/**
	 * Starts the host and enters the game, so IAP calls meet a running game.
	 */
	private static GameHost game()
	{
		GameHost host = GameHost.start();
		host.enterGame();
		return host;
	}

	/** The engine's call, on the GL thread; then the UI thread runs what is due (broadcasts). */
	private static int iap(GameHost host, int event, int param, String id)
	{
		// The one-element array lets the lambda return its value; reading r[0] afterwards relies
		// on onGlThread having run the lambda before it returns.
		int[] r = new int[1];
		// A null id is passed through as null rather than encoded; ids go through
		// GluUtil.stringToNativeByteArray, unlike getter, which uses String.getBytes.
		host.onGlThread(() -> r[0] = GluJNICallback.iapEvent(event, param, id == null ? null : GluUtil.stringToNativeByteArray(id)));
		// Runs UI-thread work the event posted, such as broadcasts, so the next assertion sees its
		// effects.
		host.idle();
		return r[0];
	}

	/**
	 * Does not idle afterwards, and id must not be null because getBytes is called on it; the
	 * answer is decoded with the platform charset.
	 */
	private static String getter(GameHost host, int attribute, String id)
	{
		String[] r = new String[1];
		host.onGlThread(() -> r[0] = new String(GluJNICallback.iapGetter(attribute, id.getBytes())));
		return r[0];
	}

	private static String engineLog(GameHost host)
	{
		// A space-separated log of "iapN:id" entries in arrival order, e.g. "iap2:coins_large
		// iap5:coins_large iap9:" after a purchase and a restore.
		return host.engineState().getProperty("other");
	}

	/**
	 * Takes key/value pairs, so an odd count fails on the last key. A null value removes the
	 * lower-cased key; other values are put under the key as written. With no arguments it only
	 * rebuilds the provider.
	 */
	private static void setProperties(String... keyValues)
	{
		Map props = GameLet.instance.m_nativeProperties;
		for (int i = 0; i < keyValues.length; i += 2)
		{
			if (keyValues[i + 1] == null)
				props.remove(keyValues[i].toLowerCase());
			else
				props.put(keyValues[i], keyValues[i + 1]);
		}
		// Settings must be re-read before createIAPInstance so the new properties decide which
		// provider is made; destroying first drops the old instance.
		Settings.determineSettingsFromPropertiesFile();
		IAP.destroyIAPInstance();
		IAP.createIAPInstance();
	}

	/**
	 * Cancel path: init, then availability and connection both answer 1 before the purchase.
	 */
	@Test
	public void purchaseTheUserCancelsReachesTheEngineOnTheNextTick()
	{
		GameHost host = game();
		market(MarketBillingService.class);
		assertTrue(IAP.instance instanceof GluGoogleIAP);
		iap(host, IAP.IAP_EVENT_INIT, 0, null);
		assertEquals(1, iap(host, IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE, 0, null));
		assertEquals(1, iap(host, IAP.IAP_EVENT_IS_IAP_CONNECTED, 0, null));

		iap(host, IAP.IAP_EVENT_BUY_PRODUCT, 0, "coins_small");
		// Right after the buy the state is still TRANSACTION_NONE and the log is empty; results
		// reach the engine only on a tick.
		assertEquals(IAP.TRANSACTION_NONE, iap(host, IAP.IAP_EVENT_GET_TRANSACTION_STATE, 0, null));
		assertEquals(MarketBillingService.ACTION_CHECKOUT, shadowOf(host.activity).getNextStartedActivity().getAction());
		assertEquals("", engineLog(host));
		// One 16 ms tick delivers the cancellation, and afterwards the state is
		// TRANSACTION_COMPLETE with nothing owned.
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		assertEquals("iap" + IAP.IAP_CALLBACK_TRANSACTION_CANCELLED + ":coins_small", engineLog(host));
		assertEquals(IAP.TRANSACTION_COMPLETE, iap(host, IAP.IAP_EVENT_GET_TRANSACTION_STATE, 0, null));
		assertEquals("", host.engineState().getProperty("items"));
	}

	@Test
	public void paidPurchaseIsGivenOnceAndRestoreGivesItBackWithTheBanner()
	{
		GameHost host = game();
		market(PaidMarket.class);
		iap(host, IAP.IAP_EVENT_INIT, 0, null);
		// INIT marks the purchase database initialised in the activity's private preferences.
		assertTrue(GameLet.instance.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		iap(host, IAP.IAP_EVENT_BUY_PRODUCT, 0, "coins_large");
		// Two ticks are run before the purchase appears in the log as iap2.
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		assertEquals("iap2:coins_large", engineLog(host));

		// Restore: the owned item comes back outside a transaction.
		iap(host, IAP.IAP_EVENT_RESTORE_UNCLAIMED_ITEMS, 0, null);
		// The restore queues a banner before any tick runs.
		assertTrue(NonModalAlertView.alertsQueued());
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		// The tick adds the restored item and a closing iap9 entry; items now lists coins_large
		// twice, once from the purchase and once from the restore.
		assertEquals("iap2:coins_large iap5:coins_large iap9:", engineLog(host));
		assertEquals("coins_large coins_large", host.engineState().getProperty("items"));
	}

	@Test
	public void itemsOutsideATransactionAreKeptUntilTheGameAcceptsThem()
	{
		GameHost host = game();
		market(MarketBillingService.class);
		iap(host, IAP.IAP_EVENT_INIT, 0, null);
		// A refund of an item the game does not own: it refuses, the refund is kept.
		new BillingEventHandler(null).onPurchaseStateChange(PurchaseState.REFUNDED, "unlock_all", 1, 0, null);
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		assertEquals("iap6:unlock_all", engineLog(host));
		// Worked timing: the item was offered on the 16 ms tick; TIMER - 16 more brings no repeat;
		// the next 16 ms reaches a full IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER and it is offered
		// again.
		iap(host, IAP.IAP_EVENT_TICK, IAP.IAPObject.IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER - 16, null);
		assertEquals("iap6:unlock_all", engineLog(host));
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		assertEquals("iap6:unlock_all iap6:unlock_all", engineLog(host));

		// Kept across a new provider (the preferences), and taken once the game owns the item.
		setProperties();
		new BillingEventHandler(null).onPurchaseStateChange(PurchaseState.PURCHASED, "unlock_all", 1, 0, null);
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		assertEquals("iap6:unlock_all iap6:unlock_all iap5:unlock_all iap6:unlock_all iap9:", engineLog(host));
		// A whole timer later nothing more is logged, so both items were taken and none is
		// retried.
		iap(host, IAP.IAP_EVENT_TICK, IAP.IAPObject.IAP_ASYNCHRONOUS_ITEM_TO_GAME_TIMER, null);
		assertEquals("iap6:unlock_all iap6:unlock_all iap5:unlock_all iap6:unlock_all iap9:", engineLog(host));
		assertEquals("", host.engineState().getProperty("items"));
	}

	@Test
	public void withoutTheServiceItRetriesTheBindAndAPurchaseTimesOut()
	{
		GameHost host = game();
		// No service is registered, so the bind fails and availability reads 0.
		iap(host, IAP.IAP_EVENT_INIT, 0, null);
		assertEquals(0, iap(host, IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE, 0, null));
		iap(host, IAP.IAP_EVENT_BUY_PRODUCT, 0, "coins_small");
		// Worked timing: TIMEOUT - 1 ms leaves the log empty; one more ms reaches
		// IAP_SERVER_COMMUNICATION_TIMEOUT exactly and the timeout is logged.
		iap(host, IAP.IAP_EVENT_TICK, IAP.IAPObject.IAP_SERVER_COMMUNICATION_TIMEOUT - 1, null);
		assertEquals("", engineLog(host));
		iap(host, IAP.IAP_EVENT_TICK, 1, null);
		assertEquals("iap" + IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT + ":coins_small", engineLog(host));

		// The Market comes: the next retry binds it, and the timed-out purchase is not started.
		market(MarketBillingService.class);
		// The retry runs once IAP_CONNECT_RETRY_TIMER has passed in ticks; only then is the newly
		// registered service bound.
		iap(host, IAP.IAP_EVENT_TICK, IAP.IAPObject.IAP_CONNECT_RETRY_TIMER, null);
		assertEquals(1, iap(host, IAP.IAP_EVENT_IS_GOOGLE_SERVICE_AVAILABLE, 0, null));
		iap(host, IAP.IAP_EVENT_TICK, 16, null);
		// No checkout activity is started for the purchase that already timed out.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		assertEquals("iap8:coins_small", engineLog(host));
	}

	/** A product outside the product table: the Market and the checkout still end it, under the id the engine gave. */
	@Test
	public void purchaseOutsideTheProductTableReachesTheEngine()
	{
		GameHost host = game();
		// With no Market bound, the first purchase runs to the full timeout; the second uses
		// PayPal.
		iap(host, IAP.IAP_EVENT_BUY_PRODUCT, 0, "gems_new");
		iap(host, IAP.IAP_EVENT_TICK, IAP.IAPObject.IAP_SERVER_COMMUNICATION_TIMEOUT, null);
		setProperties("Glu-IAP-Type", "paypal", "Glu-Paypal-Enabled", "true");
		iap(host, IAP.IAP_EVENT_BUY_PRODUCT, 0, "gems_new");
		iap(host, IAP.IAP_EVENT_TICK, IAP.IAPObject.IAP_SERVER_COMMUNICATION_TIMEOUT, null);
		String timeout = "iap" + IAP.IAP_CALLBACK_TRANSACTION_TIMEOUT + ":gems_new";
		assertEquals(timeout + " " + timeout, engineLog(host));
	}

	@Test
	public void providerChoiceFollowsTheProperties()
	{
		GameHost host = GameHost.start();
		assertTrue(IAP.instance instanceof GluGoogleIAP);
		// By default a product id maps to itself in the real-to-native table.
		assertEquals("coins_small", IAP.m_realToNativeProductIdHash.get("coins_small"));
		setProperties("Glu-IAP-Type", "paypal", "Glu-Paypal-Enabled", "true");
		assertTrue(IAP.instance instanceof GluPaypal);
		setProperties("Glu-IAP-Type", "amazon", "Glu-Amazon-Iap", "true");
		assertTrue(IAP.instance instanceof GluAmazonIAP);
		// Under the Amazon provider unlock_all is reported unsupported.
		assertFalse(IAP.nativeIsItemSupported("unlock_all"));
		// The type only clears: amazon with the Amazon flag off leaves none, as does "test".
		setProperties("Glu-Amazon-Iap", "false");
		assertNull(IAP.instance);
		setProperties("Glu-IAP-Type", "test", "Glu-Market-Enabled", "true");
		assertNull(IAP.instance);
		// No type: the first flag in the code's order wins; Bango makes none and stops the chain.
		setProperties("Glu-IAP-Type", null, "Glu-Market-Enabled", "false", "Glu-Bango-Enabled", "true", "Glu-Paypal-Enabled", "true");
		assertNull(IAP.instance);
		// Called directly, not on the GL thread: with no provider the event answers 0.
		assertEquals(0, GluJNICallback.iapEvent(IAP.IAP_EVENT_IS_IAP_SUPPORTED, 0, null));
		// The market needs platform 4 or more, else the next provider is taken.
		GameLet.instance.m_platformVersionI = 3;
		setProperties("Glu-Market-Enabled", "true", "Glu-Bango-Enabled", "false", "Glu-Boku-Enabled", "true");
		assertTrue(IAP.instance instanceof GluBokuIAP);
		setProperties("Glu-No-IAP", "true");
		assertNull(IAP.instance);
	}

	@Test
	public void inventoryFromTheServerIsValidatedAndReadWhole() throws Exception
	{
		GameHost host = game();
		File iapDir = m_folder.newFolder("iap");
		// Two products under market "google"; the other files are derived from it: one names
		// another market, one has a negative price.
		String good = "{\"game\":\"brawler\",\"market\":\"google\",\"products\":[{\"product\":\"coins_small\",\"price_us\":\"0.99\",\"name\":\"Small\"},{\"product\":\"coins_large\",\"price_us\":\"4.99\",\"name\":\"Large\"}]}";
		write(iapDir, "inventory.txt", good);
		write(iapDir, "market.txt", good.replace("google", "paypal"));
		write(iapDir, "negative.txt", good.replace("4.99", "-4.99"));
		FileServer server = new FileServer(m_folder.getRoot(), 0);
		try
		{
			server.rebase(GameLet.instance.m_nativeProperties);
			// Each bad source must leave the inventory unloaded: the wrong market, a negative
			// price, and a file not on the server.
			for (String bad : new String[] { "market.txt", "negative.txt", "missing.txt" })
			{
				GameLet.instance.m_nativeProperties.put("Glu-IAP-Inventory-URL", server.getBaseUrl() + "iap/" + bad);
				download();
				assertFalse(bad, IAP.hasInventoryLoaded());
			}
			// The bundled title.dat is not in this build: its failure path.
			IAP.getLocalJSONData(IAP.IAP_PROVIDER_GOOGLE);
			assertFalse(IAP.hasInventoryLoaded());

			// This time INIT starts the download thread itself, so download only waits for it.
			GameLet.instance.m_nativeProperties.put("Glu-IAP-Inventory-URL", server.getBaseUrl() + "iap/inventory.txt");
			iap(host, IAP.IAP_EVENT_INIT, 0, null);
			download();
		}
		finally
		{
			// Stopped in finally so the server closes even when an assertion fails.
			server.stop();
		}
		// Support and the getters answer from the loaded JSON: coins_large is listed, unlock_all
		// is not.
		assertEquals(1, iap(host, IAP.IAP_EVENT_HAS_REMOTE_INVENTORY_LOADED, 0, null));
		assertEquals(1, iap(host, IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, "coins_large"));
		assertEquals(0, iap(host, IAP.IAP_EVENT_IS_ITEM_SUPPORTED, 0, "unlock_all"));
		assertEquals("Large", getter(host, IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME, "coins_large"));
		assertEquals("4.99", getter(host, IAP.IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE, "coins_large"));
		assertEquals("$", getter(host, IAP.IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL, "coins_large"));

		// With its length given (the header as Android's client finds it) and sent in two parts.
		setProperties("Glu-IAP-Inventory-URL", serveInTwoParts(good.getBytes(StandardCharsets.UTF_8)));
		download();
		assertTrue(IAP.hasInventoryLoaded());
	}

	private static String serveInTwoParts(byte[] body) throws Exception
	{
		// Loopback only, any free port, backlog 1; the thread below serves exactly one connection.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Try-with-resources closes the client socket and the listener once the response is
			// sent.
			try (ServerSocket s = socket; Socket c = s.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
				// Skips request lines up to the blank line ending the headers; a closed stream
				// gives null here and fails the thread.
				while (!in.readLine().isEmpty())
				{
				}
				OutputStream out = c.getOutputStream();
				// The header name is lower case and gives the full body length, so the client must
				// read until that many bytes arrive.
				out.write(("HTTP/1.1 200 OK\r\ncontent-length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				// The first 40 bytes go out, then a 300 ms pause, then the rest, so a client that
				// stops at the first chunk sees truncated JSON.
				out.write(body, 0, 40);
				out.flush();
				Thread.sleep(300);
				out.write(body, 40, body.length - 40);
				out.flush();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}).start();
		// Returns before the thread accepts; the socket is already listening, so the client's
		// connect waits in the backlog.
		return "http://localhost:" + socket.getLocalPort() + "/iap/inventory.txt";
	}

	private static void write(File dir, String name, String text) throws Exception
	{
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the download unless INIT did, and waits for it. */
	private static void download() throws InterruptedException
	{
		// If INIT already started a download its thread is reused; otherwise one is started here.
		Thread t = IAP.m_getDataFromServerThread;
		if (t == null)
		{
			IAP.getDataFromServer(IAP.IAP_PROVIDER_GOOGLE);
			t = IAP.m_getDataFromServerThread;
		}
		// Waits up to 20 seconds; if no thread was started it returns at once.
		if (t != null)
			t.join(20000);
	}

	@Test
	public void bannerShowsQueuedTextsTenSecondsEachAtTheTop() throws Exception
	{
		GameHost host = game();
		GluCanvasOverlayGroup.GCOGView view = (GluCanvasOverlayGroup.GCOGView) GluCanvasOverlayGroup.instance.m_views.elementAt(GluCanvasOverlayGroup.VIEW_ALERT_VIEW);
		// The alert view's rectangle is exactly the width NonModalAlertView asks for.
		assertEquals(view.m_rect.left + NonModalAlertView.getDesiredWidth(), view.m_rect.right);
		// Drains alerts queued at startup, ten simulated seconds per step, for at most 20 steps.
		for (int i = 0; i < 20 && NonModalAlertView.alertsQueued(); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(view.m_visible);

		// Both messages are queued from a thread that is not the UI thread; host.idle then runs
		// what they posted.
		Thread billing = new Thread(() -> {
			IAP.displayAsyncSuccessMessage();
			IAP.displayAsyncFailureMessage();
		});
		billing.start();
		billing.join();
		host.idle();
		assertTrue(view.m_visible);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS), drawnText(view));
		// Worked timing: at 9 s the first text still shows; at 10 s the second replaces it, and 10
		// s later the banner hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS), drawnText(view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE), drawnText(view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(view.m_visible);
	}

	private static String drawnText(GluCanvasOverlayGroup.GCOGView view)
	{
		List<String> texts = new ArrayList<>();
		// Draws into a 10x10 bitmap through a Canvas whose drawText records each string instead of
		// drawing it; texts are joined with "|".
		view.m_view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				texts.add(text);
			}
		});
		return String.join("|", texts);
	}

	@Test
	public void payPalAndBokuCheckoutsAnswerThroughOnActivityResult()
	{
		GameHost host = game();
		// The engine log spans both providers, so each pass expects one more cancellation entry.
		String log = "";
		for (String provider : new String[] { "paypal", "boku" })
		{
			setProperties("Glu-IAP-Type", provider, "Glu-Paypal-Enabled", "true", "Glu-Boku-Enabled", "true");
			iap(host, IAP.IAP_EVENT_BUY_PRODUCT, 0, "coins_small");
			ShadowActivity.IntentForResult checkout = shadowOf(host.activity).getNextStartedActivityForResult();
			// Android returns a result only for a request code of 0 or more.
			assertTrue(provider, checkout.requestCode >= 0);
			// The checkout activity is built from the started intent; it finishes during create,
			// and its result code and intent are handed back to the game's activity.
			Activity activity = Robolectric.buildActivity(checkoutClass(checkout.intent), checkout.intent).create().get();
			assertTrue(activity.isFinishing());
			shadowOf(host.activity).receiveResult(checkout.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			iap(host, IAP.IAP_EVENT_TICK, 16, null);
			log += (log.isEmpty() ? "" : " ") + "iap" + IAP.IAP_CALLBACK_TRANSACTION_CANCELLED + ":coins_small";
			assertEquals(provider, log, engineLog(host));
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> checkoutClass(Intent intent)
	{
		try
		{
			// An unknown class fails the test with an AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}
}
