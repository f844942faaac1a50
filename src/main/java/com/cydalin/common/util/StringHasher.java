/*
 * Turns a string into a base-36 text form of its MD5 digest.
 */
package com.cydalin.common.util;

import android.text.TextUtils;

import com.cydalin.common.log.Logs;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHasher {
    private byte[] md5Bytes(byte[] src) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(src);
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logs.error(e.getMessage());
        }
        return result;
    }

    public String hashToBase36(String src) {
        // Null and empty input both return "" without hashing.
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        byte[] md5Digest = md5Bytes(src.getBytes());
        // The digest is read as a signed two's-complement number and abs() drops the sign, so the
        // text has no minus sign and its length varies with the digest's magnitude.
        BigInteger bigInteger = new BigInteger(md5Digest).abs();
        return bigInteger.toString(36);
    }
}
