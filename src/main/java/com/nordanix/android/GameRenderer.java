/*
 * Drives the game's frame loop on the GL thread. onSurfaceCreated marks the surface ready, and the
 * first onSurfaceChanged initialises the native library. After that, each onDrawFrame call paces
 * itself to roughly 30 ticks a second and hands the elapsed milliseconds to GluJNI.tickAndDraw.
 * State is shared through GameLet.instance (m_JNIinit, m_destroyQueued, m_nativeSuspended) and
 * through lastTickTime, which onDrawFrame, updateTime and onSurfaceChanged all rewrite to measure
 * the gap between ticks. Before any tick runs, onDrawFrame deals with a queued shutdown, context
 * loss, native suspension, a missing resource file and pending saves.
 */
package com.nordanix.android;

import android.content.DialogInterface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GlSurfaceRenderer
{
    /**
     * Overwritten by each constructor call, so it refers to the most recently built renderer; it
     * stays null until one exists.
     */
    public static GameRenderer instance = null;

    /**
     * Upper bound in ms on the delta passed to tickAndDraw: a longer gap is cut to this, so a
     * single tick never advances the game by more than 333 ms.
     */
    public static final int MAX_DELTA_TIME = 333;
    public static final int THROTTLEhZ = 30;
    /**
     * Integer division: 1000/30 gives 33, so frames are spaced at least 33 ms apart, which is
     * about 30.3 ticks a second.
     */
    public static final int THROTTLEms = 1000/THROTTLEhZ;
    /**
     * Zero switches the tick cap off: onDrawFrame clamps delta only when this is positive, and
     * sleepPerTick below evaluates to 0.
     */
    public static final int MAX_TICK = 0;
    /**
     * Wall-clock ms of the last tick, read and rewritten by both onDrawFrame and updateTime to
     * measure the time between ticks.
     */
    public long lastTickTime = 0;

    /**
     * These are defaults until onSurfaceChanged stores the real surface size, and
     * initNativeLibrary receives the stored values.
     */
    public int width = 480;
    public int height = 320;

    public static final int sleepPerTick = MAX_TICK==0?0:THROTTLEms; //only throttle if max tick throttle is on

    /**
     * Set once the destroy branch of onDrawFrame has run; every later onDrawFrame call then does
     * nothing.
     */
    public boolean m_appDone = false;
    /**
     * Counts onDrawFrame calls that reach the end, including those before native init where no
     * game tick ran; early returns are not counted.
     */
    public int numTicks = 0;
    /**
     * True from onSurfaceCreated until onDrawFrame sees a lost context; while it is false, every
     * frame returns before ticking.
     */
    public boolean m_hasSurface = false;

    public GameRenderer()
    {
        instance = this;
    }

    /**
     * Positive and neutral answers both close the modal dialog, negative queues app destruction,
     * and any other value is only logged.
     */
    public static void sdDialogCallback(final int which)
    {
        Debug.log("sdDialogCallback: " + which);

        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            GameLet.instance.handlerCloseModalDialog();
        }
        else if(which == DialogInterface.BUTTON_NEGATIVE)
        {
            GameLet.instance.queueDestroy();
        }
        else if(which == DialogInterface.BUTTON_NEUTRAL)
        {
            GameLet.instance.handlerCloseModalDialog();
        }
        else
        {
            Debug.log("Magical button pressed! wtf");
        }
    }

    /////////////////////////////////
    // Timing

    public void updateTime(final int newTime)
    {
        Debug.log("~~ updateTime("+ newTime +")");
        // Sleeps whatever remains of newTime ms since the last tick, then reports to native the
        // larger of newTime and the real elapsed time. Example: newTime 33 with the last tick 10
        // ms ago sleeps 23 ms and reports about 33; if 50 ms had passed, virtTickTime is -17, so
        // there is no sleep and 50 is reported. A newTime of zero or less changes nothing,
        // lastTickTime included.
        if(newTime>0)
        {
            long now = System.currentTimeMillis();
            int virtTickTime = newTime - (int)(now-lastTickTime);
            Debug.log("sleeping for "+ virtTickTime +"ms     at:"+ now);
            if(virtTickTime>0) GluUtil.sleep(virtTickTime);
            // Re-read after the sleep so that the reported time includes any oversleep.
            now = System.currentTimeMillis();
            Debug.log("done sleeping at:"+ now);
            final int actualTickTime = Math.max(newTime, (int)(now-lastTickTime));
            GluJNI.updateTime(actualTickTime);
            lastTickTime = now;
        }
    }
    /////////////////////////////////
    // GlSurfaceRenderer

    /*
     * Set while the draw thread is inside native tick/draw, so that special
     * interrupt handling (like a phone call) can check whether the draw thread
     * is busy. Guarded by SPECIAL_INTERRUPT_HANDLING_LOCK.
     */
    public final Object SPECIAL_INTERRUPT_HANDLING_LOCK = new Object();
    public boolean m_drawThreadInNative = false;
    public boolean m_immediateSaveAfterTick = false;

    /**
     * Runs once per frame, and the order of steps matters. A queued destroy is served first.
     * Frames are then skipped while the context or surface is missing or native is suspended. Only
     * after native init is the frame throttled, held by the debug console, clamped and finally
     * ticked, and the tick happens only if the resource file is present.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        if(!m_appDone)
        {
            // The native destroy event goes out before finishApp, and m_appDone makes sure this
            // branch runs only once.
            if (GameLet.instance.m_destroyQueued)
            {
                GameLet.instance.destroyedFromAndroid = true;
                GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_DESTROY, 0, null);
                GameLet.instance.finishApp();
                m_appDone = true;
            }
            else
            {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                // eglGetError returns and clears the pending EGL error, so a lost context is
                // caught by this check once. Clearing m_hasSurface then keeps later frames
                // returning until onSurfaceCreated sets it again.
                if (egl.eglGetError() == EGL11.EGL_CONTEXT_LOST || !m_hasSurface)
                {
                    Debug.log("Context lost OR surface unavavilable.");
                    m_hasSurface = false;
                    return;
                }

                /////////////////////////////////////
                // detect native suspension

                if(GameLet.instance.m_nativeSuspended)
                {
                    // Waits up to six 333 ms naps (about 2 s) for native to resume; if it is still
                    // suspended after the sixth nap, the frame is dropped without a tick.
                    for(int i=0; i<6; i++)
                    {
                        GluUtil.sleep(333);
                        if(!GameLet.instance.m_nativeSuspended) break;
                        if(i==5) return; // havent gotten out yet, abort
                    }
                }

                /////////////////////////////////////

                boolean tickGame = (
                    (GluVideoView.instance==null || !GluVideoView.instance.videoPlaybackActiveOrPending())
                    && (GluCanvasOverlayGroup.instance == null || !GluCanvasOverlayGroup.instance.isViewVisible(GluCanvasOverlayGroup.VIEW_INTERSTITIAL_AD)));
                
                // Delta is 1 when the game should advance and 0 while video playback is active or
                // pending or the interstitial ad view is visible; the elapsed time still reaches
                // tickAndDraw either way.
                int delta = tickGame ? 1 : 0;
                if(MAX_TICK>0 && delta>MAX_TICK)delta = MAX_TICK;

                // main loop here
                if(GameLet.instance.m_JNIinit)
                {
                    long now = System.currentTimeMillis();
                    long d   = now-lastTickTime;
                    
                    Debug.CONSOLE.logFPS(d);
                    
                    // If less than THROTTLEms has passed, the frame sleeps the rest and ticks with
                    // exactly THROTTLEms. Example: d=20 sleeps 13 ms and ticks with 33. A negative
                    // d, from the clock moving back, is treated as 0 and gives a full 33 ms sleep.
                    if(d<THROTTLEms)
                    {
                        if(d<0) d = 0;
                        GluUtil.sleep(THROTTLEms-d); //wait
                        d = THROTTLEms;
                        // Re-read so that lastTickTime, which is set from now at the end of the
                        // frame, reflects the time after the sleep.
                        now = System.currentTimeMillis();                            
                    }
                    
                    int sleepClamped, fpsT;
                    
                    fpsT = Debug.CONSOLE.getFPSDelay();
                    // The debug console delay is slept in slices of at most 500 ms. After each
                    // slice the remainder is cut to the console's current value, so lowering the
                    // delay mid-wait shortens it. Example: 1200 sleeps 500, 500 and 200.
                    while(fpsT>0)
                    {
                        sleepClamped = (fpsT>500)?500:fpsT;
                        GluUtil.sleep(sleepClamped);
                        fpsT -= sleepClamped;
                        if(fpsT > Debug.CONSOLE.getFPSDelay()) fpsT = Debug.CONSOLE.getFPSDelay();
                    }

                    // While the tick is stopped, just loop and wait.
                    while(Debug.CONSOLE.isTickStopped())
                    {
                        GluUtil.sleep(100);
                    }

                    // d was measured before the debug waits above, so those waits are not counted
                    // in it here. A gap over 333 ms, say 900 after a stall, becomes 333.
                    if(d>MAX_DELTA_TIME)
                    {
                        Debug.log("Excessive tick "+ d +"ms culled to "+ MAX_DELTA_TIME +"ms");
                        d = MAX_DELTA_TIME;
                    }

                    if(GameLet.instance == null) return;

                    // No tick runs while the resource file is missing. The dialog opens only if
                    // none is already open, so repeated frames do not stack dialogs, and
                    // lastTickTime is still advanced below.
                    if(!GluUtil.resFileExists())
                    {
                        if(!GluUtil.isModalDialogOpen())
                            GluUtil.openModalDialog(GluUtil.getString(R.string.app_name), GluUtil.getString(R.string.IDS_SD_EJECTED_PROMPT), GluUtil.getString(R.string.IDS_SD_EJECTED_RETRY), GluUtil.getString(R.string.IDS_SD_EJECTED_QUIT), GluUtil.getMethod("GluCallbacks", "sdDialogCallback"));
                    }
                    else
                    {
                        // Only the flag change is made under the lock and the native call runs
                        // outside it, so a thread checking m_drawThreadInNative is not blocked for
                        // the length of the tick.
                        synchronized(SPECIAL_INTERRUPT_HANDLING_LOCK)
                        {
                            m_drawThreadInNative = true;
                        }

                        /* report keyboard state to native. this is needed (well only needed if its
                           open, but we need to know when it goes away too) to do tactic - games
                           screen clipping (pushing buttons up above keyboard on small screens
                           which dont fully adjust, like DROID.)
                         */
                        GameLet.instance.reportKeyboardState();

                        GluJNI.tickAndDraw((int)d, delta);

                        synchronized(SPECIAL_INTERRUPT_HANDLING_LOCK)
                        {
                            m_drawThreadInNative = false;
                        }

                        // Consumed here after tickAndDraw has returned, so the save event is never
                        // sent during a tick, and at most one is sent per frame.
                        if(m_immediateSaveAfterTick)
                        {
                            m_immediateSaveAfterTick = false;
                            GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_SAVE_IMMEDIATELY, 0, null);
                        }
                    }
                    
                    lastTickTime = now;
                }
                
                ++numTicks;
            }
        }
    }

    /**
     * Stores the size on every call, but native init runs only on the first call. m_JNIinit is set
     * before init, so a failed init is never retried. Any exception, or an init result other than
     * 0, becomes a RuntimeException on the GL thread.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height)
    {
        Debug.log("~~ onSurfaceChanged(gl, "+ width +", "+ height +")");

        this.width = width;
        this.height = height;

        boolean nativeLoaded = false;
        try
        {
            if(!GameLet.instance.m_JNIinit)
            {
                GameLet.instance.m_JNIinit = true;
                
                Debug.log("Resource file offset: " + GluJNI.initResFileJ());
                Debug.log("width=" + this.width + "   height=" + this.height);

                GluFBConnect.instance.init();

                Debug.printFreeMemory("before init");
                // Every string is converted by GluUtil.charArrayToByteArray with the flag set to
                // true, and the package ID has its prefix stripped before conversion.
                int err = GluJNI.initNativeLibrary(this.width, this.height, 2048, GluUtil.charArrayToByteArray(GameLet.instance.m_locale.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_language.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_deviceID.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_versionMajor.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_versionMinor.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_versionMicro.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_platformVersion.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_timezone.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_deviceModel.toCharArray(), true), GluUtil.charArrayToByteArray(GluUtil.stripPackagePrefix(GameLet.instance.m_packageID).toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_countryCode.toCharArray(), true), GluUtil.charArrayToByteArray(GameLet.instance.m_platformVersionNice.toCharArray(), true));
                Debug.printFreeMemory("after init");

                // Only -506 and -505 get specific messages; every other value falls to default.
                switch(err)
                {
                    case -506:
                        Debug.log("ERROR: Could not create applet instance.");
                        break;

                    case -505:
                        Debug.log("ERROR: Could not load mspace.");
                        break;

                    default:
                        Debug.log("Native error: " + err);
                }

                // Only 0 counts as success. Every value, 0 included, is also logged by the switch
                // above. Any other value ends the game as a failed load does, so no frame ticks a
                // library that did not initialise.
                if(err == 0)
                {
                    Debug.log("Native library loaded successfully!");
                    nativeLoaded = true;
                }
                else
                {
                    throw new RuntimeException("Native error: " + err);
                }
            }
        }
        catch(Exception e)
        {
            // The RuntimeException thrown above for a nonzero err is also caught here, so the
            // caller sees only the generic message and the err value survives only in the log.
            Debug.log("Exception: " + e, e);
            throw new RuntimeException("Failed to load native libraries!");
        }

        if(nativeLoaded)
        {
            // Restarts the tick clock after init, so the first frame's gap leaves out the time
            // init took.
            lastTickTime = System.currentTimeMillis();
        }
    }

    /**
     * Only raises m_hasSurface; native init waits for onSurfaceChanged, which supplies the size.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        m_hasSurface = true;
    }

    /**
     * Before native is ready, the loss is only logged. On low-heap VGA devices it queues app
     * destruction instead. Otherwise native is told through a system event that its GL textures
     * are gone.
     */
    @Override
    public void onSurfaceLost()
    {
        if(GameLet.instance == null || GameLet.instance.nativeNotReady())
        {
            Debug.log("Surface lost, probably initial.");
        }
        else if(Device.isLowHeapVGA())
        {
            Debug.log("Surface lost. Queueing destroy.");
            GameLet.instance.queueDestroy();
        }
        else
        {
            Debug.log("+++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
                      "Surface lost. Native will need to restore textures.\n" +
                      "+++++++++++++++++++++++++++++++++++++++++++++++++++\n");
            GluJNI.systemEvent(GluJNI.SYSTEM_EVENT_GL_TEXTURES_LOST, 0, null);
        }
    }

}
