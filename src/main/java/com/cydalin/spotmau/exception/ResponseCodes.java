/*
 * Treats only code 200 as success; every other value fails.
 */
package com.cydalin.spotmau.exception;

public class ResponseCodes {

    /**
     * 返回码为 200 时表示成功
     */
    public static boolean isSuccessCode(int code) {
        return 200 == code;
    }

}
