package com.cydalin.common.util;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * Text checks and conversions between text, hex and bytes.
 */
public class StringUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{5,15}$");
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /**
     * A name that can't be used: null or only white space.
     */
    public static boolean isInvalid(String name) {
        return isBlank(name);
    }

    /**
     * The name without leading and trailing white space, or null when nothing is left.
     */
    public static String filterName(String name) {
        if (isBlank(name)) {
            return null;
        }
        return name.trim();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    /**
     * A mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isMobileNumber(s) || (s != null && PHONE.matcher(s).matches());
    }

    public static boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    /**
     * 6 to 20 visible ASCII characters, no spaces.
     */
    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /**
     * Lower-case hex of the bytes; null for null.
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Bytes of a hex string (either case, even length); null for null or a malformed string.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * The UTF-8 text whose bytes the hex string holds.
     */
    public static String hexToString(String hex) {
        byte[] data = hexToBytes(hex);
        return data == null ? null : new String(data, UTF8);
    }

    public static byte[] toBytes(String s) {
        return s == null ? null : s.getBytes(UTF8);
    }

    /**
     * Bytes as Base64 text, for storing them in a string.
     */
    public static String encodeBytes(byte[] data) {
        return data == null ? null : Base64Util.encodeToString(data);
    }

    public static byte[] decodeBytes(String text) {
        return text == null ? null : Base64Util.decodeString(text);
    }
}
