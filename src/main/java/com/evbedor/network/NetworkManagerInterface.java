/*
 * Results NetworkManager reports to its owner for the lookup, the device connection and the device
 * login.
 */
package com.evbedor.network;

public interface NetworkManagerInterface {
	public void NetworkManagerInterface_GetDeviceIP_Result(boolean bResult);
	public void NetworkManagerInterface_Connect_Device_Result(boolean bResult);
	public void NetworkManagerInterface_Login_Device_Result(boolean bResult);
}
