/*
 * Runtime exception for invalid devices; every instance carries the fixed error code 1003 with the
 * given message.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.exception.BaseRuntimeException;

public class InvalidDeviceException extends BaseRuntimeException {

	private static final long serialVersionUID = 8705207783923308994L;

	public InvalidDeviceException(String msg) {
    	super(1003,msg);
    }
}
