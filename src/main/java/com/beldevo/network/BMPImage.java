package com.beldevo.network;

/**
 * Holds one decoded picture as BMP rows (bottom row first) of RGB565 pixels, two bytes each, low
 * byte first, ready to be copied into an RGB_565 bitmap.
 */
public class BMPImage {
	/**
	 * Null after RelaseBitmap, which makes BMPImagePutDate do nothing.
	 */
	private byte[] m_iImageBuffer = null;

	/**
	 * Two bytes per pixel; 320x240 gives 153600 bytes.
	 */
	public BMPImage(int iWidth, int iHeight) {
		m_iImageBuffer = new byte[iWidth * iHeight * 2];
	}

	/**
	 * Takes packed 24-bit RGB (R, G, B; rows top down) of the given size.
	 */
	public void BMPImagePutDate(byte[] pRGBBuffer, int iWidth, int iHeight) {
		if (m_iImageBuffer == null) {
			return;
		}
		for (int y = 0; y < iHeight; y++) {
			int iIn = y * iWidth * 3;
			// Input row y lands at row iHeight-1-y, so the top row is stored last.
			int iOut = (iHeight - 1 - y) * iWidth * 2;
			for (int x = 0; x < iWidth; x++, iIn += 3, iOut += 2) {
				// Keeps the top 5, 6 and 5 bits: (0xFF, 0x80, 0x10) gives 0xF800|0x0400|0x02 =
				// 0xFC02.
				int iPixel = ((pRGBBuffer[iIn] & 0xF8) << 8) | ((pRGBBuffer[iIn + 1] & 0xFC) << 3) | ((pRGBBuffer[iIn + 2] & 0xF8) >> 3);
				m_iImageBuffer[iOut] = (byte) iPixel;
				m_iImageBuffer[iOut + 1] = (byte) (iPixel >> 8);
			}
		}
	}

	public byte[] getByte() {
		return m_iImageBuffer;
	}

	public void RelaseBitmap() {
		m_iImageBuffer = null;
	}
}
