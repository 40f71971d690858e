package com.belronia.mine.Encryption;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class GW_Encryption {
    // This class would be used for generating the Key and IV and for performing
    // AES 128 operations by other classes.

    //CREATING 128 BIT SECRET KEY
    public static SecretKey KeyGenerator() {
        KeyGenerator keygen = null;

        try {
            keygen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // A 128-bit key selects AES-128 for Encrypt128 and Decrypt128.
        keygen.init(128);// 128 bit key
        SecretKey secretKey = keygen.generateKey();
        return secretKey;
    }

    public static byte[] IVGenerator() {
        // The IV is 16 bytes, one AES block, filled from SecureRandom. A fresh IV is needed for
        // each CBC encryption under the same key.
        byte[] iv = new byte[128 / 8];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);

        return iv;
    }
    //ENCRYPTION USES AES IN CBC MODE
    // Padding for Plain Text must be done before sending it to
    // this function, its length must be a multiple of 16

    public static EncResult Encrypt128(byte[] PlainBytes, SecretKey Key, byte[] IV) throws Exception {
        //AES Cipher Block Chaining
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

        // With NoPadding, doFinal throws IllegalBlockSizeException unless the input length is a
        // multiple of 16.
        cipher.init(Cipher.ENCRYPT_MODE, Key, new IvParameterSpec(IV));
        EncResult r = new EncResult();
        r.result = cipher.doFinal(PlainBytes);
        // The IV is returned with the ciphertext because decryption needs the same IV.
        r.IV = cipher.getIV();
        return r;
    }

    // AES128 decryption
    // Supports only CBC mode with No Padding
    // This function checks if the data has
    // multiples of 16 bytes.

    public static byte[] Decrypt128(byte[] CipherBytes, SecretKey Key, byte[] IV) throws Exception {

        // Only a log entry is written here. A length that is not a multiple of 16 still makes
        // doFinal throw below.
        if (CipherBytes.length % 16 != 0) {
            // Data packet is faulty; only logged here
            Extensions.debug("Wrong packet size for decryption.", 30);
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, Key, new IvParameterSpec(IV));

        return cipher.doFinal(CipherBytes);
    }

    /**
     * Holds the ciphertext and the IV used to produce it.
     */
    public static class EncResult {
        public byte[] result = null;
        public byte[] IV = null;
    }
}
