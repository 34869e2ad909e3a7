/*
 * Holds one media frame: a buffer with its valid length, plus type, channel, index, key-frame flag
 * and timestamp. Each constructor allocates the buffer at the given length and sets the type;
 * ReleaseFrame drops the buffer once a consumer has used it.
 */
package com.beldevo.network;

public class FrameAtom implements Cloneable {
	
	public boolean 						m_bKeyFrame;
	public int  						m_iFrameType;
	public int                          m_iFrameChannel = 0;
	public int                          m_iFrameIndex = 0;
	
	public long  						m_lFrameTimeStamp;
	
	public byte[]                       m_iFrameBuffer = null;
	public int                          m_iFrameLen = 0;
				
	public FrameAtom(int iChannel, int iBufferLen, long lTimeStamp)
	{
		m_bKeyFrame = false;
		m_iFrameType = ServerDefine.FRAME_AUDIO;
		m_iFrameChannel = iChannel;
		m_lFrameTimeStamp = lTimeStamp;
		m_iFrameLen = iBufferLen;
		m_iFrameBuffer = new byte[iBufferLen];
	}
		
	/**
	 * Video frames take the key-frame flag; the audio and talk forms always leave it false, and
	 * the talk form leaves the channel at 0.
	 */
	public FrameAtom(int iChannel, int iBufferLen, boolean bKeyFrame, long lTimeStamp)
	{
		m_bKeyFrame = false;
		m_iFrameType = ServerDefine.FRAME_VIDEO;
		m_iFrameChannel = iChannel;
		m_bKeyFrame = bKeyFrame;
		m_lFrameTimeStamp = lTimeStamp;
		m_iFrameLen = iBufferLen;
		m_iFrameBuffer = new byte[iBufferLen];
	}
		
	public FrameAtom(int iBufferLen, long lTimeStamp)
	{
		m_bKeyFrame = false;
		m_iFrameType = ServerDefine.FRAME_TALK;
		m_lFrameTimeStamp = lTimeStamp;
		m_iFrameLen = iBufferLen;
		m_iFrameBuffer = new byte[iBufferLen];
	}
		
	public void ReleaseFrame()
	{
		m_iFrameBuffer = null;
		m_iFrameLen = 0;
	}
	
	/**
	 * Object.clone copies fields shallowly, so a clone shares the same buffer array as the
	 * original.
	 */
	@Override
	public FrameAtom clone()   
	{   
		FrameAtom iCloneAtom = null;
	    try   
	    {   
	    	iCloneAtom = (FrameAtom)super.clone();   	    	
	    }   
	    catch(CloneNotSupportedException e)   
	    {   
	      System.out.println("Clone frame failed"); 
	      return null;  
	    }   
		return iCloneAtom;  	   
	}  
}
