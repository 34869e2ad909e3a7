/*
 * Captures microphone audio as 16-bit PCM on a background thread and passes each chunk it reads to
 * an AudioCaptureInterface delegate. StartCapture builds and starts the AudioRecord, then launches
 * the thread. StopCapture signals the thread through two volatile flags, waits for it to finish
 * and releases the recorder. A ReentrantLock keeps each read and the release from overlapping.
 */
package com.beldevo.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public class AudioCapture {
	private AudioCaptureInterface m_iDelegate = null;
	private AudioRecord m_AudioRecord = null;
	/**
	 * Capturing keeps the thread looping; closing stays true from a stop request until the thread
	 * leaves its loop.
	 */
	private volatile boolean m_bCaptureing = false;
	private volatile boolean m_bCloseing = false;
	private int m_iFrameSize = 0;
	private boolean m_b8BitWidth = false;
	 
	private ReentrantLock m_AudioRecordLock = new ReentrantLock();
	public AudioCapture(AudioCaptureInterface iDelegate){
		m_iDelegate = iDelegate;
	}
	
	public boolean StartCapture(int iSampleRateInHz, boolean b8BitWidth, boolean bMono, int iFrameSize)
	{
		boolean bResult = true;
		m_iFrameSize = iFrameSize;
		m_b8BitWidth = b8BitWidth;
		int iMiniBufferSize = AudioRecord.getMinBufferSize( iSampleRateInHz, 
				bMono ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
				AudioFormat.ENCODING_PCM_16BIT );
		
		// A held lock means a recorder is being set up or read right now, so the call fails rather
		// than build a second one.
		if(m_AudioRecordLock.isLocked())
		{
			bResult = false;
		}
		else
		{
			m_AudioRecordLock.lock();
			m_AudioRecord = new AudioRecord( MediaRecorder.AudioSource.MIC, iSampleRateInHz,
					bMono ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, iMiniBufferSize);
			if ( m_AudioRecord == null || m_AudioRecord.getState() != AudioRecord.STATE_INITIALIZED )
			{
				// A recorder that could not be set up (no microphone, no permission) is let go.
				if ( m_AudioRecord != null )
				{
					m_AudioRecord.release();
					m_AudioRecord = null;
				}
				m_AudioRecordLock.unlock();
				bResult = false;
			}
			else 
			{
				m_AudioRecord.startRecording();
				m_AudioRecordLock.unlock();
				// Set before the thread starts, so a StopCapture that comes first still waits for it.
				m_bCaptureing = true;
				StartCaptureThread();
				System.out.println("Start thead:" + m_AudioRecord.toString());
			}
		}
			
		return bResult;
	}
	
	public void StopCapture()
	{
		if(m_bCaptureing)
		{
			m_bCloseing = true;
			m_bCaptureing = false;
			while(m_bCloseing)
			{
				try{
					Thread.sleep(1);
				}
				catch (InterruptedException e){    
				   Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
				}
			}
		}
		if ( m_AudioRecord != null )
		{
			System.out.println("Stop thead:" + m_AudioRecord.toString());
		}
		// Taken after the wait above; since the thread holds this lock for each read, stop and
		// release never run during a read.
		m_AudioRecordLock.lock();
		if ( m_AudioRecord != null )
		{
			m_AudioRecord.stop();
			m_AudioRecord.release();
			m_AudioRecord = null;
		}
		m_AudioRecordLock.unlock();
	}
	
	/**
	 * Splits each of the first iLen samples into two bytes, low byte first: 0x1234 gives 0x34 then
	 * 0x12, so 160 samples become 320 bytes.
	 */
	byte[] changeShortToByte(short data[], int iLen) {
		byte audio[] = new byte[iLen * 2];
		for (int i = 0; i < iLen; i++) {
			audio[i * 2] = (byte) (data[i] & 0xFF);
			audio[i * 2 + 1] = (byte) ((data[i] >> 8) & 0xFF);
		}
		return audio;
	}
	
	void StartCaptureThread()
	{
		Thread iCaptureThread = new Thread("Audio Capture Thread:" + m_AudioRecord.toString()){
			@Override
			public void run() {
				int iReadSize = 0;
				// Buffers are allocated once and reused, so the raw path hands the delegate the
				// same array each time, while the shorts path hands it a new one.
				byte[] iAudioBuffer = new byte[m_iFrameSize]; 
				short[] iShortAudioBuffer = new short[m_iFrameSize / 2];
				while(m_bCaptureing)
				{
					if(m_b8BitWidth)
					{
						m_AudioRecordLock.lock();
						if(m_AudioRecord != null)
						{
							// With a frame size of 320 this reads up to 160 samples; the lock is
							// dropped before the delegate runs, so a slow callback never holds the
							// recorder.
							iReadSize = m_AudioRecord.read(iShortAudioBuffer, 0, m_iFrameSize / 2);
							m_AudioRecordLock.unlock();
							if ( iReadSize > 0 )
							{
								byte[] tmp = changeShortToByte(iShortAudioBuffer, iReadSize);
								m_iDelegate.AudioCaptureInterface_Data(tmp, iReadSize * 2);
							}
						}
						else
						{
							m_AudioRecordLock.unlock();
							return;
						}
					}
					else
					{	
						m_AudioRecordLock.lock();
						if(m_AudioRecord != null)
						{
							iReadSize = m_AudioRecord.read(iAudioBuffer, 0, m_iFrameSize);
							m_AudioRecordLock.unlock();
							if ( iReadSize > 0 )
							{
								m_iDelegate.AudioCaptureInterface_Data(iAudioBuffer, iReadSize);
							}
						}
						else
						{
							m_AudioRecordLock.unlock();
							return;
						}
					}
				}
				
				m_bCloseing = false;				
			}
		};
		iCaptureThread.start();
	}
}
