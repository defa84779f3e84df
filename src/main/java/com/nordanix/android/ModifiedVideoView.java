/*
 * Plays a movie file, or only a byte range of it, through a MediaPlayer shown on this view's
 * surface. setVideoPath releases any earlier player, opens and prepares a new one asynchronously,
 * and adds it to the shared list that setVolume walks. A start call made before preparation
 * finishes is remembered and carried out in onPrepared. The surface callbacks attach and detach
 * the display, and the remembered holder lets a player opened after the surface exists still get
 * it.
 */
package com.nordanix.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.util.Vector;

/**
 * A video view that plays a whole file, or only the m_length bytes at m_offset of it (a movie
 * inside the GPK), which a plain VideoView can't. The player opens on setVideoPath and shows on
 * the surface once it exists. Completion and errors go to the listeners set here.
 */
public class ModifiedVideoView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Shared by every view and given to each new player in setVideoPath; setVolume(7) makes it
	 * 0.7.
	 */
	private static float sm_volume = 1.0f;
	/**
	 * Every open player of any view, guarded by itself; setVideoPath adds, stopPlayback removes.
	 */
	private static Vector sm_players = new Vector();

	protected int m_offset = 0;
	/**
	 * Read in setVideoPath, so set both first; a length of 0 plays the whole file.
	 */
	protected int m_length = 0;

	private MediaPlayer m_player = null;
	private SurfaceHolder m_holder = null;
	private boolean m_prepared = false;
	/**
	 * A start request waiting for preparation; pause, completion, errors and stopPlayback clear
	 * it.
	 */
	private boolean m_startWhenPrepared = false;
	private MediaPlayer.OnCompletionListener m_onCompletionListener = null;
	private MediaPlayer.OnErrorListener m_onErrorListener = null;

	public ModifiedVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public ModifiedVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Volume 0 to 10 for every movie player, now and later.
	 */
	public static void setVolume(int zeroToTen) {
		sm_volume = zeroToTen / 10.0f;
		synchronized (sm_players) {
			for (int i = 0; i < sm_players.size(); i++) {
				((MediaPlayer) sm_players.elementAt(i)).setVolume(sm_volume, sm_volume);
			}
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		m_onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		m_onErrorListener = l;
	}

	public void setVideoPath(String path) {
		// Keeps one player per view and takes the old one out of sm_players.
		stopPlayback();
		m_player = new MediaPlayer();
		synchronized (sm_players) {
			sm_players.addElement(m_player);
		}
		m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				m_prepared = true;
				if (m_startWhenPrepared) {
					mp.start();
				}
			}
		});
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				m_startWhenPrepared = false;
				if (m_onCompletionListener != null) {
					m_onCompletionListener.onCompletion(mp);
				}
			}
		});
		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				m_startWhenPrepared = false;
				// With no listener set, the error counts as handled.
				return m_onErrorListener == null || m_onErrorListener.onError(mp, what, extra);
			}
		});
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				// An offset of 4096 and length of 100000 play only those bytes of the file.
				if (m_length > 0) {
					m_player.setDataSource(in.getFD(), m_offset, m_length);
				} else {
					m_player.setDataSource(in.getFD());
				}
			} finally {
				in.close();
			}
			// Without a surface yet, surfaceCreated attaches it later.
			if (m_holder != null) {
				m_player.setDisplay(m_holder);
			}
			m_player.setVolume(sm_volume, sm_volume);
			m_player.prepareAsync();
		} catch (Exception e) {
			Debug.log("Couldn't open movie " + path, e);
			// m_player stays set but never prepared, so start only sets the flag.
			if (m_onErrorListener != null) {
				m_onErrorListener.onError(m_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		// Before preparation only the flag below is set.
		if (m_player != null && m_prepared) {
			m_player.start();
		}
		m_startWhenPrepared = true;
	}

	public void pause() {
		if (isPlaying()) {
			m_player.pause();
		}
		m_startWhenPrepared = false;
	}

	public boolean isPlaying() {
		return m_player != null && m_prepared && m_player.isPlaying();
	}

	public void stopPlayback() {
		if (m_player != null) {
			synchronized (sm_players) {
				sm_players.removeElement(m_player);
			}
			m_player.release();
			m_player = null;
		}
		m_prepared = false;
		m_startWhenPrepared = false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_holder = holder;
		if (m_player != null) {
			m_player.setDisplay(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Dropped so a later setVideoPath doesn't attach a destroyed surface.
		m_holder = null;
		if (m_player != null) {
			m_player.setDisplay(null);
		}
	}
}
