/*
 * Static helpers that reject null input and then pass data and a key to the native StaV1 pack and
 * unpack routines. The key strings are fetched from StaV1.unpackType once, when the class is first
 * initialised. CoapRequest.setPayload calls encryptTextWithKey for messages marked secure.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import com.cydalin.common.util.StringUtils;
import com.cydalin.core.sta.jni.StaV1;

public class CoapCrypto {


    /**
     * Each field is filled by a native call during class initialisation, so a failure here
     * surfaces as an initialisation error on the first use of any member of this class.
     */
    public static String cryptoKey1 = StaV1.unpackType(1);
    public static String cryptoKey2 = StaV1.unpackType(2);
    public static String cryptoKey3 = StaV1.unpackType(3);
    public static String cryptoKey4 = StaV1.unpackType(4);
    public static String cryptoKey5 = StaV1.unpackType(5);
    public static String cryptoKey6 = StaV1.unpackType(6);
    public static String cryptoKey10 = StaV1.unpackType(10);
    public static String cryptoKey11 = StaV1.unpackType(11);
    public static String cryptoKey12 = StaV1.unpackType(12);
    public static String cryptoKey13 = StaV1.unpackType(13);
    public static String cryptoKey14 = StaV1.unpackType(14);
    public static String cryptoKey15 = StaV1.unpackType(15);


    public static byte[] encryptBytes(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return StaV1.pack(data, StringUtils.toBytes(key));
    }

    /**
     * Unlike encryptTextWithKey, this also returns null for an empty string. It converts the key
     * with String.getBytes (the platform default charset) rather than StringUtils.toBytes, and
     * decryptToText converts its key the same way.
     */
    public static byte[] encryptText(String data, String key) {
        if (data == null || data.isEmpty() || key == null) {
            return null;
        }
        return StaV1.packCharacters(data, key.getBytes());
    }

    public static byte[] encryptTextWithKey(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return StaV1.packCharacters(data, StringUtils.toBytes(key));
    }

    public static String decryptToText(byte[] data, String key) {
        if (data == null || data.length <= 0 || key == null) {
            return null;
        }
        return StaV1.unpackToCharacters(data, key.getBytes());
    }

    public static byte[] decryptBytes(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return StaV1.unpack(data, StringUtils.toBytes(key));
    }

}
