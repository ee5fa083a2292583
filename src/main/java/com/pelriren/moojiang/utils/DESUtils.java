/*
 * Static byte-array helpers: initKey produces a key that encrypt and decrypt both take, and
 * decrypt accepts only the layout encrypt returns.
 */
package com.pelriren.moojiang.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in GCM mode: encrypt puts a random 12-byte IV before the ciphertext and its tag, and
 * decrypt reads it back from there.
 */
public class DESUtils {
    private DESUtils() {
        // Throwing here blocks instantiation, even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    //生成秘钥
    public static byte[] initKey()  throws Exception{
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // A 256-bit key, returned as 32 bytes.
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    //加密过程
    public static byte[] encrypt(byte[] datasource ,byte[] byteKey ) throws Exception{
        SecretKeySpec secretKey = new SecretKeySpec(byteKey, "AES");
        byte[] iv = new byte[12];
        // A fresh IV on each call makes repeated encryptions of the same data differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(datasource);
        // Output length is 12 IV bytes plus input plus a 16-byte tag; a 10-byte input gives 38
        // bytes.
        byte[] result = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(sealed, 0, result, iv.length, sealed.length);
        return result;
    }

    //解密
    public static byte[] decrypt(byte[] datasource,byte[] byteKey) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(byteKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE,secretKey, new GCMParameterSpec(128, datasource, 0, 12));
        // Decrypts everything after the IV, tag included; a wrong key or altered bytes throw
        // AEADBadTagException.
        return cipher.doFinal(datasource, 12, datasource.length - 12);
    }
}
