/*
 * Abstracts creating an EGL window surface for a native window and destroying it, so callers can
 * swap how surfaces are made.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public interface SurfaceFactory {
    /**
     * The native window is typed Object, so implementations decide which window types they accept.
     */
    EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
    void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
