/*
 * Creates and destroys EGL window surfaces by calling EGL10 directly, keeping no state between the
 * two calls.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class EglWindowSurfaceFactory implements SurfaceFactory
{
	@Override
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
	{
		// A null attribute list asks EGL for the default surface attributes.
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	@Override
	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
	{
		egl.eglDestroySurface(display, surface);
	}
}
