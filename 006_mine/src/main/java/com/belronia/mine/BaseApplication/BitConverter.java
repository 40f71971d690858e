/*
 * Converts between numbers and the little-endian byte arrays of gateway and sensor messages, and
 * formats bytes as hex text. Readers view a slice of the array through a ByteBuffer set to
 * little-endian. Writers build bytes by shifting the value, lowest byte first, which allows widths
 * such as six bytes. Many public methods are alternate spellings that delegate to one
 * implementation.
 */
package com.belronia.mine.BaseApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the little-endian values of gateway and sensor messages.
 */
public class BitConverter
{
	/**
	 * Reads start at startIndex. A slice that runs past the array throws
	 * IndexOutOfBoundsException.
	 */
	private static ByteBuffer wrap(byte[] value, int startIndex, int length)
	{
		return ByteBuffer.wrap(value, startIndex, length).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Byte i holds bits 8i to 8i+7, and anything above length bytes is dropped. For example,
	 * allocate(2, 0x51234) gives 34 12 and loses the 5.
	 */
	private static byte[] allocate(int length, long value)
	{
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
		{
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	// Readers

	public static int ToUInt16(byte[] value, int startIndex)
	{
		// The mask makes the result unsigned: FE FF reads as 65534 rather than -2.
		return wrap(value, startIndex, 2).getShort() & 0xFFFF;
	}

	public static int twoBytesToInt(byte[] value, int startIndex)
	{
		return ToUInt16(value, startIndex);
	}

	public static short toInt16(byte[] value, int startIndex)
	{
		return wrap(value, startIndex, 2).getShort();
	}

	/** Reads two bytes with the most significant byte first. */
	public static short toInt16Backwards(byte[] value, int startIndex)
	{
		// The first byte is the high one, so FE FF gives 0xFEFF.
		return (short) (((value[startIndex] & 0xFF) << 8) | (value[startIndex + 1] & 0xFF));
	}

	public static int toInt32(byte[] value, int startIndex)
	{
		return wrap(value, startIndex, 4).getInt();
	}

	public static long toUInt32(byte[] value, int startIndex)
	{
		// The long mask keeps the 32 bits unsigned: FE FF FF FF gives 4294967294.
		return toInt32(value, startIndex) & 0xFFFFFFFFL;
	}

	public static long ToUInt32(byte[] value, int startIndex)
	{
		return toUInt32(value, startIndex);
	}

	public static long toLongFromUint32(byte[] value, int startIndex)
	{
		return toUInt32(value, startIndex);
	}

	public static long toInt64(byte[] value, int startIndex)
	{
		return wrap(value, startIndex, 8).getLong();
	}

	public static long toUInt64(byte[] value, int startIndex)
	{
		// Java has no unsigned long, so the same 64 bits come back signed, and a top byte of 80
		// reads as negative.
		return toInt64(value, startIndex);
	}

	public static float toSingle(byte[] value, int startIndex)
	{
		return wrap(value, startIndex, 4).getFloat();
	}

	public static boolean toBool(byte[] value, int startIndex)
	{
		// Any nonzero byte is true.
		return value[startIndex] != 0;
	}

	// Conversions

	public static boolean toBool(long value)
	{
		return ToBoolean(value);
	}

	public static boolean ToBoolean(long value)
	{
		return value != 0;
	}

	/** A byte read as unsigned, 0 to 255. */
	public static int ToInt32(byte value)
	{
		return value & 0xFF;
	}

	public static byte ToByte(int value)
	{
		// Only the low 8 bits are kept: 300 becomes 44.
		return (byte) value;
	}

	public static byte ToByte(Boolean value)
	{
		// A null Boolean throws NullPointerException when unboxed.
		return (byte) (value ? 1 : 0);
	}

	public static byte toByte(boolean value)
	{
		return ToByte(value);
	}

	public static short toUInt16(boolean value)
	{
		return (short) (value ? 1 : 0);
	}

	public static double ToDouble(double value)
	{
		return value;
	}

	// Writers

	public static byte[] getBytes(short value)
	{
		return allocate(2, value);
	}

	public static byte[] getBytes(int value)
	{
		return allocate(4, value);
	}

	public static byte[] getBytes(long value)
	{
		return allocate(8, value);
	}

	public static byte[] getBytes(double value)
	{
		// The double goes out as its IEEE 754 bits through the 8-byte writer.
		return getBytes(Double.doubleToLongBits(value));
	}

	public static byte[] getBytes(String value)
	{
		// US-ASCII is used, so characters outside it become '?'.
		return value.getBytes(StandardCharsets.US_ASCII);
	}

	public static byte[] getTwoBytes(int value)
	{
		return allocate(2, value);
	}

	public static byte[] getFourBytes(long value)
	{
		return allocate(4, value);
	}

	public static byte[] getSixBytes(long value)
	{
		// Bits above 48 are dropped; -1 gives six FF bytes.
		return allocate(6, value);
	}

	// Text

	/** Upper-case hex pairs joined by dashes, e.g. "0A-FF". */
	public static String ToString(byte[] value)
	{
		return toString(value, 0, value.length);
	}

	public static String toString(byte[] value)
	{
		return ToString(value);
	}

	public static String toString(byte[] value, int startIndex, int length)
	{
		StringBuilder sb = new StringBuilder();
		// A zero length gives the empty string.
		for (int i = startIndex; i < startIndex + length; i++)
		{
			if (sb.length() > 0)
			{
				sb.append('-');
			}
			// A negative byte still prints as two digits: (byte) 0xFF gives "FF".
			sb.append(String.format("%02X", value[i]));
		}
		return sb.toString();
	}

	/** Plain hex, most significant byte first, as BigInteger(String, 16) reads it. */
	public static String bytesToHex(byte[] value)
	{
		return ToString(value).replace("-", "");
	}

	/** Reverses the array in place. */
	public static void reverseBytes(byte[] value)
	{
		// Swaps from both ends inward. The middle byte of an odd length stays, and an empty array
		// is left unchanged.
		for (int i = 0, j = value.length - 1; i < j; i++, j--)
		{
			byte b = value[i];
			value[i] = value[j];
			value[j] = b;
		}
	}
}
