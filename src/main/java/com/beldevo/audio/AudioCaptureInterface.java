package com.beldevo.audio;

/**
 * Receives each block of captured microphone PCM; the buffer may be reused after the call returns.
 */
public interface AudioCaptureInterface {
	/**
	 * Only the first iLength bytes hold data; copy them to keep them.
	 */
	public void AudioCaptureInterface_Data(byte[] pBuffer, int iLength);
}
