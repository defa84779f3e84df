package com.nordanix.android;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView-like view with its own GL thread, started by setRenderer and ended when the view
 * leaves its window or killOldGLThread is called. The thread runs queued events in order, also while
 * it is paused or has no surface. While it has a surface and is not paused it draws frame after
 * frame: it makes the EGL config (ConfigChooser), context (EglContextFactory) and window surface
 * (SurfaceFactory) as needed and calls the renderer: onSurfaceCreated for a new context,
 * onSurfaceChanged for a new surface or size, then onDrawFrame. A pause gives up the surface but
 * keeps the context; when EGL reports the context lost, the renderer gets onSurfaceLost and the next
 * frame makes a new context.
 */
public class ModifiedGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	private GlSurfaceRenderer m_renderer = null;

	private ConfigChooser m_configChooser = null;

	private EglContextFactory m_contextFactory = new EglContextFactory()
	{
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, GluView.m_glVersionMajor, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	};

	private SurfaceFactory m_surfaceFactory = new EglWindowSurfaceFactory();

	private GLWrapper m_glWrapper = null;

	private GLThread m_glThread = null;

	public ModifiedGLSurfaceView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}

	/** Asks for a config with exactly these sizes, for GL version GluView.m_glVersionMajor.m_glVersionMinor. */
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
	{
		m_configChooser = new GluConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, GluView.m_glVersionMajor, GluView.m_glVersionMinor);
	}

	public void setGLWrapper(GLWrapper glWrapper)
	{
		m_glWrapper = glWrapper;
	}

	/** Sets the renderer and starts the GL thread; call once, after setEGLConfigChooser. */
	public void setRenderer(GlSurfaceRenderer renderer)
	{
		m_renderer = renderer;
		m_glThread = new GLThread();
		m_glThread.start();
	}

	/** Runs r on the GL thread, after the events queued before it. */
	public void queueEvent(Runnable r)
	{
		synchronized (m_glThread)
		{
			m_glThread.m_events.add(r);
			m_glThread.notifyAll();
		}
	}

	public void onPause()
	{
		m_glThread.setPaused(true);
	}

	public void onResume()
	{
		m_glThread.setPaused(false);
	}

	/** Ends this view's GL thread and waits for it, e.g. when a new activity finds it left behind. */
	public void killOldGLThread()
	{
		m_glThread.requestExitAndWait();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (m_glThread != null)
		{
			m_glThread.requestExitAndWait();
		}
		super.onDetachedFromWindow();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		synchronized (m_glThread)
		{
			m_glThread.m_hasSurface = true;
			m_glThread.notifyAll();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		synchronized (m_glThread)
		{
			m_glThread.m_hasSurface = true;
			m_glThread.m_width = width;
			m_glThread.m_height = height;
			m_glThread.m_sizeChanged = true;
			m_glThread.notifyAll();
		}
	}

	/** Returns once the GL thread no longer draws into the surface. */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		synchronized (m_glThread)
		{
			m_glThread.m_hasSurface = false;
			m_glThread.notifyAll();
			while (m_glThread.m_eglSurface != null && m_glThread.isAlive())
			{
				try
				{
					m_glThread.wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private class GLThread extends Thread
	{
		// Fields read or written by other threads are guarded by this thread object.
		private final ArrayList<Runnable> m_events = new ArrayList<Runnable>();
		private boolean m_exit = false;
		private boolean m_paused = false;
		private boolean m_hasSurface = false;
		private boolean m_sizeChanged = false;
		private int m_width = 0;
		private int m_height = 0;
		private EGLSurface m_eglSurface = null;

		// GL thread only.
		private EGL10 m_egl = null;
		private EGLDisplay m_eglDisplay = null;
		private EGLConfig m_eglConfig = null;
		private EGLContext m_eglContext = null;
		private GL10 m_gl = null;

		GLThread()
		{
			super("GLThread");
		}

		synchronized void setPaused(boolean paused)
		{
			m_paused = paused;
			notifyAll();
		}

		void requestExitAndWait()
		{
			synchronized (this)
			{
				m_exit = true;
				notifyAll();
			}
			if (Thread.currentThread() == this)
			{
				return;
			}
			try
			{
				join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run()
		{
			try
			{
				guardedRun();
			}
			catch (InterruptedException e)
			{
				Debug.log("GL thread interrupted.");
			}
			finally
			{
				synchronized (this)
				{
					releaseSurface();
					releaseContext();
					notifyAll();
				}
			}
		}

		private void guardedRun() throws InterruptedException
		{
			while (true)
			{
				Runnable event = null;
				int width = 0;
				int height = 0;
				boolean sizeChanged = false;

				synchronized (this)
				{
					while (true)
					{
						if (m_exit)
						{
							return;
						}
						if (!m_events.isEmpty())
						{
							event = m_events.remove(0);
							break;
						}
						if ((m_paused || !m_hasSurface) && m_eglSurface != null)
						{
							releaseSurface();
							notifyAll();
						}
						if (!m_paused && m_hasSurface && m_width > 0 && m_height > 0)
						{
							width = m_width;
							height = m_height;
							sizeChanged = m_sizeChanged;
							m_sizeChanged = false;
							break;
						}
						wait();
					}
				}

				if (event != null)
				{
					event.run();
				}
				else
				{
					drawFrame(width, height, sizeChanged);
				}
			}
		}

		private void drawFrame(int width, int height, boolean sizeChanged)
		{
			boolean newContext = false;
			if (m_eglContext == null)
			{
				m_egl = (EGL10) EGLContext.getEGL();
				m_eglDisplay = m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				if (!m_egl.eglInitialize(m_eglDisplay, new int[2]))
				{
					throw new RuntimeException("eglInitialize failed: " + m_egl.eglGetError());
				}
				m_eglConfig = m_configChooser.chooseConfig(m_egl, m_eglDisplay);
				m_eglContext = m_contextFactory.createContext(m_egl, m_eglDisplay, m_eglConfig);
				if (m_eglContext == null || m_eglContext == EGL10.EGL_NO_CONTEXT)
				{
					m_eglContext = null;
					throw new RuntimeException("eglCreateContext failed: " + m_egl.eglGetError());
				}
				newContext = true;
			}

			if (m_eglSurface == null)
			{
				EGLSurface surface = m_surfaceFactory.createSurface(m_egl, m_eglDisplay, m_eglConfig, getHolder());
				if (surface == null || surface == EGL10.EGL_NO_SURFACE)
				{
					// No window to draw into: wait for the next surface.
					Debug.log("eglCreateWindowSurface failed: " + m_egl.eglGetError());
					synchronized (this)
					{
						m_hasSurface = false;
					}
					return;
				}
				synchronized (this)
				{
					m_eglSurface = surface;
				}
				if (!m_egl.eglMakeCurrent(m_eglDisplay, surface, surface, m_eglContext))
				{
					checkContextLost();
					return;
				}
				GL gl = m_eglContext.getGL();
				m_gl = (GL10) (m_glWrapper != null ? m_glWrapper.wrapGL(gl) : gl);
				if (newContext)
				{
					m_renderer.onSurfaceCreated(m_gl, m_eglConfig);
				}
				sizeChanged = true;
			}

			if (sizeChanged)
			{
				m_renderer.onSurfaceChanged(m_gl, width, height);
			}
			m_renderer.onDrawFrame(m_gl);

			if (!m_egl.eglSwapBuffers(m_eglDisplay, m_eglSurface))
			{
				checkContextLost();
			}
		}

		/** After a failed EGL call: a lost context is dropped and reported; else the surface is given up. */
		private void checkContextLost()
		{
			int error = m_egl.eglGetError();
			synchronized (this)
			{
				releaseSurface();
				if (error == EGL11.EGL_CONTEXT_LOST)
				{
					releaseContext();
				}
				else
				{
					Debug.log("EGL error " + error + ", waiting for a new surface.");
					m_hasSurface = false;
				}
				notifyAll();
			}
			if (error == EGL11.EGL_CONTEXT_LOST)
			{
				m_renderer.onSurfaceLost();
			}
		}

		private void releaseSurface()
		{
			if (m_eglSurface != null)
			{
				m_egl.eglMakeCurrent(m_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				m_surfaceFactory.destroySurface(m_egl, m_eglDisplay, m_eglSurface);
				m_eglSurface = null;
			}
		}

		private void releaseContext()
		{
			if (m_eglContext != null)
			{
				m_contextFactory.destroyContext(m_egl, m_eglDisplay, m_eglContext);
				m_egl.eglTerminate(m_eglDisplay);
				m_eglContext = null;
			}
		}
	}
}
