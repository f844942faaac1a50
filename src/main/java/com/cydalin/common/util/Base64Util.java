/*
 * Encodes bytes to standard Base64 (A–Z, a–z, 0–9, '+', '/', with '=' padding) and decodes it
 * back, using a 64-entry encode table and a 128-entry reverse table built once in the static
 * block. The chunked encoder splits the input into fixed-size byte runs, encodes each with
 * encodeToCharArray and appends the separator after every run. Decoding strips trailing '=' and
 * rebuilds three bytes from each four characters.
 */
package com.cydalin.common.util;

public class Base64Util {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static char[] ENCODE_TABLE;
    private static byte[] DECODE_TABLE;

    static {
        int idx = 0;
        ENCODE_TABLE = new char[64];
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            ENCODE_TABLE[idx] = ch;
            idx++;
        }
        for (char ch = 'a'; ch <= 'z'; ch++) {
            ENCODE_TABLE[idx] = ch;
            idx++;
        }
        for (char ch = '0'; ch <= '9'; ch++) {
            ENCODE_TABLE[idx] = ch;
            idx++;
        }
        ENCODE_TABLE[idx] = '+';
        ENCODE_TABLE[idx + 1] = '/';
        // Every ASCII slot starts at -1, so any character outside the alphabet, including '=',
        // looks up a negative value that decodeChars rejects.
        DECODE_TABLE = new byte[128];
        for (idx = 0; idx < DECODE_TABLE.length; idx++) {
            DECODE_TABLE[idx] = (byte) -1;
        }
        for (idx = 0; idx < 64; idx++) {
            DECODE_TABLE[ENCODE_TABLE[idx]] = (byte) idx;
        }
    }

    public static String encodeToString(byte[] input) {
        // Wraps at 76 characters, which is 57 input bytes per line, and puts the system line
        // separator after every line including the last; empty input yields an empty string.
        return encodeToChunkedString(input, 0, input.length, 76, LINE_SEPARATOR);
    }

    /**
     * Encode Base64 chunked string
     * @param input input data
     * @param offset offset
     * @param len input byte count
     * @param chunkSize chunk size
     * @param separator separator string
     * @return Base64 string
     */
    public static String encodeToChunkedString(byte[] input, int offset, int len, int chunkSize, String separator) {
        // Converts the character width to a count of input bytes, so 76 chars give 57 bytes. When
        // chunkSize is not a multiple of 4 the lines come out wider: 10 gives 7 bytes, which
        // encode to 12 characters.
        int chunkSize2 = (chunkSize * 3) / 4;
        // A chunkSize below 2 makes the byte count 0 and is rejected, since the loop below could
        // never advance.
        if (chunkSize2 > 0) {
            int numChunks = ((len + chunkSize2) - 1) / chunkSize2;
            // The capacity covers the padded output plus one separator per chunk, so the builder
            // does not need to grow.
            StringBuilder buffer = new StringBuilder((4 * ((len + 2) / 3)) + (separator.length() * numChunks));
            int chunkOffset = 0;
            while (chunkOffset < len) {
                int encodeLen = Math.min(len - chunkOffset, chunkSize2);
                buffer.append(encodeToCharArray(input, offset + chunkOffset, encodeLen));
                buffer.append(separator);
                chunkOffset += encodeLen;
            }
            return buffer.toString();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Encode to char array
     * @param input input byte array
     * @return char array
     */
    public static char[] encodeToCharArray(byte[] input) {
        return encodeToCharArray(input, 0, input.length);
    }

    public static char[] encodeToCharArray(byte[] input, int offset, int length) {
        // number of output chars carrying data; the rest is '=' padding
        int dataLength = (length * 4 + 2) / 3;
        // Output is always rounded up to whole 4-char groups. For one input byte dataLength is 2
        // and the last two slots become '='; for two bytes it is 3 and one '=' is written.
        // Example: the single byte 0x4D gives indexes 19 and 16, so the output is TQ==.
        char[] out = new char[(4 * ((length + 2) / 3))];
        int end = offset + length;
        int index = offset;
        int outputIndex = 0;
        while (index < end) {
            int b0 = input[index++] & 255;
            // Missing tail bytes count as 0 so the last group can still be split into 6-bit
            // indexes; the dataLength checks below replace the characters they would produce with
            // '='.
            int b1 = index < end ? input[index++] & 255 : 0;
            int b2 = index < end ? input[index++] & 255 : 0;
            out[outputIndex++] = ENCODE_TABLE[b0 >>> 2];
            out[outputIndex++] = ENCODE_TABLE[((b0 & 3) << 4) | (b1 >>> 4)];
            out[outputIndex] = outputIndex < dataLength ? ENCODE_TABLE[((b1 & 15) << 2) | (b2 >>> 6)] : '=';
            outputIndex++;
            out[outputIndex] = outputIndex < dataLength ? ENCODE_TABLE[b2 & 63] : '=';
            outputIndex++;
        }
        return out;
    }

    public static byte[] decodeString(String input) {
        return decodeChars(input.toCharArray());
    }

    public static byte[] decodeChars(char[] input) {
        return decodeChars(input, 0, input.length);
    }

    public static byte[] decodeChars(char[] input, int offset, int length) {
        // Only padded input is accepted; a length that is not a multiple of 4 is rejected before
        // any decoding.
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        int input_length = length;
        // Trailing '=' are dropped so out is sized to the real data: TQ== keeps 2 chars and yields
        // 2*3/4 = 1 byte.
        while (input_length > 0 && input[offset + input_length - 1] == '=') {
            input_length--;
        }
        byte[] out = new byte[((input_length * 3) / 4)];
        int end = offset + input_length;
        int index = offset;
        int outputIndex = 0;
        while (index < end) {
            char c0 = input[index++];
            char c1 = input[index++];
            // Padding positions are read as 'A', which maps to 0, and the bytes they would add are
            // cut off by the length checks below.
            char c2 = index < end ? input[index++] : 'A';
            char c3 = index < end ? input[index++] : 'A';
            // Checked before the table lookup because DECODE_TABLE has only 128 entries, and a
            // larger char would index past its end.
            if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            byte b0 = DECODE_TABLE[c0];
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            if (b0 < (byte) 0 || b1 < (byte) 0 || b2 < (byte) 0 || b3 < (byte) 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o1 = ((b1 & 15) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[outputIndex++] = (byte) ((b0 << 2) | (b1 >>> 4));
            // The second and third bytes are written only while out has room, which is how the
            // final partial group emits 1 or 2 bytes instead of 3.
            if (outputIndex < out.length) {
                out[outputIndex++] = (byte) o1;
            }
            if (outputIndex < out.length) {
                out[outputIndex++] = (byte) o2;
            }
        }
        return out;
    }
}
