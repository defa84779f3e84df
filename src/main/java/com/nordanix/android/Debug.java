/*
 * Groups static diagnostic helpers with a small save-file integrity check and two overlay views.
 * The helpers with bodies turn touch, key and input-source codes into readable names, list a
 * directory's entries and read strings out of object arrays. devDie only logs, while relDie
 * throws. The integrity check runs in order: verifyIntegrity calls loadFile, which compares a key
 * hashed from the package ID with an int stored under the secure save directory. The sm_ fields
 * then carry the verdict, the message and the close flag to displayIntegrityModal and iCallback.
 * Console is a view that parses typed commands into tick, ad, touch, test-purchase, voice and
 * script settings and keeps a bounded, wrapped log; Watermark is a full-width strip near the
 * bottom of the screen.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * All fields and methods are static and both nested views are static classes, so nothing here
 * needs a Debug instance.
 */
public class Debug {
	public static final String DEBUG_FILE = "debug.txt";
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_LOCALES = false;
	public static final boolean DEBUG_LOG_TO_FILE = false;
	private static File m_debugFile = null;
	public static char[] rawLine = new char[80];
	
	// Integrity
	protected static boolean sm_fileInvalid = false;
	/**
	 * Chooses between the two integrity outcomes: when true, verifyIntegrity keeps the save data,
	 * the dialog button reads Exit and iCallback finishes the app; loadFile resets it to false on
	 * every run.
	 */
	protected static boolean sm_appMustClose = false;
	/**
	 * Stays null unless verifyIntegrity found an invalid file; displayIntegrityModal opens a
	 * dialog only when it is set.
	 */
	protected static String sm_debugPopupMessage = null; 
	/**
	 * Appended directly to the secure save directory string, with no separator inserted, to form
	 * the key file's path.
	 */
	private final static String DEBUG_INTEGRITY_FILE = "d";
	
	/**
	 * Set by the Console constructor; it stays null until a Console is built, and a later Console
	 * replaces the earlier one.
	 */
	public static Console CONSOLE = null;
	
	public static void log(final String msg) {
	}
	
	public static void log(final String tag, final String msg) {
	}
	
	public static void log(final String tag, final String msg, final Throwable tr) {
	}
	
	public static void log(final String tag, final Throwable tr) {
	}
	
	public static void logSafe(final String msg) {
	}
	
	public static void logSafe(final String msg, final Throwable e) {
	}
	
	public static void log(final char[] buffer) {
	}

	@SuppressWarnings("unused")
	private static void logToFile(final String msg) {
	}

	public static void checkDataEmpty(final byte[] data) {
	}
	
	public static void debugEGL(EGL10 egl) {
	}
	
	/**
	 * Only logs at error level and returns, so the caller carries on; relDie is the variant that
	 * stops execution with an exception.
	 */
	public static void devDie(String s) {
		Log.e("GluGame", "SERIOUS ISSUE: " + s);
	}
	
	/**
	 * Throws an unchecked RuntimeException, so a caller with no handler unwinds all the way up its
	 * thread.
	 */
	public static void relDie(String s) {
		throw new RuntimeException("Post-sterilization FAILURE: " + s);
	}
	
	
	public static void printStatFs(final String tag, final StatFs stats) {
	}
	
	public static String getTouchEventAsString(final int action) {
				
		// Down, up and move are compared against the whole action value. The pointer cases mask
		// off the pointer-index bits first and print the full value in hex, so the index stays
		// visible. For example, a second finger going down arrives as 0x105, masks to
		// ACTION_POINTER_DOWN and prints as ACTION_POINTER_DOWN (0x105). Any other code, cancel
		// included, lands in UNKNOWN.
		if (action == MotionEvent.ACTION_DOWN)
			return "ACTION_DOWN";
		else if (action == MotionEvent.ACTION_UP)
			return "ACTION_UP";
		else if (action == MotionEvent.ACTION_MOVE)
			return "ACTION_MOVE";
		else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
			return "ACTION_POINTER_DOWN (0x" + Integer.toHexString(action) + ")";
		else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
			return "ACTION_POINTER_UP (0x" + Integer.toHexString(action) + ")";
		else
			return "UNKNOWN (0x" + Integer.toHexString(action) + ") (probably multi-touch)";
		
	}
	
	/**
	 * getAction keeps the pointer-index bits, so the int overload sees the same raw value it would
	 * get directly.
	 */
	public static String getTouchEventAsString(final MotionEvent event) {
		return getTouchEventAsString(event.getAction());
	}
	
	public static String getKeyEventAsString(final int action) {
				
		// Plain equality on the three KeyEvent actions; any other value is reported in hex.
		if (action == KeyEvent.ACTION_DOWN)
			return "ACTION_DOWN";
		else if (action == KeyEvent.ACTION_UP)
			return "ACTION_UP";
		else if (action == KeyEvent.ACTION_MULTIPLE)
			return "ACTION_MULTIPLE";
		else
			return "UNKNOWN (0x" + Integer.toHexString(action) + ")";
	}
	
	public static String getKeyEventAsString(final KeyEvent event) {
		return getKeyEventAsString(event.getAction());
	}
	
	public static String getSourceAsString(final int source) {
		// Each test is exact equality, so a device that reports several source bits at once, such
		// as keyboard plus dpad, matches none of them and falls through to the hex form.
		if (source == InputDevice.SOURCE_UNKNOWN)
			return "SOURCE_UNKNOWN";
		if (source == InputDevice.SOURCE_DPAD)
			return "SOURCE_DPAD";
		if (source == InputDevice.SOURCE_KEYBOARD)
			return "SOURCE_KEYBOARD";
		if (source == InputDevice.SOURCE_MOUSE)
			return "SOURCE_MOUSE";
		if (source == InputDevice.SOURCE_TOUCHPAD)
			return "SOURCE_TOUCHPAD";
		if (source == InputDevice.SOURCE_TOUCHSCREEN)
			return "SOURCE_TOUCHSCREEN";
		if (source == InputDevice.SOURCE_TRACKBALL)
			return "SOURCE_TRACKBALL";
		
		
		return "UNKNOWN(0x" + Integer.toHexString(source) + ")";
			
	}

	public static void printTouch(final String tag, final MotionEvent event) {
	}
	
	public static void printKey(final String tag, final KeyEvent event) {

	}
	
	public static void printTouch(final String tag, final int action, final int x, final int y) {

	}
	
	public static void printRect(final String tag, final Rect rect) {

	}

	public static void printHexDump(final byte[] in) {
		
	}
	

	public static void printFilesNice(final File file) {
		// Labels the listing with the directory's absolute path.
		printFilesNice(file, file.getAbsolutePath());
	}
	
	public static void printFilesNice(final File file, final String name) {
		// Only directories are listed; a plain file or a missing path produces no output at all.
		if (file.isDirectory()) {
			// listFiles can return null on an I/O error, and the loop condition below treats that
			// as an empty listing.
			File[] lsFiles = file.listFiles();
			
			Debug.log("##in " + name + "##: ");

			for (int i = 0; lsFiles != null && i < lsFiles.length; i++) {
				// Each entry shows its relative name followed by either a directory marker or its
				// length in bytes, in whatever order listFiles returned them.
				Debug.log(" " + GluUtil.getRelativeFilename(lsFiles[i].getAbsolutePath()) + "    " +
						(lsFiles[i].isDirectory() ? "[[directory]]" : (lsFiles[i].length() + " bytes")));
			}
		
			Debug.log(" ");
		}

	}
	
	public static void printPathFiles() {
		
	}

	public static void printDirectoryRecursive(final String dir) {
			final File d1 = new File(dir);
			// The string and File overloads both end in the level-based overload, starting at
			// level 0.
			printDirectoryRecursive(d1);
	}
	
	public static void printDirectoryRecursive(final File dir) {
		printDirectoryRecursive(dir, 0);
	}
		
	public static void printDirectoryRecursive(final File dir, final int level) {
		
	}
	
	public static void printFreeMemory() {
		// A null tag is passed through to the tagged overload.
		printFreeMemory(null);
	}
	
	public static void printFreeMemory(final String tag) {

	}
	

	private static Object[] getMapKeys(final Map m) {
		return m.keySet().toArray();
	}
	
	private static Object[] getMapValues(final Map m) {
		return m.values().toArray();
	}
	
	/**
	 * The checks run in a fixed order, so the marker shows which test failed. An index at or past
	 * the end gives OUTOFRANGE, a null slot gives NULL and a non-String object gives NOTSTRING;
	 * only a String element is returned as is. For example, with o = {"a", null, 5}, indexes 0, 1,
	 * 2 and 3 give a, NULL, NOTSTRING and OUTOFRANGE.
	 */
	public static String getStringSafe(final Object[] o, final int arrayID) {
		if (arrayID >= o.length)
			return "OUTOFRANGE";
		
		if (o[arrayID] == null)
			return "NULL";
		
		if (o[arrayID] instanceof String)
			return (String)o[arrayID];
		
		return "NOTSTRING";
	}

	public static void printMapProperties(Map m) {
	}
	
	public static void printMapListStringProperties(String preText, Map m) {
		
	}

	public static void printConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {

	}
	
	public static void printClipBounds(final Rect r, final String optionalText) {

	}
	public static void printClipBounds(final Rect r) {
		// Passes null as the optional text.
		printClipBounds(r, null);
	}
	
	private static void saveFile() {
		// The file holds a single int written through GluUtil.writeInt, replacing whatever was
		// there before.
		int key = getDebugKey();
		File tmpFile = new File(GluUtil.getSecureSaveDirectory() + DEBUG_INTEGRITY_FILE);
		
		try (FileOutputStream fis = new FileOutputStream(tmpFile)) {
			GluUtil.writeInt(fis, key);
		} catch (Exception e) {
			// On any write failure the partly written file is removed. The next loadFile then sees
			// no file and writes a fresh one, instead of reading a short or stale value as a
			// mismatch.
			log("Couldn't write file...");

			if (tmpFile.exists())
				tmpFile.delete();
		}
	}
	
	private static void loadFile() {
		// All three flags are reset first, so each check starts from a clean verdict rather than
		// one left over from an earlier run.
		sm_fileInvalid = false;
		sm_appMustClose = false;
		sm_debugPopupMessage = null;
		int key = getDebugKey();
		File tmpFile2 = new File(GluUtil.getSecureSaveDirectory() + DEBUG_INTEGRITY_FILE);
		
		// A missing file counts as valid: the current key is written and sm_fileInvalid stays
		// false.
		if (!tmpFile2.exists()) {
			saveFile();
		}
		else {
			// If the file exists, check for its validity
			int fileKey = 0;
			try (FileInputStream fis2 = new FileInputStream(tmpFile2)) {
				// Any exception while reading, such as a file shorter than an int, is caught below
				// and counts as invalid, the same as a key mismatch.
				fileKey = GluUtil.readInt(fis2);
				sm_fileInvalid = key != fileKey;
			} catch (Exception e) {
				Debug.log("Content of file is wrong. Counting file invalid.");
				sm_fileInvalid = true;
			}
			
			if (sm_fileInvalid) {
			}
			
			// With the flag cleared here, the branch below always runs. The file is therefore
			// rewritten with the current key after a mismatch too, so the next run finds a
			// matching key.
			sm_appMustClose = false;
			
			if (!sm_appMustClose) {
				// If everything is valid, overwrite the file again with the file to save it if it wasn't there before
				saveFile();
			}

			
		}
	}
	
	/**
	 * The option argument is not read. The app is finished only when the last integrity check set
	 * sm_appMustClose; otherwise the call does nothing.
	 */
	public static void iCallback(int option)
	{
		if (sm_appMustClose) {
			// Close app
			GameLet.instance.finishApp();
		}
	}
	
	/**
	 * Must run after verifyIntegrity, which sets the message; with no message it does nothing. The
	 * button label follows sm_appMustClose, and the callback is looked up by class and method name
	 * through GluUtil.getMethod.
	 */
	protected static void displayIntegrityModal() {
		if (sm_debugPopupMessage != null) {
			GluUtil.openModalDialog(GluUtil.getString(R.string.DTCommon_Warning),
					sm_debugPopupMessage,
					GluUtil.getString(sm_appMustClose ? R.string.DTCommon_ExitGame : R.string.DTCommon_OK),
					GluUtil.getMethod("GluCallbacks", "iCallback"));
		}

	}
	
	protected static void verifyIntegrity() {
		// The check only prepares the dialog text; nothing is shown until displayIntegrityModal
		// runs.
		loadFile();
		
		if (sm_fileInvalid) {
			// Something was supposedly tampered with.
			if (sm_appMustClose) {
				// In this branch the save data is kept and the version string is formatted into
				// the message.
				sm_debugPopupMessage = String.format(GluUtil.getString(R.string.Debug_IntegrityError_ResetCallback), GameLet.instance.m_fullVersion);
			}
			else {
				// Both the secure and the local save directories are deleted recursively. The key
				// file that loadFile just rewrote goes with them, so the next check starts from
				// the missing-file case.
				GluUtil.rmrf(new File(GluUtil.getSecureSaveDirectory()));
				GluUtil.rmrf(new File(GluUtil.getLocalSaveDirectory()));
				sm_debugPopupMessage = GluUtil.getString(R.string.Debug_IntegrityError_ResetRequired);
			}
		}
	}
	
	/**
	 * Hashes the package ID by shifting each char left by its index modulo 24 and summing in int
	 * arithmetic, which wraps silently on overflow. For example, "ab" gives 97<<0 + 98<<1 = 97 +
	 * 196 = 293. The same package ID always yields the same key.
	 */
	private static int getDebugKey() {
		if (GameLet.instance.m_packageID == null)
			devDie("Critical file saved or loaded with key null.");
		final char[] in = GameLet.instance.m_packageID.toCharArray();
		int retValue = 0;
		for (int i = 0; i < in.length; i++) {
			retValue = retValue + (in[i] << i%24);
		}
		return retValue; 
	}

	/**
	 * Parallel to EGL_ATTRIBUTE_NAMES: entry i here is the attribute whose name is entry i there,
	 * with 33 entries in each. Any insertion or removal must be made at the same index in both
	 * arrays.
	 */
	public final static int[] EGL_ATTRIBUTES = {
		EGL10.EGL_BUFFER_SIZE,
		EGL10.EGL_ALPHA_SIZE,
		EGL10.EGL_BLUE_SIZE,
		EGL10.EGL_GREEN_SIZE,
		EGL10.EGL_RED_SIZE,
		EGL10.EGL_DEPTH_SIZE,
		EGL10.EGL_STENCIL_SIZE,
		EGL10.EGL_CONFIG_CAVEAT,
		EGL10.EGL_CONFIG_ID,
		EGL10.EGL_LEVEL,
		EGL10.EGL_MAX_PBUFFER_HEIGHT,
		EGL10.EGL_MAX_PBUFFER_PIXELS,
		EGL10.EGL_MAX_PBUFFER_WIDTH,
		EGL10.EGL_NATIVE_RENDERABLE,
		EGL10.EGL_NATIVE_VISUAL_ID,
		EGL10.EGL_NATIVE_VISUAL_TYPE,
		12336, // EGL_PRESERVED_RESOURCES
		EGL10.EGL_SAMPLES,
		EGL10.EGL_SAMPLE_BUFFERS,
		EGL10.EGL_SURFACE_TYPE,
		EGL10.EGL_TRANSPARENT_TYPE,
		EGL10.EGL_TRANSPARENT_RED_VALUE,
		EGL10.EGL_TRANSPARENT_GREEN_VALUE,
		EGL10.EGL_TRANSPARENT_BLUE_VALUE,
		12345, // EGL_BIND_TO_TEXTURE_RGB
		12346, // EGL_BIND_TO_TEXTURE_RGBA
		12347, // EGL_MIN_SWAP_INTERVAL
		12348, // EGL_MAX_SWAP_INTERVAL
		EGL10.EGL_LUMINANCE_SIZE,
		EGL10.EGL_ALPHA_MASK_SIZE,
		EGL10.EGL_COLOR_BUFFER_TYPE,
		EGL10.EGL_RENDERABLE_TYPE,
		12354, // EGL_CONFORMANT
		
	};

	/**
	 * Names for EGL_ATTRIBUTES, index for index.
	 */
	public final static String[] EGL_ATTRIBUTE_NAMES = {
		"EGL_BUFFER_SIZE",
		"EGL_ALPHA_SIZE",
		"EGL_BLUE_SIZE",
		"EGL_GREEN_SIZE",
		"EGL_RED_SIZE",
		"EGL_DEPTH_SIZE",
		"EGL_STENCIL_SIZE",
		"EGL_CONFIG_CAVEAT",
		"EGL_CONFIG_ID",
		"EGL_LEVEL",
		"EGL_MAX_PBUFFER_HEIGHT",
		"EGL_MAX_PBUFFER_PIXELS",
		"EGL_MAX_PBUFFER_WIDTH",
		"EGL_NATIVE_RENDERABLE",
		"EGL_NATIVE_VISUAL_ID",
		"EGL_NATIVE_VISUAL_TYPE",
		"EGL_PRESERVED_RESOURCES",
		"EGL_SAMPLES",
		"EGL_SAMPLE_BUFFERS",
		"EGL_SURFACE_TYPE",
		"EGL_TRANSPARENT_TYPE",
		"EGL_TRANSPARENT_RED_VALUE",
		"EGL_TRANSPARENT_GREEN_VALUE",
		"EGL_TRANSPARENT_BLUE_VALUE",
		"EGL_BIND_TO_TEXTURE_RGB",
		"EGL_BIND_TO_TEXTURE_RGBA",
		"EGL_MIN_SWAP_INTERVAL",
		"EGL_MAX_SWAP_INTERVAL",
		"EGL_LUMINANCE_SIZE",
		"EGL_ALPHA_MASK_SIZE",
		"EGL_COLOR_BUFFER_TYPE",
		"EGL_RENDERABLE_TYPE",
		"EGL_CONFORMANT",
		
	};

	/**
	 * Typed lines go through submitCurrentEntryBuffer, which echoes each line, splits it on spaces
	 * and runs the matching command. Results and errors go through logConsole into a 30-line
	 * history that is re-wrapped to the view width. Other code reads the settings back through
	 * getFPSDelay, isTickStopped, isAdLocationOverriden and GOOGLE_IAP_OVERRIDE_ITEM.
	 */
	public static class Console extends View {
		
		private final int MAX_FPS_HISTORY = 50;
		private final int SHORT_FPS_HISTORY = 10;
		/**
		 * Counts raw log lines; the wrapped output may hold more, since one raw line can wrap into
		 * several.
		 */
		private final int MAX_LOG_HISTORY = 30;
		
		/**
		 * Each COMMAND_ string is the first token that selects a branch in
		 * submitCurrentEntryBuffer and also the topic key in printHelp, so changing one renames
		 * the typed command in both places.
		 */
		private final String COMMAND_FPS = "fps";
		private final String COMMAND_MOVE_AD = "setadat";
		private final String COMMAND_THROTTLE_DELAY = "delay";
		private final String COMMAND_PAUSE = "stoptick";
		private final String COMMAND_OEMPAUSE = "oempause";
		private final String COMMAND_OEMRESUME = "oemresume";
		private final String COMMAND_GLOBALNAV = "globalnav";
		private final String COMMAND_PHONE_STATS = "phone";
		private final String COMMAND_TOUCH_PRESS = "tp";
		private final String COMMAND_TOUCH_MOVE = "tm";
		private final String COMMAND_TOUCH_RELEASE = "tr";
		private final String COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM = "iapasync";
		private final String COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 = "iapasync2";
		private final String COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS = "iaprandasync";
		private final String COMMAND_TEST_IAP_SET_RESULT = "iapresult";
		private final String COMMAND_TEST_IAP_SET_RESTORE = "iaprestore";
		private final String COMMAND_TEST_IAP_CONFIG = "iapcfg";
		private final String COMMAND_GOOGLE_IAP_SET_RESULT = "giapresult";
		private final String COMMAND_VOIP_RECORD = "voiprec";
		private final String COMMAND_VOIP_CONNECT = "voipconn";
		private final String COMMAND_VOIP_DISCONNECT = "voipdc";
		private final String COMMAND_HELP = "help";
		private final String COMMAND_PROGRAM = "run";
		private final String COMMAND_PROGRAM_WAIT = "wait";

		
		/**
		 * ARGB ints: opaque white text with an opaque black shadow, and a background whose top
		 * byte C0 leaves it partly transparent.
		 */
		private final int BASE_COLOR = 0xFFFFFFFF;
		private final int BASE_COLOR_SHADOW = 0xFF000000;
		private final int BG_COLOR = 0xC0000040;
			
		/**
		 * Raw lines from logConsole, oldest first.
		 */
		private Vector m_logBuffer = new Vector();
		/**
		 * Rebuilt from m_logBuffer on every logConsole call and holds the lines after wrapping.
		 */
		private Vector m_wrappedLogBuffer = new Vector();
		private Vector m_fpsLog = new Vector();
		private Vector m_fpsText = new Vector();
		private boolean m_textEntryVisible = false;
		/**
		 * Typed command text; its length comes from GluUtil.nativeCharArrayLen, and GluUtil.zero
		 * resets it after a command runs.
		 */
		private char[] m_entryBuffer = new char[80];
		private Paint m_textPaint = null;
		private Paint m_bgPaint = null;
		private boolean m_fpsEnabled = false;
		/**
		 * Set by the delay command, clamped to zero or more, and read through getFPSDelay.
		 */
		private int m_tickDelay = 0;
		private boolean m_tickStopped = false;
		private boolean m_adLocationOverride = false;
		/**
		 * Lines of a script loaded by the run command, or null when none is loaded or the file was
		 * empty.
		 */
		private Vector m_program = null;
		
		/**
		 * Product IDs that testGIAPResult hands out for the giapresult command.
		 */
		public final String GIAP_ITEM_SUCCESS = "android.test.purchased";
		public final String GIAP_ITEM_FAILURE = "android.test.canceled";
		public final String GIAP_ITEM_REFUNDED = "android.test.refunded";
		public final String GIAP_ITEM_UNAVAILABLE = "android.test.item_unavailable";
		/**
		 * Null means no override; only the giapresult command sets it.
		 */
		public String GOOGLE_IAP_OVERRIDE_ITEM = null;
		
		public static int getDesiredHeight() {
			// The console takes two thirds of the screen in each dimension.
			return GluUtil.getScreenHeight() * 2/3;
		}

		public static int getDesiredWidth() {
			return GluUtil.getScreenWidth() * 2/3;
		}
		
		public static int getDesiredX() {
			// Places the console two thirds of the way across the spare width: a 480-wide screen
			// gives a width of 320, leaving 160, so x is 106 after integer division.
			return (GluUtil.getScreenWidth() - Console.getDesiredWidth()) * 2/3;
		}
		
		public static int getDesiredY() {
			// Places the console a third of the way down the spare height: an 800-high screen
			// gives a height of 533, leaving 267, so y is 89.
			return (GluUtil.getScreenHeight() - Console.getDesiredHeight()) / 3;
		}


			
		public void logFPS(long ms) {
		}
		
		
		private void drawTextNice(final Canvas g, final String str, final int nx, final int ny) {
			// The shadow is drawn first, one pixel down and right, then the main color at the
			// given point so it sits on top. The paint is left set to BASE_COLOR.
			m_textPaint.setColor(BASE_COLOR_SHADOW);
			g.drawText(str, nx + 1, ny + 1, m_textPaint);
			m_textPaint.setColor(BASE_COLOR);
			g.drawText(str, nx, ny, m_textPaint);
		}

		public Console(final Context context) {
			super(context);
			
			// The newest Console becomes the one Debug.CONSOLE points at.
			Debug.CONSOLE = this;
			// logConsole wraps every line with this paint.
			m_textPaint = new Paint();
		}
		
		
		@Override
		public void onDraw(final Canvas g) {
		}
		
		public void determineNeedsToBeDisplayed() {
			// Shows while either the FPS overlay or text entry is on, and hides only when both are
			// off.
			final boolean isVisible = m_fpsEnabled || m_textEntryVisible;
			GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_DEBUG_CONSOLE, isVisible);
		}
		
		
		private int getTextWidth() {
			// Two pixels narrower than the view's desired width.
			return Console.getDesiredWidth() - 2;
		}
		
		public void setFPSEnabled(final boolean b) {
			// Store first, then recompute visibility, since determineNeedsToBeDisplayed reads this
			// field.
			m_fpsEnabled = b;
			determineNeedsToBeDisplayed();
		}
		
		private void clearCurrentEntry() {
			GluUtil.zero(m_entryBuffer);
		}
		
		private void setTextEntryVisible(final boolean b) {
			// A repeat call with the same value returns early, so the keyboard and position are
			// not toggled twice.
			if (m_textEntryVisible == b) return;
			
			m_textEntryVisible = b;
			
			determineNeedsToBeDisplayed();
			// Only when there is no hardware keyboard: the soft keyboard is shown and the console
			// lifted by 7/16 of the screen height, and both are undone on hide. For an 800-high
			// screen the lift is 350, taking y from 89 to -261.
			if (!GameLet.instance.m_keyboardSupported) {
				final int offset = GluUtil.getScreenHeight() * 7/16;
				if (m_textEntryVisible) {
				
					GluUtil.showKeyboard(true);
					GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_DEBUG_CONSOLE, Console.getDesiredX(), Console.getDesiredY() - offset);
				}
				else {
					GluUtil.hideKeyboard();
					GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_DEBUG_CONSOLE, Console.getDesiredX(), Console.getDesiredY());
				}
			}
		}
			
		private void submitCurrentEntryBuffer() {
			final int len = GluUtil.nativeCharArrayLen(m_entryBuffer);
			
			// An empty entry is ignored before anything is echoed.
			if (len == 0) return;
			
			String current = new String(m_entryBuffer, 0, len);
			// The line is echoed before parsing, so it shows in the log even when the command
			// fails.
			logConsole("> " + current);
			
			// Token 0 selects the command and the remaining tokens are its arguments.
			Vector tokens = GluUtil.simpleTokenizer(current, " ");
			
			if (tokens.size() == 0) return;
				
			String baseCommand = (String)tokens.elementAt(0);
			
			// A missing argument makes elementAt throw, and a non-number makes parseInt throw.
			// Either one, like the explicit throws below, ends in printHelp for the base command
			// instead of reaching the caller. A first token that matches no branch is only echoed.
			try {
				if (baseCommand.equals(COMMAND_FPS)) {
					// Only the value 1 enables; any other number disables.
					setFPSEnabled(Integer.parseInt((String)tokens.elementAt(1)) == 1);
					logConsole("FPS Enabled: " + m_fpsEnabled);
				}
				else if (baseCommand.equals(COMMAND_MOVE_AD)) {
					// With no arguments the lock is released; with only an x, the missing y throws
					// and help is shown.
					if (tokens.size() == 1) {
						m_adLocationOverride = false;
						logConsole("Ad unlocked. Game will control x,y.");
					}
					else {
						int x = Integer.parseInt((String)tokens.elementAt(1));
						int y = Integer.parseInt((String)tokens.elementAt(2));
						GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_BANNER_AD, x, y);
						m_adLocationOverride = true;
						logConsole("Banner moved to (" + x + "," + y + ") and locked there");
					}
				}
				else if (baseCommand.equals(COMMAND_THROTTLE_DELAY)) {
					m_tickDelay = Integer.parseInt((String)tokens.elementAt(1));
					// Negative delays are clamped to zero.
					if (m_tickDelay < 0)
						m_tickDelay = 0;
					logConsole("Tick Delay: " + m_tickDelay);
				}
				else if (baseCommand.equals(COMMAND_PAUSE)) {
					// 1 stops ticks; any other number resumes them.
					m_tickStopped = (Integer.parseInt((String)tokens.elementAt(1)) == 1);
					logConsole("Tick stopped: " + m_tickStopped);
				}
				else if (baseCommand.equals(COMMAND_OEMPAUSE)) {
					GameLet.instance.suspendNative();
					logConsole("Native paused.");
				}
				else if (baseCommand.equals(COMMAND_OEMRESUME)) {
					GameLet.instance.resumeNative();
					logConsole("Native resumed.");
				}
				else if (baseCommand.equals(COMMAND_TOUCH_PRESS)) {
					int x = Integer.parseInt((String)tokens.elementAt(1));
					int y = Integer.parseInt((String)tokens.elementAt(2));
					GluView.instance.onTouchEvent(GluUtil.createFakeMotionEvent(MotionEvent.ACTION_DOWN, x, y));
					logConsole("Touch press at " + x + "," + y);
				}
				else if (baseCommand.equals(COMMAND_TOUCH_MOVE)) {
					int x = Integer.parseInt((String)tokens.elementAt(1));
					int y = Integer.parseInt((String)tokens.elementAt(2));
					GluView.instance.onTouchEvent(GluUtil.createFakeMotionEvent(MotionEvent.ACTION_MOVE, x, y));
					logConsole("Touch move at " + x + "," + y);
				}
				else if (baseCommand.equals(COMMAND_TOUCH_RELEASE)) {
					int x = Integer.parseInt((String)tokens.elementAt(1));
					int y = Integer.parseInt((String)tokens.elementAt(2));
					GluView.instance.onTouchEvent(GluUtil.createFakeMotionEvent(MotionEvent.ACTION_UP, x, y));
					logConsole("Touch release at " + x + "," + y);
				}
				else if (baseCommand.equals(COMMAND_PHONE_STATS)) {
					logConsole("{Screen dimensions: " + GluUtil.getScreenWidth() + "," + GluUtil.getScreenHeight() + "} {UDID: " + GameLet.instance.m_deviceID + "} {SDK level: " + GameLet.instance.m_platformVersionI + "} {Model: " + GameLet.instance.m_deviceModel + "} {Manufacturer: " + Build.MANUFACTURER + "} {Device: " + Build.DEVICE + "} {CPU_ABI: " + Build.CPU_ABI + "} {Locale_Country: " + GameLet.instance.m_locale + "_" + GameLet.instance.m_countryCode + "} ");
				}
				else if (baseCommand.equals(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM)) {
					// The literal word null clears the slot.
					TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM = ((String)tokens.elementAt(1)).equals("null") ? null : (String)tokens.elementAt(1);
					logConsole("Async item #1 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM));
					logConsole("Note that once it's awarded, it will be set to null.");
				}
				else if (baseCommand.equals(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2)) {
					TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = ((String)tokens.elementAt(1)).equals("null") ? null : (String)tokens.elementAt(1);
					logConsole("Async item #2 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND));
					logConsole("Note that once it's awarded, it will be set to null.");
				}
				else if (baseCommand.equals(COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS)) {
					int num = Integer.parseInt((String)tokens.elementAt(1));
					
					// Zero or negative counts throw on purpose, so the catch shows help.
					if (num <= 0)
						throw new Exception("GOTO LIVES!!!");
					
					// Picks from the values of the product-ID map. A count of 1 clears the second
					// slot, while 2 or more fills it, possibly with the same item as the first.
					Object[] array =IAP.m_realToNativeProductIdHash.values().toArray();
					TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM = (String)array[GluUtil.getRandomInt(array.length)];
					if (num >= 2)
						TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = (String)array[GluUtil.getRandomInt(array.length)];
					else
						TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND = null;
					logConsole("Async item #1 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM));
					logConsole("Async item #2 set to " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND));
					logConsole("Note that once it's awarded, it will be set to null.");
				}
				else if (baseCommand.equals(COMMAND_TEST_IAP_SET_RESULT)) {
					// The integer is stored unchecked; testIdToString only renders it.
					TestIAP.CURRENT_TEST = Integer.parseInt((String)tokens.elementAt(1));
					logConsole("Set test to " + TestIAP.testIdToString(TestIAP.CURRENT_TEST));
				}
				else if (baseCommand.equals(COMMAND_TEST_IAP_CONFIG)) {
					logConsole("Async item #1 is " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM));
					logConsole("Async item #2 is " + GluUtil.safeString(TestIAP.TEST_ASYNCHRONOUS_IAP_ITEM_SECOND));
					logConsole("Current test is " + TestIAP.testIdToString(TestIAP.CURRENT_TEST));
					logConsole("IAP restore is set to " + TestIAP.SIMULATE_RESTORE);
				}
				else if (baseCommand.equals(COMMAND_TEST_IAP_SET_RESTORE)) {
					TestIAP.SIMULATE_RESTORE = Integer.parseInt((String)tokens.elementAt(1)) == 1;
					logConsole("Set IAP restore to " + TestIAP.SIMULATE_RESTORE);
				}
				else if (baseCommand.equals(COMMAND_GOOGLE_IAP_SET_RESULT)) {
					// Values outside 0 to 4 throw inside testGIAPResult and end in help.
					GOOGLE_IAP_OVERRIDE_ITEM = testGIAPResult(Integer.parseInt((String)tokens.elementAt(1)));
					if (GOOGLE_IAP_OVERRIDE_ITEM == null)
						logConsole("Google IAP result cleared.");
					else
						logConsole("Google IAP result set to: " + GOOGLE_IAP_OVERRIDE_ITEM);
				}
				else if (baseCommand.equals(COMMAND_VOIP_RECORD)) {
					final int option = Integer.parseInt((String)tokens.elementAt(1));
					// 1, 2 and 3 start recording, stop recording and play back; anything else is
					// logged and then thrown, so help follows.
					if (option == 1)
						GluVOIP.instance.startStreamingVoiceToFile();
					else if (option == 2)
						GluVOIP.instance.stopStreamingVoiceToFile();
					else if (option == 3)
						GluVOIP.instance.streamVoiceFromFile();
					else {
						logConsole("Invalid option: " + option);
						throw new Exception("Invalid option.");
					}
				}
				else if (baseCommand.equals(COMMAND_VOIP_CONNECT)) {
					GluVOIP.instance.connectToIP((String)tokens.elementAt(1));
				}
				else if (baseCommand.equals(COMMAND_VOIP_DISCONNECT)) {
					GluVOIP.instance.disconnectP2P();
				}
				else if (baseCommand.equals(COMMAND_PROGRAM)) {
					final String filename = (String)tokens.elementAt(1);
					
					// Looks first in /sdcard/ and then in /sdcard/sd/; the second path is tried
					// only when the first is missing.
					File scriptFile = new File("/sdcard/" + filename);
					
					if (!scriptFile.exists())
						scriptFile = new File("/sdcard/sd/" + filename);
					
					if (scriptFile.exists()) {
						// Loading replaces any earlier program, and an empty or unreadable file
						// leaves m_program null.
						m_program = GluUtil.getFileContentsAsVector(scriptFile);
						if (m_program == null || m_program.size() == 0) {
							logConsole("File is empty: " + filename);
							m_program = null;
						}
					}
					else
						logConsole("File not found on SD: " + filename);
				}
				else if (baseCommand.equals(COMMAND_PROGRAM_WAIT)) {
					// wait is refused at the prompt.
					logConsole(COMMAND_PROGRAM_WAIT + " can only be used in programs.");
				}
				else if (baseCommand.equals(COMMAND_HELP)) {
					
					if (tokens.size() == 1)
						printHelp(null);
					else
						printHelp((String)tokens.elementAt(1));
				}
			}
			catch (Exception e) {
				printHelp(baseCommand);
			}
			
			// Reached after success and after handled errors alike, so the entry is emptied for
			// the next command.
			clearCurrentEntry();
		}
		
		public int getFPSDelay() {
			return m_tickDelay;
		}
		
		public boolean isAdLocationOverriden() {
			return m_adLocationOverride;
		}
		
		public boolean isTickStopped() {
			return m_tickStopped;
		}
		
		/**
		 * Maps 0 to null, which clears the override, and 1 to 4 to the four test product IDs, with
		 * a note logged for 3 and 4. Any other value throws for the caller's catch.
		 */
		private String testGIAPResult(final int input) throws Exception {
			String retValue;
			if (input == 0)
				retValue = null;
			else if (input == 1)
				retValue = GIAP_ITEM_SUCCESS;
			else if (input == 2)
				retValue = GIAP_ITEM_FAILURE;
			else if (input == 3) {
				logConsole("Testing " + GIAP_ITEM_REFUNDED + " is not recommended as refund is not supported.");
				retValue = GIAP_ITEM_REFUNDED;
			}
			else if (input == 4) {
				logConsole("Testing " + GIAP_ITEM_UNAVAILABLE + " is not necessary as a build must always ship with all items valid.");
				retValue = GIAP_ITEM_UNAVAILABLE;
			}
			else
				throw new Exception();
			return retValue;
		}
		
		private void printHelp() {
			printHelp(null);
		}
		
		private void printHelp(final String topic) {
			// A null topic prints the command list. Otherwise the topic is matched exactly against
			// each command name, and an unmatched topic reports that no help exists.
			if (topic == null)
			{
				logConsole("Welcome. Valid commands: " + COMMAND_FPS + ", " + COMMAND_MOVE_AD + ", " + COMMAND_THROTTLE_DELAY + ", " + COMMAND_PAUSE + ", " + COMMAND_OEMPAUSE + ", " + COMMAND_OEMRESUME + ", " + COMMAND_TOUCH_PRESS + ", " + COMMAND_TOUCH_MOVE + ", " + COMMAND_TOUCH_RELEASE + ", " + COMMAND_PHONE_STATS + ", " + COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM + ", " + COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 + ", " + COMMAND_TEST_IAP_SET_RESULT + ", " + COMMAND_TEST_IAP_SET_RESTORE + ", " + COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS + ", " + COMMAND_TEST_IAP_CONFIG + ", " + COMMAND_GOOGLE_IAP_SET_RESULT + ", " + COMMAND_VOIP_RECORD + ", " + COMMAND_VOIP_CONNECT + ", " + COMMAND_VOIP_DISCONNECT + ", " + COMMAND_PROGRAM + ", " + COMMAND_PROGRAM_WAIT);
				logConsole("Type " + COMMAND_HELP + " [command] for more info.");
			}
			else if (topic.equals(COMMAND_HELP))
			{
				logConsole(COMMAND_HELP + " [topic]: Get information on a topic, like you just did...");
			}
			else if (topic.equals(COMMAND_FPS))
			{
				logConsole(COMMAND_FPS + " [0/1]: Hide/show FPS overlay");
			}
			else if (topic.equals(COMMAND_MOVE_AD))
			{
				logConsole(COMMAND_MOVE_AD + " [x] [y]: Move ad to (x,y) and locks it there. If x,y not included as parameters, the game code will regain control of this.");
			}
			else if (topic.equals(COMMAND_THROTTLE_DELAY))
			{
				logConsole(COMMAND_THROTTLE_DELAY + " [ms]: Adds a delay of [ms] to every tick.");
			}
			else if (topic.equals(COMMAND_PAUSE))
			{
				logConsole(COMMAND_PAUSE + " [0/1]: If set to 1, will stop all ticks to the game. Warning: May cause lock-up.");
			}
			else if (topic.equals(COMMAND_OEMPAUSE))
			{
				logConsole(COMMAND_OEMPAUSE + ": Sends an OEM pause event to the game.");
			}
			else if (topic.equals(COMMAND_OEMRESUME))
			{
				logConsole(COMMAND_OEMRESUME + ": Sends an OEM resume event to the game.");
			}
			else if (topic.equals(COMMAND_GLOBALNAV))
			{
				logConsole(COMMAND_GLOBALNAV + ": Opens a vanilla GlobalNav screen, defaulting to the About screen tab with fake about text. Warning: Closing this screen can mess around with game logic, as the callback still gets called.");
			}
			else if (topic.equals(COMMAND_PHONE_STATS))
			{
				logConsole(COMMAND_PHONE_STATS + ": Prints some useful stats about the phone.");
			}
			else if (topic.equals(COMMAND_TOUCH_PRESS))
			{
				logConsole(COMMAND_TOUCH_PRESS + " [x] [y]: Sends a touch pressed event to the game. Warning: If the game is scaled, so too will this touch event.");
			}
			else if (topic.equals(COMMAND_TOUCH_MOVE))
			{
				logConsole(COMMAND_TOUCH_MOVE + " [x] [y]: Sends a touch moved event to the game. Warning: If the game is scaled, so too will this touch event.");
			}
			else if (topic.equals(COMMAND_TOUCH_RELEASE))
			{
				logConsole(COMMAND_TOUCH_RELEASE + " [x] [y]: Sends a touch released event to the game. Warning: If the game is scaled, so too will this touch event.");
			}
			else if (topic.equals(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM))
			{
				logConsole(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM + " [appleProductID]: Queue an asynchronous item with the supplied product ID. You must be using test IAP.");
			}
			else if (topic.equals(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2))
			{
				logConsole(COMMAND_TEST_IAP_ASYNCHRONOUS_ITEM2 + " [appleProductID]: Queue an second asynchronous item with the supplied product ID. This will allow testing an edge case where multiple IAP items are awarded simultaneously. You must be using test IAP and have the first configured.");
			}
			else if (topic.equals(COMMAND_TEST_IAP_SET_RESULT))
			{
				logConsole(COMMAND_TEST_IAP_SET_RESULT + " [int]: Rig the result of the next IAP purchase. Values:\n1=success 2=netrefused 3=timeout 4=noconnection 5=failimmediate 6=notinregion 7=usercancel");
			}
			else if (topic.equals(COMMAND_TEST_IAP_SET_RESTORE))
			{
				logConsole(COMMAND_TEST_IAP_SET_RESTORE + " [0/1]: Turns off/on simulation of a currently existing non-consumable IAP item being restored. Only works if your app calls querySingleProduct()");
			}
			else if (topic.equals(COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS))
			{
				logConsole(COMMAND_TEST_IAP_RANDOM_ASYNCHRONOUS + " [1/2]: Queues one or two random asynchronous IAP items, since queueing a specific one takes forever to type.");
			}
			else if (topic.equals(COMMAND_TEST_IAP_CONFIG))
			{
				logConsole(COMMAND_TEST_IAP_CONFIG + ": Print current test IAP configuration.");
			}
			else if (topic.equals(COMMAND_GOOGLE_IAP_SET_RESULT))
			{
				logConsole(COMMAND_GOOGLE_IAP_SET_RESULT + " [int]: Rig result of next Google IAP purchase. 0=clear 1=success 2=failure 3=refunded 4=unavailable");
			}
			else if (topic.equals(COMMAND_VOIP_RECORD))
			{
				logConsole(COMMAND_VOIP_RECORD + " [1-3]: 1=start recording, 2=stop recording, 3=playback");
			}
			else if (topic.equals(COMMAND_VOIP_CONNECT))
			{
				logConsole(COMMAND_VOIP_CONNECT + " [ipAddress]: Connect to a user via IP address.");
			}
			else if (topic.equals(COMMAND_VOIP_DISCONNECT))
			{
				logConsole(COMMAND_VOIP_DISCONNECT + ": Disconnect from any P2P.");
			}
			else if (topic.equals(COMMAND_PROGRAM))
			{
				logConsole(COMMAND_PROGRAM + " [filename]: Run a script, which is just a simple sequential list of commands in a file. Filename is relative to your SD card root.\nExample: " + COMMAND_PROGRAM + " touchseq");
			}
			else if (topic.equals(COMMAND_PROGRAM_WAIT))
			{
				logConsole(COMMAND_PROGRAM_WAIT + " [int]: Only works in programs. Wait for n ticks.");
			}
			else
			{
				logConsole("No help available for \"" + topic + "\"");
			}
		}
		
		public boolean handleKeyEvent(final KeyEvent e) {
			return false;
		}
		
		public void logConsole(final String text) {
			// Appends the line, then drops the oldest once more than MAX_LOG_HISTORY are held, so
			// at most 30 remain. Every kept line is then wrapped again from scratch.
			m_logBuffer.addElement(text);
			
			if (m_logBuffer.size() > MAX_LOG_HISTORY) {
				m_logBuffer.removeElementAt(0);
			}
			
			m_wrappedLogBuffer.removeAllElements();
			
			getTextWidth();
			
			for (int i = 0; i < m_logBuffer.size(); i++) {
				// Each raw line is wrapped to getTextWidth using m_textPaint, and the pieces are
				// appended in order.
				GluUtil.wrapText((String)m_logBuffer.elementAt(i), getTextWidth(), m_textPaint, 99999999, m_wrappedLogBuffer);
			}
		}

		
	}

	/**
	 * Full-width overlay view sized from the screen and placed one eighth of the screen height
	 * above the bottom edge.
	 */
	public static class Watermark extends View {
		private final int FADE_TIMER = 1000 * 10;
		/**
		 * These colors carry zero alpha; BASE_ALPHA is held separately.
		 */
		private final int BASE_COLOR = 0x00FFFFFF;
		private final int BASE_COLOR_SHADOW = 0x00000000;
		private final int BASE_ALPHA = 0xC0;
		private long m_lastTickTime = Long.MAX_VALUE;
		private int m_fadeTimer = FADE_TIMER;
		private Paint m_textPaint = null;
		private String m_forTheLoveOfGodDontReleaseThisBuildText = "DEV BUILD Not for sale or distribution";
		
		public Watermark(final Context context) {
			super(context);
		}
		
		public static int getDesiredHeight() {
			return GluUtil.scaleRelativeToG1(32)+2;
		}
		
		public static int getDesiredWidth() {
			return GluUtil.getScreenWidth();
		}
		
		
		public static int getDesiredX() {
			return 0;
		}
		
		public static int getDesiredY() {
			// Starts one eighth of the screen height above the bottom: for an 800-high screen, 800
			// - (800 >> 3) = 700.
			return GluUtil.getScreenHeight() - (GluUtil.getScreenHeight() >> 3);
		}
		
		
		
		@Override
		public void onDraw(final Canvas canvas) {
		}
	}

}
