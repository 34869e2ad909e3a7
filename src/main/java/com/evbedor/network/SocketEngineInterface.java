/*
 * Transport behind SocketAtom: Connect returns a negative value on failure; DisConnect closes;
 * SendData writes.
 */
package com.evbedor.network;

public interface SocketEngineInterface 
{
	public int Connect(String strAddress, int iPort);
	public void DisConnect();
	public void SendData(byte[] iBuffer, int iBufferLen);
}
