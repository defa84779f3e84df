/*
 * A video view for DeviceMovieActivity: creating it records it as the static instance and routes
 * completion and error callbacks to the activity, and a press followed by a release asks the
 * activity to close.
 */
package com.nordanix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DMAVideoView extends ModifiedVideoView {
	public static DMAVideoView instance = null;
	public boolean m_touchPressed = false;

	public DMAVideoView(Context context) {
		super(context);
		init();
	}

	public DMAVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		instance = this;
		// The activity must set its static instance before building this view, or these listeners
		// are registered as null.
		setOnCompletionListener(DeviceMovieActivity.instance);
		setOnErrorListener(DeviceMovieActivity.instance);
	}

	@Override
	public boolean onTouchEvent(MotionEvent m) {
		if (m.getAction() == MotionEvent.ACTION_DOWN) {
			m_touchPressed = true;
		} else if (m.getAction() == MotionEvent.ACTION_UP && m_touchPressed) {
			m_touchPressed = false;
			if (DeviceMovieActivity.instance != null) {
				DeviceMovieActivity.instance.finishApp();
			}
		}
		return true;
	}
}
