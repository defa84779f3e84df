package com.nordanix.android;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Game surface view. It turns Android key and touch input into native calls and maps real pointer
 * ids onto at most TOUCHES_LIMIT virtual slots.
 */
public class GluView
extends ModifiedGLSurfaceView
{

  public static GluView instance = null;
  public GameRenderer m_renderer = null;

  public static int m_glVersionMajor = 1;
  public static int m_glVersionMinor = 1;

  // pressed state per key code
  public boolean[] m_keyStates = new boolean[255];

  // key blocker
  private boolean[] m_keyBlocklist = new boolean[256];

  // for devices with badly positioned menu keys
  private boolean m_blockMenuKeys = false;
  private int m_touchCount = 0;

  // real pointer ids mapped to virtual pointer slots
  final private int NO_TOUCH = -1;
  /**
   * Slot i holds the real pointer id bound to virtual pointer i, or NO_TOUCH when free. The index
   * i is what native receives.
   */
  private int[] m_realPointerIds = new int[TOUCHES_LIMIT];
  /**
   * Press point of pointer 0, kept until its first move beyond the threshold. NO_TOUCH means no
   * threshold check is pending.
   */
  private int m_lastX = NO_TOUCH, m_lastY = NO_TOUCH;
  
  // true for d-pad, enter, digit and letter keys
  private boolean isDPADOrNumber(int keyCode)
  {
    return (keyCode == KeyEvent.KEYCODE_DPAD_UP
             ||  keyCode == KeyEvent.KEYCODE_DPAD_DOWN
             ||  keyCode == KeyEvent.KEYCODE_DPAD_LEFT
             ||  keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
             ||  keyCode == KeyEvent.KEYCODE_ENTER
             ||  keyCode == KeyEvent.KEYCODE_DPAD_CENTER
             ||  (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
             ||  (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
           );
  }

  // true MT support
  public static final int MT_ACTION_MASK = 0xff;
  /**
   * The pointer index sits in bits 8 and up of getAction(). For example, 0x0105 gives index 1 and
   * action 5, a pointer down. The mask, shift and both action values match the platform's
   * MotionEvent constants.
   */
  public static final int MT_ACTION_SHIFT = 8;
  public static final int ACTION_MT_POINTER_DOWN = 5;
  public static final int ACTION_MT_POINTER_UP = 6;
  
  private int getAdjustedPSPX(MotionEvent event, int index)
  {
    return NO_TOUCH;
  }

  private int getAdjustedPSPY(MotionEvent event, int index)
  {
    return NO_TOUCH;
  }
  
  /**
   * PSP pointer ids get 512 added so they never match a touchscreen id in the slot table. Being
   * non-zero, they also skip the pointer-0 move threshold. An event is dropped whenever either
   * adjusted coordinate is NO_TOUCH.
   */
  private void onPSPEvent(MotionEvent event)
  {
    
    // Checks if the device supports multi-touch
    if (!GameLet.instance.m_multiTouchSupported)
    {

      // Print debugging info
      Debug.printTouch("How did some random non-MT device get into PSP code?", event);
      return;
    }

    // Create a local variable to hold the action of the touch event
    int action = event.getAction();

    // Create a local variable to hold the pointer index information
    // from the action by shifting it to the right by the shift constant (8)
    int pointerIndex = (action >> MT_ACTION_SHIFT);

    // Rewrite the action to not include the pointer index inforamtion
    action = (action & MT_ACTION_MASK);
    
    // Get the x and y coordinates using the pointer ID
    int pointerId = 0;
    int tempX = NO_TOUCH;
    int tempY = NO_TOUCH;
    int pointerCount = 0;
    
    // Check the touch event action to handle it correctly
    // (PSP pointer ids are offset by 512 from touchscreen pointer ids)
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
        pointerId = GluUtil.reflectedMotionEventGetPointerId(event, 0);
        pointerId += PSP.PSP_POINTER_ID_OFFSET;
        tempX = getAdjustedPSPX(event, 0);
        tempY = getAdjustedPSPY(event, 0);
        
        // Insert the event into the Queue
        if (tempX != NO_TOUCH && tempY != NO_TOUCH)
          touchEventToNative(action, tempX, tempY, pointerId);
        break;
      case MotionEvent.ACTION_MOVE:
        // Gets the number of touches currently on the screen
        pointerCount = GluUtil.reflectedMotionEventGetPointerCount(event);
        
        // Loop over all the current pointers
        for (int i = 0; i < pointerCount; ++i)
        {
          pointerId = GluUtil.reflectedMotionEventGetPointerId(event, i);
          pointerId += PSP.PSP_POINTER_ID_OFFSET;
          tempX = getAdjustedPSPX(event, i);
          tempY = getAdjustedPSPY(event, i);
          
          // Insert the event into the Queue
          if (tempX != NO_TOUCH && tempY != NO_TOUCH)
            touchEventToNative(MotionEvent.ACTION_MOVE, tempX, tempY, pointerId);
        }
        break;
      case ACTION_MT_POINTER_UP:
      case ACTION_MT_POINTER_DOWN:
        pointerId = GluUtil.reflectedMotionEventGetPointerId(event, pointerIndex);
        pointerId += PSP.PSP_POINTER_ID_OFFSET;
        tempX = getAdjustedPSPX(event, pointerIndex);
        tempY = getAdjustedPSPY(event, pointerIndex);
        
        // Stop if the touch event occured outside the touch region
        if (tempX == NO_TOUCH || tempY == NO_TOUCH)
          break;
        // Pen is up so insert ACTION_UP event into Queue
        else if (action == ACTION_MT_POINTER_UP)
        {
          touchEventToNative(MotionEvent.ACTION_UP, tempX, tempY, pointerId);
        }
        // Pen is down so insert ACTION_DOWN event into queue
        else if (action == ACTION_MT_POINTER_DOWN)
        {
          touchEventToNative(MotionEvent.ACTION_DOWN, tempX, tempY, pointerId);
        }
        break;
      default:
        break;
    }
  }
  
  // maximum number of tracked touches
  private static final int TOUCHES_LIMIT = 2;

  // minimum drag distance, scaled on first use
  private static int TOUCH_MOVE_THRESHOLD = -1;

  /**
   * Called on every focus and visibility change. The count is zeroed before the releases are sent;
   * their decrements go negative and are clamped back to 0 in touchEventToNative.
   */
  private void resetInputManagement()
  {
    m_blockMenuKeys = false;
    m_touchCount = 0;
    GluUtil.zero(m_keyBlocklist);
    resetTouchManagement();
  }

  /**
   * While menu blocking is on, a press of menu, home, back or search is swallowed and recorded.
   * Its later release is swallowed too, even if blocking has ended by then, so native never sees a
   * lone release. Keys outside the blocklist range are blocked only while blocking is on.
   */
  private boolean shouldBlockKey(int key, boolean pressed)
  {
    boolean blocklisted = false;
    if (m_blockMenuKeys && (key == KeyEvent.KEYCODE_MENU || key == KeyEvent.KEYCODE_HOME || key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_SEARCH))
    {
      blocklisted = true;
    }
    if (key >= 0 && key < m_keyBlocklist.length)
    {
      if (pressed && blocklisted)
      {
        m_keyBlocklist[key] = true;
      }
      else if (!pressed && m_keyBlocklist[key])
      {
        blocklisted = true;
        m_keyBlocklist[key] = false;
      }
    }
    return blocklisted;
  }

  /**
   * Returns true for every key except back and menu, volume keys included. So only those two reach
   * native, and the rest are reported as unhandled. The pressed flag is not used.
   */
  private boolean shouldIgnoreKey(int key, boolean pressed)
  {
    return (key == KeyEvent.KEYCODE_VOLUME_UP || key == KeyEvent.KEYCODE_VOLUME_DOWN || (key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_MENU));
  }

  public static final int MAX_TOUCHES = 4;

  /**
   * Slots must start as NO_TOUCH, because a zero would read as pointer 0 already held.
   */
  public GluView(Context context)
  {
    super(context);
    for (int i = 0; i < m_realPointerIds.length; i++)
    {
      m_realPointerIds[i] = NO_TOUCH;
    }
  }

  public void init()
  {
    instance = this;

    // zero out key blocklist
    GluUtil.zero(m_keyBlocklist);

    // create game renderer and select colour depth
    m_renderer = new GameRenderer();
    // Arguments read red, green, blue, alpha, depth, stencil as in GLSurfaceView: RGB565 with a
    // 16-bit depth buffer and no stencil. The native attributes below repeat the 565 and 16
    // values.
    setEGLConfigChooser(5, 6, 5, 0, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE);
    GluJNI.initGLAttributes(GluJNI.COLOR_RGB565, 1, 1, GameLet.GL_DEPTH_SIZE, GameLet.GL_STENCIL_SIZE);
    setRenderer(m_renderer);
    setFocusable(true);
    setFocusableInTouchMode(true);

    // load user wake lock settings
    GluUtil.loadUserWakeLockSettings();
  }
  
  @Override
  public void onAttachedToWindow()
  {
    Debug.log("~~ onAttachedToWindow()");
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow()
  {
    Debug.log("~~ onDetachedFromWindow()");
    super.onDetachedFromWindow();
  }
  
  @Override
  public void onFinishTemporaryDetach()
  {
    Debug.log("~~ onFinishTemporaryDetach()");
    super.onFinishTemporaryDetach();
  }

  @Override
  public boolean onKeyDown(final int keyCode, KeyEvent event)
  {
    boolean ret = true;
    Debug.log("gluview down keyCode=" + keyCode);
    
    // nothing happens until native is ready and no console or cursor took the key
    if (!GameLet.instance.nativeNotReady() && (Debug.CONSOLE == null || !Debug.CONSOLE.handleKeyEvent(event)) && !GluCursor.instance.handleGluViewKeyEvent(event))
    {
      // translate PSP keys
      final int translatedKeyCode = PSP.translatePSPKey(event);

      // give overlay first crack at processing input
      if ((GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.handleKeyDown(translatedKeyCode, event)) || shouldBlockKey(translatedKeyCode, true))
      {
        // do nothing
      }
      else if (shouldIgnoreKey(translatedKeyCode, true))
      {
        ret = false;
      }
      else
      {
        // Keys outside the state array are passed on without repeat filtering.
        if (translatedKeyCode >= 0 && translatedKeyCode < m_keyStates.length)
        {
          // ignore repeated key down events while the key is held
          if (m_keyStates[translatedKeyCode])
          {
            return ret;
          }
          m_keyStates[translatedKeyCode] = true;
        }

        // hide keyboard if enter is pressed down
        if (translatedKeyCode == KeyEvent.KEYCODE_ENTER)
        {
          GluUtil.hideKeyboard();
        }

        // queue the event
        queueEvent(new Runnable() {
          public void run()
          {
            GluJNI.keyPressed(translatedKeyCode);
          }});
      }
    }

    return ret;
  }

  @Override
  public boolean onKeyUp(final int keyCode, KeyEvent event)
  {
    boolean ret = true;
    Debug.log("gluview up keyCode=" + keyCode);
    if (!GameLet.instance.nativeNotReady() && (Debug.CONSOLE == null || !Debug.CONSOLE.handleKeyEvent(event)) && !GluCursor.instance.handleGluViewKeyEvent(event))
    {
      // translate PSP keys
      final int translatedKeyCode = PSP.translatePSPKey(event);

      // give overlay first crack at processing input
      if ((GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.handleKeyUp(translatedKeyCode, event))
          || shouldBlockKey(translatedKeyCode, false)
        )
      {
        // do nothing
      }
      else if (shouldIgnoreKey(translatedKeyCode, false))
      {
        ret = false;
      }
      else
      {
        if (translatedKeyCode >= 0 && translatedKeyCode < m_keyStates.length)
        {
          m_keyStates[translatedKeyCode] = false;
        }

        // releasing the menu key sends system event 8 to native
        if (translatedKeyCode == KeyEvent.KEYCODE_MENU)
        {
          // Sent directly on this thread, before the queued key release.
          GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_INGAME_PAUSE);
        }

        // queue the event
        queueEvent(new Runnable() {
          public void run()
          {
            GluJNI.keyReleased(translatedKeyCode);
          }});
      }
    }

    return ret;
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    Debug.log("~~ onLayout(" + changed + ", " + left + ", " + top + ", " + right + ",  " + bottom + ")");
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = GluUtil.getScreenWidth();
    int measuredHeight = GluUtil.getScreenHeight();
    // The view always measures to the full screen and ignores the specs. Below platform version 8,
    // while the video view is visible, it shrinks to 1x1.
    if (GameLet.instance.m_platformVersionI < Build.VERSION_CODES.FROYO
        && GluVideoView.instance != null
        && GluVideoView.instance.m_visible)
    {
      measuredWidth = measuredHeight = 1;
    }
    Debug.log("Calling (in game view) setMeasuredDimension(" + measuredWidth + ", " + measuredHeight + ")");
    setMeasuredDimension(measuredWidth, measuredHeight);
  }
  
  @Override
  public void onStartTemporaryDetach()
  {
    Debug.log("~~ onStartTemporaryDetach()");
    super.onStartTemporaryDetach();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action, pointerId;
    float tempX = 0, tempY = 0;

    // Returning true here and at the end consumes every touch, so the view keeps receiving the
    // rest of each gesture.
    if (GameLet.instance == null || GameLet.instance.nativeNotReady() || GluCursor.instance.handleGluViewTouchEvent(event))
    {
      return true;
    }

    // Get the source of the input event
    int inputSource = GluUtil.reflectedMotionEventGetSource(event);

    // handle PSP controls
    if (inputSource == InputDevice.SOURCE_TOUCHPAD && Device.usesPSPControls())
    {
      onPSPEvent(event);
    }
    else if (inputSource != InputDevice.SOURCE_TOUCHSCREEN && inputSource != InputDevice.SOURCE_MOUSE)
    {
      Debug.printTouch("Input event from invalid source", event);
    }
    else if (GluWebView.instance != null && GluWebView.instance.isShowing())
    {
      // a touch down closes the web view
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
        // Moves and releases are dropped while the web view is showing, so none reach native.
        GameLet.instance.closeWebView();
      }
    }
    else
    {

      // single-touch devices always report pointer 0
      if (!GameLet.instance.m_multiTouchSupported)
      {
        // Everything is sent as pointer 0, so the move threshold applies to single-touch devices.
        action = (event.getAction() & MT_ACTION_MASK);
        switch (action)
        {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
            touchEventToNative(action, (int) event.getX(), (int) event.getY(), 0);
            break;
          case MotionEvent.ACTION_MOVE:
            touchEventToNative(MotionEvent.ACTION_MOVE, (int) event.getX(), (int) event.getY(), 0);
            break;
          default:
            break;
        }
      }
      else
      {

        // Create a local variable to hold the action of the touch event
        action = event.getAction();

        // Create a local variable to hold the pointer index information
        // from the action by shifting it to the right by the shift constant (8)
        int pointerCount = 0;
        int pointerIndex = (action >> MT_ACTION_SHIFT);

        // Rewrite the action to not include the pointer index inforamtion
        action = (action & MT_ACTION_MASK);
        
        // Check the touch event action to handle it correctly
        switch (action) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
            // Down and up always refer to index 0; later fingers arrive as pointer down or up with
            // their own index.
            pointerIndex = 0;
            pointerId = GluUtil.reflectedMotionEventGetPointerId(event, pointerIndex);
            tempX = event.getX();
            tempY = event.getY();
            touchEventToNative(action, (int) tempX, (int) tempY, pointerId);
            break;
          case MotionEvent.ACTION_MOVE:
            // Gets the number of touches currently on the screen
            pointerCount = GluUtil.reflectedMotionEventGetPointerCount(event);
            // Loop over all the current pointers
            for (int i = 0; i < pointerCount; ++i)
            {
              pointerId = GluUtil.reflectedMotionEventGetPointerId(event, i);
                tempX = GluUtil.reflectedMotionEventGetX(event, i);
                tempY = GluUtil.reflectedMotionEventGetY(event, i);
                touchEventToNative(MotionEvent.ACTION_MOVE, (int) tempX, (int) tempY, pointerId);
            }
            break;
          // Only the pointer named by the index changes state, and its change is sent as a plain
          // down or up.
          case ACTION_MT_POINTER_UP:
          case ACTION_MT_POINTER_DOWN:
            pointerId = GluUtil.reflectedMotionEventGetPointerId(event, pointerIndex);
              tempX = GluUtil.reflectedMotionEventGetX(event, pointerIndex);
              tempY = GluUtil.reflectedMotionEventGetY(event, pointerIndex);
            
              // Pen is up so insert ACTION_UP event into Queue
              if (action == ACTION_MT_POINTER_UP)
              {
                touchEventToNative(MotionEvent.ACTION_UP, (int) tempX, (int) tempY, pointerId);
              }

              // Pen is down so insert ACTION_DOWN event into Queue
              else if (action == ACTION_MT_POINTER_DOWN)
              {
                touchEventToNative(MotionEvent.ACTION_DOWN, (int) tempX, (int) tempY, pointerId);
              }
            break;
          default:
            break;
        }

      }
    }
    
    return true;
  }
  
  @Override
  public boolean onTrackballEvent(MotionEvent event)
  {
    Debug.printTouch("trackball", event);
    return false;
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus)
  {
    Debug.log("~~ onWindowFocusChanged(" + hasWindowFocus + ")");
    // Held touches are released and the key blocklist cleared before native is suspended or
    // resumed.
    resetInputManagement();

    if (hasWindowFocus)
    {
      // a queued destroy means the view itself has to be resumed
      if (GameLet.instance.m_destroyQueued)
      {
        instance.onResume();
      }
      else
      {
        GameLet.instance.resumeNative();
      }
    }
    else
    {
      GameLet.instance.suspendNative();
    }

    // call super
    super.onWindowFocusChanged(hasWindowFocus);
  }

  @Override
  public void onWindowVisibilityChanged(int visibility)
  {
    Debug.log("~~ onWindowVisibilityChanged(" + visibility + ")");
    resetInputManagement();

    // PSP controls are only enabled while visible
    if (visibility == View.VISIBLE)
    {
      PSP.enablePSPControls();
    }
    else
    {
      PSP.disablePSPControls();
    }

    super.onWindowVisibilityChanged(visibility);
  }

  public void resetKeyStates()
  {
    GluUtil.zero(m_keyStates);
  }

  public void resetTouchManagement()
  {
    // Releases go out only when native is ready; otherwise the slots keep their ids. Each release
    // is sent at (0,0) and frees its slot.
    if (GameLet.instance != null && !GameLet.instance.nativeNotReady())
    {
      for (int i = 0; i < m_realPointerIds.length; i++)
      {
        if (m_realPointerIds[i] != NO_TOUCH)
        {
          touchEventToNative(MotionEvent.ACTION_UP, 0, 0, m_realPointerIds[i]);
          m_realPointerIds[i] = NO_TOUCH;
        }
      }
    }
  }

  /**
   * Clamps the point to the screen, drops small moves of pointer 0, and queues a press, drag or
   * release for the matching virtual slot. Events for a pointer with no slot are dropped: a third
   * finger while both slots are held is never sent, and neither are its moves or its release.
   */
  public void touchEventToNative(int action, int x, int y, int pointerId)
  {
    int virtualPointerId = NO_TOUCH;
    if (TOUCH_MOVE_THRESHOLD == -1)
    {
      // Scaled on the first touch rather than at class load, then kept for the life of the
      // process.
      TOUCH_MOVE_THRESHOLD = GluUtil.scaleRelativeToG1(10);
    }

    // clamp the touch to the screen bounds
    if (x < 0)
    {
      x = 0;
    }
    else if (x >= GluUtil.getScreenWidth())
    {
      // For example, on a 480-wide screen x=480 becomes 479 and x=-3 becomes 0.
      x = GluUtil.getScreenWidth() - 1;
    }
    if (y < 0)
    {
      y = 0;
    }
    else if (y >= GluUtil.getScreenHeight())
    {
      y = GluUtil.getScreenHeight() - 1;
    }

    // Find this pointer ID's virtual pointer ID
    // (moves of pointer 0 are dropped until they leave the threshold around the press point)
    if (action == MotionEvent.ACTION_MOVE)
    {
      if (m_lastX != NO_TOUCH && m_lastY != NO_TOUCH && (pointerId == 0))
      {
        // A move is dropped only when both axes are within the threshold. With a threshold of 10
        // and a press at (100,100), a move to (105,108) is dropped, while (111,100) is sent and
        // ends the check for this press.
        if (Math.abs(x - m_lastX) < TOUCH_MOVE_THRESHOLD && Math.abs(y - m_lastY) < TOUCH_MOVE_THRESHOLD)
        {
          return;
        }
        else
        {
          m_lastX = NO_TOUCH;
          m_lastY = NO_TOUCH;
        }
      }
      for (int i = 0; i < m_realPointerIds.length; i++)
      {
        if (m_realPointerIds[i] == pointerId)
        {
          virtualPointerId = i;

          // queue event
          final int vx = x;
          final int vy = y;
          final int vid = virtualPointerId;
          // The runnable runs later, so the values are copied into final locals first.
          queueEvent(new Runnable() {
            public void run()
            {
              GluJNI.pointerDragged(vx, vy, vid);
            }});
          break;
        }
      }
    }
    // Find the first free virtual pointer ID and reserve it for this
    // pointer ID
    else if (action == MotionEvent.ACTION_DOWN)
    {
      // Only pointer 0 records a press point for the move threshold.
      if (pointerId == 0)
      {
        m_lastX = x;
        m_lastY = y;
      }
      for (int i = 0; i < m_realPointerIds.length; i++)
      {
        if (m_realPointerIds[i] == NO_TOUCH)
        {
          m_realPointerIds[i] = pointerId;
          virtualPointerId = i;

          // queue event
          final int vx = x;
          final int vy = y;
          final int vid = virtualPointerId;
          queueEvent(new Runnable() {
            public void run()
            {
              GluJNI.pointerPressed(vx, vy, vid);
            }});
          m_touchCount++;
          break;
        }
      }
    }
    // Find this pointer ID's virtual pointer ID and free it
    else if (action == MotionEvent.ACTION_UP)
    {
      if (pointerId == 0)
      {
        m_lastX = NO_TOUCH;
        m_lastY = NO_TOUCH;
      }
      for (int i = 0; i < m_realPointerIds.length; i++)
      {
        if (m_realPointerIds[i] == pointerId)
        {
          m_realPointerIds[i] = NO_TOUCH;
          virtualPointerId = i;

          // queue event
          final int vx = x;
          final int vy = y;
          final int vid = virtualPointerId;
          queueEvent(new Runnable() {
            public void run()
            {
              GluJNI.pointerReleased(vx, vy, vid);
            }});
          m_touchCount--;
          break;
        }
      }
    }

    // keep the touch count within the tracked range
    if (m_touchCount > TOUCHES_LIMIT)
    {
      // Releases sent after resetInputManagement zeroed the count would push it negative. Clamping
      // keeps it within 0..TOUCHES_LIMIT.
      m_touchCount = TOUCHES_LIMIT;
    }
    else if (m_touchCount < 0)
    {
      m_touchCount = 0;
    }
    // Menu-type keys are blocked only on devices flagged by Device.badlyPositionedMenuKeys, and
    // only while a touch is held.
    m_blockMenuKeys = (Device.badlyPositionedMenuKeys() && m_touchCount != 0);
  }

}
