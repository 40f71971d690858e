/*
 * Represents an affine curve point as two BigIntegers and converts it to and from a 64-byte
 * little-endian layout, with X in bytes 0..31 and Y in 32..63. A point with either coordinate zero
 * counts as infinity. The AES key and IV helpers each pick 16 fixed bytes from that layout, so
 * they depend on the byte order of toArray.
 */
package com.belronia.mine.Encryption;

import com.belronia.mine.BaseApplication.BitConverter;

import java.math.BigInteger;
import java.util.Arrays;

public class EllipticCurvePoint {
    public BigInteger X;
    public BigInteger Y;

    public EllipticCurvePoint(BigInteger iX, BigInteger iY) {
        X = iX;
        Y = iY;
    }

    /**
     * Reads X from buffer[startIndex..startIndex+31] and Y from the next 32 bytes; the buffer
     * needs at least startIndex + 64 bytes, or arraycopy throws.
     */
    public EllipticCurvePoint(byte[] buffer, int startIndex) {
        byte[] WorkingBuffer = new byte[33];
        System.arraycopy(buffer, startIndex, WorkingBuffer, 0, 32);
        WorkingBuffer[32] = 0x0;
        BitConverter.reverseBytes(WorkingBuffer); // convert to big endian
        String bufferHex = BitConverter.bytesToHex(WorkingBuffer);
        this.X = new BigInteger(bufferHex, 16);

        // After the first reversal, index 32 holds the first X byte, so it must be cleared before
        // the buffer is reused for Y.
        WorkingBuffer[32] = 0x0;
        System.arraycopy(buffer, 32+startIndex, WorkingBuffer, 0, 32);
        BitConverter.reverseBytes(WorkingBuffer); // convert to big endian
        bufferHex = BitConverter.bytesToHex(WorkingBuffer);

        this.Y = new BigInteger(bufferHex, 16);
    }

    public Boolean IsInfinityPoint(){
        return this.X.equals(BigInteger.ZERO) || this.Y.equals(BigInteger.ZERO);
    }

    public byte[] toArray(){
        byte arr[] = new byte[64];
        Arrays.fill(arr, (byte)0);
        // toByteArray is big-endian and may carry an extra leading 0x00 sign byte, making 33
        // bytes; after reversal that byte sits at index 32, and the 32-byte limit drops it.
        byte[] xBytes = this.X.toByteArray();
        byte[] yBytes = this.Y.toByteArray();
        BitConverter.reverseBytes(xBytes);
        BitConverter.reverseBytes(yBytes);

        // Little endian; shorter values are left zero-padded in the high bytes.
        System.arraycopy(xBytes,0, arr, 0, Math.min(xBytes.length, 32));
        System.arraycopy(yBytes,0, arr, 32, Math.min(yBytes.length, 32));

        return arr;
    }

    public byte[] extractAESKEY(int method) {
        byte[] src = this.toArray();
        byte[] key = new byte[16];
        // Every method value takes the default branch, so the key layout is the same for any
        // argument.
        switch (method) {
            default:
                key[0] = src[12];
                key[1] = src[62];
                key[2] = src[31];
                key[3] = src[29];
                key[4] = src[19];
                key[5] = src[1];
                key[6] = src[56];
                key[7] = src[5];
                key[8] = src[39];
                key[9] = src[58];
                key[10] = src[16];
                key[11] = src[21];
                key[12] = src[4];
                key[13] = src[36];
                key[14] = src[63];
                key[15] = src[32];
        }
        return key;
    }

    public byte[] extractAESIV(int method) {
        byte[] src = this.toArray();
        byte[] iv = new byte[16];
        switch (method) {
            default:
                iv[0] = src[48];
                iv[1] = src[8];
                iv[2] = src[3];
                iv[3] = src[37];
                iv[4] = src[18];
                iv[5] = src[24];
                iv[6] = src[61];
                iv[7] = src[17];
                iv[8] = src[54];
                iv[9] = src[13];
                iv[10] = src[44];
                iv[11] = src[22];
                iv[12] = src[23];
                iv[13] = src[46];
                iv[14] = src[7];
                iv[15] = src[17];
        }
        return iv;
    }
}
