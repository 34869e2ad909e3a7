/*
 * Decodes the 24-byte header that opens a channel stream. It reads six 4-byte fields in order,
 * starting iReadBefore bytes into the array, and decodes each one through Tool.bytes2int.
 */
package com.evbedor.network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class FrameHeader {
	
	public int m_iLength = 0;
	
	public int m_iTyppe = 0;
	
	public int m_iVideoWidth = 0;
	
	public int m_iVideoHeight = 0;
	
	public int m_iReserve1 = 0;
	
	public int m_iReserve2 = 0;
	
	public static short GetStructSize()
	{
		return 24;
	}
	
	/**
	 * Returns null only when the stream throws an IOException. ChannelNetwork takes any non-null
	 * result as a parsed header and then skips GetStructSize bytes.
	 */
	public static FrameHeader deserialize(byte[] data, int iReadBefore)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		FrameHeader daHead = new FrameHeader();
		
		try {
			dis.read(data, 0, iReadBefore);
			
			byte testbyte[] = new byte[4];
			
			dis.read(testbyte, 0, 4);
			daHead.m_iLength = Tool.bytes2int(testbyte);

			dis.read(testbyte, 0, 4);
			daHead.m_iTyppe = Tool.bytes2int(testbyte);
			
			dis.read(testbyte, 0, 4);
			daHead.m_iVideoWidth = Tool.bytes2int(testbyte);
			
			dis.read(testbyte, 0, 4);
			daHead.m_iVideoHeight = Tool.bytes2int(testbyte);

			dis.read(testbyte, 0, 4);
			daHead.m_iReserve1 = Tool.bytes2int(testbyte);
			
			dis.read(testbyte, 0, 4);
			daHead.m_iReserve2 = Tool.bytes2int(testbyte);
			
			bais.close();
			dis.close();
		} catch (IOException e) {
			daHead = null;
		}

		return daHead;
	}
}
