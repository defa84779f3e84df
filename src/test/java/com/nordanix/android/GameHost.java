package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run under Robolectric, which has no GL surfaces, draws nothing by itself and
 * gives no window focus: it starts the manifest's launcher activity (GameLet, after the manifest's
 * application), gives the GL views' renderers their surface calls, gives focus and draws the views.
 * Everything else is the program's own code.
 */
public class GameHost
{
	public final ActivityController<GameLet> controller;
	public final GameLet activity;

	/** A GL10 whose glGetString answers (extensions: none the game looks for); other calls do nothing. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		(proxy, method, args) -> method.getName().equals("glGetString") ? "GL_OES_host" : method.getReturnType() == int.class ? 0 : null);

	static
	{
		// The JVM, not Robolectric, loads the EGL classes; their native half is stubs/native/eglhost.c.
		System.loadLibrary("eglhost");
		try
		{
			ClassLoader jvm = EGL10.class.getClassLoader();
			bindEgl(Class.forName("com.google.android.gles_jni.EGLImpl", false, jvm), Class.forName("com.google.android.gles_jni.GLImpl", false, jvm));
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private static native void bindEgl(Class<?> egl, Class<?> gl);

	private GameHost(ActivityController<GameLet> controller)
	{
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the launcher activity as Android does and brings it to the resource screen's first state. */
	public static GameHost start()
	{
		// A new process: what an earlier test's activity left running ends, and the new activity
		// is not told of it (its stale-thread path ends the process with System.exit).
		if (GluView.instance != null)
		{
			GluView.instance.killOldGLThread();
		}
		if (DeviceSound.instance != null)
		{
			DeviceSound.instance.stop();
		}
		GameLet.sm_lastRunDidNotDestroy = false;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		GameHost host = new GameHost(Robolectric.buildActivity(GameLet.class, launch).setup());
		host.controller.windowFocusChanged(true);
		host.dummySurface();
		host.draw();
		return host;
	}

	/** Gives the dummy GL view's renderer its surface calls (created, changed to the screen size, a frame). */
	public void dummySurface()
	{
		GLSurfaceView view = activity.dummyView;
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, view, "mRenderer");
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, activity.m_screenWidth, activity.m_screenHeight);
		renderer.onDrawFrame(GL);
		idle();
	}

	/** Runs what is due on the UI thread's looper. */
	public void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the window's views once (views that animate advance in onDraw), then idles. */
	public Bitmap draw()
	{
		idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		idle();
		return bitmap;
	}

	/** Draws the resource screen until it shows its download prompt, and returns the prompt's text. */
	public String downloadPrompt()
	{
		for (int i = 0; i < 50 && ResFileDownloadView.instance.m_state != ResFileDownloadView.ST_DOWNLOAD_PROMPT; i++)
		{
			draw();
		}
		for (Object widget : ResFileDownloadView.instance.m_widgets)
		{
			if (widget instanceof GluTextArea)
			{
				return ((GluTextArea) widget).m_text;
			}
		}
		return null;
	}

	/**
	 * Enters the game screen directly behind the resource checks: puts a resource file of the
	 * expected size where the download puts it (its content is not checked from here on), calls
	 * GameLet.startGame as the resource screen does, and gives the GL thread its surface.
	 */
	public void enterGame()
	{
		try (RandomAccessFile res = new RandomAccessFile(GluUtil.getDiskFilename(), "rw"))
		{
			res.setLength(GameLet.RES_FILE_SIZE_TO_USE);
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
		activity.startGame();
		idle();
		onGlThread(() -> {
			GluView.instance.m_renderer.onSurfaceCreated(GL, null);
			GluView.instance.m_renderer.onSurfaceChanged(GL, GluUtil.getScreenWidth(), GluUtil.getScreenHeight());
		});
		idle();
	}

	/** Lets the GL thread draw n frames of the game (each paced to ~33 ms by GameRenderer). */
	public void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			onGlThread(() -> GluView.instance.m_renderer.onDrawFrame(GL));
		}
		idle();
	}

	/** Runs r on the game view's GL thread after what is queued there, waits for it and rethrows what it threw. */
	public void onGlThread(Runnable r)
	{
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] thrown = new Throwable[1];
		GluView.instance.queueEvent(() -> {
			try
			{
				r.run();
			}
			catch (Throwable t)
			{
				thrown[0] = t;
			}
			done.countDown();
		});
		try
		{
			if (!done.await(20, TimeUnit.SECONDS))
			{
				throw new AssertionError("GL thread did not run the event");
			}
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		if (thrown[0] != null)
		{
			throw new AssertionError("on the GL thread", thrown[0]);
		}
	}

	/** The engine stand-in's state as it saves it on systemEvent 9 (asked for on the GL thread while there is a game view), else as last saved. */
	public Properties engineState()
	{
		if (GluView.instance != null)
		{
			onGlThread(() -> GluJNI.systemEvent(9, 0, null));
		}
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getDir("save", 0), "engine.sav")))
		{
			p.load(in);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		return p;
	}

	/** Writes a PNG of the screen. */
	public void savePng(File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Object field(Class<?> c, Object o, String name)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
