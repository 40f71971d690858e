/*
 * JUnit checks that BitConverter reads and writes little-endian values at each width, formats
 * bytes as hex and reverses them in place, and that Version orders versions part by part.
 */
package com.belronia.mine.BaseApplication;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BaseApplication.ExtensionMethods.Version;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The byte order and text rules the gateway protocol rests on, and firmware version ordering. */
class BitConverterTest
{
	/**
	 * Shared input for the readers, which read it at offset 0 or offset 4.
	 */
	static final byte[] BYTES = {(byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x01, 0x00, 0x00, (byte) 0x80};

	@Test
	void readsLittleEndianSignedAndUnsigned()
	{
		assertEquals(0xFFFE, BitConverter.ToUInt16(BYTES, 0));
		assertEquals(-2, BitConverter.toInt16(BYTES, 0));
		// The same two bytes as the line above, read with the first byte high.
		assertEquals((short) 0xFEFF, BitConverter.toInt16Backwards(BYTES, 0));
		assertEquals(-2, BitConverter.toInt32(BYTES, 0));
		assertEquals(4294967294L, BitConverter.toUInt32(BYTES, 0));
		assertEquals(0x80000001L, BitConverter.toUInt32(BYTES, 4));
		assertEquals(0x80000001FFFFFFFEL, BitConverter.toInt64(BYTES, 0));
		assertEquals(255, BitConverter.ToInt32((byte) 0xFF));
		// Round trip: the float's bits are written as an int and read back as a float.
		assertEquals(1.5f, BitConverter.toSingle(BitConverter.getBytes(Float.floatToIntBits(1.5f)), 0));
	}

	@Test
	void writesLittleEndianOfEachWidth()
	{
		assertArrayEquals(new byte[]{0x34, 0x12}, BitConverter.getBytes((short) 0x1234));
		assertArrayEquals(new byte[]{0x34, 0x12, 0, 0}, BitConverter.getBytes(0x1234));
		// The two-byte writer drops everything above 16 bits, so 0x51234 keeps only 34 12.
		assertArrayEquals(new byte[]{0x34, 0x12}, BitConverter.getTwoBytes(0x51234));
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, BitConverter.getFourBytes(4294967295L));
		// -1 is sign-extended, so all six bytes are FF.
		assertArrayEquals(new byte[]{-1, -1, -1, -1, -1, -1}, BitConverter.getSixBytes(-1));
		assertEquals(1.25, Double.longBitsToDouble(BitConverter.toInt64(BitConverter.getBytes(1.25), 0)));
	}

	@Test
	void writesHexTextAndReversesInPlace()
	{
		byte[] bytes = {0x0A, (byte) 0xFF, 0x00};
		assertEquals("0A-FF-00", BitConverter.ToString(bytes));
		// The slice from index 1 with length 2 skips the first byte.
		assertEquals("FF-00", BitConverter.toString(bytes, 1, 2));
		// Reading the joined hex as a base-16 number shows the first byte is the most significant.
		assertEquals(new BigInteger("0AFF00", 16), new BigInteger(BitConverter.bytesToHex(bytes), 16));
		BitConverter.reverseBytes(bytes);
		assertArrayEquals(new byte[]{0x00, (byte) 0xFF, 0x0A}, bytes);
		// The end index is exclusive: positions 1 and 2 of "xOKx" give "OK".
		assertEquals("OK", Extensions.byteToAsciiString(Extensions.asciiStringToByte("xOKx"), 1, 3));
	}

	@Test
	void versionsOrderPartByPart()
	{
		assertEquals(-1, new Version("2.4.0.6").compareTo(new Version("2.5.2.0")));
		assertEquals(1, new Version("25.46.42.8").compareTo(new Version("25.44.39.5")));
		// Compared numerically, 10 is greater than 9, although as text "2.10" would sort before
		// "2.9".
		assertEquals(1, new Version("2.10.0.0").compareTo(new Version("2.9.0.0")));
		assertEquals(0, new Version("2.3.0.0").compareTo(new Version("2.3.0.0")));
		assertEquals(7, new Version("1.2.3.7").getRevision());
		assertEquals(2, Extensions.ToMajorVersion("2.3.0.0"));
	}
}
