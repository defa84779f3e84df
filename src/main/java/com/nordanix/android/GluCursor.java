/*
 * Draws an on-screen cursor that D-pad keys or a touchpad move and that can send fake taps. The
 * key and touch handlers only record pressed flags and velocities; onDraw turns them into movement
 * by elapsed wall-clock time, updates a fixed-point position, clamps it to the screen and moves
 * the cursor's overlay slot. A center-key press and release become a touch down and up, sent to
 * the overlay view under the cursor or, if that view doesn't take it, to native touch handling
 * through GluView. The handlers act only when usesGluCursor returns true and the view is visible,
 * and the static instance holds the latest cursor built.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class GluCursor extends View {
	/**
	 * Passed as the pointer id of every fake native touch event.
	 */
	public static final int CURSOR_POINTER_ID_OFFSET = 1024;
	/**
	 * Velocities are percentages of the top speed, so -100..100; KEYS_VEL works out to 60.
	 */
	public static final int MAX_VEL_LEVEL = 100;
	public static final int KEYS_VEL = (MAX_VEL_LEVEL * 60) / 100 ;

	public static GluCursor instance = null;

	private Drawable m_cursor = null;
	private int m_x = 0;
	private int m_y = 0;
	private int m_cursorWidth = 2;
	private int m_cursorHeight = 2;
	/**
	 * The fixed-point position is what movement updates; m_x and m_y are integer copies refreshed
	 * in onCursorRepositioned.
	 */
	private int m_fixedX = 0;
	private int m_fixedY = 0;
	private boolean m_upPressed = false;
	private boolean m_downPressed = false;
	private boolean m_leftPressed = false;
	private boolean m_rightPressed = false;
	/**
	 * Touchpad velocity, kept between frames until a touch up sets it back to 0.
	 */
	public int m_touchXVel = 0;
	public int m_touchYVel = 0;
	private boolean m_touchDown = false;
	/**
	 * Overlay view that got the fake down, so the matching up goes to the same view; -1 until the
	 * first click.
	 */
	private int m_touchCanvasView = -1;
	private long m_lastTickTime = 0;

	/**
	 * Starts centered; the height is 1/16 of the screen height and the width keeps the drawable's
	 * aspect, e.g. a 480-pixel screen gives 30, and a 20x32 drawable gives 30*20/32 = 18.
	 */
	public GluCursor(Context context) {
		super(context);
		instance = this;
		m_cursor = GluUtil.getDrawable(R.drawable.glu_cursor);
		m_x = GluUtil.getScreenWidth() >> 1;
		m_y = GluUtil.getScreenHeight() >> 1;
		m_fixedX = GluUtil.intToFixed(m_x);
		m_fixedY = GluUtil.intToFixed(m_y);
		m_cursorHeight = GluUtil.getScreenHeight() >> 4;
		m_cursorWidth = (m_cursorHeight * m_cursor.getIntrinsicWidth()) / m_cursor.getIntrinsicHeight();
	}

	/**
	 * Top speed covers 80% of the smaller screen side per second. Example on 800x480: 384
	 * pixels/s; a 16 ms frame at vel 60 gives 384*16/1000*60/100, about 3.7 pixels in fixed units.
	 * The long math keeps the products from overflowing int, and each division truncates.
	 */
	private int calculateMovementOffsetFixed(int vel, int deltaTimeMs) {
		// use the smaller dimension, so that we can move to both corners in the same amount of time.
		int maxDim = GluUtil.intToFixed(Math.min(GluUtil.getScreenWidth(), GluUtil.getScreenHeight()));
		final int CURSOR_MAX_SCREEN_COVER_PER_SECOND_PERCENT = 80;
		int fixedMaxVelocity = (int)(((long)maxDim * CURSOR_MAX_SCREEN_COVER_PER_SECOND_PERCENT) / 100);
		return (int)((((((long)fixedMaxVelocity) * ((long)deltaTimeMs))/1000) * ((long)vel))/100);
	}

	private boolean cursorShouldUseTouch(MotionEvent event) {
		return usesGluCursor() && isActive() && Device.usesPSPControls() && PSP.motionEventIsTouchpad(event);
	}

	/**
	 * Clamps to 0..size-1 in fixed units, then places the overlay at the top-left corner so the
	 * cursor's center sits at m_x, m_y.
	 */
	private void onCursorRepositioned() {
		if (m_fixedX < 0) {
			m_fixedX = 0;
		} else if (m_fixedX >= GluUtil.intToFixed(GluUtil.getScreenWidth())) {
			m_fixedX = GluUtil.intToFixed(GluUtil.getScreenWidth()) - GluUtil.intToFixed(1);
		}
		if (m_fixedY < 0) {
			m_fixedY = 0;
		} else if (m_fixedY >= GluUtil.intToFixed(GluUtil.getScreenHeight())) {
			m_fixedY = GluUtil.intToFixed(GluUtil.getScreenHeight()) - GluUtil.intToFixed(1);
		}
		m_x = GluUtil.fixedToInt(m_fixedX);
		m_y = GluUtil.fixedToInt(m_fixedY);
		GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_GLU_CURSOR, getX1(), getY1());
	}

	/**
	 * Acts only when the state changes, so repeated downs from key auto-repeat send a single down.
	 */
	private void sendFakeTouchEvent(boolean down) {
		if (!down && m_touchDown) {
			if (!GluCanvasOverlayGroup.instance.sendFakeTouchEvent(m_touchCanvasView, down, m_x, m_y)) {
				GluView.instance.touchEventToNative(MotionEvent.ACTION_UP, m_x, m_y, CURSOR_POINTER_ID_OFFSET);
			}
			m_touchDown = down;
		} else if (down && !m_touchDown) {
			// Touch tracking is reset and the target view is chosen once, at the down.
			GluView.instance.resetTouchManagement();
			m_touchCanvasView = GluCanvasOverlayGroup.instance.findCursorClickableView(m_x, m_y);
			if (!GluCanvasOverlayGroup.instance.sendFakeTouchEvent(m_touchCanvasView, down, m_x, m_y)) {
				GluView.instance.touchEventToNative(MotionEvent.ACTION_DOWN, m_x, m_y, CURSOR_POINTER_ID_OFFSET);
			}
			m_touchDown = down;
		}
	}

	public static boolean usesGluCursor() {
		return false;
	}

	public int getCenterX() {
		return m_x;
	}

	public int getCenterY() {
		return m_y;
	}

	public int getX1() {
		return m_x - (m_cursorWidth >> 1);
	}

	public int getX2() {
		return getX1() + m_cursorWidth - 1;
	}

	public int getY1() {
		return m_y - (m_cursorHeight >> 1);
	}

	public int getY2() {
		return getY1() + m_cursorHeight - 1;
	}

	/**
	 * With PSP controls, the center key clicks and the four directions set flags that onDraw
	 * reads; other keys are not consumed.
	 */
	public boolean handleGluViewKeyEvent(KeyEvent event) {
		boolean consumed = false;
		if (usesGluCursor() && isActive()) {
			final int keyCode = event.getKeyCode();
			if (Device.usesPSPControls() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				Debug.log("Cursor click.");
				consumed = true;
				sendFakeTouchEvent(event.getAction() == KeyEvent.ACTION_DOWN);
			} else if (Device.usesPSPControls()) {
				consumed = true;
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					m_upPressed = event.getAction() == KeyEvent.ACTION_DOWN;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					m_downPressed = event.getAction() == KeyEvent.ACTION_DOWN;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					m_leftPressed = event.getAction() == KeyEvent.ACTION_DOWN;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					m_rightPressed = event.getAction() == KeyEvent.ACTION_DOWN;
				} else {
					consumed = false;
				}
			}
		}
		return consumed;
	}

	/**
	 * The pad is treated as centered at 180,180 with half-size 180. Example: x=270 gives vector
	 * 90, and 90*100/180 = 50.
	 */
	public boolean handleGluViewTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if (cursorShouldUseTouch(event)) {
			final int action = event.getAction();
			consumed = true;
			if (Device.usesPSPControls() && PSP.motionEventIsTouchpad(event)) {
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					// vector from the touchpad center, clamped to its half size
					int vectorX = (int)(event.getX() - 180.0f);
					// Negated so touching above the center gives a positive value.
					int vectorY = -(int)(event.getY() - 180.0f);
					if (vectorX < -180) {
						vectorX = -180;
					} else if (vectorX > 180) {
						vectorX = 180;
					}
					if (vectorY < -180) {
						vectorY = -180;
					} else if (vectorY > 180) {
						vectorY = 180;
					}
					m_touchXVel = (vectorX * MAX_VEL_LEVEL) / 180;
					m_touchYVel = (vectorY * MAX_VEL_LEVEL) / 180;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
					m_touchXVel = 0;
					m_touchYVel = 0;
				}
			} else {
				consumed = false;
			}
		}
		return consumed;
	}

	public boolean isActive() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onDraw(Canvas canvas) {
		final long currentTime = System.currentTimeMillis();
		// Movement scales with the time since the last draw, so speed does not depend on frame
		// rate.
		final int deltaTimeMs = (int)(currentTime - m_lastTickTime);
		m_lastTickTime = currentTime;
		// With PSP controls and no open keyboard, only a redraw is requested and nothing is drawn
		// or moved.
		if (Device.usesPSPControls() && GameLet.instance != null && !GameLet.instance.isKeyboardOpen()) {
			invalidate();
		} else {
			// Drawn at the view's origin because the overlay group positions the view itself.
			m_cursor.setBounds(0, 0, m_cursorWidth - 1, m_cursorHeight - 1);
			m_cursor.setAlpha(0xE0);
			m_cursor.draw(canvas);
			int xVel = 0;
			int yVel = 0;
			// Opposite keys cancel: up and down together leave yVel at 0.
			if (m_upPressed) {
				yVel -= KEYS_VEL;
			}
			if (m_downPressed) {
				yVel += KEYS_VEL;
			}
			if (m_leftPressed) {
				xVel -= KEYS_VEL;
			}
			if (m_rightPressed) {
				xVel += KEYS_VEL;
			}
			m_fixedX = m_fixedX + calculateMovementOffsetFixed(xVel, deltaTimeMs);
			m_fixedY = m_fixedY + calculateMovementOffsetFixed(yVel, deltaTimeMs);
			// Touchpad velocity adds to key velocity, so both inputs move the cursor in the same
			// frame.
			m_fixedX = m_fixedX + calculateMovementOffsetFixed(m_touchXVel, deltaTimeMs);
			m_fixedY = m_fixedY + calculateMovementOffsetFixed(m_touchYVel, deltaTimeMs);
			onCursorRepositioned();
			// The redraw request keeps onDraw running each frame, and that is what moves the
			// cursor.
			invalidate();
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		Debug.log("cursor visibility changed: " + GluUtil.viewVisibilityToString(visibility));
		// Resetting the tick time keeps the hidden period from becoming one large step at the next
		// draw.
		m_lastTickTime = System.currentTimeMillis();
		if (GluView.instance != null) {
			// Releases any held fake touch before touch tracking is reset.
			sendFakeTouchEvent(false);
			GluView.instance.resetTouchManagement();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	public void setActive(boolean active) {
		if (usesGluCursor()) {
			GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_GLU_CURSOR, active);
		}
	}
}
