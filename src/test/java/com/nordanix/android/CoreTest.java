/*
 * Drives the whole program under Robolectric through GameHost. Each test starts the launcher
 * activity as Android would, may enter the game screen and tick it on the GL thread, then reads
 * back what the engine recorded through GameHost.engineState. Input reaches the engine as key and
 * touch events sent to the activity or GluView, or as direct GluJNICallback.systemEvent calls.
 * Results are checked as engine properties, dialog contents, started intents and files on disk.
 * Static state such as Settings.NO_SD_BACKUP and sm_button outlives a test, so a test that changes
 * a flag puts it back in a finally block.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.os.Environment;

import com.nordanix.server.FileServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import java.util.Properties;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Tests share the program's static instances (GameLet.instance, GluView.instance,
 * ResFileDownloadView.instance), which each GameHost.start replaces by starting the activity anew.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	/** The manifest's application, then the launcher GameLet, to the download prompt. */
	@Test
	public void startsThroughTheManifestToTheDownloadPrompt()
	{
		// start runs the activity's setup, gives window focus, feeds the dummy GL view its surface
		// calls and draws once.
		GameHost host = GameHost.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GluApplication);
		String prompt = host.downloadPrompt();
		// downloadPrompt gives up after 50 draws and still returns text, so reaching the prompt
		// state is checked on its own.
		assertEquals(ResFileDownloadView.ST_DOWNLOAD_PROMPT, ResFileDownloadView.instance.m_state);
		// (?s) lets .* cross line breaks; the size must read as digits with optional thousands
		// commas right before KB, e.g. "1,234KB".
		assertTrue(prompt, prompt.matches("(?s).*\\d[\\d,]*KB.*"));
	}

	@Test
	public void savesOfTheOldLocationAreMovedToTheSaveFolder() throws Exception
	{
		// The save sits in the cache folder, the location startup is expected to migrate from.
		File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.sav");
		Files.writeString(old.toPath(), "level=3");
		GameHost.start();
		// A move, not a copy: the old file is gone and its content now lives in the local save
		// directory.
		assertFalse(old.exists());
		assertEquals("level=3", Files.readString(new File(GluUtil.getLocalSaveDirectory(), "game.sav").toPath()));
	}

	@Test
	public void aLaterActivityInTheSameProcessLinksTheSameEngineLibrary()
	{
		GameHost.start();
		// Records the library chosen by the first activity; the second start is a new activity in
		// the same process, which must pick the same one.
		String library = GameLet.LIBRARY;
		GameHost.start();
		assertEquals(library, GameLet.LIBRARY);
	}

	/**
	 * Setup shared by the in-game tests: waits for the download prompt so the resource screen has
	 * settled, then enterGame skips the download.
	 */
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
		// Each tick is paced by GameRenderer to at least THROTTLEms, so three ticks push the clock
		// to at least 3 * THROTTLEms, e.g. 99 if THROTTLEms is 33.
		host.frames(3);
		Properties engine = host.engineState();
		// The engine keeps the size it was initialised with; the later surface change to 470 by
		// 320 must not replace it.
		assertEquals("320", engine.getProperty("width"));
		assertEquals("470", engine.getProperty("height"));
		// The device string starts with the activity's locale followed by '|'.
		assertTrue(engine.getProperty("device"), engine.getProperty("device").startsWith(host.activity.m_locale + "|"));
		assertEquals("565,1,1,16,0", engine.getProperty("gl"));
		assertEquals("3", engine.getProperty("ticks"));
		long clock = Long.parseLong(engine.getProperty("clock"));
		assertTrue("" + clock, clock >= 3 * GameRenderer.THROTTLEms);

		// a new surface size: no second init, the game goes on
		host.onGlThread(() -> GluView.instance.m_renderer.onSurfaceChanged(GameHost.GL, 470, 320));
		host.frames(1);
		engine = host.engineState();
		// Ticks go from 3 to 4 with no second init: the frame after the resize still ticks the
		// same game.
		assertEquals("4", engine.getProperty("ticks"));
		assertEquals("320", engine.getProperty("width"));
	}

	/** A chooser for GL ES 2 asks EGL for ES 2 configs. */
	@Test
	public void configChooserForGlEs2AsksEglForEs2Configs()
	{
		// A one-element holder lets the proxy's lambda hand back the attribute list given to
		// eglChooseConfig.
		int[][] asked = new int[1][];
		// The chooser must return this exact object, checked by identity below.
		EGLConfig config = new EGLConfig() { };
		// A dynamic proxy implements EGL10 and answers eglChooseConfig and eglGetConfigAttrib; any
		// other call gets the default return below.
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("eglChooseConfig"))
			{
				// In eglChooseConfig(display, attribs, configs, size, count), args[4] gets a count
				// of 1, and args[2] may be null when the caller only asks for the count.
				asked[0] = (int[]) args[1];
				((int[]) args[4])[0] = 1;
				if (args[2] != null) ((EGLConfig[]) args[2])[0] = config;
			}
			else if (method.getName().equals("eglGetConfigAttrib"))
			{
				// The config reports red and blue 5, green 6, depth 16 and 0 for anything else,
				// matching the sizes given to the chooser.
				int attribute = (Integer) args[2];
				((int[]) args[3])[0] = attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_BLUE_SIZE ? 5 : attribute == EGL10.EGL_GREEN_SIZE ? 6 : attribute == EGL10.EGL_DEPTH_SIZE ? 16 : 0;
			}
			// Boolean EGL calls report success; calls of any other return type get null.
			return method.getReturnType() == boolean.class ? true : null;
		});
		// A null display is passed because the proxy ignores that argument.
		assertSame(config, new GluConfigChooser(5, 6, 5, 0, 16, 0, 2, 0).chooseConfig(egl, null));
		// The attribute list is key/value pairs, so keys sit at even indices; the loop steps by 2
		// to EGL_RENDERABLE_TYPE, which must be present.
		int i = 0;
		while (asked[0][i] != EGL10.EGL_RENDERABLE_TYPE) i += 2;
		assertEquals(4, asked[0][i + 1]); // EGL_OPENGL_ES2_BIT
	}

	@Test
	public void keysAndTouchesReachTheEngineOnTheGlThread()
	{
		// Multitouch is declared before game() starts the activity, so the program sees it from
		// startup.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		GameHost host = game();
		host.frames(1);
		// Menu down and up are consumed (true); a volume key is left to the system (false).
		assertTrue(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertFalse(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The expected input string shows -5 clamped to 0, and the second pointer's 400,500
		// reported as 319,469, one under the 320 by 470 screen.
		touch(host, MotionEvent.ACTION_DOWN, -5, 10, 0);
		// The pointer index 1 is packed into the action's index bits, so the event names the
		// second pointer.
		touch(host, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 10, 400, 500);
		touch(host, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 10, 400, 500);
		touch(host, MotionEvent.ACTION_UP, 5, 10);
		Properties engine = host.engineState();
		// key+82 and key-82 are KEYCODE_MENU (82) down and up; press and release carry pointer id
		// and clamped coordinates.
		assertEquals("key+82 key-82 press0@0,10 press1@319,469 release1@319,469 release0@5,10", engine.getProperty("input"));
		// The trailing 9 is engineState's own save request.
		assertTrue(engine.getProperty("system"), engine.getProperty("system").endsWith(" 8 9"));
	}

	/** A touch with pointers at (x, y) pairs, ids 0, 1, ... */
	private static void touch(GameHost host, int action, int... xy)
	{
		// Coordinates come as x,y pairs, so an odd trailing value is ignored; pointer i gets id i.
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
		// The full obtain form keeps each pointer's id and marks the source as touchscreen; times,
		// meta state, buttons, device and flags are 0, precision 1.
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		// Sent to the game view itself, not through the activity.
		GluView.instance.dispatchTouchEvent(event);
	}

	@Test
	public void backOpensTheEnginesQuitPromptAndYesEndsTheGame()
	{
		GameHost host = game();
		// Back down and up, then a frame: the engine answers on its tick with the exit dialog.
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.frames(1);
		assertTrue(GluUtil.isModalDialogOpen());
		assertEquals(GluUtil.getString(R.string.exit_body), shadowOf(host.activity.m_modalDialog).getMessage().toString());
		// Yes only queues the destroy on the UI thread, which idle runs; the next frame then
		// finishes the activity.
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
		// Losing window focus suspends the native side at once, before any frame.
		host.controller.windowFocusChanged(false);
		assertTrue(host.activity.m_nativeSuspended);
		assertEquals("1", host.engineState().getProperty("suspended"));
		host.controller.windowFocusChanged(true);
		host.frames(1);
		Properties engine = host.engineState();
		assertEquals("0", engine.getProperty("suspended"));
		// Two frames were drawn in all, one before the suspend and one after focus came back, so
		// two ticks.
		assertEquals("2", engine.getProperty("ticks"));
		// 9 (save): after the tick that follows the suspend, or at once if the GL thread was in native
		assertTrue(engine.getProperty("system"), engine.getProperty("system").matches("10 (1 9 2 9|9 1 9 2) 9"));

		// finish comes before the lifecycle calls so onDestroy sees a finishing activity; the log
		// then ends with a save (9) and then 3.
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
		// An empty event ensures the GL thread has handled the suspend before the flag is read.
		host.onGlThread(() -> { });
		assertTrue(GameRenderer.instance.m_immediateSaveAfterTick);
		GameRenderer renderer = GameRenderer.instance;
		// If onDestroy waited for the flag to clear it would block until this thread clears it
		// after 10 s, so a watchdog still alive afterwards proves it did not wait.
		Thread watchdog = new Thread(() -> {
			GluUtil.sleep(10000);
			renderer.m_immediateSaveAfterTick = false;
		});
		watchdog.start();
		host.controller.pause().stop().destroy();
		assertTrue("onDestroy waited for a tick", watchdog.isAlive());
		// Interrupts the watchdog's sleep so it does not keep running after the test.
		watchdog.interrupt();
	}

	@Test
	public void wakeLockIsHeldOnlyWhileTheGameWantsItAndTheUserAllows()
	{
		GameHost host = game();
		assertEquals(null, host.activity.m_wakeLock);
		host.frames(1); // the engine's first tick asks for it (systemEvent 4)
		assertTrue(host.activity.m_wakeLock.isHeld());
		// Event 18 answers 1; event 19 with 0 drops the lock and writes a wl marker in the secure
		// folder, and the choice holds through a pause and resume.
		assertEquals(1, GluJNICallback.systemEvent(18, 0, null));
		GluJNICallback.systemEvent(19, 0, null);
		assertEquals(null, host.activity.m_wakeLock);
		assertTrue(new java.io.File(GluUtil.getSecureSaveDirectory() + "wl").exists());
		host.controller.pause().resume();
		assertEquals(null, host.activity.m_wakeLock);
		// Event 19 with 1 takes the lock again; event 3 then drops it while 18 still answers 1.
		GluJNICallback.systemEvent(19, 1, null);
		assertTrue(host.activity.m_wakeLock.isHeld());
		GluJNICallback.systemEvent(3, 0, null);
		assertEquals(null, host.activity.m_wakeLock);
		assertEquals(1, GluJNICallback.systemEvent(18, 0, null));
	}

	/**
	 * Last button passed to dialogCallback; static so the reflectively found callback can record
	 * it.
	 */
	public static int sm_button;

	/** A dialog callback as the program's own: records the button and closes the dialog. */
	public static void dialogCallback(int which)
	{
		sm_button = which;
		// Closing here sets the close time that the next dialog's spacing is measured from.
		GameLet.instance.handlerCloseModalDialog();
	}

	@Test
	public void modalDialogsOpenOneAtATimeASecondApartAndReportTheirButtons() throws Exception
	{
		GameHost host = GameHost.start();
		Method callback = CoreTest.class.getMethod("dialogCallback", int.class);
		// With a single label, the dialog's button is the neutral one, as the click below shows.
		GluUtil.openModalDialog("T", "one", "OK", callback);
		host.idle();
		AlertDialog first = host.activity.m_modalDialog;
		// A request while a dialog is open is dropped: the same dialog stays.
		GluUtil.openModalDialog("T", "dropped", "A", "B", callback);
		host.idle();
		assertSame(first, host.activity.m_modalDialog);
		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.idle();
		assertEquals(DialogInterface.BUTTON_NEUTRAL, sm_button);
		assertFalse(GluUtil.isModalDialogOpen());

		GluUtil.openModalDialog("T", "two", "A", "B", callback);
		host.idle();
		// The next dialog opens no sooner than DIALOG_LIMIT_TIMER after the last close.
		assertTrue(System.currentTimeMillis() - host.activity.m_lastDialogCloseAt >= GameLet.DIALOG_LIMIT_TIMER);
		assertEquals("two", shadowOf(host.activity.m_modalDialog).getMessage().toString());
		// With two labels, the first goes to the positive button and the second to the negative.
		assertEquals("A", host.activity.m_modalDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		host.activity.m_modalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, sm_button);
	}

	@Test
	public void missingResourceFileStopsTheTicksWithRetryAndQuit()
	{
		GameHost host = game();
		host.frames(1);
		// With the resource file deleted after the first tick, the next frame finds it missing and
		// opens the retry and quit dialog.
		new File(GluUtil.getDiskFilename()).delete();
		host.frames(1);
		AlertDialog dialog = host.activity.m_modalDialog;
		assertEquals(RuntimeEnvironment.getApplication().getString(0x7f06002c), shadowOf(dialog).getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(0x7f060067), shadowOf(dialog).getMessage().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(0x7f060068), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Retry closes the dialog; the next frame finds the file still missing and reopens it
		// without ticking, so ticks stay at 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertFalse(GluUtil.isModalDialogOpen());
		host.frames(1);
		assertEquals("1", host.engineState().getProperty("ticks"));
		// The reopened dialog's negative button queues the destroy, and the next frame finishes
		// the activity.
		host.activity.m_modalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertTrue(host.activity.m_destroyQueued);
		host.frames(1);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void lostSurfaceAfterInitEndsTheGameOnALowHeapDevice()
	{
		GameHost host = game();
		// Losing the surface after init queues the destroy at once, with no frame needed.
		host.onGlThread(() -> GluView.instance.m_renderer.onSurfaceLost());
		assertTrue(host.activity.m_destroyQueued);
	}

	@Test
	public void enginesBrowserRequestsOpenPagesAndUpgradeEndsTheGame()
	{
		GameHost host = game();
		// The URL arrives as bytes, as from native code, and is opened through a started activity.
		GluJNICallback.systemEvent(12, 0, "http://localhost:8765/news".getBytes());
		assertEquals("http://localhost:8765/news", shadowOf(host.activity).getNextStartedActivity().getDataString());
		GluJNICallback.systemEvent(11, 0, null);
		Intent moreGames = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
		assertEquals(host.activity.m_nativeProperties.get("Glu-Upsell-URL"), moreGames.getDataString());
		assertFalse(host.activity.isFinishing());
		// Event 10 opens the demo URL and also finishes the activity, unlike event 11.
		GluJNICallback.systemEvent(10, 0, null);
		assertEquals(host.activity.m_nativeProperties.get("Glu-Demo-URL"), shadowOf(host.activity).getNextStartedActivity().getDataString());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void enginesQueriesAreAnswered()
	{
		GameHost host = game();
		// The delta of 2 allows the seconds clock to move on between the two reads.
		assertEquals(System.currentTimeMillis() / 1000, GluJNICallback.systemEvent(13, 0, null), 2);
		assertEquals(1, GluJNICallback.systemEvent(23, 0, null));
		// Event 8 answers 1 for the brawler.big path and 0 for save.dat.
		assertEquals(1, GluJNICallback.systemEvent(8, 0, "/x/brawler.big".getBytes()));
		assertEquals(0, GluJNICallback.systemEvent(8, 0, "/x/save.dat".getBytes()));
		String[] names = GameLet.SPECIAL_RES_FILENAME_ARRAY;
		int[] sizes = GameLet.SPECIAL_RES_FILESIZE_ARRAY;
		byte[] second = ("/sd/" + names[1]).getBytes();
		// For the second special file: 100 gives the sizes before it (sizes[0]), 101 the sizes
		// through it, 102 its own; an unknown name makes 102 give the last file's size.
		assertEquals(sizes[0], GluJNICallback.systemEvent(100, 0, second));
		assertEquals(sizes[0] + sizes[1], GluJNICallback.systemEvent(101, 0, second));
		assertEquals(sizes[1], GluJNICallback.systemEvent(102, 0, second));
		assertEquals(sizes[names.length - 1], GluJNICallback.systemEvent(102, 0, "other".getBytes()));

		// Event 5 runs on the GL thread, and the engine then records an update time of at least
		// 40.
		host.onGlThread(() -> GluJNICallback.systemEvent(5, 40, null));
		assertTrue(Integer.parseInt(host.engineState().getProperty("updateTime")) >= 40);
		// Event 6 with 1 shows the soft keyboard; event 7 hides it.
		GluJNICallback.systemEvent(6, 1, null);
		assertTrue(shadowOf((InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		GluJNICallback.systemEvent(7, 0, null);
		assertFalse(shadowOf((InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void ggnCountComesFromTheEnginesUrl() throws Exception
	{
		File folder = Files.createTempDirectory("ggn").toFile();
		new File(folder, "ggn").mkdir();
		// The count endpoint serves JSON whose total_count_value is 7.
		Files.writeString(new File(folder, "ggn/count").toPath(), "{\"total_count_value\": 7}");
		FileServer server = new FileServer(folder, 0);
		try
		{
			GameHost host = game();
			File properties = new File(GluUtil.getLocalSaveDirectory(), "properties.dat");
			// Points the saved properties at this server instead of the default URL; the pause and
			// resume then lets the program fetch the count.
			Files.writeString(properties.toPath(), Files.readString(properties.toPath()).replace(FileServer.DEFAULT_BASE_URL, server.getBaseUrl()));
			host.controller.pause().resume();
			// The fetch happens in the background, so this polls up to 100 times at 50 ms, about 5
			// s.
			for (int i = 0; i < 100 && GluJNICallback.systemEvent(50, 0, null) != 7; i++)
			{
				Thread.sleep(50);
			}
			assertEquals(7, GluJNICallback.systemEvent(50, 0, null));
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void savesMadeUnderAnotherPackageAreWipedWithAWarning() throws Exception
	{
		// A key for another package in etc/d marks the existing saves as foreign.
		File etc = RuntimeEnvironment.getApplication().getDir("etc", 0);
		try (FileOutputStream out = new FileOutputStream(new File(etc, "d")))
		{
			GluUtil.writeInt(out, 293); // the key of package "ab"
		}
		File save = new File(RuntimeEnvironment.getApplication().getDir("save", 0), "engine.sav");
		Files.writeString(save.toPath(), "clock=1");
		GameHost host = GameHost.start();
		// The start wipes the save and shows the reset-required message.
		assertFalse(save.exists());
		assertEquals(GluUtil.getString(R.string.Debug_IntegrityError_ResetRequired), shadowOf(host.activity.m_modalDialog).getMessage().toString());
	}

	@Test
	public void secureFilesCarryTheEnginesChecksum() throws Exception
	{
		GameHost.start();
		File file = new File(GluUtil.getSecureSaveDirectory() + "secure.dat");
		Files.writeString(GluUtil.getTmpSecureFile().toPath(), "points=100");
		// saveSecureFile stores the tmp secure file's content into file with a check value that
		// verifySecureFile accepts.
		assertTrue(GluUtil.saveSecureFile(file));
		assertTrue(GluUtil.verifySecureFile(file));
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Changing the last byte to '9' alters the data so the stored check no longer matches.
		bytes[bytes.length - 1] = '9';
		Files.write(file.toPath(), bytes);
		assertFalse(GluUtil.verifySecureFile(file));
	}

	@Test
	public void savesBackedUpOnTheSdCardComeBackIntoAnEmptySaveFolder() throws Exception
	{
		// A mounted SD card and NO_SD_BACKUP off enable the backup; the finally block restores the
		// flag for later tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.NO_SD_BACKUP = false; // as with Glu-Online-Play-Disabled=true
		try
		{
			GameHost host = game();
			host.frames(1);
			host.controller.windowFocusChanged(false);
			// Focus loss and then the full lifecycle make the game save and back up to the SD
			// card.
			host.controller.pause().stop().destroy();
			File save = new File(RuntimeEnvironment.getApplication().getDir("save", 0), "engine.sav");
			String saved = Files.readString(save.toPath());
			assertTrue(save.delete());
			// A fresh start finds the save folder empty, restores the backup and says so in a
			// dialog.
			host = GameHost.start();
			assertEquals(saved, Files.readString(save.toPath()));
			assertEquals(String.format(GluUtil.getString(R.string.backup_restored), GluUtil.getString(R.string.str_app_name)), shadowOf(host.activity.m_modalDialog).getMessage().toString());
		}
		finally
		{
			Settings.NO_SD_BACKUP = true;
		}
	}

	@Test
	public void drawingHelpersBlendTheAlphaAndTakeEachCallsStrokeWidth()
	{
		// With 64, each part of 0xFF204060 comes out halved: alpha 0xFF to 0x7F, 0x20 to 0x10,
		// 0x40 to 0x20, 0x60 to 0x30.
		assertEquals(0x7F102030, GluUtil.calcFullBlendedColor(0xFF204060, 64));
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// A stroke width of 3 is applied, then the call without a width sets it back to 1, so no
		// width carries over between calls.
		GluUtil.drawGradientRect(canvas, new int[] { 0xFF000000, 0xFFFFFFFF }, true, 0, 0, 9, 9, 3);
		assertEquals(3f, GluUtil.m_gradientPaint.getStrokeWidth(), 0);
		GluUtil.drawGradientRect(canvas, new int[] { 0xFF000000, 0xFFFFFFFF }, true, 0, 0, 9, 9);
		assertEquals(1f, GluUtil.m_gradientPaint.getStrokeWidth(), 0);
	}

	@Test
	public void baseDataDirectoryAndDeviceStringsKeepToTheirSize()
	{
		GameHost.start();
		// The base data directory is the app's data directory with a trailing path separator added
		// by filePathWithEnder.
		assertEquals(GluUtil.filePathWithEnder(RuntimeEnvironment.getApplication().getDataDir().getAbsolutePath()), GluUtil.getBaseGameDataDirectory());
		// The string is cut to at most the given length: "abcdef" to 3 gives "abc".
		assertEquals("abc", GluUtil.safeStringTruncate("abcdef", 3));
	}
}
