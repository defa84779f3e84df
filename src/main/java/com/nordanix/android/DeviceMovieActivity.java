/*
 * A full-screen activity that plays one movie and then closes. setActiveMovie must be called
 * before the activity starts, because onCreate plays whatever path it stored. Files under
 * /data/data/ are first copied to SD storage, and onDestroy deletes that copy. Completion, a
 * playback error or a tap on the video all end in finishApp, which clears the game's pending-video
 * flag.
 */
package com.nordanix.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.File;

public class DeviceMovieActivity
	extends Activity
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static String m_activeMovie = null;
	public static DeviceMovieActivity instance = null;
	public static File m_deleteMe = null;

	public static File getMovieFile(String location) {
		if (GluDownloadResMgr.instance != null) {
			return GluDownloadResMgr.instance.getSecondaryFile(location);
		} else {
			return null;
		}
	}
	/**
	 * Returns false when there is no resource manager, no file or a failed SD copy, and then
	 * leaves the previous movie path unchanged.
	 */
	public static boolean setActiveMovie(String location) {
		// Find path (if we fail, we need to inform the game)
		File file = getMovieFile(location);
		if (file == null) {
			return false;
		} else {
			// Get movie to show
			// Copy to SD card if stored in non-Uri readable location
			if (file.getAbsolutePath().startsWith("/data/data/")) {
				if (!GluUtil.copyVideoToSDCard(file)) {
					return false;
				} else {
					file = GluUtil.getSDVideoFile();
					// Remembered so that onDestroy deletes the temporary copy.
					m_deleteMe = file;
				}
			}

			// Success
			m_activeMovie = file.getAbsolutePath();
			return true;
		}
	}

	public void finishApp() {
		Debug.log("~~ DeviceMovieActivity.finishApp() called");
		if (GameLet.instance != null) {
			GameLet.instance.m_dmaVideoPending = false;
		}
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finishApp();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		Debug.log("~~ DeviceMovieActivity.onCreate");
		super.onCreate(icicle);
		// Set before the video view is built, because that view's init registers this instance as
		// its listener.
		instance = this;
		GluUtil.doStandardActivityConfiguration(this);

		GluFrameLayout frameLayout = new GluFrameLayout(this);
		DMAVideoView dmaVV = new DMAVideoView(this);
		frameLayout.addView(dmaVV);
		setContentView(frameLayout);
		dmaVV.setVideoPath(m_activeMovie);
		dmaVV.start();
	}

	@Override
	public void onDestroy() {
		Debug.log("~~ DeviceMovieActivity.onDestroy");
		DMAVideoView.instance = null;
		instance = null;
		// Cleared here as well, so the flag resets even when the activity is destroyed before
		// playback ends.
		if (GameLet.instance != null) {
			GameLet.instance.m_dmaVideoPending = false;
		}
		if (m_deleteMe != null && m_deleteMe.exists()) {
			Debug.log("DMA: Deleting tmp video file");
			m_deleteMe.delete();
			m_deleteMe = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		finishApp();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onPause() {
		Debug.log("~~ DeviceMovieActivity.onPause");
		super.onPause();
	}
	@Override
	public void onRestart() {
		Debug.log("~~ DeviceMovieActivity.onRestart");
		super.onRestart();
	}
	@Override
	public void onResume() {
		Debug.log("~~ DeviceMovieActivity.onResume");
		super.onResume();
	}
	@Override
	public void onStart() {
		Debug.log("~~ DeviceMovieActivity.onStart");
		super.onStart();
	}
	@Override
	public void onStop() {
		Debug.log("~~ DeviceMovieActivity.onStop");
		super.onStop();
	}
}
