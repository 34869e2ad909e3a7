package com.evbedor.network;

/**
 * Callback side of an engine: received bytes and error codes are delivered here.
 */
public interface SocketAtomInterface 
{
	/**
	 * 连接服务器
	 * @param strIP	 服务器的IP地址
	 * @param iPort 端口号
	 */
	public boolean ConnectServer(String strIP, int iPort);
	public void DisconnectServer();
	public void SendData(byte[] buffer, int iBufferLen);
	public void ResponseError(int iCode);
	public void RecvData(byte[] buffer, int iBufferLen);
}
