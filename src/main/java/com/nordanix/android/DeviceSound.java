package com.nordanix.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;

public class DeviceSound {
	//-----
	// AUDIO EVENTS
	//-----
	final public static int SOUND_EVENT_PAUSE  = 1;
	final public static int SOUND_EVENT_RESUME = 2;
	final public static int SOUND_EVENT_DESTROY = 3;
	final public static int SOUND_EVENT_USER_TURNED_SOUND_ON = 4;
	final public static int SOUND_EVENT_SET_VOLUME = 5;
	final public static int SOUND_EVENT_WRITE_AUDIO_DATA = 6;
	final public static int SOUND_EVENT_IS_OEM_AUDIO_PLAYING = 7;

	//-----
	// MP3 EVENTS
	//-----
	final public static int MP3_SPEAKER_BOTH = 0;
	final public static int MP3_SPEAKER_LEFT = 0;
	final public static int MP3_SPEAKER_RIGHT = 0;

	final public static int MP3_EVENT_PLAY = 1;
	final public static int MP3_EVENT_PAUSE = 2;
	final public static int MP3_EVENT_RESUME = 3;
	final public static int MP3_EVENT_SEEK = 4;
	final public static int MP3_EVENT_STOP = 5;
	final public static int MP3_EVENT_SOUND_DISABLED = 6;
	final public static int MP3_EVENT_SOUND_ENABLED = 7;
	final public static int MP3_EVENT_VOLUME_UP = 8;
	final public static int MP3_EVENT_VOLUME_DOWN = 9;
	final public static int MP3_EVENT_VOLUME_MUTE = 10;
	final public static int MP3_EVENT_VOLUME_MAX = 11;
	final public static int MP3_EVENT_VOLUME_SET = 15;
	final public static int MP3_EVENT_IS_MUSIC_PLAYING = 16;


	public static final int  NOTIFICATION_PERIOD = 2048;

	//-----
	// INTERNAL MEMBERS
	//-----
	public static DeviceSound instance = null;
	private DeviceTrack m_audioTrack = null;
	public Vibrator vibrator = null;
	private int bytesWritten = 0;
	public byte[] m_audioData = null;
	public byte[] m_emptyData = null;
	public AudioManager m_audioManager = null;
	public boolean m_soundForcedByUser = false; // read "Don't automatically disable sound for the user."
	public boolean m_oemAudioPlaying = false; // set by `determineIfAudioPlaying`
	public int m_oemAudioVolume = 0;

	private int m_nativeBitRate = -1;
	private int m_nativeNumChannels = -1;
	private int m_nativeFrequency = -1;

	// Volume of our internal media players:
	private int m_pcmVolumeZeroToTen = 5;

	//-----
	// INTERNAL MEMBERS, MP3 RELATED:
	//-----
	private MediaPlayer m_ourMP3 = null;
	private String m_lastSoundPlayed = null;
	private boolean m_mp3IsPaused = false;
	private boolean m_mp3Enabled = true;
	private float m_leftVolume = 0.5f;
	private float m_rightVolume = 0.5f;
	private boolean m_lowerGameAudioForPrioritySource = false;

	//-----
	// EVENTS
	//-----
	public DeviceSound() {
		// Set before determineIfAudioPlaying, which reads through instance. GameLet.instance must
		// exist.
		instance = this;
		if (vibrator == null) {
			vibrator = (Vibrator) GameLet.instance.getSystemService(Context.VIBRATOR_SERVICE);
		}
		determineIfAudioPlaying();
	}

	private void correctAndSetVolume() {
		// Clamp the MP3 volumes to [0, 1] and apply them to the current player.
		if (m_leftVolume < 0.0f) m_leftVolume = 0.0f; else
			if (m_leftVolume > 1.0f) m_leftVolume = 1.0f;
		if (m_rightVolume < 0.0f) m_rightVolume = 0.0f; else
			if (m_rightVolume > 1.0f) m_rightVolume = 1.0f;

		if (m_ourMP3 != null) {
			if (m_lowerGameAudioForPrioritySource) {
				// While another source has priority, any nonzero volume drops to 0.1 (for example
				// 0.7 becomes 0.1), and zero stays muted.
				m_ourMP3.setVolume((m_leftVolume<=0)?0.0f:0.1f, (m_rightVolume<=0)?0.0f:0.1f);
			} else {
				m_ourMP3.setVolume(m_leftVolume, m_rightVolume);
			}
		}
	}
	private void determineIfAudioPlaying() {
		if (m_audioManager == null) {
			m_audioManager = (AudioManager) GameLet.instance.getSystemService(Context.AUDIO_SERVICE);
		}
		m_oemAudioPlaying = instance.m_audioManager.isMusicActive();
		if (m_oemAudioPlaying) {
			// NOTE: OEM volume is not communicated to game.  Would need to update periodically to do so reliably.
			m_oemAudioVolume = instance.m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	//-----
	// GAMES/EXTERNALLY-DRIVEN EVENTS
	//-----

	// Use with a prioritized source alternate to the game's PCM audio.
	// Drastically lowers game audio volume so the other source stands out.
	public void alternateSourceNeedsAudioFocus(boolean getFocus) {
		m_lowerGameAudioForPrioritySource = getFocus;
		correctAndSetVolume();
		// The PCM track is reapplied too, so the lowered or restored level reaches both outputs.
		setVolume(m_pcmVolumeZeroToTen);
	}

	public void disableMP3() {
		m_mp3Enabled = false;
		stopAndDestroyMP3();
	}
	public void enableMP3() {
		m_mp3Enabled = true;
		resumeMP3();
	}

	public void startManualNotifierThread() {
		if (m_manualNotifierThread == null) {
			m_manualNotifierThread = new ManualAudioTrackNotifier();
			m_manualNotifierThread.start();
		}
	}
	/**
	 * The old thread may finish one more loop after wrapUp. Clearing the field lets a new thread
	 * start at once.
	 */
	public void stopManualNotifierThread() {
		if (m_manualNotifierThread != null) {
			m_manualNotifierThread.wrapUp();
			m_manualNotifierThread = null;
		}
	}
	public ManualAudioTrackNotifier m_manualNotifierThread = null;
	// Periodically asks the native side for more audio data while it is ready.
	public class ManualAudioTrackNotifier extends Thread {
		public static final int NOTIFICATION_TIME_MS = 40;
		public volatile boolean m_matnRunning = true;
		@Override
		public void run() {
			// Stops on wrapUp, when GameLet goes away, or when native is not ready. About 25
			// requests per second at 40 ms each. It does not restart itself.
			while (m_matnRunning && GameLet.instance != null && !GameLet.instance.nativeNotReady()) {
				GluJNI.requestAudioData();
				GluUtil.sleep(NOTIFICATION_TIME_MS);
			}
		}
		public void wrapUp() {
			m_matnRunning = false;
		}
	}

	/**
	 * Allocated only once. Later calls return the first array even when minimumSize is larger.
	 * m_emptyData has the same size and holds silence.
	 */
	public byte[] getAudioDataArray(int minimumSize) {
		if (m_audioData == null) {
			Debug.log("audio array length="+minimumSize);
			m_audioData = new byte[minimumSize];
			m_emptyData = new byte[minimumSize];
			GluUtil.zero(m_emptyData);
		}
		return m_audioData;
	}

	public static boolean isAudioDisabled() {
		// NOTE: Use this to disable minor optimization in native code
		if (instance == null) {
			Debug.log("Audio assumed disabled, DS is null");
			return true;
		}
		if (instance.m_audioTrack == null) {
			Debug.log("Audio assumed disabled, PCM track is null");
			return true;
		}
		Debug.log("Audio is not disabled.");
		return false;
	}

	/**
	 * Requires a DeviceSound to have been constructed.
	 */
	public static boolean isOEMAudioPlaying() {
		return instance.m_oemAudioPlaying;
	}

	public int getPos() {
		return 0;
	}

	/**
	 * Does nothing while a track exists. The parameters are stored so restart() can rebuild the
	 * track. bitRate 16 gives 16-bit, anything else 8-bit. channelCount 2 gives stereo, anything
	 * else mono.
	 */
	public void initAudioPlayback(int bitRate, int channelCount, int nativeFrequency) {
		if (m_audioTrack == null) {
			m_nativeBitRate = bitRate;
			m_nativeNumChannels = channelCount;
			m_nativeFrequency = nativeFrequency;
			int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			if (channelCount == 2) {
				channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}
			int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			if (bitRate == 16) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			}
			int minBufferSize = android.media.AudioTrack.getMinBufferSize(nativeFrequency, channelConfig, audioFormat);
			// Twice the platform minimum, for example 4096 becomes 8192 bytes.
			minBufferSize = minBufferSize * 2;
			m_audioTrack = new DeviceTrack(
				// STREAM_MUSIC will follow consumer controls
				AudioManager.STREAM_MUSIC,
				nativeFrequency,
				channelConfig,
				audioFormat,
				minBufferSize,
				AudioTrack.MODE_STREAM);

			// The volume is applied to the new track first, then MP3 is re-enabled, then the
			// notifier starts pulling native data.
			setVolume(m_pcmVolumeZeroToTen);
			enableMP3();
			startManualNotifierThread();
		}
	}
	public boolean isMP3Enabled() {
		return m_mp3Enabled;
	}
	public boolean isMP3Playing() {
		if (m_ourMP3 == null) {
			return false;
		} else {
			return m_ourMP3.isPlaying();
		}
	}
	public void pause() {
		if (m_audioTrack != null) {
			m_audioTrack.pause();
			stopManualNotifierThread();
			pauseMP3();
		}
	}
	public void pauseAndDisableMP3() {
		pauseMP3();
		m_mp3Enabled = false;
	}
	public void pauseMP3() {
		if (m_ourMP3 == null || m_mp3IsPaused) {
			// This is sometimes the case. Not really an error.
		} else {
			m_ourMP3.pause();
			m_mp3IsPaused = true;
		}
	}
	public void playMP3(String filename, boolean looping) {
		if (isOEMAudioPlaying() && !m_soundForcedByUser) {
			// Device already handling audio. Don't get in the way unless the user insists.
			Debug.log("Attempted to play an MP3 while OEM music playing.");
			return;
		}

		// A different sound (or no player yet) only plays while MP3 is enabled.
		if (!GluUtil.safeString(m_lastSoundPlayed).equals(filename) || m_ourMP3 == null) {
			if (!m_mp3Enabled) {
				return;
			}
		} else {
			if (m_ourMP3.isPlaying()) {
				// MP3 instance requested and playing. Skip it.
				Debug.log("Attempted to play an MP3 already playing.");
				return;
			}
		}

		// The previous player is stopped and released before a new one is opened.
		stopAndDestroyMP3(); // release m_ourMP3
		File f = null;
		int soundStart = 0;
		int soundLen = 0;

		f = GluUtil.findMediaResourceFile(filename);

		if (Device.DO_NOT_UNPACK_GPK) {
			// From here on filename is the relative name, and m_lastSoundPlayed will store that
			// form.
			filename = GluUtil.getRelativeFilename(filename);

			// Locate the file's chunk inside the GPK
			boolean found = false;
			int offsetIndex = 0;
			for (int i = 0; i < GameLet.SPECIAL_RES_FILENAME_ARRAY.length; ++i) {
				if (GameLet.SPECIAL_RES_FILENAME_ARRAY[i].equals(filename)) {
					offsetIndex = i;
					found = true;
					break;
				}
			}
			if (!found) {
				Debug.log("WARNING: Movie "+filename+" doesn't exist in GPK!");
				return;
			} else {
				// The start offset is the sum of the sizes of earlier entries. For sizes [100,
				// 250, 80] and index 2, the start is 350 and the length is 80. Both arrays must
				// follow GPK order.
				for (int i = 0; i < offsetIndex; ++i) {
					soundStart += GameLet.SPECIAL_RES_FILESIZE_ARRAY[i];
				}
				soundLen = GameLet.SPECIAL_RES_FILESIZE_ARRAY[offsetIndex];
			}
			f = new File(GluDownloadResMgr.GPK_FILENAME);
		}

		if (f == null) {
			Debug.log("Sound file not found on any of the potential paths. (local and SD)");
		} else {
			try (FileInputStream fis = new FileInputStream(f)) {
				m_ourMP3 = new MediaPlayer();
				// A length of 0 (not packed, or an empty entry) plays the whole file.
				if (soundLen > 0) {
					m_ourMP3.setDataSource(fis.getFD(), soundStart, soundLen);
				} else {
					m_ourMP3.setDataSource(fis.getFD());
				}
				m_ourMP3.prepare();
				m_ourMP3.setLooping(looping);
				correctAndSetVolume();
				m_ourMP3.start();
				m_lastSoundPlayed = filename;
			} catch (Exception e) {
				Debug.log("MP3 playing failed. Maybe file's corrupt? TODO: Should delete file, have user re-download?\nExists: "+f.exists()+" Filename: "+f.getAbsolutePath(), e);
				// After a failure the player is released, and it and the last name are cleared, so
				// the next request tries again.
				if (m_ourMP3 != null) {
					m_ourMP3.release();
				}
				m_ourMP3 = null;
				m_lastSoundPlayed = null;
			}
		}
	}
	public void restart() {
		// Only acts after a previous init recorded a format and stop() has cleared the track.
		if (m_audioTrack == null && m_nativeBitRate != -1) {
			determineIfAudioPlaying();
			initAudioPlayback(m_nativeBitRate, m_nativeNumChannels, m_nativeFrequency);
		}
	}
	public void resume() {
		if (m_audioTrack != null) {
			m_audioTrack.play();
			startManualNotifierThread();
			resumeMP3();
		}
	}
	public void resumeMP3() {
		if (m_ourMP3 == null) {
			// This is sometimes the case. Not really an error.
			m_mp3IsPaused = false;
		} else {
			if (m_mp3Enabled) { // Sound on? Resume.
				if (m_mp3IsPaused) { // No reason to play something already playing.
					m_ourMP3.start();
					m_mp3IsPaused = false;
				}
			}
		}
	}
	public void seekToMP3(int msec) {
		if (m_ourMP3 != null) {
			m_ourMP3.seekTo(msec);
			// The player needs to be resumed, but don't resume the paused.
			if (!m_mp3IsPaused) {
				m_ourMP3.start();
			}
		}
	}

	public void setOEMAudioNotPlaying() {
		m_oemAudioPlaying = false;
	}
	public void setVolume(int valZeroToTen) {
		m_pcmVolumeZeroToTen = valZeroToTen;
		ModifiedVideoView.setVolume(valZeroToTen);
		if (m_audioTrack != null) {
			// Maps 0..10 onto 0..max, so 5 with max 1.0 gives 0.5. Values above 10 are clamped to
			// max. Negative values are not clamped.
			float val = valZeroToTen * m_audioTrack.getMaxVolume() / 10.0f;
			if (val > m_audioTrack.getMaxVolume()) {
				Debug.log("WARNING: Volume higher than max. Either a floating point error or game doesn't represent volume between 0 and 10.");
				Debug.log("val="+val+"    max="+m_audioTrack.getMaxVolume());
				val = m_audioTrack.getMaxVolume();
			}

			if (m_lowerGameAudioForPrioritySource) {
				// Uses the same priority rule as the MP3 player: nonzero becomes 0.1.
				m_audioTrack.setStereoVolume((val<=0.0f)?0.0f:0.1f, (val<=0.0f)?0.0f:0.1f);
			} else {
				m_audioTrack.setStereoVolume(val, val);
			}
		}
	}
	/**
	 * Disables MP3 as well, so resume() will not restart music. Only restart() rebuilds the track.
	 */
	public void stop() {
		// Turn off the sound.
		pauseAndDisableMP3();
		if (m_audioTrack != null) {
			m_audioTrack.stop();
			stopManualNotifierThread();
			m_audioTrack = null;
		}
	}
	public void stopAndDestroyMP3() {
		m_mp3IsPaused = false;
		if (m_ourMP3 == null) {
			// This is sometimes the case. Not really an error.
		} else {
			m_ourMP3.stop();
			m_ourMP3.release();
			m_ourMP3 = null;
		}
	}

	//-----
	// Vibration:
	//-----
	public void vibrationEvent(boolean eventIsStart, int duration) {
		if (eventIsStart) {
			// The duration is in milliseconds.
			vibrator.vibrate(duration);
		} else {
			vibrator.cancel();
		}
	}

	//-----
	// MP3 events:
	//-----
	public void volumeDownMP3(int speaker) {
		// All three speaker constants are 0, so any of them moves both channels, and other values
		// move neither.
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_LEFT) {
			// Steps of 0.1. The clamp to [0, 1] happens in correctAndSetVolume.
			m_leftVolume -= .1f;
		}
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_RIGHT) {
			m_rightVolume -= .1f;
		}
		correctAndSetVolume();
	}
	public void volumeMaxMP3(int speaker) {
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_LEFT) {
			m_leftVolume = 1.0f;
		}
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_RIGHT) {
			m_rightVolume = 1.0f;
		}
		correctAndSetVolume();
	}
	public void volumeMinMP3(int speaker) {
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_LEFT) {
			m_leftVolume = 0.0f;
		}
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_RIGHT) {
			m_rightVolume = 0.0f;
		}
		correctAndSetVolume();
	}
	public void volumeSetMP3(int volZeroThru100) {
		// Maps 0..100 onto 0..1. Out-of-range input is clamped, so 150 becomes 1.0.
		float volume = volZeroThru100/100.0f;
		m_leftVolume = volume;
		m_rightVolume = volume;
		correctAndSetVolume();
	}
	public void volumeUpMP3(int speaker) {
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_LEFT) {
			m_leftVolume += .1f;
		}
		if (speaker == MP3_SPEAKER_BOTH || speaker == MP3_SPEAKER_RIGHT) {
			m_rightVolume += .1f;
		}
		correctAndSetVolume();
	}

	//-----
	// Audio data: (a little more advanced)
	//-----
	public void writeAudioData(byte[] buf, int length) {
		if (m_audioData == null) {
			// Adopts the first buffer passed in when no array was allocated.
			m_audioData = buf;
		}
		if (m_audioTrack != null) {
			// We always pass the native side data to ensure buffer isn't flooded.
			// We just ignore it when keeping the user from PCM audio.

			byte[] newBuf = (isOEMAudioPlaying() && !m_soundForcedByUser) ? m_emptyData : buf;
			bytesWritten += m_audioTrack.write(newBuf, 0, length);
		}
	}
}
