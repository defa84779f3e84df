/*
 * Strategy for picking an EGL framebuffer configuration for a display.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface ConfigChooser {
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
