/*
 * Records voice audio from the microphone into one AMR-NB file in the secure save directory and
 * plays that file back. The constructor stores itself as the static instance. At most one recorder
 * is kept: starting refuses while one exists, and stopping releases and clears it. Playback
 * releases any earlier player before creating a new one. connectToIP and disconnectP2P only write
 * console messages.
 */
package com.nordanix.android;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class GluVOIP{
    public GluVOIP (){
        // Each construction replaces the static instance with the newest object.
        instance = this;
    }

    public static final int TEST_FREQUENCY = 8000;
    public static final int TEST_CHANNELS = 1;
    public static final int TEST_BIT_RATE = 8;
    public static final int VOICE_COMMUNICATION = 7;
    public static final String VOICE_FILE_NAME = "voice";

    private MediaRecorder m_mediaRecorder = null;
    private MediaPlayer m_mediaPlayer = null;

    @SuppressLint("NewApi")
	public int getBestAudioSource() {
        // API level 11 or higher gets the voice-communication source; older platforms fall back to
        // the plain microphone.
        if (GameLet.instance.m_platformVersionI >=  Build.VERSION_CODES.HONEYCOMB) {
            return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        else {
            return MediaRecorder.AudioSource.MIC;
        }
    }

    public static GluVOIP instance = null;

    public final static int VOIP_RECORD_TEST_RECORD = 1;
    public final static int VOIP_RECORD_TEST_STOP_RECORDING = 2;
    public final static int VOIP_RECORD_TEST_PLAYBACK = 3;

    private File getTestFile() {
        return new File(getTestFilename());
    }

    private String getTestFilename() {
        // No separator is inserted, so the directory string must already end with one.
        return GluUtil.getSecureSaveDirectory() + VOICE_FILE_NAME;
    }

    public void connectToIP(String ipAddr) {
        Debug.CONSOLE.logConsole(ipAddr + " provides you with virus laden warez.");
    }

    public void disconnectP2P() {
        Debug.CONSOLE.logConsole("Connection reset by enemy.");
    }

    public void startStreamingVoiceToFile() {
        if (m_mediaRecorder != null) {
            Debug.CONSOLE.logConsole("Media is recording. Stop it first.");
            return;
        }

        m_mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and output file.
        m_mediaRecorder.setAudioSource(getBestAudioSource());
        // the output format has to be set before the encoder
        m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Android ends recording when the file reaches 1 MiB, 1048576 bytes.
        m_mediaRecorder.setMaxFileSize(1024*1024*1L);

        m_mediaRecorder.setOutputFile(getTestFilename());

        try {
            m_mediaRecorder.prepare();
        } catch (Exception e) {
            // On a failed prepare the recorder is released and the field cleared, so a later start
            // can try again.
            m_mediaRecorder.reset();
            m_mediaRecorder.release();
            m_mediaRecorder = null;

            Debug.CONSOLE.logConsole("Stream prepare failed... "+e);
            e.printStackTrace();
            return;
        }
        m_mediaRecorder.start();
        Debug.CONSOLE.logConsole("Starting stream...");
    }

    public void stopStreamingVoiceToFile() {
        if (m_mediaRecorder == null) {
            Debug.CONSOLE.logConsole("Nothing to stop.");
            return;
        }

        try {
            m_mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the recorder is still released below.
            Debug.CONSOLE.logConsole("Stream stop failed... "+e);
        }
        // Reset and release run even when stop threw, and the field is cleared so a new recording
        // can start.
        m_mediaRecorder.reset();
        m_mediaRecorder.release();
        Debug.CONSOLE.logConsole("Streaming stopped and ready.");
        m_mediaRecorder = null;
        // File.length gives 0 when the file does not exist.
        Debug.CONSOLE.logConsole("Length of file: "+getTestFile().length());
    }

    public void streamVoiceFromFile() {

        try {
            // MediaPlayer.create returns null when it cannot open the file. The following start()
            // then throws and lands in the catch. The previous player is released first.
            if (m_mediaPlayer != null) {
                m_mediaPlayer.release();
            }
            // GameLet.instance serves as the Context for opening the file URI.
            m_mediaPlayer = MediaPlayer.create(GameLet.instance, Uri.fromFile(getTestFile()));
            m_mediaPlayer.start();
            // The listener releases the player when playback ends; it is attached after start.
            m_mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            Debug.CONSOLE.logConsole("started playing...");
        } catch (Exception e) {
            Debug.CONSOLE.logConsole("playing failed... "+e);
            e.printStackTrace();
        }
    }
}
