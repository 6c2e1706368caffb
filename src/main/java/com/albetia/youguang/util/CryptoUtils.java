/*
 * Converts text to and from bytes through AesCipher, using the platform default charset in both
 * directions.
 */
package com.albetia.youguang.util;

import lib.security.cipher.AesCipher;

public class CryptoUtils {
    public static byte[] encrypt(String clearTxt) throws Exception {
        return AesCipher.encrypt(clearTxt.getBytes());
    }

    public static String decrypt(byte[] encryptBytes) throws Exception {
        return new String(AesCipher.decrypt(encryptBytes));
    }
}
