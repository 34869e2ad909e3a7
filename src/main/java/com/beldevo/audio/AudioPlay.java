/*
 * Plays queued audio frames through an AudioTrack in streaming mode on a background thread.
 * StartAudioPlay opens the track, creates the queue and its lock, and starts the thread.
 * AddAudioFrame appends FrameAtom objects, which the thread writes in arrival order and then
 * releases. StopAudioPlay uses the same flag handshake as capture, then releases any frames still
 * queued and frees the track.
 */
package com.beldevo.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.beldevo.network.FrameAtom;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AudioPlay {
	private AudioTrack m_AudioTrack = null;
	private ArrayList<FrameAtom> m_AudioFrameList = null;
	private ReentrantLock m_AudioFrameListLock = null;
	
	/**
	 * Playing keeps the play thread looping; closing stays true from a stop request until that
	 * thread exits, which StopAudioPlay waits for.
	 */
	private volatile boolean m_bAudioPlaying = false;	
	private volatile boolean m_bAudioCloseing = false;
	
	private int m_iAudioChannel = 0;
	
	public AudioPlay(int iChannel)
	{
		m_iAudioChannel = iChannel;
	}
	
	public boolean StartAudioPlay(int iSampleRateInHz, boolean b8BitWidth, boolean bMono)
	{
		boolean bResult = true;
		// Unlike capture, the encoding follows b8BitWidth, so 8-bit frames are played as 8-bit
		// PCM.
		int iMiniBufferSize = AudioTrack.getMinBufferSize(iSampleRateInHz, 
				bMono ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
				b8BitWidth ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
		
		m_AudioTrack = new AudioTrack( 	AudioManager.STREAM_MUSIC, iSampleRateInHz,
						bMono ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
						b8BitWidth ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
						iMiniBufferSize, AudioTrack.MODE_STREAM);
		
		if(m_AudioTrack == null)
		{
			bResult = false;
		}
		else
		{
			m_AudioFrameListLock = new ReentrantLock();
			if(m_AudioFrameListLock == null)
			{
				bResult = false;
			}
			else
			{				
				m_AudioFrameList = new ArrayList<FrameAtom>();
				if(m_AudioFrameList == null)
				{
					bResult = false;
				}
				else
				{
					m_AudioTrack.play();
					// Set before the thread starts, so a StopAudioPlay that comes first still waits
					// for it.
					m_bAudioPlaying = true;
					StartAudioThread();
				}
			}
		}
		
		return bResult;
	}
	
	public void StopAudioPlay()
	{
		if(m_bAudioPlaying)
		{
			m_bAudioCloseing = true;
			m_bAudioPlaying = false;
			while(m_bAudioCloseing)
			{
				try{
					Thread.sleep(10);
				}
				catch (InterruptedException e){    
				   Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
				}
			}
		}
		
		// Frames still queued were never played; they are released here and the queue is dropped,
		// so a later AddAudioFrame discards its frame.
		if(m_AudioFrameListLock != null)
		{
			m_AudioFrameListLock.lock();
			if(m_AudioFrameList != null)
			{
				while(m_AudioFrameList.size() > 0)
				{
					FrameAtom iFrameAtom = m_AudioFrameList.get(0);
					if(iFrameAtom != null)
					{
						iFrameAtom.ReleaseFrame();
					}
					m_AudioFrameList.remove(0);
				}
				m_AudioFrameList = null;
			}
			m_AudioFrameListLock.unlock();
			m_AudioFrameList = null;
		}
		m_AudioFrameListLock = null;
		
		if(m_AudioTrack != null)
		{
			m_AudioTrack.stop();
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
	}
	
	public void AddAudioFrame(FrameAtom iFrameAtom)
	{
		// Frames that arrive before start or after stop are dropped and not released.
		if(m_AudioFrameListLock != null && m_bAudioPlaying)
		{
			m_AudioFrameListLock.lock();
			if(m_AudioFrameList != null)
			{
				// From here the queue owns the frame: either the play thread or StopAudioPlay
				// calls ReleaseFrame on it.
				m_AudioFrameList.add(iFrameAtom);
			}
			m_AudioFrameListLock.unlock();
		}		
	}
	
	void StartAudioThread()
	{
		String strTheadName = "Audio Play Thread";
		Thread iAudioThread = new Thread(strTheadName){
			@Override
			public void run() {
				while(m_bAudioPlaying && m_AudioFrameList != null)
				{	
					int iSize = 0;
					m_AudioFrameListLock.lock();
					iSize = m_AudioFrameList.size();
					m_AudioFrameListLock.unlock();
					if(iSize > 0)
					{
						m_AudioFrameListLock.lock();
						// Only this thread removes entries while playing and AddAudioFrame only
						// appends, so the head read here is still the head when it is removed
						// below.
						FrameAtom iFrameAtom = m_AudioFrameList.get(0);
						m_AudioFrameListLock.unlock();
						if(iFrameAtom != null)
						{
							// The write happens outside the lock, so AddAudioFrame is not blocked
							// while the track takes the data.
							m_AudioTrack.write(iFrameAtom.m_iFrameBuffer, 0, iFrameAtom.m_iFrameLen);
							iFrameAtom.ReleaseFrame();
						}
						
						m_AudioFrameListLock.lock();
						m_AudioFrameList.remove(0);
						m_AudioFrameListLock.unlock();
					}
				}
				m_bAudioCloseing = false;				
			}
		};
		iAudioThread.start();
	}
	
}
