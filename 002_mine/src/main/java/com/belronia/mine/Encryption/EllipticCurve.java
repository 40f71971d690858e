/*
 * Holds the parameters of a curve y^2 = x^3 + ax + b over the integers mod P, with generator G,
 * order N, cofactor H and a bit length. It also checks whether a point satisfies that equation,
 * and the calculator calls EnsureOnCurve before and after its operations.
 */
package com.belronia.mine.Encryption;

import java.math.BigInteger;

public class EllipticCurve {

    public String Name;
    public BigInteger P;
    public BigInteger A;
    public BigInteger B;
    public EllipticCurvePoint G;
    public BigInteger N;
    public short H;
    public long LengthInBits;

    public EllipticCurve(String name, BigInteger p, BigInteger a, BigInteger b, EllipticCurvePoint g, BigInteger n, short h, long lengthInBits) {
        Name = name;
        P = p;
        A = a;
        B = b;
        G = g;
        N = n;
        H = h;
        LengthInBits = lengthInBits;
    }

    /**
     * A point counts as on the curve when y^2 - x^3 - a*x - b is divisible by P; points reported
     * as infinity pass without this test.
     */
    public Boolean IsPointOnCurve(EllipticCurvePoint point){
        if(point.IsInfinityPoint()){
            return true;
        }
        BigInteger y = point.Y;
        BigInteger x = point.X;
        BigInteger a = A;
        BigInteger b = B;
        BigInteger p = P;

        BigInteger yMult = (y.multiply(y));
        BigInteger xMult = (x.multiply(x)).multiply(x);

        BigInteger axMult = a.multiply(x);

        BigInteger paren = yMult.subtract(xMult).subtract(axMult).subtract(b);
        BigInteger rem = paren.mod(p);
        return rem.equals(BigInteger.ZERO);
    }

    public void EnsureOnCurve(EllipticCurvePoint point){
        if(!IsPointOnCurve(point)){
            throw new IllegalArgumentException(String.format("Point1 \r\nX:%d \r\nY:%d not on curve", point.X, point.Y));
        }
    }
}
