/*
 * Encrypts and decrypts byte arrays with the XXTEA block algorithm and a 128-bit key. encrypt
 * packs the data into little-endian ints, appends the original byte length as an extra int, runs
 * the rounds and unpacks every int. decrypt reverses the rounds, then uses that trailing int to
 * trim the zero padding, returning null when the length is implausible. Keys are zero-padded or
 * cut to 16 bytes, and empty input comes back unchanged.
 */
package com.cydalin.spotmau.coredev.gpb.util;

public final class TeaCipher {
    /**
     * Mixes the left neighbour z, the right neighbour y, the round sum and a key word picked by (p
     * & 3) ^ e; Java binds & tighter than ^.
     */
    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        // key: 128bits (int[4]) // int is 32bits
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
    }

    public static final byte[] encrypt(byte[] data, byte[] key) {
        return (data.length == 0) ? data : intsToBytes(
                encryptBlocks(bytesToInts(data, true), bytesToInts(padKey(key), false)), false);
    }

    public static final byte[] decrypt(byte[] data, byte[] key) {
        return (data.length == 0) ? data : intsToBytes(
                decryptBlocks(bytesToInts(data, false), bytesToInts(padKey(key), false)), true);
    }

    private static int[] encryptBlocks(int[] v, int[] k) {
        int n = v.length - 1;
        int MX, y, DELTA = 0x9e3779b9;
        // A single int passes through untouched; encrypt always adds the length word, so even 1 to
        // 4 bytes of data make two ints.
        if (n < 1) {
            return v;
        }
        // Rounds shrink as data grows: three ints (n = 2) get 6 + 52/3 = 23 rounds.
        int q = 6 + 52 / (n + 1);
        int z = v[n], sum = 0, e;
        while (q-- > 0) {
            sum += DELTA;
            e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                MX = mix(sum, y, z, p, e, k); // key: 128bits
                z = v[p] += MX;
            }
            // After the loop p equals n, and the last word wraps around with v[0] as its right
            // neighbour.
            y = v[0];
            MX = mix(sum, y, z, p, e, k);
            z = v[n] += MX;
        }
        return v;
    }

    private static int[] decryptBlocks(int[] v, int[] k) {
        int n = v.length - 1;
        final int DELTA = 0x9e3779b9;
        int MX, z, y;
        if (n < 1) {
            return v;
        }
        int q = 6 + 52 / (n + 1);
        y = v[0];
        // Starts from the sum the last encryption round reached (int overflow wraps the same way)
        // and steps down to zero.
        int sum = q * DELTA;
        while (sum != 0) {
            int e = (sum >>> 2) & 3, p;
            // Runs backwards, pairing the already-restored right word y with the still-encrypted
            // left word, mirroring encryption.
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                MX = mix(sum, y, z, p, e, k);
                y = v[p] -= MX;
            }
            z = v[n];
            MX = mix(sum, y, z, p, e, k);
            y = v[0] -= MX;
            sum -= DELTA;
        }
        return v;
    }

    /**
     * A key of exactly 16 bytes is used as the same array.
     */
    private static byte[] padKey(byte[] _k) {
        int k_L = 16;
        if (_k.length == k_L) {
            return _k;
        }
        byte[] newKey = new byte[k_L];
        if (_k.length < k_L) {
            System.arraycopy(_k, 0, newKey, 0, _k.length);
        } else {
            System.arraycopy(_k, 0, newKey, 0, k_L);
        }

        return newKey;
    }

    private static int[] bytesToInts(byte[] data, boolean withLen) {
        int[] result;
        int N;
        int i;
        if ((data.length & 3) == 0) {
            // N is the length divided by 4, rounded up: 5 bytes give 2 ints.
            N = (data.length >>> 2);
        } else {
            N = (data.length >>> 2) + 1;
        }

        if (withLen) {
            result = new int[N + 1];
            result[N] = data.length;
        } else {
            result = new int[N];
        }
        int l = data.length;
        for (i = 0; i < l; i++) {
            // Byte i lands in int i/4 at bit (i % 4) * 8.
            result[(i >>> 2)] = result[(i >>> 2)] | ((data[i] & 0xFF) << ((i & 3) << 3));
        }
        return result;
    }

    private static byte[] intsToBytes(int[] data, boolean withLen) {
        byte[] result;
        int n = data.length << 2;
        if (withLen) {
            int m = data[data.length - 1];
            n -= 4;
            // The stored length must be within 3 of the data bytes: 5 encrypted bytes give 3 ints,
            // n = 8, and only 5..8 pass; a wrong key fails here with null.
            if ((m < n - 3) || (m > n)) {
                return null;
            }
            n = m;
        }
        result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
