/*
 * Carries a connection over a java.net.Socket and reports received bytes and errors to its
 * SocketAtomInterface owner. Connect opens the socket, arms a 15-second timer that reports a
 * connect error unless data arrives first, and starts a reader thread that polls available() and
 * passes each read to RecvData. DisConnect clears m_bThreadRun and waits until the reader clears
 * m_bThreadCloseing, then closes the socket and streams. It must not be called from inside
 * RecvData on the reader thread, because the reader would then be the one waiting and the flag
 * would never clear.
 */
package com.evbedor.network;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class TcpSocketEngine implements SocketEngineInterface
{
	private SocketAtomInterface m_iDelegate = null;
	private Socket m_Socket = null;
	private InputStream m_InputHandle = null;
	private DataOutputStream m_OutputHandle = null;
	/**
	 * True while the reader loop should continue; cleared by DisConnect, or by the reader itself
	 * on end of stream or an I/O error.
	 */
	private volatile boolean m_bThreadRun = false;
	/**
	 * Handshake flag: DisConnect sets it and waits, and the reader clears it as its last step.
	 */
	private volatile boolean m_bThreadCloseing = false;
	private Timer m_iConnectTimer = null;
	private TimerTask m_iConnectTask = null;
	private Thread m_iSocketThread = null;
	/**
	 * Reused for every read, so RecvData gets the same array each time and must copy what it keeps
	 * before returning.
	 */
	private byte[] m_ReceiveByte = new byte[2048];
	
	public TcpSocketEngine(SocketAtomInterface iDelegate)
	{
		m_iDelegate = iDelegate;
	}
    
	void StartConnectTimer()
	{
		m_iConnectTimer = new Timer("Connect Timerout Timer");
		m_iConnectTask = new TimerTask()
		{
			@Override
			public void run() 
			{
				m_iDelegate.ResponseError(SocketErrorCode.ERROR_CODE_CONNECT);
			}
		};
		// Fires once after 15000 ms on the timer's own thread; StopConnectTimer cancels both the
		// task and that thread.
		m_iConnectTimer.schedule(m_iConnectTask,15000);
	}
	
	void StopConnectTimer()
	{
		if (m_iConnectTask != null)
        {
			m_iConnectTask.cancel();
			m_iConnectTask = null;
        }
		
		if (m_iConnectTimer != null)
        {
			m_iConnectTimer.cancel();
			m_iConnectTimer = null;
        }
	}

	@Override
	public int Connect(String strAddress, int iPort) 
	{
		try 
		{
			System.setProperty("networkaddress.cache.ttl", "0");
			System.setProperty("networkaddress.cache.negative.ttl", "0");
			
			SocketAddress socketAddress = new InetSocketAddress(strAddress, iPort);
			m_Socket = new Socket();
			// Blocks up to 20000 ms; an unresolvable host ends in the UnknownHostException branch
			// (-2), a refusal or timeout in the IOException branch (-3).
			m_Socket.connect(socketAddress, 20000);
			// Started once connected: a connect that fails late is reported once, by its catch,
			// and a link that answers nothing within 15 seconds is reported by the timer.
			StartConnectTimer();
			m_InputHandle = m_Socket.getInputStream();
			m_OutputHandle = new DataOutputStream(m_Socket.getOutputStream());
			
			if ( m_InputHandle == null || m_OutputHandle == null )
			{
				return -1;
			}
			
			// Set before the thread starts, so a DisConnect that comes first still waits for it.
			m_bThreadRun = true;
			m_iSocketThread = new Thread(null, DataProcessThread, "DataProcessThread");
			m_iSocketThread.start();
			
			System.out.println("Create sockect connecttion: " + strAddress + " Port:" + iPort);
		}
		catch( UnknownHostException e)
		{
			Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
			StopConnectTimer();
			return -2;
		}
		catch(IOException e)
		{
			Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
			StopConnectTimer();
			return -3;
		}
		return 0;
	}

	@Override
	public void DisConnect() 
	{
		StopConnectTimer();
		
		// Waits only when the reader is still running; after an error the reader has already
		// cleared m_bThreadRun, so this goes straight to closing.
		if ( m_bThreadRun )
		{
		    m_bThreadCloseing = true;
		    m_bThreadRun = false;
			// Polls each millisecond; the reader sees the cleared flag on its next pass, which
			// comes fast because it only calls read when bytes are already available.
			while ( m_bThreadCloseing )
			{
				try 
				{
					Thread.sleep(1);
				} 
				catch (InterruptedException e) 
				{
					// Nothing to do
				}
			}
		}
		
		if ( m_Socket != null )
		{
			try 
			{
				// Closing the socket also closes its streams, so the closes below mostly drop the
				// references.
				m_Socket.close();
				m_Socket = null;
				
				if ( m_InputHandle != null )
				{
					m_InputHandle.close();
					m_InputHandle = null;
				}
				
				if ( m_OutputHandle != null )
				{
				    m_OutputHandle.close();
				    m_OutputHandle = null;
				}
			} 
			catch (IOException e) 
			{
				Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
			}
		}
	}

	 public void DataProcess()
     {
         while( m_bThreadRun )
         {
             try
             {
                 // Checking available() first keeps read from blocking, so the loop can notice
                 // m_bThreadRun going false; while idle it loops without sleeping.
                 int iReadLen = m_InputHandle.available();
                 if(iReadLen > 0)
                 {
                	 iReadLen = m_InputHandle.read(m_ReceiveByte);
                     // -1 means the peer closed the stream: the loop stops and the owner gets
                     // ERROR_CODE_BROKEN.
                     if (iReadLen == -1)
                     {
                    	 StopConnectTimer();
                    	 m_bThreadRun = false;
                    	 m_iDelegate.ResponseError(SocketErrorCode.ERROR_CODE_BROKEN);
                         continue;
                     }
                     // Any data counts as an answer, so the 15-second connect error no longer
                     // fires.
                     StopConnectTimer();
                     m_iDelegate.RecvData(m_ReceiveByte, iReadLen);
                 }
             }catch (IOException e)
             {
            	 Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
                 StopConnectTimer();
                 m_bThreadRun = false;
                 m_iDelegate.ResponseError(SocketErrorCode.ERROR_CODE_EXCEPTION);
             }
         }
         
         // Clearing m_bThreadCloseing last is what releases a DisConnect waiting on it.
         m_bThreadRun = false;
		 m_bThreadCloseing = false;
     }
	 
	@Override
	public void SendData(byte[] iBuffer, int iBufferLen) 
	{
		try
		{
			if ( m_OutputHandle != null )
			{
				m_OutputHandle.write(iBuffer, 0, iBufferLen);
				m_OutputHandle.flush();
			}
		}
		catch(IOException e)
        {
			Log.v("Send Error: " + e.getStackTrace()[0].getMethodName(), e.toString());
        }
	}
	
	/**
	 * Same socket setup as Connect but with a caller-given timeout in ms, no connect timer and no
	 * error report; true only when the reader thread was started.
	 */
	public boolean ConnectAdd(String strAddress, int iPort, int time, int opType) 
	{
		boolean bRet = false;
		
		try 
		{
			System.setProperty("networkaddress.cache.ttl", "0");
			System.setProperty("networkaddress.cache.negative.ttl", "0");
			
			SocketAddress socketAddress = new InetSocketAddress(strAddress, iPort);
			m_Socket = new Socket();
			m_Socket.connect(socketAddress, time);
			m_InputHandle = m_Socket.getInputStream();
			m_OutputHandle = new DataOutputStream(m_Socket.getOutputStream());
			m_bThreadRun = true;
			m_iSocketThread = new Thread(null, DataProcessThread, "DataProcessThread");
			m_iSocketThread.start();
			System.out.println("Create sockect connecttion");
			bRet = true;
		}
		catch( UnknownHostException e)
		{
			Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
		}
		catch(IOException e)
		{
			Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
		}

		return bRet;
	}
	
	public Runnable DataProcessThread = new Runnable()
	{
		public void run()
		{
			DataProcess();
		}
	};
}
