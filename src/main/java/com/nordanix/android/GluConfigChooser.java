/*
 * Picks an EGL framebuffer config whose depth, stencil, red, green, blue and alpha sizes all
 * exactly equal the sizes given to the constructor, among configs that can render the chosen
 * OpenGL ES major version. chooseConfig asks EGL how many configs match a loose attribute list,
 * fetches them, and lets doChooseConfig take the first exact match in EGL's order. That match also
 * stores a packed color depth, which chooseConfig then passes to native code through GluJNI with
 * the GL version from GluView and the requested depth and stencil sizes. The constructor publishes
 * itself in the static instance field.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GluConfigChooser implements ConfigChooser {

	private static final int EGL_OPENGL_ES_BIT = 1;
	private static final int EGL_OPENGL_ES2_BIT = 4;
	public static GluConfigChooser instance = null;
	/**
	 * Key/value pairs ending in EGL_NONE; index 7 is the value paired with EGL_RENDERABLE_TYPE,
	 * which the constructor overwrites with m_openGLBit. The 4-bit color sizes are only minimums
	 * for EGL; exact sizes are checked in doChooseConfig.
	 */
	private int[] m_configAttribs = {
		EGL10.EGL_RED_SIZE, 4,
		EGL10.EGL_GREEN_SIZE, 4,
		EGL10.EGL_BLUE_SIZE, 4,
		EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES_BIT,
		EGL10.EGL_NONE
	};	

	public int m_openGLBit = EGL_OPENGL_ES_BIT; // 4 for gl2, 1 for gl1.
	public int m_colorDepth = 0; // used to store the colorDepth used by the config chooser.
	/**
	 * One-element out buffer reused by every findConfigAttrib call.
	 */
	private int[] m_value = new int[1];
	public int m_redSize;
	public int m_greenSize;
	public int m_blueSize;
	public int m_alphaSize;
	public int m_depthSize;
	public int m_stencilSize;

	/**
	 * Only major version 1 or 2 is accepted and anything else throws; glMinorVersion is not read
	 * here.
	 */
	public GluConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize, int glMajorVersion, int glMinorVersion) {
		super();
		instance = this;
		this.m_redSize = redSize;
		this.m_greenSize = greenSize;
		this.m_blueSize = blueSize;
		this.m_alphaSize = alphaSize;
		this.m_depthSize = depthSize;
		this.m_stencilSize = stencilSize;

		// figuring out which OpenGL version to support.
		if (glMajorVersion == 1) {
			m_openGLBit = EGL_OPENGL_ES_BIT;
		} else if (glMajorVersion == 2) {
			m_openGLBit = EGL_OPENGL_ES2_BIT;
		} else {
			throw new RuntimeException("Unknown OpenGL version requested.");
		}
		// Only configs that render with the chosen version are asked for.
		m_configAttribs[7] = m_openGLBit;
	}

	/**
	 * A failed query returns defaultValue, which is 0 in every call here, so an unreadable
	 * attribute only matches a requested size of 0.
	 */
	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

		if (egl.eglGetConfigAttrib(display, config, attribute, m_value)) {
			return m_value[0];
		}
		return defaultValue;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// First call passes no array, only to learn the match count; the second call fills an
		// array of exactly that size.
		egl.eglChooseConfig(display, m_configAttribs, null, 0, num_config);
		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, m_configAttribs, configs, numConfigs, num_config);

		EGLConfig config = doChooseConfig(egl, display, configs);

		// interop with the native code so that we can calculate the depth/stencil buffers.
		GluJNI.initGLAttributes(m_colorDepth, GluView.m_glVersionMajor, GluView.m_glVersionMinor, m_depthSize, m_stencilSize);

		 return config;
	}

	/**
	 * Depth and stencil are tested first, so configs that fail them skip the four color queries.
	 * Matching is exact: a config with 24-bit depth is rejected when 16 was asked for. Throws
	 * RuntimeException if no config matches.
	 */
	public EGLConfig doChooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {

		for (int i=0; i<configs.length; i++) {
			EGLConfig config = configs[i];
			int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((d == m_depthSize) && (s == m_stencilSize)) {
				int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				if ((r == m_redSize) && (g == m_greenSize) && (b == m_blueSize) && (a == m_alphaSize)) {
					// Packs channel sizes as decimal digits: r=5, g=6, b=5 gives 565; 8/8/8 gives
					// 888.
					m_colorDepth = (r*100) + (g*10) + (b);
					Debug.log("Using " + m_colorDepth + " color depth...");
					Debug.log("m_depthSize=" + m_depthSize + "   m_stencilSize=" + m_stencilSize);
					return config;
				}
			}
		}

		throw new RuntimeException();
	}
}
