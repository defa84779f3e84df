/*
 * Holds push-notification state in static fields and answers native queries through pushEvent.
 * ENABLED is stored in a file named "ep" in the secure save directory as a boolean followed by 255
 * reserved bytes; it is read at onApplicationCreate and rewritten on every togglePushSetting. A
 * received alert and extra pair is stored by setPendingData and stays pending until consumeEvent
 * clears it. Strings go to the caller as UTF-8 bytes from GluUtil.utf16ToUtf8.
 */
package com.nordanix.android;

import com.urbanairship.push.IntentReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GluEmbeddedPush {

	/**
	 * Event IDs for pushEvent; ID 1 has no branch there and yields null.
	 */
	public static final int PUSH_EVENT_GET_MENU_ITEM_STRING = 1;
	public static final int PUSH_EVENT_QUERY_PUSH_REFUSED = 2;
	public static final int PUSH_EVENT_USER_REQUESTED_PUSH = 3; // param 1 is 1 to enable, 0 to disable.
	public static final int PUSH_EVENT_QUERY_PUSH_PENDING = 4;
	public static final int PUSH_EVENT_GET_EVENT_STRING = 5;
	public static final int PUSH_EVENT_GET_EXTRA_STRING = 6;
	public static final int PUSH_EVENT_CONSUME_CURRENT_EVENT = 7;
	public static final int PUSH_EVENT_DOES_BUILD_HAVE_PUSH = 8;
	public static final int PUSH_EVENT_GET_USER_APID = 9;
	public static final int PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME = 10;

	private static final String EMBEDDED_PUSH_FILENAME = "ep";
	private static String sm_pendingEvent = null;
	private static String sm_pendingExtra = null;
	private static String sm_userAPID = null;
	private static boolean sm_notificationLaunchedGame = false;
	public static boolean ENABLED = false;
	/**
	 * Written after ENABLED and read back into this array; zeroed at startup before loading.
	 */
	private static byte[] sm_reserved = new byte[255];
	// The activity a tapped notification opens: the game.
	public static Class sm_activityClass = GameLet.class;

	/**
	 * Also clears the launched flag, so QUERY_NOTIFICATION_LAUNCHED_GAME answers null after
	 * consumption.
	 */
	public static void consumeEvent() {
		sm_pendingEvent = null;
		sm_pendingExtra = null;
		sm_notificationLaunchedGame = false;
	}

	public static boolean didNotificationLaunchGame() {
		return sm_notificationLaunchedGame;
	}

	public static boolean doesBuildHavePush() {
		return Settings.PUSH_ENABLED;
	}

	public static byte[] getCurrentAlert() {
		return sm_pendingEvent == null ? null : GluUtil.utf16ToUtf8(sm_pendingEvent, true);
	}

	public static byte[] getCurrentPayload() {
		return sm_pendingExtra == null ? null : GluUtil.utf16ToUtf8(sm_pendingExtra, true);
	}

	private static File getFile() {
		return new File(GluUtil.getSecureSaveDirectory() + EMBEDDED_PUSH_FILENAME);
	}

	public static byte[] getUserAPID() {
		// Read from the push library on every call, overwriting whatever setUserAPID stored.
		sm_userAPID = com.urbanairship.push.g.b().h().e();
		Debug.log("APID:" + sm_userAPID);
		return sm_userAPID == null ? null : GluUtil.utf16ToUtf8(sm_userAPID, true);
	}

	/**
	 * True once savePushSettings has created the file, after the first toggle, even if ENABLED is
	 * false.
	 */
	public static boolean hasPushBeenSet() {
		return getFile().exists();
	}

	public static boolean isPushDisabled() {
		return !ENABLED;
	}

	/**
	 * 1 only when enabled and both strings are set; a pending event while disabled reads as 0.
	 */
	public static int isPushPending() {
		return !(ENABLED && sm_pendingEvent != null && sm_pendingExtra != null) ? 0 : 1;
	}

	/**
	 * A missing file or a read error leaves ENABLED unchanged, which is false at startup; errors
	 * are only logged.
	 */
	public static void loadPushSettings() {
		File file = getFile();
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				ENABLED = GluUtil.readBoolean(fis);
				GluUtil.readByteArray(fis, sm_reserved);
			} catch (Exception ex) {
				Debug.log("Failed to read file for some reason: " + file.getAbsolutePath());
			}
		}
	}

	public static void onApplicationCreate() {
		GluUtil.zero(sm_reserved);
		loadPushSettings();
		IntentReceiver.a();
	}

	/**
	 * Numeric answers come back as a one-byte array only when nonzero; 0, false, consume, toggle
	 * and unknown IDs all return null. Example: QUERY_PUSH_REFUSED with ENABLED false returns {1}.
	 */
	public static byte[] pushEvent(int eventID, int intParam, byte[] byteParam) {
		int value = 0;
		byte[] returnValue = null;
		if (eventID == PUSH_EVENT_QUERY_PUSH_PENDING) {
			value = isPushPending();
		} else if (eventID == PUSH_EVENT_GET_EVENT_STRING) {
			return getCurrentAlert();
		} else if (eventID == PUSH_EVENT_GET_EXTRA_STRING) {
			return getCurrentPayload();
		} else if (eventID == PUSH_EVENT_CONSUME_CURRENT_EVENT) {
			consumeEvent();
		} else if (eventID == PUSH_EVENT_QUERY_PUSH_REFUSED) {
			value = isPushDisabled() ? 1 : 0;
		} else if (eventID == PUSH_EVENT_USER_REQUESTED_PUSH) {
			togglePushSetting(intParam);
		} else if (eventID == PUSH_EVENT_DOES_BUILD_HAVE_PUSH) {
			value = doesBuildHavePush() ? 1 : 0;
		} else if (eventID == PUSH_EVENT_GET_USER_APID) {
			return getUserAPID();
		} else if (eventID == PUSH_EVENT_QUERY_NOTIFICATION_LAUNCHED_GAME) {
			value = didNotificationLaunchGame() ? 1 : 0;
		}

		if (value != 0) {
			returnValue = new byte[1];
			returnValue[0] = (byte)value;
		}
		return returnValue;
	}

	public static void savePushSettings() {
		File file = getFile();
		// false means the file is truncated and rewritten, not appended.
		try (FileOutputStream fos = new FileOutputStream(file, false)) {
			GluUtil.writeBoolean(fos, ENABLED);
			GluUtil.writeByteArray(fos, sm_reserved);
		} catch (Exception ex) {
			Debug.log("Failed to write file for some reason: " + file.getAbsolutePath());
		}
	}

	public static void setNotificationLaunchedGame(boolean launchedGame) {
		sm_notificationLaunchedGame = launchedGame;
	}

	public static void setPendingData(String event, String extra) {
		sm_pendingEvent = event;
		sm_pendingExtra = extra;
	}

	public static void setUserAPID(String apid) {
		sm_userAPID = apid;
	}

	/**
	 * Only 1 enables; 0 or any other value disables. The choice is saved before IntentReceiver.b()
	 * runs.
	 */
	public static void togglePushSetting(int param1) {
		ENABLED = param1 == 1;
		savePushSettings();
		IntentReceiver.b();
	}
}
