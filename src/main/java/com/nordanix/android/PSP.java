package com.nordanix.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class PSP
{
	/**
	 * Added to key codes from the PSP key devices so the engine can tell gamepad keys from
	 * ordinary ones; for example, L1 102 becomes 0x10000066.
	 */
	public final static int GAMEPAD_OFFSET = 0x10000000;

	// Key codes of the shoulder buttons
	public final static int KEYCODE_BUTTON_L1 = 102;
	public final static int KEYCODE_BUTTON_R1 = 103;

	// Values to identify PSP button input
	public final static int KEYS_DEVICE_ID = 196611;
	public final static int KEYS_DEVICE_ID_START_SELECT = 65537;

	// Data pertaining to touchpad input
	public final static int TOUCH_DEVICE_ID = 65540;
	/**
	 * Both touch pads share Y 180 and diameter 360, so the left pad spans x 0 to 360 and the right
	 * pad 606 to 966.
	 */
	public final static int PSP_TOUCH_LEFT_MIDPOINT_X = 180;
	public final static int PSP_TOUCH_RIGHT_MIDPOINT_X = 786;
	public final static int PSP_TOUCH_MIDPOINT_Y = 180;
	public final static int PSP_TOUCH_DIAMETER = 360;
	public final static int PSP_TOUCH_INVALID = -1;
	
	public static boolean sm_pspControlsEnabled = false;
	
	// Default values for the pointer id offset
	public static final int PSP_POINTER_ID_OFFSET = 512;

	// Turns off the system processing of position events for PSP controls
	public static void disablePSPControls()
	{
		// Does nothing unless the device uses PSP controls. The flag stops the reflective call
		// from repeating when the state is unchanged.
		if (Device.usesPSPControls())
		{
			if (sm_pspControlsEnabled)
			{
				GluUtil.reflectedViewRootProcessPositionEvents(false);
				sm_pspControlsEnabled = false;
			}
		}
	}
	
	public static void enablePSPControls()
	{
		if (Device.usesPSPControls())
		{
			if (!sm_pspControlsEnabled)
			{
				GluUtil.reflectedViewRootProcessPositionEvents(true);
				sm_pspControlsEnabled = true;
			}
		}
	}
	
	public static boolean motionEventIsTouchpad(MotionEvent event)
	{
		boolean retVal = false;
		
		if (GluUtil.reflectedMotionEventGetSource(event) == InputDevice.SOURCE_TOUCHPAD)
		{
			retVal = true;
		}
		
		return retVal;
	}
	
	// Forgets whether the system PSP controls are enabled
	public static void reset()
	{
		// Clears only the flag, without the reflective call, so the next enablePSPControls applies
		// the setting again.
		sm_pspControlsEnabled = false;
	}
	
	public static int translatePSPKey(final KeyEvent event)
	{
		int keyCode;

		// Check if input came from one of the PSP key devices
		if (event.getDeviceId() == KEYS_DEVICE_ID || event.getDeviceId() == KEYS_DEVICE_ID_START_SELECT)
		{
			// Add the diff to the key code to pass to the engine
			if (Device.usesPSPControls())
			{
				keyCode = (event.getKeyCode() + GAMEPAD_OFFSET);
            }
			else
            {
				// Default behavior
				keyCode = event.getKeyCode();
            }
        }
		else
		{
			keyCode = event.getKeyCode();
		}

		return keyCode;
	}
}
