/*
 * Full-screen video view that plays one movie over the game view. setActiveMovie resolves the
 * movie either as a byte range inside the packed GPK file or as a standalone file, copying
 * internal-storage files to the SD card first. On success it sets the pending flag, and initVideo
 * then shows the view and starts playback. Completion, errors, the back, menu, home and search
 * keys, a touch release, lost window focus and window hiding all call destroyVideo. destroyVideo
 * stops playback, restores the game view, deletes any temporary copy and clears the flag.
 */
package com.nordanix.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

public class GluVideoView extends ModifiedVideoView implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static GluVideoView instance = null;

    /**
     * Set on touch down, so a skip happens only on the release that follows it.
     */
    public boolean m_touchSkipPressed = false;
    /**
     * Gate for initVideo, destroyVideo, pauseVideo and resumeVideo; set only when a resolved file
     * exists.
     */
    public boolean m_videoPendingOrActive = false;
    public String m_activeMovieFilename = null;
    public boolean m_touchSkippable = true;
    /**
     * Temporary SD-card copy, deleted by destroyVideo.
     */
    public File m_deleteMe = null;
    /**
     * Changed only in the shrink-game-view branches, each followed by a layout request on the game
     * view.
     */
    public boolean m_visible = false;

	
	
	public GluVideoView(Context context) {
		super(context);
		
		init();
	}
	
	private boolean handleKeyEvent(int keyCode) {
		boolean returnFlag = false;
		
		// These four keys are consumed even when skipping is off. Both key down and key up call
		// destroyVideo; the second call does nothing because the flag is already cleared.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_SEARCH:
				returnFlag = true;
				
				if (m_touchSkippable) {
					destroyVideo();
				}
				
				break;
		}
		
		return returnFlag;
	}
	
	private void init() {
        Debug.log("Creating the video view...");

        instance = this;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        // The view starts hidden; the game-view branch is skipped while GluView.instance is still
        // null.
        setViewGone();
	}
	
	private void setViewGone() {
		setVisibility(View.INVISIBLE);
		
		if (GluView.instance != null) {
            Debug.log("setViewGone");
			if (GluUtil.shouldHideGameView()) {
				GluView.instance.setVisibility(View.VISIBLE);
			}
            else if (GluUtil.shouldShrinkGameView()) {
                m_visible = false;
                GluView.instance.requestLayout();
            }
			
            //Bring interface and overlay to top
            if (GluCanvasOverlayGroup.instance != null) { 
                GluCanvasOverlayGroup.instance.setVisibility(View.VISIBLE);
                // The overlay is raised first and GlobalNav second, so GlobalNav ends up topmost.
                GameLet.instance.gameViewParent.bringChildToFront(GluCanvasOverlayGroup.instance);
                GameLet.instance.gameViewParent.bringChildToFront(GlobalNav.instance);
            }
			
			GluView.instance.requestFocus();
		}
	}
	
	private void setViewVisible() {
		if (GluUtil.shouldHideGameView()) {
			GluView.instance.setVisibility(View.INVISIBLE);
		}
        else if (GluUtil.shouldShrinkGameView()) {
            m_visible = true;
            GluView.instance.requestLayout();
        }
		
		// Unlike setViewGone, no null checks are made, so the game view and overlay must already
		// exist.
		GluCanvasOverlayGroup.instance.setVisibility(View.INVISIBLE);
		
		setVisibility(View.VISIBLE);
        Debug.log("setViewVisible");
		requestFocus();
	}
	
	public void destroyVideo() {
		// The flag makes repeated calls harmless.
		if (m_videoPendingOrActive) {
			stopPlayback();
			setViewGone();
			
			if (m_deleteMe != null && m_deleteMe.exists()) {
				Debug.log("GVV: Deleting tmp video file");
				m_deleteMe.delete();
				m_deleteMe = null;
			}
			
			m_videoPendingOrActive = false;
		}
	}
	
	public boolean initVideo() {
		// Returns false unless setActiveMovie has found an existing file.
		if (!m_videoPendingOrActive) {
			return false;
		}
		
		setViewVisible();
		
		setVideoPath(m_activeMovieFilename);
		start();
		
		return true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		Debug.log("Video playback completed normally.");
		
		destroyVideo();
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		Debug.log("Video playback failed with error: framework_err=" + framework_err + "  impl_err=" + impl_err);

		destroyVideo();
		
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return handleKeyEvent(keyCode);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKeyEvent(keyCode);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !m_touchSkipPressed) {
			m_touchSkipPressed = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP && m_touchSkipPressed) {
			m_touchSkipPressed = false;
			
			if (m_touchSkippable) {
				destroyVideo();
			}
		}
		
		// Every touch is consumed, including while skipping is off.
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		//Lose focus -> remove the video view
		if (!hasWindowFocus) {
			destroyVideo();
		}
	}
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		//Covered by another view -> remove the video view
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			destroyVideo();
		}
	}
	
	public void pauseVideo() {
		// Pauses only while actually playing a pending or active movie.
		if (isPlaying() && m_videoPendingOrActive) {
			pause();
		}
	}
	
	public void resumeVideo() {
		if (m_videoPendingOrActive) {
			start();
		}
	}
	
	public boolean setActiveMovie(String relativeFilename) {
		boolean result = false;
		
		// With the GPK left packed, the movie is found by name in the special-resource list and
		// read in place.
		if (Device.DO_NOT_UNPACK_GPK) {
			relativeFilename = GluUtil.getRelativeFilename(relativeFilename);
			
			final int numSpecialRes = GameLet.SPECIAL_RES_FILENAME_ARRAY.length;
			int indexInFilenameArray = -1;
			
			for (int i = 0; i < numSpecialRes; i++) {
				if (GameLet.SPECIAL_RES_FILENAME_ARRAY[i].equals(relativeFilename)) {
					indexInFilenameArray = i;
					break;
				}
			}
			
			if (indexInFilenameArray == -1) {
				Debug.log("WARNING: Movie " + relativeFilename + " doesn't exist in GPK!");
				return result;
			}
			
			int offset = 0;
			
			// Offset is the sum of the sizes before the match: sizes 100, 250, 40 and index 2 give
			// offset 350 and length 40.
			for (int i = 0; i < indexInFilenameArray; i++) {
				offset += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
			}
			
			final int length = GameLet.SPECIAL_RES_FILESIZE_ARRAY[indexInFilenameArray];
			
			result = setActiveMovie(GluDownloadResMgr.GPK_FILENAME, offset, length, true);
		}
		else {
			result = setActiveMovie(relativeFilename, 0, 0, false);
		}
		
		return result;
	}
	
	public boolean setActiveMovie(String relativeFilenameOrDevicePackFile, int offset, int length, boolean fromGPK) {
		// Stored in fields inherited from ModifiedVideoView; the standalone path stores 0 and 0.
		m_offset = offset;
		m_length = length;
		
		File videoFile = null;
		
		if (fromGPK) {
			Debug.log("Getting movie from GPK.");
			videoFile = new File(relativeFilenameOrDevicePackFile);
		}
		else {
			Debug.log("Movie is standalone file.");
			
			videoFile = GluDownloadResMgr.instance.getSecondaryFile(relativeFilenameOrDevicePackFile);
			
			// Files in app-private storage are copied to the SD card, and the copy is marked for
			// deletion.
			if (videoFile.getAbsolutePath().startsWith("/data/data/")) {
				if (!GluUtil.copyVideoToSDCard(videoFile)) {
					return false;
				}
				else {
					videoFile = GluUtil.getSDVideoFile();
					m_deleteMe = videoFile;
				}
			}
		}
		
		if (videoFile != null && videoFile.exists()) {
			m_videoPendingOrActive = true;
			m_activeMovieFilename = videoFile.getAbsolutePath();
			
			Debug.log("Active movie filename: " + m_activeMovieFilename);
		}
		else {
			m_videoPendingOrActive = false;
			m_activeMovieFilename = null;
		}
		
		// The return value shows only that a File was obtained; whether it exists is reported
		// through m_videoPendingOrActive.
		return videoFile != null;
	}
	
	public boolean videoPlaybackActiveOrPending() {
		return m_videoPendingOrActive;
	}
}
