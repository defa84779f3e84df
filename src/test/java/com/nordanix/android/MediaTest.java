/*
 * Checks PCM sound, MP3 music, voice playback, vibration and movies as the engine drives them
 * through GluJNICallback on the GL thread, observed through Robolectric shadows. setUp makes every
 * MediaPlayer source report a 1000 ms duration, records the last player created, and names each
 * file descriptor source "fd@offset" so a test can see which byte offset a player opened. PCM
 * buffers arrive asynchronously, so those tests collect them with ShadowAudioTrack listeners and
 * poll with real sleeps. Media files are 4000 zero bytes, which the shadows play like any content.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Sound, music, vibration and movies as the engine (its stand-in, or a call on the GL
 * thread as the engine makes it) asks for them in the game. MediaPlayer sources are registered by
 * the offset they are opened at (any file).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	private GameHost m_host;
	/**
	 * The shadow of the most recently created MediaPlayer, set by the create listener in setUp.
	 */
	private ShadowMediaPlayer m_lastPlayer;

	@Before
	public void setUp()
	{
		// Only the offset is kept, so two sources differ only by where they were opened.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		// Duration 1000 ms with no preparation delay, so idling the looper for 1500 ms runs any
		// player to completion.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> m_lastPlayer = shadow);
	}

	@After
	public void tearDown()
	{
		// The flag is static; resetting it keeps the packed-movie test from changing later tests.
		Device.DO_NOT_UNPACK_GPK = false;
	}

	/** Starts the program and enters the game on a screen big enough for movies. */
	private void startGame()
	{
		// A 480x800 dp screen; a tap at (240, 400) lands in its centre.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		m_host = GameHost.start();
		m_host.enterGame();
		m_host.frames(2);
	}

	/**
	 * Same pattern as movie: the result comes out through an array, a null name stays null, and
	 * the UI looper is idled afterwards.
	 */
	private int mp3(int event, int param, String name)
	{
		int[] result = new int[1];
		m_host.onGlThread(() -> result[0] = GluJNICallback.mp3Event(event, param, name == null ? null : name.getBytes()));
		m_host.idle();
		return result[0];
	}

	private int movie(int event, int param, String name)
	{
		int[] result = new int[1];
		m_host.onGlThread(() -> result[0] = GluJNICallback.movieEvent(event, param, name == null ? null : name.getBytes()));
		m_host.idle();
		return result[0];
	}

	private File saveFile(String name) throws Exception
	{
		File f = new File(GluUtil.getLocalSaveDirectory(), name);
		// Four kilobytes of zeros; the players only need the file to open.
		Files.write(f.toPath(), new byte[4000]);
		return f;
	}

	/**
	 * Polls every 10 ms for up to 5 s of wall-clock time and reports whether at least count
	 * buffers arrived.
	 */
	private static boolean waitFor(List<byte[]> written, int count)
	{
		long end = System.currentTimeMillis() + 5000;
		while (written.size() < count && System.currentTimeMillis() < end)
		{
			SystemClock.sleep(10);
		}
		return written.size() >= count;
	}

	/**
	 * True if any byte is non-zero; an empty or all-zero buffer counts as silence.
	 */
	private static boolean sounds(byte[] pcm)
	{
		for (byte b : pcm)
		{
			if (b != 0)
			{
				return true;
			}
		}
		return false;
	}

	/** The engine's PCM reaches the track; losing focus pauses it, regaining it plays again. */
	@Test
	public void enginePcmIsPlayedAndPausedWithTheGame()
	{
		// CopyOnWriteArrayList lets the listener add from the audio thread while the test reads
		// and clears.
		List<byte[]> written = new CopyOnWriteArrayList<>();
		// Clones each buffer so the copy keeps what was written.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.clone());
		ShadowAudioTrack.addAudioDataListener(listener);
		try
		{
			startGame();
			assertTrue(waitFor(written, 3));
			assertTrue(written.stream().anyMatch(MediaTest::sounds));

			// 100 ms lets writes already under way finish; after clearing, 200 ms with no new
			// buffers shows the track is paused.
			m_host.controller.windowFocusChanged(false);
			SystemClock.sleep(100);
			written.clear();
			SystemClock.sleep(200);
			assertEquals(0, written.size());

			m_host.controller.windowFocusChanged(true);
			// One frame after regaining focus, buffers flow again.
			m_host.frames(1);
			assertTrue(waitFor(written, 3));
		}
		finally
		{
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** While other music plays the game's PCM is silence, until the user turns sound on. */
	@Test
	public void otherMusicSilencesThePcmUntilTheUserTurnsSoundOn()
	{
		List<byte[]> written = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.clone());
		ShadowAudioTrack.addAudioDataListener(listener);
		try
		{
			AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
			// Set before startGame so the game sees other music playing from the start.
			shadowOf(audio).setIsMusicActive(true);
			startGame();
			int[] playing = new int[1];
			m_host.onGlThread(() -> playing[0] = GluJNICallback.soundEvent(DeviceSound.SOUND_EVENT_IS_OEM_AUDIO_PLAYING, 0, null));
			assertEquals(1, playing[0]);
			assertTrue(waitFor(written, 3));
			assertFalse(written.stream().anyMatch(MediaTest::sounds));

			// The list is cleared after the event, so the next buffers must contain sound.
			m_host.onGlThread(() -> GluJNICallback.soundEvent(DeviceSound.SOUND_EVENT_USER_TURNED_SOUND_ON, 0, null));
			written.clear();
			assertTrue(waitFor(written, 2));
			assertTrue(written.stream().anyMatch(MediaTest::sounds));
		}
		finally
		{
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
	}

	/** A named MP3 from the save folder plays, pauses, resumes and stops. */
	@Test
	public void musicPlaysPausesResumesAndStops() throws Exception
	{
		startGame();
		saveFile("theme.mp3");
		mp3(DeviceSound.MP3_EVENT_PLAY, 1, "theme.mp3");
		assertEquals(1, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
		mp3(DeviceSound.MP3_EVENT_PAUSE, 0, null);
		assertEquals(0, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
		mp3(DeviceSound.MP3_EVENT_RESUME, 0, null);
		assertEquals(1, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
		mp3(DeviceSound.MP3_EVENT_STOP, 0, null);
		assertEquals(0, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
	}

	/** DeviceSound.stopAndDestroyMP3 clears the paused flag: a track started after a pause is paused with the game. */
	@Test
	public void trackStartedAfterAPauseStopsWhenTheGameIsSuspended() throws Exception
	{
		startGame();
		saveFile("theme.mp3");
		saveFile("battle.mp3");
		mp3(DeviceSound.MP3_EVENT_PLAY, 1, "theme.mp3");
		mp3(DeviceSound.MP3_EVENT_PAUSE, 0, null);
		mp3(DeviceSound.MP3_EVENT_PLAY, 1, "battle.mp3");
		assertEquals(1, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
		// Losing focus must pause the second track even though the first was paused before it
		// started.
		m_host.controller.windowFocusChanged(false);
		assertEquals(0, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
	}

	/** With music disabled, play does nothing until it is enabled again. */
	@Test
	public void disabledMusicDoesNotPlay() throws Exception
	{
		startGame();
		saveFile("theme.mp3");
		// The disable event makes the next play do nothing; after the enable event the same play
		// starts the track.
		mp3(DeviceSound.MP3_EVENT_SOUND_DISABLED, 0, null);
		mp3(DeviceSound.MP3_EVENT_PLAY, 1, "theme.mp3");
		assertEquals(0, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
		mp3(DeviceSound.MP3_EVENT_SOUND_ENABLED, 0, null);
		mp3(DeviceSound.MP3_EVENT_PLAY, 1, "theme.mp3");
		assertEquals(1, mp3(DeviceSound.MP3_EVENT_IS_MUSIC_PLAYING, 0, null));
	}

	/** Voice playback from the console: a second playback releases the first player, and each ends released. */
	@Test
	public void voicePlaybackReleasesItsPlayers()
	{
		startGame();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Replaces the setUp listener so every player created here is kept.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		GluVOIP.instance.streamVoiceFromFile();
		GluVOIP.instance.streamVoiceFromFile();
		// The second call released the first player at once; the second is released after its 1000
		// ms run ends.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	/** The engine starts and stops the vibrator. */
	@Test
	public void vibrationStartsAndStops()
	{
		startGame();
		Vibrator vibrator = (Vibrator) m_host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Start with a 300 ms duration; (0, 0) then stops it.
		m_host.onGlThread(() -> GluJNICallback.vibrationEvent(1, 300));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		m_host.onGlThread(() -> GluJNICallback.vibrationEvent(0, 0));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	/** A movie shows over the game, plays to its end, and the game view comes back. */
	@Test
	public void movieShowsOverTheGameAndGivesTheGameViewBackAtItsEnd() throws Exception
	{
		startGame();
		saveFile("Gman_intro.3gp");
		assertEquals(1, movie(GluJNICallback.MOVIE_EVENT_PLAY, 0, "Gman_intro.3gp"));
		assertEquals(View.VISIBLE, GluVideoView.instance.getVisibility());
		assertEquals(View.INVISIBLE, GluView.instance.getVisibility());
		assertTrue(GluVideoView.instance.isPlaying());
		// 1500 ms passes the 1000 ms duration, so completion swaps the views back and CHECKACTIVE
		// answers 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.INVISIBLE, GluVideoView.instance.getVisibility());
		assertEquals(View.VISIBLE, GluView.instance.getVisibility());
		assertEquals(0, movie(GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null));
	}

	/** A tap skips the movie only while the engine allows it. */
	@Test
	public void tapSkipsTheMovieOnlyWhenAllowed() throws Exception
	{
		startGame();
		saveFile("Gman_intro.3gp");
		// Skipping off: the first tap leaves the movie active; with the flag set to 1 the second
		// tap ends it.
		movie(GluJNICallback.MOVIE_EVENT_SET_TOUCH_SKIPPABLE, 0, null);
		movie(GluJNICallback.MOVIE_EVENT_PLAY, 0, "Gman_intro.3gp");
		tapVideo();
		assertEquals(1, movie(GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null));
		movie(GluJNICallback.MOVIE_EVENT_SET_TOUCH_SKIPPABLE, 1, null);
		tapVideo();
		assertEquals(0, movie(GluJNICallback.MOVIE_EVENT_CHECKACTIVE, 0, null));
		assertEquals(View.VISIBLE, GluView.instance.getVisibility());
	}

	private void tapVideo()
	{
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
		{
			// Down then up at the screen centre, marked as a touchscreen event.
			MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 240, 400, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			GluVideoView.instance.dispatchTouchEvent(event);
		}
		m_host.idle();
	}

	/** A movie inside the GPK is played from its byte range. */
	@Test
	public void packedMovieIsPlayedFromItsByteRange() throws Exception
	{
		startGame();
		// Set after startGame, so only this movie lookup reads from the GPK rather than unpacked
		// files.
		Device.DO_NOT_UNPACK_GPK = true;
		// Four kilobytes of zeros at the GPK path; the player only opens it at an offset.
		File gpk = new File(GluDownloadResMgr.GPK_FILENAME);
		Files.write(gpk.toPath(), new byte[4000]);
		// Sums the first three special resource sizes; since entry 3 is Gman_intro.3gp, the sum is
		// where its bytes start.
		int offset = 0;
		for (int i = 0; i < 3; i++)
		{
			offset += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
		}
		assertEquals("Gman_intro.3gp", GameLet.SPECIAL_RES_FILENAME_ARRAY[3]);
		assertEquals(1, movie(GluJNICallback.MOVIE_EVENT_PLAY, 0, "Gman_intro.3gp"));
		assertTrue(GluVideoView.instance.isPlaying());
		// The transform in setUp turns that offset into the data source name the player must have
		// opened.
		assertEquals(DataSource.toDataSource("fd@" + offset), m_lastPlayer.getDataSource());
	}

	/** The movie activity plays the chosen movie full screen and finishes at its end. */
	@Test
	public void movieActivityPlaysAndFinishesAtTheEnd() throws Exception
	{
		startGame();
		saveFile("btg_intro.3gp");
		// Returns true once the file is found in the save folder.
		assertTrue(DeviceMovieActivity.setActiveMovie("btg_intro.3gp"));
		// Marked pending before launch; the activity clears it when the movie ends.
		GameLet.instance.m_dmaVideoPending = true;
		ActivityController<DeviceMovieActivity> dma = Robolectric.buildActivity(DeviceMovieActivity.class).setup();
		assertTrue(DMAVideoView.instance.isPlaying());
		// After the 1000 ms movie ends, the activity finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(dma.get().isFinishing());
		assertFalse(GameLet.instance.m_dmaVideoPending);
	}
}
