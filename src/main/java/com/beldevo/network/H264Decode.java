/*
 * Wraps a native decoder behind a handle that initDecode creates and cleanup destroys.
 * decodeOneFrame passes the input and output buffers plus the expected size to the native code,
 * and the getters read results from the same handle. Only initDecode, cleanup and decodeOneFrame
 * serialize on the mutex.
 */
package com.beldevo.network;

public class H264Decode {
	private long H264DecodeHandle = 0;
	private Object mutex = new Object();
	
	public int initDecode(){
		synchronized(mutex) {
			H264DecodeHandle = Initialize();
		}
		// Reports 1 when the native library returned a nonzero handle and 0 otherwise, so 0 means
		// no decoder was created.
		return H264DecodeHandle == 0 ? 0 : 1;
	}
	
	public void cleanup(){
		synchronized(mutex) {
			Destroy(H264DecodeHandle);
		}
	}
	
	public int decodeOneFrame(byte[] pInputBuffer, int iInputLength, int iVideoWidth, int iVideoHeight, byte[] pOutBuffer){	
		synchronized(mutex) {
			return DecodeOneFrame(H264DecodeHandle, pInputBuffer, iInputLength, iVideoWidth, iVideoHeight, pOutBuffer);
		}
	}
	
	public int getDecodeResult(){
		return GetDecodeResult(H264DecodeHandle);
	}
	
	public int getWidth(){
		return GetWidth(H264DecodeHandle);
	}
	
	public int getHeight(){
		return GetHeight(H264DecodeHandle);
	}
		
	private static native long Initialize();
			
	private static native void Destroy(long H264DecodeHandle);
	
	private static native int DecodeOneFrame(long H264DecodeHandle, byte[] pInputBuffer, int iInputLength, int iVideoWidth, int iVideoHeight, byte[] pOutBuffer);
	
	private static native int GetDecodeResult(long H264DecodeHandle);
	
	private static native int GetWidth(long H264DecodeHandle);
	
	private static native int GetHeight(long H264DecodeHandle);
		
	static{
		System.loadLibrary("H264Decode");
	}
}
