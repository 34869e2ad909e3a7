/*
 * Opens one video channel link, asks for a channel with a 16-byte request once the link is up, and
 * then turns the received bytes into frames for a ChannelNetworkInterface owner. ConnectServer
 * creates a SocketAtom with this object as its delegate. The socket then calls back
 * DelegateInterface_ConnectOK, which sends the request, and DelegateInterface_ParseData, which
 * reads the socket's own buffer and advances its read index. The m_bGetHeader flag splits parsing
 * into two stages: one 24-byte FrameHeader first, then length-prefixed frames. Socket errors go
 * straight to the owner.
 */
package com.evbedor.network;

import com.beldevo.network.FrameAtom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChannelNetwork implements DelegateInterface{
	private SocketAtom m_iServerSocket = null;
	private ChannelNetworkInterface m_iDelegate = null;
	/**
	 * False until the 24-byte header of the current link is parsed; ConnectServer resets it for
	 * each new link.
	 */
	private boolean m_bGetHeader = false;
	/**
	 * Sent as the device number of the request in DelegateInterface_ConnectOK.
	 */
	private int m_iChannelID = 0;
	
	public ChannelNetwork(ChannelNetworkInterface iDelegate)
	{
		m_iDelegate = iDelegate;
	}
	
	/**
	 * Fixed 16-byte request of four ints, written by Build in field order.
	 */
	class RequstCMD
	{
		public int  m_iLength;				/* 整个结构的长度 */
	    public int  m_iType;				/* 标示 IRequestCMD 的类型*/
	    public int  m_iBusNo;				/* 总线*/
	    public int  m_iDeviceNo;			/* 设备类型的编号*/
	    
	    RequstCMD()
	    {
	    	m_iLength 		= 0;
	    	m_iType			= 0;
	    	m_iBusNo 		= 0;
	    	m_iDeviceNo 	= 0;
	    }
	    
	    /**
	     * 16 is four 4-byte ints; DelegateInterface_ConnectOK uses it both as the m_iLength field
	     * and as the send length.
	     */
	    public short GetStructSize()
		{
			return 16;
		}
	    
		/**
		 * Returns null if writing fails. The bus number is written without the Tool.ntohl step
		 * that the other three fields get.
		 */
		public byte[] Build()
		{
			byte[] bBuffer = null;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeInt(Tool.ntohl(m_iLength));
				dos.writeInt(Tool.ntohl(m_iType));
				dos.writeInt(m_iBusNo);
				dos.writeInt(Tool.ntohl(m_iDeviceNo));
				
				baos.close();
				dos.close();
			} catch (IOException e) {
				return bBuffer;
			}

			bBuffer = baos.toByteArray();
			
			return bBuffer;
		}
	}
	
	public void DisConnectServer()
	{
		if (m_iServerSocket != null)
		{
			m_iServerSocket.DisconnectServer();
			m_iServerSocket = null;
		}
	}
	
	public boolean ConnectServer(String strIP, int iPort, int iChannelID)
	{
		boolean bResult = false;
		
		m_iChannelID = iChannelID;
		// Each link begins with its own header.
		m_bGetHeader = false;
		
		if (m_iServerSocket != null)
			DisConnectServer();
		
		// Mode 0 dials the given IP and port; mode 1 dials Tool.m_strENetID on the fixed port 202.
		m_iServerSocket = new SocketAtom(this, Tool.m_iConnectionMode);
		
		if (Tool.m_iConnectionMode == 0)
		{
			if (m_iServerSocket.ConnectServer(strIP, iPort))
				bResult = true;
		}
		else if (Tool.m_iConnectionMode == 1)
		{
			if (m_iServerSocket.ConnectServer(Tool.m_strENetID, 202))
				bResult = true;
		}
		else
		{
			/* any other mode reports success without connecting */
			bResult = true;
		}
		
		return bResult;
	}

	@Override
	public boolean DelegateInterface_ParseData(SocketAtomInterface iObject) {
		
		boolean bResult = true;
		
		if (m_bGetHeader == false)
		{
			// A header needs 24 unread bytes; with fewer, the method falls through and returns
			// false without moving the read index.
			if ((m_iServerSocket.m_iBufferWriteIndex - m_iServerSocket.m_iBufferReadIndex) >= FrameHeader.GetStructSize())
			{
				FrameHeader iHeader = FrameHeader.deserialize(m_iServerSocket.m_iFrameBuffer, m_iServerSocket.m_iBufferReadIndex);
				if (iHeader != null)
				{
					m_bGetHeader = true;
					m_iServerSocket.m_iBufferReadIndex = m_iServerSocket.m_iBufferReadIndex + FrameHeader.GetStructSize();
				
					m_iDelegate.ChannelNetworkInterface_GetVideoOK();
					
					return bResult;
				}
			}
		}
		else
		{
			// Each frame starts with a 4-byte total length, then 4 more prefix bytes, then the
			// payload. Example: a length of 108 with 108 bytes buffered gives a 100-byte payload
			// copied from read index + 8, and the read index moves by 108.
			if ((m_iServerSocket.m_iBufferWriteIndex - m_iServerSocket.m_iBufferReadIndex) >= 8)
			{
				byte bLengthBytes[] = new byte[4];
				
				System.arraycopy(m_iServerSocket.m_iFrameBuffer, m_iServerSocket.m_iBufferReadIndex, bLengthBytes, 0, 4);
				int iFrameLength = Tool.bytes2int(bLengthBytes);

				// A length below 8, or a frame that is not yet fully buffered, leaves the bytes in
				// place and returns false.
				if (iFrameLength >= 8 && (m_iServerSocket.m_iBufferWriteIndex - m_iServerSocket.m_iBufferReadIndex) >= iFrameLength)
				{
					FrameAtom iAtom = new FrameAtom(0,iFrameLength - 8, true, 0);
					
					System.arraycopy(m_iServerSocket.m_iFrameBuffer, m_iServerSocket.m_iBufferReadIndex+ 8, iAtom.m_iFrameBuffer, 0, iFrameLength- 8);
					
					m_iServerSocket.m_iBufferReadIndex = m_iServerSocket.m_iBufferReadIndex + iFrameLength;
					
					m_iDelegate.ChannelNetworkInterface_Data(iAtom.m_iFrameBuffer, iAtom.m_iFrameLen);
					
					iAtom.ReleaseFrame();
					
					return bResult;
				}
			}
		}
		
		return false;
	}

	@Override
	public void DelegateInterface_ConnectOK(SocketAtomInterface iObject) {

		// Request of type 3 on bus 0 for m_iChannelID, with a length of 16.
		RequstCMD iRequest = new RequstCMD();
		
		iRequest.m_iLength = iRequest.GetStructSize();
		iRequest.m_iType = 3;
		iRequest.m_iBusNo = 0;
		iRequest.m_iDeviceNo = m_iChannelID;
		
		m_iServerSocket.SendData(iRequest.Build(), iRequest.GetStructSize());
		
	}

	@Override
	public void DelegateInterface_Error(SocketAtomInterface iObject,
			int iErrorCode) {
	
		m_iDelegate.ChannelNetworkInterface_Error(iErrorCode);
	}
}
