/*
 * Runtime exception for an unmet Android API level, carrying fixed code 1020.
 */
package com.cydalin.spotmau.exception;

/**
 * Android API 版本不满足。
 */
public class AndroidAPIBelowException extends BaseRuntimeException {

    private static final long serialVersionUID = 706043995273963492L;

    public AndroidAPIBelowException(String msg) {
        super(1020, msg);
    }

}
