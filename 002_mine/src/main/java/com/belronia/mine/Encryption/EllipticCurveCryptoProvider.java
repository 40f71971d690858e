/*
 * Picks a named curve through the factory and uses one calculator for it to create key pairs,
 * public keys and Diffie-Hellman shared points, each by scalar multiplication.
 */
package com.belronia.mine.Encryption;

import java.math.BigInteger;
import java.security.SecureRandom;

public class EllipticCurveCryptoProvider {

    public final EllipticCurve _curves;
    public final EllipticCurveCalculator _calculator;

    /**
     * "Secp256R1" or "Secp256K1"
     */
    public EllipticCurveCryptoProvider(String curveName) {
        _curves = EllipticCurveFactory.Create(curveName);
        _calculator = new EllipticCurveCalculator(_curves);
    }

    /**
     * Returns {BigInteger private key, EllipticCurvePoint public key}, so callers must cast by
     * position.
     */
    public Object[] MakeKeyPair() {
        BigInteger privateKey = null;
        EllipticCurvePoint publicKey = null;

        EllipticCurve curve = _curves;
        SecureRandom rngCsp = new SecureRandom();
        // For the 256-bit curves this is 33 bytes, so index 32 below is the last byte; the
        // reduction mod N keeps the key in 0..N-1.
        byte[] privEC = new byte[(int) curve.LengthInBits / 8 + 1];
        rngCsp.nextBytes(privEC);
        privEC[32] = 0x0;
        BigInteger randomValue = new BigInteger(privEC);
        do {
            privateKey = randomValue.mod(curve.N);
        } while(privateKey.equals(BigInteger.ZERO));

        publicKey = _calculator.ScalarMult(privateKey, curve.G);

        Object[] returnObj = {privateKey, publicKey};
        return returnObj;
    }

    public EllipticCurvePoint MakePublicKey(BigInteger myPrivateKey) {
        return _calculator.ScalarMult(myPrivateKey, _curves.G);
    }

    /**
     * Both parties get the same point, since a*(b*G) equals b*(a*G).
     */
    public EllipticCurvePoint DeriveSharedSecret(BigInteger myPrivateKey, EllipticCurvePoint otherPartyPublicKey) {
        return _calculator.ScalarMult(myPrivateKey, otherPartyPublicKey);
    }
}
