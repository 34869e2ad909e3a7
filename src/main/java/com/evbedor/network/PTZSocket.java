/*
 * Sends one text command per connection. ConnectServer stores the command and opens a SocketAtom,
 * and DelegateInterface_ConnectOK writes the command with a 4-byte length prefix that counts
 * itself. Replies are never consumed, since DelegateInterface_ParseData returns false, and errors
 * are ignored. In mode 1 it dials Tool.m_strENetID on port 201 instead of the given IP and port.
 */
package com.evbedor.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PTZSocket implements DelegateInterface{
	private SocketAtomInterface m_iServerSocket = null;
	private String m_strCommand = null;
	
	public void DisConnectServer()
	{
		if (m_iServerSocket != null)
		{
			m_iServerSocket.DisconnectServer();
			m_iServerSocket = null;
		}
	}

	public boolean ConnectServer(String strIP, int iPort, String strCommand) 
	{
		boolean bResult = false;
		
		m_strCommand = strCommand;
		
		if (m_iServerSocket != null)
			DisConnectServer();
		
		m_iServerSocket = new SocketAtom(this, Tool.m_iConnectionMode);
			
		if (Tool.m_iConnectionMode == 0)
		{
			if(m_iServerSocket.ConnectServer(strIP, iPort))
				bResult = true;
		}
		else if (Tool.m_iConnectionMode ==1)
		{
			if (m_iServerSocket.ConnectServer(Tool.m_strENetID, 201))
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
		return false;
	}

	@Override
	public void DelegateInterface_ConnectOK(SocketAtomInterface iObject) {
		
		// The total counts the 4 prefix bytes plus the command, so "UP:2" gives 8.
		int iTotalLen = m_strCommand.length() + 4;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			dos.writeInt(Tool.ntohl(iTotalLen));
			dos.write(m_strCommand.getBytes(), 0, m_strCommand.length());
			
			baos.close();
			dos.close();
		} catch (IOException e) {
			return;
		}
		
		m_iServerSocket.SendData(baos.toByteArray(), iTotalLen);
	}

	@Override
	public void DelegateInterface_Error(SocketAtomInterface iObject,
			int iErrorCode) {
	}

}
