package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	/** Issue 2 item 7: the manifest's application, then the launcher GameLet, to the download prompt. */
	@Test
	public void startsThroughTheManifestToTheDownloadPrompt()
	{
		GameHost host = GameHost.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GluApplication);
		String prompt = host.downloadPrompt();
		assertEquals(ResFileDownloadView.ST_DOWNLOAD_PROMPT, ResFileDownloadView.instance.m_state);
		assertTrue(prompt, prompt.matches("(?s).*\\d[\\d,]*KB.*"));
	}

	private static GameHost game()
	{
		GameHost host = GameHost.start();
		host.downloadPrompt();
		host.enterGame();
		return host;
	}

	@Test
	public void gameScreenInitialisesTheEngineOnceAndTicksIt()
	{
		GameHost host = game();
		host.frames(3);
		Properties engine = host.engineState();
		assertEquals("320", engine.getProperty("width"));
		assertEquals("470", engine.getProperty("height"));
		assertTrue(engine.getProperty("device"), engine.getProperty("device").startsWith(host.activity.m_locale + "|"));
		assertEquals("565,1,1,16,0", engine.getProperty("gl"));
		assertEquals("3", engine.getProperty("ticks"));
		long clock = Long.parseLong(engine.getProperty("clock"));
		assertTrue("" + clock, clock >= 3 * GameRenderer.THROTTLEms);

		// a new surface size: no second init, the game goes on
		host.onGlThread(() -> GluView.instance.m_renderer.onSurfaceChanged(GameHost.GL, 470, 320));
		host.frames(1);
		engine = host.engineState();
		assertEquals("4", engine.getProperty("ticks"));
		assertEquals("320", engine.getProperty("width"));
	}

	@Test
	public void keysAndTouchesReachTheEngineOnTheGlThread()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		GameHost host = game();
		host.frames(1);
		assertTrue(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertFalse(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		touch(host, MotionEvent.ACTION_DOWN, -5, 10, 0);
		touch(host, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 10, 400, 500);
		touch(host, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 10, 400, 500);
		touch(host, MotionEvent.ACTION_UP, 5, 10);
		Properties engine = host.engineState();
		assertEquals("key+82 key-82 press0@0,10 press1@319,469 release1@319,469 release0@5,10", engine.getProperty("input"));
		assertTrue(engine.getProperty("system"), engine.getProperty("system").endsWith(" 8 9"));
	}

	/** A touch with pointers at (x, y) pairs, ids 0, 1, ... */
	private static void touch(GameHost host, int action, int... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		GluView.instance.dispatchTouchEvent(event);
	}

	@Test
	public void backOpensTheEnginesQuitPromptAndYesEndsTheGame()
	{
		GameHost host = game();
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.frames(1);
		assertTrue(GluUtil.isModalDialogOpen());
		assertEquals(GluUtil.getString(R.string.exit_body), shadowOf(host.activity.m_modalDialog).getMessage().toString());
		host.activity.m_modalDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertTrue(host.activity.m_destroyQueued);
		host.frames(1);
		assertTrue(host.activity.isFinishing());
		assertTrue(host.engineState().getProperty("system"), host.engineState().getProperty("system").contains(" 3"));
	}

	@Test
	public void focusLossSuspendsFocusBackResumesAndFinishingSavesThenDestroys()
	{
		GameHost host = game();
		host.frames(1);
		host.controller.windowFocusChanged(false);
		assertTrue(host.activity.m_nativeSuspended);
		assertEquals("1", host.engineState().getProperty("suspended"));
		host.controller.windowFocusChanged(true);
		host.frames(1);
		Properties engine = host.engineState();
		assertEquals("0", engine.getProperty("suspended"));
		assertEquals("2", engine.getProperty("ticks"));
		// 9 (save): after the tick that follows the suspend, or at once if the GL thread was in native
		assertTrue(engine.getProperty("system"), engine.getProperty("system").matches("10 (1 9 2 9|9 1 9 2) 9"));

		host.activity.finish();
		host.controller.pause().stop().destroy();
		engine = host.engineState();
		assertEquals("1", engine.getProperty("destroyed"));
		assertTrue(engine.getProperty("system"), engine.getProperty("system").endsWith(" 9 3"));
	}

	@Test
	public void destroyAfterASuspendDoesNotWaitForATick() throws Exception
	{
		GameHost host = game();
		host.frames(1);
		host.controller.windowFocusChanged(false);
		host.onGlThread(() -> { });
		assertTrue(GameRenderer.instance.m_immediateSaveAfterTick);
		GameRenderer renderer = GameRenderer.instance;
		Thread watchdog = new Thread(() -> {
			GluUtil.sleep(10000);
			renderer.m_immediateSaveAfterTick = false;
		});
		watchdog.start();
		host.controller.pause().stop().destroy();
		assertTrue("onDestroy waited for a tick", watchdog.isAlive());
		watchdog.interrupt();
	}

	@Test
	public void wakeLockIsHeldOnlyWhileTheGameWantsItAndTheUserAllows()
	{
		GameHost host = game();
		assertEquals(null, host.activity.m_wakeLock);
		host.frames(1); // the engine's first tick asks for it (systemEvent 4)
		assertTrue(host.activity.m_wakeLock.isHeld());
		assertEquals(1, GluJNICallback.systemEvent(18, 0, null));
		GluJNICallback.systemEvent(19, 0, null);
		assertEquals(null, host.activity.m_wakeLock);
		assertTrue(new java.io.File(GluUtil.getSecureSaveDirectory() + "wl").exists());
		host.controller.pause().resume();
		assertEquals(null, host.activity.m_wakeLock);
		GluJNICallback.systemEvent(19, 1, null);
		assertTrue(host.activity.m_wakeLock.isHeld());
		GluJNICallback.systemEvent(3, 0, null);
		assertEquals(null, host.activity.m_wakeLock);
		assertEquals(1, GluJNICallback.systemEvent(18, 0, null));
	}
}
