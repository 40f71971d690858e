package com.belronia.mine.BelroniaAPN;

/**
 * The CRC-8 of a sensor frame (polynomial x^8 + x^5 + x^4 + 1, bits taken least significant first).
 */
public class CRC8
{
	/** Adds one byte to the running crc and returns the new crc. */
	public static byte AddStep2CRC(byte crc, byte data)
	{
		int c = (crc ^ data) & 0xFF;
		for (int i = 0; i < 8; i++)
		{
			c = (c & 0x01) != 0 ? (c >> 1) ^ 0x8C : c >> 1;
		}
		return (byte) c;
	}
}
