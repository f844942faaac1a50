/*
 * Runtime exception with code 413 that keeps the device id and appends it in toString.
 */
package com.cydalin.spotmau.coredev.coap;

import com.cydalin.spotmau.exception.BaseRuntimeException;

public class ExpiredKeyException extends BaseRuntimeException {
    private String devId;
    public ExpiredKeyException(String id, String msg) {
        super(413, msg);
        devId = id;
    }

    @Override
    public String toString() {
        return super.toString() + ", devId:" + devId;
    }
}
