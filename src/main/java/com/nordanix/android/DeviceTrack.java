/*
 * An AudioTrack that records its bytes per frame and, on each play(), writes one full buffer of
 * silence right after starting.
 */
package com.nordanix.android;

import android.media.AudioFormat;
import android.media.AudioTrack;

class DeviceTrack extends AudioTrack {
	public DeviceTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
		super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
		// Bytes per frame: 16-bit stereo gives 2*2 = 4, and 8-bit mono gives 1.
		if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
			frameSize = 2*getChannelCount();
		} else {
			frameSize = getChannelCount();
		}
	}
	@Override
	public void play() {
		// Prime the track with one buffer of silence
		super.play();
		byte[] initialData = new byte[frameSize*getNativeFrameCount()];
		write(initialData, 0, initialData.length);
		Debug.log("initial audio data length="+initialData.length);
	}
	public int frameSize = 0;
}
