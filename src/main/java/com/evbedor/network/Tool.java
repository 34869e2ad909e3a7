/*
 * Static helpers and shared settings, including byte-order conversions for 32-bit ints.
 */
package com.evbedor.network;

public class Tool 
{
	public static int m_iConnectionMode = 0;
	public static String m_strENetID = "";
	
	public static int ntohl( int in ) 
	{
		// Reverses the four bytes, so 0x12345678 becomes 0x78563412; >>> brings the top byte down
		// without sign extension.
		return ( ( in & 0xff ) << 24 ) |
	               ( ( in & 0xff00 ) << 8  ) |
	               ( ( in & 0xff0000 ) >> 8  ) |
	               ( ( in & 0xff000000 ) >>> 24 );
	}
	
	/**
	 * Reads b[0..3] as little-endian, b[0] lowest, so {1,0,0,0} gives 1; b needs at least four
	 * bytes.
	 */
	public static int bytes2int(byte[] b) 
    {
        int mask = 0xff;
        int res = 0;
 
        for (int i = 0; i < 4; i++) 
        {
            res <<= 8;
            int temp = b[3 - i] & mask;
            res |= temp;
        }
        return res;
    }
}
