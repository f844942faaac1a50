/*
 * Runtime exception for device discovery failures, passing a caller-chosen error code and message
 * to BaseRuntimeException.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.exception.BaseRuntimeException;

/**
 * 设备发现异常
 */
public class DeviceFoundException extends BaseRuntimeException {
	private static final long serialVersionUID = -2386647168850259410L;

	public DeviceFoundException(int errorcode, String message) {
        super(errorcode,message);
    }
}
