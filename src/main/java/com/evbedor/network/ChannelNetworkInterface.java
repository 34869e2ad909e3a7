/*
 * Callbacks from ChannelNetwork: header parsed, each frame payload with its length, and socket
 * errors.
 */
package com.evbedor.network;

public interface ChannelNetworkInterface {
	public void ChannelNetworkInterface_GetVideoOK();
	public void ChannelNetworkInterface_Data(byte[] bData, int iDataLen);
	public void ChannelNetworkInterface_Error(int iErrorCode);
}
