/*
 * Builds lowercase hex MD5 strings from a string or from a file's contents. Each call takes a
 * fresh MessageDigest from newMd5Digest, so no digest state is shared between calls. Every public
 * method returns null when MD5 is unavailable.
 */
package com.cydalin.common.util;

import com.cydalin.common.log.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static MessageDigest newMd5Digest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logs.error("Md5Util", e.toString());
        }
        return digest;
    }

    public static String md5(String src) {
        return md5OfString(src);
    }

    public static String md5OfString(String src) {
        MessageDigest digest = newMd5Digest();
        if (digest == null) return null;

        // Encodes with the platform default charset; a null src throws NullPointerException.
        byte[] bytes = digest.digest(src.getBytes());
        StringBuffer buffer = new StringBuffer();
        for (byte b : bytes) {
            String x = Integer.toHexString(b & 0xff);
            // Pads single-digit bytes so each byte takes two characters, e.g. 0x0a becomes "0a".
            if (x.length() == 1)
                buffer.append(0);
            buffer.append(x);
        }
        return buffer.toString();
    }

    public static String md5OfPath(String path) {
        return md5OfFile(new File(path));
    }

    public static String md5OfFile(File file) {
        // Missing paths and directories return null without opening anything.
        if (file.exists() && file.isFile()) {
            FileInputStream fis = null;
            int readLen = 0;
            byte[] buffer = new byte[1024 * 1];
            MessageDigest digest = newMd5Digest();
            if (digest == null) return null;
            try {
                fis = new FileInputStream(file);
                while ((readLen = fis.read(buffer, 0, buffer.length)) != -1) {
                    digest.update(buffer, 0, readLen);
                }
                // Reading the digest as a positive BigInteger drops leading zero digits, so a
                // digest beginning with byte 0x0f yields 31 characters rather than the 32 that
                // md5OfString gives.
                return new BigInteger(1, digest.digest()).toString(16);
            } catch (Exception e) {
                Logs.error("Md5Util", e.toString());
            } finally {
                // fis stays null when the FileInputStream constructor threw, so there is nothing
                // to close.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Logs.error("Md5Util", e.getMessage());
                    }
                }
            }
        }
        return null;
    }
}
