/*
 * Maps a curve name to a freshly built EllipticCurve with hard-coded parameters, so callers never
 * share a curve object. Only the exact, case-sensitive names "Secp256K1" and "Secp256R1" are
 * accepted; anything else, including null, ends in UnsupportedOperationException.
 */
package com.belronia.mine.Encryption;

import java.math.BigInteger;

public class EllipticCurveFactory {

    private static EllipticCurve GetEllipticCurveSecp256K1() {
        String name = "Secp256K1";
        // Hex strings parsed with radix 16 give non-negative values, so the leading 00 does not
        // change the number.
        BigInteger p = new BigInteger("00fffffffffffffffffffffffffffffffffffffffffffffffffffffffefffffc2f", 16);
        // With a = 0, the doubling slope in the calculator reduces to 3x^2 / 2y.
        BigInteger a = BigInteger.valueOf(0);
        BigInteger b = BigInteger.valueOf(7);
        BigInteger gX = new BigInteger("79be667ef9dcbbac55a06295ce870b07029bfcdb2dce28d959f2815b16f81798", 16);
        BigInteger gY = new BigInteger("483ada7726a3c4655da4fbfc0e1108a8fd17b448a68554199c47d08ffb10d4b8", 16);
        EllipticCurvePoint g = new EllipticCurvePoint(gX, gY);
        BigInteger n = new BigInteger("00fffffffffffffffffffffffffffffffebaaedce6af48a03bbfd25e8cd0364141", 16);
        // Cofactor 1 and a 256-bit length; the key generator relies on the length to size its
        // 33-byte buffer.
        short h = 1;
        EllipticCurve secp256K1 = new EllipticCurve(name, p, a, b, g, n, h, 256);
        return secp256K1;
    }

    private static EllipticCurve GetEllipticCurveSecp256R1() {
        String name = "Secp256R1";
        BigInteger p = new BigInteger("00FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16);
        // This a is P - 3, that is -3 mod P, and it enters both IsPointOnCurve and the doubling
        // slope.
        BigInteger a = new BigInteger("00FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC", 16);
        BigInteger b = new BigInteger("005AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B", 16);
        BigInteger gX = new BigInteger("006B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296", 16);
        BigInteger gY = new BigInteger("004FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5", 16);
        EllipticCurvePoint g = new EllipticCurvePoint(gX, gY);
        BigInteger n = new BigInteger("00FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551", 16);
        short h = 1;
        EllipticCurve secp256R1 = new EllipticCurve(name, p, a, b, g, n, h, 256);
        return secp256R1;
    }

    public static EllipticCurve Create(String curveName) {
        if ("Secp256K1".equals(curveName))
            return GetEllipticCurveSecp256K1();
        else if ("Secp256R1".equals(curveName))
            return GetEllipticCurveSecp256R1();
        else
            throw new UnsupportedOperationException(String.format("{0} not supported", curveName));
    }
}
