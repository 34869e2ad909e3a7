/*
 * Wraps a native codec library: the constructor obtains a handle from Initialize, and each encode,
 * decode and length query passes that handle to the library. The library is loaded when the class
 * is first initialized.
 */
package com.beldevo.network;

public class G711Codec {
	private long HAudioHandle = 0;	
	public G711Codec(){
		// The handle is kept for the object's lifetime and passed to every native call.
		HAudioHandle = Initialize();
	}
	
	public byte[] DecodeOneAudio(byte[] pInputBuffer, int iInputLength)
	{
		return DecodeOneAudio(HAudioHandle, pInputBuffer, iInputLength);
	}
	
	public int GetDecodeAudioLength()
	{
		return GetDecodeLength(HAudioHandle);
	}
	
	public byte[] EncodeOneAudio(byte[] pInputBuffer, int iInputLength)
	{
		return EncodeOneAudio(HAudioHandle, pInputBuffer, iInputLength);
	}
	
	public int GetEncodeAudioLength()
	{
		return GetEncodeLength(HAudioHandle);
	}
	
	private static native long Initialize();
	
	private static native byte[] DecodeOneAudio(long lAudioHandle, byte[] pInputBuffer, int iInputLength);
	
	private static native byte[] EncodeOneAudio(long lAudioHandle, byte[] pInputBuffer, int iInputLength);
	
	private static native int GetDecodeLength(long lAudioHandle);
	
	private static native int GetEncodeLength(long lAudioHandle);
		
	static{
		System.loadLibrary("G711Codec");
	}
}
