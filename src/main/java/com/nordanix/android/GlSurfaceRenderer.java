package com.nordanix.android;

import android.opengl.GLSurfaceView;

/**
 * Renderer of ModifiedGLSurfaceView: the GLSurfaceView renderer calls, made on the view's GL thread,
 * plus onSurfaceLost when the EGL context was lost with everything made in it.
 */
public interface GlSurfaceRenderer extends GLSurfaceView.Renderer
{
	void onSurfaceLost();
}
