/*
 * Implements curve arithmetic mod P for one curve: modular inverse by the extended Euclidean
 * algorithm, point addition and doubling, negation, and double-and-add scalar multiplication. The
 * point (0,0) serves as the identity: Add returns it for P + (-P), and ScalarMult starts from it.
 * Add and PointNeg validate their inputs through the curve, so each step of ScalarMult is checked.
 */
package com.belronia.mine.Encryption;

import java.math.BigInteger;

public class EllipticCurveCalculator {

    private EllipticCurve _curve = null;

    public EllipticCurveCalculator(EllipticCurve curve) {
        this._curve = curve;
    }

    public BigInteger InverseMod(BigInteger k, BigInteger p) {
        // Extended Euclidean algorithm.
        if (k.equals(BigInteger.ZERO)) {
            throw new ArithmeticException("k");
        }

        // A negative k uses the fact that the inverse of k is p minus the inverse of -k, mod p.
        if ((k).compareTo(BigInteger.ZERO) == (-1)) {
            return p.subtract(InverseMod(k.multiply(BigInteger.valueOf(-1)), p));
        }

        BigInteger s = BigInteger.ZERO;
        BigInteger oldS = BigInteger.ONE;
        BigInteger r = p;
        BigInteger oldR = k;

        // Example with k=3, p=7: the loop ends with gcd 1 and oldS -2, which Modular maps to 5,
        // and 3*5 = 15 ≡ 1 mod 7.
        while (!r.equals(BigInteger.ZERO)) {
            BigInteger quotient = oldR.divide(r);
            BigInteger prov = r;
            r = oldR.subtract(quotient.multiply(prov));
            oldR = prov;
            prov = s;
            s = oldS.subtract(quotient.multiply(prov));
            oldS = prov;
        }

        BigInteger gcd = oldR;
        BigInteger x = oldS;

        // A gcd other than 1 means k has no inverse mod p, for example when k is a multiple of p.
        if (!gcd.equals(BigInteger.ONE)) {
            throw new UnsupportedOperationException(String.format("gcd != 1, {0}", gcd));
        }
        BigInteger modularKxp = Modular(k.multiply(x), p);
        if (!modularKxp.equals(BigInteger.ONE)) {
            throw new UnsupportedOperationException(String.format("(k * x) % p != 1, {0}", modularKxp));
        }
        BigInteger result = Modular(x, p);
        return result;
    }

    public EllipticCurvePoint Add(EllipticCurvePoint point1, EllipticCurvePoint point2) {
        _curve.EnsureOnCurve(point1);
        _curve.EnsureOnCurve(point2);

        if (point1.IsInfinityPoint()) {
            return point2;
        }

        if (point2.IsInfinityPoint()) {
            return point1;
        }

        BigInteger x1 = point1.X;
        BigInteger y1 = point1.Y;
        BigInteger x2 = point2.X;
        BigInteger y2 = point2.Y;
        BigInteger p = _curve.P;
        BigInteger a = _curve.A;
        BigInteger m;

        // Equal x with different y means point2 is the negation of point1, so the sum is the
        // identity; equal points instead take the tangent slope (3x^2 + a) / 2y.
        if (x1.equals(x2)) {
            if (!y1.equals(y2)) {
                return new EllipticCurvePoint(BigInteger.ZERO, BigInteger.ZERO);
            }

            m = BigInteger.valueOf(3);
            m = m.multiply(x1);
            m = m.multiply(x1);
            m = m.add(a);
            m = m.multiply(InverseMod(y1.multiply(BigInteger.valueOf(2)), p));
        } else {
            m = y1.subtract(y2);
            m = m.multiply(InverseMod(x1.subtract(x2), p));
        }

        // Intermediates stay unreduced: x3 = m^2 - x1 - x2, and y3 is built as y1 + m(x3 - x1) and
        // then negated in the final reduction.
        BigInteger x3 = m.multiply(m);
        x3 = x3.subtract(x1);
        x3 = x3.subtract(x2);

        BigInteger y3 = x3.subtract(x1);
        y3 = m.multiply(y3);
        y3 = y1.add(y3);

        EllipticCurvePoint result = new EllipticCurvePoint(Modular(x3, p), Modular(y3.multiply(BigInteger.valueOf(-1)), p));
        return result;
    }

    public EllipticCurvePoint PointNeg(EllipticCurvePoint point) {
        _curve.EnsureOnCurve(point);

        if (point.IsInfinityPoint()) {
            return point;
        }

        BigInteger x = point.X;
        BigInteger y = point.Y;
        BigInteger p = _curve.P;
        EllipticCurvePoint result = new EllipticCurvePoint(x, Modular(y.multiply(BigInteger.valueOf(-1)), p));
        _curve.EnsureOnCurve(result);
        return result;
    }

    public EllipticCurvePoint ScalarMult(BigInteger k, EllipticCurvePoint point) {
        _curve.EnsureOnCurve(point);

        BigInteger n = _curve.N;
        if (k.mod(n).equals(BigInteger.ZERO) || point.IsInfinityPoint()) {
            return new EllipticCurvePoint(BigInteger.ZERO, BigInteger.ZERO);
        }

        // Negative k is handled as |k| times the negated point.
        if ((k).compareTo(BigInteger.ZERO) == (-1)) {
            return ScalarMult(k.multiply(BigInteger.valueOf(-1)), PointNeg(point));
        }

        EllipticCurvePoint result = new EllipticCurvePoint(BigInteger.ZERO, BigInteger.ZERO);
        EllipticCurvePoint addend = point;

        // Bits are consumed least-significant first. For k = 5 (binary 101), result becomes P,
        // addend doubles to 2P and then 4P, and the third bit adds 4P to give 5P.
        while (!k.equals(BigInteger.ZERO)) {
            BigInteger bit = k.and(BigInteger.ONE);

            if (bit.equals(BigInteger.ONE)) {
                result = Add(result, addend);
            }

            addend = Add(addend, addend);
            k = k.shiftRight(1);
        }

        _curve.EnsureOnCurve(result);
        return result;
    }

    public BigInteger Modular(BigInteger k, BigInteger p) {
        // mod throws ArithmeticException when p is zero or negative.
        BigInteger reminder = k.mod(p);
        if (reminder.compareTo(BigInteger.ZERO) == (-1)) {
            reminder = reminder.add(p);
        }
        return reminder;
    }
}
