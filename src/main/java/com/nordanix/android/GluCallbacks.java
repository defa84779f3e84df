package com.nordanix.android;

/**
 * The GLU callbacks that are sent from native to Java.
 */
public class GluCallbacks {
	/**
	 * Communicate the button prompt callback to Java.
	 * @param buttonID the ID of the button pressed
	 */
	public static void buttonPromptCallback(int buttonID) {
		// Called from native code. Each method here forwards its int unchanged to one static
		// receiver and does no checking of its own.
		GNSWidgetCollection.buttonPromptCallback(buttonID);
	}

	/**
	 * Communicate the iCallback to the Debug class.
	 * @param i the value of the iCallback
	 */
	public static void iCallback(int i) {
		Debug.iCallback(i);
	}

	/**
	 * Communicate the quit game callback to GluUtil.java.
	 * @param whatToDoWithSaveData a value that tells what to do with the save data
	 */
	public static void quitGameCallback(int whatToDoWithSaveData) {
		GluUtil.quitGameCallback(whatToDoWithSaveData);
	}

	/**
	 * Communicate the SD dialog callback to the GameRenderer.
	 * @param i the callback value
	 */
	public static void sdDialogCallback(int i) {
		GameRenderer.sdDialogCallback(i);
	}
}
