/*
 * Carries a SocketAtomInterface's traffic over a native peer-to-peer link from the udt library,
 * addressed by an ID rather than an IP. Connect opens the link, arms a 15-second timeout and
 * starts a receive thread. The thread hands each chunk to the delegate's RecvData and cancels the
 * timeout on the first result. DisConnect closes the native handle and then blocks until the
 * thread clears m_bThreadCloseing on its way out. Failures reach the delegate through
 * ResponseError with a SocketErrorCode.
 */
package com.evbedor.network;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class P2pSocketEngine implements SocketEngineInterface {

	private int m_hP2PSocket = 0;
	private SocketAtomInterface m_iDelegate = null;
	private Timer m_iConnectTimer = null;
	private TimerTask m_iConnectTask = null;
	private Thread m_iSocketThread = null;
	private volatile boolean m_bThreadRun = false;
	private volatile boolean m_bThreadCloseing = false;
	
	/**
	 * The same buffer serves every receive: the array passed to RecvData is refilled by the next
	 * JNIRecv.
	 */
	private byte[] m_ReceiveByte = new byte[2048];

	static {
		try {
			// A failed load is only logged; the native calls below then throw
			// UnsatisfiedLinkError.
			System.loadLibrary("udt");// 先加载libudt.so文件
		} catch (UnsatisfiedLinkError e) {
			Log.e("udt", "System.loadLibrary error!!!! - " + e);
		}
	}

	private static native int JNIStartup();
	private static native int JNICleanup();
	private static native int JNIOpenNat(byte[] iENetID, int iModel);
	private static native int JNICloseNat(int m_hP2PSocket);

	private static native int JNISend(int m_hP2PSocket, byte[] iBuffer, int iBufferLen);
	private static native int JNIRecv(int m_hP2PSocket, byte[] iBuffer, int iBufferLen);

	public P2pSocketEngine(SocketAtomInterface iDelegate) {

		try {

			JNIStartup();// 导入共享库时必须执行JNIStartup()

		} catch (UnsatisfiedLinkError e) {
			Log.e("udt", "load JNIStartup failed! - " + e);
		}

		m_iDelegate = iDelegate;
	}

	void StartConnectTimer()
	{
		m_iConnectTimer = new Timer("Connect Timerout Timer");
		m_iConnectTask = new TimerTask() {
		    @Override
		    public void run() {
		    	m_iDelegate.ResponseError(SocketErrorCode.ERROR_CODE_CONNECT);
		    }
		};
		// Fires ERROR_CODE_CONNECT if no receive result arrives within 15000 ms.
		m_iConnectTimer.schedule(m_iConnectTask, 15000);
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
	public int Connect(String iENetID, int model) {

		try {
		
			m_hP2PSocket = JNIOpenNat(iENetID.getBytes(), model);
			
			// Started once the open has answered, so an open that fails late is reported once.
			StartConnectTimer();
			
			// Set before the thread starts, so a DisConnect that comes first still waits for it.
			m_bThreadRun = true;
			
			m_iSocketThread = new Thread(null, DataProcessThread, "DataProcessThread");
			
			m_iSocketThread.start();
			
			System.out.println("Create p2p connecttion: " + iENetID + "type:" + model);
			
		} catch (Exception e) {

			Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
			
			StopConnectTimer();

			return -4;
		}

		return m_hP2PSocket;

	}

	@Override
	public void DisConnect() {

		StopConnectTimer();
		
		if (m_bThreadRun)
		{
			m_bThreadCloseing = true;
			m_bThreadRun = false;
		}
		
		// The link is closed before the wait, so a receive that waits for data ends.
		if (m_hP2PSocket != 0)
		{
			try {
				JNICloseNat(m_hP2PSocket);
				m_hP2PSocket = 0;
			} catch (Exception e) {
				Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
			}
		}
		
		// Spins until DataProcess clears the flag on exit. When no thread was running the flag was
		// never set, so this returns at once.
		while (m_bThreadCloseing)
		{
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
		
	}
	
	public Runnable DataProcessThread = new Runnable() {
	    
		@Override
		public void run() {
		    DataProcess();
		  }
	};
	
	public void DataProcess() {

		while (m_bThreadRun)
		{	
			try
			{
				// Reads up to 2048 bytes per call; a negative result ends the loop.
				int iReadLen = JNIRecv(m_hP2PSocket, m_ReceiveByte, m_ReceiveByte.length);
				
				if (iReadLen < 0)
				{
					StopConnectTimer();
					// An open link that DisConnect did not close was lost: the owner is told.
					if (m_bThreadRun && m_hP2PSocket > 0)
					{
						m_iDelegate.ResponseError(SocketErrorCode.ERROR_CODE_BROKEN);
					}
					m_bThreadRun = false;
					continue;
				}
				
				// Any non-negative read ends the connect timeout, the first one included.
				StopConnectTimer();
				
				m_iDelegate.RecvData(m_ReceiveByte, iReadLen);
			} 
			catch (Exception e)
			{
				Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
				
				StopConnectTimer();

				// An exception is reported, but the loop keeps running while m_bThreadRun stays
				// true.
				m_iDelegate.ResponseError(SocketErrorCode.ERROR_CODE_EXCEPTION);
			}
		}

		m_bThreadRun = false;
		// Clearing this flag releases a DisConnect that is waiting in its loop.
		m_bThreadCloseing = false;
	}

	@Override
	public void SendData(byte[] iBuffer, int iBufferLen) {

		try {
			JNISend(m_hP2PSocket, iBuffer, iBufferLen);
		} catch (Exception e) {
			Log.v("Send Error: " + e.getStackTrace()[0].getMethodName(), e.toString());
		}

	}

}
