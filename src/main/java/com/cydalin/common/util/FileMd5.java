/*
 * Computes the MD5 of a file's contents as lowercase hex. md5Hex first checks that the path is a
 * regular file, and computeDigest then streams the file through a MessageDigest. Any failure gives
 * an empty string instead of an exception.
 */
package com.cydalin.common.util;

import com.cydalin.common.log.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5 {
    /**
     * Returns the 16-byte digest, or null after logging when the file cannot be opened or read, or
     * MD5 is unavailable.
     */
    private static byte[] computeDigest(String path) {
        InputStream is = null;

        try {
            int numRead = 0;
            is = new FileInputStream(path);

            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            while ((numRead = is.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, numRead);
            }
            return messageDigest.digest();
        } catch (FileNotFoundException e) {
            Logs.error(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logs.error(e.getMessage());
        } catch (IOException e) {
            Logs.error(e.getMessage());
        } finally {
            IoUtils.close(is);
        }
        return null;
    }

    public static String md5Hex(String path) {
        File file = new File(path);
        if (!file.isFile()) return "";
        byte[] md5Values = computeDigest(path);
        if (md5Values == null) return "";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < md5Values.length; i++) {
            // Adding 0x100 gives a three-digit hex string, and dropping its first digit keeps any
            // leading zero: byte 0x0a gives 266, then "10a", then "0a"; byte -1 masks to 255, then
            // "1ff", then "ff".
            builder.append(Integer.toString((md5Values[i] & 0xff) + 0x100, 16).substring(1));
        }
        return builder.toString();
    }
}
