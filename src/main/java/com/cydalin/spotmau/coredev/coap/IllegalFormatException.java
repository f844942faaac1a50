/*
 * Runtime exception with code 1007, the code BaseCoapApi reports for malformed batch replies.
 */
package com.cydalin.spotmau.coredev.coap;

import com.cydalin.spotmau.exception.BaseRuntimeException;

public class IllegalFormatException extends BaseRuntimeException {
    public IllegalFormatException(String msg) {
        super(1007, msg);
    }
}
