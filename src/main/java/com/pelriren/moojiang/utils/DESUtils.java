package com.pelriren.moojiang.utils;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DESUtils {
    private DESUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    //生成秘钥
    public static byte[] initKey()  throws Exception{
        KeyGenerator keyGenerator = KeyGenerator.getInstance("DES");
        keyGenerator.init(56);
        SecretKey secretKey = keyGenerator.generateKey();
        byte[] bytesKey = secretKey.getEncoded();
        return bytesKey;
    }

    //加密过程
    public static byte[] encrypt(byte[] datasource ,byte[] byteKey ) throws Exception{
        SecretKeySpec secretKey = new SecretKeySpec(byteKey, "DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(datasource);
    }

    //解密
    public static byte[] decrypt(byte[] datasource,byte[] byteKey) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(byteKey, "DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,secretKey);
        return cipher.doFinal(datasource);
    }
}
