/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as a single Base64 string without line breaks. The key arrives as a hex string and is turned
 * into bytes and then a SecretKey on every call; the one-argument methods use the built-in key.
 */
package com.cydalin.common.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {
    // Hex-encoded DES key
    private static final String DES_KEY = "0123456789ABCDEF";

    private static SecretKey createDesKey(String keyStr) throws Exception {
        byte[] desKeyData = StringUtils.hexToBytes(keyStr);
        // DESKeySpec reads the first 8 key bytes and throws if fewer are supplied.
        DESKeySpec desKeySpec = new DESKeySpec(desKeyData);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        return secretKey;
    }

    public static String encrypt(String data) throws Exception {
        return encryptWithKey(data, DES_KEY);
    }

    public static String decrypt(String data) throws Exception {
        return decryptWithKey(data, DES_KEY);
    }

    public static String encryptWithKey(String data, String key) throws Exception {
        if (data == null || key == null) {
            return null;
        }
        SecretKey secretKey = createDesKey(key);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Modes 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE. getBytes here and new
        // String in decryptWithKey both use the platform default charset, so both sides must share
        // it.
        cipher.init(1, secretKey, new SecureRandom());
        byte[] byteData = cipher.doFinal(data.getBytes());
        return new String(Base64Util.encodeToCharArray(byteData));
    }

    public static String decryptWithKey(String data, String key) throws Exception {
        if (data == null || key == null) {
            return null;
        }
        SecretKey secretKey = createDesKey(key);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(2, secretKey);
        // Expects exactly the unchunked Base64 form that encryptWithKey produces; a line separator
        // or any other non-alphabet character makes decodeChars throw.
        return new String(cipher.doFinal(Base64Util.decodeString(data)));
    }
}
