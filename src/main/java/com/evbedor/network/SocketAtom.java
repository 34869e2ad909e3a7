/*
 * Collects bytes from a socket engine and hands them to a delegate for parsing, while passing
 * connect, send and error calls between the two. The constructor builds a TCP engine for mode 0 or
 * a P2P engine for mode 1 and gives it this object as its callback; any other mode leaves no
 * engine, so connects silently fail and sends do nothing. ConnectServer checks its input and
 * starts a thread that connects and reports the outcome to the delegate. The engine's reader
 * thread calls RecvData, which appends to the frame buffer and calls the delegate's parser until
 * it returns false.
 */
package com.evbedor.network;

/**
 * TCP/IP Client
 */

public class SocketAtom implements SocketAtomInterface
{
	/**
	 * Unread bytes lie between m_iBufferReadIndex and m_iBufferWriteIndex; RecvData may swap in a
	 * larger array, so callers must not hold on to the reference.
	 */
	public byte m_iFrameBuffer[];
	public int m_iBufferWriteIndex;
	public int m_iBufferReadIndex;
	private String m_strIPAddress = null;
	private int m_iPort = 0;
	private volatile SocketEngineInterface m_pSocketHandle = null;
	private DelegateInterface m_iDelegate = null;

	public SocketAtom(DelegateInterface iDelegate, int iMode)
	{
		m_iFrameBuffer = null;
		m_iBufferReadIndex = 0;
		m_iBufferWriteIndex = 0;
		
		if ( iMode == 0 )
		{
			m_pSocketHandle = new TcpSocketEngine(this);
		}
		else if ( iMode == 1 )
		{
			m_pSocketHandle = new P2pSocketEngine(this);
		}
		
		m_iDelegate = iDelegate;
		m_iBufferWriteIndex = 0;
		m_iBufferReadIndex = 0;
		m_iFrameBuffer = new byte[ServerDefine.MAX_BUFFER_SIZE];	
	}
	
	@Override
	public boolean ConnectServer(String strIP, int iPort) 
	{
		// Ports below 80 are refused as well as those above 65535; false means no thread was
		// started.
		if ( (strIP == null) || iPort < 80 || iPort > 65535 )
		{
			return false;
		}
		
		m_strIPAddress = strIP;
		m_iPort = iPort;
		// Connecting runs on its own thread because the TCP engine's Connect blocks for up to 20
		// seconds; true here only means the attempt began, and the result reaches the delegate
		// later.
		Thread iConnectDataThread = new Thread("SOCKET CONNECT:" + iPort)
		{
			public void run()
			{
				RealDataConnect();
			}
		};
		iConnectDataThread.start();
		
		return true;
	}
	
	boolean RealDataConnect() 
	{
		// Reading the volatile field once into a local keeps a concurrent DisconnectServer from
		// nulling it between the check and the call.
		SocketEngineInterface iSocketHandle = m_pSocketHandle;
		// A link closed before this thread ran is not opened.
		if ( iSocketHandle == null )
		{
			return false;
		}
		// Every negative engine code is reported the same way, as ERROR_CODE_CONNECT.
		if ( iSocketHandle.Connect(m_strIPAddress, m_iPort) < 0 )
		{
			this.ResponseError(SocketErrorCode.ERROR_CODE_CONNECT);
			return false;
		}

		m_iDelegate.DelegateInterface_ConnectOK(this);

		return true;
	}

	@Override
	public void DisconnectServer() 
	{
		if ( m_pSocketHandle != null )
		{
			m_pSocketHandle.DisConnect();
			m_pSocketHandle = null;
		}
	}

	@Override
	public void SendData(byte[] buffer, int iBufferLen) 
	{
		if ( m_pSocketHandle != null )
		{
			m_pSocketHandle.SendData(buffer, iBufferLen);
		}
	}

	@Override
	public void ResponseError(int iCode) 
	{
		m_iDelegate.DelegateInterface_Error(this, iCode);
	}

	@Override
	public void RecvData(byte[] buffer, int iBufferLen) 
	{	    
        // Frame Buffer is full
        if ( (m_iBufferWriteIndex + iBufferLen) > ServerDefine.MAX_BUFFER_SIZE )
        {
            // Example: with read index 70000, write index 81000 and a 2048-byte chunk, 83048
            // exceeds 81920, so the 11000 unread bytes move to offset 0 and the chunk is written
            // from 11000.
            int iUnUsedLen = m_iBufferWriteIndex - m_iBufferReadIndex;
        	byte unUsedBuffer[] = new byte[iUnUsedLen];
        	System.arraycopy(m_iFrameBuffer, m_iBufferReadIndex, unUsedBuffer, 0, iUnUsedLen);
        	m_iBufferReadIndex = 0;
        	m_iBufferWriteIndex  = 0;
        	// A unit that outgrows the buffer before it can be parsed makes the buffer grow.
        	if ( iUnUsedLen + iBufferLen > m_iFrameBuffer.length )
        	{
        		// The overflow check above still compares against MAX_BUFFER_SIZE, not the grown
        		// array's length.
        		m_iFrameBuffer = new byte[iUnUsedLen + iBufferLen];
        	}
        	System.arraycopy(unUsedBuffer, 0, m_iFrameBuffer, m_iBufferWriteIndex, iUnUsedLen);
        	m_iBufferWriteIndex += iUnUsedLen;
        }
        System.arraycopy(buffer, 0, m_iFrameBuffer, m_iBufferWriteIndex, iBufferLen);
        m_iBufferWriteIndex += iBufferLen;
        
        boolean bParseStatus = false;
        // One chunk can complete several units, so parsing repeats while the delegate returns
        // true; it has to return false once no full unit remains, or this loop never ends.
        do 
        {
        	bParseStatus = m_iDelegate.DelegateInterface_ParseData(this);
        } while ( true == bParseStatus );
	}
}
