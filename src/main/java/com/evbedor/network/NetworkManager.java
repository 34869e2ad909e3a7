/*
 * Logs in to a device in two hops. ConnectServer connects to a lookup host, and once that link is
 * up it sends a getip2 query with the device ID. The reply line gives the device address, channel
 * count and ports, after which ConnectDevice opens a second SocketAtom and, once it connects,
 * sends the username and password. The device's reply sets m_iDeviceVersion, which later decides
 * whether PTZ and color commands go over a fresh PTZSocket or over the device link. Both sockets
 * share this object as their delegate, so each callback tells them apart by comparing iObject with
 * the two fields.
 */
package com.evbedor.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkManager implements DelegateInterface{
	
	private SocketAtom m_iServerSocket = null;
	private SocketAtom m_iDeviceSocket = null;
	private Timer m_iConnectTimer = null;
	private TimerTask m_iConnectTask = null;
	
	private String m_strDeviceID = null;
	private String m_strUsername = null;
	private String m_strPassword = null;

	private String m_strDeviceIP = null;
	private int m_iDeviceCHCount = 0;
	private int m_iDeviceControlPort = 0;
	private int m_iDeviceDataPort = 0;
	/**
	 * Holds 1 or 2 and is set by the device's login reply; it starts at 2.
	 */
	private int m_iDeviceVersion = 2;
	private PTZSocket m_iPtzSocket = null;
	private NetworkManagerInterface m_iDelegate = null;

	public NetworkManager(NetworkManagerInterface iDelegate) 
	{
		m_iDelegate = iDelegate;
	}
	
	public void DisConnectServer()
	{
		if (m_iServerSocket != null)
		{
			m_iServerSocket.DisconnectServer();
			m_iServerSocket = null;
		}
	}
	
	public boolean ConnectServer(String strDeviceID, String strUsername, String strPassword)
	{
		boolean bResult = false;
		
		// Tool.m_strENetID is the shared ID that mode 1 connections in ConnectDevice,
		// ChannelNetwork and PTZSocket dial.
		Tool.m_strENetID = strDeviceID;
		
		m_strDeviceID = strDeviceID;
		
		m_strUsername = strUsername;
		
		m_strPassword = strPassword;
		
		if (m_iServerSocket != null)
			DisConnectServer();
		
		// The lookup link uses mode 0 whatever Tool.m_iConnectionMode is.
		m_iServerSocket = new SocketAtom(this, 0);
		
		if (m_iServerSocket.ConnectServer("lookup.example", ServerDefine.SERVER_PORT))
			bResult = true;
		
		return bResult;
	}
	
	public void DisConnectDevice()
	{
		StopConnectTimer();
		
		if (m_iDeviceSocket != null)
		{
			m_iDeviceSocket.DisconnectServer();
			m_iDeviceSocket = null;
		}
	}
	
	public int GetChannelCount()
	{
		return m_iDeviceCHCount;
	}
	
	public String GetChannelIP()
	{
		return m_strDeviceIP;
	}
	
	public int GetChannelDataPort()
	{
		return m_iDeviceDataPort;
	}
	
	/**
	 * In mode 0 it dials the IP and control port taken from the lookup reply; in mode 1 it dials
	 * Tool.m_strENetID on port 201.
	 */
	public boolean ConnectDevice()
	{
		boolean bResult = false;
		
		if (m_iDeviceSocket != null)
			DisConnectDevice();
		
		m_iDeviceSocket = new SocketAtom(this, Tool.m_iConnectionMode);
		
		if (Tool.m_iConnectionMode == 0)
		{
			if (m_iDeviceSocket.ConnectServer(m_strDeviceIP, m_iDeviceControlPort))
				bResult = true;
		}
		else if (Tool.m_iConnectionMode == 1)
		{
			if (m_iDeviceSocket.ConnectServer(Tool.m_strENetID, 201))
				bResult = true;
		}
		else
		{
			/* any other mode reports success without connecting */
			bResult = true;
		}

		return bResult;
	}
	
	public void SendPTZCommand(String strCommand, int iChannelID)
	{
		String strSendMsg = strCommand + ":" + iChannelID;
		
		// Version 1 devices get each command on a new PTZSocket; other devices get it over the
		// open device link.
		if (m_iDeviceVersion == 1)
		{
			m_iPtzSocket = new PTZSocket();
			m_iPtzSocket.ConnectServer(m_strDeviceIP, m_iDeviceControlPort, strSendMsg);
		}
		else
		{
			// The length prefix counts its own 4 bytes plus the message, so "UP:2" gives 8.
			int iTotalLen = strSendMsg.length() + 4;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeInt(Tool.ntohl(iTotalLen));
				dos.write(strSendMsg.getBytes(), 0, strSendMsg.length());
				
				baos.close();
				dos.close();
			} catch (IOException e) {
				return;
			}
			m_iDeviceSocket.SendData(baos.toByteArray(), iTotalLen);
		}
	}
	
	public void SendColorCommand(String strCommand, int iChannelID, int iValue)
	{
		// Uses the same framing as SendPTZCommand with the value appended; "B:1:50" gives a total
		// of 10.
		String strSendMsg = strCommand + ":" + iChannelID + ":" + iValue;
		
		if (m_iDeviceVersion == 1)
		{
			m_iPtzSocket = new PTZSocket();
			m_iPtzSocket.ConnectServer(m_strDeviceIP, m_iDeviceControlPort, strSendMsg);
		}
		else
		{
			int iTotalLen = strSendMsg.length() + 4;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeInt(Tool.ntohl(iTotalLen));
				dos.write(strSendMsg.getBytes(), 0, strSendMsg.length());
				
				baos.close();
				dos.close();
			} catch (IOException e) {
				return;
			}
			m_iDeviceSocket.SendData(baos.toByteArray(), iTotalLen);
		}
	}
	
	@Override
	public boolean DelegateInterface_ParseData(SocketAtomInterface iObject) {

		boolean bResult = true;
		
		if (iObject == m_iServerSocket)
		{
			if ((m_iServerSocket.m_iBufferWriteIndex - m_iServerSocket.m_iBufferReadIndex) > 0)
			{
				// Only a complete line is handled; without a newline it returns false and leaves
				// the bytes unread.
				String strMessage = new String(m_iServerSocket.m_iFrameBuffer, m_iServerSocket.m_iBufferReadIndex, m_iServerSocket.m_iBufferWriteIndex - m_iServerSocket.m_iBufferReadIndex);
				
				if (strMessage.indexOf("\n") != -1)
				{
					strMessage = strMessage.substring(0, strMessage.indexOf("\n"));
					
					System.out.println(strMessage);

					// The reply is split on colons: index 0 is the device IP, 1 the channel count,
					// 3 the control port and 4 the data port. For example, "host:8:x:6000:6001"
					// gives 8 channels, control port 6000 and data port 6001.
					String[] strInfo = strMessage.split(":");
					
					m_strDeviceIP 			= strInfo[0];
					m_iDeviceCHCount 		= Integer.parseInt(strInfo[1]);
					m_iDeviceControlPort 	= Integer.parseInt(strInfo[3]);
					m_iDeviceDataPort 		= Integer.parseInt(strInfo[4]);
					
					m_iDelegate.NetworkManagerInterface_GetDeviceIP_Result(true);
					
					// The device link is opened from inside this callback. Only a failed start is
					// reported here; success shows up later through the login reply.
					if (ConnectDevice() == false)
					{
						 m_iDelegate.NetworkManagerInterface_Connect_Device_Result(false);
					}
					
					// Everything buffered is discarded, including any bytes after the newline.
					m_iServerSocket.m_iBufferReadIndex = m_iServerSocket.m_iBufferReadIndex + (m_iServerSocket.m_iBufferWriteIndex - m_iServerSocket.m_iBufferReadIndex);
					
					return bResult;
				}
			}
		}
		else if (iObject == m_iDeviceSocket)
		{
			
			if ((m_iDeviceSocket.m_iBufferWriteIndex - m_iDeviceSocket.m_iBufferReadIndex) >= Command.GetStructSize())
			{
				Command iCMD = Command.deserialize(m_iDeviceSocket.m_iFrameBuffer, m_iDeviceSocket.m_iBufferReadIndex);
				
				// A reply needs a length of at least 4 and all of its bytes buffered. The text
				// follows the 4-byte prefix, so a length of 7 carries "OK2".
				if (iCMD != null && iCMD.m_iCommandLength >= Command.GetStructSize() && (m_iDeviceSocket.m_iBufferWriteIndex - m_iDeviceSocket.m_iBufferReadIndex) >= iCMD.m_iCommandLength)
				{
					String strResult = new String(m_iDeviceSocket.m_iFrameBuffer, m_iDeviceSocket.m_iBufferReadIndex + Command.GetStructSize(), iCMD.m_iCommandLength - Command.GetStructSize());
					
					// Exactly "OK2" selects version 2, any other text containing "OK" selects
					// version 1, and anything else is a failed login.
					if (strResult.compareTo("OK2") == 0)
					{
						m_iDeviceVersion = 2;
						m_iDelegate.NetworkManagerInterface_Login_Device_Result(true);
					}
					else if (strResult.indexOf("OK") != -1)
					{
						m_iDeviceVersion = 1;
						m_iDelegate.NetworkManagerInterface_Login_Device_Result(true);
					}
					else
					{
						m_iDelegate.NetworkManagerInterface_Login_Device_Result(false);
					}
					
					m_iDeviceSocket.m_iBufferReadIndex = m_iDeviceSocket.m_iBufferReadIndex + (m_iDeviceSocket.m_iBufferWriteIndex - m_iDeviceSocket.m_iBufferReadIndex);
					
					return bResult;
				}
			}
		}
		
		return false;
	}

	@Override
	public void DelegateInterface_ConnectOK(SocketAtomInterface iObject) {

		System.out.println("Connect OK");

		if (iObject == m_iServerSocket)
		{
			// The query ends with a NUL character, which is sent as part of the message.
			String strSendMsg = "getip2?domainname="+m_strDeviceID+"\0";
			
			m_iServerSocket.SendData(strSendMsg.getBytes(), strSendMsg.length());
		}
		else if (iObject == m_iDeviceSocket)
		{
			String strSendMsg = "Username:" + m_strUsername + ",Password:" + m_strPassword;
			byte[] bSendMsg = strSendMsg.getBytes();
			
			// The length is the byte count of the encoded message plus the 4-byte prefix.
			int iTotalLen = bSendMsg.length + 4;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				dos.writeInt(Tool.ntohl(iTotalLen));
				dos.write(bSendMsg, 0, bSendMsg.length);
				
				baos.close();
				dos.close();
			} catch (IOException e) {
				return;
			}
			m_iDeviceSocket.SendData(baos.toByteArray(), iTotalLen);
		}
	}

	@Override
	public void DelegateInterface_Error(SocketAtomInterface iObject,
			int iErrorCode) {

		if (iObject == m_iServerSocket)
		{
			m_iDelegate.NetworkManagerInterface_GetDeviceIP_Result(false);
		}
		else if (iObject == m_iDeviceSocket)
		{
			StopConnectTimer();
			
			m_iDelegate.NetworkManagerInterface_Connect_Device_Result(false);
		}
	}
	
	/**
	 * Reports a failed device connection after 15000 ms unless StopConnectTimer cancels it first;
	 * the callback runs on the Timer's own thread.
	 */
	void StartConnectTimer()
	{
		m_iConnectTimer = new Timer("Connect Timerout Timer");
		m_iConnectTask = new TimerTask() {
		    @Override
		    public void run() {
		    	m_iDelegate.NetworkManagerInterface_Connect_Device_Result(false);
		    }
		};
		m_iConnectTimer.schedule(m_iConnectTask, 15000);
	}
	
	/**
	 * Cancels both the task and the Timer thread, and does nothing when no timer is set.
	 */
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
}
