/*
 * Declares the bridge between Java and the native game library. It holds two sets of integer event
 * codes, native entry points for setup, input, timing, drawing and callbacks, and a few Java
 * wrappers. The wrappers turn strings into byte arrays through GluUtil. systemEventSafe and
 * javaToNativeFacebookSafe post their calls onto GluView's queue only when the view exists and
 * GameLet reports native code ready; otherwise the call is dropped. initResFileJ gives native code
 * the resource, save and social-save paths and the packed-file name.
 */
package com.nordanix.android;

import java.io.FileDescriptor;

public class GluJNI
{
	/**
	 * Codes for the eventID argument of systemEvent. initResFileJ sends
	 * SYSTEM_EVENT_COMBINE_FILE_SET_REAL_FILENAME.
	 */
	public static final int SYSTEM_EVENT_SUSPEND = 1;
	public static final int SYSTEM_EVENT_RESUME = 2;
	public static final int SYSTEM_EVENT_DESTROY = 3;
	public static final int SYSTEM_EVENT_GL_TEXTURES_LOST = 4;
	public static final int SYSTEM_EVENT_IAP_RESUME = 5;
	public static final int SYSTEM_EVENT_DIMENSIONS_CHANGED = 6;
	public static final int SYSTEM_EVENT_CHECKSUM = 7;
	public static final int SYSTEM_EVENT_INGAME_PAUSE = 8;
	public static final int SYSTEM_EVENT_SAVE_IMMEDIATELY = 9;
	public static final int SYSTEM_EVENT_SET_KEYPAD_OPEN = 10;
	public static final int SYSTEM_EVENT_CSTRINGTOKEY = 11;
	public static final int SYSTEM_EVENT_COMBINE_FILE_SET_REAL_FILENAME = 30;
	
	/**
	 * A numbering separate from the SYSTEM_EVENT codes above. Values such as 1 or 10 name
	 * different events in each set, so a code means something only together with its set.
	 */
	public static final int NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED = 1;
	public static final int NATIVE_SYSTEM_EVENT_QUEUE_DESTROY = 2;
	public static final int NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK = 3;
	public static final int NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK = 4;
	public static final int NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME = 5;
	public static final int NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD = 6;
	public static final int NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD = 7;
	public static final int NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE = 8;
	public static final int NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT = 9;
	public static final int NATIVE_SYSTEM_EVENT_UPGRADE = 10;
	public static final int NATIVE_SYSTEM_EVENT_MORE_GAMES = 11;
	public static final int NATIVE_SYSTEM_EVENT_OPEN_URL = 12;
	public static final int NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS = 13;
	public static final int NATIVE_SYSTEM_EVENT_SET_IN_GAME_STATUS = 14;
	public static final int NATIVE_SYSTEM_EVENT_FORCED_UPGRADE = 15;
	public static final int NATIVE_SYSTEM_EVENT_SET_HOME_BUTTON_LOCATION = 16;
	public static final int NATIVE_SYSTEM_EVENT_SET_BACK_BUTTON_LOCATION = 17;
	public static final int NATIVE_SYSTEM_EVENT_IS_USER_WAKE_LOCK_ON = 18;
	public static final int NATIVE_SYSTEM_EVENT_SET_USER_WAKE_LOCK_SETTING = 19;
	public static final int NATIVE_SYSTEM_EVENT_SET_CURSOR_VISIBILITY = 20;
	public static final int NATIVE_SYSTEM_EVENT_IS_MORE_GAMES_AVAILABLE = 21;
	public static final int NATIVE_SYSTEM_EVENT_GGN_COUNT = 50;
	public static final int NATIVE_SYSTEM_EVENT_GGN_SYNCCOUNT = 50;
	public static final int NATIVE_SYSTEM_EVENT_COMBINE_FILE_IS_USED = 99;
	public static final int NATIVE_SYSTEM_EVENT_COMBINE_FILE_START_POS = 100;
	public static final int NATIVE_SYSTEM_EVENT_COMBINE_FILE_END_POS = 101;
	public static final int NATIVE_SYSTEM_EVENT_COMBINE_FILE_LENGTH = 102;
	public static final int NATIVE_SYSTEM_EVENT_COMBINE_FILE_PREPARE_MEDIA_FILE = 103;
	public static final int NATIVE_SYSTEM_EVENT_NETWORK_AVAIL = 23;
	
	/**
	 * Colour formats named by their bit layout; 565 is 5 red, 6 green and 5 blue bits.
	 */
	public static final int COLOR_RGB565 = 565;
	public static final int COLOR_RGB444 = 444;
	public static final int COLOR_RGB888 = 888;
	
	public static native int initJNILink(byte[] libraryPath, int abi);
	
	/**
	 *  Initializes the native library.
	 */
	public static native int initNativeLibrary(	int devicePlatformWidth,
												int devicePlatformHeight,
												int width,
												byte[] locale,
												byte[] language,
												byte[] deviceId,
												byte[] versionMajor,
												byte[] versionMinor,
												byte[] versionMicro,
												byte[] platformVersion,
												byte[] timezone,
												byte[] deviceModel,
												byte[] packageId,
												byte[] countryCode,
												byte[] platformVersionNice);
	
	public static native void initResPaths(byte[] basePath, byte[] fbBasePath, byte[] fbPath);
	
	public static native int initInternalResFile( FileDescriptor fd, byte[] path, int len1, int len2);
	
	/**
	 * Gets the resource scratch path, removes its ending through filePathNoEnder, passes it to
	 * GluUtil.createNoMedia, sends the paths, and then names the packed file. It always returns 0.
	 */
	public static int initResFileJ()
	{
		Debug.log("initResFileJ");
		
		String scratchPath = GluUtil.getResourceSDDirFilename();
		
		scratchPath = GluUtil.filePathNoEnder(scratchPath);
		
		GluUtil.createNoMedia(scratchPath);
		
		// The first two paths go through filePathNoEnder and the third through filePathWithEnder,
		// so native code receives them in those two forms.
		initResPaths( 	GluUtil.stringToNativeByteArray(scratchPath), 
						GluUtil.stringToNativeByteArray(GluUtil.filePathNoEnder(GluUtil.getLocalSaveDirectory())), 
						GluUtil.stringToNativeByteArray(GluUtil.filePathWithEnder(GluUtil.getFacebookSaveDirectory())));
		
		Debug.log("Packed GPK?");
		
		// Both branches send code 30 with data 0; only the name bytes differ. These are direct
		// native calls on the current thread, not posts through systemEventSafe.
		if (Device.DO_NOT_UNPACK_GPK)
		{
			Debug.log("Yes!");
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_COMBINE_FILE_SET_REAL_FILENAME, 0, GluUtil.stringToNativeByteArray(GluDownloadResMgr.GPK_FILENAME));
		}
		else
		{
			Debug.log("No!");
			GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_COMBINE_FILE_SET_REAL_FILENAME, 0, GluUtil.stringToNativeByteArray(""));
		}
		
		return 0;
	}
	
	/**
	 * Calling this directly runs native code on the caller's thread. systemEvent(int) and
	 * systemEventSafe post it to GluView's queue instead.
	 */
	public static native int systemEvent(int eventID, int data, byte[] params);

	public static void systemEvent(final int eventID)
	{
		systemEventSafe(eventID, 0, null);
	}

	/**
	 * Returns right away and drops the event when there is no GluView or when nativeNotReady() is
	 * true. Nothing reports that the event was dropped.
	 */
	public static void systemEventSafe(final int eventID, final int data, final byte[] params)
	{
		if (GluView.instance != null)
		{
			if(!GameLet.instance.nativeNotReady())
			{
				// The copy is made before queueing, so the caller may reuse or change its buffer
				// once this returns.
				final byte[] paramsFinal = params != null ? params.clone() : null;
				
				GluView.instance.queueEvent(new Runnable() {
					// This method will be called on the rendering thread:
					public void run() {
						GluJNI.systemEvent(eventID, data, paramsFinal);
					}});
			}
		}
	}
	
	public static void javaToNativeFacebook(int mode, int state, byte[] params)
	{
		javaToNativeFacebook(mode, state, params, null);
	}

	public static native void javaToNativeFacebook(int mode, int state, byte[] text, char[][] images);

	/**
	 * Uses the same guards as systemEventSafe. The native call receives only mode and state, with
	 * no text or images.
	 */
	public static void javaToNativeFacebookSafe(final int mode, final int state)
	{
		if (GluView.instance != null)
		{
			if(!GameLet.instance.nativeNotReady())
			{
				GluView.instance.queueEvent(new Runnable() {
					// This method will be called on the rendering thread:
					public void run() {
						GluJNI.javaToNativeFacebook(mode, state, null, null);
					}});
			}
		}
	}

	/**
	 * The length is passed apart from the array; nativeChecksumJ supplies the array's own length.
	 */
	public static native long nativeChecksum(byte[] filePath, int filePathLength, int fileSize, int sampleSize, int sampleStep);
	
	public static long nativeChecksumJ(String filePath, int fileSize, int sampleSize, int sampleStep)
	{
		// The length passed is that of the converted array. A null path throws.
		byte[] array = GluUtil.charArrayToByteArray(filePath.toCharArray());
		return nativeChecksum(array, array.length, fileSize, sampleSize, sampleStep);
	}
	
	public native static void doReferenceHandlingTest(char[][] refs);
	
	public static native int iapCallbackEvent(int eventID, int data, byte[] params);
	
	/**
	 * Converts with the two-argument charArrayToByteArray overload, unlike nativeChecksumJ. A null
	 * params string throws before the native call.
	 */
	public static int iapCallbackEventS(int eventID, int data, String params)
	{
		return iapCallbackEvent(eventID, data, GluUtil.charArrayToByteArray(params.toCharArray(), true));
	}
	
	public static native void gnsCallbackEvent(int eventID, int data, byte[] params);
	
	public static native void keyPressed(int keyCode);
	public static native void keyReleased(int keyCode);
	
	public static native void pointerDragged(int x, int y, int id);
	public static native void pointerPressed(int x, int y, int id);
	public static native void pointerReleased(int x, int y, int id);
	
	/**
	 * This function is for updating the time in native.
	 * 
	 * @param newTimeInMs new time in milliseconds provided by the Java side.
	 * @internal
	 */
	public static native void updateTime(int newTimeInMs);
	
	public static native void tickAndDraw(int ms, int type);
    
	public static native void initGLAttributes(int colorDepth, int glVersionMajor, int glVersionMinor, int depthSize, int stencilSize);
	
	public static native void reportAccelerometerPosition(int x, int y, int z);
	
	public static native void testNotification(long l);
	
	public static native void requestAudioData();
    
	public static native void setAdDimensions(int x, int y, int width, int height, int adWidth, int adHeight);
    
	public static native String getGGNUrl();    
    
	/**
	 * Takes fifteen int values in a fixed order. JNI passes arguments by position, so callers must
	 * keep this order.
	 */
	public static native void setJavaGeneratedConstants(
		int adsEnabled,
		int reserved1,
		int lowEndBuild,
		int buildVariant,
		int keyboardSupported,
		int accelerometerSupported,
		int gyroscopeSupported,
		int multiTouchSupported,
		int multiTouchBroken,
		int iapUnavailable,
		int lowHeapVGA,
		int onlinePlayDisabled,
		int displayListOption,
		int reserved2,
		int usesPSPControls
	);
}
