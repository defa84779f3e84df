/*
 * Runs the game's Android activity and starts it in stages. onCreate clears singletons left by an
 * earlier run, reads the properties and device details, then shows a DummyGLView. That view's
 * renderer reads the GL extensions and surface size, picks a build variant, and posts a message
 * that opens the resource-download view, which links the native library through GluJNI. Native
 * code calls the public methods from other threads, and most of them post a code to
 * m_viewManipulationHandler so views change on the UI thread. The static instance and the destroy,
 * suspend and JNI flags are shared by all of this, and nativeNotReady reads them before native
 * work.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * High-level public-facing activity.
 */
public class GameLet extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, SensorEventListener {

	/** Sets the library variable and the checksum to use at runtime based on the build variant setting in the JNI header */
	public static final void setLibraryAndChecksum() {

		// -1 means no entry was picked, so LIBRARY and the RES_FILE_* defaults stay as they are
		// and only the path step below runs. The method reads instance and its compression and
		// low-end flags, so it must run after onCreate, determineLowEndBuild and the GL probe have
		// set them.
		int arrayIndex = -1;
		
		// A null LIBRARY_ARRAY means only the default library is used; only the absolute-path step
		// below runs.
		if (GenSettings.LIBRARY_ARRAY != null) {
			
			// ATITC is checked before low-end, so a device with ATITC and a 320-pixel short side
			// gets index 0. Each branch also checks the array length, so an array too short for
			// that index falls through to the default.
			if (instance.m_supportsATITCCompression && GenSettings.LIBRARY_ARRAY.length > EXTENDED_LIBRARY_ATITC_INDEX) {
				arrayIndex = EXTENDED_LIBRARY_ATITC_INDEX;
				Debug.log("Loading library: ATITC supported.");
			}
			else if (instance.m_lowEndBuild && GenSettings.LIBRARY_ARRAY.length > EXTENDED_LIBRARY_LOWEND_INDEX) {
				arrayIndex = EXTENDED_LIBRARY_LOWEND_INDEX;
				Debug.log("Loading library: HVGA");
			}
			else {
				Debug.log("Loading default library.");
				// Use the default.
			}
			
			if (arrayIndex != -1) {
				LIBRARY = new String(GenSettings.LIBRARY_ARRAY[arrayIndex]);
				// The index is appended to the key, so the default "Glu-Res-File-URL" becomes
				// "Glu-Res-File-URL-1" for the low-end entry. CHECKSUM_ARRAY and FILE_LENGTH_ARRAY
				// are read at the same index, so they need at least as many entries as
				// LIBRARY_ARRAY.
				RES_FILE_URL_KEY_TO_USE += "-" + arrayIndex;
				RES_FILE_CHECKSUM_TO_USE = GenSettings.CHECKSUM_ARRAY[arrayIndex];
				RES_FILE_SIZE_TO_USE = GenSettings.FILE_LENGTH_ARRAY[arrayIndex];
			}
		}
		
		// Make the library absolute.
		String cacheDirPath = GluUtil.filePathWithEnder(instance.getCacheDir().getAbsolutePath());
		// Builds the library directory from the cache path with "/cache" replaced by "/lib". For a
		// cache directory of /data/data/p/cache/ the library becomes /data/data/p/lib/ followed by
		// the library's file name.
		cacheDirPath = GluUtil.replaceAllNotRegex(cacheDirPath, "/cache", "/lib");
		// Only the file name is prefixed: a new activity in the same process runs this again.
		LIBRARY = cacheDirPath + new File(LIBRARY).getName();
	}
	
	/* ~~ Setup Fields *****************************************************************************/
	
	public static final boolean		NO_PRIMARY_RESOURCE						= true;
	
	public static final boolean		VARIABLE_SECONDARY_RESOURCE_SIZES		= false;
	
	/**
	 * Minimum gap between one modal dialog closing and the next one showing. The open-dialog
	 * branch of the handler sleeps for whatever part of this gap is left.
	 */
	public static final int			DIALOG_LIMIT_TIMER						= 1000; // Milliseconds.
	
	public static final boolean		USE_ACCELEROMETER						= false;
	
	public static final boolean		USE_GYROSCOPE							= false;
	
	public static final String		DOWNLOAD_STATUS_FILENAME				= "dlstatus.dat";
	
	/**
	 * Indices into the GenSettings library, checksum and length arrays, used only by
	 * setLibraryAndChecksum.
	 */
	public static final int			EXTENDED_LIBRARY_ATITC_INDEX			= 0;
	
	public static final int			EXTENDED_LIBRARY_LOWEND_INDEX			= 1;
	
	public static final boolean		AUTOROTATE_TO_MATCH_USER_ORIENTATION	= false;
	
	/**
	 * Static, so it outlives one activity object in the same process. onStop sets it; onResume and
	 * onDestroy clear it. If it is still true when the next onCreate runs destroySingletons, the
	 * old GL thread is stopped and the process exits on the next onDestroy.
	 */
	public static boolean			sm_lastRunDidNotDestroy					= false;
	
	public static final boolean		INTERNAL_WEB_VIEW_DRAW_ON_TOP			= false;
	
	public static final int			DISPLAY_LIST_OPTION_NONE				= 0;
	
	public static final int			DISPLAY_LIST_OPTION_TYPICAL				= 1;
	
	public static final int			DISPLAY_LIST_OPTION_DROID				= 2;
	
	/**
	 * The activity request codes must stay distinct, because onActivityResult tells results apart
	 * only by these values, and non-negative, because Android returns no result for a negative one.
	 */
	public static final int			FACEBOOK_ACTIVITY_REQUEST				= 87368187;
	
	public static final int			PAYPAL_ACTIVITY_REQUEST					= 87368191;
	
	public static final int			BOKU_ACTIVITY_REQUEST					= 87368190;
	
	public static final int			GLOBALNAV_ACTIVITY_REQUEST				= 87368189;
	
	public static final boolean		GLOBALNAV_USE_MARKET_LINK				= true;
	
	public static final int			DMA_ACTIVITY_REQUEST					= 87368188;
	
	public static final String		NATIVE_EVENTS_FILENAME					= "events.dat";
	
	public static final String		NATIVE_EVENTS_TEST_FILENAME				= "events-test.dat";
	
	public static final String		NATIVE_EVENTS_TEST_FILENAME2			= "events_test.dat";
	
	public static final boolean		TABLET_BUILD_SCALES_NATURALLY			= false;
	
	public static final String		KEY_NO_IAP								= "Glu-No-IAP";
	
	public static final String		KEY_IS_MARKET_BUILD						= "Glu-Android-Market";

	public static final boolean		DEFAULT_USER_WAKE_LOCK_SETTING			= true;
	
	public static final String		BACKUP_NOTIFY_FILENAME					= "backupnotify.dat";
	
	public static final int			GL_DEPTH_SIZE							= 16;
	
	public static final int			GL_STENCIL_SIZE							= 0;
	
	public static final int			ORIENTATION_SWITCH_THRESHOLD			= 3000;
	
	/** Background view displayed while resources and video are downloaded. */
	public ResDownloadViewGroup		initialMenuView							= null;
	
	/**
	 * nativeNotReady stays true until this is true, so sensor, suspend and resume work is skipped
	 * before then.
	 */
	public boolean					m_JNIinit								= false;
	
	/**
	 * Set only by queueDestroy. From then on nativeNotReady and nativeDestroying both return true.
	 */
	public boolean					m_destroyQueued							= false;
	
	/**
	 * Set in onDestroy just before the save and destroy events are sent, so later calls see the
	 * native side as going away.
	 */
	public boolean 					destroyedFromAndroid					= false;
	
	/**
	 * Set by onNativeDestroyed. onDestroy then skips sending its own save and destroy events, and
	 * handlerOpenModalDialog drops new dialogs.
	 */
	public boolean 					destroyedFromNative						= false;
	
	public static final boolean		OVERRIDE_OEM_VOLUME						= false;
	
	public static final boolean		OVERRIDE_OEM_VOLUME_KEYS				= false;
	
	public static final boolean		HONEYCOMB_IS_FULL_SCREEN				= false;
	
	public static final boolean		QUIT_WHEN_TEXTURES_LOST					= true;
	
	/**
	 * True between suspendNative and resumeNative. It stops either one from running twice in a
	 * row, and onDestroy's wait loop reads it.
	 */
	public boolean					m_nativeSuspended						= false;
	
	/**
	 * Only read and cleared in resumeNative here.
	 */
	public boolean					m_audioSuspendOnLostFocus				= false;

	public boolean					m_appPaused								= false;
	
	/**
	 * Created by loadDummyView and set to null at the end of loadResourceMenu, once the download
	 * view has replaced it.
	 */
	public DummyGLView				dummyView								= null;
	
	/**
	 * These three are set from the GL extension string in DummyGLView.onSurfaceCreated, on the GL
	 * thread. setBuildVariant and setLibraryAndChecksum then read them.
	 */
	public boolean					m_supportsATITCCompression				= false;
	
	public boolean					m_supportsDXTCCompression				= false;
	
	public boolean					m_supportsPVRTCCompression				= false;

	public static final boolean		NO_SD_BACKUP							= true;
	
	/**
	 * True when a library array with at least one entry exists and the screen's short side is at
	 * most 320 pixels.
	 */
	public boolean					m_lowEndBuild							= false;
	
	/**
	 * Loaded at the start of onCreate. The URL-launch methods and isMoreGamesAvailable look keys
	 * up in it, so it must be loaded before any of them runs.
	 */
	public CaseInsensitiveHashtable	m_nativeProperties						= null;
	
	/**
	 * Not null only while this class holds the lock. releaseWakeLock sets it back to null, which
	 * lets acquireWakeLock take a new one.
	 */
	public PowerManager.WakeLock	m_wakeLock								= null;
	
	public boolean					m_userWantsWakeLock						= DEFAULT_USER_WAKE_LOCK_SETTING;
	
	/**
	 * Starts at 1. onCreate sets it from the default Display, then DummyGLView.onSurfaceChanged
	 * replaces it with the real surface size when that size is not zero.
	 */
	public int						m_screenWidth							= 1;
	
	public int						m_screenHeight							= 1;
	
	public Hashtable				m_imageStore							= new Hashtable();
	
	/**
	 * A new dialog is built for each open request. This field keeps the latest one so it can be
	 * closed and so a second open can be turned away while it is showing.
	 */
	public AlertDialog				m_modalDialog							= null;
	
	/**
	 * The title, text, button labels and callback must be set before handlerOpenModalDialog. The
	 * handler reads them when it runs, not when the message is posted.
	 */
	public String					m_modalDialogTitle						= null;
	
	public String					m_modalDialogText						= null;
	
	public String					m_buttonOneText							= null;
	
	/**
	 * Null means a one-button dialog with a neutral button. Otherwise button one is positive and
	 * button two is negative.
	 */
	public String					m_buttonTwoText							= null;
	
	/**
	 * Called with a null receiver, so it must be a static method that takes the clicked button's
	 * int.
	 */
	public Method					m_dialogCallback						= null;
	
	/**
	 * onCreate replaces this with the current time, so a dialog asked for within
	 * DIALOG_LIMIT_TIMER of startup also waits.
	 */
	public long						m_lastDialogCloseAt						= -9223372036854775807L;
	
	public boolean					m_accelerometerSupported				= true;
	
	public boolean					m_gyroscopeSupported					= true;
	
	public boolean					m_multiTouchSupported					= false;
	
	public boolean					m_keyboardSupported						= false;
	
	/**
	 * Starts true, so no wake lock is taken until the game calls gameEnabledWakeLock.
	 */
	public boolean					m_wakeLockDisabledByGame 				= true;
	
	public boolean					m_gameIsFlipped							= false;
	
	public boolean					m_dmaVideoPending						= false;
	
	public boolean									m_isInGame								= false;
	
	/**
	 * Guards the open and close branches against repeats. resumeNative returns early while it is
	 * true, so it must be cleared before resumeNative is called.
	 */
	public boolean									m_gnsIsOpen								= false;
	
	public boolean	m_loadGlobalNavOnResume					= false;
	
	public boolean					m_needToSystemExitOnDestroy				= false;
	
	/**
	 * Stays -1 until setBuildVariant runs on the GL thread. loadResourceMenu passes it to native.
	 */
	public int						m_buildVariant							= -1;
	
	/* ~~ Device Information ***********************************************************************/
	
	public String					m_locale								= null;
	
	public String					m_language								= null;
	
	public String					m_countryCode							= null;
	
	public String					m_deviceID								= null;
	
	public String					m_fullVersion							= null;
	
	public String					m_versionMajor							= null;
	
	public String					m_versionMinor							= null;
	
	public String					m_versionMicro							= null;
	
	public String					m_platformVersion						= null;
	
	public String					m_platformVersionNice					= null;
	
	public String					m_timezone								= null;
	
	public String					m_deviceModel							= null;
	
	public String					m_packageID								= null;
	
	public String					m_serial								= null;
	
	/**
	 * Stays 0 until retrieveDeviceInformation runs. The version checks in isKeyboardOpen,
	 * reportKeyboardState and loadDummyView read it.
	 */
	public int						m_platformVersionI						= 0;
	
	public GluFrameLayout			gameViewParent							= null;
	
	/**
	 * Must be set before a feed or invite message is posted. The handler reads it on the UI thread
	 * when the message arrives.
	 */
	public String					m_facebookParam							= null;
	
	/** Number of special resource indices. */
	public static final int			NUM_SPECIAL_RES_INDEX					= 17;
	
	/**
	 * Indices 0 to 3 are the plain resolutions. Each compression family adds a fixed offset: 4 for
	 * ATITC, 8 for DXTC and 12 for PVRTC. So WVGA with DXTC is 1 + 8 = 9 and QXGA with PVRTC is 3
	 * + 12 = 15. 16 is the last index, which is why the count is 17.
	 */
	public static final int			SPECIAL_RES_INDEX_AIO					= 16;
	
	public static final int			SPECIAL_RES_INDEX_HVGA					= 0;
	
	public static final int			SPECIAL_RES_INDEX_WVGA					= 1;
	
	public static final int			SPECIAL_RES_INDEX_DVGA					= 2;
	
	public static final int			SPECIAL_RES_INDEX_QXGA					= 3;
	
	public static final int			SPECIAL_RES_INDEX_HVGA_ATITC			= 4;
	
	public static final int			SPECIAL_RES_INDEX_WVGA_ATITC			= 5;
	
	public static final int			SPECIAL_RES_INDEX_DVGA_ATITC			= 6;
	
	public static final int			SPECIAL_RES_INDEX_QXGA_ATITC			= 7;
	
	public static final int			SPECIAL_RES_INDEX_HVGA_DXTC				= 8;
	
	public static final int			SPECIAL_RES_INDEX_WVGA_DXTC				= 9;
	
	public static final int			SPECIAL_RES_INDEX_DVGA_DXTC				= 10;
	
	public static final int			SPECIAL_RES_INDEX_QXGA_DXTC				= 11;
	
	public static final int			SPECIAL_RES_INDEX_HVGA_PVRTC			= 12;
	
	public static final int			SPECIAL_RES_INDEX_WVGA_PVRTC			= 13;
	
	public static final int			SPECIAL_RES_INDEX_DVGA_PVRTC			= 14;
	
	public static final int			SPECIAL_RES_INDEX_QXGA_PVRTC			= 15;
	
	public static final boolean		ONLY_PROCESS_MENU_AND_BACK_KEYS			= true;
	
	public static final String		NATIVE_PROPERTIES_FILENAME				= "properties.dat";
	
	public static final String		SDCARD_BACKUP_LOCATION					= "/sdcard/glu/brawler";
	
	public static final String		TEMP_FILENAME							= "brawler_temp";
	
	/* ~~ Package Fields ***************************************************************************/
	
	static					{ System.loadLibrary("glujni"); System.loadLibrary("brawler"); } // Load the native libraries.
	
	/**
	 * setLibraryAndChecksum replaces this with an absolute path under the app's lib directory, and
	 * loadResourceMenu passes that path to initJNILink.
	 */
	public static String			LIBRARY									= "libbrawler.so"; // Default value.
	
	public static String			RESOURCE_FILENAME						= "brawler.big"; // Default value.
	
	/**
	 * One slot per special resource index, so 17 entries. Only indices 0 to 2 hold names.
	 * setBuildVariant reads this with the final variant only when SPECIAL_PRIMARY_CHECKSUMS is not
	 * null.
	 */
	public static final String[]	RESOURCE_FILENAME_ARRAY					= new String[] { "game.big", "wvga.big", "game_tablet.big",
			null, null, null, null, null, null, null, null, null, null, null, null, null, null };
	
	/**
	 * These three defaults may be replaced by setBuildVariant, and then by setLibraryAndChecksum,
	 * which runs after it.
	 */
	public static String 	RES_FILE_URL_KEY_TO_USE					= "Glu-Res-File-URL"; // Default value.
	
	public static long 	RES_FILE_CHECKSUM_TO_USE				= 219935290L; // Default value.
	
	public static long 	RES_FILE_SIZE_TO_USE					= 93624L; // Default value.
	
	/**
	 * Set in onCreate and cleared by destroySingletons. Many methods and inner classes reach the
	 * activity through this field rather than through this.
	 */
	public static GameLet			instance								= null;
	
	/**
	 * These special-file settings stay null unless setBuildVariant finds
	 * GenSettings.SPECIAL_RES_FILENAME_ARRAY.
	 */
	public static String[]	SPECIAL_RES_FILENAME_ARRAY				= null;
	
	public static int[]		SPECIAL_RES_FILESIZE_ARRAY				= null;
	
	public static String			KEY_SPECIAL_FILE_URL					= null;
	
	/* ~~ JNI-related Fields ***********************************************************************/
	
	public static final String		KEY_FORCED_UPGRADE_URL					= "Glu-Forced-Upgrade-URL";
	
	public static final String		KEY_PUSH_OVERRIDE_KEY					= "Glu-Push-Key";
	
	public static final String		KEY_TAPJOY_OVERRIDE_KEY					= "Glu-Tapjoy-Key";
	
	public static final String		KEY_RES_FILE_URL						= "Glu-Res-File-URL";
	
	public static final String		KEY_MORE_GAMES_URL						= "Glu-Upsell-URL";
	
	public static final String		KEY_UPGRADE_URL							= "Glu-Demo-URL";
	
	public static final String		KEY_UPSELL_ENABLED						= "Glu-Upsell-Enabled";
	
	public static final String		KEY_MARKET_TYPE							= "Glu-Market-Type";
	
	public static final String		KEY_IAP_TYPE							= "Glu-IAP-Type";
	
	public static final String		KEY_HEIGHT_OFFSET						= "Glu-Bot-Offset";
	
	public static final int			HANDLER_MESSAGE_START_GAME						= 1;
	
	public static final int			HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW			= 2;
	
	public static final int			HANDLER_MESSAGE_END_MOVIE_VIEW					= 3;
	
	public static final int			HANDLER_MESSAGE_FACEBOOK_LOGIN					= 4;
	
	public static final int			HANDLER_MESSAGE_FACEBOOK_LOGOUT					= 5;
	
	public static final int			HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO		= 6;
	
	public static final int			HANDLER_MESSAGE_FACEBOOK_SEND_FEED				= 7;
	
	public static final int			HANDLER_MESSAGE_FACEBOOK_SEND_INVITE			= 8;
	
	public static final int			HANDLER_MESSAGE_IAP_OPEN_DIALOG					= 9;
	
	public static final int			HANDLER_MESSAGE_IAP_DISMISS_DIALOG				= 10;
	
	public static final int			HANDLER_MESSAGE_GNS_OPEN_DIALOG					= 11;
	
	public static final int			HANDLER_MESSAGE_GNS_CLOSE_DIALOG				= 12;
	
	public static final int			HANDLER_MESSAGE_OPEN_RES_VIEW					= 13;
	
	public static final int			HANDLER_MESSAGE_OPEN_MODAL_DIALOG				= 14;
	
	public static final int			HANDLER_MESSAGE_CLOSE_MODAL_DIALOG				= 15;
	
	/*Used to init user data values for Tapjoy*/
	public static final int			HANDLER_MESSAGE_TAPJOY_INIT						= 16;
	
	public static final int			HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS				= 17;
	
	public static final int			HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS		= 18;
	
	public static final int			HANDLER_MESSAGE_SIMULATE_HOME_KEY 				= 19;
	
	public static final int			HANDLER_MESSAGE_SIMULATE_BACK_KEY 				= 20;
	
	/** Handler that carries out view and UI requests on the UI thread. */
	public Handler 					m_viewManipulationHandler				= new Handler()
	{
		
		// The no-argument Handler is tied to the looper of the thread that builds the activity,
		// the main thread. So messages posted from native or GL threads run here on the UI thread,
		// one at a time, in the order they were sent. A code with no branch below is only logged.
		@Override
		public void handleMessage(Message msg)
		{
			final int WHAT = msg.what;
			Debug.log("~~ handleMessage(" + WHAT + ")");
			
			if (WHAT == HANDLER_MESSAGE_SIMULATE_BACK_KEY)
			{
				// Before the game view exists this does nothing.
				if (GluView.instance != null)
				{
					// A full down and up pair is sent, so key handling that acts on either edge
					// sees a complete press.
					GluView.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					GluView.instance.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));				
				}
			}
			else if (WHAT == HANDLER_MESSAGE_SIMULATE_HOME_KEY)
			{
				// Starts the home screen without finishing this activity, so the game only goes to
				// the background.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				GameLet.instance.startActivity(i);
			}	
			else if (WHAT == HANDLER_MESSAGE_START_GAME)
			{
				loadGame();
			}
			else if (WHAT == HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW)
			{
				// Either starts a separate movie activity, whose result comes back under
				// DMA_ACTIVITY_REQUEST, or plays in the in-layout video view.
				if (GluUtil.shouldUseDeviceMovieActivity())
				{
					Intent intent = new Intent(GameLet.instance, DeviceMovieActivity.class);
					GameLet.instance.startActivityForResult(intent, DMA_ACTIVITY_REQUEST);
				}
				else
				{
					GluVideoView.instance.initVideo();
				}
			}
			else if (WHAT == HANDLER_MESSAGE_END_MOVIE_VIEW)
			{
				// Only the in-layout video view needs tearing down. The separate activity path
				// ends on its own.
				if (!GluUtil.shouldUseDeviceMovieActivity())
				{
					Debug.log("GameLet destroy video");
					GluVideoView.instance.destroyVideo();
				}
			}
			else if (WHAT == HANDLER_MESSAGE_FACEBOOK_LOGIN)
			{
				GluFBConnect.instance.login();
			}
			else if (WHAT == HANDLER_MESSAGE_FACEBOOK_LOGOUT)
			{
				GluFBConnect.instance.logout();
			}
			else if (WHAT == HANDLER_MESSAGE_FACEBOOK_REQUEST_USER_INFO)
			{
				GluFBConnect.instance.getUserInfo();
			}
			else if (WHAT == HANDLER_MESSAGE_FACEBOOK_SEND_FEED)
			{
				GluFBConnect.instance.sendFeed(m_facebookParam);
			}
			else if (WHAT == HANDLER_MESSAGE_FACEBOOK_SEND_INVITE)
			{
				GluFBConnect.instance.sendInvite(m_facebookParam);
			}
			else if (WHAT == HANDLER_MESSAGE_GNS_OPEN_DIALOG)
			{ 
				// Sets the flag before suspendNative, so a second open message does nothing.
				if(!m_gnsIsOpen)
				{
					m_gnsIsOpen = true;					
					GlobalNav.instance.setVisibility(View.VISIBLE);
					GlobalNav.instance.requestFocus();
					suspendNative();		
					// When the navigation overlay opens on its settings view, the more-games URL
					// is also launched in an external browser.
					if(GlobalNav.instance.m_mainView.isSettings())
						{GameLet.instance.moreGamesLaunch();}	
				}
			}
			else if (WHAT == HANDLER_MESSAGE_GNS_CLOSE_DIALOG)
			{  
				// The flag is cleared before resumeNative is called, because resumeNative returns
				// early while m_gnsIsOpen is true.
				if(m_gnsIsOpen)
				{
					m_gnsIsOpen = false;
					GlobalNav.instance.setVisibility(View.INVISIBLE);		
					GluView.instance.requestFocus();
					resumeNative();	
				}
			}
			else if (WHAT == HANDLER_MESSAGE_OPEN_RES_VIEW)
			{
				GameLet.instance.loadResourceMenu();
			}
			else if (WHAT == HANDLER_MESSAGE_OPEN_MODAL_DIALOG)
			{
				// An open request that arrives while a dialog is showing is dropped, not queued.
				if (m_modalDialog == null || !m_modalDialog.isShowing())
				{
				
					// Dialog gotta wait its turn...
					int timeDelta = (int) (System.currentTimeMillis() - m_lastDialogCloseAt);
					// Example: if the last dialog closed 300 ms ago, the UI thread sleeps 700 ms
					// before building this one. A negative gap, from a clock that moved back, is
					// treated as 0, so the sleep is the full 1000 ms.
					if (timeDelta < DIALOG_LIMIT_TIMER)
					{
						if (timeDelta < 0) timeDelta = 0;
						GluUtil.sleep(DIALOG_LIMIT_TIMER - timeDelta);
					}
					
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GameLet.instance);
					
					// Being cancelable lets the back key close it. That goes through onCancel,
					// which records the close time.
					dialogBuilder.setCancelable(true);
					dialogBuilder.setOnCancelListener(GameLet.instance);
					
					m_modalDialog = dialogBuilder.create();
					m_modalDialog.setTitle(m_modalDialogTitle);
					m_modalDialog.setMessage(m_modalDialogText);
					
					// If there is no second button... it's just the "ok" dialog.
					if (m_buttonTwoText == null)
						m_modalDialog.setButton(DialogInterface.BUTTON_NEUTRAL, m_buttonOneText, GameLet.instance);
					else
					{
						m_modalDialog.setButton(DialogInterface.BUTTON_POSITIVE, m_buttonOneText, GameLet.instance);
						m_modalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, m_buttonTwoText, GameLet.instance);
					}
					
					m_modalDialog.show();
					
				}
			}
			else if (WHAT == HANDLER_MESSAGE_CLOSE_MODAL_DIALOG)
			{
				// dismiss does not fire onCancel, so the close time is recorded here first.
				if (m_modalDialog != null && m_modalDialog.isShowing())
				{
					handleModalDialogClosed();
					m_modalDialog.dismiss();
				}
			}
			else if (WHAT == HANDLER_MESSAGE_TAPJOY_INIT)
			{
				GluTapjoy.instance.initUserData();
			}
			else if (WHAT == HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS)
			{
				GluTapjoy.instance.displayInterface();
			}
			else if (WHAT == HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS)
			{
				GluTapjoy.instance.showIAPInterface();
			}
			
		}
		
	};
	
	/** Last reported keyboard (or navigation) hidden state. */
	public int						m_keyboardState							= -1;

	
	/**
	 * Gson fills the private field by its name from the JSON body. A body without that key leaves
	 * count() at 0.
	 */
	class GGNResponse {
		private int total_count_value;
		
		int count() { return total_count_value; }
	}
	
	/**
	 * The last count fetched by syncGGNCount. It is 0 until a fetch succeeds, and a failed fetch
	 * leaves the previous value.
	 */
	static int ggn_count = 0;
	
	/**
	 * An instance method that returns the static count shared by all activity objects.
	 */
	public int ggnCount() {
		return ggn_count;
	}
	
	public static void syncGGNCount() {
		// The URL is read on the calling thread. A new thread and a new HTTP client are made on
		// every call, and onResume calls this each time once native is ready.
		final String ggnUrl = GluJNI.getGGNUrl();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet request = new HttpGet();
		            request.setURI(new URI(ggnUrl));
		            HttpResponse response = client.execute(request);
		            // The "\\A" delimiter makes the whole stream one token, so next() returns the
		            // full body. An empty body makes next() throw, and the catch below handles
		            // that.
		            Scanner s = new Scanner(new InputStreamReader(response.getEntity().getContent())).useDelimiter("\\A");
		            String body = s.next();

		            // A JSON null body gives a null result, and the count() call then throws into
		            // the same catch.
		            GGNResponse result = new Gson().fromJson(body, GGNResponse.class);

		            ggn_count = result.count();
				} catch (final Exception e) {
		            e.printStackTrace();
		        } finally {
		            // Closes the connection and with it the response stream the scanner reads.
		            client.getConnectionManager().shutdown();
		        }
			}
		});
		
		thread.start();
	}
	
	/* ~~ Methods **********************************************************************************/
	
	public void acquireWakeLock()
	{
		// A lock is taken only when none is held, the game has enabled it and the user setting
		// allows it. This keeps repeat calls from onResume from stacking locks.
		if (m_wakeLock == null && !m_wakeLockDisabledByGame && m_userWantsWakeLock)
		{
			m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).
					newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GluGame");
			m_wakeLock.acquire();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{	
		// No accuracy change is acted on in either case.
		if (instance.nativeNotReady())
		{
			return;
		}
	}	
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		Debug.log("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
		
		// A request code of 0 comes from an activity started without one of the codes above, so it
		// is only logged.
		if (requestCode == 0)
		{
			Debug.log("Request code 0 -- assuming onActivityResult not configured.");
		}
		else if (requestCode == BOKU_ACTIVITY_REQUEST)
		{
			// Only an IAP implementation that also implements DefaultActivityResultHandler
			// receives the result. Otherwise the result is dropped.
			if (IAP.instance != null && IAP.instance instanceof DefaultActivityResultHandler)
			{
				((DefaultActivityResultHandler) IAP.instance).handleActivityResult(requestCode, resultCode, data);
			}
		}
		else if (requestCode == PAYPAL_ACTIVITY_REQUEST)
		{
			GluPaypal.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode == GLOBALNAV_ACTIVITY_REQUEST)
		{
			
		}
		else if(requestCode == DMA_ACTIVITY_REQUEST)
		{
			
		}
		else if(requestCode == FACEBOOK_ACTIVITY_REQUEST)
		{
			// Forwards the three values unchanged to the m_facebook object on the GluFBConnect
			// singleton.
			GluFBConnect.instance.m_facebook.a(requestCode, resultCode, data);
		}
		else
		{
			Debug.log("Unhandled onActivityResult()");
		}
	}
	
	/**
	 * Like the other methods that only post a message, this can be called from any thread. The
	 * work happens later in handleMessage.
	 */
	public void closeGNSDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_GNS_CLOSE_DIALOG);
	}
	
	public void closeIAPDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_IAP_DISMISS_DIALOG);
	}
	
	
	public void closeWebView()
	{
		// Unlike the posting methods, this changes view visibility directly. Android only allows
		// that on the UI thread.
		GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW, false);
	}
	
	
	/**
	 * Request the display device (LCD, etc.) to go to sleep/powersave if the game has
	 * disabled the wake lock or the user does not want it.
	 */
	public void configureWakeLock()
	{
		// Releases when either the game or the user turns the lock off, and acquires only when
		// both allow it.
		if (m_wakeLockDisabledByGame || !m_userWantsWakeLock)
		{
			releaseWakeLock();
		}
		else
		{
			acquireWakeLock();
		}
		
	}
	
	/**
	 * onCreate calls this with false before setting instance, and onDestroy calls it with true at
	 * the end. Every singleton reference below is cleared, so each one has to be built again
	 * before its next use.
	 */
	public void destroySingletons(boolean withJNI)	{
	
		if (sm_lastRunDidNotDestroy)
		{
			if (GluView.instance != null)
			{
				// A previous run left its GL thread behind; stop it and force a full exit on destroy.
				GluView.instance.killOldGLThread();
				
				GluView.instance = null;
				sm_lastRunDidNotDestroy = false;
				m_needToSystemExitOnDestroy = true;
			}
		}
		
		Debug.log("Deleting cache files. (i.e. web history)");
		// Save files are moved out of the cache directory before this runs in onCreate, because
		// this deletes everything under it.
		GluUtil.rmrf(this.getCacheDir()); // Delete anything that's in the app's cache.
		
		// Only the onDestroy call, which passes true, tells the notification manager about the
		// teardown.
		if (withJNI)
		{
			OfflineNotificationManager.handleGameLetDestroy();
		}
		
		GluTapjoy.onDestroy();
		
		GluOpenFeint.instance = null;
		ResFileDownloadView.instance = null;
		ResDownloadViewGroup.instance = null;
		GameRenderer.instance = null;
		GluVideoView.instance = null;
		GluCursor.instance = null;
		GluView.instance = null;
		GluWebView.instance = null;
		GluCanvasOverlayGroup.instance = null;
		GluAds.destroyInstance();
		DMAVideoView.instance = null;
		DeviceMovieActivity.instance = null;
		DeviceSound.instance = null;
		GluPaypal.instance = null;
		GluFBConnect.instance = null;
		GNSWidgetCollection.instance = null;
		GlobalNav.instance = null;
		GluDownloadResMgr.instance = null;
		IAP.destroyIAPInstance();
		GluVOIP.instance = null;
		// After this, methods that read instance throw until onCreate assigns it again.
		instance = null;
	}
	
	/** @return Which display list option the device should use */
	public int determineDisplayListConfig()
	{
		// The DROID option is checked first, so a device that matches both options gets 2.
		if (Device.useDisplayListDroid())
		{
			return DISPLAY_LIST_OPTION_DROID;
		}
		else if (Device.useDisplayListTypical())
		{
			return DISPLAY_LIST_OPTION_TYPICAL;
		}
		else
		{
			return DISPLAY_LIST_OPTION_NONE;
		}
	}
	
	/** Determines whether the current resolution forces a low-end build. */
	public void determineLowEndBuild()
	{
		// Runs in onCreate, before the GL surface size is known. Example: a 320x480 screen has a
		// short side of 320 and counts as low end; 480x800 does not. With no library array, or an
		// empty one, it is never low end.
		if (GenSettings.LIBRARY_ARRAY == null)
		{
			m_lowEndBuild = false;
		}
		else
		{
			if (GenSettings.LIBRARY_ARRAY.length < 1)
			{
				m_lowEndBuild = false;
			}
			else
			{
				m_lowEndBuild = (Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) <= 320);
			}
		}
	}
	
	
	/**
	 * Posts the end-movie code. Only the in-layout video path does any teardown.
	 */
	public void endMovieView()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_END_MOVIE_VIEW);
	}
	
	public void finishApp()	{
		Debug.log("finishApp() called");
		// finish leads to onDestroy, which does the native save and destroy unless native started
		// the shutdown.
		GameLet.this.finish();
	}
	
	/**
	 * Moves save files from the old save location into the
	 * current one. Old .big files are deleted instead.
	 */
	public void fixDirectoryPaths()
	{
		// The old save location is the cache directory.
		File oldSaveDir = getCacheDir();
		File newSaveDir = new File(GluUtil.getLocalSaveDirectory());
		
		Debug.log("Save dir: " + GluUtil.getLocalSaveDirectory());
		
		// If the new directory does not exist, nothing is moved, and destroySingletons then
		// empties the cache directory along with any files still in it.
		if (!newSaveDir.exists())
		{
			Debug.log("Serious error: Cannot create a local save directory!");
			return;
		}
		
		
		// Get the file list...
		File[] contents = oldSaveDir.listFiles();
		if (contents.length > 0)
		{
			Debug.log("Old location for save files found. Moving...");
		}
		
		// Subdirectories are skipped. A file is deleted from the old location only after a
		// successful copy.
		for (int i = 0; i < contents.length; i++)
		{
			File next = contents[i];
			
			if (next.isDirectory())
			{
				continue;
			}
			
			// Files ending in .big are deleted here rather than moved.
			if (next.getAbsolutePath().endsWith(".big"))
			{
				// These are discarded. We do not copy them, but they should be deleted.
				next.delete();
				continue;
			}
			
			String relFileName = GluUtil.getRelativeFilename(next.getAbsolutePath());
			
			// Each file goes to the save directory under its relative name. Only a copy that
			// returns true lets the original be deleted.
			if ( GluUtil.copyFile(next, new File(GluUtil.filePathWithEnder(GluUtil.getLocalSaveDirectory()) + relFileName)) )
			{
				next.delete();
			}
			else
			{
				Debug.log(relFileName + " copy failed somehow...");
			}
		}
	}
	
	public void forcedUpgradeLaunch()
	{
		// Passing true means the activity finishes once the browser intent starts. A missing key
		// gives null, which platformRequest ignores.
		String newURL = (String) instance.m_nativeProperties.get(KEY_FORCED_UPGRADE_URL);
		platformRequest(newURL, true);
	}
	
	/**
	 * Tell the Android activity that the native game does not wish to keep the screen on.
	 */
	public void gameDisabledWakeLock()
	{
		m_wakeLockDisabledByGame = true;
		configureWakeLock();
	}
	
	/**
	 * Tell the Android activity that the native game wishes to keep the screen on.
	 */
	public void gameEnabledWakeLock()
	{
		m_wakeLockDisabledByGame = false;
		configureWakeLock();
	}
	
	public void handleModalDialogClosed()
	{
		// The next open request measures DIALOG_LIMIT_TIMER from this time.
		m_lastDialogCloseAt = System.currentTimeMillis();
	}
	
	public void handlerCloseModalDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_CLOSE_MODAL_DIALOG);
	}
	
	public void handlerDisplayTapjoyInterface()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_SHOW_OFFERS);
	}
	
	public void handlerInitTapjoyUserData()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_INIT);
	}
	
	public void handlerOpenModalDialog()
	{
		
		// Dialog requests that arrive after either destroy flag is set are dropped.
		if (destroyedFromNative || destroyedFromAndroid)
		{
			return;
		}
		
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPEN_MODAL_DIALOG);
	}
	
	public void handlerShowTapjoyIAPInterface()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_TAPJOY_SHOW_VIRTUAL_GOODS);
	}
	
	
	public void handlerSimulateBackKey()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SIMULATE_BACK_KEY);
	}
		
	public void handlerSimulateHomeKey()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SIMULATE_HOME_KEY);
	}

	
	/** Instead of just starting the game, we now have a second view for user input. */
	public void handlerSwitchToResView()
	{
		// Called from DummyGLView's renderer on the GL thread. Below API 8 the dummy view is
		// paused before the download view replaces it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			// Pause the dummy view before switching away from it.
			dummyView.onPause();
		}
		
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_OPEN_RES_VIEW);
	}
	

	
	/**
	 * Compares the stored state with the constant for the same source that reportKeyboardState
	 * read, so both methods follow the same device rule.
	 */
	public boolean isKeyboardOpen()
	{
		boolean result = false;
		
		if (Device.usesPSPControls() && m_platformVersionI >= Build.VERSION_CODES.ECLAIR)
		{
			result = (m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO);
		}
		else
		{
			result = (m_keyboardState == Configuration.KEYBOARDHIDDEN_NO);
		}
		
		return result;
	}
	
	public boolean isMoreGamesAvailable()
	{
		// True only when the properties file has a more-games URL.
		return instance.m_nativeProperties.get(KEY_MORE_GAMES_URL) != null;
	}
		
	public void loadDummyView()
	{
		// Both branches below create and show a DummyGLView, so the GL probe, and with it the next
		// startup step, runs even when the app must close.
		Debug.displayIntegrityModal();
		
		if (!Debug.sm_appMustClose)
		{
			dummyView = new DummyGLView();
			setContentView(dummyView);
		}
		else
		{
			dummyView = new DummyGLView(); // Needed for layout below.
			
			/* Minimal layout */
			if (GameLet.instance.m_platformVersionI >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				GluUtil.reflectedViewSetSystemUiVisibility(dummyView, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			
			setContentView(dummyView);
		}
	}
	
	/**
	 * Runs on the UI thread when the start-game message arrives, after the download view has done
	 * its work.
	 */
	public void loadGame()
	{
		GluFlurry.logEvent("EVENT_NATIVE_START");
		
		// Initialize singleton.
		new DeviceSound();
		
		// Finally... show the game!
		Debug.printPathFiles();
		
		// The game layout replaces the download view as the content and takes focus, so key events
		// reach it.
		gameViewParent = new GluFrameLayout(this);
		
		gameViewParent.initGameLayout();
		
		setContentView(gameViewParent);
		gameViewParent.requestFocus();
		
		// The GluOpenFeint singleton was created in onCreate. It is only initialized here, once
		// the game layout is in place.
		GluOpenFeint.instance.initialize();
	}
	
	/** Load the resource downloader. */
	public void loadResourceMenu()
	{
		// Runs on the UI thread from the open-resource-view message, after setBuildVariant has run
		// on the GL thread.
		GluFlurry.logEvent("EVENT_JAVA_START");
		
		// Video is allowed only when the short side is at least 480 pixels: 480x800 can play
		// video, 320x480 cannot.
		GluUtil.sm_canPlayVideo = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()) >= 480;
		
		Debug.log("~~ loadResourceMenu()");
		
		// Now for the second round of our data initialization/download procedure.
		secondRoundCreate();
		
        getWindow().getWindowManager().getDefaultDisplay();
		
		// secondRoundCreate must run before this, because it turns LIBRARY into the absolute path
		// that is passed here as native bytes. Any non-zero return throws and ends startup.
		int initReturn = GluJNI.
				initJNILink(GluUtil.stringToNativeByteArray(LIBRARY), 0);
		if (initReturn != 0)
		{
			throw new RuntimeException("JNI link failed: " + initReturn);
		}
		
		m_keyboardSupported = (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
		
		Debug.log("Keyboard: " + m_keyboardSupported);
		
		// The native side takes these by position, as 0/1 flags and ints, so the order must match
		// the native signature. m_buildVariant is the value after setBuildVariant mapped it
		// through NATIVE_BUILD_VARIANTS.
		GluJNI.setJavaGeneratedConstants(Settings.ADS_ENABLED ? 1 : 0, 0,
				m_lowEndBuild ? 1 : 0, m_buildVariant,
				m_keyboardSupported ? 1 : 0, m_accelerometerSupported ? 1 : 0, m_gyroscopeSupported ? 1 : 0,
				m_multiTouchSupported ? 1 : 0, Device.multiTouchBroken() ? 1 : 0, (IAP.instance == null) ? 1 : 0,
				Device.isLowHeapVGA() ? 1: 0, Settings.ONLINE_PLAY_DISABLED ? 1 : 0, determineDisplayListConfig(),
				0, Device.usesPSPControls() ? 1 : 0);

		// The download view replaces the dummy GL view as the content. The dummyView field is then
		// cleared.
		initialMenuView = new ResDownloadViewGroup(instance);			
		initialMenuView.init();	
		setContentView(initialMenuView);
		initialMenuView.requestFocus();

		dummyView = null;
		
	}
	
	public void moreGamesLaunch()
	{
		// useExternal is true, so the URL always opens in an outside activity, even while the game
		// view exists.
		platformRequest((String) instance.m_nativeProperties.get(KEY_MORE_GAMES_URL), false, true);
	}
	
	public boolean nativeDestroying()
	{
		// Unlike nativeNotReady, this ignores m_JNIinit and reports only whether a destroy has
		// started.
		return m_destroyQueued || destroyedFromNative || destroyedFromAndroid;
	}
	
	public boolean nativeNotReady()
	{
		// True while the JNI link is not initialized or any destroy flag is set. Native calls in
		// this class check it first.
		return m_destroyQueued || destroyedFromNative || destroyedFromAndroid || !m_JNIinit;
	}
	
	public boolean nativeSuspended()
	{
		return m_nativeSuspended;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Covers the back-key cancel path, so the close time is recorded there too.
		handleModalDialogClosed();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		
		boolean defaultClickResponse = false;
		
		if (m_dialogCallback != null)
		{
			
			try
			{
				// The int is boxed for reflection, so the target must be a static method with one
				// int parameter. Its argument is the DialogInterface BUTTON_* value of the clicked
				// button.
				m_dialogCallback.invoke(null, which);
			}
			catch (Exception e)
			{
				Debug.log("Error: Exception with the modal dialog callback.", e);
				defaultClickResponse = true;
			}
		}
		else
		{
			defaultClickResponse = true;
		}

		// When no callback is set, or the callback throws, the close time is recorded and the
		// dialog is dismissed here.
		if (defaultClickResponse)
		{
			Debug.log("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");
			handleModalDialogClosed();
			m_modalDialog.dismiss();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Clear anything left over from a previous session first.
		super.onCreate(savedInstanceState);
		// Save files of the old location (the cache directory) are moved first, as
		// destroySingletons empties that directory.
		fixDirectoryPaths();
		// Passing false skips the notification manager. This call also sets instance to null, so
		// instance is assigned right after it.
		destroySingletons(false);
		
		// Save a reference to "this" for others to use for future reference.
		instance = this;
		
		Debug.log("~~ onCreate");
		
		// Recording the current time here makes a dialog asked for during startup wait the full
		// gap.
		m_lastDialogCloseAt = System.currentTimeMillis();
		
		// The display size is only a first guess. The dummy GL surface replaces it before the
		// variant is chosen.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		m_screenWidth = display.getWidth();
		m_screenHeight = display.getHeight();
		
		// Automatically reads the properties file and packs everything into a hashtable.
		m_nativeProperties = GluUtil.getNativeProperties();
		
		retrieveDeviceInformation(); // Get all of the necessary login and hardware/software details ready.
		
		// Check on the integrity of the game.
		Debug.verifyIntegrity();
		
		GluUtil.createRandomizer();
		
		GluUtil.doStandardActivityConfiguration(this);
		
		// The properties are copied for native before Settings reads them, and before IAP and the
		// other singletons that use Settings are built.
		GluUtil.copyPropertiesFileToNative();
		
		Settings.determineSettingsFromPropertiesFile();
		
		// IAP is created before loadResourceMenu tells native whether IAP.instance is null.
		IAP.createIAPInstance(); 

		new GluFBConnect();
		
		new GluTapjoy(); 

		// Need NativeProperties first before obtaining this build variant.
		determineLowEndBuild();

		GluAds.initializeInstance();
		GluFlurry.init(this);

		new GluOpenFeint();
		new GluVOIP();
		
		m_multiTouchSupported = GluUtil.determineMultiTouchPossible();
		
		// Without properties the activity throws. Otherwise the dummy view starts the GL probe,
		// which leads to setBuildVariant and the download view.
		if (m_nativeProperties == null) throw new RuntimeException("No properties file!");
		else loadDummyView();
		
	} // End onCreate
	
	@Override
	public void onDestroy()	{

		Debug.log("~~ onDestroy");
		
		GluFlurry.destroy();
		
		// Cleared so the next onCreate in the same process does not treat this activity's GL
		// thread as left behind.
		sm_lastRunDidNotDestroy = false;
		
		// The wake lock is released before any saving, so the screen is not held on during
		// teardown.
		releaseSystemServices();
		
		if (GluDownloadResMgr.instance != null)
		{
			// The download manager's state is saved before its singleton is cleared below.
			GluDownloadResMgr.instance.saveFile();
		}
		
		// The save and destroy events are sent only when the JNI link is up and neither side has
		// started a destroy. When native asked for the shutdown, they are skipped.
		if (instance.m_JNIinit && !destroyedFromNative && !destroyedFromAndroid)
		{
			
			// Set before the wait, so nativeNotReady returns true for any other call made during
			// the teardown.
			destroyedFromAndroid = true;
			
			// This waits for the GL thread to finish the save requested by suspendNative(). A
			// suspended game never ticks, so then the save below is the one that counts.
			while(GameRenderer.instance.m_immediateSaveAfterTick && !m_nativeSuspended)
			{
				// Polls every 10 ms.
				GluUtil.sleep(10);
			}
	
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SAVE_IMMEDIATELY, 0, null);
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_DESTROY, 0, null);
			
			Debug.log("destroy native");
			
		}
		
		GluUtil.backupSaveFilesToSDCard();
		
		GluUtil.hideKeyboard();
		
		// The singletons and instance are cleared only after native has been told to save and
		// destroy.
		destroySingletons(true);
		
		super.onDestroy();
		
		if (m_needToSystemExitOnDestroy)
		{
			// Runs only when destroySingletons found a GL thread left by an earlier run.
			System.exit(0);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Keys go to the game view while it exists. Before that, the method returns false,
		// reporting the key as not handled.
		if (GluView.instance != null)
		{
			return GluView.instance.onKeyDown(keyCode, event);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if (GluView.instance != null)
		{
			return GluView.instance.onKeyUp(keyCode, event);
		}
		else
		{
			return false;
		}
	}
	
	/** This method gets called when a JNI request is received to destroy the game. */
	public void onNativeDestroyed()
	{
		
		Debug.log("~~ onNativeDestroyed");

		// Setting this first stops onDestroy from sending native a second save and destroy.
		destroyedFromNative = true;
		
		DeviceSound.instance.stop();
		finishApp();
	}
	
	@Override
	public void onPause() {
		
		Debug.log("~~ onPause");
		
		super.onPause();
		
		// Only system services are released here. Native is not suspended by onPause.
		releaseSystemServices();
		
		m_appPaused = true;
		
		if (nativeNotReady())
		{
			return;
		}
	
	}
	
	@Override
	public void onRestart()	{
		Debug.log("~~ onRestart");
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		
		Debug.log("~~ onResume");
		
		// Reaching onResume means the stop that set this flag did not end the run, so the flag is
		// cleared.
		sm_lastRunDidNotDestroy = false;
		
		super.onResume();
		
		// Takes the wake lock back if the game and user settings still allow it.
		registerSystemServices();

		m_appPaused = false;

		if (nativeNotReady()) {
			return;
		}

		Debug.log("GGN url:" + GluJNI.getGGNUrl());
		// Fetches the count again on each resume once native is ready.
		syncGGNCount();

	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if (instance.nativeNotReady())
		{
			return;
		}
		
		int type = event.sensor.getType();
		float[] values = event.values;
 
		if (type == Sensor.TYPE_ACCELEROMETER) {
			// val[0] is going to be positive if the left is up, right is down
			// (i.e. device is rotated to the right half-way) [PORTRAIT]
			// val[1] is going to be positive if the top half is down, bottom up
			// [PORTRAIT]
			// val[2] is positive when the screen is facing you, negative when
			// facing away from you

			float divider = event.sensor.getMaximumRange();
			// Sensors that report no maximum range are divided by standard gravity instead.
			if (divider <= 0) {
				divider = SensorManager.GRAVITY_EARTH; // 9.806650f m/s-2
			}

			// Example: with a range of 19.6 and a raw x of 9.8, x is -0.5. y is always divided by
			// gravity, so a raw 9.8 gives about 1.0.
			float x = -values[0] / divider;
			float y = values[1] / SensorManager.GRAVITY_EARTH;
			float z = -values[2] / divider;

			GluUtil.floatToFixed(x);
			GluUtil.floatToFixed(y);
			GluUtil.floatToFixed(z);
		}
	}
	


	@Override
	public void onStart()
	{
		Debug.log("~~ onStart");
		super.onStart();
		
		// Each start and stop is passed on to IAP, ads and analytics so they track the visible
		// part of the activity's life.
		IAP.onAppStart();
		GluAds.onAppStart();
		GluFlurry.resume();
	}

	@Override
	public void onStop()
	{
		Debug.log("~~ onStop");
		// Set on every stop. onResume or onDestroy clear it, so it stays true only for an activity
		// that stopped and then neither resumed nor was destroyed.
		sm_lastRunDidNotDestroy = true;
		
		super.onStop();

		IAP.onAppStop();
		GluAds.onAppStop();
		GluFlurry.pause();
	}
	
	public void openGNSDialog()
	{
		// Posts the open code. The handler suspends native and shows the navigation overlay.
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_GNS_OPEN_DIALOG);	
	}
	
	public void openIAPDialog()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_IAP_OPEN_DIALOG);
	}
	
	
	public void openWebView()
	{
		GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_INTERNAL_WEB_VIEW, true);
	}
	
	/** Entry point for native to request a browser page/new activity. */
	public void platformRequest(String webAddress, boolean finishAfterCall) {
		// Defaults useExternal to false, so the internal web view is used when the game view
		// exists and the app keeps running.
		platformRequest(webAddress, finishAfterCall, false);
	}
	
	/** Entry point for native to request a browser page/new activity. */
	public void platformRequest(String webAddress, boolean finishAfterCall, boolean useExternal) {

		// A null address does nothing. The URL-launch methods pass null when their property key is
		// missing.
		if (webAddress != null) {
			
			// Check for IAP (inAppPurchase)
			if(webAddress.contains("micro.store.example")) {
				Debug.log("IAP url found: "+webAddress);
			} else {
				Debug.log("calling platorm request");
				
				// An outside activity is used when the app will finish, when there is no game view
				// to hold the web view, or when useExternal asks for it. FLAG_ACTIVITY_NEW_TASK
				// starts it in its own task.
				if (finishAfterCall || GluView.instance == null || useExternal) {
					try {
						Uri target = Uri.parse(webAddress);
						Intent intent = new Intent(Intent.ACTION_VIEW, target);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						
						if (finishAfterCall) {
							// Reached only after startActivity returns. If no activity can open
							// the URI, the exception skips this, so the app keeps running.
							finishApp();
						}
					} catch(Exception e){
						Debug.log(e+"");
					}

				} else if (GluWebView.instance == null){
					Debug.log("Internal web view is null...");
				} else {
					// The URL is loaded before the overlay is shown. openWebView changes views, so
					// this branch runs on the UI thread.
					GluWebView.instance.loadUrl(webAddress);
					openWebView();
				}
			}

		}
		
	}
	
	public void queueDestroy()
	{
		Debug.log("~~ queueDestroy");
		// Only sets the flag. From then on nativeNotReady and nativeDestroying return true.
		m_destroyQueued = true;
	}
	
	/** This method provides a central place to re-initialize system services that the game may want. */
	public void registerSystemServices() {
		acquireWakeLock();
	}
	
	/** This method is here to discharge any system services that the game might no longer need. */
	public void releaseSystemServices() {
		releaseWakeLock();
	
	}
	
	public void releaseWakeLock() {
		if (m_wakeLock != null) {
			// The lock is released only if it is still held. The reference is always cleared, so
			// acquireWakeLock can take a new one.
			if (m_wakeLock.isHeld()) {
				m_wakeLock.release();
			}
			m_wakeLock = null;
		}
	}
	
	public void reportKeyboardState()
	{
		int state;
		boolean changed;
		
		// Devices with PSP-style controls on API 5 or later report the navigation-hidden state,
		// read through reflection. Other devices report the hard-keyboard-hidden state.
		if (Device.usesPSPControls() && m_platformVersionI >= Build.VERSION_CODES.ECLAIR)
		{
			state = GluUtil.reflectedConfigurationNavigationHidden(getResources().getConfiguration());
			changed = (m_keyboardState != state);
			m_keyboardState = state;
			// Native is told only about changes. Because m_keyboardState starts at -1, the first
			// call always reports.
			if (changed)
			{
				GluJNI.systemEventSafe(GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, (m_keyboardState == Configuration.HARDKEYBOARDHIDDEN_NO) ? 1 : 0, null);
			}
		}
		else
		{
			state = getResources().getConfiguration().hardKeyboardHidden;
			changed = (m_keyboardState != state);
			m_keyboardState = state;
			if (changed)
			{
				GluJNI.systemEventSafe(GluJNI.SYSTEM_EVENT_SET_KEYPAD_OPEN, (m_keyboardState == Configuration.KEYBOARDHIDDEN_NO) ? 1 : 0, null);
			}
		}
		
	}
	
	public void resumeNative() {
		
		// Do not do the following logic before this time!
		if (nativeNotReady() || m_gnsIsOpen)
		{
			return;
		}
			
		if (m_audioSuspendOnLostFocus)
		{
			m_audioSuspendOnLostFocus = false;
		}
			
		// Only a suspended game is resumed: sound and the GL view restart before native receives
		// the resume event.
		if (m_nativeSuspended)
		{
			DeviceSound.instance.restart();
			DeviceSound.instance.resumeMP3();
			
			if (GluView.instance != null)
			{
				GluView.instance.onResume();	
			}
			
			m_nativeSuspended = false;
		
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_RESUME);
		}

	} // End resumeNative()

	/** Collects locale, device, version and platform details. */
	public void retrieveDeviceInformation()	{
		
		// Example: pt with country BR gives "ptbr", pt with PT gives "pt", and en with US gives
		// "en".
		String lowercaseLocale = Locale.getDefault().getLanguage().toLowerCase();
		
		if (lowercaseLocale.equals("pt") && (Locale.getDefault().getCountry()).toLowerCase().equals("br"))
		{
			lowercaseLocale = "ptbr";
		}
		
		Debug.log("Locale found: " + lowercaseLocale + "   country=" + (Locale.getDefault().getCountry()));
		m_locale = lowercaseLocale;
		m_language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
		m_countryCode = Locale.getDefault().getCountry();
		
		// A null ANDROID_ID becomes "unknown".
		m_deviceID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (m_deviceID == null)
		{
			m_deviceID = "unknown";
		}

		Debug.log("UDID: " + m_deviceID);
		
		// Grab the serial number via reflection.
		try
		{
			// Build.SERIAL is read through reflection. If it cannot be read, the Throwable is
			// caught and m_serial is set to null.
			Field field = GluUtil.getField("android.os.Build", "SERIAL");
			m_serial = (String) field.get(null);
			Debug.log("Serial found: " + m_serial);

		}
		catch (Throwable e)
		{
			m_serial = null;
			Debug.log("Could not get serial.");
		}

		// Default version information.
		m_versionMajor = "1";
		m_versionMinor = "0";
		m_versionMicro = "0";
		
		try
		{

			m_fullVersion = GluUtil.grabVersionString();
			Debug.log("Filtered version string: " + m_fullVersion);
			
			// Example: "2.1.5" gives 2, 1 and 5. "2.1" sets major and minor, then elementAt(2)
			// throws; the catch logs it and micro keeps its default of "0".
			Vector tokens = GluUtil.simpleTokenizer(m_fullVersion, ".");
			m_versionMajor = (String) tokens.elementAt(0);
			m_versionMinor = (String) tokens.elementAt(1);
			m_versionMicro = (String) tokens.elementAt(2);
			
			Debug.log("Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro);

		} catch (Exception e) {
			Debug.log("Warning: Version string unexpected format. Version is: " + m_versionMajor + "." + m_versionMinor + "." + m_versionMicro);
		}
		
			
		// Raw Android data collection.
		Debug.log("NOW is: " + System.currentTimeMillis());
		
		Debug.log("Platform version codename: " + Build.VERSION.CODENAME);
		Debug.log("Platform version incremental: " + Build.VERSION.INCREMENTAL);
		Debug.log("Platform version release: " + Build.VERSION.RELEASE);
		Debug.log("Platform version SDK: " + Build.VERSION.SDK);
		Debug.log("Platform version SDK (int): " + Build.VERSION.SDK_INT);

		Debug.log("Device model: " + Build.MODEL);
		Debug.log("Device manufacturer: " + Build.MANUFACTURER);
		Debug.log("Device \"name of industrial design\": " + Build.DEVICE);
		Debug.log("Device product name: " + Build.PRODUCT);
		Debug.log("Device fingerprint: " + Build.FINGERPRINT);

		Debug.log("Device CPU: " + Build.CPU_ABI);
		Debug.log("Device Brand/Carrier: " + Build.BRAND);
		Debug.log("Device Board: " + Build.BOARD);
		
		Debug.log("Build Host: " + Build.HOST);
		Debug.log("Build Identifier: " + Build.ID);
		Debug.log("Build Tags: " + Build.TAGS);
		Debug.log("Build Time: " + Build.TIME);
		Debug.log("Build Type: " + Build.TYPE);
		Debug.log("Build User: " + Build.USER);
		
		m_platformVersion = "" + Build.VERSION.SDK_INT;
		m_platformVersionI = Build.VERSION.SDK_INT;
		
		m_platformVersionNice = GluUtil.safeStringTruncate(Build.VERSION.RELEASE, 19);
		
		m_timezone = GluUtil.safeStringTruncate(TimeZone.getDefault().getID(), 99);
		Debug.log("Time zone is: " + m_timezone);
		
		m_deviceModel = GluUtil.safeStringTruncate(Build.MODEL, 49);
		Debug.log("Passing as device model: " + m_deviceModel);
		
		// Device must be set up here, before setBuildVariant, determineDisplayListConfig and
		// loadResourceMenu ask it questions.
		Device.setupDeviceSpec(m_deviceModel, Build.MANUFACTURER, Build.DEVICE);
		
		m_packageID = this.getPackageName();
		
		// Video settings come from the SDK number and the truncated model set just above.
		GluUtil.determineVideoPlaybackSettings(m_platformVersionI, m_deviceModel);
		
		// Finally... show all of the properties in the log.
		Debug.log("Printing out system properties, k=v pairs...");
		
		// All property names are copied into a Vector first, then each name is logged with its
		// value, or "null" when a name has no value.
		Properties sysProps = System.getProperties();
		Enumeration rawProperties = sysProps.propertyNames();
		Vector properties = new Vector();
		while (rawProperties.hasMoreElements())
		{
			properties.addElement(rawProperties.nextElement());
		}
		
		for (int i = 0; i < properties.size(); i++)
		{
			Debug.log(properties.elementAt(i) + "=" + sysProps.getProperty((String)properties.elementAt(i), "null"));
		}
		
	}
	
	/** Second initialization step: library selection, download manager and SD card restore. */
	public void secondRoundCreate()
	{
		// Runs inside loadResourceMenu on the UI thread, before the JNI link.
		Debug.log("~~ secondRoundCreate()");
		
		// Sets the final library path and checksum before the download manager is created.
		setLibraryAndChecksum();
		
		new GluDownloadResMgr();
		
		// This reads Settings.NO_SD_BACKUP, which comes from the properties, not the constant of
		// the same name in this class.
		if (!Settings.NO_SD_BACKUP)
		{
			if (GluUtil.restoreFilesFromSDCard())
			{
				GluUtil.notifyUserOfDataRestore();
			}
			else
			{
				GluUtil.discloseDataBackupPolicy();
			}
		}
		
	} // End secondRoundCreate()
	
	public void setBuildVariant()
	{
		
		// Called on the GL thread from onSurfaceCreated. Example short sides: 1536 gives QXGA, 800
		// gives DVGA, 540 and 480 give WVGA (540 is not above 540), and 320 gives HVGA.
		int minResolution = Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
		
		if (minResolution >= 1280)
		{
			m_buildVariant = SPECIAL_RES_INDEX_QXGA;
		}
		else if (minResolution > 540)
		{
			m_buildVariant = SPECIAL_RES_INDEX_DVGA;
		}
		else if (minResolution > 320)
		{
			m_buildVariant = SPECIAL_RES_INDEX_WVGA;
		}
		else
		{
			m_buildVariant = SPECIAL_RES_INDEX_HVGA;
		}
	
		// Check on variant restrictions and go to the next best thing, if possible.
		if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] == SPECIAL_RES_INDEX_HVGA)
		{
			if (m_buildVariant == SPECIAL_RES_INDEX_QXGA)
			{
				m_buildVariant = SPECIAL_RES_INDEX_DVGA;
			}
		}
		
		if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] == SPECIAL_RES_INDEX_HVGA)
		{
			if (m_buildVariant == SPECIAL_RES_INDEX_DVGA)
			{
				m_buildVariant = SPECIAL_RES_INDEX_WVGA;
			}
		}
		
		// Device-specific downgrades.
		if (Device.downgradeToHVGA())
		{
			m_buildVariant = SPECIAL_RES_INDEX_HVGA;
		}
		else if (Device.downgradeToWVGA())
		{
			m_buildVariant = SPECIAL_RES_INDEX_WVGA;
		}
		
		boolean didSpecialBuild = false;
		
		// The family offset is added, and the choice is kept only when the mapped value is at or
		// above that offset. Example: WVGA is 1, plus 4 gives 5; if NATIVE_BUILD_VARIANTS[5] is 1,
		// that is below 4, so the choice returns to 1. ATITC is tried first, then DXTC, then
		// PVRTC.
		if (m_supportsATITCCompression)
		{
			m_buildVariant += SPECIAL_RES_INDEX_HVGA_ATITC;
			if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] < SPECIAL_RES_INDEX_HVGA_ATITC)
			{
				m_buildVariant -= SPECIAL_RES_INDEX_HVGA_ATITC;
			}
			else
			{
				didSpecialBuild = true;
			}
		}
		
		if (!didSpecialBuild && m_supportsDXTCCompression)
		{
			m_buildVariant += SPECIAL_RES_INDEX_HVGA_DXTC;
			if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] < SPECIAL_RES_INDEX_HVGA_DXTC)
			{
				m_buildVariant -= SPECIAL_RES_INDEX_HVGA_DXTC;
			}
			else
			{
				didSpecialBuild = true;
			}
		}
		
		if (!didSpecialBuild && m_supportsPVRTCCompression)
		{
			m_buildVariant += SPECIAL_RES_INDEX_HVGA_PVRTC;
			if (GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant] < SPECIAL_RES_INDEX_HVGA_PVRTC)
			{
				m_buildVariant -= SPECIAL_RES_INDEX_HVGA_PVRTC;
			}
		}
		
		// The variant is forced here, overriding the choice above.
		m_buildVariant = SPECIAL_RES_INDEX_WVGA;

		// The final variant is whatever NATIVE_BUILD_VARIANTS holds at the WVGA index, and the
		// arrays below are indexed by it.
		m_buildVariant = GenSettings.NATIVE_BUILD_VARIANTS[m_buildVariant];
		
		if (GenSettings.SPECIAL_PRIMARY_CHECKSUMS != null)
		{
			// RESOURCE_FILENAME_ARRAY holds names only at indices 0 to 2, so the mapped variant
			// decides which of them, if any, is used.
			RESOURCE_FILENAME = RESOURCE_FILENAME_ARRAY[m_buildVariant];
			
			RES_FILE_CHECKSUM_TO_USE = GenSettings.SPECIAL_PRIMARY_CHECKSUMS[m_buildVariant];
			RES_FILE_SIZE_TO_USE = GenSettings.SPECIAL_PRIMARY_LENGTHS[m_buildVariant];
			RES_FILE_URL_KEY_TO_USE = GenSettings.SPECIAL_PRIMARY_URL_KEYS[m_buildVariant];
		}
		
		if (GenSettings.SPECIAL_RES_FILENAME_ARRAY != null)
		{
			// The special-file URL key and the name and size arrays are all taken at the same
			// variant index.
			KEY_SPECIAL_FILE_URL = GenSettings.SPECIAL_FILE_URL_KEYS[m_buildVariant];
			Debug.log("Special file URL for this device: " + KEY_SPECIAL_FILE_URL);
			
			SPECIAL_RES_FILENAME_ARRAY = GenSettings.SPECIAL_RES_FILENAME_ARRAY[m_buildVariant];
			SPECIAL_RES_FILESIZE_ARRAY = GenSettings.SPECIAL_RES_FILESIZE_ARRAY[m_buildVariant];
		}

	}
	
	public void startGame()	{
		// Posts the start code, so loadGame runs on the UI thread.
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_START_GAME);
	}
	
	public void suspendNative()	{

		// Prevent JNI commands from launching unless we have JNI, and disallow native
		// suspension after it already occurred in a sequence of events.
		if (nativeNotReady() || m_nativeSuspended)
		{
			return;
		}
		
		// If the GL thread is running in native, notify native directly; otherwise save after the next tick.
		synchronized (GameRenderer.instance.SPECIAL_INTERRUPT_HANDLING_LOCK)
		{
			if (GameRenderer.instance.m_drawThreadInNative)
			{
				GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SAVE_IMMEDIATELY, 0, null);
			}
			else
			{
				// onDestroy waits for this flag to clear before sending its own save, unless the
				// game is already suspended.
				GameRenderer.instance.m_immediateSaveAfterTick = true;
			}
		}
		
		DeviceSound.instance.pause();
		DeviceSound.instance.pauseMP3();
		
		GluUtil.hideKeyboard();
		
		if (GluView.instance != null)
		{
			GluView.instance.onPause();
		}
		
		// The flag is set before the suspend event, so a repeat call returns at the guard above.
		m_nativeSuspended = true;
		
		GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SUSPEND);
	
	}
	
	public void switchToMovieView()
	{
		m_viewManipulationHandler.sendEmptyMessage(HANDLER_MESSAGE_SWITCH_TO_MOVIE_VIEW);
	}
	
	public void upgradeLaunch()
	{
		String newURL = (String) instance.m_nativeProperties.get(KEY_UPGRADE_URL);
		platformRequest(newURL, true);
	}

	/** An OpenGL ES view used to query GL capabilities and the surface size before the game is loaded. */
	public class DummyGLView extends GLSurfaceView
	{
		
		/**
		 * GameLet.instance is used as the context, so onCreate must set instance before
		 * loadDummyView builds this view.
		 */
		public DummyGLView()
		{
			super(GameLet.instance);
			
			// GLSurfaceView calls these renderer methods on its own GL thread, not the UI thread.
			// That is why onSurfaceCreated hands the view switch to the handler.
			setRenderer(new Renderer() {
				
				@Override
				public void onDrawFrame(GL10 gl) {
					// Each frame just clears to opaque black. The view exists to get a GL context
					// and a surface size.
					gl.glClearColor(0, 0, 0, 1);
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				}
				
				@Override
				public void onSurfaceChanged(GL10 gl, int width, int height) {
					
					gl.glViewport(0, 0, width, height);
					
					Debug.log("dummy onSurfaceChanged(" + width + ", " + height + ")");
					
					// Broken size?
					if (width == 0 || height == 0) {
						// A zero-size surface is ignored, keeping the previous width and height.
						return;
					}
					
					// The real surface size replaces the display size from onCreate, for use in
					// the resolution checks that follow.
					GameLet.instance.m_screenWidth = width;
					GameLet.instance.m_screenHeight = height;
				}
				
				@Override
				public void onSurfaceCreated(GL10 gl, EGLConfig config) {
					
					Debug.log("GL Vendor: " + gl.glGetString(GL10.GL_VENDOR));
					Debug.log("GL Renderer: " + gl.glGetString(GL10.GL_RENDERER));
					Debug.log("GL Version: " + gl.glGetString(GL10.GL_VERSION));
					String glString = gl.glGetString(GL10.GL_EXTENSIONS);
					Debug.log("GL Extensions: " + glString);
					
					// Each flag is set by a substring search of the extension list for that
					// compression extension's name.
					instance.m_supportsDXTCCompression = glString.contains("GL_EXT_texture_compression_dxt1");
					instance.m_supportsPVRTCCompression = glString.contains("GL_IMG_texture_compression_pvrtc");
					instance.m_supportsATITCCompression = glString.contains("GL_ATI_texture_compression_atitc");
					
					Debug.log("This device " + (instance.m_supportsATITCCompression ? "supports" : "doesn't support") + " ATITC texture compression");
					Debug.log("This device " + (instance.m_supportsDXTCCompression ? "supports" : "doesn't support") + " DXTC texture compression");
					Debug.log("This device " + (instance.m_supportsPVRTCCompression ? "supports" : "doesn't support") + " PVRTC texture compression");
					
					// Now that we have the OpenGL information, pick the build type.
					instance.setBuildVariant();
					
					// The variant is chosen first. The switch to the download view is then posted
					// to the UI thread, where loadResourceMenu links the library that was chosen.
					instance.handlerSwitchToResView();
				}
				
			});
			
			// Play nice with focus and keyboards.
			this.setFocusable(true);
			// Focus in touch mode lets the view take key events before the download view replaces
			// it.
			this.setFocusableInTouchMode(true);
			
		} // End DummyGLView constructor
		
	} // End DummyGLView inner class

}
