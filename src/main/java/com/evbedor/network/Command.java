/*
 * Reads the 4-byte length that prefixes each device reply. deserialize moves past iReadBefore
 * bytes of the array, decodes the next four with Tool.bytes2int, and returns null only on an
 * IOException.
 */
package com.evbedor.network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class Command{
	public int m_iCommandLength = 0;
	
	public static short GetStructSize()
	{
		return 4;
	}
	
	public static Command deserialize(byte[] data, int iReadBefore)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		Command daHead = new Command();
		
		try {
			dis.read(data, 0, iReadBefore);
									
			byte testbyte[] = new byte[4];
			
			dis.read(testbyte, 0, 4);
			daHead.m_iCommandLength = Tool.bytes2int(testbyte);

		} catch (IOException e) {

			daHead = null;
		}

		return daHead;
	}
}
