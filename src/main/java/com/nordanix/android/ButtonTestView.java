/*
 * Draws one fixed button and consumes every touch, logging it.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

//
// Test view that paints a sample button
//
public class ButtonTestView extends View
{
	public ButtonTestView(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Paints a 250 by 110 pixel button at the origin in its selected state, borrowing paint
		// from ResFileDownloadView's instance, which must already exist.
		GluUtil.paintButton(canvas, new Rect(0,0,250,110), GluUtil.CF_BUTTON_SELECTED, "blah blah", ResFileDownloadView.instance.m_buttonPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Debug.log("I'm touched by the sentiment.");
		// Returning true claims the gesture, so its later events also arrive here.
		return true;
	}
}
