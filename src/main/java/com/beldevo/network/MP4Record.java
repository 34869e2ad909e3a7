/*
 * Records frames into a file through a native library. CreateMP4File opens the file and keeps the
 * returned handle, and WriteMP4File and CloseMp4File use that handle, so CreateMP4File must be
 * called first.
 */
package com.beldevo.network;

public class MP4Record {
	private int RecordHandle = 0;
	private Object mutex = new Object();
	//创建一个录像文件环境
	public int CreateMP4File(String strFileName, int iVideoWidth, int iVideoHeight, int iVideoFPS)
	{
		RecordHandle = createMp4File(strFileName, iVideoWidth, iVideoHeight, iVideoFPS);
		return RecordHandle;
	}
	
	//录像文件写入音视频和音视频信息的	
	public void  WriteMP4File(byte[] framedate, int iFrameLength, long lTimeStamp, int iKeyFrame)
	{
		writeMp4File(RecordHandle, framedate, iFrameLength, lTimeStamp, iKeyFrame);
	}
	
	//检查是否为I帧
	public int CheckIFrame(byte[] framedate, int iFrameLength)
	{
		// Works on the given bytes alone and does not use the record handle, so it can run before
		// a file is created.
		return checkIFrame(framedate, iFrameLength);
	}
	
	//关闭一个录像文件
	public void CloseMp4File()
	{
		closeMp4File(RecordHandle);
	}
	private static native int createMp4File(String strFileName, int iVideoWidth, int iVideoHeight, int iVideoFPS);
	
	private static native void writeMp4File(int RecordHandle, byte[] framedate, int iFrameLength, long lTimeStamp, int iKeyFrame);
	
	private static native int checkIFrame(byte[] framedate, int iFrameLength);
	
	private static native void closeMp4File(int RecordHandle);
		
	static{
		System.loadLibrary("MP4Record");
	}
}
