/*
 * Encrypts a byte array with an RSA public key using PKCS#1 v1.5 padding. The input is split into
 * blocks, because each RSA operation can only encrypt a short message. CryptoUtils.encrypt first
 * turns the key string into the X.509 encoded bytes that the key spec needs, and the encrypted
 * blocks are joined in input order.
 */
package com.albetia.youguang.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static byte[] encryptByPublicKey(byte[] content, String publicKey) throws Exception {
        byte[] encryptPublicKey = CryptoUtils.encrypt(publicKey);

        X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(encryptPublicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(bobPubKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        int inputLen = content.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;

        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // 每段不超过117个字节
            if (inputLen - offSet > 117) {
                cache = cipher.doFinal(content, offSet, 117);
            } else {
                cache = cipher.doFinal(content, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * 117;
        }
        byte[] encryptBytes = out.toByteArray();
        out.close();
        return encryptBytes;
    }
}
